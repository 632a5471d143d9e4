/*
 * Cycles through a list of image frames, drawing the current one at a given position and moving to
 * the next after a set number of advance calls, wrapping back to the first.
 */
package snow;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class FrameAnimation
{
  private Vector frames;
  private int frameDelay = 10;
  public int currentFrame;
  private int delayCounter;

  public FrameAnimation(int delay)
  {
    this.frames = new Vector();
    this.currentFrame = 0;
    this.delayCounter = 0;
    this.frameDelay = delay;
  }

  public void draw(Graphics g, Position p) {
    try {
      ImageFrame frame = (ImageFrame)this.frames.elementAt(this.currentFrame);
      if (frame == null) return;
      frame.draw(g, p); } catch (Exception e) {
      System.out.println(e.toString() + "in animate.draw(g)" + this.frames.size() + ":" + this.currentFrame); }
  }

  public void clear()
  {
    this.frames.removeAllElements();
    this.frames = null;
  }

  public void addFrame(ImageFrame newFrame)
  {
    this.frames.addElement(newFrame);
  }

  public void advance()
  {
    // The counter is read before its increment, so with delay 10 the frame steps on every 11th
    // call; at least one frame must have been added by then.
    if (this.delayCounter++ >= this.frameDelay) {
      this.delayCounter = 0;
      this.currentFrame += 1;
      this.currentFrame %= this.frames.size();
    }
  }
}

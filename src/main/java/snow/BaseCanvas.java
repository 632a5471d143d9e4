/*
 * Abstract full-screen canvas that runs a fixed-rate game loop on its own thread: each tick calls
 * update, forces a synchronous repaint, then waits out the rest of frameDelay milliseconds.
 * Subclasses supply load, update, paint, keyPressed and cleanup. show stores the MIDlet and the
 * screen to return to in static fields that all subclasses share; when no screen is given, the
 * canvas itself is stored. goBack later switches to that screen and restarts it. The loop ends
 * when stop clears gameThread, and cleanup then runs on the loop thread.
 */
package snow;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

abstract class BaseCanvas extends FullCanvas implements Runnable {

	public static final int SCREEN_HEIGHT = 208;
	public static final int SCREEN_WIDTH = 176;
	protected int frameDelay;
	protected volatile Thread gameThread = null;
	protected static TanYYMIDlet midlet;
	protected long fps;
	protected long frameCount;
	protected static Displayable currentScreen;
	protected long fpsWindowStart;
	protected boolean rendering;
	protected Timer timer;

	public BaseCanvas() {
		midlet = null;
		this.frameDelay = 20;
		currentScreen = null;
		this.fpsWindowStart = 0L;
	}

	public abstract void cleanup();

	public void goBack() {
		// currentScreen must be a BaseCanvas here, or the cast on the next line throws.
		Display.getDisplay(midlet).setCurrent(currentScreen);
		((BaseCanvas) currentScreen).start();
		cleanup();
	}

	protected void initialize() throws Exception {
		try {
			load();
		} catch (Exception e) {
			System.out.println("Can't Create" + e.toString());
		}
	}

	public abstract void load() throws IOException;

	protected void show(TanYYMIDlet midlet, int delay, Displayable display) {
		BaseCanvas.midlet = midlet;
		this.frameDelay = delay;
		if (display == null) {
			currentScreen = this;
		} else {
			currentScreen = display;
		}
		try {
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected abstract void keyPressed(int keyState);

	public abstract void paint(Graphics gc);

	protected abstract void update();

	public void run() {
		Thread currenthread = Thread.currentThread();
		try {
			// The loop runs only while this thread is still the current gameThread, so stop, or a
			// later start that makes a new thread, makes the old loop exit after its current pass.
			while (currenthread == this.gameThread) {
				long startTime = System.currentTimeMillis();
				this.frameCount++;
				this.rendering = true;
				update();
				repaint(0, 0, getWidth(), getHeight());
				serviceRepaints();
				this.rendering = false;

				long endTime = System.currentTimeMillis();
				long elapsedTime = endTime - startTime;

				// fps holds the frame count of the last window that ran longer than 1000 ms, not a
				// live rate.
				if (startTime - this.fpsWindowStart > 1000L) {
					// fps calc
					this.fps = this.frameCount;
					this.frameCount = 0;
					this.fpsWindowStart = startTime;
				}
				// With frameDelay 20, an 8 ms frame waits 12 ms, while a 25 ms frame goes straight
				// on to the next tick.
				if (elapsedTime < this.frameDelay) {
					synchronized (this) {
						wait(this.frameDelay - elapsedTime);
					}
				}
			}
			cleanup();
		} catch (final InterruptedException e) {
		}
	}

	public synchronized void start() {
		this.gameThread = new Thread(this);
		this.gameThread.start();
		try {
			// load runs again on every start, after the loop thread has already begun.
			initialize();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public synchronized void stop() {
		this.gameThread = null;
	}
}

package snow;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*
 *    This class creates an object to represent a single 'frame'
 *    for use in an animation sequence.  The frame is referenced
 *    by an Image object, and stores the rectangular region of the
 *    image to be used on the frame.
 */
public class ImageFrame {
    private Image image;
    private Rect region;

    public void initRegion(Image i, short x, short y, short w, short h) {
        image = i;
        region = new Rect(x, y, w, h);
    }

    public static ImageFrame create(Image i) {
        ImageFrame newFrame = new ImageFrame();
        newFrame.initRegion(i, (short) 0, (short) 0,
                (short) i.getWidth(),
                (short) i.getHeight());
        return newFrame;
    }

    public static ImageFrame createRegion(Image i,
                                          short x, short y, short w, short h) {
        ImageFrame newFrame = new ImageFrame();
        newFrame.initRegion(i, x, y, w, h);
        return newFrame;
    }

    /*
       This method can be used to reassign the image, and region
       of the image that can be used by the ImageFrame object.
     */
    public void setRegion(Image i,
                          short x, short y, short w, short h) {
        image = i;
        region = new Rect(x, y, w, h);
    }

    /**
     * draw must not be called after this. region.getWidth runs outside the try block.
     */
    public void clear() {
        image = null;
        region = null;
    }


    /*
     * The draw instruction takes a graphics object g,
     * and a Position z, for use on the canvas.  The
     * current clip region is recorded, and redefined
     * to the size of the animation frame.  The sprite
     * is then drawn.
     */
    public void draw(Graphics g, Position z) {

        // Store current clip region.
        int cX = g.getClipX();
        int cY = g.getClipY();
        int cH = g.getClipHeight();
        int cW = g.getClipWidth();

        // The clip is a region-sized window at z.
        g.setClip(z.x, z.y,
                region.getWidth(),
                region.getHeight());
        try {
            // The whole image is shifted so the region's corner lands on z. With region x 25 and
            // z.x 8, the image is drawn at -17, and columns 25 to 49 show at 8 to 32.
            g.drawImage(
                    image,
                    z.x - region.x,
                    z.y - region.y,
                    (Graphics.LEFT | Graphics.TOP));
        } catch (Exception efx) {
            // A failed draw is only printed, so the clip is still restored below.
            System.out.println(efx.toString());
        }
        g.setClip(cX, cY, cW, cH);
    }


}

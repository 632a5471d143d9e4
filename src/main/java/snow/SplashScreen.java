/*
 * Shows the logo image while a counter runs, then hands the display to the main game screen and
 * starts it in state 8. offsetY only times the splash; paint always draws the logo at the origin.
 */
package snow;

import com.nokia.mid.ui.FullCanvas;

import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class SplashScreen extends FullCanvas implements Runnable {
	public static final short SPEED = 0x12;
	protected volatile Thread animThread = null;
	private Image logo;
	private int offsetY;
	private short speed;
	private Image logoCopy;
	MainDisplay nextScreen;
	protected static TanYYMIDlet midlet = null;
	private short phase;
	protected long lastTime;

	public SplashScreen(TanYYMIDlet midlet, MainDisplay next) {
		SplashScreen.midlet = midlet;
		this.nextScreen = next;
		this.offsetY = 0xFF;
		this.phase = 0;
		this.speed = -SPEED;

		try {
			loadLogo();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadLogo() {
		try {
			this.logo = Image.createImage("/data/logo.png");
		} catch (IOException e) {
			System.out.println(e.toString() + "in create of maindisplay");
		}
	}

	public void releaseLogo() {
		this.logo = null;
	}

	public void paint(Graphics g) {
		g.drawImage(this.logo, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void run() {
		Thread currenthread = Thread.currentThread();
		try {
			while (currenthread == this.animThread) {
				long startTime = System.currentTimeMillis();
				repaint();
				serviceRepaints();

				// Starting from 255 and falling by 18, it passes -1500 after 98 frames. It then
				// climbs from 0 and reaches 200 after 12 more, so the splash lasts about 110
				// frames.
				this.offsetY += this.speed;
				if (this.offsetY < -1500) {
					this.speed = SPEED;
					this.offsetY = 0;
				}
				if ((this.offsetY >= 200) && (this.speed > 0)) {
					// Clearing animThread makes the loop end after this pass.
					stop();
					releaseLogo();
					Display.getDisplay(midlet).setCurrent(this.nextScreen);
					this.nextScreen.start();
					this.nextScreen.state = 8;
				}
				long endTime = System.currentTimeMillis();
				// A frame shorter than 1 ms waits 1 ms; a longer one only yields.
				if (endTime - startTime < 1L) {
					synchronized (this) {
						wait(1);
					}
				} else {
					Thread.yield();
				}
			}
		} catch (final InterruptedException e) {
		}
	}

	public synchronized void start() {
		this.lastTime = System.currentTimeMillis();
		this.animThread = new Thread(this);
		this.animThread.start();
	}

	public synchronized void stop() {
		this.animThread = null;
	}
}

/*
 * Builds the help and about forms, the game screen and the splash that leads to it, and shows the
 * splash on first start. exit ends the MIDlet through destroyApp and notifyDestroyed.
 */
package snow;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TanYYMIDlet extends MIDlet
{
	 public final HelpForm helpForm = new HelpForm("雪域骑兵", true);
	 public final HelpForm aboutForm;
	 public final MainDisplay gameScreen;
	 public final SplashScreen logoScreen;
	
     public TanYYMIDlet()
     {
    	 aboutForm = new HelpForm("雪域骑兵", false);
    	 gameScreen = new MainDisplay(this, null);
    	 logoScreen = new SplashScreen(this, gameScreen);
     }

     public void startApp()
     {
    	 // Nothing is current only before the first screen is shown, so resuming after a pause
    	 // leaves the current screen alone.
    	 if(Display.getDisplay(this).getCurrent() == null)
    	 {
    		 helpForm.gameScreen = gameScreen;
        	 helpForm.midlet = this;
        	 aboutForm.gameScreen = gameScreen;
        	 aboutForm.midlet = this;
        	 Display.getDisplay(this).setCurrent(logoScreen);
        	 logoScreen.start();
    	 }
     }

     public void pauseApp()
     {}

     public void destroyApp(boolean unconditional)
     {}

     void exit() {
             this.destroyApp(false);
             this.notifyDestroyed();
     }
}

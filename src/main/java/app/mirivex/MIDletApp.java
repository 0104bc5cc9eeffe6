/*
 * Starts the game: startApp shows the Game canvas and runs it on its own thread, and the static
 * instance lets other classes reach the display and exit.
 */
package app.mirivex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MIDletApp extends MIDlet {
	private Game game = new Game();
    public static MIDletApp instance;
    private Thread thread;

    public MIDletApp() {
        instance = this;
    }

    protected final void destroyApp(boolean unconditional) {
    }

    protected final void pauseApp() {
    }
    public static final void exit() {
        instance.notifyDestroyed();
        instance = null;
    }
    
    protected final void startApp() {
    	Display.getDisplay(this).setCurrent(game);
        // startApp can run again after a pause; this guard keeps to one game thread.
        if (thread == null) {
            thread = new Thread(game);
            thread.start();
        }
    }
}

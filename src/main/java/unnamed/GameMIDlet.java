/*
 * Creates the game canvas on the first start and makes it current on every start; pausing and
 * destroying do nothing here.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/** Creates the game canvas and shows it. */
public class GameMIDlet extends MIDlet {
    private Renderer renderer;

    protected void startApp() {
        // Later starts reuse the same canvas, so its loop thread and current scene carry on.
        if (renderer == null) {
            renderer = new Renderer();
        }
        Display.getDisplay(this).setCurrent(renderer);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}

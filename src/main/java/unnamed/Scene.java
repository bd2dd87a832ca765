package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * One screen of the game. The Renderer calls buildScene and onEnter when it first shows the scene,
 * update on every tick, paint to draw it and onExit when it leaves it. The layers and panels added
 * are drawn in the order they were added, then paintScene draws on top.
 */
public class Scene {
    /** The scene's own layer, for the scenes that keep it here. */
    AnimationSet backLayer;
    /** Milliseconds since the scene was first shown, counted in updates. */
    int currentTime;
    /** Set once the scene has asked to leave. */
    boolean done;
    /** Set while the phone hides the game. */
    boolean paused;
    /**
     * The screen and keys are read from AppState once, when the scene is constructed.
     */
    final Renderer app = AppState.screen;
    final KeyState keys = AppState.keys;
    private final Vector items = new Vector();

    public void buildScene() {
    }

    public void onEnter() {
    }

    public void paintScene(Graphics g) {
    }

    public void onExit() {
    }

    /** Counts the time and advances the layers' animations. */
    public void update() {
        // The clock advances only in update, so it stops whenever the Renderer stops calling
        // update.
        currentTime += Renderer.TICK;
        for (int i = 0; i < items.size(); i++) {
            // Only layers advance here. Panels share the same list but are only painted.
            if (items.elementAt(i) instanceof AnimationSet) {
                ((AnimationSet) items.elementAt(i)).update();
            }
        }
    }

    public void add(AnimationSet layer) {
        // A null layer is skipped, so a scene can pass a layer it never built.
        if (layer != null) {
            items.addElement(layer);
        }
    }

    public void add(HintPanel panel) {
        items.addElement(panel);
    }

    void paint(Graphics g) {
        for (int i = 0; i < items.size(); i++) {
            Object item = items.elementAt(i);
            // Anything that is not a layer is taken for a panel, because the two add methods are
            // the only way into the list.
            if (item instanceof AnimationSet) {
                ((AnimationSet) item).paint(g);
            } else {
                ((HintPanel) item).paint(g);
            }
        }
        paintScene(g);
    }
}

package unnamed;

/** The running game's screen and key state. */
public class AppState {
    /**
     * Set by the Renderer constructor; null before it.
     */
    static Renderer screen;
    static KeyState keys = new KeyState();
    static SceneStack sceneStack = new SceneStack();
}

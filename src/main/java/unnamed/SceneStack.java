package unnamed;

import java.util.Stack;

/** The scenes that a pushed scene goes back to. */
public class SceneStack {
    private final Stack scenes = new Stack();

    /** Shows a new scene; back() returns to the one shown now. */
    public void push(Scene scene) {
        // The current scene must be saved before show replaces AppState.screen.scene.
        scenes.push(AppState.screen.scene);
        AppState.screen.show(scene);
    }

    public void back() {
        // Calling back without a matching push makes pop throw EmptyStackException.
        AppState.screen.resume((Scene) scenes.pop());
    }
}

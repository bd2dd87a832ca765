package unnamed;

/** The music players, created with the Renderer. */
public class GameDisplay {
    static SoundPlayer musicPlayer;
    static SoundPlayer battleMusic;
    /**
     * Static and shared; sound starts enabled.
     */
    static boolean soundEnabled = true;
}

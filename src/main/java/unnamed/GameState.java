package unnamed;

/** The player's progress and the game-wide settings the levels read. */
public class GameState {
    /** Set while a level that the phone interrupted waits to be resumed. */
    static boolean paused;
    /**
     * Built with eight slots by the Renderer constructor; null before it.
     */
    static SoundPlayer effects;
    /** 1 doubles unit types 5 and 6 on a coin flip, 2 types 7 and 8. */
    static int mode;
    /** The upgrade tier (1 to 5) of each player-unit type. */
    static int[] levels = {1, 1, 1, 1, 1, 1, 1, 1};
    /** The gem type whose runs of three count double (0 for none). */
    static int stage;
    static int difficulty;
    /**
     * Level 1 is always open at start.
     */
    static int unlockedLevel = 1;
    static int totalScore;
}

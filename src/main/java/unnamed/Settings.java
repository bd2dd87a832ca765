package unnamed;

/**
 * These are static, so there is one value for the whole program that every scene reads and writes.
 */
public class Settings {
    /** The level being played (1 to 20). */
    static int selectedLevel;
    /** 1 shows the help messages during a level. */
    static int friendlyHelp = 1;
}

package unnamed;

/** The card chosen in GameScene (0 to 5). */
public class Config {
    /**
     * Only the class comment gives the range; nothing here enforces it.
     */
    static int selection;
}

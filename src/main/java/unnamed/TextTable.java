package unnamed;

/** The text table under the name the level's result panel uses. */
public class TextTable {
    public static String get(int id) {
        return Strings.get(id);
    }
}

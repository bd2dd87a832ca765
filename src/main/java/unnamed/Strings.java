/*
 * Reads the UTF-8 text table into a cached list on the first get and answers later calls from it;
 * a failed read keeps whatever lines were gathered and is never retried.
 */
package unnamed;

import java.io.InputStreamReader;
import java.util.Vector;

/** The text table /res/strings: line n (UTF-8) is the text with id n. */
public class Strings {
    private static Vector lines;

    public static String get(int id) {
        if (lines == null) {
            lines = new Vector();
            try {
                InputStreamReader in = new InputStreamReader(Strings.class.getResourceAsStream("/res/strings"), "UTF-8");
                StringBuffer line = new StringBuffer();
                for (int c; (c = in.read()) >= 0;) {
                    // Only a newline closes an entry, so text after the last one is not kept;
                    // carriage returns are skipped.
                    if (c == '\n') {
                        lines.addElement(line.toString());
                        line.setLength(0);
                    } else if (c != '\r') {
                        line.append((char) c);
                    }
                }
                in.close();
            } catch (Exception e) {
            }
        }
        return id >= 0 && id < lines.size() ? (String) lines.elementAt(id) : "";
    }
}

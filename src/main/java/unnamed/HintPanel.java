package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text panel: either one text, broken into lines that scroll inside a box, or a list of items,
 * each a text in its own rect. Drawn with TextRenderer in black, inside a white box when it has a
 * border.
 */
public class HintPanel {
    /**
     * One renderer per panel; its style is set before every measure or draw.
     */
    private final TextRenderer renderer = TextRenderer.create(0, 0);
    String text = "";
    /** The items' texts, and their rects (x, y, width, height). */
    final Vector items = new Vector();
    /**
     * Kept index for index with items; setText grows both lists together.
     */
    private final Vector rects = new Vector();
    int x;
    int y;
    int width = Renderer.WIDTH;
    int height = Renderer.HEIGHT;
    private int anchor;
    private int padding;
    private int style;
    private boolean bold;
    private boolean wrap;
    private boolean border;
    private boolean visible = true;
    private int lines;
    int firstLine;

    public void setText(String text) {
        this.text = text;
        firstLine = 0;
    }

    /** Sets item i's text and rect, adding items up to i as needed. */
    public void setText(int i, String text, int x, int y, int w, int h) {
        while (items.size() <= i) {
            // Items skipped over get empty text and a zero rect.
            items.addElement("");
            rects.addElement(new int[4]);
        }
        items.setElementAt(text, i);
        rects.setElementAt(new int[] {x, y, w, h}, i);
    }

    /** Appends an item showing the text with the given string id. */
    public void addItem(int stringId, int x, int y, int w, int h) {
        setText(items.size(), Strings.get(stringId), x, y, w, h);
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    /** Places the box; the leading number is not used. */
    public void setArea(int unused, int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
    }

    /** Places a box of the given height at y, as wide as the screen allows around x. */
    public void setRegion(int height, int x, int y) {
        // The box is centred on x and clipped by the nearer screen edge: x = 88 gives 176 wide
        // from 0, x = 40 gives 80 wide from 0.
        int w = 2 * Math.min(x, Renderer.WIDTH - x);
        setArea(0, x - w / 2, y, w, height);
    }

    /** Graphics.HCENTER (1) centres the lines on the box, 2 centres the text block vertically. */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public void setPadding(int padding) {
        this.padding = padding;
    }

    /** A TextRenderer style: 0 to 2 small to large, 3 to 5 the same in bold. */
    public void setFontStyle(int style) {
        this.style = style;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /**
     * A wrapping panel breaks its text into lines that fit its box, to be scrolled through with
     * scrollUp and scrollDown.
     */
    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public void setBorder(boolean border) {
        this.border = border;
    }

    /** How many lines show at once; 0 shows as many as the box holds. */
    public void setLines(int lines) {
        this.lines = lines;
    }

    public void setSize(int capacity) {
        items.ensureCapacity(capacity);
    }

    /** Kept for its callers; what the numbers mean is not known. */
    public void setEntry(int i, int value) {
    }

    /** Kept for its callers; what the number means is not known. */
    public void setGap(int gap) {
    }

    public void scrollUp() {
        if (firstLine > 0) {
            firstLine--;
        }
    }

    public void scrollDown() {
        // Lines are broken again on every call; firstLine stops once the last line is on screen.
        if (firstLine < breakLines().size() - shownLines()) {
            firstLine++;
        }
    }

    private int fontStyle() {
        // Bold moves styles 0 to 2 to 3 to 5; styles already bold stay as they are.
        return bold && style < 3 ? style + 3 : style;
    }

    private int shownLines() {
        renderer.setStyle(fontStyle());
        // At least one line shows, even in a box shorter than a line.
        int fit = Math.max(1, (height - 2 * padding) / renderer.getHeight());
        return lines > 0 && lines < fit ? lines : fit;
    }

    /** The text cut at line feeds and, with wrap on, before a word that would leave the box. */
    Vector breakLines() {
        renderer.setStyle(fontStyle());
        Vector out = new Vector();
        int max = width - 2 * padding;
        int start = 0;
        // The <= gives an empty final line for an empty text or one ending in a line feed.
        while (start <= text.length()) {
            int end = text.indexOf('\n', start);
            if (end < 0) {
                end = text.length();
            }
            int lineStart = start;
            while (wrap && renderer.stringWidthRange(text, lineStart, end - lineStart) > max) {
                int cut = end;
                // Cut never goes below one character, so a single over-wide character still makes
                // progress.
                while (cut > lineStart + 1 && renderer.stringWidthRange(text, lineStart, cut - lineStart) > max) {
                    cut--;
                }
                // Breaks at the last space at or before cut, if one lies after the line start;
                // otherwise it breaks mid-word.
                int space = text.lastIndexOf(' ', cut);
                if (space > lineStart) {
                    cut = space;
                }
                // Trim drops the space that now starts the next piece.
                out.addElement(text.substring(lineStart, cut).trim());
                lineStart = cut;
            }
            out.addElement(text.substring(lineStart, end).trim());
            start = end + 1;
        }
        return out;
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        if (border) {
            g.setColor(0xffffff);
            g.fillRect(x, y, width, height);
            g.setColor(0);
            g.drawRect(x, y, width - 1, height - 1);
        }
        renderer.setStyle(fontStyle());
        // The text is drawn only when there are no items.
        if (items.isEmpty()) {
            Vector all = breakLines();
            // Near the end fewer lines show; a firstLine past the end draws none.
            int shown = Math.min(shownLines(), all.size() - firstLine);
            int lineHeight = renderer.getHeight();
            int top = y + padding;
            if ((anchor & 2) != 0) {
                // Vertical centring ignores padding.
                top = y + (height - shown * lineHeight) / 2;
            }
            int left = (anchor & 1) != 0 ? x + width / 2 : x + padding;
            for (int k = 0; k < shown; k++) {
                renderer.drawString(g, (String) all.elementAt(firstLine + k), left, top + k * lineHeight,
                        (anchor & 1) != 0 ? Graphics.TOP | Graphics.HCENTER : Graphics.TOP | Graphics.LEFT);
            }
        }
        for (int k = 0; k < items.size(); k++) {
            int[] r = (int[]) rects.elementAt(k);
            // Each item is centred across its rect at the rect's top; the height is not used.
            renderer.drawString(g, (String) items.elementAt(k), r[0] + r[2] / 2, r[1], Graphics.TOP | Graphics.HCENTER);
        }
    }
}

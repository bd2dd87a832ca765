package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn at a point under a MIDP Sprite transform (0 to 7) that can report its size and
 * its box records under that transform: a SpriteFrame (type 0), a FrameView (type 1) or an
 * AnimatedSprite (type 2).
 */
public abstract class Drawable {

    public abstract int getDrawWidth(int transform);

    public abstract int getDrawHeight(int transform);

    public abstract void paint(Graphics g, int x, int y, int transform);

    /**
     * Writes 5-int box records (x, y, width, height, -1), relative to the anchor, and returns how
     * many there are.
     */
    public abstract int collectBounds(int transform, int[] buf, int offs);

    /**
     * Must match the numbering in the class comment: 0 SpriteFrame, 1 FrameView, 2 AnimatedSprite.
     */
    public abstract int getType();
}

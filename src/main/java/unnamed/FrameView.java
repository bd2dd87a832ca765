/*
 * Holds one rectangle of a Descriptor and answers placement questions for a Sprite-style
 * transform. In that transform bit 4 swaps the axes, bit 2 mirrors horizontally and bit 1 mirrors
 * vertically. Painting and bounds collection go back to the descriptor together with the stored
 * index.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One frame rectangle of a {@link Descriptor} (x, y, width, height); drawing
 * and bounds are delegated to the descriptor.
 */
public class FrameView extends Drawable {
    private final Descriptor sheet;
    private final short index;
    public final short offsetX;
    public final short offsetY;
    public final short width;
    public final short height;

    /*package*/ FrameView(Descriptor layout, int index, int[] data) {
        this.sheet = layout;
        this.index = (short) index;
        this.offsetX = (short) data[0];
        this.offsetY = (short) data[1];
        this.width = (short) data[2];
        this.height = (short) data[3];
    }

    /**
     * Resolves the draw position relative to the layout anchor.
     */
    public int getDrawX(int transform) {
        // When the axes are swapped, x comes from the y extent and the vertical-mirror bit.
        if ((transform & 4) != 0) {
            if ((transform & 1) == 0) {
                return offsetY;
            }
            return -(offsetY + height);
        }
        if ((transform & 2) == 0) {
            return offsetX;
        }
        // A mirror reflects the span about the anchor. For offsetX 2 and width 10, the span 2..12
        // becomes -12..-2, so the result is -12.
        return -(offsetX + width);
    }

    public int getDrawY(int transform) {
        if ((transform & 4) != 0) {
            if ((transform & 2) == 0) {
                return offsetX;
            }
            return -(offsetX + width);
        }
        if ((transform & 1) == 0) {
            return offsetY;
        }
        return -(offsetY + height);
    }

    @Override
    public int getDrawWidth(int transform) {
        // The axis swap exchanges width and height. Nothing else changes the size.
        if ((transform & 4) == 0) {
            return width;
        }
        return height;
    }

    @Override
    public int getDrawHeight(int transform) {
        if ((transform & 4) == 0) {
            return height;
        }
        return width;
    }

    @Override
    public void paint(Graphics g, int x, int y, int transform) {
        sheet.paintFrame(g, index, x, y, transform);
    }

    @Override
    public int collectBounds(int flags, int[] buf, int offs) {
        return sheet.collectFrameBounds(index, flags, buf, offs);
    }

    @Override
    public int getType() {
        // The tag 1 sets this kind apart from the other Drawable types.
        return 1;
    }

}

package unnamed;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation frame: a source rect in a shared image plus draw offsets.
 *
 * Fields are loaded from a 10-short record (see {@link #load}):
 *   offsetX/offsetY -> draw offset relative to the anchor
 *   width/height    -> source rect size in the atlas
 *   srcX/srcY       -> top-left corner in the atlas
 *   extraX/extraY   -> second offset, added to offsetX/offsetY for the box
 */
public class SpriteFrame extends Drawable {
    /** Draw offset X relative to the anchor. */
    public short offsetX;
    /** Draw offset Y relative to the anchor. */
    public short offsetY;
    /** Source rect width. */
    public short width;
    /** Source rect height. */
    public short height;
    /** Box offset X; sprite fonts store the character code here. */
    public short extraX;
    /** Box offset Y. */
    public short extraY;
    /** Box width / advance (low 15 bits at load; top bit moved to {@link #mirrored}). */
    public short advance;
    /** Box height; sprite fonts also keep font metrics here. */
    public short lineHeight;
    /** Top bit of the packed advance word. */
    public byte mirrored;
    /** Atlas top-left. */
    /*package*/ short srcX;
    /*package*/ short srcY;
    /*package*/ Image image;

    /*package*/ SpriteFrame() {
    }

    /** Returns the low two transform bits with bits 0 and 1 exchanged. */
    static int swapFlipBits(int transform) {
        // Bits 0 and 1 are exchanged, so values 1 and 2 trade places while 0 and 3 stay the same.
        int bits = transform & 3;
        if (bits == 2) {
            bits = 1;
        } else if (bits == 1) {
            bits = 2;
        }
        return bits;
    }

    void copyTo(SpriteFrame dest) {
        dest.offsetX = this.offsetX;
        dest.offsetY = this.offsetY;
        dest.width = this.width;
        dest.height = this.height;
        dest.extraX = this.extraX;
        dest.extraY = this.extraY;
        dest.advance = this.advance;
        dest.lineHeight = this.lineHeight;
        dest.mirrored = this.mirrored;
    }

    /**
     * Tests whether a transform has the swap bit (axes exchanged).
     */
    public static boolean isTransposed(int transform) {
        if ((transform & 4) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Screen-space X offset (relative to the anchor) of this frame's draw
     * origin under Sprite transform {@code t}.
     */
    public int transformedX(int t) {
        if ((t & 4) != 0) {
            if ((t & 1) == 0) {
                // When axes are swapped (bit 4), the screen X comes from the Y offset, and bit 1
                // decides whether it is mirrored.
                return offsetY;
            }
            return -(offsetY + height);
        }
        if ((t & 2) == 0) {
            return offsetX;
        }
        // Mirroring moves the origin to minus the far edge. With offsetX -3 and width 10 this
        // gives -7.
        return -(offsetX + width);
    }

    /** Screen-space Y offset of the draw origin under transform {@code t}.
     * See {@link #transformedX}.
     */
    public int transformedY(int t) {
        if ((t & 4) != 0) {
            if ((t & 2) == 0) {
                return offsetX;
            }
            return -(offsetX + width);
        }
        if ((t & 1) == 0) {
            return offsetY;
        }
        return -(offsetY + height);
    }

    /**
     * Axis-aligned pixel width of this frame under transform {@code t} —
     * {@code width} for non-swapping transforms, {@code height} when the
     * transform swaps axes.
     */
    @Override
    public int getDrawWidth(int t) {
        if ((t & 4) == 0) {
            return width;
        }
        return height;
    }

    /** Axis-aligned pixel height of this frame under transform
     * {@code t}. See {@link #getDrawWidth}.
     */
    @Override
    public int getDrawHeight(int t) {
        if ((t & 4) == 0) {
            return height;
        }
        return width;
    }

    public final int getBoxX(int t) {
        if ((t & 4) != 0) {
            if ((t & 1) == 0) {
                // Same mapping as transformedX, applied to the box (offset plus extra, sized by
                // advance and lineHeight).
                return offsetY + extraY;
            }
            return -(offsetY + extraY + lineHeight);
        }
        if ((t & 2) == 0) {
            return offsetX + extraX;
        }
        return -(offsetX + extraX + advance);
    }

    public final int getBoxY(int t) {
        if ((t & 4) != 0) {
            if ((t & 2) == 0) {
                return offsetX + extraX;
            }
            return -(offsetX + extraX + advance);
        }
        if ((t & 1) == 0) {
            return offsetY + extraY;
        }
        return -(offsetY + extraY + lineHeight);
    }

    public final int getBoxWidth(int t) {
        if ((t & 4) == 0) {
            return advance;
        }
        return lineHeight;
    }

    public final int getBoxHeight(int t) {
        if ((t & 4) == 0) {
            return lineHeight;
        }
        return advance;
    }

    /**
     * Fills a 5-int bounds record for this frame, the last entry being -1.
     * Returns 1 when the advance and line height describe a visible box,
     * otherwise 0; the record is only filled when the box is visible and the
     * buffer holds at least 5 entries.
     */
    @Override
    public int collectBounds(int transform, int[] bounds, int offset) {
        // The return value counts entries written and is 1 even when a buffer shorter than 5 stops
        // the write. The offset argument is not used; entries always start at index 0.
        boolean valid = advance > 0 && lineHeight > 0;
        if (valid && bounds.length >= 5) {
            bounds[0] = this.getBoxX(transform);
            bounds[1] = this.getBoxY(transform);
            bounds[2] = this.getBoxWidth(transform);
            bounds[3] = this.getBoxHeight(transform);
            bounds[4] = -1;
        }
        return valid ? 1 : 0;
    }

    @Override
    public int getType() {
        return 0;
    }

    static void transformInts(int[] pixels, int width, int height, int transform) {
        // Transform 3 (both flips) equals a full reverse of the raster, which is done in one pass.
        if (transform == 3) {
            reverseInts(pixels, width, height);
            return;
        }
        if ((transform & 2) != 0) {
            // Despite its name, flipRows mirrors each row left to right, and flipColumns mirrors
            // top to bottom.
            flipRows(pixels, width, height);
        }
        if ((transform & 1) != 0) {
            flipColumns(pixels, width, height);
        }
    }

    static void reverseInts(int[] pixels, int width, int height) {
        int len = pixels.length - 1;
        int i = 0;
        // Swaps from both ends toward the middle; an odd middle element stays where it is.
        while (i < len) {
            int tmp = pixels[i];
            pixels[i] = pixels[len];
            pixels[len] = tmp;
            i += 1;
            len -= 1;
        }
    }

    static void flipRows(int[] pixels, int width, int height) {
        int row = 0;
        for (int y = 0; y < height; y += 1) {
            int left = row;
            int right = row + width - 1;
            int half = width >>> 1;
            for (int x = 0; x < half; x += 1) {
                int tmp = pixels[left];
                pixels[left] = pixels[right];
                pixels[right] = tmp;
                left += 1;
                right -= 1;
            }
            row += width;
        }
    }

    static void flipColumns(int[] pixels, int width, int height) {
        for (int x = 0; x < width; x += 1) {
            int top = x;
            // The bottom index starts in the last row of column x. The loop runs height/2 times,
            // so the middle row of an odd height stays put.
            int bottom = top + width * (height - 1);
            int half = height >>> 1;
            for (int y = 0; y < half; y += 1) {
                int tmp = pixels[top];
                pixels[top] = pixels[bottom];
                pixels[bottom] = tmp;
                top += width;
                bottom -= width;
            }
        }
    }

    /**
     * Rotates a row-major int raster 90 degrees clockwise into a new buffer.
     * A source pixel at (row = y, column = x) lands on destination row x,
     * column (height - 1 - y); the destination stride is {@code height}.
     */
    static int[] rotateInts(int[] pixels, int width, int height) {
        ResourceLoader.touch();
        int[] dst = new int[width * height];
        int srcRow = 0;
        for (int y = 0; y < height; y += 1) {
            // A source width w and height h gives a destination h wide and w tall. Pixel (y=0,
            // x=0) of a 3-tall raster goes to index 2.
            int dstRow = height - 1;
            for (int x = 0; x < width; x += 1) {
                dst[dstRow - y] = pixels[srcRow + x];
                dstRow += height;
            }
            srcRow += width;
        }
        return dst;
    }

    static void transformBytes(byte[] pixels, int width, int height, int transform) {
        if (transform == 3) {
            reverseBytes(pixels, width, height);
            return;
        }
        if ((transform & 2) != 0) {
            flipRowsBytes(pixels, width, height);
        }
        if ((transform & 1) != 0) {
            flipColumnsBytes(pixels, width, height);
        }
    }

    static void reverseBytes(byte[] pixels, int width, int height) {
        int len = pixels.length - 1;
        int i = 0;
        while (i < len) {
            byte tmp = pixels[i];
            pixels[i] = pixels[len];
            pixels[len] = tmp;
            i += 1;
            len -= 1;
        }
    }

    static void flipRowsBytes(byte[] pixels, int width, int height) {
        int row = 0;
        for (int y = 0; y < height; y += 1) {
            int left = row;
            int right = row + width - 1;
            int half = width >>> 1;
            for (int x = 0; x < half; x += 1) {
                byte tmp = pixels[left];
                pixels[left] = pixels[right];
                pixels[right] = tmp;
                left += 1;
                right -= 1;
            }
            row += width;
        }
    }

    static void flipColumnsBytes(byte[] pixels, int width, int height) {
        for (int x = 0; x < width; x += 1) {
            int top = x;
            int bottom = top + width * (height - 1);
            int half = height >>> 1;
            for (int y = 0; y < half; y += 1) {
                byte tmp = pixels[top];
                pixels[top] = pixels[bottom];
                pixels[bottom] = tmp;
                top += width;
                bottom -= width;
            }
        }
    }

    /**
     * Draws this frame at screen (x, y) using the Sprite transform
     * {@code t}, anchored at TOP | LEFT.
     */
    @Override
    public void paint(Graphics g, int x, int y, int t) {
        int localX = x + transformedX(t);
        int localY = y + transformedY(t);
        int width = this.width;
        int height = this.height;
        int srcX = this.srcX;
        int srcY = this.srcY;
        // Empty rects are skipped, because drawRegion rejects zero or negative sizes.
        if (width > 0 && height > 0) {
            g.drawRegion(image, srcX, srcY, width, height, t, localX, localY, Graphics.TOP | Graphics.LEFT);
        }
    }

    /*package*/ static void loadImages(SpriteFrame[] frames, int imageId, byte[] blob, DataInputStream table) {
        Image image = ResourceLoader.loadImage(imageId, blob);
        // All frames share one decoded image; the table stream is not read here.
        for (int i = 0; i < frames.length; i += 1) {
            frames[i].image = image;
        }
    }

    /** Populates this frame from a flat shorts[10] extracted from the format. */
    void load(short[] data) {
        this.offsetX = data[0];
        this.offsetY = data[1];
        this.srcX = data[2];
        this.srcY = data[3];
        this.width = data[4];
        this.height = data[5];
        this.extraX = data[6];
        this.extraY = data[7];
        // Word 8 holds a 15-bit advance in its low bits and the mirror flag in its top bit. 0x8005
        // gives advance 5 and mirrored 1.
        this.advance = (short) (data[8] & 0x7fff);
        this.lineHeight = data[9];
        this.mirrored = (byte) ((data[8] >>> 15) & 1);
    }

    /**
     * Creates a copy of this frame as a {@link TranslucentFrame}.
     *
     * @return the copy of this frame
     */
    public SpriteFrame toTranslucent() { ResourceLoader.touch(); return new TranslucentFrame(this); }

    public boolean isTranslucent() {
        return false;
    }

    public void setOpacity(int opacity) {
    }

    public int getOpacity() {
        return 255;
    }

    public static void prepare(SpriteFrame[] frames) {
        // Only the first frame is checked; an array that is already translucent, or empty, is left as
        // it is.
        if (frames.length <= 0 || frames[0].isTranslucent()) {
            return;
        }
        for (int i = 0; i < frames.length; i++) {
            frames[i] = frames[i].toTranslucent();
        }
    }
}

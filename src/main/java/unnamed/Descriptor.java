package unnamed;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;

/**
 * The animations and frame geometry of one sprite. Frame f is drawn with frame f of the sprite
 * table bound to it. Resource format (big-endian):
 * <pre>
 * u16 F; F x { s16 x, y, w, h (frame rect); u8 R; R x { s16 x, y, w, h (sub-rect) } }
 * u16 A; A x s32 animations; u16 C; C x s32 cells; C x u8 cellFlags; u8 D; D x u16 durations (ms)
 * </pre>
 * An absent descriptor gives a blank placeholder: 64 animations of one cell played once, one
 * 16 x 16 frame standing on its anchor, and 13 sub-rects (as many as the screens read) of 80 x 13
 * one below the other, from 65 above the anchor to 104 below it, reaching 80 to its right. For a
 * frame anchored at the screen's centre (88, 110) they lie from (88, 45) to (168, 214); the pause
 * menu's frame, anchored at y 73, starts at y 8.
 */
public class Descriptor {
    /**
     * One shared descriptor per id, placeholders included, so frames bound on it serve every user.
     */
    private static final Hashtable cache = new Hashtable();

    int[] animations;
    int[] cells;
    byte[] cellFlags;
    char[] durations;
    /** The frames, bound by the layer that first shows this descriptor. */
    SpriteFrame[] sprites;
    /** x, y, width, height of each frame, relative to the anchor. */
    int[] frameRects;
    /** The sub-rects of each frame, four ints each. */
    int[][] subRects;

    public static Descriptor forIndex(int id) {
        Integer key = new Integer(id);
        Descriptor d = (Descriptor) cache.get(key);
        if (d == null) {
            d = new Descriptor();
            // An empty resource or a failed read gives the placeholder, which replaces every field
            // a partial read left.
            if (ResourceLoader.getSize(id) == 0 || !d.read(ResourceLoader.openStream(id))) {
                d.makePlaceholder();
            }
            cache.put(key, d);
        }
        return d;
    }

    private boolean read(DataInputStream in) {
        try {
            int frames = in.readUnsignedShort();
            frameRects = new int[4 * frames];
            subRects = new int[frames][];
            for (int f = 0; f < frames; f++) {
                for (int k = 0; k < 4; k++) {
                    frameRects[4 * f + k] = in.readShort();
                }
                // The count is one byte, so there are at most 255 sub-rects per frame.
                subRects[f] = new int[4 * in.readUnsignedByte()];
                for (int k = 0; k < subRects[f].length; k++) {
                    subRects[f][k] = in.readShort();
                }
            }
            animations = new int[in.readUnsignedShort()];
            for (int a = 0; a < animations.length; a++) {
                animations[a] = in.readInt();
            }
            int count = in.readUnsignedShort();
            cells = new int[count];
            cellFlags = new byte[count];
            for (int c = 0; c < count; c++) {
                cells[c] = in.readInt();
            }
            // All the flags come after all the cells, not interleaved with them.
            in.readFully(cellFlags);
            durations = new char[in.readUnsignedByte()];
            for (int k = 0; k < durations.length; k++) {
                durations[k] = in.readChar();
            }
            return true;
        } catch (Exception e) {
            // Short data ends in an exception here, and that makes the caller use the placeholder.
            return false;
        }
    }

    private void makePlaceholder() {
        frameRects = new int[] {-8, -16, 16, 16};
        subRects = new int[1][52];
        for (int k = 0; k < 13; k++) {
            // y runs from -65 (k = 0) to 91 (k = 12), whose bottom edge is 104; x stays 0.
            subRects[0][4 * k + 1] = 13 * k - 65;
            subRects[0][4 * k + 2] = 80;
            subRects[0][4 * k + 3] = 13;
        }
        animations = new int[64];
        for (int a = 0; a < animations.length; a++) {
            // The low 10 bits give 1 cell, which getFrameView treats as non-empty, and bits 16 up
            // give start cell 0.
            animations[a] = 1 << 10 | 1;
        }
        cells = new int[1];
        cellFlags = new byte[1];
        durations = new char[] {1000};
    }

    void paintFrame(Graphics g, int frame, int x, int y, int transform) {
        // An unbound descriptor or an out-of-range frame draws nothing.
        if (sprites != null && frame >= 0 && frame < sprites.length) {
            sprites[frame].paint(g, x, y, transform);
        }
    }

    /** Writes the sub-rects of a frame under a transform as 5-int records and returns their count. */
    int collectFrameBounds(int frame, int transform, int[] buf, int offs) {
        if (frame < 0 || frame >= subRects.length) {
            return 0;
        }
        int[] r = subRects[frame];
        int n = r.length / 4;
        for (int k = 0; k < n; k++) {
            int o = offs + 5 * k;
            // Records that don't fit, or all of them when buf is null, are skipped but still
            // counted in the result.
            if (buf == null || o + 5 > buf.length) {
                continue;
            }
            int x = r[4 * k];
            int y = r[4 * k + 1];
            int w = r[4 * k + 2];
            int h = r[4 * k + 3];
            // The same mapping as SpriteFrame.transformedX/Y: bit 4 swaps the axes, bits 2 and 1
            // mirror x and y to minus the far edge.
            if ((transform & 4) == 0) {
                // Mirroring maps the far edge: x = 2, w = 10 gives -12.
                buf[o] = (transform & 2) == 0 ? x : -(x + w);
                buf[o + 1] = (transform & 1) == 0 ? y : -(y + h);
                buf[o + 2] = w;
                buf[o + 3] = h;
            } else {
                buf[o] = (transform & 1) == 0 ? y : -(y + h);
                buf[o + 1] = (transform & 2) == 0 ? x : -(x + w);
                buf[o + 2] = h;
                buf[o + 3] = w;
            }
            buf[o + 4] = -1;
        }
        return n;
    }

    /** The view of the first frame of an animation (frame 0 for -1 or an empty animation). */
    FrameView getFrameView(int animation) {
        int frame = 0;
        if (animation >= 0 && animation < animations.length && (animations[animation] & 0x3ff) != 0) {
            // Bits 16 up of the animation pick its first cell, and the top 10 bits of that cell
            // are the frame.
            frame = cells[animations[animation] >>> 16] >>> 22;
        }
        int[] rect = new int[4];
        // A frame with no rect gives a zero rect.
        for (int k = 0; k < 4 && 4 * frame + k < frameRects.length; k++) {
            rect[k] = frameRects[4 * frame + k];
        }
        return new FrameView(this, frame, rect);
    }
}

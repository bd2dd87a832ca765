package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text drawing state: a font (plain J2ME or sprite-based) plus color and style.
 */
public class TextRenderer {

    /** Shared scratch buffer for character runs. */
    private static char[] charBuffer;
    private static byte[] styleTable;

    /** Underlying J2ME font, when no sprite glyph set is installed. */
    private Font font = Font.getFont(0, 0, 0);
    /** Index into the style table for the current J2ME font. */
    private int fontStyle = 1;
    /** True once color has been set explicitly. */
    private boolean hasColor;
    /** RGB color (24-bit). */
    private int color;

    /** Optional sprite glyph set; when present it overrides the J2ME font. */
    private SpriteFrame[] glyphs;

    /**
     * Sets the style before the color, because setStyle only touches font and glyphs and leaves
     * the color alone.
     */
    public static TextRenderer create(int style, int rgbColor) {
        TextRenderer renderer = new TextRenderer();
        renderer.setStyle(style);
        renderer.setColor(rgbColor);
        return renderer;
    }

    void setColor(int color) {
        // Keeps only the low 24 bits, so any alpha byte is dropped and the value compares equal to
        // Graphics.getColor() & 0xffffff when drawing.
        this.color = color & 0xffffff;
        this.hasColor = true;
    }

    public void setStyle(int style) {
        // Choosing a style always removes a sprite glyph set, even when the style is unchanged and
        // no new font is looked up.
        glyphs = null;
        if (fontStyle != style) {
            fontStyle = style;
            if (styleTable == null) {
                // The style must be between 0 and 5, since the table has six entries and any other
                // index throws.
                styleTable = new byte[]{8, 0, 16, 9, 1, 17};
            }
            byte attributes = styleTable[style];
            // The masks take the face (bits 5-6), the style (bits 0-2) and the size (bits 3-4)
            // from one packed byte.
            font = Font.getFont(attributes & 96, attributes & 7, attributes & 24);
            if (font == null) {
                // fall back to another face with the same style and size
                int face = attributes & 96;
                // Tries faces 0, 32 and 64 in order, skipping the face that just failed; if none
                // is found the font stays null and the J2ME paths draw and measure nothing.
                for (int newFace = 0; newFace <= 64; newFace += 32) {
                    if (newFace != face) {
                        font = Font.getFont(newFace, attributes & 7, attributes & 24);
                        if (font != null) {
                            break;
                        }
                    }
                }
            }
        }
    }

    public boolean hasGlyphs() {
        if (glyphs != null) {
            return true;
        }
        return false;
    }

    public SpriteFrame[] getGlyphs() {
        return glyphs;
    }

    /**
     * Installs a sprite glyph set, deriving per-glyph metrics from the frame extras.
     */
    public void setGlyphs(SpriteFrame[] glyphs) {
        this.glyphs = glyphs;
        // Glyph 3's lineHeight set to 0xff marks a table that has not been converted yet; clearing
        // it below makes a second call a no-op. The table must hold at least four frames.
        if (this.glyphs == null || this.glyphs[3].lineHeight != 0xff) {
            return;
        }
        this.glyphs[3].lineHeight = 0;
        int accum = 0;
        for (int i = 0; i < this.glyphs.length; i += 1) {
            SpriteFrame glyph = this.glyphs[i];
            // Each frame's offsetX/offsetY packs a delta as high and low bytes. Summing the deltas
            // rebuilds the codepoint, so from 0x41 a delta of 0x0001 gives 0x42.
            accum += (glyph.offsetX << 8) + (glyph.offsetY & 0xff);
            // After conversion the draw offsets come from the extra fields, and extraX holds the
            // codepoint that findGlyph searches on.
            glyph.offsetX = glyph.extraX;
            glyph.offsetY = glyph.extraY;
            glyph.extraX = (short) accum;
        }
    }

    /** Binary-searches the glyph table by codepoint (stored in extraX). */
    public SpriteFrame findGlyph(char ch) {
        SpriteFrame glyph = null;
        if (glyphs != null) {
            int lo = 0;
            int hi = glyphs.length - 1;
            while (true) {
                if (lo > hi) {
                    break;
                }
                // The search only works if the glyph codepoints in extraX rise strictly, which the
                // running sum in setGlyphs gives when every delta is positive.
                int mid = (lo + hi) >> 1;
                char code = (char) glyphs[mid].extraX;
                if (code >= ch) {
                    if (code <= ch) {
                        glyph = glyphs[mid];
                        break;
                    }
                    hi = mid - 1;
                } else {
                    lo = mid + 1;
                }
            }
        }
        return glyph;
    }

    public int getBaseline() {
        int baseline = 0;
        if (glyphs != null) {
            // In a sprite font, the lineHeight of frames 0, 1, 2 and 6 hold the height, the
            // baseline, the advance for a missing glyph and the fixed advance.
            baseline = glyphs[1].lineHeight;
        } else if (font != null) {
            baseline = font.getBaselinePosition();
        }
        return baseline;
    }

    public boolean isFixedWidth() {
        if (getFixedAdvance() != 0) {
            return true;
        }
        return false;
    }

    /** The fixed advance, stored in the line height of glyph 6. */
    private int getFixedAdvance() {
        short advance = 0;
        if (glyphs != null) {
            advance = glyphs[6].lineHeight;
        }
        return advance;
    }

    public int getHeight() {
        int height = 0;
        if (glyphs != null) {
            height = glyphs[0].lineHeight;
        } else if (font != null) {
            height = font.getHeight();
        }
        return height;
    }

    public int charWidth(char ch) {
        ensureBuffer(1);
        charBuffer[0] = ch;
        // Uses the shared static buffer, so measuring here and in drawing must not overlap, for
        // example from two threads.
        return charsWidth(charBuffer, 0, 1);
    }

    public int stringWidth(String s) {
        return stringWidthRange(s, 0, s.length());
    }

    public int stringWidthRange(String s, int start, int length) {
        copyToBuffer(s, start, length);
        return charsWidth(charBuffer, 0, length);
    }

    /** Sums the advances of the given characters. */
    public int charsWidth(char[] chars, int offset, int length) {
        int width = 0;
        if (glyphs != null) { // sprite glyph table
            int end = offset + length;
            for (int i = offset; i < end; i += 1) {
                SpriteFrame glyph = findGlyph(chars[i]);
                if (glyph != null) {
                    width += glyph.advance;
                } else {
                    // A character with no glyph still moves the pen by the default advance, so
                    // measuring and drawing stay in step.
                    width += glyphs[2].lineHeight;
                }
            }
        } else if (length != 0 && font != null) { // J2ME font
            // The guard skips the J2ME call for empty runs and returns 0.
            width = font.charsWidth(chars, offset, length);
        }
        return width;
    }

    /** Left bearing of the first glyph, used to align kerned strings. */
    private int getLeftBearing(char[] chars, int start) {
        short bearing = 0;
        if (glyphs != null && start < chars.length) {
            SpriteFrame glyph = findGlyph(chars[start]);
            if (glyph != null) {
                bearing = glyph.offsetX;
            }
        }
        return bearing;
    }

    /**
     * Measures the kerned width of a string; negative bearings widen the result.
     */
    private int measureKerned(char[] chars, int start, int length, int initialBearing) {
        if (glyphs != null) {
            int end = start + length;
            int pen = 0;
            int width = 0;
            for (int i = start; i < end; i += 1) {
                SpriteFrame glyph = findGlyph(chars[i]);
                if (glyph != null) {
                    // The width ends at the ink edge of the last glyph found (its offset plus its
                    // width), not at its advance, so trailing space is not counted.
                    width = pen + (glyph.offsetX + glyph.width);
                    pen += glyph.advance;
                } else {
                    pen += glyphs[2].lineHeight;
                }
            }
            if (initialBearing < 0) {
                // A negative first-glyph bearing draws to the left of the origin, so its size is
                // added to the width.
                width -= initialBearing;
            }
            return width;
        }
        return charsWidth(chars, start, length);
    }

    public void drawStringRange(Graphics g, String s, int start, int length, int x, int y, int anchor) {
        copyToBuffer(s, start, length);
        drawChars(g, charBuffer, 0, length, x, y, anchor);
    }

    public void drawString(Graphics g, String s, int x, int y, int anchor) {
        int length = s.length();
        copyToBuffer(s, 0, length);
        drawChars(g, charBuffer, 0, length, x, y, anchor);
    }

    public void drawChars(Graphics g, char[] chars, int start, int length, int x, int y, int anchor) {
        // Rotation is fixed at 0, so the vertical branches never apply here.
        int rotation = 0;
        boolean vertical = SpriteFrame.isTransposed(rotation);
        int adjY = 0;
        if ((anchor & Graphics.BASELINE) != 0) {
            adjY = getBaseline();
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            adjY = getHeight();
        }
        int originX = x;
        int originY = y - adjY;
        // Bit 8 is RIGHT and bit 1 is HCENTER. A width of 40 shifts the origin by 40 for right
        // alignment and by 20 (40 >> 1) for centered.
        if ((anchor & 9) != 0) { // right or hcenter
            int align = anchor & 1;
            int bearing = getLeftBearing(chars, start);
            int width = isFixedWidth() ? charsWidth(chars, start, length)
                    : measureKerned(chars, start, length, bearing);
            int shift = width >> align;
            if (vertical) {
                originY -= shift;
            } else {
                originX -= shift;
            }
        }
        if (glyphs != null) { // sprite text
            int end = start + length;
            for (int i = start; i < end; i += 1) {
                SpriteFrame glyph = findGlyph(chars[i]);
                short step;
                if (glyph != null) {
                    glyph.paint(g, originX, originY, rotation);
                    step = glyph.advance;
                } else {
                    step = glyphs[2].lineHeight;
                }
                if (vertical) {
                    originY += step;
                } else {
                    originX += step;
                }
            }
        } else if (length != 0 && font != null) { // j2me text
            // Only calls setFont when the font differs, to avoid needless state changes.
            if (g.getFont() != font) {
                g.setFont(font);
            }
            int checkColor = 0;
            if (hasColor) {
                checkColor = g.getColor() & 0xffffff;
                if (checkColor != color) {
                    g.setColor(color);
                }
            }
            // The anchor offsets are already applied, so the draw always uses TOP|LEFT.
            g.drawChars(chars, start, length, originX, originY, Graphics.TOP | Graphics.LEFT);
            if (hasColor && checkColor != color) {
                // Puts back the caller's color only when it was changed.
                g.setColor(checkColor);
            }
        }
    }

    private void ensureBuffer(int length) {
        if (charBuffer == null || charBuffer.length < length) {
            // The buffer only ever grows; a shorter request reuses the larger array.
            charBuffer = new char[length];
        }
    }

    /** Copies a string range into the shared character buffer. */
    private void copyToBuffer(String s, int start, int length) {
        ensureBuffer(length);
        s.getChars(start, start + length, charBuffer, 0);
    }
}

/*
 * Checks engine pieces under a phone emulator that is set up once for the class: sprite tables and
 * palette-swapped images loaded from resources, a frame's sub-rectangles under each transform,
 * looping and one-pass animations, and glyph lookup and measuring in the sprite font. Each test
 * feeds fixed resources or hand-built tables and compares the decoded fields.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

public class EngineTest {

    @BeforeClass
    public static void phone() {
        Phone.emulator();
    }

    /** res/1023: two frames, one-byte columns but for the two-byte advance word; image res/1022. */
    @Test
    public void spriteTableIsReadColumnByColumn() {
        SpriteFrame[] frames = ResourceLoader.loadSprites(1023);
        assertEquals(2, frames.length);
        SpriteFrame a = frames[0];
        assertEquals(-3, a.offsetX);
        assertEquals(-2, a.offsetY);
        assertEquals(4, a.width);
        assertEquals(2, a.height);
        assertEquals(-1, a.extraX);
        assertEquals(5, a.advance);
        assertEquals(9, a.lineHeight);
        SpriteFrame b = frames[1];
        assertEquals(2, b.offsetX);
        assertEquals(4, b.srcX);
        assertEquals(3, b.width);
        assertEquals(5, b.height);
        assertEquals(1, b.extraY);
        assertEquals(7, b.advance);
        assertEquals(4, b.lineHeight);
        assertEquals(8, a.image.getWidth());
        // Both frames hold the same Image object, so one decode serves the whole table.
        assertSame(a.image, b.image);
    }

    @Test
    public void absentTableGivesOneBlankFrameOnABlankImage() {
        SpriteFrame[] frames = ResourceLoader.loadSprites(1021);
        assertEquals(1, frames.length);
        assertEquals(0, frames[0].width);
        int[] rgb = new int[1];
        frames[0].image.getRGB(rgb, 0, 1, 0, 0, 1, 1);
        // getRGB returns ARGB, so the top byte is alpha, and 0 means the blank image is fully
        // transparent there.
        assertEquals(0, rgb[0] >>> 24);
    }

    @Test
    public void paletteSwapRestoresOnTheSecondCallAndDecodesWithTheNewColours() {
        byte[] png = ResourceLoader.loadBytes(1022);
        byte[] copy = new byte[png.length];
        System.arraycopy(png, 0, copy, 0, png.length);
        byte[] green = {0, (byte) 255, 0};
        ResourceLoader.swapSegment(copy, 0, green);
        // swapSegment trades the given bytes with those at the segment, so green now holds the
        // segment's old bytes, and a second call puts the data back byte for byte.
        assertArrayEquals(new byte[] {(byte) 255, 0, 0}, green);
        ResourceLoader.swapSegment(copy, 0, green);
        assertArrayEquals(png, copy);

        byte[] palette = {0, (byte) 255, 0, (byte) 255, (byte) 255, 0};
        Image image = ResourceLoader.loadImage(1022, palette);
        int[] rgb = new int[8];
        image.getRGB(rgb, 0, 8, 0, 0, 8, 1);
        // Pixels 0 and 7 come out in the two given colours once alpha is masked off, and the
        // caller's palette array is left as it was.
        assertEquals(0x00ff00, rgb[0] & 0xffffff);
        assertEquals(0xffff00, rgb[7] & 0xffffff);
        assertArrayEquals(new byte[] {0, (byte) 255, 0, (byte) 255, (byte) 255, 0}, palette);
    }

    @Test
    public void subRectsMirrorAndSwapWithTheTransform() {
        Descriptor d = Descriptor.forIndex(1020);
        int[] buf = new int[5 * 13];
        // Each sub-rectangle fills five ints (x, y, width, height, -1), and the call returns how
        // many it wrote: 13 here, each 80 by 13 and 13 apart in y.
        assertEquals(13, d.collectFrameBounds(0, 0, buf, 0));
        assertArrayEquals(new int[] {0, -65, 80, 13, -1}, copy(buf, 0));
        assertArrayEquals(new int[] {0, -52, 80, 13, -1}, copy(buf, 5));
        d.collectFrameBounds(0, 2, buf, 0);
        // Transform 2 mirrors x: -(0 + 80) = -80.
        assertArrayEquals(new int[] {-80, -65, 80, 13, -1}, copy(buf, 0));
        d.collectFrameBounds(0, 1, buf, 0);
        // Transform 1 flips y: -(-65 + 13) = 52.
        assertArrayEquals(new int[] {0, 52, 80, 13, -1}, copy(buf, 0));
        d.collectFrameBounds(0, 4, buf, 0);
        // Transform 4 swaps the axes: x takes the old y, y the old x, and width and height trade
        // places.
        assertArrayEquals(new int[] {-65, 0, 13, 80, -1}, copy(buf, 0));
        assertEquals(0, d.collectFrameBounds(3, 0, buf, 0));
    }

    private static int[] copy(int[] buf, int from) {
        int[] r = new int[5];
        System.arraycopy(buf, from, r, 0, 5);
        return r;
    }

    @Test
    public void animationsLoopOrStopAfterTheirPasses() {
        Descriptor d = new Descriptor();
        // animation 0: cells 0 and 1, looping; animation 1: cells 2 and 3, one pass
        d.animations = new int[] {0x3f << 10 | 2, 2 << 16 | 1 << 10 | 2};
        d.cells = new int[] {0, 1 << 22 | 4 << 12, 2 << 22, 3 << 22};
        d.cellFlags = new byte[4];
        d.durations = new char[] {10};
        // frame 0 is 16 x 16, frame 2 (animation 1's first image) 32 x 8
        d.frameRects = new int[] {-8, -16, 16, 16, 0, 0, 0, 0, -16, -8, 32, 8};
        AnimatedSprite s = new AnimatedSprite();
        s.setSheet(d);
        s.setFrame(0);
        assertEquals(16, s.getDrawWidth(0));
        int[] images = new int[4];
        for (int i = 0; i < 4; i++) {
            assertTrue(s.advance(10));
            images[i] = s.getImageIndex();
        }
        // With a duration of 10, each advance(10) steps one image, so the looping animation wraps
        // from 1 back to 0, and -1 remaining loops marks a loop without end.
        assertArrayEquals(new int[] {1, 0, 1, 0}, images);
        assertEquals(8, s.getX());
        assertEquals(-1, s.getRemainingLoops());

        s.setFrame(1);
        assertEquals(32, s.getDrawWidth(0));
        assertEquals(8, s.getDrawHeight(0));
        assertTrue(s.advance(10));
        assertEquals(3, s.getImageIndex());
        // The one-pass animation reaches image 3 on its first advance; the next returns false,
        // with no passes left and image 3 still shown.
        assertFalse(s.advance(10));
        assertEquals(0, s.getRemainingLoops());
        assertEquals(3, s.getImageIndex());
    }

    @Test
    public void spriteFontFindsGlyphsByCodeAndMeasuresMissingOnesByTheDefaultAdvance() {
        SpriteFrame[] glyphs = new SpriteFrame[8];
        for (int i = 0; i < glyphs.length; i++) {
            glyphs[i] = new SpriteFrame();
            glyphs[i].offsetY = (short) (i == 0 ? 'A' : 1);
            glyphs[i].advance = 3;
            glyphs[i].width = 3;
        }
        glyphs[0].lineHeight = 10;
        glyphs[1].lineHeight = 8;
        glyphs[2].lineHeight = 4;
        glyphs[3].lineHeight = 0xff;
        TextRenderer text = TextRenderer.create(0, 0);
        text.setGlyphs(glyphs);
        // With 'A' in the first glyph's offsetY, 'C' resolves to glyphs[2] and 'Z' to no glyph.
        assertSame(glyphs[2], text.findGlyph('C'));
        assertSame(null, text.findGlyph('Z'));
        // A and B add their advance of 3 each, and the missing Z still adds 4.
        assertEquals(3 + 3 + 4, text.stringWidth("ABZ"));
        assertEquals(10, text.getHeight());
        // Height and baseline match the lineHeight set on glyphs 0 and 1.
        assertEquals(8, text.getBaseline());
    }
}

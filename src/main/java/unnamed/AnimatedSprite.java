package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated sprite that plays cell sequences from a {@link Descriptor}.
 * x/y/prev are public fields because {@link #advance(int)} updates
 * them inline and callers read the deltas directly.
 */
public class AnimatedSprite extends Drawable {
    /** The backing sprite data (set via {@link #setSheet}). */
    private Descriptor sheet;
    /** Current X position. */
    public short x;
    /** Current Y position. */
    public short y;
    /** X position before the last {@link #advance} call. */
    public short prevX;
    /** Y position before the last {@link #advance} call. */
    public short prevY;
    /** Current playing animation sequence index. */
    private short frameIndex = -1;
    /** Cached frame view (lazily loaded by {@link #getFrame}). */
    private FrameView frame;
    /** Number of cells in the current animation (0 when empty). */
    private char frameCount;
    /** First cell index of the current sequence. */
    private char baseIndex;
    /** Ticks spent in the current cell. */
    private char elapsed;
    /** Cell offset X reached so far in the loop. */
    private short accumX;
    /** Cell offset Y reached so far in the loop. */
    private short accumY;
    /** Current cell within the loop. */
    private short cursor;
    /** Highest cell priority seen since the last paint. */
    private byte level;
    /** Remaining loops; negative loops forever, 0 when finished. */
    private byte repeatCount;
    /** Sprite transform applied when drawing and moving. */
    public byte flipFlags;
    public byte flipMask = -1;
    /** Cell whose image is drawn. */
    private short frameRef;

    /**
     * Collects the bounds of the current image under the given transform.
     */
    @Override
    public int collectBounds(int flags, int[] buf, int offs) {
        int result = 0;
        if (this.frameCount > 0) {
            result = this.sheet.collectFrameBounds(this.getImageIndex(), flags, buf, offs);
        }
        return result;
    }

    /**
     * Collects the bounds of the current image under the sprite's own transform.
     */
    public int collectCurrentBounds(int[] buf, int offs) {
        return collectBounds(this.flipFlags, buf, offs);
    }

    /**
     * Starts the given animation from its first cell.
     */
    public void setFrame(int idx) {
        this.frameIndex = (short) idx;
        this.frame = null;
        int packed = this.sheet.animations[idx];
        // The packed word holds the cell count in bits 0-9, a signed 6-bit repeat in bits 10-15
        // (negative loops forever) and the first cell in bits 16-31.
        this.frameCount = (char) (packed & 0x3ff);
        this.baseIndex = (char) (packed >>> 16);
        this.repeatCount = (byte) ((packed << 16) >> 26);
        this.loadCell(0);
        this.accumX = 0;
        this.accumY = 0;
    }

    /**
     * Jumps to the given cell of the current animation.
     */
    public void loadCell(int idx) {
        int packed = this.sheet.cells[baseIndex + idx];
        // A cell word holds the image index in bits 22-31, X in bits 12-21, Y in bits 2-11 and the
        // interpolate flag in bits 0-1.
        int cellX = (packed << 10) >> 22; // arithmetic sign-extended 10-bit x offset
        int cellY = (packed << 20) >> 22; // arithmetic sign-extended 10-bit y offset
        this.elapsed = 0;
        this.accumX = (short) cellX;
        this.accumY = (short) cellY;
        this.cursor = (short) idx;
        this.frameRef = this.cursor;
        // Bits 6-7 of the cell flags give its priority; bits 0-5 index the duration table.
        this.level = (byte) ((this.sheet.cellFlags[baseIndex + this.frameRef] >> 6) & 3);
    }

    /**
     * @return the remaining loops, or -1 when looping forever.
     */
    public int getRemainingLoops() {
        if (this.repeatCount < 0) return -1;
        return this.repeatCount;
    }

    /**
     * Advances the animation by {@code dt} ticks and moves the sprite by the
     * cell offsets.
     *
     * @return whether the animation is still running.
     */
    public boolean advance(int dt) {
        if (this.repeatCount == 0) {
            this.prevX = this.x;
            this.prevY = this.y;
            return false;
        }
        if (this.frameCount == 0) return false;

        // The leftover ticks carry over, so a large dt can pass over several cells in one call.
        int t = dt + this.elapsed;  // remaining elapsed for this step, may span into next frames
        short ref = this.cursor;
        char dur;
        // A zero duration would loop forever here, so every reached cell needs a positive
        // duration.
        while (t >= (dur = this.sheet.durations[this.sheet.cellFlags[baseIndex + this.cursor] & 0x3f])) {
            t -= dur;
            this.cursor += 1;
            if (this.cursor == this.frameCount) {
                if (this.repeatCount > 0) {
                    this.repeatCount -= 1;
                    if (this.repeatCount == 0) {
                        this.cursor -= 1; // hold steady at loop end
                        // Setting t to dur holds the last cell at its end, so the blend below puts
                        // the sprite at the cell's final offset.
                        t = dur;          // clamp to "just entered our last frame"
                        break;
                    }
                }
                this.cursor = 0;
                // rewind the accumulators by subtracting the final cell value
                int packed = this.sheet.cells[baseIndex + (this.frameCount - 1)];
                // The offsets add up across one pass through the loop; taking away the last cell's
                // value when wrapping keeps the next dx relative.
                this.accumX -= (packed << 10) >> 22;
                this.accumY -= (packed << 20) >> 22;
            }
            int nextLevel = (this.sheet.cellFlags[baseIndex + this.cursor] >> 6) & 3;
            // A lower-priority cell is still passed over for timing, but frameRef keeps pointing
            // at the higher-priority image until paint resets the level.
            if (this.level > nextLevel) {
                // ignore lower-priority cells (their 2-bit value < current level)
                continue;
            }
            this.level = (byte) nextLevel;
            ref = this.cursor;
            if (nextLevel == 3) {
                // top priority — stop scanning
                break;
            }
        }
        int packed = this.sheet.cells[baseIndex + this.cursor];
        int cellX = (packed << 10) >> 22;
        int cellY = (packed << 20) >> 22;
        if ((packed & 3) > 0 && this.repeatCount != 0) {
            if (this.cursor + 1 != this.frameCount || this.repeatCount != 1) {
                // linear interpolation between this cell and the next
                int nextX;
                int nextY;
                int nextIdx;
                if (this.cursor + 1 == this.frameCount) {
                    // When wrapping to cell 0, the next cell's offset is added on top of the last
                    // cell's, because the accumulators are rewound on a wrap.
                    nextX = cellX;
                    nextY = cellY;
                    nextIdx = 0;
                } else {
                    nextX = 0;
                    nextY = 0;
                    nextIdx = this.cursor + 1;
                }
                int nextPacked = this.sheet.cells[baseIndex + nextIdx];
                nextX += (nextPacked << 10) >> 22;
                nextY += (nextPacked << 20) >> 22;
                // A top-priority cell ends the scan early, so the blend takes the current cell's own
                // duration and holds at its end.
                dur = this.sheet.durations[this.sheet.cellFlags[baseIndex + this.cursor] & 0x3f];
                // A 12-bit fixed-point fraction. With t 5 and dur 10 it is 2048, so a gap of 8
                // pixels moves the sprite by 4.
                int alphaNum = Math.min(t, dur) << 12;
                int blendX = ((nextX - cellX) * (alphaNum / dur)) >> 12;
                cellX += blendX;
                int blendY = ((nextY - cellY) * (alphaNum / dur)) >> 12;
                cellY += blendY;
            }
        }
        int dx = cellX - this.accumX;
        int dy = cellY - this.accumY;
        this.elapsed = (char) t;
        this.accumX = (short) cellX;
        this.accumY = (short) cellY;
        this.frameRef = (short) ref;
        this.prevX = this.x;
        this.prevY = this.y;
        if (this.flipFlags == 0) {
            this.x += dx;
            this.y += dy;
        } else {
            // mirror and swap the movement according to the transform flags
            if ((this.flipFlags & 4) == 0) {
                if ((this.flipFlags & 2) == 0) {
                    this.x += dx;
                } else {
                    this.x += -dx;
                }
                if ((this.flipFlags & 1) == 0) {
                    this.y += dy;
                } else {
                    this.y += -dy;
                }
            } else {
                if ((this.flipFlags & 1) == 0) {
                    this.x += dy;   // swapped axes
                } else {
                    this.x += -dy;
                }
                if ((this.flipFlags & 2) == 0) {
                    this.y += dx;
                } else {
                    this.y += -dx;
                }
            }
        }
        return this.repeatCount != 0;
    }

    /**
     * Draws the current image at the sprite position.
     */
    public void paint(Graphics g) {
        if (this.sheet == null || this.frameCount == 0) return;
        int packed = this.sheet.cells[baseIndex + this.frameRef];
        int idx = packed >>> 22;
        this.sheet.paintFrame(g, idx, this.x, this.y, this.flipFlags);
        // Clears the priority so the next advance may choose any cell's image again.
        this.level = 0;
    }

    /**
     * Draws the sprite shifted by (dx, dy) with the extra transform flags.
     */
    @Override
    public void paint(Graphics g, int dx, int dy, int flags) {
        int oldX = this.x;
        int oldY = this.y;
        int oldFlip = this.flipFlags;
        this.x = (short) (oldX + dx);
        this.y = (short) (oldY + dy);
        // XOR adds the extra transform on top of the sprite's own; the position and transform are
        // put back after drawing.
        this.flipFlags ^= flags;
        this.paint(g);
        this.x = (short) oldX;
        this.y = (short) oldY;
        this.flipFlags = (byte) oldFlip;
    }

    /** @return the cached frame view of the current animation. */
    public FrameView getFrame() {
        if (this.frame == null) {
            // The view is cached on first use; setFrame clears it for the new animation.
            this.frame = this.sheet.getFrameView(this.frameIndex);
        }
        return this.frame;
    }

    /**
     * @return the frame width under the given transform.
     */
    @Override
    public int getDrawWidth(int flags) {
        return getFrame().getDrawWidth(flags);
    }

    /**
     * @return the frame height under the given transform.
     */
    @Override
    public int getDrawHeight(int flags) {
        return getFrame().getDrawHeight(flags);
    }

    /** @return the sprite atlas index. */
    public int getImageIndex() {
        return this.sheet.cells[baseIndex + this.frameRef] >>> 22;
    }

    /**
     * @return the X coordinate.
     */
    public int getX() { return this.x; }
    /**
     * Sets the X coordinate.
     */
    public void setX(int v) { this.x = (short) v; }

    /**
     * @return the Y coordinate.
     */
    public int getY() { return this.y; }
    /**
     * Assigns the sprite y coordinate.
     */
    public void setY(int v) { this.y = (short) v; }

    /** @param data the sprite data to use. */
    public void setSheet(Descriptor data) { this.sheet = data; }

    /**
     * @return the sprite type tag.
     */
    @Override public int getType() { return 2; }
}

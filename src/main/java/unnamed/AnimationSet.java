package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A layer of animated sprites, drawn in the order they were added, optionally over a background
 * colour and shifted by a scroll offset. Sprite i is the i-th added. When an animation that the
 * code set plays to its end, the sprite goes on to the next animation, which the code waits for.
 */
public class AnimationSet {
    /**
     * Parallel arrays indexed by sprite, always the same length; only the first count entries hold
     * sprites.
     */
    private AnimatedSprite[] sprites = new AnimatedSprite[0];
    private int[] anims = new int[0];
    private Descriptor[] sheets = new Descriptor[0];
    /** Set while an animation set by the code plays; its end moves the sprite to the next one. */
    private boolean[] chained = new boolean[0];
    private int count;
    private boolean visible = true;
    private int background = -1;
    private int scrollX;
    private int scrollY;
    /** Milliseconds each update advances the animations by. */
    private int speed = Renderer.TICK;

    /**
     * Grows all four arrays together and never shrinks them; only the first count entries are
     * copied.
     */
    public void reserve(int capacity) {
        if (capacity > sprites.length) {
            AnimatedSprite[] s = new AnimatedSprite[capacity];
            int[] a = new int[capacity];
            Descriptor[] d = new Descriptor[capacity];
            boolean[] c = new boolean[capacity];
            System.arraycopy(sprites, 0, s, 0, count);
            System.arraycopy(anims, 0, a, 0, count);
            System.arraycopy(sheets, 0, d, 0, count);
            System.arraycopy(chained, 0, c, 0, count);
            sprites = s;
            anims = a;
            sheets = d;
            chained = c;
        }
    }

    public void setBackground(int rgb) {
        background = rgb;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setSpeed(int ms) {
        speed = ms;
    }

    public void scrollTo(int x, int y) {
        scrollX = x;
        scrollY = y;
    }

    /** Appends a sprite: table is its sprite table, sheet its descriptor. */
    public void addSprite(int table, int sheet, int anim, int x, int y) {
        if (count == sprites.length) {
            // Growth runs 0, 4, 12, 28, so adding stays cheap.
            reserve(count * 2 + 4);
        }
        sprites[count] = new AnimatedSprite();
        setSprite(count++, table, sheet, anim, x, y);
    }

    /** Gives sprite i a new sheet, restarts it on anim and moves it to (x, y). */
    public void setSprite(int i, int table, int sheet, int anim, int x, int y) {
        Descriptor d = ResourceLoader.getDescriptor(sheet);
        // A descriptor that already has frames keeps them, and table is then not read.
        if (d.sprites == null) {
            SpriteFrame[] frames = ResourceLoader.loadSprites(table);
            // A missing table binds an empty array, so the load is not retried and paintFrame
            // draws nothing.
            d.sprites = frames != null ? frames : new SpriteFrame[0];
        }
        sheets[i] = d;
        sprites[i].setSheet(d);
        start(i, anim);
        setPosition(i, x, y);
    }

    private void start(int i, int anim) {
        anims[i] = anim;
        sprites[i].setFrame(anim);
        // Marks the animation so that its end moves on to the next one.
        chained[i] = true;
    }

    public void setPosition(int i, int x, int y) {
        sprites[i].setX(x);
        sprites[i].setY(y);
    }

    public int getX(int i) {
        // Indexes at or past count give 0 instead of throwing.
        return i < count ? sprites[i].getX() : 0;
    }

    public int getY(int i) {
        return i < count ? sprites[i].getY() : 0;
    }

    public int getWidth(int i) {
        return i < count ? sprites[i].getDrawWidth(sprites[i].flipFlags) : 0;
    }

    public int getHeight(int i) {
        return i < count ? sprites[i].getDrawHeight(sprites[i].flipFlags) : 0;
    }

    /** Sub-rect n of sprite i's current frame, at the sprite's position: x, y, width, height, -1. */
    public int[] getBounds(int i, int n) {
        int[] rect = new int[5];
        if (i < count) {
            // Room for n + 1 records; for n = 2, that is 15 ints, and record 2 is ints 10 to 14.
            int[] buf = new int[5 * (n + 1)];
            // With fewer than n + 1 sub-rects, rect stays all zero, its last entry included.
            if (sprites[i].collectCurrentBounds(buf, 0) > n) {
                System.arraycopy(buf, 5 * n, rect, 0, 5);
                rect[0] += sprites[i].x;
                rect[1] += sprites[i].y;
            }
        }
        return rect;
    }

    /** Starts animation anim on sprite i, unless it is already showing it. */
    public void setFrame(int i, int anim) {
        // Asking for the current animation neither restarts it nor chains it again.
        if (anims[i] != anim) {
            start(i, anim);
        }
    }

    public int getFrame(int i) {
        return anims[i];
    }

    /** Advances every sprite, hidden or not, by one update. */
    public void update() {
        for (int i = 0; i < count; i++) {
            // The chain moves one step only: the next animation is not chained, and the last
            // animation just stays.
            if (!sprites[i].advance(speed) && chained[i]) {
                chained[i] = false;
                if (anims[i] + 1 < sheets[i].animations.length) {
                    anims[i]++;
                    sprites[i].setFrame(anims[i]);
                }
            }
        }
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }
        // Any negative colour means no fill.
        if (background >= 0) {
            g.setColor(background);
            g.fillRect(0, 0, Renderer.WIDTH, Renderer.HEIGHT);
        }
        for (int i = 0; i < count; i++) {
            // The scroll is subtracted, so sprite positions are layer coordinates.
            sprites[i].paint(g, -scrollX, -scrollY, 0);
        }
    }
}

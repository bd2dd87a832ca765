package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game canvas. Its loop thread updates the current scene and repaints it every TICK ms;
 * key events become the key numbers of KeyState; screens are switched by id between updates.
 */
public class Renderer extends Canvas implements Runnable {
    /**
     * Milliseconds per update; the loop sleeps whatever time the update left.
     */
    static final int TICK = 50;
    static final int WIDTH = 176;
    static final int HEIGHT = 220;
    /** Sound resources: effects 0 to 7, then the two music tracks, then the battle music. */
    static final int SOUNDS = 6144;

    /** Set while the canvas is shown; no sound starts otherwise. */
    boolean ready;
    Playable soundPlayer;
    Scene scene;
    private Scene next;
    private boolean nextIsNew;
    /** The level the phone interrupted, shown again as screen 14. */
    private Scene interrupted;
    /** The loop thread, started when the canvas is first shown. */
    Thread thread;

    Renderer() {
        setFullScreenMode(true);
        AppState.screen = this;
        GameState.effects = new SoundPlayer(this, 8);
        for (int k = 0; k < 8; k++) {
            // Effect k goes in slot k with priority k and plays once; the music tracks below loop
            // with -1.
            GameState.effects.load(k, SOUNDS + k, 1, k);
        }
        GameDisplay.musicPlayer = new SoundPlayer(this, 2);
        for (int k = 0; k < 2; k++) {
            GameDisplay.musicPlayer.load(k, SOUNDS + 8 + k, -1, 0);
        }
        GameDisplay.battleMusic = new SoundPlayer(this, 1);
        GameDisplay.battleMusic.load(0, SOUNDS + 10, -1, 0);
        // Queues the first scene, so the first tick always has one to update.
        show(new IntroScene());
    }

    public void run() {
        // Runs only while thread names this thread; replacing it ends the loop.
        while (thread == Thread.currentThread()) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            long wait = TICK - (System.currentTimeMillis() - start);
            try {
                // Sleeps at least 1 ms, so even a slow update gives other threads time.
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Switches to the scene asked for, then updates the scene once. */
    void tick() {
        // Switches happen on the loop thread at the start of an update, never during an update or
        // a paint.
        if (next != null) {
            if (scene != null) {
                scene.onExit();
            }
            scene = next;
            next = null;
            // A resumed scene skips buildScene and onEnter and keeps its state.
            if (nextIsNew) {
                scene.buildScene();
                scene.onEnter();
            }
        }
        // Keys are taken after the switch, so the new scene sees this update's presses.
        AppState.keys.beginTick();
        scene.update();
        GameState.effects.run();
        GameDisplay.musicPlayer.run();
        GameDisplay.battleMusic.run();
    }

    /** Shows a new scene from the next update on. */
    void show(Scene newScene) {
        show(newScene, true);
    }

    /** Shows a scene again, as it was left. */
    void resume(Scene oldScene) {
        show(oldScene, false);
    }

    private void show(Scene newScene, boolean isNew) {
        if (scene != null) {
            // The old scene is marked done at once, though it stays current until the next update.
            scene.done = true;
        }
        newScene.done = false;
        next = newScene;
        nextIsNew = isNew;
    }

    /** 1 the main menu, 10 the screen after a level, 14 the interrupted level. */
    public void setScreen(int id) {
        if (id == 1) {
            show(new StartMenu());
        } else if (id == 10) {
            show(new MainMenuScreen());
        } else if (id == 14 && interrupted != null) {
            GameState.paused = false;
            interrupted.paused = false;
            resume(interrupted);
            interrupted = null;
        }
    }

    /** Kept for its caller; what the flags mean is not known. */
    public void setFlags(int flags) {
    }

    public void flush() {
        repaint();
    }

    /** Kept for SoundPlayer; what the lock means is not known. */
    public void setLocked(boolean locked) {
    }

    protected void paint(Graphics g) {
        // Clears to black each frame before the scene draws.
        g.setColor(0);
        g.fillRect(0, 0, WIDTH, HEIGHT);
        if (scene != null) {
            scene.paint(g);
        }
    }

    protected void showNotify() {
        ready = true;
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
        // The interrupted level is not unpaused here; interrupted stays set, so screen 14 can
        // still resume it.
        if (scene != null && scene == interrupted) {
            setScreen(10);
        } else if (scene != null) {
            scene.paused = false;
        }
    }

    protected void hideNotify() {
        ready = false;
        if (scene != null) {
            scene.paused = true;
        }
        // Only a GemBoard is kept to be resumed.
        if (scene instanceof GemBoard) {
            GameState.paused = true;
            interrupted = scene;
        }
    }

    protected void keyPressed(int keyCode) {
        // A key can give both a key number and an action number, and both are pressed.
        AppState.keys.press(keyNumber(keyCode));
        AppState.keys.press(actionNumber(keyCode));
    }

    protected void keyReleased(int keyCode) {
        AppState.keys.release(keyNumber(keyCode));
        AppState.keys.release(actionNumber(keyCode));
    }

    /** The digit, star (10), pound (11) or soft key (12 left, 13 right) of a key code, or -1. */
    static int keyNumber(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return keyCode - KEY_NUM0;
        }
        switch (keyCode) {
        case KEY_STAR:
            return 10;
        case KEY_POUND:
            return 11;
        // -6 and -7 are the soft-key codes this mapping expects.
        case -6:
            return 12;
        case -7:
            return 13;
        default:
            return -1;
        }
    }

    /** 14 up, 15 left, 16 right, 17 down, 18 fire for a key code's game action, or -1. */
    int actionNumber(int keyCode) {
        int action;
        try {
            action = getGameAction(keyCode);
        } catch (IllegalArgumentException e) {
            return -1;
        }
        switch (action) {
        case UP:
            return 14;
        case LEFT:
            return 15;
        case RIGHT:
            return 16;
        case DOWN:
            return 17;
        case FIRE:
            return 18;
        default:
            return -1;
        }
    }

    static void copyPixels(Image src, int[] dst, int offset, int scanlength, int x, int y, int w, int h) {
        src.getRGB(dst, offset, scanlength, x, y, w, h);
    }

    /** Draws ARGB pixels through an RGB image, since MicroEmulator's drawRGB drops the alpha. */
    static void drawPixels(Graphics g, int[] rgb, int offset, int scanlength, int x, int y, int w, int h,
            boolean processAlpha) {
        if (w <= 0 || h <= 0) {
            return;
        }
        int[] pixels = rgb;
        // Repacks into a tight w x h array when the source has an offset or a wider scan line: for
        // scanlength 16, row r starts at offset + 16r.
        if (offset != 0 || scanlength != w) {
            pixels = new int[w * h];
            for (int row = 0; row < h; row++) {
                System.arraycopy(rgb, offset + row * scanlength, pixels, row * w, w);
            }
        }
        g.drawImage(Image.createRGBImage(pixels, w, h, processAlpha), x, y, Graphics.TOP | Graphics.LEFT);
    }
}

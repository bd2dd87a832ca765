package unnamed;

import java.io.InputStream;
import java.util.ArrayList;

import javax.microedition.lcdui.Image;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Test helper: MicroEmulator's default phone without a window, and the game driven tick by tick. */
class Phone {
    static Common emulator;
    static Renderer renderer;

    /** Sets up the phone once; further arguments start a MIDlet the way the emulator does. */
    static Common emulator(String... midlet) {
        // A headless context: the display draws to no window, while input and fonts come from the
        // J2SE device classes.
        EmulatorContext context = new EmulatorContext() {
            final DisplayComponent display = new NoUiDisplayComponent();
            final InputMethod input = new J2SEInputMethod();
            final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return display;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                // Game resources load from the class path that Phone's class sees.
                return Phone.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                // The phone opens no URL the game requests.
                return false;
            }
        };
        ArrayList<String> args = new ArrayList<String>();
        // Record stores are kept in memory, so no saved state carries over between runs.
        args.add("--rms");
        args.add("memory");
        // The MIDlet's classes come from the system class loader, so the test reads the same
        // static fields the game writes.
        args.add("--appclassloader");
        args.add("system");
        for (String m : midlet) {
            args.add(m);
        }
        // Each call builds a new emulator and replaces the one held here.
        emulator = new Common(context);
        emulator.initParams(args, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
                true, false), J2SEDevice.class);
        return emulator;
    }

    /** A new game on the phone, its intro shown and not yet updated. */
    static Renderer start() {
        // The emulator is built on the first start only; later tests reuse it.
        if (emulator == null) {
            emulator();
        }
        // Static game state outlives a test, so it is reset here before the renderer is built.
        AppState.keys = new KeyState();
        AppState.sceneStack = new SceneStack();
        GameState.paused = false;
        GameState.unlockedLevel = 1;
        GameState.totalScore = 0;
        Config.selection = 0;
        renderer = new Renderer();
        // The test runs the updates itself: showNotify must not start the loop thread.
        renderer.thread = Thread.currentThread();
        renderer.tick();
        return renderer;
    }

    /** Shows a new scene and runs its first update. */
    static <T extends Scene> T show(T scene) {
        if (renderer == null) {
            start();
        }
        renderer.show(scene);
        renderer.tick();
        return scene;
    }

    static void ticks(int n) {
        for (int i = 0; i < n; i++) {
            renderer.tick();
        }
    }

    /** Presses and releases a key between two updates, then runs the update that sees it. */
    static void press(int key) {
        // Released before the tick: the key state still reports the press at the next tick, as the
        // key test checks.
        AppState.keys.press(key);
        AppState.keys.release(key);
        renderer.tick();
    }

    /** The colour of a pixel of the current scene's picture. */
    static int pixel(int x, int y) {
        // A fresh offscreen image the size of the screen is used on every call.
        Image image = Image.createImage(Renderer.WIDTH, Renderer.HEIGHT);
        renderer.paint(image.getGraphics());
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB; the alpha byte is dropped so white compares as 0xffffff.
        return rgb[0] & 0xffffff;
    }
}

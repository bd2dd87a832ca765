/*
 * Checks the game's canvas through the Phone helper, starting every test from the fresh game that
 * Phone.start builds, with its intro shown and one update run. The tests run updates by hand with
 * Phone.ticks and Phone.press, so each scene change asked for by setScreen or the scene stack is
 * checked only after the next tick. The last two tests check how KeyState turns canvas key events
 * into key numbers, and its repeat and consume rules.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class RendererTest {

    @Before
    public void phone() {
        Phone.start();
    }

    @Test
    public void screenIdsOpenTheMainMenuAndTheScreenAfterALevel() {
        Scene intro = Phone.renderer.scene;
        Phone.renderer.setScreen(1);
        // setScreen(1) does not swap the scene at once; it only marks the intro done, and the main
        // menu appears after the following update.
        assertSame(intro, Phone.renderer.scene);
        assertTrue(intro.done);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof StartMenu);
        AppState.screen.setScreen(10);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof MainMenuScreen);
    }

    /** Hidden during a level, the game shows screen 10 again, whose soft key resumes the level. */
    @Test
    public void anInterruptedLevelIsResumedAsScreen14() {
        GemBoard level = Phone.show(new GemBoard(1));
        // Hiding the canvas pauses both the global flag and the level object itself.
        Phone.renderer.hideNotify();
        assertTrue(GameState.paused);
        assertTrue(level.paused);
        Phone.renderer.showNotify();
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof MainMenuScreen);
        // Key 13 is the soft key that -7 maps to; the scene after it must be the same level
        // instance, not a new one.
        Phone.press(13);
        Phone.ticks(1);
        assertSame(level, Phone.renderer.scene);
        assertFalse(GameState.paused);
        assertFalse(level.paused);
    }

    @Test
    public void sceneStackGoesBackToTheSceneThatWasShown() {
        StartMenu menu = Phone.show(new StartMenu());
        // The selection is changed so the test can show that going back returns this very menu
        // with its state kept.
        menu.selected = 1;
        AppState.sceneStack.push(new GameScene());
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof GameScene);
        AppState.sceneStack.back();
        Phone.ticks(1);
        assertSame(menu, Phone.renderer.scene);
        assertSame(1, menu.selected);
    }

    @Test
    public void keyEventsBecomeTheNumbersTheScenesTest() {
        Renderer r = Phone.renderer;
        // Each game action is pressed and released before beginTick, yet still reads as pressed,
        // so a tap between two updates is not lost; for example UP becomes 14 and FIRE becomes 18.
        int[][] pairs = {{Canvas.UP, 14}, {Canvas.LEFT, 15}, {Canvas.RIGHT, 16}, {Canvas.DOWN, 17}, {Canvas.FIRE, 18}};
        for (int[] p : pairs) {
            r.keyPressed(r.getKeyCode(p[0]));
            r.keyReleased(r.getKeyCode(p[0]));
            AppState.keys.beginTick();
            assertTrue(AppState.keys.isPressed(p[1]));
        }
        // Soft keys -6 and -7 become 12 and 13, digit keys their digit and star 10; a key still
        // held reads pressed on the first tick only.
        int[][] codes = {{-6, 12}, {-7, 13}, {Canvas.KEY_NUM2, 2}, {Canvas.KEY_NUM5, 5}, {Canvas.KEY_STAR, 10}};
        for (int[] c : codes) {
            r.keyPressed(c[0]);
            AppState.keys.beginTick();
            assertTrue(AppState.keys.isPressed(c[1]));
            AppState.keys.beginTick();
            assertFalse(AppState.keys.isPressed(c[1]));
            r.keyReleased(c[0]);
        }
    }

    @Test
    public void heldKeysRepeatAfterTheDelayAndConsumedKeysAreIgnored() {
        KeyState keys = AppState.keys;
        // With delay 3 the held key 17 is reported on the first tick, not on the third, and again
        // on the fourth.
        keys.setRepeatDelay(3);
        keys.press(17);
        keys.beginTick();
        assertTrue(keys.isPressed(17));
        keys.beginTick();
        keys.beginTick();
        assertFalse(keys.isPressed(17));
        keys.beginTick();
        assertTrue(keys.isPressed(17));
        keys.release(17);
        // After consume(2) the next press of 18 is not reported, and a press is seen again by the
        // third one.
        keys.consume((short) 2);
        keys.press(18);
        keys.beginTick();
        assertFalse(keys.isPressed(18));
        keys.press(18);
        keys.beginTick();
        keys.beginTick();
        assertFalse(keys.isPressed(18));
        keys.press(18);
        keys.beginTick();
        assertTrue(keys.isPressed(18));
    }
}

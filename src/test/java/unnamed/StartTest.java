/*
 * Starts the real MIDlet through the emulator and, unlike the other tests, lets updates run by
 * themselves instead of through Phone.ticks.
 */
package unnamed;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    /** The emulator starts the MIDlet: its canvas runs the intro, then shows the main menu. */
    @Test
    public void midletShowsTheIntroThenTheMainMenu() throws Exception {
        Phone.emulator("unnamed.GameMIDlet").initMIDlet(true);
        Renderer screen = AppState.screen;
        Thread.sleep(1000);
        assertTrue(screen.ready);
        assertTrue(screen.scene instanceof IntroScene);
        long end = System.currentTimeMillis() + 30000;
        // The intro has up to 30 seconds, polled every 100 ms, to reach the main menu.
        while (!(screen.scene instanceof StartMenu) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(screen.scene instanceof StartMenu);
        // A positive time shows the menu has been updated.
        assertTrue(screen.scene.currentTime > 0);
        assertSame(screen, AppState.screen);
    }
}

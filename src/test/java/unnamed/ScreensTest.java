/*
 * Exercises each scene of the game and the drawing helpers they use, each test starting from
 * Phone.start's fresh game. Scene tests press keys and run updates through Phone, then read scene
 * fields, the renderer's current scene or a pixel of the painted picture. The last three tests
 * build AnimationSet and HintPanel objects directly and need no updates.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class ScreensTest {

    @Before
    public void phone() {
        Phone.start();
    }

    @Test
    public void introTurnsBlackFromFiveToEightSecondsThenOpensTheMainMenu() {
        assertTrue(Phone.renderer.scene instanceof IntroScene);
        // The pixel at (5, 5) is white at the start, black after 110 updates, and the main menu
        // follows within 50 more.
        assertEquals(0xffffff, Phone.pixel(5, 5));
        Phone.ticks(110);
        Phone.pixel(5, 5);
        assertEquals(0x000000, Phone.pixel(5, 5));
        Phone.ticks(50);
        assertTrue(Phone.renderer.scene instanceof StartMenu);
    }

    @Test
    public void mainMenuScreenLeadsToTheMainMenuOnEitherSoftKey() {
        Phone.show(new MainMenuScreen());
        // Both soft keys, 13 and then 12, lead from this screen to the main menu.
        Phone.press(13);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof StartMenu);
        Phone.show(new MainMenuScreen());
        Phone.press(12);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof StartMenu);
    }

    @Test
    public void aboutScrollsItsTextInsideTheFrameAndGoesBackWithKey12() {
        AboutScreen about = Phone.show(new AboutScreen());
        HintPanel text = about.infoLabel;
        // The bounds are read as x, y, width and height: the label shares the frame's left edge
        // and height, and each wrapped line must fit its width less 2.
        int[] area = about.textPanel.getBounds(0, 0);
        assertEquals(area[0], text.x);
        assertEquals(area[3], text.height);
        assertEquals("About\nVersion 1.0.0\n\n" + Strings.get(44), text.text);
        java.util.Vector broken = text.breakLines();
        int lines = broken.size();
        assertTrue(lines > 4);
        TextRenderer font = TextRenderer.create(1, 0);
        for (int i = 0; i < lines; i++) {
            assertTrue(font.stringWidth((String) broken.elementAt(i)) <= area[2] - 2);
        }
        // Keys 17 and 8 each scroll one line down, giving 2; three steps up with 14 and 2 stop at
        // 0, and more downs than there are lines stop at lines - 1.
        Phone.press(17);
        Phone.press(8);
        assertEquals(2, text.firstLine);
        Phone.press(14);
        Phone.press(2);
        Phone.press(2);
        assertEquals(0, text.firstLine);
        for (int i = 0; i < lines + 2; i++) {
            Phone.press(17);
        }
        assertEquals(lines - 1, text.firstLine);
        Phone.press(12);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof StartMenu);
    }

    @Test
    public void gameSceneDrawsTwoAnswersAndKeepsTheOneNotChosen() {
        StartMenu menu = Phone.show(new StartMenu());
        // Selection 3 is set before the cards open, so the controls show frame 9, that is 6 + 3,
        // the same rule checked after the draw.
        Config.selection = 3;
        GameScene cards = new GameScene();
        AppState.sceneStack.push(cards);
        Phone.ticks(1);
        assertEquals(Strings.get(49), cards.menu.text);
        assertEquals(9, cards.controls.getFrame(1));

        // Fire draws two different answers, each from 0 to 5, and leaves phase 0.
        Phone.press(18);
        assertTrue(cards.phase >= 1);
        assertNotEquals(cards.answerA, cards.answerB);
        assertTrue(cards.answerA >= 0 && cards.answerA < 6 && cards.answerB >= 0 && cards.answerB < 6);
        Phone.ticks(25);
        // After 25 updates the cursor sits at the middle of box A: its left edge plus half its
        // width.
        assertEquals(2, cards.board.getFrame(0));
        assertEquals(cards.boxA[0] + cards.boxA[2] / 2, cards.cursor.getX(0));
        Phone.press(16);
        assertEquals(cards.boxB[0] + cards.boxB[2] / 2, cards.cursor.getX(0));
        // Choosing B stores answerB as the selection and enters phase 3; one update later sprite 2
        // leaves to x -1000 and sprite 1 moves to box A, keeping the card not chosen.
        Phone.press(18);
        assertEquals(cards.answerB, Config.selection);
        assertEquals(3, cards.phase);
        Phone.ticks(1);
        assertEquals(-1000, cards.board.getX(2));
        assertEquals(cards.boxA[0], cards.board.getX(1));
        Phone.ticks(25);
        assertEquals(0, cards.phase);
        // After 25 more updates the phase is back to 0 and the controls show frame 6 + answerB.
        assertEquals(6 + cards.answerB, cards.controls.getFrame(1));

        Phone.press(12);
        Phone.ticks(1);
        assertSame(menu, Phone.renderer.scene);
    }

    @Test
    public void mainMenuListsTheUnlockedLevelsThenCardsAndAbout() {
        GameState.unlockedLevel = 2;
        StartMenu menu = Phone.show(new StartMenu());
        // With level 2 unlocked the list reads Level 1, Level 2, Cards, About, with "> " marking
        // the selection, so two downs reach Cards.
        assertTrue(menu.list.text.startsWith("> Level 1\nLevel 2\nCards\nAbout"));
        Phone.press(17);
        Phone.press(17);
        assertTrue(menu.list.text.contains("> Cards"));
        Phone.press(18);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof GameScene);
        Phone.press(12);
        Phone.ticks(1);
        assertSame(menu, Phone.renderer.scene);
        Phone.ticks(10);
        // The menu kept Cards selected after returning, so one down reaches About.
        Phone.press(17);
        Phone.press(18);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof AboutScreen);

        menu = Phone.show(new StartMenu());
        // A fresh menu starts on Level 1; one down and fire open the level, and selectedLevel
        // becomes 2.
        Phone.press(17);
        Phone.press(18);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof GemBoard);
        assertEquals(2, Settings.selectedLevel);
    }

    /** A new player's first run of type-3 gems shows help 51; board and battle wait until fire closes it. */
    @Test
    public void firstRunOfANewPlayerShowsAHelpMessageThatFireCloses() {
        Phone.show(new StartMenu());
        // Fire opens Level 1, the only level Phone.start unlocks.
        Phone.press(18);
        Phone.ticks(1);
        GemBoard board = LevelPlay.settled((GemBoard) Phone.renderer.scene);
        LevelPlay.swapIntoRun(board, 3);
        // Up to 100 updates are allowed for the help message to appear.
        for (int t = 0; t < 100 && !board.helpMessage.isVisible(); t++) {
            Phone.ticks(1);
        }
        assertTrue(board.helpMessage.isVisible());
        assertEquals(Strings.get(51), board.helpMessage.text);
        int phase = board.boardPhase;
        int pos = board.units[7].x;
        // While the help is shown, the board phase and unit 7's position stay fixed for 20
        // updates; after fire closes it, unit 7 moves right within 5.
        Phone.ticks(20);
        assertEquals(phase, board.boardPhase);
        assertEquals(pos, board.units[7].x);
        Phone.press(18);
        assertFalse(board.helpMessage.isVisible());
        Phone.ticks(5);
        assertTrue(board.units[7].x > pos);
    }

    @Test
    public void layerBoundsAreSubRectsAtTheSpritePosition() {
        AnimationSet layer = new AnimationSet();
        layer.addSprite(4115, 4102, 3, 88, 110);
        assertEquals(16, layer.getWidth(0));
        assertEquals(16, layer.getHeight(0));
        int[] r = layer.getBounds(0, 3);
        assertEquals(88, r[0]);
        // Sub-rect 3 starts 3 steps of 13 below y - 65: 110 - 65 + 39 = 84, and it is 80 wide.
        assertEquals(110 - 65 + 3 * 13, r[1]);
        assertEquals(80, r[2]);
        // a frame anchored at the screen's centre keeps every sub-rect on the screen
        for (int k = 0; k < 13; k++) {
            r = layer.getBounds(0, k);
            // All 13 sub-rects must fit a 176 by 220 area.
            assertTrue(r[1] >= 0 && r[1] + r[3] <= 220 && r[0] + r[2] <= 176);
        }
        // A sprite index with nothing added gives width 0 instead of failing.
        assertEquals(0, layer.getBounds(1, 0)[2]);
        assertEquals(0, layer.getWidth(5));
    }

    @Test
    public void layerPlaysANextAnimationOnceTheOneSetHasFinished() {
        AnimationSet layer = new AnimationSet();
        layer.addSprite(4111, 4098, 1, 0, 0);
        // The loop counts time in steps of Renderer.TICK: frame 1 holds for 1000 of it, then frame
        // 2 plays and still holds after 3000 more.
        for (int t = 0; t < 1000; t += Renderer.TICK) {
            assertEquals(1, layer.getFrame(0));
            layer.update();
        }
        assertEquals(2, layer.getFrame(0));
        for (int t = 0; t < 3000; t += Renderer.TICK) {
            layer.update();
        }
        assertEquals(2, layer.getFrame(0));
        // Setting frame 2 again leaves the animation on frame 2 after an update.
        layer.setFrame(0, 2);
        layer.update();
        assertEquals(2, layer.getFrame(0));
    }

    @Test
    public void panelScrollsWithinItsLinesAndWrapsAtSpaces() {
        HintPanel panel = new HintPanel();
        // The panel is 60 wide and 30 high, and wraps at spaces, so "three" cannot fit on the
        // first line.
        panel.setArea(0, 0, 0, 60, 30);
        panel.setWrap(true);
        panel.setText("one two three four five six");
        int lines = panel.breakLines().size();
        assertTrue(lines > 2);
        assertFalse(((String) panel.breakLines().elementAt(0)).contains("three"));
        // Scrolling up at the top stays at 0, ten downs stop short of the line count, and new text
        // resets to the first line.
        panel.scrollUp();
        assertEquals(0, panel.firstLine);
        for (int i = 0; i < 10; i++) {
            panel.scrollDown();
        }
        assertTrue(panel.firstLine > 0 && panel.firstLine < lines);
        panel.setText("a");
        assertEquals(0, panel.firstLine);
    }
}

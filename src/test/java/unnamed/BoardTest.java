/*
 * Plays a level's gem board on the emulated phone through LevelPlay and checks its rules: runs
 * made by a swap clear and refill, a swap without a run reverts, runs are marked along both axes,
 * the board is refilled only when no move is left, and the pause menu resumes or leaves.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {

    @Test
    public void swapThatMakesARunClearsItAndTheBoardFillsUp() {
        GemBoard board = LevelPlay.open(1);
        assertEquals(-1, board.fromCol);
        LevelPlay.swapIntoRun(board, 1);
        assertTrue(board.boardPhase != 0);
        LevelPlay.settle(board);
        // The single run of three type-1 gems leaves a score of 100 once the board has settled.
        assertEquals(100, board.lastScore);
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                assertTrue(board.cellIds[x][y] >= 1 && board.cellIds[x][y] <= 5);
            }
        }
        assertFalse(LevelPlay.hasRun(board));
        assertEquals(board.gemView.getX(board.cellSprites[2][1]), board.gemView.getX(65));
    }

    @Test
    public void swapWithoutARunGoesBackThroughPhases1To3() {
        GemBoard board = LevelPlay.open(1);
        LevelPlay.noMoves(board);
        int[][] before = copy(board.cellIds);
        // Key 16 moves right in LevelPlay.swap, so cell (3,3), a 5, trades with (4,3), a 1, and no
        // row or column then holds three alike.
        LevelPlay.swap(board, 3, 3, 16);
        int[] phases = new int[4];
        // The counts are indexed by boardPhase, which fits phases 0 to 3 only, and the loop gives
        // up after 200 ticks.
        for (int i = 0; i < 200 && board.boardPhase != 0; i++) {
            phases[board.boardPhase]++;
            Phone.ticks(1);
        }
        assertTrue(phases[1] > 0 && phases[2] > 0 && phases[3] > 0);
        assertArrayEquals(before, board.cellIds);
        assertEquals(0, board.lastScore);
    }

    @Test
    public void runsAreMarkedAlongRowsAndColumns() {
        GemBoard board = LevelPlay.open(1);
        LevelPlay.noMoves(board);
        for (int x = 2; x < 5; x++) {
            board.cellIds[x][6] = 1;
        }
        for (int y = 0; y < 4; y++) {
            board.cellIds[7][y] = 2;
        }
        board.clearMatches();
        assertEquals(4, board.boardPhase);
        int marked = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (board.cellMarked[x][y]) {
                    marked++;
                    assertTrue(y == 6 && x >= 2 && x < 5 || x == 7 && y < 4);
                }
            }
        }
        // Three row cells plus four column cells: the noMoves neighbours, 4 and 3 beside the row
        // and 1 below the column, match neither run.
        assertEquals(7, marked);
    }

    @Test
    public void boardIsFilledAnewOnlyWhenNoMoveIsLeft() {
        GemBoard board = LevelPlay.open(1);
        LevelPlay.noMoves(board);
        // the only move: column 0 reads 2 2 5 2 3, so swapping its rows 2 and 3 makes a run
        board.cellIds[0][0] = 2;
        board.cellIds[0][1] = 2;
        board.cellIds[0][4] = 3;
        int[][] before = copy(board.cellIds);
        board.findMoves();
        // With one move still possible, findMoves leaves every cell as it was.
        assertArrayEquals(before, board.cellIds);

        LevelPlay.noMoves(board);
        board.findMoves();
        int changed = 0;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // At least one cell must differ from the noMoves pattern, and the new board must
                // hold no run.
                changed += board.cellIds[x][y] != (x + 2 * y) % 5 + 1 ? 1 : 0;
            }
        }
        assertNotEquals(0, changed);
        assertFalse(LevelPlay.hasRun(board));
    }

    @Test
    public void pauseMenuResumesLeavesOrQuits() {
        GemBoard board = LevelPlay.open(1);
        Phone.press(13);
        assertTrue(board.pauseMenuOpen);
        int time = board.currentTime;
        Phone.ticks(5);
        // Key 13 opens the pause menu, and the level clock stands still until fire closes it.
        assertEquals(time, board.currentTime);
        Phone.press(18);
        assertFalse(board.pauseMenuOpen);
        Phone.ticks(1);
        assertTrue(board.currentTime > time);

        Phone.press(13);
        Phone.press(17);
        Phone.press(17);
        Phone.press(17);
        assertEquals(2, board.pauseSelection);
        // Three downs stop the selection at 2; one up then picks entry 1, which leads to
        // MainMenuScreen, while entry 2 leads to StartMenu.
        Phone.press(14);
        Phone.press(18);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof MainMenuScreen);

        board = LevelPlay.open(1);
        Phone.press(13);
        Phone.press(17);
        Phone.press(17);
        Phone.press(18);
        Phone.ticks(1);
        assertTrue(Phone.renderer.scene instanceof StartMenu);
    }

    /**
     * Clones each column so the snapshot keeps its values while the board changes cellIds.
     */
    private static int[][] copy(int[][] cells) {
        int[][] c = new int[8][];
        for (int x = 0; x < 8; x++) {
            c[x] = cells[x].clone();
        }
        return c;
    }
}

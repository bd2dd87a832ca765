package unnamed;

/** Test helper: a level on the phone, its board set by the test and played with the keys. */
class LevelPlay {

    /**
     * Shows the level and runs it until its first board has settled. The tests of other rules play
     * without the help messages, which hold the board until fire closes them.
     */
    static GemBoard open(int level) {
        // Static state outlives a test, so the phone is reset before the level is shown.
        Phone.start();
        Settings.selectedLevel = level;
        GemBoard board = settled(Phone.show(new GemBoard(level)));
        // Turned off only after the first board has settled.
        Settings.friendlyHelp = 0;
        return board;
    }

    /** Runs the level until its first board has settled. */
    static GemBoard settled(GemBoard board) {
        // There is no tick limit: a board that never settles keeps this loop running.
        while (board.boardPhase != 0 || board.idle) {
            Phone.ticks(1);
        }
        return board;
    }

    /** Brings enemy towers 4 to 6 down and leaves no lane unit: all that keeps the level going. */
    static void clearTheLane(GemBoard board) {
        for (int i = 4; i < 7; i++) {
            board.towers[i].health = 0;
        }
        for (Unit u : board.colUnits) {
            u.health = -1;
            u.active = true;
        }
    }

    /** A board without runs or moves: neighbours in a row differ by 1, in a column by 2. */
    static void noMoves(GemBoard board) {
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                // Values run 1 to 5. Row 0 reads 1 2 3 4 5 1 2 3 and row 1 reads 3 4 5 1 2 3 4 5,
                // so no neighbours are equal and no swap lines up three.
                board.cellIds[x][y] = (x + 2 * y) % 5 + 1;
            }
        }
        board.placeGems();
        board.updateGemSprites();
    }

    /**
     * A board whose one move makes a run of the type: row 0 starts with two of it, and swapping
     * cell (2, 0), a 5, with the one of it below, with the fire key and down, completes the run.
     * Types 1 to 4 make no run before the swap.
     */
    static void swapIntoRun(GemBoard board, int type) {
        noMoves(board);
        board.cellIds[0][0] = type;
        board.cellIds[1][0] = type;
        board.cellIds[2][0] = 5;
        board.cellIds[2][1] = type;
        board.cellIds[0][1] = 4;
        // Selecting (2, 0) and pressing down brings the type into row 0 at x = 2, next to the two
        // at x = 0 and 1.
        swap(board, 2, 0, 17);
    }

    /** Moves the cursor to the cell, selects it and moves on in the direction key given. */
    static void swap(GemBoard board, int x, int y, int direction) {
        // Keys 15 and 16 are left and right, and 14 and 17 are up and down, as the key test maps
        // them. Each press must move the cursor one cell, or a loop never ends.
        while (board.cursorCol > x) {
            Phone.press(15);
        }
        while (board.cursorCol < x) {
            Phone.press(16);
        }
        while (board.cursorRow > y) {
            Phone.press(14);
        }
        while (board.cursorRow < y) {
            Phone.press(17);
        }
        // Key 18 is fire, which selects the cell.
        Phone.press(18);
        Phone.press(direction);
    }

    /** Runs until the board is back to its idle phase. */
    static void settle(GemBoard board) {
        // At least one tick runs, so a phase still at 0 right after a swap does not end the wait
        // at once.
        do {
            Phone.ticks(1);
        } while (board.boardPhase != 0);
    }

    /**
     * True if three equal ids lie next to each other in a row or a column. Because && binds
     * tighter than ||, each bound check guards only its own half, and x < 6 and y < 6 keep the
     * index + 2 at 7 or below.
     */
    static boolean hasRun(GemBoard board) {
        int[][] c = board.cellIds;
        for (int x = 0; x < 8; x++) {
            for (int y = 0; y < 8; y++) {
                if (x < 6 && c[x][y] == c[x + 1][y] && c[x][y] == c[x + 2][y]
                        || y < 6 && c[x][y] == c[x][y + 1] && c[x][y] == c[x][y + 2]) {
                    return true;
                }
            }
        }
        return false;
    }
}

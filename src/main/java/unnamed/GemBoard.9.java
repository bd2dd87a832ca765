package unnamed;

/**
 * cellIds, cellLocked and cellOrder are 8 by 8 and indexed [column][row], the order handleInput
 * uses with cellSize and cursorRow.
 */
public class GemBoard extends BattleBase {
    Board gemView;        // gem sprites, sprite 65 is the cursor
    Board evaluator;
    Board hintLayer;
    Board bottomLayer;
    Board cursorLayer;
    Board scoreLayer;
    Board boardLayer;
    Board economy;
    Board keyPanel;
    Board borderLayer;
    Board dispatcher;
    Board bossRenderer;
    Board extraLayerC;
    Board cursorLayer2;
    MenuLayer menuPanel;
    int[] boardRect = new int[5];
    int[][] cellIds = new int[8][8];           // gem type of each cell
    boolean[][] cellLocked = new boolean[8][8];
    int[][] cellOrder = new int[8][8];         // sprite index of each cell in gemView
    boolean idle = true;
    RandomSource rng = new RandomSource();
    int lastScore = 0;
    // levelSlotA/B: selected cell, levelSlotC/D: the cell it is swapped with
    int levelSlotA;
    int levelSlotB;
    int levelSlotC;
    int levelSlotD;
    // cells of the last swap
    int levelSlotE;
    int levelSlotF;
    int rows;
    int columns;
    boolean dirty = false;
    int hintIndex = 0;
    int combo2 = 0;
    int maxCombo = 0;
    double bonusRatio = 0.0;
    boolean playing = false;
    int combo = 0;
    int turnCount = 0;
    int waveIndex = 0;
    int spawnTimer = 0;
    int spawnCount = 0;
    boolean autoMatch = false;
    int autoMatchThreshold = 0;
    // cursor column and row
    int cellSize = 4;
    int cursorRow = 4;
    Unit[] units = new Unit[8];
    int selectedUnit;
    int targetIndex;
    boolean flagA;
    boolean attackPending;
    boolean flagC;
    boolean flagD;
    Unit[] colUnits;
    Unit[] enemies;
    Unit[] backUnits;
    Unit[] groupE;
    int unitCount;
    int[] gemSlots;
    int[] enemyLanes;
    int[] backSlots;
    int[] lastTowerGroup;
    int leadIndex;
    Unit[] towers;
    int[] frameIds;
    int mode;

    // handle towers whose health has run out
    public void fireTowers() {
        for (int i = 0; i < towers.length; i++){
            // State 1 keeps this branch from running twice for a tower. Health -1 matters because
            // checkWaveStart counts towers 4-7 while health >= 0, which a tower at exactly 0 would
            // still pass.
            if (towers[i].state == 0 && towers[i].active && towers[i].health <= 0) {
                towers[i].state = 1;
                towers[i].health = -1;
                // Only indices 0-7 get a frame here; any higher tower still changes state but
                // keeps its frame.
                switch (i) {
                case 0:
                    boardLayer.setFrame(i, 22);
                    boardLayer.setFrame(8, 22);
                    break;
                case 1:
                    boardLayer.setFrame(i, 19);
                    boardLayer.setFrame(8, 19);
                    break;
                case 2:
                    boardLayer.setFrame(i, 16);
                    boardLayer.setFrame(8, 16);
                    break;
                case 3:
                    boardLayer.setFrame(i, 13);
                    boardLayer.setFrame(8, 13);
                    break;
                case 4:
                    boardLayer.setFrame(i, 1);
                    boardLayer.setFrame(8, 1);
                    break;
                case 5:
                    boardLayer.setFrame(i, 4);
                    boardLayer.setFrame(8, 4);
                    break;
                case 6:
                    boardLayer.setFrame(i, 7);
                    boardLayer.setFrame(8, 7);
                    break;
                case 7:
                    boardLayer.setFrame(i, 10);
                    boardLayer.setFrame(8, 10);
                    break;
                }
                // Sprite 8 takes the destroyed tower's frame and moves onto it; if several towers
                // fall in one call, it ends on the highest index.
                boardLayer.setPosition(8, boardLayer.getX(i), boardLayer.getY(i));
            }
        }
    }

    public void endTurn() {
        for (int i = 0; i < 8; i++) {
            // Any active unit above 0 health ends the method early, so the scroll and flag reset
            // happen only once all eight are down or inactive.
            if (units[i].active && units[i].health > 0)
                return;
        }
        // Layers scroll to frameIds[0] - 88, the same offset updateLeadEnemy uses; dispatcher,
        // bossRenderer and extraLayerC may be null and are skipped then.
        if (frameIds[0] != towers[0].x) {
            // no unit left standing: scroll all layers back
            evaluator.scrollTo(frameIds[0] - 88, 0);
            hintLayer.scrollTo(frameIds[0] - 88, 0);
            bottomLayer.scrollTo(frameIds[0] - 88, 0);
            if (dispatcher != null) dispatcher.scrollTo(frameIds[0] - 88, 0);
            if (bossRenderer != null) bossRenderer.scrollTo(frameIds[0] - 88, 0);
            if (extraLayerC != null) extraLayerC.scrollTo(frameIds[0] - 88, 0);
            scoreLayer.scrollTo(frameIds[0] - 88, 0);
            economy.scrollTo(frameIds[0] - 88, 0);
            boardLayer.scrollTo(frameIds[0] - 88, 0);
            cursorLayer2.scrollTo(frameIds[0] - 88, 0);
        }
        targetIndex = -1;
        flagA = false;
        attackPending = false;
        flagC = false;
        flagD = false;
    }

    public void checkWaveStart() {
        int activeE = 0;
        // The bound comes from gemSlots but colUnits is indexed, so colUnits must be at least as
        // long as gemSlots. A unit at health exactly 0 still keeps the wave going.
        for (int i = 0; i < gemSlots.length; i++){
            if (colUnits[i].health >= 0){
                activeE = 1;
                break;
            }
        }
        // Each group is checked only when its slot array is set. Its units count only while x is
        // at most 1000 and a condition holds: tower 5 alive, tower 6 alive, or for the last group
        // the lead unit still left of tower 6.
        if(enemyLanes != null){
            for (int i = 0; i < enemies.length; i++){
                if (enemies[i].x <= 1000 && enemies[i].active && enemies[i].health >= 0 && towers[5].health > 0) {
                    System.out.println("firstTowerEnemies - " + i);
                    activeE = 1;
                    break;
                }
            }
        }
        if(backSlots != null){
            for (int i = 0; i < backUnits.length; i++){
                if (backUnits[i].x <= 1000 && backUnits[i].active && backUnits[i].health >= 0 && towers[6].health > 0) {
                    System.out.println("secTowerEnemies - " + i);
                    activeE = 1;
                    break;
                }
            }
        }
        if(lastTowerGroup != null){
            for (int i = 0; i < groupE.length; i++){
                if (groupE[i].x <= 1000 && groupE[i].active && groupE[i].health >= 0 && units[leadIndex].x < towers[6].x) {
                    System.out.println("lastTowerEnemies - " + i);
                    activeE = 1;
                    break;
                }
            }
        }

        int activeT = 0;
        // Only towers 4-7 decide a clear; towers handled by fireTowers have health -1 and no
        // longer count.
        for (int i = 4; i < 8; i++) {
            if (towers[i].active && towers[i].health >= 0 && towers[i].x < 1000){
                System.out.println("Tower - " + i);
                activeT = 1;
                break;
            }
        }

        if (activeT == 0 && activeE == 0)  {
            // level cleared
            mode = 1;
            // The panel needs playing already true and the delay past. A call that finds playing
            // false only sets it and pushes combo to time + 1000. With time 5000 the panel first
            // appears on a call at 6000 or later. Every call pushes combo again, so the panel is
            // set at most once per 1000.
            if (playing && super.time >= combo){
                keyPanel.setFrame(1, 5);
                keyPanel.setVisible(true);
                int[] rect = keyPanel.getBounds(0,9);
                menuPanel.setText(0, TextTable.get(54), rect[0], rect[1], rect[2], rect[3]);
                int[] rect2 = keyPanel.getBounds(0,12);
                menuPanel.setText(1, new StringBuffer(String.valueOf(lastScore)).toString(), rect2[0], rect2[1], rect2[2], rect2[3]);
                menuPanel.setVisible(true);
            }
            playing = true;
            combo = super.time + 1000;
            autoMatch = false;
            borderLayer.setVisible(false);

            // unlock the next level, up to level 20
            if (Settings.selectedLevel == GameState.unlockedLevel && Settings.selectedLevel <= 20) {
                GameState.unlockedLevel++;
            }
        }

        // tower 0 destroyed
        if (towers[0].health <= 0){
            mode = 2;
            if (playing && super.time >= combo){
                keyPanel.setFrame(1, 4);
                keyPanel.setVisible(true);
                int[] rect = keyPanel.getBounds(0,9);
                menuPanel.setText(0, TextTable.get(55), rect[0], rect[1], rect[2], rect[3]);
                int[] rect2 = keyPanel.getBounds(0,12);
                menuPanel.setText(1, new StringBuffer(String.valueOf(lastScore)).toString(), rect2[0], rect2[1], rect2[2], rect2[3]);
                menuPanel.setVisible(true);
            }
            playing = true;
            combo = super.time + 1000;
            autoMatch = false;
            borderLayer.setVisible(false);
        }
    }

    public void updateMultiplier() {
        // Bands are 25 wide: combo2 60 gives 1.0, anything from 100 up gives 2.0 and anything
        // below 25, negative included, gives 0.
        if (combo2 < 25)        bonusRatio = 0.0;
        else if (combo2 < 50)   bonusRatio = 0.5;
        else if (combo2 < 75)   bonusRatio = 1.0;
        else if (combo2 < 100)  bonusRatio = 1.5;
        else                    bonusRatio = 2.0;
    }

    public void updateLeadEnemy(){
        // follow the active unit that is furthest ahead
        for (int i = 0; i < 8; i++) {
            // The lead changes only to an active unit strictly further right, so ties keep the
            // current lead, and the current lead is not re-checked for being active.
            if (units[i].active && units[i].x > units[leadIndex].x)
                leadIndex = i;
        }
        // Scrolling follows only while the lead is strictly between 88 and 912, so offsets stay
        // within 1-823 and the view stops at both ends; a lead at x 500 scrolls to 412.
        if (units[leadIndex].x > 88 && units[leadIndex].x < 912) {
            evaluator.scrollTo(units[leadIndex].x - 88, 0);
            hintLayer.scrollTo(units[leadIndex].x - 88, 0);
            bottomLayer.scrollTo(units[leadIndex].x - 88, 0);
            if (dispatcher != null) dispatcher.scrollTo(units[leadIndex].x - 88, 0);
            if (bossRenderer != null) bossRenderer.scrollTo(units[leadIndex].x - 88, 0);
            if (extraLayerC != null) extraLayerC.scrollTo(units[leadIndex].x - 88, 0);
            scoreLayer.scrollTo(units[leadIndex].x - 88, 0);
            economy.scrollTo(units[leadIndex].x - 88, 0);
            boardLayer.scrollTo(units[leadIndex].x - 88, 0);
            cursorLayer2.scrollTo(units[leadIndex].x - 88, 0);
        }
    }

    public void handleInput() {
        if (input.isPressed(14) || input.isPressed(2))
        {   // UP
            if (cursorRow > 0) {
                cursorRow--;
                // The cursor still moves while hintIndex is nonzero, but this return also skips
                // repositioning sprite 65 at the end, leaving it on the previous cell.
                if (hintIndex != 0) return;
                else if (levelSlotA >= 0) {
                    levelSlotC = cellSize;
                    levelSlotD = cursorRow;
                    hintIndex = 1;
                }
            }
        }
        else if (input.isPressed(17) || input.isPressed(8))
        {   // DOWN
            if (cursorRow < 7) {
                cursorRow++;
                if (hintIndex != 0) return;
                else if (levelSlotA >= 0) {
                    levelSlotC = cellSize;
                    levelSlotD = cursorRow;
                    hintIndex = 1;
                }
            }
        }
        else if (input.isPressed(15) || input.isPressed(4))
        {   // LEFT
            if (cellSize > 0) {
                cellSize--;
                if (hintIndex != 0) return;
                else if (levelSlotA >= 0) {
                    levelSlotC = cellSize;
                    levelSlotD = cursorRow;
                    hintIndex = 1;
                }
            }
        }
        else if (input.isPressed(16) || input.isPressed(6))
        {   // RIGHT
            if (cellSize < 7) {
                cellSize++;
                if (hintIndex != 0) return;
                else if (levelSlotA >= 0) {
                    levelSlotC = cellSize;
                    levelSlotD = cursorRow;
                    hintIndex = 1;
                }
            }
        }
        else if (input.isPressed(18))
        { // select or deselect the gem under the cursor
            // Selection toggles only while hintIndex is 0; a second press clears it from any cell,
            // not just the selected one.
            if (hintIndex == 0)
            {
                if (levelSlotA >= 0) {
                    levelSlotA = -1;
                    levelSlotB = -1;
                }
                else {
                    levelSlotA = cellSize;
                    levelSlotB = cursorRow;
                }
            }
        }
        // cellOrder maps the cursor cell to its sprite index, so sprite 65 follows that gem sprite
        // wherever it currently is.
        gemView.setPosition(65, gemView.getX(cellOrder[cellSize][cursorRow]), gemView.getY(cellOrder[cellSize][cursorRow]));
    }

    public void tryAutoMatch() {
        // Once the threshold is reached, autoMatch stays set until checkWaveStart clears it, so
        // every later call searches and marks again.
        if (super.time >= autoMatchThreshold) {
            autoMatch = true;
            findMatches();
        }
    }

    public void collectGem(int idx){
        // Frames 10-14 advance by 5 to 15-19; any other frame, including an advanced one, is left
        // as is, so marking a sprite twice changes nothing.
        switch (gemView.getFrame(idx)) {
        case 10:
            gemView.setFrame(idx, 15);
            break;
        case 11:
            gemView.setFrame(idx, 16);
            break;
        case 12:
            gemView.setFrame(idx, 17);
            break;
        case 13:
            gemView.setFrame(idx, 18);
            break;
        case 14:
            gemView.setFrame(idx, 19);
            break;
        default:
            break;
        }
    }

    // looks for a possible move; in auto-match mode the first one found is marked,
    // and a board without any move is filled anew
    public void findMatches() {
        boolean foundMatch = false;

        // horizontal match
        for (int y = 0; y < cellIds.length; y++) {
            for (int x = 0; x < cellIds.length; x++) {

                if (x + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 1][y]) {
                    if (x + 3 < cellIds.length && cellIds[x][y] == cellIds[x + 3][y]) {
                        foundMatch = true;
                        if (autoMatch) {
                            collectGem(cellOrder[x + 3][y]);
                            return;
                        }
                    }
                    if (x + 2 < cellIds.length) {
                        if (y + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 2][y + 1]) {
                            foundMatch = true;
                            if (autoMatch) {
                                collectGem(cellOrder[x + 2][y]);
                                return;
                            }
                        }
                        if (y - 1 >= 0 && cellIds[x][y] == cellIds[x + 2][y - 1]) {
                            foundMatch = true;
                            if (autoMatch) {
                                collectGem(cellOrder[x + 2][y - 1]);
                                return;
                            }
                        }
                    }

                    if (x - 2 >= 0 && cellIds[x][y] == cellIds[x - 2][y]) {
                        foundMatch = true;
                        if (autoMatch) {
                            collectGem(cellOrder[x - 2][y]);
                            return;
                        }
                    }
                    if (x - 1 >= 0 && y - 1 >= 0 && cellIds[x][y] == cellIds[x - 1][y - 1]) {
                        foundMatch = true;
                        if (autoMatch) {
                            collectGem(cellOrder[x - 1][y - 1]);
                            return;
                        }
                    }
                    if (x - 1 >= 0 && y + 1 < cellIds.length && cellIds[x][y] == cellIds[x - 1][y + 1]) {
                        foundMatch = true;
                        if (autoMatch) {
                            collectGem(cellOrder[x - 1][y + 1]);
                            return;
                        }
                    }

                }
            }
        }

        // vertical match
        for (int x = 0; x < cellIds.length; x++) {
            for (int y = 0; y < cellIds.length; y++) {
                if (y + 1 < cellIds.length && cellIds[x][y] == cellIds[x][y + 1]) {
                    if (y + 4 < cellIds.length && cellIds[x][y] == cellIds[x][y + 4]) {
                        foundMatch = true;
                        if (autoMatch) {
                            collectGem(cellOrder[x][y + 4]);
                            return;
                        }
                    }
                    if (y + 3 < cellIds.length) {
                        if (x + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 1][y + 3]) {
                            foundMatch = true;
                            if (autoMatch) {
                                collectGem(cellOrder[x + 1][y + 3]);
                                return;
                            }
                        }
                        if (x - 1 >= 0 && cellIds[x][y] == cellIds[x - 1][y + 3]) {
                            foundMatch = true;
                            if (autoMatch) {
                                collectGem(cellOrder[x - 1][y + 3]);
                                return;
                            }
                        }
                    }

                    if (y - 2 >= 0 && cellIds[x][y] == cellIds[x][y - 2]) {
                        foundMatch = true;
                        if (autoMatch) {
                            collectGem(cellOrder[x][y - 2]);
                            return;
                        }
                    }

                    if (y - 1 >= 0) {
                        if (x + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 1][y - 1]) {
                            foundMatch = true;
                            if (autoMatch) {
                                collectGem(cellOrder[x + 1][y - 1]);
                                return;
                            }
                        }
                        if (x - 1 >= 0 && cellIds[x][y] == cellIds[x - 1][y - 1]) {
                            foundMatch = true;
                            if (autoMatch) {
                                collectGem(cellOrder[x - 1][y - 1]);
                                return;
                            }
                        }
                    }

                }
            }
        }

        // A board with no possible move gets all new types.
        if (!foundMatch)
            fillBoard();
    }

    public void resetBoard() {
        fillBoard();
        updateGemSprites();
        // hintIndex 2 is the same value a finished swap leaves; combo2 0 puts bonusRatio back to 0
        // on the next updateMultiplier.
        hintIndex = 2;
        dirty = true;
        idle = true;
        combo2 = 0;
    }

    public void fillBoard() {
        // populate grid with random IDs
        for (int y = 0; y < cellIds.length; y++) {
            for (int x = 0; x < cellIds.length; x++) {
                cellIds[x][y] = randomGemType();
                // Locks are cleared for every cell on each fill.
                cellLocked[x][y] = false;
            }
        }

        // reroll gems until no three of a kind stand in a line
        boolean noMatch = false;
        // Rerolling one cell can create a new line of three in the other direction or further
        // along the same line, so both passes repeat until a whole round changes nothing.
        while (!noMatch) {
            boolean changed = false;
            // Check horizontal match
            for (int y = 0; y < cellIds.length; y++) {
                for (int x = 0; x < cellIds.length; x++) {
                    // mutate gems if three of the same id appear in a row
                    if (x + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 1][y]) {
                        if (x + 2 < cellIds.length && cellIds[x][y] == cellIds[x + 2][y]) {
                            // Only the third cell of a run is rerolled, until it differs from the
                            // first; with five types this ends quickly but has no fixed bound.
                            while (cellIds[x + 2][y] == cellIds[x][y]) {
                                cellIds[x + 2][y] = randomGemType();
                                changed = true;
                            }
                        }
                    }
                }
            }

            boolean changed2 = false;
            // Check vertical match
            for (int y = 0; y < cellIds.length; y++) {
                for (int x = 0; x < cellIds.length; x++) {
                    // This pass swaps the index roles: y is the first index of cellIds and x the
                    // second, so it walks along the second index, the direction the first pass
                    // does not cover.
                    if (x + 1 < cellIds.length && cellIds[y][x] == cellIds[y][x + 1]) {
                        if (x + 2 < cellIds.length && cellIds[y][x] == cellIds[y][x + 2]) {
                            while (cellIds[y][x + 2] == cellIds[y][x]) {
                                cellIds[y][x + 2] = randomGemType();
                                changed2 = true;
                            }
                        }
                    }
                }
            }
            if (!changed && !changed2)
                noMatch = true;
        }
    }

    // maps a roll of 0-99 to a gem type 1-5; the odds depend on the difficulty
    public int randomGemType() {
        // Bands share the 100 rolls. At difficulty 0, type 1 takes 0-20 (21 rolls) and type 5
        // takes 81-99 (19). Each difficulty d from 1 to 5 widens the band of type d to 23-25
        // rolls, so that type comes up more often.
        int id = rng.nextInt(100);
        switch (GameState.difficulty) {
        case 0:
            if (id >= 0 && id <= 20.0)
                id = 1;
            else if (id > 20.0 && id <= 40.0)
                id = 2;
            else if (id > 40.0 && id <= 60.0)
                id = 3;
            else if (id > 60.0 && id <= 80.0)
                id = 4;
            else if (id > 80.0 && id <= 100.0)
                id = 5;
            break;
        case 1:
            if (id >= 0 && id <= 24.0)
                id = 1;
            else if (id > 24.0 && id <= 43.0)
                id = 2;
            else if (id > 43.0 && id <= 62.0)
                id = 3;
            else if (id > 62.0 && id <= 81.0)
                id = 4;
            else if (id > 81.0 && id <= 100.0)
                id = 5;
            break;
        case 2:
            if (id >= 0 && id <= 19.0)
                id = 1;
            else if (id > 19.0 && id <= 43.0)
                id = 2;
            else if (id > 43.0 && id <= 62.0)
                id = 3;
            else if (id > 62.0 && id <= 81.0)
                id = 4;
            else if (id > 81.0 && id <= 100.0)
                id = 5;
            break;
        case 3:
            if (id >= 0 && id <= 19.0)
                id = 1;
            else if (id > 19.0 && id <= 38.0)
                id = 2;
            else if (id > 38.0 && id <= 62.0)
                id = 3;
            else if (id > 62.0 && id <= 81.0)
                id = 4;
            else if (id > 81.0 && id <= 100.0)
                id = 5;
            break;
        case 4:
            if (id >= 0 && id <= 19.0)
                id = 1;
            else if (id > 19.0 && id <= 38.0)
                id = 2;
            else if (id > 38.0 && id <= 57.0)
                id = 3;
            else if (id > 57.0 && id <= 81.0)
                id = 4;
            else if (id > 81.0 && id <= 100.0)
                id = 5;
            break;
        case 5:
            if (id >= 0 && id <= 19.0)
                id = 1;
            else if (id > 19.0 && id <= 38.0)
                id = 2;
            else if (id > 38.0 && id <= 57.0)
                id = 3;
            else if (id > 57.0 && id <= 76.0)
                id = 4;
            else if (id > 76.0 && id <= 100.0)
                id = 5;
            break;
        }
        return id;
    }

    // moves both selected gems half a cell towards each other per call;
    // once both have arrived, their types are swapped on the board
    public void swapGems() {
        boardRect = gemView.getBounds(0, 0);
        // half is half a cell width and is used for vertical steps too, while row arrival tests
        // use boardRect[3]. Each call moves a gem one half step, and arrival is tested before
        // moving. With width 20, a gem going from column 3 to column 2 moves from origin+60 to 50
        // to 40 and is done on the third call.
        int half = boardRect[2] / 2;
        int firstX = gemView.getX(cellOrder[levelSlotA][levelSlotB]),
                firstY = gemView.getY(cellOrder[levelSlotA][levelSlotB]),
                secondX = gemView.getX(cellOrder[levelSlotC][levelSlotD]),
                secondY = gemView.getY(cellOrder[levelSlotC][levelSlotD]);
        boolean firstDone = false,
                secondDone = false;
        // Columns are compared first, then rows; if both cells are the same, no branch runs,
        // neither flag is set and the swap never completes.
        if (levelSlotA > levelSlotC) {
            if (gemView.getX(cellOrder[levelSlotA][levelSlotB]) > boardRect[0] + (levelSlotC * boardRect[2]))
                gemView.setPosition(cellOrder[levelSlotA][levelSlotB], firstX - half, firstY);
            else
                firstDone = true;

            if (gemView.getX(cellOrder[levelSlotC][levelSlotD]) < boardRect[0] + (levelSlotA * boardRect[2]))
                gemView.setPosition(cellOrder[levelSlotC][levelSlotD], secondX + half, secondY);
            else
                secondDone = true;
        } else if (levelSlotA < levelSlotC) {
            if (gemView.getX(cellOrder[levelSlotA][levelSlotB]) < boardRect[0] + (levelSlotC * boardRect[2]))
                gemView.setPosition(cellOrder[levelSlotA][levelSlotB], firstX + half, firstY);
            else
                firstDone = true;

            if (gemView.getX(cellOrder[levelSlotC][levelSlotD]) > boardRect[0] + (levelSlotA * boardRect[2]))
                gemView.setPosition(cellOrder[levelSlotC][levelSlotD], secondX - half, secondY);
            else
                secondDone = true;
        } else if (levelSlotB > levelSlotD) {
            if (gemView.getY(cellOrder[levelSlotA][levelSlotB]) > boardRect[1] + (levelSlotD * boardRect[3]))
                gemView.setPosition(cellOrder[levelSlotA][levelSlotB], firstX, firstY - half);
            else
                firstDone = true;

            if (gemView.getY(cellOrder[levelSlotC][levelSlotD]) < boardRect[1] + (levelSlotB * boardRect[3]))
                gemView.setPosition(cellOrder[levelSlotC][levelSlotD], secondX, secondY + half);
            else
                secondDone = true;
        } else if (levelSlotB < levelSlotD) {
            if (gemView.getY(cellOrder[levelSlotA][levelSlotB]) < boardRect[1] + (levelSlotD * boardRect[3]))
                gemView.setPosition(cellOrder[levelSlotA][levelSlotB], firstX, firstY + half);
            else
                firstDone = true;

            if (gemView.getY(cellOrder[levelSlotC][levelSlotD]) > boardRect[1] + (levelSlotB * boardRect[3]))
                gemView.setPosition(cellOrder[levelSlotC][levelSlotD], secondX, secondY - half);
            else
                secondDone = true;
        }
        if (firstDone && secondDone) {
            // clearMatches runs before the types are exchanged. rows and columns take the second
            // cell's levelSlotC and levelSlotD.
            clearMatches();
            int temp = cellIds[levelSlotA][levelSlotB];
            levelSlotE = levelSlotA;
            levelSlotF = levelSlotB;
            rows = levelSlotC;
            columns = levelSlotD;
            cellIds[levelSlotA][levelSlotB] = cellIds[levelSlotC][levelSlotD];
            cellIds[levelSlotC][levelSlotD] = temp;
            placeGems();
            updateGemSprites();
            hintIndex = 2;
        }
    }
}

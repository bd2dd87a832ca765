package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BattleTest {

    /**
     * A run of three 3s calls unit 7, which walks from the player's towers into the lane units and,
     * once one is down, stops at the next and fights it too.
     */
    @Test
    public void aUnitCalledByARunDefeatsOneLaneUnitAfterAnother() {
        GemBoard board = LevelPlay.open(1);
        LevelPlay.swapIntoRun(board, 3);
        LevelPlay.settle(board);
        Unit called = board.units[7];
        assertTrue(called.active);
        assertEquals(3, called.type);
        int start = called.x;
        int down = 0;
        // The loop stops once two lane units are down, or after 1200 ticks.
        for (int t = 0; t < 1200 && down < 2; t++) {
            Phone.ticks(1);
            down = 0;
            for (int i = 0; i < board.colUnits.length; i++) {
                // A fallen lane unit still counts while active with health 0 or below.
                down += board.colUnits[i].active && board.colUnits[i].health <= 0 ? 1 : 0;
            }
        }
        assertEquals(2, down);
        // x grew, so the unit walked toward the lane units.
        assertTrue(called.x > start);
    }

    /**
     * On level 11 with towers 4 to 6 down, a called unit stops at the last tower's units and
     * defeats them before the win.
     */
    @Test
    public void aCalledUnitDefeatsTheLastTowersUnitsBeforeTheLevelIsWon() {
        GemBoard board = LevelPlay.open(11);
        LevelPlay.clearTheLane(board);
        LevelPlay.swapIntoRun(board, 3);
        LevelPlay.settle(board);
        // Runs up to 3000 ticks. Outcome 1 is a win and 2 is a loss.
        for (int t = 0; t < 3000 && board.outcome == 0; t++) {
            Phone.ticks(1);
        }
        assertEquals(1, board.outcome);
        for (Unit e : board.lastTowerUnits) {
            assertTrue(e.health <= 0);
        }
        // The unit stayed left of tower 6, so it stopped at those units rather than walking past
        // them.
        assertTrue(board.units[7].x < board.towers[6].x);
    }

    /** Type 3 runs of three drive unit 7: an attacking unit takes an order, a fallen one comes back. */
    @Test
    public void aRunOrdersAnAttackingUnitAndRevivesAFallenOne() {
        GemBoard board = LevelPlay.open(1);
        Unit unit = board.units[7];
        unit.active = true;
        unit.phase = 1;
        board.onGemRun(3, 3);
        assertEquals(2, unit.phase);
        // Frame 2 appears only on the ordered unit. Unit 6 keeps its own frame.
        assertEquals(2, board.unitLayer.getFrame(unit.id));
        assertTrue(board.unitLayer.getFrame(board.units[6].id) != 2);

        // Phase 4 with no health stands for a fallen unit.
        unit.phase = 4;
        unit.health = 0;
        unit.x = 50;
        board.onGemRun(3, 3);
        assertEquals(0, unit.phase);
        assertEquals(unit.maxHealth, unit.health);
        // The unit comes back at spawnPoint[0], not where it fell.
        assertEquals(board.spawnPoint[0], unit.x);
    }

    /** The shared target index may point past the group a unit attacks: the update stops there. */
    @Test
    public void aSharedTargetIndexPastTheGroupEndsTheUpdate() {
        GemBoard board = LevelPlay.open(18);
        Unit unit = board.units[0];
        unit.active = true;
        unit.phase = 1;
        unit.target = 0;
        unit.hitsFirstGroup = true;
        // A targetIndex equal to the group length is one past the group's end.
        board.targetIndex = board.enemies.length;
        board.updateUnits();
        // Phase is still 1 because the update returned before acting on the index.
        assertEquals(1, unit.phase);
    }

    /** Player units reach their position plus the sprite width times 3 (type 3) or 1 (type 7). */
    @Test
    public void reachDependsOnTheUnitType() {
        GemBoard board = LevelPlay.open(1);
        int width = board.unitLayer.getWidth(7);
        board.unitLayer.setPosition(7, 400 - 3 * width, board.baseY);
        // Units 7 and 1 stand at the same x, so only their reach differs.
        board.unitLayer.setPosition(1, 400 - 3 * width, board.baseY);
        board.assignTargets();
        assertEquals(width, board.units[7].width);
        assertEquals(board.colUnitLayer.getWidth(2), board.colUnits[2].width);
        // From 3 widths away, unit 7 finds target 4 while unit 1 finds none.
        assertEquals(4, board.units[7].target);
        assertTrue(board.units[7].hitsFourthGroup);
        assertEquals(-1, board.units[1].target);

        // lane units: a type 2 unit reaches tower 1 from two spacings away, a type 1 unit from one
        Unit two = board.colUnits[0];
        Unit one = board.colUnits[2];
        two.type = 2;
        one.type = 1;
        // Both lane units start at the same x, two spacings from x 200.
        two.x = one.x = 200 + 2 * board.spacing;
        board.updateColUnitTargets();
        assertEquals(1, two.target);
        assertTrue(two.targetsTower);
        assertEquals(-1, one.target);
    }

    /** Lane units spawn one spacing apart behind their tower: each halts behind the one ahead of it. */
    @Test
    public void aLaneUnitHaltsOneSpacingBehindTheOneAhead() {
        GemBoard board = LevelPlay.open(18);
        Unit[][] groups = {board.enemies, board.backUnits, board.lastTowerUnits};
        for (Unit[] group : groups) {
            // The front unit walks (step 1) and the one a spacing behind halts (step 0).
            group[0].x = 900;
            group[1].x = 900 + board.spacing;
        }
        board.updateEnemyTargets();
        board.updateBackUnitTargets();
        board.updateLastTowerUnitTargets();
        for (Unit[] group : groups) {
            assertEquals(1, group[0].step);
            assertEquals(0, group[1].step);
        }
    }

    /** A fallen player unit is no lane unit's target, and a fallen lane unit looks for no target. */
    @Test
    public void theFallenNeitherTakeNorAreTakenAsTargets() {
        GemBoard board = LevelPlay.open(18);
        Unit fallen = board.units[7];
        // The fallen unit is placed within reach of the walkers at 900.
        fallen.x = 890;
        fallen.health = 0;
        Unit[] walkers = {board.colUnits[0], board.enemies[0], board.backUnits[0], board.lastTowerUnits[0]};
        for (Unit u : walkers) {
            u.x = 900;
        }
        searchTargets(board);
        for (Unit u : walkers) {
            assertEquals(-1, u.target);
        }

        fallen.health = 100;
        for (Unit u : walkers) {
            u.health = 0;
            // 5 is only a marker value: finding it unchanged shows the fallen units skipped their
            // search.
            u.phase = u.state = 5;
        }
        searchTargets(board);
        for (Unit u : walkers) {
            assertEquals(5, u.phase);
            assertEquals(5, u.state);
        }
    }

    private static void searchTargets(GemBoard board) {
        board.updateColUnitTargets();
        board.updateEnemyTargets();
        board.updateBackUnitTargets();
        board.updateLastTowerUnitTargets();
    }

    @Test
    public void ordersHurtOverTimeFreezeOrDelayTheTarget() {
        GemBoard board = LevelPlay.open(1);
        // levels[2] gives the freeze length in seconds, here 3.
        GameState.levels[2] = 3;
        Unit target = board.colUnits[0];
        target.active = true;
        target.x = 900;
        int health = target.health;
        // unit 3 has type 5: its damage, then 1 a second for 5 seconds
        board.units[3].target = 0;
        board.applyOrder(3);
        assertEquals(health - board.units[3].damage, target.health);
        assertEquals(1, target.mode);
        // Six seconds pass but only five ticks hurt, so health drops by 5 and the effect ends.
        for (int s = 0; s < 6; s++) {
            board.currentTime += 1000;
            board.updateColUnitTargets();
        }
        assertEquals(health - board.units[3].damage - 5, target.health);
        assertEquals(0, target.mode);

        // unit 5 has type 1: 1 damage and a freeze of levels[2] seconds
        board.units[5].target = 0;
        board.applyOrder(5);
        assertEquals(2, target.mode);
        int pos = target.x;
        // 20 ticks into the freeze the unit has not moved. Within 80 more ticks it is free and has
        // walked left.
        Phone.ticks(20);
        assertEquals(pos, target.x);
        Phone.ticks(60);
        assertEquals(0, target.mode);
        assertTrue(target.x < pos);

        // unit 7 has type 3: the next hit comes 500 ms later
        target.nextHit = board.currentTime + 1000;
        board.units[7].target = 0;
        board.applyOrder(7);
        assertEquals(3, target.mode);
        board.updateColUnitTargets();
        // The hit is pushed back by 500 ms, from currentTime + 1000 to + 1500, and mode 3 is used
        // up in one update.
        assertEquals(board.currentTime + 1500, target.nextHit);
        assertEquals(0, target.mode);
    }

    /** Level 6 spawns 1000 ms apart, pausing its delay of 3000 ms after each burst of size 2. */
    @Test
    public void laneUnitsSpawnInBursts() {
        GemBoard board = LevelPlay.open(6);
        int[] times = new int[6];
        for (int i = 0; i < 6; i++) {
            // Units already active when the level opens count as spawned at the start time.
            times[i] = board.colUnits[i].active ? board.currentTime : 0;
        }
        for (int t = 0; t < 400; t++) {
            Phone.ticks(1);
            for (int i = 0; i < 6; i++) {
                if (board.colUnits[i].active && times[i] == 0) {
                    times[i] = board.currentTime;
                }
            }
        }
        int[] gaps = new int[5];
        for (int i = 0; i < 5; i++) {
            // Higher indices spawn first, so each gap is unit i's time minus unit i + 1's.
            gaps[i] = times[4 - i] - times[5 - i];
        }
        assertEquals("[1000, 1000, 3000, 1000, 3000]", java.util.Arrays.toString(gaps));
    }

    @Test
    public void levelIsWonWhenTowers4To6AreDownAndNoLaneUnitIsLeft() {
        GemBoard board = LevelPlay.open(1);
        LevelPlay.clearTheLane(board);
        // Set so that the result screen shows 300.
        board.lastScore = 300;
        Phone.ticks(1);
        assertEquals(1, board.outcome);
        assertTrue(board.resultShown);
        // Winning level 1 unlocks level 2 at once, and leaving with fire unlocks nothing more.
        assertEquals(2, GameState.unlockedLevel);
        // The result text appears after a delay, and 25 ticks are enough for it.
        Phone.ticks(25);
        assertEquals(Strings.get(54), board.resultText.items.elementAt(0));
        assertEquals("300", board.resultText.items.elementAt(1));
        assertTrue(board.resultText.isVisible());
        Phone.press(18);
        Phone.ticks(1);
        // After fire, the score is in the total and the game is back at the main menu.
        assertEquals(300, GameState.totalScore);
        assertTrue(Phone.renderer.scene instanceof MainMenuScreen);
        assertEquals(2, GameState.unlockedLevel);
    }

    @Test
    public void levelIsLostWhenTower0FallsAndUnlocksNothing() {
        GemBoard board = LevelPlay.open(1);
        // An unlocked level above the one played must survive the loss unchanged.
        GameState.unlockedLevel = 3;
        board.towers[0].health = 0;
        Phone.ticks(25);
        assertEquals(2, board.outcome);
        assertEquals(Strings.get(55), board.resultText.items.elementAt(0));
        assertEquals(3, GameState.unlockedLevel);
    }

    /**
     * Levels 11, 15 and 18 add the last tower's units, the back units and the enemies behind towers
     * 6, 5 and 4.
     */
    @Test
    public void laterLevelsSpawnTheirExtraGroupsWhenTheirTowerFalls() {
        // Level 1 has no extra groups.
        assertNull(LevelPlay.open(1).enemies);
        GemBoard eleven = LevelPlay.open(11);
        assertNull(eleven.backUnits);
        assertEquals(Levels.lastTowers11.length, eleven.lastTowerUnits.length);
        assertEquals(Levels.lastTowers11[0], eleven.lastTowerUnits[0].type);
        assertEquals(Levels.backs15.length, LevelPlay.open(15).backUnits.length);

        GemBoard board = LevelPlay.open(18);
        assertEquals(Levels.lanes18[1], board.enemies[1].type);
        board.towers[4].health = 0;
        // Tower 4 falling releases only the enemies. The back units wait for tower 5.
        Phone.ticks(1);
        assertTrue(board.enemies[0].active);
        assertFalse(board.backUnits[0].active);
        board.towers[5].health = 0;
        board.towers[6].health = 0;
        Phone.ticks(1);
        assertTrue(board.backUnits[0].active);
        assertTrue(board.lastTowerUnits[0].active);
        assertEquals(board.spacing, board.lastTowerUnits[1].x - board.lastTowerUnits[0].x);
    }
}

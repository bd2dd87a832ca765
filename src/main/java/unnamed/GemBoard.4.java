package unnamed;

public class GemBoard extends BattleBase {

    Board evaluator;
    Board bottomLayer;
    Board boardPanel;
    Board boardLayer;
    Board cursorLayer;

    /**
     * Only the length is read in assignTargets. It sets how many times each unit is rescanned and
     * how many column units are checked.
     */
    int[] gemSlots;
    Unit[] colUnits;

    Unit[] towers;
    int[] lastTowerGroup;
    Unit[] groupE;

    Unit[] backUnits;
    int[] backSlots;

    Unit[] enemies;
    int[] enemyLanes;

    boolean attackPending;
    boolean flagA, flagC, flagD;
    int targetIndex;

    /**
     * This array always has 8 entries, and assignTargets dereferences all of them. Every entry
     * must be set before it runs.
     */
    Unit[] units = new Unit[8];

    /**
     * Picks a target for each unit. A unit's reach is its position plus its step
     * times a multiplier that depends on its kind; the enemy groups are tried in
     * order, towers 4..7 always, and a column unit only when nothing else was taken.
     */
    public void assignTargets() {
        // Only flagA is cleared here. attackPending, flagC and flagD are only ever set to true in
        // this method, so a true value from an earlier call survives. Each unit's mode and hit
        // flags are never cleared here either, so hits from an earlier call still gate the later
        // groups.
        flagA = false;
        for (int i = 0; i < 8; i++) {
            // The whole group scan runs once per gem slot, but only the column check reads j. If
            // gemSlots is empty, no unit is examined at all, not even against the enemy groups.
            // colUnits needs at least gemSlots.length entries.
            for (int j = 0; j < gemSlots.length; j++) {
                // Each kind uses a multiplier: kinds 1 to 3 use 3, kind 4 uses 4, kinds 5 and 6
                // use 2, and kinds 7 and 8 use 1. For example, position 10 and step 2 give reach
                // 18 for kind 4, so a target with range 18 qualifies because the test is >=. For
                // kind 7 the same unit reaches only 12. A kind outside 1..8 matches no case, so
                // that unit keeps its previous mode, target and flags.
                switch (units[i].kind) {
                    case 1:
                        // A null enemyLanes skips this group without touching enemies.
                        if (enemyLanes != null) {
                            // The loop bound comes from enemyLanes.length but the loop reads
                            // enemies, so enemies must have at least that many entries. Scanning
                            // does not stop at the first match. If enemies 0 and 2 are both in
                            // reach, target and targetIndex end at 2.
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= enemies[k].range) {
                                    // target is an index into whichever group's hit flag is set.
                                    // The same field is reused for every group, and later matches
                                    // overwrite earlier ones.
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    // targetIndex is a single field shared by all units. After the
                                    // method it holds the last assignment made by any unit, not a
                                    // value per unit.
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    attackPending = true;
                                }
                            }
                        }
                        // This group is skipped once hitsFirstGroup is true for this unit. The
                        // flag may have been set in this pass, an earlier j pass or an earlier
                        // call. backUnits must have at least backSlots.length entries. A null
                        // backSlots skips the group entirely.
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= backUnits[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    flagC = true;
                                }
                        }
                        // The third group is tried only when neither the first nor the second
                        // group was hit. groupE is read with the bound of lastTowerGroup.length,
                        // so it needs at least that many entries.
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (groupE[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= groupE[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    flagD = true;
                                }
                        }
                        // Towers are scanned whatever the earlier groups hit, and after them. A
                        // tower in reach therefore overwrites the target chosen from any earlier
                        // group, and target ends up in 4..7. towers needs at least 8 entries, and
                        // indices 0..3 are never checked here.
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (evaluator.positionOf(units[i].slot)
                                    + evaluator.stepOf(units[i].slot) * 3) >= towers[k].range) {
                                units[i].mode = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                flagA = true;
                            }
                        // The column fallback is blocked by a tower hit. It is also blocked by
                        // mode already being 1, whether set by an earlier group, an earlier j pass
                        // or an earlier call. Health 0 still passes here because the test is >= 0,
                        // while every group requires health > 0. Reach is compared against the
                        // column unit's position on bottomLayer, not against a range field.
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health >= 0
                                && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= bottomLayer
                                        .positionOf(colUnits[j].slot)) {
                            // The first qualifying j sets mode to 1, which shuts out every later
                            // j. So the lowest qualifying column index wins, whereas in the group
                            // scans the highest qualifying index wins. No hit flag is set, so only
                            // mode and target record a column pick.
                            if (units[i].mode == 0) {
                                units[i].mode = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // This case takes the same steps as kind 1 with multiplier 3, so the results
                    // match kind 1 for the same position and step.
                    case 2:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= enemies[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    attackPending = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= backUnits[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    flagC = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            // As in kind 1, this group is reached only without a first- or
                            // second-group hit. groupE must have at least lastTowerGroup.length
                            // entries.
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (groupE[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= groupE[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    flagD = true;
                                }
                        }
                        // As in kind 1, towers override any earlier pick for this unit and set
                        // target to 4..7.
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (evaluator.positionOf(units[i].slot)
                                    + evaluator.stepOf(units[i].slot) * 3) >= towers[k].range) {
                                units[i].mode = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                flagA = true;
                            }
                        // As in kind 1, the column pick needs no tower hit and mode still 0, and
                        // it accepts health 0.
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health >= 0
                                && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= bottomLayer
                                        .positionOf(colUnits[j].slot)) {
                            if (units[i].mode == 0) {
                                units[i].mode = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // This case takes the same steps as kinds 1 and 2 with multiplier 3.
                    case 3:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= enemies[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    attackPending = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= backUnits[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    flagC = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (groupE[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= groupE[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    flagD = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (evaluator.positionOf(units[i].slot)
                                    + evaluator.stepOf(units[i].slot) * 3) >= towers[k].range) {
                                units[i].mode = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                flagA = true;
                            }
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health >= 0
                                && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 3) >= bottomLayer
                                        .positionOf(colUnits[j].slot)) {
                            if (units[i].mode == 0) {
                                units[i].mode = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // Kind 4 is the only kind with multiplier 4, which gives it the longest reach
                    // for a given step. Position 10 and step 2 reach 18 here, against 16 for kinds
                    // 1 to 3.
                    case 4:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 4) >= enemies[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    attackPending = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 4) >= backUnits[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    flagC = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (groupE[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 4) >= groupE[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    flagD = true;
                                }
                        }
                        // The tower reach also uses multiplier 4 here, so kind 4 can hit towers
                        // that kinds 1 to 3 at the same position and step cannot.
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (evaluator.positionOf(units[i].slot)
                                    + evaluator.stepOf(units[i].slot) * 4) >= towers[k].range) {
                                units[i].mode = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                flagA = true;
                            }
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health >= 0
                                && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 4) >= bottomLayer
                                        .positionOf(colUnits[j].slot)) {
                            if (units[i].mode == 0) {
                                units[i].mode = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // Kinds 5 and 6 use multiplier 2. Position 10 and step 2 reach 14.
                    case 5:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 2) >= enemies[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    attackPending = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 2) >= backUnits[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    flagC = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (groupE[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 2) >= groupE[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    flagD = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (evaluator.positionOf(units[i].slot)
                                    + evaluator.stepOf(units[i].slot) * 2) >= towers[k].range) {
                                units[i].mode = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                flagA = true;
                            }
                        // The column reach uses multiplier 2, matching the group scans of this
                        // kind.
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health >= 0
                                && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 2) >= bottomLayer
                                        .positionOf(colUnits[j].slot)) {
                            if (units[i].mode == 0) {
                                units[i].mode = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // This case takes the same steps as kind 5 with multiplier 2.
                    case 6:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 2) >= enemies[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    attackPending = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 2) >= backUnits[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    flagC = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (groupE[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 2) >= groupE[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    flagD = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (evaluator.positionOf(units[i].slot)
                                    + evaluator.stepOf(units[i].slot) * 2) >= towers[k].range) {
                                units[i].mode = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                flagA = true;
                            }
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health >= 0
                                && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 2) >= bottomLayer
                                        .positionOf(colUnits[j].slot)) {
                            if (units[i].mode == 0) {
                                units[i].mode = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // Kinds 7 and 8 use multiplier 1, so reach is the position plus a single step.
                    // Position 10 and step 2 reach 12.
                    case 7:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 1) >= enemies[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    attackPending = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 1) >= backUnits[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    flagC = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (groupE[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 1) >= groupE[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    flagD = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (evaluator.positionOf(units[i].slot)
                                    + evaluator.stepOf(units[i].slot) * 1) >= towers[k].range) {
                                units[i].mode = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                flagA = true;
                            }
                        // The column reach uses multiplier 1, matching the group scans of this
                        // kind.
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health >= 0
                                && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 1) >= bottomLayer
                                        .positionOf(colUnits[j].slot)) {
                            if (units[i].mode == 0) {
                                units[i].mode = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // This case takes the same steps as kind 7 with multiplier 1.
                    case 8:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 1) >= enemies[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    attackPending = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 1) >= backUnits[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    flagC = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (groupE[k].health > 0
                                        && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 1) >= groupE[k].range) {
                                    units[i].mode = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    flagD = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (evaluator.positionOf(units[i].slot)
                                    + evaluator.stepOf(units[i].slot) * 1) >= towers[k].range) {
                                units[i].mode = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                flagA = true;
                            }
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health >= 0
                                && (evaluator.positionOf(units[i].slot)
                                        + evaluator.stepOf(units[i].slot) * 1) >= bottomLayer
                                        .positionOf(colUnits[j].slot)) {
                            if (units[i].mode == 0) {
                                units[i].mode = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                }
            }
        }
    }
}

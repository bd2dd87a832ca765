package unnamed;

/**
 * Applies the units' actions (damage and state changes) to the units in the board's lanes.
 */
public class GemBoard extends BattleBase{
    Board gemView, cursorLayer;

    /**
     * These arrays hold the units per lane and are indexed by a unit's slot. applyOrder reads
     * colUnits for every action that reaches its fallback branch or colUnits splash.
     */
    Unit[]colUnits, enemies, backUnits, groupE;
    int[] cDelay = new int[8];
    /**
     * applyOrder treats a null enemyLanes, backSlots or lastTowerGroup as that lane being absent
     * and skips both its direct hit and its splash. gemSlots is never null-checked; only its
     * length is used, as the bound of the colUnits splash.
     */
    int[] gemSlots, enemyLanes, backSlots, lastTowerGroup;   

    /**
     * gemOrder indexes this array, so it must be from 0 to 7, and the entry must be non-null
     * before applyOrder is called.
     */
    Unit[] units = new Unit[8];
    /**
     * Actions 5 to 8 each draw one value from this source per call, except action 8 when slot is
     * -1.
     */
    RandomSource rng = new RandomSource();

    /**
     * A fraction of base damage added on top. At 0 only base damage applies; at 0.25, damage 10
     * becomes 12.5 before any flat bonus or doubling.
     */
    double bonusRatio = 0;

    /**
     * Applies the action of a unit to its target and, for some actions, to the units near the target.
     * @param gemOrder - index of the acting Unit in units
     */
    public void applyOrder(int gemOrder){        
        // Dispatches on the acting unit's action code. Codes 1 to 8 are handled; any other value
        // leaves every unit unchanged and draws nothing from rng. units[gemOrder] must be
        // non-null, and the tier read from GameState.levels depends on the code: 1 uses levels[2],
        // 2 uses levels[6], 3 uses levels[3], 4 uses levels[7], 5 uses levels[1], 6 uses
        // levels[5], 7 uses levels[0] and 8 uses levels[4]. levels therefore needs at least eight
        // entries.
        switch(units[gemOrder].action){ // apply the unit's action
            case 1: // lower health by one and set state 2 on the target and on units within 100 of it
                // The target lane is picked in a fixed order: enemy lane, then back lane, then
                // groupE, then colUnits. Only the first matching branch runs, so a unit with
                // several lane flags set gets its direct hit in the earliest lane. A lane counts
                // only when its flag is set and its slot array (enemyLanes, backSlots,
                // lastTowerGroup) is non-null. A null array makes the branch fall through, even
                // when the flag is set.
                if(enemyLanes != null && units[gemOrder].inEnemyLane){
                    // Action 1 always removes exactly 1 health, independent of the unit's damage
                    // and of bonusRatio.
                    enemies[units[gemOrder].slot].health -= 1;
                    // These are plain assignments. Any state, effectValue and effectTime already
                    // on the target are replaced, not stacked, so the last action applied in a
                    // tick decides the effect.
                    enemies[units[gemOrder].slot].state = 2;
                    // effectValue and effectTime both equal levels[2]. At level 3 the effect has
                    // value 3 and lasts 3; at level 0 both are 0.
                    enemies[units[gemOrder].slot].effectValue = 1 * GameState.levels[2];
                    enemies[units[gemOrder].slot].effectTime = 1 * GameState.levels[2];
                }else if(backSlots != null && units[gemOrder].inBackLane){
                    backUnits[units[gemOrder].slot].health -= 1;
                    backUnits[units[gemOrder].slot].state = 2;
                    backUnits[units[gemOrder].slot].effectValue = 1 * GameState.levels[2];
                    backUnits[units[gemOrder].slot].effectTime = 1 * GameState.levels[2];
                }else if(lastTowerGroup != null && units[gemOrder].inGroupE){
                    groupE[units[gemOrder].slot].health -= 1;
                    groupE[units[gemOrder].slot].state = 2;
                    groupE[units[gemOrder].slot].effectValue = 1 * GameState.levels[2];
                    groupE[units[gemOrder].slot].effectTime = 1 * GameState.levels[2];
                }else {
                    // This is the fallback lane. It runs whenever none of the earlier branches
                    // matched, with no null check on colUnits or gemSlots, so colUnits must hold a
                    // unit at index slot for every action that reaches it.
                    colUnits[units[gemOrder].slot].health -= 1;
                    colUnits[units[gemOrder].slot].state = 2;
                    colUnits[units[gemOrder].slot].effectValue = 1 * GameState.levels[2];
                    colUnits[units[gemOrder].slot].effectTime = 1 * GameState.levels[2];
                }

                // Splash runs per lane and is gated by that lane's own array and flag, not by
                // which branch took the direct hit. A unit with more than one lane flag set
                // therefore splashes every flagged lane. A unit is hit when its position lies from
                // the target's position up to 100 more, both ends inclusive. Units behind the
                // target, with a lower position, are never splashed.
                if(enemyLanes != null) for(int i = 0; i < enemies.length; ++i){
                    // Exclusion is by index, not by identity. Index slot is skipped in every
                    // lane's array, including lanes the target is not in. Another unit sharing the
                    // target's exact position at a different index is still hit.
                    if( i!= units[gemOrder].slot){
                        if(units[gemOrder].inEnemyLane && enemies[i].position >= enemies[units[gemOrder].slot].position && enemies[i].position <= (enemies[units[gemOrder].slot].position) + 100){
                            enemies[i].health -= 1;
                            enemies[i].state = 2;
                            enemies[i].effectValue = 1 * GameState.levels[2];
                            enemies[i].effectTime = 1 * GameState.levels[2];
                        }
                    }
                }

                if(backSlots != null) for(int i = 0; i < backUnits.length; ++i){
                    if( i!= units[gemOrder].slot){
                        if(units[gemOrder].inBackLane && backUnits[i].position >= backUnits[units[gemOrder].slot].position && backUnits[i].position <= (backUnits[units[gemOrder].slot].position) + 100){
                            backUnits[i].health -= 1;
                            backUnits[i].state = 2;
                            backUnits[i].effectValue = 1 * GameState.levels[2];
                            backUnits[i].effectTime = 1 * GameState.levels[2];
                        }
                    }
                }

                if(lastTowerGroup != null) for(int i = 0; i < groupE.length; ++i){
                    if( i!= units[gemOrder].slot){
                        if(units[gemOrder].inGroupE && groupE[i].position >= groupE[units[gemOrder].slot].position && groupE[i].position <= (groupE[units[gemOrder].slot].position) + 100){
                            groupE[i].health -= 1;
                            groupE[i].state = 2;
                            groupE[i].effectValue = 1 * GameState.levels[2];
                            groupE[i].effectTime = 1 * GameState.levels[2];
                        }
                    }
                }
                
                // This colUnits splash loop has no lane-flag test, so it runs for every action 1
                // call, whatever lane the target is in. It measures distance from colUnits[slot],
                // bounds the loop by gemSlots.length, and needs colUnits to have at least that
                // many entries.
                for(int i = 0; i < gemSlots.length; ++i){
                    if( i!= units[gemOrder].slot){
                        // Worked range: with colUnits[slot].position at 250, units at 250 through
                        // 350 are hit. Units at 249 or 351 are not.
                        if( colUnits[i].position >= colUnits[units[gemOrder].slot].position && colUnits[i].position <= (colUnits[units[gemOrder].slot].position) + 100){
                            colUnits[i].health -= 1;
                            colUnits[i].state = 2;
                            colUnits[i].effectValue = 1 * GameState.levels[2]; 
                            colUnits[i].effectTime = 1 * GameState.levels[2];
                        }
                    }
                }
                break;

            case 2: // as case 1, scaled by levels[6]
                if(enemyLanes != null && units[gemOrder].inEnemyLane){
                    enemies[units[gemOrder].slot].health -= 1;
                    enemies[units[gemOrder].slot].state = 2;
                    // Action 2 differs from action 1 only in the tier source, levels[6]. Health
                    // still drops by exactly 1 on the target and on each splashed unit.
                    enemies[units[gemOrder].slot].effectValue = 1 * GameState.levels[6];
                    enemies[units[gemOrder].slot].effectTime = 1 * GameState.levels[6];
                }else if(backSlots != null && units[gemOrder].inBackLane){
                    backUnits[units[gemOrder].slot].health -= 1;
                    backUnits[units[gemOrder].slot].state = 2;
                    backUnits[units[gemOrder].slot].effectValue = 1 * GameState.levels[6];
                    backUnits[units[gemOrder].slot].effectTime = 1 * GameState.levels[6];
                }else if(lastTowerGroup != null && units[gemOrder].inGroupE){
                    groupE[units[gemOrder].slot].health -= 1;
                    groupE[units[gemOrder].slot].state = 2;
                    groupE[units[gemOrder].slot].effectValue = 1 * GameState.levels[6];
                    groupE[units[gemOrder].slot].effectTime = 1 * GameState.levels[6];
                }else {
                    colUnits[units[gemOrder].slot].health -= 1;
                    colUnits[units[gemOrder].slot].state = 2;
                    colUnits[units[gemOrder].slot].effectValue = 1 * GameState.levels[6];
                    colUnits[units[gemOrder].slot].effectTime = 1 * GameState.levels[6];
                }

                // Same splash window and index exclusion as action 1. Only the tier source
                // differs.
                if(enemyLanes != null) for(int i = 0; i < enemies.length; ++i){
                    if( i!= units[gemOrder].slot){
                        if(units[gemOrder].inEnemyLane && enemies[i].position >= enemies[units[gemOrder].slot].position && enemies[i].position <= (enemies[units[gemOrder].slot].position) + 100){
                            enemies[i].health -= 1;
                            enemies[i].state = 2;
                            enemies[i].effectValue = 1 * GameState.levels[6];
                            enemies[i].effectTime = 1 * GameState.levels[6];
                        }
                    }
                }

                if(backSlots != null) for(int i = 0; i < backUnits.length; ++i){ 
                    if( i!= units[gemOrder].slot){
                        if(units[gemOrder].inBackLane && backUnits[i].position >= backUnits[units[gemOrder].slot].position && backUnits[i].position <= (backUnits[units[gemOrder].slot].position) + 100){
                            backUnits[i].health -= 1;
                            backUnits[i].state = 2;
                            backUnits[i].effectValue = 1 * GameState.levels[6];
                            backUnits[i].effectTime = 1 * GameState.levels[6];
                        }
                    }
                }

                if(lastTowerGroup != null ) for(int i = 0; i < groupE.length; ++i){
                    if( i!= units[gemOrder].slot){
                        if(units[gemOrder].inGroupE && groupE[i].position >= groupE[units[gemOrder].slot].position && groupE[i].position <= (groupE[units[gemOrder].slot].position) + 100){
                            groupE[i].health -= 1;
                            groupE[i].state = 2;
                            groupE[i].effectValue = 1 * GameState.levels[6];
                            groupE[i].effectTime = 1 * GameState.levels[6];
                        }
                    }
                }

                // As in action 1, this colUnits splash runs regardless of the acting unit's lane
                // flags and is bounded by gemSlots.length.
                for(int i = 0; i < gemSlots.length; ++i){
                    if( i != units[gemOrder].slot){
                        if( colUnits[i].position >= colUnits[units[gemOrder].slot].position  && colUnits[i].position <= (colUnits[units[gemOrder].slot].position) + 100){
                            colUnits[i].health -= 1;
                            colUnits[i].state = 2;
                            colUnits[i].effectValue = 1 * GameState.levels[6]; 
                            colUnits[i].effectTime = 1 * GameState.levels[6];
                        }
                    }
                }                
            break;
            
            case 3: // set state 3 on the target only, value scaled by levels[3]
                // Action 3 changes state only and never touches health. No splash follows, so only
                // the selected target is affected.
                if(enemyLanes != null && units[gemOrder].inEnemyLane){
                    enemies[units[gemOrder].slot].state = 3;
                    // effectValue scales linearly with the tier: levels[3] of 2 gives 1000, and
                    // levels[3] of 0 gives 0.
                    enemies[units[gemOrder].slot].effectValue = 500 * GameState.levels[3];
                    // effectTime is fixed at 1 and does not scale with any level.
                    enemies[units[gemOrder].slot].effectTime = 1;
                }else if(backSlots != null && units[gemOrder].inBackLane){
                    backUnits[units[gemOrder].slot].state = 3;
                    backUnits[units[gemOrder].slot].effectValue  = 500 * GameState.levels[3];
                    backUnits[units[gemOrder].slot].effectTime = 1;
                }else if(lastTowerGroup != null && units[gemOrder].inGroupE){
                    groupE[units[gemOrder].slot].state = 3;
                    groupE[units[gemOrder].slot].effectValue  = 500 * GameState.levels[3];
                    groupE[units[gemOrder].slot].effectTime = 1;
                }else {
                    colUnits[units[gemOrder].slot].state = 3;
                    colUnits[units[gemOrder].slot].effectValue  = 500 * GameState.levels[3];
                    colUnits[units[gemOrder].slot].effectTime = 1;
                }

            break;
            case 4: // as case 3, value scaled by levels[7]
                // Action 4 sets the same state 3 as action 3, with a larger base. levels[7] of 3
                // gives an effectValue of 3000. effectTime is still 1.
                if(enemyLanes != null && units[gemOrder].inEnemyLane){
                    enemies[units[gemOrder].slot].state = 3;
                    enemies[units[gemOrder].slot].effectValue = 1000 * GameState.levels[7];
                    enemies[units[gemOrder].slot].effectTime = 1;
                }else if(backSlots != null && units[gemOrder].inBackLane){
                    backUnits[units[gemOrder].slot].state = 3;
                    backUnits[units[gemOrder].slot].effectValue  = 1000 * GameState.levels[7];
                    backUnits[units[gemOrder].slot].effectTime = 1;
                }else if(lastTowerGroup != null && units[gemOrder].inGroupE){
                    groupE[units[gemOrder].slot].state = 3;
                    groupE[units[gemOrder].slot].effectValue  = 1000 * GameState.levels[7];
                    groupE[units[gemOrder].slot].effectTime = 1;
                }else {
                    colUnits[units[gemOrder].slot].state = 3;
                    colUnits[units[gemOrder].slot].effectValue  = 1000 * GameState.levels[7];
                    colUnits[units[gemOrder].slot].effectTime = 1;
                }

            break;

            case 5: // damage the target; in mode 1 a coin flip doubles the damage
                // check and count are declared inside the switch block and are visible to later
                // cases. Java does not carry a value into a case that did not run, so every later
                // case assigns check (and count) before reading it. check is drawn before the mode
                // test, so a value is taken from rng even when the mode ignores it.
                int check = rng.nextInt(2); 
                if(enemyLanes != null && units[gemOrder].inEnemyLane){
                    // Damage is damage plus damage times bonusRatio, doubled only when mode is 1
                    // and check is 1. Example: damage 10 with bonusRatio 0.5 gives 15, or 30 when
                    // doubled.
                    if(GameState.mode == 1 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    // Actions 5 and 6 set state 1 on the direct target only. No splash follows in
                    // either case.
                    enemies[units[gemOrder].slot].state = 1;
                    // effectValue tracks levels[1] directly. effectTime is a fixed 5 regardless of
                    // level.
                    enemies[units[gemOrder].slot].effectValue = 1 * GameState.levels[1];
                    enemies[units[gemOrder].slot].effectTime = 5;
                }else if(backSlots != null && units[gemOrder].inBackLane){
                    if(GameState.mode == 1 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    backUnits[units[gemOrder].slot].state = 1;
                    backUnits[units[gemOrder].slot].effectValue = 1 * GameState.levels[1];
                    backUnits[units[gemOrder].slot].effectTime = 5;
                }else if(lastTowerGroup != null && units[gemOrder].inGroupE){
                    if(GameState.mode == 1 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    groupE[units[gemOrder].slot].state = 1;
                    groupE[units[gemOrder].slot].effectValue = 1 * GameState.levels[1];
                    groupE[units[gemOrder].slot].effectTime = 5;
                }else {
                    if(GameState.mode == 1 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    colUnits[units[gemOrder].slot].state = 1;
                    colUnits[units[gemOrder].slot].effectValue = 1 * GameState.levels[1];
                    colUnits[units[gemOrder].slot].effectTime = 5;
                }

            break;

            case 6: // as case 5, effect value scaled by levels[5]
                // check is assigned again here, not redeclared, because the declaration in action
                // 5 is shared across the switch block.
                check = rng.nextInt(2); 
                if(enemyLanes != null && units[gemOrder].inEnemyLane){
                    if(GameState.mode == 1 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    enemies[units[gemOrder].slot].state = 1;
                    // The effect scales at five per tier: levels[5] of 2 gives an effectValue of
                    // 10. Damage and the mode 1 doubling are the same as action 5.
                    enemies[units[gemOrder].slot].effectValue = 5 * GameState.levels[5];
                    enemies[units[gemOrder].slot].effectTime = 5;
                }else if(backSlots != null && units[gemOrder].inBackLane){
                    if(GameState.mode == 1 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                    backUnits[units[gemOrder].slot].state = 1;
                    backUnits[units[gemOrder].slot].effectValue = 5 * GameState.levels[5];
                    backUnits[units[gemOrder].slot].effectTime = 5;
                }else if(lastTowerGroup != null && units[gemOrder].inGroupE){
                    if(GameState.mode == 1 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                    groupE[units[gemOrder].slot].state = 1;
                    groupE[units[gemOrder].slot].effectValue = 5 * GameState.levels[5];
                    groupE[units[gemOrder].slot].effectTime = 5;
                }else {
                    if(GameState.mode == 1 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                    colUnits[units[gemOrder].slot].state = 1;
                    colUnits[units[gemOrder].slot].effectValue = 5 * GameState.levels[5];
                    colUnits[units[gemOrder].slot].effectTime = 5;
                }
            break;
            
            case 7: // damage the target and up to four units within 100 of it; bonus by levels[0], coin flip doubles in mode 2
                // For actions 7 and 8 the coin flip doubles damage in mode 2, not mode 1 as in
                // actions 5 and 6.
                check = rng.nextInt(2); 

                // count is shared by all four splash loops below. It caps the total number of
                // extra units hit across every lane, not per lane.
                int count = 0;

                if(enemyLanes != null && units[gemOrder].inEnemyLane){
                    // levels[0] picks a flat bonus added before any doubling: tier 1 adds 0, 2
                    // adds 4, 3 adds 8, 4 adds 15 and 5 adds 20. Any other tier value deals no
                    // damage at all.
                    switch (GameState.levels[0]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            // Doubling covers the flat bonus too. Damage 10, bonusRatio 0, tier 2
                            // gives 14, or 28 when doubled.
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            // Example for tier 4: damage 10 with bonusRatio 0.5 gives 10 + 5 + 15
                            // = 30, or 60 when doubled.
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        // A tier outside 1 to 5 leaves the target's health as it was. Action 7
                        // never sets state or effect fields in any tier.
                        default:
                            break;
                    }
                } else if(backSlots != null && units[gemOrder].inBackLane){
                    switch (GameState.levels[0]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else if(lastTowerGroup != null && units[gemOrder].inGroupE){
                    switch (GameState.levels[0]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else {   
                    switch (GameState.levels[0]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                        if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                        else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                }

                // Splash loops run in a fixed order: enemies, back lane, groupE, then colUnits.
                // Within each loop lower indices come first, so earlier lanes and lower indices
                // take the shared budget before later ones.
                if(enemyLanes != null) for(int i = 0; i < enemies.length; ++i){
                    if( i!= units[gemOrder].slot){
                        // The count <= 3 test allows hits while count is 0 to 3, so at most four
                        // extra units are hit. The direct target is not counted. When the budget
                        // is used up this loop keeps iterating but changes nothing.
                        if(count <= 3 && units[gemOrder].inEnemyLane && enemies[i].position >= enemies[units[gemOrder].slot].position && enemies[i].position <= (enemies[units[gemOrder].slot].position) + 100){
                            switch (GameState.levels[0]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }
                            
                            // count rises after the tier switch even when the default branch dealt
                            // no damage. With an out-of-range tier, in-range units still use up
                            // the budget.
                            ++count;
                        }
                    }
                }

                // This loop continues the budget left by the enemy loop. If the enemy loop already
                // hit four units, nothing here changes.
                if(backSlots != null) for(int i = 0; i < backUnits.length; ++i){
                    if( i!= units[gemOrder].slot){
                        if(count <= 3 && units[gemOrder].inBackLane && backUnits[i].position >= backUnits[units[gemOrder].slot].position && backUnits[i].position <= (backUnits[units[gemOrder].slot].position) + 100){
                            switch (GameState.levels[0]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }
                            
                            ++count;
                        }
                    }
                }

                // Same budget and window as the loops above, applied to groupE. It runs only when
                // lastTowerGroup is non-null and the acting unit has the groupE flag.
                if(lastTowerGroup != null ) for(int i = 0; i < groupE.length; ++i){
                    if( i!= units[gemOrder].slot){
                        if(count <= 3 && units[gemOrder].inGroupE && groupE[i].position >= groupE[units[gemOrder].slot].position && groupE[i].position <= (groupE[units[gemOrder].slot].position) + 100){
                            switch (GameState.levels[0]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }
                            
                            ++count;
                        }
                    }
                }


                // This colUnits splash has no lane-flag test, so it can spend whatever budget the
                // earlier lanes left, measured from colUnits[slot].
                for(int i = 0; i < gemSlots.length; ++i){
                    if( i != units[gemOrder].slot){// stop attack from applying to main target
                        // Stops the loop once four extra units have been hit across all lanes. The
                        // check sits inside the index test, so the skipped slot index never
                        // triggers it.
                        if(count > 3) break;
                        if( colUnits[i].position >= colUnits[units[gemOrder].slot].position  && colUnits[i].position <= (colUnits[units[gemOrder].slot].position) + 100){
                            switch (GameState.levels[0]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }
                            
                            ++count;
                        }
                    }
                }
            break;

            case 8: // as case 7 with levels[4], up to six units near the target
                // Only action 8 tolerates slot == -1, and it returns before drawing from rng or
                // touching any unit. Every other action indexes with slot directly and needs a
                // valid index.
                if(units[gemOrder].slot == -1) break;
                // check is drawn only after the slot guard. A slot of -1 therefore consumes no
                // random value for this unit.
                check = rng.nextInt(2); 
                // count is reset here because its value from the switch block may come from an
                // earlier case. Action 8 allows up to six extra units.
                count = 0;

                if(enemyLanes != null && units[gemOrder].inEnemyLane){
                    // Action 8 uses the same bonus table as action 7 (0, 4, 8, 15, 20 for tiers 1
                    // to 5), keyed on levels[4]. Any other tier value deals no damage to the
                    // target.
                    switch (GameState.levels[4]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            // Example for tier 4: damage 8 with bonusRatio 0.25 gives 8 + 2 + 15 =
                            // 25, or 50 when doubled in mode 2 with check 1.
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else enemies[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else if(backSlots != null && units[gemOrder].inBackLane){
                    switch (GameState.levels[4]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else backUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else if(lastTowerGroup != null && units[gemOrder].inGroupE){
                    switch (GameState.levels[4]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) groupE[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else groupE[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else {   
                    switch (GameState.levels[4]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                        if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                        else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].slot].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else colUnits[units[gemOrder].slot].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                }

                // Splash loops for action 8 use a budget of six shared across all four loops, in
                // the same lane order as action 7. Inside each loop the acting unit's lane flags
                // choose which array supplies positions for the range test.
                if(enemyLanes != null) for(int i = 0; i < enemies.length; ++i){
                    if( i!= units[gemOrder].slot){
                        // Once count passes 5 the loop stops outright. The test sits inside the
                        // index exclusion, so reaching the slot index neither counts nor stops.
                        if(count > 5) break;
                        // The flag tests inside the loop are checked in the same priority as the
                        // direct hit: enemy lane, then back lane, then groupE. Only the first set
                        // flag's range test is used for each index.
                        if(units[gemOrder].inEnemyLane){
                            if(enemies[i].position >= enemies[units[gemOrder].slot].position && enemies[i].position <= (enemies[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                // As in action 7, count rises even when the tier falls to default
                                // and no damage is dealt.
                                ++count;
                            }
                        }else if(units[gemOrder].inBackLane){
                            if(backUnits[i].position >= backUnits[units[gemOrder].slot].position && backUnits[i].position <= (backUnits[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                ++count;
                            }
                        }else if(units[gemOrder].inGroupE){
                            if(groupE[i].position >= groupE[units[gemOrder].slot].position && groupE[i].position <= (groupE[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                ++count;
                            }
                        }
                    }
                }

                // This loop continues from whatever budget the enemy-lane loop left. It runs only
                // when backSlots is non-null, and its length comes from backUnits.
                if(backSlots != null) for(int i = 0; i < backUnits.length; ++i){
                    if( i!= units[gemOrder].slot){
                        // Same stop rule as the loop above. With six extra units already hit, this
                        // loop ends at its first index other than slot.
                        if(count > 5) break;
                        if(units[gemOrder].inEnemyLane){
                            if(enemies[i].position >= enemies[units[gemOrder].slot].position && enemies[i].position <= (enemies[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                ++count;
                            }
                        }else if(units[gemOrder].inBackLane){
                            if(backUnits[i].position >= backUnits[units[gemOrder].slot].position && backUnits[i].position <= (backUnits[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                ++count;
                            }
                        }else if(units[gemOrder].inGroupE){
                            if(groupE[i].position >= groupE[units[gemOrder].slot].position && groupE[i].position <= (groupE[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                ++count;
                            }
                        }
                    }
                }

                // Runs only when lastTowerGroup is non-null, bounded by groupE.length, and shares
                // the remaining budget of six.
                if(lastTowerGroup != null) for(int i = 0; i < groupE.length; ++i){
                    if( i!= units[gemOrder].slot){
                        if(count > 5) break;
                        if(units[gemOrder].inEnemyLane){
                            if(enemies[i].position >= enemies[units[gemOrder].slot].position && enemies[i].position <= (enemies[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                ++count;
                            }
                        }else if(units[gemOrder].inBackLane){
                            if(backUnits[i].position >= backUnits[units[gemOrder].slot].position && backUnits[i].position <= (backUnits[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                ++count;
                            }
                        }else if(units[gemOrder].inGroupE){
                            if(groupE[i].position >= groupE[units[gemOrder].slot].position && groupE[i].position <= (groupE[units[gemOrder].slot].position) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) groupE[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else groupE[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }
                                
                                ++count;
                            }
                        }
                    }
                }

                // The last splash loop. It bounds by gemSlots.length, measures from colUnits[slot]
                // whatever the lane flags, and gets only the budget the three earlier loops left.
                for(int i = 0; i < gemSlots.length; ++i){
                    if( i != units[gemOrder].slot){// stop attack from applying to main target
                        // A break here ends action 8's splash. Nothing after the loop depends on
                        // count.
                        if(count > 5) break;
                        if( colUnits[i].position >= colUnits[units[gemOrder].slot].position  && colUnits[i].position <= (colUnits[units[gemOrder].slot].position) + 100){
                            switch (GameState.levels[4]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }
                            
                            ++count;
                        }
                    }
                }
            break;
        }             
    }
}

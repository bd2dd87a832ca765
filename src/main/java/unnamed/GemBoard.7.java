package unnamed;

/**
 * Per-call battle logic. It moves towers, enemies and back units through their phase and state
 * numbers and drives their sprites on the Board layers. The spawn, movement and attack steps leave
 * state values behind, and updateUnitStates and updateEnemyStates turn those values into animation
 * states.
 */
public class GemBoard extends BattleBase {
    // Constants
    private static final int NORMAL_INTERVAL = 1000;

    Board bottomLayer;
    Board cursorLayer;
    Board boardLayer;
    Board economy;
    Board dispatcher;
    Board bossRenderer;
    Board extraLayerC;
    Board cursorLayer2;

    /**
     * While this is true, no enemy or back unit is activated, even after the soldier that triggers
     * spawning has fallen.
     */
    boolean backup = true;
    int row;
    int col;
    int coin = 0;
    int points = 0;

    /**
     * Eight slots, and updateEnemyTargets scans indices 0 to 7, so this array must hold at least
     * eight units.
     */
    Unit[] units = new Unit[8];
    int y;
    Unit[] towers;
    Unit[] enemies;
    Unit[] backUnits;
    int[] frontSlots;
    int[] enemySlots;
    int[] backSlots;
    int unitX;
    /**
     * Indices 0 to 3 are attack targets. Index 4 gates enemy spawns and index 5 gates back-unit
     * spawns, so at least six entries are needed.
     */
    Unit[] soldiers;

    /**
     * Advances each tower's state machine once per call. It loops over frontSlots.length but
     * indexes towers, so towers must be at least that long. For every kind, state 4 puts the
     * sprite into state 2 and moves to phase 5 and state 5. State 5 returns to 0 once the sprite
     * reports 3. Kinds outside 1 to 7 are left untouched.
     */
    public void updateUnitStates() {
        for (int i = 0; i<frontSlots.length ; i++) {

            switch(towers[i].kind) {
                case 1:
                    // update state
                    if (towers[i].state == 4) {
                        // The step to state 5 happens only on a call where the sprite is not
                        // already in state 2. Otherwise the tower stays in state 4.
                        if (bottomLayer.stateOf(towers[i].spriteId) != 2 ) {
                            bottomLayer.setState(towers[i].spriteId, 2);
                            towers[i].phase = 5;
                            towers[i].state = 5;
                        }
                    }
                    else if (towers[i].state == 5) {
                        if (bottomLayer.stateOf(towers[i].spriteId) == 3 ) {
                            towers[i].state = 0;
                        }
                    }
                    break;
                case 2:
                    // update state
                    if (towers[i].state == 4) {
                        if (bottomLayer.stateOf(towers[i].spriteId) != 2 ) {
                            bottomLayer.setState(towers[i].spriteId, 2);
                            towers[i].phase = 5;
                            towers[i].state = 5;
                        }
                    }
                    else if (towers[i].state == 5) {
                        if (bottomLayer.stateOf(towers[i].spriteId) == 3 ) {
                            towers[i].state = 0;
                        }
                    }
                    break;
                case 3:
                	// update state
                    if (towers[i].state == 4) {
                        if (bottomLayer.stateOf(towers[i].spriteId) != 2 ) {
                            bottomLayer.setState(towers[i].spriteId, 2);
                            towers[i].phase = 5;
                            towers[i].state = 5;
                        }
                    }
                    else if (towers[i].state == 5) {
                        if (bottomLayer.stateOf(towers[i].spriteId) == 3 ) {
                            towers[i].state = 0;
                        }
                    }
                    break;
                case 4:
                	// update state
                    if (towers[i].state == 1) {
                        // Economy slot 1 is shared by every kind-4 tower and every kind-4 enemy.
                        // While it reads 3, this tower stays in state 1 and tries again on the
                        // next call. Slot 2 serves kind 6 and slot 0 serves kind 7 in the same
                        // way.
                        if (economy.stateOf(1) != 3) {
                            economy.place(1,bottomLayer.positionOf(towers[i].spriteId), y);
                            economy.setState(1, 3);
                            towers[i].state = 2;
                        }
                    }
                    else if (towers[i].state == 2) {
                        // The effect ends when the slot reports 4. Writing 4 back leaves the slot
                        // at that value, and the tower returns to state 0 and phase 1.
                        if ( economy.stateOf(1) == 4 ) {
                            economy.setState(1, 4);
                            towers[i].state = 0;
                            towers[i].phase = 1;
                        }
                    }

                    // This is not an else of the economy block. A tower that just left state 2 is
                    // now at 0, so this block only acts on towers already in state 4 or 5.
                    if (towers[i].state == 4) {
                        if (bottomLayer.stateOf(towers[i].spriteId) != 2 ) {
                            bottomLayer.setState(towers[i].spriteId, 2);
                            towers[i].phase = 5;
                            towers[i].state = 5;
                        }
                    }
                    else if (towers[i].state == 5) {
                        if (bottomLayer.stateOf(towers[i].spriteId) == 3 ) {
                            towers[i].state = 0;
                        }
                    }
                    break;
                case 5:
                	// update state
                    if (towers[i].state == 4) {
                        if (bottomLayer.stateOf(towers[i].spriteId) != 2 ) {
                            bottomLayer.setState(towers[i].spriteId, 2);
                            towers[i].phase = 5;
                            towers[i].state = 5;
                        }
                    }
                    else if (towers[i].state == 5) {
                        if (bottomLayer.stateOf(towers[i].spriteId) == 3 ) {
                            towers[i].state = 0;
                        }
                    }
                    break;
                case 6:
                	// update state
                    if (towers[i].state == 1) {
                        if (economy.stateOf(2) != 3) {
                            economy.place(2,bottomLayer.positionOf(towers[i].spriteId), y);
                            economy.setState(2, 3);
                            towers[i].state = 2;
                        }
                    }
                    else if (towers[i].state == 2) {
                        if ( economy.stateOf(2) == 4 ) {
                            economy.setState(2, 4);
                            towers[i].state = 0;
                            towers[i].phase = 1;
                        }
                    }

                    if (towers[i].state == 4) {
                        if (bottomLayer.stateOf(towers[i].spriteId) != 2 ) {
                            bottomLayer.setState(towers[i].spriteId, 2);
                            towers[i].phase = 5;
                            towers[i].state = 5;
                        }
                    }
                    else if (towers[i].state == 5) {
                        if (bottomLayer.stateOf(towers[i].spriteId) == 3 ) {
                            towers[i].state = 0;
                        }
                    }
                    break;
                case 7:
                	// update state
                    if (towers[i].state == 1) {
                        if (economy.stateOf(0) != 3) {
                            economy.place(0,bottomLayer.positionOf(towers[i].spriteId), y);
                            economy.setState(0, 3);
                            towers[i].state = 2;
                        }
                    }
                    else if (towers[i].state == 2) {
                        if ( economy.stateOf(0) == 4 ) {
                            economy.setState(0, 4);
                            towers[i].state = 0;
                            towers[i].phase = 1;
                        }
                    }

                    if (towers[i].state == 4) {
                        if (bottomLayer.stateOf(towers[i].spriteId) != 2 ) {
                            bottomLayer.setState(towers[i].spriteId, 2);
                            towers[i].phase = 5;
                            towers[i].state = 5;
                        }
                    }
                    else if (towers[i].state == 5) {
                        if (bottomLayer.stateOf(towers[i].spriteId) == 3 ) {
                            // Only kind 7 sets its sprite to state 4 when the finish animation
                            // reports 3.
                            bottomLayer.setState(towers[i].spriteId, 4);
                            towers[i].state = 0;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Spawns enemies, moves them and resolves their attacks and deaths.
     */
    public void updateEnemies(){
        // Spawning starts only once soldiers[4] has no health left and backup is false. It runs on
        // every call but fills only inactive slots.
        if (soldiers[4].health <= 0) {
            for (int i = enemySlots.length - 1; i >= 0 ; i--) {
                if (!enemies[i].active && !backup) {
                    enemies[i].active = true;
                    // Spawned enemies line up one unitX apart to the right of soldiers[4]. For
                    // example, soldiers[4].x = 100 and unitX = 20 put enemy 2 at 140.
                    enemies[i].x = soldiers[4].x + i * unitX ;
                    enemies[i].speed = 1;
                }
            }
        }

        for (int i = 0; i<enemySlots.length ; i++){
            if (enemies[i].active){
            	dispatcher.place(enemies[i].spriteId, enemies[i].x , enemies[i].y);

                // Only phases below 3 switch to the dying phase 4, so a unit in phase 4 or 5 is
                // not restarted. Phase 5 has no case below, so such a unit keeps its place and
                // does nothing.
                if (enemies[i].health <= 0  && enemies[i].phase < 3 ){
                    enemies[i].phase = 4;
                }

                switch(enemies[i].phase) {
                    case 0:
                        // advance unless slowed
                    	if (dispatcher.positionOf(enemies[i].spriteId) > dispatcher.limit(18) && enemies[i].mode != 2) {
                        	// The enemy moves left only while its sprite is right of limit(18) and
                        	// mode is not 2. x is decremented inside the argument, so the field
                        	// and the sprite move together.
                        	dispatcher.place(enemies[i].spriteId, enemies[i].x -= enemies[i].speed, dispatcher.speedOf(enemies[i].spriteId));
                        }
                        // Reruns the whole target and duration scan once for every phase-0 enemy.
                        // The nextTime checks keep repeated calls from applying a duration effect
                        // twice within one interval. If no enemy is walking, duration effects do
                        // not advance from here.
                        updateEnemyTargets();
                        break;
                    case 1:
                        // A lost target sends the enemy back to walking. This break leaves the
                        // switch.
                        if (enemies[i].target == -1){
                            enemies[i].phase = 0;
                            break;
                        }
                        dispatcher.setState(enemies[i].spriteId, 1);
                        enemies[i].speed = 0;

                        if (enemies[i].engaged) {
                            // The loop runs up to four times but lands at most one hit. After a
                            // hit, nextHit lies NORMAL_INTERVAL past currentTime, so later passes
                            // only recheck the target.
                            for (int j = 0; j < 4; j ++){
                                if (currentTime >= enemies[i].nextHit) {
                                    soldiers[enemies[i].target].health -= enemies[i].damage;
                                    enemies[i].nextHit = currentTime + NORMAL_INTERVAL;
                                    enemies[i].state = 1;
                                    if (enemies[i].target == 0){
                                        // A hit on soldier 0 also sets entry 0 of boardLayer to
                                        // state 27.
                                        boardLayer.setState(0, 27);
                                    }
                                }

                                // After the target died on an earlier pass, target is -1. This
                                // break leaves only the for loop, and the break after the loop
                                // leaves the switch.
                                if (enemies[i].target == -1){
                                    enemies[i].phase = 0;
                                    break;
                                }

                                // target dead
                                if (soldiers[enemies[i].target].health <= 0){
                                    // Clearing engaged lets the next search pick units again.
                                    enemies[i].target = -1;
                                    enemies[i].phase = 0;
                                    enemies[i].engaged = false;
                                    dispatcher.setState(enemies[i].spriteId, 0);
                                }
                            } break;

                        }
                        else {

                            // A target that is not engaged indexes units, not soldiers. engaged
                            // stays false when that unit dies.
                            if (currentTime >= enemies[i].nextHit) {
                                units[enemies[i].target].health -= enemies[i].damage;
                                enemies[i].nextHit = currentTime + NORMAL_INTERVAL;
                                enemies[i].state = 1;
                            }

                            // target dead
                            if (units[enemies[i].target].health <= 0){
                                enemies[i].target = -1;
                                enemies[i].phase = 0;
                                dispatcher.setState(enemies[i].spriteId, 0);
                            }

                            break;
                        }

                    // Dying: the enemy stops, and state 4 hands it to updateEnemyStates, which
                    // moves it to phase 5.
                    case 4:
                        enemies[i].speed = 0;
                    	enemies[i].state = 4;
                        break;

                }
            }
        }
    }

    /**
     * For each enemy, sets speed from spacing, ticks the active duration effect, and picks a
     * target when none is held.
     */
    public void updateEnemyTargets(){
        for (int i = 0; i<enemySlots.length ; i++){
            // check if blocked
            if (i+1 < enemySlots.length && enemies[i+1].health > 0 ) {
                // Enemy i stops only when enemy i+1 is alive and exactly one unitX to its left.
                // For example, with unitX 20, i at 140 and i+1 at 120, enemy i stops. Any other
                // gap, and the last slot, get speed 1. During mode 2 the enemy is held by the mode
                // check in updateEnemies, not by this speed.
                if (enemies[i].x - unitX == enemies[i+1].x) {
                    enemies[i].speed = 0;   
                }
                else {
                    enemies[i].speed = 1;
                }
            }
            else {
                enemies[i].speed = 1;
            }

            // manage duration
            switch (enemies[i].mode) {
                case 1: // damage over time
                    // Each interval takes amount off health and spends one shot. For example,
                    // shots 3 and amount 10 take 30 over three intervals, the first at once if
                    // nextTime has already passed.
                    if (enemies[i].shots > 0 && currentTime >= enemies[i].nextTime) {
                        enemies[i].health -= enemies[i].amount;
                        enemies[i].nextTime = currentTime + NORMAL_INTERVAL;
                        enemies[i].shots -= 1;
                    }
                    // At zero shots the effect clears. If shots is already 0 on entry, it clears
                    // without applying anything.
                    if (enemies[i].shots  == 0) {
                        enemies[i].mode = 0;
                    }    
                    break;
                case 2: // stop moving
                    if (enemies[i].shots > 0 && currentTime >= enemies[i].nextTime) {
                    	enemies[i].speed = 0;
                    	enemies[i].nextTime = currentTime + NORMAL_INTERVAL;
                        enemies[i].shots -= 1;
                    } 
                    if (enemies[i].shots  == 0) {
                        enemies[i].mode = 0;
                        // Speed is restored only when the stop runs out.
                        enemies[i].speed = 1;
                    }
                    break;
                case 3: // delay next attack
                    if (enemies[i].shots > 0 && currentTime >= enemies[i].nextTime) {
                        // Pushes nextHit later by amount only while the next hit is less than 4000
                        // away, in currentTime's units. For example, a gap of 3500 and amount 1000
                        // give 4500. A shot is spent whether or not the push happens.
                        if (enemies[i].nextHit - currentTime <4000 ) {
                            enemies[i].nextHit += enemies[i].amount; 
                        }
                        enemies[i].shots -= 1;
                    }
                    if (enemies[i].shots  == 0) {
                        enemies[i].mode = 0;
                    }
                    break;
            }

            // find target
            if (enemies[i].target == -1) {
                // The search runs only when no target is held, so a held target is kept until it
                // dies. j walks the eight units, and the soldier scan inside repeats for every j
                // with the same result.
                for (int j = 0; j<8 ; j++) {
                    // Kinds outside 1 to 7 never get a target.
                    switch (enemies[i].kind) {
                        case 1: 
                            // Soldiers are checked before units. Later indices overwrite earlier
                            // ones, so the highest-indexed living soldier in reach wins.
                            for (int k = 0; k<4; k++){
                                if (soldiers[k].health > 0) { // still alive
                                    // Reach is unitX times a factor per kind: 1 for kinds 1, 3 and
                                    // 5, 2 for kind 2, 4 for kind 7, and 6 for kinds 4 and 6. For
                                    // example, kind 2 at x 200 with unitX 20 reaches soldiers at x
                                    // 160 or more.
                                    if (enemies[i].x - (unitX*1) <= soldiers[k].x) {
                                        enemies[i].engaged = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            // A unit is taken only when no soldier is engaged, and by position
                            // alone, since its health is not checked here. Over the j loop, the
                            // last unit in reach wins.
                            if (!enemies[i].engaged && enemies[i].x - (unitX*1) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 

                            break;
                        case 2:
                            for (int k = 0; k<4; k++){
                                if (soldiers[k].health > 0) { // still alive
                                    if (enemies[i].x - (unitX*2) <= soldiers[k].x) {
                                        enemies[i].engaged = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].engaged && enemies[i].x - (unitX*2) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 

                            break;
                        case 3:
                            for (int k = 0; k<4; k++){
                                if (soldiers[k].health > 0) { // still alive
                                    if (enemies[i].x - (unitX*1) <= soldiers[k].x) {
                                        enemies[i].engaged = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].engaged && enemies[i].x - (unitX*1) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;
                        case 4:
                            for (int k = 0; k<4; k++){
                                if (soldiers[k].health > 0) { // still alive
                                    if (enemies[i].x - (unitX*6) <= soldiers[k].x) {
                                        enemies[i].engaged = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].engaged && enemies[i].x - (unitX*6) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;
                        case 5:
                            for (int k = 0; k<4; k++){
                                if (soldiers[k].health > 0) { // still alive
                                    if (enemies[i].x - (unitX*1) <= soldiers[k].x) {
                                        enemies[i].engaged = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].engaged && enemies[i].x - (unitX*1) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;
                        case 6:
                            for (int k = 0; k<4; k++){
                                if (soldiers[k].health > 0) { // still alive
                                    if (enemies[i].x - (unitX*6) <= soldiers[k].x) {
                                        enemies[i].engaged = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].engaged && enemies[i].x - (unitX*6) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;
                        case 7:
                            for (int k = 0; k<4; k++){
                                if (soldiers[k].health > 0) { // still alive
                                    if (enemies[i].x - (unitX*4) <= soldiers[k].x) {
                                        enemies[i].engaged = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].engaged && enemies[i].x - (unitX*4) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;

                    }
                }    
            }
            

        }
    }

    /**
     * The same state machine as updateUnitStates, driven by dispatcher sprites. On death, phase 4
     * has set state 4. Here the sprite gets state 2 and the enemy gets phase 5 and state 5, then
     * state 0 once the sprite reports 3. For kinds 4, 6 and 7, the state 1 left by a hit starts an
     * economy effect.
     */
    public void updateEnemyStates(){
        for (int i = 0; i<enemySlots.length ; i++) {

            //  handle animation
            switch(enemies[i].kind) {
                case 1:
                    // update state
                    if (enemies[i].state == 4) {
                        if (dispatcher.stateOf(enemies[i].spriteId) != 2 ) {
                            dispatcher.setState(enemies[i].spriteId, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (dispatcher.stateOf(enemies[i].spriteId) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 2:
                    // update state
                    if (enemies[i].state == 4) {
                        if (dispatcher.stateOf(enemies[i].spriteId) != 2 ) {
                            dispatcher.setState(enemies[i].spriteId, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (dispatcher.stateOf(enemies[i].spriteId) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 3:
                    // update state
                    if (enemies[i].state == 4) {
                        if (dispatcher.stateOf(enemies[i].spriteId) != 2 ) {
                            dispatcher.setState(enemies[i].spriteId, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (dispatcher.stateOf(enemies[i].spriteId) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 4:
                    // update state
                    if (enemies[i].state == 1) {
                        if (economy.stateOf(1) != 3) {
                            // The effect is placed at the enemy sprite's position on row y. The
                            // enemy returns to phase 1 when the slot reports 4.
                            economy.place(1,dispatcher.positionOf(enemies[i].spriteId), y);
                            economy.setState(1, 3);
                            enemies[i].state = 2;
                        }
                    }
                    else if (enemies[i].state == 2) {
                        if ( economy.stateOf(1) == 4 ) {
                            economy.setState(1, 4);
                            enemies[i].state = 0;
                            enemies[i].phase = 1;
                        }
                    }

                    if (enemies[i].state == 4) {
                        if (dispatcher.stateOf(enemies[i].spriteId) != 2 ) {
                            dispatcher.setState(enemies[i].spriteId, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (dispatcher.stateOf(enemies[i].spriteId) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 5:
                    // update state
                    if (enemies[i].state == 4) {
                        if (dispatcher.stateOf(enemies[i].spriteId) != 2 ) {
                            dispatcher.setState(enemies[i].spriteId, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (dispatcher.stateOf(enemies[i].spriteId) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 6:
                    // update state
                    if (enemies[i].state == 1) {
                        if (economy.stateOf(2) != 3) {
                            economy.place(2, dispatcher.positionOf(enemies[i].spriteId), y);
                            economy.setState(2, 3);
                            enemies[i].state = 2;
                        }
                    } else if (enemies[i].state == 2) {
                        if ( economy.stateOf(2) == 4 ) {
                            economy.setState(2, 4);
                            enemies[i].state = 0;
                            enemies[i].phase = 1;
                        }
                    }

                    if (enemies[i].state == 4) {
                        if (dispatcher.stateOf(enemies[i].spriteId) != 2 ) {
                            dispatcher.setState(enemies[i].spriteId, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (dispatcher.stateOf(enemies[i].spriteId) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 7:
                    // update state
                    if (enemies[i].state == 1) {
                        if (economy.stateOf(0) != 3) {
                            economy.place(0,dispatcher.positionOf(enemies[i].spriteId), y);
                            economy.setState(0, 3);
                            enemies[i].state = 2;
                        }
                    }
                    else if (enemies[i].state == 2) {
                        if ( economy.stateOf(0) == 4 ) {
                            economy.setState(0, 4);
                            enemies[i].state = 0;
                            enemies[i].phase = 1;
                        }
                    }

                    if (enemies[i].state == 4) {
                        if (dispatcher.stateOf(enemies[i].spriteId) != 2 ) {
                            dispatcher.setState(enemies[i].spriteId, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (dispatcher.stateOf(enemies[i].spriteId) == 3 ) {
                            dispatcher.setState(enemies[i].spriteId, 4);
                            enemies[i].state = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Mirrors updateEnemies for backUnits, drawn on bossRenderer. Spawning starts once soldiers[5]
     * has fallen, and updateLeftUnits runs while a back unit walks.
     */
    public void updateBosses(){
        if (soldiers[5].health <= 0) {
            for (int i = backSlots.length - 1; i >= 0 ; i--) {
                if (!backUnits[i].active && !backup && !backUnits[i].active && !backup) {
                    backUnits[i].active = true;
                    // Same spacing as enemies, measured from soldiers[5].
                    backUnits[i].x = soldiers[5].x + i * unitX ;
                	backUnits[i].speed = 1;
                }
            }
        }

        for (int i = 0; i<backSlots.length ; i++){
            if (backUnits[i].active){
                bossRenderer.place(backUnits[i].spriteId, backUnits[i].x , backUnits[i].y);

                // As for enemies, only phases below 3 enter the dying phase 4.
                if (backUnits[i].health <= 0  && backUnits[i].phase < 3 ){
                	backUnits[i].phase = 4;
                }

                switch(backUnits[i].phase) {
                    case 0:
                        // advance unless slowed
                        if (bossRenderer.positionOf(backUnits[i].spriteId) > bossRenderer.limit(18)  && backUnits[i].mode != 2) {
                        	bossRenderer.place(backUnits[i].spriteId, backUnits[i].x -= backUnits[i].speed, bossRenderer.speedOf(backUnits[i].spriteId));
                        }
                        updateLeftUnits();
                        break;
                    case 1:
                        if (backUnits[i].target == -1){
                        	backUnits[i].phase = 0;
                            break;
                        }
                        bossRenderer.setState(backUnits[i].spriteId, 1);
                        backUnits[i].speed = 0;

                        // The same rules as the enemy attack apply: at most one hit per
                        // NORMAL_INTERVAL, soldier targets while engaged, and unit targets
                        // otherwise.
                        if (backUnits[i].engaged) {
                            for (int j = 0; j < 4; j ++){
                                if (currentTime >= backUnits[i].nextHit) {
                                    soldiers[backUnits[i].target].health -= backUnits[i].damage;
                                    backUnits[i].nextHit = currentTime + NORMAL_INTERVAL;
                                    backUnits[i].state = 1;
                                    if (backUnits[i].target == 0){
                                        boardLayer.setState(0, 27);
                                    }

                                }

                                if (backUnits[i].target == -1){
                                	backUnits[i].phase = 0;
                                    break;
                                }

                                // target dead
                                if (soldiers[backUnits[i].target].health <= 0){
                                	backUnits[i].target = -1;
                                	backUnits[i].phase = 0;
                                	backUnits[i].engaged = false;
                                    bossRenderer.setState(backUnits[i].spriteId, 0);
                                }
                            } break;

                        }
                        else {

                            if (currentTime >= backUnits[i].nextHit) {
                                units[backUnits[i].target].health -= backUnits[i].damage;
                                backUnits[i].nextHit = currentTime + NORMAL_INTERVAL;
                                backUnits[i].state = 1;
                            }

                            // target dead
                            if (units[backUnits[i].target].health <= 0){
                                backUnits[i].target = -1;
                                backUnits[i].phase = 0;
                                bossRenderer.setState(backUnits[i].spriteId, 0);
                            }

                            break;
                        }

                    case 4:
                        backUnits[i].speed = 0;
                        backUnits[i].state = 4;
                        break;

                }
            }
        }
    }

}

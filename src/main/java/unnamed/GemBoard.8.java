package unnamed;

public class GemBoard extends BattleBase {

    Board cursorLayer;
    Board boardLayer;
    Board economy;
    Board bossRenderer;
    Board extraLayerC;
    boolean idle = true;
    int pieceCount = 0, bestScore = 0;
    int nextSpawnTime = 0;
    int combo = 0;
    Unit[] units = new Unit[8];
    int baseY;
    Unit[] backUnits;
    Unit[] groupE;
    int[] backSlots;
    int[] lastTowerGroup;
    int spacing;
    Unit[] towers;


    /**
     * Per-call update for backUnits: spacing-based halting, timed mode effects, then target search
     * for units without a target.
     */
    public void updateLeftUnits() {
		int gapPx = 0;
		for (int i = 0; i < backSlots.length; i++) {
			// A unit halts only when the next one is alive and exactly one spacing lower in x. Any
			// other gap keeps it moving. The last unit always starts at speed 1.
			if ((((i + 1) < backSlots.length) && (backUnits[(i + 1)].hp > 0)) && (backUnits[i].x - spacing == backUnits[(i + 1)].x)) {
				backUnits[i].speed = 0;
			} else {
				backUnits[i].speed = 1;
			}
			switch (backUnits[i].mode) {
				case 1 :
					if (backUnits[i].count > 0 && clock >= backUnits[i].nextTick) {
						backUnits[i].hp -= backUnits[i].delta;
						backUnits[i].nextTick = clock + 1000;
						backUnits[i].count--;
					}
					// A mode entered with count 0 is cleared on the first call.
					if (backUnits[i].count == 0) {
						backUnits[i].mode = 0;
					}
					break;
				case 2 :
					if (backUnits[i].count > 0 && clock >= backUnits[i].nextTick) {
						// Speed is zeroed only on a call where a tick fires. Between ticks the
						// spacing rule above sets it.
						backUnits[i].speed = 0;
						backUnits[i].nextTick = clock + 1000;
						backUnits[i].count--;
					}
					if (backUnits[i].count == 0) {
						backUnits[i].mode = 0;
						backUnits[i].speed = 1;
					}
					break;
				case 3 :
					// Pushes timer later while it is under 4000 ahead of clock, so it can end up
					// to delta past that. Example: clock 10000, timer 13500, delta 1000 gives a
					// gap of 3500, so timer becomes 14500. nextTick is not advanced, so counts go
					// one per call once clock reaches it.
					if (backUnits[i].count > 0 && clock >= backUnits[i].nextTick) {
						gapPx = backUnits[i].timer - clock;
						if ((gapPx) < 4000) {
							backUnits[i].timer += backUnits[i].delta;
						}
						backUnits[i].count--;
					}
					if (backUnits[i].count == 0) {
						backUnits[i].mode = 0;
					}
					break;
			}
			// targetIndex holds either a tower index (0-3) or a units index (0-7), and hasTarget
			// says which. No search is made while a target is held.
			if (backUnits[i].targetIndex == -1) {
				for (int k = 0; k < 8; k++) {
					switch (backUnits[i].kind) {
						case 1 :
							for (int j = 0; j < 4; j++) {
								// Something is in reach when its x is at least this x minus reach,
								// which is spacing times 1 for kinds 1, 3 and 5, 2 for kind 2, 4
								// for kind 7 and 6 for kinds 4 and 6. Example: spacing 20, kind 2,
								// x 300 gives a bound of 260, so a tower at 270 qualifies. Of the
								// living towers in reach, the highest index wins.
								if (towers[j].hp > 0 && backUnits[i].x - spacing * 1 <= towers[j].x) {
									backUnits[i].hasTarget = true;
									backUnits[i].state = 1;
									backUnits[i].targetIndex = j;
								}
							}
							// Units are taken only while no tower is targeted. They are matched by
							// position alone, and the highest matching k wins.
							if (!backUnits[i].hasTarget && backUnits[i].x - spacing * 1 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].targetIndex = k;
							}
							break;
						case 2 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && backUnits[i].x - spacing * 2 <= towers[j].x) {
									backUnits[i].hasTarget = true;
									backUnits[i].state = 1;
									backUnits[i].targetIndex = j;
								}
							}
							if (!backUnits[i].hasTarget && backUnits[i].x - spacing * 2 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].targetIndex = k;
							}
							break;
						case 3 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && backUnits[i].x - spacing * 1 <= towers[j].x) {
									backUnits[i].hasTarget = true;
									backUnits[i].state = 1;
									backUnits[i].targetIndex = j;
								}
							}
							if (!backUnits[i].hasTarget && backUnits[i].x - spacing * 1 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].targetIndex = k;
							}
							break;
						case 4 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && backUnits[i].x - spacing * 6 <= towers[j].x) {
									backUnits[i].hasTarget = true;
									backUnits[i].state = 1;
									backUnits[i].targetIndex = j;
								}
							}
							if (!backUnits[i].hasTarget && backUnits[i].x - spacing * 6 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].targetIndex = k;
							}
							break;
						case 5 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && backUnits[i].x - spacing * 1 <= towers[j].x) {
									backUnits[i].hasTarget = true;
									backUnits[i].state = 1;
									backUnits[i].targetIndex = j;
								}
							}
							if (!backUnits[i].hasTarget && backUnits[i].x - spacing * 1 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].targetIndex = k;
							}
							break;
						case 6 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && backUnits[i].x - spacing * 6 <= towers[j].x) {
									backUnits[i].hasTarget = true;
									backUnits[i].state = 1;
									backUnits[i].targetIndex = j;
								}
							}
							if (!backUnits[i].hasTarget && backUnits[i].x - spacing * 6 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].targetIndex = k;
							}
							break;
						case 7 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && backUnits[i].x - spacing * 4 <= towers[j].x) {
									backUnits[i].hasTarget = true;
									backUnits[i].state = 1;
									backUnits[i].targetIndex = j;
								}
							}
							if (!backUnits[i].hasTarget && backUnits[i].x - spacing * 4 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].targetIndex = k;
							}
							break;
					}
				}
			}
		}
	}

    /**
     * Drives each back unit's phase. Phase 4 sets renderer state 2 once and gives unit state 5,
     * then phase 5 waits for renderer state 3 and returns to phase 0. Kinds 4, 6 and 7 also launch
     * from economy entries 1, 2 and 0.
     */
    public void runLeftCommands() {
		for (int i = 0; i < backSlots.length; i++) {
			switch (backUnits[i].kind) {
				case 1 :
					if (backUnits[i].phase == 4) {
						if (bossRenderer.stateOf(backUnits[i].slot) != 2) {
							bossRenderer.setState(backUnits[i].slot, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (bossRenderer.stateOf(backUnits[i].slot) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 2 :
					if (backUnits[i].phase == 4) {
						if (bossRenderer.stateOf(backUnits[i].slot) != 2) {
							bossRenderer.setState(backUnits[i].slot, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (bossRenderer.stateOf(backUnits[i].slot) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 3 :
					if (backUnits[i].phase == 4) {
						if (bossRenderer.stateOf(backUnits[i].slot) != 2) {
							bossRenderer.setState(backUnits[i].slot, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (bossRenderer.stateOf(backUnits[i].slot) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 4 :
					// Places the entry at this unit's renderer position on baseY and sets it to
					// state 3. Phase 2 then waits for state 4 before the unit goes back to attack
					// state 1.
					if (backUnits[i].phase == 1) {
						if (economy.stateOf(1) != 3) {
							economy.placeUnit(1, bossRenderer.positionOf(backUnits[i].slot), baseY);
							economy.setState(1, 3);
							backUnits[i].phase = 2;
						}
					} else {
						if (backUnits[i].phase == 2) {
							if (economy.stateOf(1) == 4) {
								economy.setState(1, 4);
								backUnits[i].phase = 0;
								backUnits[i].state = 1;
							}
						} else {
							if (backUnits[i].phase == 4) {
								if (bossRenderer.stateOf(backUnits[i].slot) != 2) {
									bossRenderer.setState(backUnits[i].slot, 2);
									backUnits[i].state = 5;
									backUnits[i].phase = 5;
								}
							} else {
								if (backUnits[i].phase == 5) {
									if (bossRenderer.stateOf(backUnits[i].slot) == 3) {
										backUnits[i].phase = 0;
									}
								}
							}
						}
					}
					break;
				case 5 :
					if (backUnits[i].phase == 4) {
						if (bossRenderer.stateOf(backUnits[i].slot) != 2) {
							bossRenderer.setState(backUnits[i].slot, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (bossRenderer.stateOf(backUnits[i].slot) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 6 :
					if (backUnits[i].phase == 1) {
						if (economy.stateOf(2) != 3) {
							economy.placeUnit(2, bossRenderer.positionOf(backUnits[i].slot), baseY);
							economy.setState(2, 3);
							backUnits[i].phase = 2;
						}
					} else {
						if (backUnits[i].phase == 2) {
							if (economy.stateOf(2) == 4) {
								economy.setState(2, 4);
								backUnits[i].phase = 0;
								backUnits[i].state = 1;
							}
						}
					}
					// Unlike kinds 4 and 7, kind 6 tests this chain in the same pass as the launch
					// chain above, not as its else branch.
					if (backUnits[i].phase == 4) {
						if (bossRenderer.stateOf(backUnits[i].slot) != 2) {
							bossRenderer.setState(backUnits[i].slot, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (bossRenderer.stateOf(backUnits[i].slot) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 7 :
					if (backUnits[i].phase == 1) {
						if (economy.stateOf(0) != 3) {
							economy.placeUnit(0, bossRenderer.positionOf(backUnits[i].slot), baseY);
							economy.setState(0, 3);
							backUnits[i].phase = 2;
						}
					} else {
						if (backUnits[i].phase == 2) {
							if (economy.stateOf(0) == 4) {
								economy.setState(0, 4);
								backUnits[i].phase = 0;
								backUnits[i].state = 1;
							}
						} else {
							if (backUnits[i].phase == 4) {
								if (bossRenderer.stateOf(backUnits[i].slot) != 2) {
									bossRenderer.setState(backUnits[i].slot, 2);
									backUnits[i].state = 5;
									backUnits[i].phase = 5;
								}
							} else {
								if (backUnits[i].phase == 5) {
									if (bossRenderer.stateOf(backUnits[i].slot) == 3) {
										// Only kind 7 sets renderer state 4 when the phase 5 wait
										// ends.
										bossRenderer.setState(backUnits[i].slot, 4);
										backUnits[i].phase = 0;
									}
								}
							}
						}
					}
					break;
			}
		}
	}

    /**
     * Spawns the right-hand group once tower 6 falls, then drives walking, attacking and dying for
     * each active member.
     */
    public void updateRightUnits() {
		// Once tower 6 has fallen, the right-hand group is lined up behind it.
		if (towers[6].hp <= 0) {
			for (int i = lastTowerGroup.length - 1; i >= 0; i--) {
				// Spawning is held while idle. Units already active keep their place.
				if (!groupE[i].active && !idle) {
					if (!groupE[i].active && !idle) {
						groupE[i].active = true;
						// Members are lined up behind tower 6 one spacing apart. Example: tower x
						// 500, spacing 20 puts member 2 at 540.
						groupE[i].x = towers[6].x + (i * spacing);
						groupE[i].speed = 1;
					}
				}
			}
		}
		for (int i = 0; i < lastTowerGroup.length; i++) {
			if (groupE[i].active) {
				extraLayerC.placeUnit(groupE[i].slot, groupE[i].x, groupE[i].lane);
				// Only states below 3 are moved to state 4, so a unit already dying or in state 5
				// is left alone.
				if (groupE[i].hp <= 0 && groupE[i].state < 3) {
					groupE[i].state = 4;
				}
				switch (groupE[i].state) {
					case 0 :
						// Walks left by speed until the renderer position reaches limitOf(18).
						// Mode 2 holds the unit in place.
						if (extraLayerC.positionOf(groupE[i].slot) > extraLayerC.limitOf(18) && groupE[i].mode != 2) {
							extraLayerC.placeUnit(groupE[i].slot, groupE[i].x -= groupE[i].speed, extraLayerC.speedOf(groupE[i].slot));
						}
						// Runs the whole-group pass once for every member in state 0, so it can
						// run several times per call. Modes 1 and 2 are held back by nextTick, but
						// mode 3 spends one count on each run.
						stepRightStates();
						break;
					case 1 :
						// With no target the unit goes back to walking, and break leaves the
						// switch.
						if (groupE[i].targetIndex == -1) {
							groupE[i].state = 0;
							break;
						}
						extraLayerC.setState(groupE[i].slot, 1);
						groupE[i].speed = 0;
						if (groupE[i].hasTarget) {
							for (int j = 0; j < 4; j++) {
								// The j loop repeats one check, but the timer moves 1000 ahead on
								// a hit, so at most one hit lands per call.
								if (clock >= groupE[i].timer) {
									towers[groupE[i].targetIndex].hp -= groupE[i].damage;
									groupE[i].timer = clock + 1000;
									// Phase 1 tells runRightCommands that kinds 4, 6 and 7 should
									// launch from the economy board.
									groupE[i].phase = 1;
									if (groupE[i].targetIndex == 0) {
										boardLayer.setState(0, 27);
									}
								}
								// Needed because the check below sets targetIndex to -1 inside
								// this loop, and the next pass would then index towers with -1.
								if (groupE[i].targetIndex == -1) {
									groupE[i].state = 0;
									break;
								}
								if (towers[groupE[i].targetIndex].hp <= 0) {
									// Clearing hasTarget lets the next search consider units
									// again.
									groupE[i].targetIndex = -1;
									groupE[i].state = 0;
									groupE[i].hasTarget = false;
									extraLayerC.setState(groupE[i].slot, 0);
								}
							}
						} else {
							if (clock >= groupE[i].timer) {
								units[groupE[i].targetIndex].hp -= groupE[i].damage;
								groupE[i].timer = clock + 1000;
								groupE[i].phase = 1;
							}
							if (units[groupE[i].targetIndex].hp <= 0) {
								groupE[i].targetIndex = -1;
								groupE[i].state = 0;
								extraLayerC.setState(groupE[i].slot, 0);
							}
						}
						break;
					case 4 :
						groupE[i].speed = 0;
						// Phase 4 is picked up by runRightCommands, which starts the renderer's
						// state 2 and moves the unit to state 5.
						groupE[i].phase = 4;
						break;
				}
			}
		}
	}

    /**
     * Same halting, mode and targeting rules as updateLeftUnits, applied to groupE.
     */
    public void stepRightStates() {
		int delayTick = 0;
		for (int i = 0; i < lastTowerGroup.length; i++) {
			if (((i + 1 < lastTowerGroup.length) && (groupE[(i + 1)].hp > 0)) && (groupE[i].x - spacing == groupE[(i + 1)].x)) {
				groupE[i].speed = 0;
			} else {
				groupE[i].speed = 1;
			}
			switch (groupE[i].mode) {
				case 1 :
					if (groupE[i].count > 0 && clock >= groupE[i].nextTick) {
						groupE[i].hp -= groupE[i].delta;
						groupE[i].nextTick = clock + 1000;
						groupE[i].count--;
					}
					if (groupE[i].count == 0) {
						groupE[i].mode = 0;
					}
					break;
				case 2 :
					if (groupE[i].count > 0 && clock >= groupE[i].nextTick) {
						groupE[i].speed = 0;
						groupE[i].nextTick = clock + 1000;
						groupE[i].count--;
					}
					if (groupE[i].count == 0) {
						groupE[i].mode = 0;
						groupE[i].speed = 1;
					}
					break;
				case 3 :
					if (groupE[i].count > 0 && clock >= groupE[i].nextTick) {
						delayTick = groupE[i].timer - clock;
						if ((delayTick) < 4000) {
							groupE[i].timer += groupE[i].delta;
						}
						groupE[i].count--;
					}
					if (groupE[i].count == 0) {
						groupE[i].mode = 0;
					}
					break;
			}
			if (groupE[i].targetIndex == -1) {
				for (int k = 0; k < 8; k++) {
					switch (groupE[i].kind) {
						case 1 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && groupE[i].x - spacing * 1 <= towers[j].x) {
									groupE[i].hasTarget = true;
									groupE[i].state = 1;
									groupE[i].targetIndex = j;
								}
							}
							if (!groupE[i].hasTarget && groupE[i].x - spacing * 1 <= units[k].x) {
								groupE[i].state = 1;
								groupE[i].targetIndex = k;
							}
							break;
						case 2 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && groupE[i].x - spacing * 2 <= towers[j].x) {
									groupE[i].hasTarget = true;
									groupE[i].state = 1;
									groupE[i].targetIndex = j;
								}
							}
							if (!groupE[i].hasTarget && groupE[i].x - spacing * 2 <= units[k].x) {
								groupE[i].state = 1;
								groupE[i].targetIndex = k;
							}
							break;
						case 3 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && groupE[i].x - spacing * 1 <= towers[j].x) {
									groupE[i].hasTarget = true;
									groupE[i].state = 1;
									groupE[i].targetIndex = j;
								}
							}
							if (!groupE[i].hasTarget && groupE[i].x - spacing * 1 <= units[k].x) {
								groupE[i].state = 1;
								groupE[i].targetIndex = k;
							}
							break;
						case 4 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && groupE[i].x - spacing * 6 <= towers[j].x) {
									groupE[i].hasTarget = true;
									groupE[i].state = 1;
									groupE[i].targetIndex = j;
								}
							}
							if (!groupE[i].hasTarget && groupE[i].x - spacing * 6 <= units[k].x) {
								groupE[i].state = 1;
								groupE[i].targetIndex = k;
							}
							break;
						case 5 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && groupE[i].x - spacing * 1 <= towers[j].x) {
									groupE[i].hasTarget = true;
									groupE[i].state = 1;
									groupE[i].targetIndex = j;
								}
							}
							if (!groupE[i].hasTarget && groupE[i].x - spacing * 1 <= units[k].x) {
								groupE[i].state = 1;
								groupE[i].targetIndex = k;
							}
							break;
						case 6 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && groupE[i].x - spacing * 6 <= towers[j].x) {
									groupE[i].hasTarget = true;
									groupE[i].state = 1;
									groupE[i].targetIndex = j;
								}
							}
							if (!groupE[i].hasTarget && groupE[i].x - spacing * 6 <= units[k].x) {
								groupE[i].state = 1;
								groupE[i].targetIndex = k;
							}
							break;
						case 7 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].hp > 0 && groupE[i].x - spacing * 4 <= towers[j].x) {
									groupE[i].hasTarget = true;
									groupE[i].state = 1;
									groupE[i].targetIndex = j;
								}
							}
							if (!groupE[i].hasTarget && groupE[i].x - spacing * 4 <= units[k].x) {
								groupE[i].state = 1;
								groupE[i].targetIndex = k;
							}
							break;
					}
				}
			}
		}
	}

    /**
     * Same phase handling as runLeftCommands, for groupE on extraLayerC. It shares the economy
     * entries with the left group.
     */
    public void runRightCommands() {
		for (int i = 0; i < lastTowerGroup.length; i++) {
			switch (groupE[i].kind) {
				case 1 :
					if (groupE[i].phase == 4) {
						if (extraLayerC.stateOf(groupE[i].slot) != 2) {
							extraLayerC.setState(groupE[i].slot, 2);
							groupE[i].state = 5;
							groupE[i].phase = 5;
						}
					} else {
						if (groupE[i].phase == 5) {
							if (extraLayerC.stateOf(groupE[i].slot) == 3) {
								groupE[i].phase = 0;
							}
						}
					}
					break;
				case 2 :
					if (groupE[i].phase == 4) {
						if (extraLayerC.stateOf(groupE[i].slot) != 2) {
							extraLayerC.setState(groupE[i].slot, 2);
							groupE[i].state = 5;
							groupE[i].phase = 5;
						}
					} else {
						if (groupE[i].phase == 5) {
							if (extraLayerC.stateOf(groupE[i].slot) == 3) {
								groupE[i].phase = 0;
							}
						}
					}
					break;
				case 3 :
					if (groupE[i].phase == 4) {
						if (extraLayerC.stateOf(groupE[i].slot) != 2) {
							extraLayerC.setState(groupE[i].slot, 2);
							groupE[i].state = 5;
							groupE[i].phase = 5;
						}
					} else {
						if (groupE[i].phase == 5) {
							if (extraLayerC.stateOf(groupE[i].slot) == 3) {
								groupE[i].phase = 0;
							}
						}
					}
					break;
				case 4 :
					if (groupE[i].phase == 1) {
						// Economy entry 1 is shared with left kind 4. Launching waits until the
						// entry leaves state 3, so a second launcher stays in phase 1 until then.
						if (economy.stateOf(1) != 3) {
							economy.placeUnit(1, extraLayerC.positionOf(groupE[i].slot), baseY);
							economy.setState(1, 3);
							groupE[i].phase = 2;
						}
					} else {
						if (groupE[i].phase == 2) {
							if (economy.stateOf(1) == 4) {
								economy.setState(1, 4);
								groupE[i].phase = 0;
								groupE[i].state = 1;
							}
						} else {
							if (groupE[i].phase == 4) {
								if (extraLayerC.stateOf(groupE[i].slot) != 2) {
									extraLayerC.setState(groupE[i].slot, 2);
									groupE[i].state = 5;
									groupE[i].phase = 5;
								}
							} else {
								if (groupE[i].phase == 5) {
									if (extraLayerC.stateOf(groupE[i].slot) == 3) {
										groupE[i].phase = 0;
									}
								}
							}
						}
					}
					break;
				case 5 :
					if (groupE[i].phase == 4) {
						if (extraLayerC.stateOf(groupE[i].slot) != 2) {
							extraLayerC.setState(groupE[i].slot, 2);
							groupE[i].state = 5;
							groupE[i].phase = 5;
						}
					} else {
						if (groupE[i].phase == 5) {
							if (extraLayerC.stateOf(groupE[i].slot) == 3) {
								groupE[i].phase = 0;
							}
						}
					}
					break;
				case 6 :
					if (groupE[i].phase == 1) {
						if (economy.stateOf(2) != 3) {
							economy.placeUnit(2, extraLayerC.positionOf(groupE[i].slot), baseY);
							economy.setState(2, 3);
							groupE[i].phase = 2;
						}
					} else {
						if (groupE[i].phase == 2) {
							if (economy.stateOf(2) == 4) {
								economy.setState(2, 4);
								groupE[i].phase = 0;
								groupE[i].state = 1;
							}
						}
					}
					if (groupE[i].phase == 4) {
						if (extraLayerC.stateOf(groupE[i].slot) != 2) {
							extraLayerC.setState(groupE[i].slot, 2);
							groupE[i].state = 5;
							groupE[i].phase = 5;
						}
					} else {
						if (groupE[i].phase == 5) {
							if (extraLayerC.stateOf(groupE[i].slot) == 3) {
								groupE[i].phase = 0;
							}
						}
					}
					break;
				case 7 :
					if (groupE[i].phase == 1) {
						if (economy.stateOf(0) != 3) {
							economy.placeUnit(0, extraLayerC.positionOf(groupE[i].slot), baseY);
							economy.setState(0, 3);
							groupE[i].phase = 2;
						}
					} else {
						if (groupE[i].phase == 2) {
							if (economy.stateOf(0) == 4) {
								economy.setState(0, 4);
								groupE[i].phase = 0;
								groupE[i].state = 1;
							}
						} else {
							if (groupE[i].phase == 4) {
								if (extraLayerC.stateOf(groupE[i].slot) != 2) {
									extraLayerC.setState(groupE[i].slot, 2);
									groupE[i].state = 5;
									groupE[i].phase = 5;
								}
							} else {
								if (groupE[i].phase == 5) {
									if (extraLayerC.stateOf(groupE[i].slot) == 3) {
										extraLayerC.setState(groupE[i].slot, 4);
										groupE[i].phase = 0;
									}
								}
							}
						}
					}
					break;
			}
		}
	}

}

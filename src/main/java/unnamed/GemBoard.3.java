package unnamed;

/**
 * Drives the eight player units each tick: walking into formation behind the leader, picking
 * targets, attacking on a fixed hit interval, a one-tick heal state and a dying state.
 */
public class GemBoard extends BattleBase {
    Board gemView;
    Board evaluator;
    Board cursorLayer;
    Board scoreLayer;
    Board boardLayer;
    Board borderLayer;
    Board boardPanel;
    Board gameOverSprites;
    int[] cooldowns = new int[8];
    /**
     * Extra damage fraction added on top of base damage for enemies, backUnits, groupE and towers.
     * 0.0 means base damage only.
     */
    double bonusRatio = 0.0;
    Unit[] units = new Unit[8];
    /**
     * Y coordinate at which all units are drawn in updateUnits.
     */
    int baseY;
    /**
     * Index into towers or colUnits chosen for the current attack, -1 when none. It is shared by
     * all units rather than kept per unit.
     */
    int targetIndex;
    boolean flagA;
    boolean attackPending;
    Unit[] colUnits;
    Unit[] enemies;
    Unit[] backUnits;
    Unit[] groupE;
    int[] gemSlots;
    /**
     * Spacing between neighbouring formation slots in updateUnits.
     */
    int gapA;
    /**
     * Index in units of the unit that leads the formation.
     */
    int gapC;
    Unit[] towers;

    /**
     * Advances each active unit one tick through its state: 0 walks and looks for a target, 1
     * attacks, 2 waits for an order animation, 3 heals once, 4 dies. Positions and heals change by
     * a fixed amount per call, so the call rate sets movement and healing speed.
     */
    public void updateUnits() {
        // The loop bound 8 matches the length of units and cooldowns.
        for (int i = 0; i < 8; i++) {
            // Inactive slots are skipped entirely, including the death check.
            if (!units[i].active) continue;
            // The death check runs before the switch, so a unit killed this tick already plays the
            // state 4 branch in the same pass.
            if (units[i].health <= 0) {
                units[i].target = -1;
                units[i].state = 4;
                units[i].ready = 0;
            }
            switch (units[i].state) {
                case 0: {
                    // step stays 1 while towers[7] is active. Once it is not, the leader only
                    // keeps moving while pos + gapA is more than 10 short of towers[7].pos, so it
                    // halts just in front of it. Followers ignore step and keep their own pace of
                    // 2 per tick.
                    if ((towers[7].active) || (units[i].pos + this.gapA) < (towers[7].pos - 10)) {
                        units[i].step = 1;
                    } else {
                        units[i].step = 0;
                    }
                    // The animation is written only when it differs, so a unit already on
                    // animation 0 is left as it is each tick.
                    if (this.evaluator.getAnimation(units[i].handle) != 0) {
                        this.evaluator.setAnimation(units[i].handle, 0);
                    }
                    // Only the unit at index gapC moves at its own step. Every other unit walks at
                    // a fixed 2 per tick toward a slot set by its type relative to the leader's
                    // type. The slots run in type order 3, 4, 1, 2, 5, 6, 7, 8, each gapA apart. A
                    // follower stops at leader.pos + gapA * (its rank - leader's rank) in that
                    // order. A follower whose type equals the leader's, or lies outside 1 to 8,
                    // matches no branch, so it neither moves nor becomes ready here.
                    if (i == this.gapC) {
                        this.evaluator.setPosition(units[i].handle, units[i].pos += units[i].step, this.baseY);
                        // The leader is ready as soon as it has moved. ready is cleared again only
                        // by the death check above, so a follower that reached its slot stays
                        // ready while it walks after a leader that moved on.
                        units[i].ready = 1;
                    } else if (units[i].type == 3) {
                        // keep the spacing behind the leading unit, which depends on both unit types
                        if (units[gapC].type == 1) {
                            // With gapA = 20 and a type 1 leader at 100, a type 3 unit is two
                            // ranks earlier. It walks while pos <= 60 and is marked ready once
                            // past it. Because the test is <=, it can overshoot the slot by up to
                            // 2.
                            if (units[i].pos <= units[gapC].pos - this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 2) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 4) {
                            if (units[i].pos <= units[gapC].pos - this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 5) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 4) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 6) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 5) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 7) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 6) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 8) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 7) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 4) {
                        if (units[gapC].type == 1) {
                            if (units[i].pos <= units[gapC].pos - this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 2) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 3) {
                            // A plus sign means the follower's slot is ahead of the leader. Type 4
                            // ranks one after type 3, so with the leader at 100 and gapA 20 it
                            // walks until pos passes 120.
                            if (units[i].pos <= units[gapC].pos + this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 5) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 6) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 4) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 7) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 5) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 8) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 6) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 1) {
                        if (units[gapC].type == 2) {
                            if (units[i].pos <= units[gapC].pos - this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 3) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 4) {
                            if (units[i].pos <= units[gapC].pos + this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 5) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 6) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 7) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 4) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 8) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 5) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 2) {
                        if (units[gapC].type == 1) {
                            if (units[i].pos <= units[gapC].pos + this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 3) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 4) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 5) {
                            if (units[i].pos <= units[gapC].pos - this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 6) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 7) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 8) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 4) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 5) {
                        if (units[gapC].type == 1) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 2) {
                            if (units[i].pos <= units[gapC].pos + this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 3) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 4) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 4) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 6) {
                            if (units[i].pos <= units[gapC].pos - this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 7) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 8) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 6) {
                        if (units[gapC].type == 1) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 2) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 3) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 5) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 4) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 4) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 5) {
                            if (units[i].pos <= units[gapC].pos + this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 7) {
                            if (units[i].pos <= units[gapC].pos - this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 8) {
                            if (units[i].pos <= units[gapC].pos - this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 7) {
                        if (units[gapC].type == 1) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 4) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 2) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 3) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 6) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 4) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 5) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 5) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 6) {
                            if (units[i].pos <= units[gapC].pos + this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 8) {
                            if (units[i].pos <= units[gapC].pos - this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 8) {
                        if (units[gapC].type == 1) {
                            // Type 8 is the last rank, so every leader type puts its slot ahead.
                            // With a type 1 leader at 100 and gapA 20 it walks until pos passes
                            // 200.
                            if (units[i].pos <= units[gapC].pos + this.gapA * 5) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 2) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 4) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 3) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 7) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 4) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 6) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 5) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 3) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 6) {
                            if (units[i].pos <= units[gapC].pos + this.gapA * 2) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[gapC].type == 7) {
                            if (units[i].pos <= units[gapC].pos + this.gapA) {
                                this.evaluator.setPosition(units[i].handle, units[i].pos += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    }

                    // Called for every unit in state 0, before the ready check that reads the
                    // shared targetIndex and flagA.
                    assignTargets();

                    if (units[i].ready == 1) {
                        // flagA chooses between tower targets and colUnits targets. Only the tower
                        // path sets attackingTower, so a colUnits target later takes the fallback
                        // branch of state 1, which skips bonusRatio.
                        if (this.flagA) {
                            if (this.targetIndex != -1 && towers[this.targetIndex].health > 0) {
                                units[i].attackingTower = true;
                                units[i].state = 1;
                                units[i].target = this.targetIndex;
                            }
                        } else {
                            // targetIndex is checked against gemSlots.length here before colUnits
                            // is indexed.
                            if (this.targetIndex != -1 &&
                                    this.targetIndex < gemSlots.length &&
                                    colUnits[this.targetIndex].health > 0) {
                                units[i].state = 1;
                                units[i].target = this.targetIndex;
                            }
                        }
                    }

                    break;
                }
                case 1: {
                    // targetIndex, flagA and attackPending are shared by all units. One unit
                    // dropping out of the attack here clears the selection for every other unit
                    // too.
                    if (units[i].target == -1) {
                        units[i].state = 0;
                        this.targetIndex = -1;
                        units[i].attackingTower = false;
                        units[i].attackingEnemy = false;
                        units[i].attackingBack = false;
                        units[i].attackingGroup = false;
                        this.flagA = false;
                        this.attackPending = false;
                        break;
                    }
                    units[i].step = 0;
                    this.evaluator.setAnimation(units[i].handle, 1);
                    this.evaluator.setPosition(units[i].handle, units[i].pos, this.baseY);
                    units[i].visual = 1;
                    // Each branch hits units[i].target but tests death on the shared targetIndex,
                    // so the two are expected to hold the same index.
                    if (units[i].attackingEnemy) {
                        // This return ends the whole update for the tick, so units after i are not
                        // processed and advanceSlots is not called.
                        if (this.targetIndex > enemies.length) return;
                        // Hits land at most once per 1000 units of currentTime. The next hit is
                        // timed from the tick it landed, not from the previous nextHit, so a late
                        // tick also delays the following hit.
                        if (super.currentTime >= units[i].nextHit) {
                            // bonusRatio scales on top of base damage: damage 10 with bonusRatio
                            // 0.5 takes 15 off.
                            enemies[units[i].target].health -= units[i].damage +
                                    units[i].damage * this.bonusRatio;
                            units[i].nextHit = super.currentTime + 1000;
                        }
                        if (enemies[this.targetIndex].health <= 0) {
                            units[i].target = -1;
                            units[i].state = 0;
                            units[i].step = 1;
                            units[i].attackingEnemy = false;
                        }
                    } else if (units[i].attackingBack) {
                        if (this.targetIndex > backUnits.length) return;
                        if (super.currentTime >= units[i].nextHit) {
                            backUnits[units[i].target].health -= units[i].damage +
                                    units[i].damage * this.bonusRatio;
                            units[i].nextHit = super.currentTime + 1000;
                        }
                        if (backUnits[this.targetIndex].health <= 0) {
                            units[i].target = -1;
                            units[i].state = 0;
                            units[i].step = 1;
                            units[i].attackingBack = false;
                        }
                    } else if (units[i].attackingGroup) {
                        if (this.targetIndex > towers.length) return;
                        if (super.currentTime >= units[i].nextHit) {
                            groupE[units[i].target].health -= units[i].damage +
                                    units[i].damage * this.bonusRatio;
                            units[i].nextHit = super.currentTime + 1000;
                        }
                        if (this.targetIndex < groupE.length && groupE[this.targetIndex].health <= 0) {
                            units[i].target = -1;
                            units[i].state = 0;
                            units[i].step = 1;
                            units[i].attackingGroup = false;
                        }
                    } else if (units[i].attackingTower) {
                        if (this.targetIndex > towers.length) return;
                        if (super.currentTime >= units[i].nextHit) {
                            // Tower damage is truncated to an int after the bonus: damage 10 with
                            // bonusRatio 0.25 gives 12.5 and removes 12.
                            towers[units[i].target].health -= (int) (units[i].damage + units[i].damage * this.bonusRatio);
                            units[i].nextHit = super.currentTime + 1000;
                            // Hitting tower 7 also switches sprite 7 on boardLayer to animation
                            // 25, once per landed hit.
                            if (units[i].target == 7) {
                                this.boardLayer.setAnimation(7, 25);
                            }
                        }
                        if (towers[this.targetIndex].health <= 0) {
                            units[i].target = -1;
                            units[i].state = 0;
                            units[i].step = 1;
                            units[i].attackingTower = false;
                        }
                    } else {
                        // Fallback for targets picked without any attacking flag set, which are
                        // colUnits targets. Damage here ignores bonusRatio, and when the target
                        // dies, step and the flags are left as they were.
                        if (this.targetIndex > colUnits.length) return;
                        if (super.currentTime >= units[i].nextHit) {
                            colUnits[units[i].target].health -= units[i].damage;
                            units[i].nextHit = super.currentTime + 1000;
                        }
                        if (colUnits[units[i].target].health <= 0) {
                            units[i].target = -1;
                            units[i].state = 0;
                        }
                    }
                    // Runs after every attack tick that reaches this point, but not after the
                    // early break on a missing target or an out-of-range return.
                    advanceSlots();
                    break;
                }
                case 2: {
                    // Units not attacking a tower wait here until applyOrder has brought their
                    // animation to 3, then go back to attacking. Losing the target sends them back
                    // to walking.
                    if (!units[i].attackingTower) {
                        if (units[i].target == -1) {
                            units[i].state = 0;
                        } else {
                            units[i].visual = 3;
                            applyOrder(i);
                            if (this.evaluator.getAnimation(units[i].handle) == 3) {
                                units[i].state = 1;
                            }
                        }
                    } else if (units[i].attackingEnemy) {
                        if (units[i].target == -1) {
                            units[i].state = 0;
                            break;
                        }
                        units[i].visual = 3;
                        applyOrder(i);
                        if (this.evaluator.getAnimation(units[i].handle) == 3) {
                            units[i].state = 1;
                        }
                    }
                    break;
                }
                case 3: {
                    this.scoreLayer.setAnimation(0, 1);
                    this.scoreLayer.setPosition(0, units[i].pos, units[i].y);
                    this.evaluator.setPosition(units[i].handle, units[i].pos += units[i].step, this.baseY);
                    // Heals a quarter of maxHealth by integer division and does not clamp.
                    // maxHealth 100 at health 90 ends at 115, and maxHealth 10 heals only 2.
                    if (units[i].health < units[i].maxHealth)
                        units[i].health += units[i].maxHealth / 4;
                    units[i].target = -1;
                    units[i].attackingTower = false;
                    units[i].attackingEnemy = false;
                    units[i].attackingBack = false;
                    units[i].attackingGroup = false;
                    // State 3 lasts a single tick. It clears the unit's own targeting but leaves
                    // the shared targetIndex and flagA untouched.
                    units[i].state = 0;
                    break;
                }

                case 4: {
                    // Dying units slide back one unit of pos per tick. Nothing in this method
                    // moves them out of state 4 or clears active, and the death check keeps
                    // forcing state 4 while health stays at or below 0.
                    this.evaluator.setAnimation(units[i].handle, 3);
                    this.evaluator.setPosition(units[i].handle, --units[i].pos, this.baseY);
                    break;
                }
            }
        }
    }
}

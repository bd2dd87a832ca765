package unnamed;

/**
 * Runs two sides of a battle. The eight entries of units drive sprites on scoreLayer. The colUnits
 * walk along bottomLayer and attack towers 0–3 or the units. Towers 4–7 act as their spawn points.
 */
public class GemBoard extends BattleBase{

	Layer evaluator;
	Layer bottomLayer;
	Layer frontLayer;
	Layer scoreLayer;
	Layer boardLayer;
	Layer hudLayer;
	Layer menuLayer;
	Layer effectLayer;
	boolean idle = true;
	Unit[] units = new Unit[8];
	int baseY;
	int targetIndex;
	boolean targetsTowers;
	Unit[] colUnits;
	int moveCount;
	int moveY;
	int[] gemSlots;
	int burstDelay;
	int burstSize;
	int rowStep;
	Unit[] towers;

	/**
	 * Advances the effect animation of each of the eight units by one tick. Every entry of units
	 * must be non-null. Each kind owns one scoreLayer slot, one evaluator position and one
	 * GameState.levels entry; kind 1, for example, uses slot 1, position 5 and levels[2]. State 0
	 * means idle, and every other state ends by returning to 0. A levels value outside 1–5 matches
	 * no case, so a unit in state 2 then stays in state 2.
	 */
	public void advanceSlots() {
		
		for(int i = 0; i < 8; i++) {
		
				
			switch(units[i].kind) {
			
			
				case 1:
		
					
					// Resets the sprite only when it isn't already showing 4, so repeated calls
					// don't snap it back to the start.
					if (units[i].state == 1) {
						if(scoreLayer.get(1) != 4)
						{
							scoreLayer.set(1, 4);
							scoreLayer.move(1, evaluator.position(5), baseY);
						}
						
						units[i].state = 2;
					} 
					else if(units[i].state == 2) {
						
					switch(GameState.levels[2]) { 
							case 1 :		
								if(scoreLayer.get(1) == 5) {
										scoreLayer.set(1, 7);
										units[i].state = 0;
								}
								break;
						
							case 2 :
							case 3 :		
								if(scoreLayer.get(1) == 10) {
									scoreLayer.set(1, 7);
									units[i].state = 0;
								}
								break;
								
							case 4 : 
							case 5 : 
								if(scoreLayer.get(1) == 15) {
									scoreLayer.set(1, 7);
									units[i].state = 0;
								}
								break;
							}
					}
					
					else if(units[i].state == 3) {
					// State 3 picks a start value by level, and state 4 waits for it plus 2. For
					// level 1 that means 5 and then 7; levels 2–3 give 10 and 12.
					switch(GameState.levels[2]) { 
							case 1 :		
										scoreLayer.set(1, 5);
										break;			

							case 2 :
							case 3 :		
									scoreLayer.set(1, 10);
									break;		
								
							case 4 : 
							case 5 :
								scoreLayer.set(1, 15);
								break;
						}
					scoreLayer.move(1, evaluator.position(5), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){
					
							// Any of the three end values is accepted, so levels is not read again
							// here.
							if(scoreLayer.get(1) == 7 || scoreLayer.get(1) == 12 || scoreLayer.get(1) == 17)
							{
								scoreLayer.set(1, 7);
								units[i].state = 0;
							}
					}
		
					break;
					
				case 2:
		
					if (units[i].state == 1) {
						if(scoreLayer.get(8) != 4)
						{
							scoreLayer.set(8, 4);
							scoreLayer.move(8, evaluator.position(4), baseY);
						}
						
						units[i].state = 2;
					} 
					else if(units[i].state == 2) {
						
					switch(GameState.levels[6]) { 
							case 1 :		
								if(scoreLayer.get(8) == 5) {
										scoreLayer.set(8, 6);
										units[i].state = 0;
								}
								break;
						
							case 2 :
							case 3 :
									if(scoreLayer.get(8) == 7) {
										scoreLayer.set(8, 8);
										units[i].state = 0;
									}
									break;
								
							case 4 : 
							case 5 :
									if(scoreLayer.get(8) == 9) {
										scoreLayer.set(8, 10);
										units[i].state = 0;
									}
									break;
							}
					}
					
					else if(units[i].state == 3) {
						// The start values 5, 7 and 9 end at 6, 8 and 10, one above each.
						switch(GameState.levels[6]) { 
							case 1:		
										scoreLayer.set(8, 5);
										break;			
								
							case 2 :
							case 3 :
										scoreLayer.set(8, 7);
										break;
								
							case 4 : 
							case 5 :
										scoreLayer.set(8, 9);
										break;		
								}
					scoreLayer.move(8, evaluator.position(4), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){
					
							if(scoreLayer.get(8) == 6 || scoreLayer.get(8) == 8 || scoreLayer.get(8) == 10)
							{
								scoreLayer.set(8, 6);
								units[i].state = 0;
							}
					}
					break;
					
				case 3:

					// Kind 3 stays in state 1 while its sprite travels 5 per call toward the
					// target. It stops once its position reaches the target's pos, which comes
					// from towers when targetsTowers is set and from colUnits otherwise. With
					// targetIndex at -1 it keeps moving and never stops.
					if (units[i].state == 1) {
						if(scoreLayer.get(4) != 4)
						{
								// The first entry places the sprite at the evaluator position.
								// Later calls advance from wherever it currently is.
								scoreLayer.move(4, evaluator.position(7), baseY);
								scoreLayer.set(4, 4);
						}
						if(targetsTowers)
						{
								scoreLayer.move(4, scoreLayer.position(4) + 5, scoreLayer.speed(4));

								if(targetIndex != -1 && scoreLayer.position(4) >= towers[targetIndex].pos)
								{
								
									scoreLayer.set(4, 6);
									units[i].state = 0;

								}
							}else {
								
								scoreLayer.move(4, scoreLayer.position(4) + 5, scoreLayer.speed(4));
								if(targetIndex != -1 && scoreLayer.position(4) >= colUnits[targetIndex].pos)
								{
									scoreLayer.set(4, 6);
									units[i].state = 0;
								}
								
							}

						
					} 
					else if(units[i].state == 2) {
					switch(GameState.levels[3]) { 

						case 1 :
								if(scoreLayer.get(4) >= 5) {	
									scoreLayer.set(4, 6);
									units[i].state = 0;
								}
								break;
						
						case 2 :
						case 3 :
								if(scoreLayer.get(4) >= 7) {
								
									scoreLayer.set(4, 6);
									units[i].state = 0;
								}
								break;
								
						case 4 :
						case 5 :
								if(scoreLayer.get(4) >= 8) {

									scoreLayer.set(4, 6);
									units[i].state = 0;
								}
								break;
						}
					}
					
					else if(units[i].state == 3) {
						// Same flight as state 1 at 10 per call. Arrival also sets phase to 1.
						if(scoreLayer.get(4) != 5)
						{
							scoreLayer.move(4, evaluator.position(7), baseY);
							scoreLayer.set(4, 5);

						}
						if(targetsTowers)
						{
							scoreLayer.move(4, scoreLayer.position(4) + 10, scoreLayer.speed(4));
							if(targetIndex != -1 && scoreLayer.position(4) >= towers[targetIndex].pos)
							{
								scoreLayer.set(4, 6);
								units[i].state = 0;
								units[i].phase = 1;

							}
						}else {
							
							scoreLayer.move(4, scoreLayer.position(4) + 10, scoreLayer.speed(4));
							if(targetIndex != -1 && scoreLayer.position(4) >= colUnits[targetIndex].pos)
							{
								scoreLayer.set(4, 6);
								units[i].state = 0;
								units[i].phase = 1;
							}
							
						}
					}
					else if(units[i].state == 4){
					
							if(scoreLayer.get(4) == 6)
							{
								scoreLayer.set(4, 6);
								units[i].state = 0;
							}
					}
					break;
					
				case 4:
		
					if (units[i].state == 1) {
						if(scoreLayer.get(5) != 4)
						{
							scoreLayer.move(5, evaluator.position(6), baseY);
							scoreLayer.set(5, 4);
						}
						if(targetsTowers)
						{
								scoreLayer.move(5, scoreLayer.position(5) + 3, scoreLayer.speed(5));
								// In tower mode, kind 4 only finishes against towers 4–7. Any
								// other targetIndex keeps it moving.
								if(targetIndex != -1 && targetIndex > 3 && targetIndex < 8 && scoreLayer.position(5) >= towers[targetIndex].pos)
								{
									scoreLayer.set(5, 6);
									units[i].state = 0;

								}
							}else {
								scoreLayer.move(5, scoreLayer.position(5) + 3, scoreLayer.speed(5));
								if(targetIndex != -1 && scoreLayer.position(5) >= colUnits[targetIndex].pos)
								{
									scoreLayer.set(5, 6);
									units[i].state = 0;
								}
							}
					}
					
					else if(units[i].state == 2) {
						switch(GameState.levels[7]) {
							case 1:
								if(scoreLayer.get(5) == 5) {
										scoreLayer.set(5, 6);
										units[i].state = 0;
								}
								break;

							case 2 : 
							case 3 : 
								if(scoreLayer.get(5) == 8) {
										scoreLayer.set(5, 6);
											units[i].state = 0;
								}
								break;
								
							case 4 :
							case 5 : 
								if(scoreLayer.get(5) == 9) {
										scoreLayer.set(5, 6);
										units[i].state = 0;
								}
								break;
							}
						
					}
					
					else if(units[i].state == 3) {
						if(scoreLayer.get(5) != 5)
						{
							scoreLayer.move(5, evaluator.position(6), baseY);
							scoreLayer.set(5, 5);
						}
						if(targetsTowers)
						{
							// Moves 5 per call here against 3 in state 1.
							scoreLayer.move(5, scoreLayer.position(5) + 5, scoreLayer.speed(5));
							if(targetIndex != -1 && scoreLayer.position(5) >= towers[targetIndex].pos)
							{
								scoreLayer.set(5, 6);
								units[i].state = 0;
								units[i].phase = 1;
							}
						}else {
							
							scoreLayer.move(5, scoreLayer.position(5) + 5, scoreLayer.speed(5));

							if(targetIndex != -1 && scoreLayer.position(5) >= colUnits[targetIndex].pos)
							{
								scoreLayer.set(5, 6);
								units[i].state = 0;
								units[i].phase = 1;
							}
							
						}
					}
					else if(units[i].state == 4){
					
							if(scoreLayer.get(5) == 6)
							{
								scoreLayer.set(5, 6);
								units[i].state = 0;
							}
					}
					break;


				case 5:
		
					if (units[i].state == 1) {
						if(scoreLayer.get(3) != 4)
						{
							scoreLayer.move(3, evaluator.position(3), baseY);
							scoreLayer.set(3, 4);

						}
						units[i].state = 2;
					} else if(units[i].state == 2){
					
						switch(GameState.levels[1]) { 
							case 1 : 
									if(scoreLayer.get(3) == 5) {
										scoreLayer.set(3, 6);
										units[i].state = 0;
									}
									break;
								
							case 2 : 	
							case 3 : 
									if(scoreLayer.get(3) == 7) {
										scoreLayer.set(3, 6);
										units[i].state = 0;
									}
									break;
								
							case 4 : 
							case 5 : 
									if(scoreLayer.get(3) == 9) {
										scoreLayer.set(3, 6);
										units[i].state = 0;
									}
									break;
							}
					}
					
					else if(units[i].state == 3) {
						// The start values 5, 7 and 9 end at 6, 8 and 10.
						switch(GameState.levels[1]) {
							case 1 : 
										scoreLayer.set(3, 5);
									break;
							case 2 : 
							case 3 : 
								scoreLayer.set(3, 7);
								break;
							case 4 : 
							case 5 : 
								scoreLayer.set(3, 9);
								break;
							}
					scoreLayer.move(3, evaluator.position(3), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){
					
							if(scoreLayer.get(3) == 6 || scoreLayer.get(3) == 8 || scoreLayer.get(3) == 10 )
							{
								scoreLayer.set(3, 6);
								units[i].state = 0;
							}
					}
					break;
					
				case 6:
		
					if (units[i].state == 1) {
						if(scoreLayer.get(2) != 4)
						{
							scoreLayer.move(2, evaluator.position(2), baseY);
							scoreLayer.set(2, 4);
						}
						units[i].state = 2;
					} 
					else if(units[i].state == 2) {
						switch(GameState.levels[5]) { 
							case 1 : 
								if(scoreLayer.get(2) == 6) {
									scoreLayer.set(2, 9);
									units[i].state = 0;
								}
								break;
							case	2 : 	
							case	3 : 
								if(scoreLayer.get(2) == 10) {
									scoreLayer.set(2, 9);
									units[i].state = 0;
								}
								break;	
							case 4 :
							case 5 :
								if(scoreLayer.get(2) == 14) {
									scoreLayer.set(2, 9);
									units[i].state = 0;
								}
								break;	
						}
					}
					else if(units[i].state == 3) {
						// The start values 6, 10 and 14 end at 9, 13 and 17, three above each.
						switch(GameState.levels[5]) {
							case 1 : 
									scoreLayer.set(2, 6);
									break;
							case 2 : 
							case 3 : 
									scoreLayer.set(2, 10);
									break;
							case 4 : 
							case 5 : 
								scoreLayer.set(2, 14);
								break;	
						}
						
					scoreLayer.move(2, evaluator.position(2), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){
					
							if(scoreLayer.get(2) == 9 || scoreLayer.get(2) == 13 || scoreLayer.get(2) == 17)
							{
								scoreLayer.set(2, 9);
								units[i].state = 0;
							}
					}
				
				
					break;
					
				case 7:

					// Kinds 7 and 8 react only to state 3. A unit left in state 1 or 2 is ignored.
					if(units[i].state == 3) {

						switch(GameState.levels[0]) {
							case 1 : 
									scoreLayer.set(6, 4);
									break;
							case 2 : 
							case 3 : 
									scoreLayer.set(6, 7);
									break;
							case 4 : 
							case 5 : 
									scoreLayer.set(6, 10);
									break;	
							}

					scoreLayer.move(6, evaluator.position(1), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){
					
							if(scoreLayer.get(6) == 6 || scoreLayer.get(6) == 9 || scoreLayer.get(6) == 12)
							{
								scoreLayer.set(6, 6);
								units[i].state = 0;
							}
					}
					break;
							
				case 8:
		
					if(units[i].state == 3) {

						switch(GameState.levels[4]) {
							case 1 : 
									scoreLayer.set(7, 4);
									break;
							case 2 : 
							case 3 : 
									scoreLayer.set(7, 6);
									break;
							case 4 : 
							case 5 : 
								scoreLayer.set(7, 8);
								break;	
							}
						
					// This x is offset by the slot's own limit, unlike the other kinds.
					scoreLayer.move(7, evaluator.position(0) + scoreLayer.limit(7), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){
					
							if(scoreLayer.get(7) == 5 || scoreLayer.get(7) == 7 || scoreLayer.get(7) == 9)
							{
								scoreLayer.set(7, 5);
								units[i].state = 0;
							}
					}

					break;
					
				default:
					break;
			}
		}
	}
	
	/**
	 * Spawns colUnits and advances each active one by one tick. colUnits must hold at least
	 * gemSlots.length entries, and towers at least 8.
	 */
	public void updateUnits2() {


		// After one spawn moveCount moves into the future, so the rest of this pass fails the
		// elapsed check. That gives at most one spawn per call as long as burstDelay is positive.
		for (int i = gemSlots.length - 1; i >= 0; i--) { 
			if (!colUnits[i].active && !idle) {
				if (super.elapsed >= moveCount) {
					 
					colUnits[i].active = true;
					
					// Spawns at the first of towers 4–7 that is active with hp of zero or more,
					// and at 1000 if none qualifies.
					if(towers[4].active && towers[4].hp >= 0)
						colUnits[i].pos = towers[4].pos;
					else if(towers[5].active && towers[5].hp >= 0)
						colUnits[i].pos = towers[5].pos;
					else if(towers[6].active && towers[6].hp >= 0)
						colUnits[i].pos = towers[6].pos;
					else if(towers[7].active && towers[7].hp >= 0)
						colUnits[i].pos = towers[7].pos;
					else
						colUnits[i].pos = 1000;

					
					
							
					// pause longer after each full burst of spawns
					if(moveY >= burstSize) {		
						// moveY is reset to 0 and then incremented to 1 below. With burstSize 3,
						// the long pauses follow spawns 4, 7, 10 and so on, and the other gaps are
						// 1000.
						moveCount = super.elapsed + burstDelay;
						moveY = 0;
					} else {
						
						moveCount = super.elapsed + 1000;	
					}
						colUnits[i].step = 1;
					moveY++;
				}
			}
		}

		for(int i = 0; i < gemSlots.length; i++) {
			
			if(colUnits[i].active) { 
				bottomLayer.move(colUnits[i].slot, colUnits[i].pos, colUnits[i].lane);
				// Phase 3 and above are left alone. Every other unit at zero hp goes to the death
				// phase.
				if(colUnits[i].hp <= 0 && colUnits[i].phase < 3) colUnits[i].phase = 4;
				switch(colUnits[i].phase) {
					case 0:
						// A frozen unit (mode 2) and one past limit(18) hold their position. pos
						// is decremented in place as well as passed on.
						if(bottomLayer.position(colUnits[i].slot) > bottomLayer.limit(18) && colUnits[i].mode != 2) {
							bottomLayer.move(colUnits[i].slot, colUnits[i].pos -= colUnits[i].step, bottomLayer.speed(colUnits[i].slot));	
						}
				
						// selectTargets processes every colUnit, and here it runs once per walking
						// unit per call. The nextTick and nextHit guards keep its effects to one
						// per 1000 of elapsed.
						selectTargets();
						break;
					case 1:
						if(colUnits[i].target  == -1) { colUnits[i].phase = 0; break;	}
						bottomLayer.set(colUnits[i].slot, 1);
						colUnits[i].step = 0;

						if(colUnits[i].engaged) { 
							
							// nextHit allows at most one hit across these four passes. After the
							// first, the passes only recheck whether the target died.
							for(int j = 0; j < 4; j++) {
								if(super.elapsed >= colUnits[i].nextHit) { 	
									// In this branch target indexes towers, and in the else branch
									// it indexes units.
									towers[colUnits[i].target].hp -= colUnits[i].damage;		
									colUnits[i].nextHit = super.elapsed + 1000;	
									colUnits[i].state = 1;
								if(colUnits[i].target == 0) 
									boardLayer.set(0, 27);
								}
								if(colUnits[i].target == -1) {
									colUnits[i].phase = 0;
									break;
								}
									if(towers[colUnits[i].target].hp <= 0) {
										colUnits[i].target = -1;
										colUnits[i].phase = 0;
										colUnits[i].engaged = false;
										bottomLayer.set(colUnits[i].slot, 0);
									}
								
							}
						
						} else {
							if(super.elapsed >= colUnits[i].nextHit) {	
								
							
								units[colUnits[i].target].hp -= colUnits[i].damage;		
								colUnits[i].nextHit = super.elapsed + 1000;	
								colUnits[i].state = 1;
							}
							
							if(units[colUnits[i].target].hp <= 0) {
								colUnits[i].target = -1;
								colUnits[i].phase = 0;
								bottomLayer.set(colUnits[i].slot, 0);
							}
							
						}
						break;
					case 4:
						colUnits[i].step = 0;
						
						// hp of -1 keeps this unit out of target selection, which requires hp of
						// zero or more.
						colUnits[i].state = 4;// kill unit
						colUnits[i].hp = -1;
						
							break;
					
					default:
						break;
				}
			}
		}
	}
	
	/**
	 * Sets each unit's step, applies its timed status effect and picks a target for units that
	 * have none.
	 */
	public void selectTargets() {
		for(int i = 0; i < gemSlots.length; i++) { 

			// Halts a unit that sits exactly rowStep ahead of the next, living unit. With rowStep
			// 20, a unit at 300 stops while the next is at 280.
			if(i + 1 < gemSlots.length && colUnits[i + 1].hp > 0 && colUnits[i].pos - rowStep == colUnits[i + 1].pos)
				colUnits[i].step = 0;
			else
				colUnits[i].step = 1;
			
			switch(colUnits[i].mode) {
				case 1: // damage over time
					// Deals amount once per 1000 for repeats ticks, then returns to mode 0.
					if(colUnits[i].repeats > 0 && super.elapsed >= colUnits[i].nextTick ) {	
						colUnits[i].hp -= colUnits[i].amount;		
						colUnits[i].nextTick = super.elapsed + 1000;	
						colUnits[i].repeats--;
					}
					if(colUnits[i].repeats == 0) {
						colUnits[i].mode = 0;
					}

					break;
				case 2: // freeze
					if(colUnits[i].repeats > 0 && super.elapsed >= colUnits[i].nextTick ) {
						// Walking already skips mode 2, and step is set back to 1 when the effect
						// ends.
						colUnits[i].step = 0;
						colUnits[i].nextTick = super.elapsed + 1000;	
						colUnits[i].repeats--;
					}
					if(colUnits[i].repeats == 0) {
						colUnits[i].mode = 0;
						colUnits[i].step = 1;
					}
					break;
					
				case 3: // delays the next hit
					// nextTick is not advanced in this mode, so once it has passed, every call
					// spends one repeat.
					if(colUnits[i].repeats > 0 && super.elapsed >= colUnits[i].nextTick ) {

					// nextHit is pushed back only while it lies less than 4000 ahead, which bounds
					// how far it can be delayed.
					if(colUnits[i].nextHit - super.elapsed < 4000)
					colUnits[i].nextHit += colUnits[i].amount;		

					colUnits[i].repeats--;
					}
					
					if(colUnits[i].repeats == 0) {
						colUnits[i].mode = 0;
					}

					break;
					
					default:
					break;
			}
			
			// Range is rowStep times a factor per kind: 1 for kinds 1, 3 and 5, 2 for kind 2, 4
			// for kind 7 and 6 for kinds 4 and 6. With rowStep 20 and factor 2, a unit at 200
			// reaches anything at 160 or beyond.
			if(colUnits[i].hp >= 0 && colUnits[i].phase <= 3 && colUnits[i].target == -1) { // only units without a target look for one

				for(int j = 0; j < 8; j++) {

						
						switch(colUnits[i].kind){
						
							case 1: 
								// The last tower in range wins. engaged is only cleared when that
								// tower dies, and while it is set, units are not considered.
								for(int k = 0; k < 4; k++) {
									if(towers[k].hp > 0 && colUnits[i].pos - rowStep * 1 <= towers[k].pos){
										colUnits[i].engaged = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								
								// Among units the last j in range wins, because j runs over all
								// eight.
								if(!colUnits[i].engaged && colUnits[i].pos - rowStep * 1 <= units[j].pos) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
								break;
							
							case 2: 

								for(int k = 0; k < 4; k++) {
									if(towers[k].hp > 0 && colUnits[i].pos - rowStep * 2 <= towers[k].pos){
										colUnits[i].engaged = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								if(!colUnits[i].engaged && colUnits[i].pos - rowStep * 2 <= units[j].pos) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}	
								break;
						
							case 3:

								for(int k = 0; k < 4; k++) {
									if(towers[k].hp > 0 && colUnits[i].pos - rowStep * 1 <= towers[k].pos){
										colUnits[i].engaged = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								
								if(!colUnits[i].engaged && colUnits[i].pos - rowStep * 1 <= units[j].pos) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
								break;
							
							case 4:

								for(int k = 0; k < 4; k++) {
									if(towers[k].hp > 0 && colUnits[i].pos - rowStep * 6 <= towers[k].pos){
										colUnits[i].engaged = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								
								if(!colUnits[i].engaged && colUnits[i].pos - rowStep * 6 <= units[j].pos) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}	
								break;
						
							case 5:
								for(int k = 0; k < 4; k++) {
									if(towers[k].hp > 0 && colUnits[i].pos - rowStep * 1 <= towers[k].pos){
										colUnits[i].engaged = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								
								if(!colUnits[i].engaged && colUnits[i].pos - rowStep * 1 <= units[j].pos) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
									break;
						
							case 6: 

								for(int k = 0; k < 4; k++) {
									if(towers[k].hp > 0 && colUnits[i].pos - rowStep * 6 <= towers[k].pos){
										colUnits[i].engaged = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								
								if(!colUnits[i].engaged && colUnits[i].pos - rowStep * 6 <= units[j].pos) 
								{	
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
								break;
							
							case 7:

								for(int k = 0; k < 4; k++) {
									if(towers[k].hp > 0 && colUnits[i].pos - rowStep * 4 <= towers[k].pos){
										colUnits[i].engaged = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								if(!colUnits[i].engaged && colUnits[i].pos - rowStep * 4 <= units[j].pos) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
								break;

							default:
								break;
						}
				}
			}
		}

	}

}

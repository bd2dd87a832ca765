package unnamed;

/**
 * Holds an 8x8 board in cellIds, indexed [x][y], and steps it through phases kept in hintIndex:
 * mark runs (4), remove (5), fall down (6, 7), slide right (8) and refill (2). The methods below
 * set the next value.
 */
public class GemBoard extends BattleBase {
	
	Board gemView, evaluator, cursorLayer, boardLayer, gameOverSprites;
	
	MenuLayer bottomMessage;
	
	/**
	 * Filled from gemView.getBounds: indexes 0 and 1 are the board origin, 2 and 3 the width and
	 * height of one cell.
	 */
	int[] boardRect  = new int[5];
	int[] pieceBounds = new int[5];
	int menuState = 0;
	
	// Gem type of every cell
	int[][] cellIds = new int[8][8];
	// Cells marked for removal
	boolean[][] cellLocked = new boolean[8][8];
	// Sprite id of every cell
	int[][] cellOrder = new int[8][8];

	boolean finished = false;	
	boolean idle = true;
	int lastScore = 0;
	
	// Coords of the pieces to swap
	int levelSlotA, levelSlotB, levelSlotC, levelSlotD, levelSlotE, levelSlotF;
	
	/**
	 * In attemptSwap these are the x and y of the second cell. levelSlotE and levelSlotF hold the
	 * first.
	 */
	int rows, columns;
	
	boolean dirty = false;
	int coins = 0;
	/**
	 * For falling piece n, fallFromCol and colScores hold the source x and y, and cooldowns and
	 * colHints the target x and y. A pass records at most one piece per column or row, so 8 slots
	 * suffice.
	 */
	int[] fallFromCol = new int[8];
	int[] colScores = new int[8];
	int[] cooldowns = new int[8];
	int[] colHints = new int[8];
	int fallFrame = 0;
	int pieceCount = 0; // Pieces falling
	boolean[] fallDone =  new boolean[9];
	int hintIndex = 0;
	int combo2 = 0;
	int elapsed = 0;
	int counter = 0;
	int bonusCount = 0;
	int endY = 0;
	boolean showHints = false;
	int autoMatchThreshold = 0;	
	int cellSize = 4;
	Unit[] units = new Unit[8]; // handler to the animated gems
	int moveY;
	int moveCount;
	int burstSize;
	int burstDelay;
	int gapA;
	int gapB;
	int gapC;
	int startY;
	int[] frameIds;
	int mode;

	/**
	 * Slides the two gems toward each other by half a cell per call, then swaps their types once
	 * both have reached the other cell. The cells must share a row or a column. When the x values
	 * differ, only horizontal movement happens. Example: with 40-pixel cells each call moves 20
	 * pixels, so a neighbour swap moves on two calls and completes on the third.
	 */
	public void attemptSwap() {
		boardRect = gemView.getBounds(0, 0);		
		int halfSquare = boardRect[2] /  2;
		int x1, x2;
		int y1, y2;
		x1 = gemView.getX(cellOrder[levelSlotE][levelSlotF]);
		y1 = gemView.getY(cellOrder[levelSlotE][levelSlotF]);
		x2 = gemView.getX(cellOrder[rows][columns]);
		y2 = gemView.getY(cellOrder[rows][columns]);
		boolean swapComplete1 = false, swapComplete2 = false;
		
		if (levelSlotE > rows) { /// on the right
			if (gemView.getX(cellOrder[levelSlotE][levelSlotF]) > (boardRect[0] + (rows * boardRect[2]))) {
				gemView.setPosition(cellOrder[levelSlotE][levelSlotF], x1 - halfSquare, y1);
			} else {
				swapComplete1 = true;
			}
			if (gemView.getX(cellOrder[rows][columns]) < (boardRect[0] + (levelSlotE * boardRect[2]))) {
				gemView.setPosition(cellOrder[rows][columns], x2 + halfSquare, y2);
			} else {
				swapComplete2 = true;
			}
		} else if (levelSlotE < rows) { /// on the left
			if (gemView.getX(cellOrder[levelSlotE][levelSlotF]) < (boardRect[0] + (rows * boardRect[2]))) {
				gemView.setPosition(cellOrder[levelSlotE][levelSlotF], x1 + halfSquare, y1);
			} else {
				swapComplete1 = true;
			}
			if (gemView.getX(cellOrder[rows][columns]) > (boardRect[0] + (levelSlotE * boardRect[2]))) {
				gemView.setPosition(cellOrder[rows][columns], x2 - halfSquare, y2);
			} else {
				swapComplete2 = true;
			}
		} else if (levelSlotF > columns) {
			// from below
			if (gemView.getY(cellOrder[levelSlotE][levelSlotF]) > (boardRect[1] + (columns * boardRect[3]))) {
				gemView.setPosition(cellOrder[levelSlotE][levelSlotF], x1, y1 - halfSquare);
			} else {
				swapComplete1 = true;
			}
			if (gemView.getY(cellOrder[rows][columns]) < (boardRect[1] + (levelSlotF * boardRect[3]))) {
				gemView.setPosition(cellOrder[rows][columns], x2, y2 + halfSquare);
			} else {
				swapComplete2 = true;
			}
		} else if (levelSlotF < columns) {
			/// from top
			if (gemView.getY(cellOrder[levelSlotE][levelSlotF]) < (boardRect[1] + (columns * boardRect[3]))) {
				gemView.setPosition(cellOrder[levelSlotE][levelSlotF], x1, y1 + halfSquare);
			} else {
				swapComplete1 = true;
			}
			if (gemView.getY(cellOrder[rows][columns]) > (boardRect[1] + (levelSlotF * boardRect[3]))) {
				gemView.setPosition(cellOrder[rows][columns], x2, y2 - halfSquare);
			} else {
				swapComplete2 = true;
			}
		}
		
		// The sprites are never exchanged. placeGems puts both back on their home cells and
		// updateGemSprites redraws them with the swapped types, which also absorbs any overshoot
		// from an odd cell width.
		if (swapComplete1 && swapComplete2) {
			clearMatches();
						
			// swap values
			int tmpValue = cellIds[levelSlotE][levelSlotF];
			cellIds[levelSlotE][levelSlotF] = cellIds[rows][columns];
			cellIds[rows][columns] = tmpValue;		
			
			// set on board
			placeGems();
			updateGemSprites();
			levelSlotA = -1;
			levelSlotB = -1;
			hintIndex = 0;
		}		
	}
	
	/** Marks groups of 3 or more equal gems in a row or column
	 */
	
	public void clearMatches() {		 
		// A run ends when the next cell differs or the row ends. Both paths reset same to 1, so a
		// run never carries into the next row or into the column scan. Empty cells (0) never start
		// a run. Example: equal types at x 2, 3 and 4 with a different one at x 5 reach same == 3
		// at x == 4, and cells 4, 3 and 2 are marked.
		int same = 1; /// same gem types in a row
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				if (x+1 != 8) {
					if (cellIds[x][y] == cellIds[(x+1)][y] && cellIds[x][y] != 0) {
						same++;
					} else {
						if (same >= 3) {														
							// x - 1 is inside the run, since a run of 3 or more ends at x.
							onSpriteEvent(cellIds[x-1][y], same);
							
							markColumnRun(x, y, same);
					
							 same = 1;
						} else {
							same = 1;
						}
					}
				} else {				 
					if (same >= 3) {
						onSpriteEvent(cellIds[x-1][y], same);
						markColumnRun(x,y,same);						
						 same = 1;
					} else {
						same = 1;
					}
				}
			}
		
		}
		
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				if (y+1 != 8) {
					if (cellIds[x][y] == cellIds[x][y+1] && cellIds[x][y] != 0) {
						same++;
					} else {
						if (same >= 3) {
							onSpriteEvent(cellIds[x][y-1], same);
							markRowRun(x, y, same);														
							same = 1;
						} else {
							same = 1;
						}
					}
				} else {
					if (same >= 3) {			
						onSpriteEvent(cellIds[x][y-1], same);
						markRowRun(x, y, same);								
						same = 1;
					} else {
						same = 1;
					}
				}
			}
		}
		
		// finished is set by the mark methods and cleared only at the end of
		// moveFallingGemsSideways, so it stays true through removal and falling.
		if (finished) {
		  hintIndex = 4;
			return;
		}
		
		// Empty cells get a random type. If any were filled, dirty stays set and phase 2 repeats,
		// so the new gems are scanned for runs before play resumes.
		if (dirty) {
			boolean empty = false;
			levelSlotA = -1;
			levelSlotB = -1;
			hintIndex = 0;
			
			dirty = false;
			
			// refill the empty cells
			for (int y = 0; y < cellIds.length; y++) {
				for (int x = 0; x < cellIds.length; x++) {
					if (cellIds[x][y] == 0) {
						cellIds[x][y] = randomGemType();
						empty = true;						
					}
				}
			}
			if (empty) {
				hintIndex = 2;
				dirty = true;
			}
			
			updateGemSprites();			
			
			// While idle, onSpriteEvent ignores runs, so runs made by the first fills score
			// nothing. idle ends on the first pass that finds no empty cell.
			if (idle) {
				combo2 = 0;
				if (!empty) {
					idle = false;
				}
				updateGemSprites();				

			}
			// Only a full board with no runs gets here. The threshold is set 3000 past
			// currentTime.
			if (hintIndex ==0) {
				findMatches();
				autoMatchThreshold = (super.currentTime  +3000);
			}
			return;
		}
		hintIndex = 3;
	}
	
	/**
	 * Marks the run ending at x in row y, from x back to x - same + 1, and records that a match
	 * was found.
	 */
	public void markColumnRun(int x, int y, int same) {
		int r = x - same;
		
		for (int found = x; found > r; found--) {
			cellLocked[found][y] = true;
		}
		
		finished = true;		
		
	}
	
	/**
	 * Like markColumnRun, along column x from y back to y - same + 1.
	 */
	public void markRowRun(int x, int y, int same) {
		int r = y - same;
		
		for (int found = y; found > r; found--) {
			cellLocked[x][found] = true;
		}
		
		finished = true;
		
	}
	
	
	
	/**
	 * Runs of 3, 4 and 5 become length 1, 2 and 3 and raise combo2 by 3, 4 and 5. A 3-run of the
	 * stage's favoured type (stage 1: type 4, 2: 5, 3: 3, 4: 2, 5: 1) adds 6 instead. Increments
	 * apply only while combo2 < 100, so it can reach 105, e.g. 98 + 6 = 104.
	 */
	public void onSpriteEvent(int id, int length) {
		if (idle)
			return;
		
		boolean unitJustFallen = false;
		boolean unitJustJumped = false;
		int classicLength = length;
		
		switch (classicLength) {
		 case 3:
			length = 1;
			 if (combo2 < 100) {switch (GameState.stage) {
			    case 0:
			    	combo2 += 3;
			     break;
			    case 1:
			    	if (id == 4) {
			    		combo2 += 6;
			    	} else {
			    		combo2 += 3;
			    	}
			     break;
			    case 2:
			    	if (id == 5) {
			    		combo2 += 6;
			    	} else {
			    		combo2 += 3;
			    	}
			     
			     break;
			    case 3:
			    	if (id == 3) {
			    		
			    		combo2 += 6;
			    	} else {
			    		
			    		combo2 += 3;
			    	}
			     break;
			    case 4:
			    	if (id == 2) {
			    		
			    		combo2 += 6;
			    	} else {
			    		
			    		combo2 += 3;
			    	}
			     break;
			    case 5:
			    	if (id == 1) {
			    		
			    		combo2 += 6;
			    	} else {
			    		
			    		combo2 += 3;
			    	}
			     break;
			    default:
			     break;
			    }
			 }
			 break;
		case 4:
			length = 2;
			 if (combo2 < 100) {
			    combo2 += 4;
			
			 }
			 break;
		case 5:
			length = 3;
			 if (combo2 < 100) {
			    combo2 += 5;
			
			 }
			 break;
		default:
			break;
		}
		// firstly, add score and emphasis effect
		switch (id) {
		// Type 1 only scores: 100 for a 3-run and 200 for a longer one, doubled at stage 5. Types
		// 2 to 5 each drive a pair of units, the odd-indexed one for a 3-run and the even-indexed
		// one for a 4- or 5-run.
		case 1:
			switch (length) {
			case 1:
				if (GameState.stage == 5) {
					lastScore += (100 * 2);					
				} else {
					lastScore += 100;
				}
				break;
			case 2:
			case 3:
				if (GameState.stage == 5) {
					lastScore += (100 * 4);					
				} else {
					lastScore += 200;
				}
				break;
			default:
				break;
			}
			break;
		case 2:
			switch (length) {
			case 1:
				// An inactive unit is switched on at frameIds[0]. An active one jumps from state
				// 0, falls from state 1 unless busy, and restarts from state 4. The two flags
				// drive the help messages.
				if (!units[5].active) {
					units[5].active = true;
					units[5].frame = frameIds[0];
				} else {
					switch (units[5].state) {
					case 0:
						units[5].state = 3;
						unitJustJumped = true;
						break;
					case 1:
						if (!units[5].busy) {
							units[5].state = 2;
							unitJustFallen = true;
							
							evaluator.setFrame(units[5].spriteId,2);
						}
						
						break;
					case 4:
						units[5].state = 0;
						units[5].frame = frameIds[0];
						units[5].restart();
						break;
					default:
						break;
					}
				}
				
				
				break;
			case 2:
			case 3:
				if (!units[4].active) {
					units[4].active = true;
					units[4].frame = frameIds[0];
				} else {
					switch (units[4].state) {
					case 0:
						units[4].state = 3;
						unitJustJumped = true;
						break;
					case 1:
						if (!units[4].busy) {
							units[4].state = 2;
							unitJustFallen = true;
					
							evaluator.setFrame(units[4].spriteId,2);
						}
					
						break;
					case 4:
						units[4].state = 0;
						units[4].frame = frameIds[0];
						units[4].restart();
					break;
					default:
						break;
					}
				}
				break;
			default:
				break;
			} // unit
			
			break;
		case 3:
			switch (length) {
			case 1:
				if (!units[7].active) {
					units[7].active = true;
					units[7].frame = frameIds[0];
				} else {
					switch (units[7].state) {
					case 0:
						units[7].state = 3;
						unitJustJumped = true;
						break;
					case 1:
						if (!units[7].busy) {
							units[7].state = 2;
							unitJustFallen = true;
						
							evaluator.setFrame(units[6].spriteId,2);
						}
						break;
					case 4:
						units[7].state = 2;
						units[7].frame = frameIds[0];
						units[7].restart();
						break;
					default:
						break;
					}
				}
				
				
				break;
			case 2:
			case 3:
				if (!units[6].active) {
					units[6].active = true;
					units[6].frame = frameIds[0];
				} else {
					switch (units[6].state) {
					case 0:
						units[6].state = 3;
						unitJustJumped = true;
						break;
					case 1:
						if (!units[6].busy) {
							units[6].state = 2;
							unitJustFallen = true;
							
							evaluator.setFrame(units[7].spriteId,2);
						}
						break;
					case 4:
						units[6].state = 0;
						units[6].frame = frameIds[0];
						units[6].restart();
						break;
					default:
						break;
					}
				} // len
				break;
			default:
				break;
			} // unit
			break;
		case 4:
		switch (length) {
		case 1:
			if (!units[3].active) {
				units[3].active = true;
				units[3].frame = frameIds[0];
			} else {
				switch (units[3].state) {
				case 0:
					units[3].state = 3;
					unitJustJumped = true;
					break;
				case 1:
					if (!units[3].busy) {
						units[3].state = 2;
						unitJustFallen = true;
						
						evaluator.setFrame(units[3].spriteId,2);
					}
					break;
					case 4:
						units[3].frame = frameIds[0];
						units[3].state = 0;
						units[3].restart();
						break;
					default:
						break;
				}
			}
						
			
			break;
		case 2:
		case 3:
			if (!units[2].active) {
				units[2].active = true;
				units[2].frame = frameIds[0];
			} else {
				switch (units[2].state) {
				case 0:
					units[2].state = 3;
					unitJustJumped = true;
					break;
				case 1:
					if (!units[2].busy) {
						units[2].state = 2;
						unitJustFallen = true;
					
						evaluator.setFrame(units[2].spriteId,2);
					}
					break;
					case 4:
						units[2].frame = frameIds[0];
						units[2].state = 0;
						units[2].restart();
						break;
					default:
						break;
				}
			}
			break;
		default:
			break;
		} // case of len			
			break;
		case 5:
		switch (length) {
		case 1:
			if (!units[1].active) {
				units[1].active = true;
				units[1].frame = frameIds[0];
			} else {
				switch (units[1].state) {
				case 0:
					units[1].state = 3;
					unitJustJumped = true;
					break;
				case 1:
					if (!units[1].busy) {
						units[1].state = 2;
						unitJustFallen = true;
					
						evaluator.setFrame(units[1].spriteId,2);
					}
					break;
					case 4:
						units[1].frame = frameIds[0];
						units[1].state = 0;
						units[1].restart();
						break;
					default:
						break;
				}
			}
						
			
			break;
		case 2:
		case 3:
			if (!units[0].active) {
				units[0].active = true;
				units[0].frame = frameIds[0];
			} else {
				switch (units[0].state) {
				case 0:
					units[0].state = 3;
					unitJustJumped = true;
					break;
				case 1:
					if (!units[0].busy) {
						units[0].state = 2;
						unitJustFallen = true;
				
						evaluator.setFrame(units[0].spriteId,2);
					}
					break;
					case 4:
						units[0].frame = frameIds[0];
						units[0].state = 0;
						units[0].restart();
						break;
					default:
						break;
				}
			} 
			break;
		default:
			break;
		} // len
			break;
		default:
			break;
		} // unit
		
		// Help advances from 0 to 1 on any run of type 2 to 5, from 1 to 2 only on a jump, and
		// from 2 to 3 only on a fall. At 3 no further message is shown.
		if (Settings.friendlyHelp == 1) {
			switch (id) {
			
				case 2:
				case 3:
				case 4:
				case 5:
					if (menuState == 0) {
						bottomMessage.setVisible(true);
						gameOverSprites.setVisible(true);
						bottomMessage.setText(Strings.get(51));
						menuState = 1;
					} else if (unitJustJumped && menuState == 1) {
						bottomMessage.setVisible(true);
						gameOverSprites.setVisible(true);
						bottomMessage.setText(Strings.get(53));
						menuState = 2;
					} else if (unitJustFallen && menuState == 2) {
						bottomMessage.setVisible(true);
						gameOverSprites.setVisible(true);
						bottomMessage.setText(Strings.get(52));
						menuState = 3;
					}
					break;
				default:
					break;
			} // help
		}
		
	}

	
	/**
	 * Clears every marked cell and holds the phase until 400 time units after the last removal.
	 * elapsed and counter keep the first cell of the latest stretch of consecutive marked cells in
	 * scan order, and bonusCount and endY keep the last marked cell.
	 */
	public void removeMarked() { // removes the marked gems
		// Same numbering as placeGems: sprite 1 + y * 8 + x, so cell (2, 1) is sprite 11.
		int positionIndex = 1;
		for (int y = 0; y < cellIds.length; y++) {
			for (int x = 0; x < cellIds.length; x++) {
				if (cellLocked[x][y]) {
					
					setSpriteType(positionIndex,cellIds[x][y]); 
					cellIds[x][y] = 0;
					cellLocked[x][y] = false;
					coins = (super.currentTime + 400);
					if (!showHints) {
						elapsed = gemView.getX(cellOrder[x][y]);					
						counter = gemView.getY(cellOrder[x][y]);
						showHints = true;
					}
					bonusCount = gemView.getX(cellOrder[x][y]);
					endY = gemView.getY(cellOrder[x][y]);		
										
				} else {
					showHints = false;
					
				}
				positionIndex++;
			}
		}
		
		if (idle) {
			coins = super.currentTime;
		}
		// A later call with nothing marked keeps the old deadline, so the phase advances only once
		// it has passed.
		if (super.currentTime >= coins) {
			hintIndex = 5;	
		}
		
	}
	
	// For each column, finds the lowest empty cell and the gem above it that has to fall into it
	public void collectFallingGems() {
		
		boardRect = gemView.getBounds(0, 0);
		int d2 = boardRect[2] / 5;
				
		int n = 0;
		boolean foundOne = false;
		
		// Row 0 is never a target. The lowest empty cell with a gem above it is recorded and the
		// column is left, so each pass moves one stack per column. pieceCount must be 0 on entry,
		// and the move methods reset it.
		for (int x = 0; x < 8; x++) {
			for (int y = 7; y > 0; y--) {
				if (cellIds[x][y] == 0) { 	
					cooldowns[n] = x;
					colHints[n] = y; 	
								
						for (int q = y; q >= 0; q--) {					
						if (cellIds[x][q] > 0) {						
							foundOne = true;
							fallFromCol[n] = x;
							colScores[n] = q;				
							break;
						}							
					}					
						}
				
				if (foundOne) {
					n += 1;
					pieceCount += 1;
					foundOne = false;
					break;
				}
	}		
		} 
		if (pieceCount > 0) {
			
			hintIndex = 6;
			return;
		}
		hintIndex = 7;
	}
	
	/**
	 * Each call moves every unfinished piece one cell width down together with all cells above its
	 * source. A stack lands after one call per row of gap, plus one. The sprites stay displaced
	 * until all pieces land.
	 */
	public void moveFallingGemsDown() {
		for (int triple = 0; triple < this.pieceCount; triple++) {
			if (!this.fallDone[triple]) {
				this.levelSlotA = this.fallFromCol[triple];
				this.levelSlotB = this.colScores[triple];
				this.levelSlotC = this.cooldowns[triple];		
				this.levelSlotD = this.colHints[triple];
		
		boardRect = gemView.getBounds(0, 0);
		
		int pieceSquare = boardRect[2];
	int x1 = gemView.getX(cellOrder[levelSlotA][levelSlotB]);
	int y1 = gemView.getY(cellOrder[levelSlotA][levelSlotB]);
		
	int x2 = gemView.getX(cellOrder[levelSlotC][levelSlotD]);
	int y2 = gemView.getY(cellOrder[levelSlotC][levelSlotD]);
		
		if (gemView.getY(cellOrder[levelSlotA][levelSlotB]) < (boardRect[1] + (levelSlotD * boardRect[3]))) {
			int startY = y1 + pieceSquare;
			int i = 0;
			for (int ii = levelSlotB; ii>= 0; ii--) {
				gemView.setPosition(cellOrder[levelSlotA][ii], x1, startY - (i  * boardRect[3]));
				i++;
			} 
			continue;
		}
			this.fallDone[triple] = true;
			/// Need to make the swap in the cellIds[][] array
			int i = 0;
			// Swapping pairs B - i and D - i drops the stack and pushes the empties to the top.
			// Example with B = 3, D = 5 and a, b, c, d in rows 0 to 3: rows 0 to 5 end as 0, 0, a,
			// b, c, d. D >= B keeps D - i from going negative.
			for (int ii = levelSlotB; ii >= 0; ii--) {
				int tmpValue = cellIds[levelSlotA][ii];
				cellIds[levelSlotA][ii] = cellIds[levelSlotC][levelSlotD - i];
				cellIds[levelSlotC][levelSlotD - i] = tmpValue;
				i++;
			}	
			}

		}	
		int done = 0;
		for (int x = 0; x < this.pieceCount; x++) {
			if (fallDone[x]) {
				done ++;				 
				
			}
		}
		// Only once every piece has landed are the sprites snapped home and redrawn, the piece
		// arrays cleared, and the phase returned to 5, the value removeMarked sets.
		if (done == this.pieceCount) {
			// Finished!
			pieceCount = 0;
			fallFrame = 0;
			hintIndex = 5;
			placeGems();
			updateGemSprites();
			
			for (int ii = 0; ii < fallFromCol.length; ii++ ){
				fallFromCol[ii] = 0;
				colScores[ii] = 0;
				cooldowns[ii] = 0;
				colHints[ii] = 0;
				fallDone[ii] = false;
			}
			return;
		}		
	}
	
	// For each row, finds the rightmost empty cell and the gem left of it that has to slide into it
	public void collectFallingGemsSideways() {
		boardRect = gemView.getBounds(0, 0);
		int d2 = boardRect[2] / 5;
		
		int n = 0;
		boolean foundOne = false;
		
		// Mirror of collectFallingGems along rows: column 0 is never a target, and one piece per
		// row is recorded. The phase is always 8, even when nothing was found.
		for (int y = 0; y < 8; y++) {
			for (int x = 7; x > 0; x--) {
				if (cellIds[x][y] == 0) { 					
					cooldowns[n] = x;
					colHints[n] = y; 	
					
					for (int q = x; q >= 0; q--) {					
						if (cellIds[q][y] > 0) {
							foundOne = true;
							fallFromCol[n] = q;
							colScores[n] = y;				
							break;
						}							
					}
				} 
			if (foundOne) {
			n += 1;
			pieceCount += 1;
			
			foundOne = false;
			break;
							
}
	}

	} 	
		
		hintIndex = 8;

	}
	
	/**
	 * With no pieces, this goes straight to refill (phase 2 with dirty set). Otherwise it returns
	 * to phase 7 to collect again. Either way finished is cleared, so the next scan starts fresh.
	 */
	public void moveFallingGemsSideways() {
		for (int triple = 0; triple < this.pieceCount; triple++) {
			if (!this.fallDone[triple]) {
				this.levelSlotA = this.fallFromCol[triple];
				this.levelSlotB = this.colScores[triple];
				this.levelSlotC = this.cooldowns[triple];
				this.levelSlotD = this.colHints[triple];

				boardRect = gemView.getBounds(0, 0);

				int pieceSquare = boardRect[2];
				int x1 = gemView.getX(cellOrder[levelSlotA][levelSlotB]);
				int y1 = gemView.getY(cellOrder[levelSlotA][levelSlotB]);

				int x2 = gemView.getX(cellOrder[levelSlotC][levelSlotD]);
				int y2 = gemView.getY(cellOrder[levelSlotC][levelSlotD]);

				if (gemView.getX(cellOrder[levelSlotA][levelSlotB]) < (boardRect[0] + (levelSlotC * boardRect[2]))) {
					int startX = x1 + pieceSquare;
					int i = 0;
					for (int ii = levelSlotA; ii >= 0; ii--) {
						gemView.setPosition(cellOrder[ii][levelSlotB], startX - (i * boardRect[2]), y1);
						i++;
					}
					continue;
				}
				this.fallDone[triple] = true;
				/// Need to make the swap in the cellIds[][] array
				int i = 0;
				for (int ii = levelSlotA; ii >= 0; ii--) {
					int tmpValue = cellIds[ii][levelSlotB];
					cellIds[ii][levelSlotB] = cellIds[levelSlotC - i][levelSlotD];
					cellIds[levelSlotC - i][levelSlotD] = tmpValue;
					i++;
				}
			}
		}
		int done = 0;
		for (int x = 0; x < this.pieceCount; x++) {
			if (fallDone[x]) {
				done++;
			}
		}
		if (done == this.pieceCount) {
			fallFrame = 0;
			if (pieceCount == 0) {
				hintIndex = 2;
				dirty = true;
			} else {
				hintIndex = 7;
			}
			finished = false;
			pieceCount = 0;
			placeGems();
			updateGemSprites();

			for (int ii = 0; ii < fallFromCol.length; ii++) {
				fallFromCol[ii] = 0;
				colScores[ii] = 0;
				cooldowns[ii] = 0;
				colHints[ii] = 0;
				fallDone[ii] = false;
			}
			return;
		}
	}
	
	/**
	 * Type n shows frame 2(n - 1), so type 3 shows 4, and unknown types show 0. These differ from
	 * the 9 to 14 frames of updateGemSprites.
	 */
	public void setSpriteType(int id, int type) {
		switch(type) {
		case 1:	
			gemView.setFrame(id, 0);	
			return;											
		case 2:
			gemView.setFrame(id, 2);
			return;
		case 3:			
			gemView.setFrame(id, 4);
			return;											
		case 4:
			gemView.setFrame(id, 6);
			return;
		case 5:
			gemView.setFrame(id, 8);
			return;
			default:
				gemView.setFrame(id, 0);	
			return;
		}
	}
	
	/**
	 * Example: origin (10, 20) and 40-pixel cells put cell (2, 1), sprite 11, at (90, 60).
	 */
	public void placeGems() {
			
			boardRect = gemView.getBounds(0, 0);
			int i = 1;
			for (int y = 0; y < cellIds.length; y++) {
				for (int x = 0; x < cellIds.length; x++) {
					gemView.setPosition(i, 
						boardRect[0] + (x * boardRect[2]),
				     	boardRect[1] + (y * boardRect[3])
				);
					i++;
				}
			}
			
				
	}	
	
	/**
	 * Frame 9 is for empty or unknown types, 10 to 14 for types 1 to 5. cellIds.length bounds both
	 * loops, so the board must stay square.
	 */
	public void updateGemSprites() {
		int positionIndex = 1;    
		for (int y = 0; y < cellIds.length; y++) {
			for (int x = 0; x < cellIds.length; x++) {
				switch (cellIds[x][y]) {
				case 0: gemView.setFrame(positionIndex, 9);	/// empty cell
					break;			
				case 1:	gemView.setFrame(positionIndex, 10);
					break;											
				case 2:	gemView.setFrame(positionIndex, 11);
					break;
				case 3: gemView.setFrame(positionIndex, 12);
					break;															
				case 4:	gemView.setFrame(positionIndex, 13);
					break;
				case 5: gemView.setFrame(positionIndex, 14);
					break;
					default:	    				
						gemView.setFrame(positionIndex, 9);
						break;
				}
				positionIndex++;
			}
		}
	} // updateGemSprites

}

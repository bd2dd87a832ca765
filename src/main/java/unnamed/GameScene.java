/*
 * Runs a two-choice round on top of a selection screen. buildScene lays out the sprite layers and
 * onEnter adds the hint panel. update then drives a phase machine once per tick and ends by
 * calling handleInput. Phase 0 shows the current Config.selection with a matching control frame
 * and hint text, and key 18 starts a round. Phases 1 and 2 open the board, draw two distinct
 * answers and let the cursor pick one box. Phase 3 hides the chosen answer's sprite, plays the
 * board out and returns to phase 0.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameScene extends Scene {
	AnimationSet leftPanel;
	AnimationSet centerPanel;
	AnimationSet rightPanel;
	AnimationSet board;
	AnimationSet controls;
	AnimationSet cursor;
	HintPanel menu;
	/**
	 * Round state read by both update and handleInput: 0 selection screen, 1 board opening, 2
	 * choosing between the two boxes, 3 board closing.
	 */
	int phase = 0;
	/**
	 * Two distinct values from 0 to 5 set by pickAnswers; each is shown as board frame value+6 and
	 * maps to one of six hint strings.
	 */
	int answerA = 0;
	int answerB = 0;
	/**
	 * Box bounds from board.getBounds on sprite 0; elements 0 and 1 are used as x and y, element 2
	 * as the width that centres the cursor.
	 */
	int[] boxA;
	int[] boxB;
	/**
	 * True while the cursor is on box A; it picks which answer the hint shows and which answer key
	 * 18 confirms.
	 */
	boolean usingFirst = true;
	/**
	 * Set on entering phase 2 so the cursor is placed on box A only once, after the board reaches
	 * frame 2.
	 */
	boolean needsUpdate = true;
	/**
	 * Asks update to reset the hint text; it is cleared after one refresh so the text is set only
	 * on changes.
	 */
	boolean refreshNeeded = true;
	Random rng = new Random();

	public void buildScene() {
		super.backLayer = new AnimationSet();
		super.backLayer.setBackground(7391738);
		super.backLayer.setVisible(true);
		super.backLayer.reserve(0);
		this.leftPanel = new AnimationSet();
		this.leftPanel.reserve(3);
		this.leftPanel.addSprite(4111, 4098, 13, 88, 110);
		this.leftPanel.addSprite(4111, 4098, 0, 0, 0);
		this.centerPanel = new AnimationSet();
		this.centerPanel.reserve(3);
		this.centerPanel.addSprite(4111, 4098, 2, 88, 220);
		// Lifts leftPanel's second sprite by the height of centerPanel's sprite, so it sits that
		// far above y 220.
		this.leftPanel.setPosition(1, 88, 220 - this.centerPanel.getHeight(0));
		this.rightPanel = new AnimationSet();
		this.rightPanel.reserve(3);
		this.rightPanel.addSprite(4116, 4103, 17, 0, 220);
		this.rightPanel.setPosition(0, 0, 220 - this.rightPanel.getHeight(0));
		this.board = new AnimationSet();
		this.board.reserve(4);
		// Reads leftPanel sprite 1's position after it was moved above, so this line must stay
		// after that setPosition.
		this.board.addSprite(4111, 4098, 4, this.leftPanel.getX(1), this.leftPanel.getY(1));
		this.board.addSprite(4110, 4097, 5, 0, 0);
		this.board.addSprite(4110, 4097, 5, 0, 0);
		this.board.setVisible(false);
		this.controls = new AnimationSet();
		this.controls.reserve(4);
		this.controls.addSprite(4115, 4102, 35, 88, 110);
		int[] bounds = this.controls.getBounds(0, 0);
		this.controls.addSprite(4110, 4097, 6, bounds[0], bounds[1]);
		this.controls.addSprite(4116, 4103, 16, 88, 110 + this.controls.getHeight(1));
		// Centres sprite 2 on x 88 below sprite 1; with a width of 40 its x becomes 68.
		this.controls.setPosition(2, 88 - this.controls.getWidth(2) / 2, 110 + this.controls.getHeight(1));
		this.cursor = new AnimationSet();
		this.cursor.reserve(3);
		this.cursor.addSprite(4115, 4102, 1, 0, 0);
		this.cursor.addSprite(4116, 4103, 15,
				88 - this.rightPanel.getWidth(0) / 2, 220 - this.rightPanel.getHeight(0));
		this.cursor.setVisible(false);
		this.cursor.setSpeed(80);
		// Layers are added only after every sprite is positioned, back layer first and cursor
		// last.
		super.add(super.backLayer);
		super.add(this.leftPanel);
		super.add(this.board);
		super.add(this.centerPanel);
		super.add(this.rightPanel);
		super.add(this.controls);
		super.add(this.cursor);
	}

	public void paintScene(Graphics graphics) {
	}

	public void onExit() {
	}

	public void onEnter() {
		// The hint panel starts hidden with the text for selection 0 until phase 0 of update shows
		// it.
		this.menu = new HintPanel();
		this.menu.setRegion(31, 88, 0);
		this.menu.setText(Strings.get(0));
		this.menu.setAnchor(1);
		this.menu.setWrap(true);
		this.menu.setVisible(false);
		this.menu.setBorder(true);
		super.add(this.menu);
	}

	public void update() {
		super.update();
		if (super.paused) {
			return;
		}
		// Both text switches use the same mapping: 0 to string 0, 1 to 47, 2 to 46, 3 to 49, 4 to
		// 48, 5 to 50. A value outside 0..5 leaves the text as it was but still clears the flag.
		if (this.phase == 0 && this.refreshNeeded) {
			switch (Config.selection) {
			case 0:
				this.menu.setText(Strings.get(0));
				break;
			case 1:
				this.menu.setText(Strings.get(47));
				break;
			case 2:
				this.menu.setText(Strings.get(46));
				break;
			case 3:
				this.menu.setText(Strings.get(49));
				break;
			case 4:
				this.menu.setText(Strings.get(48));
				break;
			case 5:
				this.menu.setText(Strings.get(50));
				break;
			}

			this.refreshNeeded = false;
		}
		if (this.phase != 0 && this.refreshNeeded) {
			if (this.usingFirst) {
				switch (this.answerA) {
				case 0:
					this.menu.setText(Strings.get(0));
					break;
				case 1:
					this.menu.setText(Strings.get(47));
					break;
				case 2:
					this.menu.setText(Strings.get(46));
					break;
				case 3:
					this.menu.setText(Strings.get(49));
					break;
				case 4:
					this.menu.setText(Strings.get(48));
					break;
				case 5:
					this.menu.setText(Strings.get(50));
					break;
				}
			} else {
				switch (this.answerB) {
				case 0:
					this.menu.setText(Strings.get(0));
					break;
				case 1:
					this.menu.setText(Strings.get(47));
					break;
				case 2:
					this.menu.setText(Strings.get(46));
					break;
				case 3:
					this.menu.setText(Strings.get(49));
					break;
				case 4:
					this.menu.setText(Strings.get(48));
					break;
				case 5:
					this.menu.setText(Strings.get(50));
					break;
				}
			}

			this.refreshNeeded = false;
		}

		switch (this.phase) {
		case 0:
			// Control sprite 1 shows frame selection+6, so selection 3 gives frame 9; the frame is
			// written only when it differs.
			switch (Config.selection) {
			case 0:
				if (this.controls.getFrame(1) != 6) {
					this.controls.setFrame(1, 6);
				}
				break;
			case 1:
				if (this.controls.getFrame(1) != 7) {
					this.controls.setFrame(1, 7);
				}
				break;
			case 2:
				if (this.controls.getFrame(1) != 8) {
					this.controls.setFrame(1, 8);
				}
				break;
			case 3:
				if (this.controls.getFrame(1) != 9) {
					this.controls.setFrame(1, 9);
				}
				break;
			case 4:
				if (this.controls.getFrame(1) != 10) {
					this.controls.setFrame(1, 10);
				}
				break;
			case 5:
				if (this.controls.getFrame(1) != 11) {
					this.controls.setFrame(1, 11);
				}
			}

			this.menu.setVisible(true);
			break;
		case 1:
			this.menu.setVisible(false);
			this.controls.setVisible(false);
			this.board.setVisible(true);
			// Runs once per round: setting frame 1 moves the scene straight to phase 2 with the
			// cursor on box A and a hint refresh requested.
			if (this.board.getFrame(0) != 1) {
				this.board.setFrame(0, 1);
				this.boxA = this.board.getBounds(0, 0);
				this.boxB = this.board.getBounds(0, 1);
				this.needsUpdate = true;
				this.phase = 2;
				this.usingFirst = true;
				this.refreshNeeded = true;
			}
			break;
		case 2:
			this.board.setFrame(1, this.answerA + 6);
			this.board.setFrame(2, this.answerB + 6);
			// Until the board reaches frame 2 the answer sprites follow the box bounds every tick;
			// after that boxA and boxB keep the last bounds read, and handleInput places the
			// cursor with them.
			if (this.board.getFrame(0) != 2) {
				this.boxA = this.board.getBounds(0, 0);
				this.board.setPosition(1,
						this.boxA[0], this.boxA[1]);
				this.boxB = this.board.getBounds(0, 1);
				this.board.setPosition(2, this.boxB[0], this.boxB[1]);
			}

			// Holds the cursor at frame 1 once it has left frame 0.
			if (this.cursor.getFrame(0) > 0) {
				this.cursor.setFrame(0, 1);
			}

			if (this.board.getFrame(0) == 2) {
				this.cursor.setVisible(true);
				this.menu.setVisible(true);
				if (this.needsUpdate) {
					this.cursor.setPosition(0,
							this.boxA[0] + this.boxA[2] / 2, this.boxA[1]);
					this.needsUpdate = false;
				}
			}
			break;
		case 3:
			// Sprite 1 carries answerA and sprite 2 answerB, so the sprite of the chosen answer
			// goes to -1000,-1000 and only the other stays visible.
			this.boxA = this.board.getBounds(0, 0);
			this.board.setPosition(1,
					this.boxA[0], this.boxA[1]);
			this.boxB = this.board.getBounds(0, 1);
			this.board.setPosition(2, this.boxB[0], this.boxB[1]);
			if (Config.selection == this.answerA) {
				this.board.setPosition(1, -1000, -1000);
			} else {
				this.board.setPosition(2, -1000, -1000);
			}

			// Frame 2 is switched to 3 once; returning to phase 0 waits until the board reaches
			// frame 4, then resets the board position and requests a text refresh.
			if (this.board.getFrame(0) == 2) {
				this.board.setFrame(0, 3);
			} else if (this.board.getFrame(0) == 4) {
				this.controls.setVisible(true);
				this.board.setVisible(false);
				this.board.setPosition(0,
						this.leftPanel.getX(1), this.leftPanel.getY(1));
				this.phase = 0;
				this.refreshNeeded = true;
			}
		}

		this.handleInput();
	}

	/**
	 * Phases 1 and 3 read no keys here. Key 12 is checked after the switch in every phase and goes
	 * back on the scene stack.
	 */
	public void handleInput() {
		switch (this.phase) {
		case 0:
			if (keys.isPressed(18)) {
				if (this.phase == 0) {
					this.phase = 1;
				}

				// Key 18 resets the selection to 0 and draws two new answers before phase 1 runs
				// on the next update.
				Config.selection = 0;
				this.pickAnswers();
			} else if (!keys.isPressed(14) && !keys.isPressed(2)) {
				if ((keys.isPressed(17) || keys.isPressed(8))) {
					this.menu.scrollUp();
				}
			} else {
				this.menu.scrollDown();
			}
			break;
		case 2:
			// Keys are read only while the board rests at frame 2. The nesting allows one action
			// per tick, checked in the order 15/4, 16/6, 14/2, 17/8, 18.
			if (this.board.getFrame(0) == 2) {
				if (!keys.isPressed(15) && !keys.isPressed(4)) {
					if (!keys.isPressed(16) && !keys.isPressed(6)) {
						if (!keys.isPressed(14) && !keys.isPressed(2)) {
							if (!keys.isPressed(17) && !keys.isPressed(8)) {
								if (keys.isPressed(18)) {
									if (this.usingFirst) {
										// Config.selection takes the highlighted answer; phase 3
										// uses it to choose which sprite to hide, and phase 0 then
										// displays it.
										Config.selection = this.answerA;
									} else {
										Config.selection = this.answerB;
									}

									this.cursor.setVisible(false);
									this.menu.setVisible(false);
									this.phase = 3;
								}
							} else {
								this.menu.scrollUp();
							}
						} else {
							this.menu.scrollDown();
						}
					} else {
						// Keys 16 or 6 move the cursor to the top centre of box B, and keys 15 or
						// 4 to box A; with box x 40 and width 30 the cursor x is 55. Both set
						// refreshNeeded so the hint follows the highlighted answer.
						this.usingFirst = false;
						if (this.usingFirst) {
							this.cursor.setPosition(0,
									this.boxA[0] + this.boxA[2] / 2,
									this.boxA[1]);
						} else {
							this.cursor.setPosition(0,
									this.boxB[0] + this.boxB[2] / 2,
									this.boxB[1]);
						}

						this.refreshNeeded = true;
					}
				} else {
					this.usingFirst = true;
					if (this.usingFirst) {
						this.cursor.setPosition(0,
								this.boxA[0] + this.boxA[2] / 2, this.boxA[1]);
					} else {
						this.cursor.setPosition(0,
								this.boxB[0] + this.boxB[2] / 2, this.boxB[1]);
					}

					this.refreshNeeded = true;
				}
			}
		}
		if (keys.isPressed(12)) {
			AppState.sceneStack.back();
			keys.consume((short) 10);
		}

	}

	/**
	 * Redraws until the two answers differ; each lies in the range 0 to 5 if nextInt(6) returns 0 to
	 * n-1.
	 */
	public void pickAnswers() {
		this.answerA = this.rng.nextInt(6);

		// Each redraw matches answerA with chance 1/6, so the loop usually ends after one or two
		// draws.
		do {
			this.answerB = this.rng.nextInt(6);
		} while (this.answerA == this.answerB);

	}
}

package unnamed;

public class GemBoard extends BattleBase {
    Board boardSprite;
    Board gaugeMarker;
    Board seg1;
    Board effectSprite;
    Board attackSelector;
    Board resultPanel;
    Board frameSprite;
    Board pauseMenu;
    Board menuOverlay;
    Board overlaySprite;
    Board iconSprite;
    Board hudSprite;
    MenuLayer resultText;
    MenuLayer pauseMenuText;
    MenuLayer dialog;
    int[] gaugeBounds = new int[5];
    boolean pauseMenuOpen = false;
    int pauseSelection = 0;
    int scoreTally = 0;
    int gridY;
    int gridRows = 0;
    int gridCols = 0;
    int state = 0;
    int comboDecayTime = 0;
    int comboCount = 0;
    int autoCrushTimer = 0;
    boolean resultShown = false;
    int resultTime = 0;
    int autoCrushThreshold = 0;
    int turnCount = 0;
    int turnLimit = 0;
    int bonusCount = 0;
    boolean swapFlag = false;
    int chainCount = 0;
    int selectedRow;
    int selectedCol;
    int targetRow;
    int targetCol;
    int[] enemies;
    int[] selectedPieces;
    int[] rightUnits;
    int fallStep;
    int fallTimer;
    int spawnTimer;
    int spawnDelay;
    Slot[] slots;
    int[] slotImages;
    int difficulty;

    public void update2() {
        // While the pause menu is open and no result is shown, the base update is skipped, so the
        // battle stands still.
        if (this.pauseMenuOpen || this.resultShown) {
            // At exactly resultTime this branch still wins, so the panel appears only once
            // currentTime has passed resultTime.
            if (this.resultShown && this.currentTime <= this.resultTime) {
                super.update2();
            } else if (this.resultShown && this.currentTime >= this.resultTime) {
                // Show the result panel with its message and the final score
                this.resultPanel.setVisible(true);
                int[] result_3 = this.resultPanel.getRect(0, 9);
                int[] scoreRect = this.resultPanel.getRect(0, 12);
                // For difficulty values other than 1 and 2 the panel frame and message are left
                // unset and only the score is written.
                if (this.difficulty == 1) {
                    this.resultPanel.setFrame(1, 5);
                    this.resultText.setText(0, TextTable.get(54), result_3[0], result_3[1], result_3[2], result_3[3]);
                } else if (this.difficulty == 2) {
                    this.resultPanel.setFrame(1, 4);
                    this.resultText.setText(0, TextTable.get(55), result_3[0], result_3[1], result_3[2], result_3[3]);
                }

                this.resultText.setText(1, (new StringBuffer(String.valueOf(this.scoreTally))).toString(), scoreRect[0], scoreRect[1], scoreRect[2], scoreRect[3]);
                this.resultText.setVisible(true);
            }
        } else {
            super.update2();
        }

        if (this.paused) {
            return;
        }

        if (this.dialog.isVisible()) {
            // Confirm outranks navigation: a confirm press closes the dialog and its overlay even
            // if a direction key is also down.
            if (!KeyState.isPressed(18) && !KeyState.isPressed(5)) {
                if (!KeyState.isPressed(14) && !KeyState.isPressed(2)) {
                    if (KeyState.isPressed(17) || KeyState.isPressed(8)) {
                        this.dialog.selectNext();
                    }
                } else {
                    this.dialog.selectPrevious();
                }
            } else {
                this.dialog.setVisible(false);
                this.menuOverlay.setVisible(false);
            }
        }

        if (this.resultShown) {
            if (KeyState.isPressed(18) || KeyState.isPressed(5)) {
                // The tally is added to the running total just before the state changes.
                GameState.totalScore += this.scoreTally;
                GameDisplay.battleMusic.stop();
                if (GameDisplay.soundEnabled) {
                    GameDisplay.musicPlayer.selectTrack(0);
                    GameDisplay.musicPlayer.play();
                }

                KeyState.changeState((short)10);
            }
        } else {
            this.updateSelector();
        }

        if (!this.pauseMenuOpen && !this.resultShown && !this.dialog.isVisible()) {
            // The highest-numbered slot with a nonzero count wins; if all four are empty,
            // slotImages[0] keeps its old image.
            if (this.slots[3].count > 0) {
                this.slotImages[0] = this.slots[3].imageId;
            } else if (this.slots[2].count > 0) {
                this.slotImages[0] = this.slots[2].imageId;
            } else if (this.slots[1].count > 0) {
                this.slotImages[0] = this.slots[1].imageId;
            } else if (this.slots[0].count > 0) {
                this.slotImages[0] = this.slots[0].imageId;
            }

            boolean swapFlagBefore = this.swapFlag;
            // Move the gauge marker one step towards the position given by the combo count
            int comboMax = this.gaugeBounds[2];
            // The target scales the combo count, treated as a percentage, to the gauge length:
            // gaugeBounds[2] = 200 and comboCount = 30 give 2.0 * 30 = 60.
            float comboFactor = (float)comboMax / 100.0F;
            int comboLimit = (int)(comboFactor * (float)this.comboCount);
            if (this.autoCrushTimer < comboLimit && this.gaugeMarker.getY(0) < this.gaugeBounds[0] + this.gaugeBounds[2] - this.gaugeMarker.getWidth(0)) {
                // The post-increment places the marker at the old timer value, so it trails the
                // counter by one step and moves one unit per update.
                this.gaugeMarker.setPosition(0, this.autoCrushTimer++, this.gaugeMarker.getY(0));
            } else if (this.autoCrushTimer > comboLimit) {
                this.gaugeMarker.setPosition(0, this.autoCrushTimer--, this.gaugeMarker.getY(0));
            }

            // The combo count decays by 3 every 3000 time units
            if (this.comboCount > 0 && super.currentTime >= this.comboDecayTime) {
                this.comboCount -= 3;
                this.comboDecayTime = super.currentTime + 3000;
            }

            this.handleInput();
            switch(this.state) {
                case 0:
                    // Automatic matching in the idle state runs only at difficulty 0.
                    if (this.difficulty == 0) {
                        this.tryAutoMatch();
                    }
                    break;
                case 1:
                    // The flag is cleared before the swap runs in the same update.
                    this.swapFlag = false;
                    this.swapGems();
                    break;
                case 2:
                    this.clearMatches();
                    break;
                case 3:
                    this.attemptSwap();
                    break;
                case 4:
                    this.removeMarked();
                    break;
                case 5:
                    this.collectFallingGems();
                    break;
                case 6:
                    this.moveFallingGemsDown();
                    break;
                case 7:
                    this.collectFallingGemsSideways();
                    break;
                case 8:
                    this.settleBoard();
            }

            this.updateMultiplier();
            this.updateLeadEnemy();
            this.updateUnits();
            this.advanceSlots();
            this.updateUnits2();
            this.updateUnitStates();
            // Enemy, boss and right-unit updates are skipped while their arrays are null.
            if (this.enemies != null) {
                this.updateEnemies();
                this.updateEnemyStates();
            }

            if (this.selectedPieces != null) {
                this.updateBosses();
                this.runLeftCommands();
            }

            if (this.rightUnits != null) {
                this.updateRightUnits();
                this.runRightCommands();
            }

            this.fireTowers();
            this.endTurn();
            this.checkWaveStart();
            // Move the finished effect off screen
            if (this.effectSprite.getState(0) == 2) {
                this.effectSprite.setPosition(0, -500, -500);
            }
        }
    }

    public void updateSelector() {
        if (this.pauseMenuOpen) {
            // Highlight the selected entry of the pause menu
            switch(this.pauseSelection) {
                case 0:
                    // Frame 2 marks the selected entry and frame 3 the others.
                    this.pauseMenu.setFrame(0, 2);
                    this.pauseMenu.setFrame(1, 3);
                    this.pauseMenu.setFrame(2, 3);
                    break;
                case 1:
                    this.pauseMenu.setFrame(0, 3);
                    this.pauseMenu.setFrame(1, 2);
                    this.pauseMenu.setFrame(2, 3);
                    break;
                case 2:
                    this.pauseMenu.setFrame(0, 3);
                    this.pauseMenu.setFrame(1, 3);
                    this.pauseMenu.setFrame(2, 2);
            }

            if (KeyState.isPressed(18) || KeyState.isPressed(5)) {
                switch(this.pauseSelection) {
                    case 0:
                        // Resuming resets the selection, so the menu reopens on its first entry.
                        this.pauseSelection = 0;
                        this.pauseMenuOpen = false;
                        this.pauseMenu.setVisible(false);
                        this.pauseMenuText.setVisible(false);
                        return;
                    case 1:
                        if (GameDisplay.soundEnabled) {
                            GameDisplay.musicPlayer.selectTrack(0);
                            GameDisplay.musicPlayer.play();
                        }

                        // Unlike leaving through the result panel, this path neither stops the
                        // battle music nor adds the score to the total.
                        KeyState.changeState((short)10);
                        return;
                    case 2:
                        KeyState.changeState((short)1);
                }
            } else if (KeyState.isPressed(14) || KeyState.isPressed(2)) {
                // The selection is clamped to the range 0 to 2.
                if (this.pauseSelection > 0) {
                    --this.pauseSelection;
                }
            } else if ((KeyState.isPressed(17) || KeyState.isPressed(8)) && this.pauseSelection < 2) {
                ++this.pauseSelection;
            }
        } else if (KeyState.isPressed(13)) {
            // The opening press is handled in this branch only, so menu navigation starts on the
            // next update.
            this.pauseMenuOpen = true;
            this.pauseMenu.setVisible(true);
            this.pauseMenuText.setVisible(true);
        }

    }
}

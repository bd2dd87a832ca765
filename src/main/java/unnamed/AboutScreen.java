/*
 * Shows a scrollable text screen. buildScene lays out a tiled background, a text panel and a
 * bottom bar, and onEnter fits a wrapping HintPanel into the text panel's bounds. Each update
 * passes key presses to handleInput unless the base update has marked the scene done.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class AboutScreen extends Scene {

    AnimationSet bottomBar;
    AnimationSet textPanel;
	HintPanel infoLabel;
	
	public void buildScene() {
		backLayer = new AnimationSet();
		backLayer.setBackground(0xffffff);
		backLayer.setVisible(true);
		// Room for exactly the 10 x 10 tiles added below.
		backLayer.reserve(100);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				// Tiles step by the size of sprite 0, so each one abuts its neighbour; for
				// 24-pixel tiles, x = 3 lands at 72.
				backLayer.addSprite(4113, 4100, 0, 0 + x * backLayer.getWidth(0), 0 + y * backLayer.getHeight(0));
			}
		}
        bottomBar = new AnimationSet();
        bottomBar.reserve(3);
        bottomBar.addSprite(4116, 4103, 17, 0, 220);
        // With a 20-pixel bar this gives 200, so the bar ends at 220.
        bottomBar.setPosition(0, 0, 220 - bottomBar.getHeight(0));
        textPanel = new AnimationSet();
        textPanel.reserve(3);
        textPanel.addSprite(4115, 4102, 2, 88, 110);
		add(backLayer);
		add(textPanel);
        add(bottomBar);
	}
	
	public void paintScene(Graphics g) {
		
	}
	
	public void onExit() {
		
	}

    public void onEnter() {
        infoLabel = new HintPanel();
        infoLabel.setAnchor(2);
        infoLabel.setPadding(1);
        // Needs textPanel from buildScene; the first four entries feed setArea.
        int[] rect = textPanel.getBounds(0, 0);
        infoLabel.setArea(25, rect[0], rect[1], rect[2], rect[3]);
        infoLabel.setFontStyle(1);
        infoLabel.setText(Strings.get(32) + "\n" + Strings.get(33) + "1.0.0" + "\n\n" + Strings.get(44));
        infoLabel.setVisible(true);
        infoLabel.setWrap(true);
        add(infoLabel);
    }
	
	public void update() {
		super.update();
		if (super.done) {
            return;
        } else {
            handleInput();
        }
	}

    public void handleInput() {
        // Only one action runs per call, and key 12 is tested first, so it wins over scrolling.
        if (keys.isPressed(12)) {
            app.setScreen(1);
            return;
        }
        else
            if (keys.isPressed(14) || keys.isPressed(2)) {
                infoLabel.scrollUp();
                return;
            } else if (keys.isPressed(17) || keys.isPressed(8)) {
                infoLabel.scrollDown();
        }
        return;
    }

	
}

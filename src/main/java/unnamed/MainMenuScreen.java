/*
 * Builds the title menu from the same tiled background, a panel sprite and two sprites placed at
 * points read from the panel. On entering, a hint label is added. Key 12 or 13 leaves the screen
 * through advance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class MainMenuScreen extends Scene {

    AnimationSet menu;
	HintPanel hintLabel;
	
	public void buildScene() {
		backLayer = new AnimationSet();
		backLayer.setBackground(0xffffff);
		backLayer.setVisible(true);
		backLayer.reserve(100);
		for (int x = 0; x < 10; x++) {
			for (int y = 0; y < 10; y++) {
				backLayer.addSprite(4113, 4100, 0, 0 + x * backLayer.getWidth(0), 0 + y * backLayer.getHeight(0));
			}
		}
		
		menu = new AnimationSet();
		menu.reserve(3);
		menu.addSprite(4115, 4102, 3, 88, 110);
		// Entries 0 and 1 of these bounds give the position of the next sprite, so the sprites
		// follow the panel's layout.
		int[] bounds = menu.getBounds(0, 3);
		menu.addSprite(4116, 4103, 10, bounds[0], bounds[1]);
		int[] bounds2 = menu.getBounds(0, 4);
        menu.addSprite(4116, 4103, 11, bounds2[0], bounds2[1]);

        menu.setSpeed(80);
        menu.setFrame(0, 4);
		add(backLayer);
		add(menu);
	}
	
	public void paintScene(Graphics g) {
		
	}
	
	public void onExit() {
		
	}

    public void onEnter() {
        hintLabel = new HintPanel();
        hintLabel.setAnchor(3);
        hintLabel.setFontStyle(1);
        // Text id 9 holds the hint text.
        hintLabel.setText(Strings.get(9));
        hintLabel.setVisible(true);
        add(hintLabel);
    }
	
	public void update() {
		super.update();
		if (done) {
            return;
        } else {
            handleInput();
        }
	}

    public void handleInput() {
        if (keys.isPressed(12)) {
            // Unlike key 13, this path sets the repeat delay and resets the key state before
            // leaving.
            AppState.keys.setRepeatDelay(5);
            AppState.keys.reset();
            advance();
            return;
        }
        if (keys.isPressed(13)) {
            AppState.keys.clear();
            advance();
            return;
        }
        return;
    }

	public void advance() {
        // The paused flag picks screen 14. Without it the screen goes to 1.
        if (GameState.paused) {
            app.setScreen(14);
            return;
        }
        app.setScreen(1);
        return;
    }
	
}

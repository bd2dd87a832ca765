package unnamed;

/**
 * Screen 1, the main menu: one entry per unlocked level, then the card game and the About
 * screen. Up and down choose an entry, fire opens it.
 */
public class StartMenu extends Scene {
    /** Text ids of the entries' labels. */
    static final int LEVEL_LABEL = 59;
    static final int CARDS_LABEL = 60;
    static final int ABOUT_LABEL = 61;
    /**
     * Number of entries visible at once. The list scrolls once the selection reaches this index.
     */
    static final int SHOWN = 9;

    HintPanel list;
    int selected;
    int levels;

    public void buildScene() {
        backLayer = new AnimationSet();
        backLayer.setBackground(0xffffff);
        add(backLayer);
        // Only levels 1 to 20 are ever listed, however far GameState.unlockedLevel goes.
        levels = Math.min(GameState.unlockedLevel, 20);
    }

    public void onEnter() {
        list = new HintPanel();
        list.setArea(0, 8, 8, Renderer.WIDTH - 16, Renderer.HEIGHT - 16);
        list.setAnchor(3);
        list.setFontStyle(1);
        list.setLines(SHOWN);
        add(list);
        showEntries();
    }

    public void update() {
        super.update();
        if (done) {
            return;
        }
        if (keys.isPressed(14) || keys.isPressed(2)) {
            if (selected > 0) {
                selected--;
                showEntries();
            }
        } else if (keys.isPressed(17) || keys.isPressed(8)) {
            // Valid selections run from 0 to levels + 1: the level entries, then the card game,
            // then About.
            if (selected < levels + 1) {
                selected++;
                showEntries();
            }
        } else if (keys.isPressed(18) || keys.isPressed(5)) {
            open();
        }
    }

    /** Writes the entries, the chosen one marked, scrolled so that it shows. */
    void showEntries() {
        StringBuffer text = new StringBuffer();
        // There are levels + 2 entries. For example, 3 unlocked levels give Level 1 to 3, the
        // cards and About.
        for (int i = 0; i < levels + 2; i++) {
            text.append(i == selected ? "> " : "");
            text.append(i < levels ? Strings.get(LEVEL_LABEL) + " " + (i + 1)
                    : Strings.get(i == levels ? CARDS_LABEL : ABOUT_LABEL));
            // The last entry gets no newline.
            text.append(i < levels + 1 ? "\n" : "");
        }
        list.setText(text.toString());
        // Scrolls selected - SHOWN + 1 times, so with SHOWN 9, selecting entry 10 scrolls twice.
        for (int k = SHOWN; k <= selected; k++) {
            list.scrollDown();
        }
    }

    void open() {
        if (selected < levels) {
            Settings.selectedLevel = selected + 1;
            // Entry numbers start at 0 and level numbers at 1, so entry 0 opens level 1.
            app.show(new GemBoard(selected + 1));
        } else if (selected == levels) {
            // The card game is pushed so that SceneStack.back can return to this menu. Levels and
            // About replace the menu instead.
            AppState.sceneStack.push(new GameScene());
        } else if (selected == levels + 1) {
            app.show(new AboutScreen());
        }
    }
}

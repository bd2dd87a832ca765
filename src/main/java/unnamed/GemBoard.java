package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

/**
 * This scene covers one level. The constructor picks the level tables, buildScene builds the sprite
 * layers and units from them, and onEnter adds the menu and message panels.
 */
public class GemBoard extends Scene {

    // Layers
    AnimationSet gemView;
    AnimationSet unitLayer;
    AnimationSet backdropLayer;
    AnimationSet colUnitLayer;
    AnimationSet gaugeMarker;
    AnimationSet tileLayer;
    AnimationSet effectLayer;
    AnimationSet towerLayer;
    AnimationSet projectileLayer;
    AnimationSet resultPanel;
    AnimationSet softKeyLayer;
    AnimationSet pauseMenu;
    AnimationSet helpOverlay;
    AnimationSet enemyLayer;
    AnimationSet backUnitLayer;
    AnimationSet lastTowerLayer;
    AnimationSet cursorLayer2;

    HintPanel resultText;
    HintPanel pauseMenuText;
    HintPanel helpMessage;

    /**
     * Filled from gemView.getBounds: indexes 0 and 1 are the board origin, 2 and 3 the width and
     * height of one cell.
     */
    int[] boardRect = new int[5];
    int[] gaugeBounds = new int[5];

    // Game state
    // Gem type of every cell
    int cellIds[][] = new int[8][8];
    // Cells marked for removal
    boolean cellMarked[][] = new boolean[8][8];
    // Sprite id of every cell
    int cellSprites[][] = new int[8][8];
    /**
     * Actions 5 to 8 each draw one value from this source per call, except action 8 when target is
     * -1.
     */
    Random rng = new Random();
    int secondMenuLabel = 0;
    // cells of the last swap, which attemptSwap swaps back
    int swapFromCol;
    int swapFromRow;
    int swapToCol;
    int swapToRow;

    // Column bookkeeping
    /**
     * For falling piece n, fallFromCol and fallFromRow hold the source x and y, and fallToCol and
     * fallToRow the target x and y. A pass records at most one piece per column or row, so 8 slots
     * suffice.
     */
    int[] fallFromCol = new int[8];
    int[] fallFromRow = new int[8];
    int[] fallToCol = new int[8];
    boolean[] fallDone = new boolean[9];

    TextRenderer font;

    /**
     * This array always has 8 entries, and assignTargets dereferences all of them. Every entry
     * must be set before it runs.
     */
    /**
     * gemOrder indexes this array, so it must be from 0 to 7, and the entry must be non-null
     * before applyOrder is called.
     */
    /**
     * Eight slots, and updateEnemyTargets scans indices 0 to 7, so this array must hold at least
     * eight units.
     */
    Unit[] units = new Unit[8];
    /**
     * This is a permutation of 1 to 8, applied as the type of units 0 to 7 in this order.
     */
    int[] unitOrder = {8,7,6,5,2,1,4,3};

    // Choreographer
    /**
     * Y coordinate at which all units are drawn in updateUnits.
     */
    int baseY = 0;
    /**
     * Index into towers or colUnits chosen for the current attack, -1 when none. It is shared by
     * all units rather than kept per unit.
     */
    int targetIndex = -1;
    boolean targetsTowers = false;
    boolean targetsFirstGroup = false;
    boolean targetsSecondGroup = false;
    boolean targetsThirdGroup = false;

    /**
     * These arrays hold the units per lane and are indexed by a unit's target. applyOrder reads
     * colUnits for every action that reaches its fallback branch or colUnits splash.
     */
    Unit[] colUnits;
    Unit[] enemies;
    Unit[] backUnits;
    Unit[] lastTowerUnits;

    /**
     * Only the length is read in assignTargets. It sets how many times each unit is rescanned and
     * how many column units are checked.
     */
    /**
     * applyOrder treats a null enemyLanes, backSlots or lastTowerGroup as that lane being absent
     * and skips both its direct hit and its splash. gemSlots is never null-checked; only its
     * length is used, as the bound of the colUnits splash.
     */
    int[] gemSlots;
    int[] enemyLanes;
    int[] backSlots;
    int[] lastTowerGroup;

    int burstDelay = 1000;
    int burstSize = 1;
    /**
     * Index in units of the unit that leads the formation.
     */
    int leadIndex = 0;

    /**
     * Indices 0 to 3 are attack targets. Index 4 gates enemy spawns and index 5 gates back-unit
     * spawns, so at least six entries are needed.
     */
    Unit[] towers;
    int[] spawnPoint = new int[5];
    boolean[] towerFlags;

    boolean pauseMenuOpen = false;
    int pauseSelection = 0;
    int comboDecayTime = 0;
    int gaugePosition = 0;
    int lastMarkX = 0;
    boolean swapFlag = false;

    /**
     * Extra damage fraction added on top of base damage for enemies, backUnits, lastTowerUnits and towers.
     * 0.0 means base damage only.
     */
    /**
     * A fraction of base damage added on top. At 0 only base damage applies; at 0.25, damage 10
     * becomes 12.5 before any flat bonus or doubling.
     */
    double bonusRatio = 0.0;
    /**
     * Spacing between neighbouring formation slots in updateUnits.
     */
    int formationSpacing;

	/**
	 * While this is true, no enemy or back unit is activated, even after the tower that triggers
	 * spawning has fallen.
	 */
	boolean idle = true;

    // Constants
    private static final int NORMAL_INTERVAL = 1000;

    int pieceCount = 0;
    int nextSpawnTime = 0;
    int resultTime = 0;
    int spacing;

    int lastScore = 0;
    // fromCol/fromRow: selected cell, toCol/toRow: the cell it is swapped with
    // Coords of the pieces to swap
    int fromCol;
    int fromRow;
    int toCol;
    int toRow;
    boolean dirty = false;
    int boardPhase = 0;
    int comboCount = 0;
    boolean resultShown = false;
    int spawnCount = 0;
    boolean autoMatch = false;
    int autoMatchThreshold = 0;
    // cursor column and row
    int cursorCol = 4;
    int cursorRow = 4;
    int outcome;

	int helpStep = 0;

	boolean runsMarked = false;	

	int removalDeadline = 0;
	int[] fallToRow = new int[8];
	int fallFrame = 0;
	int firstMarkX = 0;
	int firstMarkY = 0;
	int lastMarkY = 0;
	boolean inMarkedRun = false;

    /**
     * Only levels 1 to 20 load data; any other value leaves gemSlots and towerFlags null, and buildScene
     * then fails with a NullPointerException at gemSlots.length. burstDelay and burstSize keep
     * their defaults of 1000 and 1.
     */
    public GemBoard(int level) {
        switch (level) {
        case 1:
            gemSlots = Levels.slots1;
            towerFlags = Levels.flags1;
            burstDelay = Levels.delay1;
            burstSize = Levels.size1;
            break;
        case 2:
            gemSlots = Levels.slots2;
            towerFlags = Levels.flags2;
            burstDelay = Levels.delay2;
            burstSize = Levels.size2;
            break;
        case 3:
            gemSlots = Levels.slots3;
            towerFlags = Levels.flags3;
            burstDelay = Levels.delay3;
            burstSize = Levels.size3;
            break;
        case 4:
            gemSlots = Levels.slots4;
            towerFlags = Levels.flags4;
            burstDelay = Levels.delay4;
            burstSize = Levels.size4;
            break;
        case 5:
            gemSlots = Levels.slots5;
            towerFlags = Levels.flags5;
            burstDelay = Levels.delay5;
            burstSize = Levels.size5;
            break;
        case 6:
            gemSlots = Levels.slots6;
            towerFlags = Levels.flags6;
            burstDelay = Levels.delay6;
            burstSize = Levels.size6;
            break;
        case 7:
            gemSlots = Levels.slots7;
            towerFlags = Levels.flags7;
            burstDelay = Levels.delay7;
            burstSize = Levels.size7;
            break;
        case 8:
            gemSlots = Levels.slots8;
            towerFlags = Levels.flags8;
            burstDelay = Levels.delay8;
            burstSize = Levels.size8;
            break;
        case 9:
            gemSlots = Levels.slots9;
            towerFlags = Levels.flags9;
            burstDelay = Levels.delay9;
            burstSize = Levels.size9;
            break;
        case 10:
            gemSlots = Levels.slots10;
            towerFlags = Levels.flags10;
            burstDelay = Levels.delay10;
            burstSize = Levels.size10;
            break;
        case 11:
            gemSlots = Levels.slots11;
            towerFlags = Levels.flags11;
            burstDelay = Levels.delay11;
            burstSize = Levels.size11;
            // From level 11 on a last tower group is loaded, backSlots join at 15 and enemyLanes
            // at 18. Tables a level does not set stay null, and buildScene skips building their units
            // and layers.
            lastTowerGroup = Levels.lastTowers11;
            break;
        case 12:
            gemSlots = Levels.slots12;
            towerFlags = Levels.flags12;
            burstDelay = Levels.delay12;
            burstSize = Levels.size12;
            lastTowerGroup = Levels.lastTowers12;
            break;
        case 13:
            gemSlots = Levels.slots13;
            towerFlags = Levels.flags13;
            burstDelay = Levels.delay13;
            burstSize = Levels.size13;
            lastTowerGroup = Levels.lastTowers13;
            break;
        case 14:
            gemSlots = Levels.slots14;
            towerFlags = Levels.flags14;
            burstDelay = Levels.delay14;
            burstSize = Levels.size14;
            lastTowerGroup = Levels.lastTowers14;
            break;
        case 15:
            gemSlots = Levels.slots15;
            towerFlags = Levels.flags15;
            burstDelay = Levels.delay15;
            burstSize = Levels.size15;
            backSlots = Levels.backs15;
            lastTowerGroup = Levels.lastTowers15;
            break;
        case 16:
            gemSlots = Levels.slots16;
            towerFlags = Levels.flags16;
            burstDelay = Levels.delay16;
            burstSize = Levels.size16;
            backSlots = Levels.backs16;
            lastTowerGroup = Levels.lastTowers16;
            break;
        case 17:
            gemSlots = Levels.slots17;
            towerFlags = Levels.flags17;
            burstDelay = Levels.delay17;
            burstSize = Levels.size17;
            backSlots = Levels.backs17;
            lastTowerGroup = Levels.lastTowers17;
            break;
        case 18:
            gemSlots = Levels.slots18;
            towerFlags = Levels.flags18;
            burstDelay = Levels.delay18;
            burstSize = Levels.size18;
            enemyLanes = Levels.lanes18;
            backSlots = Levels.backs18;
            lastTowerGroup = Levels.lastTowers18;
            break;
        case 19:
            gemSlots = Levels.slots19;
            towerFlags = Levels.flags19;
            burstDelay = Levels.delay19;
            burstSize = Levels.size19;
            enemyLanes = Levels.lanes19;
            backSlots = Levels.backs19;
            lastTowerGroup = Levels.lastTowers19;
            break;
        case 20:
            gemSlots = Levels.slots20;
            towerFlags = Levels.flags20;
            burstDelay = Levels.delay20;
            burstSize = Levels.size20;
            enemyLanes = Levels.lanes20;
            backSlots = Levels.backs20;
            lastTowerGroup = Levels.lastTowers20;
            break;
        default:
        }
    }

    public void buildScene() {
        backLayer = new AnimationSet();
        backLayer.setVisible(true);
        backLayer.reserve(1);
        // Background and colour depend on the difficulty reached
        if(GameState.difficulty>=15) {
            backLayer.addSprite(3089,3074,3,88,0);
            backLayer.setBackground(0xa3474);
        } else if(GameState.difficulty>10) {
            backLayer.addSprite(3088,3073,2,88,0);
            backLayer.setBackground(0xa385bd);
        } else {
            backLayer.addSprite(3087,3072,1,88,0);
            backLayer.setBackground(0xbadef);
        }
        AppState.screen.flush();

        gemView = new AnimationSet();
        gemView.reserve(300);
        gemView.addSprite(3090,3075,0,88,backLayer.getHeight(0));
        // Cell positions come from the board sprite's bounds, taken before any cell is added. For
        // example, col 3 lands at x = boardRect[0] + 3 * boardRect[2].
        boardRect = gemView.getBounds(0,0);
        int cellNumber = 1;
        for(int row=0;row<cellIds.length;row++) {
            for(int col=0;col<cellIds.length;col++) {
                gemView.addSprite(3092,3077,5,boardRect[0]+(col*boardRect[2]),boardRect[1]+(row*boardRect[3]));
                // Cells are numbered 1 to 64 in row-major order but stored as [col][row], e.g. row
                // 0, col 1 gives cellSprites[1][0] = 2. The inner bound reuses cellIds.length, which
                // holds only while the grid is square.
                cellSprites[col][row]=cellNumber;
                ++cellNumber;
            }
        }
        // This extra sprite is placed at -1000, -1000, off-screen, after the 64 cells.
        gemView.addSprite(3091,3076,0,-1000,-1000);

        backdropLayer = new AnimationSet();
        backdropLayer.reserve(30);

        gemView.getBounds(0, 2);
        int[] rect = backLayer.getBounds(0, 0);
        // baseY is the bottom edge of the background, its y plus its height. For example, y 20 and
        // height 100 give 120. Units, towers and the cursor grid are all laid out from it.
        baseY=rect[1] + rect[3];
        rect = backLayer.getBounds(0, 0);
        // 28 copies are tiled side by side, each at x = i1 times the width of sprite 0.
        for (int i1 = 0; i1 < 28; i1++) {
            backdropLayer.addSprite(3090, 3075, 5, 0 + i1 * backdropLayer.getWidth(0), rect[1]);
        }

        tileLayer = new AnimationSet();
        tileLayer.reserve(64);
        for(int i=0;i<8;++i) {
            for(int i1=0; i1 < 8; ++i1) {
                // The outer index sets the column x and the inner index the row y, counted down
                // from baseY, giving 64 positions.
                tileLayer.addSprite(4113, 4100, 0, 0 + i * tileLayer.getWidth(0), baseY + i1 * tileLayer.getHeight(0));
            }
        }

        unitLayer = new AnimationSet();
        unitLayer.reserve(10);
        // Unit i moves unitLayer sprite i because units[i].id = i, so the order of these eight
        // additions decides which sprite each unit drives.
        unitLayer.addSprite(1036,1027,0,backLayer.getHeight(0),baseY);
        unitLayer.addSprite(1038,1029,0,backLayer.getHeight(0),baseY);
        unitLayer.addSprite(1039,1030,0,backLayer.getHeight(0),baseY);
        unitLayer.addSprite(1034,1025,0,backLayer.getHeight(0),baseY);
        unitLayer.addSprite(1035,1026,0,backLayer.getHeight(0),baseY);
        unitLayer.addSprite(1037,1028,0,backLayer.getHeight(0),baseY);
        unitLayer.addSprite(1040,1031,0,backLayer.getHeight(0),baseY);
        unitLayer.addSprite(1033,1024,0,backLayer.getHeight(0),baseY);

        // formationSpacing is fixed at 10, while spacing follows the width of unitLayer sprite 3.
        formationSpacing = 10;
        spacing = unitLayer.getWidth(3);

        for(int i=0; i < 8; ++i) {
            units[i] = new Unit();
            units[i].index=i;
            units[i].id=i;
            units[i].category=1;
            units[i].type=unitOrder[i];
            // Units start off-screen at x = -1000 and invisible, until they are placed later.
            units[i].x=-1000;
            units[i].y=baseY;
            unitLayer.setPosition(units[i].id,units[i].x,units[i].y);
            units[i].width=unitLayer.getWidth(units[i].id);
            units[i].height=unitLayer.getHeight(units[i].id);
            units[i].active=false;
            units[i].frame=1;
            units[i].target=-1;
            units[i].phase=0;
            units[i].init();
        }

        // Every slot gets a Unit, but a sprite is added only for slot values 1 to 7. Any other
        // value would shift later units onto the wrong sprite, since unit id equals slot index.
        colUnits=new Unit[gemSlots.length];

        colUnitLayer = new AnimationSet();
        colUnitLayer.reserve(100);
        for(int i2 = 0; i2 < gemSlots.length; i2++){
            switch(gemSlots[i2]) {
                case 1:
                    colUnitLayer.addSprite(2057, 2050, 0,1000,baseY);
                    break;
                case 2:
                    colUnitLayer.addSprite(2058,2051,0,1000,baseY);
                    break;
                case 3:
                    colUnitLayer.addSprite(2056,2049,0,1000,baseY);
                    break;
                case 4:
                    colUnitLayer.addSprite(2061,2054,0,1000,baseY);
                    break;
                case 5:
                    colUnitLayer.addSprite(2060,2053,0,1000,baseY);
                    break;
                case 6:
                    colUnitLayer.addSprite(2059,2052,0,1000,baseY);
                    break;
                case 7:
                    colUnitLayer.addSprite(2055,2048,0,1000,baseY);
                    break;
            }
            colUnits[i2]=new Unit();
            colUnits[i2].index=i2;
            colUnits[i2].id=i2;
            colUnits[i2].category=2;
            colUnits[i2].type=gemSlots[i2];
            // Slot units start at x = 4000, off-screen to the right, and move in later.
            colUnits[i2].x=4000;
            colUnits[i2].y=baseY;
            colUnitLayer.setPosition(colUnits[i2].id,colUnits[i2].x,colUnits[i2].y);
            colUnits[i2].width=colUnitLayer.getWidth(colUnits[i2].id);
            colUnits[i2].height=colUnitLayer.getHeight(colUnits[i2].id);
            colUnits[i2].active=false;
            colUnits[i2].frame=1;
            colUnits[i2].target=-1;
            colUnits[i2].hidden=false;
            colUnits[i2].init();
        }

        // Each optional group is built only when its level table exists. Otherwise its array and
        // AnimationSet stay null, and the null layer is still passed to add below.
        if(enemyLanes!=null) {
            enemies=new Unit[enemyLanes.length];
            enemyLayer=new AnimationSet();
            enemyLayer.reserve(100);
            for(int i2 = 0; i2 < enemyLanes.length; i2++) {
                switch(enemyLanes[i2]) {
                    case 1:
                        enemyLayer.addSprite(2057,2050,0,1000,baseY);
                        break;
                    case 2:
                        enemyLayer.addSprite(2058,2051,0,1000,baseY);
                        break;
                    case 3:
                        enemyLayer.addSprite(2056,2049,0,1000,baseY);
                        break;
                    case 4:
                        enemyLayer.addSprite(2061,2054,0,1000,baseY);
                        break;
                    case 5:
                        enemyLayer.addSprite(2060,2053,0,1000,baseY);
                        break;
                    case 6:
                        enemyLayer.addSprite(2059,2052,0,1000,baseY);
                        break;
                    case 7:
                        enemyLayer.addSprite(2055,2048,0,1000,baseY);
                        break;
                }
                enemies[i2]=new Unit();
                enemies[i2].index=i2;
                enemies[i2].id=i2;
                enemies[i2].category=2;
                enemies[i2].type=enemyLanes[i2];
                enemies[i2].x=4000;
                enemies[i2].y=baseY;
                enemyLayer.setPosition(enemies[i2].id,enemies[i2].x,enemies[i2].y);
                enemies[i2].width=enemyLayer.getWidth(enemies[i2].id);
                enemies[i2].height=enemyLayer.getHeight(enemies[i2].id);
                enemies[i2].active=false;
                enemies[i2].frame=1;
                enemies[i2].target=-1;
                enemies[i2].hidden=false;
                enemies[i2].init();
            }
        }

        if(backSlots!=null) {
            backUnits=new Unit[backSlots.length];
            backUnitLayer=new AnimationSet();
            backUnitLayer.reserve(100);
            for(int i2 = 0; i2 < backSlots.length; i2++) {
                switch(backSlots[i2]) {
                    case 1:
                        backUnitLayer.addSprite(2057,2050,0,1000,baseY);
                        break;
                    case 2:
                        backUnitLayer.addSprite(2058,2051,0,1000,baseY);
                        break;
                    case 3:
                        backUnitLayer.addSprite(2056,2049,0,1000,baseY);
                        break;
                    case 4:
                        backUnitLayer.addSprite(2061,2054,0,1000,baseY);
                        break;
                    case 5:
                        backUnitLayer.addSprite(2060,2053,0,1000,baseY);
                        break;
                    case 6:
                        backUnitLayer.addSprite(2059,2052,0,1000,baseY);
                        break;
                    case 7:
                        backUnitLayer.addSprite(2055,2048,0,1000,baseY);
                        break;
                }
                backUnits[i2]=new Unit();
                backUnits[i2].index=i2;
                backUnits[i2].id=i2;
                backUnits[i2].category=2;
                backUnits[i2].type=backSlots[i2];
                backUnits[i2].x=4000;
                backUnits[i2].y=baseY;
                backUnitLayer.setPosition(backUnits[i2].id,backUnits[i2].x,backUnits[i2].y);
                backUnits[i2].width=backUnitLayer.getWidth(backUnits[i2].id);
                backUnits[i2].height=backUnitLayer.getHeight(backUnits[i2].id);
                backUnits[i2].active=false;
                backUnits[i2].frame=1;
                backUnits[i2].target=-1;
                backUnits[i2].hidden=false;
                backUnits[i2].init();
            }
        }

        if(lastTowerGroup!=null) {
            lastTowerUnits=new Unit[lastTowerGroup.length];
            lastTowerLayer=new AnimationSet();
            lastTowerLayer.reserve(100);
            for(int i2 = 0; i2 < lastTowerGroup.length; i2++) {
                switch(lastTowerGroup[i2]) {
                    case 1:
                        lastTowerLayer.addSprite(2057,2050,0,1000,baseY);
                        break;
                    case 2:
                        lastTowerLayer.addSprite(2058,2051,0,1000,baseY);
                        break;
                    case 3:
                        lastTowerLayer.addSprite(2056,2049,0,1000,baseY);
                        break;
                    case 4:
                        lastTowerLayer.addSprite(2061,2054,0,1000,baseY);
                        break;
                    case 5:
                        lastTowerLayer.addSprite(2060,2053,0,1000,baseY);
                        break;
                    case 6:
                        lastTowerLayer.addSprite(2059,2052,0,1000,baseY);
                        break;
                    case 7:
                        lastTowerLayer.addSprite(2055,2048,0,1000,baseY);
                        break;
                }
                lastTowerUnits[i2]=new Unit();
                lastTowerUnits[i2].index=i2;
                lastTowerUnits[i2].id=i2;
                lastTowerUnits[i2].category=2;
                lastTowerUnits[i2].type=lastTowerGroup[i2];
                lastTowerUnits[i2].x=4000;
                lastTowerUnits[i2].y=baseY;
                lastTowerLayer.setPosition(lastTowerUnits[i2].id,lastTowerUnits[i2].x,lastTowerUnits[i2].y);
                lastTowerUnits[i2].width=lastTowerLayer.getWidth(lastTowerUnits[i2].id);
                lastTowerUnits[i2].height=lastTowerLayer.getHeight(lastTowerUnits[i2].id);
                lastTowerUnits[i2].active=false;
                lastTowerUnits[i2].frame=1;
                lastTowerUnits[i2].target=-1;
                lastTowerUnits[i2].hidden=false;
                lastTowerUnits[i2].init();
            }
        }

        towerLayer = new AnimationSet();
        towerLayer.reserve(9);
        towerLayer.addSprite(3093,3078,21,0,baseY);
        towerLayer.addSprite(3095,3080,18,0,baseY);
        towerLayer.addSprite(3096,3081,15,0,baseY);
        towerLayer.addSprite(3094,3079,12,0,baseY);
        towerLayer.addSprite(3098,3083,0,0,baseY);
        towerLayer.addSprite(3100,3085,3,0,baseY);
        towerLayer.addSprite(3099,3084,6,0,baseY);
        towerLayer.addSprite(3097,3082,9,0,baseY);
        towerLayer.addSprite(3101,3086,0,0,0);

        towers=new Unit[8];
        for(int i2 = 0; i2 < 8; i2++) {
            towers[i2]=new Unit();
            towers[i2].index=i2;
            towers[i2].id=i2+8;
            towers[i2].category=3;
            towers[i2].y=baseY;
            towers[i2].active=Levels.flags1[i2];
            towers[i2].frame=0;
            towers[i2].width=backLayer.getWidth(towers[i2].id);
            towers[i2].height=backLayer.getHeight(towers[i2].id);
            towers[i2].init();
        }

        // Fixed positions and types of the eight towers; visibility comes from the level
        towers[0].x=0;
        towers[0].active=towerFlags[0];
        towers[0].type=1;
        towers[1].x=200;
        towers[1].active=towerFlags[1];
        towers[1].type=2;
        towers[2].x=400;
        towers[2].active=towerFlags[2];
        towers[2].type=3;
        towers[3].x=600;
        towers[3].active=towerFlags[3];
        towers[3].type=4;
        towers[4].x=400;
        towers[4].active=towerFlags[4];
        towers[4].type=4;
        towers[5].x=600;
        towers[5].active=towerFlags[5];
        towers[5].type=3;
        towers[6].x=800;
        towers[6].active=towerFlags[6];
        towers[6].type=2;
        towers[7].x=1000;
        towers[7].active=towerFlags[7];
        towers[7].type=1;

        // The first eight towerLayer sprites follow the towers by index; the ninth is never moved
        // here. A hidden tower's sprite is set to state 24 and its health cleared, while a visible
        // one is initialised again.
        for(int i=0;i < 8;i++) {
            towerLayer.setPosition(i,towers[i].x,baseY);
            if(towers[i].active) {
                towers[i].init();
            } else {
                towerLayer.setFrame(i, 24);
                towers[i].health=0;
            }
        }

        // spawnPoint is replaced by the array that getBounds returns, so its initial 5-element array
        // is discarded.
        spawnPoint=towerLayer.getBounds(0,0);

        effectLayer = new AnimationSet();
        effectLayer.reserve(20);
        // The first score sprite is placed at -500, -500, off-screen.
        effectLayer.addSprite(1041,1032,0,-500,-500);

        effectLayer.addSprite(1037,1028,4,unitLayer.getX(5),baseY);
        effectLayer.addSprite(1039,1030,3,unitLayer.getX(2),baseY);
        effectLayer.addSprite(1034,1025,3,unitLayer.getX(2),baseY);
        effectLayer.addSprite(1033,1024,3,unitLayer.getX(2),baseY);
        effectLayer.addSprite(1040,1031,3,unitLayer.getX(2),baseY);
        effectLayer.addSprite(1038,1029,3,unitLayer.getX(2),baseY);
        effectLayer.addSprite(1036,1027,3,unitLayer.getX(2),baseY);
        effectLayer.addSprite(1035,1026,3,unitLayer.getX(2),baseY);

        projectileLayer = new AnimationSet();
        projectileLayer.reserve(4);
        projectileLayer.addSprite(2055,2048,3,unitLayer.getX(2),baseY);
        projectileLayer.addSprite(2061,2054,3,unitLayer.getX(2),baseY);
        projectileLayer.addSprite(2059,2052,3,unitLayer.getX(2),baseY);

        gaugeMarker = new AnimationSet();
        gaugeMarker.reserve(1);
        gaugeBounds=gemView.getBounds(0,1);
        gaugeMarker.addSprite(3090, 3075,4,gaugeBounds[0],gaugeBounds[1]);
        // The gauge marker is centred vertically on the gauge's top edge, y = gaugeBounds[1] -
        // height / 2. For example, height 20 puts it 10 above.
        gaugeMarker.setPosition(0, gaugeBounds[0], gaugeBounds[1] - gaugeMarker.getHeight(0) /2);

        resultPanel = new AnimationSet();
        resultPanel.reserve(6);
        resultPanel.addSprite(4115, 4102, 3, 88, 110);
        // All three key sprites take their positions from parts 10, 6 and 11 of sprite 0, so
        // sprite 0 must be set first.
        int[] keyBounds=resultPanel.getBounds(0,10);
        resultPanel.addSprite(4117, 4104,4, keyBounds[0], keyBounds[1]);
        int[] centerBounds=resultPanel.getBounds(0,6);
        resultPanel.addSprite(4116, 4103,10, centerBounds[0], centerBounds[1]);
        int[] rightKeyBounds=resultPanel.getBounds(0,11);
        resultPanel.addSprite(4117, 4104,19, rightKeyBounds[0], rightKeyBounds[1]);
        resultPanel.setVisible(false);

        pauseMenu = new AnimationSet();
        pauseMenu.reserve(3);
        pauseMenu.addSprite( 4115, 4102,3,88,73);
        rect=pauseMenu.getBounds(0,1);
        // x = (88 - w / 2) / 2. For example, w = 40 gives 34. The three entries are stacked at 73,
        // 73 + h and 73 + 2h, matching the options items built from these bounds.
        pauseMenu.setPosition(0, (88-(rect[2]/2))/2,73);
        pauseMenu.addSprite( 4115, 4102,3,(88-(rect[2]/2))/2,73+pauseMenu.getHeight(0));
        pauseMenu.addSprite( 4115, 4102,3,(88-(rect[2]/2))/2,73+(pauseMenu.getHeight(0)*2));
        pauseMenu.setVisible(false);

        softKeyLayer = new AnimationSet();
        softKeyLayer.reserve(4);

        softKeyLayer.addSprite(4116,4103,32,0,0);
        softKeyLayer.addSprite(4116,4103,12,0,0);
        // y = 220 - (h / 4) * 3. For example, h = 40 gives 190. The second corner sprite is
        // right-aligned so that it ends at x = 176.
        softKeyLayer.setPosition(0,0,220-((softKeyLayer.getHeight(0) / 4) * 3));
        softKeyLayer.setPosition(1,176-softKeyLayer.getWidth(1),220-((softKeyLayer.getHeight(1) / 4) * 3));

        gemView.getBounds(0, 2);

        helpOverlay = new AnimationSet();
        helpOverlay.reserve(3);
        int[] overBounds=resultPanel.getBounds(0,6);
        helpOverlay.addSprite(4116, 4103,10, overBounds[0], overBounds[1]);
        helpOverlay.setVisible(false);
        helpOverlay.setSpeed(60);

        cursorLayer2 = new AnimationSet();
        cursorLayer2.reserve(1);
        cursorLayer2.addSprite(3098,3083,30,0,0);
        // x = 1000 - w / 6. For example, w = 60 gives 990.
        cursorLayer2.setPosition(0, 1000  - (cursorLayer2.getWidth(0) / 6),baseY);

        add(backLayer);
        add(tileLayer);
        add(backdropLayer);
        add(gemView);
        add(cursorLayer2);

        add(towerLayer);

        add(unitLayer);

        add(colUnitLayer);
        add(enemyLayer);

        add(backUnitLayer);

        add(lastTowerLayer);

        add(effectLayer);
        add(projectileLayer);
        add(gaugeMarker);
        add(resultPanel);
        add(pauseMenu);
        add(softKeyLayer);
        add(helpOverlay);

        font = TextRenderer.create(4, 0xffffff);
        // resetBoard runs last, once every layer, unit, tower and the font exist.
        resetBoard();

    }
    public void paintScene(Graphics g) {

    }

    /**
     * This reads bounds from resultPanel and pauseMenu, so it must run after buildScene has created them.
     */
    public void onEnter() {
        resultText = new HintPanel();
        resultText.setSize(2);

        resultText.setEntry(0,1);
        resultText.setEntry(1,1);
        int[] rect=resultPanel.getBounds(0,9);
        resultText.addItem(7, rect[0],rect[1],rect[2],rect[3]);
        rect=resultPanel.getBounds(0,12);
        // The label's value is read once, when the item is added; changing secondMenuLabel later
        // has no effect until the menus are rebuilt.
        resultText.addItem(secondMenuLabel, rect[0],rect[1],rect[2],rect[3]);
        resultText.setGap(95);
        resultText.setVisible(false);

        pauseMenuText = new HintPanel();
        pauseMenuText.setSize(3);
        pauseMenuText.setEntry(0,1);
        pauseMenuText.setEntry(1,1);
        pauseMenuText.setEntry(2,1);
        rect=pauseMenu.getBounds(0,0);
        pauseMenuText.addItem(11, rect[0],rect[1],rect[2],rect[3]);
        // The three options items sit one item height apart, matching the pauseMenu rows.
        pauseMenuText.addItem(58, rect[0],rect[1]+(rect[3]),rect[2],rect[3]);
        pauseMenuText.addItem(20, rect[0],rect[1]+(rect[3]*2),rect[2],rect[3]);
        pauseMenuText.setGap(93);
        pauseMenuText.setVisible(false);

        helpMessage = new HintPanel();
        helpMessage.setFontStyle(3);
        helpMessage.setLines(1);
        helpMessage.setText(Strings.get(51));
        helpMessage.setWrap(true);
        helpMessage.setBold(true);
        helpMessage.setVisible(false);

        add(pauseMenuText);
        add(resultText);
        add(helpMessage);
    }

    public void update() {
        // While the pause menu is open and no result is shown, the base update is skipped, so the
        // battle stands still.
        if (this.pauseMenuOpen || this.resultShown) {
            // At exactly resultTime this branch still wins, so the panel appears only once
            // currentTime has passed resultTime.
            if (this.resultShown && this.currentTime <= this.resultTime) {
                super.update();
            } else if (this.resultShown && this.currentTime >= this.resultTime) {
                // Show the result panel with its message and the final score
                this.resultPanel.setVisible(true);
                int[] messageRect = this.resultPanel.getBounds(0, 9);
                int[] scoreRect = this.resultPanel.getBounds(0, 12);
                // For outcome values other than 1 and 2 the panel frame and message are left
                // unset and only the score is written.
                if (this.outcome == 1) {
                    this.resultPanel.setFrame(1, 5);
                    this.resultText.setText(0, Strings.get(54), messageRect[0], messageRect[1], messageRect[2], messageRect[3]);
                } else if (this.outcome == 2) {
                    this.resultPanel.setFrame(1, 4);
                    this.resultText.setText(0, Strings.get(55), messageRect[0], messageRect[1], messageRect[2], messageRect[3]);
                }

                this.resultText.setText(1, String.valueOf(this.lastScore), scoreRect[0], scoreRect[1], scoreRect[2], scoreRect[3]);
                this.resultText.setVisible(true);
            }
        } else {
            super.update();
        }

        if (this.paused) {
            return;
        }

        if (this.helpMessage.isVisible()) {
            // Confirm outranks navigation: a confirm press closes the dialog and its overlay even
            // if a direction key is also down.
            if (!keys.isPressed(18) && !keys.isPressed(5)) {
                if (!keys.isPressed(14) && !keys.isPressed(2)) {
                    if (keys.isPressed(17) || keys.isPressed(8)) {
                        this.helpMessage.scrollDown();
                    }
                } else {
                    this.helpMessage.scrollUp();
                }
            } else {
                this.helpMessage.setVisible(false);
                this.helpOverlay.setVisible(false);
            }
        }

        if (this.resultShown) {
            if (keys.isPressed(18) || keys.isPressed(5)) {
                // The tally is added to the running total just before the state changes.
                GameState.totalScore += this.lastScore;
                GameDisplay.battleMusic.stop();
                if (GameDisplay.soundEnabled) {
                    GameDisplay.musicPlayer.selectTrack(0);
                    GameDisplay.musicPlayer.play();
                }

                app.setScreen(10);
            }
        } else {
            this.updateSelector();
        }

        if (!this.pauseMenuOpen && !this.resultShown && !this.helpMessage.isVisible()) {
            // The highest-numbered player tower with health left wins; if all four are down,
            // spawnPoint[0] keeps its old x.
            if (this.towers[3].health > 0) {
                this.spawnPoint[0] = this.towers[3].x;
            } else if (this.towers[2].health > 0) {
                this.spawnPoint[0] = this.towers[2].x;
            } else if (this.towers[1].health > 0) {
                this.spawnPoint[0] = this.towers[1].x;
            } else if (this.towers[0].health > 0) {
                this.spawnPoint[0] = this.towers[0].x;
            }

            // Move the gauge marker one step towards the position given by the combo count
            int comboMax = this.gaugeBounds[2];
            // The target scales the combo count, treated as a percentage, to the gauge length:
            // gaugeBounds[2] = 200 and comboCount = 30 give 2.0 * 30 = 60.
            float comboFactor = comboMax / 100.0F;
            int comboLimit = (int)(comboFactor * this.comboCount);
            if (this.gaugePosition < comboLimit && this.gaugeMarker.getX(0) < this.gaugeBounds[0] + this.gaugeBounds[2] - this.gaugeMarker.getWidth(0)) {
                // The post-increment places the marker at the old gaugePosition, so it trails the
                // counter by one step and moves one unit per update.
                this.gaugeMarker.setPosition(0, this.gaugePosition++, this.gaugeMarker.getY(0));
            } else if (this.gaugePosition > comboLimit) {
                this.gaugeMarker.setPosition(0, this.gaugePosition--, this.gaugeMarker.getY(0));
            }

            // The combo count decays by 3 every 3000 time units
            if (this.comboCount > 0 && super.currentTime >= this.comboDecayTime) {
                this.comboCount -= 3;
                this.comboDecayTime = super.currentTime + 3000;
            }

            this.handleInput();
            switch(this.boardPhase) {
                case 0:
                    // Automatic matching in the idle state runs only at outcome 0.
                    if (this.outcome == 0) {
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
                    this.moveFallingGemsSideways();
            }

            this.updateMultiplier();
            this.updateLeadUnit();
            this.updateUnits();
            this.updateUnitEffects();
            this.updateColUnits();
            this.updateColUnitStates();
            // Enemy, boss and right-unit updates are skipped while their arrays are null.
            if (this.enemies != null) {
                this.updateEnemies();
                this.updateEnemyStates();
            }

            if (this.backSlots != null) {
                this.updateBackUnits();
                this.updateBackUnitStates();
            }

            if (this.lastTowerGroup != null) {
                this.updateLastTowerUnits();
                this.updateLastTowerUnitStates();
            }

            this.fireTowers();
            this.endTurn();
            this.checkWaveStart();
            // Move the finished effect off screen
            if (this.effectLayer.getFrame(0) == 2) {
                this.effectLayer.setPosition(0, -500, -500);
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

            if (keys.isPressed(18) || keys.isPressed(5)) {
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
                        app.setScreen(10);
                        return;
                    case 2:
                        app.setScreen(1);
                }
            } else if (keys.isPressed(14) || keys.isPressed(2)) {
                // The selection is clamped to the range 0 to 2.
                if (this.pauseSelection > 0) {
                    --this.pauseSelection;
                }
            } else if ((keys.isPressed(17) || keys.isPressed(8)) && this.pauseSelection < 2) {
                ++this.pauseSelection;
            }
        } else if (keys.isPressed(13)) {
            // The opening press is handled in this branch only, so menu navigation starts on the
            // next update.
            this.pauseMenuOpen = true;
            this.pauseMenu.setVisible(true);
            this.pauseMenuText.setVisible(true);
        }

    }

/**
 * Drives the eight player units each tick: walking into formation behind the leader, picking
 * targets, attacking on a fixed hit interval, a one-tick heal state and a dying state.
 */
    /**
     * Advances each active unit one tick through its state: 0 walks and looks for a target, 1
     * attacks, 2 waits for an order animation, 3 heals once, 4 dies. Positions and heals change by
     * a fixed amount per call, so the call rate sets movement and healing speed.
     */
    public void updateUnits() {
        // The loop bound 8 matches the length of units and fallToCol.
        for (int i = 0; i < 8; i++) {
            // Inactive slots are skipped entirely, including the death check.
            if (!units[i].active) continue;
            // The death check runs before the switch, so a unit killed this tick already plays the
            // state 4 branch in the same pass.
            if (units[i].health <= 0) {
                units[i].target = -1;
                units[i].phase = 4;
                units[i].ready = 0;
            }
            switch (units[i].phase) {
                case 0: {
                    // step stays 1 while towers[7] is active. Once it is not, the leader only
                    // keeps moving while x + formationSpacing is more than 10 short of towers[7].x, so it
                    // halts just in front of it. Followers ignore step and keep their own pace of
                    // 2 per tick.
                    if ((towers[7].active) || (units[i].x + this.formationSpacing) < (towers[7].x - 10)) {
                        units[i].step = 1;
                    } else {
                        units[i].step = 0;
                    }
                    // The animation is written only when it differs, so a unit already on
                    // animation 0 is left as it is each tick.
                    if (this.unitLayer.getFrame(units[i].id) != 0) {
                        this.unitLayer.setFrame(units[i].id, 0);
                    }
                    // Only the unit at index leadIndex moves at its own step. Every other unit walks at
                    // a fixed 2 per tick toward a slot set by its type relative to the leader's
                    // type. The slots run in type order 3, 4, 1, 2, 5, 6, 7, 8, each formationSpacing apart. A
                    // follower stops at leader.x + formationSpacing * (its rank - leader's rank) in that
                    // order. A follower whose type equals the leader's, or lies outside 1 to 8,
                    // matches no branch, so it neither moves nor becomes ready here.
                    if (i == this.leadIndex) {
                        this.unitLayer.setPosition(units[i].id, units[i].x += units[i].step, this.baseY);
                        // The leader is ready as soon as it has moved. ready is cleared again only
                        // by the death check above, so a follower that reached its slot stays
                        // ready while it walks after a leader that moved on.
                        units[i].ready = 1;
                    } else if (units[i].type == 3) {
                        // keep the spacing behind the leading unit, which depends on both unit types
                        if (units[leadIndex].type == 1) {
                            // With formationSpacing = 20 and a type 1 leader at 100, a type 3 unit is two
                            // ranks earlier. It walks while x <= 60 and is marked ready once
                            // past it. Because the test is <=, it can overshoot the slot by up to
                            // 2.
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 2) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 4) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 5) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 4) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 6) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 5) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 7) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 6) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 8) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 7) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 4) {
                        if (units[leadIndex].type == 1) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 2) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 3) {
                            // A plus sign means the follower's slot is ahead of the leader. Type 4
                            // ranks one after type 3, so with the leader at 100 and formationSpacing 20 it
                            // walks until x passes 120.
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 5) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 6) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 4) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 7) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 5) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 8) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 6) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 1) {
                        if (units[leadIndex].type == 2) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 3) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 4) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 5) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 6) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 7) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 4) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 8) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 5) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 2) {
                        if (units[leadIndex].type == 1) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 3) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 4) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 5) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 6) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 7) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 8) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 4) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 5) {
                        if (units[leadIndex].type == 1) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 2) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 3) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 4) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 4) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 6) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 7) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 8) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 6) {
                        if (units[leadIndex].type == 1) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 2) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 3) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 5) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 4) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 4) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 5) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 7) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 8) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 7) {
                        if (units[leadIndex].type == 1) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 4) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 2) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 3) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 6) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 4) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 5) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 5) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 6) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 8) {
                            if (units[i].x <= units[leadIndex].x - this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    } else if (units[i].type == 8) {
                        if (units[leadIndex].type == 1) {
                            // Type 8 is the last rank, so every leader type puts its slot ahead.
                            // With a type 1 leader at 100 and formationSpacing 20 it walks until x passes
                            // 200.
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 5) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 2) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 4) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 3) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 7) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 4) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 6) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 5) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 3) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 6) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing * 2) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        } else if (units[leadIndex].type == 7) {
                            if (units[i].x <= units[leadIndex].x + this.formationSpacing) {
                                this.unitLayer.setPosition(units[i].id, units[i].x += 2, this.baseY);
                            } else {
                                units[i].ready = 1;
                            }
                        }
                    }

                    // Called for every unit in state 0, before the ready check that reads the
                    // shared targetIndex and targetsTowers.
                    assignTargets();

                    if (units[i].ready == 1) {
                        // targetsTowers chooses between tower targets and colUnits targets. Only the tower
                        // path sets hitsFourthGroup, so a colUnits target later takes the fallback
                        // branch of state 1, which skips bonusRatio.
                        if (this.targetsTowers) {
                            if (this.targetIndex != -1 && towers[this.targetIndex].health > 0) {
                                units[i].hitsFourthGroup = true;
                                units[i].phase = 1;
                                units[i].target = this.targetIndex;
                            }
                        } else {
                            // targetIndex is checked against gemSlots.length here before colUnits
                            // is indexed.
                            if (this.targetIndex != -1 &&
                                    this.targetIndex < gemSlots.length &&
                                    colUnits[this.targetIndex].health > 0) {
                                units[i].phase = 1;
                                units[i].target = this.targetIndex;
                            }
                        }
                    }

                    break;
                }
                case 1: {
                    // targetIndex, targetsTowers and targetsFirstGroup are shared by all units. One unit
                    // dropping out of the attack here clears the selection for every other unit
                    // too.
                    if (units[i].target == -1) {
                        units[i].phase = 0;
                        this.targetIndex = -1;
                        units[i].hitsFourthGroup = false;
                        units[i].hitsFirstGroup = false;
                        units[i].hitsSecondGroup = false;
                        units[i].hitsThirdGroup = false;
                        this.targetsTowers = false;
                        this.targetsFirstGroup = false;
                        break;
                    }
                    units[i].step = 0;
                    this.unitLayer.setFrame(units[i].id, 1);
                    this.unitLayer.setPosition(units[i].id, units[i].x, this.baseY);
                    units[i].state = 1;
                    // Each branch hits units[i].target but tests death on the shared targetIndex,
                    // so the two are expected to hold the same index.
                    if (units[i].hitsFirstGroup) {
                        // This return ends the whole update for the tick, so units after i are not
                        // processed and updateUnitEffects is not called.
                        if (this.targetIndex >= enemies.length) return;
                        // Hits land at most once per 1000 units of currentTime. The next hit is
                        // timed from the tick it landed, not from the previous nextHit, so a late
                        // tick also delays the following hit.
                        if (super.currentTime >= units[i].nextHit) {
                            // bonusRatio scales on top of base damage: damage 10 with bonusRatio
                            // 0.5 takes 15 off.
                            enemies[units[i].target].health -= units[i].damage +
                                    units[i].damage * this.bonusRatio;
                            units[i].nextHit = super.currentTime + NORMAL_INTERVAL;
                        }
                        if (enemies[this.targetIndex].health <= 0) {
                            units[i].target = -1;
                            units[i].phase = 0;
                            units[i].step = 1;
                            units[i].hitsFirstGroup = false;
                        }
                    } else if (units[i].hitsSecondGroup) {
                        if (this.targetIndex >= backUnits.length) return;
                        if (super.currentTime >= units[i].nextHit) {
                            backUnits[units[i].target].health -= units[i].damage +
                                    units[i].damage * this.bonusRatio;
                            units[i].nextHit = super.currentTime + NORMAL_INTERVAL;
                        }
                        if (backUnits[this.targetIndex].health <= 0) {
                            units[i].target = -1;
                            units[i].phase = 0;
                            units[i].step = 1;
                            units[i].hitsSecondGroup = false;
                        }
                    } else if (units[i].hitsThirdGroup) {
                        if (this.targetIndex >= lastTowerUnits.length) return;
                        if (super.currentTime >= units[i].nextHit) {
                            lastTowerUnits[units[i].target].health -= units[i].damage +
                                    units[i].damage * this.bonusRatio;
                            units[i].nextHit = super.currentTime + NORMAL_INTERVAL;
                        }
                        if (this.targetIndex < lastTowerUnits.length && lastTowerUnits[this.targetIndex].health <= 0) {
                            units[i].target = -1;
                            units[i].phase = 0;
                            units[i].step = 1;
                            units[i].hitsThirdGroup = false;
                        }
                    } else if (units[i].hitsFourthGroup) {
                        if (this.targetIndex >= towers.length) return;
                        if (super.currentTime >= units[i].nextHit) {
                            // Tower damage is truncated to an int after the bonus: damage 10 with
                            // bonusRatio 0.25 gives 12.5 and removes 12.
                            towers[units[i].target].health -= (int) (units[i].damage + units[i].damage * this.bonusRatio);
                            units[i].nextHit = super.currentTime + NORMAL_INTERVAL;
                            // Hitting tower 7 also switches sprite 7 on towerLayer to animation
                            // 25, once per landed hit.
                            if (units[i].target == 7) {
                                this.towerLayer.setFrame(7, 25);
                            }
                        }
                        if (towers[this.targetIndex].health <= 0) {
                            units[i].target = -1;
                            units[i].phase = 0;
                            units[i].step = 1;
                            units[i].hitsFourthGroup = false;
                        }
                    } else {
                        // Fallback for targets picked without any attacking flag set, which are
                        // colUnits targets. Damage here ignores bonusRatio, and when the target
                        // dies, step and the flags are left as they were.
                        if (this.targetIndex >= colUnits.length) return;
                        if (super.currentTime >= units[i].nextHit) {
                            colUnits[units[i].target].health -= units[i].damage;
                            units[i].nextHit = super.currentTime + NORMAL_INTERVAL;
                        }
                        if (colUnits[units[i].target].health <= 0) {
                            units[i].target = -1;
                            units[i].phase = 0;
                        }
                    }
                    // Runs after every attack tick that reaches this point, but not after the
                    // early break on a missing target or an out-of-range return.
                    updateUnitEffects();
                    break;
                }
                case 2: {
                    // Units not attacking a tower wait here until applyOrder has brought their
                    // animation to 3, then go back to attacking. Losing the target sends them back
                    // to walking.
                    if (!units[i].hitsFourthGroup) {
                        if (units[i].target == -1) {
                            units[i].phase = 0;
                        } else {
                            units[i].state = 3;
                            applyOrder(i);
                            if (this.unitLayer.getFrame(units[i].id) == 3) {
                                units[i].phase = 1;
                            }
                        }
                    } else if (units[i].hitsFirstGroup) {
                        if (units[i].target == -1) {
                            units[i].phase = 0;
                            break;
                        }
                        units[i].state = 3;
                        applyOrder(i);
                        if (this.unitLayer.getFrame(units[i].id) == 3) {
                            units[i].phase = 1;
                        }
                    }
                    break;
                }
                case 3: {
                    this.effectLayer.setFrame(0, 1);
                    this.effectLayer.setPosition(0, units[i].x, units[i].y);
                    this.unitLayer.setPosition(units[i].id, units[i].x += units[i].step, this.baseY);
                    // Heals a quarter of maxHealth by integer division and does not clamp.
                    // maxHealth 100 at health 90 ends at 115, and maxHealth 10 heals only 2.
                    if (units[i].health < units[i].maxHealth)
                        units[i].health += units[i].maxHealth / 4;
                    units[i].target = -1;
                    units[i].hitsFourthGroup = false;
                    units[i].hitsFirstGroup = false;
                    units[i].hitsSecondGroup = false;
                    units[i].hitsThirdGroup = false;
                    // State 3 lasts a single tick. It clears the unit's own targeting but leaves
                    // the shared targetIndex and targetsTowers untouched.
                    units[i].phase = 0;
                    break;
                }

                case 4: {
                    // Dying units slide back one unit of x per tick. Nothing in this method
                    // moves them out of state 4 or clears active, and the death check keeps
                    // forcing state 4 while health stays at or below 0.
                    this.unitLayer.setFrame(units[i].id, 3);
                    this.unitLayer.setPosition(units[i].id, --units[i].x, this.baseY);
                    break;
                }
            }
        }
    }

    /**
     * Picks a target for each unit. A unit's reach is its position plus its step
     * times a multiplier that depends on its kind; the enemy groups are tried in
     * order, towers 4..7 always, and a column unit only when nothing else was taken.
     */
    public void assignTargets() {
        // A unit that finds a target enters phase 1, its attack; "mode" in the comments below is
        // that phase.
        // Only targetsTowers is cleared here. targetsFirstGroup, targetsSecondGroup and targetsThirdGroup are only ever set to true in
        // this method, so a true value from an earlier call survives. Each unit's mode and hit
        // flags are never cleared here either, so hits from an earlier call still gate the later
        // groups.
        targetsTowers = false;
        for (int i = 0; i < 8; i++) {
            // The whole group scan runs once per gem slot, but only the column check reads j. If
            // gemSlots is empty, no unit is examined at all, not even against the enemy groups.
            // colUnits needs at least gemSlots.length entries.
            for (int j = 0; j < gemSlots.length; j++) {
                // Each kind uses a multiplier: kinds 1 to 3 use 3, kind 4 uses 4, kinds 5 and 6
                // use 2, and kinds 7 and 8 use 1. For example, position 10 and step 2 give reach
                // 18 for kind 4, so a target with range 18 qualifies because the test is >=. For
                // kind 7 the same unit reaches only 12. A kind outside 1..8 matches no case, so
                // that unit keeps its previous mode, target and flags.
                switch (units[i].type) {
                    case 1:
                        // A null enemyLanes skips this group without touching enemies.
                        if (enemyLanes != null) {
                            // The loop bound comes from enemyLanes.length but the loop reads
                            // enemies, so enemies must have at least that many entries. Scanning
                            // does not stop at the first match. If enemies 0 and 2 are both in
                            // reach, target and targetIndex end at 2.
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= enemies[k].x) {
                                    // target is an index into whichever group's hit flag is set.
                                    // The same field is reused for every group, and later matches
                                    // overwrite earlier ones.
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    // targetIndex is a single field shared by all units. After the
                                    // method it holds the last assignment made by any unit, not a
                                    // value per unit.
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    targetsFirstGroup = true;
                                }
                            }
                        }
                        // This group is skipped once hitsFirstGroup is true for this unit. The
                        // flag may have been set in this pass, an earlier j pass or an earlier
                        // call. backUnits must have at least backSlots.length entries. A null
                        // backSlots skips the group entirely.
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= backUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    targetsSecondGroup = true;
                                }
                        }
                        // The third group is tried only when neither the first nor the second
                        // group was hit. lastTowerUnits is read with the bound of lastTowerGroup.length,
                        // so it needs at least that many entries.
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (lastTowerUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= lastTowerUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    targetsThirdGroup = true;
                                }
                        }
                        // Towers are scanned whatever the earlier groups hit, and after them. A
                        // tower in reach therefore overwrites the target chosen from any earlier
                        // group, and target ends up in 4..7. towers needs at least 8 entries, and
                        // indices 0..3 are never checked here.
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (unitLayer.getX(units[i].id)
                                    + unitLayer.getWidth(units[i].id) * 3) >= towers[k].x) {
                                units[i].phase = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                targetsTowers = true;
                            }
                        // The column fallback is blocked by a tower hit. It is also blocked by
                        // mode already being 1, whether set by an earlier group, an earlier j pass
                        // or an earlier call. As in every group, the unit needs health > 0. Reach
                        // is compared against the column unit's position on colUnitLayer, not
                        // against its x.
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health > 0
                                && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= colUnitLayer
                                        .getX(colUnits[j].id)) {
                            // The first qualifying j sets mode to 1, which shuts out every later
                            // j. So the lowest qualifying column index wins, whereas in the group
                            // scans the highest qualifying index wins. No hit flag is set, so only
                            // mode and target record a column pick.
                            if (units[i].phase == 0) {
                                units[i].phase = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // This case takes the same steps as kind 1 with multiplier 3, so the results
                    // match kind 1 for the same position and step.
                    case 2:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= enemies[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    targetsFirstGroup = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= backUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    targetsSecondGroup = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            // As in kind 1, this group is reached only without a first- or
                            // second-group hit. lastTowerUnits must have at least lastTowerGroup.length
                            // entries.
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (lastTowerUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= lastTowerUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    targetsThirdGroup = true;
                                }
                        }
                        // As in kind 1, towers override any earlier pick for this unit and set
                        // target to 4..7.
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (unitLayer.getX(units[i].id)
                                    + unitLayer.getWidth(units[i].id) * 3) >= towers[k].x) {
                                units[i].phase = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                targetsTowers = true;
                            }
                        // As in kind 1, the column pick needs no tower hit, mode still 0 and
                        // health above 0.
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health > 0
                                && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= colUnitLayer
                                        .getX(colUnits[j].id)) {
                            if (units[i].phase == 0) {
                                units[i].phase = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // This case takes the same steps as kinds 1 and 2 with multiplier 3.
                    case 3:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= enemies[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    targetsFirstGroup = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= backUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    targetsSecondGroup = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (lastTowerUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= lastTowerUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    targetsThirdGroup = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (unitLayer.getX(units[i].id)
                                    + unitLayer.getWidth(units[i].id) * 3) >= towers[k].x) {
                                units[i].phase = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                targetsTowers = true;
                            }
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health > 0
                                && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 3) >= colUnitLayer
                                        .getX(colUnits[j].id)) {
                            if (units[i].phase == 0) {
                                units[i].phase = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // Kind 4 is the only kind with multiplier 4, which gives it the longest reach
                    // for a given step. Position 10 and step 2 reach 18 here, against 16 for kinds
                    // 1 to 3.
                    case 4:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 4) >= enemies[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    targetsFirstGroup = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 4) >= backUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    targetsSecondGroup = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (lastTowerUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 4) >= lastTowerUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    targetsThirdGroup = true;
                                }
                        }
                        // The tower reach also uses multiplier 4 here, so kind 4 can hit towers
                        // that kinds 1 to 3 at the same position and step cannot.
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (unitLayer.getX(units[i].id)
                                    + unitLayer.getWidth(units[i].id) * 4) >= towers[k].x) {
                                units[i].phase = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                targetsTowers = true;
                            }
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health > 0
                                && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 4) >= colUnitLayer
                                        .getX(colUnits[j].id)) {
                            if (units[i].phase == 0) {
                                units[i].phase = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // Kinds 5 and 6 use multiplier 2. Position 10 and step 2 reach 14.
                    case 5:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 2) >= enemies[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    targetsFirstGroup = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 2) >= backUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    targetsSecondGroup = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (lastTowerUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 2) >= lastTowerUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    targetsThirdGroup = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (unitLayer.getX(units[i].id)
                                    + unitLayer.getWidth(units[i].id) * 2) >= towers[k].x) {
                                units[i].phase = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                targetsTowers = true;
                            }
                        // The column reach uses multiplier 2, matching the group scans of this
                        // kind.
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health > 0
                                && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 2) >= colUnitLayer
                                        .getX(colUnits[j].id)) {
                            if (units[i].phase == 0) {
                                units[i].phase = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // This case takes the same steps as kind 5 with multiplier 2.
                    case 6:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 2) >= enemies[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    targetsFirstGroup = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 2) >= backUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    targetsSecondGroup = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (lastTowerUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 2) >= lastTowerUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    targetsThirdGroup = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (unitLayer.getX(units[i].id)
                                    + unitLayer.getWidth(units[i].id) * 2) >= towers[k].x) {
                                units[i].phase = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                targetsTowers = true;
                            }
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health > 0
                                && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 2) >= colUnitLayer
                                        .getX(colUnits[j].id)) {
                            if (units[i].phase == 0) {
                                units[i].phase = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // Kinds 7 and 8 use multiplier 1, so reach is the position plus a single step.
                    // Position 10 and step 2 reach 12.
                    case 7:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 1) >= enemies[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    targetsFirstGroup = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 1) >= backUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    targetsSecondGroup = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (lastTowerUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 1) >= lastTowerUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    targetsThirdGroup = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (unitLayer.getX(units[i].id)
                                    + unitLayer.getWidth(units[i].id) * 1) >= towers[k].x) {
                                units[i].phase = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                targetsTowers = true;
                            }
                        // The column reach uses multiplier 1, matching the group scans of this
                        // kind.
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health > 0
                                && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 1) >= colUnitLayer
                                        .getX(colUnits[j].id)) {
                            if (units[i].phase == 0) {
                                units[i].phase = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                    // This case takes the same steps as kind 7 with multiplier 1.
                    case 8:
                        if (enemyLanes != null) {
                            for (int k = 0; k < enemyLanes.length; k++) {
                                if (enemies[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 1) >= enemies[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsFirstGroup = true;
                                    targetsFirstGroup = true;
                                }
                            }
                        }
                        if (backSlots != null && !units[i].hitsFirstGroup) {
                            for (int k = 0; k < backSlots.length; k++)
                                if (backUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 1) >= backUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsSecondGroup = true;
                                    targetsSecondGroup = true;
                                }
                        }
                        if (lastTowerGroup != null
                                && !units[i].hitsFirstGroup
                                && !units[i].hitsSecondGroup) {
                            for (int k = 0; k < lastTowerGroup.length; k++)
                                if (lastTowerUnits[k].health > 0
                                        && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 1) >= lastTowerUnits[k].x) {
                                    units[i].phase = 1;
                                    units[i].target = k;
                                    targetIndex = k;
                                    units[i].hitsThirdGroup = true;
                                    targetsThirdGroup = true;
                                }
                        }
                        for (int k = 4; k < 8; k++)
                            if (towers[k].health > 0
                                    && (unitLayer.getX(units[i].id)
                                    + unitLayer.getWidth(units[i].id) * 1) >= towers[k].x) {
                                units[i].phase = 1;
                                units[i].target = k;
                                targetIndex = k;
                                units[i].hitsFourthGroup = true;
                                targetsTowers = true;
                            }
                        if (!units[i].hitsFourthGroup
                                && colUnits[j].active
                                && colUnits[j].health > 0
                                && (unitLayer.getX(units[i].id)
                                        + unitLayer.getWidth(units[i].id) * 1) >= colUnitLayer
                                        .getX(colUnits[j].id)) {
                            if (units[i].phase == 0) {
                                units[i].phase = 1;
                                units[i].target = j;
                                targetIndex = j;
                            }
                        }
                        break;
                }
            }
        }
    }

/**
 * Applies the units' actions (damage and state changes) to the units in the board's lanes.
 */
    /**
     * Applies the action of a unit to its target and, for some actions, to the units near the target.
     * @param gemOrder - index of the acting Unit in units
     */
    public void applyOrder(int gemOrder){        
        // Dispatches on the acting unit's action code. Codes 1 to 8 are handled; any other value
        // leaves every unit unchanged and draws nothing from rng. units[gemOrder] must be
        // non-null, and the tier read from GameState.levels depends on the code: 1 uses levels[2],
        // 2 uses levels[6], 3 uses levels[3], 4 uses levels[7], 5 uses levels[1], 6 uses
        // levels[5], 7 uses levels[0] and 8 uses levels[4]. levels therefore needs at least eight
        // entries.
        switch(units[gemOrder].type){ // apply the unit's action
            case 1: // lower health by one and set state 2 on the target and on units within 100 of it
                // The target lane is picked in a fixed order: enemy lane, then back lane, then
                // lastTowerUnits, then colUnits. Only the first matching branch runs, so a unit with
                // several lane flags set gets its direct hit in the earliest lane. A lane counts
                // only when its flag is set and its slot array (enemyLanes, backSlots,
                // lastTowerGroup) is non-null. A null array makes the branch fall through, even
                // when the flag is set.
                if(enemyLanes != null && units[gemOrder].hitsFirstGroup){
                    // Action 1 always removes exactly 1 health, independent of the unit's damage
                    // and of bonusRatio.
                    enemies[units[gemOrder].target].health -= 1;
                    // These are plain assignments. Any mode, effectValue and tick count already
                    // on the target are replaced, not stacked, so the last action applied in a
                    // tick decides the effect.
                    enemies[units[gemOrder].target].mode = 2;
                    // effectValue and the tick count both equal levels[2]. At level 3 the effect has
                    // value 3 and lasts 3; at level 0 both are 0.
                    enemies[units[gemOrder].target].effectValue = 1 * GameState.levels[2];
                    enemies[units[gemOrder].target].effectTicks = 1 * GameState.levels[2];
                }else if(backSlots != null && units[gemOrder].hitsSecondGroup){
                    backUnits[units[gemOrder].target].health -= 1;
                    backUnits[units[gemOrder].target].mode = 2;
                    backUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[2];
                    backUnits[units[gemOrder].target].effectTicks = 1 * GameState.levels[2];
                }else if(lastTowerGroup != null && units[gemOrder].hitsThirdGroup){
                    lastTowerUnits[units[gemOrder].target].health -= 1;
                    lastTowerUnits[units[gemOrder].target].mode = 2;
                    lastTowerUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[2];
                    lastTowerUnits[units[gemOrder].target].effectTicks = 1 * GameState.levels[2];
                }else {
                    // This is the fallback lane. It runs whenever none of the earlier branches
                    // matched, with no null check on colUnits or gemSlots, so colUnits must hold a
                    // unit at index target for every action that reaches it.
                    colUnits[units[gemOrder].target].health -= 1;
                    colUnits[units[gemOrder].target].mode = 2;
                    colUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[2];
                    colUnits[units[gemOrder].target].effectTicks = 1 * GameState.levels[2];
                }

                // Splash runs per lane and is gated by that lane's own array and flag, not by
                // which branch took the direct hit. A unit with more than one lane flag set
                // therefore splashes every flagged lane. A unit is hit when its position lies from
                // the target's position up to 100 more, both ends inclusive. Units behind the
                // target, with a lower position, are never splashed.
                if(enemyLanes != null) for(int i = 0; i < enemies.length; ++i){
                    // Exclusion is by index, not by identity. Index target is skipped in every
                    // lane's array, including lanes the target is not in. Another unit sharing the
                    // target's exact position at a different index is still hit.
                    if( i!= units[gemOrder].target){
                        if(units[gemOrder].hitsFirstGroup && enemies[i].x >= enemies[units[gemOrder].target].x && enemies[i].x <= (enemies[units[gemOrder].target].x) + 100){
                            enemies[i].health -= 1;
                            enemies[i].mode = 2;
                            enemies[i].effectValue = 1 * GameState.levels[2];
                            enemies[i].effectTicks = 1 * GameState.levels[2];
                        }
                    }
                }

                if(backSlots != null) for(int i = 0; i < backUnits.length; ++i){
                    if( i!= units[gemOrder].target){
                        if(units[gemOrder].hitsSecondGroup && backUnits[i].x >= backUnits[units[gemOrder].target].x && backUnits[i].x <= (backUnits[units[gemOrder].target].x) + 100){
                            backUnits[i].health -= 1;
                            backUnits[i].mode = 2;
                            backUnits[i].effectValue = 1 * GameState.levels[2];
                            backUnits[i].effectTicks = 1 * GameState.levels[2];
                        }
                    }
                }

                if(lastTowerGroup != null) for(int i = 0; i < lastTowerUnits.length; ++i){
                    if( i!= units[gemOrder].target){
                        if(units[gemOrder].hitsThirdGroup && lastTowerUnits[i].x >= lastTowerUnits[units[gemOrder].target].x && lastTowerUnits[i].x <= (lastTowerUnits[units[gemOrder].target].x) + 100){
                            lastTowerUnits[i].health -= 1;
                            lastTowerUnits[i].mode = 2;
                            lastTowerUnits[i].effectValue = 1 * GameState.levels[2];
                            lastTowerUnits[i].effectTicks = 1 * GameState.levels[2];
                        }
                    }
                }

                // This colUnits splash loop has no lane-flag test, so it runs for every action 1
                // call, whatever lane the target is in. It measures distance from colUnits[slot],
                // bounds the loop by gemSlots.length, and needs colUnits to have at least that
                // many entries.
                for(int i = 0; i < gemSlots.length; ++i){
                    if( i!= units[gemOrder].target){
                        // Worked range: with colUnits[target].x at 250, units at 250 through
                        // 350 are hit. Units at 249 or 351 are not.
                        if( colUnits[i].x >= colUnits[units[gemOrder].target].x && colUnits[i].x <= (colUnits[units[gemOrder].target].x) + 100){
                            colUnits[i].health -= 1;
                            colUnits[i].mode = 2;
                            colUnits[i].effectValue = 1 * GameState.levels[2]; 
                            colUnits[i].effectTicks = 1 * GameState.levels[2];
                        }
                    }
                }
                break;

            case 2: // as case 1, scaled by levels[6]
                if(enemyLanes != null && units[gemOrder].hitsFirstGroup){
                    enemies[units[gemOrder].target].health -= 1;
                    enemies[units[gemOrder].target].mode = 2;
                    // Action 2 differs from action 1 only in the tier source, levels[6]. Health
                    // still drops by exactly 1 on the target and on each splashed unit.
                    enemies[units[gemOrder].target].effectValue = 1 * GameState.levels[6];
                    enemies[units[gemOrder].target].effectTicks = 1 * GameState.levels[6];
                }else if(backSlots != null && units[gemOrder].hitsSecondGroup){
                    backUnits[units[gemOrder].target].health -= 1;
                    backUnits[units[gemOrder].target].mode = 2;
                    backUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[6];
                    backUnits[units[gemOrder].target].effectTicks = 1 * GameState.levels[6];
                }else if(lastTowerGroup != null && units[gemOrder].hitsThirdGroup){
                    lastTowerUnits[units[gemOrder].target].health -= 1;
                    lastTowerUnits[units[gemOrder].target].mode = 2;
                    lastTowerUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[6];
                    lastTowerUnits[units[gemOrder].target].effectTicks = 1 * GameState.levels[6];
                }else {
                    colUnits[units[gemOrder].target].health -= 1;
                    colUnits[units[gemOrder].target].mode = 2;
                    colUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[6];
                    colUnits[units[gemOrder].target].effectTicks = 1 * GameState.levels[6];
                }

                // Same splash window and index exclusion as action 1. Only the tier source
                // differs.
                if(enemyLanes != null) for(int i = 0; i < enemies.length; ++i){
                    if( i!= units[gemOrder].target){
                        if(units[gemOrder].hitsFirstGroup && enemies[i].x >= enemies[units[gemOrder].target].x && enemies[i].x <= (enemies[units[gemOrder].target].x) + 100){
                            enemies[i].health -= 1;
                            enemies[i].mode = 2;
                            enemies[i].effectValue = 1 * GameState.levels[6];
                            enemies[i].effectTicks = 1 * GameState.levels[6];
                        }
                    }
                }

                if(backSlots != null) for(int i = 0; i < backUnits.length; ++i){ 
                    if( i!= units[gemOrder].target){
                        if(units[gemOrder].hitsSecondGroup && backUnits[i].x >= backUnits[units[gemOrder].target].x && backUnits[i].x <= (backUnits[units[gemOrder].target].x) + 100){
                            backUnits[i].health -= 1;
                            backUnits[i].mode = 2;
                            backUnits[i].effectValue = 1 * GameState.levels[6];
                            backUnits[i].effectTicks = 1 * GameState.levels[6];
                        }
                    }
                }

                if(lastTowerGroup != null ) for(int i = 0; i < lastTowerUnits.length; ++i){
                    if( i!= units[gemOrder].target){
                        if(units[gemOrder].hitsThirdGroup && lastTowerUnits[i].x >= lastTowerUnits[units[gemOrder].target].x && lastTowerUnits[i].x <= (lastTowerUnits[units[gemOrder].target].x) + 100){
                            lastTowerUnits[i].health -= 1;
                            lastTowerUnits[i].mode = 2;
                            lastTowerUnits[i].effectValue = 1 * GameState.levels[6];
                            lastTowerUnits[i].effectTicks = 1 * GameState.levels[6];
                        }
                    }
                }

                // As in action 1, this colUnits splash runs regardless of the acting unit's lane
                // flags and is bounded by gemSlots.length.
                for(int i = 0; i < gemSlots.length; ++i){
                    if( i != units[gemOrder].target){
                        if( colUnits[i].x >= colUnits[units[gemOrder].target].x  && colUnits[i].x <= (colUnits[units[gemOrder].target].x) + 100){
                            colUnits[i].health -= 1;
                            colUnits[i].mode = 2;
                            colUnits[i].effectValue = 1 * GameState.levels[6]; 
                            colUnits[i].effectTicks = 1 * GameState.levels[6];
                        }
                    }
                }                
            break;

            case 3: // set state 3 on the target only, value scaled by levels[3]
                // Action 3 changes state only and never touches health. No splash follows, so only
                // the selected target is affected.
                if(enemyLanes != null && units[gemOrder].hitsFirstGroup){
                    enemies[units[gemOrder].target].mode = 3;
                    // effectValue scales linearly with the tier: levels[3] of 2 gives 1000, and
                    // levels[3] of 0 gives 0.
                    enemies[units[gemOrder].target].effectValue = 500 * GameState.levels[3];
                    // The tick count is fixed at 1 and does not scale with any level.
                    enemies[units[gemOrder].target].effectTicks = 1;
                }else if(backSlots != null && units[gemOrder].hitsSecondGroup){
                    backUnits[units[gemOrder].target].mode = 3;
                    backUnits[units[gemOrder].target].effectValue  = 500 * GameState.levels[3];
                    backUnits[units[gemOrder].target].effectTicks = 1;
                }else if(lastTowerGroup != null && units[gemOrder].hitsThirdGroup){
                    lastTowerUnits[units[gemOrder].target].mode = 3;
                    lastTowerUnits[units[gemOrder].target].effectValue  = 500 * GameState.levels[3];
                    lastTowerUnits[units[gemOrder].target].effectTicks = 1;
                }else {
                    colUnits[units[gemOrder].target].mode = 3;
                    colUnits[units[gemOrder].target].effectValue  = 500 * GameState.levels[3];
                    colUnits[units[gemOrder].target].effectTicks = 1;
                }

            break;
            case 4: // as case 3, value scaled by levels[7]
                // Action 4 sets the same state 3 as action 3, with a larger base. levels[7] of 3
                // gives an effectValue of 3000. The tick count is still 1.
                if(enemyLanes != null && units[gemOrder].hitsFirstGroup){
                    enemies[units[gemOrder].target].mode = 3;
                    enemies[units[gemOrder].target].effectValue = 1000 * GameState.levels[7];
                    enemies[units[gemOrder].target].effectTicks = 1;
                }else if(backSlots != null && units[gemOrder].hitsSecondGroup){
                    backUnits[units[gemOrder].target].mode = 3;
                    backUnits[units[gemOrder].target].effectValue  = 1000 * GameState.levels[7];
                    backUnits[units[gemOrder].target].effectTicks = 1;
                }else if(lastTowerGroup != null && units[gemOrder].hitsThirdGroup){
                    lastTowerUnits[units[gemOrder].target].mode = 3;
                    lastTowerUnits[units[gemOrder].target].effectValue  = 1000 * GameState.levels[7];
                    lastTowerUnits[units[gemOrder].target].effectTicks = 1;
                }else {
                    colUnits[units[gemOrder].target].mode = 3;
                    colUnits[units[gemOrder].target].effectValue  = 1000 * GameState.levels[7];
                    colUnits[units[gemOrder].target].effectTicks = 1;
                }

            break;

            case 5: // damage the target; in mode 1 a coin flip doubles the damage
                // check and count are declared inside the switch block and are visible to later
                // cases. Java does not carry a value into a case that did not run, so every later
                // case assigns check (and count) before reading it. check is drawn before the mode
                // test, so a value is taken from rng even when the mode ignores it.
                int check = rng.nextInt(2); 
                if(enemyLanes != null && units[gemOrder].hitsFirstGroup){
                    // Damage is damage plus damage times bonusRatio, doubled only when mode is 1
                    // and check is 1. Example: damage 10 with bonusRatio 0.5 gives 15, or 30 when
                    // doubled.
                    if(GameState.mode == 1 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    // Actions 5 and 6 set state 1 on the direct target only. No splash follows in
                    // either case.
                    enemies[units[gemOrder].target].mode = 1;
                    // effectValue tracks levels[1] directly. The tick count is a fixed 5 regardless of
                    // level.
                    enemies[units[gemOrder].target].effectValue = 1 * GameState.levels[1];
                    enemies[units[gemOrder].target].effectTicks = 5;
                }else if(backSlots != null && units[gemOrder].hitsSecondGroup){
                    if(GameState.mode == 1 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    backUnits[units[gemOrder].target].mode = 1;
                    backUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[1];
                    backUnits[units[gemOrder].target].effectTicks = 5;
                }else if(lastTowerGroup != null && units[gemOrder].hitsThirdGroup){
                    if(GameState.mode == 1 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    lastTowerUnits[units[gemOrder].target].mode = 1;
                    lastTowerUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[1];
                    lastTowerUnits[units[gemOrder].target].effectTicks = 5;
                }else {
                    if(GameState.mode == 1 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    colUnits[units[gemOrder].target].mode = 1;
                    colUnits[units[gemOrder].target].effectValue = 1 * GameState.levels[1];
                    colUnits[units[gemOrder].target].effectTicks = 5;
                }

            break;

            case 6: // as case 5, effect value scaled by levels[5]
                // check is assigned again here, not redeclared, because the declaration in action
                // 5 is shared across the switch block.
                check = rng.nextInt(2); 
                if(enemyLanes != null && units[gemOrder].hitsFirstGroup){
                    if(GameState.mode == 1 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));

                    enemies[units[gemOrder].target].mode = 1;
                    // The effect scales at five per tier: levels[5] of 2 gives an effectValue of
                    // 10. Damage and the mode 1 doubling are the same as action 5.
                    enemies[units[gemOrder].target].effectValue = 5 * GameState.levels[5];
                    enemies[units[gemOrder].target].effectTicks = 5;
                }else if(backSlots != null && units[gemOrder].hitsSecondGroup){
                    if(GameState.mode == 1 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                    backUnits[units[gemOrder].target].mode = 1;
                    backUnits[units[gemOrder].target].effectValue = 5 * GameState.levels[5];
                    backUnits[units[gemOrder].target].effectTicks = 5;
                }else if(lastTowerGroup != null && units[gemOrder].hitsThirdGroup){
                    if(GameState.mode == 1 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                    lastTowerUnits[units[gemOrder].target].mode = 1;
                    lastTowerUnits[units[gemOrder].target].effectValue = 5 * GameState.levels[5];
                    lastTowerUnits[units[gemOrder].target].effectTicks = 5;
                }else {
                    if(GameState.mode == 1 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                    else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                    colUnits[units[gemOrder].target].mode = 1;
                    colUnits[units[gemOrder].target].effectValue = 5 * GameState.levels[5];
                    colUnits[units[gemOrder].target].effectTicks = 5;
                }
            break;

            case 7: // damage the target and up to four units within 100 of it; bonus by levels[0], coin flip doubles in mode 2
                // For actions 7 and 8 the coin flip doubles damage in mode 2, not mode 1 as in
                // actions 5 and 6.
                check = rng.nextInt(2); 

                // count is shared by all four splash loops below. It caps the total number of
                // extra units hit across every lane, not per lane.
                int count = 0;

                if(enemyLanes != null && units[gemOrder].hitsFirstGroup){
                    // levels[0] picks a flat bonus added before any doubling: tier 1 adds 0, 2
                    // adds 4, 3 adds 8, 4 adds 15 and 5 adds 20. Any other tier value deals no
                    // damage at all.
                    switch (GameState.levels[0]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            // Doubling covers the flat bonus too. Damage 10, bonusRatio 0, tier 2
                            // gives 14, or 28 when doubled.
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            // Example for tier 4: damage 10 with bonusRatio 0.5 gives 10 + 5 + 15
                            // = 30, or 60 when doubled.
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        // A tier outside 1 to 5 leaves the target's health as it was. Action 7
                        // never sets state or effect fields in any tier.
                        default:
                            break;
                    }
                } else if(backSlots != null && units[gemOrder].hitsSecondGroup){
                    switch (GameState.levels[0]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else if(lastTowerGroup != null && units[gemOrder].hitsThirdGroup){
                    switch (GameState.levels[0]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else {   
                    switch (GameState.levels[0]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                        if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                        else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                }

                // Splash loops run in a fixed order: enemies, back lane, lastTowerUnits, then colUnits.
                // Within each loop lower indices come first, so earlier lanes and lower indices
                // take the shared budget before later ones.
                if(enemyLanes != null) for(int i = 0; i < enemies.length; ++i){
                    if( i!= units[gemOrder].target){
                        // The count <= 3 test allows hits while count is 0 to 3, so at most four
                        // extra units are hit. The direct target is not counted. When the budget
                        // is used up this loop keeps iterating but changes nothing.
                        if(count <= 3 && units[gemOrder].hitsFirstGroup && enemies[i].x >= enemies[units[gemOrder].target].x && enemies[i].x <= (enemies[units[gemOrder].target].x) + 100){
                            switch (GameState.levels[0]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }

                            // count rises after the tier switch even when the default branch dealt
                            // no damage. With an out-of-range tier, in-range units still use up
                            // the budget.
                            ++count;
                        }
                    }
                }

                // This loop continues the budget left by the enemy loop. If the enemy loop already
                // hit four units, nothing here changes.
                if(backSlots != null) for(int i = 0; i < backUnits.length; ++i){
                    if( i!= units[gemOrder].target){
                        if(count <= 3 && units[gemOrder].hitsSecondGroup && backUnits[i].x >= backUnits[units[gemOrder].target].x && backUnits[i].x <= (backUnits[units[gemOrder].target].x) + 100){
                            switch (GameState.levels[0]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }

                            ++count;
                        }
                    }
                }

                // Same budget and window as the loops above, applied to lastTowerUnits. It runs only when
                // lastTowerGroup is non-null and the acting unit has the lastTowerUnits flag.
                if(lastTowerGroup != null ) for(int i = 0; i < lastTowerUnits.length; ++i){
                    if( i!= units[gemOrder].target){
                        if(count <= 3 && units[gemOrder].hitsThirdGroup && lastTowerUnits[i].x >= lastTowerUnits[units[gemOrder].target].x && lastTowerUnits[i].x <= (lastTowerUnits[units[gemOrder].target].x) + 100){
                            switch (GameState.levels[0]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }

                            ++count;
                        }
                    }
                }

                // This colUnits splash has no lane-flag test, so it can spend whatever budget the
                // earlier lanes left, measured from colUnits[slot].
                for(int i = 0; i < gemSlots.length; ++i){
                    if( i != units[gemOrder].target){// stop attack from applying to main target
                        // Stops the loop once four extra units have been hit across all lanes. The
                        // check sits inside the index test, so the skipped target index never
                        // triggers it.
                        if(count > 3) break;
                        if( colUnits[i].x >= colUnits[units[gemOrder].target].x  && colUnits[i].x <= (colUnits[units[gemOrder].target].x) + 100){
                            switch (GameState.levels[0]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }

                            ++count;
                        }
                    }
                }
            break;

            case 8: // as case 7 with levels[4], up to six units near the target
                // Only action 8 tolerates slot == -1, and it returns before drawing from rng or
                // touching any unit. Every other action indexes with target directly and needs a
                // valid index.
                if(units[gemOrder].target == -1) break;
                // check is drawn only after the target guard. A target of -1 therefore consumes no
                // random value for this unit.
                check = rng.nextInt(2); 
                // count is reset here because its value from the switch block may come from an
                // earlier case. Action 8 allows up to six extra units.
                count = 0;

                if(enemyLanes != null && units[gemOrder].hitsFirstGroup){
                    // Action 8 uses the same bonus table as action 7 (0, 4, 8, 15, 20 for tiers 1
                    // to 5), keyed on levels[4]. Any other tier value deals no damage to the
                    // target.
                    switch (GameState.levels[4]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            // Example for tier 4: damage 8 with bonusRatio 0.25 gives 8 + 2 + 15 =
                            // 25, or 50 when doubled in mode 2 with check 1.
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) enemies[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else enemies[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else if(backSlots != null && units[gemOrder].hitsSecondGroup){
                    switch (GameState.levels[4]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) backUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else backUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else if(lastTowerGroup != null && units[gemOrder].hitsThirdGroup){
                    switch (GameState.levels[4]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) lastTowerUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else lastTowerUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                } else {   
                    switch (GameState.levels[4]) {
                        case 1:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                            else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                            break;
                        case 2:
                        if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                        else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                            break;
                        case 3:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                            else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                            break;
                        case 4:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                            else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                            break;
                        case 5:
                            if(GameState.mode == 2 && check == 1) colUnits[units[gemOrder].target].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                            else colUnits[units[gemOrder].target].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                            break;
                        default:
                            break;
                    }
                }

                // Splash loops for action 8 use a budget of six shared across all four loops, in
                // the same lane order as action 7. Inside each loop the acting unit's lane flags
                // choose which array supplies positions for the range test.
                if(enemyLanes != null) for(int i = 0; i < enemies.length; ++i){
                    if( i!= units[gemOrder].target){
                        // Once count passes 5 the loop stops outright. The test sits inside the
                        // index exclusion, so reaching the target index neither counts nor stops.
                        if(count > 5) break;
                        // The flag tests inside the loop are checked in the same priority as the
                        // direct hit: enemy lane, then back lane, then lastTowerUnits. Only the first set
                        // flag's range test is used for each index.
                        if(units[gemOrder].hitsFirstGroup){
                            if(enemies[i].x >= enemies[units[gemOrder].target].x && enemies[i].x <= (enemies[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                // As in action 7, count rises even when the tier falls to default
                                // and no damage is dealt.
                                ++count;
                            }
                        }else if(units[gemOrder].hitsSecondGroup){
                            if(backUnits[i].x >= backUnits[units[gemOrder].target].x && backUnits[i].x <= (backUnits[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                ++count;
                            }
                        }else if(units[gemOrder].hitsThirdGroup){
                            if(lastTowerUnits[i].x >= lastTowerUnits[units[gemOrder].target].x && lastTowerUnits[i].x <= (lastTowerUnits[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) enemies[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else enemies[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                ++count;
                            }
                        }
                    }
                }

                // This loop continues from whatever budget the enemy-lane loop left. It runs only
                // when backSlots is non-null, and its length comes from backUnits.
                if(backSlots != null) for(int i = 0; i < backUnits.length; ++i){
                    if( i!= units[gemOrder].target){
                        // Same stop rule as the loop above. With six extra units already hit, this
                        // loop ends at its first index other than target.
                        if(count > 5) break;
                        if(units[gemOrder].hitsFirstGroup){
                            if(enemies[i].x >= enemies[units[gemOrder].target].x && enemies[i].x <= (enemies[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                ++count;
                            }
                        }else if(units[gemOrder].hitsSecondGroup){
                            if(backUnits[i].x >= backUnits[units[gemOrder].target].x && backUnits[i].x <= (backUnits[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                ++count;
                            }
                        }else if(units[gemOrder].hitsThirdGroup){
                            if(lastTowerUnits[i].x >= lastTowerUnits[units[gemOrder].target].x && lastTowerUnits[i].x <= (lastTowerUnits[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) backUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else backUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                ++count;
                            }
                        }
                    }
                }

                // Runs only when lastTowerGroup is non-null, bounded by lastTowerUnits.length, and shares
                // the remaining budget of six.
                if(lastTowerGroup != null) for(int i = 0; i < lastTowerUnits.length; ++i){
                    if( i!= units[gemOrder].target){
                        if(count > 5) break;
                        if(units[gemOrder].hitsFirstGroup){
                            if(enemies[i].x >= enemies[units[gemOrder].target].x && enemies[i].x <= (enemies[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                ++count;
                            }
                        }else if(units[gemOrder].hitsSecondGroup){
                            if(backUnits[i].x >= backUnits[units[gemOrder].target].x && backUnits[i].x <= (backUnits[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                ++count;
                            }
                        }else if(units[gemOrder].hitsThirdGroup){
                            if(lastTowerUnits[i].x >= lastTowerUnits[units[gemOrder].target].x && lastTowerUnits[i].x <= (lastTowerUnits[units[gemOrder].target].x) + 100){
                                switch (GameState.levels[4]) {
                                    case 1:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                        break;
                                    case 2:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                        break;
                                    case 3:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                        break;
                                    case 4:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                        break;
                                    case 5:
                                        if(GameState.mode == 2 && check == 1) lastTowerUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                        else lastTowerUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                        break;
                                    default:
                                        break;
                                }

                                ++count;
                            }
                        }
                    }
                }

                // The last splash loop. It bounds by gemSlots.length, measures from colUnits[slot]
                // whatever the lane flags, and gets only the budget the three earlier loops left.
                for(int i = 0; i < gemSlots.length; ++i){
                    if( i != units[gemOrder].target){// stop attack from applying to main target
                        // A break here ends action 8's splash. Nothing after the loop depends on
                        // count.
                        if(count > 5) break;
                        if( colUnits[i].x >= colUnits[units[gemOrder].target].x  && colUnits[i].x <= (colUnits[units[gemOrder].target].x) + 100){
                            switch (GameState.levels[4]) {
                                case 1:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio)) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio));
                                    break;
                                case 2:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 4);
                                    break;
                                case 3:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 8);
                                    break;
                                case 4:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 15);
                                    break;
                                case 5:
                                    if(GameState.mode == 2 && check == 1) colUnits[i].health -= ((units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20) * 2);
                                    else colUnits[i].health -= (units[gemOrder].damage + (units[gemOrder].damage * bonusRatio) + 20);
                                    break;
                                default:
                                    break;
                            }

                            ++count;
                        }
                    }
                }
            break;
        }             
    }

/**
 * Runs two sides of a battle. The eight entries of units drive sprites on effectLayer. The colUnits
 * walk along colUnitLayer and attack towers 0–3 or the units. Towers 4–7 act as their spawn points.
 */
	/**
	 * Advances the effect animation of each of the eight units by one tick. Every entry of units
	 * must be non-null. Each kind owns one effectLayer slot, one unitLayer position and one
	 * GameState.levels entry; kind 1, for example, uses slot 1, position 5 and levels[2]. State 0
	 * means idle, and every other state ends by returning to 0. A levels value outside 1–5 matches
	 * no case, so a unit in state 2 then stays in state 2.
	 */
	public void updateUnitEffects() {

		for(int i = 0; i < 8; i++) {

			switch(units[i].type) {

				case 1:

					// Resets the sprite only when it isn't already showing 4, so repeated calls
					// don't snap it back to the start.
					if (units[i].state == 1) {
						if(effectLayer.getFrame(1) != 4)
						{
							effectLayer.setFrame(1, 4);
							effectLayer.setPosition(1, unitLayer.getX(5), baseY);
						}

						units[i].state = 2;
					} 
					else if(units[i].state == 2) {

					switch(GameState.levels[2]) { 
							case 1 :		
								if(effectLayer.getFrame(1) == 5) {
										effectLayer.setFrame(1, 7);
										units[i].state = 0;
								}
								break;

							case 2 :
							case 3 :		
								if(effectLayer.getFrame(1) == 10) {
									effectLayer.setFrame(1, 7);
									units[i].state = 0;
								}
								break;

							case 4 : 
							case 5 : 
								if(effectLayer.getFrame(1) == 15) {
									effectLayer.setFrame(1, 7);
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
										effectLayer.setFrame(1, 5);
										break;			

							case 2 :
							case 3 :		
									effectLayer.setFrame(1, 10);
									break;		

							case 4 : 
							case 5 :
								effectLayer.setFrame(1, 15);
								break;
						}
					effectLayer.setPosition(1, unitLayer.getX(5), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){

							// Any of the three end values is accepted, so levels is not read again
							// here.
							if(effectLayer.getFrame(1) == 7 || effectLayer.getFrame(1) == 12 || effectLayer.getFrame(1) == 17)
							{
								effectLayer.setFrame(1, 7);
								units[i].state = 0;
							}
					}

					break;

				case 2:

					if (units[i].state == 1) {
						if(effectLayer.getFrame(8) != 4)
						{
							effectLayer.setFrame(8, 4);
							effectLayer.setPosition(8, unitLayer.getX(4), baseY);
						}

						units[i].state = 2;
					} 
					else if(units[i].state == 2) {

					switch(GameState.levels[6]) { 
							case 1 :		
								if(effectLayer.getFrame(8) == 5) {
										effectLayer.setFrame(8, 6);
										units[i].state = 0;
								}
								break;

							case 2 :
							case 3 :
									if(effectLayer.getFrame(8) == 7) {
										effectLayer.setFrame(8, 8);
										units[i].state = 0;
									}
									break;

							case 4 : 
							case 5 :
									if(effectLayer.getFrame(8) == 9) {
										effectLayer.setFrame(8, 10);
										units[i].state = 0;
									}
									break;
							}
					}

					else if(units[i].state == 3) {
						// The start values 5, 7 and 9 end at 6, 8 and 10, one above each.
						switch(GameState.levels[6]) { 
							case 1:		
										effectLayer.setFrame(8, 5);
										break;			

							case 2 :
							case 3 :
										effectLayer.setFrame(8, 7);
										break;

							case 4 : 
							case 5 :
										effectLayer.setFrame(8, 9);
										break;		
								}
					effectLayer.setPosition(8, unitLayer.getX(4), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){

							if(effectLayer.getFrame(8) == 6 || effectLayer.getFrame(8) == 8 || effectLayer.getFrame(8) == 10)
							{
								effectLayer.setFrame(8, 6);
								units[i].state = 0;
							}
					}
					break;

				case 3:

					// Kind 3 stays in state 1 while its sprite travels 5 per call toward the
					// target. It stops once its position reaches the target's x, which comes
					// from towers when targetsTowers is set and from colUnits otherwise. With
					// targetIndex at -1 it keeps moving and never stops.
					if (units[i].state == 1) {
						if(effectLayer.getFrame(4) != 4)
						{
								// The first entry places the sprite at the unitLayer position.
								// Later calls advance from wherever it currently is.
								effectLayer.setPosition(4, unitLayer.getX(7), baseY);
								effectLayer.setFrame(4, 4);
						}
						if(targetsTowers)
						{
								effectLayer.setPosition(4, effectLayer.getX(4) + 5, effectLayer.getY(4));

								if(targetIndex != -1 && effectLayer.getX(4) >= towers[targetIndex].x)
								{

									effectLayer.setFrame(4, 6);
									units[i].state = 0;

								}
							}else {

								effectLayer.setPosition(4, effectLayer.getX(4) + 5, effectLayer.getY(4));
								if(targetIndex != -1 && targetIndex < gemSlots.length && effectLayer.getX(4) >= colUnits[targetIndex].x)
								{
									effectLayer.setFrame(4, 6);
									units[i].state = 0;
								}

							}

					} 
					else if(units[i].state == 2) {
					switch(GameState.levels[3]) { 

						case 1 :
								if(effectLayer.getFrame(4) >= 5) {	
									effectLayer.setFrame(4, 6);
									units[i].state = 0;
								}
								break;

						case 2 :
						case 3 :
								if(effectLayer.getFrame(4) >= 7) {

									effectLayer.setFrame(4, 6);
									units[i].state = 0;
								}
								break;

						case 4 :
						case 5 :
								if(effectLayer.getFrame(4) >= 8) {

									effectLayer.setFrame(4, 6);
									units[i].state = 0;
								}
								break;
						}
					}

					else if(units[i].state == 3) {
						// Same flight as state 1 at 10 per call. Arrival also sets phase to 1.
						if(effectLayer.getFrame(4) != 5)
						{
							effectLayer.setPosition(4, unitLayer.getX(7), baseY);
							effectLayer.setFrame(4, 5);

						}
						if(targetsTowers)
						{
							effectLayer.setPosition(4, effectLayer.getX(4) + 10, effectLayer.getY(4));
							if(targetIndex != -1 && effectLayer.getX(4) >= towers[targetIndex].x)
							{
								effectLayer.setFrame(4, 6);
								units[i].state = 0;
								units[i].phase = 1;

							}
						}else {

							effectLayer.setPosition(4, effectLayer.getX(4) + 10, effectLayer.getY(4));
							if(targetIndex != -1 && targetIndex < gemSlots.length && effectLayer.getX(4) >= colUnits[targetIndex].x)
							{
								effectLayer.setFrame(4, 6);
								units[i].state = 0;
								units[i].phase = 1;
							}

						}
					}
					else if(units[i].state == 4){

							if(effectLayer.getFrame(4) == 6)
							{
								effectLayer.setFrame(4, 6);
								units[i].state = 0;
							}
					}
					break;

				case 4:

					if (units[i].state == 1) {
						if(effectLayer.getFrame(5) != 4)
						{
							effectLayer.setPosition(5, unitLayer.getX(6), baseY);
							effectLayer.setFrame(5, 4);
						}
						if(targetsTowers)
						{
								effectLayer.setPosition(5, effectLayer.getX(5) + 3, effectLayer.getY(5));
								// In tower mode, kind 4 only finishes against towers 4–7. Any
								// other targetIndex keeps it moving.
								if(targetIndex != -1 && targetIndex > 3 && targetIndex < 8 && effectLayer.getX(5) >= towers[targetIndex].x)
								{
									effectLayer.setFrame(5, 6);
									units[i].state = 0;

								}
							}else {
								effectLayer.setPosition(5, effectLayer.getX(5) + 3, effectLayer.getY(5));
								if(targetIndex != -1 && targetIndex < gemSlots.length && effectLayer.getX(5) >= colUnits[targetIndex].x)
								{
									effectLayer.setFrame(5, 6);
									units[i].state = 0;
								}
							}
					}

					else if(units[i].state == 2) {
						switch(GameState.levels[7]) {
							case 1:
								if(effectLayer.getFrame(5) == 5) {
										effectLayer.setFrame(5, 6);
										units[i].state = 0;
								}
								break;

							case 2 : 
							case 3 : 
								if(effectLayer.getFrame(5) == 8) {
										effectLayer.setFrame(5, 6);
											units[i].state = 0;
								}
								break;

							case 4 :
							case 5 : 
								if(effectLayer.getFrame(5) == 9) {
										effectLayer.setFrame(5, 6);
										units[i].state = 0;
								}
								break;
							}

					}

					else if(units[i].state == 3) {
						if(effectLayer.getFrame(5) != 5)
						{
							effectLayer.setPosition(5, unitLayer.getX(6), baseY);
							effectLayer.setFrame(5, 5);
						}
						if(targetsTowers)
						{
							// Moves 5 per call here against 3 in state 1.
							effectLayer.setPosition(5, effectLayer.getX(5) + 5, effectLayer.getY(5));
							if(targetIndex != -1 && effectLayer.getX(5) >= towers[targetIndex].x)
							{
								effectLayer.setFrame(5, 6);
								units[i].state = 0;
								units[i].phase = 1;
							}
						}else {

							effectLayer.setPosition(5, effectLayer.getX(5) + 5, effectLayer.getY(5));

							if(targetIndex != -1 && targetIndex < gemSlots.length && effectLayer.getX(5) >= colUnits[targetIndex].x)
							{
								effectLayer.setFrame(5, 6);
								units[i].state = 0;
								units[i].phase = 1;
							}

						}
					}
					else if(units[i].state == 4){

							if(effectLayer.getFrame(5) == 6)
							{
								effectLayer.setFrame(5, 6);
								units[i].state = 0;
							}
					}
					break;

				case 5:

					if (units[i].state == 1) {
						if(effectLayer.getFrame(3) != 4)
						{
							effectLayer.setPosition(3, unitLayer.getX(3), baseY);
							effectLayer.setFrame(3, 4);

						}
						units[i].state = 2;
					} else if(units[i].state == 2){

						switch(GameState.levels[1]) { 
							case 1 : 
									if(effectLayer.getFrame(3) == 5) {
										effectLayer.setFrame(3, 6);
										units[i].state = 0;
									}
									break;

							case 2 : 	
							case 3 : 
									if(effectLayer.getFrame(3) == 7) {
										effectLayer.setFrame(3, 6);
										units[i].state = 0;
									}
									break;

							case 4 : 
							case 5 : 
									if(effectLayer.getFrame(3) == 9) {
										effectLayer.setFrame(3, 6);
										units[i].state = 0;
									}
									break;
							}
					}

					else if(units[i].state == 3) {
						// The start values 5, 7 and 9 end at 6, 8 and 10.
						switch(GameState.levels[1]) {
							case 1 : 
										effectLayer.setFrame(3, 5);
									break;
							case 2 : 
							case 3 : 
								effectLayer.setFrame(3, 7);
								break;
							case 4 : 
							case 5 : 
								effectLayer.setFrame(3, 9);
								break;
							}
					effectLayer.setPosition(3, unitLayer.getX(3), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){

							if(effectLayer.getFrame(3) == 6 || effectLayer.getFrame(3) == 8 || effectLayer.getFrame(3) == 10 )
							{
								effectLayer.setFrame(3, 6);
								units[i].state = 0;
							}
					}
					break;

				case 6:

					if (units[i].state == 1) {
						if(effectLayer.getFrame(2) != 4)
						{
							effectLayer.setPosition(2, unitLayer.getX(2), baseY);
							effectLayer.setFrame(2, 4);
						}
						units[i].state = 2;
					} 
					else if(units[i].state == 2) {
						switch(GameState.levels[5]) { 
							case 1 : 
								if(effectLayer.getFrame(2) == 6) {
									effectLayer.setFrame(2, 9);
									units[i].state = 0;
								}
								break;
							case	2 : 	
							case	3 : 
								if(effectLayer.getFrame(2) == 10) {
									effectLayer.setFrame(2, 9);
									units[i].state = 0;
								}
								break;	
							case 4 :
							case 5 :
								if(effectLayer.getFrame(2) == 14) {
									effectLayer.setFrame(2, 9);
									units[i].state = 0;
								}
								break;	
						}
					}
					else if(units[i].state == 3) {
						// The start values 6, 10 and 14 end at 9, 13 and 17, three above each.
						switch(GameState.levels[5]) {
							case 1 : 
									effectLayer.setFrame(2, 6);
									break;
							case 2 : 
							case 3 : 
									effectLayer.setFrame(2, 10);
									break;
							case 4 : 
							case 5 : 
								effectLayer.setFrame(2, 14);
								break;	
						}

					effectLayer.setPosition(2, unitLayer.getX(2), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){

							if(effectLayer.getFrame(2) == 9 || effectLayer.getFrame(2) == 13 || effectLayer.getFrame(2) == 17)
							{
								effectLayer.setFrame(2, 9);
								units[i].state = 0;
							}
					}

					break;

				case 7:

					// Kinds 7 and 8 react only to state 3. A unit left in state 1 or 2 is ignored.
					if(units[i].state == 3) {

						switch(GameState.levels[0]) {
							case 1 : 
									effectLayer.setFrame(6, 4);
									break;
							case 2 : 
							case 3 : 
									effectLayer.setFrame(6, 7);
									break;
							case 4 : 
							case 5 : 
									effectLayer.setFrame(6, 10);
									break;	
							}

					effectLayer.setPosition(6, unitLayer.getX(1), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){

							if(effectLayer.getFrame(6) == 6 || effectLayer.getFrame(6) == 9 || effectLayer.getFrame(6) == 12)
							{
								effectLayer.setFrame(6, 6);
								units[i].state = 0;
							}
					}
					break;

				case 8:

					if(units[i].state == 3) {

						switch(GameState.levels[4]) {
							case 1 : 
									effectLayer.setFrame(7, 4);
									break;
							case 2 : 
							case 3 : 
									effectLayer.setFrame(7, 6);
									break;
							case 4 : 
							case 5 : 
								effectLayer.setFrame(7, 8);
								break;	
							}

					// This x is offset by the slot's own width, unlike the other kinds.
					effectLayer.setPosition(7, unitLayer.getX(0) + effectLayer.getWidth(7), baseY);
					units[i].state = 4;

					}
					else if(units[i].state == 4){

							if(effectLayer.getFrame(7) == 5 || effectLayer.getFrame(7) == 7 || effectLayer.getFrame(7) == 9)
							{
								effectLayer.setFrame(7, 5);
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
	public void updateColUnits() {

		// After one spawn nextSpawnTime moves into the future, so the rest of this pass fails the
		// elapsed check. That gives at most one spawn per call as long as burstDelay is positive.
		for (int i = gemSlots.length - 1; i >= 0; i--) { 
			if (!colUnits[i].active && !idle) {
				if (super.currentTime >= nextSpawnTime) {

					colUnits[i].active = true;

					// Spawns at the first of towers 4–7 that is active with health of zero or more,
					// and at 1000 if none qualifies.
					if(towers[4].active && towers[4].health >= 0)
						colUnits[i].x = towers[4].x;
					else if(towers[5].active && towers[5].health >= 0)
						colUnits[i].x = towers[5].x;
					else if(towers[6].active && towers[6].health >= 0)
						colUnits[i].x = towers[6].x;
					else if(towers[7].active && towers[7].health >= 0)
						colUnits[i].x = towers[7].x;
					else
						colUnits[i].x = 1000;

					// pause longer after each full burst of spawns
					if(spawnCount >= burstSize) {		
						// spawnCount is reset to 0 and then incremented to 1 below. With burstSize 3,
						// the long pauses follow spawns 4, 7, 10 and so on, and the other gaps are
						// 1000.
						nextSpawnTime = super.currentTime + burstDelay;
						spawnCount = 0;
					} else {

						nextSpawnTime = super.currentTime + 1000;	
					}
						colUnits[i].step = 1;
					spawnCount++;
				}
			}
		}

		for(int i = 0; i < gemSlots.length; i++) {

			if(colUnits[i].active) { 
				colUnitLayer.setPosition(colUnits[i].id, colUnits[i].x, colUnits[i].y);
				// Phase 3 and above are left alone. Every other unit at zero health goes to the death
				// phase.
				if(colUnits[i].health <= 0 && colUnits[i].phase < 3) colUnits[i].phase = 4;
				switch(colUnits[i].phase) {
					case 0:
						// A frozen unit (mode 2) and one past getWidth(18) hold their position. x
						// is decremented in place as well as passed on.
						if(colUnitLayer.getX(colUnits[i].id) > colUnitLayer.getWidth(18) && colUnits[i].mode != 2) {
							colUnitLayer.setPosition(colUnits[i].id, colUnits[i].x -= colUnits[i].step, colUnitLayer.getY(colUnits[i].id));	
						}

						// updateColUnitTargets processes every colUnit, and here it runs once per walking
						// unit per call. The nextTick and nextHit guards keep its effects to one
						// per 1000 of elapsed.
						updateColUnitTargets();
						break;
					case 1:
						if(colUnits[i].target  == -1) { colUnits[i].phase = 0; break;	}
						colUnitLayer.setFrame(colUnits[i].id, 1);
						colUnits[i].step = 0;

						if(colUnits[i].targetsTower) { 

							// nextHit allows at most one hit across these four passes. After the
							// first, the passes only recheck whether the target died.
							for(int j = 0; j < 4; j++) {
								if(super.currentTime >= colUnits[i].nextHit) { 	
									// In this branch target indexes towers, and in the else branch
									// it indexes units.
									towers[colUnits[i].target].health -= colUnits[i].damage;		
									colUnits[i].nextHit = super.currentTime + NORMAL_INTERVAL;	
									colUnits[i].state = 1;
								if(colUnits[i].target == 0) 
									towerLayer.setFrame(0, 27);
								}
								if(colUnits[i].target == -1) {
									colUnits[i].phase = 0;
									break;
								}
									if(towers[colUnits[i].target].health <= 0) {
										colUnits[i].target = -1;
										colUnits[i].phase = 0;
										colUnits[i].targetsTower = false;
										colUnitLayer.setFrame(colUnits[i].id, 0);
									}

							}

						} else {
							if(super.currentTime >= colUnits[i].nextHit) {	

								units[colUnits[i].target].health -= colUnits[i].damage;		
								colUnits[i].nextHit = super.currentTime + NORMAL_INTERVAL;	
								colUnits[i].state = 1;
							}

							if(units[colUnits[i].target].health <= 0) {
								colUnits[i].target = -1;
								colUnits[i].phase = 0;
								colUnitLayer.setFrame(colUnits[i].id, 0);
							}

						}
						break;
					case 4:
						colUnits[i].step = 0;

						// health of -1 keeps this unit out of target selection, which requires health of
						// zero or more.
						colUnits[i].state = 4;// kill unit
						colUnits[i].health = -1;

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
	public void updateColUnitTargets() {
		for(int i = 0; i < gemSlots.length; i++) { 

			// Halts a unit that sits exactly spacing ahead of the next, living unit. With spacing
			// 20, a unit at 300 stops while the next is at 280.
			if(i + 1 < gemSlots.length && colUnits[i + 1].health > 0 && colUnits[i].x - spacing == colUnits[i + 1].x)
				colUnits[i].step = 0;
			else
				colUnits[i].step = 1;

			switch(colUnits[i].mode) {
				case 1: // damage over time
					// Deals effectValue once per 1000 for effectTicks ticks, then returns to mode 0.
					if(colUnits[i].effectTicks > 0 && super.currentTime >= colUnits[i].nextTick ) {	
						colUnits[i].health -= colUnits[i].effectValue;		
						colUnits[i].nextTick = super.currentTime + NORMAL_INTERVAL;	
						colUnits[i].effectTicks--;
					}
					if(colUnits[i].effectTicks == 0) {
						colUnits[i].mode = 0;
					}

					break;
				case 2: // freeze
					if(colUnits[i].effectTicks > 0 && super.currentTime >= colUnits[i].nextTick ) {
						// Walking already skips mode 2, and step is set back to 1 when the effect
						// ends.
						colUnits[i].step = 0;
						colUnits[i].nextTick = super.currentTime + NORMAL_INTERVAL;	
						colUnits[i].effectTicks--;
					}
					if(colUnits[i].effectTicks == 0) {
						colUnits[i].mode = 0;
						colUnits[i].step = 1;
					}
					break;

				case 3: // delays the next hit
					// As in modes 1 and 2, one repeat is spent per 1000 of elapsed.
					if(colUnits[i].effectTicks > 0 && super.currentTime >= colUnits[i].nextTick ) {
					colUnits[i].nextTick = super.currentTime + NORMAL_INTERVAL;

					// nextHit is pushed back only while it lies less than 4000 ahead, which bounds
					// how far it can be delayed.
					if(colUnits[i].nextHit - super.currentTime < 4000)
					colUnits[i].nextHit += colUnits[i].effectValue;		

					colUnits[i].effectTicks--;
					}

					if(colUnits[i].effectTicks == 0) {
						colUnits[i].mode = 0;
					}

					break;

					default:
					break;
			}

			// Range is spacing times a factor per kind: 1 for kinds 1, 3 and 5, 2 for kind 2, 4
			// for kind 7 and 6 for kinds 4 and 6. With spacing 20 and factor 2, a unit at 200
			// reaches anything at 160 or beyond.
			if(colUnits[i].health >= 0 && colUnits[i].phase <= 3 && colUnits[i].target == -1) { // only units without a target look for one

				for(int j = 0; j < 8; j++) {

						switch(colUnits[i].type){

							case 1: 
								// The last tower in range wins. targetsTower is only cleared when that
								// tower dies, and while it is set, units are not considered.
								for(int k = 0; k < 4; k++) {
									if(towers[k].health > 0 && colUnits[i].x - spacing * 1 <= towers[k].x){
										colUnits[i].targetsTower = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}

								// Among units the last j in range wins, because j runs over all
								// eight.
								if(!colUnits[i].targetsTower && units[j].health > 0 && colUnits[i].x - spacing * 1 <= units[j].x) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
								break;

							case 2: 

								for(int k = 0; k < 4; k++) {
									if(towers[k].health > 0 && colUnits[i].x - spacing * 2 <= towers[k].x){
										colUnits[i].targetsTower = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								if(!colUnits[i].targetsTower && units[j].health > 0 && colUnits[i].x - spacing * 2 <= units[j].x) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}	
								break;

							case 3:

								for(int k = 0; k < 4; k++) {
									if(towers[k].health > 0 && colUnits[i].x - spacing * 1 <= towers[k].x){
										colUnits[i].targetsTower = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}

								if(!colUnits[i].targetsTower && units[j].health > 0 && colUnits[i].x - spacing * 1 <= units[j].x) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
								break;

							case 4:

								for(int k = 0; k < 4; k++) {
									if(towers[k].health > 0 && colUnits[i].x - spacing * 6 <= towers[k].x){
										colUnits[i].targetsTower = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}

								if(!colUnits[i].targetsTower && units[j].health > 0 && colUnits[i].x - spacing * 6 <= units[j].x) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}	
								break;

							case 5:
								for(int k = 0; k < 4; k++) {
									if(towers[k].health > 0 && colUnits[i].x - spacing * 1 <= towers[k].x){
										colUnits[i].targetsTower = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}

								if(!colUnits[i].targetsTower && units[j].health > 0 && colUnits[i].x - spacing * 1 <= units[j].x) 
								{
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
									break;

							case 6: 

								for(int k = 0; k < 4; k++) {
									if(towers[k].health > 0 && colUnits[i].x - spacing * 6 <= towers[k].x){
										colUnits[i].targetsTower = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}

								if(!colUnits[i].targetsTower && units[j].health > 0 && colUnits[i].x - spacing * 6 <= units[j].x) 
								{	
									colUnits[i].phase = 1; 
									colUnits[i].target = j; 
								}
								break;

							case 7:

								for(int k = 0; k < 4; k++) {
									if(towers[k].health > 0 && colUnits[i].x - spacing * 4 <= towers[k].x){
										colUnits[i].targetsTower = true;
										colUnits[i].phase = 1;
										colUnits[i].target = k;
									}
								}
								if(!colUnits[i].targetsTower && units[j].health > 0 && colUnits[i].x - spacing * 4 <= units[j].x) 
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

/**
 * Per-call battle logic. It moves towers, enemies and back units through their phase and state
 * numbers and drives their sprites on the Board layers. The spawn, movement and attack steps leave
 * state values behind, and updateColUnitStates and updateEnemyStates turn those values into animation
 * states.
 */
    /**
     * Advances each column unit's state machine once per call. It loops over gemSlots.length but
     * indexes colUnits, so colUnits must be at least that long. For every kind, state 4 puts the
     * sprite into state 2 and moves to phase 5 and state 5. State 5 returns to 0 once the sprite
     * reports 3. Kinds outside 1 to 7 are left untouched.
     */
    public void updateColUnitStates() {
        for (int i = 0; i<gemSlots.length ; i++) {

            switch(colUnits[i].type) {
                case 1:
                    // update state
                    if (colUnits[i].state == 4) {
                        // The step to state 5 happens only on a call where the sprite is not
                        // already in state 2. Otherwise the unit stays in state 4.
                        if (colUnitLayer.getFrame(colUnits[i].id) != 2 ) {
                            colUnitLayer.setFrame(colUnits[i].id, 2);
                            colUnits[i].phase = 5;
                            colUnits[i].state = 5;
                        }
                    }
                    else if (colUnits[i].state == 5) {
                        if (colUnitLayer.getFrame(colUnits[i].id) == 3 ) {
                            colUnits[i].state = 0;
                        }
                    }
                    break;
                case 2:
                    // update state
                    if (colUnits[i].state == 4) {
                        if (colUnitLayer.getFrame(colUnits[i].id) != 2 ) {
                            colUnitLayer.setFrame(colUnits[i].id, 2);
                            colUnits[i].phase = 5;
                            colUnits[i].state = 5;
                        }
                    }
                    else if (colUnits[i].state == 5) {
                        if (colUnitLayer.getFrame(colUnits[i].id) == 3 ) {
                            colUnits[i].state = 0;
                        }
                    }
                    break;
                case 3:
                	// update state
                    if (colUnits[i].state == 4) {
                        if (colUnitLayer.getFrame(colUnits[i].id) != 2 ) {
                            colUnitLayer.setFrame(colUnits[i].id, 2);
                            colUnits[i].phase = 5;
                            colUnits[i].state = 5;
                        }
                    }
                    else if (colUnits[i].state == 5) {
                        if (colUnitLayer.getFrame(colUnits[i].id) == 3 ) {
                            colUnits[i].state = 0;
                        }
                    }
                    break;
                case 4:
                	// update state
                    if (colUnits[i].state == 1) {
                        // Projectile slot 1 is shared by every kind-4 column unit and every kind-4 enemy.
                        // While it reads 3, this unit stays in state 1 and tries again on the
                        // next call. Slot 2 serves kind 6 and slot 0 serves kind 7 in the same
                        // way.
                        if (projectileLayer.getFrame(1) != 3) {
                            projectileLayer.setPosition(1,colUnitLayer.getX(colUnits[i].id), baseY);
                            projectileLayer.setFrame(1, 3);
                            colUnits[i].state = 2;
                        }
                    }
                    else if (colUnits[i].state == 2) {
                        // The effect ends when the slot reports 4. Writing 4 back leaves the slot
                        // at that value, and the unit returns to state 0 and phase 1.
                        if ( projectileLayer.getFrame(1) == 4 ) {
                            projectileLayer.setFrame(1, 4);
                            colUnits[i].state = 0;
                            colUnits[i].phase = 1;
                        }
                    }

                    // This is not an else of the projectileLayer block. A unit that just left state 2 is
                    // now at 0, so this block only acts on colUnits already in state 4 or 5.
                    if (colUnits[i].state == 4) {
                        if (colUnitLayer.getFrame(colUnits[i].id) != 2 ) {
                            colUnitLayer.setFrame(colUnits[i].id, 2);
                            colUnits[i].phase = 5;
                            colUnits[i].state = 5;
                        }
                    }
                    else if (colUnits[i].state == 5) {
                        if (colUnitLayer.getFrame(colUnits[i].id) == 3 ) {
                            colUnits[i].state = 0;
                        }
                    }
                    break;
                case 5:
                	// update state
                    if (colUnits[i].state == 4) {
                        if (colUnitLayer.getFrame(colUnits[i].id) != 2 ) {
                            colUnitLayer.setFrame(colUnits[i].id, 2);
                            colUnits[i].phase = 5;
                            colUnits[i].state = 5;
                        }
                    }
                    else if (colUnits[i].state == 5) {
                        if (colUnitLayer.getFrame(colUnits[i].id) == 3 ) {
                            colUnits[i].state = 0;
                        }
                    }
                    break;
                case 6:
                	// update state
                    if (colUnits[i].state == 1) {
                        if (projectileLayer.getFrame(2) != 3) {
                            projectileLayer.setPosition(2,colUnitLayer.getX(colUnits[i].id), baseY);
                            projectileLayer.setFrame(2, 3);
                            colUnits[i].state = 2;
                        }
                    }
                    else if (colUnits[i].state == 2) {
                        if ( projectileLayer.getFrame(2) == 4 ) {
                            projectileLayer.setFrame(2, 4);
                            colUnits[i].state = 0;
                            colUnits[i].phase = 1;
                        }
                    }

                    if (colUnits[i].state == 4) {
                        if (colUnitLayer.getFrame(colUnits[i].id) != 2 ) {
                            colUnitLayer.setFrame(colUnits[i].id, 2);
                            colUnits[i].phase = 5;
                            colUnits[i].state = 5;
                        }
                    }
                    else if (colUnits[i].state == 5) {
                        if (colUnitLayer.getFrame(colUnits[i].id) == 3 ) {
                            colUnits[i].state = 0;
                        }
                    }
                    break;
                case 7:
                	// update state
                    if (colUnits[i].state == 1) {
                        if (projectileLayer.getFrame(0) != 3) {
                            projectileLayer.setPosition(0,colUnitLayer.getX(colUnits[i].id), baseY);
                            projectileLayer.setFrame(0, 3);
                            colUnits[i].state = 2;
                        }
                    }
                    else if (colUnits[i].state == 2) {
                        if ( projectileLayer.getFrame(0) == 4 ) {
                            projectileLayer.setFrame(0, 4);
                            colUnits[i].state = 0;
                            colUnits[i].phase = 1;
                        }
                    }

                    if (colUnits[i].state == 4) {
                        if (colUnitLayer.getFrame(colUnits[i].id) != 2 ) {
                            colUnitLayer.setFrame(colUnits[i].id, 2);
                            colUnits[i].phase = 5;
                            colUnits[i].state = 5;
                        }
                    }
                    else if (colUnits[i].state == 5) {
                        if (colUnitLayer.getFrame(colUnits[i].id) == 3 ) {
                            // Only kind 7 sets its sprite to state 4 when the finish animation
                            // reports 3.
                            colUnitLayer.setFrame(colUnits[i].id, 4);
                            colUnits[i].state = 0;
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
        // Spawning starts only once towers[4] has no health left and idle is false. It runs on
        // every call but fills only inactive slots.
        if (towers[4].health <= 0) {
            for (int i = enemyLanes.length - 1; i >= 0 ; i--) {
                if (!enemies[i].active && !idle) {
                    enemies[i].active = true;
                    // Spawned enemies line up one spacing apart to the right of towers[4]. For
                    // example, towers[4].x = 100 and spacing = 20 put enemy 2 at 140.
                    enemies[i].x = towers[4].x + i * spacing ;
                    enemies[i].step = 1;
                }
            }
        }

        for (int i = 0; i<enemyLanes.length ; i++){
            if (enemies[i].active){
            	enemyLayer.setPosition(enemies[i].id, enemies[i].x , enemies[i].y);

                // Only phases below 3 switch to the dying phase 4, so a unit in phase 4 or 5 is
                // not restarted. Phase 5 has no case below, so such a unit keeps its place and
                // does nothing.
                if (enemies[i].health <= 0  && enemies[i].phase < 3 ){
                    enemies[i].phase = 4;
                }

                switch(enemies[i].phase) {
                    case 0:
                        // advance unless slowed
                    	if (enemyLayer.getX(enemies[i].id) > enemyLayer.getWidth(18) && enemies[i].mode != 2) {
                        	// The enemy moves left only while its sprite is right of getWidth(18) and
                        	// mode is not 2. x is decremented inside the argument, so the field
                        	// and the sprite move together.
                        	enemyLayer.setPosition(enemies[i].id, enemies[i].x -= enemies[i].step, enemyLayer.getY(enemies[i].id));
                        }
                        // Reruns the whole target and duration scan once for every phase-0 enemy.
                        // The nextTick checks keep repeated calls from applying a duration effect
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
                        enemyLayer.setFrame(enemies[i].id, 1);
                        enemies[i].step = 0;

                        if (enemies[i].targetsTower) {
                            // The loop runs up to four times but lands at most one hit. After a
                            // hit, nextHit lies NORMAL_INTERVAL past currentTime, so later passes
                            // only recheck the target.
                            for (int j = 0; j < 4; j ++){
                                if (currentTime >= enemies[i].nextHit) {
                                    towers[enemies[i].target].health -= enemies[i].damage;
                                    enemies[i].nextHit = currentTime + NORMAL_INTERVAL;
                                    enemies[i].state = 1;
                                    if (enemies[i].target == 0){
                                        // A hit on tower 0 also sets entry 0 of towerLayer to
                                        // state 27.
                                        towerLayer.setFrame(0, 27);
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
                                if (towers[enemies[i].target].health <= 0){
                                    // Clearing targetsTower lets the next search pick units again.
                                    enemies[i].target = -1;
                                    enemies[i].phase = 0;
                                    enemies[i].targetsTower = false;
                                    enemyLayer.setFrame(enemies[i].id, 0);
                                }
                            } break;

                        }
                        else {

                            // Without targetsTower the target indexes units, not towers. targetsTower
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
                                enemyLayer.setFrame(enemies[i].id, 0);
                            }

                            break;
                        }

                    // Dying: the enemy stops, and state 4 hands it to updateEnemyStates, which
                    // moves it to phase 5.
                    case 4:
                        enemies[i].step = 0;
                    	enemies[i].state = 4;
                        break;

                }
            }
        }
    }

    /**
     * For each enemy, sets step from spacing, ticks the active duration effect, and picks a
     * target when none is held.
     */
    public void updateEnemyTargets(){
        for (int i = 0; i<enemyLanes.length ; i++){
            // check if blocked
            if (i > 0 && enemies[i-1].health > 0 ) {
                // Enemy i-1 spawns one spacing ahead of enemy i, so enemy i stops only when enemy
                // i-1 is alive and exactly one spacing to its left. For example, with spacing 20, i at
                // 140 and i-1 at 120, enemy i stops. Any other gap, and the first slot, get step 1.
                // During mode 2 the enemy is held by the mode check in updateEnemies, not by this
                // step.
                if (enemies[i].x - spacing == enemies[i-1].x) {
                    enemies[i].step = 0;   
                }
                else {
                    enemies[i].step = 1;
                }
            }
            else {
                enemies[i].step = 1;
            }

            // manage duration
            switch (enemies[i].mode) {
                case 1: // damage over time
                    // Each interval takes effectValue off health and spends one shot. For example,
                    // effectTicks 3 and effectValue 10 take 30 over three intervals, the first at once if
                    // nextTick has already passed.
                    if (enemies[i].effectTicks > 0 && currentTime >= enemies[i].nextTick) {
                        enemies[i].health -= enemies[i].effectValue;
                        enemies[i].nextTick = currentTime + NORMAL_INTERVAL;
                        enemies[i].effectTicks -= 1;
                    }
                    // At zero effectTicks the effect clears. If effectTicks is already 0 on entry, it clears
                    // without applying anything.
                    if (enemies[i].effectTicks  == 0) {
                        enemies[i].mode = 0;
                    }    
                    break;
                case 2: // stop moving
                    if (enemies[i].effectTicks > 0 && currentTime >= enemies[i].nextTick) {
                    	enemies[i].step = 0;
                    	enemies[i].nextTick = currentTime + NORMAL_INTERVAL;
                        enemies[i].effectTicks -= 1;
                    } 
                    if (enemies[i].effectTicks  == 0) {
                        enemies[i].mode = 0;
                        // Speed is restored only when the stop runs out.
                        enemies[i].step = 1;
                    }
                    break;
                case 3: // delay next attack
                    if (enemies[i].effectTicks > 0 && currentTime >= enemies[i].nextTick) {
                        // Pushes nextHit later by effectValue only while the next hit is less than 4000
                        // away, in currentTime's units. For example, a gap of 3500 and effectValue 1000
                        // give 4500. A shot is spent whether or not the push happens.
                        if (enemies[i].nextHit - currentTime <4000 ) {
                            enemies[i].nextHit += enemies[i].effectValue; 
                        }
                        enemies[i].nextTick = currentTime + NORMAL_INTERVAL;
                        enemies[i].effectTicks -= 1;
                    }
                    if (enemies[i].effectTicks  == 0) {
                        enemies[i].mode = 0;
                    }
                    break;
            }

            // find target
            if (enemies[i].target == -1 && enemies[i].health > 0) {
                // The search runs only when no target is held, so a held target is kept until it
                // dies. j walks the eight units, and the tower scan inside repeats for every j
                // with the same result.
                for (int j = 0; j<8 ; j++) {
                    // Kinds outside 1 to 7 never get a target.
                    switch (enemies[i].type) {
                        case 1: 
                            // Soldiers are checked before units. Later indices overwrite earlier
                            // ones, so the highest-indexed living tower in reach wins.
                            for (int k = 0; k<4; k++){
                                if (towers[k].health > 0) { // still alive
                                    // Reach is spacing times a factor per kind: 1 for kinds 1, 3 and
                                    // 5, 2 for kind 2, 4 for kind 7, and 6 for kinds 4 and 6. For
                                    // example, kind 2 at x 200 with spacing 20 reaches towers at x
                                    // 160 or more.
                                    if (enemies[i].x - (spacing*1) <= towers[k].x) {
                                        enemies[i].targetsTower = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            // A living unit is taken only when no tower is targeted, and by
                            // position. Over the j loop, the last unit in reach wins.
                            if (!enemies[i].targetsTower && units[j].health > 0 && enemies[i].x - (spacing*1) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 

                            break;
                        case 2:
                            for (int k = 0; k<4; k++){
                                if (towers[k].health > 0) { // still alive
                                    if (enemies[i].x - (spacing*2) <= towers[k].x) {
                                        enemies[i].targetsTower = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].targetsTower && units[j].health > 0 && enemies[i].x - (spacing*2) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 

                            break;
                        case 3:
                            for (int k = 0; k<4; k++){
                                if (towers[k].health > 0) { // still alive
                                    if (enemies[i].x - (spacing*1) <= towers[k].x) {
                                        enemies[i].targetsTower = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].targetsTower && units[j].health > 0 && enemies[i].x - (spacing*1) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;
                        case 4:
                            for (int k = 0; k<4; k++){
                                if (towers[k].health > 0) { // still alive
                                    if (enemies[i].x - (spacing*6) <= towers[k].x) {
                                        enemies[i].targetsTower = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].targetsTower && units[j].health > 0 && enemies[i].x - (spacing*6) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;
                        case 5:
                            for (int k = 0; k<4; k++){
                                if (towers[k].health > 0) { // still alive
                                    if (enemies[i].x - (spacing*1) <= towers[k].x) {
                                        enemies[i].targetsTower = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].targetsTower && units[j].health > 0 && enemies[i].x - (spacing*1) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;
                        case 6:
                            for (int k = 0; k<4; k++){
                                if (towers[k].health > 0) { // still alive
                                    if (enemies[i].x - (spacing*6) <= towers[k].x) {
                                        enemies[i].targetsTower = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].targetsTower && units[j].health > 0 && enemies[i].x - (spacing*6) <= units[j].x) {
                                enemies[i].phase = 1;
                                enemies[i].target = j;
                            } 
                            break;
                        case 7:
                            for (int k = 0; k<4; k++){
                                if (towers[k].health > 0) { // still alive
                                    if (enemies[i].x - (spacing*4) <= towers[k].x) {
                                        enemies[i].targetsTower = true;
                                        enemies[i].phase = 1;
                                        enemies[i].target = k;
                                    }
                                }
                            }
                            if (!enemies[i].targetsTower && units[j].health > 0 && enemies[i].x - (spacing*4) <= units[j].x) {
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
     * The same state machine as updateColUnitStates, driven by enemyLayer sprites. On death, phase 4
     * has set state 4. Here the sprite gets state 2 and the enemy gets phase 5 and state 5, then
     * state 0 once the sprite reports 3. For kinds 4, 6 and 7, the state 1 left by a hit starts an
     * projectileLayer effect.
     */
    public void updateEnemyStates(){
        for (int i = 0; i<enemyLanes.length ; i++) {

            //  handle animation
            switch(enemies[i].type) {
                case 1:
                    // update state
                    if (enemies[i].state == 4) {
                        if (enemyLayer.getFrame(enemies[i].id) != 2 ) {
                            enemyLayer.setFrame(enemies[i].id, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (enemyLayer.getFrame(enemies[i].id) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 2:
                    // update state
                    if (enemies[i].state == 4) {
                        if (enemyLayer.getFrame(enemies[i].id) != 2 ) {
                            enemyLayer.setFrame(enemies[i].id, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (enemyLayer.getFrame(enemies[i].id) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 3:
                    // update state
                    if (enemies[i].state == 4) {
                        if (enemyLayer.getFrame(enemies[i].id) != 2 ) {
                            enemyLayer.setFrame(enemies[i].id, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (enemyLayer.getFrame(enemies[i].id) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 4:
                    // update state
                    if (enemies[i].state == 1) {
                        if (projectileLayer.getFrame(1) != 3) {
                            // The effect is placed at the enemy sprite's position on row y. The
                            // enemy returns to phase 1 when the slot reports 4.
                            projectileLayer.setPosition(1,enemyLayer.getX(enemies[i].id), baseY);
                            projectileLayer.setFrame(1, 3);
                            enemies[i].state = 2;
                        }
                    }
                    else if (enemies[i].state == 2) {
                        if ( projectileLayer.getFrame(1) == 4 ) {
                            projectileLayer.setFrame(1, 4);
                            enemies[i].state = 0;
                            enemies[i].phase = 1;
                        }
                    }

                    if (enemies[i].state == 4) {
                        if (enemyLayer.getFrame(enemies[i].id) != 2 ) {
                            enemyLayer.setFrame(enemies[i].id, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (enemyLayer.getFrame(enemies[i].id) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 5:
                    // update state
                    if (enemies[i].state == 4) {
                        if (enemyLayer.getFrame(enemies[i].id) != 2 ) {
                            enemyLayer.setFrame(enemies[i].id, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (enemyLayer.getFrame(enemies[i].id) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 6:
                    // update state
                    if (enemies[i].state == 1) {
                        if (projectileLayer.getFrame(2) != 3) {
                            projectileLayer.setPosition(2, enemyLayer.getX(enemies[i].id), baseY);
                            projectileLayer.setFrame(2, 3);
                            enemies[i].state = 2;
                        }
                    } else if (enemies[i].state == 2) {
                        if ( projectileLayer.getFrame(2) == 4 ) {
                            projectileLayer.setFrame(2, 4);
                            enemies[i].state = 0;
                            enemies[i].phase = 1;
                        }
                    }

                    if (enemies[i].state == 4) {
                        if (enemyLayer.getFrame(enemies[i].id) != 2 ) {
                            enemyLayer.setFrame(enemies[i].id, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (enemyLayer.getFrame(enemies[i].id) == 3 ) {
                            enemies[i].state = 0;
                        }
                    }
                    break;
                case 7:
                    // update state
                    if (enemies[i].state == 1) {
                        if (projectileLayer.getFrame(0) != 3) {
                            projectileLayer.setPosition(0,enemyLayer.getX(enemies[i].id), baseY);
                            projectileLayer.setFrame(0, 3);
                            enemies[i].state = 2;
                        }
                    }
                    else if (enemies[i].state == 2) {
                        if ( projectileLayer.getFrame(0) == 4 ) {
                            projectileLayer.setFrame(0, 4);
                            enemies[i].state = 0;
                            enemies[i].phase = 1;
                        }
                    }

                    if (enemies[i].state == 4) {
                        if (enemyLayer.getFrame(enemies[i].id) != 2 ) {
                            enemyLayer.setFrame(enemies[i].id, 2);
                            enemies[i].phase = 5;
                            enemies[i].state = 5;
                        }
                    }
                    else if (enemies[i].state == 5) {
                        if (enemyLayer.getFrame(enemies[i].id) == 3 ) {
                            enemyLayer.setFrame(enemies[i].id, 4);
                            enemies[i].state = 0;
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Mirrors updateEnemies for backUnits, drawn on backUnitLayer. Spawning starts once towers[5]
     * has fallen, and updateBackUnitTargets runs while a back unit walks.
     */
    public void updateBackUnits(){
        if (towers[5].health <= 0) {
            for (int i = backSlots.length - 1; i >= 0 ; i--) {
                if (!backUnits[i].active && !idle && !backUnits[i].active && !idle) {
                    backUnits[i].active = true;
                    // Same spacing as enemies, measured from towers[5].
                    backUnits[i].x = towers[5].x + i * spacing ;
                	backUnits[i].step = 1;
                }
            }
        }

        for (int i = 0; i<backSlots.length ; i++){
            if (backUnits[i].active){
                backUnitLayer.setPosition(backUnits[i].id, backUnits[i].x , backUnits[i].y);

                // As for enemies, only phases below 3 enter the dying phase 4.
                if (backUnits[i].health <= 0  && backUnits[i].state < 3 ){
                	backUnits[i].state = 4;
                }

                switch(backUnits[i].state) {
                    case 0:
                        // advance unless slowed
                        if (backUnitLayer.getX(backUnits[i].id) > backUnitLayer.getWidth(18)  && backUnits[i].mode != 2) {
                        	backUnitLayer.setPosition(backUnits[i].id, backUnits[i].x -= backUnits[i].step, backUnitLayer.getY(backUnits[i].id));
                        }
                        updateBackUnitTargets();
                        break;
                    case 1:
                        if (backUnits[i].target == -1){
                        	backUnits[i].state = 0;
                            break;
                        }
                        backUnitLayer.setFrame(backUnits[i].id, 1);
                        backUnits[i].step = 0;

                        // The same rules as the enemy attack apply: at most one hit per
                        // NORMAL_INTERVAL, tower targets while targetsTower is set, and unit targets
                        // otherwise.
                        if (backUnits[i].targetsTower) {
                            for (int j = 0; j < 4; j ++){
                                if (currentTime >= backUnits[i].nextHit) {
                                    towers[backUnits[i].target].health -= backUnits[i].damage;
                                    backUnits[i].nextHit = currentTime + NORMAL_INTERVAL;
                                    backUnits[i].phase = 1;
                                    if (backUnits[i].target == 0){
                                        towerLayer.setFrame(0, 27);
                                    }

                                }

                                if (backUnits[i].target == -1){
                                	backUnits[i].state = 0;
                                    break;
                                }

                                // target dead
                                if (towers[backUnits[i].target].health <= 0){
                                	backUnits[i].target = -1;
                                	backUnits[i].state = 0;
                                	backUnits[i].targetsTower = false;
                                    backUnitLayer.setFrame(backUnits[i].id, 0);
                                }
                            } break;

                        }
                        else {

                            if (currentTime >= backUnits[i].nextHit) {
                                units[backUnits[i].target].health -= backUnits[i].damage;
                                backUnits[i].nextHit = currentTime + NORMAL_INTERVAL;
                                backUnits[i].phase = 1;
                            }

                            // target dead
                            if (units[backUnits[i].target].health <= 0){
                                backUnits[i].target = -1;
                                backUnits[i].state = 0;
                                backUnitLayer.setFrame(backUnits[i].id, 0);
                            }

                            break;
                        }

                    case 4:
                        backUnits[i].step = 0;
                        backUnits[i].phase = 4;
                        break;

                }
            }
        }
    }

    /**
     * Per-call update for backUnits: spacing-based halting, timed mode effects, then target search
     * for units without a target.
     */
    public void updateBackUnitTargets() {
		int gapPx = 0;
		for (int i = 0; i < backSlots.length; i++) {
			// A unit halts only when the one ahead of it (spawned at the lower index) is alive and
			// exactly one spacing lower in x. Any other gap keeps it moving. The first unit always
			// starts at step 1.
			if ((((i - 1) >= 0) && (backUnits[(i - 1)].health > 0)) && (backUnits[i].x - spacing == backUnits[(i - 1)].x)) {
				backUnits[i].step = 0;
			} else {
				backUnits[i].step = 1;
			}
			switch (backUnits[i].mode) {
				case 1 :
					if (backUnits[i].effectTicks > 0 && currentTime >= backUnits[i].nextTick) {
						backUnits[i].health -= backUnits[i].effectValue;
						backUnits[i].nextTick = currentTime + NORMAL_INTERVAL;
						backUnits[i].effectTicks--;
					}
					// A mode entered with effectTicks 0 is cleared on the first call.
					if (backUnits[i].effectTicks == 0) {
						backUnits[i].mode = 0;
					}
					break;
				case 2 :
					if (backUnits[i].effectTicks > 0 && currentTime >= backUnits[i].nextTick) {
						// Speed is zeroed only on a call where a tick fires. Between ticks the
						// spacing rule above sets it.
						backUnits[i].step = 0;
						backUnits[i].nextTick = currentTime + NORMAL_INTERVAL;
						backUnits[i].effectTicks--;
					}
					if (backUnits[i].effectTicks == 0) {
						backUnits[i].mode = 0;
						backUnits[i].step = 1;
					}
					break;
				case 3 :
					// Pushes nextHit later while it is under 4000 ahead of currentTime, so it can end
					// up to effectValue past that. Example: currentTime 10000, nextHit 13500,
					// effectValue 1000 gives a gap of 3500, so nextHit becomes 14500. As in modes 1
					// and 2, one effect tick is spent per NORMAL_INTERVAL.
					if (backUnits[i].effectTicks > 0 && currentTime >= backUnits[i].nextTick) {
						backUnits[i].nextTick = currentTime + NORMAL_INTERVAL;
						gapPx = backUnits[i].nextHit - currentTime;
						if ((gapPx) < 4000) {
							backUnits[i].nextHit += backUnits[i].effectValue;
						}
						backUnits[i].effectTicks--;
					}
					if (backUnits[i].effectTicks == 0) {
						backUnits[i].mode = 0;
					}
					break;
			}
			// target holds either a tower index (0-3) or a units index (0-7), and targetsTower
			// says which. No search is made while a target is held.
			if (backUnits[i].target == -1 && backUnits[i].health > 0) {
				for (int k = 0; k < 8; k++) {
					switch (backUnits[i].type) {
						case 1 :
							for (int j = 0; j < 4; j++) {
								// Something is in reach when its x is at least this x minus reach,
								// which is spacing times 1 for kinds 1, 3 and 5, 2 for kind 2, 4
								// for kind 7 and 6 for kinds 4 and 6. Example: spacing 20, kind 2,
								// x 300 gives a bound of 260, so a tower at 270 qualifies. Of the
								// living towers in reach, the highest index wins.
								if (towers[j].health > 0 && backUnits[i].x - spacing * 1 <= towers[j].x) {
									backUnits[i].targetsTower = true;
									backUnits[i].state = 1;
									backUnits[i].target = j;
								}
							}
							// Units are taken only while no tower is targeted. Living ones are matched
							// by position, and the highest matching k wins.
							if (!backUnits[i].targetsTower && units[k].health > 0 && backUnits[i].x - spacing * 1 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].target = k;
							}
							break;
						case 2 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && backUnits[i].x - spacing * 2 <= towers[j].x) {
									backUnits[i].targetsTower = true;
									backUnits[i].state = 1;
									backUnits[i].target = j;
								}
							}
							if (!backUnits[i].targetsTower && units[k].health > 0 && backUnits[i].x - spacing * 2 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].target = k;
							}
							break;
						case 3 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && backUnits[i].x - spacing * 1 <= towers[j].x) {
									backUnits[i].targetsTower = true;
									backUnits[i].state = 1;
									backUnits[i].target = j;
								}
							}
							if (!backUnits[i].targetsTower && units[k].health > 0 && backUnits[i].x - spacing * 1 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].target = k;
							}
							break;
						case 4 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && backUnits[i].x - spacing * 6 <= towers[j].x) {
									backUnits[i].targetsTower = true;
									backUnits[i].state = 1;
									backUnits[i].target = j;
								}
							}
							if (!backUnits[i].targetsTower && units[k].health > 0 && backUnits[i].x - spacing * 6 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].target = k;
							}
							break;
						case 5 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && backUnits[i].x - spacing * 1 <= towers[j].x) {
									backUnits[i].targetsTower = true;
									backUnits[i].state = 1;
									backUnits[i].target = j;
								}
							}
							if (!backUnits[i].targetsTower && units[k].health > 0 && backUnits[i].x - spacing * 1 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].target = k;
							}
							break;
						case 6 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && backUnits[i].x - spacing * 6 <= towers[j].x) {
									backUnits[i].targetsTower = true;
									backUnits[i].state = 1;
									backUnits[i].target = j;
								}
							}
							if (!backUnits[i].targetsTower && units[k].health > 0 && backUnits[i].x - spacing * 6 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].target = k;
							}
							break;
						case 7 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && backUnits[i].x - spacing * 4 <= towers[j].x) {
									backUnits[i].targetsTower = true;
									backUnits[i].state = 1;
									backUnits[i].target = j;
								}
							}
							if (!backUnits[i].targetsTower && units[k].health > 0 && backUnits[i].x - spacing * 4 <= units[k].x) {
								backUnits[i].state = 1;
								backUnits[i].target = k;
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
     * from projectileLayer entries 1, 2 and 0.
     */
    public void updateBackUnitStates() {
		for (int i = 0; i < backSlots.length; i++) {
			switch (backUnits[i].type) {
				case 1 :
					if (backUnits[i].phase == 4) {
						if (backUnitLayer.getFrame(backUnits[i].id) != 2) {
							backUnitLayer.setFrame(backUnits[i].id, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (backUnitLayer.getFrame(backUnits[i].id) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 2 :
					if (backUnits[i].phase == 4) {
						if (backUnitLayer.getFrame(backUnits[i].id) != 2) {
							backUnitLayer.setFrame(backUnits[i].id, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (backUnitLayer.getFrame(backUnits[i].id) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 3 :
					if (backUnits[i].phase == 4) {
						if (backUnitLayer.getFrame(backUnits[i].id) != 2) {
							backUnitLayer.setFrame(backUnits[i].id, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (backUnitLayer.getFrame(backUnits[i].id) == 3) {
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
						if (projectileLayer.getFrame(1) != 3) {
							projectileLayer.setPosition(1, backUnitLayer.getX(backUnits[i].id), baseY);
							projectileLayer.setFrame(1, 3);
							backUnits[i].phase = 2;
						}
					} else {
						if (backUnits[i].phase == 2) {
							if (projectileLayer.getFrame(1) == 4) {
								projectileLayer.setFrame(1, 4);
								backUnits[i].phase = 0;
								backUnits[i].state = 1;
							}
						} else {
							if (backUnits[i].phase == 4) {
								if (backUnitLayer.getFrame(backUnits[i].id) != 2) {
									backUnitLayer.setFrame(backUnits[i].id, 2);
									backUnits[i].state = 5;
									backUnits[i].phase = 5;
								}
							} else {
								if (backUnits[i].phase == 5) {
									if (backUnitLayer.getFrame(backUnits[i].id) == 3) {
										backUnits[i].phase = 0;
									}
								}
							}
						}
					}
					break;
				case 5 :
					if (backUnits[i].phase == 4) {
						if (backUnitLayer.getFrame(backUnits[i].id) != 2) {
							backUnitLayer.setFrame(backUnits[i].id, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (backUnitLayer.getFrame(backUnits[i].id) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 6 :
					if (backUnits[i].phase == 1) {
						if (projectileLayer.getFrame(2) != 3) {
							projectileLayer.setPosition(2, backUnitLayer.getX(backUnits[i].id), baseY);
							projectileLayer.setFrame(2, 3);
							backUnits[i].phase = 2;
						}
					} else {
						if (backUnits[i].phase == 2) {
							if (projectileLayer.getFrame(2) == 4) {
								projectileLayer.setFrame(2, 4);
								backUnits[i].phase = 0;
								backUnits[i].state = 1;
							}
						}
					}
					// Unlike kinds 4 and 7, kind 6 tests this chain in the same pass as the launch
					// chain above, not as its else branch.
					if (backUnits[i].phase == 4) {
						if (backUnitLayer.getFrame(backUnits[i].id) != 2) {
							backUnitLayer.setFrame(backUnits[i].id, 2);
							backUnits[i].state = 5;
							backUnits[i].phase = 5;
						}
					} else {
						if (backUnits[i].phase == 5) {
							if (backUnitLayer.getFrame(backUnits[i].id) == 3) {
								backUnits[i].phase = 0;
							}
						}
					}
					break;
				case 7 :
					if (backUnits[i].phase == 1) {
						if (projectileLayer.getFrame(0) != 3) {
							projectileLayer.setPosition(0, backUnitLayer.getX(backUnits[i].id), baseY);
							projectileLayer.setFrame(0, 3);
							backUnits[i].phase = 2;
						}
					} else {
						if (backUnits[i].phase == 2) {
							if (projectileLayer.getFrame(0) == 4) {
								projectileLayer.setFrame(0, 4);
								backUnits[i].phase = 0;
								backUnits[i].state = 1;
							}
						} else {
							if (backUnits[i].phase == 4) {
								if (backUnitLayer.getFrame(backUnits[i].id) != 2) {
									backUnitLayer.setFrame(backUnits[i].id, 2);
									backUnits[i].state = 5;
									backUnits[i].phase = 5;
								}
							} else {
								if (backUnits[i].phase == 5) {
									if (backUnitLayer.getFrame(backUnits[i].id) == 3) {
										// Only kind 7 sets renderer state 4 when the phase 5 wait
										// ends.
										backUnitLayer.setFrame(backUnits[i].id, 4);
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
     * Spawns the last tower's units once tower 6 falls, then drives walking, attacking and dying for
     * each active member.
     */
    public void updateLastTowerUnits() {
		// Once tower 6 has fallen, the last tower's units are lined up behind it.
		if (towers[6].health <= 0) {
			for (int i = lastTowerGroup.length - 1; i >= 0; i--) {
				// Spawning is held while idle. Units already active keep their place.
				if (!lastTowerUnits[i].active && !idle) {
					if (!lastTowerUnits[i].active && !idle) {
						lastTowerUnits[i].active = true;
						// Members are lined up behind tower 6 one spacing apart. Example: tower x
						// 500, spacing 20 puts member 2 at 540.
						lastTowerUnits[i].x = towers[6].x + (i * spacing);
						lastTowerUnits[i].step = 1;
					}
				}
			}
		}
		for (int i = 0; i < lastTowerGroup.length; i++) {
			if (lastTowerUnits[i].active) {
				lastTowerLayer.setPosition(lastTowerUnits[i].id, lastTowerUnits[i].x, lastTowerUnits[i].y);
				// Only states below 3 are moved to state 4, so a unit already dying or in state 5
				// is left alone.
				if (lastTowerUnits[i].health <= 0 && lastTowerUnits[i].state < 3) {
					lastTowerUnits[i].state = 4;
				}
				switch (lastTowerUnits[i].state) {
					case 0 :
						// Walks left by step until the renderer position reaches getWidth(18).
						// Mode 2 holds the unit in place.
						if (lastTowerLayer.getX(lastTowerUnits[i].id) > lastTowerLayer.getWidth(18) && lastTowerUnits[i].mode != 2) {
							lastTowerLayer.setPosition(lastTowerUnits[i].id, lastTowerUnits[i].x -= lastTowerUnits[i].step, lastTowerLayer.getY(lastTowerUnits[i].id));
						}
						// Runs the whole-group pass once for every member in state 0, so it can
						// run several times per call. Modes 1 to 3 are held back by nextTick.
						updateLastTowerUnitTargets();
						break;
					case 1 :
						// With no target the unit goes back to walking, and break leaves the
						// switch.
						if (lastTowerUnits[i].target == -1) {
							lastTowerUnits[i].state = 0;
							break;
						}
						lastTowerLayer.setFrame(lastTowerUnits[i].id, 1);
						lastTowerUnits[i].step = 0;
						if (lastTowerUnits[i].targetsTower) {
							for (int j = 0; j < 4; j++) {
								// The j loop repeats one check, but nextHit moves 1000 ahead on
								// a hit, so at most one hit lands per call.
								if (currentTime >= lastTowerUnits[i].nextHit) {
									towers[lastTowerUnits[i].target].health -= lastTowerUnits[i].damage;
									lastTowerUnits[i].nextHit = currentTime + NORMAL_INTERVAL;
									// Phase 1 tells updateLastTowerUnitStates that kinds 4, 6 and 7 should
									// launch from the projectileLayer board.
									lastTowerUnits[i].phase = 1;
									if (lastTowerUnits[i].target == 0) {
										towerLayer.setFrame(0, 27);
									}
								}
								// Needed because the check below sets targetIndex to -1 inside
								// this loop, and the next pass would then index towers with -1.
								if (lastTowerUnits[i].target == -1) {
									lastTowerUnits[i].state = 0;
									break;
								}
								if (towers[lastTowerUnits[i].target].health <= 0) {
									// Clearing targetsTower lets the next search consider units
									// again.
									lastTowerUnits[i].target = -1;
									lastTowerUnits[i].state = 0;
									lastTowerUnits[i].targetsTower = false;
									lastTowerLayer.setFrame(lastTowerUnits[i].id, 0);
								}
							}
						} else {
							if (currentTime >= lastTowerUnits[i].nextHit) {
								units[lastTowerUnits[i].target].health -= lastTowerUnits[i].damage;
								lastTowerUnits[i].nextHit = currentTime + NORMAL_INTERVAL;
								lastTowerUnits[i].phase = 1;
							}
							if (units[lastTowerUnits[i].target].health <= 0) {
								lastTowerUnits[i].target = -1;
								lastTowerUnits[i].state = 0;
								lastTowerLayer.setFrame(lastTowerUnits[i].id, 0);
							}
						}
						break;
					case 4 :
						lastTowerUnits[i].step = 0;
						// Phase 4 is picked up by updateLastTowerUnitStates, which starts the renderer's
						// state 2 and moves the unit to state 5.
						lastTowerUnits[i].phase = 4;
						break;
				}
			}
		}
	}

    /**
     * Same halting, mode and targeting rules as updateBackUnitTargets, applied to lastTowerUnits.
     */
    public void updateLastTowerUnitTargets() {
		int delayTick = 0;
		for (int i = 0; i < lastTowerGroup.length; i++) {
			if (((i - 1 >= 0) && (lastTowerUnits[(i - 1)].health > 0)) && (lastTowerUnits[i].x - spacing == lastTowerUnits[(i - 1)].x)) {
				lastTowerUnits[i].step = 0;
			} else {
				lastTowerUnits[i].step = 1;
			}
			switch (lastTowerUnits[i].mode) {
				case 1 :
					if (lastTowerUnits[i].effectTicks > 0 && currentTime >= lastTowerUnits[i].nextTick) {
						lastTowerUnits[i].health -= lastTowerUnits[i].effectValue;
						lastTowerUnits[i].nextTick = currentTime + NORMAL_INTERVAL;
						lastTowerUnits[i].effectTicks--;
					}
					if (lastTowerUnits[i].effectTicks == 0) {
						lastTowerUnits[i].mode = 0;
					}
					break;
				case 2 :
					if (lastTowerUnits[i].effectTicks > 0 && currentTime >= lastTowerUnits[i].nextTick) {
						lastTowerUnits[i].step = 0;
						lastTowerUnits[i].nextTick = currentTime + NORMAL_INTERVAL;
						lastTowerUnits[i].effectTicks--;
					}
					if (lastTowerUnits[i].effectTicks == 0) {
						lastTowerUnits[i].mode = 0;
						lastTowerUnits[i].step = 1;
					}
					break;
				case 3 :
					if (lastTowerUnits[i].effectTicks > 0 && currentTime >= lastTowerUnits[i].nextTick) {
						lastTowerUnits[i].nextTick = currentTime + NORMAL_INTERVAL;
						delayTick = lastTowerUnits[i].nextHit - currentTime;
						if ((delayTick) < 4000) {
							lastTowerUnits[i].nextHit += lastTowerUnits[i].effectValue;
						}
						lastTowerUnits[i].effectTicks--;
					}
					if (lastTowerUnits[i].effectTicks == 0) {
						lastTowerUnits[i].mode = 0;
					}
					break;
			}
			if (lastTowerUnits[i].target == -1 && lastTowerUnits[i].health > 0) {
				for (int k = 0; k < 8; k++) {
					switch (lastTowerUnits[i].type) {
						case 1 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && lastTowerUnits[i].x - spacing * 1 <= towers[j].x) {
									lastTowerUnits[i].targetsTower = true;
									lastTowerUnits[i].state = 1;
									lastTowerUnits[i].target = j;
								}
							}
							if (!lastTowerUnits[i].targetsTower && units[k].health > 0 && lastTowerUnits[i].x - spacing * 1 <= units[k].x) {
								lastTowerUnits[i].state = 1;
								lastTowerUnits[i].target = k;
							}
							break;
						case 2 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && lastTowerUnits[i].x - spacing * 2 <= towers[j].x) {
									lastTowerUnits[i].targetsTower = true;
									lastTowerUnits[i].state = 1;
									lastTowerUnits[i].target = j;
								}
							}
							if (!lastTowerUnits[i].targetsTower && units[k].health > 0 && lastTowerUnits[i].x - spacing * 2 <= units[k].x) {
								lastTowerUnits[i].state = 1;
								lastTowerUnits[i].target = k;
							}
							break;
						case 3 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && lastTowerUnits[i].x - spacing * 1 <= towers[j].x) {
									lastTowerUnits[i].targetsTower = true;
									lastTowerUnits[i].state = 1;
									lastTowerUnits[i].target = j;
								}
							}
							if (!lastTowerUnits[i].targetsTower && units[k].health > 0 && lastTowerUnits[i].x - spacing * 1 <= units[k].x) {
								lastTowerUnits[i].state = 1;
								lastTowerUnits[i].target = k;
							}
							break;
						case 4 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && lastTowerUnits[i].x - spacing * 6 <= towers[j].x) {
									lastTowerUnits[i].targetsTower = true;
									lastTowerUnits[i].state = 1;
									lastTowerUnits[i].target = j;
								}
							}
							if (!lastTowerUnits[i].targetsTower && units[k].health > 0 && lastTowerUnits[i].x - spacing * 6 <= units[k].x) {
								lastTowerUnits[i].state = 1;
								lastTowerUnits[i].target = k;
							}
							break;
						case 5 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && lastTowerUnits[i].x - spacing * 1 <= towers[j].x) {
									lastTowerUnits[i].targetsTower = true;
									lastTowerUnits[i].state = 1;
									lastTowerUnits[i].target = j;
								}
							}
							if (!lastTowerUnits[i].targetsTower && units[k].health > 0 && lastTowerUnits[i].x - spacing * 1 <= units[k].x) {
								lastTowerUnits[i].state = 1;
								lastTowerUnits[i].target = k;
							}
							break;
						case 6 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && lastTowerUnits[i].x - spacing * 6 <= towers[j].x) {
									lastTowerUnits[i].targetsTower = true;
									lastTowerUnits[i].state = 1;
									lastTowerUnits[i].target = j;
								}
							}
							if (!lastTowerUnits[i].targetsTower && units[k].health > 0 && lastTowerUnits[i].x - spacing * 6 <= units[k].x) {
								lastTowerUnits[i].state = 1;
								lastTowerUnits[i].target = k;
							}
							break;
						case 7 :
							for (int j = 0; j < 4; j++) {
								if (towers[j].health > 0 && lastTowerUnits[i].x - spacing * 4 <= towers[j].x) {
									lastTowerUnits[i].targetsTower = true;
									lastTowerUnits[i].state = 1;
									lastTowerUnits[i].target = j;
								}
							}
							if (!lastTowerUnits[i].targetsTower && units[k].health > 0 && lastTowerUnits[i].x - spacing * 4 <= units[k].x) {
								lastTowerUnits[i].state = 1;
								lastTowerUnits[i].target = k;
							}
							break;
					}
				}
			}
		}
	}

    /**
     * Same phase handling as updateBackUnitStates, for lastTowerUnits on lastTowerLayer. It shares
     * the projectileLayer entries with the back units.
     */
    public void updateLastTowerUnitStates() {
		for (int i = 0; i < lastTowerGroup.length; i++) {
			switch (lastTowerUnits[i].type) {
				case 1 :
					if (lastTowerUnits[i].phase == 4) {
						if (lastTowerLayer.getFrame(lastTowerUnits[i].id) != 2) {
							lastTowerLayer.setFrame(lastTowerUnits[i].id, 2);
							lastTowerUnits[i].state = 5;
							lastTowerUnits[i].phase = 5;
						}
					} else {
						if (lastTowerUnits[i].phase == 5) {
							if (lastTowerLayer.getFrame(lastTowerUnits[i].id) == 3) {
								lastTowerUnits[i].phase = 0;
							}
						}
					}
					break;
				case 2 :
					if (lastTowerUnits[i].phase == 4) {
						if (lastTowerLayer.getFrame(lastTowerUnits[i].id) != 2) {
							lastTowerLayer.setFrame(lastTowerUnits[i].id, 2);
							lastTowerUnits[i].state = 5;
							lastTowerUnits[i].phase = 5;
						}
					} else {
						if (lastTowerUnits[i].phase == 5) {
							if (lastTowerLayer.getFrame(lastTowerUnits[i].id) == 3) {
								lastTowerUnits[i].phase = 0;
							}
						}
					}
					break;
				case 3 :
					if (lastTowerUnits[i].phase == 4) {
						if (lastTowerLayer.getFrame(lastTowerUnits[i].id) != 2) {
							lastTowerLayer.setFrame(lastTowerUnits[i].id, 2);
							lastTowerUnits[i].state = 5;
							lastTowerUnits[i].phase = 5;
						}
					} else {
						if (lastTowerUnits[i].phase == 5) {
							if (lastTowerLayer.getFrame(lastTowerUnits[i].id) == 3) {
								lastTowerUnits[i].phase = 0;
							}
						}
					}
					break;
				case 4 :
					if (lastTowerUnits[i].phase == 1) {
						// Economy entry 1 is shared with left kind 4. Launching waits until the
						// entry leaves state 3, so a second launcher stays in phase 1 until then.
						if (projectileLayer.getFrame(1) != 3) {
							projectileLayer.setPosition(1, lastTowerLayer.getX(lastTowerUnits[i].id), baseY);
							projectileLayer.setFrame(1, 3);
							lastTowerUnits[i].phase = 2;
						}
					} else {
						if (lastTowerUnits[i].phase == 2) {
							if (projectileLayer.getFrame(1) == 4) {
								projectileLayer.setFrame(1, 4);
								lastTowerUnits[i].phase = 0;
								lastTowerUnits[i].state = 1;
							}
						} else {
							if (lastTowerUnits[i].phase == 4) {
								if (lastTowerLayer.getFrame(lastTowerUnits[i].id) != 2) {
									lastTowerLayer.setFrame(lastTowerUnits[i].id, 2);
									lastTowerUnits[i].state = 5;
									lastTowerUnits[i].phase = 5;
								}
							} else {
								if (lastTowerUnits[i].phase == 5) {
									if (lastTowerLayer.getFrame(lastTowerUnits[i].id) == 3) {
										lastTowerUnits[i].phase = 0;
									}
								}
							}
						}
					}
					break;
				case 5 :
					if (lastTowerUnits[i].phase == 4) {
						if (lastTowerLayer.getFrame(lastTowerUnits[i].id) != 2) {
							lastTowerLayer.setFrame(lastTowerUnits[i].id, 2);
							lastTowerUnits[i].state = 5;
							lastTowerUnits[i].phase = 5;
						}
					} else {
						if (lastTowerUnits[i].phase == 5) {
							if (lastTowerLayer.getFrame(lastTowerUnits[i].id) == 3) {
								lastTowerUnits[i].phase = 0;
							}
						}
					}
					break;
				case 6 :
					if (lastTowerUnits[i].phase == 1) {
						if (projectileLayer.getFrame(2) != 3) {
							projectileLayer.setPosition(2, lastTowerLayer.getX(lastTowerUnits[i].id), baseY);
							projectileLayer.setFrame(2, 3);
							lastTowerUnits[i].phase = 2;
						}
					} else {
						if (lastTowerUnits[i].phase == 2) {
							if (projectileLayer.getFrame(2) == 4) {
								projectileLayer.setFrame(2, 4);
								lastTowerUnits[i].phase = 0;
								lastTowerUnits[i].state = 1;
							}
						}
					}
					if (lastTowerUnits[i].phase == 4) {
						if (lastTowerLayer.getFrame(lastTowerUnits[i].id) != 2) {
							lastTowerLayer.setFrame(lastTowerUnits[i].id, 2);
							lastTowerUnits[i].state = 5;
							lastTowerUnits[i].phase = 5;
						}
					} else {
						if (lastTowerUnits[i].phase == 5) {
							if (lastTowerLayer.getFrame(lastTowerUnits[i].id) == 3) {
								lastTowerUnits[i].phase = 0;
							}
						}
					}
					break;
				case 7 :
					if (lastTowerUnits[i].phase == 1) {
						if (projectileLayer.getFrame(0) != 3) {
							projectileLayer.setPosition(0, lastTowerLayer.getX(lastTowerUnits[i].id), baseY);
							projectileLayer.setFrame(0, 3);
							lastTowerUnits[i].phase = 2;
						}
					} else {
						if (lastTowerUnits[i].phase == 2) {
							if (projectileLayer.getFrame(0) == 4) {
								projectileLayer.setFrame(0, 4);
								lastTowerUnits[i].phase = 0;
								lastTowerUnits[i].state = 1;
							}
						} else {
							if (lastTowerUnits[i].phase == 4) {
								if (lastTowerLayer.getFrame(lastTowerUnits[i].id) != 2) {
									lastTowerLayer.setFrame(lastTowerUnits[i].id, 2);
									lastTowerUnits[i].state = 5;
									lastTowerUnits[i].phase = 5;
								}
							} else {
								if (lastTowerUnits[i].phase == 5) {
									if (lastTowerLayer.getFrame(lastTowerUnits[i].id) == 3) {
										lastTowerLayer.setFrame(lastTowerUnits[i].id, 4);
										lastTowerUnits[i].phase = 0;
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
 * cellIds, cellMarked and cellSprites are 8 by 8 and indexed [column][row], the order handleInput
 * uses with cursorCol and cursorRow.
 */
    // handle towers whose health has run out
    public void fireTowers() {
        for (int i = 0; i < towers.length; i++){
            // State 1 keeps this branch from running twice for a tower. Health -1 matters because
            // checkWaveStart counts towers 4-7 while health >= 0, which a tower at exactly 0 would
            // still pass.
            if (towers[i].state == 0 && towers[i].active && towers[i].health <= 0) {
                towers[i].state = 1;
                towers[i].health = -1;
                // Only indices 0-7 get a frame here; any higher tower still changes state but
                // keeps its frame.
                switch (i) {
                case 0:
                    towerLayer.setFrame(i, 22);
                    towerLayer.setFrame(8, 22);
                    break;
                case 1:
                    towerLayer.setFrame(i, 19);
                    towerLayer.setFrame(8, 19);
                    break;
                case 2:
                    towerLayer.setFrame(i, 16);
                    towerLayer.setFrame(8, 16);
                    break;
                case 3:
                    towerLayer.setFrame(i, 13);
                    towerLayer.setFrame(8, 13);
                    break;
                case 4:
                    towerLayer.setFrame(i, 1);
                    towerLayer.setFrame(8, 1);
                    break;
                case 5:
                    towerLayer.setFrame(i, 4);
                    towerLayer.setFrame(8, 4);
                    break;
                case 6:
                    towerLayer.setFrame(i, 7);
                    towerLayer.setFrame(8, 7);
                    break;
                case 7:
                    towerLayer.setFrame(i, 10);
                    towerLayer.setFrame(8, 10);
                    break;
                }
                // Sprite 8 takes the destroyed tower's frame and moves onto it; if several towers
                // fall in one call, it ends on the highest index.
                towerLayer.setPosition(8, towerLayer.getX(i), towerLayer.getY(i));
            }
        }
    }

    public void endTurn() {
        for (int i = 0; i < 8; i++) {
            // Any active unit above 0 health ends the method early, so the scroll and flag reset
            // happen only once all eight are down or inactive.
            if (units[i].active && units[i].health > 0)
                return;
        }
        // Layers scroll to spawnPoint[0] - 88, the same offset updateLeadUnit uses; enemyLayer,
        // backUnitLayer and lastTowerLayer may be null and are skipped then.
        if (spawnPoint[0] != towers[0].x) {
            // no unit left standing: scroll all layers back
            unitLayer.scrollTo(spawnPoint[0] - 88, 0);
            backdropLayer.scrollTo(spawnPoint[0] - 88, 0);
            colUnitLayer.scrollTo(spawnPoint[0] - 88, 0);
            if (enemyLayer != null) enemyLayer.scrollTo(spawnPoint[0] - 88, 0);
            if (backUnitLayer != null) backUnitLayer.scrollTo(spawnPoint[0] - 88, 0);
            if (lastTowerLayer != null) lastTowerLayer.scrollTo(spawnPoint[0] - 88, 0);
            effectLayer.scrollTo(spawnPoint[0] - 88, 0);
            projectileLayer.scrollTo(spawnPoint[0] - 88, 0);
            towerLayer.scrollTo(spawnPoint[0] - 88, 0);
            cursorLayer2.scrollTo(spawnPoint[0] - 88, 0);
        }
        targetIndex = -1;
        targetsTowers = false;
        targetsFirstGroup = false;
        targetsSecondGroup = false;
        targetsThirdGroup = false;
    }

    public void checkWaveStart() {
        int activeE = 0;
        // The bound comes from gemSlots but colUnits is indexed, so colUnits must be at least as
        // long as gemSlots. A unit at health exactly 0 still keeps the wave going.
        for (int i = 0; i < gemSlots.length; i++){
            if (colUnits[i].health >= 0){
                activeE = 1;
                break;
            }
        }
        // Each group is checked only when its slot array is set. Its units count only while x is
        // at most 1000 and a condition holds: tower 5 alive, tower 6 alive, or for the last group
        // the lead unit still left of tower 6.
        if(enemyLanes != null){
            for (int i = 0; i < enemies.length; i++){
                if (enemies[i].x <= 1000 && enemies[i].active && enemies[i].health >= 0 && towers[5].health > 0) {
                    System.out.println("firstTowerEnemies - " + i);
                    activeE = 1;
                    break;
                }
            }
        }
        if(backSlots != null){
            for (int i = 0; i < backUnits.length; i++){
                if (backUnits[i].x <= 1000 && backUnits[i].active && backUnits[i].health >= 0 && towers[6].health > 0) {
                    System.out.println("secTowerEnemies - " + i);
                    activeE = 1;
                    break;
                }
            }
        }
        if(lastTowerGroup != null){
            for (int i = 0; i < lastTowerUnits.length; i++){
                if (lastTowerUnits[i].x <= 1000 && lastTowerUnits[i].active && lastTowerUnits[i].health >= 0 && units[leadIndex].x < towers[6].x) {
                    System.out.println("lastTowerEnemies - " + i);
                    activeE = 1;
                    break;
                }
            }
        }

        int activeT = 0;
        // Only towers 4-7 decide a clear; towers handled by fireTowers have health -1 and no
        // longer count.
        for (int i = 4; i < 8; i++) {
            if (towers[i].active && towers[i].health >= 0 && towers[i].x < 1000){
                System.out.println("Tower - " + i);
                activeT = 1;
                break;
            }
        }

        if (activeT == 0 && activeE == 0)  {
            // level cleared
            outcome = 1;
            // The panel needs resultShown already true and the delay past. A call that finds
            // resultShown false only sets it and pushes resultTime to time + 1000. With time 5000
            // the panel first appears on a call at 6000 or later. Every call pushes resultTime
            // again, so the panel is set at most once per 1000.
            if (resultShown && super.currentTime >= resultTime){
                resultPanel.setFrame(1, 5);
                resultPanel.setVisible(true);
                int[] rect = resultPanel.getBounds(0,9);
                resultText.setText(0, Strings.get(54), rect[0], rect[1], rect[2], rect[3]);
                int[] rect2 = resultPanel.getBounds(0,12);
                resultText.setText(1, String.valueOf(lastScore), rect2[0], rect2[1], rect2[2], rect2[3]);
                resultText.setVisible(true);
            }
            resultShown = true;
            resultTime = super.currentTime + 1000;
            autoMatch = false;
            softKeyLayer.setVisible(false);

            // unlock the next level, up to level 20
            if (Settings.selectedLevel == GameState.unlockedLevel && Settings.selectedLevel <= 20) {
                GameState.unlockedLevel++;
            }
        }

        // tower 0 destroyed
        if (towers[0].health <= 0){
            outcome = 2;
            if (resultShown && super.currentTime >= resultTime){
                resultPanel.setFrame(1, 4);
                resultPanel.setVisible(true);
                int[] rect = resultPanel.getBounds(0,9);
                resultText.setText(0, Strings.get(55), rect[0], rect[1], rect[2], rect[3]);
                int[] rect2 = resultPanel.getBounds(0,12);
                resultText.setText(1, String.valueOf(lastScore), rect2[0], rect2[1], rect2[2], rect2[3]);
                resultText.setVisible(true);
            }
            resultShown = true;
            resultTime = super.currentTime + 1000;
            autoMatch = false;
            softKeyLayer.setVisible(false);
        }
    }

    public void updateMultiplier() {
        // Bands are 25 wide: comboCount 60 gives 1.0, anything from 100 up gives 2.0 and anything
        // below 25, negative included, gives 0.
        if (comboCount < 25)        bonusRatio = 0.0;
        else if (comboCount < 50)   bonusRatio = 0.5;
        else if (comboCount < 75)   bonusRatio = 1.0;
        else if (comboCount < 100)  bonusRatio = 1.5;
        else                    bonusRatio = 2.0;
    }

    public void updateLeadUnit(){
        // follow the active unit that is furthest ahead
        for (int i = 0; i < 8; i++) {
            // The lead changes only to an active unit strictly further right, so ties keep the
            // current lead, and the current lead is not re-checked for being active.
            if (units[i].active && units[i].x > units[leadIndex].x)
                leadIndex = i;
        }
        // Scrolling follows only while the lead is strictly between 88 and 912, so offsets stay
        // within 1-823 and the view stops at both ends; a lead at x 500 scrolls to 412.
        if (units[leadIndex].x > 88 && units[leadIndex].x < 912) {
            unitLayer.scrollTo(units[leadIndex].x - 88, 0);
            backdropLayer.scrollTo(units[leadIndex].x - 88, 0);
            colUnitLayer.scrollTo(units[leadIndex].x - 88, 0);
            if (enemyLayer != null) enemyLayer.scrollTo(units[leadIndex].x - 88, 0);
            if (backUnitLayer != null) backUnitLayer.scrollTo(units[leadIndex].x - 88, 0);
            if (lastTowerLayer != null) lastTowerLayer.scrollTo(units[leadIndex].x - 88, 0);
            effectLayer.scrollTo(units[leadIndex].x - 88, 0);
            projectileLayer.scrollTo(units[leadIndex].x - 88, 0);
            towerLayer.scrollTo(units[leadIndex].x - 88, 0);
            cursorLayer2.scrollTo(units[leadIndex].x - 88, 0);
        }
    }

    public void handleInput() {
        if (keys.isPressed(14) || keys.isPressed(2))
        {   // UP
            if (cursorRow > 0) {
                cursorRow--;
                // The cursor still moves while boardPhase is nonzero, but this return also skips
                // repositioning sprite 65 at the end, leaving it on the previous cell.
                if (boardPhase != 0) return;
                else if (fromCol >= 0) {
                    toCol = cursorCol;
                    toRow = cursorRow;
                    boardPhase = 1;
                }
            }
        }
        else if (keys.isPressed(17) || keys.isPressed(8))
        {   // DOWN
            if (cursorRow < 7) {
                cursorRow++;
                if (boardPhase != 0) return;
                else if (fromCol >= 0) {
                    toCol = cursorCol;
                    toRow = cursorRow;
                    boardPhase = 1;
                }
            }
        }
        else if (keys.isPressed(15) || keys.isPressed(4))
        {   // LEFT
            if (cursorCol > 0) {
                cursorCol--;
                if (boardPhase != 0) return;
                else if (fromCol >= 0) {
                    toCol = cursorCol;
                    toRow = cursorRow;
                    boardPhase = 1;
                }
            }
        }
        else if (keys.isPressed(16) || keys.isPressed(6))
        {   // RIGHT
            if (cursorCol < 7) {
                cursorCol++;
                if (boardPhase != 0) return;
                else if (fromCol >= 0) {
                    toCol = cursorCol;
                    toRow = cursorRow;
                    boardPhase = 1;
                }
            }
        }
        else if (keys.isPressed(18))
        { // select or deselect the gem under the cursor
            // Selection toggles only while boardPhase is 0; a second press clears it from any cell,
            // not just the selected one.
            if (boardPhase == 0)
            {
                if (fromCol >= 0) {
                    fromCol = -1;
                    fromRow = -1;
                }
                else {
                    fromCol = cursorCol;
                    fromRow = cursorRow;
                }
            }
        }
        // cellSprites maps the cursor cell to its sprite index, so sprite 65 follows that gem sprite
        // wherever it currently is.
        gemView.setPosition(65, gemView.getX(cellSprites[cursorCol][cursorRow]), gemView.getY(cellSprites[cursorCol][cursorRow]));
    }

    public void tryAutoMatch() {
        // Once the threshold is reached, autoMatch stays set until checkWaveStart clears it, so
        // every later call searches and marks again.
        if (super.currentTime >= autoMatchThreshold) {
            autoMatch = true;
            findMoves();
        }
    }

    public void highlightGem(int idx){
        // Frames 10-14 advance by 5 to 15-19; any other frame, including an advanced one, is left
        // as is, so marking a sprite twice changes nothing.
        switch (gemView.getFrame(idx)) {
        case 10:
            gemView.setFrame(idx, 15);
            break;
        case 11:
            gemView.setFrame(idx, 16);
            break;
        case 12:
            gemView.setFrame(idx, 17);
            break;
        case 13:
            gemView.setFrame(idx, 18);
            break;
        case 14:
            gemView.setFrame(idx, 19);
            break;
        default:
            break;
        }
    }

    // looks for a possible move; in auto-match mode the first one found is marked,
    // and a board without any move is filled anew
    public void findMoves() {
        boolean foundMatch = false;

        // horizontal match
        for (int y = 0; y < cellIds.length; y++) {
            for (int x = 0; x < cellIds.length; x++) {

                if (x + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 1][y]) {
                    if (x + 3 < cellIds.length && cellIds[x][y] == cellIds[x + 3][y]) {
                        foundMatch = true;
                        if (autoMatch) {
                            highlightGem(cellSprites[x + 3][y]);
                            return;
                        }
                    }
                    if (x + 2 < cellIds.length) {
                        if (y + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 2][y + 1]) {
                            foundMatch = true;
                            if (autoMatch) {
                                highlightGem(cellSprites[x + 2][y + 1]);
                                return;
                            }
                        }
                        if (y - 1 >= 0 && cellIds[x][y] == cellIds[x + 2][y - 1]) {
                            foundMatch = true;
                            if (autoMatch) {
                                highlightGem(cellSprites[x + 2][y - 1]);
                                return;
                            }
                        }
                    }

                    if (x - 2 >= 0 && cellIds[x][y] == cellIds[x - 2][y]) {
                        foundMatch = true;
                        if (autoMatch) {
                            highlightGem(cellSprites[x - 2][y]);
                            return;
                        }
                    }
                    if (x - 1 >= 0 && y - 1 >= 0 && cellIds[x][y] == cellIds[x - 1][y - 1]) {
                        foundMatch = true;
                        if (autoMatch) {
                            highlightGem(cellSprites[x - 1][y - 1]);
                            return;
                        }
                    }
                    if (x - 1 >= 0 && y + 1 < cellIds.length && cellIds[x][y] == cellIds[x - 1][y + 1]) {
                        foundMatch = true;
                        if (autoMatch) {
                            highlightGem(cellSprites[x - 1][y + 1]);
                            return;
                        }
                    }

                }
            }
        }

        // vertical match
        for (int x = 0; x < cellIds.length; x++) {
            for (int y = 0; y < cellIds.length; y++) {
                if (y + 1 < cellIds.length && cellIds[x][y] == cellIds[x][y + 1]) {
                    if (y + 3 < cellIds.length && cellIds[x][y] == cellIds[x][y + 3]) {
                        foundMatch = true;
                        if (autoMatch) {
                            highlightGem(cellSprites[x][y + 3]);
                            return;
                        }
                    }
                    if (y + 2 < cellIds.length) {
                        if (x + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 1][y + 2]) {
                            foundMatch = true;
                            if (autoMatch) {
                                highlightGem(cellSprites[x + 1][y + 2]);
                                return;
                            }
                        }
                        if (x - 1 >= 0 && cellIds[x][y] == cellIds[x - 1][y + 2]) {
                            foundMatch = true;
                            if (autoMatch) {
                                highlightGem(cellSprites[x - 1][y + 2]);
                                return;
                            }
                        }
                    }

                    if (y - 2 >= 0 && cellIds[x][y] == cellIds[x][y - 2]) {
                        foundMatch = true;
                        if (autoMatch) {
                            highlightGem(cellSprites[x][y - 2]);
                            return;
                        }
                    }

                    if (y - 1 >= 0) {
                        if (x + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 1][y - 1]) {
                            foundMatch = true;
                            if (autoMatch) {
                                highlightGem(cellSprites[x + 1][y - 1]);
                                return;
                            }
                        }
                        if (x - 1 >= 0 && cellIds[x][y] == cellIds[x - 1][y - 1]) {
                            foundMatch = true;
                            if (autoMatch) {
                                highlightGem(cellSprites[x - 1][y - 1]);
                                return;
                            }
                        }
                    }

                }
            }
        }

        // A board with no possible move gets all new types.
        if (!foundMatch)
            fillBoard();
    }

    public void resetBoard() {
        fillBoard();
        updateGemSprites();
        // boardPhase 2 is the same value a finished swap leaves; comboCount 0 puts bonusRatio back to 0
        // on the next updateMultiplier.
        boardPhase = 2;
        dirty = true;
        idle = true;
        comboCount = 0;
    }

    public void fillBoard() {
        // populate grid with random IDs
        for (int y = 0; y < cellIds.length; y++) {
            for (int x = 0; x < cellIds.length; x++) {
                cellIds[x][y] = randomGemType();
                // Locks are cleared for every cell on each fill.
                cellMarked[x][y] = false;
            }
        }

        // reroll gems until no three of a kind stand in a line
        boolean noMatch = false;
        // Rerolling one cell can create a new line of three in the other direction or further
        // along the same line, so both passes repeat until a whole round changes nothing.
        while (!noMatch) {
            boolean changed = false;
            // Check horizontal match
            for (int y = 0; y < cellIds.length; y++) {
                for (int x = 0; x < cellIds.length; x++) {
                    // mutate gems if three of the same id appear in a row
                    if (x + 1 < cellIds.length && cellIds[x][y] == cellIds[x + 1][y]) {
                        if (x + 2 < cellIds.length && cellIds[x][y] == cellIds[x + 2][y]) {
                            // Only the third cell of a run is rerolled, until it differs from the
                            // first; with five types this ends quickly but has no fixed bound.
                            while (cellIds[x + 2][y] == cellIds[x][y]) {
                                cellIds[x + 2][y] = randomGemType();
                                changed = true;
                            }
                        }
                    }
                }
            }

            boolean changed2 = false;
            // Check vertical match
            for (int y = 0; y < cellIds.length; y++) {
                for (int x = 0; x < cellIds.length; x++) {
                    // This pass swaps the index roles: y is the first index of cellIds and x the
                    // second, so it walks along the second index, the direction the first pass
                    // does not cover.
                    if (x + 1 < cellIds.length && cellIds[y][x] == cellIds[y][x + 1]) {
                        if (x + 2 < cellIds.length && cellIds[y][x] == cellIds[y][x + 2]) {
                            while (cellIds[y][x + 2] == cellIds[y][x]) {
                                cellIds[y][x + 2] = randomGemType();
                                changed2 = true;
                            }
                        }
                    }
                }
            }
            if (!changed && !changed2)
                noMatch = true;
        }
    }

    // maps a roll of 0-99 to a gem type 1-5; the odds depend on the difficulty
    public int randomGemType() {
        // Bands share the 100 rolls. At difficulty 0, type 1 takes 0-20 (21 rolls) and type 5
        // takes 81-99 (19). Each difficulty d from 1 to 5 widens the band of type d to 23-25
        // rolls, so that type comes up more often.
        int id = rng.nextInt(100);
        switch (GameState.difficulty) {
        case 0:
            if (id >= 0 && id <= 20.0)
                id = 1;
            else if (id > 20.0 && id <= 40.0)
                id = 2;
            else if (id > 40.0 && id <= 60.0)
                id = 3;
            else if (id > 60.0 && id <= 80.0)
                id = 4;
            else if (id > 80.0 && id <= 100.0)
                id = 5;
            break;
        case 1:
            if (id >= 0 && id <= 24.0)
                id = 1;
            else if (id > 24.0 && id <= 43.0)
                id = 2;
            else if (id > 43.0 && id <= 62.0)
                id = 3;
            else if (id > 62.0 && id <= 81.0)
                id = 4;
            else if (id > 81.0 && id <= 100.0)
                id = 5;
            break;
        case 2:
            if (id >= 0 && id <= 19.0)
                id = 1;
            else if (id > 19.0 && id <= 43.0)
                id = 2;
            else if (id > 43.0 && id <= 62.0)
                id = 3;
            else if (id > 62.0 && id <= 81.0)
                id = 4;
            else if (id > 81.0 && id <= 100.0)
                id = 5;
            break;
        case 3:
            if (id >= 0 && id <= 19.0)
                id = 1;
            else if (id > 19.0 && id <= 38.0)
                id = 2;
            else if (id > 38.0 && id <= 62.0)
                id = 3;
            else if (id > 62.0 && id <= 81.0)
                id = 4;
            else if (id > 81.0 && id <= 100.0)
                id = 5;
            break;
        case 4:
            if (id >= 0 && id <= 19.0)
                id = 1;
            else if (id > 19.0 && id <= 38.0)
                id = 2;
            else if (id > 38.0 && id <= 57.0)
                id = 3;
            else if (id > 57.0 && id <= 81.0)
                id = 4;
            else if (id > 81.0 && id <= 100.0)
                id = 5;
            break;
        case 5:
            if (id >= 0 && id <= 19.0)
                id = 1;
            else if (id > 19.0 && id <= 38.0)
                id = 2;
            else if (id > 38.0 && id <= 57.0)
                id = 3;
            else if (id > 57.0 && id <= 76.0)
                id = 4;
            else if (id > 76.0 && id <= 100.0)
                id = 5;
            break;
        }
        return id;
    }

    // moves both selected gems half a cell towards each other per call;
    // once both have arrived, their types are swapped on the board
    public void swapGems() {
        boardRect = gemView.getBounds(0, 0);
        // half is half a cell width and is used for vertical steps too, while row arrival tests
        // use boardRect[3]. Each call moves a gem one half step, and arrival is tested before
        // moving. With width 20, a gem going from column 3 to column 2 moves from origin+60 to 50
        // to 40 and is done on the third call.
        int half = boardRect[2] / 2;
        int firstX = gemView.getX(cellSprites[fromCol][fromRow]),
                firstY = gemView.getY(cellSprites[fromCol][fromRow]),
                secondX = gemView.getX(cellSprites[toCol][toRow]),
                secondY = gemView.getY(cellSprites[toCol][toRow]);
        boolean firstDone = false,
                secondDone = false;
        // Columns are compared first, then rows; if both cells are the same, no branch runs,
        // neither flag is set and the swap never completes.
        if (fromCol > toCol) {
            if (gemView.getX(cellSprites[fromCol][fromRow]) > boardRect[0] + (toCol * boardRect[2]))
                gemView.setPosition(cellSprites[fromCol][fromRow], firstX - half, firstY);
            else
                firstDone = true;

            if (gemView.getX(cellSprites[toCol][toRow]) < boardRect[0] + (fromCol * boardRect[2]))
                gemView.setPosition(cellSprites[toCol][toRow], secondX + half, secondY);
            else
                secondDone = true;
        } else if (fromCol < toCol) {
            if (gemView.getX(cellSprites[fromCol][fromRow]) < boardRect[0] + (toCol * boardRect[2]))
                gemView.setPosition(cellSprites[fromCol][fromRow], firstX + half, firstY);
            else
                firstDone = true;

            if (gemView.getX(cellSprites[toCol][toRow]) > boardRect[0] + (fromCol * boardRect[2]))
                gemView.setPosition(cellSprites[toCol][toRow], secondX - half, secondY);
            else
                secondDone = true;
        } else if (fromRow > toRow) {
            if (gemView.getY(cellSprites[fromCol][fromRow]) > boardRect[1] + (toRow * boardRect[3]))
                gemView.setPosition(cellSprites[fromCol][fromRow], firstX, firstY - half);
            else
                firstDone = true;

            if (gemView.getY(cellSprites[toCol][toRow]) < boardRect[1] + (fromRow * boardRect[3]))
                gemView.setPosition(cellSprites[toCol][toRow], secondX, secondY + half);
            else
                secondDone = true;
        } else if (fromRow < toRow) {
            if (gemView.getY(cellSprites[fromCol][fromRow]) < boardRect[1] + (toRow * boardRect[3]))
                gemView.setPosition(cellSprites[fromCol][fromRow], firstX, firstY + half);
            else
                firstDone = true;

            if (gemView.getY(cellSprites[toCol][toRow]) > boardRect[1] + (fromRow * boardRect[3]))
                gemView.setPosition(cellSprites[toCol][toRow], secondX, secondY - half);
            else
                secondDone = true;
        }
        if (firstDone && secondDone) {
            // clearMatches runs before the types are exchanged. swapToCol and swapToRow take the
            // second cell's toCol and toRow.
            clearMatches();
            int temp = cellIds[fromCol][fromRow];
            swapFromCol = fromCol;
            swapFromRow = fromRow;
            swapToCol = toCol;
            swapToRow = toRow;
            cellIds[fromCol][fromRow] = cellIds[toCol][toRow];
            cellIds[toCol][toRow] = temp;
            placeGems();
            updateGemSprites();
            boardPhase = 2;
        }
    }

/**
 * Holds an 8x8 board in cellIds, indexed [x][y], and steps it through phases kept in boardPhase:
 * mark runs (4), remove (5), fall down (6, 7), slide right (8) and refill (2). The methods below
 * set the next value.
 */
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
		x1 = gemView.getX(cellSprites[swapFromCol][swapFromRow]);
		y1 = gemView.getY(cellSprites[swapFromCol][swapFromRow]);
		x2 = gemView.getX(cellSprites[swapToCol][swapToRow]);
		y2 = gemView.getY(cellSprites[swapToCol][swapToRow]);
		boolean swapComplete1 = false, swapComplete2 = false;

		if (swapFromCol > swapToCol) { /// on the right
			if (gemView.getX(cellSprites[swapFromCol][swapFromRow]) > (boardRect[0] + (swapToCol * boardRect[2]))) {
				gemView.setPosition(cellSprites[swapFromCol][swapFromRow], x1 - halfSquare, y1);
			} else {
				swapComplete1 = true;
			}
			if (gemView.getX(cellSprites[swapToCol][swapToRow]) < (boardRect[0] + (swapFromCol * boardRect[2]))) {
				gemView.setPosition(cellSprites[swapToCol][swapToRow], x2 + halfSquare, y2);
			} else {
				swapComplete2 = true;
			}
		} else if (swapFromCol < swapToCol) { /// on the left
			if (gemView.getX(cellSprites[swapFromCol][swapFromRow]) < (boardRect[0] + (swapToCol * boardRect[2]))) {
				gemView.setPosition(cellSprites[swapFromCol][swapFromRow], x1 + halfSquare, y1);
			} else {
				swapComplete1 = true;
			}
			if (gemView.getX(cellSprites[swapToCol][swapToRow]) > (boardRect[0] + (swapFromCol * boardRect[2]))) {
				gemView.setPosition(cellSprites[swapToCol][swapToRow], x2 - halfSquare, y2);
			} else {
				swapComplete2 = true;
			}
		} else if (swapFromRow > swapToRow) {
			// from below
			if (gemView.getY(cellSprites[swapFromCol][swapFromRow]) > (boardRect[1] + (swapToRow * boardRect[3]))) {
				gemView.setPosition(cellSprites[swapFromCol][swapFromRow], x1, y1 - halfSquare);
			} else {
				swapComplete1 = true;
			}
			if (gemView.getY(cellSprites[swapToCol][swapToRow]) < (boardRect[1] + (swapFromRow * boardRect[3]))) {
				gemView.setPosition(cellSprites[swapToCol][swapToRow], x2, y2 + halfSquare);
			} else {
				swapComplete2 = true;
			}
		} else if (swapFromRow < swapToRow) {
			/// from top
			if (gemView.getY(cellSprites[swapFromCol][swapFromRow]) < (boardRect[1] + (swapToRow * boardRect[3]))) {
				gemView.setPosition(cellSprites[swapFromCol][swapFromRow], x1, y1 + halfSquare);
			} else {
				swapComplete1 = true;
			}
			if (gemView.getY(cellSprites[swapToCol][swapToRow]) > (boardRect[1] + (swapFromRow * boardRect[3]))) {
				gemView.setPosition(cellSprites[swapToCol][swapToRow], x2, y2 - halfSquare);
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
			int tmpValue = cellIds[swapFromCol][swapFromRow];
			cellIds[swapFromCol][swapFromRow] = cellIds[swapToCol][swapToRow];
			cellIds[swapToCol][swapToRow] = tmpValue;		

			// set on board
			placeGems();
			updateGemSprites();
			fromCol = -1;
			fromRow = -1;
			boardPhase = 0;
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
							onGemRun(cellIds[x-1][y], same);

							markColumnRun(x, y, same);

							 same = 1;
						} else {
							same = 1;
						}
					}
				} else {				 
					if (same >= 3) {
						onGemRun(cellIds[x-1][y], same);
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
							onGemRun(cellIds[x][y-1], same);
							markRowRun(x, y, same);														
							same = 1;
						} else {
							same = 1;
						}
					}
				} else {
					if (same >= 3) {			
						onGemRun(cellIds[x][y-1], same);
						markRowRun(x, y, same);								
						same = 1;
					} else {
						same = 1;
					}
				}
			}
		}

		// runsMarked is set by the mark methods and cleared only at the end of
		// moveFallingGemsSideways, so it stays true through removal and falling.
		if (runsMarked) {
		  boardPhase = 4;
			return;
		}

		// Empty cells get a random type. If any were filled, dirty stays set and phase 2 repeats,
		// so the new gems are scanned for runs before play resumes.
		if (dirty) {
			boolean empty = false;
			fromCol = -1;
			fromRow = -1;
			boardPhase = 0;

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
				boardPhase = 2;
				dirty = true;
			}

			updateGemSprites();			

			// While idle, onGemRun ignores runs, so runs made by the first fills score
			// nothing. idle ends on the first pass that finds no empty cell.
			if (idle) {
				comboCount = 0;
				if (!empty) {
					idle = false;
				}
				updateGemSprites();				

			}
			// Only a full board with no runs gets here. The threshold is set 3000 past
			// currentTime.
			if (boardPhase ==0) {
				findMoves();
				autoMatchThreshold = (super.currentTime  +3000);
			}
			return;
		}
		boardPhase = 3;
	}

	/**
	 * Marks the run ending at x in row y, from x back to x - same + 1, and records that a match
	 * was found.
	 */
	public void markColumnRun(int x, int y, int same) {
		int r = x - same;

		for (int found = x; found > r; found--) {
			cellMarked[found][y] = true;
		}

		runsMarked = true;		

	}

	/**
	 * Like markColumnRun, along column x from y back to y - same + 1.
	 */
	public void markRowRun(int x, int y, int same) {
		int r = y - same;

		for (int found = y; found > r; found--) {
			cellMarked[x][found] = true;
		}

		runsMarked = true;

	}

	/**
	 * Runs of 3, 4 and 5 become length 1, 2 and 3 and raise comboCount by 3, 4 and 5. A 3-run of the
	 * stage's favoured type (stage 1: type 4, 2: 5, 3: 3, 4: 2, 5: 1) adds 6 instead. Increments
	 * apply only while comboCount < 100, so it can reach 105, e.g. 98 + 6 = 104.
	 */
	public void onGemRun(int id, int length) {
		if (idle)
			return;

		boolean unitJustFallen = false;
		boolean unitJustJumped = false;
		int classicLength = length;

		switch (classicLength) {
		 case 3:
			length = 1;
			 if (comboCount < 100) {switch (GameState.stage) {
			    case 0:
			    	comboCount += 3;
			     break;
			    case 1:
			    	if (id == 4) {
			    		comboCount += 6;
			    	} else {
			    		comboCount += 3;
			    	}
			     break;
			    case 2:
			    	if (id == 5) {
			    		comboCount += 6;
			    	} else {
			    		comboCount += 3;
			    	}

			     break;
			    case 3:
			    	if (id == 3) {

			    		comboCount += 6;
			    	} else {

			    		comboCount += 3;
			    	}
			     break;
			    case 4:
			    	if (id == 2) {

			    		comboCount += 6;
			    	} else {

			    		comboCount += 3;
			    	}
			     break;
			    case 5:
			    	if (id == 1) {

			    		comboCount += 6;
			    	} else {

			    		comboCount += 3;
			    	}
			     break;
			    default:
			     break;
			    }
			 }
			 break;
		case 4:
			length = 2;
			 if (comboCount < 100) {
			    comboCount += 4;

			 }
			 break;
		case 5:
			length = 3;
			 if (comboCount < 100) {
			    comboCount += 5;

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
				// An inactive unit is switched on at spawnPoint[0]. An active one jumps from state
				// 0, falls from state 1 unless hitsFourthGroup, and restarts from state 4. The two flags
				// drive the help messages.
				if (!units[5].active) {
					units[5].active = true;
					units[5].x = spawnPoint[0];
				} else {
					switch (units[5].phase) {
					case 0:
						units[5].phase = 3;
						unitJustJumped = true;
						break;
					case 1:
						if (!units[5].hitsFourthGroup) {
							units[5].phase = 2;
							unitJustFallen = true;

							unitLayer.setFrame(units[5].id,2);
						}

						break;
					case 4:
						units[5].phase = 0;
						units[5].x = spawnPoint[0];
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
					units[4].x = spawnPoint[0];
				} else {
					switch (units[4].phase) {
					case 0:
						units[4].phase = 3;
						unitJustJumped = true;
						break;
					case 1:
						if (!units[4].hitsFourthGroup) {
							units[4].phase = 2;
							unitJustFallen = true;

							unitLayer.setFrame(units[4].id,2);
						}

						break;
					case 4:
						units[4].phase = 0;
						units[4].x = spawnPoint[0];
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
					units[7].x = spawnPoint[0];
				} else {
					switch (units[7].phase) {
					case 0:
						units[7].phase = 3;
						unitJustJumped = true;
						break;
					case 1:
						if (!units[7].hitsFourthGroup) {
							units[7].phase = 2;
							unitJustFallen = true;

							unitLayer.setFrame(units[7].id,2);
						}
						break;
					case 4:
						units[7].phase = 0;
						units[7].x = spawnPoint[0];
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
					units[6].x = spawnPoint[0];
				} else {
					switch (units[6].phase) {
					case 0:
						units[6].phase = 3;
						unitJustJumped = true;
						break;
					case 1:
						if (!units[6].hitsFourthGroup) {
							units[6].phase = 2;
							unitJustFallen = true;

							unitLayer.setFrame(units[6].id,2);
						}
						break;
					case 4:
						units[6].phase = 0;
						units[6].x = spawnPoint[0];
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
				units[3].x = spawnPoint[0];
			} else {
				switch (units[3].phase) {
				case 0:
					units[3].phase = 3;
					unitJustJumped = true;
					break;
				case 1:
					if (!units[3].hitsFourthGroup) {
						units[3].phase = 2;
						unitJustFallen = true;

						unitLayer.setFrame(units[3].id,2);
					}
					break;
					case 4:
						units[3].x = spawnPoint[0];
						units[3].phase = 0;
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
				units[2].x = spawnPoint[0];
			} else {
				switch (units[2].phase) {
				case 0:
					units[2].phase = 3;
					unitJustJumped = true;
					break;
				case 1:
					if (!units[2].hitsFourthGroup) {
						units[2].phase = 2;
						unitJustFallen = true;

						unitLayer.setFrame(units[2].id,2);
					}
					break;
					case 4:
						units[2].x = spawnPoint[0];
						units[2].phase = 0;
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
				units[1].x = spawnPoint[0];
			} else {
				switch (units[1].phase) {
				case 0:
					units[1].phase = 3;
					unitJustJumped = true;
					break;
				case 1:
					if (!units[1].hitsFourthGroup) {
						units[1].phase = 2;
						unitJustFallen = true;

						unitLayer.setFrame(units[1].id,2);
					}
					break;
					case 4:
						units[1].x = spawnPoint[0];
						units[1].phase = 0;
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
				units[0].x = spawnPoint[0];
			} else {
				switch (units[0].phase) {
				case 0:
					units[0].phase = 3;
					unitJustJumped = true;
					break;
				case 1:
					if (!units[0].hitsFourthGroup) {
						units[0].phase = 2;
						unitJustFallen = true;

						unitLayer.setFrame(units[0].id,2);
					}
					break;
					case 4:
						units[0].x = spawnPoint[0];
						units[0].phase = 0;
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
					if (helpStep == 0) {
						helpMessage.setVisible(true);
						helpOverlay.setVisible(true);
						helpMessage.setText(Strings.get(51));
						helpStep = 1;
					} else if (unitJustJumped && helpStep == 1) {
						helpMessage.setVisible(true);
						helpOverlay.setVisible(true);
						helpMessage.setText(Strings.get(53));
						helpStep = 2;
					} else if (unitJustFallen && helpStep == 2) {
						helpMessage.setVisible(true);
						helpOverlay.setVisible(true);
						helpMessage.setText(Strings.get(52));
						helpStep = 3;
					}
					break;
				default:
					break;
			} // help
		}

	}

	/**
	 * Clears every marked cell and holds the phase until 400 time units after the last removal.
	 * firstMarkX and firstMarkY keep the first cell of the latest stretch of consecutive marked cells in
	 * scan order, and lastMarkX and lastMarkY keep the last marked cell.
	 */
	public void removeMarked() { // removes the marked gems
		// Same numbering as placeGems: sprite 1 + y * 8 + x, so cell (2, 1) is sprite 11.
		int positionIndex = 1;
		for (int y = 0; y < cellIds.length; y++) {
			for (int x = 0; x < cellIds.length; x++) {
				if (cellMarked[x][y]) {

					setSpriteType(positionIndex,cellIds[x][y]); 
					cellIds[x][y] = 0;
					cellMarked[x][y] = false;
					removalDeadline = (super.currentTime + 400);
					if (!inMarkedRun) {
						firstMarkX = gemView.getX(cellSprites[x][y]);					
						firstMarkY = gemView.getY(cellSprites[x][y]);
						inMarkedRun = true;
					}
					lastMarkX = gemView.getX(cellSprites[x][y]);
					lastMarkY = gemView.getY(cellSprites[x][y]);		

				} else {
					inMarkedRun = false;

				}
				positionIndex++;
			}
		}

		if (idle) {
			removalDeadline = super.currentTime;
		}
		// A later call with nothing marked keeps the old deadline, so the phase advances only once
		// it has passed.
		if (super.currentTime >= removalDeadline) {
			boardPhase = 5;	
		}

	}

	// For each column, finds the lowest empty cell and the gem above it that has to fall into it
	public void collectFallingGems() {

		boardRect = gemView.getBounds(0, 0);

		int n = 0;
		boolean foundOne = false;

		// Row 0 is never a target. The lowest empty cell with a gem above it is recorded and the
		// column is left, so each pass moves one stack per column. pieceCount must be 0 on entry,
		// and the move methods reset it.
		for (int x = 0; x < 8; x++) {
			for (int y = 7; y > 0; y--) {
				if (cellIds[x][y] == 0) { 	
					fallToCol[n] = x;
					fallToRow[n] = y; 	

						for (int q = y; q >= 0; q--) {					
						if (cellIds[x][q] > 0) {						
							foundOne = true;
							fallFromCol[n] = x;
							fallFromRow[n] = q;				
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

			boardPhase = 6;
			return;
		}
		boardPhase = 7;
	}

	/**
	 * Each call moves every unfinished piece one cell width down together with all cells above its
	 * source. A stack lands after one call per row of gap, plus one. The sprites stay displaced
	 * until all pieces land.
	 */
	public void moveFallingGemsDown() {
		for (int triple = 0; triple < this.pieceCount; triple++) {
			if (!this.fallDone[triple]) {
				this.fromCol = this.fallFromCol[triple];
				this.fromRow = this.fallFromRow[triple];
				this.toCol = this.fallToCol[triple];		
				this.toRow = this.fallToRow[triple];

		boardRect = gemView.getBounds(0, 0);

		int pieceSquare = boardRect[2];
	int x1 = gemView.getX(cellSprites[fromCol][fromRow]);
	int y1 = gemView.getY(cellSprites[fromCol][fromRow]);

		if (gemView.getY(cellSprites[fromCol][fromRow]) < (boardRect[1] + (toRow * boardRect[3]))) {
			int startY = y1 + pieceSquare;
			int i = 0;
			for (int ii = fromRow; ii>= 0; ii--) {
				gemView.setPosition(cellSprites[fromCol][ii], x1, startY - (i  * boardRect[3]));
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
			for (int ii = fromRow; ii >= 0; ii--) {
				int tmpValue = cellIds[fromCol][ii];
				cellIds[fromCol][ii] = cellIds[toCol][toRow - i];
				cellIds[toCol][toRow - i] = tmpValue;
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
			boardPhase = 5;
			placeGems();
			updateGemSprites();

			for (int ii = 0; ii < fallFromCol.length; ii++ ){
				fallFromCol[ii] = 0;
				fallFromRow[ii] = 0;
				fallToCol[ii] = 0;
				fallToRow[ii] = 0;
				fallDone[ii] = false;
			}
			return;
		}		
	}

	// For each row, finds the rightmost empty cell and the gem left of it that has to slide into it
	public void collectFallingGemsSideways() {
		boardRect = gemView.getBounds(0, 0);

		int n = 0;
		boolean foundOne = false;

		// Mirror of collectFallingGems along rows: column 0 is never a target, and one piece per
		// row is recorded. The phase is always 8, even when nothing was found.
		for (int y = 0; y < 8; y++) {
			for (int x = 7; x > 0; x--) {
				if (cellIds[x][y] == 0) { 					
					fallToCol[n] = x;
					fallToRow[n] = y; 	

					for (int q = x; q >= 0; q--) {					
						if (cellIds[q][y] > 0) {
							foundOne = true;
							fallFromCol[n] = q;
							fallFromRow[n] = y;				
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

		boardPhase = 8;

	}

	/**
	 * With no pieces, this goes straight to refill (phase 2 with dirty set). Otherwise it returns
	 * to phase 7 to collect again. Either way runsMarked is cleared, so the next scan starts fresh.
	 */
	public void moveFallingGemsSideways() {
		for (int triple = 0; triple < this.pieceCount; triple++) {
			if (!this.fallDone[triple]) {
				this.fromCol = this.fallFromCol[triple];
				this.fromRow = this.fallFromRow[triple];
				this.toCol = this.fallToCol[triple];
				this.toRow = this.fallToRow[triple];

				boardRect = gemView.getBounds(0, 0);

				int pieceSquare = boardRect[2];
				int x1 = gemView.getX(cellSprites[fromCol][fromRow]);
				int y1 = gemView.getY(cellSprites[fromCol][fromRow]);

				if (gemView.getX(cellSprites[fromCol][fromRow]) < (boardRect[0] + (toCol * boardRect[2]))) {
					int startX = x1 + pieceSquare;
					int i = 0;
					for (int ii = fromCol; ii >= 0; ii--) {
						gemView.setPosition(cellSprites[ii][fromRow], startX - (i * boardRect[2]), y1);
						i++;
					}
					continue;
				}
				this.fallDone[triple] = true;
				/// Need to make the swap in the cellIds[][] array
				int i = 0;
				for (int ii = fromCol; ii >= 0; ii--) {
					int tmpValue = cellIds[ii][fromRow];
					cellIds[ii][fromRow] = cellIds[toCol - i][toRow];
					cellIds[toCol - i][toRow] = tmpValue;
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
				boardPhase = 2;
				dirty = true;
			} else {
				boardPhase = 7;
			}
			runsMarked = false;
			pieceCount = 0;
			placeGems();
			updateGemSprites();

			for (int ii = 0; ii < fallFromCol.length; ii++) {
				fallFromCol[ii] = 0;
				fallFromRow[ii] = 0;
				fallToCol[ii] = 0;
				fallToRow[ii] = 0;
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

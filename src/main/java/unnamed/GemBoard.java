package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * This scene covers one level. The constructor picks the level tables, setup builds the sprite
 * layers and units from them, and buildMenus adds the menu and message panels.
 */
public class GemBoard extends Scene {

    // Layers
    AnimationSet gemView;
    AnimationSet evaluator;
    AnimationSet hintLayer;
    AnimationSet bottomLayer;
    AnimationSet gridPanel;
    AnimationSet cursorLayer;
    AnimationSet scoreLayer;
    AnimationSet boardLayer;
    AnimationSet economy;
    AnimationSet keyPanel;
    AnimationSet borderLayer;
    AnimationSet boardPanel;
    AnimationSet gameOverSprites;
    AnimationSet dispatcher;
    AnimationSet bossRenderer;
    AnimationSet extraLayerC;
    AnimationSet cursorLayer2;

    HintPanel menuPanel;
    HintPanel optionsPanel;
    HintPanel bottomMessage;

    int[] boardRect = new int[5];
    int[] pieceBounds = new int[5];
    boolean boardBusy = false;
    int selectedCol = 0;
    int selectedRow = 0;

    // Game state
    int cellIds[][] = new int[8][8];
    boolean cellLocked[][] = new boolean[8][8];
    int cellOrder[][] = new int[8][8];
    boolean swapping = false;
    boolean inputEnabled = true;
    RandomSource rng = new RandomSource();
    int secondMenuLabel = 0;
    int swapFromCol;
    int swapFromRow;
    int swapToCol;
    int swapToRow;
    int cursorX;
    int cursorY;
    int offsetX;
    int offsetY;
    boolean matchFound = false;
    int matchCount = 0;

    // Column bookkeeping
    int[] fallFromCol = new int[8];
    int[] colScores = new int[8];
    int[] cooldowns = new int[8];
    int[] colHeights = new int[8];
    int fallStep = 0;
    int fallSpeed = 0;
    boolean[] fallDone = new boolean[9];

    int scoreTotal = 0;
    int scoreGain = 0;
    int comboLevel = 0;
    int chainCount = 0;
    double progress = 0.0;
    boolean paused = false;
    int pauseTimer = 0;

    TextRenderer font;

    int shakeTimer = 0;
    int shakeOffset = 0;
    int messageTimer = 0;
    int resultTimer = 0;
    boolean gameOver = false;
    boolean levelWon = false;
    boolean quitRequested = false;
    int stepCounter = 0;
    int lives = 4;
    int maxLives = 4;

    Unit[] units = new Unit[8];
    /**
     * This is a permutation of 1 to 8, applied as the type of units 0 to 7 in this order.
     */
    int[] unitOrder = {8,7,6,5,2,1,4,3};
    int[] levelSeq = {0,1,2,3,4,5,6,7};

    // Choreographer
    int baseY = 0;
    int targetIndex = -1;
    boolean flagA = false;
    boolean attackPending = false;
    boolean flagC = false;
    boolean flagD = false;

    Unit[] colUnits;
    Unit[] enemies;
    Unit[] backUnits;
    Unit[] groupE;

    int startY = 0;
    int moveCount = 0;
    int moveY = 0;

    int[] gemSlots;
    int[] enemyLanes;
    int[] backSlots;
    int[] lastTowerGroup;

    int burstDelay = 1000;
    int burstSize = 1;
    int cellSize = 0;
    int unitWidth = 0;
    int gapC = 0;

    Unit[] towers;
    int[] frameIds = new int[5];
    boolean[] tileFlags;
    int waveIndex = 0;
    int waveCount = 3;
    int waveStep = 1;

    /**
     * Only levels 1 to 20 load data; any other value leaves gemSlots and tileFlags null, and setup
     * then fails with a NullPointerException at gemSlots.length. burstDelay and burstSize keep
     * their defaults of 1000 and 1.
     */
    public GemBoard(int Level) {
        switch (Level) {
        case 1:
            gemSlots = Levels.slots1;
            tileFlags = Levels.flags1;
            burstDelay = Levels.delay1;
            burstSize = Levels.size1;
            break;
        case 2:
            gemSlots = Levels.slots2;
            tileFlags = Levels.flags2;
            burstDelay = Levels.delay2;
            burstSize = Levels.size2;
            break;
        case 3:
            gemSlots = Levels.slots3;
            tileFlags = Levels.flags3;
            burstDelay = Levels.delay3;
            burstSize = Levels.size3;
            break;
        case 4:
            gemSlots = Levels.slots4;
            tileFlags = Levels.flags4;
            burstDelay = Levels.delay4;
            burstSize = Levels.size4;
            break;
        case 5:
            gemSlots = Levels.slots5;
            tileFlags = Levels.flags5;
            burstDelay = Levels.delay5;
            burstSize = Levels.size5;
            break;
        case 6:
            gemSlots = Levels.slots6;
            tileFlags = Levels.flags6;
            burstDelay = Levels.delay6;
            burstSize = Levels.size6;
            break;
        case 7:
            gemSlots = Levels.slots7;
            tileFlags = Levels.flags7;
            burstDelay = Levels.delay7;
            burstSize = Levels.size7;
            break;
        case 8:
            gemSlots = Levels.slots8;
            tileFlags = Levels.flags8;
            burstDelay = Levels.delay8;
            burstSize = Levels.size8;
            break;
        case 9:
            gemSlots = Levels.slots9;
            tileFlags = Levels.flags9;
            burstDelay = Levels.delay9;
            burstSize = Levels.size9;
            break;
        case 10:
            gemSlots = Levels.slots10;
            tileFlags = Levels.flags10;
            burstDelay = Levels.delay10;
            burstSize = Levels.size10;
            break;
        case 11:
            gemSlots = Levels.slots11;
            tileFlags = Levels.flags11;
            burstDelay = Levels.delay11;
            burstSize = Levels.size11;
            // From level 11 on a last tower group is loaded, backSlots join at 15 and enemyLanes
            // at 18. Tables a level does not set stay null, and setup skips building their units
            // and layers.
            lastTowerGroup = Levels.lastTowers11;
            break;
        case 12:
            gemSlots = Levels.slots12;
            tileFlags = Levels.flags12;
            burstDelay = Levels.delay12;
            burstSize = Levels.size12;
            lastTowerGroup = Levels.lastTowers12;
            break;
        case 13:
            gemSlots = Levels.slots13;
            tileFlags = Levels.flags13;
            burstDelay = Levels.delay13;
            burstSize = Levels.size13;
            lastTowerGroup = Levels.lastTowers13;
            break;
        case 14:
            gemSlots = Levels.slots14;
            tileFlags = Levels.flags14;
            burstDelay = Levels.delay14;
            burstSize = Levels.size14;
            lastTowerGroup = Levels.lastTowers14;
            break;
        case 15:
            gemSlots = Levels.slots15;
            tileFlags = Levels.flags15;
            burstDelay = Levels.delay15;
            burstSize = Levels.size15;
            backSlots = Levels.backs15;
            lastTowerGroup = Levels.lastTowers15;
            break;
        case 16:
            gemSlots = Levels.slots16;
            tileFlags = Levels.flags16;
            burstDelay = Levels.delay16;
            burstSize = Levels.size16;
            backSlots = Levels.backs16;
            lastTowerGroup = Levels.lastTowers16;
            break;
        case 17:
            gemSlots = Levels.slots17;
            tileFlags = Levels.flags17;
            burstDelay = Levels.delay17;
            burstSize = Levels.size17;
            backSlots = Levels.backs17;
            lastTowerGroup = Levels.lastTowers17;
            break;
        case 18:
            gemSlots = Levels.slots18;
            tileFlags = Levels.flags18;
            burstDelay = Levels.delay18;
            burstSize = Levels.size18;
            enemyLanes = Levels.lanes18;
            backSlots = Levels.backs18;
            lastTowerGroup = Levels.lastTowers18;
            break;
        case 19:
            gemSlots = Levels.slots19;
            tileFlags = Levels.flags19;
            burstDelay = Levels.delay19;
            burstSize = Levels.size19;
            enemyLanes = Levels.lanes19;
            backSlots = Levels.backs19;
            lastTowerGroup = Levels.lastTowers19;
            break;
        case 20:
            gemSlots = Levels.slots20;
            tileFlags = Levels.flags20;
            burstDelay = Levels.delay20;
            burstSize = Levels.size20;
            enemyLanes = Levels.lanes20;
            backSlots = Levels.backs20;
            lastTowerGroup = Levels.lastTowers20;
            break;
        default:
        }
    }

    public void setup() {
        backLayer = new AnimationSet();
        backLayer.setActive(true);
        backLayer.reserve(1);
        // Background and colour depend on the difficulty reached
        if(GameState.difficulty>=15) {
            backLayer.setSprite(3089,3074,3,88,0);
            backLayer.setColor(0xa3474);
        } else if(GameState.difficulty>10) {
            backLayer.setSprite(3088,3073,2,88,0);
            backLayer.setColor(0xa385bd);
        } else {
            backLayer.setSprite(3087,3072,1,88,0);
            backLayer.setColor(0xbadef);
        }
        AppState.screen.flush();

        gemView = new AnimationSet();
        gemView.reserve(300);
        gemView.setSprite(3090,3075,0,88,backLayer.getHeight(0));
        // Cell positions come from the board sprite's bounds, taken before any cell is added. For
        // example, col 3 lands at x = boardRect[0] + 3 * boardRect[2].
        boardRect = gemView.getBounds(0,0);
        int cellNumber = 1;
        for(int row=0;row<cellIds.length;row++) {
            for(int col=0;col<cellIds.length;col++) {
                gemView.addSprite(3092,3077,5,boardRect[0]+(col*boardRect[2]),boardRect[1]+(row*boardRect[3]));
                // Cells are numbered 1 to 64 in row-major order but stored as [col][row], e.g. row
                // 0, col 1 gives cellOrder[1][0] = 2. The inner bound reuses cellIds.length, which
                // holds only while the grid is square.
                cellOrder[col][row]=cellNumber;
                ++cellNumber;
            }
        }
        // This extra sprite is placed at -1000, -1000, off-screen, after the 64 cells.
        gemView.addSprite(3091,3076,0,-1000,-1000);

        hintLayer = new AnimationSet();
        hintLayer.reserve(30);

        gemView.getBounds(0, 2);
        int[] rec00 = backLayer.getBounds(0, 0);
        // baseY is the bottom edge of the background, its y plus its height. For example, y 20 and
        // height 100 give 120. Units, towers and the cursor grid are all laid out from it.
        baseY=rec00[1] + rec00[3];
        rec00 = backLayer.getBounds(0, 0);
        // 28 copies are tiled side by side, each at x = i1 times the width of sprite 0.
        for (int i1 = 0; i1 < 28; i1++) {
            hintLayer.setSprite(3090, 3075, 5, 0 + i1 * hintLayer.getWidth(0), rec00[1]);
        }

        cursorLayer = new AnimationSet();
        cursorLayer.reserve(64);
        for(int i=0;i<8;++i) {
            for(int i1=0; i1 < 8; ++i1) {
                // The outer index sets the column x and the inner index the row y, counted down
                // from baseY, giving 64 positions.
                cursorLayer.setSprite(4113, 4100, 0, 0 + i * cursorLayer.getWidth(0), baseY + i1 * cursorLayer.getHeight(0));
            }
        }

        evaluator = new AnimationSet();
        evaluator.reserve(10);
        // Unit i moves evaluator sprite i because units[i].id = i, so the order of these eight
        // additions decides which sprite each unit drives.
        evaluator.addSprite(1036,1027,0,backLayer.getHeight(0),baseY);
        evaluator.addSprite(1038,1029,0,backLayer.getHeight(0),baseY);
        evaluator.addSprite(1039,1030,0,backLayer.getHeight(0),baseY);
        evaluator.addSprite(1034,1025,0,backLayer.getHeight(0),baseY);
        evaluator.addSprite(1035,1026,0,backLayer.getHeight(0),baseY);
        evaluator.addSprite(1037,1028,0,backLayer.getHeight(0),baseY);
        evaluator.addSprite(1040,1031,0,backLayer.getHeight(0),baseY);
        evaluator.addSprite(1033,1024,0,backLayer.getHeight(0),baseY);

        // cellSize is fixed at 10, while unitWidth follows the width of evaluator sprite 3.
        cellSize = 10;
        unitWidth = evaluator.getWidth(3);

        for(int i=0; i < 8; ++i) {
            units[i] = new Unit();
            units[i].index=i;
            units[i].id=i;
            units[i].kind=1;
            units[i].type=unitOrder[i];
            // Units start off-screen at x = -1000 and invisible, until they are placed later.
            units[i].x=-1000;
            units[i].y=baseY;
            evaluator.moveSprite(units[i].id,units[i].x,units[i].y);
            units[i].width=backLayer.getWidth(units[i].id);
            units[i].height=backLayer.getHeight(units[i].id);
            units[i].visible=false;
            units[i].frame=1;
            units[i].target=-1;
            units[i].phase=0;
            units[i].init();
        }

        // Every slot gets a Unit, but a sprite is added only for slot values 1 to 7. Any other
        // value would shift later units onto the wrong sprite, since unit id equals slot index.
        colUnits=new Unit[gemSlots.length];

        bottomLayer = new AnimationSet();
        bottomLayer.reserve(100);
        for(int i2 = 0; i2 < gemSlots.length; i2++){
            switch(gemSlots[i2]) {
                case 1:
                    bottomLayer.addSprite(2057, 2050, 0,1000,baseY);
                    break;
                case 2:
                    bottomLayer.addSprite(2058,2051,0,1000,baseY);
                    break;
                case 3:
                    bottomLayer.addSprite(2056,2049,0,1000,baseY);
                    break;
                case 4:
                    bottomLayer.addSprite(2061,2054,0,1000,baseY);
                    break;
                case 5:
                    bottomLayer.addSprite(2060,2053,0,1000,baseY);
                    break;
                case 6:
                    bottomLayer.addSprite(2059,2052,0,1000,baseY);
                    break;
                case 7:
                    bottomLayer.addSprite(2055,2048,0,1000,baseY);
                    break;
            }
            colUnits[i2]=new Unit();
            colUnits[i2].index=i2;
            colUnits[i2].id=i2;
            colUnits[i2].kind=2;
            colUnits[i2].type=gemSlots[i2];
            // Slot units start at x = 4000, off-screen to the right, and move in later.
            colUnits[i2].x=4000;
            colUnits[i2].y=baseY;
            bottomLayer.moveSprite(colUnits[i2].id,colUnits[i2].x,colUnits[i2].y);
            colUnits[i2].width=backLayer.getWidth(colUnits[i2].id);
            colUnits[i2].height=backLayer.getHeight(colUnits[i2].id);
            colUnits[i2].visible=false;
            colUnits[i2].frame=1;
            colUnits[i2].target=-1;
            colUnits[i2].hidden=false;
            colUnits[i2].init();
        }

        // Each optional group is built only when its level table exists. Otherwise its array and
        // AnimationSet stay null, and the null layer is still passed to addLayer below.
        if(enemyLanes!=null) {
            enemies=new Unit[enemyLanes.length];
            dispatcher=new AnimationSet();
            dispatcher.reserve(100);
            for(int i2 = 0; i2 < enemyLanes.length; i2++) {
                switch(enemyLanes[i2]) {
                    case 1:
                        dispatcher.addSprite(2057,2050,0,1000,baseY);
                        break;
                    case 2:
                        dispatcher.addSprite(2058,2051,0,1000,baseY);
                        break;
                    case 3:
                        dispatcher.addSprite(2056,2049,0,1000,baseY);
                        break;
                    case 4:
                        dispatcher.addSprite(2061,2054,0,1000,baseY);
                        break;
                    case 5:
                        dispatcher.addSprite(2060,2053,0,1000,baseY);
                        break;
                    case 6:
                        dispatcher.addSprite(2059,2052,0,1000,baseY);
                        break;
                    case 7:
                        dispatcher.addSprite(2055,2048,0,1000,baseY);
                        break;
                }
                enemies[i2]=new Unit();
                enemies[i2].index=i2;
                enemies[i2].id=i2;
                enemies[i2].kind=2;
                enemies[i2].type=gemSlots[i2];
                enemies[i2].x=4000;
                enemies[i2].y=baseY;
                dispatcher.moveSprite(enemies[i2].id,enemies[i2].x,enemies[i2].y);
                enemies[i2].width=backLayer.getWidth(enemies[i2].id);
                enemies[i2].height=backLayer.getHeight(enemies[i2].id);
                enemies[i2].visible=false;
                enemies[i2].frame=1;
                enemies[i2].target=-1;
                enemies[i2].hidden=false;
                enemies[i2].init();
            }
        }

        if(backSlots!=null) {
            backUnits=new Unit[backSlots.length];
            bossRenderer=new AnimationSet();
            bossRenderer.reserve(100);
            for(int i2 = 0; i2 < backSlots.length; i2++) {
                switch(backSlots[i2]) {
                    case 1:
                        bossRenderer.addSprite(2057,2050,0,1000,baseY);
                        break;
                    case 2:
                        bossRenderer.addSprite(2058,2051,0,1000,baseY);
                        break;
                    case 3:
                        bossRenderer.addSprite(2056,2049,0,1000,baseY);
                        break;
                    case 4:
                        bossRenderer.addSprite(2061,2054,0,1000,baseY);
                        break;
                    case 5:
                        bossRenderer.addSprite(2060,2053,0,1000,baseY);
                        break;
                    case 6:
                        bossRenderer.addSprite(2059,2052,0,1000,baseY);
                        break;
                    case 7:
                        bossRenderer.addSprite(2055,2048,0,1000,baseY);
                        break;
                }
                backUnits[i2]=new Unit();
                backUnits[i2].index=i2;
                backUnits[i2].id=i2;
                backUnits[i2].kind=2;
                backUnits[i2].type=gemSlots[i2];
                backUnits[i2].x=4000;
                backUnits[i2].y=baseY;
                bossRenderer.moveSprite(backUnits[i2].id,backUnits[i2].x,backUnits[i2].y);
                backUnits[i2].width=backLayer.getWidth(backUnits[i2].id);
                backUnits[i2].height=backLayer.getHeight(backUnits[i2].id);
                backUnits[i2].visible=false;
                backUnits[i2].frame=1;
                backUnits[i2].target=-1;
                backUnits[i2].hidden=false;
                backUnits[i2].init();
            }
        }

        if(lastTowerGroup!=null) {
            groupE=new Unit[lastTowerGroup.length];
            extraLayerC=new AnimationSet();
            extraLayerC.reserve(100);
            for(int i2 = 0; i2 < lastTowerGroup.length; i2++) {
                switch(lastTowerGroup[i2]) {
                    case 1:
                        extraLayerC.addSprite(2057,2050,0,1000,baseY);
                        break;
                    case 2:
                        extraLayerC.addSprite(2058,2051,0,1000,baseY);
                        break;
                    case 3:
                        extraLayerC.addSprite(2056,2049,0,1000,baseY);
                        break;
                    case 4:
                        extraLayerC.addSprite(2061,2054,0,1000,baseY);
                        break;
                    case 5:
                        extraLayerC.addSprite(2060,2053,0,1000,baseY);
                        break;
                    case 6:
                        extraLayerC.addSprite(2059,2052,0,1000,baseY);
                        break;
                    case 7:
                        extraLayerC.addSprite(2055,2048,0,1000,baseY);
                        break;
                }
                groupE[i2]=new Unit();
                groupE[i2].index=i2;
                groupE[i2].id=i2;
                groupE[i2].kind=2;
                groupE[i2].type=gemSlots[i2];
                groupE[i2].x=4000;
                groupE[i2].y=baseY;
                extraLayerC.moveSprite(groupE[i2].id,groupE[i2].x,groupE[i2].y);
                groupE[i2].width=backLayer.getWidth(groupE[i2].id);
                groupE[i2].height=backLayer.getHeight(groupE[i2].id);
                groupE[i2].visible=false;
                groupE[i2].frame=1;
                groupE[i2].target=-1;
                groupE[i2].hidden=false;
                groupE[i2].init();
            }
        }

        boardLayer = new AnimationSet();
        boardLayer.reserve(9);
        boardLayer.addSprite(3093,3078,21,0,baseY);
        boardLayer.addSprite(3095,3080,18,0,baseY);
        boardLayer.addSprite(3096,3081,15,0,baseY);
        boardLayer.addSprite(3094,3079,12,0,baseY);
        boardLayer.addSprite(3098,3083,0,0,baseY);
        boardLayer.addSprite(3100,3085,3,0,baseY);
        boardLayer.addSprite(3099,3084,6,0,baseY);
        boardLayer.addSprite(3097,3082,9,0,baseY);
        boardLayer.addSprite(3101,3086,0,0,0);

        towers=new Unit[8];
        for(int i2 = 0; i2 < 8; i2++) {
            towers[i2]=new Unit();
            towers[i2].index=i2;
            towers[i2].id=i2+8;
            towers[i2].kind=3;
            towers[i2].y=baseY;
            towers[i2].visible=Levels.flags1[i2];
            towers[i2].frame=0;
            towers[i2].width=backLayer.getWidth(towers[i2].id);
            towers[i2].height=backLayer.getHeight(towers[i2].id);
            towers[i2].init();
        }

        // Fixed positions and types of the eight towers; visibility comes from the level
        towers[0].x=0;
        towers[0].visible=tileFlags[0];
        towers[0].type=1;
        towers[1].x=200;
        towers[1].visible=tileFlags[1];
        towers[1].type=2;
        towers[2].x=400;
        towers[2].visible=tileFlags[2];
        towers[2].type=3;
        towers[3].x=600;
        towers[3].visible=tileFlags[3];
        towers[3].type=4;
        towers[4].x=400;
        towers[4].visible=tileFlags[4];
        towers[4].type=4;
        towers[5].x=600;
        towers[5].visible=tileFlags[5];
        towers[5].type=3;
        towers[6].x=800;
        towers[6].visible=tileFlags[6];
        towers[6].type=2;
        towers[7].x=1000;
        towers[7].visible=tileFlags[7];
        towers[7].type=1;

        // The first eight boardLayer sprites follow the towers by index; the ninth is never moved
        // here. A hidden tower's sprite is set to state 24 and its delay cleared, while a visible
        // one is initialised again.
        for(int i=0;i < 8;i++) {
            boardLayer.moveSprite(i,towers[i].x,baseY);
            if(towers[i].visible) {
                towers[i].init();
            } else {
                boardLayer.setSpriteState(i, 24);
                towers[i].delay=0;
            }
        }

        // frameIds is replaced by the array that getBounds returns, so its initial 5-element array
        // is discarded.
        frameIds=boardLayer.getBounds(0,0);

        scoreLayer = new AnimationSet();
        scoreLayer.reserve(20);
        // The first score sprite is placed at -500, -500, off-screen.
        scoreLayer.addSprite(1041,1032,0,-500,-500);

        scoreLayer.addSprite(1037,1028,4,evaluator.pick(5),baseY);
        scoreLayer.addSprite(1039,1030,3,evaluator.pick(2),baseY);
        scoreLayer.addSprite(1034,1025,3,evaluator.pick(2),baseY);
        scoreLayer.addSprite(1033,1024,3,evaluator.pick(2),baseY);
        scoreLayer.addSprite(1040,1031,3,evaluator.pick(2),baseY);
        scoreLayer.addSprite(1038,1029,3,evaluator.pick(2),baseY);
        scoreLayer.addSprite(1036,1027,3,evaluator.pick(2),baseY);
        scoreLayer.addSprite(1035,1026,3,evaluator.pick(2),baseY);

        economy = new AnimationSet();
        economy.reserve(4);
        economy.addSprite(2055,2048,3,evaluator.pick(2),baseY);
        economy.addSprite(2061,2054,3,evaluator.pick(2),baseY);
        economy.addSprite(2059,2052,3,evaluator.pick(2),baseY);

        gridPanel = new AnimationSet();
        gridPanel.reserve(1);
        pieceBounds=gemView.getBounds(0,1);
        gridPanel.setSprite(3090, 3075,4,pieceBounds[0],pieceBounds[1]);
        // The grid panel is centred vertically on the piece's top edge, y = pieceBounds[1] -
        // height / 2. For example, height 20 puts it 10 above.
        gridPanel.moveSprite(0, pieceBounds[0], pieceBounds[1] - gridPanel.getHeight(0) /2);

        keyPanel = new AnimationSet();
        keyPanel.reserve(6);
        keyPanel.setSprite(4115, 4102, 3, 88, 110);
        // All three key sprites take their positions from parts 10, 6 and 11 of sprite 0, so
        // sprite 0 must be set first.
        int[] keyBounds=keyPanel.getBounds(0,10);
        keyPanel.setSprite(4117, 4104,4, keyBounds[0], keyBounds[1]);
        int[] centerBounds=keyPanel.getBounds(0,6);
        keyPanel.setSprite(4116, 4103,10, centerBounds[0], centerBounds[1]);
        int[] rightKeyBounds=keyPanel.getBounds(0,11);
        keyPanel.setSprite(4117, 4104,19, rightKeyBounds[0], rightKeyBounds[1]);
        keyPanel.setVisible(false);

        boardPanel = new AnimationSet();
        boardPanel.reserve(3);
        boardPanel.addSprite( 4115, 4102,3,88,73);
        rec00=boardPanel.getBounds(0,1);
        // x = (88 - w / 2) / 2. For example, w = 40 gives 34. The three entries are stacked at 73,
        // 73 + h and 73 + 2h, matching the options items built from these bounds.
        boardPanel.moveSprite(0, (88-(rec00[2]/2))/2,73);
        boardPanel.addSprite( 4115, 4102,3,(88-(rec00[2]/2))/2,73+boardPanel.getHeight(0));
        boardPanel.addSprite( 4115, 4102,3,(88-(rec00[2]/2))/2,73+(boardPanel.getHeight(0)*2));
        boardPanel.setVisible(false);

        borderLayer = new AnimationSet();
        borderLayer.reserve(4);

        borderLayer.setSprite(4116,4103,32,0,0);
        borderLayer.setSprite(4116,4103,12,0,0);
        // y = 220 - (h / 4) * 3. For example, h = 40 gives 190. The second corner sprite is
        // right-aligned so that it ends at x = 176.
        borderLayer.moveSprite(0,0,220-((borderLayer.getHeight(0) / 4) * 3));
        borderLayer.moveSprite(1,176-borderLayer.getWidth(1),220-((borderLayer.getHeight(1) / 4) * 3));

        gemView.getBounds(0, 2);

        gameOverSprites = new AnimationSet();
        gameOverSprites.reserve(3);
        int[] overBounds=keyPanel.getBounds(0,6);
        gameOverSprites.setSprite(4116, 4103,10, overBounds[0], overBounds[1]);
        gameOverSprites.setVisible(false);
        gameOverSprites.setSpacing(60);

        cursorLayer2 = new AnimationSet();
        cursorLayer2.reserve(1);
        cursorLayer2.setSprite(3098,3083,30,0,0);
        // x = 1000 - w / 6. For example, w = 60 gives 990.
        cursorLayer2.moveSprite(0, 1000  - (cursorLayer2.getWidth(0) / 6),baseY);

        addLayer(backLayer);
        addLayer(cursorLayer);
        addLayer(hintLayer);
        addLayer(gemView);
        addLayer(cursorLayer2);

        addLayer(boardLayer);

        addLayer(evaluator);

        addLayer(bottomLayer);
        addLayer(dispatcher);

        addLayer(bossRenderer);

        addLayer(extraLayerC);

        addLayer(scoreLayer);
        addLayer(economy);
        addLayer(gridPanel);
        addLayer(keyPanel);
        addLayer(boardPanel);
        addLayer(borderLayer);
        addLayer(gameOverSprites);

        font = TextRenderer.create(4, 0xffffff);
        // resetBoard runs last, once every layer, unit, tower and the font exist.
        resetBoard();

    }
    public void render(Graphics g) {

    }
    public void update() {

    }

    /**
     * This reads bounds from keyPanel and boardPanel, so it must run after setup has created them.
     */
    public void buildMenus() {
        menuPanel = new HintPanel();
        menuPanel.setSize(2);

        menuPanel.setEntry(0,1);
        menuPanel.setEntry(1,1);
        int[] rec00=keyPanel.getBounds(0,9);
        menuPanel.addItem(7, rec00[0],rec00[1],rec00[2],rec00[3]);
        rec00=keyPanel.getBounds(0,12);
        // The label's value is read once, when the item is added; changing secondMenuLabel later
        // has no effect until the menus are rebuilt.
        menuPanel.addItem(secondMenuLabel, rec00[0],rec00[1],rec00[2],rec00[3]);
        menuPanel.setGap(95);
        menuPanel.setVisible(false);

        optionsPanel = new HintPanel();
        optionsPanel.setSize(3);
        optionsPanel.setEntry(0,1);
        optionsPanel.setEntry(1,1);
        optionsPanel.setEntry(2,1);
        rec00=boardPanel.getBounds(0,0);
        optionsPanel.addItem(11, rec00[0],rec00[1],rec00[2],rec00[3]);
        // The three options items sit one item height apart, matching the boardPanel rows.
        optionsPanel.addItem(58, rec00[0],rec00[1]+(rec00[3]),rec00[2],rec00[3]);
        optionsPanel.addItem(20, rec00[0],rec00[1]+(rec00[3]*2),rec00[2],rec00[3]);
        optionsPanel.setGap(93);
        optionsPanel.setVisible(false);

        bottomMessage = new HintPanel();
        bottomMessage.setFontSize(3);
        bottomMessage.setLines(1);
        bottomMessage.setText(Strings.get(51));
        bottomMessage.setWrap(true);
        bottomMessage.setBold(true);
        bottomMessage.setVisible(false);

        addView(null);
        addPanel(optionsPanel);
        addPanel(menuPanel);
        addPanel(bottomMessage);
    }

}

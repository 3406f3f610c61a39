/*
 * Loads one level from a tile map file, turns the map's object list into pools of item, enemy,
 * particle and projectile sprites, and then runs each frame's exit checks, collisions, updates and
 * drawing. The constructor comes first, then loadLevel sizes the pools and collects the sprite ids
 * whose resources are needed. Then animateSprites is called with each value from 0 to
 * Assets.totalCount and finally with startRow, which loads images and configures every sprite.
 * After that, updateLevel and render run once per frame. State is shared through static fields
 * (player, items, the sprite id list) and through GameLogic statics. saveState and changeLevel
 * write per-level progress into GameLogic.savedStates, and the next loadLevel of that level reads
 * it back.
 */
import javax.microedition.lcdui.Graphics;

/**
 * The tables read here without a local declaration, such as levelData, uniqueSpriteIds,
 * scaleTable, baseScale and font, can only come from the LevelData interface, because this class
 * extends nothing else.
 */
public final class LevelScene implements LevelData {

    /**
     * The constructor creates the map at 176 by 208. release clears it and sets it to null, and
     * nearly every method here dereferences it, so a released scene cannot load or draw again.
     */
    private TileMap tileMap;
    /**
     * loadLevel hands it the deduplicated sprite id list through setIds. Every Sprite.load call
     * here, including the ones in spawnSprite, spawnProjectile and spawnWave, pulls resources from
     * it, so it must be filled before animateSprites reaches startRow.
     */
    private Registry assetRegistry;
    private static int uniqueSpriteCount;
    /**
     * This list and its count are static and rebuilt by every loadLevel. The array length is
     * uniqueSpriteIds.length, which caps how many distinct ids one level can register before
     * addRequiredSprite indexes past the end.
     */
    private static short[] uniqueSpriteTypes;
    /**
     * Both map sizes are in tiles and are copied from tileMap after each load. Tiles are 16 pixels
     * square, so pixel bounds are these values shifted left by 4, as loadLevel does for the camera
     * bounds.
     */
    public int mapWidth;
    public int mapHeight;
    public int spawnRow;
    /**
     * getTile uses these two values as right-shift amounts for x and y. A value of 4 divides pixel
     * coordinates by 16. For example, x=40 and y=70 map to tile (2, 4).
     */
    public int zoomShift = 4;
    public int tileSize = 4;
    private int layerCount;
    /**
     * The Camera is built around this scene, but drawing in this class reads only the static
     * Camera.x and Camera.y.
     */
    private Camera camera;
    /**
     * Set by loadLevel to Assets.totalCount + 1. This is one past the last image index, and
     * animateSprites treats that value as the signal to configure all sprites.
     */
    public int startRow;
    /**
     * loadLevel counts the map objects of type 180 into this field. reset and loadLevel zero it
     * first.
     */
    private int particleCount;
    /**
     * Two ints per spawn tile, so room for ten.
     */
    private int[] spawnPoints = new int[2 * 10];
    private int spawnCount;
    /**
     * Ten (x, y) pairs for map tiles of id 2, filled row by row in loadLevel. Free slots hold -1.
     */
    public int[] trapPoints = new int[20];
    private int trapCount;
    /**
     * The player is static, so the same Sprite survives reset, release and each new loadLevel.
     * Only its size, resources and init are redone at startRow.
     */
    public static Sprite player = new Sprite((short) 0);
    public Sprite[] enemies;
    /**
     * loadLevel zeroes both maxEnemies and maxItems before calling tileMap.load. Each pool
     * allocated after that load has exactly as many slots as these hold at that moment.
     */
    public static int maxEnemies;
    /**
     * Five event triples of (item id, link id, amount). A first entry of -1 marks the triple free,
     * for queueEvent to take and processEvents to skip.
     */
    public int[] events = new int[3 * 5];
    public static Sprite[] items;
    public static int maxItems;
    public Sprite[] particleSlots;
    public Sprite[] projectiles;
    /**
     * Three (key, x, y) triples built from map objects of type 106. checkDoorA reads them,
     * saveState stores their key entries in savedStates[level][1], and loadLevel restores those
     * entries.
     */
    private int[] iceWallLocations = new int[3 * 3];
    /**
     * A single (key, x, y) triple from a map object of type 107. It has the same layout as
     * iceWallLocations but is used by checkDoorB and stored in savedStates[level][2].
     */
    private int[] startPoint = new int[3 * 1];
    /**
     * One five-int record. Entry 0 is the active flag, entry 2 is a counter lowered by 3 each
     * frame, and entry 4 is the timer. While the flag is 1, render draws the dialog panel and
     * updateLevel ages the record until it clears itself.
     */
    public int[] playAction = new int[5];
    public static int originBalancePoints = -1;
    public static int animSkip;
    public static int screenWidth = 176;
    /**
     * Three bands of eight colours. render draws eight horizontal stripes from index
     * (backgroundCycle << 3) + i, so backgroundCycle must stay in 0..2; for example, 1 selects
     * entries 8 to 15.
     */
    private int[] levelColors = {7164978, 9200175, 11170093, 12812075, 13732651, 13997869, 13999413, 13869374, 196865,
            196865, 787717, 1443848, 2034700, 2559759, 3019282, 3478548, 5658197, 5791070, 6447969, 5791070, 4872032,
            4018525, 3492189, 3096151};
    public static int backgroundCycle;
    private int renderOffset;
    private int renderWidth;
    /**
     * Five floating number records of seven shorts each: [0] active flag, [1] x, [2] y, [3] the
     * value drawn, [4] age, [5] cleared on expiry, and [6] type, where 1 selects the critical
     * digit image.
     */
    private short[][] actionEffects = new short[5][7];

    /**
     * The map is sized to the 176 by 208 screen. targetLevel is taken from the first entry of the
     * current level's levelData row, the same field changeLevel reads at spawnIndex*5 for a level
     * it enters.
     */
    public LevelScene() {
        tileMap = new TileMap(176, 208);
        assetRegistry = new Registry();
        if (camera == null) {
            camera = new Camera(this);
        }
        this.spawnRow = 12;
        GameLogic.targetLevel = (byte) LevelScene.levelData[GameLogic.currentLevel][0];
    }

    /**
     * Nulls every slot before dropping each array, so sprites held only by the pools become
     * unreachable. maxItems, maxEnemies and items are static, so this affects every instance.
     * Pools that are already null are skipped.
     */
    public final void reset() {
        if (items != null) {
            for (int n = items.length - 1; n >= 0; n--) {
                items[n] = null;
            }
        }
        if (this.enemies != null) {
            for (int n = this.enemies.length - 1; n >= 0; n--) {
                this.enemies[n] = null;
            }
        }
        if (this.projectiles != null) {
            for (int n = this.projectiles.length - 1; n >= 0; n--) {
                this.projectiles[n] = null;
            }
        }
        if (this.particleSlots != null) {
            for (int n = this.particleSlots.length - 1; n >= 0; n--) {
                this.particleSlots[n] = null;
            }
        }
        maxItems = 0;
        maxEnemies = 0;
        items = null;
        this.enemies = null;
        this.projectiles = null;
        this.particleSlots = null;
        this.particleCount = 0;
    }

    /* Records a sprite type once so its resources get loaded. */
    private static void addRequiredSprite(short spriteType) {
        int n = 0;
        // The search loop below compares an element before it tests n against the count, so an
        // empty list is handled here first.
        if (uniqueSpriteCount == 0) {
            LevelScene.uniqueSpriteTypes[uniqueSpriteCount] = spriteType;
            ++uniqueSpriteCount;
            return;
        }
        // Linear search through the first uniqueSpriteCount entries. For example, with {0, 400}
        // and 400 requested, the loop stops at n=1, below the count, so nothing is added. With 406
        // requested, n reaches 2, which equals the count, and 406 is appended.
        while (spriteType != LevelScene.uniqueSpriteTypes[n]) {
            ++n;
            if (n != uniqueSpriteCount) continue;
            break;
        }
        if (n == uniqueSpriteCount) {
            LevelScene.uniqueSpriteTypes[uniqueSpriteCount] = spriteType;
            ++uniqueSpriteCount;
        }
    }

    /**
     * Drops the pools and clears and releases the map and registry. The static player is left
     * alone. items is static, so any other code holding LevelScene.items sees null afterwards.
     */
    public final void release() {
        LevelScene.items = null;
        this.enemies = null;
        this.particleSlots = null;
        this.projectiles = null;
        if (this.tileMap != null) {
            this.tileMap.clear();
            this.tileMap = null;
        }
        if (this.assetRegistry != null) {
            this.assetRegistry.clear();
            this.assetRegistry = null;
        }
    }

    public final void loadLevel(String fileName) {
        maxItems = 0;
        maxEnemies = 0;
        // load fills width, height, layers and the per-object arrays (types, positions, property
        // keys and values) that the rest of this method consumes and then discards.
        this.tileMap.load(fileName);
        this.mapWidth = this.tileMap.width;
        this.mapHeight = this.tileMap.height;
        this.layerCount = this.tileMap.layers;
        LevelScene.uniqueSpriteCount = 0;
        LevelScene.uniqueSpriteTypes = new short[uniqueSpriteIds.length];
        // Camera bounds are in pixels, so a map 40 tiles wide gives 640.
        GameLogic.cameraBoundsX = this.mapWidth << 4;
        GameLogic.cameraBoundsY = this.mapHeight << 4;
        // progress marker printed when loading fails
        short step = 0;
        try {
            this.assetRegistry.clear();
            LevelScene.items = new Sprite[maxItems];
            this.enemies = new Sprite[maxEnemies];
            this.particleSlots = new Sprite[5];
            GameLogic.playActions = new Sprite[15];
            this.projectiles = new Sprite[10];
            step = 222;
            this.spawnCount = 0;
            this.trapCount = 0;
            // fillInts returns the array to use, so each field is reassigned. After this call
            // every slot is -1, which marks a free or absent entry in all of these tables.
            this.spawnPoints = GameUtil.fillInts(this.spawnPoints, -1);
            this.trapPoints = GameUtil.fillInts(this.trapPoints, -1);
            step = 444;
            this.iceWallLocations = GameUtil.fillInts(this.iceWallLocations, -1);
            this.startPoint = GameUtil.fillInts(this.startPoint, -1);
            this.events = GameUtil.fillInts(this.events, -1);
            step = 555;
            // Spawn tiles (id 3) are scanned column by column and taken in pairs. The even member
            // records its tile's left edge and bottom. The odd member records the right edge of
            // its own tile and the top of its row.
            for (int n = 0; n < this.mapWidth; ++n) {
                for (int row = 0; row < this.mapHeight; ++row) {
                    if (this.tileMap.getTile(n, row) != 3) continue;
                    // Trace of the odd member for tiles (5, 3) then (5, 4): the first gets (80,
                    // 64) and the second (96, 64). Because 64 is not above 64, the second becomes
                    // y=80 and the first drops to y=48. Only ten pairs fit, so an eleventh spawn
                    // tile indexes past the array, and the exception ends the load at the catch
                    // below.
                    if (this.spawnCount % 2 == 1) {
                        this.spawnPoints[this.spawnCount << 1] = n + 1 << 4;
                        this.spawnPoints[(this.spawnCount << 1) + 1] = row << 4;
                        if (this.spawnPoints[(this.spawnCount << 1) + 1] >= this.spawnPoints[(this.spawnCount - 1 << 1) + 1]) {
                            this.spawnPoints[(this.spawnCount << 1) + 1] = row + 1 << 4;
                            this.spawnPoints[(this.spawnCount - 1 << 1) + 1] -= 16;
                        }
                    } else {
                        this.spawnPoints[this.spawnCount << 1] = n << 4;
                        this.spawnPoints[(this.spawnCount << 1) + 1] = row + 1 << 4;
                    }
                    ++this.spawnCount;
                }
            }
            // Trap tiles (id 2) are scanned row by row. Even entries use the tile's left edge, odd
            // entries its right edge, and y is the row's top minus 6. For example, a tile in row 5
            // gives y=74. A twenty-first trap tile overflows the same way as the spawn table.
            for (int n = 0; n < this.mapHeight; ++n) {
                for (int i = 0; i < this.mapWidth; ++i) {
                    if (this.tileMap.getTile(i, n) != 2) continue;
                    this.trapPoints[this.trapCount << 1] = (this.trapCount % 2 == 1 ? i + 1 : i) << 4;
                    this.trapPoints[(this.trapCount << 1) + 1] = (n << 4) - 6;
                    ++this.trapCount;
                }
            }
            this.particleCount = 0;
            step = 11;
            // step is only a progress tag for the error print. Each object is classified by type:
            // 180 is counted, 182, 500, 184, 181 and 185 are skipped, 200..399 become items,
            // 10..99 become enemies, and 100..199 go to the 106 and 107 tables below.
            for (int i = 0; i < this.tileMap.objectCount; ++i) {
                step = this.tileMap.objectTypes[i];
                if (this.tileMap.objectTypes[i] == 180) {
                    step = 23;
                    for (int j = 0; j < this.tileMap.propCount[i]; ++j) {
                        step = 25;
                    }
                    ++this.particleCount;
                    step = 13;
                    continue;
                }
                if (this.tileMap.objectTypes[i] == 182) {
                    step = 13;
                    continue;
                }
                if (this.tileMap.objectTypes[i] == 500 || this.tileMap.objectTypes[i] == 184 || this.tileMap.objectTypes[i] == 181 || this.tileMap.objectTypes[i] == 185) continue;
                if (this.tileMap.objectTypes[i] >= 200 && this.tileMap.objectTypes[i] <= 399) {
                    step = 344;
                    // Takes the first null slot in the item pool. If every slot is already taken,
                    // the object is not placed and nothing reports it.
                    for (int n = 0; n < LevelScene.items.length; ++n) {
                        if (LevelScene.items[n] != null) continue;
                        LevelScene.items[n] = new Sprite(this.tileMap.objectTypes[i]);
                        LevelScene.items[n].group = LevelScene.getGroupId(this.tileMap.objectTypes[i]);
                        LevelScene.items[n].spawnTile = this.tileMap.objectX[i];
                        LevelScene.items[n].spawnRow = this.tileMap.objectY[i];
                        // Every frame entry starts at -1, so only the frame slots named by the
                        // object's properties in applyTileProps get real values.
                        LevelScene.items[n].frame = GameUtil.fillInts(LevelScene.items[n].frame, -1);
                        // Items 220 and 221 also register ids 505 and 506, so those resources are
                        // in the registry when the item is loaded at startRow.
                        if (LevelScene.items[n].id == 220) {
                            LevelScene.addRequiredSprite((short) 505);
                        }
                        if (LevelScene.items[n].id == 221) {
                            LevelScene.addRequiredSprite((short) 506);
                        }
                        LevelScene.addRequiredSprite(this.tileMap.objectTypes[i]);
                        for (int j = 0; j < this.tileMap.propCount[i]; ++j) {
                            this.applyTileProps(LevelScene.items[n], i, j);
                        }
                        // The saved entry is indexed by pool slot. Slots are filled in map object
                        // order from an empty pool, so the same object lands in the same slot on
                        // every load. -2 keeps the map's own state and -1 is copied as is. Any
                        // other value is incremented, undoing the minus one saveState applied. For
                        // example, state 4 is saved as 3 and restored as 4.
                        if (GameLogic.savedStates[GameLogic.currentLevel][0][n] != -2) {
                            if (GameLogic.savedStates[GameLogic.currentLevel][0][n] == -1) {
                                items[n].initialState = GameLogic.savedStates[GameLogic.currentLevel][0][n];
                            } else {
                                items[n].initialState = (byte) (GameLogic.savedStates[GameLogic.currentLevel][0][n] + 1);
                            }
                        }
                        step = 999;
                        break;
                    }
                }
                // Enemies fill their pool like items do, again first null slot. Enemy states are
                // not restored from savedStates. Ids 11 and 15 also register 500 and 508.
                if (this.tileMap.objectTypes[i] >= 10 && this.tileMap.objectTypes[i] <= 99) {
                    for (int n = 0; n < this.enemies.length; ++n) {
                        if (this.enemies[n] != null) continue;
                        this.enemies[n] = new Sprite(this.tileMap.objectTypes[i]);
                        this.enemies[n].group = LevelScene.getGroupId(this.tileMap.objectTypes[i]);
                        this.enemies[n].spawnTile = this.tileMap.objectX[i];
                        this.enemies[n].spawnRow = this.tileMap.objectY[i];
                        if (this.enemies[n].id == 11) {
                            LevelScene.addRequiredSprite((short) 500);
                        }
                        if (this.enemies[n].id == 15) {
                            LevelScene.addRequiredSprite((short) 508);
                        }
                        LevelScene.addRequiredSprite(this.tileMap.objectTypes[i]);
                        for (int j = 0; j < this.tileMap.propCount[i]; ++j) {
                            this.applyTileProps(this.enemies[n], i, j);
                        }
                        System.out.println("enemy[e].state==" + this.enemies[n].initialState);
                        break;
                    }
                }
                // The remaining checks only apply to types 100..199. Anything outside that range
                // goes to the next object.
                if (this.tileMap.objectTypes[i] < 100 || this.tileMap.objectTypes[i] > 199) continue;
                if (this.tileMap.objectTypes[i] == 106) {
                    // Fills the first free door triple. Its key is the -3587 property's value
                    // minus one, so a property of 3 stores key 2. It is then replaced by
                    // savedStates[level][1][n] unless that is -2. Once all three triples are full,
                    // further type 106 objects are not stored.
                    for (int n = 0; n < this.iceWallLocations.length / 3; ++n) {
                        if (this.iceWallLocations[n * 3] != -1) continue;
                        for (int j = 0; j < this.tileMap.propCount[i]; ++j) {
                            if (this.tileMap.propKeys[i][j] != -3587) continue;
                            this.iceWallLocations[n * 3] = this.tileMap.propIntsA[i][j] - 1;
                        }
                        this.iceWallLocations[n * 3 + 1] = this.tileMap.objectX[i];
                        this.iceWallLocations[n * 3 + 2] = this.tileMap.objectY[i];
                        if (GameLogic.savedStates[GameLogic.currentLevel][1][n] != -2) {
                            this.iceWallLocations[n * 3] = GameLogic.savedStates[GameLogic.currentLevel][1][n];
                        }
                        break;
                    }
                }
                if (this.tileMap.objectTypes[i] != 107) continue;
                // Same as the 106 case but for the single type 107 triple, and the property value
                // is stored without subtracting one.
                for (int n = 0; n < this.startPoint.length / 3; ++n) {
                    if (this.startPoint[n * 3] != -1) continue;
                    for (int j = 0; j < this.tileMap.propCount[i]; ++j) {
                        if (this.tileMap.propKeys[i][j] != -3587) continue;
                        this.startPoint[n * 3] = this.tileMap.propIntsA[i][j];
                    }
                    this.startPoint[n * 3 + 1] = this.tileMap.objectX[i];
                    this.startPoint[n * 3 + 2] = this.tileMap.objectY[i];
                    if (GameLogic.savedStates[GameLogic.currentLevel][2][n] != -2) {
                        this.startPoint[n * 3] = GameLogic.savedStates[GameLogic.currentLevel][2][n];
                    }
                    break;
                }
            }
            // These ids are registered on every level, and the checks that follow add extra ids
            // for levels 37, 4, 56, 48 and 34. addRequiredSprite ignores repeats, such as 504 on
            // level 37.
            LevelScene.addRequiredSprite((short) 0);
            LevelScene.addRequiredSprite((short) 400);
            LevelScene.addRequiredSprite((short) 406);
            LevelScene.addRequiredSprite((short) 501);
            LevelScene.addRequiredSprite((short) 507);
            LevelScene.addRequiredSprite((short) 402);
            LevelScene.addRequiredSprite((short) 403);
            LevelScene.addRequiredSprite((short) 404);
            LevelScene.addRequiredSprite((short) 405);
            if (GameLogic.currentLevel == 37) {
                LevelScene.addRequiredSprite((short) 503);
                LevelScene.addRequiredSprite((short) 504);
            }
            if (GameLogic.currentLevel == 4) {
                LevelScene.addRequiredSprite((short) 504);
            }
            if (GameLogic.currentLevel == 56) {
                LevelScene.addRequiredSprite((short) 510);
            }
            if (GameLogic.currentLevel == 48) {
                LevelScene.addRequiredSprite((short) 511);
            }
            if (GameLogic.currentLevel == 34) {
                LevelScene.addRequiredSprite((short) 512);
            }
            step = 3;
            // The per-object arrays are released once the pools exist. Nothing can re-read the
            // map's object list until the next tileMap.load.
            this.tileMap.objectTypes = null;
            this.tileMap.objectX = null;
            this.tileMap.objectY = null;
            this.tileMap.propCount = null;
            this.tileMap.objectFlags = null;
            this.tileMap.propKeys = null;
            this.tileMap.propIntsA = null;
            this.tileMap.propIntsB = null;
            this.tileMap.propShortsC = null;
            this.tileMap.propExtras = null;
            step = 4;
            // The registry receives only the first uniqueSpriteCount entries' worth of ids.
            // Sprites loaded later must use ids registered above.
            this.assetRegistry.setIds(LevelScene.uniqueSpriteCount, LevelScene.uniqueSpriteTypes);
            step = 6;
        }
        catch (Exception exception) {
            // Any failure, including pool or table overflow, is only printed with the last step
            // tag. Code below still runs, so animateSprites may see partly filled pools.
            System.out.println("lableManage  Debug  ==" + step + "  " + exception);
        }
        // startRow is set even after a failed load, so the caller's image loading and sprite setup
        // sequence still ends.
        this.startRow = Assets.totalCount + 1;
    }

    /**
     * Loads the level in steps. Values 0 to Assets.totalCount load one image each, and
     * startRow, one past that, sets up every sprite; negative and other values do nothing. It must
     * run after loadLevel, which allocates the pools filled here. Exceptions are printed, not
     * thrown.
     */
    public final void animateSprites(int spriteType) {
        if (spriteType < 0) {
            return;
        }
        try {
            if (spriteType <= Assets.totalCount) {
                Assets.loadItem(spriteType);
                return;
            }
            if (spriteType == this.startRow) {
                // The player is sized to 18 by 45, loaded and initialised here on every level,
                // because the same static Sprite carries over between levels.
                LevelScene.player.setSize(18, 45);
                LevelScene.player.load(this.assetRegistry);
                LevelScene.player.init((byte) 0, 2);
                // Items and enemies are walked from the last slot down, skipping null slots. Each
                // sprite is loaded from the registry and updated once before its id-specific size
                // or animation is applied.
                if (LevelScene.items != null) {
                    int i = LevelScene.items.length;
                    while (--i >= 0) {
                        if (LevelScene.items[i] == null) continue;
                        LevelScene.items[i].load(this.assetRegistry);
                        LevelScene.items[i].update();
                        switch (LevelScene.items[i].id) {
                            case 225: {
                                LevelScene.items[i].setSize(18, 18);
                                break;
                            }
                            case 231: {
                                LevelScene.items[i].setSize(40, 5);
                                break;
                            }
                            case 236: {
                                LevelScene.items[i].setAnim(0);
                                break;
                            }
                        }
                    }
                }
                if (this.enemies != null) {
                    int i = this.enemies.length;
                    while (--i >= 0) {
                        if (this.enemies[i] == null) continue;
                        this.enemies[i].load(this.assetRegistry);
                        this.enemies[i].update();
                        switch (this.enemies[i].id) {
                            case 10: {
                                // For most regular enemies, the first setStats argument, and in
                                // some cases the second, is a base value times
                                // scaleTable[difficulty*2] / 100. The seventh argument uses
                                // scaleTable[difficulty*2 + 1]. For example, a base of 300 with a
                                // table value of 150 gives 450. Bosses such as ids 12, 18 and 21
                                // to 24 get fixed values.
                                this.enemies[i].setStats(300 * scaleTable[GameLogic.difficulty << 1] / 100, 350, 0, 0, 0, baseScale[0], 120 * scaleTable[(GameLogic.difficulty << 1) + 1] / 100, 0);
                                this.enemies[i].setSize(15, 35);
                                break;
                            }
                            case 11: {
                                this.enemies[i].setStats(240 * scaleTable[GameLogic.difficulty << 1] / 100, 300 * scaleTable[GameLogic.difficulty << 1] / 100, 0, 0, 0, baseScale[0], 100 * scaleTable[(GameLogic.difficulty << 1) + 1] / 100, 0);
                                this.enemies[i].setSize(15, 35);
                                break;
                            }
                            case 12: {
                                // Id 12 gets one stat set on level 4 and another when input is not
                                // locked. Otherwise it only starts animation 0. On levels 1 and 37
                                // it also starts animation 0 after being sized.
                                if (GameLogic.currentLevel == 4) {
                                    this.enemies[i].setStats(12000, 12000, 200, 0, 1000, 1000, 144, 0);
                                } else if (!GameLogic.inputLocked) {
                                    this.enemies[i].setStats(12000, 12000, 500, 0, 1500, 1500, 216, 0);
                                } else {
                                    this.enemies[i].setAnim(0);
                                }
                                this.enemies[i].setSize(28, 48);
                                if (GameLogic.currentLevel != 1 && GameLogic.currentLevel != 37) break;
                                this.enemies[i].setAnim(0);
                                break;
                            }
                            case 13: {
                                this.enemies[i].setStats(280 * scaleTable[GameLogic.difficulty << 1] / 100, 280, 0, 0, 0, baseScale[0], 130 * scaleTable[(GameLogic.difficulty << 1) + 1] / 100, 0);
                                this.enemies[i].setSize(12, 35);
                                break;
                            }
                            case 14: {
                                this.enemies[i].setStats(360 * scaleTable[GameLogic.difficulty << 1] / 100, 450, 0, 0, 0, baseScale[0], 150 * scaleTable[(GameLogic.difficulty << 1) + 1] / 100, 0);
                                this.enemies[i].setSize(20, 50);
                                break;
                            }
                            case 15: {
                                this.enemies[i].setStats(300 * scaleTable[GameLogic.difficulty << 1] / 100, 350, 0, 0, 0, baseScale[0], 140 * scaleTable[(GameLogic.difficulty << 1) + 1] / 100, 0);
                                this.enemies[i].setSize(15, 35);
                                break;
                            }
                            case 16: {
                                this.enemies[i].setStats(400 * scaleTable[GameLogic.difficulty << 1] / 100, 500, 0, 0, 0, baseScale[0], 200 * scaleTable[(GameLogic.difficulty << 1) + 1] / 100, 0);
                                this.enemies[i].setSize(22, 50);
                                break;
                            }
                            case 17: {
                                this.enemies[i].setStats(320 * scaleTable[GameLogic.difficulty << 1] / 100, 500, 0, 0, 0, baseScale[0], 180 * scaleTable[(GameLogic.difficulty << 1) + 1] / 100, 0);
                                this.enemies[i].setSize(32, 45);
                                break;
                            }
                            case 18: {
                                this.enemies[i].setStats(3600, 3600, 200, 0, 1000, 1000, 144, 0);
                                this.enemies[i].setSize(22, 45);
                                break;
                            }
                            case 19: {
                                if (GameLogic.currentLevel != 43) break;
                                this.enemies[i].setAnim(0);
                                break;
                            }
                            case 20: {
                                this.enemies[i].facing = 0;
                                break;
                            }
                            case 21: {
                                this.enemies[i].setStats(6000, 6000, 300, 0, 1200, 1200, 180, 0);
                                this.enemies[i].setSize(40, 50);
                                this.enemies[i].cooldown = 8;
                                break;
                            }
                            case 22: {
                                this.enemies[i].setStats(18000, 18000, 500, 0, 1800, 1800, 264, 0);
                                this.enemies[i].setSize(50, 70);
                                this.enemies[i].cooldown = 6;
                                this.enemies[i].facing = 0;
                                break;
                            }
                            case 23: {
                                this.enemies[i].setStats(9600, 9600, 300, 0, 1200, 1200, 180, 0);
                                this.enemies[i].setSize(33, 60);
                                this.enemies[i].cooldown = 4;
                                if (GameLogic.currentLevel != 16) break;
                                this.enemies[i].setAnim(0);
                                break;
                            }
                            case 24: {
                                // Id 24 is configured with a 50 by 130 box lifted 100 pixels only
                                // while the ice wall is closed. Otherwise it just starts animation
                                // 0.
                                if (!GameLogic.iceWallOpen) {
                                    this.enemies[i].setStats(12000, 12000, 500, 500, 1500, 1500, 180, 0);
                                    this.enemies[i].setSize(50, 130);
                                    this.enemies[i].y -= 100;
                                    this.enemies[i].cooldown = 5;
                                    break;
                                }
                                this.enemies[i].setAnim(0);
                                break;
                            }
                        }
                    }
                }
                // spawnSprite and spawnWave reuse only non-null slots whose state is 0, and
                // spawnProjectile reads every slot without a null check. These pre-built sprites
                // are what those methods recycle, so this step must run before any spawning.
                for (int i = 0; i < this.particleSlots.length; ++i) {
                    this.particleSlots[i] = new Sprite();
                    this.particleSlots[i].init((byte) 3, 0);
                }
                for (int i = 0; i < GameLogic.playActions.length; ++i) {
                    GameLogic.playActions[i] = new Sprite();
                    GameLogic.playActions[i].init((byte) 3, 0);
                }
                for (int i = 0; i < this.projectiles.length; ++i) {
                    this.projectiles[i] = new Sprite();
                    this.projectiles[i].init((byte) 4, 0);
                }
                return;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Maps currentLevel to a group index 0..9 and stores the level's offset within its range in
     * currentWorldId. For example, level 25 returns 4 and sets currentWorldId to 2. Levels outside
     * every range, such as 5, 16 or 29, return 0 and leave currentWorldId unchanged.
     */
    public static int getWorldIndex() {
        int n = 0;
        if (GameLogic.currentLevel >= 0 && GameLogic.currentLevel <= 4) {
            GameLogic.currentWorldId = (short) GameLogic.currentLevel;
            n = 0;
        } else if (GameLogic.currentLevel >= 7 && GameLogic.currentLevel <= 11) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 7);
            n = 1;
        } else if (GameLogic.currentLevel >= 12 && GameLogic.currentLevel <= 15) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 12);
            n = 2;
        } else if (GameLogic.currentLevel >= 18 && GameLogic.currentLevel <= 22) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 18);
            n = 3;
        } else if (GameLogic.currentLevel >= 23 && GameLogic.currentLevel <= 28) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 23);
            n = 4;
        } else if (GameLogic.currentLevel >= 30 && GameLogic.currentLevel <= 34) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 30);
            n = 5;
        } else if (GameLogic.currentLevel >= 35 && GameLogic.currentLevel <= 40) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 35);
            n = 6;
        } else if (GameLogic.currentLevel >= 41 && GameLogic.currentLevel <= 44) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 41);
            n = 7;
        } else if (GameLogic.currentLevel >= 46 && GameLogic.currentLevel <= 50) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 46);
            n = 8;
        } else if (GameLogic.currentLevel >= 51 && GameLogic.currentLevel <= 56) {
            GameLogic.currentWorldId = (short) (GameLogic.currentLevel - 51);
            n = 9;
        }
        return n;
    }

    /**
     * Stores each item's state minus one as a byte under savedStates[levelId][0]. loadLevel adds
     * the one back. Every item slot must hold a sprite here, because each is read without a null
     * check.
     */
    public final void saveState(int levelId) {
        for (int i = 0; i < LevelScene.items.length; ++i) {
            GameLogic.savedStates[levelId][0][i] = (byte) (LevelScene.items[i].state - 1);
        }
        // Only door triples that were filled from the map are saved, including ones marked used
        // (-4), so a used door stays used when the level is loaded again.
        for (int i = 0; i < this.iceWallLocations.length / 3; ++i) {
            if (this.iceWallLocations[i * 3] == -1) continue;
            GameLogic.savedStates[levelId][1][i] = (byte) this.iceWallLocations[i * 3];
        }
        for (int i = 0; i < this.startPoint.length / 3; ++i) {
            if (this.startPoint[i * 3] == -1) continue;
            GameLogic.savedStates[levelId][2][i] = (byte) this.startPoint[i * 3];
        }
    }

    public final void setLayerVisible(int layerIndex, boolean visible) {
        this.tileMap.setLayerVisible(0, visible);
    }

    public final int getTile(int x, int y) {
        // Converts pixel coordinates to tile coordinates with the two shift fields and returns the
        // map's tile id there.
        return this.tileMap.getTile(x >> this.zoomShift, y >> this.tileSize);
    }

    /* Scans the tiles under a box for the first tile that is not empty, ladder or trap. */
    public final byte findSolidTile(int x, int y, int width, int height, int direction) {
        // The box is centred on x with its bottom at y, and is converted to tile bounds by
        // dividing by 16. For example, x=100, y=80, width 18, height 45 gives columns 5..6 and
        // rows 2..5.
        int left = (x - (width >> 1)) / 16;
        int top = (y - height) / 16;
        int right = (x + (width >> 1)) / 16;
        int bottom = y / 16;
        try {
            // Bounds are clamped to the map. Division truncates toward zero, so a left edge of -5
            // already becomes column 0 before the clamp.
            int firstCol = left < 0 ? 0 : left;
            int lastCol = right >= this.mapWidth ? this.mapWidth - 1 : right;
            int topRow = top < 0 ? 0 : top;
            int bottomRow = bottom >= this.mapHeight ? this.mapHeight - 1 : bottom;
            // Direction 0 scans rows from the bottom up and columns right to left. Direction 1
            // scans rows the same way but columns left to right. Any other direction finds
            // nothing. Tiles 0, 3 and 2 are passed over.
            if (direction == 0) {
                for (int currentRow = bottomRow; currentRow >= topRow; --currentRow) {
                    for (int col = lastCol; col >= firstCol; --col) {
                        byte tileId = this.tileMap.getTile(col, currentRow);
                        if (tileId == 0 || tileId == 3 || tileId == 2) continue;
                        return this.tileMap.getTile(col, currentRow);
                    }
                }
            }
            if (direction == 1) {
                for (int currentRow = bottomRow; currentRow >= topRow; --currentRow) {
                    for (int col = firstCol; col <= lastCol; ++col) {
                        byte tileId = this.tileMap.getTile(col, currentRow);
                        if (tileId == 0 || tileId == 3 || tileId == 2) continue;
                        return this.tileMap.getTile(col, currentRow);
                    }
                }
            }
            // 0 is returned both when nothing qualifies and when the map access throws, so callers
            // cannot tell the two cases apart.
            return 0;
        }
        catch (Exception exception) {
            return 0;
        }
    }

    /**
     * Items (200..399) get group 2, enemies (10..99) group 1, and everything else -1. drawSprites
     * draws group 1 two pixels lower on screen, as it does for the player.
     */
    private static byte getGroupId(short spriteId) {
        byte result = -1;
        if (spriteId >= 200 && spriteId <= 399) {
            result = 2;
        } else if (spriteId >= 10 && spriteId <= 99) {
            result = 1;
        }
        return result;
    }

    /**
     * Returns the first non-null sprite with the given id, scanning from index 0, or null if none
     * matches. The list itself must not be null.
     */
    public static Sprite findByType(Sprite[] list, int type) {
        int i = 0;
        while (i < list.length) {
            if (list[i] != null && list[i].id == type) {
                return list[i];
            }
            ++i;
        }
        return null;
    }

    private void applyTileProps(Sprite sprite, int objectTypes, int objectFlags) {
        // Each property key selects one Sprite field and one of the three value tables (propIntsA,
        // propIntsB or propShortsC). Keys not listed leave the sprite unchanged. Keys for frame
        // slots 0 to 3 need a frame array of at least four entries.
        switch (this.tileMap.propKeys[objectTypes][objectFlags]) {
            case -27274: {
                sprite.dialogue = this.tileMap.propIntsB[objectTypes][objectFlags];
                break;
            }
            case -21219: {
                sprite.cooldown = (byte) this.tileMap.propIntsB[objectTypes][objectFlags];
                break;
            }
            case -20692: {
                sprite.isRemoved = this.tileMap.propIntsA[objectTypes][objectFlags];
                break;
            }
            case -20251: {
                sprite.slot = this.tileMap.propIntsB[objectTypes][objectFlags];
                break;
            }
            case -10885: {
                sprite.frame[3] = (short) this.tileMap.propShortsC[objectTypes][objectFlags];
                break;
            }
            case -10730: {
                sprite.frame[2] = (short) this.tileMap.propShortsC[objectTypes][objectFlags];
                break;
            }
            case -9586: {
                sprite.startTileX = this.tileMap.propIntsB[objectTypes][objectFlags];
                break;
            }
            case -3587: {
                sprite.keyId = this.tileMap.propIntsA[objectTypes][objectFlags];
                break;
            }
            case -2809: {
                sprite.frame[1] = (short) this.tileMap.propShortsC[objectTypes][objectFlags];
                break;
            }
            case 2259: {
                sprite.jumpTimer = this.tileMap.propIntsA[objectTypes][objectFlags];
                break;
            }
            case 6363: {
                sprite.speed = this.tileMap.propIntsB[objectTypes][objectFlags];
                break;
            }
            case 9042: {
                sprite.initialState = this.tileMap.propIntsA[objectTypes][objectFlags];
                break;
            }
            case 19102: {
                sprite.frame[0] = (short) this.tileMap.propShortsC[objectTypes][objectFlags];
                break;
            }
            case 21912: {
                sprite.soundNameId = this.tileMap.propIntsB[objectTypes][objectFlags];
                break;
            }
            case 27315: {
                sprite.animId = this.tileMap.propIntsB[objectTypes][objectFlags];
                break;
            }
            case 28058: {
                sprite.moveSpeed = this.tileMap.propIntsB[objectTypes][objectFlags];
            }
        }
    }

    /**
     * Tests the attacker's box from getBox(51) against every enemy's body box. The attack box's
     * width entry must be nonzero for anything to be tested. Every enemy is checked, so one swing
     * can hit several, and the result is true if any overlapped.
     */
    public final boolean checkPlayerHit(Sprite sprite) {
        boolean hitAny = false;
        int[] enemyRect = new int[4];
        int[] playerFrame;
        if (this.enemies != null && (playerFrame = sprite.getBox(51))[2] != 0) {
            for (int i = 0; i < this.enemies.length; ++i) {
                // Ids 19 and 20 and enemies in states 0, 6 or 34 are never hit.
                if (this.enemies[i] != null && this.enemies[i].id != 19 && this.enemies[i].id != 20 && !this.enemies.equals(this.enemies[i]) && this.enemies[i].state != 34 && this.enemies[i].state != 6 && this.enemies[i].state != 0) {
                    enemyRect[0] = this.enemies[i].x - (this.enemies[i].width >> 1);
                    if (this.enemies[i].id == 24) {
                        // Id 24 uses a box starting 30 pixels below its y instead of extending up
                        // from it, matching the tall, raised body set up for it at startRow.
                        enemyRect[1] = this.enemies[i].y + 30;
                    } else {
                        enemyRect[1] = this.enemies[i].y - this.enemies[i].height;
                    }
                    enemyRect[2] = this.enemies[i].width;
                    enemyRect[3] = this.enemies[i].height;
                    if (GameUtil.rectsOverlap(playerFrame, enemyRect)) {
                        if (sprite.id == 0) {
                            // Each player hit restores health by damage × scaled(5, 0) / 100,
                            // capped at the maximum in stats[1].
                            sprite.stats[0] += sprite.damage * GameLogic.scaled(5, 0) / 100;
                            if (sprite.stats[0] > sprite.stats[1]) {
                                sprite.stats[0] = sprite.stats[1];
                            }
                        }
                        // The hit enemy turns toward the attacker: facing becomes 1 when the
                        // attacker is at or left of the enemy, otherwise 0.
                        this.enemies[i].facing = (byte) (sprite.x <= this.enemies[i].x ? 1 : 0);
                        if (this.enemies[i].id == 17) {
                            // Id 17, when not in states 4 or 2 and with canStomp set, takes no
                            // damage. It spawns a particle at its front edge and enters animation
                            // 37, or has its speed zeroed if already in 37. Otherwise the hit uses
                            // the player's current attack power.
                            if (this.enemies[i].state != 4 && this.enemies[i].canStomp && this.enemies[i].state != 2) {
                                this.spawnSprite(this.particleSlots, 400, GameUtil.randomRange(7, 8), 0,
                                        this.enemies[i].facing == 1 ? this.enemies[i].x - (this.enemies[i].width >> 1)
                                        : this.enemies[i].x + (this.enemies[i].width >> 1),
                                        this.enemies[i].y - (this.enemies[i].height >> 1));
                                if (this.enemies[i].state != 37) {
                                    this.enemies[i].setAnim(37);
                                } else {
                                    this.enemies[i].speed = 0;
                                }
                            } else {
                                this.enemies[i].hit(sprite, LevelScene.getAttackPower());
                            }
                        } else {
                            this.enemies[i].hit(sprite, LevelScene.getAttackPower());
                        }
                        hitAny = true;
                    }
                }
            }
            return hitAny;
        }
        return hitAny;
    }

    /**
     * Attack power depends on the player's state. States 4, 21 and 27 give 5 in mode 4 and 3 in
     * any other mode. State 9 gives 1, and states 24, 29 and 32 give 3. Any other state gives 0.
     */
    private static int getAttackPower() {
        int attackPower = 0;
        switch (LevelScene.player.state) {
            case 4: 
            case 21: 
            case 27: {
                switch (LevelScene.player.mode) {
                    case 4: {
                        attackPower = 5;
                        break;
                    }
                    case 0: 
                    case 2: {
                        attackPower = 3;
                        break;
                    }
                    default: {
                        attackPower = 3;
                    }
                }
                break;
            }
            case 9: {
                attackPower = 1;
                break;
            }
            case 24: 
            case 29: 
            case 32: {
                attackPower = 3;
            }
        }
        return attackPower;
    }

    /**
     * Outside menus, looks for the first enemy that is not a boss-type id, is active, faces the
     * same way as the player and is close enough, and possibly records it as the target. Every
     * enemy slot must be filled, since slots are read without a null check.
     */
    public final void findTargetEnemy() {
        if (!GameLogic.inMenu) {
            int i = 0;
            while (i < this.enemies.length) {
                // The horizontal range passed to withinRange is half of each width plus 8. For
                // example, widths 18 and 15 give 9 + 7 + 8 = 24. The vertical range is half the
                // player's height. Id 16 only qualifies while the ice wall is open.
                if (this.enemies[i].id != 21 && this.enemies[i].id != 22 && this.enemies[i].id != 23 && this.enemies[i].id != 12 && this.enemies[i].id != 18 && this.enemies[i].id != 20 && this.enemies[i].id != 19 && this.enemies[i].state != 34 && this.enemies[i].state != 6 && this.enemies[i].state != 0 && LevelScene.player.facing == this.enemies[i].facing && (this.enemies[i].id != 16 || GameLogic.iceWallOpen) && GameUtil.withinRange(LevelScene.player.x, this.enemies[i].x, (LevelScene.player.width >> 1) + (this.enemies[i].width >> 1) + 8, 0) && GameUtil.withinRange(LevelScene.player.y, this.enemies[i].y, LevelScene.player.height >> 1, 0)) {
                    // The index is stored only when the player stands on the side the matching
                    // facing points away from. The method returns after the first qualifying enemy
                    // either way, so that case leaves the previous target unchanged.
                    if (LevelScene.player.facing == 1) {
                        if (LevelScene.player.x > this.enemies[i].x) {
                            GameLogic.targetEnemyIndex = i;
                        }
                    } else if (LevelScene.player.x < this.enemies[i].x) {
                        GameLogic.targetEnemyIndex = i;
                    }
                    return;
                }
                ++i;
            }
        }
        // Reached only when no enemy qualified, which clears the target.
        if (!GameLogic.inMenu) {
            GameLogic.targetEnemyIndex = -1;
        }
    }

    /**
     * Handles the player passing through enemies and items in one frame by checking whether their
     * x lies strictly between the player's previous and current x.
     */
    public final void updateCollisions() {
        int i = 0;
        while (i < this.enemies.length) {
            if (this.enemies[i] != null && this.enemies[i].state != 0 && this.enemies[i].state != 34) {
                // For a move from prevX 100 to x 130, an enemy at 120 counts as crossed, and one
                // at 100 or 130 does not. The check runs in both directions.
                boolean crossed = LevelScene.player.prevX - LevelScene.player.x < 0 ? this.enemies[i].x > LevelScene.player.prevX && this.enemies[i].x < LevelScene.player.x : this.enemies[i].x < LevelScene.player.prevX && this.enemies[i].x > LevelScene.player.x;
                // A crossed enemy within its own height vertically of the player gets four
                // particles (animations 7, 8, 4 and 5) at its middle and is hit with power 3.
                if (crossed && GameUtil.withinRange(this.enemies[i].y, LevelScene.player.y, this.enemies[i].height, 0)) {
                    this.spawnSprite(this.particleSlots, 400, 7, this.enemies[i].facing, this.enemies[i].x, this.enemies[i].y - (this.enemies[i].height >> 1));
                    this.spawnSprite(this.particleSlots, 400, 8, this.enemies[i].facing, this.enemies[i].x, this.enemies[i].y - (this.enemies[i].height >> 1));
                    this.spawnSprite(this.particleSlots, 400, 4, this.enemies[i].facing, this.enemies[i].x, this.enemies[i].y - (this.enemies[i].height >> 1));
                    this.spawnSprite(this.particleSlots, 400, 5, this.enemies[i].facing, this.enemies[i].x, this.enemies[i].y - (this.enemies[i].height >> 1));
                    this.enemies[i].hit(LevelScene.player, 3);
                }
            }
            ++i;
        }
        int i2 = 0;
        while (i2 < LevelScene.items.length) {
            // Items in states 0, 34 or 6, and ids 200, 201, 231, 237, 220 and 230, are never
            // triggered by passing through them. The vertical window here is a fixed 45 pixels.
            if (LevelScene.items[i2] != null && LevelScene.items[i2].state != 0 && LevelScene.items[i2].state != 34 && LevelScene.items[i2].state != 6 && LevelScene.items[i2].id != 200 && LevelScene.items[i2].id != 201 && LevelScene.items[i2].id != 231 && LevelScene.items[i2].id != 237 && LevelScene.items[i2].id != 220 && LevelScene.items[i2].id != 230) {
                boolean crossed = LevelScene.player.prevX - LevelScene.player.x < 0 ? LevelScene.items[i2].x > LevelScene.player.prevX && LevelScene.items[i2].x < LevelScene.player.x : LevelScene.items[i2].x < LevelScene.player.prevX && LevelScene.items[i2].x > LevelScene.player.x;
                if (crossed && GameUtil.withinRange(LevelScene.items[i2].y, LevelScene.player.y, 45, 0)) {
                    // Ids 216, 226, 227, 228, 229 and 219 block the player. Any other crossed item
                    // enters animation 6, except id 232 while it is in state 3.
                    if (LevelScene.items[i2].id != 216 && LevelScene.items[i2].id != 226 && LevelScene.items[i2].id != 227 && LevelScene.items[i2].id != 228 && LevelScene.items[i2].id != 229 && LevelScene.items[i2].id != 219) {
                        if (LevelScene.items[i2].id != 232 || LevelScene.items[i2].state != 3) {
                            LevelScene.items[i2].setAnim(6);
                        }
                        if (LevelScene.items[i2].id == 225) {
                            LevelScene.items[i2].setAnim(6);
                        }
                    } else if (LevelScene.player.facing == 0) {
                        // blocking items stop the player in front of them
                        LevelScene.player.x = LevelScene.items[i2].x - (LevelScene.items[i2].width >> 1) - (LevelScene.items[i2].width >> 1);
                    } else {
                        // The player is put one full item width from the item's centre, not half
                        // the item plus half the player as pushOutOfBlock does.
                        LevelScene.player.x = LevelScene.items[i2].x + (LevelScene.items[i2].width >> 1) + (LevelScene.items[i2].width >> 1);
                    }
                }
            }
            ++i2;
        }
    }

    /**
     * pushDistance is read before the null test, so a null defender is not allowed here. A
     * defender that is still being pushed cannot be hit. Otherwise the attacker's getBox(51) box
     * is tested against the defender's body, and a hit turns the defender toward the attacker and
     * applies power 3.
     */
    public static boolean tryHit(Sprite attackingSprite, Sprite defendingSprite) {
        if (defendingSprite.pushDistance > 0) {
            return false;
        }
        if (defendingSprite != null && defendingSprite.state != 0 && defendingSprite.state != 34) {
            int[] defenderRect = new int[4];
            int[] attackerBox = attackingSprite.getBox(51);
            defenderRect[0] = defendingSprite.x - (defendingSprite.width >> 1);
            defenderRect[1] = defendingSprite.y - defendingSprite.height;
            defenderRect[2] = defendingSprite.width;
            defenderRect[3] = defendingSprite.height;
            if (GameUtil.rectsOverlap(attackerBox, defenderRect)) {
                defendingSprite.facing = (byte) (attackingSprite.x <= defendingSprite.x ? 1 : 0);
                defendingSprite.hit(attackingSprite, 3);
                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Both sprites are treated as boxes centred on x with their bottom at y. For example, x=100,
     * width 18, y=80, height 45 gives a box at (91, 35) that is 18 by 45.
     */
    public static boolean overlaps(Sprite a, Sprite b) {
        int aLeft = a.x - (a.width >> 1);
        int aTop = a.y - a.height;
        int aW = a.width;
        int aH = a.height;
        int bLeft = b.x - (b.width >> 1);
        int bTop = b.y - b.height;
        int bW = b.width;
        int bH = b.height;
        return GameUtil.boxesOverlap(aLeft, aTop, aW, aH, bLeft, bTop, bW, bH);
    }

    /**
     * Doors are triples in iceWallLocations (key, x, y); a key of -1 means empty and -4 means used.
     * Nothing is checked while GameLogic.reqKeyType is not -1. The door is a 50×50 box centred on
     * x with its bottom at y. Touching it, or crossing its x this frame within the actor's height,
     * sets next state 47, hands the key to reqKeyType and marks the door used.
     */
    public final void checkDoorA(Sprite actor) {
        int w = actor.width;
        int h = actor.height;
        int left = actor.x - (w >> 1);
        int top = actor.y - h;
        int i = 0;
        while (i < this.iceWallLocations.length / 3) {
            if (GameLogic.reqKeyType != -1 || this.iceWallLocations[i * 3] == -1 || this.iceWallLocations[i * 3] == -4) {
                ++i;
                continue;
            }
            // The door box is 50 by 50, centred on x and ending at y. For example, a door at (200,
            // 160) spans (175, 110) to (225, 160).
            if (GameUtil.boxesOverlap(left, top, w, h, this.iceWallLocations[i * 3 + 1] - 25, this.iceWallLocations[i * 3 + 2] - 50, 50, 50) || (actor.prevX - actor.x < 0
                    ? this.iceWallLocations[i * 3 + 1] > actor.prevX && this.iceWallLocations[i * 3 + 1] < actor.x : this.iceWallLocations[i * 3 + 1] < actor.prevX && this.iceWallLocations[i * 3 + 1] > actor.x)
                    && GameUtil.withinRange(this.iceWallLocations[i * 3 + 2], actor.y, actor.height, 0)) {
                GameLogic.nextState = 47;
                GameLogic.reqKeyType = this.iceWallLocations[i * 3];
                this.iceWallLocations[i * 3] = -4;
                return;
            }
            break;
        }
    }

    /**
     * Works like checkDoorA but on the startPoint triple. It is blocked while reqStartType is not
     * -1, hands the key to reqStartType, sets next state 45 and marks the triple used with -4.
     */
    public final void checkDoorB(Sprite actor) {
        int w = actor.width;
        int h = actor.height;
        int left = actor.x - (w >> 1);
        int top = actor.y - h;
        int i = 0;
        while (i < this.startPoint.length / 3) {
            if (GameLogic.reqStartType != -1 || this.startPoint[i * 3] == -1 || this.startPoint[i * 3] == -4) {
                ++i;
                continue;
            }
            if (GameUtil.boxesOverlap(left, top, w, h, this.startPoint[i * 3 + 1] - 25, this.startPoint[i * 3 + 2] - 50, 50, 50) || (actor.prevX - actor.x < 0
                    ? this.startPoint[i * 3 + 1] > actor.prevX && this.startPoint[i * 3 + 1] < actor.x : this.startPoint[i * 3 + 1] < actor.prevX && this.startPoint[i * 3 + 1] > actor.x)
                    && GameUtil.withinRange(this.startPoint[i * 3 + 2], actor.y, actor.height, 0)) {
                GameLogic.nextState = 45;
                GameLogic.reqStartType = this.startPoint[i * 3];
                this.startPoint[i * 3] = -4;
                return;
            }
            break;
        }
    }

    /**
     * Checks a 1-pixel-tall strip just above the player's feet against items 200, 201 and 215. On
     * a match it snaps the player's y to 3 below the item's top and returns the item's id,
     * otherwise -1. Coordinates are cast to short, so values beyond the short range wrap.
     */
    public static int findLandingItem(Sprite player) {
        short width = (short) player.width;
        short left = (short) (player.x - (width >> 1));
        short footY = (short) (player.y - 1);
        int objIndex = 0;
        while (objIndex < LevelScene.items.length) {
            if (LevelScene.items[objIndex] != null && LevelScene.items[objIndex].state != 0 && player != LevelScene.items[objIndex] && LevelScene.items[objIndex].state != 34 && (LevelScene.items[objIndex].id == 200 || LevelScene.items[objIndex].id == 201 || LevelScene.items[objIndex].id == 215)) {
                short objWidth = (short) LevelScene.items[objIndex].width;
                short objHeight = (short) LevelScene.items[objIndex].height;
                short objLeft = (short) (LevelScene.items[objIndex].x - (objWidth >> 1));
                short objTop = (short) (LevelScene.items[objIndex].y - objHeight);
                // The item's box is normally 3 pixels tall. In player state 13, when lastY was
                // above the item's top plus 5, it extends objHeight + 500 downward, so feet that
                // moved past the top during the frame still count as landed.
                if (GameUtil.boxesOverlap(left, footY, width, 1, objLeft, objTop, objWidth, player.state == 13 ? (player.lastY < objTop + 5 ? objHeight + 500 : 3) : 3)) {
                    player.y = objTop + 3;
                    return LevelScene.items[objIndex].id;
                }
            }
            ++objIndex;
        }
        return -1;
    }

    /**
     * The same landing test as findLandingItem, but against projectiles of id 501 in state 3. It
     * extends objHeight + 50, with a threshold of the top plus 3, and returns only whether a
     * landing happened.
     */
    public final boolean checkBounceLanding(Sprite player) {
        short width = (short) player.width;
        short left = (short) (player.x - (width >> 1));
        short footY = (short) (player.y - 1);
        int objIndex = 0;
        while (objIndex < this.projectiles.length) {
            if (this.projectiles[objIndex] != null && this.projectiles[objIndex].state != 0 && this.projectiles[objIndex].id == 501 && this.projectiles[objIndex].state == 3) {
                short objWidth = (short) this.projectiles[objIndex].width;
                short objHeight = (short) this.projectiles[objIndex].height;
                short objLeft = (short) (this.projectiles[objIndex].x - (objWidth >> 1));
                short objTop = (short) (this.projectiles[objIndex].y - objHeight);
                if (GameUtil.boxesOverlap(left, footY, width, 1, objLeft, objTop, objWidth, player.state == 13 ? (player.lastY < objTop + 3 ? objHeight + 50 : 3) : 3)) {
                    player.y = objTop + 3;
                    return true;
                }
            }
            ++objIndex;
        }
        return false;
    }

    public final void updateLevel() {
        // Exits are skipped on level 37 until input is locked, and on level 48 until the ice wall
        // is open. Sprite updates below run either way.
        if ((GameLogic.currentLevel != 37 || GameLogic.inputLocked) && (GameLogic.currentLevel != 48 || GameLogic.iceWallOpen)) {
            // each exit record: type, x, y, target level, spawn index
            scanbounds:
            for (int record = LevelScene.levelData[GameLogic.currentLevel].length / 5 - 1; record >= 0; --record) {
                byte exitType = (byte) LevelScene.levelData[GameLogic.currentLevel][record * 5];
                short exitX = LevelScene.levelData[GameLogic.currentLevel][record * 5 + 1];
                short exitY = LevelScene.levelData[GameLogic.currentLevel][record * 5 + 2];
                byte target = (byte) LevelScene.levelData[GameLogic.currentLevel][record * 5 + 3];
                byte spawnIndex = (byte) LevelScene.levelData[GameLogic.currentLevel][record * 5 + 4];
                if (target != -1) {
                    switch (exitType) {
                        case 0: {
                            // Exit types: 0 fires when the player is left of exitX on exactly
                            // exitY, 1 when right of exitX on exactly exitY, 2 when below exitY,
                            // and 3 when above exitY. Types 0 and 1 need an exact y match.
                            if (LevelScene.player.x < exitX && LevelScene.player.y == exitY) {
                                // On level 24 the exit at y 127 needs canUseMummso, and on level
                                // 15 the one at y 127 needs canUseRelic. Without the flag, a
                                // message dialog is shown and the player stays.
                                if (GameLogic.currentLevel == 24 && exitY == 127 && !GameLogic.canUseMummso) {
                                    this.showDialog(LevelScene.getMessage(-1));
                                    break scanbounds;
                                }
                                this.changeLevel(target, spawnIndex);
                                break scanbounds;
                            }
                            break;
                        }
                        case 1: {
                            if (LevelScene.player.x > exitX && LevelScene.player.y == exitY) {
                                if (GameLogic.currentLevel == 15 && exitY == 127 && !GameLogic.canUseRelic) {
                                    this.showDialog(LevelScene.getMessage(-4));
                                    break scanbounds;
                                }
                                if (GameLogic.currentLevel != 40 && GameLogic.currentLevel != 50) {
                                    // Level 9 starts sound 0 if it is not already playing and
                                    // stays on the level that frame. The level changes on a later
                                    // frame, once the sound is found playing.
                                    if (GameLogic.currentLevel == 9) {
                                        GameCanvas.playingSoundId = 0;
                                        if (!GameCanvas.sound.isPlaying(GameCanvas.playingSoundId)) {
                                            GameCanvas.sound.play(GameCanvas.playingSoundId, GameLogic.soundLoops);
                                            break scanbounds;
                                        }
                                    }
                                    this.changeLevel(target, spawnIndex);
                                    break scanbounds;
                                }
                                // Type 1 exits on levels 40 and 50 set next state 51 instead of
                                // loading the target level.
                                GameLogic.nextState = 51;
                                break scanbounds;
                            }
                            break;
                        }
                        case 2: {
                            if (LevelScene.player.y > exitY) {
                                this.changeLevel(target, spawnIndex);
                                break scanbounds;
                            }
                            break;
                        }
                        case 3: {
                            if (LevelScene.player.y < exitY) {
                                this.changeLevel(target, spawnIndex);
                                break scanbounds;
                            }
                            break;
                        }
                    }
                }
            }
        }
        // The player always ticks. Enemies are frozen only while a menu is open and the player is
        // in state 32, 8 or 38. Items, projectiles and particles always tick.
        LevelScene.player.tick();
        if (!GameLogic.inMenu || LevelScene.player.state != 32 && LevelScene.player.state != 8 && LevelScene.player.state != 38) {
            LevelScene.updateSprites(this.enemies);
        }
        LevelScene.updateSprites(LevelScene.items);
        LevelScene.updateSprites(this.projectiles);
        LevelScene.updateSprites(this.particleSlots);
        int i = this.actionEffects.length;
        while (--i >= 0) {
            if (this.actionEffects[i][0] == 1) {
                this.actionEffects[i][2] -= 8;
                this.actionEffects[i][4]++;
                // Each active number rises 8 pixels per frame and sways: +3 at ages 1 to 4, then
                // -3 at ages 5 to 9. It expires at age 10. For example, a number spawned at (100,
                // 200) ends at (97, 120).
                if (this.actionEffects[i][4] >= 0 && this.actionEffects[i][4] < 5 || this.actionEffects[i][4] >= 15 && this.actionEffects[i][4] < 20) {
                    this.actionEffects[i][1] += 3;
                } else if (this.actionEffects[i][4] >= 5 && this.actionEffects[i][4] < 10 || this.actionEffects[i][4] >= 20 && this.actionEffects[i][4] < 25) {
                    this.actionEffects[i][1] -= 3;
                }
                if (this.actionEffects[i][4] >= 10) {
                    this.actionEffects[i][0] = 0;
                    this.actionEffects[i][4] = 0;
                    this.actionEffects[i][5] = 0;
                }
            }
        }
        // The dialog record's counter drops by 3 per frame. The whole record is cleared on the
        // update where its timer passes 10, which is the eleventh update if the timer started at
        // 0.
        int n = this.playAction.length / 5;
        while (--n >= 0) {
            if (this.playAction[n * 5] != 1) continue;
            this.playAction[n * 5 + 2] -= 3;
            this.playAction[n * 5 + 4]++;
            if (this.playAction[n * 5 + 4] <= 10) continue;
            this.playAction[n * 5 + 4] = 0;
            this.playAction[n * 5] = 0;
            this.playAction[n * 5 + 3] = 0;
            this.playAction[n * 5 + 2] = 0;
            this.playAction[n * 5 + 1] = 0;
        }
    }

    /**
     * For the blocking ids, the first overlapping item moves the player so their edges touch, on
     * the side the player's centre is on. For example, an item at x=200, width 32, and a player of
     * width 18 at x=190 gives x=175. Every item slot must be filled.
     */
    public static boolean pushOutOfBlock(Sprite player) {
        int i = 0;
        while (i < LevelScene.items.length) {
            if ((LevelScene.items[i].id == 216 || LevelScene.items[i].id == 226 || LevelScene.items[i].id == 227 || LevelScene.items[i].id == 228 || LevelScene.items[i].id == 229) && LevelScene.overlaps(player, LevelScene.items[i])) {
                player.x = player.x < LevelScene.items[i].x ? LevelScene.items[i].x - (LevelScene.items[i].width >> 1) - (player.width >> 1) : LevelScene.items[i].x + (LevelScene.items[i].width >> 1) + (player.width >> 1);
                return true;
            }
            ++i;
        }
        return false;
    }

    /**
     * In a menu, only a black screen, the player, particles and a cycling emblem are drawn.
     * Otherwise the order is background stripes, map, items, enemies, player, projectiles,
     * particles, floating numbers and dialogs, so later layers cover earlier ones.
     */
    public final void render(Graphics g) {
        if (GameLogic.inMenu) {
            GameUtil.fillArea(g, 0, 0, 0, 176, 208);
            LevelScene.player.draw(g, Camera.x, Camera.y - 2);
            LevelScene.drawSprites(g, this.particleSlots);
            if (!GameLogic.showDialog && LevelScene.player.state != 24) {
                // animFrame is increased before drawing and reset once it exceeds 6, so emblem
                // types 1 to 7 are drawn in turn. drawEmblem draws nothing for 7.
                LevelScene.player.animFrame++;
                LevelScene.drawEmblem(g, LevelScene.player, LevelScene.player.animFrame, 0, 50);
                if (LevelScene.player.animFrame > 6) {
                    LevelScene.player.animFrame = 0;
                }
            }
            return;
        }
        // Eight stripes 26 pixels tall fill the 208-pixel screen height, and each uses the next
        // colour of the current band.
        for (int i = 0; i < 8; ++i) {
            g.setColor(this.levelColors[(backgroundCycle << 3) + i]);
            g.fillRect(0, 0 + i * 26, 176, 26);
        }
        int translateX = Camera.x;
        int translateY = Camera.y;
        this.tileMap.draw(g, 0, translateX, translateY);
        g.setClip(0, 0, 176, 208);
        g.setColor(255, 0, 0);
        // addHitText sets this flag for type 1 numbers, so exactly one frame shows a white fill
        // over the map before the sprites are drawn.
        if (GameLogic.immediateRender) {
            GameUtil.fillArea(g, 16777215, 0, 0, 176, 208);
            GameLogic.immediateRender = false;
        }
        LevelScene.drawSprites(g, LevelScene.items);
        LevelScene.drawSprites(g, this.enemies);
        LevelScene.player.draw(g, Camera.x, Camera.y - 2);
        LevelScene.drawSprites(g, this.projectiles);
        LevelScene.drawSprites(g, this.particleSlots);
        // The clip is widened to 240 by 320 while floating numbers are drawn, and reset to the
        // screen afterwards. No numbers are drawn while the next state is 45.
        g.setClip(0, 0, 240, 320);
        g.setColor(255, 0, 0);
        int i = this.actionEffects.length;
        while (--i >= 0) {
            if (GameLogic.nextState == 45 || this.actionEffects[i][0] != 1) continue;
            int runX = this.actionEffects[i][1] - Camera.x;
            // the text flickers up by 8 pixels on frames not divisible by 8
            int runY = this.actionEffects[i][4] % 8 != 0 ? this.actionEffects[i][2] - Camera.y - 8 : this.actionEffects[i][2] - Camera.y;
            // Type 1 draws a fixed 16-pixel glyph from x 160 of the critical digit image to the
            // left, then the value through drawImageFlipped to the right. Other types use the 12
            // by 14 hit digit image with the glyph at x 121.
            if (this.actionEffects[i][6] == 1) {
                GameUtil.drawImage(g, Assets.images[GameCanvas.criticalDigitsImage], runX - 8, runY, 160, 0, 16, 16);
                GameUtil.drawImageFlipped(g, Assets.images[GameCanvas.criticalDigitsImage], this.actionEffects[i][3], 0, runX + 8, runY, 16, 16);
                continue;
            }
            GameUtil.drawImage(g, Assets.images[GameCanvas.hitDigitsImage], runX - 12, runY, 121, 0, 12, 14);
            GameUtil.drawImageFlipped(g, Assets.images[GameCanvas.hitDigitsImage], this.actionEffects[i][3], 0, runX + 12, runY, 12, 14);
        }
        g.setClip(0, 0, 176, 208);
        g.setColor(255, 0, 0);
        // Each active dialog record draws the same 150 by 50 panel at (13, 79) and then the shared
        // dialogAlt text, which showDialog set up to fit inside that panel.
        int n = this.playAction.length / 5;
        while (--n >= 0) {
            if (this.playAction[n * 5] != 1) continue;
            GameUtil.drawPanel(g, 13, 79, 150, 50, 2, 0, 2236979, 3355443);
            GameCanvas.dialogAlt.paint(g, 1);
        }
    }

    /**
     * Draws a white figure of lines and triangles centred isFriendly pixels left of the sprite's
     * screen x and yOffset pixels above its screen y. Types 6 and 3, 5 and 2, and 4 and 1 draw the
     * same shapes. Any other type draws nothing.
     */
    public static void drawEmblem(Graphics g, Sprite sprite, int emblemType, int isFriendly, int yOffset) {
        g.setClip(0, 0, 176, 208);
        g.setColor(16777215);
        if (emblemType == 6) {
            g.drawArc(sprite.x - isFriendly - Camera.x - 15, sprite.y - Camera.y - yOffset - 15, 30, 30, 0, 360);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 30, sprite.y - Camera.y - yOffset - 45, sprite.x - isFriendly - Camera.x + 40, sprite.y - Camera.y - yOffset - 30);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 49, sprite.y - Camera.y - yOffset + 15, sprite.x - isFriendly - Camera.x + 40, sprite.y - Camera.y - yOffset + 30);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 48, sprite.y - Camera.y - yOffset + 15, sprite.x - isFriendly - Camera.x - 40, sprite.y - Camera.y - yOffset + 30);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 20, sprite.y - Camera.y - yOffset + 60);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset - 56);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 54, sprite.y - Camera.y - yOffset + 8);
        } else if (emblemType == 5) {
            g.fillArc(sprite.x - isFriendly - Camera.x - 10, sprite.y - Camera.y - yOffset - 10, 20, 20, 0, 360);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 86, sprite.y - Camera.y - yOffset - 45, sprite.x - isFriendly - Camera.x + 102, sprite.y - Camera.y - yOffset - 15);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 46, sprite.y - Camera.y - yOffset + 90, sprite.x - isFriendly - Camera.x + 17, sprite.y - Camera.y - yOffset + 105);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 94, sprite.y - Camera.y - yOffset - 28, sprite.x - isFriendly - Camera.x - 103, sprite.y - Camera.y - yOffset + 6);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 80, sprite.y - Camera.y - yOffset + 66);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 58, sprite.y - Camera.y - yOffset - 92);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 66, sprite.y - Camera.y - yOffset + 80);
        } else if (emblemType == 4) {
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 54, sprite.y - Camera.y - yOffset - 155, sprite.x - isFriendly - Camera.x - 76, sprite.y - Camera.y - yOffset - 155);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 120, sprite.y - Camera.y - yOffset + 28, sprite.x - isFriendly - Camera.x + 120, sprite.y - Camera.y - yOffset + 41);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 83, sprite.y - Camera.y - yOffset + 165, sprite.x - isFriendly - Camera.x - 105, sprite.y - Camera.y - yOffset + 165);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 120, sprite.y - Camera.y - yOffset - 117);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 120, sprite.y - Camera.y - yOffset - 1);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 10, sprite.y - Camera.y - yOffset + 165);
        }
        // A second, separate if chain, so types 1 to 3 are matched here and types 4 to 6 in the
        // chain above.
        if (emblemType == 3) {
            g.drawArc(sprite.x - isFriendly - Camera.x - 15, sprite.y - Camera.y - yOffset - 15, 30, 30, 0, 360);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 30, sprite.y - Camera.y - yOffset - 45, sprite.x - isFriendly - Camera.x + 40, sprite.y - Camera.y - yOffset - 30);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 49, sprite.y - Camera.y - yOffset + 15, sprite.x - isFriendly - Camera.x + 40, sprite.y - Camera.y - yOffset + 30);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 48, sprite.y - Camera.y - yOffset + 15, sprite.x - isFriendly - Camera.x - 40, sprite.y - Camera.y - yOffset + 30);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 20, sprite.y - Camera.y - yOffset + 60);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset - 56);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 54, sprite.y - Camera.y - yOffset + 8);
        } else if (emblemType == 2) {
            g.fillArc(sprite.x - isFriendly - Camera.x - 10, sprite.y - Camera.y - yOffset - 10, 20, 20, 0, 360);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 86, sprite.y - Camera.y - yOffset - 45, sprite.x - isFriendly - Camera.x + 102, sprite.y - Camera.y - yOffset - 15);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 46, sprite.y - Camera.y - yOffset + 90, sprite.x - isFriendly - Camera.x + 17, sprite.y - Camera.y - yOffset + 105);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 94, sprite.y - Camera.y - yOffset - 28, sprite.x - isFriendly - Camera.x - 103, sprite.y - Camera.y - yOffset + 6);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 80, sprite.y - Camera.y - yOffset + 66);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 58, sprite.y - Camera.y - yOffset - 92);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 66, sprite.y - Camera.y - yOffset + 80);
        } else if (emblemType == 1) {
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 54, sprite.y - Camera.y - yOffset - 155, sprite.x - isFriendly - Camera.x - 76, sprite.y - Camera.y - yOffset - 155);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 120, sprite.y - Camera.y - yOffset + 28, sprite.x - isFriendly - Camera.x + 120, sprite.y - Camera.y - yOffset + 41);
            g.fillTriangle(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 83, sprite.y - Camera.y - yOffset + 165, sprite.x - isFriendly - Camera.x - 105, sprite.y - Camera.y - yOffset + 165);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 120, sprite.y - Camera.y - yOffset - 117);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x - 120, sprite.y - Camera.y - yOffset - 1);
            g.drawLine(sprite.x - isFriendly - Camera.x, sprite.y - Camera.y - yOffset, sprite.x - isFriendly - Camera.x + 10, sprite.y - Camera.y - yOffset + 165);
        }
    }

    /**
     * Draws one frame of a bar below the sprite that first grows downward and then narrows to
     * nothing. It returns true once on the call that finishes, and resets itself for reuse. Only
     * sprite, yOffset and the two render fields affect what is drawn.
     */
    public final boolean drawBarWipe(Graphics g, Sprite sprite, int mode, int yOffset, int width, int speed) {
        g.setClip(0, 0, 176, 208);
        // The height grows 50 per call, so it reaches 300 after six calls. Each later call draws
        // 350, clamps back to 300 and narrows the bar by 4. At widths 4, 8, and so on up to 44,
        // the 44 step ends it, which is the seventeenth call.
        this.renderOffset = this.renderOffset + 50;
        int colorA = 16316664;
        int colorB = 15231008;
        int colorC = 16312376;
        // The narrowing offset only takes multiples of 4, so width 4 uses the third colour set,
        // width 8 the second, and 0 or 12 and above the first.
        if (this.renderWidth == 0) {
            colorA = 16316664;
            colorB = 15231008;
            colorC = 16312376;
        }
        if (this.renderWidth > 6 && this.renderWidth < 10) {
            colorA = 16316584;
            colorB = 11542544;
            colorC = 8817184;
        }
        if (this.renderWidth > 0 && this.renderWidth < 6) {
            colorA = 16300096;
            colorB = 11542544;
            colorC = 15231008;
        }
        g.setColor(colorA);
        g.fillRect(sprite.x - Camera.x - 20 + (this.renderWidth >> 1), sprite.y + yOffset - Camera.y, 40 - this.renderWidth, this.renderOffset);
        g.setColor(colorB);
        g.drawLine(sprite.x - Camera.x - 20 + (this.renderWidth >> 1), sprite.y + yOffset - Camera.y, sprite.x - Camera.x - 20 + (this.renderWidth >> 1), sprite.y + yOffset - Camera.y + this.renderOffset);
        g.drawLine(sprite.x - Camera.x - 20 + (this.renderWidth >> 1) + 40 - this.renderWidth + 1, sprite.y + yOffset - Camera.y, sprite.x - Camera.x - 20 + (this.renderWidth >> 1) + 40 - this.renderWidth + 1, sprite.y + yOffset - Camera.y + this.renderOffset);
        g.setColor(colorC);
        g.drawLine(sprite.x - Camera.x - 20 + (this.renderWidth >> 1) + 1, sprite.y + yOffset - Camera.y, sprite.x - Camera.x - 20 + (this.renderWidth >> 1) + 1, sprite.y + yOffset - Camera.y + this.renderOffset);
        g.drawLine(sprite.x - Camera.x - 20 + (this.renderWidth >> 1) + 40 - this.renderWidth, sprite.y + yOffset - Camera.y, sprite.x - Camera.x - 20 + (this.renderWidth >> 1) + 40 - this.renderWidth, sprite.y + yOffset - Camera.y + this.renderOffset);
        // The bar stays centred on the sprite: a left edge moved by half the offset plus a width
        // reduced by the full offset keeps the same midpoint.
        if (this.renderOffset > 300) {
            this.renderOffset = 300;
            this.renderWidth = this.renderWidth + 4;
            if (this.renderWidth > 40) {
                this.renderWidth = 0;
                this.renderOffset = 0;
                return true;
            }
        }
        return false;
    }

    /**
     * A null pool is skipped. Sprites in states 0 and 34 are not drawn, and enemies (group 1) use
     * the same 2-pixel camera lift as the player.
     */
    public static void drawSprites(Graphics g, Sprite[] list) {
        if (list == null) {
            return;
        }
        int i = 0;
        while (i < list.length) {
            if (list[i] != null && list[i].state != 0 && list[i].state != 34) {
                if (list[i].group == 1) {
                    list[i].draw(g, Camera.x, Camera.y - 2);
                } else {
                    list[i].draw(g, Camera.x, Camera.y);
                }
            }
            ++i;
        }
    }

    /**
     * Ticks every sprite whose state is not 0. Unlike drawSprites, state 34 is still ticked.
     */
    public static void updateSprites(Sprite[] list) {
        if (list == null) {
            return;
        }
        int i = 0;
        while (i < list.length) {
            if (list[i] != null && list[i].state != 0) {
                list[i].tick();
            }
            ++i;
        }
    }

    /**
     * Reuses the first non-null slot in state 0 by giving it the new id, loading its resources,
     * placing it and starting the animation. When no slot is free, nothing is spawned and the
     * caller is not told.
     */
    public final void spawnSprite(Sprite[] pool, int id, int anim, int facing, int x, int y) {
        int i = 0;
        while (i < pool.length) {
            if (pool[i] != null && pool[i].state == 0) {
                pool[i].id = (short) id;
                pool[i].load(this.assetRegistry);
                pool[i].x = x;
                pool[i].y = y;
                pool[i].facing = (byte) facing;
                pool[i].setAnim(anim);
                return;
            }
            ++i;
        }
    }

    /**
     * Like spawnSprite, but it also sets cooldown and damage, and it reads every projectile slot
     * without a null check, relying on animateSprites having filled the pool.
     */
    public final void spawnProjectile(int id, int anim, int x, int y, int facing, int cooldown, int damage) {
        int i = 0;
        while (i < this.projectiles.length) {
            if (this.projectiles[i].state == 0) {
                this.projectiles[i].id = (short) id;
                this.projectiles[i].load(this.assetRegistry);
                this.projectiles[i].x = x;
                this.projectiles[i].y = y;
                this.projectiles[i].setAnim(anim);
                this.projectiles[i].cooldown = (byte) cooldown;
                this.projectiles[i].facing = (byte) facing;
                this.projectiles[i].damage = damage;
                return;
            }
            ++i;
        }
    }

    /**
     * Returns false when b's y is no more than 3 pixels below a's top, and otherwise the result of
     * overlaps. state only tags the step in the printed error.
     */
    public static boolean retainEnemy(Sprite a, Sprite b) {
        int state = 0;
        try {
            if (b.y <= a.y - a.height + 3) {
                return false;
            }
            state = 1;
            if (!LevelScene.overlaps(a, b)) {
                return false;
            }
            return true;
        }
        catch (Exception x) {
            System.out.println("retainEnemy  debug" + state + "  " + x);
            return false;
        }
    }

    /**
     * Only b moves, to whichever side of a its centre is on, so their edges touch. For example, a
     * at x=100 with width 20 and b of width 10 at x=95 moves b to 85.
     */
    public static boolean pushApart(Sprite a, Sprite b) {
        boolean result = false;
        if (overlaps(a, b)) {
            result = true;
            b.x = b.x < a.x ? a.x - (a.width >> 1) - (b.width >> 1) : a.x + (a.width >> 1) + (b.width >> 1);
        }
        return result;
    }

    /**
     * No numbers are added on level 81. The value and position are truncated to shorts.
     */
    public final void addHitText(int x, int y, int text, short type) {
        if (GameLogic.currentLevel == 81) {
            return;
        }
        int index = -1;
        // The free slot is searched from the last record down. When all five records are active,
        // the new number is dropped.
        int i = this.actionEffects.length;
        while (--i >= 0) {
            if (this.actionEffects[i][0] != 0) continue;
            index = i;
            break;
        }
        if (index != -1) {
            this.actionEffects[index][0] = 1;
            this.actionEffects[index][1] = (short) x;
            this.actionEffects[index][2] = (short) y;
            this.actionEffects[index][3] = (short) text;
            this.actionEffects[index][6] = type;
            if (type == 1) {
                GameLogic.immediateRender = true;
            }
        }
    }

    /**
     * Maps negative message codes, and some item ids, to fixed display strings. Any other code
     * returns message unchanged from its initial value.
     */
    public static String getMessage(int messageType) {
        String message = "";
        switch (messageType) {
            case -6: {
                message = "\u5df2\u7ecf\u8fbe\u5230\u6700\u9ad8\u7b49\u7ea7";
                break;
            }
            case -5: {
                message = "\u6240\u6709\u795e\u575b\u5df2\u70b9\u4eae\u56de\u796d\u575b\u627e\u7ebf\u7d22";
                break;
            }
            case -4: {
                message = "\u8d75\u864e\u8fd8\u6ca1\u6709\u6551\u51fa\u6765";
                break;
            }
            case -3: {
                message = "\u5df2\u88ab\u6bd2\u6c34\u6df9\u6ca1";
                break;
            }
            case -2: {
                message = "\u6240\u6709\u7684\u95e8\u5df2\u5173\u95ed";
                break;
            }
            case -1: {
                message = "\u8fd8\u6ca1\u6709\u83b7\u5f97\u548c\u6c0f\u74a7|\u4e0d\u80fd\u79bb\u5f00";
                break;
            }
            case 202: {
                message = "\u83b7\u5f97\u8d85\u7ea7\u84dd\u74f6";
                break;
            }
            case 203: {
                message = "\u83b7\u5f97\u5c0f\u84dd\u74f6";
                break;
            }
            case 204: {
                message = "\u83b7\u5f97\u8d85\u7ea7\u8840\u74f6";
                break;
            }
            case 205: {
                message = "\u83b7\u5f97\u5c0f\u8840\u74f6";
                break;
            }
            case 206: {
                message = "\u83b7\u5f97\u7ea2\u8272\u4e39\u836f|\u653b\u51fb\u529b+10";
                break;
            }
            case 207: {
                message = "\u83b7\u5f97\u84dd\u8272\u4e39\u836f|\u80fd\u91cf\u4e0a\u9650+20";
                break;
            }
            case 208: {
                message = "\u83b7\u5f97\u7eff\u8272\u4e39\u836f|\u751f\u547d\u4e0a\u9650+50";
                break;
            }
            case 209: {
                message = "\u83b7\u5f97\u7d2b\u8272\u4e39\u836f|\u66b4\u51fb+10";
                break;
            }
            case 210: {
                message = "\u83b7\u5f97\u7ea2\u8272\u94a5\u5319";
                break;
            }
            case 211: {
                message = "\u83b7\u5f97\u84dd\u8272\u94a5\u5319";
                break;
            }
            case 212: {
                message = "\u83b7\u5f97\u7eff\u8272\u94a5\u5319";
                break;
            }
            case 213: {
                message = "\u83b7\u5f97\u65e5\u94a5\u5319";
                break;
            }
            case 214: {
                message = "\u83b7\u5f97\u6708\u94a5\u5319";
                break;
            }
            case 216: {
                message = "\u9700\u8981\u84dd\u8272\u94a5\u5319\u6253\u5f00";
                break;
            }
            case 217: {
                message = "\u673a\u5173\u63a7\u5236\u7684\u95e8\u5df2\u7ecf\u6253\u5f00";
                break;
            }
            case 226: {
                message = "\u9700\u8981\u7ea2\u8272\u94a5\u5319\u6253\u5f00";
                break;
            }
            case 227: {
                message = "\u9700\u8981\u7eff\u8272\u94a5\u5319\u6253\u5f00";
                break;
            }
            case 228: {
                message = "\u9700\u8981\u673a\u5173\u6253\u5f00";
                break;
            }
            case 229: {
                message = "\u65e5\u94a5\u5319\u6708\u94a5\u5319\u6253\u5f00";
                break;
            }
            case 232: {
                message = "\u706b\u53f0\u88ab\u70b9\u4eae\u4e86";
                break;
            }
            case 240: {
                message = "\u83b7\u5f97\u548c\u6c0f\u74a7";
            }
        }
        return message;
    }

    /**
     * Takes the highest-indexed free dialog record. If none is free, it returns without showing
     * anything. Otherwise it marks the record active and sets up the shared dialogAlt at 140 by
     * 45, offset to (18, 81), inside the panel render draws.
     */
    public final void showDialog(String message) {
        int i = this.playAction.length / 5;
        do {
            if (--i < 0) {
                return;
            }
        } while (this.playAction[i * 5] != 0);
        this.playAction[i * 5] = 1;
        GameCanvas.dialogAlt.setup(4, null, 0, null, null, 16777215, 1, message, 16777215, null, null, 16777215, null, font, 140, 45);
        GameCanvas.dialogAlt.setOffset(18, 81);
    }

    /**
     * Each of count passes takes the first free non-null slot, loads id 405 there, and gives it a
     * random velocity from -10 to 10 on each axis, starting at animation 1. Passes that find no
     * free slot spawn nothing.
     */
    public final void spawnWave(short x, short y, Sprite[] pool, short baseType, short state, short count) {
        int i = 0;
        while (i < count) {
            int j = 0;
            while (j < pool.length) {
                if (pool[j] != null && pool[j].state == 0) {
                    pool[j].id = (short) 405;
                    pool[j].load(this.assetRegistry);
                    pool[j].x = x;
                    pool[j].y = y;
                    short vx = (short) GameUtil.randomRange(-10, 10);
                    short vy = (short) GameUtil.randomRange(-10, 10);
                    pool[j].vx = vx;
                    pool[j].vy = vy;
                    pool[j].setAnim(1);
                    break;
                }
                ++j;
            }
            ++i;
        }
    }

    /* Each event is three ints: item id, link id, amount added to the item's counter. */
    public final boolean processEvents() {
        int i = 0;
        while (i < this.events.length / 3) {
            if (this.events[i * 3] != -1) {
                System.out.println("event[i * 3 + 0]dd==" + this.events[i * 3]);
                System.out.println("event[i * 3 + 1]dd==" + this.events[i * 3 + 1]);
                System.out.println("event[i * 3 + 2]dd==" + this.events[i * 3 + 2]);
                for (int j = 0; j < LevelScene.items.length; ++j) {
                    if (LevelScene.items[j] == null || LevelScene.items[j].id != this.events[i * 3] || LevelScene.items[j].dialogue != this.events[i * 3 + 1] || LevelScene.items[j].state == 0 || LevelScene.items[j].state == 34) continue;
                    // A matching item must have the event's id, a dialogue value equal to the link
                    // id, and a state other than 0 or 34. When its count reaches jumpTimer, the
                    // event is freed, the item enters animation 3, and the method returns true at
                    // once.
                    LevelScene.items[j].lastIndex += this.events[i * 3 + 2];
                    if (LevelScene.items[j].lastIndex != LevelScene.items[j].jumpTimer) continue;
                    this.events[i * 3 + 2] = -1;
                    this.events[i * 3 + 1] = -1;
                    this.events[i * 3] = -1;
                    LevelScene.items[j].setAnim(3);
                    return true;
                }
            }
            ++i;
        }
        return false;
    }

    /**
     * Writes the event into the first free triple. When all five are in use, the event is dropped.
     */
    public final void queueEvent(int eventId, int param1, int param2) {
        int i = 0;
        while (i < this.events.length / 3) {
            if (this.events[i * 3] == -1) {
                this.events[i * 3] = eventId;
                this.events[i * 3 + 1] = param1;
                this.events[i * 3 + 2] = param2;
                System.out.println("event[i * 3 + 0]==" + this.events[i * 3]);
                System.out.println("event[i * 3 + 1]==" + this.events[i * 3 + 1]);
                System.out.println("event[i * 3 + 2]==" + this.events[i * 3 + 2]);
                return;
            }
            ++i;
        }
    }

    /**
     * The current level becomes prevGameLevel. Level 80 only sets next state 51, without saving or
     * switching. Otherwise the current level's progress is saved before currentLevel changes,
     * because saveState needs the level being left.
     */
    private void changeLevel(byte target, byte spawnIndex) {
        if ((GameLogic.prevGameLevel = GameLogic.currentLevel) == 80) {
            GameLogic.nextState = 51;
            return;
        }
        this.saveState(GameLogic.prevGameLevel);
        GameLogic.currentLevel = target;
        // The target level's record at spawnIndex supplies the entry position: its first entry
        // goes to targetLevel and the next two to targetX and targetY. Levels 17 and 29 then use
        // state 51, and all other levels use state 40.
        GameLogic.targetLevel = (byte) LevelScene.levelData[GameLogic.currentLevel][spawnIndex * 5];
        GameLogic.targetX = LevelScene.levelData[GameLogic.currentLevel][spawnIndex * 5 + 1];
        GameLogic.targetY = LevelScene.levelData[GameLogic.currentLevel][spawnIndex * 5 + 2];
        if (GameLogic.currentLevel != 17 && GameLogic.currentLevel != 29) {
            GameLogic.nextState = 40;
            return;
        }
        GameLogic.nextState = 51;
    }
}

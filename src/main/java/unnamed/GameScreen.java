/*
 * Runs one level of a maze game: loadLevel rebuilds the tile map, player, NPCs, items and coins
 * from the level data and starts a loading phase, and render, called once per frame, advances that
 * loading bar, then the play logic and all drawing. The byte phase picks loading (1) or play (2),
 * and mode picks what play does: 1 normal play, 2 start intro, 3 and 7 yes/no dialogs, 4 win
 * screen, 5 pause menu, 6 automatic path, 8 one-off message, 9 activation prompt. onKey and
 * onPointerPressed move between these modes, and touches are turned into the same key codes.
 * Taking a type 9 item saves a snapshot of the level and loads a bonus level; when time runs out
 * there, the old level is reloaded and the snapshot restored. The map's pixel size and draw
 * offsets live in public static fields set here.
 */
package unnamed;

import com.Main;
import com.SceneCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen {
    /**
     * Starts at 0, when render draws nothing. It is 1 while the loading screen runs and 2 once
     * loadProgress reaches 100. Play logic, play drawing and both input methods act only in phase
     * 2.
     */
    private byte phase;
    /**
     * Sub-state of phase 2, set to 2 when loading ends. The countdown, NPC updates, pickups and
     * movement keys run only in 1. The value also picks the overlay render draws and how onKey
     * reads a key.
     */
    public byte mode;
    /**
     * Map size in pixels, read from the TileMap in loadLevel. spawnCoins divides these by the cell
     * size to walk the grid, and the jump in onKey uses them as bounds.
     */
    public static short mapWidth;
    public static short mapHeight;
    /**
     * Screen position of the map's top-left corner, recomputed on each drawn frame to centre the
     * map. A negative X means the map is wider than the screen and both sides are cut off. Pickup
     * numbers add these offsets so their entries hold screen coordinates.
     */
    public static int mapOffsetX;
    public static int mapOffsetY;
    /**
     * Vertical jitter added to the map's Y offset: 4 px on every third frame while autoWalking, 0
     * otherwise.
     */
    private byte shakeOffset;
    /**
     * 0 while the pause menu shows its list, 1 while it shows the volume panel; CANCEL and the
     * arrow keys act differently in each.
     */
    private byte subMenu;
    TileMap map;
    EntityList entities;
    Npc[] npcs;
    Effect[] effects;
    private AnimEffect[] animations;
    /**
     * Starts from GameData.savedPower and grows by one per type 6 item, up to 5. Each point counts
     * 500 in both the score ceiling and the final star percent.
     */
    public byte power;
    /**
     * Coins still on the level. When a coin pickup brings it to 0 or below, the level is won and
     * mode becomes 4.
     */
    private short coinsLeft;
    /**
     * Centres of every type 10 object as {x, y} pairs, rebuilt by spawnEntities. The pickup loop
     * never consumes type 10 objects.
     */
    public short[][] blockPositions;
    /**
     * Set true at the end of loadLevel; movement keys are read only when it is true.
     */
    public boolean ready;
    /**
     * Seconds left, reset to GameData.timeLimit by loadLevel. Type 4 items add 10, capped at the
     * limit, and each second left is worth 20 in the star percent.
     */
    private short timeLeft;
    /**
     * Full-screen HUD frame drawn over the map on each drawn frame. This image and the others in
     * this group load on the first loadLevel only and are reused by later levels.
     */
    private Image background;
    private Image digits1;
    private Image digits2;
    private Image digits3;
    private Image digits4;
    /**
     * Gauge images for the bomb, shield and key timers: planImage holds three icons stacked
     * vertically (height / 3 each), plan1Image is drawn beneath the icon, and plan2Image is the
     * fill, cropped from the top as units run out.
     */
    private Image planImage;
    private Image plan1Image;
    private Image plan2Image;
    private Image startImage;
    private Image xoImage;
    /**
     * UI sprites made once in loadLevel: the side panel at the right edge, then the pause menu
     * list, volume bar and dialog box, these three centred on the screen.
     */
    private SpriteAnimation hudPanel;
    private SpriteAnimation menuPanel;
    private SpriteAnimation soundBar;
    private SpriteAnimation loadingAnim;
    private SpriteAnimation dialogPanel;
    /**
     * Pause menu row from 0 to 2, moved by keys 1 and 6 and shown as menuPanel's frame. SELECT on
     * 0 resumes, on 1 opens the volume panel and on 2 opens the mode 7 dialog.
     */
    private byte menuCursor;
    /**
     * True from a type 8 pickup until map.openPathCell returns false. While it is set, each batch
     * of finished animations advances pathStep and the map shakes.
     */
    private boolean autoWalking;
    private byte pathStep;
    /**
     * Shown loading progress. render raises it by 2 per frame toward loadTarget, which loadLevel
     * moves through 0, 10, 20, 50, 80, 90 and 100. At 100 play begins and the value resets to 0
     * for the next load.
     */
    private byte loadProgress;
    private byte loadTarget;
    /**
     * Dots appended to loadingText, one per six frames. Up to six dots show; the seventh clears
     * the text and resets the count.
     */
    private byte dotCount;
    private String loadingText = "";
    /**
     * Position and step of the start banner in mode 2: state 0 slides it up, state 1 slides it off
     * to the left, then play starts.
     */
    private short introX;
    private short introY;
    private byte introState;
    /**
     * Highest score the level can give, used as the divisor of the star percent. It is rebuilt on
     * each load from power, coins and bonus items.
     */
    private short scoreCeiling;
    private Image winImage;
    private Image starImage;
    /**
     * Set when a bonus level times out, so the next loadLevel applies the saved snapshot instead
     * of resetting coinScore.
     */
    private boolean restorePending;
    /**
     * Centres of open cells with no map object of type below 21, as {x, y} pairs. After random
     * coin placement it keeps only the cells left without a coin.
     */
    public short[][] freeCells;
    /**
     * Wall-clock time of the last one-second countdown step. It is first set when the intro ends,
     * so the countdown starts then.
     */
    private long lastTickMillis;
    /**
     * Wrapped text of the message shown in mode 8, set by showMessage.
     */
    private String[] messageLines;
    /**
     * Snapshot taken on a type 9 pickup: time left, per-entity inactive and collected flags (1 or
     * 0 by entity index), wall state, hero position and NPC positions. restoreSnapshot applies it
     * after the source level is reloaded.
     */
    private short savedTime;
    private short[] savedInactive;
    private short[] savedCollected;
    private byte savedWallsOpen;
    private short[] savedHeroPos;
    private short[][] savedNpcPositions;
    public short[] rowOffsets;
    public short[] colOffsets;
    public short[] tileCodes;
    public short[] tileFlags;
    /**
     * coinScore when the snapshot was taken. A bonus level starts from it instead of 0, and a
     * restore keeps whatever coinScore reached in the bonus level.
     */
    private int savedCoins;
    /**
     * Stars earned by the last win, from 1 to 3, drawn on the win screen.
     */
    private short stars;
    /**
     * The level's best score read before this win updates it, so the win screen shows the previous
     * best.
     */
    private int bestRecord;
    /**
     * Parallel arrays for floating score numbers: screen X, screen Y, value and age. addHitValue
     * appends to all four together, so index i refers to the same number in each.
     */
    private short[] hitX;
    private short[] hitY;
    private short[] hitValue;
    private byte[] hitTimer;

    public final void startCurrentLevel() {
        this.loadLevel(GameProgress.currentLevel);
    }

    /**
     * Rebuilds the whole level in one call and hands over to the loading screen by setting phase
     * 1. Order matters: the map loads before mapWidth, mapHeight and spawnCoins use it. Coins are
     * added to entities before map objects, so entity indices come out the same on each load of a
     * level, which the snapshot flags rely on. restoreSnapshot needs the freshly built entities
     * and npcs.
     */
    public final void loadLevel(int level) {
        GameData.setLevel(level);
        // The loading spinner is created once, centred on the screen, and reused by later loads.
        if (this.loadingAnim == null) {
            this.loadingAnim = DrawUtil.createSprite("loading", 0, 0, SceneCanvas.instance.getWidth()>>1, SceneCanvas.instance.getHeight()>>1);
        }
        this.phase = 1;
        GameScreen game = this;
        // loadTarget marks how far the load has got; the bar in render climbs toward it.
        this.loadTarget = 0;
        game.autoWalking = false;
        GameScreen screen = game;
        // Drops the previous level's map and objects before anything new is built.
        game.map = null;
        screen.entities = null;
        screen.npcs = null;
        screen.effects = null;
        screen.animations = null;
        game.timeLeft = GameData.timeLimit;
        // Power comes from the saved value on each load, so a power gained during a level does not
        // carry into the next load.
        game.power = GameData.savedPower;
        game.scoreCeiling = 0;
        // The score ceiling starts at 500 per power point; coins and bonus items are added further
        // down.
        game.scoreCeiling = (short)(game.scoreCeiling + game.power * 500);
        if (game.background == null) {
            game.background = ImageLoader.load("/pic/gameback.png");
            game.digits1 = ImageLoader.load("/pic/number1.png");
            game.digits2 = ImageLoader.load("/pic/number2.png");
            game.digits3 = ImageLoader.load("/pic/number3.png");
            game.digits4 = ImageLoader.load("/pic/number4.png");
            game.winImage = ImageLoader.load("/pic/win.png");
            game.starImage = ImageLoader.load("/pic/star.png");
        }
        if (game.planImage == null) {
            game.planImage = ImageLoader.load("/pic/plan.png");
            game.plan1Image = ImageLoader.load("/pic/plan1.png");
            game.plan2Image = ImageLoader.load("/pic/plan2.png");
        }
        if (game.startImage == null) {
            game.startImage = ImageLoader.load("/pic/start.png");
            ImageLoader.load("/pic/prope.png");
            game.xoImage = ImageLoader.load("/pic/xo.png");
        }
        game.loadTarget = 10;
        if (game.hudPanel == null) {
            game.hudPanel = DrawUtil.createSprite("UI",6,0,SceneCanvas.instance.getWidth()-33,SceneCanvas.instance.getHeight());
            // The pause menu sprite uses action 7, with subMenu as its starting frame.
            game.menuPanel = DrawUtil.createSprite("UI",7,game.subMenu,SceneCanvas.instance.getWidth()>>1,SceneCanvas.instance.getHeight()>>1);
            game.soundBar = DrawUtil.createSprite("UI",0,0,SceneCanvas.instance.getWidth()>>1,SceneCanvas.instance.getHeight()>>1);
            game.dialogPanel = DrawUtil.createSprite("UI",8,0,SceneCanvas.instance.getWidth()>>1,SceneCanvas.instance.getHeight()>>1);
        }
        game.loadTarget = 20;
        if (game.map == null) {
            game.map = new TileMap();
        } else {
            game.map.unload();
            System.gc();
            try {
                Thread.sleep(20L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        // The map file is named from the level number, so level 12 reads /map/lv12.map.
        game.map.load(new StringBuffer().append("/map/lv").append(GameProgress.currentLevel).append(".map").toString());
        // The map size must be set before spawnCoins, which walks the grid with it.
        mapWidth = game.map.pixelWidth();
        mapHeight = game.map.pixelHeight();
        game.loadTarget = 50;
        game.entities = null;
        game.entities = new EntityList();
        // Bonus stages (levels listed in bonusLevels) get no coins from spawnCoins, so coinsLeft
        // and the score ceiling count coins only on normal levels. Each coin pays 20.
        if (!DrawUtil.contains(GameData.bonusLevels, GameProgress.currentLevel)) {
            game.spawnCoins();
            game.scoreCeiling = (short)(game.scoreCeiling + game.coinsLeft * 20);
        }
        game.loadTarget = 80;
        // Map objects come after the coins, so each object's entity index sits after every coin's.
        game.spawnEntities();
        game.loadTarget = 90;
        // Coming back from a timed-out bonus level restores the snapshot; coinScore then keeps its
        // bonus total.
        if (game.restorePending) {
            game.restoreSnapshot();
            game.restorePending = false;
        } else {
            // A fresh bonus level starts from the coin score saved when it was entered; any other
            // level starts at 0.
            if (DrawUtil.contains(GameData.bonusLevels, GameProgress.currentLevel)) {
                GameData.coinScore = game.savedCoins;
            } else {
                GameData.coinScore = 0;
            }
        }
        // ready and loadTarget 100 are set last, so play input and the end of the loading bar wait
        // for the full build.
        game.ready = true;
        game.loadTarget = 100;
    }

    /**
     * Turns each map sprite into the player, an NPC or a GameObject, and adds the value of each
     * type 12, 13 and 14 item to scoreCeiling. NPCs go into npcs in spawn order, with spawnIndex
     * equal to their array index. Other objects are appended to entities after the coins.
     */
    private void spawnEntities() {
        this.blockPositions = null;
        for (int i = 0; this.map.spriteIds != null && i < this.map.spriteIds.length; i++) {
            byte idx = 0;
            // Finds the sprite's id range: the highest index j above 0 whose threshold the id
            // reaches, else 0. With thresholds {0, 40, 80}, id 45 gives range 1 and offset 5 into
            // tileTypes.
            for (int j = this.map.levelThresholds.length - 1; j > 0; j--) {
                if (this.map.spriteIds[i] >= this.map.levelThresholds[j]) {
                    idx = (byte)j;
                    break;
                }
            }
            short type;
            // Bonus items raise the score ceiling here by the same 150, 100 or 50 that picking
            // them up pays.
            if ((type = (short)GameData.tileTypes[this.map.spriteIds[i] - this.map.levelThresholds[idx]]) == 12) {
                this.scoreCeiling = (short)(this.scoreCeiling + 150);
            } else if (type == 13) {
                this.scoreCeiling = (short)(this.scoreCeiling + 100);
            } else if (type == 14) {
                this.scoreCeiling = (short)(this.scoreCeiling + 50);
            }
            // Type 0 places the player and replaces any earlier GameData.player.
            if (type == 0) {
                (GameData.player = new GameObject()).group = 0;
                GameData.player.itemType = 0;
                // Objects sit half a cell right of and half a cell above the map sprite's point;
                // spawnCoins compares cell centres against this same form.
                GameData.player.x = (short)(this.map.spriteX[i] + Config.cellWidth / 2);
                GameData.player.y = (short)(this.map.spriteY[i] - Config.cellHeight / 2);
                GameData.player.sprite = DrawUtil.createSprite("hero",1,0,0,0);
                GameData.player.stageSprite = DrawUtil.createSprite("outstage",0,0,0,0);
                if (GameData.player.heroSprite == null) {
                    GameData.player.heroSprite = new SpriteAnimation();
                    GameData.player.heroSprite.load("hero",0, new int[] {16719162, 12387352}, new int[] {16750848, 16750848});
                }
                // The hero sprite stays hidden until a type 11 item turns on invincibility.
                GameData.player.heroSprite.visible = false;
                // startItem grants one starting item: 1 a bomb, 2 a shield, 3 a key.
                if (GameData.startItem == 1) {
                    GameData.player.bombs = 1;
                } else if (GameData.startItem == 2) {
                    GameData.player.shields = 1;
                } else if (GameData.startItem == 3) {
                    GameData.player.keys = 1;
                }
                // A starting bomb switches the player to action facing + 4, as picking up a first
                // bomb does.
                if (GameData.player.bombs > 0) {
                    GameData.player.sprite.setAction(GameData.player.facing + 4);
                    GameData.player.sprite.setFrame(0);
                }
            } else if (type > 30 && type < 40) {
                Npc npc;
                (npc = new Npc()).type = (short)type;
                // The NPC variant is picked at random and becomes the sprite's action.
                npc.variant = (byte)DrawUtil.randomIndex(0, 3);
                npc.x = (short)(this.map.spriteX[i] + Config.cellWidth / 2);
                npc.y = (short)(this.map.spriteY[i] - Config.cellHeight / 2);
                npc.sprite = DrawUtil.createSprite(new StringBuffer().append("NPC").append(npc.type - 30).toString(), npc.variant,0,0,0);
                // spawnIndex is the NPC's index in npcs at spawn time; the snapshot keys saved
                // positions by it.
                npc.spawnIndex = (byte)(this.npcs == null ? 0 : this.npcs.length);
                this.npcs = GameData.appendNpc(this.npcs, npc);
            } else {
                GameObject obj;
                (obj = new GameObject()).group = 0;
                obj.itemType = (byte)type;
                obj.x = (short)(this.map.spriteX[i] + Config.cellWidth / 2);
                obj.y = (short)(this.map.spriteY[i] - Config.cellHeight / 2);
                // Type 10 positions are also recorded in blockPositions.
                if (obj.itemType == 10) {
                    this.blockPositions = DrawUtil.appendPair(this.blockPositions, new short[] {obj.x, obj.y});
                }
                // Map objects use the "props" sprite, with action type - 1.
                obj.sprite = DrawUtil.createSprite("props",type - 1,0,0,0);
                // An object whose centre is blocked in the map lies inside a wall. It starts
                // hidden (inactive) and pickable, so toggleWalls shows it when walls open; types
                // 15 and up also become blockers.
                if (this.map.hitTest(new short[] {obj.x, obj.y, 0, 0}, 0)) {
                    if (obj.itemType >= 15) {
                        obj.blocker = true;
                    }
                    obj.active = false;
                    obj.pickable = true;
                }
                this.entities.add(obj);
            }
        }
    }

    /**
     * Fills the level with type 3 coins and counts them in coinsLeft. Free cells are cell centres
     * that the map does not block and that hold no map object of type below 21. The same free-cell
     * list drives both the random and the full placement below.
     */
    private void spawnCoins() {
        int count = 0;
        this.coinsLeft = 0;
        // selectMode asks for 1000 coins, normal play for 50.
        if (Config.selectMode) {
            count = 1000;
        } else {
            count = 50;
        }
        this.freeCells = null;
        // collect every open cell that holds no map object
        for (int i = 0; i < mapWidth / Config.cellWidth; i++) {
            for (int j = 0; j < mapHeight / Config.cellHeight; j++) {
                short cx = (short)(i * Config.cellWidth + Config.cellWidth / 2);
                short cy = (short)(j * Config.cellHeight + Config.cellHeight / 2);
                if (!this.map.hitTest(new short[] {cx, cy, 0, 0}, 0)) {
                    // A cell stays free only if no map object of type below 21 has its centre on
                    // it.
                    int free = 1;
                    for (int k = 0; this.map.spriteIds != null && k < this.map.spriteIds.length; k++) {
                        byte idx = 0;
                        for (int m = this.map.levelThresholds.length - 1; m > 0; m--) {
                            if (this.map.spriteIds[k] >= this.map.levelThresholds[m]) {
                                idx = (byte)m;
                                break;
                            }
                        }
                        short tileType;
                        if ((tileType = (short)GameData.tileTypes[this.map.spriteIds[k] - this.map.levelThresholds[idx]]) < 21 && cy == this.map.spriteY[k] - Config.cellHeight / 2 && cx == this.map.spriteX[k] + Config.cellWidth / 2) {
                            free = 0;
                        }
                    }
                    if (free != 0) {
                        this.freeCells = DrawUtil.appendPair(this.freeCells, new short[] {cx, cy});
                    }
                }
            }
        }
        // When there are more free cells than the count, and the level is not 3, count cells are
        // picked at random. Otherwise every free cell gets a coin. For example, 50 coins with 200
        // free cells places 50 at random.
        if (count < this.freeCells.length && GameProgress.currentLevel != 3) {
            for (int i = 0; i < count; i++) {
                // Each pick is removed from freeCells after use, so no cell gets two coins.
                int pick = DrawUtil.randomIndex(0, this.freeCells.length);
                this.coinsLeft++;
                GameObject coin;
                (coin = new GameObject()).group = 0;
                coin.itemType = 3;
                coin.x = this.freeCells[pick][0];
                coin.y = this.freeCells[pick][1];
                coin.sprite = new SpriteAnimation();
                coin.sprite.load("props",0,null,null);
                coin.sprite.setAction(2);
                int frame;
                // The coin's start frame follows the coin count, so neighbouring coins are out of
                // step. With 4 frames, coins 1, 2 and 3 start at frames 0, 1 and 2; coin 4 gives
                // -1, which becomes frame 3, and coin 5 starts again at 0.
                if ((frame = this.coinsLeft % coin.sprite.getFrameCount() - 1) < 0) {
                    frame = coin.sprite.getFrameCount() - 1;
                }
                coin.sprite.setFrame(frame);
                this.entities.add(coin);
                this.freeCells = DrawUtil.removeAt(this.freeCells, pick);
            }
        } else {
            for (int i = 0; i < this.freeCells.length; i++) {
                this.coinsLeft++;
                GameObject coin2;
                (coin2 = new GameObject()).group = 0;
                coin2.itemType = 3;
                coin2.x = this.freeCells[i][0];
                coin2.y = this.freeCells[i][1];
                coin2.sprite = new SpriteAnimation();
                coin2.sprite.load("props",0,null,null);
                coin2.sprite.setAction(2);
                int frame2;
                if ((frame2 = this.coinsLeft % coin2.sprite.getFrameCount() - 1) < 0) {
                    frame2 = coin2.sprite.getFrameCount() - 1;
                }
                coin2.sprite.setFrame(frame2);
                this.entities.add(coin2);
            }
        }
        // Logs the coin total to standard output.
        System.out.println(new StringBuffer().append("总共豆子个数 =").append(this.coinsLeft).toString());
    }

    /**
     * Runs one frame in this order: play logic in phase 2 (countdown, NPC updates and pickups in
     * mode 1, then the shake), next the loading screen or, on frames divisible by frameSkip, the
     * full play drawing, then the movement keys. Gauge ticks, effect frames and hit numbers
     * advance inside the drawing part, so they move only on drawn frames.
     */
    public final void render(Graphics graphics) {
        if (phase == 2) {
            if (this.mode == 1) {
                long now;
                // The countdown steps once per frame that is at least a second after the last
                // step. A gap of several seconds, such as a pause in the menu, still takes away
                // only one second.
                if ((now = System.currentTimeMillis()) - this.lastTickMillis >= 1000L) {
                    this.lastTickMillis = now;
                    this.timeLeft--;
                    // At zero the player's lifeState becomes 0 and the level ends.
                    if (this.timeLeft <= 0) {
                        GameData.player.lifeState = 0;
                        if (DrawUtil.contains(GameData.bonusLevels, GameProgress.currentLevel)) {
                            // bonus stages go back to the level they were entered from
                            if (GameProgress.currentLevel == 36) {
                                GameProgress.currentLevel = 3;
                            } else if (GameProgress.currentLevel == 37) {
                                GameProgress.currentLevel = 15;
                            }
                            // Returning from a bonus level reloads the source level with the
                            // snapshot applied.
                            this.restorePending = true;
                            this.loadLevel(GameProgress.currentLevel);
                        } else {
                            // On a normal level, time out opens the mode 3 dialog, where SELECT
                            // retries and CANCEL leaves.
                            SceneCanvas.instance.gameScreen.ready = true;
                            this.mode = 3;
                        }
                    }
                }
                GameScreen game;
                // NPCs update on each frame of mode 1 play.
                for (int i = 0; (game = this).npcs != null && i < game.npcs.length; i++) {
                    game.npcs[i].update();
                }
                // Pickups are checked on every third frame only, and only while the player's
                // lifeState is below 2.
                if (SceneCanvas.instance.frameIndex % 3 == 0 && GameData.player.lifeState < 2) {
                    GameScreen screen;
                    if (GameData.player != null && (screen = game).entities != null && screen.entities.items != null) {
                        for (int i2 = 0; i2 < screen.entities.items.length; i2++) {
                            // An entity counts only while active; hidden wall objects and taken
                            // items are skipped.
                            if (screen.entities.items[i2].active && DrawUtil.overlaps(GameData.hitBoxOf(GameData.player), GameData.hitBoxOf(screen.entities.items[i2]))) {
                                // Types 1 to 14 except 10 are used up: they stop being active and
                                // are marked collected, so toggleWalls never brings them back.
                                // Type 10 and types above 14 have no branch below and stay.
                                if (screen.entities.items[i2].itemType > 0 && screen.entities.items[i2].itemType <= 14 && screen.entities.items[i2].itemType != 10) {
                                    screen.entities.items[i2].active = false;
                                    screen.entities.items[i2].collected = true;
                                }
                                if (screen.entities.items[i2].itemType == 3) {
                                    // Coins pay 20 and add a floating number 3 px left of the
                                    // coin, in screen coordinates.
                                    GameData.coinScore += 20;
                                    screen.addHitValue(20, screen.entities.items[i2].x + mapOffsetX - 3, screen.entities.items[i2].y + mapOffsetY);
                                    screen.coinsLeft--;
                                    if (screen.coinsLeft <= 0) {
                                        // Star and best-score tables have 35 entries, one per
                                        // level from 1 to 35, indexed by currentLevel - 1.
                                        if (GameData.levelStars == null) {
                                            GameData.levelStars = new short[35];
                                        }
                                        if (GameData.levelBestScores == null) {
                                            GameData.levelBestScores = new short[35];
                                        }
                                        screen.bestRecord = GameData.levelBestScores[GameProgress.currentLevel - 1];
                                        // Stars compare the final result with the score ceiling
                                        // built in loadLevel and spawnEntities. The ceiling is
                                        // power * 500, plus 20 per spawned coin, plus 150, 100 or
                                        // 50 for each type 12, 13 or 14 object. Example: power 2,
                                        // 50 coins and one type 12 item give a ceiling of 2150.
                                        // Finishing with 1150 coin score, 30 s left and power 2
                                        // then gives (1150 + 600 + 1000) * 100 / 2150 = 127, which
                                        // is three stars.
                                        int percent = (GameData.coinScore + screen.timeLeft * 20 + screen.power * 500) * 100 / screen.scoreCeiling;
                                        // The best score is kept per level as a short.
                                        if (GameData.coinScore > GameData.levelBestScores[GameProgress.currentLevel - 1]) {
                                            GameData.levelBestScores[GameProgress.currentLevel - 1] = (short)GameData.coinScore;
                                        }
                                        // Above 90 percent gives three stars and above 80 two;
                                        // exactly 90 gives two and exactly 80 gives one.
                                        if (percent > 90) {
                                            screen.stars = 3;
                                        } else if (percent > 80) {
                                            screen.stars = 2;
                                        } else {
                                            screen.stars = 1;
                                        }
                                        // The stored star count only ever rises.
                                        if (screen.stars > GameData.levelStars[GameProgress.currentLevel - 1]) {
                                            GameData.levelStars[GameProgress.currentLevel - 1] = screen.stars;
                                        }
                                        // Mode 4 stops the countdown and pickups, as both run only
                                        // in mode 1.
                                        screen.mode = 4;
                                    }
                                } else if (screen.entities.items[i2].itemType == 12) {
                                    GameData.coinScore += 150;
                                    screen.addHitValue(150, screen.entities.items[i2].x + mapOffsetX - 3, screen.entities.items[i2].y + mapOffsetY);
                                } else if (screen.entities.items[i2].itemType == 13) {
                                    GameData.coinScore += 100;
                                    screen.addHitValue(100, screen.entities.items[i2].x + mapOffsetX - 3, screen.entities.items[i2].y + mapOffsetY);
                                } else if (screen.entities.items[i2].itemType == 14) {
                                    GameData.coinScore += 50;
                                    screen.addHitValue(50, screen.entities.items[i2].x + mapOffsetX - 3, screen.entities.items[i2].y + mapOffsetY);
                                } else if (screen.entities.items[i2].itemType == 5) {
                                    if (!GameData.player.wallsOpen) {
                                        GameData.player.wallsOpen = true;
                                        screen.toggleWalls();
                                    }
                                    screen.showMessage(3);
                                } else if (screen.entities.items[i2].itemType == 11) {
                                    // Invincibility swaps the normal sprite for the hero sprite
                                    // and starts a 5000 ms timer that render checks.
                                    GameData.player.invincible = true;
                                    GameData.player.invincibleSince = System.currentTimeMillis();
                                    GameData.player.sprite.visible = false;
                                    GameData.player.heroSprite.visible = true;
                                    screen.showMessage(1);
                                } else if (screen.entities.items[i2].itemType == 8) {
                                    // Type 8 starts the automatic path. mode 6 and autoWalking
                                    // stay on until map.openPathCell refuses the next step.
                                    screen.autoWalking = true;
                                    screen.mode = 6;
                                } else if (screen.entities.items[i2].itemType == 1) {
                                    // A first shield only counts. The second sets shields to 2,
                                    // starts a 10-unit gauge, snaps the player onto the item's
                                    // centre and sets pushDist to half a cell. A shield taken
                                    // while at 2 refills the gauge to 10 units.
                                    if (GameData.player.shields < 2) {
                                        GameData.player.shields++;
                                        if (GameData.player.shields == 2) {
                                            GameData.player.shieldTick = 0;
                                            GameData.player.shieldTimer = 10;
                                            GameData.player.x = screen.entities.items[i2].x;
                                            GameData.player.y = screen.entities.items[i2].y;
                                            GameData.player.pushDist = (byte)(Config.cellWidth / 2);
                                        }
                                    } else {
                                        GameData.player.shieldTimer = 10;
                                    }
                                    screen.showMessage(2);
                                } else if (screen.entities.items[i2].itemType == 4) {
                                    // Type 4 adds 10 seconds, never above the level's limit: with
                                    // a limit of 120 and 115 left, the result is 120.
                                    screen.timeLeft += 10;
                                    if (screen.timeLeft > GameData.timeLimit) {
                                        screen.timeLeft = GameData.timeLimit;
                                    }
                                    screen.showMessage(5);
                                } else if (screen.entities.items[i2].itemType == 6) {
                                    // Type 6 raises power by one, to at most 5.
                                    screen.power++;
                                    if (screen.power > 5) {
                                        screen.power = 5;
                                    }
                                } else if (screen.entities.items[i2].itemType == 9) {
                                    // Type 9 saves the level state, then switches level: 3 leads
                                    // to bonus level 36 and 15 to 37. On any other level the same
                                    // level is loaded again without restoring, and coinScore
                                    // restarts at 0.
                                    screen.savedCoins = GameData.coinScore;
                                    screen.savedTime = screen.timeLeft;
                                    screen.savedInactive = new short[screen.entities.items.length];
                                    screen.savedCollected = new short[screen.entities.items.length];
                                    for (int j = 0; j < screen.entities.items.length; j++) {
                                        if (!screen.entities.items[j].active) {
                                            screen.savedInactive[j] = 1;
                                        }
                                        if (screen.entities.items[j].collected) {
                                            screen.savedCollected[j] = 1;
                                        }
                                    }
                                    screen.savedWallsOpen = 0;
                                    if (GameData.player.wallsOpen) {
                                        screen.savedWallsOpen = 1;
                                    }
                                    screen.savedHeroPos = new short[2];
                                    screen.savedHeroPos[0] = GameData.player.x;
                                    screen.savedHeroPos[1] = GameData.player.y;
                                    // Each NPC still there keeps its spawn index beside its spot, as
                                    // drawing sorts npcs by y and a bomb removes some.
                                    screen.savedNpcPositions = null;
                                    for (int j = 0; screen.npcs != null && j < screen.npcs.length; j++) {
                                        screen.savedNpcPositions = DrawUtil.appendPair(screen.savedNpcPositions, new short[] {screen.npcs[j].x, screen.npcs[j].y, screen.npcs[j].spawnIndex});
                                    }
                                    // The map keeps its own state through saveToGame;
                                    // restoreSnapshot reads it back with loadFromGame.
                                    screen.map.saveToGame();
                                    if (GameProgress.currentLevel == 3) {
                                        GameProgress.currentLevel = 36;
                                    } else if (GameProgress.currentLevel == 15) {
                                        GameProgress.currentLevel = 37;
                                    }
                                    screen.loadLevel(GameProgress.currentLevel);
                                } else if (screen.entities.items[i2].itemType == 7) {
                                    // Bombs follow the shield pattern: the first sets the action
                                    // facing + 4 pose, the second starts a 10-unit gauge, and one
                                    // taken at 2 refills it.
                                    if (GameData.player.bombs < 2) {
                                        GameData.player.bombs++;
                                        if (GameData.player.bombs == 2) {
                                            GameData.player.bombTimer = 10;
                                            GameData.player.bombTick = 0;
                                        } else {
                                            GameData.player.sprite.setAction(GameData.player.facing + 4);
                                            GameData.player.sprite.setFrame(0);
                                        }
                                    } else {
                                        GameData.player.bombTimer = 10;
                                    }
                                    screen.showMessage(0);
                                } else if (screen.entities.items[i2].itemType == 2) {
                                    // Keys follow the same pattern, and their gauge units are
                                    // spent on jumps in onKey.
                                    if (GameData.player.keys < 2) {
                                        GameData.player.keys++;
                                        if (GameData.player.keys == 2) {
                                            GameData.player.keyTimer = 10;
                                            GameData.player.keyTick = 0;
                                        }
                                    } else {
                                        GameData.player.keyTimer = 10;
                                    }
                                    screen.showMessage(4);
                                }
                            }
                        }
                    }
                }
            }
            // While the automatic path runs, the map jumps 4 px down on every third frame.
            if (this.autoWalking) {
                if (SceneCanvas.instance.frameIndex % 3 == 0) {
                    this.shakeOffset = 4;
                } else {
                    this.shakeOffset = 0;
                }
            } else {
                this.shakeOffset = 0;
            }
        }
        GameScreen game3 = this;
        // The loading screen clears to black, shows the spinner and the dots at anchor 20
        // (TOP|LEFT) just right of centre, and climbs the progress.
        if (phase == 1) {
            graphics.setClip(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
            graphics.setColor(0);
            graphics.fillRect(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
            game3.loadingAnim.paint(graphics);
            graphics.setColor(0xFFFFFF);
            graphics.drawString(game3.loadingText, (SceneCanvas.instance.getWidth()>>1) + 15, SceneCanvas.instance.getHeight()>>1, 20);
            // The spinner advances on every second frame and loops.
            if (SceneCanvas.instance.frameIndex % 2 == 0) {
                game3.loadingAnim.nextFrame(true);
            }
            if (SceneCanvas.instance.frameIndex % 6 == 0) {
                game3.dotCount = (byte)(game3.dotCount + 1);
                game3.loadingText = new StringBuffer().append(game3.loadingText).append(".").toString();
                if (game3.dotCount > 6) {
                    game3.dotCount = 0;
                    game3.loadingText = "";
                }
            }
            // The bar climbs 2 per frame, so from 0 to a target of 100 takes 50 frames; it never
            // passes the target.
            if (game3.loadProgress < game3.loadTarget) {
                game3.loadProgress = (byte)(game3.loadProgress + 2);
                if (game3.loadProgress > game3.loadTarget) {
                    game3.loadProgress = game3.loadTarget;
                }
            }
            // At 100, play starts: the music loops (count -1), phase becomes 2 and mode 2 runs the
            // start banner from the screen's vertical centre.
            if (game3.loadProgress >= 100) {
                game3.loadProgress = 0;
                game3.introY = (short)(SceneCanvas.instance.getHeight()>>1);
                Main.self.playMusic("/music/game1.mid", -1, GameData.musicVolume);
                game3.phase = 2;
                game3.introState = 0;
                game3.mode = 2;
            }
        } else {
            if (game3.phase == 2) {
                // The whole play screen is redrawn only on frames divisible by GameData.frameSkip.
                if (SceneCanvas.instance.frameIndex % GameData.frameSkip == 0) {
                    graphics.setClip(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
                    // The map is centred horizontally. A 240 px screen and a 200 px map give
                    // offset 20; a 320 px map gives -40, cutting 40 px from each side.
                    if (SceneCanvas.instance.getWidth() > mapWidth) {
                        mapOffsetX = (SceneCanvas.instance.getWidth() - mapWidth)>>1;
                    } else {
                        mapOffsetX = -(mapWidth - SceneCanvas.instance.getWidth()) / 2;
                    }
                    // The Y offset is set only when the screen is taller than the map; otherwise
                    // the static value from before is kept.
                    if (SceneCanvas.instance.getHeight() > mapHeight) {
                        mapOffsetY = (SceneCanvas.instance.getHeight() - mapHeight)>>1;
                    }
                    // Painter's order: map background, map sprites, entities, selected cells, then
                    // NPCs and player, so each layer covers the ones before it.
                    game3.map.drawBackground(graphics, mapOffsetX, game3.shakeOffset + mapOffsetY);
                    game3.map.drawSprites(graphics, mapOffsetX, game3.shakeOffset + mapOffsetY);
                    game3.entities.draw(graphics, mapOffsetX, game3.shakeOffset + mapOffsetY);
                    game3.map.drawSelected(graphics, mapOffsetX, game3.shakeOffset + mapOffsetY);
                    game3.drawSprites(graphics);
                    // anyActive stays 1 only when no effect is active; then the effect list is
                    // dropped.
                    int anyActive = 1;
                    for (int e1 = 0; game3.effects != null && e1 < game3.effects.length; e1++) {
                        if (game3.effects[e1] != null) {
                            if (game3.effects[e1].active) {
                                anyActive = 0;
                            }
                            Effect eff = game3.effects[e1];
                            int screenX = mapOffsetX;
                            int screenY = game3.shakeOffset + mapOffsetY;
                            Graphics g = graphics;
                            if (eff.active) {
                                g.translate(screenX, screenY);
                                // Stage 0 draws the effect at its position, plays its frames once
                                // and moves it speed px per frame: direction 0 up, 1 down, 2 left,
                                // 3 right.
                                if (eff.stage == 0) {
                                    eff.start();
                                    eff.sprite.offsetX = eff.x;
                                    eff.sprite.offsetY = eff.y;
                                    eff.sprite.paint(g);
                                    eff.sprite.nextFrame(false);
                                    switch (eff.direction) {
                                        case 0:
                                            eff.y -= eff.speed;
                                            break;
                                        case 1:
                                            eff.y += eff.speed;
                                            break;
                                        case 2:
                                            eff.x -= eff.speed;
                                            break;
                                        case 3:
                                            eff.x += eff.speed;
                                            break;
                                    }
                                } else if (eff.stage == 1) {
                                    // Stage 1 plays at its current spot, stepping every second
                                    // frame, and ends once the last frame is reached.
                                    eff.sprite.paint(g);
                                    if (SceneCanvas.instance.frameIndex % 2 == 0) {
                                        eff.sprite.nextFrame(true);
                                    }
                                    if (eff.sprite.getFrameIndex() >= eff.sprite.getFrameCount() - 1) {
                                        System.out.println("打印测试 &&&&&");
                                        eff.active = false;
                                    }
                                }
                                g.translate(-screenX, -screenY);
                            }
                        }
                    }
                    // When no effect was active, the list is dropped.
                    if (anyActive != 0) {
                        game3.effects = null;
                    }
                    // The HUD frame is drawn over the map, then the numbers on top of it.
                    if (game3.background != null) {
                        graphics.drawImage(game3.background, 0, 0, 20);
                    }
                    // Power is drawn as a single number from digits1.
                    DrawUtil.drawNumber(graphics, game3.power, 46, 28, game3.digits1, 6, 9, 33);
                    // Under a minute, the minute digits are both 0; otherwise the minute is
                    // timeLeft / 60 and the seconds timeLeft % 60. For example, 125 seconds shows
                    // minute 2, then seconds 5 after the separator drawn from frame 10 of digits2.
                    if (game3.timeLeft < 60) {
                        DrawUtil.drawNumber(graphics, 0, 67, 19, game3.digits2, 9, 10, 20);
                        DrawUtil.drawNumber(graphics, 0, 79, 19, game3.digits2, 9, 10, 20);
                        DrawUtil.drawFrame(graphics, game3.digits2, 9, 10, 10, 92, 19, 17, 0);
                        DrawUtil.drawNumberSpaced(graphics, game3.timeLeft, 97, 19, game3.digits2, 9, 10, 3, 2, 20);
                    } else {
                        DrawUtil.drawNumber(graphics, 0, 67, 19, game3.digits2, 9, 10, 20);
                        DrawUtil.drawNumber(graphics, game3.timeLeft / 60, 79, 19, game3.digits2, 9, 10, 20);
                        DrawUtil.drawFrame(graphics, game3.digits2, 9, 10, 10, 92, 19, 17, 0);
                        DrawUtil.drawNumberSpaced(graphics, game3.timeLeft % 60, 97, 19, game3.digits2, 9, 10, 3, 2, 20);
                    }
                    // The coin score is drawn from digits1 near the bottom left.
                    DrawUtil.drawNumberSpaced(graphics, GameData.coinScore, 8, 306, game3.digits1, 6, 9, 1, 8, 20);
                    // Bonus levels show 0 as their level number.
                    if (DrawUtil.contains(GameData.bonusLevels, GameProgress.currentLevel)) {
                        DrawUtil.drawNumberSpaced(graphics, 0, 199, 12, game3.digits3, 11, 14, 3, 2, 20);
                    } else {
                        DrawUtil.drawNumberSpaced(graphics, GameProgress.currentLevel, 199, 12, game3.digits3, 11, 14, 3, 2, 20);
                    }
                    // Queued animations are drawn in map coordinates, including the shake.
                    graphics.translate(mapOffsetX, game3.shakeOffset + mapOffsetY);
                    int anyAnim = 1;
                    for (int i3 = 0; game3.animations != null && i3 < game3.animations.length; i3++) {
                        if (game3.animations[i3].playing) {
                            anyAnim = 0;
                        }
                        AnimEffect anim = game3.animations[i3];
                        if (anim.playing) {
                            anim.sprite.paint(graphics);
                            // The last frame is still painted before playing turns false, so each
                            // animation shows all its frames once.
                            if (anim.sprite.getFrameIndex() >= anim.sprite.getFrameCount() - 1) {
                                anim.playing = false;
                            }
                            anim.sprite.nextFrame(true);
                        }
                    }
                    // Once every queued animation has finished, the list is dropped and, while
                    // autoWalking, the path moves one step. When map.openPathCell refuses the next
                    // step, the automatic path ends and play resumes in mode 1.
                    if (anyAnim != 0) {
                        game3.animations = null;
                        if (game3.autoWalking) {
                            game3.pathStep++;
                            if (!game3.map.openPathCell(game3.pathStep)) {
                                game3.pathStep = 0;
                                game3.autoWalking = false;
                                game3.mode = 1;
                            }
                        }
                    }
                    graphics.translate(-mapOffsetX, -(game3.shakeOffset + mapOffsetY));
                    // The side panel is drawn and stepped without looping.
                    game3.hudPanel.paint(graphics);
                    game3.hudPanel.nextFrame(false);
                    Graphics g3 = graphics;
                    GameScreen screen2 = game3;
                    // While bombs is 2, each 60 ticks, counted only on drawn frames in mode 1,
                    // take one of the 10 gauge units. At 0 units bombs falls back to 1 and the
                    // gauge goes away.
                    if (GameData.player.bombs == 2) {
                        if (GameData.player.bombTimer > 0) {
                            if (screen2.mode == 1) {
                                GameData.player.bombTick++;
                            }
                            if (GameData.player.bombTick >= 60) {
                                GameData.player.bombTimer--;
                                GameData.player.bombTick = 0;
                            }
                        } else {
                            GameData.player.bombs--;
                        }
                        int x1 = 8;
                        // One device model draws the gauges 30 px in from the screen edge instead
                        // of 8.
                        if (Config.deviceModel.equals("N5800")) {
                            x1 = 30;
                        }
                        g3.drawImage(screen2.plan1Image, x1, SceneCanvas.instance.getHeight()>>1, 20);
                        // The bomb gauge sits at the left, mid-height, using icon frame 2 at
                        // anchor 36 (BOTTOM|LEFT).
                        DrawUtil.drawFrame(g3, screen2.planImage, screen2.planImage.getWidth(), screen2.planImage.getHeight() / 3, 2, x1, SceneCanvas.instance.getHeight()>>1, 36, 0);
                        if (GameData.player.bombTimer > 0) {
                            // The gauge fill is cropped from the top as units run out. With the 49
                            // px image each unit is 49 / 10 + 1 = 5 px, so 7 units left crop 15 px
                            // and draw the bottom 34.
                            int h1 = (10 - GameData.player.bombTimer) * (screen2.plan2Image.getHeight() / 10 + 1);
                            g3.drawRegion(screen2.plan2Image, 0, h1, screen2.plan2Image.getWidth() / 3, screen2.plan2Image.getHeight() - h1, 0, x1, (SceneCanvas.instance.getHeight()>>1) + 2 + h1, 20);
                        }
                    }
                    // The shield gauge mirrors the bomb gauge at the right edge, using drawRegion
                    // transform 2 (TRANS_MIRROR) and anchor 24 (TOP|RIGHT). When it runs out,
                    // shields drops to 1 and pushDist returns to 4.
                    if (GameData.player.shields == 2) {
                        if (GameData.player.shieldTimer > 0) {
                            if (screen2.mode == 1) {
                                GameData.player.shieldTick++;
                            }
                            if (GameData.player.shieldTick >= 60) {
                                GameData.player.shieldTimer--;
                                GameData.player.shieldTick = 0;
                            }
                        } else {
                            GameData.player.shields--;
                            GameData.player.pushDist = 4;
                        }
                        int x2 = 8;
                        if (Config.deviceModel.equals("N5800")) {
                            x2 = 30;
                        }
                        g3.drawRegion(screen2.plan1Image, 0, 0, screen2.plan1Image.getWidth(), screen2.plan1Image.getHeight(), 2, SceneCanvas.instance.getWidth() - x2, SceneCanvas.instance.getHeight()>>1, 24);
                        DrawUtil.drawFrame(g3, screen2.planImage, screen2.planImage.getWidth(), screen2.planImage.getHeight() / 3, 0, SceneCanvas.instance.getWidth() - x2, SceneCanvas.instance.getHeight()>>1, 40, 2);
                        if (GameData.player.shieldTimer > 0) {
                            // The shield and key fills take a 5 px wide column of plan2Image
                            // starting at x 5.
                            int w1 = 5;
                            int h1 = (10 - GameData.player.shieldTimer) * (screen2.plan2Image.getHeight() / 10 + 1);
                            g3.drawRegion(screen2.plan2Image, w1, h1, w1, screen2.plan2Image.getHeight() - h1, 2, SceneCanvas.instance.getWidth() - x2, (SceneCanvas.instance.getHeight()>>1) + 2 + h1, 24);
                        }
                    }
                    // The key gauge works like the shield gauge and is drawn at the same
                    // right-hand spot, with the 12x13 icon frame 1.
                    if (GameData.player.keys == 2) {
                        if (GameData.player.keyTimer > 0) {
                            if (screen2.mode == 1) {
                                GameData.player.keyTick++;
                            }
                            if (GameData.player.keyTick >= 60) {
                                GameData.player.keyTimer--;
                                GameData.player.keyTick = 0;
                            }
                        } else {
                            GameData.player.keys--;
                        }
                        int x3 = 8;
                        if (Config.deviceModel.equals("N5800")) {
                            x3 = 30;
                        }
                        g3.drawRegion(screen2.plan1Image, 0, 0, screen2.plan1Image.getWidth(), screen2.plan1Image.getHeight(), 2, SceneCanvas.instance.getWidth() - x3, SceneCanvas.instance.getHeight()>>1, 24);
                        DrawUtil.drawFrame(g3, screen2.planImage, 12, 13, 1, SceneCanvas.instance.getWidth() - x3, SceneCanvas.instance.getHeight()>>1, 40, 2);
                        if (GameData.player.keyTimer > 0) {
                            int w2 = 5;
                            int h2 = (10 - GameData.player.keyTimer) * (screen2.plan2Image.getHeight() / 10 + 1);
                            g3.drawRegion(screen2.plan2Image, w2, h2, w2, screen2.plan2Image.getHeight() - h2, 2, SceneCanvas.instance.getWidth() - x3, (SceneCanvas.instance.getHeight()>>1) + 2 + h2, 24);
                        }
                    }
                    // While invincible, the normal and hero sprites swap visibility every 6
                    // frames; after 5000 ms the normal sprite stays and invincibility ends. The
                    // 5000 ms keep running in other modes, but the check happens only in mode 1.
                    if (game3.mode == 1) {
                        if (GameData.player.invincible) {
                            if (SceneCanvas.instance.frameIndex % 6 == 0) {
                                GameData.player.sprite.visible = !GameData.player.sprite.visible;
                                GameData.player.heroSprite.visible = !GameData.player.heroSprite.visible;
                            }
                            if (System.currentTimeMillis() - GameData.player.invincibleSince >= 5000L) {
                                GameData.player.sprite.visible = true;
                                GameData.player.heroSprite.visible = false;
                                GameData.player.invincible = false;
                            }
                        }
                    } else if (game3.mode == 2) {
                        // State 0 draws the banner's first frame clipped to the upper half of the
                        // screen, rising 2 px per frame until its top is one frame height above
                        // centre.
                        if (game3.introState == 0) {
                            graphics.setClip(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight()>>1);
                            DrawUtil.drawFrame(graphics, game3.startImage, game3.startImage.getWidth(), game3.startImage.getHeight() / 3, 0, SceneCanvas.instance.getWidth()>>1, game3.introY, 17, 0);
                            if (game3.introY > (SceneCanvas.instance.getHeight()>>1) - game3.startImage.getHeight() / 3) {
                                game3.introY -= 2;
                            } else {
                                game3.introX = (short) (SceneCanvas.instance.getWidth()>>1);
                                game3.introState = 1;
                            }
                            graphics.setClip(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
                        } else if (game3.introState == 1) {
                            // State 1 slides the banner left 15 px per frame until it is off
                            // screen, then records the time for the countdown and starts play.
                            DrawUtil.drawFrame(graphics, game3.startImage, game3.startImage.getWidth(), game3.startImage.getHeight() / 3, 0, game3.introX, game3.introY, 17, 0);
                            if (game3.introX > -game3.startImage.getWidth() / 2) {
                                game3.introX = (short)(game3.introX - 15);
                            } else {
                                game3.lastTickMillis = GameProgress.now();
                                game3.mode = 1;
                            }
                        }
                    } else if (game3.mode == 8) {
                        // Mode 8 shows the dialog box with the wrapped message and a red hint line
                        // below it; any key returns to play.
                        game3.dialogPanel.paint(graphics);
                        game3.dialogPanel.nextFrame(false);
                        graphics.setColor(0);
                        int boxW = 190;
                        int boxH = 44;
                        if (Config.deviceModel.equals("N5800")) {
                            boxW = 240;
                            boxH = 47;
                        }
                        // Message lines start at the box's left edge and are spaced lineHeight + 1
                        // px apart.
                        for (int i4 = 0; i4 < game3.messageLines.length; i4++) {
                            graphics.drawString(game3.messageLines[i4], (SceneCanvas.instance.getWidth()>>1) - boxW / 2, (SceneCanvas.instance.getHeight()>>1) - boxH + (DrawUtil.lineHeight + 1) * i4, 20);
                        }
                        graphics.setColor(0xFF0000);
                        graphics.drawString("任意键继续", SceneCanvas.instance.getWidth()>>1, (SceneCanvas.instance.getHeight()>>1) + 52, 33);
                    } else {
                        // Modes 3 and 7 share the yes/no dialog branch further down; 4, 5 and 9
                        // are drawn here.
                        if (game3.mode != 3 && game3.mode != 7) {
                            if (game3.mode == 4) {
                                graphics.setColor(0x80408);
                                graphics.drawImage(game3.winImage, SceneCanvas.instance.getWidth()>>1, (SceneCanvas.instance.getHeight()>>1) - 10, 3);
                                int textY = (SceneCanvas.instance.getHeight()>>1) - 10 - game3.winImage.getHeight() / 2 + 62 - DrawUtil.lineHeight / 2;
                                graphics.setColor(0x1FF00);
                                // Elapsed time is timeLimit - timeLeft, shown as minutes and
                                // seconds with the seconds padded to two digits. For example, 7 s
                                // shows "00 : 07" and 75 s shows "01 : 15"; the minutes get a
                                // single leading 0.
                                if (GameData.timeLimit - game3.timeLeft < 60) {
                                    if (GameData.timeLimit - game3.timeLeft < 10) {
                                        graphics.drawString(new StringBuffer().append("00 : 0").append(GameData.timeLimit - game3.timeLeft).toString(), (SceneCanvas.instance.getWidth()>>1) - game3.winImage.getWidth() / 2 + 110, textY, 20);
                                    } else {
                                        graphics.drawString(new StringBuffer().append("00 : ").append(GameData.timeLimit - game3.timeLeft).toString(), (SceneCanvas.instance.getWidth()>>1) - game3.winImage.getWidth() / 2 + 110, textY, 20);
                                    }
                                } else if ((GameData.timeLimit - game3.timeLeft) % 60 < 10) {
                                    graphics.drawString(new StringBuffer().append("0").append((GameData.timeLimit - game3.timeLeft) / 60).append(" : 0").append((GameData.timeLimit - game3.timeLeft) % 60).toString(), (SceneCanvas.instance.getWidth()>>1) - game3.winImage.getWidth() / 2 + 110, textY, 20);
                                } else {
                                    graphics.drawString(new StringBuffer().append("0").append((GameData.timeLimit - game3.timeLeft) / 60).append(" : ").append((GameData.timeLimit - game3.timeLeft) % 60).toString(), (SceneCanvas.instance.getWidth()>>1) - game3.winImage.getWidth() / 2 + 110, textY, 20);
                                }
                                // Previous best, this run's score and the stars sit in rows 22 px
                                // apart, with stars 13 px apart.
                                graphics.drawString(new StringBuffer().append("").append(game3.bestRecord).toString(), (SceneCanvas.instance.getWidth()>>1) - game3.winImage.getWidth() / 2 + 110, textY + 22, 20);
                                graphics.drawString(new StringBuffer().append("").append(GameData.coinScore).toString(), (SceneCanvas.instance.getWidth()>>1) - game3.winImage.getWidth() / 2 + 110, textY + 44, 20);
                                for (int i5 = 0; i5 < game3.stars; i5++) {
                                    graphics.drawImage(game3.starImage, (SceneCanvas.instance.getWidth()>>1) - game3.winImage.getWidth() / 2 + 110 + 4 + i5 * 13, textY + 66 + DrawUtil.lineHeight / 2, 3);
                                }
                            } else if (game3.mode == 5) {
                                // The pause menu draws its list; in the volume panel the sound bar
                                // is drawn over it.
                                game3.menuPanel.paint(graphics);
                                game3.menuPanel.nextFrame(false);
                                if (game3.subMenu == 1) {
                                    game3.soundBar.paint(graphics);
                                    game3.soundBar.nextFrame(false);
                                }
                                // On six device models the two xoImage button frames swap sides,
                                // and the mode 9 prompt swaps its two labels the same way.
                                if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") || Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") || Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                                    DrawUtil.drawFrame(graphics, game3.xoImage, 25, 22, 0, (SceneCanvas.instance.getWidth()>>1) - 85, (SceneCanvas.instance.getHeight()>>1) + 55, 33, 0);
                                    DrawUtil.drawFrame(graphics, game3.xoImage, 25, 22, 1, (SceneCanvas.instance.getWidth()>>1) + 85, (SceneCanvas.instance.getHeight()>>1) + 55, 33, 0);
                                } else {
                                    DrawUtil.drawFrame(graphics, game3.xoImage, 25, 22, 1, (SceneCanvas.instance.getWidth()>>1) - 85, (SceneCanvas.instance.getHeight()>>1) + 55, 33, 0);
                                    DrawUtil.drawFrame(graphics, game3.xoImage, 25, 22, 0, (SceneCanvas.instance.getWidth()>>1) + 85, (SceneCanvas.instance.getHeight()>>1) + 55, 33, 0);
                                }
                            } else if (game3.mode == 9) {
                                // Mode 9 fills the screen black and wraps its fixed prompt to the
                                // screen width minus 10.
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
                                String text = "更多奇思妙想的关卡，更特色的游戏道具，更新颖的游戏玩法，请激活游戏。业务名称《迷宫夺宝》，需400点（人民币4元），一次激活终身使用，如您曾激活过本游戏则此次激活不扣费。";
                                String[] lines = DrawUtil.wrapText("更多奇思妙想的关卡，更特色的游戏道具，更新颖的游戏玩法，请激活游戏。业务名称《迷宫夺宝》，需400点（人民币4元），一次激活终身使用，如您曾激活过本游戏则此次激活不扣费。", SceneCanvas.instance.getWidth()-10);
                                graphics.setColor(0xFFFFFF);
                                for (int i3 = 0; i3 < lines.length; i3++) {
                                    graphics.drawString(lines[i3], 5, 10 + (DrawUtil.lineHeight + 1) * i3, 20);
                                }
                                if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") || Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") || Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                                    graphics.drawString("确定", SceneCanvas.instance.getWidth()-1, SceneCanvas.instance.getHeight()-1, 40);
                                    graphics.drawString("取消", 1, SceneCanvas.instance.getHeight()-1, 36);
                                } else {
                                    graphics.drawString("取消", SceneCanvas.instance.getWidth()-1, SceneCanvas.instance.getHeight()-1, 40);
                                    graphics.drawString("确定", 1, SceneCanvas.instance.getHeight()-1, 36);
                                }
                            }
                        } else {
                            game3.dialogPanel.paint(graphics);
                            game3.dialogPanel.nextFrame(false);
                            String message = null;
                            // The dialog text depends on the mode: 3 after time runs out on a
                            // normal level, 7 from the pause menu's third row.
                            if (game3.mode == 3) {
                                message = "挑战失败,是否继续挑战此关卡?";
                            } else if (game3.mode == 7) {
                                message = "是否退出游戏返回到主菜单界面?";
                            }
                            graphics.setColor(0);
                            int boxW2 = 190;
                            if (Config.deviceModel.equals("N5800")) {
                                boxW2 = 220;
                            }
                            // Dialog text is wrapped to 190 px, or 220 px on one device model, and
                            // starts 40 px above centre.
                            String[] lines2 = DrawUtil.wrapText(message, boxW2);
                            for (int i6 = 0; i6 < lines2.length; i6++) {
                                graphics.drawString(lines2[i6], (SceneCanvas.instance.getWidth()>>1) - boxW2 / 2, (SceneCanvas.instance.getHeight()>>1) - 40 + (DrawUtil.lineHeight + 1) * i6, 20);
                            }
                            int btnOff = 85;
                            if (Config.deviceModel.equals("N5800")) {
                                btnOff = 115;
                            }
                            if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") || Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") || Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                                DrawUtil.drawFrame(graphics, game3.xoImage, 25, 22, 0, (SceneCanvas.instance.getWidth()>>1) - btnOff, (SceneCanvas.instance.getHeight()>>1) + 55, 33, 0);
                                DrawUtil.drawFrame(graphics, game3.xoImage, 25, 22, 1, (SceneCanvas.instance.getWidth()>>1) + btnOff, (SceneCanvas.instance.getHeight()>>1) + 55, 33, 0);
                            } else {
                                DrawUtil.drawFrame(graphics, game3.xoImage, 25, 22, 1, (SceneCanvas.instance.getWidth()>>1) - btnOff, (SceneCanvas.instance.getHeight()>>1) + 55, 33, 0);
                                DrawUtil.drawFrame(graphics, game3.xoImage, 25, 22, 0, (SceneCanvas.instance.getWidth()>>1) + btnOff, (SceneCanvas.instance.getHeight()>>1) + 55, 33, 0);
                            }
                        }
                    }
                    // Floating score numbers are drawn last, above everything else.
                    game3.drawHitEffects(graphics);
                }
                // The debug overlay uses the map offsets without the shake and is drawn on every
                // frame, not only on drawn ones.
                graphics.translate(mapOffsetX, mapOffsetY);
                if (Config.showSprites && this.map != null) {
                    this.map.drawOverlay(graphics);
                }
                graphics.translate(-mapOffsetX, -mapOffsetY);
            }
        }
        // Only one direction key counts per frame, in the order 2 (left), 5 (right), 1 (up), 6
        // (down). These values match the MIDP Canvas game actions for those directions.
        if (phase == 2 && mode == 1 && ready) {
            if (DrawUtil.isPressed(SceneCanvas.instance.keysDown, 2)) {
                GameData.player.setDirection(2);
                GameData.player.move();
            } else if (DrawUtil.isPressed(SceneCanvas.instance.keysDown, 5)) {
                GameData.player.setDirection(3);
                GameData.player.move();
            } else if (DrawUtil.isPressed(SceneCanvas.instance.keysDown, 1)) {
                GameData.player.setDirection(0);
                GameData.player.move();
            } else if (DrawUtil.isPressed(SceneCanvas.instance.keysDown, 6)) {
                GameData.player.setDirection(1);
                GameData.player.move();
            } else {
                // keep walking until the player sits on a cell centre
                GameObject player = GameData.player;
                // With a 16 px cell, centres lie at x 8, 24, 40 and so on; at x 13, (13 - 8) % 16
                // = 5, so the player keeps moving.
                if ((player.x - Config.cellWidth / 2) % Config.cellWidth != 0 || (player.y - Config.cellHeight / 2) % Config.cellHeight != 0) {
                    player.move();
                }
            }
        }
    }

    /**
     * Queues an "effect" sprite animation at map position x, y. render plays each queued animation
     * once; when all have finished, it clears the list and, during the automatic path, takes the
     * next step.
     */
    public final void addEffect(int value, int x, int y) {
        AnimEffect effect = new AnimEffect("effect",2,x,y);
        this.animations = GameData.appendAnim(this.animations, effect);
    }

    /**
     * Shows each of the six item messages only once for as long as GameData.itemUsed lasts. The
     * call sites use index 0 for bombs, 1 for invincibility, 2 for shields, 3 for walls, 4 for
     * keys and 5 for time.
     */
    private void showMessage(int index) {
        if (GameData.itemUsed == null) {
            GameData.itemUsed = new byte[6];
        }
        if (GameData.itemUsed[index] == 0) {
            int width = 190;
            if (Config.deviceModel.equals("N5800")) {
                width = 240;
            }
            // Lines are wrapped to 190 px, or 240 px on one device model, and mode 8 then shows
            // them until a key is pressed.
            this.messageLines = DrawUtil.wrapText(GameData.messageTexts[index], width);
            GameData.itemUsed[index] = 1;
            this.mode = 8;
        }
    }

    /**
     * Applies the snapshot taken at the type 9 pickup to the freshly loaded level. Entity flags
     * are matched by index, so this relies on the reload creating entities in the same order and
     * number as when the snapshot was saved.
     */
    private void restoreSnapshot() {
        this.timeLeft = this.savedTime;
        // Each coin that was gone when the snapshot was taken lowers coinsLeft again, so the
        // remaining count matches.
        for (int i = 0; this.savedInactive != null && i < this.savedInactive.length; i++) {
            if (this.savedInactive[i] == 1) {
                this.entities.items[i].active = false;
                if (this.entities.items[i].itemType == 3) {
                    this.coinsLeft--;
                }
            }
            if (this.savedCollected[i] == 1) {
                this.entities.items[i].collected = true;
            }
        }
        // The saved map comes back before clearStuckEntities, which tests objects against this
        // restored map.
        this.map.loadFromGame();
        this.clearStuckEntities();
        // Open walls are applied after the flags, so hidden objects not yet collected are shown
        // again.
        if (this.savedWallsOpen == 1) {
            GameData.player.wallsOpen = true;
            this.toggleWalls();
        }
        // The hero returns to the spot where the type 9 item was taken.
        GameData.player.x = this.savedHeroPos[0];
        GameData.player.y = this.savedHeroPos[1];
        for (int j = 0; this.savedNpcPositions != null && j < this.savedNpcPositions.length; j++) {
            // An NPC returns to its saved spot only when its hit box there is clear of the map;
            // otherwise, or when a bomb had removed it, it keeps its spawn position.
            Npc npc = this.npcs[this.savedNpcPositions[j][2]];
            // The NPC's hit box, offset by hitBox[0] and hitBox[1] and sized hitBox[2] by
            // hitBox[3], is tested at the saved spot.
            if (!this.map.hitTest(new short[] {(short)(this.savedNpcPositions[j][0] + npc.hitBox[0]), (short)(this.savedNpcPositions[j][1] + npc.hitBox[1]), npc.hitBox[2], npc.hitBox[3]}, 0)) {
                npc.x = this.savedNpcPositions[j][0];
                npc.y = this.savedNpcPositions[j][1];
            }
        }
    }

    /**
     * A floating number starts with age 0 at the given screen point; values and coordinates are
     * stored as shorts.
     */
    private void addHitValue(int value, int x, int y) {
        this.hitX = DrawUtil.appendShort(this.hitX, x);
        this.hitY = DrawUtil.appendShort(this.hitY, y);
        this.hitValue = DrawUtil.appendShort(this.hitValue, value);
        this.hitTimer = DrawUtil.appendByte(this.hitTimer, 0);
    }

    /**
     * Each number rises 2 px per drawn frame while its age is below 20, so it shows for 10 frames
     * and ends 18 px above where it started. Finished entries stay in the arrays until every entry
     * has finished; then all four arrays are cleared.
     */
    private void drawHitEffects(Graphics graphics) {
        if (hitValue == null) {
            return;
        }
        int i = 0;
        int anyLeft = 0;
        while (i < hitValue.length) {
            if (hitTimer[i] < 20) {
                graphics.setColor(0xFF0000);
                DrawUtil.drawNumber(graphics, hitValue[i], hitX[i], hitY[i] - hitTimer[i], digits4, 6, 7, 33);
                hitTimer[i] = (byte)(hitTimer[i] + 2);
                anyLeft = 1;
            }
            i++;
        }
        if (anyLeft == 0) {
            hitX = null;
            hitY = null;
            hitValue = null;
            hitTimer = null;
        }
    }

    /**
     * Draws NPCs and the player so the player lands between the right NPCs. Scanning from the end,
     * playerIndex is the last NPC with a smaller y than the player, and the player is drawn right
     * after it. For example, NPC ys {40, 80, 120} and player y 100 give the order 40, 80, player,
     * 120. With no such NPC the player is drawn first.
     */
    private void drawSprites(Graphics graphics) {
        GameData.sortNpcs(this.npcs, 0);
        int playerIndex = -1;
        if (this.npcs != null) {
            for (int i = this.npcs.length - 1; i >= 0; i--) {
                if (playerIndex == -1 && GameData.player.y > this.npcs[i].y) {
                    playerIndex = i;
                }
            }
        }
        if (playerIndex == -1) {
            GameData.player.draw(graphics, mapOffsetX, this.shakeOffset + mapOffsetY);
            for (int i2 = 0; this.npcs != null && i2 < this.npcs.length; i2++) {
                this.npcs[i2].draw(graphics, mapOffsetX, this.shakeOffset + mapOffsetY);
            }
            return;
        }
        int i3 = 0;
        while (this.npcs != null && i3 < this.npcs.length) {
            this.npcs[i3].draw(graphics, mapOffsetX, this.shakeOffset + mapOffsetY);
            if (i3 == playerIndex) {
                GameData.player.draw(graphics, mapOffsetX, this.shakeOffset + mapOffsetY);
            }
            i3++;
        }
    }

    /**
     * Handles a key in phase 2 according to mode; keys in other phases are ignored. Leaving to the
     * cover screen clears SceneCanvas's gameScreen, stops the music and shows the main menu state.
     */
    public final void onKey(int key) {
        if (phase == 2) {
            // Any key closes a mode 8 message and resumes play.
            if (mode == 8) {
                mode = 1;
                return;
            }
            // In the quit dialog, CANCEL returns to the pause menu and SELECT leaves to the cover
            // screen.
            if (mode == 7) {
                if (key == KeyCodes.CANCEL) {
                    mode = 5;
                    return;
                }
                if (key == KeyCodes.SELECT) {
                    SceneCanvas.instance.gameScreen = null;
                    Main.self.stopMusic();
                    Main.self.showCover();
                    SceneCanvas.instance.coverScreen.state = MenuScreen.SHOW_MAIN;
                    return;
                }
            } else if (mode == 4) {
                // Any key on the win screen moves to the next level, or plays the last, 35, again.
                // It also unlocks that level if it is new, saves progress and reloads.
                if (GameProgress.currentLevel < 35) {
                    GameProgress.currentLevel++;
                }
                if (GameProgress.currentLevel > GameProgress.maxLevel) {
                    GameProgress.maxLevel = GameProgress.currentLevel;
                }
                GameProgress.save();
                Main.self.stopMusic();
                this.loadLevel(GameProgress.currentLevel);
                return;
            } else if (mode == 3) {
                // In the fail dialog, CANCEL leaves to the cover screen and SELECT retries the
                // level.
                if (key == KeyCodes.CANCEL) {
                    SceneCanvas.instance.gameScreen = null;
                    Main.self.stopMusic();
                    Main.self.showCover();
                    SceneCanvas.instance.coverScreen.state = MenuScreen.SHOW_MAIN;
                    return;
                }
                if (key == KeyCodes.SELECT) {
                    this.loadLevel(GameProgress.currentLevel);
                    return;
                }
            } else if (mode == 1) {
                // Key 48 jumps two cells in the facing direction, spending one key unit when it
                // lands. It works only with units left and from a cell centre.
                if (key == 48) {
                    // jump two cells ahead when standing on a cell centre
                    if (GameData.player.keyTimer > 0 && (GameData.player.x - Config.cellWidth / 2) % Config.cellWidth == 0 && (GameData.player.y - Config.cellHeight / 2) % Config.cellHeight == 0) {
                        short nx = GameData.player.x;
                        short ny = GameData.player.y;
                        switch (GameData.player.facing) {
                            case 0:
                                ny -= 2 * Config.cellHeight;
                                break;
                            case 1:
                                ny += 2 * Config.cellHeight;
                                break;
                            case 2:
                                nx -= 2 * Config.cellWidth;
                                break;
                            case 3:
                                nx += 2 * Config.cellWidth;
                                break;
                        }
                        boolean landed = false;
                        // The jump lands only when canMoveTo reports false for the target and the
                        // target lies within the map.
                        if (!GameData.player.canMoveTo(new short[] {nx, ny, 0, 0}, GameData.player.facing)) {
                            if (nx >= 0 && nx <= mapWidth && ny >= 0 && ny <= mapHeight) {
                                GameData.player.x = nx;
                                GameData.player.y = ny;
                                landed = true;
                            }
                        }
                        if (landed) {
                            GameData.player.keyTimer--;
                            if (GameData.player.keyTimer == 0) {
                                GameData.player.keys--;
                            }
                        }
                    }
                } else if (key == 8) {
                    // Key 8 spends one bomb unit on a new Effect in GameData; when the last unit
                    // is spent, bombs drops by one.
                    if (GameData.player.bombTimer > 0) {
                        GameData.appendEffect(new Effect());
                        GameData.player.bombTimer--;
                        if (GameData.player.bombTimer == 0) {
                            GameData.player.bombs--;
                        }
                    }
                }
                // The pause menu opens with the SELECT key on these six models and with the CANCEL
                // key elsewhere.
                if (Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") || Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") || Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")) {
                    if (key == KeyCodes.SELECT) {
                        this.subMenu = 0;
                        this.mode = 5;
                        return;
                    }
                } else if (key == KeyCodes.CANCEL) {
                    this.subMenu = 0;
                    this.mode = 5;
                    return;
                }
            } else if (mode == 5) {
                // In the main list, CANCEL resumes play; in the sound panel, it returns to the
                // list. SELECT or key 8 acts on the cursor: 0 resumes, 1 opens the sound panel, 2
                // opens the quit dialog.
                if (key == KeyCodes.CANCEL) {
                    if (this.subMenu == 0) {
                        this.mode = 1;
                        return;
                    }
                    if (this.subMenu == 1) {
                        // Returning from the volume panel shows the list again (action 7, frame
                        // 1).
                        this.menuPanel.setAction(7);
                        this.menuPanel.setFrame(1);
                        this.subMenu = 0;
                        return;
                    }
                } else if (key == KeyCodes.SELECT || key == 8) {
                    if (this.subMenu == 0) {
                        if (this.menuCursor == 0) {
                            this.mode = 1;
                            return;
                        }
                        if (this.menuCursor == 1) {
                            // Action 9 shows the volume panel, and the bar frame is volume / 20,
                            // so volume 60 shows frame 3.
                            this.menuPanel.setAction(9);
                            this.menuPanel.setFrame(0);
                            this.soundBar.setFrame(GameData.musicVolume / 20);
                            this.subMenu = 1;
                            return;
                        }
                        if (this.menuCursor == 2) {
                            this.mode = 7;
                            return;
                        }
                    }
                } else if (key == 1) {
                    if (this.subMenu == 0 && this.menuCursor > 0) {
                        this.menuCursor--;
                        this.menuPanel.setFrame(this.menuCursor);
                        return;
                    }
                } else if (key == 6) {
                    if (this.subMenu == 0 && this.menuCursor < 2) {
                        this.menuCursor++;
                        this.menuPanel.setFrame(this.menuCursor);
                        return;
                    }
                } else if (key == 5) {
                    // Volume moves in steps of 20 between 0 and 100, and the playing music follows
                    // if there is any. From 80, key 5 goes to 100 and a further press is ignored.
                    if (this.subMenu == 1 && GameData.musicVolume < 100) {
                        GameData.musicVolume += 20;
                        this.soundBar.setFrame(GameData.musicVolume / 20);
                        if (Main.music != null) {
                            Main.music.setVolume(GameData.musicVolume);
                        }
                        return;
                    }
                } else if (key == 2 && this.subMenu == 1 && GameData.musicVolume > 0) {
                    GameData.musicVolume -= 20;
                    this.soundBar.setFrame(GameData.musicVolume / 20);
                    if (Main.music != null) {
                        Main.music.setVolume(GameData.musicVolume);
                    }
                    return;
                }
            } else if (mode == 9) {
                if (key == KeyCodes.CANCEL) {
                    SceneCanvas.instance.gameScreen = null;
                    Main.self.stopMusic();
                    Main.self.showCover();
                    SceneCanvas.instance.coverScreen.state = MenuScreen.SHOW_MAIN;
                    return;
                }
                if (key == KeyCodes.SELECT) {
                    SmsOrderScreen.show();
                    return;
                }
            }
        }
    }

    /**
     * Shows or hides the objects placed inside walls, based on the player's wallsOpen. Only
     * objects that are pickable and not collected are touched, so taken items stay gone. In
     * selectMode the map selection follows as well.
     */
    public final void toggleWalls() {
        if (GameData.player.wallsOpen) {
            if (Config.selectMode) {
                this.map.selectItems();
            }
            for (int i2 = 0; i2 < this.entities.items.length; i2++) {
                if (this.entities.items[i2].pickable && !this.entities.items[i2].collected && !this.entities.items[i2].active) {
                    this.entities.items[i2].active = true;
                }
            }
            return;
        }
        for (int i3 = 0; i3 < this.entities.items.length; i3++) {
            if (this.entities.items[i3].pickable && !this.entities.items[i3].collected && this.entities.items[i3].active) {
                this.entities.items[i3].active = false;
            }
        }
        if (Config.selectMode) {
            this.map.clearSelection();
        }
    }

    /**
     * Frees objects whose spot is no longer blocked in the map: they become active and stop being
     * pickable, so toggleWalls no longer hides them.
     */
    public final void clearStuckEntities() {
        for (int i = 0; i < this.entities.items.length; i++) {
            if (this.entities.items[i].pickable && !this.entities.items[i].collected && !this.map.hitTest(new short[] {this.entities.items[i].x, this.entities.items[i].y, 0, 0}, 0)) {
                this.entities.items[i].pickable = false;
                this.entities.items[i].active = true;
            }
        }
    }

    /**
     * Touch input is turned into key codes. In play, the bottom-right 66x30 corner acts as
     * CANCEL. In dialogs and the pause menu, the two 44x24 boxes at y 188 act as CANCEL (right)
     * and SELECT (left).
     */
    public final void onPointerPressed(int x, int y) {
        if (phase == 2) {
            // During play, a touch in the bottom-right corner opens the pause menu through CANCEL;
            // on six device models it is handled as CANCEL and does not open the menu.
            if (mode == 1) {
                if (DrawUtil.inRect(SceneCanvas.instance.getWidth() - 66, SceneCanvas.instance.getHeight() - 30, 66, 30, x, y, 0, 0)) {
                    onKey(KeyCodes.CANCEL);
                    return;
                }
            } else if (mode == 5 || mode == 7 || mode == 3) {
                if (DrawUtil.inRect(SceneCanvas.instance.getWidth() - 16 - 44, 188, 44, 24, x, y, 0, 0)) {
                    onKey(KeyCodes.CANCEL);
                    return;
                }
                if (DrawUtil.inRect(16, 188, 44, 24, x, y, 0, 0)) {
                    onKey(KeyCodes.SELECT);
                }
            }
        }
    }
}

/*
 * Drives level play through the emulated phone. Each test clears the stars and any game, walks to
 * the main menu and presses Fire, so it starts in level 1. Private GameScreen fields are then read
 * or set by name through Phone.get and Phone.set. Play supplies the shared steps: waiting for
 * play, removing the enemies, and putting the hero on an item. continueFromTheSave reloads saved
 * progress and opens the level cards, so a win's stars can be checked on them. Most direct changes
 * to game state are made while holding the lock on SceneCanvas.instance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Main;
import com.Phone;
import com.SceneCanvas;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing a level: loading, walking, the clock, coins and the win, the fail dialog, the pause menu
 * and the HUD.
 */
public class LevelTest {
    /**
     * Starts the emulated phone once for the whole class; every test reuses it.
     */
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    /**
     * Resets to a state without progress, then enters level 1 the way a player does, with Fire on
     * the first main-menu item.
     */
    @Before
    public void level1() {
        // The resets and the sound prompt run under the canvas lock, so no other holder of that
        // lock sees them half done.
        synchronized (SceneCanvas.instance) {
            GameData.levelStars = null;
            SceneCanvas.instance.gameScreen = null;
            Main.self.showSoundSet();
        }
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
    }

    private static GameScreen game() {
        return Play.game();
    }

    private static int timeLeft() {
        // timeLeft is a short field of GameScreen, read by name; the boxed Short is unboxed for
        // arithmetic and asserts.
        return ((Short) Phone.get(game(), "timeLeft")).intValue();
    }

    /**
     * Reads the saved progress back as a start does, then opens Continue from the main menu.
     */
    private static void continueFromTheSave(int saved) {
        synchronized (SceneCanvas.instance) {
            // After the reset, maxLevel is what the record store held, which the next line checks
            // before any key is pressed.
            GameProgress.reset();
            Main.self.showCover();
        }
        assertEquals("saved", saved, GameProgress.maxLevel);
        Phone.await("main menu", () -> SceneCanvas.instance.coverScreen.state == MenuScreen.SHOW_MAIN);
        // Right moves the selection from Start to Continue, and Fire opens the level cards.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals(MenuScreen.SHOW_CARDS, SceneCanvas.instance.coverScreen.state);
    }

    @Test
    public void levelLoadsThenTheBannerThenPlay() {
        // Right after Fire the screen is in phase 1; Play.awaitPlay waits for phase 2.
        assertEquals(1, ((Byte) Phone.get(game(), "phase")).intValue());
        Phone.sleep(300);
        // Accepts either non-empty loading text or a dot count of 0, since after 300 ms the dots
        // may be at either point of their cycle.
        assertTrue("the loading dots", ((String) Phone.get(game(), "loadingText")).length() > 0 || ((Byte) Phone.get(game(), "dotCount")).intValue() == 0);
        // Mode 2 is the level banner, and the music must already be playing when it shows.
        Phone.await("the banner", () -> game().mode == 2);
        assertEquals(Player.STARTED, Main.music.player.getState());
        // The banner's y is sampled so the next wait can require it to move up, before it slides
        // away and introState reaches 1.
        int y = ((Short) Phone.get(game(), "introY")).intValue();
        Phone.await("the banner rises", () -> ((Short) Phone.get(game(), "introY")).intValue() < y);
        Phone.await("the banner slides away", () -> ((Byte) Phone.get(game(), "introState")).intValue() == 1);
        Play.awaitPlay();
        // Once play starts, the banner has gone off the left edge, to x = -60 or less.
        assertTrue(((Short) Phone.get(game(), "introX")).intValue() <= -60);
    }

    @Test
    public void heroWalksCellToCellWallsStopItAndTheClockRunsInPlayOnly() {
        Play.awaitPlay();
        // With no enemies nothing can stop or hurt the hero during the walk.
        Play.calm();
        GameObject hero = GameData.player;
        // Cell centres sit at 8 + 16k, so the start 24,24 is the centre of cell 1,1.
        assertEquals(24, hero.x);
        assertEquals(24, hero.y);
        // Right and Left are held for 200 ms each, and x stays 24 because walls close both sides
        // of the start cell.
        Phone.hold(Phone.RIGHT, 200);
        Phone.hold(Phone.LEFT, 200);
        assertEquals("walls on both sides", 24, hero.x);
        // A 60 ms tap is shorter than one cell's walk, yet the hero goes on to the next centre, 24
        // + 16 = 40, and stops there.
        Phone.hold(Phone.DOWN, 60);
        Phone.await("walks on to the cell centre", () -> hero.y == 40);
        Phone.sleep(200);
        assertEquals(40, hero.y);
        Phone.hold(Phone.DOWN, 300);
        // (y - 8) % 16 == 0 holds only at a centre, for example 56 - 8 = 48; the wait lets the
        // longer hold finish on one.
        Phone.await("a cell centre", () -> (hero.y - 8) % 16 == 0);
        assertTrue(hero.y > 40);
        assertEquals(24, hero.x);

        int before = timeLeft();
        Phone.sleep(2100);
        int after = timeLeft();
        // About 2.1 s of play must cost between 1 and 3 clock seconds, a range that absorbs timing
        // slack around the sleep.
        assertTrue(before - after >= 1 && before - after <= 3);
        // Right soft in play opens the pause menu, mode 5.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, game().mode);
        Phone.sleep(1500);
        assertEquals("stopped while paused", after, timeLeft());
    }

    @Test
    public void coinsScoreAndTheLastWinsThenAKeyOpensTheNextLevel() {
        Play.awaitPlay();
        Play.calm();
        // Level 1 starts with 50 coins.
        assertEquals(50, ((Short) Phone.get(game(), "coinsLeft")).intValue());
        int score = GameData.coinScore;
        // Each pass takes the first active type-3 item, a coin, until none is left.
        for (GameObject coin = Play.find(3); coin != null; coin = Play.find(3)) {
            // Just before the last coin, power and the clock are pinned so the win's star count is
            // fixed and known.
            if (((Short) Phone.get(game(), "coinsLeft")).intValue() == 1) {
                synchronized (SceneCanvas.instance) {
                    game().power = 1;
                    Phone.set(game(), "timeLeft", Short.valueOf((short) 5));
                }
            }
            Play.stepOnto(3);
            // Each coin adds 20, and the expected score is advanced inside the assertion.
            assertEquals(score += 20, GameData.coinScore);
        }
        // Taking the last coin ends the level in the win mode, 4.
        assertEquals(4, game().mode);
        short stars = ((Short) Phone.get(game(), "stars")).shortValue();
        assertEquals("two of three power lost, 5 s left: (1000 + 100 + 500) / 2500", 1, stars);
        assertEquals(stars, GameData.levelStars[0]);
        // The stored best score is the coin score: 50 coins at 20 each give 1000.
        assertEquals(1000, GameData.levelBestScores[0]);
        // More than 10000 pixels of that colour are taken as the win screen being drawn.
        assertTrue("the win screen", Phone.count(Phone.screen(), 0xF5DEB3) > 10000);

        // Fire on the win screen moves on to level 2 and raises maxLevel to 2, which the save then
        // holds.
        Phone.press(Phone.FIRE);
        assertEquals(2, GameProgress.currentLevel);
        assertEquals(2, GameProgress.maxLevel);
        Play.awaitPlay();

        continueFromTheSave(2);
        // Maps a star count to the card's pixels of the star colour: 0, 100, 200 or 273; here 1
        // star must give 100.
        assertEquals("its stars", new int[] {0, 100, 200, 273}[stars], Phone.count(Phone.screen(), 0xFFE000));
    }

    @Test
    public void theLastLevelsWinKeyPlaysItAgain() {
        // Level 35 is the last card.
        Play.level(35);
        Play.calm();
        synchronized (SceneCanvas.instance) {
            // With maxLevel already 35 and one coin left, a single pickup wins.
            GameProgress.maxLevel = 35;
            Phone.set(game(), "coinsLeft", Short.valueOf((short) 1));
        }
        Play.stepOnto(3);
        assertEquals(4, game().mode);
        Phone.press(Phone.FIRE);
        // On the last level Fire does not advance: the current level and maxLevel both stay 35,
        // and the level loads again.
        assertEquals(35, GameProgress.currentLevel);
        assertEquals(35, GameProgress.maxLevel);
        Play.awaitPlay();

        continueFromTheSave(35);
        // Cards run seven to a row, so from the first card 4 Downs give 28 and 6 Rights give 34,
        // the index of level 35; the cursor clamps at the last open card, so it ends there either
        // way.
        for (int i = 0; i < 10; i++) {
            Phone.press(i < 4 ? Phone.DOWN : Phone.RIGHT);
        }
        assertTrue("its stars", Phone.count(Phone.screen(), 0xFFE000) > 0);
        // Left soft plays the card under the cursor.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("the last card", 35, GameProgress.currentLevel);
        Play.awaitPlay();
    }

    @Test
    public void everyOpenCellOfLevel3HoldsACoin() {
        Play.level(3);
        int open = 0;
        // Tests the centre of every 16-pixel cell against the map; a false hitTest counts the cell
        // as open.
        for (int x = 8; x < GameScreen.mapWidth; x += 16) {
            for (int y = 8; y < GameScreen.mapHeight; y += 16) {
                open += game().map.hitTest(new short[] {(short) x, (short) y, 0, 0}, 0) ? 0 : 1;
            }
        }
        int taken = 0;
        for (int i = 0; i < game().map.spriteIds.length; i++) {
            // enemies stand on coins; the hero and the items take their cells
            taken += GameData.tileTypes[game().map.spriteIds[i] - 1] > 30 ? 0 : 1;
        }
        // The coins must equal the open cells minus the cells that sprites of tile type 30 or less
        // take.
        assertEquals(open - taken, ((Short) Phone.get(game(), "coinsLeft")).intValue());
    }

    @Test
    public void timeOutOpensTheFailDialog() {
        Play.awaitPlay();
        Play.calm();
        // With 1 s left the clock runs out soon, and mode 3, the fail dialog, opens.
        Phone.set(game(), "timeLeft", Short.valueOf((short) 1));
        Phone.await("fail dialog", () -> game().mode == 3);
        // Left soft tries again: the clock refills to the level's limit and the level stays 1.
        Phone.press(Phone.LEFT_SOFT);
        Play.awaitPlay();
        assertEquals("tried again", GameData.timeLimit, timeLeft());
        assertEquals(1, GameProgress.currentLevel);

        Phone.set(game(), "timeLeft", Short.valueOf((short) 1));
        Phone.await("fail dialog", () -> game().mode == 3);
        // A touch on the right side of the dialog leaves for the cover menu and drops the game
        // screen.
        Phone.touch(200, 200);
        assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
        assertEquals(MenuScreen.SHOW_MAIN, SceneCanvas.instance.coverScreen.state);
        assertNull(game());
    }

    @Test
    public void pauseMenuResumesSetsTheVolumeAndQuits() {
        Play.awaitPlay();
        Play.calm();
        // A touch near the bottom right of the 240-pixel-wide screen opens the pause menu, as
        // right soft does.
        Phone.touch(230, 310);
        assertEquals(5, game().mode);
        SpriteAnimation menu = (SpriteAnimation) Phone.get(game(), "menuPanel");
        // Down moves the panel to frame 1, and left soft opens that entry's volume submenu.
        Phone.press(Phone.DOWN);
        assertEquals(1, menu.getFrameIndex());
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(1, ((Byte) Phone.get(game(), "subMenu")).intValue());
        int volume = GameData.musicVolume;
        // Each Left or Right changes the volume by 20, and the bar shows volume / 20; for example,
        // 60 shows frame 3.
        Phone.press(Phone.LEFT);
        assertEquals(volume - 20, GameData.musicVolume);
        assertEquals(GameData.musicVolume / 20, ((SpriteAnimation) Phone.get(game(), "soundBar")).getFrameIndex());
        Phone.press(Phone.RIGHT);
        assertEquals(volume, GameData.musicVolume);
        // Right soft inside the submenu goes back to the list and keeps the game paused.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("back to the list", 0, ((Byte) Phone.get(game(), "subMenu")).intValue());
        assertEquals(5, game().mode);

        // Up back to the first entry, then Fire resumes; right soft then opens the menu and right
        // soft again closes it.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        assertEquals("resume", 1, game().mode);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals("right soft on the list resumes", 1, game().mode);

        // Two Downs reach the third entry, where left soft asks to quit in mode 7.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals("quit dialog", 7, game().mode);
        // A touch on the right answers no and returns to the pause menu; Fire asks again, and a
        // touch on the left quits to the cover.
        Phone.touch(200, 200);
        assertEquals(5, game().mode);
        Phone.press(Phone.FIRE);
        Phone.touch(30, 200);
        assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
        assertEquals(MenuScreen.SHOW_MAIN, SceneCanvas.instance.coverScreen.state);
    }

    /**
     * A digit sheet whose frame k is drawn in colour 0x800000 + k.
     */
    private static Image sheet(int w, int h) {
        int[] pixels = new int[w * 11 * h];
        for (int i = 0; i < pixels.length; i++) {
            // i % (w * 11) is the column within the row, and dividing by w gives the frame; for
            // example, w = 6 and column 20 give frame 3. 0xFF in the top byte makes the pixel
            // opaque.
            pixels[i] = 0xFF800000 + i % (w * 11) / w;
        }
        // processAlpha false makes every pixel opaque.
        return Image.createRGBImage(pixels, w * 11, h, false);
    }

    private static String digits(int[] screen, int y, int[] xs) {
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < xs.length; i++) {
            // The screen is read as rows of 240 pixels; the frame-10 colour gives ':', other sheet
            // colours give their frame as a digit, and anything else gives '?'.
            int p = screen[y * 240 + xs[i]];
            text.append(p == 0x80000A ? ":" : (p & 0xFFFF00) == 0x800000 ? String.valueOf(p & 0xFF) : "?");
        }
        return text.toString();
    }

    @Test
    public void hudShowsPowerTimeScoreAndLevel() {
        Play.awaitPlay();
        Play.calm();
        // Pausing first stops the clock, so the pinned values stay as set while the frame is
        // drawn.
        Phone.press(Phone.RIGHT_SOFT);
        synchronized (SceneCanvas.instance) {
            // The three digit fonts are replaced by coloured sheets, so each drawn digit can be
            // read back from one pixel's colour.
            Phone.set(game(), "digits1", sheet(6, 9));
            Phone.set(game(), "digits2", sheet(9, 10));
            Phone.set(game(), "digits3", sheet(11, 14));
            // 65 s must show as 01:05, and a score of 340 as the eight digits 00000340.
            Phone.set(game(), "timeLeft", Short.valueOf((short) 65));
            GameData.coinScore = 340;
        }
        int[] screen = Phone.screen();
        assertEquals("power", "3", digits(screen, 24, new int[] {46}));
        assertEquals("01:05", digits(screen, 24, new int[] {71, 83, 92, 101, 113}));
        assertEquals("00000340", digits(screen, 310, new int[] {10, 17, 24, 31, 38, 45, 52, 59}));
        // The level number is drawn as two digits, so level 1 shows as 01.
        assertEquals("01", digits(screen, 18, new int[] {204, 218}));

        Phone.set(game(), "timeLeft", Short.valueOf((short) 9));
        screen = Phone.screen();
        // 9 s shows with leading zeros as 00:09.
        assertEquals("00:09", digits(screen, 24, new int[] {71, 83, 92, 101, 113}));
        assertFalse(GameData.player.lifeState == 2);
    }
}

/*
 * Exercises the cover menu through key presses and touches on the emulated phone. Each test clears
 * progress and stars, shows the sound prompt, and lets Phone.toMainMenu bring up the main menu on
 * item 0. The menu's fields (selection, card cursor, scroll offset, sprites) are read by name
 * through Phone.get. select counts Rights from item 0 before Fire, so its argument is the item
 * index: 1 Continue, 3 Sound, 4 About, 5 Help and 6 Exit, as the tests show. For the About and
 * Help screens, the state value equals that index.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Main;
import com.Phone;
import com.SceneCanvas;

import javax.microedition.media.Player;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The cover menu: loading bar, the seven main menu items and the screens they open.
 */
public class MenuTest {
    @BeforeClass
    public static void start() throws Exception {
        // Starts the emulated phone once for the whole class.
        Phone.start();
    }

    /**
     * Each test starts on a fresh main menu with no progress, after the sound prompt.
     */
    @Before
    public void mainMenu() {
        // The resets and the prompt run under the canvas lock before the menu is reached.
        synchronized (SceneCanvas.instance) {
            GameProgress.reset();
            GameData.levelStars = null;
            Main.self.showSoundSet();
        }
        Phone.toMainMenu();
    }

    private static MenuScreen menu() {
        return SceneCanvas.instance.coverScreen;
    }

    private static SpriteAnimation sprite(String name) {
        return (SpriteAnimation) Phone.get(menu(), name);
    }

    /**
     * Relies on the selection being on item 0, since Right stops at the last item rather than
     * wrapping.
     */
    private static void select(int item) {
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void loadingBarRunsThroughItsFramesThenTheMenuMusicStarts() {
        synchronized (SceneCanvas.instance) {
            Main.self.showSoundSet();
        }
        // Left soft answers the sound prompt with sound on, which starts the loading state.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(MenuScreen.LOADING, menu().state);
        int last = 0;
        // Polls every 5 ms and keeps the highest frame seen, which must be the bar's last frame.
        while (menu().state == MenuScreen.LOADING) {
            last = Math.max(last, sprite("loadingBar").getFrameIndex());
            Phone.sleep(5);
        }
        assertEquals(sprite("loadingBar").getFrameCount() - 1, last);
        assertEquals(MenuScreen.SHOW_MAIN, menu().state);
        assertEquals(Player.STARTED, Main.music.player.getState());

        synchronized (SceneCanvas.instance) {
            // Music is stopped and the prompt shown again, so that right soft can answer it with
            // sound off.
            Main.self.stopMusic();
            Main.self.showSoundSet();
        }
        Phone.press(Phone.RIGHT_SOFT);
        Phone.await("main menu", () -> menu().state == MenuScreen.SHOW_MAIN);
        assertNull("no music at volume 0", Main.music);
    }

    @Test
    public void mainMenuStepsThroughSevenItems() {
        // Maps an item to the menu sprite's frame; item 2 has none, marked -1, and is checked by
        // its drawn colour instead.
        int[] frames = {0, 1, -1, 2, 3, 4, 5};
        for (int item = 0; item < 7; item++) {
            assertEquals(item, ((Byte) Phone.get(menu(), "selectedIndex")).intValue());
            if (item == 2) {
                int[] screen = Phone.screen();
                int red = 0;
                // Scans rows 270 to 304 for strongly red pixels: red above 0xC0 with low green and
                // blue.
                for (int i = 270 * 240; i < 305 * 240; i++) {
                    red += (screen[i] & 0xFF0000) > 0xC00000 && (screen[i] & 0xFFFF) < 0x4040 ? 1 : 0;
                }
                assertTrue("item 2 is red text", red > 10);
            } else {
                assertEquals(frames[item], sprite("mainMenu").getFrameIndex());
            }
            Phone.press(Phone.RIGHT);
        }
        // The selection clamps: a seventh Right leaves item 6, and nine Lefts stop at 0.
        assertEquals("the last item stays", 6, ((Byte) Phone.get(menu(), "selectedIndex")).intValue());
        for (int i = 0; i < 9; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals("the first item stays", 0, ((Byte) Phone.get(menu(), "selectedIndex")).intValue());
        assertEquals(0, sprite("mainMenu").getFrameIndex());
    }

    @Test
    public void startWithoutProgressPlaysLevelOne() {
        Phone.press(Phone.FIRE);
        assertEquals(SceneCanvas.STATE_GAME, SceneCanvas.state);
        assertEquals(1, GameProgress.currentLevel);
        Play.awaitPlay();
    }

    @Test
    public void startWithProgressAsksBeforeClearingIt() {
        // Progress is set up as if saved: levels up to 4 are open and the item flags are set.
        GameProgress.maxLevel = 4;
        GameData.levelStars = new short[35];
        GameData.levelBestScores = new short[35];
        GameData.itemUsed = new byte[] {1, 1, 1, 1, 1, 1};
        Phone.press(Phone.FIRE);
        // Start now asks first; right soft answers no and keeps the stars.
        assertEquals(MenuScreen.CONFIRM_RESTART, menu().state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(MenuScreen.SHOW_MAIN, menu().state);
        assertNotNull(GameData.levelStars);

        Phone.press(Phone.FIRE);
        // 240 - 16 - 20 = 204 lies in the right touch box.
        Phone.touch(240 - 16 - 20, 200);
        assertEquals("the right touch box answers no", MenuScreen.SHOW_MAIN, menu().state);

        Phone.press(Phone.FIRE);
        // Left soft answers yes: the stars and best scores are dropped, both levels go back to 1,
        // and the item flags are cleared.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(SceneCanvas.STATE_GAME, SceneCanvas.state);
        assertNull(GameData.levelStars);
        assertNull(GameData.levelBestScores);
        assertEquals(1, GameProgress.maxLevel);
        assertEquals(1, GameProgress.currentLevel);
        assertEquals(0, GameData.itemUsed[0] + GameData.itemUsed[5]);
        Play.awaitPlay();
    }

    @Test
    public void continueOpensTheCardsOfTheOpenLevels() {
        // Continue does nothing while no progress exists.
        select(1);
        assertEquals("nothing without progress", MenuScreen.SHOW_MAIN, menu().state);

        // Ten levels open; level 1 has one star and level 2 two, which draw 100 + 200 = 300 pixels
        // of the star colour.
        GameProgress.maxLevel = 10;
        GameData.levelStars = new short[35];
        GameData.levelStars[0] = 1;
        GameData.levelStars[1] = 2;
        Phone.press(Phone.FIRE);
        assertEquals(MenuScreen.SHOW_CARDS, menu().state);
        assertEquals("one star and two stars", 300, Phone.count(Phone.screen(), 0xFFE000));

        // Cards run seven to a row: from card 0, Right then Down gives 1 + 7 = 8.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        assertEquals(8, ((Byte) Phone.get(menu(), "cardCursor")).intValue());
        // Another Down would give 15, past the open cards 0 to 9, so the cursor stays at 8.
        Phone.press(Phone.DOWN);
        assertEquals("no row below within the open levels", 8, ((Byte) Phone.get(menu(), "cardCursor")).intValue());
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals("stops at the last open level", 9, ((Byte) Phone.get(menu(), "cardCursor")).intValue());
        // Up gives 9 - 7 = 2, and Left gives 1.
        Phone.press(Phone.UP);
        Phone.press(Phone.LEFT);
        assertEquals(1, ((Byte) Phone.get(menu(), "cardCursor")).intValue());

        // Leaving the cards puts the side panels back at offsets 44 and 308.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(MenuScreen.SHOW_MAIN, menu().state);
        assertEquals(44, sprite("leftPanel").offsetX);
        assertEquals(308, sprite("rightPanel").offsetY);

        // The cursor is kept across the trip back, so left soft plays card 1, which is level 2.
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(SceneCanvas.STATE_GAME, SceneCanvas.state);
        assertEquals("the chosen level", 2, GameProgress.currentLevel);
        Play.awaitPlay();
    }

    @Test
    public void soundItemChangesTheVolumeTheGameThenPlaysAt() {
        select(3);
        assertEquals(MenuScreen.SHOW_SOUND, menu().state);
        // The bar frame is volume / 20: it starts at frame 4, and two Lefts give 40 and frame 2.
        assertEquals(4, sprite("volumeBar").getFrameIndex());
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        assertEquals(40, GameData.musicVolume);
        assertEquals(2, sprite("volumeBar").getFrameIndex());
        // The volume clamps at 100 going up and at 0 going down.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.RIGHT);
        }
        assertEquals(100, GameData.musicVolume);
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.LEFT);
        }
        assertEquals(0, GameData.musicVolume);
        assertEquals(0, sprite("volumeBar").getFrameIndex());
        // One Right from 0 gives 20, and right soft returns to the menu keeping that value.
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(MenuScreen.SHOW_MAIN, menu().state);
        assertEquals(20, GameData.musicVolume);

        // Three Lefts go back from Sound to Start; the game then plays its music at the chosen 20.
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.LEFT);
        }
        Phone.press(Phone.FIRE);
        Play.awaitPlay();
        assertEquals(Player.STARTED, Main.music.player.getState());
        assertEquals(20, GameData.musicVolume);
    }

    @Test
    public void aboutAndHelpScrollWithinTheirEnds() {
        // help.txt splits into 12 items; the six message texts are items 0, 1, 3, 4, 5 and 8, in
        // that order.
        String[] items = DrawUtil.splitSection(DrawUtil.readResource("/bin/help.txt"), "item:", "itemEnd", "\t");
        assertEquals(12, items.length);
        String[] messages = {items[0], items[1], items[3], items[4], items[5], items[8]};
        for (int i = 0; i < 6; i++) {
            assertEquals(messages[i], GameData.messageTexts[i]);
        }
        assertEquals(12, ((short[]) Phone.get(menu(), "itemIndices")).length);

        // Each pair holds a menu item and its screen's line count: the about lines and the help
        // total.
        int[][] screens = {{4, ((String[]) Phone.get(menu(), "aboutLines")).length}, {5, ((Short) Phone.get(menu(), "totalLineCount")).intValue()}};
        int visible = ((Byte) Phone.get(menu(), "visibleLineCount")).intValue();
        for (int s = 0; s < screens.length; s++) {
            select(screens[s][0]);
            assertEquals(screens[s][0], menu().state);
            assertTrue("the text is longer than the window", screens[s][1] > visible);
            // Forty Downs are more than either text needs, so the offset clamps at lines minus
            // visible lines; one Up then lowers it by one.
            for (int i = 0; i < 40; i++) {
                Phone.press(Phone.DOWN);
            }
            assertEquals(screens[s][1] - visible, ((Byte) Phone.get(menu(), "scrollOffset")).intValue());
            Phone.press(Phone.UP);
            assertEquals(screens[s][1] - visible - 1, ((Byte) Phone.get(menu(), "scrollOffset")).intValue());
            // Leaving the screen resets the offset to 0.
            Phone.press(Phone.RIGHT_SOFT);
            assertEquals(MenuScreen.SHOW_MAIN, menu().state);
            assertEquals(0, ((Byte) Phone.get(menu(), "scrollOffset")).intValue());
            // Six Lefts bring the selection back to item 0 for the next select.
            for (int i = 0; i < 6; i++) {
                Phone.press(Phone.LEFT);
            }
        }
        String[] lines = (String[]) Phone.get(menu(), "helpLines");
        for (int i = 0; i < lines.length; i++) {
            // Every help line fits in 180 pixels of the game's font.
            assertTrue(lines[i], DrawUtil.font.stringWidth(lines[i]) <= 180);
        }
    }

    @Test
    public void exitAsksTwice() {
        // Exit asks twice: right soft answers no to the first question, and left soft answers yes
        // and opens the second.
        select(6);
        assertEquals(MenuScreen.CONFIRM_EXIT, menu().state);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(MenuScreen.SHOW_MAIN, menu().state);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(MenuScreen.CONFIRM_EXIT2, menu().state);
    }
}

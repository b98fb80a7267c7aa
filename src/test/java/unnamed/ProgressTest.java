/*
 * Checks what outlasts a restart of the MIDlet: saved progress and the default settings. It also
 * checks music playback, pausing on hide, the logo and the SMS order screen. The phone is started
 * with file-backed record stores in a fresh temporary home, so saves survive each Phone.start
 * within the progress test. Methods run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Main;
import com.Phone;
import com.SceneCanvas;

import java.io.File;

import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Saved progress, the default settings, music, pausing on hide, the logo and the billing stand-in.
 * The progress test starts the MIDlet again, after which the emulator's screen is no
 * longer read, so it runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ProgressTest {
    @BeforeClass
    public static void start() throws Exception {
        // createTempFile supplies a unique name; the file is removed and a directory made in its
        // place, so no records exist yet.
        File home = File.createTempFile("home", "");
        home.delete();
        home.mkdirs();
        // the record stores go to files under the user's home, kept across the MIDlet's starts
        System.setProperty("user.home", home.getPath());
        Phone.start("--rms", "file");
    }

    @Test
    public void progressSavedOnAWinComesBackAtEachStartUntilANewGame() throws Exception {
        // First-start defaults: an empty device model, music on, the four option flags off and no
        // saved stars.
        assertEquals("", Config.deviceModel);
        assertTrue(Config.musicEnabled);
        assertFalse(Config.selectMode || Config.useImageCache || Config.showSprites || Config.showDebug);
        assertNull("no record yet", GameData.levelStars);

        synchronized (SceneCanvas.instance) {
            Main.self.showSoundSet();
        }
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        Play.awaitPlay();
        Play.calm();
        // One coin left, so a single pickup wins level 1.
        Phone.set(Play.game(), "coinsLeft", Short.valueOf((short) 1));
        Play.stepOnto(3);
        assertEquals(4, Play.game().mode);
        short stars = GameData.levelStars[0];
        // Fire saves the win and loads level 2; the music is stopped before the restart so no
        // player is left running.
        Phone.press(Phone.FIRE);
        Main.self.stopMusic();

        Phone.start("--rms", "file");
        assertEquals(2, GameProgress.maxLevel);
        assertEquals(stars, GameData.levelStars[0]);
        // The best score is the one coin taken, 20.
        assertEquals(20, GameData.levelBestScores[0]);
        Phone.toMainMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertEquals("Continue opens on it", MenuScreen.SHOW_CARDS, SceneCanvas.instance.coverScreen.state);

        // Back to the main menu and Start, where right soft answers no to clearing progress; after
        // a restart maxLevel is still 2.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT_SOFT);
        Main.self.stopMusic();
        Phone.start("--rms", "file");
        assertEquals("no keeps it", 2, GameProgress.maxLevel);
        Phone.toMainMenu();
        Phone.press(Phone.FIRE);
        assertEquals(MenuScreen.CONFIRM_RESTART, SceneCanvas.instance.coverScreen.state);
        // Left soft answers yes, which deletes the record.
        Phone.press(Phone.LEFT_SOFT);
        Main.self.stopMusic();

        Phone.start("--rms", "file");
        assertNull("a new game deletes it", GameData.levelStars);
        assertEquals(1, GameProgress.maxLevel);
        Phone.toMainMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // Without a record, Continue does nothing and Start plays level 1 without asking.
        assertEquals("no Continue", MenuScreen.SHOW_MAIN, SceneCanvas.instance.coverScreen.state);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertEquals("no dialog", SceneCanvas.STATE_GAME, SceneCanvas.state);
        assertEquals(1, GameProgress.currentLevel);
    }

    @Test
    public void musicPlaysStopsAndIgnoresTypesItCannotName() {
        Main.self.playMusic("/music/game1.mid", -1, 60);
        Player first = Main.music.player;
        assertEquals(Player.STARTED, first.getState());
        // Starting a second track closes the first player.
        Main.self.playMusic("/joy_sound.mid", 1, 60);
        assertEquals("one track at a time", Player.CLOSED, first.getState());
        // A .png path gets no player, and stopMusic clears Main.music.
        Main.self.playMusic("/pic/star.png", 1, 60);
        assertNull("nothing for an unknown type", Main.music.player);
        Main.self.stopMusic();
        assertNull(Main.music);
    }

    @Test
    public void hidingPausesAndAKeyGoesBack() {
        synchronized (SceneCanvas.instance) {
            Main.self.showCover();
        }
        // Hiding and showing the app enters the pause state with its text lit near the centre; a
        // key such as Down returns to where it was.
        Phone.hideAndShow();
        assertEquals(SceneCanvas.STATE_PAUSE, SceneCanvas.state);
        assertTrue(Phone.lit(Phone.screen(), 60, 140, 120, 40) > 20);
        Phone.press(Phone.DOWN);
        assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);

        Phone.await("main menu", () -> SceneCanvas.instance.coverScreen.state == MenuScreen.SHOW_MAIN);
        Phone.press(Phone.FIRE);
        Play.awaitPlay();
        assertEquals(Player.STARTED, Main.music.player.getState());
        // Pausing during play stops the music, and a key brings back both the game and its music.
        Phone.pauseAndResume();
        assertEquals(SceneCanvas.STATE_PAUSE, SceneCanvas.state);
        assertNull("the music stops", Main.music);
        Phone.press(Phone.DOWN);
        assertEquals(SceneCanvas.STATE_GAME, SceneCanvas.state);
        assertEquals("and starts again", Player.STARTED, Main.music.player.getState());
        Main.self.stopMusic();
    }

    @Test
    public void logoThenTheSoundPrompt() {
        // The logo shows first, then moves on to the sound prompt by itself and drops its screen.
        Main.self.showLogo();
        assertEquals(SceneCanvas.STATE_START, SceneCanvas.state);
        assertTrue("the logo", Phone.count(Phone.screen(), 0xC0C0C0) > 1000);
        Phone.await("the sound prompt", () -> SceneCanvas.state == SceneCanvas.STATE_SOUND_SET);
        assertNull(SceneCanvas.instance.logoScreen);
    }

    @Test
    public void billingStandInAnswersUnpaidAndGoesBack() {
        synchronized (SceneCanvas.instance) {
            Main.self.showCover();
        }
        short open = GameProgress.maxLevel;
        // The order screen opens as an overlay, and hiding the app leaves it open rather than
        // pausing it.
        SmsOrderScreen.show();
        assertEquals(SceneCanvas.STATE_OVERLAY, SceneCanvas.state);
        assertNotNull(SceneCanvas.instance.overlayScreen);
        assertTrue("its answer", Phone.lit(Phone.screen(), 40, 130, 160, 60) > 20);
        Phone.hideAndShow();
        assertEquals("hiding does not pause it", SceneCanvas.STATE_OVERLAY, SceneCanvas.state);
        // Left soft returns to the cover without opening any level.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
        assertEquals("nothing unlocked", open, GameProgress.maxLevel);
    }
}

/*
 * Starts the emulator with six JAD attributes and checks the effect of each. It reads the device
 * model and flags that Config holds, then looks for the debug line on screen, the N5800 cover
 * layout and the image cache. In play it checks for no music, coins on every free cell, map
 * objects outlined in 0x00FFFF, and that the volume still steps with no track playing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Main;
import com.Phone;
import com.SceneCanvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The MIDlet attributes that Config.load reads.
 */
public class ConfigTest {
    @BeforeClass
    public static void start() throws Exception {
        // Each "Name: value" option goes into a temporary JAD, not into the emulator's arguments.
        Phone.start("Device-Model: N5800", "Select-Mode: true", "Image-Cache: true", "Show-Sprites: true", "Show-Debug: true", "Music: false");
    }

    @Test
    public void attributesChangeLayoutCoinsCacheOverlaysDebugLineAndMusic() {
        assertEquals("N5800", Config.deviceModel);
        assertTrue(Config.selectMode && Config.useImageCache && Config.showSprites && Config.showDebug);
        assertTrue("the debug line", Phone.lit(Phone.screen(), 0, 280, 20, 20) > 10);

        Phone.toMainMenu();
        assertNull("no music", Main.music);
        SpriteAnimation panel = (SpriteAnimation) Phone.get(SceneCanvas.instance.coverScreen, "leftPanel");
        assertEquals("the N5800 layout", 97, panel.offsetX);
        assertNotNull("drawn from the image cache", ImageLoader.load("UI", 0).spriteImages);

        Phone.press(Phone.FIRE);
        Play.awaitPlay();
        assertNull(Main.music);
        GameScreen game = Play.game();
        assertEquals("coins on every free cell", game.freeCells.length, ((Short) Phone.get(game, "coinsLeft")).intValue());
        assertTrue("the map objects outlined", Phone.count(Phone.screen(), 0x00FFFF) > 100);

        // These keys leave the game in mode 5, where RIGHT must raise musicVolume by 20 even
        // though Main.music is null.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.LEFT_SOFT);
        int volume = GameData.musicVolume;
        Phone.press(Phone.RIGHT);
        assertEquals("the volume is set with no music playing", volume + 20, GameData.musicVolume);
        assertEquals(5, game.mode);
    }
}

/*
 * Starts the emulator once and walks the sound prompt through each answer. The left soft key, or a
 * touch in the bottom-left corner, sets volume 80; the right soft key, or a bottom-right touch,
 * sets 0. Either answer opens the cover, and other keys leave the prompt up.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameData;

/**
 * The MIDlet starts on the sound prompt; its answer sets the volume and opens the cover menu.
 */
public class StartTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void soundPromptAnswersSetTheVolume() {
        Phone.sleep(200);
        assertEquals(SceneCanvas.STATE_SOUND_SET, SceneCanvas.state);
        assertEquals(240, SceneCanvas.instance.getWidth());
        assertEquals(320, SceneCanvas.instance.getHeight());
        int[] prompt = Phone.screen();
        // the prompt's text above the answers, and the answers in the two bottom corners
        assertTrue(Phone.lit(prompt, 40, 260, 160, 30) > 20);
        assertTrue(Phone.lit(prompt, 0, 300, 20, 20) > 5);
        assertTrue(Phone.lit(prompt, 220, 300, 20, 20) > 5);

        Phone.press(Phone.LEFT_SOFT);
        assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
        assertEquals(80, GameData.musicVolume);

        // Reopens the prompt so each answer is tried from it.
        Main.self.showSoundSet();
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
        assertEquals(0, GameData.musicVolume);

        Main.self.showSoundSet();
        Phone.press(Phone.FIRE);
        assertEquals("other keys leave the prompt up", SceneCanvas.STATE_SOUND_SET, SceneCanvas.state);
        // FIRE left the prompt up, so this bottom-left touch is still taken as an answer.
        Phone.touch(10, 310);
        assertEquals(80, GameData.musicVolume);

        Main.self.showSoundSet();
        Phone.touch(230, 310);
        assertEquals(SceneCanvas.STATE_COVER, SceneCanvas.state);
        assertEquals(0, GameData.musicVolume);
    }
}

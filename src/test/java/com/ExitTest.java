/*
 * Checks that three ways out of the main menu stop the game loop and clear the game screen, each
 * from a newly started emulator.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * The ways out of the game end the MIDlet: its loop stops.
 */
public class ExitTest {
    private static void assertEnded() {
        Phone.sleep(300);
        // Two frame counts taken 300 ms apart must match, so the loop has stopped rather than just
        // being between frames.
        int frame = SceneCanvas.instance.frameIndex;
        Phone.sleep(300);
        assertEquals("the loop stopped", frame, SceneCanvas.instance.frameIndex);
        assertNull(SceneCanvas.instance.gameScreen);
    }

    private static void mainMenuItem(int item) throws Exception {
        Phone.start();
        Phone.toMainMenu();
        for (int i = 0; i < item; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    @Test
    public void exitMoreGamesAndExitWithThePageEndTheMidlet() throws Exception {
        mainMenuItem(6);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.RIGHT_SOFT);
        assertEnded();

        // Menu item 2 ends the MIDlet on FIRE alone, while item 6 needs two soft-key presses after
        // it, ending on either a right or a left soft key.
        mainMenuItem(2);
        assertEnded();

        mainMenuItem(6);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertEnded();
    }
}

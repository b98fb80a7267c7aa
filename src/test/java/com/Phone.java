package com;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Assert;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;


/**
 * Starts com.Main headless in MicroEmulator, as the phone would, and drives it by keys and touches.
 */
public final class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * @param options more emulator options (such as "--rms", "file"); "Name: value" strings become
     *                the MIDlet's attributes
     */
    public static SceneCanvas start(String... options) throws Exception {
        Vector args = new Vector();
        StringBuffer jad = new StringBuffer("MIDlet-1: Maze Game,,com.Main\nMIDlet-Name: Maze Game\nMIDlet-Vendor: test\nMIDlet-Version: 1.0.0\n");
        boolean attributes = false;
        for (int i = 0; i < options.length; i++) {
            if (options[i].indexOf(": ") > 0) {
                jad.append(options[i]).append('\n');
                attributes = true;
            } else {
                args.addElement(options[i]);
            }
        }
        if (attributes) {
            File file = File.createTempFile("game", ".jad");
            file.deleteOnExit();
            FileWriter out = new FileWriter(file);
            out.write(jad.toString());
            out.close();
            args.addElement("--propertiesjad");
            args.addElement(file.getPath());
        }
        String[] fixed = {"--appclassloader", "system", "--resizableDevice", "240", "320", "com.Main"};
        for (int i = 0; i < fixed.length; i++) {
            args.addElement(fixed[i]);
        }
        String[] all = new String[args.size()];
        args.copyInto(all);
        Headless.main(all);
        return SceneCanvas.instance;
    }

    /**
     * @return a private field of the game's own objects, read for a check
     */
    public static Object get(Object owner, String field) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(owner);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object owner, String field, Object value) {
        try {
            Field f = owner.getClass().getDeclaredField(field);
            f.setAccessible(true);
            f.set(owner, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The phone hides the MIDlet's canvas and shows it again, as on a call.
     */
    public static void hideAndShow() {
        SceneCanvas.instance.hideNotify();
        SceneCanvas.instance.showNotify();
    }

    /**
     * The phone pauses the MIDlet and starts it again.
     */
    public static void pauseAndResume() {
        Main.self.pauseApp();
        Main.self.startApp();
    }

    public static void press(int key) {
        SceneCanvas.instance.keyPressed(key);
        SceneCanvas.instance.keyReleased(key);
    }

    public static void hold(int key, long ms) {
        SceneCanvas.instance.keyPressed(key);
        sleep(ms);
        SceneCanvas.instance.keyReleased(key);
    }

    public static void touch(int x, int y) {
        SceneCanvas.instance.pointerPressed(x, y);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public interface Condition {
        boolean holds();
    }

    /**
     * Waits up to 10 s for the condition, checked between the game's frames.
     */
    public static void await(String what, Condition condition) {
        for (long end = System.currentTimeMillis() + 10000; ; sleep(10)) {
            synchronized (SceneCanvas.instance) {
                if (condition.holds()) {
                    return;
                }
            }
            Assert.assertTrue("timed out waiting for: " + what, System.currentTimeMillis() < end);
        }
    }

    /**
     * Waits for two more frames and returns the pixels (0xRRGGBB) of the screen as the emulator
     * painted it last.
     */
    public static int[] screen() {
        for (int frames = 0, last = SceneCanvas.instance.frameIndex; frames < 2; sleep(5)) {
            if (SceneCanvas.instance.frameIndex != last) {
                last = SceneCanvas.instance.frameIndex;
                frames++;
            }
        }
        int[] pixels = new int[240 * 320];
        synchronized (SceneCanvas.instance) {
            DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(pixels, 0, 240, 0, 0, 240, 320);
        }
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] &= 0xFFFFFF;
        }
        return pixels;
    }

    /**
     * @return how many pixels of the rectangle are not black
     */
    public static int lit(int[] pixels, int x, int y, int w, int h) {
        int n = 0;
        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                if (pixels[row * 240 + col] != 0) {
                    n++;
                }
            }
        }
        return n;
    }

    public static int count(int[] pixels, int colour) {
        int n = 0;
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colour) {
                n++;
            }
        }
        return n;
    }

    /**
     * From the sound prompt, with the music on, to the main menu.
     */
    public static void toMainMenu() {
        press(LEFT_SOFT);
        await("main menu", () -> SceneCanvas.state == SceneCanvas.STATE_COVER && SceneCanvas.instance.coverScreen.state == 0);
    }
}

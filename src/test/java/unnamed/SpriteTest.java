/*
 * Checks sprite loading against a table of sprite names and per-action frame counts. For each
 * sprite, the action range array must hold two entries per action, and each action must step
 * through its frames in order and wrap back to zero. Every texture region must fit inside its
 * texture, and a second load must return the same object. It also checks that recolouring the hero
 * changes only the chosen colours, and that painting every frame with the image cache gives the
 * same pixels as painting from the textures. The static Config.useImageCache flag is shared by all
 * tests and is put back to false after each switch.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.Phone;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Sprite files, their reader, the recoloured hero and the image cache.
 */
public class SpriteTest {
    /** Each sprite name the code creates, with the frame count of each of its actions. */
    private static final Object[][] SPRITES = {
        {"UI", new int[] {6, 1, 1, 6, 1, 1, 1, 3, 1, 1}},
        {"hero", new int[] {2, 2, 2, 2, 2, 2, 2, 2}},
        {"props", new int[] {2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2, 2}},
        {"effect", new int[] {1, 3, 3}},
        {"lhj", new int[] {6}},
        {"loading", new int[] {4}},
        {"outstage", new int[] {1}},
        {"NPC1", new int[] {2, 2, 2}},
        {"NPC2", new int[] {2, 2, 2}},
        {"NPC3", new int[] {2, 2, 2}},
    };

    @BeforeClass
    public static void start() throws Exception {
        // Runs once before any test.
        Phone.start();
    }

    /**
     * Paints one frame into a new 240x320 image, with the sprite offset to its centre (120,160),
     * and returns the pixels row by row. Loading "UI" first only yields a sprite object; its data
     * field is then replaced through Phone.set, so the given data is what gets painted.
     */
    private static int[] draw(AnimationData data, int action, int frame) {
        SpriteAnimation sprite = new SpriteAnimation();
        sprite.load("UI", 0, null, null);
        Phone.set(sprite, "data", data);
        sprite.setAction(action);
        sprite.setFrame(frame);
        sprite.offsetX = 120;
        sprite.offsetY = 160;
        Image image = Image.createImage(240, 320);
        sprite.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        return pixels;
    }

    @Test
    public void everySpriteHasTheActionsAndFramesTheCodeStepsThrough() {
        for (int s = 0; s < SPRITES.length; s++) {
            String name = (String) SPRITES[s][0];
            int[] frames = (int[]) SPRITES[s][1];
            AnimationData data = ImageLoader.load(name, 0);
            // For example, "effect" has 3 actions and so needs 6 entries.
            assertEquals(name, frames.length * 2, data.actionFrameRanges.length);
            for (int a = 0; a < frames.length; a++) {
                SpriteAnimation sprite = DrawUtil.createSprite(name, a, 0, 120, 160);
                assertEquals(name + " action " + a, frames[a], sprite.getFrameCount());
                for (int f = 0; f < frames[a]; f++) {
                    // With 6 frames, "lhj" must read 0,1,2,3,4,5 and then wrap to 0 after the
                    // sixth nextFrame call.
                    assertEquals(f, sprite.getFrameIndex());
                    sprite.nextFrame(true);
                }
                assertEquals("wraps to the first frame", 0, sprite.getFrameIndex());
            }
            for (int t = 0; t < data.images.length; t++) {
                for (int r = 0; r < data.spriteRegions[t].length; r++) {
                    short[] region = data.spriteRegions[t][r];
                    // The first four region entries are checked as x, y, width and height against
                    // the texture's size.
                    assertTrue(name + " region " + r + " lies in its texture",
                            region[0] + region[2] <= data.images[t].getWidth() && region[1] + region[3] <= data.images[t].getHeight());
                }
            }
            // Identity, not equality, shows that ImageLoader keeps each loaded sprite and hands
            // back the same object.
            assertTrue("read once", data == ImageLoader.load(name, 0));
        }
    }

    @Test
    public void recolouringTurnsOnlyTheGivenColours() {
        AnimationData look = IndexedSpriteLoader.load("hero", new int[] {16719162, 12387352}, new int[] {16750848, 16750848});
        int[] pixel = new int[1];
        // Samples the single pixel at (3,3) of each texture.
        look.images[0].getRGB(pixel, 0, 1, 3, 3, 1, 1);
        assertEquals(0xFFFF9900, pixel[0]);
        look.images[1].getRGB(pixel, 0, 1, 3, 3, 1, 1);
        assertEquals("the bomb keeps its colour", 0xFF909090, pixel[0]);
    }

    @Test
    public void imageCacheDrawsTheSameAsTheTextures() {
        for (int s = 0; s < SPRITES.length; s++) {
            String name = (String) SPRITES[s][0];
            int[] frames = (int[]) SPRITES[s][1];
            // The flag is switched before each constructor so that plain and cached are built
            // under different settings.
            Config.useImageCache = false;
            AnimationData plain = new AnimationData(name, null, null);
            Config.useImageCache = true;
            AnimationData cached = new AnimationData(name, null, null);
            Config.useImageCache = false;
            // The cache must hold one entry per texture of the uncached data.
            assertEquals(plain.images.length, cached.spriteImages.size());
            for (int a = 0; a < frames.length; a++) {
                for (int f = 0; f < frames[a]; f++) {
                    // The flag is also set to match each data object while it is painted.
                    Config.useImageCache = false;
                    int[] fromTextures = draw(plain, a, f);
                    Config.useImageCache = true;
                    int[] fromCache = draw(cached, a, f);
                    Config.useImageCache = false;
                    assertArrayEquals(name + " action " + a + " frame " + f, fromTextures, fromCache);
                }
            }
        }
    }
}

package unnamed;

import com.Phone;
import com.SceneCanvas;

import org.junit.Assert;

/**
 * Steps of play for the tests: loading a level as the win screen or the retry does, and putting the
 * hero on an item.
 */
final class Play {
    static GameScreen game() {
        return SceneCanvas.instance.gameScreen;
    }

    static void awaitPlay() {
        Phone.await("play", () -> game() != null && ((Byte) Phone.get(game(), "phase")).intValue() == 2 && game().mode == 1 && GameData.player != null);
    }

    /**
     * Starts a game from the main menu, then loads the level.
     */
    static void level(int level) {
        if (game() == null) {
            Phone.press(Phone.FIRE);
            awaitPlay();
        }
        synchronized (SceneCanvas.instance) {
            GameProgress.currentLevel = (short) level;
            game().loadLevel(level);
        }
        awaitPlay();
    }

    /**
     * Takes the enemies out of the level, for tests that would be hurt by them.
     */
    static void calm() {
        synchronized (SceneCanvas.instance) {
            game().npcs = null;
        }
    }

    static GameObject find(int type) {
        GameObject[] items = game().entities.items;
        for (int i = 0; i < items.length; i++) {
            if (items[i].itemType == type && items[i].active) {
                return items[i];
            }
        }
        return null;
    }

    /**
     * Puts the hero on the first active item of that type and waits until it is picked up, or, for
     * the types that stay, for the next pickup round.
     */
    static GameObject stepOnto(int type) {
        GameObject item;
        synchronized (SceneCanvas.instance) {
            item = find(type);
            Assert.assertNotNull("an item of type " + type, item);
            GameData.player.x = item.x;
            GameData.player.y = item.y;
        }
        final GameObject taken = item;
        Phone.await("pickup of type " + type, () -> taken.collected || taken.itemType >= 15 || taken.itemType == 10 || game().mode != 1);
        return item;
    }

    /**
     * Closes a first-pickup message if one is up.
     */
    static void closeMessage() {
        if (game().mode == 8) {
            Phone.press(Phone.FIRE);
        }
        Phone.await("play", () -> game().mode == 1);
    }
}

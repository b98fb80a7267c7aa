package unnamed;

import com.SceneCanvas;

/**
 * Game state shared by the menu and the level screens.
 */
public final class GameData {
    public static GameObject player;
    /** 0..100 in steps of 20. */
    public static int musicVolume;
    public static int coinScore;
    public static short timeLimit;
    /** Power a level starts with. */
    public static byte savedPower = 3;
    /** Item the hero starts a level with: 0 none, 1 a bomb, 2 a shield, 3 a key. */
    public static byte startItem;
    public static byte frameSkip = 1;
    /** The bonus stages. */
    public static short[] bonusLevels = {36, 37};
    /** Object type of each entry of a map's object set. */
    public static byte[] tileTypes = {
        0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19,
        20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39};
    /** Best stars of each level, index level - 1; null while there is no progress. */
    public static short[] levelStars;
    public static short[] levelBestScores;
    /** Whether each of the six first-pickup messages was shown. */
    public static byte[] itemUsed;
    /** The six first-pickup messages: bomb, invincibility, speed, switch, key, clock. */
    public static String[] messageTexts;

    /** Time limit in seconds of each level, index level - 1; the last two are the bonus stages. */
    private static final short[] TIME_LIMITS = {
        90, 90, 100, 100, 100, 110, 110, 110, 110, 120, 120, 120, 120, 120, 130, 130, 130, 130,
        130, 140, 140, 140, 140, 140, 150, 150, 150, 150, 150, 160, 160, 160, 160, 170, 180, 20, 20};
    /** Starting item of each level, as startItem. */
    private static final byte[] START_ITEMS = {
        0, 0, 0, 0, 1, 0, 0, 2, 0, 0, 3, 0, 0, 1, 0, 0, 2, 0,
        0, 3, 0, 1, 0, 0, 2, 0, 3, 0, 1, 0, 0, 2, 0, 3, 1, 0, 0};

    public static void setLevel(int level) {
        timeLimit = TIME_LIMITS[level - 1];
        startItem = START_ITEMS[level - 1];
    }

    /**
     * Puts back what a new game starts with.
     */
    public static void initialize() {
        levelBestScores = null;
        coinScore = 0;
        savedPower = 3;
    }

    /**
     * @return the object's 14x14 box about its centre
     */
    public static short[] hitBoxOf(GameObject obj) {
        return new short[] {(short) (obj.x - 7), (short) (obj.y - 7), 14, 14};
    }

    /**
     * Sorts npcs[from..] by y, top first.
     */
    public static void sortNpcs(Npc[] npcs, int from) {
        for (int i = from + 1; npcs != null && i < npcs.length; i++) {
            Npc npc = npcs[i];
            int j = i;
            for (; j > from && npcs[j - 1].y > npc.y; j--) {
                npcs[j] = npcs[j - 1];
            }
            npcs[j] = npc;
        }
    }

    public static Npc[] appendNpc(Npc[] npcs, Npc npc) {
        Npc[] grown = new Npc[npcs == null ? 1 : npcs.length + 1];
        if (npcs != null) {
            System.arraycopy(npcs, 0, grown, 0, npcs.length);
        }
        grown[grown.length - 1] = npc;
        return grown;
    }

    public static AnimEffect[] appendAnim(AnimEffect[] anims, AnimEffect anim) {
        AnimEffect[] grown = new AnimEffect[anims == null ? 1 : anims.length + 1];
        if (anims != null) {
            System.arraycopy(anims, 0, grown, 0, anims.length);
        }
        grown[grown.length - 1] = anim;
        return grown;
    }

    /**
     * Adds the effect to the running level's effects.
     */
    public static void appendEffect(Effect effect) {
        GameScreen screen = SceneCanvas.instance.gameScreen;
        Effect[] grown = new Effect[screen.effects == null ? 1 : screen.effects.length + 1];
        if (screen.effects != null) {
            System.arraycopy(screen.effects, 0, grown, 0, screen.effects.length);
        }
        grown[grown.length - 1] = effect;
        screen.effects = grown;
    }
}

package unnamed;

import com.SceneCanvas;

/**
 * Key codes as the screens compare them. The soft keys keep their raw codes; every other key with a
 * game action arrives as that action (1 up, 6 down, 2 left, 5 right, 8 fire).
 */
public final class KeyCodes {
    public static final int LEFT_SOFT = -6;
    public static final int RIGHT_SOFT = -7;
    /**
     * Every dialog draws its "yes" answer over the left soft key and its "no" answer over the right
     * one.
     */
    public static final int SELECT = LEFT_SOFT;
    public static final int CANCEL = RIGHT_SOFT;

    /**
     * A raw key with no game action stays raw, so 48 is still the digit 0.
     */
    public static int toGameKey(int raw) {
        if (raw == LEFT_SOFT || raw == RIGHT_SOFT) {
            return raw;
        }
        int action = 0;
        try {
            action = SceneCanvas.instance.getGameAction(raw);
        } catch (IllegalArgumentException e) {
        }
        return action != 0 ? action : raw;
    }
}

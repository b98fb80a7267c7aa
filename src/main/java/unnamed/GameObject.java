package unnamed;

import com.SceneCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * The hero, a coin or a map item, placed by its centre.
 */
public final class GameObject {
    public byte group;
    public byte itemType;
    public short x;
    public short y;
    public SpriteAnimation sprite;
    /** The hero's second look, shown while invincible. */
    public SpriteAnimation heroSprite;
    public SpriteAnimation stageSprite;
    /** 0 up, 1 down, 2 left, 3 right. */
    public byte facing = 1;
    /** Pixels a move. */
    public byte pushDist = 4;
    public boolean active = true;
    public boolean collected;
    /** A hidden item, shown when the walls open. */
    public boolean pickable;
    public boolean blocker;
    /** 2 while hurt. */
    public byte lifeState;
    public long hurtSince;
    public boolean wallsOpen;
    public boolean invincible;
    public long invincibleSince;
    public byte bombs;
    public byte bombTimer;
    public byte bombTick;
    public byte shields;
    public byte shieldTimer;
    public byte shieldTick;
    public byte keys;
    public byte keyTimer;
    public byte keyTick;

    /**
     * @return whether x, y is the centre of a cell
     */
    static boolean onCellCentre(int x, int y) {
        return (x - Config.cellWidth / 2) % Config.cellWidth == 0 && (y - Config.cellHeight / 2) % Config.cellHeight == 0;
    }

    /**
     * @return the step along x of direction d (0 up, 1 down, 2 left, 3 right): -1, 0 or 1
     */
    static int stepX(int d) {
        return d == 2 ? -1 : d == 3 ? 1 : 0;
    }

    static int stepY(int d) {
        return d == 0 ? -1 : d == 1 ? 1 : 0;
    }

    /**
     * Turns only on a cell centre or to go back; the sprite's action is the direction, + 4 while
     * the hero holds a bomb.
     */
    public final void setDirection(int d) {
        if (onCellCentre(x, y) || d == (facing ^ 1)) {
            facing = (byte) d;
        }
        sprite.setAction(facing + (bombs > 0 ? 4 : 0));
    }

    /**
     * Moves pushDist px in the facing direction, unless the cell ahead is taken.
     */
    public final void move() {
        int dx = stepX(facing);
        int dy = stepY(facing);
        if (onCellCentre(x, y) && canMoveTo(new short[] {(short) (x + dx * Config.cellWidth), (short) (y + dy * Config.cellHeight), 0, 0}, facing)) {
            return;
        }
        x += dx * pushDist;
        y += dy * pushDist;
    }

    /**
     * @return true when the box meets a wall or an active blocker item
     */
    public final boolean canMoveTo(short[] box, int dir) {
        GameScreen screen = SceneCanvas.instance.gameScreen;
        if (screen.map.hitTest(box, 0)) {
            return true;
        }
        GameObject[] items = screen.entities.items;
        for (int i = 0; items != null && i < items.length; i++) {
            if (items[i].blocker && items[i].active && DrawUtil.overlaps(box, GameData.hitBoxOf(items[i]))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Draws an item while it is active, and the hero always; the hero blinks while hurt, which
     * lasts 2 s.
     */
    public final void draw(Graphics g, int ox, int oy) {
        if (this != GameData.player) {
            if (active) {
                paint(sprite, g, ox, oy);
            }
            return;
        }
        if (lifeState == 2 && System.currentTimeMillis() - hurtSince >= 2000L) {
            lifeState = 0;
        }
        paint(stageSprite, g, ox, oy);
        if (lifeState == 2 && SceneCanvas.instance.frameIndex % 4 < 2) {
            return;
        }
        paint(sprite, g, ox, oy);
        heroSprite.setAction(facing + (bombs > 0 ? 4 : 0));
        heroSprite.setFrame(sprite.getFrameIndex());
        paint(heroSprite, g, ox, oy);
    }

    private void paint(SpriteAnimation s, Graphics g, int ox, int oy) {
        s.offsetX = (short) (x + ox);
        s.offsetY = (short) (y + oy);
        s.paint(g);
        s.nextFrame(SceneCanvas.instance.frameIndex % 4 == 0);
    }
}

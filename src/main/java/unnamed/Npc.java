package unnamed;

import com.SceneCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * An enemy: walks the maze from cell centre to cell centre and hurts the hero it touches.
 */
public final class Npc {
    /** 31..39, drawn from sprite file NPC<type - 30>. */
    public short type;
    /** Its sprite action. */
    public byte variant;
    /** Its place in the level's spawn order; drawing sorts npcs by y. */
    public byte spawnIndex;
    public short x;
    public short y;
    public short[] hitBox = {-7, -7, 14, 14};
    public SpriteAnimation sprite;
    /** 0 up, 1 down, 2 left, 3 right; -1 before its first choice. */
    private byte direction = -1;

    /**
     * Walks 2 px a frame. On each cell centre it picks at random a direction that is open (no
     * wall, no type-10 block) and, unless it is a dead end, not back the way it came.
     */
    public final void update() {
        GameScreen screen = SceneCanvas.instance.gameScreen;
        if (GameObject.onCellCentre(x, y)) {
            short[] open = null;
            for (int d = 0; d < 4; d++) {
                if (d != (direction ^ 1) && isOpen(screen, d)) {
                    open = DrawUtil.appendShort(open, d);
                }
            }
            if (open != null) {
                direction = (byte) open[DrawUtil.randomIndex(0, open.length)];
            } else if (direction >= 0 && isOpen(screen, direction ^ 1)) {
                direction ^= 1;
            } else {
                direction = -1;
            }
        }
        if (direction >= 0) {
            x += GameObject.stepX(direction) * 2;
            y += GameObject.stepY(direction) * 2;
        }
        GameObject hero = GameData.player;
        if (!hero.invincible && hero.lifeState != 2
                && DrawUtil.overlaps(box(), GameData.hitBoxOf(hero))) {
            screen.power--;
            hero.lifeState = 2;
            hero.hurtSince = System.currentTimeMillis();
            if (screen.power <= 0) {
                screen.mode = 3;
            }
        }
    }

    private boolean isOpen(GameScreen screen, int d) {
        short nx = (short) (x + GameObject.stepX(d) * Config.cellWidth);
        short ny = (short) (y + GameObject.stepY(d) * Config.cellHeight);
        if (nx < 0 || ny < 0 || nx > GameScreen.mapWidth || ny > GameScreen.mapHeight || screen.map.hitTest(new short[] {nx, ny, 0, 0}, 0)) {
            return false;
        }
        for (int i = 0; screen.blockPositions != null && i < screen.blockPositions.length; i++) {
            if (screen.blockPositions[i][0] == nx && screen.blockPositions[i][1] == ny) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return its hit box where it stands
     */
    short[] box() {
        return new short[] {(short) (x + hitBox[0]), (short) (y + hitBox[1]), hitBox[2], hitBox[3]};
    }

    public final void draw(Graphics g, int ox, int oy) {
        sprite.offsetX = (short) (x + ox);
        sprite.offsetY = (short) (y + oy);
        sprite.paint(g);
        sprite.nextFrame(SceneCanvas.instance.frameIndex % 4 == 0);
    }
}

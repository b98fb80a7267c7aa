package unnamed;

import com.SceneCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A level's maze, read from a plain text file, fields cut by white space:
 *
 * <pre>
 * cols rows           the size in cells of Config.cellWidth x Config.cellHeight
 * tileset floor       the wall tiles' PNG (tiles 1-based, left to right, top to bottom) and the floor tile's PNG
 * rows lines          the wall grid, a line of cols characters a row: '.' open, '1'..'9' a wall of that tile
 * K t1 .. tK          the thresholds of the object sets: an object id belongs to the last set whose
 *                     threshold it reaches, and its entry in that set is id - threshold
 * N                   the number of objects, then N times:
 *   id x y            an object, x the left edge and y the bottom edge of its cell
 * P                   the number of auto-path cells, then P times:
 *   col row           a wall cell the auto path opens, in order
 * </pre>
 */
public final class TileMap {
    private int cols;
    private int rows;
    private Image tileset;
    private Image floor;
    /** Walls of layer 0, [row][col]: 0 open, else the tile. */
    private byte[][] walls;
    public short[] levelThresholds;
    public short[] spriteIds;
    public short[] spriteX;
    public short[] spriteY;
    private short[] pathCells;
    /** Objects, by index, that the switch shows inside walls. */
    private short[] selected;

    public final void load(String path) {
        String[] fields = ImageLoader.readFields(path);
        int at = 0;
        cols = Integer.parseInt(fields[at++]);
        rows = Integer.parseInt(fields[at++]);
        tileset = ImageLoader.load(fields[at++]);
        floor = ImageLoader.load(fields[at++]);
        walls = new byte[rows][cols];
        for (int r = 0; r < rows; r++) {
            String line = fields[at++];
            for (int c = 0; c < cols; c++) {
                walls[r][c] = (byte) (line.charAt(c) == '.' ? 0 : line.charAt(c) - '0');
            }
        }
        levelThresholds = new short[Integer.parseInt(fields[at++])];
        for (int i = 0; i < levelThresholds.length; i++) {
            levelThresholds[i] = Short.parseShort(fields[at++]);
        }
        int count = Integer.parseInt(fields[at++]);
        spriteIds = new short[count];
        spriteX = new short[count];
        spriteY = new short[count];
        for (int i = 0; i < count; i++) {
            spriteIds[i] = Short.parseShort(fields[at++]);
            spriteX[i] = Short.parseShort(fields[at++]);
            spriteY[i] = Short.parseShort(fields[at++]);
        }
        pathCells = new short[Integer.parseInt(fields[at++]) * 2];
        for (int i = 0; i < pathCells.length; i++) {
            pathCells[i] = Short.parseShort(fields[at++]);
        }
    }

    public final short pixelWidth() {
        return (short) (cols * Config.cellWidth);
    }

    public final short pixelHeight() {
        return (short) (rows * Config.cellHeight);
    }

    /**
     * @return true where the box touches a wall cell of the layer; a box of size 0 is a point
     */
    public final boolean hitTest(short[] box, int layer) {
        int right = box[0] + (box[2] > 0 ? box[2] - 1 : 0);
        int bottom = box[1] + (box[3] > 0 ? box[3] - 1 : 0);
        for (int r = Math.max(0, box[1] / Config.cellHeight); r <= bottom / Config.cellHeight && r < rows; r++) {
            for (int c = Math.max(0, box[0] / Config.cellWidth); c <= right / Config.cellWidth && c < cols; c++) {
                if (walls[r][c] != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    public final void drawBackground(Graphics g, int ox, int oy) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                g.drawImage(floor, ox + c * Config.cellWidth, oy + r * Config.cellHeight, Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Draws the walls.
     */
    public final void drawSprites(Graphics g, int ox, int oy) {
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (walls[r][c] != 0) {
                    DrawUtil.drawFrame(g, tileset, Config.cellWidth, Config.cellHeight, walls[r][c] - 1, ox + c * Config.cellWidth, oy + r * Config.cellHeight, Graphics.TOP | Graphics.LEFT, 0);
                }
            }
        }
    }

    /**
     * Outlines the selected objects.
     */
    public final void drawSelected(Graphics g, int ox, int oy) {
        g.setColor(0xFFFF00);
        for (int i = 0; selected != null && i < selected.length; i++) {
            g.drawRect(ox + spriteX[selected[i]], oy + spriteY[selected[i]] - Config.cellHeight, Config.cellWidth - 1, Config.cellHeight - 1);
        }
    }

    /**
     * Outlines every map object, the graphics already moved to the map's origin.
     */
    public final void drawOverlay(Graphics g) {
        g.setColor(0x00FFFF);
        for (int i = 0; i < spriteIds.length; i++) {
            g.drawRect(spriteX[i], spriteY[i] - Config.cellHeight, Config.cellWidth - 1, Config.cellHeight - 1);
        }
    }

    /**
     * Opens auto-path cell `step` (1-based): clears its wall and plays the effect there.
     *
     * @return false past the last cell
     */
    public final boolean openPathCell(int step) {
        if (step * 2 > pathCells.length) {
            return false;
        }
        int c = pathCells[step * 2 - 2];
        int r = pathCells[step * 2 - 1];
        walls[r][c] = 0;
        GameScreen screen = SceneCanvas.instance.gameScreen;
        screen.addEffect(0, c * Config.cellWidth + Config.cellWidth / 2, r * Config.cellHeight + Config.cellHeight / 2);
        screen.clearStuckEntities();
        return true;
    }

    public final void saveToGame() {
        MapCache.savedGame = new byte[rows][];
        for (int r = 0; r < rows; r++) {
            MapCache.savedGame[r] = new byte[cols];
            System.arraycopy(walls[r], 0, MapCache.savedGame[r], 0, cols);
        }
    }

    public final void loadFromGame() {
        for (int r = 0; MapCache.savedGame != null && r < rows; r++) {
            System.arraycopy(MapCache.savedGame[r], 0, walls[r], 0, cols);
        }
    }

    /**
     * Selects the objects that lie in walls.
     */
    public final void selectItems() {
        selected = null;
        for (int i = 0; i < spriteIds.length; i++) {
            if (hitTest(new short[] {(short) (spriteX[i] + Config.cellWidth / 2), (short) (spriteY[i] - Config.cellHeight / 2), 0, 0}, 0)) {
                selected = DrawUtil.appendShort(selected, i);
            }
        }
    }

    public final void clearSelection() {
        selected = null;
    }

    public final void unload() {
        tileset = null;
        floor = null;
        walls = null;
        spriteIds = null;
        pathCells = null;
        selected = null;
    }
}

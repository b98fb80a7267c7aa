package unnamed;

/**
 * The map state kept while a bonus stage runs.
 */
public final class MapCache {
    /**
     * The level's wall grid, rows of cells, as TileMap.saveToGame left it.
     */
    public static byte[][] savedGame;
}

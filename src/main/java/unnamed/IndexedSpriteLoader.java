package unnamed;

/**
 * Reads a sprite file with its texture colours turned into others: the hero's second look.
 */
public final class IndexedSpriteLoader {
    /**
     * @return the sprite's data with every texture pixel of colour fromColours[i] turned into
     *         toColours[i]
     */
    public static AnimationData load(String name, int[] fromColours, int[] toColours) {
        return new AnimationData(name, fromColours, toColours);
    }
}

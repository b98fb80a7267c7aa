package unnamed;

/**
 * A one-shot sprite animation; GameScreen plays it and clears playing on its last frame.
 */
public final class AnimEffect {
    public SpriteAnimation sprite;
    public boolean playing;

    public AnimEffect(String name, int action, int x, int y) {
        sprite = DrawUtil.createSprite(name, action, 0, x, y);
        playing = true;
    }
}

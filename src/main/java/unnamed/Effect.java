package unnamed;

import com.SceneCanvas;

/**
 * A bomb thrown from the hero's centre in its facing. Stage 0 flies speed px a frame; stage 1 is
 * the explosion where it stopped.
 */
public final class Effect {
    public boolean active = true;
    public byte stage;
    public SpriteAnimation sprite;
    public short x;
    public short y;
    /** 0 up, 1 down, 2 left, 3 right. */
    public byte direction;
    public byte speed = 8;

    public Effect() {
        x = GameData.player.x;
        y = GameData.player.y;
        direction = GameData.player.facing;
        sprite = DrawUtil.createSprite("effect", 0, 0, x, y);
    }

    /**
     * Runs each frame of the flight: a wall, the map's edge or an enemy ends it, and the enemy hit
     * is gone.
     */
    public final void start() {
        GameScreen screen = SceneCanvas.instance.gameScreen;
        short[] point = {x, y, 0, 0};
        boolean hit = x < 0 || y < 0 || x >= GameScreen.mapWidth || y >= GameScreen.mapHeight || screen.map.hitTest(point, 0);
        for (int i = 0; !hit && screen.npcs != null && i < screen.npcs.length; i++) {
            if (DrawUtil.overlaps(point, screen.npcs[i].box())) {
                Npc[] left = new Npc[screen.npcs.length - 1];
                System.arraycopy(screen.npcs, 0, left, 0, i);
                System.arraycopy(screen.npcs, i + 1, left, i, left.length - i);
                screen.npcs = left;
                hit = true;
            }
        }
        if (hit) {
            stage = 1;
            sprite.setAction(1);
            sprite.setFrame(0);
        }
    }
}

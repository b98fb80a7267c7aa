package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The map items and coins of a level, in the order they were added.
 */
public final class EntityList {
    public GameObject[] items;

    public final void add(GameObject obj) {
        GameObject[] grown = new GameObject[items == null ? 1 : items.length + 1];
        if (items != null) {
            System.arraycopy(items, 0, grown, 0, items.length);
        }
        grown[grown.length - 1] = obj;
        items = grown;
    }

    public final void draw(Graphics g, int ox, int oy) {
        for (int i = 0; items != null && i < items.length; i++) {
            items[i].draw(g, ox, oy);
        }
    }
}

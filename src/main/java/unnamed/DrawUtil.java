/*
 * Static helpers used across the screens: building positioned sprites, drawing digits cut from
 * frame sheets, wrapping text with the shared font, cutting tagged sections out of text, box
 * tests, and growing or shrinking arrays. No array helper changes its input; each returns a new
 * array, so callers must keep the result. The append helpers and addKey treat a null array as
 * empty and return one element. Line breaks in wrapText depend on font, so changing it changes the
 * wrapped output.
 */
package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Drawing, text and array helpers shared by the screens. Boxes are {x, y, w, h}.
 */
public final class DrawUtil {
    public static Font font = Font.getDefaultFont();
    /**
     * Read once when the class loads, so assigning another font later leaves lineHeight at the
     * first font's height.
     */
    public static int lineHeight = font.getHeight();
    private static Random random = new Random();

    public static SpriteAnimation createSprite(String name, int action, int frame, int x, int y) {
        SpriteAnimation sprite = new SpriteAnimation();
        sprite.load(name, 0, null, null);
        sprite.setAction(action);
        sprite.setFrame(frame);
        // The offsets are shorts, so positions beyond 32767 wrap around.
        sprite.offsetX = (short) x;
        sprite.offsetY = (short) y;
        return sprite;
    }

    /**
     * Draws frame `frame` of a sheet of w x h frames, counted left to right, then top to bottom.
     */
    public static void drawFrame(Graphics g, Image img, int w, int h, int frame, int x, int y, int anchor, int transform) {
        // Example: a sheet 64 px wide with w = 16 has 4 columns, so frame 6 is cut from column 2,
        // row 1, at source 32, h.
        int columns = img.getWidth() / w;
        g.drawRegion(img, frame % columns * w, frame / columns * h, w, h, transform, x, y, anchor);
    }

    public static void drawNumber(Graphics g, int n, int x, int y, Image digits, int w, int h, int anchor) {
        drawNumberSpaced(g, n, x, y, digits, w, h, 0, 1, anchor);
    }

    /**
     * Draws n with digit frames 0-9 of a w x h sheet, gap px between digits, zero-padded to
     * `places` digits. The anchor places the whole number.
     */
    public static void drawNumberSpaced(Graphics g, int n, int x, int y, Image digits, int w, int h, int gap, int places, int anchor) {
        String text = String.valueOf(n);
        while (text.length() < places) {
            text = "0" + text;
        }
        // Example: n = 7, places = 3 gives "007"; with w = 8 and gap = 2 the width is 3 * 10 - 2 =
        // 28, so HCENTER moves x left by 14.
        int width = text.length() * (w + gap) - gap;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        // Each digit is drawn with LEFT and needs a vertical part, so TOP is used when the anchor
        // gives none.
        int vertical = anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.VCENTER);
        for (int i = 0; i < text.length(); i++) {
            drawFrame(g, digits, w, h, text.charAt(i) - '0', x + i * (w + gap), y, Graphics.LEFT | (vertical == 0 ? Graphics.TOP : vertical), 0);
        }
    }

    public static String[] wrapText(String text, int width) {
        return wrapText(text, null, width);
    }

    /**
     * Breaks the text at each lineBreak and wherever the next character would pass width px.
     * Characters below the space, such as tabs, take no room and are left out.
     */
    public static String[] wrapText(String text, String lineBreak, int width) {
        String[] lines = null;
        StringBuffer line = new StringBuffer();
        int lineWidth = 0;
        for (int i = 0; i < text.length(); i++) {
            if (lineBreak != null && text.startsWith(lineBreak, i)) {
                lines = appendItem(lines, line.toString());
                line.setLength(0);
                lineWidth = 0;
                // The loop's own i++ supplies the last step past the break string.
                i += lineBreak.length() - 1;
                continue;
            }
            char c = text.charAt(i);
            if (c < ' ') {
                continue;
            }
            int charWidth = font.charWidth(c);
            // The line.length() test puts a character wider than width alone on a line rather than
            // emitting empty lines. Example: width 20 and 8 px characters give "ab" (16 px), then
            // 'c' would make 24, so it starts a new line.
            if (lineWidth + charWidth > width && line.length() > 0) {
                lines = appendItem(lines, line.toString());
                line.setLength(0);
                lineWidth = 0;
            }
            line.append(c);
            lineWidth += charWidth;
        }
        // Empty text still yields one empty line, so the result is never null; a trailing break
        // adds no empty line.
        if (line.length() > 0 || lines == null) {
            lines = appendItem(lines, line.toString());
        }
        return lines;
    }

    public static String readResource(String path) {
        try {
            return new String(ImageLoader.loadBytes(path), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // Only an unsupported encoding lands here.
            return "";
        }
    }

    /**
     * @return the text between the start and end tags, trimmed
     */
    public static String splitSection(String text, String start, String end) {
        // The end tag is searched from just after the start tag. Example: "[a] x [/a]" with start
        // "[a]" gives from = 3 and returns "x".
        int from = text.indexOf(start) + start.length();
        return text.substring(from, text.indexOf(end, from)).trim();
    }

    /**
     * @return the section between the tags cut at each sep, each piece trimmed
     */
    public static String[] splitSection(String text, String start, String end, String sep) {
        String section = splitSection(text, start, end);
        String[] pieces = null;
        int from = 0;
        for (int at = section.indexOf(sep); at >= 0; at = section.indexOf(sep, from)) {
            pieces = appendItem(pieces, section.substring(from, at).trim());
            from = at + sep.length();
        }
        // The last piece is always added, so a section without sep, or an empty one, still yields
        // one element.
        return appendItem(pieces, section.substring(from).trim());
    }

    /**
     * @return true in the first half of every 2 * ms
     */
    public static boolean isBlinkOn(int ms) {
        // Example: ms = 500 is true for 0-499 ms, false for 500-999 ms, and so on.
        return System.currentTimeMillis() / ms % 2 == 0;
    }

    /**
     * @return true when the box x, y, w, h touches the rectangle; a box of size 0 is a point
     */
    public static boolean inRect(int rx, int ry, int rw, int rh, int x, int y, int w, int h) {
        // The left and top edges are inclusive but the right and bottom are not. Against a 0, 0,
        // 10, 10 rectangle, a point at x = 10 misses, while a box at x = -4 with w = 4 touches.
        return x + w >= rx && x < rx + rw && y + h >= ry && y < ry + rh;
    }

    public static boolean overlaps(short[] a, short[] b) {
        // Strict: boxes that only share an edge do not overlap, e.g. a at x 0 with w 16 and b at x
        // 16.
        return a[0] < b[0] + b[2] && b[0] < a[0] + a[2] && a[1] < b[1] + b[3] && b[1] < a[1] + a[3];
    }

    public static boolean isPressed(int[] keysDown, int key) {
        // A null array means no key is down.
        for (int i = 0; keysDown != null && i < keysDown.length; i++) {
            if (keysDown[i] == key) {
                return true;
            }
        }
        return false;
    }

    public static int[] addKey(int[] keysDown, int key) {
        // Duplicates are kept, so a key added twice is in the array twice.
        int[] grown = new int[keysDown == null ? 1 : keysDown.length + 1];
        if (keysDown != null) {
            System.arraycopy(keysDown, 0, grown, 0, keysDown.length);
        }
        grown[grown.length - 1] = key;
        return grown;
    }

    public static int[] removeKey(int[] keysDown, int key) {
        // Drops every copy of key; keysDown must not be null.
        int[] kept = new int[0];
        for (int i = 0; i < keysDown.length; i++) {
            if (keysDown[i] != key) {
                kept = addKey(kept, keysDown[i]);
            }
        }
        return kept;
    }

    public static boolean contains(short[] values, int v) {
        for (int i = 0; i < values.length; i++) {
            if (values[i] == v) {
                return true;
            }
        }
        return false;
    }

    public static short[] appendShort(short[] values, int v) {
        short[] grown = new short[values == null ? 1 : values.length + 1];
        if (values != null) {
            System.arraycopy(values, 0, grown, 0, values.length);
        }
        // Truncated to 16 bits: 40000 is stored as -25536.
        grown[grown.length - 1] = (short) v;
        return grown;
    }

    public static byte[] appendByte(byte[] values, int v) {
        byte[] grown = new byte[values == null ? 1 : values.length + 1];
        if (values != null) {
            System.arraycopy(values, 0, grown, 0, values.length);
        }
        // Truncated to 8 bits: 200 is stored as -56.
        grown[grown.length - 1] = (byte) v;
        return grown;
    }

    public static short[][] appendPair(short[][] pairs, short[] pair) {
        short[][] grown = new short[pairs == null ? 1 : pairs.length + 1][];
        if (pairs != null) {
            System.arraycopy(pairs, 0, grown, 0, pairs.length);
        }
        grown[grown.length - 1] = pair;
        return grown;
    }

    public static String[] appendItem(String[] items, String item) {
        String[] grown = new String[items == null ? 1 : items.length + 1];
        if (items != null) {
            System.arraycopy(items, 0, grown, 0, items.length);
        }
        grown[grown.length - 1] = item;
        return grown;
    }

    public static short[][] removeAt(short[][] pairs, int index) {
        short[][] kept = new short[pairs.length - 1][];
        System.arraycopy(pairs, 0, kept, 0, index);
        // Example: 4 pairs with index 1 copy pair 0, then pairs 2 and 3 into places 1 and 2; index
        // must be 0 to length - 1.
        System.arraycopy(pairs, index + 1, kept, index, kept.length - index);
        return kept;
    }

    /**
     * @return a random value in [min, max)
     */
    public static int randomIndex(int min, int max) {
        // max must be greater than min, or Random.nextInt throws. Example: min 2, max 5 gives 2, 3
        // or 4.
        return min + random.nextInt(max - min);
    }
}

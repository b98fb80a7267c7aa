package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Reads images, raw resources and sprite data from the MIDlet's jar.
 */
public final class ImageLoader {
    /** Sprite data by file name, read once: coins alone make hundreds of sprites. */
    private static Hashtable sprites = new Hashtable();

    /**
     * @return the image, or null (with a line printed) where it cannot be read
     */
    public static Image load(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception e) {
            System.out.println("cannot read image " + path + ": " + e);
            return null;
        }
    }

    /**
     * @return the resource's bytes, or null where it is missing
     */
    public static byte[] loadBytes(String path) {
        InputStream in = ImageLoader.class.getResourceAsStream(path);
        if (in == null) {
            System.out.println("missing resource " + path);
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
            }
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * @param name sprite file name
     * @param mode 0, the one form its caller uses
     */
    public static AnimationData load(String name, int mode) {
        AnimationData data = (AnimationData) sprites.get(name);
        if (data == null) {
            data = new AnimationData(name, null, null);
            sprites.put(name, data);
        }
        return data;
    }

    /**
     * @return the text resource's fields, cut at white space
     */
    static String[] readFields(String path) {
        String text = DrawUtil.readResource(path);
        String[] fields = null;
        int start = -1;
        for (int i = 0; i <= text.length(); i++) {
            boolean blank = i == text.length() || text.charAt(i) <= ' ';
            if (blank && start >= 0) {
                fields = DrawUtil.appendItem(fields, text.substring(start, i));
                start = -1;
            } else if (!blank && start < 0) {
                start = i;
            }
        }
        return fields;
    }
}

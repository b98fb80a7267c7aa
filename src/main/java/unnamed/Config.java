package unnamed;

import com.Main;

/**
 * Settings read from the MIDlet's attributes. An attribute that is absent keeps its default.
 */
public final class Config {
    /**
     * Phone model the layouts are drawn for, such as N5800 or E62; "" draws the default layout.
     */
    public static String deviceModel = "";
    public static final int cellWidth = 16;
    public static final int cellHeight = 16;
    public static boolean selectMode;
    public static boolean useImageCache;
    public static boolean showSprites;
    public static boolean showDebug;
    public static boolean musicEnabled = true;

    public static void load() {
        String model = Main.self.getAppProperty("Device-Model");
        deviceModel = model == null ? "" : model;
        selectMode = flag("Select-Mode", false);
        useImageCache = flag("Image-Cache", false);
        showSprites = flag("Show-Sprites", false);
        showDebug = flag("Show-Debug", false);
        musicEnabled = flag("Music", true);
    }

    private static boolean flag(String name, boolean value) {
        String text = Main.self.getAppProperty(name);
        return text == null ? value : text.equals("true");
    }
}

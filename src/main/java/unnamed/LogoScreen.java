/*
 * Paints the logo centred on black, and from paint itself switches to the sound prompt once 2 s
 * have passed.
 */
package unnamed;

import com.Main;
import com.SceneCanvas;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Shows the logo for 2 s, then the sound prompt.
 */
public final class LogoScreen {
    private Image logo = ImageLoader.load("/g_logo.png");
    /**
     * The 2 s count from when this object is built, not from the first paint; a missing logo still
     * leaves a black screen.
     */
    private long startTime = System.currentTimeMillis();

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
        if (logo != null) {
            g.drawImage(logo, SceneCanvas.instance.getWidth() >> 1, SceneCanvas.instance.getHeight() >> 1, Graphics.VCENTER | Graphics.HCENTER);
        }
        if (System.currentTimeMillis() - startTime >= 2000L) {
            Main.self.showSoundSet();
        }
    }
}

package unnamed;

import com.SceneCanvas;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the SMS billing service, which is not rebuilt here. It sends nothing and always
 * answers that the activation was not made; nothing is unlocked. Any key goes back to the screen
 * it came from.
 */
public final class SmsOrderScreen {
    private byte returnState;

    public static void show() {
        SmsOrderScreen screen = new SmsOrderScreen();
        screen.returnState = SceneCanvas.state;
        SceneCanvas.instance.overlayScreen = screen;
        SceneCanvas.state = SceneCanvas.STATE_OVERLAY;
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, SceneCanvas.instance.getWidth(), SceneCanvas.instance.getHeight());
        g.setColor(0xFFFFFF);
        g.drawString("\u6fc0\u6d3b\u672a\u6210\u529f", SceneCanvas.instance.getWidth() / 2, SceneCanvas.instance.getHeight() / 2, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("\u4efb\u610f\u952e\u8fd4\u56de", SceneCanvas.instance.getWidth() / 2, SceneCanvas.instance.getHeight() / 2 + DrawUtil.lineHeight, Graphics.BOTTOM | Graphics.HCENTER);
    }

    public final void onKey(int key) {
        SceneCanvas.state = returnState;
    }
}

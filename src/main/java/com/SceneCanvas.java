/*
 * Full-screen canvas that runs its own frame thread and hands key, pointer and paint events to
 * whichever screen the static state selects. Main sets that state and the screen fields.
 * keyPressed and paint both lock on the canvas, so a key never changes screens halfway through a
 * frame. The loop repaints, waits for the paint to finish, and then sleeps out the rest of a 25 ms
 * frame. It samples fps every 20 frames for the debug overlay.
 */
package com;

import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Config;
import unnamed.DrawUtil;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.KeyCodes;
import unnamed.LogoScreen;
import unnamed.MenuScreen;
import unnamed.SmsOrderScreen;

public final class SceneCanvas extends Canvas implements Runnable {
	public static SceneCanvas instance; 
	/**
	 * Counts frames from 0 to 126, then wraps to 0.
	 */
	public short frameIndex; 
	
	// Thread and timing fields
	private Thread loopThread = null;
	private boolean running; 
	public boolean paused; 
	private long frameStartTime; 
	private long frameNow;
	private long sleepEndTime; 
	private long fps;
	/**
	 * A 25 ms target frame time gives about 40 frames per second.
	 */
	private short frameIntervalMs; 
	private boolean threadStarted; 
	
	// Application states
	public static byte state;
	public static final byte STATE_SOUND_SET=1;
	public static final byte STATE_START=2;
	public static final byte STATE_COVER=3;
	public static final byte STATE_GAME=4;
	public static final byte STATE_FULL=5;
	public static final byte STATE_PAUSE=6;
	public static final byte STATE_OVERLAY=10;
	
	private static Random random; 
	/**
	 * Holds the keys currently held down. DrawUtil grows and shrinks it on press and release.
	 */
	public int[] keysDown; 
	
	private short screenWidth; 
	private short screenHeight; 
	private Display display;
	
	// Game screens
	public GameScreen gameScreen;
	public MenuScreen coverScreen;
	public LogoScreen logoScreen;
	public SmsOrderScreen overlayScreen;
	/**
	 * Package-visible so Main can drop it when the cover opens.
	 */
	Image fmtImage;
	private Image logoImage;
	
	protected SceneCanvas(Display d) {
		display = d;
		setFullScreenMode(true);
		instance = this; 
		frameIntervalMs = 25; 
		running = false; 
		paused = false; 
		if (random == null) { 
			random = new Random();
			random.setSeed(System.currentTimeMillis());
		}
		
		// Set screen dimensions with special handling for specific devices
		screenWidth = (short)(super.getWidth());
		screenHeight = (short)(super.getHeight());
		
		// Forces fixed heights for two widths: 128 always becomes 160, and 176 with a height under
		// 220 becomes 208. getWidth and getHeight return these values, so all layout uses them.
		if (screenWidth == 128) {
			screenHeight = 160;
		} else if (screenWidth == 176) {
			if (screenHeight < 220) screenHeight = 208;
		}
	}
	public final int getWidth() { return screenWidth; }
	public final int getHeight() { return screenHeight; }
	public final void start() { 
		running = true; 
		// threadStarted stops a second loop thread from starting. running is set first so that the
		// new thread does not leave its loop at once.
		if (loopThread == null && !threadStarted) { 
			loopThread = new Thread(this); 
			loopThread.start(); 
			threadStarted = true; 
		}
		display.setCurrent(this); 
	}
	public final void stop() { running = false; }
	protected final void hideNotify() { 
		// Same rule as Main.pauseApp. stopMusic stops the player a second time and nulls it, so
		// resuming must rebuild the music.
		if(SceneCanvas.state == SceneCanvas.STATE_OVERLAY){
		}else{
			paused = true; 
			if(Main.music!=null){
				Main.music.stop();
			}
			Main.self.stopMusic();
			SceneCanvas.state = SceneCanvas.STATE_PAUSE;
		}
	}
	protected final void showNotify() { paused = false; }
	protected final void keyPressed(int rawKey) { 
		int key = KeyCodes.toGameKey(rawKey);
		synchronized(this) {
			switch (state) { 
			// The left soft key turns music on at volume 80 and the right soft key turns it off;
			// both then open the cover.
			case STATE_SOUND_SET: 
				if (key == KeyCodes.LEFT_SOFT) {
					GameData.musicVolume = 80;
					Main.self.showCover();
				} else if (key == KeyCodes.RIGHT_SOFT) {
					GameData.musicVolume = 0;
					Main.self.showCover();
				}
				break;
			case STATE_COVER: 
				if(coverScreen!=null){
					coverScreen.handleKey(key);
				}
				break;
			case STATE_GAME: 
				if(gameScreen!=null){
					gameScreen.onKey(key);
				}
				break;
			case STATE_FULL: 
				try {
					Main.self.destroyApp(true);
				} catch (MIDletStateChangeException me) {
					me.printStackTrace();
				}
				break;
			case STATE_PAUSE: 
				// Resumes the first screen that still exists, checked in the order logo, cover,
				// game, then the sound prompt. Only the game restarts its music, because pausing
				// discarded the player.
				if(logoScreen!=null){
					state = STATE_START;
				} else if(coverScreen!=null){
					state = STATE_COVER;
				} else if(gameScreen!=null){
					Main.self.playMusic("/music/game1.mid", -1, GameData.musicVolume);
					state = STATE_GAME;
				} else {
					state = STATE_SOUND_SET;
				}
				break;
			case STATE_OVERLAY:
				overlayScreen.onKey(key);
				break;
			default:
				break;
			}
		}
		// Runs outside the lock and skips keys already recorded, so a repeated press is not stored
		// twice.
		if (!DrawUtil.isPressed(keysDown, key)) {
			keysDown = DrawUtil.addKey(keysDown, key); 
		}
	}
	protected final void keyReleased(int rawKey) { 
		int key = KeyCodes.toGameKey(rawKey);
		if (DrawUtil.isPressed(keysDown, key)) { 
			keysDown = DrawUtil.removeKey(keysDown, key); 
		}
	}
	public final void pointerPressed(int x, int y) {
		// In the full state any tap closes the application, as any key does.
		if (state == STATE_FULL) { 
			try {
				Main.self.destroyApp(true);
			} catch (MIDletStateChangeException e) {
				e.printStackTrace();
			}
			return;
		}
		// Check for music preference buttons
		if (state == STATE_SOUND_SET) {
			// Check if it's Yes button (left side)
			if (DrawUtil.inRect(0, SceneCanvas.instance.getHeight() - 40, 40, 40, x, y, 0, 0)) {
				GameData.musicVolume = 80;
				Main.self.showCover();
				return;
			}
			// Check if it's No button (right side)
			if (DrawUtil.inRect(SceneCanvas.instance.getWidth() - 40, SceneCanvas.instance.getHeight() - 40, 40, 40, x, y, 0, 0)) {
				GameData.musicVolume = 0;
				Main.self.showCover();
				return;
			}
		}
		// Check for MenuScreen button clicks
		if (state == STATE_COVER) {
			if (coverScreen != null) {
				MenuScreen cover = coverScreen;
				if (cover.state == MenuScreen.SHOW_MAIN) {
					// The main-menu button uses fixed coordinates, not ones taken from the screen
					// height, unlike the dialog states below.
					if (DrawUtil.inRect(10, 287, 65, 30, x, y, 0, 0)) {
						cover.handleKey(KeyCodes.LEFT_SOFT);
						return;
					}
				} else if (cover.state == MenuScreen.SHOW_CARDS || cover.state == MenuScreen.CONFIRM_EXIT || cover.state == MenuScreen.CONFIRM_EXIT2) {
					if (DrawUtil.inRect(0, SceneCanvas.instance.getHeight() - 30, 65, 30, x, y, 0, 0)) {
						cover.handleKey(KeyCodes.LEFT_SOFT);
						return;
					}
					if (DrawUtil.inRect(SceneCanvas.instance.getWidth() - 65, SceneCanvas.instance.getHeight() - 30, 65, 30, x, y, 0, 0)) {
						cover.handleKey(KeyCodes.RIGHT_SOFT);
						return;
					}
				} else if (cover.state == MenuScreen.CONFIRM_RESTART) {
					if (DrawUtil.inRect(16, 188, 44, 24, x, y, 0, 0)) {
						cover.handleKey(KeyCodes.LEFT_SOFT);
						return;
					}
					if (DrawUtil.inRect(SceneCanvas.instance.getWidth() - 16 - 44, 188, 44, 24, x, y, 0, 0)) {
						cover.handleKey(KeyCodes.RIGHT_SOFT);
						return;
					}
				} else if (cover.state == MenuScreen.SHOW_SOUND || cover.state == MenuScreen.SHOW_ABOUT || cover.state == MenuScreen.SHOW_HELP) {
					if (DrawUtil.inRect(SceneCanvas.instance.getWidth() - 10 - 65, 287, 65, 30, x, y, 0, 0)) {
						cover.handleKey(KeyCodes.RIGHT_SOFT);
						return;
					}
				} else if (cover.state == MenuScreen.SHOW_COVER) {
					// On the cover any touch goes back to the main menu.
					cover.state = MenuScreen.SHOW_MAIN;
				}
				// Once a cover screen exists, a tap that misses every box is still consumed here,
				// so it never reaches the game branch.
				return;
			}
		}
		// Handle screen touch events
		if (state == STATE_GAME) {
			if (gameScreen != null) {
				gameScreen.onPointerPressed(x, y);
			}
		} 
	}
	public final void pointerDragged(int x, int y) {}
	public final void pointerReleased(int x, int y) {}
	public final void run() {
		while (running) {
			if (!paused) { 
				frameStartTime = System.currentTimeMillis(); 
				repaint();
				serviceRepaints();
				frameIndex++;
				// Wrapping at 127 keeps the counter small; the fps sample below runs on frames 0,
				// 20, and so on up to 120.
				if (frameIndex >= 127) frameIndex = 0; 
				frameNow = System.currentTimeMillis();
				// These two models always sleep 10 ms and skip the frame-time budget.
				if(Config.deviceModel!=null && (Config.deviceModel.equals("L6")||Config.deviceModel.equals("L7"))){
					try { Thread.sleep(10); } catch (InterruptedException e) { e.printStackTrace(); }
				} else {
					if (frameNow - frameStartTime < frameIntervalMs) { 
						// Sleeps out the rest of the budget. For example, a 10 ms paint leads to a
						// 15 ms sleep.
						try { Thread.sleep(frameIntervalMs - (frameNow - frameStartTime)); } catch (InterruptedException e) { e.printStackTrace(); }
					}
				}
				sleepEndTime = System.currentTimeMillis(); 
				// The guard prevents division by zero. A 25 ms frame gives 1000 / 25 = 40 fps.
				if (sleepEndTime > frameStartTime) { 
					if(frameIndex % 20 == 0){
						fps = 1000 / (sleepEndTime - frameStartTime);
					}
				}
			} else {
				try {
					// While paused the loop only polls every two seconds, so resuming or stopping
					// can take up to that long to be seen.
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Marks the loop as ended after running is turned off.
		threadStarted = false; 
	}
	protected final void paint(Graphics g) {
		synchronized(this) { 
			g.setFont(DrawUtil.font);
			switch (state) {
				case 0:
					g.setColor(0x000000);
					g.fillRect(0, 0, instance.getWidth(), instance.getHeight());
					break;
				case STATE_SOUND_SET:
					g.setColor(0x000000);
					g.fillRect(0, 0, instance.getWidth(), instance.getHeight());
					// Both images are loaded once on first use and kept for later frames.
					if(fmtImage == null){
						fmtImage = unnamed.ImageLoader.load("/pic/fmt.png");
					}
					if(logoImage == null){
						logoImage = unnamed.ImageLoader.load("/g_logo.png");
					}
					if(fmtImage != null){
						g.drawImage(fmtImage, instance.getWidth()/2, instance.getHeight()/2, Graphics.HCENTER|Graphics.BOTTOM);
					}
					if(logoImage != null){
						g.drawImage(logoImage, instance.getWidth()/2, instance.getHeight()/2+10, Graphics.HCENTER|Graphics.TOP);
					}
					g.setColor(0xFFFFFF);
					// Asks whether to enable sound, above the two soft-key labels.
					g.drawString("是否开启音效", instance.getWidth()/2, instance.getHeight()-30, Graphics.HCENTER|Graphics.BOTTOM);
					g.setColor(0xFFFFFF);
					// On these models "是" (yes) is drawn at the right corner and "否" (no) at the
					// left; other models use the reverse.
					if(Config.deviceModel.equals("E2") || Config.deviceModel.equals("E398") || Config.deviceModel.equals("L6") || Config.deviceModel.equals("L7") || Config.deviceModel.equals("K1") || Config.deviceModel.equals("V8")){
						g.drawString("是", instance.getWidth() - 1, instance.getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
						g.drawString("否", 1, instance.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
					}else{
						g.drawString("否", instance.getWidth() - 1, instance.getHeight() - 1, Graphics.RIGHT | Graphics.BOTTOM);
						g.drawString("是", 1, instance.getHeight() - 1, Graphics.LEFT | Graphics.BOTTOM);
					}
					break;
				case STATE_START:
					if(logoScreen!=null){
						logoScreen.paint(g);
					}
					break;
				case STATE_COVER:
					if(coverScreen!=null) {
						coverScreen.paint(g);
					}
					break;
				case STATE_GAME:
					if(gameScreen!=null){ 
						gameScreen.render(g); 
					}
					break;
				case STATE_FULL:
					g.setColor(0x000000);
					g.fillRect(0, 0, instance.getWidth(), instance.getHeight());
					g.setColor(0xff0000);
					// Draws three centered red lines spaced one line height apart, around the
					// screen's middle.
					g.drawString("支持正版!", instance.getWidth() / 2, instance.getHeight() / 2 - DrawUtil.lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawString("请在手机上", instance.getWidth() / 2, instance.getHeight() / 2, Graphics.HCENTER | Graphics.BOTTOM);
					g.drawString("进行游戏", instance.getWidth() / 2, instance.getHeight() / 2 + DrawUtil.lineHeight, Graphics.HCENTER | Graphics.BOTTOM);
					break;
				case STATE_PAUSE:
					g.setColor(0x000000);
					g.fillRect(0, 0, instance.getWidth(), instance.getHeight());
					g.setColor(0xffffff);
					// Shows "press any key to continue" in white on black.
					g.drawString("任意键继续", instance.getWidth()/2, instance.getHeight()/2-DrawUtil.lineHeight/2, Graphics.HCENTER|Graphics.TOP);
					break;
				case STATE_OVERLAY:
					overlayScreen.paint(g);
					break;
			}
				// Debug overlay: free and total memory in KB (shifted right by 10 bits), with the
				// last fps sample one line above.
				if (Config.showDebug) { 
			g.setColor(0xffffff); 
			g.drawString("内存:" + (Runtime.getRuntime().freeMemory() >> 10) + "/" + (Runtime.getRuntime().totalMemory() >> 10), 2, instance.getHeight() - 2, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("FPS:" + instance.fps, 2, instance.getHeight() - DrawUtil.lineHeight - 2, Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}
}

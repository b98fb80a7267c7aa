/*
 * Entry point that builds the shared canvas and drives screen changes. Each show or start method
 * swaps which screen object the canvas holds and sets the static SceneCanvas.state, which routes
 * input and painting. The constructor loads settings, resets progress and sets the sound prompt
 * state before it starts the canvas loop, so the loop's first frames show that prompt. Music goes
 * through one static MusicPlayer, which stopMusic discards and playMusic rebuilds.
 */
package com;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Config;
import unnamed.GameProgress;
import unnamed.ImageLoader;
import unnamed.LogoScreen;
import unnamed.MusicPlayer;

public class Main extends MIDlet {
	public static Display disp;
	public SceneCanvas sceneCanvas;
	public static Main self;
	public static MusicPlayer music;
	public static byte noAttackFrame = 30;
	public boolean playMusic;
	public Main() {
		self = this;
		disp = Display.getDisplay(this);
		sceneCanvas = new SceneCanvas(disp);
		Config.load();
		GameProgress.reset();
		showSoundSet();
		sceneCanvas.start();
	}
	public void showLogo() {
		sceneCanvas.logoScreen = new LogoScreen();
		SceneCanvas.state = SceneCanvas.STATE_START;
	}
	public void showCover() {
		// Clearing the prompt image releases it; paint reloads it only if the sound prompt state
		// comes back.
		sceneCanvas.fmtImage = null;
		sceneCanvas.coverScreen = new unnamed.MenuScreen();
		SceneCanvas.state = SceneCanvas.STATE_COVER;
	}
	public void newGame() {
		sceneCanvas.coverScreen = null;
		SceneCanvas.state = SceneCanvas.STATE_GAME;
		sceneCanvas.gameScreen = new unnamed.GameScreen();
		sceneCanvas.gameScreen.startCurrentLevel();
	}
	public void showSoundSet() {
		sceneCanvas.logoScreen = null;
		SceneCanvas.state = SceneCanvas.STATE_SOUND_SET;
	}
	protected void startApp() {
		if(sceneCanvas != null) {
			sceneCanvas.paused = false;
		}
	}
	protected void pauseApp() {
		if((sceneCanvas != null)) {
			// While the overlay is shown, pausing leaves state and music alone.
			if(SceneCanvas.state == SceneCanvas.STATE_OVERLAY){
			}else{
				sceneCanvas.paused = true;
				stopMusic();
				SceneCanvas.state = SceneCanvas.STATE_PAUSE;
			}
		}
	}
	/**
	 * Returns at once when music is disabled or the path is null or empty. The times argument
	 * becomes the loop count, where -1 loops forever, and it replaces the -1 set before prefetch.
	 */
	public void playMusic(String aStr,int times,int volume)
	{
		if(!Config.musicEnabled){
			return;
		}
		if(aStr != null && !aStr.equals("")){
			if(music == null) 
				music = new MusicPlayer();
			else{
				music.stop();
				music.release();
			}
			try {
				if(music.player != null) {
					music.stop();
					music.release();
				}
				byte[] data = ImageLoader.loadBytes(aStr);
				if(data != null) {
					ByteArrayInputStream stream = new ByteArrayInputStream(data);
					// content type is chosen from the file extension
					String contentType;
					// Only the suffix is checked, so "/music/game1.mid" gives audio/midi. An
					// unknown suffix throws, the last catch swallows it, and no new player is
					// started.
					if(aStr.endsWith("wav")) {
						contentType = "audio/x-wav";
					} else if(aStr.endsWith("jts")) {
						contentType = "audio/x-tone-seq";
					} else if(aStr.endsWith("mid")) {
						contentType = "audio/midi";
					} else {
						throw new Exception("Cannot guess content type from URL: " + aStr);
					}
					music.player = Manager.createPlayer(stream, contentType);
					music.player.realize();
					music.player.setLoopCount(-1);
					music.player.prefetch();
				}
			} catch(IOException e) {
				e.printStackTrace();
			} catch(MediaException e) {
				e.printStackTrace();
			} catch(Exception e) {
			}
			if(music.player != null) {
				music.player.setLoopCount(times);
			}
			music.setVolume(volume);
			if(music.player != null) {
				try {
					music.player.start();
				} catch(MediaException e) {
					e.printStackTrace();
				}
			}
		}
	}
	public void stopMusic()
	{
		if(music != null) {
			music.stop();
			music.release();
			// Nulling the field makes the next playMusic build a fresh MusicPlayer.
			music = null;
		}
	}
	public void destroyApp(boolean conditional) throws MIDletStateChangeException {
		if(sceneCanvas != null) {
			sceneCanvas.stop();
			try {
				// The short wait gives the loop thread time to see running turn false before the
				// MIDlet ends.
				Thread.sleep(200);
			} catch(InterruptedException ie) {
				ie.printStackTrace();
			}
		}
		notifyDestroyed();
	}
	public void stopThread() {
		if(sceneCanvas != null) {
			sceneCanvas.stop();
			try {
				// Two seconds matches one paused pass of the loop, so a paused loop can also
				// notice the stop.
				Thread.sleep(2000);
			} catch(InterruptedException ie) {
				ie.printStackTrace();
			}
		}
	}
}

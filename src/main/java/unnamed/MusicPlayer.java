package unnamed;

import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Holds the one MMAPI player of the current track. Each call does nothing while there is no player
 * or it is closed, as a track played to its end may be.
 */
public final class MusicPlayer {
    public Player player;

    public final void stop() {
        if (player != null && player.getState() == Player.STARTED) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the player and drops it.
     */
    public final void release() {
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * @param level 0..100
     */
    public final void setVolume(int level) {
        if (player != null && player.getState() != Player.CLOSED) {
            VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
            if (control != null) {
                control.setLevel(level);
            }
        }
    }
}

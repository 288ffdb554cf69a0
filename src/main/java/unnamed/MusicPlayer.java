package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * Background music (MIDI) through MMAPI. A missing file or any MMAPI failure only
 * leaves the game silent.
 */
public class MusicPlayer {
	Player player;

	/** loopCount: -1 loops forever, 1 plays once. */
	MusicPlayer(String path, int loopCount) {
		try {
			player = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
			player.realize();
			player.setLoopCount(loopCount);
		} catch (Exception e) {
			player = null;
		}
	}

	void play() {
		resume();
	}

	/** Stops and releases the player. */
	public void stop() {
		try {
			if (player != null) {
				player.close();
			}
		} catch (Exception e) {
		}
		player = null;
	}

	void pause() {
		try {
			if (player != null) {
				player.stop();
			}
		} catch (Exception e) {
		}
	}

	void resume() {
		try {
			if (player != null) {
				player.start();
			}
		} catch (Exception e) {
		}
	}
}

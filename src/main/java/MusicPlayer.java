import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Battle's music player (Battle.music): one looping MIDI track at a time. Battle.update() calls
 * pause() and resume() every frame, so both only act when the track's state has to change: pause()
 * stops it while the game is paused or sound is switched off, and resume() starts it again, from
 * where it stopped, once it may play.
 */
public class MusicPlayer {

	// index of the requested track, set by Battle.playSound before load
	int soundIndex;
	// index and loop flag of the track now loaded
	int loadedIndex;
	boolean loadedLoop;

	// the sound option (setEnabled); RandomSource has read the saved one before this is made
	boolean enabled = GameState.soundEnabled != 0;
	// set by play(): the loaded track is meant to be heard
	boolean playing;

	Player player;

	/**
	 * Replaces the loaded track by the MIDI resource at path, looping it when loop is set. The new
	 * track waits for play().
	 */
	void load(String path, boolean loop) {
		// The new track stays silent until play() sets this again.
		playing = false;
		if (player != null) {
			// Only one Player exists at a time. The old one is closed before the next is made.
			player.close();
			player = null;
		}
		try {
			InputStream in = getClass().getResourceAsStream(path);
			player = Manager.createPlayer(in, "audio/midi");
			player.realize();
			if (loop) {
				// A loop count of -1 repeats the track without end.
				player.setLoopCount(-1);
			}
			player.prefetch();
			// The level belongs to each Player, so every new track must get it again.
			setVolume();
			// These are set only on success. When loading fails, player is null and the old values
			// remain.
			loadedIndex = soundIndex;
			loadedLoop = loop;
		} catch (Exception ex) {
			ex.printStackTrace();
			player = null;
		}
	}

	void play() {
		playing = true;
		resume();
	}

	/**
	 * Stops the track while Battle is paused or sound is switched off; otherwise does nothing.
	 */
	void pause() {
		// The state check keeps stop() from being called on every frame while paused.
		if (player != null && (Battle.paused || !enabled) && player.getState() == Player.STARTED) {
			try {
				player.stop();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Starts the track again from where it stopped, when it was meant to play, sound is on and
	 * Battle is not paused. A track already playing is left alone.
	 */
	void resume() {
		if (player != null && playing && enabled && !Battle.paused && player.getState() != Player.STARTED) {
			try {
				player.start();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Sets the loaded track's level from the volume option: 0 is 20 of 100, the quietest that is
	 * still heard, and each step adds 20 up to 100 at 4.
	 */
	void setVolume() {
		if (player != null) {
			VolumeControl control = (VolumeControl) player.getControl("VolumeControl");
			if (control != null) {
				control.setLevel(20 + GameState.volume * 20);
			}
		}
	}

	/**
	 * Sets the sound switch: 0 is off, anything else on.
	 */
	void setEnabled(int enabled) {
		// This is not saved here. The track follows at the next frame's pause() or resume().
		this.enabled = enabled != 0;
	}
}

import javax.microedition.rms.RecordStore;

/**
 * Battle's config (Battle.config): the screen size and the MIDlet, set by GameMIDlet before the
 * Battle is built, and the values Battle reads while playing.
 */
public class Settings {

	public int width;
	public int height;
	public GameMIDlet midlet;

	// no music while set (Battle.playSound still loads the track)
	public boolean muted;
	// the exit prompt is open; KeyHandler clears it when the prompt closes
	public boolean promptActive;
	// enemy unit speed: (baseLevel + 60) / 10 (Battle.buildPieces)
	public int baseLevel;
	// reach of the area attacks: range + 60 (Battle.handleAction, Battle.processSlotEvent)
	public int range;

	/**
	 * Writes the options (sound, volume, speed) and the mode-1 unlock to the record that
	 * RandomSource reads back at start, in the layout of RandomSource.saveSettings. Battle.pause()
	 * calls it when the MIDlet is paused.
	 */
	public void save() {
		byte[] data = {GameState.soundEnabled, GameState.volume, GameState.speed, GameState.progress};
		try {
			RecordStore store = RecordStore.openRecordStore(RandomSource.SETTINGS, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}

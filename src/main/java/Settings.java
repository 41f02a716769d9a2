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
	// enemy unit speed: (speedBonus + 60) / 10 (Battle.createEnemies)
	public int speedBonus;
	// reach of the area attacks: range + 60 (Battle.partyAttack, Battle.enemyAttack)
	public int range;

	/**
	 * Keeps the options (sound, volume, speed) and the mode-1 unlock in the record that
	 * RandomSource reads back at start. Battle.pause() calls it when the MIDlet is paused,
	 * GameMIDlet.destroyApp when it ends.
	 */
	public void save() {
		// Reaches the record through midlet.screen.battle.source, so save() works only once the
		// MIDlet, its screen and its Battle all exist.
		midlet.screen.battle.source.saveSettings();
	}
}

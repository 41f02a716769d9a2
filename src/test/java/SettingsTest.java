import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

public class SettingsTest {

	@Test
	public void soundVolumeAndSpeedChangeAndAreKeptAtTheNextStart() throws Exception {
		Battle battle = Host.start().screen.battle;
		// the intro ends with its music, which goes on in the main menu
		Host.frames(150);
		Host.press(-5);
		Host.frames(3);
		Host.press(-1);
		Host.press(-1);
		Host.press(-5);
		assertEquals(36, battle.defeatFlag);
		assertEquals(Player.STARTED, battle.sound.player.getState());
		// sound off stops the music, on starts it again
		Host.press(-5);
		assertEquals(0, GameState.soundEnabled);
		assertTrue(battle.sound.player.getState() != Player.STARTED);
		Host.press(-5);
		assertEquals(Player.STARTED, battle.sound.player.getState());
		Host.press(-3);
		// volume 1, speed 2
		Host.press(-2);
		Host.press(-4);
		Host.press(-2);
		Host.press(-4);
		Host.press(-4);
		Host.press(-7);
		assertEquals(3, battle.defeatFlag);
		assertEquals(2, battle.phase2);

		// the next start, with GameState back to its first values as in a new VM
		GameState.soundEnabled = 1;
		GameState.volume = 0;
		GameState.speed = 0;
		battle = Host.restart().screen.battle;
		assertEquals(0, GameState.soundEnabled);
		assertEquals(1, GameState.volume);
		assertEquals(2, GameState.speed);
		assertFalse(battle.sound.enabled);
		Host.frames(150);
		assertTrue(battle.sound.player.getState() != Player.STARTED);
	}
}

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
		assertEquals(36, battle.state);
		// Row 0 is the sound switch, and fire toggles it.
		assertEquals(Player.STARTED, battle.music.player.getState());
		// sound off stops the music, on starts it again
		Host.press(-5);
		assertEquals(0, GameState.soundEnabled);
		assertTrue(battle.music.player.getState() != Player.STARTED);
		Host.press(-5);
		assertEquals(Player.STARTED, battle.music.player.getState());
		Host.press(-3);
		// volume 1, speed 2
		Host.press(-2);
		Host.press(-4);
		Host.press(-2);
		Host.press(-4);
		Host.press(-4);
		// the game runs faster: 5 ms less pause between frames each step
		assertEquals(GameScreen.FRAME_MILLIS - 10, Host.midlet.screen.frameMillis());
		Host.press(-7);
		assertEquals(3, battle.state);
		assertEquals(2, battle.phase2);

		// the run is ended without destroyApp, so leaving Options has kept them; the next start,
		// with GameState back to its first values as in a new VM
		Host.midlet.notifyDestroyed();
		// These differ from the kept values, so only a read of the store at restart gives 0, 1 and
		// 2.
		GameState.soundEnabled = 1;
		GameState.volume = 0;
		GameState.speed = 0;
		battle = Host.restart().screen.battle;
		assertEquals(0, GameState.soundEnabled);
		assertEquals(1, GameState.volume);
		assertEquals(2, GameState.speed);
		// With the sound off, the intro's music must not start either.
		assertFalse(battle.music.enabled);
		Host.frames(150);
		assertTrue(battle.music.player.getState() != Player.STARTED);
	}

	@Test
	public void theEndingUnlocksMode1AndQuittingKeepsItForTheNextStart() throws Exception {
		Battle battle = Host.field(6, 12, 0, 16, 40);
		// back from chapter 6 step 12's story fight to its scene, whose page starts chapter 7's
		// walks; the last one (step 3) starts the ending, whose key unlocks mode 1 and goes on
		battle.changeState(61, 5);
		Host.press(-5);
		Host.frames(50);
		assertEquals(27, battle.state);
		Host.frames(150);
		Host.press(-5);
		assertEquals(1, GameState.mode1Unlocked);
		assertEquals(5, battle.state);
		// field menu, system page, title, then quit from the main menu
		int[] keys = {-6, -3, -5, -2, -2, -2, -5, -5, -1, -5, -7, -7};
		for (int i = 0; i < keys.length; i++) {
			Host.press(keys[i]);
		}
		assertEquals(131, battle.state);
		// The restart keeps the record stores, so the saved unlock offers mode 1 (playMode 1).
		battle = Host.restart().screen.battle;
		Host.frames(150);
		Host.press(-5);
		Host.press(-5);
		Host.press(-1);
		Host.press(-5);
		assertEquals(101, battle.state);
		assertEquals(1, battle.playMode);
	}
}

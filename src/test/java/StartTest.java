/*
 * Starts the MIDlet and checks that it stays on the intro (27) through 150 frames until a key
 * press, after which three frames reach the main menu (3) with finished set.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

	@Test
	public void theMidletOpensAtTheIntroAndAKeyReachesTheMainMenu() throws Exception {
		GameMIDlet midlet = Host.start();
		Battle battle = midlet.screen.battle;
		assertEquals(27, battle.state);
		Host.frames(150);
		assertEquals(27, battle.state);
		Host.press(-5);
		Host.frames(3);
		assertEquals(3, battle.state);
		assertTrue(battle.finished);
	}
}

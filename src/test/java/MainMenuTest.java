import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class MainMenuTest {

	/** Starts the MIDlet and leaves the intro for the main menu (3) with a key. */
	private static Battle toMainMenu() throws Exception {
		Host.start();
		// The 150 frames run the intro to its end before the key, and StartTest shows the state
		// stays at 27 through them.
		Host.frames(150);
		Host.press(-5);
		// The frames after the key let the menu run and set finished, which a later key waits for.
		Host.frames(3);
		return Host.midlet.screen.battle;
	}

	@Test
	public void eachMainMenuItemOpensItsPageAndGoesBackAndQuittingEndsTheMidlet() throws Exception {
		Battle battle = toMainMenu();
		GameMIDlet midlet = Host.midlet;
		// items 0..6: new game/continue, quit prompt, settings, root page, help, about, save slots
		int[] page = {30, 131, 36, 39, 35, 131, 32};
		// back key of each page; on the quit prompt the left soft key answers no
		int[] back = {-7, -6, -7, -7, -7, -7, -7};
		// Each pass returns to the menu on the same item, so key -1 moves on to the next one.
		for (int item = 0; item < 7; item++) {
			assertEquals(item, battle.phase2);
			Host.press(-5);
			assertEquals(page[item], battle.state);
			if (item == 3 || item == 4) {
				// the root page and the help pager turn to their second page
				Host.press(-4);
				assertEquals(1, battle.selected);
			}
			Host.press(back[item]);
			assertEquals(3, battle.state);
			assertEquals(item, battle.phase2);
			Host.press(-1);
		}
		// quit: the prompt, yes, and yes again ends the MIDlet
		Host.press(-1);
		Host.press(-5);
		assertEquals(131, battle.state);
		Host.press(-7);
		// The first answer only sets exitState to 1; it takes a second -7 to end the MIDlet.
		assertEquals(1, battle.renderer.exitState);
		// the loop's flag as the screen's thread runs with it (Host has stopped that thread)
		midlet.screen.running = true;
		Host.press(-7);
		assertFalse(midlet.screen.running);
		assertNull(MIDletBridge.getMIDletContext(midlet));
	}

	@Test
	public void menusWrapAroundAtBothEnds() throws Exception {
		Battle battle = toMainMenu();
		// From item 0, -2 wraps back to 6 and -1 wraps forward to 0.
		Host.press(-2);
		assertEquals(6, battle.phase2);
		Host.press(-1);
		assertEquals(0, battle.phase2);
		// root page: six pages
		Host.press(-1);
		Host.press(-1);
		Host.press(-1);
		Host.press(-5);
		Host.press(-3);
		assertEquals(5, battle.selected);
		Host.press(-4);
		assertEquals(0, battle.selected);
		Host.press(-7);
		// help pager: the page count of "explain"
		Host.press(-1);
		Host.press(-5);
		assertEquals(35, battle.state);
		// From page 0, -3 wraps to the last page; fire then turns past it back to 0.
		Host.press(-3);
		assertEquals(battle.dialogIndex - 1, battle.selected);
		Host.press(-5);
		assertEquals(0, battle.selected);
		Host.press(-7);
		// settings: rows 0..2, speed 0..9, volume 0..4
		Host.press(-2);
		Host.press(-2);
		Host.press(-5);
		assertEquals(36, battle.state);
		// Row 2 is the speed and row 1 the volume; -3 wraps each value from 0 to its top, and -4
		// wraps it from the top to 0.
		Host.press(-1);
		assertEquals(2, battle.selected);
		Host.press(-3);
		assertEquals(9, GameState.speed);
		Host.press(-4);
		assertEquals(0, GameState.speed);
		Host.press(-1);
		Host.press(-3);
		assertEquals(4, GameState.volume);
		Host.press(-4);
		assertEquals(0, GameState.volume);
	}

	@Test
	public void theLeftSoftKeyActsAsFireOnlyWhereKeyAcceptedIsSet() throws Exception {
		Battle battle = toMainMenu();
		// main menu: not set, the key does nothing
		assertFalse(Battle.softKeySelects);
		Host.press(-6);
		assertEquals(3, battle.state);
		// help pager: set, the key turns the page as fire does
		Host.press(-2);
		Host.press(-2);
		Host.press(-2);
		Host.press(-5);
		assertEquals(35, battle.state);
		assertTrue(Battle.softKeySelects);
		Host.press(-6);
		assertEquals(1, battle.selected);
	}

	@Test
	public void keysWaitForTheFinishedGateExceptOnTheSettings() throws Exception {
		Battle battle = toMainMenu();
		GameScreen screen = Host.midlet.screen;
		// a second key before the menu has run again is dropped
		screen.keyPressed(-1);
		// The second press comes before any frame, so phase2 moves only once.
		screen.keyPressed(-1);
		assertEquals(1, battle.phase2);
		Host.frames(1);
		screen.keyPressed(-1);
		assertEquals(2, battle.phase2);
		Host.frames(1);
		// the settings take every key
		Host.press(-5);
		assertEquals(36, battle.state);
		// With no frame between them both presses count here, and selected goes from 0 to 2.
		screen.keyPressed(-2);
		screen.keyPressed(-2);
		assertEquals(2, battle.selected);
	}
}

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NewGameTest {

	Battle battle;

	/** Presses key until the screen is state (at most 300 presses). */
	void pressUntil(int key, int state) {
		// The cap of 300 turns a state that never comes into a failed assert rather than an
		// endless loop.
		for (int i = 0; i < 300 && battle.state != state; i++) {
			Host.press(key);
		}
		assertEquals(state, battle.state);
	}

	/** The MIDlet started, its intro passed, the new game chosen on the load menu (30, 101). */
	void newGame() throws Exception {
		battle = Host.start().screen.battle;
		Host.frames(150);
		Host.press(-5);
		Host.press(-5);
		Host.press(-5);
		assertEquals(101, battle.state);
		Host.press(-5);
	}

	@Test
	public void aNewGameGoesThroughTheOpeningThePrologueAndTheTutorialToTheFirstMap() throws Exception {
		// what an earlier game left, which the new game must clear
		GameState.chapter = 4;
		GameState.gold = 7;
		GameState.level[2] = 9;
		GameState.inventory[10][0] = 5;
		GameState.inventory[10][1] = 3;
		newGame();
		assertEquals(4, battle.state);
		assertEquals("0$ prologue_0 1$", battle.dialogText);
		Host.press(-5);
		Host.frames(10);
		assertEquals(100, battle.state);
		assertEquals("0$ prologue_1 1$", battle.dialogText);
		// the prologue stages, then chapter 0's story on the first map walks to the tutorial battle
		pressUntil(-5, 7);
		assertEquals("0$ scenario_0_0 1$", battle.dialogText);
		pressUntil(-5, 104);
		// -7 on the tutorial's first page jumps to script step 15, a choice. Fire takes the skip,
		// while -4 and then fire start the tutorial over.
		Host.press(-7);
		assertEquals(15, battle.scriptStep);
		Host.press(-5);
		assertEquals(7, battle.state);
		Host.press(-5);
		assertEquals(5, battle.state);
		// Every value below is the new game's start; none is left over from the earlier game set
		// above.
		assertEquals(1, GameState.chapter);
		assertEquals(0, GameState.area);
		assertEquals(2, GameState.mapGroup);
		assertEquals(8, GameState.playerX);
		assertEquals(19, GameState.playerY);
		assertArrayEquals(new byte[] {1, 0, 0}, GameState.partyFlags);
		assertArrayEquals(new byte[] {1, 1, 1}, GameState.level);
		assertArrayEquals(new short[] {45, 20, 25}, GameState.hp);
		assertArrayEquals(new short[] {45, 20, 25}, GameState.baseHp);
		assertArrayEquals(new short[] {10, 25, 35}, GameState.mana);
		assertArrayEquals(new short[] {10, 25, 35}, GameState.baseMp);
		assertArrayEquals(new short[] {3, 7, 6}, GameState.strength);
		assertArrayEquals(new short[] {7, 3, 5}, GameState.magic);
		assertEquals(1000, GameState.gold);
		// 111 marks an empty bag row, and its count is 0; each other row holds one item.
		byte[] items = {0, 3, 8, 86, 111, 111, 111, 111, 111, 111, 111};
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], GameState.inventory[i][0]);
			assertEquals(items[i] == 111 ? 0 : 1, GameState.inventory[i][1]);
		}
		// Rows 30 and up hold the equipped items.
		byte[] equipped = {9, 39, 59, 19, 39, 62, 29, 39, 59};
		for (int i = 0; i < equipped.length; i++) {
			assertEquals(equipped[i], GameState.inventory[30 + i][0]);
		}
		assertArrayEquals(new byte[] {1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, GameState.skills[0]);
		assertArrayEquals(new byte[] {1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, GameState.skills[1]);
		assertArrayEquals(new byte[] {1, 1, 0, 1, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, GameState.skills[2]);
	}

	@Test
	public void theTutorialsFirstHalfIsPlayedThroughByKeys() throws Exception {
		newGame();
		pressUntil(-5, 104);
		// the keys of practice stages 1, 3, .., 13 (0 waits two frames), each after fire has
		// turned the page before: dash, attack from the dash, a combo, a combo cancelled and
		// ended, a skill, a charged skill, a potion
		int[][] stages = {{-4, -4}, {-4, -4, -5}, {-5, 0, -5, 0, -5, 0, -5},
				{-5, 0, -5, 0, -5, 0, -5, 0, -1, 0, -4}, {-2, -5}, {-2, -2, -3}, {'0'}};
		// Fire turns each stage's page and must land on the odd script step 2s + 1. The stage's
		// keys then play it, which brings up tutorial_(s + 1).
		for (int s = 0; s < stages.length; s++) {
			Host.frames(10);
			Host.press(-5);
			assertEquals(2 * s + 1, battle.scriptStep);
			for (int k = 0; k < stages[s].length; k++) {
				// 0 is no key here. It stands for a two-frame wait between the hits of a combo.
				if (stages[s][k] == 0) {
					Host.frames(2);
				} else {
					Host.press(stages[s][k]);
				}
			}
			assertEquals("0$ tutorial_" + (s + 1) + " 1$", battle.dialogText);
		}
		Host.press(-5);
		assertEquals("0$ tutorial_8 1$", battle.dialogText);
		pressUntil(-5, 5);
		assertEquals(1, GameState.chapter);
		// Playing the tutorial through leaves member 0 at the new game's 45 HP.
		assertEquals(45, GameState.hp[0]);
	}

	@Test
	public void aTutorialCheckpointChosenAgainStartsTheFirstHalfAgain() throws Exception {
		newGame();
		pressUntil(-5, 104);
		Host.press(-7);
		Host.press(-4);
		Host.press(-5);
		assertEquals(104, battle.state);
		assertEquals(0, battle.scriptStep);
		assertEquals(0, battle.phase);
		assertEquals("0$ tutorial_0 1$", battle.dialogText);
	}

	@Test
	public void theTutorialOfferInTheFirstTownTakesEitherAnswer() throws Exception {
		newGame();
		for (int i = 0; i < 300 && battle.state != 5; i++) {
			// -7 skips each tutorial page, and fire at step 15 takes the skip, so the tutorial
			// stays undone for the offer below.
			Host.press(battle.state == 104 && battle.scriptStep != 15 ? -7 : -5);
		}
		// the villager right of where chapter 0 ends offers the skipped tutorial
		Host.press(-4);
		Host.press(-5);
		assertEquals(8, battle.state);
		// Fire pages the villager's talk on to the offer (105).
		Host.press(-5);
		assertEquals(105, battle.state);
		// -4 then fire declines. Asked again, -7 declines as well.
		Host.press(-4);
		Host.press(-5);
		assertEquals(5, battle.state);
		Host.press(-5);
		Host.press(-5);
		assertEquals(105, battle.state);
		Host.press(-7);
		assertEquals(5, battle.state);
		// The third time it is asked, fire takes the tutorial from its first page.
		Host.press(-5);
		Host.press(-5);
		Host.press(-5);
		assertEquals(104, battle.state);
		assertEquals("0$ tutorial_0 1$", battle.dialogText);
		// Skipping again returns to the field with the chapter unchanged.
		Host.press(-7);
		Host.press(-5);
		assertEquals(5, battle.state);
		assertEquals(1, GameState.chapter);
	}
}

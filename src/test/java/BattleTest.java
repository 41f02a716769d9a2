import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * Job 8 through the running MIDlet: a field monster touches the hero (2 -> 61 -> 63), the fight is
 * won with its experience, gold, item and level-up (21, 62, 22, back to the field 5, where the
 * monster lets the hero walk off and the first equip works), and the next one is lost (28, then
 * the main menu 3).
 */
public class BattleTest {

	Battle battle;

	/** Field monster 0 steps beside the hero; the loop's next frames start the fight. */
	void monsterTouchesHero() {
		// One tile (16 px) right of the hero.
		battle.fieldMonsters.pixelPositions[0][0] = GameState.playerX * 16 + 16;
		battle.fieldMonsters.pixelPositions[0][1] = GameState.playerY * 16;
		// At most 20 frames. The loop stops on 63 so the fight does not run on.
		for (int i = 0; i < 20 && battle.state != 63; i++) {
			Host.frames(1);
		}
		assertEquals(63, battle.state);
	}

	/** Rows of the bag holding item id, with their counts. */
	static int carried(int id) {
		int n = 0;
		for (int r = 0; r < 30; r++) {
			if (GameState.inventory[r][0] == id) {
				// Each matching row adds 1 plus its count field.
				n += 1 + GameState.inventory[r][1];
			}
		}
		return n;
	}

	@Test
	public void aFieldFightIsWonWithItsRewardsAndTheNextIsLost() throws Exception {
		// a game continued from the main menu in chapter 1 on field 1
		battle = Host.field(1, 0, 1, 20, 22);
		battle.source.random = new Random(2);

		monsterTouchesHero();
		int gained = 0;
		for (int k = 0; k < battle.units.length; k++) {
			if (battle.units[k] != null) {
				// Each unit gives level² / 2 + level experience, e.g. 4 / 2 + 2 = 4 at level 2.
				gained += battle.units[k].level * battle.units[k].level / 2 + battle.units[k].level;
			}
		}
		// The win is expected to add exactly battle.bonus gold.
		int gold = GameState.gold + battle.bonus;
		// the win reaches the level-2 threshold 10 * 1 * 1 + 2 * 1; each hit fells a unit
		GameState.exp[0] = 12 - gained;
		// Strength 90 fells each unit with one hit.
		GameState.strength[0] = 90;
		for (int i = 0; i < 100 && battle.state == 63; i++) {
			Host.press(-5);
		}
		assertEquals(21, battle.state);
		assertEquals(12, GameState.exp[0]);
		assertEquals(gold, GameState.gold);
		assertEquals(2, GameState.level[0]);
		// The level-up sets HP to the base plus stat 5 summed over the slots.
		assertEquals(GameState.baseHp[0] + battle.sumStatOverSlots(0, 5), GameState.hp[0]);
		int item = battle.code;
		Host.frames(1);
		Host.press(-5);
		assertEquals(62, battle.state);
		for (int i = 0; i < 5 && battle.state == 62; i++) {
			Host.press(-5);
		}
		assertEquals(22, battle.state);
		int carried = carried(item);
		// the fight's two-frame animation phase may end on 1
		battle.lineCount = 1;
		Host.press(-5);
		assertTrue(carried(item) > carried);
		assertEquals(5, battle.state);
		// the monster that started the fight, beside the hero again, lets him stand a second and
		// walk 8 tiles off (2 frames a tile) without a fight
		battle.fieldMonsters.pixelPositions[0][0] = GameState.playerX * 16 + 16;
		battle.fieldMonsters.pixelPositions[0][1] = GameState.playerY * 16;
		Host.frames(12);
		Host.midlet.screen.keyPressed(-4);
		Host.frames(16);
		Host.midlet.screen.keyReleased(-4);
		Host.frames(100);
		assertEquals(5, battle.state);
		// the first equip after the fight: weapon 10 (level 6) through the tabs and the equip screen
		GameState.level[0] = 6;
		battle.addItem(10, false);
		// The same keys as the equipment steps of FieldMenuTest.
		int[] keys = {-6, -4, -5, -5, -5, 48, -5, -5, -7, -7};
		for (int i = 0; i < keys.length; i++) {
			Host.press(keys[i]);
		}
		assertEquals(10, GameState.inventory[30][0]);
		assertEquals(5, battle.state);

		// With HP 1 the next fight is lost.
		GameState.hp[0] = 1;
		monsterTouchesHero();
		for (int i = 0; i < 600 && battle.state == 63; i++) {
			Host.frames(1);
		}
		assertEquals(28, battle.state);
		// The loss screen takes the key only once phase2 reaches 2.
		for (int i = 0; i < 100 && battle.phase2 != 2; i++) {
			Host.frames(1);
		}
		Host.press(-5);
		assertEquals(3, battle.state);
	}

	@Test
	public void aFerryRideAcrossEachSeaAreaMeetsItsFight() throws Exception {
		// area 9's ferryman yes: page 11 sails west across 32 (chapter 3 step 8 on), page 2 east
		// across 33 (chapter 5 on); the fight has the sea area's monsters (group 6, level 25 or 47)
		int[][] rides = {{3, 11, 11, 32, 25}, {5, 20, 15, 33, 47}};
		for (int r = 0; r < rides.length; r++) {
			battle = Host.field(rides[r][0], 8, 9, rides[r][1], rides[r][2]);
			Host.press(-1);
			for (int i = 0; i < 4; i++) {
				Host.press(-5);
			}
			// The crossing and the fight's start take at most 120 frames.
			for (int i = 0; i < 120 && battle.state != 63; i++) {
				Host.frames(1);
			}
			assertEquals(63, battle.state);
			assertEquals(rides[r][3], GameState.area);
			assertEquals(6, battle.group);
			for (int k = 0; k < 3; k++) {
				assertEquals(rides[r][4], battle.units[k].level);
			}
		}
	}
}

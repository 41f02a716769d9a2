import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules a fight rests on: damage and skill power, skill costs, the level-up threshold, the
 * rotation around a fallen member with the switch's hold and gauge, the reward choice (rollItem)
 * and a scripted fight's rule.
 */
public class BattleRulesTest {

	Battle battle;

	/** The main menu, a new game's party, and a field monster of field 1 starts a fight (61). */
	@Before
	public void fight() throws Exception {
		battle = Host.field(1, 0, 1, 20, 22);
		// A seeded generator makes every roll in these tests repeatable.
		battle.source.random = new Random(5);
		// field monster 0 steps beside the hero
		battle.fieldMonsters.pixelPositions[0][0] = GameState.playerX * 16 + 16;
		battle.fieldMonsters.pixelPositions[0][1] = GameState.playerY * 16;
		Host.frames(2);
		assertEquals(61, battle.state);
	}

	@Test
	public void damageAndSkillPowerFollowTheStatsAndTheRoll() {
		// member 0 without a weapon: level / 3 + strength / 3, at least 2
		GameState.inventory[30][0] = 111;
		GameState.level[0] = 6;
		GameState.strength[0] = 30;
		// 6 / 3 = 2 and 30 / 3 = 10.
		assertEquals(2 + 10, battle.computeDamage(0, 0, 0, 0));
		GameState.level[0] = 1;
		GameState.strength[0] = 0;
		// 1 / 3 + 0 / 3 = 0, which is lifted to the floor of 2.
		assertEquals(2, battle.computeDamage(0, 0, 0, 0));
		// skill 1 at skill level 3: base level / 3 + magic / 2 + 1, plus 10 + 0 + 7 + 14 .. 15 + 0 + 10 + 20
		GameState.level[0] = 3;
		GameState.magic[0] = 10;
		GameState.skills[0][1] = 3;
		int low = 99;
		int high = 0;
		// 300 rolls from the seeded generator reach both ends of the range.
		for (int i = 0; i < 300; i++) {
			int damage = battle.computeDamage(0, 0, 1, 0);
			low = Math.min(low, damage);
			high = Math.max(high, damage);
		}
		// The base is 3 / 3 + 10 / 2 + 1 = 7. The low end adds 10 + 0 + 7 + 14 = 31, and the high
		// end adds 15 + 0 + 10 + 20 = 45.
		assertEquals(7 + 31, low);
		assertEquals(7 + 45, high);
	}

	@Test
	public void skillsCostMpOnTheirSecondTickAndMember2sThirdSkillCostsHp() {
		assertEquals(5, battle.skillCost(0, 1, 1));
		assertEquals(7, battle.skillCost(0, 3, 1));
		GameState.mana[0] = 20;
		// The first tick takes no MP. The second tick takes the cost of 5.
		battle.characters.updateSkill0(0);
		assertEquals(20, GameState.mana[0]);
		battle.characters.updateSkill0(0);
		assertEquals(15, GameState.mana[0]);
		// too little MP: nothing is taken
		battle.skillTicks[0] = 0;
		GameState.mana[0] = 4;
		battle.characters.updateSkill0(0);
		battle.characters.updateSkill0(0);
		assertEquals(4, GameState.mana[0]);
		GameState.skills[2][7] = 1;
		GameState.hp[2] = 50;
		battle.characters.updateSkill2(2);
		battle.characters.updateSkill2(2);
		// Member 2's skill 7 takes 18 HP.
		assertEquals(50 - 18, GameState.hp[2]);
		assertEquals(35, GameState.mana[2]);
	}

	@Test
	public void aWinLevelsUpOnceAtTenTimesLevelSquaredPlusTwiceTheLevel() {
		battle.resetBattle();
		// Each row is {level, exp before, exp gained, level after}. 11 + 1 reaches 10·1·1 + 2·1 =
		// 12. A gain of 5000 still raises only one level.
		int[][] levelExpGain = {{1, 11, 0, 1}, {1, 0, 5000, 2}};
		for (int i = 0; i < levelExpGain.length; i++) {
			GameState.level[0] = (byte) levelExpGain[i][0];
			GameState.exp[0] = levelExpGain[i][1];
			battle.battleExp = levelExpGain[i][2];
			battle.updater.updateBattle();
			assertEquals(21, battle.state);
			assertEquals(levelExpGain[i][3], GameState.level[0]);
		}
	}

	@Test
	public void aFallenMemberGoesToTheBackAndTheRotationKeysPassHim() {
		GameState.partyFlags[1] = 1;
		GameState.partyFlags[2] = 1;
		// Members 1 and 2 join. Six frames bring the fight to state 63.
		Host.frames(6);
		assertEquals(63, battle.state);
		// unit 0's hit on member 1 (position 1) always lands and fells him
		battle.units[0].stats[9] = 300;
		GameState.hp[1] = 1;
		battle.enemyAttack(1, 0, 0, 0, 0);
		assertEquals(6, battle.memberState[1][0]);
		// The fallen member 1 moves to the back of the order.
		assertArrayEquals(new byte[] {0, 2, 1}, battle.activeOrder);
		Host.press('*');
		assertArrayEquals(new byte[] {2, 0, 1}, battle.activeOrder);
		assertEquals(2, battle.leader);
		// the switch holds for 10 frames and takes 30 of its gauge, which fills again by 1 a frame
		assertEquals(72, battle.switchGauge);
		Host.press('*');
		// A press within the 10-frame hold leaves the order as it is.
		assertArrayEquals(new byte[] {2, 0, 1}, battle.activeOrder);
		Host.frames(8);
		Host.press('*');
		assertArrayEquals(new byte[] {0, 2, 1}, battle.activeOrder);
		assertEquals(54, battle.switchGauge);
		// '#' rotates the other way, and the leader never lands on fallen member 1.
		for (int i = 0; i < 4; i++) {
			Host.press('#');
			assertTrue(battle.leader != 1);
		}
	}

	@Test
	public void theRewardOfAKindRisesWithTheRollInBandsByGroup() {
		final int[] roll = new int[1];
		// nextInt returns the set roll once and then 0, so only the first draw of rollItem varies.
		battle.source.random = new Random() {
			public int nextInt(int n) {
				int r = roll[0];
				roll[0] = 0;
				return r;
			}
		};
		// kind, group, then the result of rolls 0..9 (row 0, further draws 0)
		int[][] table = {
				{1, 5, 10, 10, 10, 10, 11, 11, 12, 12, 13, 13},
				{1, 13, 14, 14, 14, 15, 15, 16, 16, 17, 17, 18},
				{2, 3, 41, 41, 41, 41, 42, 42, 42, 43, 43, 43},
				{2, 13, 47, 47, 47, 50, 50, 53, 53, 56, 57, 58},
				{3, 2, 59, 59, 59, 59, 59, 59, 59, 60, 60, 60},
				{3, 6, 60, 60, 60, 60, 61, 61, 61, 71, 71, 72}};
		for (int t = 0; t < table.length; t++) {
			battle.group = table[t][1];
			for (int r = 0; r < 10; r++) {
				roll[0] = r;
				assertEquals("kind " + table[t][0] + " group " + table[t][1] + " roll " + r,
						table[t][2 + r], battle.rollItem(table[t][0], 0));
			}
		}
	}

	@Test
	public void aScriptedFightKeepsItsUnitAndItsDamageRuleEndsWithIt() {
		// the story's chapter 2 step 3 on field 4 starts its fight (state 2)
		GameState.area = 4;
		GameState.chapter = 2;
		GameState.step = 3;
		GameState.skills[0][3] = 1;
		GameState.skills[0][4] = 1;
		// State 2 runs the story step. Eight frames reach the scripted fight (64).
		battle.state = 2;
		Host.frames(8);
		assertEquals(64, battle.state);
		assertEquals(21, battle.units[0].stats[4]);
		Host.press(-5);
		assertEquals(63, battle.state);
		// only member 0's skill 2 hurts the unit, and skills are free
		assertEquals(0, battle.computeDamage(0, 0, 0, 0));
		assertEquals(100, battle.computeDamage(0, 0, 2, 0));
		assertEquals(0, battle.skillCost(0, 1, 2));
		// the next fight is back to the plain rule
		GameState.area = 1;
		GameState.chapter = 1;
		GameState.step = 0;
		// A new fight (61) brings back the plain rule.
		battle.changeState(5, 61);
		GameState.inventory[30][0] = 111;
		GameState.strength[0] = 30;
		assertEquals(10, battle.computeDamage(0, 0, 0, 0));
		assertEquals(7, battle.skillCost(0, 1, 2));
	}
}

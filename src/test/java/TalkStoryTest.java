import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Enumeration;

import org.junit.Test;

/**
 * Job 7, talks, chests and story. The field is reached as in FieldTest: the program's own load
 * entry from the main menu (initNewGame, then the story, map and tile a saved game would hold,
 * changeState(3, 5)). Area 9 holds a person (8), a sign (10), a chest (45) and the people of the
 * choices 46 (1) and 47 (11) on row 10; area 0 the quest giver (5) of choice 29 at (12, 21).
 */
public class TalkStoryTest {

	Battle b;

	void field(int chapter, int step, int area, int col, int row) throws Exception {
		b = Host.field(chapter, step, area, col, row);
	}

	/** Fire on the tile faced: the talk of key opens (8) and one more fire pages it to its end. */
	void talk(String key, int next) {
		Host.press(-5);
		assertEquals(8, b.state);
		assertEquals(b.source.loadText(key), b.dialogText);
		Host.press(-5);
		assertEquals(next, b.state);
	}

	/** Two steps right along row 11, then up to face the tile above. */
	void nextAlong() {
		Host.press(-4);
		Host.press(-4);
		Host.press(-1);
	}

	/**
	 * A row with count 0 still counts as one, a single item.
	 */
	int carried(int item) {
		int count = 0;
		for (int i = 0; i < 30; i++) {
			if (GameState.inventory[i][0] == item) {
				count += Math.max(1, GameState.inventory[i][1]);
			}
		}
		return count;
	}

	@Test
	public void fireTalksToAPersonAndASignAndAChestGivesItsItemOnce() throws Exception {
		field(3, 0, 9, 3, 11);
		// The person blocks the way up, so the hero only turns and stays on row 11.
		Host.press(-1);
		assertEquals(11, GameState.playerY);
		talk("talk_9_8_0", 5);
		// The first talk sets flag 10, so the same person gives the second talk next time.
		assertEquals(1, GameState.flags[10]);
		talk("talk_9_8_1", 5);
		nextAlong();
		talk("talk_9_10", 5);
		nextAlong();
		Host.press(-5);
		assertEquals(40, b.state);
		// Opening the chest at once sets flag 39, which is 30 plus area 9.
		assertEquals(1, GameState.flags[30 + 9]);
		// code holds the item the chest gives.
		int item = b.code;
		int before = carried(item);
		Host.press(-5);
		assertEquals(5, b.state);
		assertEquals(before + 1, carried(item));
		// Fire on the opened chest again gives nothing more.
		Host.press(-5);
		Host.frames(2);
		assertEquals(5, b.state);
		assertEquals(before + 1, carried(item));
	}

	@Test
	public void eachYesNoChoiceTakesEitherAnswer() throws Exception {
		// 46: no talks on, yes starts the fight
		field(3, 0, 9, 9, 11);
		Host.press(-1);
		talk("talk_9_1_1", 46);
		// -4 moves the choice to no.
		Host.press(-4);
		talk("talk_9_1_2", 5);
		talk("talk_9_1_1", 46);
		Host.press(-5);
		Host.frames(2);
		assertEquals(61, b.state);

		// 47: no talks on, yes sails to area 32 and walks west (6)
		field(3, 0, 9, 11, 11);
		Host.press(-1);
		talk("talk_9_11_1_0", 47);
		Host.press(-4);
		talk("talk_9_11_2_1", 5);
		talk("talk_9_11_1_1", 47);
		talk("talk_9_11_2_0", 9);
		Host.frames(15);
		assertEquals(6, b.state);
		assertEquals(32, GameState.area);

		// 29: the quest of item 9; no keeps it, yes trades it for three of item 104
		field(1, 0, 0, 12, 22);
		Host.press(-1);
		talk("talk_0_5_0", 5);
		// The first talk sets flag 4 to 1, so the next talk asks for item 9. The trade sets it to
		// 3.
		assertEquals(1, GameState.flags[4]);
		b.addItem(9, false);
		talk("talk_0_5_1", 29);
		Host.press(-4);
		talk("talk_0_5_1", 5);
		assertEquals(1, carried(9));
		talk("talk_0_5_1", 29);
		talk("talk_0_5_2", 5);
		assertEquals(0, carried(9));
		assertEquals(3, carried(104));
		assertEquals(3, GameState.flags[4]);
	}

	@Test
	public void aStoryTriggerWalksItsSceneAndTheNextStepBringsAMemberIn() throws Exception {
		// Three steps up reach the trigger. Its scene (7) walks the hero to (24, 10) and moves the
		// story to step 2.
		field(1, 1, 2, 23, 18);
		assertEquals(0, GameState.partyFlags[1]);
		Host.press(-1);
		Host.press(-1);
		Host.press(-1);
		assertEquals(7, b.state);
		Host.frames(40);
		assertEquals(24, GameState.playerX);
		assertEquals(10, GameState.playerY);
		assertEquals(2, GameState.step);
		assertEquals(b.source.loadText("scenario_1_2"), b.dialogText);
		// Paging the scene on to step 3 brings member 1 into the party.
		Host.press(-5);
		assertEquals(3, GameState.step);
		assertEquals(1, GameState.partyFlags[1]);
		assertEquals(5, b.state);
	}

	@Test
	public void aStorySceneBehindAnExitLeadsToAScriptedFightThatSendsAMemberAway() throws Exception {
		field(2, 2, 0, 19, 39);
		// Member 1 has to be in the party for the fight to send them away.
		GameState.partyFlags[1] = 1;
		// Two steps down take the exit into area 4, where the scene waits.
		Host.press(-2);
		Host.press(-2);
		Host.frames(15);
		assertEquals(7, b.state);
		assertEquals(4, GameState.area);
		assertEquals(b.source.loadText("scenario_2_2"), b.dialogText);
		Host.press(-5);
		assertEquals(3, GameState.step);
		Host.frames(2);
		assertEquals(61, b.state);
		Host.frames(6);
		assertEquals(64, b.state);
		assertEquals(0, GameState.partyFlags[1]);
		// the fight won, its scene goes on to the next step
		winTheFightAndSeeItsScene("scenario_2_3");
		Host.press(-5);
		assertEquals(4, GameState.step);
		assertEquals(5, b.state);
	}

	/** The story fight under way won by fire once its units are gone, then its scene. */
	private void winTheFightAndSeeItsScene(String key) {
		Host.press(-5);
		// With every unit cleared, the next frame finds none left and reads the fight as won (21).
		for (int k = 0; k < b.units.length; k++) {
			b.units[k] = null;
		}
		Host.frames(2);
		assertEquals(21, b.state);
		Host.press(-5);
		assertEquals(7, b.state);
		assertEquals(b.source.loadText(key), b.dialogText);
	}

	@Test
	public void theDuelOfStep22LeadsToTheFieldAndTheSceneOnTheWayToArea9() throws Exception {
		field(2, 22, 11, 13, 47);
		// as step 22 begins: the fight help seen, the member back and the duel
		GameState.flags[29] = 1;
		GameState.partyFlags[1] = 1;
		// Setting state 2 directly lets the duel start without the walk that leads to it.
		b.state = 2;
		Host.frames(8);
		assertEquals(64, b.state);
		winTheFightAndSeeItsScene("scenario_2_22");
		Host.press(-5);
		assertEquals(23, GameState.step);
		assertEquals(5, b.state);
		// out of area 11 by its exit 81 at (12, 47); area 10's field monsters stand between its
		// entry and its exit 82 at (6, 47), so the walk goes on from its entry from area 9
		Host.press(-3);
		Host.frames(15);
		assertEquals(10, GameState.area);
		field(2, 23, 10, 7, 47);
		Host.press(-3);
		Host.frames(15);
		assertEquals(9, GameState.area);
		assertEquals(7, b.state);
		assertEquals(b.source.loadText("scenario_2_23"), b.dialogText);
		Host.press(-5);
		assertEquals(24, GameState.step);
		assertEquals(5, b.state);
	}

	@Test
	public void aTwoPageTriggerTalkPagesThroughOnce() throws Exception {
		field(3, 0, 12, 9, 3);
		// Two steps up reach a trigger whose talk has two pages, so dialogIndex is 2.
		Host.press(-1);
		Host.press(-1);
		Host.frames(1);
		assertEquals(8, b.state);
		assertEquals(2, b.dialogIndex);
		// The first fire turns to page 1, and the talk stays open.
		Host.press(-5);
		assertEquals(8, b.state);
		assertEquals(1, b.phase);
		Host.press(-5);
		assertEquals(5, b.state);
		// Stepping off and back on toward the trigger does not open it again: the hero reaches row
		// 1 and the field stays.
		Host.press(-2);
		Host.press(-1);
		assertEquals(1, GameState.playerY);
		assertEquals(5, b.state);
	}

	@Test
	public void everyDialogTextEndsWithItsPageCountAfterItsPages() throws Exception {
		field(1, 0, 0, 20, 22);
		int dialogs = 0;
		// Texts without a '$' are not dialogs and are skipped.
		for (Enumeration keys = b.source.texts.keys(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			String text = b.source.loadText(key);
			int last = text.lastIndexOf('$');
			if (last < 0) {
				continue;
			}
			// the callers read the page count from the two characters before the last '$'
			int pages = Integer.parseInt(text.substring(last - 2, last).trim());
			int at = -1;
			// The markers 0$ up to pages$ must appear in order, each found after the one before.
			for (int page = 0; page <= pages; page++) {
				at = text.indexOf(page + "$", at + 1);
				assertTrue(key + " lacks " + page + "$", at >= 0);
			}
			// The last marker must end at the final '$'. For example, in "0$ prologue_0 1$", last
			// is 15, the count is " 1", and 1$ at 14 ends there.
			assertEquals(key, last, at + String.valueOf(pages).length());
			dialogs++;
		}
		// More than 400 checked dialogs keep an empty or failed text table from passing unnoticed.
		assertTrue(dialogs > 400);
	}
}

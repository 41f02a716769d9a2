import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 9, the field menu. The field is reached through the program's own load entry from the main
 * menu: the new-game values (initNewGame), a chapter-1 story and a tile of area 0 as a saved game
 * would hold them, then changeState(3, 5) as the load screens call it.
 */
public class FieldMenuTest {

	Battle b;

	void field() throws Exception {
		// Chapter 1, step 0, area 0, tile (20, 22).
		b = Host.field(1, 0, 0, 20, 22);
	}

	/** Presses the keys in turn and checks the screen each one leads to. */
	void keys(int[] keys, int[] states) {
		for (int i = 0; i < keys.length; i++) {
			Host.press(keys[i]);
			// The message names the key's index, so a failing step can be found.
			assertEquals("key " + i, states[i], b.state);
		}
	}

	@Test
	public void theLeftSoftKeyOpensTheTabsWhichShowAndChangeTheGameAndReturnToTheField() throws Exception {
		field();
		// HP 5 lets the herb's heal show, level 6 allows weapon 10, and one skill point is there
		// to spend.
		GameState.hp[0] = 5;
		GameState.level[0] = 6;
		GameState.skillPoints[0] = 1;
		b.addItem(10, false);
		// the ring of tabs, and status: a member's page (48) and back
		keys(new int[] {-6, -4, -4, -4, -4, -4, -4, -4, -5, -5, -7, -7},
				new int[] {13, 14, 15, 16, 17, 18, 19, 13, 13, 48, 13, 13});
		// equipment: change the weapon through its details (72) and the equip screen (50)
		keys(new int[] {-4, -5, -5, -5, 48, -5, -5}, new int[] {14, 14, 14, 71, 72, 50, 14});
		assertEquals(10, GameState.inventory[30][0]);
		assertTrue(b.consumeItem(9, false));
		// items: a herb used on the member (49) heals him; the details of an item come back to
		// the item list of the items tab
		keys(new int[] {-7, -4, -5, -5, -5, -5}, new int[] {14, 15, 15, 71, 49, 71});
		// 5 + 50 = 55.
		assertEquals(55, GameState.hp[0]);
		assertFalse(b.consumeItem(0, false));
		keys(new int[] {-7, -2, -5, 48, -7, -7, -7}, new int[] {15, 15, 71, 72, 71, 15, 15});
		// skill points: one point spent on the first skill (73)
		keys(new int[] {-4, -5, -5, -5, -5, -7, -7}, new int[] {16, 16, 73, 73, 73, 73, 16});
		assertEquals(0, GameState.skillPoints[0]);
		assertEquals(1, GameState.skills[0][2]);
		// hot-keys: skill 1 put on key 3
		keys(new int[] {-7, -4, -5, -2, -5, -4, -5, -7}, new int[] {16, 17, 17, 17, 17, 17, 17, 17});
		assertEquals(1, GameState.hotKeySkills[0][0]);
		// quest log, then the system page: save, help, settings and title open and come back
		keys(new int[] {-4, -4, -5, -5, -7, -2, -5, -7, -2, -5, -7, -2, -5, -7},
				new int[] {18, 19, 19, 51, 19, 19, 35, 19, 19, 36, 19, 19, 54, 19});
		keys(new int[] {-7, -7}, new int[] {19, 5});
	}

	void bag(int[] ids) throws Exception {
		b = Host.bag(ids);
	}

	@Test
	public void sortingPutsTheBagInIdOrderAndEachKindIsFoundAsOneRange() throws Exception {
		// Nine ids, with 111 twice.
		bag(new int[] {95, 111, 40, 2, 20, 0, 60, 111, 9});
		b.sortItems();
		// Only the first eight rows are checked. The second 111 follows them.
		int[] sorted = {0, 2, 9, 20, 40, 60, 95, 111};
		for (int i = 0; i < sorted.length; i++) {
			assertEquals(sorted[i], GameState.inventory[i][0]);
		}
		// Row 30 is an equipped row. It keeps the new-game weapon 9 through the sort.
		assertEquals(9, GameState.inventory[30][0]);
		// {kind, band, class, length, first row + 1}
		int[][] ranges = {{0, 0, 0, 2, 1}, {1, 0, 0, 4, 3}, {1, 1, 0, 1, 3}, {1, 1, 1, 1, 4}, {1, 1, 2, 0, 0},
				{1, 2, 0, 1, 5}, {1, 3, 0, 1, 6}, {2, 0, 0, 1, 7}};
		for (int i = 0; i < ranges.length; i++) {
			// findItemRange returns the range's length and leaves its first row + 1 in rangeStart.
			// {1, 1, 2} is empty, so both are 0.
			assertEquals("range " + i, ranges[i][3], b.findItemRange(ranges[i][0], ranges[i][1], ranges[i][2]));
			assertEquals("range " + i, ranges[i][4], b.rangeStart);
		}
		// left from the first cell wraps to the last item of the range (2 consumables), on the item
		// grid (71), the battle's item list (90), the sell grid (45) and the forge's grid (44)
		b.findItemRange(0, 0, 0);
		b.phase = 0;
		b.phase2 = 0;
		b.keyHandler.handleItemGridKey(-3);
		assertEquals(1, b.phase2);
		b.phase2 = 0;
		b.keyHandler.handleBattleItemGridKey(-3);
		assertEquals(1, b.phase2);
		b.phase = 1;
		b.phase2 = 0;
		b.keyHandler.handleSellKey(-3);
		assertEquals(1, b.phase2);
		// The forge grid keeps its column in selected, with phase2 at 2.
		b.phase2 = 2;
		b.selected = 0;
		b.keyHandler.handleForgeKey(-3);
		assertEquals(1, b.selected);
		// a kind that runs to the end of the bag
		for (int i = 0; i < 30; i++) {
			// Rows 0–4 hold id 0 and rows 5–29 hold id 89. That makes 25 rows of kind 2, running
			// to the bag's end.
			GameState.inventory[i][0] = (byte) (i < 5 ? 0 : 89);
		}
		assertEquals(25, b.findItemRange(2, 0, 0));
	}

	@Test
	public void downOntoAShortLastRowAndTheQuestLogsSecondPageKeepTheCursorOnAnEntry() throws Exception {
		// 17 consumables: the last row holds columns 0..2; down from row 1 column 5 stops on
		// column 2, on the item grid (71), the sell grid (45), the forge's grid (44) and the
		// battle's item list (90)
		bag(new int[] {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0});
		assertEquals(17, b.findItemRange(0, 0, 0));
		for (int grid = 0; grid < 4; grid++) {
			b.page = 0;
			b.row = 1;
			// The sell grid runs on phase 1 and the forge on phase2 2. The other grids run on
			// phase 0 and keep the column in phase2.
			b.phase = grid == 1 ? 1 : 0;
			b.phase2 = grid == 2 ? 2 : 5;
			b.selected = 5;
			if (grid == 0) {
				b.keyHandler.handleItemGridKey(-2);
			} else if (grid == 1) {
				b.keyHandler.handleSellKey(-2);
			} else if (grid == 2) {
				b.keyHandler.handleForgeKey(-2);
			} else {
				b.keyHandler.handleBattleItemGridKey(-2);
			}
			assertEquals("grid " + grid, 2, b.row);
			assertEquals("grid " + grid, 2, grid == 2 ? b.selected : b.phase2);
		}
		// ten quests: the second page holds five, so down keeps column 3 and left wraps to 4
		for (int i = 0; i < 10; i++) {
			// Quest ids 1..10 fill ten entries.
			GameState.quests[i] = (byte) (i + 1);
		}
		b.phase2 = 1;
		b.row = 0;
		b.selected = 3;
		b.keyHandler.handleQuestsTabKey(-2);
		assertEquals(1, b.row);
		assertEquals(3, b.selected);
		b.selected = 0;
		b.keyHandler.handleQuestsTabKey(-3);
		assertEquals(4, b.selected);
	}

	@Test
	public void equipmentGoesOnlyToItsSlotAndClassAndNeedsTheItemsLevel() throws Exception {
		bag(new int[] {0, 10, 20, 30, 40, 60, 111});
		// {member, slot, bag row, equippable}: weapons by class, armour, personal items, an empty row
		int[][] cases = {{0, 0, 1, 1}, {1, 0, 1, 0}, {1, 0, 2, 1}, {2, 0, 3, 1}, {2, 0, 2, 0}, {0, 0, 4, 0},
				{1, 1, 4, 1}, {0, 1, 5, 0}, {0, 2, 5, 1}, {0, 2, 0, 0}, {0, 0, 6, 1}};
		for (int i = 0; i < cases.length; i++) {
			assertEquals("case " + i, cases[i][3] == 1, b.isEquippable(cases[i][0], cases[i][1], cases[i][2]));
		}
		// the equip screen (50) for weapon 10 (level 6) on member 0: refused at level 5
		GameState.level[0] = 5;
		equipScreen(1);
		b.keyHandler.handleEquipItemKey(-5);
		// lineCount 1 shows the refusal, and the weapon slot keeps the new-game 9.
		assertEquals(1, b.lineCount);
		assertEquals(9, GameState.inventory[30][0]);
		// A second confirm closes the message and returns to the equipment tab (14).
		b.keyHandler.handleEquipItemKey(-5);
		assertEquals(14, b.state);
	}

	/** The equip screen for the weapon slot of member 0, bag row chosen in the grid. */
	void equipScreen(int row) {
		b.state = 50;
		b.dragX = 0;
		b.dragY = 0;
		// rangeStart holds the first row + 1, as findItemRange leaves it.
		b.rangeStart = row + 1;
		b.page = 0;
		b.row = 0;
		b.phase2 = 0;
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.junit.Test;

/**
 * Job 10, the towns. The field is reached through the program's own load entry from the main
 * menu: the new-game values (initNewGame), a chapter-1 story and a tile of town 0 as a saved game
 * would hold them, then changeState(3, 5) as the load screens call it. From there the hero walks
 * through the doors. Each building of town 0 has its own inside (map 0_0_<door>, entry at column
 * 10, row 18, its exit below leading out beside its door) with its keeper or smith at the counter.
 */
public class TownTest {

	Battle b;

	void field(int col, int row) throws Exception {
		b = Host.field(1, 0, 0, col, row);
	}

	/** One step with key onto a door of the town; the hero stands inside at the entry. */
	void door(int key, int eventId) {
		// doorCode afterwards is the door just used.
		Host.frames(2);
		Host.press(key);
		Host.frames(2);
		assertEquals(5, b.state);
		assertEquals(eventId, GameState.doorCode);
	}

	/** Steps (the last one only turns the hero), then fire and the talk's one page: screen state. */
	void talk(int[] steps, int state) {
		for (int i = 0; i < steps.length; i++) {
			Host.press(steps[i]);
		}
		Host.press(-5);
		assertEquals(8, b.state);
		Host.press(-5);
		assertEquals(state, b.state);
	}

	void keys(int[] keys) {
		for (int i = 0; i < keys.length; i++) {
			Host.press(keys[i]);
		}
	}

	/** The bag row holding item id, or -1. */
	int row(int id) {
		for (int i = 0; i < 30; i++) {
			if (GameState.inventory[i][0] == id) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void theInnTheTwoShopsAndTheForgeOfATownTakeAndGiveGoldAndItems() throws Exception {
		field(14, 35);
		// Low HP and MP let the inn's full restore show.
		GameState.hp[0] = 5;
		GameState.mana[0] = 1;
		// Item 89 is the stone the forge uses up later.
		b.addItem(89, false);
		// the inn: rest for the town's price, HP and MP full again
		door(-2, 101);
		talk(new int[] {-1}, 41);
		Host.press(-5);
		Host.frames(8);
		// The new game's 1000 gold, less town 0's inn price of 200.
		assertEquals(800, GameState.gold);
		// Full HP and MP include what the equipment adds as well as the base.
		assertEquals(GameState.baseHp[0] + b.sumStatOverSlots(0, 5), GameState.hp[0]);
		assertEquals(GameState.baseMp[0] + b.sumStatOverSlots(0, 6), GameState.mana[0]);
		Host.press(-7);
		// up to the weapon shop: buy weapon 10 (400), sell the herb (half of 50)
		Host.press(-2);
		Host.frames(1);
		FieldTest.walk(-1, 22);
		FieldTest.walk(-4, 13);
		door(-4, 102);
		talk(new int[] {-1}, 43);
		// Prices are itemStats[id][12] times 10, so weapon 10 takes 800 down to 400.
		keys(new int[] {-5, -5, -4, -5, -5});
		assertEquals(400, GameState.gold);
		assertTrue(row(10) >= 0);
		keys(new int[] {-7, -7, -4, -5});
		assertEquals(45, b.state);
		keys(new int[] {-5, -5, -5});
		// Selling the herb (50) gives back half, so 400 plus 25 makes 425, and the only herb row
		// is gone.
		assertEquals(425, GameState.gold);
		assertEquals(-1, row(0));
		keys(new int[] {-7, -7, -7});
		assertEquals(5, b.state);
		// out and down to the forge: item 86 is refused, weapon 10 takes the stone for 300
		Host.press(-2);
		Host.frames(1);
		FieldTest.walk(-2, 10);
		door(-4, 103);
		talk(new int[] {-4, -1}, 44);
		keys(new int[] {-5, -5, -4, -5});
		// Item 86 cannot be paired, so the first slot stays empty (111).
		assertEquals(111, b.slots[0]);
		keys(new int[] {-3, -5, -5, -5, -5});
		Host.frames(8);
		assertEquals(6, b.phase2);
		// The first enhancement costs 300, so 425 goes down to 125. Both byte 2 and byte 3 of the
		// weapon's row become 1, and the stone's row is gone.
		assertEquals(125, GameState.gold);
		assertEquals(1, GameState.inventory[row(10)][2]);
		assertEquals(1, GameState.inventory[row(10)][3]);
		assertEquals(-1, row(89));
		keys(new int[] {-5, -7});
		assertEquals(5, b.state);
		// out and up to the item shop: two herbs (50 each)
		keys(new int[] {-3, -2});
		Host.frames(1);
		FieldTest.walk(-1, 11);
		FieldTest.walk(-4, 8);
		door(-2, 104);
		talk(new int[] {-1}, 42);
		keys(new int[] {-5, -5, -4, -5});
		// Two herbs at 50 each take 125 down to 25, stacked in one row.
		assertEquals(25, GameState.gold);
		assertEquals(2, GameState.inventory[row(0)][1]);
		keys(new int[] {-7, -7});
		assertEquals(5, b.state);
	}

	void bag(int[] ids) throws Exception {
		b = Host.bag(ids);
	}

	/** A shop, inn or forge screen in phase2 with the cursor fields as given. */
	void screen(int state, int phase2, int selected, int row, int page, int phase) {
		b.state = state;
		b.phase2 = phase2;
		b.selected = selected;
		b.row = row;
		b.page = page;
		b.phase = phase;
	}

	@Test
	public void shopsRefuseTooLittleGoldAndAFullBag() throws Exception {
		bag(new int[] {40});
		// too little gold: the inn by town {town, price}, the forge's 300 times (enhancements + 1)
		// for an item enhanced twice, item shop item 2, weapon shop weapon 10
		int[][] inns = {{0, 200}, {9, 500}, {12, 1000}, {15, 3000}};
		for (int i = 0; i < inns.length; i++) {
			GameState.area = (byte) inns[i][0];
			GameState.gold = inns[i][1] - 1;
			screen(41, 0, 0, 0, 0, 0);
			b.keyHandler.handleInnKey(-5);
			assertEquals(3, b.phase2);
		}
		// An item enhanced twice costs 300 times 3, which is 900, so 899 is one short.
		GameState.inventory[0][2] = 2;
		b.slots[0] = 0;
		b.speed = 2;
		GameState.gold = 899;
		screen(44, 1, 0, 0, 0, 0);
		b.keyHandler.handleForgeKey(-5);
		assertEquals(5, b.phase2);
		// One gold under the item's price, itemStats[id][12] times 10.
		GameState.gold = GameState.itemStats[2][12] * 10 - 1;
		screen(42, 1, 2, 0, 1, 0);
		b.keyHandler.handleItemShopKey(-5);
		assertEquals(3, b.phase2);
		GameState.gold = GameState.itemStats[10][12] * 10 - 1;
		screen(43, 3, 0, 1, 0, 0);
		b.keyHandler.handleWeaponShopKey(-5);
		assertEquals(4, b.phase2);
		// Neither refused purchase has left its item in the bag.
		assertEquals(-1, row(2));
		assertEquals(-1, row(10));
		// a full bag: a new item has no room, a stack below 99 still has; an empty equipped slot
		// (member 0's personal item) is not bag room
		for (int i = 0; i < 30; i++) {
			// 29 rows hold item 40, and one row holds item 0 at 98, one short of a full stack of
			// 99.
			GameState.inventory[i][0] = (byte) (i < 29 ? 40 : 0);
			GameState.inventory[i][1] = (byte) (i < 29 ? 1 : 98);
		}
		b.clearSlot(32);
		GameState.gold = 10000;
		screen(42, 1, 2, 0, 1, 0);
		b.keyHandler.handleItemShopKey(-5);
		assertEquals(4, b.phase2);
		screen(43, 3, 0, 1, 0, 0);
		b.keyHandler.handleWeaponShopKey(-5);
		assertEquals(5, b.phase2);
		// Both refusals keep all the gold.
		assertEquals(10000, GameState.gold);
		assertTrue(b.hasRoomFor(0));
		// At 99 that stack counts as full as well.
		GameState.inventory[29][1] = 99;
		assertFalse(b.hasRoomFor(0));
		// addItem into a full bag adds nothing and leaves slot 32 at 111.
		b.addItem(60, false);
		assertEquals(111, GameState.inventory[32][0]);
		assertEquals(-1, row(60));
	}

	@Test
	public void theForgePairsOneStoneWithOneItemAndTheStoneEnhancesOrDestroysIt() throws Exception {
		bag(new int[] {0, 10, 45, 60, 75, 86, 89, 10, 90});
		// Row 7, a second weapon 10, is enhanced 100 times and so is refused.
		GameState.inventory[7][2] = 100;
		// mode 0, the first pick: weapons, armour, 71..85 and stones; not consumables, 59..70,
		// 86..88 or an item enhanced 100 times
		boolean[] first = {false, true, true, false, true, false, true, false, true};
		for (int i = 0; i < first.length; i++) {
			assertEquals("row " + i, first[i], b.canPair(0, i));
		}
		// mode 1, the second pick: exactly one of the two is a stone, never the same row
		b.slots[0] = 1;
		assertTrue(b.canPair(1, 6));
		assertFalse(b.canPair(1, 2));
		b.slots[0] = 6;
		assertTrue(b.canPair(1, 1));
		assertFalse(b.canPair(1, 6));
		assertFalse(b.canPair(1, 8));
		// a much enhanced item may break: it is gone and the stone spent
		b.source.random = new Random() {
			public int nextInt(int n) {
				return n - 1;
			}
		};
		GameState.inventory[2][2] = 30;
		b.slots[0] = 8;
		b.slots[1] = 2;
		// enhanceItem returns 7 for a break, and both the item's row and the stone's row become
		// 111.
		assertEquals(7, b.enhanceItem());
		assertEquals(111, GameState.inventory[2][0]);
		assertEquals(111, GameState.inventory[8][0]);
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/**
 * Job 6, walking the field. The field is reached through the program's own load entry from the
 * main menu: the new-game values (initNewGame), then the story, map and tile a saved game would
 * hold, then changeState(3, 5) as the load screens call it (no record is stored, so dice.start keeps
 * them). Chapter 1 is past the opening, whose chapter 0 shows its story scene on the field first.
 */
public class FieldTest {

	static Battle field(int chapter, int area, int col, int row) throws Exception {
		// Story step 0 on the outdoor map of the given area.
		return Host.field(chapter, 0, area, col, row);
	}

	static void walk(int key, int presses) {
		for (int i = 0; i < presses; i++) {
			Host.press(key);
		}
	}

	static void assertAt(int area, int stage, int col, int row) {
		assertEquals(area, GameState.area);
		assertEquals(stage, GameState.mapGroup);
		assertEquals(col, GameState.playerX);
		assertEquals(row, GameState.playerY);
	}

	/** The music track the game loads meanwhile: playSound prints "str = <path>" before loading it. */
	static String musicOf(Runnable keys) {
		// System.out is swapped to catch playSound's print. The finally puts it back even when the
		// keys fail an assertion.
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			keys.run();
		} finally {
			System.setOut(stdout);
		}
		String text = printed.toString();
		// The last track printed wins. It is null when none was loaded.
		int at = text.lastIndexOf("str = ");
		// + 6 skips "str = ", and the path runs to the end of that line.
		return at < 0 ? null : text.substring(at + 6, text.indexOf('\n', at)).trim();
	}

	@Test
	public void theHeroWalksTheFieldThroughAHouseDoorAndAnExitAndBack() throws Exception {
		final Battle b = field(1, 0, 20, 22);
		int viewX = GameState.viewX;
		int viewY = GameState.viewY;
		// Up moves one row, and the view scrolls with the hero.
		Host.press(-1);
		assertAt(0, 2, 20, 21);
		assertEquals(viewY - 1, GameState.viewY);
		Host.press(-3);
		assertAt(0, 2, 19, 21);
		assertEquals(viewX - 1, GameState.viewX);
		Host.press(-2);
		Host.press(-4);
		assertAt(0, 2, 20, 22);
		assertEquals(viewX, GameState.viewX);
		assertEquals(viewY, GameState.viewY);

		// house door 91 at (9, 14): the house of area 0, entered at (10, 18)
		walk(-3, 10);
		walk(-1, 8);
		Host.press(-3);
		// One frame lets the warp finish.
		Host.frames(1);
		assertEquals(5, b.state);
		assertAt(0, 1, 10, 18);
		assertEquals(91, GameState.doorCode);
		// the view scrolls with the hero and stops at the house's right edge; the wall stops him
		walk(-4, 10);
		assertAt(0, 1, 19, 18);
		// The view's left column is capped at the house width 21 minus the view's 2 × halfViewCols
		// columns.
		assertEquals(21 - 2 * b.halfViewCols, GameState.viewX);
		// out through 71 at (10, 19), beside the door, with the field name banner
		walk(-3, 9);
		Host.press(-2);
		Host.frames(1);
		assertAt(0, 2, 10, 14);
		assertEquals("1", b.title);
		assertTrue(b.scriptStep > 0);

		// exit 81 at (19, 5) leads to area 1, with its music and name banner
		walk(-4, 9);
		String music = musicOf(new Runnable() {
			public void run() {
				walk(-1, 9);
				// State 9 holds while the exit's change runs. The 15 frames finish it.
				assertEquals(9, b.state);
				Host.frames(15);
			}
		});
		assertEquals(5, b.state);
		assertAt(1, 2, 6, 47);
		assertEquals("/sound/field_2.mid", music);
		assertTrue(b.scriptStep > 0);
		// and back through area 1's exit 81 beside him
		music = musicOf(new Runnable() {
			public void run() {
				Host.press(-3);
				Host.frames(15);
			}
		});
		assertEquals(5, b.state);
		assertAt(0, 2, 19, 6);
		assertEquals("/sound/field_1.mid", music);
	}

	@Test
	public void aShopIsLeftAtItsOwnDoor() throws Exception {
		// the weapon shop's door 102 at (28, 13): in, then out through its exit 112 below the entry
		field(1, 0, 27, 13);
		Host.press(-4);
		Host.frames(1);
		assertAt(0, 0, 10, 18);
		assertEquals(102, GameState.doorCode);
		Host.press(-2);
		Host.frames(1);
		assertAt(0, 2, 27, 13);
	}

	@Test
	public void wallsAndSolidTilesStopTheHeroWhoStillTurns() throws Exception {
		Battle b = field(1, 0, 2, 22);
		Host.press(-3);
		assertAt(0, 2, 1, 22);
		// the wall at the map's edge
		Host.press(-3);
		assertAt(0, 2, 1, 22);
		Host.press(-2);
		// Down to row 23, then 11 right to column 12.
		walk(-4, 11);
		assertAt(0, 2, 12, 23);
		// the person (table 5, a solid 1..50 tile) at (12, 21)
		Host.press(-1);
		Host.press(-1);
		assertAt(0, 2, 12, 22);
		assertEquals(1, b.dragX);
	}

	static void walkInView(Battle b, int key, int presses, int cols, int rows) {
		for (int i = 0; i < presses; i++) {
			Host.press(key);
			// The view's top-left tile stays within 0 .. map size minus the view's size.
			assertTrue(GameState.viewX >= 0 && GameState.viewX <= cols - 2 * b.halfViewCols);
			assertTrue(GameState.viewY >= 0 && GameState.viewY <= rows - 2 * b.halfViewRows);
			// the hero is drawn offsetX/offsetY half tiles off the view's centre tile
			assertEquals(GameState.playerX, GameState.viewX + b.halfViewCols + GameState.offsetX / 2);
			assertEquals(GameState.playerY, GameState.viewY + b.halfViewRows + GameState.offsetY / 2);
		}
	}

	@Test
	public void theViewStaysOnTheMapAtEveryEdgeOfTheFieldAndAHouse() throws Exception {
		Battle b = field(1, 0, 20, 22);
		// The field map is 39 × 49 tiles. The walks end at its corners (1, 1) and (37, 47), one
		// tile inside the edge walls.
		walkInView(b, -3, 20, 39, 49);
		walkInView(b, -1, 22, 39, 49);
		assertAt(0, 2, 1, 1);
		walkInView(b, -4, 37, 39, 49);
		walkInView(b, -2, 47, 39, 49);
		assertAt(0, 2, 37, 47);
		// into the house of door 91 at (9, 14), then to its four walls
		b.clampScroll(2, 10, 14);
		Host.press(-3);
		Host.frames(1);
		assertAt(0, 1, 10, 18);
		// The house map is 21 × 21 tiles.
		walkInView(b, -4, 10, 21, 21);
		walkInView(b, -1, 18, 21, 21);
		assertAt(0, 1, 19, 1);
		walkInView(b, -3, 19, 21, 21);
		walkInView(b, -2, 19, 21, 21);
		assertAt(0, 1, 1, 19);
	}

	@Test
	public void everyDoorAndExitOfTheMapsLandsOnFloorOfTheMapItLoads() throws Exception {
		Battle b = field(1, 0, 20, 22);
		int warps = 0;
		for (int area = 0; area < 35; area++) {
			// the inside that each door code 91..118 leads into, then the outdoor map (group 2)
			for (int map = 91; map < 120; map++) {
				// Code 119 stands for the outdoor map (group 2). Codes 91–100 load group 1 insides
				// and 101–118 load group 0.
				int group = map == 119 ? 2 : map < 101 ? 1 : 0;
				// Codes with no map file for this area are skipped.
				if (FieldTest.class.getResourceAsStream("/map/" + area + "_" + group + (group == 2 ? "" : "_" + map)) == null) {
					continue;
				}
				GameState.area = (byte) area;
				b.loader.loadMap(group, map);
				byte[][] doors = b.tileMap;
				for (int y = 0; y < doors.length; y++) {
					for (int x = 0; x < doors[y].length; x++) {
						int code = doors[y][x];
						// Only codes 71..118 are treated as doors or exits.
						if (code < 71 || code > 118) {
							continue;
						}
						// the warp warp runs: kind 100 for 101..118, 300 for 81..90, 200 else
						GameState.area = (byte) area;
						GameState.mapGroup = (byte) group;
						b.warpTo(code >= 101 ? 0 : code >= 81 && code <= 90 ? 2 : 1, (byte) code);
						String warp = area + "_" + group + " door " + code + " -> " + GameState.area + "_" + GameState.mapGroup
								+ " at " + GameState.playerX + "," + GameState.playerY;
						assertTrue(warp, GameState.playerY < b.walkMap.length && GameState.playerX < b.walkMap[0].length);
						assertEquals(warp, 0, b.walkMap[GameState.playerY][GameState.playerX]);
						assertEquals(warp, 0, b.tileMap[GameState.playerY][GameState.playerX]);
						warps++;
					}
				}
			}
		}
		// Fails if the loops found too few doors to mean anything.
		assertTrue(warps > 100);
	}

	@Test
	public void theFieldMonstersInViewRoamAndTheOthersWait() throws Exception {
		// Area 1 at tile (12, 39) has field monsters.
		Battle b = field(1, 1, 12, 39);
		assertTrue(b.hasMonsters);
		int[][] start = new int[b.fieldMonsters.count][];
		boolean roamed = false;
		for (int k = 0; k < start.length; k++) {
			// The clone keeps the start positions apart from the arrays the frames change.
			start[k] = (int[]) b.fieldMonsters.pixelPositions[k].clone();
		}
		for (int frame = 0; frame < 10; frame++) {
			Host.frames(1);
			for (int k = 0; k < start.length; k++) {
				boolean moved = start[k][0] != b.fieldMonsters.pixelPositions[k][0] || start[k][1] != b.fieldMonsters.pixelPositions[k][1];
				// A monster may move only if its start was in view.
				assertTrue(!moved || b.updater.isVisiblePixel(start[k]));
				roamed |= moved;
			}
		}
		assertTrue(roamed);
		assertEquals(5, b.state);
	}
}

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Battle's loader (Battle.loader): images, the map of the current area, the door warps and the
 * switch from one state to the next behind Battle.changeState.
 *
 * A map is a resource: /map/<area>_2 is the outdoor map of the area (39 columns by 49 rows) and
 * /map/<area>_<group>_<door> the inside of a town's building, group 0 a shop and 1 a house, that
 * the door code leads into (21 by 21). It holds rows*cols numbers for walkMap (0 walkable, 1
 * wall) and then rows*cols numbers for table (0 floor, 1-50 solid people, signs and chests that
 * fire talks to, 71-118 doors and exits), row by row.
 */
public class ImageLoader {

	Battle game;

	public ImageLoader(Battle game) {
		this.game = game;
	}

	/**
	 * The image at path; the resource is named exactly as the path, without an extension.
	 */
	Image loadImage(String path) {
		try {
			// A missing resource or unreadable image data gives null instead of an exception, so
			// callers must allow for null.
			return Image.createImage(getClass().getResourceAsStream(path));
		} catch (Exception ex) {
			System.out.println("no image " + path);
			return null;
		}
	}

	/**
	 * Frees the images held in list before others are loaded.
	 */
	void freeImages(Image[] list) {
		for (int i = 0; i < list.length; i++) {
			// Only the slots are cleared. The array keeps its length so it can be refilled.
			list[i] = null;
		}
	}

	/**
	 * Drops the map of the area being left; loadMap loads the next one.
	 */
	void dropMap() {
		game.tileMap = null;
		game.walkMap = null;
	}

	/**
	 * Loads the map of GameState.area for group (0 shop, 1 house, 2 outdoor) and, inside, for the
	 * door code into Battle.table and Battle.walkMap, and records the group and the door code the
	 * player came through (the save records keep both). The scroll limits of Battle.move (colLimit,
	 * rowLimit) are the map's size + 1.
	 */
	void loadMap(int group, int doorCode) {
		// These are recorded before reading, so a save made afterwards reopens this same map.
		GameState.mapGroup = (byte) group;
		GameState.doorCode = (byte) doorCode;
		int cols = 21;
		int rows = 21;
		if (group == 2) {
			cols = 39;
			rows = 49;
		}
		// For example, outdoor 39 by 49 gives colLimit 40 and rowLimit 50.
		game.colLimit = (byte) (cols + 1);
		game.rowLimit = (byte) (rows + 1);
		// For example, area 3 outdoors is /map/3_2, and door 95 of a house in area 3 is
		// /map/3_1_95.
		int[] cells = readNumbers("/map/" + GameState.area + "_" + group + (group == 2 ? "" : "_" + doorCode));
		game.walkMap = new byte[rows][cols];
		game.tileMap = new byte[rows][cols];
		for (int y = 0; y < rows; y++) {
			for (int x = 0; x < cols; x++) {
				// The table starts at offset rows*cols. The resource must hold at least
				// 2*rows*cols numbers: 3822 outdoors and 882 inside.
				game.walkMap[y][x] = (byte) cells[y * cols + x];
				game.tileMap[y][x] = (byte) cells[rows * cols + y * cols + x];
			}
		}
	}

	/**
	 * A door (kind 100, tiles 101-118), a house door (200, tiles 71-80 and 91-100) or an exit to
	 * the next area (300, tiles 81-90): runs the warp of group kind/100-1 for the tile. The caller
	 * has set the loading state; for 100 and 200 the state the caller put in nextState follows
	 * at once, for 300 the transition of state 9 ends by itself.
	 */
	void warp(int kind, int tile) {
		// kind / 100 - 1 maps 100 to group 0, 200 to group 1 and 300 to group 2.
		game.warpTo(kind / 100 - 1, (byte) tile);
		if (kind != 300) {
			game.state = game.nextState;
			// This is cleared once used, so a later warp cannot fall into an old target state.
			game.nextState = 0;
		}
	}

	/**
	 * Readies state to after state from (Battle.changeState has shown the loading state 1) and then
	 * sets it:
	 * 3 the title: the map is dropped;
	 * 5 the field: the saved game is read first when coming from the title; the map of the area
	 * is loaded unless a fight (61) is ending with the map still there; then the field monsters
	 * (the one that started the fight held back) and the music of the area; in chapter 0, and
	 * after a story fight (isOrdinaryBattle false), the story scene (7) of the step follows instead;
	 * 61 a fight, 100 the prologue, 104 the tutorial fight: the battle starts afresh and
	 * createEnemies makes the enemy units for it;
	 * 4 the opening text (prologue_0) and 100 with the text of its first stage (prologue_1).
	 */
	void loadLevel(int from, int to) {
		// The intro at start has shown no text (the ending keeps the last walk's page count): its key
		// leads to the main menu, not the field, with the saved mode-1 unlock (handleIntroKey's 1 is the ending's).
		if (from == 27 && game.dialogIndex == 0) {
			to = 3;
			byte[] options = game.source.readRecord(RandomSource.SETTINGS);
			// Byte 3 of game_setting is the unlock. With no record, mode 1 stays locked.
			GameState.mode1Unlocked = options == null ? 0 : options[3];
		}
		if (to == 3) {
			dropMap();
		} else if (to == 5) {
			if (from == 3) {
				// The save is read first, so loadMap below opens the saved area, group and door.
				game.source.loadGame(game.playMode, game.saveSlot);
			}
			// After a fight the map is normally still loaded and the position unchanged. It is
			// reloaded only if it has been dropped.
			if (from != 61 || game.tileMap == null) {
				loadMap(GameState.mapGroup, GameState.doorCode);
			}
			game.loadFieldMonsters();
			// Back from a fight a field monster started (Battle.encounterMonster; -1 after any other fight),
			// that monster stands still for 25 frames (2 s), then only wanders in its box for 50
			// more: time to react and walk past its box (2 tiles) and reach (5 tiles) at 2 frames
			// a tile. lineCount, the fight's animation phase, is the equip screen's level mark.
			if (game.encounterMonster >= 0) {
				game.fieldMonsters.stunTimer[game.encounterMonster] = 25;
				game.fieldMonsters.idleTimer[game.encounterMonster] = 50;
			}
			// This is reset after use, so the next fight that no field monster started stuns
			// nothing.
			game.encounterMonster = -1;
			game.lineCount = 0;
			game.playFieldMusic(GameState.area);
			// && binds tighter than ||: the test is chapter 0, or returning from a fight that was
			// a story fight.
			if (GameState.chapter == 0 || from == 61 && !game.isOrdinaryBattle()) {
				showText("scenario_" + GameState.chapter + "_" + GameState.step);
				to = 7;
			}
		} else if (to == 61 || to == 100 || to == 104) {
			game.resetBattle();
			// the damage rule a scripted fight set at 64 (difficulty) ends with that fight
			game.scriptedFighter = 0;
			game.createEnemies(to);
			if (to == 100) {
				showText("prologue_1");
			}
		} else if (to == 4) {
			showText("prologue_0");
		}
		game.state = to;
	}

	/** The paged text of key from its first page (the page count is the two characters before the last '$'). */
	void showText(String key) {
		game.dialogText = game.source.loadText(key);
		// For a text ending "... 2$", the two characters before the last '$' are " 2", which trims
		// to 2 pages. The key must exist and its text must have a '$' with two characters before
		// it; a plain label fails here.
		game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2,
				game.dialogText.lastIndexOf('$')).trim());
	}

	/**
	 * All the numbers of a text resource in order (the map, monster and position data).
	 */
	static int[] readNumbers(String path) {
		// The array starts at 256 and doubles whenever it is full. A missing resource gives an
		// empty array.
		int[] numbers = new int[256];
		int count = 0;
		try {
			InputStream in = ImageLoader.class.getResourceAsStream(path);
			int value = 0;
			int sign = 1;
			boolean inNumber = false;
			int c;
			while (true) {
				c = in.read();
				if (c >= '0' && c <= '9') {
					value = value * 10 + (c - '0');
					inNumber = true;
				} else if (c == '-') {
					// A '-' makes the number in progress negative. Every other non-digit ends a
					// number, so "12, -3" reads as 12 and -3.
					sign = -1;
				} else {
					if (inNumber) {
						if (count == numbers.length) {
							int[] grown = new int[count * 2];
							System.arraycopy(numbers, 0, grown, 0, count);
							numbers = grown;
						}
						numbers[count++] = sign * value;
					}
					value = 0;
					sign = 1;
					inNumber = false;
					// End of stream is checked after the flush, so a last number with no separator
					// after it is still kept.
					if (c == -1) {
						break;
					}
				}
			}
			in.close();
		} catch (Exception ex) {
			System.out.println("no data " + path);
			ex.printStackTrace();
		}
		int[] result = new int[count];
		System.arraycopy(numbers, 0, result, 0, count);
		return result;
	}
}

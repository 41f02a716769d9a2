/**
 * The player's state between screens: story position, map position, party, inventory and
 * skills. All static. A new game fills it through Battle.initNewGame().
 */
public class GameState {

	// Story: chapter 0..7 and step within it (scenario_<chapter>_<step>)
	static byte chapter;
	/**
	 * In chapter 0, entering the field always shows the story scene of the current step
	 * (ImageLoader.loadLevel).
	 */
	static byte step;

	// Map: field number, area kind (0 shop, 1 house, 2 outdoor), entered building code 91..118
	static byte area;
	/**
	 * ImageLoader.loadMap sets this, and it is saved, so a loaded game reopens the same map. Group
	 * 2 ignores doorCode. Groups 0 and 1 use it in the resource name.
	 */
	static byte mapGroup;
	static byte doorCode;

	// Player tile, first visible tile and half-tile scroll offset
	static short playerX;
	/**
	 * These are saved as shorts in this order in game_data_0. clearGame leaves them alone, so a
	 * new game keeps the position set before it.
	 */
	static short playerY;
	static short viewX;
	static short viewY;
	static short offsetX;
	static short offsetY;

	/**
	 * This is saved as an int in game_data_0. A price is itemStats column 12 times 10, so the herb
	 * costs 50.
	 */
	static int gold;
	/**
	 * The turn counter takes the first eight bytes of game_data_1, which puts level[0] at byte 8.
	 */
	static long turn;

	// Story/event flags; [30+area] marks a field's chest as taken
	static byte[] flags = new byte[64];

	// Per character: 1 = in the party. At least one must be 1 or the party menus never stop.
	static byte[] partyFlags = {1, 0, 0};

	// Per character: current and base HP/MP (effective max adds item columns 5 and 6)
	static short[] hp = new short[3];
	static short[] baseHp = new short[3];
	static short[] mana = new short[3];
	static short[] baseMp = new short[3];

	/**
	 * level[0] is byte 8 of game_data_1. The load menus read a zero there as an empty slot and
	 * loadGame refuses it, so a started game must keep it above 0.
	 */
	static byte[] level = new byte[3];
	/**
	 * These are saved as four-byte ints, character 0 first.
	 */
	static int[] exp = new int[3];
	// Unspent skill points
	static byte[] skillPoints = new byte[3];
	static short[] strength = new short[3];
	static short[] magic = new short[3];
	// Cleared at every level-up
	static byte[] charFlags = new byte[3];

	// Rows 0..29 carried, 30 + c*3 + {0 weapon, 1 armour, 2 item} equipped.
	// [0] item id (111 empty), [1] count, [2] enhancements (111 none), [3..19] count of bonus 0..16.
	static byte[][] inventory = new byte[39][20];

	// Per character [3k] learned, [3k+1] level, [3k+2] progress; rows are made by Battle().
	static byte[][] skills = new byte[3][];

	// Per character the skill (1..5, 0 none) on hot-key 0 and 1
	static byte[][] hotKeySkills = new byte[3][2];

	// Active quest ids, packed from the front, 0 = free
	static byte[] quests = new byte[10];

	// Options
	static byte soundEnabled = 1;
	/**
	 * The range is 0..4. MusicPlayer.setVolume sets a player level of 20 + volume * 20, so 2 gives
	 * 60. This is byte 1 of game_setting.
	 */
	static byte volume;
	/**
	 * The range is 0..9. GameScreen sleeps 80 - speed * 5 ms after each frame, so 4 gives 60 ms.
	 * This is byte 2 of game_setting.
	 */
	static byte speed;
	// Not 0: mode 1 may be chosen on the load menu
	static byte mode1Unlocked;
	// 2 enables the debug key
	static byte debugLevel;

	static {
		// Every row starts empty: id 111, count 0, and every other column 111. This runs once when
		// the class is first used. loadGame later overwrites all 20 bytes of every row.
		for (int i = 0; i < inventory.length; i++) {
			for (int j = 0; j < 20; j++) {
				inventory[i][j] = 111;
			}
			// Count is the only column that starts at 0.
			inventory[i][1] = 0;
		}
	}

	/*
	 * Item master, one row per item id. Columns: 0/1 damage min/max, 2/3 defence min/max,
	 * 4 damage reduction %, 5 max HP (consumables: HP restored), 6 max MP (consumables: MP
	 * restored), 7 strength, 8 magic, 9 accuracy, 10 evasion, 11 critical, 12 price / 10,
	 * 13 unused, 14 required level.
	 * 0..8 consumables, 9..18 / 19..28 / 29..38 weapons of character 0 / 1 / 2, 39..58 armour,
	 * 59..88 personal items, 89..105 stones; row 89+i is also what one bonus i adds.
	 */
	static final short[][] itemStats = {
		{0, 0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 5, 0, 0}, // 0 herb: HP 50
		{0, 0, 0, 0, 0, 150, 0, 0, 0, 0, 0, 0, 15, 0, 0}, // 1 HP 150
		{0, 0, 0, 0, 0, 400, 0, 0, 0, 0, 0, 0, 40, 0, 0}, // 2 HP 400
		{0, 0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 10, 0, 0}, // 3 MP 30
		{0, 0, 0, 0, 0, 0, 80, 0, 0, 0, 0, 0, 25, 0, 0}, // 4 MP 80
		{0, 0, 0, 0, 0, 0, 200, 0, 0, 0, 0, 0, 60, 0, 0}, // 5 MP 200
		{0, 0, 0, 0, 0, 300, 150, 0, 0, 0, 0, 0, 100, 0, 0}, // 6 HP 300 + MP 150
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0}, // 7 revive
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0}, // 8 special (battle use, GameUpdater)
		{3, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 1}, // 9 weapon char 0 tier 0
		{7, 12, 0, 0, 0, 0, 0, 1, 1, 1, 0, 0, 40, 0, 6}, // 10 weapon char 0 tier 1
		{11, 18, 0, 0, 0, 0, 0, 2, 2, 2, 0, 1, 90, 0, 11}, // 11 weapon char 0 tier 2
		{15, 24, 0, 0, 0, 0, 0, 3, 3, 3, 0, 1, 160, 0, 16}, // 12 weapon char 0 tier 3
		{19, 30, 0, 0, 0, 0, 0, 4, 4, 4, 0, 2, 250, 0, 21}, // 13 weapon char 0 tier 4
		{23, 36, 0, 0, 0, 0, 0, 5, 5, 5, 0, 2, 360, 0, 26}, // 14 weapon char 0 tier 5
		{27, 42, 0, 0, 0, 0, 0, 6, 6, 6, 0, 3, 490, 0, 31}, // 15 weapon char 0 tier 6
		{31, 48, 0, 0, 0, 0, 0, 7, 7, 7, 0, 3, 640, 0, 36}, // 16 weapon char 0 tier 7
		{35, 54, 0, 0, 0, 0, 0, 8, 8, 8, 0, 4, 810, 0, 41}, // 17 weapon char 0 tier 8
		{39, 60, 0, 0, 0, 0, 0, 9, 9, 9, 0, 4, 1000, 0, 46}, // 18 weapon char 0 tier 9
		{3, 6, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 10, 0, 1}, // 19 weapon char 1 tier 0
		{7, 12, 0, 0, 0, 0, 0, 2, 0, 1, 0, 0, 40, 0, 6}, // 20 weapon char 1 tier 1
		{11, 18, 0, 0, 0, 0, 0, 3, 0, 2, 0, 1, 90, 0, 11}, // 21 weapon char 1 tier 2
		{15, 24, 0, 0, 0, 0, 0, 4, 0, 3, 0, 1, 160, 0, 16}, // 22 weapon char 1 tier 3
		{19, 30, 0, 0, 0, 0, 0, 5, 0, 4, 0, 2, 250, 0, 21}, // 23 weapon char 1 tier 4
		{23, 36, 0, 0, 0, 0, 0, 6, 0, 5, 0, 2, 360, 0, 26}, // 24 weapon char 1 tier 5
		{27, 42, 0, 0, 0, 0, 0, 7, 0, 6, 0, 3, 490, 0, 31}, // 25 weapon char 1 tier 6
		{31, 48, 0, 0, 0, 0, 0, 8, 0, 7, 0, 3, 640, 0, 36}, // 26 weapon char 1 tier 7
		{35, 54, 0, 0, 0, 0, 0, 9, 0, 8, 0, 4, 810, 0, 41}, // 27 weapon char 1 tier 8
		{39, 60, 0, 0, 0, 0, 0, 10, 0, 9, 0, 4, 1000, 0, 46}, // 28 weapon char 1 tier 9
		{3, 6, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 10, 0, 1}, // 29 weapon char 2 tier 0
		{7, 12, 0, 0, 0, 0, 0, 0, 2, 1, 0, 0, 40, 0, 6}, // 30 weapon char 2 tier 1
		{11, 18, 0, 0, 0, 0, 0, 0, 3, 2, 0, 1, 90, 0, 11}, // 31 weapon char 2 tier 2
		{15, 24, 0, 0, 0, 0, 0, 0, 4, 3, 0, 1, 160, 0, 16}, // 32 weapon char 2 tier 3
		{19, 30, 0, 0, 0, 0, 0, 0, 5, 4, 0, 2, 250, 0, 21}, // 33 weapon char 2 tier 4
		{23, 36, 0, 0, 0, 0, 0, 0, 6, 5, 0, 2, 360, 0, 26}, // 34 weapon char 2 tier 5
		{27, 42, 0, 0, 0, 0, 0, 0, 7, 6, 0, 3, 490, 0, 31}, // 35 weapon char 2 tier 6
		{31, 48, 0, 0, 0, 0, 0, 0, 8, 7, 0, 3, 640, 0, 36}, // 36 weapon char 2 tier 7
		{35, 54, 0, 0, 0, 0, 0, 0, 9, 8, 0, 4, 810, 0, 41}, // 37 weapon char 2 tier 8
		{39, 60, 0, 0, 0, 0, 0, 0, 10, 9, 0, 4, 1000, 0, 46}, // 38 weapon char 2 tier 9
		{0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 5, 0, 1}, // 39 armour tier 0
		{0, 0, 3, 5, 0, 5, 0, 0, 0, 0, 0, 0, 20, 0, 4}, // 40 armour tier 1
		{0, 0, 5, 8, 1, 10, 0, 0, 0, 0, 0, 0, 45, 0, 7}, // 41 armour tier 2
		{0, 0, 7, 11, 1, 15, 0, 0, 0, 0, 0, 0, 80, 0, 10}, // 42 armour tier 3
		{0, 0, 9, 14, 2, 20, 0, 0, 0, 0, 1, 0, 125, 0, 13}, // 43 armour tier 4
		{0, 0, 11, 17, 2, 25, 0, 0, 0, 0, 1, 0, 180, 0, 16}, // 44 armour tier 5
		{0, 0, 13, 20, 3, 30, 0, 0, 0, 0, 1, 0, 245, 0, 19}, // 45 armour tier 6
		{0, 0, 15, 23, 3, 35, 0, 0, 0, 0, 1, 0, 320, 0, 22}, // 46 armour tier 7
		{0, 0, 17, 26, 4, 40, 0, 0, 0, 0, 2, 0, 405, 0, 25}, // 47 armour tier 8
		{0, 0, 19, 29, 4, 45, 0, 0, 0, 0, 2, 0, 500, 0, 28}, // 48 armour tier 9
		{0, 0, 21, 32, 5, 50, 0, 0, 0, 0, 2, 0, 605, 0, 31}, // 49 armour tier 10
		{0, 0, 23, 35, 5, 55, 0, 0, 0, 0, 2, 0, 720, 0, 34}, // 50 armour tier 11
		{0, 0, 25, 38, 6, 60, 0, 0, 0, 0, 3, 0, 845, 0, 37}, // 51 armour tier 12
		{0, 0, 27, 41, 6, 65, 0, 0, 0, 0, 3, 0, 980, 0, 40}, // 52 armour tier 13
		{0, 0, 29, 44, 7, 70, 0, 0, 0, 0, 3, 0, 1125, 0, 43}, // 53 armour tier 14
		{0, 0, 31, 47, 7, 75, 0, 0, 0, 0, 3, 0, 1280, 0, 46}, // 54 armour tier 15
		{0, 0, 33, 50, 8, 80, 0, 0, 0, 0, 4, 0, 1445, 0, 49}, // 55 armour tier 16
		{0, 0, 35, 53, 8, 85, 0, 0, 0, 0, 4, 0, 1620, 0, 52}, // 56 armour tier 17
		{0, 0, 37, 56, 9, 90, 0, 0, 0, 0, 4, 0, 1805, 0, 55}, // 57 armour tier 18
		{0, 0, 39, 59, 9, 95, 0, 0, 0, 0, 4, 0, 2000, 0, 58}, // 58 armour tier 19
		{0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 30, 0, 1}, // 59 personal item 59
		{0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 30, 0, 1}, // 60 personal item 60
		{0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 0, 30, 0, 1}, // 61 personal item 61
		{0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 0, 0, 30, 0, 1}, // 62 personal item 62
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 0, 30, 0, 1}, // 63 personal item 63
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 3, 0, 30, 0, 1}, // 64 personal item 64
		{0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 0, 120, 0, 9}, // 65 personal item 65
		{0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 120, 0, 9}, // 66 personal item 66
		{0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 120, 0, 9}, // 67 personal item 67
		{0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 120, 0, 9}, // 68 personal item 68
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 120, 0, 9}, // 69 personal item 69
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 120, 0, 9}, // 70 personal item 70
		{0, 0, 0, 0, 0, 30, 0, 0, 0, 0, 0, 0, 270, 0, 17}, // 71 personal item 71
		{0, 0, 0, 0, 0, 0, 15, 0, 0, 0, 0, 0, 270, 0, 17}, // 72 personal item 72
		{0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 0, 270, 0, 17}, // 73 personal item 73
		{0, 0, 0, 0, 0, 0, 0, 0, 6, 0, 0, 0, 270, 0, 17}, // 74 personal item 74
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 0, 270, 0, 17}, // 75 personal item 75
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 9, 0, 270, 0, 17}, // 76 personal item 76
		{0, 0, 0, 0, 0, 40, 0, 0, 0, 0, 0, 0, 480, 0, 25}, // 77 personal item 77
		{0, 0, 0, 0, 0, 0, 20, 0, 0, 0, 0, 0, 480, 0, 25}, // 78 personal item 78
		{0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 0, 480, 0, 25}, // 79 personal item 79
		{0, 0, 0, 0, 0, 0, 0, 0, 8, 0, 0, 0, 480, 0, 25}, // 80 personal item 80
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 0, 480, 0, 25}, // 81 personal item 81
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 12, 0, 480, 0, 25}, // 82 personal item 82
		{0, 0, 0, 0, 0, 50, 0, 0, 0, 0, 0, 0, 750, 0, 33}, // 83 personal item 83
		{0, 0, 0, 0, 0, 0, 25, 0, 0, 0, 0, 0, 750, 0, 33}, // 84 personal item 84
		{0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 750, 0, 33}, // 85 personal item 85
		{0, 0, 0, 0, 0, 0, 0, 0, 10, 0, 0, 0, 750, 0, 33}, // 86 personal item 86 (lowers encounters)
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 0, 750, 0, 33}, // 87 personal item 87 (lowers encounters)
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 15, 0, 750, 0, 33}, // 88 personal item 88 (lowers encounters)
		{1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0}, // 89 stone 89 = bonus 0
		{0, 0, 1, 2, 0, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0}, // 90 stone 90 = bonus 1
		{0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 20, 0, 0}, // 91 stone 91 = bonus 2
		{0, 0, 0, 0, 0, 10, 0, 0, 0, 0, 0, 0, 20, 0, 0}, // 92 stone 92 = bonus 3
		{0, 0, 0, 0, 0, 0, 5, 0, 0, 0, 0, 0, 20, 0, 0}, // 93 stone 93 = bonus 4
		{0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 30, 0, 0}, // 94 stone 94 = bonus 5
		{0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 30, 0, 0}, // 95 stone 95 = bonus 6
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 30, 0, 0}, // 96 stone 96 = bonus 7
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 30, 0, 0}, // 97 stone 97 = bonus 8
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 30, 0, 0}, // 98 stone 98 = bonus 9
		{1, 1, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 40, 0, 0}, // 99 stone 99 = bonus 10
		{0, 0, 1, 1, 0, 5, 0, 0, 0, 0, 0, 0, 40, 0, 0}, // 100 stone 100 = bonus 11
		{0, 0, 0, 0, 0, 5, 3, 0, 0, 0, 0, 0, 40, 0, 0}, // 101 stone 101 = bonus 12
		{0, 0, 0, 0, 0, 0, 0, 1, 1, 0, 0, 0, 40, 0, 0}, // 102 stone 102 = bonus 13
		{0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 1, 40, 0, 0}, // 103 stone 103 = bonus 14
		{2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0}, // 104 stone 104 = bonus 15
		{0, 0, 2, 3, 0, 0, 0, 0, 0, 0, 0, 0, 50, 0, 0} // 105 stone 105 = bonus 16
	};
}

/*
 * Holds the game's current mode and most of its changing play state, and applies the rules that
 * act on that state. The int field state picks the current screen. dispatchState runs that
 * screen's work through updater, or opens it through renderer. handleKey maps a raw key to the
 * common key set and passes it to the matching keyHandler method, in most states only after the
 * screen has set finished. The other methods cover field movement and map warps over tileMap,
 * encounters and enemy creation, the battle timeline and hit maths, and inventory, quest and loot
 * rules, all working on the static GameState tables with source supplying random numbers and text.
 */
import javax.microedition.lcdui.Graphics;

public class Battle {

	/**
	 * Values stored in state and nextState. Some codes share a value: STATE_0 and STATE_0_ALT are
	 * both 0, and STATE_LOADING and STATE_1_ALT are both 1. Two names can therefore match the same
	 * switch case, because dispatchState and handleKey compare values, not names.
	 */
	final static int STATE_130 = 130;
	final static int STATE_EXIT_PROMPT = 131;
	final static int STATE_132 = 132;
	final static int STATE_0 = 0;
	final static int STATE_LOADING = 1;
	final static int STATE_LOAD_BATTLE = 2;
	final static int STATE_MAIN_MENU = 3;
	final static int STATE_CONTINUE_MENU = 101;
	final static int STATE_LOAD_SLOT = 32;
	final static int STATE_HELP = 35;
	final static int STATE_OPTIONS = 36;
	final static int STATE_33 = 33;
	final static int STATE_NOTICE = 103;
	final static int STATE_EMPTY_SLOT = 37;
	final static int STATE_11 = 11;
	final static int STATE_INFO_PAGES = 39;
	final static int STATE_38 = 38;
	final static int STATE_102 = 102;
	final static int STATE_20 = 20;
	final static int STATE_OPENING_TEXT = 4;
	final static int STATE_PROLOGUE = 100;
	final static int STATE_TUTORIAL_BATTLE = 104;
	final static int STATE_TUTORIAL_OFFER = 105;
	final static int STATE_FIELD = 5;
	final static int STATE_CHEST = 40;
	final static int STATE_INN = 41;
	final static int STATE_ITEM_SHOP = 42;
	final static int STATE_WEAPON_SHOP = 43;
	final static int STATE_FORGE = 44;
	final static int STATE_SELL = 45;
	final static int STATE_FIGHT_OFFER = 46;
	final static int STATE_TALK_CHOICE = 47;
	final static int STATE_SCRIPTED_WALK = 6;
	final static int STATE_STORY_SCENE = 7;
	/**
	 * From here to STATE_7_ALT the values 0..7 repeat earlier codes. Of these, only PHASE_FLED is
	 * used here: the timeout branch of scrollBattle stores it in phase, not in state.
	 */
	final static int STATE_0_ALT = 0;
	final static int STATE_1_ALT = 1;
	final static int PHASE_FLED = 2;
	final static int STATE_3_ALT = 3;
	final static int STATE_4_ALT = 4;
	final static int STATE_5_ALT = 5;
	final static int STATE_6_ALT = 6;
	final static int STATE_7_ALT = 7;
	final static int STATE_DIALOG = 8;
	final static int STATE_MAP_CHANGE = 9;
	final static int STATE_DEBUG_STOP = 10;
	final static int STATE_WARP_ITEM = 12;
	final static int STATE_PARTY_TAB = 13;
	final static int STATE_MEMBER_STATUS = 48;
	final static int STATE_EQUIP_TAB = 14;
	final static int STATE_EQUIP_ITEM = 50;
	final static int STATE_ITEMS_TAB = 15;
	final static int STATE_ITEM_GRID = 71;
	final static int STATE_ITEM_DETAILS = 72;
	final static int STATE_USE_ITEM = 49;
	final static int STATE_SKILLS_TAB = 16;
	final static int STATE_MEMBER_SKILLS = 73;
	final static int STATE_ORDER_TAB = 17;
	final static int STATE_QUESTS_TAB = 18;
	final static int STATE_SYSTEM_TAB = 19;
	final static int STATE_SAVE = 51;
	final static int STATE_BACK_TO_TITLE = 54;
	final static int STATE_ENCOUNTER = 61;
	final static int STATE_BATTLE_TIP = 62;
	final static int STATE_BATTLE = 63;
	final static int STATE_SCRIPTED_BATTLE = 64;
	final static int STATE_VICTORY = 21;
	final static int STATE_REWARD = 22;
	final static int STATE_BATTLE_ITEMS_TAB = 23;
	final static int STATE_BATTLE_ITEM_GRID = 90;
	final static int STATE_BATTLE_SKILLS_TAB = 25;
	final static int STATE_BATTLE_ORDER_TAB = 26;
	final static int STATE_INTRO = 27;
	final static int STATE_GAME_OVER = 28;
	final static int STATE_TALK_ANSWER = 29;
	final static int STATE_MODE_MENU = 30;
	static final int LIMIT = 131;
	static final int MARGIN = 4;
	/**
	 * source gives random numbers (nextInt), text lookups by key (loadText) and array clearing
	 * (clear) to almost every method here. loader loads levels, maps and images. music is the
	 * player that start, update and the pause key in handleKey pause and resume.
	 */
	RandomSource source;
	ImageLoader loader;
	MusicPlayer music;

	/**
	 * Up to four enemy sprites for the current battle; null marks an empty slot, and every loop
	 * over units checks for null first. createEnemies fills indices 0..n-1 and resetBattle nulls
	 * all four.
	 */
	public Sprite[] units = new Sprite[4];

	Graphics graphics;

	/** Set to 7 or 8 when a scripted encounter triggers */
	int state;
	/**
	 * Follow-up state chosen together with state = STATE_DIALOG or STATE_STORY_SCENE by checkTalk,
	 * checkScenarioTrigger and warpTo. Values set here include 5, 7, 12, 29, 41 to 46 and 105.
	 */
	int nextState;

	int subState;

	/**
	 * busy and finished work as a pair. The menu-style cases in dispatchState clear busy and set
	 * finished once their screen is open, and handleKey drops keys for most states until finished
	 * is true. changeState and checkTalk raise busy again, and scrollBattle's timeout clears
	 * finished.
	 */
	boolean busy;
	public boolean finished;

	/**
	 * One flag per party member, indexed by member. enemyAttack clears it whenever a unit's attack
	 * resolves against that member, hit or miss. tryFrontAttack reads it, and resetBattle and the
	 * revive item set it back to true.
	 */
	boolean[] canAct = new boolean[3];
	/**
	 * Sub-step value shared by several screens. In STATE_INN, while it is 1, dispatchState counts
	 * phase up on each call and switches it to 2 when the count ends. checkTalk sets it to 2, 3 or
	 * 20 before a talk answer (nextState 29), and openChest sets it to 0.
	 */
	int phase2;
	int selected;
	int row;
	int page;
	int slotCount;
	int slotIndex;
	int slotTimer;
	int roundCount;
	int turnCount;
	int battleStep;
	int battleTick;

	/**
	 * Picks which odds table rollUnitState uses: 1 selects one set of chances and any other value
	 * selects the other.
	 */
	int playMode;

	/**
	 * General step counter. It is reset to 0 by changeState, clearGameData, resetBattle and each
	 * dialog start in checkTalk. rollEncounter needs it above 30 before any encounter can roll,
	 * scrollBattle stores PHASE_FLED in it, and the inn screen counts it up to 7.
	 */
	int phase;
	int lineCount;
	/**
	 * When this is 0, handleKey forwards every key in STATE_TUTORIAL_BATTLE, whatever scriptStep
	 * holds.
	 */
	int tutorialDone;
	int promptState;
	int tutorialCount;
	int stepCount;
	int pauseTimer;
	int idleTimer;
	boolean active2; 

	byte lastAction;
	/**
	 * Text of the current dialog or scene, usually loaded by a key such as "talk_<area>_..." or
	 * "scenario_<chapter>_<step>". Every loader parses the two characters before the last '$' into
	 * dialogIndex, so a text without a '$' at index 2 or later, or without digits there, throws.
	 */
	String dialogText;
	/**
	 * Set either by parsing dialogText or directly, alongside the literal texts in
	 * checkScenarioTrigger.
	 */
	int dialogIndex;
	byte barWidth = 22;
	int barHeight = 220;
	/**
	 * colLimit and rowLimit bound scrolling in move: the view scrolls right only while viewX is
	 * below colLimit - viewCols, and scrolls on the up key only while viewY is below rowLimit -
	 * viewRows.
	 */
	byte colLimit = 40;

	byte rowLimit = 50;

	/**
	 * viewCols and viewRows are the full view span (two halves plus the centre tile). halfViewCols
	 * and halfViewRows are the rounded-up half spans that clampScroll and move use for limits. The
	 * constructor sets all four from the screen size.
	 */
	byte viewCols;
	byte viewRows;

	byte halfViewCols, halfViewRows;
	int aheadX;
	int aheadY;
	/**
	 * dirX and dirY are written only on odd walk steps in move. They take the opposite sign of the
	 * view change: up and right give -1, down and left give 1.
	 */
	int dirX;
	int dirY;
	/**
	 * dragX holds the facing direction that checkTalk reads; checkScenarioTrigger and warpTo set
	 * it before a scene. dragY is set by canUseSlot to the equipment slot (0, 1 or 2) that an item
	 * fits.
	 */
	byte dragX;
	byte dragY;

	/**
	 * move tests its parity: on even steps the tile position changes, on odd steps only the offset
	 * or direction changes.
	 */
	byte walkStep;

	boolean walking;

	/**
	 * releaseKey clears keyHeld on any key release, and resetPosition clears it too.
	 */
	boolean keyHeld;
	boolean keyPressed;

	/**
	 * Three inventory row indices used by the forge. canPair compares a candidate row with
	 * slots[0]; enhanceItem combines slots[0] with slots[1] and writes the enhanced row's index to
	 * slots[2]. All three start at 111, the same value that marks an empty inventory cell.
	 */
	byte[] slots = {111, 111, 111};
	/**
	 * Battle clock. createEnemies starts it at 350, and scrollBattle adds each tick's distance to
	 * it. Once it passes 560 in an ordinary battle, the next scrollBattle call ends the fight,
	 * about 210 units after the start.
	 */
	int battleScroll;
	/**
	 * Computed by createEnemies from config.speedBonus and set to 0 by resetBattle.
	 */
	byte speed;

	/**
	 * Eight ints per member, indexed by member number, not by position. Index 0 values set in this
	 * code: 0 ready, 3 front attack, 4 hit, 5 missed by an attack, 6 knocked out, 8 hit by a
	 * long-range attack; 6 and 7 exclude a member from countActiveMembers, healing and area
	 * attacks, and 9 makes unit attacks miss. Index 2 is the member's place on the battle line,
	 * compared against each unit's stats[2].
	 */
	int[][] memberState = new int[3][8];
	/*
	0 : State, 1 : Animation Frame, 2 : X
	3 : Y Offset, 4 : Step Counter
	5 : Run Direction (2 left, 3 right), 6 : Move Variant, 7 : Hit Damage
	*/
	int[] poseOffset = new int[3];
	int[][] memberEffect = new int[3][3];
	/**
	 * skillSprite[m][3] moves with the battle clock in scrollBattle while skillTicks[m] is nonzero
	 * and runningSkill[m] is not one of the kinds excluded there for that member.
	 */
	int[][] skillSprite = new int[3][4];
	byte[] skillTicks = {0, 0, 0};
	byte[] runningSkill = {0, 0, 0};
	/**
	 * 99 is the empty marker here. enemyAttack puts only slot 0 of both arrays back to 99.
	 */
	int[] weaponSprite = {99, 0, 0};
	int[] effectSprite = {99, 0, 0};

	/**
	 * Member number (0..2) whose turn is current. scrollBattle advances every member's line
	 * position except the leader's, and sendToBack chooses a new leader when the current one is
	 * sent back.
	 */
	byte leader;
	/**
	 * orderPlace and activeOrder start as the identity order and resetPartyOrder restores it.
	 * createEnemies gives the members starting line positions 60, 25 and -10 in activeOrder order.
	 */
	byte[] orderPlace = {0, 1, 2};
	byte[] activeOrder = {0, 1, 2};
	byte saveSlot;
	byte[] savedOrderPlace = new byte[3];
	byte[] savedOrder = new byte[3];
	byte savedLeader;
	/**
	 * Position (0..2) in activeOrder where sendToBack finds the leader. Its clock jump aims the
	 * leader's line position at 60 for place 0 and at 25 for place 1.
	 */
	byte leaderPlace;
	byte[] swapPositions = {99, 99};
	byte[] skillCommand = new byte[3];
	int runBrake;

	/**
	 * When scriptedFighter is nonzero, rollAttack skips the hit and crit rolls, computeDamage
	 * replaces the damage with 30, 100 or 0, and skillCost returns 0. scriptedSkill is the skill
	 * that computeDamage matches against.
	 */
	byte scriptedFighter;
	byte scriptedSkill;
	/**
	 * Gold value of the current battle. createEnemies sums stats[14] * level over the units it
	 * creates, rollVictoryReward adds the total to gold, and the timeout branch of scrollBattle
	 * takes it from gold. warpTo also stores the area number here.
	 */
	int bonus = 0;
	/**
	 * Item ID from the last reward or chest roll, or 111 when no item was won. warpTo has a
	 * parameter of the same name that is a different value.
	 */
	int code = 0;
	/**
	 * Loot tier, 1..15, that rollItem reads. createEnemies sets it for each area, checkTalk sets
	 * it before a chest opens, and openChest and resetBattle put it back to 1.
	 */
	int group = 1;
	/**
	 * Experience earned in the current battle: addExperience adds level * level / 2 + level for
	 * each unit defeated by a hit, and resetBattle zeroes it.
	 */
	int battleExp = 0;
	/**
	 * Per member, set by enemyAttack: 0 plain hit or untouched, 1 critical hit, 2 missed.
	 */
	byte[] hitKind = new byte[3];
	int switchTimer;
	int flip;
	int switchGauge = 100;
	byte[][] lowStatFlags = new byte[3][2];
	byte[][] lowStatTicks = new byte[3][2];
	/**
	 * Set to true by checkTalk when a talk adds a quest to the log.
	 */
	boolean animating;
	/**
	 * With tutorialDone, decides when handleKey forwards keys during STATE_TUTORIAL_BATTLE.
	 */
	byte scriptStep;
	String title;
	/**
	 * isBlocked and checkTalk index tileMap and walkMap as [row][column], with playerY first.
	 * canEnter writes zeros into fixed tileMap cells. isValidMove indexes tileMap with its first
	 * argument as the outer index.
	 */
	byte[][] tileMap;
	byte[][] pathMap;
	byte[][] walkMap;
	byte[][] itemMap;

	/**
	 * Field monster set. loadFrames fills its positions, pixel positions, timers and six frame
	 * images, and loadFieldMonsters loads its shadow image.
	 */
	SpriteSet fieldMonsters;
	/**
	 * Opens or draws the screen for most menu states in dispatchState. loadFieldMonsters also
	 * resets its two scroll values.
	 */
	GameConfig renderer;
	public GameUpdater updater;
	public KeyHandler keyHandler;
	public CharacterStateMachine characters;
	public int screenWidth;
	public int screenHeight;
	public int halfWidth;
	public int halfHeight;
	public int padX;
	public int padY;
	/**
	 * Source of the screen size, speedBonus (enemy speed), range (reach of the long attacks),
	 * muted (skip music playback) and save().
	 */
	Settings config;
	/**
	 * Raised by dispatchState on every call while STATE_MAIN_MENU is current.
	 */
	public boolean newGameRequested = false;

	/**
	 * start sets this to true. update changes the music only while it is true.
	 */
	public boolean active = false;
	/**
	 * start copies the player's loaded track and loop flag here before pausing the music.
	 */
	public boolean savedLoop;
	public int savedTrack;

	boolean resumeAfter = false;

	public int[] keyCodes = new int[]{19, 42};

	public boolean soundOn = false;

	/**
	 * monsterStep, roamRange and chaseRange get the loaded monster set's values each time
	 * loadFrames runs.
	 */
	public int monsterStep = 6;
	public int scrollX = 0;
	public int[] items;

	public int roamRange = 200;

	public int startX;

	public int count;

	public int score;

	public int action;

	public byte hudA = 0;
	public byte hudB = 0;
	public byte hudC = 0;
	public byte status = 0;
	public byte slot = 0;

	public int encounterMonster = -1;

	public boolean enabled = false;

	public int chaseRange = 80;
	public byte shakeX = 0;
	public byte shakeY = 0;
	public byte flashA = 0;
	public byte flashB = 0;

	Sprite[] spareUnits;

	/**
	 * pausable is cleared on every dispatchState call and set again only in the field, scripted
	 * walk and battle states. paused makes handleKey drop all keys. resumeNeeded is raised each
	 * time a pause starts, whether in start or in handleKey.
	 */
	public static boolean resumeNeeded = false;
	public static boolean pausable = false;
	public static boolean paused = false;
	public boolean monstersPeaceful = false;
	public boolean monstersFrozen = false;

	public boolean firstRun = true;
	public static boolean softKeySelects = false;
	/**
	 * Also stops HP loss in applyDamage while the recorded hit damage is still stored.
	 */
	public static boolean cheatMode = false;
	/**
	 * Read only by initNewGame, which then gives huge gold, level 99, high magic and 99 skill
	 * points.
	 */
	public static boolean debugMode = false;
	/** True when a monster set was loaded for the current field */
	public boolean hasMonsters = false;
	/**
	 * loadFieldMonsters sets this to true for the mog_1 and mog_3 sets and to false for everything
	 * else.
	 */
	public boolean bigSprite = false;

	// Inventory
	int rangeStart;
	int rangeEnd;
	int rangeLength;

	/**
	 * Derives the tile view from the screen size in settings and sizes the three GameState.skills
	 * rows. It must run before move or clampScroll, because both read halfViewCols and
	 * halfViewRows.
	 */
	public Battle(Settings settings) {
		config = settings;
		screenWidth = settings.width;
		screenHeight = settings.height;
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;

		// number of 16-pixel tiles covering half the screen, rounded up
		if (halfWidth % 16 != 0) {
			halfViewCols = (byte) ((halfWidth / 16) + 1);
		} else {
			halfViewCols = (byte) (halfWidth / 16);
		}
		if (halfHeight % 16 != 0) {
			halfViewRows = (byte) ((halfHeight / 16) + 1);
		} else {
			halfViewRows = (byte) (halfHeight / 16);
		}
		// index and padY are how far the rounded-up tile span overshoots half the screen. For
		// example, a width of 176 gives halfWidth 88, halfViewCols 6 and index 8.
		padX = (halfViewCols * 16) - halfWidth;
		padY = (halfViewRows * 16) - halfHeight
		;
		// Tiles across the whole view plus one centre column. A halfViewCols of 6 gives viewCols 13.
		viewCols = (byte) ((halfViewCols * 2) + 1);
		viewRows = (byte) ((halfViewRows * 2) + 1);

		phase = 0;

		// Row buffers hold 12, 15 and 15 entries. The cheatMode fill below writes pairs at every
		// third index (0,1, 3,4, ...), which must stay inside these lengths: 4 groups fit 12 and 5
		// groups fit 15.
		GameState.skills[0] = new byte[12];
		GameState.skills[1] = new byte[15];
		GameState.skills[2] = new byte[15];

		if (cheatMode) {
			for (int i = 0; i < 4; i++) {
				GameState.skills[0][(i * 3)] = 1;
				GameState.skills[0][(i * 3) + 1] = 1;
			}
			for (int i = 0; i < 5; i++) {
				GameState.skills[1][(i * 3)] = 1;
				GameState.skills[1][(i * 3) + 1] = 1;

				GameState.skills[2][(i * 3)] = 1;
				GameState.skills[2][(i * 3) + 1] = 1;
			}
		}

		// busy and finished both start true, so the states that test finished in handleKey take
		// keys before any screen has cleared busy.
		busy = true;
		finished = true;
		canAct[0] = true;
		canAct[1] = true;
		canAct[2] = true;
	}

	/**
	 * Pauses the music and, unless paused is set, resumes it at once. With paused set the music
	 * stays paused. Nothing happens before start has set active.
	 */
	public void update() {
		if (active) {
			music.pause();
			if (!paused) {
				music.resume();
			}
		}
	}

	/**
	 * Must run after music is assigned, since it reads the player's loadedIndex and loadedLoop.
	 */
	public void start() {
		active = true;
		// Saves the sound scene and flag at start. When pausable is set, the game starts
		// paused and flags that a resume is needed.
		savedTrack = music.loadedIndex;
		savedLoop = music.loadedLoop;
		music.pause();
		if (pausable) {
			paused = true;
			resumeNeeded = true;
		}
	}

	/**
	 * Runs the work for the current state. softKeySelects and pausable are cleared first,
	 * and only the cases that set them again keep them on, so the soft-key remap and the -7 pause
	 * toggle in handleKey apply just to those states. Exceptions are printed and swallowed, so a
	 * failing screen leaves state unchanged.
	 */
	void dispatchState() {
		softKeySelects = false;
		pausable = false;
		// Logs the state value on every call through System.out.
		System.out.println("state-==" + state);
		try {
			switch (state) {
				// STATE_LOADING and STATE_LOAD_BATTLE both call updateLoading and pass state, so
				// that method gets the value that tells the two apart.
				case STATE_LOADING:
					updater.updateLoading(state);
					break;
				// Menu-style states open their screen through the renderer and then clear busy and set
				// finished, which lets handleKey start forwarding keys for that state.
				case STATE_CONTINUE_MENU:
					softKeySelects = true;
					renderer.openContinueMenu();
					busy = false;
					finished = true;
					break;
				case STATE_LOAD_BATTLE:
					updater.updateLoading(state);
					break;
				case STATE_MAIN_MENU:
					// Set on every dispatch of the main menu, not only on the first one.
					newGameRequested = true;
					updater.updateMainMenu();
					break;
				case STATE_OPENING_TEXT:
					updater.updateOpeningText();
					break;
				case STATE_FIELD:
					pausable = true;
					updater.updateField();
					break;
				case STATE_SCRIPTED_WALK:
					pausable = true;
					updater.updateScriptedWalk();
					break;
				case STATE_STORY_SCENE:
					updater.updateStoryScene();
					break;
				case STATE_DIALOG:
					// The field is drawn before the dialog page, so the page is painted over it.
					// Clearing busy then lets handleDialogKey receive keys.
					renderer.drawFieldBehindDialog();
					renderer.drawDialogPage();
					busy = false;
					finished = true;
					break;
				case STATE_MAP_CHANGE:
					updater.updateMapChange();
					break;
				// Only draws. It never changes busy or finished, and handleKey for this state does
				// not test finished.
				case STATE_DEBUG_STOP:
					renderer.drawDebugStop();
					break;
				case STATE_USE_ITEM:
					softKeySelects = true;
					renderer.openUseItem();
					busy = false;
					finished = true;
					break;
				case STATE_WARP_ITEM:
					updater.updateWarpItem();
					break;
				case STATE_PARTY_TAB:
					softKeySelects = true;
					renderer.openPartyTab();
					busy = false;
					finished = true;
					break;
				case STATE_EQUIP_TAB:
					softKeySelects = true;
					renderer.openEquipTab();
					busy = false;
					finished = true;
					break;
				case STATE_EQUIP_ITEM:
					softKeySelects = true;
					renderer.openEquipItem();
					busy = false;
					finished = true;
					break;
				case STATE_ITEMS_TAB:
					softKeySelects = true;
					renderer.openItemsTab();
					busy = false;
					finished = true;
					break;
				case STATE_SKILLS_TAB:
					softKeySelects = true;
					renderer.openSkillsTab();
					busy = false;
					finished = true;
					break;
				case STATE_ORDER_TAB:
					softKeySelects = true;
					renderer.openOrderTab();
					busy = false;
					finished = true;
					break;
				case STATE_QUESTS_TAB:
					softKeySelects = true;
					renderer.openQuestsTab();
					busy = false;
					finished = true;
					break;
				case STATE_SYSTEM_TAB:
					softKeySelects = true;
					renderer.openSystemTab();
					busy = false;
					finished = true;
					break;
				case STATE_VICTORY:
					updater.updateVictory();
					break;
				case STATE_REWARD:
					renderer.openReward();
					busy = false;
					finished = true;
					break;
				case STATE_BATTLE_ITEMS_TAB:
					softKeySelects = true;
					renderer.openBattleItemsTab();
					busy = false;
					finished = true;
					break;
				case STATE_PROLOGUE:
					updater.updatePrologue();
					break;
				case STATE_BATTLE_SKILLS_TAB:
					softKeySelects = true;
					renderer.openBattleSkillsTab();
					busy = false;
					finished = true;
					break;
				case STATE_BATTLE_ORDER_TAB:
					softKeySelects = true;
					renderer.openBattleOrderTab();
					busy = false;
					finished = true;
					break;
				case STATE_INTRO:
					updater.updateIntro();
					break;
				case STATE_GAME_OVER:
					updater.updateGameOver();
					break;
				case STATE_TALK_ANSWER:
					softKeySelects = true;
					renderer.openTalkAnswer();
					busy = false;
					finished = true;
					break;
				case STATE_MODE_MENU:
					softKeySelects = true;
					renderer.openModeMenu();
					busy = false;
					finished = true;
					break;
				case STATE_LOAD_SLOT:
					softKeySelects = true;
					renderer.openLoadSlot();
					busy = false;
					finished = true;
					break;
				case STATE_HELP:
					softKeySelects = true;
					renderer.openHelp();
					busy = false;
					finished = true;
					break;
				case STATE_OPTIONS:
					softKeySelects = true;
					renderer.openOptions();
					busy = false;
					finished = true;
					break;
				case STATE_EMPTY_SLOT:
					renderer.openEmptySlot();
					softKeySelects = true;
					busy = false;
					finished = true;
					break;
				case STATE_CHEST:
					softKeySelects = true;
					renderer.openChest();
					busy = false;
					finished = true;
					break;
				// The inn is the only menu case that can keep busy set. While phase2 is 1, each
				// call raises phase; on the seventh call phase reaches 7, which is above 6, so
				// phase goes back to 0 and phase2 becomes 2. busy is cleared only on calls where
				// phase2 is not 1.
				case STATE_INN:
					softKeySelects = true;
					renderer.openInn();
					if (phase2 == 1) {
						phase++;
						if (phase > 6) {
							phase = 0;
							phase2 = 2;
						}
					} else {
						busy = false;
					}
					finished = true;
					break;
				case STATE_ITEM_SHOP:
					softKeySelects = true;
					renderer.openItemShop();
					busy = false;
					finished = true;
					break;
				case STATE_WEAPON_SHOP:
					softKeySelects = true;
					renderer.openWeaponShop();
					busy = false;
					finished = true;
					break;
				// The forge goes through updater instead of renderer, so busy and finished are
				// left to updateForge.
				case STATE_FORGE:
					softKeySelects = true;
					updater.updateForge();
					break;
				case STATE_SELL:
					softKeySelects = true;
					renderer.openSell();
					busy = false;
					finished = true;
					break;
				case STATE_INFO_PAGES:
					softKeySelects = true;
					renderer.openInfoPages();
					busy = false;
					finished = true;
					break;
				case STATE_FIGHT_OFFER:
					softKeySelects = true;
					renderer.openFightOffer();
					busy = false;
					finished = true;
					break;
				case STATE_TALK_CHOICE:
					softKeySelects = true;
					renderer.openTalkChoice();
					busy = false;
					finished = true;
					break;
				case STATE_MEMBER_STATUS:
					softKeySelects = true;
					renderer.openMemberStatus();
					busy = false;
					finished = true;
					break;
				case STATE_SAVE:
					softKeySelects = true;
					renderer.openSave();
					busy = false;
					finished = true;
					break;
				case STATE_BACK_TO_TITLE:
					softKeySelects = true;
					renderer.openBackToTitle();
					busy = false;
					finished = true;
					break;
				case STATE_ITEM_GRID:
					softKeySelects = true;
					renderer.openItemGrid();
					busy = false;
					finished = true;
					break;
				case STATE_ITEM_DETAILS:
					softKeySelects = true;
					renderer.openItemDetails();
					busy = false;
					finished = true;
					break;
				case STATE_MEMBER_SKILLS:
					softKeySelects = true;
					renderer.openMemberSkills();
					busy = false;
					finished = true;
					break;
				case STATE_ENCOUNTER:
					updater.updateEncounter();
					break;
				case STATE_BATTLE_TIP:
					// Battle tip, reward and scripted battle open their screens without setting
					// softKeySelects, so the left soft key keeps its raw code in these states.
					renderer.openBattleTip();
					busy = false;
					finished = true;
					break;
				case STATE_BATTLE:
					pausable = true;
					updater.updateBattle();
					break;
				case STATE_SCRIPTED_BATTLE:
					renderer.openScriptedBattle();
					busy = false;
					finished = true;
					break;
				case STATE_BATTLE_ITEM_GRID:
					softKeySelects = true;
					renderer.openBattleItemGrid();
					busy = false;
					finished = true;
					break;
				case STATE_NOTICE:
					renderer.openNotice();
					softKeySelects = true;
					busy = false;
					finished = true;
					break;
				case STATE_EXIT_PROMPT:
					updater.updateExitPrompt();
					break;
				case STATE_TUTORIAL_BATTLE:
					updater.updateTutorialBattle();
					break;
				case STATE_TUTORIAL_OFFER:
					softKeySelects = true;
					renderer.openTutorialOffer();
					busy = false;
					finished = true;
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Persists the settings through config.save(); it changes neither paused nor the music.
	 */
	public void pause() {
		config.save();
	}

	/**
	 * The pause test uses the raw key before any remapping. The remaps below change only the left
	 * soft key and the number keys, so they cannot trigger or block a pause.
	 */
	public void handleKey(int keyCode) {
		// The -7 key pauses or resumes only while pausable is set, which happens in states 5,
		// 6 and 63. While paused, every other key is ignored.
		if (pausable && keyCode == Tokens.KEY_SOFT_RIGHT) {
			if (paused) {
				paused = false;
				music.resume();
			} else {
				resumeNeeded = true;
				paused = true;
				music.pause();
			}
		}
		// After a resume, paused is false again, so the same soft-right press continues past this
		// check and is forwarded to the current state's handler.
		if (paused) {
			return;
		}

		try {
			// Where softKeySelects is set, the left soft key (-6) acts as select (-5).
			if (softKeySelects && keyCode == Tokens.KEY_SOFT_LEFT) {
				keyCode = Tokens.KEY_FIRE;
			}
			// number keys 5, 2, 8, 4, 6 act as select and the four directions
			if (keyCode == Tokens.KEY_NUM5) {
				keyCode = Tokens.KEY_FIRE;
			} else if (keyCode == Tokens.KEY_NUM2) {
				keyCode = Tokens.KEY_UP;
			} else if (keyCode == Tokens.KEY_NUM8) {
				keyCode = Tokens.KEY_DOWN;
			} else if (keyCode == Tokens.KEY_NUM4) {
				keyCode = Tokens.KEY_LEFT;
			} else if (keyCode == Tokens.KEY_NUM6) {
				keyCode = Tokens.KEY_RIGHT;
			}
			// Most cases drop the key until finished is true. STATE_INTRO, STATE_GAME_OVER,
			// STATE_HELP, STATE_OPTIONS, STATE_EXIT_PROMPT and STATE_BATTLE forward every key
			// whatever finished holds, and STATE_TUTORIAL_BATTLE uses its own test.
			switch (state) {
				case STATE_MAIN_MENU:
					if (!finished) {
						return;
					}
					keyHandler.handleMainMenuKey(keyCode);
					return;
				case STATE_OPENING_TEXT:
					if (!finished) {
						return;
					}
					keyHandler.handleOpeningTextKey(keyCode);
					return;
				case STATE_FIELD:
					if (!finished) {
						return;
					}
					keyHandler.handleFieldKey(keyCode);
					return;
				case STATE_STORY_SCENE:
					if (!finished) {
						return;
					}
					keyHandler.handleStorySceneKey(keyCode);
					return;
				case STATE_DIALOG:
					if (!finished) {
						return;
					}
					keyHandler.handleDialogKey(keyCode);
					return;
				case STATE_DEBUG_STOP:
					// Fire, right soft or star returns straight to STATE_FIELD without calling
					// keyHandler; every other key is ignored.
					if (keyCode != Tokens.KEY_FIRE &&
							keyCode != Tokens.KEY_SOFT_RIGHT && keyCode != Tokens.KEY_STAR) {
						return;
					}
					state = STATE_FIELD;
					return;
				case STATE_USE_ITEM:
					if (!finished) {
						return;
					}
					keyHandler.handleUseItemKey(keyCode);
					return;
				case STATE_MODE_MENU:
					if (!finished) {
						return;
					}
					keyHandler.handleModeMenuKey(keyCode);

					return;
				case STATE_WARP_ITEM:
					if (!finished) {
						return;
					}
					keyHandler.handleWarpItemKey(keyCode);
					return;
				case STATE_PARTY_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handlePartyTabKey(keyCode);
					return;
				case STATE_EQUIP_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleEquipTabKey(keyCode);
					return;
				case STATE_ITEMS_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleItemsTabKey(keyCode);
					return;
				case STATE_SKILLS_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleSkillsTabKey(keyCode);
					return;
				case STATE_EQUIP_ITEM:
					if (!finished) {
						return;
					}
					keyHandler.handleEquipItemKey(keyCode);
					return;
				case STATE_ORDER_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleOrderTabKey(keyCode);
					return;
				case STATE_QUESTS_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleQuestsTabKey(keyCode);
					return;
				case STATE_ITEM_GRID:
					if (!finished) {
						return;
					}
					keyHandler.handleItemGridKey(keyCode);

					return;
				case STATE_ITEM_DETAILS:
					if (!finished) {
						return;
					}
					keyHandler.handleItemDetailsKey(keyCode);

					return;
				case STATE_MEMBER_SKILLS:
					if (!finished) {
						return;
					}
					keyHandler.handleMemberSkillsKey(keyCode);
					return;
				case STATE_INFO_PAGES:
					if (!finished) {
						return;
					}
					keyHandler.handleInfoPagesKey(keyCode);
					return;
				case STATE_SYSTEM_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleSystemTabKey(keyCode);
					return;
				case STATE_VICTORY:
					if (!finished) {
						return;
					}
					keyHandler.handleVictoryKey(keyCode);
					return;
				case STATE_REWARD:
					if (!finished) {
						return;
					}
					keyHandler.handleRewardKey(keyCode);
					return;
				case STATE_BATTLE_ITEMS_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleBattleItemsTabKey(keyCode);
					return;
				case STATE_BATTLE_ITEM_GRID:
					if (!finished) {
						return;
					}
					keyHandler.handleBattleItemGridKey(keyCode);
					return;
				case STATE_BATTLE_SKILLS_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleBattleSkillsTabKey(keyCode);
					return;
				case STATE_BATTLE_ORDER_TAB:
					if (!finished) {
						return;
					}
					keyHandler.handleBattleOrderTabKey(keyCode);
					return;
				case STATE_INTRO:
					keyHandler.handleIntroKey(keyCode);
					return;
				case STATE_GAME_OVER:
					keyHandler.handleGameOverKey(keyCode);
					return;
				case STATE_TALK_ANSWER:
					if (!finished) {
						return;
					}
					keyHandler.handleTalkAnswerKey(keyCode);
					return;
				case STATE_PROLOGUE:
					if (!finished) {
						return;
					}
					keyHandler.handlePrologueKey(keyCode);
					return;
				case STATE_HELP:
					keyHandler.handleHelpKey(keyCode);
					return;
				case STATE_OPTIONS:
					keyHandler.handleOptionsKey(keyCode);
					return;
				case STATE_EMPTY_SLOT:
					// This case uses break instead of return; break reaches the return after the
					// switch, so the key is dropped the same way.
					if (!finished) {
						break;
					}
					keyHandler.handleEmptySlotKey(keyCode);
					return;
				case STATE_LOAD_SLOT:
					if (!finished) {
						return;
					}
					keyHandler.handleLoadSlotKey(keyCode);

					return;
				case STATE_SELL:
					if (!finished) {
						return;
					}
					keyHandler.handleSellKey(keyCode);
					return;
				case STATE_FIGHT_OFFER:
					if (!finished) {
						return;
					}
					keyHandler.handleFightOfferKey(keyCode);
					return;
				case STATE_TALK_CHOICE:
					if (!finished) {
						return;
					}
					keyHandler.handleTalkChoiceKey(keyCode);
					return;
				case STATE_SAVE:
					if (!finished) {
						return;
					}
					keyHandler.handleSaveKey(keyCode);

					return;
				case STATE_CHEST:
					if (!finished) {
						return;
					}
					keyHandler.handleChestKey(keyCode);
					return;
				case STATE_INN:
					if (!finished) {
						return;
					}
					keyHandler.handleInnKey(keyCode);
					return;
				case STATE_NOTICE:
					if (!finished) {
						return;
					}
					keyHandler.handleNoticeKey(keyCode);
					return;
				case STATE_ITEM_SHOP:
					if (!finished) {
						return;
					}
					keyHandler.handleItemShopKey(keyCode);
					return;
				case STATE_WEAPON_SHOP:
					if (!finished) {
						return;
					}
					keyHandler.handleWeaponShopKey(keyCode);
					return;
				case STATE_FORGE:
					if (!finished) {
						return;
					}
					keyHandler.handleForgeKey(keyCode);
					return;
				case STATE_CONTINUE_MENU:
					if (!finished) {
						return;
					}
					keyHandler.handleContinueMenuKey(keyCode);
					return;
				case STATE_MEMBER_STATUS:
					if (!finished) {
						return;
					}
					keyHandler.handleMemberStatusKey(keyCode);

					return;
				case STATE_BATTLE_TIP:
					if (!finished) {
						return;
					}
					keyHandler.handleBattleTipKey(keyCode);
					return;
				case STATE_BACK_TO_TITLE:
					if (!finished) {
						return;
					}
					keyHandler.handleBackToTitleKey(keyCode);

					return;
				case STATE_EXIT_PROMPT:
					keyHandler.handleExitPromptKey(keyCode);
					return;
				// Battle keys are passed on at once; no finished test applies in this state.
				case STATE_BATTLE:
					keyHandler.handleBattleKey(keyCode);
					return;
				case STATE_SCRIPTED_BATTLE:
					if (!finished) {
						return;
					}
					keyHandler.handleScriptedBattleKey(keyCode);
					return;
				case STATE_TUTORIAL_BATTLE:
					// State 104 takes keys only when scriptStep is 15 or 30, or when tutorialDone is
					// 0.
					if (scriptStep == 15 ||
							scriptStep == 30 ||
							tutorialDone == 0) {
						keyHandler.handleTutorialBattleKey(keyCode);
						return;
					}
					return;
				case STATE_TUTORIAL_OFFER:
					if (!finished) {
						return;
					}
					keyHandler.handleTutorialOfferKey(keyCode);
					return;
				default:
					return;
			}
			return;
		} catch (Exception ex) {
			ex.printStackTrace();
			return;
		}
	}

	/**
	 * keyCode is not examined: any key release clears keyHeld.
	 */
	public void releaseKey(int keyCode) {
		keyHeld = false;
	}

	/**
	 * The loading state and busy are set before loader.loadLevel runs, so the dispatcher sees
	 * STATE_LOADING when it next runs. phase starts again at 0, and from and to go to loadLevel
	 * unchanged.
	 */
	public void changeState(int from, int to) {
		phase = 0;
		state = STATE_LOADING;
		busy = true;
		loader.loadLevel(from, to);
	}

	/**
	 * Centres the view on tile (col, row) and clamps it to the map edge. Maps are 39x49 tiles when
	 * activeTile is 2 and 21x21 otherwise; the view spans halfViewCols*2 by halfViewRows*2 tiles.
	 */
	void clampScroll(int mapGroup, int col, int row) {
		// Example: in group 2 with halfViewCols 6, viewX is capped at 39 - 12 = 27. col 35 gives
		// viewX 29, so offsetX becomes (29 - 27) * 2 = 4 and viewX becomes 27.
		int mapWidth;
		int mapHeight;

		if (mapGroup == 2) {
			mapWidth = 39;
			mapHeight = 49;
		} else {
			mapWidth = 21;
			mapHeight = 21;
		}
		GameState.playerX = (short) col;
		GameState.playerY = (short) row;

		// offsetX and offsetY are written only when a clamp applies, and otherwise keep their old
		// values. warpTo calls resetPosition first, and initNewGame runs after clearGameData has
		// done so, so both start from zero.
		GameState.viewX = (short) (GameState.playerX - halfViewCols);

		GameState.viewY = (short) (GameState.playerY - halfViewRows);
		if (GameState.viewX < 0) {
			// When the view would start left of column 0, offsetX keeps twice the overshoot
			// (negative) so the cursor can still be drawn off-centre. For example, cursorX 3 with
			// halfViewCols 8 gives viewX -5, so offsetX is -10 and viewX is 0.
			GameState.offsetX = (short) (GameState.viewX * 2);

			GameState.viewX = 0;
		} else {
			// Same clamp on the right edge. For a 21-column map and halfViewCols 8, viewX is capped at 5,
			// and offsetX holds twice the excess as a positive value.
			if (GameState.viewX > mapWidth - (halfViewCols * 2)) {
				GameState.offsetX = (short) ((GameState.viewX - (mapWidth - (halfViewCols * 2))) * 2);
				GameState.viewX = (short) (mapWidth - (halfViewCols * 2));
			}
		}
		// Vertical counterpart of the horizontal clamp, using row_2 and halfViewRows.
		if (GameState.viewY < 0) {
			GameState.offsetY = (short) (GameState.viewY * 2);
			GameState.viewY = 0;
		} else {
			if (GameState.viewY > mapHeight - (halfViewRows * 2)) {
				GameState.offsetY = (short) ((GameState.viewY - (mapHeight - (halfViewRows * 2))) * 2);
				GameState.viewY = (short) (mapHeight - (halfViewRows * 2));
			}
		}
	}

	/**
	 * Zeroes the player tile, view origin, half-tile offsets and walk state. area, mapGroup and
	 * the party order are left alone.
	 */
	void resetPosition() {
		GameState.playerX = 0;
		GameState.playerY = 0;
		GameState.viewX = 0;
		GameState.viewY = 0;
		GameState.offsetX = 0;
		GameState.offsetY = 0;
		aheadX = 0;
		aheadY = 0;
		dirX = 0;
		dirY = 0;
		dragX = 0;
		dragY = 0;
		walkStep = 0;
		walking = false;
		keyHeld = false;
	}

    // resetPartyOrder: reset semua array acuan class pemain ke nilai default
    void resetPartyOrder() {
        // leaderPlace 0 matches leader 0 in the first place of activeOrder. 99 is the empty marker
        // in swapPositions, as at its declaration.
        leader = 0;
        orderPlace[0] = 0;
        orderPlace[1] = 1;
        orderPlace[2] = 2;
        activeOrder[0] = 0;
        activeOrder[1] = 1;
        activeOrder[2] = 2;
        leaderPlace = 0;
        swapPositions[0] = 99;
        swapPositions[1] = 99;
    }

    // ================================================================
    // SECTION: Pergerakan Party di Peta
    // ================================================================

    // Gerakkan party satu langkah berdasarkan arah (0=atas, 1=bawah, 2=kiri, 3=kanan)
    // Handles map scrolling: if at edge of map, scroll instead of moving row/col
    void move(int dir) {
        // On an even walkStep, both the tile position (row/col) and the pixel position
        // (rowPx/colPx) move. On an odd walkStep, dirX/dirY is set instead and the row/col stays
        // put.
        switch (dir) {
            // offsetX and offsetY count half tiles. On an even step the offset and the player tile
            // move together, and on the odd step only the offset moves again, so one tile equals 2
            // offset units. clampScroll multiplies by 2 for the same reason.
            case 0: // up
                if (walkStep % 2 == 0) {
                    // The map scrolls by row only while the sub-tile offset is zero and row stays
                    // below chance - viewRows. Otherwise offsetY moves within ±(halfViewRows-1)*2, so
                    // halfViewRows = 3 gives -4..4.
                    if (GameState.offsetY == 0 && GameState.viewY < rowLimit - viewRows) {
                        GameState.viewY++;
                        GameState.playerY++;
                    } else if (GameState.offsetY < (halfViewRows - 1) * 2) {
                        GameState.offsetY++;
                        GameState.playerY++;
                    }
                } else if (GameState.offsetY == 0 && GameState.viewY < rowLimit - viewRows) {
                    // On an odd step the scrolling branch records only dirY, and the view and tile
                    // move on the next even step. When neither branch applies because the offset
                    // is at its limit, nothing changes, and the party stops at the map edge.
                    dirY = -1;
                } else if (GameState.offsetY < (halfViewRows - 1) * 2) {
                    GameState.offsetY++;
                }
                break;
            case 1: // down
                if (walkStep % 2 == 0) {
                    // Moving down scrolls while viewY is above 0. At the top the offset takes
                    // over, down to -(halfViewRows - 1) * 2; halfViewRows 5 lets offsetY reach -8.
                    if (GameState.offsetY == 0 && GameState.viewY > 0) {
                        GameState.viewY--;
                        GameState.playerY--;
                    } else if (GameState.offsetY > -(halfViewRows - 1) * 2) {
                        GameState.offsetY--;
                        GameState.playerY--;
                    }
                } else if (GameState.offsetY == 0 && GameState.viewY > 0) {
                    dirY = 1;
                } else if (GameState.offsetY > -(halfViewRows - 1) * 2) {
                    GameState.offsetY--;
                }
                break;
            case 2: // left
                if (walkStep % 2 == 0) {
                    // Left mirrors down on the horizontal axis: it scrolls while viewX is above 0,
                    // then moves offsetX down to -(halfViewCols - 1) * 2.
                    if (GameState.offsetX == 0 && GameState.viewX > 0) {
                        GameState.viewX--;
                        GameState.playerX--;
                    } else if (GameState.offsetX > -(halfViewCols - 1) * 2) {
                        GameState.offsetX--;
                        GameState.playerX--;
                    }
                } else if (GameState.offsetX == 0 && GameState.viewX > 0) {
                    dirX = 1;
                } else if (GameState.offsetX > -(halfViewCols - 1) * 2) {
                    GameState.offsetX--;
                }
                break;
            case 3: // right
                if (walkStep % 2 == 0) {
                    // The right edge limit is colLimit - viewCols, so colLimit = 40 and viewCols = 20
                    // stop col at 20.
                    if (GameState.offsetX == 0 && GameState.viewX < colLimit - viewCols) {
                        GameState.viewX++;
                        GameState.playerX++;
                    } else if (GameState.offsetX < (halfViewCols - 1) * 2) {
                        GameState.offsetX++;
                        GameState.playerX++;
                    }
                } else if (GameState.offsetX == 0 && GameState.viewX < colLimit - viewCols) {
                    dirX = -1;
                } else if (GameState.offsetX < (halfViewCols - 1) * 2) {
                    GameState.offsetX++;
                }
                break;
        }
    }

    // Checks the tile at (dx, dy) from the party: certain tile code ranges, or a walkMap value of 0
    boolean isBlocked(int dx, int dy) {
        // tileMap >=71 < 81 OR tileMap >=91 < 119 OR (canEnter AND >=81 < 91) OR walkMap 0
        byte mapVal = walkMap[GameState.playerY + dy][GameState.playerX + dx];
        byte tileVal = tileMap[GameState.playerY + dy][GameState.playerX + dx];
        if ((tileVal >= 71 && tileVal < 81) ||
                (tileVal >= 91 && tileVal < 119) ||
                (canEnter(tileVal) && tileVal >= 81 && tileVal < 91) ||
                mapVal == 0) {
            return true;
        }
        return false;
    }

    // Whether the tile (code) may be entered in the current stage, by the story's progress
    // Returns true if the tile passes the restriction check
    boolean canEnter(byte tile) {
        // Returns false for one or two gate tile codes in areas 0, 6, 9, 12 and 15, only while
        // mapGroup is 2 and the story has not reached the listed chapter and step. Every other
        // case returns true. Each locked case also zeroes fixed tileMap cells on every call until
        // the story check passes.
        boolean passable = true;
        switch (GameState.area) {
            case 0:
                if (GameState.mapGroup == 2) {
                    if (GameState.chapter < 2 || (GameState.chapter == 2 && GameState.step < 2)) {
                        // Example: in area 0 at chapter 2, step 1, tile 82 gives false and cell
                        // [40][19] is zeroed; from chapter 2, step 2 on, 82 passes.
                        tileMap[40][19] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                break;
            case 6:
                if (GameState.mapGroup == 2) {
                    if (GameState.chapter < 3 || (GameState.chapter == 3 && GameState.step < 13)) {
                        tileMap[32][2] = 0;
                        tileMap[32][4] = 0;
                        if (tile == 81) passable = false;
                    }
                }
                break;
            case 9:
                if (GameState.mapGroup == 2) {
                    if (GameState.chapter < 2 || (GameState.chapter == 2 && GameState.step < 13)) {
                        tileMap[8][35] = 0;
                        tileMap[8][37] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                break;
            case 12:
                if (GameState.mapGroup == 2) {
                    if (GameState.chapter < 6) {
                        tileMap[2][12] = 0;
                        tileMap[4][12] = 0;
                        if (tile == 81) passable = false;
                    }
                }
                break;
            case 15:
                // Stage 15: cek beberapa rintangan
                if (GameState.mapGroup == 2) {
                    if (GameState.chapter < 6) {
                        tileMap[2][27] = 0;
                        tileMap[4][27] = 0;
                        tileMap[46][11] = 0;
                        tileMap[47][11] = 0;
                        if (tile == 81 || tile == 84) passable = false;
                    }
                }
                // Area 15 checks three story gates one after another, so several tile codes can be
                // locked at once. At chapter 3 all of 81, 82, 84 and 85 give false.
                if (GameState.mapGroup == 2) {
                    if (GameState.chapter < 4 || (GameState.chapter == 4 && GameState.step < 8)) {
                        tileMap[8][35] = 0;
                        tileMap[8][37] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                if (GameState.mapGroup == 2 && GameState.chapter < 4) {
                    tileMap[32][2] = 0;
                    tileMap[32][4] = 0;
                    if (tile == 85) passable = false;
                }
                break;
        }
        return passable;
    }

    // Isi nilai awal data party dan tabel untuk permainan baru
    void initNewGame() {
        // Builds a fresh game: clears all data, places the party on the group 2 map at tile (20,
        // 22), then writes starting stats, 1000 gold, four carried items, the nine equipped items
        // and the first skills. Only member 0 is marked present in partyFlags.
        clearGameData();
        GameState.mapGroup = 2;
        // Stage config is set before source.clearGame(), and the defaults below are written after both
        // calls.
        clampScroll(2, 20, 22);
        source.clearGame();
        // Each member gets different starting HP, MP, magic and strength. hp and mana start equal
        // to baseHp and baseMp, so nobody starts hurt.
        GameState.level[0] = 1;
        GameState.level[1] = 1;
        GameState.level[2] = 1;
        GameState.hp[0] = 45;
        GameState.hp[1] = 20;
        GameState.hp[2] = 25;
        GameState.baseHp[0] = 45;
        GameState.baseHp[1] = 20;
        GameState.baseHp[2] = 25;
        GameState.mana[0] = 10;
        GameState.mana[1] = 25;
        GameState.mana[2] = 35;
        GameState.baseMp[0] = 10;
        GameState.baseMp[1] = 25;
        GameState.baseMp[2] = 35;
        GameState.magic[0] = 7;
        GameState.magic[1] = 3;
        GameState.magic[2] = 5;
        GameState.strength[0] = 3;
        GameState.strength[1] = 7;
        GameState.strength[2] = 6;
        GameState.gold = 1000;
        // debug mode: large values for testing
        if (debugMode) {
            GameState.gold = 10000000;
            GameState.level[0] = 99;
            GameState.level[1] = 99;
            GameState.level[2] = 99;
            GameState.magic[0] = 5000;
            GameState.magic[1] = 5000;
            GameState.magic[2] = 5000;
            GameState.skillPoints[0] = 99;
            GameState.skillPoints[1] = 99;
            GameState.skillPoints[2] = 99;
        }
        // Every row is first reset to ID 111 and count 0, so rows 4..29 start empty.
        for (int slot = 0; slot < GameState.inventory.length; slot++) {
            clearSlot(slot);
        }
        GameState.inventory[0][0] = 0;
        GameState.inventory[0][1] = 1;
        GameState.inventory[1][0] = 3;
        GameState.inventory[1][1] = 1;
        GameState.inventory[2][0] = 8;
        GameState.inventory[2][1] = 1;
        GameState.inventory[3][0] = 86;
        GameState.inventory[3][1] = 1;
        // Rows 30..38 are the equipped slots, 30 + member * 3 + slot, read by sumStatOverSlots.
        // Only the IDs are written, so their counts stay 0 from clearSlot. Each weapon ID (9, 19,
        // 29) falls in that member's band checked by isEquippable.
        GameState.inventory[30][0] = 9;
        GameState.inventory[31][0] = 39;
        GameState.inventory[32][0] = 59;
        GameState.inventory[33][0] = 19;
        GameState.inventory[34][0] = 39;
        GameState.inventory[35][0] = 62;
        GameState.inventory[36][0] = 29;
        GameState.inventory[37][0] = 39;
        GameState.inventory[38][0] = 59;
        // Each skill uses three bytes in the row. computeDamage reads index (skill - 1) * 3 + 1 as
        // the level, so these give skill 1 at level 1 to everyone and skill 2 at level 1 to
        // members 1 and 2.
        GameState.skills[0][0] = 1;
        GameState.skills[0][1] = 1;
        GameState.skills[1][0] = 1;
        GameState.skills[1][1] = 1;
        GameState.skills[1][3] = 1;
        GameState.skills[1][4] = 1;
        GameState.skills[2][0] = 1;
        GameState.skills[2][1] = 1;
        GameState.skills[2][3] = 1;
        GameState.skills[2][4] = 1;
        // Only member 0 joins at the start; code elsewhere here skips members whose partyFlags
        // entry is not 1.
        GameState.partyFlags[0] = 1;
    }

    // ================================================================
    // SECTION: Reset State
    // ================================================================

    // Kosongkan semua data game ke nilai nol
    void clearGameData() {
        // Zeroes every GameState array through source.clear and resets the scalars, then calls
        // resetPosition, zeroes phase and calls resetPartyOrder. area and mapGroup end at 0;
        // initNewGame sets mapGroup back to 2 after this call.
        GameState.turn = 0L;
        source.clear(GameState.level);
        source.clear(GameState.hp);
        source.clear(GameState.baseHp);
        source.clear(GameState.mana);
        source.clear(GameState.baseMp);
        source.clear(GameState.magic);
        source.clear(GameState.strength);
        source.clear(GameState.exp);
        GameState.area = 0;
        GameState.gold = 0;
        source.clear(GameState.inventory);
        source.clear(GameState.skills);
        source.clear(GameState.skillPoints);
        source.clear(GameState.hotKeySkills);
        GameState.mapGroup = 0;
        GameState.doorCode = 0;
        GameState.chapter = 0;
        GameState.step = 0;
        source.clear(GameState.flags);
        source.clear(GameState.partyFlags);
        resetPosition();
        phase = 0;
        resetPartyOrder();
    }

    // Handles a key code for the given group and moves between map states;
    // some transitions load a scenario text whose index is the two characters before its last '$'.
    void warpTo(int group, byte code) {
        // The old map is dropped and the position zeroed before any branch runs, so every
        // clampScroll below starts from zero offsets.
        loader.dropMap();
        resetPosition();
        // Group 0 and group 1 codes are handled only in areas 0, 9, 12 and 15. In those branches
        // the target tile is chosen by the code, and codes that leave for the outer map switch
        // group to 2 for the load.
        if (group == 0) {
            switch (GameState.area) {
                case 0:
                    if (code == 101) {
                        clampScroll(group, 10, 18);
                    } else if (code == 102) {
                        clampScroll(group, 10, 18);
                    } else if (code == 103) {
                        clampScroll(group, 10, 18);
                    } else if (code == 104) {
                        clampScroll(group, 10, 18);
                    } else if (code == 105) {
                        clampScroll(group, 6, 18);
                    } else if (code == 111) {
                        // Setting group to 2 here changes the group passed to clampScroll and
                        // later to loadMap. It does not switch to the group 2 branches,
                        // because the if/else chain has already been chosen.
                        group = 2;
                        clampScroll(group, 14, 35);
                    } else if (code == 112) {
                        group = 2;
                        clampScroll(group, 27, 13);
                    } else if (code == 113) {
                        group = 2;
                        clampScroll(group, 27, 23);
                    } else if (code == 114) {
                        group = 2;
                        clampScroll(group, 34, 13);
                    } else if (code == 115) {
                        // code is remapped to 101 before the shared tail, so loadMap treats
                        // this key as 101.
                        code = 101;
                        clampScroll(group, 5, 12);
                    }
                    break;
                case 9:
                    if (code == 101) {
                        clampScroll(group, 10, 18);
                    } else if (code == 103) {
                        clampScroll(group, 6, 18);
                    } else if (code == 104) {
                        if (GameState.chapter == 2 && GameState.step == 6) {
                            clampScroll(group, 11, 14);
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            // Example: a text ending in "...12$" parses to 12, and one ending in "
                            // 3$" trims to "3". The same parse follows every scenario load in this
                            // method.
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$')-2, dialogText.lastIndexOf('$')).trim());
                            // Every branch that loads a scenario sets nextState to 7 right
                            // after reading dialogIndex.
                            nextState = 7;
                        }
                        else
                            clampScroll(group, 10, 18);
                    } else if (code == 111) {
                        group = 2;
                        clampScroll(group, 6, 20);
                    } else if (code == 113) {
                        group = 2;
                        clampScroll(group, 9, 5);
                    } else if (code == 114) {
                        group = 2;
                        clampScroll(group, 29, 31);
                    }
                    break;
                case 12:
                    if (code == 101) {
                        clampScroll(group, 10, 18);
                    } else if (code == 102) {
                        clampScroll(group, 10, 18);
                    } else if (code == 103) {
                        clampScroll(group, 11, 18);
                    } else if (code == 111) {
                        group = 2;
                        clampScroll(group, 4, 19);
                    } else if (code == 112) {
                        group = 2;
                        clampScroll(group, 25, 33);
                    } else if (code == 113) {
                        group = 2;
                        clampScroll(group, 6, 29);
                    }
                    break;
                case 15:
                    if (code == 101) {
                        clampScroll(group, 4, 18);
                    } else if (code == 106) {
                        // Codes 106 and 107 both end up as 101 for loadMap but scroll to
                        // different targets.
                        code = 101;
                        clampScroll(group, 10, 18);
                    } else if (code == 107) {
                        code = 101;
                        clampScroll(group, 16, 18);
                    } else if (code == 102) {
                        clampScroll(group, 10, 18);
                    } else if (code == 103) {
                        clampScroll(group, 6, 18);
                    } else if (code == 108) {
                        code = 103;
                        clampScroll(group, 14, 18);
                    } else if (code == 105) {
                        clampScroll(group, 16, 18);
                    } else if (code == 111) {
                        group = 2;
                        clampScroll(group, 2, 10);
                    } else if (code == 116) {
                        group = 2;
                        clampScroll(group, 7, 10);
                    } else if (code == 117) {
                        group = 2;
                        clampScroll(group, 12, 10);
                    } else if (code == 112) {
                        group = 2;
                        clampScroll(group, 19, 30);
                    } else if (code == 113) {
                        group = 2;
                        clampScroll(group, 15, 44);
                    } else if (code == 118) {
                        group = 2;
                        clampScroll(group, 22, 44);
                    } else if (code == 115) {
                        code = 101;
                        clampScroll(group, 16, 5);
                    }
                    break;
            }
        } else if (group == 1) {
            // Group 1 uses codes 91..96 for moves that stay in the group, and 71..76 for exits
            // that switch to group 2.
            switch (GameState.area) {
                case 0:
                    if (code == 91) {
                        if (GameState.chapter == 2 && GameState.step == 24) {
                            clampScroll(group, 13, 13);
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                        } else
                            clampScroll(group, 10, 18);
                    } else if (code == 92) {
                        clampScroll(group, 10, 18);
                    } else if (code == 93) {
                        clampScroll(group, 10, 18);
                    } else if (code == 94) {
                        clampScroll(group, 10, 18);
                    } else if (code == 95) {
                        clampScroll(group, 10, 18);
                    } else if (code == 71) {
                        group = 2;
                        clampScroll(group, 10, 14);
                    } else if (code == 72) {
                        group = 2;
                        clampScroll(group, 8, 26);
                    } else if (code == 73) {
                        group = 2;
                        clampScroll(group, 17, 21);
                    } else if (code == 74) {
                        group = 2;
                        clampScroll(group, 7, 37);
                    } else if (code == 75) {
                        group = 2;
                        clampScroll(group, 34, 23);
                    }
                    break;
                case 9:
                    if (code == 91) {
                        clampScroll(group, 10, 18);
                    } else if (code == 92) {
                        clampScroll(group, 10, 18);
                    } else if (code == 93) {
                        clampScroll(group, 13, 18);
                    } else if (code == 94) {
                        clampScroll(group, 11, 18);
                    } else if (code == 71) {
                        group = 2;
                        clampScroll(group, 13, 27);
                    } else if (code == 72) {
                        group = 2;
                        clampScroll(group, 35, 31);
                    } else if (code == 73) {
                        group = 2;
                        clampScroll(group, 8, 27);
                    } else if (code == 74) {
                        group = 2;
                        clampScroll(group, 7, 32);
                    }
                    break;
                case 12:
                    if (code == 91) {
                        clampScroll(group, 11, 18);
                    } else if (code == 92) {
                        clampScroll(group, 11, 18);
                    } else if (code == 93) {
                        clampScroll(group, 12, 18);
                    } else if (code == 94) {
                        clampScroll(group, 6, 12);
                    } else if (code == 71) {
                        group = 2;
                        clampScroll(group, 29, 40);
                    } else if (code == 72) {
                        group = 2;
                        clampScroll(group, 13, 44);
                    } else if (code == 73) {
                        group = 2;
                        clampScroll(group, 9, 13);
                    } else if (code == 74) {
                        group = 2;
                        clampScroll(group, 29, 19);
                    }
                    break;
                case 15:
                    if (code == 91) {
                        clampScroll(group, 10, 18);
                    } else if (code == 92) {
                        clampScroll(group, 10, 18);
                    } else if (code == 93) {
                        clampScroll(group, 9, 18);
                    } else if (code == 94) {
                        clampScroll(group, 9, 18);
                    } else if (code == 95) {
                        clampScroll(group, 9, 18);
                    } else if (code == 96) {
                        clampScroll(group, 6, 11);
                    } else if (code == 71) {
                        group = 2;
                        clampScroll(group, 27, 12);
                    } else if (code == 72) {
                        group = 2;
                        clampScroll(group, 5, 21);
                    } else if (code == 73) {
                        group = 2;
                        clampScroll(group, 5, 30);
                    } else if (code == 74) {
                        group = 2;
                        clampScroll(group, 5, 40);
                    } else if (code == 75) {
                        group = 2;
                        clampScroll(group, 31, 28);
                    } else if (code == 76) {
                        group = 2;
                        clampScroll(group, 31, 36);
                    }
                    break;
            }
        } else if (group == 2) {
            // Group 2 codes 81..85 move between numbered areas; each branch picks the new area and
            // the arrival tile together.
            switch (GameState.area) {
                case 0:
                    if (code == 81) {
                        // Each group 2 branch sets GameState.area before clampScroll, so anything
                        // reading the state during the scroll already sees the target.
                        GameState.area = 1;
                        clampScroll(group, 6, 47);
                    } else if (code == 82) {
                        GameState.area = 4;
                        clampScroll(group, 31, 4);
                        if (GameState.chapter == 2 && GameState.step == 2) {
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                        } else if (GameState.chapter == 3 && GameState.step == 1) {
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                        }
                    }
                    break;
                case 1:
                    if (code == 81) {
                        // flags[28] is set to the town area being entered (0, 9, 12 or 15) on
                        // these paths. checkTalk's area 7 talk also sets it to 9.
                        GameState.flags[28] = 0;
                        GameState.area = 0;
                        clampScroll(group, 19, 6);
                        if (GameState.chapter == 1 && GameState.step == 3) {
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                        } else if (GameState.chapter == 1 && GameState.step == 15) {
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                        }
                    } else if (code == 82) {
                        GameState.area = 2;
                        clampScroll(group, 2, 36);
                        // The key string is built from chapter 1, scene 0, so the printed key
                        // matches the one passed to loadText.
                        if (GameState.chapter == 1 && GameState.step == 0) {
                            System.out.println("11111111111111111111");
                            System.out.println("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                            // chapter and step are written back to the values just tested, so they
                            // stay at 1 and 0.
                            GameState.chapter = 1;
                            GameState.step = 0;
                            // firstRun is cleared only on this path, on the first entry to area 2
                            // at chapter 1, step 0.
                            if (this.firstRun) {
                                this.firstRun = false;
                            }
                        }
                    } else if (code == 83) {
                        GameState.area = 3;
                        clampScroll(group, 4, 43);
                    }
                    break;
                case 2:
                    if (code == 81) {
                        GameState.area = 1;
                        clampScroll(group, 37, 36);
                    }
                    break;
                case 3:
                    if (code == 81) {
                        GameState.area = 1;
                        clampScroll(group, 30, 3);
                    }
                    break;
                case 4:
                    if (code == 81) {
                        GameState.area = 5;
                        clampScroll(group, 37, 20);
                    } else if (code == 82) {
                        GameState.flags[28] = 0;
                        GameState.area = 0;
                        clampScroll(group, 19, 40);
                    }
                    break;
                case 5:
                    if (code == 81) {
                        GameState.area = 4;
                        clampScroll(group, 2, 40);
                    } else if (code == 82) {
                        GameState.area = 6;
                        clampScroll(group, 18, 3);
                    }
                    break;
                case 6:
                    if (code == 81) {
                        GameState.area = 13;
                        clampScroll(group, 37, 43);
                    } else if (code == 82) {
                        GameState.area = 5;
                        clampScroll(group, 34, 43);
                    } else if (code == 83) {
                        GameState.area = 7;
                        clampScroll(group, 2, 30);
                    }
                    break;
                case 7:
                    if (code == 81) {
                        GameState.area = 6;
                        clampScroll(group, 37, 30);
                    } else if (code == 82) {
                        GameState.area = 8;
                        clampScroll(group, 2, 18);
                    }
                    break;
                case 8:
                    if (code == 81) {
                        GameState.area = 7;
                        clampScroll(group, 37, 18);
                    } else if (code == 82) {
                        // Entering area 9 from area 8 also sets flags[28] to 9, and at chapter 2,
                        // step 5 queues the scene for that step.
                        GameState.flags[28] = 9;
                        GameState.area = 9;
                        clampScroll(group, 2, 6);
                        if (GameState.chapter == 2 && GameState.step == 5) {
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                        }
                    }
                    break;
                case 9:
                    if (code == 81) {
                        GameState.area = 8;
                        clampScroll(group, 37, 7);
                    } else if (code == 82) {
                        GameState.area = 10;
                        clampScroll(group, 7, 47);
                    } else if (code == 83) {
                        GameState.area = 32;
                        clampScroll(group, 37, 35);
                    } else if (code == 84) {
                        GameState.area = 33;
                        clampScroll(group, 2, 35);
                    }
                    break;
                case 10:
                    if (code == 81) {
                        GameState.area = 11;
                        clampScroll(group, 13, 47);
                    } else if (code == 82) {
                        GameState.flags[28] = 9;
                        GameState.area = 9;
                        clampScroll(group, 37, 8);
                        if (GameState.chapter == 2 && GameState.step == 23) {
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                        }
                    }
                    break;
                case 11:
                    if (code == 81) {
                        GameState.area = 10;
                        clampScroll(group, 31, 2);
                    }
                    break;
                case 12:
                    if (code == 81) {
                        GameState.area = 22;
                        clampScroll(group, 26, 47);
                    } else if (code == 82) {
                        GameState.area = 32;
                        clampScroll(group, 2, 35);
                    }
                    break;
                case 13:
                    if (code == 81) {
                        GameState.area = 14;
                        clampScroll(group, 37, 5);
                    } else if (code == 82) {
                        GameState.area = 6;
                        clampScroll(group, 2, 31);
                    }
                    break;
                case 14:
                    if (code == 81) {
                        GameState.flags[28] = 15;
                        GameState.area = 15;
                        clampScroll(group, 37, 47);
                    } else if (code == 82) {
                        GameState.area = 13;
                        clampScroll(group, 2, 5);
                    }
                    break;
                case 15:
                    if (code == 81) {
                        GameState.area = 24;
                        // At chapter 6, step 0 the arrival tile moves to (11, 43) and the scene
                        // for that step is queued; otherwise the party arrives at (7, 47).
                        if (GameState.chapter == 6 && GameState.step == 0) {
                            clampScroll(group, 11, 43);
                            dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            nextState = 7;
                        } else {
                            clampScroll(group, 7, 47);
                        }
                    } else if (code == 82) {
                        GameState.area = 19;
                        clampScroll(group, 2, 44);
                    } else if (code == 83) {
                        GameState.area = 14;
                        clampScroll(group, 2, 2);
                    } else if (code == 84) {
                        GameState.area = 23;
                        clampScroll(group, 30, 2);
                    } else if (code == 85) {
                        GameState.area = 16;
                        clampScroll(group, 37, 43);
                    }
                    break;
                case 16:
                    if (code == 81) {
                        GameState.area = 17;
                        clampScroll(group, 23, 46);
                    } else if (code == 82) {
                        GameState.flags[28] = 15;
                        GameState.area = 15;
                        clampScroll(group, 2, 32);
                    }
                    break;
                case 17:
                    if (code == 81) {
                        GameState.area = 18;
                        clampScroll(group, 19, 8);
                    } else if (code == 82) {
                        GameState.area = 16;
                        clampScroll(group, 30, 2);
                    }
                    break;
                case 18:
                    if (code == 81) {
                        GameState.area = 17;
                        clampScroll(group, 33, 5);
                    }
                    break;
                case 19:
                    if (code == 81) {
                        GameState.flags[28] = 15;
                        GameState.area = 15;
                        clampScroll(group, 37, 7);
                    } else if (code == 82) {
                        GameState.area = 20;
                        clampScroll(group, 2, 38);
                    }
                    break;
                case 20:
                    if (code == 81) {
                        GameState.area = 19;
                        clampScroll(group, 37, 13);
                    }
                    break;
                case 21:
                    if (code == 81) {
                        GameState.area = 33;
                        clampScroll(group, 37, 35);
                    }
                    break;
                case 22:
                    if (code == 81) {
                        GameState.area = 23;
                        clampScroll(group, 26, 47);
                    } else if (code == 82) {
                        GameState.flags[28] = 12;
                        GameState.area = 12;
                        clampScroll(group, 12, 2);
                    }
                    break;
                case 23:
                    if (code == 81) {
                        GameState.flags[28] = 15;
                        GameState.area = 15;
                        clampScroll(group, 11, 47);
                    } else if (code == 82) {
                        GameState.area = 22;
                        clampScroll(group, 26, 2);
                    }
                    break;
                case 24:
                    if (code == 81) {
                        GameState.area = 25;
                        clampScroll(group, 2, 43);
                    } else if (code == 82) {
                        GameState.flags[28] = 15;
                        GameState.area = 15;
                        clampScroll(group, 28, 2);
                    }
                    break;
                case 25:
                    if (code == 81) {
                        GameState.area = 24;
                        clampScroll(group, 37, 6);
                    } else if (code == 82) {
                        GameState.area = 26;
                        clampScroll(group, 7, 41);
                    }
                    break;
                case 26:
                    if (code == 81) {
                        GameState.area = 27;
                        clampScroll(group, 18, 9);
                    } else if (code == 82) {
                        GameState.area = 27;
                        clampScroll(group, 29, 6);
                    } else if (code == 83) {
                        GameState.area = 25;
                        clampScroll(group, 35, 4);
                    }
                    break;
                case 27:
                    if (code == 81) {
                        GameState.area = 26;
                        clampScroll(group, 10, 9);
                    } else if (code == 82) {
                        GameState.area = 26;
                        clampScroll(group, 21, 6);
                    } else if (code == 83) {
                        GameState.area = 28;
                        clampScroll(group, 6, 5);
                    }
                    break;
                case 28:
                    if (code == 81) {
                        GameState.area = 27;
                        clampScroll(group, 7, 41);
                    } else if (code == 82) {
                        GameState.area = 29;
                        clampScroll(group, 7, 5);
                    }
                    break;
                case 29:
                    if (code == 81) {
                        GameState.area = 28;
                        clampScroll(group, 37, 5);
                    } else if (code == 82) {
                        GameState.area = 30;
                        clampScroll(group, 3, 44);
                    }
                    break;
                case 30:
                    if (code == 81) {
                        // Below chapter 7, this key goes to state 31 and sets dragX to 1, phase to
                        // 0 and nextState to 7. State 31 has no group 2 case here, so this
                        // method cannot leave it. From chapter 7 on, it goes to 34, which only
                        // returns to 30.
                        if (GameState.chapter < 7) {
                            GameState.area = 31;
                            clampScroll(group, 8, 47);
                            this.dragX = 1;
                            this.phase = 0;
                            nextState = 7;
                        } else {
                            System.out.println("!!!!!!!!!!!!!!!!");
                            GameState.area = 34;
                            clampScroll(group, 10, 47);
                            System.out.println("there is no problem.");
                        }
                    } else if (code == 82) {
                        GameState.area = 29;
                        clampScroll(group, 11, 33);
                    }
                    break;
                case 32:
                    if (code == 81) {
                        GameState.flags[28] = 12;
                        GameState.area = 12;
                        clampScroll(group, 35, 45);
                    } else if (code == 82) {
                        GameState.flags[28] = 9;
                        GameState.area = 9;
                        clampScroll(group, 4, 45);
                    }
                    break;
                case 33:
                    if (code == 81) {
                        GameState.area = 21;
                        clampScroll(group, 3, 44);
                    } else if (code == 82) {
                        GameState.flags[28] = 9;
                        GameState.area = 9;
                        clampScroll(group, 36, 44);
                    }
                    break;
                case 34:
                    if (code == 81) {
                        GameState.area = 30;
                        clampScroll(group, 36, 2);
                    }
                    break;
            }
        }
        // bonus takes the area number here; createEnemies sets bonus back to 0 before a battle
        // sums it.
        this.bonus = GameState.area;
        // Receives group and code after any rewrite above. A branch that sets group to 2, or
        // remaps code (for example 115 to 101), changes what loadMap sees, not just which
        // scroll target is used.
        this.loader.loadMap(group, code);
        // Runs after loadMap and before playFieldMusic, so it sees any group or code handling
        // already applied.
        loadFieldMonsters();
        // Called with the state after the transition, once loadMap and loadFieldMonsters have
        // run. Moving this earlier would pass the old state.
        playFieldMusic(GameState.area);
    }

/**
 * Battle handling: loads the monster sprites for the current field, checks the
 * scripted encounter triggers and rolls the random encounters.
 */
    /**
     * Loads the monster sprite set for the current field.
     * Maps the field number to a monster index and image path,
     * then calls {@link #loadFrames(int, String)} and loads the shadow image.
     */
    void loadFieldMonsters() {
        // hasMonsters and bigSprite are cleared first, so an area with no case ends with both
        // false.
        int spriteIndex = 0;
        String imagePrefix = null;
        hasMonsters = false;
        bigSprite = false;
        System.out.println("PlayerInfo.now_field = " + GameState.area);

        // Areas 0, 9, 12, 15 and 31..33 fall to default and get no monsters. Sprite indexes 0..27
        // run in area order, skipping those areas, and one of six image sets (mog_1 to mog_6) is
        // chosen per area.
        switch (GameState.area) {
            case 1:
                hasMonsters = true;
                spriteIndex = 0;
                imagePrefix = "/image/f_monster/mog_4_";
                break;
            case 2:
                hasMonsters = true;
                spriteIndex = 1;
                imagePrefix = "/image/f_monster/mog_5_";
                break;
            case 3:
                hasMonsters = true;
                spriteIndex = 2;
                imagePrefix = "/image/f_monster/mog_6_";
                break;
            case 4:
                hasMonsters = true;
                spriteIndex = 3;
                imagePrefix = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 5:
                hasMonsters = true;
                spriteIndex = 4;
                imagePrefix = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 6:
                hasMonsters = true;
                spriteIndex = 5;
                imagePrefix = "/image/f_monster/mog_6_";
                break;
            case 7:
                hasMonsters = true;
                spriteIndex = 6;
                imagePrefix = "/image/f_monster/mog_5_";
                break;
            case 8:
                hasMonsters = true;
                spriteIndex = 7;
                imagePrefix = "/image/f_monster/mog_6_";
                break;
            case 10:
                hasMonsters = true;
                spriteIndex = 8;
                imagePrefix = "/image/f_monster/mog_6_";
                break;
            case 11:
                hasMonsters = true;
                spriteIndex = 9;
                imagePrefix = "/image/f_monster/mog_6_";
                break;
            case 13:
                hasMonsters = true;
                spriteIndex = 10;
                imagePrefix = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 14:
                hasMonsters = true;
                spriteIndex = 11;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 16:
                hasMonsters = true;
                spriteIndex = 12;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 17:
                hasMonsters = true;
                spriteIndex = 13;
                imagePrefix = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 18:
                hasMonsters = true;
                spriteIndex = 14;
                imagePrefix = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 19:
                hasMonsters = true;
                spriteIndex = 15;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 20:
                hasMonsters = true;
                spriteIndex = 16;
                imagePrefix = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 21:
                hasMonsters = true;
                spriteIndex = 17;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 22:
                hasMonsters = true;
                spriteIndex = 18;
                imagePrefix = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 23:
                hasMonsters = true;
                spriteIndex = 19;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 24:
                hasMonsters = true;
                spriteIndex = 20;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 25:
                hasMonsters = true;
                spriteIndex = 21;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 26:
                hasMonsters = true;
                spriteIndex = 22;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 27:
                hasMonsters = true;
                spriteIndex = 23;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 28:
                hasMonsters = true;
                spriteIndex = 24;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 29:
                hasMonsters = true;
                spriteIndex = 25;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 30:
                hasMonsters = true;
                spriteIndex = 26;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            case 34:
                hasMonsters = true;
                spriteIndex = 27;
                imagePrefix = "/image/f_monster/mog_2_";
                break;
            default:
                hasMonsters = false;
                break;
        }

        // spriteIndex and imagePrefix are only meaningful when a case matched. On default,
        // imagePrefix stays null and no frames or shadow are loaded.
        if (hasMonsters) {
            loadFrames(spriteIndex, imagePrefix);
            fieldMonsters.shadow = loader.loadImage("/image/f_monster/shadow");
        }
        // Both renderer scroll values are reset whether or not monsters were loaded.
        renderer.scrollOffset = 0;
        renderer.scrollY = 0;
    }

    /**
     * Loads and initializes the monster sprite data for battle.
     * Sets up the position table, pixel positions, animation states and frame
     * timing, and loads the six animation frame images.
     *
     * @param spriteIndex the monster sprite/position table index
     * @param imagePrefix the file path prefix for monster animation frames
     */
    public void loadFrames(int spriteIndex, String imagePrefix) {
        // count is taken from the table before reset() and positions is assigned after it. The
        // loop below runs to count, so pixelPositions, dir and idleTimer must hold at least that
        // many entries.
        fieldMonsters.count = fieldMonsters.positionTable[spriteIndex].length;
        fieldMonsters.reset();
        fieldMonsters.positions = fieldMonsters.positionTable[spriteIndex];
        fieldMonsters.width = 100;
        fieldMonsters.height = 100;
        monsterStep = fieldMonsters.stepPixels;
        roamRange = fieldMonsters.roamRange;
        chaseRange = fieldMonsters.chaseRange;

        for (int i = 0; i < fieldMonsters.count; i++) {
            // Each monster's tile position becomes pixels through updater.tileToPixel before
            // updateSpriteBounds(i) runs, so the bounds are computed from the new position.
            fieldMonsters.pixelPositions[i] = updater.tileToPixel(fieldMonsters.positions[i]);
            fieldMonsters.dir[i] = 0;
            fieldMonsters.idleTimer[i] = 0;
            updater.updateSpriteBounds(i);
        }

        // Frames are loaded as prefix + 1..6, so "/image/f_monster/mog_2_" loads mog_2_1 to
        // mog_2_6. Each slot is set to null before its load, which drops the old image reference
        // first.
        for (int i = 0; i < 6; i++) {
            fieldMonsters.images[i] = null;
            fieldMonsters.images[i] = loader.loadImage(imagePrefix + (i + 1));
        }
    }

    // ---- Scenario triggers ----
    /**
     * Checks whether the current map position triggers a scripted encounter.
     * Matches on chapter/stage/position coordinates for each field.
     * If triggered, sets {@link #state} to 7 or 8 and may queue dialog text.
     *
     * @return true if a scripted encounter should start, false otherwise
     */
    boolean checkScenarioTrigger() {
        boolean result = false;
        // x and y are the player's tile. The checks compare them with a fixed row and a column
        // range per area, gated by chapter and step.
        int x = GameState.playerX;
        int y = GameState.playerY;

        switch (GameState.area) {
            case 2:
                if (GameState.chapter == 1 && GameState.step == 1 && x >= 22 && x <= 24 && y == 15) {
                    // dragX is 1 at column 24 and 3 at columns 22 and 23.
                    if (x == 24) {
                        dragX = 1;
                    } else {
                        dragX = 3;
                    }
                    // The caller gets true only together with a state value. Fields without a
                    // matching case return false and leave all state untouched.
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 3:
                if (GameState.chapter == 1 && GameState.step == 5 && x >= 13 && x <= 17 && y == 7) {
                    // A literal text is used here instead of a loaded one, and dialogIndex is
                    // assigned directly rather than parsed.
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 4:
                if (GameState.chapter == 2 && GameState.step == 4 && x >= 2 && x <= 4 && y == 13) {
                    dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                    dialogIndex = Integer.parseInt((dialogText).substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 11:
                if (GameState.chapter == 2 && GameState.step == 15 && x >= 11 && x <= 15 && y == 36) {
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    state = STATE_STORY_SCENE;
                    result = true;
                } else if (GameState.chapter == 2 && GameState.step == 18 && x >= 12 && x <= 16 && y == 24) {
                    // Columns 15 and 16 give dragX 2, columns 12 and 13 give 3, and exactly column
                    // 14 gives 1.
                    if (x > 14) {
                        dragX = 2;
                    } else if (x < 14) {
                        dragX = 3;
                    } else {
                        dragX = 1;
                    }
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 12:
                // This branch has no position test, so any tile in area 12 fires it during chapter
                // 3, step 7.
                if (GameState.chapter == 3 && GameState.step == 7) {
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    state = STATE_STORY_SCENE;
                    result = true;
                } else if (GameState.flags[16] == 0 && GameState.chapter < 6 && x >= 8 && x <= 17 && y < 2) {
                    dialogText = "0$  \u9a6c\u9f99                   \u5317\u9762\u6709\u5f88\u591a\u9b54\u7269\uff0c\u5f88\u5371\u9669~1$  \u9a6c\u9f99                   \u98d8\u8fc7\u5927\u6d77\u53bb\u5357\u9762\u7684\u5ce1\u8c37! 2$";
                    dialogIndex = 2;
                    GameState.flags[16] = 1;
                    nextState = 5;
                    // This is the only trigger that uses 8 instead of 7, and the only one that
                    // sets nextState.
                    state = STATE_DIALOG;
                    result = true;
                }
                break;
            case 14:
                if (GameState.chapter == 3 && GameState.step == 13 && x >= 7 && x <= 10 && y == 20) {
                    if (x > 9) {
                        dragX = 2;
                    } else if (x < 9) {
                        dragX = 3;
                    } else if (x == 9) {
                        dragX = 1;
                    }
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 15:
                // Only the column is tested: any row at column 34 fires during chapter 4, step 0.
                if (GameState.chapter == 4 && GameState.step == 0 && x == 34) {
                    dialogText = "0$ \u4f4f\u6c11                   \u54b3\u54b3... 1$";
                    dialogIndex = 1;
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 18:
                if (GameState.chapter == 4 && GameState.step == 4 && x >= 5 && x <= 7 && y == 11) {
                    dragX = 1;
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 20:
                if (GameState.chapter == 4 && GameState.step == 8 && (x == 27 || x == 28) && y == 17) {
                    dragX = 3;
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 21:
                // Only the row is tested here: any column on row 16 fires, and the column only
                // picks dragX.
                if (GameState.chapter == 5 && GameState.step == 1 && y == 16) {
                    if (x > 23) {
                        dragX = 2;
                    } else if (x < 23) {
                        dragX = 3;
                    } else if (x == 23) {
                        dragX = 1;
                    }
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            case 29:
                if (GameState.chapter == 6 && GameState.step == 4 && x >= 14 && x <= 17 && y == 29) {
                    dragX = 3;
                    state = STATE_STORY_SCENE;
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Determines whether a random encounter should be triggered. Fields 1 and 2
     * roll 1-in-20, the other fields 1-in-12. Items 86, 87 and 88 in the active
     * slots lower the chance further; the strongest of them counts.
     *
     * @return true if a random encounter should start
     */
    boolean rollEncounter() {
        int hit = 0;
        boolean result = false;

        // phase must exceed 30 before any roll, and the town areas 0, 9, 12 and 15 never roll.
        if (phase > 30 && GameState.area != 0 && GameState.area != 9 &&
            GameState.area != 12 && GameState.area != 15) {

            if (GameState.area == 1 || GameState.area == 2) {
                if (source.nextInt(20) == 1) {
                    hit = 1;
                }
            } else if (source.nextInt(12) == 1) {
                hit = 1;
            }

            // hit is only a marker from the base roll. The item check below runs only on a hit.
            if (hit == 1) {
                int ward = 0;
                // Only slots marked as used count. ward keeps the highest level found, so an 86 in
                // one slot and an 88 in another give ward = 3.
                for (int k = 0; k < 3; k++) {
                    if (GameState.partyFlags[k] == 1) {
                        // Row 30 + k * 3 + 2 is member k's personal item slot, so only an equipped
                        // ward item counts; one in the carried rows does not.
                        if (GameState.inventory[30 + k * 3 + 2][0] == 86) {
                            if (ward < 1) {
                                ward = 1;
                            }
                        } else if (GameState.inventory[30 + k * 3 + 2][0] == 87) {
                            if (ward < 2) {
                                ward = 2;
                            }
                        } else if (GameState.inventory[30 + k * 3 + 2][0] == 88 && ward < 3) {
                            ward = 3;
                        }
                    }
                }

                // Overall chance: a ward of 1 keeps 2 in 3 hits, 2 keeps 1 in 2 and 3 keeps 1 in
                // 5. Example: area 5 with ward 3 gives 1/12 * 1/5 = 1/60 per call.
                if (ward == 0) {
                    result = true;
                } else if (ward == 1 && source.nextInt(3) != 2) {
                    result = true;
                } else if (ward == 2 && source.nextInt(2) == 1) {
                    result = true;
                } else if (ward == 3 && source.nextInt(5) == 3) {
                    result = true;
                }
            }
        }
        return result;
    }

  // Creates the enemy units for the current stage and sums up their bonus.
  void createEnemies(int state)
  {
  	// Chooses n enemy types for the area, builds units[0..n-1] as new Sprite(type, index, level)
  	// and adds each one's gold value to bonus. Several story steps replace the last unit with a
  	// fixed type. It also sets group, the loot tier rollItem uses after the fight. The parameter
  	// state hides the field, so the 100 and 104 tests use the caller's value.
  	int a, b, n;
  	// For example, speedBonus 0 gives 6 and speedBonus 40 gives 10. Integer division drops any
  	// remainder.
  	speed = (byte)((config.speedBonus+60)/10);
      // bonus is rebuilt from zero on each call. Each created unit adds stats[14] * level.
      bonus=0;
      // The battle clock starts at 350 on every call; scrollBattle ends ordinary fights once it
      // passes 560.
      battleScroll = 350;

      // State 100 (the prologue fight) sets only slot 0. Otherwise activeOrder picks which slot gets 60, which gets 25
      // and which gets -10, so activeOrder must hold 0, 1 and 2 each exactly once.
      if(state==100)
           memberState[0][2] = 40;
      else 
      {
          memberState[activeOrder[0]][2] = 60;
          memberState[activeOrder[1]][2] = 25;
          memberState[activeOrder[2]][2] = -10;
      }
		  n=0;
			int[] anType = new int[4];
      byte[] typeID=new byte[5]; 
      // Returns after the line positions are set but before any unit is created, so units keeps
      // whatever it held; resetBattle leaves it all null.
      if (GameState.chapter == 0 && GameState.step == 0)
          return;
      // these stages get a single fixed unit
      if (state == 104 || (GameState.chapter == 2 && GameState.step == 3) || (GameState.chapter == 2 && GameState.step == 22) ||
          (GameState.chapter == 3 && GameState.step == 2) || (GameState.chapter == 3 && GameState.step == 15) || 
          (GameState.chapter == 6 && GameState.step == 1) || (GameState.chapter == 6 && GameState.step == 2) || 
          (GameState.chapter == 6 && GameState.step == 3))
      {
          // The single fixed unit is type 21 created with level argument 0 and activated. It is
          // not added to bonus, so this fight pays no gold.
          anType[0] = 21;
          units[0] = new Sprite(anType[0], 0, 0);
          units[0].activate();
      }
      else
      {
         // Flag 20 overrides the whole type switch, giving the same two units as case 34 with a
         // level argument based on shot[0].
         if(GameState.flags[20] == 1)
         {
             anType[0] = 19;
             anType[1] = 20;
             n = 2;
             group = 15;
             for (a = 0; a < n; a++)
             {
                 units[a] = new Sprite(anType[a], a, GameState.level[0] + 20);
                 bonus += units[a].stats[14] * units[a].level;
             }
         }
         else {
			switch (GameState.area)
            {
                default:
                    break;
                case 1:
                case 2:
                case 3:
                    typeID[0] = 6;
                    typeID[1] = 3;
                    typeID[2] = 4;
                    // In area 1 typeID[2] becomes 3, so the pool is {6, 3, 3} and n is 2. The
                    // distinct draw below still ends, because the pool has two different values.
                    if (GameState.area==1)
                    {
                        n = 2;
                        typeID[2] = 3;
                    }
                    else n = 2 + source.nextInt(2);
                    // draw n distinct types from the pool
                    for (a = 0; a < n; a++)
                    {
                        // Each new pick is compared with every earlier pick. On a clash it is
                        // redrawn and the scan restarts from 0, so the loop ends only when all n
                        // picks differ. The pool therefore needs at least n distinct values, or
                        // the loop never ends.
                        anType[a] = typeID[ source.nextInt(3)];
                        b = 0; out1:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[source.nextInt(3)];
                                b = 0;
                                continue out1;
                            }
                            b++;
                        }
                    }
                    {
						group = 1;
						for (a = 0; a < n; a++)
                    	{
							// The level argument is area * 2, so area 3 gives level 6. The chapter
							// 1, step 11 replacement below uses area * 2 + 3, which is 9.
							units[a] = new Sprite(anType[a], a, GameState.area * 2);
                      		bonus += units[a].stats[14] * units[a].level;
                    	}

                    	// The last unit is replaced after the loop, so its bonus from the first
                    	// pass stays in the sum and the replacement's bonus is added on top.
                    	if (GameState.area == 3 && (GameState.chapter == 1 && GameState.step == 11))
                    	{
                    		if (units[n - 1] != null) units[n - 1] = null;
                    		units[n - 1] = new Sprite(8, n - 1, GameState.area * 2 + 3);
                    		bonus += units[n - 1].stats[14] * units[n - 1].level;
                    	}
                    	break;
                    }
                case 4:
                case 5:
                    n = 3;
                    typeID[0] = 2;
                    typeID[1] = 3;
                    typeID[2] = 4;
                    typeID[3] = 8;

                    // Before chapter 2, step 24, typeID[3] repeats typeID[0], leaving three
                    // distinct values {2, 3, 4}, exactly enough for n = 3.
                    if (GameState.chapter <= 2 && GameState.step < 24)
                        typeID[3] = 2;

                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[source.nextInt(4)];
                        b = 0; out2:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[source.nextInt(4)];
                                b = 0;
                                continue out2;
                            }
                            b++;
                        }
                    }
                    {
						group = 2;
                    	for (a = 0; a < n; a++)
                    	{
                        	units[a] = new Sprite(anType[a], a, GameState.area*2);
                        	bonus += units[a].stats[14] * units[a].level;
                    	}
						break;
                    }
                case 6:
                case 7:
                case 8:
                    n = 3;
                    typeID[0] = 3;
                    typeID[1] = 6;
                    typeID[2] = 4;
                    typeID[3] = 9;

                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[source.nextInt(4)];
                        b = 0; out3:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[source.nextInt(4)];
                                b = 0;
                                continue out3;
                            }
                            b++;
                        }
                    }

					{
                    group = 3;
                    for (a = 0; a < n; a++)
                    {
                        units[a] = new Sprite(anType[a], a, GameState.area * 2);
                        bonus += units[a].stats[14] * units[a].level;
                    }
					}
					break;
				case 9:
                    // Chapter 2, steps 9, 10 and 11 give fixed pairs of types 9, 11 and 12;
                    // otherwise 2..4 units are drawn.
                    if (GameState.chapter == 2 && GameState.step == 9)
                    {
                        n = 2;
                        anType[0] = 9;
                        anType[1] = 9;
                    }
                    else if (GameState.chapter == 2 && GameState.step == 10)
                    {
                        n = 2;
                        anType[0] = 11;
                        anType[1] = 11;
                    }
                    else if (GameState.chapter == 2 && GameState.step == 11)
                    {
                        n = 2;
                        anType[0] = 12;
                        anType[1] = 12;
                    }
                    else
                    {
                        // n is 2 plus 0..2, and repeats are allowed, so all four slots can be
                        // filled with one type.
                        n = 2 + source.nextInt(3);
                        typeID[0] = 9;
                        typeID[1] = 11;
                        typeID[2] = 12;

                        // repeats are allowed here
                        for (a = 0; a < n; a++)
                        {
                            anType[a] = typeID[source.nextInt(3)];
                        }
                    }

                    group = 4;
                    for (a = 0; a < n; a++)
                    {
                        units[a] = new Sprite(anType[a], a, GameState.area * 2);
                        bonus += units[a].stats[14] * units[a].level;
                    }
                    break;
                case 10:
                case 11:
                    typeID[0] = 4;
                    typeID[1] = 8;
                    typeID[2] = 9;
                    typeID[3] = 6;

                    // At chapter 2, step 20 in area 11 the three units are all type 9, with no
                    // draw.
                    if (GameState.area == 11 && GameState.chapter == 2 && GameState.step == 20)
                    {
                        n = 3;
						anType[0] = 9;
                        anType[1] = 9;
                        anType[2] = 9;
                    }
                    else {
                        n = 3;

                        for (a = 0; a < n; a++)
                        {
                            anType[a] = typeID[source.nextInt(4)];
                            b = 0; out4:
                            while (a != b)
                            {
                                if (anType[a] == anType[b])
                                {
                                    anType[a] = typeID[source.nextInt(4)];
                                    b = 0;
                                    continue out4;
                                }
                                b++;
                            }
                        }
                    }
                   
                    group = 5;
					for (a = 0; a < n; a++)
                    {
                        units[a] = new Sprite(anType[a], a, GameState.area * 2);
                        bonus += units[a].stats[14] * units[a].level;
                    }

                    if (GameState.area == 11 && GameState.chapter == 2 && GameState.step == 21)
                    {
                        if (units[n - 1] != null) units[n - 1] = null;
                        units[n - 1] = new Sprite(10, n - 1, GameState.area * 2 + 5);
                        bonus += units[n - 1].stats[14] * units[n - 1].level;
                    }

					break;
                case 12:
                	// Area 12 always gets two type 16 units at level 24. n stays 0 here, which is
                	// only read by the other cases.
                	group=7;
                	units[0] = new Sprite(16, 0, GameState.area * 2);
                	bonus += units[0].stats[14] * units[0].level;
                	units[1] = new Sprite(16, 1, GameState.area * 2);
                	bonus += units[1].stats[14] * units[1].level;
                	break;
                case 13:
                case 14:
					{
                		n = 3;
                		typeID[0] = 7;
                		typeID[1] = 1;
                		typeID[2] = 9;
						typeID[3] = 14;

                		for (a = 0; a < n; a++)
                    	{
                        	anType[a] = typeID[source.nextInt(4)];
                        	b = 0; out6:
                        	while (a != b)
                        	{
                            	if (anType[a] == anType[b])
                            	{
                                	anType[a] = typeID[source.nextInt(4)];
                                	b = 0;
                                	continue out6;
                            	}
                        	    b++;
                        	}
                    	}

						group=8;
                    	for (a = 0; a < n; a++)
                    	{
                        	units[a] = new Sprite(anType[a], a, GameState.area*2);
                        	bonus += units[a].stats[14] * units[a].level;
                    	}
                  		break;
					}
                case 16:
                case 17:
                case 18:
                    n = 2 + source.nextInt(2);
                    typeID[0] = 2;
                    typeID[1] = 8;
                    typeID[2] = 9;
                    typeID[3] = 12;
                                  
                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[source.nextInt(4)];
                        b = 0; out8:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[source.nextInt(4)];
                                b = 0;
                                continue out8;
                            }
                            b++;
                        }
                    }
                    
					{
						group=9;
                    	for (a = 0; a < n; a++)
                    	{
                        	units[a] = new Sprite(anType[a], a, GameState.area*2);
                      		bonus += units[a].stats[14] * units[a].level;
                    	}

                    	// At chapter 4, step 6 in area 18 the last unit becomes type 19 with the
                    	// fixed level argument 150, not a value derived from the area.
                    	if (GameState.area == 18 && GameState.chapter == 4 && GameState.step == 6)
                    	{
                    		if (units[n - 1] != null) units[n - 1] = null;
                    		units[n - 1] = new Sprite(19, n - 1, 150);
                    		bonus += units[n - 1].stats[14] * units[n - 1].level;
                    	}
						break;
                    }

                case 19:
                case 20:
                    n = 2 + source.nextInt(2);
                    typeID[0] = 1;
                    typeID[1] = 10;
                    typeID[2] = 12;
                    typeID[3] = 13;

                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[source.nextInt(4)];
                        b = 0; out9:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[source.nextInt(4)];
								b = 0;
								continue out9;
							}
							b++;
						}
					}
					{
					group=10;
					for (a = 0; a < n; a++)
                    {
                        units[a] = new Sprite(anType[a], a, GameState.area * 2);
                        bonus += units[a].stats[14] * units[a].level;
                    } 

					break;
					}
                case 21:
				{
            	// The comparison loop here has no braces: the if/else is the whole while body,
            	// with the same restart-on-clash rule as the other cases.
            	n = 2 + source.nextInt(2);
            	typeID[0] = 13;
                typeID[1] = 14;
                typeID[2] = 15;
                typeID[3] = 5;
                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[source.nextInt(4)];
                    b = 0; out10:
                    while (a != b)
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[source.nextInt(4)];
                            b = 0;
                            continue out10;
                        }
                        else b++;
                }

               	group = 11;
				for (a = 0; a < n; a++)
                {
                    units[a] = new Sprite(anType[a], a, GameState.area * 2);
                    bonus += units[a].stats[14] * units[a].level;
                }

                if (GameState.area == 21 && GameState.chapter == 5 && GameState.step == 3)
                {
                    if (units[n - 1] != null) units[n - 1] = null;
                    units[n - 1] = new Sprite(17, n - 1, GameState.area * 2 + 6);
                    bonus += units[n - 1].stats[14] * units[n - 1].level;
                }

				break;
          	    }
            case 22:
            case 23:
                // This pool has five types, so nextInt(5) draws over all of them, and n = 3 always
                // fits.
                n = 3;
                typeID[0] = 14;
                typeID[1] = 15;
                typeID[2] = 16;
                typeID[3] = 13;
                typeID[4] = 7;

                 for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[source.nextInt(5)];
                    b = 0; out11:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[source.nextInt(5)];
                            b = 0;
                            continue out11;
                        }
                        b++;
                    }
                }

				group = 12;
                for (a = 0; a < n; a++)
                {
                    units[a] = new Sprite(anType[a], a, GameState.area * 2);
                    bonus += units[a].stats[14] * units[a].level;
                }
                
                break;
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
                n = 3;
                typeID[0] = 15;
                typeID[1] = 17;
                typeID[2] = 14;
                typeID[3] = 16;

                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[source.nextInt(4)];
                    b = 0; out12:
                    while (a != b)
                    {
                       if (anType[a] == anType[b])
                       {
                           anType[a] = typeID[source.nextInt(4)];
                           b = 0;
                           continue out12;
                       }
                      b++;
                    }
                }
                
                group=13;
                for(a=0;a<n;a++)
                {
                	units[a] = new Sprite(anType[a], a, GameState.area * 2);
					bonus += units[a].stats[14] * units[a].level;
                }
                
                // At chapter 6, step 6 only area 29 replaces its last unit, with type 18 at area *
                // 2 + 5 = 63.
                if (GameState.area==29 && (GameState.chapter == 6 && GameState.step == 6))
                {
                    if (units[n - 1] != null) units[n - 1] = null;
                    units[n - 1] = new Sprite(18, n - 1, GameState.area * 2 +5);
                    bonus += units[n - 1].stats[14] * units[n - 1].level;
                }

				break;
            case 30:
            case 31:
                n = 3;
                typeID[0] = 14;
                typeID[1] = 16;
                typeID[2] = 17;
                typeID[3] = 18;

                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[source.nextInt(4)];
                    b = 0; out13:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[source.nextInt(4)];
                            b = 0;
                            continue out13;
                       }
                       b++;
                    }
                }

				group = 14;
                for (a = 0; a < n; a++)
                {
                    units[a] = new Sprite(anType[a], a, GameState.area * 2);
                    bonus += units[a].stats[14] * units[a].level;
                }

                // These steps do not test the area, so they apply in both 30 and 31. Step 9 adds
                // type 19 at area * 2 + 10 and step 12 adds type 20 at area * 2 + 15.
                if (GameState.chapter == 6 && GameState.step == 9)
                {
                    if (units[n - 1] != null) units[n - 1] = null;
                    units[n - 1] = new Sprite(19, n - 1, GameState.area * 2 + 10);
                    bonus += units[n - 1].stats[14] * units[n - 1].level;
                }
                else if (GameState.chapter == 6 && GameState.step == 12)
                {
                    if (units[n - 1] != null) units[n - 1] = null;
                    units[n - 1] = new Sprite(20, n - 1, GameState.area * 2 + 15);
                    bonus += units[n - 1].stats[14] * units[n - 1].level;
                }

				break;
            case 32:
            case 33:
				{
                n = 3;
                if (GameState.area == 32)
                {
                    typeID[0] = 5;
                    typeID[1] = 1;
                    typeID[2] = 12;
                    typeID[3] = 11;
                }
                else {
                    n = 3;
                    typeID[0] = 1;
                    typeID[1] = 5;
                    typeID[2] = 13;
                    typeID[3] = 15;
                }

                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[source.nextInt(4)];
                    b = 0; out14:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[source.nextInt(4)];
                            b = 0;
                            continue out14;
                        }
                       b++;
                    }
                }
                
                // Areas 32 and 33 share tier 6 but draw from different pools.
                group = 6;
				for (a = 0; a < n; a++)
                {
                    // Level arguments here are fixed (25 or 47), not derived from GameState.area
                    // as in the other cases.
                    if(GameState.area==32)
                    units[a] = new Sprite(anType[a], a, 25);
                    else units[a] = new Sprite(anType[a], a, 47);
                    bonus += units[a].stats[14] * units[a].level;
                }

                // This check does not test GameState.area, so it applies to both 32 and 33 in
                // chapter 3, stage 6.
                if(GameState.chapter==3 && GameState.step==6)
                {
                  if (units[n - 1] != null) units[n - 1] = null;
                  units[n - 1] = new Sprite(10, n - 1, 29);
                  bonus += units[n - 1].stats[14] * units[n - 1].level;
                }
                  
                break;
                }
            case 34:
                // The level argument is member 0's level + 20, so level 30 gives 50. n is 3, so
                // units[0..2] are built from the first three types.
                n = 3;
				anType[0] = 19;
                anType[1] = 18;
                anType[2] = 17;
                anType[3] = 20;

                group = 15;
                for (a = 0; a < n; a++)
                {
                        units[a] = new Sprite(anType[a], a, GameState.level[0] + 20);
                        bonus += units[a].stats[14] * units[a].level;
                }
                
				break;
            }
         }
      }
  }
  
  /**
   * This returns the battle to its initial state. speed is set to 0 here and recomputed by
   * createEnemies.
   */
  void resetBattle()
  {
  	// Clears every unit and per-member battle array and restores the counters. It should run
  	// before createEnemies, which sets the starting line positions afterwards.
  	int i;
  	for(i=0;i<4;i++)
      {
          if(units[i]!=null)
          units[i]=null;
      }
      // Clearing memberState zeroes every member's state and line position; createEnemies writes
      // the 60, 25, -10 starting positions again.
      source.clear(memberState);
      source.clear(memberEffect);
      source.clear(skillSprite);
      source.clear(skillTicks);
      source.clear(poseOffset);
      source.clear(runningSkill);
      source.clear(skillCommand);
      canAct[0] = true;
      canAct[1] = true;
      canAct[2] = true;
      runBrake = 0;
      speed = 0;
      phase = 0;
      lineCount = 0;
      group=1;
      battleExp=0;
      dirX = 0;
      dirY = 0;
      aheadX = 0;
      aheadY = 0;
      walking = false;
      switchTimer=0;
      switchGauge=100;
  }
  /**
   * This returns false for state 104 and for the listed chapter/stage pairs, and true
   * otherwise. Most pairs are stages that createEnemies gives fixed or replaced units. Chapter 3
   * stages 4, 5 and 12 are listed as well. A stage added to createEnemies' special handling is not
   * excluded here unless it is added to this list too.
   */
  boolean isOrdinaryBattle()
  {
  	if (state != STATE_TUTORIAL_BATTLE && !(GameState.chapter == 1 && GameState.step == 11) && !(GameState.chapter == 2 && GameState.step == 3) && 
      !(GameState.chapter == 2 && GameState.step == 9) && !(GameState.chapter == 2 && GameState.step == 10) && !(GameState.chapter == 2 && GameState.step == 11) && 
      !(GameState.chapter == 2 && GameState.step == 20) && !(GameState.chapter == 2 && GameState.step == 21) && !(GameState.chapter == 2 && GameState.step == 22) && !(GameState.chapter == 3 && GameState.step == 2) &&
      !(GameState.chapter == 3 && GameState.step == 4) && 
      !(GameState.chapter == 3 && GameState.step == 5) && !(GameState.chapter == 3 && GameState.step == 6) && !(GameState.chapter == 3 && GameState.step == 12) &&
      !(GameState.chapter == 3 && GameState.step == 15) && !(GameState.chapter == 4 && GameState.step == 6) && 
      !(GameState.chapter == 5 && GameState.step == 3) && !(GameState.chapter == 6 && GameState.step == 1) && !(GameState.chapter == 6 && GameState.step == 2) && 
      !(GameState.chapter == 6 && GameState.step == 3)&&!(GameState.chapter == 6 && GameState.step == 6)&&!(GameState.chapter == 6 && GameState.step == 9)&&!(GameState.chapter == 6 && GameState.step == 12))
  	    return true;
  	return false;
  }

    /**
     * Runs once per tick with elapsed time added to every unit, slot and history timer; once
     * battleScroll passes 560 and isOrdinaryBattle() holds, it resolves the timeout instead and returns
     * without adding elapsed anywhere.
     */
    void scrollBattle(int distance) {
        // time is up: either drain the reserve or split the units' damage among active members
        if (battleScroll > 560 && isOrdinaryBattle()) {
            // busy ends true and finished false by the end of this branch, so handleKey drops keys
            // for STATE_VICTORY until its screen sets finished.
            finished = busy = false;
            // Half the time a fee is taken. With gold 50 and bonus 80, all 50 is taken and bonus
            // becomes 50; with gold 0, bonus becomes 99. Otherwise bonus is subtracted from gold
            // in full.
            if (source.nextInt(2) != 1) {
                if (GameState.gold <= bonus) {
                    bonus = GameState.gold;
                    GameState.gold = 0;
                    if (bonus == 0) {
                        bonus = 99;
                    }
                } else {
                    GameState.gold -= bonus;
                }
            } else {
                // The other half: i sums level * (level + 1) / 2 over the remaining units, and
                // each present member loses (i / members) / 2 HP, floored at 0. Example: two
                // level-4 units give i = 20, and with two members each loses 5.
                bonus = 0;
                int i = 0;
                int members = 0;
                for (int j = 0; j < units.length; j++) {
                    if (units[j] != null) {
                        i += (units[j].level * units[j].level + units[j].level) / 2;
                    }
                }
                for (int j = 0; j < 3; j++) {
                    if (GameState.partyFlags[j] == 1) {
                        members += 1;
                    }
                }
                for (int j = 0; j < 3; j++) {
                    if (GameState.partyFlags[j] == 1) {
                        GameState.hp[j] -= (i / members) / 2;
                        if (GameState.hp[j] < 0) {
                            GameState.hp[j] = 0;
                        }
                    }
                }
            }
            // phase PHASE_FLED, code 111 (no item) and STATE_VICTORY are set together, so the
            // victory screen starts with no item won.
            phase = PHASE_FLED;
            code = 111;
            subState = 0;
            state = STATE_VICTORY;
            busy = true;
            return;
        }
        // stats[2] is a unit's place on the battle line. shot[3] moves with it only while
        // shotTicks is nonzero and shotKind is not 2 or 4.
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].stats[2] += distance;
                if (units[i].shotTicks != 0 && units[i].shotKind != 2 && units[i].shotKind != 4) {
                    units[i].shot[3] += distance;
                }
            }
        }
        if (leader == 0) {
            memberState[1][2] += distance;
            memberState[2][2] += distance;
        } else if (leader == 1) {
            memberState[0][2] += distance;
            memberState[2][2] += distance;
        } else if (leader == 2) {
            memberState[0][2] += distance;
            memberState[1][2] += distance;
        }
        // Each member excludes different runningSkill kinds, so these three tests are not
        // interchangeable.
        if (skillTicks[0] != 0 && runningSkill[0] != 1 && runningSkill[0] != 3) {
            skillSprite[0][3] += distance;
        }
        if (skillTicks[1] != 0 && runningSkill[1] != 2 && runningSkill[1] != 3 && runningSkill[1] != 4) {
            skillSprite[1][3] += distance;
        }
        if (skillTicks[2] != 0 && runningSkill[2] != 1 && runningSkill[2] != 2 && runningSkill[2] != 3) {
            skillSprite[2][3] += distance;
        }
        battleScroll += distance;
    }

    /**
     * True when any unit's line position is at or behind the member's, that is stats[2] -
     * memberState[member][2] <= 0. Example: a unit at 100 and a member at 100 gives true.
     */
    boolean hasUnitReached(int member) {
        boolean ready = false;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                if (units[i].stats[2] - memberState[member][2] <= 0) {
                    ready = true;
                    break;
                }
            }
        }
        return ready;
    }

    /**
     * Counts members present in partyFlags whose state is neither 6 nor 7. It walks activeOrder,
     * but each member appears there once, so the order does not change the count.
     */
    int countActiveMembers() {
        int count = 0;
        for (int i = 0; i < 3; i++) {
            if (GameState.partyFlags[activeOrder[i]] == 1 && memberState[activeOrder[i]][0] != 6 && memberState[activeOrder[i]][0] != 7) {
                count++;
            }
        }
        return count;
    }

    /**
     * orderPlace[s] gives slot s's position in activeOrder (0, 1 or 2) and activeOrder lists slots by
     * position; each branch rewrites both together so they stay inverse to each other.
     */
    void sendToBack(int member) {
        // reorders the slots around the chosen one and advances time to the new current slot
        if (countActiveMembers() > 1) {
            // Example: order [0, 1, 2] with leader 0 sent back makes member 1 leader and rotates
            // the order to [1, 2, 0], with orderPlace updated to match. Then with leaderPlace 0,
            // the clock jumps by 60 minus member 1's line position.
            if (orderPlace[member] == 0) {
                if (leader == member) {
                    leader = activeOrder[1];
                    orderPlace[activeOrder[2]] = 1;
                    activeOrder[1] = activeOrder[2];
                    orderPlace[activeOrder[0]] = 2;
                    activeOrder[2] = activeOrder[0];
                    orderPlace[leader] = 0;
                    activeOrder[0] = leader;
                } else {
                    // If the member sent back is not the leader, the leader's own place decides
                    // the rotation, and the leader moves forward one place.
                    if (leaderPlace == 1) {
                        leaderPlace = 0;
                        leader = activeOrder[1];
                        orderPlace[activeOrder[2]] = 1;
                        activeOrder[1] = activeOrder[2];
                        orderPlace[activeOrder[0]] = 2;
                        activeOrder[2] = activeOrder[0];
                        orderPlace[leader] = 0;
                        activeOrder[0] = leader;
                    } else if (leaderPlace == 2) {
                        leaderPlace = 1;
                        leader = activeOrder[2];
                        orderPlace[activeOrder[0]] = 2;
                        activeOrder[2] = activeOrder[0];
                        orderPlace[activeOrder[1]] = 0;
                        activeOrder[0] = activeOrder[1];
                        orderPlace[leader] = 1;
                        activeOrder[1] = leader;
                    }
                }
                if (leaderPlace == 0) {
                    // Moves the clock until the new current slot's timer reaches 60 (or 25 below);
                    // with timer 40 the gap is 20. scrollBattle skips the current slot, so its
                    // timer is added separately here.
                    int gap = (60 - (memberState[leader][2]));
                    scrollBattle(gap);
                    memberState[leader][2] += gap;
                } else if (leaderPlace == 1) {
                    int gap = (25 - (memberState[leader][2]));
                    scrollBattle(gap);
                    memberState[leader][2] += gap;
                }
            } else if (orderPlace[member] == 1) {
                // From place 1, the leader swaps with place 2. A non-leader at place 1 is moved to
                // place 2 and the member behind it moves up.
                if (leader == member) {
                    leader = activeOrder[2];
                    orderPlace[activeOrder[1]] = 2;
                    activeOrder[2] = activeOrder[1];
                    orderPlace[leader] = 1;
                    activeOrder[1] = leader;
                } else {
                    if (leaderPlace == 0) {
                        orderPlace[activeOrder[2]] = 1;
                        activeOrder[1] = activeOrder[2];
                        orderPlace[member] = 2;
                        activeOrder[2] = (byte) member;
                    } else if (leaderPlace == 2) {
                        leaderPlace = 1;
                        leader = activeOrder[2];
                        orderPlace[activeOrder[1]] = 2;
                        activeOrder[2] = activeOrder[1];
                        orderPlace[leader] = 1;
                        activeOrder[1] = leader;
                    }
                }
                if (leaderPlace == 1) {
                    int gap = (25 - (memberState[leader][2]));
                    scrollBattle(gap);
                    memberState[leader][2] += gap;
                }
            } else if (orderPlace[member] == 2) {
                // A member already at place 2 is not moved; if it was the leader, the member at
                // place 1 takes the turn and the clock jumps to 25.
                if (leader == member) {
                    leader = activeOrder[1];
                    leaderPlace = 1;
                    int gap = (25 - (memberState[leader][2]));
                    scrollBattle(gap);
                    memberState[leader][2] += gap;
                }
            }
        } else {
            // With one active member or none, only the first two places are swapped. A member
            // leaving place 0 puts the new leader there with the 60 clock jump.
            if (orderPlace[member] == 0) {
                if (leader == member) {
                    leader = activeOrder[1];
                } else {
                    leaderPlace = 0;
                }
                orderPlace[member] = 1;
                activeOrder[1] = (byte) member;
                orderPlace[leader] = 0;
                activeOrder[0] = leader;
                int gap = (60 - (memberState[leader][2]));
                scrollBattle(gap);
                memberState[leader][2] += gap;
            } else if (orderPlace[member] == 1) {
                if (leader == member) {
                    leader = activeOrder[0];
                    leaderPlace = 0;
                    int gap = (60 - (memberState[leader][2]));
                    scrollBattle(gap);
                    memberState[leader][2] += gap;
                }
            }
        }
    }

    /**
     * Returns true only for specific tile codes under story flags in areas 0, 7, 9, 12 and 15,
     * combining mapGroup, doorCode, the cell code and flags. Every other case returns false.
     */
    boolean isValidMove(int col, int row) {
        boolean result = false;
        byte cell = tileMap[col][row];
        if (GameState.area == 0) {
            if (GameState.mapGroup == 1) {
                if (cell == 2) {
                    if (GameState.chapter == 2) {
                        if (GameState.step == 1) {
                            result = true;
                        }
                    }
                }
            } else if (GameState.mapGroup == 2) {
                if (cell == 5 && row < 19) {
                    if (GameState.flags[4] == 0) {
                        result = true;
                    }
                } else if (cell == 2 && col >= 30 && GameState.flags[11] == 1) {
                    result = true;
                }
            }
        } else if (GameState.area == 7){
            if (cell == 8 && GameState.flags[5] == 1) {
                result = true;
            }
        } else if (GameState.area == 9){
            if (GameState.mapGroup == 0){
                // In these areas doorCode says which indoor map is loaded, so the same cell code
                // can mean different things under different codes.
                if(GameState.doorCode == 101){
                    if(cell == 10 && GameState.flags[24] == 1){
                        result = true;
                    }
                }else if(GameState.doorCode == 104){
                    if(cell == 18 && GameState.flags[11] == 0){
                        result = true;
                    }
                }
            }else if (GameState.mapGroup == 1){
                if(GameState.doorCode == 91){
                    if(cell == 10 && (GameState.flags[61] == 0 || GameState.flags[61] == 1)){
                        result = true;
                    }
                }
            }else if(GameState.mapGroup == 2){
                if(cell == 7 && (GameState.flags[5] == 0 || GameState.flags[5] == 2)){
                    result = true;
                }else if(cell == 11 && GameState.flags[9] == 1){
                    result = true;
                }
            }
        } else if (GameState.area == 12){
            if (GameState.mapGroup == 1){
                if (GameState.doorCode == 92){
                    if(cell == 14 && GameState.flags[63] < 7){
                        result = true;
                    }
                }else if (GameState.doorCode == 93){
                    if(cell == 17 && GameState.flags[22] == 1){
                        result = true;
                    }
                }
            }
        } else if (GameState.area == 15){
            if (GameState.mapGroup == 1){
                if(GameState.doorCode == 92){
                    if(cell == 4 && GameState.flags[24] == 0){
                        result = true;
                    }
                }else if(GameState.doorCode == 96){
                    if(cell == 5 && (GameState.flags[22] == 0 || GameState.flags[22] == 2)){
                        result = true;
                    }
                }
            }
        }
        return result;
    }

	void checkTalk() {
		// Reads the tile the player faces and, by area, mapGroup, doorCode and tile code, loads a
		// talk text and picks nextState, or opens a chest on code 45. Many branches also change
		// GameState.flags, items or the quest log.
		boolean talkStarted = false;
		int rowStep = 0;
		int colStep = 0;
		// dragX picks the neighbouring tile being faced: 0 is row +1, 1 is row -1, 2 is column -1
		// and 3 is column +1.
		// Any other value leaves both offsets at 0, so the player's own tile is read.
		if (dragX == 0) { rowStep = 1; }
		else if (dragX == 1) { rowStep = -1; }
		else if (dragX == 2) { colStep = -1; }
		else if (dragX == 3) { colStep = 1; }
		// The table is indexed [row][column]. Facing off the edge of the table throws
		// ArrayIndexOutOfBoundsException, because no bounds check is made here.
		byte tile = tileMap[GameState.playerY + rowStep][GameState.playerX + colStep];
		// This applies only when area is below 31 and its flag slot 30 + area is still 0, so flags
		// must hold at least 61 entries. Areas 0–3 and any area not listed keep whatever
		// group already holds, which is 1 unless an earlier call changed it.
		if (tile == 45 && GameState.area < 31 && GameState.flags[30 + GameState.area] == 0) {
			// A chest opens once per area, guarded by flags[30 + area]. Where both methods list an
			// area, the switch sets the same tier createEnemies uses, so openChest's roll draws
			// from that tier.
			switch (GameState.area) {
			case 4: case 5:
				group = 2;
				break;
			case 6: case 7: case 8:
				group = 3;
				break;
			case 9:
				group = 4;
				break;
			case 10: case 11:
				group = 5;
				break;
			case 12:
				group = 7;
				break;
			case 13: case 14:
				group = 8;
				break;
			case 15: case 16: case 17: case 18:
				group = 9;
				break;
			case 19: case 20:
				group = 10;
				break;
			case 21:
				group = 11;
				break;
			case 22: case 23:
				group = 12;
				break;
			case 24: case 25: case 26: case 27: case 28: case 29:
				group = 13;
				break;
			case 30:
				group = 14;
				break;
			}
			openChest();
		} else {
			if (GameState.area == 0) {
				if (GameState.mapGroup == 0) {
					if (GameState.doorCode == 101) {
						// When facing row -1, the offset widens from one tile to three, so from
						// playerY 10 the tile in row 7 is tested. The other directions still test the
						// adjacent tile. The 101 and 104 handlers in other areas use a two-tile
						// reach in the same way.
						if (dragX == 1) { rowStep = -3; }
						// This re-reads the table with the widened offset rather than using tile,
						// so the tile one step away is ignored here.
						if (tileMap[GameState.playerY + rowStep][GameState.playerX + colStep] == 1) {
							// Keys are built as talk_<area>_<door>_0_<flag>. For example area 0,
							// door 101 with flags[0] at 2 gives "talk_0_101_0_2", and nextState 41
							// is STATE_INN.
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_" + GameState.flags[0]);
							nextState = 41;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 102) {
						if (tile == 1) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_" + GameState.flags[1]);
							nextState = 43;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 103) {
						if (tile == 4) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_" + GameState.flags[2]);
							nextState = 44;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 104) {
						if (dragX == 1) { rowStep = -2; }
						if (tileMap[GameState.playerY + rowStep][GameState.playerX + colStep] == 9) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
							nextState = 42;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 105) {
						// The tile code itself is the key suffix, so 5 and 12 load different
						// texts.
						if (tile == 5 || tile == 12) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					}
				} else if (GameState.mapGroup == 1) {
					if (GameState.doorCode == 91) {
						if (tile == 1) {
							// The suffix follows story progress: _0 before chapter 2, _1 through
							// chapter 2, step 24, and _2 after that.
							if (GameState.chapter < 2) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_0");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							} else if (GameState.chapter == 2 && GameState.step <= 24) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_1");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							} else {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_2");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							}
						} else if (tile == 24) {
							if (GameState.chapter < 2 && GameState.step < 5) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_0");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							} else if (GameState.chapter < 2) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_1");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							} else if (GameState.chapter == 2 && GameState.step <= 24) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_2");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							} else {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_3");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							}
						} else if (tile == 22) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 93) {
						if (tile == 2) {
							if (GameState.chapter < 2) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_0");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							} else if (GameState.chapter == 2 && GameState.step == 1) {
								// This path sets no nextState. It adds quest 1 and enters the
								// scene state, and dialogIndex is still parsed from the loaded
								// text at the end.
								dialogText = source.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
								updateQuestLog((byte) 1, true);
								state = STATE_STORY_SCENE;
								talkStarted = true;
							} else if (GameState.chapter == 2 && GameState.step <= 24) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_1");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							} else {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_2");
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							}
						}
					} else if (GameState.doorCode == 94) {
						if (tile == 7) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[7]);
							// flags[7] picks the text and then counts up to 2 and stays there, so
							// the third and later talks repeat the _2 text.
							GameState.flags[7]++;
							if (GameState.flags[7] > 2) { GameState.flags[7] = 2; }
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					}
				} else if (GameState.mapGroup == 2) {
					if (tile == 4) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 7) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 2) {
						if (GameState.playerY < 30) {
							// The _100 line and event 105 require flag 27 to be unset and
							// countActiveMembers() to return exactly 1; any other count falls
							// through to _99.
							if (GameState.flags[27] == 0 && countActiveMembers() == 1) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_100");
								nextState = 105;
							} else {
								dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_99");
								nextState = 5;
							}
						} else {
							// flags[11] picks the text; when it is 1, phase2 3 and the talk answer
							// state 29 follow the dialog.
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + GameState.flags[11]);
							if (GameState.flags[11] == 1) {
								phase2 = 3;
								nextState = 29;
							} else {
								nextState = 5;
							}
						}
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 10) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 8) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 3) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 9) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + GameState.flags[8]);
						GameState.flags[8] = 1;
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 5) {
						if (GameState.playerX < 19) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + GameState.flags[4]);
							if (GameState.flags[4] == 0) {
								updateQuestLog((byte) 2, true);
								animating = true;
								GameState.flags[4] = 1;
								nextState = 5;
							} else if (GameState.flags[4] == 1 && consumeItem(9, false)) {
								phase2 = 2;
								nextState = 29;
							} else {
								nextState = 5;
							}
						} else {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_99");
							nextState = 5;
						}
						state = STATE_DIALOG;
						talkStarted = true;
					}
				}
			} else if (GameState.area == 7) {
				if (tile == 8) {
					// The text uses flags[5] before it is set to 2. nextState 12 is
					// STATE_WARP_ITEM, and selected is set to 1 for it.
					dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + GameState.flags[5]);
					GameState.flags[5] = 2;
					GameState.flags[28] = 9;
					selected = 1;
					nextState = 12;
					state = STATE_DIALOG;
					talkStarted = true;
				}
			} else if (GameState.area == 9) {
				if (GameState.mapGroup == 0) {
					if (GameState.doorCode == 101) {
						if (tile == 10) {
							// At flag 1 this talk pays 20000 gold, removes quest 7 and moves the
							// flag to 2, so the reward is paid once.
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[24]);
							if (GameState.flags[24] == 1) {
								updateQuestLog((byte) 7, false);
								GameState.gold += 20000;
								GameState.flags[24] = 2;
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else {
							// This checks the tile two steps away when facing row -1 and uses the
							// re-read value instead of tile.
							if (dragX == 1) { rowStep = -2; }
							if (tileMap[GameState.playerY + rowStep][GameState.playerX + colStep] == 1) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
								nextState = 41;
								state = STATE_DIALOG;
								talkStarted = true;
							}
						}
					} else if (GameState.doorCode == 103) {
						if (tile == 3) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
							nextState = 44;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 104) {
						if (tile == 2) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (tile == 18) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[11]);
							if (GameState.flags[11] == 0) {
								updateQuestLog((byte) 3, true);
								animating = true;
								GameState.flags[11] = 1;
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else {
							if (dragX == 1) { rowStep = -2; }
							if (tileMap[GameState.playerY + rowStep][GameState.playerX + colStep] == 9) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
								nextState = 42;
								state = STATE_DIALOG;
								talkStarted = true;
							}
						}
					}
				} else if (GameState.mapGroup == 1) {
					if (GameState.doorCode == 91) {
						if (tile == 10) {
							// flags[61] at 0 adds quest 5 and moves to 1. At 2 it removes quest 5,
							// gives item 46 and moves to 3. Other values only show the text.
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[61]);
							if (GameState.flags[61] == 0) {
								updateQuestLog((byte) 5, true);
								animating = true;
								GameState.flags[61] = 1;
							} else if (GameState.flags[61] == 2) {
								updateQuestLog((byte) 5, false);
								addItem(46, false);
								GameState.flags[61] = 3;
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 92) {
						if (tile == 18) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 93) {
						if (tile == 5) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + (GameState.playerX <= 13 ? 0 : 1));
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 94) {
						if (tile == 1) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (tile == 7) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (tile == 8) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					}
				} else if (GameState.mapGroup == 2) {
					// From this exact tile facing row -1, doorCode is rewritten in GameState before the
					// key is built. The change persists after the dialog, not just for this
					// lookup.
					if (GameState.playerX == 15 && GameState.playerY == 44 && dragX == 1) {
						GameState.doorCode = 102;
						dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
						nextState = 43;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (GameState.chapter == 2 && GameState.step == 8 && GameState.playerY < 5 && (tile == 3 || tile == 5 || tile == 6 || tile == 8 || tile == 12 || tile == 31)) {
						dialogText = source.loadText("talk_" + GameState.area + "_100");
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 1) {
						if (GameState.chapter == 2 && GameState.step <= 7) {
							// step is forced to 7 before the key is built, so the text loaded is
							// "scenario_2_7" whichever earlier step was current.
							GameState.step = 7;
							dialogText = source.loadText("scenario_" + GameState.chapter +"_" + GameState.step);
							state = STATE_STORY_SCENE;
							talkStarted = true;
						} else if (GameState.chapter == 2 && GameState.step <= 10) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1");
							// nextState 46 is STATE_FIGHT_OFFER, reached only after chapter 2,
							// step 10.
							nextState = 46;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (tile == 2) {
						if (GameState.chapter < 5) {
							// The flag is read into the key and then set to 1, so the first talk
							// shows _0_0 and later ones _0_1.
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0_" + GameState.flags[12]);
							GameState.flags[12] = 1;
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1_" + GameState.flags[13]);
							GameState.flags[13] = 1;
							page = tile;
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (tile == 3) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 5) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + (GameState.playerY < 40 ? 0 : 1));
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 6) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + (GameState.playerX < 20 ? 0 : 1));
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 7) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + GameState.flags[5]);
						// At flags[5] 0 one item 8 is given and the flag goes to 1. At 2 five more
						// are given, quest 4 is removed and the flag goes to 3.
						if (GameState.flags[5] == 0) {
							updateQuestLog((byte) 4, true);
							animating = true;
							addItem(8, false);
							GameState.flags[5] = 1;
						} else if (GameState.flags[5] == 2) {
							GameState.flags[5] = 3;
							updateQuestLog((byte) 4, false);
							for (int i = 0; i < 5; i++) {
								addItem(8, false);
							}
						}
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 8) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + GameState.flags[10]);
						GameState.flags[10] = 1;
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 9) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 10) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 11) {
						if (GameState.flags[9] == 1) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + GameState.flags[9]);
							updateQuestLog((byte) 1, false);
							page = tile;
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.chapter < 3) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1_" + GameState.flags[14]);
							GameState.flags[14] = 1;
							page = tile;
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					}
				}
			} else if (GameState.area == 12) {
				if (GameState.mapGroup == 0) {
					if (GameState.doorCode == 101) {
						if (tile == 1) {
							// The key uses the literal 104 even though doorCode is 101, so this
							// tile shares the event-104 wording.
							dialogText = source.loadText("talk_" + GameState.area + "_104" + "_0_0");
							nextState = 42;
							state = STATE_DIALOG;
							talkStarted = true;
						} else {
							if (dragX == 1) { rowStep = -2; }
							if (tileMap[GameState.playerY + rowStep][GameState.playerX + colStep] == 5) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
								nextState = 41;
								state = STATE_DIALOG;
								talkStarted = true;
							}
						}
					} else if (GameState.doorCode == 102) {
						if (dragX == 1) { rowStep = -2; }
						if (tileMap[GameState.playerY + rowStep][GameState.playerX + colStep] == 5) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
							nextState = 43;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 103) {
						if (tile == 6) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
							nextState = 44;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					}
				} else if (GameState.mapGroup == 1) {
					if (GameState.doorCode == 92) {
						if (tile == 14) {
							// Quest 6 chain: odd values 1, 3 and 5 wait for items 2, 7 and 6. The
							// first block upgrades an odd value when that item is carried, then
							// the text is picked. An even value spends its item and checks for the
							// next one. Example: flag 0 while carrying item 2 shows _0 and sets 2;
							// the next talk shows _2, spends item 2 and sets 4 or 3.
							if (GameState.flags[63] == 1 && consumeItem(2, false)) {
								GameState.flags[63] = 2;
							} else if (GameState.flags[63] == 3 && consumeItem(7, false)) {
								GameState.flags[63] = 4;
							} else if (GameState.flags[63] == 5 && consumeItem(6, false)) {
								GameState.flags[63] = 6;
							}
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[63]);
							if (GameState.flags[63] == 0) {
								updateQuestLog((byte) 6, true);
								animating = true;
								if (consumeItem(2, false)) {
									GameState.flags[63] = 2;
								} else {
									GameState.flags[63] = 1;
								}
							} else if (GameState.flags[63] == 2) {
								consumeItem(2, true);
								if (consumeItem(7, false)) {
									GameState.flags[63] = 4;
								} else {
									GameState.flags[63] = 3;
								}
							} else if (GameState.flags[63] == 4) {
								consumeItem(7, true);
								if (consumeItem(6, false)) {
									GameState.flags[63] = 6;
								} else {
									GameState.flags[63] = 5;
								}
							} else if (GameState.flags[63] == 6) {
								consumeItem(6, true);
								updateQuestLog((byte) 6, false);
								GameState.flags[63] = 7;
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 93) {
						if (tile == 17) {
							// flags[22] moves from 1 to 2 here; the area 15 door 96 talk then
							// turns 2 into 3 and gives item 36.
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[22]);
							if (GameState.flags[22] == 1) {
								GameState.flags[22] = 2;
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 94) {
						if (tile == 13) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (tile == 17) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					}
				} else if (GameState.mapGroup == 2) {
					if (tile == 11) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1_1");
						page = tile;
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 23) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					}
				}
			} else if (GameState.area == 15) {
				if (GameState.mapGroup == 0) {
					if (GameState.doorCode == 101) {
						if (tile == 5) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (tile == 8) {
							// The literal 104 is used here although doorCode is 101, so tile 8
							// shares the door 104 text.
							dialogText = source.loadText("talk_" + GameState.area + "_" + "104" + "_0_0");
							nextState = 42;
							state = STATE_DIALOG;
							talkStarted = true;
						} else {
							if (dragX == 1) { rowStep = -2; }
							if (tileMap[GameState.playerY + rowStep][GameState.playerX + colStep] == 1) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
								nextState = 41;
								state = STATE_DIALOG;
								talkStarted = true;
							}
						}
					} else if (GameState.doorCode == 102) {
						if (dragX == 1) { rowStep = -2; }
						if (tileMap[GameState.playerY + rowStep][GameState.playerX + colStep] == 1) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
							nextState = 43;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 103) {
						if (tile == 24) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_0");
							nextState = 44;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 105) {
						if (tile == 11) {
							// The text uses flags[23] before it is set, so the first talk shows _0
							// and every later one _1.
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[23]);
							GameState.flags[23] = 1;
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (tile == 18) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (tile == 7 || tile == 8) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_7");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					}
				} else if (GameState.mapGroup == 1) {
					if (GameState.doorCode == 92) {
						if (tile == 4) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[24]);
							if (GameState.flags[24] == 0) {
								updateQuestLog((byte) 7, true);
								animating = true;
								GameState.flags[24] = 1;
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 93) {
						if (tile == 3) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile);
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (GameState.doorCode == 96) {
						if (tile == 6) {
							// Rows above 12 show _0 and the rest _1.
							if (GameState.playerY < 12) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + 0);
							} else {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + 1);
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else {
							if (dragX == 1) { rowStep = -2; }
							// tile is overwritten with the cell two steps away when facing row -1, so
							// the key suffix below uses the new value.
							tile = tileMap[GameState.playerY + rowStep][GameState.playerX + colStep];
							if (tile == 5) {
								dialogText = source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_" + tile + "_" + GameState.flags[22]);
								// flags[22] at 0 adds quest 8 and moves to 1. At 2 it removes
								// quest 8, gives item 36 and moves to 3.
								if (GameState.flags[22] == 0) {
									updateQuestLog((byte) 8, true);
									animating = true;
									GameState.flags[22] = 1;
								} else if (GameState.flags[22] == 2) {
									updateQuestLog((byte) 8, false);
									addItem(36, false);
									GameState.flags[22] = 3;
								}
								nextState = 5;
								state = STATE_DIALOG;
								talkStarted = true;
							}
						}
					}
				} else if (GameState.mapGroup == 2) {
					if (tile == 1) {
						// A playerY of exactly 30 matches neither side, so that tile yields no
						// dialog. The same gap occurs at 32 for code 4 and at 25 for code 10.
						if (GameState.playerY < 30) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0_" + GameState.flags[19] );
							GameState.flags[19] = 1;
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerY > 30) {
							// flags[18] flips between 0 and 1 on each talk, so the two texts
							// alternate.
							dialogText = source.loadText("talk_" + GameState.area + "_1" + "_1_" + GameState.flags[18]);
							if (GameState.flags[18] == 0) {
								GameState.flags[18] = 1;
							} else {
								GameState.flags[18] = 0;
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (tile == 2) {
						// Which text tile 2 shows depends on the region around the player; a tile
						// 2 outside all three regions starts no dialog.
						if (GameState.playerX > 32 && GameState.playerY < 10) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerX > 27 && GameState.playerX < 31 && GameState.playerY > 15 && GameState.playerY < 19) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerX < 22 && GameState.playerY > 30) {
							dialogText = source.loadText("talk_" + GameState.area + "_1" + "_1_" + GameState.flags[18]);
							if (GameState.flags[18] == 0) {
								GameState.flags[18] = 1;
							} else {
								GameState.flags[18] = 0;
							}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (tile == 3) {
						// flags[17] is only read here, so the suffix follows whatever other code
						// set it.
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_" + GameState.flags[17]);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 4) {
						if (GameState.playerY < 32) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerY > 32) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (tile == 5) {
						// playerY below 5 wins before the playerX > 34 test, so a tile with playerY
						// under 5 and playerX over 34 shows _0, not _1.
						if (GameState.playerY < 5) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerX > 34 && GameState.playerY < 8) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerX > 34 && GameState.playerY > 42) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_2");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerX < 12 && GameState.playerY > 44) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_3");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerX < 4) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_4");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}
					} else if (tile == 7) {
						dialogText = source.loadText("talk_" + GameState.area + "_" + tile);
						nextState = 5;
						state = STATE_DIALOG;
						talkStarted = true;
					} else if (tile == 8) {
						if (GameState.playerY < 30) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0_0");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerY > 30) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1" + "_" + GameState.flags[21]);
							// flags[21] cycles 0, 1, 2, 3 and back to 0, giving four texts in
							// turn.
							GameState.flags[21]++;
							if (GameState.flags[21] > 3) {GameState.flags[21] = 0;}
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}

					} else if (tile == 9) {
						if (GameState.playerY < 30) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerY > 30) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}

					} else if (tile == 10) {
						if (GameState.playerY < 25) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_0");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						} else if (GameState.playerY > 25) {
							dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1");
							nextState = 5;
							state = STATE_DIALOG;
							talkStarted = true;
						}

					} else if (tile == 42) {	// 에필로그
						// The key comes from flags[20], and phase2 20 with nextState 29 follows
						// the dialog.
						dialogText = source.loadText("talk_end_" + GameState.flags[20]);
						phase2 = 20;
						nextState = 29;
						state = STATE_DIALOG;
						talkStarted = true;
					}
				}
			} else if (GameState.area == 21) {
				if (tile == 2) {
					// In area 21 the key reuses flags[13], the same flag the area 9 tile 2 talk
					// sets from chapter 5 on.
					dialogText = source.loadText("talk_" + GameState.area + "_" + tile + "_1" + "_" + GameState.flags[13]);
					page = tile;
					nextState = 5;
					state = STATE_DIALOG;
					talkStarted = true;
				}
			}
		}
		
		// talkStarted is set only by the branches above. The code-45 path calls
		// openChest() instead and leaves it false, so no text is parsed on that path. A
		// tile that matches no branch also leaves dialogText, nextState and state as they were.
		if (talkStarted) {
			// the two characters before the last '$' hold the dialog index
			dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
			// Phase is reset and busy is raised only after dialogIndex has been parsed, so a
			// parse failure leaves the previous dialog state untouched.
			phase = 0;
			busy = true;
		}
	}

    /**
     * True when any present member not in state 7 is within sprite.stats[6] * 20 of the unit on
     * the line. Example: stats[6] 2 gives a reach of 40, so a unit at 150 reaches a member at 110.
     */
    boolean hasMemberInReach(Sprite sprite) {
        boolean found = false;

        for (int slot = 0; slot < 3; slot++) {
            if (GameState.partyFlags[activeOrder[slot]] == 1
                    && memberState[activeOrder[slot]][0] != 7
                    && sprite.stats[2] - memberState[activeOrder[slot]][2] <= sprite.stats[6] * 20) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * When engaged and whenEngaged are both set, the member always enters stance 3; otherwise it
     * does so when nextInt(5) returns 1. Only members whose class is 0 change, each getting its
     * own stance value (3, 7 or 6) in memberState[slot][6].
     */
    void tryFrontAttack(int member, boolean whenCanAct) {
        // && binds before ||, so the 1-in-5 roll can fire even when canAct is false or whenCanAct
        // is not set. The roll is drawn only when the first part is false.
        if (GameState.partyFlags[member] != 0 && (canAct[member] && whenCanAct || source.nextInt(5) == 1)) {
            switch (member) {
                case 0:
                    if (orderPlace[0] == 0) {
                        memberState[0][0] = 3;
                        memberState[0][4] = 0;
                        memberState[0][6] = 3;
                    }
                    break;
                case 1:
                    if (orderPlace[1] == 0) {
                        memberState[1][0] = 3;
                        memberState[1][4] = 0;
                        memberState[1][6] = 7;
                    }
                    break;
                case 2:
                    if (orderPlace[2] == 0) {
                        memberState[2][0] = 3;
                        memberState[2][4] = 0;
                        memberState[2][6] = 6;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves a unit's stats[0] among 0..3 by chance. In each chain a later test draws a fresh
     * number, so it runs only when the earlier draw fails.
     */
    void rollUnitState(Sprite sprite) {
        if (playMode == 1) {
            if (sprite.stats[0] == 0) {
                if (!hasMemberInReach(sprite)) {
                    if (source.nextInt(9) == 5) sprite.stats[0] = 3;
                    else sprite.stats[0] = 1;
                } else {
                    if (source.nextInt(8) == 4) sprite.stats[0] = 3;
                    else if (source.nextInt(5) == 2) sprite.stats[0] = 2;
                }
            } else if (sprite.stats[0] == 1) {
                if (hasMemberInReach(sprite)) sprite.stats[0] = 0;
                else if (source.nextInt(15) == 5) sprite.stats[0] = 3;
                else if (source.nextInt(20) == 5) sprite.stats[0] = 2;
            } else if (sprite.stats[0] == 2) {
                if (source.nextInt(8) == 5) sprite.stats[0] = 3;
                else if (source.nextInt(6) == 2) sprite.stats[0] = 0;
            }
        } else {
            if (sprite.stats[0] == 0) {
                if (!hasMemberInReach(sprite)) {
                    if (source.nextInt(10) == 5) sprite.stats[0] = 3;
                    else sprite.stats[0] = 1;
                } else {
                    // Example: in state 0 within reach, 1 in 10 goes to 3, then 9/10 * 1/6 = 15%
                    // goes to 2, and the rest stays 0.
                    if (source.nextInt(10) == 4) sprite.stats[0] = 3;
                    else if (source.nextInt(6) == 2) sprite.stats[0] = 2;
                }
            } else if (sprite.stats[0] == 1) {
                if (hasMemberInReach(sprite)) sprite.stats[0] = 0;
                else if (source.nextInt(20) == 5) sprite.stats[0] = 3;
                else if (source.nextInt(20) == 5) sprite.stats[0] = 2;
            } else if (sprite.stats[0] == 2) {
                if (source.nextInt(10) == 5) sprite.stats[0] = 3;
                else if (source.nextInt(6) == 2) sprite.stats[0] = 0;
            }
        }
    }


    /**
     * Pattern 3 hits only targetIndex. Patterns 0, 1, 2 and 6 hit every living unit closer than
     * range ahead of the member. Patterns 4 and 5 use config.range + 60. Pattern 3 with a null
     * target matches none of the loop's tests, so nothing happens.
     */
    void partyAttack(int slot, int targetIndex, int range, int pattern, int skill) {
        int hitResult = 0;
        if ((pattern == 3) && (units[targetIndex] != null)) {
            // rollAttack applies the damage itself. hitResult then chooses the unit's reaction:
            // lastHitResult ends 2 for a miss, 1 for a critical hit and 0 otherwise.
            hitResult = rollAttack(slot, targetIndex, skill, 0);
            units[targetIndex].lastHitResult = 0;
            if ((hitResult == 0) && (units[targetIndex].stats[0] != 5)) {
                units[targetIndex].stats[0] = 4;
                units[targetIndex].stats[5] = 0;
                units[targetIndex].lastHitResult = 2;
                // state 100 suppresses every update event in this method, but state changes
                // still happen.
                if (state != STATE_PROLOGUE) {
                    playSoundEffect(10);
                }
                // On a miss, a unit already at 0 HP or below still goes to state 7, but only the
                // hit branch below calls addExperience.
                if (units[targetIndex].stats[8] <= 0) {
                    units[targetIndex].stats[0] = 7;
                    if (state != STATE_PROLOGUE) {
                        if (source.nextInt(2) == 0) {
                            playSoundEffect(12);
                        } else {
                            playSoundEffect(13);
                        }
                    }
                }
            } else {
                if ((units[targetIndex].stats[0] != 5) && (units[targetIndex].stats[7] != 1)) {
                    units[targetIndex].stats[3] = 0;
                }
                if (units[targetIndex].stats[8] <= 0) {
                    units[targetIndex].stats[0] = 7;
                    // Experience is added only when a hit brings stats[8] to 0 or below.
                    addExperience(slot, targetIndex);
                    if (state != STATE_PROLOGUE) {
                        if (((units[targetIndex].stats[4] >= 1) && (units[targetIndex].stats[4] <= 8)) || (units[targetIndex].stats[4] == 21)) {
                            playSoundEffect(12);
                        } else if (source.nextInt(2) == 0) {
                            playSoundEffect(12);
                        } else {
                            playSoundEffect(13);
                        }
                    }
                } else {
                    units[targetIndex].stats[0] = 5;
                    if (hitResult == 2) {
                        units[targetIndex].lastHitResult = 1;
                        if (state != STATE_PROLOGUE) {
                            playSoundEffect(3);
                        }
                    } else {
                        if (state != STATE_PROLOGUE) {
                            playSoundEffect(0);
                        }
                    }
                }
                units[targetIndex].stats[5] = 0;
                // stats[7] records how the last hit landed. Member 1's skill 2 marks it 1, and
                // rollAttack then never misses that unit while it is in state 5.
                if ((slot == 1) && (skill == 2)) {
                    units[targetIndex].stats[7] = 1;
                } else {
                    units[targetIndex].stats[7] = 0;
                }
            }
        } else {
            // Units already in state 7 are skipped, so defeated units are neither hit nor counted
            // again.
            for (int unitIndex = 0; unitIndex < units.length; unitIndex++) {
                if (units[unitIndex] != null) {
                    if (units[unitIndex].stats[0] != 7) {
                        if ((pattern == 0) || (pattern == 1) || (pattern == 2) || (pattern == 6)) {
                            // The test is stats[2] - memberState[slot][2] < range, so units behind
                            // the member also qualify.
                            if (units[unitIndex].stats[2] - memberState[slot][2] < range) {
                                hitResult = rollAttack(slot, unitIndex, skill, 0);
                                units[unitIndex].lastHitResult = 0;
                                if ((hitResult == 0) && (units[unitIndex].stats[0] != 5)) {
                                    units[unitIndex].stats[0] = 4;
                                    units[unitIndex].stats[5] = 0;
                                    units[unitIndex].lastHitResult = 2;
                                    if (state != STATE_PROLOGUE) {
                                        playSoundEffect(10);
                                    }
                                    if (units[unitIndex].stats[8] <= 0) {
                                        units[unitIndex].stats[0] = 7;
                                        if (state != STATE_PROLOGUE) {
                                            if (source.nextInt(2) == 0) {
                                                playSoundEffect(12);
                                            } else {
                                                playSoundEffect(13);
                                            }
                                        }
                                    }
                                } else {
                                    if ((units[unitIndex].stats[0] != 5) && (units[unitIndex].stats[7] != 1)) {
                                        units[unitIndex].stats[3] = 0;
                                    }
                                    if (units[unitIndex].stats[8] <= 0) {
                                        units[unitIndex].stats[0] = 7;
                                        addExperience(slot, unitIndex);
                                        if (state != STATE_PROLOGUE) {
                                            if (((units[unitIndex].stats[4] >= 1) && (units[unitIndex].stats[4] <= 8)) || (units[unitIndex].stats[4] == 21)) {
                                                playSoundEffect(12);
                                            } else if (source.nextInt(2) == 0) {
                                                playSoundEffect(12);
                                            } else {
                                                playSoundEffect(13);
                                            }
                                        }
                                    } else {
                                        units[unitIndex].stats[0] = 5;
                                        if (hitResult == 2) {
                                            units[unitIndex].lastHitResult = 1;
                                            if (state != STATE_PROLOGUE) {
                                                playSoundEffect(3);
                                            }
                                        } else {
                                            if (state != STATE_PROLOGUE) {
                                                // Pattern 2 always plays effect 0 on a plain hit;
                                                // the others pick 0 one time in three and 2
                                                // otherwise.
                                                if (pattern == 2) {
                                                    playSoundEffect(0);
                                                } else if (source.nextInt(3) == 0) {
                                                    playSoundEffect(0);
                                                } else {
                                                    playSoundEffect(2);
                                                }
                                            }
                                        }
                                    }
                                    units[unitIndex].stats[5] = 0;
                                    if (pattern == 0) {
                                        units[unitIndex].stats[7] = 0;
                                    } else if (pattern == 1) {
                                        units[unitIndex].stats[7] = 1;
                                    } else if (pattern == 2) {
                                        units[unitIndex].stats[7] = 2;
                                    } else if (pattern == 6) {
                                        units[unitIndex].stats[7] = 3;
                                    }
                                }
                            }
                        } else {
                            if ((pattern == 4) || (pattern == 5)) {
                                // The long attacks reach config.range + 60 regardless of the range
                                // argument.
                                if (units[unitIndex].stats[2] - memberState[slot][2] < config.range + 60) {
                                    hitResult = rollAttack(slot, unitIndex, skill, 0);
                                    units[unitIndex].lastHitResult = 0;
                                    if ((hitResult == 0) && (units[unitIndex].stats[0] != 5)) {
                                        units[unitIndex].stats[0] = 4;
                                        units[unitIndex].stats[5] = 0;
                                        units[unitIndex].lastHitResult = 2;
                                        if (state != STATE_PROLOGUE) {
                                            playSoundEffect(10);
                                        }
                                        if (units[unitIndex].stats[8] <= 0) {
                                            units[unitIndex].stats[0] = 7;
                                            if (state != STATE_PROLOGUE) {
                                                if (source.nextInt(2) == 0) {
                                                    playSoundEffect(12);
                                                } else {
                                                    playSoundEffect(13);
                                                }
                                            }
                                        }
                                    } else {
                                        if ((units[unitIndex].stats[0] != 5) && (units[unitIndex].stats[7] != 1)) {
                                            units[unitIndex].stats[3] = 0;
                                        }
                                        if (units[unitIndex].stats[8] <= 0) {
                                            units[unitIndex].stats[0] = 7;
                                            addExperience(slot, unitIndex);
                                            if (state != STATE_PROLOGUE) {
                                                if (((units[unitIndex].stats[4] >= 1) && (units[unitIndex].stats[4] <= 8)) || (units[unitIndex].stats[4] == 21)) {
                                                    playSoundEffect(12);
                                                } else if (source.nextInt(2) == 0) {
                                                    playSoundEffect(12);
                                                } else {
                                                    playSoundEffect(13);
                                                }
                                            }
                                        } else {
                                            // A surviving unit goes to state pattern + 1, 5 or 6,
                                            // instead of the 5 used by the other patterns.
                                            units[unitIndex].stats[0] = pattern + 1;
                                            if (hitResult == 2) {
                                                units[unitIndex].lastHitResult = 1;
                                                if (state != STATE_PROLOGUE) {
                                                    playSoundEffect(3);
                                                }
                                            } else {
                                                if (state != STATE_PROLOGUE) {
                                                    playSoundEffect(0);
                                                }
                                            }
                                        }
                                        units[unitIndex].stats[5] = 0;
                                        units[unitIndex].stats[7] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves an attack by units[unit]. With pattern 0 it hits only the party member at slot.
     * With pattern 1 it hits every enabled member within range, and with pattern 2 every enabled
     * member within config.range + 60. Members in state 6 or 7 are skipped in the area forms.
     */
    void enemyAttack(int slot, int unit, int range, int pattern, int skill) {
        int hitResult;

        if (pattern == 0) {
            // The party member's index is passed as defender and direction 1 tells rollAttack that
            // a unit is attacking.
            hitResult = rollAttack(unit, slot, skill, 1);
            // While state is 100, any result that leaves the member standing is turned into a
            // miss unless nextInt(3) returns 1, so most hits are dropped.
            if (state == STATE_PROLOGUE) {
                if (source.nextInt(3) != 1 && GameState.hp[slot] > 0) {
                    hitResult = 0;
                }
            }
            hitKind[slot] = 0;
            // Member 0 with memberState[0][6] at 8 keeps its stance: damage still lands through
            // rollAttack, but only a knockout changes its state, and hitKind stays 0.
            if ((slot == 0) && (memberState[0][6] == 8)) {
                if (GameState.hp[slot] <= 0) {
                    weaponSprite[0] = 99;
                    effectSprite[0] = 99;
                    poseOffset[slot] = 0;
                    memberEffect[slot][0] = 99;
                    skillCommand[slot] = 0;
                    memberState[slot][4] = 0;
                    memberState[slot][6] = 0;
                    memberState[slot][0] = 6;
                    // hp is set back to 1 before sendToBack, so a knocked-out slot is not left
                    // with zero or negative hp.
                    GameState.hp[slot] = 1;
                    sendToBack(slot);
                }
            } else {
                // A miss puts the member in state 5 with hitKind 2 and plays event 10. Counters
                // and distances are kept.
                if (hitResult == 0) {
                    hitKind[slot] = 2;
                    memberState[slot][0] = 5;
                    memberState[slot][4] = 0;
                    canAct[slot] = false;
                    playSoundEffect(10);
                } else {
                    canAct[slot] = false;
                    if (slot == 0) {
                        // weaponSprite and effectSprite hold one entry per slot, but only slot 0's entries are
                        // reset, to the sentinel 99 that their initial values also use.
                        weaponSprite[0] = 99;
                        effectSprite[0] = 99;
                    }
                    poseOffset[slot] = 0;
                    memberEffect[slot][0] = 99;
                    skillCommand[slot] = 0;
                    memberState[slot][4] = 0;
                    memberState[slot][6] = 0;
                    if (GameState.hp[slot] <= 0) {
                        memberState[slot][0] = 6;
                        GameState.hp[slot] = 1;
                        sendToBack(slot);
                    } else {
                        memberState[slot][0] = 4;
                        // A crit (result 2) sets hitKind 1 on top of state 4.
                        if (hitResult == 2) {
                            hitKind[slot] = 1;
                        }
                    }
                }
            }
        } else {
            // Members in state 6 or 7 are skipped, so knocked-out members take no further area
            // hits.
            for (int member = 0; member < 3; member++) {
                if (GameState.partyFlags[member] != 0) {
                    if ((memberState[member][0] != 6) && (memberState[member][0] != 7)) {
                        if ((pattern == 1) && (units[unit].stats[2] - memberState[member][2] < range)) {
                            hitResult = rollAttack(unit, member, skill, 1);
                            if (state == STATE_PROLOGUE) {
                                if (source.nextInt(3) != 1 && GameState.hp[member] > 0) {
                                    hitResult = 0;
                                }
                            }
                            hitKind[member] = 0;
                            if ((member == 0) && (memberState[0][6] == 8)) {
                                if (GameState.hp[member] <= 0) {
                                    canAct[member] = false;
                                    weaponSprite[0] = 99;
                                    effectSprite[0] = 99;
                                    poseOffset[member] = 0;
                                    memberEffect[member][0] = 99;
                                    skillCommand[member] = 0;
                                    memberState[member][4] = 0;
                                    memberState[member][6] = 0;
                                    memberState[member][0] = 6;
                                    GameState.hp[member] = 1;
                                    sendToBack(member);
                                }
                            } else {
                                if (hitResult == 0) {
                                    hitKind[member] = 2;
                                    memberState[member][0] = 5;
                                    memberState[member][4] = 0;
                                    canAct[member] = false;
                                    playSoundEffect(10);
                                } else {
                                    canAct[member] = false;
                                    if (member == 0) {
                                        weaponSprite[0] = 99;
                                        effectSprite[0] = 99;
                                    }
                                    poseOffset[member] = 0;
                                    memberEffect[member][0] = 99;
                                    skillCommand[member] = 0;
                                    memberState[member][4] = 0;
                                    memberState[member][6] = 0;
                                    if (GameState.hp[member] <= 0) {
                                        memberState[member][0] = 6;
                                        GameState.hp[member] = 1;
                                        sendToBack(member);
                                    } else {
                                        // State 8 is used only for the long-range form (action2 2)
                                        // and never while state is 100. Otherwise a surviving
                                        // member goes to state 4.
                                        if ((state != STATE_PROLOGUE) && (pattern == 2)) {
                                            memberState[member][0] = 8;
                                        } else {
                                            memberState[member][0] = 4;
                                        }
                                        if (hitResult == 2) {
                                            hitKind[member] = 1;
                                        }
                                    }
                                }
                            }
                        } else if ((pattern == 2) && (units[unit].stats[2] - memberState[member][2] < config.range + 60)) {
                            hitResult = rollAttack(unit, member, skill, 1);
                            if (state == STATE_PROLOGUE) {
                                if (source.nextInt(3) != 1 && GameState.hp[member] > 0) {
                                    hitResult = 0;
                                }
                            }
                            hitKind[member] = 0;
                            if ((member == 0) && (memberState[0][6] == 8)) {
                                if (GameState.hp[member] <= 0) {
                                    canAct[member] = false;
                                    weaponSprite[0] = 99;
                                    effectSprite[0] = 99;
                                    poseOffset[member] = 0;
                                    memberEffect[member][0] = 99;
                                    skillCommand[member] = 0;
                                    memberState[member][4] = 0;
                                    memberState[member][6] = 0;
                                    memberState[member][0] = 6;
                                    GameState.hp[member] = 1;
                                    sendToBack(member);
                                }
                            } else {
                                if (hitResult == 0) {
                                    hitKind[member] = 2;
                                    memberState[member][0] = 5;
                                    memberState[member][4] = 0;
                                    canAct[member] = false;
                                    playSoundEffect(10);
                                } else {
                                    canAct[member] = false;
                                    if (member == 0) {
                                        weaponSprite[0] = 99;
                                        effectSprite[0] = 99;
                                    }
                                    poseOffset[member] = 0;
                                    memberEffect[member][0] = 99;
                                    skillCommand[member] = 0;
                                    memberState[member][4] = 0;
                                    memberState[member][6] = 0;
                                    if (GameState.hp[member] <= 0) {
                                        memberState[member][0] = 6;
                                        GameState.hp[member] = 1;
                                        sendToBack(member);
                                    } else {
                                        if ((state != STATE_PROLOGUE) && (pattern == 2)) {
                                            memberState[member][0] = 8;
                                        } else {
                                            memberState[member][0] = 4;
                                        }
                                        if (hitResult == 2) {
                                            hitKind[member] = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // direction 0: party member attacks a unit; otherwise a unit attacks a party member.
    // Returns 0 for a miss, 1 for a hit, 2 for a critical hit.
    int rollAttack(int attacker, int defender, int skill, int direction) {
        int hitChance = 0;
        int critChance = 0;
        int critRoll = 0;
        int result = 0;
        if (direction == 0) {
            if (attacker == 0) {
                if (skill == 0) {
                    // Example: member 0 with strength 3, no gear and a defender stats[9] of 6 gets
                    // hitChance 85 + (3 - 6) / 3 = 84, and critChance 5 + (-3) / 5 = 5, since Java
                    // division truncates toward zero.
                    hitChance = 85 + sumStatOverSlots(attacker, 9) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 3;
                    critChance = 5 + sumStatOverSlots(attacker, 11) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 5;
                } else {
                    hitChance = 70 + sumStatOverSlots(attacker, 9) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 3;
                    critChance = 1 + sumStatOverSlots(attacker, 11) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 5;
                }
            } else if (attacker == 1) {
                if (skill == 0) {
                    hitChance = 70 + sumStatOverSlots(attacker, 9) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 3;
                    critChance = 1 + sumStatOverSlots(attacker, 11) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 5;
                } else {
                    hitChance = 80 + sumStatOverSlots(attacker, 9) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 3;
                    critChance = 1 + sumStatOverSlots(attacker, 11) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 5;
                }
            } else if (attacker == 2) {
                if (skill == 0) {
                    hitChance = 75 + sumStatOverSlots(attacker, 9) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 3;
                    critChance = 2 + sumStatOverSlots(attacker, 11) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 5;
                } else {
                    hitChance = 75 + sumStatOverSlots(attacker, 9) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 3;
                    critChance = 1 + sumStatOverSlots(attacker, 11) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 5;
                }
            }
        } else if (defender == 0) {
            if (skill == 0) {
                // For a unit attacking, the member's gear stat 10 lowers the hit chance one for
                // one, and the unit's stats[9] or stats[10] against the member's strength or magic
                // shifts both chances.
                hitChance = 80 - sumStatOverSlots(defender, 10) + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 3;
                critChance = 1 + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 5;
            } else {
                hitChance = 90 - sumStatOverSlots(defender, 10) + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 3;
                critChance = 5 + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 5;
            }
        } else if (defender == 1) {
            if (skill == 0) {
                hitChance = 90 - sumStatOverSlots(defender, 10) + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 3;
                critChance = 5 + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 5;
            } else {
                hitChance = 70 - sumStatOverSlots(defender, 10) + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 3;
                critChance = 1 + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 5;
            }
        } else if (defender == 2) {
            if (skill == 0) {
                hitChance = 85 - sumStatOverSlots(defender, 10) + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 3;
                critChance = 3 + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 5;
            } else {
                hitChance = 80 - sumStatOverSlots(defender, 10) + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 3;
                critChance = 2 + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 5;
            }
        }
        // hitChance is clamped to 50..100, so every attack has at least an even chance and cannot
        // exceed certain.
        if (hitChance > 100) {
            hitChance = 100;
        } else {
            if (hitChance < 50) {
                hitChance = 50;
            }
        }
        int hitRoll = source.nextInt(100);
        // scriptedFighter nonzero skips both rolls and always returns a plain hit; hitRoll is
        // still drawn above.
        if (scriptedFighter == 0) {
            // a reeling unit marked by a follow-up is always hit
            if (((direction == 0) && (units[defender].stats[0] == 5) && (units[defender].stats[7] == 1)) || (hitRoll < hitChance)) {
                // Even after a successful roll, a member in state 9 takes no damage from units.
                if ((direction == 1) && (memberState[defender][0] == 9)) {
                    result = 0;
                } else {
                    if (critChance > 40) {
                        critChance = 40;
                    } else {
                        if (critChance < 0) {
                            critChance = 0;
                        }
                    }
                    critRoll = source.nextInt(100);
                    if (critRoll < critChance) {
                        result = 2;
                        // A critical hit deals 120 percent, truncated: 25 becomes 30 and 7 becomes
                        // 8.
                        applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction) * 120 / 100);
                    } else {
                        result = 1;
                        applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction));
                    }
                }
            } else {
                result = 0;
            }
        } else {
            result = 1;
            applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction));
        }
        return result;
    }

    /**
     * Returns the damage dealt by attacker to defender. Direction 0 means a party member hits a
     * unit; any other value means a unit hits a party member. The result is never below 2 unless
     * state 104 or a nonzero difficulty overrides it.
     */
    int computeDamage(int attacker, int defender, int skill, int direction) {
        int flatBonus = 2;
        int spread = 0;
        int attack = 0;
        int defense = 0;
        int skillBonus = 0;
        int skillBase = 0;
        int damage;
        if (direction == 0) {
            if (skill == 0) {
                // spread is a roll between the attacker's gear stat 0 and gear stat 1, inclusive.
                // Example: level 6, strength 9, no strength gear and gear stats 3..7 give 2 + 3 +
                // (3..7), which is 8..12.
                spread = sumStatOverSlots(attacker, 0) + source.nextInt(sumStatOverSlots(attacker, 1) - sumStatOverSlots(attacker, 0) + 1);
                damage = GameState.level[attacker] / 3 + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7)) / 3 + spread;
            } else {
                // skillBase feeds computeSkillPower; the skill level is read from byte (skill - 1)
                // * 3 + 1 of the member's skills row.
                skillBase = GameState.level[attacker] / 3 + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8)) / 2 + 1;
                damage = computeSkillPower(skillBase, attacker, skill, GameState.skills[attacker][(skill - 1) * 3 + 1]);
            }
        } else {
            // For a unit attacking, spread comes from the defender's gear stats 2 and 3 and is
            // added to the defence, not to the attack.
            spread = sumStatOverSlots(defender, 2) + source.nextInt(sumStatOverSlots(defender, 3) - sumStatOverSlots(defender, 2) + 1);
            if (skill == 0) {
                attack = units[attacker].level / 2 + units[attacker].stats[9] / 3 + flatBonus;
                // Example: a level 10 unit with stats[9] 12 gets attack 5 + 4 + 2 = 11, scaled to
                // 13..15 by the 120..140 percent roll.
                attack = attack * (120 + source.nextInt(21)) / 100;
                defense = GameState.level[defender] / 3 + (GameState.strength[defender] + sumStatOverSlots(defender, 7)) / 3 + spread;
            } else {
                skillBonus = 0;
                if ((skill == 3) || (skill == 4) || (skill == 5)) {
                    skillBonus = 5;
                } else {
                    if ((skill == 2) || (skill == 6)) {
                        skillBonus = 10;
                    } else {
                        if (skill == 7) {
                            skillBonus = 15;
                        } else {
                            if (skill == 8) {
                                skillBonus = 20;
                            }
                        }
                    }
                }
                attack = units[attacker].level / 2 + units[attacker].stats[10] / 3 + flatBonus;
                attack = attack * (100 + skillBonus + source.nextInt(21)) / 100;
                defense = GameState.level[defender] / 3 + (GameState.magic[defender] + sumStatOverSlots(defender, 8)) / 3 + spread;
            }
            // Example: that attack against a level 3 member with strength 6, no gear and spread 0
            // (defence 1 + 2 = 3) deals 10..12.
            damage = attack - defense;
        }
        // The order matters. The floor of 2 comes first, then state 104 zeroes the damage,
        // then a nonzero difficulty overrides both.
        if (damage < 2) {
            damage = 2;
        }
        if (state == STATE_TUTORIAL_BATTLE) {
            damage = 0;
        }
        if (scriptedFighter != 0) {
            // Difficulty 100 always deals 30. Any other nonzero difficulty deals 100 only when it
            // equals attacker + 1 and scriptedSkill equals the skill; otherwise it deals 0.
            if (scriptedFighter == 100) {
                damage = 30;
            } else {
                if ((scriptedFighter == attacker + 1) && (scriptedSkill == skill)) {
                    damage = 100;
                } else {
                    damage = 0;
                }
            }
        }
        return damage;
    }

	/**
	 * For units, stats[8] loses the damage and stats[11] stores it. Members have skill damage
	 * reduced by their gear stat 4 percentage before memberState[target][7] records it.
	 */
	void applyDamage(int direction,int target,int skill,int damage)
	{
		if(direction==0) // Enemy
		{
			units[target].stats[11] = damage;
			units[target].stats[8] -= damage;
		}
		else // Player
		{
			if(skill!=0)
			{
				// Example: gear stat 4 totalling 20 cuts 50 to 40. A result of 0 or 1 becomes 1.
				damage = damage * (100 - sumStatOverSlots(target,4)) / 100;
				if(damage<2) damage = 1; // Minimum damage is 1
			}
		
			// Apply Damage
			memberState[target][7] = damage; // Hit_Damage
			// Hit damage is still recorded in memberState, but HP is not reduced while cheatMode is
			// set.
			if(!cheatMode) GameState.hp[target] -= damage;
		}
	}	
	
	/**
	 * The sum uses only the unit's level: a level 6 unit adds 36 / 2 + 6 = 24 to battleExp.
	 */
	void addExperience(int member,int unit)
	{
		// add experience
		battleExp += units[unit].level * units[unit].level / 2 + units[unit].level;
	}
	
	/**
	 * Below level 99, raises the level by one, grows base HP and MP by a per-member amount plus
	 * 0..2, raises magic and strength, and adds one skill point. HP and MP are refilled and
	 * charFlags cleared even at level 99.
	 */
	void levelUp(int member)
	{		
		if(GameState.level[member]<99) // Stop at 99
		{
			GameState.level[member]++;		
		
			// Increase stats
			// Hp
			GameState.baseHp[member] += (member==0?9:(member==1?6:7)) + source.nextInt(3);
			GameState.baseMp[member] += (member==0?5:(member==1?8:7)) + source.nextInt(3);

			if(member==0) // Player
			{
				GameState.magic[member] += 2;
				GameState.strength[member] += 1;
			}
			else if(member==1) // Gwyn
			{
				GameState.magic[member] += 1;
				GameState.strength[member] += 2;
			}
			else if(member==2)
			{
				GameState.magic[member] += 1;
				GameState.strength[member] += 1;
				
				// Member 2's extra point alternates: an even new level gives magic and an odd one
				// strength.
				if(GameState.level[member]%2==0) GameState.magic[member] += 1;
				else GameState.strength[member] += 1;
			}
			
			GameState.skillPoints[member] += 1;
		}		
		
		// hp and mana are set to base plus gear totals, so a level-up fully restores both.
		GameState.hp[member] = (short)(GameState.baseHp[member] + sumStatOverSlots(member,5)); // eff_stat_hp
		GameState.mana[member] = (short)(GameState.baseMp[member] + sumStatOverSlots(member,6)); // eff_stat_mp
		GameState.charFlags[member] = 0;
	}
	
	/**
	 * basePower comes from computeDamage. Each member and skill pair widens its minimum and
	 * maximum by a step per level, and pairs not listed return 0.
	 */
	int computeSkillPower(int basePower,int member,int skill,int skillLevel)
	{
		int i,power,minPower,maxPower;
		power = 0;
		minPower = 0; maxPower = 0;
		
		if(member==0) // General Attack - 1, 2, 3, 4
		{
			if(skill==1)
			{
				minPower = 10; maxPower = 15;
				// Both bounds grow by the sum of (i-1)*step for each level. For level 3, skill 1
				// gives minPower = 10+0+7+14 = 31 and maxPower = 15+0+10+20 = 45.
				for(i=1;i<=skillLevel;i++)
				{
					minPower += (i-1) * 7; maxPower += (i-1) * 10;
				}
				// nextInt(maxPower-minPower+1) makes the roll inclusive, so the result falls between
				// basePower+minPower and basePower+maxPower.
				power = basePower + minPower + source.nextInt(maxPower-minPower+1);
			}
			else if(skill==2)
			{
				minPower = 9; maxPower = 14;
				for(i=1;i<=skillLevel;i++)
				{
					minPower += (i-1) * 6; maxPower += (i-1) * 9;
				}
				// This skill adds only half of basePower, unlike skills 1 and 3.
				power = basePower/2 + minPower + source.nextInt(maxPower-minPower+1);				
			}
			else if(skill==3)
			{
				minPower = 25; maxPower = 45;
				for(i=1;i<=skillLevel;i++)
				{
					minPower += (i-1) * 5; maxPower += (i-1) * 7;
				}
				power = basePower + minPower + source.nextInt(maxPower-minPower+1);
			}
			else if(skill==4)
			{
				// The roll bound simplifies to nextInt(L) for level L, since 2 + 7(L - 1) - (1 +
				// 6(L - 1)) = L. Level 3 gives basePower / 3 + 13 + 0..2.
				power = basePower/3 + 1 + (skillLevel-1) * 6 + source.nextInt(2 + (skillLevel-1) * 7 - (1 + (skillLevel-1) * 6));
			}
		}
		else if(member==1) // Slash Attack - 1, 2, 3, 4, 5
		{
			if(skill==1)
			{
				minPower = 1; maxPower = 5;
				for(i=1;i<=skillLevel;i++)
				{
					minPower += (i-1)*10; maxPower += (i-1)*14;
				}
				power = basePower + minPower + source.nextInt(maxPower-minPower+1);
			}
			else if(skill==2)
			{
				minPower = 1; maxPower = 7;
				for(i=1;i<=skillLevel;i++)
				{
					minPower += (i-1)*9; maxPower += (i-1)*15;
				}
				power = basePower + minPower + source.nextInt(maxPower-minPower+1);				
			}
			else if(skill==3)
			{
				minPower = 1; maxPower = 5;
				for(i=1;i<=skillLevel;i++)
				{
					minPower += (i-1)*7; maxPower += (i-1)*8;
				}
				power = basePower + minPower + source.nextInt(maxPower-minPower+1);
			}
			else if(skill==4)
			{
				// The bound simplifies to 30 + 14(L - 1), so level 1 gives basePower + 20 + 0..29.
				power = basePower + 20 + (skillLevel-1) * 26 + source.nextInt(50 + (skillLevel-1) * 40 - (20 + (skillLevel-1) * 26));
			}
			else if(skill==5)
			{
				// The bound simplifies to 20 + 2(L - 1), so level 1 gives basePower + 20 + 0..19.
				power = basePower + 20 + (skillLevel-1) * 30 + source.nextInt(40 + (skillLevel-1) * 32 - (20 + (skillLevel-1) * 30));
			}				
		}
		else if(member==2) // Magical Attack - 1, 5
		{
			if(skill==1)
			{
				minPower = 2; maxPower = 8;
				for(i=1;i<=skillLevel;i++)
				{
					minPower += (i-1)*13; maxPower += (i-1)*17;
				}
				power = basePower + minPower + source.nextInt(maxPower-minPower+1);
			}
			else if(skill==5)
			{
				// The bound simplifies to 30 + 4(L - 1), so level 1 gives basePower + 50 + 0..29.
				power = basePower + 50 + (skillLevel-1) * 36 + source.nextInt(80 + (skillLevel-1) * 40 - (50 + (skillLevel-1) * 36));
			}			
		}
		return power;
	}
	
	/**
	 * side 0 heals party members through member 2's skills; any other side restores 20 percent of
	 * a unit's maximum HP.
	 */
	void applyRegen(int side,int skill,int target)
	{
		int healPower;
		if(side==0) // Player
		{
			// healPower depends on unit 2's level and attack, whichever unit receives the
			// heal.
			healPower = GameState.level[2]/2 + (GameState.magic[2]+sumStatOverSlots(2,8))/3 + 1;
		
			switch(skill)
			{
			case 1: // Restore HP
				// The level is read from skills[2][skill * 3 + 1]. Example: healPower 10 and level
				// 2 give 20 * (20 + 60) / 100 = 16 HP, capped at base plus gear stat 5.
				GameState.hp[target] += healPower*2 * (20 + GameState.skills[2][skill*3 + 1]*30)/100;
				if(GameState.hp[target] > GameState.baseHp[target] + sumStatOverSlots(target,5))
					GameState.hp[target] = (short)(GameState.baseHp[target] + sumStatOverSlots(target,5));
				break;			
			case 2: // Restore MP
				GameState.mana[target] += healPower*2 * (20 + GameState.skills[2][skill*3 + 1]*20)/100;
				if(GameState.mana[target] > GameState.baseMp[target] + sumStatOverSlots(target,6))
					GameState.mana[target] = (short)(GameState.baseMp[target] + sumStatOverSlots(target,6));
				break;
			case 3: // Restore HP of every living unit
				for(int j=0;j<3;j++)
				{
					// memberState[j][0] values 6 and 7 mark units that must not be healed; 7 is the
					// state that a revive item requires.
					if(GameState.partyFlags[j]!=0 && memberState[j][0]!=6 && memberState[j][0]!=7)
					{
						// The group heal has no fixed 20 percent base: healPower 10 at level 2
						// gives 20 * 60 / 100 = 12 to each living member.
						GameState.hp[j] += healPower*2 * (GameState.skills[2][skill*3 + 1]*30)/100;
						if(GameState.hp[j]>GameState.baseHp[j] + sumStatOverSlots(j,5))
							GameState.hp[j] = (short)(GameState.baseHp[j] + sumStatOverSlots(j,5));
					}
				}			
				break;
			}
		}
		else // Enemy
		{
			// stats[12] is the unit's maximum HP: 150 restores 30, capped at 150.
			units[target].stats[8] += units[target].stats[12] * 20 / 100; 

			if(units[target].stats[8] > units[target].stats[12])	
				units[target].stats[8] = units[target].stats[12];
		}
	}
	
	/**
	 * Each cost grows by 20, 25 or 30 percent per level above 1, truncated at every step: member 0
	 * skill 1 at level 3 goes 5, 6, 7. Unlisted skills, and any call while scriptedFighter is set,
	 * cost 0.
	 */
	int skillCost(int member,int skillLevel,int skill)
	{
		int cost = 0; 
		
		// Everything in whole numbers, no floating point decimals
		if(scriptedFighter==0)
		{
			if(member==0)
			{
				if(skill==1)
				{
					cost = 5;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 130 / 100;
				}
				else if(skill==2)
				{
					cost = 7;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 130 / 100;
				}
				else if(skill==3)
				{
					cost = 10;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 120 / 100;
				}
				else if(skill==4)
				{
					cost = 15;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 120 / 100;
				}									
			}
			else if(member==1)
			{
				if(skill==1)
				{
					cost = 7;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 130 / 100;
				}
				else if(skill==2)
				{
					cost = 9;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 120 / 100;
				}
				else if(skill==3)
				{
					cost = 12;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 130 / 100;
				}
				else if(skill==4)
				{
					cost = 15;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 130 / 100;
				}
				else if(skill==5)
				{
					cost = 20;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 120 / 100;
				}
			}
			else if(member==2)
			{
				if(skill==1)
				{
					cost = 7;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 120 / 100;
				}
				else if(skill==2 || skill==4)
				{
					cost = 15;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 130 / 100;					
				}
				else if(skill==3)
				{
					cost = 18;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 130 / 100;
				}
				else if(skill==5)
				{
					cost = 20;
					for(int j=0;j<skillLevel-1;j++) cost = cost * 125 / 100;
				}
			}
		}

		// Skills cost nothing in the tutorial fight (state 104)
		if(state==STATE_TUTORIAL_BATTLE) cost = 0;

		// The state 104 override is applied last, so it wins over every other branch.
		return cost;
	}
	
	// Sum of a member's stat over the three equipped slots
	int sumStatOverSlots(int member,int stat)
	{
		int total = 0;
		for(int i=0;i<3;i++)
		{
			// Equipped slots sit at 30 + member*3 + slot, so unit 1's weapon, armor and item are
			// slots 33, 34 and 35.
			total += sumStatOfSlot(30+member*3+i,stat);
		}// Next i (For each slot)	
				
		return total;
	}
	
	// A stat of the item in one inventory row, with its bonuses
	int sumStatOfSlot(int row,int stat)
	{
		int total = 0;
		// Slot row layout: [0] item ID (111 = empty), [1] stack count, [2] enhancement count,
		// [3..19] per-bonus repeat counts; each repeat adds itemStats[89+i][stat] once.
		if(GameState.inventory[row][0]!=111)
		{
			// Example: an item whose column 3 + 4 holds 2 adds itemStats[93][stat] twice. A column
			// at 111 adds nothing.
			total = GameState.itemStats[GameState.inventory[row][0]][stat];
				
			if(GameState.inventory[row][2]!=111)
			{
				for(int i=0;i<17;i++)
				{
					if(GameState.inventory[row][3+i]!=111)
					{
						for(int j=0;j<GameState.inventory[row][3+i];j++)
							total += GameState.itemStats[89+i][stat];
					}// Next
				}// Next					
			}
		}
		return total;
	}		
	
	/**
	 * Empty rows (111) are accepted for every slot. Weapons use ten-ID bands per member (9..18,
	 * 19..28, 29..38), armour is 39..58 and personal items 59..88 for everyone.
	 */
	boolean isEquippable(int member,int equipSlot,int row)
	{
		boolean result = false;
		
		if(equipSlot==0) // Weapon
		{
			if(GameState.inventory[row][0]==111 || (member==0 && (GameState.inventory[row][0]>=9 && GameState.inventory[row][0]<=18)) ||
				(member==1 && (GameState.inventory[row][0]>=19 && GameState.inventory[row][0]<=28)) ||
				(member==2 && (GameState.inventory[row][0]>=29 && GameState.inventory[row][0]<=38)))
				result = true;
		}
		else if(equipSlot==1) // Armor
		{
			if(GameState.inventory[row][0]==111 || (GameState.inventory[row][0]>=39 && GameState.inventory[row][0]<=58)) result = true;
		}
		else if(equipSlot==2) // Personal Item
		{
			if(GameState.inventory[row][0]==111 || (GameState.inventory[row][0]>=59 && GameState.inventory[row][0]<=88)) result = true;
		}	

		return result;
	}
	
	/**
	 * IDs 0..7 are consumables: ID 7 needs the member in state 7, and the others need a member in
	 * neither 6 nor 7. For other IDs the equipment band decides and dragY records the slot. Item 8
	 * and IDs above 88 give false.
	 */
	boolean canUseSlot(int member,int row)
	{
		boolean result = false;

		if(GameState.inventory[row][0]>=0 && GameState.inventory[row][0]<=7) // Consumable
		{
			if(GameState.inventory[row][0]==7) // Use on a defeated ally
			{
				if(memberState[member][0]==7) result = true;
			}
			else
			{
				if(memberState[member][0]!=6 && memberState[member][0]!=7) result = true; // For living units
			}
		}
		else if(GameState.inventory[row][0]==111 || (member==0 && (GameState.inventory[row][0]>=9 && GameState.inventory[row][0]<=18)) ||
			(member==1 && (GameState.inventory[row][0]>=19 && GameState.inventory[row][0]<=28)) ||
			(member==2 && (GameState.inventory[row][0]>=29 && GameState.inventory[row][0]<=38))) // Weapon
		{
			// An empty row (111) matches the weapon test first, so it gives dragY 0.
			dragY = 0;
			result = true;
		}
		else if(GameState.inventory[row][0]!=111 && (GameState.inventory[row][0]>=39 && GameState.inventory[row][0]<=58)) // Armor
		{
			dragY = 1;
			result = true;
		}
		else if(GameState.inventory[row][0]==111 || (GameState.inventory[row][0]>=59 && GameState.inventory[row][0]<=88)) // Item
		{
			dragY = 2;
			result = true;
		}
		return result;
	}
	
	/**
	 * IDs 0..8 count as consumables here, one more than in canUseSlot. Equipment swaps the row
	 * arrays themselves: picked keeps the old reference, so the equipped slot and the inventory
	 * row trade places with their enhancement columns. HP and MP are capped and the rows re-sorted
	 * afterwards.
	 */
	void useSlotItem(int member,int equipSlot,int row)
	{
		byte picked[] = GameState.inventory[row];

		if(GameState.inventory[row][0]>=0 && GameState.inventory[row][0]<=8) // Consumable
		{
			if(GameState.inventory[row][0]==7) // Revive a defeated unit
			{
				// Replace data to restore back to living
				GameState.hp[member] = (short)(GameState.baseHp[member] + sumStatOverSlots(member,5));	
				memberState[member][0] = 0;
				memberState[member][1] = 0;
				if(member==0) memberState[member][3] = -7;
				else memberState[member][3] = -3;				
				memberState[member][4] = 0;
				memberState[member][6] = 0;
				canAct[member] = true;
				
				// The revived member gets the starting line position for its current place: 60, 25
				// or -10, as in createEnemies.
				if(orderPlace[member]==0)
				{
					memberState[member][2] = 60;
				}
				else if(orderPlace[member]==1)
				{
					memberState[member][2] = 25;
				}
				else if(orderPlace[member]==2)
				{
					memberState[member][2] = -10;
				}
				
				// With two active members after the revive, a revived member at place 2 moves
				// forward by sending the member at place 1 back.
				if(countActiveMembers()==2 && orderPlace[member]==2) sendToBack(activeOrder[1]);	
			}
			else
			{
				// Restore HP/MP
				GameState.hp[member] += GameState.itemStats[GameState.inventory[row][0]][5];
				GameState.mana[member] += GameState.itemStats[GameState.inventory[row][0]][6];
			}
		
			// One unit is taken from the stack. At 0 the ID becomes 111 so the row reads as empty;
			// the other columns keep their old values.
			GameState.inventory[row][1]--;
			if(GameState.inventory[row][1]==0) GameState.inventory[row][0] = 111;			
		}
		else // Equipment
		{
			// For equipment the row arrays are swapped by reference, so no bytes are copied.
			GameState.inventory[row] = GameState.inventory[30+member*3+equipSlot];
			GameState.inventory[30+member*3+equipSlot] = picked;
		}

		if(GameState.hp[member]>GameState.baseHp[member] + sumStatOverSlots(member,5)) 
			GameState.hp[member] = (short)(GameState.baseHp[member] + sumStatOverSlots(member,5)); // eff_stat_hp
		if(GameState.mana[member]>GameState.baseMp[member] + sumStatOverSlots(member,6)) 
			GameState.mana[member] = (short)(GameState.baseMp[member] + sumStatOverSlots(member,6)); // eff_stat_mp
		
		// Sorting after every use keeps consumables first, which findItemSlot and findItemRange
		// rely on.
		sortItems();		
	}
	
	/**
	 * The last nine rows, used for equipment from row 30 on, are not searched. With spend false it
	 * only reports whether the item is carried. With spend true it takes one, clears the row when
	 * the count reaches 0 and re-sorts.
	 */
	boolean consumeItem(int itemID,boolean spend)
	{
		boolean found = false;
		for(int i=0;i<GameState.inventory.length-9;i++)
		{
			if(GameState.inventory[i][0]==itemID)
			{
				found = true;
				if(spend)
				{
					GameState.inventory[i][1]--;
						
					if(GameState.inventory[i][1]<=0)
					{
						clearSlot(i);
					}
					
					sortItems();// Clean up
				}
				break;
			}
		}		
		return found;
	}
	
	/**
	 * Returns 99 when nothing matches. The scan stops at the first ID above 8, so it relies on
	 * sortItems keeping consumables first. Item 6 matches both kind 0 and kind 1.
	 */
	int findItemSlot(int kind)
	{
		// First row holding an item of the kind: 0 an HP potion (0..2 or 6), 1 an MP potion
		// (3..5 or 6), 2 item 8
		int slot = 99;	
		for(int i=0;i<GameState.inventory.length-9;i++)
		{
			if(kind==0 && (GameState.inventory[i][0]>=0 && GameState.inventory[i][0]<=2 || GameState.inventory[i][0]==6))
			{
				slot = i;
				break;
			}
			else if(kind==1 && (GameState.inventory[i][0]>=3 && GameState.inventory[i][0]<=5 || GameState.inventory[i][0]==6))
			{
				slot = i;
				break;
			}
			else if(kind==2 && GameState.inventory[i][0]==8)
			{
				slot = i;
				break;						
			}
			else if(GameState.inventory[i][0]>8) break;
		}
		return slot;	
	}
	
	/**
	 * Stackable IDs 0..8 fit when a stack of that ID holds fewer than 99 or a row is empty; any
	 * other ID needs an empty row.
	 */
	boolean hasRoomFor(int itemID)
	{
		boolean result = false;
		for(int i=0;i<GameState.inventory.length-9;i++)
		{
			if(itemID>=0 && itemID<=8)
			{
				if(GameState.inventory[i][0]==itemID && GameState.inventory[i][1]<99)
				{
					result = true;
					break;
				}
				else if(GameState.inventory[i][0]==111)
				{
					result = true;
					break;
				}
			}
			else
			{
				if(GameState.inventory[i][0]==111)
				{
					result = true;
					break;
				}
			}
		}	
		return result;	
	}
	
	/**
	 * Sorts rows 0..29 by item ID, so consumables come first, then equipment and quest items, and
	 * empty rows (111) last. Rows 30 and up are never moved. Whole row arrays are swapped, so each
	 * item keeps its count and bonus columns.
	 */
	void sortItems()
	{
		boolean swapped = true;
		byte row[];

		// Bubble Sort
		while(swapped)
		{
			swapped = false;
			for(int i=0;i<29;i++)
			{
				if(GameState.inventory[i][0] > GameState.inventory[i+1][0])
				{
					row = GameState.inventory[i];
					GameState.inventory[i] = GameState.inventory[i+1];
					GameState.inventory[i+1] = row;
					swapped = true;
				}
			}
		}		
	}
	
	/**
	 * Scans the first 30 rows, which sortItems keeps in ID order, and finds the run of rows
	 * matching the list and category. The first row past the run stops the scan, and rangeEnd is
	 * set to 30 if nothing stops it.
	 */
	int findItemRange(int list,int category,int member)
	{
		rangeStart = 0;
		rangeEnd = 0;
		rangeLength = 0;
		
		for(int i=0;i<30;i++)
		{
			byte itemId = GameState.inventory[i][0];
		
			if(list==0) // Consumable Inventory
			{
				if(rangeStart==0 && (itemId>=0 && itemId<=8)) rangeStart = i+1;
				if(itemId>8)
				{
					rangeEnd = i;
					break;
				}
			}
			else if(list==1) // Equipment Inventory
			{
				if(category==0) // All Weapons
				{
					if(rangeStart==0 && itemId>=9 && itemId<89) rangeStart = i+1;
					if(itemId>=89)
					{
						rangeEnd = i;
						break;
					}				
				}
				else if(category==1) // Weapons of member Z
				{
					// Weapon bands are ten IDs wide: member Z uses 9+10*Z up to 18+10*Z,
					// matching the ranges in isEquippable.
					if(rangeStart==0 && itemId>=9+10*member && itemId<19+10*member) rangeStart = i+1;
					if(itemId>=19+10*member)
					{
						rangeEnd = i;
						break;
					}							
				}
				else if(category==2) // Armor
				{
					if(rangeStart==0 && (itemId>=39 && itemId<59)) rangeStart = i+1;
					if(itemId>=59)
					{
						rangeEnd = i;
						break;
					}							
				}
				else if(category==3) // Items
				{
					if(rangeStart==0 && itemId>=59 && itemId<89) rangeStart = i+1;
					if(itemId>=89)
					{
						rangeEnd = i;
						break;
					}							
				}										
			}
			else if(list==2) // Quests
			{
				if(rangeStart==0 && itemId>=89) rangeStart = i+1;
				if(itemId>105)
				{
					rangeEnd = i;
					break;
				}
			}	
			
			// Upper Limit
			if(i==29 && rangeEnd==0)
			{
				rangeEnd = 30;
			}			
		}	
		
		// Example: IDs [0, 3, 3, 12, ...] with list 0 give rangeStart 1, rangeEnd 3 and a length
		// of 3 - 1 + 1 = 3. With no matching row the length stays 0.
		if(rangeStart!=0) rangeLength = rangeEnd - rangeStart + 1;
			
		return rangeLength;
	}
	
	void updateQuestLog(byte quest,boolean add)
	{
		// Adds a quest to the quest log or removes it
		if(add) // Add Queue
		{
			// Adding writes into the first 0 entry and does not check for the quest already being
			// present; a full log leaves the quest out.
			for(int i=0;i<GameState.quests.length;i++)
			{
				if(GameState.quests[i]==0)
				{
					GameState.quests[i] = quest;
					break;
				}
			}
		}
		else // Remove Queue
		{
			// Clears the item and shifts the following items to the left; the last entry has none
			if(GameState.quests[GameState.quests.length-1] == quest) GameState.quests[GameState.quests.length-1] = 0;
			// Example: removing 4 from [2, 4, 5, 0] gives [2, 5, 0, 0]. The shift moves one entry
			// per index and stops at the first pair of zeros.
			for(int i=0;i<GameState.quests.length-1;i++)
			{
				if(GameState.quests[i] == quest) GameState.quests[i] = 0;
				if(GameState.quests[i] == 0)
				{
					if(GameState.quests[i+1] == 0) break;
					else
					{
						GameState.quests[i] = GameState.quests[i+1];
						GameState.quests[i+1] = 0;
					}
				}
			}
		}
	}
	
	/**
	 * Stackable IDs are 0..8 and the quest items 89..105: a stack below 99 grows by one, otherwise
	 * the first empty row takes the item. Other IDs always take a new row. With bought set, ten
	 * times the item's value in itemStats column 12 is taken from gold after the loop.
	 */
	void addItem(int itemID,boolean bought)
	{
		for(int i=0;i<GameState.inventory.length-9;i++)
		{
			if(itemID>=0 && itemID<=8 || itemID>=89 && itemID<=105)
			{
				if(GameState.inventory[i][0]==itemID && GameState.inventory[i][1]<99) // Stack
				{
					GameState.inventory[i][1]++;
					break;
				}
				else if(GameState.inventory[i][0]==111)
				{
					GameState.inventory[i][0] = (byte)itemID;	
					// A new row's count starts at 0 from clearSlot, so incrementing it gives 1.
					GameState.inventory[i][1]++;
					break;
				}
			}
			else
			{
				if(GameState.inventory[i][0]==111)
				{
					GameState.inventory[i][0] = (byte)itemID;
					
					// Randomly enhance the equipment
					if(!bought)
					{
						// Found gear outside 59..70 has a 1-in-2 chance of bonuses: roll 9 gives
						// 4, 7..8 give 3, 4..6 give 2 and 0..3 give 1. Each bonus picks a column
						// 0..16 and adds to it, and [2] ends equal to the number of bonuses.
						if((itemID<59 || itemID>70) && (source.nextInt(2)==1))
						{
							int roll = source.nextInt(10);
							int quantity = 0;							
							if(roll==9) quantity = 4;
							else if(roll==8 || roll==7) quantity = 3;
							else if(roll==6 || roll==5 || roll==4) quantity = 2;
							else quantity = 1;								

							byte selection[] = new byte[4];
							
							for(int k=0;k<quantity;k++)
							{
								selection[k] = (byte)source.nextInt(17);
								GameState.inventory[i][2] = (byte)(k+1);								

								if(GameState.inventory[i][3+selection[k]]==111) GameState.inventory[i][3+selection[k]] = 1;
								else GameState.inventory[i][3+selection[k]]++;
							}								
						}							
					}					
					break;
				}
			}
		}
		
		// Deduct the price
		if(bought)
		{
			// Only purchases, which pass bought = true, cost gold: ten times
			// itemStats[itemID][12]. Purchased gear is never randomly enhanced.
			GameState.gold -= GameState.itemStats[itemID][12]*10;
		}
	}	

    /**
     * A row qualifies when its ID is in 9..58, 71..85 or 89..105 and its enhancement count [2] is
     * empty (111) or below 100. Mode 0 accepts any such row.
     */
    boolean canPair(int mode, int row) {
        boolean result = false;
        if (((GameState.inventory[row][0] <= 8 || GameState.inventory[row][0] > 58)
                && (GameState.inventory[row][0] <= 70 || GameState.inventory[row][0] > 85)
                && (GameState.inventory[row][0] < 89 || GameState.inventory[row][0] > 105))
                || (GameState.inventory[row][2] != 111 && GameState.inventory[row][2] >= 100))
            ;
        else {
            // Mode 1 also needs a row other than slots[0], with exactly one of the pair holding an
            // ID of 89 or above.
            if (mode == 0)
                result = true;
            else if (mode == 1 && slots[0] != row) {
                if ((GameState.inventory[slots[0]][0] < 89 || GameState.inventory[row][0] >= 89
                        || (GameState.inventory[row][2] != 111 && GameState.inventory[row][2] >= 100))
                        && (GameState.inventory[slots[0]][0] >= 89 || GameState.inventory[row][0] < 89))
                    ;
                else
                    result = true;
            }
        }
        return result;
    }

    /**
     * The row holding the ID of 89 or above is the material and the other is the gear. rollChance
     * on the gear's count [2] decides the result. Success raises [2] and the bonus column, records
     * the gear row in slots[2] and returns 6. Failure clears the gear row and returns 7. Either
     * way one material is used, and 0 is returned when neither ID is 89 or above.
     */
    int enhanceItem() {
        int outcome = 0;
        if (GameState.inventory[slots[0]][0] >= 89) {
            if (rollChance(GameState.inventory[slots[1]][2])) {
                if (GameState.inventory[slots[1]][2] == 111) {
                    GameState.inventory[slots[1]][2] = 1;
                    // Material IDs 89..105 map to columns 3..19, the 17 bonus columns
                    // sumStatOfSlot reads; material 93 uses column 7.
                    GameState.inventory[slots[1]][3 + (GameState.inventory[slots[0]][0] - 89)] = 1;
                } else {
                    GameState.inventory[slots[1]][2]++;
                    if (GameState.inventory[slots[1]][3 + (GameState.inventory[slots[0]][0] - 89)] == 111) {
                        GameState.inventory[slots[1]][3 + (GameState.inventory[slots[0]][0] - 89)] = 1;
                    } else {
                        GameState.inventory[slots[1]][3 + (GameState.inventory[slots[0]][0] - 89)]++;
                    }
                }
                slots[2] = slots[1];
                GameState.inventory[slots[0]][1]--;
                if (GameState.inventory[slots[0]][1] <= 0) {
                    clearSlot(slots[0]);
                }
                outcome = 6;
            } else
            {
                // On failure the gear row is cleared entirely, losing the item and all its
                // bonuses.
                GameState.inventory[slots[0]][1]--;
                if (GameState.inventory[slots[0]][1] <= 0) {
                    clearSlot(slots[0]);
                }
                clearSlot(slots[1]);
                outcome = 7;
            }
        } else if (GameState.inventory[slots[1]][0] >= 89) {
            if (rollChance(GameState.inventory[slots[0]][2])) {
                if (GameState.inventory[slots[0]][2] == 111) {
                    GameState.inventory[slots[0]][2] = 1;
                    GameState.inventory[slots[0]][3 + (GameState.inventory[slots[1]][0] - 89)] = 1;
                } else {
                    GameState.inventory[slots[0]][2]++;
                    if (GameState.inventory[slots[0]][3 + (GameState.inventory[slots[1]][0] - 89)] == 111) {
                        GameState.inventory[slots[0]][3 + (GameState.inventory[slots[1]][0] - 89)] = 1;
                    } else {
                        GameState.inventory[slots[0]][3 + (GameState.inventory[slots[1]][0] - 89)]++;
                    }
                }
                slots[2] = slots[0];
                GameState.inventory[slots[1]][1]--;
                if (GameState.inventory[slots[1]][1] <= 0) {
                    clearSlot(slots[1]);
                }
                outcome = 6;
            } else
            {
                clearSlot(slots[0]);
                GameState.inventory[slots[1]][1]--;
                if (GameState.inventory[slots[1]][1] <= 0) {
                    clearSlot(slots[1]);
                }
                outcome = 7;
            }
        }
        return outcome;
    }

    /**
     * 111 (never enhanced) and counts 0..3 always succeed. Counts 4..10 succeed with a chance of
     * (13 - value) in 10, so 4 gives 90% and 10 gives 30%. Counts 11..29 give 30% and 30 or more
     * 20%.
     */
    boolean rollChance(int value) {
        boolean result = false;
        int bias;
        if (value == 111) {
            result = true;
        } else {
            bias = source.nextInt(10);
            if (value < 4) {
                result = true;
            } else if (value < 11) {
                if (bias < 10 - (value - 3)) {
                    result = true;
                }
            } else if (value >= 11 && value < 30) {
                if (bias < 3) {
                    result = true;
                }
            } else {
                if (bias < 2) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * All 20 columns get 111, then the count is set to 0, so an empty row has ID 111 and count 0,
     * as addItem expects.
     */
    void clearSlot(int slot) {
        for (int col = 0; col < 20; col++) {
            GameState.inventory[slot][col] = 111;
        }
        GameState.inventory[slot][1] = 0;
    }

    /**
     * A d10 splits the kinds as 20% kind 1, 20% kind 2, 20% kind 3 and 40% kind 4. The random
     * member 0..2 picks the weapon band.
     */
    void openChest()
    {
        // rollItem runs with whatever group checkTalk set just before the call.
        int roll = source.nextInt(10);
        int member = source.nextInt(3);
        if (roll == 0 || roll == 1) {
            code = rollItem(1, member);
        } else if (roll == 2 || roll == 3) {
            code = rollItem(2, member);
        } else if (roll == 4 || roll == 5) {
            code = rollItem(3, member);
        } else {
            code = rollItem(4, member);
        }
        // Marks the current entry as visited in flags 30 and up. The index is 30 plus
        // GameState.area.
        GameState.flags[30 + GameState.area] = 1;
        // The flag index matches the one checkTalk tests before opening, so each area's chest
        // opens once per save.
        phase2 = 0;
        group = 1;
        // The chest rolls with group 1, which selects the weakest items in rollItem.
        state = STATE_CHEST;
    }

    /**
     * bonus always goes into gold. One time in three an item is also rolled: roll 0 gives kind 1,
     * 1 kind 2, 2 kind 3, 3..5 kind 0 and 6..9 kind 4, using the group createEnemies set. With no
     * item, code stays 111.
     */
    void rollVictoryReward() {
        code = 111;
        GameState.gold += bonus;
        if (source.nextInt(3) == 1) {
            int roll = source.nextInt(10);
            int member = source.nextInt(3);
            if (roll == 0) {
                code = rollItem(1, member);
            } else if (roll == 1) {
                code = rollItem(2, member);
            } else if (roll == 2) {
                code = rollItem(3, member);
            } else if (roll == 3 || roll == 4 || roll == 5) {
                code = rollItem(0, member);
            } else {
                code = rollItem(4, member);
            }
        }
    }

    // picks a random result code of the given kind, weighted by the current group
    int rollItem(int kind, int member) {
        int result = 0;
        int roll = source.nextInt(10);
        // roll is drawn once up front and shared by every branch; some branches draw again. A
        // group outside 1..15 in kinds 1, 2 or 3, or an unknown kind, returns 0.
        switch (kind) {
            case 0:
                // Kind 0 ignores group and member. A roll of 9 gives 8, rolls 7 and 8 pick from 2, 5,
                // 6 or 7, rolls 4..6 give 1 or 4, and rolls 0..3 give 0 or 3.
                if (roll == 9) {
                    result = 8;
                } else if (roll == 8 || roll == 7) {
                    int sub = source.nextInt(4);
                    if (sub == 3) {
                        result = 7;
                    } else if (sub == 2) {
                        result = 6;
                    } else if (sub == 1) {
                        result = 5;
                    } else {
                        result = 2;
                    }
                } else if (roll <= 6 && roll >= 4) {
                    if (source.nextInt(2) == 1) result = 1;
                    else result = 4;
                } else {
                    if (source.nextInt(2) == 1) result = 0;
                    else result = 3;
                }
                break;
            case 1:
                // Higher groups shift kind 1 results upward. The member adds 10 per step, so group 1
                // with member 2 gives 29 or 30.
                switch (group) {
                    case 1:
                        // Example: group 1 with member 0 gives 10 on rolls 7..9 and 9 otherwise.
                        if (roll <= 9 && roll >= 7) result = 10 + member * 10;
                        else result = 9 + member * 10;
                        break;
                    case 2:
                        if (roll == 9 || roll == 8) result = 11 + member * 10;
                        else if (roll <= 7 && roll >= 5) result = 10 + member * 10;
                        else result = 9 + member * 10;
                        break;
                    case 3:
                    case 4:
                        if (roll == 9 || roll == 8) result = 12 + member * 10;
                        else if (roll <= 7 && roll >= 5) result = 11 + member * 10;
                        else result = 10 + member * 10;
                        break;
                    case 5:
                        if (roll == 9 || roll == 8) result = 13 + member * 10;
                        else if (roll == 7 || roll == 6) result = 12 + member * 10;
                        else if (roll == 5 || roll == 4) result = 11 + member * 10;
                        else result = 10 + member * 10;
                        break;
                    case 6:
                    case 7:
                        if (roll == 9 || roll == 8) result = 14 + member * 10;
                        else if (roll == 7 || roll == 6) result = 13 + member * 10;
                        else if (roll == 5 || roll == 4) result = 12 + member * 10;
                        else result = 11 + member * 10;
                        break;
                    case 8:
                        if (roll == 9 || roll == 8) result = 15 + member * 10;
                        else if (roll == 7 || roll == 6) result = 14 + member * 10;
                        else if (roll == 5 || roll == 4) result = 13 + member * 10;
                        else result = 12 + member * 10;
                        break;
                    case 9:
                    case 10:
                        if (roll == 9 || roll == 8) result = 16 + member * 10;
                        else if (roll == 7 || roll == 6) result = 15 + member * 10;
                        else if (roll == 5 || roll == 4) result = 14 + member * 10;
                        else result = 13 + member * 10;
                        break;
                    case 11:
                    case 12:
                        if (roll == 9) result = 17 + member * 10;
                        else if (roll == 8 || roll == 7) result = 16 + member * 10;
                        else if (roll <= 6 && roll >= 4) result = 15 + member * 10;
                        else result = 14 + member * 10;
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 18 + member * 10;
                        else if (roll == 8 || roll == 7) result = 17 + member * 10;
                        else if (roll == 6 || roll == 5) result = 16 + member * 10;
                        else if (roll == 4 || roll == 3) result = 15 + member * 10;
                        else result = 14 + member * 10;
                        break;
                }
                break;
            case 2:
                // Kind 2 results do not use the member; they depend only on group and roll.
                switch (group) {
                    // Example: group 2 gives 41 on rolls 8..9, 40 on 5..7 and 39 on 0..4.
                    case 1:
                        if (roll <= 9 && roll >= 7) result = 40;
                        else result = 39;
                        break;
                    case 2:
                        if (roll == 9 || roll == 8) result = 41;
                        else if (roll <= 7 && roll >= 5) result = 40;
                        else result = 39;
                        break;
                    case 3:
                    case 4:
                        if (roll <= 9 && roll >= 7) result = 43;
                        else if (roll <= 6 && roll >= 4) result = 42;
                        else result = 41;
                        break;
                    case 5:
                        if (roll == 9 || roll == 8) result = 45;
                        else if (roll == 7 || roll == 6) result = 44;
                        else if (roll == 5 || roll == 4) result = 43;
                        else result = 42;
                        break;
                    case 6:
                    case 7:
                        if (roll == 9 || roll == 8) result = 46;
                        else if (roll == 7 || roll == 6) result = 45;
                        else if (roll == 5 || roll == 4) result = 44;
                        else result = 43;
                        break;
                    case 8:
                        if (roll == 9 || roll == 8) result = 49;
                        else if (roll == 7 || roll == 6) result = 48;
                        else if (roll == 5 || roll == 4) result = 47;
                        else result = 46;
                        break;
                    case 9:
                    case 10:
                        if (roll == 9 || roll == 8) result = 52;
                        else if (roll == 7 || roll == 6) result = 51;
                        else if (roll == 5 || roll == 4) result = 50;
                        else {
                            result = 47 + source.nextInt(3);
                        }
                        break;
                    case 11:
                    case 12:
                        if (roll == 9) result = 55;
                        else if (roll == 8) result = 54;
                        else if (roll == 7) result = 53;
                        else if (roll <= 6 && roll >= 4) result = 50 + source.nextInt(3);
                        else result = 47 + source.nextInt(3);
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 58;
                        else if (roll == 8) result = 57;
                        else if (roll == 7) result = 56;
                        else if (roll == 6 || roll == 5) result = 53 + source.nextInt(3);
                        else if (roll == 4 || roll == 3) result = 50 + source.nextInt(3);
                        else result = 47 + source.nextInt(3);
                        break;
                }
                break;
            case 3:
                switch (group) {
                    case 1:
                        // Kind 3 steps through every third ID: group 1 gives 59, 62, 65 or 68.
                        result = 59 + source.nextInt(4) * 3;
                        break;
                    case 2:
                        if (roll <= 9 && roll >= 7) result = 60 + source.nextInt(4) * 3;
                        else result = 59 + source.nextInt(4) * 3;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        if (roll == 9) result = 71 + source.nextInt(6) * 3;
                        else if (roll == 8 || roll == 7) result = 61 + source.nextInt(4) * 3;
                        else if (roll <= 6 && roll >= 4) result = 60 + source.nextInt(4) * 3;
                        else result = 59 + source.nextInt(4) * 3;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        if (roll == 9) result = 72 + source.nextInt(6) * 3;
                        else if (roll == 8 || roll == 7) result = 71 + source.nextInt(6) * 3;
                        else if (roll <= 6 && roll >= 4) result = 61 + source.nextInt(4) * 3;
                        else result = 60 + source.nextInt(4) * 3;
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 73 + source.nextInt(6) * 3;
                        else if (roll == 8 || roll == 7) result = 72 + source.nextInt(6) * 3;
                        else if (roll <= 6 && roll >= 4) result = 71 + source.nextInt(4) * 3;
                        else result = 61 + source.nextInt(4) * 3;
                        break;
                }
                break;
            case 4:
                // Kind 4 gives 99..105 on rolls 7..9 (30%), otherwise 89..98. These fall in the
                // consumable type range used by enhanceItem.
                if (roll > 6) {
                    result = 99 + source.nextInt(7);
                } else {
                    result = 89 + source.nextInt(10);
                }
                break;
        }
        return result;
    }

    /**
     * Loads the text stored under "field_<id>".
     */
    String fieldName(int id) {
        String name = "";
        name = source.loadText("field_" + id);
        return name;
    }

    /**
     * Loads the text stored under "item_<id>".
     */
    String itemName(int id) {
        String name = "";
        name = source.loadText("item_" + id);
        return name;
    }

    /**
     * Every area maps to one of four looping tracks, with track 2 as the fallback. Sound index 0
     * is always passed.
     */
    void playFieldMusic(int area) {
        // Example: area 20 matches none of the first three lists and plays field_2.
        if (area == 0 || area == 9 || area == 12 || area == 15) {
            playSound("/sound/field_1.mid", true, 0);
        } else if ((area >= 3 && area <= 5) || area == 11 || (area >= 22 && area <= 25)) {
            playSound("/sound/field_3.mid", true, 0);
        } else if ((area >= 16 && area <= 18) || area == 21 || (area >= 26 && area <= 31)) {
            playSound("/sound/field_4.mid", true, 0);
        } else {
            playSound("/sound/field_2.mid", true, 0);
        }
    }

    /**
     * Quest 0 is the main story line, whose key follows chapter and step: chapter 2, step 8 gives
     * m_quest_7. A chapter outside 1..7 returns the empty string. Any other quest loads
     * s_quest_<n>.
     */
    String getQuestText(int quest) {
        String name = "";
        if (quest == 0) {
            switch (GameState.chapter) {
                case 1:
                    if (GameState.step < 2) {
                        name = source.loadText("m_quest_0");
                    } else if (GameState.step < 5) {
                        name = source.loadText("m_quest_1");
                    } else if (GameState.step < 7) {
                        name = source.loadText("m_quest_2");
                    } else {
                        name = source.loadText("m_quest_3");
                    }
                    break;
                case 2:
                    if (GameState.step < 1) {
                        name = source.loadText("m_quest_3");
                    } else if (GameState.step < 2) {
                        name = source.loadText("m_quest_4");
                    } else if (GameState.step < 7) {
                        name = source.loadText("m_quest_5");
                    } else if (GameState.step < 8) {
                        name = source.loadText("m_quest_6");
                    } else if (GameState.step < 9) {
                        name = source.loadText("m_quest_7");
                    } else if (GameState.step < 22) {
                        name = source.loadText("m_quest_8");
                    } else {
                        name = source.loadText("m_quest_9");
                    }
                    break;
                case 3:
                    if (GameState.step < 13) {
                        name = source.loadText("m_quest_10");
                    } else {
                        name = source.loadText("m_quest_11");
                    }
                    break;
                case 4:
                    if (GameState.step < 2) {
                        name = source.loadText("m_quest_11");
                    } else if (GameState.step >= 2 && GameState.step < 6) {
                        name = source.loadText("m_quest_12");
                    } else {
                        name = source.loadText("m_quest_13");
                    }
                    break;
                case 5:
                    if (GameState.step < 3) {
                        name = source.loadText("m_quest_14");
                    } else {
                        name = source.loadText("m_quest_15");
                    }
                    break;
                case 6:
                    if (GameState.step < 1) {
                        name = source.loadText("m_quest_15");
                    } else {
                        name = source.loadText("m_quest_16");
                    }
                    break;
                case 7:
                    name = source.loadText("m_quest_17");
                    break;
            }
        } else {
            name = source.loadText("s_quest_" + quest);
            if (quest == 5) {
                // Quest 5 also shows flags[62] inside a fixed suffix.
                name += " -" + "\u73b0\u5728 " + GameState.flags[62] + "\u53ea-";
            }
        }
        return name;
    }

    // index 1 and non-looping requests are ignored; playback is skipped while muted
    public void playSound(String path, boolean loop, int soundIndex) {
        // Both early returns come before soundIndex is stored, so an ignored request leaves the
        // player unchanged.
        if (soundIndex == 1) return;
        if (!loop) {
            return;
        }
        // soundIndex is stored as the player's sound index before loading.
        music.soundIndex = soundIndex;
        System.out.println("soundPlayer.sound_index = " + music.soundIndex);
        System.out.println("str = " + path);
        music.load(path, loop);
        // The track is loaded even while muted; only play() is skipped.
        if (!config.muted) {
            music.play();
        }
    }

    public void playSoundEffect(int effect) {
        // Returns at once while soundEnabled is 0; otherwise it does nothing either.
        if (GameState.soundEnabled == 0) {
            return;
        }
    }
}

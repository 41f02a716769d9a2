import javax.microedition.lcdui.Graphics;

public class Battle {

	final static int STATE_130 = 130;
	final static int STATE_131 = 131;
	final static int STATE_132 = 132;
	final static int STATE_0 = 0;
	final static int STATE_1 = 1;
	final static int STATE_2 = 2;
	final static int STATE_3 = 3;
	final static int STATE_101 = 101;
	final static int STATE_32 = 32;
	final static int STATE_35 = 35;
	final static int STATE_36 = 36;
	final static int STATE_33 = 33;
	final static int STATE_103 = 103;
	final static int STATE_37 = 37;
	final static int STATE_11 = 11;
	final static int STATE_39 = 39;
	final static int STATE_38 = 38;
	final static int STATE_102 = 102;
	final static int STATE_20 = 20;
	final static int STATE_4 = 4;
	final static int STATE_100 = 100;
	final static int STATE_104 = 104;
	final static int STATE_105 = 105;
	final static int STATE_5 = 5;
	final static int STATE_40 = 40;
	final static int STATE_41 = 41;
	final static int STATE_42 = 42;
	final static int STATE_43 = 43;
	final static int STATE_44 = 44;
	final static int STATE_45 = 45;
	final static int STATE_46 = 46;
	final static int STATE_47 = 47;
	final static int STATE_6 = 6;
	final static int STATE_7 = 7;
	final static int STATE_0_ALT = 0;
	final static int STATE_1_ALT = 1;
	final static int STATE_ACTIVE = 2;
	final static int STATE_3_ALT = 3;
	final static int STATE_4_ALT = 4;
	final static int STATE_5_ALT = 5;
	final static int STATE_6_ALT = 6;
	final static int STATE_7_ALT = 7;
	final static int STATE_8 = 8;
	final static int STATE_9 = 9;
	final static int STATE_10 = 10;
	final static int STATE_12 = 12;
	final static int STATE_13 = 13;
	final static int STATE_48 = 48;
	final static int STATE_14 = 14;
	final static int STATE_50 = 50;
	final static int STATE_15 = 15;
	final static int STATE_71 = 71;
	final static int STATE_72 = 72;
	final static int STATE_49 = 49;
	final static int STATE_16 = 16;
	final static int STATE_73 = 73;
	final static int STATE_17 = 17;
	final static int STATE_18 = 18;
	final static int STATE_19 = 19;
	final static int STATE_51 = 51;
	final static int STATE_54 = 54;
	final static int STATE_61 = 61;
	final static int STATE_62 = 62;
	final static int STATE_63 = 63;
	final static int STATE_64 = 64;
	final static int STATE_21 = 21;
	final static int STATE_22 = 22;
	final static int STATE_23 = 23;
	final static int STATE_90 = 90;
	final static int STATE_25 = 25;
	final static int STATE_26 = 26;
	final static int STATE_27 = 27;
	final static int STATE_28 = 28;
	final static int STATE_29 = 29;
	final static int STATE_30 = 30;
	static final int LIMIT = 131;
	static final int MARGIN = 4;
	RandomSource dice;
	ImageLoader game;
	GameState2 sound;

	public Sprite[] units = new Sprite[4];

	Graphics graphics;

	/** Set to 7 or 8 when a scripted encounter triggers */
	int defeatFlag;
	int pendingCount;

	int subState;

	boolean busy;
	public boolean finished;

	boolean[] engaged = new boolean[3];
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

	int mode;

	int phase;
	int lineCount;
	int stepLimit;
	int promptState;
	int tutorialCount;
	int stepCount;
	int pauseTimer;
	int idleTimer;
	boolean active2; 

	byte lastAction;
	String dialogText;
	int dialogIndex;
	byte barWidth = 22;
	int barHeight = 220;
	byte limitX = 40;

	byte chance = 50;

	byte mapCols;
	byte mapRows;

	byte sizeX, sizeY;
	int counter;
	int blockIndex;
	int dirX;
	int dirY;
	byte dragX;
	byte dragY;

	byte dragState;

	boolean gameOver;

	boolean keyHeld;
	boolean keyPressed;

	byte[] slots = {111, 111, 111};
	int dropInterval;
	byte speed;

	int[][] slotState = new int[3][8];
	/*
	0 : Character, 1 : Defend Toggle, 2 : Haste Counter
	3 : Slow Count (Negative) OR MAX HP INCREASE (Positive)
	4 : Opportunity Count, 5 : Poison Counter
	6 : Regeneration, 7 : Hit Damage
	*/
	int[] counts = new int[3];
	int[][] targetDist = new int[3][3];
	int[][] history = new int[3][4];
	byte[] kinds = {0, 0, 0};
	byte[] orders = {0, 0, 0};
	int[] delayA = {99, 0, 0};
	int[] delayB = {99, 0, 0};

	byte current;
	byte[] classes = {0, 1, 2};
	byte[] activeOrder = {0, 1, 2};
	byte saveSlot;
	byte[] buffer = new byte[3];
	byte[] buffer2 = new byte[3];
	byte savedCurrent;
	byte lastIndex;
	byte[] codes = {99, 99};
	byte[] codesTable = new byte[3];
	int cursor;

	byte difficulty;
	byte overrideSide;
	int bonus = 0;
	int code = 0;
	int group = 1;
	int combo = 0;
	byte[] moveFlag = new byte[3];
	int tick;
	int flip;
	int speed2 = 100;
	byte[][] pairsA = new byte[3][2];
	byte[][] pairsB = new byte[3][2];
	boolean animating;
	byte stageCode;
	String title;
	byte[][] table;
	byte[][] pathMap;
	byte[][] walkMap;
	byte[][] itemMap;

	SpriteSet player;
	GameConfig actions;
	public GameUpdater canvas;
	public KeyHandler cursor2;
	public CharacterStateMachine characters;
	public int screenWidth;
	public int screenHeight;
	public int halfWidth;
	public int halfHeight;
	public int index;
	public int padY;
	Settings config;
	public boolean newGameRequested = false;

	public boolean active = false;
	public boolean savedFlag;
	public int savedState;

	boolean resumeAfter = false;

	public int[] keyCodes = new int[]{19, 42};

	public boolean soundOn = false;

	public int frameDelay = 6;
	public int scrollX = 0;
	public int[] items;

	public int frameCount = 200;

	public int startX;

	public int count;

	public int score;

	public int action;

	public byte hudA = 0;
	public byte hudB = 0;
	public byte hudC = 0;
	public byte status = 0;
	public byte slot = 0;

	public int timer = -1;

	public boolean enabled = false;

	public int lineHeight = 80;
	public byte shakeX = 0;
	public byte shakeY = 0;
	public byte flashA = 0;
	public byte flashB = 0;

	Sprite[] spareUnits;

	public static boolean resumeNeeded = false;
	public static boolean screenChanged = false;
	public static boolean paused = false;
	public boolean muted = false;
	public boolean ended = false;

	public boolean firstRun = true;
	public static boolean keyAccepted = false;
	public static boolean autoBattle = false;
	public static boolean debugMode = false;
	/** True when a monster set was loaded for the current field */
	public boolean hasShadow = false;
	public boolean bigSprite = false;

	// Inventory
	int rangeStart;
	int rangeEnd;
	int rangeLength;

	public Battle(Settings settings) {
		config = settings;
		screenWidth = settings.width;
		screenHeight = settings.height;
		halfWidth = screenWidth / 2;
		halfHeight = screenHeight / 2;

		// number of 16-pixel tiles covering half the screen, rounded up
		if (halfWidth % 16 != 0) {
			sizeX = (byte) ((halfWidth / 16) + 1);
		} else {
			sizeX = (byte) (halfWidth / 16);
		}
		if (halfHeight % 16 != 0) {
			sizeY = (byte) ((halfHeight / 16) + 1);
		} else {
			sizeY = (byte) (halfHeight / 16);
		}
		// index and padY are how far the rounded-up tile span overshoots half the screen. For
		// example, a width of 176 gives halfWidth 88, sizeX 6 and index 8.
		index = (sizeX * 16) - halfWidth;
		padY = (sizeY * 16) - halfHeight
		;
		// Tiles across the whole view plus one centre column. A sizeX of 6 gives mapCols 13.
		mapCols = (byte) ((sizeX * 2) + 1);
		mapRows = (byte) ((sizeY * 2) + 1);

		phase = 0;

		// Row buffers hold 12, 15 and 15 entries. The autoBattle fill below writes pairs at every
		// third index (0,1, 3,4, ...), which must stay inside these lengths: 4 groups fit 12 and 5
		// groups fit 15.
		GameState.skills[0] = new byte[12];
		GameState.skills[1] = new byte[15];
		GameState.skills[2] = new byte[15];

		if (autoBattle) {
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

		// Begins with every gate set, so the first key press is not dropped by the !finished
		// checks in handleKey.
		busy = true;
		finished = true;
		engaged[0] = true;
		engaged[1] = true;
		engaged[2] = true;
	}

	/**
	 * Renders every frame while active, but ticks only when not paused, so a paused screen stays
	 * drawn but frozen.
	 */
	public void update() {
		if (active) {
			sound.pause();
			if (!paused) {
				sound.tick();
			}
		}
	}

	public void start() {
		active = true;
		// Saves the sound scene and flag at start. When screenChanged is set, the game starts
		// paused and flags that a resume is needed.
		savedState = sound.sceneId;
		savedFlag = sound.lastFlag;
		sound.pause();
		if (screenChanged) {
			paused = true;
			resumeNeeded = true;
		}
	}

	/**
	 * Runs the work for the current defeatFlag. keyAccepted and screenChanged are cleared first,
	 * and only the cases that set them again keep them on, so the soft-key remap and the -7 pause
	 * toggle in handleKey apply just to those states. Exceptions are printed and swallowed, so a
	 * failing screen leaves defeatFlag unchanged.
	 */
	void dispatchState() {
		keyAccepted = false;
		screenChanged = false;
		System.out.println("state-==" + defeatFlag);
		try {
			switch (defeatFlag) {
				case Battle.STATE_1:
					canvas.handleAction(defeatFlag);
					break;
				// Menu-style states open their screen through actions and then clear busy and set
				// finished, which lets handleKey start forwarding keys for that state.
				case Battle.STATE_101:
					keyAccepted = true;
					actions.openCodeInput();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_2:
					canvas.handleAction(defeatFlag);
					break;
				case Battle.STATE_3:
					newGameRequested = true;
					canvas.updateAnimation();
					break;
				case Battle.STATE_4:
					canvas.updateCountdown();
					break;
				case Battle.STATE_5:
					screenChanged = true;
					canvas.updatePlayer();
					break;
				case Battle.STATE_6:
					screenChanged = true;
					canvas.updateScenario();
					break;
				case Battle.STATE_7:
					canvas.updateStoryScene();
					break;
				case Battle.STATE_8:
					actions.startTransition();
					actions.finishTransition();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_9:
					canvas.checkBattleEnd();
					break;
				case Battle.STATE_10:
					actions.openMenu();
					break;
				case Battle.STATE_49:
					keyAccepted = true;
					actions.openStart();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_12:
					canvas.finishBattle();
					break;
				case Battle.STATE_13:
					keyAccepted = true;
					actions.openShop();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_14:
					keyAccepted = true;
					actions.openInventory();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_50:
					keyAccepted = true;
					actions.openSelect();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_15:
					keyAccepted = true;
					actions.openOptions();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_16:
					keyAccepted = true;
					actions.openSave();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_17:
					keyAccepted = true;
					actions.openLoad();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_18:
					keyAccepted = true;
					actions.openHelp();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_19:
					keyAccepted = true;
					actions.openTitle();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_21:
					canvas.restoreAfterBattle();
					break;
				case Battle.STATE_22:
					actions.openStatus();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_23:
					keyAccepted = true;
					actions.openSettings();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_100:
					canvas.checkGameOver();
					break;
				case Battle.STATE_25:
					keyAccepted = true;
					actions.openLevelSelect();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_26:
					keyAccepted = true;
					actions.openScenario();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_27:
					canvas.updateIntro();
					break;
				case Battle.STATE_28:
					canvas.updateGameOverAnim();
					break;
				case Battle.STATE_29:
					keyAccepted = true;
					actions.openStage();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_30:
					keyAccepted = true;
					actions.openBattleResult();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_32:
					keyAccepted = true;
					actions.showMessage();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_35:
					keyAccepted = true;
					actions.showDialog();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_36:
					keyAccepted = true;
					actions.showEnding();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_37:
					actions.showCredits();
					keyAccepted = true;
					busy = false;
					finished = true;
					break;
				case Battle.STATE_40:
					keyAccepted = true;
					actions.openItemMenu();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_41:
					keyAccepted = true;
					// While phase2 is 1, each call advances phase. After passing 6, phase resets
					// and phase2 moves to 2; busy stays true until then.
					actions.openTalk();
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
				case Battle.STATE_42:
					keyAccepted = true;
					actions.openMap();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_43:
					keyAccepted = true;
					actions.openConfirm();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_44:
					keyAccepted = true;
					canvas.updateResultScreen();
					break;
				case Battle.STATE_45:
					keyAccepted = true;
					actions.openTutorial();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_39:
					keyAccepted = true;
					actions.openEquip();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_46:
					keyAccepted = true;
					actions.openExit();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_47:
					keyAccepted = true;
					actions.openNewGame();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_48:
					keyAccepted = true;
					actions.openRanking();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_51:
					keyAccepted = true;
					actions.openToggleMenu();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_54:
					keyAccepted = true;
					actions.openTitleMenu();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_71:
					keyAccepted = true;
					actions.showIntro();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_72:
					keyAccepted = true;
					actions.openTalkChoice();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_73:
					keyAccepted = true;
					actions.openReturn();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_61:
					canvas.checkEventTriggers();
					break;
				case Battle.STATE_62:
					actions.openItemList();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_63:
					screenChanged = true;
					canvas.updateBattle();
					break;
				case Battle.STATE_64:
					actions.resetProgress();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_90:
					keyAccepted = true;
					actions.openStatusMenu();
					busy = false;
					finished = true;
					break;
				case Battle.STATE_103:
					actions.openStorage();
					keyAccepted = true;
					busy = false;
					finished = true;
					break;
				case Battle.STATE_131:
					canvas.redrawScreen();
					break;
				case Battle.STATE_104:
					canvas.updateGameState();
					break;
				case Battle.STATE_105:
					keyAccepted = true;
					actions.openRestart();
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

	public void pause() {
		config.save();
	}

	/**
	 * Key codes -1 to -7 follow the common handset convention for directions, fire and soft keys.
	 * ASCII digit codes are folded into these values before dispatch.
	 */
	public void handleKey(int keyCode) {
		// The -7 key pauses or resumes only while screenChanged is set, which happens in states 5,
		// 6 and 63. While paused, every other key is ignored.
		if (screenChanged && keyCode == -7) {
			if (paused) {
				paused = false;
				sound.tick();
			} else {
				resumeNeeded = true;
				paused = true;
				sound.pause();
			}
		}
		if (paused) {
			return;
		}

		try {
			// Where keyAccepted is set, the left soft key (-6) acts as select (-5).
			if (keyAccepted && keyCode == -6) {
				keyCode = -5;
			}
			// number keys 5, 2, 8, 4, 6 act as select and the four directions
			if (keyCode == 53) {
				keyCode = -5;
			} else if (keyCode == 50) {
				keyCode = -1;
			} else if (keyCode == 56) {
				keyCode = -2;
			} else if (keyCode == 52) {
				keyCode = -3;
			} else if (keyCode == 54) {
				keyCode = -4;
			}
			switch (defeatFlag) {
				case 3:
					// Most states drop keys until finished is set by dispatchState, so input
					// cannot reach a screen that is still being opened.
					if (!finished) {
						return;
					}
					cursor2.handleMainMenu(keyCode);
					return;
				case 4:
					if (!finished) {
						return;
					}
					cursor2.handleOpeningTextKey(keyCode);
					return;
				case 5:
					if (!finished) {
						return;
					}
					cursor2.handleFieldKey(keyCode);
					return;
				case 7:
					if (!finished) {
						return;
					}
					cursor2.handleStoryKey(keyCode);
					return;
				case 8:
					if (!finished) {
						return;
					}
					cursor2.handleTalkDialogKey(keyCode);
					return;
				// State 10 takes only select, the -7 soft key or '*' (42), and then moves straight
				// to state 5 without a handler call.
				case 10:
					if (keyCode != -5 &&
							keyCode != -7 && keyCode != 42) {
						return;
					}
					defeatFlag = 5;
					return;
				case 49:
					if (!finished) {
						return;
					}
					cursor2.handleItemUseKey(keyCode);
					return;
				case 30:
					if (!finished) {
						return;
					}
					cursor2.handleModeMenuKey(keyCode);

					return;
				case 12:
					if (!finished) {
						return;
					}
					cursor2.handleWarpItemKey(keyCode);
					return;
				case 13:
					if (!finished) {
						return;
					}
					cursor2.handlePartyTabKey(keyCode);
					return;
				case 14:
					if (!finished) {
						return;
					}
					cursor2.handleEquipTabKey(keyCode);
					return;
				case 15:
					if (!finished) {
						return;
					}
					cursor2.handleItemsTabKey(keyCode);
					return;
				case 16:
					if (!finished) {
						return;
					}
					cursor2.handleSkillsTabKey(keyCode);
					return;
				case 50:
					if (!finished) {
						return;
					}
					cursor2.handleEquipItemKey(keyCode);
					return;
				case 17:
					if (!finished) {
						return;
					}
					cursor2.handleOrderTabKey(keyCode);
					return;
				case 18:
					if (!finished) {
						return;
					}
					cursor2.handleQuestsTabKey(keyCode);
					return;
				case 71:
					if (!finished) {
						return;
					}
					cursor2.handleItemGridKey(keyCode);

					return;
				case 72:
					if (!finished) {
						return;
					}
					cursor2.handleItemDetailsKey(keyCode);

					return;
				case 73:
					if (!finished) {
						return;
					}
					cursor2.handleMemberSkillsKey(keyCode);
					return;
				case 39:
					if (!finished) {
						return;
					}
					cursor2.handleInfoPagesKey(keyCode);
					return;
				case 19:
					if (!finished) {
						return;
					}
					cursor2.handleSystemTabKey(keyCode);
					return;
				case 21:
					if (!finished) {
						return;
					}
					cursor2.handleVictoryKey(keyCode);
					return;
				case 22:
					if (!finished) {
						return;
					}
					cursor2.handleRewardKey(keyCode);
					return;
				case 23:
					if (!finished) {
						return;
					}
					cursor2.handleBattleItemsTabKey(keyCode);
					return;
				case 90:
					if (!finished) {
						return;
					}
					cursor2.handleBattleItemGridKey(keyCode);
					return;
				case 25:
					if (!finished) {
						return;
					}
					cursor2.handleBattleSkillsTabKey(keyCode);
					return;
				case 26:
					if (!finished) {
						return;
					}
					cursor2.handleBattleOrderTabKey(keyCode);
					return;
				// States 27, 28, 35, 36, 63 and 131 forward keys even when finished is false.
				case 27:
					cursor2.handleIntroKey(keyCode);
					return;
				case 28:
					cursor2.handleGameOverKey(keyCode);
					return;
				case 29:
					if (!finished) {
						return;
					}
					cursor2.handleTalkAnswerKey(keyCode);
					return;
				case 100:
					if (!finished) {
						return;
					}
					cursor2.handlePrologueKey(keyCode);
					return;
				case 35:
					cursor2.handleHelpKey(keyCode);
					return;
				case 36:
					cursor2.handleOptionAdjust(keyCode);
					return;
				// Here a not-finished state breaks out to the trailing return, which has the same
				// effect as returning directly.
				case 37:
					if (!finished) {
						break;
					}
					cursor2.handleEmptySlotKey(keyCode);
					return;
				case 32:
					if (!finished) {
						return;
					}
					cursor2.handleLoadSlotKey(keyCode);

					return;
				case 45:
					if (!finished) {
						return;
					}
					cursor2.handleSellKey(keyCode);
					return;
				case 46:
					if (!finished) {
						return;
					}
					cursor2.handleFightOfferKey(keyCode);
					return;
				case 47:
					if (!finished) {
						return;
					}
					cursor2.handleTalkChoiceKey(keyCode);
					return;
				case 51:
					if (!finished) {
						return;
					}
					cursor2.handleSaveKey(keyCode);

					return;
				case 40:
					if (!finished) {
						return;
					}
					cursor2.handleChestKey(keyCode);
					return;
				case 41:
					if (!finished) {
						return;
					}
					cursor2.handleInnKey(keyCode);
					return;
				case 103:
					if (!finished) {
						return;
					}
					cursor2.handleNoticeKey(keyCode);
					return;
				case 42:
					if (!finished) {
						return;
					}
					cursor2.handleItemShopKey(keyCode);
					return;
				case 43:
					if (!finished) {
						return;
					}
					cursor2.handleWeaponShopKey(keyCode);
					return;
				case 44:
					if (!finished) {
						return;
					}
					cursor2.handleForgeKey(keyCode);
					return;
				case 101:
					if (!finished) {
						return;
					}
					cursor2.handleContinueMenuKey(keyCode);
					return;
				case 48:
					if (!finished) {
						return;
					}
					cursor2.handleMemberStatusKey(keyCode);

					return;
				case 62:
					if (!finished) {
						return;
					}
					cursor2.handleBattleTipKey(keyCode);
					return;
				case 54:
					if (!finished) {
						return;
					}
					cursor2.handleBackToTitleKey(keyCode);

					return;
				case 131:
					cursor2.handleExitKey(keyCode);
					return;
				case 63:
					cursor2.handleBattleKey(keyCode);
					return;
				case 64:
					if (!finished) {
						return;
					}
					cursor2.handleBattleStartKey(keyCode);
					return;
				case 104:
					// State 104 takes keys only when stageCode is 15 or 30, or when stepLimit is
					// 0.
					if (stageCode == 15 ||
							stageCode == 30 ||
							stepLimit == 0) {
						cursor2.handleTutorialBattleKey(keyCode);
						return;
					}
					return;
				case 105:
					if (!finished) {
						return;
					}
					cursor2.handleTutorialOfferKey(keyCode);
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
	 * Any key release clears keyHeld; the key code itself is not used.
	 */
	public void releaseKey(int keyCode) {
		keyHeld = false;
	}

	/**
	 * Sets state 1 and busy before the level load. If loadLevel throws, these stay set.
	 */
	public void startGame(int stage, int difficulty) {
		phase = 0;
		defeatFlag = 1;
		busy = true;
		game.loadLevel(stage, difficulty);
	}

	/**
	 * Centres the view on tile (col, row) and clamps it to the map edge. Maps are 39x49 tiles when
	 * activeTile is 2 and 21x21 otherwise; the view spans sizeX*2 by sizeY*2 tiles.
	 */
	void clampScroll(int activeTile, int col, int row) {
		int col_2;
		int row_2;

		if (activeTile == 2) {
			col_2 = 39;
			row_2 = 49;
		} else {
			col_2 = 21;
			row_2 = 21;
		}
		// offsetX and offsetY are written only when a clamp applies, so callers must clear them
		// first, for example through reset().
		GameState.playerX = (short) col;
		GameState.playerY = (short) row;

		GameState.viewX = (short) (GameState.playerX - sizeX);

		GameState.viewY = (short) (GameState.playerY - sizeY);
		if (GameState.viewX < 0) {
			// When the view would start left of column 0, offsetX keeps twice the overshoot
			// (negative) so the cursor can still be drawn off-centre. For example, cursorX 3 with
			// sizeX 8 gives viewX -5, so offsetX is -10 and viewX is 0.
			GameState.offsetX = (short) (GameState.viewX * 2);

			GameState.viewX = 0;
		} else {
			// Same clamp on the right edge. For a 21-column map and sizeX 8, viewX is capped at 5,
			// and offsetX holds twice the excess as a positive value.
			if (GameState.viewX > col_2 - (sizeX * 2)) {
				GameState.offsetX = (short) ((GameState.viewX - (col_2 - (sizeX * 2))) * 2);
				GameState.viewX = (short) (col_2 - (sizeX * 2));
			}
		}
		// Vertical counterpart of the horizontal clamp, using row_2 and sizeY.
		if (GameState.viewY < 0) {
			GameState.offsetY = (short) (GameState.viewY * 2);
			GameState.viewY = 0;
		} else {
			if (GameState.viewY > row_2 - (sizeY * 2)) {
				GameState.offsetY = (short) ((GameState.viewY - (row_2 - (sizeY * 2))) * 2);
				GameState.viewY = (short) (row_2 - (sizeY * 2));
			}
		}
	}

	/**
	 * Returns the shared cursor, view and offset values to zero, along with the local drag and
	 * motion state, before a new map is used.
	 */
	void reset() {
		GameState.playerX = 0;
		GameState.playerY = 0;
		GameState.viewX = 0;
		GameState.viewY = 0;
		GameState.offsetX = 0;
		GameState.offsetY = 0;
		counter = 0;
		blockIndex = 0;
		dirX = 0;
		dirY = 0;
		dragX = 0;
		dragY = 0;
		dragState = 0;
		gameOver = false;
		keyHeld = false;
	}

    // resetIndices: reset semua array acuan class pemain ke nilai default
    void resetIndices() {
        // Restores the identity order 0,1,2 for classes and activeOrder. Both codes entries go
        // back to 99.
        current = 0;
        classes[0] = 0;
        classes[1] = 1;
        classes[2] = 2;
        activeOrder[0] = 0;
        activeOrder[1] = 1;
        activeOrder[2] = 2;
        lastIndex = 0;
        codes[0] = 99;
        codes[1] = 99;
    }

    // ================================================================
    // SECTION: Pergerakan Party di Peta
    // ================================================================

    // Gerakkan party satu langkah berdasarkan arah (0=atas, 1=bawah, 2=kiri, 3=kanan)
    // Handles map scrolling: if at edge of map, scroll instead of moving row/col
    void move(int dir) {
        // On an even dragState, both the tile position (row/col) and the pixel position
        // (rowPx/colPx) move. On an odd dragState, dirX/dirY is set instead and the row/col stays
        // put.
        switch (dir) {
            case 0: // Atas
                if (dragState % 2 == 0) {
                    // The map scrolls by row only while the sub-tile offset is zero and row stays
                    // below chance - mapRows. Otherwise offsetY moves within ±(sizeY-1)*2, so
                    // sizeY = 3 gives -4..4.
                    if (GameState.offsetY == 0 && GameState.viewY < chance - mapRows) {
                        GameState.viewY++;
                        GameState.playerY++;
                    } else if (GameState.offsetY < (sizeY - 1) * 2) {
                        GameState.offsetY++;
                        GameState.playerY++;
                    }
                } else if (GameState.offsetY == 0 && GameState.viewY < chance - mapRows) {
                    // The sign here is the reverse of the row step, which goes up by one.
                    dirY = -1;
                } else if (GameState.offsetY < (sizeY - 1) * 2) {
                    GameState.offsetY++;
                }
                break;
            case 1: // Bawah
                if (dragState % 2 == 0) {
                    if (GameState.offsetY == 0 && GameState.viewY > 0) {
                        GameState.viewY--;
                        GameState.playerY--;
                    } else if (GameState.offsetY > -(sizeY - 1) * 2) {
                        GameState.offsetY--;
                        GameState.playerY--;
                    }
                } else if (GameState.offsetY == 0 && GameState.viewY > 0) {
                    dirY = 1;
                } else if (GameState.offsetY > -(sizeY - 1) * 2) {
                    GameState.offsetY--;
                }
                break;
            case 2: // Kiri
                if (dragState % 2 == 0) {
                    if (GameState.offsetX == 0 && GameState.viewX > 0) {
                        GameState.viewX--;
                        GameState.playerX--;
                    } else if (GameState.offsetX > -(sizeX - 1) * 2) {
                        GameState.offsetX--;
                        GameState.playerX--;
                    }
                } else if (GameState.offsetX == 0 && GameState.viewX > 0) {
                    // dirX takes the sign opposite to the step on col, just as dirY does for rows.
                    dirX = 1;
                } else if (GameState.offsetX > -(sizeX - 1) * 2) {
                    GameState.offsetX--;
                }
                break;
            case 3: // Kanan
                if (dragState % 2 == 0) {
                    // The right edge limit is limitX - mapCols, so limitX = 40 and mapCols = 20
                    // stop col at 20.
                    if (GameState.offsetX == 0 && GameState.viewX < limitX - mapCols) {
                        GameState.viewX++;
                        GameState.playerX++;
                    } else if (GameState.offsetX < (sizeX - 1) * 2) {
                        GameState.offsetX++;
                        GameState.playerX++;
                    }
                } else if (GameState.offsetX == 0 && GameState.viewX < limitX - mapCols) {
                    dirX = -1;
                } else if (GameState.offsetX < (sizeX - 1) * 2) {
                    GameState.offsetX++;
                }
                break;
        }
    }

    // Cek tile di posisi (dx, dy) relatif ke party: rentang kode tile tertentu, atau walkMap bernilai 0
    boolean isBlocked(int dx, int dy) {
        // tileMap >=71 < 81 OR tileMap >=91 < 119 OR (canEnter AND >=81 < 91) OR walkMap 0
        byte mapVal = walkMap[GameState.playerY + dy][GameState.playerX + dx];
        byte tileVal = table[GameState.playerY + dy][GameState.playerX + dx];
        // The || chain short-circuits, so canEnter runs, and rewrites table cells, only when
        // tileVal falls outside 71..80 and 91..118.
        if ((tileVal >= 71 && tileVal < 81) ||
                (tileVal >= 91 && tileVal < 119) ||
                (canEnter(tileVal) && tileVal >= 81 && tileVal < 91) ||
                mapVal == 0) {
            return true;
        }
        return false;
    }

    // Cek apakah bisa masuk ke tile (code) di stage saat ini berdasarkan progres story
    // Returns true if the tile passes the restriction check
    boolean canEnter(byte tile) {
        // Starts passable and can only be switched to false. Later checks in a stage never restore
        // it.
        boolean passable = true;
        switch (GameState.area) {
            case 0:
                if (GameState.stage == 2) {
                    if (GameState.chapter < 2 || (GameState.chapter == 2 && GameState.step < 2)) {
                        // Clearing the table cell is a side effect that repeats on every call
                        // while this story condition holds, even when tile is not 82.
                        table[40][19] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                break;
            case 6:
                if (GameState.stage == 2) {
                    if (GameState.chapter < 3 || (GameState.chapter == 3 && GameState.step < 13)) {
                        table[32][2] = 0;
                        table[32][4] = 0;
                        if (tile == 81) passable = false;
                    }
                }
                break;
            case 9:
                if (GameState.stage == 2) {
                    if (GameState.chapter < 2 || (GameState.chapter == 2 && GameState.step < 13)) {
                        table[8][35] = 0;
                        table[8][37] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                break;
            case 12:
                if (GameState.stage == 2) {
                    if (GameState.chapter < 6) {
                        table[2][12] = 0;
                        table[4][12] = 0;
                        if (tile == 81) passable = false;
                    }
                }
                break;
            case 15:
                // Stage 15: cek beberapa rintangan
                if (GameState.stage == 2) {
                    if (GameState.chapter < 6) {
                        table[2][27] = 0;
                        table[4][27] = 0;
                        table[46][11] = 0;
                        table[47][11] = 0;
                        if (tile == 81 || tile == 84) passable = false;
                    }
                }
                if (GameState.stage == 2) {
                    if (GameState.chapter < 4 || (GameState.chapter == 4 && GameState.step < 8)) {
                        table[8][35] = 0;
                        table[8][37] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                // Unlike the checks above, this one does not look at step, so all of chapter 3 is
                // covered.
                if (GameState.stage == 2 && GameState.chapter < 4) {
                    table[32][2] = 0;
                    table[32][4] = 0;
                    if (tile == 85) passable = false;
                }
                break;
        }
        return passable;
    }

    // Isi nilai awal data party dan tabel untuk permainan baru
    void initNewGame() {
        resetState();
        GameState.stage = 2;
        // Stage config is set before dice.init(), and the defaults below are written after both
        // calls.
        clampScroll(2, 20, 22);
        dice.init();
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
        // mode debug: nilai besar untuk pengujian
        if (debugMode) {
            GameState.gold = 10000000;
            GameState.level[0] = 99;
            GameState.level[1] = 99;
            GameState.level[2] = 99;
            GameState.magic[0] = 5000;
            GameState.magic[1] = 5000;
            GameState.magic[2] = 5000;
            GameState.potionCounts[0] = 99;
            GameState.potionCounts[1] = 99;
            GameState.potionCounts[2] = 99;
        }
        // Every slot is cleared before the starting items are seeded, so no entry is left over
        // from an earlier game. tiles must hold at least 39 slots for the writes up to index 38.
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
        GameState.inventory[30][0] = 9;
        GameState.inventory[31][0] = 39;
        GameState.inventory[32][0] = 59;
        GameState.inventory[33][0] = 19;
        GameState.inventory[34][0] = 39;
        GameState.inventory[35][0] = 62;
        GameState.inventory[36][0] = 29;
        GameState.inventory[37][0] = 39;
        GameState.inventory[38][0] = 59;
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
        GameState.partyFlags[0] = 1;
    }

    // ================================================================
    // SECTION: Reset State
    // ================================================================

    // Kosongkan semua data game ke nilai nol
    void resetState() {
        // turn is a long, so 0L resets it to zero without narrowing.
        GameState.turn = 0L;
        dice.clear(GameState.level);
        dice.clear(GameState.hp);
        dice.clear(GameState.baseHp);
        dice.clear(GameState.mana);
        dice.clear(GameState.baseMp);
        dice.clear(GameState.magic);
        dice.clear(GameState.strength);
        dice.clear(GameState.exp);
        GameState.area = 0;
        GameState.gold = 0;
        dice.clear(GameState.inventory);
        dice.clear(GameState.skills);
        dice.clear(GameState.potionCounts);
        dice.clear(GameState.itemIds);
        GameState.stage = 0;
        GameState.eventId = 0;
        GameState.chapter = 0;
        GameState.step = 0;
        dice.clear(GameState.flags);
        dice.clear(GameState.partyFlags);
        // reset() is called after all GameState fields are zeroed. phase and the class indices are
        // reset last.
        reset();
        phase = 0;
        resetIndices();
    }

    // Handles a key code for the given group and moves between map states;
    // some transitions load a scenario text whose index is the two characters before its last '$'.
    void handleKey(int group, byte code) {
        game.flushInput();
        reset();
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
                        // later to handleInput. It does not switch to the group 2 branches,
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
                        // code is remapped to 101 before the shared tail, so handleInput treats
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
                        // Only chapter 2, scene 6 loads a scenario and uses the 11, 14 scroll
                        // target. Every other chapter and scene falls back to 10, 18 with no
                        // dialog.
                        if (GameState.chapter == 2 && GameState.step == 6) {
                            clampScroll(group, 11, 14);
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            // Only the two characters just before the last '$' are read, and
                            // trim() lets a one-digit index be padded with a space. For example,
                            // text ending in " 7$" gives 7 and text ending in "12$" gives 12. If
                            // the text has no '$', or fewer than two characters before it,
                            // substring throws. If those two characters are not digits, parseInt
                            // throws.
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$')-2, dialogText.lastIndexOf('$')).trim());
                            // Every branch that loads a scenario sets pendingCount to 7 right
                            // after reading dialogIndex.
                            pendingCount = 7;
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
                        // Codes 106 and 107 both end up as 101 for handleInput but scroll to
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
                        // Code 108 is handled as 103 from here on.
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
            switch (GameState.area) {
                case 0:
                    if (code == 91) {
                        // Chapter 2, scene 24 is the only case where this key loads a scenario.
                        // The parse has the same '$' rule as the other scenario loads.
                        if (GameState.chapter == 2 && GameState.step == 24) {
                            clampScroll(group, 13, 13);
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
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
                        // The scenario is chosen by the current chapter and scene after the move
                        // to state 4. Other chapters and scenes just change state.
                        if (GameState.chapter == 2 && GameState.step == 2) {
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        } else if (GameState.chapter == 3 && GameState.step == 1) {
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        }
                    }
                    break;
                case 1:
                    if (code == 81) {
                        // Entering state 0 always resets flags[28] to 0. Entering 9, 12 or 15
                        // always sets flags[28] to that same number. Any new transition into these
                        // states should keep that pairing.
                        GameState.flags[28] = 0;
                        GameState.area = 0;
                        clampScroll(group, 19, 6);
                        if (GameState.chapter == 1 && GameState.step == 3) {
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        } else if (GameState.chapter == 1 && GameState.step == 15) {
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        }
                    } else if (code == 82) {
                        GameState.area = 2;
                        clampScroll(group, 2, 36);
                        // The key string is built from chapter 1, scene 0, so the printed key
                        // matches the one passed to loadText.
                        if (GameState.chapter == 1 && GameState.step == 0) {
                            System.out.println("11111111111111111111");
                            System.out.println("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                            // chapter and scene are written with the values the condition already
                            // required, so they are unchanged by this branch.
                            GameState.chapter = 1;
                            GameState.step = 0;
                            // firstRun only goes from true to false, and only on this path.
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
                        // flags[28] is set together with the move to state 9, in the same way as
                        // the other entries into 9.
                        GameState.flags[28] = 9;
                        GameState.area = 9;
                        clampScroll(group, 2, 6);
                        if (GameState.chapter == 2 && GameState.step == 5) {
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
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
                        // Entering 9 from 10 loads a scenario only for chapter 2, scene 23.
                        // Entering 9 from 8 checks chapter 2, scene 5 instead.
                        if (GameState.chapter == 2 && GameState.step == 23) {
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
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
                        // For chapter 6, scene 0, the move to 24 uses a different scroll target
                        // and loads a scenario. Otherwise only the scroll target changes.
                        if (GameState.chapter == 6 && GameState.step == 0) {
                            clampScroll(group, 11, 43);
                            dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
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
                        // Codes 81 and 82 both lead to state 27 and differ only in scroll
                        // position. State 27 mirrors this back to 26.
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
                        // 0 and pendingCount to 7. State 31 has no group 2 case here, so this
                        // method cannot leave it. From chapter 7 on, it goes to 34, which only
                        // returns to 30.
                        if (GameState.chapter < 7) {
                            GameState.area = 31;
                            clampScroll(group, 8, 47);
                            this.dragX = 1;
                            this.phase = 0;
                            pendingCount = 7;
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
                        // Entering 12 resets flags[28] to 12, matching the value the state takes.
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
        // Runs after the switch, so bonus holds the state the key moved to. If no branch matched,
        // it holds the unchanged state.
        this.bonus = GameState.area;
        // Receives group and code after any rewrite above. A branch that sets group to 2, or
        // remaps code (for example 115 to 101), changes what handleInput sees, not just which
        // scroll target is used.
        this.game.handleInput(group, code);
        // Runs after handleInput and before playFieldMusic, so it sees any group or code handling
        // already applied.
        loadMonsterByType();
        // Called with the state after the transition, once handleInput and loadFieldMonsters have
        // run. Moving this earlier would pass the old state.
        playTypeSound(GameState.area);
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
    void loadMonsterByType() {
        int i = 0;
        String s = null;
        // These are cleared first so a field that falls to default keeps no shadow or big-sprite
        // state from an earlier field.
        hasShadow = false;
        bigSprite = false;
        System.out.println("PlayerInfo.now_field = " + GameState.area);

        switch (GameState.area) {
            case 1:
                hasShadow = true;
                i = 0;
                s = "/image/f_monster/mog_4_";
                break;
            case 2:
                hasShadow = true;
                i = 1;
                s = "/image/f_monster/mog_5_";
                break;
            case 3:
                hasShadow = true;
                i = 2;
                s = "/image/f_monster/mog_6_";
                break;
            case 4:
                hasShadow = true;
                i = 3;
                s = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 5:
                hasShadow = true;
                i = 4;
                s = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 6:
                hasShadow = true;
                i = 5;
                s = "/image/f_monster/mog_6_";
                break;
            case 7:
                hasShadow = true;
                i = 6;
                s = "/image/f_monster/mog_5_";
                break;
            case 8:
                hasShadow = true;
                i = 7;
                s = "/image/f_monster/mog_6_";
                break;
            case 10:
                hasShadow = true;
                i = 8;
                s = "/image/f_monster/mog_6_";
                break;
            case 11:
                hasShadow = true;
                i = 9;
                s = "/image/f_monster/mog_6_";
                break;
            case 13:
                hasShadow = true;
                i = 10;
                s = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 14:
                hasShadow = true;
                i = 11;
                s = "/image/f_monster/mog_2_";
                break;
            case 16:
                hasShadow = true;
                i = 12;
                s = "/image/f_monster/mog_2_";
                break;
            case 17:
                hasShadow = true;
                i = 13;
                s = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 18:
                hasShadow = true;
                i = 14;
                s = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 19:
                hasShadow = true;
                i = 15;
                s = "/image/f_monster/mog_2_";
                break;
            case 20:
                hasShadow = true;
                i = 16;
                s = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 21:
                hasShadow = true;
                i = 17;
                s = "/image/f_monster/mog_2_";
                break;
            case 22:
                hasShadow = true;
                i = 18;
                s = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 23:
                hasShadow = true;
                i = 19;
                s = "/image/f_monster/mog_2_";
                break;
            case 24:
                hasShadow = true;
                i = 20;
                s = "/image/f_monster/mog_2_";
                break;
            case 25:
                hasShadow = true;
                i = 21;
                s = "/image/f_monster/mog_2_";
                break;
            case 26:
                hasShadow = true;
                i = 22;
                s = "/image/f_monster/mog_2_";
                break;
            case 27:
                hasShadow = true;
                i = 23;
                s = "/image/f_monster/mog_2_";
                break;
            case 28:
                hasShadow = true;
                i = 24;
                s = "/image/f_monster/mog_2_";
                break;
            case 29:
                hasShadow = true;
                i = 25;
                s = "/image/f_monster/mog_2_";
                break;
            case 30:
                hasShadow = true;
                i = 26;
                s = "/image/f_monster/mog_2_";
                break;
            case 34:
                hasShadow = true;
                i = 27;
                s = "/image/f_monster/mog_2_";
                break;
            default:
                hasShadow = false;
                break;
        }

        // spriteIndex and imagePrefix are only meaningful when a case matched. On default,
        // imagePrefix stays null and no frames or shadow are loaded.
        if (hasShadow) {
            loadFrames(i, s);
            player.shadow = game.loadImage("/image/f_monster/shadow");
        }
        // The scroll reset runs for every field, including ones with no monster set.
        actions.scrollOffset = 0;
        actions.scrollY = 0;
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
        player.count = player.positionTable[spriteIndex].length;
        player.reset();
        player.positions = player.positionTable[spriteIndex];
        player.width = 100;
        player.height = 100;
        // Frame timing comes from the sprite set, replacing the field defaults of 6, 200 and 80.
        frameDelay = player.delay;
        frameCount = player.frames;
        lineHeight = player.lineSpacing;

        for (int i = 0; i < player.count; i++) {
            // Each table position is converted from tile to pixel units before the sprite bounds
            // are updated for that slot.
            player.pixelPositions[i] = canvas.tileToPixel(player.positions[i]);
            player.dir[i] = 0;
            player.idleTimer[i] = 0;
            canvas.updateSpriteBounds(i);
        }

        // Frame files are numbered 1 to 6 after the prefix, so "/image/f_monster/mog_2_" loads
        // mog_2_1 through mog_2_6.
        for (int i = 0; i < 6; i++) {
            player.images[i] = null;
            player.images[i] = game.loadImage(imagePrefix + (i + 1));
        }
    }

    // ---- Scenario triggers ----
    /**
     * Checks whether the current map position triggers a scripted encounter.
     * Matches on chapter/stage/position coordinates for each field.
     * If triggered, sets {@link #defeatFlag} to 7 or 8 and may queue dialog text.
     *
     * @return true if a scripted encounter should start, false otherwise
     */
    boolean checkScenarioTrigger() {
        boolean result = false;
        // The position is read once, so all tests below use the same snapshot.
        int x = GameState.playerX;
        int y = GameState.playerY;

        // Each case requires an exact chapter and stage, so a trigger fires only during that step
        // of the story.
        switch (GameState.area) {
            case 2:
                if (GameState.chapter == 1 && GameState.step == 1 && x >= 22 && x <= 24 && y == 15) {
                    // The side the player stands on picks dragX, so 24 gives 1 and 22 or 23 give
                    // 3.
                    if (x == 24) {
                        dragX = 1;
                    } else {
                        dragX = 3;
                    }
                    // The caller gets true only together with a defeatFlag value. Fields without a
                    // matching case return false and leave all state untouched.
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 3:
                if (GameState.chapter == 1 && GameState.step == 5 && x >= 13 && x <= 17 && y == 7) {
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 4:
                if (GameState.chapter == 2 && GameState.step == 4 && x >= 2 && x <= 4 && y == 13) {
                    dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
                    // Reads the two characters just before the last '$' as the dialog index and
                    // trims them, so text ending in " 3$" gives 3 and text ending in "12$" gives
                    // 12. The scenario text must end with such a number.
                    dialogIndex = Integer.parseInt((dialogText).substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 11:
                if (GameState.chapter == 2 && GameState.step == 15 && x >= 11 && x <= 15 && y == 36) {
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    defeatFlag = 7;
                    result = true;
                } else if (GameState.chapter == 2 && GameState.step == 18 && x >= 12 && x <= 16 && y == 24) {
                    if (x > 14) {
                        dragX = 2;
                    } else if (x < 14) {
                        dragX = 3;
                    } else {
                        dragX = 1;
                    }
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 12:
                if (GameState.chapter == 3 && GameState.step == 7) {
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    defeatFlag = 7;
                    result = true;
                } else if (GameState.flags[16] == 0 && GameState.chapter < 6 && x >= 8 && x <= 17 && y < 2) {
                    dialogText = "0$  \u9a6c\u9f99                   \u5317\u9762\u6709\u5f88\u591a\u9b54\u7269\uff0c\u5f88\u5371\u9669~1$  \u9a6c\u9f99                   \u98d8\u8fc7\u5927\u6d77\u53bb\u5357\u9762\u7684\u5ce1\u8c37! 2$";
                    dialogIndex = 2;
                    GameState.flags[16] = 1;
                    pendingCount = 5;
                    // This is the only trigger that uses 8 instead of 7, and the only one that
                    // sets pendingCount.
                    defeatFlag = 8;
                    result = true;
                }
                break;
            case 14:
                if (GameState.chapter == 3 && GameState.step == 13 && x >= 7 && x <= 10 && y == 20) {
                    // Right of column 9 gives 2, left of it gives 3, and exactly 9 gives 1.
                    if (x > 9) {
                        dragX = 2;
                    } else if (x < 9) {
                        dragX = 3;
                    } else if (x == 9) {
                        dragX = 1;
                    }
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 15:
                // Only the column is checked, so any row at x == 34 triggers.
                if (GameState.chapter == 4 && GameState.step == 0 && x == 34) {
                    dialogText = "0$ \u4f4f\u6c11                   \u54b3\u54b3... 1$";
                    dialogIndex = 1;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 18:
                if (GameState.chapter == 4 && GameState.step == 4 && x >= 5 && x <= 7 && y == 11) {
                    dragX = 1;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 20:
                if (GameState.chapter == 4 && GameState.step == 8 && (x == 27 || x == 28) && y == 17) {
                    dragX = 3;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 21:
                if (GameState.chapter == 5 && GameState.step == 1 && y == 16) {
                    // Same split around column 23. Any x on row 16 matches here.
                    if (x > 23) {
                        dragX = 2;
                    } else if (x < 23) {
                        dragX = 3;
                    } else if (x == 23) {
                        dragX = 1;
                    }
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 29:
                if (GameState.chapter == 6 && GameState.step == 4 && x >= 14 && x <= 17 && y == 29) {
                    dragX = 3;
                    defeatFlag = 7;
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
    boolean isEventReady() {
        int i = 0;
        boolean result = false;

        // A random encounter needs phase above 30, and fields 0, 9, 12 and 15 never roll one.
        if (phase > 30 && GameState.area != 0 && GameState.area != 9 &&
            GameState.area != 12 && GameState.area != 15) {

            if (GameState.area == 1 || GameState.area == 2) {
                if (dice.nextInt(20) == 1) {
                    i = 1;
                }
            } else if (dice.nextInt(12) == 1) {
                i = 1;
            }

            // hit is only a marker from the base roll. The item check below runs only on a hit.
            if (i == 1) {
                int j = 0;
                // Only slots marked as used count. ward keeps the highest level found, so an 86 in
                // one slot and an 88 in another give ward = 3.
                for (int k = 0; k < 3; k++) {
                    if (GameState.partyFlags[k] == 1) {
                        // The item for slot k sits at variables[30 + k*3 + 2][0], so slot 0 reads
                        // row 32, slot 1 row 35 and slot 2 row 38.
                        if (GameState.inventory[30 + k * 3 + 2][0] == 86) {
                            if (j < 1) {
                                j = 1;
                            }
                        } else if (GameState.inventory[30 + k * 3 + 2][0] == 87) {
                            if (j < 2) {
                                j = 2;
                            }
                        } else if (GameState.inventory[30 + k * 3 + 2][0] == 88 && j < 3) {
                            j = 3;
                        }
                    }
                }

                // The second roll makes the base chance smaller. With one of 86, 87 or 88 present,
                // 2 of 3, 1 of 2 or 1 of 5 base hits still trigger. On a 1-in-12 field, an 88
                // gives 1 in 60 overall.
                if (j == 0) {
                    result = true;
                } else if (j == 1 && dice.nextInt(3) != 2) {
                    result = true;
                } else if (j == 2 && dice.nextInt(2) == 1) {
                    result = true;
                } else if (j == 3 && dice.nextInt(5) == 3) {
                    result = true;
                }
            }
        }
        return result;
    }

  // Creates the enemy units for the current stage and sums up their bonus.
  void buildPieces(int tile)
  {
  	int a, b, n;
  	// For example, baseLevel 0 gives 6 and baseLevel 40 gives 10. Integer division drops any
  	// remainder.
  	speed = (byte)((config.baseLevel+60)/10);
      // bonus is rebuilt from zero on each call. Each created unit adds stats[14] * level.
      bonus=0;
      dropInterval = 350;

      // State 100 (the prologue fight) sets only slot 0. Otherwise activeOrder picks which slot gets 60, which gets 25
      // and which gets -10, so activeOrder must hold 0, 1 and 2 each exactly once.
      if(tile==100)
           slotState[0][2] = 40;
      else 
      {
          slotState[activeOrder[0]][2] = 60;
          slotState[activeOrder[1]][2] = 25;
          slotState[activeOrder[2]][2] = -10;
      }
		  n=0;
			int[] anType = new int[4];
      byte[] typeID=new byte[5]; 
      // Chapter 0, stage 0 leaves with only the slot values above set: units stays empty and bonus
      // stays 0.
      if (GameState.chapter == 0 && GameState.step == 0)
          return;
      // these stages get a single fixed unit
      if (tile == 104 || (GameState.chapter == 2 && GameState.step == 3) || (GameState.chapter == 2 && GameState.step == 22) ||
          (GameState.chapter == 3 && GameState.step == 2) || (GameState.chapter == 3 && GameState.step == 15) || 
          (GameState.chapter == 6 && GameState.step == 1) || (GameState.chapter == 6 && GameState.step == 2) || 
          (GameState.chapter == 6 && GameState.step == 3))
      {
          anType[0] = 21;
          units[0] = new Sprite(anType[0], 0, 0);
          units[0].activate();
      }
      else
      {
         // Flag 20 overrides the whole type switch, giving the same two units as case 34 with a
         // level argument based on values[0].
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
                    if (GameState.area==1)
                    {
                        n = 2;
                        typeID[2] = 3;
                    }
                    else n = 2 + dice.nextInt(2);
                    // draw n distinct types from the pool
                    for (a = 0; a < n; a++)
                    {
                        // Each of the n units gets a type drawn from the first three typeID
                        // entries.
                        anType[a] = typeID[ dice.nextInt(3)];
                        // This redraws until the type differs from every earlier pick, restarting
                        // the scan at 0 after each clash. It ends only if the pool holds at least
                        // n distinct values. Here type 1 has the pool {6,3,3}, which has two
                        // distinct values for n = 2.
                        b = 0; out1:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(3)];
                                b = 0;
                                continue out1;
                            }
                            b++;
                        }
                    }
                    {
						// group records which branch built the units. Other code reading group
						// depends on these numbers staying per-branch.
						group = 1;
						for (a = 0; a < n; a++)
                    	{
							units[a] = new Sprite(anType[a], a, GameState.area * 2);
                      		bonus += units[a].stats[14] * units[a].level;
                    	}

                    	if (GameState.area == 3 && (GameState.chapter == 1 && GameState.step == 11))
                    	{
                    		// The last generated unit is replaced by a fixed type with a higher
                    		// level argument. Its bonus was already added in the loop above, and
                    		// the replacement's bonus is added on top.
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

                    // Type 8 is kept out of the early stages by doubling up type 2 in the pool.
                    if (GameState.chapter <= 2 && GameState.step < 24)
                        typeID[3] = 2;

                    for (a = 0; a < n; a++)
                    {
                        // The pool is four entries and n is 3. For chapters up to 2 below stage
                        // 24, typeID[3] equals typeID[0], so the pool has only three distinct
                        // values and every one of them is used.
                        anType[a] = typeID[dice.nextInt(4)];
                        b = 0; out2:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(4)];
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
                        anType[a] = typeID[dice.nextInt(4)];
                        b = 0; out3:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(4)];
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
                        // n ranges from 2 up to 2 + the largest nextInt(3) result. At 4, every
                        // slot of units (length 4) and anType (length 4) is filled.
                        n = 2 + dice.nextInt(3);
                        typeID[0] = 9;
                        typeID[1] = 11;
                        typeID[2] = 12;

                        // repeats are allowed here
                        for (a = 0; a < n; a++)
                        {
                            anType[a] = typeID[dice.nextInt(3)];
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
                            anType[a] = typeID[dice.nextInt(4)];
                            b = 0; out4:
                            while (a != b)
                            {
                                if (anType[a] == anType[b])
                                {
                                    anType[a] = typeID[dice.nextInt(4)];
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
                // n stays 0 here, so the two units are built directly rather than through the
                // shared loop.
                case 12:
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
                        	anType[a] = typeID[dice.nextInt(4)];
                        	b = 0; out6:
                        	while (a != b)
                        	{
                            	if (anType[a] == anType[b])
                            	{
                                	anType[a] = typeID[dice.nextInt(4)];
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
                    n = 2 + dice.nextInt(2);
                    typeID[0] = 2;
                    typeID[1] = 8;
                    typeID[2] = 9;
                    typeID[3] = 12;
                                  
                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[dice.nextInt(4)];
                        b = 0; out8:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(4)];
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
                    n = 2 + dice.nextInt(2);
                    typeID[0] = 1;
                    typeID[1] = 10;
                    typeID[2] = 12;
                    typeID[3] = 13;

                    for (a = 0; a < n; a++)
                    {
                        anType[a] = typeID[dice.nextInt(4)];
                        b = 0; out9:
                        while (a != b)
                        {
                            if (anType[a] == anType[b])
                            {
                                anType[a] = typeID[dice.nextInt(4)];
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
            	n = 2 + dice.nextInt(2);
            	typeID[0] = 13;
                typeID[1] = 14;
                typeID[2] = 15;
                typeID[3] = 5;
                for (a = 0; a < n; a++)
                {
                    anType[a] = typeID[dice.nextInt(4)];
                    b = 0; out10:
                    while (a != b)
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[dice.nextInt(4)];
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
                n = 3;
                typeID[0] = 14;
                typeID[1] = 15;
                typeID[2] = 16;
                typeID[3] = 13;
                typeID[4] = 7;

                 for (a = 0; a < n; a++)
                {
                    // This is the only pool that uses all five typeID entries, which is why typeID
                    // is sized 5.
                    anType[a] = typeID[dice.nextInt(5)];
                    b = 0; out11:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[dice.nextInt(5)];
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
                    anType[a] = typeID[dice.nextInt(4)];
                    b = 0; out12:
                    while (a != b)
                    {
                       if (anType[a] == anType[b])
                       {
                           anType[a] = typeID[dice.nextInt(4)];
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
                    anType[a] = typeID[dice.nextInt(4)];
                    b = 0; out13:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[dice.nextInt(4)];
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

                // Stages 9 and 12 of chapter 6 replace the last unit with different fixed types
                // and levels.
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
                    anType[a] = typeID[dice.nextInt(4)];
                    b = 0; out14:
                    while (a != b)
                    {
                        if (anType[a] == anType[b])
                        {
                            anType[a] = typeID[dice.nextInt(4)];
                            b = 0;
                            continue out14;
                        }
                       b++;
                    }
                }
                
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
            // Only the first three entries of anType are turned into units, because n is 3.
            case 34:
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
  void reset2()
  {
  	int i;
  	// units has four slots, the most any case fills.
  	for(i=0;i<4;i++)
      {
          if(units[i]!=null)
          units[i]=null;
      }
      dice.clear(slotState);
      dice.clear(targetDist);
      dice.clear(history);
      dice.clear(kinds);
      dice.clear(counts);
      dice.clear(orders);
      dice.clear(codesTable);
      // All three engaged entries start true after a reset.
      engaged[0] = true;
      engaged[1] = true;
      engaged[2] = true;
      cursor = 0;
      speed = 0;
      phase = 0;
      lineCount = 0;
      group=1;
      combo=0;
      dirX = 0;
      dirY = 0;
      counter = 0;
      blockIndex = 0;
      gameOver = false;
      tick=0;
      speed2=100;
  }
  /**
   * This returns false for defeatFlag 104 and for the listed chapter/stage pairs, and true
   * otherwise. Most pairs are stages that createEnemies gives fixed or replaced units. Chapter 3
   * stages 4, 5 and 12 are listed as well. A stage added to createEnemies' special handling is not
   * excluded here unless it is added to this list too.
   */
  boolean isAllowed()
  {
  	if (defeatFlag != 104 && !(GameState.chapter == 1 && GameState.step == 11) && !(GameState.chapter == 2 && GameState.step == 3) && 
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
     * dropInterval passes 560 and isOrdinaryBattle() holds, it resolves the timeout instead and returns
     * without adding elapsed anywhere.
     */
    void advanceTime(int elapsed) {
        // time is up: either drain the reserve or split the units' damage among active members
        if (dropInterval > 560 && isAllowed()) {
            finished = busy = false;
            // The reserve branch is taken only when roll(2) is not 1; a roll of 1 applies the
            // split damage instead.
            if (dice.nextInt(2) != 1) {
                // Drains at most bonus from the reserve; if the reserve holds no more than bonus,
                // it is emptied and bonus keeps what was taken.
                if (GameState.gold <= bonus) {
                    bonus = GameState.gold;
                    GameState.gold = 0;
                    // An empty reserve still yields a bonus of 99, so bonus is never 0 on this
                    // path.
                    if (bonus == 0) {
                        bonus = 99;
                    }
                } else {
                    GameState.gold -= bonus;
                }
            } else {
                bonus = 0;
                int i = 0;
                int c = 0;
                for (int j = 0; j < units.length; j++) {
                    if (units[j] != null) {
                        // Each present unit adds level*(level+1)/2, the triangular number; levels
                        // 3 and 4 give 6 + 10 = 16.
                        i += (units[j].level * units[j].level + units[j].level) / 2;
                    }
                }
                for (int j = 0; j < 3; j++) {
                    if (GameState.partyFlags[j] == 1) {
                        c += 1;
                    }
                }
                for (int j = 0; j < 3; j++) {
                    if (GameState.partyFlags[j] == 1) {
                        // Each active member takes half of the per-member share; with total 16 and
                        // two active members, each loses (16/2)/2 = 4. If no member is active, c
                        // is 0 and this division throws ArithmeticException.
                        GameState.hp[j] -= (i / c) / 2;
                        // Hp is clamped at 0 so damage never leaves it negative.
                        if (GameState.hp[j] < 0) {
                            GameState.hp[j] = 0;
                        }
                    }
                }
            }
            // The same end state is set whichever branch ran, and busy is raised last.
            phase = STATE_ACTIVE;
            code = 111;
            subState = 0;
            defeatFlag = 21;
            busy = true;
            return;
        }
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].stats[2] += elapsed;
                // Delay timer 3 runs only for active units outside states 2 and 4.
                if (units[i].ticks != 0 && units[i].order != 2 && units[i].order != 4) {
                    units[i].values[3] += elapsed;
                }
            }
        }
        // Every slot except the current one gets the elapsed time added to timer 2.
        if (current == 0) {
            slotState[1][2] += elapsed;
            slotState[2][2] += elapsed;
        } else if (current == 1) {
            slotState[0][2] += elapsed;
            slotState[2][2] += elapsed;
        } else if (current == 2) {
            slotState[0][2] += elapsed;
            slotState[1][2] += elapsed;
        }
        // Each history slot has its own set of order values that pause its timer, so the three
        // conditions are not interchangeable.
        if (kinds[0] != 0 && orders[0] != 1 && orders[0] != 3) {
            history[0][3] += elapsed;
        }
        if (kinds[1] != 0 && orders[1] != 2 && orders[1] != 3 && orders[1] != 4) {
            history[1][3] += elapsed;
        }
        if (kinds[2] != 0 && orders[2] != 1 && orders[2] != 2 && orders[2] != 3) {
            history[2][3] += elapsed;
        }
        dropInterval += elapsed;
    }

    /**
     * True when any present unit's timer 2 is at or below slot bound's timer 2; bound must be
     * 0..2.
     */
    boolean hasReady(int bound) {
        boolean r = false;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                if (units[i].stats[2] - slotState[bound][2] <= 0) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Counts members that are active and whose slot state is neither 6 nor 7, walking activeOrder.
     */
    int countActiveSlots() {
        int b = 0;
        for (int i = 0; i < 3; i++) {
            if (GameState.partyFlags[activeOrder[i]] == 1 && slotState[activeOrder[i]][0] != 6 && slotState[activeOrder[i]][0] != 7) {
                b++;
            }
        }
        return b;
    }

    /**
     * classes[s] gives slot s's position in activeOrder (0, 1 or 2) and activeOrder lists slots by
     * position; each branch rewrites both together so they stay inverse to each other.
     */
    void rotateSlot(int dest) {
        // reorders the slots around the chosen one and advances time to the new current slot
        if (countActiveSlots() > 1) {
            if (classes[dest] == 0) {
                if (current == dest) {
                    // Front slot chosen while current: left rotation, so positions 1,2,0 become
                    // 0,1,2 and the old front goes to the back.
                    current = activeOrder[1];
                    classes[activeOrder[2]] = 1;
                    activeOrder[1] = activeOrder[2];
                    classes[activeOrder[0]] = 2;
                    activeOrder[2] = activeOrder[0];
                    classes[current] = 0;
                    activeOrder[0] = current;
                } else {
                    if (lastIndex == 1) {
                        lastIndex = 0;
                        current = activeOrder[1];
                        classes[activeOrder[2]] = 1;
                        activeOrder[1] = activeOrder[2];
                        classes[activeOrder[0]] = 2;
                        activeOrder[2] = activeOrder[0];
                        classes[current] = 0;
                        activeOrder[0] = current;
                    } else if (lastIndex == 2) {
                        lastIndex = 1;
                        // Right rotation that brings position 2 to position 1 and the old position
                        // 1 to the front.
                        current = activeOrder[2];
                        classes[activeOrder[0]] = 2;
                        activeOrder[2] = activeOrder[0];
                        classes[activeOrder[1]] = 0;
                        activeOrder[0] = activeOrder[1];
                        classes[current] = 1;
                        activeOrder[1] = current;
                    }
                }
                if (lastIndex == 0) {
                    // Moves the clock until the new current slot's timer reaches 60 (or 25 below);
                    // with timer 40 the gap is 20. advanceTime skips the current slot, so its
                    // timer is added separately here.
                    int gap = (60 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                } else if (lastIndex == 1) {
                    int gap = (25 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                }
            } else if (classes[dest] == 1) {
                if (current == dest) {
                    current = activeOrder[2];
                    classes[activeOrder[1]] = 2;
                    activeOrder[2] = activeOrder[1];
                    classes[current] = 1;
                    activeOrder[1] = current;
                } else {
                    if (lastIndex == 0) {
                        // Sends dest to the back and moves the old back slot up to position 1;
                        // current is unchanged.
                        classes[activeOrder[2]] = 1;
                        activeOrder[1] = activeOrder[2];
                        classes[dest] = 2;
                        activeOrder[2] = (byte) dest;
                    } else if (lastIndex == 2) {
                        lastIndex = 1;
                        current = activeOrder[2];
                        classes[activeOrder[1]] = 2;
                        activeOrder[2] = activeOrder[1];
                        classes[current] = 1;
                        activeOrder[1] = current;
                    }
                }
                if (lastIndex == 1) {
                    int gap = (25 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                }
            } else if (classes[dest] == 2) {
                if (current == dest) {
                    current = activeOrder[1];
                    lastIndex = 1;
                    int gap = (25 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                }
            }
        } else {
            if (classes[dest] == 0) {
                if (current == dest) {
                    current = activeOrder[1];
                } else {
                    lastIndex = 0;
                }
                classes[dest] = 1;
                activeOrder[1] = (byte) dest;
                classes[current] = 0;
                activeOrder[0] = current;
                int gap = (60 - (slotState[current][2]));
                advanceTime(gap);
                slotState[current][2] += gap;
            } else if (classes[dest] == 1) {
                if (current == dest) {
                    current = activeOrder[0];
                    lastIndex = 0;
                    int gap = (60 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                }
            }
        }
    }

    /**
     * Whether cell (col, row) of table allows a move in the current scene, stage and map; each
     * case pairs one cell value with a flag condition, and everything else is false.
     */
    boolean isValidMove(int col, int row) {
        boolean f = false;
        byte v = table[col][row];
        if (GameState.area == 0) {
            if (GameState.stage == 1) {
                if (v == 2) {
                    if (GameState.chapter == 2) {
                        if (GameState.step == 1) {
                            f = true;
                        }
                    }
                }
            } else if (GameState.stage == 2) {
                // In this stage, value 5 counts only above row 19 and value 2 only from column 30
                // on.
                if (v == 5 && row < 19) {
                    if (GameState.flags[4] == 0) {
                        f = true;
                    }
                } else if (v == 2 && col >= 30 && GameState.flags[11] == 1) {
                    f = true;
                }
            }
        } else if (GameState.area == 7){
            if (v == 8 && GameState.flags[5] == 1) {
                f = true;
            }
        } else if (GameState.area == 9){
            if (GameState.stage == 0){
                if(GameState.eventId == 101){
                    if(v == 10 && GameState.flags[24] == 1){
                        f = true;
                    }
                }else if(GameState.eventId == 104){
                    if(v == 18 && GameState.flags[11] == 0){
                        f = true;
                    }
                }
            }else if (GameState.stage == 1){
                if(GameState.eventId == 91){
                    if(v == 10 && (GameState.flags[61] == 0 || GameState.flags[61] == 1)){
                        f = true;
                    }
                }
            }else if(GameState.stage == 2){
                if(v == 7 && (GameState.flags[5] == 0 || GameState.flags[5] == 2)){
                    f = true;
                }else if(v == 11 && GameState.flags[9] == 1){
                    f = true;
                }
            }
        } else if (GameState.area == 12){
            if (GameState.stage == 1){
                if (GameState.eventId == 92){
                    if(v == 14 && GameState.flags[63] < 7){
                        f = true;
                    }
                }else if (GameState.eventId == 93){
                    if(v == 17 && GameState.flags[22] == 1){
                        f = true;
                    }
                }
            }
        } else if (GameState.area == 15){
            if (GameState.stage == 1){
                if(GameState.eventId == 92){
                    if(v == 4 && GameState.flags[24] == 0){
                        f = true;
                    }
                }else if(GameState.eventId == 96){
                    if(v == 5 && (GameState.flags[22] == 0 || GameState.flags[22] == 2)){
                        f = true;
                    }
                }
            }
        }
        return f;
    }

	void checkTalk() {
		boolean startRound = false;
		int dx = 0;
		int dy = 0;
		// dragX picks the neighbouring tile being faced: 0 is row +1, 1 is row -1, 2 is column -1
		// and 3 is column +1.
		// Any other value leaves both offsets at 0, so the player's own tile is read.
		if (dragX == 0) { dx = 1; }
		else if (dragX == 1) { dx = -1; }
		else if (dragX == 2) { dy = -1; }
		else if (dragX == 3) { dy = 1; }
		// The table is indexed [row][column]. Facing off the edge of the table throws
		// ArrayIndexOutOfBoundsException, because no bounds check is made here.
		byte code = table[GameState.playerY + dx][GameState.playerX + dy];
		// This applies only when area is below 31 and its flag slot 30 + area is still 0, so flags
		// must hold at least 61 entries. Areas 0–3 and any area not listed keep whatever
		// group already holds, which is 1 unless an earlier call changed it.
		if (code == 45 && GameState.area < 31 && GameState.flags[30 + GameState.area] == 0) {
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
			startRound();
		} else {
			if (GameState.area == 0) {
				if (GameState.stage == 0) {
					if (GameState.eventId == 101) {
						// When facing row -1, the offset widens from one tile to three, so from
						// playerY 10 the tile in row 7 is tested. The other directions still test the
						// adjacent tile. The 101 and 104 handlers in other areas use a two-tile
						// reach in the same way.
						if (dragX == 1) { dx = -3; }
						// This re-reads the table with the widened offset rather than using tile,
						// so the tile one step away is ignored here.
						if (table[GameState.playerY + dx][GameState.playerX + dy] == 1) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_" + GameState.flags[0]);
							pendingCount = 41;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 102) {
						if (code == 1) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_" + GameState.flags[1]);
							pendingCount = 43;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 103) {
						if (code == 4) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_" + GameState.flags[2]);
							pendingCount = 44;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 104) {
						if (dragX == 1) { dx = -2; }
						if (table[GameState.playerY + dx][GameState.playerX + dy] == 9) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
							pendingCount = 42;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 105) {
						if (code == 5 || code == 12) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (GameState.stage == 1) {
					if (GameState.eventId == 91) {
						if (code == 1) {
							if (GameState.chapter < 2) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_0");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							} else if (GameState.chapter == 2 && GameState.step <= 24) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_1");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							} else {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_2");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							}
						} else if (code == 24) {
							if (GameState.chapter < 2 && GameState.step < 5) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_0");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							} else if (GameState.chapter < 2) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_1");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							} else if (GameState.chapter == 2 && GameState.step <= 24) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_2");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							} else {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_3");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							}
						} else if (code == 22) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 93) {
						if (code == 2) {
							if (GameState.chapter < 2) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_0");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							} else if (GameState.chapter == 2 && GameState.step == 1) {
								dialogText = dice.loadText("scenario_" + GameState.chapter + "_" + GameState.step);
								updateEquipQueue((byte) 1, true);
								defeatFlag = 7;
								startRound = true;
							} else if (GameState.chapter == 2 && GameState.step <= 24) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_1");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							} else {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_2");
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							}
						}
					} else if (GameState.eventId == 94) {
						if (code == 7) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[7]);
							// Flag 7 advances once per talk and is clamped at 2, so the key suffix
							// runs 0, 1, 2, 2, and so on. The text is built before the increment,
							// so it reflects the old value.
							GameState.flags[7]++;
							if (GameState.flags[7] > 2) { GameState.flags[7] = 2; }
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (GameState.stage == 2) {
					if (code == 4) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 7) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 2) {
						if (GameState.playerY < 30) {
							// The _100 line and event 105 require flag 27 to be unset and
							// countActiveSlots() to return exactly 1; any other count falls
							// through to _99.
							if (GameState.flags[27] == 0 && countActiveSlots() == 1) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_100");
								pendingCount = 105;
							} else {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_99");
								pendingCount = 5;
							}
						} else {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + GameState.flags[11]);
							// Only flag 11 equal to 1 routes to event 29 with phase2 = 3. The text
							// suffix above still uses the raw flag value.
							if (GameState.flags[11] == 1) {
								phase2 = 3;
								pendingCount = 29;
							} else {
								pendingCount = 5;
							}
						}
						defeatFlag = 8;
						startRound = true;
					} else if (code == 10) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 8) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 3) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 9) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + GameState.flags[8]);
						GameState.flags[8] = 1;
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 5) {
						if (GameState.playerX < 19) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + GameState.flags[4]);
							// Flag 4 moves from 0 to 1 here when the quest is given. Its second
							// state only advances through event 29, which depends on the result of
							// consumeItem(9, false).
							if (GameState.flags[4] == 0) {
								updateEquipQueue((byte) 2, true);
								animating = true;
								GameState.flags[4] = 1;
								pendingCount = 5;
							} else if (GameState.flags[4] == 1 && consumeItem(9, false)) {
								phase2 = 2;
								pendingCount = 29;
							} else {
								pendingCount = 5;
							}
						} else {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_99");
							pendingCount = 5;
						}
						defeatFlag = 8;
						startRound = true;
					}
				}
			} else if (GameState.area == 7) {
				if (code == 8) {
					dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + GameState.flags[5]);
					// Flag 5 is forced to 2 regardless of its prior value, and this is the state
					// that the area-9 code-7 branch treats as ready for the five-item reward.
					GameState.flags[5] = 2;
					GameState.flags[28] = 9;
					selected = 1;
					pendingCount = 12;
					defeatFlag = 8;
					startRound = true;
				}
			} else if (GameState.area == 9) {
				if (GameState.stage == 0) {
					if (GameState.eventId == 101) {
						if (code == 10) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[24]);
							// The gold reward is given only while flag 24 is 1 and then moves it
							// to 2, so repeat talks pay nothing. For example, a stored 1000
							// becomes 21000 on the first paying talk only.
							if (GameState.flags[24] == 1) {
								updateEquipQueue((byte) 7, false);
								GameState.gold += 20000;
								GameState.flags[24] = 2;
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							// This checks the tile two steps away when facing row -1 and uses the
							// re-read value instead of tile.
							if (dragX == 1) { dx = -2; }
							if (table[GameState.playerY + dx][GameState.playerX + dy] == 1) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
								pendingCount = 41;
								defeatFlag = 8;
								startRound = true;
							}
						}
					} else if (GameState.eventId == 103) {
						if (code == 3) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
							pendingCount = 44;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 104) {
						if (code == 2) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 18) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[11]);
							if (GameState.flags[11] == 0) {
								updateEquipQueue((byte) 3, true);
								animating = true;
								GameState.flags[11] = 1;
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							if (dragX == 1) { dx = -2; }
							if (table[GameState.playerY + dx][GameState.playerX + dy] == 9) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
								pendingCount = 42;
								defeatFlag = 8;
								startRound = true;
							}
						}
					}
				} else if (GameState.stage == 1) {
					if (GameState.eventId == 91) {
						if (code == 10) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[61]);
							if (GameState.flags[61] == 0) {
								updateEquipQueue((byte) 5, true);
								animating = true;
								GameState.flags[61] = 1;
							} else if (GameState.flags[61] == 2) {
								updateEquipQueue((byte) 5, false);
								addItem(46, false);
								GameState.flags[61] = 3;
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 92) {
						if (code == 18) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 93) {
						if (code == 5) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + (GameState.playerX <= 13 ? 0 : 1));
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 94) {
						if (code == 1) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 7) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 8) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (GameState.stage == 2) {
					// From this exact tile facing row -1, eventId is rewritten in GameState before the
					// key is built. The change persists after the dialog, not just for this
					// lookup.
					if (GameState.playerX == 15 && GameState.playerY == 44 && dragX == 1) {
						GameState.eventId = 102;
						dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
						pendingCount = 43;
						defeatFlag = 8;
						startRound = true;
					} else if (GameState.chapter == 2 && GameState.step == 8 && GameState.playerY < 5 && (code == 3 || code == 5 || code == 6 || code == 8 || code == 12 || code == 31)) {
						dialogText = dice.loadText("talk_" + GameState.area + "_100");
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 1) {
						if (GameState.chapter == 2 && GameState.step <= 7) {
							// Any chapter-2 level up to 7 is raised to exactly 7 before the
							// scenario key is built, so levels 1–6 all show scenario_2_7.
							GameState.step = 7;
							dialogText = dice.loadText("scenario_" + GameState.chapter +"_" + GameState.step);
							defeatFlag = 7;
							startRound = true;
						} else if (GameState.chapter == 2 && GameState.step <= 10) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1");
							pendingCount = 46;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 2) {
						if (GameState.chapter < 5) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0_" + GameState.flags[12]);
							GameState.flags[12] = 1;
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1_" + GameState.flags[13]);
							GameState.flags[13] = 1;
							page = code;
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 3) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 5) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + (GameState.playerY < 40 ? 0 : 1));
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 6) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + (GameState.playerX < 20 ? 0 : 1));
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 7) {
						// Flag 5 goes from 0 to 1 on the first talk, handing out one item 8. The
						// reward step needs flag 5 to be 2, which only area 7 sets, and then
						// closes the quest at 3.
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + GameState.flags[5]);
						if (GameState.flags[5] == 0) {
							updateEquipQueue((byte) 4, true);
							animating = true;
							addItem(8, false);
							GameState.flags[5] = 1;
						} else if (GameState.flags[5] == 2) {
							GameState.flags[5] = 3;
							updateEquipQueue((byte) 4, false);
							// This gives five separate addItem calls, not one call with a
							// quantity.
							for (int i = 0; i < 5; i++) {
								addItem(8, false);
							}
						}
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 8) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + GameState.flags[10]);
						GameState.flags[10] = 1;
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 9) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 10) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 11) {
						if (GameState.flags[9] == 1) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + GameState.flags[9]);
							updateEquipQueue((byte) 1, false);
							page = code;
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.chapter < 3) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1_" + GameState.flags[14]);
							GameState.flags[14] = 1;
							page = code;
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				}
			} else if (GameState.area == 12) {
				if (GameState.stage == 0) {
					if (GameState.eventId == 101) {
						if (code == 1) {
							// The key uses the literal 104 even though eventId is 101, so this
							// tile shares the event-104 wording.
							dialogText = dice.loadText("talk_" + GameState.area + "_104" + "_0_0");
							pendingCount = 42;
							defeatFlag = 8;
							startRound = true;
						} else {
							if (dragX == 1) { dx = -2; }
							if (table[GameState.playerY + dx][GameState.playerX + dy] == 5) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
								pendingCount = 41;
								defeatFlag = 8;
								startRound = true;
							}
						}
					} else if (GameState.eventId == 102) {
						if (dragX == 1) { dx = -2; }
						if (table[GameState.playerY + dx][GameState.playerX + dy] == 5) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
							pendingCount = 43;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 103) {
						if (code == 6) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
							pendingCount = 44;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (GameState.stage == 1) {
					if (GameState.eventId == 92) {
						if (code == 14) {
							// These checks run before the text lookup. If the pending item can now
							// be consumed, the flag jumps ahead first, so the text shows the new
							// state (for example, 1 becomes 2 and key _2 is shown).
							if (GameState.flags[63] == 1 && consumeItem(2, false)) {
								GameState.flags[63] = 2;
							} else if (GameState.flags[63] == 3 && consumeItem(7, false)) {
								GameState.flags[63] = 4;
							} else if (GameState.flags[63] == 5 && consumeItem(6, false)) {
								GameState.flags[63] = 6;
							}
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[63]);
							// The chain runs 0 → 1 or 2, 2 → 3 or 4, 4 → 5 or 6, 6 → 7. Even
							// states consume their item with the true argument and then try the
							// next item; odd states wait for an item.
							if (GameState.flags[63] == 0) {
								updateEquipQueue((byte) 6, true);
								animating = true;
								if (consumeItem(2, false)) {
									GameState.flags[63] = 2;
								} else {
									GameState.flags[63] = 1;
								}
							} else if (GameState.flags[63] == 2) {
								// The return value is ignored here, unlike the checks using false
								// that gate a state change.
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
								updateEquipQueue((byte) 6, false);
								GameState.flags[63] = 7;
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 93) {
						if (code == 17) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[22]);
							// Only the 1 → 2 step happens here; 0 → 1 and 2 → 3 belong to the
							// area-15 event-96 code-5 tile.
							if (GameState.flags[22] == 1) {
								GameState.flags[22] = 2;
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 94) {
						if (code == 13) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 17) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (GameState.stage == 2) {
					if (code == 11) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1_1");
						page = code;
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 23) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					}
				}
			} else if (GameState.area == 15) {
				if (GameState.stage == 0) {
					if (GameState.eventId == 101) {
						if (code == 5) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 8) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + "104" + "_0_0");
							pendingCount = 42;
							defeatFlag = 8;
							startRound = true;
						} else {
							if (dragX == 1) { dx = -2; }
							if (table[GameState.playerY + dx][GameState.playerX + dy] == 1) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
								pendingCount = 41;
								defeatFlag = 8;
								startRound = true;
							}
						}
					} else if (GameState.eventId == 102) {
						if (dragX == 1) { dx = -2; }
						if (table[GameState.playerY + dx][GameState.playerX + dy] == 1) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
							pendingCount = 43;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 103) {
						if (code == 24) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_0_0");
							pendingCount = 44;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 105) {
						if (code == 11) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[23]);
							GameState.flags[23] = 1;
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 18) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 7 || code == 8) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_7");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (GameState.stage == 1) {
					if (GameState.eventId == 92) {
						if (code == 4) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[24]);
							if (GameState.flags[24] == 0) {
								updateEquipQueue((byte) 7, true);
								animating = true;
								GameState.flags[24] = 1;
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 93) {
						if (code == 3) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code);
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (GameState.eventId == 96) {
						if (code == 6) {
							if (GameState.playerY < 12) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + 0);
							} else {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + 1);
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							if (dragX == 1) { dx = -2; }
							// tile is overwritten with the cell two steps away when facing row -1, so
							// the key suffix below uses the new value.
							code = table[GameState.playerY + dx][GameState.playerX + dy];
							if (code == 5) {
								dialogText = dice.loadText("talk_" + GameState.area + "_" + GameState.eventId + "_" + code + "_" + GameState.flags[22]);
								// Flag 22 is set to 1 when the quest starts here. It needs to be 2
								// (set by area 12 event 93) before the reward item 36 is given and
								// it closes at 3.
								if (GameState.flags[22] == 0) {
									updateEquipQueue((byte) 8, true);
									animating = true;
									GameState.flags[22] = 1;
								} else if (GameState.flags[22] == 2) {
									updateEquipQueue((byte) 8, false);
									addItem(36, false);
									GameState.flags[22] = 3;
								}
								pendingCount = 5;
								defeatFlag = 8;
								startRound = true;
							}
						}
					}
				} else if (GameState.stage == 2) {
					if (code == 1) {
						// A playerY of exactly 30 matches neither side, so that tile yields no
						// dialog. The same gap occurs at 32 for code 4 and at 25 for code 10.
						if (GameState.playerY < 30) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0_" + GameState.flags[19] );
							GameState.flags[19] = 1;
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerY > 30) {
							// The key is hard-coded to _1_1 and flag 18 toggles between 0 and 1 on
							// every talk, so the two lines alternate. Code 2 in the north-east
							// shares this toggle.
							dialogText = dice.loadText("talk_" + GameState.area + "_1" + "_1_" + GameState.flags[18]);
							if (GameState.flags[18] == 0) {
								GameState.flags[18] = 1;
							} else {
								GameState.flags[18] = 0;
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 2) {
						// These position windows are tested in order and are not exhaustive; a
						// code-2 tile outside all three opens nothing.
						if (GameState.playerX > 32 && GameState.playerY < 10) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerX > 27 && GameState.playerX < 31 && GameState.playerY > 15 && GameState.playerY < 19) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerX < 22 && GameState.playerY > 30) {
							dialogText = dice.loadText("talk_" + GameState.area + "_1" + "_1_" + GameState.flags[18]);
							if (GameState.flags[18] == 0) {
								GameState.flags[18] = 1;
							} else {
								GameState.flags[18] = 0;
							}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 3) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_" + GameState.flags[17]);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 4) {
						if (GameState.playerY < 32) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerY > 32) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 5) {
						// playerY below 5 wins before the playerX > 34 test, so a tile with playerY
						// under 5 and playerX over 34 shows _0, not _1.
						if (GameState.playerY < 5) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerX > 34 && GameState.playerY < 8) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerX > 34 && GameState.playerY > 42) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_2");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerX < 12 && GameState.playerY > 44) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_3");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerX < 4) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_4");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 7) {
						dialogText = dice.loadText("talk_" + GameState.area + "_" + code);
						pendingCount = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 8) {
						if (GameState.playerY < 30) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0_0");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerY > 30) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1" + "_" + GameState.flags[21]);
							// Flag 21 cycles 0, 1, 2, 3, 0. The key uses the value from before the
							// increment.
							GameState.flags[21]++;
							if (GameState.flags[21] > 3) {GameState.flags[21] = 0;}
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}

					} else if (code == 9) {
						if (GameState.playerY < 30) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerY > 30) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}

					} else if (code == 10) {
						if (GameState.playerY < 25) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_0");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (GameState.playerY > 25) {
							dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1");
							pendingCount = 5;
							defeatFlag = 8;
							startRound = true;
						}

					} else if (code == 42) {	// 에필로그
						// The ending text depends only on flag 20. phase2 = 20 is then handed to
						// event 29.
						dialogText = dice.loadText("talk_end_" + GameState.flags[20]);
						phase2 = 20;
						pendingCount = 29;
						defeatFlag = 8;
						startRound = true;
					}
				}
			} else if (GameState.area == 21) {
				if (code == 2) {
					// This reads flag 13 but never sets it; the area-9 code-2 tile in chapter 5 or
					// later sets it to 1.
					dialogText = dice.loadText("talk_" + GameState.area + "_" + code + "_1" + "_" + GameState.flags[13]);
					page = code;
					pendingCount = 5;
					defeatFlag = 8;
					startRound = true;
				}
			}
		}
		
		// talkStarted is set only by the branches above. The code-45 path calls
		// openChest() instead and leaves it false, so no text is parsed on that path. A
		// tile that matches no branch also leaves dialogText, pendingCount and defeatFlag as they were.
		if (startRound) {
			// the two characters before the last '$' hold the dialog index
			dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
			// Phase is reset and busy is raised only after dialogIndex has been parsed, so a
			// parse failure leaves the previous dialog state untouched.
			phase = 0;
			busy = true;
		}
	}

    /**
     * Returns true when any enabled, not-defeated (state 7) party member, taken in activeOrder, is
     * within stats[6] * 20 behind the sprite. For example, stats[6] = 3 allows a gap of up to 60.
     * A member ahead gives a negative difference and always counts.
     */
    boolean hasNearbyThreat(Sprite sprite) {
        boolean found = false;

        for (int slot = 0; slot < 3; slot++) {
            if (GameState.partyFlags[activeOrder[slot]] == 1
                    && slotState[activeOrder[slot]][0] != 7
                    && sprite.stats[2] - slotState[activeOrder[slot]][2] <= sprite.stats[6] * 20) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * When engaged and whenEngaged are both set, the member always enters stance 3; otherwise it
     * does so when nextInt(5) returns 1. Only members whose class is 0 change, each getting its
     * own stance value (3, 7 or 6) in slotState[slot][6].
     */
    void tryEnterStance(int slot, boolean whenEngaged) {
        if (GameState.partyFlags[slot] != 0 && (engaged[slot] && whenEngaged || dice.nextInt(5) == 1)) {
            switch (slot) {
                case 0:
                    if (classes[0] == 0) {
                        slotState[0][0] = 3;
                        slotState[0][4] = 0;
                        slotState[0][6] = 3;
                    }
                    break;
                case 1:
                    if (classes[1] == 0) {
                        slotState[1][0] = 3;
                        slotState[1][4] = 0;
                        slotState[1][6] = 7;
                    }
                    break;
                case 2:
                    if (classes[2] == 0) {
                        slotState[2][0] = 3;
                        slotState[2][4] = 0;
                        slotState[2][6] = 6;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves a unit among states 0-3. Mode 1 uses smaller dice, so it changes state more often than
     * the other modes. States other than 0-2 are left untouched.
     */
    void advanceState(Sprite sprite) {
        if (mode == 1) {
            if (sprite.stats[0] == 0) {
                if (!hasNearbyThreat(sprite)) {
                    // With no member near, state 0 always leaves: to state 3 on one face of nine,
                    // otherwise to state 1.
                    if (dice.nextInt(9) == 5) sprite.stats[0] = 3;
                    else sprite.stats[0] = 1;
                } else {
                    if (dice.nextInt(8) == 4) sprite.stats[0] = 3;
                    else if (dice.nextInt(5) == 2) sprite.stats[0] = 2;
                }
            } else if (sprite.stats[0] == 1) {
                // A nearby member always pulls state 1 back to 0 before any random change is
                // tried.
                if (hasNearbyThreat(sprite)) sprite.stats[0] = 0;
                else if (dice.nextInt(15) == 5) sprite.stats[0] = 3;
                else if (dice.nextInt(20) == 5) sprite.stats[0] = 2;
            } else if (sprite.stats[0] == 2) {
                // The second roll is made only when the first one fails, so state 0 comes up less
                // often than one roll in six.
                if (dice.nextInt(8) == 5) sprite.stats[0] = 3;
                else if (dice.nextInt(6) == 2) sprite.stats[0] = 0;
            }
        } else {
            if (sprite.stats[0] == 0) {
                if (!hasNearbyThreat(sprite)) {
                    if (dice.nextInt(10) == 5) sprite.stats[0] = 3;
                    else sprite.stats[0] = 1;
                } else {
                    if (dice.nextInt(10) == 4) sprite.stats[0] = 3;
                    else if (dice.nextInt(6) == 2) sprite.stats[0] = 2;
                }
            } else if (sprite.stats[0] == 1) {
                if (hasNearbyThreat(sprite)) sprite.stats[0] = 0;
                else if (dice.nextInt(20) == 5) sprite.stats[0] = 3;
                else if (dice.nextInt(20) == 5) sprite.stats[0] = 2;
            } else if (sprite.stats[0] == 2) {
                if (dice.nextInt(10) == 5) sprite.stats[0] = 3;
                else if (dice.nextInt(6) == 2) sprite.stats[0] = 0;
            }
        }
    }


    /**
     * Applies a party member's attack. Pattern 3 hits only units[targetIndex]. Patterns 0, 1, 2
     * and 6 hit every live unit closer than range. Patterns 4 and 5 hit every live unit closer
     * than config.range + 60. Any other pattern does nothing.
     */
    void handleAction(int slot, int targetIndex, int range, int pattern, int skill) {
        int _targetCountdown = 0;
        if ((pattern == 3) && (units[targetIndex] != null)) {
            _targetCountdown = rollAttack(slot, targetIndex, skill, 0);
            units[targetIndex].attackKind = 0;
            // A miss on a unit that is not already reeling (state 5) puts it in state 4. A miss on
            // a reeling unit falls through to the hit branch below, so that unit stays reeling.
            if ((_targetCountdown == 0) && (units[targetIndex].stats[0] != 5)) {
                units[targetIndex].stats[0] = 4;
                units[targetIndex].stats[5] = 0;
                units[targetIndex].attackKind = 2;
                // defeatFlag 100 suppresses every update event in this method, but state changes
                // still happen.
                if (defeatFlag != 100) {
                    update(10);
                }
                if (units[targetIndex].stats[8] <= 0) {
                    units[targetIndex].stats[0] = 7;
                    if (defeatFlag != 100) {
                        if (dice.nextInt(2) == 0) {
                            update(12);
                        } else {
                            update(13);
                        }
                    }
                }
            } else {
                // stats[3] is cleared unless the unit is already reeling or carries mark 1.
                if ((units[targetIndex].stats[0] != 5) && (units[targetIndex].stats[7] != 1)) {
                    units[targetIndex].stats[3] = 0;
                }
                if (units[targetIndex].stats[8] <= 0) {
                    units[targetIndex].stats[0] = 7;
                    // Experience is awarded only on this path. A unit whose hp is already 0 in the
                    // miss branch is marked defeated (7) without it.
                    addExperience(slot, targetIndex);
                    if (defeatFlag != 100) {
                        // Units with stats[4] in 1..8 or equal to 21 always play event 12 when
                        // defeated. Others pick 12 or 13 at random.
                        if (((units[targetIndex].stats[4] >= 1) && (units[targetIndex].stats[4] <= 8)) || (units[targetIndex].stats[4] == 21)) {
                            update(12);
                        } else if (dice.nextInt(2) == 0) {
                            update(12);
                        } else {
                            update(13);
                        }
                    }
                } else {
                    units[targetIndex].stats[0] = 5;
                    if (_targetCountdown == 2) {
                        units[targetIndex].attackKind = 1;
                        if (defeatFlag != 100) {
                            update(3);
                        }
                    } else {
                        if (defeatFlag != 100) {
                            update(0);
                        }
                    }
                }
                units[targetIndex].stats[5] = 0;
                // Member 1 with skill 2 leaves mark 1, which makes the next party attack on this
                // reeling unit always hit in rollAttack.
                if ((slot == 1) && (skill == 2)) {
                    units[targetIndex].stats[7] = 1;
                } else {
                    units[targetIndex].stats[7] = 0;
                }
            }
        } else {
            for (int unitIndex = 0; unitIndex < units.length; unitIndex++) {
                if (units[unitIndex] != null) {
                    if (units[unitIndex].stats[0] != 7) {
                        if ((pattern == 0) || (pattern == 1) || (pattern == 2) || (pattern == 6)) {
                            if (units[unitIndex].stats[2] - slotState[slot][2] < range) {
                                _targetCountdown = rollAttack(slot, unitIndex, skill, 0);
                                units[unitIndex].attackKind = 0;
                                if ((_targetCountdown == 0) && (units[unitIndex].stats[0] != 5)) {
                                    units[unitIndex].stats[0] = 4;
                                    units[unitIndex].stats[5] = 0;
                                    units[unitIndex].attackKind = 2;
                                    if (defeatFlag != 100) {
                                        update(10);
                                    }
                                    if (units[unitIndex].stats[8] <= 0) {
                                        units[unitIndex].stats[0] = 7;
                                        if (defeatFlag != 100) {
                                            if (dice.nextInt(2) == 0) {
                                                update(12);
                                            } else {
                                                update(13);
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
                                        if (defeatFlag != 100) {
                                            if (((units[unitIndex].stats[4] >= 1) && (units[unitIndex].stats[4] <= 8)) || (units[unitIndex].stats[4] == 21)) {
                                                update(12);
                                            } else if (dice.nextInt(2) == 0) {
                                                update(12);
                                            } else {
                                                update(13);
                                            }
                                        }
                                    } else {
                                        units[unitIndex].stats[0] = 5;
                                        if (_targetCountdown == 2) {
                                            units[unitIndex].attackKind = 1;
                                            if (defeatFlag != 100) {
                                                update(3);
                                            }
                                        } else {
                                            if (defeatFlag != 100) {
                                                // Pattern 2 always plays event 0 on a plain hit.
                                                // Other patterns play it one time in three and event
                                                // 2 otherwise.
                                                if (pattern == 2) {
                                                    update(0);
                                                } else if (dice.nextInt(3) == 0) {
                                                    update(0);
                                                } else {
                                                    update(2);
                                                }
                                            }
                                        }
                                    }
                                    units[unitIndex].stats[5] = 0;
                                    // The pattern sets the mark stored in stats[7]: 0→0, 1→1, 2→2,
                                    // 6→3.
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
                                if (units[unitIndex].stats[2] - slotState[slot][2] < config.range + 60) {
                                    _targetCountdown = rollAttack(slot, unitIndex, skill, 0);
                                    units[unitIndex].attackKind = 0;
                                    if ((_targetCountdown == 0) && (units[unitIndex].stats[0] != 5)) {
                                        units[unitIndex].stats[0] = 4;
                                        units[unitIndex].stats[5] = 0;
                                        units[unitIndex].attackKind = 2;
                                        if (defeatFlag != 100) {
                                            update(10);
                                        }
                                        if (units[unitIndex].stats[8] <= 0) {
                                            units[unitIndex].stats[0] = 7;
                                            if (defeatFlag != 100) {
                                                if (dice.nextInt(2) == 0) {
                                                    update(12);
                                                } else {
                                                    update(13);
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
                                            if (defeatFlag != 100) {
                                                if (((units[unitIndex].stats[4] >= 1) && (units[unitIndex].stats[4] <= 8)) || (units[unitIndex].stats[4] == 21)) {
                                                    update(12);
                                                } else if (dice.nextInt(2) == 0) {
                                                    update(12);
                                                } else {
                                                    update(13);
                                                }
                                            }
                                        } else {
                                            // A surviving unit's state becomes pattern + 1, so
                                            // pattern 4 gives the reeling state 5 and pattern 5
                                            // gives state 6.
                                            units[unitIndex].stats[0] = pattern + 1;
                                            if (_targetCountdown == 2) {
                                                units[unitIndex].attackKind = 1;
                                                if (defeatFlag != 100) {
                                                    update(3);
                                                }
                                            } else {
                                                if (defeatFlag != 100) {
                                                    update(0);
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
    void processSlotEvent(int slot, int sideType, int range, int action2, int damageArg) {
        int target;

        if (action2 == 0) {
            target = rollAttack(sideType, slot, damageArg, 1);
            // While defeatFlag is 100, any result that leaves the member standing is turned into a
            // miss unless nextInt(3) returns 1, so most hits are dropped.
            if (defeatFlag == 100) {
                if (dice.nextInt(3) != 1 && GameState.hp[slot] > 0) {
                    target = 0;
                }
            }
            moveFlag[slot] = 0;
            // When slot 0 has stance value 8, a hit does not change its state. The slot is only
            // reset, and rotated out, once its hp has fallen to 0 or below.
            if ((slot == 0) && (slotState[0][6] == 8)) {
                if (GameState.hp[slot] <= 0) {
                    delayA[0] = 99;
                    delayB[0] = 99;
                    counts[slot] = 0;
                    targetDist[slot][0] = 99;
                    codesTable[slot] = 0;
                    slotState[slot][4] = 0;
                    slotState[slot][6] = 0;
                    slotState[slot][0] = 6;
                    // hp is set back to 1 before rotateSlot, so a knocked-out slot is not left
                    // with zero or negative hp.
                    GameState.hp[slot] = 1;
                    rotateSlot(slot);
                }
            } else {
                // A miss puts the member in state 5 with moveFlag 2 and plays event 10. Counters
                // and distances are kept.
                if (target == 0) {
                    moveFlag[slot] = 2;
                    slotState[slot][0] = 5;
                    slotState[slot][4] = 0;
                    engaged[slot] = false;
                    update(10);
                } else {
                    engaged[slot] = false;
                    if (slot == 0) {
                        // delayA and delayB hold one entry per slot, but only slot 0's entries are
                        // reset, to the sentinel 99 that their initial values also use.
                        delayA[0] = 99;
                        delayB[0] = 99;
                    }
                    counts[slot] = 0;
                    targetDist[slot][0] = 99;
                    codesTable[slot] = 0;
                    slotState[slot][4] = 0;
                    slotState[slot][6] = 0;
                    if (GameState.hp[slot] <= 0) {
                        slotState[slot][0] = 6;
                        GameState.hp[slot] = 1;
                        rotateSlot(slot);
                    } else {
                        slotState[slot][0] = 4;
                        // A crit (result 2) sets moveFlag 1 on top of state 4.
                        if (target == 2) {
                            moveFlag[slot] = 1;
                        }
                    }
                }
            }
        } else {
            for (int member = 0; member < 3; member++) {
                if (GameState.partyFlags[member] != 0) {
                    if ((slotState[member][0] != 6) && (slotState[member][0] != 7)) {
                        // Distance is measured as the unit's position minus the member's position.
                        // A member beyond the unit gives a negative difference, which always
                        // passes the range check.
                        if ((action2 == 1) && (units[sideType].stats[2] - slotState[member][2] < range)) {
                            target = rollAttack(sideType, member, damageArg, 1);
                            if (defeatFlag == 100) {
                                if (dice.nextInt(3) != 1 && GameState.hp[member] > 0) {
                                    target = 0;
                                }
                            }
                            moveFlag[member] = 0;
                            if ((member == 0) && (slotState[0][6] == 8)) {
                                if (GameState.hp[member] <= 0) {
                                    engaged[member] = false;
                                    delayA[0] = 99;
                                    delayB[0] = 99;
                                    counts[member] = 0;
                                    targetDist[member][0] = 99;
                                    codesTable[member] = 0;
                                    slotState[member][4] = 0;
                                    slotState[member][6] = 0;
                                    slotState[member][0] = 6;
                                    GameState.hp[member] = 1;
                                    rotateSlot(member);
                                }
                            } else {
                                if (target == 0) {
                                    moveFlag[member] = 2;
                                    slotState[member][0] = 5;
                                    slotState[member][4] = 0;
                                    engaged[member] = false;
                                    update(10);
                                } else {
                                    engaged[member] = false;
                                    if (member == 0) {
                                        delayA[0] = 99;
                                        delayB[0] = 99;
                                    }
                                    counts[member] = 0;
                                    targetDist[member][0] = 99;
                                    codesTable[member] = 0;
                                    slotState[member][4] = 0;
                                    slotState[member][6] = 0;
                                    if (GameState.hp[member] <= 0) {
                                        slotState[member][0] = 6;
                                        GameState.hp[member] = 1;
                                        rotateSlot(member);
                                    } else {
                                        // State 8 is used only for the long-range form (action2 2)
                                        // and never while defeatFlag is 100. Otherwise a surviving
                                        // member goes to state 4.
                                        if ((defeatFlag != 100) && (action2 == 2)) {
                                            slotState[member][0] = 8;
                                        } else {
                                            slotState[member][0] = 4;
                                        }
                                        if (target == 2) {
                                            moveFlag[member] = 1;
                                        }
                                    }
                                }
                            }
                        } else if ((action2 == 2) && (units[sideType].stats[2] - slotState[member][2] < config.range + 60)) {
                            target = rollAttack(sideType, member, damageArg, 1);
                            if (defeatFlag == 100) {
                                if (dice.nextInt(3) != 1 && GameState.hp[member] > 0) {
                                    target = 0;
                                }
                            }
                            moveFlag[member] = 0;
                            if ((member == 0) && (slotState[0][6] == 8)) {
                                if (GameState.hp[member] <= 0) {
                                    engaged[member] = false;
                                    delayA[0] = 99;
                                    delayB[0] = 99;
                                    counts[member] = 0;
                                    targetDist[member][0] = 99;
                                    codesTable[member] = 0;
                                    slotState[member][4] = 0;
                                    slotState[member][6] = 0;
                                    slotState[member][0] = 6;
                                    GameState.hp[member] = 1;
                                    rotateSlot(member);
                                }
                            } else {
                                if (target == 0) {
                                    moveFlag[member] = 2;
                                    slotState[member][0] = 5;
                                    slotState[member][4] = 0;
                                    engaged[member] = false;
                                    update(10);
                                } else {
                                    engaged[member] = false;
                                    if (member == 0) {
                                        delayA[0] = 99;
                                        delayB[0] = 99;
                                    }
                                    counts[member] = 0;
                                    targetDist[member][0] = 99;
                                    codesTable[member] = 0;
                                    slotState[member][4] = 0;
                                    slotState[member][6] = 0;
                                    if (GameState.hp[member] <= 0) {
                                        slotState[member][0] = 6;
                                        GameState.hp[member] = 1;
                                        rotateSlot(member);
                                    } else {
                                        if ((defeatFlag != 100) && (action2 == 2)) {
                                            slotState[member][0] = 8;
                                        } else {
                                            slotState[member][0] = 4;
                                        }
                                        if (target == 2) {
                                            moveFlag[member] = 1;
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
        int _targetCountdown = 0;
        if (direction == 0) {
            if (attacker == 0) {
                if (skill == 0) {
                    // Worked example: strength 30, slot bonus 6 and defender stat 12 give (30 + 6
                    // - 12) / 3 = 8, so hitChance = 85 + accuracy bonus + 8. The same difference
                    // gives 24 / 5 = 4 extra crit.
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
                // When a unit attacks, the defender's slot stat 10 lowers hitChance. Crit has no
                // slot bonus here, only the stat difference.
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
        // hitChance is clamped to 50..100, so at least half of the rolls below 100 can land even
        // against a much stronger defender.
        if (hitChance > 100) {
            hitChance = 100;
        } else {
            if (hitChance < 50) {
                hitChance = 50;
            }
        }
        int hitRoll = dice.nextInt(100);
        // The roll and the crit logic run only when difficulty is 0. Any other difficulty always
        // returns 1 and applies damage, and computeDamage then replaces that damage with a fixed
        // value.
        if (difficulty == 0) {
            // a reeling unit marked by a follow-up is always hit
            if (((direction == 0) && (units[defender].stats[0] == 5) && (units[defender].stats[7] == 1)) || (hitRoll < hitChance)) {
                // A party member whose state is 9 is never damaged by a unit, and the result is
                // reported as a miss (0).
                if ((direction == 1) && (slotState[defender][0] == 9)) {
                    _targetCountdown = 0;
                } else {
                    // critChance is clamped to 0..40 only here, after the hit is confirmed, so a
                    // raw crit value above 40 never gives more than a 40-in-100 chance.
                    if (critChance > 40) {
                        critChance = 40;
                    } else {
                        if (critChance < 0) {
                            critChance = 0;
                        }
                    }
                    critRoll = dice.nextInt(100);
                    if (critRoll < critChance) {
                        _targetCountdown = 2;
                        // A crit deals 120% of the computed damage, truncated. For example, 17 *
                        // 120 / 100 = 20.
                        applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction) * 120 / 100);
                    } else {
                        _targetCountdown = 1;
                        applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction));
                    }
                }
            } else {
                _targetCountdown = 0;
            }
        } else {
            _targetCountdown = 1;
            applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction));
        }
        return _targetCountdown;
    }

    /**
     * Returns the damage dealt by attacker to defender. Direction 0 means a party member hits a
     * unit; any other value means a unit hits a party member. The result is never below 2 unless
     * defeatFlag 104 or a nonzero difficulty overrides it.
     */
    int computeDamage(int attacker, int defender, int skill, int direction) {
        int flatBonus = 2;
        int spread = 0;
        int attack = 0;
        int defense = 0;
        int skillBonus = 0;
        int skillBase = 0;
        int _dmg;
        if (direction == 0) {
            if (skill == 0) {
                // The spread is picked between the slot stats 0 and 1 as low and high. The bound
                // passed to nextInt is high - low + 1, so the high stat must not be below the low
                // stat.
                spread = sumStatOverSlots(attacker, 0) + dice.nextInt(sumStatOverSlots(attacker, 1) - sumStatOverSlots(attacker, 0) + 1);
                _dmg = GameState.level[attacker] / 3 + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7)) / 3 + spread;
            } else {
                skillBase = GameState.level[attacker] / 3 + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8)) / 2 + 1;
                // Skill power is looked up in the attacker's skill table at index (skill - 1) * 3
                // + 1. Skill 1 uses entry 1 and skill 2 uses entry 4, so skill must be at least 1
                // on this path.
                _dmg = computeSkillPower(skillBase, attacker, skill, GameState.skills[attacker][(skill - 1) * 3 + 1]);
            }
        } else {
            // In the unit-attacks direction, the spread comes from the defender's slot stats 2 and
            // 3. It adds to defense, not to attack.
            spread = sumStatOverSlots(defender, 2) + dice.nextInt(sumStatOverSlots(defender, 3) - sumStatOverSlots(defender, 2) + 1);
            if (skill == 0) {
                attack = units[attacker].level / 2 + units[attacker].stats[9] / 3 + flatBonus;
                // This scales attack by (120 + roll) / 100. For example, attack 20 with a roll of
                // 10 gives 20 * 130 / 100 = 26.
                attack = attack * (120 + dice.nextInt(21)) / 100;
                defense = GameState.level[defender] / 3 + (GameState.strength[defender] + sumStatOverSlots(defender, 7)) / 3 + spread;
            } else {
                skillBonus = 0;
                // Skills 3-5 add 5, skills 2 and 6 add 10, skill 7 adds 15 and skill 8 adds 20 to
                // the percentage. Any other skill adds nothing.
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
                attack = attack * (100 + skillBonus + dice.nextInt(21)) / 100;
                defense = GameState.level[defender] / 3 + (GameState.magic[defender] + sumStatOverSlots(defender, 8)) / 3 + spread;
            }
            // This can go negative when defense is higher. The floor below raises it to 2.
            _dmg = attack - defense;
        }
        // The order matters. The floor of 2 comes first, then defeatFlag 104 zeroes the damage,
        // then a nonzero difficulty overrides both.
        if (_dmg < 2) {
            _dmg = 2;
        }
        if (defeatFlag == 104) {
            _dmg = 0;
        }
        if (difficulty != 0) {
            // Difficulty 100 always deals 30. Any other nonzero difficulty deals 100 only when it
            // equals attacker + 1 and overrideSide equals the skill; otherwise it deals 0.
            if (difficulty == 100) {
                _dmg = 30;
            } else {
                if ((difficulty == attacker + 1) && (overrideSide == skill)) {
                    _dmg = 100;
                } else {
                    _dmg = 0;
                }
            }
        }
        return _dmg;
    }

	void applyDamage(int chType,int chCount,int X,int A)
	{
		if(chType==0) // Enemy
		{
			units[chCount].stats[11] = A;
			units[chCount].stats[8] -= A;
		}
		else // Player
		{
			if(X!=0)
			{
				// Damage taken by a player is reduced by the percentage stat 4 summed over
				// equipped slots. For example, 50 damage with 20 gives 40.
				A = A * (100 - sumStatOverSlots(chCount,4)) / 100;
				// Any reduced value below 2 becomes 1, so a reduction to 1 or less still deals
				// exactly 1 damage.
				if(A<2) A = 1; // Minimum damage is 1
			}
		
			// Apply Damage
			slotState[chCount][7] = A; // Hit_Damage
			// Hit damage is still recorded in slotState, but HP is not reduced while autoBattle is
			// set.
			if(!autoBattle) GameState.hp[chCount] -= A;
		}
	}	
	
	void addExperience(int chType,int chCount)
	{
		// add experience
		combo += units[chCount].level * units[chCount].level / 2 + units[chCount].level;
	}
	
	void levelUp(int unitType)
	{		
		if(GameState.level[unitType]<99) // Stop at 99
		{
			GameState.level[unitType]++;		
		
			// Increase stats
			// Hp
			GameState.baseHp[unitType] += (unitType==0?9:(unitType==1?6:7)) + dice.nextInt(3);
			GameState.baseMp[unitType] += (unitType==0?5:(unitType==1?8:7)) + dice.nextInt(3);

			if(unitType==0) // Player
			{
				GameState.magic[unitType] += 2;
				GameState.strength[unitType] += 1;
			}
			else if(unitType==1) // Gwyn
			{
				GameState.magic[unitType] += 1;
				GameState.strength[unitType] += 2;
			}
			else if(unitType==2)
			{
				GameState.magic[unitType] += 1;
				GameState.strength[unitType] += 1;
				
				// Class 2 gets an extra point on alternate levels: attack on even levels, defense
				// on odd ones.
				if(GameState.level[unitType]%2==0) GameState.magic[unitType] += 1;
				else GameState.strength[unitType] += 1;
			}
			
			GameState.potionCounts[unitType] += 1;
		}		
		
		// After every call, even at the level cap of 99, HP and MP are refilled to base plus
		// equipment bonuses and the flags are cleared.
		GameState.hp[unitType] = (short)(GameState.baseHp[unitType] + sumStatOverSlots(unitType,5)); // eff_stat_hp
		GameState.mana[unitType] = (short)(GameState.baseMp[unitType] + sumStatOverSlots(unitType,6)); // eff_stat_mp
		GameState.charFlags[unitType] = 0;
	}
	
	int computeSkillPower(int effectID,int armorCode,int attackID,int effectLevel)
	{
		int i,dmgP,power1,power2;
		dmgP = 0;
		power1 = 0; power2 = 0;
		
		if(armorCode==0) // General Attack - 1, 2, 3, 4
		{
			if(attackID==1)
			{
				power1 = 10; power2 = 15;
				// Both bounds grow by the sum of (i-1)*step for each level. For level 3, skill 1
				// gives minPower = 10+0+7+14 = 31 and maxPower = 15+0+10+20 = 45.
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1) * 7; power2 += (i-1) * 10;
				}
				// nextInt(maxPower-minPower+1) makes the roll inclusive, so the result falls between
				// basePower+minPower and basePower+maxPower.
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==2)
			{
				power1 = 9; power2 = 14;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1) * 6; power2 += (i-1) * 9;
				}
				dmgP = effectID/2 + power1 + dice.nextInt(power2-power1+1);				
			}
			else if(attackID==3)
			{
				power1 = 25; power2 = 45;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1) * 5; power2 += (i-1) * 7;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==4)
			{
				// Written without the loop, so the step is linear. The upper bound is exclusive,
				// so at level 1 the roll is nextInt(1), always 0.
				dmgP = effectID/3 + 1 + (effectLevel-1) * 6 + dice.nextInt(2 + (effectLevel-1) * 7 - (1 + (effectLevel-1) * 6));
			}
		}
		else if(armorCode==1) // Slash Attack - 1, 2, 3, 4, 5
		{
			if(attackID==1)
			{
				power1 = 1; power2 = 5;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1)*10; power2 += (i-1)*14;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==2)
			{
				power1 = 1; power2 = 7;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1)*9; power2 += (i-1)*15;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);				
			}
			else if(attackID==3)
			{
				power1 = 1; power2 = 5;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1)*7; power2 += (i-1)*8;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==4)
			{
				dmgP = effectID + 20 + (effectLevel-1) * 26 + dice.nextInt(50 + (effectLevel-1) * 40 - (20 + (effectLevel-1) * 26));
			}
			else if(attackID==5)
			{
				dmgP = effectID + 20 + (effectLevel-1) * 30 + dice.nextInt(40 + (effectLevel-1) * 32 - (20 + (effectLevel-1) * 30));
			}				
		}
		else if(armorCode==2) // Magical Attack - 1, 5
		{
			if(attackID==1)
			{
				power1 = 2; power2 = 8;
				for(i=1;i<=effectLevel;i++)
				{
					power1 += (i-1)*13; power2 += (i-1)*17;
				}
				dmgP = effectID + power1 + dice.nextInt(power2-power1+1);
			}
			else if(attackID==5)
			{
				dmgP = effectID + 50 + (effectLevel-1) * 36 + dice.nextInt(80 + (effectLevel-1) * 40 - (50 + (effectLevel-1) * 36));
			}			
		}
		return dmgP;
	}
	
	void applyRegen(int chType,int slotCode,int chCount)
	{
		int L;
		if(chType==0) // Player
		{
			// healPower depends on unit 2's level and attack, whichever unit receives the
			// heal.
			L = GameState.level[2]/2 + (GameState.magic[2]+sumStatOverSlots(2,8))/3 + 1;
		
			switch(slotCode)
			{
			case 1: // Restore HP
				GameState.hp[chCount] += L*2 * (20 + GameState.skills[2][slotCode*3 + 1]*30)/100;
				if(GameState.hp[chCount] > GameState.baseHp[chCount] + sumStatOverSlots(chCount,5))
					GameState.hp[chCount] = (short)(GameState.baseHp[chCount] + sumStatOverSlots(chCount,5));
				break;			
			case 2: // Restore MP
				GameState.mana[chCount] += L*2 * (20 + GameState.skills[2][slotCode*3 + 1]*20)/100;
				if(GameState.mana[chCount] > GameState.baseMp[chCount] + sumStatOverSlots(chCount,6))
					GameState.mana[chCount] = (short)(GameState.baseMp[chCount] + sumStatOverSlots(chCount,6));
				break;
			case 3: // Restore HP of every living unit
				for(int j=0;j<3;j++)
				{
					// slotState[j][0] values 6 and 7 mark units that must not be healed; 7 is the
					// state that a revive item requires.
					if(GameState.partyFlags[j]!=0 && slotState[j][0]!=6 && slotState[j][0]!=7)
					{
						// Unlike case 1 there is no flat 20% base here, so with bonus level 0 the
						// group heal restores nothing.
						GameState.hp[j] += L*2 * (GameState.skills[2][slotCode*3 + 1]*30)/100;
						if(GameState.hp[j]>GameState.baseHp[j] + sumStatOverSlots(j,5))
							GameState.hp[j] = (short)(GameState.baseHp[j] + sumStatOverSlots(j,5));
					}
				}			
				break;
			}
		}
		else // Enemy
		{
			// Enemies regain 20% of stats[12] each time, capped at stats[12]. For example, 200 max
			// regains 40.
			units[chCount].stats[8] += units[chCount].stats[12] * 20 / 100; 

			if(units[chCount].stats[8] > units[chCount].stats[12])	
				units[chCount].stats[8] = units[chCount].stats[12];
		}
	}
	
	int getWeaponPower(int classID,int effectLevel,int weaponType)
	{
		int weaponPower = 0; 
		
		// Everything in whole numbers, no floating point decimals
		if(difficulty==0)
		{
			if(classID==0)
			{
				if(weaponType==1)
				{
					weaponPower = 5;
					// Integer scaling by 130% per level after the first, truncating each time. For
					// example, 5 becomes 6 and then 7 at level 3.
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==2)
				{
					weaponPower = 7;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==3)
				{
					weaponPower = 10;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}
				else if(weaponType==4)
				{
					weaponPower = 15;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}									
			}
			else if(classID==1)
			{
				if(weaponType==1)
				{
					weaponPower = 7;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==2)
				{
					weaponPower = 9;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}
				else if(weaponType==3)
				{
					weaponPower = 12;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==4)
				{
					weaponPower = 15;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==5)
				{
					weaponPower = 20;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}
			}
			else if(classID==2)
			{
				if(weaponType==1)
				{
					weaponPower = 7;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 120 / 100;
				}
				else if(weaponType==2 || weaponType==4)
				{
					weaponPower = 15;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;					
				}
				else if(weaponType==3)
				{
					weaponPower = 18;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 130 / 100;
				}
				else if(weaponType==5)
				{
					weaponPower = 20;
					for(int j=0;j<effectLevel-1;j++) weaponPower = weaponPower * 125 / 100;
				}
			}
		}

		// Skills cost nothing in the tutorial fight (state 104)
		if(defeatFlag==104) weaponPower = 0;

		return weaponPower;
	}
	
	// Sum of a member's stat over the three equipped slots
	int sumStatOverSlots(int chCount,int X)
	{
		int effectStat = 0;
		for(int i=0;i<3;i++)
		{
			// Equipped slots sit at 30 + member*3 + slot, so unit 1's weapon, armor and item are
			// slots 33, 34 and 35.
			effectStat += sumStatOfSlot(30+chCount*3+i,X);
		}// Next i (For each slot)	
				
		return effectStat;
	}
	
	// A stat of the item in one inventory row, with its bonuses
	int sumStatOfSlot(int unitCount,int X)
	{
		int effectStat = 0;
		// Slot row layout: [0] item ID (111 = empty), [1] stack count, [2] enhancement count,
		// [3..19] per-bonus repeat counts; each repeat adds charStats[89+i][stat] once.
		if(GameState.inventory[unitCount][0]!=111)
		{
			effectStat = GameState.charStats[GameState.inventory[unitCount][0]][X];
				
			if(GameState.inventory[unitCount][2]!=111)
			{
				for(int i=0;i<17;i++)
				{
					if(GameState.inventory[unitCount][3+i]!=111)
					{
						for(int j=0;j<GameState.inventory[unitCount][3+i];j++)
							effectStat += GameState.charStats[89+i][X];
					}// Next
				}// Next					
			}
		}
		return effectStat;
	}		
	
	boolean isEquippable(int chCount,int slotID,int choice)
	{
		boolean A = false;
		
		if(slotID==0) // Weapon
		{
			if(GameState.inventory[choice][0]==111 || (chCount==0 && (GameState.inventory[choice][0]>=9 && GameState.inventory[choice][0]<=18)) ||
				(chCount==1 && (GameState.inventory[choice][0]>=19 && GameState.inventory[choice][0]<=28)) ||
				(chCount==2 && (GameState.inventory[choice][0]>=29 && GameState.inventory[choice][0]<=38)))
				A = true;
		}
		else if(slotID==1) // Armor
		{
			if(GameState.inventory[choice][0]==111 || (GameState.inventory[choice][0]>=39 && GameState.inventory[choice][0]<=58)) A = true;
		}
		else if(slotID==2) // Personal Item
		{
			if(GameState.inventory[choice][0]==111 || (GameState.inventory[choice][0]>=59 && GameState.inventory[choice][0]<=88)) A = true;
		}	

		return A;
	}
	
	boolean canUseSlot(int chCount,int choice)
	{
		boolean A = false;

		// IDs 0..7 are consumables that need a target; ID 7 is only usable on a unit in state 7.
		if(GameState.inventory[choice][0]>=0 && GameState.inventory[choice][0]<=7) // Consumable
		{
			if(GameState.inventory[choice][0]==7) // Use on a defeated ally
			{
				if(slotState[chCount][0]==7) A = true;
			}
			else
			{
				if(slotState[chCount][0]!=6 && slotState[chCount][0]!=7) A = true; // For living units
			}
		}
		else if(GameState.inventory[choice][0]==111 || (chCount==0 && (GameState.inventory[choice][0]>=9 && GameState.inventory[choice][0]<=18)) ||
			(chCount==1 && (GameState.inventory[choice][0]>=19 && GameState.inventory[choice][0]<=28)) ||
			(chCount==2 && (GameState.inventory[choice][0]>=29 && GameState.inventory[choice][0]<=38))) // Weapon
		{
			// dragY records which equip slot is affected: 0 weapon, 1 armor, 2 personal item.
			dragY = 0;
			A = true;
		}
		else if(GameState.inventory[choice][0]!=111 && (GameState.inventory[choice][0]>=39 && GameState.inventory[choice][0]<=58)) // Armor
		{
			dragY = 1;
			A = true;
		}
		else if(GameState.inventory[choice][0]==111 || (GameState.inventory[choice][0]>=59 && GameState.inventory[choice][0]<=88)) // Item
		{
			dragY = 2;
			A = true;
		}
		return A;
	}
	
	void useSlotItem(int chCount,int slotID,int choice)
	{
		byte icon[] = GameState.inventory[choice];

		if(GameState.inventory[choice][0]>=0 && GameState.inventory[choice][0]<=8) // Consumable
		{
			if(GameState.inventory[choice][0]==7) // Revive a defeated unit
			{
				// Replace data to restore back to living
				GameState.hp[chCount] = (short)(GameState.baseHp[chCount] + sumStatOverSlots(chCount,5));	
				slotState[chCount][0] = 0;
				slotState[chCount][1] = 0;
				if(chCount==0) slotState[chCount][3] = -7;
				else slotState[chCount][3] = -3;				
				slotState[chCount][4] = 0;
				slotState[chCount][6] = 0;
				engaged[chCount] = true;
				
				if(classes[chCount]==0)
				{
					slotState[chCount][2] = 60;
				}
				else if(classes[chCount]==1)
				{
					slotState[chCount][2] = 25;
				}
				else if(classes[chCount]==2)
				{
					slotState[chCount][2] = -10;
				}
				
				// Reviving a class 2 unit while two slots are active also rotates the slot held in
				// activeOrder[1].
				if(countActiveSlots()==2 && classes[chCount]==2) rotateSlot(activeOrder[1]);	
			}
			else
			{
				// Restore HP/MP
				GameState.hp[chCount] += GameState.charStats[GameState.inventory[choice][0]][5];
				GameState.mana[chCount] += GameState.charStats[GameState.inventory[choice][0]][6];
			}
		
			GameState.inventory[choice][1]--;
			// A stack that reaches zero is marked empty with 111 so that sorting moves it to the
			// end.
			if(GameState.inventory[choice][1]==0) GameState.inventory[choice][0] = 111;			
		}
		else // Equipment
		{
			// Equipping swaps the inventory row with the equipped row, so the old equipment, or an
			// empty 111 row, goes back into the inventory.
			GameState.inventory[choice] = GameState.inventory[30+chCount*3+slotID];
			GameState.inventory[30+chCount*3+slotID] = icon;
		}

		// Runs after an equipment swap as well, since removing gear can lower the effective
		// maximum below the current HP or MP.
		if(GameState.hp[chCount]>GameState.baseHp[chCount] + sumStatOverSlots(chCount,5)) 
			GameState.hp[chCount] = (short)(GameState.baseHp[chCount] + sumStatOverSlots(chCount,5)); // eff_stat_hp
		if(GameState.mana[chCount]>GameState.baseMp[chCount] + sumStatOverSlots(chCount,6)) 
			GameState.mana[chCount] = (short)(GameState.baseMp[chCount] + sumStatOverSlots(chCount,6)); // eff_stat_mp
		
		// The swap or a used-up stack can leave a 111 row in the middle of the inventory; sorting
		// pushes it to the end again.
		sortItems();		
	}
	
	boolean consumeItem(int itemID,boolean useItem)
	{
		boolean A = false;
		// The last 9 slots hold equipped gear and are not counted as inventory stock.
		for(int i=0;i<GameState.inventory.length-9;i++)
		{
			if(GameState.inventory[i][0]==itemID)
			{
				A = true;
				if(useItem)
				{
					GameState.inventory[i][1]--;
						
					if(GameState.inventory[i][1]<=0)
					{
						// Once the stack reaches 0 the row is cleared, and the sort below closes
						// the gap.
						clearSlot(i);
					}
					
					sortItems();// Clean up
				}
				break;
			}
		}		
		return A;
	}
	
	int findItemSlot(int itemID)
	{
		// First row holding an item of the kind: 0 an HP potion (0..2 or 6), 1 an MP potion
		// (3..5 or 6), 2 item 8
		int K = 99;	
		for(int i=0;i<GameState.inventory.length-9;i++)
		{
			// Empty rows (111) sort last, so the scan stops at the first ID above 8, past the
			// consumable block. 99 means no matching slot was found.
			if(itemID==0 && (GameState.inventory[i][0]>=0 && GameState.inventory[i][0]<=2 || GameState.inventory[i][0]==6))
			{
				K = i;
				break;
			}
			else if(itemID==1 && (GameState.inventory[i][0]>=3 && GameState.inventory[i][0]<=5 || GameState.inventory[i][0]==6))
			{
				K = i;
				break;
			}
			else if(itemID==2 && GameState.inventory[i][0]==8)
			{
				K = i;
				break;						
			}
			else if(GameState.inventory[i][0]>8) break;
		}
		return K;	
	}
	
	boolean hasAvailableItem(int itemID)
	{
		boolean A = false;
		for(int i=0;i<GameState.inventory.length-9;i++)
		{
			if(itemID>=0 && itemID<=8)
			{
				// A stack is full at 99; any empty 111 row still counts as room for a new stack.
				if(GameState.inventory[i][0]==itemID && GameState.inventory[i][1]<99)
				{
					A = true;
					break;
				}
				else if(GameState.inventory[i][0]==111)
				{
					A = true;
					break;
				}
			}
			else
			{
				if(GameState.inventory[i][0]==111)
				{
					A = true;
					break;
				}
			}
		}	
		return A;	
	}
	
	void sortItems()
	{
		boolean F = true;
		byte icon[];

		// Bubble Sort
		while(F)
		{
			F = false;
			// Only the first 30 slots are sorted; the equipped slots from 30 up keep their
			// positions. Empty slots hold 111, so they sort after every item ID up to 105.
			for(int i=0;i<29;i++)
			{
				if(GameState.inventory[i][0] > GameState.inventory[i+1][0])
				{
					icon = GameState.inventory[i];
					GameState.inventory[i] = GameState.inventory[i+1];
					GameState.inventory[i+1] = icon;
					F = true;
				}
			}
		}		
	}
	
	int findItemRange(int X,int Y,int Z)
	{
		rangeStart = 0;
		rangeEnd = 0;
		rangeLength = 0;
		
		for(int i=0;i<30;i++)
		{
			byte icon = GameState.inventory[i][0];
		
			if(X==0) // Consumable Inventory
			{
				// rangeStart is stored one-based so that 0 can mean "not found". For example,
				// consumables in slots 0..4 with slot 5 above 8 give rangeStart 1, rangeEnd 5,
				// length 5.
				if(rangeStart==0 && (icon>=0 && icon<=8)) rangeStart = i+1;
				if(icon>8)
				{
					rangeEnd = i;
					break;
				}
			}
			else if(X==1) // Equipment Inventory
			{
				if(Y==0) // All Weapons
				{
					if(rangeStart==0 && icon>=9 && icon<89) rangeStart = i+1;
					if(icon>=89)
					{
						rangeEnd = i;
						break;
					}				
				}
				else if(Y==1) // Weapons of member Z
				{
					// Weapon bands are ten IDs wide: member Z uses 9+10*Z up to 18+10*Z,
					// matching the ranges in isEquippable.
					if(rangeStart==0 && icon>=9+10*Z && icon<19+10*Z) rangeStart = i+1;
					if(icon>=19+10*Z)
					{
						rangeEnd = i;
						break;
					}							
				}
				else if(Y==2) // Armor
				{
					if(rangeStart==0 && (icon>=39 && icon<59)) rangeStart = i+1;
					if(icon>=59)
					{
						rangeEnd = i;
						break;
					}							
				}
				else if(Y==3) // Items
				{
					if(rangeStart==0 && icon>=59 && icon<89) rangeStart = i+1;
					if(icon>=89)
					{
						rangeEnd = i;
						break;
					}							
				}										
			}
			else if(X==2) // Quests
			{
				if(rangeStart==0 && icon>=89) rangeStart = i+1;
				if(icon>105)
				{
					rangeEnd = i;
					break;
				}
			}	
			
			// Upper Limit
			if(i==29 && rangeEnd==0)
			{
				// If nothing stops the scan, the range runs to the end of the 30 inventory slots.
				rangeEnd = 30;
			}			
		}	
		
		// Stays 0 when no matching icon was found, whatever rangeEnd holds.
		if(rangeStart!=0) rangeLength = rangeEnd - rangeStart + 1;
			
		return rangeLength;
	}
	
	void updateEquipQueue(byte itemID,boolean addItem)
	{
		// Adds a quest to the quest log or removes it
		if(addItem) // Add Queue
		{
			for(int i=0;i<GameState.equipQueue.length;i++)
			{
				if(GameState.equipQueue[i]==0)
				{
					GameState.equipQueue[i] = itemID;
					break;
				}
			}
		}
		else // Remove Queue
		{
			// Clears the item and shifts the following items to the left; the last entry has none
			if(GameState.equipQueue[GameState.equipQueue.length-1] == itemID) GameState.equipQueue[GameState.equipQueue.length-1] = 0;
			for(int i=0;i<GameState.equipQueue.length-1;i++)
			{
				// One pass clears itemID and shifts each later entry one place left into the gap.
				// It stops at two zeros in a row, so the queue must stay packed from the front.
				if(GameState.equipQueue[i] == itemID) GameState.equipQueue[i] = 0;
				if(GameState.equipQueue[i] == 0)
				{
					if(GameState.equipQueue[i+1] == 0) break;
					else
					{
						GameState.equipQueue[i] = GameState.equipQueue[i+1];
						GameState.equipQueue[i+1] = 0;
					}
				}
			}
		}
	}
	
	void addItem(int itemID,boolean overWrite)
	{
		for(int i=0;i<GameState.inventory.length-9;i++)
		{
			// Consumables (0..8) and quest items (89..105) stack up to 99. Any other ID takes a
			// fresh empty row.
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
					if(!overWrite)
					{
						// Items 59..70 are never enhanced. Other gear has a 1 in 2 chance, with
						// 1..4 bonus rolls weighted 6:3:2:1 out of 10.
						if((itemID<59 || itemID>70) && (dice.nextInt(2)==1))
						{
							int P = dice.nextInt(10);
							int quantity = 0;							
							if(P==9) quantity = 4;
							else if(P==8 || P==7) quantity = 3;
							else if(P==6 || P==5 || P==4) quantity = 2;
							else quantity = 1;								

							byte selection[] = new byte[4];
							
							for(int k=0;k<quantity;k++)
							{
								selection[k] = (byte)dice.nextInt(17);
								// Holds the number of rolls so far. A bonus index picked twice
								// raises its count instead of adding a new entry.
								GameState.inventory[i][2] = (byte)(k+1);								

								// A 111 marks a bonus that is not present yet, so its first roll
								// sets it to 1 rather than adding to 111.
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
		if(overWrite)
		{
			// Only purchases, which pass bought = true, cost gold: ten times
			// charStats[itemID][12]. Purchased gear is never randomly enhanced.
			GameState.gold -= GameState.charStats[itemID][12]*10;
		}
	}	

    /**
     * Mode 0 only checks the tile itself. Mode 1 also checks it against the tile already in
     * slots[0].
     */
    boolean canPair(int mode, int tile) {
        boolean result = false;
        // Only types 9..58, 71..85 and 89..105 qualify. A tile whose column 2 total has reached
        // 100 (and is not the 111 "unset" marker) is refused.
        if (((GameState.inventory[tile][0] <= 8 || GameState.inventory[tile][0] > 58)
                && (GameState.inventory[tile][0] <= 70 || GameState.inventory[tile][0] > 85)
                && (GameState.inventory[tile][0] < 89 || GameState.inventory[tile][0] > 105))
                || (GameState.inventory[tile][2] != 111 && GameState.inventory[tile][2] >= 100))
            ;
        else {
            if (mode == 0)
                result = true;
            else if (mode == 1 && slots[0] != tile) {
                // In mode 1 exactly one of the pair must be type 89 or above. Two consumables or
                // two plain tiles do not pair. A target already at total 100 or more is refused
                // too.
                if ((GameState.inventory[slots[0]][0] < 89 || GameState.inventory[tile][0] >= 89
                        || (GameState.inventory[tile][2] != 111 && GameState.inventory[tile][2] >= 100))
                        && (GameState.inventory[slots[0]][0] >= 89 || GameState.inventory[tile][0] < 89))
                    ;
                else
                    result = true;
            }
        }
        return result;
    }

    int matchTiles() {
        int outcome = 0;
        if (GameState.inventory[slots[0]][0] >= 89) {
            // The first slot holds the consumable (type 89 or above), so the chance is rolled
            // against the second tile's column 2 total. A total of 111 always succeeds.
            if (rollChance(GameState.inventory[slots[1]][2])) {
                // 111 in column 2 means nothing applied yet. The first use sets the total to 1
                // instead of incrementing from 111.
                if (GameState.inventory[slots[1]][2] == 111) {
                    GameState.inventory[slots[1]][2] = 1;
                    // Column 3 plus (type - 89) keeps a per-type counter. For example, a type 92
                    // consumable writes column 6.
                    GameState.inventory[slots[1]][3 + (GameState.inventory[slots[0]][0] - 89)] = 1;
                } else {
                    GameState.inventory[slots[1]][2]++;
                    // The per-type counter also uses 111 as "unset", so it starts at 1 rather than
                    // being incremented.
                    if (GameState.inventory[slots[1]][3 + (GameState.inventory[slots[0]][0] - 89)] == 111) {
                        GameState.inventory[slots[1]][3 + (GameState.inventory[slots[0]][0] - 89)] = 1;
                    } else {
                        GameState.inventory[slots[1]][3 + (GameState.inventory[slots[0]][0] - 89)]++;
                    }
                }
                // slots[2] records which tile received the upgrade. Callers can read the target
                // after a success.
                slots[2] = slots[1];
                // Column 1 is the stack quantity. One consumable is spent per attempt.
                GameState.inventory[slots[0]][1]--;
                // A stack at or below zero is wiped so the slot reads as empty.
                if (GameState.inventory[slots[0]][1] <= 0) {
                    clearSlot(slots[0]);
                }
                // 6 means success, 7 means failure, and 0 means neither tile is a consumable.
                outcome = 6;
            } else
            {
                GameState.inventory[slots[0]][1]--;
                if (GameState.inventory[slots[0]][1] <= 0) {
                    clearSlot(slots[0]);
                }
                // On failure the target tile is destroyed as well as one consumable being spent.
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
                // The target is cleared before the consumable count drops. The two slots differ,
                // so the order does not change the result.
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
     * The chance falls as the value rises. Below 4 it always succeeds. From 4 to 10 it passes when
     * the d10 roll is under 13 - value, so value 5 gives 8 in 10 and value 10 gives 3 in 10. From
     * 11 to 29 it is 3 in 10, and 30 or more is 2 in 10.
     */
    boolean rollChance(int value) {
        boolean result = false;
        int bias;
        // 111 is the "nothing applied" marker and always succeeds, with no roll consumed.
        if (value == 111) {
            result = true;
        } else {
            bias = dice.nextInt(10);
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
     * All 20 columns are reset to the 111 marker. Column 1 is then forced to 0 so quantity checks
     * (<= 0) see the slot as empty.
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
    void startRound()
    {
        int roll = dice.nextInt(10);
        int sub = dice.nextInt(3);
        if (roll == 0 || roll == 1) {
            code = lookupCode(1, sub);
        } else if (roll == 2 || roll == 3) {
            code = lookupCode(2, sub);
        } else if (roll == 4 || roll == 5) {
            code = lookupCode(3, sub);
        } else {
            code = lookupCode(4, sub);
        }
        // Marks the current entry as visited in flags 30 and up. The index is 30 plus
        // GameState.area.
        GameState.flags[30 + GameState.area] = 1;
        phase2 = 0;
        group = 1;
        // The chest rolls with group 1, which selects the weakest items in rollItem.
        defeatFlag = 40;
    }

    /**
     * The bonus is added to the total before anything else. A new code is picked only on a 1 in 3
     * chance; otherwise code stays 111.
     */
    void chooseNext() {
        code = 111;
        GameState.gold += bonus;
        if (dice.nextInt(3) == 1) {
            int roll = dice.nextInt(10);
            int sub = dice.nextInt(3);
            // Within that chance, the split is 10% each for kinds 1, 2 and 3, 30% for kind 0 and
            // 40% for kind 4.
            if (roll == 0) {
                code = lookupCode(1, sub);
            } else if (roll == 1) {
                code = lookupCode(2, sub);
            } else if (roll == 2) {
                code = lookupCode(3, sub);
            } else if (roll == 3 || roll == 4 || roll == 5) {
                code = lookupCode(0, sub);
            } else {
                code = lookupCode(4, sub);
            }
        }
    }

    // picks a random result code of the given kind, weighted by the current group
    int lookupCode(int kind, int row) {
        int result = 0;
        int roll = dice.nextInt(10);
        // Every branch depends on one d10 roll taken up front. Some branches draw further from
        // dice, which shifts the random sequence for later calls.
        switch (kind) {
            case 0:
                // Kind 0 ignores group and member. A roll of 9 gives 8, rolls 7 and 8 pick from 2, 5,
                // 6 or 7, rolls 4..6 give 1 or 4, and rolls 0..3 give 0 or 3.
                if (roll == 9) {
                    result = 8;
                } else if (roll == 8 || roll == 7) {
                    int sub = dice.nextInt(4);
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
                    if (dice.nextInt(2) == 1) result = 1;
                    else result = 4;
                } else {
                    if (dice.nextInt(2) == 1) result = 0;
                    else result = 3;
                }
                break;
            case 1:
                // Higher groups shift kind 1 results upward. The member adds 10 per step, so group 1
                // with member 2 gives 29 or 30.
                switch (group) {
                    case 1:
                        // Group 1 gives 10 on rolls 7..9 (30%) and 9 on the rest.
                        if (roll <= 9 && roll >= 7) result = 10 + row * 10;
                        else result = 9 + row * 10;
                        break;
                    case 2:
                        if (roll == 9 || roll == 8) result = 11 + row * 10;
                        else if (roll <= 7 && roll >= 5) result = 10 + row * 10;
                        else result = 9 + row * 10;
                        break;
                    case 3:
                    case 4:
                        if (roll == 9 || roll == 8) result = 12 + row * 10;
                        else if (roll <= 7 && roll >= 5) result = 11 + row * 10;
                        else result = 10 + row * 10;
                        break;
                    case 5:
                        if (roll == 9 || roll == 8) result = 13 + row * 10;
                        else if (roll == 7 || roll == 6) result = 12 + row * 10;
                        else if (roll == 5 || roll == 4) result = 11 + row * 10;
                        else result = 10 + row * 10;
                        break;
                    case 6:
                    case 7:
                        if (roll == 9 || roll == 8) result = 14 + row * 10;
                        else if (roll == 7 || roll == 6) result = 13 + row * 10;
                        else if (roll == 5 || roll == 4) result = 12 + row * 10;
                        else result = 11 + row * 10;
                        break;
                    case 8:
                        if (roll == 9 || roll == 8) result = 15 + row * 10;
                        else if (roll == 7 || roll == 6) result = 14 + row * 10;
                        else if (roll == 5 || roll == 4) result = 13 + row * 10;
                        else result = 12 + row * 10;
                        break;
                    case 9:
                    case 10:
                        if (roll == 9 || roll == 8) result = 16 + row * 10;
                        else if (roll == 7 || roll == 6) result = 15 + row * 10;
                        else if (roll == 5 || roll == 4) result = 14 + row * 10;
                        else result = 13 + row * 10;
                        break;
                    case 11:
                    case 12:
                        if (roll == 9) result = 17 + row * 10;
                        else if (roll == 8 || roll == 7) result = 16 + row * 10;
                        else if (roll <= 6 && roll >= 4) result = 15 + row * 10;
                        else result = 14 + row * 10;
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 18 + row * 10;
                        else if (roll == 8 || roll == 7) result = 17 + row * 10;
                        else if (roll == 6 || roll == 5) result = 16 + row * 10;
                        else if (roll == 4 || roll == 3) result = 15 + row * 10;
                        else result = 14 + row * 10;
                        break;
                }
                break;
            case 2:
                // Kind 2 results do not use the member; they depend only on group and roll.
                switch (group) {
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
                            // The low band in groups 9 and 10 is 47, 48 or 49 from an extra d3.
                            result = 47 + dice.nextInt(3);
                        }
                        break;
                    case 11:
                    case 12:
                        if (roll == 9) result = 55;
                        else if (roll == 8) result = 54;
                        else if (roll == 7) result = 53;
                        else if (roll <= 6 && roll >= 4) result = 50 + dice.nextInt(3);
                        else result = 47 + dice.nextInt(3);
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 58;
                        else if (roll == 8) result = 57;
                        else if (roll == 7) result = 56;
                        else if (roll == 6 || roll == 5) result = 53 + dice.nextInt(3);
                        else if (roll == 4 || roll == 3) result = 50 + dice.nextInt(3);
                        else result = 47 + dice.nextInt(3);
                        break;
                }
                break;
            case 3:
                // Kind 3 values step by 3. Group 1 gives 59, 62, 65 or 68.
                switch (group) {
                    case 1:
                        result = 59 + dice.nextInt(4) * 3;
                        break;
                    case 2:
                        if (roll <= 9 && roll >= 7) result = 60 + dice.nextInt(4) * 3;
                        else result = 59 + dice.nextInt(4) * 3;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // The upper band is 71 + 0..5 × 3, which is 71 through 86.
                        if (roll == 9) result = 71 + dice.nextInt(6) * 3;
                        else if (roll == 8 || roll == 7) result = 61 + dice.nextInt(4) * 3;
                        else if (roll <= 6 && roll >= 4) result = 60 + dice.nextInt(4) * 3;
                        else result = 59 + dice.nextInt(4) * 3;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        if (roll == 9) result = 72 + dice.nextInt(6) * 3;
                        else if (roll == 8 || roll == 7) result = 71 + dice.nextInt(6) * 3;
                        else if (roll <= 6 && roll >= 4) result = 61 + dice.nextInt(4) * 3;
                        else result = 60 + dice.nextInt(4) * 3;
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 73 + dice.nextInt(6) * 3;
                        else if (roll == 8 || roll == 7) result = 72 + dice.nextInt(6) * 3;
                        else if (roll <= 6 && roll >= 4) result = 71 + dice.nextInt(4) * 3;
                        else result = 61 + dice.nextInt(4) * 3;
                        break;
                }
                break;
            case 4:
                // Kind 4 gives 99..105 on rolls 7..9 (30%), otherwise 89..98. These fall in the
                // consumable type range used by enhanceItem.
                if (roll > 6) {
                    result = 99 + dice.nextInt(7);
                } else {
                    result = 89 + dice.nextInt(10);
                }
                break;
        }
        return result;
    }

    String fieldName(int id) {
        String name = "";
        // The text key is "field_" followed by the id, for example "field_3".
        name = dice.loadText("field_" + id);
        return name;
    }

    String itemName(int id) {
        String name = "";
        name = dice.loadText("item_" + id);
        return name;
    }

    /**
     * Every area maps to one of four looping tracks, with track 2 as the fallback. Sound index 0
     * is always passed.
     */
    void playTypeSound(int type) {
        if (type == 0 || type == 9 || type == 12 || type == 15) {
            playSound("/sound/field_1.mid", true, 0);
        } else if ((type >= 3 && type <= 5) || type == 11 || (type >= 22 && type <= 25)) {
            playSound("/sound/field_3.mid", true, 0);
        } else if ((type >= 16 && type <= 18) || type == 21 || (type >= 26 && type <= 31)) {
            playSound("/sound/field_4.mid", true, 0);
        } else {
            playSound("/sound/field_2.mid", true, 0);
        }
    }

    String getQuestText(int quest) {
        String name = "";
        if (quest == 0) {
            // Chapter 0 text depends on chapter and step thresholds. A chapter outside 1..7
            // returns the empty string.
            switch (GameState.chapter) {
                case 1:
                    if (GameState.step < 2) {
                        name = dice.loadText("m_quest_0");
                    } else if (GameState.step < 5) {
                        name = dice.loadText("m_quest_1");
                    } else if (GameState.step < 7) {
                        name = dice.loadText("m_quest_2");
                    } else {
                        name = dice.loadText("m_quest_3");
                    }
                    break;
                case 2:
                    if (GameState.step < 1) {
                        // The first step of a chapter repeats the previous chapter's last quest
                        // text. Chapters 4 and 6 do the same.
                        name = dice.loadText("m_quest_3");
                    } else if (GameState.step < 2) {
                        name = dice.loadText("m_quest_4");
                    } else if (GameState.step < 7) {
                        name = dice.loadText("m_quest_5");
                    } else if (GameState.step < 8) {
                        name = dice.loadText("m_quest_6");
                    } else if (GameState.step < 9) {
                        name = dice.loadText("m_quest_7");
                    } else if (GameState.step < 22) {
                        name = dice.loadText("m_quest_8");
                    } else {
                        name = dice.loadText("m_quest_9");
                    }
                    break;
                case 3:
                    if (GameState.step < 13) {
                        name = dice.loadText("m_quest_10");
                    } else {
                        name = dice.loadText("m_quest_11");
                    }
                    break;
                case 4:
                    if (GameState.step < 2) {
                        name = dice.loadText("m_quest_11");
                    } else if (GameState.step >= 2 && GameState.step < 6) {
                        name = dice.loadText("m_quest_12");
                    } else {
                        name = dice.loadText("m_quest_13");
                    }
                    break;
                case 5:
                    if (GameState.step < 3) {
                        name = dice.loadText("m_quest_14");
                    } else {
                        name = dice.loadText("m_quest_15");
                    }
                    break;
                case 6:
                    if (GameState.step < 1) {
                        name = dice.loadText("m_quest_15");
                    } else {
                        name = dice.loadText("m_quest_16");
                    }
                    break;
                case 7:
                    name = dice.loadText("m_quest_17");
                    break;
            }
        } else {
            name = dice.loadText("s_quest_" + quest);
            // Quest 5 appends the current count from flags[62] to its text.
            if (quest == 5) {
                name += " -" + "\u73b0\u5728 " + GameState.flags[62] + "\u53ea-";
            }
        }
        return name;
    }

    // index 1 and non-looping requests are ignored; playback is skipped while muted
    public void playSound(String path, boolean loop, int volume) {
        if (volume == 1) return;
        if (!loop) {
            return;
        }
        // soundIndex is stored as the player's sound index before loading.
        sound.soundIndex = volume;
        System.out.println("soundPlayer.sound_index = " + sound.soundIndex);
        System.out.println("str = " + path);
        sound.load(path, loop);
        // The track is loaded even while muted, so it is ready when unmuted, but play is skipped.
        if (!config.muted) {
            sound.play();
        }
    }

    public void update(int fps) {
        // Returns at once while soundEnabled is 0; otherwise it does nothing either.
        if (GameState.soundEnabled == 0) {
            return;
        }
    }
}

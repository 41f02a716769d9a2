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
	RandomSource random;
	ImageLoader game;
	GameState2 sound;

	public Sprite[] units = new Sprite[4];

	Graphics graphics;

	int defeatFlag;
	int pendingCount;

	int subState;

	boolean busy;
	public boolean finished;

	boolean[] engaged = new boolean[3];
	int phase2;
	int slotCount;
	int slotIndex;
	int slotTimer;

	byte mode;

	int phase;
	int lineCount;
	int stepLimit;
	int stepCount;
	int pauseTimer;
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

	byte[] slots = {111, 111, 111};
	int dropInterval;
	byte speed;

	int[][] slotState = new int[3][8];
	int[] counts = new int[3];
	int[][] targetDist = new int[3][3];
	int[][] history = new int[3][4];
	byte[] kinds = {0, 0, 0};
	byte[] orders = {0, 0, 0};
	int[] delayA = {99, 0, 0};
	int[] delayB = {99, 0, 0};

	byte sequence;
	byte[] classes = {0, 1, 2};
	byte[] activeOrder = {0, 1, 2};
	byte saveSlot;
	byte[] buffer = new byte[3];
	byte[] buffer2 = new byte[3];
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

	public int timer = 0;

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
	public boolean hasShadow = false;
	public boolean bigSprite = false;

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
		GameState.tileRows[0] = new byte[12];
		GameState.tileRows[1] = new byte[15];
		GameState.tileRows[2] = new byte[15];

		if (autoBattle) {
			for (int i = 0; i < 4; i++) {
				GameState.tileRows[0][(i * 3)] = 1;
				GameState.tileRows[0][(i * 3) + 1] = 1;
			}
			for (int i = 0; i < 5; i++) {
				GameState.tileRows[1][(i * 3)] = 1;
				GameState.tileRows[1][(i * 3) + 1] = 1;

				GameState.tileRows[2][(i * 3)] = 1;
				GameState.tileRows[2][(i * 3) + 1] = 1;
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
			sound.render();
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
		sound.render();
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
				sound.render();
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
					cursor2.handleNewGameKey(keyCode);
					return;
				case 4:
					if (!finished) {
						return;
					}
					cursor2.updateScenario(keyCode);
					return;
				case 5:
					if (!finished) {
						return;
					}
					cursor2.handleDirectionKey(keyCode);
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
					cursor2.tickTransition(keyCode);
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
					cursor2.handleLoadMenu(keyCode);

					return;
				case 12:
					if (!finished) {
						return;
					}
					cursor2.handleConfirmKey(keyCode);
					return;
				case 13:
					if (!finished) {
						return;
					}
					cursor2.handleMainMenuKey3(keyCode);
					return;
				case 14:
					if (!finished) {
						return;
					}
					cursor2.handleItemMenuKey2(keyCode);
					return;
				case 15:
					if (!finished) {
						return;
					}
					cursor2.handleOptionsKey(keyCode);
					return;
				case 16:
					if (!finished) {
						return;
					}
					cursor2.handleOptionKey(keyCode);
					return;
				case 50:
					if (!finished) {
						return;
					}
					cursor2.handleInventoryKey(keyCode);
					return;
				case 17:
					if (!finished) {
						return;
					}
					cursor2.handleEquipKey(keyCode);
					return;
				case 18:
					if (!finished) {
						return;
					}
					cursor2.handleMainMenuKey(keyCode);
					return;
				case 71:
					if (!finished) {
						return;
					}
					cursor2.handleMenuKey(keyCode);

					return;
				case 72:
					if (!finished) {
						return;
					}
					cursor2.handleItemMenuKey(keyCode);

					return;
				case 73:
					if (!finished) {
						return;
					}
					cursor2.handleReturnMenuKey(keyCode);
					return;
				case 39:
					if (!finished) {
						return;
					}
					cursor2.handleRootMenu(keyCode);
					return;
				case 19:
					if (!finished) {
						return;
					}
					cursor2.handleSubmenuKey(keyCode);
					return;
				case 21:
					if (!finished) {
						return;
					}
					cursor2.activateFlag(keyCode);
					return;
				case 22:
					if (!finished) {
						return;
					}
					cursor2.toggleSubmenu(keyCode);
					return;
				case 23:
					if (!finished) {
						return;
					}
					cursor2.handleMainMenuKey2(keyCode);
					return;
				case 90:
					if (!finished) {
						return;
					}
					cursor2.handleItemListKey(keyCode);
					return;
				case 25:
					if (!finished) {
						return;
					}
					cursor2.handleLevelListKey(keyCode);
					return;
				case 26:
					if (!finished) {
						return;
					}
					cursor2.handleEquipKey2(keyCode);
					return;
				// States 27, 28, 35, 36, 63 and 131 forward keys even when finished is false.
				case 27:
					cursor2.enterScene(keyCode);
					return;
				case 28:
					cursor2.closeDialog(keyCode);
					return;
				case 29:
					if (!finished) {
						return;
					}
					cursor2.handleTalkKey2(keyCode);
					return;
				case 100:
					if (!finished) {
						return;
					}
					cursor2.handleStageIntroKey(keyCode);
					return;
				case 35:
					cursor2.handleLevelSelect(keyCode);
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
					cursor2.handleCreditsKey(keyCode);
					return;
				case 32:
					if (!finished) {
						return;
					}
					cursor2.handleSlotSelect(keyCode);

					return;
				case 45:
					if (!finished) {
						return;
					}
					cursor2.handleTutorialMenuKey(keyCode);
					return;
				case 46:
					if (!finished) {
						return;
					}
					cursor2.handleExitMenuKey(keyCode);
					return;
				case 47:
					if (!finished) {
						return;
					}
					cursor2.handleNewGameMenuKey(keyCode);
					return;
				case 51:
					if (!finished) {
						return;
					}
					cursor2.handleOptionToggleKey(keyCode);

					return;
				case 40:
					if (!finished) {
						return;
					}
					cursor2.handleSelectKey(keyCode);
					return;
				case 41:
					if (!finished) {
						return;
					}
					cursor2.handleActionKey(keyCode);
					return;
				case 103:
					if (!finished) {
						return;
					}
					cursor2.handleReturnToScreen(keyCode);
					return;
				case 42:
					if (!finished) {
						return;
					}
					cursor2.handleMenuKey2(keyCode);
					return;
				case 43:
					if (!finished) {
						return;
					}
					cursor2.handleMainKey(keyCode);
					return;
				case 44:
					if (!finished) {
						return;
					}
					cursor2.handleTalkKey(keyCode);
					return;
				case 101:
					if (!finished) {
						return;
					}
					cursor2.handleCodeKey(keyCode);
					return;
				case 48:
					if (!finished) {
						return;
					}
					cursor2.handleStartMenuKey(keyCode);

					return;
				case 62:
					if (!finished) {
						return;
					}
					cursor2.advanceProgress(keyCode);
					return;
				case 54:
					if (!finished) {
						return;
					}
					cursor2.handleTitleKey(keyCode);

					return;
				case 131:
					cursor2.handleTutorialKey(keyCode);
					return;
				case 63:
					cursor2.handleSceneKey(keyCode);
					return;
				case 64:
					if (!finished) {
						return;
					}
					cursor2.restoreDefaults(keyCode);
					return;
				case 104:
					// State 104 takes keys only when stageCode is 15 or 30, or when stepLimit is
					// 0.
					if (stageCode == 15 ||
							stageCode == 30 ||
							stepLimit == 0) {
						cursor2.handleKey(keyCode);
						return;
					}
					return;
				case 105:
					if (!finished) {
						return;
					}
					cursor2.handleExitKey(keyCode);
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
		int maxCol = 0;
		int maxRow2 = 0;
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
		GameState.cursorX = (short) col;
		GameState.cursorY = (short) row;

		GameState.viewX = (short) (GameState.cursorX - sizeX);

		GameState.viewY = (short) (GameState.cursorY - sizeY);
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
		GameState.cursorX = 0;
		GameState.cursorY = 0;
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

}

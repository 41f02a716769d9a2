public class Battle {

	RandomSource dice;
	int defeatFlag;
	int pendingEvent;
	boolean waiting;
	int phase2;
	int yesNoDialog;
	int lastTile;
	int phase;
	String text;
	int dialogIndex;
	byte dragX;
	int defeatGroup = 1;
	boolean hasCheckbox;
	byte[][] currentTable;
	public KeyHandler keyHandler;
	public int index;
	public int count;
	public byte status = 0;

	void checkTalk() {
		boolean startRound = false;
		int dx = 0;
		int dy = 0;
		// dragX picks the neighbouring tile being faced: 0 is +x, 1 is -x, 2 is -y and 3 is +y.
		// Any other value leaves both offsets at 0, so the player's own tile is read.
		if (dragX == 0) { dx = 1; }
		else if (dragX == 1) { dx = -1; }
		else if (dragX == 2) { dy = -1; }
		else if (dragX == 3) { dy = 1; }
		// The table is indexed [x][y]. Facing off the edge of the table throws
		// ArrayIndexOutOfBoundsException, because no bounds check is made here.
		byte code = currentTable[PlayState.posX + dx][PlayState.posY + dy];
		// This applies only when area is below 31 and its flag slot 30 + area is still 0, so flags
		// must hold at least 61 entries. Areas 0–3 and any area not listed keep whatever
		// defeatGroup already holds, which is 1 unless an earlier call changed it.
		if (code == 45 && PlayState.area < 31 && PlayState.flags[30 + PlayState.area] == 0) {
			switch (PlayState.area) {
			case 4: case 5:
				defeatGroup = 2;
				break;
			case 6: case 7: case 8:
				defeatGroup = 3;
				break;
			case 9:
				defeatGroup = 4;
				break;
			case 10: case 11:
				defeatGroup = 5;
				break;
			case 12:
				defeatGroup = 7;
				break;
			case 13: case 14:
				defeatGroup = 8;
				break;
			case 15: case 16: case 17: case 18:
				defeatGroup = 9;
				break;
			case 19: case 20:
				defeatGroup = 10;
				break;
			case 21:
				defeatGroup = 11;
				break;
			case 22: case 23:
				defeatGroup = 12;
				break;
			case 24: case 25: case 26: case 27: case 28: case 29:
				defeatGroup = 13;
				break;
			case 30:
				defeatGroup = 14;
				break;
			}
			startRound();
		} else {
			if (PlayState.area == 0) {
				if (PlayState.stage == 0) {
					if (PlayState.eventId == 101) {
						// When facing -x, the offset widens from one tile to three, so from posX
						// 10 the tile at x = 7 is tested. The other directions still test the
						// adjacent tile. The 101 and 104 handlers in other areas use a two-tile
						// reach in the same way.
						if (dragX == 1) { dx = -3; }
						// This re-reads the table with the widened offset rather than using code,
						// so the tile one step away is ignored here.
						if (currentTable[PlayState.posX + dx][PlayState.posY + dy] == 1) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_" + PlayState.flags[0]);
							pendingEvent = 41;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 102) {
						if (code == 1) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_" + PlayState.flags[1]);
							pendingEvent = 43;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 103) {
						if (code == 4) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_" + PlayState.flags[2]);
							pendingEvent = 44;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 104) {
						if (dragX == 1) { dx = -2; }
						if (currentTable[PlayState.posX + dx][PlayState.posY + dy] == 9) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
							pendingEvent = 42;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 105) {
						if (code == 5 || code == 12) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (PlayState.stage == 1) {
					if (PlayState.eventId == 91) {
						if (code == 1) {
							if (PlayState.chapter < 2) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_0");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							} else if (PlayState.chapter == 2 && PlayState.level <= 24) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_1");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							} else {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_2");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							}
						} else if (code == 24) {
							if (PlayState.chapter < 2 && PlayState.level < 5) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_0");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							} else if (PlayState.chapter < 2) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_1");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							} else if (PlayState.chapter == 2 && PlayState.level <= 24) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_2");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							} else {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_3");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							}
						} else if (code == 22) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 93) {
						if (code == 2) {
							if (PlayState.chapter < 2) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_0");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							} else if (PlayState.chapter == 2 && PlayState.level == 1) {
								text = dice.localize("scenario_" + PlayState.chapter + "_" + PlayState.level);
								setQuest((byte) 1, true);
								defeatFlag = 7;
								startRound = true;
							} else if (PlayState.chapter == 2 && PlayState.level <= 24) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_1");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							} else {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_2");
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							}
						}
					} else if (PlayState.eventId == 94) {
						if (code == 7) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[7]);
							// Flag 7 advances once per talk and is clamped at 2, so the key suffix
							// runs 0, 1, 2, 2, and so on. The text is built before the increment,
							// so it reflects the old value.
							PlayState.flags[7]++;
							if (PlayState.flags[7] > 2) { PlayState.flags[7] = 2; }
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (PlayState.stage == 2) {
					if (code == 4) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 7) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 2) {
						if (PlayState.posX < 30) {
							// The _100 line and event 105 require flag 27 to be unset and
							// countActiveSlots() to return exactly 1; any other count falls
							// through to _99.
							if (PlayState.flags[27] == 0 && countActiveSlots() == 1) {
								text = dice.localize("talk_" + PlayState.area + "_" + code + "_100");
								pendingEvent = 105;
							} else {
								text = dice.localize("talk_" + PlayState.area + "_" + code + "_99");
								pendingEvent = 5;
							}
						} else {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + PlayState.flags[11]);
							// Only flag 11 equal to 1 routes to event 29 with phase2 = 3. The text
							// suffix above still uses the raw flag value.
							if (PlayState.flags[11] == 1) {
								phase2 = 3;
								pendingEvent = 29;
							} else {
								pendingEvent = 5;
							}
						}
						defeatFlag = 8;
						startRound = true;
					} else if (code == 10) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 8) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 3) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 9) {
						text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + PlayState.flags[8]);
						PlayState.flags[8] = 1;
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 5) {
						if (PlayState.posY < 19) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + PlayState.flags[4]);
							// Flag 4 moves from 0 to 1 here when the quest is given. Its second
							// state only advances through event 29, which depends on the result of
							// consumeItem(9, false).
							if (PlayState.flags[4] == 0) {
								setQuest((byte) 2, true);
								hasCheckbox = true;
								PlayState.flags[4] = 1;
								pendingEvent = 5;
							} else if (PlayState.flags[4] == 1 && consumeItem(9, false)) {
								phase2 = 2;
								pendingEvent = 29;
							} else {
								pendingEvent = 5;
							}
						} else {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_99");
							pendingEvent = 5;
						}
						defeatFlag = 8;
						startRound = true;
					}
				}
			} else if (PlayState.area == 7) {
				if (code == 8) {
					text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + PlayState.flags[5]);
					// Flag 5 is forced to 2 regardless of its prior value, and this is the state
					// that the area-9 code-7 branch treats as ready for the five-item reward.
					PlayState.flags[5] = 2;
					PlayState.flags[28] = 9;
					yesNoDialog = 1;
					pendingEvent = 12;
					defeatFlag = 8;
					startRound = true;
				}
			} else if (PlayState.area == 9) {
				if (PlayState.stage == 0) {
					if (PlayState.eventId == 101) {
						if (code == 10) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[24]);
							// The gold reward is given only while flag 24 is 1 and then moves it
							// to 2, so repeat talks pay nothing. For example, a stored 1000
							// becomes 21000 on the first paying talk only.
							if (PlayState.flags[24] == 1) {
								setQuest((byte) 7, false);
								PlayState.gold += 20000;
								PlayState.flags[24] = 2;
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							// This checks the tile two steps away when facing -x and uses the
							// re-read value instead of code.
							if (dragX == 1) { dx = -2; }
							if (currentTable[PlayState.posX + dx][PlayState.posY + dy] == 1) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
								pendingEvent = 41;
								defeatFlag = 8;
								startRound = true;
							}
						}
					} else if (PlayState.eventId == 103) {
						if (code == 3) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
							pendingEvent = 44;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 104) {
						if (code == 2) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 18) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[11]);
							if (PlayState.flags[11] == 0) {
								setQuest((byte) 3, true);
								hasCheckbox = true;
								PlayState.flags[11] = 1;
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							if (dragX == 1) { dx = -2; }
							if (currentTable[PlayState.posX + dx][PlayState.posY + dy] == 9) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
								pendingEvent = 42;
								defeatFlag = 8;
								startRound = true;
							}
						}
					}
				} else if (PlayState.stage == 1) {
					if (PlayState.eventId == 91) {
						if (code == 10) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[61]);
							if (PlayState.flags[61] == 0) {
								setQuest((byte) 5, true);
								hasCheckbox = true;
								PlayState.flags[61] = 1;
							} else if (PlayState.flags[61] == 2) {
								setQuest((byte) 5, false);
								addItem(46, false);
								PlayState.flags[61] = 3;
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 92) {
						if (code == 18) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 93) {
						if (code == 5) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + (PlayState.posY <= 13 ? 0 : 1));
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 94) {
						if (code == 1) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 7) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 8) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (PlayState.stage == 2) {
					// From this exact tile facing -x, eventId is rewritten in PlayState before the
					// key is built. The change persists after the dialog, not just for this
					// lookup.
					if (PlayState.posY == 15 && PlayState.posX == 44 && dragX == 1) {
						PlayState.eventId = 102;
						text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
						pendingEvent = 43;
						defeatFlag = 8;
						startRound = true;
					} else if (PlayState.chapter == 2 && PlayState.level == 8 && PlayState.posX < 5 && (code == 3 || code == 5 || code == 6 || code == 8 || code == 12 || code == 31)) {
						text = dice.localize("talk_" + PlayState.area + "_100");
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 1) {
						if (PlayState.chapter == 2 && PlayState.level <= 7) {
							// Any chapter-2 level up to 7 is raised to exactly 7 before the
							// scenario key is built, so levels 1–6 all show scenario_2_7.
							PlayState.level = 7;
							text = dice.localize("scenario_" + PlayState.chapter +"_" + PlayState.level);
							defeatFlag = 7;
							startRound = true;
						} else if (PlayState.chapter == 2 && PlayState.level <= 10) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1");
							pendingEvent = 46;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 2) {
						if (PlayState.chapter < 5) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0_" + PlayState.flags[12]);
							PlayState.flags[12] = 1;
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1_" + PlayState.flags[13]);
							PlayState.flags[13] = 1;
							lastTile = code;
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 3) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 5) {
						text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + (PlayState.posX < 40 ? 0 : 1));
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 6) {
						text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + (PlayState.posY < 20 ? 0 : 1));
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 7) {
						// Flag 5 goes from 0 to 1 on the first talk, handing out one item 8. The
						// reward step needs flag 5 to be 2, which only area 7 sets, and then
						// closes the quest at 3.
						text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + PlayState.flags[5]);
						if (PlayState.flags[5] == 0) {
							setQuest((byte) 4, true);
							hasCheckbox = true;
							addItem(8, false);
							PlayState.flags[5] = 1;
						} else if (PlayState.flags[5] == 2) {
							PlayState.flags[5] = 3;
							setQuest((byte) 4, false);
							// This gives five separate addItem calls, not one call with a
							// quantity.
							for (int i = 0; i < 5; i++) {
								addItem(8, false);
							}
						}
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 8) {
						text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + PlayState.flags[10]);
						PlayState.flags[10] = 1;
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 9) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 10) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 11) {
						if (PlayState.flags[9] == 1) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + PlayState.flags[9]);
							setQuest((byte) 1, false);
							lastTile = code;
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.chapter < 3) {
							text = dice.localize("talk_" + PlayState.area + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1_" + PlayState.flags[14]);
							PlayState.flags[14] = 1;
							lastTile = code;
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				}
			} else if (PlayState.area == 12) {
				if (PlayState.stage == 0) {
					if (PlayState.eventId == 101) {
						if (code == 1) {
							// The key uses the literal 104 even though eventId is 101, so this
							// tile shares the event-104 wording.
							text = dice.localize("talk_" + PlayState.area + "_104" + "_0_0");
							pendingEvent = 42;
							defeatFlag = 8;
							startRound = true;
						} else {
							if (dragX == 1) { dx = -2; }
							if (currentTable[PlayState.posX + dx][PlayState.posY + dy] == 5) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
								pendingEvent = 41;
								defeatFlag = 8;
								startRound = true;
							}
						}
					} else if (PlayState.eventId == 102) {
						if (dragX == 1) { dx = -2; }
						if (currentTable[PlayState.posX + dx][PlayState.posY + dy] == 5) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
							pendingEvent = 43;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 103) {
						if (code == 6) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
							pendingEvent = 44;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (PlayState.stage == 1) {
					if (PlayState.eventId == 92) {
						if (code == 14) {
							// These checks run before the text lookup. If the pending item can now
							// be consumed, the flag jumps ahead first, so the text shows the new
							// state (for example, 1 becomes 2 and key _2 is shown).
							if (PlayState.flags[63] == 1 && consumeItem(2, false)) {
								PlayState.flags[63] = 2;
							} else if (PlayState.flags[63] == 3 && consumeItem(7, false)) {
								PlayState.flags[63] = 4;
							} else if (PlayState.flags[63] == 5 && consumeItem(6, false)) {
								PlayState.flags[63] = 6;
							}
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[63]);
							// The chain runs 0 → 1 or 2, 2 → 3 or 4, 4 → 5 or 6, 6 → 7. Even
							// states consume their item with the true argument and then try the
							// next item; odd states wait for an item.
							if (PlayState.flags[63] == 0) {
								setQuest((byte) 6, true);
								hasCheckbox = true;
								if (consumeItem(2, false)) {
									PlayState.flags[63] = 2;
								} else {
									PlayState.flags[63] = 1;
								}
							} else if (PlayState.flags[63] == 2) {
								// The return value is ignored here, unlike the checks using false
								// that gate a state change.
								consumeItem(2, true);
								if (consumeItem(7, false)) {
									PlayState.flags[63] = 4;
								} else {
									PlayState.flags[63] = 3;
								}
							} else if (PlayState.flags[63] == 4) {
								consumeItem(7, true);
								if (consumeItem(6, false)) {
									PlayState.flags[63] = 6;
								} else {
									PlayState.flags[63] = 5;
								}
							} else if (PlayState.flags[63] == 6) {
								consumeItem(6, true);
								setQuest((byte) 6, false);
								PlayState.flags[63] = 7;
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 93) {
						if (code == 17) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[22]);
							// Only the 1 → 2 step happens here; 0 → 1 and 2 → 3 belong to the
							// area-15 event-96 code-5 tile.
							if (PlayState.flags[22] == 1) {
								PlayState.flags[22] = 2;
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 94) {
						if (code == 13) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 17) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (PlayState.stage == 2) {
					if (code == 11) {
						text = dice.localize("talk_" + PlayState.area + "_" + code + "_1_1");
						lastTile = code;
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 23) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					}
				}
			} else if (PlayState.area == 15) {
				if (PlayState.stage == 0) {
					if (PlayState.eventId == 101) {
						if (code == 5) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 8) {
							text = dice.localize("talk_" + PlayState.area + "_" + "104" + "_0_0");
							pendingEvent = 42;
							defeatFlag = 8;
							startRound = true;
						} else {
							if (dragX == 1) { dx = -2; }
							if (currentTable[PlayState.posX + dx][PlayState.posY + dy] == 1) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
								pendingEvent = 41;
								defeatFlag = 8;
								startRound = true;
							}
						}
					} else if (PlayState.eventId == 102) {
						if (dragX == 1) { dx = -2; }
						if (currentTable[PlayState.posX + dx][PlayState.posY + dy] == 1) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
							pendingEvent = 43;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 103) {
						if (code == 24) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_0_0");
							pendingEvent = 44;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 105) {
						if (code == 11) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[23]);
							PlayState.flags[23] = 1;
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 18) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (code == 7 || code == 8) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_7");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					}
				} else if (PlayState.stage == 1) {
					if (PlayState.eventId == 92) {
						if (code == 4) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[24]);
							if (PlayState.flags[24] == 0) {
								setQuest((byte) 7, true);
								hasCheckbox = true;
								PlayState.flags[24] = 1;
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 93) {
						if (code == 3) {
							text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code);
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (PlayState.eventId == 96) {
						if (code == 6) {
							if (PlayState.posX < 12) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + 0);
							} else {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + 1);
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else {
							if (dragX == 1) { dx = -2; }
							// code is overwritten with the tile two steps away when facing -x, so
							// the key suffix below uses the new value.
							code = currentTable[PlayState.posX + dx][PlayState.posY + dy];
							if (code == 5) {
								text = dice.localize("talk_" + PlayState.area + "_" + PlayState.eventId + "_" + code + "_" + PlayState.flags[22]);
								// Flag 22 is set to 1 when the quest starts here. It needs to be 2
								// (set by area 12 event 93) before the reward item 36 is given and
								// it closes at 3.
								if (PlayState.flags[22] == 0) {
									setQuest((byte) 8, true);
									hasCheckbox = true;
									PlayState.flags[22] = 1;
								} else if (PlayState.flags[22] == 2) {
									setQuest((byte) 8, false);
									addItem(36, false);
									PlayState.flags[22] = 3;
								}
								pendingEvent = 5;
								defeatFlag = 8;
								startRound = true;
							}
						}
					}
				} else if (PlayState.stage == 2) {
					if (code == 1) {
						// A posX of exactly 30 matches neither side, so that tile yields no
						// dialog. The same gap occurs at 32 for code 4 and at 25 for code 10.
						if (PlayState.posX < 30) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0_" + PlayState.flags[19] );
							PlayState.flags[19] = 1;
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posX > 30) {
							// The key is hard-coded to _1_1 and flag 18 toggles between 0 and 1 on
							// every talk, so the two lines alternate. Code 2 in the north-east
							// shares this toggle.
							text = dice.localize("talk_" + PlayState.area + "_1" + "_1_" + PlayState.flags[18]);
							if (PlayState.flags[18] == 0) {
								PlayState.flags[18] = 1;
							} else {
								PlayState.flags[18] = 0;
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 2) {
						// These position windows are tested in order and are not exhaustive; a
						// code-2 tile outside all three opens nothing.
						if (PlayState.posY > 32 && PlayState.posX < 10) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posY > 27 && PlayState.posY < 31 && PlayState.posX > 15 && PlayState.posX < 19) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posY < 22 && PlayState.posX > 30) {
							text = dice.localize("talk_" + PlayState.area + "_1" + "_1_" + PlayState.flags[18]);
							if (PlayState.flags[18] == 0) {
								PlayState.flags[18] = 1;
							} else {
								PlayState.flags[18] = 0;
							}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 3) {
						text = dice.localize("talk_" + PlayState.area + "_" + code + "_" + PlayState.flags[17]);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 4) {
						if (PlayState.posX < 32) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posX > 32) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 5) {
						// posX below 5 wins before the posY > 34 test, so a south-west tile with x
						// under 5 shows _0, not _1.
						if (PlayState.posX < 5) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posY > 34 && PlayState.posX < 8) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posY > 34 && PlayState.posX > 42) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_2");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posY < 12 && PlayState.posX > 44) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_3");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posY < 4) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_4");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}
					} else if (code == 7) {
						text = dice.localize("talk_" + PlayState.area + "_" + code);
						pendingEvent = 5;
						defeatFlag = 8;
						startRound = true;
					} else if (code == 8) {
						if (PlayState.posX < 30) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0_0");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posX > 30) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1" + "_" + PlayState.flags[21]);
							// Flag 21 cycles 0, 1, 2, 3, 0. The key uses the value from before the
							// increment.
							PlayState.flags[21]++;
							if (PlayState.flags[21] > 3) {PlayState.flags[21] = 0;}
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}

					} else if (code == 9) {
						if (PlayState.posX < 30) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posX > 30) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}

					} else if (code == 10) {
						if (PlayState.posX < 25) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_0");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						} else if (PlayState.posX > 25) {
							text = dice.localize("talk_" + PlayState.area + "_" + code + "_1");
							pendingEvent = 5;
							defeatFlag = 8;
							startRound = true;
						}

					} else if (code == 42) {	// 에필로그
						// The ending text depends only on flag 20. phase2 = 20 is then handed to
						// event 29.
						text = dice.localize("talk_end_" + PlayState.flags[20]);
						phase2 = 20;
						pendingEvent = 29;
						defeatFlag = 8;
						startRound = true;
					}
				}
			} else if (PlayState.area == 21) {
				if (code == 2) {
					// This reads flag 13 but never sets it; the area-9 code-2 tile in chapter 5 or
					// later sets it to 1.
					text = dice.localize("talk_" + PlayState.area + "_" + code + "_1" + "_" + PlayState.flags[13]);
					lastTile = code;
					pendingEvent = 5;
					defeatFlag = 8;
					startRound = true;
				}
			}
		}
		
		// This local flag is set only by the branches below. The code-45 path calls the
		// startRound() method instead and leaves it false, so no text is parsed on that path. A
		// tile that matches no branch also leaves text, pendingEvent and defeatFlag as they were.
		if (startRound) {
			// the two characters before the last '$' hold the dialog index
			dialogIndex = Integer.parseInt(text.substring(text.lastIndexOf('$') - 2, text.lastIndexOf('$')).trim());
			// Phase is reset and waiting is raised only after dialogIndex has been parsed, so a
			// parse failure leaves the previous dialog state untouched.
			phase = 0;
			waiting = true;
		}
	}
}

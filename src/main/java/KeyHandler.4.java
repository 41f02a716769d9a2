/**
 * Routes key codes to three menu screens, each reading and writing cursor and state fields on
 * game; every handled key sets busy to true at the end.
 */
public class KeyHandler {
	Battle game;
	
	// Shop: buying items
	public void handleMainKey(int key_event) {
		if (key_event == -5) {
			game.finished = false;
			int magnitude = 0;
			if (game.choice == 0) {
				magnitude = 9;
			} else if (game.choice == 1) {
				magnitude = 39;
			} else if (game.choice == 2) {
				magnitude = 59;
			}
			// Item index is the category base plus a 7-wide grid offset where phase and column
			// each add 7 and row adds 1, e.g. choice 1, phase 0, column 2, row 3 gives 39 + 14 + 3
			// = 56.
			int accumulate = magnitude + (game.phase * 7 + game.column * 7 + game.row);
			if (game.phase2 == 0) {
				if (game.choice == 0) {
					game.phase2 = 1;
					game.playSound("/sound/menu_select.wav", false, 1);
				} else if (game.choice == 1) {
					game.phase2 = 0;
					game.choice = 0;
					game.phase = 0;
					game.pendingCount = 43;
					game.defeatFlag = 45;
					game.playSound("/sound/menu_select.wav", false, 1);
				} else if (game.choice == 2) {
					game.phase2 = 0;
					game.choice = 0;
					game.phase = 0;
					game.dialogText = game.dice.processSlotEvent("talk_" + GameState.chapter + "_" + GameState.stage + "_0_3");
					// Reads the two characters just before the last '$' as the dialog index;
					// parseInt throws if that pair, once trimmed, is not a number, and substring
					// throws if the text has no '$' far enough in.
					game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
					GameState.flags[1] = 1;
					game.pendingCount = 5;
					game.defeatFlag = 8;
				}
			} else if (game.phase2 == 1) {
				game.phase = 0;
				game.phase2 = 2;
				game.playSound("/sound/menu_select.wav", false, 1);
			} else if (game.phase2 == 2) {
				game.phase2 = 3;
				game.playSound("/sound/menu_select.wav", false, 1);
			} else if (game.phase2 == 3) {
				// Price is column 12 of the item table times 10; the gold check runs before the
				// availability check, so a short purse reports state 4 even when the item is
				// unavailable.
				if (GameState.gold < GameState.itemTable[accumulate][12] * 10) {
					game.phase2 = 4;
					game.playSound("/sound/fail_item.wav", false, 1);
				} else if (!game.hasAvailableItem(accumulate)) {
					game.phase2 = 5;
					game.playSound("/sound/fail_item.wav", false, 1);
				} else {
					game.addItem(accumulate, true);
					// Sorting right after adding keeps the inventory in the order that later range
					// lookups expect.
					game.sortItems();
					if (game.mode == 1) {
						game.dice.clearDice();
						game.dice.setDice((short)2);
						game.dice.setDiceFace((short)2);
						game.dice.setDiceTotal((short)2);
					}
					// A successful buy returns to browsing rather than the top menu, so several
					// items can be bought in a row.
					game.phase2 = 2;
					game.playSound("/sound/use_item.wav", false, 1);
				}
			} else if (game.phase2 == 4 || game.phase2 == 5) {
				game.phase2 = 2;
				game.playSound("/sound/menu_select.wav", false, 1);
			}
			game.busy = true;
		} else if (key_event == -3) {
			game.finished = false;
			if (game.phase2 == 0) {
				game.choice--;
				if (game.choice < 0) {
					game.choice = 2;
				}
			} else if (game.phase2 == 2) {
				game.row--;
				// When choice is 1, column 2 holds only rows 0 to 5; when phase is 2, column 2
				// holds only rows 0 and 1; every other column wraps over rows 0 to 6.
				if (game.choice == 1) {
					if (game.column == 2) {
						if (game.row < 0) {
							game.row = 5;
						}
					} else {
						if (game.row < 0) {
							game.row = 6;
						}
					}
				} else if (game.phase == 2 && game.column == 2) {
					if (game.row < 0) {
						game.row = 1;
					}
				} else {
					if (game.row < 0) {
						game.row = 6;
					}
				}
				game.playSound("/sound/menu_move.wav", false, 1);
			}
			game.busy = true;
		} else if (key_event == -4) {
			game.finished = false;
			if (game.phase2 == 0) {
				game.choice++;
				if (game.choice > 2) {
					game.choice = 0;
				}
			} else if (game.phase2 == 2) {
				game.row++;
				if (game.choice == 1) {
					if (game.column == 2) {
						if (game.row > 5) {
							game.row = 0;
						}
					} else {
						if (game.row > 6) {
							game.row = 0;
						}
					}
				} else if (game.phase == 2 && game.column == 2) {
					if (game.row > 1) {
						game.row = 0;
					}
				} else {
					if (game.row > 6) {
						game.row = 0;
					}
				}
				game.playSound("/sound/menu_move.wav", false, 1);
			}
			game.busy = true;
		} else if (key_event == -1) {
				if (game.phase2 == 1) {
					game.finished = false;
					game.choice--;
					if (game.choice < 0) {
						game.choice = 2;
					}
					game.playSound("/sound/menu_move.wav", false, 1);
					game.busy = true;
				} else if (game.phase2 == 2) {
					game.finished = false;
					if (game.column > 0) {
						game.column--;
					} else {
						game.phase--;
						if (game.phase < 0) {
							game.phase = 0;
						}
					}
					game.playSound("/sound/menu_move.wav", false, 1);
					game.busy = true;
				}
				} else if (key_event == -2) {
					if (game.phase2 == 1) {
						game.finished = false;
						game.choice++;
						if (game.choice > 2) {
							game.choice = 0;
						}
						game.playSound("/sound/menu_move.wav", false, 1);
						game.busy = true;
					} else if (game.phase2 == 2) {
						game.finished = false;
						// Moving past the last column advances phase instead; choice 1 allows
						// phase 0 only and the others allow up to 2, and the row is clamped so it
						// stays in the shorter column.
						if (game.column < 2) {
							game.column++;
							if (game.choice == 1) {
								if (game.column == 2 && game.row == 6) {
									game.row = 5;
								}
							} else {
								if (game.phase == 2 && game.column == 2 && game.row > 1) {
									game.row = 1;
								}
							}
						} else {
							game.phase++;
							if (game.choice == 1 && game.phase > 0) {
								game.phase = 0;
							} else if (game.choice != 1 && game.phase > 2) {
								game.phase = 2;
							}
							if (game.phase == 2 && game.column == 2 && game.row > 1) {
								game.row = 1;
							}
						}
						game.playSound("/sound/menu_move.wav", false, 1);
						game.busy = true;
					}
				} else if (key_event == -7) {
					if (game.phase2 == 0) {
						game.finished = false;
						game.phase2 = 0;
						game.choice = 0;
						GameState.flags[1] = 1;
						game.loadScene(GameState.chapter);
						game.defeatFlag = 5;
						game.busy = true;
					} else if (game.phase2 == 1) {
						game.finished = false;
						game.phase2 = 0;
						game.choice = 0;
						game.playSound("/sound/menu_select.wav", false, 1);
						game.busy = true;
					} else if (game.phase2 == 2) {
						game.finished = false;
						game.phase2 = 1;
						game.row = 0;
						game.column = 0;
						game.phase = 0;
						game.playSound("/sound/menu_select.wav", false, 1);
						game.busy = true;
					} else if (game.phase2 == 3 || game.phase2 == 4 || game.phase2 == 5) {
						game.finished = false;
						game.phase2 = 2;
						game.playSound("/sound/menu_select.wav", false, 1);
						game.busy = true;
					}
				} else if (key_event == 35) {
					game.phase2 = 0;
					game.choice = 0;
					game.row = 0;
					game.column = 0;
					game.defeatFlag = 5;
					game.loadScene(GameState.chapter);
					game.busy = true;
				}
	}
	
	// Selling items
	public void handleItemKey(int key_event) {
		if (key_event == -5) {
			game.finished = false;
			if (game.phase == 0) {
				game.sortItems();
				game.findItemRange(game.choice, 0, 0);
				game.phase = 1;
				game.playSound("/sound/menu_select.wav", false, 1);
			} else if (game.phase == 1) {
				if (game.rangeLength == 0) {
					game.playSound("/sound/fail_item.wav", false, 1);
				} else {
					game.phase = 2;
					game.playSound("/sound/menu_select.wav", false, 1);
				}
			} else if (game.phase == 2) {
				game.playSound("/sound/use_potion.wav", false, 1);
				// Slot index is rangeStart - 1 plus the line offset (column + row) * 7 plus
				// phase2; row and column both add whole lines, so the visible window is column
				// lines deep.
				int accumulate = game.rangeStart - 1 + (game.column * 7) + (game.row * 7) + game.phase2;
				// Sells for half the price, using integer division: a price entry of 5 gives 50 /
				// 2 = 25 gold.
				GameState.gold += (GameState.itemTable[GameState.inventory[accumulate][0]][12] * 10) / 2;
				GameState.inventory[accumulate][1]--;
				// A count at or below zero clears the slot, and resorting afterwards closes the
				// gap before the range is found again.
				if (GameState.inventory[accumulate][1] <= 0) {
					game.clearSlot(accumulate);
				}
				game.sortItems();
				game.findItemRange(game.choice, 0, 0);
				if (game.mode == 1) {
					game.dice.clearDice();
					game.dice.setDice((short)2);
					game.dice.setDiceFace((short)2);
					game.dice.setDiceTotal((short)2);
				}
				game.phase2 = 0;
				game.row = 0;
				game.column = 0;
				// The cursor is reset because the range may have shrunk, which could leave the old
				// position past its end.
				game.phase = 1;
			}
			game.busy = true;
		} else if (key_event == -3) {
			if (game.phase == 1) {
				game.finished = false;
				game.phase2--;
				// On the last line only rangeLength % 7 items exist, so wrapping left is capped by
				// that line's length; a full line (remainder 0) wraps to 6.
				if ((game.rangeLength - 1) / 7 == (game.row + game.column)) {
					if (game.phase2 < 0) {
						if (game.rangeLength == 0) {
							game.phase2 = 0;
						} else {
							if (game.rangeLength % 7 == 0) {
								game.phase2 = 6;
							} else {
								game.phase2 = game.rangeLength % 7;
							}
						}
					}
				} else {
					if (game.phase2 < 0) {
						game.phase2 = 6;
					}
				}
				game.playSound("/sound/menu_move.wav", false, 1);
				game.busy = true;
			}
		} else if (key_event == -4) {
			if (game.phase == 1) {
				game.finished = false;
				game.phase2++;
				// A range length of 0 keeps the cursor at 0, since there is nothing to select.
				if ((game.rangeLength - 1) / 7 == (game.row + game.column)) {
					if (game.rangeLength == 0) {
						game.phase2 = 0;
					} else {
						if (game.rangeLength % 7 == 0) {
							if (game.phase2 > 6) {
								game.phase2 = 0;
							}
						} else {
							if (game.phase2 > (game.rangeLength % 7) - 1) {
								game.phase2 = 0;
							}
						}
					}
				} else {
					if (game.phase2 > 6) {
						game.phase2 = 0;
					}
				}
				game.playSound("/sound/menu_move.wav", false, 1);
				game.busy = true;
			}
		} else if (key_event == -1) {
			game.finished = false;
			if (game.phase == 0) {
				game.choice--;
				if (game.choice < 0) {
					game.choice = 2;
				}
			} else if (game.phase == 1) {
				if (game.row > 0) {
					game.row--;
				} else {
					game.column--;
					if (game.column < 0) {
						game.column = 0;
					}
				}
			}
			game.playSound("/sound/menu_move.wav", false, 1);
			game.busy = true;
		} else if (key_event == -2) {
			game.finished = false;
			if (game.phase == 0) {
				game.choice++;
				if (game.choice > 2) {
					game.choice = 0;
				}
			} else if (game.phase == 1) {
				// More than 21 items, or 3 lines, scroll: row stops at 2 and column shifts the
				// window until the last line is in view.
				if (game.rangeLength > 21) {
					if (game.row < 2) {
						game.row++;
					} else {
						if (game.column < (((game.rangeLength - 1) / 7)) - 2) {
							game.column++;
						}
					}
				} else {
					if (game.row < (((game.rangeLength - 1) / 7))) {
						game.row++;
					}
				}
				// When the window moves onto a short last line, phase2 is pulled down toward that
				// line's item count.
				if (((game.row + game.column) * 7) >= game.rangeLength && game.rangeLength != 0) {
					game.phase2 = game.rangeLength - ((game.row + game.column - 1) * 7);
				}
			}
			game.playSound("/sound/menu_move.wav", false, 1);
			game.busy = true;
		} else if (key_event == -7) {
			if (game.phase == 0) {
				game.finished = false;
				game.phase2 = 0;
				game.choice = 0;
				game.row = 0;
				game.column = 0;
				// Leaving hands the stored pendingCount to defeatFlag and then clears it.
				game.defeatFlag = game.pendingCount;
				game.pendingCount = 0;
				game.loadScene(GameState.chapter);
				game.busy = true;
			} else if (game.phase == 1) {
				game.finished = false;
				game.phase2 = 0;
				game.row = 0;
				game.column = 0;
				game.phase = 0;
				game.playSound("/sound/menu_select.wav", false, 1);
				game.busy = true;
			} else {
				game.finished = false;
				game.phase = 1;
				game.playSound("/sound/menu_select.wav", false, 1);
				game.busy = true;
			}
		} else if (key_event == 35) {
			game.phase2 = 0;
			game.choice = 0;
			game.row = 0;
			game.column = 0;
			game.phase = 0;
			game.pendingCount = 0;
			game.defeatFlag = 5;
			game.loadScene(GameState.chapter);
			game.busy = true;
		}
	}

	// Choosing items into slots and paying for the combination
	public void handleTalkKey(int key_event) {
		if (key_event == -5) {
			if (game.phase2 == 0) {
				game.busy = false;
				game.finished = false;
				if (game.choice == 0) {
					game.phase2 = 1;
					game.choice = 0;
					game.speed = 0;
					game.playSound("/sound/menu_select.wav", false, 1);
				} else if (game.choice == 1) {
					game.phase2 = 0;
					game.choice = 0;
					game.phase = 0;
					game.dialogText = game.dice.processSlotEvent("talk_" + GameState.chapter + "_" + GameState.stage + "_0_2");
					game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
					GameState.flags[2] = 1;
					game.pendingCount = 5;
					game.defeatFlag = 8;
				}
				game.busy = true;
			} else if (game.phase2 == 1) {
				game.busy = false;
				game.finished = false;
				if (game.speed == 0) {
					game.sortItems();
					game.findItemRange(1, 0, 0);
					if (game.rangeLength == 0) {
						game.phase2 = 3;
						game.playSound("/sound/fail_item.wav", false, 1);
					} else {
						game.phase2 = 2;
						game.playSound("/sound/menu_select.wav", false, 1);
					}
				} else if (game.speed == 1) {
					game.sortItems();
					game.findItemRange(2, 0, 0);
					if (game.rangeLength == 0) {
						game.phase2 = 3;
						game.playSound("/sound/fail_item.wav", false, 1);
					} else {
						game.phase2 = 2;
						game.playSound("/sound/menu_select.wav", false, 1);
					}
					// This plays the select sound a second time, even after the fail sound.
					game.playSound("/sound/menu_select.wav", false, 1);
				} else if (game.speed == 2) {
					int accumulate = 0;
					// The fee is 300 times (value in column 2 of the first slot + 1), with 300
					// used when that value is 111; column 2 = 1 gives 600.
					if (GameState.inventory[game.slots[0]][2] == 111) {
						accumulate = 300;
					} else {
						accumulate = (GameState.inventory[game.slots[0]][2] + 1) * 300;
					}
					if (GameState.gold < accumulate) {
						game.phase2 = 5;
						game.playSound("/sound/fail_item.wav", false, 1);
					} else {
						GameState.gold -= accumulate;
						game.phase2 = 4;
						game.playSound("/sound/menu_select.wav", false, 1);
					}
				}
				game.busy = true;
			} else if (game.phase2 == 2) {
				game.busy = false;
				game.finished = false;
				// canPair checks the candidate against the slot being filled before it is stored
				// as a byte.
				if (game.canPair(game.speed, game.rangeStart - 1 + (game.column * 7) + (game.row * 7) + game.choice)) {
					game.slots[game.speed] = (byte)(game.rangeStart - 1 + (game.column * 7) + (game.row * 7) + game.choice);
					game.phase2 = 1;
					game.choice = 0;
					game.row = 0;
					game.column = 0;
					game.speed++;
					game.playSound("/sound/menu_select.wav", false, 1);
				} else {
					game.playSound("/sound/fail_item.wav", false, 1);
				}
				game.busy = true;
			} else if (game.phase2 == 3 || game.phase2 == 5 || game.phase2 == 6) {
				game.busy = false;
				game.finished = false;
				game.sortItems();
				game.phase2 = 1;
				game.choice = 0;
				game.row = 0;
				game.column = 0;
				game.speed = 0;
				game.phase = 0;
				game.slots[0] = 111;
				game.slots[1] = 111;
				game.slots[2] = 111;
				game.playSound("/sound/menu_select.wav", false, 1);
				game.busy = true;
			} else if (game.phase2 == 7) {
				// Waits until phase passes 4 before accepting the key in state 7.
				if (game.phase > 4) {
					game.busy = false;
					game.finished = false;
					game.phase2 = 1;
					game.choice = 0;
					game.row = 0;
					game.column = 0;
					game.speed = 0;
					game.phase = 0;
					game.slots[0] = 111;
					game.slots[1] = 111;
					game.slots[2] = 111;
					game.sortItems();
					game.playSound("/sound/menu_select.wav", false, 1);
					game.busy = true;
				}
			}
		} else if (key_event == -3) {
			if (game.phase2 == 0) {
				game.busy = false;
				game.choice = game.choice == 0 ? 1 : 0;
				game.busy = true;
			} else if (game.phase2 == 2) {
				game.busy = false;
				game.choice--;
				if ((game.rangeLength - 1) / 7 == (game.row + game.column)) {
					if (game.choice < 0) {
						if (game.rangeLength == 0) {
							game.choice = 0;
						} else {
							if (game.rangeLength % 7 == 0) {
								game.choice = 6;
							} else {
								game.choice = game.rangeLength % 7;
							}
						}
					}
				} else {
					if (game.choice < 0) {
						game.choice = 6;
					}
				}
				game.playSound("/sound/menu_move.wav", false, 1);
				game.busy = true;
			}
		} else if (key_event == -4) {
			if (game.phase2 == 0) {
				game.finished = false;
				game.choice = game.choice == 0 ? 1 : 0;
				game.busy = true;
			} else if (game.phase2 == 2) {
				game.finished = false;
				game.choice++;
				if ((game.rangeLength - 1) / 7 == (game.row + game.column)) {
					if (game.rangeLength == 0) {
						game.choice = 0;
					} else {
						if (game.rangeLength % 7 == 0) {
							if (game.choice > 6) {
								game.choice = 0;
							}
						} else {
							if (game.choice > (game.rangeLength % 7) - 1) {
								game.choice = 0;
							}
						}
					}
				} else {
					if (game.choice > 6) {
						game.choice = 0;
					}
				}
				game.playSound("/sound/menu_move.wav", false, 1);
				game.busy = true;
			}
		} else if (key_event == -1) {
			if (game.phase2 == 2) {
				game.finished = false;
				if (game.row > 0) {
					game.row--;
				} else {
					game.column--;
					if (game.column < 0) {
						game.column = 0;
					}
				}
				game.playSound("/sound/menu_move.wav", false, 1);
				game.busy = true;
			}
		} else if (key_event == -2) {
			if (game.phase2 == 2) {
				game.finished = false;
				if (game.rangeLength > 21) {
					if (game.row < 2) {
						game.row++;
					} else {
						if (game.column < (((game.rangeLength - 1) / 7)) - 2) {
							game.column++;
						}
					}
				} else {
					if (game.row < (((game.rangeLength - 1) / 7))) {
						game.row++;
					}
				}
				if (((game.row + game.column) * 7) >= game.rangeLength && game.rangeLength != 0) {
					game.choice = game.rangeLength - ((game.row + game.column - 1) * 7);
				}
				game.playSound("/sound/menu_move.wav", false, 1);
				game.busy = true;
			}
		} else if (key_event == 48) {
			if (game.phase2 == 2) {
				game.finished = false;
				game.phase2 = game.choice;
				game.choice = 0;
				game.pendingCount = 44;
				game.defeatFlag = 72;
				game.playSound("/sound/menu_select.wav", false, 1);
				game.busy = true;
			}
		} else if (key_event == -7) {
			game.finished = false;
			// Backing out of the top menu or an empty first step leaves the scene; other states,
			// except 4 (paid), restart slot selection.
			if (game.phase2 == 0 || (game.phase2 == 1 && game.speed == 0)) {
				game.phase2 = 0;
				game.choice = 0;
				game.row = 0;
				game.column = 0;
				game.speed = 0;
				game.slots[0] = 111;
				game.slots[1] = 111;
				game.slots[2] = 111;
				GameState.flags[2] = 1;
				game.defeatFlag = 5;
				game.loadScene(GameState.chapter);
				game.busy = true;
			} else if (game.phase2 != 4) {
				game.phase2 = 1;
				game.choice = 0;
				game.row = 0;
				game.column = 0;
				game.speed = 0;
				game.phase = 0;
				game.slots[0] = 111;
				game.slots[1] = 111;
				game.slots[2] = 111;
				game.sortItems();
				game.playSound("/sound/menu_select.wav", false, 1);
			}
			game.busy = true;
		} else if (key_event == 35 && game.phase2 != 4) {
			game.phase2 = 0;
			game.choice = 0;
			game.row = 0;
			game.column = 0;
			game.speed = 0;
			game.slots[0] = 111;
			game.slots[1] = 111;
			game.slots[2] = 111;
			GameState.flags[2] = 1;
			game.sortItems();
			game.defeatFlag = 5;
			game.loadScene(GameState.chapter);
			game.busy = true;
		}
	}
	
}

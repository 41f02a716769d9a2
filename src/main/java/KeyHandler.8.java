// Handles keyboard input during a battle: routes key codes to the active fighter, cycles
// the selected slot, and applies item and action choices.

public class KeyHandler {

	/**
	 * Read and written directly; this handler keeps no state of its own, so every effect of a key
	 * press lands in this battle object.
	 */
	Battle b; // the battle state this handler reads and changes

	// Handles one key press during battle.
	public void handleBattleKey(int i) {

		// '*' key: rotate the lineup and select the fighter at the current position
		if (b.finished && i == 42 && b.tick == 0 && b.speed2 >= 30 && b.countActiveSlots() > 1) {

			b.playSoundEffect(7);

			b.tick = 1;
			// The rotation costs 30 from speed2; the guard requires at least 30, so speed2 never
			// goes negative here. Setting tick to 1 blocks another rotation until tick is reset to
			// 0.
			b.speed2 = b.speed2 - 30;

			// REORDER LINEUP
			if (b.countActiveSlots() == 3) {

				// rotate lineup positions
				b.codes[0] = b.activeOrder[2];
				// The three-way rotation moves the fighter at position 2 to the front and shifts
				// the others back. The per-fighter slot [2] values are cycled in the opposite
				// direction, so each position keeps its value. temp holds position 2's value until
				// it is written to position 1.
				int temp = b.slotState[b.activeOrder[2]][2];
				b.slotState[b.activeOrder[2]][2] = b.slotState[b.activeOrder[0]][2];
				b.slotState[b.activeOrder[0]][2] = b.slotState[b.activeOrder[1]][2];
				b.slotState[b.activeOrder[1]][2] = temp;

				// Order matters: each activeOrder entry is read for the classes update before the
				// next assignment overwrites its source.
				b.activeOrder[2] = b.activeOrder[1];
				b.classes[b.activeOrder[1]] = 2;

				b.activeOrder[1] = b.activeOrder[0];
				b.classes[b.activeOrder[0]] = 1;

				b.activeOrder[0] = b.codes[0];
				b.classes[b.activeOrder[0]] = 0;

			} else if (b.countActiveSlots() == 2) {

				// Two-slot variant. The front and back fighters swap, and so do their slot [2]
				// values.
				b.codes[0] = b.activeOrder[1];
				int temp = b.slotState[b.activeOrder[1]][2];
				b.slotState[b.activeOrder[1]][2] = b.slotState[b.activeOrder[0]][2];
				b.slotState[b.activeOrder[0]][2] = temp;

				b.activeOrder[1] = b.activeOrder[0];
				b.classes[b.activeOrder[0]] = 1;

				b.activeOrder[0] = b.codes[0];
				b.classes[b.activeOrder[0]] = 0;
			}

			// Reselects the fighter at the remembered position after the rotation, so the
			// selection stays on a position while the fighter in it changes.
			b.current = b.activeOrder[b.lastIndex];
			b.classes[b.current] = b.lastIndex;

			int target2 = 0;

			if (b.lastIndex == 0) {
				// Brings slot [2] of the selected fighter to 60 at position 0, 25 at position 1
				// and -10 at position 2; advanceTime receives the same difference. For example, a
				// value of 40 at position 0 gives inter = 20, so the value becomes 60.
				int inter = 60 - b.slotState[b.current][2];
				b.advanceTime(inter);
				b.slotState[b.current][2] = b.slotState[b.current][2] + inter;
			} else if (b.lastIndex == 1) {
				int inter = 25 - b.slotState[b.current][2];
				b.advanceTime(inter);
				b.slotState[b.current][2] = b.slotState[b.current][2] + inter;
			} else if (b.lastIndex == 2) {
				int inter = -10 - b.slotState[b.current][2];
				b.advanceTime(inter);
				b.slotState[b.current][2] = b.slotState[b.current][2] + inter;
			}
			// Runs after the position offset, so every rotation also advances time by a further -2
			// on top of the position adjustment.
			b.advanceTime(-2);
		}

		// '#' key: select the next fighter that is unlocked and able to act
		else if (b.finished && i == 35 && b.countActiveSlots() > 1) {

			// Advances at least once and wraps 2 -> 0. The loop has no exit other than finding a
			// fighter that is unlocked and not in state 6 or 7. If no position qualifies, it spins
			// forever, so callers rely on countActiveSlots() > 1 implying at least one such
			// fighter.
			do {
				b.lastIndex += 1;
				if (b.lastIndex > 2) {
					b.lastIndex = 0;
				}
				
			}
			while (!(GameState.unlocked[b.activeOrder[b.lastIndex]] == 1 
					&& 
					b.slotState[b.activeOrder[b.lastIndex]][0] != 6 && b.slotState[b.activeOrder[b.lastIndex]][0] != 7));
			b.current = b.activeOrder[b.lastIndex];
			b.classes[b.current] = b.lastIndex;

			int target2 = 0;

			if (b.lastIndex == 0) {
				// Uses the same position offsets as the rotation branch (60 / 25 / -10), with no
				// extra -2 step.
				int inter = 60 - b.slotState[b.current][2];
				b.advanceTime(inter);
				b.slotState[b.current][2] = b.slotState[b.current][2] + inter;
			} else if (b.lastIndex == 1) {
				int inter = 25 - b.slotState[b.current][2];
				b.advanceTime(inter);
				b.slotState[b.current][2] = b.slotState[b.current][2] + inter;
			} else if (b.lastIndex == 2) {
				int inter = -10 - b.slotState[b.current][2];
				b.advanceTime(inter);
				b.slotState[b.current][2] = b.slotState[b.current][2] + inter;
			}
			b.playSound("/sound/menu_move.wav", false, 1);

		}

		// '0' key: use potion
		else if (b.finished && i == 48) {
			// Tries item kind 0, then kind 1. The first fighter in lineup order who is able to act
			// and is marked in pairsA for that kind receives the item. Only one item is used per
			// key press, because done3 stops the outer loop.
			for (int h = 0; h < 2; h++) {
				int index = b.findItemSlot(h);

				boolean done3 = false;

				// findItemSlot returns 99 when there is nothing to use, and that case is skipped.
				if (index != 99) {

					for (int t = 0; t < 3; t++) {

						if (GameState.unlocked[b.activeOrder[t]] == 1 && b.slotState[b.activeOrder[t]][0] != 6
								&& b.slotState[b.activeOrder[t]][0] != 7
								&& b.pairsA[b.activeOrder[t]][h] == 1) {

							b.useSlotItem(b.activeOrder[t], 0, index);
							done3 = true;

							b.playSound("/sound/use_potion.wav", false, 1);

							break;
						}
					}

				}

				if (done3 == true) {
					break;
				}
			}
			
		}

		// soft key -6: reset the battle menu state
		else if (b.finished && i == -6) {

			b.playSound("/sound/menu_select.wav", false, 1);

			// Clears the menu and phase fields together so the menu reopens from its first page
			// and entry.
			b.phase2 = 0;
			b.menuPage = 0;
			b.menuIndex = 0;
			b.dragState = 0;
			b.phase = 0;
			b.defeatFlag = 23;

		}

		// '3' / '9' keys: trigger the chosen item of a teammate
		else if (i == 51 || i == 57) {

			// Keys 3 and 9 pick which of the teammate's two equipped items (0 or 1) to fire.
			int inter2 = 0;

			if (i == 51) {
				inter2 = 0;
			}

			else if (i == 57) {
				inter2 = 1;
			}

			// The selected fighter at position 0 fires position 1. From positions 1 or 2, position
			// 0 fires. Only an engaged fighter that is unlocked and able to act responds, and it
			// is disengaged at once so repeated presses do nothing.
			if (b.classes[b.current] == 0) {
				if (b.engaged[b.activeOrder[1]] && GameState.unlocked[b.activeOrder[1]] == 1) {
					if (b.slotState[b.activeOrder[1]][0] != 6 && b.slotState[b.activeOrder[1]][0] != 7) {
						b.engaged[b.activeOrder[1]] = false;
						b.slotState[b.activeOrder[1]][0] = 3;
						b.slotState[b.activeOrder[1]][4] = 0;

						// Item ids are 1-based; 0 means no item. itemTable packs 3 entries per
						// item, so item id 2 uses entries 3, 4 and 5. If entry 0 is zero, the item
						// is unavailable and the action becomes 0, meaning none.
						if ((GameState.itemIds[b.activeOrder[1]][inter2] == 0
								|| GameState.itemTable[b.activeOrder[1]][(GameState.itemIds[b.activeOrder[1]][inter2]
										- 1) * 3 + 0] == 0)) {
							b.slotState[b.activeOrder[1]][6] = 0;
						} else if ((b.activeOrder[1] == 2 && GameState.itemIds[b.activeOrder[1]][inter2] - 1 == 2) &&
								GameState.energy[2] >= b.getWeaponPower(2, GameState.itemTable[2][(GameState.itemIds[2][inter2] - 1) * 3 + 1], GameState.itemIds[2][inter2])) {
							// Action code = item id - 1 + 5 for fighter 0, or + 1 for the others.
							// For example, item id 2 gives 6 for fighter 0 and 2 for the others.
							// Fighter 2's third item is checked against energy, not mana.
							b.slotState[b.activeOrder[1]][6] = GameState.itemIds[b.activeOrder[1]][inter2] - 1
									+ ((b.activeOrder[1] == 0) ? 5 : 1);
						} 
						else if ((b.activeOrder[1] == 2 && GameState.itemIds[b.activeOrder[1]][inter2] - 1 == 2) ||
								GameState.mana[b.activeOrder[1]] < b.getWeaponPower(b.activeOrder[1], GameState.itemTable[b.activeOrder[1]][(GameState.itemIds[b.activeOrder[1]][inter2] - 1) * 3 + 1], GameState.itemIds[b.activeOrder[1]][inter2])) {

							b.slotState[b.activeOrder[1]][6] = 0;
						} else {
							b.slotState[b.activeOrder[1]][6] = GameState.itemIds[b.activeOrder[1]][inter2] - 1
									+ ((b.activeOrder[1] == 0) ? 5 : 1);

						}

					}
				}
			}

			else if (b.classes[b.current] == 1 || b.classes[b.current] == 2) {
				if (b.engaged[b.activeOrder[0]] && GameState.unlocked[b.activeOrder[0]] == 1) {
					if (b.slotState[b.activeOrder[0]][0] != 6 && b.slotState[b.activeOrder[0]][0] != 7) {
						b.engaged[b.activeOrder[0]] = false;
						b.slotState[b.activeOrder[0]][0] = 3;
						b.slotState[b.activeOrder[0]][4] = 0;

						if ((GameState.itemIds[b.activeOrder[0]][inter2] == 0
								|| GameState.itemTable[b.activeOrder[0]][(GameState.itemIds[b.activeOrder[0]][inter2]
										- 1) * 3 + 0] == 0)) {
							b.slotState[b.activeOrder[0]][6] = 0;
						} else if ((b.activeOrder[0] == 2 && GameState.itemIds[b.activeOrder[0]][inter2] - 1 == 2) &&
								GameState.energy[2] >= b.getWeaponPower(2, GameState.itemTable[2][(GameState.itemIds[2][inter2] - 1) * 3 + 1], GameState.itemIds[2][inter2])) {
							b.slotState[b.activeOrder[0]][6] = GameState.itemIds[b.activeOrder[0]][inter2] - 1
									+ ((b.activeOrder[0] == 0) ? 5 : 1);
						} 
						else if ((b.activeOrder[0] == 2 && GameState.itemIds[b.activeOrder[0]][inter2] - 1 == 2) ||
								GameState.mana[b.activeOrder[0]] < b.getWeaponPower(b.activeOrder[0], GameState.itemTable[b.activeOrder[0]][(GameState.itemIds[b.activeOrder[0]][inter2] - 1) * 3 + 1], GameState.itemIds[b.activeOrder[0]][inter2])) {

							b.slotState[b.activeOrder[0]][6] = 0;
						} else {
							b.slotState[b.activeOrder[0]][6] = GameState.itemIds[b.activeOrder[0]][inter2] - 1
									+ ((b.activeOrder[0] == 0) ? 5 : 1);
						}

					}
				}
			}

		}
		// '1' / '7' keys: trigger the chosen item of a teammate
		else if (i == 49 || i == 55) {

			int inter2 = 0;

			if (i == 49) {
				inter2 = 0;
			}

			else if (i == 55) {
				inter2 = 1;
			}

			// Keys 1 and 7 fire position 2 when the selected fighter is at position 0 or 1, and
			// position 1 when the selected fighter is at position 2.
			if (b.classes[b.current] == 0 || b.classes[b.current] == 1) {

				if (b.engaged[b.activeOrder[2]] && GameState.unlocked[b.activeOrder[2]] == 1) {
					if (b.slotState[b.activeOrder[2]][0] != 6 && b.slotState[b.activeOrder[2]][0] != 7) {
						b.engaged[b.activeOrder[2]] = false;
						b.slotState[b.activeOrder[2]][0] = 3;
						b.slotState[b.activeOrder[2]][4] = 0;

						if ((GameState.itemIds[b.activeOrder[2]][inter2] == 0
								|| GameState.itemTable[b.activeOrder[2]][(GameState.itemIds[b.activeOrder[2]][inter2]
										- 1) * 3 + 0] == 0)) {
							b.slotState[b.activeOrder[2]][6] = 0;
						} else if ((b.activeOrder[2] == 2 && GameState.itemIds[b.activeOrder[2]][inter2] - 1 == 2) &&
								GameState.energy[2] >= b.getWeaponPower(2, GameState.itemTable[2][(GameState.itemIds[2][inter2] - 1) * 3 + 1], GameState.itemIds[2][inter2])) {
							b.slotState[b.activeOrder[2]][6] = GameState.itemIds[b.activeOrder[2]][inter2] - 1
									+ ((b.activeOrder[2] == 0) ? 5 : 1);
						} 
						else if ((b.activeOrder[2] == 2 && GameState.itemIds[b.activeOrder[2]][inter2] - 1 == 2) ||
								GameState.mana[b.activeOrder[2]] < b.getWeaponPower(b.activeOrder[2], GameState.itemTable[b.activeOrder[2]][(GameState.itemIds[b.activeOrder[2]][inter2] - 1) * 3 + 1], GameState.itemIds[b.activeOrder[2]][inter2])) {

							b.slotState[b.activeOrder[2]][6] = 0;
						} else {
							b.slotState[b.activeOrder[2]][6] = GameState.itemIds[b.activeOrder[2]][inter2] - 1
									+ ((b.activeOrder[2] == 0) ? 5 : 1);
						}

					}
				}

			}

			else if (b.classes[b.current] == 2) {

				if (b.engaged[b.activeOrder[1]] && GameState.unlocked[b.activeOrder[1]] == 1) {
					if (b.slotState[b.activeOrder[1]][0] != 6 && b.slotState[b.activeOrder[1]][0] != 7) {
						b.engaged[b.activeOrder[1]] = false;
						b.slotState[b.activeOrder[1]][0] = 3;
						b.slotState[b.activeOrder[1]][4] = 0;

						if ((GameState.itemIds[b.activeOrder[1]][inter2] == 0
								|| GameState.itemTable[b.activeOrder[1]][(GameState.itemIds[b.activeOrder[1]][inter2]
										- 1) * 3 + 0] == 0)) {
							b.slotState[b.activeOrder[1]][6] = 0;
						} else if ((b.activeOrder[1] == 2 && GameState.itemIds[b.activeOrder[1]][inter2] - 1 == 2) &&
								GameState.energy[2] >= b.getWeaponPower(2, GameState.itemTable[2][(GameState.itemIds[2][inter2] - 1) * 3 + 1], GameState.itemIds[2][inter2])) {
							b.slotState[b.activeOrder[1]][6] = GameState.itemIds[b.activeOrder[1]][inter2] - 1
									+ ((b.activeOrder[1] == 0) ? 5 : 1);
						} 
						else if ((b.activeOrder[1] == 2 && GameState.itemIds[b.activeOrder[1]][inter2] - 1 == 2) ||
								GameState.mana[b.activeOrder[1]] < b.getWeaponPower(b.activeOrder[1], GameState.itemTable[b.activeOrder[1]][(GameState.itemIds[b.activeOrder[1]][inter2] - 1) * 3 + 1], GameState.itemIds[b.activeOrder[1]][inter2])) {

							b.slotState[b.activeOrder[1]][6] = 0;
						} else {
							b.slotState[b.activeOrder[1]][6] = GameState.itemIds[b.activeOrder[1]][inter2] - 1
									+ ((b.activeOrder[1] == 0) ? 5 : 1);
						}

					}
				}

			}

		}

		// game keys -1 to -5 act on the currently selected fighter
		else {

			int cacheKey = 0;

			cacheKey = b.current;

			// Each fighter id has its own block because action and combo codes differ per fighter.
			// A fighter in state 6 or 7 ignores all game keys.
			if (cacheKey == 0) {

				// fighter cannot act
				if ((b.slotState[0][0] == 6 || b.slotState[0][0] == 7)) {
					return;
				}

				if (b.engaged[0] && i == -2) {

					// -2 raises codesTable by one, capped at 2. It is blocked while codesTable is
					// 3 or 4 or while slot state is 2. Resetting slot [7] lets the new code take
					// effect.
					if (b.codesTable[0] == 3 || b.codesTable[0] == 4 || b.slotState[0][0] == 2) {

					}

					else {
						b.codesTable[0] += 1;
						if (b.codesTable[0] > 2) {

							b.codesTable[0] = 2;
						}

						b.slotState[0][7] = 0;
					}

				}

				else if (b.engaged[0] && i == -1) {

					// A -1 press during combo steps 2-4 switches the fighter to action 9.
					// Otherwise -1 sets codesTable to 3, but only from 0.
					if (b.slotState[0][0] == 3
							&& (b.slotState[0][6] == 2 || b.slotState[0][6] == 3 || b.slotState[0][6] == 4)) {

						b.slotState[0][4] = 0;
						b.slotState[0][6] = 9;
						b.engaged[0] = false;
					}

					else {

						if (b.codesTable[0] == 1 || b.codesTable[0] == 2 || b.codesTable[0] == 4
								|| b.slotState[0][0] == 2) {

						}

						else {
							b.codesTable[0] = 3;

							b.slotState[0][7] = 0;
						}

					}
				}

				else if (b.engaged[0] && i == -3) {

					if (b.slotState[0][6] == 0) {

						// Only moves to state 2 when slot [4] is in the range 0..3; outside that
						// window the press falls to the later branches.
						if (b.slotState[0][0] == 1 && b.slotState[0][5] == 2 && b.slotState[0][4] >= 0
								&& b.slotState[0][4] <= 3) {

							b.slotState[0][0] = 2;

							b.slotState[0][4] = 0;

							b.slotState[0][5] = 2;

						}

						else if (b.slotState[0][0] == 2 && b.slotState[0][5] == 3) {

							b.cursor = 2;
							b.engaged[0] = false;
						}

						else if (b.slotState[0][0] != 2) {

							if (b.codesTable[0] == 2) {

								b.slotState[0][0] = 9;

								b.slotState[0][4] = 0;
								b.engaged[0] = false;

							} else {
								b.slotState[0][5] = 2;
								b.slotState[0][0] = 1;
							}

						}

					}

				}

				else if (b.engaged[0] && i == -4) {

					if (b.slotState[0][6] == 0) {

						if (b.slotState[0][0] == 1 && b.slotState[0][5] == 3 && b.slotState[0][4] >= 0
								&& b.slotState[0][4] <= 3) {

							b.slotState[0][0] = 2;

							b.slotState[0][4] = 0;

							b.slotState[0][5] = 3;

						}

						else if (b.slotState[0][0] == 2 && b.slotState[0][5] == 2) {

							b.cursor = 2;
							b.engaged[0] = false;
						}

						else if (b.slotState[0][0] != 2) {

							b.slotState[0][5] = 3;
							b.slotState[0][0] = 1;

							if (b.engaged[0] && b.codesTable[0] == 1) {

								b.codesTable[0] = 4;

								b.slotState[0][7] = 0;
							}

						}

					}

					else if (b.slotState[0][0] == 3
							&& (b.slotState[0][6] == 2 || b.slotState[0][6] == 3 || b.slotState[0][6] == 4
									|| b.slotState[0][6] == 9)) {

						b.slotState[0][4] = 0;
						b.slotState[0][6] = 10;
						b.engaged[0] = false;

					}

				}

				else if (b.engaged[0] && i == -5) {

					if (b.slotState[0][0] == 2) {

						if (b.slotState[0][5] == 3) {

							b.slotState[0][0] = 3;
							b.slotState[0][4] = 0;
							b.slotState[0][6] = 0;
						}

						else {

							b.cursor = 2;
						}

						b.engaged[0] = false;

					}

					else {

						// Each special action needs its itemTable entry to be non-zero and enough
						// mana at getWeaponPower. If the special action fails, control falls
						// through to the basic combo chain.
						if (b.codesTable[0] == 1 && GameState.itemTable[0][0] != 0
								&& GameState.mana[0] >= b.getWeaponPower(0, GameState.itemTable[0][1], 1)) {

							b.slotState[0][0] = 3;
							b.slotState[0][4] = 0;

							b.slotState[0][6] = 5;

							b.engaged[0] = false;

						}

						else if (b.codesTable[0] == 2 && GameState.itemTable[0][6] != 0
								&& GameState.mana[0] >= b.getWeaponPower(0, GameState.itemTable[0][7], 3)) {

							b.slotState[0][0] = 3;
							b.slotState[0][4] = 0;

							b.slotState[0][6] = 7;

							b.engaged[0] = false;

						}

						else if (b.codesTable[0] == 3 && b.kinds[0] == 0 && GameState.itemTable[0][3] != 0
								&& GameState.mana[0] >= b.getWeaponPower(0, GameState.itemTable[0][4], 2)) {

							b.slotState[0][0] = 3;
							b.slotState[0][4] = 0;

							b.slotState[0][6] = 6;

							b.engaged[0] = false;

						}

						else if (b.codesTable[0] == 4 && b.kinds[0] == 0 && GameState.itemTable[0][9] != 0
								&& GameState.mana[0] >= b.getWeaponPower(0, GameState.itemTable[0][10], 4)) {

							b.slotState[0][0] = 3;
							b.slotState[0][4] = 0;

							b.slotState[0][6] = 8;

							b.active2 = true;

							b.engaged[0] = false;

						}

						// no special action: start or continue the basic combo (1 -> 2 -> 3 -> 4)
						else if (b.slotState[0][6] == 0) {

							b.slotState[0][0] = 3;
							b.slotState[0][4] = 0;

							b.slotState[0][6] = 1;

							b.engaged[0] = false;

						}

						else if (b.slotState[0][0] == 3 && b.slotState[0][6] == 1) {

							b.slotState[0][4] = 0;

							b.slotState[0][6] = 2;

							b.engaged[0] = false;

						}

						else if (b.slotState[0][0] == 3 && b.slotState[0][6] == 2) {

							b.slotState[0][4] = 0;

							b.slotState[0][6] = 3;

							b.engaged[0] = false;

						}

						else if (b.slotState[0][0] == 3 && b.slotState[0][6] == 3) {

							b.slotState[0][4] = 0;

							b.slotState[0][6] = 4;

							b.engaged[0] = false;

						}

					}

				}

			}

			if (cacheKey == 1) {

				// fighter cannot act
				if ((b.slotState[1][0] == 6 || b.slotState[1][0] == 7)) {
					return;
				}

				if (b.engaged[1] && i == -2) {

					// Fighters 1 and 2 have an extra code 5, reached from 1 by -4. Their -1 press
					// sets 3 from 0 and 4 from any other allowed value.
					if (b.codesTable[1] == 3 || b.codesTable[1] == 4 || b.codesTable[1] == 5
							|| b.slotState[1][0] == 2) {

					}

					else {
						b.codesTable[1] += 1;
						if (b.codesTable[1] > 2) {

							b.codesTable[1] = 2;
						}

						b.slotState[1][7] = 0;
					}

				}

				else if (b.engaged[1] && i == -1) {

					if (b.slotState[1][0] == 3
							&& (b.slotState[1][6] == 7 || b.slotState[1][6] == 8)) {

						b.slotState[1][4] = 0;
						b.slotState[1][6] = 9;
						b.engaged[1] = false;
					}

					else {

						if (b.codesTable[1] == 1 || b.codesTable[1] == 2
								|| b.codesTable[1] == 5
								|| b.slotState[1][0] == 2) {

						}

						else {
							if (b.codesTable[1] == 0) {
								b.codesTable[1] = 3;

							} else {
								b.codesTable[1] = 4;

							}

							b.slotState[1][7] = 0;
						}

					}
				}

				else if (b.engaged[1] && i == -3) {

					if (b.slotState[1][6] == 0) {

						if (b.slotState[1][0] == 1 && b.slotState[1][5] == 2 && b.slotState[1][4] >= 0
								&& b.slotState[1][4] <= 3) {

							b.slotState[1][0] = 2;
							b.slotState[1][5] = 2;
							b.slotState[1][4] = 0;

						}

						else if (b.slotState[1][0] == 2 && b.slotState[1][5] == 3) {

							b.cursor = 2;
							b.engaged[1] = false;
						}

						else if (b.slotState[1][0] != 2) {

							if (b.codesTable[1] == 2) {

								b.slotState[1][0] = 9;

								b.slotState[1][4] = 0;
								b.engaged[1] = false;

							} else {
								b.slotState[1][5] = 2;
								b.slotState[1][0] = 1;
							}

						}

					}

				}

				else if (b.engaged[1] && i == -4) {

					if (b.slotState[1][6] == 0) {

						if (b.slotState[1][0] == 1 && b.slotState[1][5] == 3 && b.slotState[1][4] >= 0
								&& b.slotState[1][4] <= 3) {

							b.slotState[1][0] = 2;
							b.slotState[1][4] = 0;
							b.slotState[1][5] = 3;

						}

						else if (b.slotState[1][0] == 2 && b.slotState[1][5] == 2) {

							b.cursor = 2;
							b.engaged[1] = false;
						}

						else if (b.slotState[1][0] != 2) {

							b.slotState[1][5] = 3;
							b.slotState[1][0] = 1;

							if (b.engaged[1] && b.codesTable[1] == 1) {

								b.codesTable[1] = 5;

								b.slotState[1][7] = 0;
							}

						}

					}

					else if (b.slotState[1][0] == 3
							&& (b.slotState[1][6] == 7 || b.slotState[1][6] == 8 || b.slotState[1][6] == 9)) {

						b.slotState[1][4] = 0;
						b.slotState[1][6] = 10;
						b.engaged[1] = false;

					}

				}

				else if (b.engaged[1] && i == -5) {

					if (b.slotState[1][0] == 2) {

						if (b.slotState[1][5] == 3) {

							b.slotState[1][0] = 3;
							b.slotState[1][4] = 0;
							b.slotState[1][6] = 0;
						}

						else {

							b.cursor = 2;
						}

						b.engaged[1] = false;

					}

					else {

						// Compute the value once before the action checks.
						int index2 = b.getWeaponPower(1, GameState.itemTable[1][6 + 1], 3);

						if (b.codesTable[1] == 1 && GameState.itemTable[1][0] != 0
								&& GameState.mana[1] >= b.getWeaponPower(1, GameState.itemTable[1][1], 1)) {

							b.slotState[1][0] = 3;
							b.slotState[1][4] = 0;

							b.slotState[1][6] = 1;

							b.engaged[1] = false;

						}

						else if (b.codesTable[1] == 2 && GameState.itemTable[1][6] != 0
								&& GameState.mana[1] >= b.getWeaponPower(1, GameState.itemTable[1][7], 3)) {

							b.slotState[1][0] = 3;
							b.slotState[1][4] = 0;

							b.slotState[1][6] = 3;

							b.engaged[1] = false;

						}

						else if (b.codesTable[1] == 3 && GameState.itemTable[1][3] != 0
								&& GameState.mana[1] >= b.getWeaponPower(1, GameState.itemTable[1][4], 2)) {

							b.slotState[1][0] = 3;
							b.slotState[1][4] = 0;

							b.slotState[1][6] = 2;

							b.engaged[1] = false;

						}

						else if (b.codesTable[1] == 4 && GameState.itemTable[1][9] != 0
								&& GameState.mana[1] >= b.getWeaponPower(1, GameState.itemTable[1][10], 4)) {

							b.slotState[1][0] = 3;
							b.slotState[1][4] = 0;

							b.slotState[1][6] = 4;

							b.engaged[1] = false;

						}

						else if (b.codesTable[1] == 5 && GameState.itemTable[1][12] != 0
								&& GameState.mana[1] >= b.getWeaponPower(1, GameState.itemTable[1][13], 5)) {

							b.slotState[1][0] = 3;
							b.slotState[1][4] = 0;

							b.slotState[1][6] = 5;

							b.engaged[1] = false;

						}

						// no special action: start or continue the basic combo (6 -> 7 -> 8)
						else if (b.slotState[1][6] == 0) {

							b.slotState[1][0] = 3;
							b.slotState[1][4] = 0;

							b.slotState[1][6] = 6;

							b.engaged[1] = false;

						}

						else if (b.slotState[1][0] == 3 && b.slotState[1][6] == 6) {

							b.slotState[1][4] = 0;

							b.slotState[1][6] = 7;

							b.engaged[1] = false;

						}

						else if (b.slotState[1][0] == 3 && b.slotState[1][6] == 7) {

							b.slotState[1][4] = 0;

							b.slotState[1][6] = 8;

							b.engaged[1] = false;

						}

					}

				}

			}

			if (cacheKey == 2) {

				// fighter cannot act
				if ((b.slotState[2][0] == 6 || b.slotState[2][0] == 7)) {
					return;
				}

				if (b.engaged[2] && i == -2) {

					if (b.codesTable[2] == 3 || b.codesTable[2] == 4 || b.codesTable[2] == 5
							|| b.slotState[2][0] == 2) {

					}

					else {
						b.codesTable[2] += 1;
						if (b.codesTable[2] > 2) {

							b.codesTable[2] = 2;
						}

						b.slotState[2][7] = 0;
					}

				}

				else if (b.engaged[2] && i == -1) {

					if (b.slotState[2][0] == 3
							&& (b.slotState[2][6] == 7 || b.slotState[2][6] == 8)) {

						b.slotState[2][4] = 0;
						b.slotState[2][6] = 9;
						b.engaged[2] = false;
					}

					else {

						if (b.codesTable[2] == 1 || b.codesTable[2] == 2
								|| b.codesTable[2] == 5
								|| b.slotState[2][0] == 2) {

						}

						else {
							if (b.codesTable[2] == 0) {
								b.codesTable[2] = 3;

							} else {
								b.codesTable[2] = 4;

							}

							b.slotState[2][7] = 0;
						}

					}
				}

				else if (b.engaged[2] && i == -3) {

					if (b.slotState[2][6] == 0) {

						if (b.slotState[2][0] == 1 && b.slotState[2][5] == 2 && b.slotState[2][4] >= 0
								&& b.slotState[2][4] <= 3) {

							b.slotState[2][0] = 2;
							b.slotState[2][4] = 0;
							b.slotState[2][5] = 2;

						}

						else if (b.slotState[2][0] == 2 && b.slotState[2][5] == 3) {

							b.cursor = 2;
							b.engaged[2] = false;
						}

						else if (b.slotState[2][0] != 2) {

							if (b.codesTable[2] == 2) {

								b.slotState[2][0] = 9;

								b.slotState[2][4] = 0;
								b.engaged[2] = false;

							} else {
								b.slotState[2][5] = 2;
								b.slotState[2][0] = 1;
							}

						}

					}

				}

				else if (b.engaged[2] && i == -4) {

					if (b.slotState[2][6] == 0) {

						if (b.slotState[2][0] == 1 && b.slotState[2][5] == 3 && b.slotState[2][4] >= 0
								&& b.slotState[2][4] <= 3) {

							b.slotState[2][0] = 2;
							b.slotState[2][4] = 0;
							b.slotState[2][5] = 3;

						}

						else if (b.slotState[2][0] == 2 && b.slotState[2][5] == 2) {

							b.cursor = 2;
							b.engaged[2] = false;
						}

						else if (b.slotState[2][0] != 2) {

							b.slotState[2][5] = 3;
							b.slotState[2][0] = 1;

							if (b.engaged[2] && b.codesTable[2] == 1) {

								b.codesTable[2] = 5;

								b.slotState[2][7] = 0;
							}

						}

					}

					else if (b.slotState[2][0] == 3
							&& (b.slotState[2][6] == 7 || b.slotState[2][6] == 8 || b.slotState[2][6] == 9)) {

						b.slotState[2][4] = 0;
						b.slotState[2][6] = 10;
						b.engaged[2] = false;

					}

				}

				else if (b.engaged[2] && i == -5) {

					if (b.slotState[2][0] == 2) {

						if (b.slotState[2][5] == 3) {

							b.slotState[2][0] = 3;
							b.slotState[2][4] = 0;
							b.slotState[2][6] = 0;
						}

						else {

							b.cursor = 2;
						}

						b.engaged[2] = false;

					}

					else {

						if (b.codesTable[2] == 1 && GameState.itemTable[2][0] != 0
								&& GameState.mana[2] >= b.getWeaponPower(2, GameState.itemTable[2][1], 1)) {

							b.slotState[2][0] = 3;
							b.slotState[2][4] = 0;

							b.slotState[2][6] = 1;

							b.engaged[2] = false;

						}

						// this action is paid from energy instead of mana
						else if (b.codesTable[2] == 2 && GameState.itemTable[2][6] != 0
								&& GameState.energy[2] >= b.getWeaponPower(2, GameState.itemTable[2][7], 3)) {

							b.slotState[2][0] = 3;
							b.slotState[2][4] = 0;

							b.slotState[2][6] = 3;

							b.engaged[2] = false;

						}

						else if (b.codesTable[2] == 3 && GameState.itemTable[2][3] != 0
								&& GameState.mana[2] >= b.getWeaponPower(2, GameState.itemTable[2][4], 2)) {

							b.slotState[2][0] = 3;
							b.slotState[2][4] = 0;

							b.slotState[2][6] = 2;

							b.engaged[2] = false;

						}

						else if (b.codesTable[2] == 4 && GameState.itemTable[2][9] != 0
								&& GameState.mana[2] >= b.getWeaponPower(2, GameState.itemTable[2][10], 4)) {

							b.slotState[2][0] = 3;
							b.slotState[2][4] = 0;

							b.slotState[2][6] = 4;

							b.engaged[2] = false;

						}

						else if (b.codesTable[2] == 5 && GameState.itemTable[2][12] != 0
								&& GameState.mana[2] >= b.getWeaponPower(2, GameState.itemTable[2][13], 5)) {

							b.slotState[2][0] = 3;
							b.slotState[2][4] = 0;

							b.slotState[2][6] = 5;

							b.engaged[2] = false;

						}

						// no special action: start or continue the basic combo (6 -> 7 -> 8)
						else if (b.slotState[2][6] == 0) {

							b.slotState[2][0] = 3;
							b.slotState[2][4] = 0;

							b.slotState[2][6] = 6;

							b.engaged[2] = false;

						}

						else if (b.slotState[2][0] == 3 && b.slotState[2][6] == 6) {

							b.slotState[2][4] = 0;

							b.slotState[2][6] = 7;

							b.engaged[2] = false;

						}

						else if (b.slotState[2][0] == 3 && b.slotState[2][6] == 7) {

							b.slotState[2][4] = 0;

							b.slotState[2][6] = 8;

							b.engaged[2] = false;

						}

					}

				}

			}

		}
	}
}

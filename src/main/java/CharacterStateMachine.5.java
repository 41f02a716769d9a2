// Slot update routines and the per-sprite task runner, which drive attack timing and animation states.
// Members used here from the rest of the class, and from the battle and game state:
// Battle: int[][] history; int[] kinds; Unit[] units; int speed; int[][] slotState;
//         Actions actions; byte[] activeOrder;
// Battle: int getWeaponPower(int, int, int);
// Battle: void handleAction(int, int, int, int, int);
// Battle: void applyRegen(int, int, int);
// Battle: void processSlotEvent(int, int, int, int, int);
// GameState (static): int[] enabled; int[][] costs; int[] mana; int[] reserve;
// Unit: int[] stats; Actions: int baseOffset;
public class CharacterStateMachine {
	Battle game;

	/** Action state machine for slot 0. */
	void updateSlot0(int slot) {
		// The counter is the tick number of the current move. Setting it to 0 ends the move, so
		// the next call starts again at tick 1.
		game.kinds[0] += 1;
		if (game.kinds[0] == 2 && slot != 3) {
			// The action is charged once, on its second tick, and slot 3 is never charged. If mana
			// is short, nothing is deducted and the action still runs.
			int cost = game.getWeaponPower(0, GameState.costs[0][slot * 3 + 1], slot + 1);
			if (GameState.mana[0] >= cost) {
				GameState.mana[0] -= cost;
			}
		}

		switch (slot) {
		case 0:
			if (game.kinds[0] % 2 == 0) {
				game.history[0][0] = 0;
				game.history[0][2] = 1;
			} else {
				game.history[0][0] = 1;
				game.history[0][2] = 3;
			}
			game.history[0][1] += 15;
			if (game.kinds[0] >= game.speed) {
				game.history[0][1] = 0;
				game.kinds[0] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					// Only the first matching unit is hit, and the swing ends at once. For
					// example, with stats[2]=40 and history[0][3]=10, tick 3 gives 40-(45+10)=-15,
					// which is below -5.
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.history[0][1] + game.history[0][3]) < -5) {
						game.handleAction(0, i, 3, 3, 1);
						game.history[0][1] = 0;
						game.kinds[0] = 0;
						break;
					}
				}
			}
			break;
		case 1:
			game.history[0][2] = 0;
			if (game.kinds[0] == 2) {
				game.history[0][0] = 5;
				game.history[0][1] = game.slotState[0][2];
			} else if (game.kinds[0] == 3) {
				game.history[0][0] = 3;
			} else if (game.kinds[0] == 4) {
				game.history[0][0] = 2;
			} else if (game.kinds[0] == 5) {
				game.history[0][0] = 4;
			} else if (game.kinds[0] == 6) {
				game.history[0][0] = 5;
				game.history[0][1] += 26;
			} else if (game.kinds[0] == 7) {
				game.history[0][0] = 3;
				game.history[0][1] -= 12;
			} else if (game.kinds[0] >= 8) {
				game.history[0][0] = 0;
				game.history[0][1] = game.actions.baseOffset * 2;
			}
			// This move always lasts 13 ticks, whatever speed is. Case 3 has the same frames but
			// ends at speed.
			if (game.kinds[0] >= 13) {
				game.history[0][1] = 0;
				game.kinds[0] = 0;
			}
			break;
		case 2:
			if (game.kinds[0] % 2 == 0) {
				game.history[0][0] = 6;
			} else {
				game.history[0][0] = 7;
			}
			game.history[0][1] += 15;
			game.history[0][2] = 0;
			if (game.kinds[0] >= game.speed) {
				game.history[0][1] = 0;
				game.kinds[0] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					// The window (-20, -5] is 15 wide and half-open, the same as the 15-per-tick
					// step, so with history[0][3] unchanged each unit matches on exactly one tick.
					// There is no break, so several units can be hit in the same tick.
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.history[0][1] + game.history[0][3]) <= -5
							&& game.units[i].stats[2] - (game.history[0][1] + game.history[0][3]) > -20) {
						game.handleAction(0, i, 3, 3, 3);
					}
				}
			}
			break;
		case 3:
			game.history[0][2] = 0;
			if (game.kinds[0] == 2) {
				game.history[0][0] = 5;
				game.history[0][1] = game.slotState[0][2];
			} else if (game.kinds[0] == 3) {
				game.history[0][0] = 3;
			} else if (game.kinds[0] == 4) {
				game.history[0][0] = 2;
			} else if (game.kinds[0] == 5) {
				game.history[0][0] = 4;
			} else if (game.kinds[0] == 6) {
				game.history[0][0] = 5;
				game.history[0][1] += 26;
			} else if (game.kinds[0] == 7) {
				game.history[0][0] = 3;
				game.history[0][1] -= 12;
			} else if (game.kinds[0] >= 8) {
				game.history[0][0] = 0;
				game.history[0][1] = game.actions.baseOffset * 2;
			}
			if (game.kinds[0] >= game.speed) {
				game.history[0][1] = 0;
				game.kinds[0] = 0;
			}
		}

	}

	/** Action state machine for slot 1. */
	void updateSlot1(int slot) {
		game.kinds[1] += 1;
		// Cost is skipped while 99 is set. A hit below sets kinds[1] back to 1, so the next call
		// reaches tick 2 again and would charge a second time without this check.
		if (game.kinds[1] == 2 && game.history[1][0] != 99) {
			int cost = game.getWeaponPower(1, GameState.costs[1][slot * 3 + 1], slot + 1);
			if (GameState.mana[1] >= cost) {
				GameState.mana[1] -= cost;
			}
		}

		switch (slot) {
		case 0:
			game.history[1][0] = 0;
			game.history[1][1] += 15;
			game.history[1][2] = -17;
			if (game.kinds[1] >= game.speed) {
				game.history[1][1] = 0;
				game.kinds[1] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.history[1][1] + game.history[1][3]) < -5) {
						game.handleAction(1, i, 3, 3, 1);
						game.history[1][1] = 0;
						game.kinds[1] = 0;
						break;
					}
				}
			}
			break;
		case 1:
			// 99 marks a hit that is still playing out
			if (game.history[1][0] == 99) {
				// After a hit the counter restarts at 1, so the hit pose holds for ticks 2 to 5
				// before the reset.
				if (game.kinds[1] > 4) {
					game.history[1][0] = 0;
					game.history[1][1] = 0;
					game.kinds[1] = 0;
				}
			} else {
				// Even ticks advance 20 and odd ticks advance 3, so each pair of ticks moves 23.
				// The move can last up to speed*2 ticks.
				if (game.kinds[1] % 2 == 0) {
					game.history[1][0] = 4;
					game.history[1][1] += 20;
				} else {
					game.history[1][0] = 5;
					game.history[1][1] += 3;
				}
				game.history[1][2] = 2;
				if (game.kinds[1] >= game.speed * 2) {
					game.history[1][1] = 0;
					game.kinds[1] = 0;
				} else {
					for (int i = 0; i < game.units.length; ++i) {
						if (game.units[i] != null && game.units[i].stats[0] != 7
								&& game.units[i].stats[2] - (game.history[1][1] + game.history[1][3]) < -10) {
							game.handleAction(1, i, 3, 3, 2);
							game.history[1][0] = 99;
							game.history[1][1] += 15;
							game.kinds[1] = 1;
							break;
						}
					}
				}
			}
			break;
		case 2:
			int target = 0;
			for (int i = 0; i < game.units.length; ++i) {
				if (game.units[i] != null && game.units[i].stats[0] != 7) {
					game.history[1][1] = game.units[i].stats[2] + 20;
					target = i;
					break;
				}
			}
			game.history[1][2] = 0;
			// If no live unit exists, target stays 0 and history[1][1] keeps its last value. Hits
			// land on ticks 3, 4 and 5, three in all, and the move resets at tick 6.
			if (game.kinds[1] == 2) {
				game.history[1][0] = 8;
			} else if (game.kinds[1] == 3) {
				game.history[1][0] = 9;
				game.handleAction(1, target, 3, 3, 3);
			} else if (game.kinds[1] == 4) {
				game.history[1][0] = 8;
				game.handleAction(1, target, 3, 3, 3);
			} else if (game.kinds[1] == 5) {
				game.history[1][0] = 9;
				game.handleAction(1, target, 3, 3, 3);
			} else if (game.kinds[1] == 6) {
				game.history[1][1] = 0;
				game.kinds[1] = 0;
			}
			break;
		case 3:
			game.history[1][0] = 12;
			game.history[1][1] = 0;
			game.history[1][2] = 0;
			// Unit index 1 is always the one hit, at tick 5. The move resets at tick 10.
			if (game.kinds[1] == 5) {
				game.handleAction(1, 1, 3, 5, 4);
			} else if (game.kinds[1] == 10) {
				game.history[1][1] = 0;
				game.kinds[1] = 0;
			}
			break;
		case 4:
			for (int i = 0; i < game.units.length; ++i) {
				if (game.units[i] != null && game.units[i].stats[0] != 7) {
					game.history[1][1] = game.units[i].stats[2] + 30;
					break;
				}
			}
			game.history[1][2] = 0;
			if (game.history[1][0] == 10) {
				game.history[1][0] = 11;
			} else {
				game.history[1][0] = 10;
			}
			// A hit lands on every odd tick up to 9, five in all, and the move resets at tick 10.
			if (game.kinds[1] == 1 || game.kinds[1] == 3 || game.kinds[1] == 5 || game.kinds[1] == 7
					|| game.kinds[1] == 9) {
				game.handleAction(1, 1, 3, 4, 5);
			} else if (game.kinds[1] == 10) {
				game.history[1][1] = 0;
				game.kinds[1] = 0;
			}
		}

	}

	/** Action state machine for slot 2. */
	void updateSlot2(int slot) {
		game.kinds[2] += 1;
		if (game.kinds[2] == 2) {
			int cost = game.getWeaponPower(2, GameState.costs[2][slot * 3 + 1], slot + 1);
			// Slot 2 is paid from reserve; the other slots are paid from mana.
			if (slot == 2) {
				if (GameState.reserve[2] >= cost) {
					GameState.reserve[2] -= cost;
				}
			} else if (GameState.mana[2] >= cost) {
				GameState.mana[2] -= cost;
			}
		}

		switch (slot) {
		case 0:
			game.history[2][0] = 0;
			game.history[2][1] += 15;
			game.history[2][2] = -6;
			if (game.kinds[2] >= game.speed) {
				game.history[2][1] = 0;
				game.kinds[2] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.history[2][1] + game.history[2][3]) < -5) {
						game.handleAction(2, i, 3, 3, 1);
						game.history[2][1] = 0;
						game.kinds[2] = 0;
						break;
					}
				}
			}
			break;
		case 3:
		case 2:
		case 1:
			byte target = 2;
			game.history[2][0] = 2;
			// Slot 3 uses the fixed target 2 and position 0. The other slots anchor on the first
			// entry of activeOrder.
			if (slot == 3) {
				game.history[2][1] = 0;
			} else {
				target = game.activeOrder[0];
				game.history[2][1] = game.slotState[game.activeOrder[0]][2];
			}
			// history[2][1] is reassigned earlier in every tick, so the offset alternates between
			// -3 and +9 around the anchor instead of adding up.
			game.history[2][1] += game.kinds[2] % 2 == 0 ? -3 : 9;
			game.history[2][2] = 5;
			if (game.kinds[2] == 4) {
				game.applyRegen(0, slot, target);
			} else if (game.kinds[2] == 6) {
				game.history[2][1] = 0;
				game.kinds[2] = 0;
			}
			break;
		case 4:
			game.history[2][0] = 1;
			game.history[2][1] += 15;
			game.history[2][2] = 5;
			if (game.kinds[2] >= game.speed) {
				game.history[2][1] = 0;
				game.kinds[2] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					// The window [-45, -30) is 15 wide and half-open, matching the step, so each
					// unit is hit once per swing. All matching units are hit, not only the first.
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.history[2][1] + game.history[2][3]) < -30
							&& game.units[i].stats[2] - (game.history[2][1] + game.history[2][3]) >= -45) {
						game.handleAction(2, i, 3, 3, 5);
					}
				}
			}
		}

	}

	/** Per-sprite action state machine. */
	void runTask(Sprite sprite, int slot, int timer) {
		sprite.ticks += 1;

		switch (timer) {
		case 0:
			sprite.values[0] = 0;
			// values[1] moves by -15 per tick, the opposite way from the slot routines, so the hit
			// test below uses >= -5.
			sprite.values[1] -= 15;
			sprite.values[2] = -17;
			if (sprite.ticks >= game.speed) {
				sprite.values[1] = 0;
				sprite.ticks = 0;
			} else {
				for (int i = 0; i < 3; ++i) {
					// Only the three slots in activeOrder are checked. Disabled slots and slots
					// whose state is 6 or 7 are skipped.
					if (GameState.enabled[game.activeOrder[i]] != 0 && game.slotState[game.activeOrder[i]][0] != 6
							&& game.slotState[game.activeOrder[i]][0] != 7
							&& game.slotState[game.activeOrder[i]][2]
									- (sprite.values[1] + sprite.values[3]) >= -5) {
						game.processSlotEvent(game.activeOrder[i], slot, 3, 0, 1);
						sprite.values[1] = 0;
						sprite.ticks = 0;
						break;
					}
				}
			}
			break;
		case 1:
			// 99 marks a hit that is still playing out
			if (sprite.values[0] == 99) {
				if (sprite.ticks > 4) {
					sprite.values[0] = 0;
					sprite.values[1] = 0;
					sprite.ticks = 0;
				}
			} else {
				if (sprite.ticks % 2 == 0) {
					sprite.values[0] = 4;
					sprite.values[1] -= 20;
				} else {
					sprite.values[0] = 5;
					sprite.values[1] -= 3;
				}
				sprite.values[2] = 2;
				if (sprite.ticks >= game.speed * 2) {
					sprite.values[1] = 0;
					sprite.ticks = 0;
				} else {
					for (int i = 0; i < 3; ++i) {
						if (GameState.enabled[game.activeOrder[i]] != 0 && game.slotState[game.activeOrder[i]][0] != 6
								&& game.slotState[game.activeOrder[i]][0] != 7
								&& game.slotState[game.activeOrder[i]][2]
										- (sprite.values[1] + sprite.values[3]) >= -10) {
							game.processSlotEvent(game.activeOrder[i], slot, 3, 0, 2);
							sprite.values[0] = 99;
							sprite.ticks = 1;
							break;
						}
					}
				}
			}
			break;
		case 2:
			byte target = 0;
			// If no slot qualifies, target stays 0 and values[1] keeps its previous value.
			for (int i = 0; i < 3; ++i) {
				if (GameState.enabled[game.activeOrder[i]] != 0 && game.slotState[game.activeOrder[i]][0] != 6
						&& game.slotState[game.activeOrder[i]][0] != 7) {
					sprite.values[1] = game.slotState[game.activeOrder[i]][2];
					target = game.activeOrder[i];
					break;
				}
			}
			sprite.values[2] = 0;
			if (sprite.ticks == 2) {
				sprite.values[0] = 8;
			} else if (sprite.ticks == 3) {
				sprite.values[0] = 9;
				game.processSlotEvent(target, slot, 3, 0, 3);
			} else if (sprite.ticks == 4) {
				sprite.values[0] = 8;
				game.processSlotEvent(target, slot, 3, 0, 3);
			} else if (sprite.ticks == 5) {
				sprite.values[0] = 9;
				game.processSlotEvent(target, slot, 3, 0, 3);
			} else if (sprite.ticks == 6) {
				sprite.values[1] = 0;
				sprite.ticks = 0;
			}
			break;
		case 3:
			sprite.values[0] = 12;
			sprite.values[1] = 0;
			sprite.values[2] = 0;
			if (sprite.ticks == 5) {
				game.processSlotEvent(0, slot, 3, 2, 4);
			} else if (sprite.ticks == 10) {
				sprite.values[1] = 0;
				sprite.ticks = 0;
			}
			break;
		case 4:
			boolean found = false;
			int targetIndex = 0;
			for (int i = 0; i < game.units.length; ++i) {
				if (game.units[i] != null && game.units[i].stats[0] != 7) {
					// The position alternates between stats[2]+10 on even ticks and stats[2]+22 on
					// odd ticks.
					sprite.values[1] = game.units[i].stats[2] + 10 + sprite.ticks % 2 * 12;
					targetIndex = i;
					found = true;
					break;
				}
			}
			sprite.values[0] = 2;
			sprite.values[2] = 5;
			// Regen is applied only when a live unit was found.
			if (sprite.ticks == 4) {
				if (found) {
					game.applyRegen(1, 1, targetIndex);
				}
			} else if (sprite.ticks == 6) {
				sprite.values[1] = 0;
				sprite.ticks = 0;
			}
			break;
		case 5:
			sprite.values[0] = 1;
			sprite.values[1] -= 15;
			sprite.values[2] = 5;
			if (sprite.ticks >= game.speed) {
				sprite.values[1] = 0;
				sprite.ticks = 0;
			} else {
				for (int i = 0; i < 3; ++i) {
					// The window (-10, 5] is 15 wide and half-open, and the distance grows by 15
					// per tick, so each slot matches on exactly one tick. Every match is
					// processed.
					if (GameState.enabled[game.activeOrder[i]] != 0 && game.slotState[game.activeOrder[i]][0] != 6
							&& game.slotState[game.activeOrder[i]][0] != 7
							&& game.slotState[game.activeOrder[i]][2]
									- (sprite.values[1] + sprite.values[3]) > -10
							&& game.slotState[game.activeOrder[i]][2]
									- (sprite.values[1] + sprite.values[3]) <= 5) {
						game.processSlotEvent(game.activeOrder[i], slot, 3, 0, 5);
					}
				}
			}
			break;
		case 6:
			sprite.values[0] = 14;
			sprite.values[1] -= 15;
			sprite.values[2] = -17;
			if (sprite.ticks >= game.speed) {
				sprite.values[1] = 0;
				sprite.ticks = 0;
			} else {
				for (int i = 0; i < 3; ++i) {
					if (GameState.enabled[game.activeOrder[i]] != 0 && game.slotState[game.activeOrder[i]][0] != 6
							&& game.slotState[game.activeOrder[i]][0] != 7
							&& game.slotState[game.activeOrder[i]][2]
									- (sprite.values[1] + sprite.values[3]) >= -5) {
						game.processSlotEvent(game.activeOrder[i], slot, 3, 0, 6);
						sprite.values[1] = 0;
						sprite.ticks = 0;
						break;
					}
				}
			}
			break;
		case 7:
			sprite.values[0] = 15;
			sprite.values[1] -= 15;
			sprite.values[2] = 0;
			if (sprite.ticks >= game.speed) {
				sprite.values[1] = 0;
				sprite.ticks = 0;
			} else {
				for (int i = 0; i < 3; ++i) {
					if (GameState.enabled[game.activeOrder[i]] != 0 && game.slotState[game.activeOrder[i]][0] != 6
							&& game.slotState[game.activeOrder[i]][0] != 7
							&& game.slotState[game.activeOrder[i]][2]
									- (sprite.values[1] + sprite.values[3]) >= -5) {
						game.processSlotEvent(game.activeOrder[i], slot, 3, 0, 7);
						sprite.values[1] = 0;
						sprite.ticks = 0;
						break;
					}
				}
			}
		}

	}
}

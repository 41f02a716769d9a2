public class CharacterStateMachine {
	Battle game;

	// Advances the state machine of slot 2 by one tick.
	void updateState2()
	{
		// counts and targetDist[..][0] are cleared every tick. A value written by a frame below
		// lasts only that tick unless the frame writes it again.
		game.counts[2] = 0;
		game.targetDist[2][0] = 99;

		switch(game.slotState[2][0])
		{
		case 0:
			game.slotState[2][1] = 0;
			// While idle, [3] alternates between -3 and -4 on every tick.
			if (game.slotState[2][3] == -3)
				game.slotState[2][3] = -4;
			else
				game.slotState[2][3] = -3;

			// The current slot never starts a walk from here.
			if (game.current != 2)
			{
				// Target gap is 35 * (classes[current] - classes[2]), e.g. class 2 against class 0
				// gives 35 * (0 - 2) = -70. Equal classes match no branch, so the slot stays idle.
				int dist = game.slotState[2][2] - game.slotState[game.current][2];
				if (game.classes[2] == 0)
				{
					if (game.classes[game.current] == 1)
					{
						// Gap below target with nothing ready starts a walk with [5] = 3; above
						// target starts one with [5] = 2. On the exact target, or when hasReady(2)
						// holds, only resetSlotIfIdle is called.
						if (dist < 35)
						{
							if (game.hasReady(2))
								game.resetSlotIfIdle(2, false);
							else { game.slotState[2][0] = 1; game.slotState[2][5] = 3; }
						}
						else if (dist > 35)
						{ game.slotState[2][0] = 1; game.slotState[2][5] = 2; }
						else
							game.resetSlotIfIdle(2, false);
					}
					else if (game.classes[game.current] == 2)
					{
						if (dist < 70)
						{
							if (game.hasReady(2))
								game.resetSlotIfIdle(2, false);
							else { game.slotState[2][0] = 1; game.slotState[2][5] = 3; }
						}
						else if (dist > 70)
						{ game.slotState[2][0] = 1; game.slotState[2][5] = 2; }
						else
							game.resetSlotIfIdle(2, false);
					}
				}
				else if (game.classes[2] == 1)
				{
					if (game.classes[game.current] == 0)
					{
						if (dist < -35)
						{
							if (game.hasReady(2))
								game.resetSlotIfIdle(2, false);
							else { game.slotState[2][0] = 1; game.slotState[2][5] = 3; }
						}
						else if (dist > -35)
						{ game.slotState[2][0] = 1; game.slotState[2][5] = 2; }
						else
							game.resetSlotIfIdle(2, false);
					}
					else if (game.classes[game.current] == 2)
					{
						if (dist < 35)
						{
							if (game.hasReady(2))
								game.resetSlotIfIdle(2, false);
							else { game.slotState[2][0] = 1; game.slotState[2][5] = 3; }
						}
						else if (dist > 35)
						{ game.slotState[2][0] = 1; game.slotState[2][5] = 2; }
						else
							game.resetSlotIfIdle(2, false);
					}
				}
				else if (game.classes[2] == 2)
				{
					if (game.classes[game.current] == 0)
					{
						if (dist < -70)
						{
							if (game.hasReady(2))
								game.resetSlotIfIdle(2, false);
							else { game.slotState[2][0] = 1; game.slotState[2][5] = 3; }
						}
						else if (dist > -70)
						{ game.slotState[2][0] = 1; game.slotState[2][5] = 2; }
						else
							game.resetSlotIfIdle(2, false);
					}
					else if (game.classes[game.current] == 1)
					{
						if (dist < -35)
						{
							if (game.hasReady(2))
								game.resetSlotIfIdle(2, false);
							else { game.slotState[2][0] = 1; game.slotState[2][5] = 3; }
						}
						else if (dist > -35)
						{ game.slotState[2][0] = 1; game.slotState[2][5] = 2; }
						else
							game.resetSlotIfIdle(2, false);
					}
				}
			}
			break;

		case 1:
			game.slotState[2][3] = 0;
			if (game.slotState[2][5] == 2)
			{
				// For the current slot the step goes through advanceTime with the opposite sign,
				// so advanceTime(6) stands for position -= 6. The slot's own position is left
				// unchanged.
				if (game.current == 2) game.advanceTime(6);
				else game.slotState[2][2] -= 6;
			}
			else if (game.slotState[2][5] == 3)
			{
				// Moves in the + direction are blocked while hasReady(2) holds. Moves in the -
				// direction never are.
				if (!game.hasReady(2))
				{
					if (game.current == 2) game.advanceTime(-6);
					else game.slotState[2][2] += 6;
				}
			}
			game.slotState[2][4]++;

			if (game.current != 2)
			{
				int dist = game.slotState[2][2] - game.slotState[game.current][2];

				if (game.classes[2] == 0)
				{
					if (game.classes[game.current] == 1)
					{
						// The window 30..40 is 35 ± 5, and 65..75 below is 70 ± 5. Its 11 values
						// are wider than the 6-unit step, so while the other slot stands still a
						// step cannot skip it.
						if (dist > 29 && dist < 41)
							game.slotState[2][2] = 60;
					}
					else if (game.classes[game.current] == 2)
					{
						if (dist > 64 && dist < 76)
							game.slotState[2][2] = 60;
					}
				}
				else if (game.classes[2] == 1)
				{
					if (game.classes[game.current] == 0)
					{
						if (dist > -41 && dist < -29)
							game.slotState[2][2] = 25;
					}
					else if (game.classes[game.current] == 2)
					{
						if (dist > 29 && dist < 41)
							game.slotState[2][2] = 25;
					}
				}
				else if (game.classes[2] == 2)
				{
					if (game.classes[game.current] == 0)
					{
						if (dist > -76 && dist < -64)
							game.slotState[2][2] = -10;
					}
					else if (game.classes[game.current] == 1)
					{
						if (dist > -41 && dist < -29)
							game.slotState[2][2] = -10;
					}
				}
				// Home position is 60 - 35 * class: 60, 25 or -10 for classes 0, 1 and 2. Reaching
				// it ends the walk, whether by the snap above or by an ordinary step.
				if (game.slotState[2][2] == 60 - 35 * game.classes[2])
				{ game.slotState[2][4] = 0; game.slotState[2][0] = 0; }
			}

			// A walk lasts at most 4 ticks even if home is never reached.
			if (game.slotState[2][4] == 4)
			{ game.slotState[2][4] = 0; game.slotState[2][0] = 0; }

			// Even frames, including the one just reset to 0, show pose 2. Odd frames show the
			// frame number itself, 1 or 3.
			if (game.slotState[2][4] % 2 == 0)
			{
				if (SlotConfig.flags[2] == 1 && game.current == 2)
					game.update(16);
				game.slotState[2][1] = 2;
			}
			else
				game.slotState[2][1] = game.slotState[2][4];
			break;

		case 2:
			game.targetDist[2][0] = 0;
			// Cursor branch: 3 ticks of 4-unit moves, then the cursor is released and the slot
			// goes back to idle.
			if (game.cursor == 2)
			{
				game.slotState[2][1] = 0;
				game.slotState[2][3] = -3;
				if (game.slotState[2][5] == 2)
				{
					if (game.current == 2) game.advanceTime(4);
					else game.slotState[2][2] -= 4;
				}
				else if (game.slotState[2][5] == 3)
				{
					if (!game.hasReady(2))
					{
						if (game.current == 2) game.advanceTime(-4);
						else game.slotState[2][2] += 4;
					}
				}
				game.slotState[2][4]++;
				if (game.slotState[2][4] == 3)
				{ game.cursor = 0; game.slotState[2][4] = 0; game.slotState[2][0] = 0; game.engaged[2] = true; }
			}
			else
			{
				// Without the cursor, every tick moves 15 units and flips gameOver.
				game.slotState[2][3] = 0;
				if (game.slotState[2][5] == 2)
				{
					if (game.current == 2) game.advanceTime(15);
					else game.slotState[2][2] -= 15;
					game.slotState[2][1] = 12;
				}
				else if (game.slotState[2][5] == 3)
				{
					if (!game.hasReady(2))
					{
						if (game.current == 2) game.advanceTime(-15);
						else game.slotState[2][2] += 15;
					}
					game.slotState[2][1] = 17;
				}
				if (game.current == 2) game.update(16);
				if (game.gameOver) game.gameOver = false;
				else game.gameOver = true;
				// Taking the cursor sends the next tick into the branch above. For the current
				// slot the cursor is never taken, so this branch repeats each tick.
				if (game.current != 2)
				{ game.cursor = 2; game.engaged[2] = false; }
			}
			break;

		case 3:
			game.slotState[2][3] = 0;
			// The frame counter is raised before the sub-switch, so each sequence's first frame is
			// 1. Each sequence ends by clearing [0], [4] and [6].
			game.slotState[2][4]++;

			switch(game.slotState[2][6])
			{
			case 0:
				if (game.slotState[2][4] == 1)
				{
					if (!game.hasReady(2))
					{
						if (game.current == 2) game.advanceTime(-4);
						else game.slotState[2][2] += 4;
					}
					game.slotState[2][1] = 15;
					game.slotState[2][3] = -15;
					game.counts[2] = 5;
					game.update(1);
				}
				else if (game.slotState[2][4] == 2)
				{
					if (!game.hasReady(2))
					{
						if (game.current == 2) game.advanceTime(-8);
						else game.slotState[2][2] += 8;
					}
					game.slotState[2][1] = 16;
					game.slotState[2][3] = -5;
					game.counts[2] = 10;
					game.targetDist[2][0] = 1;
					game.targetDist[2][1] = 5;
					game.targetDist[2][2] = 4;
					game.handleAction(2, 0, 12, 0, 0);
				}
				else if (game.slotState[2][4] == 3 || game.slotState[2][4] == 4)
				{
					if (!game.hasReady(2))
					{
						if (game.current == 2) game.advanceTime(-2);
						else game.slotState[2][2] += 2;
					}
					game.slotState[2][1] = 16;
					game.slotState[2][3] = -3;
					game.counts[2] = 10;
				}
				else if (game.slotState[2][4] == 5 || game.slotState[2][4] == 6)
				{
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
				}
				else if (game.slotState[2][4] == 7)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
					game.engaged[2] = true;
				}
				break;

			case 1:
				if (game.slotState[2][4] == 1)
				{
					game.update(11);
					game.slotState[2][1] = 9;
					game.targetDist[2][0] = 10;
					game.targetDist[2][1] = -40;
					game.targetDist[2][2] = -35;
				}
				else if (game.slotState[2][4] == 2)
				{
					game.slotState[2][1] = 9;
					game.targetDist[2][0] = 10;
					game.targetDist[2][1] = -35;
					game.targetDist[2][2] = -30;
				}
				else if (game.slotState[2][4] == 3)
				{
					game.slotState[2][1] = 9;
					game.targetDist[2][0] = 10;
					game.targetDist[2][1] = -29;
					game.targetDist[2][2] = -24;
				}
				else if (game.slotState[2][4] == 4)
				{
					game.slotState[2][1] = 10;
					game.counts[2] = 10;
				}
				else if (game.slotState[2][4] == 5)
				{
					game.slotState[2][1] = 10;
					// Records the current position in history[2][1] alongside kinds and orders.
					if (game.kinds[2] == 0)
					{
						game.counts[2] = 10;
						game.history[2][3] = 0;
						game.history[2][1] = game.slotState[2][2];
						game.kinds[2] = 1;
						game.orders[2] = 0;
					}
				}
				else if (game.slotState[2][4] == 6)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
					game.engaged[2] = true;
				}
				break;

			case 2:
			case 3:
			case 4:
				game.slotState[2][1] = 11;
				game.slotState[2][3] = 0;
				game.counts[2] = 3;
				if (game.slotState[2][4] == 1)
				{
					if (game.slotState[2][4] == 1) game.update(15);
					game.targetDist[2][0] = 5;
					game.targetDist[2][1] = 3;
					game.targetDist[2][2] = -17;
				}
				else if (game.slotState[2][4] == 2)
				{
					game.targetDist[2][0] = 6;
					game.targetDist[2][1] = 10;
					game.targetDist[2][2] = -11;
				}
				else if (game.slotState[2][4] == 3)
				{
					game.targetDist[2][0] = 7;
					game.targetDist[2][1] = 11;
					game.targetDist[2][2] = -12;
				}
				else if (game.slotState[2][4] == 4)
				{
					game.targetDist[2][0] = 8;
					game.targetDist[2][1] = 10;
					game.targetDist[2][2] = -10;
				}
				else if (game.slotState[2][4] == 5)
				{
					game.targetDist[2][0] = 9;
					game.targetDist[2][1] = 12;
					game.targetDist[2][2] = -10;
				}
				else if (game.slotState[2][4] == 6)
				{
					// Sub-state 4 runs on to frame 11. Sub-states 2 and 3 end here with orders set
					// to 1 or 2.
					if (game.slotState[2][6] == 4)
					{
						game.targetDist[2][0] = 5;
						game.targetDist[2][1] = 3;
						game.targetDist[2][2] = -17;
					}
					else
					{
						// kinds and orders are written only while kinds[2] is still 0, so a value
						// already there is kept.
						if (game.kinds[2] == 0)
						{
							game.kinds[2] = 1;
							game.orders[2] = (byte)(game.slotState[2][6] - 1);
						}
						game.slotState[2][0] = 0;
						game.slotState[2][1] = 0;
						game.slotState[2][3] = -3;
						game.slotState[2][4] = 0;
						game.slotState[2][6] = 0;
						game.counts[2] = 0;
						game.engaged[2] = true;
					}
				}
				else if (game.slotState[2][4] == 7)
				{
					game.targetDist[2][0] = 6;
					game.targetDist[2][1] = 10;
					game.targetDist[2][2] = -10;
				}
				else if (game.slotState[2][4] == 8)
				{
					if (game.kinds[2] == 0)
					{ game.kinds[2] = 1; game.orders[2] = 3; }
					game.targetDist[2][0] = 7;
					game.targetDist[2][1] = 10;
					game.targetDist[2][2] = -10;
				}
				else if (game.slotState[2][4] == 9)
				{
					game.targetDist[2][0] = 8;
					game.targetDist[2][1] = 10;
					game.targetDist[2][2] = -10;
				}
				else if (game.slotState[2][4] == 10)
				{
					game.targetDist[2][0] = 9;
					game.targetDist[2][1] = 10;
					game.targetDist[2][2] = -10;
				}
				else if (game.slotState[2][4] == 11)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
					game.counts[2] = 0;
					game.engaged[2] = true;
				}
				break;

			case 5:
				if (game.slotState[2][4] == 1)
				{
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -4;
					game.update(15);
				}
				else if (game.slotState[2][4] == 2)
				{
					game.slotState[2][3] = -4;
					game.targetDist[2][0] = 4;
					game.targetDist[2][1] = 0;
					game.targetDist[2][2] = -2;
				}
				else if (game.slotState[2][4] == 3)
				{
					game.slotState[2][3] = -4;
					game.targetDist[2][0] = 5;
					game.targetDist[2][1] = 0;
					game.targetDist[2][2] = -2;
				}
				else if (game.slotState[2][4] == 4)
				{
					game.slotState[2][3] = -4;
					game.targetDist[2][0] = 6;
					game.targetDist[2][1] = 18;
					game.targetDist[2][2] = 15;
				}
				else if (game.slotState[2][4] == 5)
				{
					game.slotState[2][1] = 8;
					game.counts[2] = 19;
					game.targetDist[2][0] = 2;
					game.targetDist[2][1] = 8;
					game.targetDist[2][2] = 5;
				}
				else if (game.slotState[2][4] == 6)
				{
					game.counts[2] = 19;
					if (game.kinds[2] == 0)
					{
						game.history[2][3] = 0;
						// This record stores the position offset by 25.
						game.history[2][1] = game.slotState[2][2] + 25;
						game.kinds[2] = 1;
						game.orders[2] = 4;
						// This reads slot 1's frame counter, not this slot's.
						if (game.slotState[1][4] == 1) game.update(4);
					}
				}
				else if (game.slotState[2][4] == 7)
				{
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -4;
				}
				else if (game.slotState[2][4] == 8)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
					game.engaged[2] = true;
				}
				break;

			case 6:
				if (game.slotState[2][4] == 1)
				{
					game.slotState[2][1] = 13;
					game.counts[2] = 8;
					game.update(1);
				}
				else if (game.slotState[2][4] == 2)
				{
					// This + move, like those in sub-states 7, 8 and 10, ignores hasReady(2).
					if (game.current == 2) game.advanceTime(-2);
					else game.slotState[2][2] += 2;
					game.slotState[2][1] = 14;
					game.counts[2] = 13;
					game.targetDist[2][0] = 3;
					game.targetDist[2][1] = 17;
					game.targetDist[2][2] = -10;
					game.handleAction(2, 0, 9, 0, 0);
				}
				else if (game.slotState[2][4] == 3 || game.slotState[2][4] == 4 || game.slotState[2][4] == 5)
				{
					game.slotState[2][1] = 14;
					game.counts[2] = 13;
					// Sub-states 6, 8 and 9 set engaged partway through and do not set it again
					// when they finish.
					if (game.slotState[2][4] == 3) game.engaged[2] = true;
				}
				else if (game.slotState[2][4] == 6)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
				}
				break;

			case 7:
				if (game.slotState[2][4] == 1)
				{
					if (game.current == 2) game.advanceTime(-4);
					else game.slotState[2][2] += 4;
					game.slotState[2][1] = 15;
					game.slotState[2][3] = -15;
					game.counts[2] = 18;
					game.update(1);
					game.handleAction(2, 0, 11, 0, 0);
				}
				else if (game.slotState[2][4] == 2)
				{
					if (game.current == 2) game.advanceTime(-2);
					else game.slotState[2][2] += 2;
					game.slotState[2][1] = 15;
					game.slotState[2][3] = -17;
					game.counts[2] = 18;
					game.engaged[2] = true;
				}
				else if (game.slotState[2][4] == 3)
				{
					if (game.current == 2) game.advanceTime(-2);
					else game.slotState[2][2] += 2;
					game.slotState[2][1] = 15;
					game.slotState[2][3] = -19;
					game.counts[2] = 18;
				}
				else if (game.slotState[2][4] == 4)
				{
					if (game.current == 2) game.advanceTime(-2);
					else game.slotState[2][2] += 2;
					game.slotState[2][1] = 15;
					game.slotState[2][3] = -18;
					game.counts[2] = 18;
				}
				else if (game.slotState[2][4] == 5)
				{
					if (game.current == 2) game.advanceTime(-2);
					else game.slotState[2][2] += 2;
					game.slotState[2][1] = 15;
					game.slotState[2][3] = -17;
					game.counts[2] = 18;
				}
				else if (game.slotState[2][4] == 6)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
				}
				break;

			case 8:
				if (game.slotState[2][4] == 1)
				{
					if (game.current == 2) game.advanceTime(-4);
					else game.slotState[2][2] += 4;
					game.slotState[2][1] = 16;
					game.slotState[2][3] = -5;
					game.counts[2] = 20;
					game.targetDist[2][0] = 1;
					game.targetDist[2][1] = 5;
					game.targetDist[2][2] = 4;
					game.update(1);
					game.handleAction(2, 0, 11, 0, 0);
				}
				else if (game.slotState[2][4] == 2)
				{
					if (game.current == 2) game.advanceTime(-2);
					else game.slotState[2][2] += 2;
					game.slotState[2][1] = 16;
					game.slotState[2][3] = -3;
					game.counts[2] = 20;
					game.engaged[2] = true;
				}
				else if (game.slotState[2][4] == 3 || game.slotState[2][4] == 4 || game.slotState[2][4] == 5)
				{
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
				}
				else if (game.slotState[2][4] == 6)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
				}
				break;

			case 9:
				if (game.slotState[2][4] >= 1 && game.slotState[2][4] <= 6)
				{
					game.slotState[2][1] = 11;
					game.counts[2] = 10;
					if (game.slotState[2][4] == 2)
					{
						game.targetDist[2][0] = 0;
						game.targetDist[2][1] = 26;
						game.targetDist[2][2] = 3;
						game.update(11);
					}
					else if (game.slotState[2][4] == 3)
					{
						game.targetDist[2][0] = 4;
						game.targetDist[2][1] = 23;
						game.targetDist[2][2] = 1;
						game.handleAction(2, 0, 15, 1, 0);
						game.engaged[2] = true;
					}
					else if (game.slotState[2][4] == 4)
					{
						game.targetDist[2][0] = 10;
						game.targetDist[2][1] = 25;
						game.targetDist[2][2] = 3;
					}
				}
				else if (game.slotState[2][4] == 7)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
				}
				break;

			case 10:
				if (game.slotState[2][4] == 1)
				{
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
				}
				else if (game.slotState[2][4] == 2)
				{
					if (game.current == 2) game.advanceTime(-12);
					else game.slotState[2][2] += 12;
					game.slotState[2][1] = 8;
					game.counts[2] = 25;
					game.targetDist[2][0] = 20;
					game.targetDist[2][1] = -30;
					game.targetDist[2][2] = 0;
					game.update(1);
					game.handleAction(2, 0, 12, 2, 0);
				}
				else if (game.slotState[2][4] == 3)
				{
					if (game.current == 2) game.advanceTime(-4);
					else game.slotState[2][2] += 4;
					game.slotState[2][1] = 8;
					game.counts[2] = 25;
					game.targetDist[2][0] = 21;
					game.targetDist[2][1] = -34;
					game.targetDist[2][2] = 0;
				}
				else if (game.slotState[2][4] == 4 || game.slotState[2][4] == 5 || game.slotState[2][4] == 6)
				{
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					if (game.slotState[2][4] == 4)
					{ game.targetDist[2][0] = 22; game.targetDist[2][1] = -34; game.targetDist[2][2] = 0; }
				}
				else if (game.slotState[2][4] == 7)
				{
					game.slotState[2][0] = 0;
					game.slotState[2][1] = 0;
					game.slotState[2][3] = -3;
					game.slotState[2][4] = 0;
					game.slotState[2][6] = 0;
					game.engaged[2] = true;
				}
				break;
			}
			break;

		case 4:
			game.slotState[2][3] = 0;
			game.slotState[2][4]++;
			if (game.slotState[2][4] < 4)
			{
				game.slotState[2][1] = 5;
				if (game.current == 2) game.advanceTime(2);
				else game.slotState[2][2] -= 2;
				if (game.slotState[2][4] == 1)
				{
					// Two separate rolls are made, so update(8) is reached only when both come
					// back nonzero.
					if (game.dice.roll(2) == 0) game.update(2);
					else if (game.dice.roll(2) == 0) game.update(5);
					else game.update(8);
				}
				else if (game.slotState[2][4] == 2)
				{ game.targetDist[2][0] = 0; game.targetDist[2][1] = 5; game.targetDist[2][2] = -18; }
				else if (game.slotState[2][4] == 3)
				{ game.targetDist[2][0] = 1; game.targetDist[2][1] = 8; game.targetDist[2][2] = -11; }
			}
			else
			{
				// This is the only place in the method where [7] is cleared.
				game.slotState[2][7] = 0;
				game.slotState[2][0] = 0;
				game.slotState[2][1] = 0;
				game.slotState[2][3] = -3;
				game.slotState[2][4] = 0;
				game.slotState[2][6] = 0;
				game.engaged[2] = true;
			}
			break;

		case 5:
			game.slotState[2][3] = 0;
			game.slotState[2][4]++;
			if (game.slotState[2][4] < 4)
			{
				game.slotState[2][1] = 12;
				if (game.current == 2) game.advanceTime(2);
				else game.slotState[2][2] -= 2;
				// Frames 1..3 give targetDist[2][0] values of 11, 12 and 13.
				game.targetDist[2][0] = 10 + game.slotState[2][4];
			}
			else
			{
				game.slotState[2][0] = 0;
				game.slotState[2][1] = 0;
				game.slotState[2][3] = -3;
				game.slotState[2][4] = 0;
				game.slotState[2][6] = 0;
				game.engaged[2] = true;
			}
			break;

		case 6:
			game.slotState[2][4]++;
			// [2] and [3] are changed relative to their current values and are not reset first.
			// The current slot moves here too, without advanceTime. Over 8 ticks [2] drops by
			// 10+10+10+10+5+5+3+3 = 56, and [3] ends 10 higher.
			if (game.slotState[2][4] == 1)
			{ game.slotState[2][1] = 6; game.slotState[2][2] -= 10; game.slotState[2][3] -= 10; game.update(8); }
			else if (game.slotState[2][4] == 2)
			{ game.slotState[2][1] = 6; game.slotState[2][2] -= 10; game.slotState[2][3] -= 10; }
			else if (game.slotState[2][4] == 3)
			{ game.slotState[2][1] = 6; game.slotState[2][2] -= 10; game.slotState[2][3] += 10; }
			else if (game.slotState[2][4] == 4)
			{ game.slotState[2][1] = 6; game.slotState[2][2] -= 10; game.slotState[2][3] += 10; }
			else if (game.slotState[2][4] == 5)
			{ game.slotState[2][1] = 6; game.slotState[2][2] -= 5; game.slotState[2][3] += 5; }
			else if (game.slotState[2][4] == 6)
			{ game.slotState[2][1] = 7; game.slotState[2][2] -= 5; game.slotState[2][3] += 5; }
			else if (game.slotState[2][4] == 7)
			{ game.slotState[2][1] = 6; game.slotState[2][2] -= 3; game.slotState[2][3] -= 3; }
			else if (game.slotState[2][4] == 8)
			{ game.slotState[2][1] = 7; game.slotState[2][2] -= 3; game.slotState[2][3] += 3;
			  // Hands over to state 7, which this method never leaves.
			  game.slotState[2][0] = 7; game.slotState[2][4] = 0; game.engaged[2] = true; }
			break;

		case 7:
			// Holds pose 7 without advancing any counter.
			game.slotState[2][1] = 7;
			break;

		case 8:
			// A plain 6-tick wait that leaves the pose unchanged until the reset.
			game.slotState[2][4]++;
			if (game.slotState[2][4] >= 6)
			{
				game.slotState[2][0] = 0;
				game.slotState[2][1] = 0;
				game.slotState[2][3] = -3;
				game.slotState[2][4] = 0;
				game.slotState[2][6] = 0;
				game.engaged[2] = true;
			}
			break;

		case 9:
			game.slotState[2][3] = 0;
			game.slotState[2][4]++;
			if (game.slotState[2][4] < 4)
				game.slotState[2][1] = 12;
			else
			{
				game.slotState[2][0] = 0;
				game.slotState[2][1] = 0;
				game.slotState[2][3] = -3;
				game.slotState[2][4] = 0;
				game.slotState[2][6] = 0;
				game.engaged[2] = true;
			}
			break;
		}
	}
}

public class CharacterStateMachine {
	Battle game;
	public CharacterStateMachine(Battle p) {
		game = p;
	}

	void update() {
		updateState();
		if (game.kinds[0] != 0)
			updateSlot0(game.orders[0]);
		advanceState();
		if (game.kinds[1] != 0)
			updateSlot1(game.orders[1]);
		updateState2();
		if (game.kinds[2] != 0)
			updateSlot2(game.orders[2]);

		for (int i = 0; i < 3; i++) {
			// Flag a low primary value: below a third of base plus slot stat 5, with integer
			// division (60+15=75 gives 25). Slots in state 6 or 7 never flag, and clearing the
			// flag also resets its counter in pairsB.
			if (GameState.enabled[game.activeOrder[i]] == 1
					&& game.slotState[game.activeOrder[i]][0] != 6 && game.slotState[game.activeOrder[i]][0] != 7
					&& GameState.currentPrimary[game.activeOrder[i]] < (GameState.mapRows[game.activeOrder[i]]
							+ game.sumStatOverSlots(game.activeOrder[i], 5)) / 3)
				game.pairsA[game.activeOrder[i]][0] = 1;
			else {
				game.pairsA[game.activeOrder[i]][0] = 0;
				game.pairsB[game.activeOrder[i]][0] = 0;
			}
			if (GameState.enabled[game.activeOrder[i]] == 1
					&& game.slotState[game.activeOrder[i]][0] != 6 && game.slotState[game.activeOrder[i]][0] != 7
					&& GameState.buffer2[game.activeOrder[i]] < (GameState.baseSecondary[game.activeOrder[i]]
							+ game.sumStatOverSlots(game.activeOrder[i], 6)) / 3)
				game.pairsA[game.activeOrder[i]][1] = 1;
			else {
				game.pairsA[game.activeOrder[i]][1] = 0;
				game.pairsB[game.activeOrder[i]][1] = 0;
			}
		}
		// Each flagged value's counter rises once per update and stops at 8.
		for (int i = 0; i < 3; i++) {
			if (game.pairsA[game.activeOrder[i]][0] == 1
					&& game.pairsB[game.activeOrder[i]][0] < 8)
				game.pairsB[game.activeOrder[i]][0]++;
			if (game.pairsA[game.activeOrder[i]][1] == 1
					&& game.pairsB[game.activeOrder[i]][1] < 8)
				game.pairsB[game.activeOrder[i]][1]++;
		}
		// Every slot is either disabled or in state 7
		if ((GameState.enabled[0] == 0 || GameState.enabled[0] == 1
				&& game.slotState[0][0] == 7)
				&& (GameState.enabled[1] == 0 || GameState.enabled[1] == 1
						&& game.slotState[1][0] == 7)
				&& (GameState.enabled[2] == 0 || GameState.enabled[2] == 1
						&& game.slotState[2][0] == 7)) {
			// This exact combination skips the game-over sound and resets the order to 0,1,2; the
			// return also skips unit processing for this update.
			if (GameState.lineHeight == 18 && GameState.ended == 4
					&& GameState.startX == 6) {
				game.current = 0;
				game.classes[0] = 0;
				game.classes[1] = 1;
				game.classes[2] = 2;
				game.activeOrder[0] = 0;
				game.activeOrder[1] = 1;
				game.activeOrder[2] = 2;
				game.lastIndex = 0;
				game.phase = 2;
				game.code = 111;
				game.bonus = 99;
				game.subState = 0;
				game.defeatFlag = 21;
				return;
			}
			game.playSound("/sound/game_over.mid", false, 0);

			game.defeatFlag = 28;

		}
		for (int i = 0; i < game.units.length; i++) {
			if (game.units[i] == null)
				continue;
			stepAnimation(game.units[i], i);
			// Give order
			if (game.units[i].orderPending != 0)
				runTask(game.units[i], i, game.units[i].order);
			// Status 10 removes the unit only after its animation step and task have run this
			// update.
			if (game.units[i].status[0] == 10) {
				if ((GameState.counter[61] == 1 || GameState.counter[61] == 2)
						&& game.units[i].status[4] == 5) {
					GameState.counter[62]++;
					// Once 8 such removals accumulate, counter 61 becomes 2.
					if (GameState.counter[62] >= 8)
						GameState.counter[61] = 2;
				}
				game.units[i] = null;
				System.gc();
			}
		}
	}
}

/**
 * This class advances one sprite through its per-step animation. state[0] picks the mode, state[4]
 * the variant, and state[5] counts steps inside timed modes. Timed modes zero state[5] when they
 * finish.
 */
public class CharacterStateMachine 
{
	/**
	 * This is used in mode 3 and by variant 21 in mode 5. It must be set before those run, or the
	 * first access throws a NullPointerException.
	 */
	Battle game;
	
	/**
	 * Performs one step for the sprite. enemy_index is only passed on to processSlotEvent during
	 * attacks. Unknown values of state[0] or state[4] change nothing beyond the resets at the top.
	 */
	void stepAnimation(Sprite sprite, int enemy_index) 
	{
		// Timer, delay and all three frame fields are cleared on every call. A branch that leaves
		// them alone therefore yields timer 0, delay 0 and frame[0] 99 for that step. Poses that
		// need a non-zero timer or delay must set it again on every step, which is why several
		// branches repeat the same assignment.
		sprite.timer = 0;
		sprite.delay = 0;
		sprite.frame[0] = 99;
		sprite.frame[1] = 0;
		sprite.frame[2] = 0;
		
		switch (sprite.state[0]) {
		
		case 0: // standing still
		
			// In the idle pose, state[13] gets a fixed value per variant. Variants 21 and 22 leave
			// state[13] as it was.
			switch (sprite.state[4]) {
			case 1:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
					sprite.state[3] = -39;
				} 
				else {
					sprite.state[1] = 0;
					sprite.state[3] = -40;
				}
				sprite.state[13] = -60;
				break;

			case 2:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
					sprite.state[3] = -39;
				} 
				else {
					sprite.state[1] = 0;
					sprite.state[3] = -40;
				}
				sprite.state[13] = -62;
				break;

			case 3:
				sprite.state[1] = 0;
				sprite.state[3] = 0;

				sprite.state[13] = -27;
				break;

			case 4:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
					sprite.timer = -3;
				} else {
					sprite.state[1] = 0;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -34;
				break;

			case 5:
				sprite.state[1] = 0;
				sprite.delay = -6;
				// This alternates state[3] between -4 and -5. Any value other than -4 moves to -4.
				// Variants 12, 13, 15, 16 and 18 flip their own pairs the same way.
				if (sprite.state[3] == -4)
					sprite.state[3] = -5;
				else
					sprite.state[3] = -4;
				sprite.state[13] = -34;
				break;

			case 6:
				sprite.state[1] = 0;
				sprite.state[3] = 0;

				sprite.state[13] = -27;
				break;

			case 7:
				sprite.state[1] = 0;
				sprite.state[3] = 0;

				sprite.state[13] = -34;
				break;

			case 8:
				sprite.state[1] = 0;
				sprite.state[3] = 0;
				sprite.state[13] = -42;
				break;

			case 9:
				sprite.state[1] = 1;
				sprite.state[3] = 0;
				sprite.delay = -5;
				sprite.state[13] = -45;
				break;

			case 10:
				sprite.state[1] = 1;
				sprite.state[3] = 0;
				sprite.timer = -5;

				sprite.state[13] = -46;
				break;

			case 11:
				sprite.state[1] = 1;
				sprite.state[3] = 0;
				sprite.delay = -4;

				sprite.state[13] = -44;
				break;

			case 12:
				sprite.state[1] = 0;
				if (sprite.state[3] == -2)
					sprite.state[3] = -1;
				else
					sprite.state[3] = -2;

				sprite.state[13] = -43;
				break;

			case 13:
				sprite.state[1] = 1;

				if (sprite.state[3] == -6)
					sprite.state[3] = -5;
				else
					sprite.state[3] = -6;
				sprite.state[13] = -44;
				break;

			case 14:
				sprite.state[1] = 0;
				sprite.state[3] = 0;

				sprite.state[13] = -43;
				break;

			case 15:
				sprite.state[1] = 1;

				if (sprite.state[3] == -10)
					sprite.state[3] = -11;
				else
					sprite.state[3] = -10;

				sprite.state[13] = -55;
				break;

			case 16:
				sprite.state[1] = 1;

				if (sprite.state[3] == -8)
					sprite.state[3] = -7;
				else
					sprite.state[3] = -8;

				sprite.state[13] = -55;
				break;

			case 17:
				sprite.state[1] = 0;
				sprite.state[3] = 0;

				sprite.state[13] = -47;
				break;

			case 18:
				sprite.state[1] = 1;
				sprite.timer = 7;

				if (sprite.state[3] == -10)
					sprite.state[3] = -11;
				else
					sprite.state[3] = -10;

				sprite.state[13] = -58;
				break;

			case 19:
				sprite.state[1] = 0;
				// This is a four-step cycle of state[3]: -6, -8, -7, -5, then -6 again. Any value
				// outside the cycle restarts it at -6.
				if (sprite.state[3] == -6)
					sprite.state[3] = -8;
				else if (sprite.state[3] == -8)
					sprite.state[3] = -7;
				else if (sprite.state[3] == -7)
					sprite.state[3] = -5;
				else
					sprite.state[3] = -6;

				sprite.state[13] = -55;
				break;

			case 20:
				// state[1] runs 0, 1, 2, 0, and timer -4 is set only on the step that enters 2. A
				// value outside 0 to 2 is left as is and never rejoins the cycle.
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
				} else if (sprite.state[1] == 1) {
					sprite.state[1] = 2;
					sprite.timer = -4;
				} else if (sprite.state[1] == 2) {
					sprite.state[1] = 0;
				}
				sprite.state[3] = 0;

				sprite.state[13] = -50;
				break;

			case 21:
				sprite.state[1] = 2;
				sprite.state[3] = 0;
				break;

			case 22:
				sprite.state[1] = 0;
				sprite.state[3] = 0;
				break;

			}
			break;

		case 1: // movement left
		case 2: // movement right
			
			// Each step moves 3, or 6 for variants 17, 19 and 20. Mode 1 subtracts from state[2]
			// and mode 2 adds to it.
			if (sprite.state[0] == 1) {
				if (sprite.state[4] == 17 || sprite.state[4] == 19
						|| sprite.state[4] == 20)
					sprite.state[2] -= 6;
				else
					sprite.state[2] -= 3;
			} else if (sprite.state[0] == 2) {
				if (sprite.state[4] == 17 || sprite.state[4] == 19
						|| sprite.state[4] == 20)
					sprite.state[2] += 6;
				else
					sprite.state[2] += 3;
			}
			// This is the walking pose per variant. Unlike idle, variants 21 and 22 have no entry
			// here, and variant 17 keeps state[1] unchanged.
			switch (sprite.state[4]) {
			case 1:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
					sprite.state[3] = -39;
				} else {
					sprite.state[1] = 0;
					sprite.state[3] = -40;
				}

				sprite.state[13] = -60;
				break;

			case 2:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
					sprite.state[3] = -39;
				} else {
					sprite.state[1] = 0;
					sprite.state[3] = -40;
				}
				sprite.state[13] = -62;
				break;

			case 3:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
				} else {
					sprite.state[1] = 0;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -27;
				break;

			case 4:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;

				} else {
					sprite.state[1] = 0;

				}
				sprite.state[3] = 0;
				sprite.state[13] = -34;
				break;

			case 5:

				sprite.state[1] = 0;
				sprite.delay = -6;
				if (sprite.state[3] == -4)
					sprite.state[3] = -5;
				else
					sprite.state[3] = -4;
				sprite.state[13] = -34;
				break;

			case 6:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;

				} else {
					sprite.state[1] = 0;

				}
				sprite.state[3] = 0;
				sprite.state[13] = -27;
				break;

			case 7:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
				} else {
					sprite.state[1] = 0;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -34;
				break;

			case 8:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
				} else {
					sprite.state[1] = 0;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -42;
				break;

			case 9:
				// This alternates state[1] between 1 and 3, with delay -5 only on the steps that
				// show 1. Variant 11 does the same with delay -4.
				if (sprite.state[1] == 1) {
					sprite.state[1] = 3;
				} else {
					sprite.state[1] = 1;
					sprite.delay = -5;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -45;
				break;

			case 10:
				// Only 1 and 2 swap. Any other state[1], such as 0, stays unchanged while walking.
				if (sprite.state[1] == 1) {
					sprite.state[1] = 2;
				} else if (sprite.state[1] == 2) {
					sprite.state[1] = 1;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -46;
				break;

			case 11:
				if (sprite.state[1] == 1) {
					sprite.state[1] = 3;
				} else {
					sprite.state[1] = 1;
					sprite.delay = -4;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -44;
				break;

			case 12:
				if (sprite.state[1] == 1) {
					sprite.state[1] = 2;
					sprite.timer = 5;
				}

				else {
					sprite.state[1] = 1;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -43;
				break;

			case 13:
				// This toggles between state[1] 3 with offset 0 and state[1] 1 with the idle
				// offset -6. Variants 15 and 16 do the same with -10 and -8.
				if (sprite.state[1] == 1) {
					sprite.state[1] = 3;
					sprite.state[3] = 0;
				} else {
					sprite.state[1] = 1;
					sprite.state[3] = -6;
				}
				sprite.state[13] = -44;
				break;

			case 14:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
				} else {
					sprite.state[1] = 0;
				}
				sprite.state[3] = 0;
				sprite.state[13] = -43;
				break;

			case 15:
				if (sprite.state[1] == 1) {
					sprite.state[1] = 3;
					sprite.state[3] = 0;

				} else {
					sprite.state[1] = 1;
					sprite.state[3] = -10;
				}
				sprite.state[13] = -55;
				break;

			case 16:
				if (sprite.state[1] == 1) {
					sprite.state[1] = 3;
					sprite.state[3] = 0;
				} else {
					sprite.state[1] = 1;
					sprite.state[3] = -8;
				}
				sprite.state[13] = -55;
				break;

			case 17:
				sprite.state[3] = 0;
				sprite.state[13] = -47;
				break;

			case 18:
				if (sprite.state[1] == 1) {
					sprite.state[1] = 3;
					sprite.timer = 7;
					sprite.state[3] = 0;
				} else {
					sprite.state[1] = 1;
					sprite.timer = 7;
					sprite.state[3] = -10;
				}
				sprite.state[13] = -58;
				break;

			case 19:
				sprite.state[1] = 0;
				sprite.state[3] = -7;
				sprite.state[13] = -55;
				break;

			case 20:
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
				} else if (sprite.state[1] == 1) {
					sprite.state[1] = 2;
					sprite.timer = -4;
				} else if (sprite.state[1] == 2) {
					sprite.state[1] = 0;
				}
				sprite.state[3] = 0;

				sprite.state[13] = -50;
				break;

			}

			break;

		case 3: // hero attack

			// The counter is bumped before the variant switch, so the first attack step sees
			// state[5] == 1. Each variant finishes by zeroing state[0] and state[5]; without that
			// the next attack would start mid-sequence.
			sprite.state[5]++;

			switch (sprite.state[4]) {

			case 1:

				// This is a lunge and return. state[2] moves -12 on steps 1 to 3 and +12 on steps
				// 4 to 6, netting 0 (-36 + 36). state[3] runs -39, -29, -19, -29, -39 and
				// state[13] runs -60, -50, -40, -50, -60, so the sprite ends on its idle values.
				if (sprite.state[5] == 1) {

					sprite.state[1] = 2;

					sprite.state[2] -= 12;

					sprite.state[3] = -39;
					sprite.state[13] = -60;
				} 
				else if (sprite.state[5] == 2) {
					sprite.state[1] = 2;

					sprite.state[2] -= 12;

					sprite.state[3] = -29;
					sprite.state[13] = -50;
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[1] = 2;

					sprite.state[2] -= 12;

					sprite.state[3] = -19;
					sprite.state[13] = -40;

					// The slot event fires once per attack, on the deepest lunge step. Only the
					// third argument differs between variants.
					game.processSlotEvent(0, enemy_index, 1, 1, 0);
				} 
				else if (sprite.state[5] == 4) {
					sprite.state[1] = 2;

					sprite.state[2] += 12;

					sprite.state[3] = -29;
					sprite.state[13] = -50;
				} 
				else if (sprite.state[5] == 5) {
					sprite.state[1] = 2;

					sprite.state[2] += 12;

					sprite.state[3] = -39;
					sprite.state[13] = -60;
				} 
				else if (sprite.state[5] == 6) {
					sprite.state[0] = 0;
					sprite.state[2] += 12;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			// This is the same lunge as variant 1, with state[13] running -62, -52, -42, -52, -62.
			case 2:
				if (sprite.state[5] == 1) {
					sprite.state[1] = 2;
					sprite.state[2] -= 12;
					sprite.state[3] = -39;
					sprite.state[13] = -62;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 2;
					sprite.state[2] -= 12;
					sprite.state[3] = -29;
					sprite.state[13] = -52;
				} else if (sprite.state[5] == 3) {
					sprite.state[1] = 2;
					sprite.state[2] -= 12;
					sprite.state[3] = -19;
					sprite.state[13] = -42;
				
					game.processSlotEvent(0, enemy_index, 3, 1, 0);
				} else if (sprite.state[5] == 4) {
					sprite.state[1] = 2;
					sprite.state[2] += 12;
					sprite.state[3] = -29;
					sprite.state[13] = -52;
				} else if (sprite.state[5] == 5) {
					sprite.state[1] = 2;
					sprite.state[2] += 12;
					sprite.state[3] = -39;
					sprite.state[13] = -62;
				} else if (sprite.state[5] == 6) {
					sprite.state[0] = 0;
					sprite.state[2] += 12;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 3:
				// state[3] is set to -5 on step 1, then moved -5, +5, +5, ending at 0. state[13]
				// is only moved relatively (-5, -5, +5, +5), so it ends where it started. state[2]
				// drifts -3 per step, -12 in all, and is not restored.
				if (sprite.state[5] == 1) {
					sprite.state[1] = 2;
					sprite.state[2] -= 3;
					sprite.state[3] = -5;
					sprite.state[13] -= 5;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 2;
					sprite.state[2] -= 3;
					sprite.state[3] -= 5;
					sprite.state[13] -= 5;
				} else if (sprite.state[5] == 3) {
					sprite.state[1] = 2;
					sprite.state[2] -= 3;
					sprite.state[3] += 5;
					sprite.state[13] += 5;
					
					game.processSlotEvent(0, enemy_index, 5, 1, 0);
				} else if (sprite.state[5] == 4) {
					sprite.state[1] = 2;
					sprite.state[2] -= 3;
					sprite.state[3] += 5;
					sprite.state[13] += 5;
				} else if (sprite.state[5] == 5) {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}

				break;

			case 4:

				sprite.state[3] = 0;
				sprite.state[13] = -34;

				if (sprite.state[5] == 1) {
					sprite.timer = 5;
					sprite.state[1] = 2;
				} else if (sprite.state[5] == 2) {
					sprite.timer = 5;
					sprite.state[1] = 2;

				} else if (sprite.state[5] == 3) {
					sprite.timer = -20;
					sprite.state[1] = 3;
					sprite.state[2] -= 2;
					
					 game.processSlotEvent(0, enemy_index, 8, 1, 0);
				} else if (sprite.state[5] == 4) {
					sprite.timer = -20;
					sprite.state[1] = 3;
					sprite.state[2] -= 2;
				} else if (sprite.state[5] == 5) {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 5:
				sprite.delay = -6;
				sprite.state[3] = -5;
				sprite.state[13] = -34;

				// Steps 1 to 4 share one pose and the attack ends on step 5. Variants 5, 14 and 17
				// send no slot event; they only take the decision on step 3, once while flag is 0.
				if (sprite.state[5] < 5) {
					sprite.state[1] = 2;
					
					if(sprite.state[5] == 3 && sprite.flag == 0)
					{
						// Across all the rolls in this mode, next values 0, 1, 5, 6 and 7 are
						// paired with extra[1] holding state[2] after this step's movement. Next
						// values 2, 3 and 4 are not. extra[3] is zeroed and flag set to 1 in the
						// same block that picks next, so keep that pairing when adding outcomes.
						sprite.extra[3] = 0;
						sprite.flag = 1;
						if(game.dice.roll(5) == 1)
						{
							sprite.next = 4;
						}
						else
						{
							sprite.extra[1] = sprite.state[2];
							sprite.next = 0;
						}
					}
				} else {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}

				break;

			case 6:
			
				sprite.state[3] = 0;
				sprite.state[13] = -27;
				
				if (sprite.state[5] == 1) {
					sprite.timer = -20;
					sprite.delay = -3;
					sprite.state[1] = 2;
				} else if (sprite.state[5] == 2) {
					sprite.timer = -5;
					sprite.delay = -3;
					sprite.state[1] = 1;
					sprite.state[2] -= 3;
					
					game.processSlotEvent(0, enemy_index, 7, 1, 0);
				} else if (sprite.state[5] == 3) {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 7:
			
				sprite.state[3] = 0;
				sprite.state[13] = -34;
				
				if (sprite.state[5] == 1) {
					sprite.timer = -10;
					sprite.state[1] = 2;
				} else if (sprite.state[5] == 2) {
					sprite.timer = -10;
					sprite.state[1] = 2;
					
					
					game.processSlotEvent(0, enemy_index, 5, 1, 0);
					
					// Here flag is set only when the roll picks a next value, so a miss leaves
					// flag at 0 and a later attack rolls again. Variants 8, 11, 15 and 18 do the
					// same. Variants 5, 14, 17, 19 and 20 set flag whatever the roll gives.
					if(sprite.flag == 0)
					{
						int choice = game.dice.roll(5);
						
						if(choice == 1)
						{
							sprite.extra[3] = 0;
							sprite.extra[1] = sprite.state[2];
							
							sprite.flag = 1;
							sprite.next = 1;
						}
					}
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 8:

				sprite.state[3] = 0;
				sprite.state[13] = -42;
				
				if (sprite.state[5] == 1) {
					sprite.timer = 5;
					sprite.state[1] = 1;
				} else if (sprite.state[5] == 2) {
					sprite.timer = -5;
					sprite.state[1] = 0;
					sprite.state[2] -= 5;
					
					game.processSlotEvent(0, enemy_index, 12, 1, 0);
					
					if(sprite.flag == 0)
					{
						if(game.dice.roll(5) == 1)
						{
							sprite.extra[3] = 0;
							sprite.flag = 1;
							sprite.extra[1] = sprite.state[2];
							sprite.next = 0;
						}
					}
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 9:

				sprite.state[3] = 0;
				sprite.state[13] = -45;
				
				// state[2] moves -5 then -2, -7 in all, and is not restored. The end step sets
				// state[1] 1 and delay -5, the idle values of this variant.
				if (sprite.state[5] == 1) {
					sprite.delay = -5;
					sprite.state[1] = 1;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 4;
					sprite.state[2] -= 5;
					sprite.timer = -20;
					
					game.processSlotEvent(0, enemy_index, 8, 1, 0 );
				} else if (sprite.state[5] == 3) {
					sprite.state[1] = 4;
					sprite.state[2] -= 2;
					sprite.timer = -20;
				} else if (sprite.state[5] == 4) {
					sprite.state[0] = 0;
					sprite.state[1] = 1;
					sprite.state[5] = 0;
					sprite.delay = -5;
				}
				break;

			case 10:

				sprite.state[3] = 0;
				sprite.state[13] = -46;
				
				if (sprite.state[5] == 1) {
					sprite.state[1] = 3;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 4;
					sprite.state[2] -= 5;
					
					game.processSlotEvent(0, enemy_index, 8, 1, 0);
				} else if (sprite.state[5] == 3) {
					sprite.state[1] = 4;
					sprite.timer = -3;
				} else if (sprite.state[5] == 4) {
					sprite.state[1] = 4;
					sprite.timer = -6;
				} else if (sprite.state[5] == 5) {
					sprite.state[0] = 0;
					sprite.state[1] = 1;
					sprite.state[5] = 0;
				}
				break;

			case 11:
				sprite.state[3] = 0;
				sprite.state[13] = -44;
				if (sprite.state[5] == 1) {
					sprite.state[1] = 4;
					sprite.timer = -22;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 4;
					sprite.state[2] -= 5;
					sprite.timer = -25;
					
					game.processSlotEvent(0, enemy_index, 8, 1, 0);
					
					if(sprite.flag == 0)
					{
						if(game.dice.roll(5) == 1)
						{
							sprite.extra[3] = 0;
							sprite.flag = 1;
							sprite.extra[1] = sprite.state[2];
							sprite.next = 6;
						}
					}
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[0] = 0;
					sprite.state[1] = 1;
					sprite.state[5] = 0;
					sprite.delay = -4;
				}
				break;

			case 12:

				sprite.state[3] = 0;
				sprite.state[13] = -43;
				
				if (sprite.state[5] == 1) {
					sprite.state[1] = 3;
					sprite.state[2] -= 3;
					sprite.timer = -23;
					sprite.delay = 4;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 3;
					sprite.state[2] -= 5;
					sprite.timer = -23;
					sprite.delay = 4;
					
					game.processSlotEvent(0, enemy_index, 10, 1, 0);
				} else if (sprite.state[5] == 3) {
					sprite.state[1] = 3;
					sprite.timer = -23;
					sprite.delay = 4;
				} else if (sprite.state[5] == 4) {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;

				}
				break;

			case 13:
				
				sprite.state[3] = 0;
				sprite.state[13] = -44;
				
				if (sprite.state[5] == 1) {
					sprite.state[1] = 4;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 5;
					sprite.state[2] -= 5;
					sprite.timer = -15;
					
					game.processSlotEvent(0, enemy_index, 8, 1, 0);
				} else if (sprite.state[5] == 3) {
					sprite.state[1] = 5;
					sprite.timer = -15;

				} else if (sprite.state[5] == 4) {
					sprite.state[0] = 0;
					sprite.state[1] = 1;
					sprite.state[3] = -6;
					sprite.state[5] = 0;

				}
				break;

			case 14:
				sprite.state[3] = 0;
				sprite.state[13] = -43;
				if (sprite.state[5] < 5) {
					sprite.state[1] = 2;
					
					if(sprite.state[5] == 3 && sprite.flag == 0)
					{
						sprite.extra[3] = 0;
						sprite.flag = 1;
						if(game.dice.roll(5) == 1)
						{
							sprite.next = 4;
						}
						else
						{
							sprite.next = 2;
						}
					}
				} else {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 15:
				
				sprite.state[3] = 0;
				sprite.state[13] = -55;
				
				if (sprite.state[5] == 1) {
					sprite.state[1] = 1;
					sprite.state[3] = -10;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 5;
					sprite.state[2] -= 8;
					sprite.timer = -20;
					
					game.processSlotEvent(0, enemy_index, 8, 1, 0);
					
					if(sprite.flag == 0)
					{
						if(game.dice.roll(5) == 1)
						{
							sprite.extra[3] = 0;
							sprite.flag = 1;
							sprite.extra[1] = sprite.state[2]; 
							sprite.next = 1;
						}
					}
				} else if (sprite.state[5] == 3) {
					sprite.state[1] = 5;
					sprite.timer = -20;
				} else if (sprite.state[5] == 4) {
					sprite.state[0] = 0;
					sprite.state[1] = 1;
					sprite.state[3] = -10;
					sprite.state[5] = 0;
				}
				break;

			case 16:
				
				sprite.state[3] = 0;
				sprite.state[13] = -55;
				
				if (sprite.state[5] == 1) {
					sprite.state[1] = 4;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 5;
					sprite.state[2] -= 8;
					sprite.timer = -12;
					sprite.delay = 9;
					
					game.processSlotEvent(0, enemy_index, 6, 1, 0);
					
				} else if (sprite.state[5] == 3) {
					sprite.state[1] = 5;
					sprite.timer = -12;
					sprite.delay = 9;
				} else if (sprite.state[5] == 4) {
					sprite.state[0] = 0;
					sprite.state[1] = 1;
					sprite.state[3] = -8;
					sprite.state[5] = 0;
				}
				break;

			case 17:
				
				sprite.state[3] = 0;
				sprite.state[13] = -47;
				
				if (sprite.state[5] < 5) {
					sprite.state[1] = 2;
					
					if(sprite.state[5] == 3 && sprite.flag == 0)
					{
						// 1 gives next 3, 2 gives 4 and 3 gives 1. Anything else gives 6, with
						// extra[1] saved only for 1 and 6.
						int choice = game.dice.roll(5);
						sprite.extra[3] = 0;
						sprite.flag = 1;
						
						if(choice == 1)
						{
							sprite.next = 3;
						}
						else if(choice == 2)
						{
							sprite.next = 4;
						}
						else if(choice == 3)
						{
							sprite.extra[1] = sprite.state[2];
							
							sprite.next = 1;
						}
						else
						{
							sprite.extra[1] = sprite.state[2];
							
							sprite.next = 6;
						}
					}
				}
				else {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 18:

				sprite.state[13] = -58;
				
				if (sprite.state[5] == 1) {
					sprite.state[1] = 4;
					sprite.state[3] = -25;

					sprite.timer = 14;
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 5;
					sprite.state[2] -= 8;
					sprite.state[3] = 0;
					sprite.timer = -27;

					game.processSlotEvent(0, enemy_index, 10, 1, 0);
					
					if(sprite.flag == 0)
					{
						if(game.dice.roll(5) == 1)
						{
							sprite.extra[3] = 0;	
							sprite.flag = 1;
							sprite.extra[1] = sprite.state[2];
							sprite.next = 1;
						}
					}
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[1] = 5;

					sprite.state[3] = 0;
					sprite.timer = -27;
				} 
				else if (sprite.state[5] == 4) {
					sprite.state[0] = 0;
					sprite.state[1] = 1;
					sprite.state[3] = -10;
					sprite.state[5] = 0;
					sprite.timer = 7;
				}
				break;

			case 19:
				
				sprite.state[13] = -55;
				
				// state[2] moves -2, -5, -2, -2, then +2 on the last step, -9 in all.
				if (sprite.state[5] == 1) {
					sprite.state[1] = 3;
					sprite.state[2] -= 2;

					sprite.state[3] = -7;

				} 
				else if (sprite.state[5] == 2) {
					sprite.state[1] = 4;
					sprite.state[2] -= 5;

					sprite.state[3] = -7;
					
					game.processSlotEvent(0, enemy_index, 8, 1, 0);
					
					if(sprite.flag == 0)
					{
						// A roll of 4 or 5 gives next 2, and 2 or 3 gives next 1. Anything else,
						// including 1 and 6, gives next 7.
						int choice = game.dice.roll(6);	
						
						sprite.extra[3] = 0;
						sprite.flag = 1;
						
						if(choice == 5 || choice == 4)
						{							
							sprite.next = 2;
						}
						else
						{
							if(choice == 3 || choice == 2)
							{
								sprite.extra[1] = sprite.state[2];	
								sprite.next = 1;
							}
							else
							{
								sprite.extra[1] = sprite.state[2];	
								sprite.next = 7;
							}
						}
						
						// Counts occupied unit slots. The spawn below needs at most two taken
						// slots and a null slot to exist. It sits inside the flag == 0 block, so
						// one roll adds at most one unit.
						int length = 0;
						
						for(int i=0; i<game.units.length; i++)
						{
							if(game.units[i] != null)
							{
								length ++;
							}
						}
						// spawn into the first free slot while at most two are taken
						if(length <= 2)
						{
							for(int i=0; i<game.units.length; i++)
							{
								if(game.units[i] == null)
								{
									// The first argument is 14 plus the roll. After construction,
									// state[2] is set 20 ahead of this sprite's state[2].
									game.units[i] = new Sprite(14 + game.dice.roll(5), i, GameState.positions[0] + 20);
									game.units[i].state[2] = sprite.state[2] + 20;
									break;
								}
							}
						}	
					}
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[1] = 4;
					sprite.state[2] -= 2;

					sprite.state[3] = -7;
				} 
				else if (sprite.state[5] == 4) {
					sprite.state[1] = 4;
					sprite.state[2] -= 2;

					sprite.state[3] = -7;
				} 
				else if (sprite.state[5] == 5) {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[2] += 2;
					sprite.state[3] = -6;
					sprite.state[5] = 0;
				}
				break;

			case 20:
				sprite.state[3] = 0;
				sprite.state[13] = -50;
				
				// state[1] cycles 0, 1, 2, 0 independently of the step counter. The roll happens
				// on step 3, and the attack ends on step 5 (state[5] > 4).
				if (sprite.state[1] == 0) {
					sprite.state[1] = 1;
				} else if (sprite.state[1] == 1) {
					sprite.state[1] = 2;
					sprite.timer = -4;
				} else if (sprite.state[1] == 2) {
					sprite.state[1] = 0;
				}
				
				if (sprite.state[5] == 3) {
					
					if(sprite.flag == 0)
					{
						// 6 gives next 3, 5 gives 5, 4 gives 2 and 3 gives 4. Anything else gives
						// 7, with extra[1] saved only for 5 and 7.
						int choice = game.dice.roll(7);
						sprite.extra[3] = 0;
						sprite.flag = 1;
						
						if(choice == 6)
						{
							sprite.next = 3;
						}
						else
						{
							if(choice == 5)
							{
								sprite.extra[1] = sprite.state[2];
								
								sprite.next = 5;
							}
							else
							{
								if(choice == 4)
								{
									sprite.next = 2;
								}
								else
								{
									if(choice == 3)
									{
										sprite.next = 4;
									}	
									else
									{
										sprite.extra[1] = sprite.state[2];
										
										sprite.next = 7;
									}									
								}
							}
						}
						
						int length = 0;
						
						for(int i=0; i<game.units.length; i++)
						{
							if(game.units[i] != null)
							{
								length ++;
							}
						}
						// spawn into the first free slot while at most two are taken
						if(length <= 2)
						{
							for(int i=0; i<game.units.length; i++)
							{
								if(game.units[i] == null)
								{
									// This is the same spawn as variant 19, but the first argument
									// is 11 plus roll(8).
									game.units[i] = new Sprite(11 + game.dice.roll(8), i, GameState.positions[0] + 20);
									game.units[i].state[2] = sprite.state[2] + 20;
									break;
								}
							}
						}	
					}
				} 
				else if (sprite.state[5] > 4) {
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			}
			break;

		case 4: // frames 11 to 13 while moving forward
			sprite.state[5]++;

			// The pose is set fresh every step from the variant. Variants 21 and 22 have no entry
			// and keep their previous pose values.
			switch (sprite.state[4]) {

			case 1:
				sprite.state[1] = 1;
				sprite.state[3] = -39;
				sprite.state[13] = -60;
				break;

			case 2:

				sprite.state[1] = 1;
				sprite.state[3] = -39;
				sprite.state[13] = -62;
				break;

			case 3:
				sprite.state[1] = 0;
				sprite.state[3] = 0;
				sprite.state[13] = -27;
				break;

			case 4:
				sprite.state[1] = 1;
				sprite.timer = -3;
				sprite.state[3] = 0;
				sprite.state[13] = -34;
				break;

			case 5:
				sprite.state[1] = 0;
				sprite.delay = -6;
				sprite.state[3] = -4;
				sprite.state[13] = -34;
				break;

			case 6:
				sprite.state[1] = 0;
				sprite.state[3] = 0;
				sprite.state[13] = -27;
				break;

			case 7:
				sprite.state[1] = 0;
				sprite.state[3] = 0;
				sprite.state[13] = -34;
				break;

			case 8:

				sprite.state[1] = 0;
				sprite.state[3] = 0;
				sprite.state[13] = -42;
				break;

			case 9:

				sprite.state[1] = 1;
				sprite.state[3] = 0;
				sprite.delay = -5;
				sprite.state[13] = -45;
				break;

			case 10:

				sprite.state[1] = 1;
				sprite.state[3] = 0;
				sprite.timer = -5;
				sprite.state[13] = -46;
				break;

			case 11:

				sprite.state[1] = 1;
				sprite.state[3] = 0;
				sprite.delay = -4;
				sprite.state[13] = -44;
				break;

			case 12:

				sprite.state[1] = 0;
				sprite.state[3] = -2;
				sprite.state[13] = -43;
				break;

			case 13:

				sprite.state[1] = 1;
				sprite.state[3] = -6;
				sprite.state[13] = -44;
				break;

			case 14:
				sprite.state[1] = 0;
				sprite.state[3] = 0;
				sprite.state[13] = -43;
				break;

			case 15:
				sprite.state[1] = 1;
				sprite.state[3] = -10;
				sprite.state[13] = -55;
				break;

			case 16:
				sprite.state[1] = 1;
				sprite.state[3] = -8;
				sprite.state[13] = -55;
				break;

			case 17:
				sprite.state[1] = 0;
				sprite.state[3] = 0;
				sprite.state[13] = -47;
				break;

			case 18:
				sprite.state[1] = 1;
				sprite.timer = 7;
				sprite.state[3] = -10;
				sprite.state[13] = -58;
				break;

			case 19:
				sprite.state[1] = 0;
				sprite.state[3] = -6;
				sprite.state[13] = -55;
				break;

			case 20:
				sprite.state[1] = 2;
				sprite.timer = -4;
				sprite.state[3] = 0;
				sprite.state[13] = -50;
				break;

			}
			// Steps 1 to 3 show frames 11, 12 and 13, and each adds 2 to state[2], +6 in all. Step
			// 4 returns to mode 0 with frame[0] left at 99.
			if (sprite.state[5] == 1) {
				sprite.state[2] += 2;
				sprite.frame[0] = 11;
				sprite.frame[1] = 0;
				sprite.frame[2] = 0;

			} else if (sprite.state[5] == 2) {
				sprite.state[2] += 2;
				sprite.frame[0] = 12;
				sprite.frame[1] = 0;
				sprite.frame[2] = 0;
			} else if (sprite.state[5] == 3) {
				sprite.state[2] += 2;
				sprite.frame[0] = 13;
				sprite.frame[1] = 0;
				sprite.frame[2] = 0;
			} else if (sprite.state[5] == 4) {
				sprite.state[0] = 0;
				sprite.state[5] = 0;

			}
			break;

		case 5: // pushed back; state[7] selects the variant

			

			// Most variants share one shape. Step 1 sets the pose and frame 0 with +4, and step 2
			// shows frame 1 with frame[1] -7. From step 3 on, frame[0] falls back to 99. Without
			// overrides, the push totals +6 (+4, +1, +1) and ends on step 4.
			sprite.state[5]++;
			switch (sprite.state[4]) {

			case 1:
				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 1;
					sprite.state[2] += 4;
					sprite.state[3] = -39;
					sprite.state[13] = -60;
					sprite.frame[0] = 0;

				} else if (sprite.state[5] == 2) {
					
					// When state[7] is 2, the +1 on step 2 becomes +50, so the whole push totals
					// +55 instead of +6.
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					
					
					else 
					{
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = 6;
					
					
				} else if (sprite.state[5] == 3) {
					
					
					sprite.state[2] += 1;
					
				} 
				else if (sprite.state[5] >= 4) {
					
					// When state[7] is 3, the sequence is extended: steps 4 to 13 add 2 on even
					// steps and subtract 2 on odd ones, netting 0, and step 14 ends it. Any other
					// state[7] ends on step 4.
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					else 
					{	
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
					}
				}
				break;

			case 2:

				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 3;
					sprite.state[2] += 4;
					sprite.state[3] = -39;
					sprite.state[13] = -62;
					sprite.frame[0] = 0;
				} else if (sprite.state[5] == 2) {
					

					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else 
					{
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = 6;
				} else if (sprite.state[5] == 3) {
					
					
					sprite.state[2] += 1;
					
				} 
				else if (sprite.state[5] >= 4) {

					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					else 
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}
				}
				break;

			case 3:
				// When state[7] is 1, the arc below is used. state[3] and state[13] move -20, -5,
				// then +5 on each of steps 4 to 8, netting 0 (-25 + 25). state[2] moves +4, +2,
				// +2, then +1 five times, +13 in all, and step 9 ends it. The offsets are
				// relative, so they only return to their start if every step runs in order.
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						
						sprite.state[1] = 3;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
					} else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = 6;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}	
					 
				}
				else
				{
				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 3;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
				} else if (sprite.state[5] == 2) {

					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else if (sprite.state[7] == 3) 
					{
						// Variants 3 and 6 give state[7] 3 a +5 on step 2, so the push reaches +10
						// before the shaking.
						sprite.state[2] += 5;
					}
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = 6;
				} else if (sprite.state[5] == 3) {

					sprite.state[2] += 1;
				}
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					else 
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}
				}
				}
				break;

			case 4:
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 4;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = 6;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					} 
				}
				else
				{
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 4;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = 6;
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[2] += 1;
				
				} 
				else if (sprite.state[5] >= 4) {

				
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else 
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}
				}
				}
				break;

			case 5:

				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 3;
					sprite.state[2] += 4;
					sprite.state[3] = -4;
					sprite.frame[0] = 0;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else 
					{
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = 6;
					
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
					
				} 
				else if (sprite.state[5] >= 4) {
					

					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
						// This ends with delay -6, matching the idle delay of this variant.
						sprite.delay = -6;
					}
				}
				break;

			case 6:
				
				if(sprite.state[7] == 1)
				{
					
					if (sprite.state[5] == 1) {
						sprite.state[1] = 3;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = 6;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					} 
				
				}
				
				else{
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 3;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else if (sprite.state[7] == 3) 
					{
						sprite.state[2] += 5;
					}
					else 
					{
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = 6;
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}
				}
				}
				break;

			case 7:
				if(sprite.state[7] == 1)
				{
					// This is set on every step because the top of the method resets timer each
					// call.
					sprite.timer = 3;
					if (sprite.state[5] == 1) {
						sprite.state[1] = 3;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = 6;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					} 
				
				}
				
				else{
				
				sprite.timer = 3;
				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 3;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;

					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = 6;
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}
				} 
				}
				break;

			case 8:
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 2;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
						// From variant 8 on, step 1 also sets frame[2]: -12 here and -18 for
						// variants 9 and above.
						sprite.frame[2] = -12;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = -6;

					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					} 
				
				}
				
				else{
				if (sprite.state[5] == 1) {
				
					sprite.state[1] = 2;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -12;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -6;
					
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
					
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}
				} 
				}
				break;

			case 9:
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 5;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
						sprite.frame[2] = -18;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = -12;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						// End steps restore the variant's idle state[1], state[3], timer or delay,
						// so the next idle step continues from a consistent pose.
						sprite.state[1] = 1;
						sprite.state[5] = 0;
						sprite.delay = -5;
					} 
				
				}
				
				else{
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 5;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					// Outside the arc, this variant always moves +1 on step 2, so state[7] 2 gives
					// no +50 jump. Variants 13, 16 and 18 behave the same.
					sprite.state[2] += 1;
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[5] = 0;
						sprite.delay = -5;
					}
				}
				}
				break;

			case 10:
				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 5;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[5] = 0;
					}
				}
				break;

			case 11:
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 5;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
						sprite.frame[2] = -18;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = -12;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[5] = 0;
						sprite.delay = -4;
					}
				}
				else
				{
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 5;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[5] = 0;
						sprite.delay = -4;
					}
				}
				}
				break;

			case 12:
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 4;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
						sprite.frame[2] = -18;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = -12;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[3] = -2;
						sprite.state[5] = 0;
					} 
				
				}
				
				else{
				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 4;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[3] = -2;
						sprite.state[5] = 0;
					}
				}
				}
				break;

			case 13:
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 6;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
						sprite.frame[2] = -18;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = -12;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[3] = -6;
						sprite.state[5] = 0;
					} 
				
				}
				
				else{
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 6;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					sprite.state[2] += 1;
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				}
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[3] = -6;
						sprite.state[5] = 0;
					}
				}
				}
				break;

			case 14:
				
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 3;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
						sprite.frame[2] = -18;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = -12;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}
				}
				
				else{
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 3;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] == 4) {
					
					// The sequence ends on exactly step 4, so state[7] 3 gets no shaking here. The
					// same holds for variants 17 and 18 outside the arc, and for variants 19 and
					// 20.
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				}
				break;

			case 15:
				
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 6;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
						sprite.frame[2] = -18;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = 8;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[3] = -10;
						sprite.state[5] = 0;
					} 				
				}
				else{
				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 6;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				}
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
										
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[3] = -10;
						sprite.state[5] = 0;
					}
				}
				}
				break;

			case 16:
				
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 4;
					sprite.state[3] = -8;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					sprite.state[2] += 1;
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] >= 4) {
					
					if (sprite.state[7] == 3 && sprite.state[5] < 14)
					{
						if(sprite.state[5] % 2 == 0)
							sprite.state[2] += 2;
						else
							sprite.state[2] -= 2;
					}
					
					else
					{	
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[3] = -8;
						sprite.state[5] = 0;
					}
				}
				break;

			case 17:
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 3;
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
						sprite.frame[2] = -18;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = 8;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 0;
						sprite.state[5] = 0;
					}
				}
				
				else{
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 3;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] == 4) {
					
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				}
				break;

			case 18:

				
				if(sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[1] = 4;
						sprite.state[2] += 4;
						sprite.state[3] = -25;
						// Timer 16 is reassigned on every arc step because each call resets it to
						// 0. The end step switches to timer 7, the idle timer of this variant.
						sprite.timer = 16;
						sprite.frame[0] = 0;
						sprite.frame[2] = -18;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.timer = 16;
						sprite.frame[0] = 1;
						sprite.frame[1] = -7;
						sprite.frame[2] = 8;
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
						sprite.timer = 16;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
						sprite.timer = 16;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						sprite.state[1] = 1;
						sprite.state[3] = -10;
						sprite.state[5] = 0;
						sprite.timer = 7;
					}
				}
				
				else{
				if (sprite.state[5] == 1) {
					
					sprite.state[1] = 4;
					sprite.state[2] += 4;
					sprite.state[3] = -25;
					sprite.timer = 16;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					sprite.state[2] += 1;
					sprite.timer = 16;
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				}
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
					sprite.timer = 16;
				} 
				else if (sprite.state[5] == 4) {
					
					sprite.state[0] = 0;
					sprite.state[1] = 1;
					sprite.state[3] = -10;
					sprite.state[5] = 0;
					sprite.timer = 7;
				}
				}
				break;

			case 19:
				
				if (sprite.state[5] == 1) {
					sprite.state[1] = 5;
					
					sprite.state[2] += 4;
					sprite.state[3] = -2;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
				} else if (sprite.state[5] == 2) {
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[2] += 1;
				}
				else if (sprite.state[5] == 4) {
					
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 20:
				
				if (sprite.state[5] == 1) {
					sprite.state[1] = 3;
					sprite.state[2] += 4;
					sprite.frame[0] = 0;
					sprite.frame[2] = -18;
					
				} else if (sprite.state[5] == 2) {
					sprite.state[1] = 3;
					
					if (sprite.state[7] == 2)
						sprite.state[2] += 50;
					else {
						sprite.state[2] += 1;
					}
					sprite.frame[0] = 1;
					sprite.frame[1] = -7;
					sprite.frame[2] = -12;
					
				} 
				else if (sprite.state[5] == 3) {
					sprite.state[1] = 3;
					sprite.state[2] += 1;
				} 
				else if (sprite.state[5] == 4) {
					
					sprite.state[0] = 0;
					sprite.state[1] = 0;
					sprite.state[5] = 0;
				}
				break;

			case 21: 
				
				
				
				// The arc runs only when game.defeatFlag is 104 and state[7] is 1. This variant
				// never assigns state[1], and its end steps leave it as it was. Step 2 sets frame
				// 1 without the offsets other variants use.
				if(game.defeatFlag == 104 && sprite.state[7] == 1)
				{
					if (sprite.state[5] == 1) {
						sprite.state[2] += 4;
						sprite.frame[0] = 0;
					} 
					else if (sprite.state[5] == 2) {
						sprite.state[2] += 2;
						sprite.state[3] -= 20;
						sprite.state[13] -= 20;
						sprite.frame[0] = 1;
					
					} 
					else if (sprite.state[5] == 3) {
						sprite.state[2] += 2;
						sprite.state[3] -= 5;
						sprite.state[13] -= 5;
					} 
					else if(sprite.state[5] >= 4 && sprite.state[5] < 9)
					{
						sprite.state[2] += 1;
						sprite.state[3] += 5;
						sprite.state[13] += 5;
					}
					else if(sprite.state[5] == 9)
					{
						sprite.state[0] = 0;
						
						sprite.state[5] = 0;
					}
				}
				
				else{
				// The default path is shorter: +2, then +2 (or +30 when game.defeatFlag is 104 and
				// state[7] is 2), ending on step 3.
				if (sprite.state[5] == 1) {
					sprite.frame[0] = 0;
					sprite.state[2] += 2;
				}
				else if (sprite.state[5] == 2) {
					sprite.frame[0] = 1;
					
					if(game.defeatFlag == 104 && sprite.state[7] == 2)
						sprite.state[2] += 30;
					
					else
						sprite.state[2] += 2;
					
				} 
				else if (sprite.state[5] == 3) {
					
					sprite.state[0] = 0;
					
					sprite.state[5] = 0;
				}
				}
				break;

			}
			break;
		case 6: // frame 4 until the counter reaches 6

			
			sprite.state[5]++;
			
			// Frame 4 is shown on steps 1 to 5. Step 6 returns to mode 0 with frame[0] left at 99
			// and restores the variant's idle state[1], state[3], timer or delay. state[13] is not
			// touched.
			if (sprite.state[5] >= 6) {
				sprite.state[0] = 0;

				switch (sprite.state[4]) {
				case 1:
					sprite.state[1] = 0;
					sprite.state[3] = -40;
					break;

				case 2:
					sprite.state[1] = 0;
					sprite.state[3] = -40;
					break;

				case 3:
					sprite.state[1] = 0;
					break;

				case 4:
					sprite.state[1] = 0;
					break;

				case 5:

					sprite.state[1] = 0;
					sprite.delay = -6;
					sprite.state[3] = -4;
					break;

				case 6:
					sprite.state[1] = 0;
					break;

				case 7:
					
					sprite.state[1] = 0;
					break;
					
				case 8:
					
					sprite.state[1] = 0;
					break;
					
				case 9:
					
					sprite.state[1] = 1;
					sprite.delay = -5;
					break;
					
				case 10:
					
					sprite.state[1] = 1;
					sprite.timer = -5;
					break;
					
				case 11:
					
					sprite.state[1] = 1;
					sprite.delay = -4;
					break;
					
				case 12:
					
					sprite.state[1] = 0;
					sprite.state[3] = -2;
					break;
					
				case 13:
					
					sprite.state[1] = 1;
					sprite.state[3] = -6;
					break;
					
				case 14:
					
					sprite.state[1] = 0;
					break;
					
				case 15:
					
					sprite.state[1] = 1;
					sprite.state[3] = -10;
					break;
					
				case 16:
					
					sprite.state[1] = 1;
					sprite.state[3] = -8;
					break;
					
				case 17:
					
					sprite.state[1] = 0;
					break;
					
				case 18:
					
					sprite.state[1] = 1;
					sprite.timer = 7;
					sprite.state[3] = -10;
					break;
					
				case 19:
					
					sprite.state[1] = 0;
					sprite.state[3] = -6;
					break;
					
				case 20:
					
					sprite.state[1] = 0;
					break;
				case 21:
					sprite.state[1] = 2;
					break;

				}

				sprite.state[5] = 0;
			} else {
				sprite.frame[0] = 4;
				sprite.frame[1] = 0;
				sprite.frame[2] = 0;
			}
			break;

		case 7: // frames 2 and 3, then state 10

			

			sprite.state[5]++;
			// The idle pose is restored on step 1, together with frame 2. Step 2 shows frame 3.
			if (sprite.state[5] == 1) {

				switch (sprite.state[4]) {
				case 1:
					sprite.state[1] = 0;
					sprite.state[3] = -40;
					break;

				case 2:
					sprite.state[1] = 0;
					sprite.state[3] = -40;
					break;

				case 3:
					sprite.state[1] = 0;
					break;

				case 4:
					sprite.state[1] = 0;
					break;

				case 5:
					sprite.state[1] = 0;
					sprite.delay = -6;
					sprite.state[3] = -4;
					break;

				case 6:
					sprite.state[1] = 0;
					break;

				case 7:
					sprite.state[1] = 0;
					break;
					
				case 8:
					sprite.state[1] = 0;
					break;
					
				case 9:
					sprite.state[1] = 1;
					sprite.delay = -5;
					break;
					
				case 10:
					sprite.state[1] = 1;
					sprite.timer = -5;
					break;
					
				case 11:
					sprite.state[1] = 1;
					sprite.delay = -4;
					break;
					
				case 12:
					sprite.state[1] = 0;
					sprite.state[3] = -2;
					break;
					
				case 13:
					sprite.state[1] = 1;
					sprite.state[3] = -6;
					break;
					
				case 14:
					sprite.state[1] = 0;
					break;
					
				case 15:
					sprite.state[1] = 1;
					sprite.state[3] = -10;
					break;
					
				case 16:
					sprite.state[1] = 1;
					sprite.state[3] = -8;
					break;
					
				case 17:
					sprite.state[1] = 0;
					break;
					
				case 18:
					sprite.state[1] = 1;
					sprite.timer = 7;
					sprite.state[3] = -10;
					break;
					
				case 19:
					sprite.state[1] = 0;
					sprite.state[3] = -6;
					break;
					
				case 20:
					sprite.state[1] = 0;
					break;
				case 21:
					sprite.state[1] = 2;
					break;

				}

				sprite.frame[0] = 2;
				sprite.frame[1] = 0;
				sprite.frame[2] = 0;
			} else if (sprite.state[5] == 2) {
				sprite.frame[0] = 3;
				sprite.frame[1] = 0;
				sprite.frame[2] = 0;
			} else if (sprite.state[5] == 3) {
				// This hands over to mode 10, which has no branch in this method, so later calls
				// only perform the resets at the top until state[0] changes.
				sprite.state[0] = 10;
				sprite.state[1] = 0;
				sprite.state[5] = 0;
			}
			break;
		}
	}
}

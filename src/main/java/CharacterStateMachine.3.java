/*
 *  Per-step state machine for the character in slot 1.
 *
 *  Each slot has variables: [1]=animation frame, [5]=approach/retreat flag, [6]=move variant.
 */
public class CharacterStateMachine {
  Battle game;

  /*
   *  Advance slot 1's state machine by one step.
   *  Compares its position with the current slot's to decide approach/retreat/idle transitions,
   *  and cycles through attack animations until they return to idle.
   */
  void advanceState() {
    int step = 0;
    int orderKind = 0;
    int distance = 0;
    int slot = 1;

    // counts[1] and targetDist[1][0] are reset on every call, so a value written by a branch lasts
    // only for that step. targetDist[1][0] stays 99 when no branch sets it.
    game.counts[1] = 0;
    game.targetDist[1][0] = 99;

    switch(game.slotState[slot][0]) {
      case 0:
        // Here hitTimer and comboCount are cleared only at tick 0. The attack endings below clear
        // them without the tick check.
        if (game.defeatFlag == 104) {
          if (game.current == slot) {
            if (game.tick == 0) {
              game.hitTimer = 0;
              game.comboCount = 0;
            }
          }
        }

        game.slotState[slot][1] = 0;

        // Idle toggles [3] between -3 and -4 each step. Any other value becomes -3 first.
        if (game.slotState[slot][3] == -3) {
          game.slotState[slot][3] = -4;
        } else {
          game.slotState[slot][3] = -3;
        }

        if (game.current != slot) {
          distance = game.slotState[slot][2] - game.slotState[game.current][2];

          // The target spacing is 35 times the class difference, classes[current] minus
          // classes[1]: 35 for 0 against 1, 70 for 0 against 2, -35 for 1 against 0, -70 for 2
          // against 0. Below it, the slot walks with flag 3, which raises its position, unless
          // hasReady holds. Above it, the slot walks with flag 2, which lowers its position.
          // Exactly on it, resetSlotIfIdle runs. Equal classes match no branch, so the slot stays
          // idle.
          if (game.classes[1] == 0) {
            if (game.classes[game.current] == 1) {
              if (distance < 35) {
                if (game.hasReady(slot)) {
                  game.resetSlotIfIdle(slot, false);
                } else {
                  game.slotState[slot][0] = 1;
                  game.slotState[slot][5] = 3;
                }
              } else if (distance > 35) {
                game.slotState[slot][0] = 1;
                game.slotState[slot][5] = 2;
              } else {
                game.resetSlotIfIdle(slot, false);
              }
            } else if (game.classes[game.current] == 2) {
              if (distance < 70) {
                if (game.hasReady(slot)) {
                  game.resetSlotIfIdle(slot, false);
                } else {
                  game.slotState[slot][0] = 1;
                  game.slotState[slot][5] = 3;
                }
              } else if (distance > 70) {
                game.slotState[slot][0] = 1;
                game.slotState[slot][5] = 2;
              } else {
                game.resetSlotIfIdle(slot, false);
              }
            }
          } else if (game.classes[1] == 1) {
            if (game.classes[game.current] == 0) {
              if (distance < -35) {
                if (game.hasReady(slot)) {
                  game.resetSlotIfIdle(slot, false);
                } else {
                  game.slotState[slot][0] = 1;
                  game.slotState[slot][5] = 3;
                }
              } else if (distance > -35) {
                game.slotState[slot][0] = 1;
                game.slotState[slot][5] = 2;
              } else {
                game.resetSlotIfIdle(slot, false);
              }
            } else if (game.classes[game.current] == 2) {
              if (distance < 35) {
                if (game.hasReady(slot)) {
                  game.resetSlotIfIdle(slot, false);
                } else {
                  game.slotState[slot][0] = 1;
                  game.slotState[slot][5] = 3;
                }
              } else if (distance > 35) {
                game.slotState[slot][0] = 1;
                game.slotState[slot][5] = 2;
              } else {
                game.resetSlotIfIdle(slot, false);
              }
            }
          } else if (game.classes[1] == 2) {
            if (game.classes[game.current] == 0) {
              if (distance < -70) {
                if (game.hasReady(slot)) {
                  game.resetSlotIfIdle(slot, false);
                } else {
                  game.slotState[slot][0] = 1;
                  game.slotState[slot][5] = 3;
                }
              } else if (distance > -70) {
                game.slotState[slot][0] = 1;
                game.slotState[slot][5] = 2;
              } else {
                game.resetSlotIfIdle(slot, false);
              }
            } else if (game.classes[game.current] == 1) {
              if (distance < -35) {
                if (game.hasReady(slot)) {
                  game.resetSlotIfIdle(slot, false);
                } else {
                  game.slotState[slot][0] = 1;
                  game.slotState[slot][5] = 3;
                }
              } else if (distance > -35) {
                game.slotState[slot][0] = 1;
                game.slotState[slot][5] = 2;
              } else {
                game.resetSlotIfIdle(slot, false);
              }
            }
          }
        }

        break;
      case 1:
        game.slotState[slot][3] = 0;

        // Flag 2 lowers position by 6 and flag 3 raises it by 6. When this slot is current, the
        // amount goes to advanceTime with the opposite sign instead, and position is left alone.
        // Flag 3 does nothing while hasReady holds.
        if (game.slotState[slot][5] == 2) {
          if (game.current == slot) {
            game.advanceTime(6);
          } else {
            game.slotState[slot][2] = game.slotState[slot][2] - 6;
          }
        } else if (game.slotState[slot][5] == 3) {
          if (!game.hasReady(slot)) {
            if (game.current == slot) {
              game.advanceTime(-6);
            } else {
              game.slotState[slot][2] = game.slotState[slot][2] + 6;
            }
          }
        }

        game.slotState[slot][4]++;

        if (game.current != slot) {
          distance = game.slotState[slot][2] - game.slotState[game.current][2];

          // Snap window: when distance is within 5 of the target spacing (30 to 40, 65 to 75, or
          // their negatives), position is set to the absolute value 60 - 35 * classes[1]. That is
          // 60, 25 or -10, not an offset from the current slot.
          if (game.classes[1] == 0) {
            if (game.classes[game.current] == 1) {
              if (distance > 29) {
                if (distance < 41) {
                  game.slotState[slot][2] = 60;
                }
              }
            } else if (game.classes[game.current] == 2) {
              if (distance > 64) {
                if (distance < 76) {
                  game.slotState[slot][2] = 60;
                }
              }
            }
          } else if (game.classes[1] == 1) {
            if (game.classes[game.current] == 0) {
              if (distance > -41) {
                if (distance < -29) {
                  game.slotState[slot][2] = 25;
                }
              }
            } else if (game.classes[game.current] == 2) {
              if (distance > 29) {
                if (distance < 41) {
                  game.slotState[slot][2] = 25;
                }
              }
            }
          } else if (game.classes[1] == 2) {
            if (game.classes[game.current] == 0) {
              if (distance > -76) {
                if (distance < -64) {
                  game.slotState[slot][2] = -10;
                }
              }
            } else if (game.classes[game.current] == 1) {
              if (distance > -41) {
                if (distance < -29) {
                  game.slotState[slot][2] = -10;
                }
              }
            }
          }

          // Reaching that absolute position, by snapping or by walking onto it, ends the walk and
          // returns to idle. This check is skipped when this slot is current.
          if (game.slotState[slot][2] == 60 - 35 * game.classes[1]) {
            game.slotState[slot][4] = 0;
            game.slotState[slot][0] = 0;
          }
        }

        // A walk lasts at most four steps, even if the spacing was not reached. Resetting the
        // counter to 0 here makes the even branch below show frame 2 on this last step.
        if (game.slotState[slot][4] == 4) {
          game.slotState[slot][4] = 0;
          game.slotState[slot][0] = 0;
        }

        // Even steps show frame 2. Odd steps show the counter value, 1 or 3. update(16) fires only
        // on even steps, for the current slot, when GameState.enabled[1] is 1.
        if (game.slotState[slot][4] % 2 == 0) {
          if ((GameState.enabled[1] == 1) && (game.current == slot)) {
            game.update(16);
          }

          game.slotState[slot][1] = 2;
        } else {
          game.slotState[slot][1] = game.slotState[slot][4];
        }

        break;
      case 2:
        game.targetDist[1][0] = 0;

        // cursor 2 selects the short tail: three steps of 4 units each, then cursor is cleared and
        // the slot returns to idle, engaged. Otherwise each step moves 15 units and hands off to
        // that tail only when another slot is current. While this slot is current, cursor is not
        // set here, so this branch repeats.
        if (game.cursor == 2) {
          game.slotState[slot][1] = 0;
          game.slotState[slot][3] = -3;

          if (game.slotState[slot][5] == 2) {
            if (game.current == slot) {
              game.advanceTime(4);
            } else {
              game.slotState[slot][2] = game.slotState[slot][2] - 4;
            }
          } else if (game.slotState[slot][5] == 3) {
            if (!game.hasReady(slot)) {
              if (game.current == slot) {
                game.advanceTime(-4);
              } else {
                game.slotState[slot][2] = game.slotState[slot][2] + 4;
              }
            }
          }

          game.slotState[slot][4]++;

          if (game.slotState[slot][4] == 3) {
            game.cursor = 0;
            game.slotState[slot][4] = 0;
            game.slotState[slot][0] = 0;
            game.engaged[1] = true;
          }
        } else {
          game.slotState[slot][3] = 0;

          // The frame follows direction: 10 with flag 2, and 8 with flag 3 even when hasReady
          // blocks the move. Any other flag moves nothing and keeps last step's frame.
          if (game.slotState[slot][5] == 2) {
            if (game.current == slot) {
              game.advanceTime(15);
            } else {
              game.slotState[slot][2] = game.slotState[slot][2] - 15;
            }

            game.slotState[slot][1] = 10;
          } else if (game.slotState[slot][5] == 3) {
            if (!game.hasReady(slot)) {
              if (game.current == slot) {
                game.advanceTime(-15);
              } else {
                game.slotState[slot][2] = game.slotState[slot][2] + 15;
              }
            }

            game.slotState[slot][1] = 8;
          }

          if (game.current == slot) {
            game.update(16);
          }

          // gameOver is inverted on every pass through this branch, so an even number of passes
          // leaves it unchanged.
          if (game.gameOver == true) {
            game.gameOver = false;
          } else {
            game.gameOver = true;
          }

          if (game.current != slot) {
            game.cursor = 2;
            game.engaged[1] = false;
          }
        }

        break;
      case 3:
        // Attack variants count steps in [4] from 1. Each final step clears [0], [4] and [6], so
        // the next call starts idle with variant 0. A variant not listed here only increments the
        // counter and stays in this state.
        game.slotState[slot][3] = 0;
        game.slotState[slot][4]++;

        switch(game.slotState[slot][6]) {
          case 0:
            // Steps 1 to 3 raise position by 4, 8 and 4 (16 in all) unless hasReady holds. Frames
            // run 16, 17, 17, 17, then 0 for steps 5 and 6, and the slot is idle at step 7.
            step = game.slotState[slot][4];

            if (step == 1) {
              if (!game.hasReady(slot)) {
                if (game.current == slot) {
                  game.advanceTime(-4);
                } else {
                  game.slotState[slot][2] = game.slotState[slot][2] + 4;
                }
              }

              game.slotState[slot][1] = 16;
              game.counts[1] = 8;
              game.update(1);
            } else if (step == 2) {
              if (!game.hasReady(slot)) {
                if (game.current == slot) {
                  game.advanceTime(-8);
                } else {
                  game.slotState[slot][2] = game.slotState[slot][2] + 8;
                }
              }

              game.slotState[slot][1] = 17;
              game.counts[1] = 28;
              game.targetDist[1][0] = 1;
              game.targetDist[1][1] = -2;
              game.targetDist[1][2] = -4;
              game.handleAction(slot, 0, 10, 0, 0);
            } else if ((step == 3) || (step == 4)) {
              game.slotState[slot][1] = 17;

              if (step == 3) {
                if (!game.hasReady(slot)) {
                  if (game.current == slot) {
                    game.advanceTime(-4);
                  } else {
                    game.slotState[slot][2] = game.slotState[slot][2] + 4;
                  }
                }
              }

              game.counts[1] = 28;
            } else if ((step == 5) || (step == 6)) {
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
            } else if (step == 7) {
              game.slotState[slot][0] = 0;
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
              game.slotState[slot][4] = 0;
              game.slotState[slot][6] = 0;
              game.engaged[1] = true;
            }

            break;
          case 1:
          case 10:
            step = game.slotState[slot][4];

            if (step == 1) {
              game.slotState[slot][1] = 10;
            } else if (step == 2) {
              game.slotState[slot][1] = 10;
              game.counts[1] = -9;
              game.targetDist[1][0] = 2;
              game.targetDist[1][1] = 7;
              game.targetDist[1][2] = -7;

              // Step 2 records position minus 15 into history[1][1] and order 0, but only while
              // kinds[1] is 0.
              if (game.kinds[1] == 0 ) {
                game.update(11);
                game.history[slot][3] = 0;
                game.history[slot][1] = game.slotState[slot][2] - 15;
                game.kinds[slot] = 1;
                game.orders[slot] = 0;
              }

            } else if (step == 3) {
              game.slotState[slot][1] = 10;
              game.counts[1] = -11;
              game.targetDist[1][0] = 3;
              game.targetDist[1][1] = 10;
              game.targetDist[1][2] = -7;
            } else if (step == 4) {
              game.slotState[slot][1] = 10;
              game.counts[1] = -13;
              game.targetDist[1][0] = 4;
              game.targetDist[1][1] = 13;
              game.targetDist[1][2] = -4;
            } else if ((step == 5) || (step == 6)) {
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
            } else if (step == 7) {
              game.slotState[slot][4] = 0;
              game.slotState[slot][0] = 0;
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
              game.slotState[slot][6] = 0;
              game.engaged[1] = true;

              if (game.defeatFlag == 104) {
                if (game.current == slot) {
                  game.hitTimer = 0;
                  game.comboCount = 0;
                }
              }
            }

            break;
          case 2:
            step = game.slotState[slot][4];

            if ((step == 1) || (step == 2) || (step == 3)) {
              if (step == 1) {
                game.update(15);
              }

              game.slotState[slot][1] = 11;
              game.slotState[slot][3] = 3;
            } else {
              game.slotState[slot][1] = 12;
              game.slotState[slot][3] = 2;
              game.counts[1] = 4;

              if ((step == 7) && (game.kinds[1] == 0)) {
                game.history[slot][3] = 0;
                game.history[slot][1] = game.slotState[slot][2];
                game.kinds[slot] = 1;
                game.orders[slot] = 1;
              } else if (step == 12) {
                game.counts[1] = 0;
                game.slotState[slot][4] = 0;
                game.slotState[slot][0] = 0;
                game.slotState[slot][1] = 0;
                game.slotState[slot][3] = -3;
                game.slotState[slot][6] = 0;
                game.engaged[1] = true;
              }
            }

            // falls through: the case 3 frame logic also runs after this one
          case 3:
            // On fall-through from variant 2, step is re-read from the same counter, which was not
            // incremented again. At step 7, variant 2 has already set kinds[1] to 1 (slot is 1),
            // so the step-7 check below fails and orders keeps the value 1 set there.
            step = game.slotState[slot][4];

            if ((step == 1) || (step == 2) || (step == 3)) {
              if (step == 1) {
                game.update(15);
              }

              game.slotState[slot][1] = 11;
              game.slotState[slot][3] = 3;
            } else {
              game.slotState[slot][1] = 12;
              game.slotState[slot][3] = 2;
              game.counts[1] = 4;

              if ((step == 7) && (game.kinds[1] == 0)) {
                game.history[slot][3] = 0;
                game.kinds[slot] = 1;
                game.orders[slot] = 2;
              } else if (step == 12) {
                game.slotState[slot][4] = 0;
                game.slotState[slot][0] = 0;
                game.slotState[slot][1] = 0;
                game.slotState[slot][3] = -3;
                game.slotState[slot][6] = 0;
                game.counts[1] = 0;
                game.engaged[1] = true;
              }
            }

            break;
          case 4:
          case 5:
            step = game.slotState[slot][4];

            if ((step == 1) || (step == 2) || (step == 3)) {
              game.slotState[slot][1] = 11;
              game.slotState[slot][3] = 3;

              if (step == 3) {
                game.update(15);
              }
            } else if ((step == 4) || (step == 5) || (step == 6)) {
              game.slotState[slot][1] = 12;
              game.slotState[slot][3] = 2;
              game.counts[1] = 4;
            } else {
              game.slotState[slot][1] = 13;
              game.slotState[slot][3] = 2;
              game.counts[1] = -5;

              // Step 10 sets order 3 for variant 4 and order 4 for variant 5, only while kinds[1]
              // is 0. Frames are 11 for steps 1 to 3, 12 for steps 4 to 6, and 13 from step 7
              // until the end at step 20.
              if ((step == 10) && (game.kinds[1] == 0)) {
                game.history[slot][3] = 0;
                game.kinds[slot] = 1;

                if (game.slotState[slot][6] == 4 ) {
                  orderKind = 3;
                } else {
                  orderKind = 4;
                }

                game.orders[slot] = (byte) orderKind;
              } else if (step == 20) {
                game.slotState[slot][4] = 0;
                game.slotState[slot][0] = 0;
                game.slotState[slot][1] = 0;
                game.slotState[slot][3] = -3;
                game.slotState[slot][6] = 0;
                game.counts[1] = 0;
                game.engaged[1] = true;
              }
            }

            break;
          case 6:
          case 8:
            // Steps 1 and 2 raise position by 2 each, with no hasReady check.
            step = game.slotState[slot][4];

            if (step == 1) {
              if (game.current == slot) {
                game.advanceTime(-2);
              } else {
                game.slotState[slot][2] = game.slotState[slot][2] + 2;
              }

              game.slotState[slot][1] = 8;
              game.counts[1] = 4;
              game.update(1);
            } else if (step == 2) {
              if (game.current == slot) {
                game.advanceTime(-2);
              } else {
                game.slotState[slot][2] = game.slotState[slot][2] + 2;
              }

              game.slotState[slot][1] = 9;
              game.counts[1] = 18;
              game.targetDist[1][0] = 0;
              game.targetDist[1][1] = 12;
              game.targetDist[1][2] = -5;
              game.handleAction(slot, 0, 10, 0, 0);
            } else if ((step == 3) || (step == 4) || (step == 5)) {
              game.slotState[slot][1] = 9;
              game.counts[1] = 18;

              // engaged is set on step 3, three steps before this variant ends, not on the final
              // step.
              if (step == 3) {
                game.engaged[1] = true;
              }
            } else if (step == 6) {
              game.slotState[slot][0] = 0;
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
              game.slotState[slot][4] = 0;
              game.slotState[slot][6] = 0;

              if (game.defeatFlag == 104) {
                if (game.current == slot) {
                  game.hitTimer = 0;
                  game.comboCount = 0;
                }
              }
            }

            break;
          case 7:
            step = game.slotState[slot][4];

            // Same frames as variant 0, but step 1 does not move and steps 2 and 3 move 4 and 2
            // with no hasReady check. engaged is set on step 3, and the variant ends at step 6, a
            // step earlier.
            if (step == 1) {
              game.slotState[slot][1] = 16;
              game.counts[1] = 8;
              game.update(1);
            } else if (step == 2) {
              if (game.current == slot) {
                game.advanceTime(-4);
              } else {
                game.slotState[slot][2] = game.slotState[slot][2] + 4;
              }

              game.slotState[slot][1] = 17;
              game.counts[1] = 28;
              game.targetDist[1][0] = 1;
              game.targetDist[1][1] = -2;
              game.targetDist[1][2] = -4;
              game.handleAction(slot, 0, 10, 0, 0);
            } else if (step == 3) {
              game.slotState[slot][1] = 17;

              if (game.current == slot) {
                game.advanceTime(-2);
              } else {
                game.slotState[slot][2] = game.slotState[slot][2] + 2;
              }

              game.counts[1] = 28;
              game.engaged[1] = true;
            } else if ((step == 4) || (step == 5)) {
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
            } else if (step == 6) {
              game.slotState[slot][0] = 0;
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
              game.slotState[slot][4] = 0;
              game.slotState[slot][6] = 0;

              if (game.defeatFlag == 104) {
                if (game.current == slot) {
                  game.hitTimer = 0;
                  game.comboCount = 0;
                }
              }
            }

            break;
          case 9:
            step = game.slotState[slot][4];

            // Step 1 raises position by 8 with no hasReady check. targetDist[1][0] runs 4 to 7
            // over steps 2 to 5, and handleAction fires on step 3.
            if (step == 1) {
              if (game.current == slot) {
                game.advanceTime(-8);
              } else {
                game.slotState[slot][2] = game.slotState[slot][2] + 8;
              }

              game.slotState[slot][1] = 11;
              game.slotState[slot][3] = 3;
            } else if (step == 2) {
              game.slotState[slot][1] = 12;
              game.slotState[slot][3] = 2;
              game.counts[1] = 4;
              game.targetDist[1][0] = 4;
              game.targetDist[1][1] = 15;
              game.targetDist[1][2] = 0;
              game.update(11);
            } else if (step == 3) {
              game.slotState[slot][1] = 12;
              game.slotState[slot][3] = 2;
              game.counts[1] = 4;
              game.targetDist[1][0] = 5;
              game.targetDist[1][1] = 18;
              game.targetDist[1][2] = 0;
              game.handleAction(slot, 0, 8, 1, 0);
            } else if (step == 4) {
              game.slotState[slot][1] = 12;
              game.slotState[slot][3] = 2;
              game.counts[1] = 4;
              game.targetDist[1][0] = 6;
              game.targetDist[1][1] = 12;
              game.targetDist[1][2] = 0;
              game.engaged[1] = true;
            } else if (step == 5) {
              game.slotState[slot][1] = 12;
              game.slotState[slot][3] = 2;
              game.counts[1] = 4;
              game.targetDist[1][0] = 7;
              game.targetDist[1][1] = 8;
              game.targetDist[1][2] = -50;
            } else if (step == 6) {
              game.slotState[slot][1] = 12;
              game.slotState[slot][3] = 2;
              game.counts[1] = 4;
            } else if (step == 7) {
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
            } else if (step == 8) {
              game.slotState[slot][4] = 0;
              game.slotState[slot][0] = 0;
              game.slotState[slot][1] = 0;
              game.slotState[slot][3] = -3;
              game.slotState[slot][6] = 0;

              if (game.defeatFlag == 104) {
                if (game.current == slot) {
                  game.hitTimer = 0;
                  game.comboCount = 0;
                }
              }
            }

            break;
        }

        break;
      case 4:
        // Three steps of frame 5, each lowering position by 2 (6 in all), then idle on the fourth
        // call.
        game.slotState[slot][3] = 0;
        game.slotState[slot][4]++;

        if (game.slotState[slot][4] < 4) {
          game.slotState[slot][1] = 5;

          if (game.current == slot) {
            game.advanceTime(2);
          } else {
            game.slotState[slot][2] = game.slotState[slot][2] - 2;
          }

          if (game.slotState[slot][4] == 1) {
            // The second roll happens only when the first is nonzero. So update(6) needs a nonzero
            // roll then a zero roll, and every other outcome gives update(9).
            if (game.dice.roll(2) == 0) {
              game.update(2);
            } else if (game.dice.roll(2) == 0) {
              game.update(6);
            } else {
              game.update(9);
            }
          } else if (game.slotState[slot][4] == 2) {
            game.targetDist[1][0] = 0;
            game.targetDist[1][1] = 5;
            game.targetDist[1][2] = -18;
          } else if (game.slotState[slot][4] == 3) {
            game.targetDist[1][0] = 1;
            game.targetDist[1][1] = 8;
            game.targetDist[1][2] = -11;
          }
        } else {
          // In this method, only this ending clears [7].
          game.slotState[slot][7] = 0;
          game.slotState[slot][0] = 0;
          game.slotState[slot][1] = 0;
          game.slotState[slot][3] = -3;
          game.slotState[slot][4] = 0;
          game.slotState[slot][6] = 0;
          game.engaged[1] = true;
        }

        break;
      case 5:
        game.slotState[slot][3] = 0;
        game.slotState[slot][4]++;

        if (game.slotState[slot][4] < 4) {
          game.slotState[slot][1] = 15;

          if (game.current == slot) {
            game.advanceTime(2);
          } else {
            game.slotState[slot][2] = game.slotState[slot][2] - 2;
          }

          // targetDist[1][0] runs 11, 12, 13 over steps 1 to 3.
          game.targetDist[1][0] = 10 + game.slotState[slot][4];
        } else {
          game.slotState[slot][0] = 0;
          game.slotState[slot][1] = 0;
          game.slotState[slot][3] = -3;
          game.slotState[slot][4] = 0;
          game.slotState[slot][6] = 0;
          game.engaged[1] = true;
        }

        break;
      case 6:
        // Eight steps: position drops 10, 10, 10, 10, 5, 5, 3, 3 (56 in all). Meanwhile [3]
        // changes by -10, -10, +10, +10, +5, +5, -3, +3, a net +10 from its value on entry, which
        // is not reset. The sequence ends in state 7, not idle.
        game.slotState[slot][4]++;

        if (game.slotState[slot][4] == 1) {
          game.slotState[slot][1] = 6;
          game.slotState[slot][2] = game.slotState[slot][2] - 10;
          game.slotState[slot][3] = game.slotState[slot][3] - 10;
          game.update(9);
        } else if (game.slotState[slot][4] == 2) {
          game.slotState[slot][1] = 6;
          game.slotState[slot][2] = game.slotState[slot][2] - 10;
          game.slotState[slot][3] = game.slotState[slot][3] - 10;
        } else if (game.slotState[slot][4] == 3) {
          game.slotState[slot][1] = 6;
          game.slotState[slot][2] = game.slotState[slot][2] - 10;
          game.slotState[slot][3] = game.slotState[slot][3] + 10;
        } else if (game.slotState[slot][4] == 4) {
          game.slotState[slot][1] = 6;
          game.slotState[slot][2] = game.slotState[slot][2] - 10;
          game.slotState[slot][3] = game.slotState[slot][3] + 10;
        } else if (game.slotState[slot][4] == 5) {
          game.slotState[slot][1] = 6;
          game.slotState[slot][2] = game.slotState[slot][2] - 5;
          game.slotState[slot][3] = game.slotState[slot][3] + 5;
        } else if (game.slotState[slot][4] == 6) {
          game.slotState[slot][1] = 7;
          game.slotState[slot][2] = game.slotState[slot][2] - 5;
          game.slotState[slot][3] = game.slotState[slot][3] + 5;
        } else if (game.slotState[slot][4] == 7) {
          game.slotState[slot][1] = 6;
          game.slotState[slot][2] = game.slotState[slot][2] - 3;
          game.slotState[slot][3] = game.slotState[slot][3] - 3;
        } else if (game.slotState[slot][4] == 8) {
          game.slotState[slot][1] = 7;
          game.slotState[slot][2] = game.slotState[slot][2] - 3;
          game.slotState[slot][3] = game.slotState[slot][3] + 3;
          game.slotState[slot][0] = 7;
          game.slotState[slot][4] = 0;
          game.engaged[1] = true;
        }

        break;
      case 7:
        // Holds frame 7. Nothing in this method leaves state 7.
        game.slotState[slot][1] = 7;
        break;
      case 8:
        game.slotState[slot][4]++;

        // Waits without touching frame or position. The >= test means a counter already at 6 or
        // more exits on the next call.
        if (game.slotState[slot][4] >= 6) {
          game.slotState[slot][0] = 0;
          game.slotState[slot][1] = 0;
          game.slotState[slot][3] = -3;
          game.slotState[slot][4] = 0;
          game.slotState[slot][6] = 0;
          game.engaged[1] = true;
        }

        break;
      case 9:
        // Same as state 5, but without moving: frame 15 for three steps, then idle.
        game.slotState[slot][3] = 0;
        game.slotState[slot][4]++;

        if (game.slotState[slot][4] < 4) {
          game.slotState[slot][1] = 15;
        } else {
          game.slotState[slot][0] = 0;
          game.slotState[slot][1] = 0;
          game.slotState[slot][3] = -3;
          game.slotState[slot][4] = 0;
          game.slotState[slot][6] = 0;
          game.engaged[1] = true;
        }

        break;
    }

    return;
  }
}

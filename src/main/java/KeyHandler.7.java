public class KeyHandler {
    Battle game;

    public void handleKey(int key) {
        // Right soft key skips ahead to the next tutorial checkpoint
        if (key == -7) {
            // The checkpoint jump goes to 15 from step 15 or earlier and to 30 from anything
            // later, with the matching dialog loaded.
            game.phase = 0;
            game.actionFlag = 0;
            if (game.tutorialStep <= 15) {
                game.dialogText = game.dice.loadText("tutorial_8");
                // The dialog text ends with a page count of up to two characters just before its
                // last '$'. For example "...12$" gives 12 and "... 7$" gives 7 after trim. A text
                // with no '$', or one with fewer than two characters before it, throws here.
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.tutorialStep = 15;
            } else {
                game.dialogText = game.dice.loadText("tutorial_16");
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.tutorialStep = 30;
            }
            System.out.println("-----------------");
            System.out.println("asdasd");
            System.out.println("------------------");
        } else if (game.tutorialStep != 0 && game.tutorialStep != 2 && game.tutorialStep != 4 && game.tutorialStep != 6 && game.tutorialStep != 8 && game.tutorialStep != 10 && game.tutorialStep != 12 && game.tutorialStep != 14
                && game.tutorialStep != 15 && game.tutorialStep != 17 && game.tutorialStep != 19 && game.tutorialStep != 21 && game.tutorialStep != 23 && game.tutorialStep != 25 && game.tutorialStep != 27 && game.tutorialStep != 29
                && game.tutorialStep != 30) {
            if ((game.tutorialStep == 18 || game.tutorialStep == 24 && (game.tutorialCount == 1 || game.tutorialCount == 5 || game.choice == 3) || game.tutorialStep == 30)
                    && key == 42 && game.tick == 0 && game.speed2 >= 30 && game.countActiveSlots() > 1) {
                if (game.tutorialStep == 18) {
                    game.choice = 1;
                    game.actionFlag = 1;
                } else if (game.tutorialStep == 24) {
                    if (game.choice == 3) {
                        game.choice = 4;
                        game.actionFlag = 1;
                    } else {
                        game.tutorialCount++;
                    }
                }
                game.update(7);
                game.tick = 1;
                game.speed2 -= 30;
                // The rotation keeps activeOrder and classes in step: classes[slot] always holds
                // the position of that slot in activeOrder. Reassigning one without the other
                // would desync the turn order.
                if (game.countActiveSlots() == 3) {
                    // codes[0] is used as scratch space to hold the last slot while the three
                    // entries shift right by one. For example order [A,B,C] becomes [C,A,B], and
                    // each slot's timer value at index 2 moves along with its position.
                    game.codes[0] = game.activeOrder[2];
                    int swap = game.slotState[game.activeOrder[2]][2];
                    game.slotState[game.activeOrder[2]][2] = game.slotState[game.activeOrder[0]][2];
                    game.slotState[game.activeOrder[0]][2] = game.slotState[game.activeOrder[1]][2];
                    game.slotState[game.activeOrder[1]][2] = swap;
                    game.activeOrder[2] = game.activeOrder[1];
                    game.classes[game.activeOrder[1]] = 2;
                    game.activeOrder[1] = game.activeOrder[0];
                    game.classes[game.activeOrder[0]] = 1;
                    game.activeOrder[0] = game.codes[0];
                    game.classes[game.activeOrder[0]] = 0;
                } else if (game.countActiveSlots() == 2) {
                    // With two active slots the rotation is a plain swap of order positions 0 and
                    // 1 and of their timer values at index 2.
                    game.codes[0] = game.activeOrder[1];
                    int swap = game.slotState[game.activeOrder[1]][2];
                    game.slotState[game.activeOrder[1]][2] = game.slotState[game.activeOrder[0]][2];
                    game.slotState[game.activeOrder[0]][2] = swap;
                    game.activeOrder[1] = game.activeOrder[0];
                    game.classes[game.activeOrder[0]] = 1;
                    game.activeOrder[0] = game.codes[0];
                    game.classes[game.activeOrder[0]] = 0;
                }
                // After rotating, the slot at lastIndex becomes current again, so the player keeps
                // the same order position but now controls a different slot.
                game.current = game.activeOrder[game.lastIndex];
                game.classes[game.current] = game.lastIndex;
                int keyIndex = 0;
                if (game.lastIndex == 0) {
                    // Each order position has a fixed timer target: 60 for position 0, 25 for
                    // position 1 and -10 for position 2. advanceTime gets the difference, and the
                    // slot is then set to exactly the target. For example a value of 40 at
                    // position 0 gives a delta of 20.
                    int delta = 60 - game.slotState[game.current][2];
                    game.advanceTime(delta);
                    game.slotState[game.current][2] += delta;
                } else if (game.lastIndex == 1) {
                    int delta = 25 - game.slotState[game.current][2];
                    game.advanceTime(delta);
                    game.slotState[game.current][2] += delta;
                } else if (game.lastIndex == 2) {
                    int delta = -10 - game.slotState[game.current][2];
                    game.advanceTime(delta);
                    game.slotState[game.current][2] += delta;
                }
                // The extra -2 is applied after the target adjustment and is not added back to
                // slotState, so the shared clock ends 2 behind the slot's target.
                game.advanceTime(-2);
            } else if (game.tutorialStep != 26 && game.tutorialStep != 30 || key != 35 || game.countActiveSlots() <= 1) {
                if ((game.tutorialStep == 13 || game.tutorialStep == 15) && key == 48) {
                    // Each of the two item pairs is tried in turn, and only the first active slot
                    // that can use it consumes it. A findItemSlot result of 99 means there is
                    // nothing to use. The method returns after the first successful use, so at
                    // most one item is spent per press.
                    for (int pair = 0; pair < 2; pair++) {
                        int itemSlot = game.findItemSlot(pair);
                        int found = 0;
                        if (itemSlot != 99) {
                            for (int k = 0; k < 3; k++) {
                                if (GameState.enabled[game.activeOrder[k]] == 1 && game.slotState[game.activeOrder[k]][0] != 6 && game.slotState[game.activeOrder[k]][0] != 7
                                        && game.pairsA[game.activeOrder[k]][pair] == 1) {
                                    game.useSlotItem(game.activeOrder[k], 0, itemSlot);
                                    found = 1;
                                    game.choice = 1;
                                    game.actionFlag = 1;
                                    break;
                                }
                            }
                        }
                        if (found != 0) {
                            return;
                        }
                    }
                } else if (game.tutorialStep != 28 && game.tutorialStep != 30 || key != 51 && key != 57) {
                    if (game.tutorialStep == 30 && key == -6) {
                        game.playSound("/sound/menu_select.wav", false, 1);
                        game.phase2 = 0;
                        game.menuRow = 0;
                        game.target = 0;
                        game.menuScroll = 0;
                        game.phase = 0;
                        game.subState = 104;
                        game.defeatFlag = 23;
                    } else if (game.current == 0) {
                        if (game.engaged[0] && key == -2) {
                            // codesTable[0] steps up and is capped at 2. Codes 3 and 4 are set by
                            // other keys and block this step. A slot in state 2 cannot change its
                            // code.
                            if (game.codesTable[0] != 3 && game.codesTable[0] != 4 && game.slotState[0][0] != 2) {
                                game.codesTable[0]++;
                                if (game.codesTable[0] > 2) {
                                    game.codesTable[0] = 2;
                                }
                                game.slotState[0][7] = 0;
                                if (game.tutorialStep == 11) {
                                    game.choice = game.codesTable[0];
                                } else if (game.tutorialStep == 9) {
                                    if (game.codesTable[0] == 1) {
                                        game.choice = 1;
                                    } else if (game.codesTable[0] == 2) {
                                        game.choice = 0;
                                    }
                                }
                            }
                        } else if (game.engaged[0] && key == -1) {
                            // In state 3, an action value of 2 to 4 can be cancelled into 9. The
                            // same key otherwise selects code 3 only while no other code is
                            // active.
                            if (game.slotState[0][0] == 3 && (game.slotState[0][6] == 2 || game.slotState[0][6] == 3 || game.slotState[0][6] == 4)) {
                                if (game.slotState[0][6] == 4 && game.tutorialStep == 7) {
                                    game.choice = 5;
                                }
                                game.slotState[0][4] = 0;
                                game.slotState[0][6] = 9;
                                game.engaged[0] = false;
                            } else if (game.codesTable[0] != 1 && game.codesTable[0] != 2 && game.codesTable[0] != 4 && game.slotState[0][0] != 2) {
                                game.codesTable[0] = 3;
                                game.slotState[0][7] = 0;
                            }
                        } else if (game.engaged[0] && key == -3) {
                            if (game.slotState[0][6] == 0) {
                                // A second press in the same direction within 0..3 frames (index
                                // 4) promotes state 1 to state 2. Slot 1 uses the narrower window
                                // of frame 0 or 3.
                                if (game.slotState[0][0] == 1 && game.slotState[0][5] == 2 && game.slotState[0][4] >= 0 && game.slotState[0][4] <= 3) {
                                    game.slotState[0][0] = 2;
                                    game.slotState[0][4] = 0;
                                    game.slotState[0][5] = 2;
                                } else if (game.slotState[0][0] == 2 && game.slotState[0][5] == 3) {
                                    game.cursor = 2;
                                    game.engaged[0] = false;
                                } else if (game.slotState[0][0] != 2) {
                                    if (game.codesTable[0] == 2) {
                                        game.slotState[0][0] = 9;
                                        game.slotState[0][4] = 0;
                                        game.engaged[0] = false;
                                        if (game.tutorialStep == 11) {
                                            game.choice = 3;
                                            game.actionFlag = 1;
                                        }
                                    } else {
                                        game.slotState[0][5] = 2;
                                        game.slotState[0][0] = 1;
                                    }
                                }
                            }
                        } else if (game.engaged[0] && key == -4) {
                            if (game.slotState[0][6] == 0) {
                                if (game.slotState[0][0] == 1 && game.slotState[0][5] == 3 && game.slotState[0][4] >= 0 && game.slotState[0][4] <= 3) {
                                    game.slotState[0][0] = 2;
                                    game.slotState[0][4] = 0;
                                    game.slotState[0][5] = 3;
                                    if (game.tutorialStep == 1) {
                                        game.choice = 2;
                                        game.actionFlag = 1;
                                    } else if (game.tutorialStep == 3) {
                                        game.choice = 2;
                                    }
                                } else if (game.slotState[0][0] == 2 && game.slotState[0][5] == 2) {
                                    game.cursor = 2;
                                    game.engaged[0] = false;
                                } else if (game.slotState[0][0] != 2) {
                                    game.slotState[0][5] = 3;
                                    game.slotState[0][0] = 1;
                                    // engaged[0] is already known to be true inside this branch,
                                    // so only the code check matters here.
                                    if (game.engaged[0] && game.codesTable[0] == 1) {
                                        game.codesTable[0] = 4;
                                        game.slotState[0][7] = 0;
                                    }
                                    if (game.tutorialStep == 1 || game.tutorialStep == 3) {
                                        game.choice = 1;
                                    }
                                }
                            } else if (game.slotState[0][0] == 3
                                    && (game.slotState[0][6] == 2 || game.slotState[0][6] == 3 || game.slotState[0][6] == 4 || game.slotState[0][6] == 9)) {
                                if (game.slotState[0][6] == 9 && game.tutorialStep == 7) {
                                    game.choice = 6;
                                    game.actionFlag = 1;
                                }
                                game.slotState[0][4] = 0;
                                game.slotState[0][6] = 10;
                                game.engaged[0] = false;
                            }
                        } else if (game.engaged[0] && key == -5) {
                            if (game.tutorialStep == 31 && game.actionFlag == 1) {
                                game.actionFlag = 2;
                            }
                            // Confirm in state 2 facing direction 3 starts action 0 in state 3.
                            // Any other direction sends the cursor to 2. The slot disengages
                            // either way.
                            if (game.slotState[0][0] == 2) {
                                if (game.slotState[0][5] == 3) {
                                    game.slotState[0][0] = 3;
                                    game.slotState[0][4] = 0;
                                    game.slotState[0][6] = 0;
                                    if (game.tutorialStep == 3) {
                                        game.choice = 3;
                                        game.actionFlag = 1;
                                    }
                                } else {
                                    game.cursor = 2;
                                }
                                game.engaged[0] = false;
                            } else if (game.codesTable[0] == 1 && GameState.STATE_ACTIVE[0][0] != 0) {
                                game.slotState[0][0] = 3;
                                game.slotState[0][4] = 0;
                                game.slotState[0][6] = 5;
                                game.engaged[0] = false;
                                if (game.tutorialStep == 9) {
                                    game.choice = 2;
                                    game.actionFlag = 1;
                                }
                            } else if (game.slotState[0][6] == 0) {
                                game.slotState[0][0] = 3;
                                game.slotState[0][4] = 0;
                                game.slotState[0][6] = 1;
                                game.engaged[0] = false;
                                if (game.tutorialStep == 5 || game.tutorialStep == 7) {
                                    game.choice = 1;
                                } else if (game.tutorialStep == 24) {
                                    if (game.choice == 0) {
                                        game.choice = 1;
                                    } else {
                                        game.tutorialCount++;
                                    }
                                }
                            } else if (game.slotState[0][0] == 3 && game.slotState[0][6] == 1) {
                                game.slotState[0][4] = 0;
                                game.slotState[0][6] = 2;
                                game.engaged[0] = false;
                                if (game.tutorialStep == 5 || game.tutorialStep == 7) {
                                    game.choice = 2;
                                } else if (game.tutorialStep == 24) {
                                    if (game.choice == 1) {
                                        game.choice = 2;
                                    } else {
                                        game.tutorialCount++;
                                    }
                                }
                            } else if (game.slotState[0][0] == 3 && game.slotState[0][6] == 2) {
                                game.slotState[0][4] = 0;
                                game.slotState[0][6] = 3;
                                game.engaged[0] = false;
                                if (game.tutorialStep == 5 || game.tutorialStep == 7) {
                                    game.choice = 3;
                                } else if (game.tutorialStep == 24) {
                                    // At step 24 the tutorial only advances its choice once
                                    // tutorialCount reaches 8. Until then each press just counts
                                    // up.
                                    if (game.tutorialCount == 8) {
                                        game.choice = 3;
                                    } else {
                                        game.tutorialCount++;
                                    }
                                }
                            } else if (game.slotState[0][0] == 3 && game.slotState[0][6] == 3) {
                                game.slotState[0][4] = 0;
                                game.slotState[0][6] = 4;
                                game.engaged[0] = false;
                                if (game.tutorialStep == 5) {
                                    game.choice = 4;
                                    game.actionFlag = 1;
                                } else if (game.tutorialStep == 7) {
                                    game.choice = 4;
                                }
                            }
                        }
                    } else if (game.current == 1) {
                        if (game.engaged[1] && key == -2) {
                            // Slot 1 has codes up to 5. Codes 3, 4 and 5 are set by other keys,
                            // and this one caps at 2 just as slot 0 does.
                            if (game.codesTable[1] != 3 && game.codesTable[1] != 4 && game.codesTable[1] != 5 && game.slotState[1][0] != 2) {
                                game.codesTable[1]++;
                                if (game.codesTable[1] > 2) {
                                    game.codesTable[1] = 2;
                                }
                                game.slotState[1][7] = 0;
                            }
                        } else if (game.engaged[1] && key == -1) {
                            if (game.slotState[1][0] == 3 && (game.slotState[1][6] == 7 || game.slotState[1][6] == 8)) {
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 9;
                                game.engaged[1] = false;
                                if (game.tutorialStep == 22) {
                                    game.choice = 4;
                                }
                            } else if (game.codesTable[1] != 1 && game.codesTable[1] != 2 && game.codesTable[1] != 5 && game.slotState[1][0] != 2) {
                                // The code picked depends on the current one: 0 becomes 3 and
                                // anything else becomes 4.
                                if (game.codesTable[1] == 0) {
                                    game.codesTable[1] = 3;
                                } else {
                                    game.codesTable[1] = 4;
                                }
                                game.slotState[1][7] = 0;
                            }
                        } else if (game.engaged[1] && key == -3) {
                            if (game.slotState[1][6] == 0) {
                                if (game.slotState[1][0] == 1 && game.slotState[1][5] == 2 && (game.slotState[1][4] == 0 || game.slotState[1][4] == 3)) {
                                    game.slotState[1][0] = 2;
                                    game.slotState[1][5] = 2;
                                    game.slotState[1][4] = 0;
                                } else if (game.slotState[1][0] == 2 && game.slotState[1][5] == 3) {
                                    game.cursor = 2;
                                    game.engaged[1] = false;
                                } else if (game.slotState[1][0] != 2) {
                                    if (game.codesTable[1] == 2) {
                                        game.slotState[1][0] = 9;
                                        game.slotState[1][4] = 0;
                                        game.engaged[1] = false;
                                    } else {
                                        game.slotState[1][5] = 2;
                                        game.slotState[1][0] = 1;
                                    }
                                }
                            }
                        } else if (game.engaged[1] && key == -4) {
                            if (game.slotState[1][6] == 0) {
                                if (game.slotState[1][0] == 1 && game.slotState[1][5] == 3 && (game.slotState[1][4] == 0 || game.slotState[1][4] == 3)) {
                                    game.slotState[1][0] = 2;
                                    game.slotState[1][4] = 0;
                                    game.slotState[1][5] = 3;
                                } else if (game.slotState[1][0] == 2 && game.slotState[1][5] == 2) {
                                    game.cursor = 2;
                                    game.engaged[1] = false;
                                } else if (game.slotState[1][0] != 2) {
                                    game.slotState[1][5] = 3;
                                    game.slotState[1][0] = 1;
                                    if (game.engaged[1] && game.codesTable[1] == 1) {
                                        game.codesTable[1] = 5;
                                        game.slotState[1][7] = 0;
                                    }
                                }
                            } else if (game.slotState[1][0] == 3 && (game.slotState[1][6] == 7 || game.slotState[1][6] == 8 || game.slotState[1][6] == 9)) {
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 10;
                                game.engaged[1] = false;
                                if (game.tutorialStep == 22) {
                                    game.choice = 5;
                                    game.actionFlag = 1;
                                }
                            }
                        } else if (game.engaged[1] && key == -5) {
                            if (game.tutorialStep == 31 && game.actionFlag == 1) {
                                game.actionFlag = 2;
                            }
                            if (game.slotState[1][0] == 2) {
                                if (game.slotState[1][5] == 3) {
                                    game.slotState[1][0] = 3;
                                    game.slotState[1][4] = 0;
                                    game.slotState[1][6] = 0;
                                } else {
                                    game.cursor = 2;
                                }
                                game.engaged[1] = false;
                            } else if (game.codesTable[1] == 1 && GameState.STATE_ACTIVE[1][0] != 0 && GameState.buffer2[1] >= game.getWeaponPower(1, GameState.STATE_ACTIVE[1][1], 1)) {
                                game.slotState[1][0] = 3;
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 1;
                                game.engaged[1] = false;
                            } else if (game.codesTable[1] == 2 && GameState.STATE_ACTIVE[1][6] != 0 && GameState.buffer2[1] >= game.getWeaponPower(1, GameState.STATE_ACTIVE[1][7], 3)) {
                                game.slotState[1][0] = 3;
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 3;
                                game.engaged[1] = false;
                            } else if (game.codesTable[1] == 3 && GameState.STATE_ACTIVE[1][3] != 0 && GameState.buffer2[1] >= game.getWeaponPower(1, GameState.STATE_ACTIVE[1][4], 2)) {
                                game.slotState[1][0] = 3;
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 2;
                                game.engaged[1] = false;
                            } else if (game.codesTable[1] == 4 && GameState.STATE_ACTIVE[1][9] != 0 && GameState.buffer2[1] >= game.getWeaponPower(1, GameState.STATE_ACTIVE[1][10], 4)) {
                                game.slotState[1][0] = 3;
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 4;
                                game.engaged[1] = false;
                            } else if (game.codesTable[1] == 5 && GameState.STATE_ACTIVE[1][12] != 0 && GameState.buffer2[1] >= game.getWeaponPower(1, GameState.STATE_ACTIVE[1][13], 5)) {
                                game.slotState[1][0] = 3;
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 5;
                                game.engaged[1] = false;
                            } else if (game.slotState[1][6] == 0) {
                                game.slotState[1][4] = 0;
                                game.slotState[1][0] = 3;
                                game.slotState[1][6] = 6;
                                game.engaged[1] = false;
                                if (game.tutorialStep == 20 || game.tutorialStep == 22 || game.tutorialStep == 24) {
                                    if (game.tutorialStep == 24 && game.choice != 0) {
                                        game.tutorialCount++;
                                    } else {
                                        game.choice = 1;
                                    }
                                }
                            } else if (game.slotState[1][0] == 3 && game.slotState[1][6] == 6) {
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 7;
                                game.engaged[1] = false;
                                if (game.tutorialStep == 20 || game.tutorialStep == 22 || game.tutorialStep == 24) {
                                    if (game.tutorialStep == 24 && game.choice != 1) {
                                        game.tutorialCount++;
                                    } else {
                                        game.choice = 2;
                                    }
                                }
                            } else if (game.slotState[1][0] == 3 && game.slotState[1][6] == 7) {
                                game.slotState[1][4] = 0;
                                game.slotState[1][6] = 8;
                                game.engaged[1] = false;
                                if (game.tutorialStep == 20) {
                                    game.choice = 3;
                                    game.actionFlag = 1;
                                } else if (game.tutorialStep == 22) {
                                    game.choice = 3;
                                } else if (game.tutorialStep == 24) {
                                    if (game.tutorialCount == 8) {
                                        game.choice = 3;
                                    } else {
                                        game.tutorialCount++;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (game.tutorialStep == 28) {
                        game.choice = 1;
                        game.actionFlag = 1;
                    }
                    // Key 51 picks table column 0 and key 57 picks column 1.
                    int keyIndex = 0;
                    if (key == 51) {
                        keyIndex = 0;
                    } else if (key == 57) {
                        keyIndex = 1;
                    }
                    // The assist always goes to a different slot: order position 1 if the current
                    // slot leads, otherwise position 0. That slot must be engaged, enabled, and
                    // not in state 6 or 7.
                    if (game.classes[game.current] == 0) {
                        if (game.engaged[game.activeOrder[1]] && GameState.enabled[game.activeOrder[1]] == 1 && game.slotState[game.activeOrder[1]][0] != 6 && game.slotState[game.activeOrder[1]][0] != 7) {
                            game.engaged[game.activeOrder[1]] = false;
                            game.slotState[game.activeOrder[1]][0] = 3;
                            game.slotState[game.activeOrder[1]][4] = 0;
                            // A table entry e selects a STATE_ACTIVE triple starting at (e-1)*3,
                            // so entry 2 reads columns 3 and 4. A zero entry or an inactive triple
                            // gives action 0.
                            if (GameState.table[game.activeOrder[1]][keyIndex] == 0 || GameState.STATE_ACTIVE[game.activeOrder[1]][(GameState.table[game.activeOrder[1]][keyIndex] - 1) * 3] == 0) {
                                game.slotState[game.activeOrder[1]][6] = 0;
                            } else if (game.activeOrder[1] == 2 && GameState.table[game.activeOrder[1]][keyIndex] - 1 == 2
                                    && GameState.scores[2] >= game.getWeaponPower(2, GameState.STATE_ACTIVE[2][(GameState.table[2][keyIndex] - 1) * 3 + 1], GameState.table[2][keyIndex])) {
                                game.slotState[game.activeOrder[1]][6] = GameState.table[game.activeOrder[1]][keyIndex] - 1 + (game.activeOrder[1] == 0 ? 5 : 1);
                            } else if (game.activeOrder[1] == 2 && GameState.table[game.activeOrder[1]][keyIndex] - 1 == 2 || GameState.buffer2[game.activeOrder[1]] < game.getWeaponPower(game.activeOrder[1],
                                    GameState.STATE_ACTIVE[game.activeOrder[1]][(GameState.table[game.activeOrder[1]][keyIndex] - 1) * 3 + 1], GameState.table[game.activeOrder[1]][keyIndex])) {
                                game.slotState[game.activeOrder[1]][6] = 0;
                            } else {
                                game.slotState[game.activeOrder[1]][6] = GameState.table[game.activeOrder[1]][keyIndex] - 1 + (game.activeOrder[1] == 0 ? 5 : 1);
                            }
                        }
                    } else if ((game.classes[game.current] == 1 || game.classes[game.current] == 2) && game.engaged[game.activeOrder[0]] && GameState.enabled[game.activeOrder[0]] == 1
                            && game.slotState[game.activeOrder[0]][0] != 6 && game.slotState[game.activeOrder[0]][0] != 7) {
                        game.engaged[game.activeOrder[0]] = false;
                        game.slotState[game.activeOrder[0]][0] = 3;
                        game.slotState[game.activeOrder[0]][4] = 0;
                        if (GameState.table[game.activeOrder[0]][keyIndex] == 0 || GameState.STATE_ACTIVE[game.activeOrder[0]][(GameState.table[game.activeOrder[0]][keyIndex] - 1) * 3] == 0) {
                            game.slotState[game.activeOrder[0]][6] = 0;
                        } else if (game.activeOrder[0] == 2 && GameState.table[game.activeOrder[0]][keyIndex] - 1 == 2
                                && GameState.scores[2] >= game.getWeaponPower(2, GameState.STATE_ACTIVE[2][(GameState.table[2][keyIndex] - 1) * 3 + 1], GameState.table[2][keyIndex])) {
                            game.slotState[game.activeOrder[0]][6] = GameState.table[game.activeOrder[0]][keyIndex] - 1 + (game.activeOrder[0] == 0 ? 5 : 1);
                        } else if (game.activeOrder[0] == 2 && GameState.table[game.activeOrder[0]][keyIndex] - 1 == 2 || GameState.buffer2[game.activeOrder[0]] < game.getWeaponPower(game.activeOrder[0],
                                GameState.STATE_ACTIVE[game.activeOrder[0]][(GameState.table[game.activeOrder[0]][keyIndex] - 1) * 3 + 1], GameState.table[game.activeOrder[0]][keyIndex])) {
                            game.slotState[game.activeOrder[0]][6] = 0;
                        } else {
                            game.slotState[game.activeOrder[0]][6] = GameState.table[game.activeOrder[0]][keyIndex] - 1 + (game.activeOrder[0] == 0 ? 5 : 1);
                        }
                    }
                }
            } else {
                if (game.tutorialStep == 26) {
                    game.choice = 1;
                    game.actionFlag = 1;
                }
                // lastIndex cycles 0, 1, 2 and skips any slot that is disabled or in state 6 or 7.
                // This loops forever if no slot qualifies, but the branch is only reached with
                // more than one active slot.
                do {
                    game.lastIndex++;
                    if (game.lastIndex > 2) {
                        game.lastIndex = 0;
                    }
                } while (GameState.enabled[game.activeOrder[game.lastIndex]] != 1 || game.slotState[game.activeOrder[game.lastIndex]][0] == 6 || game.slotState[game.activeOrder[game.lastIndex]][0] == 7);
                game.current = game.activeOrder[game.lastIndex];
                game.classes[game.current] = game.lastIndex;
                int keyIndex = 0;
                if (game.lastIndex == 0) {
                    int delta = 60 - game.slotState[game.current][2];
                    game.advanceTime(delta);
                    game.slotState[game.current][2] += delta;
                } else if (game.lastIndex == 1) {
                    int delta = 25 - game.slotState[game.current][2];
                    game.advanceTime(delta);
                    game.slotState[game.current][2] += delta;
                } else if (game.lastIndex == 2) {
                    int delta = -10 - game.slotState[game.current][2];
                    game.advanceTime(delta);
                    game.slotState[game.current][2] += delta;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
            }
        } else if (key != -5 && key != -2) {
            // At steps 15 and 30, the left and right keys toggle actionFlag between 0 and 1.
            if ((game.tutorialStep == 15 || game.tutorialStep == 30) && (key == -3 || key == -4)) {
                if (game.actionFlag == 0) {
                    game.actionFlag = 1;
                } else {
                    game.actionFlag = 0;
                }
            }
        } else {
            // Confirm advances one dialog page. The checkpoint steps 15 and 30 skip paging and
            // just move to the next step.
            game.finished = false;
            game.busy = false;
            if (game.tutorialStep == 15 || game.tutorialStep == 30) {
                game.tutorialStep++;
                game.busy = true;
            } else {
                game.phase++;
                game.playSound("/sound/menu_move.wav", false, 1);
                // After the last page, the next step's text is loaded only for the checkpoints.
                // Other steps leave dialogText null.
                if (game.phase >= game.dialogIndex) {
                    game.dialogText = null;
                    game.phase = 0;
                    game.tutorialStep++;
                    if (game.tutorialStep == 15) {
                        game.dialogText = game.dice.loadText("tutorial_8");
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    } else if (game.tutorialStep == 30) {
                        game.dialogText = game.dice.loadText("tutorial_16");
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    } else if (game.tutorialStep == 28) {
                        // Step 28 opens the assist menu on table column 0, because phase2 - 2
                        // equals 0.
                        game.phase2 = 2;
                        game.selected = game.classes[0];
                        game.target = GameState.table[game.activeOrder[game.selected]][game.phase2 - 2];
                        game.subState = 104;
                        game.defeatFlag = 26;
                    }
                }
                game.busy = true;
            }
        }
    }
}

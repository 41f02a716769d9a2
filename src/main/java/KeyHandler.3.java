/**
 * Routes key codes for the battle/shop screens; every handler only mutates the shared Battle state
 * and sets busy so the next frame redraws.
 */
public class KeyHandler {

    Battle game;

    /**
     * Advances the dialog one page on confirm. When phase reaches dialogIndex the dialog closes,
     * defeatFlag takes the queued pendingCount, and stage-specific events may start a new
     * exchange.
     */
    public void tickTransition(int action) {
        if ((action == -5)) {
            game.finished = false;
            game.phase++;
            if (game.phase >= game.dialogIndex) {
                // Dialog finished: reset it and apply stage-specific follow-ups.
                game.dialogText = null;
                game.phase = 0;
                game.dragState = 0;
                // Must run before the stage branches, because those branches may overwrite
                // defeatFlag with 9 or 47.
                game.defeatFlag = game.pendingCount;
                if (GameState.stage == 7 && GameState.flags[5] == 2) {
                    game.table[18][24] = 0;
                }
                else if (GameState.stage == 9 && game.quantity == 11
                        && GameState.flags[9] == 1) {
                    GameState.flags[9] = 2;
                    game.quantity = 0;
                }
                else if (GameState.stage == 9 && game.quantity == 11
                         && GameState.act >= 3) {
                    // phase2 1 means a yes/no prompt was answered: cursor 0 (yes) opens a new two-
                    // or three-page exchange and queues defeatFlag 6 after it; otherwise the
                    // choice is dropped. Any other phase2 sets up the prompt (11 or 2) and
                    // switches to screen 47.
                    if (game.phase2 == 1) {
                        if (game.cursor == 0) {
                            game.phase = 0; game.finished = false; game.busy = false;
                            game.code = GameState.stage; game.bonus = 99;
                            game.dialogIndex = 2; game.dragX = 2;
                            game.pendingCount = 6; game.defeatFlag = 9;
                            game.busy = true;
                            game.game.playSound(300, 83);
                        } else {
                            game.cursor = 0;
                        }
                        game.phase2 = 0;
                    } else {
                        game.phase2 = 11; game.defeatFlag = 47;
                    }
                    game.quantity = 0;
                }
                else if (GameState.stage == 9 && game.quantity == 2
                         && GameState.act >= 5) {
                    if (game.phase2 == 1) {
                        if (game.cursor == 0) {
                            game.phase = 0; game.finished = false; game.busy = false;
                            game.code = GameState.stage; game.bonus = 99;
                            game.dialogIndex = 3; game.dragX = 3;
                            game.pendingCount = 6; game.defeatFlag = 9;
                            game.busy = true;
                            game.game.playSound(300, 84);
                        } else {
                            game.cursor = 0;
                        }
                        game.phase2 = 0;
                    } else {
                        game.phase2 = 2; game.defeatFlag = 47;
                    }
                    game.quantity = 0;
                }
                else if (GameState.stage == 12 && game.quantity == 11
                         && GameState.act >= 3) {
                    if (game.phase2 == 1) {
                        if (game.cursor == 0) {
                            game.phase = 0; game.finished = false; game.busy = false;
                            game.code = GameState.stage; game.bonus = 99;
                            game.dialogIndex = 3; game.dragX = 3;
                            game.pendingCount = 6; game.defeatFlag = 9;
                            game.busy = true;
                            game.game.playSound(300, 82);
                        } else {
                            game.cursor = 0;
                        }
                        game.phase2 = 0;
                    } else {
                        game.phase2 = 11; game.defeatFlag = 47;
                    }
                    game.quantity = 0;
                }
                else if (GameState.stage == 21 && game.quantity == 2
                         && GameState.act >= 5) {
                    if (game.phase2 == 1) {
                        if (game.cursor == 0) {
                            game.phase = 0; game.finished = false; game.busy = false;
                            game.code = GameState.stage; game.bonus = 99;
                            game.dialogIndex = 2; game.dragX = 2;
                            game.pendingCount = 6; game.defeatFlag = 9;
                            game.busy = true;
                            game.game.playSound(300, 81);
                        } else {
                            game.cursor = 0;
                        }
                        game.phase2 = 0;
                    } else {
                        game.phase2 = 2; game.defeatFlag = 47;
                    }
                    game.quantity = 0;
                }
                // Set even when a new exchange was just started above, which cleared it first.
                game.finished = true;
            }
            // Set on every confirm, including pages that do not end the dialog.
            game.busy = true;
        }
    }

    /**
     * Confirm in phase2 0 adds the current code's item if one is available, else shows the
     * unavailable notice (phase2 1); confirm again dismisses it.
     */
    public void handleSelectKey(int action) {
        if ((action == -5) || (action == -6)) {
            if (game.phase2 == 0) {
                if (game.hasAvailableItem(game.code)) {
                    game.addItem(game.code, false);
                    game.defeatFlag = 5;
                } else {
                    game.phase2 = 1;
                }
            } else {
                game.phase2 = 0;
                game.defeatFlag = 5;
            }
            // In mode 1 the dice state is reset to 2/2/2 after every change, the same sequence
            // used after purchases.
            if (game.mode == 1) {
                game.dice.clear();
                game.dice.setValue((short) 2);
                game.dice.setRange((short) 2);
                game.dice.setTarget((short) 2);
            }
            game.busy = true;
        }
    }

    /**
     * Cursor 0 on confirm starts the tutorial dialog and queues screen 104 after it; cursor 1
     * leaves for screen 5.
     */
    public void handleTutorialKey(int action) {
        if ((action == -5)) {
            game.finished = false;
            if (game.cursor == 0) {
                game.dialogText = game.dice.loadText("tutorial_0");
                // The dialog length is stored as two digits right before the last '$'.
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                        game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$'))
                        .trim());
                game.pendingCount = 104;
                game.defeatFlag = 2;
            } else {
                game.cursor = 0;
                game.defeatFlag = 5;
            }
            game.busy = true;
        } // Toggle cursor
        else if ((game.phase2 == 0) && ((action == -3) || (action == -4))) {
            game.finished = false;
            game.cursor = (game.cursor == 0) ? 1 : 0;
            game.busy = true;
        } // Cancel
        else if (((game.phase2 != 1)) && (action == -7)) {
            game.finished = false;
            game.cursor = 0;
            game.defeatFlag = 5;
            game.busy = true;
        }
    }

    public void handleActionKey(int action) {
        if ((action == -5)) { // Activate selected action
            if (game.phase2 == 0) {
                game.finished = false;
                if (game.cursor == 0) {
                    // Price per stage: 200, 500, 1000, 3000 gold. Any other stage is never blocked
                    // and pays nothing.
                    if (((GameState.stage == 0) && (GameState.gold < 200))
                            || ((GameState.stage == 9) && (GameState.gold < 500))
                            || ((GameState.stage == 12) && (GameState.gold < 1000))
                            || ((GameState.stage == 15) && (GameState.gold < 3000))) {
                        // phase2 3 is the not-enough-gold notice; confirming it leaves via
                        // advanceTime.
                        game.phase2 = 3;
                    } else {
                        // Positions are recomputed from base values plus stats 5 and 6 summed over
                        // slots for each of the three party members, before gold is taken.
                        for (int i = 0; i < 3; i++) {
                            GameState.posX[i] = (short) (GameState.baseX[i] + game
                                    .sumStatOverSlots(i, 5));
                            GameState.posY[i] = (short) (GameState.baseY[i] + game
                                    .sumStatOverSlots(i, 6));
                        }
                        if (GameState.stage == 0) {
                            GameState.gold -= 200;
                        } else if (GameState.stage == 9) {
                            GameState.gold -= 500;
                        } else if (GameState.stage == 12) {
                            GameState.gold -= 1000;
                        } else if (GameState.stage == 15) {
                            GameState.gold -= 3000;
                        }
                        if (game.mode == 1) {
                            game.dice.clear();
                            game.dice.setValue((short) 2);
                            game.dice.setRange((short) 2);
                            game.dice.setTarget((short) 2);
                        }
                        game.phase2 = 1;
                    }

                } else { // talk
                    game.phase2 = 0;
                    game.cursor = 0;
                    game.phase = 0;

                    game.dialogText = game.dice.loadText("talk_" + GameState.stage + "_"
                            + GameState.chapter + "_" + 0 + "_" + 2);
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                            game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                    .lastIndexOf('$')).trim());
                    GameState.flags[0] = 1;
                    game.pendingCount = 5;
                    game.defeatFlag = 8;
                }
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                game.phase2 = 0;
                game.cursor = 0;
                game.phase = 0;

                if (GameState.stage == 9 && GameState.act == 2 && GameState.scene == 8) {
                    // Order matters: handleKey and reset run before the scenario text loads, and
                    // phase is cleared again after handleKey.
                    game.handleKey(0, (byte) 111);
                    game.phase = 0;
                    game.reset();
                    game.clampScroll(2, 32, 5);
                    game.dialogText = game.dice.loadText("scenario_" + GameState.act + "_"
                            + GameState.scene);
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                            game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                    .lastIndexOf('$')).trim());
                    game.defeatFlag = 7;
                    game.pendingCount = 0;
                } else {
                    game.dialogText = game.dice.loadText("talk_" + GameState.stage + "_"
                            + GameState.chapter + "_" + 0 + "_" + 2);
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                            game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                    .lastIndexOf('$')).trim());
                    GameState.flags[0] = 1;
                    game.pendingCount = 5;
                    game.defeatFlag = 8;
                }
                game.busy = true;
            } else if (game.phase2 == 3) {
                game.phase2 = 0;
                game.cursor = 0;
                GameState.flags[0] = 1;
                game.advanceTime(GameState.stage);
                game.defeatFlag = 5;
                game.busy = true;
            }
        } // Toggle cursor
        else if ((game.phase2 == 0) && ((action == -3) || (action == -4))) {
            game.finished = false;
            game.cursor = (game.cursor == 0) ? 1 : 0;
            game.busy = true;
        } // Cancel
        else if (((game.phase2 != 1)) && (action == -7)) {
            game.finished = false;
            if ((game.phase2 == 2) && (GameState.stage == 9)
                    && (GameState.act == 2) && (GameState.scene == 8)) {
                game.phase2 = 0;
                game.cursor = 0;

                game.handleKey(0, (byte) 111);
                game.phase = 0;
                game.reset();
                game.clampScroll(2, 32, 5);
                game.dialogText = game.dice.loadText("scenario_" + GameState.act + "_"
                        + GameState.scene);
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                        game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                .lastIndexOf('$')).trim());
                game.defeatFlag = 7;
                game.pendingCount = 0;
            } else {
                game.phase2 = 0;
                game.cursor = 0;
                GameState.flags[0] = 1;
                game.advanceTime(GameState.stage);
                game.defeatFlag = 5;
            }
            game.busy = true;
        }
    }

    /**
     * Shop menu. phase2: 0 main list (buy / option 1 / talk), 1 item list, 2 quantity, 3 not
     * enough gold, 4 item cannot be added.
     */
    public void handleMenuKey2(int action) {

        if (action == -5) {
            game.finished = false;
            // Main menu
            if (game.phase2 == 0) {
                // buy
                if (game.cursor == 0) {
                    game.sortItems();
                    game.phase2 = 1;
                    game.cursor = 0;
                    game.quantity = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                }
                else if (game.cursor == 1) {
                    game.phase2 = 0;
                    game.cursor = 0;
                    game.phase = 0;
                    game.pendingCount = 42;
                    game.defeatFlag = 45;
                    game.playSound("/sound/menu_select.wav", false, 1);
                }
                // talk
                else if (game.cursor == 2) {
                    game.phase2 = 0;
                    game.cursor = 0;
                    game.quantity = 0;
                    game.phase = 0;
                    game.dialogText = game.dice.loadText("talk_" + GameState.stage + "_"
                            + GameState.chapter + "_" + 0 + "_" + 2);
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                            game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                    .lastIndexOf('$')).trim());
                    game.advanceTime(GameState.stage);
                    game.pendingCount = 5;
                    game.defeatFlag = 8;
                }
            }
            // Purchase
            else if (game.phase2 == 1) {
                if (GameState.gold < GameState.characters[game.column * 7
                        + game.cursor][12] * 10) {
                    game.phase2 = 3;
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    if (!game.hasAvailableItem(game.column * 7 + game.cursor)) {
                        game.phase2 = 4;
                        game.playSound("/sound/fail_item.wav", false, 1);
                    } else {
                        game.phase2 = 2;
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }
                }
            }

            else if (game.phase2 == 2) {
                // Buys one unit per pass, rechecking gold and availability each time, so quantity
                // 5 with gold for only 3 stops after the third purchase and returns to item
                // selection.
                for (int i = 0; i < game.quantity; i++) {
                    if ((GameState.gold < GameState.characters[game.column * 7
                            + game.cursor][12] * 10)
                            || (!game.hasAvailableItem(game.column * 7
                                    + game.cursor))) {
                        game.phase2 = 1;
                        game.quantity = 1;
                        game.playSound("/sound/fail_item.wav", false, 1);
                        break;
                    } else {
                        game.addItem(game.column * 7 + game.cursor, true);
                        game.sortItems();
                        if (game.mode == 1) {
                            game.dice.clear();
                            game.dice.setValue((short) 2);
                            game.dice.setRange((short) 2);
                            game.dice.setTarget((short) 2);
                        }
                        // Only after the last unit does the screen fall back to item selection
                        // with quantity reset to 1; earlier iterations keep phase2 at 2.
                        if (i + 1 == game.quantity) {
                            game.phase2 = 1;
                            game.quantity = 1;
                        }
                        game.playSound("/sound/use_item.wav", false, 1);
                    }
                }

            }
            // Result screens: not enough gold / item cannot be added
            else if (game.phase2 == 3 || game.phase2 == 4) {
                game.phase2 = 1;
                game.quantity = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
            }
            game.busy = true;
        }

        else if (action == -3) {
            game.finished = false;
            if (game.phase2 == 0) {

                // Main list has three entries; up wraps from 0 to 2.
                game.cursor--;
                if (game.cursor < 0)
                    game.cursor = 2;
            }
            // Purchase
            else if (game.phase2 == 1) {
                game.cursor--;
                if (game.cursor < 0) {
                    // Column 0 holds seven items (0–6), column 1 only two (0–1).
                    if (game.column == 0)
                        game.cursor = 6;
                    else
                        game.cursor = 1;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
            } else if (game.phase2 == 2) {
                game.quantity--;
                // Quantity stays within 1..99.
                if (game.quantity < 1)
                    game.quantity = 1;
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        }

        else if (action == -4) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.cursor++;
                if (game.cursor > 2)
                    game.cursor = 0;
            }
            // Purchase
            else if (game.phase2 == 1) {
                game.cursor++;
                if (game.column == 0 && game.cursor > 6)
                    game.cursor = 0;
                else if (game.column == 1 && game.cursor > 1)
                    game.cursor = 0;
                game.playSound("/sound/menu_move.wav", false, 1);
            } else if (game.phase2 == 2) {
                game.quantity++;
                if (game.quantity > 99)
                    game.quantity = 99;
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        }

        else if (action == -1) {
            game.finished = false;
            if (game.phase2 == 1) {
                if (game.column == 0) {
                    game.column = 1;
                    // Switching to the shorter column clamps the cursor so it stays on an existing
                    // row.
                    if (game.cursor > 1)
                        game.cursor = 1;
                } else
                    game.column = 0;
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        }

        else if (action == -2) {
            game.finished = false;
            if (game.phase2 == 1) {
                if (game.column == 0) {
                    game.column = 1;
                    if (game.cursor > 1)
                        game.cursor = 1;
                } else
                    game.column = 0;
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        }
        // Exit(main): Close menu
        // Exit(buy): Return to the main menu
        // Exit: Return from quantity selection or result screens to item selection.
        else if (action == -7) {
            if (game.phase2 == 0) {
                // Leaving the main list clears all shop state, sets flag 1 and returns to screen
                // 5.
                game.phase2 = 0;
                game.cursor = 0;
                game.column = 0;
                game.quantity = 0;
                GameState.flags[1] = 1;
                game.advanceTime(GameState.stage);
                game.defeatFlag = 5;
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.cursor = 0;
                game.column = 0;
                game.quantity = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2 || game.phase2 == 3 || game.phase2 == 4) {
                game.finished = false;
                game.phase2 = 1;
                game.quantity = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }
        else if (action == 35) {
            game.phase2 = 0;
            game.cursor = 0;
            game.column = 0;
            game.quantity = 0;
            game.defeatFlag = 5;
            game.advanceTime(GameState.stage);
            game.busy = true;
        }
    }

}

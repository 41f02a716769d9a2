public class KeyHandler {
    Battle game;

    /**
     * Handles keys while a talk choice is open. On -5 the current phase2 picks the branch and
     * cursor picks the answer. -3 and -4 toggle cursor between 0 and 1, and -7 leaves the talk.
     * Every other key is ignored.
     */
    public void handleTalkKey2(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.phase2 == 2) {
                if (game.cursor == 0) {
                    game.dialogText = game.dice.findText(new StringBuffer().append("talk_").append(GameState.sceneId).append("_5_2").toString());
                    // the two characters before the last '$' hold the dialog index
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.consumeItem(9, true);
                    // Adds item 104 three times, one call each.
                    for (int i = 0; i < 3; i++) {
                        game.addItem(104, false);
                    }
                    game.updateEquipQueue((byte) 2, false);
                    GameState.counters[4] = 3;
                    game.phase2 = 0;
                    game.pendingCount = 5;
                    game.defeatFlag = 8;
                } else {
                    game.dialogText = game.dice.findText(new StringBuffer().append("talk_").append(GameState.sceneId).append("_5_1").toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.phase2 = 0;
                    game.cursor = 0;
                    game.pendingCount = 5;
                    game.defeatFlag = 8;
                }
            } else if (game.phase2 == 3) {
                if (game.cursor == 0) {
                    game.dialogText = game.dice.findText(new StringBuffer().append("talk_").append(GameState.sceneId).append("_2_9").toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    // The reward grows with the attempt count in counters[11]: 1 gives 2000, 2
                    // gives 5000, 3 gives 10000. Any other value gives nothing.
                    if (GameState.counters[11] == 1) {
                        GameState.points += 2000;
                    } else if (GameState.counters[11] == 2) {
                        GameState.points += 5000;
                    } else if (GameState.counters[11] == 3) {
                        GameState.points += 10000;
                    }
                    game.updateEquipQueue((byte) 3, false);
                    // Setting counters[11] to 10 marks this exchange as closed. The -7 reset to 1
                    // only happens while phase2 is 3.
                    GameState.counters[11] = 10;
                    game.phase2 = 0;
                    game.pendingCount = 5;
                    game.defeatFlag = 8;
                } else {
                    // The increment must come before the lookup, because the new count is part of
                    // the key. For example, a count of 1 becomes 2 and fetches "talk_<scene>_2_2".
                    GameState.counters[11]++;
                    game.dialogText = game.dice.findText(new StringBuffer().append("talk_").append(GameState.sceneId).append("_2_").append(GameState.counters[11]).toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.cursor = 0;
                    // From the fourth try on, the exchange ends with a flat 100 points instead of
                    // asking again. Below that, pendingCount 29 keeps the question going.
                    if (GameState.counters[11] >= 4) {
                        GameState.points += 100;
                        game.updateEquipQueue((byte) 3, false);
                        GameState.counters[11] = 10;
                        game.phase2 = 0;
                        game.pendingCount = 5;
                    } else {
                        game.pendingCount = 29;
                    }
                    game.defeatFlag = 8;
                }
            } else if (game.phase2 == 20) {
                if (game.cursor == 0) {
                    // The key uses counters[20] before the toggle below. Moving the toggle above
                    // this line would fetch the other text.
                    game.dialogText = game.dice.findText(new StringBuffer().append("talk_end_").append(GameState.counters[20]).append("_").append(game.cursor).toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    // Flips counters[20] between 0 and 1. Any other value becomes 0.
                    GameState.counters[20] = (byte) (GameState.counters[20] == 0 ? 1 : 0);
                    game.phase2 = 0;
                    game.pendingCount = 5;
                    game.defeatFlag = 8;
                } else {
                    game.dialogText = game.dice.findText(new StringBuffer().append("talk_end_").append(GameState.counters[20]).append("_").append(game.cursor).toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.phase2 = 0;
                    game.cursor = 0;
                    game.pendingCount = 5;
                    game.defeatFlag = 8;
                }
            }
            game.busy = true;
        } else if (key != -3 && key != -4) {
            // Leaving with -7 while phase2 is 3 resets the attempt count to 1. That makes the next
            // reward start at the 2000 tier.
            if (key == -7) {
                if (game.phase2 == 3) {
                    GameState.counters[11] = 1;
                }
                game.phase2 = 0;
                game.cursor = 0;
                game.loadScene(GameState.sceneId);
                game.defeatFlag = 5;
                game.busy = true;
            }
        } else {
            game.finished = false;
            game.cursor = game.cursor == 0 ? 1 : 0;
            game.busy = true;
        }
    }

    /**
     * Yes/no dialog. With cursor 0, -5 only clears phase. Choosing 1, or backing out with -7,
     * shows the "_1_2" text.
     */
    public void handleDialogKey(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.cursor == 0) {
                game.phase = 0;
                game.defeatFlag = 2;
            } else {
                game.cursor = 0;
                game.phase = 0;
                game.dialogText = game.dice.findText(new StringBuffer().append("talk_").append(GameState.sceneId).append("_1_2").toString());
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                game.pendingCount = 5;
                game.defeatFlag = 8;
            }
            game.busy = true;
        } else if (key != -3 && key != -4) {
            if (key == -7) {
                game.finished = false;
                game.cursor = 0;
                game.phase = 0;
                game.dialogText = game.dice.findText(new StringBuffer().append("talk_").append(GameState.sceneId).append("_1_2").toString());
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                game.pendingCount = 5;
                game.defeatFlag = 8;
                game.busy = true;
            }
        } else {
            game.finished = false;
            game.cursor = game.cursor == 0 ? 1 : 0;
            game.busy = true;
        }
    }

    /**
     * Confirms a talk choice. The text key is built from phase2 and cursor before phase2 is
     * overwritten with 1, so this order must be kept. The old phase2 is saved in mode.
     */
    public void handleTalkChoiceKey(int key) {
        if (key == -5) {
            game.finished = false;
            game.phase = 0;
            game.dialogText = game.dice.findText(new StringBuffer().append("talk_").append(GameState.sceneId).append("_").append(game.phase2).append("_2_").append(game.cursor).toString());
            game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
            game.mode = game.phase2;
            game.phase2 = 1;
            game.pendingCount = 5;
            game.defeatFlag = 8;
            game.busy = true;
        } else if (key != -3 && key != -4) {
            if (key == -7) {
                game.finished = false;
                // Backing out always answers as choice 1. For example, phase2 4 gives
                // "talk_<scene>_4_2_1".
                game.cursor = 1;
                game.phase = 0;
                game.dialogText = game.dice.findText(new StringBuffer().append("talk_").append(GameState.sceneId).append("_").append(game.phase2).append("_2_").append(game.cursor).toString());
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                game.mode = game.phase2;
                game.phase2 = 1;
                game.pendingCount = 5;
                game.defeatFlag = 8;
                game.busy = true;
            }
        } else {
            game.finished = false;
            game.cursor = game.cursor == 0 ? 1 : 0;
            game.busy = true;
        }
    }

    /**
     * busy is set to false before startGame, unlike every other branch, which sets it to true.
     */
    public void handleTitleKey(int key) {
        if (key == -5) {
            game.busy = false;
            game.finished = false;
            game.phase2 = 0;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.startGame(5, 3);
        } else if (key == -7) {
            game.finished = false;
            game.phase2 = 1;
            game.cursor = 3;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.defeatFlag = 19;
            game.busy = true;
        }
    }

    /**
     * phase2 0 is the tab row, where -3 and -4 switch screens through defeatFlag. phase2 1 is the
     * list, where -1 and -2 move cursor.
     */
    public void handleMainMenuKey3(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.phase2 = 0;
                game.defeatFlag = 48;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == -3) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 19;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -4) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 14;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -1) {
            if (game.phase2 == 1) {
                game.finished = false;
                // Steps to the previous entry, wrapping from 0 to 2, and skips entries whose
                // enabledFlags value is not 1. At least one of enabledFlags[0..2] must be 1, or
                // this loop never ends. The cursor always moves at least once before the test.
                do {
                    game.cursor--;
                    if (game.cursor < 0) {
                        game.cursor = 2;
                    }
                } while (GameState.enabledFlags[game.cursor] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -2) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                // Same as above, forward, wrapping from 2 to 0. It needs at least one enabled
                // entry among indices 0 to 2.
                do {
                    game.cursor++;
                    if (game.cursor > 2) {
                        game.cursor = 0;
                    }
                } while (GameState.enabledFlags[game.cursor] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -7) {
            // On the tab row, -7 closes the menu and reloads the scene. Inside the list it only
            // returns to the tab row.
            if (game.phase2 == 0) {
                game.phase2 = 0;
                game.cursor = 0;
                game.defeatFlag = 5;
                game.loadScene(GameState.sceneId);
            } else {
                game.phase2 = 0;
                game.cursor = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
            }
            game.busy = true;
        } else if (key == 35) {
            game.phase2 = 0;
            game.cursor = 0;
            game.defeatFlag = 5;
            game.loadScene(GameState.sceneId);
            game.busy = true;
        }
    }

    public void handleStartMenuKey(int key) {
        if (key == -3) {
            game.finished = false;
            // Here the cursor moves with -3 and -4, and phase2 cycles through 0..6 with -1 and -2.
            do {
                game.cursor--;
                if (game.cursor < 0) {
                    game.cursor = 2;
                }
            } while (GameState.enabledFlags[game.cursor] != 1);
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == -4) {
            game.finished = false;
            do {
                game.cursor++;
                if (game.cursor > 2) {
                    game.cursor = 0;
                }
            } while (GameState.enabledFlags[game.cursor] != 1);
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == -1) {
            game.finished = false;
            game.phase2--;
            if (game.phase2 < 0) {
                game.phase2 = 6;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == -2) {
            game.finished = false;
            game.phase2++;
            if (game.phase2 > 6) {
                game.phase2 = 0;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == -7) {
            game.finished = false;
            game.phase2 = 1;
            game.defeatFlag = 13;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == 35) {
            game.phase2 = 0;
            game.cursor = 0;
            game.defeatFlag = 5;
            game.loadScene(GameState.sceneId);
            game.busy = true;
        }
    }

    /**
     * Three levels: phase2 0 is the tab, 1 picks a slot by cursor (column) and row, and 2 picks an
     * action in mode 0..2. -7 steps back one level.
     */
    public void handleItemMenuKey2(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 1) {
                game.phase2 = 2;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 2) {
                if (game.mode == 0) {
                    game.sortItems();
                    // The slot is stored in dragX and dragY before cursor and row are reset.
                    // handleInventoryKey reads them back from there.
                    game.findItemRange(1, game.row + 1, game.cursor);
                    game.dragX = (byte) game.cursor;
                    game.dragY = (byte) game.row;
                    game.phase2 = 0;
                    game.cursor = 1;
                    game.row = 0;
                    game.phase = 0;
                    game.pendingCount = 14;
                    game.defeatFlag = 71;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else if (game.mode == 1) {
                    // 99 marks "not found". The search skips the last 9 rows of itemTable, so it
                    // only finds entries that are not slot rows. It depends on no searched index
                    // being 99.
                    int found = 99;
                    for (int index = 0; index < GameState.itemTable.length - 9; index++) {
                        if (GameState.itemTable[index][0] == 111) {
                            found = index;
                            break;
                        }
                    }
                    if (found != 99) {
                        // The first row whose item id is 111 is used for the slot.
                        game.useSlotItem(game.cursor, game.row, found);
                        game.phase2 = 1;
                        game.mode = 0;
                        game.playSound("/sound/use_item.wav", false, 1);
                    } else {
                        game.playSound("/sound/fail_item.wav", false, 1);
                    }
                } else if (game.mode == 2) {
                    game.finished = false;
                    // Slot rows start at index 30, three per column: cursor 1, row 2 gives 30 + 3
                    // + 2 = 35. If that slot already holds id 111, the action is refused.
                    if (GameState.itemTable[30 + (game.cursor * 3) + game.row][0] == 111) {
                        game.playSound("/sound/fail_item.wav", false, 1);
                    } else {
                        game.mode = 0;
                        game.phase = 0;
                        game.pendingCount = 14;
                        game.defeatFlag = 72;
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }
                }
            }
            game.busy = true;
        } else if (key == -1) {
            if (game.phase2 == 1) {
                game.finished = false;
                do {
                    game.cursor--;
                    if (game.cursor < 0) {
                        game.cursor = 2;
                    }
                } while (GameState.enabledFlags[game.cursor] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                // mode wraps within 0..2, matching the three actions above.
                game.mode--;
                if (game.mode < 0) {
                    game.mode = 2;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -2) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                do {
                    game.cursor++;
                    if (game.cursor > 2) {
                        game.cursor = 0;
                    }
                } while (GameState.enabledFlags[game.cursor] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                game.mode++;
                if (game.mode > 2) {
                    game.mode = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -3) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 13;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.row--;
                if (game.row < 0) {
                    game.row = 2;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -4) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 15;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.row++;
                if (game.row > 2) {
                    game.row = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -7) {
            if (game.phase2 == 0) {
                game.phase2 = 0;
                game.cursor = 0;
                game.row = 0;
                game.defeatFlag = 5;
                game.loadScene(GameState.sceneId);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.cursor = 0;
                game.row = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                game.phase2 = 1;
                game.mode = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == 35) {
            game.phase2 = 0;
            game.cursor = 0;
            game.row = 0;
            game.defeatFlag = 5;
            game.loadScene(GameState.sceneId);
            game.busy = true;
        }
    }

    /**
     * Item list for the slot saved in dragX and dragY. lineCount 0 is browsing. lineCount 1 shows
     * the "level too low" notice, and any -5 or -7 from there returns to the slot menu.
     */
    public void handleInventoryKey(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.lineCount == 0) {
                // The row index is rangeStart - 1 + mode*7 + row*7 + phase2. For example,
                // rangeStart 1, mode 0, row 1, phase2 3 gives 10. The item may only be used if the
                // slot level reaches field 14 of that item's charStats row.
                if (GameState.slotLevels[game.dragX] >= GameState.charStats[GameState.itemTable[(game.rangeStart - 1) + (game.mode * 7) + (game.row * 7) + game.phase2][0]][14]) {
                    // The same index expression is repeated here and must stay in step with the
                    // check above.
                    game.useSlotItem(game.dragX, game.dragY, (game.rangeStart - 1) + (game.mode * 7) + (game.row * 7) + game.phase2);
                    game.phase2 = 1;
                    game.cursor = game.dragX;
                    game.row = game.dragY;
                    game.mode = 0;
                    game.dragY = 0;
                    game.dragX = 0;
                    game.phase = 0;
                    game.pendingCount = 0;
                    // Returns to the item menu with the used slot still selected, by restoring
                    // cursor and row from dragX and dragY.
                    game.defeatFlag = 14;
                    game.playSound("/sound/use_item.wav", false, 1);
                } else {
                    game.lineCount = 1;
                    game.playSound("/sound/fail_item.wav", false, 1);
                }
            } else if (game.lineCount == 1) {
                game.phase2 = 1;
                game.cursor = game.dragX;
                game.row = game.dragY;
                game.mode = 0;
                game.dragY = 0;
                game.dragX = 0;
                game.phase = 0;
                game.lineCount = 0;
                game.pendingCount = 0;
                game.defeatFlag = 14;
            }
            game.busy = true;
        } else if (key == -1) {
            if (game.lineCount == 0) {
                game.finished = false;
                // cursor stays within 0..6. Moving past either end scrolls phase instead, which is
                // clamped to 0..3 and does not wrap.
                if (game.cursor > 0) {
                    game.cursor--;
                } else {
                    game.phase--;
                    if (game.phase < 0) {
                        game.phase = 0;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -2) {
            if (game.lineCount == 0) {
                game.finished = false;
                if (game.cursor < 6) {
                    game.cursor++;
                } else {
                    game.phase++;
                    if (game.phase > 3) {
                        game.phase = 3;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -7) {
            game.finished = false;
            if (game.lineCount == 0) {
                // pendingCount 71 is turned back into 14, and subState is cleared only in that
                // case.
                if (game.pendingCount == 71) {
                    game.pendingCount = 14;
                    game.subState = 0;
                }
                game.cursor = 1;
                game.phase = 0;
                game.defeatFlag = 71;
            } else if (game.lineCount == 1) {
                game.phase2 = 1;
                game.cursor = game.dragX;
                game.row = game.dragY;
                game.mode = 0;
                game.dragY = 0;
                game.dragX = 0;
                game.phase = 0;
                game.lineCount = 0;
                game.pendingCount = 0;
                game.defeatFlag = 14;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == 35) {
            game.phase2 = 0;
            game.cursor = 0;
            game.row = 0;
            game.mode = 0;
            game.dragY = 0;
            game.dragX = 0;
            game.phase = 0;
            game.lineCount = 0;
            game.subState = 0;
            game.pendingCount = 0;
            game.defeatFlag = 5;
            game.loadScene(GameState.sceneId);
            game.busy = true;
        }
    }

    /**
     * phase2 0 is the tab and phase2 1 picks cursor 0..2. Here the cursor wraps without checking
     * enabledFlags, unlike the other menus.
     */
    public void handleOptionsKey(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.sortItems();
                // The chosen cursor is passed as the first findItemRange argument, where the item
                // menu passes 1.
                game.findItemRange(game.cursor, 0, 0);
                game.phase2 = 0;
                game.phase = 0;
                game.defeatFlag = 71;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == -3) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 14;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -4) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 16;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -1) {
            if (game.phase2 == 1) {
                game.finished = false;
                game.cursor--;
                if (game.cursor < 0) {
                    game.cursor = 2;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -2) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.cursor++;
                if (game.cursor > 2) {
                    game.cursor = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -7) {
            if (game.phase2 == 0) {
                game.phase2 = 0;
                game.cursor = 0;
                game.defeatFlag = 5;
                game.loadScene(GameState.sceneId);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.cursor = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == 35) {
            game.phase2 = 0;
            game.cursor = 0;
            game.defeatFlag = 5;
            game.loadScene(GameState.sceneId);
            game.busy = true;
        }
    }

}

// Handles in-game keys for items/equipment, text, menus, and transitions.

public class KeyHandler {
    Battle game;

    public void restoreDefaults(int key) {
        if (key != -5 && key != -6) {
        } else {
            game.finished = false;
            // Puts the three order positions back at their fixed offsets of 60, 25 and -10.
            game.slotState[game.activeOrder[0]][2] = 60;
            game.slotState[game.activeOrder[1]][2] = 25;
            game.slotState[game.activeOrder[2]][2] = -10;
            // The difficulty and side are stored 1-based from the zero-based menu choices, which
            // are then cleared.
            game.difficulty = (byte) (game.phase2 + 1);
            game.overrideSide = (byte) (game.cursor + 1);
            game.phase2 = 0;
            game.cursor = 0;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.defeatFlag = 63;
            game.busy = true;
            game.finished = true;
        }
    }

    public void advanceProgress(int key) {
        if (key != -5 && key != -6) {
        } else {
            game.finished = false;
            game.phase++;
            game.playSound("/sound/menu_select.wav", false, 1);
            // dialogIndex holds the number of dialog pages; after the last page the dialog closes.
            if (game.phase >= game.dialogIndex) {
                game.dialogText = null;
                game.phase = 0;
                // Each one-time event runs only once, since its GameState flag is set to 1 before
                // it runs.
                if (GameState.flags[26] == 0) {
                    GameState.flags[26] = 1;
                    game.slots[0] = 111;
                    game.slots[1] = 111;
                    game.slots[2] = 111;
                    game.pendingCount = 16;
                    // Code 111 starts the game straight away; any other code goes through the
                    // transition with defeatFlag 22.
                    if (game.code != 111) {
                        game.defeatFlag = 22;
                        game.busy = true;
                    } else {
                        game.startGame(61, 5);
                    }
                } else if (GameState.flags[29] == 0) {
                    GameState.flags[29] = 1;
                    game.defeatFlag = 26;
                    game.busy = true;
                    game.finished = true;
                }
            } else {
                game.busy = true;
            }
        }
    }

    public void toggleSubmenu(int key) {
        if (key != -5 && key != -6) {
        } else {
            game.finished = false;
            game.playSound("/sound/menu_select.wav", false, 1);
            if (game.phase2 == 0) {
                // A code whose item is not available only switches to the second phase; an
                // available item is added before the game starts.
                if (!game.hasAvailableItem(game.code)) {
                    game.phase2 = 1;
                    game.busy = true;
                } else {
                    game.addItem(game.code, false);
                    game.startGame(61, 5);
                }
            } else {
                game.phase2 = 0;
                game.startGame(61, 5);
            }
        }
    }

    public void activateFlag(int key) {
        // Acts only while subState is 0, so repeated keys do not set it again.
        if (key != -5 && key != -6 || game.subState != 0) {
        } else {
            game.finished = false;
            game.subState = 1;
        }
    }

    public void handleMainMenuKey2(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.prepareItemList();
                game.findItemRange(0, 0, 0);
                game.phase2 = 0;
                game.defeatFlag = 90;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == -3) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 26;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -4) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 25;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -1) {

        } else if (key == -2) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -7) {
            // Backing out from phase 0 leaves the menu; subState 104 routes to screen 104 once,
            // and is cleared so that the next exit goes to 63.
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 0;
                game.cursor = 0;
                if (game.subState == 104) {
                    game.subState = 0;
                    game.defeatFlag = 104;
                } else {
                    game.defeatFlag = 63;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                game.finished = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.cursor = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }
    }

    public void handleItemListKey(int key) {
        if (key == -5) {
            if (game.rangeLength != 0) {
                game.finished = false;
                // The row index is rangeStart - 1 plus the item's position in the list, 7 entries
                // per row; for example rangeStart 10, scrollPage 1, scrollRow 2, phase2 3 gives
                // row 9 + 7 + 14 + 3 = 33.
                if (GameState.itemTable[game.rangeStart - 1 + game.scrollPage * 7 + game.scrollRow * 7 + game.phase2][0] == 8) {
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    game.pendingCount = 90;
                    game.defeatFlag = 49;
                    game.playSound("/sound/menu_select.wav", false, 1);
                }
                game.busy = true;
            }
        } else if (key == -3) {
            game.finished = false;
            game.phase2--;
            // Only the last row of the list may be partly filled, so the wrap target depends on
            // whether the visible row is that last one; (rangeLength - 1) / 7 is its zero-based
            // row number, e.g. 17 items give row 2.
            if ((game.rangeLength - 1) / 7 == game.scrollRow + game.scrollPage) {
                if (game.phase2 < 0) {
                    if (game.rangeLength == 0) {
                        game.phase2 = 0;
                    } else if (game.rangeLength % 7 == 0) {
                        game.phase2 = 6;
                    } else {
                        game.phase2 = game.rangeLength % 7;
                    }
                }
            } else if (game.phase2 < 0) {
                game.phase2 = 6;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == -4) {
            game.finished = false;
            game.phase2++;
            // On the last row, moving right past the final filled column wraps to column 0; for
            // example 17 items leave columns 0 to 2 on that row, so column 3 wraps.
            if ((game.rangeLength - 1) / 7 == game.scrollRow + game.scrollPage) {
                if (game.rangeLength == 0) {
                    game.phase2 = 0;
                } else if (game.rangeLength % 7 == 0) {
                    if (game.phase2 > 6) {
                        game.phase2 = 0;
                    }
                } else if (game.phase2 > (game.rangeLength % 7 - 1)) {
                    game.phase2 = 0;
                }
            } else if (game.phase2 > 6) {
                game.phase2 = 0;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == -1) {
            game.finished = false;
            // The visible cursor row is moved first; the page offset only scrolls once the cursor
            // is on the top row, and it never drops below 0.
            if (game.scrollRow > 0) {
                game.scrollRow--;
            } else {
                game.scrollPage--;
                if (game.scrollPage < 0) {
                    game.scrollPage = 0;
                }
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == -2) {
            game.finished = false;
            // More than 21 items means more than three rows of 7, so the cursor row stops at 2 and
            // the page offset scrolls instead, up to the row count minus 3; for example 30 items
            // give rows 0 to 4 and a page offset of at most 2.
            if (game.rangeLength > 21) {
                if (game.scrollRow < 2) {
                    game.scrollRow++;
                } else if (game.scrollPage < (game.rangeLength - 1) / 7 - 2) {
                    game.scrollPage++;
                }
            } else if (game.scrollRow < (game.rangeLength - 1) / 7) {
                game.scrollRow++;
            }
            // If the new row starts at or beyond the item count, the column is reset from the
            // count; for example 14 items with row sum 2 give 14 - 7 = 7.
            if ((game.scrollRow + game.scrollPage) * 7 >= game.rangeLength && game.rangeLength != 0) {
                game.phase2 = game.rangeLength - (game.scrollRow + game.scrollPage - 1) * 7;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == -7) {
            game.finished = false;
            game.phase2 = 1;
            game.scrollRow = 0;
            game.scrollPage = 0;
            game.defeatFlag = 23;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        }
    }

    public void handleNewGameKey(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.phase2 = 0;
                game.pendingCount = 25;
                game.defeatFlag = 73;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == -3) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 23;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -4) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.defeatFlag = 26;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -1) {
            if (game.phase2 == 1) {
                game.finished = false;
                // Wraps over positions 0 to 2 and skips unusable members; at least one usable
                // entry of 1 is needed or the loop never ends.
                do {
                    game.cursor--;
                    if (game.cursor < 0) {
                        game.cursor = 2;
                    }
                } while (GameState.usable[game.cursor] != 1);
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
                } while (GameState.usable[game.cursor] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == -7) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 0;
                game.cursor = 0;
                if (game.subState == 104) {
                    game.subState = 0;
                    game.defeatFlag = 104;
                } else {
                    game.defeatFlag = 63;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                game.finished = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.cursor = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }
    }

    public void handleEquipKey2(int key) {
        if (key == -5) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
                game.cursor = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 1) {
                // Reordering needs at least two active slots. The first press picks a member, the
                // next press clears the pick, and 99 marks "no pick".
                if (game.countActiveSlots() > 1) {
                    if (game.codes[0] == 99) {
                        game.codes[0] = (byte) game.cursor;
                    } else if (game.codes[0] != 99) {
                        game.codes[0] = 99;
                        game.codes[1] = 99;
                    }
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else {
                    game.playSound("/sound/fail_item.wav", false, 1);
                }
            } else if (game.phase2 == 2 || game.phase2 == 3) {
                if (game.scrollRow == 0) {
                    game.scrollRow = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else {
                    // Columns 0 and 1 of equipTable belong to pages 2 and 3, hence phase2 - 2.
                    GameState.equipTable[game.activeOrder[game.cursor]][game.phase2 - 2] = (byte) game.scrollPage;
                    game.scrollRow = 0;
                    game.playSound("/sound/use_item.wav", false, 1);
                }
            }
            game.busy = true;
        } else if (key != -3 && key != -4) {
            if (key == -1) {
                if (game.scrollRow == 0 && game.phase2 > 0) {
                    game.finished = false;
                    game.phase2--;
                    if (game.phase2 < 1) {
                        game.phase2 = 3;
                    }
                    // Page 1 has no equipTable column, so scrollPage is only reloaded on pages 2
                    // and 3.
                    if (game.phase2 != 1) {
                        game.scrollPage = GameState.equipTable[game.activeOrder[game.cursor]][game.phase2 - 2];
                    }
                    game.codes[0] = 99;
                    game.codes[1] = 99;
                    game.playSound("/sound/menu_move.wav", false, 1);
                    game.busy = true;
                }
            } else if (key == -2) {
                if (game.scrollRow == 0) {
                    game.finished = false;
                    if (game.phase2 == 0) {
                        game.phase2 = 1;
                        game.cursor = 0;
                        System.out.println("gc.cho_1 = " + game.cursor);
                        game.playSound("/sound/menu_select.wav", false, 1);
                    } else {
                        game.phase2++;
                        if (game.phase2 > 3) {
                            game.phase2 = 1;
                        }
                        if (game.phase2 != 1) {
                            game.scrollPage = GameState.equipTable[game.activeOrder[game.cursor]][game.phase2 - 2];
                        }
                        game.codes[0] = 99;
                        game.codes[1] = 99;
                        game.playSound("/sound/menu_move.wav", false, 1);
                    }
                    game.busy = true;
                }
            } else if (key == -7) {
                if (game.phase2 == 0) {
                    game.finished = false;
                    game.phase2 = 0;
                    game.cursor = 0;
                    if (game.subState == 104) {
                        game.subState = 0;
                        game.defeatFlag = 104;
                    } else {
                        game.defeatFlag = 63;
                    }
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                    game.finished = true;
                } else if (game.phase2 == 1) {
                    game.finished = false;
                    if (game.codes[0] != 99) {
                        game.codes[0] = 99;
                        game.codes[1] = 99;
                    } else {
                        game.phase2 = 0;
                        game.cursor = 0;
                    }
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                } else if (game.phase2 == 2 || game.phase2 == 3) {
                    game.finished = false;
                    if (game.scrollRow == 0) {
                        game.phase2 = 0;
                        game.cursor = 0;
                        game.scrollPage = 0;
                    } else {
                        game.scrollRow = 0;
                        game.scrollPage = GameState.equipTable[game.activeOrder[game.cursor]][game.phase2 - 2];
                    }
                    game.codes[0] = 99;
                    game.codes[1] = 99;
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }
            }
        } else if (game.phase2 == 0) {
            game.finished = false;
            game.defeatFlag = key == -3 ? 25 : 23;
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (game.phase2 == 1) {
            game.finished = false;
            if (game.codes[0] == 99) {
                // With no member picked yet, the cursor skips members that are not usable; usable
                // must hold at least one member marked 1, or this loop never ends.
                do {
                    if (key == -3) {
                        game.cursor++;
                        if (game.cursor > 2) {
                            game.cursor = 0;
                        }
                    } else {
                        game.cursor--;
                        if (game.cursor < 0) {
                            game.cursor = 2;
                        }
                    }
                } while (GameState.usable[game.activeOrder[game.cursor]] != 1);
            } else {
                // Once a member is picked, the cursor walks only over the active slots and ignores
                // the usable flags.
                if (key == -3) {
                    game.cursor++;
                    if (game.cursor >= game.countActiveSlots()) {
                        game.cursor = 0;
                    }
                } else {
                    game.cursor--;
                    if (game.cursor < 0) {
                        game.cursor = game.countActiveSlots() - 1;
                    }
                }
                game.codes[1] = (byte) game.cursor;
                // Swap the two selected members in the order, keeping slot offsets by position
                byte moved = game.activeOrder[game.codes[0]];
                int savedSlot = game.slotState[game.activeOrder[game.codes[0]]][2];
                // A member with state 7 has no usable offset of its own, so the fixed offset for
                // its position is used instead: 60, 25 or -10 for positions 0, 1 and 2.
                if (game.slotState[moved][0] == 7) {
                    if (game.codes[0] == 0) {
                        savedSlot = 60;
                    } else if (game.codes[0] == 1) {
                        savedSlot = 25;
                    } else if (game.codes[0] == 2) {
                        savedSlot = -10;
                    }
                }
                // Runs before activeOrder[codes[0]] is overwritten below, so that moved still
                // names the member that started at codes[0].
                game.slotState[moved][2] = game.slotState[game.activeOrder[game.codes[1]]][2];
                game.activeOrder[game.codes[0]] = game.activeOrder[game.codes[1]];
                if (game.slotState[game.activeOrder[game.codes[1]]][0] == 7) {
                    if (game.codes[1] == 0) {
                        game.slotState[moved][2] = 60;
                    } else if (game.codes[1] == 1) {
                        game.slotState[moved][2] = 25;
                    } else if (game.codes[1] == 2) {
                        game.slotState[moved][2] = -10;
                    }
                }
                game.slotState[game.activeOrder[game.codes[1]]][2] = savedSlot;
                game.activeOrder[game.codes[1]] = moved;
                // Rebuilds the reverse map: classes[m] is the order position of member m. Members
                // outside 0 to 2 leave their entry unchanged.
                for (int index = 0; index < 3; index++) {
                    if (game.activeOrder[index] == 0) {
                        game.classes[0] = (byte) index;
                    } else if (game.activeOrder[index] == 1) {
                        game.classes[1] = (byte) index;
                    } else if (game.activeOrder[index] == 2) {
                        game.classes[2] = (byte) index;
                    }
                }
                // The current member is moved to the fixed offset of its new position, and
                // advanceTime receives the same difference; for example an offset of 25 at
                // position 0 gives a delta of 35.
                game.lastIndex = game.classes[game.current];
                int index = 0;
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
                // The cursor becomes the first swap index, so further presses keep moving the same
                // member along the order.
                game.codes[0] = (byte) game.cursor;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (game.phase2 == 2 || game.phase2 == 3) {
            game.finished = false;
            if (game.scrollRow == 0) {
                do {
                    if (key == -3) {
                        game.cursor++;
                        if (game.cursor > 2) {
                            game.cursor = 0;
                        }
                    } else {
                        game.cursor--;
                        if (game.cursor < 0) {
                            game.cursor = 2;
                        }
                    }
                } while (GameState.usable[game.activeOrder[game.cursor]] != 1);
                game.scrollPage = GameState.equipTable[game.activeOrder[game.cursor]][game.phase2 - 2];
            } else if (key == -3) {
                game.scrollPage--;
                if (game.scrollPage < 0) {
                    game.scrollPage = 0;
                }
            } else {
                game.scrollPage++;
                // Member 0 can reach 4 choices and the others 5; a choice whose shopTable entry at
                // (scrollPage - 1) * 3 is 0 is refused by stepping back one.
                if (game.activeOrder[game.cursor] == 0 && game.scrollPage > 4) {
                    game.scrollPage = 4;
                } else if (game.activeOrder[game.cursor] != 0 && game.scrollPage > 5) {
                    game.scrollPage = 5;
                }
                if (GameState.shopTable[game.activeOrder[game.cursor]][(game.scrollPage - 1) * 3] == 0) {
                    game.scrollPage--;
                }
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        }
    }

    public void enterScene(int key) {
        // The scene starts only when pendingCount is exactly 2.
        if (game.pendingCount == 2) {
            GameState.loaded = 1;
            game.dice.reset();
            game.dice.start(game.mode, game.seed);
            game.dialogText = null;
            game.startGame(27, 5);
        }
    }

    public void closeDialog(int key) {
        // Only the confirm key -5 closes the dialog, and only on phase2 step 2.
        if (game.phase2 == 2 && key == -5) {
            game.busy = false;
            game.phase2 = 0;
            game.phase = 0;
            game.startGame(28, 3);
        }
    }
}

import javax.microedition.midlet.MIDlet;

public class KeyHandler {
    Battle game;

    public void handleExitKey(int key) {
        switch (key) {
            case -7:
                // exitState picks the meaning of this key: 0 arms the exit, 1 confirms and ends
                // the MIDlet, 2 goes back to the main menu.
                switch (game.actions.exitState) {
                    case 0:
                        game.actions.exitState = 1;
                        break;
                    case 1:
                        // destroyApp runs before notifyDestroyed so the MIDlet can release its
                        // resources before the platform is told it has ended.
                        game.config.midlet.destroyApp(true);
                        ((MIDlet) game.config.midlet).notifyDestroyed();
                        break;
                    case 2:
                        game.actions.exitState = 0;
                        game.finished = false;
                        game.defeatFlag = 3;
                        game.actions.resetMenu();
                        break;
                }
                break;
            case -6:
                // On the other soft key, state 0 returns to the main menu while states 1 and 2
                // only close the prompt.
                switch (game.actions.exitState) {
                    case 0:
                        game.finished = false;
                        game.defeatFlag = 3;
                        game.actions.resetMenu();
                        break;
                    case 1:
                    case 2:
                        game.config.promptActive = false;
                        break;
                }
                break;
        }
    }

    public KeyHandler(Battle battle) {
        game = battle;
    }

    public void handleMainMenu(int key) {
        // Any main menu key clears the idle count and the shadow before the key is handled.
        game.hasShadow = false;
        game.idleTimer = 0;
        switch (key) {
            case -4:
            case -2:
                // busy is cleared while the menu state is changed and set again at the end of each
                // branch.
                game.busy = false;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.finished = false;
                game.active2 = true;
                game.menuStep = 1;
                // phase2 is the main menu item, kept in 0..6 and wrapping at both ends.
                game.phase2--;
                if (game.phase2 < 0) {
                    game.phase2 = 6;
                }
                game.busy = true;
                break;
            case -3:
            case -1:
                game.busy = false;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.finished = false;
                game.active2 = false;
                game.menuStep = 2;
                game.phase2++;
                if (game.phase2 > 6) {
                    game.phase2 = 0;
                }
                game.busy = true;
                break;
            case -5:
                game.busy = false;
                game.finished = false;
                game.menuStep = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                switch (game.phase2) {
                    case 0:
                        game.defeatFlag = 30;
                        break;
                    case 1:
                        game.cursor = 0;
                        game.defeatFlag = 131;
                        break;
                    case 2:
                        game.animCounter = 3;
                        game.defeatFlag = 36;
                        break;
                    case 3:
                        game.cursor = 0;
                        game.defeatFlag = 39;
                        break;
                    case 4:
                        game.dialogText = null;
                        // The page count is read from the text itself, so the loaded string must
                        // contain a '$' preceded by a one- or two-digit number; trim() lets " 7$"
                        // parse as 7.
                        game.dialogText = game.dice.getString("explain");
                        // the page count is the two characters before the last '$'
                        game.dialogIndex = Integer.parseInt(
                                game.dialogText.substring(
                                        game.dialogText.lastIndexOf('$') - 2,
                                        game.dialogText.lastIndexOf('$')).trim());
                        game.cursor = 0;
                        game.animCounter = 3;
                        game.defeatFlag = 35;
                        break;
                    case 5:
                        // This item reuses screen 131 like item 1 but marks exitState 2, so the
                        // exit key later returns to the main menu instead of quitting.
                        game.actions.exitState = 2;
                        game.cursor = 0;
                        game.defeatFlag = 131;
                        break;
                    case 6:
                        game.cursor = 0;
                        game.animCounter = 3;
                        game.defeatFlag = 32;
                        break;
                }
                game.busy = true;
                break;
        }
    }

    public void handleLoadMenu(int key) {
        switch (key) {
            case -7:
                game.finished = false;
                game.phase2 = 0;
                game.defeatFlag = 3;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case -5:
                game.finished = false;
                // The choice is read from phase2 before it is reset, so phase2 0 means mode 0 and
                // phase2 1 means mode 1.
                if (game.phase2 == 0) {
                    game.mode = 0;
                } else {
                    game.phase2 = 0;
                    game.mode = 1;
                }
                // With progress at 0, choosing mode 1 falls back to mode 0 and goes to screen 103
                // without reading any record.
                if (GameState.progress == 0 && game.mode == 1) {
                    game.mode = 0;
                    game.animCounter = 30;
                    game.defeatFlag = 103;
                } else {
                    if (game.mode == 1) {
                        byte[] bGameData = game.dice.readRecord("game_data_12");
                        // A missing record and a record whose byte 8 is zero are treated alike as
                        // empty, which picks phase2 1 instead of 0.
                        if (bGameData == null || bGameData[8] == 0) {
                            game.phase2 = 1;
                        } else {
                            game.phase2 = 0;
                        }
                    } else {
                        byte[] bGameData = game.dice.readRecord("game_data_10");
                        byte[] secondGameData = game.dice.readRecord("game_data_11");
                        // Both slot records must be empty for phase2 to become 1; one filled slot
                        // is enough for 0.
                        if ((bGameData == null || bGameData[8] == 0)
                                && (secondGameData == null || secondGameData[8] == 0)) {
                            game.phase2 = 1;
                        } else {
                            game.phase2 = 0;
                        }
                    }
                    game.defeatFlag = 101;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case -2:
            case -1:
                game.finished = false;
                if (game.phase2 == 0) {
                    game.phase2 = 1;
                } else {
                    game.phase2 = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleReturnToScreen(int key) {
        switch (key) {
            case -6:
            case -5:
                game.finished = false;
                game.phase2 = 0;
                // The screen to return to was stored in animCounter by the caller, so this jumps
                // back to whichever screen opened this one.
                game.defeatFlag = game.animCounter;
                // Coming back to 32 leaves 101 behind in animCounter, the value handleSlotSelect
                // checks for its back key.
                if (game.animCounter == 32) {
                    game.animCounter = 101;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleStartGame(int key) {
        switch (key) {
            case -6:
            case -5:
                game.finished = false;
                game.phase2 = 0;
                game.defeatFlag = 32;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleSelectOption(int key) {
        switch (key) {
            case -7:
                game.finished = false;
                game.phase2 = 0;
                game.defeatFlag = 30;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case -5:
                game.finished = false;
                game.playSound("/sound/menu_select.wav", false, 1);
                // phase2 0 continues with the current mode; phase2 1 starts a new game at once
                // through startGame.
                if (game.phase2 == 0) {
                    if (game.mode == 1) {
                        // animCounter is set before the screen change so the next screen knows
                        // where to return.
                        game.animCounter = 32;
                        game.defeatFlag = 103;
                        game.busy = true;
                    } else {
                        game.newGameRequested = false;
                        game.animCounter = 101;
                        game.defeatFlag = 32;
                        game.busy = true;
                    }
                } else if (game.phase2 == 1) {
                    game.phase2 = 0;
                    game.newGameRequested = false;
                    game.firstRun = true;
                    game.startGame(3, 4);
                }
                break;
            case -2:
            case -1:
                game.finished = false;
                // Two items, so up and down both just toggle phase2 between 0 and 1.
                if (game.phase2 == 0) {
                    game.phase2 = 1;
                } else {
                    game.phase2 = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleSlotSelect(int key) {
        switch (key) {
            case -7:
                game.playSound("/sound/menu_select.wav", false, 1);
                // animCounter holds where this screen was entered from; only 101 and 3 have a back
                // target, any other value leaves the back key doing nothing but the sound.
                if (game.animCounter == 101) {
                    game.finished = false;
                    game.saveSlot = 0;
                    game.phase2 = 0;
                    game.defeatFlag = 101;
                    game.busy = true;
                }
                if (game.animCounter == 3) {
                    game.finished = false;
                    game.cursor = 0;
                    game.phase2 = 6;
                    game.defeatFlag = 3;
                    game.busy = true;
                }
                break;
            case -5:
                game.finished = false;
                game.playSound("/sound/menu_select.wav", false, 1);
                // Mode 1 has a single record, so the slot index is not used and this case ends
                // early.
                if (game.mode == 1) {
                    byte[] bGameData = game.dice.readRecord("game_data_12");
                    if (bGameData == null || bGameData[8] == 0) {
                        game.defeatFlag = 37;
                        game.busy = true;
                    } else {
                        game.firstRun = false;
                        game.startGame(3, 5);
                    }
                    break;
                }
                System.out.println("hehehe here is !");
                // The record name is built from the slot, so slot 0 reads "game_data_10" and slot
                // 1 reads "game_data_11", the same two records the load menu checks.
                byte[] bGameData = game.dice.readRecord("game_data_1" + game.saveSlot);

                if (bGameData == null || bGameData[8] == 0) {
                    game.defeatFlag = 37;
                    game.busy = true;
                } else {
                    game.firstRun = false;
                    game.startGame(3, 5);
                }
                break;
            case -1:
                // Slot movement only applies to mode 0; in mode 1 up and down are ignored.
                if (game.mode == 0) {
                    game.playSound("/sound/menu_move.wav", false, 1);
                    game.finished = false;
                    game.saveSlot--;
                    // Two slots, 0 and 1, wrap in either direction.
                    if (game.saveSlot < 0) {
                        game.saveSlot = 1;
                    }
                    game.busy = true;
                }
                break;
            case -2:
                if (game.mode == 0) {
                    game.playSound("/sound/menu_move.wav", false, 1);
                    game.finished = false;
                    game.saveSlot++;
                    if (game.saveSlot > 1) {
                        game.saveSlot = 0;
                    }
                    game.busy = true;
                }
                break;
        }
    }

    public void handleLevelSelect(int key) {
        switch (key) {
            case -7:
                game.finished = false;
                // Leaving restores the menu item of the screen that opened this one, keyed by the
                // value held in animCounter; animCounter is then cleared.
                if (game.animCounter == 3) {
                    game.phase2 = 4;
                    game.cursor = 0;
                } else if (game.animCounter == 19) {
                    game.phase2 = 1;
                    game.cursor = 1;
                }
                game.defeatFlag = game.animCounter;
                game.animCounter = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case -5:
                game.finished = false;
                game.cursor += 1;
                // dialogIndex is the wrap bound set when the text was opened from the main menu;
                // with a count of 3 the cursor steps 0, 1, 2, 0.
                if (game.cursor >= game.dialogIndex) {
                    game.cursor = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
            case -4:
                game.finished = false;
                game.cursor += 1;
                if (game.cursor >= game.dialogIndex) {
                    game.cursor = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
            case -3:
                game.finished = false;
                game.cursor -= 1;
                if (game.cursor < 0) {
                    game.cursor = game.dialogIndex - 1;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleOptionAdjust(int key) {
        switch (key) {
            case -7:
                game.finished = false;
                // Settings are saved on leaving, not on each change, so edits made before another
                // exit path are not stored here.
                game.dice.saveSettings();
                if (game.animCounter == 3) {
                    game.phase2 = 2;
                    game.cursor = 0;
                } else if (game.animCounter == 19) {
                    game.phase2 = 1;
                    game.cursor = 2;
                }
                game.defeatFlag = game.animCounter;
                game.animCounter = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case -5:
            case -4:
                game.finished = false;
                switch (game.cursor) {
                    case 0:
                        // The sound flag only takes 0 or 1, so stepping in either direction
                        // toggles it.
                        GameState.soundEnabled++;
                        if (GameState.soundEnabled > 1) {
                            GameState.soundEnabled = 0;
                        }
                        // The new flag is passed on first, then playback is paused or resumed to
                        // match it.
                        game.sound.canEnter(GameState.soundEnabled);
                        if (GameState.soundEnabled == 0) {
                            game.sound.pause();
                        } else {
                            game.sound.dispatchState();
                        }
                        break;
                    case 1:
                        // Volume wraps in 0..4 and speed in 0..9; both are only stored in
                        // GameState here.
                        GameState.volume++;
                        if (GameState.volume > 4) {
                            GameState.volume = 0;
                        }
                        break;
                    case 2:
                        GameState.speed++;
                        if (GameState.speed > 9) {
                            GameState.speed = 0;
                        }
                        break;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case -3:
                game.finished = false;
                switch (game.cursor) {
                    case 0:
                        GameState.soundEnabled--;
                        if (GameState.soundEnabled < 0) {
                            GameState.soundEnabled = 1;
                        }
                        game.sound.canEnter(GameState.soundEnabled);
                        if (GameState.soundEnabled == 0) {
                            game.sound.pause();
                        } else {
                            game.sound.dispatchState();
                        }
                        break;
                    case 1:
                        GameState.volume--;
                        if (GameState.volume < 0) {
                            GameState.volume = 4;
                        }
                        break;
                    case 2:
                        GameState.speed--;
                        if (GameState.speed < 0) {
                            GameState.speed = 9;
                        }
                        break;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case -2:
                game.finished = false;
                // The option cursor covers three rows, 0..2, matching the three cases above.
                game.cursor++;
                if (game.cursor > 2) {
                    game.cursor = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
            case -1:
                game.finished = false;
                game.cursor--;
                if (game.cursor < 0) {
                    game.cursor = 2;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleRootMenu(int key) {
        switch (key) {
            case -5:
            case -7:
                game.finished = false;
                game.cursor = 0;
                game.phase2 = 3;
                game.defeatFlag = 3;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case -3:
                game.finished = false;
                game.cursor--;
                // The root menu cursor has six entries, 0..5, wrapping both ways.
                if (game.cursor < 0) {
                    game.cursor = 5;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
            case -4:
                game.finished = false;
                game.cursor++;
                if (game.cursor >= 6) {
                    game.cursor = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleFrameAdvance(int key) {
        switch (key) {
            case -7:
                // Once pageDone is set, both keys are ignored here until something else clears it.
                if (game.pageDone == 0) {
                    game.finished = false;
                    game.pageDone = 1;
                    game.busy = true;
                }
                break;
            case -5:
                if (game.pageDone == 0) {
                    game.finished = false;
                    game.menuStep += 1;
                    // menuStep stops at dialogIndex - 1: with 4 pages, a press on page 3 lands on
                    // 4, steps back to 3 and marks the text as done.
                    if (game.menuStep >= game.dialogIndex) {
                        game.menuStep--;
                        game.pageDone = 1;
                    }
                    game.busy = true;
                }
                break;
        }
    }

    public void handleDirectionKey(int key) {
        switch (key) {
            // Numeric keys arrive as their character codes, so 48 is the '0' key.
            case 48:// 0
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.tick2 = false;
                game.animCounter = 5;
                game.defeatFlag = 18;
                game.busy = true;
                break;
            case 53:// 5
                game.pressFire();
                break;
            case 35: // #
                game.playSound("/sound/menu_select.wav", false, 1);
                game.animCounter = 5;
                game.defeatFlag = 19;
                game.busy = true;
                break;
            case 42: // *
                // This key does anything only when debugLevel is 2.
                if (GameState.debugLevel == 2) {
                    game.defeatFlag = 10;
                    game.busy = true;
                }
                break;
            case -5: // OK
                game.pressFire();
                break;
            case -2: // DOWN
                // Both branches set direction; the movement fields are only set the first time,
                // while gameOver is still false, and gameOver is then set so later presses only
                // turn.
                if (game.gameOver == true) {
                    game.direction = 0;
                } else {
                    game.direction = 0;
                    game.dragX = 0;
                    game.deltaY = 1;
                }
                // keyHeld is set on every direction press so a held key keeps acting.
                game.gameOver = true;
                game.keyHeld = true;
                game.busy = true;
                break;
            case -1: // UP
                if (game.gameOver == true) {
                    game.direction = 1;
                } else {
                    game.direction = 1;
                    game.dragX = 1;
                    game.deltaY = -1;
                }
                game.gameOver = true;
                game.keyHeld = true;
                game.busy = true;
                break;
            case -3: // LEFT
                if (game.gameOver == true) {
                    game.direction = 2;
                } else {
                    game.direction = 2;
                    game.dragX = 2;
                    game.deltaX = -1;
                }
                game.gameOver = true;
                game.keyHeld = true;
                game.busy = true;
                break;
            case -4: // RIGHT
                if (game.gameOver == true) {
                    game.direction = 3;
                } else {
                    game.direction = 3;
                    game.dragX = 3;
                    game.deltaX = 1;
                }
                game.gameOver = true;
                game.keyHeld = true;
                game.busy = true;
                break;
            case -6: // left soft key
                game.playSound("/sound/menu_select.wav", false, 1);
                game.defeatFlag = 13;
                game.busy = true;
                break;
        }
        // These two keys flip ended and muted and are checked after the main switch, so 7 and 9
        // act only while autoBattle is set.
        if (Battle.autoBattle) // extra toggles, only while this flag is set
        {
            switch (key) {
                case 55: // 7
                    if (game.ended == false) {
                        game.ended = true;
                    } else {
                        game.ended = false;
                    }
                    break;
                case 57:// 9
                    if (game.muted == false) {
                        game.muted = true;
                    } else {
                        game.muted = false;
                    }
                    break;
            }
        }
    }

}

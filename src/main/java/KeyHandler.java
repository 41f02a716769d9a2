public class KeyHandler {
    Battle game;

    public void handleExitPromptKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_RIGHT:
                // exitState picks the meaning of this key: 0 arms the exit, 1 confirms and ends
                // the MIDlet, 2 goes back to the main menu.
                switch (game.renderer.exitState) {
                    case 0:
                        game.renderer.exitState = 1;
                        break;
                    case 1:
                        // destroyApp runs before notifyDestroyed so the MIDlet can release its
                        // resources before the platform is told it has ended.
                        game.config.midlet.destroyApp(true);
                        game.config.midlet.notifyDestroyed();
                        break;
                    case 2:
                        game.renderer.exitState = 0;
                        game.finished = false;
                        game.state = Battle.STATE_MAIN_MENU;
                        game.renderer.resetMenu();
                        break;
                }
                break;
            case Tokens.KEY_SOFT_LEFT:
                // On the other soft key, state 0 returns to the main menu while states 1 and 2
                // only close the prompt.
                switch (game.renderer.exitState) {
                    case 0:
                        game.finished = false;
                        game.state = Battle.STATE_MAIN_MENU;
                        game.renderer.resetMenu();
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

    public void handleMainMenuKey(int key) {
        // Any main menu key clears hasMonsters and the idle count before the key is handled.
        game.hasMonsters = false;
        game.idleTimer = 0;
        switch (key) {
            case Tokens.KEY_RIGHT:
            case Tokens.KEY_DOWN:
                // busy is cleared while the menu state is changed and set again at the end of each
                // branch.
                game.busy = false;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.finished = false;
                game.active2 = true;
                game.phase = 1;
                // phase2 is the main menu item, kept in 0..6 and wrapping at both ends.
                game.phase2--;
                if (game.phase2 < 0) {
                    game.phase2 = 6;
                }
                game.busy = true;
                break;
            case Tokens.KEY_LEFT:
            case Tokens.KEY_UP:
                game.busy = false;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.finished = false;
                game.active2 = false;
                game.phase = 2;
                game.phase2++;
                if (game.phase2 > 6) {
                    game.phase2 = 0;
                }
                game.busy = true;
                break;
            case Tokens.KEY_FIRE:
                game.busy = false;
                game.finished = false;
                game.phase = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                switch (game.phase2) {
                    case 0:
                        game.state = Battle.STATE_MODE_MENU;
                        break;
                    case 1:
                        game.selected = 0;
                        game.state = Battle.STATE_EXIT_PROMPT;
                        break;
                    case 2:
                        game.nextState = 3;
                        game.state = Battle.STATE_OPTIONS;
                        break;
                    case 3:
                        game.selected = 0;
                        game.state = Battle.STATE_INFO_PAGES;
                        break;
                    case 4:
                        game.dialogText = null;
                        // The page count is read from the text itself, so the loaded string must
                        // contain a '$' preceded by a one- or two-digit number; trim() lets " 7$"
                        // parse as 7.
                        game.dialogText = game.source.loadText("explain");
                        // the page count is the two characters before the last '$'
                        game.dialogIndex = Integer.parseInt(
                                game.dialogText.substring(
                                        game.dialogText.lastIndexOf('$') - 2,
                                        game.dialogText.lastIndexOf('$')).trim());
                        game.selected = 0;
                        game.nextState = 3;
                        game.state = Battle.STATE_HELP;
                        break;
                    case 5:
                        // This item reuses screen 131 like item 1 but marks exitState 2, so the
                        // exit key later returns to the main menu instead of quitting.
                        game.renderer.exitState = 2;
                        game.selected = 0;
                        game.state = Battle.STATE_EXIT_PROMPT;
                        break;
                    case 6:
                        game.selected = 0;
                        game.nextState = 3;
                        game.state = Battle.STATE_LOAD_SLOT;
                        break;
                }
                game.busy = true;
                break;
        }
    }

    public void handleModeMenuKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_RIGHT:
                game.finished = false;
                game.phase2 = 0;
                game.state = Battle.STATE_MAIN_MENU;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_FIRE:
                game.finished = false;
                // The choice is read from phase2 before it is reset, so phase2 0 means mode 0 and
                // phase2 1 means mode 1.
                if (game.phase2 == 0) {
                    game.playMode = 0;
                } else {
                    game.phase2 = 0;
                    game.playMode = 1;
                }
                // With progress at 0, choosing mode 1 falls back to mode 0 and goes to screen 103
                // without reading any record.
                if (GameState.mode1Unlocked == 0 && game.playMode == 1) {
                    game.playMode = 0;
                    game.nextState = 30;
                    game.state = Battle.STATE_NOTICE;
                } else {
                    if (game.playMode == 1) {
                        byte[] record = game.source.readRecord("game_data_12");
                        // A missing record and a record whose byte 8 is zero are treated alike as
                        // empty, which picks phase2 1 instead of 0.
                        if (record == null || record[8] == 0) {
                            game.phase2 = 1;
                        } else {
                            game.phase2 = 0;
                        }
                    } else {
                        byte[] record = game.source.readRecord("game_data_10");
                        byte[] secondRecord = game.source.readRecord("game_data_11");
                        // Both slot records must be empty for phase2 to become 1; one filled slot
                        // is enough for 0.
                        if ((record == null || record[8] == 0)
                                && (secondRecord == null || secondRecord[8] == 0)) {
                            game.phase2 = 1;
                        } else {
                            game.phase2 = 0;
                        }
                    }
                    game.state = Battle.STATE_CONTINUE_MENU;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_DOWN:
            case Tokens.KEY_UP:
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

    public void handleNoticeKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_LEFT:
            case Tokens.KEY_FIRE:
                game.finished = false;
                game.phase2 = 0;
                // The screen to return to was stored in nextState by the caller, so this jumps
                // back to whichever screen opened this one.
                game.state = game.nextState;
                // Coming back to 32 leaves 101 behind in nextState, the value handleLoadSlotKey
                // checks for its back key.
                if (game.nextState == 32) {
                    game.nextState = 101;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleEmptySlotKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_LEFT:
            case Tokens.KEY_FIRE:
                game.finished = false;
                game.phase2 = 0;
                game.state = Battle.STATE_LOAD_SLOT;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleContinueMenuKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_RIGHT:
                game.finished = false;
                game.phase2 = 0;
                game.state = Battle.STATE_MODE_MENU;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_FIRE:
                game.finished = false;
                game.playSound("/sound/menu_select.wav", false, 1);
                // phase2 0 continues with the current mode; phase2 1 starts a new game at once
                // through changeState.
                if (game.phase2 == 0) {
                    if (game.playMode == 1) {
                        // nextState is set before the screen change so the next screen knows
                        // where to return.
                        game.nextState = 32;
                        game.state = Battle.STATE_NOTICE;
                        game.busy = true;
                    } else {
                        game.newGameRequested = false;
                        game.nextState = 101;
                        game.state = Battle.STATE_LOAD_SLOT;
                        game.busy = true;
                    }
                } else if (game.phase2 == 1) {
                    game.phase2 = 0;
                    game.newGameRequested = false;
                    game.firstRun = true;
                    game.initNewGame();
                    game.changeState(3, 4);
                }
                break;
            case Tokens.KEY_DOWN:
            case Tokens.KEY_UP:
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

    public void handleLoadSlotKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_RIGHT:
                game.playSound("/sound/menu_select.wav", false, 1);
                // nextState holds where this screen was entered from; only 101 and 3 have a back
                // target, any other value leaves the back key doing nothing but the sound.
                if (game.nextState == 101) {
                    game.finished = false;
                    game.saveSlot = 0;
                    game.phase2 = 0;
                    game.state = Battle.STATE_CONTINUE_MENU;
                    game.busy = true;
                }
                if (game.nextState == 3) {
                    game.finished = false;
                    game.selected = 0;
                    game.phase2 = 6;
                    game.state = Battle.STATE_MAIN_MENU;
                    game.busy = true;
                }
                break;
            case Tokens.KEY_FIRE:
                game.finished = false;
                game.playSound("/sound/menu_select.wav", false, 1);
                // Mode 1 has a single record, so the slot index is not used and this case ends
                // early.
                if (game.playMode == 1) {
                    byte[] record = game.source.readRecord("game_data_12");
                    if (record == null || record[8] == 0) {
                        game.state = Battle.STATE_EMPTY_SLOT;
                        game.busy = true;
                    } else {
                        game.firstRun = false;
                        game.changeState(3, 5);
                    }
                    break;
                }
                System.out.println("hehehe here is !");
                // The record name is built from the slot, so slot 0 reads "game_data_10" and slot
                // 1 reads "game_data_11", the same two records the load menu checks.
                byte[] record = game.source.readRecord("game_data_1" + game.saveSlot);

                if (record == null || record[8] == 0) {
                    game.state = Battle.STATE_EMPTY_SLOT;
                    game.busy = true;
                } else {
                    game.firstRun = false;
                    game.changeState(3, 5);
                }
                break;
            case Tokens.KEY_UP:
                // Slot movement only applies to mode 0; in mode 1 up and down are ignored.
                if (game.playMode == 0) {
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
            case Tokens.KEY_DOWN:
                if (game.playMode == 0) {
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

    public void handleHelpKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_RIGHT:
                game.finished = false;
                // Leaving restores the menu item of the screen that opened this one, keyed by the
                // value held in nextState; nextState is then cleared.
                if (game.nextState == 3) {
                    game.phase2 = 4;
                    game.selected = 0;
                } else if (game.nextState == 19) {
                    game.phase2 = 1;
                    game.selected = 1;
                }
                game.state = game.nextState;
                game.nextState = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_FIRE:
                game.finished = false;
                game.selected += 1;
                // dialogIndex is the wrap bound set when the text was opened from the main menu;
                // with a count of 3 the cursor steps 0, 1, 2, 0.
                if (game.selected >= game.dialogIndex) {
                    game.selected = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_RIGHT:
                game.finished = false;
                game.selected += 1;
                if (game.selected >= game.dialogIndex) {
                    game.selected = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_LEFT:
                game.finished = false;
                game.selected -= 1;
                if (game.selected < 0) {
                    game.selected = game.dialogIndex - 1;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleOptionsKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_RIGHT:
                game.finished = false;
                // Settings are saved on leaving, not on each change, so edits made before another
                // exit path are not stored here.
                game.source.saveSettings();
                if (game.nextState == 3) {
                    game.phase2 = 2;
                    game.selected = 0;
                } else if (game.nextState == 19) {
                    game.phase2 = 1;
                    game.selected = 2;
                }
                game.state = game.nextState;
                game.nextState = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_FIRE:
            case Tokens.KEY_RIGHT:
                game.finished = false;
                switch (game.selected) {
                    case 0:
                        // The sound flag only takes 0 or 1, so stepping in either direction
                        // toggles it.
                        GameState.soundEnabled++;
                        if (GameState.soundEnabled > 1) {
                            GameState.soundEnabled = 0;
                        }
                        // The new flag is passed on first, then playback is paused or resumed to
                        // match it.
                        game.music.setEnabled(GameState.soundEnabled);
                        if (GameState.soundEnabled == 0) {
                            game.music.pause();
                        } else {
                            game.music.resume();
                        }
                        break;
                    case 1:
                        // Volume wraps in 0..4 and speed in 0..9; the music takes the new
                        // volume at once, GameScreen reads speed for its frame pause.
                        GameState.volume++;
                        if (GameState.volume > 4) {
                            GameState.volume = 0;
                        }
                        game.music.setVolume();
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
            case Tokens.KEY_LEFT:
                game.finished = false;
                switch (game.selected) {
                    case 0:
                        GameState.soundEnabled--;
                        if (GameState.soundEnabled < 0) {
                            GameState.soundEnabled = 1;
                        }
                        game.music.setEnabled(GameState.soundEnabled);
                        if (GameState.soundEnabled == 0) {
                            game.music.pause();
                        } else {
                            game.music.resume();
                        }
                        break;
                    case 1:
                        GameState.volume--;
                        if (GameState.volume < 0) {
                            GameState.volume = 4;
                        }
                        game.music.setVolume();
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
            case Tokens.KEY_DOWN:
                game.finished = false;
                // The option cursor covers three rows, 0..2, matching the three cases above.
                game.selected++;
                if (game.selected > 2) {
                    game.selected = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_UP:
                game.finished = false;
                game.selected--;
                if (game.selected < 0) {
                    game.selected = 2;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleInfoPagesKey(int key) {
        switch (key) {
            case Tokens.KEY_FIRE:
            case Tokens.KEY_SOFT_RIGHT:
                game.finished = false;
                game.selected = 0;
                game.phase2 = 3;
                game.state = Battle.STATE_MAIN_MENU;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_LEFT:
                game.finished = false;
                game.selected--;
                // The root menu cursor has six entries, 0..5, wrapping both ways.
                if (game.selected < 0) {
                    game.selected = 5;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
            case Tokens.KEY_RIGHT:
                game.finished = false;
                game.selected++;
                if (game.selected >= 6) {
                    game.selected = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
                break;
        }
    }

    public void handleOpeningTextKey(int key) {
        switch (key) {
            case Tokens.KEY_SOFT_RIGHT:
                // Once lineCount is set, both keys are ignored here until something else clears it.
                if (game.lineCount == 0) {
                    game.finished = false;
                    game.lineCount = 1;
                    game.busy = true;
                }
                break;
            case Tokens.KEY_FIRE:
                if (game.lineCount == 0) {
                    game.finished = false;
                    game.phase += 1;
                    // phase stops at dialogIndex - 1: with 4 pages, a press on page 3 lands on
                    // 4, steps back to 3 and marks the text as done.
                    if (game.phase >= game.dialogIndex) {
                        game.phase--;
                        game.lineCount = 1;
                    }
                    game.busy = true;
                }
                break;
        }
    }

    public void handleFieldKey(int key) {
        switch (key) {
            // Numeric keys arrive as their character codes, so 48 is the '0' key.
            case Tokens.KEY_NUM0:// 0
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.animating = false;
                game.nextState = 5;
                game.state = Battle.STATE_QUESTS_TAB;
                game.busy = true;
                break;
            case Tokens.KEY_NUM5:// 5
                game.checkTalk();
                break;
            case Tokens.KEY_POUND: // #
                game.playSound("/sound/menu_select.wav", false, 1);
                game.nextState = 5;
                game.state = Battle.STATE_SYSTEM_TAB;
                game.busy = true;
                break;
            case Tokens.KEY_STAR: // *
                // This key does anything only when debugLevel is 2.
                if (GameState.debugLevel == 2) {
                    game.state = Battle.STATE_DEBUG_STOP;
                    game.busy = true;
                }
                break;
            case Tokens.KEY_FIRE: // OK
                game.checkTalk();
                break;
            case Tokens.KEY_DOWN: // DOWN
                // Both branches set dragY; the movement fields are only set the first time,
                // while walking is still false, and walking is then set so later presses only
                // turn.
                if (game.walking == true) {
                    game.dragY = 0;
                } else {
                    game.dragY = 0;
                    game.dragX = 0;
                    game.aheadY = 1;
                }
                // keyHeld is set on every direction press so a held key keeps acting.
                game.walking = true;
                game.keyHeld = true;
                game.busy = true;
                break;
            case Tokens.KEY_UP: // UP
                if (game.walking == true) {
                    game.dragY = 1;
                } else {
                    game.dragY = 1;
                    game.dragX = 1;
                    game.aheadY = -1;
                }
                game.walking = true;
                game.keyHeld = true;
                game.busy = true;
                break;
            case Tokens.KEY_LEFT: // LEFT
                if (game.walking == true) {
                    game.dragY = 2;
                } else {
                    game.dragY = 2;
                    game.dragX = 2;
                    game.aheadX = -1;
                }
                game.walking = true;
                game.keyHeld = true;
                game.busy = true;
                break;
            case Tokens.KEY_RIGHT: // RIGHT
                if (game.walking == true) {
                    game.dragY = 3;
                } else {
                    game.dragY = 3;
                    game.dragX = 3;
                    game.aheadX = 1;
                }
                game.walking = true;
                game.keyHeld = true;
                game.busy = true;
                break;
            case Tokens.KEY_SOFT_LEFT: // left soft key
                game.playSound("/sound/menu_select.wav", false, 1);
                game.state = Battle.STATE_PARTY_TAB;
                game.busy = true;
                break;
        }
        // These two keys flip monstersFrozen and monstersPeaceful and are checked after the main
        // switch, so 7 and 9 act only while cheatMode is set.
        if (Battle.cheatMode) // extra toggles, only while this flag is set
        {
            switch (key) {
                case Tokens.KEY_NUM7: // 7
                    if (game.monstersFrozen == false) {
                        game.monstersFrozen = true;
                    } else {
                        game.monstersFrozen = false;
                    }
                    break;
                case Tokens.KEY_NUM9:// 9
                    if (game.monstersPeaceful == false) {
                        game.monstersPeaceful = true;
                    } else {
                        game.monstersPeaceful = false;
                    }
                    break;
            }
        }
    }

    /**
     * Advances the scenario script by one dialog line per key event; only the key code -5 has any
     * effect, every other code falls through untouched. GameState.chapter picks the scenario chapter
     * and GameState.step the step inside it; each case below bumps step once its dialog runs out
     * and may hand over to the next chapter by setting chapter and resetting step to 0.
     */
    public void handleStorySceneKey(int key) {
        System.out.println("PlayerInfo.scenario_state===" + GameState.chapter);
        System.out.println("---------------------");
        System.out.println("PlayerInfo.scenario_check===" + GameState.step);

        // An unknown chapter is ignored, so any key press in a chapter outside 0..7 does nothing.
        switch (GameState.chapter) {
            default:
                break;

            case 0:
                // Only key code -5 drives the script; other keys leave phase, step and the dialog
                // untouched.
                if (key == Tokens.KEY_FIRE) {
                    // At step 1 the tutorial waits for some other action, so the key is swallowed
                    // and busy is not set.
                    if (GameState.step == 1) {
                        return;
                    }
                    // finished is cleared first and set again only when a step boundary is
                    // crossed, so it stays false while the player is still paging inside one
                    // dialog.
                    game.finished = false;
                    game.phase++;

                    // Once the current dialog has run out, move on to the next scenario step
                    if (game.phase >= game.dialogIndex) {
                        // Slot 0 stands for the whole row: all six slots are cleared together, so
                        // a non-null slot 0 is taken to mean the row holds entries.
                        if (game.renderer.faceImages[0] != null) {
                            game.renderer.faceImages[0] = null;
                            game.renderer.faceImages[1] = null;
                            game.renderer.faceImages[2] = null;
                            game.renderer.faceImages[3] = null;
                            game.renderer.faceImages[4] = null;
                            game.renderer.faceImages[5] = null;
                        }

                        // The four inventory images are loaded once and kept; a null in index 1 is
                        // the sign that none of them are loaded yet. Index 0 is not touched here.
                        if (game.renderer.itemImages[1] == null) {
                            game.renderer.itemImages[1] = game.loader.loadImage("/image/inven/item_2");
                            game.renderer.itemImages[2] = game.loader.loadImage("/image/inven/item_3");
                            game.renderer.itemImages[3] = game.loader.loadImage("/image/inven/item_4");
                            game.renderer.itemImages[4] = game.loader.loadImage("/image/inven/item_5");
                        }

                        // Dropping the text and zeroing phase before step changes means a branch
                        // that loads no new script leaves dialogText null and phase at 0.
                        game.dialogText = null;
                        game.phase = 0;

                        // step is bumped before the branch test, so each "== k" branch runs on
                        // the step that just began, not the one that ended.
                        ++GameState.step;
                        if (GameState.step == 1) {
                            game.dragX = 2;
                        } else if (GameState.step == 3) {
                            // The tutorial script is looked up under the name "tutorial_0".
                            game.dialogText = game.source.loadText(new StringBuffer().append("tutorial").append("_").append("0").toString());
                            // The dialog length is written as the two characters before the last '$'
                            game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            // nextState is set to 104 only for the tutorial; the scenario
                            // script loads below reset it to 0.
                            game.nextState = 104;
                            game.state = Battle.STATE_LOAD_BATTLE;
                        } else if (GameState.step == 4) {
                            // Step 4 ends the tutorial and hands over to scenario chapter 1,
                            // starting again at step 0.
                            game.dragX = 0;

                            GameState.chapter = 1;
                            GameState.step = 0;
                            game.animating = true;

                            game.source.saveStory((short) 3);
                            game.source.saveParty((short) 3);
                            game.source.saveItems((short) 3);
                            game.state = Battle.STATE_FIELD;
                            // This branch is empty, so firstRun has no effect here.
                            if (game.firstRun) {
                            }
                            game.dragX = 0;
                        }
                        game.finished = true;
                    }
                    game.busy = true;
                }
                break;

            case 1:
                if (key == Tokens.KEY_FIRE) {
                    // These step numbers wait on something other than this key; pressing it then
                    // returns at once and busy stays as it was.
                    if (GameState.step != 1 && GameState.step != 6 && GameState.step != 8 && GameState.step != 12) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.renderer.faceImages[0] != null) {
                                game.renderer.faceImages[0] = null;
                                game.renderer.faceImages[1] = null;
                                game.renderer.faceImages[2] = null;
                                game.renderer.faceImages[3] = null;
                                game.renderer.faceImages[4] = null;
                                game.renderer.faceImages[5] = null;
                            }

                            if (game.renderer.itemImages[1] == null) {
                                game.renderer.itemImages[1] = game.loader.loadImage("/image/inven/item_2");
                                game.renderer.itemImages[2] = game.loader.loadImage("/image/inven/item_3");
                                game.renderer.itemImages[3] = game.loader.loadImage("/image/inven/item_4");
                                game.renderer.itemImages[4] = game.loader.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.step;
                            if (GameState.step == 1) {
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 3) {
                                // The four levelUp(1) calls below run each time step 3 is entered,
                                // so passing this step twice would level up twice.
                                GameState.partyFlags[1] = 1;
                                game.animating = true;

                                for (int i = 0; i < 4; i++) {
                                    game.levelUp(1);
                                }
                                game.state = Battle.STATE_FIELD;
                                System.out.println("asdasdasdasdasd===");
                            } else if (GameState.step == 4) {
                                // The same call order recurs in other chapters: warpTo, phase
                                // back to 0, reset, clampScroll, then the next script load. The
                                // script is loaded last, after the reset, so the new text and
                                // dialogIndex are in place when it finishes.
                                game.warpTo(1, (byte) 91);
                                game.phase = 0;
                                game.resetPosition();

                                game.clampScroll(1, 13, 13);
                                // The script key is built from the updated chapter and step, for
                                // example "scenario_1_4" here.
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                // dialogIndex takes the two characters just before the last '$'
                                // (char 36), trimmed. For text ending "... 7$" the slice is " 7",
                                // which gives 7. With no '$', lastIndexOf returns -1 and substring
                                // throws; a non-number slice makes parseInt throw.
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.nextState = 0;
                            } else if (GameState.step == 5) {
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 6) {
                                game.dragX = 2;
                            } else if (GameState.step == 8) {
                                game.dragX = 1;
                            } else if (GameState.step == 10) {
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            } else if (GameState.step == 11) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 14) {
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            } else if (GameState.step == 15) {
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 16) {
                                // chapter and step are changed before the script load so that the
                                // load below picks "scenario_2_0".
                                GameState.chapter = 2;
                                GameState.step = 0;

                                game.warpTo(1, (byte) 91);
                                game.phase = 0;
                                game.resetPosition();

                                game.clampScroll(1, 13, 13);
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.nextState = 0;
                            }
                            game.finished = true;
                        }

                        game.busy = true;
                    } else {
                        return;
                    }
                }
                break;

            case 2:
                if (key == Tokens.KEY_FIRE) {
                    // Steps 13, 16 and 18 wait on another action; this key is ignored there.
                    if (GameState.step != 13 && GameState.step != 16 && GameState.step != 18) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.renderer.faceImages[0] != null) {
                                game.renderer.faceImages[0] = null;
                                game.renderer.faceImages[1] = null;
                                game.renderer.faceImages[2] = null;
                                game.renderer.faceImages[3] = null;
                                game.renderer.faceImages[4] = null;
                                game.renderer.faceImages[5] = null;
                            }

                            if (game.renderer.itemImages[1] == null) {
                                game.renderer.itemImages[1] = game.loader.loadImage("/image/inven/item_2");
                                game.renderer.itemImages[2] = game.loader.loadImage("/image/inven/item_3");
                                game.renderer.itemImages[3] = game.loader.loadImage("/image/inven/item_4");
                                game.renderer.itemImages[4] = game.loader.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.step;
                            if (GameState.step == 1) {
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 2) {
                                GameState.flags[9] = 1;
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 3) {
                                // Member 0 gets skill 1: [3] marks it owned and [4] sets its
                                // level.
                                GameState.skills[0][3] = 1;
                                GameState.skills[0][4] = 1;
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 4) {
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 5) {
                                // table is written directly with fixed row and column indices;
                                // those cells must exist in the current table.
                                game.tileMap[15][3] = 0;

                                GameState.partyFlags[2] = 1;
                                // Resets the party order to the identity 0,1,2. The same block
                                // recurs wherever GameState.partyFlags changes, and it keeps
                                // classes and activeOrder in step.
                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;
                                for (int i = 0; i < 7; i++) {
                                    game.levelUp(2);
                                }

                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 6) {
                                GameState.partyFlags[2] = 0;
                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 7) {
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 8) {
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 9) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 10) {
                                for (int i = 0; i < 3; i++) {
                                    // Each of the three members gets its base value plus the
                                    // summed slot stat (5 for HP, 6 for MP), cast to short. A sum
                                    // past 32767 wraps around. For example, a base of 10 with a
                                    // stat sum of 3 gives 13.
                                    GameState.hp[i] = (short) (GameState.baseHp[i] + game.sumStatOverSlots(i, 5));
                                    GameState.mana[i] = (short) (GameState.baseMp[i] + game.sumStatOverSlots(i, 6));
                                }
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 11) {
                                for (int i = 0; i < 3; i++) {
                                    GameState.hp[i] = (short) (GameState.baseHp[i] + game.sumStatOverSlots(i, 5));
                                    GameState.mana[i] = (short) (GameState.baseMp[i] + game.sumStatOverSlots(i, 6));
                                }
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 12) {
                                // The branches that call warpTo with byte code 101 use map
                                // index 0; the ones with 91, 71 and 81 pass other first arguments.
                                game.warpTo(0, (byte) 101);
                                game.phase = 0;
                                game.resetPosition();

                                game.clampScroll(0, 6, 12);

                                for (int i = 0; i < 3; i++) {
                                    GameState.hp[i] = (short) (GameState.baseHp[i] + game.sumStatOverSlots(i, 5));
                                    GameState.mana[i] = (short) (GameState.baseMp[i] + game.sumStatOverSlots(i, 6));
                                }
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.nextState = 0;
                            } else if (GameState.step == 13) {
                                game.dragX = 0;
                            } else if (GameState.step == 15) {
                                game.resetPartyOrder();
                                GameState.partyFlags[1] = 0;

                                game.animating = true;

                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;

                                game.dragX = 0;

                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 16) {
                                game.dragX = 2;
                            } else if (GameState.step == 18) {
                                GameState.partyFlags[2] = 1;
                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;

                                // sendToBack(1) runs after the order reset, so it acts on the
                                // 0,1,2 order and not on whatever order was in place before.
                                game.sendToBack(1);

                                for (int i = 0; i < 5; i++) {
                                    game.levelUp(2);
                                }
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 20) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 21) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 22) {
                                GameState.partyFlags[1] = 1;

                                game.animating = true;

                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;

                                for (int i = 0; i < 3; i++) {
                                    game.levelUp(1);
                                }

                                GameState.skills[1][6] = 1;
                                GameState.skills[1][7] = 1;

                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 23) {
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 24) {
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 25) {
                                game.tileMap[11][14] = 0;
                                game.tileMap[12][13] = 22;
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            } else if (GameState.step == 26) {
                                // Here reset and clampScroll are skipped before the change to
                                // chapter 3, unlike the other warpTo hand-overs.
                                game.warpTo(1, (byte) 71);
                                game.phase = 0;
                                // The hand-over to chapter 3 loads "scenario_3_0" right away, so
                                // dialogIndex is valid when the next key press comes.
                                GameState.chapter = 3;
                                GameState.step = 0;
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.nextState = 0;
                            }
                            game.finished = true;
                        }

                        game.busy = true;
                    } else {
                        return;
                    }
                }
                break;

            case 3:
                if (key == Tokens.KEY_FIRE) {
                    // Steps 8, 10 and 13 wait on another action; note that steps 8 and 13 also
                    // have branches below that run when they are entered.
                    if (GameState.step != 8 && GameState.step != 10 && GameState.step != 13) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.renderer.faceImages[0] != null) {
                                game.renderer.faceImages[0] = null;
                                game.renderer.faceImages[1] = null;
                                game.renderer.faceImages[2] = null;
                                game.renderer.faceImages[3] = null;
                                game.renderer.faceImages[4] = null;
                                game.renderer.faceImages[5] = null;
                            }

                            if (game.renderer.itemImages[1] == null) {
                                game.renderer.itemImages[1] = game.loader.loadImage("/image/inven/item_2");
                                game.renderer.itemImages[2] = game.loader.loadImage("/image/inven/item_3");
                                game.renderer.itemImages[3] = game.loader.loadImage("/image/inven/item_4");
                                game.renderer.itemImages[4] = game.loader.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.step;
                            if (GameState.step == 1) {
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 2) {
                                GameState.skills[0][6] = 1;
                                GameState.skills[0][7] = 1;
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 3) {
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 4) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 5) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 6) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 7) {
                                game.dragX = 2;
                                // state takes 6 only at this step; elsewhere it is 2 or 5.
                                game.state = Battle.STATE_SCRIPTED_WALK;
                            } else if (GameState.step == 8) {
                                game.dragX = 2;
                            } else if (GameState.step == 12) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 13) {
                                GameState.skills[2][6] = 1;
                                GameState.skills[2][7] = 1;
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 15) {
                                GameState.skills[1][9] = 1;
                                GameState.skills[1][10] = 1;
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 16) {
                                game.resetPartyOrder();
                                GameState.partyFlags[1] = 0;

                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;

                                game.sendToBack(1);
                                // Chapter 4 starts without a script load, so dialogText stays null
                                // and phase stays 0 until something else supplies one.
                                GameState.chapter = 4;
                                GameState.step = 0;
                                game.state = Battle.STATE_FIELD;
                            }
                            game.finished = true;
                        }

                        game.busy = true;
                    } else {
                        return;
                    }
                }
                break;

            case 4:
                if (key == Tokens.KEY_FIRE) {
                    // Steps 1, 4 and 8 block this key.
                    if (GameState.step != 1 && GameState.step != 4 && GameState.step != 8) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.renderer.faceImages[0] != null) {
                                game.renderer.faceImages[0] = null;
                                game.renderer.faceImages[1] = null;
                                game.renderer.faceImages[2] = null;
                                game.renderer.faceImages[3] = null;
                                game.renderer.faceImages[4] = null;
                                game.renderer.faceImages[5] = null;
                            }

                            if (game.renderer.itemImages[1] == null) {
                                game.renderer.itemImages[1] = game.loader.loadImage("/image/inven/item_2");
                                game.renderer.itemImages[2] = game.loader.loadImage("/image/inven/item_3");
                                game.renderer.itemImages[3] = game.loader.loadImage("/image/inven/item_4");
                                game.renderer.itemImages[4] = game.loader.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.step;
                            if (GameState.step == 1) {
                                game.dragX = 2;
                            } else if (GameState.step == 3) {
                                game.warpTo(0, (byte) 101);
                                game.phase = 0;
                                game.resetPosition();

                                game.clampScroll(0, 17, 5);
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.nextState = 0;
                            } else if (GameState.step == 4) {
                                for (int i = 0; i < 3; i++) {
                                    GameState.hp[i] = (short) (GameState.baseHp[i] + game.sumStatOverSlots(i, 5));
                                    GameState.mana[i] = (short) (GameState.baseMp[i] + game.sumStatOverSlots(i, 6));
                                }

                                game.resetPartyOrder();
                                GameState.partyFlags[2] = 0;

                                game.animating = true;

                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;

                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 6) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 7) {
                                // area is set before warpTo and reset, so those calls already
                                // see area 14.
                                GameState.area = 14;

                                game.warpTo(2, (byte) 81);
                                game.phase = 0;
                                game.resetPosition();

                                game.clampScroll(2, 30, 45);

                                game.dragX = 1;
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.nextState = 0;
                            } else if (GameState.step == 8) {
                                for (int i = 0; i < 3; i++) {
                                    GameState.hp[i] = (short) (GameState.baseHp[i] + game.sumStatOverSlots(i, 5));
                                    GameState.mana[i] = (short) (GameState.baseMp[i] + game.sumStatOverSlots(i, 6));
                                }

                                game.animating = true;
                                GameState.skills[2][9] = 1;
                                GameState.skills[2][10] = 1;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 10) {
                                game.tileMap[9][32] = 0;
                                game.tileMap[9][33] = 0;

                                GameState.partyFlags[1] = 1;
                                game.animating = true;

                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;
                                for (int i = 0; i < 5; i++) {
                                    game.levelUp(1);
                                }
                                // The change to chapter 5 loads no script either.
                                GameState.chapter = 5;
                                GameState.step = 0;
                                game.state = Battle.STATE_FIELD;
                            }
                            game.finished = true;
                        }

                        game.busy = true;
                    } else {
                        return;
                    }
                }
                break;

            case 5:
                if (key == Tokens.KEY_FIRE) {
                    // In chapter 5 only step 1 blocks the key.
                    if (GameState.step != 1) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.renderer.faceImages[0] != null) {
                                game.renderer.faceImages[0] = null;
                                game.renderer.faceImages[1] = null;
                                game.renderer.faceImages[2] = null;
                                game.renderer.faceImages[3] = null;
                                game.renderer.faceImages[4] = null;
                                game.renderer.faceImages[5] = null;
                            }

                            if (game.renderer.itemImages[1] == null) {
                                game.renderer.itemImages[1] = game.loader.loadImage("/image/inven/item_2");
                                game.renderer.itemImages[2] = game.loader.loadImage("/image/inven/item_3");
                                game.renderer.itemImages[3] = game.loader.loadImage("/image/inven/item_4");
                                game.renderer.itemImages[4] = game.loader.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.step;
                            if (GameState.step == 1) {
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 3) {
                                GameState.partyFlags[2] = 1;
                                game.leader = 0;
                                game.orderPlace[0] = 0;
                                game.orderPlace[1] = 1;
                                game.orderPlace[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.leaderPlace = 0;
                                for (int i = 0; i < 10; i++) {
                                    game.levelUp(2);
                                }
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 4) {
                                game.tileMap[5][24] = 39;

                                game.animating = true;
                                // The change to chapter 6 likewise loads no script.
                                GameState.chapter = 6;
                                GameState.step = 0;
                                game.state = Battle.STATE_FIELD;
                            }
                            game.finished = true;
                        }

                        game.busy = true;
                    } else {
                        return;
                    }
                }
                break;

            case 6:
                if (key == Tokens.KEY_FIRE) {
                    // Steps 4, 7 and 10 block this key.
                    if (GameState.step != 4 && GameState.step != 7 && GameState.step != 10) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.renderer.faceImages[0] != null) {
                                game.renderer.faceImages[0] = null;
                                game.renderer.faceImages[1] = null;
                                game.renderer.faceImages[2] = null;
                                game.renderer.faceImages[3] = null;
                                game.renderer.faceImages[4] = null;
                                game.renderer.faceImages[5] = null;
                            }

                            if (game.renderer.itemImages[1] == null) {
                                game.renderer.itemImages[1] = game.loader.loadImage("/image/inven/item_2");
                                game.renderer.itemImages[2] = game.loader.loadImage("/image/inven/item_3");
                                game.renderer.itemImages[3] = game.loader.loadImage("/image/inven/item_4");
                                game.renderer.itemImages[4] = game.loader.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.step;
                            if (GameState.step == 1) {
                                GameState.skills[2][12] = 1;
                                GameState.skills[2][13] = 1;
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 2) {
                                GameState.skills[1][12] = 1;
                                GameState.skills[1][13] = 1;
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 3) {
                                GameState.skills[0][9] = 1;
                                GameState.skills[0][10] = 1;

                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 4) {
                                game.animating = true;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 6) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 7) {
                                game.tileMap[27][24] = 41;
                                game.state = Battle.STATE_FIELD;
                            } else if (GameState.step == 9) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 12) {
                                game.state = Battle.STATE_LOAD_BATTLE;
                            } else if (GameState.step == 13) {
                                // The sound is started before the scene is cleared and reset, with
                                // true and 0 passed as the last two arguments.
                                game.playSound("/sound/prologue.mid", true, 0);
                                GameState.chapter = 7;
                                GameState.step = 0;
                                game.nextState = 0;

                                // The scene is cleared before reset and clampScroll so the new
                                // area is set up from an empty start; area 15 and loadMap are
                                // applied afterwards.
                                game.loader.dropMap();
                                game.resetPosition();
                                game.clampScroll(2, 13, 40);

                                GameState.area = 15;
                                game.loader.loadMap(2, 0);
                                game.dragX = 1;
                                game.phase = 0;
                                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            }
                            game.finished = true;
                        }

                        game.busy = true;
                    } else {
                        return;
                    }
                }
                break;

            case 7:
                if (key == Tokens.KEY_FIRE) {
                    // In the last chapter the key only works from step 4 on; below 4 it is ignored.
                    // Every later step just counts step up and sets state, and there is no
                    // further hand-over.
                    if (GameState.step >= 4) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.renderer.faceImages[0] != null) {
                                game.renderer.faceImages[0] = null;
                                game.renderer.faceImages[1] = null;
                                game.renderer.faceImages[2] = null;
                                game.renderer.faceImages[3] = null;
                                game.renderer.faceImages[4] = null;
                                game.renderer.faceImages[5] = null;
                            }

                            if (game.renderer.itemImages[1] == null) {
                                game.renderer.itemImages[1] = game.loader.loadImage("/image/inven/item_2");
                                game.renderer.itemImages[2] = game.loader.loadImage("/image/inven/item_3");
                                game.renderer.itemImages[3] = game.loader.loadImage("/image/inven/item_4");
                                game.renderer.itemImages[4] = game.loader.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.step;

                            game.state = Battle.STATE_FIELD;
                        }

                        game.busy = true;
                    } else {
                        return;
                    }
                }
                break;
        }
    }

    /**
     * Advances the dialog one page on confirm. When phase reaches dialogIndex the dialog closes,
     * state takes the queued nextState, and stage-specific events may start a new
     * exchange.
     */
    public void handleDialogKey(int key) {
        if ((key == Tokens.KEY_FIRE)) {
            game.finished = false;
            game.phase++;
            if (game.phase >= game.dialogIndex) {
                // Dialog finished: reset it and apply stage-specific follow-ups.
                game.dialogText = null;
                game.phase = 0;
                game.walkStep = 0;
                // Must run before the stage branches, because those branches may overwrite
                // state with 9 or 47.
                game.state = game.nextState;
                if (GameState.area == 7 && GameState.flags[5] == 2) {
                    game.tileMap[18][24] = 0;
                }
                else if (GameState.area == 9 && game.page == 11
                        && GameState.flags[9] == 1) {
                    GameState.flags[9] = 2;
                    game.page = 0;
                }
                else if (GameState.area == 9 && game.page == 11
                         && GameState.chapter >= 3) {
                    // phase2 1 means a yes/no prompt was answered: selected 0 (yes) opens a new two-
                    // or three-page exchange and queues state 6 after it; otherwise the
                    // choice is dropped. Any other phase2 sets up the prompt (11 or 2) and
                    // switches to screen 47.
                    if (game.phase2 == 1) {
                        if (game.selected == 0) {
                            game.phase = 0; game.finished = false; game.busy = false;
                            game.code = GameState.area; game.bonus = 99;
                            game.dialogIndex = 2; game.dragX = 2;
                            game.nextState = 6; game.state = Battle.STATE_MAP_CHANGE;
                            game.busy = true;
                            game.loader.warp(300, 83);
                        } else {
                            game.selected = 0;
                        }
                        game.phase2 = 0;
                    } else {
                        game.phase2 = 11; game.state = Battle.STATE_TALK_CHOICE;
                    }
                    game.page = 0;
                }
                else if (GameState.area == 9 && game.page == 2
                         && GameState.chapter >= 5) {
                    if (game.phase2 == 1) {
                        if (game.selected == 0) {
                            game.phase = 0; game.finished = false; game.busy = false;
                            game.code = GameState.area; game.bonus = 99;
                            game.dialogIndex = 3; game.dragX = 3;
                            game.nextState = 6; game.state = Battle.STATE_MAP_CHANGE;
                            game.busy = true;
                            game.loader.warp(300, 84);
                        } else {
                            game.selected = 0;
                        }
                        game.phase2 = 0;
                    } else {
                        game.phase2 = 2; game.state = Battle.STATE_TALK_CHOICE;
                    }
                    game.page = 0;
                }
                else if (GameState.area == 12 && game.page == 11
                         && GameState.chapter >= 3) {
                    if (game.phase2 == 1) {
                        if (game.selected == 0) {
                            game.phase = 0; game.finished = false; game.busy = false;
                            game.code = GameState.area; game.bonus = 99;
                            game.dialogIndex = 3; game.dragX = 3;
                            game.nextState = 6; game.state = Battle.STATE_MAP_CHANGE;
                            game.busy = true;
                            game.loader.warp(300, 82);
                        } else {
                            game.selected = 0;
                        }
                        game.phase2 = 0;
                    } else {
                        game.phase2 = 11; game.state = Battle.STATE_TALK_CHOICE;
                    }
                    game.page = 0;
                }
                else if (GameState.area == 21 && game.page == 2
                         && GameState.chapter >= 5) {
                    if (game.phase2 == 1) {
                        if (game.selected == 0) {
                            game.phase = 0; game.finished = false; game.busy = false;
                            game.code = GameState.area; game.bonus = 99;
                            game.dialogIndex = 2; game.dragX = 2;
                            game.nextState = 6; game.state = Battle.STATE_MAP_CHANGE;
                            game.busy = true;
                            game.loader.warp(300, 81);
                        } else {
                            game.selected = 0;
                        }
                        game.phase2 = 0;
                    } else {
                        game.phase2 = 2; game.state = Battle.STATE_TALK_CHOICE;
                    }
                    game.page = 0;
                }
                // Set even when a new exchange was just started above, which cleared it first.
                game.finished = true;
            }
            // Set on every confirm, including pages that do not end the dialog.
            game.busy = true;
        }
    }

    /**
     * Confirm in phase2 0 adds the current code's item if there is room for it, else shows the
     * no-room notice (phase2 1); confirm again dismisses it.
     */
    public void handleChestKey(int key) {
        if ((key == Tokens.KEY_FIRE) || (key == Tokens.KEY_SOFT_LEFT)) {
            if (game.phase2 == 0) {
                if (game.hasRoomFor(game.code)) {
                    game.addItem(game.code, false);
                    game.state = Battle.STATE_FIELD;
                } else {
                    game.phase2 = 1;
                }
            } else {
                game.phase2 = 0;
                game.state = Battle.STATE_FIELD;
            }
            // In mode 1 the game is saved into slot 2 after every change, the same sequence
            // used after purchases.
            if (game.playMode == 1) {
                game.source.clearBuffer();
                game.source.saveStory((short) 2);
                game.source.saveParty((short) 2);
                game.source.saveItems((short) 2);
            }
            game.busy = true;
        }
    }

    /**
     * selected 0 on confirm starts the tutorial dialog and queues screen 104 after it; selected 1
     * leaves for screen 5.
     */
    public void handleTutorialOfferKey(int key) {
        if ((key == Tokens.KEY_FIRE)) {
            game.finished = false;
            if (game.selected == 0) {
                game.dialogText = game.source.loadText("tutorial_0");
                // The dialog length is stored as two digits right before the last '$'.
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                        game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$'))
                        .trim());
                game.nextState = 104;
                game.state = Battle.STATE_LOAD_BATTLE;
            } else {
                game.selected = 0;
                game.state = Battle.STATE_FIELD;
            }
            game.busy = true;
        } // Toggle cursor
        else if ((game.phase2 == 0) && ((key == Tokens.KEY_LEFT) || (key == Tokens.KEY_RIGHT))) {
            game.finished = false;
            game.selected = (game.selected == 0) ? 1 : 0;
            game.busy = true;
        } // Cancel
        else if (((game.phase2 != 1)) && (key == Tokens.KEY_SOFT_RIGHT)) {
            game.finished = false;
            game.selected = 0;
            game.state = Battle.STATE_FIELD;
            game.busy = true;
        }
    }

    public void handleInnKey(int key) {
        if ((key == Tokens.KEY_FIRE)) { // Activate selected action
            if (game.phase2 == 0) {
                game.finished = false;
                if (game.selected == 0) {
                    // Price per stage: 200, 500, 1000, 3000 gold. Any other stage is never blocked
                    // and pays nothing.
                    if (((GameState.area == 0) && (GameState.gold < 200))
                            || ((GameState.area == 9) && (GameState.gold < 500))
                            || ((GameState.area == 12) && (GameState.gold < 1000))
                            || ((GameState.area == 15) && (GameState.gold < 3000))) {
                        // phase2 3 is the not-enough-gold notice; confirming it leaves via
                        // playFieldMusic.
                        game.phase2 = 3;
                    } else {
                        // HP and MP are refilled from base values plus stats 5 and 6 summed over
                        // slots for each of the three party members, before gold is taken.
                        for (int i = 0; i < 3; i++) {
                            GameState.hp[i] = (short) (GameState.baseHp[i] + game
                                    .sumStatOverSlots(i, 5));
                            GameState.mana[i] = (short) (GameState.baseMp[i] + game
                                    .sumStatOverSlots(i, 6));
                        }
                        if (GameState.area == 0) {
                            GameState.gold -= 200;
                        } else if (GameState.area == 9) {
                            GameState.gold -= 500;
                        } else if (GameState.area == 12) {
                            GameState.gold -= 1000;
                        } else if (GameState.area == 15) {
                            GameState.gold -= 3000;
                        }
                        if (game.playMode == 1) {
                            game.source.clearBuffer();
                            game.source.saveStory((short) 2);
                            game.source.saveParty((short) 2);
                            game.source.saveItems((short) 2);
                        }
                        game.phase2 = 1;
                    }

                } else { // talk
                    game.phase2 = 0;
                    game.selected = 0;
                    game.phase = 0;

                    game.dialogText = game.source.loadText("talk_" + GameState.area + "_"
                            + GameState.doorCode + "_" + 0 + "_" + 2);
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                            game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                    .lastIndexOf('$')).trim());
                    GameState.flags[0] = 1;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                }
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.phase = 0;

                if (GameState.area == 9 && GameState.chapter == 2 && GameState.step == 8) {
                    // Order matters: warpTo and reset run before the scenario text loads, and
                    // phase is cleared again after warpTo.
                    game.warpTo(0, (byte) 111);
                    game.phase = 0;
                    game.resetPosition();
                    game.clampScroll(2, 32, 5);
                    game.dialogText = game.source.loadText("scenario_" + GameState.chapter + "_"
                            + GameState.step);
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                            game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                    .lastIndexOf('$')).trim());
                    game.state = Battle.STATE_STORY_SCENE;
                    game.nextState = 0;
                } else {
                    game.dialogText = game.source.loadText("talk_" + GameState.area + "_"
                            + GameState.doorCode + "_" + 0 + "_" + 2);
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                            game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                    .lastIndexOf('$')).trim());
                    GameState.flags[0] = 1;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                }
                game.busy = true;
            } else if (game.phase2 == 3) {
                game.phase2 = 0;
                game.selected = 0;
                GameState.flags[0] = 1;
                game.playFieldMusic(GameState.area);
                game.state = Battle.STATE_FIELD;
                game.busy = true;
            }
        } // Toggle cursor
        else if ((game.phase2 == 0) && ((key == Tokens.KEY_LEFT) || (key == Tokens.KEY_RIGHT))) {
            game.finished = false;
            game.selected = (game.selected == 0) ? 1 : 0;
            game.busy = true;
        } // Cancel
        else if (((game.phase2 != 1)) && (key == Tokens.KEY_SOFT_RIGHT)) {
            game.finished = false;
            if ((game.phase2 == 2) && (GameState.area == 9)
                    && (GameState.chapter == 2) && (GameState.step == 8)) {
                game.phase2 = 0;
                game.selected = 0;

                game.warpTo(0, (byte) 111);
                game.phase = 0;
                game.resetPosition();
                game.clampScroll(2, 32, 5);
                game.dialogText = game.source.loadText("scenario_" + GameState.chapter + "_"
                        + GameState.step);
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                        game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                .lastIndexOf('$')).trim());
                game.state = Battle.STATE_STORY_SCENE;
                game.nextState = 0;
            } else {
                game.phase2 = 0;
                game.selected = 0;
                GameState.flags[0] = 1;
                game.playFieldMusic(GameState.area);
                game.state = Battle.STATE_FIELD;
            }
            game.busy = true;
        }
    }

    /**
     * Shop menu. phase2: 0 main list (buy / sell / talk), 1 item list, 2 quantity, 3 not
     * enough gold, 4 item cannot be added.
     */
    public void handleItemShopKey(int key) {

        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            // Main menu
            if (game.phase2 == 0) {
                // buy
                if (game.selected == 0) {
                    game.sortItems();
                    game.phase2 = 1;
                    game.selected = 0;
                    game.page = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                }
                else if (game.selected == 1) {
                    game.phase2 = 0;
                    game.selected = 0;
                    game.phase = 0;
                    game.nextState = 42;
                    game.state = Battle.STATE_SELL;
                    game.playSound("/sound/menu_select.wav", false, 1);
                }
                // talk
                else if (game.selected == 2) {
                    game.phase2 = 0;
                    game.selected = 0;
                    game.page = 0;
                    game.phase = 0;
                    game.dialogText = game.source.loadText("talk_" + GameState.area + "_"
                            + GameState.doorCode + "_" + 0 + "_" + 2);
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(
                            game.dialogText.lastIndexOf('$') - 2, game.dialogText
                                    .lastIndexOf('$')).trim());
                    game.playFieldMusic(GameState.area);
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                }
            }
            // Purchase
            else if (game.phase2 == 1) {
                if (GameState.gold < GameState.itemStats[game.row * 7
                        + game.selected][12] * 10) {
                    game.phase2 = 3;
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    if (!game.hasRoomFor(game.row * 7 + game.selected)) {
                        game.phase2 = 4;
                        game.playSound("/sound/fail_item.wav", false, 1);
                    } else {
                        game.phase2 = 2;
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }
                }
            }

            else if (game.phase2 == 2) {
                // Buys one unit per pass, rechecking gold and room each time, so quantity
                // 5 with gold for only 3 stops after the third purchase and returns to item
                // selection.
                for (int i = 0; i < game.page; i++) {
                    if ((GameState.gold < GameState.itemStats[game.row * 7
                            + game.selected][12] * 10)
                            || (!game.hasRoomFor(game.row * 7
                                    + game.selected))) {
                        game.phase2 = 1;
                        game.page = 1;
                        game.playSound("/sound/fail_item.wav", false, 1);
                        break;
                    } else {
                        game.addItem(game.row * 7 + game.selected, true);
                        game.sortItems();
                        if (game.playMode == 1) {
                            game.source.clearBuffer();
                            game.source.saveStory((short) 2);
                            game.source.saveParty((short) 2);
                            game.source.saveItems((short) 2);
                        }
                        // Only after the last unit does the screen fall back to item selection
                        // with quantity reset to 1; earlier iterations keep phase2 at 2.
                        if (i + 1 == game.page) {
                            game.phase2 = 1;
                            game.page = 1;
                        }
                        game.playSound("/sound/use_item.wav", false, 1);
                    }
                }

            }
            // Result screens: not enough gold / item cannot be added
            else if (game.phase2 == 3 || game.phase2 == 4) {
                game.phase2 = 1;
                game.page = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
            }
            game.busy = true;
        }

        else if (key == Tokens.KEY_LEFT) {
            game.finished = false;
            if (game.phase2 == 0) {

                // Main list has three entries; up wraps from 0 to 2.
                game.selected--;
                if (game.selected < 0)
                    game.selected = 2;
            }
            // Purchase
            else if (game.phase2 == 1) {
                game.selected--;
                if (game.selected < 0) {
                    // Column 0 holds seven items (0–6), column 1 only two (0–1).
                    if (game.row == 0)
                        game.selected = 6;
                    else
                        game.selected = 1;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
            } else if (game.phase2 == 2) {
                game.page--;
                // Quantity stays within 1..99.
                if (game.page < 1)
                    game.page = 1;
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        }

        else if (key == Tokens.KEY_RIGHT) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.selected++;
                if (game.selected > 2)
                    game.selected = 0;
            }
            // Purchase
            else if (game.phase2 == 1) {
                game.selected++;
                if (game.row == 0 && game.selected > 6)
                    game.selected = 0;
                else if (game.row == 1 && game.selected > 1)
                    game.selected = 0;
                game.playSound("/sound/menu_move.wav", false, 1);
            } else if (game.phase2 == 2) {
                game.page++;
                if (game.page > 99)
                    game.page = 99;
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        }

        else if (key == Tokens.KEY_UP) {
            game.finished = false;
            if (game.phase2 == 1) {
                if (game.row == 0) {
                    game.row = 1;
                    // Switching to the shorter column clamps the cursor so it stays on an existing
                    // row.
                    if (game.selected > 1)
                        game.selected = 1;
                } else
                    game.row = 0;
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        }

        else if (key == Tokens.KEY_DOWN) {
            game.finished = false;
            if (game.phase2 == 1) {
                if (game.row == 0) {
                    game.row = 1;
                    if (game.selected > 1)
                        game.selected = 1;
                } else
                    game.row = 0;
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        }
        // Exit(main): Close menu
        // Exit(buy): Return to the main menu
        // Exit: Return from quantity selection or result screens to item selection.
        else if (key == Tokens.KEY_SOFT_RIGHT) {
            if (game.phase2 == 0) {
                // Leaving the main list clears all shop state, sets flag 1 and returns to screen
                // 5.
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.page = 0;
                GameState.flags[1] = 1;
                game.playFieldMusic(GameState.area);
                game.state = Battle.STATE_FIELD;
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.page = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2 || game.phase2 == 3 || game.phase2 == 4) {
                game.finished = false;
                game.phase2 = 1;
                game.page = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }
        else if (key == Tokens.KEY_POUND) {
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.page = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    // Shop: buying items
    public void handleWeaponShopKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            int categoryBase = 0;
            if (game.selected == 0) {
                categoryBase = 9;
            } else if (game.selected == 1) {
                categoryBase = 39;
            } else if (game.selected == 2) {
                categoryBase = 59;
            }
            // Item index is the category base plus a 7-wide grid offset where phase and page
            // each add 7 and row adds 1, e.g. selected 1, phase 0, page 2, row 3 gives 39 + 14 + 3
            // = 56.
            int itemId = categoryBase + (game.phase * 7 + game.page * 7 + game.row);
            if (game.phase2 == 0) {
                if (game.selected == 0) {
                    game.phase2 = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else if (game.selected == 1) {
                    game.phase2 = 0;
                    game.selected = 0;
                    game.phase = 0;
                    game.nextState = 43;
                    game.state = Battle.STATE_SELL;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else if (game.selected == 2) {
                    game.phase2 = 0;
                    game.selected = 0;
                    game.phase = 0;
                    game.dialogText = game.source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_3");
                    // Reads the two characters just before the last '$' as the dialog index;
                    // parseInt throws if that pair, once trimmed, is not a number, and substring
                    // throws if the text has no '$' far enough in.
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    GameState.flags[1] = 1;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                }
            } else if (game.phase2 == 1) {
                game.phase = 0;
                game.phase2 = 2;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 2) {
                game.phase2 = 3;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 3) {
                // Price is column 12 of the item table times 10; the gold check runs before the
                // room check, so a short purse reports phase2 4 even when there is no room for
                // the item.
                if (GameState.gold < GameState.itemStats[itemId][12] * 10) {
                    game.phase2 = 4;
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else if (!game.hasRoomFor(itemId)) {
                    game.phase2 = 5;
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    game.addItem(itemId, true);
                    // Sorting right after adding keeps the inventory in the order that later range
                    // lookups expect.
                    game.sortItems();
                    if (game.playMode == 1) {
                        game.source.clearBuffer();
                        game.source.saveStory((short)2);
                        game.source.saveParty((short)2);
                        game.source.saveItems((short)2);
                    }
                    // A successful buy returns to browsing rather than the top menu, so several
                    // items can be bought in a row.
                    game.phase2 = 2;
                    game.playSound("/sound/use_item.wav", false, 1);
                }
            } else if (game.phase2 == 4 || game.phase2 == 5) {
                game.phase2 = 2;
                game.playSound("/sound/menu_select.wav", false, 1);
            }
            game.busy = true;
        } else if (key == Tokens.KEY_LEFT) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.selected--;
                if (game.selected < 0) {
                    game.selected = 2;
                }
            } else if (game.phase2 == 2) {
                game.row--;
                // When selected is 1, page 2 holds only rows 0 to 5; when phase is 2, page 2
                // holds only rows 0 and 1; every other page wraps over rows 0 to 6.
                if (game.selected == 1) {
                    if (game.page == 2) {
                        if (game.row < 0) {
                            game.row = 5;
                        }
                    } else {
                        if (game.row < 0) {
                            game.row = 6;
                        }
                    }
                } else if (game.phase == 2 && game.page == 2) {
                    if (game.row < 0) {
                        game.row = 1;
                    }
                } else {
                    if (game.row < 0) {
                        game.row = 6;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        } else if (key == Tokens.KEY_RIGHT) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.selected++;
                if (game.selected > 2) {
                    game.selected = 0;
                }
            } else if (game.phase2 == 2) {
                game.row++;
                if (game.selected == 1) {
                    if (game.page == 2) {
                        if (game.row > 5) {
                            game.row = 0;
                        }
                    } else {
                        if (game.row > 6) {
                            game.row = 0;
                        }
                    }
                } else if (game.phase == 2 && game.page == 2) {
                    if (game.row > 1) {
                        game.row = 0;
                    }
                } else {
                    if (game.row > 6) {
                        game.row = 0;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
            }
            game.busy = true;
        } else if (key == Tokens.KEY_UP) {
                if (game.phase2 == 1) {
                    game.finished = false;
                    game.selected--;
                    if (game.selected < 0) {
                        game.selected = 2;
                    }
                    game.playSound("/sound/menu_move.wav", false, 1);
                    game.busy = true;
                } else if (game.phase2 == 2) {
                    game.finished = false;
                    if (game.page > 0) {
                        game.page--;
                    } else {
                        game.phase--;
                        if (game.phase < 0) {
                            game.phase = 0;
                        }
                    }
                    game.playSound("/sound/menu_move.wav", false, 1);
                    game.busy = true;
                }
                } else if (key == Tokens.KEY_DOWN) {
                    if (game.phase2 == 1) {
                        game.finished = false;
                        game.selected++;
                        if (game.selected > 2) {
                            game.selected = 0;
                        }
                        game.playSound("/sound/menu_move.wav", false, 1);
                        game.busy = true;
                    } else if (game.phase2 == 2) {
                        game.finished = false;
                        // Moving past the last page advances phase instead; selected 1 allows
                        // phase 0 only and the others allow up to 2, and the row is clamped so it
                        // stays in the shorter page.
                        if (game.page < 2) {
                            game.page++;
                            if (game.selected == 1) {
                                if (game.page == 2 && game.row == 6) {
                                    game.row = 5;
                                }
                            } else {
                                if (game.phase == 2 && game.page == 2 && game.row > 1) {
                                    game.row = 1;
                                }
                            }
                        } else {
                            game.phase++;
                            if (game.selected == 1 && game.phase > 0) {
                                game.phase = 0;
                            } else if (game.selected != 1 && game.phase > 2) {
                                game.phase = 2;
                            }
                            if (game.phase == 2 && game.page == 2 && game.row > 1) {
                                game.row = 1;
                            }
                        }
                        game.playSound("/sound/menu_move.wav", false, 1);
                        game.busy = true;
                    }
                } else if (key == Tokens.KEY_SOFT_RIGHT) {
                    if (game.phase2 == 0) {
                        game.finished = false;
                        game.phase2 = 0;
                        game.selected = 0;
                        GameState.flags[1] = 1;
                        game.playFieldMusic(GameState.area);
                        game.state = Battle.STATE_FIELD;
                        game.busy = true;
                    } else if (game.phase2 == 1) {
                        game.finished = false;
                        game.phase2 = 0;
                        game.selected = 0;
                        game.playSound("/sound/menu_select.wav", false, 1);
                        game.busy = true;
                    } else if (game.phase2 == 2) {
                        game.finished = false;
                        game.phase2 = 1;
                        game.row = 0;
                        game.page = 0;
                        game.phase = 0;
                        game.playSound("/sound/menu_select.wav", false, 1);
                        game.busy = true;
                    } else if (game.phase2 == 3 || game.phase2 == 4 || game.phase2 == 5) {
                        game.finished = false;
                        game.phase2 = 2;
                        game.playSound("/sound/menu_select.wav", false, 1);
                        game.busy = true;
                    }
                } else if (key == Tokens.KEY_POUND) {
                    game.phase2 = 0;
                    game.selected = 0;
                    game.row = 0;
                    game.page = 0;
                    game.state = Battle.STATE_FIELD;
                    game.playFieldMusic(GameState.area);
                    game.busy = true;
                }
    }
    
    // Selling items
    public void handleSellKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase == 0) {
                game.sortItems();
                game.findItemRange(game.selected, 0, 0);
                game.phase = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase == 1) {
                if (game.rangeLength == 0) {
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    game.phase = 2;
                    game.playSound("/sound/menu_select.wav", false, 1);
                }
            } else if (game.phase == 2) {
                game.playSound("/sound/use_potion.wav", false, 1);
                // Slot index is rangeStart - 1 plus the line offset (page + row) * 7 plus
                // phase2; row and page both add whole lines, so the visible window is page
                // lines deep.
                int slot = game.rangeStart - 1 + (game.page * 7) + (game.row * 7) + game.phase2;
                // Sells for half the price, using integer division: a price entry of 5 gives 50 /
                // 2 = 25 gold.
                GameState.gold += (GameState.itemStats[GameState.inventory[slot][0]][12] * 10) / 2;
                GameState.inventory[slot][1]--;
                // A count at or below zero clears the slot, and resorting afterwards closes the
                // gap before the range is found again.
                if (GameState.inventory[slot][1] <= 0) {
                    game.clearSlot(slot);
                }
                game.sortItems();
                game.findItemRange(game.selected, 0, 0);
                if (game.playMode == 1) {
                    game.source.clearBuffer();
                    game.source.saveStory((short)2);
                    game.source.saveParty((short)2);
                    game.source.saveItems((short)2);
                }
                game.phase2 = 0;
                game.row = 0;
                game.page = 0;
                // The cursor is reset because the range may have shrunk, which could leave the old
                // position past its end.
                game.phase = 1;
            }
            game.busy = true;
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase == 1) {
                game.finished = false;
                game.phase2--;
                // On the last line only rangeLength % 7 items exist, so wrapping left is capped by
                // that line's length; a full line (remainder 0) wraps to 6.
                if ((game.rangeLength - 1) / 7 == (game.row + game.page)) {
                    if (game.phase2 < 0) {
                        if (game.rangeLength == 0) {
                            game.phase2 = 0;
                        } else {
                            if (game.rangeLength % 7 == 0) {
                                game.phase2 = 6;
                            } else {
                                game.phase2 = game.rangeLength % 7 - 1;
                            }
                        }
                    }
                } else {
                    if (game.phase2 < 0) {
                        game.phase2 = 6;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase == 1) {
                game.finished = false;
                game.phase2++;
                // A range length of 0 keeps the cursor at 0, since there is nothing to select.
                if ((game.rangeLength - 1) / 7 == (game.row + game.page)) {
                    if (game.rangeLength == 0) {
                        game.phase2 = 0;
                    } else {
                        if (game.rangeLength % 7 == 0) {
                            if (game.phase2 > 6) {
                                game.phase2 = 0;
                            }
                        } else {
                            if (game.phase2 > (game.rangeLength % 7) - 1) {
                                game.phase2 = 0;
                            }
                        }
                    }
                } else {
                    if (game.phase2 > 6) {
                        game.phase2 = 0;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) {
            game.finished = false;
            if (game.phase == 0) {
                game.selected--;
                if (game.selected < 0) {
                    game.selected = 2;
                }
            } else if (game.phase == 1) {
                if (game.row > 0) {
                    game.row--;
                } else {
                    game.page--;
                    if (game.page < 0) {
                        game.page = 0;
                    }
                }
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_DOWN) {
            game.finished = false;
            if (game.phase == 0) {
                game.selected++;
                if (game.selected > 2) {
                    game.selected = 0;
                }
            } else if (game.phase == 1) {
                // More than 21 items, or 3 lines, scroll: row stops at 2 and page shifts the
                // window until the last line is in view.
                if (game.rangeLength > 21) {
                    if (game.row < 2) {
                        game.row++;
                    } else {
                        if (game.page < (((game.rangeLength - 1) / 7)) - 2) {
                            game.page++;
                        }
                    }
                } else {
                    if (game.row < (((game.rangeLength - 1) / 7))) {
                        game.row++;
                    }
                }
                // When the window moves onto a short last line past its end, phase2 is pulled back
                // to that line's last item.
                if (((game.row + game.page) * 7) + game.phase2 >= game.rangeLength && game.rangeLength != 0) {
                    game.phase2 = game.rangeLength - ((game.row + game.page) * 7) - 1;
                }
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            if (game.phase == 0) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.page = 0;
                // Leaving hands the stored nextState to state and then clears it.
                game.state = game.nextState;
                game.nextState = 0;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            } else if (game.phase == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.row = 0;
                game.page = 0;
                game.phase = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else {
                game.finished = false;
                game.phase = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_POUND) {
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.page = 0;
            game.phase = 0;
            game.nextState = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    // Choosing items into slots and paying for the combination
    public void handleForgeKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            if (game.phase2 == 0) {
                game.busy = false;
                game.finished = false;
                if (game.selected == 0) {
                    game.phase2 = 1;
                    game.selected = 0;
                    game.speed = 0;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else if (game.selected == 1) {
                    game.phase2 = 0;
                    game.selected = 0;
                    game.phase = 0;
                    game.dialogText = game.source.loadText("talk_" + GameState.area + "_" + GameState.doorCode + "_0_2");
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    GameState.flags[2] = 1;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                }
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.busy = false;
                game.finished = false;
                if (game.speed == 0) {
                    game.sortItems();
                    game.findItemRange(1, 0, 0);
                    if (game.rangeLength == 0) {
                        game.phase2 = 3;
                        game.playSound("/sound/fail_item.wav", false, 1);
                    } else {
                        game.phase2 = 2;
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }
                } else if (game.speed == 1) {
                    game.sortItems();
                    game.findItemRange(2, 0, 0);
                    if (game.rangeLength == 0) {
                        game.phase2 = 3;
                        game.playSound("/sound/fail_item.wav", false, 1);
                    } else {
                        game.phase2 = 2;
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }
                    // This plays the select sound a second time, even after the fail sound.
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else if (game.speed == 2) {
                    int fee = 0;
                    // The fee is 300 times (value in column 2 of the first slot + 1), with 300
                    // used when that value is 111; column 2 = 1 gives 600.
                    if (GameState.inventory[game.slots[0]][2] == 111) {
                        fee = 300;
                    } else {
                        fee = (GameState.inventory[game.slots[0]][2] + 1) * 300;
                    }
                    if (GameState.gold < fee) {
                        game.phase2 = 5;
                        game.playSound("/sound/fail_item.wav", false, 1);
                    } else {
                        GameState.gold -= fee;
                        game.phase2 = 4;
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }
                }
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.busy = false;
                game.finished = false;
                // canPair checks the candidate against the slot being filled before it is stored
                // as a byte.
                if (game.canPair(game.speed, game.rangeStart - 1 + (game.page * 7) + (game.row * 7) + game.selected)) {
                    game.slots[game.speed] = (byte)(game.rangeStart - 1 + (game.page * 7) + (game.row * 7) + game.selected);
                    game.phase2 = 1;
                    game.selected = 0;
                    game.row = 0;
                    game.page = 0;
                    game.speed++;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else {
                    game.playSound("/sound/fail_item.wav", false, 1);
                }
                game.busy = true;
            } else if (game.phase2 == 3 || game.phase2 == 5 || game.phase2 == 6) {
                game.busy = false;
                game.finished = false;
                game.sortItems();
                game.phase2 = 1;
                game.selected = 0;
                game.row = 0;
                game.page = 0;
                game.speed = 0;
                game.phase = 0;
                game.slots[0] = 111;
                game.slots[1] = 111;
                game.slots[2] = 111;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 7) {
                // Waits until phase passes 4 before accepting the key in phase2 7.
                if (game.phase > 4) {
                    game.busy = false;
                    game.finished = false;
                    game.phase2 = 1;
                    game.selected = 0;
                    game.row = 0;
                    game.page = 0;
                    game.speed = 0;
                    game.phase = 0;
                    game.slots[0] = 111;
                    game.slots[1] = 111;
                    game.slots[2] = 111;
                    game.sortItems();
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }
            }
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase2 == 0) {
                game.busy = false;
                game.selected = game.selected == 0 ? 1 : 0;
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.busy = false;
                game.selected--;
                if ((game.rangeLength - 1) / 7 == (game.row + game.page)) {
                    if (game.selected < 0) {
                        if (game.rangeLength == 0) {
                            game.selected = 0;
                        } else {
                            if (game.rangeLength % 7 == 0) {
                                game.selected = 6;
                            } else {
                                game.selected = game.rangeLength % 7 - 1;
                            }
                        }
                    }
                } else {
                    if (game.selected < 0) {
                        game.selected = 6;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.selected = game.selected == 0 ? 1 : 0;
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                game.selected++;
                if ((game.rangeLength - 1) / 7 == (game.row + game.page)) {
                    if (game.rangeLength == 0) {
                        game.selected = 0;
                    } else {
                        if (game.rangeLength % 7 == 0) {
                            if (game.selected > 6) {
                                game.selected = 0;
                            }
                        } else {
                            if (game.selected > (game.rangeLength % 7) - 1) {
                                game.selected = 0;
                            }
                        }
                    }
                } else {
                    if (game.selected > 6) {
                        game.selected = 0;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) {
            if (game.phase2 == 2) {
                game.finished = false;
                if (game.row > 0) {
                    game.row--;
                } else {
                    game.page--;
                    if (game.page < 0) {
                        game.page = 0;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) {
            if (game.phase2 == 2) {
                game.finished = false;
                if (game.rangeLength > 21) {
                    if (game.row < 2) {
                        game.row++;
                    } else {
                        if (game.page < (((game.rangeLength - 1) / 7)) - 2) {
                            game.page++;
                        }
                    }
                } else {
                    if (game.row < (((game.rangeLength - 1) / 7))) {
                        game.row++;
                    }
                }
                if (((game.row + game.page) * 7) + game.selected >= game.rangeLength && game.rangeLength != 0) {
                    game.selected = game.rangeLength - ((game.row + game.page) * 7) - 1;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_NUM0) {
            if (game.phase2 == 2) {
                game.finished = false;
                game.phase2 = game.selected;
                game.selected = 0;
                game.nextState = 44;
                game.state = Battle.STATE_ITEM_DETAILS;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            game.finished = false;
            // Backing out of the top menu or an empty first step leaves the scene; other phase2
            // values, except 4 (paid), restart slot selection.
            if (game.phase2 == 0 || (game.phase2 == 1 && game.speed == 0)) {
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.page = 0;
                game.speed = 0;
                game.slots[0] = 111;
                game.slots[1] = 111;
                game.slots[2] = 111;
                GameState.flags[2] = 1;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            } else if (game.phase2 != 4) {
                game.phase2 = 1;
                game.selected = 0;
                game.row = 0;
                game.page = 0;
                game.speed = 0;
                game.phase = 0;
                game.slots[0] = 111;
                game.slots[1] = 111;
                game.slots[2] = 111;
                game.sortItems();
                game.playSound("/sound/menu_select.wav", false, 1);
            }
            game.busy = true;
        } else if (key == Tokens.KEY_POUND && game.phase2 != 4) {
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.page = 0;
            game.speed = 0;
            game.slots[0] = 111;
            game.slots[1] = 111;
            game.slots[2] = 111;
            GameState.flags[2] = 1;
            game.sortItems();
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    /**
     * Handles keys while a talk choice is open. On -5 the current phase2 picks the branch and
     * selected picks the answer. -3 and -4 toggle selected between 0 and 1, and -7 leaves the talk.
     * Every other key is ignored.
     */
    public void handleTalkAnswerKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 2) {
                if (game.selected == 0) {
                    game.dialogText = game.source.loadText(new StringBuffer().append("talk_").append(GameState.area).append("_5_2").toString());
                    // the two characters before the last '$' hold the dialog index
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.consumeItem(9, true);
                    // Adds item 104 three times, one call each.
                    for (int i = 0; i < 3; i++) {
                        game.addItem(104, false);
                    }
                    game.updateQuestLog((byte) 2, false);
                    GameState.flags[4] = 3;
                    game.phase2 = 0;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                } else {
                    game.dialogText = game.source.loadText(new StringBuffer().append("talk_").append(GameState.area).append("_5_1").toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.phase2 = 0;
                    game.selected = 0;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                }
            } else if (game.phase2 == 3) {
                if (game.selected == 0) {
                    game.dialogText = game.source.loadText(new StringBuffer().append("talk_").append(GameState.area).append("_2_9").toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    // The reward grows with the attempt count in flags[11]: 1 gives 2000, 2
                    // gives 5000, 3 gives 10000. Any other value gives nothing.
                    if (GameState.flags[11] == 1) {
                        GameState.gold += 2000;
                    } else if (GameState.flags[11] == 2) {
                        GameState.gold += 5000;
                    } else if (GameState.flags[11] == 3) {
                        GameState.gold += 10000;
                    }
                    game.updateQuestLog((byte) 3, false);
                    // Setting flags[11] to 10 marks this exchange as closed. The -7 reset to 1
                    // only happens while phase2 is 3.
                    GameState.flags[11] = 10;
                    game.phase2 = 0;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                } else {
                    // The increment must come before the lookup, because the new count is part of
                    // the key. For example, a count of 1 becomes 2 and fetches "talk_<area>_2_2".
                    GameState.flags[11]++;
                    game.dialogText = game.source.loadText(new StringBuffer().append("talk_").append(GameState.area).append("_2_").append(GameState.flags[11]).toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.selected = 0;
                    // From the fourth try on, the exchange ends with a flat 100 gold instead of
                    // asking again. Below that, nextState 29 keeps the question going.
                    if (GameState.flags[11] >= 4) {
                        GameState.gold += 100;
                        game.updateQuestLog((byte) 3, false);
                        GameState.flags[11] = 10;
                        game.phase2 = 0;
                        game.nextState = 5;
                    } else {
                        game.nextState = 29;
                    }
                    game.state = Battle.STATE_DIALOG;
                }
            } else if (game.phase2 == 20) {
                if (game.selected == 0) {
                    // The key uses flags[20] before the toggle below. Moving the toggle above
                    // this line would fetch the other text.
                    game.dialogText = game.source.loadText(new StringBuffer().append("talk_end_").append(GameState.flags[20]).append("_").append(game.selected).toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    // Flips flags[20] between 0 and 1. Any other value becomes 0.
                    GameState.flags[20] = (byte) (GameState.flags[20] == 0 ? 1 : 0);
                    game.phase2 = 0;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                } else {
                    game.dialogText = game.source.loadText(new StringBuffer().append("talk_end_").append(GameState.flags[20]).append("_").append(game.selected).toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.phase2 = 0;
                    game.selected = 0;
                    game.nextState = 5;
                    game.state = Battle.STATE_DIALOG;
                }
            }
            game.busy = true;
        } else if (key != Tokens.KEY_LEFT && key != Tokens.KEY_RIGHT) {
            // Leaving with -7 while phase2 is 3 resets the attempt count to 1. That makes the next
            // reward start at the 2000 tier.
            if (key == Tokens.KEY_SOFT_RIGHT) {
                if (game.phase2 == 3) {
                    GameState.flags[11] = 1;
                }
                game.phase2 = 0;
                game.selected = 0;
                game.playFieldMusic(GameState.area);
                game.state = Battle.STATE_FIELD;
                game.busy = true;
            }
        } else {
            game.finished = false;
            game.selected = game.selected == 0 ? 1 : 0;
            game.busy = true;
        }
    }

    /**
     * Yes/no offer of a fight. With selected 0, -5 clears phase and starts the battle (state 2).
     * Choosing 1, or backing out with -7, shows the "_1_2" text.
     */
    public void handleFightOfferKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.selected == 0) {
                game.phase = 0;
                game.state = Battle.STATE_LOAD_BATTLE;
            } else {
                game.selected = 0;
                game.phase = 0;
                game.dialogText = game.source.loadText(new StringBuffer().append("talk_").append(GameState.area).append("_1_2").toString());
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                game.nextState = 5;
                game.state = Battle.STATE_DIALOG;
            }
            game.busy = true;
        } else if (key != Tokens.KEY_LEFT && key != Tokens.KEY_RIGHT) {
            if (key == Tokens.KEY_SOFT_RIGHT) {
                game.finished = false;
                game.selected = 0;
                game.phase = 0;
                game.dialogText = game.source.loadText(new StringBuffer().append("talk_").append(GameState.area).append("_1_2").toString());
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                game.nextState = 5;
                game.state = Battle.STATE_DIALOG;
                game.busy = true;
            }
        } else {
            game.finished = false;
            game.selected = game.selected == 0 ? 1 : 0;
            game.busy = true;
        }
    }

    /**
     * Confirms a talk choice. The text key is built from phase2 and selected before phase2 is
     * overwritten with 1, so this order must be kept. The old phase2 is saved in page.
     */
    public void handleTalkChoiceKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            game.phase = 0;
            game.dialogText = game.source.loadText(new StringBuffer().append("talk_").append(GameState.area).append("_").append(game.phase2).append("_2_").append(game.selected).toString());
            game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
            game.page = game.phase2;
            game.phase2 = 1;
            game.nextState = 5;
            game.state = Battle.STATE_DIALOG;
            game.busy = true;
        } else if (key != Tokens.KEY_LEFT && key != Tokens.KEY_RIGHT) {
            if (key == Tokens.KEY_SOFT_RIGHT) {
                game.finished = false;
                // Backing out always answers as choice 1. For example, phase2 4 gives
                // "talk_<area>_4_2_1".
                game.selected = 1;
                game.phase = 0;
                game.dialogText = game.source.loadText(new StringBuffer().append("talk_").append(GameState.area).append("_").append(game.phase2).append("_2_").append(game.selected).toString());
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                game.page = game.phase2;
                game.phase2 = 1;
                game.nextState = 5;
                game.state = Battle.STATE_DIALOG;
                game.busy = true;
            }
        } else {
            game.finished = false;
            game.selected = game.selected == 0 ? 1 : 0;
            game.busy = true;
        }
    }

    /**
     * busy is set to false before changeState, unlike every other branch, which sets it to true.
     */
    public void handleBackToTitleKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.busy = false;
            game.finished = false;
            game.phase2 = 0;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.changeState(5, 3);
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            game.finished = false;
            game.phase2 = 1;
            game.selected = 3;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.state = Battle.STATE_SYSTEM_TAB;
            game.busy = true;
        }
    }

    /**
     * phase2 0 is the tab row, where -3 and -4 switch screens through state. phase2 1 is the
     * list, where -1 and -2 move selected.
     */
    public void handlePartyTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.phase2 = 0;
                game.state = Battle.STATE_MEMBER_STATUS;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_SYSTEM_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_EQUIP_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) {
            if (game.phase2 == 1) {
                game.finished = false;
                // Steps to the previous entry, wrapping from 0 to 2, and skips entries whose
                // partyFlags value is not 1. At least one of partyFlags[0..2] must be 1, or
                // this loop never ends. The cursor always moves at least once before the test.
                do {
                    game.selected--;
                    if (game.selected < 0) {
                        game.selected = 2;
                    }
                } while (GameState.partyFlags[game.selected] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) {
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
                    game.selected++;
                    if (game.selected > 2) {
                        game.selected = 0;
                    }
                } while (GameState.partyFlags[game.selected] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            // On the tab row, -7 closes the menu and reloads the scene. Inside the list it only
            // returns to the tab row.
            if (game.phase2 == 0) {
                game.phase2 = 0;
                game.selected = 0;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
            } else {
                game.phase2 = 0;
                game.selected = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
            }
            game.busy = true;
        } else if (key == Tokens.KEY_POUND) {
            game.phase2 = 0;
            game.selected = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    public void handleMemberStatusKey(int key) {
        if (key == Tokens.KEY_LEFT) {
            game.finished = false;
            // Here the cursor moves with -3 and -4, and phase2 cycles through 0..6 with -1 and -2.
            do {
                game.selected--;
                if (game.selected < 0) {
                    game.selected = 2;
                }
            } while (GameState.partyFlags[game.selected] != 1);
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_RIGHT) {
            game.finished = false;
            do {
                game.selected++;
                if (game.selected > 2) {
                    game.selected = 0;
                }
            } while (GameState.partyFlags[game.selected] != 1);
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_UP) {
            game.finished = false;
            game.phase2--;
            if (game.phase2 < 0) {
                game.phase2 = 6;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_DOWN) {
            game.finished = false;
            game.phase2++;
            if (game.phase2 > 6) {
                game.phase2 = 0;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            game.finished = false;
            game.phase2 = 1;
            game.state = Battle.STATE_PARTY_TAB;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_POUND) {
            game.phase2 = 0;
            game.selected = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    /**
     * Three levels: phase2 0 is the tab, 1 picks a slot by selected (column) and row, and 2 picks an
     * action in page 0..2. -7 steps back one level.
     */
    public void handleEquipTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 1) {
                game.phase2 = 2;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 2) {
                if (game.page == 0) {
                    game.sortItems();
                    // The slot is stored in dragX and dragY before selected and row are reset.
                    // handleEquipItemKey reads them back from there.
                    game.findItemRange(1, game.row + 1, game.selected);
                    game.dragX = (byte) game.selected;
                    game.dragY = (byte) game.row;
                    game.phase2 = 0;
                    game.selected = 1;
                    game.row = 0;
                    game.phase = 0;
                    game.nextState = 14;
                    game.state = Battle.STATE_ITEM_GRID;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else if (game.page == 1) {
                    // 99 marks "not found". The search skips the last 9 rows of inventory, so it
                    // only finds entries that are not slot rows. It depends on no searched index
                    // being 99.
                    int found = 99;
                    for (int index = 0; index < GameState.inventory.length - 9; index++) {
                        if (GameState.inventory[index][0] == 111) {
                            found = index;
                            break;
                        }
                    }
                    if (found != 99) {
                        // The first row whose item id is 111 is used for the slot.
                        game.useSlotItem(game.selected, game.row, found);
                        game.phase2 = 1;
                        game.page = 0;
                        game.playSound("/sound/use_item.wav", false, 1);
                    } else {
                        game.playSound("/sound/fail_item.wav", false, 1);
                    }
                } else if (game.page == 2) {
                    game.finished = false;
                    // Slot rows start at index 30, three per column: selected 1, row 2 gives 30 + 3
                    // + 2 = 35. If that slot already holds id 111, the action is refused.
                    if (GameState.inventory[30 + (game.selected * 3) + game.row][0] == 111) {
                        game.playSound("/sound/fail_item.wav", false, 1);
                    } else {
                        game.page = 0;
                        game.phase = 0;
                        game.nextState = 14;
                        game.state = Battle.STATE_ITEM_DETAILS;
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }
                }
            }
            game.busy = true;
        } else if (key == Tokens.KEY_UP) {
            if (game.phase2 == 1) {
                game.finished = false;
                do {
                    game.selected--;
                    if (game.selected < 0) {
                        game.selected = 2;
                    }
                } while (GameState.partyFlags[game.selected] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                // page wraps within 0..2, matching the three actions above.
                game.page--;
                if (game.page < 0) {
                    game.page = 2;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                do {
                    game.selected++;
                    if (game.selected > 2) {
                        game.selected = 0;
                    }
                } while (GameState.partyFlags[game.selected] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                game.page++;
                if (game.page > 2) {
                    game.page = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_PARTY_TAB;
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
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_ITEMS_TAB;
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
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            if (game.phase2 == 0) {
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2) {
                game.finished = false;
                game.phase2 = 1;
                game.page = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_POUND) {
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    /**
     * Equips the picked grid item into the slot saved in dragX and dragY. lineCount 0 is browsing.
     * lineCount 1 shows the "level too low" notice, and any -5 or -7 from there returns to the slot
     * menu.
     */
    public void handleEquipItemKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.lineCount == 0) {
                // The row index is rangeStart - 1 + page*7 + row*7 + phase2. For example,
                // rangeStart 1, page 0, row 1, phase2 3 gives 10. The item may only be equipped if
                // the level of member dragX reaches field 14 of that item's itemStats row.
                if (GameState.level[game.dragX] >= GameState.itemStats[GameState.inventory[(game.rangeStart - 1) + (game.page * 7) + (game.row * 7) + game.phase2][0]][14]) {
                    // The same index expression is repeated here and must stay in step with the
                    // check above.
                    game.useSlotItem(game.dragX, game.dragY, (game.rangeStart - 1) + (game.page * 7) + (game.row * 7) + game.phase2);
                    game.phase2 = 1;
                    game.selected = game.dragX;
                    game.row = game.dragY;
                    game.page = 0;
                    game.dragY = 0;
                    game.dragX = 0;
                    game.phase = 0;
                    game.nextState = 0;
                    game.subState = 0;
                    // Returns to the equip tab with the used slot still selected, by restoring
                    // selected and row from dragX and dragY.
                    game.state = Battle.STATE_EQUIP_TAB;
                    game.playSound("/sound/use_item.wav", false, 1);
                } else {
                    game.lineCount = 1;
                    game.playSound("/sound/fail_item.wav", false, 1);
                }
            } else if (game.lineCount == 1) {
                game.phase2 = 1;
                game.selected = game.dragX;
                game.row = game.dragY;
                game.page = 0;
                game.dragY = 0;
                game.dragX = 0;
                game.phase = 0;
                game.lineCount = 0;
                game.nextState = 0;
                game.subState = 0;
                game.state = Battle.STATE_EQUIP_TAB;
            }
            game.busy = true;
        } else if (key == Tokens.KEY_UP) {
            if (game.lineCount == 0) {
                game.finished = false;
                // selected stays within 0..6. Moving past either end scrolls phase instead, which is
                // clamped to 0..3 and does not wrap.
                if (game.selected > 0) {
                    game.selected--;
                } else {
                    game.phase--;
                    if (game.phase < 0) {
                        game.phase = 0;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) {
            if (game.lineCount == 0) {
                game.finished = false;
                if (game.selected < 6) {
                    game.selected++;
                } else {
                    game.phase++;
                    if (game.phase > 3) {
                        game.phase = 3;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            game.finished = false;
            if (game.lineCount == 0) {
                // nextState 71 is turned back into 14, and subState is cleared only in that
                // case.
                if (game.nextState == 71) {
                    game.nextState = 14;
                    game.subState = 0;
                }
                game.selected = 1;
                game.phase = 0;
                game.state = Battle.STATE_ITEM_GRID;
            } else if (game.lineCount == 1) {
                game.phase2 = 1;
                game.selected = game.dragX;
                game.row = game.dragY;
                game.page = 0;
                game.dragY = 0;
                game.dragX = 0;
                game.phase = 0;
                game.lineCount = 0;
                game.nextState = 0;
                game.subState = 0;
                game.state = Battle.STATE_EQUIP_TAB;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_POUND) {
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.page = 0;
            game.dragY = 0;
            game.dragX = 0;
            game.phase = 0;
            game.lineCount = 0;
            game.subState = 0;
            game.nextState = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    /**
     * phase2 0 is the tab and phase2 1 picks selected 0..2. Here the cursor wraps without checking
     * partyFlags, unlike the other menus.
     */
    public void handleItemsTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.sortItems();
                // The chosen cursor is passed as the first findItemRange argument, where the item
                // menu passes 1.
                game.findItemRange(game.selected, 0, 0);
                game.phase2 = 0;
                game.phase = 0;
                game.state = Battle.STATE_ITEM_GRID;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_EQUIP_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_SKILLS_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) {
            if (game.phase2 == 1) {
                game.finished = false;
                game.selected--;
                if (game.selected < 0) {
                    game.selected = 2;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.selected++;
                if (game.selected > 2) {
                    game.selected = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            if (game.phase2 == 0) {
                game.phase2 = 0;
                game.selected = 0;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_POUND) {
            game.phase2 = 0;
            game.selected = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    public void handleOrderTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
                game.selected = game.orderPlace[0];
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 1) {
                // Reordering is only allowed with more than one active slot; with a single slot, the
                // fail sound plays instead.
                if (game.countActiveMembers() > 1) {
                    // 99 in swapPositions[0] means no position is held. The first confirm holds the selected
                    // position, and the second confirm drops it.
                    if (game.swapPositions[0] == 99) {
                        game.swapPositions[0] = (byte)game.selected;
                    } else if (game.swapPositions[0] != 99) {
                        game.swapPositions[0] = 99;
                        game.swapPositions[1] = 99;
                    }

                    game.playSound("/sound/menu_select.wav", false, 1);
                } else {
                    game.playSound("/sound/fail_item.wav", false, 1);
                }
            } else if (game.phase2 == 2 || game.phase2 == 3) {
                if (game.row == 0) {
                    game.row = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else {
                    // On the key rows phase2 2 or 3 maps to column 0 or 1 of hotKeySkills for the member
                    // at the selected position; the confirmed page is written there.
                    GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2] = (byte)game.page;
                    game.row = 0;
                    game.playSound("/sound/use_item.wav", false, 1);
                }
            }

            game.busy = true;
        } else if (key != Tokens.KEY_LEFT && key != Tokens.KEY_RIGHT) {
            if (key == Tokens.KEY_UP) {
                if (game.row != 0 || game.phase2 <= 0) {
                    return;
                }

                game.finished = false;
                // Up cycles phase2 3, 2, 1 and then back to 3; it never returns to phase2 0. A held
                // position (swapPositions) is cleared on every phase2 change.
                --game.phase2;
                if (game.phase2 < 1) {
                    game.phase2 = 3;
                }

                if (game.phase2 != 1) {
                    game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
                }

                game.swapPositions[0] = 99;
                game.swapPositions[1] = 99;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (key == Tokens.KEY_DOWN) {
                if (game.row != 0) {
                    return;
                }

                game.finished = false;
                if (game.phase2 == 0) {
                    game.phase2 = 1;
                    game.selected = game.orderPlace[0];
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else {
                    ++game.phase2;
                    if (game.phase2 > 3) {
                        game.phase2 = 1;
                    }

                    if (game.phase2 != 1) {
                        game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
                    }

                    game.swapPositions[0] = 99;
                    game.swapPositions[1] = 99;
                    game.playSound("/sound/menu_move.wav", false, 1);
                }

                game.busy = true;
            } else if (key == Tokens.KEY_SOFT_RIGHT) {
                if (game.phase2 == 0) {
                    game.finished = false;
                    game.phase2 = 0;
                    game.selected = 0;
                    game.row = 0;
                    game.page = 0;
                    game.swapPositions[0] = 99;
                    game.swapPositions[1] = 99;
                    game.state = Battle.STATE_FIELD;
                    game.playFieldMusic(GameState.area);
                    game.busy = true;
                } else if (game.phase2 == 1) {
                    game.finished = false;
                    if (game.swapPositions[0] != 99) {
                        game.swapPositions[0] = 99;
                        game.swapPositions[1] = 99;
                    } else {
                        game.phase2 = 0;
                        game.selected = 0;
                    }

                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                } else if (game.phase2 == 2 || game.phase2 == 3) {
                    game.finished = false;
                    if (game.row == 0) {
                        game.phase2 = 0;
                        game.selected = 0;
                        game.page = 0;
                    } else {
                        game.row = 0;
                        game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
                    }

                    game.swapPositions[0] = 99;
                    game.swapPositions[1] = 99;
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }
            } else if (key == Tokens.KEY_POUND) {
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.page = 0;
                game.swapPositions[0] = 99;
                game.swapPositions[1] = 99;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            }
        } else if (game.phase2 == 0) {
            game.finished = false;
            // In the top phase, left and right only set a transition request: 16 for left, 18 for
            // right. Right also clears animating.
            game.state = key == Tokens.KEY_LEFT ? 16 : 18;
            if (game.state == Battle.STATE_QUESTS_TAB) {
                game.animating = false;
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else {
            if (game.phase2 == 1) {
                game.finished = false;
                if (game.swapPositions[0] == 99) {
                    // The loop skips positions whose slot is not enabled. It never ends if no slot at
                    // any of the three positions has partyFlags 1.
                    do {
                        if (key == Tokens.KEY_LEFT) {
                            ++game.selected;
                            if (game.selected > 2) {
                                game.selected = 0;
                            }
                        } else {
                            --game.selected;
                            if (game.selected < 0) {
                                game.selected = 2;
                            }
                        }
                    } while(GameState.partyFlags[game.activeOrder[game.selected]] != 1);
                } else {
                    if (key == Tokens.KEY_LEFT) {
                        ++game.selected;
                        // While a position is held, movement wraps over the active slot count only, not
                        // over all three positions.
                        if (game.selected >= game.countActiveMembers()) {
                            game.selected = 0;
                        }
                    } else {
                        --game.selected;
                        if (game.selected < 0) {
                            game.selected = game.countActiveMembers() - 1;
                        }
                    }

                    // swap the two chosen positions in the active order
                    game.swapPositions[1] = (byte)game.selected;
                    // Positions swapPositions[0] and swapPositions[1] are swapped in activeOrder, and each slot's
                    // offset in memberState[..][2] travels with the position, not the slot.
                    byte movedSlot = game.activeOrder[game.swapPositions[0]];
                    // The offset is saved before it is overwritten, because the assignment to
                    // memberState[movedSlot][2] below replaces it with the other position's offset.
                    int savedOffset = game.memberState[game.activeOrder[game.swapPositions[0]]][2];
                    // A slot whose state [0] is 7 does not keep its stored offset; it takes the fixed
                    // offset for its position instead: 60 for position 0, 25 for 1, -10 for 2.
                    if (game.memberState[movedSlot][0] == 7) {
                        if (game.swapPositions[0] == 0) {
                            savedOffset = 60;
                        } else if (game.swapPositions[0] == 1) {
                            savedOffset = 25;
                        } else if (game.swapPositions[0] == 2) {
                            savedOffset = -10;
                        }
                    }

                    game.memberState[movedSlot][2] = game.memberState[game.activeOrder[game.swapPositions[1]]][2];
                    game.activeOrder[game.swapPositions[0]] = game.activeOrder[game.swapPositions[1]];
                    // The same fixed-offset rule applies to the slot coming from the second position,
                    // checked after activeOrder has been partly updated.
                    if (game.memberState[game.activeOrder[game.swapPositions[1]]][0] == 7) {
                        if (game.swapPositions[1] == 0) {
                            game.memberState[movedSlot][2] = 60;
                        } else if (game.swapPositions[1] == 1) {
                            game.memberState[movedSlot][2] = 25;
                        } else if (game.swapPositions[1] == 2) {
                            game.memberState[movedSlot][2] = -10;
                        }
                    }

                    game.memberState[game.activeOrder[game.swapPositions[1]]][2] = savedOffset;
                    game.activeOrder[game.swapPositions[1]] = movedSlot;

                    // classes is rebuilt as the inverse of activeOrder: orderPlace[slot id] gives that
                    // slot's position. For example, activeOrder {2,0,1} yields classes {1,2,0}.
                    for(int position = 0; position < 3; ++position) {
                        if (game.activeOrder[position] == 0) {
                            game.orderPlace[0] = (byte)position;
                        } else if (game.activeOrder[position] == 1) {
                            game.orderPlace[1] = (byte)position;
                        } else if (game.activeOrder[position] == 2) {
                            game.orderPlace[2] = (byte)position;
                        }
                    }

                    // The current slot is moved to the fixed offset of its new position. scrollBattle is
                    // given the difference; for example, at 25 moving to position 0 gives 60 - 25 = 35.
                    game.leaderPlace = game.orderPlace[game.leader];
                    if (game.leaderPlace == 0) {
                        savedOffset = 60 - game.memberState[game.leader][2];
                        game.scrollBattle(savedOffset);
                        game.memberState[game.leader][2] += savedOffset;
                    } else if (game.leaderPlace == 1) {
                        savedOffset = 25 - game.memberState[game.leader][2];
                        game.scrollBattle(savedOffset);
                        game.memberState[game.leader][2] += savedOffset;
                    } else if (game.leaderPlace == 2) {
                        savedOffset = -10 - game.memberState[game.leader][2];
                        game.scrollBattle(savedOffset);
                        game.memberState[game.leader][2] += savedOffset;
                    }

                    // The moved position becomes the new anchor, so further moves keep carrying the
                    // same slot along.
                    game.swapPositions[0] = (byte)game.selected;
                }

                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 2 || game.phase2 == 3) {
                game.finished = false;
                if (game.row == 0) {
                    do {
                        if (key == Tokens.KEY_LEFT) {
                            ++game.selected;
                            if (game.selected > 2) {
                                game.selected = 0;
                            }
                        } else {
                            --game.selected;
                            if (game.selected < 0) {
                                game.selected = 2;
                            }
                        }
                    } while(GameState.partyFlags[game.activeOrder[game.selected]] != 1);

                    game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
                } else if (key == Tokens.KEY_LEFT) {
                    // Left lowers page and right raises it, the reverse of the position keys
                    // above, and the index stops at 0 rather than wrapping.
                    --game.page;
                    if (game.page < 0) {
                        game.page = 0;
                    }
                } else {
                    ++game.page;
                    // Member 0 allows skills up to 4 and other members up to 5. A step is undone when
                    // the new skill is not owned; skills holds 3 entries per skill.
                    if (game.activeOrder[game.selected] == 0 && game.page > 4) {
                        game.page = 4;
                    } else if (game.activeOrder[game.selected] != 0 && game.page > 5) {
                        game.page = 5;
                    }

                    if (GameState.skills[game.activeOrder[game.selected]][(game.page - 1) * 3] == 0) {
                        --game.page;
                    }
                }

                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        }

    }

    public void handleQuestsTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_ORDER_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                int count = 0;

                for(int index = 0; index < GameState.quests.length; ++index) {
                    if (GameState.quests[index] != 0) {
                        ++count;
                    }
                }

                --game.selected;
                // With at most 5 active quests the list wraps over count. With more than 5, row
                // selects the page: page 0 holds 5 entries, and page 1 the other count - 5, whose
                // last index is (count - 1) % 5.
                if (count <= 5) {
                    if (game.selected < 0) {
                        game.selected = count - 1;
                    }
                } else if (game.row == 0) {
                    if (game.selected < 0) {
                        game.selected = 4;
                    }
                } else if (game.selected < 0) {
                    game.selected = (count - 1) % 5;
                }

                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_SYSTEM_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                int count = 0;

                for(int index = 0; index < GameState.quests.length; ++index) {
                    if (GameState.quests[index] != 0) {
                        ++count;
                    }
                }

                ++game.selected;
                if (count <= 5) {
                    if (game.selected > count - 1) {
                        game.selected = 0;
                    }
                } else if (game.row == 0) {
                    if (game.selected > 4) {
                        game.selected = 0;
                    }
                } else if (game.selected > (count - 1) % 5) {
                    game.selected = 0;
                }

                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) {
            if (game.phase2 == 1) {
                game.finished = false;
                int count = 0;

                for(int index = 0; index < GameState.quests.length; ++index) {
                    if (GameState.quests[index] != 0) {
                        ++count;
                    }
                }

                if (count > 5) {
                    game.row = 0;
                }

                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                int count = 0;

                for(int index = 0; index < GameState.quests.length; ++index) {
                    if (GameState.quests[index] != 0) {
                        ++count;
                    }
                }

                if (count > 5) {
                    game.row = 1;
                    // Switching to page 1 clamps the selection into the shorter page. For example, with
                    // count 7, page 1 has 2 entries, so selection is clamped to at most 1.
                    if (game.selected > (count - 1) % 5) {
                        game.selected = (count - 1) % 5;
                    }
                }

                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.row = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_NUM0 && game.nextState == 5) {
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
            game.nextState = 18;
        }

    }

    public void handleSystemTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                switch(game.selected) {
                case 0:
                    game.phase2 = 0;
                    game.state = Battle.STATE_SAVE;
                    break;
                case 1:
                    game.phase2 = 0;
                    game.selected = 0;
                    game.dialogText = null;
                    game.dialogText = game.source.loadText("explain");
                    // the two characters before the last '$' hold the page count
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                    game.nextState = 19;
                    game.state = Battle.STATE_HELP;
                    break;
                case 2:
                    game.selected = 0;
                    game.nextState = 19;
                    game.state = Battle.STATE_OPTIONS;
                    break;
                case 3:
                    game.selected = 0;
                    game.state = Battle.STATE_BACK_TO_TITLE;
                }
            }

            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.animating = false;
                game.state = Battle.STATE_QUESTS_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_PARTY_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) {
            if (game.phase2 == 1) {
                game.finished = false;
                --game.selected;
                if (game.selected < 0) {
                    game.selected = 3;
                }

                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                ++game.selected;
                if (game.selected > 3) {
                    game.selected = 0;
                }

                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            if (game.phase2 == 0) {
                game.phase2 = 0;
                game.selected = 0;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_POUND && game.nextState == 5) {
            game.phase2 = 0;
            game.selected = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
            game.nextState = 19;
        }

    }

    public void handleUseItemKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            // The item index is rangeStart - 1 + (page + row) * 7 + phase2. For example,
            // rangeStart 1 with page 2, row 0 and phase2 3 gives index 17.
            if (game.canUseSlot(game.selected, game.rangeStart - 1 + game.page * 7 + game.row * 7 + game.phase2)) {
                // When the item's count field is 1 or less, this use empties it. The list is then
                // sorted and re-ranged, and the menu is left. With a larger count the menu stays open.
                if (GameState.inventory[game.rangeStart - 1 + game.page * 7 + game.row * 7 + game.phase2][1] <= 1) {
                    game.useSlotItem(game.selected, 0, game.rangeStart - 1 + game.page * 7 + game.row * 7 + game.phase2);
                    game.sortItems();
                    game.findItemRange(0, 0, 0);
                    game.phase2 = 0;
                    game.selected = 0;
                    game.row = 0;
                    game.page = 0;
                    // nextState 90 marks entry from a flow that returns to screen 90 instead of
                    // 71, and it is cleared on leaving.
                    if (game.nextState == 90) {
                        game.state = Battle.STATE_BATTLE_ITEM_GRID;
                        game.nextState = 0;
                    } else {
                        game.phase = 0;
                        game.state = Battle.STATE_ITEM_GRID;
                    }
                } else {
                    game.useSlotItem(game.selected, 0, game.rangeStart - 1 + game.page * 7 + game.row * 7 + game.phase2);
                }

                game.playSound("/sound/use_potion.wav", false, 1);
            } else {
                game.playSound("/sound/fail_item.wav", false, 1);
            }

            game.busy = true;
        } else if (key == Tokens.KEY_UP) {
            game.finished = false;

            // Here selected indexes slots directly, not through activeOrder. The loop needs at least
            // one enabled slot to end.
            do {
                --game.selected;
                if (game.selected < 0) {
                    game.selected = 2;
                }
            } while(GameState.partyFlags[game.selected] != 1);

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_DOWN) {
            game.finished = false;

            do {
                ++game.selected;
                if (game.selected > 2) {
                    game.selected = 0;
                }
            } while(GameState.partyFlags[game.selected] != 1);

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            game.finished = false;
            game.selected = 0;
            if (game.nextState == 90) {
                game.state = Battle.STATE_BATTLE_ITEM_GRID;
                game.nextState = 0;
            } else {
                game.phase = 0;
                game.state = Battle.STATE_ITEM_GRID;
            }

            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_POUND) {
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.page = 0;
            game.phase = 0;
            if (game.nextState == 90) {
                game.subState = 0;
                game.nextState = 0;
                game.state = Battle.STATE_BATTLE;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                game.finished = true;
            } else {
                game.subState = 0;
                game.nextState = 0;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            }
        }

    }

    public void handleWarpItemKey(int key) {
        // Confirm applies only on choice 0 and changes it to 1. Key -6 always leaves for screen
        // 15.
        if (key == Tokens.KEY_FIRE && game.selected == 0) {
            game.selected = 1;
            game.phase = 0;
            game.busy = true;
        } else if (key == Tokens.KEY_SOFT_LEFT) {
            game.playSound("/sound/menu_select.wav", false, 1);
            game.phase2 = 1;
            game.selected = 0;
            game.state = Battle.STATE_ITEMS_TAB;
            game.busy = true;
        }

    }

    public void handleSaveKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 1) {
                game.source.clearBuffer();
                // In mode 1 the game is saved into slot 2 whatever saveSlot holds. Otherwise it is
                // saved into the toggled slot 0 or 1.
                if (game.playMode == 1) {
                    game.source.saveStory((short)2);
                    game.source.saveParty((short)2);
                    game.source.saveItems((short)2);
                } else {
                    game.source.saveStory(game.saveSlot);
                    game.source.saveParty(game.saveSlot);
                    game.source.saveItems(game.saveSlot);
                }

                game.phase2 = 0;
                game.playSound("/sound/use_item.wav", false, 1);
            }

            game.busy = true;
        } else if (key != Tokens.KEY_UP && key != Tokens.KEY_DOWN) {
            if (key == Tokens.KEY_SOFT_RIGHT) {
                game.finished = false;
                if (game.phase2 == 0) {
                    game.phase2 = 1;
                    game.selected = 0;
                    game.state = Battle.STATE_SYSTEM_TAB;
                } else if (game.phase2 == 1) {
                    game.phase2 = 0;
                }

                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (key == Tokens.KEY_POUND) {
                game.phase2 = 0;
                game.selected = 0;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            }
        } else if (game.phase2 == 0 && game.playMode == 0) {
            game.finished = false;
            if (game.saveSlot == 0) {
                game.saveSlot = 1;
            } else {
                game.saveSlot = 0;
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        }

    }

    public void handlePrologueKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            // Confirm advances the prologue only on these stages; on other stages the key is ignored.
            if (game.scriptStep != 1 && game.scriptStep != 6 && game.scriptStep != 13 && game.scriptStep != 18 && game.scriptStep != 20 && game.scriptStep != 23) {
                return;
            }

            game.busy = false;
            game.finished = false;
            ++game.phase;
            // When the page counter reaches dialogIndex, the stage advances. Stages 2 and 7 then
            // rebuild all three units at x 170, 200 and 230 with equal params 8 and 12, and stages 2,
            // 7, 14 and 19 set slot 0's state.
            if (game.phase >= game.dialogIndex) {
                game.lineCount = 0;
                ++game.scriptStep;
                if (game.scriptStep == 2) {
                    game.units[0] = new Sprite(4, 0, 0);
                    game.units[0].stats[2] = 170;
                    game.units[0].stats[8] = 80;
                    game.units[0].stats[12] = 80;
                    game.units[1] = new Sprite(1, 1, 0);
                    game.units[1].stats[2] = 200;
                    game.units[1].stats[8] = 80;
                    game.units[1].stats[12] = 80;
                    game.units[2] = new Sprite(13, 2, 0);
                    game.units[2].stats[2] = 230;
                    game.units[2].stats[8] = 80;
                    game.units[2].stats[12] = 80;
                    game.memberState[0][0] = 1;
                    game.memberState[0][4] = 0;
                } else if (game.scriptStep == 7) {
                    game.units[0] = new Sprite(16, 0, 0);
                    game.units[0].stats[2] = 170;
                    game.units[0].stats[8] = 100;
                    game.units[0].stats[12] = 100;
                    game.units[1] = new Sprite(17, 1, 0);
                    game.units[1].stats[2] = 200;
                    game.units[1].stats[8] = 100;
                    game.units[1].stats[12] = 100;
                    game.units[2] = new Sprite(18, 2, 0);
                    game.units[2].stats[2] = 230;
                    game.units[2].stats[8] = 100;
                    game.units[2].stats[12] = 100;
                    game.memberState[0][0] = 1;
                    game.memberState[0][4] = 0;
                } else if (game.scriptStep == 14) {
                    game.memberState[0][0] = 3;
                    game.memberState[0][4] = 0;
                } else if (game.scriptStep == 19) {
                    game.memberState[0][0] = 2;
                    game.memberState[0][4] = 0;
                }
            }

            game.busy = true;
        } else {
            if (game.scriptStep == 25) {
                return;
            }

            // Key -7 skips straight to stage 25. Once on stage 25, further keys other than confirm
            // are ignored.
            if (key == Tokens.KEY_SOFT_RIGHT) {
                game.phase = 0;
                game.lineCount = 0;
                game.scriptStep = 25;
                return;
            }
        }

    }

    public void handleTutorialBattleKey(int key) {
        // Right soft key skips ahead to the next tutorial checkpoint
        if (key == Tokens.KEY_SOFT_RIGHT) {
            // The checkpoint jump goes to 15 from step 15 or earlier and to 30 from anything
            // later, with the matching dialog loaded.
            game.phase = 0;
            game.tutorialDone = 0;
            if (game.scriptStep <= 15) {
                game.dialogText = game.source.loadText("tutorial_8");
                // The dialog text ends with a page count of up to two characters just before its
                // last '$'. For example "...12$" gives 12 and "... 7$" gives 7 after trim. A text
                // with no '$', or one with fewer than two characters before it, throws here.
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.scriptStep = 15;
            } else {
                game.dialogText = game.source.loadText("tutorial_16");
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.scriptStep = 30;
            }
            System.out.println("-----------------");
            System.out.println("asdasd");
            System.out.println("------------------");
        } else if (game.scriptStep != 0 && game.scriptStep != 2 && game.scriptStep != 4 && game.scriptStep != 6 && game.scriptStep != 8 && game.scriptStep != 10 && game.scriptStep != 12 && game.scriptStep != 14
                && game.scriptStep != 15 && game.scriptStep != 17 && game.scriptStep != 19 && game.scriptStep != 21 && game.scriptStep != 23 && game.scriptStep != 25 && game.scriptStep != 27 && game.scriptStep != 29
                && game.scriptStep != 30) {
            if ((game.scriptStep == 18 || game.scriptStep == 24 && (game.tutorialCount == 1 || game.tutorialCount == 5 || game.promptState == 3) || game.scriptStep == 30)
                    && key == Tokens.KEY_STAR && game.switchTimer == 0 && game.switchGauge >= 30 && game.countActiveMembers() > 1) {
                if (game.scriptStep == 18) {
                    game.promptState = 1;
                    game.tutorialDone = 1;
                } else if (game.scriptStep == 24) {
                    if (game.promptState == 3) {
                        game.promptState = 4;
                        game.tutorialDone = 1;
                    } else {
                        game.tutorialCount++;
                    }
                }
                game.playSoundEffect(7);
                game.switchTimer = 1;
                game.switchGauge -= 30;
                // The rotation keeps activeOrder and classes in step: orderPlace[slot] always holds
                // the position of that slot in activeOrder. Reassigning one without the other
                // would desync the turn order.
                if (game.countActiveMembers() == 3) {
                    // swapPositions[0] is used as scratch space to hold the last slot while the three
                    // entries shift right by one. For example order [A,B,C] becomes [C,A,B], and
                    // each slot's timer value at index 2 moves along with its position.
                    game.swapPositions[0] = game.activeOrder[2];
                    int heldOffset = game.memberState[game.activeOrder[2]][2];
                    game.memberState[game.activeOrder[2]][2] = game.memberState[game.activeOrder[0]][2];
                    game.memberState[game.activeOrder[0]][2] = game.memberState[game.activeOrder[1]][2];
                    game.memberState[game.activeOrder[1]][2] = heldOffset;
                    game.activeOrder[2] = game.activeOrder[1];
                    game.orderPlace[game.activeOrder[1]] = 2;
                    game.activeOrder[1] = game.activeOrder[0];
                    game.orderPlace[game.activeOrder[0]] = 1;
                    game.activeOrder[0] = game.swapPositions[0];
                    game.orderPlace[game.activeOrder[0]] = 0;
                } else if (game.countActiveMembers() == 2) {
                    // With two active slots the rotation is a plain swap of order positions 0 and
                    // 1 and of their timer values at index 2.
                    game.swapPositions[0] = game.activeOrder[1];
                    int heldOffset = game.memberState[game.activeOrder[1]][2];
                    game.memberState[game.activeOrder[1]][2] = game.memberState[game.activeOrder[0]][2];
                    game.memberState[game.activeOrder[0]][2] = heldOffset;
                    game.activeOrder[1] = game.activeOrder[0];
                    game.orderPlace[game.activeOrder[0]] = 1;
                    game.activeOrder[0] = game.swapPositions[0];
                    game.orderPlace[game.activeOrder[0]] = 0;
                }
                // After rotating, the slot at leaderPlace becomes current again, so the player keeps
                // the same order position but now controls a different slot.
                game.leader = game.activeOrder[game.leaderPlace];
                game.orderPlace[game.leader] = game.leaderPlace;
                if (game.leaderPlace == 0) {
                    // Each order position has a fixed timer target: 60 for position 0, 25 for
                    // position 1 and -10 for position 2. scrollBattle gets the difference, and the
                    // slot is then set to exactly the target. For example a value of 40 at
                    // position 0 gives a delta of 20.
                    int delta = 60 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                } else if (game.leaderPlace == 1) {
                    int delta = 25 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                } else if (game.leaderPlace == 2) {
                    int delta = -10 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                }
                // The extra -2 is applied after the target adjustment and is not added back to
                // memberState, so the shared clock ends 2 behind the slot's target.
                game.scrollBattle(-2);
            } else if (game.scriptStep != 26 && game.scriptStep != 30 || key != Tokens.KEY_POUND || game.countActiveMembers() <= 1) {
                if ((game.scriptStep == 13 || game.scriptStep == 15) && key == Tokens.KEY_NUM0) {
                    // Each of the two item kinds is tried in turn, and only the first active slot
                    // that can use it consumes it. A findItemSlot result of 99 means there is
                    // nothing to use. The method returns after the first successful use, so at
                    // most one item is spent per press.
                    for (int kind = 0; kind < 2; kind++) {
                        int itemSlot = game.findItemSlot(kind);
                        int found = 0;
                        if (itemSlot != 99) {
                            for (int k = 0; k < 3; k++) {
                                if (GameState.partyFlags[game.activeOrder[k]] == 1 && game.memberState[game.activeOrder[k]][0] != 6 && game.memberState[game.activeOrder[k]][0] != 7
                                        && game.lowStatFlags[game.activeOrder[k]][kind] == 1) {
                                    game.useSlotItem(game.activeOrder[k], 0, itemSlot);
                                    found = 1;
                                    game.promptState = 1;
                                    game.tutorialDone = 1;
                                    break;
                                }
                            }
                        }
                        if (found != 0) {
                            return;
                        }
                    }
                } else if (game.scriptStep != 28 && game.scriptStep != 30 || key != Tokens.KEY_NUM3 && key != Tokens.KEY_NUM9) {
                    if (game.scriptStep == 30 && key == Tokens.KEY_SOFT_LEFT) {
                        game.playSound("/sound/menu_select.wav", false, 1);
                        game.phase2 = 0;
                        game.row = 0;
                        game.page = 0;
                        game.walkStep = 0;
                        game.phase = 0;
                        game.subState = 104;
                        game.state = Battle.STATE_BATTLE_ITEMS_TAB;
                    } else if (game.leader == 0) {
                        if (game.canAct[0] && key == Tokens.KEY_DOWN) {
                            // skillCommand[0] steps up and is capped at 2. Codes 3 and 4 are set by
                            // other keys and block this step. A slot in state 2 cannot change its
                            // code.
                            if (game.skillCommand[0] != 3 && game.skillCommand[0] != 4 && game.memberState[0][0] != 2) {
                                game.skillCommand[0]++;
                                if (game.skillCommand[0] > 2) {
                                    game.skillCommand[0] = 2;
                                }
                                game.memberState[0][7] = 0;
                                if (game.scriptStep == 11) {
                                    game.promptState = game.skillCommand[0];
                                } else if (game.scriptStep == 9) {
                                    if (game.skillCommand[0] == 1) {
                                        game.promptState = 1;
                                    } else if (game.skillCommand[0] == 2) {
                                        game.promptState = 0;
                                    }
                                }
                            }
                        } else if (game.canAct[0] && key == Tokens.KEY_UP) {
                            // In state 3, an action value of 2 to 4 can be cancelled into 9. The
                            // same key otherwise selects code 3 only while no other code is
                            // active.
                            if (game.memberState[0][0] == 3 && (game.memberState[0][6] == 2 || game.memberState[0][6] == 3 || game.memberState[0][6] == 4)) {
                                if (game.memberState[0][6] == 4 && game.scriptStep == 7) {
                                    game.promptState = 5;
                                }
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 9;
                                game.canAct[0] = false;
                            } else if (game.skillCommand[0] != 1 && game.skillCommand[0] != 2 && game.skillCommand[0] != 4 && game.memberState[0][0] != 2) {
                                game.skillCommand[0] = 3;
                                game.memberState[0][7] = 0;
                            }
                        } else if (game.canAct[0] && key == Tokens.KEY_LEFT) {
                            if (game.memberState[0][6] == 0) {
                                // A second press in the same direction within 0..3 frames (index
                                // 4) promotes state 1 to state 2. Slot 1 uses the narrower window
                                // of frame 0 or 3.
                                if (game.memberState[0][0] == 1 && game.memberState[0][5] == 2 && game.memberState[0][4] >= 0 && game.memberState[0][4] <= 3) {
                                    game.memberState[0][0] = 2;
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][5] = 2;
                                } else if (game.memberState[0][0] == 2 && game.memberState[0][5] == 3) {
                                    game.runBrake = 2;
                                    game.canAct[0] = false;
                                } else if (game.memberState[0][0] != 2) {
                                    if (game.skillCommand[0] == 2) {
                                        game.memberState[0][0] = 9;
                                        game.memberState[0][4] = 0;
                                        game.canAct[0] = false;
                                        if (game.scriptStep == 11) {
                                            game.promptState = 3;
                                            game.tutorialDone = 1;
                                        }
                                    } else {
                                        game.memberState[0][5] = 2;
                                        game.memberState[0][0] = 1;
                                    }
                                }
                            }
                        } else if (game.canAct[0] && key == Tokens.KEY_RIGHT) {
                            if (game.memberState[0][6] == 0) {
                                if (game.memberState[0][0] == 1 && game.memberState[0][5] == 3 && game.memberState[0][4] >= 0 && game.memberState[0][4] <= 3) {
                                    game.memberState[0][0] = 2;
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][5] = 3;
                                    if (game.scriptStep == 1) {
                                        game.promptState = 2;
                                        game.tutorialDone = 1;
                                    } else if (game.scriptStep == 3) {
                                        game.promptState = 2;
                                    }
                                } else if (game.memberState[0][0] == 2 && game.memberState[0][5] == 2) {
                                    game.runBrake = 2;
                                    game.canAct[0] = false;
                                } else if (game.memberState[0][0] != 2) {
                                    game.memberState[0][5] = 3;
                                    game.memberState[0][0] = 1;
                                    // canAct[0] is already known to be true inside this branch,
                                    // so only the code check matters here.
                                    if (game.canAct[0] && game.skillCommand[0] == 1) {
                                        game.skillCommand[0] = 4;
                                        game.memberState[0][7] = 0;
                                    }
                                    if (game.scriptStep == 1 || game.scriptStep == 3) {
                                        game.promptState = 1;
                                    }
                                }
                            } else if (game.memberState[0][0] == 3
                                    && (game.memberState[0][6] == 2 || game.memberState[0][6] == 3 || game.memberState[0][6] == 4 || game.memberState[0][6] == 9)) {
                                if (game.memberState[0][6] == 9 && game.scriptStep == 7) {
                                    game.promptState = 6;
                                    game.tutorialDone = 1;
                                }
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 10;
                                game.canAct[0] = false;
                            }
                        } else if (game.canAct[0] && key == Tokens.KEY_FIRE) {
                            if (game.scriptStep == 31 && game.tutorialDone == 1) {
                                game.tutorialDone = 2;
                            }
                            // Confirm in state 2 facing direction 3 starts action 0 in state 3.
                            // Any other direction sends the cursor to 2. The slot disengages
                            // either way.
                            if (game.memberState[0][0] == 2) {
                                if (game.memberState[0][5] == 3) {
                                    game.memberState[0][0] = 3;
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][6] = 0;
                                    if (game.scriptStep == 3) {
                                        game.promptState = 3;
                                        game.tutorialDone = 1;
                                    }
                                } else {
                                    game.runBrake = 2;
                                }
                                game.canAct[0] = false;
                            } else if (game.skillCommand[0] == 1 && GameState.skills[0][0] != 0) {
                                game.memberState[0][0] = 3;
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 5;
                                game.canAct[0] = false;
                                if (game.scriptStep == 9) {
                                    game.promptState = 2;
                                    game.tutorialDone = 1;
                                }
                            } else if (game.memberState[0][6] == 0) {
                                game.memberState[0][0] = 3;
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 1;
                                game.canAct[0] = false;
                                if (game.scriptStep == 5 || game.scriptStep == 7) {
                                    game.promptState = 1;
                                } else if (game.scriptStep == 24) {
                                    if (game.promptState == 0) {
                                        game.promptState = 1;
                                    } else {
                                        game.tutorialCount++;
                                    }
                                }
                            } else if (game.memberState[0][0] == 3 && game.memberState[0][6] == 1) {
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 2;
                                game.canAct[0] = false;
                                if (game.scriptStep == 5 || game.scriptStep == 7) {
                                    game.promptState = 2;
                                } else if (game.scriptStep == 24) {
                                    if (game.promptState == 1) {
                                        game.promptState = 2;
                                    } else {
                                        game.tutorialCount++;
                                    }
                                }
                            } else if (game.memberState[0][0] == 3 && game.memberState[0][6] == 2) {
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 3;
                                game.canAct[0] = false;
                                if (game.scriptStep == 5 || game.scriptStep == 7) {
                                    game.promptState = 3;
                                } else if (game.scriptStep == 24) {
                                    // At step 24 the tutorial only advances its choice once
                                    // tutorialCount reaches 8. Until then each press just counts
                                    // up.
                                    if (game.tutorialCount == 8) {
                                        game.promptState = 3;
                                    } else {
                                        game.tutorialCount++;
                                    }
                                }
                            } else if (game.memberState[0][0] == 3 && game.memberState[0][6] == 3) {
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 4;
                                game.canAct[0] = false;
                                if (game.scriptStep == 5) {
                                    game.promptState = 4;
                                    game.tutorialDone = 1;
                                } else if (game.scriptStep == 7) {
                                    game.promptState = 4;
                                }
                            }
                        }
                    } else if (game.leader == 1) {
                        if (game.canAct[1] && key == Tokens.KEY_DOWN) {
                            // Slot 1 has codes up to 5. Codes 3, 4 and 5 are set by other keys,
                            // and this one caps at 2 just as slot 0 does.
                            if (game.skillCommand[1] != 3 && game.skillCommand[1] != 4 && game.skillCommand[1] != 5 && game.memberState[1][0] != 2) {
                                game.skillCommand[1]++;
                                if (game.skillCommand[1] > 2) {
                                    game.skillCommand[1] = 2;
                                }
                                game.memberState[1][7] = 0;
                            }
                        } else if (game.canAct[1] && key == Tokens.KEY_UP) {
                            if (game.memberState[1][0] == 3 && (game.memberState[1][6] == 7 || game.memberState[1][6] == 8)) {
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 9;
                                game.canAct[1] = false;
                                if (game.scriptStep == 22) {
                                    game.promptState = 4;
                                }
                            } else if (game.skillCommand[1] != 1 && game.skillCommand[1] != 2 && game.skillCommand[1] != 5 && game.memberState[1][0] != 2) {
                                // The code picked depends on the current one: 0 becomes 3 and
                                // anything else becomes 4.
                                if (game.skillCommand[1] == 0) {
                                    game.skillCommand[1] = 3;
                                } else {
                                    game.skillCommand[1] = 4;
                                }
                                game.memberState[1][7] = 0;
                            }
                        } else if (game.canAct[1] && key == Tokens.KEY_LEFT) {
                            if (game.memberState[1][6] == 0) {
                                if (game.memberState[1][0] == 1 && game.memberState[1][5] == 2 && (game.memberState[1][4] == 0 || game.memberState[1][4] == 3)) {
                                    game.memberState[1][0] = 2;
                                    game.memberState[1][5] = 2;
                                    game.memberState[1][4] = 0;
                                } else if (game.memberState[1][0] == 2 && game.memberState[1][5] == 3) {
                                    game.runBrake = 2;
                                    game.canAct[1] = false;
                                } else if (game.memberState[1][0] != 2) {
                                    if (game.skillCommand[1] == 2) {
                                        game.memberState[1][0] = 9;
                                        game.memberState[1][4] = 0;
                                        game.canAct[1] = false;
                                    } else {
                                        game.memberState[1][5] = 2;
                                        game.memberState[1][0] = 1;
                                    }
                                }
                            }
                        } else if (game.canAct[1] && key == Tokens.KEY_RIGHT) {
                            if (game.memberState[1][6] == 0) {
                                if (game.memberState[1][0] == 1 && game.memberState[1][5] == 3 && (game.memberState[1][4] == 0 || game.memberState[1][4] == 3)) {
                                    game.memberState[1][0] = 2;
                                    game.memberState[1][4] = 0;
                                    game.memberState[1][5] = 3;
                                } else if (game.memberState[1][0] == 2 && game.memberState[1][5] == 2) {
                                    game.runBrake = 2;
                                    game.canAct[1] = false;
                                } else if (game.memberState[1][0] != 2) {
                                    game.memberState[1][5] = 3;
                                    game.memberState[1][0] = 1;
                                    if (game.canAct[1] && game.skillCommand[1] == 1) {
                                        game.skillCommand[1] = 5;
                                        game.memberState[1][7] = 0;
                                    }
                                }
                            } else if (game.memberState[1][0] == 3 && (game.memberState[1][6] == 7 || game.memberState[1][6] == 8 || game.memberState[1][6] == 9)) {
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 10;
                                game.canAct[1] = false;
                                if (game.scriptStep == 22) {
                                    game.promptState = 5;
                                    game.tutorialDone = 1;
                                }
                            }
                        } else if (game.canAct[1] && key == Tokens.KEY_FIRE) {
                            if (game.scriptStep == 31 && game.tutorialDone == 1) {
                                game.tutorialDone = 2;
                            }
                            if (game.memberState[1][0] == 2) {
                                if (game.memberState[1][5] == 3) {
                                    game.memberState[1][0] = 3;
                                    game.memberState[1][4] = 0;
                                    game.memberState[1][6] = 0;
                                } else {
                                    game.runBrake = 2;
                                }
                                game.canAct[1] = false;
                            } else if (game.skillCommand[1] == 1 && GameState.skills[1][0] != 0 && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][1], 1)) {
                                game.memberState[1][0] = 3;
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 1;
                                game.canAct[1] = false;
                            } else if (game.skillCommand[1] == 2 && GameState.skills[1][6] != 0 && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][7], 3)) {
                                game.memberState[1][0] = 3;
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 3;
                                game.canAct[1] = false;
                            } else if (game.skillCommand[1] == 3 && GameState.skills[1][3] != 0 && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][4], 2)) {
                                game.memberState[1][0] = 3;
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 2;
                                game.canAct[1] = false;
                            } else if (game.skillCommand[1] == 4 && GameState.skills[1][9] != 0 && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][10], 4)) {
                                game.memberState[1][0] = 3;
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 4;
                                game.canAct[1] = false;
                            } else if (game.skillCommand[1] == 5 && GameState.skills[1][12] != 0 && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][13], 5)) {
                                game.memberState[1][0] = 3;
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 5;
                                game.canAct[1] = false;
                            } else if (game.memberState[1][6] == 0) {
                                game.memberState[1][4] = 0;
                                game.memberState[1][0] = 3;
                                game.memberState[1][6] = 6;
                                game.canAct[1] = false;
                                if (game.scriptStep == 20 || game.scriptStep == 22 || game.scriptStep == 24) {
                                    if (game.scriptStep == 24 && game.promptState != 0) {
                                        game.tutorialCount++;
                                    } else {
                                        game.promptState = 1;
                                    }
                                }
                            } else if (game.memberState[1][0] == 3 && game.memberState[1][6] == 6) {
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 7;
                                game.canAct[1] = false;
                                if (game.scriptStep == 20 || game.scriptStep == 22 || game.scriptStep == 24) {
                                    if (game.scriptStep == 24 && game.promptState != 1) {
                                        game.tutorialCount++;
                                    } else {
                                        game.promptState = 2;
                                    }
                                }
                            } else if (game.memberState[1][0] == 3 && game.memberState[1][6] == 7) {
                                game.memberState[1][4] = 0;
                                game.memberState[1][6] = 8;
                                game.canAct[1] = false;
                                if (game.scriptStep == 20) {
                                    game.promptState = 3;
                                    game.tutorialDone = 1;
                                } else if (game.scriptStep == 22) {
                                    game.promptState = 3;
                                } else if (game.scriptStep == 24) {
                                    if (game.tutorialCount == 8) {
                                        game.promptState = 3;
                                    } else {
                                        game.tutorialCount++;
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (game.scriptStep == 28) {
                        game.promptState = 1;
                        game.tutorialDone = 1;
                    }
                    // Key 51 picks hotKeySkills column 0 and key 57 picks column 1.
                    int keyIndex = 0;
                    if (key == Tokens.KEY_NUM3) {
                        keyIndex = 0;
                    } else if (key == Tokens.KEY_NUM9) {
                        keyIndex = 1;
                    }
                    // The assist always goes to a different slot: order position 1 if the current
                    // slot leads, otherwise position 0. That slot must be engaged, enabled, and
                    // not in state 6 or 7.
                    if (game.orderPlace[game.leader] == 0) {
                        if (game.canAct[game.activeOrder[1]] && GameState.partyFlags[game.activeOrder[1]] == 1 && game.memberState[game.activeOrder[1]][0] != 6 && game.memberState[game.activeOrder[1]][0] != 7) {
                            game.canAct[game.activeOrder[1]] = false;
                            game.memberState[game.activeOrder[1]][0] = 3;
                            game.memberState[game.activeOrder[1]][4] = 0;
                            // An hotKeySkills entry e selects a skills triple starting at (e-1)*3,
                            // so entry 2 reads columns 3 and 4. A zero entry or an inactive triple
                            // gives action 0.
                            if (GameState.hotKeySkills[game.activeOrder[1]][keyIndex] == 0 || GameState.skills[game.activeOrder[1]][(GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1) * 3] == 0) {
                                game.memberState[game.activeOrder[1]][6] = 0;
                            } else if (game.activeOrder[1] == 2 && GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1 == 2
                                    && GameState.hp[2] >= game.skillCost(2, GameState.skills[2][(GameState.hotKeySkills[2][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[2][keyIndex])) {
                                game.memberState[game.activeOrder[1]][6] = GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1 + (game.activeOrder[1] == 0 ? 5 : 1);
                            } else if (game.activeOrder[1] == 2 && GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1 == 2 || GameState.mana[game.activeOrder[1]] < game.skillCost(game.activeOrder[1],
                                    GameState.skills[game.activeOrder[1]][(GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[game.activeOrder[1]][keyIndex])) {
                                game.memberState[game.activeOrder[1]][6] = 0;
                            } else {
                                game.memberState[game.activeOrder[1]][6] = GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1 + (game.activeOrder[1] == 0 ? 5 : 1);
                            }
                        }
                    } else if ((game.orderPlace[game.leader] == 1 || game.orderPlace[game.leader] == 2) && game.canAct[game.activeOrder[0]] && GameState.partyFlags[game.activeOrder[0]] == 1
                            && game.memberState[game.activeOrder[0]][0] != 6 && game.memberState[game.activeOrder[0]][0] != 7) {
                        game.canAct[game.activeOrder[0]] = false;
                        game.memberState[game.activeOrder[0]][0] = 3;
                        game.memberState[game.activeOrder[0]][4] = 0;
                        if (GameState.hotKeySkills[game.activeOrder[0]][keyIndex] == 0 || GameState.skills[game.activeOrder[0]][(GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1) * 3] == 0) {
                            game.memberState[game.activeOrder[0]][6] = 0;
                        } else if (game.activeOrder[0] == 2 && GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1 == 2
                                && GameState.hp[2] >= game.skillCost(2, GameState.skills[2][(GameState.hotKeySkills[2][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[2][keyIndex])) {
                            game.memberState[game.activeOrder[0]][6] = GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1 + (game.activeOrder[0] == 0 ? 5 : 1);
                        } else if (game.activeOrder[0] == 2 && GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1 == 2 || GameState.mana[game.activeOrder[0]] < game.skillCost(game.activeOrder[0],
                                GameState.skills[game.activeOrder[0]][(GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[game.activeOrder[0]][keyIndex])) {
                            game.memberState[game.activeOrder[0]][6] = 0;
                        } else {
                            game.memberState[game.activeOrder[0]][6] = GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1 + (game.activeOrder[0] == 0 ? 5 : 1);
                        }
                    }
                }
            } else {
                if (game.scriptStep == 26) {
                    game.promptState = 1;
                    game.tutorialDone = 1;
                }
                // leaderPlace cycles 0, 1, 2 and skips any slot that is disabled or in state 6 or 7.
                // This loops forever if no slot qualifies, but the branch is only reached with
                // more than one active slot.
                do {
                    game.leaderPlace++;
                    if (game.leaderPlace > 2) {
                        game.leaderPlace = 0;
                    }
                } while (GameState.partyFlags[game.activeOrder[game.leaderPlace]] != 1 || game.memberState[game.activeOrder[game.leaderPlace]][0] == 6 || game.memberState[game.activeOrder[game.leaderPlace]][0] == 7);
                game.leader = game.activeOrder[game.leaderPlace];
                game.orderPlace[game.leader] = game.leaderPlace;
                if (game.leaderPlace == 0) {
                    int delta = 60 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                } else if (game.leaderPlace == 1) {
                    int delta = 25 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                } else if (game.leaderPlace == 2) {
                    int delta = -10 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
            }
        } else if (key != Tokens.KEY_FIRE && key != Tokens.KEY_DOWN) {
            // At steps 15 and 30, the left and right keys toggle tutorialDone between 0 and 1.
            if ((game.scriptStep == 15 || game.scriptStep == 30) && (key == Tokens.KEY_LEFT || key == Tokens.KEY_RIGHT)) {
                if (game.tutorialDone == 0) {
                    game.tutorialDone = 1;
                } else {
                    game.tutorialDone = 0;
                }
            }
        } else {
            // Confirm advances one dialog page. The checkpoint steps 15 and 30 skip paging and
            // just move to the next step.
            game.finished = false;
            game.busy = false;
            if (game.scriptStep == 15 || game.scriptStep == 30) {
                game.scriptStep++;
                game.busy = true;
            } else {
                game.phase++;
                game.playSound("/sound/menu_move.wav", false, 1);
                // After the last page, the next step's text is loaded only for the checkpoints.
                // Other steps leave dialogText null.
                if (game.phase >= game.dialogIndex) {
                    game.dialogText = null;
                    game.phase = 0;
                    game.scriptStep++;
                    if (game.scriptStep == 15) {
                        game.dialogText = game.source.loadText("tutorial_8");
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    } else if (game.scriptStep == 30) {
                        game.dialogText = game.source.loadText("tutorial_16");
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    } else if (game.scriptStep == 28) {
                        // Step 28 opens the battle Order tab (26) on the key 3 row, hotKeySkills
                        // column 0, because phase2 - 2 equals 0.
                        game.phase2 = 2;
                        game.selected = game.orderPlace[0];
                        game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
                        game.subState = 104;
                        game.state = Battle.STATE_BATTLE_ORDER_TAB;
                    }
                }
                game.busy = true;
            }
        }
    }

    // Handles one key press during battle.
    public void handleBattleKey(int key) {

        // '*' key: rotate the lineup and select the fighter at the current position
        if (game.finished && key == Tokens.KEY_STAR && game.switchTimer == 0 && game.switchGauge >= 30 && game.countActiveMembers() > 1) {

            game.playSoundEffect(7);

            game.switchTimer = 1;
            // The rotation costs 30 from switchGauge; the guard requires at least 30, so switchGauge never
            // goes negative here. Setting switchTimer to 1 blocks another rotation until it is reset
            // to 0.
            game.switchGauge = game.switchGauge - 30;

            // REORDER LINEUP
            if (game.countActiveMembers() == 3) {

                // rotate lineup positions
                game.swapPositions[0] = game.activeOrder[2];
                // The three-way rotation moves the fighter at position 2 to the front and shifts
                // the others back. The per-fighter slot [2] values are cycled in the opposite
                // direction, so each position keeps its value. heldOffset holds position 2's value until
                // it is written to position 1.
                int heldOffset = game.memberState[game.activeOrder[2]][2];
                game.memberState[game.activeOrder[2]][2] = game.memberState[game.activeOrder[0]][2];
                game.memberState[game.activeOrder[0]][2] = game.memberState[game.activeOrder[1]][2];
                game.memberState[game.activeOrder[1]][2] = heldOffset;

                // Order matters: each activeOrder entry is read for the classes update before the
                // next assignment overwrites its source.
                game.activeOrder[2] = game.activeOrder[1];
                game.orderPlace[game.activeOrder[1]] = 2;

                game.activeOrder[1] = game.activeOrder[0];
                game.orderPlace[game.activeOrder[0]] = 1;

                game.activeOrder[0] = game.swapPositions[0];
                game.orderPlace[game.activeOrder[0]] = 0;

            } else if (game.countActiveMembers() == 2) {

                // Two-slot variant. The front and back fighters swap, and so do their slot [2]
                // values.
                game.swapPositions[0] = game.activeOrder[1];
                int heldOffset = game.memberState[game.activeOrder[1]][2];
                game.memberState[game.activeOrder[1]][2] = game.memberState[game.activeOrder[0]][2];
                game.memberState[game.activeOrder[0]][2] = heldOffset;

                game.activeOrder[1] = game.activeOrder[0];
                game.orderPlace[game.activeOrder[0]] = 1;

                game.activeOrder[0] = game.swapPositions[0];
                game.orderPlace[game.activeOrder[0]] = 0;
            }

            // Reselects the fighter at the remembered position after the rotation, so the
            // selection stays on a position while the fighter in it changes.
            game.leader = game.activeOrder[game.leaderPlace];
            game.orderPlace[game.leader] = game.leaderPlace;

            if (game.leaderPlace == 0) {
                // Brings slot [2] of the selected fighter to 60 at position 0, 25 at position 1
                // and -10 at position 2; scrollBattle receives the same difference. For example, a
                // value of 40 at position 0 gives offsetDelta = 20, so the value becomes 60.
                int offsetDelta = 60 - game.memberState[game.leader][2];
                game.scrollBattle(offsetDelta);
                game.memberState[game.leader][2] = game.memberState[game.leader][2] + offsetDelta;
            } else if (game.leaderPlace == 1) {
                int offsetDelta = 25 - game.memberState[game.leader][2];
                game.scrollBattle(offsetDelta);
                game.memberState[game.leader][2] = game.memberState[game.leader][2] + offsetDelta;
            } else if (game.leaderPlace == 2) {
                int offsetDelta = -10 - game.memberState[game.leader][2];
                game.scrollBattle(offsetDelta);
                game.memberState[game.leader][2] = game.memberState[game.leader][2] + offsetDelta;
            }
            // Runs after the position offset, so every rotation also advances time by a further -2
            // on top of the position adjustment.
            game.scrollBattle(-2);
        }

        // '#' key: select the next fighter that is unlocked and able to act
        else if (game.finished && key == Tokens.KEY_POUND && game.countActiveMembers() > 1) {

            // Advances at least once and wraps 2 -> 0. The loop has no exit other than finding a
            // fighter that is unlocked and not in state 6 or 7. If no position qualifies, it spins
            // forever, so callers rely on countActiveMembers() > 1 implying at least one such
            // fighter.
            do {
                game.leaderPlace += 1;
                if (game.leaderPlace > 2) {
                    game.leaderPlace = 0;
                }
                
            }
            while (!(GameState.partyFlags[game.activeOrder[game.leaderPlace]] == 1 
                    && 
                    game.memberState[game.activeOrder[game.leaderPlace]][0] != 6 && game.memberState[game.activeOrder[game.leaderPlace]][0] != 7));
            game.leader = game.activeOrder[game.leaderPlace];
            game.orderPlace[game.leader] = game.leaderPlace;

            if (game.leaderPlace == 0) {
                // Uses the same position offsets as the rotation branch (60 / 25 / -10), with no
                // extra -2 step.
                int offsetDelta = 60 - game.memberState[game.leader][2];
                game.scrollBattle(offsetDelta);
                game.memberState[game.leader][2] = game.memberState[game.leader][2] + offsetDelta;
            } else if (game.leaderPlace == 1) {
                int offsetDelta = 25 - game.memberState[game.leader][2];
                game.scrollBattle(offsetDelta);
                game.memberState[game.leader][2] = game.memberState[game.leader][2] + offsetDelta;
            } else if (game.leaderPlace == 2) {
                int offsetDelta = -10 - game.memberState[game.leader][2];
                game.scrollBattle(offsetDelta);
                game.memberState[game.leader][2] = game.memberState[game.leader][2] + offsetDelta;
            }
            game.playSound("/sound/menu_move.wav", false, 1);

        }

        // '0' key: use potion
        else if (game.finished && key == Tokens.KEY_NUM0) {
            // Tries item kind 0, then kind 1. The first fighter in lineup order who is able to act
            // and is marked in lowStatFlags for that kind receives the item. Only one item is used per
            // key press, because used stops the outer loop.
            for (int kind = 0; kind < 2; kind++) {
                int itemSlot = game.findItemSlot(kind);

                boolean used = false;

                // findItemSlot returns 99 when there is nothing to use, and that case is skipped.
                if (itemSlot != 99) {

                    for (int position = 0; position < 3; position++) {

                        if (GameState.partyFlags[game.activeOrder[position]] == 1 && game.memberState[game.activeOrder[position]][0] != 6
                                && game.memberState[game.activeOrder[position]][0] != 7
                                && game.lowStatFlags[game.activeOrder[position]][kind] == 1) {

                            game.useSlotItem(game.activeOrder[position], 0, itemSlot);
                            used = true;

                            game.playSound("/sound/use_potion.wav", false, 1);

                            break;
                        }
                    }

                }

                if (used == true) {
                    break;
                }
            }
            
        }

        // soft key -6: reset the battle menu state
        else if (game.finished && key == Tokens.KEY_SOFT_LEFT) {

            game.playSound("/sound/menu_select.wav", false, 1);

            // Clears the menu and phase fields together so the menu reopens from its first page
            // and entry.
            game.phase2 = 0;
            game.row = 0;
            game.page = 0;
            game.walkStep = 0;
            game.phase = 0;
            game.state = Battle.STATE_BATTLE_ITEMS_TAB;

        }

        // '3' / '9' keys: trigger the chosen skill of a teammate
        else if (key == Tokens.KEY_NUM3 || key == Tokens.KEY_NUM9) {

            // Keys 3 and 9 pick which of the teammate's two equipped skills (0 or 1) to fire.
            int keyIndex = 0;

            if (key == Tokens.KEY_NUM3) {
                keyIndex = 0;
            }

            else if (key == Tokens.KEY_NUM9) {
                keyIndex = 1;
            }

            // The selected fighter at position 0 fires position 1. From positions 1 or 2, position
            // 0 fires. Only an engaged fighter that is unlocked and able to act responds, and it
            // is disengaged at once so repeated presses do nothing.
            if (game.orderPlace[game.leader] == 0) {
                if (game.canAct[game.activeOrder[1]] && GameState.partyFlags[game.activeOrder[1]] == 1) {
                    if (game.memberState[game.activeOrder[1]][0] != 6 && game.memberState[game.activeOrder[1]][0] != 7) {
                        game.canAct[game.activeOrder[1]] = false;
                        game.memberState[game.activeOrder[1]][0] = 3;
                        game.memberState[game.activeOrder[1]][4] = 0;

                        // Skill ids are 1-based; 0 means no skill. skills packs 3 entries per
                        // skill, so skill id 2 uses entries 3, 4 and 5. If entry 0 is zero, the skill
                        // is not owned and the action becomes 0, meaning none.
                        if ((GameState.hotKeySkills[game.activeOrder[1]][keyIndex] == 0
                                || GameState.skills[game.activeOrder[1]][(GameState.hotKeySkills[game.activeOrder[1]][keyIndex]
                                        - 1) * 3 + 0] == 0)) {
                            game.memberState[game.activeOrder[1]][6] = 0;
                        } else if ((game.activeOrder[1] == 2 && GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1 == 2) &&
                                GameState.hp[2] >= game.skillCost(2, GameState.skills[2][(GameState.hotKeySkills[2][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[2][keyIndex])) {
                            // Action code = skill id - 1 + 5 for fighter 0, or + 1 for the others.
                            // For example, skill id 2 gives 6 for fighter 0 and 2 for the others.
                            // Fighter 2's third skill is checked against hp, not mana.
                            game.memberState[game.activeOrder[1]][6] = GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1
                                    + ((game.activeOrder[1] == 0) ? 5 : 1);
                        } 
                        else if ((game.activeOrder[1] == 2 && GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1 == 2) ||
                                GameState.mana[game.activeOrder[1]] < game.skillCost(game.activeOrder[1], GameState.skills[game.activeOrder[1]][(GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[game.activeOrder[1]][keyIndex])) {

                            game.memberState[game.activeOrder[1]][6] = 0;
                        } else {
                            game.memberState[game.activeOrder[1]][6] = GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1
                                    + ((game.activeOrder[1] == 0) ? 5 : 1);

                        }

                    }
                }
            }

            else if (game.orderPlace[game.leader] == 1 || game.orderPlace[game.leader] == 2) {
                if (game.canAct[game.activeOrder[0]] && GameState.partyFlags[game.activeOrder[0]] == 1) {
                    if (game.memberState[game.activeOrder[0]][0] != 6 && game.memberState[game.activeOrder[0]][0] != 7) {
                        game.canAct[game.activeOrder[0]] = false;
                        game.memberState[game.activeOrder[0]][0] = 3;
                        game.memberState[game.activeOrder[0]][4] = 0;

                        if ((GameState.hotKeySkills[game.activeOrder[0]][keyIndex] == 0
                                || GameState.skills[game.activeOrder[0]][(GameState.hotKeySkills[game.activeOrder[0]][keyIndex]
                                        - 1) * 3 + 0] == 0)) {
                            game.memberState[game.activeOrder[0]][6] = 0;
                        } else if ((game.activeOrder[0] == 2 && GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1 == 2) &&
                                GameState.hp[2] >= game.skillCost(2, GameState.skills[2][(GameState.hotKeySkills[2][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[2][keyIndex])) {
                            game.memberState[game.activeOrder[0]][6] = GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1
                                    + ((game.activeOrder[0] == 0) ? 5 : 1);
                        } 
                        else if ((game.activeOrder[0] == 2 && GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1 == 2) ||
                                GameState.mana[game.activeOrder[0]] < game.skillCost(game.activeOrder[0], GameState.skills[game.activeOrder[0]][(GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[game.activeOrder[0]][keyIndex])) {

                            game.memberState[game.activeOrder[0]][6] = 0;
                        } else {
                            game.memberState[game.activeOrder[0]][6] = GameState.hotKeySkills[game.activeOrder[0]][keyIndex] - 1
                                    + ((game.activeOrder[0] == 0) ? 5 : 1);
                        }

                    }
                }
            }

        }
        // '1' / '7' keys: trigger the chosen skill of a teammate
        else if (key == Tokens.KEY_NUM1 || key == Tokens.KEY_NUM7) {

            int keyIndex = 0;

            if (key == Tokens.KEY_NUM1) {
                keyIndex = 0;
            }

            else if (key == Tokens.KEY_NUM7) {
                keyIndex = 1;
            }

            // Keys 1 and 7 fire position 2 when the selected fighter is at position 0 or 1, and
            // position 1 when the selected fighter is at position 2.
            if (game.orderPlace[game.leader] == 0 || game.orderPlace[game.leader] == 1) {

                if (game.canAct[game.activeOrder[2]] && GameState.partyFlags[game.activeOrder[2]] == 1) {
                    if (game.memberState[game.activeOrder[2]][0] != 6 && game.memberState[game.activeOrder[2]][0] != 7) {
                        game.canAct[game.activeOrder[2]] = false;
                        game.memberState[game.activeOrder[2]][0] = 3;
                        game.memberState[game.activeOrder[2]][4] = 0;

                        if ((GameState.hotKeySkills[game.activeOrder[2]][keyIndex] == 0
                                || GameState.skills[game.activeOrder[2]][(GameState.hotKeySkills[game.activeOrder[2]][keyIndex]
                                        - 1) * 3 + 0] == 0)) {
                            game.memberState[game.activeOrder[2]][6] = 0;
                        } else if ((game.activeOrder[2] == 2 && GameState.hotKeySkills[game.activeOrder[2]][keyIndex] - 1 == 2) &&
                                GameState.hp[2] >= game.skillCost(2, GameState.skills[2][(GameState.hotKeySkills[2][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[2][keyIndex])) {
                            game.memberState[game.activeOrder[2]][6] = GameState.hotKeySkills[game.activeOrder[2]][keyIndex] - 1
                                    + ((game.activeOrder[2] == 0) ? 5 : 1);
                        } 
                        else if ((game.activeOrder[2] == 2 && GameState.hotKeySkills[game.activeOrder[2]][keyIndex] - 1 == 2) ||
                                GameState.mana[game.activeOrder[2]] < game.skillCost(game.activeOrder[2], GameState.skills[game.activeOrder[2]][(GameState.hotKeySkills[game.activeOrder[2]][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[game.activeOrder[2]][keyIndex])) {

                            game.memberState[game.activeOrder[2]][6] = 0;
                        } else {
                            game.memberState[game.activeOrder[2]][6] = GameState.hotKeySkills[game.activeOrder[2]][keyIndex] - 1
                                    + ((game.activeOrder[2] == 0) ? 5 : 1);
                        }

                    }
                }

            }

            else if (game.orderPlace[game.leader] == 2) {

                if (game.canAct[game.activeOrder[1]] && GameState.partyFlags[game.activeOrder[1]] == 1) {
                    if (game.memberState[game.activeOrder[1]][0] != 6 && game.memberState[game.activeOrder[1]][0] != 7) {
                        game.canAct[game.activeOrder[1]] = false;
                        game.memberState[game.activeOrder[1]][0] = 3;
                        game.memberState[game.activeOrder[1]][4] = 0;

                        if ((GameState.hotKeySkills[game.activeOrder[1]][keyIndex] == 0
                                || GameState.skills[game.activeOrder[1]][(GameState.hotKeySkills[game.activeOrder[1]][keyIndex]
                                        - 1) * 3 + 0] == 0)) {
                            game.memberState[game.activeOrder[1]][6] = 0;
                        } else if ((game.activeOrder[1] == 2 && GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1 == 2) &&
                                GameState.hp[2] >= game.skillCost(2, GameState.skills[2][(GameState.hotKeySkills[2][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[2][keyIndex])) {
                            game.memberState[game.activeOrder[1]][6] = GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1
                                    + ((game.activeOrder[1] == 0) ? 5 : 1);
                        } 
                        else if ((game.activeOrder[1] == 2 && GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1 == 2) ||
                                GameState.mana[game.activeOrder[1]] < game.skillCost(game.activeOrder[1], GameState.skills[game.activeOrder[1]][(GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1) * 3 + 1], GameState.hotKeySkills[game.activeOrder[1]][keyIndex])) {

                            game.memberState[game.activeOrder[1]][6] = 0;
                        } else {
                            game.memberState[game.activeOrder[1]][6] = GameState.hotKeySkills[game.activeOrder[1]][keyIndex] - 1
                                    + ((game.activeOrder[1] == 0) ? 5 : 1);
                        }

                    }
                }

            }

        }

        // game keys -1 to -5 act on the currently selected fighter
        else {

            int fighter = game.leader;

            // Each fighter id has its own block because action and combo codes differ per fighter.
            // A fighter in state 6 or 7 ignores all game keys.
            if (fighter == 0) {

                // fighter cannot act
                if ((game.memberState[0][0] == 6 || game.memberState[0][0] == 7)) {
                    return;
                }

                if (game.canAct[0] && key == Tokens.KEY_DOWN) {

                    // -2 raises skillCommand by one, capped at 2. It is blocked while skillCommand is
                    // 3 or 4 or while slot state is 2. Resetting slot [7] lets the new code take
                    // effect.
                    if (game.skillCommand[0] == 3 || game.skillCommand[0] == 4 || game.memberState[0][0] == 2) {

                    }

                    else {
                        game.skillCommand[0] += 1;
                        if (game.skillCommand[0] > 2) {

                            game.skillCommand[0] = 2;
                        }

                        game.memberState[0][7] = 0;
                    }

                }

                else if (game.canAct[0] && key == Tokens.KEY_UP) {

                    // A -1 press during combo steps 2-4 switches the fighter to action 9.
                    // Otherwise -1 sets skillCommand to 3, but only from 0.
                    if (game.memberState[0][0] == 3
                            && (game.memberState[0][6] == 2 || game.memberState[0][6] == 3 || game.memberState[0][6] == 4)) {

                        game.memberState[0][4] = 0;
                        game.memberState[0][6] = 9;
                        game.canAct[0] = false;
                    }

                    else {

                        if (game.skillCommand[0] == 1 || game.skillCommand[0] == 2 || game.skillCommand[0] == 4
                                || game.memberState[0][0] == 2) {

                        }

                        else {
                            game.skillCommand[0] = 3;

                            game.memberState[0][7] = 0;
                        }

                    }
                }

                else if (game.canAct[0] && key == Tokens.KEY_LEFT) {

                    if (game.memberState[0][6] == 0) {

                        // Only moves to state 2 when slot [4] is in the range 0..3; outside that
                        // window the press falls to the later branches.
                        if (game.memberState[0][0] == 1 && game.memberState[0][5] == 2 && game.memberState[0][4] >= 0
                                && game.memberState[0][4] <= 3) {

                            game.memberState[0][0] = 2;

                            game.memberState[0][4] = 0;

                            game.memberState[0][5] = 2;

                        }

                        else if (game.memberState[0][0] == 2 && game.memberState[0][5] == 3) {

                            game.runBrake = 2;
                            game.canAct[0] = false;
                        }

                        else if (game.memberState[0][0] != 2) {

                            if (game.skillCommand[0] == 2) {

                                game.memberState[0][0] = 9;

                                game.memberState[0][4] = 0;
                                game.canAct[0] = false;

                            } else {
                                game.memberState[0][5] = 2;
                                game.memberState[0][0] = 1;
                            }

                        }

                    }

                }

                else if (game.canAct[0] && key == Tokens.KEY_RIGHT) {

                    if (game.memberState[0][6] == 0) {

                        if (game.memberState[0][0] == 1 && game.memberState[0][5] == 3 && game.memberState[0][4] >= 0
                                && game.memberState[0][4] <= 3) {

                            game.memberState[0][0] = 2;

                            game.memberState[0][4] = 0;

                            game.memberState[0][5] = 3;

                        }

                        else if (game.memberState[0][0] == 2 && game.memberState[0][5] == 2) {

                            game.runBrake = 2;
                            game.canAct[0] = false;
                        }

                        else if (game.memberState[0][0] != 2) {

                            game.memberState[0][5] = 3;
                            game.memberState[0][0] = 1;

                            if (game.canAct[0] && game.skillCommand[0] == 1) {

                                game.skillCommand[0] = 4;

                                game.memberState[0][7] = 0;
                            }

                        }

                    }

                    else if (game.memberState[0][0] == 3
                            && (game.memberState[0][6] == 2 || game.memberState[0][6] == 3 || game.memberState[0][6] == 4
                                    || game.memberState[0][6] == 9)) {

                        game.memberState[0][4] = 0;
                        game.memberState[0][6] = 10;
                        game.canAct[0] = false;

                    }

                }

                else if (game.canAct[0] && key == Tokens.KEY_FIRE) {

                    if (game.memberState[0][0] == 2) {

                        if (game.memberState[0][5] == 3) {

                            game.memberState[0][0] = 3;
                            game.memberState[0][4] = 0;
                            game.memberState[0][6] = 0;
                        }

                        else {

                            game.runBrake = 2;
                        }

                        game.canAct[0] = false;

                    }

                    else {

                        // Each special action needs its skills entry to be non-zero and enough
                        // mana at skillCost. If the special action fails, control falls
                        // through to the basic combo chain.
                        if (game.skillCommand[0] == 1 && GameState.skills[0][0] != 0
                                && GameState.mana[0] >= game.skillCost(0, GameState.skills[0][1], 1)) {

                            game.memberState[0][0] = 3;
                            game.memberState[0][4] = 0;

                            game.memberState[0][6] = 5;

                            game.canAct[0] = false;

                        }

                        else if (game.skillCommand[0] == 2 && GameState.skills[0][6] != 0
                                && GameState.mana[0] >= game.skillCost(0, GameState.skills[0][7], 3)) {

                            game.memberState[0][0] = 3;
                            game.memberState[0][4] = 0;

                            game.memberState[0][6] = 7;

                            game.canAct[0] = false;

                        }

                        else if (game.skillCommand[0] == 3 && game.skillTicks[0] == 0 && GameState.skills[0][3] != 0
                                && GameState.mana[0] >= game.skillCost(0, GameState.skills[0][4], 2)) {

                            game.memberState[0][0] = 3;
                            game.memberState[0][4] = 0;

                            game.memberState[0][6] = 6;

                            game.canAct[0] = false;

                        }

                        else if (game.skillCommand[0] == 4 && game.skillTicks[0] == 0 && GameState.skills[0][9] != 0
                                && GameState.mana[0] >= game.skillCost(0, GameState.skills[0][10], 4)) {

                            game.memberState[0][0] = 3;
                            game.memberState[0][4] = 0;

                            game.memberState[0][6] = 8;

                            game.active2 = true;

                            game.canAct[0] = false;

                        }

                        // no special action: start or continue the basic combo (1 -> 2 -> 3 -> 4)
                        else if (game.memberState[0][6] == 0) {

                            game.memberState[0][0] = 3;
                            game.memberState[0][4] = 0;

                            game.memberState[0][6] = 1;

                            game.canAct[0] = false;

                        }

                        else if (game.memberState[0][0] == 3 && game.memberState[0][6] == 1) {

                            game.memberState[0][4] = 0;

                            game.memberState[0][6] = 2;

                            game.canAct[0] = false;

                        }

                        else if (game.memberState[0][0] == 3 && game.memberState[0][6] == 2) {

                            game.memberState[0][4] = 0;

                            game.memberState[0][6] = 3;

                            game.canAct[0] = false;

                        }

                        else if (game.memberState[0][0] == 3 && game.memberState[0][6] == 3) {

                            game.memberState[0][4] = 0;

                            game.memberState[0][6] = 4;

                            game.canAct[0] = false;

                        }

                    }

                }

            }

            if (fighter == 1) {

                // fighter cannot act
                if ((game.memberState[1][0] == 6 || game.memberState[1][0] == 7)) {
                    return;
                }

                if (game.canAct[1] && key == Tokens.KEY_DOWN) {

                    // Fighters 1 and 2 have an extra code 5, reached from 1 by -4. Their -1 press
                    // sets 3 from 0 and 4 from any other allowed value.
                    if (game.skillCommand[1] == 3 || game.skillCommand[1] == 4 || game.skillCommand[1] == 5
                            || game.memberState[1][0] == 2) {

                    }

                    else {
                        game.skillCommand[1] += 1;
                        if (game.skillCommand[1] > 2) {

                            game.skillCommand[1] = 2;
                        }

                        game.memberState[1][7] = 0;
                    }

                }

                else if (game.canAct[1] && key == Tokens.KEY_UP) {

                    if (game.memberState[1][0] == 3
                            && (game.memberState[1][6] == 7 || game.memberState[1][6] == 8)) {

                        game.memberState[1][4] = 0;
                        game.memberState[1][6] = 9;
                        game.canAct[1] = false;
                    }

                    else {

                        if (game.skillCommand[1] == 1 || game.skillCommand[1] == 2
                                || game.skillCommand[1] == 5
                                || game.memberState[1][0] == 2) {

                        }

                        else {
                            if (game.skillCommand[1] == 0) {
                                game.skillCommand[1] = 3;

                            } else {
                                game.skillCommand[1] = 4;

                            }

                            game.memberState[1][7] = 0;
                        }

                    }
                }

                else if (game.canAct[1] && key == Tokens.KEY_LEFT) {

                    if (game.memberState[1][6] == 0) {

                        if (game.memberState[1][0] == 1 && game.memberState[1][5] == 2 && game.memberState[1][4] >= 0
                                && game.memberState[1][4] <= 3) {

                            game.memberState[1][0] = 2;
                            game.memberState[1][5] = 2;
                            game.memberState[1][4] = 0;

                        }

                        else if (game.memberState[1][0] == 2 && game.memberState[1][5] == 3) {

                            game.runBrake = 2;
                            game.canAct[1] = false;
                        }

                        else if (game.memberState[1][0] != 2) {

                            if (game.skillCommand[1] == 2) {

                                game.memberState[1][0] = 9;

                                game.memberState[1][4] = 0;
                                game.canAct[1] = false;

                            } else {
                                game.memberState[1][5] = 2;
                                game.memberState[1][0] = 1;
                            }

                        }

                    }

                }

                else if (game.canAct[1] && key == Tokens.KEY_RIGHT) {

                    if (game.memberState[1][6] == 0) {

                        if (game.memberState[1][0] == 1 && game.memberState[1][5] == 3 && game.memberState[1][4] >= 0
                                && game.memberState[1][4] <= 3) {

                            game.memberState[1][0] = 2;
                            game.memberState[1][4] = 0;
                            game.memberState[1][5] = 3;

                        }

                        else if (game.memberState[1][0] == 2 && game.memberState[1][5] == 2) {

                            game.runBrake = 2;
                            game.canAct[1] = false;
                        }

                        else if (game.memberState[1][0] != 2) {

                            game.memberState[1][5] = 3;
                            game.memberState[1][0] = 1;

                            if (game.canAct[1] && game.skillCommand[1] == 1) {

                                game.skillCommand[1] = 5;

                                game.memberState[1][7] = 0;
                            }

                        }

                    }

                    else if (game.memberState[1][0] == 3
                            && (game.memberState[1][6] == 7 || game.memberState[1][6] == 8 || game.memberState[1][6] == 9)) {

                        game.memberState[1][4] = 0;
                        game.memberState[1][6] = 10;
                        game.canAct[1] = false;

                    }

                }

                else if (game.canAct[1] && key == Tokens.KEY_FIRE) {

                    if (game.memberState[1][0] == 2) {

                        if (game.memberState[1][5] == 3) {

                            game.memberState[1][0] = 3;
                            game.memberState[1][4] = 0;
                            game.memberState[1][6] = 0;
                        }

                        else {

                            game.runBrake = 2;
                        }

                        game.canAct[1] = false;

                    }

                    else {

                        // The value computed here is not used below.
                        int index2 = game.skillCost(1, GameState.skills[1][6 + 1], 3);

                        if (game.skillCommand[1] == 1 && GameState.skills[1][0] != 0
                                && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][1], 1)) {

                            game.memberState[1][0] = 3;
                            game.memberState[1][4] = 0;

                            game.memberState[1][6] = 1;

                            game.canAct[1] = false;

                        }

                        else if (game.skillCommand[1] == 2 && GameState.skills[1][6] != 0
                                && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][7], 3)) {

                            game.memberState[1][0] = 3;
                            game.memberState[1][4] = 0;

                            game.memberState[1][6] = 3;

                            game.canAct[1] = false;

                        }

                        else if (game.skillCommand[1] == 3 && GameState.skills[1][3] != 0
                                && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][4], 2)) {

                            game.memberState[1][0] = 3;
                            game.memberState[1][4] = 0;

                            game.memberState[1][6] = 2;

                            game.canAct[1] = false;

                        }

                        else if (game.skillCommand[1] == 4 && GameState.skills[1][9] != 0
                                && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][10], 4)) {

                            game.memberState[1][0] = 3;
                            game.memberState[1][4] = 0;

                            game.memberState[1][6] = 4;

                            game.canAct[1] = false;

                        }

                        else if (game.skillCommand[1] == 5 && GameState.skills[1][12] != 0
                                && GameState.mana[1] >= game.skillCost(1, GameState.skills[1][13], 5)) {

                            game.memberState[1][0] = 3;
                            game.memberState[1][4] = 0;

                            game.memberState[1][6] = 5;

                            game.canAct[1] = false;

                        }

                        // no special action: start or continue the basic combo (6 -> 7 -> 8)
                        else if (game.memberState[1][6] == 0) {

                            game.memberState[1][0] = 3;
                            game.memberState[1][4] = 0;

                            game.memberState[1][6] = 6;

                            game.canAct[1] = false;

                        }

                        else if (game.memberState[1][0] == 3 && game.memberState[1][6] == 6) {

                            game.memberState[1][4] = 0;

                            game.memberState[1][6] = 7;

                            game.canAct[1] = false;

                        }

                        else if (game.memberState[1][0] == 3 && game.memberState[1][6] == 7) {

                            game.memberState[1][4] = 0;

                            game.memberState[1][6] = 8;

                            game.canAct[1] = false;

                        }

                    }

                }

            }

            if (fighter == 2) {

                // fighter cannot act
                if ((game.memberState[2][0] == 6 || game.memberState[2][0] == 7)) {
                    return;
                }

                if (game.canAct[2] && key == Tokens.KEY_DOWN) {

                    if (game.skillCommand[2] == 3 || game.skillCommand[2] == 4 || game.skillCommand[2] == 5
                            || game.memberState[2][0] == 2) {

                    }

                    else {
                        game.skillCommand[2] += 1;
                        if (game.skillCommand[2] > 2) {

                            game.skillCommand[2] = 2;
                        }

                        game.memberState[2][7] = 0;
                    }

                }

                else if (game.canAct[2] && key == Tokens.KEY_UP) {

                    if (game.memberState[2][0] == 3
                            && (game.memberState[2][6] == 7 || game.memberState[2][6] == 8)) {

                        game.memberState[2][4] = 0;
                        game.memberState[2][6] = 9;
                        game.canAct[2] = false;
                    }

                    else {

                        if (game.skillCommand[2] == 1 || game.skillCommand[2] == 2
                                || game.skillCommand[2] == 5
                                || game.memberState[2][0] == 2) {

                        }

                        else {
                            if (game.skillCommand[2] == 0) {
                                game.skillCommand[2] = 3;

                            } else {
                                game.skillCommand[2] = 4;

                            }

                            game.memberState[2][7] = 0;
                        }

                    }
                }

                else if (game.canAct[2] && key == Tokens.KEY_LEFT) {

                    if (game.memberState[2][6] == 0) {

                        if (game.memberState[2][0] == 1 && game.memberState[2][5] == 2 && game.memberState[2][4] >= 0
                                && game.memberState[2][4] <= 3) {

                            game.memberState[2][0] = 2;
                            game.memberState[2][4] = 0;
                            game.memberState[2][5] = 2;

                        }

                        else if (game.memberState[2][0] == 2 && game.memberState[2][5] == 3) {

                            game.runBrake = 2;
                            game.canAct[2] = false;
                        }

                        else if (game.memberState[2][0] != 2) {

                            if (game.skillCommand[2] == 2) {

                                game.memberState[2][0] = 9;

                                game.memberState[2][4] = 0;
                                game.canAct[2] = false;

                            } else {
                                game.memberState[2][5] = 2;
                                game.memberState[2][0] = 1;
                            }

                        }

                    }

                }

                else if (game.canAct[2] && key == Tokens.KEY_RIGHT) {

                    if (game.memberState[2][6] == 0) {

                        if (game.memberState[2][0] == 1 && game.memberState[2][5] == 3 && game.memberState[2][4] >= 0
                                && game.memberState[2][4] <= 3) {

                            game.memberState[2][0] = 2;
                            game.memberState[2][4] = 0;
                            game.memberState[2][5] = 3;

                        }

                        else if (game.memberState[2][0] == 2 && game.memberState[2][5] == 2) {

                            game.runBrake = 2;
                            game.canAct[2] = false;
                        }

                        else if (game.memberState[2][0] != 2) {

                            game.memberState[2][5] = 3;
                            game.memberState[2][0] = 1;

                            if (game.canAct[2] && game.skillCommand[2] == 1) {

                                game.skillCommand[2] = 5;

                                game.memberState[2][7] = 0;
                            }

                        }

                    }

                    else if (game.memberState[2][0] == 3
                            && (game.memberState[2][6] == 7 || game.memberState[2][6] == 8 || game.memberState[2][6] == 9)) {

                        game.memberState[2][4] = 0;
                        game.memberState[2][6] = 10;
                        game.canAct[2] = false;

                    }

                }

                else if (game.canAct[2] && key == Tokens.KEY_FIRE) {

                    if (game.memberState[2][0] == 2) {

                        if (game.memberState[2][5] == 3) {

                            game.memberState[2][0] = 3;
                            game.memberState[2][4] = 0;
                            game.memberState[2][6] = 0;
                        }

                        else {

                            game.runBrake = 2;
                        }

                        game.canAct[2] = false;

                    }

                    else {

                        if (game.skillCommand[2] == 1 && GameState.skills[2][0] != 0
                                && GameState.mana[2] >= game.skillCost(2, GameState.skills[2][1], 1)) {

                            game.memberState[2][0] = 3;
                            game.memberState[2][4] = 0;

                            game.memberState[2][6] = 1;

                            game.canAct[2] = false;

                        }

                        // this action is paid from hp instead of mana
                        else if (game.skillCommand[2] == 2 && GameState.skills[2][6] != 0
                                && GameState.hp[2] >= game.skillCost(2, GameState.skills[2][7], 3)) {

                            game.memberState[2][0] = 3;
                            game.memberState[2][4] = 0;

                            game.memberState[2][6] = 3;

                            game.canAct[2] = false;

                        }

                        else if (game.skillCommand[2] == 3 && GameState.skills[2][3] != 0
                                && GameState.mana[2] >= game.skillCost(2, GameState.skills[2][4], 2)) {

                            game.memberState[2][0] = 3;
                            game.memberState[2][4] = 0;

                            game.memberState[2][6] = 2;

                            game.canAct[2] = false;

                        }

                        else if (game.skillCommand[2] == 4 && GameState.skills[2][9] != 0
                                && GameState.mana[2] >= game.skillCost(2, GameState.skills[2][10], 4)) {

                            game.memberState[2][0] = 3;
                            game.memberState[2][4] = 0;

                            game.memberState[2][6] = 4;

                            game.canAct[2] = false;

                        }

                        else if (game.skillCommand[2] == 5 && GameState.skills[2][12] != 0
                                && GameState.mana[2] >= game.skillCost(2, GameState.skills[2][13], 5)) {

                            game.memberState[2][0] = 3;
                            game.memberState[2][4] = 0;

                            game.memberState[2][6] = 5;

                            game.canAct[2] = false;

                        }

                        // no special action: start or continue the basic combo (6 -> 7 -> 8)
                        else if (game.memberState[2][6] == 0) {

                            game.memberState[2][0] = 3;
                            game.memberState[2][4] = 0;

                            game.memberState[2][6] = 6;

                            game.canAct[2] = false;

                        }

                        else if (game.memberState[2][0] == 3 && game.memberState[2][6] == 6) {

                            game.memberState[2][4] = 0;

                            game.memberState[2][6] = 7;

                            game.canAct[2] = false;

                        }

                        else if (game.memberState[2][0] == 3 && game.memberState[2][6] == 7) {

                            game.memberState[2][4] = 0;

                            game.memberState[2][6] = 8;

                            game.canAct[2] = false;

                        }

                    }

                }

            }

        }
    }

    public void handleScriptedBattleKey(int key) {
        if (key != Tokens.KEY_FIRE && key != Tokens.KEY_SOFT_LEFT) {
        } else {
            game.finished = false;
            // Puts the three order positions back at their fixed offsets of 60, 25 and -10.
            game.memberState[game.activeOrder[0]][2] = 60;
            game.memberState[game.activeOrder[1]][2] = 25;
            game.memberState[game.activeOrder[2]][2] = -10;
            // The difficulty and side are stored 1-based from the zero-based menu choices, which
            // are then cleared.
            game.scriptedFighter = (byte) (game.phase2 + 1);
            game.scriptedSkill = (byte) (game.selected + 1);
            game.phase2 = 0;
            game.selected = 0;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.state = Battle.STATE_BATTLE;
            game.busy = true;
            game.finished = true;
        }
    }

    public void handleBattleTipKey(int key) {
        if (key != Tokens.KEY_FIRE && key != Tokens.KEY_SOFT_LEFT) {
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
                    game.nextState = 16;
                    // Code 111 (no reward item) goes straight on to changeState; any other code
                    // first shows the reward screen 22.
                    if (game.code != 111) {
                        game.state = Battle.STATE_REWARD;
                        game.busy = true;
                    } else {
                        game.changeState(61, 5);
                    }
                } else if (GameState.flags[29] == 0) {
                    GameState.flags[29] = 1;
                    game.state = Battle.STATE_BATTLE_ORDER_TAB;
                    game.busy = true;
                    game.finished = true;
                }
            } else {
                game.busy = true;
            }
        }
    }

    public void handleRewardKey(int key) {
        if (key != Tokens.KEY_FIRE && key != Tokens.KEY_SOFT_LEFT) {
        } else {
            game.finished = false;
            game.playSound("/sound/menu_select.wav", false, 1);
            if (game.phase2 == 0) {
                // A code whose item has no room only switches to the second phase; otherwise the
                // item is added before changeState.
                if (!game.hasRoomFor(game.code)) {
                    game.phase2 = 1;
                    game.busy = true;
                } else {
                    game.addItem(game.code, false);
                    game.changeState(61, 5);
                }
            } else {
                game.phase2 = 0;
                game.changeState(61, 5);
            }
        }
    }

    public void handleVictoryKey(int key) {
        // Acts only while subState is 0, so repeated keys do not set it again.
        if (key != Tokens.KEY_FIRE && key != Tokens.KEY_SOFT_LEFT || game.subState != 0) {
        } else {
            game.finished = false;
            game.subState = 1;
        }
    }

    public void handleBattleItemsTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.sortItems();
                game.findItemRange(0, 0, 0);
                game.phase2 = 0;
                game.state = Battle.STATE_BATTLE_ITEM_GRID;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_BATTLE_ORDER_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_BATTLE_SKILLS_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) {

        } else if (key == Tokens.KEY_DOWN) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            // Backing out from phase 0 leaves the menu; subState 104 routes to screen 104 once,
            // and is cleared so that the next exit goes to 63.
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                if (game.subState == 104) {
                    game.subState = 0;
                    game.state = Battle.STATE_TUTORIAL_BATTLE;
                } else {
                    game.state = Battle.STATE_BATTLE;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                game.finished = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }
    }

    public void handleBattleItemGridKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            if (game.rangeLength != 0) {
                game.finished = false;
                // The row index is rangeStart - 1 plus the item's position in the list, 7 entries
                // per row; for example rangeStart 10, page 1, row 2, phase2 3 gives
                // row 9 + 7 + 14 + 3 = 33.
                if (GameState.inventory[game.rangeStart - 1 + game.page * 7 + game.row * 7 + game.phase2][0] == 8) {
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    game.nextState = 90;
                    game.state = Battle.STATE_USE_ITEM;
                    game.playSound("/sound/menu_select.wav", false, 1);
                }
                game.busy = true;
            }
        } else if (key == Tokens.KEY_LEFT) {
            game.finished = false;
            game.phase2--;
            // Only the last row of the list may be partly filled, so the wrap target depends on
            // whether the visible row is that last one; (rangeLength - 1) / 7 is its zero-based
            // row number, e.g. 17 items give row 2.
            if ((game.rangeLength - 1) / 7 == game.row + game.page) {
                if (game.phase2 < 0) {
                    if (game.rangeLength == 0) {
                        game.phase2 = 0;
                    } else if (game.rangeLength % 7 == 0) {
                        game.phase2 = 6;
                    } else {
                        game.phase2 = game.rangeLength % 7 - 1;
                    }
                }
            } else if (game.phase2 < 0) {
                game.phase2 = 6;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_RIGHT) {
            game.finished = false;
            game.phase2++;
            // On the last row, moving right past the final filled column wraps to column 0; for
            // example 17 items leave columns 0 to 2 on that row, so column 3 wraps.
            if ((game.rangeLength - 1) / 7 == game.row + game.page) {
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
        } else if (key == Tokens.KEY_UP) {
            game.finished = false;
            // The visible cursor row is moved first; the page offset only scrolls once the cursor
            // is on the top row, and it never drops below 0.
            if (game.row > 0) {
                game.row--;
            } else {
                game.page--;
                if (game.page < 0) {
                    game.page = 0;
                }
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_DOWN) {
            game.finished = false;
            // More than 21 items means more than three rows of 7, so the cursor row stops at 2 and
            // the page offset scrolls instead, up to the row count minus 3; for example 30 items
            // give rows 0 to 4 and a page offset of at most 2.
            if (game.rangeLength > 21) {
                if (game.row < 2) {
                    game.row++;
                } else if (game.page < (game.rangeLength - 1) / 7 - 2) {
                    game.page++;
                }
            } else if (game.row < (game.rangeLength - 1) / 7) {
                game.row++;
            }
            // If the cursor's cell on the new row lies beyond the item count, the column is set to
            // the row's last item; for example 17 items on row sum 2 give 17 - 14 - 1 = 2.
            if ((game.row + game.page) * 7 + game.phase2 >= game.rangeLength && game.rangeLength != 0) {
                game.phase2 = game.rangeLength - (game.row + game.page) * 7 - 1;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            game.finished = false;
            game.phase2 = 1;
            game.row = 0;
            game.page = 0;
            game.state = Battle.STATE_BATTLE_ITEMS_TAB;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        }
    }

    public void handleBattleSkillsTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.phase2 = 0;
                game.nextState = 25;
                game.state = Battle.STATE_MEMBER_SKILLS;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_LEFT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_BATTLE_ITEMS_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_BATTLE_ORDER_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) {
            if (game.phase2 == 1) {
                game.finished = false;
                // Wraps over positions 0 to 2 and skips members not in the party; at least one
                // partyFlags entry of 1 is needed or the loop never ends.
                do {
                    game.selected--;
                    if (game.selected < 0) {
                        game.selected = 2;
                    }
                } while (GameState.partyFlags[game.selected] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                do {
                    game.selected++;
                    if (game.selected > 2) {
                        game.selected = 0;
                    }
                } while (GameState.partyFlags[game.selected] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) {
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                if (game.subState == 104) {
                    game.subState = 0;
                    game.state = Battle.STATE_TUTORIAL_BATTLE;
                } else {
                    game.state = Battle.STATE_BATTLE;
                }
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
                game.finished = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }
    }

    public void handleBattleOrderTabKey(int key) {
        if (key == Tokens.KEY_FIRE) {
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
                game.selected = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
            } else if (game.phase2 == 1) {
                // Reordering needs at least two active slots. The first press picks a member, the
                // next press clears the pick, and 99 marks "no pick".
                if (game.countActiveMembers() > 1) {
                    if (game.swapPositions[0] == 99) {
                        game.swapPositions[0] = (byte) game.selected;
                    } else if (game.swapPositions[0] != 99) {
                        game.swapPositions[0] = 99;
                        game.swapPositions[1] = 99;
                    }
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else {
                    game.playSound("/sound/fail_item.wav", false, 1);
                }
            } else if (game.phase2 == 2 || game.phase2 == 3) {
                if (game.row == 0) {
                    game.row = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                } else {
                    // Columns 0 and 1 of hotKeySkills belong to pages 2 and 3, hence phase2 - 2.
                    GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2] = (byte) game.page;
                    game.row = 0;
                    game.playSound("/sound/use_item.wav", false, 1);
                }
            }
            game.busy = true;
        } else if (key != Tokens.KEY_LEFT && key != Tokens.KEY_RIGHT) {
            if (key == Tokens.KEY_UP) {
                if (game.row == 0 && game.phase2 > 0) {
                    game.finished = false;
                    game.phase2--;
                    if (game.phase2 < 1) {
                        game.phase2 = 3;
                    }
                    // Page 1 has no hotKeySkills column, so page is only reloaded on pages 2
                    // and 3.
                    if (game.phase2 != 1) {
                        game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
                    }
                    game.swapPositions[0] = 99;
                    game.swapPositions[1] = 99;
                    game.playSound("/sound/menu_move.wav", false, 1);
                    game.busy = true;
                }
            } else if (key == Tokens.KEY_DOWN) {
                if (game.row == 0) {
                    game.finished = false;
                    if (game.phase2 == 0) {
                        game.phase2 = 1;
                        game.selected = 0;
                        System.out.println("gc.cho_1 = " + game.selected);
                        game.playSound("/sound/menu_select.wav", false, 1);
                    } else {
                        game.phase2++;
                        if (game.phase2 > 3) {
                            game.phase2 = 1;
                        }
                        if (game.phase2 != 1) {
                            game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
                        }
                        game.swapPositions[0] = 99;
                        game.swapPositions[1] = 99;
                        game.playSound("/sound/menu_move.wav", false, 1);
                    }
                    game.busy = true;
                }
            } else if (key == Tokens.KEY_SOFT_RIGHT) {
                if (game.phase2 == 0) {
                    game.finished = false;
                    game.phase2 = 0;
                    game.selected = 0;
                    if (game.subState == 104) {
                        game.subState = 0;
                        game.state = Battle.STATE_TUTORIAL_BATTLE;
                    } else {
                        game.state = Battle.STATE_BATTLE;
                    }
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                    game.finished = true;
                } else if (game.phase2 == 1) {
                    game.finished = false;
                    if (game.swapPositions[0] != 99) {
                        game.swapPositions[0] = 99;
                        game.swapPositions[1] = 99;
                    } else {
                        game.phase2 = 0;
                        game.selected = 0;
                    }
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                } else if (game.phase2 == 2 || game.phase2 == 3) {
                    game.finished = false;
                    if (game.row == 0) {
                        game.phase2 = 0;
                        game.selected = 0;
                        game.page = 0;
                    } else {
                        game.row = 0;
                        game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
                    }
                    game.swapPositions[0] = 99;
                    game.swapPositions[1] = 99;
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }
            }
        } else if (game.phase2 == 0) {
            game.finished = false;
            game.state = key == Tokens.KEY_LEFT ? 25 : 23;
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (game.phase2 == 1) {
            game.finished = false;
            if (game.swapPositions[0] == 99) {
                // With no member picked yet, the cursor skips members not in the party; partyFlags
                // must hold at least one member marked 1, or this loop never ends.
                do {
                    if (key == Tokens.KEY_LEFT) {
                        game.selected++;
                        if (game.selected > 2) {
                            game.selected = 0;
                        }
                    } else {
                        game.selected--;
                        if (game.selected < 0) {
                            game.selected = 2;
                        }
                    }
                } while (GameState.partyFlags[game.activeOrder[game.selected]] != 1);
            } else {
                // Once a member is picked, the cursor walks only over the active slots and ignores
                // partyFlags.
                if (key == Tokens.KEY_LEFT) {
                    game.selected++;
                    if (game.selected >= game.countActiveMembers()) {
                        game.selected = 0;
                    }
                } else {
                    game.selected--;
                    if (game.selected < 0) {
                        game.selected = game.countActiveMembers() - 1;
                    }
                }
                game.swapPositions[1] = (byte) game.selected;
                // Swap the two selected members in the order, keeping slot offsets by position
                byte movedSlot = game.activeOrder[game.swapPositions[0]];
                int savedOffset = game.memberState[game.activeOrder[game.swapPositions[0]]][2];
                // A member with state 7 has no usable offset of its own, so the fixed offset for
                // its position is used instead: 60, 25 or -10 for positions 0, 1 and 2.
                if (game.memberState[movedSlot][0] == 7) {
                    if (game.swapPositions[0] == 0) {
                        savedOffset = 60;
                    } else if (game.swapPositions[0] == 1) {
                        savedOffset = 25;
                    } else if (game.swapPositions[0] == 2) {
                        savedOffset = -10;
                    }
                }
                // Runs before activeOrder[swapPositions[0]] is overwritten below, so that movedSlot still
                // names the member that started at swapPositions[0].
                game.memberState[movedSlot][2] = game.memberState[game.activeOrder[game.swapPositions[1]]][2];
                game.activeOrder[game.swapPositions[0]] = game.activeOrder[game.swapPositions[1]];
                if (game.memberState[game.activeOrder[game.swapPositions[1]]][0] == 7) {
                    if (game.swapPositions[1] == 0) {
                        game.memberState[movedSlot][2] = 60;
                    } else if (game.swapPositions[1] == 1) {
                        game.memberState[movedSlot][2] = 25;
                    } else if (game.swapPositions[1] == 2) {
                        game.memberState[movedSlot][2] = -10;
                    }
                }
                game.memberState[game.activeOrder[game.swapPositions[1]]][2] = savedOffset;
                game.activeOrder[game.swapPositions[1]] = movedSlot;
                // Rebuilds the reverse map: orderPlace[m] is the order position of member m. Members
                // outside 0 to 2 leave their entry unchanged.
                for (int position = 0; position < 3; position++) {
                    if (game.activeOrder[position] == 0) {
                        game.orderPlace[0] = (byte) position;
                    } else if (game.activeOrder[position] == 1) {
                        game.orderPlace[1] = (byte) position;
                    } else if (game.activeOrder[position] == 2) {
                        game.orderPlace[2] = (byte) position;
                    }
                }
                // The current member is moved to the fixed offset of its new position, and
                // scrollBattle receives the same difference; for example an offset of 25 at
                // position 0 gives a delta of 35.
                game.leaderPlace = game.orderPlace[game.leader];
                if (game.leaderPlace == 0) {
                    int delta = 60 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                } else if (game.leaderPlace == 1) {
                    int delta = 25 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                } else if (game.leaderPlace == 2) {
                    int delta = -10 - game.memberState[game.leader][2];
                    game.scrollBattle(delta);
                    game.memberState[game.leader][2] += delta;
                }
                // The cursor becomes the first swap index, so further presses keep moving the same
                // member along the order.
                game.swapPositions[0] = (byte) game.selected;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        } else if (game.phase2 == 2 || game.phase2 == 3) {
            game.finished = false;
            if (game.row == 0) {
                do {
                    if (key == Tokens.KEY_LEFT) {
                        game.selected++;
                        if (game.selected > 2) {
                            game.selected = 0;
                        }
                    } else {
                        game.selected--;
                        if (game.selected < 0) {
                            game.selected = 2;
                        }
                    }
                } while (GameState.partyFlags[game.activeOrder[game.selected]] != 1);
                game.page = GameState.hotKeySkills[game.activeOrder[game.selected]][game.phase2 - 2];
            } else if (key == Tokens.KEY_LEFT) {
                game.page--;
                if (game.page < 0) {
                    game.page = 0;
                }
            } else {
                game.page++;
                // Member 0 can reach 4 choices and the others 5; a choice whose skills entry at
                // (page - 1) * 3 is 0 is refused by stepping back one.
                if (game.activeOrder[game.selected] == 0 && game.page > 4) {
                    game.page = 4;
                } else if (game.activeOrder[game.selected] != 0 && game.page > 5) {
                    game.page = 5;
                }
                if (GameState.skills[game.activeOrder[game.selected]][(game.page - 1) * 3] == 0) {
                    game.page--;
                }
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        }
    }

    public void handleIntroKey(int key) {
        // A key starts the game only when nextState is exactly 2, once the intro has scrolled.
        if (game.nextState == 2) {
            GameState.mode1Unlocked = 1;
            game.source.clearBuffer();
            game.source.loadGame(game.playMode, game.saveSlot);
            game.dialogText = null;
            game.changeState(27, 5);
        }
    }

    public void handleGameOverKey(int key) {
        // Only the confirm key -5 closes the game-over screen, and only on phase2 step 2.
        if (game.phase2 == 2 && key == Tokens.KEY_FIRE) {
            game.busy = false;
            game.phase2 = 0;
            game.phase = 0;
            game.changeState(28, 3);
        }
    }

    public void handleItemGridKey(int key) {
        if (key == Tokens.KEY_FIRE) { // select
            if(game.nextState == 14) {
                // The selected slot index is rangeStart-1 plus (page+row)*7 plus phase2, so rows
                // hold 7 entries and page and row both count rows. Example: rangeStart 3, page 1,
                // row 2, phase2 4 gives 2+7+14+4 = 27.
                if(game.rangeLength != 0 && game.isEquippable(game.dragX, game.dragY, game.rangeStart-1+game.page*7+game.row*7+game.phase2)) {
                    game.finished = false;
                    game.selected = 0;
                    game.phase = 0;
                    game.state = Battle.STATE_EQUIP_ITEM;
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }else {
                    game.playSound("/sound/fail_item.wav", false, 1);
                }
            }else {
                if(game.phase == 0 && game.selected == 0) {
                    game.finished = false;
                    if(game.rangeLength != 0) {
                        if(GameState.inventory[game.rangeStart-1+game.page*7+game.row*7+game.phase2][0] == 8) {
                            game.state = Battle.STATE_WARP_ITEM;
                        }else {
                            game.state = Battle.STATE_USE_ITEM;
                        }
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }else {
                        game.playSound("/sound/fail_item.wav", false, 1);
                    }
                    game.busy = true;
                }else if(game.phase == 1) {
                    // Use Item
                    game.finished = false;
                    game.consumeItem(GameState.inventory[game.rangeStart-1+game.page*7+game.row*7+game.phase2][0], true);
                    game.findItemRange(game.selected, 0, 0);
                    game.phase2 = 0;
                    game.row = 0;
                    game.page = 0;
                    game.phase = 0;
                    game.playSound("/sound/smeltely_fail.mid", false, 0);
                    game.busy = true;
                }else if(game.phase == 2) {
                    game.finished = false;
                    game.phase = 0;
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }            		
            }
        }else if (key == Tokens.KEY_LEFT) { // left
            game.finished = false;
            if(game.phase == 0) {
                game.phase2--;
                // (rangeLength-1)/7 is the index of the last row; only that row can be short, so
                // only there does wrapping to the left depend on rangeLength%7. Example:
                // rangeLength 10 gives last row 1.
                if((game.rangeLength-1)/7 == game.row+game.page) {
                    if(game.phase2 < 0) {
                        // With an empty range (rangeLength 0), (0-1)/7 is 0 in Java, so row 0
                        // counts as the last row and the cursor is held at 0.
                        if(game.rangeLength == 0) {
                            game.phase2 = 0;
                        }else {
                            if(game.rangeLength%7 == 0) {
                                game.phase2 = 6;
                            }else {
                                game.phase2 = game.rangeLength%7 - 1;
                            }
                        }
                    }
                }else {
                    if(game.phase2 < 0) {
                        game.phase2 = 6;
                    }
                }
            }else if(game.phase == 1) {
                game.phase = 2;
            }else {
                game.phase = 1;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        }else if (key == Tokens.KEY_RIGHT) { // right
            game.finished = false;
            if(game.phase == 0) {
                game.phase2++;
                // This uses the same last-row test as the left key, so both keys keep the cursor
                // inside the entries that exist.
                if((game.rangeLength-1)/7 == game.row+game.page) {
                    if(game.rangeLength == 0) {
                        game.phase2 = 0;
                    }else {
                        if(game.rangeLength%7 == 0) {
                            if(game.phase2 > 6) {
                                game.phase2 = 0;
                            }
                        }else {
                            // A short last row has rangeLength%7 cells. Example: 10 entries leave
                            // 3 cells, so the cursor wraps from 2 back to 0.
                            if(game.phase2 > game.rangeLength%7-1) {
                                game.phase2 = 0;
                            }
                        }
                    }
                }else {
                    if(game.phase2 > 6) {
                        game.phase2 = 0;
                    }
                }
            }else if(game.phase == 1) {
                game.phase = 2;
            }else {
                game.phase = 1;
            }
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
        }else if (key == Tokens.KEY_UP) { // up
            if(game.phase == 0) {
                game.finished = false;
                // The view scrolls only after the visible row reaches the top. Page is clamped at
                // 0, so pressing up on the first row does nothing.
                if(game.row > 0) {
                    game.row--;
                }else {
                    game.page--;
                    if(game.page < 0) {
                        game.page = 0;
                    }
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        }else if (key == Tokens.KEY_DOWN) { // down
            if(game.phase == 0) {
                game.finished = false;
                // More than 21 entries (3 rows of 7) need scrolling. Row stays within 0..2, and
                // page goes up to lastRow-2, so the last visible row is the last data row.
                // Example: 30 entries give lastRow 4 and a maximum page of 2.
                if(game.rangeLength > 21) {
                    if(game.row < 2) {
                        game.row++;
                    }else if(game.page < ((game.rangeLength-1)/7)-2) {
                        game.page++;
                    }
                }else {
                    if(game.row < (game.rangeLength-1)/7) {
                        game.row++;
                    }        			
                }
                // This branch runs when the focused cell lies past the end of the data. It puts
                // the cursor on the row's last entry.
                if((game.row+game.page)*7+game.phase2 >= game.rangeLength && game.rangeLength != 0) {
                    game.phase2 = game.rangeLength-((game.row+game.page)*7)-1;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        }else if (key == Tokens.KEY_SOFT_RIGHT) { // right soft key
            game.finished = false;
            if(game.phase == 0) {
                if(game.nextState == 14) {
                    game.phase2 = 1;
                    // dragX and dragY hold selected and row saved when the equip tab (14) opened
                    // this grid. Restoring them here returns to that position, then clears them.
                    game.selected = game.dragX;
                    game.row = game.dragY;
                    game.page = 0;
                    game.dragX = 0;
                    game.dragY = 0;
                    game.nextState = 0;
                    game.state = Battle.STATE_EQUIP_TAB;
                }else {
                    game.phase2 = 1;
                    game.row = 0;
                    game.page = 0;
                    game.state = Battle.STATE_ITEMS_TAB;
                }
            }else {
                game.phase = 0;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        }else if (key == Tokens.KEY_STAR) { // '*'
            // The use-item prompt (phase 1) is blocked when the grid was opened from 14, and also
            // when the range is empty.
            if(game.nextState != 14) {
                if(game.rangeLength != 0 && game.phase == 0) {
                    game.finished = false;
                    game.phase = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }else {
                    game.playSound("/sound/fail_item.wav", false, 1);
                }
            }
        }else if (key == Tokens.KEY_POUND) { // '#'
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.page = 0;
            game.phase = 0;
            game.subState = 0;
            game.nextState = 0;
            game.state = Battle.STATE_FIELD;
            // The '#' key resets all menu state before going back to the field (5) and its area
            // music, so no leftover selection carries over.
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }else if (key == Tokens.KEY_NUM0) { // '0'
            if(game.rangeLength != 0 && game.phase == 0 && game.selected != 0) {
                game.finished = false;
                // subState keeps the 14 across the switch to 72, where nextState becomes 71.
                // The soft keys of 72 copy it back into nextState on the way out.
                if(game.nextState == 14) {
                    game.subState = 14;
                }
                game.nextState = 71;
                game.state = Battle.STATE_ITEM_DETAILS;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }
    }

    public void handleItemDetailsKey(int key) {
        if (key == Tokens.KEY_FIRE) { // select
            if(game.phase == 0) {
                // From the forge (44), slot entries fill slots[] in order through speed. speed is
                // advanced only when canPair accepts, so a rejected pick leaves the slots unchanged.
                if(game.nextState == 44) {
                    game.busy = false;
                    game.finished = false;
                    if(game.canPair(game.speed, game.rangeStart-1+game.page*7+game.row*7+game.phase2)) {
                        // The index is narrowed to a byte, so the flat index must fit the byte
                        // range.
                        game.slots[game.speed] = (byte)(game.rangeStart-1+game.page*7+game.row*7+game.phase2);
                        game.speed++;
                        game.playSound("/sound/menu_select.wav", false, 1);
                    }else {
                        game.playSound("/sound/fail_item.wav", false, 1);
                    }
                    game.phase2 = 1;
                    game.selected = 0;
                    game.row = 0;
                    game.page = 0;
                    game.nextState = 0;
                    game.state = Battle.STATE_FORGE;
                    game.busy = true;
                }else if(game.nextState == 14) {
                    game.finished = false;
                    // sortItems runs before findItemRange so the range is computed over the sorted
                    // table.
                    game.sortItems();
                    // selected and row are saved into dragX and dragY first, because the lines below
                    // overwrite both.
                    game.findItemRange(1, game.row+1, game.selected);
                    game.dragX = (byte)game.selected;
                    game.dragY = (byte)game.row;
                    game.phase2 = 0;
                    game.selected = 1;
                    game.row = 0;
                    game.page = 0;
                    game.phase = 0;
                    game.state = Battle.STATE_ITEM_GRID;
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }else if(game.nextState == 71) {
                    // Equipping from the grid (71) is allowed only when it was entered from 14,
                    // which the '0' key records in subState.
                    if(game.subState == 14 && game.rangeLength != 0 && game.isEquippable(game.dragX, game.dragY, game.rangeStart-1+game.page*7+game.row*7+game.phase2)) {
                        game.finished = false;
                        game.selected = 0;
                        game.phase = 0;
                        game.state = Battle.STATE_EQUIP_ITEM;
                        game.playSound("/sound/menu_select.wav", false, 1);
                        game.busy = true;
                    }
                }
            }else if(game.phase == 1) {
                // Use Item
                game.finished = false;
                game.consumeItem(GameState.inventory[game.rangeStart-1+game.page*7+game.row*7+game.phase2][0], true);
                game.findItemRange(game.selected, 0, 0);
                game.phase2 = 0;
                game.row = 0;
                game.page = 0;
                game.phase = 0;
                // Unlike the item grid, this also sets state to 71 after an item is used.
                game.state = Battle.STATE_ITEM_GRID;
                game.playSound("/sound/smeltely_fail.mid", false, 0);
                game.busy = true;
            }else if(game.phase == 2) {
                game.finished = false;
                game.phase = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }else if (key == Tokens.KEY_LEFT || key == Tokens.KEY_RIGHT) { // left / right
            // In phase 0 the left and right keys do nothing here. In phases 1 and 2 they toggle
            // between the two answers.
            if(game.phase != 0) {
                game.finished = false;
                if(game.phase == 1) {
                    game.phase = 2;
                }else {
                    game.phase = 1;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        }else if (key == Tokens.KEY_SOFT_RIGHT) { // right soft key
            game.finished = false;
            if(game.phase == 0) {
                if(game.nextState == 44) {
                    // For the forge (44) phase2 is stored into selected before being set to 2.
                    game.selected = game.phase2;
                    game.phase2 = 2;            				
                }
                // Going back returns to the screen held in nextState and restores the
                // nextState saved in subState, then clears it so it is not restored twice.
                game.state = game.nextState;
                game.nextState = game.subState;
                game.subState = 0;
            }else {
                game.phase = 0;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        }else if (key == Tokens.KEY_NUM0) { // '0'
            if(game.phase == 0) {
                game.finished = false;
                if(game.nextState == 44) {
                    game.selected = game.phase2;
                    game.phase2 = 2;            				
                }
                game.state = game.nextState;
                game.nextState = game.subState;
                game.subState = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        }else if (key == Tokens.KEY_POUND) { // '#'
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.page = 0;
            game.phase = 0;
            game.subState = 0;
            game.nextState = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }else if (key == Tokens.KEY_STAR) { // '*'
            // Use is offered only when the grid was not entered from 14, and only from the grid
            // (nextState 71) with a non-empty range.
            if(game.subState != 14) {
                if(game.nextState == 71 && game.rangeLength != 0 && game.phase == 0) {
                    game.finished = false;
                    game.phase = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                    game.busy = true;
                }
            }
        }
    }

    public void handleSkillsTabKey(int key) {
        if (key == Tokens.KEY_FIRE) { // select
            game.finished = false;
            if (game.phase2 == 0) {
                game.phase2 = 1;
            } else if (game.phase2 == 1) {
                game.phase2 = 0;
                game.nextState = 16;
                game.state = Battle.STATE_MEMBER_SKILLS;
            }
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
        } else if (key == Tokens.KEY_LEFT) { // left
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_ITEMS_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_RIGHT) { // right
            if (game.phase2 == 0) {
                game.finished = false;
                game.state = Battle.STATE_ORDER_TAB;
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) { // up
            if (game.phase2 == 1) {
                game.finished = false;
                // step back to the previous enabled entry, wrapping around
                do {
                    game.selected--;
                    if (game.selected < 0) game.selected = 2;
                } while (GameState.partyFlags[game.selected] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) { // down
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                // step forward to the next enabled entry, wrapping around
                do {
                    game.selected++;
                    if (game.selected > 2) game.selected = 0;
                } while (GameState.partyFlags[game.selected] != 1);
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) { // right soft key
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.selected = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_POUND) { // '#'
            game.phase2 = 0;
            game.selected = 0;
            game.state = Battle.STATE_FIELD;
            game.playFieldMusic(GameState.area);
            game.busy = true;
        }
    }

    public void handleMemberSkillsKey(int key) {
        if (key == Tokens.KEY_FIRE) { // select
            if (game.phase2 == 0) {
                game.finished = false;
                // Each skills row holds triples per skill: [3k] marks presence, [3k+1] is the
                // level and [3k+2] is progress. Here k is row+page.
                if (GameState.skills[game.selected][3 * (game.row + game.page)] == 0) {
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    game.phase2 = 1;
                    game.playSound("/sound/menu_select.wav", false, 1);
                }
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                if (GameState.skills[game.selected][3 * (game.row + game.page)] == 0
                        || GameState.skillPoints[game.selected] <= 0
                        || GameState.skills[game.selected][3 * (game.row + game.page) + 1]
                           >= (game.selected == 0 ? 7 : 6)) {
                    game.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    // Each skill point adds one progress point. When progress exceeds the level, the
                    // level goes up and progress resets to 0. Example: level 2 needs 3 points to
                    // reach level 3.
                    GameState.skills[game.selected][3 * (game.row + game.page) + 2]++;
                    GameState.skillPoints[game.selected]--;
                    if (GameState.skills[game.selected][3 * (game.row + game.page) + 1]
                            < GameState.skills[game.selected][3 * (game.row + game.page) + 2]) {
                        GameState.skills[game.selected][3 * (game.row + game.page) + 1]++;
                        GameState.skills[game.selected][3 * (game.row + game.page) + 2] = 0;
                        game.playSound("/sound/logo.wav", false, 1);
                    } else {
                        game.playSound("/sound/use_potion.wav", false, 1);
                    }
                }
                game.busy = true;
            }
        } else if (key == Tokens.KEY_UP) { // up
            if (game.phase2 == 0) {
                game.finished = false;
                if (game.row > 0) {
                    game.row--;
                } else {
                    game.page--;
                    if (game.page < 0) game.page = 0;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_DOWN) { // down
            if (game.phase2 == 0) {
                game.finished = false;
                if (game.row < 2) {
                    game.row++;
                } else {
                    game.page++;
                    // Member 0 has 4 skills (page up to 1), and the other members have 5
                    // (page up to 2).
                    if (game.selected == 0 && game.page > 1) game.page = 1;
                    else if (game.selected != 0 && game.page > 2) game.page = 2;
                }
                game.playSound("/sound/menu_move.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_SOFT_RIGHT) { // right soft key
            if (game.phase2 == 0) {
                game.finished = false;
                game.phase2 = 1;
                game.row = 0;
                game.page = 0;
                game.state = game.nextState;
                game.nextState = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            } else if (game.phase2 == 1) {
                game.finished = false;
                game.phase2 = 0;
                game.playSound("/sound/menu_select.wav", false, 1);
                game.busy = true;
            }
        } else if (key == Tokens.KEY_POUND) { // '#'
            game.phase2 = 0;
            game.selected = 0;
            game.row = 0;
            game.page = 0;
            // '#' leaves by the way this screen was opened: from the field Skills tab (16) to the
            // field, from the battle Skills tab (25) back to 25.
            if (game.nextState == 16) {
                game.state = Battle.STATE_FIELD;
                game.playFieldMusic(GameState.area);
            } else if (game.nextState == 25) {
                game.state = Battle.STATE_BATTLE_SKILLS_TAB;
                game.playSound("/sound/menu_select.wav", false, 1);
            }
            game.nextState = 0;
            game.busy = true;
        }
    }

}

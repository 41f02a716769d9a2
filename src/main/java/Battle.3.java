public class Battle {
    RandomSource dice;
    ImageLoader game;
    int pendingCount;
    int phase;
    String dialogText;
    int dialogIndex;
    byte dragX;
    byte difficulty;
    int bonus = 0;
    public int index;
    public int count;
    public boolean firstRun = true;

    // Handles a key code for the given group and moves between map states;
    // some transitions load a scenario text whose index is the two characters before its last '$'.
    void handleKey(int group, byte code) {
        game.flushInput();
        reset();
        if (group == 0) {
            switch (GameState.state) {
                case 0:
                    if (code == 101) {
                        clampScroll(group, 10, 18);
                    } else if (code == 102) {
                        clampScroll(group, 10, 18);
                    } else if (code == 103) {
                        clampScroll(group, 10, 18);
                    } else if (code == 104) {
                        clampScroll(group, 10, 18);
                    } else if (code == 105) {
                        clampScroll(group, 6, 18);
                    } else if (code == 111) {
                        // Setting group to 2 here changes the group passed to clampScroll and
                        // later to handleInput. It does not switch to the group 2 branches,
                        // because the if/else chain has already been chosen.
                        group = 2;
                        clampScroll(group, 14, 35);
                    } else if (code == 112) {
                        group = 2;
                        clampScroll(group, 27, 13);
                    } else if (code == 113) {
                        group = 2;
                        clampScroll(group, 27, 23);
                    } else if (code == 114) {
                        group = 2;
                        clampScroll(group, 34, 13);
                    } else if (code == 115) {
                        // code is remapped to 101 before the shared tail, so handleInput treats
                        // this key as 101.
                        code = 101;
                        clampScroll(group, 5, 12);
                    }
                    break;
                case 9:
                    if (code == 101) {
                        clampScroll(group, 10, 18);
                    } else if (code == 103) {
                        clampScroll(group, 6, 18);
                    } else if (code == 104) {
                        // Only chapter 2, scene 6 loads a scenario and uses the 11, 14 scroll
                        // target. Every other chapter and scene falls back to 10, 18 with no
                        // dialog.
                        if (GameState.chapter == 2 && GameState.scene == 6) {
                            clampScroll(group, 11, 14);
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            // Only the two characters just before the last '$' are read, and
                            // trim() lets a one-digit index be padded with a space. For example,
                            // text ending in " 7$" gives 7 and text ending in "12$" gives 12. If
                            // the text has no '$', or fewer than two characters before it,
                            // substring throws. If those two characters are not digits, parseInt
                            // throws.
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$')-2, dialogText.lastIndexOf('$')).trim());
                            // Every branch that loads a scenario sets pendingCount to 7 right
                            // after reading dialogIndex.
                            pendingCount = 7;
                        }
                        else
                            clampScroll(group, 10, 18);
                    } else if (code == 111) {
                        group = 2;
                        clampScroll(group, 6, 20);
                    } else if (code == 113) {
                        group = 2;
                        clampScroll(group, 9, 5);
                    } else if (code == 114) {
                        group = 2;
                        clampScroll(group, 29, 31);
                    }
                    break;
                case 12:
                    if (code == 101) {
                        clampScroll(group, 10, 18);
                    } else if (code == 102) {
                        clampScroll(group, 10, 18);
                    } else if (code == 103) {
                        clampScroll(group, 11, 18);
                    } else if (code == 111) {
                        group = 2;
                        clampScroll(group, 4, 19);
                    } else if (code == 112) {
                        group = 2;
                        clampScroll(group, 25, 33);
                    } else if (code == 113) {
                        group = 2;
                        clampScroll(group, 6, 29);
                    }
                    break;
                case 15:
                    if (code == 101) {
                        clampScroll(group, 4, 18);
                    } else if (code == 106) {
                        // Codes 106 and 107 both end up as 101 for handleInput but scroll to
                        // different targets.
                        code = 101;
                        clampScroll(group, 10, 18);
                    } else if (code == 107) {
                        code = 101;
                        clampScroll(group, 16, 18);
                    } else if (code == 102) {
                        clampScroll(group, 10, 18);
                    } else if (code == 103) {
                        clampScroll(group, 6, 18);
                    } else if (code == 108) {
                        // Code 108 is handled as 103 from here on.
                        code = 103;
                        clampScroll(group, 14, 18);
                    } else if (code == 105) {
                        clampScroll(group, 16, 18);
                    } else if (code == 111) {
                        group = 2;
                        clampScroll(group, 2, 10);
                    } else if (code == 116) {
                        group = 2;
                        clampScroll(group, 7, 10);
                    } else if (code == 117) {
                        group = 2;
                        clampScroll(group, 12, 10);
                    } else if (code == 112) {
                        group = 2;
                        clampScroll(group, 19, 30);
                    } else if (code == 113) {
                        group = 2;
                        clampScroll(group, 15, 44);
                    } else if (code == 118) {
                        group = 2;
                        clampScroll(group, 22, 44);
                    } else if (code == 115) {
                        code = 101;
                        clampScroll(group, 16, 5);
                    }
                    break;
            }
        } else if (group == 1) {
            switch (GameState.state) {
                case 0:
                    if (code == 91) {
                        // Chapter 2, scene 24 is the only case where this key loads a scenario.
                        // The parse has the same '$' rule as the other scenario loads.
                        if (GameState.chapter == 2 && GameState.scene == 24) {
                            clampScroll(group, 13, 13);
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        } else
                            clampScroll(group, 10, 18);
                    } else if (code == 92) {
                        clampScroll(group, 10, 18);
                    } else if (code == 93) {
                        clampScroll(group, 10, 18);
                    } else if (code == 94) {
                        clampScroll(group, 10, 18);
                    } else if (code == 95) {
                        clampScroll(group, 10, 18);
                    } else if (code == 71) {
                        group = 2;
                        clampScroll(group, 10, 14);
                    } else if (code == 72) {
                        group = 2;
                        clampScroll(group, 8, 26);
                    } else if (code == 73) {
                        group = 2;
                        clampScroll(group, 17, 21);
                    } else if (code == 74) {
                        group = 2;
                        clampScroll(group, 7, 37);
                    } else if (code == 75) {
                        group = 2;
                        clampScroll(group, 34, 23);
                    }
                    break;
                case 9:
                    if (code == 91) {
                        clampScroll(group, 10, 18);
                    } else if (code == 92) {
                        clampScroll(group, 10, 18);
                    } else if (code == 93) {
                        clampScroll(group, 13, 18);
                    } else if (code == 94) {
                        clampScroll(group, 11, 18);
                    } else if (code == 71) {
                        group = 2;
                        clampScroll(group, 13, 27);
                    } else if (code == 72) {
                        group = 2;
                        clampScroll(group, 35, 31);
                    } else if (code == 73) {
                        group = 2;
                        clampScroll(group, 8, 27);
                    } else if (code == 74) {
                        group = 2;
                        clampScroll(group, 7, 32);
                    }
                    break;
                case 12:
                    if (code == 91) {
                        clampScroll(group, 11, 18);
                    } else if (code == 92) {
                        clampScroll(group, 11, 18);
                    } else if (code == 93) {
                        clampScroll(group, 12, 18);
                    } else if (code == 94) {
                        clampScroll(group, 6, 12);
                    } else if (code == 71) {
                        group = 2;
                        clampScroll(group, 29, 40);
                    } else if (code == 72) {
                        group = 2;
                        clampScroll(group, 13, 44);
                    } else if (code == 73) {
                        group = 2;
                        clampScroll(group, 9, 13);
                    } else if (code == 74) {
                        group = 2;
                        clampScroll(group, 29, 19);
                    }
                    break;
                case 15:
                    if (code == 91) {
                        clampScroll(group, 10, 18);
                    } else if (code == 92) {
                        clampScroll(group, 10, 18);
                    } else if (code == 93) {
                        clampScroll(group, 9, 18);
                    } else if (code == 94) {
                        clampScroll(group, 9, 18);
                    } else if (code == 95) {
                        clampScroll(group, 9, 18);
                    } else if (code == 96) {
                        clampScroll(group, 6, 11);
                    } else if (code == 71) {
                        group = 2;
                        clampScroll(group, 27, 12);
                    } else if (code == 72) {
                        group = 2;
                        clampScroll(group, 5, 21);
                    } else if (code == 73) {
                        group = 2;
                        clampScroll(group, 5, 30);
                    } else if (code == 74) {
                        group = 2;
                        clampScroll(group, 5, 40);
                    } else if (code == 75) {
                        group = 2;
                        clampScroll(group, 31, 28);
                    } else if (code == 76) {
                        group = 2;
                        clampScroll(group, 31, 36);
                    }
                    break;
            }
        } else if (group == 2) {
            switch (GameState.state) {
                case 0:
                    if (code == 81) {
                        // Each group 2 branch sets GameState.state before clampScroll, so anything
                        // reading the state during the scroll already sees the target.
                        GameState.state = 1;
                        clampScroll(group, 6, 47);
                    } else if (code == 82) {
                        GameState.state = 4;
                        clampScroll(group, 31, 4);
                        // The scenario is chosen by the current chapter and scene after the move
                        // to state 4. Other chapters and scenes just change state.
                        if (GameState.chapter == 2 && GameState.scene == 2) {
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        } else if (GameState.chapter == 3 && GameState.scene == 1) {
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        }
                    }
                    break;
                case 1:
                    if (code == 81) {
                        // Entering state 0 always resets flags[28] to 0. Entering 9, 12 or 15
                        // always sets flags[28] to that same number. Any new transition into these
                        // states should keep that pairing.
                        GameState.flags[28] = 0;
                        GameState.state = 0;
                        clampScroll(group, 19, 6);
                        if (GameState.chapter == 1 && GameState.scene == 3) {
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        } else if (GameState.chapter == 1 && GameState.scene == 15) {
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        }
                    } else if (code == 82) {
                        GameState.state = 2;
                        clampScroll(group, 2, 36);
                        // The key string is built from chapter 1, scene 0, so the printed key
                        // matches the one passed to lookupDialog.
                        if (GameState.chapter == 1 && GameState.scene == 0) {
                            System.out.println("11111111111111111111");
                            System.out.println("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                            // chapter and scene are written with the values the condition already
                            // required, so they are unchanged by this branch.
                            GameState.chapter = 1;
                            GameState.scene = 0;
                            // firstRun only goes from true to false, and only on this path.
                            if (this.firstRun) {
                                this.firstRun = false;
                            }
                        }
                    } else if (code == 83) {
                        GameState.state = 3;
                        clampScroll(group, 4, 43);
                    }
                    break;
                case 2:
                    if (code == 81) {
                        GameState.state = 1;
                        clampScroll(group, 37, 36);
                    }
                    break;
                case 3:
                    if (code == 81) {
                        GameState.state = 1;
                        clampScroll(group, 30, 3);
                    }
                    break;
                case 4:
                    if (code == 81) {
                        GameState.state = 5;
                        clampScroll(group, 37, 20);
                    } else if (code == 82) {
                        GameState.flags[28] = 0;
                        GameState.state = 0;
                        clampScroll(group, 19, 40);
                    }
                    break;
                case 5:
                    if (code == 81) {
                        GameState.state = 4;
                        clampScroll(group, 2, 40);
                    } else if (code == 82) {
                        GameState.state = 6;
                        clampScroll(group, 18, 3);
                    }
                    break;
                case 6:
                    if (code == 81) {
                        GameState.state = 13;
                        clampScroll(group, 37, 43);
                    } else if (code == 82) {
                        GameState.state = 5;
                        clampScroll(group, 34, 43);
                    } else if (code == 83) {
                        GameState.state = 7;
                        clampScroll(group, 2, 30);
                    }
                    break;
                case 7:
                    if (code == 81) {
                        GameState.state = 6;
                        clampScroll(group, 37, 30);
                    } else if (code == 82) {
                        GameState.state = 8;
                        clampScroll(group, 2, 18);
                    }
                    break;
                case 8:
                    if (code == 81) {
                        GameState.state = 7;
                        clampScroll(group, 37, 18);
                    } else if (code == 82) {
                        // flags[28] is set together with the move to state 9, in the same way as
                        // the other entries into 9.
                        GameState.flags[28] = 9;
                        GameState.state = 9;
                        clampScroll(group, 2, 6);
                        if (GameState.chapter == 2 && GameState.scene == 5) {
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        }
                    }
                    break;
                case 9:
                    if (code == 81) {
                        GameState.state = 8;
                        clampScroll(group, 37, 7);
                    } else if (code == 82) {
                        GameState.state = 10;
                        clampScroll(group, 7, 47);
                    } else if (code == 83) {
                        GameState.state = 32;
                        clampScroll(group, 37, 35);
                    } else if (code == 84) {
                        GameState.state = 33;
                        clampScroll(group, 2, 35);
                    }
                    break;
                case 10:
                    if (code == 81) {
                        GameState.state = 11;
                        clampScroll(group, 13, 47);
                    } else if (code == 82) {
                        GameState.flags[28] = 9;
                        GameState.state = 9;
                        clampScroll(group, 37, 8);
                        // Entering 9 from 10 loads a scenario only for chapter 2, scene 23.
                        // Entering 9 from 8 checks chapter 2, scene 5 instead.
                        if (GameState.chapter == 2 && GameState.scene == 23) {
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        }
                    }
                    break;
                case 11:
                    if (code == 81) {
                        GameState.state = 10;
                        clampScroll(group, 31, 2);
                    }
                    break;
                case 12:
                    if (code == 81) {
                        GameState.state = 22;
                        clampScroll(group, 26, 47);
                    } else if (code == 82) {
                        GameState.state = 32;
                        clampScroll(group, 2, 35);
                    }
                    break;
                case 13:
                    if (code == 81) {
                        GameState.state = 14;
                        clampScroll(group, 37, 5);
                    } else if (code == 82) {
                        GameState.state = 6;
                        clampScroll(group, 2, 31);
                    }
                    break;
                case 14:
                    if (code == 81) {
                        GameState.flags[28] = 15;
                        GameState.state = 15;
                        clampScroll(group, 37, 47);
                    } else if (code == 82) {
                        GameState.state = 13;
                        clampScroll(group, 2, 5);
                    }
                    break;
                case 15:
                    if (code == 81) {
                        GameState.state = 24;
                        // For chapter 6, scene 0, the move to 24 uses a different scroll target
                        // and loads a scenario. Otherwise only the scroll target changes.
                        if (GameState.chapter == 6 && GameState.scene == 0) {
                            clampScroll(group, 11, 43);
                            dialogText = dice.lookupDialog("scenario_" + GameState.chapter + "_" + GameState.scene);
                            dialogIndex = Integer.parseInt(dialogText.substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                            pendingCount = 7;
                        } else {
                            clampScroll(group, 7, 47);
                        }
                    } else if (code == 82) {
                        GameState.state = 19;
                        clampScroll(group, 2, 44);
                    } else if (code == 83) {
                        GameState.state = 14;
                        clampScroll(group, 2, 2);
                    } else if (code == 84) {
                        GameState.state = 23;
                        clampScroll(group, 30, 2);
                    } else if (code == 85) {
                        GameState.state = 16;
                        clampScroll(group, 37, 43);
                    }
                    break;
                case 16:
                    if (code == 81) {
                        GameState.state = 17;
                        clampScroll(group, 23, 46);
                    } else if (code == 82) {
                        GameState.flags[28] = 15;
                        GameState.state = 15;
                        clampScroll(group, 2, 32);
                    }
                    break;
                case 17:
                    if (code == 81) {
                        GameState.state = 18;
                        clampScroll(group, 19, 8);
                    } else if (code == 82) {
                        GameState.state = 16;
                        clampScroll(group, 30, 2);
                    }
                    break;
                case 18:
                    if (code == 81) {
                        GameState.state = 17;
                        clampScroll(group, 33, 5);
                    }
                    break;
                case 19:
                    if (code == 81) {
                        GameState.flags[28] = 15;
                        GameState.state = 15;
                        clampScroll(group, 37, 7);
                    } else if (code == 82) {
                        GameState.state = 20;
                        clampScroll(group, 2, 38);
                    }
                    break;
                case 20:
                    if (code == 81) {
                        GameState.state = 19;
                        clampScroll(group, 37, 13);
                    }
                    break;
                case 21:
                    if (code == 81) {
                        GameState.state = 33;
                        clampScroll(group, 37, 35);
                    }
                    break;
                case 22:
                    if (code == 81) {
                        GameState.state = 23;
                        clampScroll(group, 26, 47);
                    } else if (code == 82) {
                        GameState.flags[28] = 12;
                        GameState.state = 12;
                        clampScroll(group, 12, 2);
                    }
                    break;
                case 23:
                    if (code == 81) {
                        GameState.flags[28] = 15;
                        GameState.state = 15;
                        clampScroll(group, 11, 47);
                    } else if (code == 82) {
                        GameState.state = 22;
                        clampScroll(group, 26, 2);
                    }
                    break;
                case 24:
                    if (code == 81) {
                        GameState.state = 25;
                        clampScroll(group, 2, 43);
                    } else if (code == 82) {
                        GameState.flags[28] = 15;
                        GameState.state = 15;
                        clampScroll(group, 28, 2);
                    }
                    break;
                case 25:
                    if (code == 81) {
                        GameState.state = 24;
                        clampScroll(group, 37, 6);
                    } else if (code == 82) {
                        GameState.state = 26;
                        clampScroll(group, 7, 41);
                    }
                    break;
                case 26:
                    if (code == 81) {
                        // Codes 81 and 82 both lead to state 27 and differ only in scroll
                        // position. State 27 mirrors this back to 26.
                        GameState.state = 27;
                        clampScroll(group, 18, 9);
                    } else if (code == 82) {
                        GameState.state = 27;
                        clampScroll(group, 29, 6);
                    } else if (code == 83) {
                        GameState.state = 25;
                        clampScroll(group, 35, 4);
                    }
                    break;
                case 27:
                    if (code == 81) {
                        GameState.state = 26;
                        clampScroll(group, 10, 9);
                    } else if (code == 82) {
                        GameState.state = 26;
                        clampScroll(group, 21, 6);
                    } else if (code == 83) {
                        GameState.state = 28;
                        clampScroll(group, 6, 5);
                    }
                    break;
                case 28:
                    if (code == 81) {
                        GameState.state = 27;
                        clampScroll(group, 7, 41);
                    } else if (code == 82) {
                        GameState.state = 29;
                        clampScroll(group, 7, 5);
                    }
                    break;
                case 29:
                    if (code == 81) {
                        GameState.state = 28;
                        clampScroll(group, 37, 5);
                    } else if (code == 82) {
                        GameState.state = 30;
                        clampScroll(group, 3, 44);
                    }
                    break;
                case 30:
                    if (code == 81) {
                        // Below chapter 7, this key goes to state 31 and sets dragX to 1, phase to
                        // 0 and pendingCount to 7. State 31 has no group 2 case here, so this
                        // method cannot leave it. From chapter 7 on, it goes to 34, which only
                        // returns to 30.
                        if (GameState.chapter < 7) {
                            GameState.state = 31;
                            clampScroll(group, 8, 47);
                            this.dragX = 1;
                            this.phase = 0;
                            pendingCount = 7;
                        } else {
                            System.out.println("!!!!!!!!!!!!!!!!");
                            GameState.state = 34;
                            clampScroll(group, 10, 47);
                            System.out.println("there is no problem.");
                        }
                    } else if (code == 82) {
                        GameState.state = 29;
                        clampScroll(group, 11, 33);
                    }
                    break;
                case 32:
                    if (code == 81) {
                        // Entering 12 resets flags[28] to 12, matching the value the state takes.
                        GameState.flags[28] = 12;
                        GameState.state = 12;
                        clampScroll(group, 35, 45);
                    } else if (code == 82) {
                        GameState.flags[28] = 9;
                        GameState.state = 9;
                        clampScroll(group, 4, 45);
                    }
                    break;
                case 33:
                    if (code == 81) {
                        GameState.state = 21;
                        clampScroll(group, 3, 44);
                    } else if (code == 82) {
                        GameState.flags[28] = 9;
                        GameState.state = 9;
                        clampScroll(group, 36, 44);
                    }
                    break;
                case 34:
                    if (code == 81) {
                        GameState.state = 30;
                        clampScroll(group, 36, 2);
                    }
                    break;
            }
        }
        // Runs after the switch, so bonus holds the state the key moved to. If no branch matched,
        // it holds the unchanged state.
        this.bonus = GameState.state;
        // Receives group and code after any rewrite above. A branch that sets group to 2, or
        // remaps code (for example 115 to 101), changes what handleInput sees, not just which
        // scroll target is used.
        this.game.handleInput(group, code);
        // Runs after handleInput and before advanceTime, so it sees any group or code handling
        // already applied.
        loadMonsterByType();
        // Called with the state after the transition, once handleInput and loadMonsterByType have
        // run. Moving this earlier would pass the old state.
        advanceTime(GameState.state);
    }

}

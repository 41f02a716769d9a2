public class KeyHandler
{
    Battle game;

    /**
     * Advances the scenario script by one dialog line per key event; only the key code -5 has any
     * effect, every other code falls through untouched. GameState.state picks the scenario chapter
     * and GameState.check the step inside it; each case below bumps check once its dialog runs out
     * and may hand over to the next state by setting state and resetting check to 0.
     */
    public void updateScenario(int n) {
        System.out.println("PlayerInfo.scenario_state===" + GameState.state);
        System.out.println("---------------------");
        System.out.println("PlayerInfo.scenario_check===" + GameState.check);

        // An unknown state is ignored, so any key press in a state outside 0..7 does nothing.
        switch (GameState.state) {
            default:
                break;

            case 0:
                // Only key code -5 drives the script; other keys leave phase, check and the dialog
                // untouched.
                if (n == -5) {
                    // At check 1 the tutorial waits for some other action, so the key is swallowed
                    // and busy is not set.
                    if (GameState.check == 1) {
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
                        if (game.actions.slots[0] != null) {
                            game.actions.slots[0] = null;
                            game.actions.slots[1] = null;
                            game.actions.slots[2] = null;
                            game.actions.slots[3] = null;
                            game.actions.slots[4] = null;
                            game.actions.slots[5] = null;
                        }

                        // The four inventory images are loaded once and kept; a null in index 1 is
                        // the sign that none of them are loaded yet. Index 0 is not touched here.
                        if (game.actions.images[1] == null) {
                            game.actions.images[1] = game.game.loadImage("/image/inven/item_2");
                            game.actions.images[2] = game.game.loadImage("/image/inven/item_3");
                            game.actions.images[3] = game.game.loadImage("/image/inven/item_4");
                            game.actions.images[4] = game.game.loadImage("/image/inven/item_5");
                        }

                        // Dropping the text and zeroing phase before check changes means a branch
                        // that loads no new script leaves dialogText null and phase at 0.
                        game.dialogText = null;
                        game.phase = 0;

                        // check is bumped before the branch test, so each "== k" branch runs on
                        // the step that just began, not the one that ended.
                        ++GameState.check;
                        if (GameState.check == 1) {
                            game.dragX = 2;
                        } else if (GameState.check == 3) {
                            // The tutorial script is looked up under the name "tutorial_0".
                            game.dialogText = game.dice.loadScript(new StringBuffer().append("tutorial").append("_").append("0").toString());
                            // The dialog length is written as the two characters before the last '$'
                            game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            // pendingCount is set to 104 only for the tutorial; the scenario
                            // script loads below reset it to 0.
                            game.pendingCount = 104;
                            game.defeatFlag = 2;
                        } else if (GameState.check == 4) {
                            // Step 4 ends the tutorial and hands over to scenario state 1,
                            // starting again at check 0.
                            game.dragX = 0;

                            GameState.state = 1;
                            GameState.check = 0;
                            game.tick2 = true;

                            game.dice.setPose((short) 3);
                            game.dice.setFace((short) 3);
                            game.dice.setMood((short) 3);
                            game.defeatFlag = 5;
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
                if (n == -5) {
                    // These step numbers wait on something other than this key; pressing it then
                    // returns at once and busy stays as it was.
                    if (GameState.check != 1 && GameState.check != 6 && GameState.check != 8 && GameState.check != 12) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.actions.slots[0] != null) {
                                game.actions.slots[0] = null;
                                game.actions.slots[1] = null;
                                game.actions.slots[2] = null;
                                game.actions.slots[3] = null;
                                game.actions.slots[4] = null;
                                game.actions.slots[5] = null;
                            }

                            if (game.actions.images[1] == null) {
                                game.actions.images[1] = game.game.loadImage("/image/inven/item_2");
                                game.actions.images[2] = game.game.loadImage("/image/inven/item_3");
                                game.actions.images[3] = game.game.loadImage("/image/inven/item_4");
                                game.actions.images[4] = game.game.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.check;
                            if (GameState.check == 1) {
                                game.defeatFlag = 5;
                            } else if (GameState.check == 3) {
                                // The four levelUp(1) calls below run each time step 3 is entered,
                                // so passing this step twice would level up twice.
                                GameState.flags[1] = 1;
                                game.tick2 = true;

                                for (int b = 0; b < 4; b++) {
                                    game.levelUp(1);
                                }
                                game.defeatFlag = 5;
                                System.out.println("asdasdasdasdasd===");
                            } else if (GameState.check == 4) {
                                // The same call order recurs in other states: handleKey, phase
                                // back to 0, reset, clampScroll, then the next script load. The
                                // script is loaded last, after the reset, so the new text and
                                // dialogIndex are in place when it finishes.
                                game.handleKey(1, (byte) 91);
                                game.phase = 0;
                                game.reset();

                                game.clampScroll(1, 13, 13);
                                // The script key is built from the updated state and check, for
                                // example "scenario_1_4" here.
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                // dialogIndex takes the two characters just before the last '$'
                                // (char 36), trimmed. For text ending "... 7$" the slice is " 7",
                                // which gives 7. With no '$', lastIndexOf returns -1 and substring
                                // throws; a non-number slice makes parseInt throw.
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.pendingCount = 0;
                            } else if (GameState.check == 5) {
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 6) {
                                game.dragX = 2;
                            } else if (GameState.check == 8) {
                                game.dragX = 1;
                            } else if (GameState.check == 10) {
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            } else if (GameState.check == 11) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 14) {
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            } else if (GameState.check == 15) {
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 16) {
                                // state and check are changed before the script load so that the
                                // load below picks "scenario_2_0".
                                GameState.state = 2;
                                GameState.check = 0;

                                game.handleKey(1, (byte) 91);
                                game.phase = 0;
                                game.reset();

                                game.clampScroll(1, 13, 13);
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.pendingCount = 0;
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
                if (n == -5) {
                    // Steps 13, 16 and 18 wait on another action; this key is ignored there.
                    if (GameState.check != 13 && GameState.check != 16 && GameState.check != 18) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.actions.slots[0] != null) {
                                game.actions.slots[0] = null;
                                game.actions.slots[1] = null;
                                game.actions.slots[2] = null;
                                game.actions.slots[3] = null;
                                game.actions.slots[4] = null;
                                game.actions.slots[5] = null;
                            }

                            if (game.actions.images[1] == null) {
                                game.actions.images[1] = game.game.loadImage("/image/inven/item_2");
                                game.actions.images[2] = game.game.loadImage("/image/inven/item_3");
                                game.actions.images[3] = game.game.loadImage("/image/inven/item_4");
                                game.actions.images[4] = game.game.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.check;
                            if (GameState.check == 1) {
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 2) {
                                GameState.counters[9] = 1;
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 3) {
                                // The switches pairs are set two at a time, at neighbouring
                                // indices, on every change of this kind in this method.
                                GameState.switches[0][3] = 1;
                                GameState.switches[0][4] = 1;
                                game.defeatFlag = 2;
                            } else if (GameState.check == 4) {
                                game.defeatFlag = 5;
                            } else if (GameState.check == 5) {
                                // table is written directly with fixed row and column indices;
                                // those cells must exist in the current table.
                                game.table[15][3] = 0;

                                GameState.flags[2] = 1;
                                // Resets the party order to the identity 0,1,2. The same block
                                // recurs wherever a flag in GameState.flags changes, and it keeps
                                // classes and activeOrder in step.
                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;
                                for (int b = 0; b < 7; b++) {
                                    game.levelUp(2);
                                }

                                game.defeatFlag = 5;
                            } else if (GameState.check == 6) {
                                GameState.flags[2] = 0;
                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 7) {
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 8) {
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 9) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 10) {
                                for (int b = 0; b < 3; b++) {
                                    // Each of the three positions is its base value plus the
                                    // summed slot stat (5 for X, 6 for Y), cast to short. A sum
                                    // past 32767 wraps around. For example, a base of 10 with a
                                    // stat sum of 3 gives 13.
                                    GameState.posX[b] = (short) (GameState.baseX[b] + game.sumStatOverSlots(b, 5));
                                    GameState.posY[b] = (short) (GameState.baseY[b] + game.sumStatOverSlots(b, 6));
                                }
                                game.defeatFlag = 2;
                            } else if (GameState.check == 11) {
                                for (int b = 0; b < 3; b++) {
                                    GameState.posX[b] = (short) (GameState.baseX[b] + game.sumStatOverSlots(b, 5));
                                    GameState.posY[b] = (short) (GameState.baseY[b] + game.sumStatOverSlots(b, 6));
                                }
                                game.defeatFlag = 2;
                            } else if (GameState.check == 12) {
                                // The branches that call handleKey with byte code 101 use map
                                // index 0; the ones with 91, 71 and 81 pass other first arguments.
                                game.handleKey(0, (byte) 101);
                                game.phase = 0;
                                game.reset();

                                game.clampScroll(0, 6, 12);

                                for (int b = 0; b < 3; b++) {
                                    GameState.posX[b] = (short) (GameState.baseX[b] + game.sumStatOverSlots(b, 5));
                                    GameState.posY[b] = (short) (GameState.baseY[b] + game.sumStatOverSlots(b, 6));
                                }
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.pendingCount = 0;
                            } else if (GameState.check == 13) {
                                game.dragX = 0;
                            } else if (GameState.check == 15) {
                                game.resetIndices();
                                GameState.flags[1] = 0;

                                game.tick2 = true;

                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;

                                game.dragX = 0;

                                game.defeatFlag = 5;
                            } else if (GameState.check == 16) {
                                game.dragX = 2;
                            } else if (GameState.check == 18) {
                                GameState.flags[2] = 1;
                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;

                                // rotateSlot(1) runs after the order reset, so it acts on the
                                // 0,1,2 order and not on whatever order was in place before.
                                game.rotateSlot(1);

                                for (int b = 0; b < 5; b++) {
                                    game.levelUp(2);
                                }
                                game.defeatFlag = 5;
                            } else if (GameState.check == 20) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 21) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 22) {
                                GameState.flags[1] = 1;

                                game.tick2 = true;

                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;

                                for (int b = 0; b < 3; b++) {
                                    game.levelUp(1);
                                }

                                GameState.switches[1][6] = 1;
                                GameState.switches[1][7] = 1;

                                game.defeatFlag = 2;
                            } else if (GameState.check == 24) {
                                game.defeatFlag = 5;
                            } else if (GameState.check == 25) {
                                game.table[11][14] = 0;
                                game.table[12][13] = 22;
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                            } else if (GameState.check == 26) {
                                // Here reset and clampScroll are skipped before the change to
                                // state 3, unlike the other handleKey hand-overs.
                                game.handleKey(1, (byte) 71);
                                game.phase = 0;
                                // The hand-over to state 3 loads "scenario_3_0" right away, so
                                // dialogIndex is valid when the next key press comes.
                                GameState.state = 3;
                                GameState.check = 0;
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.pendingCount = 0;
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
                if (n == -5) {
                    // Steps 8, 10 and 13 wait on another action; note that checks 8 and 13 also
                    // have branches below that run when they are entered.
                    if (GameState.check != 8 && GameState.check != 10 && GameState.check != 13) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.actions.slots[0] != null) {
                                game.actions.slots[0] = null;
                                game.actions.slots[1] = null;
                                game.actions.slots[2] = null;
                                game.actions.slots[3] = null;
                                game.actions.slots[4] = null;
                                game.actions.slots[5] = null;
                            }

                            if (game.actions.images[1] == null) {
                                game.actions.images[1] = game.game.loadImage("/image/inven/item_2");
                                game.actions.images[2] = game.game.loadImage("/image/inven/item_3");
                                game.actions.images[3] = game.game.loadImage("/image/inven/item_4");
                                game.actions.images[4] = game.game.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.check;
                            if (GameState.check == 1) {
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 2) {
                                GameState.switches[0][6] = 1;
                                GameState.switches[0][7] = 1;
                                game.defeatFlag = 2;
                            } else if (GameState.check == 3) {
                                game.defeatFlag = 5;
                            } else if (GameState.check == 4) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 5) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 6) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 7) {
                                game.dragX = 2;
                                // defeatFlag takes 6 only at this step; elsewhere it is 2 or 5.
                                game.defeatFlag = 6;
                            } else if (GameState.check == 8) {
                                game.dragX = 2;
                            } else if (GameState.check == 12) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 13) {
                                GameState.switches[2][6] = 1;
                                GameState.switches[2][7] = 1;
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 15) {
                                GameState.switches[1][9] = 1;
                                GameState.switches[1][10] = 1;
                                game.defeatFlag = 2;
                            } else if (GameState.check == 16) {
                                game.resetIndices();
                                GameState.flags[1] = 0;

                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;

                                game.rotateSlot(1);
                                // State 4 starts without a script load, so dialogText stays null
                                // and phase stays 0 until something else supplies one.
                                GameState.state = 4;
                                GameState.check = 0;
                                game.defeatFlag = 5;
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
                if (n == -5) {
                    // Steps 1, 4 and 8 block this key.
                    if (GameState.check != 1 && GameState.check != 4 && GameState.check != 8) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.actions.slots[0] != null) {
                                game.actions.slots[0] = null;
                                game.actions.slots[1] = null;
                                game.actions.slots[2] = null;
                                game.actions.slots[3] = null;
                                game.actions.slots[4] = null;
                                game.actions.slots[5] = null;
                            }

                            if (game.actions.images[1] == null) {
                                game.actions.images[1] = game.game.loadImage("/image/inven/item_2");
                                game.actions.images[2] = game.game.loadImage("/image/inven/item_3");
                                game.actions.images[3] = game.game.loadImage("/image/inven/item_4");
                                game.actions.images[4] = game.game.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.check;
                            if (GameState.check == 1) {
                                game.dragX = 2;
                            } else if (GameState.check == 3) {
                                game.handleKey(0, (byte) 101);
                                game.phase = 0;
                                game.reset();

                                game.clampScroll(0, 17, 5);
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.pendingCount = 0;
                            } else if (GameState.check == 4) {
                                for (int b = 0; b < 3; b++) {
                                    GameState.posX[b] = (short) (GameState.baseX[b] + game.sumStatOverSlots(b, 5));
                                    GameState.posY[b] = (short) (GameState.baseY[b] + game.sumStatOverSlots(b, 6));
                                }

                                game.resetIndices();
                                GameState.flags[2] = 0;

                                game.tick2 = true;

                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;

                                game.defeatFlag = 5;
                            } else if (GameState.check == 6) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 7) {
                                // mode is set before handleKey and reset, so those calls already
                                // see mode 14.
                                GameState.mode = 14;

                                game.handleKey(2, (byte) 81);
                                game.phase = 0;
                                game.reset();

                                game.clampScroll(2, 30, 45);

                                game.dragX = 1;
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
                                game.pendingCount = 0;
                            } else if (GameState.check == 8) {
                                for (int b = 0; b < 3; b++) {
                                    GameState.posX[b] = (short) (GameState.baseX[b] + game.sumStatOverSlots(b, 5));
                                    GameState.posY[b] = (short) (GameState.baseY[b] + game.sumStatOverSlots(b, 6));
                                }

                                game.tick2 = true;
                                GameState.switches[2][9] = 1;
                                GameState.switches[2][10] = 1;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 10) {
                                game.table[9][32] = 0;
                                game.table[9][33] = 0;

                                GameState.flags[1] = 1;
                                game.tick2 = true;

                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;
                                for (int b = 0; b < 5; b++) {
                                    game.levelUp(1);
                                }
                                // The change to state 5 loads no script either.
                                GameState.state = 5;
                                GameState.check = 0;
                                game.defeatFlag = 5;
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
                if (n == -5) {
                    // In state 5 only step 1 blocks the key.
                    if (GameState.check != 1) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.actions.slots[0] != null) {
                                game.actions.slots[0] = null;
                                game.actions.slots[1] = null;
                                game.actions.slots[2] = null;
                                game.actions.slots[3] = null;
                                game.actions.slots[4] = null;
                                game.actions.slots[5] = null;
                            }

                            if (game.actions.images[1] == null) {
                                game.actions.images[1] = game.game.loadImage("/image/inven/item_2");
                                game.actions.images[2] = game.game.loadImage("/image/inven/item_3");
                                game.actions.images[3] = game.game.loadImage("/image/inven/item_4");
                                game.actions.images[4] = game.game.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.check;
                            if (GameState.check == 1) {
                                game.defeatFlag = 5;
                            } else if (GameState.check == 3) {
                                GameState.flags[2] = 1;
                                game.current = 0;
                                game.classes[0] = 0;
                                game.classes[1] = 1;
                                game.classes[2] = 2;
                                game.activeOrder[0] = 0;
                                game.activeOrder[1] = 1;
                                game.activeOrder[2] = 2;
                                game.lastIndex = 0;
                                for (int b = 0; b < 10; b++) {
                                    game.levelUp(2);
                                }
                                game.defeatFlag = 2;
                            } else if (GameState.check == 4) {
                                game.table[5][24] = 39;

                                game.tick2 = true;
                                // The change to state 6 likewise loads no script.
                                GameState.state = 6;
                                GameState.check = 0;
                                game.defeatFlag = 5;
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
                if (n == -5) {
                    // Steps 4, 7 and 10 block this key.
                    if (GameState.check != 4 && GameState.check != 7 && GameState.check != 10) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.actions.slots[0] != null) {
                                game.actions.slots[0] = null;
                                game.actions.slots[1] = null;
                                game.actions.slots[2] = null;
                                game.actions.slots[3] = null;
                                game.actions.slots[4] = null;
                                game.actions.slots[5] = null;
                            }

                            if (game.actions.images[1] == null) {
                                game.actions.images[1] = game.game.loadImage("/image/inven/item_2");
                                game.actions.images[2] = game.game.loadImage("/image/inven/item_3");
                                game.actions.images[3] = game.game.loadImage("/image/inven/item_4");
                                game.actions.images[4] = game.game.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.check;
                            if (GameState.check == 1) {
                                GameState.switches[2][12] = 1;
                                GameState.switches[2][13] = 1;
                                game.defeatFlag = 2;
                            } else if (GameState.check == 2) {
                                GameState.switches[1][12] = 1;
                                GameState.switches[1][13] = 1;
                                game.defeatFlag = 2;
                            } else if (GameState.check == 3) {
                                GameState.switches[0][9] = 1;
                                GameState.switches[0][10] = 1;

                                game.defeatFlag = 2;
                            } else if (GameState.check == 4) {
                                game.tick2 = true;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 6) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 7) {
                                game.table[27][24] = 41;
                                game.defeatFlag = 5;
                            } else if (GameState.check == 9) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 12) {
                                game.defeatFlag = 2;
                            } else if (GameState.check == 13) {
                                // The sound is started before the scene is cleared and reset, with
                                // true and 0 passed as the last two arguments.
                                game.playSound("/sound/prologue.mid", true, 0);
                                GameState.state = 7;
                                GameState.check = 0;
                                game.pendingCount = 0;

                                // The scene is cleared before reset and clampScroll so the new
                                // area is set up from an empty start; mode 15 and the effect are
                                // applied afterwards.
                                game.game.clear();
                                game.reset();
                                game.clampScroll(2, 13, 40);

                                GameState.mode = 15;
                                game.game.applyEffect(2, 0);
                                game.dragX = 1;
                                game.phase = 0;
                                game.dialogText = game.dice.loadScript(new StringBuffer().append("scenario_").append(GameState.state).append("_").append(GameState.check).toString());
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
                if (n == -5) {
                    // In the last state the key only works from step 4 on; below 4 it is ignored.
                    // Every later step just counts check up and sets defeatFlag, and there is no
                    // further hand-over.
                    if (GameState.check >= 4) {
                        game.finished = false;
                        game.phase++;

                        if (game.phase >= game.dialogIndex) {
                            if (game.actions.slots[0] != null) {
                                game.actions.slots[0] = null;
                                game.actions.slots[1] = null;
                                game.actions.slots[2] = null;
                                game.actions.slots[3] = null;
                                game.actions.slots[4] = null;
                                game.actions.slots[5] = null;
                            }

                            if (game.actions.images[1] == null) {
                                game.actions.images[1] = game.game.loadImage("/image/inven/item_2");
                                game.actions.images[2] = game.game.loadImage("/image/inven/item_3");
                                game.actions.images[3] = game.game.loadImage("/image/inven/item_4");
                                game.actions.images[4] = game.game.loadImage("/image/inven/item_5");
                            }

                            game.dialogText = null;
                            game.phase = 0;

                            ++GameState.check;

                            game.defeatFlag = 5;
                        }

                        game.busy = true;
                    } else {
                        return;
                    }
                }
                break;
        }
    }
}

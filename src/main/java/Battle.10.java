public class Battle {
    byte[] slots = {111, 111, 111};
    public int index;
    GameState2 sound;
    Settings config;
    int defeatFlag;
    int bonus = 0;
    int phase2;
    int group = 1;
    int code = 0;
    public int count;
    public boolean ended = false;
    RandomSource dice;

    /**
     * Mode 0 only checks the tile itself. Mode 1 also checks it against the tile already in
     * slots[0].
     */
    boolean canPair(int mode, int tile) {
        boolean result = false;
        // Only types 9..58, 71..85 and 89..105 qualify. A tile whose column 2 total has reached
        // 100 (and is not the 111 "unset" marker) is refused.
        if (((GameState.tiles[tile][0] <= 8 || GameState.tiles[tile][0] > 58)
                && (GameState.tiles[tile][0] <= 70 || GameState.tiles[tile][0] > 85)
                && (GameState.tiles[tile][0] < 89 || GameState.tiles[tile][0] > 105))
                || (GameState.tiles[tile][2] != 111 && GameState.tiles[tile][2] >= 100))
            ;
        else {
            if (mode == 0)
                result = true;
            else if (mode == 1 && slots[0] != tile) {
                // In mode 1 exactly one of the pair must be type 89 or above. Two consumables or
                // two plain tiles do not pair. A target already at total 100 or more is refused
                // too.
                if ((GameState.tiles[slots[0]][0] < 89 || GameState.tiles[tile][0] >= 89
                        || (GameState.tiles[tile][2] != 111 && GameState.tiles[tile][2] >= 100))
                        && (GameState.tiles[slots[0]][0] >= 89 || GameState.tiles[tile][0] < 89))
                    ;
                else
                    result = true;
            }
        }
        return result;
    }

    int matchTiles() {
        int outcome = 0;
        if (GameState.tiles[slots[0]][0] >= 89) {
            // The first slot holds the consumable (type 89 or above), so the chance is rolled
            // against the second tile's column 2 total. A total of 111 always succeeds.
            if (rollChance(GameState.tiles[slots[1]][2]) == true) {
                // 111 in column 2 means nothing applied yet. The first use sets the total to 1
                // instead of incrementing from 111.
                if (GameState.tiles[slots[1]][2] == 111) {
                    GameState.tiles[slots[1]][2] = 1;
                    // Column 3 plus (type - 89) keeps a per-type counter. For example, a type 92
                    // consumable writes column 6.
                    GameState.tiles[slots[1]][3 + (GameState.tiles[slots[0]][0] - 89)] = 1;
                } else {
                    GameState.tiles[slots[1]][2]++;
                    // The per-type counter also uses 111 as "unset", so it starts at 1 rather than
                    // being incremented.
                    if (GameState.tiles[slots[1]][3 + (GameState.tiles[slots[0]][0] - 89)] == 111) {
                        GameState.tiles[slots[1]][3 + (GameState.tiles[slots[0]][0] - 89)] = 1;
                    } else {
                        GameState.tiles[slots[1]][3 + (GameState.tiles[slots[0]][0] - 89)]++;
                    }
                }
                // slots[2] records which tile received the upgrade. Callers can read the target
                // after a success.
                slots[2] = slots[1];
                // Column 1 is the stack quantity. One consumable is spent per attempt.
                GameState.tiles[slots[0]][1]--;
                // A stack at or below zero is wiped so the slot reads as empty.
                if (GameState.tiles[slots[0]][1] <= 0) {
                    clearSlot(slots[0]);
                }
                // 6 means success, 7 means failure, and 0 means neither tile is a consumable.
                outcome = 6;
            } else
            {
                GameState.tiles[slots[0]][1]--;
                if (GameState.tiles[slots[0]][1] <= 0) {
                    clearSlot(slots[0]);
                }
                // On failure the target tile is destroyed as well as one consumable being spent.
                clearSlot(slots[1]);
                outcome = 7;
            }
        } else if (GameState.tiles[slots[1]][0] >= 89) {
            if (rollChance(GameState.tiles[slots[0]][2]) == true) {
                if (GameState.tiles[slots[0]][2] == 111) {
                    GameState.tiles[slots[0]][2] = 1;
                    GameState.tiles[slots[0]][3 + (GameState.tiles[slots[1]][0] - 89)] = 1;
                } else {
                    GameState.tiles[slots[0]][2]++;
                    if (GameState.tiles[slots[0]][3 + (GameState.tiles[slots[1]][0] - 89)] == 111) {
                        GameState.tiles[slots[0]][3 + (GameState.tiles[slots[1]][0] - 89)] = 1;
                    } else {
                        GameState.tiles[slots[0]][3 + (GameState.tiles[slots[1]][0] - 89)]++;
                    }
                }
                slots[2] = slots[0];
                GameState.tiles[slots[1]][1]--;
                if (GameState.tiles[slots[1]][1] <= 0) {
                    clearSlot(slots[1]);
                }
                outcome = 6;
            } else
            {
                // The target is cleared before the consumable count drops. The two slots differ,
                // so the order does not change the result.
                clearSlot(slots[0]);
                GameState.tiles[slots[1]][1]--;
                if (GameState.tiles[slots[1]][1] <= 0) {
                    clearSlot(slots[1]);
                }
                outcome = 7;
            }
        }
        return outcome;
    }

    /**
     * The chance falls as the value rises. Below 4 it always succeeds. From 4 to 10 it passes when
     * the d10 roll is under 13 - value, so value 5 gives 8 in 10 and value 10 gives 3 in 10. From
     * 11 to 29 it is 3 in 10, and 30 or more is 2 in 10.
     */
    boolean rollChance(int value) {
        boolean result = false;
        int bias;
        // 111 is the "nothing applied" marker and always succeeds, with no roll consumed.
        if (value == 111) {
            result = true;
        } else {
            bias = dice.nextInt(10);
            if (value < 4) {
                result = true;
            } else if (value < 11) {
                if (bias < 10 - (value - 3)) {
                    result = true;
                }
            } else if (value >= 11 && value < 30) {
                if (bias < 3) {
                    result = true;
                }
            } else {
                if (bias < 2) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * All 20 columns are reset to the 111 marker. Column 1 is then forced to 0 so quantity checks
     * (<= 0) see the slot as empty.
     */
    void clearSlot(int slot) {
        for (int col = 0; col < 20; col++) {
            GameState.tiles[slot][col] = 111;
        }
        GameState.tiles[slot][1] = 0;
    }

    /**
     * A d10 splits the kinds as 20% kind 1, 20% kind 2, 20% kind 3 and 40% kind 4. The sub value
     * 0..2 is passed as the row.
     */
    void startRound()
    {
        int roll = dice.nextInt(10);
        int sub = dice.nextInt(3);
        if (roll == 0 || roll == 1) {
            code = lookupCode(1, sub);
        } else if (roll == 2 || roll == 3) {
            code = lookupCode(2, sub);
        } else if (roll == 4 || roll == 5) {
            code = lookupCode(3, sub);
        } else {
            code = lookupCode(4, sub);
        }
        // Marks the current entry as visited in flags 30 and up. The index is 30 plus
        // GameState.current.
        GameState.flags[30 + GameState.current] = 1;
        phase2 = 0;
        group = 1;
        // The round starts in group 1, which selects the weakest rows in lookupCode.
        defeatFlag = 40;
    }

    /**
     * The bonus is added to the total before anything else. A new code is picked only on a 1 in 3
     * chance; otherwise code stays 111.
     */
    void chooseNext() {
        code = 111;
        GameState.total += bonus;
        if (dice.nextInt(3) == 1) {
            int roll = dice.nextInt(10);
            int sub = dice.nextInt(3);
            // Within that chance, the split is 10% each for kinds 1, 2 and 3, 30% for kind 0 and
            // 40% for kind 4.
            if (roll == 0) {
                code = lookupCode(1, sub);
            } else if (roll == 1) {
                code = lookupCode(2, sub);
            } else if (roll == 2) {
                code = lookupCode(3, sub);
            } else if (roll == 3 || roll == 4 || roll == 5) {
                code = lookupCode(0, sub);
            } else {
                code = lookupCode(4, sub);
            }
        }
    }

    // picks a random result code of the given kind, weighted by the current group
    int lookupCode(int kind, int row) {
        int result = 0;
        int roll = dice.nextInt(10);
        // Every branch depends on one d10 roll taken up front. Some branches draw further from
        // dice, which shifts the random sequence for later calls.
        switch (kind) {
            case 0:
                // Kind 0 ignores group and row. A roll of 9 gives 8, rolls 7 and 8 pick from 2, 5,
                // 6 or 7, rolls 4..6 give 1 or 4, and rolls 0..3 give 0 or 3.
                if (roll == 9) {
                    result = 8;
                } else if (roll == 8 || roll == 7) {
                    int sub = dice.nextInt(4);
                    if (sub == 3) {
                        result = 7;
                    } else if (sub == 2) {
                        result = 6;
                    } else if (sub == 1) {
                        result = 5;
                    } else {
                        result = 2;
                    }
                } else if (roll <= 6 && roll >= 4) {
                    if (dice.nextInt(2) == 1) result = 1;
                    else result = 4;
                } else {
                    if (dice.nextInt(2) == 1) result = 0;
                    else result = 3;
                }
                break;
            case 1:
                // Higher groups shift kind 1 results upward. The row adds 10 per step, so group 1
                // with row 2 gives 29 or 30.
                switch (group) {
                    case 1:
                        // Group 1 gives 10 on rolls 7..9 (30%) and 9 on the rest.
                        if (roll <= 9 && roll >= 7) result = 10 + row * 10;
                        else result = 9 + row * 10;
                        break;
                    case 2:
                        if (roll == 9 || roll == 8) result = 11 + row * 10;
                        else if (roll <= 7 && roll >= 5) result = 10 + row * 10;
                        else result = 9 + row * 10;
                        break;
                    case 3:
                    case 4:
                        if (roll == 9 || roll == 8) result = 12 + row * 10;
                        else if (roll <= 7 && roll >= 5) result = 11 + row * 10;
                        else result = 10 + row * 10;
                        break;
                    case 5:
                        if (roll == 9 || roll == 8) result = 13 + row * 10;
                        else if (roll == 7 && roll == 6) result = 12 + row * 10;
                        else if (roll == 5 && roll == 4) result = 11 + row * 10;
                        else result = 10 + row * 10;
                        break;
                    case 6:
                    case 7:
                        if (roll == 9 || roll == 8) result = 14 + row * 10;
                        else if (roll == 7 && roll == 6) result = 13 + row * 10;
                        else if (roll == 5 && roll == 4) result = 12 + row * 10;
                        else result = 11 + row * 10;
                        break;
                    case 8:
                        if (roll == 9 || roll == 8) result = 15 + row * 10;
                        else if (roll == 7 && roll == 6) result = 14 + row * 10;
                        else if (roll == 5 && roll == 4) result = 13 + row * 10;
                        else result = 12 + row * 10;
                        break;
                    case 9:
                    case 10:
                        if (roll == 9 || roll == 8) result = 16 + row * 10;
                        else if (roll == 7 && roll == 6) result = 15 + row * 10;
                        else if (roll == 5 && roll == 4) result = 14 + row * 10;
                        else result = 13 + row * 10;
                        break;
                    case 11:
                    case 12:
                        if (roll == 9) result = 17 + row * 10;
                        else if (roll == 8 && roll == 7) result = 16 + row * 10;
                        else if (roll <= 6 && roll >= 4) result = 15 + row * 10;
                        else result = 14 + row * 10;
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 18 + row * 10;
                        else if (roll == 8 && roll == 7) result = 17 + row * 10;
                        else if (roll == 6 && roll == 5) result = 16 + row * 10;
                        else if (roll == 4 && roll == 3) result = 15 + row * 10;
                        else result = 14 + row * 10;
                        break;
                }
                break;
            case 2:
                // Kind 2 results do not use the row; they depend only on group and roll.
                switch (group) {
                    case 1:
                        if (roll <= 9 && roll >= 7) result = 40;
                        else result = 39;
                        break;
                    case 2:
                        if (roll == 9 || roll == 8) result = 41;
                        else if (roll <= 7 && roll >= 5) result = 40;
                        else result = 39;
                        break;
                    case 3:
                    case 4:
                        if (roll <= 9 || roll >= 7) result = 43;
                        else if (roll <= 6 && roll >= 4) result = 42;
                        else result = 41;
                        break;
                    case 5:
                        if (roll == 9 || roll == 8) result = 45;
                        else if (roll == 7 && roll == 6) result = 44;
                        else if (roll == 5 && roll == 4) result = 43;
                        else result = 42;
                        break;
                    case 6:
                    case 7:
                        if (roll == 9 || roll == 8) result = 46;
                        else if (roll == 7 && roll == 6) result = 45;
                        else if (roll == 5 && roll == 4) result = 44;
                        else result = 43;
                        break;
                    case 8:
                        if (roll == 9 || roll == 8) result = 49;
                        else if (roll == 7 && roll == 6) result = 48;
                        else if (roll == 5 && roll == 4) result = 47;
                        else result = 46;
                        break;
                    case 9:
                    case 10:
                        if (roll == 9 || roll == 8) result = 52;
                        else if (roll == 7 && roll == 6) result = 51;
                        else if (roll == 5 && roll == 4) result = 50;
                        else {
                            // The low band in groups 9 and 10 is 47, 48 or 49 from an extra d3.
                            result = 47 + dice.nextInt(3);
                        }
                        break;
                    case 11:
                    case 12:
                        if (roll == 9) result = 55;
                        else if (roll == 8) result = 54;
                        else if (roll == 7) result = 53;
                        else if (roll <= 6 && roll >= 4) result = 50 + dice.nextInt(3);
                        else result = 47 + dice.nextInt(3);
                        break;
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 58;
                        else if (roll == 8) result = 57;
                        else if (roll == 7) result = 56;
                        else if (roll == 6 && roll == 5) result = 53 + dice.nextInt(3);
                        else if (roll == 4 && roll == 3) result = 50 + dice.nextInt(3);
                        else result = 47 + dice.nextInt(3);
                        break;
                }
                break;
            case 3:
                // Kind 3 values step by 3. Group 1 gives 59, 62, 65 or 68.
                switch (group) {
                    case 1:
                        result = 59 + dice.nextInt(4) * 3;
                        break;
                    case 2:
                        if (roll <= 9 && roll >= 7) result = 60 + dice.nextInt(4) * 3;
                        else if (roll == 9) result = 59 + dice.nextInt(4) * 3;
                        break;
                    case 3:
                    case 4:
                    case 5:
                        // The upper band is 71 + 0..5 × 3, which is 71 through 86.
                        if (roll == 9) result = 71 + dice.nextInt(6) * 3;
                        else if (roll == 8 && roll == 7) result = 61 + dice.nextInt(4) * 3;
                        else if (roll <= 6 && roll >= 4) result = 60 + dice.nextInt(4) * 3;
                        else result = 59 + dice.nextInt(4) * 3;
                        break;
                    case 6:
                    case 7:
                    case 8:
                        if (roll == 9) result = 72 + dice.nextInt(6) * 3;
                        else if (roll == 8 && roll == 7) result = 71 + dice.nextInt(6) * 3;
                        else if (roll <= 6 && roll >= 4) result = 61 + dice.nextInt(4) * 3;
                        else result = 60 + dice.nextInt(4) * 3;
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 12:
                    case 13:
                    case 14:
                    case 15:
                        if (roll == 9) result = 73 + dice.nextInt(6) * 3;
                        else if (roll == 8 && roll == 7) result = 72 + dice.nextInt(6) * 3;
                        else if (roll <= 6 && roll >= 4) result = 71 + dice.nextInt(4) * 3;
                        else result = 61 + dice.nextInt(4) * 3;
                        break;
                }
                break;
            case 4:
                // Kind 4 gives 99..105 on rolls 7..9 (30%), otherwise 89..98. These fall in the
                // consumable type range used by matchTiles.
                if (roll > 6) {
                    result = 99 + dice.nextInt(7);
                } else {
                    result = 89 + dice.nextInt(10);
                }
                break;
        }
        return result;
    }

    String fieldName(int id) {
        String name = "";
        // The text key is "field_" followed by the id, for example "field_3".
        name = dice.getText("field_" + id);
        return name;
    }

    String itemName(int id) {
        String name = "";
        name = dice.getText("item_" + id);
        return name;
    }

    /**
     * Every type maps to one of four looping tracks, with track 2 as the fallback. Sound index 0
     * is always passed.
     */
    void playTypeSound(byte type) {
        if (type == 0 || type == 9 || type == 12 || type == 15) {
            playSound("/sound/field_1.mid", true, 0);
        } else if ((type >= 3 && type <= 5) || type == 11 || (type >= 22 && type <= 25)) {
            playSound("/sound/field_3.mid", true, 0);
        } else if ((type >= 16 && type <= 18) || type == 21 || (type >= 26 && type <= 31)) {
            playSound("/sound/field_4.mid", true, 0);
        } else {
            playSound("/sound/field_2.mid", true, 0);
        }
    }

    String getQuestText(int quest) {
        String name = "";
        if (quest == 0) {
            // Chapter 0 text depends on chapter and step thresholds. A chapter outside 1..7
            // returns the empty string.
            switch (GameState.chapter) {
                case 1:
                    if (GameState.step < 2) {
                        name = dice.getText("m_quest_0");
                    } else if (GameState.step < 5) {
                        name = dice.getText("m_quest_1");
                    } else if (GameState.step < 7) {
                        name = dice.getText("m_quest_2");
                    } else {
                        name = dice.getText("m_quest_3");
                    }
                    break;
                case 2:
                    if (GameState.step < 1) {
                        // The first step of a chapter repeats the previous chapter's last quest
                        // text. Chapters 4 and 6 do the same.
                        name = dice.getText("m_quest_3");
                    } else if (GameState.step < 2) {
                        name = dice.getText("m_quest_4");
                    } else if (GameState.step < 7) {
                        name = dice.getText("m_quest_5");
                    } else if (GameState.step < 8) {
                        name = dice.getText("m_quest_6");
                    } else if (GameState.step < 9) {
                        name = dice.getText("m_quest_7");
                    } else if (GameState.step < 22) {
                        name = dice.getText("m_quest_8");
                    } else {
                        name = dice.getText("m_quest_9");
                    }
                    break;
                case 3:
                    if (GameState.step < 13) {
                        name = dice.getText("m_quest_10");
                    } else {
                        name = dice.getText("m_quest_11");
                    }
                    break;
                case 4:
                    if (GameState.step < 2) {
                        name = dice.getText("m_quest_11");
                    } else if (GameState.step >= 2 && GameState.step < 6) {
                        name = dice.getText("m_quest_12");
                    } else {
                        name = dice.getText("m_quest_13");
                    }
                    break;
                case 5:
                    if (GameState.step < 3) {
                        name = dice.getText("m_quest_14");
                    } else {
                        name = dice.getText("m_quest_15");
                    }
                    break;
                case 6:
                    if (GameState.step < 1) {
                        name = dice.getText("m_quest_15");
                    } else {
                        name = dice.getText("m_quest_16");
                    }
                    break;
                case 7:
                    name = dice.getText("m_quest_17");
                    break;
            }
        } else {
            name = dice.getText("s_quest_" + quest);
            // Quest 5 appends the current count from flags[62] to its text.
            if (quest == 5) {
                name += " -" + "\u73b0\u5728 " + GameState.flags[62] + "\u53ea-";
            }
        }
        return name;
    }

    // index 1 and non-looping requests are ignored; playback is skipped while muted
    public void playSound(String path, boolean loop, int volume) {
        if (volume == 1) return;
        if (loop == false) {
            return;
        }
        // The volume argument is stored as the player's sound index before loading.
        sound.soundIndex = volume;
        System.out.println("soundPlayer.sound_index = " + sound.soundIndex);
        System.out.println("str = " + path);
        sound.load(path, loop);
        // The track is loaded even while muted, so it is ready when unmuted, but play is skipped.
        if (!config.muted) {
            sound.play();
        }
    }

    public void update(int fps) {
        // State 0 returns at once; no other state does any work here yet.
        if (GameState.state == 0) {
            return;
        }
    }
}

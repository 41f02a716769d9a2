/**
 * Battle handling: loads the monster sprites for the current field, checks the
 * scripted encounter triggers and rolls the random encounters.
 */
public class Battle {

    // ---- Canvas / image / dice refs ----
    public GameUpdater canvas;
    SpriteSet player;
    ImageLoader game;
    GameConfig actions;
    RandomSource dice;

    // ---- Battle state ----
    /** Set to 7 or 8 when a scripted encounter triggers */
    int defeatFlag;
    int pendingCount;
    int phase;
    String dialogText;
    int dialogIndex;
    int counter;
    byte dragX;

    // ---- Animation / sprite data ----
    public int index;
    public int frameDelay = 6;
    public int frameCount = 200;
    public int count;
    public int lineHeight = 80;
    /** True when a monster set was loaded for the current field */
    public boolean hasShadow = false;
    public boolean bigSprite = false;

    /**
     * Loads the monster sprite set for the current field.
     * Maps the field number to a monster index and image path,
     * then calls {@link #loadFrames(int, String)} and loads the shadow image.
     */
    void loadMonsterByType() {
        int i = 0;
        String s = null;
        // These are cleared first so a field that falls to default keeps no shadow or big-sprite
        // state from an earlier field.
        hasShadow = false;
        bigSprite = false;
        System.out.println("PlayerInfo.now_field = " + GameState.nowField);

        switch (GameState.nowField) {
            case 1:
                hasShadow = true;
                i = 0;
                s = "/image/f_monster/mog_4_";
                break;
            case 2:
                hasShadow = true;
                i = 1;
                s = "/image/f_monster/mog_5_";
                break;
            case 3:
                hasShadow = true;
                i = 2;
                s = "/image/f_monster/mog_6_";
                break;
            case 4:
                hasShadow = true;
                i = 3;
                s = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 5:
                hasShadow = true;
                i = 4;
                s = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 6:
                hasShadow = true;
                i = 5;
                s = "/image/f_monster/mog_6_";
                break;
            case 7:
                hasShadow = true;
                i = 6;
                s = "/image/f_monster/mog_5_";
                break;
            case 8:
                hasShadow = true;
                i = 7;
                s = "/image/f_monster/mog_6_";
                break;
            case 10:
                hasShadow = true;
                i = 8;
                s = "/image/f_monster/mog_6_";
                break;
            case 11:
                hasShadow = true;
                i = 9;
                s = "/image/f_monster/mog_6_";
                break;
            case 13:
                hasShadow = true;
                i = 10;
                s = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 14:
                hasShadow = true;
                i = 11;
                s = "/image/f_monster/mog_2_";
                break;
            case 16:
                hasShadow = true;
                i = 12;
                s = "/image/f_monster/mog_2_";
                break;
            case 17:
                hasShadow = true;
                i = 13;
                s = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 18:
                hasShadow = true;
                i = 14;
                s = "/image/f_monster/mog_1_";
                bigSprite = true;
                break;
            case 19:
                hasShadow = true;
                i = 15;
                s = "/image/f_monster/mog_2_";
                break;
            case 20:
                hasShadow = true;
                i = 16;
                s = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 21:
                hasShadow = true;
                i = 17;
                s = "/image/f_monster/mog_2_";
                break;
            case 22:
                hasShadow = true;
                i = 18;
                s = "/image/f_monster/mog_3_";
                bigSprite = true;
                break;
            case 23:
                hasShadow = true;
                i = 19;
                s = "/image/f_monster/mog_2_";
                break;
            case 24:
                hasShadow = true;
                i = 20;
                s = "/image/f_monster/mog_2_";
                break;
            case 25:
                hasShadow = true;
                i = 21;
                s = "/image/f_monster/mog_2_";
                break;
            case 26:
                hasShadow = true;
                i = 22;
                s = "/image/f_monster/mog_2_";
                break;
            case 27:
                hasShadow = true;
                i = 23;
                s = "/image/f_monster/mog_2_";
                break;
            case 28:
                hasShadow = true;
                i = 24;
                s = "/image/f_monster/mog_2_";
                break;
            case 29:
                hasShadow = true;
                i = 25;
                s = "/image/f_monster/mog_2_";
                break;
            case 30:
                hasShadow = true;
                i = 26;
                s = "/image/f_monster/mog_2_";
                break;
            case 34:
                hasShadow = true;
                i = 27;
                s = "/image/f_monster/mog_2_";
                break;
            default:
                hasShadow = false;
                break;
        }

        // i and s are only meaningful when a case matched. On default, s stays null and no frames
        // or shadow are loaded.
        if (hasShadow) {
            loadFrames(i, s);
            player.shadow = game.loadImage("/image/f_monster/shadow");
        }
        if (bigSprite) {
        }
        // The scroll reset runs for every field, including ones with no monster set.
        actions.scrollOffset = 0;
        actions.scrollY = 0;
    }

    /**
     * Loads and initializes the monster sprite data for battle.
     * Sets up the position table, pixel positions, animation states and frame
     * timing, and loads the six animation frame images.
     *
     * @param spriteIndex the monster sprite/position table index
     * @param imagePrefix the file path prefix for monster animation frames
     */
    public void loadFrames(int spriteIndex, String imagePrefix) {
        // length is taken from the table before reset() and positions is assigned after it. The
        // loop below runs to length, so pixelPositions, states and indices must hold at least that
        // many entries.
        player.length = player.positionTable[spriteIndex].length;
        player.reset();
        player.positions = player.positionTable[spriteIndex];
        player.width = 100;
        player.height = 100;
        // Frame timing comes from the sprite set, replacing the field defaults of 6, 200 and 80.
        frameDelay = player.delay;
        frameCount = player.frames;
        lineHeight = player.lineSpacing;

        for (int i = 0; i < player.length; i++) {
            // Each table position is converted from tile to pixel units before the sprite bounds
            // are updated for that slot.
            player.pixelPositions[i] = canvas.tileToPixel(player.positions[i]);
            player.states[i] = 0;
            player.indices[i] = 0;
            canvas.updateSpriteBounds(i);
        }

        // Frame files are numbered 1 to 6 after the prefix, so "/image/f_monster/mog_2_" loads
        // mog_2_1 through mog_2_6.
        for (int i = 0; i < 6; i++) {
            player.images[i] = null;
            player.images[i] = game.loadImage(imagePrefix + (i + 1));
        }
    }

    // ---- Scenario triggers ----
    /**
     * Checks whether the current map position triggers a scripted encounter.
     * Matches on chapter/stage/position coordinates for each field.
     * If triggered, sets {@link #defeatFlag} to 7 or 8 and may queue dialog text.
     *
     * @return true if a scripted encounter should start, false otherwise
     */
    boolean checkScenarioTrigger() {
        boolean result = false;
        // The position is read once, so all tests below use the same snapshot.
        int x = GameState.positionX;
        int y = GameState.positionY;

        // Each case requires an exact chapter and stage, so a trigger fires only during that step
        // of the story.
        switch (GameState.nowField) {
            case 2:
                if (GameState.chapter == 1 && GameState.stage == 1 && x >= 22 && x <= 24 && y == 15) {
                    // The side the player stands on picks dragX, so 24 gives 1 and 22 or 23 give
                    // 3.
                    if (x == 24) {
                        dragX = 1;
                    } else {
                        dragX = 3;
                    }
                    // The caller gets true only together with a defeatFlag value. Fields without a
                    // matching case return false and leave all state untouched.
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 3:
                if (GameState.chapter == 1 && GameState.stage == 5 && x >= 13 && x <= 17 && y == 7) {
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 4:
                if (GameState.chapter == 2 && GameState.stage == 4 && x >= 2 && x <= 4 && y == 13) {
                    dialogText = dice.loadScenarioText("scenario_" + GameState.chapter + "_" + GameState.stage);
                    // Reads the two characters just before the last '$' as the dialog index and
                    // trims them, so text ending in " 3$" gives 3 and text ending in "12$" gives
                    // 12. The scenario text must end with such a number.
                    dialogIndex = Integer.parseInt((dialogText).substring(dialogText.lastIndexOf('$') - 2, dialogText.lastIndexOf('$')).trim());
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 11:
                if (GameState.chapter == 2 && GameState.stage == 15 && x >= 11 && x <= 15 && y == 36) {
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    defeatFlag = 7;
                    result = true;
                } else if (GameState.chapter == 2 && GameState.stage == 18 && x >= 12 && x <= 16 && y == 24) {
                    // At x == 14 dragX is not written, so it keeps whatever value it held before.
                    if (x > 14) {
                        dragX = 2;
                    } else if (x < 14) {
                        dragX = 3;
                    }
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 12:
                if (GameState.chapter == 3 && GameState.stage == 7) {
                    dialogText = "0$  \u9a6c\u9f99                   ? 1$";
                    dialogIndex = 1;
                    defeatFlag = 7;
                    result = true;
                } else if (GameState.eventFlags[16] == 0 && GameState.chapter < 6 && x >= 8 && x <= 17 && y < 2) {
                    dialogText = "0$  \u9a6c\u9f99                   \u5317\u9762\u6709\u5f88\u591a\u9b54\u7269\uff0c\u5f88\u5371\u9669~1$  \u9a6c\u9f99                   \u98d8\u8fc7\u5927\u6d77\u53bb\u5357\u9762\u7684\u5ce1\u8c37! 2$";
                    dialogIndex = 2;
                    GameState.eventFlags[16] = 1;
                    pendingCount = 5;
                    // This is the only trigger that uses 8 instead of 7, and the only one that
                    // sets pendingCount.
                    defeatFlag = 8;
                    result = true;
                }
                break;
            case 14:
                if (GameState.chapter == 3 && GameState.stage == 13 && x >= 7 && x <= 10 && y == 20) {
                    // Right of column 9 gives 2, left of it gives 3, and exactly 9 gives 1.
                    if (x > 9) {
                        dragX = 2;
                    } else if (x < 9) {
                        dragX = 3;
                    } else if (x == 9) {
                        dragX = 1;
                    }
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 15:
                // Only the column is checked, so any row at x == 34 triggers.
                if (GameState.chapter == 4 && GameState.stage == 0 && x == 34) {
                    dialogText = "0$ \u4f4f\u6c11                   \u54b3\u54b3... 1$";
                    dialogIndex = 1;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 18:
                if (GameState.chapter == 4 && GameState.stage == 4 && x >= 5 && x <= 7 && y == 11) {
                    dragX = 1;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 20:
                if (GameState.chapter == 4 && GameState.stage == 8 && (x == 27 || x == 28) && y == 17) {
                    dragX = 3;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 21:
                if (GameState.chapter == 5 && GameState.stage == 1 && y == 16) {
                    // Same split around column 23. Any x on row 16 matches here.
                    if (x > 23) {
                        dragX = 2;
                    } else if (x < 23) {
                        dragX = 3;
                    } else if (x == 23) {
                        dragX = 1;
                    }
                    defeatFlag = 7;
                    result = true;
                }
                break;
            case 29:
                if (GameState.chapter == 6 && GameState.stage == 4 && x >= 14 && x <= 17 && y == 29) {
                    dragX = 3;
                    defeatFlag = 7;
                    result = true;
                }
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Determines whether a random encounter should be triggered. Fields 1 and 2
     * roll 1-in-20, the other fields 1-in-12. Items 86, 87 and 88 in the active
     * slots lower the chance further; the strongest of them counts.
     *
     * @return true if a random encounter should start
     */
    boolean isEventReady() {
        int i = 0;
        boolean result = false;

        // A random encounter needs phase above 30, and fields 0, 9, 12 and 15 never roll one.
        if (phase > 30 && GameState.nowField != 0 && GameState.nowField != 9 &&
            GameState.nowField != 12 && GameState.nowField != 15) {

            if (GameState.nowField == 1 || GameState.nowField == 2) {
                if (dice.roll(20) == 1) {
                    i = 1;
                }
            } else if (dice.roll(12) == 1) {
                i = 1;
            }

            // i is only a hit marker from the base roll. The item check below runs only on a hit.
            if (i == 1) {
                int j = 0;
                // Only slots marked as used count. j keeps the highest level found, so an 86 in
                // one slot and an 88 in another give j = 3.
                for (int k = 0; k < 3; k++) {
                    if (GameState.slotUsed[k] == 1) {
                        // The item for slot k sits at variables[30 + k*3 + 2][0], so slot 0 reads
                        // row 32, slot 1 row 35 and slot 2 row 38.
                        if (GameState.variables[30 + k * 3 + 2][0] == 86) {
                            if (j < 1) {
                                j = 1;
                            }
                        } else if (GameState.variables[30 + k * 3 + 2][0] == 87) {
                            if (j < 2) {
                                j = 2;
                            }
                        } else if (GameState.variables[30 + k * 3 + 2][0] == 88 && j < 3) {
                            j = 3;
                        }
                    }
                }

                // The second roll makes the base chance smaller. With one of 86, 87 or 88 present,
                // 2 of 3, 1 of 2 or 1 of 5 base hits still trigger. On a 1-in-12 field, an 88
                // gives 1 in 60 overall.
                if (j == 0) {
                    result = true;
                } else if (j == 1 && dice.roll(3) != 2) {
                    result = true;
                } else if (j == 2 && dice.roll(2) == 1) {
                    result = true;
                } else if (j == 3 && dice.roll(5) == 3) {
                    result = true;
                }
            }
        }
        return result;
    }

}

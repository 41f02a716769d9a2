/**
 * Runs one tick of each game screen against the shared Battle in game: most update methods draw
 * through game.renderer, step counters such as phase, lineCount, walkStep or scriptStep, and set
 * game.finished. Screens change by writing game.state, staging game.nextState, or calling
 * game.changeState. Field walking reads walkMap and tileMap at the static GameState player
 * position to start warps, map changes, dialogs and fights, and moves field sprites that either
 * chase the player or roam a box. The coordinate helpers share one view origin built from
 * viewX/viewY, halfViewCols/Rows and the half-step dirX/dirY. Encounters save the party order,
 * battles award experience once no units remain, and victory restores the order.
 */
public class GameUpdater {
    /**
     * The one reference every method works through; this class holds no other state, so all
     * counters, maps, images and flags live on game or in static GameState fields.
     */
    Battle game;

    /**
     * Keeps the given Battle so that each update method reads and writes its renderer, loader,
     * source and counters directly.
     */
    public GameUpdater(Battle battle) {
        game = battle;
    }

    /**
     * Only draws the prompt; unlike most update methods here it changes no counter, state field or
     * finished flag.
     */
    void updateExitPrompt() {
        game.renderer.drawExitPrompt();
    }

    /**
     * Any state value other than 1 or 2 falls through the switch and does nothing, so the caller
     * must pass one of those two to get a visible effect.
     */
    void updateLoading(int state) {
        switch (state) {
            case 1: {
                game.renderer.drawLoading();
                return;
            }
            case 2: {
                // keyPressed is raised before the state change, so the next screen starts with it
                // already set.
                game.keyPressed = true;
                // nextState 104 is consumed here, so it selects the alternate start only once.
                if (game.nextState == 104) {
                    game.nextState = 0;
                    game.changeState(5, 104);
                    return;
                }
                // Without the one-shot nextState 104, the second argument to changeState is always
                // 61.
                game.changeState(5, 61);
                return;
            }
        }
    }

    /**
     * Draws first and then updates phase, animating and finished, so the frame shown this tick
     * still uses the previous tick's values.
     */
    void updateMainMenu() {
        game.renderer.drawMainMenu();
        // A nonzero phase always heads back toward 0: with active2 false it counts down, e.g. 2,
        // 1, 0; with active2 true it counts up and wraps, e.g. 2, 3, 0. Once it reaches 0 this
        // block no longer runs, so phase stays 0.
        if (game.phase != 0) {
            if (game.active2) {
                game.phase += 1;
                if (game.phase > 3) {
                    game.phase = 0;
                }
            } else {
                game.phase -= 1;
            }
        }
        // animating flips on every call, so it is true on every other tick; updateField combines
        // it with speed to show the centre icon highlight.
        if (game.animating) {
            game.animating = false;
        } else {
            game.animating = true;
        }
        game.finished = true;
    }

    /**
     * Draws before the count advances, so the frame for the tick that triggers the state change is
     * still the opening text.
     */
    void updateOpeningText() {
        game.renderer.drawOpeningText();
        // This method never raises lineCount from 0, so the count runs only if lineCount is
        // already nonzero on entry. Starting from 1 it passes 8 after eight ticks, and then phase
        // and lineCount are zeroed before changeState(4, 100).
        if (game.lineCount == 0) {
            game.busy = false;
        } else {
            game.lineCount++;
            if (game.lineCount > 8) {
                game.phase = 0;
                game.lineCount = 0;
                game.changeState(4, 100);
            }
        }
        game.finished = true;
    }

    void updateField() {

        // These two reads use aheadX/aheadY left from the previous even tick, before they are
        // recomputed below, so the move and all trigger checks in this tick refer to the cell that
        // was ahead when the step began. Both maps are indexed row first, as [y][x].
        byte wall = game.walkMap[GameState.playerY + game.aheadY][GameState.playerX + game.aheadX];
        byte tile = game.tileMap[GameState.playerY + game.aheadY][GameState.playerX + game.aheadX];

        // soundOn is set by the scenario-trigger branch below and cleared here on the next call,
        // so it stays true for exactly one tick.
        if (game.soundOn) {
            game.soundOn = false;
        }
        if (game.walking) {
            // phase counts walking ticks; it is reset to 0 by every trigger branch below that
            // leaves the field.
            game.phase++;

            game.walkStep++;
            if (game.walkStep == 4) {
                game.walkStep = 0;
            }

            // Both tests must pass before game.move runs: walkMap must be 0 and the tile value
            // must lie outside 1..50. A value of 30 stops the step; 0 or 60 lets it through.
            if (wall == 0) {
                if (tile <= 0 || tile > 50) {
                    game.move(game.dragX);
                }
            }
            // walkStep counts 0..3. Input and facing are read only on even counts, so each tile
            // move spans two ticks, and dirX/dirY give the half-tile shift used by the coordinate
            // helpers.
            if (game.walkStep % 2 == 0) {
                game.dirX = 0;
                game.dirY = 0;
                game.aheadX = 0;
                game.aheadY = 0;
                if (game.keyHeld) {
                    // When keyHeld is set, the direction in dragY is copied into dragX. Direction
                    // codes are 0 for +y, 1 for -y, 2 for -x and 3 for +x, the same mapping
                    // updateSpriteDelta uses for sprites.
                    game.dragX = game.dragY;
                    if (game.dragX == 0) {
                        game.aheadY = 1;
                    } else if (game.dragX == 1) {
                        game.aheadY = -1;
                    } else if (game.dragX == 2) {
                        game.aheadX = -1;
                    } else if (game.dragX == 3) {
                        game.aheadX = 1;
                    }
                    // The cell in the newly chosen direction is read here, separately from wall
                    // and tile at the top, which still hold the old ahead cell used by the
                    // triggers below.
                    byte nextWall = game.walkMap[GameState.playerY + game.aheadY][GameState.playerX + game.aheadX];
                    byte nextTile = game.tileMap[GameState.playerY + game.aheadY][GameState.playerX + game.aheadX];

                    // The condition is the exact negation of isWalkable's test: it holds when the
                    // cell is not a 71..80 or 91..118 value, not an 81..90 value that canEnter
                    // accepts, and walkMap is nonzero. A value of 72 fails the first part, so no
                    // sidestep is tried even over a nonzero walkMap.
                    if ((nextTile < 71 || nextTile >= 81) && (nextTile < 91 || nextTile >= 119) && (!game.canEnter(nextTile) || nextTile < 81 || nextTile >= 91) && nextWall != 0) {
                        // For a vertical direction, it turns to 2 when game.isBlocked is true both
                        // for the diagonal cell ahead on the -x side and for the cell straight at
                        // -x; otherwise it tries the +x side the same way. If neither pair holds,
                        // dragX keeps the blocked direction.
                        if (game.dragX == 0 || game.dragX == 1) {
                            if (game.isBlocked(game.aheadX - 1, game.aheadY) && game.isBlocked(-1, 0)) {
                                game.dragX = 2;
                            } else if (game.isBlocked(game.aheadX + 1, game.aheadY) && game.isBlocked(1, 0)) {
                                game.dragX = 3;
                            }
                        } else if (game.dragX == 2 || game.dragX == 3) {
                            if (game.isBlocked(game.aheadX, game.aheadY + 1) && game.isBlocked(0, 1)) {
                                game.dragX = 0;
                            } else if (game.isBlocked(game.aheadX, game.aheadY - 1) && game.isBlocked(0, -1)) {
                                game.dragX = 1;
                            }
                        }

                        // aheadX/aheadY are rebuilt from the possibly changed dragX so that the
                        // next tick's reads at the top of the method follow the sidestep.
                        game.aheadX = 0;
                        game.aheadY = 0;
                        if (game.dragX == 0) {
                            game.aheadY = 1;
                        } else if (game.dragX == 1) {
                            game.aheadY = -1;
                        } else if (game.dragX == 2) {
                            game.aheadX = -1;
                        } else if (game.dragX == 3) {
                            game.aheadX = 1;
                        }
                    }
                } else {
                    // With no key held the walk stops, but the rest of the even-tick checks still
                    // run against the old ahead cell, and the sprite update and drawing below
                    // still happen.
                    game.walking = false;
                }

                // Values 101..118 take the warp with first argument 100; the other trigger kinds
                // use 200 for 71..80 and 91..100, and 300 for enterable 81..90.
                if (tile >= 101 && tile < 119) {
                    game.finished = false;
                    game.busy = false;
                    game.phase = 0;
                    // busy is cleared and then set again around the state fields so the scene
                    // starts with busy true. nextState 5 and state 1 choose what follows
                    // the scene.
                    game.nextState = 5;
                    game.state = Battle.STATE_LOADING;
                    game.busy = true;

                    // Tiles 101 and 115 share one title. Any value in 101..118 without its own
                    // entry gets the string "1", which the banner code further down replaces with
                    // fieldName of the current area.
                    if (tile == 115 || tile == 101) {
                        game.title = "\u65C5\u5E97";
                    } else if (tile == 102) {
                        game.title = "\u6B66\u5668\u5E97";
                    } else if (tile == 103) {
                        game.title = "\u94C1\u5320\u94FA";
                    } else if (tile == 104) {
                        game.title = "\u9053\u5177\u5E97";
                    } else if (tile == 105) {
                        game.title = "\u65C5\u5E972\u697C";
                    } else {
                        game.title = "1";
                    }
                    // scriptStep 1 starts the banner countdown drawn at the end of updateField
                    // once play returns to the field.
                    game.scriptStep = 1;
                    // The return skips the sprite update and all drawing for this tick, so the
                    // warp takes effect before anything else is shown.
                    game.loader.warp(100, tile);
                    return;
                }
                // Values 71..80 also start the banner with the field name, while 91..100 warp
                // without setting title or scriptStep, so a banner still counting from an earlier
                // warp continues.
                if ((tile >= 91 && tile < 101) || (tile >= 71 && tile < 81)) {
                    game.finished = false;
                    game.busy = false;
                    game.phase = 0;
                    game.nextState = 5;
                    game.state = Battle.STATE_LOADING;
                    game.busy = true;
                    if (tile >= 71 && tile < 81) {
                        game.title = "1";
                        game.scriptStep = 1;
                    }
                    game.loader.warp(200, tile);
                    return;
                } else if (game.canEnter(tile) && tile >= 81 && tile < 91) {

                    // On area 1 the enterable value 83 is held shut while chapter is below 2 and
                    // step below 5: the walk direction and step shifts are zeroed so the player
                    // stands still, and one of two talk texts is chosen by whether step is below
                    // 2.
                    if (GameState.area == 1 && tile == 83 && GameState.chapter < 2 && GameState.step < 5) {
                        game.dragX = 0;
                        game.dirX = 0;
                        game.dirY = 0;
                        game.aheadX = 0;
                        game.aheadY = 0;
                        if (GameState.step < 2) {
                            game.dialogText = game.source.loadText("talk_2_0");
                        } else {
                            game.dialogText = game.source.loadText("talk_2_1");
                        }
                        // dialogIndex comes from the two characters just before the last '$' in
                        // the text, trimmed: a text ending "...12$" gives 12 and one ending " 3$"
                        // gives 3. Parsing throws if those characters are not a number, or if '$'
                        // is missing or sits at index 0 or 1.
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        game.phase = 0;
                        game.nextState = 5;
                        game.state = Battle.STATE_DIALOG;
                        // This path returns before the normal drawField at the end of the method,
                        // so the field is drawn here to keep the frame from being skipped.
                        game.renderer.drawField();
                        return;
                    }

                    // code keeps the map being left and bonus 99 marks a map transition.
                    // updateMapChange skips its reset when bonus is 99.
                    game.phase = 0;
                    game.finished = false;
                    game.busy = false;
                    game.code = GameState.area;
                    game.bonus = 99;
                    game.nextState = 5;
                    game.state = Battle.STATE_MAP_CHANGE;
                    game.busy = true;
                    game.title = "1";
                    game.scriptStep = 1;
                    game.loader.warp(300, tile);
                    return;
                } else if (!game.checkScenarioTrigger()) {
                    // The monster check runs only when checkScenarioTrigger returned false; a true
                    // result goes to the scene branch below. The trigger is asked only on even
                    // walkStep ticks whose ahead value matched none of the warp kinds above.
                    if (game.hasMonsters && !game.monstersPeaceful) {
                        int i = 0;
                        while (i < game.fieldMonsters.count) {
                            // The fight starts with the first sprite in index order whose idle and
                            // stun timers are both 0 and that stands within one tile of the
                            // player; its index is kept in encounterMonster.
                            if (game.fieldMonsters.idleTimer[i] == 0 && game.fieldMonsters.stunTimer[i] == 0 && isAdjacentToPlayer(i)) {
                                game.encounterMonster = i;
                                game.phase = 0;
                                game.finished = false;
                                game.state = Battle.STATE_LOAD_BATTLE;
                                return;
                            }
                            i++;
                        }
                    }
                } else {
                    // A fired scenario trigger raises soundOn for one tick, sets busy and draws
                    // the field before returning, so the sprite update is skipped for this tick.
                    game.soundOn = true;
                    game.finished = false;
                    game.phase = 0;
                    game.busy = true;
                    game.renderer.drawField();
                    return;
                }
            }

        } else {
            // Between steps (walking false) the adjacency check still runs, so a sprite that
            // walks up to a standing player can start a fight.
            if (game.hasMonsters && !game.monstersPeaceful) {
                int i = 0;
                while (i < game.fieldMonsters.count) {
                    if (game.fieldMonsters.idleTimer[i] == 0 && game.fieldMonsters.stunTimer[i] == 0 && isAdjacentToPlayer(i)) {
                        game.encounterMonster = i;
                        game.phase = 0;
                        game.finished = false;
                        game.state = Battle.STATE_LOAD_BATTLE;
                        return;
                    }
                    i++;
                }
            }
        }

        // monstersFrozen stops the whole loop, so no timer counts down and no sprite moves while
        // it is set; monstersPeaceful only blocks fights and chasing.
        if (game.hasMonsters && !game.monstersFrozen) {
            // flip alternates 0, 1, 0, 1 on each tick that sprites are updated.
            game.flip++;

            if (game.flip > 1) {
                game.flip = 0;
            }

            for (int k = 0; k < game.fieldMonsters.count; k++) {
                // A stunned sprite only counts its stun down; its idle timer, nearFlag and
                // position are left alone until the stun reaches 0.
                if (game.fieldMonsters.stunTimer[k] != 0) {
                    game.fieldMonsters.stunTimer[k]--;
                } else {
                    // The idle timer counts down even while the sprite moves, so a sprite with a
                    // nonzero idle timer still wanders inside its box but neither chases nor
                    // starts a fight.
                    if (game.fieldMonsters.idleTimer[k] != 0) {
                        game.fieldMonsters.idleTimer[k]--;
                    }
                    if (!game.monstersPeaceful) {
                        // nearFlag is refreshed only while monstersPeaceful is off. While it is on,
                        // nearFlag keeps its last value, but moveSprite ignores it then.
                        if (isNearPlayer(k) == 1) {
                            game.fieldMonsters.nearFlag[k] = 1;
                        } else {
                            game.fieldMonsters.nearFlag[k] = 0;
                        }
                    }
                    // Only sprites whose rounded tile lies inside the view move; off-screen
                    // sprites keep their position while their timers still count down.
                    if (isVisiblePixel(game.fieldMonsters.pixelPositions[k])) {
                        moveSprite(k);
                    }
                }
            }
        }
        // speed cycles 0, 1, 2. With animating it makes the centre icon highlight appear only every
        // third tick while animating is true.
        game.speed++;
        if (game.speed > 2) {
            game.speed = 0;
        }

        // The field is drawn first and the banner, bottom bar and icons are painted over it in
        // that order.
        game.renderer.drawField();
        // The banner stays for scriptStep values 1..10 and is redrawn each tick, then scriptStep returns to
        // 0. That is about 10 ticks after a scene sets scriptStep = 1.
        if (game.scriptStep > 0) {
            // The box is 130 px wide and 22 px high, from centerX - 65 to centerX + 65 at y 15.
            game.graphics.setColor(8537);
            game.graphics.fillRect(-65 + game.renderer.centerX, 15, 130, 22);
            for (int col = 0; col < 7; col++) {
                // Seven 18 px strips start at centerX - 63 + col * 18, so col 0 begins at centerX
                // - 63 and col 6 at centerX + 45, reaching centerX + 63; the same strips are drawn
                // at y 16 and y 35.
                game.renderer.drawRegion(game.renderer.bannerImages[0], -45 + col * 18 + game.renderer.centerX - 18, 16, 18, 1, 4, 20);
                game.renderer.drawRegion(game.renderer.bannerImages[0], -45 + col * 18 + game.renderer.centerX - 18, 35, 18, 1, 4, 20);
            }

            // The edge pieces sit at x = centerX - 64 and x = centerX + 63, with one piece at y 16
            // and another at y 33 on each side.
            game.renderer.drawRegion(game.renderer.bannerImages[0], game.renderer.centerX - 46 - 18, 16, 1, 17, 34, 0);
            game.renderer.drawRegion(game.renderer.bannerImages[0], game.renderer.centerX - 45 + 90 + 18, 16, 1, 17, 34, 0);
            game.renderer.drawRegion(game.renderer.bannerImages[0], game.renderer.centerX - 46 - 18, 33, 1, 3, 34, 0);
            game.renderer.drawRegion(game.renderer.bannerImages[0], game.renderer.centerX - 45 + 90 + 18, 33, 1, 3, 34, 0);
            game.graphics.setColor(14417919);
            // The string "1" is the marker for using the area's own name; any other title string
            // is drawn as it stands.
            if (game.title.equals("1")) {
                game.graphics.drawString(game.fieldName(GameState.area), game.renderer.centerX, 18, GameConfig.TOP_CENTER);
            } else {
                game.graphics.drawString(game.title, game.renderer.centerX, 18, GameConfig.TOP_CENTER);
            }

            // The counter advances only while the banner is shown, so scriptStep 0 means no banner
            // and no counting.
            game.scriptStep++;
            if (game.scriptStep > 10) {
                game.scriptStep = 0;
            }
        }

        game.graphics.drawImage(game.renderer.bottomBar, 1, game.renderer.screenHeight - 1, 36);
        // The three icons sit at x = 11, centerX - 18 and screenWidth - 58, all at y =
        // screenHeight - 15; the last argument steps by 11 for each icon (0, 11, 22), and 33
        // selects the highlighted centre icon.
        game.renderer.drawRegion(game.renderer.iconSheet, 11, game.renderer.screenHeight - 13 - 2, 35, 11, 0, 0);
        game.renderer.drawRegion(game.renderer.iconSheet, game.renderer.centerX - 18, game.renderer.screenHeight - 13 - 2, 35, 11, 0, 11);
        game.renderer.drawRegion(game.renderer.iconSheet, game.renderer.screenWidth - 68 + 6 + 4, game.renderer.screenHeight - 13 - 2, 35, 11, 0, 22);

        // animating flips every tick and speed cycles every three ticks, so the highlight is drawn
        // only on ticks where both line up, overlaying the plain centre icon drawn just above.
        if (game.animating && game.speed == 0) {
            game.renderer.drawRegion(game.renderer.iconSheet, game.renderer.centerX - 18, game.renderer.screenHeight - 13 - 2, 35, 11, 0, 33);
        }
        // On map 1 with state 5, busy is forced on again each tick.
        if (GameState.area == 1 && game.state == Battle.STATE_FIELD) {
            game.busy = true;
        }
        game.finished = true;
    }


    /**
     * Pure scaling with no view offset: tile (3, 5) gives map pixel (48, 80). An array whose
     * length is not 2 prints a message and returns null, so callers must check for null.
     */
    public int[] tileToPixel(int[] tile) {
        if (tile.length != 2) {
            System.out.println("Can not convert the tile index to the real coordination");
            return null;
        }
        int x = tile[0];
        int y = tile[1];
        int[] result = new int[2];

        result[0] = x * 16;
        result[1] = y * 16;
        return result;
    }

    /**
     * Like tileToPixel but relative to the visible window, so the result changes as viewX/viewY
     * scroll and shifts by 8 px during the half-step of a walk. A wrong-length array returns null.
     */
    public int[] tileToScreen(int[] tile) {
        if (tile.length != 2) {
            System.out.println("Can not convert the tile index to the real coordination");
            return null;
        }

        int x = tile[0];
        int y = tile[1];

        short viewX = GameState.viewX;
        short viewY = GameState.viewY;

        int stepX = game.dirX;
        int stepY = game.dirY;
        // Screen origin of the visible map: move back halfViewCols tiles from the screen centre, then
        // shift by half a tile (8 px) while a step is in progress. With centerX 120, halfViewCols 7 and
        // dirX 0 the origin is 8, so the tile at viewX + 2 is drawn at x = 40.
        int originX = (game.renderer.centerX) - ((16) * game.halfViewCols) + stepX * 8;
        int originY = (game.renderer.centerY) - ((16) * game.halfViewRows) + stepY * 8;

        int[] result = new int[2];
        result[0] = originX + (x - viewX) * 16;
        result[1] = originY + (y - viewY) * 16;
        return result;
    }

    /**
     * Rounds to the nearest tile, with exactly half a tile rounding up: 23 gives 1, 24 gives 2 and
     * 16 gives 1. For negative input Java's remainder is negative, so the < 8 branch applies and
     * the division truncates toward zero: -5 gives 0.
     */
    public int[] pixelToTileRound(int[] pixel) {

        if (pixel.length != 2) {
            System.out.println("Can not convert the real data to the tile index");
            return null;
        }

        int x = pixel[0];
        int y = pixel[1];
        int[] result = new int[2];

        if (x % 16 == 0) {
            result[0] = x / 16;
        } else if (x % 16 < 8) {
            result[0] = x / 16;
        } else {
            result[0] = x / 16 + 1;
        }
        if (y % 16 == 0) {
            result[1] = y / 16;
        } else if (y % 16 < 8) {
            result[1] = y / 16;
        } else {
            result[1] = y / 16 + 1;
        }

        return result;
    }

    /**
     * Every branch yields x / 16 and y / 16, so the result is plain truncation toward zero: pixel
     * 31 gives tile 1 here, while pixelToTileRound gives 2.
     */
    public int[] pixelToTile(int[] pixel) {

        if (pixel.length != 2) {
            System.out.println("Can not convert the real data to the tile index");
            return null;
        }

        int x = pixel[0];
        int y = pixel[1];
        int[] result = new int[2];

        if (x % 16 == 0) {
            result[0] = x / 16;
        } else if (x % 16 < 8) {
            result[0] = x / 16;
        } else {
            result[0] = x / 16;
        }
        if (y % 16 == 0) {
            result[1] = y / 16;
        } else if (y % 16 < 8) {
            result[1] = y / 16;
        } else {
            result[1] = y / 16;
        }

        return result;
    }

    /**
     * With originX 8 and viewX 2, screen x 40 and x 55 both give (32 or 47) / 16 + 2 = 4, and
     * tileToScreen of tile 4 returns 40, so the two methods agree for on-screen pixels.
     */
    public int[] screenToTile(int[] pixel) {

        if (pixel.length != 2) {
            System.out.println("Can not convert the real data to the tile index");
            return null;
        }

        int x = pixel[0];
        int y = pixel[1];


        short viewX = GameState.viewX;
        short viewY = GameState.viewY;

        int stepX = game.dirX;
        int stepY = game.dirY;
        int originX = (game.renderer.centerX) - ((16) * game.halfViewCols) + stepX * 8;
        int originY = (game.renderer.centerY) - ((16) * game.halfViewRows) + stepY * 8;

        int[] result = new int[2];
        // Inverse of tileToScreen. The division truncates toward zero, so screen pixels up to 15
        // px left of originX still map to column viewX rather than viewX - 1.
        result[0] = (x - originX) / 16 + viewX;
        result[1] = (y - originY) / 16 + viewY;

        return result;
    }

    /**
     * Unlike tileToScreen it takes a map pixel and keeps the sub-tile offset, so a sprite between
     * two tiles is placed at its exact pixel. A wrong-length array returns null.
     */
    public int[] mapToScreen(int[] pixel) {
        if (pixel.length != 2) {
            System.out.println("Can not convert the real data to the tile index");
            return null;
        }

        int x = pixel[0];
        int y = pixel[1];

        short viewX = GameState.viewX;
        short viewY = GameState.viewY;
        int stepX = game.dirX;
        int stepY = game.dirY;
        int originX = (game.renderer.centerX) - ((16) * game.halfViewCols) + stepX * 8;
        int originY = (game.renderer.centerY) - ((16) * game.halfViewRows) + stepY * 8;

        int[] result = new int[2];

        // Converts a map pixel position to a screen position using the same origin as
        // tileToScreen. For example, map pixel 48 with viewX 2 and originX 8 gives 8 + 48 - 32 =
        // 24.
        result[0] = x + originX - viewX * 16;
        result[1] = y + originY - viewY * 16;
        return result;
    }

    /**
     * The position is rounded first, so a sprite 8 px or more past a tile edge is judged by the
     * next tile: map pixel x 24 counts as tile 2.
     */
    public boolean isVisiblePixel(int[] pos) {
        return isInView(pixelToTileRound(pos));
    }

    public boolean isInView(int[] tile) {
        // A wrong-length array prints a message and counts as not in view rather than returning
        // null. With viewX 2 and viewCols 15, tiles 2..16 are inside and 17 is outside.
        boolean inView = false;
        if (tile.length != 2) {
            System.out.println("Can not check view size!");
            return inView;
        }

        short viewX = GameState.viewX;
        short viewY = GameState.viewY;
        byte viewCols = game.viewCols;
        byte viewRows = game.viewRows;
        int tileX = tile[0];
        int tileY = tile[1];

        // The ranges are half-open, [viewX, viewX + viewCols) and [viewY, viewY + viewRows), so a
        // tile exactly at viewX + viewCols counts as outside the view.
        if ((viewX <= tileX && tileX < viewCols + viewX)
                && (viewY <= tileY && tileY < viewRows + viewY)) {
            inView = true;
        }

        return inView;
    }

    /**
     * Computes the movement bounds of a sprite around its home tile.
     */
    void updateSpriteBounds(int i) {
        // Home tile in pixels. The roaming box is the home position ±roamRange, clamped to
        // [monsterStep, limit*16 - monsterStep]. With home tile 3, roamRange 32, monsterStep 4 and
        // colLimit 20: minX = 16, maxX = 80, and the upper limit is 316.
        int homeX = game.fieldMonsters.positions[i][0] * 16;
        int homeY = game.fieldMonsters.positions[i][1] * 16;

        // Each side of the box is clamped on its own, so a home near one map edge gets a box that
        // is cut on that side only. The limits written here are what stepSpriteBounded,
        // turnSpriteAtEdge and canMoveInRange compare against.
        int mapWidth = game.colLimit * 16;
        int mapHeight = game.rowLimit * 16;

        if (homeY + game.roamRange > mapHeight - game.monsterStep) {
            game.fieldMonsters.maxY[i] = mapHeight - game.monsterStep;
        } else {
            game.fieldMonsters.maxY[i] = homeY + game.roamRange;
        }

        if (homeY - game.roamRange < game.monsterStep) {
            game.fieldMonsters.minY[i] = game.monsterStep;
        } else {
            game.fieldMonsters.minY[i] = homeY - game.roamRange;
        }

        if (homeX + game.roamRange > mapWidth - game.monsterStep) {
            game.fieldMonsters.maxX[i] = mapWidth - game.monsterStep;
        } else {
            game.fieldMonsters.maxX[i] = homeX + game.roamRange;
        }

        if (homeX - game.roamRange < game.monsterStep) {
            game.fieldMonsters.minX[i] = game.monsterStep;
        } else {
            game.fieldMonsters.minX[i] = homeX - game.roamRange;
        }
    }

    /**
     * Returns 1 when the sprite is within chaseRange pixels of the player.
     */
    public byte isNearPlayer(int i) {
        // Returned as a byte 0 or 1 rather than a boolean; updateField copies it into nearFlag.
        // Along x, with playerX 5, dirX 0 and offsetX 0 the player sits at 80, and a sprite at x
        // 100 with chaseRange 32 passes since 80 <= 132 and 68 <= 80.
        int near = 0;

        // The player's pixel position with the current step offset taken off. The box test below
        // is a square of half-width chaseRange centred on the sprite.
        int playerPixelX = GameState.playerX * 16 - game.dirX * 8 + GameState.offsetX * 8;
        int playerPixelY = GameState.playerY * 16 - game.dirY * 8 + GameState.offsetY;
        int spriteX = game.fieldMonsters.pixelPositions[i][0];
        int spriteY = game.fieldMonsters.pixelPositions[i][1];

        if (playerPixelX <= spriteX + game.chaseRange && spriteX - game.chaseRange <= playerPixelX && playerPixelY <= spriteY + game.chaseRange && spriteY - game.chaseRange <= playerPixelY) {
            near = 1;
        }

        return (byte) near;
    }

    /**
     * With the sprite at (40, 48), dx 1, dy 0 and monsterStep 4 the probe is (44, 48), which
     * pixelToTileRound turns into tile (3, 3).
     */
    public int[] getSpriteNextPos(int i) {
        int[] result = new int[2];

        // Looks one monsterStep ahead in the sprite's current direction. Callers round this to a
        // tile to see the cell the next move would enter.
        int extensionX = game.fieldMonsters.dx[i] * game.monsterStep;
        int extensionY = game.fieldMonsters.dy[i] * game.monsterStep;

        result[0] = game.fieldMonsters.pixelPositions[i][0] + extensionX;
        result[1] = game.fieldMonsters.pixelPositions[i][1] + extensionY;

        return result;
    }

    /**
     * Callers pass sums such as dx - 1, so for a sprite facing direction 0 (dx 0, dy 1) the offset
     * (-1, 1) probes diagonally.
     */
    public int[] getSpriteNextPosBy(int offsetX, int offsetY, int i) {
        int[] result = new int[2];

        // Same as getSpriteNextPos, but for an arbitrary direction vector rather than the sprite's
        // own.
        int extensionX = offsetX * game.monsterStep;
        int extensionY = offsetY * game.monsterStep;

        result[0] = game.fieldMonsters.pixelPositions[i][0] + extensionX;
        result[1] = game.fieldMonsters.pixelPositions[i][1] + extensionY;

        return result;
    }

    /**
     * Moves a sprite; it chases the player only when near and not idle.
     */
    void moveSprite(int i) {
        // A sprite chases without bounds only when near the player, with monstersPeaceful off and
        // a zero idle timer. In every other case it wanders inside its box.
        if (!game.monstersPeaceful) {
            if (game.fieldMonsters.nearFlag[i] == 1) {
                if (game.fieldMonsters.idleTimer[i] != 0) {
                    stepSpriteBounded(i);
                } else {
                    stepSprite(i);
                }
            } else {
                stepSpriteBounded(i);
            }
        } else {
            stepSpriteBounded(i);
        }
    }

    /**
     * Adds a full tile in the sprite's own direction, whatever pos is: from (44, 48) with dx 1 it
     * gives (60, 48), which rounds to tile (4, 3). canMoveInRange and isWalkable pass an already
     * shifted pos, so their probe ends monsterStep plus one tile away.
     */
    int[] offsetByDirection(int[] pos, int idx) {
        int[] ahead = new int[2];
        ahead[0] = pos[0] + game.fieldMonsters.dx[idx] * 16;
        ahead[1] = pos[1] + game.fieldMonsters.dy[idx] * 16;

        return pixelToTileRound(ahead);
    }

    /**
     * Moves a sprite one step without bounds and turns it toward the player.
     */
    void stepSprite(int i) {
        // dx/dy must match dir before getSpriteNextPos reads them, or the probe would look in the
        // previous direction.
        updateSpriteDelta(i);
        int[] next = pixelToTileRound(getSpriteNextPos(i));

        // Both tests must pass here, as in the player's move: walkMap 0 and a tile value outside
        // 1..50. isWalkable uses an OR instead, so a cell with walkMap 0 and value 20 counts as
        // walkable there but stops this step.
        if (game.walkMap[next[1]][next[0]] == 0 && (game.tileMap[next[1]][next[0]] <= 0 || game.tileMap[next[1]][next[0]] > 50)) {
            // A dir value outside 0..3 matches no case, so the sprite stays where it is.
            switch (game.fieldMonsters.dir[i]) {
                case 0:
                    game.fieldMonsters.pixelPositions[i][1] += game.monsterStep;
                    break;
                case 1:
                    game.fieldMonsters.pixelPositions[i][1] -= game.monsterStep;
                    break;
                case 2:
                    game.fieldMonsters.pixelPositions[i][0] -= game.monsterStep;
                    break;
                case 3:
                    game.fieldMonsters.pixelPositions[i][0] += game.monsterStep;
                    break;
            }
        }

        // The move above uses the direction from the previous tick; updateSpriteFacing then picks
        // the direction for the next move, so a chasing sprite turns one step after its position
        // changes.
        updateSpriteDelta(i);
        updateSpriteFacing(i);
    }

    /**
     * Moves a sprite one step within its bounds and picks its next direction.
     */
    void stepSpriteBounded(int i) {
        // Unlike stepSprite, nothing here turns the sprite toward the player; the next direction
        // comes from the random roll and the edge check after the move.
        updateSpriteDelta(i);
        int[] next = pixelToTileRound(getSpriteNextPos(i));

        // The same two-part test as stepSprite: walkMap 0 and a value outside 1..50; otherwise the
        // sprite stays put this tick, and only the direction steps below run.
        if (game.walkMap[next[1]][next[0]] == 0 && (game.tileMap[next[1]][next[0]] <= 0 || game.tileMap[next[1]][next[0]] > 50)) {

            switch (game.fieldMonsters.dir[i]) {
                case 0:
                    // The step is taken only if it keeps the sprite strictly inside its box by at
                    // least one monsterStep. A sprite that has reached an edge waits for
                    // turnSpriteAtEdge to reverse it.
                    if (game.fieldMonsters.pixelPositions[i][1] < game.fieldMonsters.maxY[i] - game.monsterStep) {
                        game.fieldMonsters.pixelPositions[i][1] += game.monsterStep;
                    }
                    break;
                case 1:
                    if (game.fieldMonsters.pixelPositions[i][1] > game.fieldMonsters.minY[i] + game.monsterStep) {
                        game.fieldMonsters.pixelPositions[i][1] -= game.monsterStep;
                    }
                    break;
                case 2:
                    if (game.fieldMonsters.pixelPositions[i][0] > game.fieldMonsters.minX[i] + game.monsterStep) {
                        game.fieldMonsters.pixelPositions[i][0] -= game.monsterStep;
                    }
                    break;
                case 3:
                    if (game.fieldMonsters.pixelPositions[i][0] < game.fieldMonsters.maxX[i] - game.monsterStep) {
                        game.fieldMonsters.pixelPositions[i][0] += game.monsterStep;
                    }
                    break;
            }
        }


        // Order matters: chooseSpriteDirection may pick a random direction, and turnSpriteAtEdge
        // then overrides it whenever the next probe reaches a box edge, so the edge reversal wins
        // over the roll.
        updateSpriteDelta(i);
        chooseSpriteDirection(i);
        turnSpriteAtEdge(i);
    }


    /**
     * dx and dy are cleared first, so a dir outside 0..3 leaves a zero vector and every probe
     * built from it looks at the sprite's own cell.
     */
    void updateSpriteDelta(int idx) {
        game.fieldMonsters.dy[idx] = 0;
        game.fieldMonsters.dx[idx] = 0;
        if (game.fieldMonsters.dir[idx] == 0) {
            game.fieldMonsters.dy[idx] = 1;
        } else if (game.fieldMonsters.dir[idx] == 1) {
            game.fieldMonsters.dy[idx] = -1;
        } else if (game.fieldMonsters.dir[idx] == 2) {
            game.fieldMonsters.dx[idx] = -1;
        } else if (game.fieldMonsters.dir[idx] == 3) {
            game.fieldMonsters.dx[idx] = 1;
        }
    }

    /**
     * Occasionally gives the sprite a random direction.
     */
    void chooseSpriteDirection(int i) {
        // A roll of 1 from nextInt(10) picks a new random direction; nextInt(4) gives one of the
        // direction codes 0..3.
        if (game.source.nextInt(10) == 1) {
            game.fieldMonsters.dir[i] = game.source.nextInt(4);
            updateSpriteDelta(i);
        }
    }

    /**
     * Turns the sprite toward the player, sidestepping blocked tiles.
     */
    void updateSpriteFacing(int i) {
        // The sprite's tile is rounded, so a sprite 8 px or more into the next tile is treated as
        // already standing there when compared with the player.
        int[] spriteTile = pixelToTileRound(game.fieldMonsters.pixelPositions[i]);

        // sameX and sameY are stored per sprite as 0 or 1 and are rewritten on every call.
        if (GameState.playerX == spriteTile[0]) {
            game.fieldMonsters.sameX[i] = 1;
        } else {
            game.fieldMonsters.sameX[i] = 0;
        }
        if (GameState.playerY == spriteTile[1]) {
            game.fieldMonsters.sameY[i] = 1;
        } else {
            game.fieldMonsters.sameY[i] = 0;
        }

        // The x gap is closed first, then y: a sprite at tile (3, 7) with the player at (5, 2)
        // gets dir 3; once x matches it gets 1 because 7 > 2. When both match, dir keeps its
        // previous value.
        if (game.fieldMonsters.sameX[i] == 0) {
            if (spriteTile[0] < GameState.playerX) {
                game.fieldMonsters.dir[i] = 3;
            } else {
                game.fieldMonsters.dir[i] = 2;
            }
        } else if (game.fieldMonsters.sameY[i] == 0) {
            if (spriteTile[1] < GameState.playerY) {
                game.fieldMonsters.dir[i] = 0;
            } else {
                game.fieldMonsters.dir[i] = 1;
            }
        }

        // dx/dy must follow the new dir before offsetByDirection reads them.
        updateSpriteDelta(i);

        // The cell checked is one full tile ahead of the sprite's exact pixel position in the new
        // direction, rounded to a tile.
        int[] aheadTile = offsetByDirection(game.fieldMonsters.pixelPositions[i], i);

        byte wall = game.walkMap[aheadTile[1]][aheadTile[0]];
        byte tile = game.tileMap[aheadTile[1]][aheadTile[0]];
        // Same blocked test as the player's in updateField, the negation of isWalkable's
        // condition; when it fails, the chosen direction stands.
        if ((tile < 71 || tile >= 81) && (tile < 91 || tile >= 119) && (!game.canEnter(tile) || tile < 81 || tile >= 91) && wall != 0) {
            // A vertical direction tries -x first and then +x; a horizontal one tries +y first and
            // then -y. Each side needs both the diagonal cell and the straight side cell to pass
            // isWalkable, or the blocked direction stays.
            if (game.fieldMonsters.dir[i] == 0 || game.fieldMonsters.dir[i] == 1) {
                if (isWalkable(game.fieldMonsters.dx[i] - 1, game.fieldMonsters.dy[i], i) && isWalkable(-1, 0, i)) {
                    game.fieldMonsters.dir[i] = 2;
                } else if (isWalkable(game.fieldMonsters.dx[i] + 1, game.fieldMonsters.dy[i], i) && isWalkable(1, 0, i)) {
                    game.fieldMonsters.dir[i] = 3;
                }
            } else if (game.fieldMonsters.dir[i] == 2 || game.fieldMonsters.dir[i] == 3) {
                if (isWalkable(game.fieldMonsters.dx[i], game.fieldMonsters.dy[i] + 1, i) && isWalkable(0, 1, i)) {
                    game.fieldMonsters.dir[i] = 0;
                } else if (isWalkable(game.fieldMonsters.dx[i], game.fieldMonsters.dy[i] - 1, i) && isWalkable(0, -1, i)) {
                    game.fieldMonsters.dir[i] = 1;
                }
            }
            updateSpriteDelta(i);
        }
    }

    /**
     * Turns the sprite back at the edges of its bounds, sidestepping blocked tiles.
     */
    void turnSpriteAtEdge(int i) {
        // The probe is one monsterStep ahead in the direction stepSpriteBounded and
        // chooseSpriteDirection left.
        int[] nextPos = getSpriteNextPos(i);
        int nextX = nextPos[0],
                nextY = nextPos[1];

        // The four tests run in sequence and later ones overwrite earlier ones, so at a corner the
        // x edge wins: a probe at or past maxY and at or below minX ends with dir 3.
        if (nextY >= game.fieldMonsters.maxY[i]) {
            game.fieldMonsters.dir[i] = 1;
        }
        if (nextY <= game.fieldMonsters.minY[i]) {
            game.fieldMonsters.dir[i] = 0;
        }
        if (nextX >= game.fieldMonsters.maxX[i]) {
            game.fieldMonsters.dir[i] = 2;
        }
        if (nextX <= game.fieldMonsters.minX[i]) {
            game.fieldMonsters.dir[i] = 3;
        }


        // dx/dy must follow any new dir before offsetByDirection probes the cell ahead.
        updateSpriteDelta(i);

        int[] aheadTile = offsetByDirection(game.fieldMonsters.pixelPositions[i], i);

        byte wall = game.walkMap[aheadTile[1]][aheadTile[0]];
        byte tile = game.tileMap[aheadTile[1]][aheadTile[0]];
        // The sidestep mirrors updateSpriteFacing, but each side must also pass canMoveInRange's
        // box test, so a sprite does not turn into a side it could not move along.
        if ((tile < 71 || tile >= 81) && (tile < 91 || tile >= 119) && (!game.canEnter(tile) || tile < 81 || tile >= 91) && wall != 0) {
            if (game.fieldMonsters.dir[i] == 0 || game.fieldMonsters.dir[i] == 1) {
                if (canMoveInRange(game.fieldMonsters.dx[i] - 1, game.fieldMonsters.dy[i], i) && canMoveInRange(-1, 0, i)) {
                    game.fieldMonsters.dir[i] = 2;
                } else if (canMoveInRange(game.fieldMonsters.dx[i] + 1, game.fieldMonsters.dy[i], i) && canMoveInRange(1, 0, i)) {
                    game.fieldMonsters.dir[i] = 3;
                }
            } else if (game.fieldMonsters.dir[i] == 2 || game.fieldMonsters.dir[i] == 3) {
                if (canMoveInRange(game.fieldMonsters.dx[i], game.fieldMonsters.dy[i] + 1, i) && canMoveInRange(0, 1, i)) {
                    game.fieldMonsters.dir[i] = 0;
                } else if (canMoveInRange(game.fieldMonsters.dx[i], game.fieldMonsters.dy[i] - 1, i) && canMoveInRange(0, -1, i)) {
                    game.fieldMonsters.dir[i] = 1;
                }
            }
            updateSpriteDelta(i);
        }
    }

    boolean canMoveInRange(int offsetX, int offsetY, int i) {
        // The probe first shifts by the offset times monsterStep and then adds one full tile in
        // the sprite's current direction before rounding.
        int[] cell = offsetByDirection(getSpriteNextPosBy(offsetX, offsetY, i), i);
        byte wall = game.walkMap[cell[1]][cell[0]];
        byte tile = game.tileMap[cell[1]][cell[0]];

        int shiftY = offsetY * game.monsterStep;
        int shiftX = offsetX * game.monsterStep;

        // The cell counts as passable when walkMap is 0, or the value is in 71..80 or 91..118, or
        // it is an 81..90 value that canEnter accepts.
        if ((tile >= 71 && tile < 81) || (tile >= 91 && tile < 119) || (game.canEnter(tile) && tile >= 81 && tile < 91) || wall == 0) {
            // With a passable cell, the result is true when the shifted y lies strictly between
            // minY and maxY, or failing that, when the shifted x lies strictly between minX and
            // maxX; otherwise false.
            if (game.fieldMonsters.pixelPositions[i][1] + shiftY < game.fieldMonsters.maxY[i] && game.fieldMonsters.pixelPositions[i][1] + shiftY > game.fieldMonsters.minY[i]) {
                return true;
            } else if (game.fieldMonsters.pixelPositions[i][0] + shiftX < game.fieldMonsters.maxX[i] && game.fieldMonsters.pixelPositions[i][0] + shiftX > game.fieldMonsters.minX[i]) {
                return true;
            }
            return false;
        }
        return false;
    }

    boolean isWalkable(int offsetX, int offsetY, int i) {

        int[] cell = offsetByDirection(getSpriteNextPosBy(offsetX, offsetY, i), i);
        byte wall = game.walkMap[cell[1]][cell[0]];
        byte tile = game.tileMap[cell[1]][cell[0]];

        // Only tile passability decides: unlike canMoveInRange, there is no box test.
        if ((tile >= 71 && tile < 81) || (tile >= 91 && tile < 119) || (game.canEnter(tile) && tile >= 81 && tile < 91) || wall == 0) {
            return true;
        }
        return false;
    }

    /**
     * True when the player stands within one tile of the sprite.
     */
    public boolean isAdjacentToPlayer(int i) {
        boolean adjacent = false;
        int[] pos = pixelToTileRound(game.fieldMonsters.pixelPositions[i]);

        // The check covers a 3 by 3 block around the sprite's rounded tile, diagonals included: a
        // sprite at pixel (40, 40) rounds to tile (3, 3), so a player anywhere from (2, 2) to (4,
        // 4) counts as adjacent.
        int startX = pos[0] - 1;
        int endX = pos[0] + 1;
        int startY = pos[1] - 1;
        int endY = pos[1] + 1;

        if ((startX <= GameState.playerX && GameState.playerX <= endX)
                && (startY <= GameState.playerY && GameState.playerY <= endY)) {
            adjacent = true;
        }

        return adjacent;
    }

    /**
     * Walks the player automatically in dragX on every tick, with walkStep cycling 0..3 and the
     * half-step shifts cleared on even counts as in updateField. The finished flag is not set
     * here.
     */
    void updateScriptedWalk() {
        game.renderer.drawScriptedWalk();
        game.walkStep++;
        if (game.walkStep == 4) {
            game.walkStep = 0;
        }
        // No walkMap or tileMap test comes before game.move here, unlike the field walk in
        // updateField.
        game.move(game.dragX);
        if (game.walkStep % 2 == 0) {
            game.dirX = 0;
            game.dirY = 0;
        }

        // In chapter 3 step 3 only the x position matters: reaching column 27 loads the scenario
        // text for that step and switches to the story scene. The map-change checks further down
        // are skipped for this step.
        if (GameState.chapter == 3 && GameState.step == 3) {
            if (GameState.playerX == 27) {
                // The key is built from chapter and step, e.g. "scenario_3_3"; dialogIndex is then
                // read from the text as in the field dialog.
                game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.phase = 0;
                game.state = Battle.STATE_STORY_SCENE;
            }
        } else {
            // From chapter 3 step 8 on, table values 37 or 38 in the faced cell start a fight
            // (state 2).
            if (GameState.chapter > 3 || (GameState.chapter == 3 && GameState.step > 7)) {
                // The fight check reads the ahead cell from aheadX/aheadY, which this method never
                // changes. It does not return, so the column checks below still run in the same
                // tick.
                if (game.tileMap[GameState.playerY + game.aheadY][GameState.playerX + game.aheadX] == 37 || game.tileMap[GameState.playerY + game.aheadY][GameState.playerX + game.aheadX] == 38) {
                    game.phase = 0;
                    game.finished = false;
                    game.state = Battle.STATE_LOAD_BATTLE;
                }
            }

            // The map-change setup copies the one in updateField: code keeps the area being left,
            // bonus 99, nextState 5. On area 32 column 1 warps with 81 and column 38 with 82; area
            // 33 uses the reverse pair.
            if (GameState.playerX == 1) {
                if (GameState.area == 32) {
                    game.phase = 0;
                    game.finished = false;
                    game.busy = false;
                    game.code = GameState.area;
                    game.bonus = 99;
                    game.nextState = 5;
                    game.state = Battle.STATE_MAP_CHANGE;
                    game.busy = true;
                    game.loader.warp(300, 81);
                } else if (GameState.area == 33) {
                    game.phase = 0;
                    game.finished = false;
                    game.busy = false;
                    game.code = GameState.area;
                    game.bonus = 99;
                    game.nextState = 5;
                    game.state = Battle.STATE_MAP_CHANGE;
                    game.busy = true;
                    game.loader.warp(300, 82);
                }
            } else if (GameState.playerX == 38) {
                game.phase = 0;
                if (GameState.area == 32) {
                    game.phase = 0;
                    game.finished = false;
                    game.busy = false;
                    game.code = GameState.area;
                    game.bonus = 99;
                    game.nextState = 5;
                    game.state = Battle.STATE_MAP_CHANGE;
                    game.busy = true;
                    game.loader.warp(300, 82);
                } else if (GameState.area == 33) {
                    game.phase = 0;
                    game.finished = false;
                    game.busy = false;
                    game.code = GameState.area;
                    game.bonus = 99;
                    game.nextState = 5;
                    game.state = Battle.STATE_MAP_CHANGE;
                    game.busy = true;
                    game.loader.warp(300, 81);
                }
            }
        }
    }

    /**
     * Releases item icons, loads face images once, draws, then runs the chapter and step scripts:
     * timed pauses or fixed walks that, at each waypoint, change dragX and, at the end cell, raise
     * step and load the next scenario text.
     */
    void updateStoryScene() {
        // Only icons 1..4 are released and slot 0 is kept. Testing slot 1 alone assumes all
        // four slots are set or cleared together.
        if (game.renderer.itemImages[1] != null) {
            game.renderer.itemImages[1] = null;
            game.renderer.itemImages[2] = null;
            game.renderer.itemImages[3] = null;
            game.renderer.itemImages[4] = null;
        }
        // The six face images are loaded only when slot 0 is empty, so they are loaded together
        // once and kept across later scenes.
        if (game.renderer.faceImages[0] == null) {
            game.renderer.faceImages[0] = game.loader.loadImage("/image/common/face_1");
            game.renderer.faceImages[1] = game.loader.loadImage("/image/common/face_2");
            game.renderer.faceImages[2] = game.loader.loadImage("/image/common/face_3");
            game.renderer.faceImages[3] = game.loader.loadImage("/image/common/face_4");
            game.renderer.faceImages[4] = game.loader.loadImage("/image/common/face_6");
            game.renderer.faceImages[5] = game.loader.loadImage("/image/common/face_7");
        }
        // The scene is drawn before the movement below, so each frame shows the position from the
        // previous tick.
        game.renderer.drawStoryScene();

        // A step with no entry in its chapter clears busy, except in chapter 7, where steps
        // outside 0..3 do nothing. A chapter with no case here changes nothing but the final
        // flags.
        switch (GameState.chapter) {
            case 0:

                if (GameState.step == 1) {
                    // The same walk tick is used in every walking step below: walkStep cycles
                    // 0..3, game.move runs every tick in dragX, and dirX/dirY are cleared on even
                    // counts.
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    // The waypoints make an L-shaped path: from (11, 22) it turns to direction 1
                    // (-y), at (11, 20) to 2 (-x), at (8, 20) back to 1, and at (8, 19) the step
                    // advances and the next text is loaded.
                    if (GameState.playerX == 11 && GameState.playerY == 22) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 11 && GameState.playerY == 20) {
                        game.dragX = 2;
                        break;
                    } else if (GameState.playerX == 8 && GameState.playerY == 20) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 8 && GameState.playerY == 19) {
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else {
                    // Any other step of chapter 0 clears busy and moves no one.
                    game.busy = false;
                    break;
                }
                break;
            case 1:

                // Step 1 walks in direction 3 (+x) along row 15 until column 24, then in direction
                // 1 up to row 10, where the step advances.
                if (GameState.step == 1) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX < 24 && GameState.playerY == 15) {
                        game.dragX = 3;
                        break;
                    } else if (GameState.playerX == 24 && GameState.playerY == 15) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 24 && GameState.playerY == 10) {
                        GameState.step++;
                        // Setting row 10, column 26 of tileMap to 0 makes that cell pass the
                        // tile-value part of the move test in updateField and stepSprite.
                        game.tileMap[10][26] = 0;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 6) {
                    // This step scrolls instead of calling game.move, so playerX changes through
                    // the view or offset shift alone; the step ends when the player reaches (7,
                    // 7).
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    if (game.walkStep % 2 == 0) {
                        // Scrolls left by a whole tile, moving the map window when offsetX is 0
                        // and viewX > 0. Otherwise it moves the offset, which is limited to -(halfViewCols
                        // - 1) * 2. Odd ticks set a half-step shift or nudge the offset.
                        if (GameState.offsetX == 0 && GameState.viewX > 0) {
                            GameState.viewX--;
                            GameState.playerX--;
                        } else {
                            if (GameState.offsetX > -(game.halfViewCols - 1) * 2) {
                                GameState.offsetX--;
                                GameState.playerX--;
                            }
                        }
                    } else if (GameState.offsetX == 0 && GameState.viewX > 0) {
                        game.dirX = 1;
                    } else if (GameState.offsetX > -(game.halfViewCols - 1) * 2) {
                        GameState.offsetX--;
                    }
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 7 && GameState.playerY == 7) {
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 8) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    if (game.walkStep % 2 == 0) {
                        // The same scroll logic as the horizontal case above, upward, driven by
                        // viewY and offsetY.
                        if (GameState.offsetY == 0 && GameState.viewY > 0) {
                            GameState.viewY--;
                            GameState.playerY--;
                        } else {
                            if (GameState.offsetY > -(game.halfViewRows - 1) * 2) {
                                GameState.offsetY--;
                                GameState.playerY--;
                            }
                        }
                    } else if (GameState.offsetY == 0 && GameState.viewY > 0) {
                        game.dirY = 1;
                    } else if (GameState.offsetY > -(game.halfViewRows - 1) * 2) {
                        GameState.offsetY--;
                    }
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    // The upward scroll ends at (7, 6); clearing row 4, column 7 of tileMap sets
                    // that cell's value to 0.
                    if (GameState.playerX == 7 && GameState.playerY == 6) {
                        GameState.step++;
                        game.tileMap[4][7] = 0;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 12) {
                    // A timed pause: phase counts 1, 2, ... and the step advances when it passes
                    // 6, which takes seven ticks from a phase of 0.
                    game.phase++;
                    if (game.phase > 6) {
                        game.phase = 0;
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else {
                    game.busy = false;
                }
                break;
            case 2:
                // Chapter 2 has three walks: step 13 turns to direction 3 at (6, 15) and ends at
                // (10, 15); step 16 turns to direction 1 at (11, 36) and ends at (11, 32); step 18
                // turns to direction 1 at (14, 24) and ends at (14, 10).
                if (GameState.step == 13) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 6 && GameState.playerY == 15) {
                        game.dragX = 3;
                        break;
                    } else if (GameState.playerX == 10 && GameState.playerY == 15) {
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 16) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 11 && GameState.playerY == 36) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 11 && GameState.playerY == 32) {
                        GameState.step++;
                        // Row 31, column 11 of tileMap is set to 0 when step 16 ends; step 18
                        // writes the same cell again.
                        game.tileMap[31][11] = 0;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 18) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 14 && GameState.playerY == 24) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 14 && GameState.playerY == 10) {
                        GameState.step++;
                        game.tileMap[31][11] = 0;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else {
                    game.busy = false;
                }
                break;
            case 3:
                // At (24, 46) the walk turns to direction 1, and one tile later at (24, 45) it
                // keeps direction 1 while the step advances, so the next walk starts facing -y.
                if (GameState.step == 8) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 24 && GameState.playerY == 46) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 24 && GameState.playerY == 45) {
                        game.dragX = 1;
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 10) {
                    // The same pause as chapter 1 step 12 but with a limit of 8, so it lasts nine
                    // ticks from a phase of 0.
                    game.phase++;
                    if (game.phase > 8) {
                        game.phase = 0;
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 13) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 9 && GameState.playerY == 20) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 9 && GameState.playerY == 18) {
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else {
                    game.busy = false;
                }
                break;
            case 4:
                // On column 32 the walk steers toward row 44: below it (y > 44) it goes in
                // direction 1, above it in direction 0, and on it in direction 2; the step ends at
                // (30, 44).
                if (GameState.step == 1) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 32) {
                        if (GameState.playerY > 44) {
                            game.dragX = 1;
                            break;
                        } else if (GameState.playerY < 44) {
                            game.dragX = 0;
                            break;
                        } else {
                            game.dragX = 2;
                            break;
                        }
                    } else if (GameState.playerX == 30 && GameState.playerY == 44) {
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 4) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    // This walk ends on reaching row 8 at any column.
                    if (GameState.playerY == 8) {
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 8) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    // Turns to direction 1 at (32, 17) and ends at (32, 11).
                    if (GameState.playerX == 32 && GameState.playerY == 17) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 32 && GameState.playerY == 11) {
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else {
                    game.busy = false;
                }
                break;
            case 5:
                if (GameState.step == 1) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 23 && GameState.playerY == 16) {
                        game.dragX = 1;
                        break;
                    } else if (GameState.playerX == 23 && GameState.playerY == 7) {
                        // Two cells in column 24, rows 5 and 7, get tile value 0 at the end of
                        // this walk.
                        game.tileMap[5][24] = 0;
                        game.tileMap[7][24] = 0;
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else {
                    game.busy = false;
                }
                break;
            case 6:
                if (GameState.step == 4) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    // The end cell also sets dragX to 1, so the walk for the following step starts
                    // in direction 1.
                    if (GameState.playerX == 24 && GameState.playerY == 29) {
                        game.dragX = 1;
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 7) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                    }
                    if (GameState.playerX == 8 && GameState.playerY == 29) {
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else if (GameState.step == 10) {
                    // A pause of nine ticks from a phase of 0, after which the step advances and
                    // the next text loads.
                    game.phase++;
                    if (game.phase > 8) {
                        game.phase = 0;
                        GameState.step++;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else {
                    game.busy = false;
                }
                break;
            case 7:
                // Steps 0..3 form one walk spread over several maps: dialogIndex from the loaded
                // text is reused as the number of counted rows that must pass before switching
                // maps.
                if (GameState.step >= 0 && GameState.step < 4) {
                    game.walkStep++;
                    if (game.walkStep == 4) {
                        game.walkStep = 0;
                    }
                    game.move(game.dragX);
                    if (game.walkStep % 2 == 0) {
                        game.dirX = 0;
                        game.dirY = 0;
                        // phase rises on every even walkStep tick spent on one of rows 34, 28, 22,
                        // 16 or 10, so it counts the marked rows reached along the walk.
                        if (GameState.playerY == 34 || GameState.playerY == 28 || GameState.playerY == 22 || GameState.playerY == 16
                                || GameState.playerY == 10) {
                            game.phase++;
                        }
                    }

                    // With dialogIndex 3, the map changes once phase reaches 3; phase is zeroed
                    // again for the next map.
                    if (game.phase >= game.dialogIndex) {
                        GameState.step++;
                        game.phase = 0;
                        // The current map is dropped and the position and scroll reset before area
                        // is chosen, so loadMap below builds the new area from a clean view.
                        game.loader.dropMap();
                        game.resetPosition();
                        game.clampScroll(2, 16, 40);
                        // Steps 1..3 each switch to a new map and start a new scripted walk.
                        // Reaching step 4 clears the save buffer and starts mode (5, 27) in place.
                        if (GameState.step == 1) {
                            GameState.area = 12;
                        } else if (GameState.step == 2) {
                            GameState.area = 9;
                        } else if (GameState.step == 3) {
                            GameState.area = 0;
                        } else {
                            game.phase = 0;
                            game.dialogText = null;
                            // The final step also clears the source buffer and returns at once,
                            // skipping the map load and the final busy and finished updates.
                            game.source.clearBuffer();
                            game.changeState(5, 27);
                            return;
                        }
                        // After the new area loads, the walk restarts in direction 1 and the text
                        // for the new step supplies the next row count in dialogIndex.
                        game.loader.loadMap(2, 0);
                        game.dragX = 1;
                        game.phase = 0;
                        game.dialogText = null;
                        game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        break;
                    }
                } else {
                    // Steps outside 0..3 leave chapter 7 idle without clearing busy.
                    break;
                }
                break;
        }
        // busy is set again while hasMonsters is true, even if a case above cleared it this tick.
        if (game.hasMonsters) {
            game.busy = true;
        }
        game.finished = true;
    }


    /**
     * Draws, then runs the enhance wait when phase2 is 4, a short hold when phase2 is 7, and
     * otherwise clears busy at once; finished is set every tick.
     */
    void updateForge() {
        game.renderer.drawForge();
        // phase2 4 waits 6 ticks and then takes its result from enhanceItem. A result of 6 plays
        // the success sound and any other value plays the failure sound.
        if (game.phase2 == 4) {
            game.phase++;
            if (game.phase > 5) {
                // enhanceItem's result replaces phase2, so the wait runs only once; a result of 4
                // would start it again.
                game.phase2 = game.enhanceItem();
                // In mode 1 the game is saved to slot 2, the autosave, before the sound plays.
                if (game.playMode == 1) {
                    game.source.clearBuffer();
                    game.source.saveStory((short) 2);
                    game.source.saveParty((short) 2);
                    game.source.saveItems((short) 2);
                }
                // Only a result of 6 counts as success for the sound; phase is then zeroed so the
                // next phase2 value starts its own count.
                if (game.phase2 == 6) {
                    game.playSound("/sound/smeltely_ok.mid", false, 0);
                } else {
                    game.playSound("/sound/smeltely_fail.mid", false, 0);
                }
                game.phase = 0;
            }
        } else {
            // A phase2 of 7 holds busy for the ticks until phase passes 4 and then clears it;
            // phase keeps rising afterwards, and busy is cleared on every later tick.
            if (game.phase2 == 7) {
                game.phase++;
                if (game.phase > 4) {
                    game.busy = false;
                }
            } else {
                game.busy = false;
            }
        }
        game.finished = true;
    }

    void updateWarpItem() {
        game.renderer.drawWarpItem();
        // selected 1 means the warp was chosen; any other value just clears busy each tick.
        if (game.selected == 1) {
            game.phase++;
            if (game.phase > 7) {
                // After eight ticks (phase past 7), one unit of the item found by findItemSlot(2)
                // is used up. A result of 99 means no slot was found, and the warp still happens.
                int slot = game.findItemSlot(2);
                if (slot != 99) {
                    GameState.inventory[slot][1]--;
                    // When the count reaches 0 or less the slot's item id becomes 111, the value
                    // written for a used-up entry.
                    if (GameState.inventory[slot][1] <= 0) {
                        GameState.inventory[slot][0] = 111;
                    }
                }
                // Selection, round, turn, walk and direction counters are all cleared so the field
                // starts from a standing player facing direction 0.
                game.phase2 = 0;
                game.selected = 0;
                game.roundCount = 0;
                game.turnCount = 0;
                game.walkStep = 0;
                game.dragY = 0;
                game.dragX = 0;
                game.phase = 0;
                game.nextState = 5;
                // flags[28] selects where the player returns. Values other than 0, 9, 12 or 15
                // leave area unchanged and send no key.
                if (GameState.flags[28] == 0) {
                    // Each known flags[28] value pairs an area with a warpTo key of 81 or 82.
                    GameState.area = 1;
                    game.warpTo(2, (byte) 81);
                } else if (GameState.flags[28] == 9) {
                    GameState.area = 10;
                    game.warpTo(2, (byte) 82);
                } else if (GameState.flags[28] == 12) {
                    GameState.area = 32;
                    game.warpTo(2, (byte) 81);
                } else if (GameState.flags[28] == 15) {
                    GameState.area = 14;
                    game.warpTo(2, (byte) 81);
                }
                game.phase = 0;
                // state takes the pending value, 5 here, and nextState is then consumed so
                // it does not carry into the next transition.
                game.state = game.nextState;
                game.nextState = 0;
            }
        } else {
            game.busy = false;
        }
        game.finished = true;
    }

    /**
     * phase is not advanced in this method; it only reacts once phase, counted outside this
     * method, has passed 13. finished is set only when the transition happens.
     */
    void updateMapChange() {
        game.renderer.drawMapChange();
        // phase is pinned at 15 once past 13, so this block keeps running each tick while bonus is
        // 99.
        if (game.phase > 13) {
            game.phase = 15;
            // Any bonus other than 99 completes the change: bonus, phase and walkStep are reset
            // and state takes nextState.
            if (game.bonus != 99) {
                game.bonus = 0;
                game.phase = 0;
                game.walkStep = 0;
                // nextState 6 reuses dialogIndex as the walking direction, so the value must be
                // in 0..3.
                if (game.nextState == 6) {
                    // The cast keeps only the low byte, so dialogIndex must already be a direction
                    // code 0..3 for the walk to follow one of the four directions.
                    game.dragX = (byte) game.dialogIndex;
                } else if (GameState.area == 21 && GameState.chapter == 5 && GameState.step == 0) {
                    // Entering area 21 at chapter 5 step 0 loads that step's scenario text and
                    // replaces nextState with 7, overriding the value staged before the change.
                    game.dialogText = game.source.loadText(new StringBuffer().append("scenario_").append(GameState.chapter).append("_").append(GameState.step).toString());
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    game.nextState = 7;
                }


                // nextState is consumed as it is copied, so a value staged for this change cannot
                // carry into the next one.
                game.state = game.nextState;
                game.nextState = 0;
                game.finished = true;
            }
        }
    }

    /**
     * stepPrologue runs before drawing, so each frame shows the pose and skill effects of the
     * current tick.
     */
    void updatePrologue() {
        stepPrologue();
        game.renderer.drawPrologue();
        game.finished = true;
        // The scene can end only at stage 25, which stepPrologue reaches from stage 24; lineCount
        // keeps counting there until the threshold passes.
        if (game.scriptStep == 25) {
            int slideEnd;
            // The exit threshold uses the longer screen side: with a 240x320 screen and centerY
            // 160, slideEnd = 480 and the scene ends once lineCount reaches 8 (800 > 730).
            if (game.renderer.screenWidth > game.renderer.screenHeight) {
                slideEnd = game.renderer.screenWidth + game.renderer.centerX;
            } else {
                slideEnd = game.renderer.screenHeight + game.renderer.centerY;
            }
            if (game.lineCount * 100 > slideEnd + 250) {
                // The first prologue image is released, the counters are cleared and the hero's HP
                // and base HP are set to 45 before play starts.
                game.renderer.prologueImages[0] = null;
                game.phase2 = 0;
                game.scriptStep = 0;
                game.lineCount = 0;
                GameState.hp[0] = 45;
                GameState.baseHp[0] = 45;
                game.changeState(61, 5);
            }
        }
    }

    void updateTutorialBattle() {
        // Each call at stage 24 builds a new four-slot spareUnits and moves every non-null unit to
        // the same index, leaving those units slots null.
        if (game.scriptStep == 24) {
            game.spareUnits = new Sprite[4];
            for (int i = game.units.length - 1; i >= 0; i--) {
                if (game.units[i] != null) {
                    game.spareUnits[i] = game.units[i];
                    game.units[i] = null;
                }
            }
        }
        // A done practice stage (tutorialDone 1; the odd ones up to 13 and the even ones 18..28) goes
        // on to the next stage with its text, and the member takes keys again. This runs before
        // the party's update, which clears the marks of a member standing at tick 0.
        if (game.tutorialDone == 1 && (game.scriptStep < 15 ? game.scriptStep % 2 == 1 : game.scriptStep > 17 && game.scriptStep < 30 && game.scriptStep % 2 == 0)) {
            game.scriptStep++;
            // The text key is scriptStep / 2, plus 1 past 16: a done stage 3 becomes 4 and shows
            // "tutorial_2", and a done stage 18 becomes 19 and shows "tutorial_10".
            game.loader.showText("tutorial_" + (game.scriptStep / 2 + (game.scriptStep > 16 ? 1 : 0)));
            game.phase = 0;
            game.promptState = 0;
            game.tutorialDone = 0;
            game.tutorialCount = 0;
            // The potion stage (13) needs the hero's HP low; stage 16 fills it again.
            if (game.scriptStep == 12) {
                GameState.hp[0] = 10;
            }
        }
        // Party and units update before drawing; lineCount then alternates 0 and 1 on each tick.
        game.characters.update();
        game.renderer.drawTutorialBattle();
        if (game.lineCount == 0) {
            game.lineCount = 1;
        } else {
            game.lineCount = 0;
        }
        // Stage 16 refills the hero's HP and MP to 45 and 10 and sets three starting inventory
        // entries before deciding whether to continue the tutorial or start play.
        if (game.scriptStep == 16) {
            GameState.hp[0] = 45;
            GameState.baseHp[0] = 45;
            GameState.mana[0] = 10;
            GameState.baseMp[0] = 10;
            // Each entry is stored as [item id, count]: ids 0, 3 and 8, one of each.
            GameState.inventory[0][0] = 0;
            GameState.inventory[0][1] = 1;
            GameState.inventory[1][0] = 3;
            GameState.inventory[1][1] = 1;
            GameState.inventory[2][0] = 8;
            GameState.inventory[2][1] = 1;
            // A tutorialDone value of 0 skips the tutorial text and starts play directly.
            // Otherwise the tutorial runs once and the flag is cleared.
            if (game.tutorialDone == 0) {
                game.scriptStep = 0;
                game.lineCount = 0;
                game.dragX = 0;
                game.changeState(61, 5);
            } else {
                game.dialogText = game.source.loadText("tutorial_0");
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.tutorialDone = 0;
                game.scriptStep = 0;
            }
        } else if (game.scriptStep == 31) {
            // Stage 31 resets the party to members 0, 1, 2 in places 0, 1, 2 with member 0
            // leading, and sets their column 2 values to 60, 25 and -10.
            game.leader = 0;
            game.orderPlace[0] = 0;
            game.orderPlace[1] = 1;
            game.orderPlace[2] = 2;
            game.activeOrder[0] = 0;
            game.activeOrder[1] = 1;
            game.activeOrder[2] = 2;
            game.leaderPlace = 0;
            game.memberState[game.activeOrder[0]][2] = 60;
            game.memberState[game.activeOrder[1]][2] = 25;
            game.memberState[game.activeOrder[2]][2] = -10;
            if (game.tutorialDone == 0) {
                // flags[27] set to 1 keeps updateEncounter from starting this tutorial again.
                GameState.flags[27] = 1;
                game.scriptStep = 0;
                game.lineCount = 0;
                game.changeState(61, 5);
            } else {
                // This takes the same entry as updateEncounter's help trigger: text "tutorial_9"
                // with scriptStep 17.
                game.dialogText = game.source.loadText("tutorial_9");
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.tutorialDone = 0;
                game.scriptStep = 17;
            }
        }
        game.finished = true;
    }

    /**
     * phase counts five ticks of the encounter animation before the party is saved and the next
     * state is picked.
     */
    void updateEncounter() {
        game.renderer.drawEncounter();

        game.phase++;
        if (game.phase > 4) {
            game.phase = 0;
            // The party order is saved before any scripted fight rearranges it. updateVictory
            // copies it back when phase is 1.
            game.savedLeader = game.leader;
            game.savedOrderPlace[0] = game.orderPlace[0];
            game.savedOrderPlace[1] = game.orderPlace[1];
            game.savedOrderPlace[2] = game.orderPlace[2];
            game.savedOrder[0] = game.activeOrder[0];
            game.savedOrder[1] = game.activeOrder[1];
            game.savedOrder[2] = game.activeOrder[2];
            // Each existing unit is activated before the battle state is chosen, including when
            // the help or scripted branches below are taken.
            for (int k = 0; k < game.units.length; k++) {
                if (game.units[k] != null) {
                    game.units[k].activate();
                }
            }

            // The one-time help triggers are tested before the fixed story fights, and the first
            // match returns. state 63 is the default when nothing applies.
            if (GameState.flags[27] == 0 && GameState.chapter == 1 && GameState.step >= 3) {
                // The tutorial fight starts at stage 17 with the tutorial image loaded, and
                // finished stays unset on this path.
                game.renderer.tutorialImage = game.loader.loadImage("/image/common/tutorial");
                game.dialogText = game.source.loadText("tutorial_9");
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.scriptStep = 17;
                game.state = Battle.STATE_TUTORIAL_BATTLE;
            } else {
                // The help tip returns before the scripted fights are checked, and flags[29] is
                // not changed here, so this check alone does not stop it from repeating.
                if (GameState.flags[29] == 0 && GameState.chapter == 2 && GameState.step >= 5) {
                    game.dialogText = game.source.loadText("char_help_1");
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    game.state = Battle.STATE_BATTLE_TIP;
                    return;
                }

                // Each scripted fight fixes the leader and order, clears partyFlags for members
                // who sit out, and sets phase2 and selected; updateBattle sets the same pair for
                // the same area, chapter and step, and updateVictory raises the flags again.
                if (GameState.area == 4 && GameState.chapter == 2 && GameState.step == 3) {
                    game.leader = 0;
                    game.leaderPlace = 0;
                    game.orderPlace[0] = 0;
                    game.orderPlace[1] = 1;
                    game.orderPlace[2] = 2;
                    game.activeOrder[0] = 0;
                    game.activeOrder[1] = 1;
                    game.activeOrder[2] = 2;
                    // Only member 0 fights here; members 1 and 2 keep their flags at this point,
                    // except 1, which is cleared.
                    GameState.partyFlags[1] = 0;
                    game.phase2 = 0;
                    game.selected = 1;
                    game.finished = false;
                    game.state = Battle.STATE_SCRIPTED_BATTLE;
                    return;
                }

                if (GameState.area == 4 && GameState.chapter == 3 && GameState.step == 2) {
                    game.leader = 0;
                    game.leaderPlace = 0;
                    game.orderPlace[0] = 0;
                    game.orderPlace[1] = 1;
                    game.orderPlace[2] = 2;
                    game.activeOrder[0] = 0;
                    game.activeOrder[1] = 1;
                    game.activeOrder[2] = 2;
                    GameState.partyFlags[1] = 0;
                    GameState.partyFlags[2] = 0;
                    game.phase2 = 0;
                    game.selected = 2;
                    game.finished = false;
                    game.state = Battle.STATE_SCRIPTED_BATTLE;
                    return;
                }

                if (GameState.area == 11 && GameState.chapter == 2 && GameState.step == 22) {
                    System.out.println("!!!!!!!!!!!!!!!!");
                    game.leader = 1;
                    game.leaderPlace = 0;
                    game.orderPlace[0] = 1;
                    game.orderPlace[1] = 0;
                    game.orderPlace[2] = 2;
                    game.activeOrder[0] = 1;
                    game.activeOrder[1] = 0;
                    game.activeOrder[2] = 2;
                    GameState.partyFlags[0] = 0;
                    GameState.partyFlags[2] = 0;
                    game.phase2 = 1;
                    game.selected = 2;
                    game.finished = false;
                    game.state = Battle.STATE_SCRIPTED_BATTLE;
                    return;
                }

                if (GameState.area == 14 && GameState.chapter == 3 && GameState.step == 15) {
                    game.leader = 1;
                    game.leaderPlace = 0;
                    game.orderPlace[0] = 1;
                    game.orderPlace[1] = 0;
                    game.orderPlace[2] = 2;
                    game.activeOrder[0] = 1;
                    game.activeOrder[1] = 0;
                    game.activeOrder[2] = 2;
                    GameState.partyFlags[0] = 0;
                    GameState.partyFlags[2] = 0;
                    game.phase2 = 1;
                    game.selected = 3;
                    game.finished = false;
                    game.state = Battle.STATE_SCRIPTED_BATTLE;
                    return;
                }

                if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 1) {
                    game.leader = 2;
                    game.leaderPlace = 0;
                    // orderPlace maps each member to a place and activeOrder is its inverse:
                    // member 2 is in place 0, member 0 in place 1 and member 1 in place 2, so
                    // orderPlace is (1, 2, 0) and leaderPlace = orderPlace[2] = 0.
                    game.orderPlace[0] = 1;
                    game.orderPlace[1] = 2;
                    game.orderPlace[2] = 0;
                    game.activeOrder[0] = 2;
                    game.activeOrder[1] = 0;
                    game.activeOrder[2] = 1;
                    GameState.partyFlags[0] = 0;
                    GameState.partyFlags[1] = 0;
                    game.phase2 = 2;
                    game.selected = 4;
                    game.finished = false;
                    game.state = Battle.STATE_SCRIPTED_BATTLE;
                    return;
                }

                if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 2) {
                    game.leader = 1;
                    game.leaderPlace = 0;
                    game.orderPlace[0] = 1;
                    game.orderPlace[1] = 0;
                    game.orderPlace[2] = 2;
                    game.activeOrder[0] = 1;
                    game.activeOrder[1] = 0;
                    game.activeOrder[2] = 2;
                    GameState.partyFlags[0] = 0;
                    GameState.partyFlags[2] = 0;
                    game.phase2 = 1;
                    game.selected = 4;
                    game.finished = false;
                    game.state = Battle.STATE_SCRIPTED_BATTLE;
                    return;
                }

                if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 3) {
                    game.leader = 0;
                    game.leaderPlace = 0;
                    game.orderPlace[0] = 0;
                    game.orderPlace[1] = 1;
                    game.orderPlace[2] = 2;
                    game.activeOrder[0] = 0;
                    game.activeOrder[1] = 1;
                    game.activeOrder[2] = 2;
                    GameState.partyFlags[1] = 0;
                    GameState.partyFlags[2] = 0;
                    game.phase2 = 0;
                    game.selected = 3;
                    game.finished = false;
                    game.state = Battle.STATE_SCRIPTED_BATTLE;
                    return;
                }
                // Only this default path sets finished; every scripted path leaves it false.
                game.state = Battle.STATE_BATTLE;
                game.finished = true;
            }
        }
    }

    void updateBattle() {
        game.characters.update();
        game.renderer.drawBattle();
        boolean noUnitsLeft = true;
        // noUnitsLeft stays true only when every unit slot is null, so an empty array counts as
        // a finished battle. Units whose stats[4] is 21 are skipped but still count as present.
        for (int k = 0; k < game.units.length; k++) {
            if (game.units[k] != null) {
                noUnitsLeft = false;
                if (game.units[k].stats[4] != 21) {
                    game.rollUnitState(game.units[k]);
                }
            }
        }
        // lineCount alternates 0 and 1 on each battle tick.
        if (game.lineCount == 0) {
            game.lineCount = 1;
        } else {
            game.lineCount = 0;
        }
        // The end of battle is checked after the unit loop, so the frame for the closing tick has
        // already been drawn.
        if (noUnitsLeft) {
            game.finished = false;
            // code is set to 111 here; updateVictory sends the game to the reward state only when
            // code differs from 111 by the time the victory screen is left.
            game.code = 111;
            // These map, chapter and step triples must match updateEncounter and
            // updateVictory exactly, or the temporary party is not restored.
            if (GameState.area == 4 && GameState.chapter == 2 && GameState.step == 3) {
                // phase 1 marks a scripted fight, and updateVictory uses it to restore the saved
                // party; these fights award no experience or reward and play no victory sound.
                game.phase2 = 0;
                game.selected = 1;
                game.phase = 1;
            } else if (GameState.area == 4 && GameState.chapter == 3 && GameState.step == 2) {
                game.phase2 = 0;
                game.selected = 2;
                game.phase = 1;
            } else if (GameState.area == 11 && GameState.chapter == 2 && GameState.step == 22) {
                game.phase2 = 1;
                game.selected = 2;
                game.phase = 1;
            } else if (GameState.area == 14 && GameState.chapter == 3 && GameState.step == 15) {
                game.phase2 = 1;
                game.selected = 3;
                game.phase = 1;
            } else if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 1) {
                game.phase2 = 2;
                game.selected = 4;
                game.phase = 1;
            } else if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 2) {
                game.phase2 = 1;
                game.selected = 4;
                game.phase = 1;
            } else if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 3) {
                game.phase2 = 0;
                game.selected = 3;
                game.phase = 1;
            } else {
                // members counts every flagged member, while fighters leaves out those whose
                // memberState[k][0] is 7; the bonus depends on members and the split on fighters.
                int fighters = 0;
                int members = 0;
                for (int k = 0; k < 3; k++) {
                    if (GameState.partyFlags[k] == 1) {
                        members++;
                    }
                    if (GameState.partyFlags[k] == 1 && game.memberState[k][0] != 7) {
                        fighters++;
                    }
                }
                // Shared experience is scaled by party size: 1.5 times for two members and 2 times
                // for three. A battleExp of 100 with three members gives 200.
                if (members == 2) {
                    game.battleExp = (game.battleExp * 150) / 100;
                } else if (members == 3) {
                    game.battleExp = (game.battleExp * 200) / 100;
                }
                for (int k = 0; k < 3; k++) {
                    // The division runs only for a member that was itself counted in fighters, so
                    // fighters is at least 1 there.
                    if (GameState.partyFlags[k] == 1 && game.memberState[k][0] != 7) {
                        // Each living member gets battleExp / fighters, where fighters counts flagged
                        // members whose memberState is not 7. With 200 and two such members, each
                        // gets 100.
                        GameState.exp[k] += game.battleExp / fighters;
                        // The threshold is 10 * L * L + 2 * L: at level 3 it is 96. levelUp is
                        // called at most once per member per battle, even if the gain passes two
                        // thresholds.
                        if (GameState.exp[k] >= 10 * (GameState.level[k] * GameState.level[k])
                                + 2 * GameState.level[k]) {
                            game.levelUp(k);
                            // slots[k] = 1 marks a level-up; updateVictory checks slots[0] for the
                            // help text and resets all three slots to 111 on the other paths.
                            game.slots[k] = 1;
                        }
                    }
                }
                // rollVictoryReward runs after the experience loop, so it sees the levels after
                // any level-up.
                game.rollVictoryReward();
                game.phase = 0;
                game.playSound("/sound/victory.mid", false, 0);
            }
            // subState 0 starts the victory screen in its waiting mode.
            game.subState = 0;
            game.state = Battle.STATE_VICTORY;
        }
    }

    void updateVictory() {
        game.renderer.drawVictory();
        if (game.subState == 0) {
            // When subState is 0, active2 just toggles each tick, which blinks the OK prompt while
            // the screen waits for a key.
            if (game.active2) {
                game.active2 = false;
            } else {
                game.active2 = true;
            }
            game.finished = true;
        } else {
            // Each triple raises exactly the partyFlags that updateEncounter cleared for the same
            // area, chapter and step, and the saved leader and order are copied back after them.
            if (game.phase == 1) {
                if (GameState.area == 4 && GameState.chapter == 2 && GameState.step == 3) {
                    GameState.partyFlags[1] = 1;
                } else if (GameState.area == 4 && GameState.chapter == 3 && GameState.step == 2) {
                    GameState.partyFlags[1] = 1;
                    GameState.partyFlags[2] = 1;
                } else if (GameState.area == 11 && GameState.chapter == 2 && GameState.step == 22) {
                    GameState.partyFlags[0] = 1;
                    GameState.partyFlags[2] = 1;
                } else if (GameState.area == 14 && GameState.chapter == 3 && GameState.step == 15) {
                    GameState.partyFlags[0] = 1;
                    GameState.partyFlags[2] = 1;
                } else if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 1) {
                    GameState.partyFlags[0] = 1;
                    GameState.partyFlags[1] = 1;
                } else if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 2) {
                    GameState.partyFlags[0] = 1;
                    GameState.partyFlags[2] = 1;
                } else if (GameState.area == 24 && GameState.chapter == 6 && GameState.step == 3) {
                    GameState.partyFlags[1] = 1;
                    GameState.partyFlags[2] = 1;
                }
                game.leader = game.savedLeader;
                game.orderPlace[0] = game.savedOrderPlace[0];
                game.orderPlace[1] = game.savedOrderPlace[1];
                game.orderPlace[2] = game.savedOrderPlace[2];
                game.activeOrder[0] = game.savedOrder[0];
                game.activeOrder[1] = game.savedOrder[1];
                game.activeOrder[2] = game.savedOrder[2];
                // leaderPlace is rebuilt from the restored order, so classes must be restored before
                // it is read.
                game.leaderPlace = game.orderPlace[game.leader];
            }
            // All battle and selection counters return to 0 whichever path is taken below.
            game.subState = 0;
            game.walkStep = 0;
            game.phase = 0;
            game.phase2 = 0;
            game.selected = 0;
            game.battleStep = 0;
            game.battleTick = 0;
            // The level-up help is shown only when member 0 leveled; that path keeps slots as they
            // are and takes priority over the reward and field paths.
            if (GameState.flags[26] == 0 && game.slots[0] == 1) {
                game.dialogText = game.source.loadText("levelup_help");
                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                game.state = Battle.STATE_BATTLE_TIP;
            } else if (game.code != 111) {
                // 111 clears the level-up marks in all three slots before the reward screen.
                game.slots[0] = 111;
                game.slots[1] = 111;
                game.slots[2] = 111;
                game.state = Battle.STATE_REWARD;
            } else {
                // With code still 111 the game returns to play directly, with busy cleared.
                game.busy = false;
                game.slots[0] = 111;
                game.slots[1] = 111;
                game.slots[2] = 111;
                game.changeState(61, 5);
            }
        }
    }

    void updateIntro() {
        game.renderer.drawIntro();
        game.phase++;
        // The intro scroll ends when phase * 5 passes 195 + screenHeight: with a 320 px screen
        // that is phase 104 (520 > 515). Then phase restarts and nextState becomes 1.
        if (game.phase * 5 > 195 + game.renderer.screenHeight) {
            game.phase = 0;
            game.nextState = 1;
            game.playSound("/sound/intro_2.mid", true, 0);
        } else if (game.nextState == 1) {
            // nextState doubles as the intro's stage: stage 1 lasts until phase reaches 3, then
            // stage 2 starts.
            if (game.phase >= 3) {
                game.phase = 0;
                game.nextState = 2;
            }
        } else if (game.nextState == 2 && game.phase > 5) {
            // In stage 2 phase cycles 0..6, resetting when it passes 5, and the intro stays in
            // this loop.
            game.phase = 0;
        }

        game.finished = true;
    }

    void updateGameOver() {
        game.renderer.drawGameOver();
        game.phase++;
        // The first wait lasts until phase passes the longer screen side / 20: 320 / 20 = 16, so
        // 17 ticks. Then the preloaded images are freed and the three game over images loaded.
        if (game.phase2 == 0 && game.phase > Math.max(game.renderer.screenWidth, game.renderer.screenHeight) / 20) {
            game.phase = 0;
            game.loader.freeImages(game.renderer.preloadList);
            game.renderer.gameOverImages[0] = game.loader.loadImage("/image/action/game");
            game.renderer.gameOverImages[1] = game.loader.loadImage("/image/action/over");
            game.renderer.gameOverImages[2] = game.loader.loadImage("/image/action/game_over");
            game.phase2 = 1;
        } else if (game.phase2 == 1 && game.phase * 15 > game.renderer.screenWidth / 2) {
            // Stage 1 ends when phase * 15 passes half the width: with 240 px that is phase 9 (135
            // > 120).
            game.phase = 0;
            game.phase2 = 2;
        } else if (game.phase2 == 2 && game.phase > 9) {
            // Stage 2 keeps phase cycling 0..10, and the screen stays in game over.
            game.phase = 0;
        }
        game.finished = true;
    }

    void stepPrologue() {
        game.lineCount++;
        // Each stage waits a set number of ticks in lineCount and then starts a new action in
        // memberState[0][0]. Stages 1, 6, 13, 18, 20 and 23 are not advanced here.
        if (game.scriptStep == 0) {
            // lineCount rises before the check, so a limit of 8 means the stage ends on the ninth
            // call.
            if (game.lineCount > 8) {
                game.scriptStep++;
                game.lineCount = 0;
            }
        } else if (game.scriptStep != 1) {
            if (game.scriptStep == 2) {
                if (game.lineCount > 3) {
                    game.scriptStep++;
                    game.lineCount = 0;
                    // Setting memberState[0][0] picks the action handled in the switch below, and
                    // column 4 is zeroed so action 3 counts its steps from the start.
                    game.memberState[0][0] = 3;
                    game.memberState[0][4] = 0;
                }
            } else if (game.scriptStep == 3) {
                if (game.lineCount > 6) {
                    game.scriptStep++;
                    game.lineCount = 0;
                    game.memberState[0][0] = 1;
                    game.memberState[0][4] = 0;
                }
            } else if (game.scriptStep == 4) {
                if (game.lineCount > 8) {
                    game.scriptStep++;
                    game.lineCount = 0;
                    game.memberState[0][0] = 3;
                    game.memberState[0][4] = 0;
                }
            } else if (game.scriptStep == 5) {
                if (game.lineCount > 6) {
                    game.scriptStep++;
                    game.lineCount = 0;
                    // Stages that load a prologue text also zero phase and advance to a stage that
                    // this method does not advance.
                    game.dialogText = game.source.loadText("prologue_2");
                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                    game.phase = 0;
                }
            } else if (game.scriptStep != 6) {
                if (game.scriptStep == 7) {
                    if (game.lineCount > 3) {
                        game.scriptStep++;
                        game.lineCount = 0;
                        game.memberState[0][0] = 3;
                        game.memberState[0][4] = 0;
                    }
                } else if (game.scriptStep == 8) {
                    if (game.lineCount > 3) {
                        game.scriptStep++;
                        game.lineCount = 0;
                        game.memberState[0][0] = 1;
                        game.memberState[0][4] = 0;
                    }
                } else if (game.scriptStep == 9) {
                    if (game.lineCount > 7) {
                        game.scriptStep++;
                        game.lineCount = 0;
                        game.memberState[0][0] = 3;
                        game.memberState[0][4] = 0;
                    }
                } else if (game.scriptStep == 10) {
                    if (game.lineCount > 5) {
                        game.scriptStep++;
                        game.lineCount = 0;
                        game.memberState[0][0] = 3;
                        game.memberState[0][4] = 0;
                    }
                } else if (game.scriptStep == 11) {
                    if (game.lineCount > 10) {
                        game.scriptStep++;
                        game.lineCount = 0;
                        System.out.println("hehehehhehehe");
                        // Stage 11 places a unit in slot 0; the loop at the end of this method
                        // removes any unit whose stats[0] becomes 10 while scriptStep is below 14.
                        game.units[0] = new Sprite(22, 0, 0);
                        game.memberState[0][0] = 1;
                        game.memberState[0][4] = 0;
                    }
                } else if (game.scriptStep == 12) {
                    if (game.lineCount > 13) {
                        game.scriptStep++;
                        game.lineCount = 0;
                        // Action 0 leaves the member standing, with column 3 cycling through its
                        // four values below.
                        game.memberState[0][0] = 0;
                        game.memberState[0][4] = 0;
                        System.out.println("1111111111111111");
                        game.dialogText = game.source.loadText("prologue_3");
                        game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                        game.phase = 0;
                    }
                } else if (game.scriptStep != 13) {
                    if (game.scriptStep == 14) {
                        if (game.lineCount > 8) {
                            game.scriptStep++;
                            game.lineCount = 0;
                            game.memberState[0][0] = 1;
                            game.memberState[0][4] = 0;
                        }
                    } else if (game.scriptStep == 15) {
                        if (game.lineCount > 3) {
                            game.scriptStep++;
                            game.lineCount = 0;
                            game.memberState[0][0] = 8;
                            game.memberState[0][4] = 0;
                        }
                    } else if (game.scriptStep == 16) {
                        if (game.lineCount > 3) {
                            game.scriptStep++;
                            game.lineCount = 0;
                            game.memberState[0][0] = 2;
                            game.memberState[0][4] = 0;
                        }
                    } else if (game.scriptStep == 17) {
                        if (game.lineCount > 3) {
                            game.scriptStep++;
                            game.lineCount = 0;
                            game.memberState[0][0] = 8;
                            game.memberState[0][4] = 0;
                            game.dialogText = game.source.loadText("prologue_4");
                            game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                            System.out.println(new StringBuffer().append("text_page = ").append(game.dialogIndex).toString());
                            game.phase = 0;
                        }
                    } else if (game.scriptStep != 18) {
                        if (game.scriptStep == 19) {
                            if (game.lineCount > 2) {
                                game.scriptStep++;
                                game.lineCount = 0;
                                game.memberState[0][0] = 0;
                                game.memberState[0][4] = 0;
                                game.dialogText = game.source.loadText("prologue_5");
                                game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                                game.phase = 0;
                            }
                        } else if (game.scriptStep != 20) {
                            if (game.scriptStep == 21) {
                                if (game.lineCount > 2) {
                                    game.scriptStep++;
                                    game.lineCount = 0;
                                    // Action 9 alternates column 2 between 62 and 58 on each tick.
                                    game.memberState[0][0] = 9;
                                    game.memberState[0][4] = 0;
                                }
                            } else if (game.scriptStep == 22) {
                                if (game.lineCount > 10) {
                                    game.scriptStep++;
                                    game.lineCount = 0;
                                    game.dialogText = game.source.loadText("prologue_6");
                                    game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf('$') - 2, game.dialogText.lastIndexOf('$')).trim());
                                    game.phase = 0;
                                }
                            } else if (game.scriptStep != 23) {
                                // Stage 24 advances after four ticks to 25, the stage
                                // updatePrologue waits on to end the scene, and the dialog text is
                                // cleared.
                                if (game.scriptStep == 24 && game.lineCount > 3) {
                                    game.scriptStep++;
                                    game.lineCount = 0;
                                    game.phase = 0;
                                    game.dialogText = null;
                                }
                            }
                        }
                    }
                }
            }
        }

        // Only slot 0 runs in this loop, but slot + 1 is written in some branches, so memberState
        // needs at least two rows.
        for (byte slot = 0; slot < 1; slot++) {
            // poseOffset and memberEffect[slot][0] are reset on each tick before the action sets
            // its own pose values.
            game.poseOffset[slot] = 0;
            game.memberEffect[slot][0] = 99;
            switch (game.memberState[slot][0]) {
                // Column 3 cycles through -6, -8, -7, -5 and back to -6; any other value,
                // including -5, goes to -6.
                case 0: {
                    game.memberState[slot][1] = 0;
                    if (game.memberState[slot][3] == -6) {
                        game.memberState[slot][3] = -8;
                    } else if (game.memberState[slot][3] == -8) {
                        game.memberState[slot][3] = -7;
                    } else if (game.memberState[slot][3] == -7) {
                        game.memberState[slot][3] = -5;
                    } else {
                        game.memberState[slot][3] = -6;
                    }
                    break;
                }
                case 1:
                case 6: {
                    // Action 1 scrolls the battle by -10 and action 6 adds 10 to column 2; both
                    // use pose 1 and column 3 = -7.
                    if (game.memberState[slot][0] == 1) {
                        game.scrollBattle(-10);
                    } else {
                        game.memberState[slot][2] += 10;
                    }
                    game.memberState[slot][1] = 1;
                    game.memberState[slot][3] = -7;
                    break;
                }
                case 7:
                case 2: {
                    // Action 2 scrolls the battle by +10 and action 7 subtracts 10 from column 2;
                    // both use pose 8.
                    if (game.memberState[slot][0] == 2) {
                        game.scrollBattle(10);
                    } else {
                        game.memberState[slot][2] -= 10;
                    }
                    game.memberState[slot][1] = 8;
                    game.memberState[slot][3] = -7;
                    break;
                }
                case 3: {
                    // Column 4 counts the ticks of action 3: counts 1 to 4 scroll by -2, -3, -1
                    // and -1, and count 5 returns the member to action 0.
                    game.memberState[slot][4]++;
                    if (game.memberState[slot][4] == 1) {
                        game.scrollBattle(-2);
                        game.memberState[slot][1] = 2;
                        game.memberState[slot][3] = -7;
                    } else if (game.memberState[slot][4] == 2) {
                        game.scrollBattle(-3);
                        game.memberState[slot][1] = 3;
                        game.memberState[slot][3] = -7;
                    } else if (game.memberState[slot][4] == 3) {
                        game.scrollBattle(-1);
                        game.memberState[slot][1] = 3;
                        game.memberState[slot][3] = -7;
                        // At count 3 a skill starts only if none is running: stage 3 starts order
                        // 0, stages 11 and 14 order 2, stage 8 order 3 and stage 5 order 4. Any
                        // other case falls back to a direct partyAttack call.
                        if (game.skillTicks[slot] == 0 && game.scriptStep == 3) {
                            game.skillSprite[slot][3] = 0;
                            game.skillSprite[slot][1] = game.memberState[slot][2];
                            game.skillTicks[slot] = 1;
                            game.runningSkill[slot] = 0;
                        } else if (game.skillTicks[slot] == 0 && (game.scriptStep == 11 || game.scriptStep == 14)) {
                            game.memberState[slot + 1][2] = game.memberState[slot][2];
                            game.skillSprite[slot][3] = 0;
                            game.skillTicks[slot] = 1;
                            game.runningSkill[slot] = 2;
                        } else if (game.skillTicks[slot] == 0 && game.scriptStep == 8) {
                            game.skillSprite[slot][3] = 0;
                            game.skillSprite[slot][1] = game.memberState[slot][2];
                            game.skillTicks[slot] = 1;
                            game.runningSkill[slot] = 3;
                        } else if (game.skillTicks[slot] == 0 && game.scriptStep == 5) {
                            game.memberState[slot + 1][2] = game.memberState[slot][2];
                            game.skillSprite[slot][3] = 0;
                            game.skillTicks[slot] = 1;
                            game.runningSkill[slot] = 4;
                        } else {
                            game.partyAttack(0, 0, 15, 0, 0);
                        }
                    } else if (game.memberState[slot][4] == 4) {
                        game.scrollBattle(-1);
                        game.memberState[slot][1] = 3;
                        game.memberState[slot][3] = -7;
                    } else if (game.memberState[slot][4] == 5) {
                        game.memberState[slot][0] = 0;
                        game.memberState[slot][1] = 0;
                        game.memberState[slot][3] = -6;
                        game.memberState[slot][4] = 0;
                    }
                    break;
                }
                case 8: {
                    game.memberState[slot][1] = 9;
                    game.memberState[slot][3] = -6;
                    break;
                }
                case 9: {
                    game.memberState[slot][1] = 10;
                    if (game.memberState[slot][2] == 62) {
                        game.memberState[slot][2] = 58;
                        game.memberState[slot][3] = 14;
                    } else {
                        game.memberState[slot][2] = 62;
                        game.memberState[slot][3] = 11;
                    }
                    break;
                }
            }
            // Order 0 counts skillTicks from 1 and clears it at 15, so the effect moves on 13
            // ticks; the frame alternates 6 and 7 and the position grows by 15 per tick.
            if (game.skillTicks[slot] != 0 && game.runningSkill[slot] == 0) {
                game.skillTicks[slot]++;
                if (game.skillTicks[slot] % 2 == 0) {
                    game.skillSprite[slot][0] = 6;
                } else {
                    game.skillSprite[slot][0] = 7;
                }
                game.skillSprite[slot][1] += 15;
                game.skillSprite[slot][2] = 0;
                if (game.skillTicks[slot] >= 15) {
                    game.skillSprite[slot][1] = 0;
                    game.skillTicks[slot] = 0;
                } else {
                    // A unit is hit when stats[2] minus the effect position lies in (-20, -5]:
                    // with the effect at 75 and column 3 at 0, a unit at 60 gives -15 and is hit.
                    for (int i = 0; i < game.units.length; i++) {
                        if (game.units[i] != null && game.units[i].stats[0] != 7
                                && game.units[i].stats[2] - (game.skillSprite[slot][1] + game.skillSprite[slot][3]) <= -5
                                && game.units[i].stats[2] - (game.skillSprite[slot][1] + game.skillSprite[slot][3]) > -20) {
                            game.partyAttack(0, i, 3, 3, 3);
                        }
                    }
                }
            } else if (game.skillTicks[slot] != 0 && game.runningSkill[slot] == 2) {
                // Order 2 places the effect 30 px past the first unit whose stats[0] is not 7,
                // alternating frames 10 and 11.
                game.skillTicks[slot]++;
                for (int i = 0; i < game.units.length; i++) {
                    if (game.units[i] != null && game.units[i].stats[0] != 7) {
                        game.skillSprite[slot][1] = game.units[i].stats[2] + 30;
                        break;
                    }
                }
                game.skillSprite[slot][2] = 0;
                if (game.skillSprite[slot][0] == 10) {
                    game.skillSprite[slot][0] = 11;
                } else {
                    game.skillSprite[slot][0] = 10;
                }
                // The counter is raised before this check from a start of 1, so hits land when it
                // reads 3, 5, 7 and 9, and the effect ends at 10. In stage 11, stats[8] of every
                // unit is zeroed before each hit.
                if (game.skillTicks[slot] == 1 || game.skillTicks[slot] == 3 || game.skillTicks[slot] == 5
                        || game.skillTicks[slot] == 7 || game.skillTicks[slot] == 9) {
                    if (game.scriptStep == 11) {
                        for (int i = 0; i < game.units.length; i++) {
                            if (game.units[i] != null) {
                                game.units[i].stats[8] = 0;
                            }
                        }
                    }
                    game.partyAttack(1, 1, 3, 4, 5);
                } else if (game.skillTicks[slot] == 10) {
                    game.skillSprite[slot][1] = 0;
                    game.skillTicks[slot] = 0;
                }
            } else if (game.skillTicks[slot] != 0 && game.runningSkill[slot] == 3) {
                // Order 3 moves 20 px on even ticks and 3 px on odd ones; frame 99 marks the short
                // hold after a hit.
                game.skillTicks[slot]++;
                if (game.skillSprite[slot][0] == 99) {
                    if (game.skillTicks[slot] > 4) {
                        game.skillSprite[slot][0] = 0;
                        game.skillSprite[slot][1] = 0;
                        game.skillTicks[slot] = 0;
                    }
                } else {
                    if (game.skillTicks[slot] % 2 == 0) {
                        game.skillSprite[slot][0] = 4;
                        game.skillSprite[slot][1] += 20;
                    } else {
                        game.skillSprite[slot][0] = 5;
                        game.skillSprite[slot][1] += 3;
                    }
                    game.skillSprite[slot][2] = 2;
                    // Order 3 runs while skillTicks is below speed * 2, and a hit switches it to the 99
                    // state, which ends 4 ticks later.
                    if (game.skillTicks[slot] < game.speed * 2) {
                        // Only the first unit in index order that lies more than 10 px behind the
                        // effect is hit, and the loop stops there.
                        for (int i = 0; i < game.units.length; i++) {
                            if (game.units[i] != null && game.units[i].stats[0] != 7
                                    && game.units[i].stats[2] - (game.skillSprite[slot][1] + game.skillSprite[slot][3]) < -10) {
                                game.partyAttack(1, i, 3, 3, 2);
                                game.skillSprite[slot][0] = 99;
                                game.skillSprite[slot][1] += 15;
                                game.skillTicks[slot] = 1;
                                break;
                            }
                        }
                    } else {
                        game.skillSprite[slot][1] = 0;
                        game.skillTicks[slot] = 0;
                    }
                }
            } else if (game.skillTicks[slot] != 0 && game.runningSkill[slot] == 4) {
                // Order 4 shows frame 12 at position 0, hits once when the counter reads 5, and
                // ends at 10; stage 5 zeroes stats[8] of every unit before the hit.
                game.skillTicks[slot]++;
                game.skillSprite[slot][0] = 12;
                game.skillSprite[slot][1] = 0;
                game.skillSprite[slot][2] = 0;
                if (game.skillTicks[slot] == 5) {
                    if (game.scriptStep == 5) {
                        for (int i = 0; i < game.units.length; i++) {
                            if (game.units[i] != null) {
                                game.units[i].stats[8] = 0;
                            }
                        }
                    }
                    game.partyAttack(1, 1, 3, 5, 4);
                } else if (game.skillTicks[slot] == 10) {
                    game.skillSprite[slot][1] = 0;
                    game.skillTicks[slot] = 0;
                }
            }
        }

        // Every unit is updated each tick, and its skill runs only while shotTicks is nonzero.
        for (int k = 0; k < game.units.length; k++) {
            if (game.units[k] != null) {
                game.characters.updateUnit(game.units[k], k);
                if (game.units[k].shotTicks != 0) {
                    game.characters.updateUnitSkill(game.units[k], k, game.units[k].shotKind);
                }
                // Before stage 14 a unit whose stats[0] becomes 10 is removed from its slot, and
                // System.gc is requested right after.
                if (game.units[k].stats[0] == 10 && game.scriptStep < 14) {
                    game.units[k] = null;
                    System.gc();
                }
            }
        }

    }

}

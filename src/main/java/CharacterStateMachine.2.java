// Steps the player character (actor 0) through one frame of its current state:
// animation frame, position, weapon and effect sprites, and the hits it deals.
public class CharacterStateMachine {
    Battle game;

    void updatePlayer() {
        game.knockback[0] = 0;
        game.weapon[0] = 99;
        game.effect[0] = 99;
        game.overlay[0][0] = 99;
        state: switch (game.actors[0][0]) {
            // standing; closes in on the target until it is in range
            case 0:
                {
                    if (game.gameMode == 104 && game.targetIndex == 0) {
                        if (game.stage == 9) {
                            if (game.chargeLevel[0] == 1) {
                                game.promptState = 1;
                            } else {
                                game.promptState = 0;
                            }
                        } else if (game.stage == 11) {
                            game.promptState = game.chargeLevel[0];
                        } else if (game.promptHold == 0) {
                            game.promptState = 0;
                            game.promptTimer = 0;
                        }
                    }
                    game.actors[0][1] = 0;
                    if (game.actors[0][3] == -7) {
                        game.actors[0][3] = -8;
                    } else {
                        game.actors[0][3] = -7;
                    }
                    if (game.targetIndex != 0) {
                        int distance = game.actors[0][2] - game.actors[game.targetIndex][2];
                        if (game.lane[0] == 0) {
                            if (game.lane[game.targetIndex] == 1) {
                                if (distance < 35) {
                                    if (game.isBlocked(0)) {
                                        game.halt(0, false);
                                        break;
                                    }
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 3;
                                    break;
                                }
                                if (distance > 35) {
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 2;
                                    break;
                                }
                                game.halt(0, false);
                                break;
                            }
                            if (game.lane[game.targetIndex] == 2) {
                                if (distance < 70) {
                                    if (game.isBlocked(0)) {
                                        game.halt(0, false);
                                        break;
                                    }
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 3;
                                    break;
                                }
                                if (distance > 70) {
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 2;
                                    break;
                                }
                                game.halt(0, false);
                            }
                            break;
                        }
                        if (game.lane[0] == 1) {
                            if (game.lane[game.targetIndex] == 0) {
                                if (distance < -35) {
                                    if (game.isBlocked(0)) {
                                        game.halt(0, false);
                                        break;
                                    }
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 3;
                                    break;
                                }
                                if (distance > -35) {
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 2;
                                    break;
                                }
                                game.halt(0, false);
                                break;
                            }
                            if (game.lane[game.targetIndex] == 2) {
                                if (distance < 35) {
                                    if (game.isBlocked(0)) {
                                        game.halt(0, false);
                                        break;
                                    }
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 3;
                                    break;
                                }
                                if (distance > 35) {
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 2;
                                    break;
                                }
                                game.halt(0, false);
                            }
                            break;
                        }
                        if (game.lane[0] == 2) {
                            if (game.lane[game.targetIndex] == 0) {
                                if (distance < -70) {
                                    if (game.isBlocked(0)) {
                                        game.halt(0, false);
                                        break;
                                    }
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 3;
                                    break;
                                }
                                if (distance > -70) {
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 2;
                                    break;
                                }
                                game.halt(0, false);
                                break;
                            }
                            if (game.lane[game.targetIndex] == 1) {
                                if (distance < -35) {
                                    if (game.isBlocked(0)) {
                                        game.halt(0, false);
                                        break;
                                    }
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 3;
                                    break;
                                }
                                if (distance > -35) {
                                    game.actors[0][0] = 1;
                                    game.actors[0][5] = 2;
                                    break;
                                }
                                game.halt(0, false);
                            }
                        }
                    }
                    break;
                }
            // walking
            case 1:
                {
                    if (game.gameMode == 104 && game.targetIndex == 0 && game.stage != 1 && game.stage != 3) {
                        game.promptState = 0;
                        game.promptTimer = 0;
                    }
                    game.actors[0][3] = 0;
                    if (game.actors[0][5] == 2) {
                        if (game.targetIndex == 0) {
                            game.scroll(6);
                        } else {
                            game.actors[0][2] -= 6;
                        }
                    } else if (game.actors[0][5] == 3 && !game.isBlocked(0)) {
                        if (game.targetIndex == 0) {
                            game.scroll(-6);
                        } else {
                            game.actors[0][2] += 6;
                        }
                    }
                    game.actors[0][4]++;
                    if (game.targetIndex != 0) {
                        int distance = game.actors[0][2] - game.actors[game.targetIndex][2];
                        if (game.lane[0] == 0) {
                            if (game.lane[game.targetIndex] == 1) {
                                if (distance > 29 && distance < 41) {
                                    game.actors[0][2] = 60;
                                }
                            } else if (game.lane[game.targetIndex] == 2 && distance > 64 && distance < 76) {
                                game.actors[0][2] = 60;
                            }
                        } else if (game.lane[0] == 1) {
                            if (game.lane[game.targetIndex] == 0) {
                                if (distance > -41 && distance < -29) {
                                    game.actors[0][2] = 25;
                                }
                            } else if (game.lane[game.targetIndex] == 2 && distance > 29 && distance < 41) {
                                game.actors[0][2] = 25;
                            }
                        } else if (game.lane[0] == 2) {
                            if (game.lane[game.targetIndex] == 0) {
                                if (distance > -76 && distance < -64) {
                                    game.actors[0][2] = -10;
                                }
                            } else if (game.lane[game.targetIndex] == 1 && distance > -41 && distance < -29) {
                                game.actors[0][2] = -10;
                            }
                        }
                        if (game.actors[0][2] == 60 - 35 * game.lane[0]) {
                            game.actors[0][4] = 0;
                            game.actors[0][0] = 0;
                        }
                    }
                    if (game.actors[0][4] == 4) {
                        game.actors[0][4] = 0;
                        game.actors[0][0] = 0;
                    }
                    if (game.actors[0][4] % 2 == 0) {
                        if (GameState.settings[0] == 1 && game.targetIndex == 0) {
                            game.playEffect(16);
                        }
                        game.actors[0][1] = 2;
                        break;
                    }
                    game.actors[0][1] = game.actors[0][4];
                    break;
                }
            // running
            case 2:
                game.overlay[0][0] = 0;
                if (game.runPhase == 2) {
                    game.actors[0][1] = 0;
                    game.actors[0][3] = -7;
                    if (game.actors[0][5] == 2) {
                        if (game.targetIndex == 0) {
                            game.scroll(4);
                        } else {
                            game.actors[0][2] -= 4;
                        }
                    } else if (game.actors[0][5] == 3 && !game.isBlocked(0)) {
                        if (game.targetIndex == 0) {
                            game.scroll(-4);
                        } else {
                            game.actors[0][2] += 4;
                        }
                    }
                    game.actors[0][4]++;
                    if (game.actors[0][4] == 3) {
                        game.runPhase = 0;
                        game.actors[0][4] = 0;
                        game.actors[0][0] = 0;
                        game.readyFlags[0] = true;
                    }
                    break;
                }
                game.actors[0][3] = 0;
                if (game.actors[0][5] == 2) {
                    if (game.targetIndex == 0) {
                        game.scroll(15);
                    } else {
                        game.actors[0][2] -= 15;
                    }
                    if (game.actors[0][1] == 7) {
                        game.actors[0][1] = 8;
                    } else {
                        game.actors[0][1] = 7;
                    }
                } else if (game.actors[0][5] == 3) {
                    if (!game.isBlocked(0)) {
                        if (game.targetIndex == 0) {
                            game.scroll(-15);
                        } else {
                            game.actors[0][2] += 15;
                        }
                    }
                    if (game.actors[0][1] == 5) {
                        game.actors[0][1] = 6;
                    } else {
                        game.actors[0][1] = 5;
                    }
                }
                if (game.targetIndex == 0) {
                    game.playEffect(16);
                }
                if (game.stepToggle) {
                    game.stepToggle = false;
                } else {
                    game.stepToggle = true;
                }
                if (game.targetIndex != 0) {
                    game.runPhase = 2;
                    game.readyFlags[0] = false;
                }
                break;
            // attacking; actors[0][6] selects the move, equipment[30][0] the weapon kind
            case 3:
                game.actors[0][4]++;
                switch (game.actors[0][6]) {
                    case 0:
                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                            if (game.actors[0][4] == 1) {
                                if (!game.isBlocked(0)) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-8);
                                    } else {
                                        game.actors[0][2] += 8;
                                    }
                                }
                                game.overlay[0][0] = 20;
                                game.overlay[0][1] = 0;
                                game.overlay[0][2] = 0;
                                game.actors[0][1] = 18;
                                game.actors[0][3] = 0;
                                break state;
                            }
                            if (game.actors[0][4] == 2) {
                                if (!game.isBlocked(0)) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-8);
                                    } else {
                                        game.actors[0][2] += 8;
                                    }
                                }
                                game.overlay[0][0] = 21;
                                game.overlay[0][1] = -17;
                                game.overlay[0][2] = 0;
                                game.actors[0][1] = 19;
                                game.actors[0][3] -= 30;
                                if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                    game.weapon[0] = 6;
                                    game.weapon[1] = -14;
                                    game.weapon[2] = -8;
                                    break state;
                                }
                                game.weapon[0] = 6;
                                game.weapon[1] = -19;
                                game.weapon[2] = -6;
                                break state;
                            }
                            if (game.actors[0][4] == 3) {
                                if (!game.isBlocked(0)) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-8);
                                    } else {
                                        game.actors[0][2] += 8;
                                    }
                                }
                                game.overlay[0][0] = 22;
                                game.overlay[0][1] = -35;
                                game.overlay[0][2] = 0;
                                game.actors[0][1] = 20;
                                if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                    game.weapon[0] = 7;
                                    game.weapon[1] = 6;
                                    game.weapon[2] = 5;
                                } else {
                                    game.weapon[0] = 7;
                                    game.weapon[1] = 10;
                                    game.weapon[2] = 12;
                                }
                                game.effect[0] = 5;
                                game.effect[1] = 16;
                                game.effect[2] = 3;
                                game.playEffect(1);
                                game.dealDamage(0, 0, 8, 0, 0);
                                break state;
                            }
                            if (game.actors[0][4] == 4) {
                                if (!game.isBlocked(0)) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-8);
                                    } else {
                                        game.actors[0][2] += 8;
                                    }
                                }
                                game.actors[0][1] = 20;
                                game.actors[0][3] += 10;
                                if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                    game.weapon[0] = 7;
                                    game.weapon[1] = 6;
                                    game.weapon[2] = 5;
                                    break state;
                                }
                                game.weapon[0] = 7;
                                game.weapon[1] = 10;
                                game.weapon[2] = 12;
                                break state;
                            }
                            if (game.actors[0][4] != 5 && game.actors[0][4] != 6) {
                                if (game.actors[0][4] == 7) {
                                    game.actors[0][0] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][4] = 0;
                                    game.actors[0][6] = 0;
                                    game.readyFlags[0] = true;
                                }
                                break state;
                            }
                            game.actors[0][1] = 18;
                            if (game.actors[0][4] == 5) {
                                if (!game.isBlocked(0)) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-8);
                                    } else {
                                        game.actors[0][2] += 8;
                                    }
                                }
                                game.actors[0][3] += 20;
                            }
                            break state;
                        }
                        if (game.actors[0][4] == 1) {
                            if (!game.isBlocked(0)) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-8);
                                } else {
                                    game.actors[0][2] += 8;
                                }
                            }
                            game.actors[0][1] = 21;
                            game.actors[0][3] = 0;
                            game.weapon[0] = 2;
                            game.weapon[1] = 30;
                            game.weapon[2] = -15;
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            if (!game.isBlocked(0)) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-8);
                                } else {
                                    game.actors[0][2] += 8;
                                }
                            }
                            game.actors[0][1] = 22;
                            game.weapon[0] = 5;
                            game.weapon[1] = -30;
                            game.weapon[2] = -12;
                            break state;
                        }
                        if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5) {
                            if (game.actors[0][4] != 6 && game.actors[0][4] != 7) {
                                if (game.actors[0][4] == 8) {
                                    game.actors[0][0] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][4] = 0;
                                    game.actors[0][6] = 0;
                                    game.readyFlags[0] = true;
                                }
                                break state;
                            }
                            game.actors[0][1] = 18;
                            break state;
                        }
                        if (!game.isBlocked(0)) {
                            if (game.targetIndex == 0) {
                                game.scroll(-8);
                            } else {
                                game.actors[0][2] += 8;
                            }
                        }
                        game.actors[0][1] = 6;
                        game.knockback[0] = 8;
                        game.weapon[0] = 6;
                        game.weapon[1] = 28;
                        game.weapon[2] = -17;
                        if (game.actors[0][4] == 3) {
                            game.overlay[0][0] = 20;
                            game.overlay[0][1] = -10;
                            game.overlay[0][2] = 0;
                            game.effect[0] = 3;
                            game.effect[1] = 38;
                            game.effect[2] = 12;
                            game.playEffect(1);
                            break state;
                        }
                        if (game.actors[0][4] == 4) {
                            game.overlay[0][0] = 21;
                            game.overlay[0][1] = -23;
                            game.overlay[0][2] = 0;
                            game.effect[0] = 4;
                            game.effect[1] = 31;
                            game.effect[2] = -12;
                            game.dealDamage(0, 0, 12, 2, 0);
                            break state;
                        }
                        if (game.actors[0][4] == 5) {
                            game.overlay[0][0] = 22;
                            game.overlay[0][1] = -33;
                            game.overlay[0][2] = 0;
                        }
                        break state;
                    case 1:
                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                            if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                if (game.actors[0][4] == 1) {
                                    game.playEffect(1);
                                    if (game.targetIndex == 0) {
                                        game.scroll(-2);
                                    } else {
                                        game.actors[0][2] += 2;
                                    }
                                    game.actors[0][1] = 14;
                                    game.actors[0][3] = 0;
                                    game.weapon[0] = 0;
                                    game.weapon[1] = 14;
                                    game.weapon[2] = -13;
                                    game.effect[0] = 0;
                                    game.effect[1] = 14;
                                    game.effect[2] = -23;
                                    game.dealDamage(0, 0, 3, 0, 0);
                                    break state;
                                }
                                if (game.actors[0][4] == 2) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-2);
                                    } else {
                                        game.actors[0][2] += 2;
                                    }
                                    game.actors[0][1] = 13;
                                    game.weapon[0] = 1;
                                    game.weapon[1] = -22;
                                    game.weapon[2] = -4;
                                    game.effect[0] = 1;
                                    game.effect[1] = 12;
                                    game.effect[2] = -5;
                                    game.readyFlags[0] = true;
                                    break state;
                                }
                                if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5 && game.actors[0][4] != 6) {
                                    break state;
                                }
                                game.actors[0][1] = 13;
                                game.weapon[0] = 1;
                                game.weapon[1] = -22;
                                game.weapon[2] = -4;
                                if (game.actors[0][4] == 6) {
                                    game.actors[0][4] = 0;
                                    game.actors[0][0] = 0;
                                    game.actors[0][6] = 0;
                                    if (game.gameMode == 104 && game.targetIndex == 0) {
                                        game.promptState = 0;
                                        game.promptTimer = 0;
                                    }
                                }
                                break state;
                            }
                            if (game.actors[0][4] == 1) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-2);
                                } else {
                                    game.actors[0][2] += 2;
                                }
                                game.actors[0][1] = 14;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 0;
                                game.weapon[1] = 20;
                                game.weapon[2] = -14;
                                game.effect[0] = 0;
                                game.effect[1] = 14;
                                game.effect[2] = -23;
                                game.playEffect(1);
                                break state;
                            }
                            if (game.actors[0][4] == 2) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-2);
                                } else {
                                    game.actors[0][2] += 2;
                                }
                                game.actors[0][1] = 13;
                                game.weapon[0] = 1;
                                game.weapon[1] = -23;
                                game.weapon[2] = -2;
                                game.effect[0] = 1;
                                game.effect[1] = 12;
                                game.effect[2] = -5;
                                game.dealDamage(0, 0, 3, 0, 0);
                                break state;
                            }
                            if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5 && game.actors[0][4] != 6
                                    && game.actors[0][4] != 7) {
                                break state;
                            }
                            game.actors[0][1] = 13;
                            game.weapon[0] = 1;
                            game.weapon[1] = -23;
                            game.weapon[2] = -2;
                            if (game.actors[0][4] == 3) {
                                game.readyFlags[0] = true;
                                break state;
                            }
                            if (game.actors[0][4] == 7) {
                                game.actors[0][4] = 0;
                                game.actors[0][0] = 0;
                                game.actors[0][6] = 0;
                                if (game.gameMode == 104 && game.targetIndex == 0) {
                                    game.promptState = 0;
                                    game.promptTimer = 0;
                                }
                            }
                            break state;
                        }
                        if (game.actors[0][4] == 1) {
                            game.actors[0][1] = 13;
                            game.actors[0][3] = 0;
                            game.weapon[0] = 1;
                            game.weapon[1] = 10;
                            game.weapon[2] = 0;
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            game.playEffect(1);
                            if (game.targetIndex == 0) {
                                game.scroll(-2);
                            } else {
                                game.actors[0][2] += 2;
                            }
                            game.actors[0][1] = 14;
                            game.weapon[0] = 8;
                            game.weapon[1] = 2;
                            game.weapon[2] = -17;
                            game.effect[0] = 0;
                            game.effect[1] = 40;
                            game.effect[2] = -13;
                            game.dealDamage(0, 0, 13, 0, 0);
                            break state;
                        }
                        if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5 && game.actors[0][4] != 6 && game.actors[0][4] != 7) {
                            break state;
                        }
                        game.actors[0][1] = 14;
                        game.weapon[0] = 8;
                        game.weapon[1] = 2;
                        game.weapon[2] = -17;
                        if (game.actors[0][4] == 3) {
                            game.readyFlags[0] = true;
                            break state;
                        }
                        if (game.actors[0][4] == 7) {
                            game.actors[0][4] = 0;
                            game.actors[0][0] = 0;
                            game.actors[0][6] = 0;
                            if (game.gameMode == 104 && game.targetIndex == 0) {
                                game.promptState = 0;
                                game.promptTimer = 0;
                            }
                        }
                        break state;
                    case 2:
                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                            if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                if (game.actors[0][4] == 1) {
                                    game.playEffect(1);
                                    if (game.targetIndex == 0) {
                                        game.scroll(-2);
                                    } else {
                                        game.actors[0][2] += 2;
                                    }
                                    game.actors[0][1] = 14;
                                    game.weapon[0] = 2;
                                    game.weapon[1] = 17;
                                    game.weapon[2] = -2;
                                    game.effect[0] = 2;
                                    game.effect[1] = 16;
                                    game.effect[2] = 6;
                                    game.dealDamage(0, 0, 5, 0, 0);
                                    break state;
                                }
                                if (game.actors[0][4] == 2) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-2);
                                    } else {
                                        game.actors[0][2] += 2;
                                    }
                                    game.actors[0][1] = 15;
                                    game.weapon[0] = 3;
                                    game.weapon[1] = -7;
                                    game.weapon[2] = -29;
                                    game.effect[0] = 3;
                                    game.effect[1] = 18;
                                    game.effect[2] = -17;
                                    game.readyFlags[0] = true;
                                    break state;
                                }
                                if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5 && game.actors[0][4] != 6) {
                                    if (game.actors[0][4] == 7) {
                                        game.actors[0][4] = 0;
                                        game.actors[0][0] = 0;
                                        game.actors[0][1] = 0;
                                        game.actors[0][3] = -7;
                                        game.actors[0][4] = 0;
                                        game.actors[0][6] = 0;
                                        if (game.gameMode == 104 && game.targetIndex == 0) {
                                            game.promptState = 0;
                                            game.promptTimer = 0;
                                        }
                                    }
                                    break state;
                                }
                                game.actors[0][1] = 15;
                                game.weapon[0] = 3;
                                game.weapon[1] = -7;
                                game.weapon[2] = -29;
                                break state;
                            }
                            if (game.actors[0][4] == 1) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-2);
                                } else {
                                    game.actors[0][2] += 2;
                                }
                                game.actors[0][1] = 14;
                                game.weapon[0] = 2;
                                game.weapon[1] = 22;
                                game.weapon[2] = 0;
                                game.effect[0] = 2;
                                game.effect[1] = 16;
                                game.effect[2] = 6;
                                game.playEffect(1);
                                break state;
                            }
                            if (game.actors[0][4] == 2) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-2);
                                } else {
                                    game.actors[0][2] += 2;
                                }
                                game.actors[0][1] = 15;
                                game.weapon[0] = 3;
                                game.weapon[1] = -4;
                                game.weapon[2] = -31;
                                game.effect[0] = 3;
                                game.effect[1] = 18;
                                game.effect[2] = -17;
                                game.dealDamage(0, 0, 5, 0, 0);
                                break state;
                            }
                            if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5 && game.actors[0][4] != 6) {
                                if (game.actors[0][4] == 7) {
                                    game.actors[0][4] = 0;
                                    game.actors[0][0] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][4] = 0;
                                    game.actors[0][6] = 0;
                                    if (game.gameMode == 104 && game.targetIndex == 0) {
                                        game.promptState = 0;
                                        game.promptTimer = 0;
                                    }
                                }
                                break state;
                            }
                            game.actors[0][1] = 15;
                            game.weapon[0] = 3;
                            game.weapon[1] = -4;
                            game.weapon[2] = -31;
                            if (game.actors[0][4] == 3) {
                                game.readyFlags[0] = true;
                            }
                            break state;
                        }
                        if (game.actors[0][4] == 1) {
                            game.actors[0][1] = 16;
                            game.weapon[0] = 3;
                            game.weapon[1] = -4;
                            game.weapon[2] = -18;
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            game.playEffect(1);
                            if (game.targetIndex == 0) {
                                game.scroll(-2);
                            } else {
                                game.actors[0][2] += 2;
                            }
                            game.actors[0][1] = 17;
                            game.weapon[0] = 4;
                            game.weapon[1] = 17;
                            game.weapon[2] = 8;
                            game.effect[0] = 6;
                            game.effect[1] = 41;
                            game.effect[2] = 7;
                            game.dealDamage(0, 0, 13, 0, 0);
                            break state;
                        }
                        if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5 && game.actors[0][4] != 6) {
                            if (game.actors[0][4] == 7) {
                                game.actors[0][4] = 0;
                                game.actors[0][0] = 0;
                                game.actors[0][1] = 0;
                                game.actors[0][3] = -7;
                                game.actors[0][4] = 0;
                                game.actors[0][6] = 0;
                                if (game.gameMode == 104 && game.targetIndex == 0) {
                                    game.promptState = 0;
                                    game.promptTimer = 0;
                                }
                            }
                            break state;
                        }
                        game.actors[0][1] = 17;
                        game.weapon[0] = 4;
                        game.weapon[1] = 17;
                        game.weapon[2] = 8;
                        if (game.actors[0][4] == 3) {
                            game.readyFlags[0] = true;
                        }
                        break state;
                    case 3:
                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                            if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                if (game.actors[0][4] == 1) {
                                    game.actors[0][1] = 16;
                                    game.actors[0][3] = 0;
                                    game.weapon[0] = 4;
                                    game.weapon[1] = -26;
                                    game.weapon[2] = -28;
                                    break state;
                                }
                                if (game.actors[0][4] == 2) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-2);
                                    } else {
                                        game.actors[0][2] += 2;
                                    }
                                    game.actors[0][1] = 17;
                                    game.knockback[0] = 7;
                                    game.weapon[0] = 5;
                                    game.weapon[1] = -3;
                                    game.weapon[2] = 8;
                                    game.effect[0] = 4;
                                    game.effect[1] = 24;
                                    game.effect[2] = 8;
                                    game.playEffect(1);
                                    game.dealDamage(0, 0, 15, 0, 0);
                                    game.readyFlags[0] = true;
                                    break state;
                                }
                                if (game.actors[0][4] == 3) {
                                    game.actors[0][1] = 17;
                                    game.knockback[0] = 7;
                                    game.weapon[0] = 5;
                                    game.weapon[1] = -3;
                                    game.weapon[2] = 8;
                                    break state;
                                }
                                if (game.actors[0][4] != 4 && game.actors[0][4] != 5) {
                                    if (game.actors[0][4] == 6) {
                                        game.actors[0][4] = 0;
                                        game.actors[0][0] = 0;
                                        game.actors[0][1] = 0;
                                        game.actors[0][3] = -7;
                                        game.actors[0][6] = 0;
                                        if (game.gameMode == 104 && game.targetIndex == 0) {
                                            game.promptState = 0;
                                            game.promptTimer = 0;
                                        }
                                    }
                                    break state;
                                }
                                game.actors[0][1] = 17;
                                game.knockback[0] = 7;
                                game.weapon[0] = 5;
                                game.weapon[1] = -3;
                                game.weapon[2] = 8;
                                break state;
                            }
                            if (game.actors[0][4] == 1) {
                                game.actors[0][1] = 16;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 4;
                                game.weapon[1] = -24;
                                game.weapon[2] = -24;
                                break state;
                            }
                            if (game.actors[0][4] == 2) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-2);
                                } else {
                                    game.actors[0][2] += 2;
                                }
                                game.actors[0][1] = 17;
                                game.knockback[0] = 7;
                                game.weapon[0] = 5;
                                game.weapon[1] = 0;
                                game.weapon[2] = 16;
                                game.effect[0] = 4;
                                game.effect[1] = 24;
                                game.effect[2] = 8;
                                game.playEffect(1);
                                game.dealDamage(0, 0, 15, 0, 0);
                                break state;
                            }
                            if (game.actors[0][4] == 3) {
                                game.actors[0][1] = 17;
                                game.knockback[0] = 7;
                                game.weapon[0] = 5;
                                game.weapon[1] = 0;
                                game.weapon[2] = 16;
                                game.readyFlags[0] = true;
                                break state;
                            }
                            if (game.actors[0][4] != 4 && game.actors[0][4] != 5) {
                                if (game.actors[0][4] == 6) {
                                    game.actors[0][4] = 0;
                                    game.actors[0][0] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][6] = 0;
                                    if (game.gameMode == 104 && game.targetIndex == 0) {
                                        game.promptState = 0;
                                        game.promptTimer = 0;
                                    }
                                }
                                break state;
                            }
                            game.actors[0][1] = 17;
                            game.knockback[0] = 7;
                            game.weapon[0] = 5;
                            game.weapon[1] = 0;
                            game.weapon[2] = 16;
                            break state;
                        }
                        if (game.actors[0][4] == 1) {
                            game.actors[0][1] = 13;
                            game.actors[0][3] = 0;
                            game.weapon[0] = 1;
                            game.weapon[1] = 10;
                            game.weapon[2] = 0;
                            game.playEffect(1);
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            if (game.targetIndex == 0) {
                                game.scroll(-2);
                            } else {
                                game.actors[0][2] += 2;
                            }
                            game.actors[0][1] = 14;
                            game.knockback[0] = 7;
                            game.weapon[0] = 2;
                            game.weapon[1] = 34;
                            game.weapon[2] = -10;
                            game.effect[0] = 0;
                            game.effect[1] = 39;
                            game.effect[2] = -16;
                            game.dealDamage(0, 0, 17, 0, 0);
                            break state;
                        }
                        if (game.actors[0][4] == 3) {
                            game.actors[0][1] = 14;
                            game.knockback[0] = 7;
                            game.weapon[0] = 2;
                            game.weapon[1] = 25;
                            game.weapon[2] = -10;
                            game.effect[0] = 0;
                            game.effect[1] = 30;
                            game.effect[2] = -6;
                            game.playEffect(1);
                            break state;
                        }
                        if (game.actors[0][4] == 4) {
                            game.actors[0][1] = 14;
                            game.knockback[0] = 7;
                            game.weapon[0] = 2;
                            game.weapon[1] = 32;
                            game.weapon[2] = -10;
                            game.effect[0] = 0;
                            game.effect[1] = 39;
                            game.effect[2] = -16;
                            game.dealDamage(0, 0, 20, 0, 0);
                            game.readyFlags[0] = true;
                            break state;
                        }
                        if (game.actors[0][4] == 5) {
                            game.actors[0][1] = 14;
                            game.weapon[0] = 8;
                            game.weapon[1] = 2;
                            game.weapon[2] = -17;
                            break state;
                        }
                        if (game.actors[0][4] != 6 && game.actors[0][4] != 7 && game.actors[0][4] != 8) {
                            if (game.actors[0][4] == 9) {
                                game.actors[0][4] = 0;
                                game.actors[0][0] = 0;
                                game.actors[0][1] = 0;
                                game.actors[0][3] = -7;
                                game.actors[0][6] = 0;
                                if (game.gameMode == 104 && game.targetIndex == 0) {
                                    game.promptState = 0;
                                    game.promptTimer = 0;
                                }
                            }
                            break state;
                        }
                        game.actors[0][1] = 0;
                        game.actors[0][3] = -7;
                        break state;
                    case 4:
                        if (game.actors[0][4] == 1) {
                            if (game.targetIndex == 0) {
                                game.scroll(-4);
                            } else {
                                game.actors[0][2] += 4;
                            }
                            game.actors[0][1] = 6;
                            game.actors[0][3] = 0;
                            break state;
                        }
                        if (game.actors[0][4] != 2 && game.actors[0][4] != 3) {
                            if (game.actors[0][4] != 4 && game.actors[0][4] != 5 && game.actors[0][4] != 6) {
                                if (game.actors[0][4] == 7) {
                                    game.actors[0][0] = 0;
                                    game.actors[0][4] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][6] = 0;
                                }
                                break state;
                            }
                            game.actors[0][1] = 18;
                            break state;
                        }
                        game.actors[0][1] = 24;
                        game.actors[0][3] = 0;
                        game.knockback[0] = 7;
                        if (game.targetIndex == 0) {
                            game.scroll(-4);
                        } else {
                            game.actors[0][2] += 4;
                        }
                        game.dealDamage(0, 0, 5, 0, 0);
                        if (game.actors[0][4] == 2) {
                            game.readyFlags[0] = true;
                        }
                        break state;
                    case 5:
                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                            if (game.actors[0][4] == 1) {
                                game.playSound("/sound/fire.wav", false, 1);
                                game.actors[0][1] = 16;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 4;
                                game.weapon[1] = -26;
                                game.weapon[2] = -28;
                                break state;
                            }
                            if (game.actors[0][4] != 2 && game.actors[0][4] != 3 && game.actors[0][4] != 4) {
                                if (game.actors[0][4] == 5) {
                                    game.actors[0][4] = 0;
                                    game.actors[0][0] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][6] = 0;
                                    game.readyFlags[0] = true;
                                    if (game.gameMode == 104 && game.targetIndex == 0) {
                                        game.promptState = 0;
                                        game.promptTimer = 0;
                                    }
                                }
                                break state;
                            }
                            game.actors[0][1] = 17;
                            game.knockback[0] = 7;
                            game.weapon[0] = 5;
                            game.weapon[1] = -3;
                            game.weapon[2] = 8;
                            if (game.actors[0][4] == 2) {
                                game.effect[0] = 4;
                                game.effect[1] = 24;
                                game.effect[2] = 8;
                                break state;
                            }
                            if (game.actors[0][4] == 3 && game.projectileActive[0] == 0) {
                                game.projectiles[0][3] = 0;
                                game.projectiles[0][1] = game.actors[0][2] + 8;
                                game.projectileActive[0] = 1;
                                game.projectileType[0] = 0;
                            }
                            break state;
                        }
                        if (game.actors[0][4] == 1) {
                            game.actors[0][1] = 16;
                            game.actors[0][3] = 0;
                            game.weapon[0] = 3;
                            game.weapon[1] = -4;
                            game.weapon[2] = -18;
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            if (game.targetIndex == 0) {
                                game.scroll(-2);
                            } else {
                                game.actors[0][2] += 2;
                            }
                            game.actors[0][1] = 17;
                            game.weapon[0] = 4;
                            game.weapon[1] = 17;
                            game.weapon[2] = 8;
                            game.effect[0] = 6;
                            game.effect[1] = 41;
                            game.effect[2] = 7;
                            break state;
                        }
                        if (game.actors[0][4] != 3 && game.actors[0][4] != 4) {
                            if (game.actors[0][4] == 5) {
                                game.actors[0][1] = 0;
                                game.actors[0][3] = -7;
                                break state;
                            }
                            if (game.actors[0][4] == 6) {
                                game.actors[0][4] = 0;
                                game.actors[0][0] = 0;
                                game.actors[0][1] = 0;
                                game.actors[0][3] = -7;
                                game.actors[0][4] = 0;
                                game.actors[0][6] = 0;
                                game.readyFlags[0] = true;
                                if (game.gameMode == 104 && game.targetIndex == 0) {
                                    game.promptState = 0;
                                    game.promptTimer = 0;
                                }
                            }
                            break state;
                        }
                        game.actors[0][1] = 17;
                        game.weapon[0] = 4;
                        game.weapon[1] = 17;
                        game.weapon[2] = 8;
                        if (game.actors[0][4] == 3 && game.projectileActive[0] == 0) {
                            game.projectiles[0][3] = 0;
                            game.projectiles[0][1] = game.actors[0][2] + 11;
                            game.projectileActive[0] = 1;
                            game.projectileType[0] = 0;
                        }
                        break state;
                    case 6:
                        if (game.actors[0][4] != 1 && game.actors[0][4] != 2) {
                            if (game.actors[0][4] == 3) {
                                game.actors[0][1] = 6;
                                game.knockback[0] = 22;
                                break state;
                            }
                            if (game.actors[0][4] == 4) {
                                game.actors[0][1] = 8;
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.weapon[0] = 12;
                                        game.weapon[1] = 8;
                                        game.weapon[2] = -2;
                                        game.effect[0] = 10;
                                    } else {
                                        game.weapon[0] = 12;
                                        game.weapon[1] = 13;
                                        game.weapon[2] = 1;
                                        game.effect[0] = 10;
                                    }
                                } else {
                                    game.weapon[0] = 4;
                                    game.weapon[1] = 23;
                                    game.weapon[2] = 4;
                                    game.effect[0] = 1;
                                }
                                game.effect[1] = 5;
                                game.effect[2] = 0;
                                game.projectiles[0][3] = 0;
                                game.projectiles[0][1] = game.actors[0][2];
                                game.projectileActive[0] = 1;
                                game.projectileType[0] = 1;
                                game.dealDamage(0, 0, 25, 0, 2);
                                game.knockback[0] = 44;
                                break state;
                            }
                            if (game.actors[0][4] >= 5 && game.actors[0][4] < 8) {
                                game.actors[0][1] = 8;
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.weapon[0] = 12;
                                        game.weapon[1] = 8;
                                        game.weapon[2] = -2;
                                        game.effect[0] = 10;
                                    } else {
                                        game.weapon[0] = 12;
                                        game.weapon[1] = 13;
                                        game.weapon[2] = 1;
                                        game.effect[0] = 10;
                                    }
                                } else {
                                    game.weapon[0] = 4;
                                    game.weapon[1] = 23;
                                    game.weapon[2] = 4;
                                    game.effect[0] = 1;
                                }
                                game.effect[1] = 5;
                                game.effect[2] = 0;
                                game.knockback[0] = 44 - (game.actors[0][4] - 4) * 11;
                                break state;
                            }
                            if (game.actors[0][4] >= 8 && game.actors[0][4] < 12) {
                                game.actors[0][1] = 8;
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.weapon[0] = 12;
                                        game.weapon[1] = 8;
                                        game.weapon[2] = -2;
                                    } else {
                                        game.weapon[0] = 12;
                                        game.weapon[1] = 13;
                                        game.weapon[2] = 1;
                                    }
                                } else {
                                    game.weapon[0] = 4;
                                    game.weapon[1] = 23;
                                    game.weapon[2] = 4;
                                }
                                if (game.actors[0][4] < 11) {
                                    game.dealDamage(0, 0, 46, 0, 2);
                                }
                                break state;
                            }
                            if (game.actors[0][4] >= 12 && game.actors[0][4] < 15) {
                                game.actors[0][1] = 0;
                                game.actors[0][3] = -7;
                                break state;
                            }
                            if (game.actors[0][4] >= 15) {
                                game.actors[0][0] = 0;
                                game.actors[0][1] = 0;
                                game.actors[0][3] = -7;
                                game.actors[0][4] = 0;
                                game.actors[0][6] = 0;
                                game.chargeLevel[0] = 0;
                                game.readyFlags[0] = true;
                            }
                            break state;
                        }
                        if (!game.isBlocked(0)) {
                            if (game.targetIndex == 0) {
                                game.scroll(-11);
                            } else {
                                game.actors[0][2] += 11;
                            }
                        } else {
                            game.actors[0][4] = 3;
                        }
                        if (game.actors[0][1] == 5) {
                            game.actors[0][1] = 6;
                        } else {
                            game.actors[0][1] = 5;
                        }
                        game.actors[0][3] = 0;
                        if (game.stepToggle) {
                            game.stepToggle = false;
                            break state;
                        }
                        game.stepToggle = true;
                        break state;
                    case 7:
                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                            if (game.actors[0][4] == 1) {
                                game.playEffect(4);
                                game.actors[0][1] = 16;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 4;
                                game.weapon[1] = -26;
                                game.weapon[2] = -28;
                                break state;
                            }
                            if (game.actors[0][4] != 2 && game.actors[0][4] != 3 && game.actors[0][4] != 4) {
                                if (game.actors[0][4] == 5) {
                                    game.actors[0][4] = 0;
                                    game.actors[0][0] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][6] = 0;
                                    game.readyFlags[0] = true;
                                }
                                break state;
                            }
                            game.actors[0][1] = 17;
                            game.knockback[0] = 7;
                            game.weapon[0] = 5;
                            game.weapon[1] = -3;
                            game.weapon[2] = 8;
                            if (game.actors[0][4] == 2) {
                                game.effect[0] = 4;
                                game.effect[1] = 24;
                                game.effect[2] = 8;
                                game.overlay[0][0] = 2;
                                game.overlay[0][1] = 5;
                                game.overlay[0][2] = -8;
                                break state;
                            }
                            if (game.actors[0][4] == 3) {
                                game.overlay[0][0] = 3;
                                game.overlay[0][1] = 9;
                                game.overlay[0][2] = -4;
                                break state;
                            }
                            if (game.actors[0][4] == 4 && game.projectileActive[0] == 0) {
                                game.projectiles[0][3] = 0;
                                game.projectiles[0][1] = game.actors[0][2];
                                game.projectileActive[0] = 1;
                                game.projectileType[0] = 2;
                            }
                            break state;
                        }
                        if (game.actors[0][4] == 1) {
                            game.actors[0][1] = 16;
                            game.actors[0][3] = 0;
                            game.weapon[0] = 3;
                            game.weapon[1] = -4;
                            game.weapon[2] = -18;
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            if (game.targetIndex == 0) {
                                game.scroll(-2);
                            } else {
                                game.actors[0][2] += 2;
                            }
                            game.actors[0][1] = 17;
                            game.weapon[0] = 4;
                            game.weapon[1] = 17;
                            game.weapon[2] = 8;
                            game.effect[0] = 6;
                            game.effect[1] = 41;
                            game.effect[2] = 7;
                            game.overlay[0][0] = 2;
                            game.overlay[0][1] = 5;
                            game.overlay[0][2] = -8;
                            break state;
                        }
                        if (game.actors[0][4] == 3) {
                            game.actors[0][1] = 17;
                            game.weapon[0] = 4;
                            game.weapon[1] = 17;
                            game.weapon[2] = 8;
                            game.overlay[0][0] = 3;
                            game.overlay[0][1] = 9;
                            game.overlay[0][2] = -4;
                            break state;
                        }
                        if (game.actors[0][4] == 4) {
                            game.actors[0][1] = 17;
                            game.weapon[0] = 4;
                            game.weapon[1] = 17;
                            game.weapon[2] = 8;
                            if (game.projectileActive[0] == 0) {
                                game.projectiles[0][3] = 0;
                                game.projectiles[0][1] = game.actors[0][2];
                                game.projectileActive[0] = 1;
                                game.projectileType[0] = 2;
                            }
                            break state;
                        }
                        if (game.actors[0][4] == 5) {
                            game.actors[0][1] = 0;
                            game.actors[0][3] = -7;
                            break state;
                        }
                        if (game.actors[0][4] == 6) {
                            game.actors[0][4] = 0;
                            game.actors[0][0] = 0;
                            game.actors[0][1] = 0;
                            game.actors[0][3] = -7;
                            game.actors[0][4] = 0;
                            game.actors[0][6] = 0;
                            game.readyFlags[0] = true;
                        }
                        break state;
                    case 8:
                        if (game.actors[0][4] == 1) {
                            game.playEffect(15);
                            game.actors[0][1] = 0;
                            game.actors[0][3] = -7;
                            game.overlay[0][0] = 4;
                            game.overlay[0][1] = 0;
                            game.overlay[0][2] = -2;
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            game.actors[0][3] = -7;
                            game.overlay[0][0] = 5;
                            game.overlay[0][1] = 0;
                            game.overlay[0][2] = -2;
                            break state;
                        }
                        if (game.actors[0][4] == 3) {
                            game.actors[0][3] = -7;
                            game.overlay[0][0] = 6;
                            game.overlay[0][1] = 18;
                            game.overlay[0][2] = 15;
                            int cost = game.skillCost(0, GameState.skills[0][10], 4);
                            if (GameState.energy[0] >= cost) {
                                GameState.energy[0] -= cost;
                            }
                            break state;
                        }
                        game.actors[0][3] = 0;
                        // keeps dashing forward while the charge is held and the way is free
                        if (game.chargeHeld && !game.isBlocked(0)) {
                            game.actors[0][4] = 4;
                            if (game.targetIndex == 0) {
                                game.scroll(-11);
                            } else {
                                game.actors[0][2] += 11;
                            }
                            if (game.actors[0][1] == 5) {
                                game.actors[0][1] = 6;
                            } else {
                                game.actors[0][1] = 5;
                            }
                            if (game.stepToggle) {
                                game.stepToggle = false;
                                break state;
                            }
                            game.stepToggle = true;
                            break state;
                        }
                        game.chargeHeld = false;
                        if (game.actors[0][4] != 4 && game.actors[0][4] != 5) {
                            if (game.actors[0][4] == 6) {
                                game.actors[0][1] = 24;
                                if (game.targetIndex == 0) {
                                    game.scroll(-5);
                                } else {
                                    game.actors[0][2] += 5;
                                }
                                game.dealDamage(0, 0, 5, 0, 4);
                                break state;
                            }
                            if (game.actors[0][4] == 7) {
                                game.actors[0][1] = 24;
                                if (game.targetIndex == 0) {
                                    game.scroll(-5);
                                } else {
                                    game.actors[0][2] += 5;
                                }
                                game.dealDamage(0, 0, 5, 0, 4);
                                break state;
                            }
                            if (game.actors[0][4] == 8) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 21;
                                        game.actors[0][3] = 0;
                                        game.weapon[0] = 8;
                                        game.weapon[1] = 16;
                                        game.weapon[2] = -6;
                                        game.effect[0] = 6;
                                        game.effect[1] = 15;
                                        game.effect[2] = 3;
                                        break state;
                                    }
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] = 0;
                                    game.weapon[0] = 8;
                                    game.weapon[1] = 20;
                                    game.weapon[2] = -7;
                                    game.effect[0] = 6;
                                    game.effect[1] = 15;
                                    game.effect[2] = 3;
                                    break state;
                                }
                                game.actors[0][1] = 18;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 2;
                                game.weapon[1] = 16;
                                game.weapon[2] = -4;
                                game.effect[0] = 7;
                                game.effect[1] = 12;
                                game.effect[2] = 3;
                                break state;
                            }
                            if (game.actors[0][4] == 9) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 21;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 5;
                                        game.weapon[2] = -34;
                                        game.effect[0] = 7;
                                        game.effect[1] = 27;
                                        game.effect[2] = -4;
                                        game.dealDamage(0, 0, 10, 1, 4);
                                    } else {
                                        game.actors[0][1] = 21;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 8;
                                        game.weapon[2] = -35;
                                        game.effect[0] = 7;
                                        game.effect[1] = 27;
                                        game.effect[2] = -4;
                                        game.dealDamage(0, 0, 10, 1, 4);
                                    }
                                } else {
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] -= 10;
                                    game.weapon[0] = 7;
                                    game.weapon[1] = -1;
                                    game.weapon[2] = -36;
                                    game.effect[0] = 8;
                                    game.effect[1] = 21;
                                    game.effect[2] = -5;
                                    game.dealDamage(0, 0, 10, 0, 4);
                                }
                                if (game.targetIndex == 0) {
                                    game.scroll(-5);
                                    break state;
                                }
                                game.actors[0][2] += 5;
                                break state;
                            }
                            if (game.actors[0][4] == 10) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 22;
                                        game.weapon[0] = 10;
                                        game.weapon[1] = -29;
                                        game.weapon[2] = -18;
                                        game.effect[0] = 8;
                                        game.effect[1] = -1;
                                        game.effect[2] = -28;
                                        break state;
                                    }
                                    game.actors[0][1] = 22;
                                    game.weapon[0] = 10;
                                    game.weapon[1] = -31;
                                    game.weapon[2] = -20;
                                    game.effect[0] = 8;
                                    game.effect[1] = -1;
                                    game.effect[2] = -28;
                                    break state;
                                }
                                game.actors[0][1] = 21;
                                game.actors[0][3] -= 10;
                                game.weapon[0] = 3;
                                game.weapon[1] = -1;
                                game.weapon[2] = -8;
                                game.effect[0] = 2;
                                game.effect[1] = 10;
                                game.effect[2] = -32;
                                break state;
                            }
                            if (game.actors[0][4] == 11) {
                                game.actors[0][1] = 18;
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    break state;
                                }
                                game.actors[0][3] = 0;
                                break state;
                            }
                            if (game.actors[0][4] == 12) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 21;
                                        game.actors[0][3] = 0;
                                        game.weapon[0] = 8;
                                        game.weapon[1] = 16;
                                        game.weapon[2] = -6;
                                        game.effect[0] = 6;
                                        game.effect[1] = 15;
                                        game.effect[2] = 3;
                                        break state;
                                    }
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] = 0;
                                    game.weapon[0] = 8;
                                    game.weapon[1] = 20;
                                    game.weapon[2] = -7;
                                    game.effect[0] = 6;
                                    game.effect[1] = 15;
                                    game.effect[2] = 3;
                                    break state;
                                }
                                game.actors[0][1] = 18;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 2;
                                game.weapon[1] = 16;
                                game.weapon[2] = -4;
                                game.effect[0] = 7;
                                game.effect[1] = 12;
                                game.effect[2] = 3;
                                break state;
                            }
                            if (game.actors[0][4] == 13) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 21;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 5;
                                        game.weapon[2] = -34;
                                        game.effect[0] = 7;
                                        game.effect[1] = 27;
                                        game.effect[2] = -4;
                                        game.dealDamage(0, 0, 10, 1, 4);
                                    } else {
                                        game.actors[0][1] = 21;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 8;
                                        game.weapon[2] = -35;
                                        game.effect[0] = 7;
                                        game.effect[1] = 27;
                                        game.effect[2] = -4;
                                        game.dealDamage(0, 0, 10, 1, 4);
                                    }
                                } else {
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] -= 10;
                                    game.weapon[0] = 7;
                                    game.weapon[1] = -1;
                                    game.weapon[2] = -36;
                                    game.effect[0] = 8;
                                    game.effect[1] = 21;
                                    game.effect[2] = -5;
                                    game.dealDamage(0, 0, 10, 0, 4);
                                }
                                if (game.targetIndex == 0) {
                                    game.scroll(-5);
                                    break state;
                                }
                                game.actors[0][2] += 5;
                                break state;
                            }
                            if (game.actors[0][4] == 14) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 22;
                                        game.weapon[0] = 10;
                                        game.weapon[1] = -29;
                                        game.weapon[2] = -18;
                                        game.effect[0] = 8;
                                        game.effect[1] = -1;
                                        game.effect[2] = -28;
                                        break state;
                                    }
                                    game.actors[0][1] = 22;
                                    game.weapon[0] = 10;
                                    game.weapon[1] = -31;
                                    game.weapon[2] = -20;
                                    game.effect[0] = 8;
                                    game.effect[1] = -1;
                                    game.effect[2] = -28;
                                    break state;
                                }
                                game.actors[0][1] = 21;
                                game.actors[0][3] -= 10;
                                game.weapon[0] = 3;
                                game.weapon[1] = -1;
                                game.weapon[2] = -8;
                                game.effect[0] = 2;
                                game.effect[1] = 10;
                                game.effect[2] = -32;
                                break state;
                            }
                            if (game.actors[0][4] == 15) {
                                game.actors[0][1] = 18;
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    break state;
                                }
                                game.actors[0][3] = 0;
                                break state;
                            }
                            if (game.actors[0][4] == 16) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 21;
                                        game.actors[0][3] = 0;
                                        game.weapon[0] = 8;
                                        game.weapon[1] = 16;
                                        game.weapon[2] = -6;
                                        game.effect[0] = 6;
                                        game.effect[1] = 15;
                                        game.effect[2] = 3;
                                        break state;
                                    }
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] = 0;
                                    game.weapon[0] = 8;
                                    game.weapon[1] = 16;
                                    game.weapon[2] = -6;
                                    game.effect[0] = 6;
                                    game.effect[1] = 15;
                                    game.effect[2] = 3;
                                    break state;
                                }
                                game.actors[0][1] = 18;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 2;
                                game.weapon[1] = 16;
                                game.weapon[2] = -4;
                                game.effect[0] = 7;
                                game.effect[1] = 12;
                                game.effect[2] = 3;
                                break state;
                            }
                            if (game.actors[0][4] == 17) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 21;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 5;
                                        game.weapon[2] = -34;
                                        game.effect[0] = 7;
                                        game.effect[1] = 27;
                                        game.effect[2] = -4;
                                        game.dealDamage(0, 0, 10, 1, 4);
                                    } else {
                                        game.actors[0][1] = 21;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 5;
                                        game.weapon[2] = -34;
                                        game.effect[0] = 7;
                                        game.effect[1] = 27;
                                        game.effect[2] = -4;
                                        game.dealDamage(0, 0, 10, 1, 4);
                                    }
                                } else {
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] = -10;
                                    game.weapon[0] = 7;
                                    game.weapon[1] = -1;
                                    game.weapon[2] = -36;
                                    game.effect[0] = 8;
                                    game.effect[1] = 21;
                                    game.effect[2] = -5;
                                    game.dealDamage(0, 0, 10, 0, 4);
                                }
                                if (game.targetIndex == 0) {
                                    game.scroll(-5);
                                    break state;
                                }
                                game.actors[0][2] += 5;
                                break state;
                            }
                            if (game.actors[0][4] == 18) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 21;
                                        game.actors[0][3] = -10;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 5;
                                        game.weapon[2] = -34;
                                        game.effect[0] = 7;
                                        game.effect[1] = 27;
                                        game.effect[2] = -4;
                                    } else {
                                        game.actors[0][1] = 21;
                                        game.actors[0][3] = -10;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 5;
                                        game.weapon[2] = -34;
                                        game.effect[0] = 7;
                                        game.effect[1] = 27;
                                        game.effect[2] = -4;
                                    }
                                } else {
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] = -20;
                                    game.weapon[0] = 3;
                                    game.weapon[1] = -1;
                                    game.weapon[2] = -8;
                                    game.effect[0] = 2;
                                    game.effect[1] = 10;
                                    game.effect[2] = -32;
                                }
                                if (game.targetIndex == 0) {
                                    game.scroll(-5);
                                    break state;
                                }
                                game.actors[0][2] += 5;
                                break state;
                            }
                            if (game.actors[0][4] == 19) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 21;
                                        game.actors[0][3] = -20;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 5;
                                        game.weapon[2] = -34;
                                    } else {
                                        game.actors[0][1] = 21;
                                        game.actors[0][3] = -20;
                                        game.weapon[0] = 9;
                                        game.weapon[1] = 5;
                                        game.weapon[2] = -34;
                                    }
                                } else {
                                    game.actors[0][1] = 18;
                                    game.actors[0][3] = 0;
                                }
                                if (game.targetIndex == 0) {
                                    game.scroll(-5);
                                    break state;
                                }
                                game.actors[0][2] += 5;
                                break state;
                            }
                            if (game.actors[0][4] == 20) {
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 19;
                                        game.actors[0][3] = -30;
                                        game.weapon[0] = 6;
                                        game.weapon[1] = -14;
                                        game.weapon[2] = -8;
                                    } else {
                                        game.actors[0][1] = 19;
                                        game.actors[0][3] = -30;
                                        game.weapon[0] = 6;
                                        game.weapon[1] = -14;
                                        game.weapon[2] = -8;
                                    }
                                } else {
                                    game.actors[0][1] = 13;
                                    game.actors[0][3] = 0;
                                    game.weapon[0] = 1;
                                    game.weapon[1] = 10;
                                    game.weapon[2] = 0;
                                }
                                if (game.targetIndex == 0) {
                                    game.scroll(-5);
                                    break state;
                                }
                                game.actors[0][2] += 5;
                                break state;
                            }
                            if (game.actors[0][4] != 21 && game.actors[0][4] != 22) {
                                if (game.actors[0][4] != 23 && game.actors[0][4] != 24) {
                                    if (game.actors[0][4] == 25) {
                                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                            if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                                game.actors[0][1] = 16;
                                                game.actors[0][3] = 0;
                                                game.weapon[0] = 4;
                                                game.weapon[1] = -26;
                                                game.weapon[2] = -28;
                                                break state;
                                            }
                                            game.actors[0][1] = 16;
                                            game.actors[0][3] = 0;
                                            game.weapon[0] = 4;
                                            game.weapon[1] = -26;
                                            game.weapon[2] = -28;
                                            break state;
                                        }
                                        game.actors[0][1] = 22;
                                        game.weapon[0] = 5;
                                        game.weapon[1] = -30;
                                        game.weapon[2] = -12;
                                        break state;
                                    }
                                    if (game.actors[0][4] != 26 && game.actors[0][4] != 27 && game.actors[0][4] != 28) {
                                        if (game.actors[0][4] != 29 && game.actors[0][4] != 30) {
                                            if (game.actors[0][4] == 31) {
                                                game.actors[0][1] = 6;
                                                if (game.targetIndex == 0) {
                                                    game.scroll(-22);
                                                    break state;
                                                }
                                                game.actors[0][2] += 22;
                                                break state;
                                            }
                                            if (game.actors[0][4] == 32) {
                                                game.actors[0][1] = 8;
                                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                                        game.weapon[0] = 12;
                                                        game.weapon[1] = 8;
                                                        game.weapon[2] = -2;
                                                        game.effect[0] = 10;
                                                    } else {
                                                        game.weapon[0] = 12;
                                                        game.weapon[1] = 13;
                                                        game.weapon[2] = 1;
                                                        game.effect[0] = 10;
                                                    }
                                                } else {
                                                    game.weapon[0] = 4;
                                                    game.weapon[1] = 23;
                                                    game.weapon[2] = 4;
                                                    game.effect[0] = 1;
                                                }
                                                game.effect[1] = 5;
                                                game.effect[2] = 0;
                                                game.projectiles[0][3] = 0;
                                                game.projectiles[0][1] = game.actors[0][2];
                                                game.projectileActive[0] = 1;
                                                game.projectileType[0] = 3;
                                                game.dealDamage(0, 0, 15, 0, 4);
                                                if (game.targetIndex == 0) {
                                                    game.scroll(22);
                                                    break state;
                                                }
                                                game.actors[0][2] -= 22;
                                                break state;
                                            }
                                            if (game.actors[0][4] >= 33 && game.actors[0][4] < 36) {
                                                game.actors[0][1] = 8;
                                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                                        game.weapon[0] = 12;
                                                        game.weapon[1] = 8;
                                                        game.weapon[2] = -2;
                                                        game.effect[0] = 10;
                                                    } else {
                                                        game.weapon[0] = 12;
                                                        game.weapon[1] = 13;
                                                        game.weapon[2] = 1;
                                                        game.effect[0] = 10;
                                                    }
                                                } else {
                                                    game.weapon[0] = 4;
                                                    game.weapon[1] = 23;
                                                    game.weapon[2] = 4;
                                                    game.effect[0] = 1;
                                                }
                                                game.effect[1] = 5;
                                                game.effect[2] = 0;
                                                if (game.targetIndex == 0) {
                                                    game.scroll(11);
                                                    break state;
                                                }
                                                game.actors[0][2] -= 11;
                                                break state;
                                            }
                                            if (game.actors[0][4] >= 36 && game.actors[0][4] < 40) {
                                                game.actors[0][1] = 8;
                                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                                        game.weapon[0] = 12;
                                                        game.weapon[1] = 8;
                                                        game.weapon[2] = -2;
                                                    } else {
                                                        game.weapon[0] = 12;
                                                        game.weapon[1] = 13;
                                                        game.weapon[2] = 1;
                                                    }
                                                } else {
                                                    game.weapon[0] = 4;
                                                    game.weapon[1] = 23;
                                                    game.weapon[2] = 4;
                                                }
                                                game.dealDamage(0, 0, 0, 4, 4);
                                                break state;
                                            }
                                            if (game.actors[0][4] >= 40 && game.actors[0][4] < 43) {
                                                game.actors[0][1] = 0;
                                                game.actors[0][3] = -7;
                                                break state;
                                            }
                                            if (game.actors[0][4] >= 43) {
                                                game.actors[0][0] = 0;
                                                game.actors[0][1] = 0;
                                                game.actors[0][3] = -7;
                                                game.actors[0][4] = 0;
                                                game.actors[0][6] = 0;
                                                game.chargeLevel[0] = 0;
                                                game.readyFlags[0] = true;
                                            }
                                            break state;
                                        }
                                        if (game.targetIndex == 0) {
                                            game.scroll(-11);
                                        } else {
                                            game.actors[0][2] += 11;
                                        }
                                        if (game.actors[0][1] == 5) {
                                            game.actors[0][1] = 6;
                                        } else {
                                            game.actors[0][1] = 5;
                                        }
                                        if (game.stepToggle) {
                                            game.stepToggle = false;
                                            break state;
                                        }
                                        game.stepToggle = true;
                                        break state;
                                    }
                                    if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                        if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                            game.actors[0][1] = 17;
                                            game.knockback[0] = 7;
                                            game.weapon[0] = 5;
                                            game.weapon[1] = -3;
                                            game.weapon[2] = 8;
                                            if (game.actors[0][4] == 26) {
                                                game.effect[0] = 4;
                                                game.effect[1] = 24;
                                                game.effect[2] = 8;
                                                game.dealDamage(0, 0, 15, 0, 4);
                                            }
                                            break state;
                                        }
                                        game.actors[0][1] = 17;
                                        game.knockback[0] = 7;
                                        game.weapon[0] = 5;
                                        game.weapon[1] = -3;
                                        game.weapon[2] = 8;
                                        if (game.actors[0][4] == 26) {
                                            game.effect[0] = 4;
                                            game.effect[1] = 24;
                                            game.effect[2] = 8;
                                            game.dealDamage(0, 0, 15, 0, 4);
                                        }
                                        break state;
                                    }
                                    game.actors[0][1] = 6;
                                    game.knockback[0] = 8;
                                    game.weapon[0] = 6;
                                    game.weapon[1] = 28;
                                    game.weapon[2] = -17;
                                    if (game.actors[0][4] == 26) {
                                        game.effect[0] = 3;
                                        game.effect[1] = 38;
                                        game.effect[2] = 12;
                                        break state;
                                    }
                                    if (game.actors[0][4] == 27) {
                                        game.effect[0] = 4;
                                        game.effect[1] = 31;
                                        game.effect[2] = -12;
                                        game.dealDamage(0, 0, 15, 0, 4);
                                    }
                                    break state;
                                }
                                if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                    if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                        game.actors[0][1] = 18;
                                        break state;
                                    }
                                    game.actors[0][1] = 18;
                                    break state;
                                }
                                if (game.actors[0][4] == 24) {
                                    game.actors[0][1] = 18;
                                    break state;
                                }
                                game.actors[0][1] = 14;
                                game.weapon[0] = 2;
                                game.weapon[1] = 32;
                                game.weapon[2] = -10;
                                game.effect[0] = 0;
                                game.effect[1] = 39;
                                game.effect[2] = -16;
                                break state;
                            }
                            if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                                if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                    game.actors[0][1] = 20;
                                    game.actors[0][3] = -30;
                                    game.weapon[0] = 7;
                                    game.weapon[1] = 6;
                                    game.weapon[2] = 5;
                                    if (game.actors[0][4] != 21) {
                                        game.actors[0][3] = -20;
                                    } else {
                                        game.effect[0] = 5;
                                        game.effect[1] = 16;
                                        game.effect[2] = 3;
                                        game.dealDamage(0, 0, 8, 0, 4);
                                    }
                                } else {
                                    game.actors[0][1] = 20;
                                    game.actors[0][3] = -30;
                                    game.weapon[0] = 7;
                                    game.weapon[1] = 6;
                                    game.weapon[2] = 5;
                                    if (game.actors[0][4] != 21) {
                                        game.actors[0][3] = -20;
                                    } else {
                                        game.effect[0] = 5;
                                        game.effect[1] = 16;
                                        game.effect[2] = 3;
                                        game.dealDamage(0, 0, 8, 0, 4);
                                    }
                                }
                            } else {
                                game.actors[0][1] = 14;
                                game.weapon[0] = 2;
                                if (game.actors[0][4] == 21) {
                                    game.weapon[1] = 34;
                                    game.weapon[2] = -10;
                                    game.effect[0] = 0;
                                    game.effect[1] = 39;
                                    game.effect[2] = -16;
                                    game.dealDamage(0, 0, 12, 0, 4);
                                } else {
                                    game.weapon[1] = 25;
                                    game.weapon[2] = -10;
                                    game.effect[0] = 0;
                                    game.effect[1] = 30;
                                    game.effect[2] = -6;
                                }
                            }
                            if (game.targetIndex == 0) {
                                game.scroll(-5);
                                break state;
                            }
                            game.actors[0][2] += 5;
                            break state;
                        }
                        game.actors[0][1] = 24;
                        if (game.targetIndex == 0) {
                            game.scroll(-5);
                        } else {
                            game.actors[0][2] += 5;
                        }
                        game.dealDamage(0, 0, 5, 0, 4);
                        break state;
                    case 9:
                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                            if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                if (game.actors[0][4] == 1) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-2);
                                    } else {
                                        game.actors[0][2] += 2;
                                    }
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] = 0;
                                    game.weapon[0] = 8;
                                    game.weapon[1] = 16;
                                    game.weapon[2] = -6;
                                    game.effect[0] = 6;
                                    game.effect[1] = 15;
                                    game.effect[2] = 3;
                                    game.playEffect(1);
                                    break state;
                                }
                                if (game.actors[0][4] == 2) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-2);
                                    } else {
                                        game.actors[0][2] += 2;
                                    }
                                    game.actors[0][1] = 21;
                                    game.weapon[0] = 9;
                                    game.weapon[1] = 5;
                                    game.weapon[2] = -34;
                                    game.effect[0] = 7;
                                    game.effect[1] = 27;
                                    game.effect[2] = -4;
                                    game.dealDamage(0, 0, 10, 1, 0);
                                    break state;
                                }
                                if (game.actors[0][4] == 3) {
                                    game.actors[0][1] = 22;
                                    game.weapon[0] = 10;
                                    game.weapon[1] = -29;
                                    game.weapon[2] = -18;
                                    game.effect[0] = 8;
                                    game.effect[1] = -1;
                                    game.effect[2] = -28;
                                    break state;
                                }
                                if (game.actors[0][4] >= 4 && game.actors[0][4] <= 7) {
                                    game.actors[0][1] = 18;
                                    if (game.actors[0][4] == 4) {
                                        game.effect[0] = 9;
                                        game.effect[1] = -16;
                                        game.effect[2] = -2;
                                        game.readyFlags[0] = true;
                                    }
                                    break state;
                                }
                                if (game.actors[0][4] == 8) {
                                    game.actors[0][4] = 0;
                                    game.actors[0][0] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][6] = 0;
                                    if (game.gameMode == 104 && game.targetIndex == 0) {
                                        game.promptState = 0;
                                        game.promptTimer = 0;
                                    }
                                }
                                break state;
                            }
                            if (game.actors[0][4] == 1) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-2);
                                } else {
                                    game.actors[0][2] += 2;
                                }
                                game.actors[0][1] = 21;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 8;
                                game.weapon[1] = 20;
                                game.weapon[2] = -7;
                                game.effect[0] = 6;
                                game.effect[1] = 15;
                                game.effect[2] = 3;
                                game.playEffect(1);
                                break state;
                            }
                            if (game.actors[0][4] == 2) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-2);
                                } else {
                                    game.actors[0][2] += 2;
                                }
                                game.actors[0][1] = 21;
                                game.weapon[0] = 9;
                                game.weapon[1] = 8;
                                game.weapon[2] = -35;
                                game.effect[0] = 7;
                                game.effect[1] = 27;
                                game.effect[2] = -4;
                                game.dealDamage(0, 0, 10, 1, 0);
                                break state;
                            }
                            if (game.actors[0][4] == 3) {
                                game.actors[0][1] = 22;
                                game.weapon[0] = 10;
                                game.weapon[1] = -31;
                                game.weapon[2] = -20;
                                game.effect[0] = 8;
                                game.effect[1] = -1;
                                game.effect[2] = -28;
                                break state;
                            }
                            if (game.actors[0][4] >= 4 && game.actors[0][4] <= 7) {
                                game.actors[0][1] = 18;
                                if (game.actors[0][4] == 4) {
                                    game.effect[0] = 9;
                                    game.effect[1] = -16;
                                    game.effect[2] = -2;
                                    game.readyFlags[0] = true;
                                }
                                break state;
                            }
                            if (game.actors[0][4] == 8) {
                                game.actors[0][4] = 0;
                                game.actors[0][0] = 0;
                                game.actors[0][1] = 0;
                                game.actors[0][3] = -7;
                                game.actors[0][6] = 0;
                                if (game.gameMode == 104 && game.targetIndex == 0) {
                                    game.promptState = 0;
                                    game.promptTimer = 0;
                                }
                            }
                            break state;
                        }
                        if (game.actors[0][4] == 1) {
                            if (game.targetIndex == 0) {
                                game.scroll(-2);
                            } else {
                                game.actors[0][2] += 2;
                            }
                            game.actors[0][1] = 15;
                            game.actors[0][3] = 0;
                            game.weapon[0] = 9;
                            game.weapon[1] = -9;
                            game.weapon[2] = -23;
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            if (game.targetIndex == 0) {
                                game.scroll(-2);
                            } else {
                                game.actors[0][2] += 2;
                            }
                            game.actors[0][1] = 18;
                            game.weapon[0] = 2;
                            game.weapon[1] = 16;
                            game.weapon[2] = -4;
                            game.effect[0] = 7;
                            game.effect[1] = 12;
                            game.effect[2] = 3;
                            game.playEffect(1);
                            break state;
                        }
                        if (game.actors[0][4] == 3) {
                            if (game.targetIndex == 0) {
                                game.scroll(-2);
                            } else {
                                game.actors[0][2] += 2;
                            }
                            game.actors[0][1] = 21;
                            game.actors[0][3] -= 10;
                            game.weapon[0] = 7;
                            game.weapon[1] = -1;
                            game.weapon[2] = -36;
                            game.effect[0] = 8;
                            game.effect[1] = 21;
                            game.effect[2] = -5;
                            game.dealDamage(0, 0, 12, 0, 0);
                            break state;
                        }
                        if (game.actors[0][4] >= 4 && game.actors[0][4] <= 7) {
                            if (game.actors[0][4] == 4) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-2);
                                } else {
                                    game.actors[0][2] += 2;
                                }
                                game.actors[0][1] = 21;
                                game.actors[0][3] -= 10;
                                game.weapon[0] = 3;
                                game.weapon[1] = -1;
                                game.weapon[2] = -8;
                                game.effect[0] = 2;
                                game.effect[1] = 10;
                                game.effect[2] = -32;
                                break state;
                            }
                            if (game.actors[0][4] == 5) {
                                game.readyFlags[0] = true;
                            }
                            game.actors[0][1] = 18;
                            game.actors[0][3] = 0;
                            break state;
                        }
                        if (game.actors[0][4] == 8) {
                            game.actors[0][1] = 0;
                            game.actors[0][3] = -7;
                            break state;
                        }
                        if (game.actors[0][4] == 9) {
                            game.actors[0][4] = 0;
                            game.actors[0][0] = 0;
                            game.actors[0][1] = 0;
                            game.actors[0][3] = -7;
                            game.actors[0][6] = 0;
                            if (game.gameMode == 104 && game.targetIndex == 0) {
                                game.promptState = 0;
                                game.promptTimer = 0;
                            }
                        }
                        break state;
                    case 10:
                        if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                            if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                                if (game.actors[0][4] == 1) {
                                    if (!game.isBlocked(0)) {
                                        if (game.targetIndex == 0) {
                                            game.scroll(-8);
                                        } else {
                                            game.actors[0][2] += 8;
                                        }
                                    }
                                    game.actors[0][1] = 21;
                                    game.actors[0][3] = 0;
                                    game.weapon[0] = 2;
                                    game.weapon[1] = 20;
                                    game.weapon[2] = -5;
                                    break state;
                                }
                                if (game.actors[0][4] == 2) {
                                    if (!game.isBlocked(0)) {
                                        if (game.targetIndex == 0) {
                                            game.scroll(-8);
                                        } else {
                                            game.actors[0][2] += 8;
                                        }
                                    }
                                    game.actors[0][1] = 22;
                                    game.weapon[0] = 13;
                                    game.weapon[1] = -30;
                                    game.weapon[2] = -16;
                                    break state;
                                }
                                if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5) {
                                    if (game.actors[0][4] != 6 && game.actors[0][4] != 7) {
                                        if (game.actors[0][4] == 8) {
                                            game.actors[0][0] = 0;
                                            game.actors[0][1] = 0;
                                            game.actors[0][3] = -7;
                                            game.actors[0][4] = 0;
                                            game.actors[0][6] = 0;
                                            game.readyFlags[0] = true;
                                        }
                                        break state;
                                    }
                                    game.actors[0][1] = 18;
                                    break state;
                                }
                                if (!game.isBlocked(0)) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-8);
                                    } else {
                                        game.actors[0][2] += 8;
                                    }
                                }
                                game.actors[0][1] = 6;
                                game.knockback[0] = 8;
                                game.weapon[0] = 14;
                                game.weapon[1] = 21;
                                game.weapon[2] = -16;
                                if (game.actors[0][4] == 3) {
                                    game.overlay[0][0] = 20;
                                    game.overlay[0][1] = -10;
                                    game.overlay[0][2] = 0;
                                    game.effect[0] = 11;
                                    game.effect[1] = 34;
                                    game.effect[2] = 16;
                                    game.playEffect(1);
                                    break state;
                                }
                                if (game.actors[0][4] == 4) {
                                    game.overlay[0][0] = 21;
                                    game.overlay[0][1] = -23;
                                    game.overlay[0][2] = 0;
                                    game.effect[0] = 12;
                                    game.effect[1] = 27;
                                    game.effect[2] = -8;
                                    game.dealDamage(0, 0, 12, 2, 0);
                                    break state;
                                }
                                if (game.actors[0][4] == 5) {
                                    game.overlay[0][0] = 22;
                                    game.overlay[0][1] = -33;
                                    game.overlay[0][2] = 0;
                                }
                                break state;
                            }
                            if (game.actors[0][4] == 1) {
                                if (!game.isBlocked(0)) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-8);
                                    } else {
                                        game.actors[0][2] += 8;
                                    }
                                }
                                game.actors[0][1] = 21;
                                game.actors[0][3] = 0;
                                game.weapon[0] = 2;
                                game.weapon[1] = 25;
                                game.weapon[2] = -2;
                                break state;
                            }
                            if (game.actors[0][4] == 2) {
                                if (!game.isBlocked(0)) {
                                    if (game.targetIndex == 0) {
                                        game.scroll(-8);
                                    } else {
                                        game.actors[0][2] += 8;
                                    }
                                }
                                game.actors[0][1] = 22;
                                game.weapon[0] = 13;
                                game.weapon[1] = -30;
                                game.weapon[2] = -16;
                                break state;
                            }
                            if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5) {
                                if (game.actors[0][4] != 6 && game.actors[0][4] != 7) {
                                    if (game.actors[0][4] == 8) {
                                        game.actors[0][0] = 0;
                                        game.actors[0][1] = 0;
                                        game.actors[0][3] = -7;
                                        game.actors[0][4] = 0;
                                        game.actors[0][6] = 0;
                                        game.readyFlags[0] = true;
                                    }
                                    break state;
                                }
                                game.actors[0][1] = 18;
                                break state;
                            }
                            if (!game.isBlocked(0)) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-8);
                                } else {
                                    game.actors[0][2] += 8;
                                }
                            }
                            game.actors[0][1] = 6;
                            game.knockback[0] = 8;
                            game.weapon[0] = 14;
                            game.weapon[1] = 27;
                            game.weapon[2] = -19;
                            if (game.actors[0][4] == 3) {
                                game.overlay[0][0] = 20;
                                game.overlay[0][1] = -10;
                                game.overlay[0][2] = 0;
                                game.effect[0] = 11;
                                game.effect[1] = 34;
                                game.effect[2] = 16;
                                game.playEffect(1);
                                break state;
                            }
                            if (game.actors[0][4] == 4) {
                                game.overlay[0][0] = 21;
                                game.overlay[0][1] = -23;
                                game.overlay[0][2] = 0;
                                game.effect[0] = 12;
                                game.effect[1] = 27;
                                game.effect[2] = -8;
                                game.dealDamage(0, 0, 12, 2, 0);
                                break state;
                            }
                            if (game.actors[0][4] == 5) {
                                game.overlay[0][0] = 22;
                                game.overlay[0][1] = -33;
                                game.overlay[0][2] = 0;
                            }
                            break state;
                        }
                        if (game.actors[0][4] == 1) {
                            if (!game.isBlocked(0)) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-8);
                                } else {
                                    game.actors[0][2] += 8;
                                }
                            }
                            game.actors[0][1] = 21;
                            game.actors[0][3] = 0;
                            game.weapon[0] = 2;
                            game.weapon[1] = 30;
                            game.weapon[2] = -15;
                            break state;
                        }
                        if (game.actors[0][4] == 2) {
                            if (!game.isBlocked(0)) {
                                if (game.targetIndex == 0) {
                                    game.scroll(-8);
                                } else {
                                    game.actors[0][2] += 8;
                                }
                            }
                            game.actors[0][1] = 22;
                            game.weapon[0] = 5;
                            game.weapon[1] = -30;
                            game.weapon[2] = -12;
                            break state;
                        }
                        if (game.actors[0][4] != 3 && game.actors[0][4] != 4 && game.actors[0][4] != 5) {
                            if (game.actors[0][4] != 6 && game.actors[0][4] != 7) {
                                if (game.actors[0][4] == 8) {
                                    game.actors[0][0] = 0;
                                    game.actors[0][1] = 0;
                                    game.actors[0][3] = -7;
                                    game.actors[0][4] = 0;
                                    game.actors[0][6] = 0;
                                    game.readyFlags[0] = true;
                                }
                                break state;
                            }
                            game.actors[0][1] = 18;
                            break state;
                        }
                        if (!game.isBlocked(0)) {
                            if (game.targetIndex == 0) {
                                game.scroll(-8);
                            } else {
                                game.actors[0][2] += 8;
                            }
                        }
                        game.actors[0][1] = 6;
                        game.knockback[0] = 8;
                        game.weapon[0] = 6;
                        game.weapon[1] = 28;
                        game.weapon[2] = -17;
                        if (game.actors[0][4] == 3) {
                            game.overlay[0][0] = 20;
                            game.overlay[0][1] = -10;
                            game.overlay[0][2] = 0;
                            game.effect[0] = 3;
                            game.effect[1] = 38;
                            game.effect[2] = 12;
                            game.playEffect(1);
                            break state;
                        }
                        if (game.actors[0][4] == 4) {
                            game.overlay[0][0] = 21;
                            game.overlay[0][1] = -23;
                            game.overlay[0][2] = 0;
                            game.effect[0] = 4;
                            game.effect[1] = 31;
                            game.effect[2] = -12;
                            game.dealDamage(0, 0, 12, 2, 0);
                            break state;
                        }
                        if (game.actors[0][4] == 5) {
                            game.overlay[0][0] = 22;
                            game.overlay[0][1] = -33;
                            game.overlay[0][2] = 0;
                        }
                        break state;
                    default:
                        break state;
                }
            // knocked back
            case 4:
                game.actors[0][3] = 0;
                game.actors[0][4]++;
                if (game.actors[0][4] < 4) {
                    game.actors[0][1] = 9;
                    if (game.targetIndex == 0) {
                        game.scroll(2);
                    } else {
                        game.actors[0][2] -= 2;
                    }
                    if (game.actors[0][4] == 1) {
                        if (game.rng.nextInt(2) == 0) {
                            game.playEffect(2);
                            break;
                        }
                        if (game.rng.nextInt(2) == 0) {
                            game.playEffect(5);
                            break;
                        }
                        game.playEffect(8);
                        break;
                    }
                    if (game.actors[0][4] == 2) {
                        game.overlay[0][0] = 0;
                        game.overlay[0][1] = 5;
                        game.overlay[0][2] = -18;
                        break;
                    }
                    if (game.actors[0][4] == 3) {
                        game.overlay[0][0] = 1;
                        game.overlay[0][1] = 8;
                        game.overlay[0][2] = -11;
                    }
                    break;
                }
                game.actors[0][7] = 0;
                game.actors[0][0] = 0;
                game.actors[0][1] = 0;
                game.actors[0][3] = -7;
                game.actors[0][4] = 0;
                game.actors[0][6] = 0;
                game.readyFlags[0] = true;
                break;
            case 5:
                game.actors[0][3] = 0;
                game.actors[0][4]++;
                if (game.actors[0][4] < 4) {
                    game.actors[0][1] = 23;
                    if (game.targetIndex == 0) {
                        game.scroll(2);
                    } else {
                        game.actors[0][2] -= 2;
                    }
                    if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                        if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                            game.weapon[0] = 11;
                            game.weapon[1] = 0;
                            game.weapon[2] = -15;
                        } else {
                            game.weapon[0] = 11;
                            game.weapon[1] = -2;
                            game.weapon[2] = -16;
                        }
                    } else {
                        game.weapon[0] = 3;
                        game.weapon[1] = -1;
                        game.weapon[2] = -15;
                    }
                    game.overlay[0][0] = 10 + game.actors[0][4];
                    break;
                }
                game.actors[0][0] = 0;
                game.actors[0][1] = 0;
                game.actors[0][3] = -7;
                game.actors[0][4] = 0;
                game.actors[0][6] = 0;
                game.readyFlags[0] = true;
                break;
            // thrown back, then lying down (state 7)
            case 6:
                game.actors[0][4]++;
                if (game.actors[0][4] == 1) {
                    game.actors[0][1] = 10;
                    game.actors[0][2] -= 10;
                    game.actors[0][3] -= 10;
                    game.playEffect(8);
                    break;
                }
                if (game.actors[0][4] == 2) {
                    game.actors[0][1] = 10;
                    game.actors[0][2] -= 10;
                    game.actors[0][3] -= 10;
                    break;
                }
                if (game.actors[0][4] == 3) {
                    game.actors[0][1] = 10;
                    game.actors[0][2] -= 10;
                    game.actors[0][3] += 10;
                    break;
                }
                if (game.actors[0][4] == 4) {
                    game.actors[0][1] = 10;
                    game.actors[0][2] -= 10;
                    game.actors[0][3] += 10;
                    break;
                }
                if (game.actors[0][4] == 5) {
                    game.actors[0][1] = 10;
                    game.actors[0][2] -= 5;
                    game.actors[0][3] += 5;
                    break;
                }
                if (game.actors[0][4] == 6) {
                    game.actors[0][1] = 11;
                    game.actors[0][2] -= 5;
                    game.actors[0][3] += 5;
                    break;
                }
                if (game.actors[0][4] == 7) {
                    game.actors[0][1] = 10;
                    game.actors[0][2] -= 3;
                    game.actors[0][3] -= 3;
                    break;
                }
                if (game.actors[0][4] == 8) {
                    game.actors[0][1] = 11;
                    game.actors[0][2] -= 3;
                    game.actors[0][3] = 0;
                    game.actors[0][0] = 7;
                    game.actors[0][4] = 0;
                    game.readyFlags[0] = true;
                }
                break;
            case 7:
                game.actors[0][1] = 11;
                break;
            case 8:
                game.actors[0][4]++;
                if (game.actors[0][4] >= 6) {
                    game.actors[0][0] = 0;
                    game.actors[0][1] = 0;
                    game.actors[0][3] = -7;
                    game.actors[0][4] = 0;
                    game.actors[0][6] = 0;
                    game.readyFlags[0] = true;
                }
                break;
            case 9:
                game.actors[0][3] = 0;
                game.actors[0][4]++;
                if (game.actors[0][4] < 4) {
                    game.actors[0][1] = 23;
                    if (GameState.equipment[30][0] != 11 && GameState.equipment[30][0] != 15 && GameState.equipment[30][0] != 17) {
                        if (GameState.equipment[30][0] != 10 && GameState.equipment[30][0] != 13 && GameState.equipment[30][0] != 16) {
                            game.weapon[0] = 11;
                            game.weapon[1] = 0;
                            game.weapon[2] = -15;
                            break;
                        }
                        game.weapon[0] = 11;
                        game.weapon[1] = -2;
                        game.weapon[2] = -16;
                        break;
                    }
                    game.weapon[0] = 3;
                    game.weapon[1] = -1;
                    game.weapon[2] = -15;
                    break;
                }
                game.actors[0][0] = 0;
                game.actors[0][1] = 0;
                game.actors[0][3] = -7;
                game.actors[0][4] = 0;
                game.actors[0][6] = 0;
                game.readyFlags[0] = true;
                break;
            default:
                break;
        }
    }
}

public class CharacterStateMachine {
	Battle game;
	public CharacterStateMachine(Battle battle) {
		game = battle;
	}

	void update() {
		// The member switch ('*') holds for 10 ticks, and its gauge fills again by 1 a tick.
		if (game.switchTimer != 0 && ++game.switchTimer > 10)
			game.switchTimer = 0;
		if (game.switchGauge < 100)
			game.switchGauge++;
		updateMember0();
		if (game.skillTicks[0] != 0)
			updateSkill0(game.runningSkill[0]);
		updateMember1();
		if (game.skillTicks[1] != 0)
			updateSkill1(game.runningSkill[1]);
		updateMember2();
		if (game.skillTicks[2] != 0)
			updateSkill2(game.runningSkill[2]);

		for (int i = 0; i < 3; i++) {
			// Flag low HP (and below, low MP): below a third of the base value plus the equipment's
			// stat 5 (6 for MP), with integer division (60+15=75 gives 25). Members in state 6 or 7
			// never flag, and clearing the flag also resets its counter in lowStatTicks.
			if (GameState.partyFlags[game.activeOrder[i]] == 1
					&& game.memberState[game.activeOrder[i]][0] != 6 && game.memberState[game.activeOrder[i]][0] != 7
					&& GameState.hp[game.activeOrder[i]] < (GameState.baseHp[game.activeOrder[i]]
							+ game.sumStatOverSlots(game.activeOrder[i], 5)) / 3)
				game.lowStatFlags[game.activeOrder[i]][0] = 1;
			else {
				game.lowStatFlags[game.activeOrder[i]][0] = 0;
				game.lowStatTicks[game.activeOrder[i]][0] = 0;
			}
			if (GameState.partyFlags[game.activeOrder[i]] == 1
					&& game.memberState[game.activeOrder[i]][0] != 6 && game.memberState[game.activeOrder[i]][0] != 7
					&& GameState.mana[game.activeOrder[i]] < (GameState.baseMp[game.activeOrder[i]]
							+ game.sumStatOverSlots(game.activeOrder[i], 6)) / 3)
				game.lowStatFlags[game.activeOrder[i]][1] = 1;
			else {
				game.lowStatFlags[game.activeOrder[i]][1] = 0;
				game.lowStatTicks[game.activeOrder[i]][1] = 0;
			}
		}
		// Each flagged value's counter rises once per update and stops at 8.
		for (int i = 0; i < 3; i++) {
			if (game.lowStatFlags[game.activeOrder[i]][0] == 1
					&& game.lowStatTicks[game.activeOrder[i]][0] < 8)
				game.lowStatTicks[game.activeOrder[i]][0]++;
			if (game.lowStatFlags[game.activeOrder[i]][1] == 1
					&& game.lowStatTicks[game.activeOrder[i]][1] < 8)
				game.lowStatTicks[game.activeOrder[i]][1]++;
		}
		// Every slot is either disabled or in state 7
		if ((GameState.partyFlags[0] == 0 || GameState.partyFlags[0] == 1
				&& game.memberState[0][0] == 7)
				&& (GameState.partyFlags[1] == 0 || GameState.partyFlags[1] == 1
						&& game.memberState[1][0] == 7)
				&& (GameState.partyFlags[2] == 0 || GameState.partyFlags[2] == 1
						&& game.memberState[2][0] == 7)) {
			// This exact combination skips the game-over sound and resets the order to 0,1,2; the
			// return also skips unit processing for this update.
			if (GameState.area == 18 && GameState.chapter == 4
					&& GameState.step == 6) {
				game.leader = 0;
				game.orderPlace[0] = 0;
				game.orderPlace[1] = 1;
				game.orderPlace[2] = 2;
				game.activeOrder[0] = 0;
				game.activeOrder[1] = 1;
				game.activeOrder[2] = 2;
				game.leaderPlace = 0;
				game.phase = 2;
				game.code = 111;
				game.bonus = 99;
				game.subState = 0;
				game.state = Battle.STATE_VICTORY;
				return;
			}
			game.playSound("/sound/game_over.mid", false, 0);

			game.state = Battle.STATE_GAME_OVER;

		}
		for (int i = 0; i < game.units.length; i++) {
			if (game.units[i] == null)
				continue;
			updateUnit(game.units[i], i);
			// Advance the unit's running skill
			if (game.units[i].shotTicks != 0)
				updateUnitSkill(game.units[i], i, game.units[i].shotKind);
			// Status 10 removes the unit only after its animation step and task have run this
			// update.
			if (game.units[i].stats[0] == 10) {
				if ((GameState.flags[61] == 1 || GameState.flags[61] == 2)
						&& game.units[i].stats[4] == 5) {
					GameState.flags[62]++;
					// Once 8 such removals accumulate, counter 61 becomes 2.
					if (GameState.flags[62] >= 8)
						GameState.flags[61] = 2;
				}
				game.units[i] = null;
				System.gc();
			}
		}
	}

    // Steps the player character (actor 0) through one frame of its current state:
    // animation frame, position, weapon and effect sprites, and the hits it deals.
    void updateMember0() {
        game.poseOffset[0] = 0;
        game.weaponSprite[0] = 99;
        game.effectSprite[0] = 99;
        game.memberEffect[0][0] = 99;
        state: switch (game.memberState[0][0]) {
            // standing; closes in on the target until it is in range
            case 0:
                {
                    if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                        if (game.scriptStep == 9) {
                            if (game.skillCommand[0] == 1) {
                                game.promptState = 1;
                            } else {
                                game.promptState = 0;
                            }
                        } else if (game.scriptStep == 11) {
                            game.promptState = game.skillCommand[0];
                        } else if (game.switchTimer == 0) {
                            game.promptState = 0;
                            game.tutorialDone = game.scriptStep == 15 || game.scriptStep == 16 || game.scriptStep == 30 || game.scriptStep == 31 ? game.tutorialDone : 0;
                        }
                    }
                    game.memberState[0][1] = 0;
                    if (game.memberState[0][3] == -7) {
                        game.memberState[0][3] = -8;
                    } else {
                        game.memberState[0][3] = -7;
                    }
                    if (game.leader != 0) {
                        int distance = game.memberState[0][2] - game.memberState[game.leader][2];
                        if (game.orderPlace[0] == 0) {
                            if (game.orderPlace[game.leader] == 1) {
                                if (distance < 35) {
                                    if (game.hasUnitReached(0)) {
                                        game.tryFrontAttack(0, false);
                                        break;
                                    }
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 3;
                                    break;
                                }
                                if (distance > 35) {
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 2;
                                    break;
                                }
                                game.tryFrontAttack(0, false);
                                break;
                            }
                            if (game.orderPlace[game.leader] == 2) {
                                if (distance < 70) {
                                    if (game.hasUnitReached(0)) {
                                        game.tryFrontAttack(0, false);
                                        break;
                                    }
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 3;
                                    break;
                                }
                                if (distance > 70) {
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 2;
                                    break;
                                }
                                game.tryFrontAttack(0, false);
                            }
                            break;
                        }
                        if (game.orderPlace[0] == 1) {
                            if (game.orderPlace[game.leader] == 0) {
                                if (distance < -35) {
                                    if (game.hasUnitReached(0)) {
                                        game.tryFrontAttack(0, false);
                                        break;
                                    }
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 3;
                                    break;
                                }
                                if (distance > -35) {
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 2;
                                    break;
                                }
                                game.tryFrontAttack(0, false);
                                break;
                            }
                            if (game.orderPlace[game.leader] == 2) {
                                if (distance < 35) {
                                    if (game.hasUnitReached(0)) {
                                        game.tryFrontAttack(0, false);
                                        break;
                                    }
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 3;
                                    break;
                                }
                                if (distance > 35) {
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 2;
                                    break;
                                }
                                game.tryFrontAttack(0, false);
                            }
                            break;
                        }
                        if (game.orderPlace[0] == 2) {
                            if (game.orderPlace[game.leader] == 0) {
                                if (distance < -70) {
                                    if (game.hasUnitReached(0)) {
                                        game.tryFrontAttack(0, false);
                                        break;
                                    }
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 3;
                                    break;
                                }
                                if (distance > -70) {
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 2;
                                    break;
                                }
                                game.tryFrontAttack(0, false);
                                break;
                            }
                            if (game.orderPlace[game.leader] == 1) {
                                if (distance < -35) {
                                    if (game.hasUnitReached(0)) {
                                        game.tryFrontAttack(0, false);
                                        break;
                                    }
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 3;
                                    break;
                                }
                                if (distance > -35) {
                                    game.memberState[0][0] = 1;
                                    game.memberState[0][5] = 2;
                                    break;
                                }
                                game.tryFrontAttack(0, false);
                            }
                        }
                    }
                    break;
                }
            // walking
            case 1:
                {
                    if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0 && game.scriptStep != 1 && game.scriptStep != 3) {
                        game.promptState = 0;
                        game.tutorialDone = 0;
                    }
                    game.memberState[0][3] = 0;
                    if (game.memberState[0][5] == 2) {
                        if (game.leader == 0) {
                            game.scrollBattle(6);
                        } else {
                            game.memberState[0][2] -= 6;
                        }
                    } else if (game.memberState[0][5] == 3 && !game.hasUnitReached(0)) {
                        if (game.leader == 0) {
                            game.scrollBattle(-6);
                        } else {
                            game.memberState[0][2] += 6;
                        }
                    }
                    game.memberState[0][4]++;
                    if (game.leader != 0) {
                        int distance = game.memberState[0][2] - game.memberState[game.leader][2];
                        if (game.orderPlace[0] == 0) {
                            if (game.orderPlace[game.leader] == 1) {
                                if (distance > 29 && distance < 41) {
                                    game.memberState[0][2] = 60;
                                }
                            } else if (game.orderPlace[game.leader] == 2 && distance > 64 && distance < 76) {
                                game.memberState[0][2] = 60;
                            }
                        } else if (game.orderPlace[0] == 1) {
                            if (game.orderPlace[game.leader] == 0) {
                                if (distance > -41 && distance < -29) {
                                    game.memberState[0][2] = 25;
                                }
                            } else if (game.orderPlace[game.leader] == 2 && distance > 29 && distance < 41) {
                                game.memberState[0][2] = 25;
                            }
                        } else if (game.orderPlace[0] == 2) {
                            if (game.orderPlace[game.leader] == 0) {
                                if (distance > -76 && distance < -64) {
                                    game.memberState[0][2] = -10;
                                }
                            } else if (game.orderPlace[game.leader] == 1 && distance > -41 && distance < -29) {
                                game.memberState[0][2] = -10;
                            }
                        }
                        if (game.memberState[0][2] == 60 - 35 * game.orderPlace[0]) {
                            game.memberState[0][4] = 0;
                            game.memberState[0][0] = 0;
                        }
                    }
                    if (game.memberState[0][4] == 4) {
                        game.memberState[0][4] = 0;
                        game.memberState[0][0] = 0;
                    }
                    if (game.memberState[0][4] % 2 == 0) {
                        if (GameState.partyFlags[0] == 1 && game.leader == 0) {
                            game.playSoundEffect(16);
                        }
                        game.memberState[0][1] = 2;
                        break;
                    }
                    game.memberState[0][1] = game.memberState[0][4];
                    break;
                }
            // running
            case 2:
                game.memberEffect[0][0] = 0;
                if (game.runBrake == 2) {
                    game.memberState[0][1] = 0;
                    game.memberState[0][3] = -7;
                    if (game.memberState[0][5] == 2) {
                        if (game.leader == 0) {
                            game.scrollBattle(4);
                        } else {
                            game.memberState[0][2] -= 4;
                        }
                    } else if (game.memberState[0][5] == 3 && !game.hasUnitReached(0)) {
                        if (game.leader == 0) {
                            game.scrollBattle(-4);
                        } else {
                            game.memberState[0][2] += 4;
                        }
                    }
                    game.memberState[0][4]++;
                    if (game.memberState[0][4] == 3) {
                        game.runBrake = 0;
                        game.memberState[0][4] = 0;
                        game.memberState[0][0] = 0;
                        game.canAct[0] = true;
                    }
                    break;
                }
                game.memberState[0][3] = 0;
                if (game.memberState[0][5] == 2) {
                    if (game.leader == 0) {
                        game.scrollBattle(15);
                    } else {
                        game.memberState[0][2] -= 15;
                    }
                    if (game.memberState[0][1] == 7) {
                        game.memberState[0][1] = 8;
                    } else {
                        game.memberState[0][1] = 7;
                    }
                } else if (game.memberState[0][5] == 3) {
                    if (!game.hasUnitReached(0)) {
                        if (game.leader == 0) {
                            game.scrollBattle(-15);
                        } else {
                            game.memberState[0][2] += 15;
                        }
                    }
                    if (game.memberState[0][1] == 5) {
                        game.memberState[0][1] = 6;
                    } else {
                        game.memberState[0][1] = 5;
                    }
                }
                if (game.leader == 0) {
                    game.playSoundEffect(16);
                }
                if (game.walking) {
                    game.walking = false;
                } else {
                    game.walking = true;
                }
                if (game.leader != 0) {
                    game.runBrake = 2;
                    game.canAct[0] = false;
                }
                break;
            // attacking; memberState[0][6] selects the move, GameState.inventory[30][0] the weapon kind
            case 3:
                game.memberState[0][4]++;
                switch (game.memberState[0][6]) {
                    case 0:
                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                            if (game.memberState[0][4] == 1) {
                                if (!game.hasUnitReached(0)) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-8);
                                    } else {
                                        game.memberState[0][2] += 8;
                                    }
                                }
                                game.memberEffect[0][0] = 20;
                                game.memberEffect[0][1] = 0;
                                game.memberEffect[0][2] = 0;
                                game.memberState[0][1] = 18;
                                game.memberState[0][3] = 0;
                                break state;
                            }
                            if (game.memberState[0][4] == 2) {
                                if (!game.hasUnitReached(0)) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-8);
                                    } else {
                                        game.memberState[0][2] += 8;
                                    }
                                }
                                game.memberEffect[0][0] = 21;
                                game.memberEffect[0][1] = -17;
                                game.memberEffect[0][2] = 0;
                                game.memberState[0][1] = 19;
                                game.memberState[0][3] -= 30;
                                if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                    game.weaponSprite[0] = 6;
                                    game.weaponSprite[1] = -14;
                                    game.weaponSprite[2] = -8;
                                    break state;
                                }
                                game.weaponSprite[0] = 6;
                                game.weaponSprite[1] = -19;
                                game.weaponSprite[2] = -6;
                                break state;
                            }
                            if (game.memberState[0][4] == 3) {
                                if (!game.hasUnitReached(0)) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-8);
                                    } else {
                                        game.memberState[0][2] += 8;
                                    }
                                }
                                game.memberEffect[0][0] = 22;
                                game.memberEffect[0][1] = -35;
                                game.memberEffect[0][2] = 0;
                                game.memberState[0][1] = 20;
                                if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                    game.weaponSprite[0] = 7;
                                    game.weaponSprite[1] = 6;
                                    game.weaponSprite[2] = 5;
                                } else {
                                    game.weaponSprite[0] = 7;
                                    game.weaponSprite[1] = 10;
                                    game.weaponSprite[2] = 12;
                                }
                                game.effectSprite[0] = 5;
                                game.effectSprite[1] = 16;
                                game.effectSprite[2] = 3;
                                game.playSoundEffect(1);
                                game.partyAttack(0, 0, 8, 0, 0);
                                break state;
                            }
                            if (game.memberState[0][4] == 4) {
                                if (!game.hasUnitReached(0)) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-8);
                                    } else {
                                        game.memberState[0][2] += 8;
                                    }
                                }
                                game.memberState[0][1] = 20;
                                game.memberState[0][3] += 10;
                                if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                    game.weaponSprite[0] = 7;
                                    game.weaponSprite[1] = 6;
                                    game.weaponSprite[2] = 5;
                                    break state;
                                }
                                game.weaponSprite[0] = 7;
                                game.weaponSprite[1] = 10;
                                game.weaponSprite[2] = 12;
                                break state;
                            }
                            if (game.memberState[0][4] != 5 && game.memberState[0][4] != 6) {
                                if (game.memberState[0][4] == 7) {
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][6] = 0;
                                    game.canAct[0] = true;
                                }
                                break state;
                            }
                            game.memberState[0][1] = 18;
                            if (game.memberState[0][4] == 5) {
                                if (!game.hasUnitReached(0)) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-8);
                                    } else {
                                        game.memberState[0][2] += 8;
                                    }
                                }
                                game.memberState[0][3] += 20;
                            }
                            break state;
                        }
                        if (game.memberState[0][4] == 1) {
                            if (!game.hasUnitReached(0)) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-8);
                                } else {
                                    game.memberState[0][2] += 8;
                                }
                            }
                            game.memberState[0][1] = 21;
                            game.memberState[0][3] = 0;
                            game.weaponSprite[0] = 2;
                            game.weaponSprite[1] = 30;
                            game.weaponSprite[2] = -15;
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            if (!game.hasUnitReached(0)) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-8);
                                } else {
                                    game.memberState[0][2] += 8;
                                }
                            }
                            game.memberState[0][1] = 22;
                            game.weaponSprite[0] = 5;
                            game.weaponSprite[1] = -30;
                            game.weaponSprite[2] = -12;
                            break state;
                        }
                        if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5) {
                            if (game.memberState[0][4] != 6 && game.memberState[0][4] != 7) {
                                if (game.memberState[0][4] == 8) {
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][6] = 0;
                                    game.canAct[0] = true;
                                }
                                break state;
                            }
                            game.memberState[0][1] = 18;
                            break state;
                        }
                        if (!game.hasUnitReached(0)) {
                            if (game.leader == 0) {
                                game.scrollBattle(-8);
                            } else {
                                game.memberState[0][2] += 8;
                            }
                        }
                        game.memberState[0][1] = 6;
                        game.poseOffset[0] = 8;
                        game.weaponSprite[0] = 6;
                        game.weaponSprite[1] = 28;
                        game.weaponSprite[2] = -17;
                        if (game.memberState[0][4] == 3) {
                            game.memberEffect[0][0] = 20;
                            game.memberEffect[0][1] = -10;
                            game.memberEffect[0][2] = 0;
                            game.effectSprite[0] = 3;
                            game.effectSprite[1] = 38;
                            game.effectSprite[2] = 12;
                            game.playSoundEffect(1);
                            break state;
                        }
                        if (game.memberState[0][4] == 4) {
                            game.memberEffect[0][0] = 21;
                            game.memberEffect[0][1] = -23;
                            game.memberEffect[0][2] = 0;
                            game.effectSprite[0] = 4;
                            game.effectSprite[1] = 31;
                            game.effectSprite[2] = -12;
                            game.partyAttack(0, 0, 12, 2, 0);
                            break state;
                        }
                        if (game.memberState[0][4] == 5) {
                            game.memberEffect[0][0] = 22;
                            game.memberEffect[0][1] = -33;
                            game.memberEffect[0][2] = 0;
                        }
                        break state;
                    case 1:
                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                            if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                if (game.memberState[0][4] == 1) {
                                    game.playSoundEffect(1);
                                    if (game.leader == 0) {
                                        game.scrollBattle(-2);
                                    } else {
                                        game.memberState[0][2] += 2;
                                    }
                                    game.memberState[0][1] = 14;
                                    game.memberState[0][3] = 0;
                                    game.weaponSprite[0] = 0;
                                    game.weaponSprite[1] = 14;
                                    game.weaponSprite[2] = -13;
                                    game.effectSprite[0] = 0;
                                    game.effectSprite[1] = 14;
                                    game.effectSprite[2] = -23;
                                    game.partyAttack(0, 0, 3, 0, 0);
                                    break state;
                                }
                                if (game.memberState[0][4] == 2) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-2);
                                    } else {
                                        game.memberState[0][2] += 2;
                                    }
                                    game.memberState[0][1] = 13;
                                    game.weaponSprite[0] = 1;
                                    game.weaponSprite[1] = -22;
                                    game.weaponSprite[2] = -4;
                                    game.effectSprite[0] = 1;
                                    game.effectSprite[1] = 12;
                                    game.effectSprite[2] = -5;
                                    game.canAct[0] = true;
                                    break state;
                                }
                                if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5 && game.memberState[0][4] != 6) {
                                    break state;
                                }
                                game.memberState[0][1] = 13;
                                game.weaponSprite[0] = 1;
                                game.weaponSprite[1] = -22;
                                game.weaponSprite[2] = -4;
                                if (game.memberState[0][4] == 6) {
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][6] = 0;
                                    if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                        game.promptState = 0;
                                        game.tutorialDone = 0;
                                    }
                                }
                                break state;
                            }
                            if (game.memberState[0][4] == 1) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-2);
                                } else {
                                    game.memberState[0][2] += 2;
                                }
                                game.memberState[0][1] = 14;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 0;
                                game.weaponSprite[1] = 20;
                                game.weaponSprite[2] = -14;
                                game.effectSprite[0] = 0;
                                game.effectSprite[1] = 14;
                                game.effectSprite[2] = -23;
                                game.playSoundEffect(1);
                                break state;
                            }
                            if (game.memberState[0][4] == 2) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-2);
                                } else {
                                    game.memberState[0][2] += 2;
                                }
                                game.memberState[0][1] = 13;
                                game.weaponSprite[0] = 1;
                                game.weaponSprite[1] = -23;
                                game.weaponSprite[2] = -2;
                                game.effectSprite[0] = 1;
                                game.effectSprite[1] = 12;
                                game.effectSprite[2] = -5;
                                game.partyAttack(0, 0, 3, 0, 0);
                                break state;
                            }
                            if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5 && game.memberState[0][4] != 6
                                    && game.memberState[0][4] != 7) {
                                break state;
                            }
                            game.memberState[0][1] = 13;
                            game.weaponSprite[0] = 1;
                            game.weaponSprite[1] = -23;
                            game.weaponSprite[2] = -2;
                            if (game.memberState[0][4] == 3) {
                                game.canAct[0] = true;
                                break state;
                            }
                            if (game.memberState[0][4] == 7) {
                                game.memberState[0][4] = 0;
                                game.memberState[0][0] = 0;
                                game.memberState[0][6] = 0;
                                if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                    game.promptState = 0;
                                    game.tutorialDone = 0;
                                }
                            }
                            break state;
                        }
                        if (game.memberState[0][4] == 1) {
                            game.memberState[0][1] = 13;
                            game.memberState[0][3] = 0;
                            game.weaponSprite[0] = 1;
                            game.weaponSprite[1] = 10;
                            game.weaponSprite[2] = 0;
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            game.playSoundEffect(1);
                            if (game.leader == 0) {
                                game.scrollBattle(-2);
                            } else {
                                game.memberState[0][2] += 2;
                            }
                            game.memberState[0][1] = 14;
                            game.weaponSprite[0] = 8;
                            game.weaponSprite[1] = 2;
                            game.weaponSprite[2] = -17;
                            game.effectSprite[0] = 0;
                            game.effectSprite[1] = 40;
                            game.effectSprite[2] = -13;
                            game.partyAttack(0, 0, 13, 0, 0);
                            break state;
                        }
                        if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5 && game.memberState[0][4] != 6 && game.memberState[0][4] != 7) {
                            break state;
                        }
                        game.memberState[0][1] = 14;
                        game.weaponSprite[0] = 8;
                        game.weaponSprite[1] = 2;
                        game.weaponSprite[2] = -17;
                        if (game.memberState[0][4] == 3) {
                            game.canAct[0] = true;
                            break state;
                        }
                        if (game.memberState[0][4] == 7) {
                            game.memberState[0][4] = 0;
                            game.memberState[0][0] = 0;
                            game.memberState[0][6] = 0;
                            if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                game.promptState = 0;
                                game.tutorialDone = 0;
                            }
                        }
                        break state;
                    case 2:
                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                            if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                if (game.memberState[0][4] == 1) {
                                    game.playSoundEffect(1);
                                    if (game.leader == 0) {
                                        game.scrollBattle(-2);
                                    } else {
                                        game.memberState[0][2] += 2;
                                    }
                                    game.memberState[0][1] = 14;
                                    game.weaponSprite[0] = 2;
                                    game.weaponSprite[1] = 17;
                                    game.weaponSprite[2] = -2;
                                    game.effectSprite[0] = 2;
                                    game.effectSprite[1] = 16;
                                    game.effectSprite[2] = 6;
                                    game.partyAttack(0, 0, 5, 0, 0);
                                    break state;
                                }
                                if (game.memberState[0][4] == 2) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-2);
                                    } else {
                                        game.memberState[0][2] += 2;
                                    }
                                    game.memberState[0][1] = 15;
                                    game.weaponSprite[0] = 3;
                                    game.weaponSprite[1] = -7;
                                    game.weaponSprite[2] = -29;
                                    game.effectSprite[0] = 3;
                                    game.effectSprite[1] = 18;
                                    game.effectSprite[2] = -17;
                                    game.canAct[0] = true;
                                    break state;
                                }
                                if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5 && game.memberState[0][4] != 6) {
                                    if (game.memberState[0][4] == 7) {
                                        game.memberState[0][4] = 0;
                                        game.memberState[0][0] = 0;
                                        game.memberState[0][1] = 0;
                                        game.memberState[0][3] = -7;
                                        game.memberState[0][4] = 0;
                                        game.memberState[0][6] = 0;
                                        if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                            game.promptState = 0;
                                            game.tutorialDone = 0;
                                        }
                                    }
                                    break state;
                                }
                                game.memberState[0][1] = 15;
                                game.weaponSprite[0] = 3;
                                game.weaponSprite[1] = -7;
                                game.weaponSprite[2] = -29;
                                break state;
                            }
                            if (game.memberState[0][4] == 1) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-2);
                                } else {
                                    game.memberState[0][2] += 2;
                                }
                                game.memberState[0][1] = 14;
                                game.weaponSprite[0] = 2;
                                game.weaponSprite[1] = 22;
                                game.weaponSprite[2] = 0;
                                game.effectSprite[0] = 2;
                                game.effectSprite[1] = 16;
                                game.effectSprite[2] = 6;
                                game.playSoundEffect(1);
                                break state;
                            }
                            if (game.memberState[0][4] == 2) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-2);
                                } else {
                                    game.memberState[0][2] += 2;
                                }
                                game.memberState[0][1] = 15;
                                game.weaponSprite[0] = 3;
                                game.weaponSprite[1] = -4;
                                game.weaponSprite[2] = -31;
                                game.effectSprite[0] = 3;
                                game.effectSprite[1] = 18;
                                game.effectSprite[2] = -17;
                                game.partyAttack(0, 0, 5, 0, 0);
                                break state;
                            }
                            if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5 && game.memberState[0][4] != 6) {
                                if (game.memberState[0][4] == 7) {
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][6] = 0;
                                    if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                        game.promptState = 0;
                                        game.tutorialDone = 0;
                                    }
                                }
                                break state;
                            }
                            game.memberState[0][1] = 15;
                            game.weaponSprite[0] = 3;
                            game.weaponSprite[1] = -4;
                            game.weaponSprite[2] = -31;
                            if (game.memberState[0][4] == 3) {
                                game.canAct[0] = true;
                            }
                            break state;
                        }
                        if (game.memberState[0][4] == 1) {
                            game.memberState[0][1] = 16;
                            game.weaponSprite[0] = 3;
                            game.weaponSprite[1] = -4;
                            game.weaponSprite[2] = -18;
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            game.playSoundEffect(1);
                            if (game.leader == 0) {
                                game.scrollBattle(-2);
                            } else {
                                game.memberState[0][2] += 2;
                            }
                            game.memberState[0][1] = 17;
                            game.weaponSprite[0] = 4;
                            game.weaponSprite[1] = 17;
                            game.weaponSprite[2] = 8;
                            game.effectSprite[0] = 6;
                            game.effectSprite[1] = 41;
                            game.effectSprite[2] = 7;
                            game.partyAttack(0, 0, 13, 0, 0);
                            break state;
                        }
                        if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5 && game.memberState[0][4] != 6) {
                            if (game.memberState[0][4] == 7) {
                                game.memberState[0][4] = 0;
                                game.memberState[0][0] = 0;
                                game.memberState[0][1] = 0;
                                game.memberState[0][3] = -7;
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 0;
                                if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                    game.promptState = 0;
                                    game.tutorialDone = 0;
                                }
                            }
                            break state;
                        }
                        game.memberState[0][1] = 17;
                        game.weaponSprite[0] = 4;
                        game.weaponSprite[1] = 17;
                        game.weaponSprite[2] = 8;
                        if (game.memberState[0][4] == 3) {
                            game.canAct[0] = true;
                        }
                        break state;
                    case 3:
                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                            if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                if (game.memberState[0][4] == 1) {
                                    game.memberState[0][1] = 16;
                                    game.memberState[0][3] = 0;
                                    game.weaponSprite[0] = 4;
                                    game.weaponSprite[1] = -26;
                                    game.weaponSprite[2] = -28;
                                    break state;
                                }
                                if (game.memberState[0][4] == 2) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-2);
                                    } else {
                                        game.memberState[0][2] += 2;
                                    }
                                    game.memberState[0][1] = 17;
                                    game.poseOffset[0] = 7;
                                    game.weaponSprite[0] = 5;
                                    game.weaponSprite[1] = -3;
                                    game.weaponSprite[2] = 8;
                                    game.effectSprite[0] = 4;
                                    game.effectSprite[1] = 24;
                                    game.effectSprite[2] = 8;
                                    game.playSoundEffect(1);
                                    game.partyAttack(0, 0, 15, 0, 0);
                                    game.canAct[0] = true;
                                    break state;
                                }
                                if (game.memberState[0][4] == 3) {
                                    game.memberState[0][1] = 17;
                                    game.poseOffset[0] = 7;
                                    game.weaponSprite[0] = 5;
                                    game.weaponSprite[1] = -3;
                                    game.weaponSprite[2] = 8;
                                    break state;
                                }
                                if (game.memberState[0][4] != 4 && game.memberState[0][4] != 5) {
                                    if (game.memberState[0][4] == 6) {
                                        game.memberState[0][4] = 0;
                                        game.memberState[0][0] = 0;
                                        game.memberState[0][1] = 0;
                                        game.memberState[0][3] = -7;
                                        game.memberState[0][6] = 0;
                                        if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                            game.promptState = 0;
                                            game.tutorialDone = 0;
                                        }
                                    }
                                    break state;
                                }
                                game.memberState[0][1] = 17;
                                game.poseOffset[0] = 7;
                                game.weaponSprite[0] = 5;
                                game.weaponSprite[1] = -3;
                                game.weaponSprite[2] = 8;
                                break state;
                            }
                            if (game.memberState[0][4] == 1) {
                                game.memberState[0][1] = 16;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 4;
                                game.weaponSprite[1] = -24;
                                game.weaponSprite[2] = -24;
                                break state;
                            }
                            if (game.memberState[0][4] == 2) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-2);
                                } else {
                                    game.memberState[0][2] += 2;
                                }
                                game.memberState[0][1] = 17;
                                game.poseOffset[0] = 7;
                                game.weaponSprite[0] = 5;
                                game.weaponSprite[1] = 0;
                                game.weaponSprite[2] = 16;
                                game.effectSprite[0] = 4;
                                game.effectSprite[1] = 24;
                                game.effectSprite[2] = 8;
                                game.playSoundEffect(1);
                                game.partyAttack(0, 0, 15, 0, 0);
                                break state;
                            }
                            if (game.memberState[0][4] == 3) {
                                game.memberState[0][1] = 17;
                                game.poseOffset[0] = 7;
                                game.weaponSprite[0] = 5;
                                game.weaponSprite[1] = 0;
                                game.weaponSprite[2] = 16;
                                game.canAct[0] = true;
                                break state;
                            }
                            if (game.memberState[0][4] != 4 && game.memberState[0][4] != 5) {
                                if (game.memberState[0][4] == 6) {
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][6] = 0;
                                    if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                        game.promptState = 0;
                                        game.tutorialDone = 0;
                                    }
                                }
                                break state;
                            }
                            game.memberState[0][1] = 17;
                            game.poseOffset[0] = 7;
                            game.weaponSprite[0] = 5;
                            game.weaponSprite[1] = 0;
                            game.weaponSprite[2] = 16;
                            break state;
                        }
                        if (game.memberState[0][4] == 1) {
                            game.memberState[0][1] = 13;
                            game.memberState[0][3] = 0;
                            game.weaponSprite[0] = 1;
                            game.weaponSprite[1] = 10;
                            game.weaponSprite[2] = 0;
                            game.playSoundEffect(1);
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            if (game.leader == 0) {
                                game.scrollBattle(-2);
                            } else {
                                game.memberState[0][2] += 2;
                            }
                            game.memberState[0][1] = 14;
                            game.poseOffset[0] = 7;
                            game.weaponSprite[0] = 2;
                            game.weaponSprite[1] = 34;
                            game.weaponSprite[2] = -10;
                            game.effectSprite[0] = 0;
                            game.effectSprite[1] = 39;
                            game.effectSprite[2] = -16;
                            game.partyAttack(0, 0, 17, 0, 0);
                            break state;
                        }
                        if (game.memberState[0][4] == 3) {
                            game.memberState[0][1] = 14;
                            game.poseOffset[0] = 7;
                            game.weaponSprite[0] = 2;
                            game.weaponSprite[1] = 25;
                            game.weaponSprite[2] = -10;
                            game.effectSprite[0] = 0;
                            game.effectSprite[1] = 30;
                            game.effectSprite[2] = -6;
                            game.playSoundEffect(1);
                            break state;
                        }
                        if (game.memberState[0][4] == 4) {
                            game.memberState[0][1] = 14;
                            game.poseOffset[0] = 7;
                            game.weaponSprite[0] = 2;
                            game.weaponSprite[1] = 32;
                            game.weaponSprite[2] = -10;
                            game.effectSprite[0] = 0;
                            game.effectSprite[1] = 39;
                            game.effectSprite[2] = -16;
                            game.partyAttack(0, 0, 20, 0, 0);
                            game.canAct[0] = true;
                            break state;
                        }
                        if (game.memberState[0][4] == 5) {
                            game.memberState[0][1] = 14;
                            game.weaponSprite[0] = 8;
                            game.weaponSprite[1] = 2;
                            game.weaponSprite[2] = -17;
                            break state;
                        }
                        if (game.memberState[0][4] != 6 && game.memberState[0][4] != 7 && game.memberState[0][4] != 8) {
                            if (game.memberState[0][4] == 9) {
                                game.memberState[0][4] = 0;
                                game.memberState[0][0] = 0;
                                game.memberState[0][1] = 0;
                                game.memberState[0][3] = -7;
                                game.memberState[0][6] = 0;
                                if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                    game.promptState = 0;
                                    game.tutorialDone = 0;
                                }
                            }
                            break state;
                        }
                        game.memberState[0][1] = 0;
                        game.memberState[0][3] = -7;
                        break state;
                    case 4:
                        if (game.memberState[0][4] == 1) {
                            if (game.leader == 0) {
                                game.scrollBattle(-4);
                            } else {
                                game.memberState[0][2] += 4;
                            }
                            game.memberState[0][1] = 6;
                            game.memberState[0][3] = 0;
                            break state;
                        }
                        if (game.memberState[0][4] != 2 && game.memberState[0][4] != 3) {
                            if (game.memberState[0][4] != 4 && game.memberState[0][4] != 5 && game.memberState[0][4] != 6) {
                                if (game.memberState[0][4] == 7) {
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][6] = 0;
                                }
                                break state;
                            }
                            game.memberState[0][1] = 18;
                            break state;
                        }
                        game.memberState[0][1] = 24;
                        game.memberState[0][3] = 0;
                        game.poseOffset[0] = 7;
                        if (game.leader == 0) {
                            game.scrollBattle(-4);
                        } else {
                            game.memberState[0][2] += 4;
                        }
                        game.partyAttack(0, 0, 5, 0, 0);
                        if (game.memberState[0][4] == 2) {
                            game.canAct[0] = true;
                        }
                        break state;
                    case 5:
                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                            if (game.memberState[0][4] == 1) {
                                game.playSound("/sound/fire.wav", false, 1);
                                game.memberState[0][1] = 16;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 4;
                                game.weaponSprite[1] = -26;
                                game.weaponSprite[2] = -28;
                                break state;
                            }
                            if (game.memberState[0][4] != 2 && game.memberState[0][4] != 3 && game.memberState[0][4] != 4) {
                                if (game.memberState[0][4] == 5) {
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][6] = 0;
                                    game.canAct[0] = true;
                                    if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                        game.promptState = 0;
                                        game.tutorialDone = 0;
                                    }
                                }
                                break state;
                            }
                            game.memberState[0][1] = 17;
                            game.poseOffset[0] = 7;
                            game.weaponSprite[0] = 5;
                            game.weaponSprite[1] = -3;
                            game.weaponSprite[2] = 8;
                            if (game.memberState[0][4] == 2) {
                                game.effectSprite[0] = 4;
                                game.effectSprite[1] = 24;
                                game.effectSprite[2] = 8;
                                break state;
                            }
                            if (game.memberState[0][4] == 3 && game.skillTicks[0] == 0) {
                                game.skillSprite[0][3] = 0;
                                game.skillSprite[0][1] = game.memberState[0][2] + 8;
                                game.skillTicks[0] = 1;
                                game.runningSkill[0] = 0;
                            }
                            break state;
                        }
                        if (game.memberState[0][4] == 1) {
                            game.memberState[0][1] = 16;
                            game.memberState[0][3] = 0;
                            game.weaponSprite[0] = 3;
                            game.weaponSprite[1] = -4;
                            game.weaponSprite[2] = -18;
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            if (game.leader == 0) {
                                game.scrollBattle(-2);
                            } else {
                                game.memberState[0][2] += 2;
                            }
                            game.memberState[0][1] = 17;
                            game.weaponSprite[0] = 4;
                            game.weaponSprite[1] = 17;
                            game.weaponSprite[2] = 8;
                            game.effectSprite[0] = 6;
                            game.effectSprite[1] = 41;
                            game.effectSprite[2] = 7;
                            break state;
                        }
                        if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4) {
                            if (game.memberState[0][4] == 5) {
                                game.memberState[0][1] = 0;
                                game.memberState[0][3] = -7;
                                break state;
                            }
                            if (game.memberState[0][4] == 6) {
                                game.memberState[0][4] = 0;
                                game.memberState[0][0] = 0;
                                game.memberState[0][1] = 0;
                                game.memberState[0][3] = -7;
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 0;
                                game.canAct[0] = true;
                                if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                    game.promptState = 0;
                                    game.tutorialDone = 0;
                                }
                            }
                            break state;
                        }
                        game.memberState[0][1] = 17;
                        game.weaponSprite[0] = 4;
                        game.weaponSprite[1] = 17;
                        game.weaponSprite[2] = 8;
                        if (game.memberState[0][4] == 3 && game.skillTicks[0] == 0) {
                            game.skillSprite[0][3] = 0;
                            game.skillSprite[0][1] = game.memberState[0][2] + 11;
                            game.skillTicks[0] = 1;
                            game.runningSkill[0] = 0;
                        }
                        break state;
                    case 6:
                        if (game.memberState[0][4] != 1 && game.memberState[0][4] != 2) {
                            if (game.memberState[0][4] == 3) {
                                game.memberState[0][1] = 6;
                                game.poseOffset[0] = 22;
                                break state;
                            }
                            if (game.memberState[0][4] == 4) {
                                game.memberState[0][1] = 8;
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.weaponSprite[0] = 12;
                                        game.weaponSprite[1] = 8;
                                        game.weaponSprite[2] = -2;
                                        game.effectSprite[0] = 10;
                                    } else {
                                        game.weaponSprite[0] = 12;
                                        game.weaponSprite[1] = 13;
                                        game.weaponSprite[2] = 1;
                                        game.effectSprite[0] = 10;
                                    }
                                } else {
                                    game.weaponSprite[0] = 4;
                                    game.weaponSprite[1] = 23;
                                    game.weaponSprite[2] = 4;
                                    game.effectSprite[0] = 1;
                                }
                                game.effectSprite[1] = 5;
                                game.effectSprite[2] = 0;
                                game.skillSprite[0][3] = 0;
                                game.skillSprite[0][1] = game.memberState[0][2];
                                game.skillTicks[0] = 1;
                                game.runningSkill[0] = 1;
                                game.partyAttack(0, 0, 25, 0, 2);
                                game.poseOffset[0] = 44;
                                break state;
                            }
                            if (game.memberState[0][4] >= 5 && game.memberState[0][4] < 8) {
                                game.memberState[0][1] = 8;
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.weaponSprite[0] = 12;
                                        game.weaponSprite[1] = 8;
                                        game.weaponSprite[2] = -2;
                                        game.effectSprite[0] = 10;
                                    } else {
                                        game.weaponSprite[0] = 12;
                                        game.weaponSprite[1] = 13;
                                        game.weaponSprite[2] = 1;
                                        game.effectSprite[0] = 10;
                                    }
                                } else {
                                    game.weaponSprite[0] = 4;
                                    game.weaponSprite[1] = 23;
                                    game.weaponSprite[2] = 4;
                                    game.effectSprite[0] = 1;
                                }
                                game.effectSprite[1] = 5;
                                game.effectSprite[2] = 0;
                                game.poseOffset[0] = 44 - (game.memberState[0][4] - 4) * 11;
                                break state;
                            }
                            if (game.memberState[0][4] >= 8 && game.memberState[0][4] < 12) {
                                game.memberState[0][1] = 8;
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.weaponSprite[0] = 12;
                                        game.weaponSprite[1] = 8;
                                        game.weaponSprite[2] = -2;
                                    } else {
                                        game.weaponSprite[0] = 12;
                                        game.weaponSprite[1] = 13;
                                        game.weaponSprite[2] = 1;
                                    }
                                } else {
                                    game.weaponSprite[0] = 4;
                                    game.weaponSprite[1] = 23;
                                    game.weaponSprite[2] = 4;
                                }
                                if (game.memberState[0][4] < 11) {
                                    game.partyAttack(0, 0, 46, 0, 2);
                                }
                                break state;
                            }
                            if (game.memberState[0][4] >= 12 && game.memberState[0][4] < 15) {
                                game.memberState[0][1] = 0;
                                game.memberState[0][3] = -7;
                                break state;
                            }
                            if (game.memberState[0][4] >= 15) {
                                game.memberState[0][0] = 0;
                                game.memberState[0][1] = 0;
                                game.memberState[0][3] = -7;
                                game.memberState[0][4] = 0;
                                game.memberState[0][6] = 0;
                                game.skillCommand[0] = 0;
                                game.canAct[0] = true;
                            }
                            break state;
                        }
                        if (!game.hasUnitReached(0)) {
                            if (game.leader == 0) {
                                game.scrollBattle(-11);
                            } else {
                                game.memberState[0][2] += 11;
                            }
                        } else {
                            game.memberState[0][4] = 3;
                        }
                        if (game.memberState[0][1] == 5) {
                            game.memberState[0][1] = 6;
                        } else {
                            game.memberState[0][1] = 5;
                        }
                        game.memberState[0][3] = 0;
                        if (game.walking) {
                            game.walking = false;
                            break state;
                        }
                        game.walking = true;
                        break state;
                    case 7:
                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                            if (game.memberState[0][4] == 1) {
                                game.playSoundEffect(4);
                                game.memberState[0][1] = 16;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 4;
                                game.weaponSprite[1] = -26;
                                game.weaponSprite[2] = -28;
                                break state;
                            }
                            if (game.memberState[0][4] != 2 && game.memberState[0][4] != 3 && game.memberState[0][4] != 4) {
                                if (game.memberState[0][4] == 5) {
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][6] = 0;
                                    game.canAct[0] = true;
                                }
                                break state;
                            }
                            game.memberState[0][1] = 17;
                            game.poseOffset[0] = 7;
                            game.weaponSprite[0] = 5;
                            game.weaponSprite[1] = -3;
                            game.weaponSprite[2] = 8;
                            if (game.memberState[0][4] == 2) {
                                game.effectSprite[0] = 4;
                                game.effectSprite[1] = 24;
                                game.effectSprite[2] = 8;
                                game.memberEffect[0][0] = 2;
                                game.memberEffect[0][1] = 5;
                                game.memberEffect[0][2] = -8;
                                break state;
                            }
                            if (game.memberState[0][4] == 3) {
                                game.memberEffect[0][0] = 3;
                                game.memberEffect[0][1] = 9;
                                game.memberEffect[0][2] = -4;
                                break state;
                            }
                            if (game.memberState[0][4] == 4 && game.skillTicks[0] == 0) {
                                game.skillSprite[0][3] = 0;
                                game.skillSprite[0][1] = game.memberState[0][2];
                                game.skillTicks[0] = 1;
                                game.runningSkill[0] = 2;
                            }
                            break state;
                        }
                        if (game.memberState[0][4] == 1) {
                            game.memberState[0][1] = 16;
                            game.memberState[0][3] = 0;
                            game.weaponSprite[0] = 3;
                            game.weaponSprite[1] = -4;
                            game.weaponSprite[2] = -18;
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            if (game.leader == 0) {
                                game.scrollBattle(-2);
                            } else {
                                game.memberState[0][2] += 2;
                            }
                            game.memberState[0][1] = 17;
                            game.weaponSprite[0] = 4;
                            game.weaponSprite[1] = 17;
                            game.weaponSprite[2] = 8;
                            game.effectSprite[0] = 6;
                            game.effectSprite[1] = 41;
                            game.effectSprite[2] = 7;
                            game.memberEffect[0][0] = 2;
                            game.memberEffect[0][1] = 5;
                            game.memberEffect[0][2] = -8;
                            break state;
                        }
                        if (game.memberState[0][4] == 3) {
                            game.memberState[0][1] = 17;
                            game.weaponSprite[0] = 4;
                            game.weaponSprite[1] = 17;
                            game.weaponSprite[2] = 8;
                            game.memberEffect[0][0] = 3;
                            game.memberEffect[0][1] = 9;
                            game.memberEffect[0][2] = -4;
                            break state;
                        }
                        if (game.memberState[0][4] == 4) {
                            game.memberState[0][1] = 17;
                            game.weaponSprite[0] = 4;
                            game.weaponSprite[1] = 17;
                            game.weaponSprite[2] = 8;
                            if (game.skillTicks[0] == 0) {
                                game.skillSprite[0][3] = 0;
                                game.skillSprite[0][1] = game.memberState[0][2];
                                game.skillTicks[0] = 1;
                                game.runningSkill[0] = 2;
                            }
                            break state;
                        }
                        if (game.memberState[0][4] == 5) {
                            game.memberState[0][1] = 0;
                            game.memberState[0][3] = -7;
                            break state;
                        }
                        if (game.memberState[0][4] == 6) {
                            game.memberState[0][4] = 0;
                            game.memberState[0][0] = 0;
                            game.memberState[0][1] = 0;
                            game.memberState[0][3] = -7;
                            game.memberState[0][4] = 0;
                            game.memberState[0][6] = 0;
                            game.canAct[0] = true;
                        }
                        break state;
                    case 8:
                        if (game.memberState[0][4] == 1) {
                            game.playSoundEffect(15);
                            game.memberState[0][1] = 0;
                            game.memberState[0][3] = -7;
                            game.memberEffect[0][0] = 4;
                            game.memberEffect[0][1] = 0;
                            game.memberEffect[0][2] = -2;
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            game.memberState[0][3] = -7;
                            game.memberEffect[0][0] = 5;
                            game.memberEffect[0][1] = 0;
                            game.memberEffect[0][2] = -2;
                            break state;
                        }
                        if (game.memberState[0][4] == 3) {
                            game.memberState[0][3] = -7;
                            game.memberEffect[0][0] = 6;
                            game.memberEffect[0][1] = 18;
                            game.memberEffect[0][2] = 15;
                            int cost = game.skillCost(0, GameState.skills[0][10], 4);
                            if (GameState.mana[0] >= cost) {
                                GameState.mana[0] -= cost;
                            }
                            break state;
                        }
                        game.memberState[0][3] = 0;
                        // keeps dashing forward while the charge is held and the way is free
                        if (game.active2 && !game.hasUnitReached(0)) {
                            game.memberState[0][4] = 4;
                            if (game.leader == 0) {
                                game.scrollBattle(-11);
                            } else {
                                game.memberState[0][2] += 11;
                            }
                            if (game.memberState[0][1] == 5) {
                                game.memberState[0][1] = 6;
                            } else {
                                game.memberState[0][1] = 5;
                            }
                            if (game.walking) {
                                game.walking = false;
                                break state;
                            }
                            game.walking = true;
                            break state;
                        }
                        game.active2 = false;
                        if (game.memberState[0][4] != 4 && game.memberState[0][4] != 5) {
                            if (game.memberState[0][4] == 6) {
                                game.memberState[0][1] = 24;
                                if (game.leader == 0) {
                                    game.scrollBattle(-5);
                                } else {
                                    game.memberState[0][2] += 5;
                                }
                                game.partyAttack(0, 0, 5, 0, 4);
                                break state;
                            }
                            if (game.memberState[0][4] == 7) {
                                game.memberState[0][1] = 24;
                                if (game.leader == 0) {
                                    game.scrollBattle(-5);
                                } else {
                                    game.memberState[0][2] += 5;
                                }
                                game.partyAttack(0, 0, 5, 0, 4);
                                break state;
                            }
                            if (game.memberState[0][4] == 8) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 21;
                                        game.memberState[0][3] = 0;
                                        game.weaponSprite[0] = 8;
                                        game.weaponSprite[1] = 16;
                                        game.weaponSprite[2] = -6;
                                        game.effectSprite[0] = 6;
                                        game.effectSprite[1] = 15;
                                        game.effectSprite[2] = 3;
                                        break state;
                                    }
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] = 0;
                                    game.weaponSprite[0] = 8;
                                    game.weaponSprite[1] = 20;
                                    game.weaponSprite[2] = -7;
                                    game.effectSprite[0] = 6;
                                    game.effectSprite[1] = 15;
                                    game.effectSprite[2] = 3;
                                    break state;
                                }
                                game.memberState[0][1] = 18;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 2;
                                game.weaponSprite[1] = 16;
                                game.weaponSprite[2] = -4;
                                game.effectSprite[0] = 7;
                                game.effectSprite[1] = 12;
                                game.effectSprite[2] = 3;
                                break state;
                            }
                            if (game.memberState[0][4] == 9) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 21;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 5;
                                        game.weaponSprite[2] = -34;
                                        game.effectSprite[0] = 7;
                                        game.effectSprite[1] = 27;
                                        game.effectSprite[2] = -4;
                                        game.partyAttack(0, 0, 10, 1, 4);
                                    } else {
                                        game.memberState[0][1] = 21;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 8;
                                        game.weaponSprite[2] = -35;
                                        game.effectSprite[0] = 7;
                                        game.effectSprite[1] = 27;
                                        game.effectSprite[2] = -4;
                                        game.partyAttack(0, 0, 10, 1, 4);
                                    }
                                } else {
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] -= 10;
                                    game.weaponSprite[0] = 7;
                                    game.weaponSprite[1] = -1;
                                    game.weaponSprite[2] = -36;
                                    game.effectSprite[0] = 8;
                                    game.effectSprite[1] = 21;
                                    game.effectSprite[2] = -5;
                                    game.partyAttack(0, 0, 10, 0, 4);
                                }
                                if (game.leader == 0) {
                                    game.scrollBattle(-5);
                                    break state;
                                }
                                game.memberState[0][2] += 5;
                                break state;
                            }
                            if (game.memberState[0][4] == 10) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 22;
                                        game.weaponSprite[0] = 10;
                                        game.weaponSprite[1] = -29;
                                        game.weaponSprite[2] = -18;
                                        game.effectSprite[0] = 8;
                                        game.effectSprite[1] = -1;
                                        game.effectSprite[2] = -28;
                                        break state;
                                    }
                                    game.memberState[0][1] = 22;
                                    game.weaponSprite[0] = 10;
                                    game.weaponSprite[1] = -31;
                                    game.weaponSprite[2] = -20;
                                    game.effectSprite[0] = 8;
                                    game.effectSprite[1] = -1;
                                    game.effectSprite[2] = -28;
                                    break state;
                                }
                                game.memberState[0][1] = 21;
                                game.memberState[0][3] -= 10;
                                game.weaponSprite[0] = 3;
                                game.weaponSprite[1] = -1;
                                game.weaponSprite[2] = -8;
                                game.effectSprite[0] = 2;
                                game.effectSprite[1] = 10;
                                game.effectSprite[2] = -32;
                                break state;
                            }
                            if (game.memberState[0][4] == 11) {
                                game.memberState[0][1] = 18;
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    break state;
                                }
                                game.memberState[0][3] = 0;
                                break state;
                            }
                            if (game.memberState[0][4] == 12) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 21;
                                        game.memberState[0][3] = 0;
                                        game.weaponSprite[0] = 8;
                                        game.weaponSprite[1] = 16;
                                        game.weaponSprite[2] = -6;
                                        game.effectSprite[0] = 6;
                                        game.effectSprite[1] = 15;
                                        game.effectSprite[2] = 3;
                                        break state;
                                    }
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] = 0;
                                    game.weaponSprite[0] = 8;
                                    game.weaponSprite[1] = 20;
                                    game.weaponSprite[2] = -7;
                                    game.effectSprite[0] = 6;
                                    game.effectSprite[1] = 15;
                                    game.effectSprite[2] = 3;
                                    break state;
                                }
                                game.memberState[0][1] = 18;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 2;
                                game.weaponSprite[1] = 16;
                                game.weaponSprite[2] = -4;
                                game.effectSprite[0] = 7;
                                game.effectSprite[1] = 12;
                                game.effectSprite[2] = 3;
                                break state;
                            }
                            if (game.memberState[0][4] == 13) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 21;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 5;
                                        game.weaponSprite[2] = -34;
                                        game.effectSprite[0] = 7;
                                        game.effectSprite[1] = 27;
                                        game.effectSprite[2] = -4;
                                        game.partyAttack(0, 0, 10, 1, 4);
                                    } else {
                                        game.memberState[0][1] = 21;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 8;
                                        game.weaponSprite[2] = -35;
                                        game.effectSprite[0] = 7;
                                        game.effectSprite[1] = 27;
                                        game.effectSprite[2] = -4;
                                        game.partyAttack(0, 0, 10, 1, 4);
                                    }
                                } else {
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] -= 10;
                                    game.weaponSprite[0] = 7;
                                    game.weaponSprite[1] = -1;
                                    game.weaponSprite[2] = -36;
                                    game.effectSprite[0] = 8;
                                    game.effectSprite[1] = 21;
                                    game.effectSprite[2] = -5;
                                    game.partyAttack(0, 0, 10, 0, 4);
                                }
                                if (game.leader == 0) {
                                    game.scrollBattle(-5);
                                    break state;
                                }
                                game.memberState[0][2] += 5;
                                break state;
                            }
                            if (game.memberState[0][4] == 14) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 22;
                                        game.weaponSprite[0] = 10;
                                        game.weaponSprite[1] = -29;
                                        game.weaponSprite[2] = -18;
                                        game.effectSprite[0] = 8;
                                        game.effectSprite[1] = -1;
                                        game.effectSprite[2] = -28;
                                        break state;
                                    }
                                    game.memberState[0][1] = 22;
                                    game.weaponSprite[0] = 10;
                                    game.weaponSprite[1] = -31;
                                    game.weaponSprite[2] = -20;
                                    game.effectSprite[0] = 8;
                                    game.effectSprite[1] = -1;
                                    game.effectSprite[2] = -28;
                                    break state;
                                }
                                game.memberState[0][1] = 21;
                                game.memberState[0][3] -= 10;
                                game.weaponSprite[0] = 3;
                                game.weaponSprite[1] = -1;
                                game.weaponSprite[2] = -8;
                                game.effectSprite[0] = 2;
                                game.effectSprite[1] = 10;
                                game.effectSprite[2] = -32;
                                break state;
                            }
                            if (game.memberState[0][4] == 15) {
                                game.memberState[0][1] = 18;
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    break state;
                                }
                                game.memberState[0][3] = 0;
                                break state;
                            }
                            if (game.memberState[0][4] == 16) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 21;
                                        game.memberState[0][3] = 0;
                                        game.weaponSprite[0] = 8;
                                        game.weaponSprite[1] = 16;
                                        game.weaponSprite[2] = -6;
                                        game.effectSprite[0] = 6;
                                        game.effectSprite[1] = 15;
                                        game.effectSprite[2] = 3;
                                        break state;
                                    }
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] = 0;
                                    game.weaponSprite[0] = 8;
                                    game.weaponSprite[1] = 16;
                                    game.weaponSprite[2] = -6;
                                    game.effectSprite[0] = 6;
                                    game.effectSprite[1] = 15;
                                    game.effectSprite[2] = 3;
                                    break state;
                                }
                                game.memberState[0][1] = 18;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 2;
                                game.weaponSprite[1] = 16;
                                game.weaponSprite[2] = -4;
                                game.effectSprite[0] = 7;
                                game.effectSprite[1] = 12;
                                game.effectSprite[2] = 3;
                                break state;
                            }
                            if (game.memberState[0][4] == 17) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 21;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 5;
                                        game.weaponSprite[2] = -34;
                                        game.effectSprite[0] = 7;
                                        game.effectSprite[1] = 27;
                                        game.effectSprite[2] = -4;
                                        game.partyAttack(0, 0, 10, 1, 4);
                                    } else {
                                        game.memberState[0][1] = 21;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 5;
                                        game.weaponSprite[2] = -34;
                                        game.effectSprite[0] = 7;
                                        game.effectSprite[1] = 27;
                                        game.effectSprite[2] = -4;
                                        game.partyAttack(0, 0, 10, 1, 4);
                                    }
                                } else {
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] = -10;
                                    game.weaponSprite[0] = 7;
                                    game.weaponSprite[1] = -1;
                                    game.weaponSprite[2] = -36;
                                    game.effectSprite[0] = 8;
                                    game.effectSprite[1] = 21;
                                    game.effectSprite[2] = -5;
                                    game.partyAttack(0, 0, 10, 0, 4);
                                }
                                if (game.leader == 0) {
                                    game.scrollBattle(-5);
                                    break state;
                                }
                                game.memberState[0][2] += 5;
                                break state;
                            }
                            if (game.memberState[0][4] == 18) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 21;
                                        game.memberState[0][3] = -10;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 5;
                                        game.weaponSprite[2] = -34;
                                        game.effectSprite[0] = 7;
                                        game.effectSprite[1] = 27;
                                        game.effectSprite[2] = -4;
                                    } else {
                                        game.memberState[0][1] = 21;
                                        game.memberState[0][3] = -10;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 5;
                                        game.weaponSprite[2] = -34;
                                        game.effectSprite[0] = 7;
                                        game.effectSprite[1] = 27;
                                        game.effectSprite[2] = -4;
                                    }
                                } else {
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] = -20;
                                    game.weaponSprite[0] = 3;
                                    game.weaponSprite[1] = -1;
                                    game.weaponSprite[2] = -8;
                                    game.effectSprite[0] = 2;
                                    game.effectSprite[1] = 10;
                                    game.effectSprite[2] = -32;
                                }
                                if (game.leader == 0) {
                                    game.scrollBattle(-5);
                                    break state;
                                }
                                game.memberState[0][2] += 5;
                                break state;
                            }
                            if (game.memberState[0][4] == 19) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 21;
                                        game.memberState[0][3] = -20;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 5;
                                        game.weaponSprite[2] = -34;
                                    } else {
                                        game.memberState[0][1] = 21;
                                        game.memberState[0][3] = -20;
                                        game.weaponSprite[0] = 9;
                                        game.weaponSprite[1] = 5;
                                        game.weaponSprite[2] = -34;
                                    }
                                } else {
                                    game.memberState[0][1] = 18;
                                    game.memberState[0][3] = 0;
                                }
                                if (game.leader == 0) {
                                    game.scrollBattle(-5);
                                    break state;
                                }
                                game.memberState[0][2] += 5;
                                break state;
                            }
                            if (game.memberState[0][4] == 20) {
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 19;
                                        game.memberState[0][3] = -30;
                                        game.weaponSprite[0] = 6;
                                        game.weaponSprite[1] = -14;
                                        game.weaponSprite[2] = -8;
                                    } else {
                                        game.memberState[0][1] = 19;
                                        game.memberState[0][3] = -30;
                                        game.weaponSprite[0] = 6;
                                        game.weaponSprite[1] = -14;
                                        game.weaponSprite[2] = -8;
                                    }
                                } else {
                                    game.memberState[0][1] = 13;
                                    game.memberState[0][3] = 0;
                                    game.weaponSprite[0] = 1;
                                    game.weaponSprite[1] = 10;
                                    game.weaponSprite[2] = 0;
                                }
                                if (game.leader == 0) {
                                    game.scrollBattle(-5);
                                    break state;
                                }
                                game.memberState[0][2] += 5;
                                break state;
                            }
                            if (game.memberState[0][4] != 21 && game.memberState[0][4] != 22) {
                                if (game.memberState[0][4] != 23 && game.memberState[0][4] != 24) {
                                    if (game.memberState[0][4] == 25) {
                                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                            if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                                game.memberState[0][1] = 16;
                                                game.memberState[0][3] = 0;
                                                game.weaponSprite[0] = 4;
                                                game.weaponSprite[1] = -26;
                                                game.weaponSprite[2] = -28;
                                                break state;
                                            }
                                            game.memberState[0][1] = 16;
                                            game.memberState[0][3] = 0;
                                            game.weaponSprite[0] = 4;
                                            game.weaponSprite[1] = -26;
                                            game.weaponSprite[2] = -28;
                                            break state;
                                        }
                                        game.memberState[0][1] = 22;
                                        game.weaponSprite[0] = 5;
                                        game.weaponSprite[1] = -30;
                                        game.weaponSprite[2] = -12;
                                        break state;
                                    }
                                    if (game.memberState[0][4] != 26 && game.memberState[0][4] != 27 && game.memberState[0][4] != 28) {
                                        if (game.memberState[0][4] != 29 && game.memberState[0][4] != 30) {
                                            if (game.memberState[0][4] == 31) {
                                                game.memberState[0][1] = 6;
                                                if (game.leader == 0) {
                                                    game.scrollBattle(-22);
                                                    break state;
                                                }
                                                game.memberState[0][2] += 22;
                                                break state;
                                            }
                                            if (game.memberState[0][4] == 32) {
                                                game.memberState[0][1] = 8;
                                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                                        game.weaponSprite[0] = 12;
                                                        game.weaponSprite[1] = 8;
                                                        game.weaponSprite[2] = -2;
                                                        game.effectSprite[0] = 10;
                                                    } else {
                                                        game.weaponSprite[0] = 12;
                                                        game.weaponSprite[1] = 13;
                                                        game.weaponSprite[2] = 1;
                                                        game.effectSprite[0] = 10;
                                                    }
                                                } else {
                                                    game.weaponSprite[0] = 4;
                                                    game.weaponSprite[1] = 23;
                                                    game.weaponSprite[2] = 4;
                                                    game.effectSprite[0] = 1;
                                                }
                                                game.effectSprite[1] = 5;
                                                game.effectSprite[2] = 0;
                                                game.skillSprite[0][3] = 0;
                                                game.skillSprite[0][1] = game.memberState[0][2];
                                                game.skillTicks[0] = 1;
                                                game.runningSkill[0] = 3;
                                                game.partyAttack(0, 0, 15, 0, 4);
                                                if (game.leader == 0) {
                                                    game.scrollBattle(22);
                                                    break state;
                                                }
                                                game.memberState[0][2] -= 22;
                                                break state;
                                            }
                                            if (game.memberState[0][4] >= 33 && game.memberState[0][4] < 36) {
                                                game.memberState[0][1] = 8;
                                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                                        game.weaponSprite[0] = 12;
                                                        game.weaponSprite[1] = 8;
                                                        game.weaponSprite[2] = -2;
                                                        game.effectSprite[0] = 10;
                                                    } else {
                                                        game.weaponSprite[0] = 12;
                                                        game.weaponSprite[1] = 13;
                                                        game.weaponSprite[2] = 1;
                                                        game.effectSprite[0] = 10;
                                                    }
                                                } else {
                                                    game.weaponSprite[0] = 4;
                                                    game.weaponSprite[1] = 23;
                                                    game.weaponSprite[2] = 4;
                                                    game.effectSprite[0] = 1;
                                                }
                                                game.effectSprite[1] = 5;
                                                game.effectSprite[2] = 0;
                                                if (game.leader == 0) {
                                                    game.scrollBattle(11);
                                                    break state;
                                                }
                                                game.memberState[0][2] -= 11;
                                                break state;
                                            }
                                            if (game.memberState[0][4] >= 36 && game.memberState[0][4] < 40) {
                                                game.memberState[0][1] = 8;
                                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                                        game.weaponSprite[0] = 12;
                                                        game.weaponSprite[1] = 8;
                                                        game.weaponSprite[2] = -2;
                                                    } else {
                                                        game.weaponSprite[0] = 12;
                                                        game.weaponSprite[1] = 13;
                                                        game.weaponSprite[2] = 1;
                                                    }
                                                } else {
                                                    game.weaponSprite[0] = 4;
                                                    game.weaponSprite[1] = 23;
                                                    game.weaponSprite[2] = 4;
                                                }
                                                game.partyAttack(0, 0, 0, 4, 4);
                                                break state;
                                            }
                                            if (game.memberState[0][4] >= 40 && game.memberState[0][4] < 43) {
                                                game.memberState[0][1] = 0;
                                                game.memberState[0][3] = -7;
                                                break state;
                                            }
                                            if (game.memberState[0][4] >= 43) {
                                                game.memberState[0][0] = 0;
                                                game.memberState[0][1] = 0;
                                                game.memberState[0][3] = -7;
                                                game.memberState[0][4] = 0;
                                                game.memberState[0][6] = 0;
                                                game.skillCommand[0] = 0;
                                                game.canAct[0] = true;
                                            }
                                            break state;
                                        }
                                        if (game.leader == 0) {
                                            game.scrollBattle(-11);
                                        } else {
                                            game.memberState[0][2] += 11;
                                        }
                                        if (game.memberState[0][1] == 5) {
                                            game.memberState[0][1] = 6;
                                        } else {
                                            game.memberState[0][1] = 5;
                                        }
                                        if (game.walking) {
                                            game.walking = false;
                                            break state;
                                        }
                                        game.walking = true;
                                        break state;
                                    }
                                    if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                        if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                            game.memberState[0][1] = 17;
                                            game.poseOffset[0] = 7;
                                            game.weaponSprite[0] = 5;
                                            game.weaponSprite[1] = -3;
                                            game.weaponSprite[2] = 8;
                                            if (game.memberState[0][4] == 26) {
                                                game.effectSprite[0] = 4;
                                                game.effectSprite[1] = 24;
                                                game.effectSprite[2] = 8;
                                                game.partyAttack(0, 0, 15, 0, 4);
                                            }
                                            break state;
                                        }
                                        game.memberState[0][1] = 17;
                                        game.poseOffset[0] = 7;
                                        game.weaponSprite[0] = 5;
                                        game.weaponSprite[1] = -3;
                                        game.weaponSprite[2] = 8;
                                        if (game.memberState[0][4] == 26) {
                                            game.effectSprite[0] = 4;
                                            game.effectSprite[1] = 24;
                                            game.effectSprite[2] = 8;
                                            game.partyAttack(0, 0, 15, 0, 4);
                                        }
                                        break state;
                                    }
                                    game.memberState[0][1] = 6;
                                    game.poseOffset[0] = 8;
                                    game.weaponSprite[0] = 6;
                                    game.weaponSprite[1] = 28;
                                    game.weaponSprite[2] = -17;
                                    if (game.memberState[0][4] == 26) {
                                        game.effectSprite[0] = 3;
                                        game.effectSprite[1] = 38;
                                        game.effectSprite[2] = 12;
                                        break state;
                                    }
                                    if (game.memberState[0][4] == 27) {
                                        game.effectSprite[0] = 4;
                                        game.effectSprite[1] = 31;
                                        game.effectSprite[2] = -12;
                                        game.partyAttack(0, 0, 15, 0, 4);
                                    }
                                    break state;
                                }
                                if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                    if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                        game.memberState[0][1] = 18;
                                        break state;
                                    }
                                    game.memberState[0][1] = 18;
                                    break state;
                                }
                                if (game.memberState[0][4] == 24) {
                                    game.memberState[0][1] = 18;
                                    break state;
                                }
                                game.memberState[0][1] = 14;
                                game.weaponSprite[0] = 2;
                                game.weaponSprite[1] = 32;
                                game.weaponSprite[2] = -10;
                                game.effectSprite[0] = 0;
                                game.effectSprite[1] = 39;
                                game.effectSprite[2] = -16;
                                break state;
                            }
                            if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                                if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                    game.memberState[0][1] = 20;
                                    game.memberState[0][3] = -30;
                                    game.weaponSprite[0] = 7;
                                    game.weaponSprite[1] = 6;
                                    game.weaponSprite[2] = 5;
                                    if (game.memberState[0][4] != 21) {
                                        game.memberState[0][3] = -20;
                                    } else {
                                        game.effectSprite[0] = 5;
                                        game.effectSprite[1] = 16;
                                        game.effectSprite[2] = 3;
                                        game.partyAttack(0, 0, 8, 0, 4);
                                    }
                                } else {
                                    game.memberState[0][1] = 20;
                                    game.memberState[0][3] = -30;
                                    game.weaponSprite[0] = 7;
                                    game.weaponSprite[1] = 6;
                                    game.weaponSprite[2] = 5;
                                    if (game.memberState[0][4] != 21) {
                                        game.memberState[0][3] = -20;
                                    } else {
                                        game.effectSprite[0] = 5;
                                        game.effectSprite[1] = 16;
                                        game.effectSprite[2] = 3;
                                        game.partyAttack(0, 0, 8, 0, 4);
                                    }
                                }
                            } else {
                                game.memberState[0][1] = 14;
                                game.weaponSprite[0] = 2;
                                if (game.memberState[0][4] == 21) {
                                    game.weaponSprite[1] = 34;
                                    game.weaponSprite[2] = -10;
                                    game.effectSprite[0] = 0;
                                    game.effectSprite[1] = 39;
                                    game.effectSprite[2] = -16;
                                    game.partyAttack(0, 0, 12, 0, 4);
                                } else {
                                    game.weaponSprite[1] = 25;
                                    game.weaponSprite[2] = -10;
                                    game.effectSprite[0] = 0;
                                    game.effectSprite[1] = 30;
                                    game.effectSprite[2] = -6;
                                }
                            }
                            if (game.leader == 0) {
                                game.scrollBattle(-5);
                                break state;
                            }
                            game.memberState[0][2] += 5;
                            break state;
                        }
                        game.memberState[0][1] = 24;
                        if (game.leader == 0) {
                            game.scrollBattle(-5);
                        } else {
                            game.memberState[0][2] += 5;
                        }
                        game.partyAttack(0, 0, 5, 0, 4);
                        break state;
                    case 9:
                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                            if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                if (game.memberState[0][4] == 1) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-2);
                                    } else {
                                        game.memberState[0][2] += 2;
                                    }
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] = 0;
                                    game.weaponSprite[0] = 8;
                                    game.weaponSprite[1] = 16;
                                    game.weaponSprite[2] = -6;
                                    game.effectSprite[0] = 6;
                                    game.effectSprite[1] = 15;
                                    game.effectSprite[2] = 3;
                                    game.playSoundEffect(1);
                                    break state;
                                }
                                if (game.memberState[0][4] == 2) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-2);
                                    } else {
                                        game.memberState[0][2] += 2;
                                    }
                                    game.memberState[0][1] = 21;
                                    game.weaponSprite[0] = 9;
                                    game.weaponSprite[1] = 5;
                                    game.weaponSprite[2] = -34;
                                    game.effectSprite[0] = 7;
                                    game.effectSprite[1] = 27;
                                    game.effectSprite[2] = -4;
                                    game.partyAttack(0, 0, 10, 1, 0);
                                    break state;
                                }
                                if (game.memberState[0][4] == 3) {
                                    game.memberState[0][1] = 22;
                                    game.weaponSprite[0] = 10;
                                    game.weaponSprite[1] = -29;
                                    game.weaponSprite[2] = -18;
                                    game.effectSprite[0] = 8;
                                    game.effectSprite[1] = -1;
                                    game.effectSprite[2] = -28;
                                    break state;
                                }
                                if (game.memberState[0][4] >= 4 && game.memberState[0][4] <= 7) {
                                    game.memberState[0][1] = 18;
                                    if (game.memberState[0][4] == 4) {
                                        game.effectSprite[0] = 9;
                                        game.effectSprite[1] = -16;
                                        game.effectSprite[2] = -2;
                                        game.canAct[0] = true;
                                    }
                                    break state;
                                }
                                if (game.memberState[0][4] == 8) {
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][6] = 0;
                                    if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                        game.promptState = 0;
                                        game.tutorialDone = 0;
                                    }
                                }
                                break state;
                            }
                            if (game.memberState[0][4] == 1) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-2);
                                } else {
                                    game.memberState[0][2] += 2;
                                }
                                game.memberState[0][1] = 21;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 8;
                                game.weaponSprite[1] = 20;
                                game.weaponSprite[2] = -7;
                                game.effectSprite[0] = 6;
                                game.effectSprite[1] = 15;
                                game.effectSprite[2] = 3;
                                game.playSoundEffect(1);
                                break state;
                            }
                            if (game.memberState[0][4] == 2) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-2);
                                } else {
                                    game.memberState[0][2] += 2;
                                }
                                game.memberState[0][1] = 21;
                                game.weaponSprite[0] = 9;
                                game.weaponSprite[1] = 8;
                                game.weaponSprite[2] = -35;
                                game.effectSprite[0] = 7;
                                game.effectSprite[1] = 27;
                                game.effectSprite[2] = -4;
                                game.partyAttack(0, 0, 10, 1, 0);
                                break state;
                            }
                            if (game.memberState[0][4] == 3) {
                                game.memberState[0][1] = 22;
                                game.weaponSprite[0] = 10;
                                game.weaponSprite[1] = -31;
                                game.weaponSprite[2] = -20;
                                game.effectSprite[0] = 8;
                                game.effectSprite[1] = -1;
                                game.effectSprite[2] = -28;
                                break state;
                            }
                            if (game.memberState[0][4] >= 4 && game.memberState[0][4] <= 7) {
                                game.memberState[0][1] = 18;
                                if (game.memberState[0][4] == 4) {
                                    game.effectSprite[0] = 9;
                                    game.effectSprite[1] = -16;
                                    game.effectSprite[2] = -2;
                                    game.canAct[0] = true;
                                }
                                break state;
                            }
                            if (game.memberState[0][4] == 8) {
                                game.memberState[0][4] = 0;
                                game.memberState[0][0] = 0;
                                game.memberState[0][1] = 0;
                                game.memberState[0][3] = -7;
                                game.memberState[0][6] = 0;
                                if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                    game.promptState = 0;
                                    game.tutorialDone = 0;
                                }
                            }
                            break state;
                        }
                        if (game.memberState[0][4] == 1) {
                            if (game.leader == 0) {
                                game.scrollBattle(-2);
                            } else {
                                game.memberState[0][2] += 2;
                            }
                            game.memberState[0][1] = 15;
                            game.memberState[0][3] = 0;
                            game.weaponSprite[0] = 9;
                            game.weaponSprite[1] = -9;
                            game.weaponSprite[2] = -23;
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            if (game.leader == 0) {
                                game.scrollBattle(-2);
                            } else {
                                game.memberState[0][2] += 2;
                            }
                            game.memberState[0][1] = 18;
                            game.weaponSprite[0] = 2;
                            game.weaponSprite[1] = 16;
                            game.weaponSprite[2] = -4;
                            game.effectSprite[0] = 7;
                            game.effectSprite[1] = 12;
                            game.effectSprite[2] = 3;
                            game.playSoundEffect(1);
                            break state;
                        }
                        if (game.memberState[0][4] == 3) {
                            if (game.leader == 0) {
                                game.scrollBattle(-2);
                            } else {
                                game.memberState[0][2] += 2;
                            }
                            game.memberState[0][1] = 21;
                            game.memberState[0][3] -= 10;
                            game.weaponSprite[0] = 7;
                            game.weaponSprite[1] = -1;
                            game.weaponSprite[2] = -36;
                            game.effectSprite[0] = 8;
                            game.effectSprite[1] = 21;
                            game.effectSprite[2] = -5;
                            game.partyAttack(0, 0, 12, 0, 0);
                            break state;
                        }
                        if (game.memberState[0][4] >= 4 && game.memberState[0][4] <= 7) {
                            if (game.memberState[0][4] == 4) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-2);
                                } else {
                                    game.memberState[0][2] += 2;
                                }
                                game.memberState[0][1] = 21;
                                game.memberState[0][3] -= 10;
                                game.weaponSprite[0] = 3;
                                game.weaponSprite[1] = -1;
                                game.weaponSprite[2] = -8;
                                game.effectSprite[0] = 2;
                                game.effectSprite[1] = 10;
                                game.effectSprite[2] = -32;
                                break state;
                            }
                            if (game.memberState[0][4] == 5) {
                                game.canAct[0] = true;
                            }
                            game.memberState[0][1] = 18;
                            game.memberState[0][3] = 0;
                            break state;
                        }
                        if (game.memberState[0][4] == 8) {
                            game.memberState[0][1] = 0;
                            game.memberState[0][3] = -7;
                            break state;
                        }
                        if (game.memberState[0][4] == 9) {
                            game.memberState[0][4] = 0;
                            game.memberState[0][0] = 0;
                            game.memberState[0][1] = 0;
                            game.memberState[0][3] = -7;
                            game.memberState[0][6] = 0;
                            if (game.state == Battle.STATE_TUTORIAL_BATTLE && game.leader == 0) {
                                game.promptState = 0;
                                game.tutorialDone = 0;
                            }
                        }
                        break state;
                    case 10:
                        if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                            if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                                if (game.memberState[0][4] == 1) {
                                    if (!game.hasUnitReached(0)) {
                                        if (game.leader == 0) {
                                            game.scrollBattle(-8);
                                        } else {
                                            game.memberState[0][2] += 8;
                                        }
                                    }
                                    game.memberState[0][1] = 21;
                                    game.memberState[0][3] = 0;
                                    game.weaponSprite[0] = 2;
                                    game.weaponSprite[1] = 20;
                                    game.weaponSprite[2] = -5;
                                    break state;
                                }
                                if (game.memberState[0][4] == 2) {
                                    if (!game.hasUnitReached(0)) {
                                        if (game.leader == 0) {
                                            game.scrollBattle(-8);
                                        } else {
                                            game.memberState[0][2] += 8;
                                        }
                                    }
                                    game.memberState[0][1] = 22;
                                    game.weaponSprite[0] = 13;
                                    game.weaponSprite[1] = -30;
                                    game.weaponSprite[2] = -16;
                                    break state;
                                }
                                if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5) {
                                    if (game.memberState[0][4] != 6 && game.memberState[0][4] != 7) {
                                        if (game.memberState[0][4] == 8) {
                                            game.memberState[0][0] = 0;
                                            game.memberState[0][1] = 0;
                                            game.memberState[0][3] = -7;
                                            game.memberState[0][4] = 0;
                                            game.memberState[0][6] = 0;
                                            game.canAct[0] = true;
                                        }
                                        break state;
                                    }
                                    game.memberState[0][1] = 18;
                                    break state;
                                }
                                if (!game.hasUnitReached(0)) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-8);
                                    } else {
                                        game.memberState[0][2] += 8;
                                    }
                                }
                                game.memberState[0][1] = 6;
                                game.poseOffset[0] = 8;
                                game.weaponSprite[0] = 14;
                                game.weaponSprite[1] = 21;
                                game.weaponSprite[2] = -16;
                                if (game.memberState[0][4] == 3) {
                                    game.memberEffect[0][0] = 20;
                                    game.memberEffect[0][1] = -10;
                                    game.memberEffect[0][2] = 0;
                                    game.effectSprite[0] = 11;
                                    game.effectSprite[1] = 34;
                                    game.effectSprite[2] = 16;
                                    game.playSoundEffect(1);
                                    break state;
                                }
                                if (game.memberState[0][4] == 4) {
                                    game.memberEffect[0][0] = 21;
                                    game.memberEffect[0][1] = -23;
                                    game.memberEffect[0][2] = 0;
                                    game.effectSprite[0] = 12;
                                    game.effectSprite[1] = 27;
                                    game.effectSprite[2] = -8;
                                    game.partyAttack(0, 0, 12, 2, 0);
                                    break state;
                                }
                                if (game.memberState[0][4] == 5) {
                                    game.memberEffect[0][0] = 22;
                                    game.memberEffect[0][1] = -33;
                                    game.memberEffect[0][2] = 0;
                                }
                                break state;
                            }
                            if (game.memberState[0][4] == 1) {
                                if (!game.hasUnitReached(0)) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-8);
                                    } else {
                                        game.memberState[0][2] += 8;
                                    }
                                }
                                game.memberState[0][1] = 21;
                                game.memberState[0][3] = 0;
                                game.weaponSprite[0] = 2;
                                game.weaponSprite[1] = 25;
                                game.weaponSprite[2] = -2;
                                break state;
                            }
                            if (game.memberState[0][4] == 2) {
                                if (!game.hasUnitReached(0)) {
                                    if (game.leader == 0) {
                                        game.scrollBattle(-8);
                                    } else {
                                        game.memberState[0][2] += 8;
                                    }
                                }
                                game.memberState[0][1] = 22;
                                game.weaponSprite[0] = 13;
                                game.weaponSprite[1] = -30;
                                game.weaponSprite[2] = -16;
                                break state;
                            }
                            if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5) {
                                if (game.memberState[0][4] != 6 && game.memberState[0][4] != 7) {
                                    if (game.memberState[0][4] == 8) {
                                        game.memberState[0][0] = 0;
                                        game.memberState[0][1] = 0;
                                        game.memberState[0][3] = -7;
                                        game.memberState[0][4] = 0;
                                        game.memberState[0][6] = 0;
                                        game.canAct[0] = true;
                                    }
                                    break state;
                                }
                                game.memberState[0][1] = 18;
                                break state;
                            }
                            if (!game.hasUnitReached(0)) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-8);
                                } else {
                                    game.memberState[0][2] += 8;
                                }
                            }
                            game.memberState[0][1] = 6;
                            game.poseOffset[0] = 8;
                            game.weaponSprite[0] = 14;
                            game.weaponSprite[1] = 27;
                            game.weaponSprite[2] = -19;
                            if (game.memberState[0][4] == 3) {
                                game.memberEffect[0][0] = 20;
                                game.memberEffect[0][1] = -10;
                                game.memberEffect[0][2] = 0;
                                game.effectSprite[0] = 11;
                                game.effectSprite[1] = 34;
                                game.effectSprite[2] = 16;
                                game.playSoundEffect(1);
                                break state;
                            }
                            if (game.memberState[0][4] == 4) {
                                game.memberEffect[0][0] = 21;
                                game.memberEffect[0][1] = -23;
                                game.memberEffect[0][2] = 0;
                                game.effectSprite[0] = 12;
                                game.effectSprite[1] = 27;
                                game.effectSprite[2] = -8;
                                game.partyAttack(0, 0, 12, 2, 0);
                                break state;
                            }
                            if (game.memberState[0][4] == 5) {
                                game.memberEffect[0][0] = 22;
                                game.memberEffect[0][1] = -33;
                                game.memberEffect[0][2] = 0;
                            }
                            break state;
                        }
                        if (game.memberState[0][4] == 1) {
                            if (!game.hasUnitReached(0)) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-8);
                                } else {
                                    game.memberState[0][2] += 8;
                                }
                            }
                            game.memberState[0][1] = 21;
                            game.memberState[0][3] = 0;
                            game.weaponSprite[0] = 2;
                            game.weaponSprite[1] = 30;
                            game.weaponSprite[2] = -15;
                            break state;
                        }
                        if (game.memberState[0][4] == 2) {
                            if (!game.hasUnitReached(0)) {
                                if (game.leader == 0) {
                                    game.scrollBattle(-8);
                                } else {
                                    game.memberState[0][2] += 8;
                                }
                            }
                            game.memberState[0][1] = 22;
                            game.weaponSprite[0] = 5;
                            game.weaponSprite[1] = -30;
                            game.weaponSprite[2] = -12;
                            break state;
                        }
                        if (game.memberState[0][4] != 3 && game.memberState[0][4] != 4 && game.memberState[0][4] != 5) {
                            if (game.memberState[0][4] != 6 && game.memberState[0][4] != 7) {
                                if (game.memberState[0][4] == 8) {
                                    game.memberState[0][0] = 0;
                                    game.memberState[0][1] = 0;
                                    game.memberState[0][3] = -7;
                                    game.memberState[0][4] = 0;
                                    game.memberState[0][6] = 0;
                                    game.canAct[0] = true;
                                }
                                break state;
                            }
                            game.memberState[0][1] = 18;
                            break state;
                        }
                        if (!game.hasUnitReached(0)) {
                            if (game.leader == 0) {
                                game.scrollBattle(-8);
                            } else {
                                game.memberState[0][2] += 8;
                            }
                        }
                        game.memberState[0][1] = 6;
                        game.poseOffset[0] = 8;
                        game.weaponSprite[0] = 6;
                        game.weaponSprite[1] = 28;
                        game.weaponSprite[2] = -17;
                        if (game.memberState[0][4] == 3) {
                            game.memberEffect[0][0] = 20;
                            game.memberEffect[0][1] = -10;
                            game.memberEffect[0][2] = 0;
                            game.effectSprite[0] = 3;
                            game.effectSprite[1] = 38;
                            game.effectSprite[2] = 12;
                            game.playSoundEffect(1);
                            break state;
                        }
                        if (game.memberState[0][4] == 4) {
                            game.memberEffect[0][0] = 21;
                            game.memberEffect[0][1] = -23;
                            game.memberEffect[0][2] = 0;
                            game.effectSprite[0] = 4;
                            game.effectSprite[1] = 31;
                            game.effectSprite[2] = -12;
                            game.partyAttack(0, 0, 12, 2, 0);
                            break state;
                        }
                        if (game.memberState[0][4] == 5) {
                            game.memberEffect[0][0] = 22;
                            game.memberEffect[0][1] = -33;
                            game.memberEffect[0][2] = 0;
                        }
                        break state;
                    default:
                        break state;
                }
            // knocked back
            case 4:
                game.memberState[0][3] = 0;
                game.memberState[0][4]++;
                if (game.memberState[0][4] < 4) {
                    game.memberState[0][1] = 9;
                    if (game.leader == 0) {
                        game.scrollBattle(2);
                    } else {
                        game.memberState[0][2] -= 2;
                    }
                    if (game.memberState[0][4] == 1) {
                        if (game.source.nextInt(2) == 0) {
                            game.playSoundEffect(2);
                            break;
                        }
                        if (game.source.nextInt(2) == 0) {
                            game.playSoundEffect(5);
                            break;
                        }
                        game.playSoundEffect(8);
                        break;
                    }
                    if (game.memberState[0][4] == 2) {
                        game.memberEffect[0][0] = 0;
                        game.memberEffect[0][1] = 5;
                        game.memberEffect[0][2] = -18;
                        break;
                    }
                    if (game.memberState[0][4] == 3) {
                        game.memberEffect[0][0] = 1;
                        game.memberEffect[0][1] = 8;
                        game.memberEffect[0][2] = -11;
                    }
                    break;
                }
                game.memberState[0][7] = 0;
                game.memberState[0][0] = 0;
                game.memberState[0][1] = 0;
                game.memberState[0][3] = -7;
                game.memberState[0][4] = 0;
                game.memberState[0][6] = 0;
                game.canAct[0] = true;
                break;
            case 5:
                game.memberState[0][3] = 0;
                game.memberState[0][4]++;
                if (game.memberState[0][4] < 4) {
                    game.memberState[0][1] = 23;
                    if (game.leader == 0) {
                        game.scrollBattle(2);
                    } else {
                        game.memberState[0][2] -= 2;
                    }
                    if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                        if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                            game.weaponSprite[0] = 11;
                            game.weaponSprite[1] = 0;
                            game.weaponSprite[2] = -15;
                        } else {
                            game.weaponSprite[0] = 11;
                            game.weaponSprite[1] = -2;
                            game.weaponSprite[2] = -16;
                        }
                    } else {
                        game.weaponSprite[0] = 3;
                        game.weaponSprite[1] = -1;
                        game.weaponSprite[2] = -15;
                    }
                    game.memberEffect[0][0] = 10 + game.memberState[0][4];
                    break;
                }
                game.memberState[0][0] = 0;
                game.memberState[0][1] = 0;
                game.memberState[0][3] = -7;
                game.memberState[0][4] = 0;
                game.memberState[0][6] = 0;
                game.canAct[0] = true;
                break;
            // thrown back, then lying down (state 7)
            case 6:
                game.memberState[0][4]++;
                if (game.memberState[0][4] == 1) {
                    game.memberState[0][1] = 10;
                    game.memberState[0][2] -= 10;
                    game.memberState[0][3] -= 10;
                    game.playSoundEffect(8);
                    break;
                }
                if (game.memberState[0][4] == 2) {
                    game.memberState[0][1] = 10;
                    game.memberState[0][2] -= 10;
                    game.memberState[0][3] -= 10;
                    break;
                }
                if (game.memberState[0][4] == 3) {
                    game.memberState[0][1] = 10;
                    game.memberState[0][2] -= 10;
                    game.memberState[0][3] += 10;
                    break;
                }
                if (game.memberState[0][4] == 4) {
                    game.memberState[0][1] = 10;
                    game.memberState[0][2] -= 10;
                    game.memberState[0][3] += 10;
                    break;
                }
                if (game.memberState[0][4] == 5) {
                    game.memberState[0][1] = 10;
                    game.memberState[0][2] -= 5;
                    game.memberState[0][3] += 5;
                    break;
                }
                if (game.memberState[0][4] == 6) {
                    game.memberState[0][1] = 11;
                    game.memberState[0][2] -= 5;
                    game.memberState[0][3] += 5;
                    break;
                }
                if (game.memberState[0][4] == 7) {
                    game.memberState[0][1] = 10;
                    game.memberState[0][2] -= 3;
                    game.memberState[0][3] -= 3;
                    break;
                }
                if (game.memberState[0][4] == 8) {
                    game.memberState[0][1] = 11;
                    game.memberState[0][2] -= 3;
                    game.memberState[0][3] = 0;
                    game.memberState[0][0] = 7;
                    game.memberState[0][4] = 0;
                    game.canAct[0] = true;
                }
                break;
            case 7:
                game.memberState[0][1] = 11;
                break;
            case 8:
                game.memberState[0][4]++;
                if (game.memberState[0][4] >= 6) {
                    game.memberState[0][0] = 0;
                    game.memberState[0][1] = 0;
                    game.memberState[0][3] = -7;
                    game.memberState[0][4] = 0;
                    game.memberState[0][6] = 0;
                    game.canAct[0] = true;
                }
                break;
            case 9:
                game.memberState[0][3] = 0;
                game.memberState[0][4]++;
                if (game.memberState[0][4] < 4) {
                    game.memberState[0][1] = 23;
                    if (GameState.inventory[30][0] != 11 && GameState.inventory[30][0] != 15 && GameState.inventory[30][0] != 17) {
                        if (GameState.inventory[30][0] != 10 && GameState.inventory[30][0] != 13 && GameState.inventory[30][0] != 16) {
                            game.weaponSprite[0] = 11;
                            game.weaponSprite[1] = 0;
                            game.weaponSprite[2] = -15;
                            break;
                        }
                        game.weaponSprite[0] = 11;
                        game.weaponSprite[1] = -2;
                        game.weaponSprite[2] = -16;
                        break;
                    }
                    game.weaponSprite[0] = 3;
                    game.weaponSprite[1] = -1;
                    game.weaponSprite[2] = -15;
                    break;
                }
                game.memberState[0][0] = 0;
                game.memberState[0][1] = 0;
                game.memberState[0][3] = -7;
                game.memberState[0][4] = 0;
                game.memberState[0][6] = 0;
                game.canAct[0] = true;
                break;
            default:
                break;
        }
    }

  /*
   *  Per-step state machine for the character in slot 1.
   *
   *  Each slot has variables: [1]=animation frame, [5]=approach/retreat flag, [6]=move variant.
   */
  /*
   *  Advance slot 1's state machine by one step.
   *  Compares its position with the current slot's to decide approach/retreat/idle transitions,
   *  and cycles through attack animations until they return to idle.
   */
  void updateMember1() {
    int step = 0;
    int distance = 0;
    int slot = 1;

    // poseOffset[1] and memberEffect[1][0] are reset on every call, so a value written by a branch lasts
    // only for that step. memberEffect[1][0] stays 99 when no branch sets it.
    game.poseOffset[1] = 0;
    game.memberEffect[1][0] = 99;

    switch(game.memberState[slot][0]) {
      case 0:
        // Here promptState and tutorialDone are cleared only at tick 0, tutorialDone not at a checkpoint
        // (15, 30) or the stage that reads its answer (16, 31). The attack endings below clear
        // them without the tick check.
        if (game.state == Battle.STATE_TUTORIAL_BATTLE) {
          if (game.leader == slot) {
            if (game.switchTimer == 0) {
              game.promptState = 0;
              game.tutorialDone = game.scriptStep == 15 || game.scriptStep == 16 || game.scriptStep == 30 || game.scriptStep == 31 ? game.tutorialDone : 0;
            }
          }
        }

        game.memberState[slot][1] = 0;

        // Idle toggles [3] between -3 and -4 each step. Any other value becomes -3 first.
        if (game.memberState[slot][3] == -3) {
          game.memberState[slot][3] = -4;
        } else {
          game.memberState[slot][3] = -3;
        }

        if (game.leader != slot) {
          distance = game.memberState[slot][2] - game.memberState[game.leader][2];

          // The target spacing is 35 times the class difference, orderPlace[current] minus
          // orderPlace[1]: 35 for 0 against 1, 70 for 0 against 2, -35 for 1 against 0, -70 for 2
          // against 0. Below it, the slot walks with flag 3, which raises its position, unless
          // hasUnitReached holds. Above it, the slot walks with flag 2, which lowers its position.
          // Exactly on it, tryFrontAttack runs. Equal classes match no branch, so the slot stays
          // idle.
          if (game.orderPlace[1] == 0) {
            if (game.orderPlace[game.leader] == 1) {
              if (distance < 35) {
                if (game.hasUnitReached(slot)) {
                  game.tryFrontAttack(slot, false);
                } else {
                  game.memberState[slot][0] = 1;
                  game.memberState[slot][5] = 3;
                }
              } else if (distance > 35) {
                game.memberState[slot][0] = 1;
                game.memberState[slot][5] = 2;
              } else {
                game.tryFrontAttack(slot, false);
              }
            } else if (game.orderPlace[game.leader] == 2) {
              if (distance < 70) {
                if (game.hasUnitReached(slot)) {
                  game.tryFrontAttack(slot, false);
                } else {
                  game.memberState[slot][0] = 1;
                  game.memberState[slot][5] = 3;
                }
              } else if (distance > 70) {
                game.memberState[slot][0] = 1;
                game.memberState[slot][5] = 2;
              } else {
                game.tryFrontAttack(slot, false);
              }
            }
          } else if (game.orderPlace[1] == 1) {
            if (game.orderPlace[game.leader] == 0) {
              if (distance < -35) {
                if (game.hasUnitReached(slot)) {
                  game.tryFrontAttack(slot, false);
                } else {
                  game.memberState[slot][0] = 1;
                  game.memberState[slot][5] = 3;
                }
              } else if (distance > -35) {
                game.memberState[slot][0] = 1;
                game.memberState[slot][5] = 2;
              } else {
                game.tryFrontAttack(slot, false);
              }
            } else if (game.orderPlace[game.leader] == 2) {
              if (distance < 35) {
                if (game.hasUnitReached(slot)) {
                  game.tryFrontAttack(slot, false);
                } else {
                  game.memberState[slot][0] = 1;
                  game.memberState[slot][5] = 3;
                }
              } else if (distance > 35) {
                game.memberState[slot][0] = 1;
                game.memberState[slot][5] = 2;
              } else {
                game.tryFrontAttack(slot, false);
              }
            }
          } else if (game.orderPlace[1] == 2) {
            if (game.orderPlace[game.leader] == 0) {
              if (distance < -70) {
                if (game.hasUnitReached(slot)) {
                  game.tryFrontAttack(slot, false);
                } else {
                  game.memberState[slot][0] = 1;
                  game.memberState[slot][5] = 3;
                }
              } else if (distance > -70) {
                game.memberState[slot][0] = 1;
                game.memberState[slot][5] = 2;
              } else {
                game.tryFrontAttack(slot, false);
              }
            } else if (game.orderPlace[game.leader] == 1) {
              if (distance < -35) {
                if (game.hasUnitReached(slot)) {
                  game.tryFrontAttack(slot, false);
                } else {
                  game.memberState[slot][0] = 1;
                  game.memberState[slot][5] = 3;
                }
              } else if (distance > -35) {
                game.memberState[slot][0] = 1;
                game.memberState[slot][5] = 2;
              } else {
                game.tryFrontAttack(slot, false);
              }
            }
          }
        }

        break;
      case 1:
        game.memberState[slot][3] = 0;

        // Flag 2 lowers position by 6 and flag 3 raises it by 6. When this slot is current, the
        // amount goes to scrollBattle with the opposite sign instead, and position is left alone.
        // Flag 3 does nothing while hasUnitReached holds.
        if (game.memberState[slot][5] == 2) {
          if (game.leader == slot) {
            game.scrollBattle(6);
          } else {
            game.memberState[slot][2] = game.memberState[slot][2] - 6;
          }
        } else if (game.memberState[slot][5] == 3) {
          if (!game.hasUnitReached(slot)) {
            if (game.leader == slot) {
              game.scrollBattle(-6);
            } else {
              game.memberState[slot][2] = game.memberState[slot][2] + 6;
            }
          }
        }

        game.memberState[slot][4]++;

        if (game.leader != slot) {
          distance = game.memberState[slot][2] - game.memberState[game.leader][2];

          // Snap window: when distance is within 5 of the target spacing (30 to 40, 65 to 75, or
          // their negatives), position is set to the absolute value 60 - 35 * orderPlace[1]. That is
          // 60, 25 or -10, not an offset from the current slot.
          if (game.orderPlace[1] == 0) {
            if (game.orderPlace[game.leader] == 1) {
              if (distance > 29) {
                if (distance < 41) {
                  game.memberState[slot][2] = 60;
                }
              }
            } else if (game.orderPlace[game.leader] == 2) {
              if (distance > 64) {
                if (distance < 76) {
                  game.memberState[slot][2] = 60;
                }
              }
            }
          } else if (game.orderPlace[1] == 1) {
            if (game.orderPlace[game.leader] == 0) {
              if (distance > -41) {
                if (distance < -29) {
                  game.memberState[slot][2] = 25;
                }
              }
            } else if (game.orderPlace[game.leader] == 2) {
              if (distance > 29) {
                if (distance < 41) {
                  game.memberState[slot][2] = 25;
                }
              }
            }
          } else if (game.orderPlace[1] == 2) {
            if (game.orderPlace[game.leader] == 0) {
              if (distance > -76) {
                if (distance < -64) {
                  game.memberState[slot][2] = -10;
                }
              }
            } else if (game.orderPlace[game.leader] == 1) {
              if (distance > -41) {
                if (distance < -29) {
                  game.memberState[slot][2] = -10;
                }
              }
            }
          }

          // Reaching that absolute position, by snapping or by walking onto it, ends the walk and
          // returns to idle. This check is skipped when this slot is current.
          if (game.memberState[slot][2] == 60 - 35 * game.orderPlace[1]) {
            game.memberState[slot][4] = 0;
            game.memberState[slot][0] = 0;
          }
        }

        // A walk lasts at most four steps, even if the spacing was not reached. Resetting the
        // counter to 0 here makes the even branch below show frame 2 on this last step.
        if (game.memberState[slot][4] == 4) {
          game.memberState[slot][4] = 0;
          game.memberState[slot][0] = 0;
        }

        // Even steps show frame 2. Odd steps show the counter value, 1 or 3. update(16) fires only
        // on even steps, for the current slot, when GameState.partyFlags[1] is 1.
        if (game.memberState[slot][4] % 2 == 0) {
          if ((GameState.partyFlags[1] == 1) && (game.leader == slot)) {
            game.playSoundEffect(16);
          }

          game.memberState[slot][1] = 2;
        } else {
          game.memberState[slot][1] = game.memberState[slot][4];
        }

        break;
      case 2:
        game.memberEffect[1][0] = 0;

        // cursor 2 selects the short tail: three steps of 4 units each, then cursor is cleared and
        // the slot returns to idle, engaged. Otherwise each step moves 15 units and hands off to
        // that tail only when another slot is current. While this slot is current, cursor is not
        // set here, so this branch repeats.
        if (game.runBrake == 2) {
          game.memberState[slot][1] = 0;
          game.memberState[slot][3] = -3;

          if (game.memberState[slot][5] == 2) {
            if (game.leader == slot) {
              game.scrollBattle(4);
            } else {
              game.memberState[slot][2] = game.memberState[slot][2] - 4;
            }
          } else if (game.memberState[slot][5] == 3) {
            if (!game.hasUnitReached(slot)) {
              if (game.leader == slot) {
                game.scrollBattle(-4);
              } else {
                game.memberState[slot][2] = game.memberState[slot][2] + 4;
              }
            }
          }

          game.memberState[slot][4]++;

          if (game.memberState[slot][4] == 3) {
            game.runBrake = 0;
            game.memberState[slot][4] = 0;
            game.memberState[slot][0] = 0;
            game.canAct[1] = true;
          }
        } else {
          game.memberState[slot][3] = 0;

          // The frame follows direction: 10 with flag 2, and 8 with flag 3 even when hasUnitReached
          // blocks the move. Any other flag moves nothing and keeps last step's frame.
          if (game.memberState[slot][5] == 2) {
            if (game.leader == slot) {
              game.scrollBattle(15);
            } else {
              game.memberState[slot][2] = game.memberState[slot][2] - 15;
            }

            game.memberState[slot][1] = 10;
          } else if (game.memberState[slot][5] == 3) {
            if (!game.hasUnitReached(slot)) {
              if (game.leader == slot) {
                game.scrollBattle(-15);
              } else {
                game.memberState[slot][2] = game.memberState[slot][2] + 15;
              }
            }

            game.memberState[slot][1] = 8;
          }

          if (game.leader == slot) {
            game.playSoundEffect(16);
          }

          // walking is inverted on every pass through this branch, so an even number of passes
          // leaves it unchanged.
          if (game.walking == true) {
            game.walking = false;
          } else {
            game.walking = true;
          }

          if (game.leader != slot) {
            game.runBrake = 2;
            game.canAct[1] = false;
          }
        }

        break;
      case 3:
        // Attack variants count steps in [4] from 1. Each final step clears [0], [4] and [6], so
        // the next call starts idle with variant 0. A variant not listed here only increments the
        // counter and stays in this state.
        game.memberState[slot][3] = 0;
        game.memberState[slot][4]++;

        switch(game.memberState[slot][6]) {
          case 0:
            // Steps 1 to 3 raise position by 4, 8 and 4 (16 in all) unless hasUnitReached holds. Frames
            // run 16, 17, 17, 17, then 0 for steps 5 and 6, and the slot is idle at step 7.
            step = game.memberState[slot][4];

            if (step == 1) {
              if (!game.hasUnitReached(slot)) {
                if (game.leader == slot) {
                  game.scrollBattle(-4);
                } else {
                  game.memberState[slot][2] = game.memberState[slot][2] + 4;
                }
              }

              game.memberState[slot][1] = 16;
              game.poseOffset[1] = 8;
              game.playSoundEffect(1);
            } else if (step == 2) {
              if (!game.hasUnitReached(slot)) {
                if (game.leader == slot) {
                  game.scrollBattle(-8);
                } else {
                  game.memberState[slot][2] = game.memberState[slot][2] + 8;
                }
              }

              game.memberState[slot][1] = 17;
              game.poseOffset[1] = 28;
              game.memberEffect[1][0] = 1;
              game.memberEffect[1][1] = -2;
              game.memberEffect[1][2] = -4;
              game.partyAttack(slot, 0, 10, 0, 0);
            } else if ((step == 3) || (step == 4)) {
              game.memberState[slot][1] = 17;

              if (step == 3) {
                if (!game.hasUnitReached(slot)) {
                  if (game.leader == slot) {
                    game.scrollBattle(-4);
                  } else {
                    game.memberState[slot][2] = game.memberState[slot][2] + 4;
                  }
                }
              }

              game.poseOffset[1] = 28;
            } else if ((step == 5) || (step == 6)) {
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
            } else if (step == 7) {
              game.memberState[slot][0] = 0;
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
              game.memberState[slot][4] = 0;
              game.memberState[slot][6] = 0;
              game.canAct[1] = true;
            }

            break;
          case 1:
          case 10:
            step = game.memberState[slot][4];

            if (step == 1) {
              game.memberState[slot][1] = 10;
            } else if (step == 2) {
              game.memberState[slot][1] = 10;
              game.poseOffset[1] = -9;
              game.memberEffect[1][0] = 2;
              game.memberEffect[1][1] = 7;
              game.memberEffect[1][2] = -7;

              // Step 2 records position minus 15 into skillSprite[1][1] and runningSkill 0, but only while
              // skillTicks[1] is 0.
              if (game.skillTicks[1] == 0 ) {
                game.playSoundEffect(11);
                game.skillSprite[slot][3] = 0;
                game.skillSprite[slot][1] = game.memberState[slot][2] - 15;
                game.skillTicks[slot] = 1;
                game.runningSkill[slot] = 0;
              }

            } else if (step == 3) {
              game.memberState[slot][1] = 10;
              game.poseOffset[1] = -11;
              game.memberEffect[1][0] = 3;
              game.memberEffect[1][1] = 10;
              game.memberEffect[1][2] = -7;
            } else if (step == 4) {
              game.memberState[slot][1] = 10;
              game.poseOffset[1] = -13;
              game.memberEffect[1][0] = 4;
              game.memberEffect[1][1] = 13;
              game.memberEffect[1][2] = -4;
            } else if ((step == 5) || (step == 6)) {
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
            } else if (step == 7) {
              game.memberState[slot][4] = 0;
              game.memberState[slot][0] = 0;
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
              game.memberState[slot][6] = 0;
              game.canAct[1] = true;

              if (game.state == Battle.STATE_TUTORIAL_BATTLE) {
                if (game.leader == slot) {
                  game.promptState = 0;
                  game.tutorialDone = 0;
                }
              }
            }

            break;
          case 2:
            step = game.memberState[slot][4];

            if ((step == 1) || (step == 2) || (step == 3)) {
              if (step == 1) {
                game.playSoundEffect(15);
              }

              game.memberState[slot][1] = 11;
              game.memberState[slot][3] = 3;
            } else {
              game.memberState[slot][1] = 12;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = 4;

              if ((step == 7) && (game.skillTicks[1] == 0)) {
                game.skillSprite[slot][3] = 0;
                game.skillSprite[slot][1] = game.memberState[slot][2];
                game.skillTicks[slot] = 1;
                game.runningSkill[slot] = 1;
              } else if (step == 12) {
                game.poseOffset[1] = 0;
                game.memberState[slot][4] = 0;
                game.memberState[slot][0] = 0;
                game.memberState[slot][1] = 0;
                game.memberState[slot][3] = -3;
                game.memberState[slot][6] = 0;
                game.canAct[1] = true;
              }
            }

            break;
          case 3:
            step = game.memberState[slot][4];

            if ((step == 1) || (step == 2) || (step == 3)) {
              if (step == 1) {
                game.playSoundEffect(15);
              }

              game.memberState[slot][1] = 11;
              game.memberState[slot][3] = 3;
            } else {
              game.memberState[slot][1] = 12;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = 4;

              if ((step == 7) && (game.skillTicks[1] == 0)) {
                game.skillSprite[slot][3] = 0;
                game.skillTicks[slot] = 1;
                game.runningSkill[slot] = 2;
              } else if (step == 12) {
                game.memberState[slot][4] = 0;
                game.memberState[slot][0] = 0;
                game.memberState[slot][1] = 0;
                game.memberState[slot][3] = -3;
                game.memberState[slot][6] = 0;
                game.poseOffset[1] = 0;
                game.canAct[1] = true;
              }
            }

            break;
          case 4:
          case 5:
            step = game.memberState[slot][4];

            if ((step == 1) || (step == 2) || (step == 3)) {
              game.memberState[slot][1] = 11;
              game.memberState[slot][3] = 3;

              if (step == 3) {
                game.playSoundEffect(15);
              }
            } else if ((step == 4) || (step == 5) || (step == 6)) {
              game.memberState[slot][1] = 12;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = 4;
            } else {
              game.memberState[slot][1] = 13;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = -5;

              // Step 10 sets runningSkill 3 for variant 4 and 4 for variant 5, only while skillTicks[1]
              // is 0. Frames are 11 for steps 1 to 3, 12 for steps 4 to 6, and 13 from step 7
              // until the end at step 20.
              if ((step == 10) && (game.skillTicks[1] == 0)) {
                game.skillSprite[slot][3] = 0;
                game.skillTicks[slot] = 1;

                if (game.memberState[slot][6] == 4 ) {
                  game.runningSkill[slot] = 3;
                } else {
                  game.runningSkill[slot] = 4;
                }
              } else if (step == 20) {
                game.memberState[slot][4] = 0;
                game.memberState[slot][0] = 0;
                game.memberState[slot][1] = 0;
                game.memberState[slot][3] = -3;
                game.memberState[slot][6] = 0;
                game.poseOffset[1] = 0;
                game.canAct[1] = true;
              }
            }

            break;
          case 6:
          case 8:
            // Steps 1 and 2 raise position by 2 each, with no hasUnitReached check.
            step = game.memberState[slot][4];

            if (step == 1) {
              if (game.leader == slot) {
                game.scrollBattle(-2);
              } else {
                game.memberState[slot][2] = game.memberState[slot][2] + 2;
              }

              game.memberState[slot][1] = 8;
              game.poseOffset[1] = 4;
              game.playSoundEffect(1);
            } else if (step == 2) {
              if (game.leader == slot) {
                game.scrollBattle(-2);
              } else {
                game.memberState[slot][2] = game.memberState[slot][2] + 2;
              }

              game.memberState[slot][1] = 9;
              game.poseOffset[1] = 18;
              game.memberEffect[1][0] = 0;
              game.memberEffect[1][1] = 12;
              game.memberEffect[1][2] = -5;
              game.partyAttack(slot, 0, 10, 0, 0);
            } else if ((step == 3) || (step == 4) || (step == 5)) {
              game.memberState[slot][1] = 9;
              game.poseOffset[1] = 18;

              // engaged is set on step 3, three steps before this variant ends, not on the final
              // step.
              if (step == 3) {
                game.canAct[1] = true;
              }
            } else if (step == 6) {
              game.memberState[slot][0] = 0;
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
              game.memberState[slot][4] = 0;
              game.memberState[slot][6] = 0;

              if (game.state == Battle.STATE_TUTORIAL_BATTLE) {
                if (game.leader == slot) {
                  game.promptState = 0;
                  game.tutorialDone = 0;
                }
              }
            }

            break;
          case 7:
            step = game.memberState[slot][4];

            // Same frames as variant 0, but step 1 does not move and steps 2 and 3 move 4 and 2
            // with no hasUnitReached check. engaged is set on step 3, and the variant ends at step 6, a
            // step earlier.
            if (step == 1) {
              game.memberState[slot][1] = 16;
              game.poseOffset[1] = 8;
              game.playSoundEffect(1);
            } else if (step == 2) {
              if (game.leader == slot) {
                game.scrollBattle(-4);
              } else {
                game.memberState[slot][2] = game.memberState[slot][2] + 4;
              }

              game.memberState[slot][1] = 17;
              game.poseOffset[1] = 28;
              game.memberEffect[1][0] = 1;
              game.memberEffect[1][1] = -2;
              game.memberEffect[1][2] = -4;
              game.partyAttack(slot, 0, 10, 0, 0);
            } else if (step == 3) {
              game.memberState[slot][1] = 17;

              if (game.leader == slot) {
                game.scrollBattle(-2);
              } else {
                game.memberState[slot][2] = game.memberState[slot][2] + 2;
              }

              game.poseOffset[1] = 28;
              game.canAct[1] = true;
            } else if ((step == 4) || (step == 5)) {
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
            } else if (step == 6) {
              game.memberState[slot][0] = 0;
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
              game.memberState[slot][4] = 0;
              game.memberState[slot][6] = 0;

              if (game.state == Battle.STATE_TUTORIAL_BATTLE) {
                if (game.leader == slot) {
                  game.promptState = 0;
                  game.tutorialDone = 0;
                }
              }
            }

            break;
          case 9:
            step = game.memberState[slot][4];

            // Step 1 raises position by 8 with no hasUnitReached check. memberEffect[1][0] runs 4 to 7
            // over steps 2 to 5, and partyAttack fires on step 3.
            if (step == 1) {
              if (game.leader == slot) {
                game.scrollBattle(-8);
              } else {
                game.memberState[slot][2] = game.memberState[slot][2] + 8;
              }

              game.memberState[slot][1] = 11;
              game.memberState[slot][3] = 3;
            } else if (step == 2) {
              game.memberState[slot][1] = 12;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = 4;
              game.memberEffect[1][0] = 4;
              game.memberEffect[1][1] = 15;
              game.memberEffect[1][2] = 0;
              game.playSoundEffect(11);
            } else if (step == 3) {
              game.memberState[slot][1] = 12;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = 4;
              game.memberEffect[1][0] = 5;
              game.memberEffect[1][1] = 18;
              game.memberEffect[1][2] = 0;
              game.partyAttack(slot, 0, 8, 1, 0);
            } else if (step == 4) {
              game.memberState[slot][1] = 12;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = 4;
              game.memberEffect[1][0] = 6;
              game.memberEffect[1][1] = 12;
              game.memberEffect[1][2] = 0;
              game.canAct[1] = true;
            } else if (step == 5) {
              game.memberState[slot][1] = 12;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = 4;
              game.memberEffect[1][0] = 7;
              game.memberEffect[1][1] = 8;
              game.memberEffect[1][2] = -50;
            } else if (step == 6) {
              game.memberState[slot][1] = 12;
              game.memberState[slot][3] = 2;
              game.poseOffset[1] = 4;
            } else if (step == 7) {
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
            } else if (step == 8) {
              game.memberState[slot][4] = 0;
              game.memberState[slot][0] = 0;
              game.memberState[slot][1] = 0;
              game.memberState[slot][3] = -3;
              game.memberState[slot][6] = 0;

              if (game.state == Battle.STATE_TUTORIAL_BATTLE) {
                if (game.leader == slot) {
                  game.promptState = 0;
                  game.tutorialDone = 0;
                }
              }
            }

            break;
        }

        break;
      case 4:
        // Three steps of frame 5, each lowering position by 2 (6 in all), then idle on the fourth
        // call.
        game.memberState[slot][3] = 0;
        game.memberState[slot][4]++;

        if (game.memberState[slot][4] < 4) {
          game.memberState[slot][1] = 5;

          if (game.leader == slot) {
            game.scrollBattle(2);
          } else {
            game.memberState[slot][2] = game.memberState[slot][2] - 2;
          }

          if (game.memberState[slot][4] == 1) {
            // The second roll happens only when the first is nonzero. So update(6) needs a nonzero
            // roll then a zero roll, and every other outcome gives update(9).
            if (game.source.nextInt(2) == 0) {
              game.playSoundEffect(2);
            } else if (game.source.nextInt(2) == 0) {
              game.playSoundEffect(6);
            } else {
              game.playSoundEffect(9);
            }
          } else if (game.memberState[slot][4] == 2) {
            game.memberEffect[1][0] = 0;
            game.memberEffect[1][1] = 5;
            game.memberEffect[1][2] = -18;
          } else if (game.memberState[slot][4] == 3) {
            game.memberEffect[1][0] = 1;
            game.memberEffect[1][1] = 8;
            game.memberEffect[1][2] = -11;
          }
        } else {
          // In this method, only this ending clears [7].
          game.memberState[slot][7] = 0;
          game.memberState[slot][0] = 0;
          game.memberState[slot][1] = 0;
          game.memberState[slot][3] = -3;
          game.memberState[slot][4] = 0;
          game.memberState[slot][6] = 0;
          game.canAct[1] = true;
        }

        break;
      case 5:
        game.memberState[slot][3] = 0;
        game.memberState[slot][4]++;

        if (game.memberState[slot][4] < 4) {
          game.memberState[slot][1] = 15;

          if (game.leader == slot) {
            game.scrollBattle(2);
          } else {
            game.memberState[slot][2] = game.memberState[slot][2] - 2;
          }

          // memberEffect[1][0] runs 11, 12, 13 over steps 1 to 3.
          game.memberEffect[1][0] = 10 + game.memberState[slot][4];
        } else {
          game.memberState[slot][0] = 0;
          game.memberState[slot][1] = 0;
          game.memberState[slot][3] = -3;
          game.memberState[slot][4] = 0;
          game.memberState[slot][6] = 0;
          game.canAct[1] = true;
        }

        break;
      case 6:
        // Eight steps: position drops 10, 10, 10, 10, 5, 5, 3, 3 (56 in all). Meanwhile [3]
        // changes by -10, -10, +10, +10, +5, +5, -3, +3, a net +10 from its value on entry, which
        // is not reset. The sequence ends in state 7, not idle.
        game.memberState[slot][4]++;

        if (game.memberState[slot][4] == 1) {
          game.memberState[slot][1] = 6;
          game.memberState[slot][2] = game.memberState[slot][2] - 10;
          game.memberState[slot][3] = game.memberState[slot][3] - 10;
          game.playSoundEffect(9);
        } else if (game.memberState[slot][4] == 2) {
          game.memberState[slot][1] = 6;
          game.memberState[slot][2] = game.memberState[slot][2] - 10;
          game.memberState[slot][3] = game.memberState[slot][3] - 10;
        } else if (game.memberState[slot][4] == 3) {
          game.memberState[slot][1] = 6;
          game.memberState[slot][2] = game.memberState[slot][2] - 10;
          game.memberState[slot][3] = game.memberState[slot][3] + 10;
        } else if (game.memberState[slot][4] == 4) {
          game.memberState[slot][1] = 6;
          game.memberState[slot][2] = game.memberState[slot][2] - 10;
          game.memberState[slot][3] = game.memberState[slot][3] + 10;
        } else if (game.memberState[slot][4] == 5) {
          game.memberState[slot][1] = 6;
          game.memberState[slot][2] = game.memberState[slot][2] - 5;
          game.memberState[slot][3] = game.memberState[slot][3] + 5;
        } else if (game.memberState[slot][4] == 6) {
          game.memberState[slot][1] = 7;
          game.memberState[slot][2] = game.memberState[slot][2] - 5;
          game.memberState[slot][3] = game.memberState[slot][3] + 5;
        } else if (game.memberState[slot][4] == 7) {
          game.memberState[slot][1] = 6;
          game.memberState[slot][2] = game.memberState[slot][2] - 3;
          game.memberState[slot][3] = game.memberState[slot][3] - 3;
        } else if (game.memberState[slot][4] == 8) {
          game.memberState[slot][1] = 7;
          game.memberState[slot][2] = game.memberState[slot][2] - 3;
          game.memberState[slot][3] = game.memberState[slot][3] + 3;
          game.memberState[slot][0] = 7;
          game.memberState[slot][4] = 0;
          game.canAct[1] = true;
        }

        break;
      case 7:
        // Holds frame 7. Nothing in this method leaves state 7.
        game.memberState[slot][1] = 7;
        break;
      case 8:
        game.memberState[slot][4]++;

        // Waits without touching frame or position. The >= test means a counter already at 6 or
        // more exits on the next call.
        if (game.memberState[slot][4] >= 6) {
          game.memberState[slot][0] = 0;
          game.memberState[slot][1] = 0;
          game.memberState[slot][3] = -3;
          game.memberState[slot][4] = 0;
          game.memberState[slot][6] = 0;
          game.canAct[1] = true;
        }

        break;
      case 9:
        // Same as state 5, but without moving: frame 15 for three steps, then idle.
        game.memberState[slot][3] = 0;
        game.memberState[slot][4]++;

        if (game.memberState[slot][4] < 4) {
          game.memberState[slot][1] = 15;
        } else {
          game.memberState[slot][0] = 0;
          game.memberState[slot][1] = 0;
          game.memberState[slot][3] = -3;
          game.memberState[slot][4] = 0;
          game.memberState[slot][6] = 0;
          game.canAct[1] = true;
        }

        break;
    }
  }

	// Advances the state machine of slot 2 by one tick.
	void updateMember2()
	{
		// counts and memberEffect[..][0] are cleared every tick. A value written by a frame below
		// lasts only that tick unless the frame writes it again.
		game.poseOffset[2] = 0;
		game.memberEffect[2][0] = 99;

		switch(game.memberState[2][0])
		{
		case 0:
			game.memberState[2][1] = 0;
			// While idle, [3] alternates between -3 and -4 on every tick.
			if (game.memberState[2][3] == -3)
				game.memberState[2][3] = -4;
			else
				game.memberState[2][3] = -3;

			// The current slot never starts a walk from here.
			if (game.leader != 2)
			{
				// Target gap is 35 * (orderPlace[current] - orderPlace[2]), e.g. class 2 against class 0
				// gives 35 * (0 - 2) = -70. Equal classes match no branch, so the slot stays idle.
				int dist = game.memberState[2][2] - game.memberState[game.leader][2];
				if (game.orderPlace[2] == 0)
				{
					if (game.orderPlace[game.leader] == 1)
					{
						// Gap below target with nothing ready starts a walk with [5] = 3; above
						// target starts one with [5] = 2. On the exact target, or when hasUnitReached(2)
						// holds, only tryFrontAttack is called.
						if (dist < 35)
						{
							if (game.hasUnitReached(2))
								game.tryFrontAttack(2, false);
							else { game.memberState[2][0] = 1; game.memberState[2][5] = 3; }
						}
						else if (dist > 35)
						{ game.memberState[2][0] = 1; game.memberState[2][5] = 2; }
						else
							game.tryFrontAttack(2, false);
					}
					else if (game.orderPlace[game.leader] == 2)
					{
						if (dist < 70)
						{
							if (game.hasUnitReached(2))
								game.tryFrontAttack(2, false);
							else { game.memberState[2][0] = 1; game.memberState[2][5] = 3; }
						}
						else if (dist > 70)
						{ game.memberState[2][0] = 1; game.memberState[2][5] = 2; }
						else
							game.tryFrontAttack(2, false);
					}
				}
				else if (game.orderPlace[2] == 1)
				{
					if (game.orderPlace[game.leader] == 0)
					{
						if (dist < -35)
						{
							if (game.hasUnitReached(2))
								game.tryFrontAttack(2, false);
							else { game.memberState[2][0] = 1; game.memberState[2][5] = 3; }
						}
						else if (dist > -35)
						{ game.memberState[2][0] = 1; game.memberState[2][5] = 2; }
						else
							game.tryFrontAttack(2, false);
					}
					else if (game.orderPlace[game.leader] == 2)
					{
						if (dist < 35)
						{
							if (game.hasUnitReached(2))
								game.tryFrontAttack(2, false);
							else { game.memberState[2][0] = 1; game.memberState[2][5] = 3; }
						}
						else if (dist > 35)
						{ game.memberState[2][0] = 1; game.memberState[2][5] = 2; }
						else
							game.tryFrontAttack(2, false);
					}
				}
				else if (game.orderPlace[2] == 2)
				{
					if (game.orderPlace[game.leader] == 0)
					{
						if (dist < -70)
						{
							if (game.hasUnitReached(2))
								game.tryFrontAttack(2, false);
							else { game.memberState[2][0] = 1; game.memberState[2][5] = 3; }
						}
						else if (dist > -70)
						{ game.memberState[2][0] = 1; game.memberState[2][5] = 2; }
						else
							game.tryFrontAttack(2, false);
					}
					else if (game.orderPlace[game.leader] == 1)
					{
						if (dist < -35)
						{
							if (game.hasUnitReached(2))
								game.tryFrontAttack(2, false);
							else { game.memberState[2][0] = 1; game.memberState[2][5] = 3; }
						}
						else if (dist > -35)
						{ game.memberState[2][0] = 1; game.memberState[2][5] = 2; }
						else
							game.tryFrontAttack(2, false);
					}
				}
			}
			break;

		case 1:
			game.memberState[2][3] = 0;
			if (game.memberState[2][5] == 2)
			{
				// For the current slot the step goes through scrollBattle with the opposite sign,
				// so scrollBattle(6) stands for position -= 6. The slot's own position is left
				// unchanged.
				if (game.leader == 2) game.scrollBattle(6);
				else game.memberState[2][2] -= 6;
			}
			else if (game.memberState[2][5] == 3)
			{
				// Moves in the + direction are blocked while hasUnitReached(2) holds. Moves in the -
				// direction never are.
				if (!game.hasUnitReached(2))
				{
					if (game.leader == 2) game.scrollBattle(-6);
					else game.memberState[2][2] += 6;
				}
			}
			game.memberState[2][4]++;

			if (game.leader != 2)
			{
				int dist = game.memberState[2][2] - game.memberState[game.leader][2];

				if (game.orderPlace[2] == 0)
				{
					if (game.orderPlace[game.leader] == 1)
					{
						// The window 30..40 is 35 ± 5, and 65..75 below is 70 ± 5. Its 11 values
						// are wider than the 6-unit step, so while the other slot stands still a
						// step cannot skip it.
						if (dist > 29 && dist < 41)
							game.memberState[2][2] = 60;
					}
					else if (game.orderPlace[game.leader] == 2)
					{
						if (dist > 64 && dist < 76)
							game.memberState[2][2] = 60;
					}
				}
				else if (game.orderPlace[2] == 1)
				{
					if (game.orderPlace[game.leader] == 0)
					{
						if (dist > -41 && dist < -29)
							game.memberState[2][2] = 25;
					}
					else if (game.orderPlace[game.leader] == 2)
					{
						if (dist > 29 && dist < 41)
							game.memberState[2][2] = 25;
					}
				}
				else if (game.orderPlace[2] == 2)
				{
					if (game.orderPlace[game.leader] == 0)
					{
						if (dist > -76 && dist < -64)
							game.memberState[2][2] = -10;
					}
					else if (game.orderPlace[game.leader] == 1)
					{
						if (dist > -41 && dist < -29)
							game.memberState[2][2] = -10;
					}
				}
				// Home position is 60 - 35 * class: 60, 25 or -10 for classes 0, 1 and 2. Reaching
				// it ends the walk, whether by the snap above or by an ordinary step.
				if (game.memberState[2][2] == 60 - 35 * game.orderPlace[2])
				{ game.memberState[2][4] = 0; game.memberState[2][0] = 0; }
			}

			// A walk lasts at most 4 ticks even if home is never reached.
			if (game.memberState[2][4] == 4)
			{ game.memberState[2][4] = 0; game.memberState[2][0] = 0; }

			// Even frames, including the one just reset to 0, show pose 2. Odd frames show the
			// frame number itself, 1 or 3.
			if (game.memberState[2][4] % 2 == 0)
			{
				if (GameState.partyFlags[2] == 1 && game.leader == 2)
					game.playSoundEffect(16);
				game.memberState[2][1] = 2;
			}
			else
				game.memberState[2][1] = game.memberState[2][4];
			break;

		case 2:
			game.memberEffect[2][0] = 0;
			// Cursor branch: 3 ticks of 4-unit moves, then the cursor is released and the slot
			// goes back to idle.
			if (game.runBrake == 2)
			{
				game.memberState[2][1] = 0;
				game.memberState[2][3] = -3;
				if (game.memberState[2][5] == 2)
				{
					if (game.leader == 2) game.scrollBattle(4);
					else game.memberState[2][2] -= 4;
				}
				else if (game.memberState[2][5] == 3)
				{
					if (!game.hasUnitReached(2))
					{
						if (game.leader == 2) game.scrollBattle(-4);
						else game.memberState[2][2] += 4;
					}
				}
				game.memberState[2][4]++;
				if (game.memberState[2][4] == 3)
				{ game.runBrake = 0; game.memberState[2][4] = 0; game.memberState[2][0] = 0; game.canAct[2] = true; }
			}
			else
			{
				// Without the cursor, every tick moves 15 units and flips walking.
				game.memberState[2][3] = 0;
				if (game.memberState[2][5] == 2)
				{
					if (game.leader == 2) game.scrollBattle(15);
					else game.memberState[2][2] -= 15;
					game.memberState[2][1] = 12;
				}
				else if (game.memberState[2][5] == 3)
				{
					if (!game.hasUnitReached(2))
					{
						if (game.leader == 2) game.scrollBattle(-15);
						else game.memberState[2][2] += 15;
					}
					game.memberState[2][1] = 17;
				}
				if (game.leader == 2) game.playSoundEffect(16);
				if (game.walking) game.walking = false;
				else game.walking = true;
				// Taking the cursor sends the next tick into the branch above. For the current
				// slot the cursor is never taken, so this branch repeats each tick.
				if (game.leader != 2)
				{ game.runBrake = 2; game.canAct[2] = false; }
			}
			break;

		case 3:
			game.memberState[2][3] = 0;
			// The frame counter is raised before the sub-switch, so each sequence's first frame is
			// 1. Each sequence ends by clearing [0], [4] and [6].
			game.memberState[2][4]++;

			switch(game.memberState[2][6])
			{
			case 0:
				if (game.memberState[2][4] == 1)
				{
					if (!game.hasUnitReached(2))
					{
						if (game.leader == 2) game.scrollBattle(-4);
						else game.memberState[2][2] += 4;
					}
					game.memberState[2][1] = 15;
					game.memberState[2][3] = -15;
					game.poseOffset[2] = 5;
					game.playSoundEffect(1);
				}
				else if (game.memberState[2][4] == 2)
				{
					if (!game.hasUnitReached(2))
					{
						if (game.leader == 2) game.scrollBattle(-8);
						else game.memberState[2][2] += 8;
					}
					game.memberState[2][1] = 16;
					game.memberState[2][3] = -5;
					game.poseOffset[2] = 10;
					game.memberEffect[2][0] = 1;
					game.memberEffect[2][1] = 5;
					game.memberEffect[2][2] = 4;
					game.partyAttack(2, 0, 12, 0, 0);
				}
				else if (game.memberState[2][4] == 3 || game.memberState[2][4] == 4)
				{
					if (!game.hasUnitReached(2))
					{
						if (game.leader == 2) game.scrollBattle(-2);
						else game.memberState[2][2] += 2;
					}
					game.memberState[2][1] = 16;
					game.memberState[2][3] = -3;
					game.poseOffset[2] = 10;
				}
				else if (game.memberState[2][4] == 5 || game.memberState[2][4] == 6)
				{
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
				}
				else if (game.memberState[2][4] == 7)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
					game.canAct[2] = true;
				}
				break;

			case 1:
				if (game.memberState[2][4] == 1)
				{
					game.playSoundEffect(11);
					game.memberState[2][1] = 9;
					game.memberEffect[2][0] = 10;
					game.memberEffect[2][1] = -40;
					game.memberEffect[2][2] = -35;
				}
				else if (game.memberState[2][4] == 2)
				{
					game.memberState[2][1] = 9;
					game.memberEffect[2][0] = 10;
					game.memberEffect[2][1] = -35;
					game.memberEffect[2][2] = -30;
				}
				else if (game.memberState[2][4] == 3)
				{
					game.memberState[2][1] = 9;
					game.memberEffect[2][0] = 10;
					game.memberEffect[2][1] = -29;
					game.memberEffect[2][2] = -24;
				}
				else if (game.memberState[2][4] == 4)
				{
					game.memberState[2][1] = 10;
					game.poseOffset[2] = 10;
				}
				else if (game.memberState[2][4] == 5)
				{
					game.memberState[2][1] = 10;
					// Records the current position in skillSprite[2][1] alongside skillTicks and runningSkill.
					if (game.skillTicks[2] == 0)
					{
						game.poseOffset[2] = 10;
						game.skillSprite[2][3] = 0;
						game.skillSprite[2][1] = game.memberState[2][2];
						game.skillTicks[2] = 1;
						game.runningSkill[2] = 0;
					}
				}
				else if (game.memberState[2][4] == 6)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
					game.canAct[2] = true;
				}
				break;

			case 2:
			case 3:
			case 4:
				game.memberState[2][1] = 11;
				game.memberState[2][3] = 0;
				game.poseOffset[2] = 3;
				if (game.memberState[2][4] == 1)
				{
					if (game.memberState[2][4] == 1) game.playSoundEffect(15);
					game.memberEffect[2][0] = 5;
					game.memberEffect[2][1] = 3;
					game.memberEffect[2][2] = -17;
				}
				else if (game.memberState[2][4] == 2)
				{
					game.memberEffect[2][0] = 6;
					game.memberEffect[2][1] = 10;
					game.memberEffect[2][2] = -11;
				}
				else if (game.memberState[2][4] == 3)
				{
					game.memberEffect[2][0] = 7;
					game.memberEffect[2][1] = 11;
					game.memberEffect[2][2] = -12;
				}
				else if (game.memberState[2][4] == 4)
				{
					game.memberEffect[2][0] = 8;
					game.memberEffect[2][1] = 10;
					game.memberEffect[2][2] = -10;
				}
				else if (game.memberState[2][4] == 5)
				{
					game.memberEffect[2][0] = 9;
					game.memberEffect[2][1] = 12;
					game.memberEffect[2][2] = -10;
				}
				else if (game.memberState[2][4] == 6)
				{
					// Sub-state 4 runs on to frame 11. Sub-states 2 and 3 end here with runningSkill set
					// to 1 or 2.
					if (game.memberState[2][6] == 4)
					{
						game.memberEffect[2][0] = 5;
						game.memberEffect[2][1] = 3;
						game.memberEffect[2][2] = -17;
					}
					else
					{
						// skillTicks and runningSkill are written only while skillTicks[2] is still 0, so a value
						// already there is kept.
						if (game.skillTicks[2] == 0)
						{
							game.skillTicks[2] = 1;
							game.runningSkill[2] = (byte)(game.memberState[2][6] - 1);
						}
						game.memberState[2][0] = 0;
						game.memberState[2][1] = 0;
						game.memberState[2][3] = -3;
						game.memberState[2][4] = 0;
						game.memberState[2][6] = 0;
						game.poseOffset[2] = 0;
						game.canAct[2] = true;
					}
				}
				else if (game.memberState[2][4] == 7)
				{
					game.memberEffect[2][0] = 6;
					game.memberEffect[2][1] = 10;
					game.memberEffect[2][2] = -10;
				}
				else if (game.memberState[2][4] == 8)
				{
					if (game.skillTicks[2] == 0)
					{ game.skillTicks[2] = 1; game.runningSkill[2] = 3; }
					game.memberEffect[2][0] = 7;
					game.memberEffect[2][1] = 10;
					game.memberEffect[2][2] = -10;
				}
				else if (game.memberState[2][4] == 9)
				{
					game.memberEffect[2][0] = 8;
					game.memberEffect[2][1] = 10;
					game.memberEffect[2][2] = -10;
				}
				else if (game.memberState[2][4] == 10)
				{
					game.memberEffect[2][0] = 9;
					game.memberEffect[2][1] = 10;
					game.memberEffect[2][2] = -10;
				}
				else if (game.memberState[2][4] == 11)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
					game.poseOffset[2] = 0;
					game.canAct[2] = true;
				}
				break;

			case 5:
				if (game.memberState[2][4] == 1)
				{
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -4;
					game.playSoundEffect(15);
				}
				else if (game.memberState[2][4] == 2)
				{
					game.memberState[2][3] = -4;
					game.memberEffect[2][0] = 4;
					game.memberEffect[2][1] = 0;
					game.memberEffect[2][2] = -2;
				}
				else if (game.memberState[2][4] == 3)
				{
					game.memberState[2][3] = -4;
					game.memberEffect[2][0] = 5;
					game.memberEffect[2][1] = 0;
					game.memberEffect[2][2] = -2;
				}
				else if (game.memberState[2][4] == 4)
				{
					game.memberState[2][3] = -4;
					game.memberEffect[2][0] = 6;
					game.memberEffect[2][1] = 18;
					game.memberEffect[2][2] = 15;
				}
				else if (game.memberState[2][4] == 5)
				{
					game.memberState[2][1] = 8;
					game.poseOffset[2] = 19;
					game.memberEffect[2][0] = 2;
					game.memberEffect[2][1] = 8;
					game.memberEffect[2][2] = 5;
				}
				else if (game.memberState[2][4] == 6)
				{
					game.poseOffset[2] = 19;
					if (game.skillTicks[2] == 0)
					{
						game.skillSprite[2][3] = 0;
						// This record stores the position offset by 25.
						game.skillSprite[2][1] = game.memberState[2][2] + 25;
						game.skillTicks[2] = 1;
						game.runningSkill[2] = 4;
						// This tests this slot's own step counter, which is 6 in this branch.
						if (game.memberState[2][4] == 1) game.playSoundEffect(4);
					}
				}
				else if (game.memberState[2][4] == 7)
				{
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -4;
				}
				else if (game.memberState[2][4] == 8)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
					game.canAct[2] = true;
				}
				break;

			case 6:
				if (game.memberState[2][4] == 1)
				{
					game.memberState[2][1] = 13;
					game.poseOffset[2] = 8;
					game.playSoundEffect(1);
				}
				else if (game.memberState[2][4] == 2)
				{
					// This + move, like those in sub-states 7, 8 and 10, ignores hasUnitReached(2).
					if (game.leader == 2) game.scrollBattle(-2);
					else game.memberState[2][2] += 2;
					game.memberState[2][1] = 14;
					game.poseOffset[2] = 13;
					game.memberEffect[2][0] = 3;
					game.memberEffect[2][1] = 17;
					game.memberEffect[2][2] = -10;
					game.partyAttack(2, 0, 9, 0, 0);
				}
				else if (game.memberState[2][4] == 3 || game.memberState[2][4] == 4 || game.memberState[2][4] == 5)
				{
					game.memberState[2][1] = 14;
					game.poseOffset[2] = 13;
					// Sub-states 6, 8 and 9 set engaged partway through and do not set it again
					// when they finish.
					if (game.memberState[2][4] == 3) game.canAct[2] = true;
				}
				else if (game.memberState[2][4] == 6)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
				}
				break;

			case 7:
				if (game.memberState[2][4] == 1)
				{
					if (game.leader == 2) game.scrollBattle(-4);
					else game.memberState[2][2] += 4;
					game.memberState[2][1] = 15;
					game.memberState[2][3] = -15;
					game.poseOffset[2] = 18;
					game.playSoundEffect(1);
					game.partyAttack(2, 0, 11, 0, 0);
				}
				else if (game.memberState[2][4] == 2)
				{
					if (game.leader == 2) game.scrollBattle(-2);
					else game.memberState[2][2] += 2;
					game.memberState[2][1] = 15;
					game.memberState[2][3] = -17;
					game.poseOffset[2] = 18;
					game.canAct[2] = true;
				}
				else if (game.memberState[2][4] == 3)
				{
					if (game.leader == 2) game.scrollBattle(-2);
					else game.memberState[2][2] += 2;
					game.memberState[2][1] = 15;
					game.memberState[2][3] = -19;
					game.poseOffset[2] = 18;
				}
				else if (game.memberState[2][4] == 4)
				{
					if (game.leader == 2) game.scrollBattle(-2);
					else game.memberState[2][2] += 2;
					game.memberState[2][1] = 15;
					game.memberState[2][3] = -18;
					game.poseOffset[2] = 18;
				}
				else if (game.memberState[2][4] == 5)
				{
					if (game.leader == 2) game.scrollBattle(-2);
					else game.memberState[2][2] += 2;
					game.memberState[2][1] = 15;
					game.memberState[2][3] = -17;
					game.poseOffset[2] = 18;
				}
				else if (game.memberState[2][4] == 6)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
				}
				break;

			case 8:
				if (game.memberState[2][4] == 1)
				{
					if (game.leader == 2) game.scrollBattle(-4);
					else game.memberState[2][2] += 4;
					game.memberState[2][1] = 16;
					game.memberState[2][3] = -5;
					game.poseOffset[2] = 20;
					game.memberEffect[2][0] = 1;
					game.memberEffect[2][1] = 5;
					game.memberEffect[2][2] = 4;
					game.playSoundEffect(1);
					game.partyAttack(2, 0, 11, 0, 0);
				}
				else if (game.memberState[2][4] == 2)
				{
					if (game.leader == 2) game.scrollBattle(-2);
					else game.memberState[2][2] += 2;
					game.memberState[2][1] = 16;
					game.memberState[2][3] = -3;
					game.poseOffset[2] = 20;
					game.canAct[2] = true;
				}
				else if (game.memberState[2][4] == 3 || game.memberState[2][4] == 4 || game.memberState[2][4] == 5)
				{
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
				}
				else if (game.memberState[2][4] == 6)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
				}
				break;

			case 9:
				if (game.memberState[2][4] >= 1 && game.memberState[2][4] <= 6)
				{
					game.memberState[2][1] = 11;
					game.poseOffset[2] = 10;
					if (game.memberState[2][4] == 2)
					{
						game.memberEffect[2][0] = 0;
						game.memberEffect[2][1] = 26;
						game.memberEffect[2][2] = 3;
						game.playSoundEffect(11);
					}
					else if (game.memberState[2][4] == 3)
					{
						game.memberEffect[2][0] = 4;
						game.memberEffect[2][1] = 23;
						game.memberEffect[2][2] = 1;
						game.partyAttack(2, 0, 15, 1, 0);
						game.canAct[2] = true;
					}
					else if (game.memberState[2][4] == 4)
					{
						game.memberEffect[2][0] = 10;
						game.memberEffect[2][1] = 25;
						game.memberEffect[2][2] = 3;
					}
				}
				else if (game.memberState[2][4] == 7)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
				}
				break;

			case 10:
				if (game.memberState[2][4] == 1)
				{
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
				}
				else if (game.memberState[2][4] == 2)
				{
					if (game.leader == 2) game.scrollBattle(-12);
					else game.memberState[2][2] += 12;
					game.memberState[2][1] = 8;
					game.poseOffset[2] = 25;
					game.memberEffect[2][0] = 20;
					game.memberEffect[2][1] = -30;
					game.memberEffect[2][2] = 0;
					game.playSoundEffect(1);
					game.partyAttack(2, 0, 12, 2, 0);
				}
				else if (game.memberState[2][4] == 3)
				{
					if (game.leader == 2) game.scrollBattle(-4);
					else game.memberState[2][2] += 4;
					game.memberState[2][1] = 8;
					game.poseOffset[2] = 25;
					game.memberEffect[2][0] = 21;
					game.memberEffect[2][1] = -34;
					game.memberEffect[2][2] = 0;
				}
				else if (game.memberState[2][4] == 4 || game.memberState[2][4] == 5 || game.memberState[2][4] == 6)
				{
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					if (game.memberState[2][4] == 4)
					{ game.memberEffect[2][0] = 22; game.memberEffect[2][1] = -34; game.memberEffect[2][2] = 0; }
				}
				else if (game.memberState[2][4] == 7)
				{
					game.memberState[2][0] = 0;
					game.memberState[2][1] = 0;
					game.memberState[2][3] = -3;
					game.memberState[2][4] = 0;
					game.memberState[2][6] = 0;
					game.canAct[2] = true;
				}
				break;
			}
			break;

		case 4:
			game.memberState[2][3] = 0;
			game.memberState[2][4]++;
			if (game.memberState[2][4] < 4)
			{
				game.memberState[2][1] = 5;
				if (game.leader == 2) game.scrollBattle(2);
				else game.memberState[2][2] -= 2;
				if (game.memberState[2][4] == 1)
				{
					// Two separate rolls are made, so update(8) is reached only when both come
					// back nonzero.
					if (game.source.nextInt(2) == 0) game.playSoundEffect(2);
					else if (game.source.nextInt(2) == 0) game.playSoundEffect(5);
					else game.playSoundEffect(8);
				}
				else if (game.memberState[2][4] == 2)
				{ game.memberEffect[2][0] = 0; game.memberEffect[2][1] = 5; game.memberEffect[2][2] = -18; }
				else if (game.memberState[2][4] == 3)
				{ game.memberEffect[2][0] = 1; game.memberEffect[2][1] = 8; game.memberEffect[2][2] = -11; }
			}
			else
			{
				// This is the only place in the method where [7] is cleared.
				game.memberState[2][7] = 0;
				game.memberState[2][0] = 0;
				game.memberState[2][1] = 0;
				game.memberState[2][3] = -3;
				game.memberState[2][4] = 0;
				game.memberState[2][6] = 0;
				game.canAct[2] = true;
			}
			break;

		case 5:
			game.memberState[2][3] = 0;
			game.memberState[2][4]++;
			if (game.memberState[2][4] < 4)
			{
				game.memberState[2][1] = 12;
				if (game.leader == 2) game.scrollBattle(2);
				else game.memberState[2][2] -= 2;
				// Frames 1..3 give memberEffect[2][0] values of 11, 12 and 13.
				game.memberEffect[2][0] = 10 + game.memberState[2][4];
			}
			else
			{
				game.memberState[2][0] = 0;
				game.memberState[2][1] = 0;
				game.memberState[2][3] = -3;
				game.memberState[2][4] = 0;
				game.memberState[2][6] = 0;
				game.canAct[2] = true;
			}
			break;

		case 6:
			game.memberState[2][4]++;
			// [2] and [3] are changed relative to their current values and are not reset first.
			// The current slot moves here too, without scrollBattle. Over 8 ticks [2] drops by
			// 10+10+10+10+5+5+3+3 = 56, and [3] ends 10 higher.
			if (game.memberState[2][4] == 1)
			{ game.memberState[2][1] = 6; game.memberState[2][2] -= 10; game.memberState[2][3] -= 10; game.playSoundEffect(8); }
			else if (game.memberState[2][4] == 2)
			{ game.memberState[2][1] = 6; game.memberState[2][2] -= 10; game.memberState[2][3] -= 10; }
			else if (game.memberState[2][4] == 3)
			{ game.memberState[2][1] = 6; game.memberState[2][2] -= 10; game.memberState[2][3] += 10; }
			else if (game.memberState[2][4] == 4)
			{ game.memberState[2][1] = 6; game.memberState[2][2] -= 10; game.memberState[2][3] += 10; }
			else if (game.memberState[2][4] == 5)
			{ game.memberState[2][1] = 6; game.memberState[2][2] -= 5; game.memberState[2][3] += 5; }
			else if (game.memberState[2][4] == 6)
			{ game.memberState[2][1] = 7; game.memberState[2][2] -= 5; game.memberState[2][3] += 5; }
			else if (game.memberState[2][4] == 7)
			{ game.memberState[2][1] = 6; game.memberState[2][2] -= 3; game.memberState[2][3] -= 3; }
			else if (game.memberState[2][4] == 8)
			{ game.memberState[2][1] = 7; game.memberState[2][2] -= 3; game.memberState[2][3] += 3;
			  // Hands over to state 7, which this method never leaves.
			  game.memberState[2][0] = 7; game.memberState[2][4] = 0; game.canAct[2] = true; }
			break;

		case 7:
			// Holds pose 7 without advancing any counter.
			game.memberState[2][1] = 7;
			break;

		case 8:
			// A plain 6-tick wait that leaves the pose unchanged until the reset.
			game.memberState[2][4]++;
			if (game.memberState[2][4] >= 6)
			{
				game.memberState[2][0] = 0;
				game.memberState[2][1] = 0;
				game.memberState[2][3] = -3;
				game.memberState[2][4] = 0;
				game.memberState[2][6] = 0;
				game.canAct[2] = true;
			}
			break;

		case 9:
			game.memberState[2][3] = 0;
			game.memberState[2][4]++;
			if (game.memberState[2][4] < 4)
				game.memberState[2][1] = 12;
			else
			{
				game.memberState[2][0] = 0;
				game.memberState[2][1] = 0;
				game.memberState[2][3] = -3;
				game.memberState[2][4] = 0;
				game.memberState[2][6] = 0;
				game.canAct[2] = true;
			}
			break;
		}
	}

	/**
	 * Advances member 0's running skill by one tick: skillTicks[0] counts its ticks (0 = none),
	 * skillSprite[0] holds its sprite (frame, x, dy, scroll).
	 */
	void updateSkill0(int skill) {
		// The counter is the tick number of the current move. Setting it to 0 ends the move, so
		// the next call starts again at tick 1.
		game.skillTicks[0] += 1;
		if (game.skillTicks[0] == 2 && skill != 3) {
			// The skill is charged once, on its second tick, and skill 3 is never charged. If mana
			// is short, nothing is deducted and the skill still runs.
			int cost = game.skillCost(0, GameState.skills[0][skill * 3 + 1], skill + 1);
			if (GameState.mana[0] >= cost) {
				GameState.mana[0] -= cost;
			}
		}

		switch (skill) {
		case 0:
			if (game.skillTicks[0] % 2 == 0) {
				game.skillSprite[0][0] = 0;
				game.skillSprite[0][2] = 1;
			} else {
				game.skillSprite[0][0] = 1;
				game.skillSprite[0][2] = 3;
			}
			game.skillSprite[0][1] += 15;
			if (game.skillTicks[0] >= game.speed) {
				game.skillSprite[0][1] = 0;
				game.skillTicks[0] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					// Only the first matching unit is hit, and the swing ends at once. For
					// example, with stats[2]=40 and skillSprite[0][3]=10, tick 3 gives 40-(45+10)=-15,
					// which is below -5.
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.skillSprite[0][1] + game.skillSprite[0][3]) < -5) {
						game.partyAttack(0, i, 3, 3, 1);
						game.skillSprite[0][1] = 0;
						game.skillTicks[0] = 0;
						break;
					}
				}
			}
			break;
		case 1:
			game.skillSprite[0][2] = 0;
			if (game.skillTicks[0] == 2) {
				game.skillSprite[0][0] = 5;
				game.skillSprite[0][1] = game.memberState[0][2];
			} else if (game.skillTicks[0] == 3) {
				game.skillSprite[0][0] = 3;
			} else if (game.skillTicks[0] == 4) {
				game.skillSprite[0][0] = 2;
			} else if (game.skillTicks[0] == 5) {
				game.skillSprite[0][0] = 4;
			} else if (game.skillTicks[0] == 6) {
				game.skillSprite[0][0] = 5;
				game.skillSprite[0][1] += 26;
			} else if (game.skillTicks[0] == 7) {
				game.skillSprite[0][0] = 3;
				game.skillSprite[0][1] -= 12;
			} else if (game.skillTicks[0] >= 8) {
				game.skillSprite[0][0] = 0;
				game.skillSprite[0][1] = game.renderer.halfBattleWidth * 2;
			}
			// This move always lasts 13 ticks, whatever speed is. Case 3 has the same frames but
			// ends at speed.
			if (game.skillTicks[0] >= 13) {
				game.skillSprite[0][1] = 0;
				game.skillTicks[0] = 0;
			}
			break;
		case 2:
			if (game.skillTicks[0] % 2 == 0) {
				game.skillSprite[0][0] = 6;
			} else {
				game.skillSprite[0][0] = 7;
			}
			game.skillSprite[0][1] += 15;
			game.skillSprite[0][2] = 0;
			if (game.skillTicks[0] >= game.speed) {
				game.skillSprite[0][1] = 0;
				game.skillTicks[0] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					// The window (-20, -5] is 15 wide and half-open, the same as the 15-per-tick
					// step, so with skillSprite[0][3] unchanged each unit matches on exactly one tick.
					// There is no break, so several units can be hit in the same tick.
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.skillSprite[0][1] + game.skillSprite[0][3]) <= -5
							&& game.units[i].stats[2] - (game.skillSprite[0][1] + game.skillSprite[0][3]) > -20) {
						game.partyAttack(0, i, 3, 3, 3);
					}
				}
			}
			break;
		case 3:
			game.skillSprite[0][2] = 0;
			if (game.skillTicks[0] == 2) {
				game.skillSprite[0][0] = 5;
				game.skillSprite[0][1] = game.memberState[0][2];
			} else if (game.skillTicks[0] == 3) {
				game.skillSprite[0][0] = 3;
			} else if (game.skillTicks[0] == 4) {
				game.skillSprite[0][0] = 2;
			} else if (game.skillTicks[0] == 5) {
				game.skillSprite[0][0] = 4;
			} else if (game.skillTicks[0] == 6) {
				game.skillSprite[0][0] = 5;
				game.skillSprite[0][1] += 26;
			} else if (game.skillTicks[0] == 7) {
				game.skillSprite[0][0] = 3;
				game.skillSprite[0][1] -= 12;
			} else if (game.skillTicks[0] >= 8) {
				game.skillSprite[0][0] = 0;
				game.skillSprite[0][1] = game.renderer.halfBattleWidth * 2;
			}
			if (game.skillTicks[0] >= game.speed) {
				game.skillSprite[0][1] = 0;
				game.skillTicks[0] = 0;
			}
		}

	}

	/** Advances member 1's running skill by one tick, like updateSkill0. */
	void updateSkill1(int skill) {
		game.skillTicks[1] += 1;
		// Cost is skipped while 99 is set. A hit below sets skillTicks[1] back to 1, so the next call
		// reaches tick 2 again and would charge a second time without this check.
		if (game.skillTicks[1] == 2 && game.skillSprite[1][0] != 99) {
			int cost = game.skillCost(1, GameState.skills[1][skill * 3 + 1], skill + 1);
			if (GameState.mana[1] >= cost) {
				GameState.mana[1] -= cost;
			}
		}

		switch (skill) {
		case 0:
			game.skillSprite[1][0] = 0;
			game.skillSprite[1][1] += 15;
			game.skillSprite[1][2] = -17;
			if (game.skillTicks[1] >= game.speed) {
				game.skillSprite[1][1] = 0;
				game.skillTicks[1] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.skillSprite[1][1] + game.skillSprite[1][3]) < -5) {
						game.partyAttack(1, i, 3, 3, 1);
						game.skillSprite[1][1] = 0;
						game.skillTicks[1] = 0;
						break;
					}
				}
			}
			break;
		case 1:
			// 99 marks a hit that is still playing out
			if (game.skillSprite[1][0] == 99) {
				// After a hit the counter restarts at 1, so the hit pose holds for ticks 2 to 5
				// before the reset.
				if (game.skillTicks[1] > 4) {
					game.skillSprite[1][0] = 0;
					game.skillSprite[1][1] = 0;
					game.skillTicks[1] = 0;
				}
			} else {
				// Even ticks advance 20 and odd ticks advance 3, so each pair of ticks moves 23.
				// The move can last up to speed*2 ticks.
				if (game.skillTicks[1] % 2 == 0) {
					game.skillSprite[1][0] = 4;
					game.skillSprite[1][1] += 20;
				} else {
					game.skillSprite[1][0] = 5;
					game.skillSprite[1][1] += 3;
				}
				game.skillSprite[1][2] = 2;
				if (game.skillTicks[1] >= game.speed * 2) {
					game.skillSprite[1][1] = 0;
					game.skillTicks[1] = 0;
				} else {
					for (int i = 0; i < game.units.length; ++i) {
						if (game.units[i] != null && game.units[i].stats[0] != 7
								&& game.units[i].stats[2] - (game.skillSprite[1][1] + game.skillSprite[1][3]) < -10) {
							game.partyAttack(1, i, 3, 3, 2);
							game.skillSprite[1][0] = 99;
							game.skillSprite[1][1] += 15;
							game.skillTicks[1] = 1;
							break;
						}
					}
				}
			}
			break;
		case 2:
			int target = 0;
			for (int i = 0; i < game.units.length; ++i) {
				if (game.units[i] != null && game.units[i].stats[0] != 7) {
					game.skillSprite[1][1] = game.units[i].stats[2] + 20;
					target = i;
					break;
				}
			}
			game.skillSprite[1][2] = 0;
			// If no live unit exists, target stays 0 and skillSprite[1][1] keeps its last value. Hits
			// land on ticks 3, 4 and 5, three in all, and the move resets at tick 6.
			if (game.skillTicks[1] == 2) {
				game.skillSprite[1][0] = 8;
			} else if (game.skillTicks[1] == 3) {
				game.skillSprite[1][0] = 9;
				game.partyAttack(1, target, 3, 3, 3);
			} else if (game.skillTicks[1] == 4) {
				game.skillSprite[1][0] = 8;
				game.partyAttack(1, target, 3, 3, 3);
			} else if (game.skillTicks[1] == 5) {
				game.skillSprite[1][0] = 9;
				game.partyAttack(1, target, 3, 3, 3);
			} else if (game.skillTicks[1] == 6) {
				game.skillSprite[1][1] = 0;
				game.skillTicks[1] = 0;
			}
			break;
		case 3:
			game.skillSprite[1][0] = 12;
			game.skillSprite[1][1] = 0;
			game.skillSprite[1][2] = 0;
			// Unit index 1 is always the one hit, at tick 5. The move resets at tick 10.
			if (game.skillTicks[1] == 5) {
				game.partyAttack(1, 1, 3, 5, 4);
			} else if (game.skillTicks[1] == 10) {
				game.skillSprite[1][1] = 0;
				game.skillTicks[1] = 0;
			}
			break;
		case 4:
			for (int i = 0; i < game.units.length; ++i) {
				if (game.units[i] != null && game.units[i].stats[0] != 7) {
					game.skillSprite[1][1] = game.units[i].stats[2] + 30;
					break;
				}
			}
			game.skillSprite[1][2] = 0;
			if (game.skillSprite[1][0] == 10) {
				game.skillSprite[1][0] = 11;
			} else {
				game.skillSprite[1][0] = 10;
			}
			// A hit lands on every odd tick up to 9, five in all, and the move resets at tick 10.
			if (game.skillTicks[1] == 1 || game.skillTicks[1] == 3 || game.skillTicks[1] == 5 || game.skillTicks[1] == 7
					|| game.skillTicks[1] == 9) {
				game.partyAttack(1, 1, 3, 4, 5);
			} else if (game.skillTicks[1] == 10) {
				game.skillSprite[1][1] = 0;
				game.skillTicks[1] = 0;
			}
		}

	}

	/** Advances member 2's running skill by one tick, like updateSkill0. */
	void updateSkill2(int skill) {
		game.skillTicks[2] += 1;
		if (game.skillTicks[2] == 2) {
			int cost = game.skillCost(2, GameState.skills[2][skill * 3 + 1], skill + 1);
			// Skill 2 is paid from HP; the other skills are paid from mana.
			if (skill == 2) {
				if (GameState.hp[2] >= cost) {
					GameState.hp[2] -= cost;
				}
			} else if (GameState.mana[2] >= cost) {
				GameState.mana[2] -= cost;
			}
		}

		switch (skill) {
		case 0:
			game.skillSprite[2][0] = 0;
			game.skillSprite[2][1] += 15;
			game.skillSprite[2][2] = -6;
			if (game.skillTicks[2] >= game.speed) {
				game.skillSprite[2][1] = 0;
				game.skillTicks[2] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.skillSprite[2][1] + game.skillSprite[2][3]) < -5) {
						game.partyAttack(2, i, 3, 3, 1);
						game.skillSprite[2][1] = 0;
						game.skillTicks[2] = 0;
						break;
					}
				}
			}
			break;
		case 3:
		case 2:
		case 1:
			byte target = 2;
			game.skillSprite[2][0] = 2;
			// Skill 3 uses the fixed target 2 and position 0. The other skills anchor on the first
			// entry of activeOrder.
			if (skill == 3) {
				game.skillSprite[2][1] = 0;
			} else {
				target = game.activeOrder[0];
				game.skillSprite[2][1] = game.memberState[game.activeOrder[0]][2];
			}
			// skillSprite[2][1] is reassigned earlier in every tick, so the offset alternates between
			// -3 and +9 around the anchor instead of adding up.
			game.skillSprite[2][1] += game.skillTicks[2] % 2 == 0 ? -3 : 9;
			game.skillSprite[2][2] = 5;
			if (game.skillTicks[2] == 4) {
				game.applyRegen(0, skill, target);
			} else if (game.skillTicks[2] == 6) {
				game.skillSprite[2][1] = 0;
				game.skillTicks[2] = 0;
			}
			break;
		case 4:
			game.skillSprite[2][0] = 1;
			game.skillSprite[2][1] += 15;
			game.skillSprite[2][2] = 5;
			if (game.skillTicks[2] >= game.speed) {
				game.skillSprite[2][1] = 0;
				game.skillTicks[2] = 0;
			} else {
				for (int i = 0; i < game.units.length; ++i) {
					// The window [-45, -30) is 15 wide and half-open, matching the step, so each
					// unit is hit once per swing. All matching units are hit, not only the first.
					if (game.units[i] != null && game.units[i].stats[0] != 7
							&& game.units[i].stats[2] - (game.skillSprite[2][1] + game.skillSprite[2][3]) < -30
							&& game.units[i].stats[2] - (game.skillSprite[2][1] + game.skillSprite[2][3]) >= -45) {
						game.partyAttack(2, i, 3, 3, 5);
					}
				}
			}
		}

	}

	/**
	 * Advances a unit's running skill by one tick: sprite.shotTicks counts its ticks (0 = none),
	 * sprite.shot holds its sprite, as history does for a member.
	 */
	void updateUnitSkill(Sprite sprite, int unitIndex, int skill) {
		sprite.shotTicks += 1;

		switch (skill) {
		case 0:
			sprite.shot[0] = 0;
			// shot[1] moves by -15 per tick, the opposite way from the slot routines, so the hit
			// test below uses >= -5.
			sprite.shot[1] -= 15;
			sprite.shot[2] = -17;
			if (sprite.shotTicks >= game.speed) {
				sprite.shot[1] = 0;
				sprite.shotTicks = 0;
			} else {
				for (int i = 0; i < 3; ++i) {
					// Only the three slots in activeOrder are checked. Disabled slots and slots
					// whose state is 6 or 7 are skipped.
					if (GameState.partyFlags[game.activeOrder[i]] != 0 && game.memberState[game.activeOrder[i]][0] != 6
							&& game.memberState[game.activeOrder[i]][0] != 7
							&& game.memberState[game.activeOrder[i]][2]
									- (sprite.shot[1] + sprite.shot[3]) >= -5) {
						game.enemyAttack(game.activeOrder[i], unitIndex, 3, 0, 1);
						sprite.shot[1] = 0;
						sprite.shotTicks = 0;
						break;
					}
				}
			}
			break;
		case 1:
			// 99 marks a hit that is still playing out
			if (sprite.shot[0] == 99) {
				if (sprite.shotTicks > 4) {
					sprite.shot[0] = 0;
					sprite.shot[1] = 0;
					sprite.shotTicks = 0;
				}
			} else {
				if (sprite.shotTicks % 2 == 0) {
					sprite.shot[0] = 4;
					sprite.shot[1] -= 20;
				} else {
					sprite.shot[0] = 5;
					sprite.shot[1] -= 3;
				}
				sprite.shot[2] = 2;
				if (sprite.shotTicks >= game.speed * 2) {
					sprite.shot[1] = 0;
					sprite.shotTicks = 0;
				} else {
					for (int i = 0; i < 3; ++i) {
						if (GameState.partyFlags[game.activeOrder[i]] != 0 && game.memberState[game.activeOrder[i]][0] != 6
								&& game.memberState[game.activeOrder[i]][0] != 7
								&& game.memberState[game.activeOrder[i]][2]
										- (sprite.shot[1] + sprite.shot[3]) >= -10) {
							game.enemyAttack(game.activeOrder[i], unitIndex, 3, 0, 2);
							sprite.shot[0] = 99;
							sprite.shotTicks = 1;
							break;
						}
					}
				}
			}
			break;
		case 2:
			byte target = 0;
			// If no slot qualifies, target stays 0 and shot[1] keeps its previous value.
			for (int i = 0; i < 3; ++i) {
				if (GameState.partyFlags[game.activeOrder[i]] != 0 && game.memberState[game.activeOrder[i]][0] != 6
						&& game.memberState[game.activeOrder[i]][0] != 7) {
					sprite.shot[1] = game.memberState[game.activeOrder[i]][2];
					target = game.activeOrder[i];
					break;
				}
			}
			sprite.shot[2] = 0;
			if (sprite.shotTicks == 2) {
				sprite.shot[0] = 8;
			} else if (sprite.shotTicks == 3) {
				sprite.shot[0] = 9;
				game.enemyAttack(target, unitIndex, 3, 0, 3);
			} else if (sprite.shotTicks == 4) {
				sprite.shot[0] = 8;
				game.enemyAttack(target, unitIndex, 3, 0, 3);
			} else if (sprite.shotTicks == 5) {
				sprite.shot[0] = 9;
				game.enemyAttack(target, unitIndex, 3, 0, 3);
			} else if (sprite.shotTicks == 6) {
				sprite.shot[1] = 0;
				sprite.shotTicks = 0;
			}
			break;
		case 3:
			sprite.shot[0] = 12;
			sprite.shot[1] = 0;
			sprite.shot[2] = 0;
			if (sprite.shotTicks == 5) {
				game.enemyAttack(0, unitIndex, 3, 2, 4);
			} else if (sprite.shotTicks == 10) {
				sprite.shot[1] = 0;
				sprite.shotTicks = 0;
			}
			break;
		case 4:
			boolean found = false;
			int targetIndex = 0;
			for (int i = 0; i < game.units.length; ++i) {
				if (game.units[i] != null && game.units[i].stats[0] != 7) {
					// The position alternates between stats[2]+10 on even ticks and stats[2]+22 on
					// odd ticks.
					sprite.shot[1] = game.units[i].stats[2] + 10 + sprite.shotTicks % 2 * 12;
					targetIndex = i;
					found = true;
					break;
				}
			}
			sprite.shot[0] = 2;
			sprite.shot[2] = 5;
			// Regen is applied only when a live unit was found.
			if (sprite.shotTicks == 4) {
				if (found) {
					game.applyRegen(1, 1, targetIndex);
				}
			} else if (sprite.shotTicks == 6) {
				sprite.shot[1] = 0;
				sprite.shotTicks = 0;
			}
			break;
		case 5:
			sprite.shot[0] = 1;
			sprite.shot[1] -= 15;
			sprite.shot[2] = 5;
			if (sprite.shotTicks >= game.speed) {
				sprite.shot[1] = 0;
				sprite.shotTicks = 0;
			} else {
				for (int i = 0; i < 3; ++i) {
					// The window (-10, 5] is 15 wide and half-open, and the distance grows by 15
					// per tick, so each slot matches on exactly one tick. Every match is
					// processed.
					if (GameState.partyFlags[game.activeOrder[i]] != 0 && game.memberState[game.activeOrder[i]][0] != 6
							&& game.memberState[game.activeOrder[i]][0] != 7
							&& game.memberState[game.activeOrder[i]][2]
									- (sprite.shot[1] + sprite.shot[3]) > -10
							&& game.memberState[game.activeOrder[i]][2]
									- (sprite.shot[1] + sprite.shot[3]) <= 5) {
						game.enemyAttack(game.activeOrder[i], unitIndex, 3, 0, 5);
					}
				}
			}
			break;
		case 6:
			sprite.shot[0] = 14;
			sprite.shot[1] -= 15;
			sprite.shot[2] = -17;
			if (sprite.shotTicks >= game.speed) {
				sprite.shot[1] = 0;
				sprite.shotTicks = 0;
			} else {
				for (int i = 0; i < 3; ++i) {
					if (GameState.partyFlags[game.activeOrder[i]] != 0 && game.memberState[game.activeOrder[i]][0] != 6
							&& game.memberState[game.activeOrder[i]][0] != 7
							&& game.memberState[game.activeOrder[i]][2]
									- (sprite.shot[1] + sprite.shot[3]) >= -5) {
						game.enemyAttack(game.activeOrder[i], unitIndex, 3, 0, 6);
						sprite.shot[1] = 0;
						sprite.shotTicks = 0;
						break;
					}
				}
			}
			break;
		case 7:
			sprite.shot[0] = 15;
			sprite.shot[1] -= 15;
			sprite.shot[2] = 0;
			if (sprite.shotTicks >= game.speed) {
				sprite.shot[1] = 0;
				sprite.shotTicks = 0;
			} else {
				for (int i = 0; i < 3; ++i) {
					if (GameState.partyFlags[game.activeOrder[i]] != 0 && game.memberState[game.activeOrder[i]][0] != 6
							&& game.memberState[game.activeOrder[i]][0] != 7
							&& game.memberState[game.activeOrder[i]][2]
									- (sprite.shot[1] + sprite.shot[3]) >= -5) {
						game.enemyAttack(game.activeOrder[i], unitIndex, 3, 0, 7);
						sprite.shot[1] = 0;
						sprite.shotTicks = 0;
						break;
					}
				}
			}
		}

	}

	/**
	 * This method advances one sprite through its per-step animation. stats[0] picks the mode, stats[4]
	 * the variant, and stats[5] counts steps inside timed modes. Timed modes zero stats[5] when they
	 * finish.
	 *
	 * Performs one step for the sprite. unitIndex is only passed on to enemyAttack during
	 * attacks. Unknown values of stats[0] or stats[4] change nothing beyond the resets at the top.
	 */
	void updateUnit(Sprite sprite, int unitIndex) 
	{
		// Both pose offsets and all three effect fields are cleared on every call. A branch that
		// leaves them alone therefore yields offsets 0 and effect[0] 99 for that step. Poses that
		// need a non-zero offset must set it again on every step, which is why several
		// branches repeat the same assignment.
		sprite.poseOffsetX = 0;
		sprite.poseOffsetY = 0;
		sprite.effect[0] = 99;
		sprite.effect[1] = 0;
		sprite.effect[2] = 0;
		
		switch (sprite.stats[0]) {
		
		case 0: // standing still
		
			// In the idle pose, stats[13] gets a fixed value per variant. Variants 21 and 22 leave
			// stats[13] as it was.
			switch (sprite.stats[4]) {
			case 1:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
					sprite.stats[3] = -39;
				} 
				else {
					sprite.stats[1] = 0;
					sprite.stats[3] = -40;
				}
				sprite.stats[13] = -60;
				break;

			case 2:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
					sprite.stats[3] = -39;
				} 
				else {
					sprite.stats[1] = 0;
					sprite.stats[3] = -40;
				}
				sprite.stats[13] = -62;
				break;

			case 3:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;

				sprite.stats[13] = -27;
				break;

			case 4:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
					sprite.poseOffsetX = -3;
				} else {
					sprite.stats[1] = 0;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -34;
				break;

			case 5:
				sprite.stats[1] = 0;
				sprite.poseOffsetY = -6;
				// This alternates stats[3] between -4 and -5. Any value other than -4 moves to -4.
				// Variants 12, 13, 15, 16 and 18 flip their own pairs the same way.
				if (sprite.stats[3] == -4)
					sprite.stats[3] = -5;
				else
					sprite.stats[3] = -4;
				sprite.stats[13] = -34;
				break;

			case 6:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;

				sprite.stats[13] = -27;
				break;

			case 7:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;

				sprite.stats[13] = -34;
				break;

			case 8:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;
				sprite.stats[13] = -42;
				break;

			case 9:
				sprite.stats[1] = 1;
				sprite.stats[3] = 0;
				sprite.poseOffsetY = -5;
				sprite.stats[13] = -45;
				break;

			case 10:
				sprite.stats[1] = 1;
				sprite.stats[3] = 0;
				sprite.poseOffsetX = -5;

				sprite.stats[13] = -46;
				break;

			case 11:
				sprite.stats[1] = 1;
				sprite.stats[3] = 0;
				sprite.poseOffsetY = -4;

				sprite.stats[13] = -44;
				break;

			case 12:
				sprite.stats[1] = 0;
				if (sprite.stats[3] == -2)
					sprite.stats[3] = -1;
				else
					sprite.stats[3] = -2;

				sprite.stats[13] = -43;
				break;

			case 13:
				sprite.stats[1] = 1;

				if (sprite.stats[3] == -6)
					sprite.stats[3] = -5;
				else
					sprite.stats[3] = -6;
				sprite.stats[13] = -44;
				break;

			case 14:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;

				sprite.stats[13] = -43;
				break;

			case 15:
				sprite.stats[1] = 1;

				if (sprite.stats[3] == -10)
					sprite.stats[3] = -11;
				else
					sprite.stats[3] = -10;

				sprite.stats[13] = -55;
				break;

			case 16:
				sprite.stats[1] = 1;

				if (sprite.stats[3] == -8)
					sprite.stats[3] = -7;
				else
					sprite.stats[3] = -8;

				sprite.stats[13] = -55;
				break;

			case 17:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;

				sprite.stats[13] = -47;
				break;

			case 18:
				sprite.stats[1] = 1;
				sprite.poseOffsetX = 7;

				if (sprite.stats[3] == -10)
					sprite.stats[3] = -11;
				else
					sprite.stats[3] = -10;

				sprite.stats[13] = -58;
				break;

			case 19:
				sprite.stats[1] = 0;
				// This is a four-step cycle of stats[3]: -6, -8, -7, -5, then -6 again. Any value
				// outside the cycle restarts it at -6.
				if (sprite.stats[3] == -6)
					sprite.stats[3] = -8;
				else if (sprite.stats[3] == -8)
					sprite.stats[3] = -7;
				else if (sprite.stats[3] == -7)
					sprite.stats[3] = -5;
				else
					sprite.stats[3] = -6;

				sprite.stats[13] = -55;
				break;

			case 20:
				// stats[1] runs 0, 1, 2, 0, and timer -4 is set only on the step that enters 2. A
				// value outside 0 to 2 is left as is and never rejoins the cycle.
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
				} else if (sprite.stats[1] == 1) {
					sprite.stats[1] = 2;
					sprite.poseOffsetX = -4;
				} else if (sprite.stats[1] == 2) {
					sprite.stats[1] = 0;
				}
				sprite.stats[3] = 0;

				sprite.stats[13] = -50;
				break;

			case 21:
				sprite.stats[1] = 2;
				sprite.stats[3] = 0;
				break;

			case 22:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;
				break;

			}
			break;

		case 1: // movement left
		case 2: // movement right
			
			// Each step moves 3, or 6 for variants 17, 19 and 20. Mode 1 subtracts from stats[2]
			// and mode 2 adds to it.
			if (sprite.stats[0] == 1) {
				if (sprite.stats[4] == 17 || sprite.stats[4] == 19
						|| sprite.stats[4] == 20)
					sprite.stats[2] -= 6;
				else
					sprite.stats[2] -= 3;
			} else if (sprite.stats[0] == 2) {
				if (sprite.stats[4] == 17 || sprite.stats[4] == 19
						|| sprite.stats[4] == 20)
					sprite.stats[2] += 6;
				else
					sprite.stats[2] += 3;
			}
			// This is the walking pose per variant. Unlike idle, variants 21 and 22 have no entry
			// here, and variant 17 keeps stats[1] unchanged.
			switch (sprite.stats[4]) {
			case 1:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
					sprite.stats[3] = -39;
				} else {
					sprite.stats[1] = 0;
					sprite.stats[3] = -40;
				}

				sprite.stats[13] = -60;
				break;

			case 2:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
					sprite.stats[3] = -39;
				} else {
					sprite.stats[1] = 0;
					sprite.stats[3] = -40;
				}
				sprite.stats[13] = -62;
				break;

			case 3:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
				} else {
					sprite.stats[1] = 0;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -27;
				break;

			case 4:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;

				} else {
					sprite.stats[1] = 0;

				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -34;
				break;

			case 5:

				sprite.stats[1] = 0;
				sprite.poseOffsetY = -6;
				if (sprite.stats[3] == -4)
					sprite.stats[3] = -5;
				else
					sprite.stats[3] = -4;
				sprite.stats[13] = -34;
				break;

			case 6:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;

				} else {
					sprite.stats[1] = 0;

				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -27;
				break;

			case 7:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
				} else {
					sprite.stats[1] = 0;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -34;
				break;

			case 8:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
				} else {
					sprite.stats[1] = 0;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -42;
				break;

			case 9:
				// This alternates stats[1] between 1 and 3, with delay -5 only on the steps that
				// show 1. Variant 11 does the same with delay -4.
				if (sprite.stats[1] == 1) {
					sprite.stats[1] = 3;
				} else {
					sprite.stats[1] = 1;
					sprite.poseOffsetY = -5;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -45;
				break;

			case 10:
				// Only 1 and 2 swap. Any other stats[1], such as 0, stays unchanged while walking.
				if (sprite.stats[1] == 1) {
					sprite.stats[1] = 2;
				} else if (sprite.stats[1] == 2) {
					sprite.stats[1] = 1;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -46;
				break;

			case 11:
				if (sprite.stats[1] == 1) {
					sprite.stats[1] = 3;
				} else {
					sprite.stats[1] = 1;
					sprite.poseOffsetY = -4;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -44;
				break;

			case 12:
				if (sprite.stats[1] == 1) {
					sprite.stats[1] = 2;
					sprite.poseOffsetX = 5;
				}

				else {
					sprite.stats[1] = 1;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -43;
				break;

			case 13:
				// This toggles between stats[1] 3 with offset 0 and stats[1] 1 with the idle
				// offset -6. Variants 15 and 16 do the same with -10 and -8.
				if (sprite.stats[1] == 1) {
					sprite.stats[1] = 3;
					sprite.stats[3] = 0;
				} else {
					sprite.stats[1] = 1;
					sprite.stats[3] = -6;
				}
				sprite.stats[13] = -44;
				break;

			case 14:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
				} else {
					sprite.stats[1] = 0;
				}
				sprite.stats[3] = 0;
				sprite.stats[13] = -43;
				break;

			case 15:
				if (sprite.stats[1] == 1) {
					sprite.stats[1] = 3;
					sprite.stats[3] = 0;

				} else {
					sprite.stats[1] = 1;
					sprite.stats[3] = -10;
				}
				sprite.stats[13] = -55;
				break;

			case 16:
				if (sprite.stats[1] == 1) {
					sprite.stats[1] = 3;
					sprite.stats[3] = 0;
				} else {
					sprite.stats[1] = 1;
					sprite.stats[3] = -8;
				}
				sprite.stats[13] = -55;
				break;

			case 17:
				sprite.stats[3] = 0;
				sprite.stats[13] = -47;
				break;

			case 18:
				if (sprite.stats[1] == 1) {
					sprite.stats[1] = 3;
					sprite.poseOffsetX = 7;
					sprite.stats[3] = 0;
				} else {
					sprite.stats[1] = 1;
					sprite.poseOffsetX = 7;
					sprite.stats[3] = -10;
				}
				sprite.stats[13] = -58;
				break;

			case 19:
				sprite.stats[1] = 0;
				sprite.stats[3] = -7;
				sprite.stats[13] = -55;
				break;

			case 20:
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
				} else if (sprite.stats[1] == 1) {
					sprite.stats[1] = 2;
					sprite.poseOffsetX = -4;
				} else if (sprite.stats[1] == 2) {
					sprite.stats[1] = 0;
				}
				sprite.stats[3] = 0;

				sprite.stats[13] = -50;
				break;

			}

			break;

		case 3: // attack

			// The counter is bumped before the variant switch, so the first attack step sees
			// stats[5] == 1. Each variant finishes by zeroing stats[0] and stats[5]; without that
			// the next attack would start mid-sequence.
			sprite.stats[5]++;

			switch (sprite.stats[4]) {

			case 1:

				// This is a lunge and return. stats[2] moves -12 on steps 1 to 3 and +12 on steps
				// 4 to 6, netting 0 (-36 + 36). stats[3] runs -39, -29, -19, -29, -39 and
				// stats[13] runs -60, -50, -40, -50, -60, so the sprite ends on its idle values.
				if (sprite.stats[5] == 1) {

					sprite.stats[1] = 2;

					sprite.stats[2] -= 12;

					sprite.stats[3] = -39;
					sprite.stats[13] = -60;
				} 
				else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 2;

					sprite.stats[2] -= 12;

					sprite.stats[3] = -29;
					sprite.stats[13] = -50;
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 2;

					sprite.stats[2] -= 12;

					sprite.stats[3] = -19;
					sprite.stats[13] = -40;

					// The slot event fires once per attack, on the deepest lunge step. Only the
					// third argument differs between variants.
					game.enemyAttack(0, unitIndex, 1, 1, 0);
				} 
				else if (sprite.stats[5] == 4) {
					sprite.stats[1] = 2;

					sprite.stats[2] += 12;

					sprite.stats[3] = -29;
					sprite.stats[13] = -50;
				} 
				else if (sprite.stats[5] == 5) {
					sprite.stats[1] = 2;

					sprite.stats[2] += 12;

					sprite.stats[3] = -39;
					sprite.stats[13] = -60;
				} 
				else if (sprite.stats[5] == 6) {
					sprite.stats[0] = 0;
					sprite.stats[2] += 12;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			// This is the same lunge as variant 1, with stats[13] running -62, -52, -42, -52, -62.
			case 2:
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 2;
					sprite.stats[2] -= 12;
					sprite.stats[3] = -39;
					sprite.stats[13] = -62;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 2;
					sprite.stats[2] -= 12;
					sprite.stats[3] = -29;
					sprite.stats[13] = -52;
				} else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 2;
					sprite.stats[2] -= 12;
					sprite.stats[3] = -19;
					sprite.stats[13] = -42;
				
					game.enemyAttack(0, unitIndex, 3, 1, 0);
				} else if (sprite.stats[5] == 4) {
					sprite.stats[1] = 2;
					sprite.stats[2] += 12;
					sprite.stats[3] = -29;
					sprite.stats[13] = -52;
				} else if (sprite.stats[5] == 5) {
					sprite.stats[1] = 2;
					sprite.stats[2] += 12;
					sprite.stats[3] = -39;
					sprite.stats[13] = -62;
				} else if (sprite.stats[5] == 6) {
					sprite.stats[0] = 0;
					sprite.stats[2] += 12;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 3:
				// stats[3] is set to -5 on step 1, then moved -5, +5, +5, ending at 0. stats[13]
				// is only moved relatively (-5, -5, +5, +5), so it ends where it started. stats[2]
				// drifts -3 per step, -12 in all, and is not restored.
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 2;
					sprite.stats[2] -= 3;
					sprite.stats[3] = -5;
					sprite.stats[13] -= 5;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 2;
					sprite.stats[2] -= 3;
					sprite.stats[3] -= 5;
					sprite.stats[13] -= 5;
				} else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 2;
					sprite.stats[2] -= 3;
					sprite.stats[3] += 5;
					sprite.stats[13] += 5;
					
					game.enemyAttack(0, unitIndex, 5, 1, 0);
				} else if (sprite.stats[5] == 4) {
					sprite.stats[1] = 2;
					sprite.stats[2] -= 3;
					sprite.stats[3] += 5;
					sprite.stats[13] += 5;
				} else if (sprite.stats[5] == 5) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}

				break;

			case 4:

				sprite.stats[3] = 0;
				sprite.stats[13] = -34;

				if (sprite.stats[5] == 1) {
					sprite.poseOffsetX = 5;
					sprite.stats[1] = 2;
				} else if (sprite.stats[5] == 2) {
					sprite.poseOffsetX = 5;
					sprite.stats[1] = 2;

				} else if (sprite.stats[5] == 3) {
					sprite.poseOffsetX = -20;
					sprite.stats[1] = 3;
					sprite.stats[2] -= 2;
					
					 game.enemyAttack(0, unitIndex, 8, 1, 0);
				} else if (sprite.stats[5] == 4) {
					sprite.poseOffsetX = -20;
					sprite.stats[1] = 3;
					sprite.stats[2] -= 2;
				} else if (sprite.stats[5] == 5) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 5:
				sprite.poseOffsetY = -6;
				sprite.stats[3] = -5;
				sprite.stats[13] = -34;

				// Steps 1 to 4 share one pose and the attack ends on step 5. Variants 5, 14 and 17
				// send no slot event; they only take the decision on step 3, once while shotTicks is 0.
				if (sprite.stats[5] < 5) {
					sprite.stats[1] = 2;
					
					if(sprite.stats[5] == 3 && sprite.shotTicks == 0)
					{
						// Across all the rolls in this mode, shotKind values 0, 1, 5, 6 and 7 are
						// paired with shot[1] holding stats[2] after this step's movement. Kinds
						// 2, 3 and 4 are not. shot[3] is zeroed and shotTicks set to 1 in the
						// same block that picks shotKind, so keep that pairing when adding outcomes.
						sprite.shot[3] = 0;
						sprite.shotTicks = 1;
						if(game.source.nextInt(5) == 1)
						{
							sprite.shotKind = 4;
						}
						else
						{
							sprite.shot[1] = sprite.stats[2];
							sprite.shotKind = 0;
						}
					}
				} else {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}

				break;

			case 6:
			
				sprite.stats[3] = 0;
				sprite.stats[13] = -27;
				
				if (sprite.stats[5] == 1) {
					sprite.poseOffsetX = -20;
					sprite.poseOffsetY = -3;
					sprite.stats[1] = 2;
				} else if (sprite.stats[5] == 2) {
					sprite.poseOffsetX = -5;
					sprite.poseOffsetY = -3;
					sprite.stats[1] = 1;
					sprite.stats[2] -= 3;
					
					game.enemyAttack(0, unitIndex, 7, 1, 0);
				} else if (sprite.stats[5] == 3) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 7:
			
				sprite.stats[3] = 0;
				sprite.stats[13] = -34;
				
				if (sprite.stats[5] == 1) {
					sprite.poseOffsetX = -10;
					sprite.stats[1] = 2;
				} else if (sprite.stats[5] == 2) {
					sprite.poseOffsetX = -10;
					sprite.stats[1] = 2;
					
					
					game.enemyAttack(0, unitIndex, 5, 1, 0);
					
					// Here shotTicks is set only when the roll picks a shotKind, so a miss leaves
					// shotTicks at 0 and a later attack rolls again. Variants 8, 11, 15 and 18 do the
					// same. Variants 5, 14, 17, 19 and 20 set shotTicks whatever the roll gives.
					if(sprite.shotTicks == 0)
					{
						int choice = game.source.nextInt(5);
						
						if(choice == 1)
						{
							sprite.shot[3] = 0;
							sprite.shot[1] = sprite.stats[2];
							
							sprite.shotTicks = 1;
							sprite.shotKind = 1;
						}
					}
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 8:

				sprite.stats[3] = 0;
				sprite.stats[13] = -42;
				
				if (sprite.stats[5] == 1) {
					sprite.poseOffsetX = 5;
					sprite.stats[1] = 1;
				} else if (sprite.stats[5] == 2) {
					sprite.poseOffsetX = -5;
					sprite.stats[1] = 0;
					sprite.stats[2] -= 5;
					
					game.enemyAttack(0, unitIndex, 12, 1, 0);
					
					if(sprite.shotTicks == 0)
					{
						if(game.source.nextInt(5) == 1)
						{
							sprite.shot[3] = 0;
							sprite.shotTicks = 1;
							sprite.shot[1] = sprite.stats[2];
							sprite.shotKind = 0;
						}
					}
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 9:

				sprite.stats[3] = 0;
				sprite.stats[13] = -45;
				
				// stats[2] moves -5 then -2, -7 in all, and is not restored. The end step sets
				// stats[1] 1 and delay -5, the idle values of this variant.
				if (sprite.stats[5] == 1) {
					sprite.poseOffsetY = -5;
					sprite.stats[1] = 1;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 4;
					sprite.stats[2] -= 5;
					sprite.poseOffsetX = -20;
					
					game.enemyAttack(0, unitIndex, 8, 1, 0 );
				} else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 4;
					sprite.stats[2] -= 2;
					sprite.poseOffsetX = -20;
				} else if (sprite.stats[5] == 4) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 1;
					sprite.stats[5] = 0;
					sprite.poseOffsetY = -5;
				}
				break;

			case 10:

				sprite.stats[3] = 0;
				sprite.stats[13] = -46;
				
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 3;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 4;
					sprite.stats[2] -= 5;
					
					game.enemyAttack(0, unitIndex, 8, 1, 0);
				} else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 4;
					sprite.poseOffsetX = -3;
				} else if (sprite.stats[5] == 4) {
					sprite.stats[1] = 4;
					sprite.poseOffsetX = -6;
				} else if (sprite.stats[5] == 5) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 1;
					sprite.stats[5] = 0;
				}
				break;

			case 11:
				sprite.stats[3] = 0;
				sprite.stats[13] = -44;
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 4;
					sprite.poseOffsetX = -22;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 4;
					sprite.stats[2] -= 5;
					sprite.poseOffsetX = -25;
					
					game.enemyAttack(0, unitIndex, 8, 1, 0);
					
					if(sprite.shotTicks == 0)
					{
						if(game.source.nextInt(5) == 1)
						{
							sprite.shot[3] = 0;
							sprite.shotTicks = 1;
							sprite.shot[1] = sprite.stats[2];
							sprite.shotKind = 6;
						}
					}
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 1;
					sprite.stats[5] = 0;
					sprite.poseOffsetY = -4;
				}
				break;

			case 12:

				sprite.stats[3] = 0;
				sprite.stats[13] = -43;
				
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 3;
					sprite.stats[2] -= 3;
					sprite.poseOffsetX = -23;
					sprite.poseOffsetY = 4;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 3;
					sprite.stats[2] -= 5;
					sprite.poseOffsetX = -23;
					sprite.poseOffsetY = 4;
					
					game.enemyAttack(0, unitIndex, 10, 1, 0);
				} else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 3;
					sprite.poseOffsetX = -23;
					sprite.poseOffsetY = 4;
				} else if (sprite.stats[5] == 4) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;

				}
				break;

			case 13:
				
				sprite.stats[3] = 0;
				sprite.stats[13] = -44;
				
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 4;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 5;
					sprite.stats[2] -= 5;
					sprite.poseOffsetX = -15;
					
					game.enemyAttack(0, unitIndex, 8, 1, 0);
				} else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 5;
					sprite.poseOffsetX = -15;

				} else if (sprite.stats[5] == 4) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 1;
					sprite.stats[3] = -6;
					sprite.stats[5] = 0;

				}
				break;

			case 14:
				sprite.stats[3] = 0;
				sprite.stats[13] = -43;
				if (sprite.stats[5] < 5) {
					sprite.stats[1] = 2;
					
					if(sprite.stats[5] == 3 && sprite.shotTicks == 0)
					{
						sprite.shot[3] = 0;
						sprite.shotTicks = 1;
						if(game.source.nextInt(5) == 1)
						{
							sprite.shotKind = 4;
						}
						else
						{
							sprite.shotKind = 2;
						}
					}
				} else {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 15:
				
				sprite.stats[3] = 0;
				sprite.stats[13] = -55;
				
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 1;
					sprite.stats[3] = -10;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 5;
					sprite.stats[2] -= 8;
					sprite.poseOffsetX = -20;
					
					game.enemyAttack(0, unitIndex, 8, 1, 0);
					
					if(sprite.shotTicks == 0)
					{
						if(game.source.nextInt(5) == 1)
						{
							sprite.shot[3] = 0;
							sprite.shotTicks = 1;
							sprite.shot[1] = sprite.stats[2]; 
							sprite.shotKind = 1;
						}
					}
				} else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 5;
					sprite.poseOffsetX = -20;
				} else if (sprite.stats[5] == 4) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 1;
					sprite.stats[3] = -10;
					sprite.stats[5] = 0;
				}
				break;

			case 16:
				
				sprite.stats[3] = 0;
				sprite.stats[13] = -55;
				
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 4;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 5;
					sprite.stats[2] -= 8;
					sprite.poseOffsetX = -12;
					sprite.poseOffsetY = 9;
					
					game.enemyAttack(0, unitIndex, 6, 1, 0);
					
				} else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 5;
					sprite.poseOffsetX = -12;
					sprite.poseOffsetY = 9;
				} else if (sprite.stats[5] == 4) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 1;
					sprite.stats[3] = -8;
					sprite.stats[5] = 0;
				}
				break;

			case 17:
				
				sprite.stats[3] = 0;
				sprite.stats[13] = -47;
				
				if (sprite.stats[5] < 5) {
					sprite.stats[1] = 2;
					
					if(sprite.stats[5] == 3 && sprite.shotTicks == 0)
					{
						// 1 gives shotKind 3, 2 gives 4 and 3 gives 1. Anything else gives 6, with
						// shot[1] saved only for 1 and 6.
						int choice = game.source.nextInt(5);
						sprite.shot[3] = 0;
						sprite.shotTicks = 1;
						
						if(choice == 1)
						{
							sprite.shotKind = 3;
						}
						else if(choice == 2)
						{
							sprite.shotKind = 4;
						}
						else if(choice == 3)
						{
							sprite.shot[1] = sprite.stats[2];
							
							sprite.shotKind = 1;
						}
						else
						{
							sprite.shot[1] = sprite.stats[2];
							
							sprite.shotKind = 6;
						}
					}
				}
				else {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 18:

				sprite.stats[13] = -58;
				
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 4;
					sprite.stats[3] = -25;

					sprite.poseOffsetX = 14;
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 5;
					sprite.stats[2] -= 8;
					sprite.stats[3] = 0;
					sprite.poseOffsetX = -27;

					game.enemyAttack(0, unitIndex, 10, 1, 0);
					
					if(sprite.shotTicks == 0)
					{
						if(game.source.nextInt(5) == 1)
						{
							sprite.shot[3] = 0;	
							sprite.shotTicks = 1;
							sprite.shot[1] = sprite.stats[2];
							sprite.shotKind = 1;
						}
					}
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 5;

					sprite.stats[3] = 0;
					sprite.poseOffsetX = -27;
				} 
				else if (sprite.stats[5] == 4) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 1;
					sprite.stats[3] = -10;
					sprite.stats[5] = 0;
					sprite.poseOffsetX = 7;
				}
				break;

			case 19:
				
				sprite.stats[13] = -55;
				
				// stats[2] moves -2, -5, -2, -2, then +2 on the last step, -9 in all.
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 3;
					sprite.stats[2] -= 2;

					sprite.stats[3] = -7;

				} 
				else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 4;
					sprite.stats[2] -= 5;

					sprite.stats[3] = -7;
					
					game.enemyAttack(0, unitIndex, 8, 1, 0);
					
					if(sprite.shotTicks == 0)
					{
						// A roll of 4 or 5 gives shotKind 2, and 2 or 3 gives shotKind 1. The rest,
						// 0 and 1, give shotKind 7.
						int choice = game.source.nextInt(6);	
						
						sprite.shot[3] = 0;
						sprite.shotTicks = 1;
						
						if(choice == 5 || choice == 4)
						{							
							sprite.shotKind = 2;
						}
						else
						{
							if(choice == 3 || choice == 2)
							{
								sprite.shot[1] = sprite.stats[2];	
								sprite.shotKind = 1;
							}
							else
							{
								sprite.shot[1] = sprite.stats[2];	
								sprite.shotKind = 7;
							}
						}
						
						// Counts occupied unit slots. The spawn below needs at most two taken
						// slots and a null slot to exist. It sits inside the shotTicks == 0 block, so
						// one roll adds at most one unit.
						int unitCount = 0;
						
						for(int i=0; i<game.units.length; i++)
						{
							if(game.units[i] != null)
							{
								unitCount ++;
							}
						}
						// spawn into the first free slot while at most two are taken
						if(unitCount <= 2)
						{
							for(int i=0; i<game.units.length; i++)
							{
								if(game.units[i] == null)
								{
									// The first argument is 14 plus the roll. After construction,
									// stats[2] is set 20 ahead of this sprite's stats[2].
									game.units[i] = new Sprite(14 + game.source.nextInt(5), i, GameState.level[0] + 20);
									game.units[i].stats[2] = sprite.stats[2] + 20;
									break;
								}
							}
						}	
					}
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 4;
					sprite.stats[2] -= 2;

					sprite.stats[3] = -7;
				} 
				else if (sprite.stats[5] == 4) {
					sprite.stats[1] = 4;
					sprite.stats[2] -= 2;

					sprite.stats[3] = -7;
				} 
				else if (sprite.stats[5] == 5) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[2] += 2;
					sprite.stats[3] = -6;
					sprite.stats[5] = 0;
				}
				break;

			case 20:
				sprite.stats[3] = 0;
				sprite.stats[13] = -50;
				
				// stats[1] cycles 0, 1, 2, 0 independently of the step counter. The roll happens
				// on step 3, and the attack ends on step 5 (stats[5] > 4).
				if (sprite.stats[1] == 0) {
					sprite.stats[1] = 1;
				} else if (sprite.stats[1] == 1) {
					sprite.stats[1] = 2;
					sprite.poseOffsetX = -4;
				} else if (sprite.stats[1] == 2) {
					sprite.stats[1] = 0;
				}
				
				if (sprite.stats[5] == 3) {
					
					if(sprite.shotTicks == 0)
					{
						// 6 gives shotKind 3, 5 gives 5, 4 gives 2 and 3 gives 4. Anything else gives
						// 7, with shot[1] saved only for 5 and 7.
						int choice = game.source.nextInt(7);
						sprite.shot[3] = 0;
						sprite.shotTicks = 1;
						
						if(choice == 6)
						{
							sprite.shotKind = 3;
						}
						else
						{
							if(choice == 5)
							{
								sprite.shot[1] = sprite.stats[2];
								
								sprite.shotKind = 5;
							}
							else
							{
								if(choice == 4)
								{
									sprite.shotKind = 2;
								}
								else
								{
									if(choice == 3)
									{
										sprite.shotKind = 4;
									}	
									else
									{
										sprite.shot[1] = sprite.stats[2];
										
										sprite.shotKind = 7;
									}									
								}
							}
						}
						
						int unitCount = 0;
						
						for(int i=0; i<game.units.length; i++)
						{
							if(game.units[i] != null)
							{
								unitCount ++;
							}
						}
						// spawn into the first free slot while at most two are taken
						if(unitCount <= 2)
						{
							for(int i=0; i<game.units.length; i++)
							{
								if(game.units[i] == null)
								{
									// This is the same spawn as variant 19, but the first argument
									// is 11 plus roll(8).
									game.units[i] = new Sprite(11 + game.source.nextInt(8), i, GameState.level[0] + 20);
									game.units[i].stats[2] = sprite.stats[2] + 20;
									break;
								}
							}
						}	
					}
				} 
				else if (sprite.stats[5] > 4) {
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			}
			break;

		case 4: // missed: effect frames 11 to 13 while stepping back (right)
			sprite.stats[5]++;

			// The pose is set fresh every step from the variant. Variants 21 and 22 have no entry
			// and keep their previous pose values.
			switch (sprite.stats[4]) {

			case 1:
				sprite.stats[1] = 1;
				sprite.stats[3] = -39;
				sprite.stats[13] = -60;
				break;

			case 2:

				sprite.stats[1] = 1;
				sprite.stats[3] = -39;
				sprite.stats[13] = -62;
				break;

			case 3:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;
				sprite.stats[13] = -27;
				break;

			case 4:
				sprite.stats[1] = 1;
				sprite.poseOffsetX = -3;
				sprite.stats[3] = 0;
				sprite.stats[13] = -34;
				break;

			case 5:
				sprite.stats[1] = 0;
				sprite.poseOffsetY = -6;
				sprite.stats[3] = -4;
				sprite.stats[13] = -34;
				break;

			case 6:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;
				sprite.stats[13] = -27;
				break;

			case 7:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;
				sprite.stats[13] = -34;
				break;

			case 8:

				sprite.stats[1] = 0;
				sprite.stats[3] = 0;
				sprite.stats[13] = -42;
				break;

			case 9:

				sprite.stats[1] = 1;
				sprite.stats[3] = 0;
				sprite.poseOffsetY = -5;
				sprite.stats[13] = -45;
				break;

			case 10:

				sprite.stats[1] = 1;
				sprite.stats[3] = 0;
				sprite.poseOffsetX = -5;
				sprite.stats[13] = -46;
				break;

			case 11:

				sprite.stats[1] = 1;
				sprite.stats[3] = 0;
				sprite.poseOffsetY = -4;
				sprite.stats[13] = -44;
				break;

			case 12:

				sprite.stats[1] = 0;
				sprite.stats[3] = -2;
				sprite.stats[13] = -43;
				break;

			case 13:

				sprite.stats[1] = 1;
				sprite.stats[3] = -6;
				sprite.stats[13] = -44;
				break;

			case 14:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;
				sprite.stats[13] = -43;
				break;

			case 15:
				sprite.stats[1] = 1;
				sprite.stats[3] = -10;
				sprite.stats[13] = -55;
				break;

			case 16:
				sprite.stats[1] = 1;
				sprite.stats[3] = -8;
				sprite.stats[13] = -55;
				break;

			case 17:
				sprite.stats[1] = 0;
				sprite.stats[3] = 0;
				sprite.stats[13] = -47;
				break;

			case 18:
				sprite.stats[1] = 1;
				sprite.poseOffsetX = 7;
				sprite.stats[3] = -10;
				sprite.stats[13] = -58;
				break;

			case 19:
				sprite.stats[1] = 0;
				sprite.stats[3] = -6;
				sprite.stats[13] = -55;
				break;

			case 20:
				sprite.stats[1] = 2;
				sprite.poseOffsetX = -4;
				sprite.stats[3] = 0;
				sprite.stats[13] = -50;
				break;

			}
			// Steps 1 to 3 show frames 11, 12 and 13, and each adds 2 to stats[2], +6 in all. Step
			// 4 returns to mode 0 with effect[0] left at 99.
			if (sprite.stats[5] == 1) {
				sprite.stats[2] += 2;
				sprite.effect[0] = 11;
				sprite.effect[1] = 0;
				sprite.effect[2] = 0;

			} else if (sprite.stats[5] == 2) {
				sprite.stats[2] += 2;
				sprite.effect[0] = 12;
				sprite.effect[1] = 0;
				sprite.effect[2] = 0;
			} else if (sprite.stats[5] == 3) {
				sprite.stats[2] += 2;
				sprite.effect[0] = 13;
				sprite.effect[1] = 0;
				sprite.effect[2] = 0;
			} else if (sprite.stats[5] == 4) {
				sprite.stats[0] = 0;
				sprite.stats[5] = 0;

			}
			break;

		case 5: // pushed back; stats[7] selects the variant

			

			// Most variants share one shape. Step 1 sets the pose and frame 0 with +4, and step 2
			// shows frame 1 with effect[1] -7. From step 3 on, effect[0] falls back to 99. Without
			// overrides, the push totals +6 (+4, +1, +1) and ends on step 4.
			sprite.stats[5]++;
			switch (sprite.stats[4]) {

			case 1:
				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 1;
					sprite.stats[2] += 4;
					sprite.stats[3] = -39;
					sprite.stats[13] = -60;
					sprite.effect[0] = 0;

				} else if (sprite.stats[5] == 2) {
					
					// When stats[7] is 2, the +1 on step 2 becomes +50, so the whole push totals
					// +55 instead of +6.
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					
					
					else 
					{
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = 6;
					
					
				} else if (sprite.stats[5] == 3) {
					
					
					sprite.stats[2] += 1;
					
				} 
				else if (sprite.stats[5] >= 4) {
					
					// When stats[7] is 3, the sequence is extended: steps 4 to 13 add 2 on even
					// steps and subtract 2 on odd ones, netting 0, and step 14 ends it. Any other
					// stats[7] ends on step 4.
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					else 
					{	
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
					}
				}
				break;

			case 2:

				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 3;
					sprite.stats[2] += 4;
					sprite.stats[3] = -39;
					sprite.stats[13] = -62;
					sprite.effect[0] = 0;
				} else if (sprite.stats[5] == 2) {
					

					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else 
					{
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = 6;
				} else if (sprite.stats[5] == 3) {
					
					
					sprite.stats[2] += 1;
					
				} 
				else if (sprite.stats[5] >= 4) {

					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					else 
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}
				}
				break;

			case 3:
				// When stats[7] is 1, the arc below is used. stats[3] and stats[13] move -20, -5,
				// then +5 on each of steps 4 to 8, netting 0 (-25 + 25). stats[2] moves +4, +2,
				// +2, then +1 five times, +13 in all, and step 9 ends it. The offsets are
				// relative, so they only return to their start if every step runs in order.
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						
						sprite.stats[1] = 3;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
					} else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = 6;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}	
					 
				}
				else
				{
				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 3;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
				} else if (sprite.stats[5] == 2) {

					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else if (sprite.stats[7] == 3) 
					{
						// Variants 3 and 6 give stats[7] 3 a +5 on step 2, so the push reaches +10
						// before the shaking.
						sprite.stats[2] += 5;
					}
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = 6;
				} else if (sprite.stats[5] == 3) {

					sprite.stats[2] += 1;
				}
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					else 
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}
				}
				}
				break;

			case 4:
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 4;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = 6;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					} 
				}
				else
				{
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 4;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = 6;
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[2] += 1;
				
				} 
				else if (sprite.stats[5] >= 4) {

				
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else 
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}
				}
				}
				break;

			case 5:

				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 3;
					sprite.stats[2] += 4;
					sprite.stats[3] = -4;
					sprite.effect[0] = 0;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else 
					{
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = 6;
					
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
					
				} 
				else if (sprite.stats[5] >= 4) {
					

					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
						// This ends with delay -6, matching the idle delay of this variant.
						sprite.poseOffsetY = -6;
					}
				}
				break;

			case 6:
				
				if(sprite.stats[7] == 1)
				{
					
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 3;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = 6;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					} 
				
				}
				
				else{
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 3;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else if (sprite.stats[7] == 3) 
					{
						sprite.stats[2] += 5;
					}
					else 
					{
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = 6;
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}
				}
				}
				break;

			case 7:
				if(sprite.stats[7] == 1)
				{
					// This is set on every step because the top of the method resets timer each
					// call.
					sprite.poseOffsetX = 3;
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 3;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = 6;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					} 
				
				}
				
				else{
				
				sprite.poseOffsetX = 3;
				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 3;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;

					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = 6;
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}
				} 
				}
				break;

			case 8:
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 2;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
						// From variant 8 on, step 1 also sets effect[2]: -12 here and -18 for
						// variants 9 and above.
						sprite.effect[2] = -12;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = -6;

					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					} 
				
				}
				
				else{
				if (sprite.stats[5] == 1) {
				
					sprite.stats[1] = 2;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -12;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -6;
					
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
					
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}
				} 
				}
				break;

			case 9:
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 5;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
						sprite.effect[2] = -18;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = -12;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						// End steps restore the variant's idle stats[1], stats[3], timer or delay,
						// so the next idle step continues from a consistent pose.
						sprite.stats[1] = 1;
						sprite.stats[5] = 0;
						sprite.poseOffsetY = -5;
					} 
				
				}
				
				else{
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 5;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					// Outside the arc, this variant always moves +1 on step 2, so stats[7] 2 gives
					// no +50 jump. Variants 13, 16 and 18 behave the same.
					sprite.stats[2] += 1;
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[5] = 0;
						sprite.poseOffsetY = -5;
					}
				}
				}
				break;

			case 10:
				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 5;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[5] = 0;
					}
				}
				break;

			case 11:
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 5;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
						sprite.effect[2] = -18;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = -12;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[5] = 0;
						sprite.poseOffsetY = -4;
					}
				}
				else
				{
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 5;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[5] = 0;
						sprite.poseOffsetY = -4;
					}
				}
				}
				break;

			case 12:
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 4;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
						sprite.effect[2] = -18;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = -12;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[3] = -2;
						sprite.stats[5] = 0;
					} 
				
				}
				
				else{
				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 4;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[3] = -2;
						sprite.stats[5] = 0;
					}
				}
				}
				break;

			case 13:
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 6;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
						sprite.effect[2] = -18;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = -12;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[3] = -6;
						sprite.stats[5] = 0;
					} 
				
				}
				
				else{
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 6;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					sprite.stats[2] += 1;
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				}
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[3] = -6;
						sprite.stats[5] = 0;
					}
				}
				}
				break;

			case 14:
				
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 3;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
						sprite.effect[2] = -18;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = -12;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}
				}
				
				else{
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 3;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] == 4) {
					
					// The sequence ends on exactly step 4, so stats[7] 3 gets no shaking here. The
					// same holds for variants 17 and 18 outside the arc, and for variants 19 and
					// 20.
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				}
				break;

			case 15:
				
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 6;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
						sprite.effect[2] = -18;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = 8;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[3] = -10;
						sprite.stats[5] = 0;
					} 				
				}
				else{
				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 6;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				}
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
										
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[3] = -10;
						sprite.stats[5] = 0;
					}
				}
				}
				break;

			case 16:
				
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 4;
					sprite.stats[3] = -8;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					sprite.stats[2] += 1;
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] >= 4) {
					
					if (sprite.stats[7] == 3 && sprite.stats[5] < 14)
					{
						if(sprite.stats[5] % 2 == 0)
							sprite.stats[2] += 2;
						else
							sprite.stats[2] -= 2;
					}
					
					else
					{	
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[3] = -8;
						sprite.stats[5] = 0;
					}
				}
				break;

			case 17:
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 3;
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
						sprite.effect[2] = -18;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = 8;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 0;
						sprite.stats[5] = 0;
					}
				}
				
				else{
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 3;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] == 4) {
					
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				}
				break;

			case 18:

				
				if(sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[1] = 4;
						sprite.stats[2] += 4;
						sprite.stats[3] = -25;
						// Timer 16 is reassigned on every arc step because each call resets it to
						// 0. The end step switches to timer 7, the idle timer of this variant.
						sprite.poseOffsetX = 16;
						sprite.effect[0] = 0;
						sprite.effect[2] = -18;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.poseOffsetX = 16;
						sprite.effect[0] = 1;
						sprite.effect[1] = -7;
						sprite.effect[2] = 8;
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
						sprite.poseOffsetX = 16;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
						sprite.poseOffsetX = 16;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						sprite.stats[1] = 1;
						sprite.stats[3] = -10;
						sprite.stats[5] = 0;
						sprite.poseOffsetX = 7;
					}
				}
				
				else{
				if (sprite.stats[5] == 1) {
					
					sprite.stats[1] = 4;
					sprite.stats[2] += 4;
					sprite.stats[3] = -25;
					sprite.poseOffsetX = 16;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					sprite.stats[2] += 1;
					sprite.poseOffsetX = 16;
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				}
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
					sprite.poseOffsetX = 16;
				} 
				else if (sprite.stats[5] == 4) {
					
					sprite.stats[0] = 0;
					sprite.stats[1] = 1;
					sprite.stats[3] = -10;
					sprite.stats[5] = 0;
					sprite.poseOffsetX = 7;
				}
				}
				break;

			case 19:
				
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 5;
					
					sprite.stats[2] += 4;
					sprite.stats[3] = -2;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
				} else if (sprite.stats[5] == 2) {
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[2] += 1;
				}
				else if (sprite.stats[5] == 4) {
					
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 20:
				
				if (sprite.stats[5] == 1) {
					sprite.stats[1] = 3;
					sprite.stats[2] += 4;
					sprite.effect[0] = 0;
					sprite.effect[2] = -18;
					
				} else if (sprite.stats[5] == 2) {
					sprite.stats[1] = 3;
					
					if (sprite.stats[7] == 2)
						sprite.stats[2] += 50;
					else {
						sprite.stats[2] += 1;
					}
					sprite.effect[0] = 1;
					sprite.effect[1] = -7;
					sprite.effect[2] = -12;
					
				} 
				else if (sprite.stats[5] == 3) {
					sprite.stats[1] = 3;
					sprite.stats[2] += 1;
				} 
				else if (sprite.stats[5] == 4) {
					
					sprite.stats[0] = 0;
					sprite.stats[1] = 0;
					sprite.stats[5] = 0;
				}
				break;

			case 21: 
				
				
				
				// The arc runs only in the tutorial battle and when stats[7] is 1. This variant
				// never assigns stats[1], and its end steps leave it as it was. Step 2 sets frame
				// 1 without the offsets other variants use.
				if(game.state == Battle.STATE_TUTORIAL_BATTLE && sprite.stats[7] == 1)
				{
					if (sprite.stats[5] == 1) {
						sprite.stats[2] += 4;
						sprite.effect[0] = 0;
					} 
					else if (sprite.stats[5] == 2) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 20;
						sprite.stats[13] -= 20;
						sprite.effect[0] = 1;
					
					} 
					else if (sprite.stats[5] == 3) {
						sprite.stats[2] += 2;
						sprite.stats[3] -= 5;
						sprite.stats[13] -= 5;
					} 
					else if(sprite.stats[5] >= 4 && sprite.stats[5] < 9)
					{
						sprite.stats[2] += 1;
						sprite.stats[3] += 5;
						sprite.stats[13] += 5;
					}
					else if(sprite.stats[5] == 9)
					{
						sprite.stats[0] = 0;
						
						sprite.stats[5] = 0;
					}
				}
				
				else{
				// The default path is shorter: +2, then +2 (or +30 when game.state is 104 and
				// stats[7] is 2), ending on step 3.
				if (sprite.stats[5] == 1) {
					sprite.effect[0] = 0;
					sprite.stats[2] += 2;
				}
				else if (sprite.stats[5] == 2) {
					sprite.effect[0] = 1;
					
					if(game.state == Battle.STATE_TUTORIAL_BATTLE && sprite.stats[7] == 2)
						sprite.stats[2] += 30;
					
					else
						sprite.stats[2] += 2;
					
				} 
				else if (sprite.stats[5] == 3) {
					
					sprite.stats[0] = 0;
					
					sprite.stats[5] = 0;
				}
				}
				break;

			}
			break;
		case 6: // frame 4 until the counter reaches 6

			
			sprite.stats[5]++;
			
			// Frame 4 is shown on steps 1 to 5. Step 6 returns to mode 0 with effect[0] left at 99
			// and restores the variant's idle stats[1], stats[3], timer or delay. stats[13] is not
			// touched.
			if (sprite.stats[5] >= 6) {
				sprite.stats[0] = 0;

				switch (sprite.stats[4]) {
				case 1:
					sprite.stats[1] = 0;
					sprite.stats[3] = -40;
					break;

				case 2:
					sprite.stats[1] = 0;
					sprite.stats[3] = -40;
					break;

				case 3:
					sprite.stats[1] = 0;
					break;

				case 4:
					sprite.stats[1] = 0;
					break;

				case 5:

					sprite.stats[1] = 0;
					sprite.poseOffsetY = -6;
					sprite.stats[3] = -4;
					break;

				case 6:
					sprite.stats[1] = 0;
					break;

				case 7:
					
					sprite.stats[1] = 0;
					break;
					
				case 8:
					
					sprite.stats[1] = 0;
					break;
					
				case 9:
					
					sprite.stats[1] = 1;
					sprite.poseOffsetY = -5;
					break;
					
				case 10:
					
					sprite.stats[1] = 1;
					sprite.poseOffsetX = -5;
					break;
					
				case 11:
					
					sprite.stats[1] = 1;
					sprite.poseOffsetY = -4;
					break;
					
				case 12:
					
					sprite.stats[1] = 0;
					sprite.stats[3] = -2;
					break;
					
				case 13:
					
					sprite.stats[1] = 1;
					sprite.stats[3] = -6;
					break;
					
				case 14:
					
					sprite.stats[1] = 0;
					break;
					
				case 15:
					
					sprite.stats[1] = 1;
					sprite.stats[3] = -10;
					break;
					
				case 16:
					
					sprite.stats[1] = 1;
					sprite.stats[3] = -8;
					break;
					
				case 17:
					
					sprite.stats[1] = 0;
					break;
					
				case 18:
					
					sprite.stats[1] = 1;
					sprite.poseOffsetX = 7;
					sprite.stats[3] = -10;
					break;
					
				case 19:
					
					sprite.stats[1] = 0;
					sprite.stats[3] = -6;
					break;
					
				case 20:
					
					sprite.stats[1] = 0;
					break;
				case 21:
					sprite.stats[1] = 2;
					break;

				}

				sprite.stats[5] = 0;
			} else {
				sprite.effect[0] = 4;
				sprite.effect[1] = 0;
				sprite.effect[2] = 0;
			}
			break;

		case 7: // frames 2 and 3, then state 10

			

			sprite.stats[5]++;
			// The idle pose is restored on step 1, together with frame 2. Step 2 shows frame 3.
			if (sprite.stats[5] == 1) {

				switch (sprite.stats[4]) {
				case 1:
					sprite.stats[1] = 0;
					sprite.stats[3] = -40;
					break;

				case 2:
					sprite.stats[1] = 0;
					sprite.stats[3] = -40;
					break;

				case 3:
					sprite.stats[1] = 0;
					break;

				case 4:
					sprite.stats[1] = 0;
					break;

				case 5:
					sprite.stats[1] = 0;
					sprite.poseOffsetY = -6;
					sprite.stats[3] = -4;
					break;

				case 6:
					sprite.stats[1] = 0;
					break;

				case 7:
					sprite.stats[1] = 0;
					break;
					
				case 8:
					sprite.stats[1] = 0;
					break;
					
				case 9:
					sprite.stats[1] = 1;
					sprite.poseOffsetY = -5;
					break;
					
				case 10:
					sprite.stats[1] = 1;
					sprite.poseOffsetX = -5;
					break;
					
				case 11:
					sprite.stats[1] = 1;
					sprite.poseOffsetY = -4;
					break;
					
				case 12:
					sprite.stats[1] = 0;
					sprite.stats[3] = -2;
					break;
					
				case 13:
					sprite.stats[1] = 1;
					sprite.stats[3] = -6;
					break;
					
				case 14:
					sprite.stats[1] = 0;
					break;
					
				case 15:
					sprite.stats[1] = 1;
					sprite.stats[3] = -10;
					break;
					
				case 16:
					sprite.stats[1] = 1;
					sprite.stats[3] = -8;
					break;
					
				case 17:
					sprite.stats[1] = 0;
					break;
					
				case 18:
					sprite.stats[1] = 1;
					sprite.poseOffsetX = 7;
					sprite.stats[3] = -10;
					break;
					
				case 19:
					sprite.stats[1] = 0;
					sprite.stats[3] = -6;
					break;
					
				case 20:
					sprite.stats[1] = 0;
					break;
				case 21:
					sprite.stats[1] = 2;
					break;

				}

				sprite.effect[0] = 2;
				sprite.effect[1] = 0;
				sprite.effect[2] = 0;
			} else if (sprite.stats[5] == 2) {
				sprite.effect[0] = 3;
				sprite.effect[1] = 0;
				sprite.effect[2] = 0;
			} else if (sprite.stats[5] == 3) {
				// This hands over to mode 10, which has no branch in this method, so later calls
				// only perform the resets at the top until stats[0] changes.
				sprite.stats[0] = 10;
				sprite.stats[1] = 0;
				sprite.stats[5] = 0;
			}
			break;
		}
	}
}

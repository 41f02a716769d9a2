public class Battle {
    Dice dice;
    public Sprite[] units = new Sprite[4];

    int defeatFlag;
    boolean[] engaged = new boolean[3];
    byte mode;
    int blockIndex;
    int[][] slotState = new int[3][8];
    int[] counts = new int[3];
    int[][] targetDist = new int[3][3];
    int[] delayA = {99, 0, 0};
    int[] delayB = {99, 0, 0};
    byte[] classes = {0, 1, 2};
    byte[] activeOrder = {0, 1, 2};
    byte[] codesTable = new byte[3];
    byte difficulty;
    byte overrideSide;
    byte[] moveFlag = new byte[3];
    GameConfig config;
    public int index;
    public boolean active = false;
    public int count;
    public int action;

    /**
     * Returns true when any enabled, not-defeated (state 7) party member, taken in activeOrder, is
     * within stats[6] * 20 behind the sprite. For example, stats[6] = 3 allows a gap of up to 60.
     * A member ahead gives a negative difference and always counts.
     */
    boolean hasNearbyThreat(Sprite sprite) {
        boolean found = false;

        for (int slot = 0; slot < 3; slot++) {
            if (GameState.enabled[activeOrder[slot]] == 1
                    && slotState[activeOrder[slot]][0] != 7
                    && sprite.stats[2] - slotState[activeOrder[slot]][2] <= sprite.stats[6] * 20) {
                found = true;
                break;
            }
        }

        return found;
    }

    /**
     * When engaged and whenEngaged are both set, the member always enters stance 3; otherwise it
     * does so when nextInt(5) returns 1. Only members whose class is 0 change, each getting its
     * own stance value (3, 7 or 6) in slotState[slot][6].
     */
    void tryEnterStance(int slot, boolean whenEngaged) {
        if (GameState.enabled[slot] != 0 && (engaged[slot] && whenEngaged || dice.nextInt(5) == 1)) {
            switch (slot) {
                case 0:
                    if (classes[0] == 0) {
                        slotState[0][0] = 3;
                        slotState[0][4] = 0;
                        slotState[0][6] = 3;
                    }
                    break;
                case 1:
                    if (classes[1] == 0) {
                        slotState[1][0] = 3;
                        slotState[1][4] = 0;
                        slotState[1][6] = 7;
                    }
                    break;
                case 2:
                    if (classes[2] == 0) {
                        slotState[2][0] = 3;
                        slotState[2][4] = 0;
                        slotState[2][6] = 6;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Moves a unit among states 0-3. Mode 1 uses smaller dice, so it changes state more often than
     * the other modes. States other than 0-2 are left untouched.
     */
    void advanceState(Sprite sprite) {
        if (mode == 1) {
            if (sprite.stats[0] == 0) {
                if (!hasNearbyThreat(sprite)) {
                    // With no member near, state 0 always leaves: to state 3 on one face of nine,
                    // otherwise to state 1.
                    if (dice.nextInt(9) == 5) sprite.stats[0] = 3;
                    else sprite.stats[0] = 1;
                } else {
                    if (dice.nextInt(8) == 4) sprite.stats[0] = 3;
                    else if (dice.nextInt(5) == 2) sprite.stats[0] = 2;
                }
            } else if (sprite.stats[0] == 1) {
                // A nearby member always pulls state 1 back to 0 before any random change is
                // tried.
                if (hasNearbyThreat(sprite)) sprite.stats[0] = 0;
                else if (dice.nextInt(15) == 5) sprite.stats[0] = 3;
                else if (dice.nextInt(20) == 5) sprite.stats[0] = 2;
            } else if (sprite.stats[0] == 2) {
                // The second roll is made only when the first one fails, so state 0 comes up less
                // often than one roll in six.
                if (dice.nextInt(8) == 5) sprite.stats[0] = 3;
                else if (dice.nextInt(6) == 2) sprite.stats[0] = 0;
            }
        } else {
            if (sprite.stats[0] == 0) {
                if (!hasNearbyThreat(sprite)) {
                    if (dice.nextInt(10) == 5) sprite.stats[0] = 3;
                    else sprite.stats[0] = 1;
                } else {
                    if (dice.nextInt(10) == 4) sprite.stats[0] = 3;
                    else if (dice.nextInt(6) == 2) sprite.stats[0] = 2;
                }
            } else if (sprite.stats[0] == 1) {
                if (hasNearbyThreat(sprite)) sprite.stats[0] = 0;
                else if (dice.nextInt(20) == 5) sprite.stats[0] = 3;
                else if (dice.nextInt(20) == 5) sprite.stats[0] = 2;
            } else if (sprite.stats[0] == 2) {
                if (dice.nextInt(10) == 5) sprite.stats[0] = 3;
                else if (dice.nextInt(6) == 2) sprite.stats[0] = 0;
            }
        }
    }


    /**
     * Applies a party member's attack. Pattern 3 hits only units[targetIndex]. Patterns 0, 1, 2
     * and 6 hit every live unit closer than range. Patterns 4 and 5 hit every live unit closer
     * than config.range + 60. Any other pattern does nothing.
     */
    void handleAction(int slot, int targetIndex, int range, int pattern, int skill) {
        int _targetCountdown = 0;
        if ((pattern == 3) && (units[targetIndex] != null)) {
            _targetCountdown = rollAttack(slot, targetIndex, skill, 0);
            units[targetIndex].attackKind = 0;
            // A miss on a unit that is not already reeling (state 5) puts it in state 4. A miss on
            // a reeling unit falls through to the hit branch below, so that unit stays reeling.
            if ((_targetCountdown == 0) && (units[targetIndex].stats[0] != 5)) {
                units[targetIndex].stats[0] = 4;
                units[targetIndex].stats[5] = 0;
                units[targetIndex].attackKind = 2;
                // defeatFlag 100 suppresses every update event in this method, but state changes
                // still happen.
                if (defeatFlag != 100) {
                    update(10);
                }
                if (units[targetIndex].stats[8] <= 0) {
                    units[targetIndex].stats[0] = 7;
                    if (defeatFlag != 100) {
                        if (dice.nextInt(2) == 0) {
                            update(12);
                        } else {
                            update(13);
                        }
                    }
                }
            } else {
                // stats[3] is cleared unless the unit is already reeling or carries mark 1.
                if ((units[targetIndex].stats[0] != 5) && (units[targetIndex].stats[7] != 1)) {
                    units[targetIndex].stats[3] = 0;
                }
                if (units[targetIndex].stats[8] <= 0) {
                    units[targetIndex].stats[0] = 7;
                    // Experience is awarded only on this path. A unit whose hp is already 0 in the
                    // miss branch is marked defeated (7) without it.
                    addExperience(slot, targetIndex);
                    if (defeatFlag != 100) {
                        // Units with stats[4] in 1..8 or equal to 21 always play event 12 when
                        // defeated. Others pick 12 or 13 at random.
                        if (((units[targetIndex].stats[4] >= 1) && (units[targetIndex].stats[4] <= 8)) || (units[targetIndex].stats[4] == 21)) {
                            update(12);
                        } else if (dice.nextInt(2) == 0) {
                            update(12);
                        } else {
                            update(13);
                        }
                    }
                } else {
                    units[targetIndex].stats[0] = 5;
                    if (_targetCountdown == 2) {
                        units[targetIndex].attackKind = 1;
                        if (defeatFlag != 100) {
                            update(3);
                        }
                    } else {
                        if (defeatFlag != 100) {
                            update(0);
                        }
                    }
                }
                units[targetIndex].stats[5] = 0;
                // Member 1 with skill 2 leaves mark 1, which makes the next party attack on this
                // reeling unit always hit in rollAttack.
                if ((slot == 1) && (skill == 2)) {
                    units[targetIndex].stats[7] = 1;
                } else {
                    units[targetIndex].stats[7] = 0;
                }
            }
        } else {
            for (int unitIndex = 0; unitIndex < units.length; unitIndex++) {
                if (units[unitIndex] != null) {
                    if (units[unitIndex].stats[0] != 7) {
                        if ((pattern == 0) || (pattern == 1) || (pattern == 2) || (pattern == 6)) {
                            if (units[unitIndex].stats[2] - slotState[slot][2] < range) {
                                _targetCountdown = rollAttack(slot, unitIndex, skill, 0);
                                units[unitIndex].attackKind = 0;
                                if ((_targetCountdown == 0) && (units[unitIndex].stats[0] != 5)) {
                                    units[unitIndex].stats[0] = 4;
                                    units[unitIndex].stats[5] = 0;
                                    units[unitIndex].attackKind = 2;
                                    if (defeatFlag != 100) {
                                        update(10);
                                    }
                                    if (units[unitIndex].stats[8] <= 0) {
                                        units[unitIndex].stats[0] = 7;
                                        if (defeatFlag != 100) {
                                            if (dice.nextInt(2) == 0) {
                                                update(12);
                                            } else {
                                                update(13);
                                            }
                                        }
                                    }
                                } else {
                                    if ((units[unitIndex].stats[0] != 5) && (units[unitIndex].stats[7] != 1)) {
                                        units[unitIndex].stats[3] = 0;
                                    }
                                    if (units[unitIndex].stats[8] <= 0) {
                                        units[unitIndex].stats[0] = 7;
                                        addExperience(slot, unitIndex);
                                        if (defeatFlag != 100) {
                                            if (((units[unitIndex].stats[4] >= 1) && (units[unitIndex].stats[4] <= 8)) || (units[unitIndex].stats[4] == 21)) {
                                                update(12);
                                            } else if (dice.nextInt(2) == 0) {
                                                update(12);
                                            } else {
                                                update(13);
                                            }
                                        }
                                    } else {
                                        units[unitIndex].stats[0] = 5;
                                        if (_targetCountdown == 2) {
                                            units[unitIndex].attackKind = 1;
                                            if (defeatFlag != 100) {
                                                update(3);
                                            }
                                        } else {
                                            if (defeatFlag != 100) {
                                                // Pattern 2 always plays event 0 on a plain hit.
                                                // Other patterns play it one time in three and event
                                                // 2 otherwise.
                                                if (pattern == 2) {
                                                    update(0);
                                                } else if (dice.nextInt(3) == 0) {
                                                    update(0);
                                                } else {
                                                    update(2);
                                                }
                                            }
                                        }
                                    }
                                    units[unitIndex].stats[5] = 0;
                                    // The pattern sets the mark stored in stats[7]: 0→0, 1→1, 2→2,
                                    // 6→3.
                                    if (pattern == 0) {
                                        units[unitIndex].stats[7] = 0;
                                    } else if (pattern == 1) {
                                        units[unitIndex].stats[7] = 1;
                                    } else if (pattern == 2) {
                                        units[unitIndex].stats[7] = 2;
                                    } else if (pattern == 6) {
                                        units[unitIndex].stats[7] = 3;
                                    }
                                }
                            }
                        } else {
                            if ((pattern == 4) || (pattern == 5)) {
                                if (units[unitIndex].stats[2] - slotState[slot][2] < config.range + 60) {
                                    _targetCountdown = rollAttack(slot, unitIndex, skill, 0);
                                    units[unitIndex].attackKind = 0;
                                    if ((_targetCountdown == 0) && (units[unitIndex].stats[0] != 5)) {
                                        units[unitIndex].stats[0] = 4;
                                        units[unitIndex].stats[5] = 0;
                                        units[unitIndex].attackKind = 2;
                                        if (defeatFlag != 100) {
                                            update(10);
                                        }
                                        if (units[unitIndex].stats[8] <= 0) {
                                            units[unitIndex].stats[0] = 7;
                                            if (defeatFlag != 100) {
                                                if (dice.nextInt(2) == 0) {
                                                    update(12);
                                                } else {
                                                    update(13);
                                                }
                                            }
                                        }
                                    } else {
                                        if ((units[unitIndex].stats[0] != 5) && (units[unitIndex].stats[7] != 1)) {
                                            units[unitIndex].stats[3] = 0;
                                        }
                                        if (units[unitIndex].stats[8] <= 0) {
                                            units[unitIndex].stats[0] = 7;
                                            addExperience(slot, unitIndex);
                                            if (defeatFlag != 100) {
                                                if (((units[unitIndex].stats[4] >= 1) && (units[unitIndex].stats[4] <= 8)) || (units[unitIndex].stats[4] == 21)) {
                                                    update(12);
                                                } else if (dice.nextInt(2) == 0) {
                                                    update(12);
                                                } else {
                                                    update(13);
                                                }
                                            }
                                        } else {
                                            // A surviving unit's state becomes pattern + 1, so
                                            // pattern 4 gives the reeling state 5 and pattern 5
                                            // gives state 6.
                                            units[unitIndex].stats[0] = pattern + 1;
                                            if (_targetCountdown == 2) {
                                                units[unitIndex].attackKind = 1;
                                                if (defeatFlag != 100) {
                                                    update(3);
                                                }
                                            } else {
                                                if (defeatFlag != 100) {
                                                    update(0);
                                                }
                                            }
                                        }
                                        units[unitIndex].stats[5] = 0;
                                        units[unitIndex].stats[7] = 0;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resolves an attack by unit sideType. With action2 0 it hits only the party member at slot.
     * With action2 1 it hits every enabled member within range, and with action2 2 every enabled
     * member within config.range + 60. Members in state 6 or 7 are skipped in the area forms.
     */
    void processSlotEvent(int slot, int sideType, int range, int action2, int damageArg) {
        int target;

        if (action2 == 0) {
            target = rollAttack(sideType, slot, damageArg, 1);
            // While defeatFlag is 100, any result is turned into a miss unless nextInt(3) returns
            // 1, so most hits are dropped.
            if (defeatFlag == 100) {
                if (dice.nextInt(3) != 1) {
                    target = 0;
                }
            }
            moveFlag[slot] = 0;
            // When slot 0 has stance value 8, a hit does not change its state. The slot is only
            // reset, and rotated out, once its hp has fallen to 0 or below.
            if ((slot == 0) && (slotState[0][6] == 8)) {
                if (GameState.hp[slot] <= 0) {
                    delayA[0] = 99;
                    delayB[0] = 99;
                    counts[slot] = 0;
                    targetDist[slot][0] = 99;
                    codesTable[slot] = 0;
                    slotState[slot][4] = 0;
                    slotState[slot][6] = 0;
                    slotState[slot][0] = 6;
                    // hp is set back to 1 before rotateSlot, so a knocked-out slot is not left
                    // with zero or negative hp.
                    GameState.hp[slot] = 1;
                    rotateSlot(slot);
                }
            } else {
                // A miss puts the member in state 5 with moveFlag 2 and plays event 10. Counters
                // and distances are kept.
                if (target == 0) {
                    moveFlag[slot] = 2;
                    slotState[slot][0] = 5;
                    slotState[slot][4] = 0;
                    engaged[slot] = false;
                    update(10);
                } else {
                    engaged[slot] = false;
                    if (slot == 0) {
                        // delayA and delayB hold one entry per slot, but only slot 0's entries are
                        // reset, to the sentinel 99 that their initial values also use.
                        delayA[0] = 99;
                        delayB[0] = 99;
                    }
                    counts[slot] = 0;
                    targetDist[slot][0] = 99;
                    codesTable[slot] = 0;
                    slotState[slot][4] = 0;
                    slotState[slot][6] = 0;
                    if (GameState.hp[slot] <= 0) {
                        slotState[slot][0] = 6;
                        GameState.hp[slot] = 1;
                        rotateSlot(slot);
                    } else {
                        slotState[slot][0] = 4;
                        // A crit (result 2) sets moveFlag 1 on top of state 4.
                        if (target == 2) {
                            moveFlag[slot] = 1;
                        }
                    }
                }
            }
        } else {
            for (int member = 0; member < 3; member++) {
                if (GameState.enabled[member] != 0) {
                    if ((slotState[member][0] != 6) && (slotState[member][0] != 7)) {
                        // Distance is measured as the unit's position minus the member's position.
                        // A member beyond the unit gives a negative difference, which always
                        // passes the range check.
                        if ((action2 == 1) && (units[sideType].stats[2] - slotState[member][2] < range)) {
                            target = rollAttack(sideType, member, damageArg, 1);
                            if (defeatFlag == 100) {
                                if (dice.nextInt(3) != 1) {
                                    target = 0;
                                }
                            }
                            moveFlag[member] = 0;
                            if ((member == 0) && (slotState[0][6] == 8)) {
                                if (GameState.hp[member] <= 0) {
                                    engaged[member] = false;
                                    delayA[0] = 99;
                                    delayB[0] = 99;
                                    counts[member] = 0;
                                    targetDist[member][0] = 99;
                                    codesTable[member] = 0;
                                    slotState[member][4] = 0;
                                    slotState[member][6] = 0;
                                    slotState[member][0] = 6;
                                    GameState.hp[member] = 1;
                                    rotateSlot(member);
                                }
                            } else {
                                if (target == 0) {
                                    moveFlag[member] = 2;
                                    slotState[member][0] = 5;
                                    slotState[member][4] = 0;
                                    engaged[member] = false;
                                    update(10);
                                } else {
                                    engaged[member] = false;
                                    if (member == 0) {
                                        delayA[0] = 99;
                                        delayB[0] = 99;
                                    }
                                    counts[member] = 0;
                                    targetDist[member][0] = 99;
                                    codesTable[member] = 0;
                                    slotState[member][4] = 0;
                                    slotState[member][6] = 0;
                                    if (GameState.hp[member] <= 0) {
                                        slotState[member][0] = 6;
                                        GameState.hp[member] = 1;
                                        rotateSlot(member);
                                    } else {
                                        // State 8 is used only for the long-range form (action2 2)
                                        // and never while defeatFlag is 100. Otherwise a surviving
                                        // member goes to state 4.
                                        if ((defeatFlag != 100) && (action2 == 2)) {
                                            slotState[member][0] = 8;
                                        } else {
                                            slotState[member][0] = 4;
                                        }
                                        if (target == 2) {
                                            moveFlag[member] = 1;
                                        }
                                    }
                                }
                            }
                        } else if ((action2 == 2) && (units[sideType].stats[2] - slotState[member][2] < config.range + 60)) {
                            target = rollAttack(sideType, member, damageArg, 1);
                            if (defeatFlag == 100) {
                                if (dice.nextInt(3) != 1) {
                                    target = 0;
                                }
                            }
                            moveFlag[member] = 0;
                            if ((member == 0) && (slotState[0][6] == 8)) {
                                if (GameState.hp[member] <= 0) {
                                    engaged[member] = false;
                                    delayA[0] = 99;
                                    delayB[0] = 99;
                                    counts[member] = 0;
                                    targetDist[member][0] = 99;
                                    codesTable[member] = 0;
                                    slotState[member][4] = 0;
                                    slotState[member][6] = 0;
                                    slotState[member][0] = 6;
                                    GameState.hp[member] = 1;
                                    rotateSlot(member);
                                }
                            } else {
                                if (target == 0) {
                                    moveFlag[member] = 2;
                                    slotState[member][0] = 5;
                                    slotState[member][4] = 0;
                                    engaged[member] = false;
                                    update(10);
                                } else {
                                    engaged[member] = false;
                                    if (member == 0) {
                                        delayA[0] = 99;
                                        delayB[0] = 99;
                                    }
                                    counts[member] = 0;
                                    targetDist[member][0] = 99;
                                    codesTable[member] = 0;
                                    slotState[member][4] = 0;
                                    slotState[member][6] = 0;
                                    if (GameState.hp[member] <= 0) {
                                        slotState[member][0] = 6;
                                        GameState.hp[member] = 1;
                                        rotateSlot(member);
                                    } else {
                                        if ((defeatFlag != 100) && (action2 == 2)) {
                                            slotState[member][0] = 8;
                                        } else {
                                            slotState[member][0] = 4;
                                        }
                                        if (target == 2) {
                                            moveFlag[member] = 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    // direction 0: party member attacks a unit; otherwise a unit attacks a party member.
    // Returns 0 for a miss, 1 for a hit, 2 for a critical hit.
    int rollAttack(int attacker, int defender, int skill, int direction) {
        int hitChance = 0;
        int critChance = 0;
        int critRoll = 0;
        int _targetCountdown = 0;
        if (direction == 0) {
            if (attacker == 0) {
                if (skill == 0) {
                    // Worked example: strength 30, slot bonus 6 and defender stat 12 give (30 + 6
                    // - 12) / 3 = 8, so hitChance = 85 + accuracy bonus + 8. The same difference
                    // gives 24 / 5 = 4 extra crit.
                    hitChance = 85 + sumStatOverSlots(attacker, 9) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 3;
                    critChance = 5 + sumStatOverSlots(attacker, 11) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 5;
                } else {
                    hitChance = 70 + sumStatOverSlots(attacker, 9) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 3;
                    critChance = 1 + sumStatOverSlots(attacker, 11) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 5;
                }
            } else if (attacker == 1) {
                if (skill == 0) {
                    hitChance = 70 + sumStatOverSlots(attacker, 9) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 3;
                    critChance = 1 + sumStatOverSlots(attacker, 11) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 5;
                } else {
                    hitChance = 80 + sumStatOverSlots(attacker, 9) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 3;
                    critChance = 1 + sumStatOverSlots(attacker, 11) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 5;
                }
            } else if (attacker == 2) {
                if (skill == 0) {
                    hitChance = 75 + sumStatOverSlots(attacker, 9) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 3;
                    critChance = 2 + sumStatOverSlots(attacker, 11) + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7) - units[defender].stats[9]) / 5;
                } else {
                    hitChance = 75 + sumStatOverSlots(attacker, 9) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 3;
                    critChance = 1 + sumStatOverSlots(attacker, 11) + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8) - units[defender].stats[10]) / 5;
                }
            }
        } else if (defender == 0) {
            if (skill == 0) {
                // When a unit attacks, the defender's slot stat 10 lowers hitChance. Crit has no
                // slot bonus here, only the stat difference.
                hitChance = 80 - sumStatOverSlots(defender, 10) + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 3;
                critChance = 1 + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 5;
            } else {
                hitChance = 90 - sumStatOverSlots(defender, 10) + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 3;
                critChance = 5 + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 5;
            }
        } else if (defender == 1) {
            if (skill == 0) {
                hitChance = 90 - sumStatOverSlots(defender, 10) + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 3;
                critChance = 5 + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 5;
            } else {
                hitChance = 70 - sumStatOverSlots(defender, 10) + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 3;
                critChance = 1 + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 5;
            }
        } else if (defender == 2) {
            if (skill == 0) {
                hitChance = 85 - sumStatOverSlots(defender, 10) + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 3;
                critChance = 3 + (units[attacker].stats[9] - (GameState.strength[defender] + sumStatOverSlots(defender, 7))) / 5;
            } else {
                hitChance = 80 - sumStatOverSlots(defender, 10) + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 3;
                critChance = 2 + (units[attacker].stats[10] - (GameState.magic[defender] + sumStatOverSlots(defender, 8))) / 5;
            }
        }
        // hitChance is clamped to 50..100, so at least half of the rolls below 100 can land even
        // against a much stronger defender.
        if (hitChance > 100) {
            hitChance = 100;
        } else {
            if (hitChance < 50) {
                hitChance = 50;
            }
        }
        int hitRoll = dice.nextInt(100);
        // The roll and the crit logic run only when difficulty is 0. Any other difficulty always
        // returns 1 and applies damage, and computeDamage then replaces that damage with a fixed
        // value.
        if (difficulty == 0) {
            // a reeling unit marked by a follow-up is always hit
            if (((direction == 0) && (units[defender].stats[0] == 5) && (units[defender].stats[7] == 1)) || (hitRoll < hitChance)) {
                // A party member whose state is 9 is never damaged by a unit, and the result is
                // reported as a miss (0).
                if ((direction == 1) && (slotState[defender][0] == 9)) {
                    _targetCountdown = 0;
                } else {
                    // critChance is clamped to 0..40 only here, after the hit is confirmed, so a
                    // raw crit value above 40 never gives more than a 40-in-100 chance.
                    if (critChance > 40) {
                        critChance = 40;
                    } else {
                        if (critChance < 0) {
                            critChance = 0;
                        }
                    }
                    critRoll = dice.nextInt(100);
                    if (critRoll < critChance) {
                        _targetCountdown = 2;
                        // A crit deals 120% of the computed damage, truncated. For example, 17 *
                        // 120 / 100 = 20.
                        applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction) * 120 / 100);
                    } else {
                        _targetCountdown = 1;
                        applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction));
                    }
                }
            } else {
                _targetCountdown = 0;
            }
        } else {
            _targetCountdown = 1;
            applyDamage(direction, defender, skill, computeDamage(attacker, defender, skill, direction));
        }
        return _targetCountdown;
    }

    /**
     * Returns the damage dealt by attacker to defender. Direction 0 means a party member hits a
     * unit; any other value means a unit hits a party member. The result is never below 2 unless
     * defeatFlag 104 or a nonzero difficulty overrides it.
     */
    int computeDamage(int attacker, int defender, int skill, int direction) {
        int flatBonus = 2;
        int spread = 0;
        int attack = 0;
        int defense = 0;
        int skillBonus = 0;
        int skillBase = 0;
        int _dmg;
        if (direction == 0) {
            if (skill == 0) {
                // The spread is picked between the slot stats 0 and 1 as low and high. The bound
                // passed to nextInt is high - low + 1, so the high stat must not be below the low
                // stat.
                spread = sumStatOverSlots(attacker, 0) + dice.nextInt(sumStatOverSlots(attacker, 1) - sumStatOverSlots(attacker, 0) + 1);
                _dmg = GameState.level[attacker] / 3 + (GameState.strength[attacker] + sumStatOverSlots(attacker, 7)) / 3 + spread;
            } else {
                skillBase = GameState.level[attacker] / 3 + (GameState.magic[attacker] + sumStatOverSlots(attacker, 8)) / 2 + 1;
                // Skill power is looked up in the attacker's skill table at index (skill - 1) * 3
                // + 1. Skill 1 uses entry 1 and skill 2 uses entry 4, so skill must be at least 1
                // on this path.
                _dmg = computeSkillPower(skillBase, attacker, skill, GameState.skills[attacker][(skill - 1) * 3 + 1]);
            }
        } else {
            // In the unit-attacks direction, the spread comes from the defender's slot stats 2 and
            // 3. It adds to defense, not to attack.
            spread = sumStatOverSlots(defender, 2) + dice.nextInt(sumStatOverSlots(defender, 3) - sumStatOverSlots(defender, 2) + 1);
            if (skill == 0) {
                attack = units[attacker].speed / 2 + units[attacker].stats[9] / 3 + flatBonus;
                // This scales attack by (120 + roll) / 100. For example, attack 20 with a roll of
                // 10 gives 20 * 130 / 100 = 26.
                attack = attack * (120 + dice.nextInt(21)) / 100;
                defense = GameState.level[defender] / 3 + (GameState.strength[defender] + sumStatOverSlots(defender, 7)) / 3 + spread;
            } else {
                skillBonus = 0;
                // Skills 3-5 add 5, skills 2 and 6 add 10, skill 7 adds 15 and skill 8 adds 20 to
                // the percentage. Any other skill adds nothing.
                if ((skill == 3) || (skill == 4) || (skill == 5)) {
                    skillBonus = 5;
                } else {
                    if ((skill == 2) || (skill == 6)) {
                        skillBonus = 10;
                    } else {
                        if (skill == 7) {
                            skillBonus = 15;
                        } else {
                            if (skill == 8) {
                                skillBonus = 20;
                            }
                        }
                    }
                }
                attack = units[attacker].speed / 2 + units[attacker].stats[10] / 3 + flatBonus;
                attack = attack * (100 + skillBonus + dice.nextInt(21)) / 100;
                defense = GameState.level[defender] / 3 + (GameState.magic[defender] + sumStatOverSlots(defender, 8)) / 3 + spread;
            }
            // This can go negative when defense is higher. The floor below raises it to 2.
            _dmg = attack - defense;
        }
        // The order matters. The floor of 2 comes first, then defeatFlag 104 zeroes the damage,
        // then a nonzero difficulty overrides both.
        if (_dmg < 2) {
            _dmg = 2;
        }
        if (defeatFlag == 104) {
            _dmg = 0;
        }
        if (difficulty != 0) {
            // Difficulty 100 always deals 30. Any other nonzero difficulty deals 100 only when it
            // equals attacker + 1 and overrideSide equals the skill; otherwise it deals 0.
            if (difficulty == 100) {
                _dmg = 30;
            } else {
                if ((difficulty == attacker + 1) && (overrideSide == skill)) {
                    _dmg = 100;
                } else {
                    _dmg = 0;
                }
            }
        }
        return _dmg;
    }

}

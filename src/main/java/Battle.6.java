public class Battle {
    static final int STATE_ACTIVE = 2;
    public KeyHandler cursor2;
    public Sprite[] units = new Sprite[4];
    public int action;
    public int index, count;
    int defeatFlag, code = 0, phase, subState, bonus = 0;
    int mode;
    public boolean finished;
    boolean busy;
    byte chance = 50;
    RandomSource dice;
    byte[][] table;
    int[][] slotState = new int[3][8];
    int[][] history = new int[3][4];
    byte[] kinds = {0, 0, 0};
    byte[] orders = {0, 0, 0};
    byte current, lastIndex;
    byte[] classes = {0, 1, 2};
    byte[] activeOrder = {0, 1, 2};
    int dropInterval;

    /**
     * Runs once per tick with elapsed time added to every unit, slot and history timer; once
     * dropInterval passes 560 and isAllowed() holds, it resolves the timeout instead and returns
     * without adding elapsed anywhere.
     */
    void advanceTime(int elapsed) {
        // time is up: either drain the reserve or split the units' damage among active members
        if (dropInterval > 560 && isAllowed()) {
            finished = busy = false;
            // The reserve branch is taken only when roll(2) is not 1; a roll of 1 applies the
            // split damage instead.
            if (dice.roll(2) != 1) {
                // Drains at most bonus from the reserve; if the reserve holds no more than bonus,
                // it is emptied and bonus keeps what was taken.
                if (GameState.reserve <= bonus) {
                    bonus = GameState.reserve;
                    GameState.reserve = 0;
                    // An empty reserve still yields a bonus of 99, so bonus is never 0 on this
                    // path.
                    if (bonus == 0) {
                        bonus = 99;
                    }
                } else {
                    GameState.reserve -= bonus;
                }
            } else {
                bonus = 0;
                int i = 0;
                int c = 0;
                for (int j = 0; j < units.length; j++) {
                    if (units[j] != null) {
                        // Each present unit adds level*(level+1)/2, the triangular number; levels
                        // 3 and 4 give 6 + 10 = 16.
                        i += (units[j].level * units[j].level + units[j].level) / 2;
                    }
                }
                for (int j = 0; j < 3; j++) {
                    if (GameState.memberActive[j] == 1) {
                        c += 1;
                    }
                }
                for (int j = 0; j < 3; j++) {
                    if (GameState.memberActive[j] == 1) {
                        // Each active member takes half of the per-member share; with total 16 and
                        // two active members, each loses (16/2)/2 = 4. If no member is active, c
                        // is 0 and this division throws ArithmeticException.
                        GameState.memberHp[j] -= (i / c) / 2;
                        // Hp is clamped at 0 so damage never leaves it negative.
                        if (GameState.memberHp[j] < 0) {
                            GameState.memberHp[j] = 0;
                        }
                    }
                }
            }
            // The same end state is set whichever branch ran, and busy is raised last.
            phase = STATE_ACTIVE;
            code = 111;
            subState = 0;
            defeatFlag = 21;
            busy = true;
            return;
        }
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                units[i].timers[2] += elapsed;
                // Delay timer 3 runs only for active units outside states 2 and 4.
                if (units[i].active != 0 && units[i].state != 2 && units[i].state != 4) {
                    units[i].delays[3] += elapsed;
                }
            }
        }
        // Every slot except the current one gets the elapsed time added to timer 2.
        if (current == 0) {
            slotState[1][2] += elapsed;
            slotState[2][2] += elapsed;
        } else if (current == 1) {
            slotState[0][2] += elapsed;
            slotState[2][2] += elapsed;
        } else if (current == 2) {
            slotState[0][2] += elapsed;
            slotState[1][2] += elapsed;
        }
        // Each history slot has its own set of order values that pause its timer, so the three
        // conditions are not interchangeable.
        if (kinds[0] != 0 && orders[0] != 1 && orders[0] != 3) {
            history[0][3] += elapsed;
        }
        if (kinds[1] != 0 && orders[1] != 2 && orders[1] != 3 && orders[1] != 4) {
            history[1][3] += elapsed;
        }
        if (kinds[2] != 0 && orders[2] != 1 && orders[2] != 2 && orders[2] != 3) {
            history[2][3] += elapsed;
        }
        dropInterval += elapsed;
    }

    /**
     * True when any present unit's timer 2 is at or below slot bound's timer 2; bound must be
     * 0..2.
     */
    boolean hasReady(int bound) {
        boolean r = false;
        for (int i = 0; i < units.length; i++) {
            if (units[i] != null) {
                if (units[i].timers[2] - slotState[bound][2] <= 0) {
                    r = true;
                    break;
                }
            }
        }
        return r;
    }

    /**
     * Counts members that are active and whose slot state is neither 6 nor 7, walking activeOrder.
     */
    int countActiveSlots() {
        int b = 0;
        for (int i = 0; i < 3; i++) {
            if (GameState.memberActive[activeOrder[i]] == 1 && slotState[activeOrder[i]][0] != 6 && slotState[activeOrder[i]][0] != 7) {
                b++;
            }
        }
        return b;
    }

    /**
     * classes[s] gives slot s's position in activeOrder (0, 1 or 2) and activeOrder lists slots by
     * position; each branch rewrites both together so they stay inverse to each other.
     */
    void rotateSlot(int dest) {
        // reorders the slots around the chosen one and advances time to the new current slot
        if (countActiveSlots() > 1) {
            if (classes[dest] == 0) {
                if (current == dest) {
                    // Front slot chosen while current: left rotation, so positions 1,2,0 become
                    // 0,1,2 and the old front goes to the back.
                    current = activeOrder[1];
                    classes[activeOrder[2]] = 1;
                    activeOrder[1] = activeOrder[2];
                    classes[activeOrder[0]] = 2;
                    activeOrder[2] = activeOrder[0];
                    classes[current] = 0;
                    activeOrder[0] = current;
                } else {
                    if (lastIndex == 1) {
                        lastIndex = 0;
                        current = activeOrder[1];
                        classes[activeOrder[2]] = 1;
                        activeOrder[1] = activeOrder[2];
                        classes[activeOrder[0]] = 2;
                        activeOrder[2] = activeOrder[0];
                        classes[current] = 0;
                        activeOrder[0] = current;
                    } else if (lastIndex == 2) {
                        lastIndex = 1;
                        // Right rotation that brings position 2 to position 1 and the old position
                        // 1 to the front.
                        current = activeOrder[2];
                        classes[activeOrder[0]] = 2;
                        activeOrder[2] = activeOrder[0];
                        classes[activeOrder[1]] = 0;
                        activeOrder[0] = activeOrder[1];
                        classes[current] = 1;
                        activeOrder[1] = current;
                    }
                }
                if (lastIndex == 0) {
                    // Moves the clock until the new current slot's timer reaches 60 (or 25 below);
                    // with timer 40 the gap is 20. advanceTime skips the current slot, so its
                    // timer is added separately here.
                    int gap = (60 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                } else if (lastIndex == 1) {
                    int gap = (25 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                }
            } else if (classes[dest] == 1) {
                if (current == dest) {
                    current = activeOrder[2];
                    classes[activeOrder[1]] = 2;
                    activeOrder[2] = activeOrder[1];
                    classes[current] = 1;
                    activeOrder[1] = current;
                } else {
                    if (lastIndex == 0) {
                        // Sends dest to the back and moves the old back slot up to position 1;
                        // current is unchanged.
                        classes[activeOrder[2]] = 1;
                        activeOrder[1] = activeOrder[2];
                        classes[dest] = 2;
                        activeOrder[2] = (byte) dest;
                    } else if (lastIndex == 2) {
                        lastIndex = 1;
                        current = activeOrder[2];
                        classes[activeOrder[1]] = 2;
                        activeOrder[2] = activeOrder[1];
                        classes[current] = 1;
                        activeOrder[1] = current;
                    }
                }
                if (lastIndex == 1) {
                    int gap = (25 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                }
            } else if (classes[dest] == 2) {
                if (current == dest) {
                    current = activeOrder[1];
                    lastIndex = 1;
                    int gap = (25 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                }
            }
        } else {
            if (classes[dest] == 0) {
                if (current == dest) {
                    current = activeOrder[1];
                } else {
                    lastIndex = 0;
                }
                classes[dest] = 1;
                activeOrder[1] = (byte) dest;
                classes[current] = 0;
                activeOrder[0] = current;
                int gap = (60 - (slotState[current][2]));
                advanceTime(gap);
                slotState[current][2] += gap;
            } else if (classes[dest] == 1) {
                if (current == dest) {
                    current = activeOrder[0];
                    lastIndex = 0;
                    int gap = (60 - (slotState[current][2]));
                    advanceTime(gap);
                    slotState[current][2] += gap;
                }
            }
        }
    }

    /**
     * Whether cell (col, row) of table allows a move in the current scene, stage and map; each
     * case pairs one cell value with a flag condition, and everything else is false.
     */
    boolean isValidMove(int col, int row) {
        boolean f = false;
        byte v = table[col][row];
        if (GameState.scene == 0) {
            if (GameState.stage == 1) {
                if (v == 2) {
                    if (GameState.menuState == 2) {
                        if (GameState.choice == 1) {
                            f = true;
                        }
                    }
                }
            } else if (GameState.stage == 2) {
                // In this stage, value 5 counts only above row 19 and value 2 only from column 30
                // on.
                if (v == 5 && row < 19) {
                    if (GameState.flags[4] == 0) {
                        f = true;
                    }
                } else if (v == 2 && col >= 30 && GameState.flags[11] == 1) {
                    f = true;
                }
            }
        } else if (GameState.scene == 7){
            if (v == 8 && GameState.flags[5] == 1) {
                f = true;
            }
        } else if (GameState.scene == 9){
            if (GameState.stage == 0){
                if(GameState.mapId == 101){
                    if(v == 10 && GameState.flags[24] == 1){
                        f = true;
                    }
                }else if(GameState.mapId == 104){
                    if(v == 18 && GameState.flags[11] == 0){
                        f = true;
                    }
                }
            }else if (GameState.stage == 1){
                if(GameState.mapId == 91){
                    if(v == 10 && (GameState.flags[61] == 0 || GameState.flags[61] == 1)){
                        f = true;
                    }
                }
            }else if(GameState.stage == 2){
                if(v == 7 && (GameState.flags[5] == 0 || GameState.flags[5] == 2)){
                    f = true;
                }else if(v == 11 && GameState.flags[9] == 1){
                    f = true;
                }
            }
        } else if (GameState.scene == 12){
            if (GameState.stage == 1){
                if (GameState.mapId == 92){
                    if(v == 14 && GameState.flags[63] < 7){
                        f = true;
                    }
                }else if (GameState.mapId == 93){
                    if(v == 17 && GameState.flags[22] == 1){
                        f = true;
                    }
                }
            }
        } else if (GameState.scene == 15){
            if (GameState.stage == 1){
                if(GameState.mapId == 92){
                    if(v == 4 && GameState.flags[24] == 0){
                        f = true;
                    }
                }else if(GameState.mapId == 96){
                    if(v == 5 && (GameState.flags[22] == 0 || GameState.flags[22] == 2)){
                        f = true;
                    }
                }
            }
        }
        return f;
    }
}

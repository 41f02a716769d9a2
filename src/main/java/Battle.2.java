public class Battle {
    static final int LIMIT = 131;
    static final int MARGIN = 4;
    Dice dice;
    int phase;
    boolean active;
    byte limitX = 40;
    byte chance = 50;
    byte mapCols;
    byte mapRows;
    byte sizeX;
    byte sizeY;
    int dirX;
    int dirY;
    byte dragState;
    byte current;
    byte[] classes = {0, 1, 2};
    byte[] activeOrder = {0, 1, 2};
    byte lastIndex;
    byte[] codes = {99, 99};
    byte difficulty;
    byte[][] table;
    byte[][] walkMap;
    public int index;
    public static boolean debugMode = false;

    // resetIndices: reset semua array acuan class pemain ke nilai default
    void resetIndices() {
        // Restores the identity order 0,1,2 for classes and activeOrder. Both codes entries go
        // back to 99.
        current = 0;
        classes[0] = 0;
        classes[1] = 1;
        classes[2] = 2;
        activeOrder[0] = 0;
        activeOrder[1] = 1;
        activeOrder[2] = 2;
        lastIndex = 0;
        codes[0] = 99;
        codes[1] = 99;
    }

    // ================================================================
    // SECTION: Pergerakan Party di Peta
    // ================================================================

    // Gerakkan party satu langkah berdasarkan arah (0=atas, 1=bawah, 2=kiri, 3=kanan)
    // Handles map scrolling: if at edge of map, scroll instead of moving row/col
    void move(int dir) {
        // On an even dragState, both the tile position (row/col) and the pixel position
        // (rowPx/colPx) move. On an odd dragState, dirX/dirY is set instead and the row/col stays
        // put.
        switch (dir) {
            case 0: // Atas
                if (dragState % 2 == 0) {
                    // The map scrolls by row only while the sub-tile offset is zero and row stays
                    // below chance - mapRows. Otherwise offsetY moves within ±(sizeY-1)*2, so
                    // sizeY = 3 gives -4..4.
                    if (GameState.offsetY == 0 && GameState.row < chance - mapRows) {
                        GameState.row++;
                        GameState.rowPx++;
                    } else if (GameState.offsetY < (sizeY - 1) * 2) {
                        GameState.offsetY++;
                        GameState.rowPx++;
                    }
                } else if (GameState.offsetY == 0 && GameState.row < chance - mapRows) {
                    // The sign here is the reverse of the row step, which goes up by one.
                    dirY = -1;
                } else if (GameState.offsetY < (sizeY - 1) * 2) {
                    GameState.offsetY++;
                }
                break;
            case 1: // Bawah
                if (dragState % 2 == 0) {
                    if (GameState.offsetY == 0 && GameState.row > 0) {
                        GameState.row--;
                        GameState.rowPx--;
                    } else if (GameState.offsetY > -(sizeY - 1) * 2) {
                        GameState.offsetY--;
                        GameState.rowPx--;
                    }
                } else if (GameState.offsetY == 0 && GameState.row > 0) {
                    dirY = 1;
                } else if (GameState.offsetY > -(sizeY - 1) * 2) {
                    GameState.offsetY--;
                }
                break;
            case 2: // Kiri
                if (dragState % 2 == 0) {
                    if (GameState.offsetX == 0 && GameState.col > 0) {
                        GameState.col--;
                        GameState.colPx--;
                    } else if (GameState.offsetX > -(sizeX - 1) * 2) {
                        GameState.offsetX--;
                        GameState.colPx--;
                    }
                } else if (GameState.offsetX == 0 && GameState.col > 0) {
                    // dirX takes the sign opposite to the step on col, just as dirY does for rows.
                    dirX = 1;
                } else if (GameState.offsetX > -(sizeX - 1) * 2) {
                    GameState.offsetX--;
                }
                break;
            case 3: // Kanan
                if (dragState % 2 == 0) {
                    // The right edge limit is limitX - mapCols, so limitX = 40 and mapCols = 20
                    // stop col at 20.
                    if (GameState.offsetX == 0 && GameState.col < limitX - mapCols) {
                        GameState.col++;
                        GameState.colPx++;
                    } else if (GameState.offsetX < (sizeX - 1) * 2) {
                        GameState.offsetX++;
                        GameState.colPx++;
                    }
                } else if (GameState.offsetX == 0 && GameState.col < limitX - mapCols) {
                    dirX = -1;
                } else if (GameState.offsetX < (sizeX - 1) * 2) {
                    GameState.offsetX++;
                }
                break;
        }
    }

    // Cek tile di posisi (dx, dy) relatif ke party: rentang kode tile tertentu, atau walkMap bernilai 0
    boolean isBlocked(int dx, int dy) {
        // tileMap >=71 < 81 OR tileMap >=91 < 119 OR (canEnter AND >=81 < 91) OR walkMap 0
        byte mapVal = walkMap[GameState.rowPx + dy][GameState.colPx + dx];
        byte tileVal = table[GameState.rowPx + dy][GameState.colPx + dx];
        // The || chain short-circuits, so canEnter runs, and rewrites table cells, only when
        // tileVal falls outside 71..80 and 91..118.
        if ((tileVal >= 71 && tileVal < 81) ||
                (tileVal >= 91 && tileVal < 119) ||
                (canEnter(tileVal) && tileVal >= 81 && tileVal < 91) ||
                mapVal == 0) {
            return true;
        }
        return false;
    }

    // Cek apakah bisa masuk ke tile (code) di stage saat ini berdasarkan progres story
    // Returns true if the tile passes the restriction check
    boolean canEnter(byte tile) {
        // Starts passable and can only be switched to false. Later checks in a stage never restore
        // it.
        boolean passable = true;
        switch (GameState.stage) {
            case 0:
                if (GameState.state == 2) {
                    if (GameState.chapter < 2 || (GameState.chapter == 2 && GameState.step < 2)) {
                        // Clearing the table cell is a side effect that repeats on every call
                        // while this story condition holds, even when tile is not 82.
                        table[40][19] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                break;
            case 6:
                if (GameState.state == 2) {
                    if (GameState.chapter < 3 || (GameState.chapter == 3 && GameState.step < 13)) {
                        table[32][2] = 0;
                        table[32][4] = 0;
                        if (tile == 81) passable = false;
                    }
                }
                break;
            case 9:
                if (GameState.state == 2) {
                    if (GameState.chapter < 2 || (GameState.chapter == 2 && GameState.step < 13)) {
                        table[8][35] = 0;
                        table[8][37] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                break;
            case 12:
                if (GameState.state == 2) {
                    if (GameState.chapter < 6) {
                        table[2][12] = 0;
                        table[4][12] = 0;
                        if (tile == 81) passable = false;
                    }
                }
                break;
            case 15:
                // Stage 15: cek beberapa rintangan
                if (GameState.state == 2) {
                    if (GameState.chapter < 6) {
                        table[2][27] = 0;
                        table[4][27] = 0;
                        table[46][11] = 0;
                        table[47][11] = 0;
                        if (tile == 81 || tile == 84) passable = false;
                    }
                }
                if (GameState.state == 2) {
                    if (GameState.chapter < 4 || (GameState.chapter == 4 && GameState.step < 8)) {
                        table[8][35] = 0;
                        table[8][37] = 0;
                        if (tile == 82) passable = false;
                    }
                }
                // Unlike the checks above, this one does not look at step, so all of chapter 3 is
                // covered.
                if (GameState.state == 2 && GameState.chapter < 4) {
                    table[32][2] = 0;
                    table[32][4] = 0;
                    if (tile == 85) passable = false;
                }
                break;
        }
        return passable;
    }

    // Isi nilai awal data party dan tabel untuk permainan baru
    void initNewGame() {
        // Stage config is set before dice.init(), and the defaults below are written after both
        // calls.
        setStageConfig(2, 20, 22);
        dice.init();
        GameState.ammo[0] = 1;
        GameState.ammo[1] = 1;
        GameState.ammo[2] = 1;
        GameState.attack[0] = 45;
        GameState.attack[1] = 20;
        GameState.attack[2] = 25;
        GameState.defense[0] = 45;
        GameState.defense[1] = 20;
        GameState.defense[2] = 25;
        GameState.range[0] = 10;
        GameState.range[1] = 25;
        GameState.range[2] = 35;
        GameState.radius[0] = 10;
        GameState.radius[1] = 25;
        GameState.radius[2] = 35;
        GameState.stock[0] = 7;
        GameState.stock[1] = 3;
        GameState.stock[2] = 5;
        GameState.level[0] = 3;
        GameState.level[1] = 7;
        GameState.level[2] = 6;
        GameState.gold = 1000;
        // mode debug: nilai besar untuk pengujian
        if (debugMode) {
            GameState.gold = 10000000;
            GameState.ammo[0] = 99;
            GameState.ammo[1] = 99;
            GameState.ammo[2] = 99;
            GameState.stock[0] = 5000;
            GameState.stock[1] = 5000;
            GameState.stock[2] = 5000;
            GameState.kills[0] = 99;
            GameState.kills[1] = 99;
            GameState.kills[2] = 99;
        }
        // Every slot is cleared before the starting items are seeded, so no entry is left over
        // from an earlier game. tiles must hold at least 39 slots for the writes up to index 38.
        for (int slot = 0; slot < GameState.tiles.length; slot++) {
            clearSlot(slot);
        }
        GameState.tiles[0][0] = 0;
        GameState.tiles[0][1] = 1;
        GameState.tiles[1][0] = 3;
        GameState.tiles[1][1] = 1;
        GameState.tiles[2][0] = 8;
        GameState.tiles[2][1] = 1;
        GameState.tiles[3][0] = 86;
        GameState.tiles[3][1] = 1;
        GameState.tiles[30][0] = 9;
        GameState.tiles[31][0] = 39;
        GameState.tiles[32][0] = 59;
        GameState.tiles[33][0] = 19;
        GameState.tiles[34][0] = 39;
        GameState.tiles[35][0] = 62;
        GameState.tiles[36][0] = 29;
        GameState.tiles[37][0] = 39;
        GameState.tiles[38][0] = 59;
        GameState.flags[0][0] = 1;
        GameState.flags[0][1] = 1;
        GameState.flags[1][0] = 1;
        GameState.flags[1][1] = 1;
        GameState.flags[1][3] = 1;
        GameState.flags[1][4] = 1;
        GameState.flags[2][0] = 1;
        GameState.flags[2][1] = 1;
        GameState.flags[2][3] = 1;
        GameState.flags[2][4] = 1;
        GameState.unlocked[0] = 1;
    }

    // ================================================================
    // SECTION: Reset State
    // ================================================================

    // Kosongkan semua data game ke nilai nol
    void resetState() {
        // turn is a long, so 0L resets it to zero without narrowing.
        GameState.turn = 0L;
        dice.clear(GameState.ammo);
        dice.clear(GameState.attack);
        dice.clear(GameState.defense);
        dice.clear(GameState.range);
        dice.clear(GameState.radius);
        dice.clear(GameState.stock);
        dice.clear(GameState.level);
        dice.clear(GameState.mode);
        GameState.stage = 0;
        GameState.gold = 0;
        dice.clear(GameState.tiles);
        dice.clear(GameState.flags);
        dice.clear(GameState.kills);
        dice.clear(GameState.grid);
        GameState.state = 0;
        GameState.pending = 0;
        GameState.chapter = 0;
        GameState.step = 0;
        dice.clear(GameState.marks);
        dice.clear(GameState.unlocked);
        // reset() is called after all GameState fields are zeroed. phase and the class indices are
        // reset last.
        reset();
        phase = 0;
        resetIndices();
    }
}

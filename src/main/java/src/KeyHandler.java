public class KeyHandler {
    GameCanvas canvas;

    public void handleMenuKey(int keyCode) {
        if (keyCode == -5) { // select
        	if(canvas.pendingCount == 14) {
        		// The selected slot index is rangeStart-1 plus (page+row)*7 plus cursor, so rows
        		// hold 7 entries and page and row both count rows. Example: rangeStart 3, page 1,
        		// row 2, cursor 4 gives 2+7+14+4 = 27.
        		if(canvas.rangeLength != 0 && canvas.isEquippable(canvas.dragX, canvas.dragY, canvas.rangeStart-1+canvas.page*7+canvas.row*7+canvas.cursor)) {
        			canvas.finished = false;
        			canvas.choice = 0;
        			canvas.phase = 0;
        			canvas.defeatFlag = 50;
        			canvas.playSound("/sound/menu_select.wav", false, 1);
        			canvas.busy = true;
        		}else {
        			canvas.playSound("/sound/fail_item.wav", false, 1);
        		}
        	}else {
        		if(canvas.phase == 0 && canvas.choice == 0) {
        			canvas.finished = false;
        			if(canvas.rangeLength != 0) {
        				if(GameData.itemTable[canvas.rangeStart-1+canvas.page*7+canvas.row*7+canvas.cursor][0] == 8) {
        					canvas.defeatFlag = 12;
        				}else {
        					canvas.defeatFlag = 49;
        				}
        				canvas.playSound("/sound/menu_select.wav", false, 1);
        			}else {
        				canvas.playSound("/sound/fail_item.wav", false, 1);
        			}
        			canvas.busy = true;
        		}else if(canvas.phase == 1) {
        			// Use Item
        			canvas.finished = false;
        			canvas.consumeItem((int) GameData.itemTable[canvas.rangeStart-1+canvas.page*7+canvas.row*7+canvas.cursor][0], true);
        			canvas.findItemRange(canvas.choice, 0, 0);
        			canvas.cursor = 0;
        			canvas.row = 0;
        			canvas.page = 0;
        			canvas.phase = 0;
        			canvas.playSound("/sound/smeltely_fail.mid", false, 0);
        			canvas.busy = true;
        		}else if(canvas.phase == 2) {
        			canvas.finished = false;
        			canvas.phase = 0;
        			canvas.playSound("/sound/menu_select.wav", false, 1);
        			canvas.busy = true;
        		}            		
        	}
        }else if (keyCode == -3) { // left
        	canvas.finished = false;
        	if(canvas.phase == 0) {
        		canvas.cursor--;
        		// (rangeLength-1)/7 is the index of the last row; only that row can be short, so
        		// only there does wrapping to the left depend on rangeLength%7. Example:
        		// rangeLength 10 gives last row 1.
        		if((canvas.rangeLength-1)/7 == canvas.row+canvas.page) {
        			if(canvas.cursor < 0) {
        				// With an empty range (rangeLength 0), (0-1)/7 is 0 in Java, so row 0
        				// counts as the last row and the cursor is held at 0.
        				if(canvas.rangeLength == 0) {
        					canvas.cursor = 0;
        				}else {
        					if(canvas.rangeLength%7 == 0) {
        						canvas.cursor = 6;
        					}else {
        						// For a short last row this is rangeLength%7, not rangeLength%7-1.
        						// Example: rangeLength 10 puts the cursor at 3, while the right
        						// key wraps past 2.
        						canvas.cursor = canvas.rangeLength%7;
        					}
        				}
        			}
        		}else {
        			if(canvas.cursor < 0) {
        				canvas.cursor = 6;
        			}
        		}
        	}else if(canvas.phase == 1) {
				canvas.phase = 2;
        	}else {
				canvas.phase = 1;
        	}
        	canvas.playSound("/sound/menu_move.wav", false, 1);
        	canvas.busy = true;
        }else if (keyCode == -4) { // right
        	canvas.finished = false;
        	if(canvas.phase == 0) {
        		canvas.cursor++;
        		// This uses the same last-row test as the left key, so both keys keep the cursor
        		// inside the entries that exist.
        		if((canvas.rangeLength-1)/7 == canvas.row+canvas.page) {
        			if(canvas.rangeLength == 0) {
        				canvas.cursor = 0;
        			}else {
        				if(canvas.rangeLength%7 == 0) {
        					if(canvas.cursor > 6) {
        						canvas.cursor = 0;
        					}
        				}else {
        					// A short last row has rangeLength%7 cells. Example: 10 entries leave
        					// 3 cells, so the cursor wraps from 2 back to 0.
        					if(canvas.cursor > canvas.rangeLength%7-1) {
        						canvas.cursor = 0;
        					}
        				}
        			}
        		}else {
        			if(canvas.cursor > 6) {
        				canvas.cursor = 0;
        			}
        		}
        	}else if(canvas.phase == 1) {
				canvas.phase = 2;
        	}else {
				canvas.phase = 1;
        	}
        	canvas.playSound("/sound/menu_move.wav", false, 1);
        	canvas.busy = true;
        }else if (keyCode == -1) { // up
        	if(canvas.phase == 0) {
            	canvas.finished = false;
	        	// The view scrolls only after the visible row reaches the top. Page is clamped at
	        	// 0, so pressing up on the first row does nothing.
	        	if(canvas.row > 0) {
	        		canvas.row--;
	    		}else {
		        	canvas.page--;
		        	if(canvas.page < 0) {
		        		canvas.page = 0;
	        		}
	        	}
	        	canvas.playSound("/sound/menu_move.wav", false, 1);
	        	canvas.busy = true;
        	}
        }else if (keyCode == -2) { // down
        	if(canvas.phase == 0) {
            	canvas.finished = false;
            	// More than 21 entries (3 rows of 7) need scrolling. Row stays within 0..2, and
            	// page goes up to lastRow-2, so the last visible row is the last data row.
            	// Example: 30 entries give lastRow 4 and a maximum page of 2.
            	if(canvas.rangeLength > 21) {
    	        	if(canvas.row < 2) {
    	        		canvas.row++;
    	        	}else if(canvas.page < ((canvas.rangeLength-1)/7)-2) {
    	        		canvas.page++;
    	        	}
            	}else {
    	        	if(canvas.row < (canvas.rangeLength-1)/7) {
    	        		canvas.row++;
    	        	}        			
            	}
            	// This branch runs when the focused row starts at or past the end of the data. It
            	// sets the cursor from the entry count of the row before.
            	if((canvas.row+canvas.page)*7 >= canvas.rangeLength && canvas.rangeLength != 0) {
            		canvas.cursor = canvas.rangeLength-((canvas.row+canvas.page-1)*7);
            	}
            	canvas.playSound("/sound/menu_move.wav", false, 1);
            	canvas.busy = true;
        	}
        }else if (keyCode == -7) { // right soft key
        	canvas.finished = false;
        	if(canvas.phase == 0) {
        		if(canvas.pendingCount == 14) {
        			canvas.cursor = 1;
        			// dragX and dragY hold the choice and row saved when mode 14 was entered at
        			// the item menu's select key. Restoring them here returns to that position,
        			// then clears them.
        			canvas.choice = canvas.dragX;
        			canvas.row = canvas.dragY;
        			canvas.page = 0;
        			canvas.dragX = 0;
        			canvas.dragY = 0;
        			canvas.pendingCount = 0;
        			canvas.defeatFlag = 14;
        		}else {
        			canvas.cursor = 1;
        			canvas.row = 0;
        			canvas.page = 0;
        			canvas.defeatFlag = 15;
        		}
        	}else {
        		canvas.phase = 0;
        	}
        	canvas.playSound("/sound/menu_select.wav", false, 1);
        	canvas.busy = true;
        }else if (keyCode == 42) { // '*'
        	// The use-item prompt (phase 1) is blocked in mode 14, and also when the range is
        	// empty.
        	if(canvas.pendingCount != 14) {
            	if(canvas.rangeLength != 0 && canvas.phase == 0) {
					canvas.finished = false;
					canvas.phase = 1;
					canvas.playSound("/sound/menu_select.wav", false, 1);
					canvas.busy = true;
            	}else {
					canvas.playSound("/sound/fail_item.wav", false, 1);
            	}
        	}
        }else if (keyCode == 35) { // '#'
        	canvas.cursor = 0;
			canvas.choice = 0;
			canvas.row = 0;
			canvas.page = 0;
			canvas.phase = 0;
			canvas.subState = 0;
			canvas.pendingCount = 0;
        	canvas.defeatFlag = 5;
			// The '#' key resets all menu state before advancing to GameData.startState, so no
			// leftover selection carries into that state.
			canvas.advanceTime(GameData.startState);
			canvas.busy = true;
        }else if (keyCode == 48) { // '0'
        	if(canvas.rangeLength != 0 && canvas.phase == 0 && canvas.choice != 0) {
				canvas.finished = false;
        		// subState saves mode 14 across the switch to 71. The item menu's soft keys copy
        		// it back into pendingCount on the way out.
        		if(canvas.pendingCount == 14) {
        			canvas.subState = 14;
				}
				canvas.pendingCount = 71;
        		canvas.defeatFlag = 72;
        		canvas.playSound("/sound/menu_select.wav", false, 1);
        		canvas.busy = true;
        	}
        }
    }

    public void handleItemMenuKey(int keyCode) {
        if (keyCode == -5) { // select
        	if(canvas.phase == 0) {
	        	// In mode 44, slot entries fill slots[] in order through speed. speed is advanced
	        	// only when canPair accepts, so a rejected pick leaves the slots unchanged.
	        	if(canvas.pendingCount == 44) {
	        		canvas.busy = false;
        			canvas.finished = false;
        			if(canvas.canPair(canvas.speed, canvas.rangeStart-1+canvas.page*7+canvas.row*7+canvas.cursor)) {
        				// The index is narrowed to a byte, so the flat index must fit the byte
        				// range.
        				canvas.slots[canvas.speed] = (byte)(canvas.rangeStart-1+canvas.page*7+canvas.row*7+canvas.cursor);
        				canvas.speed++;
        				canvas.playSound("/sound/menu_select.wav", false, 1);
        			}else {
        				canvas.playSound("/sound/fail_item.wav", false, 1);
        			}
	        		canvas.cursor = 1;
	        		canvas.choice = 0;
	        		canvas.row = 0;
	        		canvas.page = 0;
	        		canvas.pendingCount = 0;
	        		canvas.defeatFlag = 44;
	        		canvas.busy = true;
	        	}else if(canvas.pendingCount == 14) {
        			canvas.finished = false;
        			// sortItems runs before findItemRange so the range is computed over the sorted
        			// table.
        			canvas.sortItems();
        			// choice and row are saved into dragX and dragY first, because the lines below
        			// overwrite both.
        			canvas.findItemRange(1, canvas.row+1, canvas.choice);
        			canvas.dragX = (byte)canvas.choice;
        			canvas.dragY = (byte)canvas.row;
        			canvas.cursor = 0;
        			canvas.choice = 1;
        			canvas.row = 0;
        			canvas.page = 0;
        			canvas.phase = 0;
        			canvas.defeatFlag = 71;
        			canvas.playSound("/sound/menu_select.wav", false, 1);
        			canvas.busy = true;
	        	}else if(canvas.pendingCount == 71) {
	        		// Equipping from mode 71 is allowed only when it was entered from mode 14,
	        		// which the '0' key records in subState.
	        		if(canvas.subState == 14 && canvas.rangeLength != 0 && canvas.isEquippable(canvas.dragX, canvas.dragY, canvas.rangeStart-1+canvas.page*7+canvas.row*7+canvas.cursor)) {
	        			canvas.finished = false;
	        			canvas.choice = 0;
	        			canvas.phase = 0;
	        			canvas.defeatFlag = 50;
	        			canvas.playSound("/sound/menu_select.wav", false, 1);
	        			canvas.busy = true;
	        		}
	        	}
        	}else if(canvas.phase == 1) {
    			// Use Item
    			canvas.finished = false;
    			canvas.consumeItem((int) GameData.itemTable[canvas.rangeStart-1+canvas.page*7+canvas.row*7+canvas.cursor][0], true);
    			canvas.findItemRange(canvas.choice, 0, 0);
    			canvas.cursor = 0;
    			canvas.row = 0;
    			canvas.page = 0;
    			canvas.phase = 0;
        		// Unlike the menu handler, this also sets defeatFlag to 71 after an item is used.
        		canvas.defeatFlag = 71;
    			canvas.playSound("/sound/smeltely_fail.mid", false, 0);
    			canvas.busy = true;
	        }else if(canvas.phase == 2) {
    			canvas.finished = false;
    			canvas.phase = 0;
    			canvas.playSound("/sound/menu_select.wav", false, 1);
    			canvas.busy = true;
	        }
        }else if (keyCode == -3 || keyCode == -4) { // left / right
        	// In phase 0 the left and right keys do nothing here. In phases 1 and 2 they toggle
        	// between the two answers.
        	if(canvas.phase != 0) {
            	canvas.finished = false;
        		if(canvas.phase == 1) {
    				canvas.phase = 2;
            	}else {
    				canvas.phase = 1;
            	}
            	canvas.playSound("/sound/menu_move.wav", false, 1);
            	canvas.busy = true;
        	}
        }else if (keyCode == -7) { // right soft key
        	canvas.finished = false;
        	if(canvas.phase == 0) {
				if(canvas.pendingCount == 44) {
	    			// In mode 44 the cursor is stored into choice before being set to 2.
	    			canvas.choice = canvas.cursor;
					canvas.cursor = 2;            				
				}
				// Going back returns to the screen held in pendingCount and restores the mode
				// saved in subState, then clears it so it is not restored twice.
				canvas.defeatFlag = canvas.pendingCount;
            	canvas.pendingCount = canvas.subState;
            	canvas.subState = 0;
        	}else {
				canvas.phase = 0;
        	}
        	canvas.playSound("/sound/menu_select.wav", false, 1);
        	canvas.busy = true;
        }else if (keyCode == 48) { // '0'
        	if(canvas.phase == 0) {
				canvas.finished = false;
				if(canvas.pendingCount == 44) {
	    			canvas.choice = canvas.cursor;
					canvas.cursor = 2;            				
				}
				canvas.defeatFlag = canvas.pendingCount;
            	canvas.pendingCount = canvas.subState;
            	canvas.subState = 0;
	        	canvas.playSound("/sound/menu_select.wav", false, 1);
	        	canvas.busy = true;
        	}
        }else if (keyCode == 35) { // '#'
        	canvas.cursor = 0;
			canvas.choice = 0;
			canvas.row = 0;
			canvas.page = 0;
			canvas.phase = 0;
			canvas.subState = 0;
			canvas.pendingCount = 0;
        	canvas.defeatFlag = 5;
			canvas.advanceTime(GameData.startState);
			canvas.busy = true;
        }else if (keyCode == 42) { // '*'
        	// Use is offered only outside the nested mode 14 entry, and only in mode 71 with a
        	// non-empty range.
        	if(canvas.subState != 14) {
        		if(canvas.pendingCount == 71 && canvas.rangeLength != 0 && canvas.phase == 0) {
					canvas.finished = false;
					canvas.phase = 1;
					canvas.playSound("/sound/menu_select.wav", false, 1);
					canvas.busy = true;
        		}
        	}
        }
    }

    public void handleOptionKey(int keyCode) {
        if (keyCode == -5) { // select
            canvas.finished = false;
            if (canvas.cursor == 0) {
                canvas.cursor = 1;
            } else if (canvas.cursor == 1) {
                canvas.cursor = 0;
                canvas.pendingCount = 16;
                canvas.defeatFlag = 73;
            }
            canvas.playSound("/sound/menu_select.wav", false, 1);
            canvas.busy = true;
        } else if (keyCode == -3) { // left
            if (canvas.cursor == 0) {
                canvas.finished = false;
                canvas.defeatFlag = 15;
                canvas.playSound("/sound/menu_move.wav", false, 1);
                canvas.busy = true;
            }
        } else if (keyCode == -4) { // right
            if (canvas.cursor == 0) {
                canvas.finished = false;
                canvas.defeatFlag = 17;
                canvas.playSound("/sound/menu_move.wav", false, 1);
                canvas.busy = true;
            }
        } else if (keyCode == -1) { // up
            if (canvas.cursor == 1) {
                canvas.finished = false;
                // step back to the previous enabled entry, wrapping around
                do {
                    canvas.choice--;
                    if (canvas.choice < 0) canvas.choice = 2;
                } while (GameData.optionEnabled[canvas.choice] != 1);
                canvas.playSound("/sound/menu_move.wav", false, 1);
                canvas.busy = true;
            }
        } else if (keyCode == -2) { // down
            if (canvas.cursor == 0) {
                canvas.finished = false;
                canvas.cursor = 1;
                canvas.playSound("/sound/menu_select.wav", false, 1);
                canvas.busy = true;
            } else if (canvas.cursor == 1) {
                canvas.finished = false;
                // step forward to the next enabled entry, wrapping around
                do {
                    canvas.choice++;
                    if (canvas.choice > 2) canvas.choice = 0;
                } while (GameData.optionEnabled[canvas.choice] != 1);
                canvas.playSound("/sound/menu_move.wav", false, 1);
                canvas.busy = true;
            }
        } else if (keyCode == -7) { // right soft key
            if (canvas.cursor == 0) {
                canvas.finished = false;
                canvas.cursor = 0;
                canvas.choice = 0;
                canvas.defeatFlag = 5;
                canvas.advanceTime(GameData.startState);
                canvas.busy = true;
            } else if (canvas.cursor == 1) {
                canvas.finished = false;
                canvas.cursor = 0;
                canvas.choice = 0;
                canvas.playSound("/sound/menu_select.wav", false, 1);
                canvas.busy = true;
            }
        } else if (keyCode == 35) { // '#'
            canvas.cursor = 0;
            canvas.choice = 0;
            canvas.defeatFlag = 5;
            canvas.advanceTime(GameData.startState);
            canvas.busy = true;
        }
    }

    public void handleStorageKey(int keyCode) {
        if (keyCode == -5) { // select
            if (canvas.cursor == 0) {
                canvas.finished = false;
                // Each equipTable row holds triples per slot: [3k] marks presence, [3k+1] is the
                // level and [3k+2] is progress. Here k is row+page.
                if (GameData.equipTable[canvas.choice][3 * (canvas.row + canvas.page)] == 0) {
                    canvas.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    canvas.cursor = 1;
                    canvas.playSound("/sound/menu_select.wav", false, 1);
                }
                canvas.busy = true;
            } else if (canvas.cursor == 1) {
                canvas.finished = false;
                if (GameData.equipTable[canvas.choice][3 * (canvas.row + canvas.page)] == 0
                        || GameData.potionCounts[canvas.choice] <= 0
                        || GameData.equipTable[canvas.choice][3 * (canvas.row + canvas.page) + 1]
                           >= (canvas.choice == 0 ? 7 : 6)) {
                    canvas.playSound("/sound/fail_item.wav", false, 1);
                } else {
                    // Each potion adds one progress point. When progress exceeds the level, the
                    // level goes up and progress resets to 0. Example: level 2 needs 3 potions to
                    // reach level 3.
                    GameData.equipTable[canvas.choice][3 * (canvas.row + canvas.page) + 2]++;
                    GameData.potionCounts[canvas.choice]--;
                    if (GameData.equipTable[canvas.choice][3 * (canvas.row + canvas.page) + 1]
                            < GameData.equipTable[canvas.choice][3 * (canvas.row + canvas.page) + 2]) {
                        GameData.equipTable[canvas.choice][3 * (canvas.row + canvas.page) + 1]++;
                        GameData.equipTable[canvas.choice][3 * (canvas.row + canvas.page) + 2] = 0;
                        canvas.playSound("/sound/logo.wav", false, 1);
                    } else {
                        canvas.playSound("/sound/use_potion.wav", false, 1);
                    }
                }
                canvas.busy = true;
            }
        } else if (keyCode == -1) { // up
            if (canvas.cursor == 0) {
                canvas.finished = false;
                if (canvas.row > 0) {
                    canvas.row--;
                } else {
                    canvas.page--;
                    if (canvas.page < 0) canvas.page = 0;
                }
                canvas.playSound("/sound/menu_move.wav", false, 1);
                canvas.busy = true;
            }
        } else if (keyCode == -2) { // down
            if (canvas.cursor == 0) {
                canvas.finished = false;
                if (canvas.row < 2) {
                    canvas.row++;
                } else {
                    canvas.page++;
                    // Choice 0 has at most 5 rows (page up to 1), and the other choices have 6
                    // (page up to 2).
                    if (canvas.choice == 0 && canvas.page > 1) canvas.page = 1;
                    else if (canvas.choice != 0 && canvas.page > 2) canvas.page = 2;
                }
                canvas.playSound("/sound/menu_move.wav", false, 1);
                canvas.busy = true;
            }
        } else if (keyCode == -7) { // right soft key
            if (canvas.cursor == 0) {
                canvas.finished = false;
                canvas.cursor = 1;
                canvas.row = 0;
                canvas.page = 0;
                canvas.defeatFlag = canvas.pendingCount;
                canvas.pendingCount = 0;
                canvas.playSound("/sound/menu_select.wav", false, 1);
                canvas.busy = true;
            } else if (canvas.cursor == 1) {
                canvas.finished = false;
                canvas.cursor = 0;
                canvas.playSound("/sound/menu_select.wav", false, 1);
                canvas.busy = true;
            }
        } else if (keyCode == 35) { // '#'
            canvas.cursor = 0;
            canvas.choice = 0;
            canvas.row = 0;
            canvas.page = 0;
            // '#' goes back to where the storage screen was opened from: 16 for the option screen,
            // 25 for the other caller.
            if (canvas.pendingCount == 16) {
                canvas.defeatFlag = 5;
                canvas.advanceTime(GameData.startState);
            } else if (canvas.pendingCount == 25) {
                canvas.defeatFlag = 25;
                canvas.playSound("/sound/menu_select.wav", false, 1);
            }
            canvas.pendingCount = 0;
            canvas.busy = true;
        }
    }

}

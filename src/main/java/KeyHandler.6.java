public class KeyHandler {
  Battle game;

  public void handleEquipKey(int keyCode) {
      if (keyCode == -5) {
         game.finished = false;
         if (game.phase2 == 0) {
            game.phase2 = 1;
            game.selected = game.classes[0];
            game.playSound("/sound/menu_select.wav", false, 1);
         } else if (game.phase2 == 1) {
            // Reordering is only allowed with more than one active slot; with a single slot, the
            // fail sound plays instead.
            if (game.countActiveSlots() > 1) {
               // 99 in codes[0] means no position is held. The first confirm holds the selected
               // position, and the second confirm drops it.
               if (game.codes[0] == 99) {
                  game.codes[0] = (byte)game.selected;
               } else if (game.codes[0] != 99) {
                  game.codes[0] = 99;
                  game.codes[1] = 99;
               }

               game.playSound("/sound/menu_select.wav", false, 1);
            } else {
               game.playSound("/sound/fail_item.wav", false, 1);
            }
         } else if (game.phase2 == 2 || game.phase2 == 3) {
            if (game.toggled == 0) {
               game.toggled = 1;
               game.playSound("/sound/menu_select.wav", false, 1);
            } else {
               // In item mode phase2 2 or 3 maps to column 0 or 1 of itemTable for the character
               // at the selected position; the confirmed itemIndex is written there.
               GameState.itemTable[game.activeOrder[game.selected]][game.phase2 - 2] = (byte)game.itemIndex;
               game.toggled = 0;
               game.playSound("/sound/use_item.wav", false, 1);
            }
         }

         game.busy = true;
      } else if (keyCode != -3 && keyCode != -4) {
         if (keyCode == -1) {
            if (game.toggled != 0 || game.phase2 <= 0) {
               return;
            }

            game.finished = false;
            // Up cycles item modes 3, 2, 1 and then back to 3; it never returns to mode 0. A held
            // position (codes) is cleared on every mode change.
            --game.phase2;
            if (game.phase2 < 1) {
               game.phase2 = 3;
            }

            if (game.phase2 != 1) {
               game.itemIndex = GameState.itemTable[game.activeOrder[game.selected]][game.phase2 - 2];
            }

            game.codes[0] = 99;
            game.codes[1] = 99;
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         } else if (keyCode == -2) {
            if (game.toggled != 0) {
               return;
            }

            game.finished = false;
            if (game.phase2 == 0) {
               game.phase2 = 1;
               game.selected = game.classes[0];
               game.playSound("/sound/menu_select.wav", false, 1);
            } else {
               ++game.phase2;
               if (game.phase2 > 3) {
                  game.phase2 = 1;
               }

               if (game.phase2 != 1) {
                  game.itemIndex = GameState.itemTable[game.activeOrder[game.selected]][game.phase2 - 2];
               }

               game.codes[0] = 99;
               game.codes[1] = 99;
               game.playSound("/sound/menu_move.wav", false, 1);
            }

            game.busy = true;
         } else if (keyCode == -7) {
            if (game.phase2 == 0) {
               game.finished = false;
               game.phase2 = 0;
               game.selected = 0;
               game.toggled = 0;
               game.itemIndex = 0;
               game.codes[0] = 99;
               game.codes[1] = 99;
               game.defeatFlag = 5;
               game.advanceState(GameState.mainScene);
               game.busy = true;
            } else if (game.phase2 == 1) {
               game.finished = false;
               if (game.codes[0] != 99) {
                  game.codes[0] = 99;
                  game.codes[1] = 99;
               } else {
                  game.phase2 = 0;
                  game.selected = 0;
               }

               game.playSound("/sound/menu_select.wav", false, 1);
               game.busy = true;
            } else if (game.phase2 == 2 || game.phase2 == 3) {
               game.finished = false;
               if (game.toggled == 0) {
                  game.phase2 = 0;
                  game.selected = 0;
                  game.itemIndex = 0;
               } else {
                  game.toggled = 0;
                  game.itemIndex = GameState.itemTable[game.activeOrder[game.selected]][game.phase2 - 2];
               }

               game.codes[0] = 99;
               game.codes[1] = 99;
               game.playSound("/sound/menu_select.wav", false, 1);
               game.busy = true;
            }
         } else if (keyCode == 35) {
            game.phase2 = 0;
            game.selected = 0;
            game.toggled = 0;
            game.itemIndex = 0;
            game.codes[0] = 99;
            game.codes[1] = 99;
            game.defeatFlag = 5;
            game.advanceState(GameState.mainScene);
            game.busy = true;
         }
      } else if (game.phase2 == 0) {
         game.finished = false;
         // In the top phase, left and right only set a transition request: 16 for left, 18 for
         // right. Right also clears tick2.
         game.defeatFlag = keyCode == -3 ? 16 : 18;
         if (game.defeatFlag == 18) {
            game.tick2 = false;
         }

         game.playSound("/sound/menu_move.wav", false, 1);
         game.busy = true;
      } else {
         if (game.phase2 == 1) {
            game.finished = false;
            if (game.codes[0] == 99) {
               // The loop skips positions whose slot is not enabled. It never ends if no slot at
               // any of the three positions has slotEnabled 1.
               do {
                  if (keyCode == -3) {
                     ++game.selected;
                     if (game.selected > 2) {
                        game.selected = 0;
                     }
                  } else {
                     --game.selected;
                     if (game.selected < 0) {
                        game.selected = 2;
                     }
                  }
               } while(GameState.slotEnabled[game.activeOrder[game.selected]] != 1);
            } else {
               if (keyCode == -3) {
                  ++game.selected;
                  // While a position is held, movement wraps over the active slot count only, not
                  // over all three positions.
                  if (game.selected >= game.countActiveSlots()) {
                     game.selected = 0;
                  }
               } else {
                  --game.selected;
                  if (game.selected < 0) {
                     game.selected = game.countActiveSlots() - 1;
                  }
               }

               // swap the two chosen positions in the active order
               game.codes[1] = (byte)game.selected;
               // Positions codes[0] and codes[1] are swapped in activeOrder, and each slot's
               // offset in slotState[..][2] travels with the position, not the slot.
               byte movedSlot = game.activeOrder[game.codes[0]];
               // The offset is saved before it is overwritten, because line 187 replaces it with
               // the other position's offset.
               int savedOffset = game.slotState[game.activeOrder[game.codes[0]]][2];
               // A slot whose state [0] is 7 does not keep its stored offset; it takes the fixed
               // offset for its position instead: 60 for position 0, 25 for 1, -10 for 2.
               if (game.slotState[movedSlot][0] == 7) {
                  if (game.codes[0] == 0) {
                     savedOffset = 60;
                  } else if (game.codes[0] == 1) {
                     savedOffset = 25;
                  } else if (game.codes[0] == 2) {
                     savedOffset = -10;
                  }
               }

               game.slotState[movedSlot][2] = game.slotState[game.activeOrder[game.codes[1]]][2];
               game.activeOrder[game.codes[0]] = game.activeOrder[game.codes[1]];
               // The same fixed-offset rule applies to the slot coming from the second position,
               // checked after activeOrder has been partly updated.
               if (game.slotState[game.activeOrder[game.codes[1]]][0] == 7) {
                  if (game.codes[1] == 0) {
                     game.slotState[movedSlot][2] = 60;
                  } else if (game.codes[1] == 1) {
                     game.slotState[movedSlot][2] = 25;
                  } else if (game.codes[1] == 2) {
                     game.slotState[movedSlot][2] = -10;
                  }
               }

               game.slotState[game.activeOrder[game.codes[1]]][2] = savedOffset;
               game.activeOrder[game.codes[1]] = movedSlot;

               // classes is rebuilt as the inverse of activeOrder: classes[slot id] gives that
               // slot's position. For example, activeOrder {2,0,1} yields classes {1,2,0}.
               for(int slot = 0; slot < 3; ++slot) {
                  if (game.activeOrder[slot] == 0) {
                     game.classes[0] = (byte)slot;
                  } else if (game.activeOrder[slot] == 1) {
                     game.classes[1] = (byte)slot;
                  } else if (game.activeOrder[slot] == 2) {
                     game.classes[2] = (byte)slot;
                  }
               }

               // The current slot is moved to the fixed offset of its new position. advanceTime is
               // given the difference; for example, at 25 moving to position 0 gives 60 - 25 = 35.
               game.lastIndex = game.classes[game.current];
               if (game.lastIndex == 0) {
                  savedOffset = 60 - game.slotState[game.current][2];
                  game.advanceTime(savedOffset);
                  game.slotState[game.current][2] += savedOffset;
               } else if (game.lastIndex == 1) {
                  savedOffset = 25 - game.slotState[game.current][2];
                  game.advanceTime(savedOffset);
                  game.slotState[game.current][2] += savedOffset;
               } else if (game.lastIndex == 2) {
                  savedOffset = -10 - game.slotState[game.current][2];
                  game.advanceTime(savedOffset);
                  game.slotState[game.current][2] += savedOffset;
               }

               // The moved position becomes the new anchor, so further moves keep carrying the
               // same slot along.
               game.codes[0] = (byte)game.selected;
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         } else if (game.phase2 == 2 || game.phase2 == 3) {
            game.finished = false;
            if (game.toggled == 0) {
               do {
                  if (keyCode == -3) {
                     ++game.selected;
                     if (game.selected > 2) {
                        game.selected = 0;
                     }
                  } else {
                     --game.selected;
                     if (game.selected < 0) {
                        game.selected = 2;
                     }
                  }
               } while(GameState.slotEnabled[game.activeOrder[game.selected]] != 1);

               game.itemIndex = GameState.itemTable[game.activeOrder[game.selected]][game.phase2 - 2];
            } else if (keyCode == -3) {
               // Left lowers itemIndex and right raises it, the reverse of the position keys
               // above, and the index stops at 0 rather than wrapping.
               --game.itemIndex;
               if (game.itemIndex < 0) {
                  game.itemIndex = 0;
               }
            } else {
               ++game.itemIndex;
               // Slot 0 allows item indices up to 4 and other slots up to 5. A step is undone when
               // the flag for the new index is 0; the flags are strided by 3 per index.
               if (game.activeOrder[game.selected] == 0 && game.itemIndex > 4) {
                  game.itemIndex = 4;
               } else if (game.activeOrder[game.selected] != 0 && game.itemIndex > 5) {
                  game.itemIndex = 5;
               }

               if (GameState.itemFlags[game.activeOrder[game.selected]][(game.itemIndex - 1) * 3] == 0) {
                  --game.itemIndex;
               }
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      }

   }

   public void handleMainMenuKey(int keyCode) {
      if (keyCode == -5) {
         if (game.phase2 == 0) {
            game.finished = false;
            game.phase2 = 1;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
         } else if (game.phase2 == 1) {
            game.finished = false;
            game.phase2 = 0;
            game.selected = 0;
            game.toggled = 0;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -3) {
         if (game.phase2 == 0) {
            game.finished = false;
            game.defeatFlag = 17;
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         } else if (game.phase2 == 1) {
            game.finished = false;
            int count = 0;

            for(int index = 0; index < GameState.slotCounts.length; ++index) {
               if (GameState.slotCounts[index] != 0) {
                  ++count;
               }
            }

            --game.selected;
            // With at most 5 non-empty slots the list wraps over count. With more than 5, toggled
            // selects the page: page 0 holds 5 entries, and page 1 holds count % 5 entries.
            if (count <= 5) {
               if (game.selected < 0) {
                  game.selected = count - 1;
               }
            } else if (game.toggled == 0) {
               if (game.selected < 0) {
                  game.selected = 4;
               }
            } else if (game.selected < 0) {
               // count % 5 is 0 when count is a multiple of 5, so on page 1 the wrap target
               // becomes -1.
               game.selected = count % 5 - 1;
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -4) {
         if (game.phase2 == 0) {
            game.finished = false;
            game.defeatFlag = 19;
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         } else if (game.phase2 == 1) {
            game.finished = false;
            int count = 0;

            for(int index = 0; index < GameState.slotCounts.length; ++index) {
               if (GameState.slotCounts[index] != 0) {
                  ++count;
               }
            }

            ++game.selected;
            if (count <= 5) {
               if (game.selected > count - 1) {
                  game.selected = 0;
               }
            } else if (game.toggled == 0) {
               if (game.selected > 4) {
                  game.selected = 0;
               }
            } else if (game.selected > count % 5 - 1) {
               game.selected = 0;
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -1) {
         if (game.phase2 == 1) {
            game.finished = false;
            int count = 0;

            for(int index = 0; index < GameState.slotCounts.length; ++index) {
               if (GameState.slotCounts[index] != 0) {
                  ++count;
               }
            }

            if (count > 5) {
               game.toggled = 0;
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -2) {
         if (game.phase2 == 0) {
            game.finished = false;
            game.phase2 = 1;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
         } else if (game.phase2 == 1) {
            game.finished = false;
            int count = 0;

            for(int index = 0; index < GameState.slotCounts.length; ++index) {
               if (GameState.slotCounts[index] != 0) {
                  ++count;
               }
            }

            if (count > 5) {
               game.toggled = 1;
               // Switching to page 1 clamps the selection into the shorter page. For example, with
               // count 7, page 1 has 2 entries, so selection is clamped to at most 1.
               if (game.selected > count % 5 - 1) {
                  game.selected = count % 5 - 1;
               }
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -7) {
         if (game.phase2 == 0) {
            game.finished = false;
            game.phase2 = 0;
            game.selected = 0;
            game.defeatFlag = 5;
            game.advanceState(GameState.mainScene);
            game.busy = true;
         } else if (game.phase2 == 1) {
            game.finished = false;
            game.phase2 = 0;
            game.selected = 0;
            game.toggled = 0;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == 48 && game.pendingCount == 5) {
         game.phase2 = 0;
         game.selected = 0;
         game.toggled = 0;
         game.defeatFlag = 5;
         game.advanceState(GameState.mainScene);
         game.busy = true;
         game.pendingCount = 18;
      }

   }

   public void handleSubmenuKey(int keyCode) {
      if (keyCode == -5) {
         game.finished = false;
         if (game.phase2 == 0) {
            game.phase2 = 1;
         } else if (game.phase2 == 1) {
            switch(game.selected) {
            case 0:
               game.phase2 = 0;
               game.defeatFlag = 51;
               break;
            case 1:
               game.phase2 = 0;
               game.selected = 0;
               game.dialogText = null;
               game.dialogText = game.dice.loadText("explain");
               // the two characters before the last '$' hold the page count
               game.dialogIndex = Integer.parseInt(game.dialogText.substring(game.dialogText.lastIndexOf(36) - 2, game.dialogText.lastIndexOf(36)).trim());
               game.pendingCount = 19;
               game.defeatFlag = 35;
               break;
            case 2:
               game.selected = 0;
               game.pendingCount = 19;
               game.defeatFlag = 36;
               break;
            case 3:
               game.selected = 0;
               game.defeatFlag = 54;
            }
         }

         game.playSound("/sound/menu_select.wav", false, 1);
         game.busy = true;
      } else if (keyCode == -3) {
         if (game.phase2 == 0) {
            game.finished = false;
            game.tick2 = false;
            game.defeatFlag = 18;
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -4) {
         if (game.phase2 == 0) {
            game.finished = false;
            game.defeatFlag = 13;
            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -1) {
         if (game.phase2 == 1) {
            game.finished = false;
            --game.selected;
            if (game.selected < 0) {
               game.selected = 3;
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -2) {
         if (game.phase2 == 0) {
            game.finished = false;
            game.phase2 = 1;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
         } else if (game.phase2 == 1) {
            game.finished = false;
            ++game.selected;
            if (game.selected > 3) {
               game.selected = 0;
            }

            game.playSound("/sound/menu_move.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == -7) {
         if (game.phase2 == 0) {
            game.phase2 = 0;
            game.selected = 0;
            game.defeatFlag = 5;
            game.advanceState(GameState.mainScene);
            game.busy = true;
         } else if (game.phase2 == 1) {
            game.finished = false;
            game.phase2 = 0;
            game.selected = 0;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
         }
      } else if (keyCode == 35 && game.pendingCount == 5) {
         game.phase2 = 0;
         game.selected = 0;
         game.defeatFlag = 5;
         game.advanceState(GameState.mainScene);
         game.busy = true;
         game.pendingCount = 19;
      }

   }

   public void handleItemUseKey(int keyCode) {
      if (keyCode == -5) {
         game.finished = false;
         // The item index is rangeStart - 1 + (itemIndex + toggled) * 7 + phase2. For example,
         // rangeStart 1 with itemIndex 2, toggled 0 and phase2 3 gives index 17.
         if (game.canUseSlot(game.selected, game.rangeStart - 1 + game.itemIndex * 7 + game.toggled * 7 + game.phase2)) {
            // When the item's count field is 1 or less, this use empties it. The list is then
            // sorted and re-ranged, and the menu is left. With a larger count the menu stays open.
            if (GameState.itemData[game.rangeStart - 1 + game.itemIndex * 7 + game.toggled * 7 + game.phase2][1] <= 1) {
               game.useSlotItem(game.selected, 0, game.rangeStart - 1 + game.itemIndex * 7 + game.toggled * 7 + game.phase2);
               game.sortItems();
               game.findItemRange(0, 0, 0);
               game.phase2 = 0;
               game.selected = 0;
               game.toggled = 0;
               game.itemIndex = 0;
               // pendingCount 90 marks entry from a flow that returns to transition 90 instead of
               // 71, and it is cleared on leaving.
               if (game.pendingCount == 90) {
                  game.defeatFlag = 90;
                  game.pendingCount = 0;
               } else {
                  game.phase = 0;
                  game.defeatFlag = 71;
               }
            } else {
               game.useSlotItem(game.selected, 0, game.rangeStart - 1 + game.itemIndex * 7 + game.toggled * 7 + game.phase2);
            }

            game.playSound("/sound/use_potion.wav", false, 1);
         } else {
            game.playSound("/sound/fail_item.wav", false, 1);
         }

         game.busy = true;
      } else if (keyCode == -1) {
         game.finished = false;

         // Here selected indexes slots directly, not through activeOrder. The loop needs at least
         // one enabled slot to end.
         do {
            --game.selected;
            if (game.selected < 0) {
               game.selected = 2;
            }
         } while(GameState.slotEnabled[game.selected] != 1);

         game.playSound("/sound/menu_move.wav", false, 1);
         game.busy = true;
      } else if (keyCode == -2) {
         game.finished = false;

         do {
            ++game.selected;
            if (game.selected > 2) {
               game.selected = 0;
            }
         } while(GameState.slotEnabled[game.selected] != 1);

         game.playSound("/sound/menu_move.wav", false, 1);
         game.busy = true;
      } else if (keyCode == -7) {
         game.finished = false;
         game.selected = 0;
         if (game.pendingCount == 90) {
            game.defeatFlag = 90;
            game.pendingCount = 0;
         } else {
            game.phase = 0;
            game.defeatFlag = 71;
         }

         game.playSound("/sound/menu_select.wav", false, 1);
         game.busy = true;
      } else if (keyCode == 35) {
         game.phase2 = 0;
         game.selected = 0;
         game.toggled = 0;
         game.itemIndex = 0;
         game.phase = 0;
         if (game.pendingCount == 90) {
            game.subState = 0;
            game.pendingCount = 0;
            game.defeatFlag = 63;
            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
            game.finished = true;
         } else {
            game.subState = 0;
            game.pendingCount = 0;
            game.defeatFlag = 5;
            game.advanceState(GameState.mainScene);
            game.busy = true;
         }
      }

   }

   public void handleConfirmKey(int keyCode) {
      // Confirm applies only on choice 0 and changes it to 1. Key -6 always leaves with transition
      // 15.
      if (keyCode == -5 && game.selected == 0) {
         game.selected = 1;
         game.phase = 0;
         game.busy = true;
      } else if (keyCode == -6) {
         game.playSound("/sound/menu_select.wav", false, 1);
         game.phase2 = 1;
         game.selected = 0;
         game.defeatFlag = 15;
         game.busy = true;
      }

   }

   public void handleOptionToggleKey(int keyCode) {
      if (keyCode == -5) {
         game.finished = false;
         if (game.phase2 == 0) {
            game.phase2 = 1;
            game.playSound("/sound/menu_select.wav", false, 1);
         } else if (game.phase2 == 1) {
            game.dice.clearOptions();
            // In mode 1, all three options are written as 2 regardless of optionValue. Otherwise
            // the toggled 0 or 1 value is written to all three.
            if (game.mode == 1) {
               game.dice.writeFirstOption((short)2);
               game.dice.writeSecondOption((short)2);
               game.dice.writeThirdOption((short)2);
            } else {
               game.dice.writeFirstOption((short)game.optionValue);
               game.dice.writeSecondOption((short)game.optionValue);
               game.dice.writeThirdOption((short)game.optionValue);
            }

            game.phase2 = 0;
            game.playSound("/sound/use_item.wav", false, 1);
         }

         game.busy = true;
      } else if (keyCode != -1 && keyCode != -2) {
         if (keyCode == -7) {
            game.finished = false;
            if (game.phase2 == 0) {
               game.phase2 = 1;
               game.selected = 0;
               game.defeatFlag = 19;
            } else if (game.phase2 == 1) {
               game.phase2 = 0;
            }

            game.playSound("/sound/menu_select.wav", false, 1);
            game.busy = true;
         } else if (keyCode == 35) {
            game.phase2 = 0;
            game.selected = 0;
            game.defeatFlag = 5;
            game.advanceState(GameState.mainScene);
            game.busy = true;
         }
      } else if (game.phase2 == 0 && game.mode == 0) {
         game.finished = false;
         if (game.optionValue == 0) {
            game.optionValue = 1;
         } else {
            game.optionValue = 0;
         }

         game.playSound("/sound/menu_move.wav", false, 1);
         game.busy = true;
      }

   }

   public void handleStageIntroKey(int keyCode) {
      if (keyCode == -5) {
         // Confirm advances the intro only on these stages; on other stages the key is ignored.
         if (game.stage != 1 && game.stage != 6 && game.stage != 13 && game.stage != 18 && game.stage != 20 && game.stage != 23) {
            return;
         }

         game.busy = false;
         game.finished = false;
         ++game.phase;
         // When the page counter reaches dialogIndex, the stage advances. Stages 2 and 7 then
         // rebuild all three units at x 170, 200 and 230 with equal params 8 and 12, and stages 2,
         // 7, 14 and 19 set slot 0's state.
         if (game.phase >= game.dialogIndex) {
            game.stageTimer = 0;
            ++game.stage;
            if (game.stage == 2) {
               game.units[0] = new Sprite(4, 0, 0);
               game.units[0].params[2] = 170;
               game.units[0].params[8] = 80;
               game.units[0].params[12] = 80;
               game.units[1] = new Sprite(1, 1, 0);
               game.units[1].params[2] = 200;
               game.units[1].params[8] = 80;
               game.units[1].params[12] = 80;
               game.units[2] = new Sprite(13, 2, 0);
               game.units[2].params[2] = 230;
               game.units[2].params[8] = 80;
               game.units[2].params[12] = 80;
               game.slotState[0][0] = 1;
               game.slotState[0][4] = 0;
            } else if (game.stage == 7) {
               game.units[0] = new Sprite(16, 0, 0);
               game.units[0].params[2] = 170;
               game.units[0].params[8] = 100;
               game.units[0].params[12] = 100;
               game.units[1] = new Sprite(17, 1, 0);
               game.units[1].params[2] = 200;
               game.units[1].params[8] = 100;
               game.units[1].params[12] = 100;
               game.units[2] = new Sprite(18, 2, 0);
               game.units[2].params[2] = 230;
               game.units[2].params[8] = 100;
               game.units[2].params[12] = 100;
               game.slotState[0][0] = 1;
               game.slotState[0][4] = 0;
            } else if (game.stage == 14) {
               game.slotState[0][0] = 3;
               game.slotState[0][4] = 0;
            } else if (game.stage == 19) {
               game.slotState[0][0] = 2;
               game.slotState[0][4] = 0;
            }
         }

         game.busy = true;
      } else {
         if (game.stage == 25) {
            return;
         }

         // Key -7 skips straight to stage 25. Once on stage 25, further keys other than confirm
         // are ignored.
         if (keyCode == -7) {
            game.phase = 0;
            game.stageTimer = 0;
            game.stage = 25;
            return;
         }
      }

   }

}

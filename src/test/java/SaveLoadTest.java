import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class SaveLoadTest {

	Battle battle;

	/** Starts the MIDlet (again, keeping the record stores) and passes its intro to the main menu. */
	void toMainMenu(boolean again) throws Exception {
		battle = (again ? Host.restart() : Host.start()).screen.battle;
		Host.frames(150);
		Host.press(-5);
		assertEquals(3, battle.state);
	}

	/** Writes the three records of the game in GameState for slot, as the save screen does. */
	void save(int slot) {
		battle.source.clearBuffer();
		battle.source.saveStory((short) slot);
		battle.source.saveParty((short) slot);
		battle.source.saveItems((short) slot);
	}

	/** From the field: the field menu, its system page (19) and the save screen (51). */
	void openSaveScreen() {
		Host.press(-6);
		Host.press(-3);
		Host.press(-5);
		Host.press(-5);
		assertEquals(51, battle.state);
	}

	/** Everything a save record holds. */
	static String game() {
		StringBuffer s = new StringBuffer();
		s.append(GameState.chapter).append(' ').append(GameState.step).append(' ').append(GameState.area).append(' ')
				.append(GameState.mapGroup).append(' ').append(GameState.doorCode).append(' ').append(GameState.playerX)
				.append(' ').append(GameState.playerY).append(' ').append(GameState.viewX).append(' ')
				.append(GameState.viewY).append(' ').append(GameState.offsetX).append(' ').append(GameState.offsetY)
				.append(' ').append(GameState.gold).append(' ').append(GameState.turn);
		Object[] arrays = {GameState.flags, GameState.quests, GameState.level, GameState.exp, GameState.hp,
				GameState.baseHp, GameState.mana, GameState.baseMp, GameState.strength, GameState.magic,
				GameState.skillPoints, GameState.partyFlags, GameState.charFlags, GameState.inventory,
				GameState.skills, GameState.hotKeySkills};
		for (int i = 0; i < arrays.length; i++) {
			s.append(' ').append(java.util.Arrays.deepToString(new Object[] {arrays[i]}));
		}
		return s.toString();
	}

	@Test
	public void aGameSavedFromTheFieldMenuIsContinuedFromTheMainMenuAfterARestart() throws Exception {
		toMainMenu(false);
		// a new game (30, 101) played to the first map: two steps down, saved to slot 1
		Host.press(-5);
		Host.press(-5);
		Host.press(-5);
		// -7 skips each tutorial page; at step 15 fire takes the skip.
		for (int i = 0; i < 300 && battle.state != 5; i++) {
			Host.press(battle.state == 104 && battle.scriptStep != 15 ? -7 : -5);
		}
		// Two steps down move the hero from row 19 to 21, so the saved game differs from a new
		// game's start.
		Host.press(-2);
		Host.press(-2);
		openSaveScreen();
		// One -2 moves the slot cursor from 0 to 1, so the save lands in slot 1.
		Host.press(-2);
		Host.press(-5);
		Host.press(-5);
		assertEquals(1, battle.saveSlot);
		String saved = game();
		// quit, start again: the loaded game must replace every field the JVM still holds
		toMainMenu(true);
		// fill() makes every field differ from the save, so a field the load leaves out fails the
		// comparison.
		fill();
		Host.press(-5);
		Host.press(-5);
		assertEquals(101, battle.state);
		Host.press(-5);
		assertEquals(32, battle.state);
		// slot 0 is empty: refused
		Host.press(-5);
		assertEquals(37, battle.state);
		// Fire closes the refusal, -2 moves to slot 1, and fire loads it.
		Host.press(-5);
		Host.press(-2);
		Host.press(-5);
		assertEquals(5, battle.state);
		assertEquals(saved, game());
		assertEquals(8, GameState.playerX);
		assertEquals(21, GameState.playerY);
		// The loaded area's map is read as well, not only the record.
		assertEquals(49, battle.tileMap.length);
	}

	/** Every field of the record set unlike a new game's. */
	static void fill() {
		GameState.chapter = 3;
		GameState.step = 5;
		GameState.area = 12;
		GameState.mapGroup = 1;
		GameState.doorCode = 93;
		GameState.playerX = 10;
		GameState.playerY = 11;
		GameState.viewX = 3;
		GameState.viewY = 4;
		GameState.offsetX = -2;
		GameState.offsetY = 6;
		GameState.gold = 123456;
		GameState.turn = 99999L;
		for (int i = 0; i < GameState.flags.length; i++) {
			GameState.flags[i] = (byte) i;
		}
		for (int i = 0; i < GameState.quests.length; i++) {
			GameState.quests[i] = (byte) (i + 1);
		}
		for (int c = 0; c < 3; c++) {
			GameState.level[c] = (byte) (5 + c);
			GameState.exp[c] = 1000 + c;
			GameState.hp[c] = (short) (100 + c);
			GameState.baseHp[c] = (short) (200 + c);
			GameState.mana[c] = (short) (300 + c);
			GameState.baseMp[c] = (short) (400 + c);
			GameState.strength[c] = (short) (10 + c);
			GameState.magic[c] = (short) (20 + c);
			GameState.skillPoints[c] = (byte) (30 + c);
			GameState.partyFlags[c] = 1;
			GameState.charFlags[c] = (byte) (40 + c);
			for (int k = 0; k < GameState.skills[c].length; k++) {
				GameState.skills[c][k] = (byte) (c + k + 1);
			}
			GameState.hotKeySkills[c][0] = (byte) (c + 1);
			GameState.hotKeySkills[c][1] = (byte) (c + 2);
		}
		for (int r = 0; r < GameState.inventory.length; r++) {
			// Each byte gets r + k, so no two rows or columns hold the same values, and a shifted
			// or swapped copy is caught.
			for (int k = 0; k < 20; k++) {
				GameState.inventory[r][k] = (byte) (r + k);
			}
		}
	}

	@Test
	public void aSaveRecordHoldsTheGameAndLoadingRestoresIt() throws Exception {
		battle = Host.start().screen.battle;
		fill();
		String saved = game();
		save(1);
		// Slot 1's record is game_data_11. Its byte 8 is the first member's level, which fill()
		// set to 5.
		assertEquals(5, battle.source.readRecord("game_data_11")[8]);
		// initNewGame resets the fields, so the load has to bring each one back.
		battle.initNewGame();
		battle.source.loadGame(0, 1);
		assertEquals(saved, game());
		// mode 1 has its one record, whatever the slot
		GameState.gold = 5;
		save(2);
		GameState.gold = 6;
		battle.source.loadGame(1, 0);
		assertEquals(5, GameState.gold);
		// an empty slot leaves the game as it is
		battle.source.loadGame(0, 0);
		assertEquals(5, GameState.gold);
	}

	@Test
	public void byte8OfThePartyRecordMarksAUsedSlot() throws Exception {
		toMainMenu(false);
		// a record whose byte 8 (the first member's level) is 0 holds no game
		GameState.mapGroup = 2;
		GameState.level[0] = 0;
		GameState.gold = 5;
		save(0);
		GameState.gold = 6;
		// With level 0 the slot reads as empty, so gold stays at 6.
		battle.source.loadGame(0, 0);
		assertEquals(6, GameState.gold);
		Host.press(-5);
		Host.press(-5);
		assertEquals(101, battle.state);
		// the new game is offered first, continuing is refused
		assertEquals(1, battle.phase2);
		Host.press(-1);
		Host.press(-5);
		Host.press(-5);
		assertEquals(37, battle.state);
		// At level 1 the same slot counts as used. Loading it brings back the 6 saved with it, not
		// the 7 set after.
		GameState.level[0] = 1;
		save(0);
		GameState.gold = 7;
		Host.press(-5);
		Host.press(-5);
		assertEquals(5, battle.state);
		assertEquals(6, GameState.gold);
	}

	@Test
	public void mode1FallsBackToMode0WhileProgressIs0AndOtherwiseKeepsItsOneRecord() throws Exception {
		// the start's intro unlocks nothing: mode 1 is refused
		toMainMenu(false);
		Host.press(-5);
		Host.press(-1);
		Host.press(-5);
		assertEquals(103, battle.state);
		assertEquals(0, battle.playMode);
		Host.press(-5);
		assertEquals(30, battle.state);
		// the ending's unlock, kept with the options, and a mode-1 game saved before
		GameState.mode1Unlocked = 1;
		battle.source.saveSettings();
		GameState.mapGroup = 2;
		GameState.playerX = 8;
		GameState.playerY = 21;
		GameState.level[0] = 3;
		GameState.gold = 4321;
		save(2);
		toMainMenu(true);
		// Gold is set to 0 so that only a load of the mode-1 record can bring back 4321.
		GameState.gold = 0;
		Host.press(-5);
		Host.press(-1);
		Host.press(-5);
		assertEquals(101, battle.state);
		assertEquals(1, battle.playMode);
		Host.press(-5);
		assertEquals(103, battle.state);
		Host.press(-5);
		Host.press(-5);
		assertEquals(5, battle.state);
		assertEquals(4321, GameState.gold);
		// its save screen writes the one record, whatever the slot
		Host.press(-1);
		openSaveScreen();
		Host.press(-2);
		Host.press(-5);
		Host.press(-5);
		// The -2 moved the cursor off slot 0, yet saveSlot stays 0.
		assertEquals(0, battle.saveSlot);
		GameState.playerY = 40;
		// The -1 before the save moved the hero from row 21 to 20. Loading with slot 1 brings back
		// that 20, and no mode-0 record is written.
		battle.source.loadGame(1, 1);
		assertEquals(20, GameState.playerY);
		assertNull(battle.source.readRecord("game_data_10"));
		assertNull(battle.source.readRecord("game_data_11"));
	}
}

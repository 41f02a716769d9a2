import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.rms.RecordStore;

/**
 * Battle.source: random numbers, the game texts and the record store.
 *
 * Texts come from /text.txt (UTF-8, one "key=text" a line). A dialog text is pages marked
 * "0$ first page 1$ second page 2$": page n runs from the marker n$ to the next marker, and the
 * last marker is the page count the callers read from the two characters before the last '$'.
 * Labels (field_, item_, m_quest_, s_quest_) have no marker.
 *
 * A saved game is three records written for one slot (0, 1 in mode 0, 2 in mode 1):
 * game_data_0<slot> story and map position, game_data_1<slot> party (byte 8 is level[0], never 0
 * in a started game, which the load menus take as "slot used"), game_data_2<slot> inventory,
 * skills and hot-keys. The options are the record game_setting, read back when this is made.
 */
public class RandomSource {

	/**
	 * This store holds four bytes: sound, volume, speed and mode-1 unlock.
	 */
	static final String SETTINGS = "game_setting";

	Random random = new Random();
	Hashtable texts = new Hashtable();
	/**
	 * There is one shared buffer. Every save method fills it, and writeRecord takes its bytes and
	 * empties it, so one record's writes must be finished before the next record starts.
	 */
	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	DataOutputStream out = new DataOutputStream(buffer);

	public RandomSource() {
		try {
			InputStream in = getClass().getResourceAsStream("/text.txt");
			InputStreamReader reader = new InputStreamReader(in, "UTF-8");
			StringBuffer line = new StringBuffer();
			int c;
			while ((c = reader.read()) != -1) {
				if (c == '\n') {
					// '\n' ends a line. '\r' is dropped so that CRLF lines give the same keys.
					addText(line.toString());
					line.setLength(0);
				} else if (c != '\r') {
					line.append((char) c);
				}
			}
			// The last line may have no newline after it.
			addText(line.toString());
			reader.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// the options saved by saveSettings come back at start; without the record the
		// GameState first values stay
		byte[] data = readRecord(SETTINGS);
		if (data != null) {
			GameState.soundEnabled = data[0];
			GameState.volume = data[1];
			GameState.speed = data[2];
			GameState.mode1Unlocked = data[3];
		}
	}

	void addText(String line) {
		int i = line.indexOf('=');
		// Lines with no '=', lines starting with '=' (an empty key) and lines starting with '#'
		// are skipped. A repeated key replaces the earlier text.
		if (i > 0 && line.charAt(0) != '#') {
			texts.put(line.substring(0, i), line.substring(i + 1));
		}
	}

	/** 0..n-1 */
	int nextInt(int n) {
		// n must be above 0.
		return random.nextInt(n);
	}

	/** The text of a key from /text.txt, null if the key is not there. */
	String loadText(String key) {
		return (String) texts.get(key);
	}

	/** Record 1 of the record store name, or null when there is none. */
	byte[] readRecord(String name) {
		byte[] data = null;
		try {
			// With false, a missing store throws instead of being created. That is caught below
			// and gives null.
			RecordStore store = RecordStore.openRecordStore(name, false);
			if (store.getNumRecords() > 0) {
				// Each store holds one record, always id 1.
				data = store.getRecord(1);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			// no such record store: an empty slot
		}
		return data;
	}

	void writeRecord(String name) {
		byte[] data = buffer.toByteArray();
		// The buffer is emptied before the store is touched, so a failed write still leaves it
		// clear for the next record.
		buffer.reset();
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			// The first record added to a new store gets id 1. Later saves overwrite that id.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/** Drops whatever is waiting in the write buffer; a save group starts with it. */
	void clearBuffer() {
		buffer.reset();
	}

	/** Saves the story and map position of a game to game_data_0<slot>. */
	void saveStory(short slot) {
		try {
			// The field order is the record format, 95 bytes in all. loadGame reads the same
			// fields in the same order, so the two must change together.
			out.writeByte(GameState.chapter);
			out.writeByte(GameState.step);
			out.writeByte(GameState.area);
			out.writeByte(GameState.mapGroup);
			out.writeByte(GameState.doorCode);
			out.writeShort(GameState.playerX);
			out.writeShort(GameState.playerY);
			out.writeShort(GameState.viewX);
			out.writeShort(GameState.viewY);
			out.writeShort(GameState.offsetX);
			out.writeShort(GameState.offsetY);
			out.writeInt(GameState.gold);
			out.write(GameState.flags);
			out.write(GameState.quests);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		writeRecord("game_data_0" + slot);
	}

	/** Saves the party to game_data_1<slot>; turn takes bytes 0..7, so byte 8 is level[0]. */
	void saveParty(short slot) {
		try {
			// The record is 8 bytes of turn, 3 levels, 12 bytes of exp, 6 shorts for each of the
			// six stat arrays, and 9 flag bytes: 68 bytes.
			out.writeLong(GameState.turn);
			out.write(GameState.level);
			writeInts(GameState.exp);
			writeShorts(GameState.hp);
			writeShorts(GameState.baseHp);
			writeShorts(GameState.mana);
			writeShorts(GameState.baseMp);
			writeShorts(GameState.strength);
			writeShorts(GameState.magic);
			out.write(GameState.skillPoints);
			out.write(GameState.partyFlags);
			out.write(GameState.charFlags);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		writeRecord("game_data_1" + slot);
	}

	/** Saves the inventory, the skill table and the skill hot-keys to game_data_2<slot>. */
	void saveItems(short slot) {
		try {
			for (int i = 0; i < GameState.inventory.length; i++) {
				// Each row is 20 bytes, so the inventory takes 780 bytes before the skill rows.
				out.write(GameState.inventory[i]);
			}
			for (int i = 0; i < GameState.skills.length; i++) {
				out.write(GameState.skills[i]);
			}
			for (int i = 0; i < GameState.hotKeySkills.length; i++) {
				out.write(GameState.hotKeySkills[i]);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		writeRecord("game_data_2" + slot);
	}

	/**
	 * Loads the game saved for a mode: mode 1 has the one slot 2, mode 0 the slot given. A slot
	 * that holds no game (game_data_1<slot> missing or byte 8 zero) leaves the game as it is.
	 */
	void loadGame(int mode, int slot) {
		if (mode == 1) {
			slot = 2;
		}
		byte[] story = readRecord("game_data_0" + slot);
		byte[] party = readRecord("game_data_1" + slot);
		byte[] items = readRecord("game_data_2" + slot);
		// All three records must exist and byte 8 (level[0]) must not be 0. Otherwise nothing is
		// changed and play goes on with the current state.
		if (story == null || party == null || party[8] == 0 || items == null) {
			return;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(story));
			GameState.chapter = in.readByte();
			GameState.step = in.readByte();
			GameState.area = in.readByte();
			GameState.mapGroup = in.readByte();
			GameState.doorCode = in.readByte();
			GameState.playerX = in.readShort();
			GameState.playerY = in.readShort();
			GameState.viewX = in.readShort();
			GameState.viewY = in.readShort();
			GameState.offsetX = in.readShort();
			GameState.offsetY = in.readShort();
			GameState.gold = in.readInt();
			// readFully fills the existing arrays in place. Their lengths decide how many bytes
			// are read, so they must match what was saved.
			in.readFully(GameState.flags);
			in.readFully(GameState.quests);

			in = new DataInputStream(new ByteArrayInputStream(party));
			GameState.turn = in.readLong();
			in.readFully(GameState.level);
			readInts(in, GameState.exp);
			readShorts(in, GameState.hp);
			readShorts(in, GameState.baseHp);
			readShorts(in, GameState.mana);
			readShorts(in, GameState.baseMp);
			readShorts(in, GameState.strength);
			readShorts(in, GameState.magic);
			in.readFully(GameState.skillPoints);
			in.readFully(GameState.partyFlags);
			in.readFully(GameState.charFlags);

			in = new DataInputStream(new ByteArrayInputStream(items));
			for (int i = 0; i < GameState.inventory.length; i++) {
				in.readFully(GameState.inventory[i]);
			}
			for (int i = 0; i < GameState.skills.length; i++) {
				// The row lengths Battle() gave must match those that were saved.
				in.readFully(GameState.skills[i]);
			}
			for (int i = 0; i < GameState.hotKeySkills.length; i++) {
				in.readFully(GameState.hotKeySkills[i]);
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/** Saves the options (sound, volume, speed) and the mode-1 unlock to game_setting. */
	void saveSettings() {
		// These are written one byte each straight into the buffer, since no DataOutputStream
		// formatting is needed. The order fixes the indexes read at start and by
		// ImageLoader.loadLevel.
		buffer.write(GameState.soundEnabled);
		buffer.write(GameState.volume);
		buffer.write(GameState.speed);
		buffer.write(GameState.mode1Unlocked);
		writeRecord(SETTINGS);
	}

	/**
	 * New game: every saved array, the gold and the turn counter back to zero before
	 * initNewGame writes the starting values. The story and the map position are left alone
	 * (clampScroll has just set the position).
	 */
	void clearGame() {
		// Arrays are zeroed in place, so every reference to them stays valid.
		clear(GameState.flags);
		clear(GameState.partyFlags);
		clear(GameState.hp);
		clear(GameState.baseHp);
		clear(GameState.mana);
		clear(GameState.baseMp);
		clear(GameState.level);
		clear(GameState.exp);
		clear(GameState.skillPoints);
		clear(GameState.strength);
		clear(GameState.magic);
		clear(GameState.charFlags);
		clear(GameState.inventory);
		clear(GameState.skills);
		clear(GameState.hotKeySkills);
		clear(GameState.quests);
		GameState.gold = 0;
		GameState.turn = 0L;
	}

	void clear(byte[] values) {
		for (int i = 0; i < values.length; i++) {
			values[i] = 0;
		}
	}

	void clear(short[] values) {
		for (int i = 0; i < values.length; i++) {
			values[i] = 0;
		}
	}

	void clear(int[] values) {
		for (int i = 0; i < values.length; i++) {
			values[i] = 0;
		}
	}

	void clear(byte[][] values) {
		for (int i = 0; i < values.length; i++) {
			clear(values[i]);
		}
	}

	void clear(int[][] values) {
		for (int i = 0; i < values.length; i++) {
			clear(values[i]);
		}
	}

	/**
	 * Each value takes two big-endian bytes. readShorts reads them back the same way.
	 */
	void writeShorts(short[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			out.writeShort(values[i]);
		}
	}

	void writeInts(int[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			out.writeInt(values[i]);
		}
	}

	/**
	 * This is static because the stream comes from the caller, one per record.
	 */
	static void readShorts(DataInputStream in, short[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readShort();
		}
	}

	static void readInts(DataInputStream in, int[] values) throws IOException {
		for (int i = 0; i < values.length; i++) {
			values[i] = in.readInt();
		}
	}
}

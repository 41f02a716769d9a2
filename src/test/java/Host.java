import static org.junit.Assert.assertEquals;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: starts GameMIDlet as MicroEmulator's headless host does (default device, record
 * stores in memory), then stops the screen's thread so that a test runs the frames and keys itself.
 */
class Host {

	static GameMIDlet midlet;
	static RecordStoreManager records;

	static GameMIDlet start() throws Exception {
		// null makes restart build fresh in-memory record stores.
		records = null;
		return restart();
	}

	/** Starts the MIDlet again with the record stores that the last run left. */
	static GameMIDlet restart() throws Exception {
		// a handset starts each run in a new VM; this JVM may keep the pause of a field left before
		Battle.pausable = false;
		Battle.paused = false;
		EmulatorContext context = new EmulatorContext() {
			DisplayComponent displayComponent = new NoUiDisplayComponent();
			InputMethod inputMethod = new J2SEInputMethod();
			DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() {
				return displayComponent;
			}

			public InputMethod getDeviceInputMethod() {
				return inputMethod;
			}

			public DeviceDisplay getDeviceDisplay() {
				return deviceDisplay;
			}

			public FontManager getDeviceFontManager() {
				return fontManager;
			}

			// Resources come from the test classpath.
			public InputStream getResourceAsStream(String name) {
				return Host.class.getResourceAsStream(name);
			}

			// Platform requests are refused, so no link or call leaves the test.
			public boolean platformRequest(String url) {
				return false;
			}
		};
		Common emulator = new Common(context);
		List params = new ArrayList();
		params.add("--usesystemclassloader");
		// The memory record store keeps saved data inside this JVM only.
		params.add("--rms");
		params.add("memory");
		params.add("GameMIDlet");
		emulator.initParams(params, new DeviceEntry("Default device", null,
				"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
		// Reuses the last run's stores so that saved data survives a restart. They must be set
		// before initMIDlet.
		if (records != null) {
			emulator.setRecordStoreManager(records);
		}
		records = emulator.getRecordStoreManager();
		emulator.initMIDlet(true);
		midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
		// Stops the screen's own thread. The sleep of three frames lets it leave its loop before a
		// test drives the frames.
		midlet.screen.running = false;
		Thread.sleep(3 * GameScreen.FRAME_MILLIS);
		return midlet;
	}

	/**
	 * From the intro and the main menu to the field as the load screens enter it: a new game's
	 * values at the given story position, area and tile, then changeState(3, 5) (no record is stored,
	 * so dice.start keeps them).
	 */
	static Battle field(int chapter, int step, int area, int col, int row) throws Exception {
		Battle battle = start().screen.battle;
		// 150 frames run the intro, and -5 then confirms into the main menu (3).
		frames(150);
		press(-5);
		assertEquals(3, battle.state);
		battle.initNewGame();
		GameState.chapter = (byte) chapter;
		GameState.step = (byte) step;
		GameState.area = (byte) area;
		// Sets the hero's tile on the outdoor map (group 2).
		battle.clampScroll(2, col, row);
		battle.changeState(3, 5);
		// Two frames finish the load into the field (5).
		frames(2);
		assertEquals(5, battle.state);
		return battle;
	}

	/**
	 * A started game with the new-game values, its bag rows 0.. holding one each of ids and the
	 * other bag rows empty; the equipped rows keep the new-game gear.
	 */
	static Battle bag(int[] ids) throws Exception {
		Battle battle = start().screen.battle;
		battle.initNewGame();
		for (int i = 0; i < 30; i++) {
			// Every bag row is cleared first. Each given id then takes a row with count 1.
			battle.clearSlot(i);
			if (i < ids.length) {
				GameState.inventory[i][0] = (byte) ids[i];
				GameState.inventory[i][1] = 1;
			}
		}
		return battle;
	}

	/** Runs the loop's work for n frames. */
	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			midlet.screen.frame();
		}
	}

	/** A key pressed and released on the screen, then the frames that show its result. */
	static void press(int keyCode) {
		midlet.screen.keyPressed(keyCode);
		// The key is released at once, so a held key cannot repeat the move. The two frames then
		// show its result.
		midlet.screen.keyReleased(keyCode);
		frames(2);
	}
}

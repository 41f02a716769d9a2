import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: creates the Settings with the screen size, the Battle with its parts and the screen
 * whose thread runs the game loop. The first state is the intro (27).
 */
public class GameMIDlet extends MIDlet {

	GameScreen screen;

	public void startApp() {
		// startApp runs again after pauseApp. The screen, its thread and the battle are kept, so a
		// second call only restarts the battle and never builds a second game loop.
		if (screen != null) {
			screen.battle.start();
			return;
		}
		screen = new GameScreen();
		Settings settings = new Settings();
		settings.width = screen.getWidth();
		settings.height = screen.getHeight();
		settings.midlet = this;
		Battle battle = new Battle(settings);
		battle.source = new RandomSource();
		battle.music = new MusicPlayer();
		battle.loader = new ImageLoader(battle);
		battle.renderer = new GameConfig(battle);
		battle.fieldMonsters = new SpriteSet();
		battle.updater = new GameUpdater(battle);
		battle.keyHandler = new KeyHandler(battle);
		battle.characters = new CharacterStateMachine(battle);
		battle.state = Battle.STATE_INTRO;
		// busy lets the very first frame dispatch the intro state.
		battle.busy = true;
		screen.begin(battle);
		Display.getDisplay(this).setCurrent(screen);
	}

	public void pauseApp() {
		screen.battle.pause();
	}

	public void destroyApp(boolean unconditional) {
		if (screen != null) {
			screen.running = false;
			// the options and the unlock are kept as when paused
			screen.battle.config.save();
		}
	}
}

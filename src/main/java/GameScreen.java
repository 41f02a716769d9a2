import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The Canvas: its thread runs the loop (update each frame, dispatchState while busy and not
 * paused), drawing into an off-screen image that paint shows. Key presses reach handleKey with the
 * handset codes the host sends (-1 up, -2 down, -3 left, -4 right, -5 fire, -6/-7 soft keys).
 */
public class GameScreen extends Canvas implements Runnable {

	// the pause after a frame at speed 0
	static final int FRAME_MILLIS = 80;

	Battle battle;
	Image offscreen;
	boolean running;

	public GameScreen() {
		setFullScreenMode(true);
	}

	void begin(Battle game) {
		battle = game;
		offscreen = Image.createImage(getWidth(), getHeight());
		battle.graphics = offscreen.getGraphics();
		battle.start();
		// This is set before the thread starts; otherwise run() would see false and end at once.
		running = true;
		new Thread(this).start();
	}

	public void run() {
		while (running) {
			frame();
			repaint();
			// This waits for paint to copy the frame before the sleep, so the next frame is not
			// drawn into the image while it is being shown.
			serviceRepaints();
			try {
				Thread.sleep(frameMillis());
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** The pause after a frame: 80 ms at speed 0 and 5 ms less each step up, 35 ms at 9. */
	int frameMillis() {
		return FRAME_MILLIS - GameState.speed * 5;
	}

	void frame() {
		// Keys arrive on the event thread. Locking battle here and in the key methods keeps a key
		// from landing in the middle of an update.
		synchronized (battle) {
			battle.update();
			if (battle.busy && !Battle.paused) {
				battle.dispatchState();
			}
		}
	}

	protected void paint(Graphics g) {
		g.drawImage(offscreen, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	protected void keyPressed(int keyCode) {
		synchronized (battle) {
			battle.handleKey(keyCode);
		}
	}

	protected void keyRepeated(int keyCode) {
		// A held key acts as a series of presses.
		keyPressed(keyCode);
	}

	protected void keyReleased(int keyCode) {
		synchronized (battle) {
			battle.releaseKey(keyCode);
		}
	}
}

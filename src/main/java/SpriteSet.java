import javax.microedition.lcdui.Image;

/**
 * The field monsters of the current area (Battle.fieldMonsters). Battle.loadFrames picks the home tiles
 * of the area from positionTable, sets count and calls reset(); GameUpdater moves them.
 *
 * positionTable comes from /data/positions: one entry per monster set (the index Battle.
 * loadFieldMonsters picks by area), each the number of monsters followed by their home tiles as
 * column, row pairs.
 */
public class SpriteSet {

	static int[][][] positionTable;

	static {
		int[] numbers = ImageLoader.readNumbers("/data/positions");
		int entries = 0;
		// Counting pass. Each entry takes 1 + 2 × its count numbers, so a count of 3 takes 7.
		for (int i = 0; i < numbers.length; i += 1 + numbers[i] * 2) {
			entries++;
		}
		positionTable = new int[entries][][];
		int i = 0;
		for (int e = 0; e < entries; e++) {
			// Second pass. Each entry is sized by its count and filled from the column, row pairs
			// after it.
			positionTable[e] = new int[numbers[i]][2];
			for (int k = 0; k < positionTable[e].length; k++) {
				positionTable[e][k][0] = numbers[i + 1 + k * 2];
				positionTable[e][k][1] = numbers[i + 2 + k * 2];
			}
			// This is the same step as the counting loop, so both passes land on the same entry
			// starts.
			i += 1 + numbers[i] * 2;
		}
	}

	// number of monsters in the area
	int count;
	// home tiles {column, row}
	int[][] positions;
	// positions in pixels {x, y}
	int[][] pixelPositions;
	// facing: 0 down, 1 up, 2 left, 3 right; dx/dy the matching step
	int[] dir;
	int[] dx;
	int[] dy;
	// a monster starts a fight only while both are 0; a stunned one does not move
	int[] idleTimer;
	int[] stunTimer;
	// 1 while the player is within chaseRange
	int[] nearFlag;
	// 1 while in the player's column / row
	int[] sameX;
	int[] sameY;
	// roaming box in pixels
	int[] minX;
	int[] maxX;
	int[] minY;
	int[] maxY;

	// the six walk frames and the shadow
	Image[] images = new Image[6];
	Image shadow;
	int width;
	int height;

	// pixels per step, roaming distance from home in pixels, chase distance in pixels
	int stepPixels = 4;
	/**
	 * With 16-pixel tiles, roamRange is two tiles and chaseRange is five.
	 */
	int roamRange = 32;
	int chaseRange = 80;

	/**
	 * Fresh per-monster arrays for count monsters.
	 */
	void reset() {
		// Each monster's pixel position starts null until it is filled. positions is not
		// reallocated here and stays as Battle.loadFrames set it.
		pixelPositions = new int[count][];
		dir = new int[count];
		dx = new int[count];
		dy = new int[count];
		idleTimer = new int[count];
		stunTimer = new int[count];
		nearFlag = new int[count];
		sameX = new int[count];
		sameY = new int[count];
		minX = new int[count];
		maxX = new int[count];
		minY = new int[count];
		maxY = new int[count];
	}
}

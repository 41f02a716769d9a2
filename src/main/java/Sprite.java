/**
 * An enemy unit in a fight (Battle.units). Its stats come from the monster table /data/monster,
 * one line per type: type, reach (stats[6]), HP (stats[8] and the maximum stats[12]), physical
 * stat (stats[9]), magic stat (stats[10]) and reward factor (stats[14]).
 *
 * stats: [0] mode (0 idle, 1/2 walk, 3 attack, 4 miss, 5 pushed back, 6 heavy hit, 7 defeated,
 * 10 removed), [1] animation frame, [2] x, [3] y offset of the pose, [4] type, [5] step counter,
 * [6] reach (x20 px), [7] hit mark, [8] HP, [9] physical, [10] magic, [11] last damage,
 * [12] max HP, [13] y offset above the unit (-27 to -62 at rest; moves with [3] when the unit is
 * thrown up), [14] reward factor.
 */
public class Sprite {

	/**
	 * A flat table of six numbers per monster type. It is read once and shared by every unit.
	 */
	static int[] monsters = ImageLoader.readNumbers("/data/monster");

	int[] stats = new int[15];
	// the unit's shot: [0] frame (99 = hit hold), [1] x, [2] dy, [3] scroll since the shot started
	int[] shot = new int[4];
	// shot tick counter, 0 = no shot
	int shotTicks;
	// shot kind
	int shotKind;
	// effect of this step: [0] frame (99 = none), [1] dx, [2] dy
	int[] effect = new int[3];
	// draw offsets of the pose in x (negative toward the party, as in a lunge) and in y; updateUnit
	// clears both on every step
	int poseOffsetX;
	int poseOffsetY;
	int level;
	// last result against this unit: 0 hit, 1 critical, 2 miss
	int lastHitResult;

	/**
	 * A unit of type (1-22) at place index (0-3) of the enemy line, which starts at x 170 with 30
	 * between places.
	 */
	public Sprite(int type, int index, int level) {
		this.level = level;
		// Place 0 stands at x 170 and place 3 at 260.
		stats[2] = 170 + index * 30;
		stats[4] = type;
		// Only whole six-number rows are read, because i + 5 < length drops a short tail. A type
		// listed twice takes its last row. A type not listed keeps every stat at 0.
		for (int i = 0; i + 5 < monsters.length; i += 6) {
			if (monsters[i] == type) {
				stats[6] = monsters[i + 1];
				stats[8] = monsters[i + 2];
				// HP starts full, at the maximum.
				stats[12] = monsters[i + 2];
				stats[9] = monsters[i + 3];
				stats[10] = monsters[i + 4];
				stats[14] = monsters[i + 5];
			}
		}
		effect[0] = 99;
	}

	/**
	 * Puts the unit in its starting state for the fight: standing, step counter and hit mark
	 * cleared, no shot.
	 */
	void activate() {
		// HP and the place are kept, so only the mode, step counter, hit mark and shot start over.
		stats[0] = 0;
		stats[5] = 0;
		stats[7] = 0;
		shotTicks = 0;
	}
}

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The screen renderer (Battle.renderer). Each menu state opens its screen through one method here,
 * and the per-frame states call their draw method every dispatch. Everything is drawn into
 * Battle.graphics in plain form: a title bar, rows of text with the chosen row filled, and boxes
 * for the map, the party and the units. Each screen shows the fields its key handler reads and
 * edits.
 */
public class GameConfig {

	static final int BACK = 0x101828;
	static final int BAR = 0x203C70;
	static final int PANEL = 0x283850;
	static final int CHOSEN = 0x3870D0;
	static final int TEXT = 0xFFFFFF;
	static final int GROUND = 0x508838;
	static final int WALL = 0x284018;
	static final int THING = 0x806040;
	static final int DOOR = 0xC8A040;
	static final int HERO = 0x3060F0;
	static final int ENEMY = 0xD04040;

	static final int TOP_LEFT = Graphics.TOP | Graphics.LEFT;
	static final int TOP_CENTER = Graphics.TOP | Graphics.HCENTER;

	static final String[] MAIN_ITEMS = {"Start", "Exit", "Options", "Info", "Help", "About", "Load"};
	static final String[] FIELD_TABS = {"Party", "Equip", "Items", "Skills", "Order", "Quests", "System"};
	static final String[] SYSTEM_ITEMS = {"Save", "Help", "Options", "Title"};
	static final String[] KINDS = {"Consumables", "Equipment", "Other"};
	static final String[] SHOP_ITEMS = {"Buy", "Sell", "Talk"};
	static final String[] YES_NO = {"Yes", "No"};
	static final String[] STAT_NAMES = {"Atk min", "Atk max", "Def min", "Def max", "Cut %", "HP", "MP",
			"Str", "Mag", "Acc", "Eva", "Crit", "Price", "-", "Level"};

	Battle game;

	int screenWidth;
	int screenHeight;
	int centerX;
	int centerY;

	/** The quit prompt (state 131): 0 nothing armed, 1 quit asked, 2 opened as an info page. */
	int exitState;

	/** Half the length of the battle line (240 wide, as on a 240x320 screen); twice it is the far end. */
	int halfBattleWidth = 120;

	int scrollOffset;
	int scrollY;

	Image[] bannerImages = new Image[1];
	Image iconSheet;
	Image bottomBar;
	Image tutorialImage;
	Image[] faceImages = new Image[6];
	Image[] itemImages = new Image[5];
	Image[] prologueImages = new Image[1];
	Image[] gameOverImages = new Image[3];
	/** Freed by ImageLoader.freeImages before the game-over images load; none are kept here. */
	Image[] preloadList = new Image[0];

	int lineHeight;
	/** Top of the next text row. */
	int y;

	public GameConfig(Battle game) {
		this.game = game;
		screenWidth = game.screenWidth;
		screenHeight = game.screenHeight;
		centerX = screenWidth / 2;
		centerY = screenHeight / 2;
		// Two pixels more than the font, so a filled row keeps a pixel above and below the text.
		lineHeight = Font.getDefaultFont().getHeight() + 2;
		// No paths are named for these three, so they are plain placeholders, sized so every
		// region GameUpdater takes from them lies inside.
		bannerImages[0] = blank(35, 21, 21, 0xC0C8E0, 0xC0C8E0);
		iconSheet = blank(35, 44, 11, PANEL, 0x8090C0);
		bottomBar = blank(screenWidth - 2, 17, 17, BAR, 0x8090C0);
	}

	/** A w x h image of one colour, framed every cell rows (the icon sheet has four 11-row cells). */
	private Image blank(int w, int h, int cell, int fill, int edge) {
		Image image = Image.createImage(w, h);
		Graphics g = image.getGraphics();
		g.setColor(fill);
		g.fillRect(0, 0, w, h);
		g.setColor(edge);
		// Frames one cell every cell rows: the icon sheet's 44 rows give four cells of 11.
		for (int top = 0; top < h; top += cell) {
			g.drawRect(0, top, w - 1, cell - 1);
		}
		return image;
	}

	/** Copies the w x h cell of src at (srcX, srcY) to (x, y). */
	void drawRegion(Image src, int x, int y, int w, int h, int srcX, int srcY) {
		game.graphics.drawRegion(src, srcX, srcY, w, h, 0, x, y, TOP_LEFT);
	}

	// ---------------------------------------------------------------- helpers

	/** Clears the screen and draws the title bar; rows start below it. */
	private void title(String s) {
		Graphics g = game.graphics;
		g.setColor(BACK);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(BAR);
		// The bar is two pixels taller than a row, and rows start four pixels below it.
		g.fillRect(0, 0, screenWidth, lineHeight + 2);
		g.setColor(TEXT);
		g.drawString(s, centerX, 2, TOP_CENTER);
		y = lineHeight + 6;
	}

	/** A menu tab: the arrows show that left/right change tab (phase2 0). */
	private void tab(String name) {
		title(game.phase2 == 0 ? "< " + name + " >" : name);
	}

	private void line(String s, boolean chosen) {
		Graphics g = game.graphics;
		if (chosen) {
			g.setColor(CHOSEN);
			// The fill starts a pixel above the text so it frames it; the 2 px added to lineHeight
			// make room for this.
			g.fillRect(2, y - 1, screenWidth - 4, lineHeight);
		}
		g.setColor(TEXT);
		g.drawString(s, 6, y, TOP_LEFT);
		y += lineHeight;
	}

	private void list(String[] items, int chosen) {
		for (int i = 0; i < items.length; i++) {
			line(items[i], i == chosen);
		}
	}

	private void gold() {
		line("Gold " + GameState.gold, false);
	}

	/** One party member: number, level, HP and MP against their maxima. */
	private void member(int m, boolean chosen) {
		line((m + 1) + " Lv" + GameState.level[m]
				+ " HP" + GameState.hp[m] + "/" + (GameState.baseHp[m] + game.sumStatOverSlots(m, 5))
				+ " MP" + GameState.mana[m] + "/" + (GameState.baseMp[m] + game.sumStatOverSlots(m, 6)), chosen);
	}

	/** The members in the party; the chosen one is filled while focus is set. */
	private void members(int chosen, boolean focus) {
		for (int m = 0; m < 3; m++) {
			if (GameState.partyFlags[m] == 1) {
				member(m, focus && m == chosen);
			}
		}
	}

	private String name(int id) {
		// 111 is the empty entry throughout: empty slots and equipment show "-".
		return id == 111 ? "-" : game.itemName(id);
	}

	/**
	 * Three rows of seven cells of a 7-wide list: cell (r, c) is entry base + (first + r) * 7 + c,
	 * drawn while below end. An inventory entry shows its count, a shop entry its item id. Below
	 * the grid, the name of the chosen cell and its count or price. Returns the chosen entry, or
	 * -1 when it lies past the end.
	 */
	private int grid(int base, int end, int first, int chosenRow, int chosenCol, boolean inventory, boolean focus) {
		Graphics g = game.graphics;
		// Seven equal cells in the width, less the 4 px margins. A 240-wide screen gives cells of
		// 33 px.
		int w = (screenWidth - 8) / 7;
		int chosen = -1;
		for (int r = 0; r < 3; r++) {
			for (int c = 0; c < 7; c++) {
				// Rows step by 7 because the list is 7 wide. With first 1, r 0 and c 3, the entry
				// is base + 10.
				int entry = base + (first + r) * 7 + c;
				// Entries rise with r and c, so once one reaches end every later cell does too,
				// and the remaining rows draw nothing.
				if (entry >= end) {
					break;
				}
				if (r == chosenRow && c == chosenCol) {
					chosen = entry;
				}
				// Only the chosen cell matches chosen, and it is filled only while the grid has
				// focus.
				g.setColor(focus && entry == chosen ? CHOSEN : PANEL);
				g.fillRect(4 + c * w, y, w - 2, lineHeight);
				g.setColor(TEXT);
				g.drawString(String.valueOf(inventory ? GameState.inventory[entry][1] : entry),
						4 + c * w + w / 2 - 1, y + 1, TOP_CENTER);
			}
			y += lineHeight + 2;
		}
		// chosen stays -1 when the chosen cell lies at or past end. The name row is then drawn
		// blank so the rows below keep their place.
		if (chosen >= 0) {
			if (inventory) {
				line(name(GameState.inventory[chosen][0]) + " x" + GameState.inventory[chosen][1], false);
			} else {
				line(name(chosen) + " " + GameState.itemStats[chosen][12] * 10 + "G", false);
			}
		} else {
			line("", false);
		}
		return chosen;
	}

	/** The grid of the inventory range found by findItemRange, first line page, chosen line row. */
	private int inventoryGrid(int chosenCol, boolean focus) {
		// The range begins at inventory index rangeStart - 1, and the same offset is used wherever
		// a grid entry is read back.
		int base = game.rangeStart - 1;
		return grid(base, base + game.rangeLength, game.page, game.row, chosenCol, true, focus);
	}

	/** An item of the master table: name, price, level and its bonuses. */
	private void itemInfo(int id) {
		line(name(id), false);
		// The empty entry has no stats to show, so only its name row is drawn.
		if (id == 111) {
			return;
		}
		short[] stats = GameState.itemStats[id];
		line("Atk " + stats[0] + "-" + stats[1] + " Def " + stats[2] + "-" + stats[3] + " Cut " + stats[4] + "%", false);
		line("HP+" + stats[5] + " MP+" + stats[6] + " Str+" + stats[7] + " Mag+" + stats[8], false);
		line("Acc+" + stats[9] + " Eva+" + stats[10] + " Crit+" + stats[11], false);
		line("Price " + stats[12] * 10 + "G Lv" + stats[14], false);
	}

	/** Page n of a dialog text "0$ page 1$ page 2$": from the n-th '$' to the next marker. */
	private String pageOf(String text, int n) {
		if (text == null) {
			return "";
		}
		int start = -1;
		// Steps to the (n+1)-th '$', so page 0 starts after the first one. A text with too few
		// markers gives an empty page.
		for (int i = 0; i <= n; i++) {
			start = text.indexOf('$', start + 1);
			if (start < 0) {
				return "";
			}
		}
		int end = text.indexOf('$', start + 1);
		if (end < 0) {
			return text.substring(start + 1).trim();
		}
		// The number of the next page stands just before its '$', so its digits are cut off. In
		// "0$ab 1$cd 2$", page 0 runs from index 2 up to the '$' at 6, less one digit, giving
		// "ab". From page 9 on, the marker "10" takes two digits.
		end -= String.valueOf(n + 1).length();
		return end > start ? text.substring(start + 1, end).trim() : "";
	}

	/** Draws s from the current row, broken to the screen width, at most max rows. */
	private void wrap(String s, int max) {
		Graphics g = game.graphics;
		Font f = Font.getDefaultFont();
		int width = screenWidth - 10;
		int start = 0;
		g.setColor(TEXT);
		while (start < s.length() && max > 0) {
			int end = start;
			// Grows the line one character at a time while it still fits the width, stopping
			// before any '\n'.
			while (end < s.length() && s.charAt(end) != '\n' && f.substringWidth(s, start, end - start + 1) <= width) {
				end++;
			}
			// A single character wider than the line is still taken, so every pass moves start on
			// and the loop ends. A '\n' at start leaves end equal to start and draws an empty row.
			if (end == start && s.charAt(end) != '\n') {
				end++;
			}
			g.drawString(s.substring(start, end), 6, y, TOP_LEFT);
			y += lineHeight;
			max--;
			// A line ended by '\n' skips past it, so the next row does not begin with the break.
			start = end < s.length() && s.charAt(end) == '\n' ? end + 1 : end;
		}
	}

	/** Page n of count of a dialog text, in a box over the lower part of the screen. */
	private void dialog(String text, int n, int count) {
		Graphics g = game.graphics;
		int h = lineHeight * 4 + 6;
		g.setColor(PANEL);
		g.fillRect(0, screenHeight - h, screenWidth, h);
		g.setColor(TEXT);
		g.drawRect(0, screenHeight - h, screenWidth - 1, h - 1);
		y = screenHeight - h + 3;
		wrap(pageOf(text, n), 3);
		g.drawString((n + 1) + "/" + count, screenWidth - 4, screenHeight - 2, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** Page n of count of a dialog text, over the rest of the screen below the title. */
	private void textPage(String text, int n, int count) {
		wrap(pageOf(text, n), (screenHeight - y) / lineHeight - 1);
		game.graphics.drawString((n + 1) + "/" + count, screenWidth - 4, screenHeight - 2,
				Graphics.BOTTOM | Graphics.RIGHT);
	}

	/** A bar filled value/max across the screen. */
	private void bar(int value, int max) {
		Graphics g = game.graphics;
		g.setColor(PANEL);
		g.fillRect(6, y, screenWidth - 12, 6);
		g.setColor(CHOSEN);
		// Math.min keeps the fill inside the bar when value passes max. max must not be 0; the
		// calls here pass 100, 7 and 5.
		g.fillRect(6, y, (screenWidth - 12) * Math.min(value, max) / max, 6);
		y += 10;
	}

	// ---------------------------------------------------------------- field and battle views

	private int tileColor(int wall, int tile) {
		// Tiles 71..118 are drawn as doors and 1..50 as things. Any other tile takes its colour
		// from the wall value, where 0 is ground.
		if (tile >= 71 && tile < 119) {
			return DOOR;
		}
		if (tile > 0 && tile <= 50) {
			return THING;
		}
		return wall == 0 ? GROUND : WALL;
	}

	/**
	 * The field: the visible part of table/walkMap scrolled by the half-tile step, the field
	 * monsters at their pixel positions, and the hero, who stays at the centre tile unless the
	 * view is held at a map edge (offsetX/offsetY in half tiles).
	 */
	void drawField() {
		Graphics g = game.graphics;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Puts halfViewCols tiles of 16 px left of the centre. dirX * 8 shifts the view by half a
		// tile while a step is under way.
		int ox = centerX - 16 * game.halfViewCols + game.dirX * 8;
		int oy = centerY - 16 * game.halfViewRows + game.dirY * 8;
		// One extra row and column on each side, so the half-tile shift leaves no unpainted edge.
		// Cells off the map stay black from the clear.
		for (int r = -1; r <= game.viewRows; r++) {
			int row = GameState.viewY + r;
			if (row < 0 || row >= game.tileMap.length) {
				continue;
			}
			for (int c = -1; c <= game.viewCols; c++) {
				int col = GameState.viewX + c;
				if (col < 0 || col >= game.tileMap[row].length) {
					continue;
				}
				g.setColor(tileColor(game.walkMap[row][col], game.tileMap[row][col]));
				g.fillRect(ox + c * 16, oy + r * 16, 16, 16);
			}
		}
		if (game.hasMonsters) {
			g.setColor(ENEMY);
			for (int k = 0; k < game.fieldMonsters.count; k++) {
				int[] p = game.updater.mapToScreen(game.fieldMonsters.pixelPositions[k]);
				g.fillRect(p[0] + 2, p[1] + 2, 12, 12);
			}
		}
		// offsetX and offsetY count half tiles of 8 px; both 0 keep the hero on the centre.
		int hx = centerX + GameState.offsetX * 8;
		int hy = centerY + GameState.offsetY * 8;
		g.setColor(HERO);
		g.fillRect(hx + 2, hy + 1, 12, 14);
		// the facing: 0 down, 1 up, 2 left, 3 right
		g.setColor(TEXT);
		if (game.dragX == 0) {
			g.fillRect(hx + 6, hy + 12, 4, 3);
		} else if (game.dragX == 1) {
			g.fillRect(hx + 6, hy + 1, 4, 3);
		} else if (game.dragX == 2) {
			g.fillRect(hx + 2, hy + 6, 3, 4);
		} else {
			g.fillRect(hx + 11, hy + 6, 3, 4);
		}
	}

	/** Battle x (party about -10..60, units from about 170) across the screen. */
	private int battleX(int x) {
		// Maps -20..2*halfBattleWidth+20 onto 8..screenWidth-8. On a 240-wide screen, x -20 goes
		// to 8, 120 to 120 and 260 to 232.
		return 8 + (x + 20) * (screenWidth - 16) / (halfBattleWidth * 2 + 40);
	}

	/**
	 * The battle: the party by position (activeOrder) at memberState[m][2], the current member
	 * framed, the units at stats[2] with their HP (stats[8]), and above them each member's HP and MP and the
	 * switchGauge gauge.
	 */
	private void battleView() {
		Graphics g = game.graphics;
		g.setColor(BACK);
		g.fillRect(0, 0, screenWidth, screenHeight);
		y = 2;
		for (int p = 0; p < 3; p++) {
			int m = game.activeOrder[p];
			if (GameState.partyFlags[m] == 1) {
				member(m, m == game.leader);
			}
		}
		bar(game.switchGauge, 100);
		int ground = centerY + 40;
		g.setColor(WALL);
		g.fillRect(0, ground, screenWidth, screenHeight - ground);
		for (int p = 0; p < 3; p++) {
			int m = game.activeOrder[p];
			if (GameState.partyFlags[m] != 1) {
				continue;
			}
			int x = battleX(game.memberState[m][2]);
			// A member whose state is 7 is drawn grey.
			g.setColor(game.memberState[m][0] == 7 ? 0x606060 : HERO);
			g.fillRect(x - 6, ground - 24, 12, 24);
			g.setColor(TEXT);
			if (m == game.leader) {
				g.drawRect(x - 8, ground - 26, 15, 27);
			}
			g.drawString(String.valueOf(m + 1), x, ground + 2, TOP_CENTER);
		}
		for (int k = 0; k < game.units.length; k++) {
			Sprite u = game.units[k];
			// Empty unit slots are skipped.
			if (u == null) {
				continue;
			}
			int x = battleX(u.stats[2]);
			// A unit whose stats[0] is 7 is drawn grey, as members are.
			g.setColor(u.stats[0] == 7 ? 0x606060 : ENEMY);
			g.fillRect(x - 6, ground - 24, 12, 24);
			g.setColor(TEXT);
			g.drawString(String.valueOf(u.stats[8]), x, ground + 2, TOP_CENTER);
		}
	}

	// ---------------------------------------------------------------- per-frame states

	/** State 1: shown while changeState loads the next part. */
	void drawLoading() {
		title("Loading...");
	}

	/** State 3: main menu, item phase2 (handleMainMenuKey). */
	void drawMainMenu() {
		title("Menu");
		list(MAIN_ITEMS, game.phase2);
	}

	/** Back to the main menu from the quit prompt: the menu slide starts at rest. */
	void resetMenu() {
		game.phase = 0;
	}

	/** State 4: the new-game text, page phase; lineCount counts the fade before the prologue. */
	void drawOpeningText() {
		title("Story");
		textPage(game.dialogText, game.phase, game.dialogIndex);
		if (game.lineCount > 0) {
			game.graphics.setColor(0);
			// The black cover grows a ninth of the screen per lineCount and stays full from 9 on.
			game.graphics.fillRect(0, 0, screenWidth, screenHeight * Math.min(game.lineCount, 9) / 9);
		}
	}

	/** State 6: scripted walking on the field. */
	void drawScriptedWalk() {
		drawField();
	}

	/** State 7: story scene, the field with page phase of the scenario text. */
	void drawStoryScene() {
		drawField();
		if (game.dialogText != null) {
			dialog(game.dialogText, game.phase, game.dialogIndex);
		}
	}

	/** State 8: the field behind the dialog ... */
	void drawFieldBehindDialog() {
		drawField();
	}

	/** ... and page phase of dialogText. */
	void drawDialogPage() {
		dialog(game.dialogText, game.phase, game.dialogIndex);
	}

	/** State 9: the map change fades out; updateMapChange goes on once phase passes 13. */
	void drawMapChange() {
		// The draw itself advances the fade one step a frame. From phase 14 on, the whole screen
		// is black; phase 7 covers half.
		game.phase++;
		game.graphics.setColor(0);
		game.graphics.fillRect(0, 0, screenWidth, screenHeight * Math.min(game.phase, 14) / 14);
	}

	/** State 10: debug stop on the field ('*' with debugLevel 2); OK goes back. */
	void drawDebugStop() {
		drawField();
		y = 2;
		line("Debug: map " + GameState.area + " x" + GameState.playerX + " y" + GameState.playerY, false);
	}

	/** State 12: the warp item (id 8): selected 0 asks, 1 counts phase to 7 and warps. */
	void drawWarpItem() {
		title(name(8));
		if (game.selected == 0) {
			line("Use it?", false);
			line("OK", true);
		} else {
			bar(game.phase, 7);
		}
	}

	/** State 21: after a won battle; slots[m] == 1 marks a level up, subState 0 waits for a key. */
	void drawVictory() {
		title("Victory");
		line("EXP +" + game.battleExp, false);
		for (int m = 0; m < 3; m++) {
			if (GameState.partyFlags[m] == 1) {
				line((m + 1) + " Lv" + GameState.level[m] + " EXP " + GameState.exp[m]
						+ (game.slots[m] == 1 ? " Level up!" : ""), false);
			}
		}
		// The OK row shows only when both are set.
		if (game.subState == 0 && game.active2) {
			line("OK", false);
		}
	}

	/** State 27: the intro scrolls up 5 px a frame; keys start the game once nextState is 2. */
	void drawIntro() {
		Graphics g = game.graphics;
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(PANEL);
		// The panel rises 5 px a phase from below the screen.
		g.fillRect(20, screenHeight - game.phase * 5, screenWidth - 40, 195);
		// The prompt shows only while phase is below 3.
		if (game.nextState == 2 && game.phase < 3) {
			g.setColor(TEXT);
			g.drawString("Press a key", centerX, centerY, TOP_CENTER);
		}
	}

	/** State 28: phase2 0 closes in, 1 slides GAME and OVER in, 2 waits for OK. */
	void drawGameOver() {
		Graphics g = game.graphics;
		if (game.phase2 == 0) {
			// The square grows 20 px each phase. The screen is not cleared in this step, so it
			// closes in over the last frame.
			int size = game.phase * 20;
			g.setColor(0);
			g.fillRect(centerX - size / 2, centerY - size / 2, size, size);
			return;
		}
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setColor(ENEMY);
		if (game.phase2 == 1) {
			// GAME is right-aligned at phase * 15 and slides in from the left. OVER slides in from
			// the right by the same step.
			g.drawString("GAME", game.phase * 15, centerY - lineHeight, Graphics.TOP | Graphics.RIGHT);
			g.drawString("OVER", screenWidth - game.phase * 15, centerY, TOP_LEFT);
		} else {
			g.drawString("GAME OVER", centerX, centerY - lineHeight, TOP_CENTER);
			if (game.phase < 5) {
				g.setColor(TEXT);
				g.drawString("OK", centerX, centerY + lineHeight, TOP_CENTER);
			}
		}
	}

	/** State 44: the forge (handleForgeKey; the menu is redrawn every frame). */
	void drawForge() {
		title("Forge");
		if (game.phase2 == 0) {
			list(new String[] {"Forge", "Talk"}, game.selected);
		} else if (game.phase2 == 1 || game.phase2 == 2) {
			String[] parts = {"Base", "Stone", "Stone"};
			for (int i = 0; i < 3; i++) {
				line(parts[i] + ": " + (game.slots[i] == 111 ? "-" : name(GameState.inventory[game.slots[i]][0])),
						game.phase2 == 1 && i == game.speed);
			}
			if (game.phase2 == 1 && game.speed == 2) {
				byte enhancements = GameState.inventory[game.slots[0]][2];
				// 111 marks a base never enhanced and costs 300. Otherwise the fee rises by 300 a
				// step, so 2 enhancements cost 900.
				line("Fee " + (enhancements == 111 ? 300 : (enhancements + 1) * 300) + "G", false);
			}
			if (game.phase2 == 2) {
				inventoryGrid(game.selected, true);
			}
		} else if (game.phase2 == 3) {
			line("Nothing to use.", false);
		} else if (game.phase2 == 4) {
			line("Forging...", false);
			bar(game.phase, 5);
		} else if (game.phase2 == 5) {
			line("Not enough gold.", false);
		} else if (game.phase2 == 6) {
			line("Done!", false);
		} else {
			line("It failed.", false);
		}
		gold();
	}

	/** State 61: the encounter flash before a battle (phase 0..4). */
	void drawEncounter() {
		Graphics g = game.graphics;
		// Even phases are black and odd ones white, so the screen flashes.
		g.setColor(game.phase % 2 == 0 ? 0 : TEXT);
		g.fillRect(0, 0, screenWidth, screenHeight);
	}

	/** State 63: the battle. */
	void drawBattle() {
		battleView();
	}

	/** State 100: the prologue battle, page phase of its text; at scriptStep 25 it slides away. */
	void drawPrologue() {
		battleView();
		if (game.dialogText != null) {
			dialog(game.dialogText, game.phase, game.dialogIndex);
		}
		if (game.scriptStep == 25) {
			game.graphics.setColor(0);
			// The cover rises 100 px per lineCount and runs past the bottom, where it is clipped.
			game.graphics.fillRect(0, screenHeight - game.lineCount * 100, screenWidth, screenHeight);
		}
	}

	/** State 104: the tutorial battle with page phase of the tutorial text. */
	void drawTutorialBattle() {
		battleView();
		if (game.scriptStep == 15 || game.scriptStep == 30) {
			list(new String[] {"To the field", "Go again"}, game.tutorialDone);
		}
		if (tutorialImage != null) {
			game.graphics.drawImage(tutorialImage, centerX, centerY, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (game.dialogText != null) {
			dialog(game.dialogText, game.phase, game.dialogIndex);
		}
	}

	/** State 131: the quit prompt by exitState (handleExitPromptKey). */
	void drawExitPrompt() {
		if (exitState == 1) {
			title("Quit?");
			line("Right soft key: quit", false);
			line("Left soft key: stay", false);
		} else if (exitState == 2) {
			title("About");
			line("Right soft key: back", false);
		} else {
			title("Exit");
			line("Right soft key: quit", false);
			line("Left soft key: back", false);
		}
	}

	// ---------------------------------------------------------------- title and load menus

	/** State 30: play mode phase2 (handleModeMenuKey). */
	void openModeMenu() {
		title("Start");
		list(new String[] {"Mode 1", "Mode 2"}, game.phase2);
	}

	/** State 101: continue or new game, phase2 (handleContinueMenuKey). */
	void openContinueMenu() {
		title("Start");
		list(new String[] {"Continue", "New game"}, game.phase2);
	}

	/** State 32: the save slot to load, saveSlot (one slot in mode 1). */
	void openLoadSlot() {
		title("Load");
		if (game.playMode == 1) {
			line("Slot", true);
		} else {
			list(new String[] {"Slot 1", "Slot 2"}, game.saveSlot);
		}
	}

	/** State 37: the chosen slot is empty. */
	void openEmptySlot() {
		title("Load");
		line("No saved game.", false);
		line("OK", true);
	}

	/** State 103: a notice; OK goes back to nextState. */
	void openNotice() {
		// nextState 30 shows "Locked"; any other shows "Mode 2".
		title(game.nextState == 30 ? "Locked" : "Mode 2");
		line("OK", true);
	}

	/** State 35: the help text, page selected of dialogIndex (handleHelpKey). */
	void openHelp() {
		title("Help");
		textPage(game.dialogText, game.selected, game.dialogIndex);
	}

	/** State 36: the options, row selected (handleOptionsKey). */
	void openOptions() {
		title("Options");
		list(new String[] {"Sound " + (GameState.soundEnabled == 1 ? "on" : "off"),
				"Volume " + GameState.volume, "Speed " + GameState.speed}, game.selected);
	}

	/** State 39: six pages turned with left/right, selected (handleInfoPagesKey). */
	void openInfoPages() {
		title("Info");
		line("Page " + (game.selected + 1) + "/6", true);
	}

	// ---------------------------------------------------------------- field menu (tabs 13..19)

	/** State 13: the party; OK on a member opens 48 (handlePartyTabKey). */
	void openPartyTab() {
		tab(FIELD_TABS[0]);
		members(game.selected, game.phase2 == 1);
		gold();
	}

	/** State 48: one member, selected; the row phase2 (handleMemberStatusKey). */
	void openMemberStatus() {
		int m = game.selected;
		title("Member " + (m + 1));
		list(new String[] {"Level " + GameState.level[m],
				"HP " + GameState.hp[m] + "/" + (GameState.baseHp[m] + game.sumStatOverSlots(m, 5)),
				"MP " + GameState.mana[m] + "/" + (GameState.baseMp[m] + game.sumStatOverSlots(m, 6)),
				"Str " + (GameState.strength[m] + game.sumStatOverSlots(m, 7)),
				"Mag " + (GameState.magic[m] + game.sumStatOverSlots(m, 8)),
				"EXP " + GameState.exp[m],
				"Skill points " + GameState.skillPoints[m]}, game.phase2);
	}

	/** State 14: member selected, slot row of inventory 30+m*3+row, action page (handleEquipTabKey). */
	void openEquipTab() {
		tab(FIELD_TABS[1]);
		members(game.selected, game.phase2 >= 1);
		String[] parts = {"Weapon", "Armour", "Item"};
		for (int i = 0; i < 3; i++) {
			line(parts[i] + ": " + name(GameState.inventory[30 + game.selected * 3 + i][0]),
					game.phase2 == 1 && i == game.row);
		}
		if (game.phase2 == 2) {
			list(new String[] {"Change", "Remove", "Details"}, game.page);
		}
	}

	/** State 15: the item kind, selected (handleItemsTabKey). */
	void openItemsTab() {
		tab(FIELD_TABS[2]);
		// -1 matches no row, so nothing is filled until the list has focus (phase2 1).
		list(KINDS, game.phase2 == 1 ? game.selected : -1);
		gold();
	}

	/** State 71: the item grid of kind selected; phase 1/2 is the use prompt (handleItemGridKey). */
	void openItemGrid() {
		title(KINDS[game.selected]);
		// The grid has focus only when no prompt is open; phase 1 fills Yes and phase 2 fills No.
		inventoryGrid(game.phase2, game.phase == 0);
		if (game.phase != 0) {
			line("Use it?", false);
			list(YES_NO, game.phase - 1);
		}
	}

	/** State 72: one item: the equipped slot when opened from 14, else the grid cell; phase 1/2 asks. */
	void openItemDetails() {
		title("Details");
		int entry = game.nextState == 14 ? 30 + game.selected * 3 + game.row
				: game.rangeStart - 1 + game.page * 7 + game.row * 7 + game.phase2;
		itemInfo(GameState.inventory[entry][0]);
		line("Owned " + GameState.inventory[entry][1], false);
		if (game.phase != 0) {
			line("Use it?", false);
			list(YES_NO, game.phase - 1);
		}
	}

	/** State 50: equip the grid item on member dragX; its bonuses scroll (row selected, first phase). */
	void openEquipItem() {
		int id = GameState.inventory[game.rangeStart - 1 + game.page * 7 + game.row * 7 + game.phase2][0];
		title("Equip " + (game.dragX + 1));
		line(name(id), false);
		for (int i = 0; i < 7; i++) {
			// Shows seven stats starting at phase. The last index read is phase + 6, which must
			// stay below the 15 entries of STAT_NAMES, so phase goes at most to 8.
			int k = game.phase + i;
			line(STAT_NAMES[k] + " " + GameState.itemStats[id][k], i == game.selected);
		}
		if (game.lineCount == 1) {
			line("Level " + GameState.itemStats[id][14] + " needed.", true);
		}
	}

	/** State 16: a member's skills; OK opens 73 (handleSkillsTabKey). */
	void openSkillsTab() {
		tab(FIELD_TABS[3]);
		skillPoints();
	}

	/** States 16 and 25: the members with their skill points, selected while phase2 is 1. */
	private void skillPoints() {
		for (int m = 0; m < 3; m++) {
			if (GameState.partyFlags[m] == 1) {
				line((m + 1) + " Skill points " + GameState.skillPoints[m], game.phase2 == 1 && m == game.selected);
			}
		}
	}

	/** States 17 and 26: the order (phase2 1, swapPositions[0] held) and the skills on keys 3 and 9 (phase2 2, 3). */
	private void order() {
		for (int p = 0; p < 3; p++) {
			int m = game.activeOrder[p];
			line((p + 1) + ". Member " + (m + 1) + (game.swapPositions[0] == p ? " *" : ""),
					game.phase2 >= 1 && p == game.selected);
		}
		int m = game.activeOrder[game.selected];
		for (int key = 0; key < 2; key++) {
			// While a key is being set (phase2 2 or 3), page shows the skill on offer instead of
			// the stored one. Skill 0 shows "-".
			int skill = game.phase2 == key + 2 ? game.page : GameState.hotKeySkills[m][key];
			String s = skill == 0 ? "-" : "Skill " + skill;
			if (game.phase2 == key + 2 && game.row == 1) {
				s = "< " + s + " >";
			}
			// key 0 is the skill on key 3, and key 1 the one on key 9.
			line("Key " + (key == 0 ? 3 : 9) + ": " + s, game.phase2 == key + 2);
		}
	}

	/** State 17 (handleOrderTabKey). */
	void openOrderTab() {
		tab(FIELD_TABS[4]);
		order();
	}

	/** State 18: the main quest and the active ones, pages of five (row), selected (handleQuestsTabKey). */
	void openQuestsTab() {
		tab(FIELD_TABS[5]);
		line(game.getQuestText(0), false);
		int n = 0;
		for (int i = 0; i < GameState.quests.length; i++) {
			if (GameState.quests[i] != 0) {
				// n counts only the quests that are set, so the pages of five close up around zero
				// entries. selected is the place within the shown page.
				if (n / 5 == game.row) {
					line(game.getQuestText(GameState.quests[i]), game.phase2 == 1 && n % 5 == game.selected);
				}
				n++;
			}
		}
	}

	/** State 19: save, help, options, title; selected (handleSystemTabKey). */
	void openSystemTab() {
		tab(FIELD_TABS[6]);
		list(SYSTEM_ITEMS, game.phase2 == 1 ? game.selected : -1);
	}

	/** State 51: save into slot saveSlot (one slot in mode 1); phase2 1 asks (handleSaveKey). */
	void openSave() {
		title("Save");
		if (game.playMode == 1) {
			line("Slot", true);
		} else {
			list(new String[] {"Slot 1", "Slot 2"}, game.saveSlot);
		}
		if (game.phase2 == 1) {
			line("Save here? OK", false);
		}
	}

	/** State 54: back to the title (handleBackToTitleKey). */
	void openBackToTitle() {
		title("Title");
		line("Back to the title?", false);
		line("OK: yes", false);
		line("Right soft key: no", false);
	}

	/** State 73: skill k = page + row of member selected; phase2 1 spends a point (handleMemberSkillsKey). */
	void openMemberSkills() {
		int m = game.selected;
		title("Skills " + (m + 1) + (game.phase2 == 1 ? " +" : ""));
		line("Skill points " + GameState.skillPoints[m], false);
		byte[] skills = GameState.skills[m];
		// Each skill takes three bytes: [k] is zero when not learned, then come its level and the
		// number in brackets. The loop stops at the end of the array.
		for (int i = 0; i < 3 && (game.page + i) * 3 < skills.length; i++) {
			int k = (game.page + i) * 3;
			line("Skill " + (game.page + i + 1) + (skills[k] == 0 ? " -" : " Lv" + skills[k + 1] + " (" + skills[k + 2] + ")"),
					i == game.row);
		}
	}

	// ---------------------------------------------------------------- battle menu (tabs 23, 25, 26)

	/** State 23: items; OK opens the grid 90 (handleBattleItemsTabKey). */
	void openBattleItemsTab() {
		tab("Items");
		line("Use an item", game.phase2 == 1);
	}

	/** State 25: a member's skills; OK opens 73 (handleBattleSkillsTabKey). */
	void openBattleSkillsTab() {
		tab("Skills");
		skillPoints();
	}

	/** State 26 (handleBattleOrderTabKey). */
	void openBattleOrderTab() {
		tab("Order");
		order();
	}

	/** State 90: the consumables in battle (handleBattleItemGridKey). */
	void openBattleItemGrid() {
		title("Items");
		inventoryGrid(game.phase2, true);
	}

	/** State 49: use the grid item on member selected (handleUseItemKey). */
	void openUseItem() {
		int entry = game.rangeStart - 1 + game.page * 7 + game.row * 7 + game.phase2;
		title("Use");
		line(name(GameState.inventory[entry][0]) + " x" + GameState.inventory[entry][1], false);
		members(game.selected, true);
	}

	/** State 64: a set battle is about to start. */
	void openScriptedBattle() {
		title("Battle");
		members(-1, false);
		line("OK", true);
	}

	/** State 22: the reward item code; phase2 1 when there is no room (handleRewardKey). */
	void openReward() {
		title("Reward");
		line(name(game.code), false);
		if (game.phase2 == 1) {
			line("No room for it.", false);
		}
		line("OK", true);
	}

	/** State 62: a help text, page phase (handleBattleTipKey). */
	void openBattleTip() {
		title("Help");
		textPage(game.dialogText, game.phase, game.dialogIndex);
	}

	// ---------------------------------------------------------------- talks and shops

	/** State 40: a chest with item code; phase2 1 when there is no room (handleChestKey). */
	void openChest() {
		title("Chest");
		line(name(game.code), false);
		if (game.phase2 == 1) {
			line("No room for it.", false);
		}
		line("OK", true);
	}

	/** State 29: a yes/no answer in a talk, selected (handleTalkAnswerKey). */
	void openTalkAnswer() {
		title("Answer");
		list(YES_NO, game.selected);
	}

	/** State 46: fight or not, selected (handleFightOfferKey). */
	void openFightOffer() {
		title("Fight?");
		list(YES_NO, game.selected);
	}

	/** State 47: a yes/no answer in a talk, selected (handleTalkChoiceKey). */
	void openTalkChoice() {
		title("Answer");
		list(YES_NO, game.selected);
	}

	/** State 105: the tutorial offer, selected (handleTutorialOfferKey). */
	void openTutorialOffer() {
		title("Tutorial?");
		list(YES_NO, game.selected);
	}

	/** State 41: the inn: phase2 0 rest/talk, 1 sleeping (phase 0..6), 2 rested, 3 no gold (handleInnKey). */
	void openInn() {
		title("Inn");
		int area = GameState.area;
		// Only these areas have a price; any other area shows 0G.
		int price = area == 0 ? 200 : area == 9 ? 500 : area == 12 ? 1000 : area == 15 ? 3000 : 0;
		if (game.phase2 == 0) {
			list(new String[] {"Rest " + price + "G", "Talk"}, game.selected);
		} else if (game.phase2 == 1) {
			game.graphics.setColor(0);
			// Darkens the rows below the title a sixth at a time until phase 6.
			game.graphics.fillRect(0, y, screenWidth, (screenHeight - y) * game.phase / 6);
		} else if (game.phase2 == 2) {
			line("You are rested.", false);
		} else {
			line("Not enough gold.", false);
		}
		gold();
	}

	/**
	 * State 42: shop: phase2 0 menu, 1 item row * 7 + selected, 2 quantity page, 3 no gold, 4 no
	 * room (handleItemShopKey).
	 */
	void openItemShop() {
		title("Shop");
		if (game.phase2 == 0) {
			list(SHOP_ITEMS, game.selected);
		} else {
			// Only items 0..8 are shown: seven in the first row and two in the second. The third
			// row draws nothing.
			grid(0, 9, 0, game.row, game.selected, false, game.phase2 == 1);
			if (game.phase2 == 2) {
				// The same index the grid chose with first 0. Row 1, selected 1 is item 8, the
				// last shop entry below 9.
				int price = GameState.itemStats[game.row * 7 + game.selected][12] * 10;
				line("How many: " + game.page + " = " + price * game.page + "G", true);
			} else if (game.phase2 == 3) {
				line("Not enough gold.", false);
			} else if (game.phase2 == 4) {
				line("No room for it.", false);
			}
		}
		gold();
	}

	/**
	 * State 43: shop: phase2 0 menu, 1 kind selected, 2 item (base of the kind + (phase + page) * 7
	 * + row), 3 confirm, 4 no gold, 5 no room (handleWeaponShopKey).
	 */
	void openWeaponShop() {
		title("Shop");
		// Each kind's range of item ids: weapons 9..38, armour 39..58, items 59..88.
		int[] base = {9, 39, 59};
		int[] end = {39, 59, 89};
		if (game.phase2 == 0) {
			list(SHOP_ITEMS, game.selected);
		} else if (game.phase2 == 1) {
			list(new String[] {"Weapons", "Armour", "Items"}, game.selected);
		} else {
			// Here phase is the first line shown, page the chosen row and row the chosen column.
			grid(base[game.selected], end[game.selected], game.phase, game.page, game.row, false, game.phase2 == 2);
			if (game.phase2 == 3) {
				line("Buy it? OK", true);
			} else if (game.phase2 == 4) {
				line("Not enough gold.", false);
			} else if (game.phase2 == 5) {
				line("No room for it.", false);
			}
		}
		gold();
	}

	/** State 45: sell: phase 0 kind selected, 1 the grid, 2 confirm at half price (handleSellKey). */
	void openSell() {
		title("Sell");
		if (game.phase == 0) {
			list(KINDS, game.selected);
		} else {
			int entry = inventoryGrid(game.phase2, game.phase == 1);
			if (game.phase == 2 && entry >= 0) {
				// Half the price, rounded down by integer division. A price field of 15 shows 150G
				// in the shop and 75G here.
				line("Sell for " + GameState.itemStats[GameState.inventory[entry][0]][12] * 10 / 2 + "G? OK", true);
			}
		}
		gold();
	}
}

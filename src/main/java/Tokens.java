/**
 * The key codes the handset sends to GameScreen.keyPressed, by which Battle and KeyHandler tell
 * the keys.
 */
public class Tokens {
	
	/**
	 * The arrows and the soft keys send negative codes: -1 up, -2 down, -3 left, -4 right, -6 the
	 * left soft key, -7 the right soft key; -5 (further down) is the fire key.
	 */
	public static final int KEY_UP		= -1;
	public static final int KEY_LEFT	= -3;
	
	public static final int KEY_DOWN	= -2;
	public static final int KEY_RIGHT	= -4;
	public static final int KEY_SOFT_RIGHT	= -7;
	public static final int KEY_SOFT_LEFT	= -6;
	
	/**
	 * The number keys, '*' and '#' send their character codes, so KEY_NUM4 is '4' (52).
	 */
	public static final int KEY_NUM4		= '4';
	public static final int KEY_NUM6		= '6';
	public static final int KEY_NUM7		= '7';
	public static final int KEY_NUM5		= '5';
	public static final int KEY_NUM3		= '3';
	public static final int KEY_NUM0		= '0';
	public static final int KEY_NUM9		= '9';
	public static final int KEY_NUM2		= '2';
	public static final int KEY_NUM8		= '8';
	public static final int KEY_NUM1		= '1';
	
	public static final int KEY_STAR		= '*';
	public static final int KEY_FIRE		= -5;

	public static final int KEY_POUND		= '#';

}

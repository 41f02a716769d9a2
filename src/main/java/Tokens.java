/**
 * The key codes the handset sends to GameScreen.keyPressed. No class refers to these names:
 * Battle and KeyHandler compare the numbers themselves.
 */
public class Tokens {
	
	/**
	 * The arrows and the soft keys send negative codes: -1 up, -2 down, -3 left, -4 right, -6 the
	 * left soft key, -7 the right soft key; -5 (further down) is the fire key.
	 */
	public static final int EOF		= -1;
	public static final int ERROR	= -3;
	
	public static final int CODE_NEG2	= -2;
	public static final int CODE_NEG4	= -4;
	public static final int CODE_NEG7	= -7;
	public static final int CODE_NEG6	= -6;
	
	/**
	 * The number keys, '*' and '#' send their character codes, so KEY_NUM4 is '4' (52).
	 */
	public static final int CODE_52		= '4';
	public static final int CODE_54		= '6';
	public static final int CODE_55		= '7';
	public static final int CODE_53		= '5';
	public static final int CODE_51		= '3';
	public static final int CODE_48		= '0';
	public static final int CODE_57		= '9';
	public static final int CODE_50		= '2';
	public static final int CODE_56		= '8';
	public static final int CODE_49		= '1';
	
	public static final int CODE_42		= '*';
	public static final int UNKNOWN		= -5;

	public static final int CODE_35		= '#';

}

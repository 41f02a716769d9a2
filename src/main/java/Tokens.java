public class Tokens {
	
	/**
	 * Negative codes mark non-character results such as end of input.
	 */
	public static final int EOF		= -1;
	public static final int ERROR	= -3;
	
	public static final int CODE_NEG2	= -2;
	public static final int CODE_NEG4	= -4;
	public static final int CODE_NEG7	= -7;
	public static final int CODE_NEG6	= -6;
	
	/**
	 * Each digit and symbol constant holds the character code itself, so CODE_52 is '4' (52);
	 * negative values never collide with these codes.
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

	//Symbols:
	
	public static final int CODE_35		= '#';

}

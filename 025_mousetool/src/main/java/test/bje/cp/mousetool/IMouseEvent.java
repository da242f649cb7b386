package test.bje.cp.mousetool;

import com.zalnoren.util.time.Time;

/**
 * One recorded or replayed mouse action. The type byte indexes TYPES, so PRESSED, RELEASED and
 * MOVED must stay 0, 1, 2 in the same order as TYPES and TYPES_EX.
 */
public class IMouseEvent {
	
	//single char for single event
	public static final char PRESSED_CH = 'P';
	public static final char RELEASED_CH = 'R';
	public static final char MOVED_CH = 'M';
	public static final char[] TYPES = {PRESSED_CH, RELEASED_CH, MOVED_CH};
	
	//multi char for single event
	public static final String[] TYPES_EX = {"PRESSED", "RELEASED", "MOVED"};
	
	//used internal
	public static final byte PRESSED = 0;
	public static final byte RELEASED = PRESSED+1;
	public static final byte MOVED = RELEASED+1;
	
	public long timestamp;
	public byte type;
	public int x;
	public int y;
	public char typeCh;
		
	public IMouseEvent(byte typeVal, int x, int y) {
		init(typeVal, x, y);
	}
	
	/**
	 * Only the first character counts. "MOVED" and "M" both give MOVED. A null, blank or unknown
	 * string, or one with leading whitespace, gives PRESSED.
	 */
	public IMouseEvent(String typeValStr, int x, int y) {
		byte typeVal = PRESSED;
		
		if(typeValStr != null && typeValStr.trim().length() > 0) {
			switch(typeValStr.charAt(0)) {
				case RELEASED_CH: typeVal = RELEASED; break;
				case MOVED_CH: typeVal = MOVED; break;
				case PRESSED_CH: typeVal = PRESSED; break;
				default:
			}
		}
		
		init(typeVal, x, y);
	}
	
	private void init(byte typeVal, int x, int y) {
		// Stamped with the creation tick; setTimestamp overrides it for replayed events.
		this.timestamp = Time.getTick();
		this.type = typeVal;
		this.typeCh = TYPES[typeVal];
		this.x = x;
		this.y = y;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public long getTimestamp() {
		return this.timestamp;
	}
	
	public byte getType() {
		return this.type;
	}
	
	public int getX() {
		return this.x;
	}
	
	public int getY() {
		return this.y;
	}
		
	public char getTypeCh() {
		return this.typeCh;
	}
	
	/**
	 * For example "1234,M,10,20": timestamp, type char, x, y.
	 */
	public String toString() {
		return timestamp + "," + TYPES[type] + "," + x + "," + y;
	}
}

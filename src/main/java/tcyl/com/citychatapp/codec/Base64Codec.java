package tcyl.com.citychatapp.codec;

/**
 * Standard Base64 with the alphabet A-Z, a-z, 0-9, '+', '/' and '=' padding. Both lookup tables
 * are static and filled once in the static initializer.
 */
public final class Base64Codec {

	
	 /** Padding char. */
	private static char pad = '=';
	
	/* 
	* Table to lookup the BASE64 value of a character (-1 if not a BASE64 character)
	*/
	private static byte decodeTable[] = new byte[128];
	
	/* 
	* Table to lookup the BASE64 character for a 6 bit value
	*/
	private static char encodeTable[] = new char[64];
	
	static {
		// Every ASCII code starts at -1, so isBase64Char rejects any character not set below.
		for( int i=0; i < 128; i++ )
		decodeTable[i]=-1;
		
		// 'A'..'Z' map to 0..25, e.g. 'C' (67) maps to 2.
		for( int i=90; i >= 65; i-- )
		decodeTable[i]=(byte)(i-65);
		
		// 'a'..'z' map to 26..51.
		for( int i=122; i >= 97; i-- )
		decodeTable[i]=(byte)(i-97+26);
		
		// '0'..'9' map to 52..61.
		for( int i=57; i >= 48; i-- )
		decodeTable[i]=(byte)(i-48+52);
		
		decodeTable['+']=62;
		decodeTable['/']=63;
		
		for( int i=0; i <= 25; i++ )
		encodeTable[i]=(char)('A'+i);
		
		for( int i=26,j=0; i <= 51; i++,j++ )
		encodeTable[i]=(char)('a'+j);
		
		for( int i=52,j=0; i <= 61; i++,j++ )
		encodeTable[i]=(char)('0'+j);
		
		encodeTable[62]='+';
		encodeTable[63]='/';
	}
	
	 /**
	 * <P>Returns true if the character is WhiteSpace.</P>
	 * 
	 * @param ch the character in question 
	 */
	private static boolean isWhitespace(char ch) {
		return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
	}
	
	  /**
	 * <p>Returns true if the character is a valid BASE64 padding.</p>
	 * 
	 * @param ch the character in question
	 */
	private static boolean isPadding(char ch) {
		return ch == pad;
	}
	
	  /**
	 * <p>Returns true if the character is a valid BASE64 character.</p>
	 * 
	 * @param ch the character in question
	 */
	private static boolean isBase64Char(char ch) {
		// The ch < 128 test must run first because decodeTable has only 128 entries.
		return ch < 128 && decodeTable[ch] != -1;
	}
	
	  /**
	 * <p>Base64 encodes a byte array of data.</p>
	 * 
	 * @param data binary byte array data (to be encoded)
	 * @return base64 encoded string
	 */
	public static String encode(byte[] data) {
		if (data == null) return null;
		
		// Example: 5 bytes are 40 bits, which is 1 full triplet plus 16 leftover bits, so 2 groups
		// of 4 give 8 chars ending in one '='.
		int bits = data.length * 8;
		
		if (bits == 0) return "";
		
		int modBits = (bits % 24);
		
		int nbrTriplets = bits / 24;
		
		int nbrChars = (modBits != 0 ? nbrTriplets+1 : nbrTriplets) *4;
		
		char[] out = new char[nbrChars];
		
		int byteIndex = 0;
		int outIndex = 0;
		
		for (int triplet = 0; triplet < nbrTriplets; triplet++) {
			
			byte b1 = data[byteIndex++];
			byte b2 = data[byteIndex++];
			byte b3 = data[byteIndex++];
			
			// These low bits of b1 (2 bits) and b2 (4 bits) are carried into the next 6-bit
			// character.
			byte low2 = (byte) (b2 & 0x0F);
			byte low1 = (byte) (b1 & 0x03);
			
			// shift right without carrying the sign bit
			byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
			// Example: b2 = 0xF0 is -16, and -16 >> 4 gives 0xFF. XOR with 0xF0 leaves 0x0F, so
			// the index stays within 0..63.
			byte val2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xF0);
			byte val3 = (b3 & 0x80) == 0 ? (byte) (b3 >> 6) : (byte) (b3 >> 6 ^ 0xFC);
			
			out[outIndex++] = encodeTable[val1];
			out[outIndex++] = encodeTable[val2 | (low1 << 4)];
			out[outIndex++] = encodeTable[val3 | (low2 << 2)];
			// The mask already drops the sign bits, so b3 needs no correction here.
			out[outIndex++] = encodeTable[b3 & 0x3F];
		}
		
		// One leftover byte: its 8 bits fill one char plus 2 bits of a second, then two '='
		// follow.
		if (modBits == 8) {
			
			byte b1 = data[byteIndex];
			byte low1 = (byte) (b1 & 0x03);
			// strip out sign bit
			byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
			
			out[outIndex++] = encodeTable[val1];
			out[outIndex++] = encodeTable[low1 << 4];
			out[outIndex++] = pad;
			out[outIndex++] = pad;
		}
		else if (modBits == 16) {
			
			// Two leftover bytes: 16 bits give three chars, the last filled out with two zero
			// bits, then one '='.
			byte b1 = data[byteIndex];
			byte b2 = data[byteIndex + 1];
			byte low2 = (byte) (b2 & 0x0F);
			byte low1 = (byte) (b1 & 0x03);
			// strip out sign bit
			byte val1 = (b1 & 0x80) == 0 ? (byte) (b1 >> 2) : (byte) (b1 >> 2 ^ 0xC0);
			byte val2 = (b2 & 0x80) == 0 ? (byte) (b2 >> 4) : (byte) (b2 >> 4 ^ 0xF0);
			
			out[outIndex++] = encodeTable[val1];
			out[outIndex++] = encodeTable[val2 | (low1 << 4)];
			out[outIndex++] = encodeTable[low2 << 2];
			out[outIndex++] = pad;
		}
		return new String(out);
	}

	  /**
	 * <p>Decodes a Base64 encoded String.</P>
	 * 
	 * @param str Base64 encoded String
	 * @return array of decoded bytes
	 */
	public static byte[] decode(String str) {
		if (str == null) return null;
		
		// toCharArray returns a copy, so compacting it in place leaves str unchanged.
		char[] base64String = str.toCharArray();
		
		int newsize = 0; // number of characters after cleansing

		newsize = compactWhitespace(base64String);

		// After whitespace is removed, the length must be a multiple of 4, otherwise null is
		// returned.
		if (newsize % 4 != 0) return null;
		
		int nbrCharGroups = newsize / 4;
		
		// Empty or whitespace-only input decodes to an empty array.
		if (nbrCharGroups == 0) return new byte[0];
		
		// Sized for full groups; it is trimmed below when the final group is padded.
		byte[] raw = new byte[3*nbrCharGroups];
		
		// buffer
		char c;
		char c1;
		char c2;
		char c3;

		byte b0;
		byte b1;
		byte b2;
		byte b3;
		
		int charIndex = 0;
		int byteIndex = 0;
		int charGroupIndex;
		
		// All groups except the last are decoded here, so a padding char in any earlier group
		// returns null.
		for (charGroupIndex=0; charGroupIndex < (nbrCharGroups-1); charGroupIndex++) {
			
			c = base64String[charIndex++];
			if (!isBase64Char(c))	return null;
			c1 = base64String[charIndex++];
			if (!isBase64Char(c1)) return null;
			c2 = base64String[charIndex++];
			if (!isBase64Char(c2)) return null;
			c3 = base64String[charIndex++];
			if (!isBase64Char(c3)) return null;
			
			b0 = decodeTable[c];
			b1 = decodeTable[c1];
			b2 = decodeTable[c2];
			b3 = decodeTable[c3];
			
			raw[byteIndex++] = (byte) ((b0 << 2) | (b1 >> 4)); // byte 1
			// Decoded values are 0..63, so the right shifts never pull in sign bits.
			raw[byteIndex++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf)); // byte 2
			raw[byteIndex++] = (byte) ((b2 << 6) | b3); // byte 3
		}
		
			// On entry, charGroupIndex equals nbrCharGroups-1 and byteIndex equals
			// charGroupIndex*3.
			c = base64String[charIndex++];
			if (!isBase64Char(c))	return null;
			c1 = base64String[charIndex++];
			if (!isBase64Char(c1)) return null;
			
			b0 = decodeTable[c];
			b1 = decodeTable[c1];
			
			c2 = base64String[charIndex++];
			c3 = base64String[charIndex++];
		
		
		if ( isBase64Char(c2) && isBase64Char(c3) ) {
			
			b2 = decodeTable[c2];
			b3 = decodeTable[c3];
			
			raw[byteIndex++] = (byte) ((b0 << 2) | (b1 >> 4)); 
			raw[byteIndex++] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf)); 
			raw[byteIndex++] = (byte) ((b2 << 6) | b3); 
			return raw;
			
		} else if (isPadding(c2) && isPadding(c3)) {
			
			if( (b1 & 0xf) != 0 ) return null;	// check padding of the 4 least significant bits

			// 3 bytes per full group plus 1 byte from the "xx==" group.
			byte[] temp = new byte[charGroupIndex*3+1];
			System.arraycopy(raw,0,temp,0,charGroupIndex*3);
			temp[byteIndex] = (byte) ((b0 << 2) | (b1 >> 4));
			return temp;
		
		} else if (isBase64Char(c2) && isPadding(c3)) {
			
			b2 = decodeTable[c2];
			
			// "xxx=" carries 18 bits for two bytes; the 2 spare low bits of the third char must be
			// zero.
			if( (b2 & 3) != 0 ) return null;	
			   byte[] temp = new byte[charGroupIndex*3+2];
			   System.arraycopy(raw,0,temp,0,charGroupIndex*3);
			   temp[byteIndex] = (byte) ((b0 << 2) | (b1 >> 4));		   
			   temp[byteIndex + 1] = (byte) (((b1 & 0xf) << 4) | ((b2 >> 2) & 0xf)); 
			 return temp;
		}
		// Any other ending, e.g. "ab=c", returns null.
		return null;
	}

	/**
	 * <p>Strips out whitespace from the BASE64 encoded String, in place.</P>
	 * 
	 * @param chars BASE64 encoded String
	 * @return number of non-whitespace characters moved to the front of the array
	 */
	private static int compactWhitespace(char[] chars) {
		// skip is the write position and never passes i, so copying within one array is sound. A
		// null array gives 0.
		int skip = 0;
		
		if (chars != null) {
			for (int i=0, length = chars.length; i < length; i++) {
				if (isWhitespace(chars[i])) continue;
				chars[skip++] = chars[i];
			}
		}
		return skip;
	}
}

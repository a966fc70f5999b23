package app.ui;

/**
 * Integers are written big-endian, with the most significant byte first.
 */
public class ByteCodec {
	public static void writeInt(int val, byte[] buf, int offset){
		buf[offset]=(byte)((val>>24) & 0xFF);
		buf[offset+1]=(byte)((val>>16) & 0xFF);
		buf[offset+2]=(byte)((val>>8) & 0xFF);
		buf[offset+3]=(byte)(val & 0xFF);
	}

	public static void writeShort(short val, byte[] buf, int offset){
		buf[offset]=(byte)((val>>8) & 0xFF);
		buf[offset+1]=(byte)(val & 0xFF);
	}

	public static int readInt(byte[] buf, int offset){
		return ((buf[offset]&0xFF)<<24)|((buf[offset+1]&0xFF)<<16)|((buf[offset+2]&0xFF)<<8)|(buf[offset+3]&0xFF);
	}

	public static short readShort(byte[] buf, int offset){
		return (short)(((buf[offset]&0xFF)<<8)|(buf[offset+1]&0xFF));
	}
	
	/**
	 * Writes one length byte, then at most 255 encoded bytes, and returns the bytes used. "abc"
	 * gives 4. An unsupported encoding falls back to the platform default.
	 */
	public static int writeString(String s, byte[] buf, int offset, String enc){
		byte[] b;
		int count;

		try{
			b=s.getBytes(enc);
		}
		catch(Exception e){
			b=s.getBytes();
		}
		count=(b.length > 255) ? 255 : b.length;
		buf[offset]=(byte)(count);
		System.arraycopy(b, 0, buf, offset + 1, count);

		return count + 1;
	}
	public static void clear(byte[] buf, int offset, int count) {
	}
	public static String readString(byte[] b, int offset, int len, String enc){
		String ret;
		try{
			ret=new String(b, offset, len, enc);
		}catch(Exception e){
			ret=new String(b, offset, len);
		}

		// trim removes leading and trailing characters up to space, including zero padding.
		return ret.trim();
	}


	/**
	 * Returns true only when the encoded length is greater than num.
	 */
	public static boolean exceedsBytes(String s, int num, String enc){
		byte[] b;
		try{
			b=s.getBytes(enc);
		}
		catch(Exception e){
			b=s.getBytes();
		}
		if(num<b.length)
			return true;
		else
			return false;
	}

}

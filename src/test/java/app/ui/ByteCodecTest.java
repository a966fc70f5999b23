/*
 * Checks that ByteCodec writes ints and shorts big-endian and reads back their sign, writes
 * strings behind a length byte capped at 255, trims zero padding on read, and compares an
 * encoding's byte length with a limit.
 */
package app.ui;

import static org.junit.Assert.*;

import org.junit.Test;

public class ByteCodecTest {

    @Test
    public void intsAndShortsAreBigEndianAndKeepTheirSign() {
        byte[] b = new byte[6];
        ByteCodec.writeInt(-2, b, 0);
        ByteCodec.writeShort((short) 0x1234, b, 4);
        // -2 is 0xFFFFFFFE, hence three -1 bytes then -2.
        assertArrayEquals(new byte[] {-1, -1, -1, -2, 0x12, 0x34}, b);
        assertEquals(-2, ByteCodec.readInt(b, 0));
        assertEquals(0x1234, ByteCodec.readShort(b, 4));
        ByteCodec.writeShort((short) -300, b, 0);
        assertEquals(-300, ByteCodec.readShort(b, 0));
    }

    @Test
    public void stringsHaveALengthByteAndAreCutAt255Bytes() {
        byte[] b = new byte[300];
        // "hé" takes three UTF-8 bytes; the returned 4 adds the length byte.
        assertEquals(4, ByteCodec.writeString("héé".substring(0, 2), b, 0, "UTF-8"));
        assertEquals(3, b[0]);
        assertEquals("hé", ByteCodec.readString(b, 1, 3, "UTF-8"));
        // 300 bytes are cut to 255, so 256 with the length byte.
        assertEquals(256, ByteCodec.writeString("x".repeat(300), b, 0, "UTF-8"));
        assertEquals(255, b[0] & 255);
        assertEquals("padding is trimmed", "ab", ByteCodec.readString(new byte[] {'a', 'b', 0, 0}, 0, 4, "UTF-8"));
    }

    @Test
    public void exceedsBytesTellsWhenTheEncodingIsLongerThanTheLimit() {
        assertFalse(ByteCodec.exceedsBytes("x".repeat(255), 255, "UTF-8"));
        assertTrue(ByteCodec.exceedsBytes("x".repeat(256), 255, "UTF-8"));
        // Each "é" is two UTF-8 bytes, so 128 of them make 256 bytes.
        assertTrue("multibyte characters count as bytes", ByteCodec.exceedsBytes("é".repeat(128), 255, "UTF-8"));
    }
}

/*
 * Checks Base64Codec on a fixed UTF-8 sample, on round trips with every padding length and all 256
 * byte values, and on input with whitespace in it. It also checks that each malformed input
 * decodes to null.
 */
package tcyl.com.citychatapp.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** Base64Codec.encode / decode, a public call. */
public class Base64CodecTest {

	@Test
	public void roundTripsEveryPaddingLength() {
		assertEquals("5ZCM5Z+O5Lqk5Y+L", Base64Codec.encode("同城交友".getBytes(StandardCharsets.UTF_8)));
		// f, fo and foo encode with two, one and no padding characters, so every padding case is
		// round-tripped.
		for (String s : new String[] {"", "f", "fo", "foo"}) {
			byte[] raw = s.getBytes(StandardCharsets.UTF_8);
			assertArrayEquals(s, raw, Base64Codec.decode(Base64Codec.encode(raw)));
		}
		byte[] all = new byte[256];
		for (int i = 0; i < all.length; i++) all[i] = (byte) i;
		assertArrayEquals(all, Base64Codec.decode(Base64Codec.encode(all)));
		// Spaces and a newline inside the input are skipped when decoding.
		assertArrayEquals("foo".getBytes(StandardCharsets.UTF_8), Base64Codec.decode(" Zm\n9v "));
	}

	@Test
	public void rejectsTextThatIsNotBase64() {
		// Null, not an exception, marks each bad input: a length that is not a multiple of four, a
		// character outside the alphabet, data after padding, and non-ASCII characters.
		assertNull(Base64Codec.decode("Zm9"));
		assertNull(Base64Codec.decode("Zm$v"));
		assertNull(Base64Codec.decode("Zg==Zm9v"));
		assertNull(Base64Codec.decode("同城交友"));
		assertNull(Base64Codec.decode("ab中="));
	}
}

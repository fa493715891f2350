/*
 * Checks that HHUnits writes big-endian at an offset: 0x01020304 at index 1 fills bytes 1 to 4
 * with 1, 2, 3, 4 and reads back unchanged.
 */
package com.obsazo.net.time;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class HHUnitsTest {

	@Test
	public void bigEndianIntsAndLongsGoHighByteFirst() {
		byte[] bytes = new byte[13];
		HHUnits.be_int2byteArray(0x01020304, bytes, 1);
		HHUnits.be_long2byteArray(0x05060708090a0b0cL, bytes, 5);
		assertArrayEquals(new byte[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12 }, bytes);
		assertEquals(0x01020304, HHUnits.be_byteArray2int(bytes, 1));
	}
}

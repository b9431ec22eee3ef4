/*
 * Checks the static helpers in Util: MD5 hex digests, rounding to a step, joining and converting
 * string lists, and counting true values in a SparseBooleanArray.
 */
package com.garralia.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.SparseBooleanArray;

import java.util.Arrays;
import java.util.LinkedList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void md5GivesTheLowerCaseHexDigestWithLeadingZeros() {
		assertEquals("d41d8cd98f00b204e9800998ecf8427e", Util.MD5(""));
		assertEquals("900150983cd24fb0d6963f7d28e17f72", Util.MD5("abc"));
		// The digest of "a" begins with 0, so this case checks that every byte yields two hex
		// digits.
		assertEquals("0cc175b9c0f1b6a831c399e269772661", Util.MD5("a"));
	}

	@Test
	public void roundsToTheNearestStep() {
		// Results go to the nearest multiple of the step. 7.3 is 0.2 from 7.5 and 0.3 from 7.0, so
		// it gives 7.5; 7.2 gives 7.0; 14.9 is nearer to 10 than to 20.
		assertEquals(7.5, Util.round(7.3, 0.5), 1e-9);
		assertEquals(7.0, Util.round(7.2, 0.5), 1e-9);
		assertEquals(10.0, Util.round(14.9, 10), 1e-9);
	}

	@Test
	public void joinsConvertsAndCounts() {
		assertEquals("a, b", Util.toSeparatedString(new LinkedList<>(Arrays.asList("a", "b")), ", "));
		assertEquals("", Util.toSeparatedString(new LinkedList<>(), ", "));
		assertArrayEquals(new String[] { "x", "y" }, Util.toStringArray(Arrays.asList("x", "y")));
		// An empty list joins to the empty string, but toStringArray gives null for it rather than
		// an empty array.
		assertNull(Util.toStringArray(new LinkedList<>()));

		SparseBooleanArray map = new SparseBooleanArray();
		map.put(0, true);
		map.put(4, false);
		map.put(9, true);
		// Only the values are counted, not the keys: keys 0 and 9 hold true and key 4 holds false,
		// so the count is 2.
		assertEquals(2, Util.countTrue(map));
	}
}

package com.garralia.util;

import android.util.SparseBooleanArray;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.LinkedList;
import java.util.List;

public class Util {	
	
	/**
	 * Hash string with MD5 algorithm
	 * @param string
	 * @return MD5 hash of <code>string</code>
	 */
	public static String MD5(String string) {
		try {
	        // Create MD5 Hash
	        MessageDigest digest = MessageDigest.getInstance("MD5");
	        // The bytes come from the platform default charset, so text that is not ASCII can hash
	        // differently on other platforms.
	        digest.update(string.getBytes());
	        byte messageDigest[] = digest.digest();
	         
	        // Create Hex String
	        StringBuffer hexString = new StringBuffer();
	        for (int i = 0; i < messageDigest.length; i++)
	            hexString.append(Integer.toHexString(0xFF & messageDigest[i]|0x100).substring(1,3));
	        return hexString.toString();
	         
	    } catch (NoSuchAlgorithmException e) {
			// If MD5 is unavailable, the exception message is returned in place of a hash.
			return e.getMessage();
		}
	}
	
	/**
	 * Maps a double numberToRound to a factor of step          
	 * @param numberToRound
	 * @param step
	 */
	public static Double round(double numberToRound, double step) {
		// For example, round(7.3, 0.5) is 7.5, because 14.6 rounds to 15. A step of zero gives
		// NaN.
		return Math.round(numberToRound / step) * step;
	}
	
	/**
	 * Joins a LinkedList of strings with a separator
	 * @param list
	 * @param separator
	 * @return separated string
	 */
	public static String toSeparatedString(LinkedList<String> list, String separator)
	{
		if(list.size() == 0)
			return "";
		
		String string = "";
		for (String word : list) {
			string += separator + word;
		}
		// The leading separator is removed from the result. For example, [a, b] with ", " gives
		// "a, b".
		return string.substring(separator.length());
	}

	/**
	 * Converts a List<String> to an Array<String>
	 * @param list
	 * @return array, or null if the list is empty
	 */
	public static String[] toStringArray(List<String> list)
	{
		String[] array = null;
		// An empty list gives null, not an empty array.
		if(list.size()>0)
			array = new String[list.size()];
		
		for(int i=0; i<list.size(); i++)
		{
			array[i] = list.get(i);			
		}
		return array;		
	}

	/**
	 * Count number of true values in SparseBooleanArray
	 * @param map
	 */
	public static int countTrue(SparseBooleanArray map) {
		int count = 0;
		for(int i = 0; i < map.size(); i++)
		{
			count += map.valueAt(i) ? 1 : 0;
		}
	
		return count;
	}

	
	
}

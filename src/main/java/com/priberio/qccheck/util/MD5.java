/*
 * Computes an MD5 hex digest of a string in lowercase or uppercase, and separately XORs every
 * character with 't', which restores the input when applied twice.
 */
package com.priberio.qccheck.util;

import java.security.MessageDigest;

public class MD5 {
	
	public static void main(String args[]) 
	{
		String sign = encryptMD5("123456");
		System.out.println(sign);
	}
	
	
	/**
	 * 生成MD5字符串,小写
	 */
	public static String encryptMD5(String srcString) {

		String md5 = "";

		if (srcString == null || srcString.length() == 0) {
			return srcString;
		}

		MessageDigest message;
		
		try {
			message = MessageDigest.getInstance("MD5");
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}

		// Each char is cast to a byte, keeping only its low 8 bits, so characters above U+00FF
		// lose their high bits before hashing.
		char[] buf = srcString.toCharArray();
		byte[] bytesMD5 = new byte[buf.length];

		int j;
		for (j = 0; j < buf.length; j++) {
			bytesMD5[j] = (byte) buf[j];
		}

		byte[] digest = message.digest(bytesMD5);
		StringBuffer buffer = new StringBuffer();
		int i;

		for (i = 0; i < digest.length; i++) {
			j = digest[i];
			// Maps the signed byte to 0–255, e.g. -1 becomes 255 and gives "ff"; values under 16
			// get a leading zero, so 10 gives "0a" and the result is always 32 characters.
			if (j < 0)
				j = 256 + j;
			if (j < 16)
				buffer.append("0");
			buffer.append(Integer.toHexString(j));
		}

		md5 = buffer.toString();

		return md5;
		
	}

	/**
	 * 生成MD5字符串,大写
	 */
	public static String encryptUpperMD5(String srcString) {

		return encryptMD5(srcString).toUpperCase();
		
	}

	public static String convertMD5(String  originString) {

		char[] chars = originString.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) (chars[i] ^ 't');
		}
		String s = new String(chars);
		return s;

	}

	
	
}

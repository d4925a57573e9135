/*
 * Static checks that trim a string and test it against one fixed regular expression, returning
 * true on a match. String.matches needs the whole trimmed string to match, so unanchored patterns
 * such as patternPhone still cover the full input. A null argument throws at trim(), so callers
 * must pass non-null text.
 */
package com.priberio.qccheck.util;

import android.content.Context;

public class RegularUtils {

	/**字母、數字*/
	private static String patternAlphanumeric = 
			"^[A-Za-z0-9]+$";
	
	/** 用戶名正則，5-18位字母、數字或下劃線 */
	private static String pattern_username = 
			"^[a-zA-Z0-9_]{5,18}$";
	
	/**中文、小寫字母數字、標點*/
	private static String patternChineseAlphanumericPunct = 
			"^([\\u4E00-\\uFA29]|[\u2e80-\ufe4f]|[a-z0-9_]|[\uff0c]"
			+ "|[\u3002]|[ ]|[,]|[.])*$";
	
	/**中文、小寫字母 */
	private static String patternChineseAlphanumeric = 
			"^([\\u4E00-\\uFA29]|[\u2e80-\ufe4f]|[a-z])*$";

	/**電話正則*/
	private static String patternPhone = 
			"(\\(\\d{3,4}\\)|\\d{3,4}-|\\s)?\\d{7,14}";

	/**數字正則*/
	private static String patternDigits = 
			"^\\d+$";
	
	/**email正則*/
	private static String patternEmail = 
			"^([0-9A-Za-z\\-_\\.]+)@([0-9a-z]+\\.[a-z]{2,3}(\\.[a-z]{2})?)$";
	
	/**小寫字母數字*/
	private static String patternLowerAlphanumeric = 
			"^[a-z0-9]+$";
	
	/**網絡連接正則*/
	private static String patternNetAddress = 
			"[a-zA-Z]+://[^\\s]*";
	
	/**qq正則 5-10位數字*/
	private static String patternQq = 
			"^\\d{5,10}$";
	
	public RegularUtils(Context context){
	}
	
	/**
	 * Accepts 5 to 18 letters, digits or underscores after trimming.
	 */
	public static boolean checkAZDW(String str){
		
		boolean flag = false;
		
		str = str.trim();
		if(str.matches(pattern_username)){
			flag = true;
		}
		
		return flag;
	}
	
	public static boolean checkAZD(String str){
		
		boolean flag = false;
		
		str = str.trim();
		if(str.matches(patternAlphanumeric)){
			flag = true;
		}
		
		return flag;
	}
	
	public static boolean checkmAZD(String str){
		boolean flag = false;
		
		str = str.trim();
		if(str.matches(patternLowerAlphanumeric)){
			flag = true;
		}
		
		return flag;
	}
	
	public static boolean checkD(String str){
		boolean result = false;
		str = str.trim();
		if(str.matches(patternDigits)){
			result = true;
		}
		return result;
	}
	
	public static boolean checkEmail(String str){
		boolean result = false;
		str = str.trim();
		if(str.matches(patternEmail)){
			result = true;
		}
		return result;
	}
	
	public static boolean checkQQ(String str){
		boolean result = false;
		str = str.trim();
		if(str.matches(patternQq)){
			result = true;
		}
		return result;
	}
	
	public static boolean checkNetAdr(String str){
		boolean result = false;
		str = str.trim();
		if(str.matches(patternNetAddress)){
			result = true;
		}
		return result;
	}
	
	/**
	 * Accepts 7 to 14 digits, optionally preceded by a 3-4 digit area code in parentheses or
	 * followed by a hyphen. "010-12345678" passes as "010-" plus 8 digits.
	 */
	public static boolean checkCall(String str){
		boolean flag = false;
		
		str = str.trim();
		if(str.matches(patternPhone)){
			flag = true;
		}
		
		return flag;
	}

	/**
	 * The pattern uses *, so an empty or all-space string passes once trimmed. Spaces count only
	 * between other characters, since trim removes the outer ones.
	 */
	public static boolean checkAZDZH(String str){
		
		boolean flag = false;
		
		str = str.trim();
		if(str.matches(patternChineseAlphanumericPunct)){
			flag = true;
		}
		
		return flag;
	}
	
	/**
	 * Also passes an empty string. Only lowercase a-z and the CJK ranges are allowed, so any digit
	 * makes it fail.
	 */
	public static boolean checkAZZH(String str){
		boolean flag = false;
		
		str = str.trim();
		if(str.matches(patternChineseAlphanumeric)){
			flag = true;
		}
		
		return flag;
	}
}

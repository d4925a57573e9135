/*
 * Converts each Chinese ideograph in a string to its first toneless pinyin reading and keeps other
 * characters. It then lowercases the whole result and memoizes it per input in a static map.
 */
package com.priberio.qccheck.util;

import java.util.HashMap;
import java.util.regex.Pattern;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PingYinUtil {
	
	public static HashMap<String, String> cache = new HashMap<String, String>();

    /** 将字符串中的中文转化为拼音,其他字符不变
     */
    public static String getPingYin(String inputString) 
    {
    	// The key is the untrimmed input, so "ab" and " ab" are cached separately with the same
    	// value; a null input fails at trim() below.
    	if (cache.containsKey(inputString)) {
    		return cache.get(inputString);
    	}
    	HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        
        char[] input = inputString.trim().toCharArray();
        String output = "";

        try {
        	Pattern pattern = Pattern.compile("[\\u4E00-\\u9FA5]+"); 
            for (int i = 0; i < input.length; i++)
            {        	
                if (Character.toString(input[i]).matches(pattern.pattern()))
                {
                    String[] temp = PinyinHelper.toHanyuPinyinStringArray(input[i],
                            format);
                    // Only the first reading is kept for characters with several pronunciations.
                    output += temp[0];
                } else
                    output += Character.toString(input[i]);
            }        	
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // On a format error the loop stops, and the partial output is still cached.
            e.printStackTrace();
        }
        
        // This also lowercases non-Chinese letters, so "AB" returns "ab".
        output=output.toLowerCase();
        cache.put(inputString, output);
        return output;
    }


}

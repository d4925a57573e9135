/*
 * Declares one static method that takes a code string and has an empty body.
 */
package com.priberio.qccheck.util;

public class SpeakToPlatform {
	
	public static void sendCodeToPlatform(String code){
	}
}

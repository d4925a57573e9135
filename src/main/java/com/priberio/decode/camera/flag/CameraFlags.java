/*
 * Two global mutable boolean flags, both false until some code sets them.
 */
package com.priberio.decode.camera.flag;

public class CameraFlags {

	public static boolean scanning = false;
	public static boolean camera2Enabled = false;
}

/*
 * Holds only a nested enum with the two constants FIFO and LIFO.
 */
package com.priberio.qccheck.ui.library.image;

public class ImageLoader
{
	public static enum Type
	{
		FIFO, LIFO
	}
}

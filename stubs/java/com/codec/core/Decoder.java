/*
 * Stand-in for com.codec.core.Decoder, the vendor codec library's decoder that ScanDecoder
 * creates and sets a mode on (the library is not served). ScanDecoder never reads anything back
 * from it, so the stand-in only keeps the mode it is given.
 */
package com.codec.core;

public class Decoder {
    private int mode;

    public void setMode(int mode) {
        this.mode = mode;
    }
}

/*
 * Empty class with no fields or methods.
 */
package com.priberio.qccheck.util.FileManager;

public class Netroid {
}

/*
 * Declares a serializable class with no fields or methods.
 */
package com.priberio.qccheck.modules.pojo;

import java.io.Serializable;

public class DialogClass implements Serializable {
}

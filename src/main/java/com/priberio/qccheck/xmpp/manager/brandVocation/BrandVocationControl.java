/*
 * Serializable wrapper holding the BrandVocation entries parsed from one reply, in document order.
 */
package com.priberio.qccheck.xmpp.manager.brandVocation;

import java.io.Serializable;
import java.util.ArrayList;

public class BrandVocationControl implements Serializable {
	public ArrayList<BrandVocation> list = new ArrayList<BrandVocation>();
}

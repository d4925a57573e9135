/*
 * Holds the EnterpriseType records parsed from one reply.
 */
package com.priberio.qccheck.xmpp.manager.enterpriseType;

import java.util.ArrayList;

public class EnterpriseTypeList {
	public ArrayList<EnterpriseType> enterpriseTypes;

	public EnterpriseTypeList()
	{
		// Created eagerly, so the list is never null.
		enterpriseTypes = new ArrayList<EnterpriseType>();
	}
}

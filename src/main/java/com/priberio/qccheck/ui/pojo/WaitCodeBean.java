/*
 * Carries one code string together with two independent boolean flags, a checked state and a shown
 * state, each read and written through plain accessors.
 */
package com.priberio.qccheck.ui.pojo;

public class WaitCodeBean {

	private String codevalue;
	private boolean isCheak;
	private boolean isShow;
	public String getCodevalue() {
		return codevalue;
	}
	public void setCodevalue(String codevalue) {
		this.codevalue = codevalue;
	}
	public boolean isCheak() {
		return isCheak;
	}
	public void setCheak(boolean isCheak) {
		this.isCheak = isCheak;
	}
	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}
	
	
	
}

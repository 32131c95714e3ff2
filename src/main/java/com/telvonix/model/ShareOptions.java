/*
 * Holds one share option string, set and read without any checks.
 */
package com.telvonix.model;

public class ShareOptions {
	private String shareOption;

	public String getShareOption() {
		return shareOption;
	}

	public void setShareOption(String shareOption) {
		this.shareOption = shareOption;
	}

}

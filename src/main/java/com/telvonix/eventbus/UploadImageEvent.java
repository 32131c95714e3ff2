/*
 * Event bus message carrying one untyped object for an image upload.
 */
package com.telvonix.eventbus;

public class UploadImageEvent {
	public Object object;
}

/*
 * Event bus message with a payload and two ints. Its constants form two non-overlapping code
 * groups: photo sources 1 and 2, and image actions 3 to 5.
 */
package com.telvonix.eventbus;

public class ImageEvent {
	public Object obj;

	public int type;

	public int accessType;

	public static final int PHOTO_FROM_CAMERA = 1;
	public static final int PHOTO_FROM_GALLERY = 2;
	
	public static final int TYPE_IMAGE_EDIT = 3;
	public static final int TYPE_IMAGE_ADD = 4;
	public static final int TYPE_IMAGE_SELECT = 5;

}

/*
 * String tags, one for each kind of server request: login and registration, list, item and image
 * operations, searches, sharing, profile updates and password recovery.
 */
package com.telvonix.util;

/**
 * This class holds the constant identifers
 */
public class Identifier {
    /**
     * Some values use underscores and others use spaces, so compare against the constant rather
     * than a retyped literal.
     */
    public static final String REQUEST_LOGIN = "Login_Request";
    public static final String REQUEST_REGISTRATION= "Registration_Request";
    public static final String REQUEST_DEFAULT_LIST= "Default_List_Request";
    public static final String REQUEST_ITEMS= "Items_Request";
    public static final String REQUEST_ITEM_IMAGE= "Items_Image_Request";
    public static final String REQUEST_SEARCH_BY_BARCODE= "Request_search_by_Barcode";
    public static final String REQUEST_SEARCH_MORE= "Request search more";
    public static final String REQUEST_UPLOAD_IMAGE= "Request Upload Image";
    public static final String REQUEST_IMAGE_SYNC= "Sync_Image_Request";
    public static final String REQUEST_UPDATE_PROFILE= "Update profile Request";
    public static final String REQUEST_POST_SHARE_LIST= "Request Share List";
    public static final String REQUEST_DELETE_LIST= "Request delete list";
    public static final String REQUEST_DELETE_IMAGES= "Request delete image";
    public static final String REQUEST_ADD_ITEM= "Request add item";
    public static final String REQUEST_UPDATE_ATTRIBUTE= "Request update attribute";
    public static final String REQUEST_ADD_ATRIBUTE= "Request add attribute";
	/**
	 * Every value is distinct and a compile-time constant, so a string switch can use each one as
	 * its own case label.
	 */
	public static final String REQUEST_DELETE_ITEMS = "Request Delete Items";
	public static final String REQUEST_SEARCH = "Request search";
	public static final String REQUEST_UPDATE_ITEM_STORE = "Request Update Itemstore";
	public static final String REQUEST_UPDATE_ITEMS = "Request Update Items";
	public static final String REQUEST_SHARED_ITEMS= "Request Shared Items";
	public static final String REQUEST_ADD_IMAGE = "Request Add Image";
	public static final String REQUEST_SHARED_LIST = "Request Shared List";
	public static final String REQUEST_SHARED_ITEM_AND_IMAGES = "Request shared item and images";
	public static final String REQUEST_SHARE_IMAGE_SYNC = "Request Share Image Sync";
	/**
	 * This tag lacks the REQUEST_ prefix but belongs to the same set as the others.
	 */
	public static final String FORGOT_PASSWORD = "Forgot Password Request";
	
	
}

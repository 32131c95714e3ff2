/*
 * A lazily created singleton whose public fields hold shared model objects and lists. Every field
 * starts as null except listImageMap, which is created empty, and shareListId, which starts at 0.
 */
package com.telvonix.util;

import com.telvonix.model.Image;
import com.telvonix.model.Invitation;
import com.telvonix.model.ItemDetails;
import com.telvonix.model.List;
import com.telvonix.model.Product;

import java.util.ArrayList;
import java.util.HashMap;

public class DataHelper {

	private static DataHelper instance = null;
	public ArrayList<Product> searchResult;
	public ArrayList<ItemDetails> prepareArray;
	public List sharedListObject;
	public ArrayList<ItemDetails> shopArray;
	public ItemDetails sharedItemObject;
	public ArrayList<Image> sharedImageObjects;
	public Image sharedImage;
	/**
	 * Created together with the singleton, so callers can add entries without a null check.
	 */
	public HashMap<String, String> listImageMap = new HashMap<String, String>();
	public ArrayList<ItemDetails> sharedItemArray;
	public ArrayList<ItemDetails> storeSortedArray;
	public Invitation sharedInvitation;
	public int shareListId;

	/**
	 * The implicit public constructor still allows new DataHelper(), which would create a
	 * separate, unshared copy.
	 */
	public static DataHelper getInstance() {
		if (instance == null) {
			instance = new DataHelper();
		}
		return instance;
	}
}

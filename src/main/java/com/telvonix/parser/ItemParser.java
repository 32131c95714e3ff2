/*
 * Parses an item sync response into an ItemsParseResult, covering item-to-store links and lists of
 * new, updated and deleted items. parse reads the result object, saves its sync date in app
 * preferences, and hands the arrays to the two private helpers that build the model objects. The
 * constructor must run first, because parse casts the inherited parseResult to ItemsParseResult.
 */
package com.telvonix.parser;

import com.telvonix.model.ItemDetails;
import com.telvonix.model.ItemStore;
import com.telvonix.parseresult.ItemsParseResult;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.Constants;
import com.telvonix.util.IListProperties;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class ItemParser extends LLIParser{
	/**
	 * Prefix of the preferences key for the sync date; parse appends the current user id to it.
	 */
	String identifier ="";
	public ItemParser(String identifier){
		parseResult = new ItemsParseResult();
		this.identifier =identifier;
	}

	@Override
	public void parse(InputStream inputStream) throws Exception{
		JSONObject jsonRootObject = new JSONObject(inputStreamToString(inputStream));

		if(jsonRootObject!=null)
		{
			JSONObject jsonObject = null;
			// getJSONObject throws when result is absent, so a response without it ends parse with
			// an exception.
			jsonObject = jsonRootObject.getJSONObject("result");
			if(jsonObject!=null)
			{
				String syncdate="";
				// Guest users store an empty sync date; for others lastSyncDate is required, and
				// getString throws if it is missing.
				if(!IListProperties.guestUser){
					syncdate =jsonObject.getString("lastSyncDate");
				}
				JSONObject itemStoreObject = null;

				if(jsonObject.has("itemStores")){
					itemStoreObject = jsonObject.getJSONObject("itemStores");
					ArrayList<ItemStore> itemStoreArray =  getItemStoreArray(itemStoreObject);
					((ItemsParseResult)parseResult).setItemStoreArray(itemStoreArray);
				}

				// This is written before the item arrays are parsed, so an exception from them
				// leaves the new date already stored.
				AppPreferences.getInstance(null).setStringSharedPreference(identifier+IListProperties.userId, syncdate);

				JSONArray newItemArray = null;

				// Each of the three arrays is optional; an absent key skips its setter, and an
				// empty array reaches the setter as null.
				if(jsonObject.has("newItems")){
					newItemArray = jsonObject.getJSONArray("newItems");
					((ItemsParseResult)parseResult).setNewItems(getItemModelArray(newItemArray));
				}

				JSONArray updatedItemArray = null;

				if(jsonObject.has("updatedItems")){
					updatedItemArray = jsonObject.getJSONArray("updatedItems");
					((ItemsParseResult)parseResult).setUpdatedItems(getItemModelArray(updatedItemArray));
				}

				JSONArray deletedItemArray = null;

				if(jsonObject.has("deletedItems")){
					deletedItemArray = jsonObject.getJSONArray("deletedItems");
					((ItemsParseResult)parseResult).setDeletedItems(getItemModelArray(deletedItemArray));
				}

			}
		}
	}

	private ArrayList<ItemDetails> getItemModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<ItemDetails> list = null;
		JSONObject itemObject;
		// A null or empty array returns null, not an empty list.
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<ItemDetails>();
			for(int i= 0 ; i<arrayObject.length();i++){
				itemObject=arrayObject.getJSONObject(i);
				if(itemObject!=null){
					// updatedDate is copied to modifiedDate and elementId to itemId before
					// fillModel, so the JSON holds each value under both names.
					if(itemObject.has("updatedDate"))
						itemObject.put("modifiedDate", itemObject.getString("updatedDate"));
					ItemDetails item = new ItemDetails();
					if(itemObject.has("elementId"))
						itemObject.put("itemId", itemObject.getString("elementId"));
					fillModel(itemObject, item);
					if(item.getCategoryId()==Constants.NOT_SET_ID){
						item.setCategoryId(Constants.NOT_SET_ID);
						}
					if(item.getBrandId()==Constants.NOT_SET_ID){
						item.setBrandId(Constants.NOT_SET_ID);
						}
					if(item.getPackageId()==Constants.NOT_SET_ID){
						item.setPackageId(Constants.NOT_SET_ID);
						}
					if(item.getUnitTypeId()==Constants.NOT_SET_ID){
						item.setUnitTypeId(Constants.NOT_SET_ID);
						}
					list.add(item);
				}
			}
		}
		return list;

	}
	// Keys are item ids, each mapped to an array of store ids.
	private ArrayList<ItemStore> getItemStoreArray(JSONObject itemStoresObject) {
		ArrayList<ItemStore> itemStoreArray  = new ArrayList<ItemStore>();
		// Any exception here ends the loop, and the links built so far are returned.
		try{

			Iterator<String> keys = itemStoresObject.keys();
			while( keys.hasNext() ) {
				String key = keys.next();
				JSONArray array= itemStoresObject.getJSONArray(key);
				int itemId=0;
				try{
				// A key that is not a number leaves itemId at 0; for example, key "12" with array
				// [3, 5] yields two links, item 12 to store 3 and item 12 to store 5.
				itemId = Integer.parseInt(key);
				}catch (NumberFormatException e) {
					
				}
				if (array!=null&&array.length() > 0 ){
					for (int i = 0;i<array.length();i++){
				int	storeid = array.getInt(i);
				ItemStore itemStore = new ItemStore();

					if(itemStoresObject.has("elementId"))
						itemId = Integer.valueOf(itemStoresObject.getString("elementId"));
				
				itemStore.setItemId(itemId);
				itemStore.setStoreId(storeid);
				itemStoreArray.add(itemStore);
				}
				}
			}
		}catch (Exception e) {
		}
		return itemStoreArray;
	}
}

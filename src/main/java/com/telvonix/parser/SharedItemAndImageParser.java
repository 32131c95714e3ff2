/*
 * Parses a response of shared items and their images into an ItemAndImageParseResult. The result
 * object must hold both a newItems and a newImages array, which become ItemDetails and Image
 * lists. Each entry has a few keys rewritten before the inherited fillModel fills its model.
 */
package com.telvonix.parser;

import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.parseresult.ItemAndImageParseResult;
import com.telvonix.util.Constants;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SharedItemAndImageParser extends LLIParser{

	public SharedItemAndImageParser(){
		parseResult = new ItemAndImageParseResult();
	}

	@Override
	public void parse(InputStream inputStream) throws Exception {

		JSONObject jsonRootObject = new JSONObject(inputStreamToString(inputStream));
		if(jsonRootObject!=null)
		{

			JSONObject jsonObject = jsonRootObject.getJSONObject("result");
			if(jsonObject!=null)
			{
				// Both keys are required, and getJSONArray throws if either is absent; an empty
				// array reaches its setter as null.
				JSONArray newItemArray =jsonObject.getJSONArray("newItems");
				JSONArray newImageArray =jsonObject.getJSONArray("newImages");
				((ItemAndImageParseResult)parseResult).setNewItems(getItemModelArray(newItemArray));
				((ItemAndImageParseResult)parseResult).setNewImages(getImageModelArray(newImageArray));
			}
		}
	}

	private ArrayList<ItemDetails> getItemModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<ItemDetails> list = null;
		JSONObject itemObject;
		// Null or empty input returns null rather than an empty list.
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<ItemDetails>();
			for(int i= 0 ; i<arrayObject.length();i++){
				itemObject=arrayObject.getJSONObject(i);
				if(itemObject!=null){
					// updatedDate is copied to modifiedDate, so fillModel receives the date under
					// that name as well.
					if(itemObject.has("updatedDate"))
					itemObject.put("modifiedDate", itemObject.getString("updatedDate"));
					ItemDetails item = new ItemDetails();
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
	private ArrayList<Image> getImageModelArray(JSONArray arrayObject) throws Exception{
		ArrayList<Image> list = null;
		JSONObject imageObject;
		if(arrayObject!=null&&arrayObject.length()>0){
			list = new ArrayList<Image>();
			for(int i= 0 ; i<arrayObject.length();i++){
				imageObject=arrayObject.getJSONObject(i);
				if(imageObject!=null){
					Image image = new Image();
					// Any incoming offlineURL is replaced with an empty string before the image
					// model is filled.
					imageObject.put("offlineURL", "");
					fillModel(imageObject, image);
					list.add(image);
				}
			}
		}
		return list;

	}
}

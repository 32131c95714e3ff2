/*
 * Handles an image sync reply. It saves the server's sync date under a key made from the
 * identifier and user id, then converts the new and deleted image arrays into Image models on the
 * sync result. Before each model is filled, the server fields updatedDate and elementId are copied
 * to modifiedDate and imageId.
 */
package com.telvonix.parser;

import com.telvonix.model.Image;
import com.telvonix.parseresult.ImageSyncParseResult;
import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSyncParser extends LLIParser
{

	/**
	 * Request name given to the constructor. The identifier plus the user id forms the preference
	 * key for the sync date.
	 */
	String			identifier;

	public ImageSyncParser(String identifier)
	{
		parseResult = new ImageSyncParseResult();
		this.identifier = identifier;
	}

	public void parse(InputStream stream) throws Exception
	{

		JSONObject jsonRootObject = new JSONObject(inputStreamToString(stream));
		if (jsonRootObject != null)
		{
			JSONObject resultObject = jsonRootObject.getJSONObject("result");

			if (resultObject != null)
			{
					// The date is written before the image arrays are parsed, so it is saved even
					// if building the models later throws. Guests save an empty date.
					String syncdate="";
					if(!IListProperties.guestUser)
					{
						syncdate= resultObject.getString("lastSyncDate");
					}
					AppPreferences.getInstance(null).setStringSharedPreference(identifier + IListProperties.userId, syncdate);

				if (resultObject != null)
				{

					// Either array may be missing. The exception is logged, the array stays null,
					// and getImageModelArray returns null for it.
					JSONArray newArray = null, deletedArray = null;
					try
					{
						newArray = resultObject.getJSONArray("newImages");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					try
					{
						deletedArray = resultObject.getJSONArray("deletedImages");
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}

					((ImageSyncParseResult) parseResult).setNewImageArray(getImageModelArray(newArray));
					((ImageSyncParseResult) parseResult).setDeletedImageArray(getImageModelArray(deletedArray));

				}

			}

		}
	}

	private ArrayList<Image> getImageModelArray(JSONArray imageArray) throws Exception
	{
		ArrayList<Image> imageList = null;

		if (imageArray != null && imageArray.length() > 0)
		{
			imageList = new ArrayList<Image>();
			for (int i = 0; i < imageArray.length(); i++)
			{
				JSONObject imageObject = imageArray.getJSONObject(i);
				if (imageObject != null)
				{
					if (imageObject.has("updatedDate"))
					{
						imageObject.put("modifiedDate", imageObject.getString("updatedDate"));
					}
					Image image = new Image();
					if (imageObject.has("elementId"))
					{
						imageObject.put("imageId", imageObject.getString("elementId"));
					}
					fillModel(imageObject, image);
					imageList.add(image);
				}
			}
		}

		return imageList;
	}
}

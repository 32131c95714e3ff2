/*
 * Turns a reply whose "result" is a JSON array into a list of Image models and stores that list on
 * the image result.
 */
package com.telvonix.parser;

import com.telvonix.model.Image;
import com.telvonix.parseresult.ImageParserResult;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ImageParser extends LLIParser
{

	public ImageParser()
	{
		parseResult = new ImageParserResult();
	}

	public void parse(InputStream stream) throws Exception
	{

		JSONObject jsonRootObject = new JSONObject(inputStreamToString(stream));
		if (jsonRootObject != null)
		{
			JSONArray resultObject = jsonRootObject.getJSONArray("result");

			if (resultObject != null)
			{

				((ImageParserResult) parseResult).setImageArray(getImageModelArray(resultObject));

			}
		}
	}

	/**
	 * Returns null, not an empty list, for a null or empty array. Any element that is not an
	 * object throws and ends the parse.
	 */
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
					Image image = new Image();
					// offlineURL is written as an empty string into every element before
					// fillModel, replacing any value the server sent.
					imageObject.put("offlineURL", "");
					fillModel(imageObject, image);
					imageList.add(image);
				}
			}
		}

		return imageList;
	}
}

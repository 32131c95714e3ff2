/*
 * Parses a reply whose "result" maps keys to image objects. Each value becomes an Image model, and
 * the key-to-Image map is stored on the result.
 */
package com.telvonix.parser;

import com.telvonix.model.Image;
import com.telvonix.parseresult.CloneImageParseResult;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class CloneImageParser extends LLIParser {

	public CloneImageParser() {
		parseResult = new CloneImageParseResult();
	}

	@Override
	public void parse(InputStream stream) throws Exception {

		JSONObject jsonRootObject = new JSONObject(inputStreamToString(stream));
		if (jsonRootObject != null) {
			JSONObject resultObject = jsonRootObject.getJSONObject("result");

			if (resultObject != null) {

				HashMap<String, Object> listMap = getMap(resultObject);
				((CloneImageParseResult) parseResult).setResultMap(listMap);

			}
		}
	}

	/**
	 * Each value must be an object with an integer imageId and a string imagePath. For example,
	 * {"5":{"imageId":12,"imagePath":"a.jpg"}} maps key "5" to an Image with id 12 and URL
	 * "a.jpg". The first entry that fails stops the loop and returns the map built so far.
	 */
	private HashMap<String, Object> getMap(JSONObject rootObj) {

		Iterator<String> keys = null;
		HashMap<String, Object> map = null;
		try {
			keys = rootObj.keys();
			map = new HashMap<String, Object>();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject val = rootObj.getJSONObject(key);

				Image image = new Image();
				
				image.setImageId(val.getInt("imageId"));
				image.setImageURL(val.getString("imagePath"));
				map.put(key, image);
			}
			return map;
		} catch (Exception e) {
			return map;
		}

	}

}

/*
 * Parses a barcode lookup reply into a Product with its image URLs, plus a scan counter, and
 * stores both on the shared barcode result. The raw reply is logged first.
 */
package com.telvonix.parser;

import android.util.Log;

import com.telvonix.model.Product;
import com.telvonix.parseresult.BarcodeParserResult;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BarcodeSearchParser extends LLIParser {
	
	private static final String TAG = BarcodeSearchParser.class.getSimpleName();

	public BarcodeSearchParser() {
		parseResult = new BarcodeParserResult();
	}

	@Override
	public void parse(InputStream stream) throws Exception {

		String data = inputStreamToString(stream);

		Log.i(TAG, "Barcode " + data);

		JSONObject jsonRootObject = new JSONObject(data);
		if (jsonRootObject != null) {
			JSONObject result = jsonRootObject.getJSONObject("result");
			if (result != null) {

				if (result != null) {
					JSONObject productObject = result.getJSONObject("product");

					Product product = new Product();
					fillModel(productObject,product);

					// images is optional. Only a non-empty array calls setImageUrls, so an absent
					// or empty array leaves that setter uncalled.
					if(productObject.has("images")){
						JSONArray imgArr = productObject.getJSONArray("images");
						if (imgArr != null && imgArr.length()>0) {
							ArrayList<String> urls = new ArrayList<String>();
							for (int i = 0; i < imgArr.length(); i++) {
								urls.add(imgArr.getString(i));
							}
							product.setImageUrls(urls);
						}
					}

					((BarcodeParserResult) parseResult).setProduct(product);

				}

				// scanCounter is required and is read after the product is stored, so a missing
				// counter throws with the product already on the result.
				int count = result.getInt("scanCounter");
				((BarcodeParserResult) parseResult).setScanCounter(count);
			}
		}
	}

}

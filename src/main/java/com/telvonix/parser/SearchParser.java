/*
 * Parses a product search response into a SearchParseResult. It reads the total count and the
 * products array from the result object, fills a Product for each entry with fillModel, and
 * attaches any image URLs.
 */
package com.telvonix.parser;

import com.telvonix.model.Product;
import com.telvonix.parseresult.SearchParseResult;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchParser extends LLIParser{

	public SearchParser(){
		parseResult = new SearchParseResult();
	}
	@Override
	public void parse(InputStream inputStream) throws Exception {
		JSONObject jsonRootObject = new JSONObject(inputStreamToString(inputStream));
		if(jsonRootObject!=null)
		{
			JSONObject jsonObject = jsonRootObject.getJSONObject("result");
			
			if(jsonObject!=null)
			{
				if(jsonObject!=null)
				{
					// count and products are both required; getInt and getJSONArray throw if
					// either is missing.
					int count=jsonObject.getInt("count");
					((SearchParseResult)parseResult).setCount(count);
					JSONArray productJsonArray= jsonObject.getJSONArray("products");
					
					// With an empty products array only the count is stored, and the product list
					// is left unset.
					if(productJsonArray!=null&&productJsonArray.length()>0){
					ArrayList<Product> productList = new ArrayList<Product>();
					
						for(int i= 0 ;i< productJsonArray.length();i++){
							Product product = new Product();
							JSONObject productJson = productJsonArray.getJSONObject(i);
							fillModel(productJson, product);
							
							if(productJson.has("images")){
							
							JSONArray imageArray =productJson.getJSONArray("images");
							// A missing or empty images array leaves the product's image URLs
							// unset; otherwise each entry is read as a string.
							if(imageArray!=null&&imageArray.length()>0){
								ArrayList<String>imageUrls = new ArrayList<String>();
								for(int index=0;index<imageArray.length();index++){
									imageUrls.add(imageArray.getString(index));
								}
								
								product.setImageUrls(imageUrls);
							}
							}
							
							productList.add(product);
					}
					((SearchParseResult)parseResult).setProductList(productList);
			}
				}
		}
		}
	}

}

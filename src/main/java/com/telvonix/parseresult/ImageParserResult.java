/*
 * Wraps a list of images read from a response; the list is null until setImageArray is called, and
 * the getter returns the same reference that was set.
 */
package com.telvonix.parseresult;

import com.telvonix.model.Image;
import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.ArrayList;

public class ImageParserResult implements LLIParseResult{
		
	private ArrayList<Image> itemImageArray;
	
	public ArrayList<Image> getImageArray() {
		return itemImageArray;
	}
	
	public void setImageArray(ArrayList<Image> itemImageArray) {
		this.itemImageArray = itemImageArray;
	}
	
	@Override
	public void setErrorDetails(Error errorDetails) {

	}

	@Override
	public Error getErrorDetails() {

		return null;
	}

}

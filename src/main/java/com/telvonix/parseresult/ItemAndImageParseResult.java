/*
 * Pairs newly received item details with their new images in one result, so both can be handed on
 * together from a single parse.
 */
package com.telvonix.parseresult;

import com.telvonix.model.Image;
import com.telvonix.model.ItemDetails;
import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.ArrayList;

public class ItemAndImageParseResult implements LLIParseResult {
	
	/**
	 * Both fields start null and stay null until their setter runs, so callers must check before
	 * iterating.
	 */
	ArrayList<ItemDetails> newItems;
	ArrayList<Image> newImages;
	
	public ArrayList<ItemDetails> getNewItems() {
		return newItems;
	}
	public void setNewItems(ArrayList<ItemDetails> newItems) {
		this.newItems = newItems;
	}
	public ArrayList<Image> getNewImages() {
		return newImages;
	}
	public void setNewImages(ArrayList<Image> newImages) {
		this.newImages = newImages;
	}
	
	@Override
	public void setErrorDetails(Error errorDetails) {
		
	}
	
	@Override
	public Error getErrorDetails() {
		return null;
	}
	
}

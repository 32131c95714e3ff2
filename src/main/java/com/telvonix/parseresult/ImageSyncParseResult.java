/*
 * Carries an image sync outcome as two lists, images to add and images to delete, which a parser
 * fills and a consumer reads.
 */
package com.telvonix.parseresult;

import com.telvonix.model.Image;
import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.ArrayList;

public class ImageSyncParseResult implements LLIParseResult {
	
	/**
	 * Both lists start empty, so an unset side reads as no change; setters replace the reference,
	 * and getters return the live list.
	 */
	ArrayList<Image> newImageArray = new ArrayList<Image>();
	ArrayList<Image> deletedImageArray = new ArrayList<Image>();
	
	public ArrayList<Image> getNewImageArray() {
		return newImageArray;
	}
	
	public void setNewImageArray(ArrayList<Image> newImageArray) {
		this.newImageArray = newImageArray;
	}
	
	public ArrayList<Image> getDeletedImageArray() {
		return deletedImageArray;
	}
	
	public void setDeletedImageArray(ArrayList<Image> deletedImageArray) {
		this.deletedImageArray = deletedImageArray;
	}
	
	@Override
	public void setErrorDetails(Error errorDetails) {

	}

	@Override
	public Error getErrorDetails() {

		return null;
	}
}

/*
 * Carries one search page through LLIParseResult. count is the total across all pages, so it can
 * exceed the list size. For example, 45 matches shown 20 per page give count 45 and a list of 20.
 */
package com.telvonix.parseresult;

import com.telvonix.model.Product;
import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

import java.util.ArrayList;

/**
 * One page of a product search: the total number of matches and the page's products.
 */
public class SearchParseResult implements LLIParseResult {

	private int count;
	private ArrayList<Product> productList;
	private Error errorDetails;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public ArrayList<Product> getProductList() {
		return productList;
	}

	public void setProductList(ArrayList<Product> productList) {
		// The list is kept by reference; later changes to it show through getProductList.
		this.productList = productList;
	}

	@Override
	public Error getErrorDetails() {
		return errorDetails;
	}

	@Override
	public void setErrorDetails(Error errorDetails) {
		this.errorDetails = errorDetails;
	}
}

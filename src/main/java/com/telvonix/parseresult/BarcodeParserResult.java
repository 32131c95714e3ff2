/*
 * Carries a barcode lookup's outcome through LLIParseResult. The product, the counter and the
 * error details are set separately, and nothing here ties them together; unset fields stay null or
 * 0.
 */
package com.telvonix.parseresult;

import com.telvonix.model.Product;
import com.telvonix.weblayer.Error;
import com.telvonix.weblayer.LLIParseResult;

/**
 * The product found for a scanned barcode and the user's scan count after the scan.
 */
public class BarcodeParserResult implements LLIParseResult {

	private Product product;
	private int scanCounter;
	private Error errorDetails;

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getScanCounter() {
		return scanCounter;
	}

	public void setScanCounter(int scanCounter) {
		this.scanCounter = scanCounter;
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

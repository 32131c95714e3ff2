/*
 * Lets a parser consume a JSON input stream, possibly throwing any exception.
 */
package com.telvonix.weblayer;

import java.io.InputStream;

public interface JSonParser {
	void parse(InputStream jsonStream) throws Exception;
}

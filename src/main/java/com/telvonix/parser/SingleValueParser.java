/*
 * Reads a root object that holds an error or a result string and stores that string as the message
 * of a SingleValueParseResult.
 */
package com.telvonix.parser;

import com.telvonix.parseresult.SingleValueParseResult;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;

import org.json.JSONObject;

public class SingleValueParser extends LLIParser{

	private static final String ERROR="error";
	private static final String RESULT ="result";
	
	public SingleValueParser(){
		parseResult = new SingleValueParseResult();
	}
	
	@Override
	public void parse(InputStream inputStream) throws Exception {
		JSONObject jsonRootObject = new JSONObject(inputStreamToString(inputStream));		
		if(jsonRootObject!=null)
		{
			// Both keys are read as strings, and getString throws if a present value cannot be
			// converted.
			if(jsonRootObject.has(ERROR)){
				String resultMessage=jsonRootObject.getString(ERROR);
				((SingleValueParseResult)parseResult).setMessage(resultMessage);
			}
			// result is checked after error, so when both keys exist the result string replaces
			// the error message.
			if(jsonRootObject.has(RESULT)){
				String resultMessage=jsonRootObject.getString(RESULT);
				((SingleValueParseResult)parseResult).setMessage(resultMessage);
			}
		}
		
	}

}

/*
 * Parses a login reply by reading the required cookie and profile from "result". The cookie goes
 * straight onto the parse result, and fillModel copies the profile fields into an AccountInfo.
 */
package com.telvonix.parser;

import com.telvonix.model.AccountInfo;
import com.telvonix.parseresult.AuthenticationParseresult;
import com.telvonix.weblayer.LLIParser;

import java.io.InputStream;

import org.json.JSONObject;

public class AuthenticationParser extends LLIParser
{
	private static final String	PROFILE	= "profile";

	private static final String	COOKIE	= "cookie";

	public AuthenticationParser()
	{
		parseResult = new AuthenticationParseresult();
	}

	public void parse(InputStream stream) throws Exception
	{
		JSONObject jsonRootObject = new JSONObject(inputStreamToString(stream));
		if (jsonRootObject != null)
		{
			// The AccountInfo is set on the result only after the cookie and profile are read.
			// getString and getJSONObject throw when those keys are missing.
			AccountInfo info = new AccountInfo();
			JSONObject resultObject = jsonRootObject.getJSONObject("result");
			if (resultObject != null)
			{
				String cookie = resultObject.getString(COOKIE);
				((AuthenticationParseresult) parseResult).setCookie(cookie);
				JSONObject profile = resultObject.getJSONObject(PROFILE);
				if (profile != null)
				{
					fillModel(profile, info);
				}
			}
			((AuthenticationParseresult) parseResult).setInfo(info);
		}
	}
}

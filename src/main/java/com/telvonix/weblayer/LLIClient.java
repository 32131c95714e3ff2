package com.telvonix.weblayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;

import com.telvonix.util.Log;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

/**
 * One instance holds at most one connection at a time; Execute stores it so that disconnect can
 * close it later.
 */
public class LLIClient {
	private static final String TAG = LLIClient.class.getSimpleName();
	/**
	 * Get type connection identifier.
	 */
	public static final int GET = 0;
	
	public static final int POST = 1;
	
	public static final String JSON_CONTENT_TYPE = "application/json";
	
	private HttpURLConnection http;
	private URL url;

	/**
	 * Url String
	 */
	private String urlString = null;

	/**
	 * Post contents.
	 */
	private String postString = null;

	/**
	 * Connection Properties.
	 */
	private HashMap<String, String> properties = null;

	/**
	 * Server Response field.
	 */
	private String response;

	/**
	 * Server Response code.
	 */
	private int responseCode;

	/**
	 * Response Message.
	 */
	private String message;

	/**
	 * Content type Constant.
	 */
	private static final String BODY_CONTENT = "application/x-www-form-urlencoded";
	/**
	 * Accept Encoding Constant.
	 */
	private static final String ACCEPT_ENCODING = "gzip";

	/**
	 *
	 * Constructor with the required information.
	 *
	 * @param urlString
	 *            url String
	 */
	public LLIClient(String urlString) {
		this.urlString = urlString;
	}

	/**
	 * Retrieves the default HttpPost properties.
	 *
	 * @return the default httpPost properties.
	 */
	public static HashMap<String, String> gethttpJsonPostProperties( HashMap<String, String>property ) {

		// The passed map is emptied and reused, so any headers the caller put in it are lost.
		property.clear();
		property.put("Content-type", JSON_CONTENT_TYPE);
		return property;
	}

	/**
	 * Retrieves the default HttpPost properties.
	 *
	 * @return the default httpPost properties.
	 */
	public static HashMap<String, String> gethttpContentPostProperties( HashMap<String, String>property ) {

		// Same header set as the JSON variant: POST bodies go out as application/json, not as
		// BODY_CONTENT.
		property.clear();
		property.put("Content-type", JSON_CONTENT_TYPE);
		return property;
	}

	/**
	 * Retrieves the default UrlConnection properties.
	 *
	 * @return the default urlConnection properties.
	 */
	public static HashMap<String, String> getDefaultUrlProperties( HashMap<String, String>property ) {

		property.clear();
		property.put("Accept-Encoding", ACCEPT_ENCODING);
		return property;
	}

	/**
	 * Construct http connection object for the URL.
	 *
	 * @return httpurlconnection object
	 */
	private HttpURLConnection openConnection() {
		
		try {
			Log.i(TAG, "Url String-->" + urlString);
			url = new URL(urlString);
			// Only the scheme is checked; both branches call url.openConnection, and the cast just
			// asserts the https type.
			if (url.getProtocol().toLowerCase(
					Locale.getDefault()).equals("https")) {
				http = (HttpsURLConnection) url
						.openConnection();
			} else {
				http = (HttpURLConnection) url
						.openConnection();
			}


		} catch (IOException e) {
			e.printStackTrace();
			Log.e(TAG,
					"Exception in WebRequest Thread:" + e.getMessage());
		}
		// After an IOException, http keeps its previous value (null on first use), and that value
		// is returned.
		return http;
	}
	final static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	};

	/**
	 * Add connection properties to the httpurlconnection object.
	 *
	 * @param http
	 *            httpurlconnection object
	 * @return http url connection
	 */
	private HttpURLConnection setUpConnectionProperties(
			HttpURLConnection http, boolean isPost) {
		if (http != null) {
			// Defaults apply only when the caller passed null; GET and POST then both get
			// Content-type application/json.
			if (properties == null) {
				if(isPost){
					properties = gethttpContentPostProperties(new HashMap<String, String>());
				}else{
					properties = gethttpJsonPostProperties(new HashMap<String, String>());
				}
			}
			Iterator<Map.Entry<String, String>> it = properties.entrySet()
					.iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> pairs = it.next();
				Log.d(TAG, "HTTPproperties[" + pairs.getKey() + " = "
						+ pairs.getValue() + "]");
				// addRequestProperty appends to a header already present instead of replacing it.
				http.addRequestProperty(pairs.getKey(), pairs.getValue());
			}
		} else {
			Log.e(TAG, "setUpConnectionProperties: http is null");
		}
		return http;
	}
	/**
	 * Execute the HttpUrlConnection to retrieve the result string.
	 * 
	 * @param httpMethod - Http GET/POST.
	 * @param postContent - content to be posted to the server.
	 * @param connectionProperties - HttpUrlConnection properties.
	 * @param response - the response object to be returned on completing the request.
	 * @return the server response input stream.
	 * @throws Exception 
	 */
	public InputStream Execute(int httpMethod, String postContent,
			HashMap<String, String> connectionProperties, Response response) throws Exception {

		InputStream respBody = null;
		// The caller's map is kept by reference and read during setup.
		this.properties = connectionProperties;
		switch (httpMethod) {
		case GET:
			http = openConnection();
			http = setUpConnectionProperties(http,false);
			
			// Connect and read timeouts are 60 s each.
			http.setConnectTimeout(60 * 1000);
			http.setReadTimeout(60 * 1000);
			http.connect();
			response.setResultCode(http.getResponseCode());
			// getInputStream throws IOException for 4xx/5xx statuses, so a GET never returns an
			// error body.
			respBody = http.getInputStream();

			break;
		case POST:
			Log.i(TAG, "Post contents-->"
					+ postContent);
			this.postString = postContent;
			http = openConnection();
			http = setUpConnectionProperties(http,true);
			http.setConnectTimeout(60 * 1000);
			http.setReadTimeout(60 * 1000);
			// This writes the body, which opens the connection; the connect() call below then has
			// nothing left to do.
			http = setUpHttpPostConnectionProperties(http);
			http.connect();
			response.setResultCode(http.getResponseCode());
			// Every status except 200 reads the error stream, which can be null when the server
			// sent no body.
			if(http.getResponseCode() != HttpURLConnection.HTTP_OK){
				respBody = http.getErrorStream();
			}else{
				respBody = http.getInputStream();
			}
			break;
		default:
			break;
		}
		// Null for an unknown httpMethod. The caller closes the stream and then calls disconnect.
		return respBody;
	}

	/**
	 * Closes the http connection which is open.
	 */
	public void disconnect() {
		// A second call does nothing, because http is cleared.
		if (http != null) {
			http.disconnect();
			http = null;
			System.gc();
		}
	}

	private HttpURLConnection setUpHttpPostConnectionProperties( HttpURLConnection httpUrl ) {

		DataOutputStream dos = null;
		try {
			httpUrl.setDoInput(true); // Allow Inputs
		    httpUrl.setDoOutput(true); // Allow Outputs
		    httpUrl.setUseCaches(false); // Don't use a Cached Copy
		    // DataOutputStream.writeBytes keeps only the low byte of each char, so postString must
		    // be ASCII. A null postString throws, and the exception is logged below.
		    httpUrl.setRequestMethod("POST");
			dos = new DataOutputStream(httpUrl.getOutputStream());
		    dos.writeBytes(postString);
		    dos.flush();

	    } catch (Exception ex) {
	    	ex.printStackTrace();
	    	Log.e(TAG,
					"Exception in WebRequest Thread [" + ex.getMessage()
					+ "]");
	     }finally{
	    	 if(null != dos)
	    		 try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
	     }
		return httpUrl;
	}
	/**
	 * Fetches an image and caches it as a JPEG in the app cache directory. Returns null on a null
	 * URL, a URL without a path, or a failure.
	 */
	public static Drawable loadImageFromURL(Context ctx, String Url) {
		Log.d(TAG, "getWebImage() "+ Url);
		if(null ==Url){
			return null;
		}
		if(!Url.contains("http")){
			Url = "http://"+Url;
		}
		Log.d(TAG, "getWebImage() "+ Url);
		Drawable drawable = null;
		FileOutputStream fos = null;
		Bitmap bitmap = null;
		InputStream is = null;
		URL url = null;
		try 
		{
			url = new URL(Url);
		} catch (MalformedURLException mfUE) {
			Log.e(TAG, mfUE.getMessage());
		}
		if(null !=url){
			String fileName;
			try{
			// E.g. getFile "/img/a/photo.png" gives "/photo." plus "jpg", i.e. "/photo.jpg". A URL
			// with an empty path throws and returns null.
			fileName= url.getFile().substring(url.getFile().lastIndexOf("/"), url.getFile().length()-3)+"jpg";
			} catch (StringIndexOutOfBoundsException e) {
				return drawable ;
			}
			File cachePath = new File(ctx.getCacheDir(), fileName);
			if (cachePath.exists())
			{
				Log.d(TAG, "image exists in cache");
				// Concatenation depends on the leading slash in fileName to build the same path as
				// cachePath.
				drawable = Drawable.createFromPath(ctx.getCacheDir()+fileName);
			}
			else
			{
				try 
				{
					Log.d(TAG, "image doesn't exists in cache, image download starts");
					is = url.openStream();
					fos = new FileOutputStream(cachePath);
					// Undecodable data yields a null bitmap; the compress call then throws, and
					// the catch below logs it and drops the cache file.
					bitmap = BitmapFactory.decodeStream(is);
					//TODO: quality can be set.....
					bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					drawable = Drawable.createFromPath(ctx.getCacheDir()+fileName);
				}
				catch (Exception e) 
				{
					Log.d(TAG, "exception in getWebImage() of DataConnection for url ["+Url+"]");
					e.printStackTrace();
					cachePath.delete();
				} finally {
					// Recycling is possible because the returned drawable is re-read from the
					// cache file, not built from this bitmap.
					if(null !=bitmap){
						Log.d(TAG, "getWebImage() recycle() bitmap");
						bitmap.recycle();
						bitmap = null;
					}
					if (null != is) {

						try {
							is.close();
						} catch (IOException tIOE) {
							Log.e(TAG, tIOE.getMessage());
						}
					}
					if (null != fos) {

						try {
							fos.close();
						} catch (IOException tIOE) {
							Log.e(TAG, tIOE.getMessage());
						}
					}
				}
			}
		}
		return drawable;
	}
}

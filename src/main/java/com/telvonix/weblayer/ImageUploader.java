/*
 * Uploads one local image file as a multipart form on a background thread and reports the uploaded
 * image URL through a callback. The constructor fixes the context, file path and listener. Each
 * upload() call starts its own thread, which builds the request from the configured host and app
 * id plus the stored cookie token, sends it, and hands the listener the imageUrl read from the
 * result object of the JSON reply.
 */
package com.telvonix.weblayer;

import android.content.Context;
import android.util.Log;

import com.telvonix.util.AppPreferences;
import com.telvonix.util.IListProperties;

import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploader {
	private static final String TAG = ImageUploader.class.getSimpleName();
	private String filePath;
	
	public interface OnImageUploadCompletionListner{
		public void onImageUploadCompleted(Object imageName);
	}
	
	private OnImageUploadCompletionListner onImageUploadCompletionListner = null;
	private Context mContext;
	
	public ImageUploader(Context context, String filePath, OnImageUploadCompletionListner listener) {
		super();
		this.mContext = context;
		this.filePath = filePath;
		this.onImageUploadCompletionListner = listener;
	}
	
	/**
	 * Returns at once; the request, the response parsing and the listener call all run on the new
	 * thread, so the listener is invoked off the calling thread.
	 */
	public void upload() throws Exception {
		new Thread(){
			public void run() {
				HttpClient httpclient = new DefaultHttpClient();
				// The configured host name is joined directly to the upload path, so it must end
				// with a slash; the app id goes in the query string.
				String url = IListProperties.hostName.concat("ilist/itemApi/uploadImages?appId=").concat(IListProperties.appid);
				Log.d(TAG,"####URL"+url );
				HttpPost httppost = new HttpPost(url);
				// The session token is read from the preference stored under the ilistcookie key
				// and sent in the X-ILIST-COOKIE header.
				String token = AppPreferences.getInstance(mContext).getStringSharedPreference("ilistcookie");
				Log.d(TAG,"####Token "+(token != null ? "present" : "null"));
				try {
					MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
					multipartEntity.addPart("Content-Type", new StringBody("multipart/form-data"));
					httppost.setHeader("X-ILIST-COOKIE", token);
					// FileBody reads the file only when the request executes, so a missing file
					// surfaces there as an IOException and the listener receives null.
					FileBody image = new FileBody(new File(filePath));
					Log.d(TAG,"image ------> : " + image);
					multipartEntity.addPart("itemImages", image);
					// The app id is sent a second time here, as a form part as well as in the
					// query string.
					multipartEntity.addPart("appId",new StringBody(IListProperties.appid));
					httppost.setEntity(multipartEntity);
					HttpResponse response = httpclient.execute(httppost);
					HttpEntity resEntity= response.getEntity();
					// The whole reply body is read into a string before any parsing, whatever the
					// status code.
					String responseString = EntityUtils.toString(resEntity);
					
					Log.d(TAG,"####Upload Response Code :"+response.getStatusLine().toString());
					System.out.println("####Response: "+responseString);
					// The listener gets result.imageUrl when the body parses and holds it. A
					// JSONException is only printed, and a transport error gives the listener null.
					if (onImageUploadCompletionListner!=null) {
						try {
							JSONObject object = new JSONObject(responseString);
							if (object!=null) {
								
								// getJSONObject and getString throw if result or imageUrl is
								// absent, so in that case the listener is not called.
								JSONObject resultObj = object.getJSONObject(LLIParser.RESULT);
								if (resultObj!=null) {
									String imageUrl = resultObj.getString("imageUrl");
									onImageUploadCompletionListner.onImageUploadCompleted((imageUrl));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				} catch (ClientProtocolException e) {
					if (onImageUploadCompletionListner!=null) {
						onImageUploadCompletionListner.onImageUploadCompleted(null);
					}
				} catch (IOException e) {
					if (onImageUploadCompletionListner!=null) {
						onImageUploadCompletionListner.onImageUploadCompleted(null);
					}
				}
			};
		}.start();
	}
}

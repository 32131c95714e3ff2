package com.telvonix.weblayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.telvonix.util.IListProperties;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Static helpers for network state and for probing the application server.
 */
public class DataConnection {
	private static final String TAG = "DataConnection";
	
	/**
	 * Waits a short while for an active network connection.
	 * @param context Context to access from the package
	 * @return Always true, whether or not a connection came up while waiting
	 */
	public static boolean haveInternet(Context context){
		int maxWaitCount =5;
		int count = 0;
		ConnectivityManager connMgr = (ConnectivityManager)
			context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		// Stops after five passes or once the active network reports connected; a null NetworkInfo
		// counts as not connected.
		while(!(count==maxWaitCount ||  (netInfo != null && netInfo.isConnected()))){
			try{
				Log.d(TAG, "haveInternet count["+count+"]");
				// The wait shrinks each pass (500, 400, 300, 200, 100 ms), so the whole wait is at
				// most about 1.5 s.
				Thread.sleep((maxWaitCount-count)*100);
			}catch(Exception e){
				// An interrupted sleep is only logged; count still advances, so the loop still
				// ends.
				Log.e(TAG,"Stopped waiting on haveInternet ",e);
			}
			count++;
			if(connMgr != null){
				netInfo = connMgr.getActiveNetworkInfo();
			}
		}
		
		return true;
	}
	
	/**
	 * Checks if a network connection is established or being established
	 * @param context Context to access from the package
	 * @return True if connected or connecting otherwise false
	 */
	public static boolean isOnline(Context context) {
	    ConnectivityManager cm =(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    boolean isOnline=false;
		if(cm != null){
			if(cm.getActiveNetworkInfo() != null){
				// A connection still being set up also counts here, while checkInternet needs an
				// established one.
				isOnline = cm.getActiveNetworkInfo().isConnectedOrConnecting();
			}
		}
	    return isOnline;
	}
	
	/**
	 * Checks if Internet connectivity is available 
	 * @param context Context to access from the package
	 * @return True if internet is available otherwise false
	 */
	public static boolean checkInternet(Context context){
		ConnectivityManager connMgr = (ConnectivityManager)
		context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
		boolean netAccessable=false;
		if(netInfo != null){
			Log.d(TAG,"NetworkInfo.isConnected()"+netInfo.isConnected());
			netAccessable = netInfo.isConnected();
		}else{
			Log.d(TAG,"info = "+netInfo);
		}
		
		return netAccessable;
	}
	
	/**
	 * Check if the server is reachable
	 * @return True only if the application server answers with http status 200
	 * 
	 */
	public static boolean isServerAccessable() {
		Log.d(TAG, "isServerAccessable()");
	    boolean isServerAccessable=false;
	    // Blocking network call; any exception, including a failed connection, yields false
	    // instead of propagating.
	    HttpClient httpclient = new DefaultHttpClient();
	    HttpGet request = new HttpGet(IListProperties.hostName);
		try {
			HttpResponse response = httpclient.execute(request);
		    StatusLine statusLine = response.getStatusLine();
		    Log.d(TAG, "ServerAccessable status code["+statusLine.getStatusCode()+"]");
		    // Only status 200 counts; any other code, 2xx included, returns false.
		    if(statusLine.getStatusCode() == HttpStatus.SC_OK){
		    	isServerAccessable=true;
		    }
		} catch (Exception e) {
			Log.e(TAG,"isServerAccessable - connection exception",e);
		}
		return isServerAccessable;
	}
}

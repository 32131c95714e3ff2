/*
 * Runs one Request as an Android AsyncTask and hands the resulting Response to the request's
 * WebServiceCallback on the UI thread. onPreExecute creates the shared Response, checks
 * connectivity and, for foreground requests, shows a cancelable progress fragment. Its outcome
 * sets doProcess, which decides whether doInBackground does any work. doInBackground reads either
 * a mock raw file or the LLIClient stream, parses it with the request's parser, and may repeat
 * once after socket or SAX failures. onPostExecute dismisses the dialog, may show an alert and
 * posts the callback, while a dialog cancel reports at once through stoptasks.
 */
package com.telvonix.weblayer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.telvonix.fragment.IlistError;
import com.telvonix.fragment.ProgressDialogFragment;
import com.telvonix.lib.R;
import com.telvonix.parser.SingleValueParser;
import com.telvonix.parseresult.SingleValueParseResult;
import com.telvonix.util.FileUtils;
import com.telvonix.util.IListProperties;
import com.telvonix.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.xml.sax.SAXException;

public class WebServiceTask extends AsyncTask<Void, Void, Response>{

	private static final String TAG = WebServiceTask.class.getSimpleName();
	private ProgressDialogFragment dialog = null;
	private Context context;
	private boolean isPost = false;
	private boolean doProcess = true;
	private Request request = null;
	private WebServiceCallback callBackListener;
	private LLIParser parser;
	private Response response = null;
	private boolean showAlertOnError = true;
	private boolean sendCancelMessage = false;
	private boolean cancelable = true;
	private boolean shouldRetryOnTimeout = false;
	private boolean shouldRetryOnSAXEx = false;
	/**
	 * The retry loop continues while the attempt counter is <= this value, so a request runs at
	 * most twice: after the first attempt the count is 1 (1 <= 1, retry), and after the second it
	 * is 2 (stop).
	 */
	private static final int TIMEOUT_RETRY_COUNT = 1;
	private static final int SAX_EX_RETRY_COUNT = 2;

	/**
	 * Set only by the dialog cancel listener; onPostExecute checks it with isCancelled() so no
	 * second callback follows the one stoptasks already sent.
	 */
	private boolean canceled = false;
	/**
	 * True only while doInBackground is processing; onPostExecute or onCancelled clears it, and
	 * isRunning exposes it.
	 */
	private boolean running = false;

	/**
	 * The callback and parser are read from the request once here, and the same parser instance is
	 * reused on every retry; setCallBackListener can replace the callback afterwards.
	 */
	public WebServiceTask(Context context,Request req){
		this.context = context;
		this.request = req;
		this.callBackListener = request.getWebServiceCallback();
		this.parser = request.getParser();
	}
	/**
	 * Attached to the progress fragment, so a user cancel on the dialog reaches the task here
	 * instead of waiting for onPostExecute.
	 */
	private DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {

		@Override
		public void onCancel(DialogInterface dialog) {
			canceled = true;
			stoptasks();
		}
	};

	/**
	 * Marks the shared Response CANCELLED, cancels the AsyncTask with interruption, and calls the
	 * callback synchronously: with the cancelled Response when sendCancelMessage is set, otherwise
	 * with null. It relies on onPreExecute having created response.
	 */
	private void stoptasks(){
		response.setResultCode(ResultCode.CANCELLED);
		this.cancel(true);
		if(sendCancelMessage){
			callBackListener.onWebRequestCompleted(response);
		}else{
			callBackListener.onWebRequestCompleted(null);
		}
	}

	public void setCallBackListener(WebServiceCallback callBackListener) {
		this.callBackListener = callBackListener;
	}

	@Override
	protected void onPreExecute() {
		// Created on the UI thread before any background work, so stoptasks, doInBackground and
		// onPostExecute all share this one object; the identifier and background flag let the
		// callback tell which request it belongs to.
		response = new Response();
		response.setIdentifier(request.getIdentifier());
		response.setBackround(request.isBackgroundMode());
		if(DataConnection.checkInternet(context)){
			prepareDialog(context);
		}else{
			// With no connection the network step is skipped, and CONNECTION_UNAVAILABLE is the
			// code onPostExecute checks to show the no-connectivity alert.
			doProcess = false;
			response.setResultCode(ResultCode.CONNECTION_UNAVAILABLE);
		}
	}

	/**
	 * Resets doProcess to true, so background requests proceed without a dialog. Foreground
	 * requests need ctx to be an Activity that is not finishing; otherwise, or if the cast or show
	 * throws, the run is turned off with UNEXPECTED_ERROR.
	 */
	public void prepareDialog(Context ctx){
		doProcess = true;
		if(!request.isBackgroundMode()){
			if(dialog != null){
				dialog = null;
			}
			try {

				if(ctx!= null && !((Activity)ctx).isFinishing()){
					dialog = new ProgressDialogFragment();
					dialog.setCancelable(cancelable);
					dialog.oncancelListener =  listener;
					dialog.show(((Activity)context).getFragmentManager(), "progresfrag");
				}else{
					response.setResultCode(ResultCode.UNEXPECTED_ERROR);
					doProcess = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				doProcess = false;
				response.setResultCode(ResultCode.UNEXPECTED_ERROR);
			}
		}
	}

	@Override
	protected Response doInBackground(Void... params) {
		// When doProcess is false this returns null, which is why onPostExecute reads the response
		// field rather than its argument.
		if(doProcess){
			running = true;
			// A non-null post body makes the request a POST; Execute then receives 1 and the body,
			// otherwise 0 and no body.
			if(request.getPostContent() != null){
				isPost = true;
			}

			Log.i(TAG,"Requesting URL " + request.getUrl());
			LLIClient client = new LLIClient(request.getUrl());
			InputStream inputstream = null;
			int code;
			int timeoutCount = 0;
			do{
				shouldRetryOnTimeout = false;

				shouldRetryOnSAXEx = false;
				inputstream = null;
				try {

					// In mock mode the request identifier selects a raw file name; when one is
					// mapped, the stream comes from that file with HTTP_OK set and the network
					// call is skipped, and when none is mapped the real call runs.
					if(IListProperties.mockmode){
					  String fname	= IListProperties.responses.get(request.getIdentifier());
					  Log.i(TAG,"File Name "+fname);
					  if(fname!=null){
						 inputstream = FileUtils.readRawFile(context, fname);
						 Log.i(TAG,"File Name "+inputstream.toString());
						  response.setResultCode(HttpURLConnection.HTTP_OK);
					  }

					}
					if(inputstream == null){
						if(isPost){
							// Execute also stores the HTTP status in response, which the check
							// below reads.
							inputstream = client.Execute(1,request.getPostContent(),request.getProperties(),response);
						}else{
							inputstream = client.Execute(0,null,request.getProperties(),response);
						}
						Log.i(TAG,"#### result code "+response.getResultCode());

						// A non-OK status with a body is parsed with SingleValueParser instead of
						// the request's parser, and the status and message become an IlistError.
						// For example, status 500 gives errorCode "500" and result FAILS. The
						// early return skips the retry loop and the final result-code assignment.
						if(!(response.getResultCode() == HttpURLConnection.HTTP_OK) && inputstream != null){
							/* A non-200 response carries an error message from the server;
							 * it is returned as the parse result instead of the stream. */

							SingleValueParser parser = new SingleValueParser();
							parser.parse(inputstream);
							String alertMsg = ((SingleValueParseResult)parser.getParseResult()).getMessage();									
							IlistError error = new IlistError();
							error.setErrorCode(""+response.getResultCode());
							error.setErrorTitle(alertMsg);
							parser.getParseResult().setErrorDetails(error);								

							response.setParseResult(parser.getParseResult());
							response.setResultCode(ResultCode.FAILS);
							client.disconnect();
							return response;
						}
					}
					// A null stream with no exception gives FAILS, and since no retry flag is set
					// the loop ends.
					if(inputstream != null){
						parser.parse(inputstream);
						response.setParseResult(parser.getParseResult());
						code = ResultCode.SUCCESS;
					}else{
						code = ResultCode.FAILS;
					}
				} catch (SocketException e) {
					code = ResultCode.NOT_REACHABLE;
					shouldRetryOnTimeout = true;
					e.printStackTrace();
					Log.e(TAG,"caught SocketException[" + e.getMessage() + "]");
				} catch (SocketTimeoutException e) {
					code = ResultCode.NOT_REACHABLE;
					shouldRetryOnTimeout = true;
					e.printStackTrace();
					Log.e(TAG,"caught SocketTimeoutException[" + e.getMessage() + "]");
				} catch (UnknownHostException e) {
					code = 4;
					e.printStackTrace();
					Log.e(TAG,"caught UnknownHostException[" + e.getMessage() + "]");
				}catch (SAXException e) {
					if(DataConnection.isServerAccessable()){
						shouldRetryOnTimeout = true;
					}else{
						shouldRetryOnTimeout = false;
					}
					code = ResultCode.PARSE_EXCEPTION;
					e.printStackTrace();
					Log.e(TAG,"caught SAXException[" + e.getMessage() + "]");
				} 
				catch (Exception e) {
					code = 4;
					e.printStackTrace();
				}
				// Counts every attempt, whether it succeeded or failed.
				timeoutCount++;
			}while(shouldRetryOnTimeout && timeoutCount <= TIMEOUT_RETRY_COUNT);

			Log.i(TAG,"##Result Code "+code);
			// Overwrites the HTTP status that Execute stored, so a successful run reports SUCCESS
			// rather than HTTP_OK.
			response.setResultCode(code);
			client.disconnect();

			return response;
		}else{
			return null;
		}
	}

	/**
	 * Runs instead of onPostExecute after cancel(true); it only clears running because stoptasks
	 * already sent the callback.
	 */
	@Override
	protected void onCancelled() {
		Log.i(TAG,"onCancelled");
		running = false;
	}

	public boolean isShowAlertOnError() {
		return showAlertOnError;
	}
	public void setShowAlertOnError(boolean showAlertOnError) {
		this.showAlertOnError = showAlertOnError;
	}
	@Override  	
	protected void onPostExecute(final Response response) {
		running = false;
		if(!isCancelled() && !canceled){
			// Unprocessed runs with alerts off or in background mode fall to the else branch and
			// receive the Response carrying CONNECTION_UNAVAILABLE or UNEXPECTED_ERROR, not null.
			if(!doProcess && showAlertOnError && !request.isBackgroundMode()){
				// Only CONNECTION_UNAVAILABLE gets an alert; UNEXPECTED_ERROR from prepareDialog
				// gets just the null callback.
				if(this.response.getResultCode() == ResultCode.CONNECTION_UNAVAILABLE){
					String msg = context.getResources().getString(R.string.no_connectivity_alert_msg);
					String title = context.getResources().getString(R.string.no_connectivity_alert_title);
					showErrorMessage(msg, title);
				}
				Handler h = new Handler();
				h.post(new Runnable() {
					public void run() {
						callBackListener.onWebRequestCompleted(null);
					}
				});
			}else{
				// Dismisses only a fragment that is still attached, and ignores any failure while
				// dismissing.
				if(dialog != null && dialog.isAdded()){
					try{
						dialog.dismiss();
						dialog = null;
					}catch(Exception e){

					}
				}
				// Unreachable foreground requests get an alert whose message comes from a string
				// resource and whose title is empty, then a null callback instead of the Response.
				if(showAlertOnError && !request.isBackgroundMode() && this.response.getResultCode() == ResultCode.NOT_REACHABLE){

					String msg = context.getResources().getString(R.string.server_not_reachable_alert_title);
					String title = "";
					showErrorMessage(msg, title);

					Handler h = new Handler();
					h.post(new Runnable() {
						public void run() {
							callBackListener.onWebRequestCompleted(null);
						}
					});
				}else{
					Handler h = new Handler();
					h.post(new Runnable() {
						public void run() {
							callBackListener.onWebRequestCompleted(WebServiceTask.this.response);
						}
					});
				}

			}
		}
	}

	/**
	 * The OK button only closes the alert, and a failure to create or show it is ignored.
	 */
	private void showErrorMessage(String msg, String title){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

			}
		});  
		try {
			AlertDialog alert = builder.create();
			alert.show();
		} catch (Exception e) {
		}
	}

	public boolean isSendCancelMessage() {
		return sendCancelMessage;
	}

	public void setSendCancelMessage(boolean sendCancelMessage) {
		this.sendCancelMessage = sendCancelMessage;
	}
	public void setCancellable(boolean cancelable) {
		this.cancelable = cancelable;
	}

	/**
	 * Reads the stream line by line to the end, appending a newline after each line, always closes
	 * the source, and returns the text as a new in-memory stream; after a read error it keeps
	 * whatever was read before the error.
	 */
	private InputStream removeSpecialCharacters(InputStream inputstream){
		BufferedReader streamReader = new BufferedReader(new InputStreamReader(inputstream)); 
		StringBuilder sb = new StringBuilder();

		String inputStr;
		try{
			while ((inputStr = streamReader.readLine()) != null){
				sb.append(inputStr+"\n");
			}
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			try{
				inputstream.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}


		String newString = sb.toString().replaceAll("???","");

		InputStream stream = new ByteArrayInputStream(newString.getBytes());
		Log.d(TAG, "Convert To sb String "+ sb.toString());

		return stream;
	}

	public boolean isRunning() {
		return running;
	}
}

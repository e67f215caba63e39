/*
 * Sends user feedback to a fixed server as a form-encoded HTTP POST on a background AsyncTask.
 * sendFeedback builds a ConnectionThread with the URL and parameter list and starts it;
 * doInBackground calls executeHttpPost, which returns the response body as a string. Any failure
 * is logged and tagged as a session error, and the task then yields an empty string.
 */
package com.dalrolor.android.callreminder.webapi;

import android.content.Context;
import android.os.AsyncTask;

import com.dalrolor.android.callreminder.model.CallReminderApplication;
import com.dalrolor.android.callreminder.utils.CRLog;
import com.dalrolor.android.callreminder.utils.LocalyticsConstatnts;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebManager {
	private Context context;
	/**
	 * Assigned a new DefaultHttpClient at the start of each request and shut down in that
	 * request's finally block.
	 */
	private HttpClient client;
	
	public WebManager(Context context) {
		this.context = context;
	}
	
	public void sendFeedback(List<NameValuePair> list) {
		ConnectionThread thread = new ConnectionThread("http://www.feedback-host.example/callreminder/feedback.php?", list);
		// doInBackground never reads these execute arguments; the URL and list it uses come from
		// the constructor.
		thread.execute("http://www.feedback-host.example/callreminder/feedback.php?", list);
		
	}
	
	class ConnectionThread extends AsyncTask<Object, Object, String>{
		private String urlString;
		private List<NameValuePair> params;
		private String TAG = "ConnectionThread";
		// Constructor
		public ConnectionThread(String url, List<NameValuePair> postParams){
			this.urlString = url;
			this.params = postParams;
		}

		public String executeHttpPost() throws Exception{
			BufferedReader in = null;
			StringBuffer sb = new StringBuffer("");
			
			try {
				client = new DefaultHttpClient();
				HttpPost request = new HttpPost();
				request.setURI(new URI(this.urlString));
				CRLog.i(TAG, ".executeHttpPost() # Info that we send to server ==>" + String.valueOf(this.params) + "<==");
				// With null params the POST is sent with no body.
				if (params != null) {
					UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params);
					request.setEntity(entity);
				}
				
			HttpResponse response = client.execute(request);

			in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));

			int ch = -1;
			// Reads one char at a time until read returns -1 at end of stream, decoding with the
			// platform default charset.
			while ((ch = in.read()) != -1){
				sb.append((char) ch);
			}
			in.close();
			} finally {
				// Covers the path where an exception skips the close inside the try.
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}				
				// The client serves this one request, so its connections are released with it.
				if (client != null) {
					client.getConnectionManager().shutdown();
				}
			}
			return sb.toString();
		}

		@Override
		protected String doInBackground(Object... params) {
			
			// Stays empty if the request throws, so the task returns "" rather than null on
			// failure.
			String responseFromServer = "";
			
			try {
				responseFromServer = executeHttpPost();
			}  catch (Exception e) {
				CRLog.e(TAG, "doInBackground() # Error when processing response from server!");
				CallReminderApplication.tagCRSession("ERROR", LocalyticsConstatnts.getErrorLocalyticsInfo(TAG + "doInBackground() # Error when processing response from server!"), context);
			}			
							
			return responseFromServer;
		}	
	}
}

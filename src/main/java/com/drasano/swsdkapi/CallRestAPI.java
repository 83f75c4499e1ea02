/*
 * Sends one analytics event to the tracking server per call. callRestAPI stamps the event name
 * into the caller's parameter map and starts a fresh task on the shared thread pool, so calls can
 * overlap. The body is built and sent off the main thread. onPostExecute then reports to the
 * callback on the main thread and drops its references.
 */
package com.drasano.swsdkapi;

import android.os.AsyncTask;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

/**
 * One-shot task that POSTs form-encoded params to REST_API_ENDPOINT, or to the endpoint that the
 * system property swsdk.rest_api_endpoint names; each call makes a new instance.
 */
public class CallRestAPI extends AsyncTask<String, String, String>
{
	public static final String REST_API_ENDPOINT = "https://tracking.example/trk/rest.php";

	/**
	 * Event names written into the "event" parameter; LOG_ITEM_DELIVERY is sent as "purchase".
	 */
	public static final String LOG_FTUE_API				= "ftue";
	public static final String LOG_ACCESS_API			= "access";
	public static final String LOG_ITEM_DELIVERY		= "itemDelivery";
	public static final String LOG_TUTORIALCOMPLETE_API = "tutorial";
	public static final String LOG_LEVEL_API			= "lvl";
	public static final String LOG_IAPPURCHASE_API		= "purchase";
	public static final String LOG_HEARTBEAT_API		= "heartbeat";
	public static final String LOG_VIPURCHASE_API		= "vi";

	private restAPICallBack listener = null;

	private String m_api;
	private String m_url;
	private Map<String,String> params;

	/**
	 * Set by doInBackground on failure and read in onPostExecute to choose between the two
	 * callbacks.
	 */
	protected Exception ex = null;

	public interface restAPICallBack {
		void onRestAPICompleted(String api, String r);
		void onRestAPIFail(String api, String fail_type, String log);
	}

	/**
	 * Adds "event" to params, so the map must be mutable, and any existing "event" entry is
	 * replaced. rCB must be non-null, because onPostExecute calls it without a check.
	 */
	public static void callRestAPI(String api, restAPICallBack rCB, final Map<String,String> params){
		SwsdkAPI.debugLog("RestAPI CALL(POST):" + api);
		if (api.equals(LOG_ITEM_DELIVERY))
			params.put("event", LOG_IAPPURCHASE_API);
		else
			params.put("event", api);
		// The thread-pool executor lets several requests run at once instead of queueing on the
		// serial default executor.
		new CallRestAPI(rCB , api, params).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	private CallRestAPI(restAPICallBack rCB, String api ,final Map<String,String> params)
	{
		m_api = api;
		m_url = System.getProperty("swsdk.rest_api_endpoint", REST_API_ENDPOINT);
		listener = rCB;
		this.params = params;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(String... args)
	{
		HttpURLConnection urlConnection = null;
		StringBuilder result = new StringBuilder();
		try {

			StringBuilder postData = new StringBuilder();
			// Builds the body in map iteration order: {event=lvl, level=5} becomes
			// "event=lvl&level=5". A null value is sent as the text "null" via String.valueOf.
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (postData.length() != 0) postData.append('&');
				postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
				postData.append('=');
				postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
			}
			SwsdkAPI.debugLog("RestAPI postData:" + postData.toString());
			SwsdkAPI.debugLog("RestAPI params:\n" + new JSONObject(params).toString(4));
			SwsdkAPI.debugLog("RestAPI test link:" + m_url + "?" + postData.toString());

			URL url = new URL(m_url);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setRequestMethod("POST");
			urlConnection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
			urlConnection.setRequestProperty("Content-Length", "" + postData.toString().getBytes().length);
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setUseCaches(false);
			urlConnection.setDoInput(true);
			urlConnection.setDoOutput(true);
			// Connect and read each time out after 10 seconds, and a timeout lands in the catch
			// below as a failure.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);

			// Send request
			OutputStream os = new BufferedOutputStream(urlConnection.getOutputStream());
			BufferedWriter outputStreamWriter = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
			outputStreamWriter.write(postData.toString());
			outputStreamWriter.flush();
			outputStreamWriter.close();
			os.close();

			// Get Response
			InputStream is = urlConnection.getInputStream();
			BufferedReader rd = new BufferedReader(new InputStreamReader(is));
			String line;
			while((line = rd.readLine()) != null)
			{
				result.append(line);
				// Each line gets a trailing '\r', so a two-line reply "a\nb" is returned as
				// "a\rb\r".
				result.append('\r');
			}
			rd.close();

		}
		catch(Exception e)	{
			e.printStackTrace();
			ex = e;
		}
		finally {
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
		SwsdkAPI.debugLog("RestAPI response:" + result.toString());
		return result.toString();
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Success means only that no exception occurred; the response body is not inspected.
		// Failures always report the type "other error" with the exception's message, which may be
		// null.
		if (ex == null)
		{
			listener.onRestAPICompleted(m_api, result);
		}
		else
		{
			listener.onRestAPIFail(m_api, "other error", ex.getMessage());
		}
		ex = null;
		params = null;
		listener = null;
	}
}

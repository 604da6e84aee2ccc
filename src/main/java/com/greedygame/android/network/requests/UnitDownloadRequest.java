/*
 * Fetches one unit file through Volley and writes it to the path CampaignManager gives for that
 * unit id. The constructor stores the unit id and listener, then calls init, which sets the logger
 * used by getURL and builds the two Volley listeners. submit builds the URL, wraps it in a
 * DownloadRequest with IMMEDIATE priority and default headers, and queues it. Both the success and
 * error listeners end by calling onDone on the given listener.
 */
package com.greedygame.android.network.requests;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.greedygame.android.agent.GreedyGameAgent;
import com.greedygame.android.helper.CampaignManager;
import com.greedygame.android.logger.Logger;
import com.greedygame.android.network.AdDownloader;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.utilities.FileUtils;
import com.greedygame.android.utilities.NetworkUtilities;
import com.greedygame.android.utilities.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Downloads one unit's file for the incoming theme to its local path and reports the result
 * through OnTaskDoneUnit. It is neither stored in the database nor retried here.
 */
public class UnitDownloadRequest {

	
	private Logger logger;
	private String unitId = null;
	private AdDownloader.OnTaskDoneUnit unitDownloadListener = null;
	private DownloadRequest downloadRequest;
	private Response.Listener<byte[]> reportSuccess=null;
	private Response.ErrorListener reportError=null;
	
	private void init()
	{
		logger = Logger.getLogger();
		reportSuccess = new Response.Listener<byte[]>(){

			@Override
			public void onResponse(byte[] response) {

				String path = CampaignManager.getInstance().getUnitLocalPath(unitId);
				boolean isDownloaded = false;
				try {
					// FileUtils.download's boolean result goes straight to onDone. On IOException
					// the partly written file at path is deleted and false is reported.
					isDownloaded = FileUtils.download(response, path);
				} catch (IOException e) {
					FileUtils.delete(new File(path));
					logger.d("[9.7.1] IOException while downloading native unit :" + unitId);
					unitDownloadListener.onDone(false);
					return;
				}
                logger.d("[9.7.1] Unit DownloadRequest Success : unitid: " + unitId);
                unitDownloadListener.onDone(isDownloaded);
			}
			
		};
		
		reportError = new Response.ErrorListener(){
			
			@Override
			public void onErrorResponse(VolleyError error) {
				logger.d("[9.7.2] Unit DownloadRequest Error : unitid: " + unitId);
				unitDownloadListener.onDone(false);
			}
		};
	}
	
	public UnitDownloadRequest(String unitId,AdDownloader.OnTaskDoneUnit unitDownloadListener)
	{
		this.unitId = unitId;
		this.unitDownloadListener = unitDownloadListener;
		init();
	}
	
	public String getURL() {
		
		RequestParams params = new RequestParams();
		params.set("d", NetworkUtilities.getParams("d"));
		params.set("ct", NetworkUtilities.getParams("ct"));
		String queryParams = null;

		try {
			// If encoding fails, queryParams stays null and the URL is built without a query
			// string.
			queryParams = params.urlGETFormat();
		} catch (UnsupportedEncodingException e) {
			logger.e("[9.7.3] UnsupportedEncException URL creation FloatAd ",e);
		}

		// Only spaces in unitId are escaped, so a unit id of "hero icon" becomes "hero%20icon";
		// all other characters go in unchanged.
		String unitEndPoint =  String.format("delivery/%s/%s",CampaignManager.getInstance().getIncomingTheme(),unitId.replace(" ", "%20"));

		if (!StringUtils.isNullOrEmpty(queryParams)) {
			unitEndPoint += "?"+ queryParams;
		}

		// The full URL is the fixed API base, then the game profile id, then delivery/<incoming
		// theme>/<unit id>, then the optional query.
		return "https://api.adsdk.example/v1.5/" + GreedyGameAgent.getInstance().getGameProfileId() + "/" + unitEndPoint;
	}
	
	public void submit()
	{
		String url = getURL();
		
		downloadRequest = new DownloadRequest(url,reportError);
		downloadRequest.onDownload(reportSuccess);
		// IMMEDIATE is Volley's highest priority, above the HIGH that InitRequest uses.
		downloadRequest.setPriority(Request.Priority.IMMEDIATE);

		NetworkUtilities.setDefaultHeaders(downloadRequest.headers());
		VolleyMan.getInstance().addToRequestQueue(downloadRequest);
	}
	

	public static interface UnitDownloadListenerInterface{
		void onDone(boolean modified);
	}
	
}

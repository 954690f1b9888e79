/*
 * Downloads one named file from the resource server in the background, then saves it locally and
 * sends a DOWNLOAD_IMG_FROM_WEB_FINISH update to the observer on the UI thread. The update echoes
 * the file name, image type, category, gif and tab values given at construction, so the observer
 * can tell which request finished. The short constructor marks the type as IMG_TYPE_OTHER and
 * leaves the category, gif and tab values at 0.
 */
package com.velnevex.emoticondiyandroid.async;

import android.content.Context;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.util.DownloadImgFromWebResult;
import com.velnevex.emoticondiyandroid.util.ObservableObject;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.StatusUpdate.Updates;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.IOException;
import java.util.Observer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadImgFromWeb extends AsyncTask<String, Void, byte[]> {
	
	private ObservableObject observerObject = null;
	private Context context;
	private String fileName;
	private int imgType;
	private int catId;
	private int gifId;
	private int tabIndex;
	
	public DownloadImgFromWeb(Observer observer, Context context, String fileName) {
		observerObject = new ObservableObject();
		observerObject.addObserver(observer);
		this.context = context;
		this.fileName = fileName;
		this.imgType = DownloadImgFromWebResult.IMG_TYPE_OTHER;
	}

	public DownloadImgFromWeb(Observer observer, Context context, String fileName, int imgType, int catId, int gifId, int tabIndex) {
		observerObject = new ObservableObject();
		observerObject.addObserver(observer);
		this.context = context;
		this.fileName = fileName;
		this.imgType = imgType;
		this.catId = catId;
		this.gifId = gifId;
		this.tabIndex = tabIndex;
	}
	
	@Override
	protected byte[] doInBackground(String... param) {
		// The arguments passed to execute are forwarded but never read. The file requested is
		// always the fileName given to the constructor.
		return getDataFromWeb(param);
	}

	/**
	 * get img named by fileName from web, returns null on failure
	 */
	private byte[] getDataFromWeb(String... param) {
		HttpClient httpclient = new DefaultHttpClient();
		// The URL is the download root from Constants followed by fileName, which is also the
		// local name used when saving.
		HttpGet httpget = new HttpGet(Constants.getResDownloadPath() + fileName);
		try {
			// Execute the request
			HttpResponse response = httpclient.execute(httpget);
			// A non-200 status, a missing entity or a protocol or I/O exception all lead to the
			// null return.
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
                    System.out.println("------save " + fileName);
					return EntityUtils.toByteArray(entity);
				}
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}
	
	/**
	 * Save the image and notify observers image download finish
	 */
	@Override
	protected void onPostExecute(byte[] image) {
		
		observerObject.setChanged();
		// Saving happens here on the UI thread, after the background fetch. It receives whatever
		// doInBackground returned, which is null when the download failed.
		Utils.saveDownloadFile(fileName, image, context);
		DownloadImgFromWebResult result = new DownloadImgFromWebResult();
		result.setCatId(catId);
		result.setGifId(gifId);
		result.setImgType(imgType);
		// The result carries the file name and the context values, but not the downloaded bytes.
		result.setFilename(fileName);
		result.setTabIndex(tabIndex);
		StatusUpdate update = new StatusUpdate(Updates.DOWNLOAD_IMG_FROM_WEB_FINISH, result);
		observerObject.notifyObservers(update);
	}
}

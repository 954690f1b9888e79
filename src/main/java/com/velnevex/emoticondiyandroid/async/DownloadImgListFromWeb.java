/*
 * Downloads a list of files one after another on a background thread, saving each one that
 * arrives, and then tells the observer that the batch is done. doInBackground walks filenameList
 * in order, calling the per-file HTTP fetch, and collects the results. onPostExecute then sends a
 * DOWNLOAD_CAT_IMG_DATA_LIST_FINISH update with the category, image type and tab index. The bytes
 * themselves are not included in the update.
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
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class DownloadImgListFromWeb extends AsyncTask<String, Void, List<byte[]>> {
	
	private ObservableObject observerObject = new ObservableObject();
	private Context context;
	private int catId;
	private int imgType;
	/**
	 * Each name is used both as the URL suffix and as the local file name.
	 */
	private List<String> filenameList;
	private int tabIndex;
	
	public DownloadImgListFromWeb(Observer observer, Context context, List<String> filenameList, int catId, int imgType,int tabIndex) {
		observerObject.addObserver(observer);
		this.filenameList = filenameList;
		this.context = context;
		this.catId = catId;
		this.imgType = imgType;
		this.tabIndex = tabIndex;
	}
	

	@Override
	protected List<byte[]> doInBackground(String... param) {
		List<byte[]> imgList = new ArrayList<byte[]>();
		// Requests run one at a time in list order. A failed file does not stop the loop; it only
		// yields a null entry.
		for (int i = 0; i < filenameList.size(); i++) {
			byte[] img = getDataFromWeb(filenameList.get(i));


			if ( img != null) {
				//local file save
				Utils.saveDownloadFile(filenameList.get(i), img, context);
			}

			// Null entries are kept, so index i of imgList always matches index i of filenameList.
			// For example, with two names where the second fails, the list is [bytes, null].
			imgList.add(img);
		}
		return imgList;
	}

	/**
	 * get img from web, returns null on failure
	 */
	private byte[] getDataFromWeb(String fileName) {
		HttpClient httpclient = new DefaultHttpClient();
		// The URL is the download root from Constants followed by the file name.
		HttpGet httpget = new HttpGet(Constants.getResDownloadPath() + fileName);
		try {
			// Execute the request
			HttpResponse response = httpclient.execute(httpget);
			// A non-200 status, a missing entity or a caught exception returns null.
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
	 * Notify observers image download finish
	 */
	@Override
	protected void onPostExecute(List<byte[]> imglist) {
		super.onPostExecute(imglist);
		observerObject.setChanged();
		// doInBackground returns a list even for an empty filenameList, so the update is sent
		// whenever the task finishes normally.
		if ( imglist != null) {
				DownloadImgFromWebResult result = new DownloadImgFromWebResult();
				result.setCatId(catId);
				result.setImgType(imgType);
				result.setTabIndex(tabIndex);
				StatusUpdate update = new StatusUpdate(Updates.DOWNLOAD_CAT_IMG_DATA_LIST_FINISH, result);
				observerObject.notifyObservers(update);
		} 
	}
	
}

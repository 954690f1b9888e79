/*
 * Downloads, on a background thread, the images of one category that are not bundled as drawables
 * and not already saved locally. When done, it tells the registered observer on the UI thread.
 * doInBackground runs the category loop, which calls the per-file HTTP fetch and writes each
 * successful result to local storage. onPostExecute then posts a DOWNLOAD_CAT_IMG_LIST_FINISH
 * update carrying catId and gifId. The constructor captures every input, so execute needs no
 * parameters and any passed are ignored.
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

public class DownloadEmoCategoryAllImgTask extends AsyncTask<String, Void, Void> {
	
	private ObservableObject observerObject = null;
	private Context context;
	private int catId;
	private int gifId;
	private String suffix;
	/**
	 * Count of images in the category. Each index from 1 to numOfImg yields two names, so a value
	 * of 3 means up to six requests.
	 */
	private int numOfImg;
	
	public DownloadEmoCategoryAllImgTask(Observer observer, Context context, int catId, int gifId, String suffix, int numOfImg) {
		observerObject = new ObservableObject();
		observerObject.addObserver(observer);
		this.context = context;
		this.catId = catId;
		this.gifId = gifId;
		this.suffix = suffix;
		this.numOfImg = numOfImg;
	}
	
	@Override
	protected Void doInBackground(String... param) {
		getDataFromWeb();
		return null;
	}

	/**
	 * get data from web, both list img and img, for every image of the category
	 */
	private void getDataFromWeb() {
			// Image indices are 1-based in the names, hence k+1. Each index is handled twice,
			// first with true as the last argument, then with false. In each pass the name built
			// with the fourth argument true is the download and local file name, and the one built
			// with false is the drawable resource name.
			for(int k=0; k<numOfImg; k++){
				String imgFileName = Utils.getCatListImg(catId, suffix, k+1, true, true);
				String imgResName = Utils.getCatListImg(catId, suffix, k+1, false, true);
				// The request is skipped when the image ships as a drawable or was saved earlier,
				// so rerunning the task fetches only what is missing. A failed download saves
				// nothing, so the next run tries it again.
				if(!Utils.isResDrawableFileExists(imgResName, context) && !Utils.isLocalFileExists(context, imgFileName)){
					byte[] img = getDataFromWeb(imgFileName);
					//local file save
					if ( img != null) {
						Utils.saveDownloadFile(imgFileName, img, context);
					}
				}
			
				imgFileName = Utils.getCatListImg(catId, suffix, k+1, true, false);
				imgResName = Utils.getCatListImg(catId, suffix, k+1, false, false);
				if(!Utils.isResDrawableFileExists(imgResName, context)  && !Utils.isLocalFileExists(context, imgFileName)){
					byte[] img = getDataFromWeb(imgFileName);
					//local file save
					if ( img != null) {
						Utils.saveDownloadFile(imgFileName, img, context);						
					}
				}
			}
	}
	
	/**
	 * get img from web, returns null on failure
	 */
	private byte[] getDataFromWeb(String fileName) {
		HttpClient httpclient = new DefaultHttpClient();
		// The request URL is the download root from Constants followed by the file name, the same
		// name the bytes are later saved under.
		HttpGet httpget = new HttpGet(Constants.getResDownloadPath() + fileName);
		try {
			// Execute the request
			HttpResponse response = httpclient.execute(httpget);
			// A status other than 200, a response without a body, or a thrown protocol or I/O
			// error all end in null, which the caller treats as "do not save".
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
	protected void onPostExecute(Void v) {
		
		// setChanged comes before notifyObservers, since Observable-style notification delivers
		// nothing to observers without it. The update reports completion only, not which files
		// arrived.
		observerObject.setChanged();
		DownloadImgFromWebResult result = new DownloadImgFromWebResult();
		result.setCatId(catId);
		result.setGifId(gifId);
		StatusUpdate update = new StatusUpdate(Updates.DOWNLOAD_CAT_IMG_LIST_FINISH, result);
		observerObject.notifyObservers(update);
	}
}

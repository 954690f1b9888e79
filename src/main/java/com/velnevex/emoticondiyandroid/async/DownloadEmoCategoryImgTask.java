/*
 * Fetches the first image of one category, in both of its name variants, unless it is already
 * bundled as a drawable or saved locally, and then notifies the observer. The category comes from
 * an EmoticonImg that must be set with setCatImg before execute, because both doInBackground and
 * onPostExecute read it. The download runs on the background thread. The DOWNLOAD_CAT_IMG_FINISH
 * update, with the category and gif ids, is posted from onPostExecute on the UI thread.
 */
package com.velnevex.emoticondiyandroid.async;

import android.content.Context;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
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

public class DownloadEmoCategoryImgTask extends AsyncTask<String, Void, Void> {
	
	private ObservableObject observerObject = null;
	private Context context;
	/**
	 * Source of the catId, suffix and gifId used for every name built and for the result sent to
	 * observers.
	 */
	private EmoticonImg catImg;
    int catId;

	public DownloadEmoCategoryImgTask(Observer observer, Context context) {
		observerObject = new ObservableObject();
		observerObject.addObserver(observer);
		this.context = context;
	}
	
	public EmoticonImg getCatImg() {
		return catImg;
	}

	public void setCatImg(EmoticonImg catImg) {
		this.catImg = catImg;
	}

	@Override
	protected Void doInBackground(String... param) {
		getDataFromWeb();
		return null;
	}

	/**
	 * get data from web, both list img and img, for the first image of the category
	 */
	private void getDataFromWeb() {
			// The loop runs once, with k = 0, so only image number 1 of the category is
			// considered. Raising the bound would walk further indices the same way.
			for(int k=0; k<1; k++){
				// The first pass uses true as the last argument and the second pass uses false. In
				// each pass, the name built with the fourth argument true is the stored file name,
				// and the one built with false is the drawable resource name.
				String imgFileName = Utils.getCatListImg(catImg.getCatId(), catImg.getSuffix(), k+1, true, true);
				String imgResName = Utils.getCatListImg(catImg.getCatId(), catImg.getSuffix(), k+1, false, true);
				// A hit in either the bundled drawables or local storage skips the network, so
				// only missing files cost a request.
				if(!Utils.isResDrawableFileExists(imgResName, context) && !Utils.isLocalFileExists(context, imgFileName)){
					
					byte[] img = getDataFromWeb(imgFileName);
					//local file save
					if ( img != null) {
						// This is reached only with non-null bytes. A failed fetch writes nothing,
						// so the file stays absent and a later run requests it again.
						Utils.saveDownloadFile(imgFileName, img, context);

					}
				}
			
				imgFileName = Utils.getCatListImg(catImg.getCatId(), catImg.getSuffix(), k+1, true, false);
				imgResName = Utils.getCatListImg(catImg.getCatId(), catImg.getSuffix(), k+1, false, false);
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
		// The URL is the download root from Constants plus the same file name the bytes are saved
		// under.
		HttpGet httpget = new HttpGet(Constants.getResDownloadPath() + fileName);
		try {
			// Execute the request
			HttpResponse response = httpclient.execute(httpget);
			// A status other than 200, an empty entity or a caught exception all fall through to
			// the null return.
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
		
		// setChanged must precede notifyObservers, or Observable-style notification sends nothing.
		observerObject.setChanged();
		DownloadImgFromWebResult result = new DownloadImgFromWebResult();
		result.setCatId(catImg.getCatId());
		result.setGifId(catImg.getGifId());
		StatusUpdate update = new StatusUpdate(Updates.DOWNLOAD_CAT_IMG_FINISH, result);
		observerObject.notifyObservers(update);
	}
}

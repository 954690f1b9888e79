/*
 * Posts an action and a category id to a caller-supplied URL, then turns the JSON array reply into
 * EmoticonImg entries for that category. The results are reported, wrapped in an EmoticonCategory,
 * as DOWNLOAD_CAT_IMG_DATA_LIST_FINISH. The parameters are, in order: [0] URL, [1] action, [2]
 * category id and [3] category type. doInBackground stores the id in catId, and onPostExecute
 * later reads it back to label the result. Network or JSON failures are printed, and whatever list
 * was built so far (possibly empty) is returned.
 */
package com.velnevex.emoticondiyandroid.async;

import android.content.Context;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonCategory;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;
import com.velnevex.emoticondiyandroid.util.ObservableObject;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Observer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadEmoCategoryImgListTask extends AsyncTask<String, Void, List<EmoticonImg>> {
	private ObservableObject observerObject = null;
	private Context context;
	/**
	 * This is written on the background thread and read in onPostExecute on the UI thread; it must
	 * parse as an int or onPostExecute throws.
	 */
	String catId;

	public LoadEmoCategoryImgListTask(Observer observer, Context context) {
		this.observerObject = new ObservableObject();
		this.observerObject.addObserver(observer);
		this.context = context;
		
	}

	/**
	 * Posts the action and category id to the given URL and parses the
	 * returned image list of that category.
	 */
	@Override
	protected List<EmoticonImg> doInBackground(String... param) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(param[0]);
		this.catId = param[2];
		// The capacity of 1 is only a hint; the list grows to hold both pairs.
		List<NameValuePair> androidInfoPair = new ArrayList<NameValuePair>(
				1);
		androidInfoPair.add(new BasicNameValuePair("action", param[1]));
		androidInfoPair.add(new BasicNameValuePair("catId", param[2]));
		final String catType = param[3];
		List<EmoticonImg> emoList = new ArrayList<EmoticonImg>();
		try {
			httppost.setEntity(new UrlEncodedFormEntity(androidInfoPair));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					InputStream instream = entity.getContent();
					JSONArray jArray = new JSONArray(Utils.convertStreamToString(instream));
					
					if(jArray != null) {
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jsonObject = jArray.getJSONObject(i);
							// Each entry takes the caller's category type rather than one from the
							// reply, and always starts as not new.
							EmoticonImg cat = new EmoticonImg();
							cat.setCatType(catType);
							cat.setNew(false);
							
							// A missing or mistyped field throws JSONException, which ends the
							// loop and returns the entries already added.
							cat.setCatId(jsonObject.getInt("cat_id"));
							cat.setGifId(jsonObject.getInt("gif_id"));
						    cat.setNumOfImage(jsonObject.getInt("num_of_image"));
						    cat.setSuffix(jsonObject.getString("suffix"));
						    cat.setPriority(jsonObject.getInt("priority"));
						    
						    // The date arrives as 12-hour US text with a month name and AM/PM. It
						    // is rewritten as 24-hour "yyyy-MM-dd HH:mm:ss", the only form
						    // Timestamp.valueOf accepts.
						    SimpleDateFormat rdf = new SimpleDateFormat(
									"MMM d, yyyy hh:mm:ss a", Locale.US);
							SimpleDateFormat wdf = new SimpleDateFormat(
									"yyyy-MM-dd HH:mm:ss", Locale.US);
							try {
								String createString = jsonObject.getString("created_at"); 
								// An empty string leaves createdAt unset; a ParseException is
								// caught per entry, so the entry is still added without a date.
								if(createString!=null&&!createString.isEmpty())
									cat.setCreatedAt(Timestamp.valueOf(wdf.format(rdf.parse(createString))));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							emoList.add(cat);
						}
					}
						
					instream.close();
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return emoList;
	}

	/**
	 * GETs a file under the resource download path and returns its body bytes. It returns null on
	 * a non-200 status, a missing entity, or an I/O error.
	 */
	private byte[] getDataFromWeb(String fileName) {
		byte[] result = null;
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpget = new HttpGet(Constants.getResDownloadPath()+fileName);
		try {
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					System.out.println("------save "+fileName);
					result = EntityUtils.toByteArray(entity);
					return result;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		return null;
	}

	@Override
	protected void onPostExecute(List<EmoticonImg> list) {

		this.observerObject.setChanged();
		EmoticonCategory cat = new EmoticonCategory();
		// The category is labelled with the id the caller asked for, and the list may be empty.
		cat.setCatId(Integer.parseInt(catId));
		cat.setEmoImgList(list);
		StatusUpdate update = new StatusUpdate(
				StatusUpdate.Updates.DOWNLOAD_CAT_IMG_DATA_LIST_FINISH, cat);
		this.observerObject.notifyObservers(update);
	}
}

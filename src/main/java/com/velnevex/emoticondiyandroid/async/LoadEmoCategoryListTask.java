/*
 * Asks the resource web service for the full category list and keeps only categories whose
 * cat_type matches one of the strings passed to execute. It fills in their details and downloads
 * any missing preview image before adding them. The result goes to one observer as
 * DOWNLOAD_CAT_LIST_FINISH. There are two private getDataFromWeb overloads: the varargs one does
 * the listing, and the single-String one fetches one image's bytes. Errors are printed, and the
 * categories gathered so far are returned.
 */
package com.velnevex.emoticondiyandroid.async;

import android.content.Context;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonCategory;
import com.velnevex.emoticondiyandroid.util.ObservableObject;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.File;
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

public class LoadEmoCategoryListTask extends AsyncTask<String, Void, List<EmoticonCategory>> {
	private ObservableObject observerObject = null;
	private Context context;
	
	public LoadEmoCategoryListTask(Observer observer, Context context) {
		this.observerObject = new ObservableObject();
		this.observerObject.addObserver(observer);
		this.context = context;
		
	}

	/**
	 * Loads the category list from the web service, keeping only the
	 * categories whose type is one of the given types.
	 */
	@Override
	protected List<EmoticonCategory> doInBackground(String... param) {
		// The String[] argument binds to the varargs overload, not to the single-String one that
		// fetches an image.
		return this.getDataFromWeb(param);
	}

	private List<EmoticonCategory> getDataFromWeb(String... param) {
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Constants.getResWsPath());
		List<NameValuePair> androidInfoPair = new ArrayList<NameValuePair>(
				1);
		androidInfoPair.add(new BasicNameValuePair("action", Constants.DOWNLOAD_ACTION_GET_EMO_LIST));
		List<EmoticonCategory> emoList = new ArrayList<EmoticonCategory>();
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
							EmoticonCategory cat = new EmoticonCategory();
							cat.setCatId(jsonObject.getInt("cat_id"));
							cat.setCatType(jsonObject.getString("cat_type"));
							boolean isCorrectType = false;
							// This is a linear match against every requested type; calling execute
							// with no types keeps nothing and returns an empty list.
							for(int j = 0;j<param.length;j++){
								if(cat.getCatType().equals(param[j])){
									isCorrectType = true;
									break;
								}
							}
							if(isCorrectType){
							
								// Reading the value through toString accepts price given as a JSON
								// number or as a string; text that is not numeric throws
								// NumberFormatException, which is not caught here.
								cat.setPrice(Float.parseFloat(jsonObject.get(
										"price").toString()));
								cat.setPreviewImgName(jsonObject.getString("preview_img"));
								// Any non-zero is_new counts as new.
								cat.setNew(jsonObject.getInt("is_new") != 0);
								cat.setNameEn(jsonObject.getString("name_en"));
								cat.setNameZhhk(jsonObject.getString("name_zhhk"));
								cat.setNameCn(jsonObject.getString("name_cn"));
								cat.setDescEn(jsonObject.getString("desc_en"));
								cat.setDescZhhk(jsonObject.getString("desc_zhhk"));
								cat.setDescCn(jsonObject.getString("desc_cn"));
								cat.setPriority(jsonObject.getInt("priority"));
								SimpleDateFormat rdf = new SimpleDateFormat(
										"MMM d, yyyy hh:mm:ss a", Locale.US);
								SimpleDateFormat wdf = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss", Locale.US);
								// All three timestamps share one try, so a parse failure on
								// created_at leaves expired_at and last_updated_at unset too.
								try {
									String createString = jsonObject.getString("created_at"); 
									if(createString!=null&&!createString.isEmpty())
										cat.setCreatedAt(Timestamp.valueOf(wdf.format(rdf.parse(createString))));
									String expireString = jsonObject.getString("expired_at"); 
									if(expireString!=null&&!expireString.isEmpty())
										cat.setExpiredAt(Timestamp.valueOf(wdf.format(rdf.parse(expireString))));
									String lastString = jsonObject.getString("last_updated_at"); 
									if(lastString!=null&&!lastString.isEmpty())
										cat.setLastUpdatedAt(Timestamp.valueOf(wdf.format(rdf.parse(lastString))));
								} catch (ParseException e) {
									e.printStackTrace();
								}
								
								String tabImgName = cat.getPreviewImgName()+".png";
								// The image is downloaded only if the name is a bare file name, is
								// not bundled as a drawable resource, and is not already saved
								// locally.
								if(isPlainFileName(tabImgName)
										&& !Utils.isResDrawableFileExists(cat.getPreviewImgName(), context) 
										&& !Utils.isLocalFileExists(context,tabImgName)) {
									// A single String argument selects the byte-fetching overload,
									// because a non-varargs match is preferred over varargs.
									byte[] img = this.getDataFromWeb(tabImgName);
									Utils.saveDownloadFile(tabImgName, img, context);
								}					
								emoList.add(cat);
							}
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
	 * Returns true only for a non-empty name with no directory part that is neither "." nor "..";
	 * for example, "../x.png" fails because getName returns "x.png".
	 */
	private static boolean isPlainFileName(String fileName) {
		return fileName != null && !fileName.isEmpty()
				&& fileName.equals(new File(fileName).getName())
				&& !fileName.equals("..") && !fileName.equals(".");
	}

	/**
	 * GETs one file from the resource download path and returns its bytes. It returns null on a
	 * non-200 status, a missing entity, or an I/O error.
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
	protected void onPostExecute(List<EmoticonCategory> list) {

		this.observerObject.setChanged();
		StatusUpdate update = new StatusUpdate(
				StatusUpdate.Updates.DOWNLOAD_CAT_LIST_FINISH, list);
		this.observerObject.notifyObservers(update);
	}
}

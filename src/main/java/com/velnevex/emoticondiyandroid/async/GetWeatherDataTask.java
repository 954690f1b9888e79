/*
 * Looks up current weather for a coordinate from the OpenWeatherMap current-weather endpoint in
 * the background, then sends a GET_WEATHER_DATA_FINISH update to one observer. The request
 * language comes from saved preferences. The first entry of the reply's "weather" array fills id,
 * icon and description, and "main.temp" fills the temperature. The caller's coordinates, location
 * name and the current time are copied in as well. A non-200 reply or an empty entity yields null.
 * A JSON failure after parsing starts yields a partly filled Weather.
 */
package com.velnevex.emoticondiyandroid.async;

import android.content.Context;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.dataobject.Weather;
import com.velnevex.emoticondiyandroid.util.ObservableObject;
import com.velnevex.emoticondiyandroid.util.PreferenceUtils;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;
import java.util.Observer;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetWeatherDataTask extends AsyncTask<String, Void, Weather> {
private ObservableObject observerObject = null;
	private Context context;
	

	public GetWeatherDataTask(Observer observer, Context context) {
		this.observerObject = new ObservableObject();
		this.observerObject.addObserver(observer);
		this.context = context;
		
	}

	/**
	 * Fetches the current weather for the given latitude, longitude and
	 * location name.
	 */
	@Override
	protected Weather doInBackground(String... params) {
		String lang = PreferenceUtils.getLanguage(context);
		// Language codes containing "hk" in either case are sent as "zh_tw"; for example, "zh_HK"
		// becomes "zh_tw".
		if(lang.contains("hk")||lang.contains("HK")){
			lang = "zh_tw";
		}
		// params must be latitude, longitude and location name, in that order. The first two must
		// parse as doubles.
		// The system property emoticondiy.weather.server points the request at another server.
		String url = System.getProperty("emoticondiy.weather.server", "http://api.openweathermap.org") + "/data/2.5/weather?lat=" + params[0] + "&lon=" + params[1] + "&lang=" + lang 
				+ "&units=metric&APPID=YOUR_OPENWEATHERMAP_APP_ID";
		HttpClient httpclient = new DefaultHttpClient();
		// The parameters travel in the URL query string; the POST carries no body.
		HttpPost httppost = new HttpPost(url);
		Weather weather = null;
		try {
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity entity = response.getEntity();
				if (entity != null) {
					// The object is created before parsing, so a JSONException part way through
					// returns it with only the fields set so far.
					weather = new Weather();
					InputStream instream = entity.getContent();
					
					JSONObject jsonObject = new JSONObject(Utils.convertStreamToString(instream));
					if(jsonObject != null) {
						JSONArray weatherArray = jsonObject.getJSONArray("weather");
						if(weatherArray != null) {
							// Only index 0 is ever read before the break; an empty array leaves
							// id, icon and description unset.
							for (int j = 0; j < weatherArray.length(); j++) {
								JSONObject detailObject = weatherArray.getJSONObject(j);
								if (detailObject != null && j==0) {
									weather.setWeatherId(detailObject.getInt("id"));
									weather.setWeatherIcon(detailObject.getString("icon"));
									weather.setWeatherDesc(detailObject.getString("description"));
									break;
								}
							}
						}
						JSONObject tempObject = jsonObject.getJSONObject("main");
						if(tempObject != null) {
							// Flooring after scaling by ten keeps one decimal and rounds downward:
							// 23.47 gives 23.4, and -3.45 gives -3.5.
							weather.setWeatherDegree(Math.floor(tempObject.getDouble("temp") * 10.0) / 10.0);
						}
						// A non-numeric latitude or longitude throws NumberFormatException, which
						// none of the catches below handle.
						weather.setLatitude(Double.parseDouble(params[0]));
						weather.setLongtitude(Double.parseDouble(params[1]));
						weather.setLocation(params[2]);
						weather.setDate(new Date());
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
		return weather;
	}

	@Override
	protected void onPostExecute(Weather result) {
		super.onPostExecute(result);

		this.observerObject.setChanged();
		StatusUpdate update = new StatusUpdate(
				StatusUpdate.Updates.GET_WEATHER_DATA_FINISH, result);
		// The update is sent even when result is null, so observers must handle a missing Weather.
		this.observerObject.notifyObservers(update);
	}
}

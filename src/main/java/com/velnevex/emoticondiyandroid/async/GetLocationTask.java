package com.velnevex.emoticondiyandroid.async;

import android.content.Context;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.dataobject.Weather;
import com.velnevex.emoticondiyandroid.util.GPSTracker;
import com.velnevex.emoticondiyandroid.util.ObservableObject;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;

import java.util.Locale;
import java.util.Observer;

/**
 * Looks up the place name of a latitude and longitude and reports it as the location of a
 * Weather, or null when there is none, as GET_LOCATION_FINISH.
 */
public class GetLocationTask extends AsyncTask<String, Void, Weather> {
	private ObservableObject observerObject = null;
	private Context context;

	public GetLocationTask(Observer observer, Context context) {
		// Each task has its own observable, holding just the one observer.
		this.observerObject = new ObservableObject();
		this.observerObject.addObserver(observer);
		this.context = context;
	}

	/**
	 * params must be latitude and longitude, in that order, as strings that parse as doubles.
	 */
	@Override
	protected Weather doInBackground(String... params) {
		// The lookup runs off the main thread and may wait on the network.
		String location = GPSTracker.getLocationName(context, Locale.getDefault(), Double.parseDouble(params[0]), Double.parseDouble(params[1]));
		if (location == null) {
			return null;
		}
		Weather weather = new Weather();
		weather.setLocation(location);
		return weather;
	}

	@Override
	protected void onPostExecute(Weather result) {
		super.onPostExecute(result);

		// Without setChanged, Observable.notifyObservers notifies no one.
		this.observerObject.setChanged();
		StatusUpdate update = new StatusUpdate(
				StatusUpdate.Updates.GET_LOCATION_FINISH, result);
		this.observerObject.notifyObservers(update);
	}
}

package com.velnevex.emoticondiyandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.velnevex.emoticondiyandroid.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's last known position, from the GPS or else the network provider. Without one, the
 * weather screen cannot go on and showSettingsAlert offers the location settings.
 */
public class GPSTracker {
	/**
	 * Kept for the settings dialog; showSettingsAlert casts it to Activity, so it must be one
	 * there.
	 */
	private Context context;
	/**
	 * Stays null when neither provider is enabled or neither has a last known fix; canGetLocation
	 * reports exactly this.
	 */
	private Location location;

	public GPSTracker(Context context) {
		this.context = context;
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// GPS is tried first, and the network provider is asked only while location is still null,
		// so a GPS fix is never replaced.
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (location == null && locationManager.isProviderEnabled(provider)) {
				// This can return null even for an enabled provider, which leaves the next
				// provider to be tried.
				location = locationManager.getLastKnownLocation(provider);
			}
		}
	}

	public boolean canGetLocation() {
		return location != null;
	}

	/**
	 * Call only after canGetLocation returns true; otherwise location is null and this throws
	 * NullPointerException.
	 */
	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	/**
	 * The city of the place, or its country where it has no city; null when the geocoder knows
	 * no place there or cannot be reached.
	 */
	public static String getLocationName(Context context, Locale locale, double latitude, double longitude) {
		try {
			// Asks for at most one address; an IOException falls through to the null return below.
			List<Address> addresses = new Geocoder(context, locale).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				return address.getLocality() != null ? address.getLocality() : address.getCountryName();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Asks to open the location settings. Either answer leaves the screen, which has nothing to
	 * show without a location.
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setTitle(R.string.gps_settings_title);
		alertDialog.setMessage(R.string.gps_settings_content);
		alertDialog.setPositiveButton(R.string.gps_settings, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				context.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton(android.R.string.cancel, null);
		// Both buttons dismiss the dialog, so the screen finishes even after the settings screen
		// has been opened.
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				((Activity) context).finish();
			}
		});
		alertDialog.show();
	}
}

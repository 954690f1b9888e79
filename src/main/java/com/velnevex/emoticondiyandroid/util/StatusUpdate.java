package com.velnevex.emoticondiyandroid.util;

/**
 * What a task hands its observers when it ends: the kind of update and its result.
 */
public class StatusUpdate {

	/**
	 * Observers switch on this to tell which task ended and how to read the payload.
	 */
	public enum Updates {
		DOWNLOAD_CAT_LIST_FINISH,
		DOWNLOAD_CAT_IMG_DATA_LIST_FINISH,
		DOWNLOAD_CAT_IMG_LIST_FINISH,
		DOWNLOAD_CAT_IMG_FINISH,
		DOWNLOAD_IMG_FROM_WEB_FINISH,
		GET_WEATHER_DATA_FINISH,
		GET_LOCATION_FINISH,
		GEN_GIF_FINISH,
		GEN_PHOTO_FINISH
	}

	private final Updates updateType;
	/**
	 * Any object or null; its type follows updateType, and observers cast it to match.
	 */
	private final Object payload;

	public StatusUpdate(Updates updateType, Object payload) {
		this.updateType = updateType;
		this.payload = payload;
	}

	public Updates getUpdateType() {
		return updateType;
	}

	public Object getPayload() {
		return payload;
	}
}

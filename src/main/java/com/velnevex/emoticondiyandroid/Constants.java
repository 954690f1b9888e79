/*
 * Holds the app-wide settings that other classes read as statics: names for saved picture files
 * and folders, picture sizes, the terms and privacy page addresses, the server paths for emoticon
 * resources and the category names. The two resource path getters read Utils.isChinaVersion afresh
 * on each call, so the host follows whatever that flag holds at that moment. EmoticonCatType maps
 * its three constants onto the first three entries of the category array by index.
 */
package com.velnevex.emoticondiyandroid;

import com.velnevex.emoticondiyandroid.util.Utils;

public class Constants {

	// ======================================================================== <common constant>
	// =============================================================================================
	
	public static String WX_APPID = "YOUR_WX_APPID";
	public static String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	public static String FOLDER_NAME = "EmoticonDIY";
	public static String PIC_PREFIX = "emoticondiy_";
	public static String PIC_IMG_PREFIX = "emoticondiy_img_";
	public static String GIF_EXTENSION = ".gif";
	public static String PNG_EXTENSION = ".jpg";

	public static int THUMBNAIL_SIZE = 150;
	
	public static int IMG_SIZE = 512;
	public static int GIF_SIZE = 256;
    
    public static String AGREEMENT_VERSION = "1";
    
    
    /**
     * Built once when the class loads, so setting the emoticondiy.server property after that has
     * no effect on this address; the same holds for PRIVACY_URL and both domains.
     */
    public static String TERMS_URL = System.getProperty("emoticondiy.server", "http://www.sample-host.example") + "/index.php/emoticonDIY/termsAndCondition/lang/";
    public static String LOCAL_TERMS_URL = "file:///android_asset/html/terms";
    public static String PRIVACY_URL = System.getProperty("emoticondiy.server", "http://www.sample-host.example") + "/index.php/emoticonDIY/privacyPolicy/lang/";
    public static String LOCAL_PRIVACY_URL = "file:///android_asset/html/privacy";

	// =============================================================================================
	// ======================================================================== </common constant>

	// The system property emoticondiy.server points both hosts, and the terms and privacy pages
	// above, at another server, such as the stand-in of stubs/ on this machine.
	private static String DOMAIN = System.getProperty("emoticondiy.server", "http://www.sample-host.example");
	/**
	 * When the property is set, this and DOMAIN take the same value, so the China flag no longer
	 * changes the host the getters return.
	 */
	private static String CN_DOMAIN = System.getProperty("emoticondiy.server", "http://cn.sample-host.example");
	
	private static String RES_WS_PATH = "/EmoticonDIYServer/emoticon";
	private static String RES_DOWNLOAD_PATH = "/EmoticonDIYServer/images/";

	public static String RES_NAME_PREFIX = "c";
	
	
	// character categories, including weather conditions
	public static final String[] EMOTICON_CAT_TYPE = 
		new String[] { "EMOJI", "STICKER", "BUBBLE", "WEATHER_1", "WEATHER_2", "WEATHER_3", "WEATHER_4", "WEATHER_5", "WEATHER_6", "WEATHER_7" };
	
	public static final String DOWNLOAD_ACTION_GET_EMO_LIST = "all_emo_list";
	public static final String DOWNLOAD_ACTION_GET_PREVIEW_GIF_LIST = "preview_gif_list";
	public static final String DOWNLOAD_ACTION_GET_DOWNLOAD_GIF_LIST = "download_gif_list";

	public static final String WEBVIEW_EMO_FB = "https://www.facebook.com/plugins/like.php?layout=button&show_faces=false&width=80&height=50&action=like&colorscheme=light&href=https://www.facebook.com/samplepage";

	/**
	 * Example: with Utils.isChinaVersion true, this returns CN_DOMAIN followed by
	 * "/EmoticonDIYServer/emoticon"; with it false, DOMAIN followed by the same path.
	 */
	public static String getResWsPath() {
		return (Utils.isChinaVersion ? CN_DOMAIN : DOMAIN) + RES_WS_PATH;
	}

	/**
	 * The path ends in a slash, so a file name can be appended to the result directly.
	 */
	public static String getResDownloadPath() {
		return (Utils.isChinaVersion ? CN_DOMAIN : DOMAIN) + RES_DOWNLOAD_PATH;
	}

	public enum EmoticonCatType {
		EMOJI(0), STICKER(1), BUBBLE(2);

		private final int value;

		private EmoticonCatType(int value) {
			this.value = value;
		}

		/**
		 * Indexes EMOTICON_CAT_TYPE by the stored value, so BUBBLE (2) gives "BUBBLE"; each value
		 * must stay below the array's ten entries.
		 */
		public String getName() {
			return EMOTICON_CAT_TYPE[value];
		}
	}
}

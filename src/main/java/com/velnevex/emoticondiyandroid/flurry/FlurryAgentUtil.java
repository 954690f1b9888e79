/*
 * Sends the app's analytics to Flurry. Every session and logging method checks the shared static
 * isOnline flag first, so while it is false nothing reaches FlurryAgent. startSession and
 * endSession open and close a session for a Context, and the log methods record named events. Most
 * editing events take the caller's flow mode and read the global Utils.currentFunction to choose a
 * default, weather or luck variant. Click events carry their detail in a one-entry map from
 * getSingleMapWithData; the share, WeChat, camera and album events carry no parameters.
 */
package com.velnevex.emoticondiyandroid.flurry;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class FlurryAgentUtil {
    /**
     * startSession reads Constants.FLURRY_API_KEY directly, so reassigning this public field does
     * not change the key used for sessions.
     */
    public static String API_KEY = Constants.FLURRY_API_KEY;
    /**
     * The base select names serve as both event name and map key in the default flow, e.g. a
     * sticker tap there logs event-sticker-select-2 with key event-sticker-select-2.
     */
    private static String EVENT_CHARACTER_SELECT = "event-character-select-2";
    private static String EVENT_GEN_GIF = "event-gen-gif-2";

    private static String EVENT_CHARACTER_MODE_SELECT = "event-mode-select-2";
    private static String EVENT_STICKER_SELECT = "event-sticker-select-2";
    private static String EVENT_BUBBLE_SELECT = "event-bubble-select-2";
    private static String EVENT_FONT_SELECT = "event-font-select-2";
    private static String EVENT_COLOR_SELECT = "event-color-select-2";
    private static String EVENT_SHARE_GIF = "event-share-gif-2";
    private static String EVENT_WECHAT_GIF = "event-wechat-gif-2";
    private static String EVENT_SAVE_GIF = "event-save-gif-2";
    private static String EVENT_GALLERY_SELECT = "event-gallery-2";
    private static String EVENT_GALLERY_WECHAT_SELECT = "event-gallery-wechat-2";
    private static String EVENT_TAKE_PHOTO = "event-camera-2";
    private static String EVENT_ALBUM = "event-album-2";

    /**
     * The sticker, bubble, font, color and save names here are used only as map keys under the
     * base event name. Share, WeChat, camera, album and the two select names are logged as event
     * names in their own right.
     */
    private static String EVENT_LUCK_STICKER_SELECT = "event-luck-sticker-select";
    private static String EVENT_LUCK_BUBBLE_SELECT = "event-luck-bubble-select";
    private static String EVENT_LUCK_FONT_SELECT = "event-luck-font-select";
    private static String EVENT_LUCK_COLOR_SELECT = "event-luck-color-select";
    private static String EVENT_LUCK_SHARE_GIF = "event-luck-share-gif";
    private static String EVENT_LUCK_WECHAT_GIF = "event-luck-wechat-gif";
    private static String EVENT_LUCK_SAVE_GIF = "event-luck-save-gif";
    private static String EVENT_LUCK_TAKE_PHOTO = "event-luck-camera";
    private static String EVENT_LUCK_ALBUM = "event-luck-album";
    private static String EVENT_LUCK_SELECT = "event-luck-select";

    private static String EVENT_WEATHER_STICKER_SELECT = "event-weather-sticker-select";
    private static String EVENT_WEATHER_BUBBLE_SELECT = "event-weather-bubble-select";
    private static String EVENT_WEATHER_FONT_SELECT = "event-weather-font-select";
    private static String EVENT_WEATHER_COLOR_SELECT = "event-weather-color-select";
    private static String EVENT_WEATHER_SHARE_GIF = "event-weather-share-gif";
    private static String EVENT_WEATHER_WECHAT_GIF = "event-weather-wechat-gif";
    private static String EVENT_WEATHER_SAVE_GIF = "event-weather-save-gif";
    private static String EVENT_WEATHER_TAKE_PHOTO = "event-weather-camera";
    private static String EVENT_WEATHER_ALBUM = "event-weather-album";
    private static String EVENT_WEATHER_SELECT = "event-weather-select";

    /**
     * Public and mutable. Writing it directly skips the debug override applied by setOnline.
     */
    public static boolean isOnline = true;

    public static void startSession(Context context) {
        if(isOnline)
            FlurryAgent.onStartSession(context, Constants.FLURRY_API_KEY);
    }

    public static void endSession(Context context) {
        if(isOnline)
            FlurryAgent.onEndSession(context);
    }

    /**
     * Ignores flow mode and function, so the event name and key are always the character-select
     * name.
     */
    public static void logCharacterClick(String data) {
        if(isOnline)
            FlurryAgent.logEvent(EVENT_CHARACTER_SELECT, getSingleMapWithData(EVENT_CHARACTER_SELECT, data));
    }

    /**
     * Event name is always the sticker-select event; only the map key tells sticker, luck
     * sticker and weather sticker apart, so reports must filter on the key.
     */
    public static void logStickerClick(String data, int mFlowMode) {
        if(isOnline) {
            // Only the no-GIF flow splits by function. Weather gets the weather key, and every
            // other value of currentFunction falls to the luck key, not just luck itself.
            if (mFlowMode == Utils.FLOW_MODE_NO_GIF) {
                if(Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_STICKER_SELECT, getSingleMapWithData(EVENT_WEATHER_STICKER_SELECT, data));
                } else {
                    FlurryAgent.logEvent(EVENT_STICKER_SELECT, getSingleMapWithData(EVENT_LUCK_STICKER_SELECT, data));
                }
            } else {
                FlurryAgent.logEvent(EVENT_STICKER_SELECT, getSingleMapWithData(EVENT_STICKER_SELECT, data));
            }
        }
    }

    /**
     * Same routing as logStickerClick: for example, no-GIF mode with FUNCTION_WEATHER logs
     * event-bubble-select-2 with key event-weather-bubble-select. Any other mode uses the base
     * name as key.
     */
    public static void logBubbleClick(String data, int mFlowMode) {
        if(isOnline) {
            if (mFlowMode == Utils.FLOW_MODE_NO_GIF) {
                if(Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_BUBBLE_SELECT, getSingleMapWithData(EVENT_WEATHER_BUBBLE_SELECT, data));
                } else {
                    FlurryAgent.logEvent(EVENT_BUBBLE_SELECT, getSingleMapWithData(EVENT_LUCK_BUBBLE_SELECT, data));
                }
            } else {
                FlurryAgent.logEvent(EVENT_BUBBLE_SELECT, getSingleMapWithData(EVENT_BUBBLE_SELECT, data));
            }
        }
    }

    public static void logFontClick(String data, int mFlowMode) {
        if(isOnline) {
            if (mFlowMode == Utils.FLOW_MODE_NO_GIF) {
                if(Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_FONT_SELECT, getSingleMapWithData(EVENT_WEATHER_FONT_SELECT, data));
                } else {
                    FlurryAgent.logEvent(EVENT_FONT_SELECT, getSingleMapWithData(EVENT_LUCK_FONT_SELECT, data));
                }
            } else {
                FlurryAgent.logEvent(EVENT_FONT_SELECT, getSingleMapWithData(EVENT_FONT_SELECT, data));
            }
        }
    }

    public static void logColorClick(String data, int mFlowMode) {
        if(isOnline) {
            if (mFlowMode == Utils.FLOW_MODE_NO_GIF) {
                if(Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_COLOR_SELECT, getSingleMapWithData(EVENT_WEATHER_COLOR_SELECT, data));
                } else {
                    FlurryAgent.logEvent(EVENT_COLOR_SELECT, getSingleMapWithData(EVENT_LUCK_COLOR_SELECT, data));
                }
            } else {
                FlurryAgent.logEvent(EVENT_COLOR_SELECT, getSingleMapWithData(EVENT_COLOR_SELECT, data));
            }
        }
    }

    public static void logCharacterModeClick(String data) {
        if(isOnline)
            FlurryAgent.logEvent(EVENT_CHARACTER_MODE_SELECT, getSingleMapWithData(EVENT_CHARACTER_MODE_SELECT, data));
    }

    /**
     * Save clicks keep one event name and vary only the key, unlike share and WeChat below, which
     * switch the event name itself.
     */
    public static void logSaveClick(String data, int mFlowMode) {
        if(isOnline) {
            if (mFlowMode == Utils.FLOW_MODE_NO_GIF) {
                if (Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_SAVE_GIF, getSingleMapWithData(EVENT_WEATHER_SAVE_GIF, data));
                } else {
                    FlurryAgent.logEvent(EVENT_SAVE_GIF, getSingleMapWithData(EVENT_LUCK_SAVE_GIF, data));
                }
            } else {
                FlurryAgent.logEvent(EVENT_SAVE_GIF, getSingleMapWithData(EVENT_SAVE_GIF, data));
            }
        }
    }

    /**
     * The gallery events have no flow-mode or function variants and send no parameters.
     */
    public static void logGalleryClick() {
        if(isOnline)
            FlurryAgent.logEvent(EVENT_GALLERY_SELECT);
    }

    public static void logGalleryWechatClick() {
        if(isOnline)
            FlurryAgent.logEvent(EVENT_GALLERY_WECHAT_SELECT);
    }

    public static void logGenGif() {
        if(isOnline)
            FlurryAgent.logEvent(EVENT_GEN_GIF);
    }

    /**
     * With no parameter map to tag, the variant is told apart by event name: no-GIF plus weather
     * logs event-weather-share-gif, no-GIF otherwise logs event-luck-share-gif, and any other mode
     * logs event-share-gif-2.
     */
    public static void logShareGif(int mFlowMode) {
        if(isOnline) {
            if(mFlowMode==Utils.FLOW_MODE_NO_GIF){
                if(Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_WEATHER_SHARE_GIF);
                } else {
                    FlurryAgent.logEvent(EVENT_LUCK_SHARE_GIF);
                }
            } else {
                FlurryAgent.logEvent(EVENT_SHARE_GIF);
            }
        }
    }
    public static void logWeChatGif(int mFlowMode) {
        if(isOnline) {
            if (mFlowMode == Utils.FLOW_MODE_NO_GIF) {
                if(Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_WEATHER_WECHAT_GIF);
                } else {
                    FlurryAgent.logEvent(EVENT_LUCK_WECHAT_GIF);
                }
            }
            else {
                FlurryAgent.logEvent(EVENT_WECHAT_GIF);
            }
        }
    }
    public static void logTakePhoto(int mFlowMode) {
        if(isOnline) {
            if (mFlowMode == Utils.FLOW_MODE_NO_GIF) {
                if(Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_WEATHER_TAKE_PHOTO);
                } else {
                    FlurryAgent.logEvent(EVENT_LUCK_TAKE_PHOTO);
                }
            }
            else {
                FlurryAgent.logEvent(EVENT_TAKE_PHOTO);
            }
        }
    }
    public static void logLoadFromAlbum(int mFlowMode) {
        if(isOnline) {
            if (mFlowMode == Utils.FLOW_MODE_NO_GIF) {
                if(Utils.currentFunction == Utils.FUNCTION.FUNCTION_WEATHER) {
                    FlurryAgent.logEvent(EVENT_WEATHER_ALBUM);
                } else {
                    FlurryAgent.logEvent(EVENT_LUCK_ALBUM);
                }
            }
            else {
                FlurryAgent.logEvent(EVENT_ALBUM);
            }
        }
    }
    /**
     * The luck and weather select events log their own event names with no parameters and do not
     * depend on flow mode.
     */
    public static void logLuckSelect() {
        if(isOnline)
            FlurryAgent.logEvent(EVENT_LUCK_SELECT);
    }
    public static void logWeatherSelect() {
        if(isOnline)
            FlurryAgent.logEvent(EVENT_WEATHER_SELECT);
    }

    public static boolean isOnline() {
        return isOnline;
    }

    /**
     * Debug builds always end up offline: with Utils.isDebug true, setOnline(true) still stores
     * false.
     */
    public static void setOnline(boolean isOnline) {
        if(Utils.isDebug) {
            FlurryAgentUtil.isOnline = false;
        }
        else {
            FlurryAgentUtil.isOnline = isOnline;
        }
    }

    /**
     * Builds a new HashMap per call holding only key -> data. HashMap accepts a null data value,
     * so one passes through here unchanged.
     */
    private static Map<String, String> getSingleMapWithData(String key, String data) {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put(key, data);
        return articleParams;
    }
}

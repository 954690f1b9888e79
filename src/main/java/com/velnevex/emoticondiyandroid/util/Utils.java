/*
 * Gathers static helpers shared across the app: network-state checks, paths under external storage
 * and the app's private files directory, byte-level file reads and writes, media-scanner
 * notification, dp/px conversion, resource-name builders for category images, stickers and preview
 * GIFs, locale switching from a stored preference, and alert dialogs. The bundle-key constants,
 * flow-mode codes and mutable static fields (currentFunction, the weather values,
 * photoColorMatrix) act as process-wide state that other code writes and reads. The download
 * helpers build a name with getCatListImg or a related builder. They then look for it either as a
 * packaged drawable by identifier or as a file under getResLocalPath, so both lookups depend on
 * the same name format.
 */
package com.velnevex.emoticondiyandroid.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrixColorFilter;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class Utils {
    /**
     * Selects the strings in showDialog; the network-error and not-downloaded types show the same
     * title and message, and the no-WeChat type shows a message only.
     */
    public enum DialogType {
        DIALOG_NETWORK_ERROR,
        DIALOG_IMG_NOT_DL,
        DIALOG_NO_WECHAT
    }

    public static final String BUNDLE_NAME_IMG_PATH = "path";
    public static final String BUNDLE_NAME_COMBINE_IMG_PATH = "combinepath";
    public static final String BUNDLE_PREVIEW_IMG = "previewImg";
    public static final String BUNDLE_PREVIEW_GALLERY = "previewGallery";

    public static final String BUNDLE_PHOTO = "photo";
    public static final String BUNDLE_PHOTO_SCALE = "photoScale";
    public static final String BUNDLE_PHOTO_ANGLE = "photoAngle";
    public static final String BUNDLE_PHOTO_EXIF_ANGLE = "photoExifAngle";

    // sticker/scale/min/max/mirror
    public static final String BUNDLE_STICKER = "sticker";
    public static final String BUNDLE_GIF_SCALE = "gifScale";

    public static final String BUNDLE_GIF_START = "gifStartXY";

    public static final String BUNDLE_PHOTO_MIN = "photoMinXY";

    public static final String BUNDLE_PHOTO_MAX = "photoMaxXY";

    public static final String BUNDLE_PHOTO_MIRROR = "photoMirror";

    public static final String BUNDLE_FLOW_MODE = "flowMode";
    public static final String BUNDLE_GIF_IMG_TOTAL = "emototal";
    public static final String BUNDLE_GIF_IMG_SUFFIX = "emosuffix";
    public static final String BUNDLE_GIF_IMG_GIF_ID = "emogifid";
    public static final String BUNDLE_GIF_IMG_CATID = "emocatid";

    public static final String BUNDLE_LOAD_ALBUM = "loadAlbum";

    public static final int FLOW_MODE_GIF_WITH_FACE = 0;
    public static final int FLOW_MODE_GIF_WITHOUT_FACE = 1;
    public static final int FLOW_MODE_NO_GIF = 2;

    public static final int FLOW_MODE_IMG_LUCK = 100;
    public static final int FLOW_MODE_IMG_WEATHER = 101;

    public static final String PIC_SAVE_PREFIX = "save_";
    /**
     * Computed once at class load. The forward reference to ALBUM_NAME is safe because a static
     * final String set from a literal is a compile-time constant inlined here, so the path ends in
     * the album folder followed by a slash.
     */
    public static final String PIC_FOLDER_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/" + Utils.ALBUM_NAME + "/";

    /**
     * Same root as PIC_FOLDER_PATH, with an IMG subfolder and a trailing slash.
     */
    public static final String PIC_IMG_FOLDER_PATH = Environment
            .getExternalStorageDirectory().getAbsolutePath()
            + "/" + Utils.ALBUM_NAME + "/IMG/";
    public static final String TMP_PIC_NAME = "tmp.jpg";

    /**
     * Process-wide mutable values with no initializer here, so they start as null or 0.0 until
     * some caller assigns them.
     */
    public static FUNCTION currentFunction;
    public static String weatherLocation;
    public static double weatherDegree;
    public static String weatherDesc;
    public static ColorMatrixColorFilter photoColorMatrix;

    public enum FUNCTION {
        FUNCTION_EMOJI, FUNCTION_LUCK, FUNCTION_WEATHER
    }

    public final static String ALBUM_NAME = "EmoticonDIY";
    public static boolean isTestPreviewGif = false;
    public static boolean isDebug = false;

    public static boolean isChinaVersion = false;


    /**
     * Requires a fully connected network, while isOnline also accepts a network that is still
     * connecting.
     */
    public static boolean isDeviceOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnected());
    }

    /**
     * Uses the external storage root only when its state is MEDIA_MOUNTED, and falls back to the
     * app's private cache directory otherwise.
     */
    public static File getTempFilePath(Context context) {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ?
                Environment.getExternalStorageDirectory() : context.getCacheDir();
    }


    /**
     * Returns an empty string instead of the album folder when isGotExternalStorage is false.
     */
    public static String getStoragePath() {
        return isGotExternalStorage() ? PIC_FOLDER_PATH : "";
    }

    public static String getImgStoragePath() {
        return isGotExternalStorage() ? PIC_IMG_FOLDER_PATH : "";
    }

    /**
     * Checks only that the directory object is non-null, not the mount state that getTempFilePath
     * tests.
     */
    public static boolean isGotExternalStorage() {
        return Environment.getExternalStorageDirectory() != null;
    }


    /**
     * Creates the directory chain first (an existing directory is fine), writes every byte, then
     * asks the media scanner to index the file. Returns true only when no exception was thrown;
     * any failure, including null data, is logged and gives false. The toast appears only on
     * success and only when requested.
     */
    public static Boolean saveFile(byte[] data, String path, String filename,
                                   Context context, boolean isShownHint) {
        File myDir = new File(path);
        myDir.mkdirs();
        File file = new File(myDir, filename);
        Boolean finished = false;
        try {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(data, 0, data.length);
                out.flush();
            }
            // Runs after try-with-resources has closed the stream, so the scanner sees the
            // complete file.
            reloadMediaFile(context, file.getPath());
            if (isShownHint) {
                Toast.makeText(context, context.getString(R.string.saved),
                        Toast.LENGTH_LONG).show();
            }
            finished = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return finished;
    }

    /**
     * Returns an open stream that the caller must close, or null when the file cannot be opened.
     */
    public static FileInputStream readFile(String path, String filename) {
        File myDir = new File(path);
        File file = new File(myDir, filename);
        FileInputStream fileIn = null;
        try {
            fileIn = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return fileIn;
    }

    /**
     * Passing null as the MIME type lets the scanner infer it from the extension. The scan runs
     * asynchronously and the empty callback ignores the result, so this returns before indexing
     * finishes.
     */
    public static void reloadMediaFile(Context context, String filename) {
        MediaScannerConnection.scanFile(context,
                new String[]{filename}, null,
                new MediaScannerConnection.OnScanCompletedListener() {

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                    }
                });
    }


    /**
     * Always compresses at quality 100; for PNG, the quality value is ignored because the format
     * is lossless.
     */
    public static byte[] Bitmap2Bytes(Bitmap bm, Bitmap.CompressFormat format) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(format, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Divides by the display density; at density 2.0, 100 px gives 50 dp.
     */
    public static float dpFromPx(final Context context, final float px) {
        return px / context.getResources().getDisplayMetrics().density;
    }

    /**
     * The inverse of dpFromPx; at density 2.0, 50 dp gives 100 px.
     */
    public static float pxFromDp(final Context context, final float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Always reports false while isDebug is set; otherwise it gives the same answer as isOnline.
     */
    public static boolean flurryOnline(Context context) {
        boolean result = false;
        if (!Utils.isDebug) {
            ConnectivityManager connMgr = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            result = (networkInfo != null && networkInfo
                    .isConnectedOrConnecting());
        }

        return result;
    }

    public static boolean isOnline(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * Looks up the DATA column for the content URI and takes its first row. When the query returns
     * no cursor or an empty one, it falls back to the URI's own path component.
     */
    public static String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        String result;
        if (cursor != null) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.moveToFirst() ? cursor.getString(column_index) : contentUri.getPath();
            cursor.close();
        } else {
            result = contentUri.getPath();
        }

        return result;

    }

    public static String convertStreamToString(InputStream is) {
    /*
    * To convert the InputStream to String we use the
    * BufferedReader.readLine() method. We iterate until the BufferedReader
    * return null which means there's no more data to read. Each line will
    * appended to a StringBuilder and returned as String.
    */
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        // readLine strips line terminators and none are added back, so the input "a\nb" becomes
        // "ab". A read error returns whatever text was gathered, and the passed stream is closed
        // in every case.
        StringBuilder sb = new StringBuilder();
        try {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    sb.append(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    /**
     * The number is padded to four digits only below 100. With catId 3, suffix "cat" and num 7,
     * this gives the prefix + "3_cat0007"; num 12 gives "3_cat0012", and num 123 gives
     * "3_cat00123". Without isFile, the result is the drawable resource name; with it, ".png" is
     * appended after any "_face".
     */
    public static String getCatListImg(int catId, String catSuffix, int num, boolean isFile, boolean isWithFace) {
        String imgNum = (num < 10) ? "000" : "00";
        String filename = Constants.RES_NAME_PREFIX + catId + "_" + catSuffix + imgNum + num;
        if (isWithFace) {
            filename += "_face";
        }
        if (isFile) {
            filename += ".png";
        }

        return filename;
    }


    /**
     * Joins the prefix, id and suffix with no number part, adding ".png" only for a file name.
     */
    public static String getStickerImg(int feedId, String feedSuffix, boolean isFile) {
        String filename = Constants.RES_NAME_PREFIX + feedId + "_" + feedSuffix;
        if (isFile) {
            filename += ".png";
        }

        return filename;
    }

    /**
     * Produces the same name as getCatListImg with num 1.
     */
    public static String getCatListPreviewImg(int catId, String catSuffix, boolean isFile, boolean withFace) {
        String filename = Constants.RES_NAME_PREFIX + catId + "_" + catSuffix + "0001";
        if (withFace) {
            filename += "_face";
        }
        if (isFile) {
            filename += ".png";
        }

        return filename;
    }

    /**
     * Has no number part, and adds ".gif" instead of ".png" when a file name is wanted.
     */
    public static String getCatImgPreviewGif(int catId, String catSuffix, boolean isFile, boolean withFace) {
        String filename = Constants.RES_NAME_PREFIX + catId + "_" + catSuffix;
        if (withFace) {
            filename += "_face";
        }
        if (isFile) {
            filename += ".gif";
        }

        return filename;
    }

    /**
     * Writes into the app's private files directory, overwriting any earlier file of that name.
     * Null data does nothing, and write failures are only logged.
     */
    public static void saveDownloadFile(String filename, byte[] img, Context context) {
        if (img != null) {
            File file = new File(getResLocalPath(context) + filename);
            try {
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    fos.write(img);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sizes the buffer from File.length() and fills it with one read call. A missing file or an
     * I/O error returns null, and the underlying stream is closed in finally either way.
     */
    public static byte[] loadSavedDownloadFile(Context context, String filename) {
        byte result[] = null;
        File file = new File(getResLocalPath(context) + filename);
        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            result = new byte[(int) file.length()];
            bufferedInputStream.read(result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same read as the name-based overload, but it takes the File directly instead of resolving a
     * name under getResLocalPath.
     */
    public static byte[] loadSavedDownloadFile(Context context, File file) {
        byte result[] = null;

        FileInputStream fileInputStream = null;

        try {
            fileInputStream = new FileInputStream(file);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream);
            result = new byte[(int) file.length()];
            bufferedInputStream.read(result);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            result = null;
        } catch (IOException e) {
            e.printStackTrace();
            result = null;
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Checks only the private files directory, not packaged drawables.
     */
    public static boolean isLocalFileExists(Context context, String filename) {

        File file = new File(getResLocalPath(context) + filename);
        return file.exists();
    }

    /**
     * getIdentifier returns 0 when no drawable of that name is packaged.
     */
    public static int getResDrawableId(String fileName, Context context) {
        int resID = context.getResources().getIdentifier(fileName, "drawable", context.getPackageName());
        return resID;
    }

    /**
     * True exactly when getResDrawableId finds a non-zero id.
     */
    public static boolean isResDrawableFileExists(String fileName, Context context) {

        int resID = getResDrawableId(fileName, context);
        boolean isResPackageExist = false;
        if (resID != 0) {
            isResPackageExist = true;
        }

        return isResPackageExist;
    }

    /**
     * Recognises only the stored values "en", "zh_HK" and "zh_CN"; any other value leaves the
     * locale untouched. A match sets both the JVM default and the resource configuration, so
     * strings loaded afterwards use that language.
     */
    public static void setLanguageConfig(Context context) {
        Locale locale = null;

        if (PreferenceUtils.getLanguage(context).equals("en")) {

            locale = new Locale("en");
        } else if (PreferenceUtils.getLanguage(context).equals("zh_HK")) {

            locale = new Locale("zh", "HK");
        } else if (PreferenceUtils.getLanguage(context).equals("zh_CN")) {

            locale = new Locale("zh", "CN");
        }

        if (locale != null) {
            Locale.setDefault(locale);
            Configuration config = context.getResources().getConfiguration();
            config.locale = locale;
            context.getResources().updateConfiguration(config, context
                    .getResources().getDisplayMetrics());
        }

    }

    /**
     * Checks images numbered 1 to numOfImg. Each one counts as present if it exists as a packaged
     * drawable (name without extension) or as a downloaded .png file, and the loop stops at the
     * first missing one. For example, numOfImg 3 checks 0001, 0002 and 0003, and a count of zero
     * or less gives true.
     */
    public static boolean isCatImgDownloaded(Context context, int catId,
                                             String catSuffix, int numOfImg) {
        boolean isDl = true;
        for (int i = 0; i < numOfImg; i++) {

            String imgFileName = getCatListImg(catId, catSuffix, i + 1, true, false);
            String imgResName = getCatListImg(catId, catSuffix, i + 1, false, false);
            boolean isImgDownloaded = Utils.isResDrawableFileExists(
                    imgResName, context) || Utils.isLocalFileExists(context, imgFileName);
            if (!isImgDownloaded) {
                isDl = false;
                break;
            }

        }

        return isDl;
    }

    /**
     * Never closes the activity, because isQuit defaults to false.
     */
    public static void showDialog(final Context context, final DialogType type) {
        showDialog(context, type, false);
    }

    /**
     * The no-WeChat type leaves the title empty. When isQuit is true, the context must be an
     * Activity because OK casts and finishes it. Cancelling by back press or an outside tap does
     * nothing, so the activity stays open even when isQuit is set.
     */
    public static void showDialog(final Context context, final DialogType type, final boolean isQuit) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

        String title = "";
        String msg = "";

        if (type == DialogType.DIALOG_NETWORK_ERROR) {
            title = context.getResources().getString(R.string.no_network_title);
            msg = context.getResources().getString(R.string.no_network_content);
        } else if (type == DialogType.DIALOG_IMG_NOT_DL) {
            title = context.getResources().getString(R.string.no_network_title);
            msg = context.getResources().getString(R.string.no_network_content);
        } else if (type == DialogType.DIALOG_NO_WECHAT) {
            msg = context.getResources().getString(R.string.no_wechat_app);
        }

        alertDialog.setTitle(title);
        alertDialog.setMessage(msg);
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });
        alertDialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (isQuit) {
                    ((Activity) context).finish();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * A null path gives null. Otherwise the file is read in 16 KB chunks into a growing byte
     * buffer until read reports end of stream, and any I/O error is logged and gives null.
     */
    public static byte[] getGifByte(String gifPath) {
        byte[] emojiData = null;

        if (gifPath != null) {

            InputStream stream;
            int buffersize = 16384;

            byte[] tmp = new byte[buffersize];

            try {
                File savedFile = new File(gifPath);
                stream = new BufferedInputStream(new FileInputStream(savedFile),
                        buffersize);
                stream.mark(buffersize);
                int ret;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((ret = stream.read(tmp)) > 0) {
                    bos.write(tmp, 0, ret);
                }
                emojiData = bos.toByteArray();

                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        }

        return emojiData;
    }

    /**
     * Reads the raw resource with the same 16 KB chunk loop as getGifByte. An I/O error during
     * reading is logged and gives null.
     */
    public static byte[] getRawGif(Context context, int Id) {
        InputStream stream;

        stream = context.getResources().openRawResource(Id);

        byte[] emojiData = null;

        int buffersize = 16384;

        int ret;

        byte[] tmp = new byte[buffersize];

        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            while ((ret = stream.read(tmp)) > 0) {
                bos.write(tmp, 0, ret);
            }

            emojiData = bos.toByteArray();
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return emojiData;
    }

    /**
     * Passes true to showFbBtn only when the device is online, this is not the China build, and
     * the page is shown; any other combination passes false.
     */
    public static void setFBbtn(Context context, boolean isPageShow){
        if (Utils.isOnline(context) && !Utils.isChinaVersion && isPageShow){
            FBPage.getInstance(context).showFbBtn(true);
        } else {
            FBPage.getInstance(context).showFbBtn(false);
        }
    }

    /**
     * Ends with a slash so callers can append a file name directly, as the download helpers do.
     */
    public static String getResLocalPath(Context context) {
        return context.getFilesDir().getPath() + "/";
    }

    public static String getResLocalFileSuffix(Context context) {
        return "file://" + context.getFilesDir() + "/";
    }

    /**
     * Returns the saved File only when saveFile reports success, and null otherwise; no toast is
     * shown.
     */
    public static File saveToAlbum(byte[] data, Context context, String filename) {
        File file = null;
        String storageDir = Utils.getStoragePath();
        if (saveFile(data, storageDir, filename, context, false)) {
            file = new File(storageDir, filename);
        }
        return file;
    }

    /**
     * Always writes to the fixed name tmp.jpg, so each call overwrites the last one. The File is
     * returned even when the write failed, with the error only logged.
     */
    public static File saveTmpFile (Context context, byte[] data) {

        File imgfile = new File(Utils.getTempFilePath(context), Utils.TMP_PIC_NAME);
        try {
            FileOutputStream out = new FileOutputStream(imgfile);
            out.write(data, 0, data.length);
            out.flush();
            out.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        return imgfile;

    }

}

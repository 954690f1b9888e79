/*
 * Shows a preview GIF of the chosen character and lets the user take a camera photo, pick one from
 * the gallery, or edit with the character's own face, then passes that choice on to
 * DragPhotoActivity. The preview comes from a bundled drawable, an earlier downloaded file, or a
 * web download whose completion arrives in update(), because the activity is an Observer. Camera
 * and gallery results come back through onActivityResult, which sets picUri and the EXIF rotation
 * angle before calling changeActivity. flowMode must be set before changeActivity runs, because it
 * decides whether the photo path and angle are forwarded.
 */
package com.velnevex.emoticondiyandroid;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;

import com.velnevex.emoticondiyandroid.async.DownloadImgFromWeb;
import com.velnevex.emoticondiyandroid.flurry.FlurryAgentUtil;
import com.velnevex.emoticondiyandroid.gif.GifView;
import com.velnevex.emoticondiyandroid.util.DownloadImgFromWebResult;
import com.velnevex.emoticondiyandroid.util.FBPage;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Observable;
import java.util.Observer;

public class TakePhotoActivity extends BaseActivity implements Observer{

	private Uri picUri;
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	final int CAMERA_CAPTURE = 1;
	final int REQUEST_PICK_IMAGE = 2;

	int selectedThemeResId;
	private int catId;
	private String catImgSuffix;
	private int selectedEmoTotalImg;
	String orientString;
	/**
	 * Stays 0 unless the EXIF orientation is a 90, 180 or 270 rotation, and it is never reset, so
	 * a later photo with normal orientation keeps the earlier angle.
	 */
	int photoExifRotateAngle;
	private int gifId;
	byte[] emojiData;
	File oriFaceGifFile;
	private int flowMode; // 1: take photo or pick from gallery, 0: use original
	private ProgressDialog dialog;
	GifView gifView;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_take_photo);
		
		ImageButton ibHome = (ImageButton) findViewById(R.id.home_btn);
		ImageButton ibBack = (ImageButton) findViewById(R.id.back_btn);
		ibBack.setVisibility(View.VISIBLE);
		ibHome.setVisibility(View.GONE);

		gifView = (GifView) findViewById(R.id.preview_gifview);
		// The preview is drawn as a 230dp square, converted to pixels for this device.
		gifView.setShowDimension((int)Utils.pxFromDp(this, 230), (int)Utils.pxFromDp(this, 230));
		gifView.setClickable(true);
		dialog = new ProgressDialog(this);
		dialog.setCanceledOnTouchOutside(false);
		// The user can cancel the download dialog only with the back key, since touches outside it
		// are ignored, and doing so closes the whole screen.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
				return;
			}
		});
		// Without extras nothing is previewed, and changeActivity would forward default zero or
		// null category values.
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			catImgSuffix = bundle.getString("emosuffix");
			catId = bundle.getInt("emocatid");
			selectedEmoTotalImg = bundle.getInt("emototal");
			gifId = bundle.getInt("emogifid");

			String oriCharacterResName = Utils.getCatImgPreviewGif(catId, catImgSuffix, false, true);
			int oriCharacterResId = Utils.getResDrawableId(oriCharacterResName, this);

			// check declared resource for the original character preview gif
			if (oriCharacterResId != 0) {
				// if declared, read it
				emojiData = Utils.getRawGif(this, oriCharacterResId);
				gifView.setGifImage(oriCharacterResId);
			} else {
				// The name built with the third argument true is looked up under the local
				// resource path, and if that file is absent it is downloaded.
				String oriFaceGifFileName = Utils.getCatImgPreviewGif(catId, catImgSuffix, true, true);
				oriFaceGifFile = new File(Utils.getResLocalPath(this) + oriFaceGifFileName);
				if (oriFaceGifFile.exists()) {
					emojiData = Utils.loadSavedDownloadFile(this, oriFaceGifFile);
					gifView.setGifImage(emojiData);
				} else {
					if (Utils.isOnline(this)) {
						// This activity is both the context and the observer, so the finished
						// download is handled in update(), which also dismisses the dialog shown
						// next.
						DownloadImgFromWeb task = new DownloadImgFromWeb(this, this, oriFaceGifFileName);
						task.execute();
						dialog.show();
					} else {
						// When offline with no local copy, the preview stays empty, but the
						// buttons still work.
						Utils.showDialog(this, Utils.DialogType.DIALOG_NETWORK_ERROR);
					}
				}
			}

			FlurryAgentUtil.logCharacterClick(Utils.getCatImgPreviewGif(catId, catImgSuffix, false,false));
		}
		Utils.setFBbtn(TakePhotoActivity.this, true);
	}

	@Override
	public void buttonOnClickHandler(View target) {
		super.buttonOnClickHandler(target);
		switch (target.getId()) {
		case R.id.btn_gallery:
			// Both photo paths set the without-face mode before launching, so onActivityResult and
			// changeActivity read the right mode.
			flowMode = Utils.FLOW_MODE_GIF_WITHOUT_FACE;
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(photoPickerIntent, REQUEST_PICK_IMAGE);
			break;
		case R.id.btn_take_photo:
			// create intent with ACTION_IMAGE_CAPTURE action
			try {
				flowMode = Utils.FLOW_MODE_GIF_WITHOUT_FACE;
				Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// picUri is set before the camera starts, so onActivityResult can use this
				// EXTRA_OUTPUT file even when the returned intent carries no Uri.
				File imgfile = new File(Utils.getTempFilePath(this), Utils.TMP_PIC_NAME);
				picUri = Uri.fromFile(imgfile);

				// respond to users whose devices do not support the
				// ActionCapture
				try {
					// put Uri for captured picture to extras
					captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);
					// start Camera app
					startActivityForResult(captureIntent, CAMERA_CAPTURE);
				} catch (ActivityNotFoundException anfe) {
					// ignored
				}
			} catch (java.lang.NoClassDefFoundError e) {
				// The alert is shown, but changeActivity then falls back to the with-face flow and
				// finishes this activity right away.
				AlertDialog.Builder dlgAlert = new AlertDialog.Builder(this);
				dlgAlert.setMessage("No Camera Support");
				dlgAlert.setTitle("");
				dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				dlgAlert.setCancelable(true);
				dlgAlert.create().show();
				flowMode = Utils.FLOW_MODE_GIF_WITH_FACE;
				changeActivity();
			}

			break;
		case R.id.btn_edit_with_face:
			flowMode = Utils.FLOW_MODE_GIF_WITH_FACE;
			changeActivity();
			break;
		}
	}

	@Override
	public void onBackPressed() {	
		// The first back press closes an open Facebook popup, and only when none was showing does
		// the activity go back.
		boolean isFbShowPopup = FBPage.getInstance(TakePhotoActivity.this).closePopup();
		if (!isFbShowPopup) {
			super.onBackPressed();
		}
	}
	/**
	 * Returns true when Build.MODEL matches one of the listed model strings, ignoring case.
	 */
	public static boolean isGalaxyS() {
		String model = Build.MODEL;
		return model.equalsIgnoreCase("GT-I9000") || model.equalsIgnoreCase("GT-I9100") || model.equalsIgnoreCase("GT-I9105P") || model.equalsIgnoreCase("GT-I9505") ||model.equalsIgnoreCase("GT-I9300")
				|| model.equalsIgnoreCase("GT-N7000") || model.equalsIgnoreCase("GT-N7100") || model.equalsIgnoreCase("SPH-D700") || model.equalsIgnoreCase("SGH-I897") || model.equalsIgnoreCase("SGH-T959")
				|| model.equalsIgnoreCase("SCH-I500") || model.equalsIgnoreCase("SCH-I400");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d("Result code", resultCode + "");
		// user is returning from the camera or the gallery
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case CAMERA_CAPTURE:
				// Some camera apps return an intent with no Uri. If the output file's Uri was also
				// lost, the newest MediaStore image, sorted by descending _ID, is taken as the
				// captured photo.
				if (data != null && data.getData() == null && picUri == null) {
					try {

						// get image path
						final String[] largeFileProjection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DATA };
						final String largeFileSort = MediaStore.Images.ImageColumns._ID + " DESC";
						// A null cursor or an empty result makes the lines below throw, and the
						// catch then leaves picUri null.
						final Cursor myCursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, largeFileProjection, null, null, largeFileSort);
						String largeImagePath;

						try {
							myCursor.moveToFirst();
							// This will actually give you the file path
							// location
							// of the image.
							largeImagePath = myCursor.getString(myCursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA));
						} finally {
							// To make sure you are not leaking any resources
							myCursor.close();
						}
						File file = new File(largeImagePath);
						picUri = Uri.fromFile(file);
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				// picUri is the EXTRA_OUTPUT file, or the lookup above when that was lost.
				if (picUri != null) {
					// For a file Uri, getPath gives the file system path that ExifInterface reads.
					setExifRotateAngle(picUri.getPath());
				}

				FlurryAgentUtil.logTakePhoto(flowMode);
				changeActivity();
				break;
			case REQUEST_PICK_IMAGE:
				// If data is null, picUri keeps whatever value it had before.
				if (data != null)
					picUri = data.getData();
				String path = getRealPathFromURI(picUri);

				// A null path makes setExifRotateAngle do nothing.
				setExifRotateAngle(path);
				FlurryAgentUtil.logLoadFromAlbum(flowMode);
				changeActivity();
				break;
			default:
				break;
			}
		}
	}

	private void setExifRotateAngle(String path) {
		// read image exif, try to calculate rotation angle
		try {
			if (picUri != null && path != null) {
				ExifInterface exif = new ExifInterface(path);
				orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
				// A missing tag counts as normal; for example the value ROTATE_90 sets 90, while
				// normal or mirrored values leave the angle unchanged.
				int orientation = orientString != null ? Integer.parseInt(orientString) : ExifInterface.ORIENTATION_NORMAL;
				switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					photoExifRotateAngle = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					photoExifRotateAngle = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					photoExifRotateAngle = 270;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the file path of the given Uri.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		return Utils.getRealPathFromURI(this, contentUri);
	}

	/**
	 * Copies the category extras to DragPhotoActivity, logs the chosen mode, and closes this
	 * screen.
	 */
	private void changeActivity() {
		Utils.setLanguageConfig(this);
		Intent i = new Intent(this, DragPhotoActivity.class);
		i.putExtra("emocatid", catId);
		i.putExtra("emosuffix", catImgSuffix);
		i.putExtra("emototal", selectedEmoTotalImg);
		i.putExtra("flowMode", flowMode);
		i.putExtra("emogifid", gifId);

		// The photo is only sent for the without-face flow; for example the edit-with-face button
		// forwards just the five category and mode extras.
		if (flowMode != Utils.FLOW_MODE_GIF_WITH_FACE && picUri != null) {
			i.putExtra("path", picUri.toString());
			i.putExtra("photoExifAngle", photoExifRotateAngle);
		}
		// The fourth argument of getCatImgPreviewGif tells the two modes apart in the analytics
		// event.
		if (flowMode == Utils.FLOW_MODE_GIF_WITH_FACE) {
			FlurryAgentUtil.logCharacterModeClick(Utils.getCatImgPreviewGif(catId, catImgSuffix, false,true));
		} else if (flowMode == Utils.FLOW_MODE_GIF_WITHOUT_FACE) {
			FlurryAgentUtil.logCharacterModeClick(Utils.getCatImgPreviewGif(catId, catImgSuffix, false,false));
		}
		startActivity(i);
		// Finishing removes this screen, so going back from the next screen skips it.
		finish();

	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The Flurry online flag is checked again on every resume.
		if (Utils.flurryOnline(this))
			FlurryAgentUtil.setOnline(true);
		else
			FlurryAgentUtil.setOnline(false);
	}

	@Override
	public void update(final Observable observable, Object data) {
		// Ignores any notification that is not a StatusUpdate, and also any other update type.
		if (!(data instanceof StatusUpdate)) {
			return;
		}
		StatusUpdate u = (StatusUpdate) data;
		if (u.getUpdateType() == StatusUpdate.Updates.DOWNLOAD_IMG_FROM_WEB_FINISH) {
			DownloadImgFromWebResult downloadResult = (DownloadImgFromWebResult) u.getPayload();

			// Reads the saved download by the file name that the download result reports.
			emojiData = Utils.loadSavedDownloadFile(this, downloadResult.getFilename());
			gifView.setGifImage(emojiData);
			dialog.dismiss();

		}
	}
}

/*
 * Shows a finished sticker as a still photo or an animated GIF, and lets the user save it, send it
 * to WeChat or share it. A fresh result is built from intent extras by GenPhotoTask or GenGifTask,
 * and the task reports back through update(). A gallery preview instead loads an existing file
 * named by the "combinepath" extra. Either way the bytes end up in emojiData or the GifEntity ge,
 * with a PNG thumbnail in thumbData, and the button handler reads them from there. savedFile
 * caches the written file so that later saves and shares reuse it.
 */
package com.velnevex.emoticondiyandroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velnevex.emoticondiyandroid.async.GenGifTask;
import com.velnevex.emoticondiyandroid.async.GenPhotoTask;
import com.velnevex.emoticondiyandroid.flurry.FlurryAgentUtil;
import com.velnevex.emoticondiyandroid.gif.GifEntity;
import com.velnevex.emoticondiyandroid.gif.GifUtility;
import com.velnevex.emoticondiyandroid.gif.GifView;
import com.velnevex.emoticondiyandroid.util.DimImageButton;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.Utils;
import com.velnevex.emoticondiyandroid.wechat.WeChatUtility;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.ConstantsAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;
import java.util.Observer;

/**
 * As an Observer it receives the generation results posted by the tasks; as an IWXAPIEventHandler
 * it receives the requests and responses WeChat sends back.
 */
public class ShareActivity extends BaseActivity implements Observer,
		IWXAPIEventHandler {

	GifView gifView;

	/**
	 * Static, so it is shared by every instance; starting a new GIF generation cancels any earlier
	 * one still running.
	 */
	private static GenGifTask task = null;

	private int selectedCatId;
	private String selectedCatImgSuffix;
	private int selectedEmoTotalImg;

	int selectedThemeResId;

	public ShareActivity() {
	}

	final int SAVE_TO_ALBUM = 1;
	final int SHARE_VIA_WECHAT = 2;
	final int SHARE_VIA_OTHERS = 3;

	/**
	 * Encoded bytes of the shown result: PNG bytes from showPhoto, or the raw file bytes in a
	 * gallery GIF preview; stays null in the fresh GIF flow, where ge holds the bytes.
	 */
	private byte[] emojiData;
	private int flowMode;
	private Bitmap photoGenBitmap;
	private GifEntity ge;
	/**
	 * Stays null until a result has been written to the album or a gallery file is opened; the
	 * save and share paths test it so the file is written at most once.
	 */
	private File savedFile = null;
	private String imgPath;
	private boolean isPreviewImg;
	private byte[] thumbData;
	/**
	 * Static flag set by genResult (false for a single photo, true for a GIF), read when choosing
	 * which WeChat send call to use.
	 */
	public static boolean isShownGif = false;
	boolean isPreviewGallery = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);

		WeChatUtility.registerApptoWeChat(this);
		WeChatUtility.setWeChatHandler(getIntent(), this);

		Bundle b = getIntent().getExtras();
		ImageButton ibHome = (ImageButton) findViewById(R.id.home_btn);
		ImageButton ibBack = (ImageButton) findViewById(R.id.back_btn);
		ImageView ivRightHome = (ImageView) findViewById(R.id.right_home_btn);
		ibBack.setVisibility(View.VISIBLE);
		ibHome.setVisibility(View.GONE); 
		ivRightHome.setVisibility(View.VISIBLE);
		// A missing extras bundle leaves the defaults: null path, false flags and zero ids.
		if (b != null) {
			imgPath = b.getString("combinepath");
			isPreviewGallery = b.getBoolean("previewGallery");
			selectedCatId = b.getInt("emocatid");
			selectedCatImgSuffix = b.getString("emosuffix");
			selectedEmoTotalImg = b.getInt("emototal");
			isPreviewImg = b.getBoolean("previewImg");
		}
		// Outside gallery preview a new result is generated, and flowMode has to be read before
		// genResult branches on it.
		if (!isPreviewGallery) {
			FlurryAgentUtil.logGenGif();
			flowMode = b.getInt("flowMode");
			genResult();
		} else {
			ivRightHome.setVisibility(View.GONE);
			// Preview mode
			if (this.isPreviewImg) {
				// showPhoto fills emojiData and thumbData from this decoded bitmap.
				photoGenBitmap = BitmapFactory.decodeFile(imgPath);
				showPhoto();
			}
			// GIF mode
			else {
				if (imgPath != null) {
					// The whole file is copied in 16 KB chunks.
					int buffersize = 16 * 1024;
					try {
						savedFile = new File(imgPath);
						InputStream is = new BufferedInputStream(
								new FileInputStream(savedFile), buffersize);
						is.mark(buffersize);

						byte[] tmp = new byte[buffersize];
						ByteArrayOutputStream bos = new ByteArrayOutputStream();
						int ret;
						// Appends each chunk until read returns -1 at end of file, then keeps the
						// full file contents as emojiData.
						while (true) {
							ret = is.read(tmp);
							if (ret <= 0) {
								emojiData = bos.toByteArray();
								is.close();
								break;
							}
							bos.write(tmp, 0, ret);
						}

						// Save thumbnail
						is = new BufferedInputStream(new FileInputStream(
								savedFile), buffersize);
						is.mark(buffersize);
						// The file is reopened because the first stream was fully read; the
						// decoded image is squashed to a THUMBNAIL_SIZE square and stored as PNG
						// thumbnail bytes for WeChat.
						Bitmap b1 = BitmapFactory.decodeStream(is);
						Bitmap scaleB = Bitmap.createScaledBitmap(b1,
								Constants.THUMBNAIL_SIZE,
								Constants.THUMBNAIL_SIZE, false);
						thumbData = Utils.Bitmap2Bytes(scaleB,
								Bitmap.CompressFormat.PNG);
						is.close();

						// Shows the GIF in a 230 dp square, converted to pixels for this screen.
						gifView = (GifView) findViewById(R.id.preview_gifview);
						gifView.setShowDimension(
								(int) Utils.pxFromDp(this, 230),
								(int) Utils.pxFromDp(this, 230));
						gifView.setClickable(true);
						gifView.setGifImage(emojiData);
					} catch (IOException e) {
						// If reading fails, emojiData and thumbData keep their earlier values and
						// nothing is shown.
						e.printStackTrace();
					}
				}
			}
			// A gallery item is already a saved file, so saving is hidden.
			DimImageButton saveAlbumBtn = (DimImageButton) findViewById(R.id.btn_save_album);
			saveAlbumBtn.setVisibility(View.GONE);

			// When the gallery was opened from WeChat, only the WeChat send button is left.
			if (MyGalleryActivity.isLoadFromWechat) {
				DimImageButton shareOtherBtn = (DimImageButton) findViewById(R.id.btn_share);
				shareOtherBtn.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Reads the layout transforms from the intent, loads the user photo and the sticker, then
	 * starts a background task; the result arrives later in update().
	 */
	private void genResult() {

		gifView = (GifView) findViewById(R.id.preview_gifview);

		byte[] stickerByteArray = getIntent().getByteArrayExtra("sticker");

		float[] gifScale = getIntent().getFloatArrayExtra("gifScale");
		float[] gifStartXY = getIntent().getFloatArrayExtra("gifStartXY");
		float[] photoScale = getIntent().getFloatArrayExtra("photoScale");
		float[] photoMinXY = getIntent().getFloatArrayExtra("photoMinXY");
		float[] photoMaxXY = getIntent().getFloatArrayExtra("photoMaxXY");
		// The angle defaults to 1 when the extra is absent.
		float photoAngle = getIntent().getFloatExtra("photoAngle", 1f);

		Bitmap photoBitmap = null;
		// The face-GIF mode uses no user photo; other modes read the temp picture, and any failure
		// is swallowed, leaving photoBitmap null.
		if (flowMode != Utils.FLOW_MODE_GIF_WITH_FACE) {
			try {
				File imgfile = new File(Utils.getTempFilePath(this),
						Utils.TMP_PIC_NAME);
				if (imgfile != null) {
					byte[] photoByteArray = Utils.getGifByte(imgfile.getPath());
					if (photoByteArray != null)
						photoBitmap = BitmapFactory.decodeByteArray(
								photoByteArray, 0, photoByteArray.length);
				}
			} catch (Exception e) {
			}
		}

		Bitmap stickersBitmap = BitmapFactory.decodeByteArray(
				stickerByteArray, 0, stickerByteArray.length);

		// The no-GIF mode composes one bitmap; every other mode renders GIF frames into the new
		// GifEntity.
		if (flowMode == Utils.FLOW_MODE_NO_GIF) {
			isShownGif = false;
			// single photo
			GenPhotoTask g = new GenPhotoTask(this, this, gifScale, photoScale,
					photoMinXY, photoMaxXY, photoAngle);
			g.execute(photoBitmap, stickersBitmap);
		} else {
			isShownGif = true;
			ge = new GifEntity();
			// Cancels a generation left running by an earlier call before replacing it.
			if (this.task != null) {
				this.task.cancel(true);
				this.task = null;
			}
			// GIF flow
			this.task = new GenGifTask(this, selectedCatId,
					selectedCatImgSuffix, selectedEmoTotalImg, this, ge,
					gifScale, gifStartXY, photoScale, photoMinXY, photoMaxXY,
					photoAngle, R.drawable.c1_010001);

			// The flow mode is set before execute so the task sees it when it runs.
			this.task.setFlowMode(flowMode);
			this.task.execute(photoBitmap, stickersBitmap);
		}
	}

	/**
	 * Leaving the screen cancels a running GIF task; the static reference is kept and replaced by
	 * the next genResult.
	 */
	public void finish() {
		super.finish();
		if (task != null) {
			task.cancel(true);
		}
	}

	@Override
	public void buttonOnClickHandler(View v) {
		super.buttonOnClickHandler(v);

		switch (v.getId()) {

		case R.id.btn_save_album:
			// Writing only while savedFile is null means repeated taps do not save duplicate
			// copies.
			if (savedFile == null) {
				if (flowMode == Utils.FLOW_MODE_NO_GIF) {
					// single photo
					if (emojiData != null)
						savedFile = GifUtility
								.saveImgToAlbum(emojiData, this);
				} else {
					FlurryAgentUtil.logSaveClick(Utils.getCatImgPreviewGif(
							selectedCatId, selectedCatImgSuffix, false, false),
							flowMode);
					// The GIF flow saves the encoded bytes the task placed in ge.
					savedFile = GifUtility
							.saveGifToAlbum(ge.getByteArray(), this);
				}
			}

			break;
		case R.id.btn_send_wechat:
			FlurryAgentUtil.logWeChatGif(flowMode);
			Log.d("SEND WECHAT", "SEND CHAT");
			this.runOnUiThread(new Runnable() {
				public void run() {
					boolean hvWechat;

					// Example: a fresh single photo has isShownGif false, so sendImage gets
					// showPhoto's PNG bytes and a null imgPath. A gallery GIF (isPreviewImg false)
					// goes through sendEmoji with the file bytes. Fresh GIF flows send the
					// GifEntity.
					if (isPreviewGallery || flowMode == Utils.FLOW_MODE_NO_GIF) {
						if (isPreviewGallery ? !isPreviewImg : isShownGif) {
							hvWechat = WeChatUtility.sendEmoji(ShareActivity.this, emojiData, thumbData);
						} else {
							hvWechat = WeChatUtility.sendImage(ShareActivity.this, emojiData, thumbData, imgPath);
						}
					} else {
						hvWechat = WeChatUtility.sendEmoji(ShareActivity.this, ge);
					}
					// A false result from the WeChat helper shows the no-WeChat dialog.
					if (!hvWechat) {
						Utils.showDialog(ShareActivity.this,
								Utils.DialogType.DIALOG_NO_WECHAT);
					}
				}
			});
			break;
		case R.id.btn_share:
			// Share
			FlurryAgentUtil.logShareGif(flowMode);

			Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
			// A fresh result is written to the album first if needed; the MIME type is then set
			// from the flow mode, overriding the type set inside the null check.
			if (!isPreviewGallery) {
				if (savedFile == null) {
					if (flowMode == Utils.FLOW_MODE_NO_GIF) {
						// single photo
						if (emojiData != null)
							savedFile = GifUtility.saveImgToAlbum(emojiData, this);
						sharingIntent.setType("image/png");
					} else {
						savedFile = GifUtility
								.saveGifToAlbum(ge.getByteArray(), this);
						sharingIntent.setType("image/gif");
					}
				}
				if (flowMode == Utils.FLOW_MODE_NO_GIF) {
					// single photo
					sharingIntent.setType("image/png");
				} else {
					sharingIntent.setType("image/gif");
				}
			} else {
				// An image preview shares the file at imgPath; a GIF preview already set savedFile
				// in onCreate.
				if (isPreviewImg) {
					// preview the saved image
					if (savedFile == null && imgPath != null)
						savedFile = new File(imgPath);
					sharingIntent.setType("image/png");
				} else {
					sharingIntent.setType("image/gif");
				}
			}

			// Nothing is shared until a result has been made and saved.
			if (savedFile == null) {
				break;
			}
			// Passes a file URI as the stream extra, and the chooser lets the user pick the
			// receiving app.
			Uri uri = Uri.fromFile(savedFile);

			sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, uri);
			startActivity(Intent
					.createChooser(sharingIntent, "Share image using"));
			break;

		}
	}

	@Override
	public void onReq(BaseReq req) {
		// WeChat requests are only logged.
		switch (req.getType()) {
		case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
			Log.d("WeChat Req GET", req.toString());
			break;
		case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
			Log.d("WeChat Req Show", req.toString());
			break;
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Maps the WeChat result code to 1 for success, 2 for user cancel, 3 for denied auth and 4
		// for anything else; the toast shows that number.
		int result = 0;

		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = 1;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = 2;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = 3;
			break;
		default:
			result = 4;
			break;
		}

		Toast.makeText(this, String.valueOf(result), Toast.LENGTH_LONG).show();

	}

	@Override
	public void update(Observable observable, Object data) {
		// Called by the generation tasks; anything that is not a StatusUpdate is ignored.
		if (data != null && data instanceof StatusUpdate) {
			StatusUpdate status = (StatusUpdate) data;
			StatusUpdate.Updates updatetype = status.getUpdateType();
			Object payload = status.getPayload();

			if (updatetype.equals(StatusUpdate.Updates.GEN_PHOTO_FINISH)) {
				// Show photo;
				this.photoGenBitmap = (Bitmap) payload;
				showPhoto();

			} else if (updatetype.equals(StatusUpdate.Updates.GEN_GIF_FINISH)) {
				// No frames means a character image was never downloaded.
				if (payload == null) {
					Utils.showDialog(this, Utils.DialogType.DIALOG_IMG_NOT_DL, true);
					return;
				}
				// Shows the GIF area and hides the photo area, the reverse of showPhoto.
				LinearLayout gifLayout = (LinearLayout) findViewById(R.id.preview_gifview_layout);
				gifLayout.setVisibility(View.VISIBLE);
				LinearLayout photoLayout = (LinearLayout) findViewById(R.id.preview_photoview_layout);
				photoLayout.setVisibility(View.INVISIBLE);
				// In test mode the payload is the frame array, and only the first frame is drawn
				// as a still image.
				if (Utils.isTestPreviewGif) {
					ImageView testPreview = (ImageView) findViewById(R.id.test_preview);
					testPreview.setVisibility(View.VISIBLE);

					// show the first generated frame
					Bitmap[] bmp = (Bitmap[]) payload;
					Drawable d = new BitmapDrawable(getResources(), bmp[0]);
					testPreview.setImageDrawable(d);
				} else {
					gifView.setShowDimension(
							(int) Utils.pxFromDp(this, 230),
							(int) Utils.pxFromDp(this, 230));

					// The task has filled ge with the encoded GIF by the time it posts this
					// update.
					gifView.setGifImage(ge.getByteArray());
				}
			}
		}
	}

	/**
	 * Swaps in the photo area and shows photoGenBitmap; if the bitmap is null the view is blank
	 * and emojiData and thumbData keep their earlier values.
	 */
	private void showPhoto() {
		LinearLayout gifLayout = (LinearLayout) findViewById(R.id.preview_gifview_layout);
		gifLayout.setVisibility(View.INVISIBLE);
		LinearLayout photoLayout = (LinearLayout) findViewById(R.id.preview_photoview_layout);
		photoLayout.setVisibility(View.VISIBLE);
		ImageView photoView = (ImageView) findViewById(R.id.preview_imgview);
		Drawable d = new BitmapDrawable(getResources(), this.photoGenBitmap);
		photoView.setImageDrawable(d);

		if (photoGenBitmap != null) {
			// Stores the full image as PNG bytes and a 100x100 PNG thumbnail, both used by the
			// save and WeChat paths.
			this.emojiData = Utils.Bitmap2Bytes(photoGenBitmap,
					Bitmap.CompressFormat.PNG);

			Bitmap scaleB = Bitmap.createScaledBitmap(photoGenBitmap, 100, 100,
					false);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			scaleB.compress(Bitmap.CompressFormat.PNG, 100, baos);
			this.thumbData = baos.toByteArray();
		}

	}

	public void onResume() {
		super.onResume();

		// Updates the Flurry online flag on every resume, so a change in connectivity is picked
		// up.
		if (Utils.flurryOnline(this)) {
			FlurryAgentUtil.setOnline(true);
		} else {
			FlurryAgentUtil.setOnline(false);
		}
	}

}

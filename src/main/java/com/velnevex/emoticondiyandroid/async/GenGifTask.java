/*
 * Builds the frames of an animated GIF by compositing a user photo and a top overlay onto each
 * frame of a theme, then hands the frames to a GifEntity for encoding. Frames come either from a
 * fixed array of drawable resource ids (first constructor) or from a numbered category (second
 * constructor, which leaves resId null). Category frames are read from bundled drawables or from
 * locally downloaded files. A progress dialog is shown as soon as the task is constructed and is
 * dismissed in onPostExecute, which also posts GEN_GIF_FINISH with the frame array. setFlowMode
 * should be called before execute, because doInBackground and the sizing of every frame read it.
 * execute takes two bitmaps: the photo first and the overlay second.
 */
package com.velnevex.emoticondiyandroid.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.gif.GifEntity;
import com.velnevex.emoticondiyandroid.util.ObservableObject;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.StatusUpdate.Updates;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Observer;

public class GenGifTask extends AsyncTask<Bitmap, Void, Bitmap[]> {

	private ObservableObject observerObject = new ObservableObject();
	private Activity context;
	/**
	 * Corners of the photo's box before division by the per-frame scale. Their midpoint is the
	 * pivot for the photo's rotation and scaling.
	 */
	private float[] photoMinXY;
	private float[] photoMaxXY;
	private float[] photoScale;
	/**
	 * Rotation in radians, converted to degrees before Canvas.rotate.
	 */
	private float photoAngle;
	private float[] gifScale;
	private float[] gifStartXY;
	private int maskResId;
	private int flowMode; //0 = frames with face, 2 = single image
	private GifEntity ge;
	private int[] resId;
	private ProgressDialog dialog;

    private int catId;
    private String catImgSuffix;
    private int selectedEmoTotalImg;

	public GenGifTask(Observer observer, int[] resId, Activity context, GifEntity ge, float[] gifScale,
			float[] gifStartXY, float[] photoScale, float[] photoMinXY, float[] photoMaxXY, float photoAngle, 
			int maskResId) {
		observerObject.addObserver(observer);
		this.resId = resId;
		this.context = context;
		this.maskResId = maskResId;
		this.ge = ge;
		
		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		// Cancelling the dialog cancels the task, with interruption allowed, and finishes the
		// hosting activity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				cancel(true);
				context.finish();
			}
		});
		dialog.show();
		
		this.gifScale = gifScale;
		this.gifStartXY = gifStartXY;
		this.photoScale = photoScale;
		this.photoMinXY = photoMinXY;
		this.photoMaxXY = photoMaxXY;
		this.photoAngle = photoAngle;
	}

    public GenGifTask(Observer observer, int catId, String catImgSuffix, int selectedEmoTotalImg, Activity context, GifEntity ge, float[] gifScale,
                      float[] gifStartXY, float[] photoScale, float[] photoMinXY, float[] photoMaxXY, float photoAngle,
                      int maskResId) {
        observerObject.addObserver(observer);
        this.context = context;
        this.maskResId = maskResId;
        this.ge = ge;

        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                cancel(true);
                context.finish();
            }
        });
        dialog.show();

        this.gifScale = gifScale;
        this.gifStartXY = gifStartXY;
        this.photoScale = photoScale;
        this.photoMinXY = photoMinXY;
        this.photoMaxXY = photoMaxXY;
        this.photoAngle = photoAngle;

        this.catId = catId;
        this.catImgSuffix = catImgSuffix;
        this.selectedEmoTotalImg = selectedEmoTotalImg;
    }
	
	public int getFlowMode() {
		return flowMode;
	}

	public void setFlowMode(int flowMode) {
		this.flowMode = flowMode;
	}


	@Override
	protected Bitmap[] doInBackground(Bitmap... bitmap) {
		Bitmap[] gif = null;
		// A null resId selects the category path set up by the second constructor.
		if ( resId == null ) {
			try {
				if ( flowMode == Utils.FLOW_MODE_NO_GIF) {
					gif = new Bitmap[1];
					// In single-image mode there is no theme, so the output is sized from the
					// photo and only the photo and the overlay are drawn.
					gif[0] = loadBitmapFromView(bitmap[0], null, bitmap[1], bitmap[0].getWidth(), bitmap[0].getHeight());
				}
				else {
					boolean gifWithFace = false;
					// Any flow mode other than FLOW_MODE_NO_GIF and FLOW_MODE_GIF_WITH_FACE uses
					// the frame names built with false as the last argument.
					if ( flowMode == Utils.FLOW_MODE_GIF_WITH_FACE) {
						gifWithFace = true;
					}
					// There is one frame per category image, numbered from 1 in the names. A
					// selectedEmoTotalImg of 0 yields an empty frame array.
					gif = new Bitmap[selectedEmoTotalImg];
					for( int i = 0; i < selectedEmoTotalImg; i++) {
						// The bundled drawable takes precedence. The downloaded file under the
						// local resource path is read only when no drawable of that name exists.
						if ( Utils.isResDrawableFileExists(Utils.getCatListImg(catId, catImgSuffix, i+1, false, gifWithFace), context) ) {
							//get from res drawable
							Bitmap themeBitmap = BitmapFactory.decodeResource(this.context.getResources(),
                                    Utils.getResDrawableId(Utils.getCatListImg(catId, catImgSuffix, i+1, false, gifWithFace), context));
							gif[i] = loadBitmapFromView(bitmap[0], themeBitmap, bitmap[1], themeBitmap.getWidth(), themeBitmap.getHeight());
						}
						else {
							//get from web download
							File file = new File(Utils.getResLocalPath(this.context) + Utils.getCatListImg(catId, catImgSuffix, i+1, true, gifWithFace));
							FileInputStream fis = new FileInputStream(file);
							BufferedInputStream bis = new BufferedInputStream(fis);
							Bitmap themeBitmap = BitmapFactory.decodeStream(bis);
							gif[i] = loadBitmapFromView(bitmap[0], themeBitmap, bitmap[1], themeBitmap.getWidth(), themeBitmap.getHeight());
							fis.close();
						}
					}
				}
				
			} catch (FileNotFoundException e) {
				// A frame that is neither bundled nor downloaded aborts the whole build. Returning
				// null skips setFrames and encoding, and the observer receives a null frame array.
				e.printStackTrace();
				// a missing frame leaves no GIF to make
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		else {
			gif = new Bitmap[resId.length];
			for( int i = 0; i < resId.length; i++) {		//get from res drawable
				Bitmap themeBitmap = BitmapFactory.decodeResource(this.context.getResources(),
						resId[i]);
				gif[i] = loadBitmapFromView(bitmap[0], themeBitmap, bitmap[1], themeBitmap.getWidth(), themeBitmap.getHeight());
			}
		}
		// Encoding settings are applied after the frames are set. genByteArray is skipped while
		// Utils.isTestPreviewGif is set, so only the frames are produced.
		ge.setFrames(gif);
		ge.setQuality(5);
		ge.setDelay(100);
		ge.setRepeat(0);
		if ( !Utils.isTestPreviewGif )
			ge.genByteArray();
		return gif;
	}

	@Override
	protected void onPostExecute(Bitmap[] result) {
		super.onPostExecute(result);
		observerObject.setChanged();
		// The update carries the frame array, which is null after a read failure.
		StatusUpdate update = new StatusUpdate(Updates.GEN_GIF_FINISH, result);
		observerObject.notifyObservers(update);
		
		// The dialog is dismissed after the observers have run, and the field is cleared so a
		// repeated call does nothing.
		if ( dialog != null ) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Draws one frame into a new ARGB bitmap: the photo (moved, rotated, scaled and filtered),
	 * then the theme frame, then the overlay. The width and height arguments are overwritten by
	 * the computed size.
	 */
	private Bitmap loadBitmapFromView(Bitmap photoBitmap, Bitmap themeBitmap, Bitmap topBitmap, int width, int height) {
		BitmapDrawable photoBitmapDrawable = null;
		if ( photoBitmap != null ) {
			photoBitmapDrawable = new BitmapDrawable(this.context.getResources(), photoBitmap);
		}
	
		int tmpWidth;
		if ( themeBitmap == null) {
			tmpWidth = photoBitmap.getWidth();
		}
		else {
			tmpWidth = themeBitmap.getWidth();
		}
		int tmpHeight;
		if ( themeBitmap == null) {
			tmpHeight = photoBitmap.getHeight();
		}
		else {
			tmpHeight = themeBitmap.getHeight();
		}
	
		// scale maps the source width to the target size. Width becomes
		// gifScale[0]*tmpWidth/scale, which comes to IMG_SIZE in single-image mode and GIF_SIZE
		// otherwise. Height follows the source aspect ratio times gifScale[1]/gifScale[0]. For
		// example, a 200x100 theme with gifScale {1,1} gives a frame half as tall as it is wide.
		// gifScale[0] and the source width must be nonzero.
		float scale = gifScale[0] * tmpWidth / (flowMode == Utils.FLOW_MODE_NO_GIF ? Constants.IMG_SIZE : Constants.GIF_SIZE);
		width = (int)(gifScale[0] * tmpWidth / scale);
		height = (int)(gifScale[1] * tmpHeight / scale);
	
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
	
		Matrix themeMatrix = new Matrix();
		// The theme is scaled per axis by gifScale/scale so it spans the whole frame. The overlay
		// gets a uniform 1/scale, the same factor applied to the photo box.
		themeMatrix.postScale(gifScale[0] / scale, gifScale[1] / scale);
		Matrix topMatrix = new Matrix();
		topMatrix.postScale(1/scale, 1/scale);
	
		if ( photoBitmapDrawable != null) {
			// The pivot is the centre of the scaled photo box. Translate, rotate, scale and
			// translate back turn and resize the photo around its own centre rather than the
			// canvas origin.
			float dx = (photoMaxXY[0] / scale + photoMinXY[0] / scale) / 2;
			float dy = (photoMaxXY[1] / scale + photoMinXY[1] / scale) / 2;
			
			// save and restore confine the photo's transform, so the theme and overlay are drawn
			// without it.
			c.save();
			photoBitmapDrawable.setBounds((int)(photoMinXY[0] / scale), (int)(photoMinXY[1] / scale)
					, (int)(photoMaxXY[0] / scale), (int)(photoMaxXY[1] / scale));
			c.translate(dx, dy);
			c.rotate(photoAngle*180/(float) Math.PI);
			c.scale(photoScale[0], photoScale[1]);
			c.translate(-dx, -dy);
			
			// Utils.photoColorMatrix is shared static state. When set, it becomes the photo's
			// color filter in every frame.
			if ( Utils.photoColorMatrix != null )
				photoBitmapDrawable.setColorFilter(Utils.photoColorMatrix);
			photoBitmapDrawable.draw(c);
			c.restore();
		}
		
		// Drawing order sets the layering: the theme goes over the photo, and the overlay goes
		// over both.
		if (themeBitmap != null ) {
			c.drawBitmap(themeBitmap, themeMatrix, null);
		}
	
		c.drawBitmap(topBitmap, topMatrix, null);
	
		return b;
	}
}

/*
 * Builds a composite image from a photo and an overlay bitmap off the UI thread, then hands it to
 * one observer. The constructor shows a progress dialog straight away, so it has to be built on
 * the UI thread. Cancelling that dialog cancels the task and finishes the activity. doInBackground
 * reads the photo from bitmap[0] and the overlay from bitmap[1]. It draws the photo rotated and
 * scaled about the centre of its bounds, then draws the overlay on top. onPostExecute publishes a
 * GEN_PHOTO_FINISH StatusUpdate carrying the image and then dismisses the dialog.
 */
package com.velnevex.emoticondiyandroid.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.Constants;
import com.velnevex.emoticondiyandroid.util.ObservableObject;
import com.velnevex.emoticondiyandroid.util.StatusUpdate;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.util.Observer;

public class GenPhotoTask extends AsyncTask<Bitmap, Void, Bitmap> {
	private Activity context;
	private ProgressDialog dialog;
	private ObservableObject observerObject;
	private float[] gifScale;
	private float[] photoScale;
	private float[] photoMinXY;
	private float[] photoMaxXY;
	private float photoAngle;

	public GenPhotoTask(Observer observer, Activity context, float[] gifScale,
			float[] photoScale, float[] photoMinXY, float[] photoMaxXY,
			float photoAngle) {
		observerObject = new ObservableObject();
		observerObject.addObserver(observer);
		this.context = context;

		dialog = new ProgressDialog(context);
		dialog.setCanceledOnTouchOutside(false);
		// Touching outside cannot dismiss the dialog, so only a back/cancel action reaches this
		// listener, which stops the task and closes the activity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
				context.finish();
			}
		});
		dialog.show();

		this.gifScale = gifScale;
		this.photoScale = photoScale;
		this.photoMinXY = photoMinXY;
		this.photoMaxXY = photoMaxXY;
		this.photoAngle = photoAngle;
	}

	@Override
	protected Bitmap doInBackground(Bitmap... bitmap) {

		// The caller must pass at least two bitmaps, and the first must be non-null because its
		// size is read here.
		return this.loadBitmapFromView(bitmap[0], null, bitmap[1],
				bitmap[0].getWidth(), bitmap[0].getHeight());
	}

	private Bitmap loadBitmapFromView(Bitmap photoBitmap, Bitmap themeBitmap,
			Bitmap topBitmap, int viewWidth, int viewHeight) {
		BitmapDrawable photoBitmapDrawable = null;
		if (photoBitmap != null) {
			photoBitmapDrawable = new BitmapDrawable(this.context.getResources(),
					photoBitmap);
		}

		final int tmpWidth = Constants.IMG_SIZE;
		final int tmpHeight = Constants.IMG_SIZE;

		// This reduces to gifScale[0], so gifScale[0] must be non-zero; every later division by
		// scale depends on it.
		final float scale = tmpWidth * gifScale[0] / Constants.IMG_SIZE;

		// Width always comes out as IMG_SIZE, and height is IMG_SIZE times
		// gifScale[1]/gifScale[0]; for example, gifScale {2, 3} gives a height of 1.5 × IMG_SIZE.
		final int width = (int) (tmpWidth * gifScale[0] / scale);
		final int height = (int) (tmpHeight * gifScale[1] / scale);

		final Bitmap b = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		final Canvas c = new Canvas(b);

		Matrix themeMatrix = new Matrix();
		themeMatrix.postScale(gifScale[0] / scale, gifScale[1] / scale);

		Matrix topMatrix = new Matrix();
		// The overlay is shrunk by 1/scale; with gifScale[0] = 2 it is drawn at half size.
		topMatrix.postScale(1f / scale, 1f / scale);

		// Centre of the photo area, used as the pivot for rotation and scaling
		final float dx = ((this.photoMaxXY[0] / scale + this.photoMinXY[0]
				/ scale) / 2);
		final float dy = ((this.photoMaxXY[1] / scale + this.photoMinXY[1]
				/ scale) / 2);

		if (photoBitmapDrawable != null) {
			// save/restore limits the pivot transform to the photo, so the layers drawn after it
			// use the plain canvas coordinates.
			c.save();

			photoBitmapDrawable.setBounds(
					(int) (this.photoMinXY[0] / scale),
					(int) (this.photoMinXY[1] / scale),
					(int) (this.photoMaxXY[0] / scale),
					(int) (this.photoMaxXY[1] / scale));
			// Translate to the centre, rotate and scale, then translate back, so both operations
			// pivot on the photo's centre rather than the canvas origin.
			c.translate(dx, dy);
			// photoAngle is in radians and Canvas.rotate wants degrees; for example, π/2 becomes
			// 90°.
			c.rotate(this.photoAngle * 180f / (float) Math.PI);
			c.scale(this.photoScale[0], this.photoScale[1]);
			c.translate(-dx, -dy);
			// The colour filter comes from shared static state in Utils and is applied only when
			// one has been set there.
			if (Utils.photoColorMatrix != null) {
				photoBitmapDrawable.setColorFilter(Utils.photoColorMatrix);
			}
			photoBitmapDrawable.draw(c);
			c.restore();
		}
		if (themeBitmap != null)
			c.drawBitmap(themeBitmap, themeMatrix, null);
		// The overlay is drawn last so it sits above the photo; topBitmap must not be null.
		c.drawBitmap(topBitmap, topMatrix, null);

		return b;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		super.onPostExecute(result);

		this.observerObject.setChanged();
		StatusUpdate update = new StatusUpdate(
				StatusUpdate.Updates.GEN_PHOTO_FINISH, result);
		this.observerObject.notifyObservers(update);

		// Dismissing once and clearing the field keeps a later call from touching the same dialog
		// again.
		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
	}
}

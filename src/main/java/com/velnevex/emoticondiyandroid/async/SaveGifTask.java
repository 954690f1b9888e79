/*
 * Saves GIF bytes from params[0] to the album through GifUtility on a background thread. A
 * progress dialog is shown from construction until completion, so the task must be built on the UI
 * thread. onPostExecute replaces savedFile with the File that GifUtility returned.
 */
package com.velnevex.emoticondiyandroid.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.velnevex.emoticondiyandroid.gif.GifUtility;

import java.io.File;

public class SaveGifTask extends AsyncTask<byte[], File, File> {
	private Context context;
	private ProgressDialog dialog;
	private File savedFile;

	public SaveGifTask(Context context, File savedFile) {
		this.context = context;
		this.dialog = new ProgressDialog(this.context);
		this.dialog.show();
		this.savedFile = savedFile;
	}

	@Override
	protected File doInBackground(byte[]... params) {
		return GifUtility.saveGifToAlbum(params[0], this.context);
	}

	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);

		if (this.dialog != null) {
			this.dialog.dismiss();
			this.dialog = null;
		}
		
		savedFile = result;
	}
}

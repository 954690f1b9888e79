package com.velnevex.emoticondiyandroid;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows the about text, or the acknowledgement when isAck is set.
 */
public class AboutActivity extends BaseActivity {

	/**
	 * Set by the caller before starting this screen.
	 */
	public static boolean isAck = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		ImageView ivTitle = (ImageView)findViewById(R.id.about_title);
		TextView tvText = (TextView)findViewById(R.id.about_text);
		// isAck is read only here, so it must be set before this screen starts; the title image
		// and the text always switch together.
		ivTitle.setImageResource(isAck ? R.drawable.acknowledgement : R.drawable.about);
		tvText.setText(isAck ? R.string.ack_content : R.string.about_content);
	}
}

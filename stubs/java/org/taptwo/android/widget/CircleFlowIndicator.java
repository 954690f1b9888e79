/*
 * Stand-in for the CircleFlowIndicator widget of the android-viewflow library (not served): one
 * dot per page of its ViewFlow, the current page's dot white and the others grey.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class CircleFlowIndicator extends View {
	ViewFlow viewFlow;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The dots are as high as the view, a diameter apart, centred across it. */
	@Override
	protected void onDraw(Canvas canvas) {
		int count = viewFlow != null && viewFlow.getAdapter() != null ? viewFlow.getAdapter().getCount() : 0;
		// Radius follows height; the library reads radius from XML attributes.
		float radius = getHeight() / 2f;
		float startX = (getWidth() - radius * 4 * (count - 1)) / 2f;
		for (int i = 0; i < count; i++) {
			paint.setColor(i == viewFlow.getSelectedItemPosition() ? Color.WHITE : Color.GRAY);
			canvas.drawCircle(startX + i * radius * 4, radius, radius, paint);
		}
	}
}

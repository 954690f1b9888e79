/*
 * ImageView that plays up to five drawable frames declared in XML attributes, each shown for its
 * own time (1000 ms by default). It chains postDelayed callbacks, each of which schedules the next
 * one. With loopCount -1 it cycles forever. Otherwise it counts completed forward passes, then
 * either stops or, when isLoopBack is set, steps backward to the first frame and stops. Playback
 * starts from the constructor. The constructors without attributes set frameCount to 0, so nothing
 * is shown or played.
 */
package com.velnevex.emoticondiyandroid.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.velnevex.emoticondiyandroid.R;

@SuppressLint("Recycle")
public class AnimateFrameImageView extends ImageView {

	private OnAnimationEndListener listener;
	
	// styleable indices of the frame resource attributes
	private int[] _frame_ids = {R.styleable.AnimateFrameImageView_frame1, R.styleable.AnimateFrameImageView_frame2, R.styleable.AnimateFrameImageView_frame3,
			R.styleable.AnimateFrameImageView_frame4, R.styleable.AnimateFrameImageView_frame5};
	/**
	 * Fixed at construction; setFrame ignores any index outside 0 to frameCount - 1.
	 */
	private final int frameCount;
	private int currentFrameIndex = 0;
	private final int DEFAULT_FRAME_TIME = 1000;
	// styleable indices of the frame time attributes
	private int[] _time_ids = {R.styleable.AnimateFrameImageView_frameTime1, R.styleable.AnimateFrameImageView_frameTime2, R.styleable.AnimateFrameImageView_frameTime3,
			R.styleable.AnimateFrameImageView_frameTime4, R.styleable.AnimateFrameImageView_frameTime5};
	private int[] frameIds;
	private int[] frameTimes;
	private final int loopCount;
	/**
	 * True by default, so the call to init in the constructor starts playback straight away.
	 */
	private boolean isPlaying = true; 
	private int currentLoopCount = 0;
	/*
	 * If Support Loop Back,AnimateFrameImageView will loop back same frame that
	 * using in first part of loop animation
	 */
	private boolean isLoopBack = false;
	/*
	 * if support loop back and set this to true,it'll be backward display the
	 * whole loop animation
	 */
	private boolean startLoopBack = false;
	// the pending frame callback, replaced by each new one
	private Runnable nextFrame;

	
	public AnimateFrameImageView(Context context) {
		super(context);
		loopCount = -1;
		frameCount = 0;
		init();
	}

	public AnimateFrameImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
				R.styleable.AnimateFrameImageView);
		// -1 means loop forever.
		this.loopCount = styledAttrs.getInt(R.styleable.AnimateFrameImageView_loopCount, -1);
		this.frameCount = styledAttrs.getInt(R.styleable.AnimateFrameImageView_frameCount, 0);
		this.isLoopBack = styledAttrs.getBoolean(R.styleable.AnimateFrameImageView_isLoopBack, false);

		frameIds = new int[this.frameCount];
		frameTimes = new int[this.frameCount];

		// Only the first frameCount of the five attribute slots are read.
		for (int i = 0; i < _frame_ids.length; i++) {
			if(i<this.frameCount){
				frameIds[i] = styledAttrs.getResourceId(_frame_ids[i],0);
				frameTimes[i] = styledAttrs.getInt(_time_ids[i],DEFAULT_FRAME_TIME);
			}
		}
		styledAttrs.recycle();
		init();
	}

	public AnimateFrameImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		loopCount = -1;
		frameCount = 0;
		init();
	}

	private void init() {
		setFrame(0);
	}

	/**
	 * Shows the frame, then cancels the previous pending callback and posts one for the next step
	 * after this frame's time. Each callback checks isPlaying again, so after pause or stop it
	 * does nothing.
	 */
	private void setFrame(final int index) {
		if (index >= 0 && index < frameCount) {
			currentFrameIndex = index;
			setImageResource(frameIds[currentFrameIndex]);
			if (isPlaying) {
				removeCallbacks(nextFrame);
				postDelayed(nextFrame = new Runnable() {
					@Override
					public void run() {
						if (isPlaying) {
							if (loopCount == -1) {
								// loop
								setFrame((index + 1) % frameCount);
							} else {
								if (startLoopBack) {
									// The backward pass ends by calling stop once index 0 has been
									// shown.
									if (index - 1 < 0) {
										stop();
									} else {
										setFrame((index - 1) % frameCount);
									}
								} else {
									// Example with frameCount 3 and loopCount 2: after index 2 the
									// count becomes 1, which is below 2, so play wraps to 0. After
									// the second pass the count is 2, so play stops or reverses
									// from index 1.
									if (index + 1 >= frameCount) {
										currentLoopCount++;
									}

									if (currentLoopCount < loopCount) {
										setFrame((index + 1) % frameCount);
									} else {
										if (isLoopBack) {
											startLoopBack = true;
											setFrame((index - 1) % frameCount);
										} else {
											stop();
										}
									}
								}
							}
						} 
					}

				}, frameTimes[currentFrameIndex]);
			}
		}
	}

	/**
	 * Replaces any pending frame callback, so only one chain runs.
	 */
	public void play() {
		// After stop this restarts from frame 0; after pause it resumes at the frame where it
		// paused.
		isPlaying = true;
		setFrame(currentFrameIndex);
	}

	/**
	 * Keeps the frame index and loop count. The pending callback stays posted but does nothing
	 * while isPlaying is false.
	 */
	public void pause() {
		isPlaying = false;
	}

	/**
	 * Resets the position and loop state, then notifies the listener; the image currently shown is
	 * left as it is.
	 */
	public void stop() {
		isPlaying = false;
		currentFrameIndex = 0;
		currentLoopCount = 0;
		startLoopBack = false;
		if (listener != null) {
			listener.onAnimationEnd(this);
		}
	}

	public void setOnAnimationEndListener(OnAnimationEndListener listener) {
		this.listener = listener;
	}
	
	public interface OnAnimationEndListener{
		public void onAnimationEnd(AnimateFrameImageView frameImageView);
	}
	
	public int[] getFrameIds() {
		return frameIds;
	}

	/**
	 * Only the array is replaced; frameCount and frameTimes keep their values from construction.
	 */
	public void setFrameIds(int[] frameIds) {
		this.frameIds = frameIds;
	}
}

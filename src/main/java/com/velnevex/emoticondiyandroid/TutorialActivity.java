/*
 * Shows a swipeable tutorial whose image set depends on Utils.currentFunction: emoji, luck, or
 * otherwise weather. The close button only appears when the pager reaches the last page, which
 * onPageScrolled tracks. Pressing it closes the tutorial and, unless it was opened from settings,
 * opens CharacterActivity for emoji or CustomCameraActivity for the other functions.
 */
package com.velnevex.emoticondiyandroid;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;

import com.velnevex.emoticondiyandroid.util.TutorialPagerAdapter;
import com.velnevex.emoticondiyandroid.util.Utils;

public class TutorialActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
	private ViewPager pager;
	private TutorialPagerAdapter tutorialPagerAdapter;
	public static final int[] TUTORIAL_IMAGE = new int[] { R.drawable.tutorial_01, R.drawable.tutorial_02, R.drawable.tutorial_03, R.drawable.tutorial_04, R.drawable.tutorial_05,
		R.drawable.tutorial_06,R.drawable.tutorial_07 };

	public static final int[] TUTORIAL_LUCK_IMG = new int[] { R.drawable.tutorial_luck_01, R.drawable.tutorial_luck_02, R.drawable.tutorial_luck_03, R.drawable.tutorial_luck_04, R.drawable.tutorial_luck_05,
		R.drawable.tutorial_luck_06, R.drawable.tutorial_luck_07,R.drawable.tutorial_luck_08 };
	
	public static final int[] TUTORIAL_WEATHER_IMAGE = new int[] { R.drawable.tutorial_weather_01, R.drawable.tutorial_weather_02, R.drawable.tutorial_weather_03, R.drawable.tutorial_weather_04, R.drawable.tutorial_weather_05,
		R.drawable.tutorial_weather_06, R.drawable.tutorial_weather_07 };
	/**
	 * Holds the last position seen, so visibility only changes when the position moves; at the
	 * first page, before any move, the layout's own visibility stands.
	 */
	private int count =0;
	/**
	 * Set to the length of the chosen array, for example 8 for luck, so the last page is position
	 * 7.
	 */
	int maxPage;
	
	/**
	 * Static, so a value set by another screen lasts across instances until it is changed.
	 */
	public static boolean isFromSetting = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tutorial);
		if (Utils.currentFunction == Utils.FUNCTION.FUNCTION_EMOJI) {
			tutorialPagerAdapter = new TutorialPagerAdapter(this,getSupportFragmentManager(),TUTORIAL_IMAGE);
			maxPage = TUTORIAL_IMAGE.length;
		}else if (Utils.currentFunction == Utils.FUNCTION.FUNCTION_LUCK) {
			tutorialPagerAdapter = new TutorialPagerAdapter(this,getSupportFragmentManager(),TUTORIAL_LUCK_IMG);
			maxPage = TUTORIAL_LUCK_IMG.length;
		}else {
			tutorialPagerAdapter = new TutorialPagerAdapter(this,getSupportFragmentManager(),TUTORIAL_WEATHER_IMAGE);
			maxPage = TUTORIAL_WEATHER_IMAGE.length;
		}
		
		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(tutorialPagerAdapter);
		ImageButton closeButton = (ImageButton) findViewById(R.id.back_btn);

		closeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The next activity is still started after finish, because finish only marks this
				// one to close.
				TutorialActivity.this.finish();
				if (!isFromSetting) {
					Intent intent ;
					if (Utils.currentFunction == Utils.FUNCTION.FUNCTION_EMOJI) {
						intent = new Intent(TutorialActivity.this, CharacterActivity.class);
					}else {
						intent = new Intent(TutorialActivity.this, CustomCameraActivity.class);
					}
					TutorialActivity.this.startActivity(intent);
				}
			}
		});

	}
	@Override
	public void buttonOnClickHandler(View target) {
		super.buttonOnClickHandler(target);
	}
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// show the close button only on the last page
		if (count!=position) {
			count = position;
			ImageButton closeButton = (ImageButton) findViewById(R.id.back_btn);
			// With the seven emoji images the button shows at position 6 and is hidden on every
			// other page.
			if (position == maxPage-1) {
				closeButton.setVisibility(View.VISIBLE);
			}else {
				closeButton.setVisibility(View.INVISIBLE);
			}
			
		}
		
	}

	@Override
	public void onPageSelected(int position) {
		
	}

}

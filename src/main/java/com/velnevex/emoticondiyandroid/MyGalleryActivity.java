/*
 * Lists saved pictures from two folders and shows them in a pager of grids, one list for GIFs and
 * one for images, with mode recording which list is on screen. onCreate loads both lists but
 * builds only the GIF pager; the buttons switch pagers, rebuilding the adapter each time, or
 * toggle delete mode. deleteGallery removes a file and its entry from the current mode's list,
 * then refreshes the first grid adapter. The static isLoadFromWechat must be set before the
 * activity starts, since onCreate reads it once.
 */
package com.velnevex.emoticondiyandroid;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;

import com.velnevex.emoticondiyandroid.flurry.FlurryAgentUtil;
import com.velnevex.emoticondiyandroid.util.CharacterGridAdapter;
import com.velnevex.emoticondiyandroid.util.CharacterPagerAdapter;
import com.velnevex.emoticondiyandroid.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MyGalleryActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	/**
	 * Stays null when the folder cannot be listed, and is then passed to the adapter as null.
	 */
	private List<String> gifPathList;
	private List<String> imgPathList;
	private ViewPager pager;
	private CharacterPagerAdapter charPageAdapter;
	/**
	 * Short and long screen sides arranged by orientation; only displayWidth is passed to the
	 * adapters.
	 */
	private int displayWidth, displayHeight;

	/**
	 * Reaches the grids through the static CharacterGridAdapter.isDeleteMode, which both loaders
	 * reset to false.
	 */
	private boolean isDeleteMode = false;
	private MODE mode = MODE.EMOTICON;

	/**
	 * MainActivity sets this to false; when true, onCreate hides the home button and logs a
	 * separate event.
	 */
	public static boolean isLoadFromWechat = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Saved pager pages are not restored: they are inner fragments that only a new
		// CharacterPagerAdapter can build.
		super.onCreate(null);
		setContentView(R.layout.activity_my_gallery);

		setDiplayWidth();
		// prevent tmp.gif from appearing in view
		File f = new File(Utils.PIC_FOLDER_PATH, "tmp.gif");
		if (f.exists()) {
			f.delete();
		}
		// Both lists are read now, but the image pager is built only when its button is pressed.
		loadGifList();

		loadImgList();
	
		if (isLoadFromWechat){
			findViewById(R.id.home_btn).setVisibility(View.GONE);
			FlurryAgentUtil.logGalleryWechatClick();
		} else {
			FlurryAgentUtil.logGalleryClick();
		}
		
		mode = MODE.EMOTICON;
	}

	private void loadGifList() {
		File dir = new File(Utils.PIC_FOLDER_PATH);
		File[] files = dir.listFiles();
		if (files != null) {

			// Files compare by path name, so the reverse walk lists names in descending order, for
			// example b.gif before a.gif.
			Arrays.sort(files);

			gifPathList = new ArrayList<String>();

			// newest first; folders (the IMG folder) are skipped
			for (int i = files.length - 1; i >= 0; i--) {
				if (files[i].isFile())
					gifPathList.add(files[i].getAbsolutePath());
			}
		}
		
		CharacterGridAdapter.isDeleteMode = false;
		setGifPager();
	}

	private void setGifPager() {
		// Each call builds a new adapter from the current list and replaces the old one on the
		// pager.
		charPageAdapter = new CharacterPagerAdapter(this, getSupportFragmentManager(), gifPathList, displayWidth, true, false);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(charPageAdapter);
		ImageButton emoticonBtn = (ImageButton)findViewById(R.id.mygallery_emoticon_btn);
		emoticonBtn.setBackgroundResource(R.drawable.my_gallery_btn_emoticon_on);
		ImageButton imgBtn = (ImageButton)findViewById(R.id.mygallery_image_btn);
		imgBtn.setBackgroundResource(R.drawable.my_gallery_btn_image);
	}

	private void loadImgList() {
		File dir = new File(Utils.PIC_IMG_FOLDER_PATH);
		File[] files = dir.listFiles();
		if (files != null) {

			Arrays.sort(files);

			imgPathList = new ArrayList<String>();

			// newest first, every file is shown
			for (int i = files.length - 1; i >= 0; i--) {
				imgPathList.add(files[i].getAbsolutePath());
			}
		}
		CharacterGridAdapter.isDeleteMode = false;
	}

	private void setImgPager() {
		charPageAdapter = new CharacterPagerAdapter(this, getSupportFragmentManager(), imgPathList, displayWidth, true, true);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setOnPageChangeListener(this);
		pager.setAdapter(charPageAdapter);
		ImageButton emoticonBtn = (ImageButton)findViewById(R.id.mygallery_emoticon_btn);
		emoticonBtn.setBackgroundResource(R.drawable.my_gallery_btn_emoticon);
		ImageButton imgBtn = (ImageButton)findViewById(R.id.mygallery_image_btn);
		imgBtn.setBackgroundResource(R.drawable.my_gallery_btn_image_on);
	}

	/**
	 * Example: a 1080×1920 display gives width 1080 and height 1920 in portrait, and 1920 and 1080
	 * in landscape, whichever way the metrics report the sides.
	 */
	private void setDiplayWidth() {
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayWidth = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		} else {
			displayWidth = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			displayHeight = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
		} else {
			displayHeight = Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
		}
	}

	/**
	 * No page event changes any state in this activity.
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void buttonOnClickHandler(View v) {
		super.buttonOnClickHandler(v);
		switch (v.getId()) {
		
		case R.id.mygallery_emoticon_btn:{
			mode = MODE.EMOTICON;
			setGifPager();
			break;
		}
		case R.id.mygallery_image_btn:{
			mode = MODE.IMG;
			setImgPager();
			break;
		}
		case R.id.mygallery_delete_btn: {
			// The flag is copied into the static adapter field before the first grid adapter is
			// notified, so that grid redraws with the new state.
			isDeleteMode = !isDeleteMode;
			ImageButton editBtn = (ImageButton)findViewById(R.id.mygallery_delete_btn);
			if (isDeleteMode)
				editBtn.setBackgroundResource(R.drawable.my_gallery_btn_done);
			else
				editBtn.setBackgroundResource(R.drawable.my_gallery_btn_edit);
			
			CharacterGridAdapter.isDeleteMode = isDeleteMode;
			charPageAdapter.getGridAdapterList().get(0).notifyDataSetChanged();
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Position indexes the list of the current mode, so it must come from the grid showing that
	 * list; the file is deleted only if it exists, but the entry is removed in both cases.
	 * Example: in IMG mode, position 0 deletes the first listed image file and drops it from
	 * imgPathList.
	 */
	public void deleteGallery(int position) {
		if (mode == MODE.EMOTICON){
			File f = new File(gifPathList.get(position));
			if (f.exists()) {
				f.delete();
			}
			gifPathList.remove(position);
		}
		else {
			File f = new File(imgPathList.get(position));
			if (f.exists()) {
				f.delete();
			}
			imgPathList.remove(position);
		}
		
		charPageAdapter.getGridAdapterList().get(0).notifyDataSetChanged();
	}

	private static enum MODE {
		EMOTICON, IMG
	};
}

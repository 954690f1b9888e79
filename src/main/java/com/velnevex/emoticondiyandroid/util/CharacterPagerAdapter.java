/*
 * Feeds a ViewPager either with one grid page per emoticon category or with a single page of image
 * paths for a preview gallery. Each constructor stores its data and calls initAdapterList, which
 * fills gridAdapterList with CharacterGridAdapters indexed by page position. getItem hands out
 * inner page fragments that carry only their position. When a fragment builds its view, it reads
 * the enclosing adapter's category list, path list and adapter list directly. It then attaches the
 * matching grid adapter to its GridView along with its loading spinner.
 */
package com.velnevex.emoticondiyandroid.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;

import com.velnevex.emoticondiyandroid.CharacterActivity;
import com.velnevex.emoticondiyandroid.R;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonCategory;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;

import java.util.ArrayList;
import java.util.List;

public class CharacterPagerAdapter extends FragmentStatePagerAdapter {

	public static final String POSITION_KEY = "POSITION";
	public static final String CHARACTER_LIST_KEY = "CHARACTER_LIST";

	private Context context;
	/**
	 * Grid adapters indexed by page position; initAdapterList fills it and the page fragments read
	 * it in onCreateView.
	 */
	private List<CharacterGridAdapter> gridAdapterList = new ArrayList<CharacterGridAdapter>();

	private List<EmoticonCategory> emoticonCatList;
	private CharacterActivity activity;
	private List<String> imgPath;
	private FragmentManager fragmentManager;

	public int displayWidth;
	
	private boolean isPreviewGallery;
	private boolean isPreviewImg;
	private int elementList[][];


	/**
	 * Category mode: isPreviewGallery starts false, so getCount reports one page per category.
	 */
	public CharacterPagerAdapter(Context context, FragmentManager fragmentManager, List<EmoticonCategory> emoticonCatList, int displayWidth) {
		super(fragmentManager);
		this.context = context;
		this.displayWidth = displayWidth;
		this.isPreviewGallery = false;
		this.emoticonCatList = emoticonCatList;
		this.fragmentManager = fragmentManager;
		initAdapterList();
	}

	/**
	 * Image-path mode; with isPreview true, getCount reports a single page.
	 */
	public CharacterPagerAdapter(Context context, FragmentManager fragmentManager, List<String> imgPath, int displayWidth, boolean isPreview, boolean isImg){
		super(fragmentManager);
		this.context = context;
		this.imgPath = imgPath;
		this.displayWidth = displayWidth;
		this.isPreviewGallery = isPreview;
		this.fragmentManager = fragmentManager;
		this.isPreviewImg = isImg;
		initAdapterList();
	}
	
	/**
	 * emoticonCatList stays null here, so initAdapterList builds one adapter at index 0 with a
	 * null path list.
	 */
	public CharacterPagerAdapter(Context context, FragmentManager fragmentManager, int elementList[][], int displayWidth, boolean isPreview){
		super(fragmentManager);
		this.context = context;
		this.elementList = elementList;
		this.displayWidth = displayWidth;
		this.isPreviewGallery = isPreview;
		this.fragmentManager = fragmentManager;
		initAdapterList();
	}

	public CharacterPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	/**
	 * With categories, adds one adapter per category, so three categories give adapters 0, 1 and
	 * 2, matching the page positions. The six-argument adapter constructor is used only when the
	 * preview flag is set. Without categories, a single adapter at index 0 gets imgPath and both
	 * preview flags.
	 */
	private void initAdapterList(){
		if (emoticonCatList != null) {
			for (int i = 0; i < emoticonCatList.size(); i++) {
				CharacterGridAdapter gridAdapter = null;
				if (this.isPreviewGallery) {
					gridAdapter = new CharacterGridAdapter(context, imgPath, i , displayWidth, isPreviewGallery, isPreviewImg);
				} else {
					gridAdapter = new CharacterGridAdapter(context, null, i, displayWidth);
				}
				gridAdapterList.add(gridAdapter);
			}
		}else{
			CharacterGridAdapter gridAdapter = new CharacterGridAdapter(context, imgPath, 0 , displayWidth, isPreviewGallery, isPreviewImg);
			gridAdapterList.add(gridAdapter);
		}
	}
	
	@Override
	public int getCount() {
		// Preview mode always has one page whatever the data; otherwise the count is the category
		// count, which matches the adapter list size.
		return isPreviewGallery ? 1 : emoticonCatList.size();
	}

	@Override
	public Fragment getItem(int position) {


		// The position travels in the fragment arguments so onCreateView can pick the matching
		// category and grid adapter.
		Bundle args = new Bundle();
		args.putInt(POSITION_KEY, position);

		Fragment fragment;

		fragment = fragmentManager.getFragment(args, ""+position);
		// If the manager lookup by position string yields nothing, a fresh page fragment is built
		// with the adapter's context and preview flag.
		if(fragment == null){
			fragment = new CharacterPageFragment(context, isPreviewGallery);
		}

		fragment.setArguments(args);

		return fragment;
	}

	public boolean isPreviewGallery() {
		return isPreviewGallery;
	}

	public void setPreviewGallery(boolean isPreviewGallery) {
		this.isPreviewGallery = isPreviewGallery;
	}

	/**
	 * Keeps no page state: a recreated screen builds its pages again through a new adapter.
	 */
	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		return super.instantiateItem(container, position);
	}

	public List<CharacterGridAdapter> getGridAdapterList() {
		return gridAdapterList;
	}

	/**
	 * Page fragments read this field when their view is created, so a replaced list is used by
	 * every page built after the call.
	 */
	public void setGridAdapterList(List<CharacterGridAdapter> gridAdapterList) {
		this.gridAdapterList = gridAdapterList;
	}

	/**
	 * Non-static inner fragment, so it reads emoticonCatList, imgPath and gridAdapterList from the
	 * enclosing adapter. The annotation silences Android lint's check on fragment classes.
	 */
	@SuppressLint("ValidFragment")
	public class CharacterPageFragment extends Fragment {
		
		private ProgressBar mLoadingProgress;
		Context context;
		boolean isPreviewGallery;
		
		/**
		 * Leaves context null and isPreviewGallery false.
		 */
		public CharacterPageFragment(){
		}
		
		public CharacterPageFragment(Context context, boolean isPreview){
			this.context = context;
			this.isPreviewGallery = isPreview;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View frameView = inflater.inflate(R.layout.character_grid_view, container, false);
			View gridView = frameView.findViewById(R.id.char_grid);
			int position = getArguments().getInt(CharacterPagerAdapter.POSITION_KEY);
			
			
			mLoadingProgress = (ProgressBar) frameView.findViewById(R.id.loading_spinner);
			// The spinner is hidden when offline in category mode and this category has no images
			// yet. In every other case it is shown and later handed to the grid adapter.
			if (!Utils.isOnline(context) && emoticonCatList != null && (emoticonCatList.get(position).getEmoImgList() == null || emoticonCatList.get(position).getEmoImgList().size() == 0)) {
				mLoadingProgress.setVisibility(View.GONE);
			}else{
				mLoadingProgress.setVisibility(View.VISIBLE);
			}

			CharacterGridAdapter gridAdapter = null;
			
			// Preview pages reuse the adapter at this position and give it the current path list.
			if(isPreviewGallery){
				gridAdapter = gridAdapterList.get(position);
				gridAdapter.setImgPath(imgPath);

				GridView gridview = (GridView) gridView.findViewById(R.id.char_grid);
				gridview.setAdapter(gridAdapter);

				gridAdapter.setProgressBar(mLoadingProgress);

				// An empty or null path list leaves nothing to load, so the spinner is hidden at
				// once.
				if(imgPath == null || imgPath.size() == 0){
					mLoadingProgress.setVisibility(View.GONE);
				}
				
				gridAdapterList.add(gridAdapter);
			}else{
				gridAdapter = gridAdapterList.get(position);
				// With no categories, the grid is left without an adapter; otherwise the
				// category's images are set and marked downloadable.
				if(emoticonCatList.size()>0){
					List<EmoticonImg> emoImgList =  emoticonCatList.get(position).getEmoImgList();
					gridAdapter.setCharacterResList(emoImgList);
					gridAdapter.setDownloadable(true);
					gridAdapter.setProgressBar(mLoadingProgress);
					GridView gridview = (GridView) gridView.findViewById(R.id.char_grid);
					gridview.setAdapter(gridAdapter);
					
				}
			}
			
			return frameView;
		}
		
	}
	
}

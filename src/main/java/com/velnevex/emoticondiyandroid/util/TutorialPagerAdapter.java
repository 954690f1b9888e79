/*
 * Supplies a ViewPager with one page per entry of an int array of drawable resource ids. getItem
 * puts the id at the requested position into a Bundle under PIC_ID and attaches it to a new
 * CharacterPageFragment, which reads it back in onCreateView and shows it in the inflated layout's
 * ImageView. As a FragmentStatePagerAdapter, it lets pages that leave the screen be destroyed and
 * rebuilt from those arguments.
 */
package com.velnevex.emoticondiyandroid.util;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velnevex.emoticondiyandroid.R;

public class TutorialPagerAdapter extends FragmentStatePagerAdapter {

	public final static String POSITION_KEY = "POSITION";

	public final static String PIC_ID = "PIC_ID";

	/**
	 * Static, so it is shared by every adapter instance, and each constructor call replaces it.
	 */
	private static Context context = null;

	private int[] elementList = null;

	/**
	 * The list must be non-null, because getCount reads its length; the page count always equals
	 * list.length.
	 */
	public TutorialPagerAdapter(Context ctx, FragmentManager fm, int[] list) {

		super(fm);

		context = ctx;

		elementList = list;
	}

	@Override
	public int getCount() {
		return elementList.length;
	}

	@Override
	public Fragment getItem(int position) {

		Fragment fragment = new CharacterPageFragment();
		Bundle args = new Bundle();

		// The pager asks only for positions 0 to getCount()-1, so the index stays in bounds; for
		// example, with the list {a, b, c}, position 1 stores b.
		args.putInt(PIC_ID, elementList[position]);

		fragment.setArguments(args);

		return fragment;
	}

	// The fragment of the ViewPage
	public static class CharacterPageFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

			View imageViewPage = inflater.inflate(R.layout.image_viewer_page, container, false);
			// The arguments are always set by getItem before the pager shows the fragment, so the
			// id read here is the one stored for this page.
			int pic_id = getArguments().getInt(PIC_ID);

			ImageView imgView = (ImageView) imageViewPage
					.findViewById(R.id.image_view);
			imgView.setImageResource(pic_id);

			return imageViewPage;
		}
	}

}

/*
 * Shows a grid of colour swatches, one per int in the given array. Each swatch is a
 * rounded-rectangle drawable tinted to that colour, and tapping it passes the colour to the
 * IColorGridAdapter callback. The callback object is also cast to Context to build views, so it
 * must be a Context as well.
 */
package com.velnevex.emoticondiyandroid.util;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnevex.emoticondiyandroid.R;

public class ColorGridAdapter extends BaseAdapter {
	
	private IColorGridAdapter context;
	/**
	 * Views cached by position, one slot per colour; convertView is ignored, so each position
	 * keeps its own ImageView for the adapter's lifetime.
	 */
	private ImageView[] cachedView;
	private int colorList[];
	
	public ColorGridAdapter(IColorGridAdapter context, int [] list){
		this.context = context;
		this.colorList = list;
		cachedView = new ImageView[colorList.length];
	}
	
	@Override
	public int getCount() {
		return colorList.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convert, ViewGroup arg2) {
	    Log.d("ColorGrid + getView",String.valueOf(position));
	    
	    ImageView imageView;
	        if(cachedView[position] != null){
	            imageView = cachedView[position];
	        }else{
	            int color = colorList[position];
	            imageView = new ImageView((Context)context);
	            // mutate() gives this swatch its own drawable state, so setColor does not tint
	            // other users of the same resource.
	            GradientDrawable rectShape = (GradientDrawable) ((Context)context).getResources().getDrawable(R.drawable.color_round_rect).mutate();
	            rectShape.setColor(color);
	            imageView.setImageDrawable(rectShape);
	            imageView.setOnClickListener(new View.OnClickListener() {
	                @Override
	                public void onClick(View view) {
	                    // Reads the colour by the captured position at click time.
	                    context.setSelectedColor(colorList[position]);
	                }
	            });
	            cachedView[position] = imageView;
	        }
	    return imageView;
	}
	
}

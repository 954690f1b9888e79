package com.velnevex.emoticondiyandroid.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.velnevex.emoticondiyandroid.R;
import com.velnevex.emoticondiyandroid.dataobject.EmoticonImg;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the view flow with one page per EmoticonImg, using the drawable held by each item's
 * ImageView.
 */
public class WeatherImgAdapter extends BaseAdapter {
	private Context context;
    private LayoutInflater mInflater;   
    private List<EmoticonImg> emoList;

	
	/* 
	 * Constructor initializing the LayoutInflater
	 */
	public WeatherImgAdapter(Context context) {
    	this.context = context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        emoList = new ArrayList<EmoticonImg>();
    }

	/*
	 * Used in AdapterView, gets the number of items in the AdapterView
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		// A null list, possible through setEmoList, counts as empty.
		return emoList!=null?emoList.size():0;
	}

	/*
	 * Used in AdapterView, gets any item in the AdapterView by row in the list
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		// Positions past the end give null, and so does a negative position.
		return emoList!=null&&emoList.size()>position?emoList.get(position):null;
	}

	/*
	 * Used in AdapterView, gets the id of the item in the AdapterView by row in the list
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/*
	 * Used in AdapterView, gets the view of any item in the AdapterView by row in the list
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		return drawView(position,convertView,parent);
	}
	
	/*
	 * Inflates a new item view and shows the image of the item at the position
	 */
	private View drawView(int position, View convertView, ViewGroup parent){
		
		//Set the layout file
			    View itemView = (mInflater.inflate(R.layout.weather_layout, null));

			    //Gets the EmoticonImg object of the current item
			    EmoticonImg item = (EmoticonImg)getItem(position);

	            if(item!=null){
	            	ImageView imgView = (ImageView)itemView.findViewById(R.id.weather_img_view);
	            	// Each item must carry an ImageView, or this throws; an item with no drawable
	            	// leaves the page image unset.
	            	if(item.getImgView().getDrawable()!=null){
	            		imgView.setImageDrawable(item.getImgView().getDrawable());
	            	}
	            }

			    return itemView;
	}
	
	public void addImg(EmoticonImg obj){
		// Items are appended with no duplicate check, and the view flow is refreshed after each
		// one. This must run on the UI thread.
		emoList.add(obj);
		notifyDataSetChanged();		
	}
	
	public List<EmoticonImg> getEmoList() {
		return emoList;
	}

	public void setEmoList(List<EmoticonImg> emoList) {
		this.emoList = emoList;
	}


}

/*
 * An ImageButton that drops its background to half alpha while pressed and restores full alpha on
 * release or cancel. It does this only when it is clickable.
 */
package com.velnevex.emoticondiyandroid.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

/**
 * Image button with mask when pressed
 *
 *
 */
public class DimImageButton extends ImageButton{

    public DimImageButton(Context context) {
        super(context);
    }
    
    public DimImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    public DimImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
  
    /**
     * set mask once image button pressed/released
     */
    @Override 
    public boolean onTouchEvent(MotionEvent event){
        // Calling super first keeps the normal click handling and its return value.
        boolean result = super.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
        	if(this.isClickable()){
	            // Half-alpha while held; non-clickable buttons never dim.
	            getBackground().setAlpha(127);
	            this.invalidate();
        	}
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
        	if(this.isClickable()){
	            getBackground().setAlpha(255);
	            this.invalidate();
        	}
        }
        return result;
    }
    
}

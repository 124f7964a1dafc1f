/*
 * A ListView that measures with an AT_MOST height of Integer.MAX_VALUE >> 2, so it reports the
 * height of all its rows rather than the height its parent offers.
 */
package com.solravik.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class SolravikListView extends ListView {  
    
	public SolravikListView(Context context, AttributeSet attrs) {  
        super(context, attrs);  
    }  

    @Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {  
		// The size shares the int with the two mode bits, so it must stay within 30 bits; the
		// shift by 2 keeps it there.
		int expandSpec = MeasureSpec.makeMeasureSpec(  Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);   
		setMeasuredDimension(widthMeasureSpec, expandSpec);
		super.onMeasure(widthMeasureSpec, expandSpec); 
	} 
}

package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.report.CommonUtils;

/**
 * View pager that can wrap its height to the tallest page and ignores touch errors.
 */
public class lib3c_view_pager extends ViewPager { 
	
	/**
	 * Pages at or below this index are stretched to the tallest later page; -1 turns this off.
	 */
	public int wrapContentPage = -1;
	
	public lib3c_view_pager(Context context) {
		this(context, null);
	}
    
    /** {@inheritDoc} */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) { 
    	// The normal measure runs first so getMeasuredWidth is valid when only the height is
    	// replaced.
    	super.onMeasure(widthMeasureSpec, heightMeasureSpec); 
    	
    	if (wrapContentPage != -1) {
	    	int max = 0;
	    	int children = getChildCount();
	        boolean useExactly = false;
	        
	        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
	        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
	        if (heightMode == MeasureSpec.EXACTLY) {
	            useExactly = true;
	        }
	    		
	    	//find the biggest of all
	    	for (int idx = wrapContentPage + 1; idx < children; idx++) { 
	    		View view = getChildAt(idx); 
	    		if (view != null) { 
	    			// Measure the child 
					view.measure(widthMeasureSpec, heightMeasureSpec);
					int size;
		            if (useExactly) {
		                size = heightSize;
		            } else {
		                size = view.getMeasuredHeight();
		                if (heightMode == MeasureSpec.AT_MOST) {
		                    size = Math.min(size, heightSize);
		                }
		            }
	    			if (size > max)
	    				max = size; 
	    		} 
	    	}
	    	
	    	//resize
	    	if (max != 0) {
	            setMeasuredDimension(getMeasuredWidth(), max);
	        	for (int idx = 0; idx <= wrapContentPage; idx++)  { 
	        		View view = getChildAt(idx);
	        		ViewGroup.LayoutParams params = view.getLayoutParams();
	        		params.height = max;
	        		view.setLayoutParams(params);
	        	}
	    	}
    	}
    	else {
    		//try to work like the normal view pager
    		setMeasuredDimension(getMeasuredWidth(), getMeasuredHeight());
    	} 
    } 
    
    /**
     * A constructor used to create views from layout files.
     * 
     * @param context the parent context
     * @param attrs the attribute configuration
     */
    public lib3c_view_pager(Context context, AttributeSet attrs) {
    	super(context, attrs);
    }

    /** {@inheritDoc} */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent e){
        try {
            return super.onTouchEvent(e);
        } catch (IllegalArgumentException ex) {
            // An IllegalArgumentException from the pager's touch handling is logged, and the event
            // is reported as unhandled.
            CommonUtils.logCrash(ex,true);
        }
        return false;
    }
    
    /**
     * Set the index at which only the views <b>after</b> it should be included in wrapping
     * @param index the zero-based index at which to start (-1 or undefined for none)
     */
    public void setWrapContent(int index) {
    	wrapContentPage = index;
    }
}

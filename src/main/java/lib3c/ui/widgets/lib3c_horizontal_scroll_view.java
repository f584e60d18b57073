/*
 * Lets a horizontal scroller give sideways drags back to its parent when its content fits or is
 * already at the edge in the drag direction. onInterceptTouchEvent follows each gesture by keeping
 * the previous pointer position and setting edgeReached, and onTouchEvent reads that flag to
 * refuse the rest of the gesture. Vertical-dominant moves, and moves the view can scroll, go to
 * the stock HorizontalScrollView handling.
 */
package lib3c.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class lib3c_horizontal_scroll_view extends HorizontalScrollView {
    /**
     * True while the current gesture belongs to the outer view. It is cleared on every down and
     * whenever this view takes a drag, and onTouchEvent reads it to decline events.
     */
    public boolean      edgeReached  = false;
    /**
     * Pointer position from the previous event of the gesture. Each move measures its delta from
     * here and then overwrites it, so dx and dy are per event and not measured from the down.
     */
    public float        lastX;
    public float        lastY;

    public interface OnScrollViewListener {
    }

    public lib3c_horizontal_scroll_view(Context context) {
        this(context, null);
    }

    public lib3c_horizontal_scroll_view(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollViewListener(OnScrollViewListener onScrollViewListener) {
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        // Masking removes the pointer-index bits so that multi-touch actions compare equal to the
        // plain codes.
        final int actionCode = action & MotionEvent.ACTION_MASK;
        if (actionCode == MotionEvent.ACTION_DOWN) {
            lastX = ev.getX();
            lastY = ev.getY();
            edgeReached = false;
        } else if (actionCode == MotionEvent.ACTION_MOVE) {
     final View child = getChildAt(0);
            float dx = ev.getX() - lastX;
            float dy = ev.getY() - lastY;
            lastX = ev.getX();
            lastY = ev.getY();
            if (Math.abs(dx) > Math.abs(dy)) {
                if (dx==0) {
                    // pass on
                } else if (child.getWidth() <= getWidth()) {
                    // nothing to scroll, let the outer view handle it
                    edgeReached = true;
                    return false;
                } else {
                    int currentX = getScrollX();
                    // Example: view 300 wide, child 500, scrollX 200 gives 200+300 >= 500, so a
                    // leftward drag (dx<0) has nothing more to reveal and is handed to the parent.
                    // At scrollX 0 a rightward drag is handed off in the same way.
                    if ((dx<0 && currentX + getWidth() >= child.getWidth()) ||
                        (dx>0 && currentX <= 0)) {
                        // at an edge, let the outer view handle it
                        edgeReached = true;
                        return false;
                    }
                    // Stops ancestors from intercepting the rest of this gesture, so the scroll
                    // stays here until the finger lifts.
                    getParent().requestDisallowInterceptTouchEvent(true);
                    edgeReached = false;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int actionCode = action & MotionEvent.ACTION_MASK;
        // ACTION_DOWN always reaches super so it can start tracking. Later events return false,
        // which leaves them to the parent, once the edge is reached or the content fits.
        if (actionCode != MotionEvent.ACTION_DOWN) {
            if (edgeReached) {
                return false;
            }
            final View child = getChildAt(0);
            if (child.getWidth() <= getWidth()) {
                // nothing to scroll
                return false;
            }
        }
        return super.onTouchEvent(ev);
    }
}

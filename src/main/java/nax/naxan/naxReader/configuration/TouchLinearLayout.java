/*
 * LinearLayout that watches touch events headed for its children and reports them to touchListener
 * without consuming them. A down event records start time and position and sends (-1, 0); each
 * move sends the elapsed milliseconds and the straight-line distance from the down point; an up
 * within 20 pixels on both axes sends (-2, distance).
 */
package nax.naxan.naxReader.configuration;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.util.Date;

public class TouchLinearLayout extends LinearLayout {
    private long downTime;
    private float downX;
    private float downY;
    /**
     * Must be set before the first touch, since every down event calls it.
     */
    ProgressListener touchListener;

    public TouchLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downTime = new Date().getTime();
            downX = ev.getX();
            downY = ev.getY();
            touchListener.onProgress(-1, 0);
        }

        if (ev.getAction() == MotionEvent.ACTION_UP) {
            // E.g. an up 12 px right and 5 px below the down point passes and reports distance 13.
            if (Math.abs(ev.getX() - downX) < 20 && Math.abs(ev.getY() - downY) < 20) {
                double distance = Math.sqrt(Math.pow(ev.getX() - downX, 2) + Math.pow(ev.getY() - downY, 2));
                touchListener.onProgress(-2, distance);
            }
        }

        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            long duration = new Date().getTime() - downTime;
            double distance = Math.sqrt(Math.pow(ev.getX() - downX, 2) + Math.pow(ev.getY() - downY, 2));
            touchListener.onProgress(duration, distance);
        }

        return false; // continue with normal event dispatching
    }
}

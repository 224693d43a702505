/*
 * Robolectric tests of dragging FloatWindowSmallView. drag() adds the view to the window manager
 * with the given gravity at (100, 200) and passes it the same LayoutParams through setParams. It
 * then lays the view out at 100x100 and plays a down, two moves and an up, and the tests read the
 * moved position back from those params. The last test checks where onInterceptTouchEvent starts
 * taking a move.
 */
package com.miui.zeus.mimo.sdk.floatwindow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FloatWindowSmallViewTest {
    private final Application context = RuntimeEnvironment.getApplication();

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** Adds a window of the gravity at (100, 200) and drags it from (10, 10) by (dx, dy). */
    private WindowManager.LayoutParams drag(int gravity, float dx, float dy) {
        View content = new View(context);
        content.setClickable(true);
        FloatWindowSmallView view = new FloatWindowSmallView(context, content);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(100, 100);
        params.gravity = gravity;
        params.x = 100;
        params.y = 200;
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(view, params);
        view.setParams(params);
        view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 100, 100);

        view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // The move is split into two steps; the final position must reflect only the total offset.
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + dx / 2, 10 + dy / 2));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + dx, 10 + dy));
        view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 10 + dx, 10 + dy));
        return params;
    }

    @Test
    public void dragMovesTheWindow() {
        WindowManager.LayoutParams params = drag(Gravity.LEFT | Gravity.TOP, 40, 30);
        // Left and top gravity add the offset: 100 + 40 and 200 + 30.
        assertEquals(140, params.x);
        assertEquals(230, params.y);
    }

    @Test
    public void dragIsMirroredForRightAndBottomGravity() {
        WindowManager.LayoutParams params = drag(Gravity.RIGHT | Gravity.BOTTOM, 40, 30);
        // Right and bottom gravity measure x and y from the far edges, so the same drag subtracts:
        // 100 - 40 = 60 and 200 - 30 = 170.
        assertEquals(60, params.x);
        assertEquals(170, params.y);
    }

    @Test
    public void moveWithinTheTouchSlopIsNotIntercepted() {
        FloatWindowSmallView view = new FloatWindowSmallView(context, new View(context));
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        view.onInterceptTouchEvent(event(MotionEvent.ACTION_DOWN, 10, 10));
        // A move of exactly the slop is not intercepted, but one pixel more is, so the bound is
        // strictly greater than the slop.
        assertFalse(view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + slop, 10)));
        assertTrue(view.onInterceptTouchEvent(event(MotionEvent.ACTION_MOVE, 10 + slop + 1, 10)));
    }
}

/*
 * Wraps a content view in a floating window that the user can drag across the screen. The host
 * adds this view to the WindowManager and passes the same LayoutParams through setParams, which
 * has to happen before the first drag, because each move rewrites layoutParams.x and y and calls
 * updateViewLayout. onInterceptTouchEvent records the down point and takes over the gesture once
 * the finger passes the touch slop, and onTouchEvent then moves the window by the finger's offset
 * between events. Y values are measured below the status bar.
 */
package com.miui.zeus.mimo.sdk.floatwindow;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.miui.zeus.log.Logger;

import java.lang.reflect.Field;

public class FloatWindowSmallView extends FrameLayout {

    private static final String TAG = "FloatWindowSmallView";
    // 当前手指位置在屏幕上的移动路径
    private float currentX;
    private float currentY;
    private float lastX;
    private float lastY;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Static, so one lookup serves all instances; it stays 0 and is looked up again on each call
     * while the lookup fails.
     */
    private static int statusBarHeight;

    private View contentView;
    private float downX;
    private float downY;

    public FloatWindowSmallView(Context context, View view) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        contentView = view;
        addContent();
    }

    /**
     * 用于获取状态栏的高度。
     *
     * @return 返回状态栏高度的像素值。
     */
    private int getStatusBarHeight() {
        if (statusBarHeight == 0) {
            try {
                // Reads the internal dimension resource id by reflection, then resolves it to
                // pixels through this view's resources.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int resourceId = (int) field.get(o);
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            } catch (Exception e) {
                Logger.e(TAG, "getStatusBarHeight exception:", e);
            }
        }
        return statusBarHeight;
    }

    void addContent() {
        addView(contentView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            // 移动距离超过触摸阈值时拦截事件
            ViewConfiguration configuration = ViewConfiguration.get(getContext());
            int touchSlop = configuration.getScaledTouchSlop();
            // Example: with a touch slop of 8 px and a down at x 100, a move to x 109 returns
            // true, so later events go to onTouchEvent instead of the child.
            if (Math.abs(ev.getRawY() - getStatusBarHeight() - downY) > touchSlop || Math.abs(ev.getRawX() - downX) > touchSlop) {
                return true;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
            downX = ev.getRawX();
            downY = ev.getRawY() - getStatusBarHeight();
            currentX = ev.getRawX();
            currentY = ev.getRawY() - getStatusBarHeight();
            lastX = ev.getRawX();
            lastY = ev.getRawY() - getStatusBarHeight();
        }

        return super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int locationOnScreen[] = new int[2];
        getLocationInWindow(locationOnScreen);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // 手指按下时记录必要数据,纵坐标的值都需要减去状态栏高度
                downX = event.getRawX();
                downY = event.getRawY() - getStatusBarHeight();
                currentX = event.getRawX();
                currentY = event.getRawY() - getStatusBarHeight();
                lastX = event.getRawX();
                lastY = event.getRawY() - getStatusBarHeight();
                break;
            case MotionEvent.ACTION_MOVE:
                currentX = event.getRawX();
                currentY = event.getRawY() - getStatusBarHeight();
                // lastX 和 lastY 是上次移动时的坐标，movedDistanceX 和 movedDistanceY 是相对偏移量
                // 悬浮窗靠右或靠底对齐时偏移量取反
                int movedDistanceX = (layoutParams.gravity & Gravity.RIGHT) == Gravity.RIGHT ? -(int) (currentX - lastX) : (int) (currentX - lastX);
                int movedDistanceY = (layoutParams.gravity & Gravity.BOTTOM) == Gravity.BOTTOM ? -(int) (currentY - lastY) : (int) (currentY - lastY);
                // 当前坐标 + 偏移量 = 新坐标
                layoutParams.x = layoutParams.x + movedDistanceX;
                layoutParams.y = layoutParams.y + movedDistanceY;
                windowManager.updateViewLayout(this, layoutParams);
                // Each move then measures only the distance since the previous event; the first
                // move after an intercept measures from the down point.
                lastX = currentX;
                lastY = currentY;
                break;
            case MotionEvent.ACTION_UP:
                // A click is logged only when the release lands on exactly the down coordinates.
                if (downX == event.getRawX() && downY == event.getRawY() - getStatusBarHeight()) {
                    Logger.e(TAG, "float view has been clicked");
                }
                break;
        }
        return false;
    }

    public void setParams(WindowManager.LayoutParams params) {
        // Has to be the LayoutParams this view was added to the WindowManager with, since moves
        // edit it in place and pass it to updateViewLayout.
        layoutParams = params;
    }

}

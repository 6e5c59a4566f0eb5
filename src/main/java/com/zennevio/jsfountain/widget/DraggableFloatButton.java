/*
 * Shows an image view as a floating button over a given ViewGroup, lets the user drag it, and
 * slides it to a side edge on release. show wraps the button in a full-size RelativeLayout pinned
 * to the top-right, and hide unwraps it. The two share the relativeLayout field, which is null
 * while the button is hidden. onTouchEvent follows raw screen positions from ACTION_DOWN through
 * ACTION_MOVE to ACTION_UP and clamps the view inside the screen sizes that init reads once. It
 * switches among the three icon resources, which setImages can replace.
 */
package com.zennevio.jsfountain.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.zennevio.jsfountain.R;
import com.zennevio.jsfountain.utils.DisplayUtil;
import com.zennevio.jsfountain.utils.StatusBarUtil;

/**
 * 可拖动浮动按钮
 */
public class DraggableFloatButton extends AppCompatImageView {
    // 拖动中的图标
    private int imageDragging = R.drawable.ic_close_float;
    // 吸附到左侧的图标
    private int imageLeft = R.drawable.ic_close_float_left;
    // 吸附到右侧的图标
    private int imageRight = R.drawable.ic_close_float_right;
    // 最上层的布局
    private RelativeLayout relativeLayout;
    // - - - - - - - - - - - - - - - - - - - - - - - - 配－置－信－息- - - - - - - - - - - - - - - - - - - - -
    // 屏幕宽度
    private int screenWidth;
    // 屏幕宽度的一半
    private int screenWidthHalf;
    // 屏幕高度
    private int screenHeight;
    // 状态栏的高度
    private int statusHeight;
    // 默认的宽、高和顶部边距
    public final int DEFAULT_WIDTH_RELATIVELAYOUT = ViewGroup.LayoutParams.WRAP_CONTENT;
    public final int DEFAULT_HEIGHT_RELATIVELAYOUT = ViewGroup.LayoutParams.WRAP_CONTENT;
    /**
     * This value is assigned to LayoutParams.topMargin, so the default of 100 is in pixels, not
     * dp.
     */
    public final int DEFAULT_TOP_MARGIN_RELATIVELAYOUT = 100;
    // - - - - - - - - - - - - - - - - - - - - - - - - 触－发－事－件- - - - - - - - - - - - - - - - - - - - -
    // 最近X
    private int lastX;
    // 原始X
    private int originalX;
    // 最近Y
    private int lastY;
    // 原始Y
    private int originalY;
    // 是否正在拖动
    private boolean isDragging;

    public DraggableFloatButton(Context context) {
        super(context);
        // Each constructor calls init so that the screen sizes exist before any touch arrives,
        // because the clamp bounds in onTouchEvent are computed from them.
        init();
    }

    public DraggableFloatButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DraggableFloatButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 初始化信息
     */
    private void init() {
        // 获取屏幕宽度
        screenWidth = DisplayUtil.getScreenWidth(getContext());
        // 屏幕宽度的一半
        screenWidthHalf = screenWidth / 2;
        // 获取屏幕高度
        screenHeight = DisplayUtil.getScreenHeight(getContext());
        // 获取状态栏高度
        statusHeight = StatusBarUtil.getStatusBarHeight(getContext());
    }

    public void show(Context context, ViewGroup viewGroup) {
        show(context, viewGroup, DEFAULT_WIDTH_RELATIVELAYOUT, DEFAULT_HEIGHT_RELATIVELAYOUT, DEFAULT_TOP_MARGIN_RELATIVELAYOUT);
    }

    /**
     * 显示到根布局上
     *
     * @param viewGroup
     */
    public void show(Context context, ViewGroup viewGroup, int width, int height, int topMargin) {
        // A view can have only one parent, so any earlier wrapper is removed first; adding this
        // view again while it is still attached would make addView throw.
        if (null != relativeLayout) hide(viewGroup);
        // It starts with the right-docked icon because the layout rules below place it in the
        // top-right corner.
        setImageResource(imageRight);
        // 默认全屏
        relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END); // 靠右侧
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP); // 靠顶部
        layoutParams.topMargin = topMargin;
        relativeLayout.addView(this, layoutParams);
        // The wrapper fills the target group, so the button can be dragged across the whole of it.
        ViewGroup.LayoutParams fillParent = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.addView(relativeLayout, fillParent);
    }

    /**
     * 暂时隐藏
     *
     * @param viewGroup
     */
    public void hide(ViewGroup viewGroup) {
        // Returning when no wrapper exists means that a second hide, or a hide before any show,
        // does nothing.
        if (null == relativeLayout) {
            return;
        }
        // The button is detached from the wrapper first, which frees it to be added to a new
        // wrapper by a later show.
        relativeLayout.removeView(this);
        viewGroup.removeView(relativeLayout);
        relativeLayout = null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Raw coordinates are screen-based, so they stay steady while setX and setY move the view
        // itself; only their differences are used, and these equal offsets in the parent's
        // coordinates.
        int eventX = (int) event.getRawX();
        int eventY = (int) event.getRawY();

        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts as a tap, and ACTION_UP only snaps when some ACTION_MOVE has
                // passed the threshold.
                isDragging = false;
                // 告知父控件不要拦截触摸事件
                getParent().requestDisallowInterceptTouchEvent(true);
                lastX = eventX;
                originalX = eventX;
                lastY = eventY;
                originalY = eventY;
                break;
            case MotionEvent.ACTION_MOVE:
                isDragging = true;
                // moveX and moveY are the steps since the last handled event and move the view; dx
                // and dy are the total offset from ACTION_DOWN and only decide whether this counts
                // as a drag.
                int moveX = eventX - lastX, moveY = eventY - lastY, dx = eventX - originalX, dy = eventY - originalY;
                // 移动距离过小时不算拖动
                if ((int) Math.sqrt(dx * dx + dy * dy) < 3) {
                    // The distance is truncated: dx 2 and dy 2 give sqrt(8), about 2.83, which
                    // casts to 2, so this is still not a drag. lastX and lastY are left unchanged
                    // here, so the next real move includes this step.
                    isDragging = false;
                    break;
                }
                setImageResource(imageDragging);
                // 已经移动到的位置
                float x = getX() + moveX;
                float y = getY() + moveY;
                // 水平方向校正
                if (x < 0) {
                    // This keeps the whole view on screen horizontally: with screenWidth 1080 and
                    // width 120, x stays between 0 and 960.
                    x = 0;
                } else if (x > screenWidth - getWidth()) {
                    x = screenWidth - getWidth();
                }
                // 垂直方向校正
                if (y < 0) {
                    y = 0;
                } else if (y > screenHeight - statusHeight - getHeight()) {
                    // The vertical bound also subtracts the status bar: screenHeight 2000,
                    // statusHeight 60 and height 100 cap y at 1840.
                    y = screenHeight - statusHeight - getHeight();
                }
                // 移动
                setX(x);
                setY(y);
                // These are updated only after a real move, so the next step is measured from
                // where this one left the view.
                lastX = eventX;
                lastY = eventY;
                break;
            case MotionEvent.ACTION_UP:
                // Without a drag, ACTION_UP falls through to the super call below, so a tap still
                // reaches the view's own click handling.
                if (isDragging) {
                    // This clears the pressed state, because the release is not passed to
                    // super.onTouchEvent while dragging.
                    setPressed(false);

                    ObjectAnimator animator;
                    //获取屏幕的左右位置
                    // The snap side comes from the finger's position, not the button's. Exactly
                    // half the width snaps right.
                    if (eventX >= screenWidthHalf) {
                        // 靠右侧停靠动画
                        animate().setInterpolator(new DecelerateInterpolator())
                                .setDuration(250)
                                .xBy(screenWidth - getWidth() - getX())
                                .start();
                        // The right snap animates by the distance still left to x = screenWidth -
                        // width, through the view's property animator. The left snap below
                        // animates x to 0 with an ObjectAnimator. Both take 250 ms with
                        // deceleration, and the icon changes at once, before the slide ends.
                        setImageResource(imageRight);
                    } else {
                        // 靠左侧停靠动画
                        animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(250);
                        animator.start();
                        setImageResource(imageLeft);
                    }
                }
                break;
        }
        // While dragging, this method consumes the event without calling super, so a drag does not
        // also fire a click.
        return isDragging || super.onTouchEvent(event);
    }

    /**
     * 设置图标
     *
     * @param imageDragging
     * @param imageLeft
     * @param imageRight
     */
    public void setImages(int imageDragging, int imageLeft, int imageRight) {
        // Only later icon changes use these values; the drawable already shown stays until the
        // next show, drag or snap.
        this.imageDragging = imageDragging;
        this.imageLeft = imageLeft;
        this.imageRight = imageRight;
    }
}

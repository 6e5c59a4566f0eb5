/*
 * Base activity that gives every screen one shared title bar: a toolbar with a centred title, two
 * left icons and a back arrow from the system action bar. setContentView wraps the subclass layout
 * inside the toolbar layout, looks up the views, and installs the toolbar as the support action
 * bar. The protected setters then style these views. Each setter checks its view or the action bar
 * for null first, so a call made before setContentView has run does nothing instead of crashing.
 */
package com.zennevio.jsfountain.base;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.Toolbar;

import com.zennevio.jsfountain.R;
import com.zennevio.jsfountain.utils.StatusBarUtil;

/**
 * 统一标题栏界面
 */
public abstract class BaseToolbarActivity extends BaseAppCompatActivity {

    /**
     * Stays null until setContentView runs. The setters below rely on that null check.
     */
    private Toolbar tb;
    private ImageView ivLeft;
    private ImageView ivLeft2;
    private TextView tvTitle;

    /**
     * The steps must run in this order. Without the findViewById lookups the setters would see
     * null fields and do nothing. setSupportActionBar must come before any getSupportActionBar
     * call, which returns null until then.
     */
    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_base_toolbar);
        tb = findViewById(R.id.tb);
        ivLeft = findViewById(R.id.ivLeft);
        ivLeft2 = findViewById(R.id.ivLeft2);
        tvTitle = findViewById(R.id.tvTitle);

        // A value of 0 or less means the subclass brings no layout of its own, and the screen
        // shows only the toolbar.
        int contentViewId = getContentViewId();
        if (contentViewId > 0) {
            FrameLayout fl = findViewById(android.R.id.content);
            // This cast assumes the root of activity_base_toolbar is a LinearLayout. Inflating
            // with it as parent attaches the subclass layout below the toolbar.
            LinearLayout ll = (LinearLayout) fl.getChildAt(0);
            LayoutInflater.from(this).inflate(contentViewId, ll);
        }

        setSupportActionBar(tb);
        StatusBarUtil.setTitleBar(this, tb);
        // The white status-bar text set here is replaced later if the subclass calls
        // setStatusBarTextColor(true).
        StatusBarUtil.immersion(this, false);
    }

    /**
     * 设置状态栏文字颜色
     *
     * @param darkText true黑色 false白色
     */
    protected void setStatusBarTextColor(boolean darkText) {
        StatusBarUtil.immersion(this, darkText);
    }

    /**
     * 设置Toolbar背景颜色
     *
     * @param res 如R.color.black
     */
    protected void setToolbarBackground(@ColorRes int res) {
        if (tb != null) {
            tb.setBackgroundResource(res);
        }
    }

    /**
     * 设置Toolbar中间文字是否可见
     */
    protected void setToolbarCenter(boolean visible) {
        // getSupportActionBar is null until setSupportActionBar has run in setContentView.
        if (tvTitle == null || getSupportActionBar() == null) {
            return;
        }

        // 有中间文字，就不要设置标题
        getSupportActionBar().setDisplayShowTitleEnabled(!visible);

        tvTitle.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置Toolbar左边的第二个ImageView的图片，res不大于0时不显示
     *
     * @param res 如R.drawable.ic_close_black
     */
    protected void setToolbarLeft2Image(@DrawableRes int res) {
        // A res of 0 or any negative value hides the icon. For example, -1 hides it and keeps the
        // image it had.
        if (ivLeft2 != null) {
            if (res <= 0) {
                ivLeft2.setVisibility(View.GONE);
            } else {
                ivLeft2.setVisibility(View.VISIBLE);
                ivLeft2.setImageResource(res);
            }
        }
    }

    /**
     * 设置Toolbar左边的第二个ImageView的点击事件
     */
    protected void setToolbarLeft2OnClickListener(View.OnClickListener onClickListener) {
        if (ivLeft2 != null) {
            ivLeft2.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置Toolbar左边的第一个ImageView的图片，res不大于0时不显示
     *
     * @param res 如R.drawable.ic_close_black
     */
    protected void setToolbarLeftImage(@DrawableRes int res) {
        if (ivLeft != null) {
            if (res <= 0) {
                ivLeft.setVisibility(View.GONE);
            } else {
                ivLeft.setVisibility(View.VISIBLE);
                ivLeft.setImageResource(res);
            }
        }
    }

    /**
     * 设置Toolbar左边的第一个ImageView的点击事件
     */
    protected void setToolbarLeftOnClickListener(View.OnClickListener onClickListener) {
        // The same listener serves both the system navigation arrow and the custom left icon, so
        // either one triggers the same action.
        if (tb != null) {
            tb.setNavigationOnClickListener(onClickListener);
        }
        if (ivLeft != null) {
            ivLeft.setOnClickListener(onClickListener);
        }
    }

    /**
     * 设置Toolbar标题
     */
    protected void setToolbarTitle(String title) {
        // The title is written both to the action bar and to the centred TextView.
        // setToolbarCenter decides which of the two is visible.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    /**
     * 设置Toolbar标题（中间文字）颜色
     *
     * @param res 如R.color.black
     */
    protected void setToolbarTitleColor(@ColorRes int res) {
        if (tvTitle != null) {
            // The colour is resolved through Resources.getColor(int), which does not pass a theme.
            tvTitle.setTextColor(getResources().getColor(res));
        }
    }

    /**
     * 显示Toolbar
     */
    protected void showToolbar(boolean isShow) {
        if (tb != null) {
            tb.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 显示Toolbar系统左边，即后退箭头
     */
    protected void showToolbarSystemLeft(boolean isShow) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(isShow);
        }
    }
}

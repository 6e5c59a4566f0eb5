package com.zennevio.qyt;

import android.content.Intent;

import androidx.annotation.Nullable;

import com.zennevio.jsfountain.base.DefaultJsFountainActivity;

/**
 * 启动页：打开H5首页
 */
public class MainActivity extends DefaultJsFountainActivity {

    @Override
    protected void initData(@Nullable Intent intent) {
        super.initData(new Intent(intent).putExtra(KEY_URL, BuildConfig.H5_INDEX));
    }
}

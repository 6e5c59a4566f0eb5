/*
 * Fixes the order of setup steps that every screen runs in onCreate. Subclasses fill in each step
 * rather than overriding onCreate.
 */
package com.zennevio.jsfountain.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public abstract class BaseAppCompatActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before the other steps run, so that findViews and any
        // afterSetContentView override can look up views in it.
        setContentView();
        afterSetContentView(savedInstanceState);
        findViews();
        setListeners();
        // initData runs last and gets the launching intent, so views and listeners already exist
        // when data arrives.
        initData(getIntent());
    }

    protected abstract int getContentViewId();

    protected void setContentView() {
        setContentView(getContentViewId());
    }

    protected void afterSetContentView(Bundle savedInstanceState) {
    }

    protected abstract void findViews();

    protected abstract void setListeners();

    protected abstract void initData(Intent intent);

    protected Activity getActivity() {
        return this;
    }
}

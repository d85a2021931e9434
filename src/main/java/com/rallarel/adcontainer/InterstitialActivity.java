package com.rallarel.adcontainer;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rallarel.adcontainer.listener.BannerOnLoadListener;

public class InterstitialActivity extends Activity {

    InterstitialView loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature is applied before setContentView, which the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_TOUCHABLE_WHEN_WAKING);

        // The inner check for JELLY_BEAN always holds once SDK_INT is above it; from KITKAT on,
        // immersive sticky is added to the flags.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            View decorView = window.getDecorView();
            int systemUiVisibilityFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    systemUiVisibilityFlags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                }
                systemUiVisibilityFlags |= View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(systemUiVisibilityFlags);
        }
        final FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(layout);

        String containerId = getIntent().getStringExtra("containerId");
        loader = new InterstitialView(this);
        final AdCacheDatabase cacheDatabase = AdCacheDatabase.getInstance(this);
        final AdCache adCache = cacheDatabase.findCache(containerId);
        // The cache is deleted only after it displays, so a failed display leaves it for another
        // try.
        loader.loadCachedAd(adCache, new BannerOnLoadListener() {
            public final void onSuccess() {
                cacheDatabase.deleteCache(adCache);
                try {
                    layout.addView(loader);
                    ImageButton button = new ImageButton(InterstitialActivity.this);
                    button.setImageDrawable(InterstitialActivity.this.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel));
                    // The close button is wrap-sized and placed in the top end corner.
                    button.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                    button.setBackgroundColor(Color.TRANSPARENT);
                    button.setOnClickListener(new View.OnClickListener() {
                        public final void onClick(View view) {
                            InterstitialActivity.this.finish();
                        }
                    });
                    layout.addView(button);
                } catch (Exception e) {
                    e.printStackTrace();
                    for (int i = 0; i < layout.getChildCount(); i++) {
                        Log.e("[RallaRel]", "\t" + layout.getChildAt(i));
                    }
                }
            }

            // When the cached ad cannot load, the activity closes instead of showing an empty
            // screen.
            public final void onFailure(Exception reason) {
                InterstitialActivity.this.finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

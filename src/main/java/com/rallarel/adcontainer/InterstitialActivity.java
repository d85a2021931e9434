package com.rallarel.adcontainer;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.rallarel.adcontainer.listener.BannerOnLoadListener;

public class InterstitialActivity extends Activity {

    InterstitialView loader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window feature 1 is applied before setContentView, which the platform requires.
        requestWindowFeature(1);

        Window window = getWindow();
        window.addFlags(525504);

        // The inner check for 16 always holds once SDK_INT is above 16; from 19 on, 4096 is added
        // to the flags.
        if (Build.VERSION.SDK_INT > 16) {
            View decorView = window.getDecorView();
            int systemUiVisibilityFlags = 2;
            if (Build.VERSION.SDK_INT >= 16) {
                if (Build.VERSION.SDK_INT >= 19) {
                    systemUiVisibilityFlags = 2 | 4096;
                }
                systemUiVisibilityFlags |= 1796;
            }
            decorView.setSystemUiVisibility(systemUiVisibilityFlags);
        }
        final FrameLayout layout = new FrameLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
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
                    // The close button is wrap-sized and placed with gravity 8388661.
                    button.setLayoutParams(new FrameLayout.LayoutParams(-2, -2, 8388661));
                    button.setBackgroundColor(0);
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

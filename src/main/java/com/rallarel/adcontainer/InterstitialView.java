/*
 * WebView for interstitial ads that uses BasicWebSettings and, once attached to a window, polls
 * the page's content width before each draw. When a width above 1 is read, it scales the view up
 * so the ad fills the screen, unless either factor would exceed 10.
 */
package com.rallarel.adcontainer;

import android.content.Context;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.rallarel.info.device.ScreenSize;

/**
 * Special case of {@link DefaultCacheLoader} for interstitial ads.
 */
final class InterstitialView extends DefaultCacheLoader {

    /**
     * Default constructor.
     *
     * @param context    host
     */
    public InterstitialView(final Context context) {
        super(context, (byte) 0);
        // 0 requests the WebView's default initial scale.
        this.setInitialScale(0);
        // From KitKat on the view wraps its content; earlier versions get a fixed 10-pixel square.
        final int maxSize = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? ViewGroup.LayoutParams.WRAP_CONTENT : 10);
        setLayoutParams(new ViewGroup.LayoutParams(maxSize, maxSize));
    }

    /**
     * Converts dip to pixels.
     *
     * @param dp dip value
     * @return   pixel value
     */
    final float dpToPx(final int dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    @Override
    final WebSettingsConfigurator createSettingsConfig() {
        return new BasicWebSettings();
    }

    /**
     * Tries to read content width of html in webView.
     *
     * @return -1 on failure, 0 if the width is not positive, the width otherwise
     */
    public final int readContentWidth() {
        // -1 is kept if the reflective call throws.
        int width = -1;
        try {
            // calls {@code WebView.getContentWidth()} by reflection
            width = Integer.parseInt(
                    getClass().getMethod("getContentWidth").invoke(this).toString());
            // Non-positive widths map to 0, meaning not laid out yet, so the poller tries again.
            if (width <= 0) {
                width = 0;
            }
        } catch (Exception ignore) {
        }
        return width;
    }

    @Override
    protected final void onAttachedToWindow() {
        super.onAttachedToWindow();
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {
                    private final int maxAttempts = 10;
                    private int attempts = 0;

                    @Override
                    public final boolean onPreDraw() {
                        final int contentWidth = readContentWidth();
                        // cleaning up listener
                        if (contentWidth != 0
                                || attempts >= maxAttempts) {
                            // Polling stops once any nonzero width arrives, -1 from a failed read
                            // included, or on the eleventh call, when attempts has reached 10.
                            viewTreeObserver.removeOnPreDrawListener(this);
                        }
                        // A width of exactly 1, or -1, ends polling without scaling.
                        if (contentWidth > 1) {
                            // content width is read, so scale to the screen
                            final int contentHeight = getContentHeight();
                            // The content size is treated as dp and converted to pixels; for
                            // example 320x480 at density 2 gives 640x960.
                            final float adWidth = dpToPx(contentWidth);
                            final float adHeight = dpToPx(contentHeight);

                            final int bannerContentWidth = Math.round(adWidth);
                            final int bannerContentHeight = Math.round(adHeight);

                            final ScreenSize screen = ScreenSize.measure(getContext());

                            // With a 1080x1920 screen that gives scaleX 1080/640 = 1.6875 and
                            // scaleY 1920/960 = 2.0; a zero content height gives an infinite
                            // factor, which the limit below rejects.
                            final double scaleY = screen.height * 1.0 / bannerContentHeight;
                            final double scaleX = screen.width * 1.0 / bannerContentWidth;

                            // don't scale the banner by more than 10 times
                            if (!(scaleX > 10) && !(scaleY > 10)) {
                                // pivotX is the ratio adWidth/screen.width, about 0.59 in the
                                // example, and pivotY is 0.5.
                                setPivotX(adWidth / screen.width);
                                setPivotY(0.5f);
                                // Factors below 1 are raised to 1, so the ad is never shrunk.
                                setScaleX((float) (scaleX < 1 ? 1 : scaleX));
                                setScaleY((float) (scaleY < 1 ? 1 : scaleY));
                                ViewGroup.LayoutParams adContentParams = getLayoutParams();
                                adContentParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                adContentParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                        }
                        attempts++;
                        // Returning false cancels the current draw pass, so each pre-draw call
                        // while the listener is attached, the last one included, skips that frame.
                        return false;
                    }
                });
    }
}

package com.rallarel.adcontainer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.rallarel.adcontainer.listener.BannerOnLoadListener;
import com.rallarel.utils.network.NetworkHelper;

import java.lang.ref.WeakReference;

/**
 * Base container for advertisement banner
 */
abstract class BaseAdContainer extends FrameLayout implements AdContainer<BannerOnLoadListener>, AdContainerHost {
    private volatile ContainerState state = ContainerState.NOT_CREATED;
    /**
     * Overwritten in the constructor, and can become null if the XML attribute is missing.
     */
    String adContainerId = "";
    int bannerWidth;
    int bannerHeight;
    private WeakLoadListener loadListener;

    public BaseAdContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAdContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray xmlAttributes = getContext().obtainStyledAttributes(attrs, R.styleable.BannerContainer);
        adContainerId = xmlAttributes.getString(R.styleable.BannerContainer_adContainerId);
        // The size defaults to MATCH_PARENT when the attribute is absent; the value then feeds the
        // measure overrides below.
        bannerWidth = xmlAttributes.getDimensionPixelSize(R.styleable.BannerContainer_banner_width, ViewGroup.LayoutParams.MATCH_PARENT);
        bannerHeight = xmlAttributes.getDimensionPixelSize(R.styleable.BannerContainer_banner_height, ViewGroup.LayoutParams.MATCH_PARENT);
        xmlAttributes.recycle();
        setBackgroundColor(Color.TRANSPARENT);
        loadListener = new WeakLoadListener(this);
    }

    /**
     * Holds the container weakly so a pending load callback does not keep a detached view alive;
     * once the view is collected, callbacks fall back to the dummy listener.
     */
    private static class WeakLoadListener implements BannerOnLoadListener {
        WeakReference<BaseAdContainer> containerRef;
        BannerOnLoadListener listener = DUMMY_LISTENER;

        WeakLoadListener(BaseAdContainer container) {
            this.containerRef = new WeakReference<>(container);
        }

        private BaseAdContainer getContainer() {
            BaseAdContainer container = containerRef.get();
            if (container == null) {
                listener = AdContainer.DUMMY_LISTENER;
                return null;
            }
            return container;
        }

        public void onFailure(Exception reason) {
            BaseAdContainer container = getContainer();
            if (container != null) {
                container.superSetVisibility(GONE);
                // The reason is wrapped with a default message when it has none, so listeners
                // always receive non-null text.
                listener.onFailure(new Exception(reason.getMessage() == null ? "Failed to load ad" : reason.getMessage(), reason));
            }
        }

        public void onSuccess() {
            BaseAdContainer container = getContainer();
            if (container != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // Float.MAX_VALUE on Z keeps the ad drawn above its siblings; older releases
                    // reorder the children and request a layout instead.
                    container.setZ(Float.MAX_VALUE);
                } else {
                    container.bringToFront();
                    container.getParent().requestLayout();
                }
                // Calls the parent setVisibility directly, because the public override ignores
                // every call.
                container.superSetVisibility(VISIBLE);
                listener.onSuccess();
            }
        }
    }

    private void setContainerState(ContainerState newState) {
        this.state = newState;
    }

    abstract void performLoad();

    void start() {
        setContainerState(ContainerState.STARTED);
    }

    void stop() {
        setContainerState(ContainerState.STOPPED);
    }

    @Override
    public final void destroy() {
        // Guards against a second teardown, since onDetachedFromWindow and explicit calls can both
        // reach this.
        if (state != ContainerState.DESTROYED) {
            stop();
            destroyed();
        }
    }

    void destroyed() {
        setContainerState(ContainerState.DESTROYED);
        loadListener.listener = DUMMY_LISTENER;
        // Swaps in a listener that ignores callbacks, so loads finishing after destroy change
        // nothing.
        loadListener = new WeakLoadListener(null) {
            @Override
            public final void onSuccess() {
            }

            @Override
            public final void onFailure(Exception reason) {
            }
        };
    }

    @Override
    public final void loadAd() {
        loadAd(new BannerOnLoadListener() {
            @Override
            public final void onSuccess() {
                showAd();
            }

            @Override
            public final void onFailure(Exception reason) {
            }
        });
    }

    @Override
    public void loadAd(BannerOnLoadListener listener) {
        loadListener.listener = listener;
        // Bit flags: 1 means no network, 2 means the view is not visible; 3 means both.
        int error =
                (NetworkHelper.isNetworkConnected(getContext()) ? 0 : 1) |
                        (getVisibility() == VISIBLE ? 0 : 2);
        if (error == 0) {
            performLoad();
        } else {
            notifyBannerLoadingFailed(new RuntimeException("error code: " + error));
        }
    }

    @Override
    protected final void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
        // The parent measure specs are ignored; children are always measured with the banner size
        // from XML.
        super.measureChild(child, bannerWidth, bannerHeight);
    }

    @Override
    protected final void measureChildren(int widthMeasureSpec, int heightMeasureSpec) {
        super.measureChildren(bannerWidth, bannerHeight);
    }

    @Override
    protected final void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed, int parentHeightMeasureSpec, int heightUsed) {
        ViewGroup.LayoutParams oldLp = child.getLayoutParams();
        // Writes the banner size into the child's own layout params, overriding whatever size the
        // child asked for.
        oldLp.width = bannerWidth;
        oldLp.height = bannerHeight;
        super.measureChildWithMargins(child, parentWidthMeasureSpec, bannerWidth, parentHeightMeasureSpec, bannerHeight);
    }

    @Override
    public void notifyBannerLoadingFailed(Exception e) {
        loadListener.onFailure(e);
    }

    @Override
    public void notifyBannerLoadingSuccess(String bannerMarkup) {
        // loadListener is never null after construction; failures are not checked this way.
        if (loadListener != null) {
            loadListener.onSuccess();
        }
    }

    @Override
    protected final void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (isInEditMode()) {
            getLayoutParams().width = bannerWidth;
            getLayoutParams().height = bannerHeight;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * All remove operations are no-ops, so the ad content cannot be detached from outside.
     */
    @Override
    public final void removeAllViews() {
    }

    @Override
    public final void removeAllViewsInLayout() {
    }

    @Override
    public final void removeView(View view) {
    }

    @Override
    public final void removeViewAt(int index) {
    }

    @Override
    public final void removeViewInLayout(View view) {
    }

    @Override
    public final void removeViews(int start, int count) {
    }

    @Override
    public final void removeViewsInLayout(int start, int count) {
    }

    /**
     * Callers cannot change visibility; only the load callbacks change it through
     * superSetVisibility.
     */
    @Override
    public final void setVisibility(int visibility) {
    }

    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (screenState == SCREEN_STATE_OFF) {
            stop();
        } else if (screenState == SCREEN_STATE_ON) {
            start();
        }
    }

    @Override
    protected final void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (!isInEditMode()) {
            if (visibility == VISIBLE) {
                // The first time it becomes visible, the container only moves to CREATED; a later
                // visibility change starts it.
                if (state == ContainerState.NOT_CREATED) {
                    setContainerState(ContainerState.CREATED);
                } else if (state == ContainerState.CREATED || state == ContainerState.STOPPED) {
                    start();
                }
            } else if (visibility == INVISIBLE && state != ContainerState.CREATED) {
                stop();
            }
        }
    }


    private void superSetVisibility(int visibility) {
        super.setVisibility(visibility);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setContainerState(ContainerState.CREATED);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Detaching always tears the container down, so a reattached view stays destroyed.
        destroy();
        super.onDetachedFromWindow();
    }
}

/*
 * Fetches a container's ad markup on a background thread with MarkupRequester and normalises its
 * quotes. It then hands the result back to the container through MainThreadTask, calling
 * notifyBannerLoadingSuccess with the markup or notifyBannerLoadingFailed with the error. The
 * container is held only weakly, so a container that is collected while a request runs gets no
 * callback.
 */
package com.rallarel.adcontainer;

import com.rallarel.request.MarkupRequester;
import com.rallarel.utils.MainThreadTask;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles request of advertisement content.
 */
final class AdContentLoader {

    /**
     * One static single-thread pool serves every loader, so requests from all containers run one
     * at a time in submission order.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(1);
    private WeakReference<AdContainerHost> containerRef;

    /**
     * Default constructor.
     *
     * @param container host container
     */
    AdContentLoader(final AdContainerHost container) {
        // Weak so that a queued or running request does not keep the container alive.
        containerRef = new WeakReference<AdContainerHost>(container);
    }

    /**
     * Requests banner content on a background thread and notifies
     * the host container about the result on the main thread.
     */
    final void load() {
        final WeakReference<AdContainerHost> containerRef = this.containerRef;

        // download markup on separate thread
        executor.execute(new Runnable() {
            // main thread notification
            private void notifyFailure(final Exception error) {
                // Read when the failure is reported; if the container is gone by then, the error
                // is dropped.
                final AdContainerHost host = containerRef.get();
                if (host != null) {
                    new MainThreadTask(host.getAdContext()) {
                        @Override
                        protected final void execute() {
                            host.notifyBannerLoadingFailed(error);
                        }
                    }.executeOnMainThread();
                }
            }

            @Override
            public final void run() {
                AdContainerHost host = containerRef.get();
                if (host != null) {
                    try {
                        String markup = new MarkupRequester().fetchMarkup(
                                host.getAdContext(),
                                host.adContainerId());

                        // we have result
                        host = containerRef.get();
                        // The reference is read again after the network call because the container
                        // may have been collected while waiting; null here drops the result.
                        if (host != null) {
                            if (markup.isEmpty()) {
                                notifyFailure(new Exception("No ad to show"));
                            } else {
                                // replace typographic quotes and unescape double quotes
                                markup = markup.replace('\u2019', '\'').replace('\u2018', '\'');
                                // Each backslash-quote pair becomes a plain quote, so \"x\" turns
                                // into "x"; the line before turns curly single quotes into
                                // straight apostrophes.
                                markup = markup.replace("\\\"", "\"");
                                final String cleaned = markup;
                                final AdContainerHost liveHost = host;
                                new MainThreadTask(liveHost.getAdContext()) {
                                    @Override
                                    protected final void execute() {
                                        liveHost.notifyBannerLoadingSuccess(cleaned);
                                    }
                                }.executeOnMainThread();
                            }
                        }
                    } catch (final Exception exception) {
                        // Any exception thrown while fetching or posting is passed on unchanged as
                        // the failure.
                        notifyFailure(exception);
                    }
                }
            }
        });
    }
}

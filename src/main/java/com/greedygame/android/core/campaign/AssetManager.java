/*
 * Downloads a list of creative URLs into a folder below the asset path, reports the result once
 * through either a per-session listener or a plain one, and answers later whether a URL's file is
 * on disk. Both downloadAssets forms go through download, which queues one Volley GET per URL;
 * each request writes its body to the file named by getFileName on the network thread, and a
 * shared counter fires the outcome when every request has either succeeded or failed. Lookups
 * rebuild the same name and search the whole asset tree, so they need only the URL.
 */
package com.greedygame.android.core.campaign;

import android.net.Uri;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.greedygame.android.commons.utilities.FileUtils;
import com.greedygame.android.commons.utilities.Logger;
import com.greedygame.android.commons.utilities.StringUtils;
import com.greedygame.android.core.helper.SDKHelper;
import com.greedygame.android.core.network.VolleyMan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Downloads creatives into the SDK's storage, under the asset path and a folder per campaign, one
 * file per URL named after the URL's MD5 and extension, and finds them again by URL.
 */
public class AssetManager {

    private static final String TAG = "AsstMngr";

    /**
     * Set only through Builder, which must be given it: File rejects a null child name, so
     * getAssetFolder would throw.
     */
    private final String mAssetPath;

    private AssetManager(Builder builder) {
        mAssetPath = builder.mAssetPath;
    }

    private File getAssetFolder() {
        // Built again on each call, so it follows any change of the storage base path.
        return new File(SDKHelper.getInstance().getStorageBasePath(), mAssetPath);
    }

    private static String getFileName(String url) {
        // The MD5 covers the whole URL while the extension comes only from its path, so a query
        // does not change the extension: ".../b.png?x=1" gives the hash of that full string plus
        // ".png". A path without an extension leaves the name ending in a dot.
        return StringUtils.getMd5Hash(url) + "." + FileUtils.getExtension(Uri.parse(url).getPath());
    }

    private File findCached(String url) {
        return findCached(getAssetFolder(), getFileName(url));
    }

    /** Looks in the folder and the folders below it, such as a campaign's "native" folder. */
    private static File findCached(File folder, String fileName) {
        // A file directly in the folder wins; otherwise subfolders are searched depth-first and
        // the first match is returned, in the order listFiles gives.
        File file = new File(folder, fileName);
        if (file.isFile()) {
            return file;
        }
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                // Only folders are descended into; other plain files are skipped.
                file = child.isDirectory() ? findCached(child, fileName) : null;
                if (file != null) {
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * @return the local path of the URL's file, or an empty Uri when it is not cached
     */
    public Uri getCachedPath(String url) {
        File file = findCached(url);
        return Uri.parse(file == null ? "" : file.getAbsolutePath());
    }

    public boolean isCached(String url) {
        return findCached(url) != null;
    }

    public void downloadAssets(final List<String> urls, String relPath, final String sessionId, final SessionCacheListener listener) {
        download(urls, relPath, new Outcome() {
            @Override
            public void onDone(int failed, String failedUrl, String error) {
                // The count comes first, then success or failure: five URLs with two failing
                // report 3 loaded and 2 failed, then onAssetsCacheFailed with the first failed
                // URL. An empty list reports 0 and 0, then success.
                listener.assetCount(sessionId, urls.size() - failed, failed);
                if (failed == 0) {
                    listener.onAssetsCacheSuccess(sessionId);
                } else {
                    listener.onAssetsCacheFailed(sessionId, failedUrl, error);
                }
            }
        });
    }

    public void downloadAssets(List<String> urls, String relPath, final CacheListener listener) {
        download(urls, relPath, new Outcome() {
            @Override
            public void onDone(int failed, String failedUrl, String error) {
                if (failed == 0) {
                    listener.onAssetsCacheSuccess();
                } else {
                    // The reason joins the first failed URL and its error with ": ".
                    listener.onAssetsCacheFailed(failedUrl + ": " + error);
                }
            }
        });
    }

    /**
     * Reports once, on the main thread after the last answer: the count of failed files, and the
     * first failed URL with its error.
     */
    private void download(final List<String> urls, String relPath, final Outcome outcome) {
        // An empty list reports at once on the calling thread, since no request would ever call
        // finish.
        if (urls.isEmpty()) {
            outcome.onDone(0, null, null);
            return;
        }
        final File folder = new File(getAssetFolder(), relPath);
        // Made before any request so parseNetworkResponse has a folder to write into.
        folder.mkdirs();
        // done counts answers of either kind; the outcome fires only when it reaches the list
        // size, which happens exactly once. A URL listed twice is fetched twice and counted twice.
        final AtomicInteger done = new AtomicInteger();
        final AtomicInteger failed = new AtomicInteger();
        // Holds the first failed URL and its error, filled only by the failure that took failed
        // from 0.
        final String[] firstFailure = new String[2];
        final Runnable finish = new Runnable() {
            @Override
            public void run() {
                if (done.incrementAndGet() == urls.size()) {
                    outcome.onDone(failed.get(), firstFailure[0], firstFailure[1]);
                }
            }
        };
        for (final String url : urls) {
            Request<File> request = new Request<File>(Request.Method.GET, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.d(TAG, "[ERROR] Download failed: " + url);
                    if (failed.getAndIncrement() == 0) {
                        firstFailure[0] = url;
                        firstFailure[1] = error.toString();
                    }
                    finish.run();
                }
            }) {
                @Override
                protected Response<File> parseNetworkResponse(NetworkResponse response) {
                    // Runs on Volley's network thread, so the write stays off the main thread; a
                    // write error becomes a ParseError, reaches the error listener and counts as a
                    // failure.
                    File file = new File(folder, getFileName(url));
                    try (FileOutputStream out = new FileOutputStream(file)) {
                        out.write(response.data);
                    } catch (IOException e) {
                        return Response.error(new ParseError(e));
                    }
                    return Response.success(file, HttpHeaderParser.parseCacheHeaders(response));
                }

                @Override
                protected void deliverResponse(File response) {
                    Logger.d(TAG, "Downloaded " + url + " to " + response);
                    finish.run();
                }
            };
            // The body is already kept in its own file, so Volley's cache would only hold a second
            // copy.
            request.setShouldCache(false);
            VolleyMan.getInstance().addToRequestQueue(request);
        }
    }

    private interface Outcome {
        void onDone(int failed, String failedUrl, String error);
    }

    public interface SessionCacheListener {
        void onAssetsCacheSuccess(String sessionId);

        void onAssetsCacheFailed(String sessionId, String creativeUrl, String errorMsg);

        void assetCount(String sessionId, int loadedSuccessful, int loadedFailed);
    }

    public interface CacheListener {
        void onAssetsCacheSuccess();

        void onAssetsCacheFailed(String reason);
    }

    public static class Builder {
        private String mAssetPath;

        public Builder assetPath(String assetPath) {
            mAssetPath = assetPath;
            return this;
        }

        public AssetManager build() {
            return new AssetManager(this);
        }
    }
}

/*
 * Stand-in for the ad partners' ad services as their SDKs reach them (ad services, which are not
 * rebuilt): the SDK stand-ins (com.google.android.gms.ads, com.facebook.ads, com.mopub.nativeads)
 * ask it for a native ad, which it fetches from the ad server stand-in's partner path, and let it
 * watch the ad's views: an impression when the ad is first on screen, a click (which opens the ad's
 * landing page) on a registered view, a close when the ad leaves the screen. The address is a
 * setting (setUrl), which the example and the tests point at the ad server stand-in.
 */
package adserver;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class PartnerAdService {

    private static volatile String sUrl;

    public static void setUrl(String url) {
        sUrl = url;
    }

    public interface Callback {
        void onAd(JSONObject ad);

        void onNoAd(String reason);
    }

    /** Answers on the main thread: the ad, or why there is none. */
    public static void load(final String network, final String placementId, final Callback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject ad = null;
                String reason = "no ad service set";
                if (sUrl != null) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) new URL(sUrl + "/" + network + "/" + Uri.encode(placementId)).openConnection();
                        if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            ad = new JSONObject(readAll(connection.getInputStream()));
                        } else {
                            reason = "no fill";
                        }
                        connection.disconnect();
                    } catch (Exception e) {
                        reason = e.toString();
                    }
                }
                final JSONObject loaded = ad;
                final String failure = reason;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (loaded != null) {
                            callback.onAd(loaded);
                        } else {
                            callback.onNoAd(failure);
                        }
                    }
                });
            }
        }).start();
    }

    /** Any of the three reports may be null. */
    public static void watch(final View adView, List<View> clickableViews, final String clickUrl,
                             final Runnable onImpression, final Runnable onClick, final Runnable onClose) {
        final boolean[] impressed = new boolean[1];
        final Runnable impression = new Runnable() {
            @Override
            public void run() {
                if (!impressed[0] && onImpression != null) {
                    impressed[0] = true;
                    onImpression.run();
                }
            }
        };
        if (adView.isAttachedToWindow()) {
            adView.post(impression);
        }
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                impression.run();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                if (onClose != null) onClose.run();
            }
        });
        for (View view : clickableViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (onClick != null) onClick.run();
                    view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            });
        }
    }

    /** The image at the URL, for a partner's media view; delivered on the main thread, null when it cannot be had. */
    public interface ImageCallback {
        void onImage(Bitmap bitmap);
    }

    public static void loadImage(final String url, final ImageCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try (InputStream in = new URL(url).openStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } catch (Exception e) {
                    // No image: the view stays empty.
                }
                final Bitmap image = bitmap;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onImage(image);
                    }
                });
            }
        }).start();
    }

    private static String readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }
}

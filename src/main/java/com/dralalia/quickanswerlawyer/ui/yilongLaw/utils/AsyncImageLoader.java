/*
 * Downloads images on background threads and keeps them in a per-instance cache of soft references
 * keyed by URL. loadDrawable returns a cached drawable at once; otherwise it returns null and
 * fetches the image on a new thread. The fetched image is cached, then posted to a Handler that
 * stores it under "portraitImage" in the map given to setLawyer before calling the callback.
 * setLawyer must therefore be called before any download completes.
 */
package com.dralalia.quickanswerlawyer.ui.yilongLaw.utils;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class AsyncImageLoader {

    private Map<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();

    private Map<String, Object> lawyer;

    public Drawable loadDrawable(final String imageUrl, final ImageLoadCallback callback) {
        // A soft reference can be cleared by the garbage collector, so a key that is present but
        // has a null referent still leads to a fresh download.
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);
            Drawable drawable = softReference.get();

            if (drawable != null) {
                return drawable;
            }
        }

        // The Handler binds to the calling thread's Looper, so loadDrawable must be called on a
        // thread that has one, and the callback runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                lawyer.put("portraitImage", (Drawable) message.obj);
                callback.imageLoaded((Drawable) message.obj, imageUrl);
            }
        };

        new Thread() {
            @Override
            public void run() {
                InputStream in = null;
                try {
                    URL url = new URL(imageUrl);
                    in  = (InputStream) url.getContent();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                    return;
                } catch (IOException e) {
                    e.printStackTrace();
                    return;
                }

                Drawable drawable = Drawable.createFromStream(in, "src");
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
                Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();

        return null;
    }

    public Map<String, Object> getLawyer() {
        return lawyer;
    }

    public void setLawyer(Map<String, Object> lawyer) {
        this.lawyer = lawyer;
    }

    public interface ImageLoadCallback {
        public void imageLoaded(Drawable drawable, String imageUrl);
    }
}

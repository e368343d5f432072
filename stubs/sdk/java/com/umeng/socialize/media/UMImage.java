// Stand-in for the Umeng share SDK: the chooser shares text only, so the image is not sent.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, int resId) {
    }
}

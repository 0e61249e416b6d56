/* Stand-in for the maker's framework (outside code): asset helpers. */
package com.mt.sdk.framework.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class TUitls {
    private TUitls() {
    }

    /**
     * Decodes an image from the app's assets, or returns null if it cannot be read.
     */
    public static Bitmap getImageFromAssetsFile(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}

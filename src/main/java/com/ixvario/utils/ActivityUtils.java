/*
 * Static helpers that start an activity of a given class from a context, with or without a bundle
 * of extras, plus a photo-view entry point taking a list of image URLs or a single URL.
 */
package com.ixvario.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public class ActivityUtils {

    public static void startNewIntent(Context mContext, Class activity) {
        Intent it = new Intent(mContext, activity);
        mContext.startActivity(it);
    }

    public static void startNewIntent(Context mContext, Class activity,
                                      Bundle bundle) {
        Intent it = new Intent(mContext, activity);
        // Copies the bundle's entries into the intent, so the started activity can read them from
        // its intent.
        it.putExtras(bundle);
        mContext.startActivity(it);
    }

    /**
     * 图片浏览入口，当前为空实现
     *
     * @param mContext
     * @param pics
     *            List集合
     * @param pos
     *            点击的position
     */
    public static void startPhotoViewAct(Context mContext, ArrayList<String> pics, int pos) {
    }

    public static void startPhotoViewAct(Context mContext, String imgUrl) {
        // Wraps the one URL in a one-element list at position 0 and hands it to the list overload.
        ArrayList<String> urls = new ArrayList<>();
        urls.add(imgUrl);
        startPhotoViewAct(mContext, urls, 0);
    }

}

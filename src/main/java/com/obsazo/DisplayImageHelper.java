/*
 * Builds Universal Image Loader display options, each caching in memory and on disc and stretching
 * to the exact target size. The two generic variants take the placeholder resource ids from the
 * caller. The two avatar variants use a fixed placeholder and a custom displayer that puts a
 * rounded copy into the view, made by a head-image helper built from the stored Context. Only the
 * avatar variants use that Context.
 */
package com.obsazo;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.obsazo.android.R;
import com.obsazo.widget.HeadImageUtil120;
import com.obsazo.widget.HeadImageUtil192;

public class DisplayImageHelper {

    /**
     * Kept only to construct the HeadImageUtil120/192 helpers in the avatar options.
     */
    private Context mContext;

    public DisplayImageHelper(Context context) {
        mContext = context;
    }

    /**
     * Common图片Options
     *
     */
    public DisplayImageOptions getOptions(final int dftResId) {
        // dftResId is shown while loading; no empty-URI image is configured in this overload.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .showStubImage(dftResId)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    /**
     * Common图片Options ForNull
     *
     */
    public DisplayImageOptions getOptions(final int dftResId, final int nulResId) {
        // Same as the one-argument overload, plus nulResId shown in place of loading when the
        // image URI is empty.
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .showStubImage(dftResId)
                .showImageForEmptyUri(nulResId) //image连接地址为空时
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    /**
     * 头像图片Options
     *
     */
    public DisplayImageOptions getOptionsHead120() {
        // One helper per options object, captured by the displayer below, so every image displayed
        // with these options is rounded by this same instance.
        final HeadImageUtil120 headImageUtil = new HeadImageUtil120(mContext);
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .showStubImage(R.drawable.df_head120)// 设置图片在下载期间显示的图片
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageView, LoadedFrom loadedFrom) {
                        // The view shows the rounded copy, not the downloaded bitmap.
                        imageView.setImageBitmap(headImageUtil.getRoundedHeadBitmap(bitmap));
                    }
                })

                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }
    /**
     * 头像图片Options
     *
     */
    public DisplayImageOptions getOptionsHead192() {
        // Differs from getOptionsHead120 only in the rounding helper; the placeholder is the same
        // df_head120 drawable.
        final HeadImageUtil192 headImageUtil = new HeadImageUtil192(mContext);
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .showStubImage(R.drawable.df_head120)// 设置图片在下载期间显示的图片
                .displayer(new BitmapDisplayer() {
                    @Override
                    public void display(Bitmap bitmap, ImageAware imageView, LoadedFrom loadedFrom) {
                        // As in the 120 variant, the rounded copy is set instead of the downloaded
                        // bitmap.
                        imageView.setImageBitmap(headImageUtil.getRoundedHeadBitmap(bitmap));
                    }
                })

                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

}

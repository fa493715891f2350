/*
 * Keeps a catalog of gift animation entries and their images. updata sends the version held in
 * ACache; when the server reports a newer one, the callback stores the props JSON, queues Glide
 * downloads of icons and animation frames, and saves each as a PNG in the external storage root.
 * The read side parses the stored JSON for each lookup and decodes those PNGs at quarter scale
 * into soft-reference maps. startAnim then hands the frames to the AnimationSetUtils method
 * matching the entry's animate type. The ACache field is static and is reassigned by every
 * constructor, so all instances share one cache.
 */
package com.obsazo.animtion.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.animation.AnimationSetUtils;
import com.obsazo.cache.ACache;
import com.obsazo.net.BaseResultCallback;
import com.obsazo.net.JsonResult;
import com.obsazo.net.RequestHelper;
import com.obsazo.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import mobi.melviria.common.util.Logggz;

public class PresentAnimBox {//礼物动画效果库
    /**
     * Static, so each new instance overwrites it; all instances then read and write the same
     * version and list.
     */
    private static ACache mCache;
    private Context mContext;//上下文
    /**
     * Bound to the application rather than an activity, so queued downloads are not cancelled when
     * a screen closes.
     */
    private RequestManager mGlide;
    /**
     * 一般带图片的动画
     */
    public static final int ANIM_A_STAR = 1001;//星星雨
    public static final int ANIM_MORE_STAR = 1002;//流星雨
    public static final int ANIM_FLOWER_THREE = 1005;//花束
    public static final int ANIM_FLOWER_FORE = 1008;//花瓣雨
    public static final int ANIM_BOOM = 1012;//气球
    public static final int ANIM_CRYSTAL = 1013;//水晶
    public static final int ANIM_CAR = 1014;//汽车
    public static final int ANIM_FU = 1015;//福字
    public static final int ANIM_DROP = 1016;//爆竹

    /**
     * Keyed by the storage root path concatenated directly with the file name (no separator), used
     * only as a lookup key. Soft references let the collector drop bitmaps under memory pressure,
     * and the getters decode them again when that happens.
     */
    private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();//存放图片
    /**
     * Keyed by the prop ID as a string; holds the whole frame array decoded for one prop.
     */
    private Map<String, SoftReference<Bitmap[]>> imageCacheArray = new HashMap<String, SoftReference<Bitmap[]>>();//存放图片

    private BitmapFactory.Options opts = null;

    public PresentAnimBox(Context context) {
        this.mContext = context;
        init();
    }

    private void init() {
        mCache = ACache.get(mContext);
        mGlide = Glide.with(GlobalApplication.getInstance());
        opts = new BitmapFactory.Options();
        // Shared decode options: a 100 KB scratch buffer, RGB_565 at 2 bytes per pixel with no
        // alpha, and a sample size of 4, so a 400x400 PNG decodes to 100x100, one sixteenth of the
        // pixels.
        opts.inTempStorage = new byte[100 * 1024];
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inSampleSize = 4;
        opts.inInputShareable = true;
    }

    /**
     * The stored version string goes to the server as an int. The reply is handled asynchronously
     * in PresentBoxUpdataCallback, so images are not ready when this returns.
     */
    public void updata(Context context) {
        // 去更新道具
        Logggz.d("presentanim", "准备更新道具库的版本:" + getPriseBoxVersion());
        RequestHelper.getPresentAnimUpdata(context, new PresentBoxUpdataCallback(), Integer.parseInt(getPriseBoxVersion()));
    }

    // 从缓存中获取当前的版本号

    public String getPriseBoxVersion() {
        // With nothing stored yet it returns "0", so the first update accepts any server version
        // above 0.
        return mCache.getAsString("propversion") != null ? mCache.getAsString("propversion") : "0";
    }

    // 设置当前的版本号
    public void setPriseBoxeVersion(int version) {
        // Stored as a string so getPriseBoxVersion can read it back with getAsString.
        mCache.put("propversion", version + "");
    }

    // 从glide中加载图片

    public void loadImage(ImageView imageView, String url) {
        // Set in init, so it is non-null after construction.
        if (mGlide != null) {
            mGlide.load(url).into(imageView);
        }
    }

    public void loadImage(ImageView imageView, File file) {
        if (mGlide != null) {
            mGlide.load(file).into(imageView);
        }
    }

    // 获取本地的礼物列表

    public ArrayList<PresentAnimEntity> getPresentList() {
        // Parses the stored JSON on every call. Gson returns null when no "present" list has been
        // stored yet, and getPresent checks for that.
        return GlobalApplication.getGson().fromJson(mCache.getAsString("present"), new TypeToken<ArrayList<PresentAnimEntity>>() {
        }.getType());
    }

    // 获取指定id的礼物

    public PresentAnimEntity getPresent(int guid) {
        ArrayList<PresentAnimEntity> list = getPresentList();
        // Linear scan over a freshly parsed list; a null list yields null, and with duplicate IDs
        // the first match wins.
        for (int i = 0; list != null && i < list.size(); i++) {
            if (guid == list.get(i).getPropID()) {
                return list.get(i);
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public Drawable getPropIcoDrawable(int guid) {
        // Decodes from disk only on a miss or after the collector has cleared the bitmap;
        // otherwise the cached bitmap is reused.
        if (!imageCache.containsKey(Environment.getExternalStorageDirectory().getAbsolutePath() + guid + "propIco" + ".png") || imageCache.get(Environment.getExternalStorageDirectory().getAbsolutePath() + guid + "propIco" + ".png").get() == null) {
            FileInputStream fis;
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), guid + "propIco" + ".png");
                fis = new FileInputStream(file);
                // decodeStream returns null for an unreadable image; the soft reference then holds
                // null, so the next call tries again. A missing file throws FileNotFoundException,
                // an IOException, which is only logged, and nothing is cached.
                Bitmap b = BitmapFactory.decodeStream(fis, null, opts);
                SoftReference<Bitmap> soft = new SoftReference<Bitmap>(b);
                imageCache.put(Environment.getExternalStorageDirectory().getAbsolutePath() + guid + "propIco" + ".png", soft);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SoftReference<Bitmap> soft = imageCache.get(Environment.getExternalStorageDirectory().getAbsolutePath() + guid + "propIco" + ".png");
        // When decoding failed, this wraps a null bitmap rather than returning null.
        return new BitmapDrawable(soft != null ? soft.get() : null);
    }

    @SuppressWarnings("deprecation")
    public Drawable getPropMsgIcoDrawable(int guid) {
        // Same scheme as getPropIcoDrawable, but for the message icon file <guid>propMsgIco.png.
        if (!imageCache.containsKey(Environment.getExternalStorageDirectory().getAbsolutePath() + guid + "propMsgIco" + ".png") || imageCache.get(Environment.getExternalStorageDirectory().getAbsolutePath() + guid + "propMsgIco" + ".png").get() == null) {
            FileInputStream fis;
            try {
                File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), guid + "propMsgIco" + ".png");
                fis = new FileInputStream(file);
                Bitmap b = BitmapFactory.decodeStream(fis, null, opts);
                SoftReference<Bitmap> soft = new SoftReference<Bitmap>(b);
                imageCache.put(Environment.getExternalStorageDirectory().getAbsolutePath() + guid + "propMsgIco" + ".png", soft);
                fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        SoftReference<Bitmap> soft = imageCache.get(Environment.getExternalStorageDirectory().getAbsolutePath() + guid + "propMsgIco" + ".png");
        return new BitmapDrawable(soft != null ? soft.get() : null);
    }

    // 获取动画的列表图片

    public Drawable[] getImageDrawable(int guid) {
        Drawable[] list = null;
        PresentAnimEntity present = getPresent(guid);
        // guid must be in the stored list: getPresent returns null otherwise, and this dereference
        // throws.
        if (present.getPropAnimateImage() != null) {
            list = new Drawable[present.getPropAnimateImage().length];
            for (int i = 0; i < list.length; i++) {
                // Reads ACache entries under keys like "7image0", not the PNG files; each slot is
                // null where no entry exists.
                list[i] = mCache.getAsDrawable(guid + "image" + i);
            }
        }
        return list;
    }

    public File[] getImageFile(int guid) {
        File[] list = null;
        PresentAnimEntity present = getPresent(guid);
        if (present.getPropAnimateImage() != null) {
            list = new File[present.getPropAnimateImage().length];
            for (int i = 0; i < list.length; i++) {
                // Paths only, nothing is decoded; the names match what the update callback writes,
                // e.g. guid 7 with three frames gives 7image0.png to 7image2.png.
                list[i] = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), guid + "image" + i + ".png");
            }
        }
        return list;
    }

    // 获取动画的列表图片
    public Bitmap[] getImageBitmap(int guid) {
        // The whole array is decoded once per guid and reused until clear() or until the collector
        // clears it, even if the files change on disk.
        if (!imageCacheArray.containsKey(guid + "") || imageCacheArray.get(guid + "").get() == null) {
            Logggz.d("shiwanjun", "添加图片数组到缓存中" + guid);
            Bitmap[] list = null;
            // As in getImageDrawable, an unknown guid throws here, before anything is cached.
            PresentAnimEntity present = getPresent(guid);
            if (present.getPropAnimateImage() != null) {
                list = new Bitmap[present.getPropAnimateImage().length];
                for (int i = 0; i < list.length; i++) {
                    // A frame whose file is missing or undecodable stays null in the array.
                    list[i] = getBitmapByPath(guid, i);
                }
            }
            // For a prop with no frame URLs this caches a reference to null, so the next call
            // decodes again and returns null again.
            imageCacheArray.put(guid + "", new SoftReference<Bitmap[]>(list));
        }
        return imageCacheArray.get(guid + "").get();
    }

    public String[] getImageDrawableUrl(int guid) {
        PresentAnimEntity present = getPresent(guid);
        // The frame URLs themselves, or null when the entry lists none.
        return present.getPropAnimateImage();
    }

    // 释放缓存中的动画图片
    public void clear() {
        // Drops only the map references; bitmaps still held by running animations stay usable.
        imageCache.clear();
        imageCacheArray.clear();
    }

    // 开始播放动画的

    public void startAnim(int guid, AnimationSetUtils animationSet, ViewGroup mView, String sendName, int totle) {
        Logggz.d("presentanim", "启动动画：" + guid);
        // An unknown guid is logged and nothing plays.
        if (getPresent(guid) != null) {
            // Each getPresent call parses the stored JSON again, so one start can parse it several
            // times.
            switch (getPresent(guid).getPropAnimateType()) {
                case ANIM_BOOM:// 气球
                    // The name comes through the application's shared box, which reads the same
                    // static ACache and so the same list.
                    animationSet.setBalloonAimation(mContext, mView, sendName, getImageBitmap(guid), GlobalApplication.getPresentAnimBox().getPresent(guid)
                            .getPropName());
                    break;
                case ANIM_CAR:// 汽车
                    animationSet.setCarAnimation(mContext, mView, sendName, getImageBitmap(guid));
                    break;
                case ANIM_CRYSTAL:// 钻石
                    animationSet.setDiamondAimation(mContext, mView, sendName, getImageBitmap(guid));
                    break;
                case ANIM_FLOWER_FORE:
                    animationSet.startSnowAnimation(mContext, mView, getImageBitmap(guid), sendName, GlobalApplication.getPresentAnimBox().getPresent(guid)
                            .getPropName(), GlobalApplication.getPresentAnimBox().getPresent(guid).getPropColor());
                    break;
                case ANIM_FLOWER_THREE:
                    animationSet.flowerAnim(mContext, mView, sendName, totle, getImageBitmap(guid),
                            GlobalApplication.getPresentAnimBox().getPresent(guid).getPropColor(), GlobalApplication.getPresentAnimBox().getPresent(guid).getPropName());
                    break;
                case ANIM_MORE_STAR:
                    // The two star types share starRain; only the multi-star type passes the extra
                    // argument 20.
                    animationSet.starRain(mContext, mView, 20, getImageBitmap(guid));
                    break;
                case ANIM_A_STAR:
                    animationSet.starRain(mContext, mView, getImageBitmap(guid));
                    break;
                case ANIM_FU://福字
                    animationSet.setBlessingAimation(mContext, mView, getImageBitmap(guid));
                    break;
                case ANIM_DROP://爆竹
                    animationSet.setFirecrackerAimation(mContext, mView, getImageBitmap(guid));
                    break;
                // Unrecognised animate types are ignored silently.
                default:
                    break;
            }
        }
    }

    /**
     * Always decodes and overwrites any existing entry for that path; if the file is missing the
     * failure is only logged and no entry is added.
     */
    public void addBitmapToCache(int propID, int index) {
        Logggz.d("shiwanjun", "添加图片到缓存中" + propID + "---" + index);
        FileInputStream fis;
        try {
            File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), propID + "image" + index + ".png");
            fis = new FileInputStream(file);
            Bitmap b = BitmapFactory.decodeStream(fis, null, opts);
            SoftReference<Bitmap> soft = new SoftReference<Bitmap>(b);
            imageCache.put(Environment.getExternalStorageDirectory().getAbsolutePath() + propID + "image" + index + ".png", soft);
            fis.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 获取路径的图片
    public Bitmap getBitmapByPath(int propID, int index) {
        // Decodes from disk on a miss or a cleared bitmap. Keys must match the format used in
        // addBitmapToCache.
        if (!imageCache.containsKey(Environment.getExternalStorageDirectory().getAbsolutePath() + propID + "image" + index + ".png") || imageCache.get(Environment.getExternalStorageDirectory().getAbsolutePath() + propID + "image" + index + ".png").get() == null) {
            // The entry can still be absent afterwards (missing file), which the null check below
            // turns into a null return.
            addBitmapToCache(propID, index);
        }
        SoftReference<Bitmap> soft = imageCache.get(Environment.getExternalStorageDirectory().getAbsolutePath() + propID + "image" + index + ".png");
        return soft != null ? soft.get() : null;
    }

    /**
     * Handles the update reply and runs on an instance, so it uses this box's Glide manager and
     * the shared static cache.
     */
    private class PresentBoxUpdataCallback extends BaseResultCallback<String> {

        @Override
        public void success(String result) {
            try {
                Logggz.d("presentanim", result);
                JsonResult json = new JsonResult(result);
                // Refreshes only when the server version is strictly greater than the stored one:
                // stored "3" with curVersion 5 refreshes, while curVersion 3 does nothing.
                if (json.isOnlySuccess() && json.getIntListJson("curVersion") > Integer.parseInt(getPriseBoxVersion())) {
                    // The list and version are stored before any download finishes. An image that
                    // never arrives sets the version back to 0, so a later run takes the list again.
                    mCache.put("present", json.getListJson("props"));
                    // Parses the same props JSON that was just stored, so the download list
                    // matches what getPresentList will return.
                    ArrayList<PresentAnimEntity> list = GlobalApplication.getGson().fromJson(json.getListJson("props"), new TypeToken<ArrayList<PresentAnimEntity>>() {
                    }.getType());
                    Logggz.d("presentanim", "开始加载道具库图片");
                    for (int i = 0; i < list.size(); i++) {
                        /**
                         * 道具图片缓存
                         */
                        final int iconid = list.get(i).getPropID();
                        // Downloads when ACache holds no drawable under that key or the entry is
                        // flagged changed (change == 1).
                        if (mCache.getAsDrawable(list.get(i).getPropID() + "propIco") == null || list.get(i).getChange() == 1) {
                            // 添加道具的icon
                            Logggz.d("presentanim", "开始load图片:" + list.get(i).getPropIco());
                            // Asynchronous: the save runs later, usually after the new version has
                            // already been stored below.
                            mGlide.load(list.get(i).getPropIco()).into(new SimpleTarget<GlideDrawable>() {

                                @Override
                                public void onResourceReady(GlideDrawable resource,
                                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    Logggz.d("presentanim", "load图片完成:" + iconid + "propIco");
                                    // Written as <root>/<id>propIco.png, the file
                                    // getPropIcoDrawable reads.
                                    Utils.saveBitmap(Environment.getExternalStorageDirectory().getAbsolutePath(), iconid + "propIco" + ".png", Utils.drawableToBitmap(resource));
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    setPriseBoxeVersion(0);
                                }
                            });
                        }
                        if (mCache.getAsDrawable(list.get(i).getPropID() + "propMsgIco") == null || list.get(i).getChange() == 1) {
                            mGlide.load(list.get(i).getPropMsgIco()).into(new SimpleTarget<GlideDrawable>() {

                                @Override
                                public void onResourceReady(GlideDrawable resource,
                                                            GlideAnimation<? super GlideDrawable> glideAnimation) {
                                    Logggz.d("presentanim", "load图片完成:" + iconid + "propMsgIco");
                                    // Written as <root>/<id>propMsgIco.png, the file
                                    // getPropMsgIcoDrawable reads.
                                    Utils.saveBitmap(Environment.getExternalStorageDirectory().getAbsolutePath(), iconid + "propMsgIco" + ".png", Utils.drawableToBitmap(resource));
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    setPriseBoxeVersion(0);
                                }
                            });
                        }
                        // 添加动画图片
                        if (list.get(i).getPropAnimateImage() != null) {
                            for (int j = 0; j < list.get(i).getPropAnimateImage().length; j++) {
                                // Final copy of the frame index for the callback, since j keeps
                                // changing.
                                final int tempJ = j;
                                if (mCache.getAsDrawable(list.get(i).getPropID() + "image" + j) == null || list.get(i).getChange() == 1) {
                                    // Frame j is saved as <id>image<j>.png, the name getImageFile
                                    // and getBitmapByPath look up.
                                    mGlide.load(list.get(i).getPropAnimateImage()[j]).into(new SimpleTarget<GlideDrawable>() {

                                        @Override
                                        public void onResourceReady(GlideDrawable resource,
                                                                    GlideAnimation<? super GlideDrawable> glideAnimation) {
                                            Logggz.d("presentanim", "load图片完成:" + iconid + "image" + tempJ);
                                            Utils.saveBitmap(Environment.getExternalStorageDirectory().getAbsolutePath(), iconid + "image" + tempJ + ".png",
                                                    Utils.drawableToBitmap(resource));
                                        }

                                        @Override
                                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                            setPriseBoxeVersion(0);
                                        }
                                    });
                                }
                            }
                        }
                    }
                    // Runs as soon as the downloads are queued, not when they finish; a failure
                    // callback arriving later replaces this value with 0.
                    setPriseBoxeVersion(json.getIntListJson("curVersion"));
                    Logggz.d("presentanim", "加载道具库图片结束");
                }
            } catch (Exception e) {
                // Every failure, parse errors included, is only logged. The version is set last,
                // so after a failure it stays as it was and the next update asks again.
                Logggz.printStackTrace(e);
            }
        }
    }
}

/*
 * An ImageView that loads images through Universal Image Loader and tells displayed
 * RecyclingBitmapDrawables whether they are on screen. Every way of setting an image here ends in
 * setImageDrawable, which stores the drawable in its own field and marks the new and old
 * drawables. loadUrl remembers the URL and options and starts a display task with this view as
 * both listener and progress listener, and the callbacks forward to any listeners the caller set.
 * When draw finds the current bitmap recycled, it skips drawing and reloads the remembered URL,
 * but only after a first success and while no load is pending.
 */
package com.nostra13.universalimageloader.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import mobi.melviria.common.util.Logggz;

public class RecyclingImageView extends ImageView implements ImageLoadingListener, ImageLoadingProgressListener {
	static final boolean DEBUG = false;
	static final String TAG = "RecyclingImageView";

	/**
	 * Fades in over 200 ms, and only for images fetched from the network, not for those from the
	 * disk or memory cache.
	 */
	static FadeInBitmapDisplayer fadeInDisplayer = new FadeInBitmapDisplayer(200, true, false, false);
	static SimpleBitmapDisplayer defaultDisplayer = new SimpleBitmapDisplayer();
	/**
	 * Shared by every view. The makeDisplayOption helpers return a changed copy of the options
	 * they are given.
	 */
	public static DisplayImageOptions defaultOpts = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
            .displayer(fadeInDisplayer)
            .build();
	private ImageLoadingListener mImageLoadingListener;
	private ImageLoadingProgressListener mImageLoadingProgressListener ;
	private DisplayImageOptions mDisplayOption;
	/**
	 * True from loadUrl until a failed, complete or cancelled callback arrives, which keeps draw
	 * from starting a second reload while one is pending.
	 */
	private boolean mIsReloading;
	Paint mPaint;
	private String mUrl;
	private int mReloadCount;
	/**
	 * Until the first load completes, a recycled bitmap is never reloaded.
	 */
	private boolean mIsFirstLoadSucess = false;
	private String mDisplayName = "";
	
	public static DisplayImageOptions cloneDefaultOption(){
		return new DisplayImageOptions.Builder().cloneFrom(defaultOpts).build();
	}
	
	public static DisplayImageOptions makeDisplayOptionNoLoadingBitmap(DisplayImageOptions option){
		return new DisplayImageOptions.Builder().cloneFrom(option)
				.showImageForEmptyUri(0).showImageOnFail(0).showImageOnLoading(0).build();
	}

	public static DisplayImageOptions makeDisplayOptionNoFadeEffect(DisplayImageOptions option){
		return new DisplayImageOptions.Builder().cloneFrom(option).displayer(defaultDisplayer).build();
	}
	
	public RecyclingImageView(Context context) { 
		super(context);
	}

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public RecyclingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	public void setDisplayName(String name){
		mDisplayName = name;
	}

	public void setImageLoadingListener(ImageLoadingListener l){
		mImageLoadingListener = l;
	}
	public void setImageLoadingProgressListener(ImageLoadingProgressListener l){
		mImageLoadingProgressListener =l;
	}
	@Override
	protected void onDetachedFromWindow() {
		 // Clearing first marks the current drawable as no longer displayed, and pending loads are
		 // cancelled afterwards.
		 setImageDrawable(null);
		super.onDetachedFromWindow();
		cancleLoading();
	}

	/**
	 * getDrawable returns this field rather than the superclass's drawable, so the identity check
	 * and the recycle check use exactly what setImageDrawable stored.
	 */
	private Drawable mDrawable;
	
	@Override
	public Drawable getDrawable() {
		return mDrawable;
	}

	 int getDrawableHashCode(Drawable d){
		 return d == null?0:d.hashCode();
	 }
	/**
	 * @see android.widget.ImageView#setImageDrawable(android.graphics.drawable.Drawable)
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		// Keep hold of previous Drawable
		Drawable previousDrawable = getDrawable();
		// Call super to set new Drawable
		if(previousDrawable!= drawable){
			  super.setImageDrawable(drawable);
			// Notify new Drawable that it is being displayed
			  mDrawable = drawable;
			  // The new drawable is marked displayed before the old one is unmarked. Passing the
			  // same drawable again skips both marks, so its state is not toggled.
			  notifyDrawable(drawable, true);
			
			// Notify old Drawable so it is no longer being displayed
			notifyDrawable(previousDrawable, false);
		}
	  
	}

	/**
	 * Universal Image Loader's displayers hand their bitmaps in here; they are shown through
	 * setImageDrawable as RecyclingBitmapDrawables.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		// A null bitmap clears the image instead of being wrapped.
		setImageDrawable(bm == null ? null : new RecyclingBitmapDrawable(bm));
	}
    @Override
    public void setImageResource(int resId) {
        // Any failure to resolve the resource, such as an unknown id, is swallowed and the current
        // image stays.
        try {
			setImageDrawable(getResources().getDrawable(resId));
		} catch (Exception e) {
		}
    }
 

	@Override
	public void setImageURI(Uri uri) {
		throw new UnsupportedOperationException(
				"only support setImageDrawable and setImageResource");
	}

	/**
	 * @see RecyclingBitmapDrawable#setIsDisplayed(boolean)
	 */
	public void notifyDrawable(Drawable drawable, final boolean isDisplayed) {
		// Other drawable types are ignored, and layers are visited recursively, so nested
		// LayerDrawables reach every RecyclingBitmapDrawable inside them.
		if (drawable instanceof RecyclingBitmapDrawable) {
			((RecyclingBitmapDrawable) drawable).setIsDisplayed(isDisplayed);
		}
		else if (drawable instanceof LayerDrawable) {
			// pass to all layers
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			int layerCount  = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < layerCount; i++) {
				notifyDrawable(layerDrawable.getDrawable(i), isDisplayed);
			}
		}
	}
	private void loadUrl(String url){
		loadUrl(url, defaultOpts);
	}
	
	public void loadApkPath(String apkPath){
		loadUrl("apk_file://" + apkPath);
	}
	
	public void loadFromPkgMgr(String pkg){
		loadUrl("pkg://" + pkg);
	}
	
	public void loadFromPkgMgr(String pkg, DisplayImageOptions opts){
		loadUrl("pkg://" + pkg, opts);
	}
	
	public void loadUrlNoLoadingBitmap(String url){
		// Works on a clone, so the shared defaultOpts keeps its placeholder images.
		loadUrl(url, makeDisplayOptionNoLoadingBitmap(cloneDefaultOption()));
	}
	
	public void loadUrl(String url, DisplayImageOptions options) {
		mIsReloading = true;
		// Null options fall back to the shared defaults, and whichever options are used are also
		// remembered for reloads.
		if(options == null){
			options = defaultOpts;
		}
		mUrl =url;
		mDisplayOption = options;
		try {
			// Passing this view as both listeners lets the callbacks below clear mIsReloading and
			// record the first success. An OutOfMemoryError here is logged, not rethrown.
			ImageLoader.getInstance().displayImage(url, this, options, this,this);
		} catch (OutOfMemoryError oom) {
			Logggz.printStackTrace(oom);
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}

	public void cancleLoading(){
		// A view that never had a URL set has no task to cancel.
		if(!TextUtils.isEmpty(mUrl)){
			ImageLoader.getInstance().cancelDisplayTask(this);
		}
	}
	
	private void reloadImage() {
		if (mIsFirstLoadSucess && !mIsReloading && !TextUtils.isEmpty(mUrl)
				&& isRecycledDrawable()) {
			// Reloads with the same URL and options that the last loadUrl used.
			mReloadCount++;
			loadUrl(mUrl, mDisplayOption);
		}
	}

	public boolean isRecycledDrawable(){
		  boolean recycled = false;
		  Drawable d = getDrawable();
		  // Only a BitmapDrawable can count as recycled, so a null drawable or a LayerDrawable
		  // gives false.
		  if(d != null && d instanceof BitmapDrawable){
			  Bitmap bmp = ((BitmapDrawable)d).getBitmap();
			  if(bmp == null || bmp.isRecycled())
				  recycled = true;
		  } 
		  return recycled;
	}
	@Override
	public void draw(Canvas canvas) {
	
		boolean success = true;
		try {
			/**
			 * bitmap may have been recycled,
			 * so reload it instead of drawing.
			 */
			
			if (isRecycledDrawable()) {

				// Drawing a recycled bitmap would throw from the canvas, so this frame is skipped
				// and a reload is requested instead.
				success = false;
				reloadImage();
			}
			if (success) {
				super.draw(canvas);
			}
		} catch (OutOfMemoryError oome) {

			// in general, this not happened
			Logggz.printStackTrace(oome);
		} catch (Exception ex) {
			Logggz.printStackTrace(ex);
		}
	}
	@Override
	public void onLoadingStarted(String imageUri, View view) {
		if(mImageLoadingListener != null)
		mImageLoadingListener.onLoadingStarted(imageUri, view);
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		mIsReloading = false;
		if(mImageLoadingListener != null)
		mImageLoadingListener.onLoadingFailed(imageUri, view, failReason);
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage){
		mIsReloading = false;
		if(!mIsFirstLoadSucess){
			mIsFirstLoadSucess = true;
		}
		if(mImageLoadingListener != null)
		mImageLoadingListener.onLoadingComplete(imageUri, view, loadedImage);
	};

	@Override
	public void onLoadingCancelled(String imageUri, View view) {
		mIsReloading = false;
		if(mImageLoadingListener != null)
		mImageLoadingListener.onLoadingCancelled(imageUri, view);
	}

	@Override
	public void onProgressUpdate(String imageUri, View view, int current,
			int total) {
		if(mImageLoadingProgressListener != null)
		mImageLoadingProgressListener.onProgressUpdate(imageUri, view, current, total);
	}

	
}

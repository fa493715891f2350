/*
 * Supplies Universal Image Loader DisplayImageOptions presets for the app's image views. Each
 * preset starts from one shared builder that caches in memory and on disk and decodes to RGB_565,
 * then adds a placeholder drawable for empty or failed URIs. Some presets also add a
 * BitmapDisplayer that transforms the bitmap before it is set on the view. Fixed presets live in
 * private nested holder classes, so each is built once, on the first call of its getter, and the
 * same instance is then returned to every caller. Presets that take a drawable argument are built
 * anew on every call, and the head presets pick one of two holder instances by the isMale flag.
 */
package com.obsazo;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.LoadedFrom;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.view.RecyclingBitmapDrawable;
import com.obsazo.android.R;
import com.obsazo.util.Utils;
import com.obsazo.widget.FlowerHeadImage068px;

import mobi.melviria.common.io.BitmapEffects;
import mobi.melviria.common.util.Logggz;

public class ImageLoaderOptionsHelper {

	private ImageLoaderOptionsHelper() {
	}

	/**
	 * For screens that build a helper before asking for a preset; the presets are the shared ones.
	 */
	public ImageLoaderOptionsHelper(Context context) {
	}

	/**
	 * Common base for every preset here, and callers may chain further settings onto it before
	 * build(). RGB_565 stores 2 bytes per pixel with no alpha, against 4 for ARGB_8888, so a
	 * 100x100 bitmap takes 20,000 bytes instead of 40,000, and transparent areas in source images
	 * are not kept.
	 */
	public static DisplayImageOptions.Builder createDisplayImageOptionsBuilder() {
		return new DisplayImageOptions.Builder()
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
				.cacheOnDisk(true);
	}

	/**
	 * One drawable serves the empty-URI, loading and failure states, so the view shows the same
	 * placeholder both before the image arrives and in place of it.
	 */
	private static DisplayImageOptions createDisplayImageOptions(int imgResId,
			ImageScaleType imageScaleType) {
		return createDisplayImageOptionsBuilder()
				.showImageForEmptyUri(imgResId)// empty
				.showImageOnLoading(imgResId)// loading
				.showImageOnFail(imgResId)// 地址为空或 error
				.imageScaleType(imageScaleType).build();
	}

	// options util
	public static DisplayImageOptions getOptionsHorizontalListView() {
		// Reading the holder's field triggers that class's initialization the first time, under
		// the JVM's class-init lock, so concurrent first calls still get one shared instance.
		return OptionsHorizontalListViewHolder.INSTANCE;
	}

	public static DisplayImageOptions getOptionsSymbol() {
		return OptionsSymbolHolder.INSTANCE;
	}

	public static DisplayImageOptions getOptionsUstarDisplay() {
		return OptionsUstarDisplayHolder.INSTANCE;
	}

	public static DisplayImageOptions getOptionsLiveGoodsDisplay() {
		return OptionsLiveGoodsDisplayHolder.INSTANCE;
	}

	public static DisplayImageOptions getOptionsGoodsDisplay() {
		return OptionsGoodsDisplayHolder.INSTANCE;
	}

	public static DisplayImageOptions getOptionsPublicDisplay() {
		return OptionsPublicDisplayHolder.INSTANCE;
	}

	public static DisplayImageOptions getOptionsBannerDisplay() {
		return OptionsBannerDisplayHolder.INSTANCE;
	}

	public static DisplayImageOptions getOptionsGoodsDisplayMutate() {
		return OptionsGoodsDisplayMutateHolder.INSTANCE;
	}

	/**
	 * Unlike the holder presets, no loading placeholder is set, and EXIF orientation of the source
	 * is taken into account when decoding. Being public, it lets a caller build a separate
	 * instance instead of the shared one from getOptionsGoodsDisplayMutate.
	 */
	public static DisplayImageOptions createOptionsGoodsDisplayMutate() {
		return createDisplayImageOptionsBuilder()
				.showImageForEmptyUri(R.drawable.df_goods_display)
				.showImageOnFail(R.drawable.df_goods_display)
				.cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap,
							ImageAware imageAware, LoadedFrom loadedFrom) {
						try {
							// If the conversion throws, the view is not updated; the error is only
							// logged. The source bitmap is left as is: the memory cache holds it.
							imageAware.setImageDrawable(new RecyclingBitmapDrawable(BitmapEffects.toGrayscale(bitmap)));
						} catch (Exception ex) {
							Logggz.printStackTrace(ex);
						}

					}
				}).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * Both instances of a holder are created together the first time either gender is requested.
	 * isMale only selects the placeholder drawable; the rounded-corner displayer from
	 * createOptionsHead is the same for both.
	 */
	public static DisplayImageOptions getOptionsHead024dp(boolean isMale) {
		return isMale ? DisplayImageOptionsHead024dpHolder.INSTANCE_M
				: DisplayImageOptionsHead024dpHolder.INSTANCE_F;
	}
	public static DisplayImageOptions getOptionsHead040dp(boolean isMale) {
		return isMale ? DisplayImageOptionsHead040dpHolder.INSTANCE_M
				: DisplayImageOptionsHead040dpHolder.INSTANCE_F;
	}
	public static DisplayImageOptions getOptionsHead048dp(boolean isMale) {
		return isMale ? DisplayImageOptionsHead048dpHolder.INSTANCE_M
				: DisplayImageOptionsHead048dpHolder.INSTANCE_F;
	}
	public static DisplayImageOptions getOptionsHead84dp(boolean isMale) {
		return isMale ? DisplayImageOptionsHead084dpHolder.INSTANCE_M
				: DisplayImageOptionsHead084dpHolder.INSTANCE_F;
	}

	/**
	 * Built anew on each call rather than cached. nullDrable is used for empty and failed URIs
	 * only, with no loading placeholder.
	 */
	public static DisplayImageOptions getNewLivePic(int nullDrable){
		return createDisplayImageOptionsBuilder()
				.showImageForEmptyUri(nullDrable)
				.showImageOnFail(nullDrable)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap,
							ImageAware imageAware, LoadedFrom loadedFrom) {
						try {
							imageAware.setImageDrawable(new RecyclingBitmapDrawable(BitmapEffects.getRoundedCornerBitmap(bitmap)));
						}catch(OutOfMemoryError err){
							Logggz.printStackTrace(err);
						} catch (Exception ex) {
							Logggz.printStackTrace(ex);
						}
					}
				}).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	/**
	 * 高斯模糊图片 */
	public static DisplayImageOptions getFastBlurPic(Context context,int nullDrable){
		// The decoded bitmap goes through Utils.fastblur(bitmap, 50) before display. As in the
		// other displayers, an error leaves the view unchanged and is only logged.
		return createDisplayImageOptionsBuilder()
				.showImageForEmptyUri(nullDrable)
				.showImageOnFail(nullDrable)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap,
							ImageAware imageAware, LoadedFrom loadedFrom) {
						try {
							imageAware.setImageDrawable(new RecyclingBitmapDrawable(Utils.fastblur(bitmap, 50)));
						}catch(OutOfMemoryError err){
							Logggz.printStackTrace(err);
						} catch (Exception ex) {
							Logggz.printStackTrace(ex);
						}
					}
				}).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	/**
	 * Same as getNewLivePic, except that getRoundedCornerBitmap is given 6.0F as a second argument
	 * instead of using its one-argument form.
	 */
	public static DisplayImageOptions getNewLiveRoundPic(int nullDrable){
		return createDisplayImageOptionsBuilder()
				.showImageForEmptyUri(nullDrable)
				.showImageOnFail(nullDrable)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap,
							ImageAware imageAware, LoadedFrom loadedFrom) {
						try {
							imageAware.setImageDrawable(new RecyclingBitmapDrawable(BitmapEffects.getRoundedCornerBitmap(bitmap,6.0F)));
						}catch(OutOfMemoryError err){
							Logggz.printStackTrace(err);
						} catch (Exception ex) {
							Logggz.printStackTrace(ex);
						}
					}
				}).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	/**
	 * Shared by the four dp-sized head holders, which differ only in their placeholder drawable;
	 * the displayer and scale type are the same for all.
	 */
	private static DisplayImageOptions createOptionsHead(int nullDrable){
		return createDisplayImageOptionsBuilder()
				.showImageForEmptyUri(nullDrable)
				.showImageOnFail(nullDrable)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap,
							ImageAware imageAware, LoadedFrom loadedFrom) {
						try {
							imageAware.setImageDrawable(new RecyclingBitmapDrawable(BitmapEffects.getRoundedCornerBitmap(bitmap)));
						}catch(OutOfMemoryError err){
							Logggz.printStackTrace(err);
						} catch (Exception ex) {
							Logggz.printStackTrace(ex);
						}
					}
				}).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	/**
	 * Created during class initialization of ImageLoaderOptionsHelper, so
	 * GlobalApplication.getInstance() must already return the application when this class is first
	 * used. One instance serves every 068px display call.
	 */
	private static FlowerHeadImage068px mFlowerHeadImage068px = new FlowerHeadImage068px(GlobalApplication.getInstance().
			getApplicationContext());
	public static DisplayImageOptions getOptionsHead068px(boolean isMale) {
		return isMale ? DisplayImageOptionsHead068pxHolder.INSTANCE_M
				: DisplayImageOptionsHead068pxHolder.INSTANCE_F;
	}
	/**
	 * Same shape as createOptionsHead, but the bitmap is transformed by the shared
	 * mFlowerHeadImage068px instead of BitmapEffects.
	 */
	private static DisplayImageOptions createOptionsHead068px(int nullDrable){
		return createDisplayImageOptionsBuilder()
				.showImageForEmptyUri(nullDrable)
				.showImageOnFail(nullDrable)
				.displayer(new BitmapDisplayer() {
					@Override
					public void display(Bitmap bitmap,
							ImageAware imageAware, LoadedFrom loadedFrom) {
						try {
							imageAware.setImageDrawable(new RecyclingBitmapDrawable(mFlowerHeadImage068px.getRoundedHeadBitmap(bitmap)));
						}catch(OutOfMemoryError err){
							Logggz.printStackTrace(err);
						} catch (Exception ex) {
							Logggz.printStackTrace(ex);
						}
					}
				}).imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}

	/**
	 * The 024dp, 040dp, 048dp and 084dp holders differ only in their placeholder drawables, and
	 * each pair is initialized on first access to either field.
	 */
	private static class DisplayImageOptionsHead024dpHolder {
		private static final DisplayImageOptions INSTANCE_M = createOptionsHead(R.drawable.df_head48_m);
		private static final DisplayImageOptions INSTANCE_F = createOptionsHead(R.drawable.df_head48_f);
	}
	private static class DisplayImageOptionsHead040dpHolder {
		private static final DisplayImageOptions INSTANCE_M = createOptionsHead(R.drawable.df_head80_m);
		private static final DisplayImageOptions INSTANCE_F = createOptionsHead(R.drawable.df_head80_f);
	}
	private static class DisplayImageOptionsHead048dpHolder {
		private static final DisplayImageOptions INSTANCE_M = createOptionsHead(R.drawable.df_head96_m);
		private static final DisplayImageOptions INSTANCE_F = createOptionsHead(R.drawable.df_head96_f);
	}
	private static class DisplayImageOptionsHead084dpHolder {
		private static final DisplayImageOptions INSTANCE_M = createOptionsHead(R.drawable.df_head168_m);
		private static final DisplayImageOptions INSTANCE_F = createOptionsHead(R.drawable.df_head168_f);
	}
	/**
	 * 使用FlowerHeadImage068px处理的头像参数 */
	private static class DisplayImageOptionsHead068pxHolder {
		private static final DisplayImageOptions INSTANCE_M = createOptionsHead068px(R.drawable.df_head64_m);
		private static final DisplayImageOptions INSTANCE_F = createOptionsHead068px(R.drawable.df_head64_f);
	}

	/**
	 * Uses ImageScaleType.EXACTLY, while every other createDisplayImageOptions preset here uses
	 * EXACTLY_STRETCHED, so images are only scaled down to the target size, never up.
	 */
	private static class OptionsHorizontalListViewHolder {
		private static final DisplayImageOptions INSTANCE = createDisplayImageOptions(
				R.drawable.df_goods_display, ImageScaleType.EXACTLY);
	}

	private static class OptionsSymbolHolder {
		private static final DisplayImageOptions INSTANCE = createDisplayImageOptions(
				R.drawable.df_item_symbol, ImageScaleType.EXACTLY_STRETCHED);
	}

	private static class OptionsUstarDisplayHolder {
		private static final DisplayImageOptions INSTANCE = createDisplayImageOptions(
				R.drawable.df_ustar_back_empty,
				ImageScaleType.EXACTLY_STRETCHED);
	}

	private static class OptionsLiveGoodsDisplayHolder {
		private static final DisplayImageOptions INSTANCE = createDisplayImageOptions(
				R.drawable.live_df_livegood, ImageScaleType.EXACTLY_STRETCHED);
	}

	/**
	 * Shares R.drawable.df_goods_display with the horizontal list preset but differs in scale
	 * type.
	 */
	private static class OptionsGoodsDisplayHolder {
		private static final DisplayImageOptions INSTANCE = createDisplayImageOptions(
				R.drawable.df_goods_display, ImageScaleType.EXACTLY_STRETCHED);
	}

	/**
	 * Built through the public createOptionsGoodsDisplayMutate, so this shared instance is
	 * configured the same way as one from a direct call.
	 */
	private static class OptionsGoodsDisplayMutateHolder {
		private static final DisplayImageOptions INSTANCE = createOptionsGoodsDisplayMutate();
	}

	private static class OptionsBannerDisplayHolder {
		private static final DisplayImageOptions INSTANCE = createDisplayImageOptions(
				R.drawable.df_banner_bg_720x200,
				ImageScaleType.EXACTLY_STRETCHED);
	}

	private static class OptionsPublicDisplayHolder {
		private static final DisplayImageOptions INSTANCE = createDisplayImageOptions(
				R.drawable.df_public_cover,
				ImageScaleType.EXACTLY_STRETCHED);
	}
}

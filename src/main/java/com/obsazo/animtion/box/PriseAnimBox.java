/*
 * Chooses the bitmap shown for a like animation, either from six bundled drawables or from icons
 * downloaded by a versioned update. updata sends the stored version to the server, and
 * PriseBoxUpdataCallback acts only when the reply carries a higher curVersion. It then stores the
 * icon list JSON under "box", loads new or changed icons through Glide into the cache and into
 * "<id>prise.png" files on external storage, and stores the new version. getPriseDrawable reads
 * the "box" list back, makes a weighted random pick by each entry's rate, and loads that icon's
 * PNG through a soft-reference map. The static ACache is shared by every instance and holds
 * "version", "box" and one entry per icon id.
 */
package com.obsazo.animtion.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.reflect.TypeToken;
import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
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
import java.util.Random;

import mobi.melviria.common.util.Logggz;

/**
 * 
 * Description:
 * 点赞动画库 
 *
 */
public class PriseAnimBox {

	private static final String PRISE_ANIM_BOX_SP_NAME = "priseanimbox";
	/**
	 * Static, so all instances share one cache; each constructor call reassigns it through init.
	 */
	private static ACache mCache;
	private Context mContext;
	private RequestManager mGlide;
	
	//当前库没有就拿默认的图片
	private int[] hot_anim_pic_list;
	
	/**
	 * Keyed by the icon id as a decimal string. Soft references let the system reclaim the
	 * bitmaps, so getBitmapByPath decodes again when an entry has been cleared.
	 */
	private Map<String, SoftReference<Bitmap>>  imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * Filled in init in the same order as hot_anim_pic_list, so the fallback picks with nextInt(6)
	 * only work while it holds exactly six bitmaps.
	 */
	private ArrayList<Bitmap> normalImage = new ArrayList<Bitmap>();

	public PriseAnimBox(Context context) {
		mContext = context;
		init();
	}
	/**
	 * All six bundled drawables are decoded at construction time. Glide is bound to the
	 * application instance rather than to mContext.
	 */
	private void init(){
		mCache = ACache.get(mContext);
		mGlide = Glide.with(GlobalApplication.getInstance());
		
		hot_anim_pic_list = new int[6];
		
		hot_anim_pic_list[0] = R.drawable.livestream_ico_fav01;
		hot_anim_pic_list[1] = R.drawable.livestream_ico_fav02;
		hot_anim_pic_list[2] = R.drawable.livestream_ico_fav03;
		hot_anim_pic_list[3] = R.drawable.livestream_ico_fav04;
		hot_anim_pic_list[4] = R.drawable.livestream_ico_fav05;
		hot_anim_pic_list[5] = R.drawable.livestream_ico_fav06;
		
		for (int x = 0; x < hot_anim_pic_list.length; x++) {
			normalImage.add(BitmapFactory.decodeResource(mContext.getResources(),hot_anim_pic_list[x]));
		}
		
	}
	
	/**
	 * The stored version goes through Integer.parseInt, so a non-numeric value throws here. With
	 * nothing stored, 0 is sent.
	 */
	public void updata(Context context){
		//请求点赞版本信息
		RequestHelper.getPriseIconUpdata(context, new PriseBoxUpdataCallback(),Integer.parseInt(getPriseBoxVersion()));
	}
	/***获取点赞库的版本*/
	public String getPriseBoxVersion(){
		// Reads the cache twice and falls back to "0" when no version has been stored.
		return (mCache.getAsString("version")!=null)?mCache.getAsString("version"):"0";
	}
	/***设置点赞库的版本*/
	public void setPriseBoxeVersion(int version){
		// Stored as a decimal string so that getPriseBoxVersion and the parseInt calls can read it
		// back.
		mCache.put("version", new StringBuilder(String.valueOf(version)).toString());
	}
	
	
	/**
	 * Gson returns null when no "box" entry has been stored yet, and getPriseDrawable relies on
	 * that null.
	 */
	public PriseAnimEntity[] getAnimList(){
		String s = mCache.getAsString("box");
		return GlobalApplication.getGson().fromJson(s, new TypeToken<PriseAnimEntity[]>(){}.getType());
	}
	
	public Bitmap getPriseDrawable(){
		PriseAnimEntity[] tempList = getAnimList();
		//库还没有下载时用默认图片
		if (tempList == null) {
			return normalImage.get(new Random().nextInt(6));
		}
		Logggz.d("priseanim", "获取到的库大小"+tempList.length);
		// x runs from 0 to 99 and is matched against cumulative rates. With rates 30, 50 and 20,
		// values 0–29 pick the first entry, 30–79 the second and 80–99 the third. If the rates add
		// up to 80, values 80–99 match no entry and fall through to a bundled image.
		int x = new Random().nextInt(100);
		int percentTemp =0;
		for(int  y = 0 ;y<tempList.length;y++){
			if(percentTemp <= x && x < percentTemp + tempList[y].getRate()){
			
				// Returns null when no "<id>prise.png" file can be opened for this icon.
				return getBitmapByPath(tempList[y].getIconID());
			}
			percentTemp+= tempList[y].getRate();
		}
		
		
		return normalImage.get(new Random().nextInt(6));
	}
	
	
	/**
	 * Reads the same external-storage file name that onResourceReady writes. A missing file is
	 * only logged and leaves imageCache unchanged. If the data cannot be decoded, the soft
	 * reference holds null.
	 */
	public void addBitmapToCache(int id){
		 Bitmap bmp;
		try {
			FileInputStream in = new FileInputStream(new File( Environment.getExternalStorageDirectory().getAbsolutePath(), new StringBuilder(String.valueOf(id)).append("prise").append(".png").toString()));
			try {
				bmp = BitmapFactory.decodeStream(in);
			} finally {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			SoftReference<Bitmap> softBitmap = new SoftReference<Bitmap>(bmp);
			imageCache.put(new StringBuilder(String.valueOf(id)).toString(), softBitmap);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
	}
	
	public Bitmap getBitmapByPath(int id){
		// Decodes from disk when the id is not cached or its bitmap has been cleared.
		SoftReference<Bitmap> softBitmap = imageCache.get(new StringBuilder(String.valueOf(id)).toString());
		if(softBitmap == null || softBitmap.get() == null){
			addBitmapToCache(id);
			softBitmap = imageCache.get(new StringBuilder(String.valueOf(id)).toString());
		}
		// Still null after the reload attempt means the file was not found, so no entry was added.
		if(softBitmap == null){
			return null;
		}
		return softBitmap.get();
	}
	
	
	private class PriseBoxUpdataCallback extends BaseResultCallback<String>{

		@Override
		public void success(String result) {
			try{
				Logggz.d("priseanim", result);
				JsonResult jsonResult = new JsonResult(result);
				//请求成功并且版本号刷新的时候,更新学员本地库
				if(jsonResult.isOnlySuccess()&&jsonResult.getIntListJson("curVersion")>Integer.parseInt(getPriseBoxVersion())){
					// The list and version are stored before any image has finished loading; a failed
					// image sets the version back to 0.
					mCache.put("box", jsonResult.getListJson("icons"));
					//更新图片资源
					final ArrayList<PriseAnimEntity> list = GlobalApplication.getGson().fromJson(jsonResult.getListJson("icons"),  new TypeToken<ArrayList<PriseAnimEntity>>() {}.getType());
					for(int x =0; x<list.size();x++){
						Logggz.d("priseanim", new StringBuilder(String.valueOf(list.get(x).getChange())).append("---").toString());
						//如果本地没有这张图片,或者远程图片变化
						if(mCache.getAsDrawable(new StringBuilder(String.valueOf(list.get(x).getIconID())).toString())==null ||list.get(x).getChange() == 1){
							// Copied into a final local so the anonymous target can use it after
							// the loop moves on.
							final int iconid = list.get(x).getIconID();
							Logggz.d("priseanim", new StringBuilder(String.valueOf(list.get(x).getChange())).append("$$$$").toString());
							//使用glide库直接缓存加载
							mGlide.load(list.get(x).getIconIco()).into(new SimpleTarget<GlideDrawable>() {
								@Override 
								public void onResourceReady(GlideDrawable resource,
										GlideAnimation<? super GlideDrawable> glideAnimation) {
									//获取完成更新到缓存
									Logggz.d("priseanim", "load点赞图片完成:"+iconid);
									// The drawable goes to the cache, where the check above looks
									// for it, and to the PNG file, which is the only thing
									// getBitmapByPath reads.
									mCache.put(new StringBuilder(String.valueOf(iconid)).toString(), resource);
									Utils.saveBitmap(Environment.getExternalStorageDirectory().getAbsolutePath(),  new StringBuilder(String.valueOf(iconid)).append("prise").append(".png").toString(),Utils.drawableToBitmap(resource));
								}

								@Override
								public void onLoadFailed(Exception e, Drawable errorDrawable) {
									// A picture that did not arrive drops the stored version, so the next
									// update takes the box again and fetches the pictures still missing.
									setPriseBoxeVersion(0);
								}
							});
						}
					}
					// Runs right after the loads are started, so a failed load that reports later
					// resets this to 0.
					setPriseBoxeVersion(jsonResult.getIntListJson("curVersion"));
				}
			}catch(Exception e){
				Logggz.printStackTrace(e);
			}
		}
	}
}

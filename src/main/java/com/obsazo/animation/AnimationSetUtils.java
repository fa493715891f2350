/*
 * Plays overlay animations for sent presents inside a ViewGroup the caller passes in. Each public
 * method adds one or more views, starts view animations, either loaded from resources or built in
 * code, and schedules its own cleanup through the one Handler. Cleanup goes through
 * removeAndNotify or, for stars, a handler message. Both report to the registered
 * onAnimationEndLisner only when the group has no children left. Several overlays are inflated
 * once, cached with a holder object in their tag, and reused by later calls. The Handler also
 * carries delayed visibility changes for captions and images.
 */
package com.obsazo.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsazo.GlobalApplication;
import com.obsazo.android.R;
import com.obsazo.util.Utils;
import com.obsazo.widget.StrokeTextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

import mobi.melviria.common.util.Logggz;

public class AnimationSetUtils {
	
	/**
	 * Message.what codes handled by mHandler. Code 0 removes the group's first child. Codes 1 and
	 * 2 remove the view held in the view field. Codes 3 to 5 change the visibility of the single
	 * view carried in obj.
	 */
	public static final int UI_REMOVE_FLOWERS = 1;
	public static final int UI_REMOVE_STAR = 0;
	
	protected static final int UI_GONE_VIEW = 4;
	protected static final int UI_VISIBLE_VIEW = 5;
	protected static final int UI_ADD_VIEW = 3;
	protected static final int UI_REMOVE_VIEW = 2;
	/**
	 * Called with a state only when a removal leaves its group with zero children. If the group
	 * also holds unrelated children, it is not called.
	 */
	private onAnimationEndLisner mAnimationEndLisner = null;
	/**
	 * Set to the group by every public animation method. It is read only by the child-count log in
	 * the star removal case.
	 */
	private ViewGroup mViewGroup = null;
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs this object. That
	 * thread must therefore own the views it touches. In every case, obj carries either the group
	 * or the view to change.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Removes index 0 rather than a specific star. Stars are added one after another and
			// each runs 2500 ms, so index 0 is the oldest star as long as nothing else sits ahead
			// of them in the group.
			case UI_REMOVE_STAR:
				((ViewGroup)msg.obj).removeViewAt(0);
				Logggz.d("umeng" , "动画结束后的view数量" + mViewGroup.getChildCount());
				if(msg.obj != null && ((ViewGroup)msg.obj).getChildCount() == 0
						&& mAnimationEndLisner != null){
					mAnimationEndLisner.onEnd(0);
				}
				break;
			// Removes the view currently held in the view field from the group in obj, then
			// reports state 1 once the group is empty.
			case UI_REMOVE_FLOWERS:
				((ViewGroup)msg.obj).removeView(view);
				if(msg.obj != null && ((ViewGroup)msg.obj).getChildCount() == 0
						&& mAnimationEndLisner != null){
					mAnimationEndLisner.onEnd(1);
				}
				break;
			// Same removal as the flowers case, but it reports state 0.
			case UI_REMOVE_VIEW:
				((ViewGroup)msg.obj).removeView(view);
				Logggz.d("presentanim", "动画结束移除view");
				if(msg.obj != null && ((ViewGroup)msg.obj).getChildCount() == 0
						&& mAnimationEndLisner != null){
					Logggz.d("presentanim", "启动结束监听");
					mAnimationEndLisner.onEnd(0);
				}
				break;
			// Hides a caption. Used for the balloon nickname 1500 ms after balloon 4 starts, and
			// for the car nickname 5500 ms after the big car starts.
			case UI_GONE_VIEW:
				((TextView)msg.obj).setVisibility(View.GONE);
				break;
			// Shows the car light image, 2000 ms after the small car's animation ends.
			case UI_ADD_VIEW:
				((ImageView)msg.obj).setVisibility(View.VISIBLE);
				break;
			// Shows the car nickname, 2000 ms after the big car's animation starts.
			case UI_VISIBLE_VIEW:
				((TextView)msg.obj).setVisibility(View.VISIBLE);
				break;


			default:
				break;
			}
		}
		
	};
	
	/**
	 * The overlay most recently added by the flower, diamond, balloon, firecracker, blessing or
	 * car method. Handler codes 1 and 2 read it, so each new call changes which view they act on.
	 */
	private View view;
	/**
	 * Each cached overlay is inflated on the first call of its method and kept afterwards. Its
	 * holder is stored in the view's tag so later calls skip findViewById.
	 */
	private View diamonView = null;
	DiamonHolder diamonHolder = null;
	private View balloonView = null;
	BalloonViewHolder balloonViewHolder = null;
	private View fuView = null;
	private View blessView = null;
	private Animation blessAnim = null;
	private View carView = null;
	CarHolder carHolder = null;
	/**
	 * Shared by the snow images, which use it for size and bitmap choice, and by createPath.
	 */
	private Random mRandom = new Random();
	/**
	 * Shows the flower overlay with a sender caption. Only bitmaps[0] is used. If the array
	 * is non-empty but [0] is null, the flowers get neither a bitmap nor a background.
	 */
	public void  flowerAnim(final Context context,final ViewGroup viewGroup,String sender,int flowerNum,Bitmap bitmaps[],String color,String presentName){
		mViewGroup = viewGroup;
		// Stays 0 unless flowerNum is 108, 365 or 520. With no bitmaps, setBackgroundResource(0)
		// then leaves the flowers without a background drawable.
		int drawableId = 0;
		view = View.inflate(context, R.layout.flower_bg, null);
		final ImageView iv_flower1 = (ImageView) view.findViewById(R.id.iv_flower1);
		final ImageView iv_flower2 = (ImageView) view.findViewById(R.id.iv_flower2);
		final ImageView iv_flower3 = (ImageView) view.findViewById(R.id.iv_flower3);
		final ImageView iv_flower4 = (ImageView) view.findViewById(R.id.iv_flower4);
		final ImageView iv_flower5 = (ImageView) view.findViewById(R.id.iv_flower5);
		final ImageView iv_flower6 = (ImageView) view.findViewById(R.id.iv_flower6);
		final ImageView iv_flower7 = (ImageView) view.findViewById(R.id.iv_flower7);
		StrokeTextView tv_sender = (StrokeTextView) view.findViewById(R.id.tv_sender);
		
		// Each of the three counts picks both a stroke colour and a fallback drawable. Any other
		// count keeps the stroke colour the caption already has.
		if(flowerNum == 108){
			tv_sender.setStrokeColor(Color.parseColor("#c067ff"));
			drawableId = R.drawable.ico_annimation_flower_108;
			
		}else if( flowerNum== 365){
			tv_sender.setStrokeColor(Color.parseColor("#ffa61a"));
			drawableId = R.drawable.ico_annimation_flower_365;
			
		}else if(flowerNum== 520){
			tv_sender.setStrokeColor(Color.parseColor("#ff6787"));
			drawableId = R.drawable.ico_annimation_flower_520;
		}
		
		if(bitmaps != null && bitmaps.length > 0){
			if(bitmaps[0] != null){
				iv_flower1.setImageBitmap(bitmaps[0]);
				iv_flower2.setImageBitmap(bitmaps[0]);
				iv_flower3.setImageBitmap(bitmaps[0]);
				iv_flower4.setImageBitmap(bitmaps[0]);
				iv_flower5.setImageBitmap(bitmaps[0]);
				iv_flower6.setImageBitmap(bitmaps[0]);
				iv_flower7.setImageBitmap(bitmaps[0]);
			}
		}else{
			iv_flower1.setBackgroundResource(drawableId);
			iv_flower2.setBackgroundResource(drawableId);
			iv_flower3.setBackgroundResource(drawableId);
			iv_flower4.setBackgroundResource(drawableId);
			iv_flower5.setBackgroundResource(drawableId);
			iv_flower6.setBackgroundResource(drawableId);
			iv_flower7.setBackgroundResource(drawableId);
		}
		// Runs after the count branch, so a colour that passes Utils.isRGB overrides the colour
		// chosen for 108, 365 or 520.
		if(Utils.isRGB(color)){

			tv_sender.setStrokeColor(Color.parseColor(color));
		}
		
		viewGroup.addView(view);
		
		// The view field can be reassigned by another call before the 1500 ms delay below. This
		// local copy keeps the runnable pointed at this overlay.
		final View flowerView = view;
		tv_sender.setVisibility(View.VISIBLE);
		// The caption is the sender, a fixed phrase, then presentName. StringBuilder appends a
		// null argument as the text "null".
		tv_sender.setText(new StringBuilder().append(sender).append("送出了").append(presentName).toString());
		
		Animation flower1_Animation = AnimationUtils.loadAnimation(context, R.anim.flower1_translate_scale);
		Animation flower2_Animation = AnimationUtils.loadAnimation(context, R.anim.flower2_translate_scale);
		Animation flower3_Animation = AnimationUtils.loadAnimation(context, R.anim.flower3_translate_scale);
		Animation flower4_Animation = AnimationUtils.loadAnimation(context, R.anim.flower4_translate_scale);
		Animation flower5_Animation = AnimationUtils.loadAnimation(context, R.anim.flower5_translate_scale);
		Animation flower6_Animation = AnimationUtils.loadAnimation(context, R.anim.flower6_translate_scale);
		Animation flower7_Animation = AnimationUtils.loadAnimation(context, R.anim.flower7_translate_scale);
		iv_flower1.startAnimation(flower1_Animation);
		iv_flower2.startAnimation(flower2_Animation);
		iv_flower3.startAnimation(flower3_Animation);
		iv_flower4.startAnimation(flower4_Animation);
		iv_flower5.startAnimation(flower5_Animation);
		iv_flower6.startAnimation(flower6_Animation);
		iv_flower7.startAnimation(flower7_Animation);
		
		Animation senderAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha_show_300);
		// Delays the caption's 300 ms fade-in by 1000 ms, so it appears while the flowers are
		// moving.
		senderAnimation.setStartOffset(1000);
		tv_sender.startAnimation(senderAnimation);
		// Only flower 4's animation has a listener, so its end alone decides when the whole
		// overlay goes: 1500 ms after that end.
		flower4_Animation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {
				
			}
			
			public void onAnimationRepeat(Animation animation) {
				
			}
			public void onAnimationEnd(Animation animation) {
				mHandler.postDelayed(new Runnable() {
					public void run() {
						// State 1 here is the only place a removal reports something other than 0
						// through removeAndNotify.
						removeAndNotify(flowerView, 1);
					}
				}, 1500);
			}
		});
	}
	/**
	 * Posts one star per loop pass, i * 120 ms apart. A starNum of 0 becomes 50, and because the
	 * loop starts at 1 it posts starNum - 1 stars. For 50, that is 49 stars at 120, 240, … 5880
	 * ms; starNum 1 or below posts none.
	 */
	public void starRain(final Context context,final ViewGroup viewGroup,int starNum,final Bitmap bitmaps[]){
		mViewGroup = viewGroup;
		// The screen size is read once per call, and every star of this call uses that pair.
		final int width = GlobalApplication.screenWidth;
		final int height = GlobalApplication.screenHeight;
		//设置默认值
		if(starNum == 0){
			starNum = 50;
		}
		for(int i=1 ;i < starNum ;i++){
			mHandler.postDelayed(new Runnable() {
				
				public void run() {
					 // For width 1080, height 1920 and both random draws at 0.5: startX = 810 +
					 // 1080 = 1890, startY = 480 − 960 = −480, endX = −108, endY = −480 + 1536 =
					 // 1056. So stars start right of the screen and above it and fall leftwards.
					 // TranslateAnimation treats these values as offsets from the star's laid-out
					 // position.
					 int startX = (int) (Math.random() * ( 1.5 * width) + width); 
			         int startY = (int) (Math.random() * (0.5 * height) + (-0.5 * height)); 
			         int endX = (int) (-0.1 * width); 
			         int endY = (int) (startY + 0.8 * height);   
			         
					final ImageView starView = new ImageView(context);
					// With a non-empty array whose entry 0 is null, the star gets neither an image
					// nor the default background.
					if(bitmaps != null && bitmaps.length > 0){
						if(bitmaps[0] != null){
							starView.setImageBitmap(bitmaps[0]);
						}
					}else{
						starView.setBackgroundResource(R.drawable.ico_starry_little);
					}
					TranslateAnimation starMoveAnimation = new TranslateAnimation(startX, endX, startY, endY);
					starMoveAnimation.setDuration(2500);
					// The fade from 1 to 0.1 runs from 1800 to 2100 ms, before the 2500 ms move
					// ends. The set's true argument makes both parts share one interpolator.
					AlphaAnimation starAlphaAnimation = new AlphaAnimation(1f, 0.1f);
					starAlphaAnimation.setDuration(300);
					starAlphaAnimation.setStartOffset(1800);
					AnimationSet starAnimationSet = new AnimationSet(true);
					starAnimationSet.addAnimation(starMoveAnimation);
					starAnimationSet.addAnimation(starAlphaAnimation);
					starView.startAnimation(starAnimationSet);
					// Every star is added with a fixed 500 by 300 layout size, on top of any
					// earlier children.
					viewGroup.addView(starView, 500, 300);
					starAnimationSet.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
							
						}
						
						public void onAnimationRepeat(Animation animation) {
							
						}
						
						// Removal is handed to the Handler's UI_REMOVE_STAR case rather than done
						// inside the animation callback.
						public void onAnimationEnd(Animation animation) {
							Message message = mHandler.obtainMessage();
							message.obj= viewGroup;
							message.what = UI_REMOVE_STAR;
							mHandler.sendMessage(message);
						}
					});
				}
			}, i * 120 );
		}

	}
	/**
	 * Posts a single star 200 ms after the call, with the same geometry, fallback image and
	 * removal path as the counted version.
	 */
	public void starRain(final Context context,final ViewGroup viewGroup,final Bitmap bitmaps[]){
		mViewGroup = viewGroup;
		final int width = GlobalApplication.screenWidth;
		final int height = GlobalApplication.screenHeight;
		mHandler.postDelayed(new Runnable() {
			
			public void run() {
				 int startX = (int) (Math.random() * ( 1.5 * width) + width); 
		         int startY = (int) (Math.random() * (0.5 * height) + (-0.5 * height)); 
		         int endX = (int) (-0.1 * width); 
		         int endY = (int) (startY + 0.8 * height);   
		         
				final ImageView starView = new ImageView(context);
				if(bitmaps != null && bitmaps.length > 0){
					if(bitmaps[0] != null){
						starView.setImageBitmap(bitmaps[0]);
					}
				}else{
					starView.setBackgroundResource(R.drawable.ico_starry_little);
				}
				TranslateAnimation starMoveAnimation = new TranslateAnimation(startX, endX, startY, endY);
				starMoveAnimation.setDuration(2500);
				AlphaAnimation starAlphaAnimation = new AlphaAnimation(1f, 0.1f);
				starAlphaAnimation.setDuration(300);
				starAlphaAnimation.setStartOffset(1800);
				AnimationSet starAnimationSet = new AnimationSet(true);
				starAnimationSet.addAnimation(starMoveAnimation);
				starAnimationSet.addAnimation(starAlphaAnimation);
				starView.startAnimation(starAnimationSet);
				viewGroup.addView(starView, 500, 300);
				starAnimationSet.setAnimationListener(new Animation.AnimationListener() {

					public void onAnimationStart(Animation animation) {
						
					}
					
					public void onAnimationRepeat(Animation animation) {
						
					}
					
					public void onAnimationEnd(Animation animation) {
						Message message = mHandler.obtainMessage();
						message.obj= viewGroup;
						message.what = UI_REMOVE_STAR;
						mHandler.sendMessage(message);
					}
				});
			}
		}, 200 );
	
	}
	
	/**
	 * Scales the ring in first. When that ends, it shows the nickname and background and starts
	 * the background animation, and removal is timed from that second animation's start.
	 */
	public void setDiamondAimation(final Context context,final ViewGroup viewGroup,String nick,Bitmap[] bitmaps){
		mViewGroup = viewGroup;
		if(diamonView == null){
			diamonHolder = new DiamonHolder();
			diamonView = View.inflate(context, R.layout.animation_diamond, null);
			diamonHolder.iv_diamond_bg1 = (ImageView) diamonView.findViewById(R.id.iv_diamond_bg);
			diamonHolder.iv_diamond1 = (ImageView) diamonView.findViewById(R.id.iv_diamond);
			diamonHolder.tv_diamond_nick1 = (TextView) diamonView.findViewById(R.id.tv_diamond_nick);
			// Both bitmaps are applied only when at least two are given, and only on the first
			// inflation. Later calls keep the images from that first call.
			if(bitmaps != null && bitmaps.length > 1){
				if(bitmaps[1] != null){
					diamonHolder.iv_diamond_bg1.setImageBitmap(bitmaps[1]);
				}
				if(bitmaps[0] != null){
					diamonHolder.iv_diamond1.setImageBitmap(bitmaps[0]);
				}
			}
			diamonHolder.tv_diamond_nick1.setText(new StringBuilder().append(nick).append("送出钻戒").toString());
			diamonView.setTag(diamonHolder);
		}else{
			diamonHolder = (DiamonHolder) diamonView.getTag();
		}
		view = diamonView;
		// The cached view must have been removed by the earlier run's scheduled removal before
		// this call. Android's addView throws IllegalStateException for a child that still has a
		// parent.
		viewGroup.addView(view);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.diamond_scale);
		final Animation animation_bg = AnimationUtils.loadAnimation(context, R.anim.anim_diamond);
		
		diamonHolder.iv_diamond1.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			
			public void onAnimationStart(Animation arg0) {
				
			}
			
			
			public void onAnimationRepeat(Animation arg0) {
			
			}
			
			
			public void onAnimationEnd(Animation arg0) {
				// Clears the finished scale before showing the background, then starts the
				// background animation that leads to removal.
				diamonHolder.iv_diamond1.clearAnimation();
				diamonHolder.tv_diamond_nick1.setVisibility(View.VISIBLE);
				diamonHolder.iv_diamond_bg1.setVisibility(View.VISIBLE);
				diamonHolder.iv_diamond_bg1.startAnimation(animation_bg);
			}
		});
		
		animation_bg.setAnimationListener(new Animation.AnimationListener() {
			
			
			public void onAnimationStart(Animation arg0) {
				// Removal is scheduled 3000 ms after the background animation starts, independent
				// of when that animation ends.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						removeAndNotify(diamonView, 0);
					}
				}, 3000);
			}
			
			
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			
			public void onAnimationEnd(Animation arg0) {
				
			}
		});
	}
	private static class DiamonHolder {
		TextView tv_diamond_nick1;
		ImageView iv_diamond_bg1;
		ImageView iv_diamond1;
	}
	
	
	/**
	 * Balloon view is inflated once; its bitmaps are chosen only then. Each of the 12 balloons
	 * takes a random entry of bitmaps, or, with no bitmaps, a random one of three colours.
	 * The nickname, unlike the diamond's, is rewritten on every call.
	 */
	public void setBalloonAimation(final Context context,final ViewGroup viewGroup,String nick,Bitmap[] bitmaps,String presentName){
		mViewGroup = viewGroup;
		if(balloonView == null){
			balloonViewHolder = new BalloonViewHolder();
			balloonView = View.inflate(context, R.layout.animation_balloon, null);
			balloonViewHolder.iv_balloon1 = (ImageView) balloonView.findViewById(R.id.iv_balloon1);
			balloonViewHolder.iv_balloon2 = (ImageView) balloonView.findViewById(R.id.iv_balloon2);
			balloonViewHolder.iv_balloon3 = (ImageView) balloonView.findViewById(R.id.iv_balloon3);
			balloonViewHolder.iv_balloon4 = (ImageView) balloonView.findViewById(R.id.iv_balloon4);
			balloonViewHolder.iv_balloon5 = (ImageView) balloonView.findViewById(R.id.iv_balloon5);
			balloonViewHolder.iv_balloon6 = (ImageView) balloonView.findViewById(R.id.iv_balloon6);
			balloonViewHolder.iv_balloon7 = (ImageView) balloonView.findViewById(R.id.iv_balloon7);
			balloonViewHolder.iv_balloon8 = (ImageView) balloonView.findViewById(R.id.iv_balloon8);
			balloonViewHolder.iv_balloon9 = (ImageView) balloonView.findViewById(R.id.iv_balloon9);
			balloonViewHolder.iv_balloon10 = (ImageView) balloonView.findViewById(R.id.iv_balloon10);
			balloonViewHolder.iv_balloon11 = (ImageView) balloonView.findViewById(R.id.iv_balloon11);
			balloonViewHolder.iv_balloon12 = (ImageView) balloonView.findViewById(R.id.iv_balloon12);
			balloonViewHolder.tv_balloon_nick1 = (TextView) balloonView.findViewById(R.id.tv_balloon_nick);
			List<ImageView> balloonViews = new ArrayList<ImageView>();
			int [] color = {R.drawable.ico_balloon_blue,R.drawable.ico_balloon_green,R.drawable.ico_balloon_pink};
			balloonViews.add(balloonViewHolder.iv_balloon1);
			balloonViews.add(balloonViewHolder.iv_balloon2);
			balloonViews.add(balloonViewHolder.iv_balloon3);
			balloonViews.add(balloonViewHolder.iv_balloon4);
			balloonViews.add(balloonViewHolder.iv_balloon5);
			balloonViews.add(balloonViewHolder.iv_balloon6);
			balloonViews.add(balloonViewHolder.iv_balloon7);
			balloonViews.add(balloonViewHolder.iv_balloon8);
			balloonViews.add(balloonViewHolder.iv_balloon9);
			balloonViews.add(balloonViewHolder.iv_balloon10);
			balloonViews.add(balloonViewHolder.iv_balloon11);
			balloonViews.add(balloonViewHolder.iv_balloon12);
			if(bitmaps != null && bitmaps.length > 0){
				Bitmap bitmap = null;
				for(int i = 0;i < balloonViews.size();i++){
					bitmap = bitmaps[new Random().nextInt(bitmaps.length)];
					if(bitmap != null){
						balloonViews.get(i).setImageBitmap(bitmap);
					}
				}
			}else{
				for(int i = 0;i< balloonViews.size();i++){
					balloonViews.get(i).setBackgroundResource(color[(int)(Math.random()* (color.length))]);
				}
			}
			
			balloonView.setTag(balloonViewHolder);
		}else{
			balloonViewHolder = (BalloonViewHolder) balloonView.getTag();
		}
		balloonViewHolder.tv_balloon_nick1.setText(new StringBuilder().append(nick).append("送出了").append(presentName).toString());
		view = balloonView;
		viewGroup.addView(view);
		// Each of the 12 balloons gets its own animation resource, matched by number to balloon 1
		// through 12.
		Animation animation1 = AnimationUtils.loadAnimation(context, R.anim.diamond1_translate_scale);
		Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.diamond2_translate_scale);
		Animation animation3 = AnimationUtils.loadAnimation(context, R.anim.diamond3_translate_scale);
		Animation animation4 = AnimationUtils.loadAnimation(context, R.anim.diamond4_translate_scale);
		Animation animation5 = AnimationUtils.loadAnimation(context, R.anim.diamond5_translate_scale);
		Animation animation6 = AnimationUtils.loadAnimation(context, R.anim.diamond6_translate_scale);
		Animation animation7 = AnimationUtils.loadAnimation(context, R.anim.diamond7_translate_scale);
		Animation animation8 = AnimationUtils.loadAnimation(context, R.anim.diamond8_translate_scale);
		Animation animation9 = AnimationUtils.loadAnimation(context, R.anim.diamond9_translate_scale);
		Animation animation10 = AnimationUtils.loadAnimation(context, R.anim.diamond10_translate_scale);
		Animation animation11 = AnimationUtils.loadAnimation(context, R.anim.diamond11_translate_scale);
		Animation animation12 = AnimationUtils.loadAnimation(context, R.anim.diamond12_translate_scale);
		
		balloonViewHolder.iv_balloon1.startAnimation(animation1);
		balloonViewHolder.iv_balloon2.startAnimation(animation2);
		balloonViewHolder.iv_balloon3.startAnimation(animation3);
		balloonViewHolder.iv_balloon4.startAnimation(animation4);
		balloonViewHolder.iv_balloon5.startAnimation(animation5);
		balloonViewHolder.iv_balloon6.startAnimation(animation6);
		balloonViewHolder.iv_balloon7.startAnimation(animation7);
		balloonViewHolder.iv_balloon8.startAnimation(animation8);
		balloonViewHolder.iv_balloon9.startAnimation(animation9);
		balloonViewHolder.iv_balloon10.startAnimation(animation10);
		balloonViewHolder.iv_balloon11.startAnimation(animation11);
		balloonViewHolder.iv_balloon12.startAnimation(animation12);
		
		
		// Only balloon 4's animation has a listener. It both times the caption and triggers
		// removal of the whole balloon overlay when it ends.
		animation4.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation arg0) {
				// The caption is shown as balloon 4 starts and hidden by a UI_GONE_VIEW message
				// 1500 ms later, whatever that animation's length.
				balloonViewHolder.tv_balloon_nick1.setVisibility(View.VISIBLE);
				Message msg = Message.obtain();
				msg.obj = balloonViewHolder.tv_balloon_nick1;
				msg.what = AnimationSetUtils.UI_GONE_VIEW;
				mHandler.sendMessageDelayed(msg, 1500);
			}
			
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			public void onAnimationEnd(Animation arg0) {
				// Posted so the view is removed after the animation callback has returned, rather
				// than inside it.
				mHandler.post(new Runnable() {
					public void run() {
						removeAndNotify(balloonView, 0);
					}
				});
			}
		});
		
		
	}
	private static class BalloonViewHolder{
		TextView tv_balloon_nick1;
		ImageView iv_balloon1;
		ImageView iv_balloon2;

		ImageView iv_balloon3;

		ImageView iv_balloon4;

		ImageView iv_balloon5;

		ImageView iv_balloon6;

		ImageView iv_balloon7;

		ImageView iv_balloon8;

		ImageView iv_balloon9;

		ImageView iv_balloon10;

		ImageView iv_balloon11;
		ImageView iv_balloon12;
	}
	
	
	/**
	 * Firecracker view is inflated once. bitmaps[0], when present, replaces the image on
	 * every call.
	 */
	public void setFirecrackerAimation(final Context context,final ViewGroup viewGroup,Bitmap[] bitmaps){
		mViewGroup = viewGroup;
		ViewHolder holder;
		if(fuView == null){
			holder = new ViewHolder();
			fuView = View.inflate(context, R.layout.animation_firecracker, null);
			holder.iv = (ImageView) fuView.findViewById(R.id.iv_firecracker);
			fuView.setTag(holder);
		}else{
			holder = (ViewHolder) fuView.getTag();
		}
		// Applied on every call, so a new bitmap replaces the previous one. A null or empty array
		// keeps whatever image the view already had.
		if(bitmaps != null && bitmaps.length > 0){
			if(bitmaps[0] != null){
				holder.iv.setImageBitmap(bitmaps[0]);
			}
		}
		view = fuView;
		viewGroup.addView(view);
		Animation animation = AnimationUtils.loadAnimation(context, R.anim.firecracker_translate);
		holder.iv.startAnimation(animation);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			
			public void onAnimationStart(Animation arg0) {
				
			}
			
			
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			
			public void onAnimationEnd(Animation arg0) {
				// Same posted removal as the balloons, reporting state 0 when the group empties.
				mHandler.post(new Runnable() {
					public void run() {
						removeAndNotify(fuView, 0);
					}
				});
			}
		});
	}
	private static class ViewHolder {
		ImageView iv;
	}
	/**
	 * Blessing view is inflated once, and bitmaps[0] is reapplied each call.
	 */
	public void setBlessingAimation(Context context,final ViewGroup viewGroup,Bitmap[] bitmaps){
		mViewGroup = viewGroup;
		BlessViewHolder viewHolder ;
		if(blessView == null){
			viewHolder = new BlessViewHolder();
			blessView = View.inflate(context, R.layout.animation_blessing, null);
			viewHolder.iv = (ImageView) blessView.findViewById(R.id.iv_blessing);
			blessView.setTag(viewHolder);
		}else{
			viewHolder = (BlessViewHolder) blessView.getTag();
		}
		if(bitmaps != null && bitmaps.length > 0){
			if(bitmaps[0] != null){
				viewHolder.iv.setImageBitmap(bitmaps[0]);
			}
		}
		view = blessView;
		viewGroup.addView(blessView);
		// The animation and its listener are created on the first call only. The removal takes
		// the blessing view from whichever group currently holds it.
		if(blessAnim == null){
			blessAnim = AnimationUtils.loadAnimation(context, R.anim.blessing_rotate);
			blessAnim.setAnimationListener(new Animation.AnimationListener() {
				
				
				public void onAnimationStart(Animation arg0) {
					
				}
				
				
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				
				public void onAnimationEnd(Animation arg0) {
					mHandler.post(new Runnable() {
						public void run() {
							removeAndNotify(blessView, 0);
						}
					});
				}
				});
		}
		// The same Animation object is restarted on each call, so the listener attached on the
		// first call also handles every later run.
		viewHolder.iv.startAnimation(blessAnim);
	}
	private static class BlessViewHolder {
		ImageView iv;
	}
	
	public void setCarAnimation(Context context,final ViewGroup viewGroup,String nick,Bitmap[] bitmaps){
		mViewGroup = viewGroup;
		if(carView == null){
			carHolder = new CarHolder();
			carView = View.inflate(context, R.layout.animation_car, null);
			carHolder.iv_small_car1 = (ImageView) carView.findViewById(R.id.iv_small_car);
			carHolder.iv_floor1 = (ImageView) carView.findViewById(R.id.iv_floor);
			carHolder.iv_light1 = (ImageView) carView.findViewById(R.id.iv_light);
			carHolder.iv_big_car1 = (ImageView) carView.findViewById(R.id.iv_big_car);
			carHolder.tv_car_nick1 = (TextView) carView.findViewById(R.id.tv_car_nick);
			carView.setTag(carHolder);
		}else{
			carHolder = (CarHolder) carView.getTag();
		}
		// Bitmaps are applied only when at least four are given: index 0 small car, 1 big car, 2
		// floor, 3 light. Null entries keep the current image.
		if(bitmaps != null && bitmaps.length > 3){
			if(bitmaps[0] != null){
				carHolder.iv_small_car1.setImageBitmap(bitmaps[0]);
			}
			if(bitmaps[1] != null){
				carHolder.iv_big_car1.setImageBitmap(bitmaps[1]);
			}
			if(bitmaps[2] != null){
				carHolder.iv_floor1.setImageBitmap(bitmaps[2]);
			}
			if(bitmaps[3] != null){
				carHolder.iv_light1.setImageBitmap(bitmaps[3]);
			}
		}
		// Rewritten on each call; the fixed phrase is placed on a second line after the nickname.
		carHolder.tv_car_nick1.setText(new StringBuilder().append(nick).append("\n送出了劳斯莱斯").toString());
		view = carView;
		viewGroup.addView(carView);
		final Animation animation = AnimationUtils.loadAnimation(context, R.anim.car_translate);
		final Animation animation2 = AnimationUtils.loadAnimation(context, R.anim.car_translate2);
		final Animation animation3 = AnimationUtils.loadAnimation(context, R.anim.car_alpha);
		final Animation animation4 = AnimationUtils.loadAnimation(context, R.anim.car_alpha2);
		Animation animation5 = AnimationUtils.loadAnimation(context, R.anim.car_alpha3);
		// The previous run hid the small car when its animation ended, so it is shown again before
		// restarting.
		carHolder.iv_small_car1.setVisibility(View.VISIBLE);
		carHolder.iv_small_car1.startAnimation(animation);
		// The floor starts its first animation together with the small car. When the big car
		// starts, that first floor animation is cleared and replaced.
		carHolder.iv_floor1.startAnimation(animation5);
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			
			public void onAnimationStart(Animation arg0) {
			}
			
			
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			
			public void onAnimationEnd(Animation arg0) {
				// Swaps the small car for the big car and schedules the light to appear 2000 ms
				// later through UI_ADD_VIEW.
				carHolder.iv_small_car1.setVisibility(View.GONE);
				carHolder.iv_big_car1.startAnimation(animation2);
				
				Message msg = Message.obtain();
				msg.obj = carHolder.iv_light1;
				msg.what = AnimationSetUtils.UI_ADD_VIEW;
				mHandler.sendMessageDelayed(msg, 2000);
			}
		});
		
		animation2.setAnimationListener(new Animation.AnimationListener() {
			
			
			public void onAnimationStart(Animation arg0) {
				// Clears the floor's first animation before starting its second one. The nickname
				// appears 2000 ms after this start and disappears 5500 ms after it.
				carHolder.iv_floor1.clearAnimation();
				carHolder.iv_floor1.startAnimation(animation3);
				carHolder.iv_light1.startAnimation(animation4);
				
				Message msg = Message.obtain();
				msg.obj = carHolder.tv_car_nick1;
				msg.what = AnimationSetUtils.UI_VISIBLE_VIEW;
				mHandler.sendMessageDelayed(msg, 2000);
				
				Message msg2 = Message.obtain();
				msg2.obj = carHolder.tv_car_nick1;
				msg2.what = AnimationSetUtils.UI_GONE_VIEW;
				mHandler.sendMessageDelayed(msg2,5500);
			}
			
			
			public void onAnimationRepeat(Animation arg0) {
				
			}
			
			
			public void onAnimationEnd(Animation arg0) {
				// Removal comes 1000 ms after the big car's animation ends and reports state 0.
				mHandler.postDelayed(new Runnable() {
					public void run() {
						removeAndNotify(carView, 0);
					}
				}, 1000);
				
			}
		});
	}
	
	private static class CarHolder {
		ImageView iv_small_car1;
		ImageView iv_floor1;
		ImageView iv_light1;
		ImageView iv_big_car1;
		TextView tv_car_nick1;
	}

	public onAnimationEndLisner getAnimationEndLisner() {
		return mAnimationEndLisner;
	}

	public void setAnimationEndLisner(onAnimationEndLisner mAnimationEndLisner) {
		this.mAnimationEndLisner = mAnimationEndLisner;
	}
	
	/**
	 * Receives 1 only from the flower overlay and 0 from every other removal in this class.
	 */
	public interface onAnimationEndLisner {
		public void onEnd(int state);
	}

	
	/**
	 * Shows a tips panel and 40 falling images. That is 41 added children, each matched by one
	 * removal of that same child, so the end listener fires once all are gone.
	 */
	public void startSnowAnimation(final Context context,
			final ViewGroup viewGroup, final Bitmap[] bitmaps, String who,
			String tips, String color) {
		mViewGroup = viewGroup;
		// Shared by all 40 images of this call. It holds how many have started but not yet ended,
		// and createPath reads it.
		final AtomicInteger counter = new AtomicInteger(0);
		final View viewtips = View.inflate(context,
				R.layout.animation_flower_1314, null);
		View ll_sender = viewtips.findViewById(R.id.ll_sender);
		// Recolours the sender panel's background only when color passes Utils.isRGB. Otherwise
		// the layout's own colour stays.
		GradientDrawable myGrad = (GradientDrawable) ll_sender.getBackground();
		if (Utils.isRGB(color)) {
			myGrad.setColor(Color.parseColor(color));
		}

		TextView tv_who = (TextView) viewtips.findViewById(R.id.tv_who);
		TextView tv_present = (TextView) viewtips
				.findViewById(R.id.tv_present);
		tv_who.setText(new StringBuilder().append(who).toString());
		tv_present.setText("送出了" + tips);

		// The tips panel is added 1000 ms after the call, fades in over 300 ms, and is removed
		// 6000 ms later, 7000 ms after the call.
		mHandler.postDelayed(new Runnable() {
			
			
			
			public void run() {
				viewGroup.addView(viewtips,
						ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT);
				viewtips.startAnimation(AnimationUtils.loadAnimation(context, R.anim.alpha_show_300));
				mHandler.postDelayed(new Runnable() {
					
					
					
					public void run() {
						removeAndNotify(viewtips, 0);
					}
				}, 6000);
							
			}
		}, 1000);
		
		
		// Posts 40 images at 0, 150, … 5850 ms. With 4500 ms each, the last one finishes about
		// 10350 ms after the call.
		for (int x = 0; x < 40; x++) {

			mHandler.postDelayed(new Runnable() {

				
				
				public void run() {
					final ImageView iv = new ImageView(context);
					// Draws 0 to 79, so each image is a square of 60 to 139 px.
					int x = mRandom.nextInt(80);
					
					iv.setLayoutParams(new ViewGroup.LayoutParams(x+60,x+60));
					
					// Each image takes a random entry of bitmaps. A null entry, or no bitmaps at
					// all, leaves the image empty but still animated and removed.
					if (bitmaps != null && bitmaps.length > 0) {
						Bitmap bitmap = bitmaps[mRandom.nextInt(bitmaps.length)];
						if (bitmap != null) {
							iv.setImageBitmap(bitmap);
						}
					}				
					FloatAnimation anim;
					// The path is built when the runnable runs, using the current in-flight count.
					// Images created while many others are falling get a longer drop.
					anim = new FloatAnimation(createPath(counter, viewGroup, 2),
							540, viewGroup, iv);

					anim.setDuration(4500); // 降雪速度
					anim.setFillAfter(true);
					anim.setInterpolator(new LinearInterpolator());
					anim.setAnimationListener(new Animation.AnimationListener() {

						public void onAnimationStart(Animation animation) {
							// Counts up on start and down on end, keeping the counter equal to the
							// images currently animating.
							counter.incrementAndGet();
						}

						
						public void onAnimationRepeat(Animation animation) {
						}

						
						public void onAnimationEnd(Animation animation) {
							counter.decrementAndGet();
							mHandler.post(new Runnable() {
								public void run() {
									removeAndNotify(iv, 0);
								}
							});
						}
					});
					anim.setInterpolator(new LinearInterpolator());
					viewGroup.addView(iv);
					iv.startAnimation(anim);
				}
			}, x * 150); // 降雪密度
		}

	}
	
	/**
	 * Builds a two-segment cubic path from y = −30 down past the view's bottom. Example: view
	 * height 1000, factor 2, random 10, counter 3 gives y1 = 40 + 10 + 45 = 95 and bezierFactory
	 * 47. It then gives y0 = 1030, the midpoint y = 1077 and the end y = 1125.
	 */
	public Path createPath(AtomicInteger counter, View view, int factor) {

		Random r = mRandom;
		int initY = -30;
		int initX;
		int xRand;
		int xPointFactor;

		// 初始化X轴位置
		initX = r.nextInt(GlobalApplication.screenHeight);
		xRand = 200;
		xPointFactor = 0;

		// 设置初始动点
		int animLength = 20;
		int animLengthRand = 20;
		int bezierFactor = 2;
		Path path = new Path();
		path.moveTo(initX, initY);
		// x0 ends in 200 to 399 after the +200 below, and x1 stays in 0 to 199, so the path swings
		// right and then back left.
		int x0 = r.nextInt(xRand);
		int x1 = r.nextInt(xRand);
		// Subtracting the negative start puts y0 30 px below the view's current height. A view not
		// yet laid out has height 0, giving y0 = 30.
		int y0 = view.getHeight() - initY;
		// The base drop of 20 * factor plus 0 to 19 grows by 15 px for every image already in
		// flight.
		int y1 = (animLength * factor + r.nextInt(animLengthRand))
				+ (15 * counter.intValue());
		int bezierFactory = y1 / bezierFactor;
		x0 += 200;
		x1 += xPointFactor;
		int y2 = y0 + y1;
		// The integer division y1 / 2 truncates. With 95, the midpoint sits 47 below y0 while the
		// end sits the full 95 below.
		y1 = y0 + y1 / 2;

		// 贝塞尔三次曲线转向
		path.cubicTo(initX, y0 - bezierFactory, x0, y1 + bezierFactory, x0, y1);
		path.moveTo(x0, y1);
		path.cubicTo(x0, y1 - bezierFactory, x1, y2 + bezierFactory, x1, y2);

		return path;
	}

	/**
	 * Removes the child from whatever parent holds it now, not from the group passed to the
	 * animation method.
	 */
	private void removeAndNotify(View child, int state) {
		ViewGroup group = (ViewGroup) child.getParent();
		// A view with no parent, for example one already removed, is skipped and produces no
		// notification.
		if (group == null) {
			return;
		}
		group.removeView(child);
		// Notifies only when this removal empties the group, so the listener fires once per time
		// the group becomes empty.
		if (group.getChildCount() == 0 && mAnimationEndLisner != null) {
			mAnimationEndLisner.onEnd(state);
		}
	}
}

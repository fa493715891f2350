/*
 * Shows one content view at a time inside a parent ViewGroup and hides, restores or closes it with
 * optional animations. Subclasses inflate their layout and pass it to setContentView after the
 * super constructor. show() calls close() on the instances in the shared static list, registers
 * itself and posts ADD_VIEW. close() runs the optional close animation, notifies closeLisener,
 * posts REMOVE_VIEW and leaves the list. hide() posts HIDE, which toggles between shrinking the
 * view away and growing it back around the centre of the view given to setAnimView; every add,
 * remove and hide step runs through mHandler.
 */
package com.obsazo.interaction.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.obsazo.android.R;
import com.obsazo.animation.MyAnimation;

import java.util.ArrayList;

import mobi.melviria.common.util.Logggz;

/**
 * 互动视图  用于加载各个互动视图
 */
public class BaseInteractionView {
	
	private static final int ADD_VIEW=0;
	private static final int REMOVE_VIEW=1;
	public static final int HIDE=2;
	
	protected ViewGroup mParent;
	/**
	 * Shared by every instance; an entry stays here from show() until its close finishes, which is
	 * how show() finds the views it must close first.
	 */
	public static ArrayList<BaseInteractionView> mList=new ArrayList<BaseInteractionView>();
	protected View mContentView=null;
	private View mAnimView=null;
	/**
	 * True from show() until close() completes; hiding does not clear it, so a hidden view can
	 * still be closed or shown again.
	 */
	private boolean isAdd=false;
	private boolean needShowAnim=false;
	private Animation showAnimation=null,closeAnimation=null;
	private onHide onHide=null;
	/**
	 * Flipped only inside the delayed HIDE callbacks, 500 ms after the animation starts, so a
	 * second hide() sent sooner still sees the old value.
	 */
	private boolean isHide=false;
	public onHideFinish mOnHideFinish=null;
	private closeLisener closeLisener=null;
	private Context mContext;
	private Handler mHandler;
	
	/**常规构造方法，通过一个父控件来显示view，需要通过setContentView方法用来设置view的内容
	 * @param context
	 * @param parent
	 */
	public BaseInteractionView(Context context,ViewGroup parent)
	{
		mParent=parent;
		this.mContext=context;
		oncreate();
		// Handler() without a Looper binds to the creating thread's looper, so these messages run
		// on that thread; the view calls below need it to be the UI thread.
		this.mHandler=new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case ADD_VIEW:
					// Both sizes are MATCH_PARENT, so the content fills the parent.
					mParent.addView(mContentView, FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
					break;
				case REMOVE_VIEW:
					mParent.removeView(mContentView);
					break;
				case HIDE:
					// A view never shown, or already closed, ignores HIDE.
					if(mParent==null||mContentView==null||!isAdd)
						return;
					if(mAnimView!=null)//如果有动画view，则使用动画
					{
						Animation anim;
						if(isHide)//如果已经隐藏了
						{//展示
							mParent.addView(mContentView);//先添加进去
							// The pivot is the anim view's centre in parent coordinates, e.g.
							// x=100 and width 40 give 120.
							anim = MyAnimation.getInteractionShowAnimation(mContext, 
									mAnimView.getX()+mAnimView.getWidth()/2, mAnimView.getY()+mAnimView.getHeight()/2, 500);
							mContentView.startAnimation(anim);
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									isHide=false;
									//执行结束
									if(mOnHideFinish!=null)
										mOnHideFinish.hideFinish();
								}
							}, 500);
						}
						else
						{//隐藏
							anim = MyAnimation.getInteractionCloseAnimation(mContext,
									mAnimView.getX()+mAnimView.getWidth()/2,  mAnimView.getY()+mAnimView.getHeight()/2, 500);
							mContentView.startAnimation(anim);
							// Removal waits for the 500 ms timer, matching the animation length
							// passed above, so the close animation is seen before the view leaves
							// the parent.
							new Handler().postDelayed(new Runnable() {
								
								@Override
								public void run() {
									isHide=true;
									//执行结束
									if(mOnHideFinish!=null)
										mOnHideFinish.hideFinish();
									mParent.removeView(mContentView);//在这往移除view
								}
							}, 500);
						}
						
					}
					else//没有动画view，只加载退出动画
					{

						Animation anim;
						if(mAnimView==null)
						{
							anim= AnimationUtils.loadAnimation(mContext, R.anim.interaction_dialog_exit);
						}
					}
					break;
				}
			}
			
		};
	}
	public void setContentView(View view)
	{
		mContentView=view;
	}

	private void oncreate() {
		
	}
	public void setAnimView(View animView)
	{
		this.mAnimView=animView;
	}

	public onHide getOnHide() {
		return onHide;
	}

	public void setOnHide(onHide onHide) {
		this.onHide = onHide;
	}
	
	public interface onHide
	{
		public void hide();
	}

	public void show()
	{
		// Without content, or while already shown, show() does nothing.
		if(mContentView==null||isAdd)
			return;
		// Earlier shown instances are asked to close before this one is registered.
		for (int x = 0; x < mList.size(); x++) 
			mList.get(x).close();
		mList.add(this);
		// isAdd is set right away, so further show() calls return early.
		mHandler.sendEmptyMessage(ADD_VIEW);
		isAdd=true;
		// The show animation starts at once on the content view, while the addView itself is still
		// queued on mHandler.
		if(showAnimation!=null)
			mContentView.startAnimation(showAnimation);
	}
	public void close()
	{
		if(mParent==null||mContentView==null||!isAdd)
			return;
		// With an animation the cleanup waits for onAnimationEnd and isAdd stays true until then,
		// so show() keeps returning early during the animation.
		if(closeAnimation!=null)//需要执行动画
		{
			// The listener is set again on each close(), replacing any earlier one on the
			// Animation passed to setCloseAnimation.
			closeAnimation.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					Logggz.d("interaction","anim结束");
					//动画结束。。。执行清理操作
					if(closeLisener!=null)
					{
						Logggz.d("interaction", "closeLisener.close()");
						closeLisener.close();
					}

					// Removal goes through mHandler, so it runs on the handler's thread after the
					// listener has been notified.
					mHandler.sendEmptyMessage(REMOVE_VIEW);
					mList.remove(BaseInteractionView.this);
					isAdd=false;
				}
			});
			mContentView.startAnimation(closeAnimation);//开始动画
		}
		else//不需要执行动画
		{
			if(closeLisener!=null)
			{
				Logggz.d("interaction", "closeLisener.close()");
				closeLisener.close();
			}
			mHandler.sendEmptyMessage(REMOVE_VIEW);
			mList.remove(this);
			isAdd=false;
		}
		
	}
	public interface closeLisener
	{
		public void close();
	}
	
	public void setCloseLisener(closeLisener closeLisener) {
		this.closeLisener = closeLisener;
	}
	public boolean isHide() {
		return isHide;
	}
	/**执行隐藏方法 */
	public void hide()
	{
		mHandler.sendEmptyMessage(HIDE);//发送一个消息，执行隐藏
	}
	/**有隐藏结束事件的hide方法 */
	public void hide(onHideFinish hideFinish)
	{
		// The callback stays stored after this call, so later plain hide() calls also invoke it.
		mOnHideFinish=hideFinish;
		mHandler.sendEmptyMessage(HIDE);
	}
	public interface onHideFinish
	{
		/**当隐藏方法执行完毕时 */
		public void hideFinish();
	}
	
	public void setShowAnimation(Animation showAnimation) {
		this.showAnimation = showAnimation;
	}
	public void setCloseAnimation(Animation closeAnimation) {
		this.closeAnimation = closeAnimation;
	}
	
	
}

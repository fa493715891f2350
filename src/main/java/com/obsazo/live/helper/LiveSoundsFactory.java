/*
 * Sound effects for the live quiz. The static initializer loads twenty raw resources into a
 * SoundPool and records resource id to sound id in mSoundMap. play and the clock methods create a
 * MediaPlayer per call instead. One static mMediaPlayer is shared by play and playClock, and
 * mPlayClockCurrentSoundResId records which clock sound is looping so repeat requests for it are
 * ignored.
 */
package com.obsazo.live.helper;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;

import com.obsazo.GlobalApplication;
import com.obsazo.android.R;

import java.util.HashMap;

/**
 * 在线答题用音效资源
 * */
public class LiveSoundsFactory {
    
    @SuppressLint("UseSparseArrays")
	private static HashMap<Integer, Integer> mSoundMap = new HashMap<Integer, Integer>();
    private static SoundPool mSoundPool = new SoundPool(2, // streams 同时播放的流的最大数量  
                                         AudioManager.STREAM_SYSTEM,// 音频流类型  
                                         5);// 采样质量   
    /**
     * 加载声音
     * @param soundResourceId R.raw.name 
     */
    private static int resId2SoundID(int soundResourceId){
        // Runs during static initialization, so the class can only load once the GlobalApplication
        // instance exists.
        Context context = GlobalApplication.getInstance().getApplicationContext();
        // SoundPool.load returns the sound id at once and decodes in the background, with priority
        // 1.
        return mSoundPool.load(context, soundResourceId, 1);   
    }
    /**将所有音频资源预加载到SoundPool中*/
    static{
        // Keys are raw resource ids and values are the SoundPool ids returned by load.
        mSoundMap.put(R.raw.live01_task_show, resId2SoundID(R.raw.live01_task_show));
        mSoundMap.put(R.raw.live02_countdown_green_yellow, resId2SoundID(R.raw.live02_countdown_green_yellow));
        mSoundMap.put(R.raw.live03_countdown_red, resId2SoundID(R.raw.live03_countdown_red));
        mSoundMap.put(R.raw.live04_countdown_end, resId2SoundID(R.raw.live04_countdown_end));
        mSoundMap.put(R.raw.live05_click, resId2SoundID(R.raw.live05_click));
        mSoundMap.put(R.raw.live06_voting_result, resId2SoundID(R.raw.live06_voting_result));
        mSoundMap.put(R.raw.live07_right, resId2SoundID(R.raw.live07_right));
        mSoundMap.put(R.raw.live08_wrong, resId2SoundID(R.raw.live08_wrong));
        mSoundMap.put(R.raw.live09_timeout, resId2SoundID(R.raw.live09_timeout));
        mSoundMap.put(R.raw.live10_score_plus, resId2SoundID(R.raw.live10_score_plus));
        mSoundMap.put(R.raw.live11_combo_3, resId2SoundID(R.raw.live11_combo_3));
        mSoundMap.put(R.raw.live12_combo_5, resId2SoundID(R.raw.live12_combo_5));
        mSoundMap.put(R.raw.live13_score_list, resId2SoundID(R.raw.live13_score_list));
        mSoundMap.put(R.raw.live14_open_store, resId2SoundID(R.raw.live14_open_store));
        mSoundMap.put(R.raw.live15_charge_success, resId2SoundID(R.raw.live15_charge_success));
        mSoundMap.put(R.raw.live16_hp_tips, resId2SoundID(R.raw.live16_hp_tips));
        mSoundMap.put(R.raw.live17_raise, resId2SoundID(R.raw.live17_raise));
        mSoundMap.put(R.raw.live18_flower, resId2SoundID(R.raw.live18_flower));
        mSoundMap.put(R.raw.live19_freeze, resId2SoundID(R.raw.live19_freeze));
        mSoundMap.put(R.raw.live20_unfreeze, resId2SoundID(R.raw.live20_unfreeze));
    }

    private static MediaPlayer mMediaPlayer;
    /**
     * Starts at 0 and is set to -1 by stopClock; a positive value means a clock loop is active.
     */
    private static int mPlayClockCurrentSoundResId;
    public static void play(int resid){
        Context context = GlobalApplication.getInstance().getApplicationContext();
        // Stops and releases any current player, clock or earlier sound, and resets the clock id,
        // so a later playClock always starts fresh.
        stopClock();
        mMediaPlayer = MediaPlayer.create(context, resid);
        mMediaPlayer.start();
    }
    
    public static void playClockGreen(Context context){
        playClock(context,R.raw.live02_countdown_green_yellow);
    }
    public static void playClockYellow(Context context){
        // Yellow uses the same resource as green, so moving from green to yellow leaves the
        // running loop untouched.
        playClock(context,R.raw.live02_countdown_green_yellow);
    }
    public static void playClockRed(Context context){
        playClock(context,R.raw.live03_countdown_red);
    }
    
    public static void stopClock(){
		// Only resets the clock id when a player exists; with no player the id keeps its previous
		// value.
		if(mMediaPlayer != null){
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
			mPlayClockCurrentSoundResId=-1;
		}
    }

    /** 循环播放倒计时音效,同一音效已在播放时不重复启动 */
    private static void playClock(Context context,int resid){
        // Asking for the sound that is already looping does nothing, so calling this every tick
        // does not restart it.
        if(mPlayClockCurrentSoundResId!=resid){
            // Only a looping clock is replaced; a sound from play() keeps playing over the clock.
            if(mPlayClockCurrentSoundResId>0){
                stopClock();
            }
            mPlayClockCurrentSoundResId = resid;
            mMediaPlayer = MediaPlayer.create(context, resid);
            mMediaPlayer.start();
            // Restarting the player in the field each time the sound ends makes the clock loop
            // until stopClock or play releases it.
            mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if(mMediaPlayer!=null){
                        mMediaPlayer.start();
                    }
                }
            });
        }
    }

}

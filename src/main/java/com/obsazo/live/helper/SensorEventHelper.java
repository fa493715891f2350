/*
 * Turns accelerometer readings into a movement record and a 0–100 score for one bound task, and
 * nudges the media volume on each reading. onResume registers the listener, and onPause or onStop
 * removes it. Readings count only while the bound task has type id 1111111 and is in the
 * TASK_TIME_PERIOD_DOINGS_STARTED period at the corrected socket time. Each counted reading
 * appends a 1 (moving) or 0 (still) to a list. getAverageValueScore reads that list, and setTask
 * clears it.
 */
package com.obsazo.live.helper;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.util.Log;

import com.obsazo.live.ui.model.LiveTask;
import com.obsazo.live.websocket.MelviRiaWebSocketClient;

import java.util.ArrayList;
import java.util.List;

public class SensorEventHelper {
    private static String tag = SensorEventHelper.class.getName();
    static boolean isdebug = false;

    private SensorManager mSensorManager;//传感器管理

    private AudioManager mAudioManager;//音量调节

    private LiveTask mWsTask;//当前任务
    /**
     * Holds one entry per counted reading, 1 for movement and 0 for still. It is cleared whenever
     * setTask changes the task.
     */
    private List<Integer> mSensorValueList = new ArrayList();


    //构造
    public SensorEventHelper(Context c){
        if (isdebug) Log.e(tag,"SensorEventHelper");

        mSensorManager = (SensorManager) c.getSystemService(Context.SENSOR_SERVICE);
        mAudioManager =((AudioManager) c.getSystemService(Context.AUDIO_SERVICE));
    }

    //初始化传感器方法
    public void onResume(Context c) {
        if (isdebug) Log.e(tag,"onResume");

        mSensorManager.registerListener(mSensorEventListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void onPause(Context c) {
        if (isdebug) Log.e(tag,"onPause");

        mSensorManager.unregisterListener(mSensorEventListener);
    }

    //释放传感器方法
    public void onStop(Context c) {
        if (isdebug) Log.e(tag,"onStop");

        mSensorManager.unregisterListener(mSensorEventListener);
    }

    public int getAverageValueScore(){
        if (isdebug) Log.e(tag,"getAverageValueScore");

        int v = 0;

        if(mSensorValueList.size()>0){
            int sum = 0;
            for (int i = 0; i < mSensorValueList.size(); i++) {
                sum += mSensorValueList.get(i);
            }
            // Gives the share of moving readings as a percentage, truncated. For example, 3 ones
            // in 4 entries gives 3*1.0/4*100 = 75. The 1.0 avoids integer division, which would
            // give 0 here. An empty list skips this and returns 0.
            v = (int)(sum*1.0/mSensorValueList.size()*100);
        }

        return v;
    }
    //绑定考试
    public void setTask(LiveTask t){
        if (isdebug) Log.e(tag, "setTask");

        // Does nothing only when the old and new task are both null. Any other call, including
        // clearing the task with null, resets the list so scores from different tasks do not mix.
        if (mWsTask != null || t != null) {
            mWsTask = t;
            mSensorValueList.clear();
        }
    }

    /**
     * The same listener instance is passed to register and unregister, which is what lets
     * unregisterListener match and remove it.
     */
    private SensorEventListener mSensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {


            // Any reading outside this task type and the started period is dropped. Nothing is
            // recorded and the volume is left alone.
            if(mWsTask != null && mWsTask.getTask_type_id() == 1111111){
                if(mWsTask.getCurrentTaskTimePeriod(MelviRiaWebSocketClient.getTimestampCorrected())==LiveTask.TASK_TIME_PERIOD_DOINGS_STARTED
                        ){
                    int sensorType = event.sensor.getType();
                    float[] values = event.values;

                    if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                        float x = values[0];
                        float y = values[1];
                        float z = values[2];

                        //移动的时候X Y Z的变化数值
                        if(Math.abs(x)>10||Math.abs(values[1])>10||Math.abs(values[2])>10){
                            mSensorValueList.add(1);
                            // Raises the volume two steps for a moving reading but lowers it only
                            // one step for a still one. One moving and one still reading therefore
                            // net one step up. The flag 0 shows no volume UI.
                            mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE,0);
                            mAudioManager.adjustVolume(AudioManager.ADJUST_RAISE,0);
                        }
                        else {
                            mAudioManager.adjustVolume(AudioManager.ADJUST_LOWER,0);
                            mSensorValueList.add(0);
                        }


                    }
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };






}

/*
 * Sorts the device's current connectivity into one of the NetworkStateEnum int codes.
 * getCurrentNetworkState first checks for an active, available network, then whether that network
 * is good enough: connected Wi-Fi always is, while a mobile connection whose network class is 1 is
 * not. The enum maps between the int codes and its constants, and the listener interface carries a
 * changed state as an enum.
 */
package mobi.melviria.common.net.socket;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import mobi.melviria.common.net.TelephonyManagerUtil;

/**
 * 网络状态检查
 */
public class MelviRiaNetworkState {
	
	/**
	 * 最小的网络平均速度
	 */
	public static final int MIN_SPEED = 120;
	
	private boolean mIsComplete;
	
	public MelviRiaNetworkState() {
	}
	
	/**
	 * 获取当前网络状态
	 * @return MelviriaNetworkState.NetworkStateEnum.***_VALUE
	 */
	public int getCurrentNetworkState(final Context context){
		// With no usable network the result is 0; a network that is available but not smooth gives
		// 2; otherwise the result is 3. Code 1 is never returned here.
		if(!isEnabled(context)){
			return MelviRiaNetworkState.NetworkStateEnum._000_VALUE;
		}else if(!isTsmooth(context)){
			return MelviRiaNetworkState.NetworkStateEnum._011_VALUE;
		}else{
			return MelviRiaNetworkState.NetworkStateEnum._111_VALUE;
		}
	}
	
	/**
	 * 判断是否可用
	 */
	private boolean isEnabled(final Context context){
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo networkinfo = cm.getActiveNetworkInfo();
    	if(networkinfo == null || !networkinfo.isAvailable()){
    		return false;
    	}
    	return true;
	}
	
	/**
	 * 判断是否够用
	 */
	private boolean isTsmooth(final Context context) {
		final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo networkinfo = cm.getActiveNetworkInfo();
    	if(networkinfo == null || !networkinfo.isAvailable()){
    		return false;
    	}
    	
    	// Connected Wi-Fi is enough on its own, whatever the mobile network class is.
    	final NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	final NetworkInfo.State stateWIFI = wifiInfo != null ? wifiInfo.getState() : null;
    	if (stateWIFI != null && stateWIFI == NetworkInfo.State.CONNECTED) {
    		return true;
    	}
    	
    	switch(TelephonyManagerUtil.getNetworkClass(context)){
    	// 2G网络
    	case 1:
    		return false;
    	default:
    		return true;
    	}
	}
	
	/**
	 * 网络状态信息
	 */
	public static enum NetworkStateEnum {
		_000(0),
		_001(1),
		_011(2),
		_111(3),
		;
		private final int value;
	    private final int index;
	    
	    public final static int _000_VALUE = 0;
	    public final static int _001_VALUE = 1;
	    public final static int _011_VALUE = 2;
	    public final static int _111_VALUE = 3;

	    public final int getNumber() { return value; }

	    /**
	     * This overloads the enum's built-in valueOf(String) for int codes; any code outside 0 to
	     * 3 returns null.
	     */
	    public static NetworkStateEnum valueOf(int value) {
	        switch (value) {
				case 0: return _000;
				case 1: return _001;
				case 2: return _011;
				case 3: return _111;
				default: return null;
	        }
	    }
	    
	    /**
	     * The one constructor argument sets both value and index, so getNumber returns the same
	     * code as the matching _VALUE constant.
	     */
	    NetworkStateEnum(int index) {
	        this.index = index;
	        this.value = index;
	    }

	}
	
	/**
	 * 网络状态改变事件
	 */
	public static interface OnNetworkStateChangedListener {
		void onChanged(NetworkStateEnum current);
	}
}

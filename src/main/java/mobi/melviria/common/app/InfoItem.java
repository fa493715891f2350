/*
 * Takes a one-time snapshot of build, telephony, Wi-Fi, uptime and kernel details in the
 * constructor, reading from Build, TelephonyManager, WifiManager, SystemClock and /proc/version.
 * Values are read eagerly and never refreshed. Most fields are private with no getters, while the
 * device ID, SIM serial and MAC address are public, and InfoItemThinner reads the device ID
 * directly.
 */
package mobi.melviria.common.app;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class InfoItem {
	private String deviceSoftwareVersion;
	private String buidVersionRelease;
	private String buidModel;
	private String buidDisplay;
	private String line1Number;
	private String networkCountryIso;
	private String networkOperator;
	private String networkOperatorName;
	private int networkType;
	private int phoneType;
	private String simCountryIso;
	private String simOperator;
	private String simOperatorName;
	private String subscriberId;
	private String voiceMailNumber;
	public String simSerialNumber;
	public String deviceId;
	private long elapsedRealtime;
	private int simState;
	public String macAddress;
	private String version;

	/**
	 * The Context must reach the telephony and Wi-Fi services; the identifier getters need
	 * phone-state permission and throw SecurityException without it.
	 */
	public InfoItem(Context context) {
		buidVersionRelease = Build.VERSION.RELEASE;
		buidModel = Build.MODEL;
		buidDisplay = Build.DISPLAY;

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		deviceSoftwareVersion = tm.getDeviceSoftwareVersion();
		line1Number = tm.getLine1Number();
		networkCountryIso = tm.getNetworkCountryIso();
		networkOperator = tm.getNetworkOperator();
		networkOperatorName = tm.getNetworkOperatorName();
		networkType = tm.getNetworkType();
		phoneType = tm.getPhoneType();
		simCountryIso = tm.getSimCountryIso();
		simOperator = tm.getSimOperator();
		simOperatorName = tm.getSimOperatorName();
		simSerialNumber = tm.getSimSerialNumber();
		simState = tm.getSimState();
		subscriberId = tm.getSubscriberId();
		voiceMailNumber = tm.getVoiceMailNumber();

		// Milliseconds since boot, including deep sleep, as of construction.
		elapsedRealtime = SystemClock.elapsedRealtime();
		macAddress = getMacAddress(context);
		version = getVersion();

	}

	/**
	 * Returns the MAC address from the current Wi-Fi connection info; when the platform reports
	 * none, the null is passed straight through.
	 */
	public String getMacAddress(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo;
		wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo.getMacAddress() != null) {
			return wifiInfo.getMacAddress();
		} else {
			return null;
		}
	}

	// /proc/version file has only one line
	public String getVersion() {
		// Stays null if opening or reading fails, because the IOException is swallowed; an empty
		// file also yields null from readLine.
		String version = null;
		String path = "/proc/version";

		try {
			FileReader fileReader = new FileReader(path);
			BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
			version = bufferedReader.readLine();
			bufferedReader.close();
		} catch (IOException e) {
		}
		return version;
	}

}

/*
 * Keeps only the device ID, copied from an InfoItem at construction.
 */
package mobi.melviria.common.app;

public class InfoItemThinner {
	private String deviceId;

	public InfoItemThinner(InfoItem info) {
		deviceId = info.deviceId;
	}

}

/*
 * Singleton that hands out android.os.Build's model, product and OS release details as Strings;
 * getSDKVersion turns the API level int into text, so 23 gives "23".
 */
package util;

import android.os.Build;

/**
 * The running device's build details, as Strings for display.
 */
public class Device {

	private static final Device instance = new Device();

	public static Device getInstance() {
		return instance;
	}

	public String getModel() {
		return Build.MODEL;
	}

	public String getProduct() {
		return Build.PRODUCT;
	}

	public String getOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public String getOSVersionIncremental() {
		return Build.VERSION.INCREMENTAL;
	}

	public String getSDKVersion() {
		return String.valueOf(Build.VERSION.SDK_INT);
	}
}

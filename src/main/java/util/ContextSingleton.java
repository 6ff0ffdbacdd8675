package util;

import android.content.Context;

/**
 * Keeps the application context, set once by Splash at start, for classes that have no context of
 * their own at hand.
 */
public class ContextSingleton {

	private static final ContextSingleton instance = new ContextSingleton();
	private static Context mContext;

	public static ContextSingleton getInstance() {
		return instance;
	}

	public void init(Context context) {
		mContext = context;
	}

	public static Context get() {
		return mContext;
	}
}

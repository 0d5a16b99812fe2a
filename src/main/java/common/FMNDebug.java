package common;

/**
 * Debug log used across the app: writes one debug line through android.util.Log.
 */
public class FMNDebug {

	public static void Log(String tag, String message) {
		android.util.Log.d(tag, message);
	}
}

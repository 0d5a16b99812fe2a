package manager;

import common.FMNWebView;

/**
 * The link style that FMNWebView.UrlLoadingStyle.findUrlStyleByString found in a URL's query, and
 * the value after its key. A new helper holds Other and "", which a URL with no query keeps.
 */
public class UrlLoadingStyleHelper {

	public FMNWebView.UrlLoadingStyle style = FMNWebView.UrlLoadingStyle.Other;
	public String subValue = "";

	public static UrlLoadingStyleHelper newInstance() {
		return new UrlLoadingStyleHelper();
	}
}

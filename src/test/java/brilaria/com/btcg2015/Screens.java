package brilaria.com.btcg2015;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;

import org.robolectric.shadows.ShadowWebView;

import common.FMNActivity;
import common.FMNWebView;
import manager.FMNSettingManager;

/** Test helpers: the front page's web view, and the engine's events given to its client. */
final class Screens {

    /** The top menu's eight buttons, in order. */
    static final int[] MENU = {R.id.imageButton_menubutton1, R.id.imageButton_menubutton2,
            R.id.imageButton_menubutton3, R.id.imageButton_menubutton4, R.id.imageButton_menubutton5,
            R.id.imageButton_menubutton6, R.id.imageButton_menubutton7, R.id.imageButton_menubutton8};

    /** The app's singletons outlive an activity; each test starts from a fresh app. */
    static void resetSingletons() throws Exception {
        java.lang.reflect.Field manager = FMNSettingManager.class.getDeclaredField("instance");
        manager.setAccessible(true);
        manager.set(null, null);
        java.lang.reflect.Field searchBar = SearchBarFragment.class.getDeclaredField("instance");
        searchBar.setAccessible(true);
        searchBar.set(null, null);
        FMNSettingManager.StaticVar.isFromAlgorithm = false;
    }

    /** The web view of the fragment in front (the container's own one when nothing is stacked). */
    static FMNWebView webView(Activity activity) {
        Fragment front = FMNActivity.getVisibleFragmentInActivity(activity);
        return (FMNWebView) (front == null ? activity.findViewById(R.id.webView) : front.getView().findViewById(R.id.webView));
    }

    static ShadowWebView shadow(Activity activity) {
        return shadowOf(webView(activity));
    }

    static String url(Activity activity) {
        return shadow(activity).getLastLoadedUrl();
    }

    static String page(String language, String name) {
        return "file:///android_asset/html/" + language + "/" + name + ".html";
    }

    /** A tap on a link of the front page: the engine asks the page's client. */
    static boolean tapLink(Activity activity, String url) {
        FMNWebView webView = webView(activity);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The engine reports that the front page finished loading. */
    static void finishLoading(Activity activity) {
        FMNWebView webView = webView(activity);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
    }
}

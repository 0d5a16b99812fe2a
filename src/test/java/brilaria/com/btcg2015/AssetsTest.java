/*
 * Opens, in each of the two languages, every asset the app loads: each top menu page, each
 * information screen's page, the cq pages and the three style sheets. It then opens the shared
 * script once. A file missing from either language's folder makes AssetManager.open throw, and the
 * test fails.
 */
package brilaria.com.btcg2015;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

import manager.FMNSettingManager;

@RunWith(RobolectricTestRunner.class)
public class AssetsTest {

    private static final String ASSET = "file:///android_asset/";

    @Test
    public void everyPageTheAppLoadsIsShippedInBothLanguages() throws Exception {
        Screens.resetSingletons();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        for (int language = 0; language < 2; language++) {
            for (int button : Screens.MENU) {
                activity.findViewById(button).performClick();
                open(activity, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());
                // Back returns to the top menu, so the next button is pressed from there.
                activity.findViewById(R.id.navigationbar_left_item).performClick();
            }
            String directory = FMNSettingManager.sharedManager().htmlDirectory();
            for (InfomationActivity.WebViewLoadType type : InfomationActivity.WebViewLoadType.values()) {
                open(activity, directory + type.findLoadTypeFileName() + ".html");
            }
            for (String name : new String[]{"cq1", "cq2", "css/small", "css/default", "css/large"}) {
                open(activity, directory + name + (name.startsWith("css") ? ".css" : ".html"));
            }
            // Toggling the language here makes the second pass read the other language's folder.
            activity.findViewById(R.id.imageButton_changelanguage).performClick();
        }
        open(activity, ASSET + "html/script.js");
    }

    private static void open(MainActivity activity, String url) throws Exception {
        // The URL must begin with the asset prefix, which is cut off by its length alone. Reading
        // one byte shows that the file is there and opens.
        try (InputStream in = activity.getAssets().open(url.substring(ASSET.length()))) {
            in.read();
        }
    }
}

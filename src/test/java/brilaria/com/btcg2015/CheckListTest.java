/*
 * Drives the check list screens through the main activity, starting each test from the full text
 * page that menu button 5 opens. Link taps go straight to the front page's web view client. Each
 * test then checks which fragment is in front, the back stack count and the URL last loaded. The
 * counts are 1 for the full text page, 2 for the check list menu, 3 for a check list page, 4 for
 * its detail sub view and 5 for a page nested over that.
 */
package brilaria.com.btcg2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;

import common.FMNActivity;
import manager.FMNSettingManager;

@RunWith(RobolectricTestRunner.class)
public class CheckListTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Static singletons are cleared first, so language and search bar state from an earlier
        // test cannot carry over.
        Screens.resetSingletons();
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.imageButton_menubutton5).performClick();
    }

    private Object front() {
        return FMNActivity.getVisibleFragmentInActivity(activity);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.textView_navigationbar_title)).getText().toString();
    }

    /** full_text's check list link, then menu button 1 (contents3). */
    private void openCheckListPage() {
        Screens.tapLink(activity, Screens.page("Japanese", "full_text") + "?checklist=menu");
        activity.findViewById(R.id.imageButton_checklistmenubutton1).performClick();
    }

    @Test
    public void checkListLinkOpensMenuAndMenuButtonPushesItsPage() {
        Screens.tapLink(activity, Screens.page("Japanese", "full_text") + "?checklist=menu");
        assertTrue(front() instanceof CheckListMenuFragment);
        assertEquals("チェックリスト", title());

        activity.findViewById(R.id.imageButton_checklistmenubutton2).performClick();
        // The second menu button opens contents1's check list as a plain WebViewFragment, in the
        // current language.
        assertEquals("contents1/checkList", ((WebViewFragment) front()).mHtmlFileName);
        assertEquals(Screens.page("Japanese", "contents1/checkList"), Screens.url(activity));
    }

    @Test
    public void subViewOpensOverItsPageAndBackRemovesIt() throws Exception {
        openCheckListPage();
        Screens.finishLoading(activity);
        // After the page has finished, this is whatever it loaded last. It is kept to show later
        // that going back left the page untouched.
        String pageScript = Screens.url(activity);
        // The value after checkListAcher splits at the colon: contents3:item3 opens
        // contents3/detailContents in a sub view and keeps item3 to scroll to.
        Screens.tapLink(activity, Screens.page("Japanese", "contents3/checkList") + "?checkListAcher=contents3:item3");
        assertTrue(front() instanceof CheckListSubWebViewFragment);
        assertEquals(4, activity.getCurrentBackStackCount());
        assertEquals(Screens.page("Japanese", "contents3/detailContents"), Screens.url(activity));

        // The finished detail page scrolls to the anchor and asks the page for the element's text,
        // which comes back through the bridge method that the engine exposes.
        Screens.finishLoading(activity);
        assertEquals("javascript:scrollToIdElement('item3')", Screens.shadow(activity).getLastEvaluatedJavascript());
        assertEquals("javascript:JavascriptInterface.returnElementTitle(getElementById('item3'))", Screens.url(activity));
        // The shadow returns the object that the fragment registered under the name
        // JavascriptInterface.
        Object bridge = Screens.shadow(activity).getJavascriptInterface("JavascriptInterface");
        // Every method carrying the bridge annotation is called with the one title string, as the
        // page's script would call back.
        for (Method method : bridge.getClass().getMethods()) {
            if (method.isAnnotationPresent(android.webkit.JavascriptInterface.class)) {
                method.setAccessible(true);
                method.invoke(bridge, "Check item 3");
            }
        }
        // The returned element text becomes the navigation bar title.
        assertEquals("Check item 3", title());

        // A presentlink=N link nests another sub view; its back removes only that one.
        String detailScript = Screens.url(activity);
        Screens.tapLink(activity, Screens.page("Japanese", "contents3/detailContents") + "?presentlink=N");
        assertEquals(5, activity.getCurrentBackStackCount());
        assertEquals(Screens.page("Japanese", "N/contents"), Screens.url(activity));
        activity.findViewById(R.id.navigationbar_left_item).performClick();
        assertEquals(4, activity.getCurrentBackStackCount());
        // Back removed only the nested sub view, and the detail page below kept its last URL, so
        // nothing reloaded it.
        assertEquals(detailScript, Screens.url(activity));

        // Navigation back: the page below stays as it was, since the language did not change.
        activity.findViewById(R.id.navigationbar_left_item).performClick();
        assertEquals(3, activity.getCurrentBackStackCount());
        assertEquals(pageScript, Screens.url(activity));

        // The back key through MainActivity, after a language change: the page below reloads.
        Screens.tapLink(activity, Screens.page("Japanese", "contents3/checkList") + "?checkListAcher=contents3:");
        assertEquals(Screens.page("Japanese", "contents3/detailContents"), Screens.url(activity));
        // The setting is toggled directly from Japanese to English, without pressing any button.
        FMNSettingManager.sharedManager().changeLanguageMode();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(front() instanceof WebViewFragment);
        // The key went through MainActivity and removed the sub view, and the check list page
        // below reloaded from the English folder.
        assertEquals(Screens.page("English", "contents3/checkList"), Screens.url(activity));
    }

    @Test
    public void subViewLinksFollowItsSwitch() {
        openCheckListPage();
        Screens.tapLink(activity, Screens.page("Japanese", "contents3/checkList") + "?checkListAcher=contents3:item3");
        String detail = Screens.page("Japanese", "contents3/detailContents");

        // A reset_checklist link is not taken over: false leaves the web view to load it itself.
        assertFalse(Screens.tapLink(activity, detail + "?reset_checklist"));

        // A browser link is taken over, and everything after browser= goes to an outside viewer as
        // an ACTION_VIEW intent.
        assertTrue(Screens.tapLink(activity, detail + "?browser=https://www.example.com/"));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());

        Screens.tapLink(activity, detail + "?presentlink=more");
        assertEquals(Screens.page("Japanese", "more/contents"), Screens.url(activity));
        activity.findViewById(R.id.navigationbar_left_item).performClick();

        // In the sub view, ancher=contents1:item1 opens contents1/detailContents, the same target
        // that checkListAcher gives further down.
        Screens.tapLink(activity, detail + "?ancher=contents1:item1");
        assertEquals(Screens.page("Japanese", "contents1/detailContents"), Screens.url(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key pops that page, and the check list sub view is in front again.
        assertTrue(front() instanceof CheckListSubWebViewFragment);

        // Links whose anchor part is empty open their pages.
        Screens.tapLink(activity, detail + "?ancher=contents2:");
        assertEquals(Screens.page("Japanese", "contents2/detailContents"), Screens.url(activity));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Screens.tapLink(activity, detail + "?checkListAcher=contents2:");
        assertEquals(Screens.page("Japanese", "contents2/detailContents"), Screens.url(activity));

        // A checklist link that names a page opens that page's check list instead of the menu.
        Screens.tapLink(activity, detail + "?checklist=contents4");
        assertEquals(Screens.page("Japanese", "contents4/checkList"), Screens.url(activity));
    }
}

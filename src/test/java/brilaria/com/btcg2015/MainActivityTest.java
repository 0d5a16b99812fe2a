/*
 * Exercises the main activity through its views and through the web view client of the page in
 * front. It covers the top menu, the navigation and tool bars, language and font size, back and
 * home, the search bar, the cq button, page links and the information screen, as well as the file
 * cache helper and the progress dialog. Clicks and link taps are followed by idling the main
 * looper, so posted work has run before the asserts. Pushed pages form a back stack whose count
 * the tests read. Started intents are taken one at a time from Robolectric's queue.
 */
package brilaria.com.btcg2015;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import common.FMNActivity;
import common.FMNWebView;
import manager.FMNFileHelper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The page that each top menu button loads, in the order of Screens.MENU.
     */
    private static final String[] PAGES = {"clinic_on", "treatment_on", "decision_grade", "clinical_questions",
            "full_text", "introduction", "addreviations", "committee"};

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        Screens.resetSingletons();
        activity = Robolectric.setupActivity(MainActivity.class);
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        // Idling runs whatever the click posted to the main thread before the test looks at the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int image(int id) {
        // The resource id that Robolectric recorded as the source of the image view's drawable.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private String front() {
        // The cast suits only pages pushed as WebViewFragment.
        return ((WebViewFragment) FMNActivity.getVisibleFragmentInActivity(activity)).mHtmlFileName;
    }

    private void link(String page, String query) {
        Screens.tapLink(activity, Screens.page("Japanese", page) + "?" + query);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String evaluated() {
        // Null until some script has been evaluated in the front page's web view.
        return Screens.shadow(activity).getLastEvaluatedJavascript();
    }

    private Intent started() {
        // Each call takes the next started intent off Robolectric's queue, so a later call sees
        // only later starts. Null means nothing more was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsTopMenu() {
        for (int id : Screens.MENU) {
            assertTrue(view(id).isShown());
        }
        // The top screen has no navigation bar, and the language label names the language the
        // button would switch to.
        assertEquals(View.GONE, view(R.id.navigationbar).getVisibility());
        assertEquals("English", ((TextView) view(R.id.textView_changelanguage)).getText().toString());
    }

    @Test
    public void topMenuButtonsPushTheirPages() {
        for (int i = 0; i < Screens.MENU.length; i++) {
            click(Screens.MENU[i]);
            // Button i loads PAGES[i] from the Japanese folder and shows both bars, with the home
            // image on the tool bar's left button.
            assertEquals(Screens.page("Japanese", PAGES[i]), Screens.url(activity));
            assertEquals(View.VISIBLE, view(R.id.navigationbar).getVisibility());
            assertEquals(View.VISIBLE, view(R.id.toolview).getVisibility());
            assertEquals(R.drawable.home_button, image(R.id.toobar_left_button));
            Screens.finishLoading(activity);
            // Once the page finishes, the navigation bar shows the web view's own title.
            assertEquals(Screens.webView(activity).getTitle(), ((TextView) view(R.id.textView_navigationbar_title)).getText().toString());
            click(R.id.navigationbar_left_item);
        }
    }

    private int windowX(int id) {
        int[] at = new int[2];
        view(id).getLocationInWindow(at);
        return at[0];
    }

    /** Each view lies fully inside the window, with a width, and a button's image is not cut at its sides. */
    private void assertInWindow(int... ids) {
        int width = activity.getWindow().getDecorView().getWidth();
        for (int id : ids) {
            View view = view(id);
            // The view needs a positive width, with both edges inside the window: a 100-wide view
            // at x 250 in a 320-wide window ends at 350 and fails.
            assertTrue(view.getWidth() > 0 && windowX(id) >= 0 && windowX(id) + view.getWidth() <= width);
            if (view instanceof ImageView) {
                // The drawable's bounds, mapped through the image matrix, give where the image is
                // drawn. Its left edge may not go below 0, and its right edge may not pass the
                // view's width less its left and right padding.
                RectF image = new RectF(((ImageView) view).getDrawable().getBounds());
                ((ImageView) view).getImageMatrix().mapRect(image);
                assertTrue(image.left >= 0 && image.right <= view.getWidth() - view.getPaddingLeft() - view.getPaddingRight());
            }
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void toolbarAndTitleFitTheDefaultScreen() {
        assertInWindow(R.id.toobar_left_button, R.id.imageButton_changelanguage, R.id.textView_changelanguage,
                R.id.imageButton_changeFontSize);
        click(R.id.imageButton_menubutton3);
        // A long English title on the decision_grade page must still fit on one line, between the
        // navigation bar's left and right items.
        activity.setTitle("Grades of recommendation for the treatment");
        shadowOf(Looper.getMainLooper()).idle();
        assertInWindow(R.id.toobar_left_button, R.id.imageButton_changeFontSize, R.id.imageButton_wordList,
                R.id.imageButton_cqbutton);
        TextView title = (TextView) view(R.id.textView_navigationbar_title);
        assertEquals(1, title.getLineCount());
        assertTrue(windowX(R.id.textView_navigationbar_title) >= windowX(R.id.navigationbar_left_item) + view(R.id.navigationbar_left_item).getWidth());
        assertTrue(windowX(R.id.textView_navigationbar_title) + title.getWidth() <= windowX(R.id.navigationbar_right_item));
    }

    @Test
    public void languageButtonSwitchesToEnglish() {
        click(R.id.imageButton_changelanguage);
        // After the switch, the label offers Japanese, the top screen's images change to their
        // English versions, and pages load from the English folder.
        assertEquals("Japanese", ((TextView) view(R.id.textView_changelanguage)).getText().toString());
        assertEquals(R.drawable.logo_en, image(R.id.imageView_logo));
        assertEquals(R.drawable.enlabel, image(R.id.imageView_label));
        assertEquals(R.drawable.topmenubutton1_en, image(R.id.imageButton_menubutton1));
        click(R.id.imageButton_menubutton3);
        assertEquals(Screens.page("English", "decision_grade"), Screens.url(activity));
        assertEquals(R.drawable.en_cqlist_button, image(R.id.imageButton_cqbutton));
    }

    @Test
    public void fontSizeButtonReloadsWithNextCss() {
        click(R.id.imageButton_menubutton3);
        // Each press moves to the next style sheet in this order, so the third press comes back to
        // default.css.
        String[] css = {"css/large.css", "css/small.css", "css/default.css"};
        for (String file : css) {
            Screens.finishLoading(activity);
            click(R.id.imageButton_changeFontSize);
            // The press reloads the same page, and the new style sheet is applied through
            // changeCss only after that load finishes.
            assertEquals(Screens.page("Japanese", "decision_grade"), Screens.url(activity));
            Screens.finishLoading(activity);
            assertEquals("javascript:changeCss('" + file + "')", Screens.url(activity));
        }
    }

    @Test
    public void homeButtonPopsEveryPage() {
        click(R.id.imageButton_menubutton4);
        link("clinical_questions", "ancher=cq1:q1");
        // The cq link pushed cq1 above clinical_questions, so two pages are stacked.
        assertEquals(2, activity.getCurrentBackStackCount());
        click(R.id.toobar_left_button);
        // Home pops both pages at once and restores the top screen: both bars are hidden and the
        // information image is back on the left button.
        assertEquals(0, activity.getCurrentBackStackCount());
        assertTrue(view(R.id.imageButton_menubutton1).isShown());
        assertEquals(View.GONE, view(R.id.navigationbar).getVisibility());
        assertEquals(View.GONE, view(R.id.toolview).getVisibility());
        assertEquals(R.drawable.infomation_button, image(R.id.toobar_left_button));
    }

    @Test
    public void backPopsOnePage() {
        click(R.id.imageButton_menubutton4);
        link("clinical_questions", "ancher=cq1:q1");
        // The navigation bar's back item pops one page, and the back key below does the same
        // through dispatchKeyEvent.
        click(R.id.navigationbar_left_item);
        assertEquals("clinical_questions", front());
        link("clinical_questions", "ancher=cq1:q1");
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, activity.getCurrentBackStackCount());
        assertEquals("clinical_questions", front());

        // While the page's web view has history, its back key goes back in it.
        FMNWebView webView = Screens.webView(activity);
        // With two history entries the web view has somewhere to go back to, so its back key
        // returns true after a single goBack call.
        shadowOf(webView).pushEntryToHistory(Screens.page("Japanese", "cq1"));
        shadowOf(webView).pushEntryToHistory(Screens.url(activity));
        assertTrue(webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
    }

    @Test
    public void searchBarSendsSearchesToThePage() {
        click(R.id.imageButton_menubutton5);
        click(R.id.navigationbar_right_item);
        EditText field = (EditText) view(R.id.searchbar_editText);
        assertTrue(field.isShown());

        // Searching with an empty field evaluates nothing.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertNull(evaluated());
        field.setText("it's");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The single quote is escaped with a backslash, so the word stays inside the script's
        // quoted argument: it's becomes it\'s.
        assertEquals("javascript:uiWebview_HighlightAllOccurencesOfString('it\\'s')", evaluated());
        click(R.id.searchbar_nextbutton);
        assertEquals("javascript:goNext()", evaluated());
        click(R.id.searchbar_prebutton);
        assertEquals("javascript:goPrev()", evaluated());
        click(R.id.searchbar_close);
        // Closing removes the highlights and takes the search bar out of the view tree, so its
        // field can no longer be found.
        assertEquals("javascript:uiWebview_RemoveAllHighlights()", evaluated());
        assertNull(view(R.id.searchbar_editText));

        click(R.id.navigationbar_right_item);
        // The back key pressed inside the field closes the bar as well.
        view(R.id.searchbar_editText).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(view(R.id.searchbar_editText));
    }

    @Test
    public void informationScreenShowsObjectAndCloses() {
        click(R.id.toobar_left_button);
        // The left tool bar button on the top screen started the information screen, and building
        // that activity from the started intent shows what it loads.
        InfomationActivity information = Robolectric.buildActivity(InfomationActivity.class, started()).setup().get();
        assertEquals(Screens.page("Japanese", "object"), Screens.url(information));
        Screens.finishLoading(information);
        TextView title = (TextView) information.findViewById(R.id.textView_navigationbar_title);
        assertEquals(Screens.webView(information).getTitle(), title.getText().toString());

        // The right item opens the search bar here too, and the left item finishes the screen.
        information.findViewById(R.id.navigationbar_right_item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(information.findViewById(R.id.searchbar_editText).isShown());

        information.findViewById(R.id.navigationbar_left_item).performClick();
        assertTrue(information.isFinishing());
    }

    @Test
    public void wordListLinkScrollsToItsAnchor() {
        click(R.id.imageButton_menubutton5);
        // The value splits at the colon. The part after it, abbr_cq, is the anchor that the
        // information screen scrolls to once its page finishes.
        link("full_text", "addreviations=x:abbr_cq");
        InfomationActivity information = Robolectric.buildActivity(InfomationActivity.class, started()).setup().get();
        assertEquals(Screens.page("Japanese", "addreviations"), Screens.url(information));
        Screens.finishLoading(information);
        assertEquals("javascript:scrollToIdElement('abbr_cq')", Screens.shadow(information).getLastEvaluatedJavascript());
    }

    @Test
    public void wordListOpensInformationScreen() {
        click(R.id.imageButton_menubutton5);
        click(R.id.imageButton_wordList);
        Intent intent = started();
        assertEquals(InfomationActivity.class.getName(), intent.getComponent().getClassName());
        // The intent carries the load type as its ordinal, which is read back with -1 as the
        // default when missing.
        assertEquals(InfomationActivity.WebViewLoadType.WordList.ordinal(), intent.getIntExtra(InfomationActivity.KEY_WebViewLoadTypeValue, -1));

        link("full_text", "addreviations=x:abbr_cq");
        assertEquals("abbr_cq", started().getStringExtra(InfomationActivity.KEY_WORD_LIST_ANCHER));
        // With nothing after the colon, no screen starts.
        link("full_text", "addreviations=x:");
        assertNull(started());

        click(R.id.toobar_left_button);
        click(R.id.imageButton_menubutton7);
        click(R.id.imageButton_wordList);
        // On the introduction page, reached through menu button 7, the word list button starts
        // nothing.
        assertNull(started());
    }

    @Test
    public void cqButtonTogglesCqsOnAlgorithmPage() {
        click(R.id.imageButton_menubutton1);
        assertEquals(R.drawable.cqsee_button, image(R.id.imageButton_cqbutton));
        click(R.id.imageButton_cqbutton);
        // On the clinic_on page, the cq button first shows the page's cq buttons through a script
        // and then hides them, changing its own image each time.
        assertEquals("javascript:document.getElementById('clinic_dxBtns_on').style.display = 'block';", evaluated());
        assertEquals(R.drawable.cq_hidden_button, image(R.id.imageButton_cqbutton));
        click(R.id.imageButton_cqbutton);
        assertEquals("javascript:document.getElementById('clinic_dxBtns_on').style.display = 'none';", evaluated());
        assertEquals(R.drawable.cqsee_button, image(R.id.imageButton_cqbutton));
    }

    @Test
    public void cqButtonGoesBackToTheCqList() {
        // From a cq page reached from the list: one pop.
        click(R.id.imageButton_menubutton4);
        link("clinical_questions", "ancher=cq1:q1");
        click(R.id.imageButton_cqbutton);
        // One pop takes cq1 off and leaves the list alone on the stack.
        assertEquals(1, activity.getCurrentBackStackCount());
        assertEquals("clinical_questions", front());

        // From a cq page under another cq page: back to the lowest list in the stack.
        link("clinical_questions", "ancher=cq1:q1");
        // The stack becomes clinical_questions, cq1, clinical_questions, cq1, cq2. The cq button
        // pops down to the first list, leaving a count of 1, and starts nothing.
        link("cq1", "ancher=clinical_questions:top");
        link("clinical_questions", "ancher=cq1:q1");
        link("cq1", "ancher=cq2:q2");
        click(R.id.imageButton_cqbutton);
        assertEquals(1, activity.getCurrentBackStackCount());
        assertNull(started());

        // No list in the stack: the list screen opens.
        click(R.id.toobar_left_button);
        click(R.id.imageButton_menubutton3);
        link("decision_grade", "ancher=cq1:q1");
        link("cq1", "ancher=cq2:q2");
        click(R.id.imageButton_cqbutton);
        // With no list in decision_grade, cq1, cq2, nothing is popped and the CqList information
        // screen starts.
        assertEquals(3, activity.getCurrentBackStackCount());
        assertEquals(InfomationActivity.WebViewLoadType.CqList.ordinal(), started().getIntExtra(InfomationActivity.KEY_WebViewLoadTypeValue, -1));
    }

    @Test
    public void cqButtonElsewhereOpensCqListScreen() {
        click(R.id.imageButton_menubutton3);
        click(R.id.imageButton_cqbutton);
        assertEquals(InfomationActivity.WebViewLoadType.CqList.ordinal(), started().getIntExtra(InfomationActivity.KEY_WebViewLoadTypeValue, -1));
        click(R.id.toobar_left_button);
        click(R.id.imageButton_menubutton4);
        click(R.id.imageButton_cqbutton);
        // On the clinical_questions page itself, the cq button starts nothing.
        assertNull(started());
    }

    @Test
    public void cqButtonOnAPageWithoutFileNameOpensCqListScreen() throws Exception {
        // pushFragment is reached through reflection, and it pushes a web view page built with
        // null arguments, so that page has no file name.
        java.lang.reflect.Method push = FMNActivity.class.getDeclaredMethod("pushFragment", android.app.Fragment.class);
        push.setAccessible(true);
        push.invoke(activity, WebViewFragment.newInstance(WebViewFragment.newArguments(null, null), null));
        shadowOf(Looper.getMainLooper()).idle();
        click(R.id.imageButton_cqbutton);
        assertEquals(InfomationActivity.WebViewLoadType.CqList.ordinal(), started().getIntExtra(InfomationActivity.KEY_WebViewLoadTypeValue, -1));

        // A cq page above it: the page below has no name either.
        link("full_text", "ancher=cq1:q1");
        click(R.id.imageButton_cqbutton);
        assertEquals(InfomationActivity.WebViewLoadType.CqList.ordinal(), started().getIntExtra(InfomationActivity.KEY_WebViewLoadTypeValue, -1));
    }

    @Test
    public void pageLinks() {
        click(R.id.imageButton_menubutton4);
        link("clinical_questions", "ancher=cq1:q1");
        assertEquals(Screens.page("Japanese", "cq1"), Screens.url(activity));
        Screens.finishLoading(activity);
        // cq1 loads first, and the scroll to q1 runs only once it has finished.
        assertEquals("javascript:scrollToIdElement('q1')", evaluated());
        link("cq1", "ancher=cq2:");
        assertEquals(Screens.page("Japanese", "cq2"), Screens.url(activity));
        click(R.id.navigationbar_left_item);

        // A presentlink whose value is a web address goes to an outside viewer.
        link("cq1", "presentlink=https://www.example.com/");
        Intent browser = started();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.com/", browser.getDataString());

        // A mailto link becomes a chooser that wraps an ACTION_SEND intent whose EXTRA_EMAIL array
        // holds the address.
        link("cq1", "mailto:info@example.com");
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        FMNWebView webView = Screens.webView(activity);
        webView.scrollTo(0, 300);
        // jumpTop scrolls the page back to the top, from 300 to 0.
        link("cq1", "jumpTop");
        assertEquals(0, webView.getScrollY());
    }

    @Test
    public void pageIsShownOnlyWhenFinished() {
        click(R.id.imageButton_menubutton3);
        // The web view stays fully transparent until its page finishes and then turns opaque. On
        // this default screen no zoom script runs.
        assertEquals(0f, Screens.webView(activity).getAlpha(), 0f);
        Screens.finishLoading(activity);
        assertEquals(1f, Screens.webView(activity).getAlpha(), 0f);
        assertNull(evaluated());
    }

    @Test
    @Config(qualifiers = "w480dp-h800dp-xxhdpi")
    public void tallScreenZoomsThePage() {
        click(R.id.imageButton_menubutton3);
        Screens.finishLoading(activity);
        // On this 800dp-tall screen, the finished page is zoomed by a script.
        assertEquals("javascript:document.body.style.zoom = 1.5;", evaluated());
    }

    @Test
    public void fileHelperWritesAndDeletesInExternalCache() throws Exception {
        FMNFileHelper helper = new FMNFileHelper();
        assertTrue(helper.getFileName().matches("\\d{14}\\.png"));
        assertTrue(helper.createPdfCacheWithBytes(new byte[]{1, 2, 3}));
        // Writing three bytes creates a three-byte file under that name in the external cache.
        // Deleting returns true once, and false when the file is already gone.
        assertEquals(new File(activity.getExternalCacheDir(), helper.getFileName()), helper.getFile());
        assertEquals(3, helper.getFile().length());
        assertTrue(helper.deletePdfCache());
        assertFalse(helper.getFile().exists());
        assertFalse(helper.deletePdfCache());
    }

    @Test
    public void progressDialogShowsAndDismisses() {
        activity.showProgressInActivity(activity);
        // The latest dialog Robolectric recorded is the progress dialog just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        activity.dismissProgress();
        assertFalse(dialog.isShowing());
    }
}

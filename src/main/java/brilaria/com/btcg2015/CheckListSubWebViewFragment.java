/*
 * Shows one check-list HTML page in an FMNWebView and routes links either to WebViewFragments
 * pushed on the stack or to nested copies of itself added on top. The factories store a file name,
 * an anchor and a target fragment; onCreate reads them back and keeps the target as a pop
 * delegate, an add-fragment delegate, or both. onPageFinished scrolls to the anchor or takes the
 * page title, and the left button leaves through whichever delegate is set. A nested copy calls
 * OnRemoveAddFragment on its parent, which reloads only if the language mode changed meanwhile.
 */
package brilaria.com.btcg2015;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.FMNActivity;
import common.FMNDebug;
import common.FMNFragment;
import common.FMNWebView;

import manager.FMNSettingManager;
import manager.FMNStringHelper;
import manager.UrlLoadingStyleHelper;

public class CheckListSubWebViewFragment extends FMNFragment implements
        FMNActivity.ToolBarDelegate,
        FMNActivity.NavigationBarButtonItemDelegate,
        FMNWebView.FMNWebViewDelegate,
        FMNWebView.FMNWebViewDataSource, FMNActivity.AddFragmentDelegate {
    private static final String TAG = "WebViewFragment";
    private static final String KEY_HTMLFILENAME = "KEYHTMLFILENAME";
    private static final String KEY_ACHER = "KEYACHER";
    private static final String SEPARATOR = ":";
    private String mHtmlFileName;
    private String mAcher;
    private FMNWebView mWebView;
    /**
     * This is set when the target implements NavigationPopViewControllerDelegate, and it takes
     * precedence over addFragmentDelegate on the left button.
     */
    private NavigationPopViewControllerDelegate delegate;
    /**
     * This is only meaningful inside OnRemoveAddFragment, where true means the language mode still
     * matches the one saved when the nested copy was added.
     */
    private boolean doNotReload = false;
    private FMNActivity.AddFragmentDelegate addFragmentDelegate;
    /**
     * Holds the language mode captured when a nested copy is added; it is compared when that copy
     * is removed.
     */
    private FMNSettingManager.LanguageMode languageModeForLocalCheck;

    public static Bundle newArguments(
            String fileName,
            String acher
    ) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_HTMLFILENAME, fileName);
        // A null anchor is stored as "", so mAcher is never null when the arguments come from
        // here.
        bundle.putString(KEY_ACHER, acher == null ? "" : acher);
        return bundle;
    }

    public static <T extends FMNFragment & NavigationPopViewControllerDelegate> CheckListSubWebViewFragment newInstance(
            Bundle args,
            T delegate) {
        CheckListSubWebViewFragment f = new CheckListSubWebViewFragment();
        f.setArguments(args);
        f.setTargetFragment(delegate, 0);
        return f;
    }

    /**
     * Used for nested copies, where the parent passes itself. onCreate sees the parent as an
     * AddFragmentDelegate, so the copy's left button calls the parent's OnRemoveAddFragment
     * instead of popping.
     */
    public static <T extends FMNFragment & FMNActivity.AddFragmentDelegate> CheckListSubWebViewFragment newInstanceOfSelfSubView(
            Bundle args,
            T delegate) {
        CheckListSubWebViewFragment f = new CheckListSubWebViewFragment();
        f.setArguments(args);
        f.setTargetFragment(delegate, 0);
        return f;
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null, so instances have to be built through a factory with a
        // Bundle.
        mHtmlFileName = getArguments().getString(KEY_HTMLFILENAME);
        mAcher = getArguments().getString(KEY_ACHER);
        if (getTargetFragment() != null) {
            if (getTargetFragment() instanceof NavigationPopViewControllerDelegate)
                delegate = (NavigationPopViewControllerDelegate) getTargetFragment();
            if (getTargetFragment() instanceof FMNActivity.AddFragmentDelegate)
                addFragmentDelegate = (FMNActivity.AddFragmentDelegate) getTargetFragment();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        FMNDebug.Log(TAG, "onResume");
        // These are re-registered on each resume so the activity routes toolbar and navigation
        // events to the fragment now showing.
        setToolBarDelegate(this);
        setNavigationBarDelegate(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web_view,
                container, false);

        mWebView = (FMNWebView) view.findViewById(R.id.webView);
        // The delegate and data source are set before the first load so onPageFinished and
        // loadCssWithFileName answer for the first page.
        mWebView.delegate = this;
        mWebView.dataSource = this;
        webViewLoadRequest();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    private void webViewLoadRequest() {
        // Skips the load until the view exists and a file name is known. Language and font-size
        // changes reuse this method to reload.
        if (mWebView != null && mHtmlFileName != null) {
            mWebView.loadFileWithName(mHtmlFileName);
        }
    }

    @Override
    public void OnChangeLanguageListener() {
        webViewLoadRequest();
    }

    @Override
    public void OnChangeFontSizeListener() {
        webViewLoadRequest();
    }

    @Override
    public void OnHardKeyBackClickListener(int keyCode, KeyEvent event) {
        // The hardware back key behaves like the left navigation button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OnLeftButtonItemClick();
        }
    }

    @Override
    public void OnLeftButtonItemClick() {
        // Order of exit: the pop delegate first, then the parent that added this copy, and
        // otherwise a plain popFragment.
        if (delegate != null) {
            delegate.didTouchUpInsidePopButton();
        }
        else if (addFragmentDelegate != null) {
            addFragmentDelegate.OnRemoveAddFragment();
        }
        else {
            popFragment();
        }
    }

    @Override
    public void OnRightButtonItemClick() {

        // The shared search bar gets this web view before it is added to the navigation bar, so it
        // searches the current page.
        SearchBarFragment searchBar = SearchBarFragment.sharedInstance();
        searchBar.setTargetView(mWebView);
        addSearchBarOnNavigation();
    }

    @Override
    public void OnNavigationDidAppear() {

    }

    @Override
    public void OnNavigationDidDisappear() {

    }

    @Override
    public void OnRemoveAddFragment() {
        //check language mode if it is Jp or En to re-request
        doNotReload = languageModeForLocalCheck ==
                FMNSettingManager.sharedManager().languageMode;
        // Pops the nested copy, then takes back the delegates that the copy registered in its
        // onResume. Example: a copy added in one mode and removed after a switch gives doNotReload
        // false, so the page reloads; with no switch, the flag is reset to false and nothing
        // reloads.
        popFragment();

        setToolBarDelegate(this);
        setNavigationBarDelegate(this);
        if (!doNotReload) {
            webViewLoadRequest();
        } else
            doNotReload = false;
    }


    @Override
    public String loadCssWithFileName() {
        return FMNSettingManager.sharedManager().cssFileName();
    }

    @Override
    public boolean shouldOverrideUrlLoading(FMNWebView view,
                                            UrlLoadingStyleHelper urlLoadingStyleHelper) {
        // Returns false only for ResetCheckList; every other style, including unhandled ones,
        // returns true.
        boolean result = true;
        FMNDebug.Log("OverrideUrlLoading", "style=" + urlLoadingStyleHelper.style);
        switch (urlLoadingStyleHelper.style) {
            case Link:
                // The Link values "N" and "Pre" open as nested copies of this fragment, and any
                // other value is pushed as a WebViewFragment. Example: subValue "Pre" adds a copy
                // that loads "Pre/contents".
                if (urlLoadingStyleHelper.subValue.equals("N")
                        || urlLoadingStyleHelper.subValue.equals("Pre")) {
                    addCheckListSubWebViewFragmentWithHtmlFileName(urlLoadingStyleHelper.subValue + "/contents", null);
                } else
                    pushWebViewFragmentWithHtmlFileName(urlLoadingStyleHelper.subValue + "/contents", null);
                break;

            case Browser:
                showUrlByBrowser(urlLoadingStyleHelper.subValue);
                break;

            case CheckList:
                pushWebViewFragmentWithHtmlFileName(urlLoadingStyleHelper.subValue + "/checkList", null);
                break;

            case Acher:
                if (urlLoadingStyleHelper.subValue.contains(":")) {
                    // The -1 limit keeps a trailing empty part, so "abc:" gives ["abc", ""] and
                    // split[1] exists whenever the value contains ":". Example: "abc:sec2" pushes
                    // "abc/detailContents" with the anchor "sec2".
                    String split[] = urlLoadingStyleHelper.subValue.split(":", -1);
                    pushWebViewFragmentWithHtmlFileName(split[0] + "/detailContents", split[1]);
                }
                break;

            case CheckListAcher:
                if (urlLoadingStyleHelper.subValue.contains(":")) {
                    String split[] = urlLoadingStyleHelper.subValue.split(":", -1);
                    // Uses the same split as Acher, but the detail page opens as a nested copy
                    // instead of being pushed.
                    addCheckListSubWebViewFragmentWithHtmlFileName(split[0] + "/detailContents", split[1]);
                }
                break;

            case ResetCheckList:
                result = false;
                break;

            default:
                break;

        }
        return result;
    }

    @Override
    public void returnElementTitle(final String title) {
        runUiThread(new Runnable() {

            @Override
            public void run() {
                setTitle(title);
            }
        });
    }

    private void pushWebViewFragmentWithHtmlFileName(String _htmlFileName, String _acher) {
        // Both kinds of navigation remove the search bar first.
        removeSearchBarOnNavigation();
        WebViewFragment webViewFragment =
                WebViewFragment.newInstance(WebViewFragment.newArguments(_htmlFileName, _acher), null);
        pushFragment(webViewFragment);
    }

    private void addCheckListSubWebViewFragmentWithHtmlFileName(String _htmlFileName,
                                                                String _acher) {
        removeSearchBarOnNavigation();
        // Saves the current language mode so OnRemoveAddFragment can tell whether this page must
        // reload when the copy goes away.
        languageModeForLocalCheck = FMNSettingManager.sharedManager().languageMode;
        Bundle newBundle = newArguments(_htmlFileName, _acher);
        CheckListSubWebViewFragment checkListSubWebViewFragment =
                newInstanceOfSelfSubView(newBundle, this);
        addFragment(checkListSubWebViewFragment);

    }

    @Override
    public void onPageFinished(FMNWebView view, String url) {
        // Dispatches on the last path component of the loaded file. A detailContents file scrolls
        // to the anchor, while a contents or checkList file takes the page title; any other name
        // changes nothing.
        if (FMNStringHelper.lastPathComponent("/detailContents")
                .equals(FMNStringHelper.lastPathComponent(mHtmlFileName))) {
            view.getElementById(mAcher);
            view.scrollToElementById(mAcher);
        } else if (FMNStringHelper.lastPathComponent("/contents")
                .equals(FMNStringHelper.lastPathComponent(mHtmlFileName))) {
            setTitle(view.getTitle());
        } else if (FMNStringHelper.lastPathComponent("/checkList")
                .equals(FMNStringHelper.lastPathComponent(mHtmlFileName))) {
            setTitle(view.getTitle());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mWebView.destroyWebView();
    }

    public interface NavigationPopViewControllerDelegate {
        /**
         * Implemented by a target fragment that handles the left button itself.
         */
        public void didTouchUpInsidePopButton();
    }

}

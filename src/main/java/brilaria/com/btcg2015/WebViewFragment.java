/*
 * Shows one bundled HTML file in an FMNWebView, optionally scrolled to an anchor element, and
 * serves as that web view's delegate and data source. Taps on links arrive in
 * shouldOverrideUrlLoading, which acts on the link style: it opens a browser, pushes another
 * WebViewFragment, shows a word list, opens mail, scrolls to the top, or pushes or adds checklist
 * fragments. When a page finishes loading, onPageFinished sets the title, zooms tall screens,
 * scrolls to the anchor, and shows or hides the CQ elements on the clinic_on and treatment_on
 * pages. It then reveals the web view, which onCreateView had hidden. Language and font changes
 * reload the page, and the right navigation button attaches the shared search bar to this web
 * view.
 */
package brilaria.com.btcg2015;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import common.FMNActivity;
import common.FMNDebug;
import common.FMNFragment;
import common.FMNWebView;

import manager.FMNSettingManager;
import manager.UrlLoadingStyleHelper;

public class WebViewFragment extends FMNFragment
        implements FMNActivity.ToolBarDelegate,
        FMNActivity.NavigationBarButtonItemDelegate, FMNWebView.FMNWebViewDelegate, FMNWebView.FMNWebViewDataSource,
        CheckListSubWebViewFragment.NavigationPopViewControllerDelegate
{

    private static final String KEY_HTMLFILENAME = "KEYHTMLFILENAME";
    private static final String KEY_ACHER = "KEYACHER";
    /**
     * Read from the arguments in onCreate; webViewLoadRequest skips loading while it is null, and
     * the CQ methods compare it against clinic_on and treatment_on.
     */
    public  String mHtmlFileName;
    /**
     * Id of the element to scroll to after loading. newArguments stores "" for a null anchor, so
     * the length check in onPageFinished skips the scroll.
     */
    private String mAcher;

    private ProgressDialog progressDialog;
    private Handler handler;

    private FMNWebView mWebView;

    private static final String TAG = "WebViewFragment";

    public static Bundle newArguments(String html, String acher)
    {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_HTMLFILENAME, html);
        bundle.putString(KEY_ACHER, acher == null ? "" : acher);
        return bundle;
    }

    /**
     * The target fragment is set with request code 0; a null target, as used for pushed pages, is
     * passed through unchanged.
     */
    public static <T extends Fragment> WebViewFragment newInstance(Bundle paramArguments, T target)
    {

        WebViewFragment viewfragment = new WebViewFragment();
        viewfragment.setArguments(paramArguments);
        viewfragment.setTargetFragment(target, 0);
        return viewfragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mHtmlFileName = getArguments().getString(KEY_HTMLFILENAME);
        mAcher = getArguments().getString(KEY_ACHER);

    }

    @Override
    public void onResume()
    {
        super.onResume();
        FMNDebug.Log(TAG, "onResume");
        setToolBarDelegate(this);
        setNavigationBarDelegate(this);


    }
    /**
     * Height in physical pixels. A display 1920 pixels tall is at or above this value, so the page
     * gets zoom 1.5; one 1280 pixels tall keeps the normal zoom.
     */
    private static int LARGE_SCREEN_HEIGHT = 1800;

    /**
     * Set by didTouchUpInsidePopButton from a language comparison and reset there after use.
     */
    private boolean doNotReload = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_web_view, container, false);
        mWebView = (FMNWebView) rootView.findViewById(R.id.webView);
        mWebView.delegate = this;
        mWebView.dataSource = this;
        // Kept invisible until onPageFinished sets alpha to 1, so the page is not shown before its
        // title, zoom, anchor scroll and CQ state are applied.
        mWebView.setAlpha(0);

        FMNDebug.Log("onCreateView CqShowMode=", FMNSettingManager.sharedManager().getCqShowMode() +"");

        // Loading starts whenever the view is created, so recreating the view loads the page
        // again.
        webViewLoadRequest();

        return rootView;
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
        if (mWebView != null && mHtmlFileName != null) {
            mWebView.loadFileWithName(mHtmlFileName);
        }
    }
    /**
     * Called only from onPageFinished when isCanShowCqButton is true, so one of the two page names
     * matches. The background image is chosen by language and page: Japanese clinic_on gives
     * img/shinryou_on.gif, and non-Japanese treatment_on gives img/treatment_on.gif. It then shows
     * the CQ button blocks and the "on" diagnosis buttons and hides their "off" and "hidden"
     * counterparts.
     */
    public void showTreatmentCq()
    {
        String imagePath = "";
        FMNDebug.Log("showTreatmentCq", "showTreatmentCq HtmlName=" + mHtmlFileName);

        if (FMNSettingManager.sharedManager().languageMode == FMNSettingManager.LanguageMode.JAPANESE)
        {
            if (mHtmlFileName.equals("clinic_on"))
            {
                imagePath = "img/shinryou_on.gif";
            }
            else if (mHtmlFileName.equals("treatment_on"))
            {
                imagePath = "img/chiryou_on.gif";

            }

        }
        else
        {
            if (mHtmlFileName.equals("clinic_on"))
            {
                imagePath = "img/diagnosis_on.gif";
            }
            else if (mHtmlFileName.equals("treatment_on"))
            {
                imagePath = "img/treatment_on.gif";
            }

        }
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('bgimage').setAttribute('src','" + imagePath + "')");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('treatment_cqbtn_block1').style.display = 'block';");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('treatment_cqbtn_block2').style.display = 'block';");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('en_treatment_txbtn_cq_show').style.display = 'block';");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('en_treatment_txbtn_cq_hidden').style.display = 'none';");

        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('clinic_dxBtns_off').style.display = 'none';");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('clinic_dxBtns_on').style.display = 'block';");
    }
    /**
     * Mirror of showTreatmentCq: it picks the matching _off image and swaps every display value,
     * so the CQ blocks are hidden and the "off" and "hidden" elements are shown.
     */
    public void hideTreatmentCq()
    {
        String imagePath = "";
        FMNDebug.Log("showTreatmentCq", "hideTreatmentCq HtmlName=" + mHtmlFileName);

        if (FMNSettingManager.sharedManager().languageMode == FMNSettingManager.LanguageMode.JAPANESE)
        {
            if (mHtmlFileName.equals("clinic_on"))
            {
                imagePath = "img/shinryou_off.gif";
            }
            else if (mHtmlFileName.equals("treatment_on"))
            {
                imagePath = "img/chiryou_off.gif";

            }

        }
        else
        {
            if (mHtmlFileName.equals("clinic_on"))
            {
                imagePath = "img/diagnosis_off.gif";
            }
            else if (mHtmlFileName.equals("treatment_on"))
            {
                imagePath = "img/treatment_off.gif";
            }

        }
        FMNDebug.Log("showTreatmentCq","showTreatmentCq imageName=" + imagePath);

        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('bgimage').setAttribute('src','" + imagePath + "')");

        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('treatment_cqbtn_block1').style.display = 'none';");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('treatment_cqbtn_block2').style.display = 'none';");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('en_treatment_txbtn_cq_show').style.display = 'none';");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('en_treatment_txbtn_cq_hidden').style.display = 'block';");

        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('clinic_dxBtns_off').style.display = 'block';");
        mWebView.stringByEvaluatingJavaScriptFunction("document.getElementById('clinic_dxBtns_on').style.display = 'none';");
    }

    /**
     * Reloading the same file applies the new setting, because the page is fully rendered again.
     */
    @Override
    public void OnChangeLanguageListener()
    {
        webViewLoadRequest();
    }

    @Override
    public void OnChangeFontSizeListener() {
        webViewLoadRequest();
    }

    @Override
    public void OnHardKeyBackClickListener(int keyCode, KeyEvent event) {

    }

    @Override
    public void OnLeftButtonItemClick()
    {
        popFragment();
    }

    @Override
    public void OnRightButtonItemClick()
    {
        // Fetching the shared bar empties any earlier search text; the target is set before the
        // bar is added so its buttons act on this page.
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

    /**
     * Language mode recorded when a checklist sub view is added, compared when that sub view is
     * popped.
     */
    private FMNSettingManager.LanguageMode languageModeForLocalCheck;

    /**
     * Registering this fragment again after the pop makes it receive toolbar and navigation
     * callbacks once more.
     */
    @Override
    public void didTouchUpInsidePopButton()
    {
        //reload only if the language was changed while the sub view was shown
        doNotReload = languageModeForLocalCheck ==
                            FMNSettingManager.sharedManager().languageMode;
        //remove checkListSubWebViewFragment
        popFragment();

        setToolBarDelegate(this);
        setNavigationBarDelegate(this);

        //language check
        if (!doNotReload)
        {
            webViewLoadRequest();
        }
        else
        {
            doNotReload = false;
        }


    }

    @Override
    public String loadCssWithFileName()
    {
        return FMNSettingManager.sharedManager().cssFileName();
    }


    @Override
    public boolean shouldOverrideUrlLoading(FMNWebView webView, UrlLoadingStyleHelper helper)
    {
        // Returned for every style, so the web view never loads a tapped URL itself; each case
        // does its own navigation. The search bar is removed first for any link.
        boolean result = true;
        removeSearchBarOnNavigation();
        switch(helper.style)
        {
            case Link:
            case SafariLink:
                showUrlByBrowser(helper.subValue);
                break;
            case Acher:
                // subValue has the form file:anchor. A split limit of -1 keeps trailing empty
                // parts, so "clinic_on:" becomes ["clinic_on", ""] and pushes that page with an
                // empty anchor. isFromAlgorithm is true only for the two CQ pages.
                if(helper.subValue.contains(":"))
                {
                    String[] split = helper.subValue.split(":", -1);
                    if(split != null && split[0] != null)
                    {
                        if ("clinic_on".equals(split[0]) || "treatment_on".equals(split[0]))
                        {
                            FMNSettingManager.StaticVar.isFromAlgorithm = true;
                        }
                        else
                        {
                            FMNSettingManager.StaticVar.isFromAlgorithm = false;
                        }

                        //push webviewfragment with target acher
                        pushWebViewFragmentWithHtmlFileName(split[0], split[1]);
                    }

                }
                break;
            case ADDREVIATIONS:
                if(helper.subValue.contains(":"))
                {
                    // Without a limit, trailing empty parts are dropped, so the length check
                    // requires a non-empty part after the colon; for example, "x:abc" opens the
                    // word list at abc.
                    String[] split = helper.subValue.split(":");
                    if(split != null && split.length > 1)
                    {
                        FMNSettingManager.StaticVar.isFromAlgorithm = false;
                        //push the wordlist webview fragment of target acher
                        presentWordListViewControllerWithAncher(split[1]);
                    }
                }
                break;
            case SendMail:
                presentMailerWithAddress(helper.subValue);
                break;
            case JumpTop:
                FMNDebug.Log("Webview", "scrollToTop");
                webView.scrollTo(0,0);
                break;
            case CheckList:
                pushFragment(CheckListMenuFragment.newInstance(CheckListMenuFragment.newArguments(null), null));
                break;
            case CheckListAcher:
                if(helper.subValue.contains(":"))
                {
                    String[] split = helper.subValue.split(":", -1);
                    // The sub view is added rather than pushed. For example, "check1:top" loads
                    // check1/detailContents at anchor top.
                    addCheckListSubWebViewFragmentWithHtmlFileName(split[0] + "/detailContents", split[1]);
                }
                break;
            default:
                break;
        }

        return result;
    }

    @Override
    public void returnElementTitle(final String title)
    {
        // setTitle is posted through runUiThread, so this data-source callback also works when it
        // is called from a thread other than the UI thread.
        runUiThread(new Runnable() {
            @Override
            public void run() {
                setTitle(title);
            }
        });
    }

    private void pushWebViewFragmentWithHtmlFileName(String htmlFileName, String acher)
    {
        // Pushed pages get no target fragment.
        WebViewFragment webViewFragment = newInstance(newArguments(htmlFileName, acher), null);
        pushFragment(webViewFragment);
    }
    private void addCheckListSubWebViewFragmentWithHtmlFileName(String htmlFileName, String acher)
    {
        removeSearchBarOnNavigation();

        // Records the language so that didTouchUpInsidePopButton can detect a change made while
        // the sub view was showing.
        languageModeForLocalCheck = FMNSettingManager.sharedManager().languageMode;
        Bundle newBundle = CheckListSubWebViewFragment.newArguments(htmlFileName,acher);
        CheckListSubWebViewFragment checkListSubWebViewFragment = CheckListSubWebViewFragment.newInstance(newBundle, WebViewFragment.this);
        addFragment(checkListSubWebViewFragment);
    }

    @Override
    public void onPageFinished(FMNWebView webView, String url)
    {
        // Steps run in this order: set the title, apply the zoom, scroll to the anchor, set the CQ
        // state, and finally make the view visible.
        setTitle(webView.getTitle());
        if (isLargeScreenAutoScale())
        {
            webView.stringByEvaluatingJavaScriptFunction("document.body.style.zoom = 1.5;");
        }

        if(mAcher != null && mAcher.length() > 0)
        {
            webView.scrollToElementById(mAcher);
        }

        if (isCanShowCqButton())
        {
            if (FMNSettingManager.sharedManager().getCqShowMode())
            {
                showTreatmentCq();
            }
            else
            {
                hideTreatmentCq();
            }

        }

        webView.setAlpha(1);
    }
    private boolean isLargeScreenAutoScale()
    {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Measures the default display of the hosting activity, so the fragment must be attached;
        // only heightPixels decides the result, and the other values are just logged.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        FMNDebug.Log("","heightPixels="+ displayMetrics.density);
        FMNDebug.Log("","heightPixels="+ displayMetrics.densityDpi);
        FMNDebug.Log("","heightPixels="+ displayMetrics.heightPixels);

        if (displayMetrics.heightPixels < LARGE_SCREEN_HEIGHT )
        {
            return false;
        }
        else
        {
            return true;
        }

    }

    private boolean isCanShowCqButton()
    {
        // Only these two page names carry the CQ elements that showTreatmentCq and hideTreatmentCq
        // change.
        if (mHtmlFileName.equals("clinic_on"))
        {
            return true;
        }
        else if (mHtmlFileName.equals("treatment_on"))
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The web view is destroyed together with the fragment; no method here reuses mWebView
        // afterwards.
        mWebView.destroyWebView();
        FMNDebug.Log("onDestroy", "WebView");
    }

}

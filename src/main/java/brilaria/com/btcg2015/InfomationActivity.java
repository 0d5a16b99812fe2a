/*
 * Activity that shows one HTML page, chosen by an intent extra, inside a WebViewFragment under its
 * own navigation bar. onCreate reads the load type and, for WordList only, an anchor, and forwards
 * the bar's buttons to the registered navigationBarDelegate. It then calls addMainFragment, which
 * needs the file name already set. shouldOverrideUrlLoading updates the shared
 * FMNSettingManager.StaticVar.isFromAlgorithm flag for anchor and abbreviation links and opens the
 * mailer for SendMail. onPageFinished copies the page title to the bar and scrolls to the anchor.
 */
package brilaria.com.btcg2015;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import common.FMNDebug;
import common.FMNWebView;

import manager.FMNSettingManager;
import manager.UrlLoadingStyleHelper;

public class InfomationActivity extends MainActivity implements FMNWebView.FMNWebViewDelegate, FMNWebView.FMNWebViewDataSource {

    private static final String TAG = "InfomationActivity";
    private static final String ENGLISH_OBJECT_HTML = "object.html";
    public static final String KEY_BOOL_SHOW_PROGRESS = "KEY_BOOL_SHOW_PROGRESS";
    /**
     * This uses the same key string as KEY_BOOL_SHOW_PROGRESS, so both names read and write one
     * and the same intent extra.
     */
    public static final String KEY_WORD_LIST_ANCHER = KEY_BOOL_SHOW_PROGRESS;
    public static final String KEY_HTML_FILE_NAME = "KEY_HTML_FILE_NAME";
    public static final String KEY_LINKURL = "KEY_LINKURL";
    public static final String KEY_WebViewLoadTypeValue = "KEY_WebViewLoadTypeValue";
    public static final String KEY_ANCHER = "KEY_ANCHER";

    private FMNWebView webview;
    private View navigationBar;
    private TextView navigationBarTitleLabel;
    private ImageButton navigationBarLeftButtonItem;
    private ImageButton navigationBarRightButtonItem;

    private String mHtmlFileName;
    private String mAcher;
    private InfomationActivity.WebViewLoadType webViewLoadType;

    public enum WebViewLoadType {

        Information, WordList, CqList;

        /**
         * Maps an ordinal back to a constant: 0 gives Information, 1 WordList and 2 CqList. Any
         * other index throws ArrayIndexOutOfBoundsException, and null fails on unboxing.
         */
        public static InfomationActivity.WebViewLoadType fromRaw(Integer value) {

            return InfomationActivity.WebViewLoadType.values()[value];
        }

        public String findLoadTypeFileName() {

            // None of the three constants reaches the "" branch; a newly added constant would fall
            // into it.
            return this == Information ?
                    "object" :
                    this == WordList ?
                            "addreviations" :
                            this == CqList ?
                                    "clinical_questions" : "";
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.infomation_activity);

        navigationBar = findViewById(R.id.navigationbar);
        navigationBarTitleLabel = (TextView) navigationBar.findViewById(R.id.textView_navigationbar_title);
        navigationBarLeftButtonItem = (ImageButton) navigationBar.findViewById(R.id.navigationbar_left_item);
        navigationBarRightButtonItem = (ImageButton) navigationBar.findViewById(R.id.navigationbar_right_item);

        navigationBarRightButtonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check is needed because no fragment may have registered as delegate yet.
                if (navigationBarDelegate != null)
                    navigationBarDelegate.OnRightButtonItemClick();
            }
        });

        // A missing extra defaults to Information.
        InfomationActivity.WebViewLoadType webViewLoadType = InfomationActivity.WebViewLoadType.fromRaw(
                getIntent().getIntExtra(KEY_WebViewLoadTypeValue, InfomationActivity.WebViewLoadType.Information.ordinal()));

        if(webViewLoadType == InfomationActivity.WebViewLoadType.WordList) {

            // Only WordList reads an anchor; the other types leave mAcher null.
            mAcher = getIntent().getStringExtra(KEY_WORD_LIST_ANCHER);
        }
        // This must be set before addMainFragment, which builds the fragment arguments from it.
        mHtmlFileName = webViewLoadType.findLoadTypeFileName();

        navigationBarLeftButtonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (navigationBarDelegate != null)
                    navigationBarDelegate.OnLeftButtonItemClick();
            }
        });

        addMainFragment();
    }

    @Override
    public void addMainFragment() {

        // Uses replace without addToBackStack, so any fragment already in the container is
        // discarded and the back key cannot return to it. The back-stack count is only logged.
        FragmentManager fm = getFragmentManager();
        int backStackEntryCount = fm.getBackStackEntryCount();

        FMNDebug.Log(TAG, "addMainFragment.backStackEntryCount: " + backStackEntryCount);
        WebViewFragment webViewFragment = WebViewFragment.newInstance(
                WebViewFragment.newArguments(mHtmlFileName, mAcher), null);
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.container, webViewFragment);
        ft.commit();
    }

    public void setTitle(String _title) {

        // The title is ignored until the bar exists and is visible. A title equal to "object.html"
        // is also dropped, so the previous label stays.
        if (navigationBarTitleLabel != null && navigationBar != null && navigationBar.getVisibility() == View.VISIBLE) {

            FMNDebug.Log("", "title=" + _title);
            if(!ENGLISH_OBJECT_HTML.equals(_title)) {

                navigationBarTitleLabel.setText(_title);
            }
        }
    }

    public String loadCssWithFileName() {
        return FMNSettingManager.sharedManager().cssFileName();
    }

    @Override
    public boolean shouldOverrideUrlLoading(
            FMNWebView view,
            UrlLoadingStyleHelper urlLoadingStyleHelper) {

        // Returns false only for Other; every other style returns true.
        boolean result = true;
        FMNDebug.Log("OverrideUrlLoading", "style=" + urlLoadingStyleHelper.style);
        FMNDebug.Log("OverrideUrlLoading", "subValue=" + urlLoadingStyleHelper.subValue);
        switch (urlLoadingStyleHelper.style) {

            case Acher:

                if(urlLoadingStyleHelper.subValue.contains(":")){

                    // A split without a limit drops trailing empty parts, so "clinic_on:" gives
                    // ["clinic_on"] and split[0] still exists. The flag becomes true only for
                    // "clinic_on" or "treatment_on" and false for any other first part. Values
                    // without ":" leave it unchanged.
                    String split[] = urlLoadingStyleHelper.subValue.split(":");

                    if(split != null && split[0] != null) {

                        if("clinic_on".equals(split[0])
                                || "treatment_on".equals(split[0])) {
                            FMNSettingManager.StaticVar.isFromAlgorithm = true;
                        }
                        else
                            FMNSettingManager.StaticVar.isFromAlgorithm = false;
                    }
                }
                break;
            case ADDREVIATIONS:

                // A value with a word after ":" clears the flag.
                if (urlLoadingStyleHelper.subValue.contains(":")){

                    // Example: "abc:" splits into one part and leaves the flag as it was, while
                    // ":x" gives two parts and clears it.
                    String[] split = urlLoadingStyleHelper.subValue.split(":");

                    if (split != null && split.length > 1) {
                        FMNSettingManager.StaticVar.isFromAlgorithm = false;
                    }
                }
                break;

            case SendMail:
                presentMailerWithAddress(urlLoadingStyleHelper.subValue);
                break;

            case Other:
                result = false;
                break;

            default:
                break;

        }
        return result;
    }

    public void returnElementTitle(String _title) {

    }

    @Override
    public void onPageFinished(FMNWebView view, String url) {

        // Sets the label directly, so unlike setTitle it skips both the visibility check and the
        // "object.html" filter.
        navigationBarTitleLabel.setText(view.getTitle());

        // Scrolls only for a non-empty anchor, which in practice means WordList launches that
        // carried one.
        if(null != mAcher && mAcher.length() > 0) {

            view.scrollToElementById(mAcher);
        }
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();
    }

    public void dismissViewController() {

        // runOnUiThread runs the block at once on the UI thread and posts it from any other
        // thread, so this method may be called from any thread.
        runOnUiThread(new Runnable() {
            public void run() {

                InfomationActivity.this.finish();
            }
        });
    }


}

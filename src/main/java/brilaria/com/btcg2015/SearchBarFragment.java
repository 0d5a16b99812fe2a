/*
 * Provides one shared search-bar fragment that searches text inside a target FMNWebView by running
 * JavaScript functions in it. Pressing the keyboard's search action sends the typed text, escaped,
 * to a highlight-all function. The previous and next buttons call goPrev() and goNext(). The close
 * button clears the text, removes all highlights and calls removeSearchBarOnNavigation. A caller
 * must hand in the target with setTargetView before the buttons do anything; with no target, each
 * action is skipped and a debug message is logged. The soft keyboard is shown and hidden as the
 * text field gains and loses focus.
 */
package brilaria.com.btcg2015;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import common.FMNDebug;
import common.FMNFragment;
import common.FMNWebView;

public class SearchBarFragment extends FMNFragment
{
    public interface SearchBarDelegate
    {
        public void didClickPreButton();
        public void didClickNextButton();
        public void didClickCloseButton();
    }


    /**
     * Created lazily and reused for every caller, so its views and target outlive a single use;
     * for that reason sharedInstance empties the text field each time it is fetched.
     */
    private static SearchBarFragment instance = null;
    private View preButton;
    private View nextButton;
    private View closeButton;
    private FMNWebView mTargetView;
    private EditText searchTextField;
    private SearchBarDelegate mDelegate;

    private static final String TAG = "SearchBarFragment";

    public static SearchBarFragment sharedInstance()
    {
        if (instance == null)
        {
            instance = new SearchBarFragment();
        }
        // searchTextField stays null until onCreateView has run, so the first fetch has nothing to
        // clear.
        if (instance.searchTextField != null)
        {
            instance.searchTextField.setText("");
        }
        return instance;
    }

    public <T extends SearchBarDelegate> void setDelegate(T delegate)
    {
        this.mDelegate = delegate;
    }

    public <T extends FMNWebView> void setTargetView(T webView)
    {
        this.mTargetView = webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.searchbar, container, false);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //this is used to override click event to view under SearchBar
            }
        });
        preButton = rootView.findViewById(R.id.searchbar_prebutton);
        nextButton = rootView.findViewById(R.id.searchbar_nextbutton);
        closeButton = rootView.findViewById(R.id.searchbar_close);
        preButton.setOnClickListener(searchBarButtonItemClickListener);
        nextButton.setOnClickListener(searchBarButtonItemClickListener);
        closeButton.setOnClickListener(searchBarButtonItemClickListener);
        searchTextField = (EditText) rootView.findViewById(R.id.searchbar_editText);
        searchTextField.setOnEditorActionListener(onEditorSearchActionListener);
        searchTextField.setOnKeyListener(mOnKeyListener);
        // Keeps the keyboard in step with focus; the requestFocus in onResume reaches this
        // listener and opens the keyboard.
        searchTextField.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View view, boolean hasFocus)
            {
                if (hasFocus==false) {
                    hideKeyBoard();
                }
                else{
                    showKeyBoard();
                }

            }
        });
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Giving the field focus goes through the focus listener above, which shows the keyboard
        // as soon as the bar is visible.
        searchTextField.requestFocus();
    }

    private View.OnClickListener searchBarButtonItemClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Buttons are matched by identity against the three views stored in onCreateView. The
            // null-target log below runs after any of the three, so a press with no target does
            // nothing and also logs.
            if (view == preButton)
            {
                preButtonAction();
            }
            else if (view == nextButton)
            {
                nextButtonAction();
            }
            else if (view == closeButton)
            {
                closeButtonAction();
            }
            if (mTargetView == null)
            {
                FMNDebug.Log(TAG, "SearchBar\u306eSearchTargetView\u672a\u8a2d\u5b9a");
            }
        }
    };

    private static final String JSFunctionOfGoPre = "goPrev()";

    private static final String JSFunctionOfGoNext = "goNext()";

    private static final String JSFunctionOfRemoveAllHighlights = "uiWebview_RemoveAllHighlights()";

    /**
     * Unlike the other three, this has no parentheses, because the quoted search text is appended
     * as its argument at call time.
     */
    private static final String JSFunctionOfHighlightAll = "uiWebview_HighlightAllOccurencesOfString";

    private void preButtonAction()
    {
        if (mTargetView != null)
        {
            mTargetView.stringByEvaluatingJavaScriptFunction(JSFunctionOfGoPre);
        }
    }

    private void nextButtonAction()
    {
        if (mTargetView != null)
        {
            mTargetView.stringByEvaluatingJavaScriptFunction(JSFunctionOfGoNext);
        }
    }

    private void closeButtonAction()
    {
        // The keyboard is hidden even without a target, but the text is cleared and highlights are
        // removed only when a target is set.
        hideKeyBoard();
        if (mTargetView != null)
        {
            searchTextField.setText("");
            mTargetView.stringByEvaluatingJavaScriptFunction(JSFunctionOfRemoveAllHighlights);
            removeSearchBarOnNavigation();
        }
    }

    private void showKeyBoard() {
        if (searchTextField != null) {
            // Needs getActivity(), so the fragment must be attached to an activity when focus
            // changes.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(searchTextField, InputMethodManager.SHOW_FORCED);
        }
    }
    private void hideKeyBoard()
    {
        if (searchTextField != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchTextField.getWindowToken(), 0);
        }
    }

    private View.OnKeyListener mOnKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {

            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                removeSearchBarOnNavigation();
            }
            // Returning false lets the back key continue to its default handling after the bar has
            // been removed.
            return false;
        }
    };

    private TextView.OnEditorActionListener onEditorSearchActionListener = new TextView.OnEditorActionListener()
    {
        @Override
        public boolean onEditorAction(TextView tv, int actionId, KeyEvent event) {
            boolean handled = false;
            // Only the search action is consumed; any other editor action returns false and keeps
            // its default behaviour. The search action counts as handled even when no target is
            // set.
            if (actionId == EditorInfo.IME_ACTION_SEARCH)
            {
                if(mTargetView != null)
                {
                    // Empty text skips highlighting, but the keyboard is still hidden.
                    if (tv.getText().length() > 0)
                    {
                        // escape the search text for use inside a JavaScript string literal
                        String escapedText = tv.getText().toString()
                                .replace("\\", "\\\\")
                                .replace("'", "\\'");
                        // Backslashes are doubled before quotes are escaped, so the added escapes
                        // are not doubled again. For example, it's becomes it\'s, giving
                        // uiWebview_HighlightAllOccurencesOfString('it\'s').
                        mTargetView.stringByEvaluatingJavaScriptFunction(
                            JSFunctionOfHighlightAll +
                            "('" +
                            escapedText +
                            "')"
                        );
                    }
                    hideKeyBoard();
                }
                handled = true;
            }
            return handled;
        }
    };

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the typed text because the shared instance is handed out again after this
        // fragment is destroyed.
        searchTextField.setText("");
        removeSearchBarOnNavigation();
    }
}

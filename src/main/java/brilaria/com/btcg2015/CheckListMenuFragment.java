/*
 * Shows a check-list menu of four image buttons and opens a WebViewFragment for whichever one is
 * tapped. onCreateView inflates the layout, wires all four buttons to one shared listener and sets
 * the title from FMNSettingManager. onResume registers this fragment as toolbar and navigation-bar
 * delegate, so language changes, back taps and navigation events come here. The listener builds a
 * file name from a fixed prefix, the tapped button's tag and "/checkList", then pushes it with no
 * anchor.
 */
package brilaria.com.btcg2015;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import common.FMNActivity;
import common.FMNFragment;

import manager.FMNSettingManager;
import manager.FMNStringHelper;

public class CheckListMenuFragment extends FMNFragment implements FMNActivity.ToolBarDelegate,
        FMNActivity.NavigationBarButtonItemDelegate {

    private static final String TAG = "CheckListMenuFragment";

    /**
     * These tags are appended in button order: button 1 adds "3", button 2 adds "1", button 3 adds
     * "2" and button 4 adds "4". The digits do not follow the button numbers, so retargeting a
     * button means changing its tag here.
     */
    private static final String TAG_Content1Button = "3";
    private static final String TAG_Content2Button = "1";
    private static final String TAG_Content3Button = "2";
    private static final String TAG_Content4Button = "4";

    /**
     * Returns a new Bundle with no entries; the args parameter is not read.
     */
    public static Bundle newArguments(
            Bundle args
            ) {
        Bundle bundle = new Bundle();

        return bundle;
    }

    /**
     * The delegate becomes the target fragment with request code 0.
     */
    public static <T extends Fragment> CheckListMenuFragment newInstance(
            Bundle args, T delegate) {
        CheckListMenuFragment f = new CheckListMenuFragment();
        f.setArguments(args);
        f.setTargetFragment(delegate, 0);
        return f;
    }

    private ImageButton content1Button, content2Button, content3Button, content4Button;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_check_list_menu,
                container, false);

        content1Button = (ImageButton) view.findViewById(R.id.imageButton_checklistmenubutton1);
        content2Button = (ImageButton) view.findViewById(R.id.imageButton_checklistmenubutton2);
        content3Button = (ImageButton) view.findViewById(R.id.imageButton_checklistmenubutton3);
        content4Button = (ImageButton) view.findViewById(R.id.imageButton_checklistmenubutton4);

        content1Button.setOnClickListener(menuButtonOnClickListener);
        content2Button.setOnClickListener(menuButtonOnClickListener);
        content3Button.setOnClickListener(menuButtonOnClickListener);
        content4Button.setOnClickListener(menuButtonOnClickListener);

        changeLanguageMode();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Delegates are registered on every resume because a fragment shown above this one may
        // register itself. Coming back here must take the toolbar and navigation callbacks back.
        setToolBarDelegate(this);
        setNavigationBarDelegate(this);
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    private void pushWebViewFragmentWithHtmlFileName(String _htmlFileName, String _acher) {
        // Passes null as the delegate, so this menu is not handed to the pushed page.
        WebViewFragment webViewFragment = WebViewFragment.newInstance(WebViewFragment.newArguments(_htmlFileName, _acher), null);
        pushFragment(webViewFragment);
    }

    private void changeLanguageMode() {
        setTitle(FMNSettingManager.sharedManager().checkListTitle());
        switch (FMNSettingManager.sharedManager().languageMode) {
            default:
                break;
        }
    }

    @Override
    public void OnChangeLanguageListener() {
        changeLanguageMode();
    }

    @Override
    public void OnChangeFontSizeListener() {

    }

    @Override
    public void OnHardKeyBackClickListener(int keyCode, KeyEvent event) {

    }

    @Override
    public void OnLeftButtonItemClick() {
        // The left navigation button simply pops this menu.
        popFragment();
    }

    @Override
    public void OnRightButtonItemClick() {

    }

    @Override
    public void OnNavigationDidAppear() {
        // Reapplies the title each time the navigation bar reappears, which is the same call
        // changeLanguageMode makes.
        setTitle(FMNSettingManager.sharedManager().checkListTitle());
    }

    @Override
    public void OnNavigationDidDisappear() {

    }


    private View.OnClickListener menuButtonOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            // Example: a tap on button 2 yields lastPathComponent("/contents") + "1" +
            // "/checkList". A view that matches no button would get no tag, but only the four
            // buttons use this listener.
            String htmlFileName = FMNStringHelper.lastPathComponent("/contents");

            if (v == content1Button)
                htmlFileName += TAG_Content1Button;
            else if (v == content2Button)
                htmlFileName += TAG_Content2Button;
            else if (v == content3Button)
                htmlFileName += TAG_Content3Button;
            else if (v == content4Button)
                htmlFileName += TAG_Content4Button;


            htmlFileName += "/checkList";

            pushWebViewFragmentWithHtmlFileName(htmlFileName, null);
        }
    };

}

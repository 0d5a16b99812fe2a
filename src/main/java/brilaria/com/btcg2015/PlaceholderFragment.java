/*
 * Shows the top menu: eight image buttons, each pushing a WebViewFragment for a fixed page name
 * through pushFragment. The first two pages, clinic_on and treatment_on, set the shared
 * isFromAlgorithm flag and switch the CQ show mode off before the push; the others clear the flag.
 * Each time the fragment resumes it registers itself as the activity's toolbar and navigation-bar
 * delegate, so language changes reach OnChangeLanguageListener, which reloads every logo and
 * button image for the current language.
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
import android.widget.ImageView;

import common.FMNActivity;
import common.FMNDebug;
import common.FMNFragment;

import manager.FMNSettingManager;

public class PlaceholderFragment extends FMNFragment implements FMNActivity.ToolBarDelegate, FMNActivity.NavigationBarButtonItemDelegate{
    
	/**
	 * Ignores args and returns a new empty Bundle, so no arguments are carried.
	 */
	public static Bundle newArguments(Bundle args){ 
        Bundle bundle = new Bundle();
        return bundle;
    }
	
	/**
	 * Stores args and makes delegate the target fragment with request code 0.
	 */
	public static <T extends Fragment> PlaceholderFragment newInstance(Bundle args, T delegate){
        PlaceholderFragment placeholderFragment = new PlaceholderFragment();
        placeholderFragment.setArguments(args);
        placeholderFragment.setTargetFragment(delegate, 0);
        return placeholderFragment;
    }

    private static final String TAG = "PlaceholderFragment";

    private ImageButton topMenuButton1;
    private ImageButton topMenuButton2;
    private ImageButton topMenuButton3;
    private ImageButton topMenuButton4;
    private ImageButton topMenuButton5;
    private ImageButton topMenuButton6;
    private ImageButton topMenuButton7;
    private ImageButton topMenuButton8;
    
    private ImageView logoImageView;
    private ImageView labelImage;

    private View.OnClickListener menuButtonOnClickListener = new View.OnClickListener(){
    	// Maps each button by identity to its page name; the second argument is true only for
    	// buttons 1 and 2, the algorithm pages, and any other view does nothing.
    	public void onClick(View v){
    		if (v == PlaceholderFragment.this.topMenuButton1){
    			PlaceholderFragment.this.pushWebViewFragmentWithHtmlFileName("clinic_on", true);
    		}else if(v == PlaceholderFragment.this.topMenuButton2){
    			PlaceholderFragment.this.pushWebViewFragmentWithHtmlFileName("treatment_on", true);

       		}else if(v == PlaceholderFragment.this.topMenuButton3){
    			PlaceholderFragment.this.pushWebViewFragmentWithHtmlFileName("decision_grade", false);

    		}else if(v == PlaceholderFragment.this.topMenuButton4){
    			PlaceholderFragment.this.pushWebViewFragmentWithHtmlFileName("clinical_questions", false);

    		}else if(v == PlaceholderFragment.this.topMenuButton5){
    			PlaceholderFragment.this.pushWebViewFragmentWithHtmlFileName("full_text", false);

    		}else if(v == PlaceholderFragment.this.topMenuButton6){
    			PlaceholderFragment.this.pushWebViewFragmentWithHtmlFileName("introduction", false);

    		}else if(v == PlaceholderFragment.this.topMenuButton7){
    			PlaceholderFragment.this.pushWebViewFragmentWithHtmlFileName("addreviations", false);

    		}else if(v == PlaceholderFragment.this.topMenuButton8){
    			PlaceholderFragment.this.pushWebViewFragmentWithHtmlFileName("committee", false);

    		}
    		
    	};
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	 // Inflated without attaching to container, because the fragment framework adds the
    	 // returned view itself.
    	 View rootView = inflater.inflate(R.layout.fragment_main, container, false);
    	 
    	 this.logoImageView = (ImageView)rootView.findViewById(R.id.imageView_logo);
    	 this.labelImage = (ImageView)rootView.findViewById(R.id.imageView_label);
    	 
    	 this.topMenuButton1 = (ImageButton)rootView.findViewById(R.id.imageButton_menubutton1);
    	 this.topMenuButton2 = (ImageButton)rootView.findViewById(R.id.imageButton_menubutton2);
    	 this.topMenuButton3 = (ImageButton)rootView.findViewById(R.id.imageButton_menubutton3);
    	 this.topMenuButton4 = (ImageButton)rootView.findViewById(R.id.imageButton_menubutton4);
    	 this.topMenuButton5 = (ImageButton)rootView.findViewById(R.id.imageButton_menubutton5);
    	 this.topMenuButton6 = (ImageButton)rootView.findViewById(R.id.imageButton_menubutton6);
    	 this.topMenuButton7 = (ImageButton)rootView.findViewById(R.id.imageButton_menubutton7);
    	 this.topMenuButton8 = (ImageButton)rootView.findViewById(R.id.imageButton_menubutton8);
    	 
    	 this.topMenuButton1.setOnClickListener( this.menuButtonOnClickListener );
    	 this.topMenuButton2.setOnClickListener( this.menuButtonOnClickListener );
    	 this.topMenuButton3.setOnClickListener( this.menuButtonOnClickListener );
    	 this.topMenuButton4.setOnClickListener( this.menuButtonOnClickListener );
    	 this.topMenuButton5.setOnClickListener( this.menuButtonOnClickListener );
    	 this.topMenuButton6.setOnClickListener( this.menuButtonOnClickListener );
    	 this.topMenuButton7.setOnClickListener( this.menuButtonOnClickListener );
    	 this.topMenuButton8.setOnClickListener( this.menuButtonOnClickListener );
    	 
    	 // Runs only after every view is found, because changeLanguageMode sets an image on each
    	 // field; earlier, those fields would still be null.
    	 this.changeLanguageMode();
 
        return rootView;
    }
    
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) { 
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override 
    public void onResume() { 
        super.onResume();
        FMNDebug.Log(TAG, "onResume");
        
        // Registered on every resume rather than once, so whenever this fragment comes back into
        // view it again receives toolbar and navigation-bar events.
        this.setToolBarDelegate(this);
        this.setNavigationBarDelegate(this);
    }
    
    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
    }
    
    @Override
    public void onDetach(){
        super.onDetach();
        FMNDebug.Log(TAG, "onDetach");
    }
    
    //Action
    private void pushWebViewFragmentWithHtmlFileName(String 		htmlFileName,
    												boolean 		isFromAlgorithm){
    	
    	// Set before the push, and MainActivity.changeBarStatus later recomputes it from the
    	// visible page on each back-stack change. The show mode is reset only for algorithm pages,
    	// so they always open with it off.
    	FMNSettingManager.StaticVar.isFromAlgorithm = isFromAlgorithm;
    	if (isFromAlgorithm){
    		FMNSettingManager.sharedManager().setCqShowMode(false);
    	}
    	
    	// The WebViewFragment is built from the page name alone, with null for the other argument
    	// and for the delegate.
    	Bundle newBundle = WebViewFragment.newArguments(htmlFileName, null);
        WebViewFragment webViewFragment = WebViewFragment.newInstance(newBundle, null);
        this.pushFragment(webViewFragment);
    }

    private void changeLanguageMode(){
    	
    	// Only JAPANESE and ENGLISH are handled; any other mode leaves the current images in
    	// place.
    	switch (FMNSettingManager.sharedManager().languageMode){
    	case JAPANESE:
    		this.logoImageView.setImageResource(R.drawable.logo);
    		this.labelImage.setImageResource(R.drawable.label);
    		
    		this.topMenuButton1.setImageResource(R.drawable.topmenubutton1);
    		this.topMenuButton2.setImageResource(R.drawable.topmenubutton2);
    		this.topMenuButton3.setImageResource(R.drawable.topmenubutton3);
    		this.topMenuButton4.setImageResource(R.drawable.topmenubutton4);
    		this.topMenuButton5.setImageResource(R.drawable.topmenubutton5);
    		this.topMenuButton6.setImageResource(R.drawable.topmenubutton6);
    		this.topMenuButton7.setImageResource(R.drawable.topmenubutton7);
    		this.topMenuButton8.setImageResource(R.drawable.topmenubutton8);
        	break;
    	case ENGLISH:
    		this.logoImageView.setImageResource(R.drawable.logo_en);
    		this.labelImage.setImageResource(R.drawable.enlabel);
    		
    		this.topMenuButton1.setImageResource(R.drawable.topmenubutton1_en);
    		this.topMenuButton2.setImageResource(R.drawable.topmenubutton2_en);
    		this.topMenuButton3.setImageResource(R.drawable.topmenubutton3_en);
    		this.topMenuButton4.setImageResource(R.drawable.topmenubutton4_en);
    		this.topMenuButton5.setImageResource(R.drawable.topmenubutton5_en);
    		this.topMenuButton6.setImageResource(R.drawable.topmenubutton6_en);
    		this.topMenuButton7.setImageResource(R.drawable.topmenubutton7_en);
    		this.topMenuButton8.setImageResource(R.drawable.topmenubutton8_en);
        	break;
    	}
    }

	@Override
	public void OnChangeLanguageListener() {
		// MainActivity calls this after flipping the language setting, so the images switch to the
		// new language at once.
		this.changeLanguageMode();
	}
	
	@Override
	public void OnChangeFontSizeListener() {

	}
	
	@Override
	public void OnHardKeyBackClickListener(int keyCode, KeyEvent event) {

	}

	@Override
	public void OnLeftButtonItemClick() {
		// Pops the top fragment when the navigation bar's left button is clicked while this
		// fragment is the registered delegate.
		this.popFragment();
	}

	@Override
	public void OnRightButtonItemClick() {
		
	}
	
	@Override
	public void OnNavigationDidAppear() {

	}
	
	@Override
	public void OnNavigationDidDisappear() {

	}
    
    
}

/*
 * Hosts the app's fragment stack and drives a navigation bar and a bottom toolbar. Their look
 * depends on the back-stack depth, the page shown in the visible WebViewFragment, and the language
 * and show modes kept in FMNSettingManager. Navigation-bar clicks are forwarded to whichever
 * fragment registered as navigationBarDelegate. Toolbar clicks either act here or call
 * toolBarDelegate, and every toolbar click ends in changeBarStatus. Back-stack changes also run
 * changeBarStatus, which recomputes the shared isFromAlgorithm flag, while word-list, information
 * and CqList screens open as InfomationActivity with the load type passed as an enum ordinal.
 */
package brilaria.com.btcg2015;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import common.FMNActivity;
import common.FMNDebug;
import common.FMNFragment;

import manager.FMNSettingManager;

public class MainActivity extends FMNActivity {

    private static final String TAG = "MainActivity";
    /**
     * Back-stack count that marks the top screen: at this count the bars use their top layout and
     * the left toolbar button opens the information screen instead of dismissing a fragment.
     */
    private static final int TOPVIEWCOUNT = 0;
    
    //Delegate
    private ToolBarDelegate										toolBarDelegate;
    
    /**
     * Set only through setNavigationBarDelegate and null until a fragment registers; every use
     * checks for null, so clicks before registration are dropped.
     */
    protected NavigationBarButtonItemDelegate					navigationBarDelegate;
    
    //View
    private View 				navigationBar;
    private TextView 			navigationBarTitleLabel;
    private ImageButton 		navigationBarLeftButtonItem;
    private ImageButton 		navigationBarRightButtonItem;
    
    private ImageButton 	toolbarLeftItem;
    private ImageButton 	changeLanguageButton;
    private ImageButton 	changeFontSizeButton;
    private TextView 		languageTextView;
    
    private View 			toolbarCenterLayout;
    private View 			toolView;
    private ImageButton 	wordListButton;
    private ImageButton 	cqButton;

    //Action
    protected View.OnClickListener navigationBarItemOnClickListener = new View.OnClickListener(){
 
    	// Matches the clicked view by identity against the two buttons found in onCreate; any
    	// other view that shares this listener is ignored.
    	public void onClick(View v){
    		if (v == navigationBarLeftButtonItem){
    			if (navigationBarDelegate != null){
    				navigationBarDelegate.OnLeftButtonItemClick();
    			}
    		}else if (v == navigationBarRightButtonItem){
    			if (navigationBarDelegate != null){
    				navigationBarDelegate.OnRightButtonItemClick();
    			}
    		};
    	}
    };
    
    /**
     * Shared by all five toolbar buttons. Each branch does its own action, then changeBarStatus
     * runs for every click, so a language toggle also relabels the word-list and CqList icons and
     * the language text.
     */
    private View.OnClickListener toolbarItemOnClickListener = new View.OnClickListener(){
    	public void onClick(View v){
    		
    		 if (v == toolbarLeftItem){
    			 
    			 // At the top screen the left item shows the information icon and opens
    			 // InfomationActivity; deeper in the stack it shows the home icon and
    			 // dismissFragment is called instead.
    			 if (MainActivity.this.getCurrentBackStackCount() == TOPVIEWCOUNT){
    				 MainActivity.this.presentInformationActivity();
    			 }else{
    				 MainActivity.this.dismissFragment();
    			 }
    			 
    		 }else if (v == changeLanguageButton){
    			 // The setting is flipped before the delegate is told, so OnChangeLanguageListener
    			 // reads the new mode; PlaceholderFragment, for example, reloads its images from
    			 // it.
    			 FMNSettingManager.sharedManager().changeLanguageMode();
    			 if (toolBarDelegate != null){
    				 toolBarDelegate.OnChangeLanguageListener();
    			 }
    			 
    		 }else if (v == changeFontSizeButton){
    			 MainActivity.this.changeFontSize();
    			 
    		 }else if (v == wordListButton){
    			 MainActivity.this.presentWordListViewController();
    			 
    		 }else if ( v == cqButton){	
    			 MainActivity.this.onCqShowButton();
    		 }
    		 
    		 MainActivity.this.changeBarStatus();
    	};
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Every view must be found and its listener attached before changeBarStatus, which uses
        // toolbarLeftItem, navigationBar, toolView and the other buttons. The bars are laid out
        // for the current count before addMainFragment runs.
        super.onCreate(savedInstanceState);
        
        this.setContentView(R.layout.activity_main);
        this.navigationBar = this.findViewById(R.id.navigationbar);
        this.navigationBarTitleLabel = (TextView)this.navigationBar.findViewById(R.id.textView_navigationbar_title);
        this.navigationBarLeftButtonItem = (ImageButton)this.navigationBar.findViewById(R.id.navigationbar_left_item);
        this.navigationBarRightButtonItem = (ImageButton)this.navigationBar.findViewById(R.id.navigationbar_right_item);
        
        this.navigationBarLeftButtonItem.setOnClickListener(this.navigationBarItemOnClickListener);
        this.navigationBarRightButtonItem.setOnClickListener(this.navigationBarItemOnClickListener);
        
        this.toolbarLeftItem = (ImageButton)this.findViewById(R.id.toobar_left_button);
        this.changeLanguageButton = (ImageButton)this.findViewById(R.id.imageButton_changelanguage);
        this.changeFontSizeButton = (ImageButton)this.findViewById(R.id.imageButton_changeFontSize);
        
        this.toolView = this.findViewById(R.id.toolview);
        this.wordListButton = (ImageButton)this.toolView.findViewById(R.id.imageButton_wordList);
        this.cqButton = (ImageButton)this.toolView.findViewById(R.id.imageButton_cqbutton);
        
        this.languageTextView = (TextView)this.findViewById(R.id.textView_changelanguage);
        this.toolbarCenterLayout = this.findViewById(R.id.toolbar_center_layout);
        
        this.toolbarLeftItem.setOnClickListener(this.toolbarItemOnClickListener);
        this.changeLanguageButton.setOnClickListener(this.toolbarItemOnClickListener);
        this.changeFontSizeButton.setOnClickListener(this.toolbarItemOnClickListener);

        this.wordListButton.setOnClickListener(this.toolbarItemOnClickListener);
        this.cqButton.setOnClickListener(this.toolbarItemOnClickListener);

        this.changeBarStatus();
        
        this.addMainFragment();
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { 
    	// Back is handled here only with more than one back-stack entry; with fewer,
    	// super.onKeyDown gets the event. When handled, super is skipped and false is returned.
    	boolean isSuperOnKeyDown = true;
    	if ((keyCode == KeyEvent.KEYCODE_BACK) && (this.getCurrentBackStackCount() > 1)) { 

    		// A CheckListSubWebViewFragment delegate receives the key itself and decides what back
    		// does; any other delegate, or none, leads to popFragment.
    		if (this.toolBarDelegate != null && this.toolBarDelegate instanceof CheckListSubWebViewFragment){
    			toolBarDelegate.OnHardKeyBackClickListener(keyCode,event);
    			isSuperOnKeyDown = false;
    			
    		}else{
    			this.popFragment();
    			isSuperOnKeyDown = false;
    		}
        } 
        if (isSuperOnKeyDown) {
       	 return super.onKeyDown(keyCode, event); 
        } 
        return false; 
    }
    
    /**
     * The intersection bound forces callers to pass a fragment that also implements the interface.
     * The last one registered receives the toolbar events, and PlaceholderFragment registers
     * itself in onResume.
     */
    public <T extends FMNFragment & ToolBarDelegate> void setToolBarDelegate(T delegate){
    	this.toolBarDelegate = delegate;
    }
    
    public <T extends FMNFragment & NavigationBarButtonItemDelegate>  void setNavigationBarDelegate(T delegate){
    	this.navigationBarDelegate = delegate;
    }
    
    /**
     * The title is written only while the navigation bar is VISIBLE. changeBarStatus hides the bar
     * at the top screen, so a title set there is dropped rather than kept for later.
     */
    public void setTitle(String _title){
        
    	if (this.navigationBarTitleLabel != null)
    		if (this.navigationBar != null && this.navigationBar.getVisibility() == View.VISIBLE)
    			this.navigationBarTitleLabel.setText( _title );
    }
    
    public void navigationBarRightButtonItemAction(){
        
    	// Reattaches the shared listener, so clicks again go through navigationBarDelegate.
    	if (this.navigationBarRightButtonItem != null)
     		this.navigationBarRightButtonItem.setOnClickListener( this.navigationBarItemOnClickListener );
    }
    
    public void navigationBarLeftButtonItemAction(){
	   
    	if (this.navigationBarLeftButtonItem != null)
     		this.navigationBarLeftButtonItem.setOnClickListener( this.navigationBarItemOnClickListener );
    }
    
    //Action
    private void changeFontSize(){
	    	// The setting changes first so OnChangeFontSizeListener sees the new size; the click
	    	// listener then runs changeBarStatus.
	    	FMNSettingManager.sharedManager().changeFontSize();
	    	if (this.toolBarDelegate != null){
	    		this.toolBarDelegate.OnChangeFontSizeListener();
	    	}
    }

    
    /**
     * Returns false for the two algorithm pages clinic_on and treatment_on and true for any other
     * name; _fileName must not be null, because equals is called on it.
     */
    private boolean isCanChangeFontSize(String _fileName) {
    	
    	boolean isCanChangeFontSize = true;
    	
    	if (_fileName.equals("clinic_on")){
    		isCanChangeFontSize = false;
    	}else if(_fileName.equals("treatment_on")){
    		isCanChangeFontSize = false;
    	}
    	return isCanChangeFontSize;
	}


	private void onCqShowButton(){
	    	
		// Nothing happens unless the visible fragment is a WebViewFragment. On clinic_on or
		// treatment_on the show mode is toggled and applied to the page. On a page starting with
		// cq it goes back toward the clinical_questions list, and on any other page except
		// clinical_questions it opens the CqList screen.
		Fragment visibleFragment = this.getVisibleFragmentInActivity(MainActivity.this);

		if (visibleFragment != null && visibleFragment instanceof WebViewFragment){
			WebViewFragment visibleWebViewFragment = ((WebViewFragment) visibleFragment);
			FMNDebug.Log(TAG, "VisibleFragment.mHtmlFileName="+visibleWebViewFragment.mHtmlFileName);
			
			if (visibleWebViewFragment.mHtmlFileName != null && ("clinic_on".equals(visibleWebViewFragment.mHtmlFileName) || ("treatment_on").equals(visibleWebViewFragment.mHtmlFileName))){
				//アルゴリズムの状態
				
				FMNSettingManager.sharedManager().changeCqShowMode();
				// The mode is read after toggling, so a false-to-true flip calls showTreatmentCq
				// and a true-to-false flip calls hideTreatmentCq; changeCqButton then swaps the
				// icon to match.
				if (FMNSettingManager.sharedManager().getCqShowMode()){
					visibleWebViewFragment.showTreatmentCq();
				}else{
					visibleWebViewFragment.hideTreatmentCq();
				}
				this.changeCqButton();
				
			}else if (visibleWebViewFragment.mHtmlFileName != null && visibleWebViewFragment.mHtmlFileName.startsWith("cq")){
				//トップ画面から、アルゴリズムを経由で詳細画面に遷移→現在の画面はCQ詳細画面の場合
				if (this.getCurrentBackStackCount() > MainActivity.TOPVIEWCOUNT){
		      		// Only the fragment directly below is inspected. If it is clinical_questions,
		      		// one pop returns to the list, and if it is not a WebViewFragment (null
		      		// included) nothing happens.
		      		Fragment preFragment = this.getPreviousFragmentInActivity(this);
		      		if (preFragment instanceof WebViewFragment){
		      			WebViewFragment _preWebViewFragment = (WebViewFragment)preFragment;
		      			if (_preWebViewFragment != null){
		      				if ("clinical_questions".equals(_preWebViewFragment.mHtmlFileName)){
		      					this.popFragment();
		      				}else if (_preWebViewFragment.mHtmlFileName != null && _preWebViewFragment.mHtmlFileName.startsWith("cq")){
		      					//アルゴリズムを通らない場合、現在の画面はCQ詳細画面の場合
		      					 if (!this.popToCqListWebViewController()){
		      						 //CQリストに戻らない場合、一番トップに戻る以外、CQボタンを押下すると、CQリストに表示してください。
		      						 this.presentCqListViewController();
		      					 }
		      				}else{
		      					//CQリストに戻らない場合、一番トップに戻る以外、CQボタンを押下すると、CQリストに表示してください。
		      					 this.presentCqListViewController();
		      				}
		      			}
		      		}
		      	}
			}else{
				//CQリストに戻らない場合、一番トップに戻る以外、CQボタンを押下すると、CQリストに表示してください。
				if (!"clinical_questions".equals(visibleWebViewFragment.mHtmlFileName) ){
					 this.presentCqListViewController();
				}
			}
		}
	}
	

	//CQリストViewに戻す
	 private boolean popToCqListWebViewController(){
			   		
		// Starts at TOPVIEWCOUNT and is overwritten by each clinical_questions match during the
		// downward scan, so the lowest matching index wins.
		Integer cqListWebViewIndex = MainActivity.TOPVIEWCOUNT;
		Fragment preFragment = null;
		WebViewFragment _preWebFragment = null;

		boolean isHaveCqList = false;
		
		// Walks from the top index down to 0. With 4 entries and clinical_questions at indices 1
		// and 3, the index becomes 3 and then 1, so popToFragmentAtStackIndex(1) is called. With
		// no match or an empty stack nothing is popped and false is returned, letting the caller
		// open the CqList screen.
		for (Integer i=this.getCurrentBackStackCount()-1; i>=MainActivity.TOPVIEWCOUNT; i--){
			preFragment = findFragmentAtStackIndex(i, MainActivity.this);
    		
			if (preFragment instanceof WebViewFragment){
				_preWebFragment = (WebViewFragment)preFragment;
				
				if (_preWebFragment.mHtmlFileName != null){
					FMNDebug.Log(TAG, "_preWebFragment.mHtmlFileName="+_preWebFragment.mHtmlFileName);
					
					if ("clinical_questions".equals(_preWebFragment.mHtmlFileName)){
						cqListWebViewIndex = i;
						isHaveCqList = true;
					}
				}
			}
		}
		
		if (isHaveCqList){
			this.popToFragmentAtStackIndex(cqListWebViewIndex);
		}
		return isHaveCqList;
	}
	 
	 private void presentInformationActivity(){
		// When called from a click this already runs on the UI thread, so runOnUiThread starts the
		// activity at once.
		this.runOnUiThread(new Runnable(){  
			public void run() {  
		 		Intent informationIntent = new Intent(MainActivity.this, InfomationActivity.class);
		 		// The load type travels as the enum ordinal, so InfomationActivity must map it
		 		// back to the same constant; reordering WebViewLoadType would change which screen
		 		// opens.
		 		informationIntent.putExtra(InfomationActivity.KEY_WebViewLoadTypeValue, InfomationActivity.WebViewLoadType.Information.ordinal());
		        MainActivity.this.startActivity(informationIntent);
	     	}  
	  	});
	 }
	 
	
	private void presentWordListViewController() {
		// The search bar is removed before the start is posted; whether the word list opens is
		// decided by presentWordListViewControllerBlock.
		this.removeSearchBar();
		this.runOnUiThread(new Runnable(){  
			public void run() {
				MainActivity.this.presentWordListViewControllerBlock();
	     	}  
	  	});
	}
    
	 private void presentWordListViewControllerBlock(){
        
       	Fragment visibleFragment = this.getVisibleFragmentInActivity(MainActivity.this);

    	if (visibleFragment != null && visibleFragment instanceof WebViewFragment){
			
    		WebViewFragment visibleWebViewFragment = ((WebViewFragment) visibleFragment);
    		FMNDebug.Log(TAG, "VisibleFragment.mHtmlFileName="+visibleWebViewFragment.mHtmlFileName);
    		// A null page name or the addreviations page, which PlaceholderFragment pushes from
    		// its seventh menu button, opens nothing; any other WebViewFragment page opens the
    		// WordList screen.
    		if (visibleWebViewFragment.mHtmlFileName != null){
    			if (!"addreviations".equals(visibleWebViewFragment.mHtmlFileName)){
    				Intent informationIntent = new Intent(this, InfomationActivity.class);
    		 		informationIntent.putExtra(InfomationActivity.KEY_WebViewLoadTypeValue, InfomationActivity.WebViewLoadType.WordList.ordinal());
    		        MainActivity.this.startActivity(informationIntent);
    			}
    		}

    	}
	 }
	 
	 /**
	  * Public entry that opens the WordList screen at the given anchor, sent under
	  * KEY_WORD_LIST_ANCHER; unlike presentWordListViewController it skips the visible-page check.
	  */
	 public void presentWordListViewControllerWithAncher(final String ancher){
		 this.removeSearchBar();
			this.runOnUiThread(new Runnable(){  
				public void run() {
					MainActivity.this.presentWordListViewControllerWithAncherBlock(ancher);
		     	}  
		  	});
	 }
	 
	 private void presentWordListViewControllerWithAncherBlock(String ancher){
		Intent informationIntent = new Intent(this, InfomationActivity.class);
 		informationIntent.putExtra(InfomationActivity.KEY_WebViewLoadTypeValue, InfomationActivity.WebViewLoadType.WordList.ordinal());
 		informationIntent.putExtra(InfomationActivity.KEY_WORD_LIST_ANCHER, ancher);
        MainActivity.this.startActivity(informationIntent);
	 }
    
	 private void presentCqListViewController(){
		 // Opens the CqList screen; onCqShowButton uses it when no clinical_questions entry can be
		 // popped back to.
		 this.removeSearchBar();
			this.runOnUiThread(new Runnable(){  
				public void run() {
					MainActivity.this.presentCqListViewControllerBlock();
		     	}  
		  	});
	}
	
	 private void presentCqListViewControllerBlock(){
		
		Intent informationIntent = new Intent(this, InfomationActivity.class);
 		informationIntent.putExtra(InfomationActivity.KEY_WebViewLoadTypeValue, InfomationActivity.WebViewLoadType.CqList.ordinal());
        MainActivity.this.startActivity(informationIntent);
	}

    //Outer Call
    @Override
    protected void OnBackStackChangedListener(int currentBackStackEntryCount){
    	// Every push or pop re-runs changeBarStatus, so icons, bar visibility and the algorithm
    	// flag follow the newly visible fragment.
    	this.changeBarStatus();
    }
    
    
    private void changeBarStatus(){
        
    	// Rebuilds both bars from the back-stack count. At TOPVIEWCOUNT the navigation bar and
    	// toolView are hidden, the language controls are shown, and the delegate is told the bar
    	// disappeared. Otherwise the reverse happens and the delegate is told it appeared, and the
    	// language label is refreshed in both cases.
    	this.removeSearchBar();	
    	if (this.getCurrentBackStackCount() == TOPVIEWCOUNT){
    		this.toolbarLeftItem.setImageResource(R.drawable.infomation_button);
    		this.navigationBar.setVisibility( View.GONE );
    		if (this.navigationBarDelegate != null){
    			this.navigationBarDelegate.OnNavigationDidDisappear();
    		}
    		
    		this.changeToolbarCenterLayout(true);
    		this.toolView.setVisibility( View.GONE );
    		
    	}else{
    		this.changeToolbarCenterLayout(false);
    		this.toolView.setVisibility( View.VISIBLE );
    		//clinic_on, treatment_on
    		Fragment visibleFragment = this.getVisibleFragmentInActivity(MainActivity.this);
    		
    		if (visibleFragment != null && visibleFragment instanceof WebViewFragment){
    			WebViewFragment visibleWebViewFragment = ((WebViewFragment) visibleFragment);
    			FMNDebug.Log(TAG, "VisibleFragment.mHtmlFileName="+visibleWebViewFragment.mHtmlFileName);
    			// Reset before the page check, so the flag PlaceholderFragment set when pushing is
    			// replaced by what the visible page is; if the visible fragment is not a
    			// WebViewFragment, the flag keeps its old value.
    			FMNSettingManager.StaticVar.isFromAlgorithm = false;
    			
    			if (visibleWebViewFragment.mHtmlFileName != null && (visibleWebViewFragment.mHtmlFileName.equals("clinic_on") || visibleWebViewFragment.mHtmlFileName.equals("treatment_on")) ){
    				//アルゴリズムの状態
    				FMNSettingManager.StaticVar.isFromAlgorithm = true;
    			}
    		}
    		
    		if (FMNSettingManager.sharedManager().languageMode == FMNSettingManager.LanguageMode.JAPANESE){
    			this.wordListButton.setImageResource(R.drawable.wordlist_button);

    			// On an algorithm page the CQ button acts as a show/hide toggle whose icon
    			// changeCqButton picks; elsewhere it gets the CqList icon in the current language.
    			if (FMNSettingManager.StaticVar.isFromAlgorithm){
    				this.changeCqButton();
    			}else{
    				this.cqButton.setImageResource(R.drawable.cqlist_button);
    			}

    		}else{
    			this.wordListButton.setImageResource(R.drawable.en_wordlist_button);

    			if (FMNSettingManager.StaticVar.isFromAlgorithm){
    				this.changeCqButton();
    			}else{
    				this.cqButton.setImageResource(R.drawable.en_cqlist_button);
    			}
    		}
    		
    		this.wordListButton.setVisibility( View.VISIBLE );

    		this.toolbarLeftItem.setImageResource(R.drawable.home_button);
    		if (this.getCurrentBackStackCount() > TOPVIEWCOUNT){
    			this.navigationBarRightButtonItem.setVisibility( View.VISIBLE );
    		}else{
    			this.navigationBarRightButtonItem.setVisibility( View.INVISIBLE );
    		}
    		this.navigationBar.setVisibility( View.VISIBLE );
    		if (this.navigationBarDelegate != null){
    			this.navigationBarDelegate.OnNavigationDidAppear();
    		}
    	}
    	this.languageTextView.setText(FMNSettingManager.sharedManager().languageModeString());
    }
    
    
    /**
     * true shows the language button and its label; false makes them INVISIBLE, which keeps their
     * layout space so the rest of the toolbar does not shift.
     */
    private void changeToolbarCenterLayout(boolean _isShowSearchView){
    	if (_isShowSearchView){
    		this.changeLanguageButton.setVisibility( View.VISIBLE );
    		this.languageTextView.setVisibility( View.VISIBLE );
    	}else{
    		this.changeLanguageButton.setVisibility( View.INVISIBLE );
    		this.languageTextView.setVisibility( View.INVISIBLE );
    	}
    }
    
    /**
     * Picks one of four icons from the language and the current show mode: the hidden-style
     * drawable when the mode is on and the see-style drawable when it is off, each in a Japanese
     * or English variant.
     */
    private void changeCqButton(){
    	if (FMNSettingManager.sharedManager().languageMode == FMNSettingManager.LanguageMode.JAPANESE){
			if (FMNSettingManager.sharedManager().getCqShowMode()){
	    		this.cqButton.setImageResource(R.drawable.cq_hidden_button);
	    		
    		}else {
	    		this.cqButton.setImageResource(R.drawable.cqsee_button);
    		}
			
		}else{
			if (FMNSettingManager.sharedManager().getCqShowMode()){
	    		this.cqButton.setImageResource(R.drawable.en_cqhidden_button);
    		}else {
	    		this.cqButton.setImageResource(R.drawable.en_cqsee_button);
    		}
		}
    }
}

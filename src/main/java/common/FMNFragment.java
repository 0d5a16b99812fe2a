/*
 * Base fragment that forwards navigation, search bar, mail, browser and UI-thread requests to its
 * host activity. Some calls check the host's type first and do nothing on a mismatch, while others
 * cast getActivity() straight to FMNActivity or MainActivity and need that host.
 */
package common;

import android.app.Fragment;

import brilaria.com.btcg2015.InfomationActivity;
import brilaria.com.btcg2015.MainActivity;

public class FMNFragment extends Fragment {

	private final static String TAG = "FMNFragment";
	
	///---------------------------ACTIVITY EVENT API
	
	protected  void pushFragment(Fragment _fragment){
		// The count returned by the activity is dropped; if the host is not an FMNActivity,
		// nothing happens.
		if(getActivity()  instanceof FMNActivity){
			((FMNActivity)getActivity()).pushFragment( _fragment);
		}
	}
	
	protected  void addFragment(Fragment _fragment){
		if(getActivity()  instanceof FMNActivity){
			((FMNActivity)getActivity()).addFragment( _fragment);
		}
	}
	
	protected void popFragment(){
		// Chooses by simple class name. In InfomationActivity, a pop on an empty stack closes the
		// screen through dismissViewController; in MainActivity it is a plain pop; any other host
		// does nothing.
		if(getActivity().getClass().getSimpleName().equals(InfomationActivity.class.getSimpleName())){
			FMNDebug.Log(TAG, "InfomationActivity");
			if(getActivity()  instanceof FMNActivity){
				((FMNActivity)getActivity()).popFragmentWithCompletion(new Runnable() {
					@Override
					public void run() {
						((InfomationActivity)getActivity()).dismissViewController();
					}
				});
			}
		}else if(getActivity().getClass().getSimpleName().equals(MainActivity.class.getSimpleName())){
			FMNDebug.Log(TAG, "MainActivity");
			if(getActivity()  instanceof FMNActivity){
				((FMNActivity)getActivity()).popFragment();
			}
		}
	}

	
	/**
	 * Casts without a check, so the host must be an FMNActivity.
	 */
	protected  void addSearchBarOnNavigation(){
		((FMNActivity)getActivity()).addSearchBar();
		
	}
	
	protected  void removeSearchBarOnNavigation(){
		((FMNActivity)getActivity()).removeSearchBar();
	}
	
	/**
	 * Only MainActivity and InfomationActivity hosts receive the title; any other host ignores it.
	 */
	protected void setTitle(String _title){
		if(getActivity() instanceof  MainActivity){
			((MainActivity)getActivity()).setTitle(_title);
		}else if(getActivity() instanceof  InfomationActivity){
			((InfomationActivity)getActivity()).setTitle(_title);
		}
		
	}
	
	protected void dismissInformationViewController(){
		if(getActivity() instanceof  InfomationActivity){
			((InfomationActivity)getActivity()).dismissViewController();
		}
		
	}
	
	//Mail
	protected void presentMailer(){
		((FMNActivity)getActivity()).presentMailer();
	}
	
	protected void showUrlByBrowser(String url) {
		((FMNActivity)getActivity()).showUrlByBrowser(url);
	}
	
	
	protected void presentMailerWithAddress(String address){
		((FMNActivity)getActivity()).presentMailerWithAddress(address);
	}
	
	protected void runUiThread(Runnable runnable) {
		((FMNActivity)getActivity()).runUiThread(runnable);
	}
	
	/**
	 * Casts without a check, so the host must be a MainActivity.
	 */
	protected void presentWordListViewControllerWithAncher(String ancher){
		((MainActivity)getActivity()).presentWordListViewControllerWithAncher(ancher);
	}
	
	
	
	/**
	 * The bound on T makes the delegate both a fragment and a ToolBarDelegate; hosts other than
	 * the two known activities ignore it.
	 */
	public <T extends  FMNFragment & FMNActivity.ToolBarDelegate> void  setToolBarDelegate(T delegate){
		if(getActivity() instanceof  MainActivity){
			((MainActivity)getActivity()).setToolBarDelegate(delegate);
		}else if(getActivity() instanceof InfomationActivity){
			((InfomationActivity)getActivity()).setToolBarDelegate(delegate);
		}
	}
	
	public <T extends  FMNFragment & FMNActivity.NavigationBarButtonItemDelegate> void  setNavigationBarDelegate(T delegate){
		if(getActivity() instanceof  MainActivity){
			((MainActivity)getActivity()).setNavigationBarDelegate(delegate);
		}else if(getActivity() instanceof InfomationActivity){
			((InfomationActivity)getActivity()).setNavigationBarDelegate(delegate);
		}
	}
	
	/**
	 * These two also cast straight to MainActivity, so they are only usable there.
	 */
	protected   void navigationBarLeftButtonItemAction(){ ((MainActivity)getActivity()).navigationBarLeftButtonItemAction();}
	protected   void navigationBarRightButtonItemAction(){((MainActivity)getActivity()).navigationBarRightButtonItemAction();}
	
	

	

	

}

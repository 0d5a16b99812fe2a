/*
 * Base activity that runs one fragment container as a navigation stack. Pushed or added fragments
 * get a random UUID that serves as both their fragment tag and their back-stack entry name, so a
 * back-stack entry can later be mapped back to its fragment with findFragmentByTag. Push and pop
 * run pending transactions at once, so the count they return already includes the change. A
 * listener registered in onCreate copies each new back-stack count into
 * mCurrentBackStackEntryCount and passes it to the overridable OnBackStackChangedListener hook.
 * The activity also hosts a shared search bar in R.id.navigationbar, a lazily created progress
 * dialog, and intents for mail and the browser.
 */
package common;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;

import brilaria.com.btcg2015.PlaceholderFragment;
import brilaria.com.btcg2015.R;
import brilaria.com.btcg2015.SearchBarFragment;

import java.util.UUID;

public abstract class FMNActivity extends Activity{

	/**
	 * Empty until onCreate sets it to the runtime subclass's simple name, so anything logged
	 * before then has an empty tag.
	 */
	private String  TAG = "";
	/**
	 * Updated only by the listener, so it stays 0 until the first back-stack change even if the
	 * FragmentManager already holds entries.
	 */
	private int mCurrentBackStackEntryCount = 0;
	/**
	 * Sent with the share intent in presentMailer; onActivityResult receives it but does not check
	 * it.
	 */
	private static final int   RequestCodeOfMail = 99;
	/**
	 * Created on the first showProgressInActivity call, reused after that, and dismissed in
	 * onDestroy.
	 */
	private ProgressDialog progressDialog ; 
	//Same instance is registered in onCreate and unregistered in onDestroy.
	private final MyOnBackStackChangedListener mBackStackChangedListener = new MyOnBackStackChangedListener();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG =  this.getClass().getSimpleName();
		FragmentManager      fragmentManager = getFragmentManager();
		fragmentManager.addOnBackStackChangedListener(mBackStackChangedListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		FMNDebug.Log("Stop", "");
		dismissProgress();
		FragmentManager      fragmentManager = getFragmentManager();
		fragmentManager.removeOnBackStackChangedListener(mBackStackChangedListener);

	}
	
	private class MyOnBackStackChangedListener
	implements FragmentManager.OnBackStackChangedListener
	{
		public void onBackStackChanged()
		{
			final FragmentManager      fragmentManager = getFragmentManager();
			int backStackEntryCount = fragmentManager.getBackStackEntryCount();
			FMNDebug.Log(TAG, "OnBackStackChangedListener backStackEntryCount: "+ backStackEntryCount);
			// The count is cached before the hook runs, so getCurrentBackStackCount already
			// returns the new value inside OnBackStackChangedListener.
			mCurrentBackStackEntryCount = backStackEntryCount;
			OnBackStackChangedListener(backStackEntryCount);
		}
	}

	/**
	 * Hook that subclasses override to react to navigation; it runs after each back-stack change
	 * and receives the new entry count. The default only logs it.
	 */
	protected void OnBackStackChangedListener(int backStackCount){
		FMNDebug.Log("OnBackStackChangedListener", "currentBackStackEntryCount="+backStackCount);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent _data) {
		super.onActivityResult(requestCode, resultCode, _data);
		
	} 
	
	/**
	 * Replaces the container content with a fresh PlaceholderFragment and does not add to the back
	 * stack, so the back key cannot restore the earlier content. The commit is also left
	 * asynchronous, unlike in push and pop.
	 */
	public void addMainFragment( ) {
       final FragmentManager      fragmentManager = getFragmentManager();
        
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "addMainFragment.backStackEntryCount: "+ backStackEntryCount);

		final  FMNFragment fragment = PlaceholderFragment
				.newInstance(null, null);
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		fragmentTransaction.replace(R.id.container, fragment);
		fragmentTransaction.commit();
	}
	
	/**
	 * Replaces the container fragment and records the change under the UUID.
	 * getVisibleFragmentInActivity and findFragmentAtStackIndex rely on that UUID to find the
	 * fragment again. Returns the count after the change, e.g. 2 after a push onto a stack of 1.
	 */
	protected  int pushFragment(Fragment _fragment){
		String uuid = UUID.randomUUID().toString();
		FragmentManager fragmentManager = getFragmentManager();
		
		fragmentManager.beginTransaction().
		                replace(R.id.container, _fragment,uuid).
		                addToBackStack(uuid).
		                commit();
		// Runs the commit now; without this the count read below would still be the old one.
		fragmentManager.executePendingTransactions();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "pushFragment.backStackEntryCount: "+ backStackEntryCount);
		
		return fragmentManager.getBackStackEntryCount();
	}
	
	/**
	 * Works like pushFragment but adds on top, so the previous fragment stays in the container
	 * underneath. Popping this entry removes only the added fragment.
	 */
	protected  int addFragment(Fragment _fragment){
		String uuid = UUID.randomUUID().toString();
		FragmentManager fragmentManager = getFragmentManager();
		
		fragmentManager.beginTransaction().
		                add(R.id.container, _fragment,uuid).
		                addToBackStack(uuid).
		                commit();
		fragmentManager.executePendingTransactions();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "pushFragment.backStackEntryCount: "+ backStackEntryCount);
		
		return fragmentManager.getBackStackEntryCount();
	}
	
	/**
	 * Pops the top entry synchronously when there is one and returns the remaining count; on an
	 * empty stack it does nothing and returns 0.
	 */
	protected  int popFragment(){
		FragmentManager fragmentManager = getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log(TAG, "backStackEntryCount: "+ backStackEntryCount);
		if(backStackEntryCount>0){
			FragmentManager.BackStackEntry   entry = fragmentManager.getBackStackEntryAt(backStackEntryCount-1);
			String id = entry.getName();
			// The fragment found here is only logged; the pop does not depend on it.
			Fragment   fragment = getFragmentManager().findFragmentByTag(id);
			FMNDebug.Log(TAG, "fragment"+ fragment);
			fragmentManager.popBackStack();
			fragmentManager.executePendingTransactions();
			int backStackEntryAfterPopCount = fragmentManager.getBackStackEntryCount();
			FMNDebug.Log(TAG, "popFragment.backStackEntryAfterPopCount: "+ backStackEntryAfterPopCount);
		}
		
		return fragmentManager.getBackStackEntryCount();
	}

	/**
	 * Works like popFragment, except that an empty stack runs completion on the calling thread
	 * instead. E.g. with a count of 1 it pops and returns 0 without running completion; with a
	 * count of 0 it runs completion and returns 0.
	 */
	protected  int popFragmentWithCompletion(Runnable completion){
		FragmentManager fragmentManager = getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		if ( backStackEntryCount == 0) {
			completion.run();
		} else {
			FMNDebug.Log(TAG, "backStackEntryCount: "+ backStackEntryCount);
			if(backStackEntryCount>0){
				FragmentManager.BackStackEntry   entry = fragmentManager.getBackStackEntryAt(backStackEntryCount-1);
				String id = entry.getName();
				Fragment   fragment = getFragmentManager().findFragmentByTag(id);
				FMNDebug.Log(TAG, "fragment"+ fragment);
				fragmentManager.popBackStack();
				fragmentManager.executePendingTransactions();
				int backStackEntryAfterPopCount = fragmentManager.getBackStackEntryCount();
				FMNDebug.Log(TAG, "popFragment.backStackEntryAfterPopCount: "+ backStackEntryAfterPopCount);
			}

			// Re-read after the pop so the caller gets the live count, not the starting one.
			backStackEntryCount = fragmentManager.getBackStackEntryCount();
		}

		return backStackEntryCount;
	}
	
	//Remove all back stack fragment to original fragment.
	protected void dismissFragment(){
		// The search bar is removed first so it does not stay over the root fragment once the
		// stack is cleared.
		removeSearchBar();
		FragmentManager    fragmentManager = getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount(); 
		FMNDebug.Log(TAG, "backStackEntryCount: "+ backStackEntryCount);
		// The loop bound is the count taken before any pop, so one immediate pop per original
		// entry empties the stack, e.g. 3 entries give 3 pops and 0 left.
		for (Integer i=0; i<backStackEntryCount;i++) {
			if(backStackEntryCount>0){
				fragmentManager.popBackStackImmediate();
				fragmentManager.executePendingTransactions();
			}

		}
		int backAfterPopCount = fragmentManager.getBackStackEntryCount(); 
		FMNDebug.Log(TAG, "backAfterPopCount: "+ backAfterPopCount);
	}



	//Pops back stack entries until the entry at the given index is on top.
	protected void popToFragmentAtStackIndex(Integer idx){
		// Removes the search bar before unwinding, as dismissFragment does.
		removeSearchBar();
		final FragmentManager    fragmentManager = getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		if(backStackEntryCount>0){
			// i starts at the top index and drops by one per pop. E.g. with 4 entries and idx 1,
			// indices 3 and 2 are popped and entry 1 ends on top. An idx at or above the top pops
			// nothing, and idx -1 pops all entries.
			for (Integer i=backStackEntryCount-1;i>idx;) {
				fragmentManager.popBackStackImmediate();
				fragmentManager.executePendingTransactions();
				i--;
			}      
		}
	}   

	/**
	 * Looks up the fragment tagged with the top entry's name; with an empty stack it returns null,
	 * so a root fragment from addMainFragment is never returned.
	 */
	public static Fragment getVisibleFragmentInActivity(Activity  context){
		FragmentManager fragmentManager = context.getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();

		FMNDebug.Log("FMNFragment", "backStackEntryCount: "+ backStackEntryCount);

		Fragment   fragment = null;
		if(backStackEntryCount>0){
			FragmentManager.BackStackEntry   entry = fragmentManager.getBackStackEntryAt(backStackEntryCount-1);
			String id = entry.getName();
			fragment = context.getFragmentManager().findFragmentByTag(id);
			FMNDebug.Log("FMNFragment", "VisibleFragment"+ fragment);
		}
		return fragment;
	}
	/**
	 * Does the same lookup one entry below the top; it needs at least two entries and returns null
	 * otherwise.
	 */
	public static Fragment getPreviousFragmentInActivity(Activity  context){
		FragmentManager fragmentManager = context.getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log("FMNFragment", "backStackEntryCount: "+ backStackEntryCount);

		Fragment   fragment = null;
		if(backStackEntryCount>1){
			FragmentManager.BackStackEntry   entry = fragmentManager.getBackStackEntryAt(backStackEntryCount-2);
			String id = entry.getName();
			fragment = context.getFragmentManager().findFragmentByTag(id);
			FMNDebug.Log("FMNFragment", "VisibleFragment"+ fragment);
		}
		return fragment;
	}

	/**
	 * idx goes straight to getBackStackEntryAt with no range check, so it must lie in 0..count-1.
	 */
	public static Fragment findFragmentAtStackIndex(Integer idx,Activity  context ){
		final FragmentManager      fragmentManager = context.getFragmentManager();
		int backStackEntryCount = fragmentManager.getBackStackEntryCount();
		FMNDebug.Log("FMNFragment", "findFragmentAtStackIndex: "+ idx);
		FMNDebug.Log("FMNFragment", "backStackEntryCount: "+ backStackEntryCount);
		FragmentManager.BackStackEntry   entry = fragmentManager.getBackStackEntryAt(idx);
		String id = entry.getName();
		Fragment   fragment = context.getFragmentManager().findFragmentByTag(id);
		FMNDebug.Log("FMNFragment", "VisibleFragment="+ fragment);
		return   fragment;
	}

	/**
	 * Adds the shared search bar instance to the navigation bar container; any exception from
	 * building or committing is printed and ignored.
	 */
	protected void addSearchBar(){
		try {
			FragmentTransaction   fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.add(R.id.navigationbar,   SearchBarFragment.sharedInstance());
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
			
		}
	}
	
	/**
	 * Removes the shared instance from this activity's manager; exceptions are printed and
	 * ignored.
	 */
	protected void removeSearchBar(){
		try {
			FragmentTransaction   fragmentTransaction = getFragmentManager().beginTransaction();
			fragmentTransaction.remove(SearchBarFragment.sharedInstance());
			fragmentTransaction.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	

	
	/**
	 * Returns the value cached by the listener rather than asking the FragmentManager.
	 */
	public int getCurrentBackStackCount(){return mCurrentBackStackEntryCount;}
	
	//////////////////////  --------------------- INTERFACE ------------------------------/////
	
	public interface NavigationBarButtonItemDelegate{
		abstract void OnLeftButtonItemClick();
		abstract void OnRightButtonItemClick();
		abstract void OnNavigationDidAppear();
		abstract  void OnNavigationDidDisappear();
		
	}
	
	public interface ToolBarDelegate{
		abstract void OnChangeFontSizeListener();
		abstract void OnChangeLanguageListener();
		public void OnHardKeyBackClickListener(int keyCode, KeyEvent event);
		
	}
	public interface AddFragmentDelegate{
		public void OnRemoveAddFragment();
	}
	
	
	////-------------------------------DEVICE API--------------//////////////////
	
	public void runUiThread(Runnable runnable) {
		// Public pass-through so that fragments can reach runOnUiThread through
		// FMNFragment.runUiThread.
		runOnUiThread(runnable);
	}
	
	/**
	 * The dialog is built on the first call with the given activity as its context and then kept,
	 * so later calls reuse it even when they pass another activity.
	 */
	public void showProgressInActivity(Activity _activity) {
		if ( progressDialog == null ) {
			progressDialog = new ProgressDialog(_activity);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);			
		}

		progressDialog.show();
	}
	
	/**
	 * Does nothing when the dialog was never created or is already hidden; onDestroy relies on
	 * this.
	 */
	public  void dismissProgress() {
		if ( progressDialog != null &&  progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	

	
	/**
	 * Starts a plain-text send with no recipient, for a result. A failure to start, such as no
	 * matching app, is printed and ignored.
	 */
	protected void presentMailer(){
		try {
			Intent   shareIntent =  new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivityForResult(shareIntent, RequestCodeOfMail);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fills in the one recipient and shows a chooser. Unlike presentMailer, it asks for no result
	 * and catches no exceptions.
	 */
	protected void presentMailerWithAddress(String address){
		Intent    intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
		startActivity(Intent.createChooser(intent, "")); 

	}


	public void showUrlByBrowser(String url) {
		// The url is parsed exactly as given and the view intent is started without a guard.
		Intent browserIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
		startActivity(browserIntent);
	}
	
}

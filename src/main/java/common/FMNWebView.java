/*
 * WebView subclass that shows local HTML pages with JavaScript turned on and sends page events to
 * two optional listeners. Each link goes through the client's shouldOverrideUrlLoading, which
 * turns the text after the first '?' into a UrlLoadingStyle plus a remaining value and lets the
 * delegate decide. After each page load, the data source's CSS file name is passed to the page's
 * changeCss function, and then the delegate is told. Page script calls back into Java through a
 * bridge registered under the name JavascriptInterface, and its returnElementTitle forwards to the
 * delegate.
 */
package common;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import manager.FMNSettingManager;
import manager.UrlLoadingStyleHelper;

public class FMNWebView extends  WebView {

	private static final String  JAVASCRIPT = "javascript:";
	private static final String  FunctionOfReturnElementTitle = "returnElementTitle";
	private static final String  JavascriptInterface = "JavascriptInterface";
	/**
	 * Marks where the query starts, which findUrlStyleByString then matches against style keys.
	 */
	private static final String  COMPONENT = "?";
	public static final String  SEPARATOR = ":";
	
	/**
	 * Optional; each callback checks it for null before use.
	 */
	public    FMNWebViewDelegate   delegate;   //--- WebView callback 
	/**
	 * Optional; when it is null, no CSS is applied after a page loads.
	 */
	public    FMNWebViewDataSource dataSource; //--- WebView  Load Data
	
	public FMNWebView(Context context) {
		super(context);
		// Skipped in the layout editor, where isInEditMode is true.
		if(!isInEditMode()){
			init();
		}

	}

	public FMNWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if(!isInEditMode()){
			init();
		}

	}

	public FMNWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if(!isInEditMode()){
			init();
		}

	}

	/**
	 * Sets up the clients and starts with an empty cache and history. It then registers the bridge
	 * object under the name that getElementById's script calls.
	 */
	private void init()  {
		getSettings().setJavaScriptEnabled(true);
		getSettings().setDefaultTextEncodingName("utf-8");

		setWebViewClient(new       FMNWebViewClient(this));
		setWebChromeClient(new     WebChromeClient() {
			// Sends page console output to the debug log; returning true marks the message as
			// handled.
			public boolean onConsoleMessage(ConsoleMessage cm) {
				FMNDebug.Log("FMNWebview", cm.message() + "--From line "
						+ cm.lineNumber() + " of "
						+ cm.sourceId()); 
				return true;
			}
		});
		
		clearCache(true);
		clearHistory();
		setDrawingCacheEnabled(true);
		addJavascriptInterface(new JavascriptInterface(), JavascriptInterface);
		getSettings().setBuiltInZoomControls(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the view has history, the back key goes back in it and is not passed on to super.
		if(keyCode == KeyEvent.KEYCODE_BACK &&canGoBack()){
			goBack();
			return true;
		}else{
			return	super.onKeyDown(keyCode, event);
		}
	}

	public  void loadFileWithName(String fileName){
		// Builds the URL as the HTML directory plus the name plus .html, e.g. the name index loads
		// index.html from that directory.
		super.loadUrl(FMNSettingManager.sharedManager().htmlDirectory()+fileName+".html");
	}

	public void destroyWebView() {
		stopLoading();
		// The client is detached before destroy so its page callbacks stop reaching the delegate.
		setWebViewClient(null);
		destroy();
	}
	//----------- WEBVIEW CACHE ------------///////
	public Bitmap getWebViewCacheBitmap(){
		// Turns the cache on again before reading, in case it was turned off.
		this.setDrawingCacheEnabled(true);
		Bitmap  bitmap = getDrawingCache();
		FMNDebug.Log("WebViewCache", "bitmap="+bitmap);
		return bitmap;
	}
	
	////////------------------- JAVASCRIPT ACTION---------------------//////
	public void  stringByEvaluatingJavaScriptFunction(String functionName) {
		String jsString = JAVASCRIPT + functionName;
		// From API 19 the script runs through evaluateJavascript without navigating; older
		// versions load it as a javascript: URL.
		if (Build.VERSION.SDK_INT >= 19) {
			evaluateJavascript(jsString, null);

		} else {
			loadUrl(jsString);
		}	
	}
	
	public void scrollToElementById(String elementAcher){
		// E.g. intro becomes javascript:scrollToIdElement('intro').
		String jsFunctionName = String.format("scrollToIdElement('%s')", elementAcher);
		stringByEvaluatingJavaScriptFunction(jsFunctionName);
	}
	
	public void  getElementById(String elementName){
		// Always uses loadUrl at any API level; the page's getElementById result is passed back
		// through the bridge to returnElementTitle.
		String   jsString = JAVASCRIPT + JavascriptInterface +"."+FunctionOfReturnElementTitle+"(getElementById('" + elementName + "'))";
		loadUrl(jsString);
	}
	
	///--------------JAVASCRIPT Callback-------------///
	private class JavascriptInterface{
		/**
		 * Called from page script on a WebView background thread, not the UI thread, so the
		 * delegate must switch threads before it touches views.
		 */
		@SuppressWarnings("unused")
		@android.webkit.JavascriptInterface
		public void   returnElementTitle(String  title){
			
			if(delegate!=null){
				delegate.returnElementTitle(title);
			}
		}
	}
	
	/////////////////////////WEBVIEW CLIENT ---------------------/////////////////
	
	public class FMNWebViewClient extends WebViewClient{

		private static final String TAG = "FMNWebViewClient";
		private FMNWebView     mWebView;
		
		FMNWebViewClient() {
		}

		FMNWebViewClient(FMNWebView _webview) {
			this();
			mWebView = _webview;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Without a delegate it returns false and the WebView loads the URL itself; the
			// delegate gets the parsed style rather than the raw URL.
			if(delegate!=null){
				return  delegate.shouldOverrideUrlLoading(mWebView, UrlLoadingStyle.findUrlStyleByString(url));
			}else{
				return false;
			}
		}


		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The CSS is applied again after every page load; an exception from the data source is
			// printed and the delegate is still notified.
			if(dataSource != null){
				try {
					String   cssFileName  = dataSource.loadCssWithFileName();
					FMNDebug.Log(TAG, "cssFileName= "+cssFileName);
					view.loadUrl("javascript:changeCss('"+cssFileName+"')");
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			if(delegate!=null){
				delegate.onPageFinished(mWebView, url);
			}
		}
	}
    //----------------WEBVIEW LINK STYLE--------------//
	public enum UrlLoadingStyle{
		/**
		 * Order matters: the first key the query starts with wins, and the empty key of Other
		 * matches any non-empty query, so Other must stay last.
		 */
		Link("presentlink="),SafariLink("presentSafari="), Acher("ancher="), ADDREVIATIONS("addreviations="), JumpTop("jumpTop"), Browser("browser="), SendMail("mailto:") ,ResetCheckList("reset_checklist"),CheckList("checklist="),CheckListAcher("checkListAcher="), MailTo("mailto="), Tel("tel="),Other("");

		String  mKey;

		UrlLoadingStyle(String  key){
			mKey = key;
		}

		/**
		 * E.g. page.html?ancher=sec2 gives the query ancher=sec2, the style Acher and the subValue
		 * sec2. With no '?' or an empty query, the helper is returned without a style set; a null
		 * url throws inside the try and is printed. replace removes every occurrence of the key,
		 * not only the prefix.
		 */
		public static UrlLoadingStyleHelper  findUrlStyleByString(String  url){
			
			UrlLoadingStyleHelper  styleHelper =  UrlLoadingStyleHelper.newInstance();
			
			
			try {
				int  componentOfUrlIdx = url.indexOf(COMPONENT);
				if(componentOfUrlIdx!=-1){
					String query = url.substring(componentOfUrlIdx+1,url.length());
					FMNDebug.Log("UrlLoadingStyle", "query="+query);
					for (UrlLoadingStyle  style: UrlLoadingStyle.values()){
						if(query!=null&&query.length()>0){
							FMNDebug.Log("UrlLoadingStyle", "style.mKey="+	style.mKey);
							if(query.startsWith(style.mKey)){
								FMNDebug.Log("UrlLoadingStyle", "findUrlStyleByString="+style);
								
							
								styleHelper.style = style;
								styleHelper.subValue = query.replace(style.mKey,"");
								
								FMNDebug.Log("UrlLoadingStyle", "subValue="+styleHelper.subValue);
								
								return styleHelper;
							}
						}

					}
				}


			} catch (Exception e) {
				e.printStackTrace();
			}

			return styleHelper;

		}
	}
	
	//////-----------------INTERFACE---------------------
	
	public interface  FMNWebViewDelegate{
		
		public  void	returnElementTitle(String  title);
		
		/**
		 * Return true to stop the WebView from loading the URL.
		 */
		public	boolean shouldOverrideUrlLoading(FMNWebView		webView, UrlLoadingStyleHelper   style);
		
		public	void	onPageFinished(FMNWebView webView, String  url);


	}
	
	public interface FMNWebViewDataSource{
		/**
		 * The returned name is placed inside changeCss('...') after each page load.
		 */
		public String loadCssWithFileName();
	}



}

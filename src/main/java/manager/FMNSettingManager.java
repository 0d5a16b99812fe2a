/*
 * Keeps app-wide display settings in one lazily created instance reached through sharedManager:
 * the CQ display flag, the language mode and the font-size stylesheet choice. The language mode
 * chooses the HTML asset folder through htmlDirectory and the check-list title. The CSS mode
 * chooses the stylesheet path and cycles through three sizes on each changeFontSize call. Settings
 * are held only in instance fields, so they start at Japanese, Middle and CQ hidden whenever a new
 * instance is created. Key only groups string constants for query prefixes, notification names and
 * HTML file names, and StaticVar holds one static flag.
 */
package manager;

import android.app.Fragment;

import common.FMNDebug;

public class FMNSettingManager{
	
	/**
	 * Base URL for bundled HTML assets; htmlDirectory adds the language folder.
	 */
	private static final String HomeDirectory = "file:///android_asset/html/";
	private static final String TAG = "FMNSettingManager";
	
	private static FMNSettingManager instance = null;

	public static class Key{
		
		public static final String CHANGE_LANGUAGE_MODE_NOTIFICATION = "CHANGE_LANGUAGE_MODE_NOTIFICATION";
		public static final String CHANGE_FONT_SIZE_NOTIFICATION = "CHANGE_FONT_SIZE_NOTIFICATION";
		//CQアンカー
		public static final String HTML_CQ_ANCHER = "ancher=";
		//チェックリストアンカー
		public static final String HTML_QUERY_CHECKLIST_ACHER = "checkListAcher=";
		public static final String HTML_QUERY_ACHER = "acher=";
		//link
		public static final String HTML_QUERY_LINK = "presentlink=";
		//safari
		public static final String HTML_SAFARI_LINK = "presentSafari=";
		//browser
		public static final String HTML_QUERY_BROWSER = "browser=";
		//mail
		public static final String HTML_QUERY_SEND_MAIL = "mailto:";
		//mailto=
		public static final String HTML_QUERY_INTENT_MAIL = "mailto=";
		//tel=
		public static final String HTML_QUERY_INTENT_TEL = "tel=";
		//checklist=
		public static final String HTML_QUERY_CHECKLIST = "checklist=";
		//冒頭
		public static final String HTML_CONTENTS = "/contents";
		//追加詳細画面遷移契機
		public static final String HTML_CONTENTS_DETAIL = "/detailContents";

		//追加チェックリスト画面遷移契機
		public static final String HTML_CONTENTS_CHECKLIST = "/checkList";

		//追加チェックリスト全削除契機
		public static final String HTML_QUERY_RESET_CHECKLIST = "reset_checklist";
		
		public static final String HTML_JUMPTOTOP = "jumpTop";
		
		public static final String HTML_FILE_NAME_PREFACE = "preface/contents";
		public static final String HTML_FILE_NAME_INFORMATION = "infomation/contents";
		public static final String HTML_FILE_NAME_FULL_TEXT = "fullText/contents";
		public static final String HTML_FILE_NAME_GENERAL_PRINCIPLES = "generalPrinciples/contents";
		public static final String HTML_FILE_NAME_DEFINITION_OF_EXTRAHEPATIC_BILIARY_TRAC = "definitionOfExtrahepaticBiliaryTract/contents";
		public static final String HTML_FILE_NAME_QUESTION_LIST = "clinical_questions";
		public static final String HTML_FILE_NAME_CLINIC_ON = "clinic_on";
		public static final String HTML_FILE_NAME_TREATMENT_ON = "treatment_on";
		public static final String HTML_FILE_NAME_MEMBER = "member/contents";
		
		public static final String KEY_TREATMENT = "treatment";
		public static final String KEY_CLINIC = "clinic";
		
		public static final String KEY_CQ_DESCRIPTION = "cq";
		
		public static final String HTML_QUERY_N = "N";
		public static final String HTML_QUERY_PRE = "Pre";

		public static final String HTML_CHECKLIST_PAGETITLE = "checkListPageTitle";
		
		public static final String HTML_FILE_NAME_INTRODUCTION = "introduction";
		public static final String HTML_FILE_NAME_FULLTEXT = "full_text";
		public static final String HTML_FILE_NAME_COMMITTEE = "committee";
		public static final String HTML_FILE_NAME_OBJECT = "object";
		public static final String HTML_FILE_NAME_DECISIONGRADE = "decision_grade";
		public static final String HTML_FILE_NAME_ADDREVIATIONS = "addreviations";
		public static final String HTML_ADDREVIATIONS = "addreviations=";
		public static final String COMPONENT_ANCHER = ":";
	
			
	}

	public static class StaticVar{
		/**
		 * Static, so it is read and written without going through sharedManager.
		 */
		public static boolean isFromAlgorithm = false;
	}
	
	public enum LanguageMode{
		 
		JAPANESE,
		ENGLISH;
		
		/**
		 * Gives the name of the other language, the one a toggle would switch to: JAPANESE returns
		 * "English".
		 */
		public String languageLabel(){
			return this == JAPANESE ? "English" : "Japanese";
		}
		
		public String modeName(){
			// Gives the current language's own name, which htmlDirectory uses as the asset folder
			// name.
			return this == JAPANESE ? "Japanese" : "English";
		}
		
		public LanguageMode change(){
			return this == JAPANESE ? ENGLISH : JAPANESE;
		}
		
		public String checkListMenuTitle(){
			String res="";
			switch(this){
			case JAPANESE:
				res="チェックリスト";
				break;
			case ENGLISH:
				res="Check List";
				break;
			}
			return res;
		}
		
	}
	
	enum CssMode {
		
		Small,
		Middle,
		Large;
		
		public CssMode change(){
			// Steps to the next size and wraps: Small(0) to Middle(1), Middle to Large(2), and
			// from Large ordinal 3 exceeds 2, so it goes back to 0, Small.
			int _mode = this.ordinal() + 1;
			_mode = CssMode.Large.ordinal() < _mode ? 0 : _mode;
			return CssMode.values()[_mode];
		}
		
		public String modeName(){
			String _modeName = "";
			switch(this){
			case Small:
				_modeName = "小さい";
				break;
			case Middle:
				_modeName = "普通";
				break;
			case Large:
				_modeName = "大きい";
				break;
			default:
				break;
			}
			return _modeName; 
		}
		
		public String fileName(){
			// Middle maps to css/default.css, so a new manager starts with that file.
			String _fileName = "";
			switch(this){
			case Small:
				_fileName = "css/small.css";
				break;
			case Middle:
				_fileName = "css/default.css";
				break;
			case Large:
				_fileName = "css/large.css";
				break;
			default:
				break;
			}
			return _fileName; 
		}
	}
	
	private FMNSettingManager(){};
	

	/**
	 * The first call creates the instance, and later calls return that same object.
	 */
	public static FMNSettingManager sharedManager(){
		if (instance == null) {
			instance = new FMNSettingManager();
		}
		return instance;
	}
	
	private Fragment fragment;//フラグメント
	private boolean cqShowMode = false;//CQ表示モード
	/**
	 * Public, so callers can also set it directly without changeLanguageMode; JAPANESE has ordinal
	 * 0 and ENGLISH 1, as the note says.
	 */
	public LanguageMode languageMode = LanguageMode.JAPANESE;//言語モード(0:日本語　1:英語)
	private CssMode cssMode = CssMode.Middle;//CSSファイル(小さい時、中、大きい)
	
	public void changeCqShowMode(){
		// Each call flips the flag, so two calls restore the earlier value.
		cqShowMode = !cqShowMode;
	}

	public void setCqShowMode(boolean show){
		cqShowMode = show;
	}
	
	public boolean getCqShowMode(){
		return cqShowMode;
	}
	
	//言語モードを変更する
	public void changeLanguageMode(){
		languageMode = languageMode.change();
	}
	//言語モードの文字列を取得する
	public String languageModeString(){
		return languageMode.languageLabel();
	}
	
	public String htmlDirectory(){
		return HomeDirectory + languageMode.modeName() + "/";
	}
	//チェックリストの文字列を取得する
	public String checkListTitle(){return languageMode.checkListMenuTitle(); }
	
	//CSSファイル名を取得する
	public String cssFileName()		{ return cssMode.fileName(); }

	//フォントサイズ変更イベント
	public void changeFontSize(){
		//css変更
		cssMode = cssMode.change();
		
		// Logs the enum constant's name, for example cssMode=Large.
		FMNDebug.Log(TAG, "cssMode="+cssMode);
	};
}

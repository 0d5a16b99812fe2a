/*
 * Writes a byte array to a ".png"-named file in the application's external cache directory, then
 * returns or deletes that same file. The name is fixed once per instance from the creation time,
 * so every path method of one instance points to one file. Call createPdfCacheWithBytes before
 * getFile or deletePdfCache, since they only rebuild the path and never create it.
 */
package manager;

import brilaria.com.btcg2015.FMNAppDelegate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class FMNFileHelper {
	//ファイル名日時部分
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.JAPAN);
	/**
	 * Computed once when the instance is built: 14 digits, year down to second, plus ".png", so
	 * two helpers made within the same second share a file.
	 */
	private String fileName = dateFormat.format(Calendar.getInstance().getTime()) + ".png";
	
	/**
	 * 保存するディレクトリパス取得
	 * @return ディレクトリパス
	 */
	public String fileDirectory(){
		return FMNAppDelegate.sharedAppDelegate().getExternalCacheDir().getPath() + File.separator;
	}
	/**
	 * 保存するファイルパス取得
	 * @return ファイルパス
	 */
	public String filePath(){
		return fileDirectory() + fileName;
	}
	/**
	 * バイナリデータより指定ディレクトリにファイル作成
	 * @param pdfData バイナリデータ
	 * @return 作成成功した場合はtrue
	 */
	public boolean createPdfCacheWithBytes(final byte[] pdfData){
		boolean isSaved = false;
		File file = new File(filePath());	

		FileOutputStream fileOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(file);
			fileOutputStream.write(pdfData);
			fileOutputStream.close();
			// Set only after both write and close finish without an exception.
			isSaved = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				// Closes the stream when write threw before the first close; after a successful
				// close, a second close has no effect.
				if (fileOutputStream != null) fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		return isSaved;
	}
	/**
	 * ファイルを取得
	 * @return ファイル
	 */
	public File getFile(){
		return new File(filePath());
	}
	/**
	 * ファイルを削除
	 * @return 削除に成功した場合はtrue
	 */
	public boolean deletePdfCache(){
		File file = new File(filePath());
		return file.delete();
	}
	/**
	 * ファイル名を取得
	 * @return ファイル名
	 */
	public String getFileName(){
		return fileName;
	}
}

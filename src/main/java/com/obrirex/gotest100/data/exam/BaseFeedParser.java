/*
 * Base for question-library parsers: it opens the XML source given at construction, either a raw
 * resource id or a file name from assets or the file system, and can decrypt it first. The
 * decrypting methods write plain XML to the private file "temp" and return a stream over it, so
 * release should follow once parsing ends. Every instance uses that same file name, so each new
 * decrypt overwrites the previous output.
 */
package com.obrirex.gotest100.data.exam;

import android.content.Context;

import com.obrirex.gotest100.ui.ApplicationEx;
import com.obrirex.gotest100.utils.DebugUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import javax.crypto.Cipher;

public abstract class BaseFeedParser implements FeedParser {
	
	private int m_resId = 0;			//XML文件标识
	private String m_xmlFile = null;	//XML文件名
	
	private String m_tmpFile = "temp";	//临时文件
	private boolean mIsAssetFile = false;
	
	/*XML标签定义*/ 
	static final String TAG_LIBRARY		= "library";	
	static final String TAG_QUESTION	= "question";		
	static final String TAG_ANSWER		= "answer";	
	
	/*XML属性定义*/ 
	static final String ATTR_ID		= "id";	
	static final String ATTR_SCORE	= "score";	
	static final String ATTR_TYPE	= "type";
	static final String ATTR_DESC	= "description";
	static final String ATTR_COMMENT= "comment";
	static final String ATTR_CHECKED= "checked";
	static final String ATTR_NAME	= "name";
	static final String ATTR_DESC_PIC = "description_pic";
	static final String ATTR_COMMENT_PIC = "comment_pic";
	
	protected BaseFeedParser(int id) {
		m_resId = id;
	}
	
	protected BaseFeedParser(String xmlFile, boolean isAssetFile) {
		m_xmlFile = xmlFile;
		mIsAssetFile = isAssetFile;
	}

	/**
	 * A nonzero resource id takes precedence over a file name. With neither set, or when opening
	 * throws, null is returned.
	 */
	protected InputStream getInputStream() {
		InputStream is = null;
		try {
			if(m_resId != 0)
				is = ApplicationEx.getAppContext().getResources().openRawResource(m_resId);
			else if(m_xmlFile != null) {
				if(mIsAssetFile) {
					is = ApplicationEx.getAppContext().getAssets().open(m_xmlFile);
				}
				else {
					is = new FileInputStream(m_xmlFile);
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} 
		
		return is;
	}
	
	/**
	 * 从资源文件中获取解密后的流
	 */
	protected InputStream getCipherInputStream() {
		// Decrypts the source with RSACipher's cipher one block-sized chunk at a time, each chunk
		// through its own doFinal. Returns null if the source cannot be opened or any step throws.
		InputStream is = getInputStream();
		if(is == null)
			return null;
		
		Context con = ApplicationEx.getAppContext();
		Cipher c = RSACipher.getDecryptCipher();
		
		try {
			FileOutputStream fos = con.openFileOutput(m_tmpFile, Context.MODE_PRIVATE);

			byte[] buf = new byte[c.getBlockSize()];
			int len;
			
			long start, end;
			start = System.currentTimeMillis();
		    while ((len = is.read(buf)) != -1) {
		    	byte[] encText = c.doFinal(buf, 0, len);
		    	if(encText != null) {
		    		fos.write(encText);
		    	}
		    }
		    fos.flush();
		    fos.close();
		    end = System.currentTimeMillis();
		    DebugUtil.debug("decrypt " +	(end - start));
		    is.close();
		    
			return con.openFileInput(m_tmpFile);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Decrypts the whole source in one pass with AESCipher.getDecryptCipher and decryptStream,
	 * then reopens the temp file for reading.
	 */
	protected InputStream getAESCipherInputStream() {
		InputStream is = getInputStream();
		if(is == null)
			return null;
		
		InputStream is2 = null;
		Context con = ApplicationEx.getAppContext();
		Cipher c = AESCipher.getDecryptCipher();
		
		try {
			FileOutputStream fos = con.openFileOutput(m_tmpFile, Context.MODE_PRIVATE);
			
			long start, end;
			start = System.currentTimeMillis();
			AESCipher.decryptStream(c, fos, is);
			end = System.currentTimeMillis();
			DebugUtil.debug("decrypt " + (end - start));
			
			fos.close();
			is.close();
			is2 = con.openFileInput(m_tmpFile);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return is2;
	}
	
	/**
	 * Deletes the temp file; call it only after the stream from a decrypting method is no longer
	 * read.
	 */
	protected void release() {
		Context con = ApplicationEx.getAppContext();
		con.deleteFile(m_tmpFile);
	}
}

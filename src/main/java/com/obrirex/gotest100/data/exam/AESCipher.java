/*
 * Encrypts and decrypts whole files and streams with AES, using a 256-bit key that GenerateKey
 * derives from a fixed seed and serializes to the private file AES.key. getKey reads a key file
 * back, and encryptFile, decryptFile and test each build a fresh Cipher from AES.key.
 * getDecryptCipher instead takes its key from the raw resource privdata after Tea processing,
 * passing it to getKey through a short-lived private file. Data is read fully into memory and
 * handled by one doFinal call. The int-returning methods catch exceptions and return 0 on success
 * or -1 on failure.
 */
package com.obrirex.gotest100.data.exam;

import android.content.Context;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.ui.ApplicationEx;
import com.obrirex.gotest100.utils.DebugUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.InvalidClassException;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESCipher {
	private static final String KEY_ALGORITHM = "AES";
	private static final String ALGORITHM = "AES";
	private static final String AES_KEY = "AES.key";	// in the app's private files
	private static final int KEY_SIZE = 256;
	
	/**
	 * Private file that getDecryptCipher writes the processed key to, and deletes once the cipher
	 * is initialised.
	 */
	private static final String KEY_TEMP_FILE = "tempkey";

	/**
	 * Round-trip self-check that needs AES.key to exist (see GenerateKey). It encrypts and
	 * decrypts a short string, then encrypts a file and decrypts it to a second file, logging the
	 * milliseconds each file step takes. A failure in the string part is printed, and the file
	 * part still runs.
	 */
	public static void test() {

		String Data = "This is a test.";
		try {
			DebugUtil.debug("String: " + Data);

			Cipher c = Cipher.getInstance(ALGORITHM);
			c.init(Cipher.ENCRYPT_MODE, getKey(AES_KEY));
			byte[] encText = c.doFinal(Data.getBytes(), 0, Data.getBytes().length);

			c.init(Cipher.DECRYPT_MODE, getKey(AES_KEY));
			byte[] decText = c.doFinal(encText);
			String decStr = new String(decText);

			DebugUtil.debug("Decrypted string: " + decStr);

		} catch (Exception e) {
			e.printStackTrace();
		}

		long start;
		long end;

		DebugUtil.debug("encryptFile ...");
		start = System.currentTimeMillis();
		encryptFile("/mnt/sdcard/test.txt", "/mnt/sdcard/test.en");
		end = System.currentTimeMillis();
		DebugUtil.debug("encryptFile " + (end - start));

		//解密处理		
		DebugUtil.debug("decryptFile ...");
		start = System.currentTimeMillis();
		decryptFile("/mnt/sdcard/test.en", "/mnt/sdcard/test2.txt");
		end = System.currentTimeMillis();
		DebugUtil.debug("decryptFile " + (end - start));

		DebugUtil.debug("Done!");
	}

	private static SecretKey getRawKey(byte[] seed) throws Exception {
		KeyGenerator kgen = KeyGenerator.getInstance(KEY_ALGORITHM);
		SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
		sr.setSeed(seed);
		kgen.init(KEY_SIZE, sr);
		SecretKey skey = kgen.generateKey();
		return skey;
	}
	
	/**
	 * Overwrites any earlier AES.key with the key derived from the constant seed. Returns 0 once
	 * the file is written, or -1 if generation or saving throws.
	 */
	public static int GenerateKey() {
		DebugUtil.debug("GenerateKey");
		int iRet = -1;
		
		try {
			String seed = "KEY_SEED_PLACEHOLDER";
			SecretKey raw = getRawKey(seed.getBytes());
			saveToFile(AES_KEY, raw);
			iRet = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * Uses Java serialization so that getKey can restore the key with readObject. The stream is
	 * closed in finally even when writeObject fails, and the failure is rethrown wrapped.
	 */
	private static void saveToFile(String fileName, SecretKey raw) throws Exception {
		ObjectOutputStream oout = new ObjectOutputStream(
				ApplicationEx.getAppContext().openFileOutput(fileName, Context.MODE_PRIVATE));
		try {
			oout.writeObject(raw);
		} catch (Exception e) {
			throw new Exception("error", e);
		} finally {
			oout.close();
		}
	}
	
	/**
	 * Reads a serialized key; relative names are looked up in the app's private files.
	 */
	@SuppressWarnings("resource")
	private static SecretKeySpec getKey(String fileName) {
		ObjectInputStream ois = null;
		SecretKeySpec key = null;
		
		try {
			// A leading '/' marks an absolute path; any other name is opened from the app's
			// private files. An empty name throws here and, like any read failure, leaves the
			// method returning null.
			if(fileName.charAt(0) != '/') {
				Context con = ApplicationEx.getAppContext();
				InputStream is = con.openFileInput(fileName);
				ois = openKeyStream(new BufferedInputStream(is));
			}
			else {
				ois = openKeyStream(new BufferedInputStream(new FileInputStream(fileName)));
			}
			
			SecretKey raw = (SecretKey)ois.readObject();
			key = new SecretKeySpec(raw.getEncoded(), KEY_ALGORITHM);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(ois != null) {
			try {
				ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			} 
		}
		
		return key;
	}

	/**
	 * The stream rejects every class other than byte[] and types assignable to SecretKey. The
	 * resulting InvalidClassException is caught in getKey, which then returns null.
	 */
	private static ObjectInputStream openKeyStream(InputStream in) throws IOException {
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				Class<?> c = super.resolveClass(desc);
				if (c != byte[].class && !SecretKey.class.isAssignableFrom(c)) {
					throw new InvalidClassException(desc.getName(), "unexpected class in key file");
				}
				return c;
			}
		};
	}

	public static int encryptFile(String srcFileName, String destFileName) {
		Cipher cipher = null;
		OutputStream outputWriter = null;
		InputStream inputReader = null;

		int iRet = -1;
		try {
			cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getKey(AES_KEY));

			int blockSize = cipher.getBlockSize();

			DebugUtil.debug("Encrypt: BlockSize = " + blockSize);

			// The destination is opened before the source, so a missing source still leaves an
			// empty destination file.
			outputWriter = new FileOutputStream(destFileName);
			inputReader = new FileInputStream(srcFileName);

			// The whole source is held in memory for a single doFinal, so file size is bounded by
			// available heap.
			byte[] bytes = readByteFromStream(inputReader);
			byte[] encText = cipher.doFinal(bytes);
			if (encText != null) {
				outputWriter.write(encText);
			}

			outputWriter.flush();
			iRet = 0;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputWriter != null) {
					outputWriter.close();
				}
				if (inputReader != null) {
					inputReader.close();
				}
			} catch (Exception ex) {
			}
		}
		return iRet;
	}
	
	/**
	 * Builds a decrypting cipher from the TEA-protected key stored in the raw resources.
	 */
	public static Cipher getDecryptCipher() {
		// Returns null if any step throws, so callers must check the result before use.
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(ALGORITHM);
			
			Context con = ApplicationEx.getAppContext();
			InputStream is = con.getResources().openRawResource(R.raw.privdata);
			byte[] buf = new byte[1024];
			int offset = 0;
			// Reads at most 1024 bytes, stopping at end of stream or when the buffer is full; any
			// later bytes are ignored. offset ends as the byte count, e.g. a 600-byte resource
			// gives offset 600.
			while (true) {
				int iRead = is.read(buf, offset, buf.length - offset);
				if (iRead == -1) {
					break;
				}
				offset += iRead;
				if (offset >= buf.length) {
					break;
				}
			}
			byte[] b = new byte[offset];
			System.arraycopy(buf, 0, b, 0, offset);

			con.deleteFile(KEY_TEMP_FILE);
			OutputStream os = con.openFileOutput(KEY_TEMP_FILE, Context.MODE_PRIVATE);
			
			byte[] decode = Tea.decryptByTea(b);
			Tea.swapData(decode);
			os.write(decode);
			os.flush();

			cipher.init(Cipher.DECRYPT_MODE, getKey(KEY_TEMP_FILE));
			// Removes the key file as soon as init has taken the key. If an earlier step throws,
			// the file remains until the next call deletes it before writing.
			con.deleteFile(KEY_TEMP_FILE);
			
		} catch (Exception e) {
			cipher = null;
			e.printStackTrace();
		}
		return cipher;
	}
	
	/**
	 * Uses the same key, stream order and error handling as encryptFile, but in DECRYPT_MODE, and
	 * returns decryptStream's result.
	 */
	public static int decryptFile(String srcFileName, String destFileName) {
		Cipher cipher = null;
		OutputStream outputWriter = null;
		InputStream inputReader = null;

		int iRet = -1;
		try {
			cipher = Cipher.getInstance(ALGORITHM);
			
			SecretKey key = getKey(AES_KEY);
			cipher.init(Cipher.DECRYPT_MODE, key);

			final int blockSize = cipher.getBlockSize();

			System.out.println("Decrypt: BlockSize = " + blockSize);

			outputWriter = new FileOutputStream(destFileName);
			inputReader = new FileInputStream(srcFileName);

			iRet = decryptStream(cipher, outputWriter, inputReader);
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (outputWriter != null) {
					outputWriter.close();
				}
				if (inputReader != null) {
					inputReader.close();
				}
			} catch (Exception ex) {
			}
		}
		
		return iRet;
	}
	
	/**
	 * Decrypts everything readable from is in one doFinal and writes the result to os. Both
	 * streams are flushed but not closed, so the caller owns them.
	 */
	public static int decryptStream(Cipher cipher, OutputStream os, InputStream is) {
		int iRet = -1;
		try {
			byte[] bytes = readByteFromStream(is);
			byte[] encText = cipher.doFinal(bytes);
			if (encText != null) {
				os.write(encText);
			}
			os.flush();
			iRet = 0;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return iRet;
	}

	/**
	 * Collects the stream in 1024-byte reads into a buffer that starts at 100 KB and grows,
	 * stopping at the first read returning 0 or less. Returns null on an I/O error, which makes
	 * the caller's doFinal fail inside its try.
	 */
	private static byte[] readByteFromStream(InputStream stream) {
		try {
			int bufferSize = 100 * 1024;
			ByteArrayOutputStream baos = new ByteArrayOutputStream(bufferSize);
			byte[] buffer = new byte[1024];
			while (true) {
				int length = stream.read(buffer);
				if (length <= 0) {
					break;
				}
				baos.write(buffer, 0, length);
			}
			return baos.toByteArray();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Generates 1024-bit RSA key pairs, stores each key as a serialized modulus and exponent, and
 * encrypts or decrypts whole files block by block. GenerateKeyPair writes both keys to fixed
 * external-storage paths through saveToFile, and the no-argument key readers load them back in the
 * same modulus-then-exponent order, so encryptFile and decryptFile depend on a key pair having
 * been written first. encryptFile uses the private key and decryptFile the public one.
 * getDecryptCipher instead builds a public-key decryption cipher from a bundled raw resource,
 * unpacked through Tea into a temporary internal file that the file-name key reader loads.
 */
package com.obrirex.gotest100.data.exam;

import android.content.Context;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.ui.ApplicationEx;
import com.obrirex.gotest100.utils.DebugUtil;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

public class RSACipher {
	private final static String ALGORITHM = "RSA";
	private final static String PUBLIC_KEY = "/mnt/sdcard/public.key"; 
	private final static String PRIVATE_KEY = "/mnt/sdcard/private.key";
	
	/**
	 * Name of the scratch file in app-private storage that getDecryptCipher writes the decoded key
	 * to; it is deleted before the write and again after the key is loaded.
	 */
	private final static String KEY_TEMP_FILE = "tempkey";
	/**
	 * Self-check run: writes a fresh key pair to the key files, round-trips a short string with a
	 * separate in-memory key pair, then encrypts and decrypts sample files and logs each duration
	 * in milliseconds. The file steps read the keys written by the first call, so that call has to
	 * come first.
	 */
	public static void test() {
		
		DebugUtil.debug("GenerateKeyPair ...");
		GenerateKeyPair ();

		String text = "This is a test.";		    
        try {        
	        KeyPairGenerator kpg;        	             
            kpg = KeyPairGenerator.getInstance("RSA");
		    kpg.initialize(1024);         
		    KeyPair kp = kpg.genKeyPair();        
		        
		    KeyFactory fact = KeyFactory.getInstance("RSA");
		    RSAPublicKeySpec pub = fact.getKeySpec(kp.getPublic(), RSAPublicKeySpec.class);
		    RSAPrivateKeySpec priv = fact.getKeySpec(kp.getPrivate(), RSAPrivateKeySpec.class);
		      
		    DebugUtil.debug("String: "+text);        
		    Cipher cipher = Cipher.getInstance("RSA");
		    cipher.init(Cipher.ENCRYPT_MODE, kp.getPublic());        
		    byte[] PlainText = cipher.doFinal(text.getBytes(), 0 ,text.getBytes().length);       
		        
		    // Re-initialising the same Cipher switches it to decryption with the matching private
		    // key, so doFinal should give back the original text bytes.
		    cipher.init(Cipher.DECRYPT_MODE, kp.getPrivate());      
		        
		    byte[] newPlainText = cipher.doFinal(PlainText);
		    String newPlainTextStr = new String(newPlainText);
		        
		    DebugUtil.debug("Decrypted string: "+newPlainTextStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        DebugUtil.debug("encryptFile ...");
        long start = System.currentTimeMillis();
        encryptFile("/mnt/sdcard/test.txt", "/mnt/sdcard/test.en");
        long end = System.currentTimeMillis();
        DebugUtil.debug("encryptFile " + (end -start));
        
        DebugUtil.debug("decryptFile ...");
        start = System.currentTimeMillis();
        decryptFile("/mnt/sdcard/test.en", "/mnt/sdcard/test2.txt");
        end = System.currentTimeMillis();
        DebugUtil.debug("decryptFile " + (end -start));
        
        
        DebugUtil.debug("Done!");
	}
	
	/**
	 * Creates a new 1024-bit key pair and writes the public modulus and exponent, then the private
	 * ones, to the two key files, replacing earlier keys. Returns 0 on success and -1 if any step
	 * throws; a failure on the second save leaves a new public key file beside the old private
	 * one.
	 */
	public static int GenerateKeyPair () {
		int iRet = -1;

	    KeyPairGenerator kpg;
		try {
			kpg = KeyPairGenerator.getInstance("RSA");
		    kpg.initialize(1024);         
		    KeyPair kp = kpg.genKeyPair();            
		    // KeyFactory turns each key into its spec so that the raw modulus and exponent
		    // BigIntegers can be saved.
		    KeyFactory fact = KeyFactory.getInstance("RSA");
		    RSAPublicKeySpec pub = fact.getKeySpec(kp.getPublic(), RSAPublicKeySpec.class);
		    RSAPrivateKeySpec priv = fact.getKeySpec(kp.getPrivate(), RSAPrivateKeySpec.class);
		    
		    saveToFile(PUBLIC_KEY,pub.getModulus(), pub.getPublicExponent());
		    saveToFile(PRIVATE_KEY,priv.getModulus(), priv.getPrivateExponent());
		    
		    iRet = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}

	    return iRet;
	}
	
	/**
	 * Writes the modulus and then the exponent as two Java-serialized BigIntegers; each key reader
	 * in this class casts them back in that order. A write failure is rethrown wrapped in a plain
	 * Exception, and the stream is closed either way.
	 */
	private static void saveToFile(String fileName,BigInteger mod, BigInteger exp) throws Exception{
	    ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(fileName));
	    try {
	      out.writeObject(mod);
	      out.writeObject(exp);
	    } catch (Exception e) {
	      throw new Exception("error",e);
	    }
	    finally{
	      out.close();
	    }
	}

	//get from internal file
	private static PublicKey getPublicKey (String fileName) {
		// Reads the key from a file in the app's internal storage rather than an absolute path,
		// and returns null if the file is missing or does not hold two BigIntegers.
		ObjectInputStream ois = null;
		PublicKey pubKey = null;
		try {			
			Context context =ApplicationEx.getAppContext();
			InputStream is = context.openFileInput(fileName);
			ois = new ObjectInputStream(new BufferedInputStream(is));
			BigInteger mod = (BigInteger) ois.readObject();
			BigInteger exp = (BigInteger) ois.readObject();

			KeyFactory fact = KeyFactory.getInstance(ALGORITHM);
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(mod, exp);

			pubKey = fact.generatePublic(keySpec);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ois != null) {
			try {
				ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return pubKey;
	}
	
	/**
	 * Loads the public key from the fixed file GenerateKeyPair writes; any read or key-building
	 * failure is printed and gives null.
	 */
	private static PublicKey getPublicKey () {
		ObjectInputStream ois = null;
		PublicKey pubKey = null;
		try {
			ois =new ObjectInputStream(new BufferedInputStream(new FileInputStream(PUBLIC_KEY)));
			BigInteger mod = (BigInteger) ois.readObject();
			BigInteger exp = (BigInteger) ois.readObject();

			KeyFactory fact = KeyFactory.getInstance(ALGORITHM);
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(mod, exp);

			pubKey = fact.generatePublic(keySpec);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ois != null) {
			try {
				ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return pubKey;
	}
	
	/**
	 * Loads the private key from its fixed file in the same way, giving null on failure.
	 */
	private static PrivateKey getPrivateKey () {
		ObjectInputStream ois = null;
		PrivateKey privKey = null;
		try {
			ois = new ObjectInputStream(new BufferedInputStream(new FileInputStream(PRIVATE_KEY)));
			BigInteger mod = (BigInteger) ois.readObject();
			BigInteger exp = (BigInteger) ois.readObject();

			KeyFactory fact = KeyFactory.getInstance(ALGORITHM);
			RSAPrivateKeySpec keySpec = new RSAPrivateKeySpec(mod, exp);

			privKey = fact.generatePrivate(keySpec);

		} catch (Exception e) {
			e.printStackTrace();
		}

		if (ois != null) {
			try {
				ois.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return privKey;
	}
	
	/**
	 * Encrypts srcFileName into destFileName with the private key, reading the source in chunks of
	 * the cipher's block size and finalising each chunk on its own, so each chunk becomes a
	 * separate RSA block in the output. Returns 0 on success or -1 on any failure, in which case a
	 * partly written destination file may remain.
	 */
	public static int encryptFile (String srcFileName, String destFileName) {
		
		OutputStream outputWriter = null;
		InputStream inputReader = null;

		int iRet = -1;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, getPrivateKey());
			int blockSize = cipher.getBlockSize();
			System.out.println("Decrypt: BlockSize = " + blockSize);
			byte[] data = new byte[blockSize];
			
			outputWriter = new FileOutputStream(destFileName);
			inputReader = new FileInputStream(srcFileName);
            
            int len = 0;
            // Each read fills at most blockSize bytes and the last chunk is usually shorter: a
            // 300-byte file with a 128-byte block size gives chunks of 128, 128 and 44 bytes.
            while ((len = inputReader.read(data)) != -1) {
            	byte[] cryptData = cipher.doFinal(data, 0, len);
                if (cryptData == null) {
                    continue;
                }

                outputWriter.write(cryptData);
            }
           
            outputWriter.flush();
            iRet = 0;
		} catch (Exception e) {
			iRet = -1;
			e.printStackTrace();
		} finally {
			// Both streams are closed whether or not encryption succeeded, and close errors are
			// ignored.
			try {
				if (outputWriter != null)
					outputWriter.close();
				if (inputReader != null)
					inputReader.close();
			} catch (Exception e) {

			}
		}
		
		return iRet;
	}
	
	/**
	 * Builds a cipher that decrypts with the public key packed in the raw resource, or returns
	 * null if any step fails. The key passes through a temporary internal file only because
	 * getPublicKey(String) reads from a file; that file is removed once the cipher is initialised.
	 */
	public static Cipher getDecryptCipher () {
		Cipher cipher = null;
		try {
			cipher = Cipher.getInstance(ALGORITHM);
			Context context =ApplicationEx.getAppContext();
			InputStream is = context.getResources().openRawResource(R.raw.privdata);
			// Only the first 1024 bytes of the resource are read: the loop stops at end of stream
			// or as soon as the buffer is full.
			byte[] buf = new byte[1024];
			int offset = 0;
			do {
				int iRead = is.read(buf, offset, buf.length - offset);
				if (iRead == -1) {
					break;
				}
				offset += iRead;
				if (offset >= buf.length) break;
			} while(true);
			
			// Copies just the bytes actually read, so the decoder gets no unused buffer bytes.
			byte []keyData = new byte[offset];
			System.arraycopy(buf, 0, keyData, 0, offset);
			
			// the key resource is TEA-encrypted; write the decoded key to a temp file to load it
			context.deleteFile(KEY_TEMP_FILE);
			OutputStream os = context.openFileOutput(KEY_TEMP_FILE, Context.MODE_PRIVATE);
			byte []decode = Tea.decryptByTea(keyData);
			// swapData works on the decoded array in place; the result written out must be the
			// serialized modulus and exponent that getPublicKey(String) expects.
			Tea.swapData(decode);
			os.write(decode);
			os.flush();
			
			// The key is read back by file name from internal storage, so the write and flush
			// above must come before this call.
			cipher.init(Cipher.DECRYPT_MODE, getPublicKey(KEY_TEMP_FILE));
			context.deleteFile(KEY_TEMP_FILE);


		} catch (Exception e) {
			e.printStackTrace();
			cipher = null;
		}
		return cipher;
	}
	
	/**
	 * Reverses encryptFile with the public key from the fixed key file: reads the encrypted file
	 * in block-size chunks, decrypts each as a separate block and appends the result. Returns 0 on
	 * success, -1 on any failure.
	 */
	public static int decryptFile (String srcFileName, String destFileName) {
		
		OutputStream outputWriter = null;
		InputStream inputReader = null;

		int iRet = -1;
		try {
			Cipher cipher = Cipher.getInstance(ALGORITHM);
			cipher.init(Cipher.DECRYPT_MODE, getPublicKey());
			int blockSize = cipher.getBlockSize();
			System.out.println("Decrypt: BlockSize = " + blockSize);
			byte[] data = new byte[blockSize];
			
			outputWriter = new FileOutputStream(destFileName);
			inputReader = new FileInputStream(srcFileName);
            
            int len = 0;
            while ((len = inputReader.read(data)) != -1) {
                byte[] cryptData = cipher.doFinal(data, 0, len);
                if (cryptData == null) {
                    continue;
                }

                outputWriter.write(cryptData);
            }
           
            outputWriter.flush();
            iRet = 0;
		} catch (Exception e) {
			iRet = -1;
			e.printStackTrace();
		} finally {
			try {
				if (outputWriter != null)
					outputWriter.close();
				if (inputReader != null)
					inputReader.close();
			} catch (Exception e) {

			}
		}
		
		return iRet;
	}
	
}

/*
 * Saves a catalog body whose last eight bytes are a big-endian checksum, and accepts it only if a
 * CRC over the body followed by the bundled logo resource equals that checksum. The body goes to a
 * private file as it is read, the logo bytes feed only the CRC, and the trailing bytes go to a
 * separate buffer.
 */
package com.obrirex.gotest100.upgrade;

import android.content.Context;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.utils.DebugUtil;

import java.io.FileOutputStream;
import java.io.InputStream;

public class CatalogFileDownloader extends CommonFileDownloader {
  private static final int CHECK_SUM_LEN = 8;
  
  @Override
  protected boolean onReadData(Context  context,
                               InputStream is,
                               int          dataLen,
                               String       fileName,
                               int          fileMode,
                               FileDownloadListener listener) {
    boolean result = false;
    FileOutputStream os = null;
    InputStream logoIs = null;
    
    try {
      // Open catalog file.
      os = context.openFileOutput(fileName, fileMode);
      
      // Read file content.
      int fileLen = dataLen - CHECK_SUM_LEN;
      int readTotal = 0;
      boolean errorFound = false;
      CRC64Util crc64 = new CRC64Util();
      byte[] buffData = new byte[512];
      byte[] buffChecksum = new byte[CHECK_SUM_LEN];

      // A read of zero or less before the body is complete stops the loop with readTotal short, so
      // the result is false.
      while (readTotal < fileLen) {
        int readMax = Math.min(buffData.length, fileLen - readTotal);
        int readCur = is.read(buffData, 0, readMax);
        
        if (readCur > 0) {
          crc64.update(buffData, 0, readCur);
         
          os.write(buffData, 0, readCur);
          
          readTotal = readTotal + readCur;
        } else {
          errorFound = true;
          break;
        }
      }

      // Add the logo resource to the checksum, then read the trailing checksum.
      if (!errorFound) {
        logoIs = context.getResources().openRawResource(R.raw.logo);
        while (true) {
          int readCur = logoIs.read(buffData);
          
          if (readCur > 0) {
            crc64.update(buffData, 0, readCur);
          } else {
            break;
          }
        }
        
        // A socket may hand the checksum over in several reads.
        while (readTotal < dataLen) {
          // The offset counts checksum bytes already received, e.g. after 3 of 8 the next read
          // fills positions 3 to 7.
          int readCur = is.read(buffChecksum, readTotal - fileLen, dataLen - readTotal);
          
          if (readCur > 0) {
            readTotal += readCur;
          } else {
            break;
          }
        }
      }
      
      // Equal only when both the body and all eight checksum bytes were read.
      if (readTotal == dataLen) {
        // The total catalog file has been recieved.
        long readCheckSum = getChecksum(buffChecksum);
        
        if (readCheckSum == crc64.getValue()) {
          result = true;
        }
      }
    } catch (Exception e) {
      DebugUtil.error("Got exception when to write catalog file: %s", e.toString());
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (Exception ignore) {
        }
      }
      
      if (logoIs != null ) {
        try {
          logoIs.close();
        } catch (Exception ignore) {
        }
      }
    }
    
    return result;
  }
  
  /**
   * Buffer byte 0 is the most significant: it shifts by (8 - 0 - 1) * 8 = 56 bits; a buffer of any
   * other length yields 0.
   */
  private long getChecksum(byte[] buff) {
    long result = 0;
    
    if (buff.length != CHECK_SUM_LEN) {
      return result;
    }
    
    for (int i = 0; i < buff.length; i++) {
      long curData = buff[i] & 0xff;
      result |= (curData << ((CHECK_SUM_LEN - i - 1) * 8));
    }
    
    return result;
  }
  
  private void dumpBuff(String prefix, byte[] buff) {
    for (int i = 0; i < buff.length; i++) {
      DebugUtil.debug("%s buff[%d] = %d", prefix, i, buff[i]);
    }
  }
}

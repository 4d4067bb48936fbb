package com.obrirex.gotest100.upgrade;

import android.content.Context;

import com.obrirex.gotest100.utils.DebugUtil;

import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class CommonFileDownloader {
  /**
   * The interface of the download status listener.
   */
  public static interface FileDownloadListener {
    /**
     * Called when the download status is changed.
     * 
     * @param cur
     *          The current downloaded size.
     * @param total
     *          The total size of the file to download.
     */
    void onDownloadProgress(int cur, int total);
  }

  /**
   * To download the file from the given url. Caller may call this function on a worker thread, because it may cost much time.
   * 
   * @param context
   *          The context of the caller.
   * @param uri
   *          The uri to download.
   * @param fileName
   *          The save file name.
   * @param fileMode
   *          The file mode of the saved file.
   * @param listener
   *          The download listener.
   * @return The return value indicated whether download file successfully or not.
   */
  public boolean download(Context context, String uri, String fileName, int fileMode, FileDownloadListener listener) {
    boolean result = false;
    InputStream is = null;

    if (context == null || uri == null || fileName == null) {
      result = false;
    } else {
      HttpClient httpClient = new DefaultHttpClient();
      try {
        HttpGet get = new HttpGet(uri);
        HttpResponse httpResponse = httpClient.execute(get);

        if (httpResponse == null) {
          return result;
        }

        StatusLine statusLine = httpResponse.getStatusLine();

        if (statusLine == null) {
          return result;
        }

        if (statusLine.getStatusCode() != HttpStatus.SC_OK) {
          return result;
        }

        Header contentLengthHeader = httpResponse.getLastHeader("Content-Length");
        if (contentLengthHeader == null) {
          return result;
        }

        int dataLen = Integer.parseInt(contentLengthHeader.getValue());
        is = httpResponse.getEntity().getContent();
        result = onReadData(context, is, dataLen, fileName, fileMode, listener);
      } catch (Exception e) {
        DebugUtil.error("Got exception when to download %s: %s", uri, e.toString());
      } finally {
        if (is != null) {
          try {
            is.close();
          } catch (Exception ignore) {
          }
        }
        // Also releases a response that was not read, such as an error page.
        httpClient.getConnectionManager().shutdown();
      }
    }

    return result;
  }

  protected boolean onReadData(Context context, InputStream is, int dataLen, String fileName, int fileMode, FileDownloadListener listener) {
    boolean result = false;
    FileOutputStream os = null;

    try {
      os = context.openFileOutput(fileName, fileMode);
      byte[] buff = new byte[512];
      int readTotal = 0;

      while (true) {
        int readCur = is.read(buff);

        if (readCur > 0) {
          os.write(buff, 0, readCur);

          readTotal = readTotal + readCur;

          if (listener != null) {
            listener.onDownloadProgress(readTotal, dataLen);
          }
        } else {
          break;
        }
      }

      if (readTotal == dataLen) {
        result = true;
      }
    } catch (Exception e) {
      DebugUtil.error("Got exception when to write %s: %s", fileName, e.toString());
      context.deleteFile(fileName);
    } finally {
      if (os != null) {
        try {
          os.close();
        } catch (Exception ignore) {
        }
      }
    }

    return result;
  }
}

/*
 * Asks the user to confirm an upgrade, then either installs a package file already saved in
 * private storage or downloads a new one in the background while a status-bar notification shows
 * progress. On the online path a worker thread fetches the package into a temporary private file
 * and renames it to the final name only on success. The thread posts a start message and a
 * completion message to a handler bound to the main looper. That handler runs two
 * self-rescheduling loops, one animating the notification icon and one polling the thread's byte
 * counters for the percentage. When the completion message arrives it stops both loops and turns
 * the notification into a result that, on success, opens the package installer.
 */
package com.obrirex.gotest100.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.obrirex.gotest100.R;
import com.obrirex.gotest100.upgrade.CommonFileDownloader;
import com.obrirex.gotest100.utils.DebugUtil;
import com.obrirex.gotest100.utils.FileUtil;
import com.obrirex.gotest100.utils.NotificationManagerUtil;
import com.obrirex.gotest100.utils.PMUtil;

import java.io.File;

public class UpgradeActivity extends ActivityEx {
  /**
   * Intent extras read in onCreate: the command selects the online or offline path, and the uri is
   * used only by the online download.
   */
  public static final String EXTRA_COMMAND = "cmd";
  public static final String EXTRA_APK_URI = "uri";
  public static final int CMD_INSTALL_ONLINE = 0;
  public static final int CMD_INSTALL_OFFLINE = 1;

  /**
   * Both are private-storage file names; the download writes the temporary one and renames it to
   * the final one only after a complete download, so the final name exists only for a finished
   * file.
   */
  private static final String FILE_APK = "app.apk";
  private static final String FILE_APK_TMP = FILE_APK + ".tmp";
  
  private static final int DIALOG_ID_UPGRADE_CONFIRM = 1;
  
  /**
   * Default when the extra is absent, so an intent without the command extra downloads.
   */
  private int mCmd = CMD_INSTALL_ONLINE;
  private String mApkUri;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mCmd = getIntent().getIntExtra(EXTRA_COMMAND, CMD_INSTALL_ONLINE);
    mApkUri = getIntent().getStringExtra(EXTRA_APK_URI);

    // No content view is set here; the activity only hosts this dialog and finishes as soon as
    // either button is pressed.
    showDialog(DIALOG_ID_UPGRADE_CONFIRM);
  }

  @Override
  public Dialog onCreateDialog(int id) {
    Dialog dialog = null;

    switch (id) {
      case DIALOG_ID_UPGRADE_CONFIRM:
        // Not cancelable, so the back key cannot dismiss it and the activity ends only through one
        // of the two buttons.
        dialog = new AlertDialog.Builder(this).setTitle(R.string.app_name_full)
                                              .setMessage(getString(R.string.prompt_upgrade_confirm))
                                              .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                  if (mCmd == CMD_INSTALL_ONLINE) {
                                                    // The handler is bound to the main looper and keeps
                                                    // only the application context, so it goes on
                                                    // updating the notification after this activity
                                                    // finishes below.
                                                    MainThreadHandler mainHandler = new MainThreadHandler(UpgradeActivity.this, getMainLooper());
                                                    UpgradeThread thread = new UpgradeThread(UpgradeActivity.this,
                                                                                              mApkUri,
                                                                                              mainHandler);
                                                    // Linked before start so the handler can poll the
                                                    // thread's counters as soon as the start message
                                                    // arrives.
                                                    mainHandler.setUpgradeThread(thread);
                                                    thread.setPriority(Thread.MIN_PRIORITY);
                                                    thread.start();
                                                  } else {
                                                    // The offline path installs whatever is stored under
                                                    // the final file name, the same name the online path
                                                    // renames into; nothing is downloaded.
                                                    PMUtil.install(UpgradeActivity.this,
                                                                   FILE_APK);
                                                  }

                                                  finish();
                                                }
                                              })
                                              .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                  finish();
                                                }
                                              })
                                              .setCancelable(false)
                                              .create();
        break;
      
      default:
        dialog = super.onCreateDialog(id);
    }
    
    return dialog;
  }

  /**
   * Runs one download; its counters are written on this thread by the listener and read on the
   * main thread by the handler's progress loop.
   */
  private class UpgradeThread extends Thread {
    private Context mContext;
    private String mApkUri;

    private MainThreadHandler mMainHandler;
    
    private int mCur;
    private int mTotal;

    public UpgradeThread(Context context, String apkUri, MainThreadHandler mainHandler) {
      // The application context keeps the thread from holding the activity, which finishes right
      // after the thread starts.
      mContext = context.getApplicationContext();
      mApkUri = apkUri;
      mMainHandler = mainHandler;
    }
    
    public int getCur() {
      return mCur;
    }
    
    public int getTotal() {
      return mTotal;
    }

    @Override
    public void run() {
      boolean result = false;

      try {
        // Sent first so the notification and both refresh loops start before any bytes arrive.
        mMainHandler.sendEmptyMessage(MainThreadHandler.MSG_UPGRADE_STARTED);
        
        // Remove old files.
        removeApkFiles(mContext);
        
        // Download to temporary file.
        CommonFileDownloader downloader = new CommonFileDownloader();
        // The downloader reports each chunk to the listener, which stores cur and total for
        // polling, and returns true only when the bytes read equal the Content-Length.
        result = downloader.download(mContext, mApkUri, FILE_APK_TMP, Context.MODE_WORLD_READABLE, new ApkDownloadListener());
        
        if (result) {
          // Rename the temporary file.
          result = new File(FileUtil.getPrivateFilePath(mContext, FILE_APK_TMP)).renameTo(new File(FileUtil.getPrivateFilePath(mContext, FILE_APK)));
        }
      } catch (Throwable e) {
        // Any throwable, errors included, is only logged; the finally block still reports the
        // outcome.
        DebugUtil.error("Got exception when to download apk file: %s", e.toString());
      } finally {
        // Always sent, so the handler stops its loops even after a failure; the boolean is boxed
        // into msg.obj and unboxed in showUpgradeResult.
        mMainHandler.obtainMessage(MainThreadHandler.MSG_UPGRADE_COMPLETED, result).sendToTarget();
      }
    }
    
    /**
     * Only records the latest counters; the notification is redrawn on the main thread's own
     * schedule, not once per chunk.
     */
    private class ApkDownloadListener implements CommonFileDownloader.FileDownloadListener {
      @Override
      public void onDownloadProgress(int cur, int total) {
        mCur = cur;
        mTotal = total;
      }
    }
  }
  
  /**
   * Runs on the main looper; the notification, its views and the completion flag are touched only
   * from handleMessage.
   */
  private class MainThreadHandler extends Handler {
    /**
     * STARTED and COMPLETED come from the worker thread; PROGRESS and RUNNING are posted by this
     * handler to itself and form its two refresh loops.
     */
    private static final int MSG_UPGRADE_STARTED   = 0;
    private static final int MSG_UPGRADE_PROGRESS  = 1;
    private static final int MSG_UPGRADE_COMPLETED = 2;
    private static final int MSG_UPGRADE_RUNNING   = 3;
    
    /**
     * Delays in milliseconds between icon animation frames and between progress polls.
     */
    private static final int INTERVAL_FRESH_STATUS_BAR   = 400;
    private static final int INTERVAL_FRESH_PROGRESS_BAR = 1000;

    /**
     * Every notify call uses this one id, so each update replaces the same notification.
     */
    private static final int NOTIFY_ID_UPGRADE = 100;

    private Context mContext;
    private RemoteViews mRemoteViews;
    private Notification mNotification;
    
    private UpgradeThread mUpgradeThread;
    private StringBuilder mBuilder = new StringBuilder();
    private int mCur;
    private boolean mCompleted = false;
    
    public MainThreadHandler(Context context, Looper looper) {
      super(looper);

      mContext = context.getApplicationContext();
      
      // Create notification object.
      mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.upgrade_notification);
      mRemoteViews.setImageViewResource(R.id.app_icon, R.drawable.icon_app_logo);
      mRemoteViews.setTextViewText(R.id.pkg_name, mContext.getPackageName());
      mRemoteViews.setTextViewText(R.id.progress, "0%");
      // A maximum of 100 lets progress values be plain percentages.
      mRemoteViews.setProgressBar(R.id.progress_bar, 100, 0, false);
      
      mNotification = new Notification();
      // No-clear and ongoing keep the user from swiping the notification away during the download;
      // showUpgradeResult replaces these flags.
      mNotification.flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
      mNotification.icon = R.drawable.icon_upgrading;
      // Starts at 2; freshStatusBar steps it (level + 1) % 3, so 2 becomes 0, then 1, then 2
      // again, every 400 ms.
      mNotification.iconLevel = 2;
      mNotification.contentView = mRemoteViews;
      
      Intent intent = new Intent();
      // Tapping the in-progress notification sends an empty broadcast rather than opening a
      // screen; on success this intent is replaced.
      PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent, 0);
      mNotification.contentIntent = pi;
    }
    
    public void setUpgradeThread(UpgradeThread upgradeThread) {
      mUpgradeThread = upgradeThread;
    }
    
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case MSG_UPGRADE_STARTED:
          upgradeStarted();
          break;
        case MSG_UPGRADE_PROGRESS:
          freshUpgradeProgress(msg);
          break;
        case MSG_UPGRADE_COMPLETED:
          showUpgradeResult(msg);
          break;
        case MSG_UPGRADE_RUNNING:
          freshStatusBar();
          break;
        default:
          super.handleMessage(msg);
          break;
      }
    }
    
    private void upgradeStarted() {
      // Show toast.
      Toast.makeText(mContext, R.string.upgrade_download_started, Toast.LENGTH_SHORT).show();
      
      // Show notification.
      NotificationManagerUtil.notify(mContext, NOTIFY_ID_UPGRADE, mNotification);
      
      // Start periodic refresh.
      if (!mCompleted) {
        // The guard keeps the loops from starting once the result is in; otherwise each message
        // reschedules itself until showUpgradeResult sets mCompleted.
        sendEmptyMessage(MSG_UPGRADE_RUNNING);
        sendEmptyMessage(MSG_UPGRADE_PROGRESS);
      }
    }
    
    private void freshStatusBar() {
      // Fresh status bar for dynamic effect.
      mNotification.iconLevel = (mNotification.iconLevel + 1) % 3;
      NotificationManagerUtil.notify(mContext, NOTIFY_ID_UPGRADE, mNotification);
      
      // Send delay message.
      if (!mCompleted) {
        sendEmptyMessageDelayed(MSG_UPGRADE_RUNNING, INTERVAL_FRESH_STATUS_BAR);
      }
    }
    
    private void freshUpgradeProgress(Message msg) {
      // Skips the redraw when no new bytes arrived since the last poll; mCur starts at 0, so
      // nothing is drawn before the first chunk.
      if (mCur != mUpgradeThread.getCur()) {
        // Calculate progress in percent.
        mCur = mUpgradeThread.getCur();
        // Computed in floating point so 100 * cur cannot overflow int, e.g. 512 of 2048 bytes
        // gives 100.0 * 512 / 2048 = 25, shown as 25%.
        int progress = (int)(100.0 * mUpgradeThread.getCur() / mUpgradeThread.getTotal());
        
        // Show progress bar and show percent.
        mBuilder.setLength(0);
        mBuilder.append(Integer.toString(progress));
        mBuilder.append("%");
        mRemoteViews.setTextViewText(R.id.progress, mBuilder.toString());
        mRemoteViews.setProgressBar(R.id.progress_bar, 100, progress, false);
        
        // Update notification.
        NotificationManagerUtil.notify(mContext, NOTIFY_ID_UPGRADE, mNotification);
      }
      
      // Send delay message.
      if (!mCompleted) {
        sendEmptyMessageDelayed(MSG_UPGRADE_PROGRESS, INTERVAL_FRESH_PROGRESS_BAR);
      }
    }
    
    private void showUpgradeResult(Message msg) {
      // Unboxes the flag the worker put in msg.obj.
      boolean result = ((Boolean) msg.obj).booleanValue();
      String prompts;
      
      // The flag stops further rescheduling and removeMessages drops steps already queued; without
      // the removal one more queued step would still redraw the icon or progress.
      mCompleted = true;
      removeMessages(MSG_UPGRADE_RUNNING);
      removeMessages(MSG_UPGRADE_PROGRESS);
      
      // Show result.
      mRemoteViews.setViewVisibility(R.id.progress_bar_layout, View.GONE);
      mRemoteViews.setViewVisibility(R.id.progress, View.GONE);
      mRemoteViews.setViewVisibility(R.id.upgrade_result, View.VISIBLE);
      
      if (result) {
        prompts = mContext.getString(R.string.upgrade_download_ok);
        
        // The file URI points at the renamed final file in private storage.
        String file = "file://" + FileUtil.getPrivateFilePath(mContext, FILE_APK);
        Uri uri = Uri.parse(file);
        
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // Needed because the installer is launched from the notification, outside any activity's
        // task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        PendingIntent pi = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotification.contentIntent = pi;
        
        mNotification.icon = R.drawable.icon_upgrade_ok;
      } else {
        prompts = mContext.getString(R.string.upgrade_download_failed);
        mNotification.icon = R.drawable.icon_upgrade_failed;
      }
      
      // Replaces the ongoing flags so the result alerts only once, can be dismissed, and is
      // cancelled when tapped.
      mNotification.flags = Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
      mRemoteViews.setTextViewText(R.id.upgrade_result, prompts);
      NotificationManagerUtil.notify(mContext, NOTIFY_ID_UPGRADE, mNotification);
    }
  }
  
  /**
   * True only after a download has finished and been renamed, since writing happens under the
   * temporary name.
   */
  public static boolean newApkFileExist(Context context) {
    return FileUtil.privateFileExist(context, FILE_APK);
  }
  
  /**
   * Tries to delete both names; the worker calls it before each download so an older final file is
   * not taken for the new one.
   */
  public static void removeApkFiles(Context context) {
    FileUtil.tryRemovePrivateFile(context, FILE_APK);
    FileUtil.tryRemovePrivateFile(context, FILE_APK_TMP);
  }
}

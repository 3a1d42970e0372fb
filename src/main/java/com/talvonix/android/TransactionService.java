/*
 * Singleton that runs the SDK's registration and log-upload work on its own background
 * HandlerThread. The constructor starts that thread and a second thread that waits a given number
 * of seconds for the install referrer; if markReferrerReceived has not been called by then, it
 * sets the flag itself and requests registration. handleAction turns an action string into a task
 * stored in a field, then posts a message; the handler runs the stored task on the looper thread.
 * Each periodic upload schedules the next one, and the referrerReceived and uploadImmediatePending
 * flags are shared between the calling threads and the background threads.
 */
package com.talvonix.android;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

class TransactionService {

  private static TransactionService instance;

  private AgentTask lifecycleTask;

  private AgentTask registerTask;

  private Context context;

  private Looper looper;

  private TransactionHandler handler;

  private AgentTask uploadLogTask;

  private AgentTask uploadImmediateTask;

  private boolean referrerReceived = false;

  private boolean uploadImmediatePending = false;

  /**
   * Only the first call creates the service; the context and timeout of any later call are
   * ignored.
   */
  static void init(Context context, int timeout) {
    if (TransactionService.instance == null) {
      TransactionService.instance = new TransactionService(context, timeout);
    }
  }

  static TransactionService getInstance(Context context, int timeout) {
    TransactionService.init(context, timeout);
    return TransactionService.instance;
  }

  private TransactionService(final Context context, final int timeout) {
    try {
      this.context = context;
      HandlerThread hand = new HandlerThread("TransactionService");
      hand.start();
      this.looper = hand.getLooper();
      this.handler = new TransactionHandler(this.looper);
      Thread thread = new Thread(new Runnable() {
        public void run() {
          try {
            Logger.debug("waiting for INSTALL_REFERRER");
            // The timeout is in seconds: for a timeout of 10, this sleeps 10 × 1000 = 10000 ms.
            Thread.sleep(timeout * 1000);
            if (!TransactionService.this.referrerReceived) {
              Logger.debug("INSTALL_REFERRER not found");
              // The flag is set before requesting registration because handleAction ignores a
              // registration request until the flag is true.
              TransactionService.this.markReferrerReceived();
              TransactionService.this.handleAction("com.pepper.android.ACTION_REGISTER_USER");
            }
          } catch (Exception e) {
          }
        }
      });

      thread.start();
    } catch (Exception ex) {
      Logger.error("Exception thrown in AgentService constructor", ex);
    }
  }

  public void markReferrerReceived() {
    referrerReceived = true;
  }

  /**
   * Actions not matched below are silently ignored, as is registration before the referrer wait
   * ends or while advertisingId is empty.
   */
  void handleAction(String action) {
    try {
      if ("com.pepper.android.ACTION_REGISTER_USER".equals(action) && referrerReceived
          && !TextUtils.isEmpty(AppConfig.getInstance().advertisingId)) {

        // The task is kept in a field that the handler reads when the message runs, so a second
        // request made before then replaces the first task.
        registerTask = new RegisterTask(context);
        handler.sendEmptyMessage(TransactionHandler.HANDLE_REGISTER_USER);

        // If an immediate upload was requested before the referrer arrived, it is requested again
        // 20 seconds after registration starts.
        Thread thread = new Thread(new Runnable() {
          public void run() {
            try {
              if (uploadImmediatePending) {
                Thread.sleep(20000);
                TransactionService.this
                    .handleAction("com.pepper.android.ACTION_UPLOAD_LOG_IMMEDIATE");
              }
            } catch (Exception e) {

            }
          }
        });
        thread.start();

      } else if ("com.pepper.android.ACTION_UPLOAD_LOG".equals(action)) {

        uploadLogTask = new UploadTask(this.context);
        handler.sendEmptyMessage(TransactionHandler.HANDLE_UPLOAD_LOG);

      } else if ("com.pepper.android.ACTION_UPLOAD_LOG_IMMEDIATE".equals(action)) {
        if (!referrerReceived) {
          // Marking the upload as pending does not hold it back; the upload is still posted below.
          uploadImmediatePending = true;
        }
        uploadImmediateTask = new UploadTask(context);
        handler.sendEmptyMessage(TransactionHandler.HANDLE_UPLOAD_LOG_IMMEDIATE);

      } else if ("com.pepper.android.ACTION_REGISTER_LIFECYCLE".equals(action)) {

        // Lifecycle work is not posted to the handler; execute is called directly on the caller's
        // thread.
        lifecycleTask = new SessionTracker(this.context);
        lifecycleTask.execute();

      }
    } catch (Exception e) {
      Logger.error("failed to do action", e);
    }
  }

  public boolean isReferrerReceived() {
    return referrerReceived;
  }

  private final class TransactionHandler extends Handler {

    public TransactionHandler(final Looper looper) {
      super(looper);
    }

    static final int HANDLE_UPLOAD_LOG = 2;
    static final int HANDLE_REGISTER_USER = 1;
    static final int HANDLE_UPLOAD_LOG_IMMEDIATE = 3;
    static final int HANDLE_QUIT_TRANSACTION_SERVICE = 100;

    /**
     * Removing pending messages first keeps a single periodic upload chain, one upload every 15
     * minutes.
     */
    void scheduleNextUpload() {
      try {
        this.removeMessages(TransactionHandler.HANDLE_UPLOAD_LOG);
        // INTERVAL_FIFTEEN_MINUTES is 15 × 60 × 1000 = 900000 ms.
        this.sendEmptyMessageDelayed(TransactionHandler.HANDLE_UPLOAD_LOG, AlarmManager.INTERVAL_FIFTEEN_MINUTES);

      } catch (Exception ex) {
        Logger.error("Exception thrown in sendHandleNextUploadLogTransactionMessage", ex);
      }
    }

    @Override
    public void handleMessage(Message transaction) {
      try {
        // Message codes not listed here do nothing.
        switch (transaction.what) {
          case TransactionHandler.HANDLE_REGISTER_USER:
            if (registerTask != null) {
              registerTask.execute();
            }
            break;
          case TransactionHandler.HANDLE_UPLOAD_LOG:
            if (uploadLogTask != null) {
              uploadLogTask.execute();
            }
            // Trigger the next batch for upload
            scheduleNextUpload();
            break;
          case TransactionHandler.HANDLE_UPLOAD_LOG_IMMEDIATE:
            if (uploadImmediateTask != null) {
              uploadImmediateTask.execute();
            }
            break;
          case TransactionHandler.HANDLE_QUIT_TRANSACTION_SERVICE:
            // Quitting the looper stops the service thread, and messages posted after this are no
            // longer handled.
            this.getLooper().quit();
            break;
        }
      } catch (Exception ex) {
        Logger.error("Exception throwed in handleMessage", ex);
      }
    }
  }
}

/*
 * Runs a started foreground service that watches the enabled folders stored in the database and
 * sends files to a bound external print service. A start intent is posted to a main-looper
 * Handler, which passes it to a single-thread executor. That thread stops any earlier run and
 * binds the print service; once connected, it registers a callback and starts one watcher per
 * enabled folder. doprint takes a file's uri and name, copies the file into the cache dir and
 * submits a job whose id is the copy's path. Print callbacks come back through the Handler, which
 * updates the single ongoing notification and deletes the copy.
 */
package ru.a402d.autoprint;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rawbt.api.Constant;
import rawbt.api.RawbtApiHelper;
import rawbt.api.RawbtMediaTypes;
import rawbt.api.RawbtPrintJob;
import rawbt.api.command.CommandParcelable;
import rawbt.sdk.ICallback;
import rawbt.sdk.IRawBtPrintService;

import ru.a402d.autoprint.dao.AppDatabase;
import ru.a402d.autoprint.dao.EntityDir;

public class AutoPrintService extends Service {
    private static final String TAG = "AutoPrintService";
    /**
     * Class.toString adds a "class " prefix, so this is "class
     * ru.a402d.autoprint.AutoPrintService.STOP"; senders must build the action the same way.
     */
    public static final String STOP_ACTION = String.valueOf(AutoPrintService.class) + ".STOP";
    public static final String REBOOT_ACTION = String.valueOf(AutoPrintService.class)  + ".REBOOT";

    /**
     * Uri of the last submitted file; static and guarded by the class lock, since the executor
     * thread reads and writes it.
     */
    private static Uri lastPrint;
    private static synchronized Uri getLast(){
        return  lastPrint;
    }
    private static synchronized void setLast(Uri last){
        lastPrint=last;
    }

    private AutoPrintService ctx;
    /**
     * Set and cleared by the connection callbacks on the main thread and read on the executor,
     * hence volatile; null means not bound, and handleDoPrint refuses jobs then.
     */
    private static volatile IRawBtPrintService service = null;
    /**
     * Watchers started by doStart; touched only inside the synchronized doStart and doStop.
     */
    private final List<MyFileObserver> observers = new ArrayList<>();
    private Handler mHandler;

    @Override
    public IBinder onBind(Intent intent) {
        // No clients bind here; the service is driven only by start intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
        // Notifications are built on this main-looper handler, while slow work is forwarded to the
        // executor.
        mHandler = new MyHandler(getMainLooper());
        Log.d(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        doStop();
        stopForeground(true);
        Log.d(TAG, "Service Destroyed");
        super.onDestroy();
    }

    /**
     * Synchronized with doStart, so a disconnect on the main thread cannot interleave with a start
     * on the executor; when nothing runs, it only posts the "stop" notification.
     */
    private synchronized void doStop() {
        for (MyFileObserver watcher : observers) {
            watcher.stopWatching();
        }
        observers.clear();
        if(service!=null) {
            try {
                service.unregisterCallback(serviceCallback);
            }catch (Exception ignore){
                ignore.printStackTrace();
            }
            unbindService(connectService);
            service=null;
        }
        info("stop");
    }

    private synchronized void doStart() {
        AppDatabase database = App.getDatabase();
        // Room refuses queries on the main thread, and doStart is only reached from the executor;
        // requireNonNull throws if App.onCreate has not built the database.
        for(EntityDir dir:Objects.requireNonNull(database).dirDao().getAll()){
            if(dir.on_off) {
                MyFileObserver watcher;
                // Q and later use the two-argument watcher constructor, older levels the
                // three-argument one with true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    watcher = new MyFileObserver(dir,ctx);
                } else {
                    watcher = new MyFileObserver(dir, ctx, true);
                }
                observers.add(watcher);
                watcher.startWatching();
            }
        }
        // Once watching starts, the notification shows the idle text.
        info(getString(R.string.about_autoprint));
    }

    private void handleIntent(final Intent intent) {
        Log.d(TAG, "handleStart");
        try {
            final String action = intent.getAction();
            // Stopping first means a repeated start never stacks watchers or a second binding; a
            // STOP intent or the autoprint setting being off then ends the service.
            doStop();
            if (STOP_ACTION.equals(action) || !new AppSettings(this).isServiceAutoPrint()) {
                stopSelf();
                return;
            }
            info("run ...");
            Intent data = RawbtApiHelper.createExplicitIntent();
            bindService(data, connectService, Context.BIND_AUTO_CREATE);
            Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_CHECK);
            // Ten seconds later, MSG_HANDLE_CHECK shows "Print service not bind" if no connection
            // has arrived by then.
            mHandler.sendMessageDelayed(msg,10000);
        }catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Exception " + e.getClass().getSimpleName());
        }
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");
        // START_STICKY lets the system restart the service with a null intent, which is skipped
        // here.
        if (intent != null) {
            Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_INTENT, intent);
            mHandler.sendMessageDelayed(msg,0);
        }
        return START_STICKY;
    }

    public void doprint(Uri uri, String name) {
        // StatusInfo is reused as a carrier: jobId holds the uri string and message holds the file
        // name; the handler parses it back and runs handleDoPrint on the executor.
        Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_PRINT_JOB, new StatusInfo(uri.toString(), name));
        mHandler.sendMessageDelayed(msg,0);
    }

    private void handleDoPrint(final Uri uri, final String name) {
        Log.d(TAG, uri.toString());
        Uri last=getLast();
        // Only the immediately previous uri is compared, so a repeated event for the same file is
        // dropped, while another file printed in between lets it print again.
        if(last!=null && last.equals(uri)){
            Log.d(TAG,"ignore file change");
            return;
        }

        // This check comes before setLast, so a file seen while unbound is not remembered and can
        // print on its next event.
        if(service==null){
            info("Print service not bind");
            return;
        }

        // Recorded before copying, so a failed copy still blocks the same uri until another file
        // prints.
        setLast(uri);

        try {
            InputStream inputStream=getContentResolver().openInputStream(uri);
            // Produces names like a_prn_<random>_<name>; the "a_prn_" part is what dFile requires
            // before deleting.
            File temp = File.createTempFile("a_prn_",'_'+name, getCacheDir());
            try (BufferedInputStream in = new BufferedInputStream(inputStream);
                 BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(temp))) {
                byte[] buffer = new byte[8192];
                for (;;) {
                    int nBytes = in.read(buffer);
                    if (nBytes < 0) break;
                    out.write(buffer, 0, nBytes);
                }
            } catch (IOException e) {
                temp.delete();
                throw e;
            }

            // The copy is shared through this app's FileProvider authority, and read access is
            // granted to the print app's package, which then reads the content uri.
            Uri contentId = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider",temp);
            this.grantUriPermission("ru.a402d.rawbtprinter", contentId, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            RawbtPrintJob job = new RawbtPrintJob();
            // The job id is the copy's path; callbacks hand it back, so dFile can remove the copy.
            job.setIdJob(temp.getPath());
            // The type is detected from the source uri, not from the copy.
            Constant.RAWBT_CONTENT_TYPE type = RawbtMediaTypes.detectContentType(ctx, uri,null);
            job.add(new CommandParcelable(contentId, type));

            service.printRawbtPrintJob(job.GSON());
        }catch (Exception ex){
            info(ex.getLocalizedMessage());
            // After thirty seconds the notification returns to the idle text.
            infoWait(getString(R.string.about_autoprint),30000);
        }
    }

    private final ServiceConnection connectService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Runs on the main thread; registering and doStart go to the executor because doStart
            // queries the database.
            AutoPrintService.service = IRawBtPrintService.Stub.asInterface(binder);
            executor.execute(() -> {
                try {
                    AutoPrintService.service.registerCallback(serviceCallback);
                    doStart();
                }catch (Exception e){e.printStackTrace();}
            });
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing service first makes doStop skip unregister and unbind, so only the watchers
            // are stopped.
            AutoPrintService.service=null;
            doStop();
        }
    };

    /**
     * One worker thread, so intents, print jobs, watcher start and file deletions run one at a
     * time in submission order.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Binder callbacks from the print service; each one only posts a message, so handling happens
     * on the main-looper handler.
     */
    final ICallback serviceCallback = new ICallback.Stub() {
        @Override
        public void onPrintSuccess(String idJob) {
            Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_SUCCESS, new StatusInfo(idJob, "ok"));
            mHandler.sendMessageDelayed(msg,0);
        }

        @Override
        public void onPrintError(String jobId, String errorMsg) {
            Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_ERROR, new StatusInfo(jobId,errorMsg));
            mHandler.sendMessageDelayed(msg,0);
        }

        @Override
        public void onPrintCancel(String jobId) {
            Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_CANCEL, new StatusInfo(jobId,"cancel"));
            mHandler.sendMessageDelayed(msg,0);
        }

        @Override
        public void onProgress(String jobId, float progress) {
            // Progress is a fraction: 0.456 becomes (int) 45.6 = 45, sent as "45%".
            Message msg = mHandler.obtainMessage(MyHandler.MSG_HANDLE_PROGRESS, new StatusInfo(jobId,(int) (progress * 100) + "%"));
            mHandler.sendMessageDelayed(msg,0);
        }
    };

    /**
     * Called only on O and later, where notifications need a channel; the id is the class's
     * toString, and importance drops from LOW to NONE before creation.
     */
    private String createNotificationChannel(NotificationManager notificationManager) {
        String channelId = AutoPrintService.class.toString();
        NotificationChannel channel = new NotificationChannel(channelId,
                "Monitor for auto print", NotificationManager.IMPORTANCE_LOW);
        channel.setImportance(NotificationManager.IMPORTANCE_NONE);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
        return channelId;
    }

    /**
     * Posts instead of building directly, so the notification is always built on the main thread,
     * whatever thread calls this.
     */
    private void info(String msg){
        Message m = mHandler.obtainMessage(MyHandler.MSG_HANDLE_INFO, msg);
        mHandler.sendMessageDelayed(m,0);
    }
    /**
     * Delayed variant: when it fires, it replaces whatever text is showing, as when the idle text
     * returns after a success or an error.
     */
    private void infoWait(String msg,int ms){
        Message m = mHandler.obtainMessage(MyHandler.MSG_HANDLE_INFO, msg);
        mHandler.sendMessageDelayed(m,ms);
    }

    /**
     * Rebuilds the whole notification for each message; startForeground with the fixed id 777
     * updates the one notification rather than adding another.
     */
    private void handleInfo(String msg){
        Intent notificationIntent=new Intent(this,ConfigActivity.class);
        // Tapping opens ConfigActivity in a new task; ongoing and no auto-cancel keep the
        // notification in place.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        PendingIntent pIntent = PendingIntent.getActivity(this, 0,
                notificationIntent, 0);
        Notification notification;

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        String channelId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channelId = createNotificationChannel(notificationManager);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification.Builder notification_builder = new Notification.Builder(this, channelId);
            notification_builder.setSmallIcon(R.drawable.ic_stat_print);
            notification_builder.setCategory(Notification.CATEGORY_SERVICE);
            notification_builder.setColor(ContextCompat.getColor(ctx, R.color.colorPrimary));
            notification_builder.setContentIntent(pIntent).
                    setAutoCancel(false);
            notification_builder.setOngoing(true);
            notification_builder.setContentText(msg);
            notification = notification_builder.build();
        } else {
            NotificationCompat.Builder notification_builder = new NotificationCompat.Builder(this, channelId);
            notification_builder.setSmallIcon(R.drawable.ic_stat_print);
            // Category and color are set only from Lollipop; older levels get icon, text and
            // intent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                notification_builder.setCategory(Notification.CATEGORY_SERVICE);
                notification_builder.setColor(getResources().getColor(R.color.colorPrimary));
            }
            notification_builder.setContentIntent(pIntent).
                    setAutoCancel(false);
            notification_builder.setOngoing(true);
            notification_builder.setContentText(msg);
            notification = notification_builder.build();
        }
        ctx.startForeground(777, notification);
    }

    /**
     * Deletes on the executor, and only ids containing "a_prn_". The id is the copy's plain path.
     */
    private void dFile(String path){
        executor.execute(()->{
            try{
                if(path.contains("a_prn_")){
                    new File(path).delete();
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    /**
     * Immutable pair sent in Message.obj; for print callbacks it holds the job id and a status
     * text.
     */
    private static final class StatusInfo{
        final String jobId;
        final String message;

        StatusInfo(String jobId, String message) {
            this.jobId = jobId;
            this.message = message;
        }
    }

    private final class MyHandler extends Handler {
        static final int MSG_HANDLE_INTENT = 1;
        static final int MSG_HANDLE_INFO = 2;
        static final int MSG_HANDLE_CHECK = 3;

        static final int MSG_HANDLE_PRINT_JOB = 31;
        static final int MSG_HANDLE_SUCCESS = 32;
        static final int MSG_HANDLE_PROGRESS = 33;
        static final int MSG_HANDLE_ERROR = 34;
        static final int MSG_HANDLE_CANCEL = 35;

        MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case MSG_HANDLE_INTENT:
                    Intent intent = (Intent) msg.obj;
                    // Leaves the main thread and queues behind any earlier work on the executor.
                    executor.execute(()-> handleIntent(intent));
                    break;
                case MSG_HANDLE_INFO:
                    String message=(String)msg.obj;
                    handleInfo(message);
                    break;
                case MSG_HANDLE_PRINT_JOB:
                    StatusInfo statusInfo = (StatusInfo) msg.obj;
                    executor.execute(()-> handleDoPrint(Uri.parse(statusInfo.jobId),statusInfo.message) );
                    break;
                case MSG_HANDLE_SUCCESS:
                    StatusInfo statusInfoSuccess = (StatusInfo) msg.obj;
                    Log.d(TAG, "Success: " + statusInfoSuccess.jobId);

                    info("success");
                    // Shows "success" now and the idle text five seconds later; errors and cancels
                    // wait fifteen.
                    infoWait(getString(R.string.about_autoprint),5000);
                    dFile(statusInfoSuccess.jobId);
                    break;
                case MSG_HANDLE_ERROR:
                    StatusInfo statusInfoErr = (StatusInfo) msg.obj;
                    Log.d(TAG, "Error: " + statusInfoErr.jobId);
                    Log.d(TAG, statusInfoErr.message);

                    info(statusInfoErr.message);
                    infoWait(getString(R.string.about_autoprint),15000);
                    dFile(statusInfoErr.jobId);
                    break;
                case MSG_HANDLE_PROGRESS:
                    StatusInfo statusInfoProg = (StatusInfo) msg.obj;
                    // Progress is only logged; the notification does not change.
                    Log.d(TAG, "Progress: " + statusInfoProg.message);
                    break;
                case MSG_HANDLE_CANCEL:
                    StatusInfo statusInfoCancel = (StatusInfo) msg.obj;
                    Log.d(TAG, "Cancel: " + statusInfoCancel.jobId);

                    info("Canceled");
                    infoWait(getString(R.string.about_autoprint),15000);
                    dFile(statusInfoCancel.jobId);
                    break;

                case MSG_HANDLE_CHECK:
                    if(service==null){
                        // Called directly because handleMessage already runs on the main thread.
                        handleInfo("Print service not bind");
                    }
                    break;
            }
        }
    }
}

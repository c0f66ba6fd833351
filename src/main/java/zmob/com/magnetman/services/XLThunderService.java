package zmob.com.magnetman.services;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.xunlei.downloadlib.XLDownloadManager;
import com.xunlei.downloadlib.XLTaskHelper;
import com.xunlei.downloadlib.parameter.TorrentFileInfo;
import com.xunlei.downloadlib.parameter.TorrentInfo;
import com.xunlei.downloadlib.parameter.XLTaskInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.grandcentrix.tray.core.OnTrayPreferenceChangeListener;
import net.grandcentrix.tray.core.TrayItem;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import wseemann.media.FFmpegMediaMetadataRetriever;

import zmob.com.magnetman.R;
import zmob.com.magnetman.data.local.LocalDataSource;
import zmob.com.magnetman.data.local.autoCompelete.SearchTips;
import zmob.com.magnetman.data.local.downloadtaskItem.LocalDataSourceInterface;
import zmob.com.magnetman.data.local.downloadtaskItem.TaskItem;
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskStatus;
import zmob.com.magnetman.data.local.downloadtaskItem.Type.TaskType;
import zmob.com.magnetman.data.local.playRecord.PlayRecord;
import zmob.com.magnetman.data.remote.RemoteDataSource;
import zmob.com.magnetman.data.remote.RemoteDataSourceInterface;
import zmob.com.magnetman.data.remote.downloadresource.Resource;
import zmob.com.magnetman.data.setting.SettingsManager;
import zmob.com.magnetman.data.utils.AppExecutors;
import zmob.com.magnetman.other.Utils.DataUtils;
import zmob.com.magnetman.other.Utils.NetworkUtils;
import zmob.com.magnetman.other.Utils.PowerUtils;
import zmob.com.magnetman.other.Utils.StorgeUtils;
import zmob.com.magnetman.other.config.Config;
import zmob.com.magnetman.reveivers.NotificationReceiver;
import zmob.com.magnetman.reveivers.PowerReceiver;
import zmob.com.magnetman.reveivers.WifiReceiver;
import zmob.com.magnetman.ui.main.MainActivity;
import zmob.com.magnetman.ui.player.TacoPlayerActivity;

public class XLThunderService extends Service implements iThunderDownloadCallback, OnTrayPreferenceChangeListener {
    /**
     * Notification id for the "download done" alert, posted under the tag "DownloadDone"; it
     * differs from SERVICE_STARTED_NOTIFICATION_ID (101), so a completion alert does not replace
     * the persistent foreground notification.
     */
    private static final int DOWNLOAD_DONE_NOTIFICATION_ID = 1;
    /**
     * Outside listener, usually UI, that receives the forwarded task events on the main thread; it
     * may be null, and every forwarding method in this class checks for that before posting.
     */
    private iThunderDownloadCallback updateCallBack;
    private static final int SERVICE_STARTED_NOTIFICATION_ID = 101;
    /**
     * Intent actions that onStartCommand compares against; the URL travels in the "url" string
     * extra.
     */
    public static final String START_DOWNLOAD = "zmob.com.broswermovie.START_DOWNLOAD";
    public static final String START_TORRENT_DOWNLOAD = "zmob.com.broswermovie.START_TORRENT_DOWNLOAD";
    /**
     * Shows error messages (Wi-Fi off, low battery, task already exists, unknown error); it is
     * null-checked at each use, so without it errors go unreported.
     */
    private iNotifycationCallBack notifycationCallBack;
    /**
     * Listener for the getMagnettask polling loop; startMagnetDownload and
     * startGetHttpTorrentDownload call onMagnetTaskStart on it without a null check, so it has to
     * be set first or the resulting exception is reported as an unknown error.
     */
    private iMagnetDownloadCallball getMagnetTaskCallback;
    /**
     * Listener for the getTorrentTask polling loop; updateGetTorrentTask null-checks it on the
     * main thread before each call.
     */
    private iTorrentDownloadCallball getTorrentTaskCallback;
    /**
     * Threshold in milliseconds for the periodic list save in updateTaskItems: the counter is
     * multiplied by UPDATE_DUTION and compared against this value, so with 4000 and 12000 a save
     * happens on the fourth counted check.
     */
    public static int FORCE_SACE_DATA = 12000;
    /**
     * Delay in milliseconds between polling passes for the download list and the magnet and
     * torrent loops; the play-now loop uses half of it, 2000 ms.
     */
    public static int UPDATE_DUTION = 4000;
    /**
     * Extra values put into the MainActivity intents under START_DOWNLOAD, telling the activity
     * which list the tapped notification refers to.
     */
    public static final String TAG_DOWNLOADING = "downloading";
    public static final String TAG_DOWNLOAD_COMPELETE = "download_compelete";
    /**
     * Class.toString() gives "class " followed by the fully qualified name, and that whole string
     * is the log tag.
     */
    public static final String TAG = XLThunderService.class.toString();


    /**
     * Serialises calls that add, stop or delete library tasks when they come from different
     * executor threads, so a task ID is not stopped while a new one is being assigned to the same
     * item.
     */
    Object locker = new Object();
    /**
     * Counts item checks, not passes, since the last forced save in updateTaskItems; reset to 0 on
     * each save and when polling stops.
     */
    private int dataSourceSaveTimer = 0;
    private LocalDataSource dataSource = null;
    private SettingsManager pref;
    /**
     * Copy-on-write lists let the polling pass, the executor jobs and UI readers share them
     * without ConcurrentModificationException; for-each loops walk a snapshot, while the index
     * loops re-read size() each step and so see removals made during the loop.
     */
    private List<TaskItem> downloadingItems = new CopyOnWriteArrayList<>();
    private List<TaskItem> compeleteItems = new CopyOnWriteArrayList<>();
    /**
     * Set to this in onCreate, so internal events reach this class's own callback methods, which
     * then forward them to updateCallBack.
     */
    private iThunderDownloadCallback taskCallback;
    /**
     * Becomes true at the end of the first onStartCommand and false in shutService; onStartCommand
     * dispatches intent actions only when it is already true, so the first start command after
     * creation only brings up the foreground notification.
     */
    private boolean isAeardyingRuning = false;
    private AppExecutors mAppExecutors;
    /**
     * True while a polling pass is pending or running; checkUpdateTask reads it so that a second
     * delayed-message chain is not started alongside the first.
     */
    private Boolean isUpdatingTaskItem = false;
    /**
     * Limit on tasks counted by getDownloadingCount; the default 3 is replaced from preferences in
     * onCreate and updated live in onTrayPreferenceChanged.
     */
    private int maxDownloadCount = 3;

    /**
     * Bound to the main looper, so messages from any thread arrive in order on the UI thread; each
     * message only hands one updateTaskItems pass to diskIO, keeping library queries and file work
     * off the main thread.
     */
    private Handler updateTaskHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    updateTaskItems();
                }
            };
            mAppExecutors.diskIO().execute(runnable);
        }
    };

    /**
     * Returns the service's own list object rather than a copy, so callers see later changes and
     * anything they modify changes the service's state as well.
     */
    public List<TaskItem> getTasksItems(TaskItemType type) {
        if (type == TaskItemType.DOWNLOADING) {
            return downloadingItems;
        } else {
            return compeleteItems;
        }
    }

    /**
     * Linear search in the chosen list; the first item whose hash matches is returned, and null
     * comes back when nothing matches. New tasks take their hash from url.hashCode(), so the same
     * URL finds the same item.
     */
    public TaskItem getTaskItemByHash(int hash, TaskItemType type) {
        for (TaskItem item : type == TaskItemType.DOWNLOADING ? downloadingItems : compeleteItems) {
            if (hash == item.getHash()) {
                return item;
            }
        }
        return null;
    }

    /**
     * Matches when the given name contains the task name, so a temp file named "abc.mkv.part"
     * matches a task named "abc.mkv"; only downloadingItems is searched, and cleanTempFileInMovies
     * relies on this to decide which files to keep.
     */
    public TaskItem getTasksItemByname(String name) {
        for (TaskItem item : downloadingItems) {
            if (name.contains(item.getTaskName())) {
                return item;
            }
        }
        return null;
    }

    /**
     * True once the counted active tasks reach the limit; with maxDownloadCount 3 and three items
     * in INIT, DOWNLOADING or FILE_TRANSFER the queue is full.
     */
    public boolean isFullQueue() {
        return getDownloadingCount() >= maxDownloadCount;
    }

    /**
     * Checks the downloading list first, so if a hash appears in both lists the downloading item
     * wins.
     */
    public TaskItem getTaskItemByHash(int hash) {
        TaskItem item = getTaskItemByHash(hash, TaskItemType.DOWNLOADING);
        if (item == null) {
            item = getTaskItemByHash(hash, TaskItemType.COMPELETE);
        }
        return item;
    }

    /**
     * Same scan as getTaskItemByHash, but it only reports whether a match exists; used for
     * duplicate checks and to tell whether the play-now task belongs to one of the lists.
     */
    private Boolean isInTaskItem(int hash, TaskItemType type) {
        for (TaskItem item : type == TaskItemType.DOWNLOADING ? downloadingItems : compeleteItems) {
            if (item.getHash() == hash) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts INIT, DOWNLOADING, DOWNLOAD_COMPELETE, COMPELETE and FILE_TRANSFER as holding a slot,
     * while PAUSE, QUEUE and ERROR do not; for [DOWNLOADING, FILE_TRANSFER, PAUSE, QUEUE] the
     * result is 2, leaving one free slot when the limit is 3.
     */
    private int getDownloadingCount() {
        int i = 0;
        for (int j = 0; j < downloadingItems.size(); j++) {
            TaskItem item = downloadingItems.get(j);
            if (item.getTaskStatus() == TaskStatus.DOWNLOADING
                    || item.getTaskStatus() == TaskStatus.INIT
                    || item.getTaskStatus() == TaskStatus.DOWNLOAD_COMPELETE
                    || item.getTaskStatus() == TaskStatus.COMPELETE
                    || item.getTaskStatus() == TaskStatus.FILE_TRANSFER
                    ) {
                i++;
            }
        }
        return i;
    }

    /**
     * Returns at most count QUEUE items in list order, so the earliest added are started first.
     * Duplicate entries are skipped.
     */
    private List<TaskItem> getLastQueueItem(int count) {
        ArrayList<TaskItem> arrayList = new ArrayList<>();
        for (int j = 0; j < downloadingItems.size(); j++) {
            TaskItem item = downloadingItems.get(j);
            if (item.getTaskStatus() == TaskStatus.QUEUE && !arrayList.contains(item) && arrayList.size() < count) {
                arrayList.add(item);
            }
        }
        return arrayList;
    }

    /**
     * Starts as many QUEUE items as there are free slots; for example a limit of 3 with one
     * counted task asks for two queued items and hands them to resumetaskItems, which checks the
     * limit again per item. Called after pause, error, completion and removal events.
     */
    private void startQueueTaskItem() {
        if (getDownloadingCount() < maxDownloadCount) {
            // The count is taken again rather than reused, because other executor threads can
            // change item states between the two reads.
            int downloadingCount = maxDownloadCount - getDownloadingCount();
            // Guards against the count having reached the limit between the check above and this
            // subtraction, in which case nothing is started.
            if (downloadingCount <= 0) {
                return;
            }
            // An empty result means nothing is queued, and resumetaskItems is skipped so no empty
            // resume event is sent.
            List<TaskItem> lastQueueItem = getLastQueueItem(downloadingCount);
            if (!lastQueueItem.isEmpty()) {
                resumetaskItems(lastQueueItem);
            }
        }
    }

    /**
     * Returns the first item in list order that is actively DOWNLOADING, or null; play-now uses it
     * to pick a running task to push back into the queue.
     */
    private TaskItem getDownloadingTaskItem() {
        if (downloadingItems.isEmpty()) {
            return null;
        }
        for (TaskItem item : downloadingItems) {
            if (item.getTaskStatus() == TaskStatus.DOWNLOADING) {
                return item;
            }
        }
        return null;
    }

    /**
     * One polling pass over downloadingItems. Items in ERROR, PAUSE, QUEUE or FILE_TRANSFER are
     * skipped, items in DOWNLOAD_COMPELETE are only announced again, and all others are checked
     * against the download library by their task ID. The pass reschedules itself only while some
     * task still reports it is running or is still starting (INIT).
     */
    private void updateTaskItems() {
        XLTaskInfo taskInfo;
        // Stays true unless some task reports running or is still INIT; it decides at the end
        // whether another pass is scheduled.
        Boolean needStop = true;
        Long totalSpeed = 0L;
        // An index loop that re-reads size() each step, because the completion job on networkIO
        // can remove items from this list while the pass is running.
        for (int i = 0; i < downloadingItems.size(); i++) {
            TaskItem taskItem = downloadingItems.get(i);
            if (taskItem.getTaskStatus() != TaskStatus.ERROR) {
                if (taskItem.getTaskStatus() != TaskStatus.PAUSE) {
                    if (taskItem.getTaskStatus() != TaskStatus.QUEUE) {
                        if (taskItem.getTaskStatus() != TaskStatus.FILE_TRANSFER) {
                            // Items already in DOWNLOAD_COMPELETE are not queried again; they are
                            // only re-announced to the UI and do not keep the polling alive.
                            if (taskItem.getTaskStatus() == TaskStatus.DOWNLOAD_COMPELETE) {
                                taskCallback.onTaskDownLoadComelete(taskItem);
                            } else {
                                // Queries the library by the item's current task ID; resume
                                // methods replace that ID, so the status always refers to the
                                // latest library task for this item.
                                taskInfo = XLTaskHelper.instance(getApplicationContext()).getTaskInfo(taskItem.getTaskID());
                                // A task still starting keeps the polling going, whatever the
                                // library reports for it yet.
                                if (taskItem.getTaskStatus() == TaskStatus.INIT) {
                                    needStop = false;
                                }
                                // mTaskStatus: 1 running, 2 finished, 3 failed
                                if (taskInfo.mTaskStatus == 1) {
                                    needStop = false;
                                    // Any INIT item the library reports as running is promoted
                                    // here, so it keeps counting as a slot under the DOWNLOADING
                                    // state.
                                    taskItem.setTaskStatus(TaskStatus.DOWNLOADING);
                                    taskItem.setTaskDownloadSpeed(taskInfo.mDownloadSpeed);
                                    taskItem.setTaskDowenloadedSize(taskInfo.mDownloadSize);
                                    taskItem.setTaskTotalSize(taskInfo.mFileSize);
                                    // A file size of 0 or less means the size is not known yet;
                                    // progress is held at 0, which also avoids dividing by zero.
                                    if (taskInfo.mFileSize <= 0) {
                                        taskItem.setDownloadProgress(0);

                                    } else {
                                        // Multiplying before dividing keeps the integer result
                                        // exact enough: 300 bytes of 1200 gives 30000 / 1200 = 25.
                                        // onTaskStart fires once, after the size is known, and the
                                        // sendtoServer flag stops repeats.
                                        taskItem.setDownloadProgress((int) (taskInfo.mDownloadSize * 100 / taskInfo.mFileSize));
                                        if (!taskItem.getSendtoServer()) {
                                            taskCallback.onTaskStart(taskItem);
                                            taskItem.setSendtoServer(true);
                                        }
                                    }
                                    // Once progress passes 10 percent and the item already has a
                                    // thumbnail, a frame at 5 percent of the video's duration
                                    // replaces it on each pass; any failure is swallowed so
                                    // polling goes on.
                                    if (taskItem.getDownloadProgress() > 10 && taskItem.getVideoThumb() != null) {

                                        try {
                                            String saveVideoThumBitmapFormTaskItem = saveVideoThumBitmapFormTaskItem(taskItem, 5);
                                            if (saveVideoThumBitmapFormTaskItem != null) {
                                                taskItem.setVideoThumb(saveVideoThumBitmapFormTaskItem);
                                            }


                                        } catch (Exception e2) {

                                        }

                                    }
                                    // Forwarded to updateCallBack on the main thread for the
                                    // progress display.
                                    taskCallback.onTaskUpdate(taskItem);
                                    // Only running tasks add to the total, which
                                    // onTotalSpeedUpdate shows in the foreground notification
                                    // after the loop.
                                    totalSpeed = totalSpeed + taskInfo.mDownloadSpeed;

                                }
                                // A failed task is stopped in the library and marked ERROR with
                                // the library's code; onTaskError then calls startQueueTaskItem,
                                // so a queued item can take the freed slot.
                                if (taskInfo.mTaskStatus == 3) {
                                    XLTaskHelper.instance(getApplicationContext()).stopTask(taskItem.getTaskID());
                                    taskItem.setTaskStatus(TaskStatus.ERROR);
                                    taskItem.setTaskErrorCode(taskInfo.mErrorCode);
                                    taskCallback.onTaskError(taskItem);
                                }
                                if (taskInfo.mTaskStatus == 2) {
                                    // Only the first finished report for an item goes on from
                                    // here; FILE_TRANSFER is set at once, so the next pass skips
                                    // the item while its file is being moved.
                                    if (taskItem.getTaskStatus() == TaskStatus.DOWNLOADING || taskItem.getTaskStatus() == TaskStatus.INIT) {
                                        taskItem.setTaskStatus(TaskStatus.FILE_TRANSFER);
                                        taskItem.setTaskCompeleteDate(System.currentTimeMillis());
                                        taskItem.setTaskDownloadSpeed(taskInfo.mDownloadSpeed);
                                        taskItem.setTaskDowenloadedSize(taskInfo.mDownloadSize);
                                        taskItem.setTaskTotalSize(taskInfo.mFileSize);
                                        taskItem.setDownloadProgress(100);
                                        // Saved to the database before the move starts, so the
                                        // finished state is kept even if the move later fails.
                                        dataSource.updateTask(taskItem);
                                        taskCallback.onTaskDownLoadComelete(taskItem);
                                        // Needs strictly more free space in the download directory
                                        // than the task's total size; with 500 MB free and 500 MB
                                        // to move the check fails and the item becomes ERROR.
                                        // continue also skips the save counter for this item.
                                        if (!checkEnoughSpace(taskItem)) {
                                            taskItem.setTaskErrorCode(211085);
                                            taskItem.setTaskStatus(TaskStatus.ERROR);
                                            dataSource.updateTask(taskItem);
                                            taskCallback.onTaskError(taskItem);
                                            continue;
                                        } else {
                                            // The file move and thumbnail work run on networkIO
                                            // instead of the polling thread, so a slow copy does
                                            // not hold up the next pass.
                                            Runnable runnable = new Runnable() {

                                                @Override
                                                public void run() {
                                                    // Sets the state again and tells the UI, so the
                                                    // display shows the transfer while the file is
                                                    // moved.
                                                    taskItem.setTaskStatus(TaskStatus.FILE_TRANSFER);
                                                    taskCallback.onTaskUpdate(taskItem);

                                                    String taskLocalPath = taskItem.getTaskLocalPath();
                                                    String downloadDir = getDownloadDir();
                                                    try {
                                                        // Moves the temp file or torrent folder into the
                                                        // download directory; if it throws, the item becomes
                                                        // ERROR with the same code as the space check and
                                                        // the job ends before any list change.
                                                        StorgeUtils.INSTANCE.moveFileToDirectory(taskLocalPath, downloadDir);
                                                    } catch (Exception ex) {
                                                        taskItem.setTaskErrorCode(211085);
                                                        taskItem.setTaskStatus(TaskStatus.ERROR);
                                                        dataSource.updateTask(taskItem);
                                                        taskCallback.onTaskError(taskItem);
                                                        return;
                                                    }
                                                    // The new path assumes the moved entry keeps its
                                                    // name, which is the task name for both single-file
                                                    // and torrent tasks created in this class.
                                                    taskItem.setTaskLocalPath(getDownloadDir() + File.separator + taskItem.getTaskName());

                                                    String loclUrl;
                                                    TorrentFileInfo info = null;
                                                    // If the finished item is the one being played now,
                                                    // its play URL is rebuilt from the new location and
                                                    // sent through onPlayNowTaskChangeUrl, so the player
                                                    // can follow the moved file.
                                                    if (getPlayNowtask != null && taskItem.getHash() == getPlayNowtask.getHash()) {
                                                        if (taskItem.getTaskType() == TaskType.TORRENT) {
                                                            // For torrents the sub-file is chosen by
                                                            // currentTorrentPlayIndex, which startTorrentPlay
                                                            // set; the torrent file is read again from the
                                                            // task's origin path.
                                                            info = getTorrentInfo(taskItem.getTaskOriginUrl()).mSubFileInfo[currentTorrentPlayIndex];
                                                            loclUrl = getBtPlayUrl(taskItem, info);
                                                        } else {
                                                            loclUrl = XLTaskHelper.instance(getApplicationContext()).getLoclUrl(taskItem.getTaskLocalPath());
                                                        }
                                                        // Copied into effectively final locals so the
                                                        // anonymous Runnable below can capture them.
                                                        String finUrl = loclUrl;
                                                        TorrentFileInfo finalTorrentFileInfo = info;
                                                        mAppExecutors.mainThread().execute(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (getPlayNowCallball != null && getPlayNowtask != null) {
                                                                    Log.i(TAG, "开始发送新的连接");
                                                                    getPlayNowCallball.onPlayNowTaskChangeUrl(
                                                                            taskItem,
                                                                            finUrl,
                                                                            finalTorrentFileInfo
                                                                    );
                                                                }
                                                            }
                                                        });


                                                    }


                                                    String saveedpath = null;
                                                    try {
                                                        // The thumbnail for the finished file is taken at 50
                                                        // percent of its duration; a failure only leaves the
                                                        // old thumbnail in place.
                                                        saveedpath = saveVideoThumBitmapFormTaskItem(taskItem, 50);
                                                    } catch (Exception e) {

                                                    }
                                                    if (saveedpath != null) {
                                                        taskItem.setVideoThumb(saveedpath);
                                                    }


                                                    // The final order matters: status first, then the
                                                    // move from the downloading list to the complete
                                                    // list, then the database save, and last
                                                    // onTaskCompelete, which shows the done notification
                                                    // and starts queued items.
                                                    taskItem.setTaskStatus(TaskStatus.COMPELETE);
                                                    synchronized (downloadingItems) {

                                                        downloadingItems.remove(taskItem);
                                                    }
                                                    synchronized (compeleteItems) {
                                                        compeleteItems.add(taskItem);
                                                    }
                                                    dataSource.updateTask(taskItem);
                                                    taskCallback.onTaskCompelete(taskItem);
                                                }
                                            };
                                            mAppExecutors.networkIO().execute(runnable);
                                        }

                                    }

                                }
                                // Counts each checked item, so with one active task and the
                                // defaults the list is saved on the fourth pass (4 × 4000 = 16000
                                // > 12000), about every 16 seconds; with two active tasks it is
                                // saved about every second pass.
                                dataSourceSaveTimer++;
                                if (dataSourceSaveTimer * UPDATE_DUTION > FORCE_SACE_DATA) {
                                    dataSource.updateTaskList(downloadingItems);
                                    dataSourceSaveTimer = 0;
                                }

                            }
                        }
                    }
                }
            }
        }
        // Reports the summed speed of running tasks even on the last pass, so the notification
        // shows the final value before onTotalSpeedEnd replaces it.
        taskCallback.onTotalSpeedUpdate(totalSpeed);
        // The next pass is posted through the main thread only if some task reported running or
        // is still starting.
        // Otherwise isUpdatingTaskItem is cleared, so that checkUpdateTask can start polling again
        // later.
        if (!needStop && !downloadingItems.isEmpty()) {
            mAppExecutors.mainThread().execute(new Runnable() {

                @Override
                public void run() {
                    // The delayed message has to be sent from the main thread, where the handler's
                    // looper runs; the flag is set in the same step, so checkUpdateTask sees a
                    // chain in progress.
                    updateTaskHandler.sendMessageDelayed(updateTaskHandler.obtainMessage(0), UPDATE_DUTION);
                    isUpdatingTaskItem = true;
                }
            });
        } else {
            isUpdatingTaskItem = false;
            // The counter is reset so the next polling chain starts its save cycle from zero;
            // onTotalSpeedEnd then switches the foreground notification to its done text.
            dataSourceSaveTimer = 0;
            taskCallback.onTotalSpeedEnd();
        }
    }

    /**
     * The single magnet or HTTP-torrent fetch being tracked; a new start overwrites it, and
     * setting it to null ends its polling loop at the next check.
     */
    private TaskItem getMagnettask;
    /**
     * Posted on getMagnetHandler, then sent to diskIO for the library query; updateGetMagnetTask
     * posts it again after UPDATE_DUTION, so the loop runs until the task finishes, fails or the
     * field is cleared.
     */
    private Runnable getMagnetThread = new Runnable() {
        @Override
        public void run() {
            if (getMagnettask != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateGetMagnetTask();
                    }
                };
                mAppExecutors.diskIO().execute(runnable);


            }
        }
    };

    public void setMagnetTaskCallback(iMagnetDownloadCallball magnetTaskCallback) {
        this.getMagnetTaskCallback = magnetTaskCallback;
    }

    /**
     * One check of the magnet task: status 3 or 2 stops the library task and reports error or
     * completion on the main thread; any other status, running included, schedules another check.
     * The listener calls re-check the field, because stopGetMagnet can clear it in between.
     */
    private void updateGetMagnetTask() {
        Boolean needStop = false;
        XLTaskInfo taskInfo = XLTaskHelper.instance(getApplicationContext()).getTaskInfo(getMagnettask.getTaskID());
        if (taskInfo.mTaskStatus == 3) {
            needStop = true;
            XLTaskHelper.instance(getApplicationContext()).stopTask(getMagnettask.getTaskID());
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (getMagnetTaskCallback != null && getMagnettask != null) {
                        getMagnetTaskCallback.onMagnetTaskError(getMagnettask);
                    }
                }
            });
        }
        if (taskInfo.mTaskStatus == 2) {
            needStop = true;
            XLTaskHelper.instance(getApplicationContext()).stopTask(getMagnettask.getTaskID());
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (getMagnetTaskCallback != null && getMagnettask != null) {
                        getMagnetTaskCallback.onMagnetTaskCompelete(getMagnettask);
                    }
                }
            });
        }

        if (!needStop && getMagnettask != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    getMagnetHandler.postDelayed(getMagnetThread, UPDATE_DUTION);
                }
            });
        }
    }

    /**
     * The torrent task followed by the getTorrentThread loop, which mirrors the magnet loop.
     */
    private TaskItem getTorrentTask;
    /**
     * A Handler made with the no-argument constructor binds to the looper of the thread that
     * creates the service, which for an Android Service is the main thread.
     */
    private Handler getMagnetHandler = new Handler();

    /**
     * Same structure as getMagnetThread: the query runs on diskIO and updateGetTorrentTask reposts
     * this runnable with a delay.
     */
    private Runnable getTorrentThread = new Runnable() {
        @Override
        public void run() {
            if (getTorrentTask != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        updateGetTorrentTask();
                    }
                };
                mAppExecutors.diskIO().execute(runnable);


            }
        }
    };

    public void setGetTorrentTaskCallback(iTorrentDownloadCallball torrentTaskCallback) {
        this.getTorrentTaskCallback = torrentTaskCallback;
    }

    /**
     * Same rules as updateGetMagnetTask: 3 reports an error and 2 reports completion, both after
     * stopping the library task, and any other status repeats the check every UPDATE_DUTION ms.
     */
    private void updateGetTorrentTask() {
        Boolean needStop = false;
        XLTaskInfo taskInfo = XLTaskHelper.instance(getApplicationContext()).getTaskInfo(getTorrentTask.getTaskID());
        if (taskInfo.mTaskStatus == 3) {
            needStop = true;
            XLTaskHelper.instance(getApplicationContext()).stopTask(getTorrentTask.getTaskID());
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (getTorrentTaskCallback != null && getTorrentTask != null) {
                        getTorrentTaskCallback.onTorrentTaskError(getTorrentTask);
                    }
                }
            });
        }
        if (taskInfo.mTaskStatus == 2) {
            needStop = true;
            XLTaskHelper.instance(getApplicationContext()).stopTask(getTorrentTask.getTaskID());
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (getTorrentTaskCallback != null && getTorrentTask != null) {
                        getTorrentTaskCallback.onTorrentTaskCompelete(getTorrentTask);
                    }
                }
            });
        }

        if (!needStop && getTorrentTask != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    getTorrentHandler.postDelayed(getTorrentThread, UPDATE_DUTION);
                }
            });
        }
    }

    /**
     * Task currently being played; it can be an item from either list or a separate task that is
     * not in the lists, and it is null when nothing is playing.
     */
    private TaskItem getPlayNowtask;
    private iPlayNowCallball getPlayNowCallball;
    private Handler getTorrentHandler = new Handler();
    /**
     * Cleared by each play start and set once the start-play callback has been posted, so the
     * player receives its first URL only once per session.
     */
    private Boolean isPlayNowStarted = false;
    /**
     * Index of the torrent sub-file chosen for playback; it stays -1 until startTorrentPlay sets
     * it, and torrent URL building reads it.
     */
    private int currentTorrentPlayIndex = -1;
    /**
     * Play-now loop: each run sends updatePlayNow to diskIO, which reposts this runnable every
     * UPDATE_DUTION / 2 = 2000 ms until the task fails, finishes or is stopped.
     */
    private Runnable getPlayNowThread = new Runnable() {
        @Override
        public void run() {
            Runnable runnalbe = new Runnable() {
                @Override
                public void run() {
                    updatePlayNow();
                }
            };
            mAppExecutors.diskIO().execute(runnalbe);


        }
    };

    public void setGetPlayNowCallball(iPlayNowCallball playNowCallball) {
        this.getPlayNowCallball = playNowCallball;
    }

    /**
     * Play-now polling. The start-play callback fires once, when more than 10 MB (1024 * 1024 * 10
     * = 10,485,760 bytes) has been downloaded or the task is complete. isPlayNowStarted is reset by
     * startThunderPlay and startTorrentPlay.
     */
    private void updatePlayNow() {
        // stopPlayNow can clear the field while a pass is still queued, so a null task just ends
        // the loop.
        if (getPlayNowtask == null) {
            return;
        }
        String loclUrl;
        TorrentFileInfo info = null;
        // Queried before the start-play check, so the status branches below use the library's view
        // of the task even if the item's own status is older.
        XLTaskInfo taskInfo = XLTaskHelper.instance(getApplicationContext()).getTaskInfo(getPlayNowtask.getTaskID());
        // Needs a usable state, no earlier start, and either more than 10,485,760 bytes downloaded
        // or a finished download: 12 MB (12,582,912 bytes) while DOWNLOADING starts play, 8 MB
        // does not.
        if ((getPlayNowtask.getTaskStatus() == TaskStatus.DOWNLOADING ||
                getPlayNowtask.getTaskStatus() == TaskStatus.FILE_TRANSFER ||
                getPlayNowtask.getTaskStatus() == TaskStatus.COMPELETE ||
                getPlayNowtask.getTaskStatus() == TaskStatus.DOWNLOAD_COMPELETE)
                && !isPlayNowStarted
                && (getPlayNowtask.getTaskDowenloadedSize() > 1024L * 1024L * 10L
                || getPlayNowtask.getTaskStatus() == TaskStatus.COMPELETE || getPlayNowtask.getTaskStatus() == TaskStatus.DOWNLOAD_COMPELETE)) {
            // Torrent playback needs the sub-file info at currentTorrentPlayIndex, and the URL
            // comes from getBtPlayUrl; other tasks get a local URL built from their file path.
            if (getPlayNowtask.getTaskType() == TaskType.TORRENT) {
                info = getTorrentInfo(getPlayNowtask.getTaskOriginUrl()).mSubFileInfo[currentTorrentPlayIndex];
                loclUrl = getBtPlayUrl(getPlayNowtask, info);
            } else {
                loclUrl = XLTaskHelper.instance(getApplicationContext()).getLoclUrl(getPlayNowtask.getTaskLocalPath());
            }
            String finUrl = loclUrl;
            TorrentFileInfo finalTorrentFileInfo = info;
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (getPlayNowCallball != null && getPlayNowtask != null) {
                        getPlayNowCallball.onPlayNowTaskStartPlay(
                                getPlayNowtask,
                                finUrl,
                                finalTorrentFileInfo
                        );
                    }
                }
            });
            // Set right after posting, so later passes skip the start-play branch even before the
            // main thread has run the callback.
            isPlayNowStarted = true;

        }


        // For a running task that is in neither list, the fields are filled here; items held in
        // the lists are updated by updateTaskItems instead, which keeps each item to a single
        // writer.
        if (taskInfo.mTaskStatus == 1) {
            if (getPlayNowtask == null) {
                return;
            }

            if (!isInTaskItem(getPlayNowtask.getHash(), TaskItemType.DOWNLOADING)
                    && !isInTaskItem(getPlayNowtask.getHash(), TaskItemType.COMPELETE)) {
                getPlayNowtask.setTaskStatus(TaskStatus.DOWNLOADING);
                getPlayNowtask.setTaskDownloadSpeed(taskInfo.mDownloadSpeed);
                getPlayNowtask.setTaskDowenloadedSize(taskInfo.mDownloadSize);
                getPlayNowtask.setTaskTotalSize(taskInfo.mFileSize);
                // A size of 0 or less keeps progress at 0, so the division below only runs when
                // the size is known; 40 of 160 bytes gives 25.
                if (taskInfo.mFileSize <= 0 && getPlayNowtask != null) {
                    getPlayNowtask.setDownloadProgress(0);

                } else if (getPlayNowtask != null) {
                    getPlayNowtask.setDownloadProgress((int) (taskInfo.mDownloadSize * 100 / taskInfo.mFileSize));
                }
            }
            // The play-now listener is told on every running pass, whether the item is in a list
            // or not.
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (getPlayNowCallball != null && getPlayNowtask != null) {
                        getPlayNowCallball.onPlayNowTaskUpdate(getPlayNowtask);
                    }
                }
            });

        }
        // A failure marks the task ERROR with the library's code, stops the library task, reports
        // it and returns without rescheduling, which ends the play-now loop.
        if (taskInfo.mTaskStatus == 3) {
            if (getPlayNowtask == null) {
                return;
            }
            if (!isInTaskItem(getPlayNowtask.getHash(), TaskItemType.DOWNLOADING)
                    && !isInTaskItem(getPlayNowtask.getHash(), TaskItemType.COMPELETE)) {
                getPlayNowtask.setTaskStatus(TaskStatus.ERROR);
            }
            getPlayNowtask.setTaskStatus(TaskStatus.ERROR);
            getPlayNowtask.setTaskErrorCode(taskInfo.mErrorCode);
            XLTaskHelper.instance(getApplicationContext()).stopTask(getPlayNowtask.getTaskID());
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (getPlayNowCallball != null) {
                        getPlayNowCallball.onPlayNowTaskError(getPlayNowtask);
                    }
                }
            });
            return;
        }
        // On completion, a task in neither list is marked COMPELETE and stopped here; a task in a
        // list is left to updateTaskItems, which moves its file. Returning ends the loop.
        if (taskInfo.mTaskStatus == 2) {
            if (getPlayNowtask == null) {
                return;
            }
            if (!isInTaskItem(getPlayNowtask.getHash(), TaskItemType.DOWNLOADING)
                    && !isInTaskItem(getPlayNowtask.getHash(), TaskItemType.COMPELETE)) {
                getPlayNowtask.setTaskStatus(TaskStatus.COMPELETE);
                XLTaskHelper.instance(getApplicationContext()).stopTask(getPlayNowtask.getTaskID());
            }

            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    if (getPlayNowCallball != null && getPlayNowtask != null) {
                        getPlayNowCallball.onPlayNowTaskCompelete(getPlayNowtask);
                    }
                }
            });
            return;
        }


        // Only statuses other than 2 and 3 reach this point, and the loop goes on at half the
        // normal interval.
        if (getPlayNowtask != null && getPlayNowHandler != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    getPlayNowHandler.postDelayed(getPlayNowThread, UPDATE_DUTION / 2);
                }
            });
        }

    }

    private Handler getPlayNowHandler = new Handler();
    /**
     * The one foreground Notification object; updateForeground and updateForground change
     * contentViews, which this notification shows, and post it again through startForeground.
     */
    private Notification notification;
    private RemoteViews contentViews;
    /**
     * Stays empty until a channel is created on API 26 and later; below that the builders get an
     * empty id.
     */
    private String channelId = "";
    /**
     * Null until startForeground() builds it, and the update methods do nothing while it is null.
     */
    private NotificationCompat.Builder foregroundNotify;
    /**
     * Gives in-process clients a direct reference to this service through getService().
     */
    private LocalBinder binder = new LocalBinder();
    private PowerReceiver powerReceiver = new PowerReceiver();
    private WifiReceiver wifiReceiver = new WifiReceiver();
    /**
     * These flags track whether each receiver is registered, so shutService and checkPauseControl
     * only unregister a registered receiver; unregistering one that is not registered throws
     * IllegalArgumentException.
     */
    private Boolean powerReceiverRegistered = false;
    private Boolean wifiReceiverRegistered = false;


    public void setNotifycationCallBack(iNotifycationCallBack notifycationCallBack) {
        this.notifycationCallBack = notifycationCallBack;
    }

    public void setUpdateCallBack(iThunderDownloadCallback updateCallBack) {
        this.updateCallBack = updateCallBack;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (!isAeardyingRuning) {
            // Executors come first, because checkPauseControl, readDataBase and the cleanup job
            // all use them or the preferences built next.
            mAppExecutors = new AppExecutors();
            pref = new SettingsManager(getApplication());
            // Listening to preference changes lets onTrayPreferenceChanged apply a new download
            // limit without restarting the service.
            pref.registerOnTrayPreferenceChangeListener(this);
            maxDownloadCount = pref.getInt(getString(R.string.pref_key_download_count), SettingsManager.Companion.getDefault().getDownloadCount());
            // Called here to register the power and Wi-Fi receivers to match the preferences; its
            // pause decision is not used at startup.
            checkPauseControl();
            taskCallback = this;
            // The library has to be set up before any XLTaskHelper.instance call made by later
            // methods.
            XLTaskHelper.init(getApplicationContext());
            dataSource = LocalDataSource.Companion.getInstance(getApplication());
            // Loads the saved tasks into the two lists; the cleanup of the temp directory runs
            // only after this load.
            readDataBase();
            checkLastSearchTips();

        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // shutService ends the whole process through System.exit, so nothing meant to run after
        // onDestroy will run.
        shutService();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return this.binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Saves the downloading list each time the last client unbinds, so progress fields are
        // stored even if polling has not reached its periodic save.
        dataSource.updateTaskList(downloadingItems);
        return super.onUnbind(intent);
    }

    public class LocalBinder extends Binder {
        public XLThunderService getService() {
            return XLThunderService.this;
        }
    }

    /**
     * Returning START_NOT_STICKY means a null intent is ignored and the service is not restarted
     * for it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY returned for a null intent ends the command without touching state or
        // the notification.
        if (intent == null) {
            return START_NOT_STICKY;
        }
        if (isAeardyingRuning) {
            if (intent.getAction() == null) {

            } else {
                // Both preferences are read again for each command, so a changed setting takes
                // effect at the next battery or Wi-Fi broadcast.
                Boolean isChargintOnly = pref.getBoolean(getApplication().getResources().getString(R.string.pref_key_low_battery), SettingsManager.Companion.getDefault().getOnlyCharging());
                Boolean isWifiOnly = pref.getBoolean(getApplication().getResources().getString(R.string.pref_key_wifi_only), SettingsManager.Companion.getDefault().getWifiOnly());
                // Not part of the else-if chain below, so START_DOWNLOAD also gets checked against
                // the later actions, which it does not match.
                if (intent.getAction().equals(XLThunderService.START_DOWNLOAD)) {
                    startThunderDownload(intent.getStringExtra("url"));
                }
                if (intent.getAction().equals(XLThunderService.START_TORRENT_DOWNLOAD)) {
                    getTorrentInfo(intent.getStringExtra("url"));
                } else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
                    // Low battery pauses everything only when the charging-only preference is on.
                    if (isChargintOnly) {
                        pauseAllTask();
                    }
                } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {


                } else if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {

                } else if (intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)) {

                } else if (intent.getAction().equals(WifiReceiver.Companion.getACTION_WIFI_ENABLED())) {


                } else if (intent.getAction().equals(WifiReceiver.Companion.getACTION_WIFI_DISABLED())) {
                    // Losing Wi-Fi pauses everything only when the Wi-Fi-only preference is on.
                    if (isWifiOnly) {
                        pauseAllTask();
                    }
                } else if (intent.getAction().equals(NotificationReceiver.Companion.getNOTIFY_ACTION_SHUTDOWN_APP())) {
                    // shutService saves the task list, tears down the library and calls
                    // System.exit, and here that runs on a separate thread rather than the main
                    // thread.
                    Thread shutdownTask = new Thread() {
                        @Override
                        public void run() {
                            shutService();
                        }
                    };
                    shutdownTask.start();
                } else if (intent.getAction().equals(NotificationReceiver.Companion.getNOTIFY_ACTION_PAUSE_RESUME())) {
                    // The pause/resume button in the notification maps to pausing every
                    // downloading item.
                    pauseAllTask();
                } else if (intent.getAction().equals(TacoPlayerActivity.Companion.getPLAYER_ACTIVITY_CLOCE())) {
                    // Sent when the player screen closes; stops the play-now loop and, for a task
                    // in neither list, its library task.
                    stopPlayNow();

                }
            }

        }
        // Set after the dispatch above, which is why actions are handled only from the second
        // command onward.
        isAeardyingRuning = true;
        // Rebuilds the foreground notification on each start command.
        startForeground();
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Order matters: receivers are removed and the downloading list is saved as paused before the
     * library is shut down, and the analytics agent's onKillProcess runs just before System.exit
     * ends the process.
     */
    private void shutService() {
        if (powerReceiverRegistered) {
            powerReceiverRegistered = false;
            unregisterReceiver(powerReceiver);
        }
        if (wifiReceiverRegistered) {
            wifiReceiverRegistered = false;
            unregisterReceiver(wifiReceiver);
        }
        // Saved in the paused state, so readDataBase brings these items back as PAUSE at the next
        // start.
        dataSource.updateTaskListWithPause(downloadingItems);
        pref.unregisterOnTrayPreferenceChangeListener(this);
        XLDownloadManager.getInstance().uninit();


        stopForeground(true);
        isAeardyingRuning = false;
        pref = null;
        MobclickAgent.onKillProcess(getApplicationContext());
        System.exit(0);
    }

    /**
     * Asks the local store for the number of saved search tips and refreshes them from the server
     * when there are none, when the stored update time is 0, or when the last update is older than
     * the configured number of hours.
     */
    private void checkLastSearchTips() {

        LocalDataSource.Companion.getInstance(getApplicationContext()).getTipCount(new LocalDataSourceInterface.SearchTipsCallBack() {
            @Override
            public void updateDone() {

            }

            @Override
            public void getTipsCountDone(int total) {
                Long date = pref.getLong("pref_key_Last_Update_searchtips", 0);
                if (total == 0
                        || date == 0
                ) {
                    updateLastSearchTips();
                } else {
                    // Integer division drops the remainder: 90 minutes since the update gives 1
                    // hour. With a configured limit of 24, an update 30 hours ago gives 30 > 24
                    // and triggers a refresh, while exactly 24 hours does not.
                    int durationHourse = (int) ((new Date().getTime() - date) / (1000 * 60 * 60));
                    if (durationHourse > Config.Companion.getFORCE_UPDATE_SEARCH_TIPS_HOURS()) {
                        updateLastSearchTips();
                    }


                }
            }

            @Override
            public void getTipsByName(@Nullable List<SearchTips> tips) {

            }
        });

    }

    /**
     * Fetches every tip from the server and replaces the local ones; the timestamp is written only
     * after the local update is done, so a failed fetch or store leaves the old time and a later
     * start tries again.
     */
    private void updateLastSearchTips() {
        RemoteDataSource.Companion.getInstance(getApplication()).getAllSearchTips(new RemoteDataSourceInterface.GetAllSearchTipsCallBack() {
            @Override
            public void onGetAllSearchTips(@NotNull List<SearchTips> tips) {
                LocalDataSource.Companion.getInstance(getApplicationContext()).updateSearchtips(tips, new LocalDataSourceInterface.SearchTipsCallBack() {
                    @Override
                    public void updateDone() {
                        pref.put("pref_key_Last_Update_searchtips", new Date().getTime());
                    }

                    @Override
                    public void getTipsByName(@Nullable List<SearchTips> tips) {

                    }

                    @Override
                    public void getTipsCountDone(int total) {

                    }
                });
            }

            @Override
            public void onGetAllSearchTipsError(@NotNull String e) {

            }
        });
    }


    /**
     * Builds a DownloadInfo snapshot; progress is a whole percentage, 250 of 1000 bytes gives 25,
     * and a total size of 0 gives 0 so there is no division by zero.
     */
    private DownloadInfo makeDownloadInfo(TaskItem item) {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.setHash(item.getHash());
        downloadInfo.setTaskID(item.getTaskID());
        if (item.getTaskTotalSize() == 0) {
            downloadInfo.setDownloadProgress(0L);
        } else {
            downloadInfo.setDownloadProgress(item.getTaskDowenloadedSize() * 100 / item.getTaskTotalSize());
        }
        downloadInfo.setDownloadSpeed(item.getTaskDownloadSpeed());
        downloadInfo.setDownloadedSize(item.getTaskDowenloadedSize());
        downloadInfo.setFileSize(item.getTaskTotalSize());
        downloadInfo.setTaskkStatus(item.getTaskStatus());
        downloadInfo.setTaskErroeCode(item.getTaskErrorCode());
        return downloadInfo;
    }

    /**
     * Loads every saved task: COMPELETE items go to the complete list, and the rest go to the
     * downloading list, with INIT, DOWNLOADING, QUEUE and FILE_TRANSFER reset to PAUSE, so no
     * transfer restarts by itself after the service starts.
     */
    private void readDataBase() {
        dataSource.getAllTask(new LocalDataSourceInterface.GetAllTaskCallback() {
            @Override
            public void onGetTaskItems(List<TaskItem> taskItems) {
                downloadingItems.clear();
                compeleteItems.clear();
                for (TaskItem item : taskItems) {
                    if (item.getTaskStatus() == TaskStatus.COMPELETE) {
                        compeleteItems.add(item);
                    } else {
                        if (item.getTaskStatus() == TaskStatus.INIT
                                || item.getTaskStatus() == TaskStatus.DOWNLOADING
                                || item.getTaskStatus() == TaskStatus.QUEUE
                                || item.getTaskStatus() == TaskStatus.FILE_TRANSFER
                                ) {
                            item.setTaskStatus(TaskStatus.PAUSE);
                        }
                        downloadingItems.add(item);
                    }

                }
                // The temp directory is cleaned only after the lists are filled, otherwise files
                // of known tasks would find no matching item and be deleted.
                cleanTempFileInMovies();
            }

            @Override
            public void onDataNotAvailable() {
                // With no saved data the lists stay empty, and the cleanup below then deletes
                // every entry in the temp directory.
                cleanTempFileInMovies();
            }
        });
    }

    private void cleanTempFileInMovies() {
        Runnable runable = new Runnable() {
            @Override
            public void run() {
                // Deletes each entry in the temp movie directory whose name does not contain the
                // name of an item in downloadingItems; completed tasks are not consulted, since
                // their files were moved to the download directory.
                File tempMoviesDir = StorgeUtils.INSTANCE.getTempMoviesDir(getApplicationContext());
                File[] files = tempMoviesDir.listFiles();
                // File.listFiles returns null when the directory is missing or cannot be read, and
                // both that and an empty directory end the job.
                if (files == null || files.length == 0) {
                    return;
                }
                for (File file : files) {
                    TaskItem tasksItemByname = getTasksItemByname(file.getName());
                    if (tasksItemByname == null) {
                        file.delete();
                    }

                }


            }
        };
        mAppExecutors.diskIO().execute(runable);
    }


    /**
     * Builds the download directory from the cache-directory preference (or its default) plus
     * StorgeUtils' main directory name, and creates it if missing before returning the absolute
     * path.
     */
    private String getDownloadDir() {
        String cacheDir = pref.getString(getApplication().getResources().getString(R.string.pref_key_cache_dir), SettingsManager.Companion.getDefault().getCacheDir(getApplicationContext()));
        File file = new File(cacheDir + File.separator + StorgeUtils.INSTANCE.getMainDir());
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    public String getDownloadName(String url) {
        return XLTaskHelper.instance(getApplicationContext()).getFileName(url);
    }

    public String getName(String url) {
        return XLTaskHelper.instance(getApplicationContext()).getName(url);
    }

    /**
     * The argument is the path of a torrent file, and the same origin path is stored on torrent
     * tasks, so callers pass getTaskOriginUrl().
     */
    public TorrentInfo getTorrentInfo(String torrentPath) {
        return XLTaskHelper.instance(getApplicationContext()).getTorrentInfo(torrentPath);
    }

    /**
     * For single-file tasks only; torrent tasks need getBtPlayUrl, which also takes a sub-file.
     */
    public String getPlayUrl(TaskItem item) {
        return XLTaskHelper.instance(getApplicationContext()).getLoclUrl(item.getTaskLocalPath());
    }

    /**
     * taskId stays -3 unless the item is paused, in which case it is the item's task ID.
     */
    public String getBtPlayUrl(TaskItem item, TorrentFileInfo torrentFileInfo) {
        long taskId = -3;
        if (item.getTaskStatus() == TaskStatus.PAUSE) {
            taskId = item.getTaskID().longValue();
        }

        return XLTaskHelper.instance(getApplicationContext()).getBTLocalUrl(item.getTaskLocalPath(), torrentFileInfo, taskId);
    }

    /**
     * Brings the receivers in line with the preferences and returns whether tasks should be paused
     * now: Wi-Fi-only with Wi-Fi off gives true, and charging-only while not charging gives true
     * only when the battery is also low.
     */
    private Boolean checkPauseControl() {
        Context context = getApplication();
        Boolean isChargintOnly = pref.getBoolean(getApplication().getResources().getString(R.string.pref_key_low_battery), SettingsManager.Companion.getDefault().getOnlyCharging());
        Boolean isWifiOnly = pref.getBoolean(getApplication().getResources().getString(R.string.pref_key_wifi_only), SettingsManager.Companion.getDefault().getWifiOnly());

        Boolean shouldPauseTask = false;
        Boolean neeRegPowerReceiver = false;

        // The power receiver is removed first and registered again below if the preference is
        // still on, so repeated calls do not stack duplicate registrations.
        if (powerReceiverRegistered) {
            if (powerReceiver != null) {
                unregisterReceiver(powerReceiver);
            }
        }
        if (isChargintOnly) {
            registerReceiver(powerReceiver, PowerReceiver.Companion.getFilter());
            neeRegPowerReceiver = true;
        }
        // The Wi-Fi receiver is registered or removed only when the preference and the registered
        // flag disagree.
        if (isWifiOnly && !wifiReceiverRegistered) {
            registerReceiver(wifiReceiver, WifiReceiver.Companion.getFilter());
        } else if (!isWifiOnly && wifiReceiverRegistered) {
            unregisterReceiver(wifiReceiver);
        }
        // The flags are updated after the register and unregister calls, so they describe the
        // receivers' actual state for shutService.
        powerReceiverRegistered = neeRegPowerReceiver;
        wifiReceiverRegistered = isWifiOnly;

        if (isWifiOnly) {
            // A Wi-Fi-only setting pauses whenever Wi-Fi is not enabled, and the error message is
            // shown only when a listener is set.
            shouldPauseTask = !NetworkUtils.INSTANCE.isWifiEnabled(context);
            if (notifycationCallBack != null && shouldPauseTask) {

                notifycationCallBack.showErrorMessage(context.getResources().getString(R.string.notification_error), context.getResources().getString(R.string.error_wifi));
            }
        }
        if (isChargintOnly && !PowerUtils.Companion.isBatteryCharging(context)) {
            if (notifycationCallBack != null && PowerUtils.Companion.isBatteryLow(context)) {
                notifycationCallBack.showErrorMessage(context.getResources().getString(R.string.notification_error), context.getResources().getString(R.string.error_battery));
            }
            // The battery condition is combined with the Wi-Fi result, so either one alone is
            // enough to pause.
            shouldPauseTask = shouldPauseTask || PowerUtils.Companion.isBatteryLow(context);
        }


        return shouldPauseTask;
    }

    /**
     * Strict comparison: free space equal to the task size counts as not enough.
     */
    private Boolean checkEnoughSpace(TaskItem taskItem) {
        Long freeSpace = StorgeUtils.INSTANCE.getFreeSpace(getDownloadDir());
        if (freeSpace > taskItem.getTaskTotalSize()) {
            return true;
        }
        return false;

    }

    /**
     * Starts the polling chain when there are downloading items and none is running, and clears
     * the flag once the list is empty. Sending message 0 with delay 0 queues the first pass on the
     * main looper at once.
     */
    private void checkUpdateTask() {
        if (downloadingItems == null) {
            return;
        }
        if (downloadingItems.isEmpty() && isUpdatingTaskItem) {
            isUpdatingTaskItem = false;
        }
        if (!downloadingItems.isEmpty() && !isUpdatingTaskItem) {
            taskCallback.onTotalSpeedBegin();

            updateTaskHandler.sendEmptyMessageDelayed(0, 0);
            isUpdatingTaskItem = true;
        }
    }

    private void addTaskItem(TaskItem taskItem) {
        // A hash already in either list counts as a duplicate: an item in the downloading list is
        // resumed within the limit, a completed one is left alone, and both cases show the "task
        // exists" message.
        if (isInTaskItem(taskItem.getHash(), TaskItemType.COMPELETE) ||

                isInTaskItem(taskItem.getHash(), TaskItemType.DOWNLOADING)) {
            if (!isInTaskItem(taskItem.getHash(), TaskItemType.COMPELETE)) {
                resumeTaskItem(getTaskItemByHash(taskItem.getHash(), TaskItemType.DOWNLOADING), true, false);
            }
            if (notifycationCallBack != null) {
                notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_task_exist));
            }
            return;
        }
        // Only new hashes reach the database, and the item joins the in-memory list in the
        // callback below, after the store has accepted it.
        dataSource.addTask(taskItem, new LocalDataSourceInterface.AddTaskItemCallBack() {
            @Override
            public void onTaskItemAdded(@NotNull TaskItem item) {
                synchronized (downloadingItems) {
                    downloadingItems.add(item);
                }
                taskCallback.onTaskAdded(item);
                // A task added while the pause conditions hold is paused at once; the pause call
                // receives the item passed to addTaskItem, not the one the store returned.
                if (checkPauseControl()) {
                    pauseTaskItem(taskItem, true);
                }
                checkUpdateTask();

            }

            @Override
            public void onTaskItemExist() {

                if (!isInTaskItem(taskItem.getHash(), TaskItemType.COMPELETE)) {
                    resumeTaskItem(taskItem, true, false);

                }

                if (notifycationCallBack != null) {
                    notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_task_exist));
                }

            }

            @Override
            public void onDataNotAvailable() {

            }
        });

    }


    /**
     * Stops or deletes each library task under locker, then removes the items from the chosen list
     * and the database; a null entry ends the job before any list or database change.
     */
    public void removeTaskItems(List<TaskItem> list, TaskItemType type, Boolean isDeleteFile) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (TaskItem item : list) {
                    if (item == null) {
                        return;
                    }

                    synchronized (locker) {

                        if (isDeleteFile) {
                            XLTaskHelper.instance(getApplicationContext()).deleteTask(item.getTaskID(), item.getTaskLocalPath());
                        } else {
                            XLTaskHelper.instance(getApplicationContext()).stopTask(item.getTaskID());
                        }
                    }
                }

                // A copy, because list can be downloadingItems or compeleteItems itself (see
                // delAllTask), and the copy is what removeAll, the callback and the database
                // receive after the live list has been emptied.
                ArrayList<TaskItem> taskItems = new ArrayList<>(list);
                if (type == TaskItemType.DOWNLOADING) {
                    synchronized (downloadingItems) {

                        downloadingItems.removeAll(taskItems);
                    }
                } else {
                    synchronized (compeleteItems) {
                        compeleteItems.removeAll(taskItems);
                    }
                }

                taskCallback.onTaskListsRemove(taskItems, type);
                dataSource.delTaskList(taskItems);

            }

        };
        mAppExecutors.diskIO().execute(runnable);

    }

    /**
     * Stops or deletes one library task, then removes the item from its list and the database. The
     * list removal uses equals on a clone, so it finds the stored item only if TaskItem equality
     * compares contents rather than identity.
     */
    public void removeTaskItem(TaskItem taskItem, TaskItemType type, Boolean isDeleteFile) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (taskItem == null) {
                    return;
                }
                synchronized (locker) {
                    if (isDeleteFile) {
                        XLTaskHelper.instance(getApplicationContext()).deleteTask(taskItem.getTaskID(), taskItem.getTaskLocalPath());
                    } else {
                        XLTaskHelper.instance(getApplicationContext()).stopTask(taskItem.getTaskID());
                    }
                }

                TaskItem item = (TaskItem) taskItem.clone();
                if (type == TaskItemType.DOWNLOADING) {
                    synchronized (downloadingItems) {
                        downloadingItems.remove(item);
                    }

                } else {
                    synchronized (compeleteItems) {
                        dataSource.delTask(item);
                        compeleteItems.remove(item);

                    }
                }
                dataSource.delTask(item);
                taskCallback.onTaskRemove(item, type);


            }

        };
        mAppExecutors.diskIO().execute(runnable);


    }


    /**
     * Starts paused, failed or queued items while slots are free and turns the rest into QUEUE
     * with task ID -2; with a limit of 3, two active tasks and three paused items, the first
     * starts (INIT counts at once) and the other two are queued. Nothing happens while the pause
     * conditions hold.
     */
    public void resumetaskItems(List<TaskItem> list) {
        if (checkPauseControl()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    for (TaskItem taskItem : list) {
                        if (taskItem == null) {
                            // A null entry ends the whole job, so the items after it and the
                            // checkUpdateTask call below are skipped.
                            return;
                        }

                        if (taskItem.getTaskType() == TaskType.TORRENT) {

                            // Torrent tasks keep their folder as the local path, so the folder
                            // itself is the save path; single-file tasks below pass the parent of
                            // their file path.
                            String absolutePath = new File(taskItem.getTaskLocalPath()).getAbsolutePath();
                            String delectedIndex = taskItem.getBtdelectedIndexArray();
                            List<Integer> list;
                            try {
                                // The stored index list goes back to the library unchanged; if it
                                // cannot be parsed an empty list is used instead of failing the
                                // resume.
                                list = DataUtils.Companion.convertStringToIntArray(delectedIndex);
                            } catch (Exception e) {
                                list = new ArrayList();
                            }
                            if (getDownloadingCount() < maxDownloadCount) {
                                // QUEUE items start only when a slot is free; when the limit is
                                // reached, PAUSE and ERROR become QUEUE and queued items stay as
                                // they are.
                                if (taskItem.getTaskStatus() == TaskStatus.PAUSE
                                        || taskItem.getTaskStatus() == TaskStatus.ERROR
                                        || taskItem.getTaskStatus() == TaskStatus.QUEUE) {

                                    synchronized (locker) {
                                        // The library returns a new task ID, which replaces the
                                        // old one so that polling queries the new task.
                                        Long addTorrentTask = XLTaskHelper.instance(getApplicationContext()).addTorrentTask(taskItem.getTaskOriginUrl(), absolutePath, list);
                                        taskItem.setTaskID(addTorrentTask);
                                        taskItem.setTaskStatus(TaskStatus.INIT);
                                    }

                                }

                            } else {
                                if (taskItem.getTaskStatus() == TaskStatus.PAUSE
                                        || taskItem.getTaskStatus() == TaskStatus.ERROR
                                        ) {
                                    taskItem.setTaskID(-2l);
                                    taskItem.setTaskStatus(TaskStatus.QUEUE);
                                }
                            }


                        } else {
                            if (getDownloadingCount() < maxDownloadCount) {
                                if (taskItem.getTaskStatus() == TaskStatus.PAUSE
                                        || taskItem.getTaskStatus() == TaskStatus.ERROR
                                        || taskItem.getTaskStatus() == TaskStatus.QUEUE) {
                                    String absolutePath = new File(taskItem.getTaskLocalPath()).getParent();

                                    synchronized (locker) {
                                        Long addThunderTask = XLTaskHelper.instance(getApplicationContext()).addThunderTask(taskItem.getTaskOriginUrl(), absolutePath, null);
                                        taskItem.setTaskID(addThunderTask);
                                        taskItem.setTaskStatus(TaskStatus.INIT);
                                    }
                                }
                            } else {
                                if (taskItem.getTaskStatus() == TaskStatus.PAUSE
                                        || taskItem.getTaskStatus() == TaskStatus.ERROR
                                        ) {
                                    taskItem.setTaskID(-2l);
                                    taskItem.setTaskStatus(TaskStatus.QUEUE);
                                }
                            }

                        }
                        // Every entry that reaches this line has its modification time updated,
                        // including those whose state did not change.
                        taskItem.setTaskLastModifityDate(System.currentTimeMillis());

                    }
                    // Polling restarts so the new INIT tasks are picked up; the list-resume event
                    // goes to the UI but, unlike pause events, does not refill the queue.
                    checkUpdateTask();
                    taskCallback.onTaskListsResume(list);

                } catch (Exception e) {
                    // Any exception in the job is reported as an unknown error through the
                    // notification listener.
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }
            }
        };
        mAppExecutors.diskIO().execute(runnable);

    }


    /**
     * Resumes a single item. When force is true the concurrency limit is ignored; play-now uses
     * this and then sends another task back to the queue. needUpdate decides whether polling is
     * started again.
     */
    public void resumeTaskItem(TaskItem taskItem, Boolean needUpdate, Boolean force) {
        if (checkPauseControl()) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (taskItem == null) {
                        return;
                    }

                    if (taskItem.getTaskType() == TaskType.TORRENT) {
                        String absolutePath = new File(taskItem.getTaskLocalPath()).getAbsolutePath();
                        String delectedIndex = taskItem.getBtdelectedIndexArray();
                        List<Integer> list;
                        try {
                            list = DataUtils.Companion.convertStringToIntArray(delectedIndex);
                        } catch (Exception e) {
                            list = new ArrayList();
                        }
                        // With force set the limit is ignored: at limit 3 with three active tasks
                        // a forced resume still starts this item, giving four counted tasks until
                        // the caller sends another back to the queue.
                        if (getDownloadingCount() >= maxDownloadCount && !force) {
                            if (taskItem.getTaskStatus() == TaskStatus.PAUSE
                                    || taskItem.getTaskStatus() == TaskStatus.ERROR
                                    ) {
                                taskItem.setTaskID(-2l);
                                taskItem.setTaskStatus(TaskStatus.QUEUE);
                            }
                        } else {
                            if (taskItem.getTaskStatus() == TaskStatus.PAUSE
                                    || taskItem.getTaskStatus() == TaskStatus.ERROR
                                    || taskItem.getTaskStatus() == TaskStatus.QUEUE) {
                                synchronized (locker) {

                                    Long addTorrentTask = XLTaskHelper.instance(getApplicationContext()).addTorrentTask(taskItem.getTaskOriginUrl(), absolutePath, list);
                                    taskItem.setTaskID(addTorrentTask);
                                    taskItem.setTaskStatus(TaskStatus.INIT);
                                }
                            }
                        }


                    } else {
                        String absolutePath = new File(taskItem.getTaskLocalPath()).getParent();
                        if (getDownloadingCount() >= maxDownloadCount && !force) {
                            if (taskItem.getTaskStatus() == TaskStatus.PAUSE
                                    || taskItem.getTaskStatus() == TaskStatus.ERROR
                                    ) {
                                taskItem.setTaskID(-2l);
                                taskItem.setTaskStatus(TaskStatus.QUEUE);
                            }
                        } else {
                            if (taskItem.getTaskStatus() == TaskStatus.PAUSE
                                    || taskItem.getTaskStatus() == TaskStatus.ERROR
                                    || taskItem.getTaskStatus() == TaskStatus.QUEUE) {
                                synchronized (locker) {
                                    Long addThunderTask = XLTaskHelper.instance(getApplicationContext()).addThunderTask(taskItem.getTaskOriginUrl(), absolutePath, null);
                                    taskItem.setTaskID(addThunderTask);
                                    taskItem.setTaskStatus(TaskStatus.INIT);
                                }


                            }
                        }

                    }

                    taskItem.setTaskLastModifityDate(System.currentTimeMillis());
                    // A caller that passes false must start polling itself if the item is to be
                    // tracked.
                    if (needUpdate) {
                        checkUpdateTask();
                    }
                    taskCallback.onTaskResume(taskItem);
                } catch (Exception e) {
                    // Unlike resumetaskItems, a failure here is only printed and no message is
                    // shown.
                    e.printStackTrace();
                }

            }
        };
        mAppExecutors.diskIO().execute(runnable);

    }

    /**
     * Stops each non-null item's library task and marks it PAUSE, then restarts polling and sends
     * the list-pause event, whose handler calls startQueueTaskItem. When pauseAllTask passes
     * downloadingItems, queued items are paused too, so the refill finds nothing to start.
     */
    public void pauseTaskItems(List<TaskItem> list) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                for (TaskItem taskItem : list) {
                    if (taskItem == null) {
                        continue;
                    }
                    XLTaskHelper.instance(getApplicationContext()).stopTask(taskItem.getTaskID());
                    taskItem.setTaskStatus(TaskStatus.PAUSE);
                }
                checkUpdateTask();
                taskCallback.onTaskListsPause(list);

            }
        };
        mAppExecutors.diskIO().execute(runnable);

    }

    /**
     * One item only; polling is refreshed only when needUpdate is true, but onTaskPause always
     * runs startQueueTaskItem, so a queued item can take the freed slot.
     */
    public void pauseTaskItem(TaskItem taskItem, Boolean needUpdate) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (taskItem == null) {
                    return;
                }
                XLTaskHelper.instance(getApplicationContext()).stopTask(taskItem.getTaskID());
                taskItem.setTaskStatus(TaskStatus.PAUSE);
                taskCallback.onTaskPause(taskItem);
                if (needUpdate) {
                    checkUpdateTask();
                }
            }
        };
        mAppExecutors.diskIO().execute(runnable);


    }

    /**
     * Stops the library task and sets QUEUE, so the item no longer counts as active and can be
     * restarted later by startQueueTaskItem; play-now uses this to give up one slot after a forced
     * resume.
     */
    public void backtoQueue(TaskItem taskItem) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                synchronized (locker) {
                    if (taskItem == null) {
                        return;
                    }
                    XLTaskHelper.instance(getApplicationContext()).stopTask(taskItem.getTaskID());
                    taskItem.setTaskStatus(TaskStatus.QUEUE);
                    taskCallback.onTaskPause(taskItem);

                    checkUpdateTask();
                }
            }


        };
        mAppExecutors.diskIO().execute(runnable);

    }


    /**
     * Deletes every downloading item's library task together with its local files, then clears the
     * list, the database rows and the UI list from a copy taken before clearing.
     */
    public void cleanAllDownloadtask() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                for (TaskItem item : downloadingItems) {
                    XLTaskHelper.instance(getApplicationContext()).deleteTask(item.getTaskID(), item.getTaskLocalPath());
                }
                ArrayList<TaskItem> removedItems = new ArrayList<>(downloadingItems);
                synchronized (downloadingItems) {
                    downloadingItems.clear();
                }
                dataSource.delTaskList(removedItems);
                taskCallback.onTaskListsRemove(removedItems, TaskItemType.DOWNLOADING);
            }
        };

        mAppExecutors.diskIO().execute(runnable);


    }

    /**
     * Same as cleanAllDownloadtask for the complete list, deleting the files at each item's local
     * path.
     */
    public void cleanAllCompetetask() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                for (TaskItem item : compeleteItems) {
                    XLTaskHelper.instance(getApplicationContext()).deleteTask(item.getTaskID(), item.getTaskLocalPath());
                }
                ArrayList<TaskItem> removedItems = new ArrayList<>(compeleteItems);
                synchronized (compeleteItems) {
                    compeleteItems.clear();
                }

                dataSource.delTaskList(removedItems);
                taskCallback.onTaskListsRemove(removedItems, TaskItemType.COMPELETE);
            }

        };
        mAppExecutors.diskIO().execute(runnable);


    }

    public void pauseAllTask() {
        pauseTaskItems(downloadingItems);
    }

    public void startAllTask() {
        // Passes the live list, so the resume job walks a snapshot taken when its loop starts.
        resumetaskItems(downloadingItems);
    }

    /**
     * Passes the live list, which removeTaskItems copies before removing its contents.
     */
    public void delAllTask(TaskItemType type, Boolean isDeleteFile) {
        if (type == TaskItemType.DOWNLOADING) {

            removeTaskItems(downloadingItems, type, isDeleteFile);
        } else {
            removeTaskItems(compeleteItems, type, isDeleteFile);
        }
    }

    /**
     * Creates a single-file task in the temp movie directory; a new hash starts at once while a
     * slot is free, and otherwise it is stored as QUEUE with task ID -2. Nothing starts while the
     * pause conditions hold.
     */
    public void startThunderDownload(String url) {
        if (checkPauseControl()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    int hash = url.hashCode();
                    String path = StorgeUtils.INSTANCE.getTempMoviesDir(getApplicationContext()).getAbsolutePath();
                    String name = XLTaskHelper.instance(getApplicationContext()).getFileName(url);
                    String localPath = path + File.separator + name;
                    long taskId = -2l;
                    TaskStatus status = TaskStatus.INIT;


                    // A known hash makes no library call and goes to addTaskItem as QUEUE, where
                    // the duplicate check resumes or reports the existing item.
                    if (getTaskItemByHash(hash) == null && getDownloadingCount() < maxDownloadCount) {
                        taskId = XLTaskHelper.instance(getApplicationContext()).addThunderTask(url, path, null);

                    } else {
                        status = TaskStatus.QUEUE;
                    }
                    TaskItem newTaskItem = new TaskItem(hash, taskId, url, TaskType.THUNDER, status, 0,
                            name, localPath, 0L, 0L, 0L,
                            System.currentTimeMillis(), System.currentTimeMillis(),
                            0L, 0, "", null, false);
                    // Any exception, the library calls included, ends in the unknown-error
                    // message, and nothing is added.
                    addTaskItem(newTaskItem);
                } catch (Exception e) {
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }

            }

        };
        mAppExecutors.diskIO().execute(runnable);

    }

    /**
     * Creates a torrent task in its own folder named after title under the temp movie directory;
     * the deletedPosition indexes go to the library and are stored as a string, so resume can pass
     * them again.
     */
    public void startTorrentDownload(String title, String url, ArrayList<Integer> deletedPosition) {
        if (checkPauseControl()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(StorgeUtils.INSTANCE.getTempMoviesDir(getApplicationContext()).getAbsoluteFile() + File.separator + title);
                    if (!file.exists()) {
                        try {
                            file.mkdirs();
                        } catch (Exception e) {
                            return;
                        }
                    }

                    // The torrent origin path is hashed the same way as a download URL, so
                    // starting the same torrent twice is caught as a duplicate.
                    int hash = url.hashCode();
                    String path = file.getAbsolutePath();
                    String name = title;
                    String localPath = file.getAbsolutePath();
                    String delectedIndex = DataUtils.Companion.convertIntArrayToString(deletedPosition);
                    long taskId = -2l;
                    TaskStatus status = TaskStatus.INIT;

                    if (getTaskItemByHash(hash) == null && getDownloadingCount() < maxDownloadCount) {
                        taskId = XLTaskHelper.instance(getApplicationContext()).addTorrentTask(url, path, deletedPosition);
                    } else {
                        status = TaskStatus.QUEUE;
                    }
                    TaskItem newTaskItem = new TaskItem(hash,
                            taskId,
                            url,
                            TaskType.TORRENT,
                            status,
                            0,
                            name,
                            localPath,
                            0L,
                            0L,
                            0L,
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            0L,
                            0,
                            "",
                            delectedIndex,
                            false);

                    addTaskItem(newTaskItem);
                } catch (Exception e) {
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }
            }
        };
        mAppExecutors.diskIO().execute(runnable);

    }

    /**
     * Starts a magnet fetch into the torrent directory; it is not added to either list and is
     * followed only by the getMagnettask loop, which reports to getMagnetTaskCallback.
     */
    public void startMagnetDownload(final String url) {
        if (checkPauseControl()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    int hash = url.hashCode();
                    String path = StorgeUtils.INSTANCE.getTorrentDir(getApplicationContext()).getAbsolutePath();
                    Long taskId = XLTaskHelper.instance(getApplicationContext()).addMagentTask(url, path, null);

                    String name = XLTaskHelper.instance(getApplicationContext()).getFileName(url);
                    String localPath = path + File.separator + name;
                    getMagnettask = new TaskItem(hash,
                            taskId,
                            url,
                            TaskType.MAGANT,
                            TaskStatus.INIT,
                            0,
                            name,
                            localPath,
                            0L,
                            0L,
                            0L,
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            0L,
                            0,
                            "",
                            null,
                            false);
                    getMagnetTaskCallback.onMagnetTaskStart(getMagnettask);
                    // Posting on getMagnetHandler starts the polling loop on the main looper, even
                    // though this job itself runs on diskIO.
                    getMagnetHandler.post(getMagnetThread);
                } catch (Exception e) {
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }


            }
        };
        mAppExecutors.diskIO().execute(runnable);


    }

    /**
     * Downloads a torrent file over HTTP into the torrent directory under the name
     * "<hash>.torrent", so a URL whose hashCode is 12345 is saved as "12345.torrent", while the
     * item's task name is the library's name for the URL.
     */
    public void startGetHttpTorrentDownload(@NotNull String url) {
        if (checkPauseControl()) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    int hash = url.hashCode();
                    String name = hash + ".torrent";
                    String path = StorgeUtils.INSTANCE.getTorrentDir(getApplicationContext()).getAbsolutePath();
                    Long taskId = XLTaskHelper.instance(getApplicationContext()).addThunderTask(url, path, name);
                    String realName = XLTaskHelper.instance(getApplicationContext()).getFileName(url);

                    String localPath = path + File.separator + name;
                    getMagnettask = new TaskItem(hash,
                            taskId,
                            url,
                            TaskType.HTTP,
                            TaskStatus.INIT,
                            0,
                            realName,
                            localPath,
                            0L,
                            0L,
                            0L,
                            System.currentTimeMillis(),
                            System.currentTimeMillis(),
                            0L,
                            0,
                            "",
                            null,
                            false);
                    getMagnetTaskCallback.onMagnetTaskStart(getMagnettask);
                    getMagnetHandler.post(getMagnetThread);
                } catch (Exception e) {
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }
            }
        };
        mAppExecutors.diskIO().execute(runnable);


    }

    /**
     * When the play-now temp folder grows past the configured size limit, everything in it except
     * entries matching name2keep is deleted; below the limit nothing is removed.
     */
    public void cleanPlayNowTempDir(String name2keep) {
        File tempPlayNowDir = StorgeUtils.INSTANCE.getTempPlayNowDir(getApplicationContext());
        if (StorgeUtils.INSTANCE.getFolderSize(tempPlayNowDir) > Config.Companion.getTEMP_DIR_SIZE_LIMIT()) {
            StorgeUtils.INSTANCE.RecursionDeleteExceptFile(tempPlayNowDir, tempPlayNowDir.getName(), name2keep);
        }
    }

    /**
     * Stops the library task only when the play-now task is in neither list, so a download the
     * user started keeps running after playback ends; clearing the field and removing the pending
     * runnable end the loop.
     */
    public void stopPlayNow() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isInTaskItem(getPlayNowtask.getHash(), TaskItemType.DOWNLOADING)
                            && !isInTaskItem(getPlayNowtask.getHash(), TaskItemType.COMPELETE)) {
                        XLTaskHelper.instance(getApplicationContext()).stopTask(getPlayNowtask.getTaskID());
                    }
                    getPlayNowtask = null;
                    getPlayNowHandler.removeCallbacks(getPlayNowThread);
                } catch (Exception e) {
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }
            }
        };
        mAppExecutors.diskIO().execute(runnable);


    }

    /**
     * Returns at once when no magnet fetch is tracked; otherwise the library task is stopped and
     * the loop is ended by clearing the field and removing its pending runnable.
     */
    public void stopGetMagnet() {
        if (getMagnettask == null) {
            return;
        }
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                try {
                    XLTaskHelper.instance(getApplicationContext()).stopTask(getMagnettask.getTaskID());
                    getMagnettask = null;
                    getMagnetHandler.removeCallbacks(getMagnetThread);
                } catch (Exception e) {
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }
            }
        };
        mAppExecutors.diskIO().execute(runnable);


    }

    /**
     * Plays a URL: an item in the downloading list is resumed if paused or queued, a completed
     * item is used as it is, and an unknown URL becomes a new task in the play-now temp folder
     * that is kept out of both lists.
     */
    public void startThunderPlay(String url) {

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TaskItem playnowItem;

                try {
                    playnowItem = getTaskItemByHash(url.hashCode(), TaskItemType.DOWNLOADING);
                    if (playnowItem == null) {
                        playnowItem = getTaskItemByHash(url.hashCode(), TaskItemType.COMPELETE);
                    } else {
                        if (checkPauseControl()) {
                            return;
                        }
                        if (playnowItem.getTaskStatus() == TaskStatus.PAUSE ||
                                playnowItem.getTaskStatus() == TaskStatus.QUEUE) {
                            // A free slot allows a normal resume; with no free slot, the play item
                            // is forced on and the first DOWNLOADING item is sent back to the
                            // queue. If no item is DOWNLOADING, nothing is resumed.
                            if (getDownloadingCount() < maxDownloadCount) {
                                resumeTaskItem(playnowItem, true, false);
                            } else {
                                TaskItem downloadingTaskItem = getDownloadingTaskItem();
                                if (downloadingTaskItem != null) {
                                    resumeTaskItem(playnowItem, true, true);
                                    backtoQueue(downloadingTaskItem);
                                }
                            }

                        }
                    }

                    if (playnowItem == null) {
                        if (checkPauseControl()) {
                            return;
                        }
                        int hash = url.hashCode();
                        String path = StorgeUtils.INSTANCE.getTempPlayNowDir(getApplicationContext()).getAbsolutePath();
                        // The library task starts before the temp-folder cleanup below, and
                        // cleanup keeps entries matching the new file's name.
                        Long taskId = XLTaskHelper.instance(getApplicationContext()).addThunderTask(url, path, null);

                        String name = XLTaskHelper.instance(getApplicationContext()).getFileName(url);
                        String localPath = path + File.separator + name;
                        cleanPlayNowTempDir(name);

                        playnowItem = new TaskItem(hash,
                                taskId,
                                url,
                                TaskType.THUNDER,
                                TaskStatus.INIT,
                                0,
                                name,
                                localPath,
                                0L,
                                0L,
                                0L,
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                0L,
                                0,
                                "",
                                null,
                                false);

                    }
                    if (checkPauseControl()) {
                        return;
                    }

                    // Cleared before the field is set and the loop is posted, so the new session
                    // gets its own start-play callback.
                    isPlayNowStarted = false;

                    getPlayNowtask = playnowItem;

                    getPlayNowHandler.post(getPlayNowThread);
                    if (getPlayNowCallball != null) {
                        getPlayNowCallball.onPlayNowTaskStart(getPlayNowtask);
                    }

                } catch (Exception e) {
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }
            }
        };
        mAppExecutors.diskIO().execute(runnable);

    }

    public void startTorrentPlay(String title, String url, Integer position) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                TaskItem playnowItem;
                try {
                    playnowItem = getTaskItemByHash(url.hashCode(), TaskItemType.DOWNLOADING);
                    // Set before the lookup, so updatePlayNow and the completion path in
                    // updateTaskItems use this sub-file for every torrent played from now on.
                    currentTorrentPlayIndex = position;
                    if (playnowItem == null) {
                        playnowItem = getTaskItemByHash(url.hashCode(), TaskItemType.COMPELETE);
                    } else {
                        if (checkPauseControl()) {
                            return;
                        }
                        if (playnowItem.getTaskStatus() == TaskStatus.PAUSE ||
                                playnowItem.getTaskStatus() == TaskStatus.QUEUE) {
                            if (getDownloadingCount() < maxDownloadCount) {
                                resumeTaskItem(playnowItem, true, false);
                            } else {
                                TaskItem downloadingTaskItem = getDownloadingTaskItem();
                                if (downloadingTaskItem != null) {
                                    resumeTaskItem(playnowItem, true, true);
                                    backtoQueue(downloadingTaskItem);
                                }

                            }

                        }
                    }
                    if (playnowItem == null) {
                        if (checkPauseControl()) {
                            return;
                        }
                        File file = new File(StorgeUtils.INSTANCE.getTempPlayNowDir(getApplicationContext()).getAbsoluteFile() + File.separator + title);
                        if (!file.exists()) {
                            try {
                                file.mkdirs();
                            } catch (Exception e) {
                                return;
                            }
                        }

                        ArrayList<Integer> playItemIndex = new ArrayList<>();
                        // A new play-now torrent passes only the chosen sub-file index to the
                        // library, in the same parameter that downloads use for their index list,
                        // and the same one-element list is stored on the item.
                        playItemIndex.add(position);

                        int hash = url.hashCode();
                        String path = file.getAbsolutePath();
                        Long taskId = XLTaskHelper.instance(getApplicationContext()).addTorrentTask(url, path, playItemIndex);

                        String name = title;
                        String localPath = file.getAbsolutePath();
                        String delectedIndex = DataUtils.Companion.convertIntArrayToString(playItemIndex);
                        cleanPlayNowTempDir(name);
                        playnowItem = new TaskItem(hash,
                                taskId,
                                url,
                                TaskType.TORRENT,
                                TaskStatus.INIT,
                                0,
                                name,
                                localPath,
                                0L,
                                0L,
                                0L,
                                System.currentTimeMillis(),
                                System.currentTimeMillis(),
                                0L,
                                0,
                                "",
                                delectedIndex,
                                false);
                    }

                    if (checkPauseControl()) {
                        return;
                    }
                    isPlayNowStarted = false;
                    getPlayNowtask = playnowItem;
                    getPlayNowHandler.post(getPlayNowThread);
                    if (getPlayNowCallball != null) {
                        getPlayNowCallball.onPlayNowTaskStart(getPlayNowtask);
                    }

                } catch (Exception e) {
                    if (notifycationCallBack != null) {
                        notifycationCallBack.showErrorMessage(getApplicationContext().getResources().getString(R.string.notification_error), getApplication().getResources().getString(R.string.error_unknow));
                    }
                }
            }
        };
        mAppExecutors.diskIO().execute(runnable);

    }

    /**
     * Replays a saved record: torrent records reopen their stored sub-file index and others play
     * their stored URL.
     */
    public void startPlayRecord(@NotNull PlayRecord record
    ) {
        if (record.getTaskType() == TaskType.TORRENT) {

            startTorrentPlay(record.getTitle(), record.getLocalUrl(), record.getPlayFileIndex());
        } else {
            startThunderPlay(record.getLocalUrl());
        }
    }

    /**
     * This and the following callback methods run on whatever thread raised the event; each posts
     * its UI call to the main thread through mAppExecutors.
     */
    @Override
    public void onTaskAdded(@NotNull TaskItem task) {
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskAdded(task);
                }
            });

        }

    }

    @Override
    public void onTaskStart(@NotNull TaskItem task) {
        // Fired once per task from updateTaskItems after the size is known; it reports the
        // resource to the server.
        sendDownloadResource(task);
    }

    @Override
    public void onTaskUpdate(@NotNull TaskItem task) {
        // Without a listener the update is dropped, and exceptions from the listener are swallowed
        // so the polling pass is not broken.
        if (updateCallBack == null) {
            return;
        }
        if (task != null) {

            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        updateCallBack.onTaskUpdate(task);
                    } catch (Exception e) {

                    }
                }
            });
        }

    }


    @Override
    public void onTaskPause(@NotNull TaskItem task) {
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskPause(task);
                }
            });
        }
        // A pause frees a slot, so queued items are started here.
        startQueueTaskItem();

    }

    @Override
    public void onTaskResume(@NotNull TaskItem task) {
        mAppExecutors.mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if (updateCallBack != null) {
                    updateCallBack.onTaskResume(task);
                }
            }
        });

    }

    @Override
    public void onTaskListsPause(@NotNull List<TaskItem> tasks) {
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskListsPause(tasks);
                }
            });
        }
        startQueueTaskItem();

    }

    @Override
    public void onTaskError(@NotNull TaskItem task) {
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskError(task);
                }
            });
        }
        // An error frees a slot, so queued items are started here too.
        startQueueTaskItem();

    }

    @Override
    public void onTaskDownLoadComelete(@NotNull TaskItem task) {
        // No queue refill here, since an item in FILE_TRANSFER or DOWNLOAD_COMPELETE still holds
        // its slot until it reaches COMPELETE.
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskDownLoadComelete(task);
                }
            });
        }

    }

    @Override
    public void onTaskCompelete(@NotNull TaskItem task) {
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskCompelete(task);
                }
            });
        }
        // Posts the completion alert under tag "DownloadDone" and a fixed id, so a new completion
        // replaces the previous alert.
        showNotification(
                R.drawable.ic_notify_download_done,
                getApplicationContext().getResources().getString(R.string.notification_no_download_done),
                getApplicationContext().getResources().getString(R.string.notification_no_download_done_detail, task.getTaskName())
        );
        startQueueTaskItem();

    }

    @Override
    public void onTaskRemove(@NotNull TaskItem task, TaskItemType type) {
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskRemove(task, type);
                }
            });
        }
        startQueueTaskItem();
    }

    @Override
    public void onTaskListsRemove(@NotNull List<TaskItem> tasks, TaskItemType type) {
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskListsRemove(tasks, type);
                }
            });
        }
        startQueueTaskItem();
    }

    @Override
    public void onTaskListsResume(@NotNull List<TaskItem> tasks) {
        if (updateCallBack != null) {
            mAppExecutors.mainThread().execute(new Runnable() {
                @Override
                public void run() {
                    updateCallBack.onTaskListsResume(tasks);
                }
            });
        }
    }

    @Override
    public void onTotalSpeedBegin() {

        // Called from checkUpdateTask when polling starts; zero tasks and zero speed select the
        // idle text in updateForeground.
        updateForeground(0, 0l);

    }

    @Override
    public void onTotalSpeedUpdate(long total) {

        // Shows the number of items in DOWNLOADING state and the speed summed over the last pass.
        updateForeground(getDownloadingNumer(), total);


    }

    @Override
    public void onTotalSpeedEnd() {

        updateForground(
                getApplicationContext().getResources().getString(R.string.notification_download_done),
                getApplicationContext().getResources().getString(R.string.notification_no_downloadspeed),
                true
        );


    }

    /**
     * Reacts only to the download-count key: a higher value raises the limit first and then starts
     * queued items up to it, for example 3 to 5 can start two queued items. A lower value only
     * lowers the limit, and tasks already running are not stopped.
     */
    @Override
    public void onTrayPreferenceChanged(Collection<TrayItem> collection) {
        String downloadCountKey = getString(R.string.pref_key_download_count);
        for (TrayItem item : collection) {
            if (item.key().equals(downloadCountKey)) {
                int downloadCount = Integer.parseInt(item.value());
                if (downloadCount > maxDownloadCount) {
                    maxDownloadCount = downloadCount;
                    startQueueTaskItem();
                }
                maxDownloadCount = downloadCount;
                break;
            }
        }
    }

    public enum TaskItemType {
        DOWNLOADING, COMPELETE
    }


    /**
     * Builds the completion alert, creating the channel on API 26 and later if none exists yet.
     * Calls later in the builder chain override earlier ones, so setOngoing(true), minimum
     * priority and the service category are what build() uses.
     */
    private void showNotification(int icon, String title, String subTitle) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelId.isEmpty()) {
                channelId = createNotificationChannel(false);
            }
        }
        Context context = getApplicationContext();
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(icon)
                .setContentIntent(getDownloadDonePendingIntent())
                .setContentTitle(title)
                .setTicker(title)
                .setContentText(subTitle)
                .setAutoCancel(true)
                .setOngoing(false)
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setCategory(Notification.CATEGORY_MESSAGE);
        }
        Notification notification = builder.setOngoing(true).setPriority(Notification.PRIORITY_MIN).setCategory(Notification.CATEGORY_SERVICE)
                .build();
        //Vibrate requires the permission android.permission.VIBRATE.
        notification.defaults |= Notification.DEFAULT_VIBRATE;
        notification.defaults |= Notification.DEFAULT_SOUND;
        // Assigning flags replaces whatever build() set, including the ongoing flag, leaving only
        // auto-cancel and show-lights, so the alert can be dismissed.
        notification.flags = Notification.FLAG_AUTO_CANCEL + Notification.FLAG_SHOW_LIGHTS;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify("DownloadDone", DOWNLOAD_DONE_NOTIFICATION_ID, notification);
    }

    /**
     * Changes the shared RemoteViews and posts the same foreground notification again through
     * startForeground with its id, which refreshes the visible text; it does nothing until
     * startForeground() has built the notification.
     */
    private void updateForground(String title, String subTitle, boolean hide) {
        if (foregroundNotify == null) {
            return;
        }

        contentViews.setTextViewText(R.id.notify_title, title);
        contentViews.setTextViewText(R.id.notify_subtitle, subTitle);
        contentViews.setViewVisibility(R.id.notify_control, View.GONE);
        startForeground(SERVICE_STARTED_NOTIFICATION_ID, notification);

    }

    @SuppressLint("RestrictedApi")
    private void updateForeground(Integer tasknumber, Long speed) {
        if (foregroundNotify == null) {
            return;
        }
        // Zero tasks and zero speed show the idle texts and hide the pause button; for example 2
        // tasks at some speed show "downloading" texts built from 2 and the formatted speed, with
        // the button visible.
        if (tasknumber == 0 && speed == 0) {
            contentViews.setTextViewText(R.id.notify_title, getApplicationContext().getResources().getString(R.string.notification_no_download));
            contentViews.setTextViewText(R.id.notify_subtitle, getApplicationContext().getResources().getString(R.string.notification_no_downloadspeed));
            contentViews.setViewVisibility(R.id.notify_control, View.GONE);

        } else {

            String title = getApplicationContext().getResources().getString(R.string.notification_download_task, tasknumber);
            String subtitle = getApplicationContext().getResources().getString(R.string.notification_download_speed, NetworkUtils.INSTANCE.convertSpeed(speed));
            contentViews.setTextViewText(R.id.notify_title, title);
            contentViews.setTextViewText(R.id.notify_subtitle, subtitle);
            contentViews.setViewVisibility(R.id.notify_control, View.VISIBLE);
        }
        startForeground(SERVICE_STARTED_NOTIFICATION_ID, notification);


    }

    /**
     * Builds the persistent foreground notification from a custom layout, wires its shutdown and
     * pause buttons to broadcasts for NotificationReceiver, and starts foreground with id 101;
     * later updates reuse contentViews and notification.
     */
    private void startForeground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (channelId.isEmpty()) {
                channelId = createNotificationChannel(true);
            }
        }


        contentViews = new RemoteViews(getPackageName(), R.layout.layout_custom_notification);
        contentViews.setTextViewText(R.id.notify_title, getApplicationContext().getResources().getString(R.string.notification_no_download));
        contentViews.setTextViewText(R.id.notify_subtitle, getApplicationContext().getResources().getString(R.string.notification_no_downloadspeed));


        Intent shutDownIntent = new Intent(getApplicationContext(), NotificationReceiver.class);
        shutDownIntent.setAction(NotificationReceiver.Companion.getNOTIFY_ACTION_SHUTDOWN_APP());
        // Both broadcasts use request code 0, but their intents differ by action, so the platform
        // keeps them as two separate PendingIntents.
        PendingIntent shutDownPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                shutDownIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        contentViews.setOnClickPendingIntent(R.id.notify_shutdown, shutDownPendingIntent);


        Intent pauseIntent = new Intent(getApplicationContext(), NotificationReceiver.class);
        pauseIntent.setAction(NotificationReceiver.Companion.getNOTIFY_ACTION_PAUSE_RESUME());
        PendingIntent pauseResumePendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0,
                pauseIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        contentViews.setOnClickPendingIntent(R.id.notify_control, pauseResumePendingIntent);
        // The pause button starts hidden and is shown only while updateForeground reports active
        // downloads.
        contentViews.setViewVisibility(R.id.notify_control, View.GONE);

        foregroundNotify = new NotificationCompat.Builder(XLThunderService.this, channelId)
                .setSmallIcon(R.drawable.ic_file_music)
                .setContentIntent(getDownloadingPendingIntent())
                .setContentTitle(getApplicationContext().getResources().getString(R.string.notification_background_task))
                .setTicker(getApplicationContext().getResources().getString(R.string.notification_background_task))
                /**设置消息的主体，显示文本**/
                .setContent(contentViews);
        // The later setPriority call wins, so the notification is built with low priority.
        notification = foregroundNotify.setOngoing(true).setPriority(Notification.PRIORITY_MIN).setCategory(Notification.CATEGORY_SERVICE).setPriority(Notification.PRIORITY_LOW)
                .build();
        // The flags and defaults are set on the built notification: the foreground-service flag is
        // added, and clearing defaults turns off default sound, vibration and lights.
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        notification.defaults = 0;
        startForeground(SERVICE_STARTED_NOTIFICATION_ID, this.notification);
    }

    /**
     * Registers the channel with id "10" and returns that id. The id is cached in the channelId
     * field, so whichever of startForeground or showNotification runs first decides the channel's
     * sound setting, and the platform keeps an existing channel's sound unchanged when the same id
     * is registered again.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    private String createNotificationChannel(Boolean isSlient) {
// The id of the channel.
        String channelId = "10";
        CharSequence name = "普通通知";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        NotificationChannel mChannel = new NotificationChannel(channelId, name, importance);
        // Configure the notification channel.
        mChannel.setLightColor(Color.BLUE);
        // Importance is lowered before the channel is registered, so the channel is created with
        // low importance despite the value passed to the constructor.
        mChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
        if (isSlient) {
            mChannel.setSound(null, null);
        }
        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.createNotificationChannel(mChannel);
        return channelId;
    }

    /**
     * Counts only items in DOWNLOADING state, unlike getDownloadingCount, so tasks in INIT or
     * FILE_TRANSFER are not included in the number shown in the notification.
     */
    private Integer getDownloadingNumer() {
        Integer count = 0;
        for (TaskItem item : downloadingItems) {
            if (item.getTaskStatus() == TaskStatus.DOWNLOADING) {
                count++;
            }
        }
        return count;

    }

    /**
     * Opens MainActivity with the "downloading" extra, and the flags reuse an activity already at
     * the top instead of stacking a new one.
     */
    private PendingIntent getDownloadingPendingIntent() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra(MainActivity.Companion.getSTART_DOWNLOAD(), TAG_DOWNLOADING);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // This intent and the one in getDownloadDonePendingIntent compare equal (extras are
        // ignored), so they use different request codes to stay two PendingIntents.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Same intent as the downloading one except for the extra, so it uses request code 1 to stay a
     * separate PendingIntent.
     */
    private PendingIntent getDownloadDonePendingIntent() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setAction(Intent.ACTION_MAIN);
        intent.putExtra(MainActivity.Companion.getSTART_DOWNLOAD(), TAG_DOWNLOAD_COMPELETE);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 1,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * Reports a started task to the server: a torrent is described by a magnet URI built from its
     * info hash plus one entry per sub-file, and any other task by its origin URL and a single
     * file. On success the item still in the downloading list is marked as sent and saved.
     */
    private void sendDownloadResource(TaskItem task) {
        Resource resource = new Resource();
        resource.setName(task.getTaskName());
        resource.setSize(task.getTaskTotalSize());
        List<zmob.com.magnetman.data.remote.downloadresource.File> fileList = new ArrayList<>();
        if (task.getTaskType() == TaskType.TORRENT) {
            TorrentInfo info = getTorrentInfo(task.getTaskOriginUrl());
            resource.setUrl("magnet:?xt=urn:btih:" + info.mInfoHash);
            for (TorrentFileInfo torrentFileInfo : info.mSubFileInfo) {
                zmob.com.magnetman.data.remote.downloadresource.File file = new zmob.com.magnetman.data.remote.downloadresource.File();
                file.setName(torrentFileInfo.mFileName);
                file.setSize(torrentFileInfo.mFileSize);
                fileList.add(file);
            }
        } else {
            zmob.com.magnetman.data.remote.downloadresource.File file = new zmob.com.magnetman.data.remote.downloadresource.File();
            file.setName(task.getTaskName());
            file.setSize(task.getTaskTotalSize());
            resource.setUrl(task.getTaskOriginUrl());
            fileList.add(file);
        }
        resource.setFiles(fileList);
        RemoteDataSource.Companion.getInstance(getApplication()).sendDownloadResource(resource, new RemoteDataSourceInterface.AddDownloadResourceCallBack() {
            @Override
            public void onDownloadReourceAdd() {
                // Looked up again by hash, because the item may have finished or been removed
                // while the request was running.
                TaskItem taskItem = getTaskItemByHash(task.getHash(), TaskItemType.DOWNLOADING);
                if (taskItem == null) {
                    return;
                }
                taskItem.setSendtoServer(true);
                LocalDataSource.Companion.getInstance(getApplicationContext()).updateTask(taskItem);
            }

            @Override
            public void onDownloadResourceError(@NotNull String e) {

            }
        });

    }

    /**
     * Picks the video file (for torrents, the file StorgeUtils recommends inside the task folder),
     * grabs a frame at the given percentage of its duration and saves it under the task's origin
     * URL with the "cover" label; a missing file or a failure returns null.
     */
    private String saveVideoThumBitmapFormTaskItem(TaskItem taskItem, int position) throws IOException {
        String targetFileName = taskItem.getTaskLocalPath();
        if (taskItem.getTaskType() == TaskType.TORRENT) {
            targetFileName = StorgeUtils.INSTANCE.getRecommandVideoFormSubDir(taskItem.getTaskLocalPath());
        }
        if(targetFileName==null){
            return null;
        }
        try {
            Bitmap videoThumBitmap = getVideoThumBitmap(targetFileName, position);
            return StorgeUtils.INSTANCE.saveBitmapToSD(getApplicationContext(), videoThumBitmap, taskItem.getTaskOriginUrl(), "cover");
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Reads the duration in milliseconds and turns the percentage into microseconds: 600000 ms at
     * 5 percent gives 600000 × 5 / 100 = 30000 ms, so 30,000,000 µs. Without a usable duration it
     * takes the frame at 4,000,000 µs (4 s).
     */
    private Bitmap getVideoThumBitmap(String filePath, int position) throws IOException {
        FFmpegMediaMetadataRetriever mmr = new FFmpegMediaMetadataRetriever();
        Bitmap b;
        try {

            mmr.setDataSource(filePath);

            String durationStrTem = mmr.extractMetadata("duration");
            long duration = -1;
            if (durationStrTem != null) {
                try {
                    // A duration that does not parse as an int leaves -1, which selects the
                    // 4-second fallback.
                    duration = Integer.parseInt(durationStrTem);
                } catch (NumberFormatException ignored) {
                }
            }
            long timeUs = duration > 0
                    ? (duration * position / 100 * 1000)
                    : 1000 * 1000 * 4;

            // OPTION_CLOSEST_SYNC returns the nearest sync frame, which is quicker to decode than
            // an exact frame.
            b = mmr.getFrameAtTime(timeUs, FFmpegMediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Exception ex) {
            ex.printStackTrace();

            return null;
        } finally {
            try {
                // Released in finally so native resources are freed on both the normal path and
                // the failure path, and errors from the release itself are ignored.
                mmr.release();
            } catch (Throwable e) /*ignored*/ {
            }
        }
        return b;
    }

}

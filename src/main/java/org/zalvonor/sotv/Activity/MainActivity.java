/*
 * Runs the TV app's main screen: six tabs whose fragments are created on first selection, a worker
 * that polls ChannelManager for a usable path, and a loader that fetches, decrypts and groups the
 * media catalogue into static lists that the video and audio fragments read. onCreate schedules
 * startup work for 200 ms later. That work restarts the channel search, begins polling and, when
 * external storage exists, starts the update check; each path found calls resumePlaying, which
 * runs loadMediaData. Worker threads reach the UI through runOnUiThread or through MessageHandler,
 * whose codes 4448–4482 drive toasts, dialogs and the update flow. An update is fetched and
 * validated, offered to the user, downloaded, checked against its advertised size and SHA-512, and
 * then offered for installation.
 */
package org.zalvonor.sotv.Activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.greenrobot.eventbus.EventBus;
import org.zalvonor.sotv.Bean.BeanMediaListItem;
import org.zalvonor.sotv.Bean.BeanUpdate;
import org.zalvonor.sotv.Bean.BeanZxMedia;
import org.zalvonor.sotv.Bean.CommandResult;
import org.zalvonor.sotv.Fragment.BaseOverlayFragment;
import org.zalvonor.sotv.Fragment.EmptyFragment;
import org.zalvonor.sotv.Fragment.IWantToStFragment;
import org.zalvonor.sotv.Fragment.ReadmeFragment;
import org.zalvonor.sotv.Fragment.SaveLifeFragment;
import org.zalvonor.sotv.Fragment.XtrZbFragment;
import org.zalvonor.sotv.Fragment.ZxAudioFragment;
import org.zalvonor.sotv.Fragment.ZxVideoFragment;
import org.zalvonor.sotv.R;
import org.zalvonor.sotv.Tablayout.TabLayout;
import org.zalvonor.sotv.Tablayout.TvTabLayout;

import unnamed.AppUtils;
import unnamed.ChannelManager;
import unnamed.ChannelMapLoader;
import unnamed.CollectionUtils;
import unnamed.CryptoUtils;
import unnamed.DialogUtils;
import unnamed.FileHasher;
import unnamed.FileSizeFormatter;
import unnamed.FileUtils;
import unnamed.FocusBorder;
import unnamed.HtmlUtils;
import unnamed.HttpHelper;
import unnamed.Logger;
import unnamed.NetworkChangeEvent;
import unnamed.NetworkUtils;
import unnamed.StringUtils;
import unnamed.ThreadUtils;
import unnamed.WindowHelper;

/**
 * 程序主界面
 */
public class MainActivity extends AppCompatActivity
        implements BaseOverlayFragment.OverlayProvider {
    private final String TAG = MainActivity.class.getSimpleName();
    /**
     * Weak reference to this activity, handed to the dialog helpers and read by isActivityGone;
     * since it points at the activity itself, isActivityGone in practice turns on isFinishing.
     */
    private WeakReference<MainActivity> activityRef = new WeakReference<>(MainActivity.this);

    @BindView(R.id.tab_layout)
    TvTabLayout mTabLayout;

    Handler handler;
    /**
     * Layout id of the selected tab, written by TabChangeListener and read by dispatchKeyEvent and
     * refreshXtrFragment to decide which fragment handles keys; starts at the live tab's layout,
     * matching tab 0.
     */
    private int currentLayoutId = R.layout.fragment_xtr_zb;
    /**
     * Every fragment TabChangeListener has added, EmptyFragment placeholders included;
     * findFragmentByLayout scans it by class, and onDestroy empties it.
     */
    private List<Fragment> fragments = new ArrayList<>();
    TabChangeListener tabListener;
    private File externalDir;
    Timer timer;
    NetworkChangeReceiver networkReceiver;
    UsbStateReceiver usbReceiver;
    /**
     * Time in ms of the last back press that showed the exit hint; onBackPressed measures a 2000
     * ms window from it. Starting at 0 makes the first press always show the hint.
     */
    private long lastBackPressTime = 0;
    /**
     * Counts retryLoad calls for the life of the activity and is not reset here; the third call
     * stops retrying.
     */
    private int retryCount = 0;

    /**
     * True while fetchUpdateInfo's worker is running; volatile because checkUpdate polls it every
     * 200 ms from a different thread.
     */
    private volatile boolean updateChecking = false;
    /**
     * Most recent polling thread from loadChannels; onDestroy interrupts it. A new loadChannels
     * call replaces this reference without stopping an earlier thread.
     */
    private Thread channelThread;
    /**
     * Written by loadMediaData's worker and read on the UI thread by TabChangeListener to choose
     * between the real video or audio fragment and an EmptyFragment.
     */
    boolean dataLoaded = false;
    /**
     * Validated update metadata, or null when no newer version is offered; written by
     * fetchUpdateInfo and read by the 4481 handler, checkUpdate and downloadUpdate.
     */
    BeanUpdate updateInfo = null;
    boolean usbConnected = false;
    /**
     * Picks the loading message: the first path found uses flag 2 ("using channel"), later ones
     * flag 0 ("switching to channel").
     */
    boolean firstLoad = true;

    ImageView infoImage;
    TextView infoText;
    /**
     * Path chosen by loadChannels, static so other classes can read it; showLoadingMessage flags 0
     * and 2, loadMediaData and loadChannelList all dereference it, so they run only after a path
     * is set.
     */
    public static org.zalvonor.sotv.Data.ChannelEntry currentChannel;
    /**
     * Program list loaded once per process by loadChannelList; while non-empty, later calls skip
     * the network. onDestroy empties it.
     */
    public static HashMap<String, String> channelMap;
    /**
     * Encoded prefix that goes through AppUtils.decodeText and is put in front of the channel URL
     * in loadMediaData, and in front of relative channel URLs in loadChannelList.
     */
    public static String channelKey = "9682e4ff7d490bf8c8a4ec46b6cff5a205671a49";

    /**
     * Flattened catalogue from parseMediaData: one item per video URL, grouped by keyword in
     * first-seen order with the 其他 group last; mediaSections holds the start index of each group.
     */
    public static List<BeanMediaListItem> videoItems = new ArrayList<>();
    public static List<BeanMediaListItem> audioItems = new ArrayList<>();
    /**
     * One NamedCount per video keyword group, pairing the group name with the index in videoItems
     * where its items begin.
     */
    public static List<org.zalvonor.sotv.Data.NamedCount> mediaSections = new ArrayList<>();

    @Override
    public FocusBorder getOverlay() {
        return focusBorder;
    }

    private FocusBorder focusBorder;

    /**
     * Main-thread handler that passes each message to handleAppMessage. It holds the activity
     * weakly, so queued messages don't keep a finished activity alive, and it drops messages once
     * the activity has been collected.
     */
    private static class MessageHandler extends Handler {
        private final WeakReference<Activity> activityRef;

        public MessageHandler(Activity ac) {
            activityRef = new WeakReference<>(ac);
        }

        @Override
        public void handleMessage(Message msg) {
            Activity ac = activityRef.get();
            if (ac == null) {
                return;
            }
            ((MainActivity) ac).handleAppMessage(msg);
            super.handleMessage(msg);
        }
    }

    /**
     * Posts a message that carries only a code. Worker callers depend on handler being set, which
     * initHandler does in onCreate before checkNetworkThenUpdate schedules any work.
     */
    private void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        handler.sendMessage(message);
    }

    /**
     * Flag 0 shows the progress dialog with msg, and flag 1 dismisses the progress dialog; other flags do
     * nothing. The work is posted to the UI thread, so workers can call this.
     */
    private void showMessageDialog(final int flag, final String msg) {
        // Dropped while the activity is finishing, so no dialog is attached to a closing window.
        if (isActivityGone()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (flag) {
                    case 0:
                        DialogUtils.showProgress(activityRef.get(), "提示", msg);
                        break;

                    case 1:
                        DialogUtils.dismissProgress();
                        break;
                }
            }
        });
    }

    /**
     * Posts a message whose Bundle holds one string; handleAppMessage reads it back under the same
     * key, e.g. code 4448 with key MESSAGE_TOAST.
     */
    private void sendMessageWithData(int what, String key, String value) {
        Message message = new Message();
        message.what = what;
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 处理界面消息
     *
     * @param msg 消息
     */
    private void handleAppMessage(Message msg) {
        DialogInterface.OnClickListener listener;
        String message;
        // Codes: 4448 toast, 4449 confirm dialog, 4450 progress text, 4451 dismiss progress, 4480
        // start the update fetch, 4481 offer the update, 4482 offer installation. Any other code
        // is ignored.
        switch (msg.what) {
            case 4448:
                message = msg.getData().getString("MESSAGE_TOAST");
                DialogUtils.showToast(message);
                break;

            case 4449:
                message = msg.getData().getString("MESSAGE_DIALOG");
                if (null == message && isActivityGone()) {
                    break;
                }
                // Text containing the exit phrase gets DialogUtils.exitListener on confirm; any
                // other text gets a listener that only closes the dialog.
                DialogUtils.showConfirm(
                        activityRef.get(),
                        getResources().getString(R.string.message_tip),
                        message,
                        message.contains("程序即将退出") ? DialogUtils.exitListener
                                : new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int i) {
                            }
                        }
                );
                break;

            case 4450:
                if (isActivityGone()) {
                    return;
                }
                message = msg.getData().getString("MESSAGE_PROGRESS_DIALOG");
                DialogUtils.showMessage(message);
                break;

            case 4451:
                if (isActivityGone()) {
                    return;
                }
                DialogUtils.dismissProgress();
                break;

            case 4480:
                fetchUpdateInfo();
                break;

            case 4481:
                // updateInfo can be cleared between posting 4481 and handling it, so the
                // formatting below runs only on a non-null value.
                if (updateInfo == null) return;
                // Size is the decimal byte count that fetchUpdateInfo validated, e.g. "1048576";
                // FileSizeFormatter turns it into readable text for the prompt next to the
                // version.
                String s = String.format(Locale.getDefault(), "已有最新版程序（V%s %s），是否下载？", updateInfo.getVersion(),
                        FileSizeFormatter.formatSize(Long.parseLong(updateInfo.getSize())));
                // Paragraph tags become line breaks, so the HTML release notes follow the prompt
                // line by line in the info dialog.
                s += updateInfo.getUpdateinfo().replaceAll("<p>", "<br>");
                // Code 9 hides the image, adds a cancel button and makes the positive button start
                // downloadUpdate.
                showInfoDialog("提示", s, "下载", 9);
                break;

            case 4482:
                if (isActivityGone()) {
                    return;
                }
                // The package was downloaded into externalDir, so without that directory there is
                // no file to install.
                if (externalDir == null) return;
                // Same file name downloadUpdate saved to, so this points at the package that
                // passed the size and hash checks.
                File apkFile = new File(externalDir, getString(R.string.app_name_en) + ".apk");
                listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        installApk(apkFile);
                    }
                };
                // Declining calls doNothing, which leaves the package on disk until the next
                // download clears it or onDestroy empties the directory.
                DialogUtils.showConfirm(activityRef.get(), "询问", "已经下载了最新版程序，是否安装？", listener, MainActivity::doNothing);
                break;
        }
    }

    /**
     * Starts the system package installer for the downloaded file, picking the Uri form that the
     * running Android version accepts.
     */
    private void installApk(File apkFile) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { // 版本在7.0以上是不能直接通过uri访问的
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); // 给目标文件临时授权
            // 通过FileProvider创建一个content类型的Uri
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "org.zalvonor.sotv.fileProvider", apkFile);
            // getUriForFile throws IllegalArgumentException unless the authority matches a
            // FileProvider registered for this app and the file lies under one of its configured
            // paths.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
        } else {// 将File转换成Uri
            Uri uri = Uri.fromFile(apkFile);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivity(intent);
    }

    /**
     * Decrypts the catalogue, groups its entries by keyword and rebuilds the three static lists.
     * Entries keyworded 音频 become audioItems; every other entry goes into videoItems within a
     * keyword group, with 其他 moved last. An entry with n URLs becomes n items, each holding one
     * URL and the subtitle at the same index, or an empty subtitle.
     */
    private void parseMediaData(String mediaInfo) {
        String key = AppUtils.decodeText("61cd77a282dd558e61c54e5b002aa375");
        mediaInfo = CryptoUtils.decrypt(key, mediaInfo);
        // 解析数据
        if (StringUtils.isEmpty(mediaInfo)) {
            // An empty decrypt result is reported as a parse failure: the progress dialog closes
            // and a long message is shown.
            showMessageDialog(1, "");
            showLoadingMessage(1, "解析数据失败！");
            return;
        }
        Gson gson = new Gson();
        BeanZxMedia media = gson.fromJson(mediaInfo, BeanZxMedia.class);
        // A null result or an empty entry list is treated the same as a failed decrypt.
        if (media == null || CollectionUtils.isEmpty(media.getList())) {
            showMessageDialog(1, "");
            showLoadingMessage(1, "解析数据失败！");
            return;
        }
        // 解析关键字
        Map<String, List<Integer>> keywordMap = new LinkedHashMap<>();
        // index is the entry's position in media.getList(); keywordMap stores these positions so
        // the loops below can fetch entries by index.
        int index = 0;
        for (BeanZxMedia.ListBean listBean : media.getList()) {
            // An empty keyword, or the literal "Array", puts the entry into the 其他 group.
            if (StringUtils.isEmpty(listBean.getKeyword()) ||
                    listBean.getKeyword().equals("Array"))
                listBean.setKeyword("其他");
            if (!CollectionUtils.isEmpty(listBean.getVideo())) {
                for (int i = 0; i < listBean.getVideo().size(); i++) {
                    // Each URL is rewritten in place by fixUrl before the items built below share
                    // these lists.
                    listBean.getVideo().set(i, AppUtils.fixUrl(listBean.getVideo().get(i)));
                }
            }

            // LinkedHashMap keeps first-seen keyword order, which becomes the section order; e.g.
            // keywords A, B, A give A→[0,2] and B→[1].
            if (!keywordMap.containsKey(listBean.getKeyword())) {
                List<Integer> indexes = new ArrayList<>();
                indexes.add(index);
                keywordMap.put(listBean.getKeyword(), indexes);
            } else {
                keywordMap.get(listBean.getKeyword()).add(index);
            }
            index++;
        }
        // 处理音频
        mediaSections.clear();
        // Lists are emptied before refilling so a reload replaces earlier data instead of
        // appending to it.
        videoItems.clear();
        audioItems.clear();
        // Taking the audio group out here keeps it out of the video sections loop below.
        List<Integer> audioIndexes = keywordMap.remove("音频");
        if (!CollectionUtils.isEmpty(audioIndexes)) {
            for (int k : audioIndexes) {
                BeanZxMedia.ListBean listBean = media.getList().get(k);
                // An entry with no URLs produces no item.
                if (CollectionUtils.isEmpty(listBean.getVideo())) continue;
                // A single-URL entry reuses its whole URL list and takes only its first subtitle.
                if (listBean.getVideo().size() == 1) {
                    List<String> subTitles = new ArrayList<>();
                    subTitles.add(CollectionUtils.isEmpty(listBean.getSubtitle()) ? "" : listBean.getSubtitle().get(0));
                    audioItems.add(new BeanMediaListItem(1, listBean.getKeyword(), listBean.getTitle(),
                            listBean.getVideo(), subTitles, AppUtils.fixUrl(listBean.getImage()), false));
                } else {
                    int j = 0;
                    while (j < listBean.getVideo().size()) {
                        List<String> subTitles = new ArrayList<>();
                        // A missing or shorter subtitle list gives empty subtitles; e.g. 3 URLs
                        // and 2 subtitles give s0, s1 and "".
                        subTitles.add(CollectionUtils.isEmpty(listBean.getSubtitle()) || j >= listBean.getSubtitle().size() ?
                                "" : listBean.getSubtitle().get(j));
                        audioItems.add(new BeanMediaListItem(1, listBean.getKeyword(), listBean.getTitle(),
                                listBean.getVideo().subList(j, j + 1), subTitles, AppUtils.fixUrl(listBean.getImage()), false));
                        j++;
                    }
                }
            }
        }
        // 处理其他分类
        keywordMap.put("其他", keywordMap.remove("其他"));
        // Removing and re-putting 其他 moves it to the end of the insertion order; when no entry had
        // that keyword it is put back with a null value.
        for (String keyword : keywordMap.keySet()) {
            List<Integer> mediaIndexes = keywordMap.get(keyword);
            if (CollectionUtils.isEmpty(mediaIndexes)) continue;

            // A section starts at the current size of videoItems; e.g. groups producing 2 and 3
            // items start at 0 and 2.
            mediaSections.add(new org.zalvonor.sotv.Data.NamedCount(keyword, videoItems.size()));
            int kk = 0;
            for (int k : mediaIndexes) {
                BeanZxMedia.ListBean listBean = media.getList().get(k);
                if (CollectionUtils.isEmpty(listBean.getVideo())) continue;
                if (listBean.getVideo().size() == 1) {
                    List<String> subTitles = new ArrayList<>();
                    subTitles.add(CollectionUtils.isEmpty(listBean.getSubtitle()) ? "" : listBean.getSubtitle().get(0));
                    // The final flag is true only for the group's first item (kk == 0), marking
                    // the section head.
                    videoItems.add(new BeanMediaListItem(1, listBean.getKeyword(), listBean.getTitle(),
                            listBean.getVideo(), subTitles, AppUtils.fixUrl(listBean.getImage()), kk == 0));
                } else {
                    int j = 0;
                    while (j < listBean.getVideo().size()) {
                        List<String> subTitles = new ArrayList<>();
                        subTitles.add(CollectionUtils.isEmpty(listBean.getSubtitle()) || j >= listBean.getSubtitle().size() ?
                                "" : listBean.getSubtitle().get(j));
                        videoItems.add(new BeanMediaListItem(1, listBean.getKeyword(), listBean.getTitle(),
                                listBean.getVideo().subList(j, j + 1), subTitles, AppUtils.fixUrl(listBean.getImage()), kk == 0 && j == 0));
                        j++;
                    }
                }
                // kk counts only entries that produced items, because the empty-entry continue
                // skips this increment.
                kk++;
            }
        }

        // The progress dialog closes even on partial results; an empty video or audio list gets
        // its own failure message, and showDataLoaded still runs.
        showMessageDialog(1, "");
        boolean loadVideoSuccess = videoItems.size() > 0;
        boolean loadAudioSuccess = audioItems.size() > 0;
        if (loadVideoSuccess && loadAudioSuccess) {
            showLoadingMessage(1, "获取数据成功！");
        } else {
            if (!loadVideoSuccess) {
                showLoadingMessage(1, "获取“真相视频”节目数据失败！");
            }
            if (!loadAudioSuccess) {
                showLoadingMessage(1, "获取“真相音频”节目数据失败！");
            }
        }
        showDataLoaded(0);
    }

    /**
     * Builds an HTML info dialog. Codes 3 and 9 hide the image and add a cancel button; on
     * confirm, 3 finishes the activity and 9 shows download progress and starts downloadUpdate.
     * Any other code only closes the dialog.
     */
    private void showInfoDialog(String dialogTitle, String dialogText, String positiveButtonText, final int messageCode) {
        if (isActivityGone()) {
            return;
        }
        // isDestroyed exists only from API 17, hence the version guard around it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (isDestroyed()) return;
        }
        LayoutInflater inflater = LayoutInflater.from(activityRef.get());
        View dialogView = inflater.inflate(R.layout.layout_show_info, null);
        // infoText and infoImage are fields, so they always hold the views of the most recent
        // dialog.
        infoText = dialogView.findViewById(R.id.tvInfo);
        infoText.setMovementMethod(ScrollingMovementMethod.getInstance());
        infoText.setText(HtmlUtils.fromHtml(dialogText));
        infoImage = dialogView.findViewById(R.id.ivImage);
        if ((messageCode == 3) || (messageCode == 9)) {
            infoImage.setVisibility(View.GONE);
            infoText.setText(HtmlUtils.fromHtml(dialogText));
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activityRef.get());
        builder.setTitle(dialogTitle);
        builder.setView(dialogView);
        builder.setPositiveButton(positiveButtonText, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                switch (messageCode) {
                    case 3:
                        finish();
                        break;

                    case 9:
                        showMessageDialog(0, "正在下载更新程序，请稍候...");
                        downloadUpdate();
                        break;
                }
            }
        });
        if ((messageCode == 3) || (messageCode == 9)) {
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
        }
        AlertDialog infoDialog = builder.show();
        // A touch outside does not close the dialog, so the user must press a button or Back.
        infoDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Logs the connectivity state and posts a NetworkChangeEvent on the default EventBus for any
     * subscribers; this class does nothing further with it.
     */
    public class NetworkChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null)
                return;
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                Logger.info(String.format(
                        Locale.getDefault(),
                        "当前连接连接状态：%s，连接类型：%d",
                        NetworkUtils.isConnected(context) ? "是" : "否",
                        NetworkUtils.getNetworkType(context)
                ));
                EventBus.getDefault().post(new NetworkChangeEvent());
            }
        }
    }

    /**
     * Registers or unregisters both receivers together; onCreate passes true and onDestroy false.
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, so
     * the two calls must stay paired.
     */
    private void registerReceivers(boolean register) {
        if (register) {
            if (networkReceiver == null) {
                networkReceiver = new NetworkChangeReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, intentFilter);
        } else {
            if (networkReceiver != null) {
                unregisterReceiver(networkReceiver);
            }
        }

        if (register) {
            if (usbReceiver == null) {
                usbReceiver = new UsbStateReceiver();
            }
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.hardware.usb.action.USB_STATE");
            registerReceiver(usbReceiver, intentFilter);
        } else {
            if (usbReceiver != null) {
                unregisterReceiver(usbReceiver);
            }
        }
    }

    /**
     * Finishes the activity when the USB state extra "connected" is true; a disconnect is only
     * logged.
     */
    public class UsbStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;
            if (action.equals("android.hardware.usb.action.USB_STATE")) {
                if (intent.getExtras() == null) return;
                boolean connected = intent.getExtras().getBoolean("connected");
                if (connected) {
                    Logger.info("USB Connected!");
                    MainActivity.this.finish();
                } else {
                    Logger.info("USB DisConnected!");
                }
            }
        }
    }

    /**
     * Reached when channel polling ends without a path. The worker waits until fetchUpdateInfo
     * clears updateChecking, then 200 ms more. With no update it shows the no-channel exit dialog;
     * otherwise it shows a download message while the 4481 prompt is handled. If externalDir was
     * null no fetch was started, updateChecking stays false and the wait ends at once. Only step 0
     * does anything.
     */
    private void checkUpdate(int step) {
        // The wait runs on a thread of its own; the dialogs are posted to the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                switch (step) {
                    case 0:
                        showMessageDialog(0, "正在检查更新程序，请稍候...");
                        while (updateChecking) {
                            ThreadUtils.sleep(200);
                        }
                        ThreadUtils.sleep(200);
                        if (updateInfo == null) {
                            showMessageDialog(1, "");
                            handleNoChannel(0, "");
                        } else {
                            showMessageDialog(0, "正在下载更新程序，请稍候...");
                        }
                        break;
                }
            }
        }).start();
    }

    /**
     * Matches the DialogInterface.OnClickListener signature so it can be passed as a method
     * reference for a button that only closes the dialog.
     */
    private static void doNothing(DialogInterface dialog, int which) {
    }

    /**
     * Shows the fragment for the selected tab and hides the previous one. Fragments are tagged
     * with their tab position and reused; the video and audio tabs get an EmptyFragment tagged
     * "empty" until dataLoaded is true.
     */
    public class TabChangeListener implements TabLayout.TabSelectListener {
        private Fragment currentFragment;
        /**
         * Indexed by tab position, so the order must match the addTab calls in initTabs.
         */
        private int[] layoutIds = new int[]{
                R.layout.fragment_xtr_zb,   //新唐人直播
                R.layout.fragment_zx_video,   //真相视频
                R.layout.fragment_zx_audio,   //真相音频
                R.layout.fragment_st_save_life,   //三退保平安
                R.layout.fragment_i_want_to_st,   //我要三退
                R.layout.fragment_readme        //程序简介
        };

        @Override
        public void onTabSelected(TabLayout.TabItem tabItem) {
            int position = tabItem.getPosition();
            // Before any fragment is added, the manager lookup is skipped and a new fragment is
            // created.
            if (CollectionUtils.isEmpty(fragments)) {
                currentFragment = null;
            } else {
                currentFragment = getSupportFragmentManager().findFragmentByTag(String.valueOf(position));
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            currentLayoutId = layoutIds[position];
            if (currentFragment == null) {
                switch (currentLayoutId) {
                    case R.layout.fragment_xtr_zb:
                        currentFragment = XtrZbFragment.newInstance();
                        break;
                    case R.layout.fragment_zx_video:
                        // Without loaded data no video fragment is created; the null leads to the
                        // EmptyFragment branch below, and since the position tag stays unused a
                        // later selection after loading can create the real fragment.
                        currentFragment = dataLoaded ? ZxVideoFragment.newInstance() : null;
                        break;
                    case R.layout.fragment_zx_audio:
                        currentFragment = dataLoaded ? ZxAudioFragment.newInstance() : null;
                        break;
                    case R.layout.fragment_st_save_life:
                        currentFragment = SaveLifeFragment.newInstance();
                        break;
                    case R.layout.fragment_i_want_to_st:
                        currentFragment = IWantToStFragment.newInstance();
                        break;
                    case R.layout.fragment_readme:
                        currentFragment = ReadmeFragment.newInstance();
                        break;

                }
                if (currentFragment != null) {
                    fragments.add(currentFragment);
                    transaction.add(R.id.content, currentFragment, String.valueOf(position));
                } else {
                    // The placeholder is added under the tag "empty", never the position tag, so
                    // the position lookup above still finds nothing for this tab.
                    currentFragment = EmptyFragment.newInstance();
                    if (!currentFragment.isAdded()) {
                        fragments.add(currentFragment);
                        transaction.add(R.id.content, currentFragment, "empty");
                    }
                }
            } else {
                switch (currentLayoutId) {
                    case R.layout.fragment_xtr_zb:
                        break;
                    case R.layout.fragment_zx_video:
                        if (!dataLoaded) {
                            currentFragment = EmptyFragment.newInstance();
                        }
                        break;
                    case R.layout.fragment_zx_audio:
                        if (!dataLoaded) {
                            currentFragment = EmptyFragment.newInstance();
                        }
                        break;
                    case R.layout.fragment_st_save_life:
                        break;
                    case R.layout.fragment_i_want_to_st:
                        break;
                    case R.layout.fragment_readme:
                        // An existing readme fragment reloads its content each time its tab is
                        // selected again.
                        ReadmeFragment readmeFragment = (ReadmeFragment) currentFragment;
                        readmeFragment.reload();
                        break;
                }
            }
            // show is needed because onTabUnselected only hides fragments; it never removes them.
            transaction.show(currentFragment);
            transaction.commit();
        }

        @Override
        public void onTabUnselected(TabLayout.TabItem tabItem) {
            // Hiding rather than removing keeps the fragment and its state for the next time the
            // tab is selected.
            if (currentFragment != null) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.hide(currentFragment);
                transaction.commit();
            }
        }

        @Override
        public void onTabReselected(TabLayout.TabItem tabItem) {
            Logger.info("onTabReselected");
        }
    }

    /**
     * Flag 1 shows msg as a long message. Flags 0 and 2 show the channel text as a short message
     * and read currentChannel, so it must be set first. Other flags are ignored.
     */
    private void showLoadingMessage(int flag, final String msg) {
        // Runs on the UI thread, so the workers in loadChannels, loadMediaData and parseMediaData
        // can call it directly.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // show is true only for flag 1; flags 0 and 2 pass false to
                // DialogUtils.showMessage.
                boolean show = false;
                String showMessage = "";
                switch (flag) {
                    case 1:
                        showMessage = msg;
                        show = true;
                        break;

                    case 0:
                        showMessage = "...切换至通道" + currentChannel.getIndexText() + "加载数据，请稍候...";
                        break;

                    case 2:
                        showMessage = "...使用通道" + currentChannel.getIndexText() + "加载数据，请稍候...";
                        break;

                    default:
                        return;
                }
                DialogUtils.showMessage(showMessage, show);
            }
        });
    }

    /**
     * Deletes earlier downloads before a new one. A file matches when its name starts with the
     * base name from FileUtils.getBaseName and, ignoring case, ends with the extension.
     */
    private void deleteDownloadedFiles(String fileName) {
        if (externalDir == null) return;
        String saveFolder = externalDir.getAbsolutePath();
        List<String> fileNames = FileUtils.listFileNames(saveFolder, -1);
        String base = FileUtils.getBaseName(fileName);
        String ext = FileUtils.getExtension(fileName).toLowerCase();
        for (String name : fileNames) {
            // 删除同名同扩展名的旧安装包
            if (name.startsWith(base) && name.toLowerCase().endsWith(ext))
                FileUtils.deleteFile(saveFolder + File.separator + name);
        }
    }

    /**
     * Polls ChannelManager on a worker thread until a channel is chosen, a terminal state is seen,
     * or the thread is interrupted. As handled here: state 115 takes a path directly; 101–104 take
     * one only when getPathCount() is non-zero; 100, 120 and 121 stop and go to the update
     * check; 0 calls start() and waits 2 s.
     */
    private void loadChannels(final boolean force) {
        // Each call starts a new polling thread and stores it in channelThread; the thread keeps a
        // progress dialog up until it finds a path, reaches a terminal state or is interrupted.
        channelThread = new Thread(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(0, "正在获取通道...");
                while (true) {
                    // success stays false when a state yields no path, so the loop sleeps 500 ms
                    // and polls again.
                    boolean success = false;
                    try {
                        //获取通道
                        switch (ChannelManager.getInstance().getState()) {
                            case 115:
                                currentChannel = ChannelManager.getInstance().getPath(force, false);
                                if (currentChannel != null) {
                                    showLoadingMessage(firstLoad ? 2 : 0, "");
                                    firstLoad = false;

                                    // A found path starts media loading on the UI thread;
                                    // loadMediaData then reads currentChannel.
                                    resumePlaying();

                                    success = true;
                                    showMessageDialog(1, "");
                                }
                                break;

                            case 101:
                            case 102:
                            case 103:
                            case 104:
                                if (ChannelManager.getInstance().getPathCount() != 0) {
                                    currentChannel = ChannelManager.getInstance().getPath(force, false);
                                    if (currentChannel != null) {
                                        showLoadingMessage(firstLoad ? 2 : 0, "");
                                        firstLoad = false;

                                        resumePlaying();

                                        success = true;
                                        showMessageDialog(1, "");
                                    }
                                }
                                break;

                            case 100:
                            case 120:
                            case 121:
                                showMessageDialog(1, "");
                                // checkUpdate ends in either the update offer or the no-channel
                                // exit dialog.
                                checkUpdate(0);
                                return;

                            case 0:
                                // Restarts the search via start() and waits 2 s before polling
                                // again.
                                ChannelManager.getInstance().start();
                                Thread.sleep(2000);
                                continue;

                            default:
                                // 其他状态立即重新查询
                                continue;
                        }
                        if (success) return;
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        // Thread.sleep throws when the thread is interrupted, e.g. by onDestroy;
                        // the dialog is then closed and the thread ends.
                        showMessageDialog(1, "");
                        break;
                    }
                }

            }
        });
        channelThread.start();
    }

    /**
     * Builds the tab bar and its focus border. The tab order here must match
     * TabChangeListener.layoutIds, which maps each position to a layout.
     */
    private void initTabs() {
        WindowHelper.applyFullscreen(this);

        if (focusBorder == null) {
            initFocusBorder();
        }
        mTabLayout.setScaleValue(1.1f);

        tabListener = new TabChangeListener();
        mTabLayout.addTabSelectListener(tabListener);
        mTabLayout.addTab(mTabLayout.newTab().setTitle("新唐人直播"), true);
        mTabLayout.addTab(mTabLayout.newTab().setTitle("真相视频"));
        mTabLayout.addTab(mTabLayout.newTab().setTitle("真相音频"));
        mTabLayout.addTab(mTabLayout.newTab().setTitle("三退保平安"));
        mTabLayout.addTab(mTabLayout.newTab().setTitle("我要三退"));
        mTabLayout.addTab(mTabLayout.newTab().setTitle("程序简介"));
    }

    /**
     * Only result 0 is handled: a "showing data" progress dialog is shown and dismissed at once.
     */
    private void showDataLoaded(final int result) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (result) {
                    case 0:
                        showMessageDialog(0, "正在显示数据...");
                        showMessageDialog(1, "");
                        break;
                }
            }
        });
    }

    /**
     * Only flag 0 does anything: it opens showNoChannelDialog on the UI thread, and even that is
     * skipped while the activity is finishing.
     */
    private void handleNoChannel(final int flag, final String msg) {
        if (isActivityGone()) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (flag) {
                    case 0:
                        showNoChannelDialog();
                        break;

                }
            }
        });
    }

    private void onChannelsReady() {
        return;
    }

    /**
     * 根据布局id查找对应的Fragment
     */
    private Fragment findFragmentByLayout(int layoutId) {
        if (CollectionUtils.isEmpty(fragments)) return null;
        for (Fragment f : fragments) {
            Fragment fragment = null;
            switch (layoutId) {
                case R.layout.fragment_xtr_zb:
                    if (f instanceof XtrZbFragment) {
                        fragment = f;
                    }
                    break;
                case R.layout.fragment_zx_video:
                    if (f instanceof ZxVideoFragment) {
                        fragment = f;
                    }
                    break;
                case R.layout.fragment_zx_audio:
                    if (f instanceof ZxAudioFragment) {
                        fragment = f;
                    }
                    break;
                case R.layout.fragment_st_save_life:
                    if (f instanceof SaveLifeFragment) {
                        fragment = f;
                    }
                    break;
                case R.layout.fragment_i_want_to_st:
                    if (f instanceof IWantToStFragment) {
                        fragment = f;
                    }
                    break;
                case R.layout.fragment_readme:
                    if (f instanceof ReadmeFragment) {
                        fragment = f;
                    }
                    break;
            }
            if (fragment != null) return fragment;
        }
        return null;
    }

    /**
     * App-specific external storage, or null when none is available; a null value turns off the
     * update check, download and install steps, which all test externalDir.
     */
    private void initExternalDir() {
        externalDir = this.getExternalFilesDir(null);
        if (externalDir == null) {
            DialogUtils.showToast("很抱歉，您的设备无内存卡，不能自动下载保存和更新程序！");
        }
    }

    private void registerNetworkReceiver() {
        registerReceivers(true);
    }

    private void initHandler() {
        handler = new MessageHandler(this);
    }

    /**
     * new Handler() binds to the looper of onCreate's thread, so after 200 ms the runnable runs on
     * the UI thread. It restarts the channel search; with no network it shows the exit dialog,
     * otherwise it starts polling and, when storage exists, the update fetch.
     */
    private void checkNetworkThenUpdate() {
        // 检查网络，并检查版本更新
        new Handler().postDelayed(new Runnable() {
            public void run() {
                ChannelManager.getInstance().start();
                if (!AppUtils.isNetworkAvailable(MainActivity.this)) {
                    showMessageDialog(1, "");
                    handleNoChannel(0, "没有网络连接！程序将退出。");
                    return;
                }
                //开始加载
                loadChannels(false);

                // Without storage no update can be saved, so the fetch (code 4480, handled on the
                // UI thread) is not requested.
                if (externalDir == null) return;
                // 开始检查版本更新
                sendMessage(4480);
            }
        }, 200);
    }

    /**
     * updateChecking is set before the worker starts, so checkUpdate cannot see false while a
     * fetch is pending; each return path of the worker clears it.
     */
    private void fetchUpdateInfo() {
        updateChecking = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 检查版本更新
                String updateUrl = AppUtils.decodeText("9656f5fa79a23abfc5eed82759d463ccee0f829a07a66f45aa849e1aaa9e2654b1a3cd5566cf9d2a0986ad14cc6d2e5444ed72fa3c0fdc35f84aaa5d6a0f747a777137d63271b4572d2ffd56fa2b933145d7fe4109c6f7652d481338f4233c44ec891aa0caff6f28a52247234650129b4a1c614b509b56235b571e834f2a6635357d8c8df0065d67298479f2e3dd02b7e07f");
                String updateJson = HttpHelper.fetchPageText(updateUrl, false, 20000);
                // An empty response means no update is offered.
                if (updateJson.length() == 0) {
                    updateChecking = false;
                    return;
                }
                Gson gson = new Gson();
                try {
                    updateInfo = gson.fromJson(updateJson, BeanUpdate.class);
                } catch (JsonParseException e) {
                    updateInfo = null;
                }

                // 检查数据完整性; a missing field fails its check.
                if (updateInfo == null || !(getString(R.string.app_name_en).equals(updateInfo.getAppname())
                        && String.valueOf(updateInfo.getSize()).matches("\\d+")
                        && String.valueOf(updateInfo.getSha512()).matches("[0-9A-Z]{128}")
                        && String.valueOf(updateInfo.getVersion()).matches("\\d{1,2}\\.\\d{1,2}\\.\\d{10}")
                        && updateInfo.getUpdateinfo() != null
                )) {
                    // Accepted fields: app name equal to this app's, size made of decimal digits,
                    // a hash of exactly 128 digits or uppercase letters, a version such as
                    // 1.2.1234567890, and non-null notes.
                    updateInfo = null;
                    updateChecking = false;
                    return;
                }
                // The flow continues only when isNewerVersion accepts the local and remote
                // versions.
                if (!AppUtils.isNewerVersion(getString(R.string.version_name), updateInfo.getVersion())) {
                    updateInfo = null;
                    updateChecking = false;
                    return;
                }
                // Cleared before 4481 is posted, so checkUpdate stops waiting and finds updateInfo
                // non-null.
                updateChecking = false;
                sendMessage(4481);
            }
        }).start();
    }

    /**
     * Worker that clears old packages, downloads the new one and keeps it only if its byte length
     * equals the advertised size and its SHA-512 equals the advertised hash. Any failure shows the
     * reason in a toast and ends in the exit dialog; success posts 4482 to offer installation.
     */
    private void downloadUpdate() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String fileName = getString(R.string.app_name_en) + ".apk";
                if (externalDir == null) return;
                // Old files are deleted first so the file checked below can only be this download.
                deleteDownloadedFiles(fileName);
                File file = new File(externalDir, fileName);
                String url = AppUtils.decodeText("2ca5e9897ff9673e23f63e7c92decbfdc855afba6572f96acb2fcde78afb3b5dfd8cfb0621d6cd40024e05a1");

                CommandResult result = HttpHelper.downloadFile(url, file);
                // Result 0 means success; any other code is shown with errorMsg in the toast.
                if (result.result != 0) {
                    sendMessageWithData(4448, "MESSAGE_TOAST", "下载出错！" +
                            "\n■ 代码=" + result.result +
                            "\n■ 详情：" + result.errorMsg +
                            "\n请下次再尝试更新。");
                    onDownloadFailed();
                    return;
                }
                // Comparing the length first avoids hashing a file of the wrong size.
                if (file.length() != Long.parseLong(updateInfo.getSize())) {
                    sendMessageWithData(4448, "MESSAGE_TOAST", "下载出错！文件大小错误。\n请下次再尝试更新。");
                    onDownloadFailed();
                    return;
                }
                String sha = FileHasher.computeSha512(file);
                // The comparison is case-sensitive against the hash that fetchUpdateInfo required
                // to be uppercase.
                if (StringUtils.isEmpty(sha) || !sha.equals(updateInfo.getSha512())) {
                    sendMessageWithData(4448, "MESSAGE_TOAST", "下载出错！校验错误。\n请下次再尝试更新。");
                    onDownloadFailed();
                    return;
                }
                showMessageDialog(1, "");
                sendMessage(4482);
            }
        }).start();
    }

    /**
     * Closes the progress dialog and shows the exit dialog, as when no channel and no update are
     * available.
     */
    private void onDownloadFailed() {
        showMessageDialog(1, "");
        handleNoChannel(0, "");
    }

    /**
     * Worker started by resumePlaying for each found path. It loads the program list, then fetches
     * the catalogue through the current channel; the body must be non-empty and contain only
     * lowercase letters and digits before parseMediaData decrypts it. If both the program list and
     * the catalogue fail, retryLoad drops this path and searches again.
     */
    private void loadMediaData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(0, "正在加载数据...");
                boolean channelLoadSuccess = loadChannelList();
                // The URL is the decoded key prefix, the decoded channel URL and a decoded suffix,
                // joined in that order.
                String url = AppUtils.decodeText(channelKey) + AppUtils.decodeText(currentChannel.getUrl())
                        + AppUtils.decodeText("2499cb628cde0e3c11b40aeee990ccedac2dbabb17b4b5ded63d6b6a03ebbcc3");
                String mediaInfo = HttpHelper.fetchPageText(url, true, 8000);
                if (StringUtils.isEmpty(mediaInfo) || !mediaInfo.matches("[a-z0-9]+")) {
                    showLoadingMessage(1, "无法获得真相音视频数据！");
                    DialogUtils.dismissProgress();
                    dataLoaded = false;
                } else {
                    if (!mediaInfo.matches("[a-z0-9]+")) {
                        showLoadingMessage(1, "真相音视频数据错误！");
                        DialogUtils.dismissProgress();
                        dataLoaded = false;
                    } else {
                        // dataLoaded is set on the shape check alone, before parseMediaData runs.
                        dataLoaded = true;
                        parseMediaData(mediaInfo);
                    }
                }
                // A retry happens only when both loads fail; if either succeeds, this path is
                // kept.
                if (!(channelLoadSuccess || dataLoaded)) {
                    retryLoad();
                }
            }
        }).start();
    }

    /**
     * Starts loadMediaData from the UI thread; the loading itself runs on its own worker.
     */
    private void resumePlaying() {
        Logger.info("start playing again...");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                loadMediaData();
            }
        });
    }

    /**
     * Allows at most two retries: the first and second calls drop the current path and poll again,
     * and the third shows the failure message and stops; e.g. retryCount goes 1, 2, then 3, which
     * hits the limit.
     */
    private void retryLoad() {
        retryCount++;
        if (retryCount >= 3) {
            showLoadingMessage(1, "无法获得真相影音数据！");
            return;
        }
        if (currentChannel != null) {
            // The failed path is removed from ChannelManager before the new search begins.
            ChannelManager.getInstance().removePath(currentChannel);
        }
        loadChannels(false);
    }

    /**
     * Cancels and drops the timer if one exists; purge removes its cancelled tasks from the queue.
     */
    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    /**
     * Exit dialog reached from the no-network, no-path and failed-download flows; OK finishes the
     * activity.
     */
    private void showNoChannelDialog() {
        if (isActivityGone()) return;
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activityRef.get());
        builder.setTitle("提示");
        builder.setMessage("没有找到可用通道！程序将退出。");
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }
        );
        android.support.v7.app.AlertDialog infoDialog = builder.show();
        infoDialog.setCanceledOnTouchOutside(false);
    }

    private boolean isActivityGone() {
        // True once the activity is finishing; the weak reference clears only after the activity
        // is collected.
        return activityRef.get() == null || activityRef.get().isFinishing();
    }

    /**
     * Loads the program list at most once per process: a non-empty static channelMap returns true
     * at once. Channel URLs starting with "http" are used as they are; any other gets the decoded
     * key prefix. On success the live tab's guide is refreshed.
     */
    private boolean loadChannelList() {
        if (channelMap != null && channelMap.size() > 0) return true;
        String channelUrl = AppUtils.decodeText(currentChannel.getUrl());
        String programListUrl = channelUrl;
        if (!channelUrl.startsWith("http")) {
            programListUrl = AppUtils.decodeText(channelKey) + channelUrl;
        }
        channelMap = ChannelMapLoader.load(programListUrl, "");
        if (channelMap == null || channelMap.size() == 0) {
            showLoadingMessage(1, "获取新唐人节目单失败！");
            return false;
        } else {
            onChannelsReady();
            refreshXtrFragment();
        }
        return true;
    }

    private void refreshXtrFragment() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The guide is refreshed only while the live tab is selected and its fragment
                // exists; otherwise nothing happens.
                if (currentLayoutId != R.layout.fragment_xtr_zb) return;
                Fragment f = findFragmentByLayout(R.layout.fragment_xtr_zb);
                if (f == null) return;
                ((XtrZbFragment) f).updateGuide();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.info("dispatchKeyEvent: " + event.getKeyCode());
        // Only ACTION_DOWN is intercepted. Returning true consumes the key. When no fragment
        // matches the current layout, the key gets the default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // On the live tab, LEFT moves focus inside the fragment and is consumed; on any other
            // tab it gets default handling.
            if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT) {
                Fragment f = findFragmentByLayout(currentLayoutId);
                if (f == null) return super.dispatchKeyEvent(event);
                if (currentLayoutId == R.layout.fragment_xtr_zb) {
                    XtrZbFragment x = (XtrZbFragment) f;
                    x.moveFocusLeft();
                    return true;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // When the tab bar has focus on the live tab, RIGHT selects tab 0 again and the
                // key still goes on to default handling.
                if (mTabLayout.hasFocus()) {
                    if (currentLayoutId == R.layout.fragment_xtr_zb) {
                        if (mTabLayout.getTabCount() > 0) {
                            mTabLayout.selectTab(0);
                        }
                    }
                } else {
                    Fragment f = findFragmentByLayout(currentLayoutId);
                    if (f == null) return super.dispatchKeyEvent(event);
                    switch (currentLayoutId) {
                        case R.layout.fragment_xtr_zb:
                            XtrZbFragment x = (XtrZbFragment) f;
                            x.moveFocusRight();
                            break;
                        case R.layout.fragment_zx_video:
                            ZxVideoFragment v = (ZxVideoFragment) f;
                            // On the video tab, RIGHT from the category list jumps to the first
                            // video and is consumed; otherwise it gets default handling.
                            if (v.isCategoryFocused()) {
                                v.requestFirstVideoSelection();
                                return true;
                            }
                            break;
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP) {
                Fragment f = findFragmentByLayout(currentLayoutId);
                if (f == null) return super.dispatchKeyEvent(event);
                if (currentLayoutId == R.layout.fragment_xtr_zb) {
                    XtrZbFragment x = (XtrZbFragment) f;
                    // At the top of the live channel list, UP moves focus to the tab bar if the
                    // fragment gives it up; the key still goes on to default handling.
                    if (!x.canMoveUpInChannels()) {
                        if (x.releaseFocus()) {
                            mTabLayout.requestFocus();
                        }
                    }
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) {
                Fragment f = findFragmentByLayout(currentLayoutId);
                if (f == null) return super.dispatchKeyEvent(event);
                switch (currentLayoutId) {
                    case R.layout.fragment_xtr_zb:
                        XtrZbFragment x = (XtrZbFragment) f;
                        // DOWN is left to default handling while the channel list or guide has
                        // focus; from anywhere else the fragment moves focus itself and the key is
                        // consumed.
                        if (x.isChannelListFocused() || x.isGuideFocused()) {
                        } else {
                            x.moveFocusDown();
                            return true;
                        }
                        break;
                    case R.layout.fragment_zx_video:
                        ZxVideoFragment v = (ZxVideoFragment) f;
                        // On the video tab, DOWN with neither list focused puts focus on the
                        // default view and is consumed.
                        if (!v.isCategoryFocused() && !v.isVideoFocused()) {
                            v.requestDefaultFocus();
                            return true;
                        }
                        break;
                }
            } else if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            } else {
                event.getKeyCode();
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onBackPressed() {
        // Two presses within 2000 ms exit; e.g. presses at 0 ms and 1500 ms finish, while presses
        // at 0 ms and 2500 ms both show the hint, the second one restarting the window.
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastBackPressTime) > 2000) {
            showLoadingMessage(1, "再按一次返回键退出程序！");
            lastBackPressTime = currentTime;
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.info("-------MainActivity: onCreate()-------");
        super.onCreate(savedInstanceState);
        // Order matters: views are bound before initTabs uses mTabLayout, and handler exists
        // before checkNetworkThenUpdate's delayed work posts messages.
        setContentView(R.layout.activity_main);

        // Runs before the tabs are built, so fragments restored from a previous instance are
        // removed and the tabs add their own.
        removeStaleFragments(savedInstanceState);
        ButterKnife.bind(this);

        initExternalDir();

        registerNetworkReceiver();

        initTabs();

        initHandler();

        checkNetworkThenUpdate();
    }

    /**
     * After a recreation the manager restores the old fragments into the container; each one is
     * removed in its own transaction so TabChangeListener starts from an empty set.
     */
    private void removeStaleFragments(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            List<Fragment> restoredFragments = getSupportFragmentManager().getFragments();
            if (restoredFragments != null) {
                for (Fragment fragment : restoredFragments) {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .remove(fragment)
                            .commit();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Logger.info("-------MainActivity: onDestroy()-------");
        super.onDestroy();
        cancelTimer();

        // The channel polling ends before the search is reset, so it does not start a new one.
        if (channelThread != null) channelThread.interrupt();
        // Stops the channel search that checkNetworkThenUpdate and loadChannels started.
        ChannelManager.getInstance().stop();

        // Pairs with the registration in onCreate.
        registerReceivers(false);

        // These static lists outlive the activity, so they are emptied here.
        mediaSections.clear();
        audioItems.clear();
        videoItems.clear();

        fragments.clear();
        if (tabListener != null) {
            mTabLayout.removeTabSelectListener(tabListener);
        }
        mTabLayout.clearTabs();

        // Emptying the static map means the next launch in this process reloads the program list.
        if (channelMap != null) channelMap.clear();

        if (externalDir != null) {
            // Removes downloaded packages and internal files each time the activity is destroyed.
            FileUtils.clearDirectory(externalDir.getAbsolutePath());
        }
        FileUtils.clearDirectory(getFilesDir().getAbsolutePath());
    }

    @Override
    public void onLowMemory() {
        // 当低内存事件发生时，就应该通知程序释放资源
        super.onLowMemory();
        // Frees Glide's in-memory cache.
        Glide.get(this).clearMemory();
    }

    @Override
    protected void onPause() {
        Logger.info("-------MainActivity: onPause()-------");
        super.onPause();
    }

    @Override
    protected void onResume() {
        Logger.info("-------MainActivity: onResume()-------");
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // When the UI is hidden, caches are cleared first. trimMemory runs for every level.
        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(this).clearMemory();
        }
        // Every level is passed on to Glide so it can shrink its caches to match.
        Glide.get(this).trimMemory(level);
    }

    public void initFocusBorder() {
        // Builds the blue focus highlight with a 2 dp white stroke and an 18 dp blur and attaches
        // it to this activity; getOverlay returns it.
        focusBorder = new FocusBorder.BuilderFactory()
                .newBuilder()
                .setFocusColor(getResources().getColor(R.color.blue))
                .setStrokeWidth(TypedValue.COMPLEX_UNIT_DIP, 2f)
                .setStrokeColor(getResources().getColor(R.color.white))
                .setBlurRadius(TypedValue.COMPLEX_UNIT_DIP, 18f)
                .attachTo(this);
    }

}

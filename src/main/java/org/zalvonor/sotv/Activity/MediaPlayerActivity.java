/*
 * Plays one program through ExoPlayer, picking a channel path from the shared ChannelManager and
 * moving to another path when the current one fails. onCreate reads the intent extras and builds
 * the player, then a background thread polls the manager until it hands out a path; replay then
 * starts a one-second reachability timer and a thread that resolves and pings the play URL, and
 * once the ping succeeds startPlayback prepares an extractor source on the UI thread. Player state
 * changes start a second 20-tick watchdog that waits for STATE_READY after playback drops back to
 * idle. Timeouts and player errors go to onPlaybackFailed, which fetches another path or, after
 * two failures in a row, shows an exit dialog. The media, reachable, released and playbackState
 * fields are shared by the UI thread, timer threads and worker threads, and the player is created
 * and released with the lifecycle, keeping its window and position so it can resume.
 */
package org.zalvonor.sotv.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.mediacodec.MediaCodecRenderer;
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil;
import com.google.android.exoplayer2.source.BehindLiveWindowException;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.zalvonor.sotv.Data.ChannelEntry;
import org.zalvonor.sotv.MyApp;
import org.zalvonor.sotv.R;

import unnamed.ChannelManager;
import unnamed.HttpHelper;
import unnamed.Logger;
import unnamed.DialogUtils;
import unnamed.ThreadUtils;
import unnamed.AppUtils;

/**
 * An activity that plays media
 */
public class MediaPlayerActivity extends AppCompatActivity
        implements View.OnClickListener, PlayerControlView.VisibilityListener, PlaybackPreparer, Player.EventListener {

    /**
     * Receives the player in initPlayer; every key press except DPAD_DOWN also shows its
     * controller.
     */
    private PlayerView playerView;

    /**
     * Read from the "MediaUrl" extra; its decoded value is appended after the chosen channel's
     * decoded URL to build the play path.
     */
    private String mediaUrl;
    private String mediaTitle;
    private int    mediaType = 0;
    /**
     * Channel path chosen by the fetch thread; stays null until the manager returns one, and
     * initPlayer and prepareSource do nothing further while it is null.
     */
    ChannelEntry  media;

    /**
     * Static, so the adaptive track selection and the data source factory both use the same
     * bandwidth estimates.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private SimpleExoPlayer player;

    /**
     * Resume state: written by savePlayerState, saved to the bundle, and cleared by
     * resetPlaybackState; windowIndex of C.INDEX_UNSET means start at the default position.
     */
    private boolean   autoPlay;
    private int       windowIndex;
    private long      playbackPosition;

    private DataSource.Factory dataSourceFactory;

    /**
     * Used by the dialog helpers and by isActivityFinished.
     */
    private WeakReference<MediaPlayerActivity> activityRef = new WeakReference<MediaPlayerActivity>(MediaPlayerActivity.this);
    /**
     * Set by exitActivity and by the second consecutive failure; once true, state changes, player
     * errors and onPlaybackFailed return at once. Volatile because timer and worker threads read
     * it.
     */
    private volatile boolean released = false;
    private volatile boolean playWhenReadyOnPause = true;
    /**
     * Counts source errors; the second one rebuilds the player and counts as a playback failure.
     */
    private int loadRetryCount = 0;

    private Handler handler;

    private int previousState = Player.STATE_IDLE;
    /**
     * Written on the UI thread in onPlayerStateChanged and read by the no-playing timer thread.
     */
    private int playbackState = Player.STATE_IDLE;
    /**
     * Time of the last back press that showed the exit hint, for the 2000 ms double-press window.
     */
    private long lastBackPressTime = 0;
    /**
     * Failures with no STATE_READY between them; reset to 0 on STATE_READY.
     */
    private int consecutiveErrorCount = 0;

    /**
     * The shutter view is hidden only once, on the first STATE_READY.
     */
    boolean showShutter = true;
    View shutterView;
    /**
     * Seconds counted by each timer; each start resets its count to 0.
     */
    int reachabilityTicks = 0;
    int noPlayingTicks = 0;
    /**
     * Written by the ping thread and polled once a second by the reachability timer.
     */
    volatile boolean reachable = false;
    ProgressBar loadingBar;

    /**
     * Selects the status text that says a channel is being used (first pick) rather than switched
     * to (later picks).
     */
    boolean firstChannelRequest = true;
    private final String logTag = "MediaPlayerActivity";

    private Timer reachabilityTimer;
    private Timer noPlayingTimer;
    private Thread fetchThread;

    @Override
    public void onClick(View view) {
    }

    // Activity lifecycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When parseIntent fails it has already called finish, so returning before setContentView
        // keeps the view code from running.
        if (!parseIntent()) return;
        setContentView(R.layout.activity_player_media);

        restoreState(savedInstanceState);
        // Marks the manager as not running while this screen is open; onDestroy sets it back to
        // running.
        ChannelManager.getInstance().setRunning(false);

        findViews();

        // The player is built first while media is still null, so initPlayer returns before
        // preparing; the fetch thread starts playback once it has a path.
        initPlayer();
        loadChannel();
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Tears down the current player and both timers, resets the resume position, and then
        // stores the new intent and reads its program, which plays on the current path on resume.
        releasePlayer();
        stopReachabilityTimer();
        stopNoPlayingTimer();
        resetPlaybackState();
        setIntent(intent);
        parseIntent();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Above API 23 the player lives from onStart to onStop, so it stays alive while the
        // activity is paused but still visible.
        if (Util.SDK_INT > 23) {
            initPlayer();
        }
    }

    @Override
    public void onResume() {
        playWhenReadyOnPause = false;
        super.onResume();
        // On API 23 and below the player was released in onPause, so it is rebuilt here; above
        // that it is rebuilt only if none exists.
        if (Util.SDK_INT <= 23 || player == null) {
            initPlayer();
        }
    }

    @Override
    public void onPause() {
        if (playerView != null) {
            playWhenReadyOnPause = player.getPlayWhenReady();
        }
        super.onPause();
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fetch thread is interrupted so a sleep in its poll loop throws InterruptedException
        // and the loop exits.
        releasePlayer();
        stopReachabilityTimer();
        stopNoPlayingTimer();
        if (fetchThread != null) fetchThread.interrupt();
        ChannelManager.getInstance().setRunning(true);
    }

    @Override
    public void onBackPressed() {
        // The first press shows a persistent hint and records its time; a second press within 2000
        // ms finishes. Example: presses at 0 ms and 1500 ms exit, while a press at 2500 ms only
        // shows the hint again.
        if(System.currentTimeMillis() - this.lastBackPressTime > 2000){
            showStatus(1, "再按一次返回键退出播放窗口！");
            this.lastBackPressTime = System.currentTimeMillis();
            return;
        }else{
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // An empty result array, as from a cancelled request, is treated as a denial and closes
        // the activity.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            initPlayer();
        } else {
            DialogUtils.showToastResource(R.string.storage_permission_denied);
            exitActivity();
        }
    }

    // Activity input

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        Logger.debug("dispatchKeyEvent() getKeyCode()=" + event.getKeyCode());

        KeyEvent dispatchedEvent;
        // Left and right are rewritten as rewind and fast-forward keys so the player controls
        // seek; down is consumed without reaching the view.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                dispatchedEvent = new KeyEvent(event.getDownTime(), event.getEventTime(),event.getAction(),KeyEvent.KEYCODE_MEDIA_REWIND,0);
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                dispatchedEvent = new KeyEvent(event.getDownTime(), event.getEventTime(),event.getAction(),KeyEvent.KEYCODE_MEDIA_FAST_FORWARD,0);
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return true;
            default:
                dispatchedEvent = event;
        }

        // Shows the controller for every key that gets here, so the controller appears only
        // through key input.
        playerView.showController();

        return super.dispatchKeyEvent(dispatchedEvent);
    }

    // PlayerControlView.VisibilityListener implementation

    @Override
    public void onVisibilityChange(int visibility) {
    }

    // Internal methods

    private void findViews() {
        loadingBar = findViewById(R.id.loadingProgressBar);

        playerView = findViewById(R.id.player_view);
        // Auto show is off, so playback state changes do not pop up the controller.
        playerView.setControllerAutoShow(false);
        playerView.setControllerVisibilityListener(this);
        playerView.requestFocus();

        shutterView = findViewById(R.id.shutter);
    }
    private void loadChannel(){
        // The first fetch passes false for badChannel.
        fetchChannel(false);
    }

    private void preparePlay(final int type){
        // Cleared first so a true left over from the previous path cannot start playback before
        // the new ping finishes.
        reachable = false;

        Logger.debug("EVV preparePlay(): startTimer()...");
        startReachabilityTimer();
        checkReachability();
    }

    /**
     * Starts a worker thread that polls ChannelManager and, once a path is returned, stores it in
     * media and calls replay. Manager state 0 starts the manager and waits 2 s; 100, 120 and 121
     * end with the cannot-play dialog; 101 to 104 wait 500 ms while the path count is 0 and
     * otherwise fall through to the 115 case; any other state loops again at once.
     */
    private void fetchChannel(final boolean badChannel) {
        fetchThread = new Thread(new Runnable() {
            @Override
            public void run() {
                showMessageDialog(0, "正在获取通道...");
                boolean keepPolling = true;
                // poll the channel manager until a channel is picked or none can be played
                while (keepPolling){
                    try {
                        int checkState = ChannelManager.getInstance().getState();
                        switch (checkState){
                            case 0:
                                ChannelManager.getInstance().start();
                                Thread.sleep(2000);
                                break;
                            case 100:
                                showMessageDialog(1, "");
                                showUnplayableMessage(MediaPlayerActivity.STS_CANT_PLAY_ALL);
                                return;
                            case 120:
                            case 121:
                                showMessageDialog(1, "");
                                showUnplayableMessage(MediaPlayerActivity.STS_CANT_PLAY_ALL);
                                return;
                            case 101:
                            case 102:
                            case 103:
                            case 104:
                                if(ChannelManager.getInstance().getPathCount() == 0){
                                    Thread.sleep(500);
                                    break;
                                }
                            case 115:
                                // badChannel is passed to the manager unchanged; the loop ends
                                // only when a path comes back.
                                media = ChannelManager.getInstance().getPath(badChannel, false);
                                if(media != null){
                                    keepPolling = false;
                                    // Mode 2 on the first pick and mode 0 after, so only the first
                                    // pick says the channel is being used rather than switched to.
                                    showStatus(firstChannelRequest ? 2 : 0, "");
                                    firstChannelRequest = false;
                                    replay();
                                    showMessageDialog(1, "");
                                    break;
                                }
                                Thread.sleep(500);
                                break;
                            default:
                                break;
                        }
                    } catch (InterruptedException e) {
                        showMessageDialog(1, "");
                        Logger.error(e.getMessage());
                        break;
                    }
                }
            }
        });
        fetchThread.start();
    }

    /**
     * Posts to the UI thread because the fetch thread calls it; type 0 shows a progress dialog
     * with msg, type 1 dismisses it, and other types do nothing. Returns without posting once the
     * activity is finishing.
     */
    private void showMessageDialog(final int type, final String msg){
        if(isActivityFinished()) return;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case 0:
                        DialogUtils.showProgress(activityRef.get(), "提示", msg);
                        break;
                    case 1:
                        DialogUtils.dismissProgress();
                        break;
                }
                return;
            }
        });
    }

    /**
     * Type 0 shows an alert whose button closes the activity; type 1 shows a confirm dialog where
     * the first button closes it and the second does nothing; other types show nothing.
     */
    private void showDialog(final int type, final String msg){
        if(isActivityFinished()) return;
        
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (type){
                    case 0:
                        DialogUtils.showAlert(activityRef.get(), "提示",
                                  msg, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitActivity();
                                }
                            });
                        break;
                    case 1:
                        DialogUtils.showConfirm(activityRef.get(), "提示",
                                      msg,
                                      new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    exitActivity();
                                }
                            },
                                      new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                        break;
                }
            }
        });
    }

    private void initPlayer() {
        // Builds a player only when none exists, so the many callers (onCreate, onStart, onResume,
        // retry, restart) never create a second one.
        if(player == null){
            // 1. Create a default TrackSelector
            MyApp application = (MyApp) getApplication();
            // Extension renderers are turned on or off by the application setting.
            int extensionRendererMode = application.usesExtensions()
                    ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, null, extensionRendererMode);

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);

            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

            // 2. Create the player
            player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);
            player.addListener(this);
            playerView.setPlayer(player);
            // autoPlay comes from the saved state or is true after a reset.
            player.setPlayWhenReady(autoPlay);
        }

        // No path chosen yet; the fetch thread starts playback later through replay.
        if (media == null) {
            return;
        }

        startPlayback();
    }

    private void releasePlayer() {
        // State is saved before release so the next initPlayer resumes at the same window and
        // position; mediaSource is cleared so prepareSource builds a new one.
        if (player != null) {
            autoPlay = player.getPlayWhenReady();
            savePlayerState();
            player.release();
            player = null;
            mediaSource = null;
        }
    }

    private void savePlayerState() {
        if(player != null){
            autoPlay = player.getPlayWhenReady();
            windowIndex = player.getCurrentWindowIndex();
            // Clamps a negative position to 0 before it is stored.
            playbackPosition = Math.max(0, player.getCurrentPosition());
        }
    }

    private void restoreState(Bundle savedInstanceState){
        if (savedInstanceState != null) {
            autoPlay       = savedInstanceState.getBoolean(KEY_AUTO_PLAY);
            windowIndex = savedInstanceState.getInt(KEY_WINDOW);
            playbackPosition  = savedInstanceState.getLong(KEY_POSITION);
        } else {
            // With no saved bundle, playback starts at the default position with autoPlay true.
            resetPlaybackState();
        }
    }

    private void resetPlaybackState() {
        autoPlay = true;
        // prepareSource skips the seek when windowIndex is C.INDEX_UNSET and asks prepare to reset
        // the position.
        windowIndex = C.INDEX_UNSET;
        playbackPosition = C.TIME_UNSET;
    }

    private void startPlayback() {

        // Hides the loading bar, then posts prepareSource to the UI thread because the timer
        // threads call this method.
        setLoading(false);
        runOnUiThread(()->{
            prepareSource();
        });
    }

    private void restartPlayer(){
        releasePlayer();
        // The 100 ms sleep runs on the calling thread, which is the UI thread when called from
        // onPlayerError.
        ThreadUtils.sleep(100);
        initPlayer();
    }

    private void startReachabilityTimer(){
        // Any running timer is cancelled first, so only one reachability timer runs at a time.
        if(reachabilityTimer != null) stopReachabilityTimer();

        reachabilityTimer = new Timer();
        reachabilityTicks = 0;
        // First tick after 1000 ms, then every 1000 ms. Ticks 1 to 19 start playback as soon as
        // reachable is true; tick 20, about 20 s in, gives up. Example: a ping that succeeds at
        // 3.2 s is seen on tick 4.
        reachabilityTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                reachabilityTicks ++;
                if(reachabilityTicks < 20){
                    if(reachable){
                        Logger.debug("EVV startTimer(): isReachable=true");
                        stopReachabilityTimer();
                        startPlayback();
                    }
                }else{
                    Logger.debug("EVV startTimer(): isReachable=false, refresh data...");
                    stopReachabilityTimer();
                    onPlaybackFailed();
                }
            }
        }, 1000, 1000);
    }

    private void startNoPlayingTimer(){
        // Same one-second schedule as the reachability timer; reaching STATE_READY within 19 ticks
        // hides the loading bar, while tick 20 counts as a failed playback.
        if(noPlayingTimer != null) stopNoPlayingTimer();

        noPlayingTimer = new Timer();
        noPlayingTicks = 0;
        noPlayingTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                noPlayingTicks ++;
                if(noPlayingTicks < 20){
                    if(playbackState == Player.STATE_READY){
                        Logger.debug("EVV startTimerForNoPlaying(): STATE_READY");

                        stopNoPlayingTimer();
                        setLoading(false);
                    }
                }else{
                    Logger.debug("EVV startTimerForNoPlaying(): STATE_IDLE, refresh data...");
                    stopNoPlayingTimer();
                    onPlaybackFailed();

                }
            }
        }, 1000, 1000);
    }

    /**
     * Cancel and purge drop pending tasks; the field is nulled because a cancelled Timer cannot
     * schedule again, so the next start builds a new one.
     */
    private void stopReachabilityTimer(){
        Logger.debug("EVV stopTimer()....");
        if(reachabilityTimer != null) {
            reachabilityTimer.cancel();
            reachabilityTimer.purge();
            reachabilityTimer = null;
        }
    }

    private void stopNoPlayingTimer(){
        Logger.debug("EVV stopTimerForNoPlaying()....");
        if(noPlayingTimer != null) {
            noPlayingTimer.cancel();
            noPlayingTimer.purge();
            noPlayingTimer = null;
        }
    }

    /**
     * The HTTP checks run on their own thread because replay calls this from the UI thread, where
     * network access is not allowed.
     */
    private void checkReachability(){
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                checkReachabilityNow();
            }
        });
        t.start();
    }

    private void checkReachabilityNow(){

        // Built the same way as the path in prepareSource, from three decoded parts: a fixed
        // prefix, the channel URL and the intent URL.
        String originalPlayPath = AppUtils.decode("9682e4ff7d490bf8c8a4ec46b6cff5a205671a49") + AppUtils.decode(media.getUrl()) + AppUtils.decode(mediaUrl);
        // Follows redirects with a 10000 ms timeout; an empty result counts as a failure at once
        // instead of waiting for the timer.
        String resolvedPlayPath = HttpHelper.resolveFinalUrl(originalPlayPath, true, 10000);
        if(TextUtils.isEmpty(resolvedPlayPath)){
            onPlaybackFailed();
            return;
        }
        // A failed ping is not retried: reachable stays false and the timer fails on tick 20.
        reachable = HttpHelper.pingUrl(resolvedPlayPath, 1, 5000, true);
    }

    private void exitActivity(){
        // Set before stopping so the state and error callbacks caused by stop() return early; the
        // listener is then removed.
        released = true;

        if(player != null){
            player.stop();
            player.removeListener(this);
        }

        finish();
    }

    /**
     * Reached from both timers, the reachability thread and onPlayerError. On the first failure
     * the current path is removed from the manager and a new fetch starts. Example: count 0
     * becomes 1 and a new path is fetched; a second failure before any STATE_READY makes it 2 and
     * shows the dialog.
     */
    private void onPlaybackFailed(){
        if(released) return;

        consecutiveErrorCount ++;
        Logger.debug("----dispatchOnError: countMaxPathsUsedContinuallyOnError=" + consecutiveErrorCount);

        // Two failures in a row end playback with a dialog, after which later player errors and
        // timer failures do nothing. STATE_READY resets the count to 0, so only failures with no
        // successful start between them add up.
        if(consecutiveErrorCount >= 2){
            released = true;
            setLoading(false);
            showUnplayableMessage(MediaPlayerActivity.STS_USED_UP);
        }else{
            if(media != null)
                ChannelManager.getInstance().removePath(media);

            //try refresh
            fetchChannel(false);
        }
    }

    /**
     * Message codes for showUnplayableMessage: all channels unplayable, or repeated failure.
     */
    private static final int STS_CANT_PLAY_ALL = 0;
    private static final int STS_USED_UP = 1;

    /**
     * Picks the text for the code on the UI thread; an unknown code shows nothing. The dialog's
     * button closes the activity.
     */
    private void showUnplayableMessage(final int msgType) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                String msg = "";
                switch (msgType){
                    case STS_CANT_PLAY_ALL:
                        msg = "很抱歉！可能由于网络封锁等原因暂时无法播放当前节目。\n请选择“确定”退出，过一些时间再尝试！";
                        break;
                    case STS_USED_UP:
                        msg = "当前节目暂时不能正常播放，按“确认”退出后，从新打开或过一些时间再尝试！！";
                        break;
                    default:
                        return;
                }
                showDialog(0, msg);
            }
        });
    }

    /**
     * true stops the player and shows the loading bar; false only hides the bar and leaves the
     * player as it is.
     */
    private void setLoading(final boolean loading) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(loading){
                    if(player != null) player.stop();
                    loadingBar.setVisibility(View.VISIBLE);
                }else{
                    loadingBar.setVisibility(View.GONE);
                }
            }
        });
    }

    // Player.EventListener implementation

    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
        // Do nothing.
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if(released) return;

        // The previous state is kept so IDLE can be told apart by where it came from.
        this.previousState = this.playbackState;
        this.playbackState = playbackState;

        switch (playbackState){
            case Player.STATE_IDLE:
                Logger.debug("EVV: onExoPlayerStateChanged = STATE_IDLE");

                // Only IDLE reached from BUFFERING or READY starts the watchdog. Example: READY to
                // IDLE starts it; IDLE to IDLE or ENDED to IDLE does not.
                if(!(previousState == Player.STATE_IDLE || previousState == Player.STATE_ENDED)){
                    Logger.debug("EVV: onExoPlayerStateChanged = STATE_IDLE, startTimerForNoPlaying()...");
                    startNoPlayingTimer();
                }
                break;
            case Player.STATE_BUFFERING:
                Logger.debug("EVV: onExoPlayerStateChanged = STATE_BUFFERING");
                break;
            case Player.STATE_READY:
                Logger.debug("EVV: onExoPlayerStateChanged = STATE_READY, stopTimerForNoPlaying()...");

                // A successful start clears the failure count and stops the watchdog.
                consecutiveErrorCount = 0;
                stopNoPlayingTimer();

                if(showShutter && shutterView != null){
                    shutterView.setVisibility(View.GONE);
                    showShutter = false;
                }
                break;
            case Player.STATE_ENDED:
                Logger.debug("EVV: onExoPlayerStateChanged = STATE_ENDED, stopTimerForNoPlaying()...");

                // A finished stream is not treated as a stall, so the watchdog stops.
                stopNoPlayingTimer();
                break;
            default:
                break;
        }
    }

    private void replay(){
        Logger.debug("start playing again...");

        // On the UI thread: stop the watchdog, stop the player and show the loading bar, then
        // begin the reachability check for the new path.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                stopNoPlayingTimer();
                setLoading(true);
                preparePlay(2);
            }
        });
    }

    private boolean isActivityFinished(){
        // True when the activity has been collected or is finishing, so the dialog helpers skip
        // their work.
        return activityRef.get() == null || activityRef.get().isFinishing();
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        // Do nothing.
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        if(released) return;

        setLoading(false);

        // Renderer errors show a decoder message and count as a failure. The first source error
        // re-prepares with a status message; the second resets the retry count, rebuilds the
        // player and counts as a failure. Example: the first source error shows attempt 1 and
        // retries, and the next one restarts the player. Other error types only reach the state
        // handling below.
        switch(e.type){
            case ExoPlaybackException.TYPE_RENDERER:
                handlePlaybackError(e);
                onPlaybackFailed();
                break;
            case ExoPlaybackException.TYPE_SOURCE:
                loadRetryCount ++;
                if(loadRetryCount > 1){
                    loadRetryCount = 0;
                    restartPlayer();
                    onPlaybackFailed();
                }else{
                    showStatus(1, String.format(Locale.getDefault(), "正在做第%d次加载努力，请稍候...", loadRetryCount));
                    startPlayback();
                }

                break;
            default:
                break;
        }

        // A stream that fell behind the live window restarts from the default position; any other
        // error keeps the current position for the next prepare.
        if (isBehindLiveWindow(e)) {
            resetPlaybackState();
            initPlayer();
        } else {
            savePlayerState();
        }
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {
        // Do nothing.
    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {
        // Do nothing.
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        // Do nothing.
    }

    @Override
    public void onSeekProcessed() {
        // Do nothing.
    }

    private boolean parseIntent() {
        Intent intent = getIntent();
        // With no intent, shows an error toast and finishes; onCreate then stops.
        if (intent == null) {
            DialogUtils.showToast("参数错误！");
            finish();
            return false;
        }

        mediaType = intent.getIntExtra("MediaType", 0);
        mediaTitle = intent.getStringExtra("MediaTitle");
        mediaUrl = intent.getStringExtra("MediaUrl");
        // A new intent always starts from the default position.
        resetPlaybackState();

        dataSourceFactory = createDataSourceFactory(true);

        // Created on the calling thread, the main thread here, and passed to the media source for
        // its events.
        handler = new Handler();
        return true;
    }

    private DataSource.Factory createDataSourceFactory(boolean useBandwidthMeter) {
        MyApp application = (MyApp) getApplication();
        return application.createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
    }

    /**
     * Mode 0 says the player is switching to media's channel, mode 2 says it is using it, and mode
     * 1 shows the given text persistently; other modes show nothing. Modes 0 and 2 read media,
     * which the fetch thread sets before calling.
     */
    private void showStatus(final int mode, final String message){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean persist = false;
                String msg = "";

                switch (mode){
                    case 0:
                        msg = "...切换至通道" + media.getIndexText() + "播放，请稍候...";
                        break;
                    case 1:
                        msg = message;
                        persist = true;
                        break;
                    case 2:
                        msg = "...使用通道" + media.getIndexText() + "播放，请稍候...";
                        break;
                    default:
                        return;
                }

                DialogUtils.showMessage(msg, persist);
            }
        });
    }


    private void prepareSource() {
        // A player released in onPause or onStop is rebuilt, and the source prepared, on resume.
        if (media == null || player == null) {
            return;
        }

        // The player gets this unresolved path; the redirect-resolved URL is used only for the
        // ping.
        String originalPlayPath = AppUtils.decode("9682e4ff7d490bf8c8a4ec46b6cff5a205671a49") + AppUtils.decode(media.getUrl()) + AppUtils.decode(mediaUrl);
        Uri uri = Uri.parse(originalPlayPath);
        mediaSource = createMediaSource(uri);

        // Seeks only when a window was saved; otherwise prepare resets to the default position.
        // The third argument false keeps the existing player state.
        boolean haveStartPosition = windowIndex != C.INDEX_UNSET;
        if (haveStartPosition) {
            player.seekTo(windowIndex, playbackPosition);
        }
        
        player.prepare(mediaSource, !haveStartPosition, false);
    }

    private MediaSource createMediaSource(Uri uri) {
        // Progressive extractor source with no event listener; the handler comes from parseIntent.
        return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri, handler, null); 
    }

    /**
     * Only renderer errors from decoder setup get a toast: with no decoder name the text says the
     * query failed, a secure decoder is missing, or no decoder exists for the MIME type; with a
     * name it says that decoder could not be created.
     */
    private void handlePlaybackError(ExoPlaybackException e){
        String errorString = null;
        if (e.type == ExoPlaybackException.TYPE_RENDERER) {
            Exception cause = e.getRendererException();
            if (cause instanceof MediaCodecRenderer.DecoderInitializationException) {
                MediaCodecRenderer.DecoderInitializationException decoderInitializationException = (MediaCodecRenderer.DecoderInitializationException) cause;
                if (decoderInitializationException.decoderName == null) {
                    if (decoderInitializationException.getCause() instanceof MediaCodecUtil.DecoderQueryException) {
                        errorString = getString(R.string.error_querying_decoders);
                    } else if (decoderInitializationException.secureDecoderRequired) {
                        errorString = getString(R.string.error_no_secure_decoder,
                                decoderInitializationException.mimeType);
                    } else {
                        errorString = getString(R.string.error_no_decoder,
                                decoderInitializationException.mimeType);
                    }
                } else {
                    errorString = getString(R.string.error_instantiating_decoder,
                            decoderInitializationException.decoderName);
                }
            }
        }
        if (errorString != null) {
            DialogUtils.showToast(errorString);
        }
    }

    @Override 
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Captures the live player's state first, so the bundle holds the current position rather
        // than the last saved one.
        savePlayerState();

        outState.putBoolean(KEY_AUTO_PLAY, autoPlay);
        outState.putInt(KEY_WINDOW, windowIndex);
        outState.putLong(KEY_POSITION, playbackPosition);
    }

    private static final String KEY_AUTO_PLAY   = "auto_play";
    private static final String KEY_WINDOW = "window";
    private static final String KEY_POSITION = "position";

    /**
     * Walks the whole cause chain of a source error, so a BehindLiveWindowException wrapped at any
     * depth is found.
     */
    private static boolean isBehindLiveWindow(ExoPlaybackException e) {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false;
        }
        Throwable cause = e.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }
        return false;
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    }

    @Override
    public void preparePlayback() {
        // Called by the player view's retry control; it builds a player if needed and prepares
        // again when a path is set.
        initPlayer();
    }
}

/*
 * Plays one live channel in ExoPlayer, with a progress bar and current and next program names
 * taken from a schedule. A background fetch thread asks ChannelManager for a channel path. A
 * worker thread then resolves the play URL while a one-second Timer waits for it to become
 * reachable, and prepareSource builds the media source on the UI thread. Player errors and
 * timeouts go through retryOnFailure, which restarts playback, switches to another path after
 * repeated failures, and finally gives up with a dialog. messageHandler refreshes the program
 * labels and progress whenever the timeline changes or a source is prepared.
 */
package org.zalvonor.sotv.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.zalvonor.sotv.Data.ChannelEntry;
import org.zalvonor.sotv.Data.ProgramItem;
import org.zalvonor.sotv.Data.ProgramList;
import org.zalvonor.sotv.MyApp;
import org.zalvonor.sotv.R;

import unnamed.ChannelManager;
import unnamed.ChannelMapLoader;
import unnamed.DialogUtils;
import unnamed.AppUtils;
import unnamed.Logger;

public class XtrZb1PlayerActivity extends AppCompatActivity implements View.OnClickListener, PlayerControlView.VisibilityListener, PlaybackPreparer, Player.EventListener {
  private final String TAG = "XtrZb1PlayerActivity";

  /**
   * Static, so every instance shares one meter; it feeds both the adaptive track selection in
   * initPlayer and the data source factory from buildDataSourceFactory.
   */
  private final static DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

  ProgramList schedule;
  /**
   * Lets dialogs and isActivityGone reach this activity from posted runnables without holding it
   * strongly.
   */
  private WeakReference<XtrZb1PlayerActivity> activityRef = new WeakReference<>(this);

  private volatile boolean released = false; // Read from worker threads.
  /**
   * retryOnFailure returns early while this is true; onResume sets it false and onPause copies the
   * player's flag into it.
   */
  private volatile boolean playWhenReady = true;

  private DefaultTrackSelector trackSelector;
  private SimpleExoPlayer player;
  private PlayerView playerView;
  /**
   * Static, so it is shared by all instances; set before a schedule load thread starts and cleared
   * when loadSchedule returns, so only one load runs at a time.
   */
  public static boolean scheduleLoading = false;
  ProgressBar loadingProgressBar;
  private int playbackErrors = 0;
  private int previousState = Player.STATE_IDLE;
  private int playbackState = Player.STATE_IDLE;

  private com.google.android.exoplayer2.upstream.DataSource.Factory dataSourceFactory;
  private MediaSource mediaSource;

  private long lastBackPressTime = 0;

  private int readyCount = 0;
  private int failureCount = 0;
  private int retryCount = 0;
  private int bufferingCount = 0;

  /**
   * Cleared the first time the player reaches STATE_READY, so the shutter view is hidden only
   * once.
   */
  boolean shutterPending = true;
  TextView displayNameView;
  TextView programNameView;
  TextView nextProgramNameView;
  TextView currentTimeView;
  TextView endTimeView;
  SeekBar seekBar;
  View shutterView;

  private Timer timer;
  private Handler handler;

  /**
   * Suffix appended to the channel path in prepareSource; resolveUrl sets it to "" unless the
   * fetched URL passed the reachability check.
   */
  private String resolvedUrl;
  private String videoTitle;
  private String videoUrl;

  // Activity lifecycle.
  private boolean autoPlay;
  /**
   * Resume position: C.INDEX_UNSET / C.TIME_UNSET after resetResumeState, otherwise the values
   * saved by updateResumeState or restored from the Bundle.
   */
  private int windowIndex;
  private long positionMs;

  /**
   * Written by findCurrentProgram and read by messageHandler and updateProgress; an empty
   * programTime makes the date parse in updateProgress fail, so the seek bar is left unchanged.
   */
  String programName = "";
  String programTime = "";
  String nextProgramName = "";
  String nextProgramTime = "";

  /**
   * Created on the thread that constructs the activity, so handleMessage runs there and may touch
   * views; prepareSource and onTimelineChanged post an empty message to refresh the labels.
   */
  Handler messageHandler = new Handler() {
    public void handleMessage(Message msg) {
      // A non-empty result means a current and a next program were found in the schedule;
      // otherwise a schedule load is started and the labels are left as they are.
      if (!findCurrentProgram().isEmpty()) {
        programNameView.setText(programTime + "  " + programName);
        currentTimeView.setText(programTime);
        if (!nextProgramTime.isEmpty()) {
          nextProgramNameView.setText("下一节目：" + nextProgramTime + "  " + nextProgramName);
          endTimeView.setText(nextProgramTime);
        } else {
          nextProgramNameView.setText("");
        }
      } else {
        if (!scheduleLoading && channel != null) {
          scheduleLoading = true;
          // When the decoded channel URL starts with "http", the schedule URL is the empty string;
          // otherwise it is the decoded channel key followed by the decoded channel URL.
          final String scheduleUrl = AppUtils.decode(channel.getUrl()).startsWith("http") ? "" : AppUtils.decode(MainActivity.channelKey) + AppUtils.decode(channel.getUrl());

          // The schedule is loaded off the main thread; the next message after it arrives will
          // find the programs.
          new Thread(() -> parseSchedule(scheduleUrl)).start();
        }
      }

      // Runs on every message, including while the schedule is still loading.
      updateProgress();
    }

    // Runs on the loader thread and replaces schedule wholesale.
    private void parseSchedule(String scheduleUrl) {
      schedule = ChannelMapLoader.loadSchedule(scheduleUrl, videoTitle);
      scheduleLoading = false;
    }
  };

  int spareTicks = 0;
  int elapsedTicks = 0;
  /**
   * Set by the fetch thread from ChannelManager.getNextPath and read on the UI thread; null means
   * no path yet, which makes initPlayer and prepareSource return without playing.
   */
  ChannelEntry channel;
  /**
   * Written by the resolve thread and polled by the timer thread, hence volatile.
   */
  volatile boolean reachable;
  String channelSuffix;
  boolean firstPlay = true;
  private Thread fetchThread;

  public XtrZb1PlayerActivity() {
    channelSuffix = "";
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Without an intent the activity is already finishing, so no layout or player is set up.
    if (!readIntentExtras())
      return;

    setContentView(R.layout.activity_player_zb_1);

    restorePlaybackState(savedInstanceState);

    // Paired with setRunning(true) in onDestroy, so this flag is false for as long as the activity
    // lives.
    ChannelManager.getInstance().setRunning(false);

    initViews();

    initPlayer();

    // initPlayer returns before playback because channel is still null; playback starts once the
    // fetch thread supplies a path.
    refreshChannel();
  }

  /**
   * Also called from onNewIntent. Each call replaces the data source factory and handler and
   * resets the resume state, so a new channel starts from the default position.
   */
  private boolean readIntentExtras() {
    if (getIntent() == null) {
      DialogUtils.showToast("参数错误！");
      finish();
      return false;
    }

    videoTitle = getIntent().getStringExtra("VideoTitle");
    videoUrl = getIntent().getStringExtra("VideoUrl");
    resetResumeState();

    dataSourceFactory = buildDataSourceFactory(true);

    handler = new Handler();
    return true;
  }

  /**
   * Restores the keys written in onSaveInstanceState; a fresh start uses the unset resume values.
   */
  private void restorePlaybackState(Bundle savedInstanceState) {
    if (savedInstanceState != null) {
      autoPlay = savedInstanceState.getBoolean("auto_play");
      windowIndex = savedInstanceState.getInt("window");
      positionMs = savedInstanceState.getLong("position");
    } else {
      resetResumeState();
    }
  }

  private void initViews() {
    loadingProgressBar = findViewById(R.id.loadingProgressBar);

    playerView = findViewById(R.id.player_view);
    playerView.setControllerVisibilityListener(this);
    playerView.requestFocus();

    displayNameView = playerView.findViewById(R.id.displayName);
    programNameView = playerView.findViewById(R.id.programName);
    nextProgramNameView = playerView.findViewById(R.id.nextProgramName);
    currentTimeView = playerView.findViewById(R.id.currentTime);
    endTimeView = playerView.findViewById(R.id.endTime);
    seekBar = findViewById(R.id.videoProgress);
    // The bar counts per-mille of the current program, as computed in updateProgress.
    seekBar.setMax(1000);
    displayNameView.setText(videoTitle);;

    shutterView = findViewById(R.id.shutter);
  }

  @Override
  public void onNewIntent(Intent intent) {
    // The old player and timer are dropped first, so no callback from the previous channel reaches
    // the new one.
    releasePlayer();
    stopTimer();
    resetResumeState();

    setIntent(intent);
    // The new channel is read and its path fetched as in onCreate; playback waits for that path.
    readIntentExtras();
    displayNameView.setText(videoTitle);
    channel = null;
    refreshChannel();
  }

  @Override
  public void onStart() {
    super.onStart();
    // On API 24+ the player lives from onStart to onStop; on API 23 and below it lives from
    // onResume to onPause, matching the releases in onStop and onPause.
    if (Util.SDK_INT > 23) {
      initPlayer();
    }
  }

  @Override
  public void onResume() {
    // Cleared on every resume, which lets retryOnFailure run.
    playWhenReady = false;

    super.onResume();

    // Also rebuilds the player on newer APIs when it was released and onStart did not recreate it.
    if (Util.SDK_INT <= 23 || player == null) {
      initPlayer();
    }
  }

  @Override
  public void onPause() {
    if (playerView != null) {
      playWhenReady = player.getPlayWhenReady();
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

    releasePlayer();
    stopTimer();
    // Interrupting the fetch thread ends its polling at the next sleep through the
    // InterruptedException branch.
    if (fetchThread != null) fetchThread.interrupt();

    ChannelManager.getInstance().setRunning(true);
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    int keyCode = event.getKeyCode();
    int action = event.getAction();

    // Left and right are remapped to rewind and fast-forward media keys, so the player view's
    // controls handle them; down is swallowed and shows no controller.
    switch (keyCode) {
      case KeyEvent.KEYCODE_DPAD_LEFT:
        event = new KeyEvent(event.getDownTime(), event.getEventTime(), action, KeyEvent.KEYCODE_MEDIA_REWIND, 0);
        break;
      case KeyEvent.KEYCODE_DPAD_RIGHT:
        event = new KeyEvent(event.getDownTime(), event.getEventTime(), action, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, 0);
        break;
      case KeyEvent.KEYCODE_DPAD_DOWN:
        return true;
    }

    // Any key that is not swallowed reveals the controls before it is dispatched.
    playerView.showController();

    // The player view gets the event only if the activity did not consume it.
    return super.dispatchKeyEvent(event) || playerView.dispatchMediaKeyEvent(event);
  }
  @Override
  public void onBackPressed() {
    // A second back press within 2000 ms of the first finishes the activity; otherwise a hint is
    // shown and the time is recorded.
    if (System.currentTimeMillis() - lastBackPressTime > 2000) {
      showStatusMessage(1, "再按一次返回键退出播放窗口！");
      lastBackPressTime = System.currentTimeMillis();
    } else
      finish();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Captures the live player position before it is written to the Bundle.
    updateResumeState();
    outState.putBoolean("auto_play", autoPlay);
    outState.putInt("window", windowIndex);
    outState.putLong("position", positionMs);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only the first grant result is checked.
    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
      initPlayer();
    } else {
      DialogUtils.showToastResource(R.string.storage_permission_denied);
      releaseAndFinish();
    }
  }

  // Internal methods

  private void initPlayer() {
    // The player is built once and kept until releasePlayer; later calls only restart playback.
    if (player == null) {
      boolean preferExtensionDecoders = ((MyApp) getApplication()).usesExtensions();
      int extensionRendererMode = preferExtensionDecoders
              ? DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON
              : DefaultRenderersFactory.EXTENSION_RENDERER_MODE_OFF;
      // Extension decoders are switched on or off by the application's usesExtensions setting.
      DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this, null, extensionRendererMode);
      com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection.Factory(bandwidthMeter);
      trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);

      player = ExoPlayerFactory.newSimpleInstance(renderersFactory, trackSelector);

      player.addListener(this);
      playerView.setPlayer(player);
      player.setPlayWhenReady(autoPlay);
    }

    // No channel path yet: the player exists but nothing is prepared.
    if (channel == null) {
      return;
    }

    startPlayback();
  }

  private void updateProgress() {
    Date now = new Date();
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm");

    Date startDate = null;
    Date endDate = null;

    String date = dateFormat.format(now);
    String startText = date + " " + programTime;
    // A next program at "00:00" means midnight at the end of today, so it becomes "24:00". A
    // lenient SimpleDateFormat rolls that over to 00:00 on the following day, which keeps
    // durationMs positive for the last program of the day.
    String endText = nextProgramTime.equals("00:00") ? (date + " 24:00") : (date + " " + nextProgramTime);
    // Stays at 1 when parsing fails; the catch leaves the seek bar unchanged.
    long prog = 1;
    try {
      startDate = dateTimeFormat.parse(startText);
      endDate = dateTimeFormat.parse(endText);
      long elapsedMs = new Date().getTime() - startDate.getTime();
      long durationMs = endDate.getTime() - startDate.getTime();
      // Progress is in per-mille of the current program's span, matching seekBar.setMax(1000). For
      // example, a program from 20:00 to 21:00 at 20:15 gives elapsedMs = 900000, durationMs =
      // 3600000 and prog = 900000 * 1000 / 3600000 = 250.
      prog = elapsedMs * 1000 / durationMs;
      seekBar.setProgress((int)prog);
    } catch (ParseException e) {
    }

  }

  /**
   * Saves the resume state before release, so a later initPlayer and prepareSource can seek back
   * to it.
   */
  private void releasePlayer() {
    if (player != null) {
      updateResumeState();
      player.release();
      player = null;
      mediaSource = null;
    }
  }

  /**
   * No-op when the player is already released, so the saved values survive.
   */
  private void updateResumeState() {
    if (player != null) {
      autoPlay = player.getPlayWhenReady();
      windowIndex = player.getCurrentWindowIndex();
      // Negative positions are clamped to 0.
      positionMs = Math.max(0, player.getCurrentPosition());
    }
  }

  private void resetResumeState() {
    autoPlay = true;
    windowIndex = C.INDEX_UNSET;
    positionMs = C.TIME_UNSET;
  }

  /**
   * Builds the URI from a decoded fixed prefix, the decoded channel path and resolvedUrl, then
   * seeks to any saved position and prepares the player.
   */
  private void prepareSource() {
    if (channel == null || player == null) {
      return;
    }

    // Refreshes the program labels for the channel being prepared.
    messageHandler.sendEmptyMessage(0);

    Uri uri = Uri.parse(AppUtils.decode("9682e4ff7d490bf8c8a4ec46b6cff5a205671a49") + AppUtils.decode(channel.getUrl()) + resolvedUrl);

    mediaSource = createMediaSource(uri);
    // windowIndex C.INDEX_UNSET marks "no saved position", as set by resetResumeState. The saved
    // position is applied before the media source is passed on.
    boolean haveResumePosition = windowIndex != C.INDEX_UNSET;
    if (haveResumePosition) {
      player.seekTo(windowIndex, positionMs);
    }

    // resetPosition is true only when there is no saved position, so a seek done just before is
    // kept; resetState is false.
    player.prepare(mediaSource, !haveResumePosition, false);
  }

  private MediaSource createMediaSource(Uri uri) {
    return new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
  }

  private com.google.android.exoplayer2.upstream.DataSource.Factory buildDataSourceFactory(boolean useBandwidthMeter) {
    return ((MyApp) getApplication()).createDataSourceFactory(useBandwidthMeter ? bandwidthMeter : null);
  }

  /**
   * Type 0 shows an alert whose button finishes the activity; type 1 shows a confirm dialog whose
   * positive button finishes it and whose negative button does nothing.
   */
  private void showPromptDialog(int dialogType, String message) {
    if (isActivityGone())
      return;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        switch (dialogType) {
          case 0:
            DialogUtils.showAlert(activityRef.get(),
                    "提示",
                    message,
                    new DialogInterface.OnClickListener() {
                      public void onClick(DialogInterface dialog, int whichButton) {
                        releaseAndFinish();
                      }
                    });                    ;
            break;
          case 1:
            DialogUtils.showConfirm(activityRef.get(),
                    "提示",
                    message,
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                            releaseAndFinish();
                          }
                        },
                        new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog, int whichButton) {
                          }
                        });
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * Type 0 shows the shared progress dialog and type 1 dismisses it; posted to the UI thread
   * because the fetch thread calls it.
   */
  private void showMessageDialog(int dialogType, String message) {
    if (isActivityGone())
      return;

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        switch (dialogType) {
          case 0:
            DialogUtils.showProgress(activityRef.get(), "提示", message);
            break;
          case 1:
            DialogUtils.dismissProgress();
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * Unlike the dialog helpers, this does not check whether the activity is finishing.
   */
  private void showStatusMessage(int dialogType, String message) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        switch (dialogType) {
          case 0:
            // Types 0 and 2 ignore message and use the current channel name; only type 1 shows it.
            DialogUtils.showMessage("...切换至通道" + channel.getIndexText() + "播放，请稍候...", false);
            break;
          case 1:
            DialogUtils.showMessage(message, true);
            break;
          case 2:
            DialogUtils.showMessage("...使用通道" + channel.getIndexText() + "播放，请稍候...", false);
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * Maps status codes to actions on the UI thread: 0 restarts playback, 1 shows the give-up prompt
   * that finishes the activity, and 2 shows a toast suggesting a lower-resolution mode and then
   * restarts playback.
   */
  private void handleStatusCode(int dialogType) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        switch (dialogType) {
          case 0:
            startPlayback();
            break;
          case 1:
            showPromptDialog(0, "当前频道暂时不能正常播放，按“确认”退出后，从新打开或过一些时间再尝试！！");
            break;
          case 2:
            DialogUtils.showToast("使用通道或本身网路速度不快，请尝试以低解析度的极速模式播放频道");
            startPlayback();
            break;
          default:
            break;
        }
      }
    });
  }

  /**
   * Showing the spinner also stops the player, so the old source stops while a new URL is
   * resolved.
   */
  private void setLoadingVisible(boolean isVisible) {
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isVisible) {
          if (player != null)
            player.stop();

          loadingProgressBar.setVisibility(View.VISIBLE);
        } else {
          loadingProgressBar.setVisibility(View.GONE);
        }
      }
    });
  }

  /**
   * True once the weak reference is cleared or the activity is finishing, so no dialog is shown on
   * a dead window.
   */
  private boolean isActivityGone() {
    return activityRef.get() == null || activityRef.get().isFinishing();
  }

  // ---- Private methods ----
  private void fetchChannelInBackground(boolean refreshOnly) {
    // Polls ChannelManager state until a path is obtained, playback is handed to handleStatusCode,
    // or the thread is interrupted; the wait dialog is dismissed on each exit.
    fetchThread = new Thread(new Runnable() {
      @Override
      public void run() {
        showMessageDialog(0, "正在获取通道...");

        boolean polling = true;

        while (polling) {
          try {
            // State 0 calls start and waits 2 s. States 101 to 104 wait in 500 ms steps until a
            // path is counted, then act like 115. States 100, 120 and 121 start playback with the
            // current channel. Any other state re-reads the state on the next pass.
            int state = ChannelManager.getInstance().getState();
            switch (state) {
              case 0:
                ChannelManager.getInstance().start();   // Initialization
                Thread.sleep(2000);
                break;
              case 101:
              case 102:
              case 103:
              case 104:
                if (ChannelManager.getInstance().getPathCount() == 0) {
                  Thread.sleep(500);
                  break;
                }
                // fall through
              case 115:
                // A null path sleeps 500 ms and polls again.
                channel = ChannelManager.getInstance().getNextPath();
                if (channel != null) {
                  // The first path found shows the "using path" message (type 2); later ones show
                  // the "switching to path" message (type 0).
                  showStatusMessage(firstPlay ? 2 : 0, "");

                  firstPlay = false;
                  failureCount = 0;
                  bufferingCount = 0;
                  // Counters are reset before the new path is resolved, so failures on the old
                  // path do not count against it.
                  restartPlayback();

                  // Close wait  message
                  showMessageDialog(1, "");
                  polling = false;
                  break;
                }
                Thread.sleep(500);
                break;
              case 100:
              case 120:
              case 121:
                showMessageDialog(1, "");
                handleStatusCode(0);
                polling = false;
                break;
              default:
                break;
            }
          } catch (InterruptedException e) {
            showMessageDialog(1, "");
            Logger.error(e.getMessage());
            polling = false;
          }
        }
      }
    });
    fetchThread.start();
  }

  private void refreshChannel() {
    fetchChannelInBackground(false);
  }

  private void switchSourceOrResolution(int mode) {
    // Cleared before the timer starts, so a stale true from an earlier path cannot start playback.
    reachable = false;
    channelSuffix = "";

    Logger.debug("EVV switchSourceOrResolution(): startTimer()...");
    startTimer();

    resolveUrlInBackground();
  }

  private void startPlayback() {
    // prepareSource touches the player, so it is posted to the UI thread. This path is also
    // reached from timer and worker threads.
    setLoadingVisible(false);

    runOnUiThread(() -> prepareSource());
  }

  /**
   * Ticks once per second after a 1 s delay. Ticks 1 to 19 start playback as soon as reachable is
   * true; tick 20 stops the timer and counts a failure. For example, if resolveUrl marks the URL
   * reachable 3.4 s after the timer starts, tick 4 at about 4 s starts playback.
   */
  private void startTimer() {
    if (timer != null)
      stopTimer();

    timer = new Timer();
    elapsedTicks = 0;

    // Runs on the Timer's own thread; startPlayback and retryOnFailure post their UI work through
    // runOnUiThread.
    timer.scheduleAtFixedRate(new TimerTask() {
      @Override
      public void run() {
        elapsedTicks++;

        if (elapsedTicks < 20) {
          if (reachable) {
            Logger.debug("EVV startTimer(): isReachable=true");

            stopTimer();
            startPlayback();
          }
        } else {
          Logger.debug("EVV startTimer(): isReachable=false, refresh data...");

          stopTimer();
          retryOnFailure();
        }
      }
    }, 1000, 1000);
  }

  private void stopTimer() {
    Logger.debug("EVV stopTimer()....");
    if (timer != null) {
      timer.cancel();
      timer.purge();
      timer = null;
    }
  }

  private void resolveUrlInBackground() {
    (new Thread(new Runnable() {
      @Override
      public void run() {
        resolveUrl();
      }
    })).start();
  }

  /**
   * Runs on a worker thread and blocks on the network fetch. reachable becomes true only when the
   * returned URL ends with a decoded fixed suffix, and resolvedUrl is emptied otherwise.
   */
  private void resolveUrl() {

    String realUrl = ChannelMapLoader.fetchPlayUrl(AppUtils.decode("9682e4ff7d490bf8c8a4ec46b6cff5a205671a49") + AppUtils.decode(channel.getUrl()), videoUrl);

    reachable = realUrl.endsWith(AppUtils.decode("327ce3f10a5201ffb621187003a6f53f"));
    resolvedUrl = !reachable ? "" : realUrl;
  }

  /**
   * Setting released first makes the player callbacks and retryOnFailure return at once, and the
   * listener is removed before finish.
   */
  private void releaseAndFinish() {
    released = true;

    if (player != null) {
      player.stop();
      player.removeListener(this);
    }

    finish();
  }

  // Retries playback; after repeated failures switches to another channel path, then gives up.
  private void retryOnFailure() {

    // Nothing is counted after release or while playWhenReady is true.
    if (released || playWhenReady)
      return;

    failureCount++;

    // Failures 1 to 3 only restart playback. The 4th drops the current path from ChannelManager,
    // fetches another and bumps retryCount, and it still falls through to a restart. Once
    // retryCount is above 3 and failures pass 3 again, the give-up prompt is shown instead.
    if (failureCount > 3) {
      if (retryCount > 3) {
        setLoadingVisible(false);
        handleStatusCode(1);
        return;
      } else {
        if (channel != null)
          ChannelManager.getInstance().removePath(channel);
        fetchChannelInBackground(false);
        retryCount++;
      }
    }

    handleStatusCode(0);
  }

  /**
   * Posted to the UI thread because the fetch thread calls it; it shows the spinner, which stops
   * the player, then starts the timer and URL resolution for the new path.
   */
  private void restartPlayback() {
    Logger.debug("start playing again...");

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setLoadingVisible(true);
        switchSourceOrResolution(2);
      }
    });
  }

  // ---- Implements OnClickListener ----
  @Override
  public void onClick(View v) {
  }

  // ---- Implements com.google.android.exoplayer2.ui.PlayerControlView.VisibilityListener ----
  @Override
  public void onVisibilityChange(int visibility) { }

  /**
   * Called by the player view's retry control; it rebuilds the player if needed and replays the
   * current channel.
   */
  @Override
  public void preparePlayback() {
    initPlayer();
  }

  /**
   * Each timeline change refreshes the program labels and progress through messageHandler.
   */
  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    messageHandler.sendEmptyMessage(0);
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, com.google.android.exoplayer2.trackselection.TrackSelectionArray trackSelections) {
  }

  @Override
  public void onSeekProcessed() {
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
  }

  @Override
  public void onRepeatModeChanged(int repeatMode) {

  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
  }

  /*
  * When play failed, switch to a new url.
   */
  @Override
  public void onPlayerError(ExoPlaybackException error) {
    // Only source, renderer and unexpected errors are logged and counted; other types return
    // without a retry.
    if (released)
      return;

    String errMsg = "";

    switch (error.type) {
      case ExoPlaybackException.TYPE_SOURCE:
        errMsg = "EVV: onExoPlayerPlayerError = TYPE_SOURCE -> [e.getMessage() = " + error.getMessage() + ", e.getSourceException()= " + (error.getSourceException() == null ? "" : error.getSourceException().getMessage()) + "]";
        break;
      case ExoPlaybackException.TYPE_RENDERER:
        errMsg = "EVV: onExoPlayerPlayerError = TYPE_RENDERER -> [e.getMessage() = " + error.getMessage() + ", e.getRendererException()= " + (error.getRendererException() == null ? "" : error.getRendererException().getMessage()) + "]";
        break;
      case ExoPlaybackException.TYPE_UNEXPECTED:
        errMsg = "EVV: onExoPlayerPlayerError = TYPE_UNEXPECTED -> [e.getMessage() = " + error.getMessage() + ", e.getUnexpectedException()= " + (error.getUnexpectedException() == null ? "" : error.getUnexpectedException().getMessage()) + "]";
        break;
      default:
        return;
    }

    Logger.debug(errMsg);
    retryOnFailure();
  }

  @Override
  public void onPositionDiscontinuity(int reason) {
  }

  /**
   * The playWhenReady parameter shadows the field, which this callback leaves unchanged.
   */
  @Override
  public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
    if (released)
      return;

    // The previous state is kept so that IDLE is logged only after leaving an active state.
    previousState = this.playbackState;
    this.playbackState = playbackState;

    String msg = "";

    switch (playbackState) {
      case Player.STATE_ENDED:
        msg = "EVV: onExoPlayerStateChanged = STATE_ENDED, stopTimerForNoPlaying()...";
        break;
      case Player.STATE_BUFFERING:
        Logger.debug("EVV: onExoPlayerStateChanged = STATE_BUFFERING");

        // Only the 5th buffering event since the last path switch shows the slow-network toast and
        // restarts playback; later ones do nothing.
        bufferingCount++;
        if (bufferingCount == 5) {
          handleStatusCode(2);
        }
        break;
      case Player.STATE_IDLE:
        Logger.debug("EVV: onExoPlayerStateChanged = STATE_IDLE");

       if (previousState != Player.STATE_IDLE && previousState != Player.STATE_ENDED)
         msg = "EVV: onExoPlayerStateChanged = STATE_IDLE, startTimerForNoPlaying()...";
        break;
      case Player.STATE_READY:
        Logger.debug("EVV: onExoPlayerStateChanged = STATE_READY, stopTimerForNoPlaying()...");

        // Reaching READY clears the failure count, so retryOnFailure's threshold applies to
        // consecutive failures only.
        readyCount = 0;
        failureCount = 0;

        if (shutterPending && shutterView != null) {
          shutterView.setVisibility(View.GONE);
          shutterPending = false;
        }
        break;
      default:
        return;
    }

    if (!msg.isEmpty())
      Logger.debug(msg);
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
  }
  /*
  * Updates the current and next program from the schedule. Returns the current
  * program name, or an empty string when no next program was found.
  */
  public String findCurrentProgram() {
    // Times are compared as strings, which matches clock order for zero-padded "HH:mm" values.
    Date now = new Date();
    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
    String nowTime = sdf.format(now);

    String currentTime = "";
    if (schedule != null && schedule.getContent().size() > 0) {
      for (ProgramItem e : schedule.getContent()) {
        // Items at or after the last matched time that have already started become the current
        // program. The first item after them that has not started becomes the next program and
        // ends the search. For example, with items 08:00, 12:00 and 20:00 at 13:05, 12:00 is
        // current and 20:00 is next.
        if (e.time.compareTo(currentTime) >= 0) {
          if (nowTime.compareTo(e.time) >= 0) {
            programName = e.title;
            programTime = e.time;
            currentTime = e.time;
            continue;
          }
        } else if (programName.isEmpty()) {
          // An earlier item is skipped only while no current program has been found; otherwise it
          // is taken as the next program.
          continue;
        }

        nextProgramName = e.title;
        nextProgramTime = e.time;
        return programName;
      }
    }

    // Reached when no item follows the current one, such as after the last program of the list, or
    // when the schedule is null or empty; programName may still hold the last match.
    return "";
  }
}

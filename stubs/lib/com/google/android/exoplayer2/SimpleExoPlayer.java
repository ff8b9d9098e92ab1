// Stand-in for ExoPlayer 2's com.google.android.exoplayer2.SimpleExoPlayer. It decodes and renders
// nothing: prepare() opens the media through the source's data source on a worker thread, then
// reports BUFFERING, a timeline change and READY (or IDLE and a source error) on the main thread.
// Like the library's default load control, which starts playing once 2.5 s of media is buffered, it
// reports READY no sooner than 2.5 s after prepare(). The position runs on from READY while
// playWhenReady is set.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.exoplayer2.source.MediaSource;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {

    private static final long BUFFER_FOR_PLAYBACK_MS = 2500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();

    private volatile int generation = 0;  // bumped by prepare/stop/release; stale loads are dropped
    private int state = STATE_IDLE;
    private boolean playWhenReady = false;
    private int windowIndex = 0;
    private long positionMs = 0;
    private long advanceStartMs = 0;

    SimpleExoPlayer() {
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady == playWhenReady) return;
        holdPosition();
        this.playWhenReady = playWhenReady;
        postState(state);
    }

    /**
     * resetState is ignored here, unlike ExoPlayer, where it also drops the old timeline and
     * manifest.
     */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        if (resetPosition) seekTo(0, 0);
        final int gen = ++generation;
        setState(STATE_BUFFERING);
        final long started = System.currentTimeMillis();
        new Thread(() -> {
            ExoPlaybackException error = null;
            try {
                mediaSource.prepareSource();
                Thread.sleep(Math.max(0, started + BUFFER_FOR_PLAYBACK_MS - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return;
            } catch (IOException e) {
                error = ExoPlaybackException.createForSource(e);
            } catch (RuntimeException e) {
                error = ExoPlaybackException.createForUnexpected(e);
            }
            final ExoPlaybackException failure = error;
            mainHandler.post(() -> {
                if (gen != generation) return;
                if (failure == null) {
                    for (EventListener l : listeners) {
                        l.onTimelineChanged(new Timeline(), null, TIMELINE_CHANGE_REASON_PREPARED);
                    }
                    // This stub never moves on from READY to ENDED, and its position grows without
                    // limit, while ExoPlayer reports ENDED when the media runs out.
                    setState(STATE_READY);
                } else {
                    setState(STATE_IDLE);
                    for (EventListener l : listeners) {
                        l.onPlayerError(failure);
                    }
                }
            });
        }, "SimpleExoPlayer-load").start();
    }

    @Override
    public void seekTo(int windowIndex, long positionMs) {
        // No listener hears of the seek here, unlike ExoPlayer, which reports
        // onPositionDiscontinuity and onSeekProcessed; TIME_UNSET gives 0 here rather than the
        // window's default position.
        this.windowIndex = windowIndex;
        this.positionMs = positionMs == C.TIME_UNSET ? 0 : positionMs;
        advanceStartMs = SystemClock.elapsedRealtime();
    }

    @Override
    public void stop() {
        generation++;
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    @Override
    public void release() {
        generation++;
        holdPosition();
        state = STATE_IDLE;
        listeners.clear();
    }

    @Override
    public int getCurrentWindowIndex() {
        return windowIndex;
    }

    @Override
    public long getCurrentPosition() {
        boolean advancing = state == STATE_READY && playWhenReady;
        return positionMs + (advancing ? SystemClock.elapsedRealtime() - advanceStartMs : 0);
    }

    private void holdPosition() {
        positionMs = getCurrentPosition();
        advanceStartMs = SystemClock.elapsedRealtime();
    }

    private void setState(int newState) {
        holdPosition();
        state = newState;
        postState(newState);
    }

    /** Tells the listeners on the main thread (at once when already on it). */
    private void postState(final int reported) {
        final boolean play = playWhenReady;
        Runnable r = () -> {
            for (EventListener l : listeners) {
                l.onPlayerStateChanged(play, reported);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) r.run(); else mainHandler.post(r);
    }
}

/*
 * One shared instance runs at most one worker thread at a time. The worker fills paths while
 * callers read it, all under the instance lock, and state is volatile so it can be read without
 * the lock. Each worker checks that it is still the current worker before changing anything, so
 * stop or a restart quietly retires an old thread. Callers pick paths with getPath or getNextPath,
 * report failures with removePath, and pause probing with setRunning.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Data.ChannelEntry;

/**
 * Finds the usable channel paths. start probes the candidate paths listed in endpoints.properties
 * (channel.paths, comma-separated) on a worker thread, in up to four passes; the reachable ones are
 * kept in order as ChannelEntry (url = the candidate, index = its 1-based place in the list).
 * States: 0 idle, 101-104 searching in pass 1-4 (paths found so far are usable), 115 done with
 * usable paths, 100 done with none.
 */
public class ChannelManager {
    private static final int PASSES = 4;
    private static final ChannelManager instance = new ChannelManager();

    private final List<ChannelEntry> paths = new ArrayList<>();
    /**
     * Index of the path last handed out; getPath's modulo and removePath keep it inside the list.
     */
    private int current = 0;
    /** True while the path at current has not been handed out (none yet, or it took a removed one's place). */
    private boolean fresh = true;
    private volatile int state = 0;
    /**
     * start leaves this unchanged, so a search started while paused waits as soon as it finds a
     * path.
     */
    private boolean running = true;
    private Thread worker;

    public static ChannelManager getInstance() {
        return instance;
    }

    public int getState() {
        return state;
    }

    /**
     * Starts a fresh search unless one is running.
     */
    public synchronized void start() {
        // A search that is already running is kept, along with its paths.
        if (worker != null && worker.isAlive()) return;
        paths.clear();
        current = 0;
        fresh = true;
        state = 101;
        worker = new Thread(this::search, "ChannelManager");
        worker.start();
    }

    private void search() {
        // The base and each candidate go through decodeText; the probed URL is the base followed
        // by the decoded candidate.
        String base = AppUtils.decodeText(MainActivity.channelKey);
        // With no setting, the list is a single empty string, which is skipped, so all four passes
        // find nothing and state ends at 100.
        String[] candidates = AppUtils.settings().getProperty("channel.paths", "").split(",");
        for (int pass = 1; pass <= PASSES; pass++) {
            // False means stop or a newer start has replaced this thread.
            if (!setState(100 + pass)) return;
            for (int i = 0; i < candidates.length; i++) {
                String candidate = candidates[i].trim();
                if (!awaitRunning()) return;
                if (candidate.isEmpty()) continue;
                boolean live = HttpHelper.pingUrl(base + AppUtils.decodeText(candidate), 1, 3000, true);
                synchronized (this) {
                    // A probe that was in flight when the search was stopped or replaced adds
                    // nothing.
                    if (worker != Thread.currentThread()) return;
                    // The index is i + 1 over the whole candidate list, so blank entries leave
                    // gaps in the numbering.
                    if (live) paths.add(new ChannelEntry(0, 0, candidate, i + 1));
                }
            }
            synchronized (this) {
                // The search ends after the first pass that finds anything; further passes run
                // only while none is found, 2 s apart, and the last pass is also followed by the
                // wait.
                if (!paths.isEmpty()) {
                    setState(115);
                    return;
                }
            }
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                // stop interrupts the sleep, which ends the thread without touching state.
                return;
            }
        }
        setState(100);
    }

    private synchronized boolean setState(int s) {
        if (worker != Thread.currentThread()) return false;
        state = s;
        return true;
    }

    /**
     * While paused, probing waits, but only once some path is usable; false when stopped.
     */
    private synchronized boolean awaitRunning() {
        try {
            while (!running && !paths.isEmpty() && worker == Thread.currentThread()) wait();
        } catch (InterruptedException e) {
            return false;
        }
        return worker == Thread.currentThread();
    }

    /**
     * The current usable path, or with next the one after it (wrapping); rewind goes back to the
     * first. After the current path was removed, its successor is both. Null when there is none.
     */
    public synchronized ChannelEntry getPath(boolean next, boolean rewind) {
        if (paths.isEmpty()) return null;
        // Example with paths A, B, C: getPath(false, false) gives A, then getNextPath gives B,
        // then C, then A again.
        if (rewind) current = 0;
        else if (next && !fresh) current++;
        current %= paths.size();
        fresh = false;
        return paths.get(current);
    }

    /**
     * The usable path after the one last handed out, in turn.
     */
    public ChannelEntry getNextPath() {
        return getPath(true, false);
    }

    /**
     * Drops a path that failed; when none is left a new search starts.
     */
    public void removePath(ChannelEntry entry) {
        synchronized (this) {
            int i = paths.indexOf(entry);
            if (i < 0) return;
            paths.remove(i);
            // Keeps current on the same path when an earlier one goes: removing A while B is
            // current leaves current at 0, still B.
            if (i < current) current--;
            else if (i == current) fresh = true;
            // Removing the last path while it was current wraps to the first: with A, B, C and C
            // current, the next call gives A.
            if (current >= paths.size()) current = 0;
            if (!paths.isEmpty() || (worker != null && worker.isAlive())) return;
        }
        // Called outside the lock; start checks the worker again itself.
        start();
    }

    public synchronized int getPathCount() {
        return paths.size();
    }

    /**
     * Pauses (false) or resumes (true) the probing of a running search.
     */
    public synchronized void setRunning(boolean running) {
        this.running = running;
        notifyAll();
    }

    /**
     * Ends any search and forgets the paths; the state goes back to 0.
     */
    public synchronized void stop() {
        // The interrupt ends a sleep or wait; a probe already running finishes, and its thread
        // then finds it has been replaced.
        if (worker != null) worker.interrupt();
        worker = null;
        paths.clear();
        current = 0;
        fresh = true;
        state = 0;
        notifyAll();
    }
}

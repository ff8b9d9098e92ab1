package org.zalvonor.sotv;

import android.app.Application;
import android.content.Context;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;

import unnamed.DpiScaler;
import unnamed.SettingsStore;

public class MyApp extends Application {

    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    protected String userAgent;

    @Override
    public void onCreate() {
        super.onCreate();
        // Kept static so code without a Context can reach it; getAppContext returns null until
        // onCreate runs.
        appContext = getApplicationContext();
        DpiScaler.getInstance().init(1280.0F, this);
        SettingsStore.reload();
        // userAgent stays null until here, so player factories must only be created after
        // onCreate.
        userAgent = Util.getUserAgent(this, getString(R.string.app_name_en));
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        DpiScaler.getInstance().destroy();
    }

    /**
     * Returns a {@link DataSource.Factory} for use when streaming media to the player.
     */
    public DataSource.Factory createDataSourceFactory(TransferListener listener) {
        // The same listener is given to the outer and the HTTP factory, so both report transfers
        // to it.
        return new DefaultDataSourceFactory(this, listener, createHttpDataSourceFactory(listener));
    }

    /**
     * Returns a {@link HttpDataSource.Factory} for use when streaming media to the player.
     */
    public HttpDataSource.Factory createHttpDataSourceFactory(TransferListener listener) {
        return new DefaultHttpDataSourceFactory(userAgent, listener);
    }

    /**
     * Returns true if extensions are configured to be used, and false otherwise.
     */
    public boolean usesExtensions() {
        return "".equals("withExtensions");
    }
}

/*
 * Rewrites the app's horizontal display density so that the current screen width always spans a
 * fixed design width in points, and recomputes it after each configuration change. init stores the
 * design width and application, registers a listener and applies the value at once. destroy
 * unregisters the listener and clears the application, after which applyDpi must not run because
 * it dereferences that application. The listener holds the scaler only weakly and does nothing
 * once the scaler is gone.
 */
package unnamed;

import android.app.Application;
import android.content.ComponentCallbacks;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class DpiScaler {

    private float              designWidth;

    private Application        application;

    private ConfigChangeListener callbacks;

    private DpiScaler(){}

    public static DpiScaler getInstance(){
        return InstanceHolder.INSTANCE;
    }

    // Rewrites xdpi so that the screen width corresponds to the design value
    private void applyDpi(){
        // The size is read anew on each call because rotation swaps width and height, which
        // changes the result.
        Point screenSize = new Point();
        ((WindowManager)application.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getSize(screenSize);

        // Width in px divided by the design width, times 72 points per inch. For example, 1080
        // px / 360 * 72 = 216, so 1 pt (xdpi / 72 px) becomes 3 px.
        application.getResources().getDisplayMetrics().xdpi =
                screenSize.x / designWidth * 72.f;
    }

    /**
     * Must run before anything that reaches applyDpi, since application and designWidth start out
     * unset.
     */
    public void init(float designWidth, Application application){
        this.designWidth = designWidth;
        this.application = application;
        this.callbacks = new ConfigChangeListener(this);
        // Registering before the first apply means later rotations update the value too.
        application.registerComponentCallbacks(callbacks);

        applyDpi();
    }

    public void destroy(){
        application.unregisterComponentCallbacks(callbacks);
        callbacks = null;
        application = null;
    }

    /**
     * The holder defers creating the singleton until getInstance first runs, using the JVM's
     * thread-safe class initialization.
     */
    private static class InstanceHolder{
        private static final DpiScaler INSTANCE = new DpiScaler();
    }

    private static class ConfigChangeListener implements ComponentCallbacks{
        private WeakReference<DpiScaler> ownerRef;

        public ConfigChangeListener(DpiScaler owner){
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void onConfigurationChanged(Configuration configuration){
            // Skips the update once the scaler has been collected.
            if(ownerRef == null || ownerRef.get() == null){
                return;
            }

            ownerRef.get().applyDpi();
        }

        @Override
        public void onLowMemory(){
        }
    }

}

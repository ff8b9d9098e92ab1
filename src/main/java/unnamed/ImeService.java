package unnamed;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.android.tvremoteime.server.RemoteServer;

import org.greenrobot.eventbus.EventBus;

/**
 * Runs the remote input web server (RemoteServer on its default port) while started. Text sent
 * from a phone is posted on EventBus as LabelHolder (Base64 of UTF-8), keys as IntPair(code, action).
 */
public class ImeService extends Service {
    private RemoteServer server;

    @Override
    public void onCreate() {
        super.onCreate();
        RemoteServer s = new RemoteServer(RemoteServer.DEFAULT_PORT, this);
        s.setDataReceiver(new RemoteServer.DataReceiver() {
            @Override
            public void onTextReceived(String base64Utf8Text) {
                EventBus.getDefault().post(new LabelHolder(base64Utf8Text));
            }

            @Override
            public void onKeyEventReceived(int keyCode, int keyAction) {
                EventBus.getDefault().post(new IntPair(keyCode, keyAction));
            }
        });
        try {
            s.start();
            server = s;
        } catch (Exception e) {
            Log.e("ImeService", "remote input server: " + e);
        }
    }

    @Override
    public void onDestroy() {
        if (server != null) {
            server.stop();
            server = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}

/*
 * Stand-in for TVRemoteIME's com.android.tvremoteime.server.RemoteServer (not served): a small
 * NanoHTTPD server. GET / serves a plain input page; POST /text hands the form field "text"
 * (Base64 of UTF-8, encoded by the page's script) to the DataReceiver, POST /key hands the fields
 * "code" and "action". getServerAddress tells the address a phone's browser should open.
 */
package com.android.tvremoteime.server;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import fi.iki.elonen.NanoHTTPD;

public class RemoteServer extends NanoHTTPD {
    public static final int DEFAULT_PORT = 9978;

    public interface DataReceiver {
        void onTextReceived(String base64Utf8Text);

        void onKeyEventReceived(int keyCode, int keyAction);
    }

    private static final String PAGE = "<!DOCTYPE html>\n"
            + "<html><head><meta charset=\"UTF-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<title>电视输入</title>"
            + "<script>function enc(f){f.text.value=btoa(unescape(encodeURIComponent(f.input.value)));"
            + "f.input.value='';return true;}</script></head><body>\n"
            + "<form method=\"post\" action=\"/text\" onsubmit=\"return enc(this)\">"
            + "<input type=\"text\" name=\"input\" autofocus> <input type=\"hidden\" name=\"text\">"
            + "<input type=\"submit\" value=\"发送\"></form>\n<p>"
            + keyButton(19, "上") + keyButton(20, "下") + keyButton(21, "左") + keyButton(22, "右")
            + keyButton(66, "确定") + keyButton(4, "返回") + keyButton(67, "删除") + keyButton(65536, "清空")
            + "</p>\n</body></html>\n";

    private static String keyButton(int code, String label) {
        return "<form method=\"post\" action=\"/key\" style=\"display:inline\">"
                + "<input type=\"hidden\" name=\"code\" value=\"" + code + "\">"
                + "<input type=\"hidden\" name=\"action\" value=\"0\">"
                + "<input type=\"submit\" value=\"" + label + "\"></form> ";
    }

    private DataReceiver receiver;

    public RemoteServer(int port, Context context) {
        super(port);
    }

    public void setDataReceiver(DataReceiver r) {
        receiver = r;
    }

    @Override
    public Response serve(IHTTPSession session) {
        String uri = session.getUri();
        if (Method.GET.equals(session.getMethod()) && "/".equals(uri)) {
            return newFixedLengthResponse(Response.Status.OK, MIME_HTML, PAGE);
        }
        if (!Method.POST.equals(session.getMethod()) || !("/text".equals(uri) || "/key".equals(uri))) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
        }
        try {
            session.parseBody(new HashMap<String, String>());
        } catch (Exception e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, "Bad Request");
        }
        if ("/text".equals(uri)) {
            receiver.onTextReceived(param(session, "text"));
        } else {
            receiver.onKeyEventReceived(Integer.parseInt(param(session, "code")), Integer.parseInt(param(session, "action")));
        }
        return newFixedLengthResponse(Response.Status.OK, MIME_HTML, PAGE);
    }

    private static String param(IHTTPSession session, String name) {
        List<String> values = session.getParameters().get(name);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    /** "http://IP:PORT/" for this device, or "http://0.0.0.0:PORT/" when it has no IPv4 address. */
    public static String getServerAddress(Context context) {
        String ip = null;
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int wifiIp = 0;
        if (wifi != null && wifi.getConnectionInfo() != null) {
            wifiIp = wifi.getConnectionInfo().getIpAddress();
        }
        if (wifiIp != 0) {
            // WifiInfo holds the address with its first byte lowest.
            ip = String.format(Locale.US, "%d.%d.%d.%d",
                    wifiIp & 0xff, (wifiIp >> 8) & 0xff, (wifiIp >> 16) & 0xff, (wifiIp >> 24) & 0xff);
        } else {
            try {
                for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                        if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                            ip = address.getHostAddress();
                            break;
                        }
                    }
                    if (ip != null) {
                        break;
                    }
                }
            } catch (Exception e) {
                ip = null;
            }
        }
        return "http://" + (ip == null ? "0.0.0.0" : ip) + ":" + DEFAULT_PORT + "/";
    }
}

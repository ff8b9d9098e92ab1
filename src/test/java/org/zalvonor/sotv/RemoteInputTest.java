package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** Remote input: the 我要三退 tab runs the input server; what a phone's browser sends lands in the focused field. */
public class RemoteInputTest extends AppCase {

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    private static HttpURLConnection open(String path) throws IOException {
        return (HttpURLConnection) new URL("http://127.0.0.1:9978" + path).openConnection();
    }

    @Test
    public void theTabShowsTheServersAddressAndPhoneTextLandsInTheFocusedField() throws Exception {
        // the device's Wi-Fi address: 127.0.0.1, the one fixed address tests may use
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        FormTest.openForm(this);
        String url = "http://127.0.0.1:9978/";
        assertEquals("手机快捷输入，请用同一网络的手机浏览器打开：" + url, text("tvImeLink"));
        ImageView qr = (ImageView) host.view("ivQcImeLink");
        assertEquals(View.VISIBLE, qr.getVisibility());
        Bitmap b = ((BitmapDrawable) qr.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        assertEquals(url, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels)))).getText());
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new Scanner(in, "UTF-8").useDelimiter("\\A").next().contains("action=\"/text\""));
        }

        host.run("focus edtStTitle");
        host.run("phone 退出 \"声明\"");
        host.waitFor(300);
        assertEquals("退出 \"声明\"", text("edtStTitle"));
        assertEquals("only the focused field", "", text("edtStName"));
        host.run("phone-key 65536");
        host.waitFor(300);
        assertEquals("", text("edtStTitle"));
    }

    /** Sends a key as the phone's page does, with the given action. */
    private void key(int code, int action) throws Exception {
        HttpURLConnection c = open("/key");
        c.setDoOutput(true);
        try (OutputStream os = c.getOutputStream()) {
            os.write(("code=" + code + "&action=" + action).getBytes("UTF-8"));
        }
        assertEquals(200, c.getResponseCode());
        host.waitFor(300);
    }

    @Test
    public void keysDeleteBeforeTheCursorAndDpadKeysAndKeyUpsAreIgnored() throws Exception {
        FormTest.openForm(this);
        host.run("focus edtStName");
        host.run("phone 张三丰");
        host.waitFor(300);
        key(67, 0);
        assertEquals("张三", text("edtStName"));
        key(67, 1);
        key(21, 0);
        key(66, 0);
        assertEquals("张三", text("edtStName"));
    }

    @Test
    public void theQueryCodeCanBeTypedOnThePhone() throws Exception {
        FormTest.openForm(this);
        host.run("click btnQuery");
        host.run("focus edtContent");
        host.run("phone 123");
        host.waitFor(300);
        assertEquals("123", text("edtContent"));
        host.run("click ok");
        waitFor("原因：查询号码不存在", 10000);
    }

    @Test
    public void closingTheAppStopsTheServer() throws Exception {
        FormTest.openForm(this);
        host.close();
        try {
            open("/").getResponseCode();
            fail("the input server still answers");
        } catch (IOException expected) {
        }
    }
}

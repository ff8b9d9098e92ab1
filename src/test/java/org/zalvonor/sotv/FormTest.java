/*
 * Exercises the 我要三退 tab through the host. A valid form is submitted, and the digit code it
 * returns is queried until the certificate image appears. Server refusals, the first missing field
 * and malformed codes must each show their message without leaving a progress dialog open, and 重填
 * must empty every field. openForm is shared with DialogUtilsTest and must run first in each test,
 * since it launches the app and waits for it to settle.
 */
package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 我要三退 tab: the form sent to the server, 重填, and the query of a code. */
public class FormTest extends AppCase {

    /** Starts the app, waits for its lists and closes the update offer, then opens the 我要三退 tab. */
    static void openForm(AppCase c) {
        c.host.launch();
        // The app has settled only when all three hold: the data toast has been seen, the update
        // offer has been declined and no dialog remains. The offer may come before or after the
        // toast, so each event is kept as a flag across polls.
        boolean loaded = false;
        boolean offered = false;
        long end = System.currentTimeMillis() + 20000;
        while (!(loaded && offered && c.host.dialog() == null)) {
            // The 20-second deadline turns a hang into a failure message that includes the screen.
            assertTrue("the app did not settle\n" + c.host.screen(), System.currentTimeMillis() < end);
            String screen = c.host.screen();
            loaded |= screen.contains("toast: 获取数据成功！");
            if (screen.contains("是否下载")) {
                c.host.click("cancel");
                offered = true;
            }
            c.host.waitFor(100);
        }
        ViewGroup tabs = (ViewGroup) c.host.view("tab_layout");
        // The tab is chosen by its label rather than its position in the bar.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if ("我要三退".contentEquals(((TextView) tabs.getChildAt(i)).getText())) {
                tabs.getChildAt(i).performClick();
            }
        }
        // The 查询 text marks the tab as open.
        c.waitFor("查询", 5000);
    }

    /**
     * Types into the four required fields in form order. edtStFrom is left untouched here, so only
     * the refill test fills it.
     */
    private void fill(String name, String title, String num, String content) throws Exception {
        host.run("type edtStName " + name);
        host.run("type edtStTitle " + title);
        host.run("type edtStNum " + num);
        host.run("type edtStContent " + content);
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /**
     * Opens the query dialog, sets the code directly with setText instead of typing it, and
     * confirms with OK. The code goes in exactly as given, spaces included.
     */
    private void query(String code) throws Exception {
        host.run("click btnQuery");
        ((EditText) host.view("edtContent")).setText(code);
        host.run("click ok");
    }

    /** The latest toast once it says text; fails after ms. */
    private void waitForToast(String text, long ms) {
        long end = System.currentTimeMillis() + ms;
        // The latest toast text is null until a toast has been shown, so null is checked before
        // contains.
        while (ShadowToast.getTextOfLatestToast() == null || !ShadowToast.getTextOfLatestToast().contains(text)) {
            assertTrue("no toast: " + text + ", latest: " + ShadowToast.getTextOfLatestToast(), System.currentTimeMillis() < end);
            host.waitFor(100);
        }
    }

    /**
     * True if any ProgressDialog shown so far is still showing. The tests use it to prove that
     * each path closes its progress dialog.
     */
    private static boolean progressShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) return true;
        }
        return false;
    }

    @Test
    public void submitShowsTheQueryCodeAndQueryingItShowsTheCertificate() throws Exception {
        openForm(this);
        assertTrue(host.screen().contains("[page file:///android_asset/td_bulletin.htm]"));
        // AssetManager.open throws if the asset is missing, so this proves the bulletin page the
        // screen names is packaged.
        host.activity().getAssets().open("td_bulletin.htm").close();
        // quotes and backslashes in the text must not break the JSON sent
        fill("张\"三\\", "声明", "3", "退出\n\"团队\"");
        host.run("click btnSubmit");
        waitFor("以下是查询密码", 10000);
        String code = text("tvStNumInfo");
        // The code shown must be digits only, the same rule the query dialog enforces.
        assertTrue(code, code.matches("\\d+"));
        host.run("click ok");
        // A successful submit leaves all four fields empty once the code dialog is closed.
        assertEquals("", text("edtStName") + text("edtStTitle") + text("edtStNum") + text("edtStContent"));

        query(code);
        long end = System.currentTimeMillis() + 10000;
        // The certificate dialog is recognised by its ivStzs view, which may take up to 10 seconds
        // to appear.
        while (host.dialog() == null || host.dialog().findViewById(R.id.ivStzs) == null) {
            assertTrue("no certificate\n" + host.screen(), System.currentTimeMillis() < end);
            host.waitFor(100);
        }
        assertTrue(host.screen(), host.screen().contains("三退证书"));
        Bitmap image = ((BitmapDrawable) ((ImageView) host.view("ivStzs")).getDrawable()).getBitmap();
        // The image must have been decoded into a bitmap with a real size.
        assertTrue(image.getWidth() > 0 && image.getHeight() > 0);
        assertFalse("progress left open", progressShown());
    }

    @Test
    public void refusalsShowTheServersReason() throws Exception {
        openForm(this);
        // A count of 0 fills the field, so it passes the local check, and the refusal with its
        // reason has to come back from the server.
        fill("张三", "声明", "0", "退出");
        host.run("click btnSubmit");
        waitForToast("提交三退信息失败，原因：人数须为正整数。", 10000);
        assertEquals("the form keeps what was typed", "张三", text("edtStName"));
        query("12345");
        // An unknown code gives the server's reason after the 查询失败 prefix, and the progress dialog
        // must be gone afterwards.
        waitFor("查询失败！ 原因：查询号码不存在。", 10000);
        assertFalse(progressShown());
    }

    @Test
    public void refillClearsTheForm() throws Exception {
        openForm(this);
        fill("张三", "声明", "3", "退出");
        host.run("type edtStFrom 北京");
        host.run("click btnRefill");
        assertEquals("", text("edtStName") + text("edtStFrom") + text("edtStTitle") + text("edtStNum") + text("edtStContent"));
        // After 重填, focus goes back to the name field, the first in the form.
        assertTrue(host.view("edtStName").isFocused());
    }

    @Test
    public void theFirstMissingFieldIsReportedAndNothingIsSent() throws Exception {
        openForm(this);
        // Each row gives name, title, count, content and the expected toast. The toast names the
        // first empty field in that order, whatever the later fields hold; for example, row two
        // has every field but the name filled and still reports the name.
        String[][] cases = {
                {"", "", "", "", "三退姓名还未输入！"},
                {"", "声明", "3", "退出", "三退姓名还未输入！"},
                {"张三", "", "", "", "三退标题还未输入！"},
                {"张三", "", "3", "退出", "三退标题还未输入！"},
                {"张三", "声明", "", "退出", "三退人数还未输入！"},
                {"张三", "声明", "3", "", "三退正文的内容还未输入！"},
        };
        for (String[] c : cases) {
            fill(c[0], c[1], c[2], c[3]);
            // Resetting first ensures the toast compared is the one this click produced.
            // String.valueOf turns "no toast" into "null", so that case fails with a readable
            // message.
            ShadowToast.reset();
            host.run("click btnSubmit");
            host.waitFor(300);
            assertEquals(String.join("|", c), c[4], String.valueOf(ShadowToast.getTextOfLatestToast()));
            // No dialog appears, which shows that nothing went to the server.
            assertNull(host.dialog());
        }
    }

    @Test
    public void theQueryCodeMustBeDigitsOnly() throws Exception {
        openForm(this);
        // An empty code and any non-digit, including an inner space, are refused locally with a
        // toast and no progress dialog.
        String[][] cases = {
                {"", "输入为空值！请从新输入。"},
                {"12a", "输入不符合要求，查询密码为纯数字序列！请从新输入。"},
                {"12 34", "输入不符合要求，查询密码为纯数字序列！请从新输入。"},
        };
        for (String[] c : cases) {
            ShadowToast.reset();
            query(c[0]);
            host.waitFor(300);
            assertEquals(c[0], c[1], String.valueOf(ShadowToast.getTextOfLatestToast()));
            assertFalse(c[0], progressShown());
        }
        // spaces around the digits are trimmed: the code goes to the server
        query(" 12345 ");
        waitFor("原因：查询号码不存在", 10000);
    }
}

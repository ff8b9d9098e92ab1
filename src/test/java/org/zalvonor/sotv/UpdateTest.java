package org.zalvonor.sotv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import unnamed.AppUtils;

/**
 * The update (job 9): the backend's update info is checked, a newer version is offered,
 * downloaded, checked by size and SHA-512 and offered for install through the FileProvider.
 * Cases change what the backend advertises in its update/info.properties (read per request).
 */
public class UpdateTest extends AppCase {
    static final File INFO = new File("stubs/backend-data/update/info.properties");
    static final File PACKAGE = new File("stubs/backend-data/update/SoTV.apk");
    static final String OFFER = "已有最新版程序（V1.2.2026121500";
    private byte[] info;

    @Before
    public void keepInfo() throws Exception {
        info = Files.readAllBytes(INFO.toPath());
    }

    @After
    public void restoreInfo() throws Exception {
        if (info != null) Files.write(INFO.toPath(), info);
    }

    /** The backend advertises value for key from now on (a later line wins). */
    void advertise(String key, String value) throws Exception {
        Files.write(INFO.toPath(), (new String(info, StandardCharsets.UTF_8) + "\n" + key + "=" + value + "\n")
                .getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndOfferedForInstallThroughTheFileProvider() throws Exception {
        host.launch();
        waitFor(OFFER, 20000);
        host.click("ok");
        waitFor("已经下载了最新版程序，是否安装？", 20000);
        File apk = new File(host.activity().getExternalFilesDir(null), "SoTV.apk");
        assertArrayEquals(Files.readAllBytes(PACKAGE.toPath()), Files.readAllBytes(apk.toPath()));
        host.click("ok");
        host.waitFor(100);
        Intent intent = host.lastIntent();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("application/vnd.android.package-archive", intent.getType());
        Uri uri = intent.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("org.zalvonor.sotv.fileProvider", uri.getAuthority());
        assertNotEquals(0, intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The provider resolves the uri to the downloaded package.
        try (Cursor c = host.activity().getContentResolver().query(uri, null, null, null, null)) {
            c.moveToFirst();
            assertEquals("SoTV.apk", c.getString(c.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(apk.length(), c.getLong(c.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    @Test
    public void downloadOfAnotherSizeIsRefused() throws Exception {
        advertise("size", String.valueOf(PACKAGE.length() + 1));
        assertDownloadRefused("下载出错！文件大小错误。");
    }

    @Test
    public void downloadWithAnotherHashIsRefused() throws Exception {
        StringBuilder sha = new StringBuilder();
        for (int i = 0; i < 128; i++) sha.append('A');
        advertise("sha512", sha.toString());
        assertDownloadRefused("下载出错！校验错误。");
    }

    private void assertDownloadRefused(String toast) {
        host.launch();
        waitFor(OFFER, 20000);
        waitFor("获取数据成功！", 20000); // the error toast is then the latest
        host.click("ok");
        String screen = waitFor(toast, 20000);
        assertFalse(screen, screen.contains("是否安装"));
    }

    /** Each check of the update info turns the offer down. */
    @Test
    public void infoOfAnotherAppIsNotOffered() throws Exception {
        assertNotOffered("appname", "OtherApp");
    }

    @Test
    public void sizeThatIsNotDigitsIsNotOffered() throws Exception {
        assertNotOffered("size", "36x");
    }

    @Test
    public void hashThatIsNotUpperCaseSha512HexIsNotOffered() throws Exception {
        StringBuilder sha = new StringBuilder();
        for (int i = 0; i < 128; i++) sha.append('a');
        assertNotOffered("sha512", sha.toString());
    }

    @Test
    public void versionOfAnotherFormatIsNotOffered() throws Exception {
        assertNotOffered("version", "1.2.20261215");
    }

    @Test
    public void olderVersionIsNotOffered() throws Exception {
        assertNotOffered("version", "1.2.2026010100");
    }

    private void assertNotOffered(String key, String value) throws Exception {
        advertise(key, value);
        host.launch();
        waitFor("获取数据成功！", 20000); // the update check has long been answered by then
        host.waitFor(1000);
        String screen = host.screen();
        assertFalse(screen, screen.contains("是否下载"));
    }

    /** With no live path the app waits for the update check; info it can't read counts as none. */
    @Test
    public void infoWithoutAVersionCountsAsNoneWhenNoPathIsFound() throws Exception {
        File paths = new File("stubs/backend-data/live-paths.txt");
        byte[] kept = Files.readAllBytes(paths.toPath());
        Files.write(INFO.toPath(), "package=SoTV.apk\n".getBytes(StandardCharsets.UTF_8));
        Files.write(paths.toPath(), new byte[0]);
        try {
            host.launch();
            waitFor("没有找到可用通道！程序将退出。", 30000);
        } finally {
            Files.write(paths.toPath(), kept);
        }
    }

    @Test
    public void remoteVersionMustBeNewerNumberByNumber() {
        assertTrue(AppUtils.isNewerVersion("1.2.2026080100", "1.2.2026121500"));
        assertTrue(AppUtils.isNewerVersion("1.9.2026080100", "1.10.2026010100"));
        assertFalse(AppUtils.isNewerVersion("1.2.2026080100", "1.2.2026080100"));
        assertFalse(AppUtils.isNewerVersion("1.2.2026080100", "1.1.2026121500"));
    }
}

package org.zalvonor.sotv;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest extends AppCase {
    @Test
    public void startShowsTabsAndLiveGuideOnceAPathIsFound() {
        host.launch();
        String screen = waitFor("00:00 新闻联播", 20000);
        for (String tab : new String[]{"新唐人直播", "真相视频", "真相音频", "三退保平安", "我要三退", "程序简介"}) {
            assertTrue(tab, screen.contains(tab));
        }
    }
}

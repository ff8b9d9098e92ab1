package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;

public class AudioTest extends MediaCase {
    @Test
    public void anAudioItemOpensThePlayerAsAudio() {
        openTab(2);
        waitFor("示例广播 第1-2讲 第1讲", 5000);
        waitFor("示例广播 第1-2讲 第2讲", 1000);
        waitFor("示例朗读 全文", 1000);

        host.key(KeyEvent.KEYCODE_DPAD_DOWN);           // from the tab to the item below it, the second
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = host.lastIntent();
        assertEquals(1, intent.getIntExtra("MediaType", -1));
        assertEquals("示例广播 第1-2讲 第2讲", intent.getStringExtra("MediaTitle"));
        assertEquals("/media/a2", intent.getStringExtra("MediaUrl"));
        waitUntilPlaying();
    }
}

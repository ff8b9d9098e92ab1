package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import java.util.Deque;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.zalvonor.sotv.Activity.MediaPlayerActivity;

public class VideoTest extends MediaCase {

    /** Centre pixel of the thumbnail of the grid item at position. */
    private int thumbnailColour(RecyclerView grid, int position) {
        ImageView image = grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
        Bitmap b = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void categoriesScrollTheThumbnailGridAndAVideoPlays() {
        openTab(1);
        String screen = waitFor("示例专题 第1集 第1集", 5000);
        for (String category : new String[]{"专题", "纪录片", "访谈", "其他"}) {
            assertTrue(category, screen.contains("   " + category + "\n"));
        }
        RecyclerView grid = (RecyclerView) host.view("list");
        // Thumbnails come from the backend: t1 is red, t2 green (the placeholder is neither).
        waitUntil("thumbnails", 5000, () -> {
            int first = thumbnailColour(grid, 0), second = thumbnailColour(grid, 1);
            return Color.red(first) > 2 * Color.green(first) && Color.green(second) > 2 * Color.red(second);
        });

        host.key(KeyEvent.KEYCODE_DPAD_DOWN);           // into the categories, on 专题
        for (int i = 0; i < 3; i++) host.key(KeyEvent.KEYCODE_DPAD_DOWN);   // 纪录片, 访谈, 其他
        waitUntil("grid scrolled to 其他 (item 15)", 5000, () -> {
            RecyclerView.ViewHolder h = grid.findViewHolderForAdapterPosition(15);
            return grid.findViewHolderForAdapterPosition(0) == null && h != null
                    && h.itemView.getTop() >= 0 && h.itemView.getBottom() <= grid.getHeight();
        });
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);          // the category's first video
        host.waitFor(500);
        View focused = host.activity().getWindow().getDecorView().findFocus();
        assertEquals(15, grid.getChildAdapterPosition(grid.findContainingItemView(focused)));

        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        Intent intent = host.lastIntent();
        assertEquals(MediaPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(0, intent.getIntExtra("MediaType", -1));
        assertEquals("未分类短片", intent.getStringExtra("MediaTitle"));
        assertEquals("/media/v1", intent.getStringExtra("MediaUrl"));
        waitUntilPlaying();
    }

    /** A player stopped before its path is found reachable prepares nothing, and plays on return. */
    @Test
    public void aPlayerStoppedWhileItsPathIsCheckedPlaysOnReturn() {
        openTab(1);
        waitFor("示例专题 第1集 第1集", 5000);
        host.key(KeyEvent.KEYCODE_DPAD_DOWN);
        host.key(KeyEvent.KEYCODE_DPAD_RIGHT);
        host.key(KeyEvent.KEYCODE_DPAD_CENTER);
        ActivityController<?> player = ((Deque<ActivityController<?>>) ReflectionHelpers.getField(host, "activities")).peek();
        player.pause().stop();
        host.waitFor(2500); // the reachability timer has ticked
        player.restart().resume();
        waitUntilPlaying();
    }
}

package org.zalvonor.sotv;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Bean.BeanMediaListItem;
import org.zalvonor.sotv.Data.NamedCount;

/** MainActivity.parseMediaData on the backend's media list (stubs/backend-data/media.json). */
public class MediaDataTest extends AppCase {

    private void loadMediaList() {
        host.launch();
        waitFor("获取数据成功", 20000);
    }

    /** keyword, "*" on a section's head item, name, subtitle, URLs and image of each item. */
    private static List<String> render(List<BeanMediaListItem> items) {
        List<String> out = new ArrayList<>();
        for (BeanMediaListItem i : items) {
            out.add(i.getKeyWord() + (i.isShowCategory() ? " *" : " ") + i.getName() + "|" + i.getLstTitle()
                    + "|" + i.getLstUrl() + "|" + i.getImageUrl());
        }
        return out;
    }

    @Test
    public void entriesGroupByKeywordWithAudioApartAndOtherLast() {
        loadMediaList();
        StringBuilder sections = new StringBuilder();
        for (NamedCount s : MainActivity.mediaSections) sections.append(s.getName()).append('@').append(s.getCount()).append(' ');
        // 专题 gathers its two entries though 纪录片 comes between; "" and "Array" join 其他, which
        // comes last though its first entry is the list's second; entries without URLs, or without
        // their field, add nothing.
        assertEquals("专题@0 纪录片@9 访谈@12 其他@15 ", sections.toString());
        assertEquals(17, MainActivity.videoItems.size());
        assertEquals("[音频 示例广播 第1-2讲|[第1讲]|[/media/a1]|/thumbs/t2.png, "
                + "音频 示例广播 第1-2讲|[第2讲]|[/media/a2]|/thumbs/t2.png, "
                + "音频 示例朗读|[全文]|[/files/a2.mp3]|/thumbs/t3.png]", render(MainActivity.audioItems).toString());
    }

    @Test
    public void eachUrlIsAnItemWithItsSubtitleAndEachSectionHasOneHead() {
        loadMediaList();
        List<String> v = render(MainActivity.videoItems);
        assertEquals("专题 *示例专题 第1集|[第1集]|[/media/v1]|/thumbs/t1.png", v.get(0));
        assertEquals("专题 示例专题 第2-9集|[第2集]|[/media/v2]|/thumbs/t2.png", v.get(1));
        assertEquals("专题 示例专题 第2-9集|[第9集]|[/media/v3]|/thumbs/t2.png", v.get(8));
        // Three URLs, two subtitles: the third item's subtitle is empty. The image path is tidied.
        assertEquals("纪录片 *示例纪录片 上下集|[上集]|[/media/v3]|/thumbs/t3.png", v.get(9));
        assertEquals("纪录片 示例纪录片 上下集|[下集]|[/media/v1]|/thumbs/t3.png", v.get(10));
        assertEquals("纪录片 示例纪录片 上下集|[]|[/media/v2]|/thumbs/t3.png", v.get(11));
        // The head goes to the first entry that has URLs; the URL is tidied.
        assertEquals("访谈 *示例访谈|[]|[/files/v2.mp4]|/thumbs/t4.png", v.get(12));
        assertEquals("访谈 示例访谈（已下线）|[下线通告]|[/media/v4]|/thumbs/t4.png", v.get(13));
        assertEquals("其他 *未分类短片|[]|[/media/v1]|/thumbs/t1.png", v.get(15));
        assertEquals("其他 未分类讲座|[全一讲]|[/media/v3]|/thumbs/t3.png", v.get(16));
        int heads = 0;
        for (String item : v) if (item.contains(" *")) heads++;
        assertEquals(4, heads);
    }
}

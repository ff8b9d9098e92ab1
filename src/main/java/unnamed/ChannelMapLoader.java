package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.zalvonor.sotv.Data.ProgramItem;
import org.zalvonor.sotv.Data.ProgramList;

/**
 * Reads the live channels' program data from a channel path (base URL): the guide of every channel
 * (GET base/guide, JSON {key: [{time, title}]}), one channel's schedule (GET base/schedule?channel=,
 * JSON {content: [{time, title}]}) and the play path of a channel source (GET base/play?id=).
 */
public class ChannelMapLoader {
    private static final int TIMEOUT_MS = 10000;

    /**
     * Guide map: channel key to its lines "HH:mm title", one a line. channel "" asks for every
     * channel, otherwise for that key only. Empty when url is empty or nothing could be read.
     */
    public static HashMap<String, String> load(String url, String channel) {
        HashMap<String, String> map = new HashMap<>();
        if (url == null || url.isEmpty()) return map;
        try {
            String query = channel == null || channel.isEmpty() ? "" : "?channel=" + URLEncoder.encode(channel, "UTF-8");
            String body = HttpHelper.fetchPageText(url + "/guide" + query, true, TIMEOUT_MS);
            if (body.isEmpty()) return map;
            Map<String, List<ProgramItem>> guide = new Gson().fromJson(body,
                    new TypeToken<Map<String, List<ProgramItem>>>() { }.getType());
            if (guide == null) return map;
            for (Map.Entry<String, List<ProgramItem>> e : guide.entrySet()) {
                if (e.getValue() == null) continue;
                StringBuilder lines = new StringBuilder();
                for (ProgramItem item : e.getValue()) {
                    if (lines.length() > 0) lines.append('\n');
                    lines.append(item.time).append(' ').append(item.title);
                }
                map.put(e.getKey(), lines.toString());
            }
        } catch (Exception e) {
            map.clear();
        }
        return map;
    }

    /**
     * The schedule of the channel named channelName, or null when baseUrl is empty or the answer
     * has no content.
     */
    public static ProgramList loadSchedule(String baseUrl, String channelName) {
        if (baseUrl == null || baseUrl.isEmpty()) return null;
        try {
            String body = HttpHelper.fetchPageText(baseUrl + "/schedule?channel="
                    + URLEncoder.encode(channelName, "UTF-8"), true, TIMEOUT_MS);
            ProgramList list = new Gson().fromJson(body, ProgramList.class);
            return list == null || list.getContent() == null ? null : list;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The play path (relative to baseUrl) of the channel source sourceId, or "".
     */
    public static String fetchPlayUrl(String baseUrl, String sourceId) {
        try {
            return HttpHelper.fetchPageText(baseUrl + "/play?id=" + URLEncoder.encode(sourceId, "UTF-8"), true, TIMEOUT_MS).trim();
        } catch (Exception e) {
            return "";
        }
    }
}

/*
 * Holds the list of programmes read from the server. Each ListBean gives a keyword, title, image
 * and lists of video and subtitle strings, and only the keyword can be changed after parsing,
 * through setKeyword.
 */
package org.zalvonor.sotv.Bean;

import java.util.List;

/**
 * 真相音视频节目数据（解密后的 JSON，由 Gson 解析）
 */
public class BeanZxMedia {
    /**
     * Null when the JSON has no list.
     */
    private List<ListBean> list;

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {
        private String keyword;
        private String title;
        private List<String> video;
        private List<String> subtitle;
        private String image;

        public String getKeyword() {
            return keyword;
        }

        public void setKeyword(String keyword) {
            this.keyword = keyword;
        }

        public String getTitle() {
            return title;
        }

        public List<String> getVideo() {
            return video;
        }

        public List<String> getSubtitle() {
            return subtitle;
        }

        public String getImage() {
            return image;
        }
    }
}

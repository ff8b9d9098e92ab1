/*
 * Holds one channel entry: category, type, URL, index and a numeric source type, with a selected
 * flag that starts false. Entries are built directly or through parse, which takes the source type
 * as text. hasNoUrl and the source type checks let callers filter entries.
 */
package org.zalvonor.sotv.Data;

import java.util.Locale;

import unnamed.AppUtils;

public class ChannelEntry {
    private int category = 0;
    private int type = 0;
    private String url = "";
    private int index = 0;
    private boolean selected = false;
    private int sourceType = 0;

    public ChannelEntry() {
    }

    public ChannelEntry(int category, int type, String url, int index) {
        // Entries built without a source type get 0, which neither isSourceTypeOne nor
        // isSourceTypeTwo matches.
        this(category, type, url, index, 0);
    }

    public ChannelEntry(int category, int type, String url, int index, int sourceType) {
        this.category = category;
        this.type = type;
        this.url = url;
        this.index = index;
        this.sourceType = sourceType;
    }

    public static ChannelEntry parse(int category, int type, String url, int index, String sourceType){
        int value = 0;
        // Any parse failure, such as null or "abc", leaves the source type at 0; "2" gives 2.
        try{
            value = Integer.parseInt(sourceType);
        }catch(Exception e){}
        return new ChannelEntry(category, type, url, index, value);
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(), "category=%d, type=%d, index=%d, url=%s", category, type, index, url);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean hasNoUrl() {
        // True when the URL is empty as stored or becomes empty after AppUtils.cleanUrl.
        return url.isEmpty() || (AppUtils.cleanUrl(url)).isEmpty();
    }

    public String getUrl() {
        return url;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCategory() {
        return category;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    public String getIndexText(){
        // Zero-pads to five digits, so index 42 gives "00042".
        return String.format(Locale.getDefault(), "%05d", index);
    }

    public boolean isSelected() {
        return selected;
    }

    public int getSourceType() {
        return sourceType;
    }

    public boolean isSourceTypeOne() {
        return sourceType == 1;
    }
    public boolean isSourceTypeTwo() {
        return sourceType == 2;
    }
}

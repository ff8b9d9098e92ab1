/*
 * Mutable holder for one media entry: a type code, keyword, name, lists of URLs and titles, an
 * image address and a flag for showing the category label. The constructor sets everything except
 * itemCount. Getters return the stored list references, so changes made through them show in this
 * object.
 */
package org.zalvonor.sotv.Bean;

import java.util.List;

public class BeanMediaListItem {
    private int type;
    private String KeyWord;
    private String Name;
    private List<String> lstUrl;
    private List<String> lstTitle;
    private String ImageUrl;
    private boolean showCategory;
    /**
     * Starts at 6 and changes only through setItemCount; the constructor leaves it alone.
     */
    private int itemCount = 6;

    /**
     * Lists are stored as given, not copied, and null values pass through unchecked.
     */
    public BeanMediaListItem(int _type, String _KeyWord, String _Name, List<String> _lstUrl, List<String> _lstTitle, String _ImageUrl, boolean _showCategory) {
        type = _type;
        KeyWord = _KeyWord;
        Name = _Name;
        ImageUrl = _ImageUrl;
        lstUrl = _lstUrl;
        lstTitle = _lstTitle;
        showCategory = _showCategory;
    }

    public String getImageUrl() {
        return ImageUrl;
    }

    public int getItemCount() {
        return itemCount;
    }

    public String getKeyWord() {
        return KeyWord;
    }

    /**
     * The grid adapters read element 0 of this list, so it must hold at least one title for them.
     */
    public List<String> getLstTitle() {
        return lstTitle;
    }

    public List<String> getLstUrl() {
        return lstUrl;
    }

    public String getName() {
        return Name;
    }

    public int getType() {
        return type;
    }

    public boolean isShowCategory() {
        return showCategory;
    }

    public void setImageUrl(String imageUrl) {
        ImageUrl = imageUrl;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setKeyWord(String keyWord) {
        KeyWord = keyWord;
    }

    public void setLstTitle(List<String> lstTitle) {
        this.lstTitle = lstTitle;
    }

    public void setLstUrl(List<String> lstUrl) {
        this.lstUrl = lstUrl;
    }

    public void setName(String name) {
        Name = name;
    }

    public void setShowCategory(boolean showCategory) {
        this.showCategory = showCategory;
    }

    public void setType(int type) {
        this.type = type;
    }
}

/*
 * Gson fills content from the JSON content array; it stays null when that key is absent.
 */
package org.zalvonor.sotv.Data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ProgramList {

    @SerializedName("content")
    private List<ProgramItem> content;

    public List<ProgramItem> getContent() {
        return content;
    }

}

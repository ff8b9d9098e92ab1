/*
 * Gson target for one programme entry, mapping the JSON keys time and title.
 */
package org.zalvonor.sotv.Data;

import com.google.gson.annotations.SerializedName;

public class ProgramItem {

    @SerializedName("time")
    public String time;

    @SerializedName("title")
    public String title;

}

/*
 * Carries an episode's title and content between Android components as a Parcelable, writing both
 * strings in writeToParcel and reading them back through CREATOR.
 */
package org.zalvonor.sotv.Data;

import android.os.Parcel;
import android.os.Parcelable;

public class BeanEpisode implements Parcelable {
    String title = "";
    String content = "";


    /**
     * Reads title then content, the same order writeToParcel writes them; reversing either side
     * would swap the two fields.
     */
    protected BeanEpisode(Parcel in) {
        title = in.readString();
        content = in.readString();
    }

    public BeanEpisode(){}


    @Override
    public int describeContents() {
        // Zero, since only strings are written and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
    }

    public static final Creator<BeanEpisode> CREATOR = new Creator<BeanEpisode>() {
        @Override
        public BeanEpisode createFromParcel(Parcel in) {
            return new BeanEpisode(in);
        }

        @Override
        public BeanEpisode[] newArray(int size) {
            return new BeanEpisode[size];
        }
    };

    public String getTitle() {
        return title;
    }
}

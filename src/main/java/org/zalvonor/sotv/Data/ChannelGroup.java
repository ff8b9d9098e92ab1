/*
 * A named channel group holding its sources, each a source index and a checksum string;
 * getResolutionFlags turns those indexes into three slot flags.
 */
package org.zalvonor.sotv.Data;

import java.util.List;

public class ChannelGroup {
    String name;
    List<ChannelSource> items;

    public ChannelGroup(){}

    public ChannelGroup(String name, List<ChannelSource> items) {
        this.name = name;
        this.items = items;
    }

    public String getName() {
        return name;
    }

    public List<ChannelSource> getItems() {
        return items;
    }

    public boolean[] getResolutionFlags() {
        // Null for a missing, empty or over-three list; otherwise each source sets the slot at its
        // index, so indexes 1 and 2 give false, true, true.
        if(items == null || items.size() == 0 || items.size() > 3)
            return null;

        boolean[] flags = new boolean[3];
        for(ChannelSource cs : items) {
            flags[cs.index] = true;
        }
        return flags;
    }

    public static class ChannelSource {
        private int index;
        private String checksum;

        public ChannelSource(int index, String checksum) {
            this.index = index;
            this.checksum = checksum;
        }

        public int getIndex() {
            return index;
        }

        public String getChecksum() {
            return checksum;
        }
    }
}

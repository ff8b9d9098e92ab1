/*
 * Pairs a name with a count; both are fixed at construction, as there are no setters.
 */
package org.zalvonor.sotv.Data;

public class NamedCount {
    private String name;
    private int count;

    public NamedCount(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }
}

/* Stand-in for Baidu's location SDK, which no registry here serves: only what this app calls. */
package com.baidu.location;

public class Poi {
    private String name;
    private String tags;

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }
}

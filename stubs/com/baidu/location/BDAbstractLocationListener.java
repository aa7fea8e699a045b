/* Stand-in for Baidu's location SDK, which no registry here serves: only what this app calls. */
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}

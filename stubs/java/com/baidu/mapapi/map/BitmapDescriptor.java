/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor: a marker icon, named by its drawable
 * resource; MapView decodes it when it draws. Once recycled it is no longer drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

    final int resourceId;
    boolean recycled;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public void recycle() {
        recycled = true;
    }
}

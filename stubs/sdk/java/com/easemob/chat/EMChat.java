// Stand-in for the Easemob chat SDK.
package com.easemob.chat;

public class EMChat {
    private static final EMChat INSTANCE = new EMChat();

    public static EMChat getInstance() { return INSTANCE; }

    /** Nothing is held back here: events reach the listeners from the start. */
    public void setAppInited() {
    }
}

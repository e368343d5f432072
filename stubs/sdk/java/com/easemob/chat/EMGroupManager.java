// Stand-in for the Easemob chat SDK.
package com.easemob.chat;

public class EMGroupManager {
    private static final EMGroupManager INSTANCE = new EMGroupManager();

    public static EMGroupManager getInstance() { return INSTANCE; }

    /** The stand-in has no groups, so there is nothing to load. */
    public void loadAllGroups() {
    }
}

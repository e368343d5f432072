// Stand-in for the Umeng update SDK.
package com.umeng.update;

public interface UmengUpdateListener {
    /** updateStatus 1 = no update. */
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}

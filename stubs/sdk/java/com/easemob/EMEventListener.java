// Stand-in for the Easemob chat SDK.
package com.easemob;

public interface EMEventListener {
    void onEvent(EMNotifierEvent event);
}

// Stand-in for CheckVersionLib v2's force-update callback: told when the update dialog closes
// without the update being taken.
package com.allenliu.versionchecklib.v2.callback;

public interface ForceUpdateListener {
    void onShouldForceUpdate();
}

// Stand-in for the Adjust SDK's attribution listener (not available outside Android builds).
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}

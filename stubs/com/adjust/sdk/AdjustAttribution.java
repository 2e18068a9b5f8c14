// Stand-in for the Adjust SDK's attribution (not available outside Android builds): attributions
// come from the Adjust servers, so none is ever made here.
package com.adjust.sdk;

public final class AdjustAttribution {

    private AdjustAttribution() {
    }
}

// Stand-in for Play services' OnFailureListener (not available outside Android builds).
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}

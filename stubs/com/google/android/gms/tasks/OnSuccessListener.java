// Stand-in for Play services' OnSuccessListener (not available outside Android builds).
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}

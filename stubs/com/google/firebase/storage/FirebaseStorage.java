// Stand-in for Firebase Cloud Storage (not available outside Android builds): gs://bucket/path
// references are read from a local folder, given by the system property "firebase.storage.dir", as
// <folder>/<bucket>/<path>.
package com.google.firebase.storage;

import android.net.Uri;

public final class FirebaseStorage {

    public static final String DIR_PROPERTY = "firebase.storage.dir";

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReferenceFromUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"gs".equals(uri.getScheme()) || uri.getAuthority() == null) {
            throw new IllegalArgumentException("Not a gs://bucket/path URL: " + url);
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        return new StorageReference(uri.getAuthority(), path);
    }
}

// Stand-in for Firebase Cloud Storage's StorageReference (not available outside Android builds): a
// bucket and path whose bytes are read from the local folder that FirebaseStorage names.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

public final class StorageReference {

    private final String bucket;
    private final String path;

    StorageReference(String bucket, String path) {
        this.bucket = bucket;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(bucket, path.replaceAll("/+$", "") + "/" + name.replaceAll("^/+", ""));
    }

    /** Reads the whole file; fails when it is missing or longer than maxBytes. */
    public Task<byte[]> getBytes(long maxBytes) {
        try {
            String dir = System.getProperty(FirebaseStorage.DIR_PROPERTY);
            if (dir == null || dir.isEmpty()) {
                throw new IllegalStateException("No storage folder: set the system property " + FirebaseStorage.DIR_PROPERTY);
            }
            File file = new File(new File(dir, bucket), path);
            if (!file.isFile()) {
                // A missing object fails with FileNotFoundException here, whereas Firebase fails
                // the task with a StorageException for an absent object.
                throw new FileNotFoundException("No object at gs://" + bucket + path);
            }
            if (file.length() > maxBytes) {
                throw new IOException("Object gs://" + bucket + path + " is larger than " + maxBytes + " bytes");
            }
            return Task.forResult(Files.readAllBytes(file.toPath()));
        } catch (Exception e) {
            return Task.forException(e);
        }
    }
}

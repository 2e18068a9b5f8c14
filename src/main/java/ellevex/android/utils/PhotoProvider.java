/*
 * A ContentProvider whose data operations do nothing: query, getType and insert return null, and
 * update and delete report zero rows. Its companion builds file-scheme URIs that carry the
 * provider's authority.
 */
package ellevex.android.utils;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.io.File;

public final class PhotoProvider extends ContentProvider {
    public static final ProviderCompanion Companion = new ProviderCompanion();

    @Override
    public boolean onCreate() {
        // Returning true reports a successful start; the provider keeps no state to set up.
        return true;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    public static final class ProviderCompanion {
        private ProviderCompanion() {
        }

        public final Uri getUriForFile(File file) {
            Uri uri = Uri.fromFile(file);
            Uri.Builder builder = new Uri.Builder();
            builder.authority("ellevex.android.photoprovider");
            builder.scheme("file");
            builder.path(uri.getPath());
            builder.query(uri.getQuery());
            builder.fragment(uri.getFragment());
            return builder.build();
        }
    }
}

/*
 * Stand-in for the device's image store (Android's media provider behind MediaStore's "media"
 * authority), which the host here does not have. Each picture is a file in the app's files
 * folder; its row (_id, display name, MIME type, date added, pending flag) is kept in memory, and
 * like the real store it owns the dates: date_modified is the file's. It answers the query,
 * insert, update, delete and openFile calls that the gallery, Glide and
 * MediaStore.Images.Media.insertImage make. The start and the tests register it.
 */
package stubs.mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

public class ImageStoreProvider extends ContentProvider {
    private static final String[] COLUMNS = {Media._ID, Media.DISPLAY_NAME, Media.MIME_TYPE,
            Media.DATE_ADDED, Media.DATE_MODIFIED};
    private final TreeMap<Long, ContentValues> rows = new TreeMap<>();
    private File folder;

    @Override
    public boolean onCreate() {
        folder = new File(getContext().getFilesDir(), "image-store");
        return folder.mkdirs() || folder.isDirectory();
    }

    /**
     * Rows of the whole store, or of one picture for an item Uri, pending ones left out. The
     * sort order is one column with ASC or DESC; equal values keep _id order in that direction.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (selection != null && !selection.isEmpty()) {
            throw new UnsupportedOperationException("selection: " + selection);
        }
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues row : rows.values()) {
            long id = row.getAsLong(Media._ID);
            if (!row.containsKey(Media.IS_PENDING) && (isDirectory(uri) || id == ContentUris.parseId(uri))) {
                ContentValues shown = new ContentValues(row);
                shown.put(Media.DATE_MODIFIED, pictureFile(id).lastModified() / 1000);
                found.add(shown);
            }
        }
        if (sortOrder != null && !sortOrder.isEmpty()) {
            String[] order = sortOrder.trim().split("\\s+");
            Comparator<ContentValues> comparator = Comparator.comparing((ContentValues row) -> row.getAsLong(order[0]))
                    .thenComparing(row -> row.getAsLong(Media._ID));
            found.sort(order.length > 1 && order[1].equalsIgnoreCase("DESC") ? comparator.reversed() : comparator);
        }
        MatrixCursor cursor = new MatrixCursor(projection != null ? projection : COLUMNS);
        for (ContentValues row : found) {
            MatrixCursor.RowBuilder builder = cursor.newRow();
            for (String column : cursor.getColumnNames()) {
                builder.add(row.get(column));
            }
        }
        cursor.setNotificationUri(getContext().getContentResolver(), Media.EXTERNAL_CONTENT_URI);
        return cursor;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long id = rows.isEmpty() ? 1 : rows.lastKey() + 1;
        ContentValues row = new ContentValues();
        row.put(Media.MIME_TYPE, "image/jpeg");
        row.putAll(values);
        row.put(Media._ID, id);
        row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        setPending(row);
        rows.put(id, row);
        Uri item = ContentUris.withAppendedId(Media.EXTERNAL_CONTENT_URI, id);
        getContext().getContentResolver().notifyChange(item, null);
        return item;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        ContentValues row = rows.get(ContentUris.parseId(uri));
        if (row == null) {
            return 0;
        }
        row.putAll(values);
        setPending(row);
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        long id = ContentUris.parseId(uri);
        if (rows.remove(id) == null) {
            return 0;
        }
        pictureFile(id).delete();
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public synchronized String getType(Uri uri) {
        if (isDirectory(uri)) {
            return Media.CONTENT_TYPE;
        }
        ContentValues row = rows.get(ContentUris.parseId(uri));
        return row == null ? null : row.getAsString(Media.MIME_TYPE);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        long id = ContentUris.parseId(uri);
        synchronized (this) {
            if (!rows.containsKey(id)) {
                throw new FileNotFoundException("No picture " + uri);
            }
        }
        return ParcelFileDescriptor.open(pictureFile(id), ParcelFileDescriptor.parseMode(mode));
    }

    private File pictureFile(long id) {
        return new File(folder, String.valueOf(id));
    }

    private static boolean isDirectory(Uri uri) {
        return Media.EXTERNAL_CONTENT_URI.equals(uri);
    }

    /**
     * A row marked pending (is_pending 1) is hidden until an update clears the mark.
     */
    private static void setPending(ContentValues row) {
        Integer pending = row.getAsInteger(Media.IS_PENDING);
        row.remove(Media.IS_PENDING);
        if (pending != null && pending != 0) {
            row.put(Media.IS_PENDING, 1);
        }
    }
}

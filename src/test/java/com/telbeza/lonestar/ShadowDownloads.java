package com.telbeza.lonestar;

import android.app.DownloadManager;
import android.database.Cursor;
import android.database.CursorWrapper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDownloadManager;

/**
 * Robolectric's DownloadManager answers the byte counts of a download only through getLong; a
 * device's cursor answers getInt on them too, as the app reads them.
 */
@Implements(DownloadManager.class)
public class ShadowDownloads extends ShadowDownloadManager {

    // The app polls a download on a thread that outlives its test, and each test numbers its downloads
    // from 0 again: a download manager answers only about the downloads it enqueued itself.
    private final java.util.Set<DownloadManager.Request> enqueued = new java.util.HashSet<>();

    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request) {
        enqueued.add(request);
        return super.enqueue(request);
    }

    @Implementation
    @Override
    protected Cursor query(DownloadManager.Query query) {
        for (long id : ((ShadowQuery) org.robolectric.shadow.api.Shadow.extract(query)).getIds()) {
            // A download that this instance did not enqueue, such as one with the same id from an
            // earlier test, answers with an empty cursor. The poller then finds no row instead of
            // another test's state.
            if (!enqueued.contains(getRequest(id))) {
                return new android.database.MatrixCursor(new String[] {DownloadManager.COLUMN_ID});
            }
        }
        return new CursorWrapper(super.query(query)) {
            @Override
            public int getInt(int column) {
                // Status is read as stored. The other columns, such as the byte counts, are
                // narrowed from getLong, so a count above Integer.MAX_VALUE wraps.
                return column == getColumnIndex(DownloadManager.COLUMN_STATUS) ? super.getInt(column) : (int) getLong(column);
            }
        };
    }
}

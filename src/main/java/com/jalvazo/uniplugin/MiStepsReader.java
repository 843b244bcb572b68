package com.jalvazo.uniplugin;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.jalvazo.uniplugin.model.MiStep;

import java.util.LinkedList;

/**
 * Reads the step segments of the MIUI step provider.
 */
public class MiStepsReader extends StepsReader {
    private static final Uri STEPS_URI = Uri.parse("content://com.miui.providers.steps/item");
    private static final String[] PROJECTION = {"_id", "_begin_time", "_end_time", "_mode", "_steps"};
    private final ContentResolver resolver;

    public MiStepsReader(ContentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * Returns the segments that begin in [start, end), in ascending begin time.
     */
    public LinkedList<MiStep> getSteps(long start, long end) {
        LinkedList<MiStep> steps = new LinkedList<>();
        Cursor cursor = resolver.query(STEPS_URI, PROJECTION, "_begin_time >= ? AND _begin_time < ?",
                new String[]{String.valueOf(start), String.valueOf(end)}, "_begin_time ASC");
        if (cursor == null) {
            return steps;
        }
        try {
            while (cursor.moveToNext()) {
                steps.add(new MiStep(cursor.getLong(1), cursor.getInt(4)));
            }
        } finally {
            cursor.close();
        }
        return steps;
    }

    /**
     * Asks for ACTIVITY_RECOGNITION; the answer comes back under request code 1.
     */
    public void requestPermissions(Context context) {
        permission(context, new String[]{Manifest.permission.ACTIVITY_RECOGNITION});
    }
}

package com.telbeza.lonestar;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Does the print service's part, which Robolectric has none of: a document handed to the
 * PrintManager is taken as a print job, which a test can read.
 */
@Implements(PrintManager.class)
public class ShadowPrinting {

    /**
     * Static, so names from every print call gather here until something clears the list.
     */
    static final List<String> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        jobs.add(name);
        // The adapter is never asked to lay out or write, and callers get no PrintJob.
        return null;
    }
}

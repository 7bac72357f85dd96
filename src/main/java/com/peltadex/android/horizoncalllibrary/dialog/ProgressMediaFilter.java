/*
 * Filename filter accepting names such as progress_media_7.spx. String.matches requires the whole
 * name to fit the pattern.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import java.io.File;
import java.io.FilenameFilter;

class ProgressMediaFilter implements FilenameFilter {
    final RecordClickListener owner;

    ProgressMediaFilter(RecordClickListener owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(File dir, String name) {
        return name.matches("progress_media_.*\\.spx");
    }
}

/*
 * Filename filter that accepts names matching greeting_*.spx: greeting_1.spx passes but
 * greeting.spx does not. The directory and the owner are not consulted.
 */
package com.peltadex.android.horizoncalllibrary.dialog;

import java.io.File;
import java.io.FilenameFilter;

class GreetingFileFilter implements FilenameFilter {
    final GreetingRecorder owner;

    GreetingFileFilter(final GreetingRecorder owner) {
        this.owner = owner;
    }

    @Override
    public boolean accept(final File file, final String filename) {
        return filename.matches("greeting_.*\\.spx");
    }
}

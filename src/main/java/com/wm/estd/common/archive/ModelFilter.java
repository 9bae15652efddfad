package com.wm.estd.common.archive;

import java.io.File;
import java.io.FilenameFilter;

/**
 * A FilenameFilter implementation which only accepts file paths that are not
 * directories (files) so that directories can be safely skipped when computing
 * the contents of an import/export directory.
 */

class ModelFilter implements FilenameFilter {

    /* Public Instance Methods */

    /**
     * Implementation of FilenameFilter.
     * Accept paths only if they are not directories.
     */
    public boolean accept(File parent, String file) {
        // The name is resolved against the parent directory, so the check applies to the listed
        // entry itself.
        File f = new File(parent,file);
        // Anything that is not a directory passes, including a path that no longer exists.
        return !f.isDirectory();
    }
}

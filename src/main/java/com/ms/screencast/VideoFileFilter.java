/*
 * Accepts only names ending in .mp4, case-sensitively; a.MP4 is rejected.
 */
package com.ms.screencast;

import java.io.File;
import java.io.FilenameFilter;

public class VideoFileFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        return name.endsWith(".mp4");
    }
}

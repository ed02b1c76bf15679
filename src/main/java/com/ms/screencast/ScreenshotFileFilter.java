/*
 * Matches image file names by suffix, case-sensitively: a.png passes, a.PNG and a.jpeg do not.
 */
package com.ms.screencast;

import java.io.File;
import java.io.FilenameFilter;

public class ScreenshotFileFilter implements FilenameFilter {

    public boolean accept(File dir, String name) {
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".bmp");
    }
}

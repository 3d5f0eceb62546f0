package com.apple.mrj;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Stand-in for Apple's MRJ toolkit class (absent from current JDKs), with the members
 * com.quanerio.util.MacUtils calls; only reached on macOS. The creator type is taken from the
 * file name's extension; the application for it is the one the working directory holds under
 * apps/ (the same table as the stand-in JNI library of NativeUtils).
 */
public class MRJFileUtils {
    /**
     * Uses the extension; real MRJ reads the creator code.
     */
    public static String getFileCreator(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase();
    }

    public static File findApplication(String creator) throws FileNotFoundException {
        if (creator.equals("txt") || creator.equals("rtf") || creator.equals("doc")) {
            return new File("apps/editor").getAbsoluteFile();
        }
        throw new FileNotFoundException("No application for " + creator);
    }
}

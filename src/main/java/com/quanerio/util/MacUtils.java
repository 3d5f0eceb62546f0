package com.quanerio.util;

import com.apple.mrj.MRJFileUtils;

import java.io.File;

public class MacUtils {

    public static void openDocument(String filePath) {
        try {
            File fileToOpen = new File(filePath);
            
            // Find the app which corresponds to the file's creator code
            File app = MRJFileUtils.findApplication(MRJFileUtils.getFileCreator(fileToOpen));
            
            // Call it in runtime's exec routine
            String command[] = new String[] {app.toString(),fileToOpen.toString()};
            // Passing an array keeps paths with spaces as single arguments; the launched process
            // is not waited on.
            Runtime.getRuntime().exec(command);
            } catch (Exception e) {
                // Any failure is only printed, so callers never learn the document did not open.
                e.printStackTrace();
            }
    }
    
    
}

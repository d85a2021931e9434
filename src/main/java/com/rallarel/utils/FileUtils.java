/*
 * Reads a whole file into a string decoded as UTF-8.
 */
package com.rallarel.utils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class FileUtils {

    /**
     * Reads the whole file as UTF-8 text.
     */
    public static String readText(File file) throws IOException {
        // The buffer is sized from the file's length cast to int; readFully throws EOFException if
        // fewer bytes can be read.
        byte[] data = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(data);
        } finally {
            // Closing in finally releases the stream even when readFully throws.
            in.close();
        }
        return new String(data, "UTF-8");
    }
}

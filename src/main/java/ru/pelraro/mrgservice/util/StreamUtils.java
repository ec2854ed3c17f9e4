/*
 * Copies an input stream to an output stream in fixed-size chunks until end of stream, then
 * flushes the output. Neither stream is closed here.
 */
package ru.pelraro.mrgservice.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

public class StreamUtils {
    public static void copy(InputStream is, OutputStream os) throws IOException {
        copy(is, os, 1024);
    }

    public static void copy(InputStream is, OutputStream os, int bufSize) throws IOException {
        BufferedCopier copier = new BufferedCopier(bufSize);
        // Keeps looping while read returns 0 or more; only -1, meaning end of stream, stops it.
        while (copier.copyChunk(is, os) >= 0) {
            // copy until the end of the stream
        }
        os.flush();
    }

    private static class BufferedCopier {
        private byte[] buffer;

        BufferedCopier(int bufSize) {
            // A negative bufSize throws NegativeArraySizeException here.
            buffer = new byte[bufSize];
        }

        int copyChunk(InputStream is, OutputStream os) throws IOException {
            Arrays.fill(buffer, (byte) 0);
            int read = is.read(buffer);
            if (read > 0) {
                os.write(buffer, 0, read);
            }
            return read;
        }
    }
}

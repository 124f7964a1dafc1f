/*
 * Reads a whole HTTP response body from a connection, decodes the bytes as UTF-8 and then
 * URL-decodes the text, through one lazily created shared instance.
 */
package com.solravik.net;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URLDecoder;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class ResponseReader {
    private static ResponseReader instance;

    private ResponseReader(){

    }

    public static ResponseReader getInstance(){
        if(instance == null){
            instance = new ResponseReader();
        }

        return instance;
    }

    /**
     * Reads the connection's stream byte by byte into a buffer that starts at 512 bytes and grows;
     * an IOException is rethrown unchecked rather than turned into null.
     */
    public String readResponse(BufferedInputStream ins,HttpURLConnection connection){
        try {
            BufferedInputStream bfs;
            bfs = new BufferedInputStream(connection.getInputStream());
            ByteArrayBuffer baf = new ByteArrayBuffer(512);
            int ch;
            while ((ch = bfs.read()) != -1) {
                baf.append((byte) ch);
            }
            bfs.close();
            String strResult = EncodingUtils.getString(baf.toByteArray(), "UTF-8");
            strResult = URLDecoder.decode(strResult, "UTF-8");

            return strResult;
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows a checked exception without declaring it on the caller.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Erasure makes the cast to T unchecked, so the original exception is thrown unchanged;
        // the return type only lets callers write throw.
        throw (T) t;
    }
}

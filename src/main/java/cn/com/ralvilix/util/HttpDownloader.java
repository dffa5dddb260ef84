/*
 * Fetches a URL over HTTP and writes the body either to a caller's stream or to a byte array. An
 * optional ProgressDialog, given to the constructor, is updated with the running byte count. Both
 * methods fail with IOException when the response code is not 200, and they disconnect in finally
 * blocks whether they succeed or fail.
 */
package cn.com.ralvilix.util;

import android.app.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public final class HttpDownloader {
    /**
     * When this is null, downloads run without any progress updates.
     */
    private final ProgressDialog progressDialog;

    public HttpDownloader() {
        this.progressDialog = null;
    }

    public HttpDownloader(ProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    /**
     * The output stream is closed only after a full successful copy. On a non-200 response or a
     * read error it stays open, and the caller must close it.
     */
    public final void downloadTo(String url, OutputStream outputStream) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.connect();
        try {
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP response message is not 200 OK.");
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            byte[] buffer = new byte[8192];
            if (this.progressDialog != null) {
                // getContentLength returns -1 when the length is unknown, and that value is passed
                // to setMax unchanged.
                this.progressDialog.setMax(httpURLConnection.getContentLength());
                int total = 0;
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                    total += read;
                    // Progress is the total number of bytes copied so far, not the size of the
                    // last chunk.
                    this.progressDialog.setProgress(total);
                }
            } else {
                while (true) {
                    int read = inputStream.read(buffer);
                    if (read < 0) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
            }
            outputStream.close();
        } finally {
            httpURLConnection.disconnect();
        }
    }

    /**
     * Returns the whole response body. The path taken depends on whether the server sent a
     * Content-Length header.
     */
    public final byte[] downloadBytes(String url) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.connect();
        try {
            if (httpURLConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP response message is not 200 OK.");
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            int contentLength = httpURLConnection.getContentLength();
            // The array is sized from the Content-Length header; getContentLength returns -1 when
            // the header is absent, and then the body is collected into a growing buffer.
            if (contentLength < 0) {
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = inputStream.read(buffer)) != -1) {
                    byteArrayOutputStream.write(buffer, 0, n);
                }
                return byteArrayOutputStream.toByteArray();
            }
            // If the server sends fewer bytes than it declared, reading stops at end of stream.
            // The array keeps its declared size, and the bytes not filled stay zero.
            byte[] data = new byte[contentLength];
            if (this.progressDialog != null) {
                this.progressDialog.setMax(contentLength);
                int offset = 0;
                while (true) {
                    // Once the array is full, the read asks for zero bytes and returns 0, which
                    // ends the loop. For example, with a length of 10000 the reads return 8192,
                    // then 1808, then 0. A length of 0 returns the empty array on the first read.
                    int read = inputStream.read(data, offset, contentLength - offset);
                    if (read > 0) {
                        offset += read;
                        this.progressDialog.setProgress(offset);
                    } else {
                        return data;
                    }
                }
            } else {
                int offset = 0;
                while (true) {
                    int read = inputStream.read(data, offset, contentLength - offset);
                    if (read <= 0) {
                        return data;
                    }
                    offset += read;
                }
            }
        } finally {
            httpURLConnection.disconnect();
        }
    }
}

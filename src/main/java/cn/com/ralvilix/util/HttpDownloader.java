package cn.com.ralvilix.util;

import android.app.ProgressDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Without a ProgressDialog, downloads make no progress updates.
 */
public final class HttpDownloader {
    private final ProgressDialog progressDialog;

    public HttpDownloader() {
        this.progressDialog = null;
    }

    public HttpDownloader(ProgressDialog progressDialog2) {
        this.progressDialog = progressDialog2;
    }

    public final void downloadTo(String str, OutputStream outputStream) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
        // HttpURLConnection follows redirects only within the same protocol, never between http
        // and https.
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.connect();
        try {
            // Any status other than 200, other 2xx codes included, is treated as failure.
            if (httpURLConnection.getResponseCode() != 200) {
                throw new IOException("HTTP response message is not 200 OK.");
            }
            InputStream inputStream = httpURLConnection.getInputStream();
            byte[] bArr = new byte[8192];
            if (this.progressDialog != null) {
                // getContentLength is -1 when the server sends no length, and that becomes the
                // dialog maximum.
                this.progressDialog.setMax(httpURLConnection.getContentLength());
                int i = 0;
                while (true) {
                    int read = inputStream.read(bArr);
                    if (read < 0) {
                        break;
                    }
                    outputStream.write(bArr, 0, read);
                    i += read;
                    this.progressDialog.setProgress(i);
                }
            } else {
                while (true) {
                    int read2 = inputStream.read(bArr);
                    if (read2 < 0) {
                        break;
                    }
                    outputStream.write(bArr, 0, read2);
                }
            }
            // The caller's stream is closed here only after a complete copy; when an exception is
            // thrown it is left open.
            outputStream.close();
        } finally {
            // Runs on success and on every thrown exception.
            httpURLConnection.disconnect();
        }
    }

    public final byte[] downloadBytes(String str) throws IOException {
        HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(str).openConnection();
        httpURLConnection.setInstanceFollowRedirects(true);
        httpURLConnection.connect();
        try {
            if (httpURLConnection.getResponseCode() != 200) {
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
            byte[] bArr = new byte[contentLength];
            if (this.progressDialog != null) {
                this.progressDialog.setMax(contentLength);
                int i = 0;
                while (true) {
                    int read = inputStream.read(bArr, i, contentLength - i);
                    if (read > 0) {
                        i += read;
                        this.progressDialog.setProgress(i);
                    } else {
                        return bArr;
                    }
                }
            } else {
                int i2 = 0;
                while (true) {
                    int read2 = inputStream.read(bArr, i2, contentLength - i2);
                    if (read2 <= 0) {
                        return bArr;
                    }
                    i2 += read2;
                }
            }
        } finally {
            httpURLConnection.disconnect();
        }
    }
}

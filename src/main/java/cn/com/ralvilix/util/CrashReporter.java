/*
 * Sends a stored crash report to a server as a form-encoded HTTP POST when run, for example on a
 * background thread. The constructor turns a server list into the target URL, and run reads the
 * pending report from LocalStorage under PrefKeys.crashInfo. run adds a send time, posts the
 * report and then clears the stored entry. If no URL could be built, or the report is missing or
 * empty, nothing is sent and the stored entry stays.
 */
package cn.com.ralvilix.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.com.ralvilix.device.RefreshScheduler;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;

public final class CrashReporter implements Runnable {
    public URL url;

    public CrashReporter(String servers) {
        String[] split;
        // the first comma-separated entry has the form name:host:port
        if (!(servers == null || servers.length() == 0 || (split = servers.split(",")).length == 0)) {
            String[] split2 = split[0].split(":");
            if (split2.length == 3) {
                try {
                    this.url = new URL("http://" + split2[1] + ":" + split2[2] + "/");
                } catch (Exception e) {
                    Log.e("CrashSender", "Server not valid", e);
                }
            }
        }
    }

    private void sendReport(String payload) throws IOException {
        // The caller must ensure url is not null; run checks this before calling.
        HttpURLConnection httpURLConnection = (HttpURLConnection) this.url.openConnection();
        httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        httpURLConnection.setConnectTimeout(5000);
        httpURLConnection.setReadTimeout(30000);
        httpURLConnection.setRequestMethod("POST");
        httpURLConnection.setDoOutput(true);
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        try {
            httpURLConnection.connect();
            DataOutputStream dataOutputStream = new DataOutputStream(httpURLConnection.getOutputStream());
            try {
                // The fixed form fields go in front of the payload, so the payload must already be
                // form-encoded. writeBytes writes only the low byte of each character, so
                // non-ASCII text does not survive.
                dataOutputStream.writeBytes("tc_service=998&tc_mfuncno=998&tc_sfuncno=1&" + payload);
                dataOutputStream.flush();
            } finally {
                dataOutputStream.close();
            }
            InputStreamReader inputStreamReader = new InputStreamReader(httpURLConnection.getInputStream());
            BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
            try {
                String response = null;
                // The response body is read until end of stream before the method returns, and the
                // finally blocks then close the readers and disconnect.
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine != null) {
                        response = response + readLine + "\n";
                    } else {
                        return;
                    }
                }
            } finally {
                bufferedReader.close();
                inputStreamReader.close();
            }
        } finally {
            httpURLConnection.disconnect();
        }
    }

    @Override
    public final void run() {
        // An empty or missing entry means there is no pending report.
        String loadString = LocalStorage.loadString(PrefKeys.crashInfo);
        if (loadString != null && loadString.length() != 0) {
            try {
                String report = loadString + "&sendtime=" + RefreshScheduler.getCurrentTimeString();
                if (this.url != null) {
                    sendReport(report);
                    // Clearing happens only after sendReport returns without an exception. A
                    // failed send keeps the report for a later run.
                    LocalStorage.saveString(PrefKeys.crashInfo, null);
                }
            } catch (Exception e) {
                Log.e("CrashSender", "", e);
            }
        }
    }
}

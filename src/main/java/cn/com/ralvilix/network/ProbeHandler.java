/*
 * Measures TCP connect time to each server and reports it to a ProbeListener. ProbeTask runs on a
 * worker thread, connects with a 5000 ms timeout and posts the server index and elapsed time as a
 * Message to this handler. handleMessage unpacks the message on the thread whose Looper the
 * handler was bound to and calls the listener. SequentialProbeThread drives the tasks one after
 * another.
 */
package cn.com.ralvilix.network;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.net.number.log.NetLog;
import com.net.task.HostEntry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class ProbeHandler extends Handler {
    public HostEntry[] probeServers;
    private final ProbeListener listener;

    /**
     * 初始化
     *
     * @param probeServers 探测服务器列表
     * @param listener 测速结果通知器
     */
    public ProbeHandler(final HostEntry[] probeServers, final ProbeListener listener) {
        this.probeServers = probeServers;
        this.listener = listener;
    }

    /**
     * 得到测速结果，并通知监听器
     */
    @Override
    public final void handleMessage(final Message msg) {
        // Without a listener, results are received and dropped.
        if (this.listener != null) {
            final Bundle bundle = msg.getData();
            final int index = bundle.getInt("IDX");
            final int time = bundle.getInt("TIME");
            this.listener.onProbeResult(index, time);
        }
    }

    /**
     * 任务
     */
    public final class ProbeTask implements Runnable {

        /**
         * 服务器的下标
         */
        private int index;

        /**
         * 初始化
         *
         * @param index 要探测的服务器下标
         */
        public ProbeTask(final int index) {
            this.index = index;
        }

        /**
         * 进行测速
         */
        public final void run() {
            // index must be a valid position in probeServers, which callers set before starting
            // tasks.
            final HostEntry server = probeServers[this.index];
            final InetSocketAddress addr = new InetSocketAddress(server.host, server.port);
            final Socket socket = new Socket();

            try {
                // Get the time for socket connected
                final long during = SystemClock.uptimeMillis();
                // uptimeMillis is unaffected by wall-clock changes, so the difference reflects
                // only connect time, which is bounded by the 5000 ms timeout.
                socket.connect(addr, 5000);
                final long timeUsed = SystemClock.uptimeMillis() - during;

                final Bundle bundle = new Bundle();
                bundle.putInt("IDX", this.index);
                bundle.putInt("TIME", (int) timeUsed);
                final Message msg = Message.obtain();
                msg.setData(bundle);
                sendMessage(msg);

                final StringBuilder sb = new StringBuilder();
                sb.append("Socket connected to ").append(server.name).append(" ")
                        .append(addr.toString());
                sb.append(" in ").append(timeUsed).append("ms");
                NetLog.debug();
            } catch (final IOException e) {
                final Bundle bundle = new Bundle();
                bundle.putInt("IDX", this.index);
                // A failure reports 5000, the same as the timeout, so a failed server never looks
                // faster than a successful one.
                bundle.putInt("TIME", 5000);
                final Message msg = Message.obtain();
                msg.setData(bundle);
                sendMessage(msg);

                final StringBuilder sb = new StringBuilder();
                sb.append("Socket connected to ").append(server.name).append(" ")
                        .append(addr.toString()).append(" failed.");
                NetLog.error();
            } finally {
                try {
                    // Closing in finally releases the socket whether or not connect succeeded.
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * 逐个探测各服务器（非 WIFI 时使用）
     */
    public static final class SequentialProbeThread extends Thread {
        private final ProbeHandler prober;

        public SequentialProbeThread(final ProbeHandler prober) {
            this.prober = prober;
        }

        @Override
        public final void run() {
            // Probing is sequential, so a full pass can take up to 5000 ms per unreachable server.
            for (int i = 0; i < prober.probeServers.length; i++) {
                prober.new ProbeTask(i).run();
            }
        }
    }
}

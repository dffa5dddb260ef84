/*
 * Picks the quickest servers by racing parallel TCP connects. pickFastest starts one ProbeThread
 * per server plus a 500 ms TimeoutThread, then waits on lock. Threads append servers to probes in
 * the order they finish, and the first thread to meet a publish condition fills fastest and
 * notifies. probes, count and fastest are shared and are only touched under lock.
 */
package cn.com.ralvilix.network;

import android.os.SystemClock;

import com.net.number.log.NetLog;
import com.net.task.HostEntry;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

final public class SpeedTester {

    private final class ProbeThread extends Thread {
        private HostEntry server;
        /**
         * Captures the probes array of the round that created this thread. If a later pickFastest
         * call replaces probes, a late thread from the earlier round sees the mismatch and returns
         * without writing.
         */
        private final HostEntry[] target = probes;

        /**
         * 初始化
         *
         * @param server 服务器配置
         */
        public ProbeThread(final HostEntry server) {
            this.server = server;
        }

        @Override
        public void run() {
            final InetSocketAddress addr = new InetSocketAddress(server.host, server.port);
            final Socket socket = new Socket();
            // Stays 5000 if connect throws.
            long timeUsed = 5000;
            try {
                    // Get the time for socket connected
                long during = SystemClock.uptimeMillis();
                socket.connect(addr, 5000);
                timeUsed = SystemClock.uptimeMillis() - during;

                synchronized (lock) {
                    if (probes != target) {
                        return;
                    }
                    // count is both the next free slot and the number finished, so probes is
                    // ordered by completion.
                    probes[count++] = server;
                    // Publishes once two servers have finished, or as soon as one connect took 500
                    // ms or more. A first success at 600 ms yields that server alone. A first
                    // success at 120 ms waits for a second server or for the timer.
                    if (count >= requiredCount || (count > 0 && (int) timeUsed >= 500L)) {
                        fastest = new HostEntry[count];
                        System.arraycopy(probes, 0, fastest, 0, count);
                        lock.notify();
                    }
                }

                final StringBuilder sb = new StringBuilder();
                    sb.append("Socket connected to ").append(server.name).append(" ")
                            .append(addr.toString());
                    sb.append(" in ").append(timeUsed).append("ms");
                NetLog.debug();
            } catch (final IOException e) {
                synchronized (lock) {
                    if (probes != target) {
                        return;
                    }
                    probes[count++] = server;
                    // The 5000 >= 500 test always holds, so a failure publishes at once, with the
                    // failed server as the last element.
                    if (count >= requiredCount || (count > 0 && 5000 >= 500L)) {
                        fastest = new HostEntry[count];
                        System.arraycopy(probes, 0, fastest, 0, count);
                        lock.notify();
                    }
                }

                final StringBuilder sb = new StringBuilder();
                sb.append("Socket connected to ").append(server.name).append(" ")
                        .append(addr.toString()).append(" failed.");
                NetLog.warn();
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private final class TimeoutThread extends Thread {
        @Override
        public void run() {
            try {
                // After 500 ms, any servers finished so far are published. If none have finished,
                // the caller keeps waiting for a probe thread, which can take up to the 5000 ms
                // connect timeout.
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
            synchronized (lock) {
                if (count > 0) {
                    fastest = new HostEntry[count];
                    System.arraycopy(probes, 0, fastest, 0, count);
                    lock.notify();
                }
            }
        }
    }

    final Object lock = new Object();

    HostEntry[] probes;
    HostEntry[] fastest;
    int count;
    private int requiredCount;

    public final HostEntry[] pickFastest(final HostEntry[] servers) {
        if (servers == null || servers.length == 0) {
            return new HostEntry[0];
        }
        // At most two servers are requested.
        this.requiredCount = Math.min(servers.length, 2);

        // A single server is returned without probing.
        if (this.requiredCount == 1) {
            return new HostEntry[] { servers[0] };
        }
        // The reset happens under lock, so threads from an earlier round cannot mix with this one.
        synchronized (lock) {
            probes = new HostEntry[servers.length];
            count = 0;
            fastest = null;
        }

        for (final HostEntry server : servers) {
            final ProbeThread probe = new ProbeThread(server);
            probe.start();
        }

        final Thread timer = new TimeoutThread();
        timer.start();

        final HostEntry[] result;
        synchronized (lock) {
            // The loop handles spurious wakeups, and interrupts are ignored. Later notifies may
            // overwrite fastest, but result keeps the first value seen.
            while (fastest == null) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
            result = fastest;
        }
        // Every publish happens with count above 0, so the array is never empty here.
        return result;
    }
}

/*
 * Runs a ProbeTask for each handler server in turn on this thread, so each probe waits for the
 * previous one to finish.
 */
package cn.com.ralvilix.network;

public final class ProbeAllThread extends Thread {
    final ProbeHandler handler;

    public ProbeAllThread(final ProbeHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void run() {
        for (int i = 0; i < this.handler.probeServers.length; i++) {
            this.handler.new ProbeTask(i).run();
        }
    }
}

/*
 * Drives the app's own request senders against a stub server started fresh before each test, and
 * checks both the reply and what the server recorded. Each test sends through a sender with a
 * Reply listener, then blocks in TestServer.waitFor until a reply or an error arrives. It then
 * reads the reply tables, and reads the server's received requests (through lastReceived) or its
 * state. The download test differs: it answers from its own JDK HttpServer instead of the stub.
 */
package com.net.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.ralvilix.account.query.HttpRequest;
import cn.com.ralvilix.f.account.RequestSender;
import cn.com.ralvilix.message.NetSender;
import cn.com.ralvilix.network.LineConfig;
import cn.com.ralvilix.network.ServiceRouter;
import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;
import cn.com.ralvilix.util.CrashReporter;
import cn.com.ralvilix.util.HttpDownloader;

import com.net.number.RecordTable;
import com.net.task.ErrorCode;
import com.net.task.HostEntry;
import com.net.task.ResponseListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.Request;
import stub.StubServer;

/** The transport, through the app's own senders, against the stubs/ server. */
@RunWith(RobolectricTestRunner.class)
public class TransportTest {
    /**
     * Replaced before each test, so received and state hold only that test's traffic.
     */
    private StubServer server;

    /** Keeps the reply (the app holds listeners weakly, so the test keeps this one). */
    static final class Reply implements ResultListener {
        /**
         * Set by onResponse; a server-side error that arrives as an error table also lands here,
         * not in error.
         */
        RecordTable[] tables;
        ErrorCode error;

        @Override
        public void onResponse(String function, RecordTable[] data) {
            tables = data;
        }

        @Override
        public void onError(String function, ErrorCode errorCode) {
            // Transport failures come here; a test asserts this stays null to prove the call
            // succeeded.
            error = errorCode;
        }

        /**
         * Polled by TestServer.waitFor: true once either callback has fired.
         */
        boolean done() {
            return tables != null || error != null;
        }
    }

    @Before
    public void startServer() {
        server = TestServer.start();
    }

    /**
     * Finds the newest request for a "main/sub" function pair such as "1600/1". It scans every
     * received request and keeps overwriting found, so the last match wins; with no match it
     * returns null.
     */
    private Request lastReceived(String function) {
        Request found = null;
        // Iterates received while holding the server's monitor, the same lock the other tests take
        // before touching the server's data.
        synchronized (server) {
            for (Request r : server.received)
                if (function.equals(r.get("tc_mfuncno") + "/" + r.get("tc_sfuncno")))
                    found = r;
        }
        return found;
    }

    @Test
    public void encryptedRequestGetsEncryptedCompressedReplyAfterHandshake() {
        Reply reply = new Reply();
        HttpRequest.sendRequest("PushDevice", "tc_mfuncno=1600&tc_sfuncno=1&utid=U77&soft_name=20", reply);
        TestServer.waitFor(reply::done);

        assertNull(reply.error);
        String id = reply.tables[0].getString("id");
        // The id in the reply is the key under which the server stored the device, so this ties
        // the reply to the utid sent.
        assertEquals("U77", server.state.pushDevices.get(id));
        Request sent = lastReceived("1600/1");
        // No tc_service was given in the request string, so 800 here is the value the sender
        // filled in.
        assertEquals("800", sent.get("tc_service"));
        assertTrue(sent.has("TC_REQDATA"));       // utid travelled encrypted
        assertFalse(sent.token().isEmpty());      // under the session of a handshake
    }

    @Test
    public void multiTableReplyAndErrorTable() {
        Reply bulletins = new Reply(), unknown = new Reply();
        NetSender.sendRequest("BulletinList", "tc_mfuncno=1500&tc_sfuncno=5&soft_name=20&updatekey=102&lastid=0", bulletins);
        HttpRequest.sendRequest("Nothing", "tc_mfuncno=1400&tc_sfuncno=99999", unknown);
        TestServer.waitFor(() -> bulletins.done() && unknown.done());

        // One reply can carry several tables; each has its own status name and rows.
        assertEquals(3, bulletins.tables.length);
        assertEquals("sys_notice", bulletins.tables[0].status);
        assertEquals(1, bulletins.tables[0].rowCount);            // only the bulletin after 102
        assertEquals("103", bulletins.tables[0].getString("pd"));
        assertEquals("tzxxlist", bulletins.tables[2].status);
        assertEquals(501, bulletins.tables[2].getInt("id"));
        // An unknown function still comes back through onResponse, as a table whose isError is
        // true, with the message in its header.
        assertTrue(unknown.tables[0].isError());
        assertEquals("功能1400/99999不存在", unknown.tables[0].getHeader());
    }

    @Test
    public void expiredSessionIsRenewedAndTheRequestSentAgain() {
        Reply first = new Reply();
        // The first call records the session token, so it can be compared after the sessions
        // expire.
        HttpRequest.sendRequest("Version", "tc_mfuncno=1300&tc_sfuncno=6&soft_version=2.1.3", first);
        TestServer.waitFor(first::done);
        String token = lastReceived("1300/6").token();

        server.expireSessions();
        Reply second = new Reply();
        // Sent after the server dropped every session; the sender must handshake again and resend
        // this request without reporting an error.
        HttpRequest.sendRequest("Version", "tc_mfuncno=1300&tc_sfuncno=6&soft_version=2.0.0", second);
        TestServer.waitFor(second::done);

        assertNull(second.error);
        // The reply gives the server's version, 2.1.3, whatever soft_version the request carried.
        assertEquals("2.1.3", second.tables[0].getString("soft_version"));
        assertTrue(lastReceived("1500/100").has("userKey"));   // a new handshake, RSA-wrapped key
        String renewed = lastReceived("1300/6").token();
        assertFalse(renewed.isEmpty());
        assertFalse(renewed.equals(token));
    }

    @Test
    public void serviceRouterSendsByServiceId() {
        Reply otc = new Reply(), trade = new Reply();
        // An explicit tc_service in the request picks the service: 801 here, against 800 when none
        // is given below.
        ServiceRouter.routeRequest("PledgeLoan", "tc_service=801&tc_mfuncno=1900&tc_sfuncno=2", otc);
        TestServer.waitFor(otc::done);
        assertEquals("801", lastReceived("1900/2").get("tc_service"));

        ServiceRouter.routeRequest("Right", "tc_mfuncno=1400&tc_sfuncno=99998", trade);
        TestServer.waitFor(trade::done);
        assertEquals("800", lastReceived("1400/99998").get("tc_service"));
    }

    @Test
    public void theStoredLineListIsUsedAndKeptByTheLoginLines() {
        // A one-slot array, so the lambda can store the raw reply bytes in a local.
        byte[][] login = new byte[1][];
        ResponseListener listener = (function, data, error) -> login[0] = data;
        RequestSender.send("login", "tc_mfuncno=1300&tc_sfuncno=1&soft_name=20&soft_version=2.1.3", listener);
        TestServer.waitFor(() -> login[0] != null && listener != null);   // the app holds listeners weakly
        // the app login replaces the lines with its station_info lists, which name this server again
        RecordTable reply = new RecordTable(login[0]);
        // Groups 0 and 1 are updated from the login reply; the loop below also expects group 2 to
        // name this server.
        LineConfig.instance.updateLines(0, reply.getString("station_info"));
        LineConfig.instance.updateLines(1, reply.getString("station_info_jy"));

        for (int gid = 0; gid < 3; gid++) {
            HostEntry[] hosts = NetManager.getCurrentLink().getOrCreate(gid).getServers();
            assertEquals(1, hosts.length);
            assertEquals("127.0.0.1", hosts[0].host);
            assertEquals(server.port(gid), hosts[0].port);
        }
    }

    @Test
    public void crashReportGoesToTheBugUploadLineAndIsCleared() {
        LocalStorage.saveString(PrefKeys.crashInfo, "errinfo=NullPointerException");
        // The reporter is given a label, host and port string pointing at the stub's fourth port;
        // run() is called directly on this thread.
        new CrashReporter("本机:127.0.0.1:" + server.port(3)).run();

        assertEquals(1, server.state.crashReports.size());
        assertTrue(server.state.crashReports.get(0).contains("errinfo=NullPointerException"));
        // After a successful upload the stored crash text is removed.
        assertNull(LocalStorage.loadString(PrefKeys.crashInfo));
    }

    @Test
    public void aChunkedDownloadWithoutContentLengthGivesTheWholeBody() throws Exception {
        // a web server answering in chunks sends no Content-Length (a shared picture's host, say)
        byte[] picture = "a picture sent in chunks".getBytes(java.nio.charset.StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port, read back through getAddress().
        com.sun.net.httpserver.HttpServer web = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        web.createContext("/", exchange -> {
            // In the JDK HttpServer a response length of 0 means chunked encoding, so no
            // Content-Length header is sent.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        web.start();
        try {
            assertArrayEquals(picture, new HttpDownloader().downloadBytes("http://127.0.0.1:" + web.getAddress().getPort() + "/share.png"));
        } finally {
            // Stopping in finally frees the port even when the assertion fails.
            web.stop(0);
        }
    }
}

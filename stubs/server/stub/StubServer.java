package stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The replacement for the broker's servers: one process that speaks the app's protocol on
 * 127.0.0.1 (HTTP-like frames on persistent sockets, RSA-wrapped session keys, Blowfish-CBC
 * bodies, RecordTable replies). Port gid 0 is the main/quote line, 1 the trade line, 2 the push
 * line, 3 plain HTTP for crash reports, the files under stubs/data/files (GET /files/...) and the pages that links
 * point at (GET /pages/<content key>, PlatformHandlers.page). Requests are dispatched by (tc_mfuncno, tc_sfuncno) to
 * the handlers that each *Handlers class registers; an unknown function answers an error table.
 */
public final class StubServer {
    /** Computes a reply (one table, or several chained with Table.and) from the state and the request. */
    public interface Handler {
        Table handle(State state, Request req) throws Exception;
    }

    private static final byte[] IV = new byte[8];
    private final Map<String, Handler> functions = new HashMap<>();
    private final PrivateKey privateKey;
    private final ServerSocket[] listeners = new ServerSocket[4];
    /** Session token -> the Blowfish key of its SESSION request. */
    private final Map<String, byte[]> tokenKeys = new HashMap<>();
    private final Set<String> expiredTokens = new HashSet<>();
    private final List<Connection> subscribers = new ArrayList<>();
    /** Heartbeat bytes received on all connections. */
    public volatile int heartbeats;
    /** Every request received, in order (tests may read it). */
    public final List<Request> received = new java.util.concurrent.CopyOnWriteArrayList<>();
    public volatile State state = new State();

    public StubServer() {
        try {
            String pem = new String(State.class.getResourceAsStream("/stubs/server-key.pem").readAllBytes(),
                    StandardCharsets.US_ASCII);
            byte[] der = Base64.getMimeDecoder().decode(pem.replaceAll("-----[A-Z ]+-----", ""));
            privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(der));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("stubs/server-key.pem", e);
        }
        PlatformHandlers.register(this);
        ShellHandlers.register(this);
        QuoteHandlers.register(this);
        TalentHandlers.register(this);
        TradeLoginHandlers.register(this);
        TradingHandlers.register(this);
        BankHandlers.register(this);
        MarginHandlers.register(this);
        IpoFundHandlers.register(this);
        ProductHandlers.register(this);
        HkNeeqHandlers.register(this);
    }

    /** Registers the handler of one function (tc_mfuncno, tc_sfuncno). */
    public void on(int mfuncno, int sfuncno, Handler handler) {
        functions.put(mfuncno + "/" + sfuncno, handler);
    }

    /**
     * Registers the handler of one content key of a function that is chosen by its "key" parameter
     * (1500/1): every key that starts with keyPrefix goes to it.
     */
    public void on(int mfuncno, int sfuncno, String keyPrefix, Handler handler) {
        functions.put(mfuncno + "/" + sfuncno + "/" + keyPrefix, handler);
    }

    private Handler handler(String function, String key) {
        for (Map.Entry<String, Handler> e : functions.entrySet())
            if (e.getKey().startsWith(function + "/") && key.startsWith(e.getKey().substring(function.length() + 1)))
                return e.getValue();
        return functions.get(function);
    }

    /** Opens the four listeners on free loopback ports. */
    public void start() throws IOException {
        for (int gid = 0; gid < listeners.length; gid++) {
            ServerSocket listener = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            listeners[gid] = listener;
            final int g = gid;
            daemon(() -> {
                while (!listener.isClosed()) {
                    try {
                        Socket socket = listener.accept();
                        daemon(() -> serve(g, socket));
                    } catch (IOException e) {
                        return;
                    }
                }
            });
        }
        state.web = "http://127.0.0.1:" + port(3);
    }

    public int port(int gid) {
        return listeners[gid].getLocalPort();
    }

    public void stop() throws IOException {
        for (ServerSocket listener : listeners)
            listener.close();
    }

    /** Seeds the state again from the data files; sessions and connections stay. */
    public synchronized void reset() {
        state = new State();
        state.web = "http://127.0.0.1:" + port(3);
        received.clear();
    }

    /** Every session token issued so far is answered with the session-expired flag from now on. */
    public synchronized void expireSessions() {
        expiredTokens.addAll(tokenKeys.keySet());
    }

    /** Registers the push connection of a 199/1 request under its push name. */
    public synchronized Table subscribe(Request req) {
        req.connection.pushId = req.get("name");
        subscribers.remove(req.connection);
        subscribers.add(req.connection);
        return Table.of("", "name").row(req.get("name"));
    }

    /**
     * Queues a push ("pd=..|title=..|nrsl=..") for one push id and sends it at once if that device is subscribed;
     * the message goes into that device's depot (1600/5), where the app fetches what it opens.
     */
    public synchronized void push(String pushId, String data) {
        state.pendingPushes.add(new String[] {pushId, data});
        state.depot.add(new String[] {"wdxx", data, pushId});
        for (Connection c : new ArrayList<>(subscribers))
            deliver(c);
    }

    /** A push for every device: sent to each subscribed connection now and to later ones on subscribing, and put in the depot. */
    public synchronized void broadcast(String data) {
        state.broadcasts.add(data);
        state.depot.add(new String[] {"wdxx", data});
        for (Connection c : new ArrayList<>(subscribers))
            deliver(c);
    }

    // Sends what the connection's push id has not had yet (after its subscription reply).
    private synchronized void deliver(Connection c) {
        if (c.pushId == null)
            return;
        int sent = state.broadcastsSent.getOrDefault(c.pushId, 0);
        List<String> due = new ArrayList<>(state.broadcasts.subList(sent, state.broadcasts.size()));
        state.broadcastsSent.put(c.pushId, state.broadcasts.size());
        for (Iterator<String[]> it = state.pendingPushes.iterator(); it.hasNext();) {
            String[] push = it.next();
            if (push[0].equals(c.pushId)) {
                due.add(push[1]);
                it.remove();
            }
        }
        for (String data : due)
            c.write(frame(0, 0, Table.of("", "data").row(data).bytes(), null));
    }

    private static void daemon(Runnable body) {
        Thread t = new Thread(body, "stub");
        t.setDaemon(true);
        t.start();
    }

    private void serve(int gid, Socket socket) {
        Connection c = new Connection(socket);
        try (InputStream in = new BufferedInputStream(socket.getInputStream())) {
            for (int b; (b = in.read()) != -1;) {
                if (b == 0) {
                    heartbeats++;
                    continue;
                }
                StringBuilder head = new StringBuilder().append((char) b);
                while (head.indexOf("\r\n\r\n") < 0) {
                    int next = in.read();
                    if (next == -1)
                        return;
                    head.append((char) next);
                }
                String h = head.toString().toLowerCase();
                if (h.startsWith("get ")) {
                    String path = head.substring(4, head.indexOf(" ", 4));
                    byte[] page;
                    synchronized (this) {
                        page = path.startsWith("/pages/") ? PlatformHandlers.page(state, path.substring(7)) : null;
                    }
                    InputStream file = page != null || path.contains("..") ? null : State.class.getResourceAsStream("/stubs" + path);
                    byte[] data = page != null ? page : file == null ? new byte[0] : file.readAllBytes();
                    String status = page == null && file == null ? "404 Not Found" : "200 OK";
                    if (!c.write(concat(("HTTP/1.1 " + status + "\r\nContent-Length: " + data.length + "\r\n\r\n")
                            .getBytes(StandardCharsets.US_ASCII), data)))
                        return;
                    continue;
                }
                int at = h.indexOf("content-length:");
                int length = Integer.parseInt(h.substring(at + 15, h.indexOf('\r', at)).trim());
                Request req = new Request(gid, new String(in.readNBytes(length), StandardCharsets.UTF_8));
                req.connection = c;
                if (!c.write(answer(req, c)))
                    return;
                deliver(c);
            }
        } catch (IOException | RuntimeException e) {
            // the app closed or broke the connection
        } finally {
            synchronized (this) {
                subscribers.remove(c);
            }
        }
    }

    private byte[] answer(Request req, Connection c) {
        int packageId = req.getInt("tc_packageid", 0);
        try {
            if (req.has("userKey")) {
                Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                rsa.init(Cipher.DECRYPT_MODE, privateKey);
                c.key = rsa.doFinal(Base64.getDecoder().decode(req.get("userKey")));
                req.key = c.key;
                req.merge(decrypt(c.key, req.get("DIRECTENC")));
            }
            if (req.has("TC_REQDATA")) {
                byte[] key;
                synchronized (this) {
                    key = tokenKeys.get(req.token());
                }
                String data = decrypt(key != null ? key : c.key, req.get("TC_REQDATA"));
                req.key = key != null ? key : c.key;
                req.merge(data);
            }
        } catch (GeneralSecurityException | RuntimeException e) {
            return frame(0, packageId, Table.error("解密失败", "-2").bytes(), null);
        }
        synchronized (this) {
            received.add(req);
            if (expiredTokens.contains(req.token()))
                return frame(100, packageId, Table.error("会话超时", "100").bytes(), null);
            byte[] reply;
            String function = req.get("tc_mfuncno") + "/" + req.get("tc_sfuncno");
            if (function.equals("1500/100")) {
                String token = state.newId("S" + req.gid + "-");
                tokenKeys.put(token, req.key);
                reply = Table.of("", "session").row(token).bytes();
            } else {
                Handler handler = handler(function, req.get("key"));
                try {
                    reply = (handler == null ? Table.error("功能" + function + "不存在", "-1") : handler.handle(state, req)).bytes();
                } catch (Exception e) {
                    if (e.getMessage() == null)
                        e.printStackTrace();
                    reply = Table.error(e.getMessage() != null ? e.getMessage() : e.toString(), "-1").bytes();
                }
            }
            return frame(0, packageId, reply, req.key);
        }
    }

    // A reply frame; with a key the body is compressed, then encrypted (ETag flags 36, 18).
    private static byte[] frame(int flag, int packageId, byte[] body, byte[] key) {
        String flags = "0,0";
        if (key != null) {
            body = encrypt(key, compress(body));
            flags = "36,18";
        }
        String head = "HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\nETag: " + flag + "," + packageId
                + "," + flags + "\r\n\r\n";
        return concat(head.getBytes(StandardCharsets.US_ASCII), body);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(a);
        out.writeBytes(b);
        return out.toByteArray();
    }

    private static byte[] compress(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(le(data.length));
        byte[] chunk = new byte[4096];
        while (!deflater.finished())
            out.write(chunk, 0, deflater.deflate(chunk));
        deflater.end();
        return out.toByteArray();
    }

    // Blob: little-endian plaintext length and CRC-32, then Blowfish-CBC of the padded plaintext.
    private static String decrypt(byte[] key, String text) throws GeneralSecurityException {
        byte[] blob = Base64.getDecoder().decode(text);
        ByteBuffer header = ByteBuffer.wrap(blob, 0, 8).order(ByteOrder.LITTLE_ENDIAN);
        int length = header.getInt();
        int crc = header.getInt();
        Cipher bf = Cipher.getInstance("Blowfish/CBC/NoPadding");
        bf.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(IV));
        byte[] plain = bf.doFinal(blob, 8, blob.length - 8);
        CRC32 check = new CRC32();
        check.update(plain, 0, length);
        if ((int) check.getValue() != crc)
            throw new GeneralSecurityException("checksum");
        return new String(plain, 0, length, StandardCharsets.UTF_8);
    }

    private static byte[] encrypt(byte[] key, byte[] data) {
        try {
            Cipher bf = Cipher.getInstance("Blowfish/CBC/NoPadding");
            bf.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "Blowfish"), new IvParameterSpec(IV));
            byte[] sealed = bf.doFinal(java.util.Arrays.copyOf(data, (data.length + 7) / 8 * 8));
            CRC32 crc = new CRC32();
            crc.update(data);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.writeBytes(le(data.length));
            out.writeBytes(le((int) crc.getValue()));
            out.writeBytes(sealed);
            return out.toByteArray();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] le(int v) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array();
    }

    /** One accepted socket: its latest session key and, after 199/1, its push id. */
    static final class Connection {
        private final Socket socket;
        byte[] key;
        String pushId;

        Connection(Socket socket) {
            this.socket = socket;
        }

        synchronized boolean write(byte[] frame) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }
}

/*
 * Checks that LineConfig turns a comma-separated "name:host:port" line string into a line list per
 * group id and network name. Off Wi-Fi it returns only the first two lines and saves nothing. On
 * Wi-Fi it saves all three lines under the group and network key, with "=" in front and its first
 * returned line first. A second LineConfig then gives that same first line.
 */
package cn.com.ralvilix.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.com.ralvilix.settings.LocalStorage;
import cn.com.ralvilix.settings.PrefKeys;
import cn.com.ralvilix.testing.TestServer;

import com.net.task.HostEntry;

import java.io.IOException;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StubServer;

/** Line lists per network: the first two off Wi-Fi, probed and saved as a custom list on Wi-Fi. */
@RunWith(RobolectricTestRunner.class)
public class LineConfigTest {
    @Test
    public void wifiLinesAreProbedAndKeptAsACustomList() throws IOException {
        StubServer server = TestServer.start();
        // Binds a free port and closes the socket at once, so the second line points at a port
        // with no listener.
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        String lines = "甲:127.0.0.1:" + server.port(0) + ",乙:127.0.0.1:" + closed + ",丙:127.0.0.1:" + server.port(1);
        LineConfig config = new LineConfig(gid -> lines);

        HostEntry[] mobile = config.getServers(0, "MOBILE");
        assertEquals(2, mobile.length);
        assertEquals("甲", mobile[0].name);
        // The key joins the group id and the network name, here "0_MOBILE".
        assertNull(LocalStorage.loadString(PrefKeys.svPrefix.withSuffix("0_MOBILE")));

        HostEntry[] wifi = config.getServers(0, "WIFI_lab");
        assertTrue(wifi.length >= 1);
        String saved = LocalStorage.loadString(PrefKeys.svPrefix.withSuffix("0_WIFI_lab"));
        assertTrue(saved, saved.startsWith("=" + wifi[0].name + ":"));
        assertEquals(3, saved.split(",").length);
        // once custom, the list is used as saved, without probing again
        assertEquals(wifi[0], new LineConfig(gid -> lines).getServers(0, "WIFI_lab")[0]);
    }
}

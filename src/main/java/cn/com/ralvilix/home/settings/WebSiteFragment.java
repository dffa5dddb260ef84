/*
 * Screen for choosing and speed-testing the servers of one group, whose id comes from the
 * "ServerGID" argument. The site list is read from LineConfig's cache for the current link. The
 * test button starts probes through ProbeHandler, which report back through onProbeResult. When as
 * many results as there are sites have arrived, the sites are sorted by speed and saved through
 * LineConfig, the group is removed from the link, and the current selection is prioritized again.
 * Without a current link the list is empty and no adapter is attached.
 */
package cn.com.ralvilix.home.settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.network.LineConfig;
import cn.com.ralvilix.network.ProbeHandler;
import cn.com.ralvilix.network.ProbeListener;
import cn.com.ralvilix.recyclerview.ThinDividerDecoration;
import com.net.task.ChannelGroup;
import com.net.task.HostEntry;
import com.net.client.NetManager;

import java.util.ArrayList;
import java.util.Collections;

public final class WebSiteFragment extends Fragment implements View.OnClickListener, ProbeListener {
    private WebSiteAdapter adapter;
    private ChannelGroup connection;
    private int finishedCount;
    private RecyclerView siteList;
    private int serverGid;
    private HostEntry[] sites;
    private View testButton;

    @Override
    public final void onProbeResult(int index, int speed) {
        int i = 0;
        WebSiteAdapter webSiteAdapter = this.adapter;
        webSiteAdapter.speeds[index] = speed;
        webSiteAdapter.notifyDataSetChanged();
        // Counts reports, not distinct sites. The test button resets it to zero.
        this.finishedCount++;
        // Once every site has answered, sort by speed and save the new order
        if (this.finishedCount == this.sites.length) {
            WebSiteAdapter resultAdapter = this.adapter;
            ArrayList entries = new ArrayList();
            for (int j = 0; j < resultAdapter.sites.length; j++) {
                entries.add(new WebSiteAdapter.SiteSpeedEntry(resultAdapter.sites[j], resultAdapter.speeds[j], (byte) 0));
            }
            // Sorts by ascending speed, fastest first. Collections.sort is stable, so entries with
            // equal speeds keep their previous order.
            Collections.sort(entries);
            while (i < entries.size()) {
                // Both arrays are rewritten in place. The adapter holds the same sites array as
                // the fragment, so this.sites sees the new order too.
                resultAdapter.sites[i] = ((WebSiteAdapter.SiteSpeedEntry) entries.get(i)).site;
                resultAdapter.speeds[i] = ((WebSiteAdapter.SiteSpeedEntry) entries.get(i)).speed;
                i++;
            }
            resultAdapter.hasRecommend = true;
            resultAdapter.notifyDataSetChanged();
            LineConfig lineConfig = LineConfig.instance;
            ChannelGroup link = resultAdapter.connection;
            int gid = resultAdapter.serverGid;
            HostEntry[] sortedSites = resultAdapter.sites;
            lineConfig.saveLines(link.fullName, gid, new LineConfig.LineEntry(true, sortedSites));
            link.remove(gid);
            // The user's selection is matched by reference, so it still refers to the same site
            // after sorting.
            LineConfig.prioritize(resultAdapter.connection, resultAdapter.serverGid, resultAdapter.selectedSite);
        }
    }

    @Override
    public final void onClick(View view) {
        // Reset so that the completion check in onProbeResult counts only the results of this run.
        this.finishedCount = 0;
        // On WIFI all sites are probed in parallel, otherwise one after another
        if (this.connection != null && this.connection.name.equals("WIFI")) {
            ProbeHandler prober = new ProbeHandler(this.sites, this);
            for (int i = 0; i < prober.probeServers.length; i++) {
                // One thread per site, each ProbeTask given its site's index.
                ProbeHandler.ProbeTask task = prober.new ProbeTask(i);
                new Thread(task).start();
            }
        } else {
            ProbeHandler prober = new ProbeHandler(this.sites, this);
            new ProbeHandler.SequentialProbeThread(prober).start();
        }
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requires arguments to be set. A missing key reads as group 0.
        this.serverGid = getArguments().getInt("ServerGID");
        this.connection = NetManager.getCurrentLink();
        if (this.connection != null) {
            this.sites = LineConfig.instance.getCachedLines(this.connection.fullName, this.serverGid);
        } else {
            this.sites = new HostEntry[0];
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View root = layoutInflater.inflate(R.layout.web_site_fragment, viewGroup, false);
        this.testButton = root.findViewById(R.id.testBtn);
        this.testButton.setOnClickListener(this);
        this.siteList = (RecyclerView) root.findViewById(R.id.list);
        this.siteList.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.siteList.setOverScrollMode(View.OVER_SCROLL_NEVER);
        this.siteList.addItemDecoration(new ThinDividerDecoration(getContext()));
        return root;
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        if (this.connection != null) {
            // The initial selection is the server at the group's current index, both read from the
            // group object that getOrCreate returns for this link.
            this.adapter = new WebSiteAdapter(this.connection, this.serverGid, this.sites, this.connection.getOrCreate(this.serverGid).getServers()[this.connection.getOrCreate(this.serverGid).getCurrentIndex()]);
            this.siteList.setAdapter(this.adapter);
        }
    }
}

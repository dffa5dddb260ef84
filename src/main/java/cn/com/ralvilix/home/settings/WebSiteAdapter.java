/*
 * Lists the candidate servers (HostEntry) of one server group and lets the user pick one. speeds
 * shares the indexes of sites, is filled in by WebSiteFragment's probes, and drives each row's
 * latency and status text. After a full probe, the fragment reorders both arrays and sets
 * hasRecommend, so the first row gets a badge. Tapping a row selects it and calls
 * LineConfig.prioritize for the group. Tapping the checkbox changes the selection without that
 * call.
 */
package cn.com.ralvilix.home.settings;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import cn.com.ralvilix.home.R;
import cn.com.ralvilix.network.LineConfig;
import cn.com.ralvilix.util.ResUtil;
import com.net.task.ChannelGroup;
import com.net.task.HostEntry;

public final class WebSiteAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    final ChannelGroup connection;
    /**
     * Set once the list has been sorted by speed; from then on, row 0 shows the recommend badge.
     */
    boolean hasRecommend;
    /**
     * Compared by reference with the entries of sites.
     */
    HostEntry selectedSite;
    final HostEntry[] sites;
    /**
     * Group id, passed through to LineConfig.
     */
    final int serverGid;
    /**
     * Measured time in milliseconds for each site, at the same index as sites. 0 means not yet
     * measured.
     */
    final int[] speeds;

    public WebSiteAdapter(ChannelGroup channelGroup, int serverGid, HostEntry[] sites, HostEntry selectedSite) {
        this.connection = channelGroup;
        this.serverGid = serverGid;
        this.sites = sites;
        this.speeds = new int[sites.length];
        this.selectedSite = selectedSite;
    }

    @Override
    public final void onClick(View view) {
        // The row's tag is its own holder, set in onCreateViewHolder, so the current adapter
        // position of the tapped row picks the site.
        this.selectedSite = this.sites[((SiteViewHolder) view.getTag()).getAdapterPosition()];
        // A full rebind, so the previously selected row loses its check and highlight color.
        this.notifyDataSetChanged();
        LineConfig.prioritize(this.connection, this.serverGid, this.selectedSite);
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View itemLayout = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.web_site_item, viewGroup, false);
        SiteViewHolder siteViewHolder = new SiteViewHolder(itemLayout);
        siteViewHolder.itemView.setTag(siteViewHolder);
        siteViewHolder.itemView.setOnClickListener(this);
        return siteViewHolder;
    }

    @Override
    public final int getItemCount() {
        return this.sites.length;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SiteViewHolder siteViewHolder = (SiteViewHolder) viewHolder;
        HostEntry hostEntry = this.sites[i];
        siteViewHolder.siteName.setText(hostEntry.name);
        // For example, 80 shows "80毫秒" with the smooth status, 300 shows normal, 1200 shows
        // blocked, and 5000 or more shows no time, only the failed status.
        if (this.speeds[i] == 0) {
            siteViewHolder.speedText.setText(null);
            siteViewHolder.statusText.setText(null);
        } else {
            siteViewHolder.speedText.setText(this.speeds[i] + "毫秒");
            if (this.speeds[i] < 100) {
                siteViewHolder.statusText.setText("连接通畅");
            } else if (this.speeds[i] < 500) {
                siteViewHolder.statusText.setText("连接普通");
            } else if (this.speeds[i] < 5000) {
                siteViewHolder.statusText.setText("连接阻塞");
            } else {
                siteViewHolder.speedText.setText(null);
                siteViewHolder.statusText.setText("连接失败");
            }
        }
        // The badge is shown only when hasRecommend is set and the row is row 0.
        if (!this.hasRecommend || i != 0) {
            siteViewHolder.recommendBadge.setVisibility(View.GONE);
        } else {
            siteViewHolder.recommendBadge.setVisibility(View.VISIBLE);
        }
        if (hostEntry == this.selectedSite) {
            siteViewHolder.selectBox.setChecked(true);
            siteViewHolder.siteName.setTextColor(ResUtil.getAttrColor(siteViewHolder.itemView.getContext(), R.attr.global_text_color_primary2));
            return;
        }
        siteViewHolder.selectBox.setChecked(false);
        siteViewHolder.siteName.setTextColor(ResUtil.getAttrColor(siteViewHolder.itemView.getContext(), R.attr.global_text_color_primary));
    }

    final class SiteViewHolder extends RecyclerView.ViewHolder {
        private TextView recommendBadge;
        private CheckBox selectBox;
        private TextView siteName;
        private TextView speedText;
        private TextView statusText;

        public SiteViewHolder(View view) {
            super(view);
            this.siteName = (TextView) view.findViewById(R.id.site);
            this.speedText = (TextView) view.findViewById(R.id.speed);
            this.statusText = (TextView) view.findViewById(R.id.status);
            this.recommendBadge = (TextView) view.findViewById(R.id.recommend);
            this.selectBox = (CheckBox) view.findViewById(R.id.select);
            this.selectBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // The itemView tag is this holder itself, so this gives the layout position of
                    // this row.
                    int position = ((SiteViewHolder) itemView.getTag()).getLayoutPosition();
                    HostEntry hostEntry = WebSiteAdapter.this.sites[position];
                    if (WebSiteAdapter.this.selectedSite != hostEntry) {
                        WebSiteAdapter.this.selectedSite = hostEntry;
                        WebSiteAdapter.this.notifyDataSetChanged();
                    } else {
                        // Tapping the already-selected box unchecks it, so it is checked again;
                        // one site always stays selected.
                        selectBox.setChecked(true);
                    }
                }
            });
        }
    }

    /**
     * Pairs a site with its measured speed so that both can be sorted together.
     */
    static final class SiteSpeedEntry implements Comparable {
        HostEntry site;
        int speed;

        private SiteSpeedEntry(HostEntry hostEntry, int speed) {
            this.site = hostEntry;
            this.speed = speed;
        }

        /**
         * The byte argument is ignored; this only delegates to the private constructor.
         */
        SiteSpeedEntry(HostEntry hostEntry, int speed, byte unused) {
            this(hostEntry, speed);
        }

        @Override
        public final int compareTo(Object obj) {
            // The result is negative when this entry is faster, so sorting puts the lowest time
            // first.
            return this.speed - ((SiteSpeedEntry) obj).speed;
        }
    }
}

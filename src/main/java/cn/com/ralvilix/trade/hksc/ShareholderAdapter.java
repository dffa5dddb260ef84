/*
 * Builds the list on the shareholder setting screen from two lists of SecuItem, one per market,
 * plus a selected market. describeRow turns an adapter position into a RowInfo holding row type,
 * market and holder index. getItemCount, getItemViewType, onCreateViewHolder and onBindViewHolder
 * all rely on it, so describeRow and getItemCount must lay out the same rows. Checking a market
 * row's toggle sets selectedMarket, which expands that market's holder rows and collapses the
 * other's, and the listener hears of it. Clicking a holder row passes its SecuItem to the
 * listener.
 */
package cn.com.ralvilix.trade.hksc;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.com.ralvilix.common.MarketType;
import cn.com.ralvilix.account.query.SecuItem;
import cn.com.ralvilix.trade.R;
import cn.com.ralvilix.util.ResUtil;
import cn.com.ralvilix.util.TextFormatter;

import java.util.ArrayList;

public final class ShareholderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * 行类型。行依次为：标题；HGT市场行，选中且股东多于一个时其后为HGT股东行；
     * 两个市场都有股东时的间隔行；SGT市场行，选中且股东多于一个时其后为SGT股东行；
     * 其余位置为无股东行。
     */
    private interface GroupType {
        /**
         * {@link TitleViewHolder}
         */
        int title = 0;
        /**
         * {@link GapViewHolder}，两个市场之间的间隔
         */
        int gap = 1;
        /**
         * {@link MarketViewHolder}
         */
        int market = 2;
        /**
         * {@link HolderViewHolder}
         */
        int holder = 3;
        /**
         * {@link GapViewHolder}，无股东提示行
         */
        int holderGap = 4;
    }

    /**
     * 当前选定的市场，未选中任何市场时为null。
     */
    MarketType selectedMarket;

    /**
     * Filled and cleared by ShareholderSettingFragment, which then calls notifyDataSetChanged.
     * List order is the order of the holder rows, and RowInfo.index is an index into one of these
     * lists.
     */
    final ArrayList<SecuItem> hgtHolders = new ArrayList<>();
    final ArrayList<SecuItem> sgtHolders = new ArrayList<>();

    private static final class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        private TitleViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
        }

    }

    /**
     * An inner class, so the toggle handler can write the adapter's selectedMarket and reach
     * listener; market is reset to the row's market on every bind.
     */
    private final class MarketViewHolder extends RecyclerView.ViewHolder
            implements CompoundButton.OnCheckedChangeListener {
        MarketType market;
        TextView marketName;
        TextView mainHolder;
        ToggleButton prefMarketToggle;

        private MarketViewHolder(View itemView) {
            super(itemView);

            marketName = (TextView) itemView.findViewById(R.id.marketName);
            mainHolder = (TextView) itemView.findViewById(R.id.mainHolder);
            prefMarketToggle = (ToggleButton) itemView.findViewById(R.id.prefMarketTB);
        }

        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only one market can be selected because selectedMarket is a single field: checking
            // one replaces the other, and unchecking leaves none.
            if (isChecked) {
                selectedMarket = market;
            } else {
                selectedMarket = null;
            }
            // Rebuilding all rows redraws the other market's toggle as unchecked and adds or
            // removes holder rows, since getItemCount depends on selectedMarket.
            notifyDataSetChanged();

            // The listener is told after the rows are refreshed, and gets null when the toggle was
            // unchecked.
            listener.onMarketSelected(selectedMarket);
        }

    }

    private static final class GapViewHolder extends RecyclerView.ViewHolder {
        private GapViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * holder is null until the row is first bound, and a click before then is ignored.
     */
    private final class HolderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        SecuItem holder;

        View divider;
        TextView holderId;
        TextView setButtonText;

        private HolderViewHolder(View itemView) {
            super(itemView);

            divider = itemView.findViewById(R.id.divider);
            holderId = (TextView) itemView.findViewById(R.id.holderId);
            setButtonText = (TextView) itemView.findViewById(R.id.set);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            if (holder != null) {
                listener.onHolderSelected(holder);
            }
        }

    }

    /**
     * Set once by the constructor and used by both MarketViewHolder and HolderViewHolder.
     */
    private ShareholderActionListener listener;

    public ShareholderAdapter(ShareholderActionListener listener) {
        this.listener = listener;
    }

    /**
     * The result of describeRow. Title, gap and no-holder rows get null and 0 for market and
     * index.
     */
    private static final class RowInfo {
        /**
         * 编号，指示当前行是上述几个类型中的哪一种。如果无股东，指{@link GroupType#holderGap}
         */
        int type;
        /**
         * 市场，仅在{@link GroupType#market}和{@link GroupType#holder}下有效
         */
        MarketType market;
        /**
         * 股东索引，是类型为{@link HolderViewHolder}时holder数组的下标
         */
        int index;

        private RowInfo(int type, MarketType market, int index) {
            this.type = type;
            this.market = market;
            this.index = index;
        }
    }

    /**
     * Walks the row order by subtracting each block's size from position until position falls
     * inside one block. Example: HGT has 3 holders and is selected, and SGT has 2 and is not.
     * Positions are 0 title, 1 HGT market, 2 to 4 HGT holders 0 to 2, 5 gap and 6 SGT market,
     * which matches a getItemCount of 7. Position 5 becomes 4 after the title, 3 after the market
     * and 0 after the three holders, so it is the gap.
     */
    private RowInfo describeRow(int position) {
        RowInfo info;
        if (position == 0) {
            info = new RowInfo(GroupType.title, null, 0);
        } else {
            position -= 1;
            if (hgtHolders.size() > 0) {
                if (position == 0) {
                    info = new RowInfo(GroupType.market, MarketType.HGT, 0);
                } else {
                    position -= 1;
                    // Holder rows appear only for the selected market and only when it has more
                    // than one holder; a single holder is shown only as the main holder on the
                    // market row.
                    if (MarketType.HGT == selectedMarket && hgtHolders.size() > 1) {
                        if (position < hgtHolders.size()) {
                            info = new RowInfo(GroupType.holder, MarketType.HGT, position);
                        } else {
                            position -= hgtHolders.size();
                            if (position == 0) {
                                // The gap is returned here even when SGT is empty, but
                                // getItemCount then has no row for it, so this position is not
                                // requested.
                                info = new RowInfo(GroupType.gap, null, 0);
                            } else {
                                position -= 1;
                                if (sgtHolders.size() > 0) {
                                    if (position == 0) {
                                        info = new RowInfo(GroupType.market, MarketType.SGT, 0);
                                    } else {
                                        position -= 1;
                                        if (MarketType.SGT == selectedMarket && sgtHolders.size() > 1) {
                                            if (position < sgtHolders.size()) {
                                                info = new RowInfo(GroupType.holder, MarketType.SGT, position);
                                            } else {
                                                // Positions past the SGT block lie outside
                                                // getItemCount and fall back to holderGap.
                                                info = new RowInfo(GroupType.holderGap, null, 0);
                                            }
                                        } else {
                                            info = new RowInfo(GroupType.holderGap, null, 0);
                                        }
                                    }
                                } else {
                                    info = new RowInfo(GroupType.holderGap, null, 0);
                                }
                            }
                        }
                    } else {
                        if (position == 0) {
                            info = new RowInfo(GroupType.gap, null, 0);
                        } else {
                            position -= 1;
                            if (sgtHolders.size() > 0) {
                                if (position == 0) {
                                    info = new RowInfo(GroupType.market, MarketType.SGT, 0);
                                } else {
                                    position -= 1;
                                    if (MarketType.SGT == selectedMarket && sgtHolders.size() > 1) {
                                        if (position < sgtHolders.size()) {
                                            info = new RowInfo(GroupType.holder, MarketType.SGT, position);
                                        } else {
                                            info = new RowInfo(GroupType.holderGap, null, 0);
                                        }
                                    } else {
                                        info = new RowInfo(GroupType.holderGap, null, 0);
                                    }
                                }
                            } else {
                                info = new RowInfo(GroupType.holderGap, null, 0);
                            }
                        }
                    }
                }
            } else {
                // Without HGT holders there is no gap row, so the SGT market row directly follows
                // the title.
                if (sgtHolders.size() > 0) {
                    if (position == 0) {
                        info = new RowInfo(GroupType.market, MarketType.SGT, 0);
                    } else {
                        position -= 1;
                        if (MarketType.SGT == selectedMarket && sgtHolders.size() > 1) {
                            if (position < sgtHolders.size()) {
                                info = new RowInfo(GroupType.holder, MarketType.SGT, position);
                            } else {
                                info = new RowInfo(GroupType.holderGap, null, 0);
                            }
                        } else {
                            info = new RowInfo(GroupType.holderGap, null, 0);
                        }
                    }
                } else {
                    // With both lists empty, getItemCount returns 2 and position 1 lands here as
                    // the no-holder row.
                    info = new RowInfo(GroupType.holderGap, null, 0);
                }
            }
        }
        return info;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Switches on the same describeRow result that chose the view type, so each cast below
        // matches the holder made in onCreateViewHolder.
        switch (describeRow(position).type) {
            case GroupType.title:
                TitleViewHolder titleViewHolder = (TitleViewHolder) holder;
                titleViewHolder.title.setText("港股通买入默认市场股东");
                break;
            case GroupType.market:
                MarketViewHolder marketViewHolder = (MarketViewHolder) holder;
                RowInfo row = describeRow(position);
                marketViewHolder.market = row.market;
                marketViewHolder.marketName.setText(row.market.name);
                // The listener is detached while the checked state is set from selectedMarket, so
                // binding does not fire onCheckedChanged and loop back into notifyDataSetChanged.
                marketViewHolder.prefMarketToggle.setOnCheckedChangeListener(null);
                marketViewHolder.prefMarketToggle.setChecked(selectedMarket == row.market);
                marketViewHolder.prefMarketToggle.setOnCheckedChangeListener(marketViewHolder);

                // The main holder shown is the first holder whose isSeqZero is true, masked. If
                // none qualifies, mainHolder is left empty.
                ArrayList<SecuItem> holders = null;
                if (row.market == MarketType.HGT) {
                    holders = hgtHolders;
                } else if (row.market == MarketType.SGT) {
                    holders = sgtHolders;
                }

                marketViewHolder.mainHolder.setText("");
                if (holders != null) {
                    for (SecuItem secu : holders) {
                        if (secu.isSeqZero()) {
                            marketViewHolder.mainHolder.setText(TextFormatter.maskString(secu.secuId));
                            break;
                        }
                    }
                }
                break;
            case GroupType.holder:
                HolderViewHolder holderViewHolder = (HolderViewHolder) holder;
                RowInfo rowInfo = describeRow(position);
                if (rowInfo.market == MarketType.HGT) {
                    holderViewHolder.holder = hgtHolders.get(rowInfo.index);
                } else if (rowInfo.market == MarketType.SGT) {
                    holderViewHolder.holder = sgtHolders.get(rowInfo.index);
                }

                // The first holder row's divider spans the full width; later ones start at
                // holderId's left margin, so they line up with the text.
                if (rowInfo.index == 0) {
                    ((ViewGroup.MarginLayoutParams) holderViewHolder.divider.getLayoutParams())
                            .setMargins(0, 0, 0, 0);
                } else {
                    int marginStart = ((ViewGroup.MarginLayoutParams) holderViewHolder.holderId.getLayoutParams()).leftMargin;
                    ((ViewGroup.MarginLayoutParams) holderViewHolder.divider.getLayoutParams())
                            .setMargins(marginStart, 0, 0, 0);
                }
                holderViewHolder.holderId.setText(TextFormatter.maskString(holderViewHolder.holder.secuId));

                // The holder marked by isSeqZero gets a fixed label in the tertiary text colour,
                // and any other gets the set label in the link colour. Both branches set text and
                // colour because views are recycled.
                if (holderViewHolder.holder.isSeqZero()) {
                    int textColor = ResUtil.getAttrColor(holderViewHolder.setButtonText.getContext(),
                            R.attr.global_text_color_tertiary);
                    holderViewHolder.setButtonText.setText("当前主股东");
                    holderViewHolder.setButtonText.setTextColor(textColor);
                } else {
                    int textColor = ResUtil.getAttrColor(holderViewHolder.setButtonText.getContext(),
                            R.attr.global_text_color_link);
                    holderViewHolder.setButtonText.setText("设置");
                    holderViewHolder.setButtonText.setTextColor(textColor);
                }
                break;
            // Gap and no-holder rows have only a static layout, so nothing is bound.
            case GroupType.holderGap:
            case GroupType.gap:
                break;
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so it is one of the five GroupType values, and each
        // has a case below.
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case GroupType.title: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.pref_main_holder_title, parent, false);
                viewHolder = new TitleViewHolder(v);
                break;
            }
            case GroupType.market: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hksc_pref_market_item, parent, false);
                viewHolder = new MarketViewHolder(v);
                break;
            }
            case GroupType.holder: {
                View v = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.hksc_pref_holder_item, parent, false);
                viewHolder = new HolderViewHolder(v);
                break;
            }
            // Both gap kinds use GapViewHolder but inflate different layouts.
            case GroupType.holderGap:
            case GroupType.gap: {
                View v;
                if (viewType == GroupType.holderGap) {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.hksc_pref_no_holder_item, parent, false);
                } else {
                    v = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.pref_main_holder_gap, parent, false);
                }
                viewHolder = new GapViewHolder(v);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public final int getItemCount() {
        // Starts at 1 for the title. Example: HGT has 3 holders and is selected, SGT has 2 and is
        // not, giving 1 + 1 + 3 + 1 + 1 for the gap = 7.
        int count = 1;
        if (hgtHolders.size() > 0) {
            count += 1;
            if (MarketType.HGT == selectedMarket && hgtHolders.size() > 1) {
                count += hgtHolders.size();
            }
        }
        if (sgtHolders.size() > 0) {
            count += 1;
            if (MarketType.SGT == selectedMarket && sgtHolders.size() > 1) {
                count += sgtHolders.size();
            }
        }
        // The gap row exists only between two non-empty markets.
        if (hgtHolders.size() > 0 && sgtHolders.size() > 0) {
            count += 1;
        }
        // With no holders at all, one more row is added for the no-holder row, which describeRow
        // returns at position 1.
        if (count == 1) {
            count += 1;
        }
        return count;
    }

    @Override
    public final int getItemViewType(int position) {
        // Row types are the GroupType ints, so RecyclerView only reuses views between rows of the
        // same kind.
        return describeRow(position).type;
    }

    /**
     * Implemented by the screen that owns the adapter, and called from the toggle and click
     * handlers of the view holders.
     */
    interface ShareholderActionListener {
        /**
         * 用户选定或取消了一个市场
         *
         * @param market 被选中的市场；未选中任何市场时为null。
         */
        void onMarketSelected(MarketType market);

        /**
         * Called when a holder row is clicked, with that row's SecuItem, whether or not it is
         * already the main holder.
         */
        void onHolderSelected(SecuItem holder);
    }

}

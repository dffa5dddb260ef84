/*
 * Lists quote price levels in a ListView, marks the level passed in the arguments, and reports a
 * tapped level to the host along with the buy/sell flag the fragment was opened with. Row i of the
 * list, priceLevels[i] and getPriceNames()[i] all refer to the same level. The array order is
 * therefore both the display order and the click mapping.
 */
package cn.com.ralvilix.trade.pref;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.ralvilix.f.l.quotecache.PriceType;
import cn.com.ralvilix.trade.R;

public final class DefaultPriceFragment extends Fragment implements AdapterView.OnItemClickListener {

    public interface OnDefaultPriceListener{
        void onPriceListReady();
        void onPriceSelected(String bsFlag, PriceType level);
    }

    /**
     * PriceType.ZJCJ followed by five BUY and five SELL levels, 11 entries in all.
     */
    private static final PriceType[] priceLevels ={
            PriceType.ZJCJ, PriceType.BUY1, PriceType.BUY2, PriceType.BUY3, PriceType.BUY4,
            PriceType.BUY5, PriceType.SELL1, PriceType.SELL2, PriceType.SELL3,
            PriceType.SELL4, PriceType.SELL5
    };

    private OnDefaultPriceListener listener;

    private String bsFlag;
    /**
     * Index into priceLevels of the "selected" argument. It is -1 when no argument was passed or
     * the value matched no level.
     */
    private int selectedIndex = -1;
    private ListView listView;

    private static String[] getPriceNames(){
        String[] out = new String[priceLevels.length];
        for (int i = 0, end = priceLevels.length; i < end; i++) {
            // Display names come from each level's mName, in array order.
            out[i] = priceLevels[i].mName;
        }
        return out;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = this.getArguments();
        if (args != null){
            bsFlag = args.getString("bsflag");
            PriceType type = (PriceType)args.getSerializable("selected");
            if (type != null) {
                // Linear search by equals; for example, a selected BUY2 gives index 2.
                for (int i = 0; i < priceLevels.length; i++) {
                    if (priceLevels[i].equals(type)) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_defaultprice_fragment, container, false);
        this.listView = (ListView)root.findViewById(R.id.list);
        this.listView.setOnItemClickListener(this);

        this.listView.setAdapter(new PriceCheckAdapter(DefaultPriceFragment.getPriceNames()));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.listener != null)
            this.listener.onPriceListReady();
        // At -1 no call is made, so the adapter keeps its own starting selection.
        if (this.selectedIndex != -1){
            PriceCheckAdapter adapter = (PriceCheckAdapter)this.listView.getAdapter();
            adapter.setSelectedIndex(this.selectedIndex);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (OnDefaultPriceListener)context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnBSPriceListener");
        }
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        if (this.listener != null)
            this.listener.onPriceSelected(this.bsFlag, priceLevels[i]);
    }

}

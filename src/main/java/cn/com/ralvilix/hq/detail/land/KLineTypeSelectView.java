/*
 * Two lists, one for the price-adjustment mode and one for the technical indicator, are filled
 * from static arrays whose order ties each list position to an enum value. Clicking a row stores
 * that position in the row's TechListAdapter, redraws the list, and tells the listener which list
 * changed without passing a value; the listener then reads the choice through the getters. The
 * getters map the adapter's current position back to the enum, falling back to the first entry
 * when the position is negative. The setters do the reverse lookup and never notify the listener.
 */
package cn.com.ralvilix.hq.detail.land;

import cn.com.ralvilix.hq.R;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.ralvilix.f.f.cache.AdjustMode;
import cn.com.ralvilix.f.f.cache.IndicatorType;
import cn.com.ralvilix.util.ResUtil;

/**
 * K线技术指标，除权除息选择视图
 */
public class KLineTypeSelectView extends LinearLayout {
    public interface OnKLineTypeChangeListener {
        void onTechTypeChanged();
        void onFqTypeChanged();
    }

    /**
     * Position i in the indicator list always means techTypes[i], so reordering this array changes
     * what each row selects.
     */
    private static final IndicatorType[] techTypes = new IndicatorType[] {
            IndicatorType.VMA, IndicatorType.MACD,
            IndicatorType.KDJ, IndicatorType.RSI,
            IndicatorType.WR, IndicatorType.BOLL,
            IndicatorType.DMA, IndicatorType.AROON,
            IndicatorType.CCI, IndicatorType.SAR
    };

    /**
     * Position 0 is FORWARDFQ, which is also the fallback when nothing is selected.
     */
    private static final AdjustMode[] fqTypes = new AdjustMode[] {
            AdjustMode.FORWARDFQ,
            AdjustMode.NOFQ
    };

    /**
     * Filled once by the static block from each enum's mName, in the same order as the type
     * arrays, so names and values line up by index.
     */
    private static String[] techTypeNames;
    private static String[] fqTypeNames;

    static {
        techTypeNames = new String[techTypes.length];
        for (int i = 0; i < techTypeNames.length; i++) {
            techTypeNames[i] = techTypes[i].mName;
        }

        fqTypeNames = new String[fqTypes.length];
        for (int i = 0; i < fqTypeNames.length; i++) {
            fqTypeNames[i] = fqTypes[i].mName;
        }
    }

    // 技术类型
    private ListView techListView;
    // 复权类型
    private ListView fqListView;

    /**
     * 约定当前K线类型（技术指标、复权）变化时，上层回调使用此接口
     */
    private OnKLineTypeChangeListener typeListener;

    public KLineTypeSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.stockdetail_kline_typeselect, this);

        fqListView = (ListView) findViewById(R.id.fqTypeListView);
        techListView = (ListView) findViewById(R.id.techTypeListView);

        // Index 0 is the normal colour and index 1 is the selected colour, matching the order of
        // the attributes passed in.
        int[] fqColors = ResUtil.getColors(getContext(), new int[] {
                R.attr.kline_fqlistview_textcolor_normal,
                R.attr.kline_fqlistview_textcolor_selected
        });

        final TechListAdapter fqAdapter = new TechListAdapter(getContext(), fqTypeNames,
                fqColors[0], fqColors[1]);
        fqListView.setAdapter(fqAdapter);
        fqListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds the selection and the redraw applies the selected colour. The
                // callback runs after both, so getCurKLineFqType already returns the new mode.
                fqAdapter.setSelectedPosition(position);
                fqAdapter.notifyDataSetChanged();

                if (typeListener != null)
                    typeListener.onFqTypeChanged();
            }
        });

        int[] techColors = ResUtil.getColors(getContext(), new int[] {
                R.attr.kline_techlistview_textcolor_normal,
                R.attr.kline_techlistview_textcolor_selected
        });

        final TechListAdapter techAdapter = new TechListAdapter(getContext(), techTypeNames,
                techColors[0], techColors[1]);
        techListView.setAdapter(techAdapter);
        techListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same flow as the adjustment list; getCurKLineTechType reflects the click by the
                // time onTechTypeChanged runs.
                techAdapter.setSelectedPosition(position);
                techAdapter.notifyDataSetChanged();

                if (typeListener != null)
                    typeListener.onTechTypeChanged();
            }
        });
    }

    public AdjustMode getCurKLineFqType() {
        int selectedIndex = ((TechListAdapter) fqListView.getAdapter()).getCurrentPosition();

        // A negative position means nothing is selected; index 0 is used, giving FORWARDFQ.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        return fqTypes[selectedIndex];
    }

    public IndicatorType getCurKLineTechType() {
        int selectedIndex = ((TechListAdapter)techListView.getAdapter()).getCurrentPosition();
        // A negative position falls back to the first indicator, VMA.
        if (selectedIndex < 0) {
            selectedIndex = 0;
        }

        return techTypes[selectedIndex];
    }

    public void setFqType(AdjustMode fqType) {
        // A linear search by identity; a mode not in fqTypes leaves the selection unchanged.
        for (int i = 0; i < fqTypes.length; i++) {
            if (fqTypes[i] == fqType) {
                // Moves the list to the row, and the adapter records the row as selected so the
                // getter returns it.
                fqListView.setSelection(i);
                ((TechListAdapter)fqListView.getAdapter()).setSelectedPosition(i);
                break;
            }
        }
    }

    /**
     * A null listener is allowed; clicks then only update the selection.
     */
    public void setKLineTypeListener(OnKLineTypeChangeListener typeListener) {
        this.typeListener = typeListener;
    }

    public void setTechType(IndicatorType tech) {
        // A value not in techTypes leaves the current indicator selected; no callback is made
        // either way.
        for (int i = 0; i < techTypes.length; i++) {
            if (techTypes[i] == tech) {
                techListView.setSelection(i);
                ((TechListAdapter)techListView.getAdapter()).setSelectedPosition(i);
                break;
            }
        }
    }
}

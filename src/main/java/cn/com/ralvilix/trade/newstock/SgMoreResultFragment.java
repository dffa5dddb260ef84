/*
 * Shows the outcome of a batch order taken from the arguments: a line with the success and failure
 * counts, and a list of StockInfo results. The counts stay 0 when the bundle or its keys are
 * absent, and the result list is handed to the adapter as it was read, even if null. The host must
 * implement SgMoreResultListener. It is told onOrderResultReady on every resume and
 * onResultConfirmed when the OK button is tapped.
 */
package cn.com.ralvilix.trade.newstock;

import cn.com.ralvilix.trade.R;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.com.ralvilix.trade.order3.StockInfo;
import cn.com.ralvilix.trade.TradeBaseFragment;
import cn.com.ralvilix.widget.DebouncedClickListener;

import java.util.ArrayList;

public final class SgMoreResultFragment extends TradeBaseFragment {
    private TextView countTip;
    private RecyclerView recyclerView;
    private Button okButton;
    private SgMoreResultListener listener;
    private ArrayList<StockInfo> resultList;
    /**
     * The counts are displayed as given and are not checked against the size of resultList.
     */
    private int sucCount = 0;
    private int failedCount = 0;
    private OrderResultAdapter adapter;

    public interface SgMoreResultListener {
        void onOrderResultReady();
        void onResultConfirmed();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        try {
            this.listener = (SgMoreResultListener) context;
        } catch (ClassCastException e) {
            // Rethrown with the host's description so the failure names the class that lacks the
            // interface.
            throw new ClassCastException(context.toString() + " must implement OnSgMoreResultListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle fromBundle = getArguments();
        if (fromBundle != null) {
            this.resultList = (ArrayList<StockInfo>) fromBundle.getSerializable("resultList");
            // getInt returns 0 for a missing key, so a missing count shows as 0.
            this.sucCount = fromBundle.getInt("sucCount");
            this.failedCount = fromBundle.getInt("failedCount");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View fragmentLayout = inflater.inflate(R.layout.newstock_sgmore_result_fra,
                container, false);
        this.countTip = fragmentLayout.findViewById(R.id.orderCountTipTv);
        this.recyclerView = fragmentLayout.findViewById(R.id.rclView);
        this.okButton = fragmentLayout.findViewById(R.id.okBtn);
        this.okButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void dispatchClick(View v) {
                if (listener!=null) listener.onResultConfirmed();
            }
        });
        return fragmentLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listener != null) {
            listener.onOrderResultReady();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StringBuilder countTipBuilder = new StringBuilder();
        // Example: sucCount 2 and failedCount 1 give the text 提交成功2笔,失败1笔.
        countTipBuilder.append("提交成功").append(sucCount).append("笔,").append("失败").append(failedCount).append("笔");
        countTip.setText(countTipBuilder);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new OrderResultAdapter();
        recyclerView.setAdapter(adapter);

        // Assigned directly, so a missing "resultList" argument leaves the adapter with null
        // items.
        adapter.items = resultList;
        adapter.notifyDataSetChanged();
    }
}

/*
 * Shows the messages held by SystemMessageStore in a RecyclerView through MessageListAdapter, with
 * four tabs that filter them by board. tabTitles and tabTypes are matched by index, and a tab's
 * position picks its type, where null means no filter. Adapter events arrive through
 * MessageCenterListener and are passed on to the host activity, which onAttach requires to
 * implement it. markAllAsRead and deleteSelected change the in-memory list at once and queue the
 * matching database work on the store's executor.
 */
package cn.com.ralvilix.message2;

import cn.com.ralvilix.jl.R;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.message.SystemMessageStore;
import cn.com.ralvilix.message.MarkAllMessagesReadTask;
import cn.com.ralvilix.message.DeleteMessagesTask;
import cn.com.ralvilix.util.ResUtil;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public final class MessageCenterFragment extends Fragment implements TabLayout.OnTabSelectedListener, MessageCenterListener {

    private static final String[] tabTitles = {"全部", "系统", "交易", "活动"};
    /**
     * Each type is matched as a suffix of a message's board, so xtgg also takes boards such as
     * pxtgg.
     */
    private static final String[] tabTypes = {null, "xtgg", "jygg", "zxhd"};

    private TabLayout tabLayout;
    private RecyclerView recyclerView;
    /**
     * Created in onCreateView; setSelectMode and the tab and start handlers use it, so none of
     * them may run before the view exists.
     */
    public MessageListAdapter adapter;

    private MessageCenterListener listener;

    /**
     * Returns a new list holding the same MessageRecord objects; messages with a null board are
     * skipped, so they appear only on the unfiltered tab.
     */
    private static ArrayList<MessageRecord> filterByType(ArrayList<MessageRecord> src, String type) {
        ArrayList<MessageRecord> dest = new ArrayList<>();
        for (MessageRecord message : src) {
            if (message.board == null)
                continue;
            if (message.board.endsWith(type)) {
                dest.add(message);
            }
        }
        return dest;
    }

    public MessageCenterFragment() {
    }

    public final void setSelectMode(boolean selected) {
        adapter.setSelectMode(selected);
    }

    // MessageCenterListener

    @Override
    public final void onCountChanged(int count) {
        if (listener != null) {
            listener.onCountChanged(count);
        }
    }

    @Override
    public final void onMessageSelected(MessageRecord message) {
        if (listener != null) {
            listener.onMessageSelected(message);
        }
    }

    // TabLayout.OnTabSelectedListener

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        adapter.clearSelection();
        SystemMessageStore store = SystemMessageStore.getInstance();
        ArrayList<MessageRecord> messages = store.messages;
        // Here the unfiltered tab gets a copy of the store's list, whereas onStart hands over the
        // list itself.
        String type = tabTypes[tab.getPosition()];
        if (type == null) {
            adapter.setMessages(new ArrayList<>(messages));
        } else {
            adapter.setMessages(filterByType(messages, type));
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
    }

    // Fragment

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement MessageCenterListener, so forwarding has a target
        // while attached.
        if (context instanceof MessageCenterListener) {
            listener = (MessageCenterListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message_center, container, false);
        tabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.listView);

        int[] attrs = {R.attr.commonTabTextColor, R.attr.commonTabSelectedTextColor};
        int[] colors = ResUtil.getColors(getContext(), attrs);
        for (int i = 0; i < tabTitles.length; ++i) {
            TabLayout.Tab tab = tabLayout.newTab();
            tabLayout.addTab(tab);
            View tabView = inflater.inflate(R.layout.tablayout_item, null);
            TextView titleView = (TextView) tabView.findViewById(R.id.titlev);
            titleView.setText(tabTitles[i]);
            // Every title gets the same state list built from the two theme colours.
            ColorStateList tabTextColor = ResUtil.createColorStateList(colors[0], colors[0], colors[1], colors[1]);
            titleView.setTextColor(tabTextColor);
            View dividerView = tabView.findViewById(R.id.dividerView);
            // The divider is hidden on the first tab only.
            if (i > 0) {
                dividerView.setVisibility(View.VISIBLE);
            } else {
                dividerView.setVisibility(View.GONE);
            }
            tab.setCustomView(tabView);
            // The first tab's view is marked selected by hand so its title starts in the selected
            // state.
            if (i == 0) {
                tabView.setSelected(true);
            }
        }
        // Attached after all tabs are added, so the automatic selection of the first tab fires no
        // onTabSelected; onStart is what first fills the adapter.
        tabLayout.setOnTabSelectedListener(this);

        adapter = new MessageListAdapter(getContext(), this);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public final void onStart() {
        super.onStart();

        SystemMessageStore store = SystemMessageStore.getInstance();
        // On every start the adapter is given the store's full list, or a filtered copy for a typed tab.
        String type = tabTypes[tabLayout.getSelectedTabPosition()];
        if (type == null) {
            adapter.setMessages(store.messages);
        } else {
            adapter.setMessages(filterByType(store.messages, type));
        }
    }

    /**
     * 全部标为已读：内存中的消息立即改，库中的行在执行器上改
     */
    public final void markAllAsRead() {
        SystemMessageStore store = SystemMessageStore.getInstance();
        // Filtered tab lists hold the same objects, so setting read here shows on every tab after
        // notifyDataSetChanged.
        for (MessageRecord message : store.messages) {
            message.read = true;
        }
        store.executor.execute(new MarkAllMessagesReadTask(store));
        adapter.notifyDataSetChanged();
    }

    /**
     * 删除选中的消息：从内存列表和库中都删除
     */
    public final void deleteSelected() {
        SystemMessageStore store = SystemMessageStore.getInstance();
        // Copied so the list handed to DeleteMessagesTask is separate from
        // adapter.selectedMessages, on which clearSelection is called below.
        ArrayList<MessageRecord> selected = new ArrayList<>(adapter.selectedMessages);
        store.messages.removeAll(selected);
        // When onStart gave the adapter the store's own list, the removal above already covered
        // it; otherwise the adapter's copy or filtered list is trimmed as well.
        if (adapter.messages != store.messages) {
            adapter.messages.removeAll(selected);
        }
        store.executor.execute(new DeleteMessagesTask(store, selected));
        adapter.clearSelection();
        adapter.notifyDataSetChanged();
    }
}

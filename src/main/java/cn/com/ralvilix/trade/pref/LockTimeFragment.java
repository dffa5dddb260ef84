/*
 * Shows ten lock-time choices in a ListView with a check mark, plus a toggle for the back prompt,
 * and syncs both from the shared settings when the view is created. The two tables are parallel:
 * row i shows lockTimeLabels[i] and stores lockTimeMinutes[i]. A row tap moves the mark and writes
 * that row's minutes as a string, and a toggle tap writes the toggle's checked state.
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
import android.widget.ToggleButton;

import cn.com.ralvilix.f.l.quotecache.TradeLockSettings;
import cn.com.ralvilix.f.l.quotecache.SettingsHolder;
import cn.com.ralvilix.trade.R;

/**
 * Lets the user pick the lock time and the back prompt option. Both are written straight into the
 * shared TradeLockSettings. The host context must implement OnLockTimeListener.
 */
public final class LockTimeFragment extends Fragment implements AdapterView.OnItemClickListener {
    private static final String[] lockTimeLabels = {
            "1分钟", "2分钟", "3分钟", "4分钟", "5分钟", "10分钟", "20分钟", "30分钟", "60分钟", "永不锁屏"
    };

    /**
     * Minutes for each row, in the same order and length as the labels. The last entry, 0, pairs
     * with the final label.
     */
    private static final int[] lockTimeMinutes = {
            1, 2, 3, 4, 5, 10, 20, 30, 60, 0
    };

    private ListView listView;
    private ToggleButton backPromptToggle;

    private OnLockTimeListener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            this.listener = (OnLockTimeListener)context;
        } catch (Exception e) {
            throw new ClassCastException(context.toString() + " must implement OnLockTimeListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.pref_locktime_fragment, null);
        this.listView = (ListView)root.findViewById(R.id.list);
        this.listView.setOnItemClickListener(this);
        // The check adapter is reused with the lock-time labels, so it draws the check mark here
        // too.
        this.listView.setAdapter(new PriceCheckAdapter(lockTimeLabels));
        this.backPromptToggle = (ToggleButton)root.findViewById(R.id.backpromt_tb);
        this.backPromptToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Written on every click, so the setting follows the toggle with no separate save
                // step.
                SettingsHolder.getSettings().lockOnBackground = LockTimeFragment.this.backPromptToggle.isChecked();
            }
        });
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host is told before the stored values are applied to the views.
        if (this.listener != null){
            this.listener.onLockTimeReady();
        }

        TradeLockSettings settings= SettingsHolder.getSettings();
        this.backPromptToggle.setChecked(settings.lockOnBackground);

        // 5 is kept when screenLockMinutes is null or not a number, because parseInt throws in both
        // cases.
        int minutes = 5;
        try {
            minutes = Integer.parseInt(settings.screenLockMinutes);
        } catch (Exception e) {
            // keep the default when the stored value is not a number
        }
        // Looks up the stored minutes in the table. "10" gives index 5, while a value such as "7"
        // matches no row and leaves -1, so no row is marked.
        int index = -1;
        for (int i = 0; i < lockTimeMinutes.length; i++) {
            if (lockTimeMinutes[i] == minutes){
                index = i;
                break;
            }
        }
        ((PriceCheckAdapter)this.listView.getAdapter()).setSelectedIndex(index);
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int i, long l) {
        TradeLockSettings settings = SettingsHolder.getSettings();
        PriceCheckAdapter adapter = (PriceCheckAdapter)this.listView.getAdapter();
        adapter.setSelectedIndex(i);
        // The row's minute count is stored as text: row 8 stores "60" and the last row stores "0".
        // onViewCreated parses this form back.
        settings.screenLockMinutes = String.valueOf(lockTimeMinutes[i]);
    }

    public interface OnLockTimeListener{
        void onLockTimeReady();
    }
}

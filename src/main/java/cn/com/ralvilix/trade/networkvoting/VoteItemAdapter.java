/*
 * Flattens a list of VoteItem groups into RecyclerView rows. Each group gives a row of its own,
 * followed by one row per child. getItemCount, getItemAt and getItemViewType all rely on that same
 * layout. Option rows write the chosen "1", "2" or "3" back into primaryCode, and input rows write
 * the text into secondaryCode. Both then call VoteChangeListener. Their updating flags keep
 * binding from writing or notifying.
 */
package cn.com.ralvilix.trade.networkvoting;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.ralvilix.fund.vote.VoteItem;
import cn.com.ralvilix.fund.vote.VoteType;
import cn.com.ralvilix.trade.R;
import com.ralvilix.softkeyboard.KeyboardAttacher;
import com.ralvilix.softkeyboard.KeyboardType;

import java.util.ArrayList;

/**
 * 网络投票的RecyclerView的适配器
 */
public final class VoteItemAdapter extends RecyclerView.Adapter {

    /**
     * Null until setGroups; the holders change these items in place as the user votes.
     */
    private ArrayList<VoteItem> voteGroups;
    KeyboardAttacher keyboard;
    Activity activity;
    VoteChangeListener changeListener;

    /**
     * The keyboard and activity are used by each input holder to attach the pure-number keyboard.
     */
    public VoteItemAdapter(KeyboardAttacher keyboard, Activity activity, VoteChangeListener changeListener) {
        this.keyboard = keyboard;
        this.activity = activity;
        this.changeListener = changeListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Types 1 to 4 come from getItemViewType: group title, option row with bar divider, option
        // row with line divider, input row.
        switch (type) {
            case 1:
                viewHolder = new VoteTitleHolder(inflater.inflate(R.layout.trade_networvoting_item_title, parent, false));
                break;
            case 2:
                viewHolder = new VoteOptionHolder(inflater.inflate(R.layout.trade_networvoting_item_p, parent, false), true);
                break;
            case 3:
                viewHolder = new VoteOptionHolder(inflater.inflate(R.layout.trade_networvoting_item_p, parent, false), false);
                break;
            case 4:
                viewHolder = new VoteInputHolder(inflater.inflate(R.layout.trade_networvoting_item_l, parent, false));
                break;
        }
        return viewHolder;
    }

    /**
     * Binding goes through update, which also stores the position that the holder's listeners
     * later look up.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((BaseVoteHolder) holder).update(position);
    }

    @Override
    public int getItemCount() {
        // Each group adds one row plus its children. For example, groups with 3 and 0 children
        // give (1+3)+(1+0) = 5.
        int number = 0;
        if (voteGroups != null && voteGroups.size() != 0) {
            for (VoteItem vi : voteGroups) {
                number += 1;
                number += vi.children.size();
            }
        }
        return number;
    }

    @Override
    public int getItemViewType(int position) {
        // A group with no children is itself shown as an option or input row. A childless
        // typeOther item whose voteId equals parentVid gets type 2 and the bar divider; other
        // typeOther items get type 3.
        VoteItem vi = getItemAt(position);

        if (vi == null)
            return 0;

        if (!vi.children.isEmpty()) {
            return 1;
        } else if (vi.voteType == VoteType.typeOther) {
            return vi.voteId.equals(vi.parentVid) ? 2 : 3;
        } else {
            return 4;
        }
    }

    /**
     * Walks the groups, subtracting one row for each group and then its children. With groups A (3
     * children) and B (0), position 2 gives A's child 1, position 4 gives B, and position 5 gives
     * null.
     */
    final VoteItem getItemAt(int position) {
        if (voteGroups == null || voteGroups.size() == 0)
            return null;
        for (VoteItem vi : voteGroups) {
            if (position == 0)
                return vi;
            // 1 for group
            int dragon = position - 1;
            if (dragon < vi.children.size())
                return vi.children.get(dragon);
            position = dragon - vi.children.size();
        }
        return null;
    }

    public void setGroups(ArrayList<VoteItem> voteGroups) {
        // Takes the list reference and redraws every row.
        this.voteGroups = voteGroups;
        notifyDataSetChanged();
    }

    /**
     * 通知数据变化
     */
    public interface VoteChangeListener {
        void onVoteChanged();
    }

    /**
     * 基本数据holder
     */
    public abstract class BaseVoteHolder extends RecyclerView.ViewHolder {

        protected TextView titleView;
        /**
         * Set on each bind so that listeners act on the item currently shown by this reused
         * holder.
         */
        int position;

        public BaseVoteHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.name);
        }

        public final void update(int position) {
            this.position = position;
            VoteItem vi = getItemAt(position);
            if (vi != null)
                bindItem(vi);
        }

        protected abstract void bindItem(VoteItem vi);
    }

    /**
     * 投票分组标题
     */
    public final class VoteTitleHolder extends BaseVoteHolder {

        protected TextView typeView;
        protected TextView cumulativeNoView;

        public VoteTitleHolder(View itemView) {
            super(itemView);

            typeView = itemView.findViewById(R.id.type);
            cumulativeNoView = itemView.findViewById(R.id.leijino);
        }

        @Override
        protected void bindItem(VoteItem vi) {
            // Shows the parent id and text on a group row.
            titleView.setText(vi.parentVid + "  " + vi.parentVinfo);
            typeView.setText(vi.typeInfo);
            // The count of required selections applies only to types other than typeOther.
            if (vi.voteType == VoteType.typeOther) {
                cumulativeNoView.setVisibility(View.GONE);
            } else {
                cumulativeNoView.setVisibility(View.VISIBLE);
                cumulativeNoView.setText("投票应选数：" + vi.cumulativeNo);
            }
        }
    }

    /**
     * item布局 - 赞成、反对、弃权
     */
    public final class VoteOptionHolder extends BaseVoteHolder implements RadioGroup.OnCheckedChangeListener {

        View dividerBar;
        View dividerLine;
        RadioGroup radioGroup;
        RadioButton agreeRadio;
        RadioButton disagreeRadio;
        RadioButton abandonRadio;

        boolean updating = false;

        public VoteOptionHolder(View itemView, boolean barDivider) {
            super(itemView);

            dividerBar = itemView.findViewById(R.id.dividerBar);
            dividerLine = itemView.findViewById(R.id.dividerLine);
            // barDivider is true for view type 2 and false for type 3.
            if (barDivider) {
                dividerBar.setVisibility(View.VISIBLE);
                dividerLine.setVisibility(View.GONE);
            } else {
                dividerBar.setVisibility(View.GONE);
                dividerLine.setVisibility(View.VISIBLE);
            }

            radioGroup = itemView.findViewById(R.id.radioGroup);
            radioGroup.setOnCheckedChangeListener(this);
            agreeRadio = itemView.findViewById(R.id.agree);
            disagreeRadio = itemView.findViewById(R.id.disagree);
            abandonRadio = itemView.findViewById(R.id.abandon);
        }

        @Override
        protected void bindItem(VoteItem vi) {

            titleView.setText(vi.voteId + "  " + vi.voteInfo);
            // Setting the radio state here fires onCheckedChanged; the flag stops that from
            // changing primaryCode or notifying.
            updating = true;
            // primaryCode must not be null, since a switch on a null String throws
            // NullPointerException; any other value clears the check.
            switch(vi.primaryCode) {
                case "1":
                    agreeRadio.setChecked(true);
                    break;
                case "2":
                    disagreeRadio.setChecked(true);
                    break;
                case "3":
                    abandonRadio.setChecked(true);
                    break;
                default:
                    radioGroup.clearCheck();
                    break;
            }
            updating = false;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (updating)
                return;
            VoteItem vi = getItemAt(position);
            if (vi == null)
                return;
            // An id not listed here, such as -1 after clearCheck, leaves primaryCode as it was but
            // still notifies the listener.
            if (checkedId == R.id.agree) {
                vi.primaryCode = "1";
            } else if (checkedId == R.id.disagree) {
                vi.primaryCode = "2";
            } else if (checkedId == R.id.abandon) {
                vi.primaryCode = "3";
            }

            changeListener.onVoteChanged();
        }
    }

    /**
     * item布局 - 输入框
     */
    public final class VoteInputHolder extends BaseVoteHolder {

        private EditText inputEdit;
        private boolean updating = false;

        public VoteInputHolder(View itemView) {
            super(itemView);

            inputEdit = itemView.findViewById(R.id.input);
            // The pure-number keyboard is attached once, when the holder is created, not on each
            // bind.
            keyboard.attach(activity, inputEdit, KeyboardType.KEYBOARD_TYPE_PURE_NUMBER, null, null, true);
            inputEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (updating)
                        return;
                    VoteItem vi = getItemAt(position);
                    if (vi == null)
                        return;
                    // The whole field text is stored on every change, not just the changed part.
                    vi.secondaryCode = inputEdit.getText().toString();
                    changeListener.onVoteChanged();
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
        }

        @Override
        protected void bindItem(VoteItem vi) {

            titleView.setText(vi.voteId + "  " + vi.voteInfo);
            // Guards setText so that binding a row neither rewrites secondaryCode nor notifies.
            updating = true;
            inputEdit.setText(vi.secondaryCode);
            updating = false;
        }
    }
}

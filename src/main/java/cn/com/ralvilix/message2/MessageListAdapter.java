package cn.com.ralvilix.message2;

import cn.com.ralvilix.jl.R;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.ralvilix.message.MessageRecord;
import cn.com.ralvilix.util.MessageFormatter;
import cn.com.ralvilix.util.ResUtil;

import java.util.ArrayList;

/**
 * In select mode a tap toggles the row's checkbox and updates selectedMessages. Otherwise a tap
 * reports the message.
 */
public final class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.MessageViewHolder> {

    public ArrayList<MessageRecord> messages;
    final int unreadColor;
    final int readColor;

    boolean selectMode;
    public final ArrayList<MessageRecord> selectedMessages = new ArrayList<>();
    public final MessageCenterListener listener;

    public MessageListAdapter(Context context, MessageCenterListener listener) {
        this.listener = listener;
        this.unreadColor = ResUtil.getAttrColor(context, R.attr.bulletin_item_unread);
        this.readColor = ResUtil.getAttrColor(context, R.attr.bulletin_item_read);
    }

    /**
     * The list is kept by reference and not copied. Changes to it show only after another notify.
     */
    public final void setMessages(ArrayList<MessageRecord> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }
    @Override
    public final int getItemCount() {
        return messages == null ? 0 : messages.size();
    }
    @Override
    public final MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        final View view = inflater.inflate(R.layout.message_item, parent, false);
        final MessageViewHolder holder = new MessageViewHolder(view);
        // Without a listener, rows get no click handler.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // selectMode is read at click time, so one handler per holder serves both
                    // modes.
                    if (selectMode) {
                        holder.checkBox.toggle();
                        if (holder.checkBox.isChecked()) {
                            selectedMessages.add(holder.message);
                        } else {
                            selectedMessages.remove(holder.message);
                        }
                        listener.onCountChanged(selectedMessages.size());
                    } else {
                        listener.onMessageSelected(holder.message);
                    }
                }
            });
        }
        return holder;
    }

    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        final CheckBox checkBox;
        final ImageView arrowView;
        final TextView titleView;
        final TextView dateView;
        final TextView briefView;
        MessageRecord message;
        public MessageViewHolder(View view) {
            super(view);
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            arrowView = (ImageView) view.findViewById(R.id.rightArrow);
            titleView = (TextView) view.findViewById(R.id.title);
            dateView = (TextView) view.findViewById(R.id.date);
            briefView = (TextView) view.findViewById(R.id.brief);
        }
    }

    @Override
    public final void onBindViewHolder(MessageViewHolder holder, int position) {
        MessageRecord message;
        // A position past the end binds a blank row instead of throwing.
        if (messages == null || position >= messages.size()) {
            message = null;
        } else {
            message = messages.get(position);
        }
        holder.message = message;
        if (message == null) {
            holder.titleView.setText(null);
            holder.dateView.setText(null);
            holder.briefView.setText(null);
            return;
        }

        if (selectMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // The checkbox is restored from selectedMessages because holders are reused across
            // rows.
            holder.checkBox.setChecked(selectedMessages.contains(message));
            holder.arrowView.setVisibility(View.GONE);
        } else {
            holder.checkBox.setVisibility(View.GONE);
            holder.arrowView.setVisibility(View.VISIBLE);
        }
        holder.titleView.setText(message.title);
        holder.briefView.setText(MessageFormatter.firstNonBlankLine(message.content));
        holder.dateView.setText(MessageFormatter.formatRelativeTime(message.date));
        if (message.read) {
            holder.titleView.setTextColor(readColor);
            holder.briefView.setTextColor(readColor);
        } else {
            holder.titleView.setTextColor(unreadColor);
            holder.briefView.setTextColor(unreadColor);
        }
    }

    /**
     * Entering or leaving select mode always empties the selection and reports 0. listener must be
     * non-null here.
     */
    public final void setSelectMode(boolean selectMode) {
        this.selectMode = selectMode;
        selectedMessages.clear();
        notifyDataSetChanged();
        listener.onCountChanged(selectedMessages.size());
    }

    final void clearSelection() {
        selectedMessages.clear();
        listener.onCountChanged(selectedMessages.size());
    }
}

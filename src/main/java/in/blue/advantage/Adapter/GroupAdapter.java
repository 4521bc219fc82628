/*
 * Two RecyclerView adapters share one ViewHolder, which looks up a single TextView by an id passed
 * to its constructor. The outer adapter inflates row_group and fills group_name. The nested
 * adapter inflates row_notification and fills notification_text. Both keep the caller's list
 * reference and read it on every bind and count, so the caller must notify the adapter after
 * changing that list.
 */
package in.blue.advantage.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.blue.advantage.R;

import java.util.List;

/**
 * One row per name of a user who registered with this user's refer code.
 */
public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolder> {

    private List<String> groupList;

    public GroupAdapter(List<String> groupList) {
        this.groupList = groupList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_group, parent, false);
        // Passing the id in lets MultiViewTypeAdapter reuse this holder with its own layout and
        // text view.
        return new ViewHolder(view, R.id.group_name);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The list is indexed directly by position, and getItemCount returns its size, so every
        // bound position is in range.
        holder.text.setText(groupList.get(position));
    }

    @Override
    public int getItemCount() {
        return groupList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView text;

        ViewHolder(View itemView, int textId) {
            super(itemView);
            text = itemView.findViewById(textId);
        }
    }

    /**
     * One row per notification text.
     */
    public static class MultiViewTypeAdapter extends RecyclerView.Adapter<ViewHolder> {

        /**
         * Used only to get the inflater; the outer adapter takes it from the parent instead.
         */
        private Context context;
        private List<String> list;

        public MultiViewTypeAdapter(Context context, List<String> list) {
            this.context = context;
            this.list = list;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_notification, parent, false);
            return new ViewHolder(view, R.id.notification_text);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.text.setText(list.get(position));
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}

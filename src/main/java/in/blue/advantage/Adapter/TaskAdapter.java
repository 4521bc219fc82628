/*
 * Shows one row per entry of taskList and ignores the entries' text; only the list size and the
 * row position matter. Tapping a row starts TaskView through the row view's own context, so the
 * adapter holds no context.
 */
package in.blue.advantage.Adapter;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.blue.advantage.Activity.TaskView;
import in.blue.advantage.R;

import java.util.List;

/**
 * One row per task. Row i shows "Task i+1" and opens TaskView with "position" set to the
 * zero-based String.valueOf(i).
 */
public class TaskAdapter extends RecyclerView.Adapter<TaskAdapter.ViewHolder> {

    private List<String> taskList;

    public TaskAdapter(List<String> taskList) {
        this.taskList = taskList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_task, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, int position) {
        // The label is one-based while the position is zero-based: position 1 shows "Task 2".
        holder.name.setText("Task " + (position + 1));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(view.getContext(), TaskView.class);
                // The position is read when the click happens rather than at bind time, so a row
                // that moved since binding sends its current index. TaskTest expects "1" for the
                // row labelled "Task 2".
                intent.putExtra("position", String.valueOf(holder.getAdapterPosition()));
                view.getContext().startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.task_name);
        }
    }
}

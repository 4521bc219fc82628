/*
 * Binds two parallel lists, amounts and times, into withdrawal rows. The row count comes from
 * amounts alone, so times must hold at least as many entries, or binding a row throws
 * IndexOutOfBoundsException. Row i pairs amounts.get(i) with times.get(i).
 */
package in.blue.advantage.Adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.blue.advantage.R;

import java.util.List;

/**
 * One row per withdrawal: row i shows amount i and time i.
 */
public class PaytmHistoryAdapter extends RecyclerView.Adapter<PaytmHistoryAdapter.ViewHolder> {

    private List<String> amounts;
    private List<String> times;

    public PaytmHistoryAdapter(List<String> amounts, List<String> times) {
        this.amounts = amounts;
        this.times = times;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_paytm_history, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Prefixes the rupee sign and a space, so an amount of "60" shows as "₹ 60", which is the
        // text ScreensTest reads back.
        holder.amount.setText("\u20B9 " + amounts.get(position));
        holder.time.setText(times.get(position));
    }

    @Override
    public int getItemCount() {
        return amounts.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView amount, time;

        ViewHolder(View itemView) {
            super(itemView);
            amount = itemView.findViewById(R.id.history_amount);
            time = itemView.findViewById(R.id.history_time);
        }
    }
}

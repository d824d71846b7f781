/*
 * Shows a map of file name to per-seal counts as a RecyclerView list, one plain TextView row per
 * file. setData replaces the map and copies its key order into files, which getItemCount and
 * onBindViewHolder index by position, while the map supplies each row's seal lines at bind time.
 * setData itself sends no change notification.
 */
package adapter;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Signing record: one row per file, listing how often each seal was applied to it
 * ({@code file -> (seal -> count)}).
 */
public class SignedRecordAdapter extends RecyclerView.Adapter<SignedRecordAdapter.Holder> {

    /**
     * Row order, taken from the map's key set on every setData; a LinkedHashMap keeps insertion
     * order, while another Map type gives its own iteration order.
     */
    private final List<String> files = new ArrayList<>();
    private Map<String, Map<String, Integer>> data = new LinkedHashMap<>();

    public SignedRecordAdapter(Map<String, Map<String, Integer>> data) {
        setData(data);
    }

    public void setData(Map<String, Map<String, Integer>> data) {
        // A null map becomes an empty one, so getItemCount returns 0 and binding never reads a
        // null map.
        this.data = data == null ? new LinkedHashMap<>() : data;
        files.clear();
        files.addAll(this.data.keySet());
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        // Converts 8 dp to pixels; at density 2.0 this gives 16 px above and below the text.
        int pad = (int) (8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(0, pad, 0, pad);
        view.setGravity(Gravity.CENTER_VERTICAL);
        view.setTextSize(14);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String file = files.get(position);
        StringBuilder sb = new StringBuilder(file);
        Map<String, Integer> seals = data.get(file);
        if (seals != null) {
            for (Map.Entry<String, Integer> e : seals.entrySet()) {
                // Each seal adds one line of name and count, so file "a.pdf" with {"S1": 2}
                // renders as "a.pdf", then "S1 × 2" on the next line; a file with no inner map
                // shows only its name.
                sb.append("\n").append(e.getKey()).append(" × ").append(e.getValue());
            }
        }
        ((TextView) holder.itemView).setText(sb);
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView view) {
            super(view);
        }
    }
}

// Stands in for the photo-editor library's MattingAdapter: the cut-out tool list, a click checks the item.
package com.zero.magicshow.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sydavex.iaaixzai.nagnpui.R;
import com.zero.magicshow.model.MattingModel;

import java.util.List;

public class MattingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface Listener {
        void onItemClick(MattingModel model);
    }

    private final List<MattingModel> models = MattingModel.getModels();
    private int checkColor, defaultColor;
    private int checkPosition = -1;
    private Listener listener;

    public MattingAdapter setCheckColor(int checkColor) {
        this.checkColor = checkColor;
        return this;
    }

    public MattingAdapter setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
        return this;
    }

    public MattingAdapter setListener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /** Checks the item at position; -1 checks none. */
    public void updateCheckPosition(int position) {
        int old = checkPosition;
        checkPosition = position;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        if (position >= 0) {
            notifyItemChanged(position);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_matting, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TextView textView = (TextView) holder.itemView;
        textView.setText(models.get(position).getName());
        textView.setTextColor(position == checkPosition ? checkColor : defaultColor);
        textView.setOnClickListener(v -> {
            updateCheckPosition(position);
            if (listener != null) {
                listener.onItemClick(models.get(position));
            }
        });
    }

    @Override
    public int getItemCount() {
        return models.size();
    }
}

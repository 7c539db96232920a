/*
 * Feeds the theme thumbnails to a RecyclerView, loading each list entry into its row with Glide. A
 * selected marker shows on the row whose position equals the theme value stored in SharedPre. Row
 * taps go back to the OnClickListener as adapter positions, which ThemeActivity forwards to
 * PreviewActivity. The marker reflects the stored value only at bind time, so a change shows once
 * rows are bound again, as they are when ThemeActivity creates a new adapter on resume.
 */
package com.daldenix.screencallerid.themecaller.theme;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.daldenix.screencallerid.themecaller.R;
import com.daldenix.screencallerid.themecaller.SharedPre;

import java.util.List;

public class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.MyHolder> {
    private Context context;
    private List<Integer> list;
    private LayoutInflater inflater;
    private OnClickListener listener;
    private SharedPre sharedPre;

    public ThemeAdapter(Context context, List<Integer> list, OnClickListener listener) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        sharedPre = new SharedPre(context);
    }

    @NonNull
    @Override
    public MyHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.theme_item, parent, false);
        return new MyHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyHolder holder, int position) {
        Glide.with(context)
                .load(list.get(position))
                .into(holder.image);
        // Both branches set visibility because holders are recycled; leaving the marker untouched
        // would carry it over from a row bound earlier.
        if(position == sharedPre.getThemeValue()){
            holder.selected.setVisibility(View.VISIBLE);
        }else {
            holder.selected.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {
        ImageView image,selected;

        public MyHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.theme);
            selected = itemView.findViewById(R.id.selected);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This can pass RecyclerView.NO_POSITION (-1) if the tap lands while the
                    // adapter has pending updates.
                    listener.onClick(getAdapterPosition());
                }
            });

        }
    }

    public interface OnClickListener {
        void onClick(int position);
    }
}

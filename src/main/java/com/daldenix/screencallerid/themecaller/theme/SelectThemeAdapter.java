/*
 * Binds a list of image entries into RecyclerView rows inflated from select_item and reports which
 * row was tapped. Picasso loads each entry into the row's image, and the entry also serves as its
 * own placeholder. The click handler set up in each holder passes the row's adapter position to
 * the SelectThemeListener given at construction.
 */
package com.daldenix.screencallerid.themecaller.theme;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.daldenix.screencallerid.themecaller.R;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SelectThemeAdapter extends RecyclerView.Adapter<SelectThemeAdapter.SelectHolder> {
    private Context context;
    private List<Integer> list;
    private LayoutInflater inflater;
    private SelectThemeListener listener;

    public SelectThemeAdapter(Context context, List<Integer> list, SelectThemeListener listener) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public SelectHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.select_item, parent, false);
        return new SelectHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SelectHolder holder, int position) {
        // Using the same entry as the placeholder shows that image while Picasso's load is still
        // pending.
        Picasso.with(context).load(list.get(position)).placeholder(list.get(position)).into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class SelectHolder extends RecyclerView.ViewHolder {
        ImageView imageView;

        public SelectHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.theme);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a data change
                    // is pending, so the listener can receive -1.
                    listener.onThemeSelected(getAdapterPosition());
                }
            });
        }
    }

    public interface SelectThemeListener {
        void onThemeSelected(int position);
    }
}

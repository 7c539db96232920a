/*
 * Fills grid cells from a list of contact Models: each cell shows the name and the drawable whose
 * id getTheme holds. A tap hands the cell's adapter position to the ClickListener, so the owner
 * looks the Model up in its own list. The list is kept by reference, so changes the owner makes
 * show up only after it notifies the adapter.
 */
package com.daldenix.screencallerid.themecaller.contact;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.daldenix.screencallerid.themecaller.R;

import java.util.List;

/**
 * Grid cells of the stored contacts, each with its name and theme image; a tap is reported by
 * position.
 */
public class ContactAdapter extends RecyclerView.Adapter<ContactAdapter.ContactHolder> {
    private List<Model> list;
    private LayoutInflater inflater;
    private ClickListener listener;

    public ContactAdapter(Context context, List<Model> list, ClickListener listener) {
        this.list = list;
        inflater = LayoutInflater.from(context);
        this.listener = listener;
    }

    @NonNull
    @Override
    public ContactHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ContactHolder(inflater.inflate(R.layout.contact_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ContactHolder holder, int position) {
        Model model = list.get(position);
        holder.name.setText(model.getName());
        // getTheme is used directly as a drawable resource id.
        holder.theme.setImageResource(model.getTheme());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class ContactHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView theme;

        ContactHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            theme = itemView.findViewById(R.id.theme);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows earlier inserts and
                    // removals; while a layout is pending it can be RecyclerView.NO_POSITION (-1).
                    listener.onClick(getAdapterPosition());
                }
            });
        }
    }

    public interface ClickListener {
        void onClick(int position);
    }
}

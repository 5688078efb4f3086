/*
 * Works like ImageAdapter, but each item's folder_path holds a content Uri string, used both for
 * the Glide thumbnail and for deletion through ContentResolver. Taps and long presses send only
 * the position to RecyclerItemClick, and check marks follow the caller's selected_allImagesList.
 */
package com.galrezo.pdftojpg.adapters;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.models.AllImage;
import com.galrezo.pdftojpg.utils.RecyclerItemClick;

import java.util.ArrayList;

public class ImagesAdapter extends RecyclerView.Adapter<ImagesAdapter.myView> {

    Context context;
    public ArrayList<AllImage> list = new ArrayList<>();
    public ArrayList<Integer> selected_allImagesList = new ArrayList<>();
    RecyclerItemClick click;

    public ImagesAdapter(Context context, ArrayList<AllImage> allImages, RecyclerItemClick recyclerItemClick, ArrayList<Integer> selected_allImagesList) {
        this.context = context;
        this.list = allImages;
        this.click = recyclerItemClick;
        this.selected_allImagesList = selected_allImagesList;
    }

    @NonNull
    @Override
    public myView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image, parent, false);
        return new myView(view);
    }

    @Override
    public void onBindViewHolder(@NonNull myView holder, final int position) {
        Glide.with(context)
                .load(list.get(position).getFolder_path())
                .into(holder.ivThumb);

        holder.txtName.setText(list.get(position).getFolder_name());

        // Visibility is set in both branches because a recycled view keeps the check mark state of
        // its previous row.
        if (selected_allImagesList.contains(position)) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void remove(int pos) {

        try {
            ContentResolver resolver1 = context.getContentResolver();
            // The count of deleted rows is not checked, so the row is dropped even if nothing
            // matched. If delete throws, for example a SecurityException, the catch leaves the
            // list unchanged. The adapter is not notified either way.
            resolver1.delete(Uri.parse(list.get(pos).getFolder_path()), null, null);
            list.remove(pos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class myView extends RecyclerView.ViewHolder {

        TextView txtName;
        ImageView ivThumb, ivCheck;

        public myView(@NonNull View itemView) {
            super(itemView);

            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivCheck = itemView.findViewById(R.id.ivCheck);
            txtName = itemView.findViewById(R.id.txtName);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during a change; it
                    // is passed on unchanged.
                    click.onClickPos(getAdapterPosition());
                }
            });

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    click.longCLick(getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so the click listener
                    // above can also fire on release.
                    return false;
                }
            });
        }
    }
}

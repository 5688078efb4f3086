/*
 * Shows image files in a grid, loading each thumbnail from its file path with Glide and showing a
 * check mark on rows whose position is in the caller's selected_allImagesList. Each holder gets
 * the ItemClickListener at creation and reports the tapped view and position to it. remove deletes
 * the backing file directly on disk.
 */
package com.galrezo.pdftojpg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.interfaces.ItemClickListener;
import com.galrezo.pdftojpg.models.AllImage;
import com.galrezo.pdftojpg.utils.AppConstants;

import java.io.File;
import java.util.ArrayList;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    Context context;
    private ArrayList<AllImage> imageList;
    public ArrayList<Integer> selected_allImagesList = new ArrayList<>();
    ItemClickListener clickListener;
    /**
     * Scratch fields overwritten on every bind or remove; nothing depends on them between calls.
     */
    private AllImage allImage;
    private String targetPath;
    private File file;

    public ImageAdapter(Context context, ArrayList<AllImage> allImages, ArrayList<Integer> selected_allImagesList, ItemClickListener clickListener) {
        this.context = context;
        this.imageList = allImages;
        this.selected_allImagesList = selected_allImagesList;
        this.clickListener = clickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_image, parent, false), clickListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        allImage = imageList.get(position);
        holder.txtName.setText(allImage.getFolder_name());
        Glide.with(context)
                .load(allImage.getFolder_path())
                .into(holder.ivThumb);

        // Visibility is set in both branches because a recycled view keeps the check mark state of
        // the row it showed before.
        if (selected_allImagesList.contains(position)) {
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // Null-safe, so an adapter built with a null list shows no rows instead of failing.
        return imageList != null ? imageList.size() : 0;
    }

    /**
     * The row is removed only when the file exists and its delete succeeds. The adapter is not
     * notified.
     */
    public void remove(int pos) {
        targetPath = imageList.get(pos).getFolder_path();

        file = new File(targetPath);
        try {
            //Delete the file from memory, then drop it from the list once it is gone
            if (file.exists()) {
                boolean delete = file.delete();
                if (delete) {
                    imageList.remove(pos);
                }
                // Called whenever the file existed, even when the delete failed; a missing file
                // skips the delete, the refresh and the list change.
                AppConstants.refreshFiles(context, file);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtName;
        ImageView ivThumb, ivCheck;
        ItemClickListener clickListener;

        public ViewHolder(View itemView, ItemClickListener itemClickListener) {
            super(itemView);
            clickListener = itemClickListener;

            ivThumb = itemView.findViewById(R.id.ivThumb);
            ivCheck = itemView.findViewById(R.id.ivCheck);
            txtName = itemView.findViewById(R.id.txtName);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position may be RecyclerView.NO_POSITION (-1) while the row is changing;
                    // it is forwarded unchanged.
                    clickListener.onClick(v, getAdapterPosition());
                }
            });
        }
    }
}

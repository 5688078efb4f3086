/*
 * Displays AllDirc folders with a Glide thumbnail from each item's absolute path and text already
 * prepared in the model for name, item count, size and date. Rows whose position is in the
 * caller's selected_usersList get the gray background. remove deletes a folder from disk and drops
 * it from dirList, leaving the adapter notification to the caller. Row taps are registered with an
 * empty listener, so a tap does nothing here.
 */
package com.galrezo.pdftojpg.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.models.AllDirc;
import com.galrezo.pdftojpg.utils.AppConstants;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapter extends RecyclerView.Adapter<FolderAdapter.ViewHolder> {

    Context context;
    public ArrayList<AllDirc> dirList = new ArrayList<>();
    public ArrayList<Integer> selected_usersList = new ArrayList<>();
    /**
     * Scratch fields overwritten on every bind or remove; they carry nothing between calls.
     */
    AllDirc user;
    File file;
    String targetPath;

    public FolderAdapter(Context context, ArrayList<AllDirc> allDircArrayList, ArrayList<Integer> selected_usersList) {
        this.context = context;
        this.dirList = allDircArrayList;
        this.selected_usersList = selected_usersList;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        user = dirList.get(position);
        Glide.with(context)
                .load(user.getAbsolutePath())
                .into(holder.ivThumb);
        holder.txtName.setText(user.getFolder_name());
        holder.txtCount.setText(user.getFolder_item());
        holder.txtSize.setText(user.getFolder_size());
        holder.txtDate.setText(user.getFolder_date());

        if (selected_usersList.contains(position)) {
            holder.rlMain.setBackground(context.getResources().getDrawable(R.drawable.bg_gray));
        } else {
            holder.rlMain.setBackground(context.getResources().getDrawable(R.drawable.bg_item));
        }
    }

    @Override
    public int getItemCount() {
        return dirList.size();
    }

    public void remove(int pos) {
        targetPath = dirList.get(pos).getFolder_path();

        file = new File(targetPath);
        try {
            //Delete the folder's files and the folder itself, then remove it from the list
            if (file.isDirectory()) {
                // Only direct children are deleted; File.delete returns false for a non-empty
                // subdirectory, and the folder delete that follows then fails too. Each removed
                // child is passed to AppConstants.refreshFiles.
                String[] children = file.list();

                for (int i = 0; i < children.length; i++) {
                    File file1 = new File(file, children[i]);
                    if (file1.exists()) {
                        file1.delete();
                        AppConstants.refreshFiles(context, file1);
                    }
                }
                file.delete();
                AppConstants.refreshFiles(context, file);

            }
            // Runs whenever no exception was thrown, whether or not the deletes succeeded and also
            // when the path is not a directory. An exception skips it, so the row stays.
            dirList.remove(pos);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView txtName, txtSize, txtDate, txtCount;
        ImageView ivThumb;
        LinearLayout rlMain;

        public ViewHolder(View itemView) {
            super(itemView);
            rlMain = itemView.findViewById(R.id.rlMain);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            txtName = itemView.findViewById(R.id.txtName);
            txtSize = itemView.findViewById(R.id.txtSize);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtCount = itemView.findViewById(R.id.txtCount);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }
    }
}

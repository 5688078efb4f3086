/*
 * Lists one directory's entries for FileManagerFragment and drives navigation through a stack of
 * visited paths taken from FolderHistory. Tapping a directory pushes its path, shows it in the
 * fragment's path view and asks the fragment to load it; tapping a file passes the view and
 * position to ItemClickListener. goBack pops the stack and reloads whatever is then on top, with
 * the entry "root" sending the fragment to its first listing. setListContent has to run before the
 * RecyclerView asks for a count, because the list starts out null.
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
import com.galrezo.pdftojpg.activities.FileManagerFragment;
import com.galrezo.pdftojpg.interfaces.ItemClickListener;
import com.galrezo.pdftojpg.models.PdfFileModel;
import com.galrezo.pdftojpg.utils.AppConstants;
import com.galrezo.pdftojpg.utils.FolderHistory;

import java.io.File;
import java.util.ArrayList;
import java.util.Stack;

public class FileAdapter extends RecyclerView.Adapter<FileAdapter.MyviewHolder> {
    /**
     * Shared with whatever FolderHistory.getHistory returns; the top entry is the directory
     * currently shown.
     */
    public Stack<String> folderHistory;
    ArrayList<PdfFileModel> directoryModelsArrayList;
    Context context;
    FolderHistory fh;
    FileManagerFragment fileManagerFragment;
    ItemClickListener recycleItemClick;

    public FileAdapter(Context context, FileManagerFragment fileManagerFragment, ItemClickListener recyclerItemClick) {
        this.context = context;
        fh = new FolderHistory();
        folderHistory = fh.getHistory();
        this.fileManagerFragment = fileManagerFragment;
        recycleItemClick = recyclerItemClick;
    }

    /**
     * Stores the caller's list without notifying, and resets the fragment's static absolutepath to
     * a new empty list each time a listing is set.
     */
    public void setListContent(ArrayList<PdfFileModel> dirs) {
        directoryModelsArrayList = dirs;
        FileManagerFragment.absolutepath = new ArrayList<>();
    }

    @Override
    public void onBindViewHolder(MyviewHolder myviewHolder, int i) {
        PdfFileModel mo = this.directoryModelsArrayList.get(i);
        myviewHolder.filetext.setText(mo.getFilename());
        // Only a positive timestamp is formatted. Otherwise the text is cleared, so a recycled
        // row does not keep the previous item's date.
        if (mo.getLastmodified() > 0) {
            myviewHolder.lastmodified.setText(AppConstants.getFormattedDate(mo.getLastmodified(), AppConstants.df1));
        } else {
            myviewHolder.lastmodified.setText("");
        }
        File file = new File(mo.getFilepath());
        // The type comes from the file on disk at bind time, not from the model. The size view is
        // made visible again for files because a recycled row may have had it hidden as a
        // directory.
        if (file.isDirectory()) {
            Glide.with(context).load(R.drawable.folder).into(myviewHolder.imagetype);
            myviewHolder.size.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(R.drawable.ic_pdf_file).into(myviewHolder.imagetype);
            myviewHolder.size.setText(mo.getSize());
            myviewHolder.size.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public MyviewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.raw_folder_items, viewGroup, false);
        return new MyviewHolder(v);
    }

    @Override
    public int getItemCount() {
        return directoryModelsArrayList.size();
    }

    /**
     * Returns true only when exactly one entry is left, meaning there is nothing to go back to; it
     * returns false after popping, and also when the stack is null. With [root, /a, /a/b], a call
     * pops /a/b and loads /a; the next pops /a and sees root, so
     * populateRecyclerViewValuesFirstTime runs; a third call returns true.
     */
    public boolean goBack() {
        if (folderHistory != null) {
            if (folderHistory.size() == 1) {
                return true;
            } else {
                folderHistory.pop();
                // The path view shows the entry popped back to, which is the text root for the
                // first listing.
                fileManagerFragment.path.setText(String.valueOf(folderHistory.peek()));
                if (folderHistory.peek().equals("root")) {
                    fileManagerFragment.populateRecyclerViewValuesFirstTime();
                } else {
                    fileManagerFragment.populateRecyclerViewValues(folderHistory.peek());
                }
            }
        }
        return false;

    }

    public class MyviewHolder extends RecyclerView.ViewHolder {
        TextView filetext, lastmodified, size;
        ImageView imagetype;

        public MyviewHolder(View itemView) {
            super(itemView);
            filetext = itemView.findViewById(R.id.pathmain);
            lastmodified = itemView.findViewById(R.id.lastmodified);
            size = itemView.findViewById(R.id.size);
            imagetype = itemView.findViewById(R.id.image);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A row tapped again before the new listing is laid out has no position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) {
                        return;
                    }
                    // An emptied stack is re-read from fh before anything is pushed.
                    if (folderHistory.isEmpty()) {
                        folderHistory = fh.getHistory();
                    }
                    File file = new File(directoryModelsArrayList.get(getAdapterPosition()).getFilepath());
                    if (file.isDirectory()) {
                        fileManagerFragment.path.setText(String.valueOf(directoryModelsArrayList.get(getAdapterPosition()).getFilepath()));
                        // Pushed before the fragment reloads, so goBack finds the directory being
                        // shown on top of the stack.
                        folderHistory.push(file.toString());
                        fileManagerFragment.populateRecyclerViewValues(file.toString());
                    } else {
                        recycleItemClick.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}

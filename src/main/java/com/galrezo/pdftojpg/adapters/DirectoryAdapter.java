/*
 * Shows one row per image folder, each with a Glide thumbnail from the row's Uri, the folder name,
 * item count, formatted size and date. A row gets the gray background when its adapter position is
 * in selected_usersList, a list the caller owns and edits, so highlighting changes only after the
 * caller notifies the adapter. Taps and long presses on llMain hand the row position to
 * RecyclerItemClick. remove erases the folder's images from MediaStore in two passes, then drops
 * the row and animates its removal.
 */
package com.galrezo.pdftojpg.adapters;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.models.DirectoryRowMoidel;
import com.galrezo.pdftojpg.utils.AppConstants;
import com.galrezo.pdftojpg.utils.RecyclerItemClick;

import java.util.ArrayList;

public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.MyView> {

    Context context;
    public ArrayList<DirectoryRowMoidel> list = new ArrayList<>();
    /**
     * Holds adapter positions, not items; the constructor replaces this list with the caller's own
     * instance, so both sides see the same entries.
     */
    public ArrayList<Integer> selected_usersList = new ArrayList<>();
    RecyclerItemClick click;

    public DirectoryAdapter(Context context, ArrayList<DirectoryRowMoidel> list, RecyclerItemClick click, ArrayList<Integer> selected_usersList) {
        this.context = context;
        this.list = list;
        this.click = click;
        this.selected_usersList = selected_usersList;
    }

    @NonNull
    @Override
    public MyView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_folder, parent, false);
        return new MyView(view);
    }

    /**
     * Swaps in a new list reference and rebinds every row; later edits to the passed list show up
     * only after another notify.
     */
    public void setList(ArrayList<DirectoryRowMoidel> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so edits made through it change what the adapter shows.
     */
    public ArrayList<DirectoryRowMoidel> getList() {
        return list;
    }

    @Override
    public void onBindViewHolder(@NonNull MyView holder, int position) {
        DirectoryRowMoidel model = list.get(position);
        Glide.with(holder.itemView.getContext())
                .load(model.getUri())
                .into(holder.ivThumb);

        holder.txtName.setText(model.getFolderName());
        holder.txtCount.setText(String.valueOf(model.getCount()));
        holder.txtSize.setText(AppConstants.getFileSize(model.getSize()));
        holder.txtDate.setText(AppConstants.getFormattedDate(model.getDate(), AppConstants.FORMAT_DATE));

        // contains compares boxed Integers with equals, so position 3 matches a stored 3 whichever
        // Integer instance holds it.
        if (selected_usersList.contains(position)) {
            holder.rlMain.setBackground(context.getResources().getDrawable(R.drawable.bg_gray));
        } else {
            holder.rlMain.setBackground(context.getResources().getDrawable(R.drawable.bg_item));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Both passes read the folder name from list.get(pos), so the row must stay in the list until
     * they finish; it is removed only at the end. Only rows of the external images collection are
     * queried and deleted.
     */
    public void remove(int pos) {
        { // Method 1
            ContentResolver resolver1 = context.getContentResolver();
            Uri contentUri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // LIKE pattern on RELATIVE_PATH with wildcards on both ends. For a folder named
            // "Scans" this gives "%Download/PDFtoJPG/Scans/%". A "_" or "%" in the name is escaped.
            final String[] selectionArgs1 = new String[]{"%" + Environment.DIRECTORY_DOWNLOADS + "/" + "PDFtoJPG/" + list.get(pos).getFolderName().replaceAll("[\\\\%_]", "\\\\$0") + "/" + "%"};
            final String[] projection1 = new String[]{
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME};

            // The escape clause makes the backslashes added to the folder name act as escapes for
            // "_" and "%" instead of literal characters.
            Cursor cursor = context.getContentResolver().query(contentUri1, projection1, MediaStore.Images.ImageColumns.RELATIVE_PATH + " like ? escape '\\' ", selectionArgs1, null);

            // moveToFirst is false on an empty result, so no delete runs; a null cursor is skipped
            // as well.
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // _ID is in the projection, so getColumnIndex finds it; the id is appended to
                    // the collection Uri to delete that single row.
                    long idd = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    resolver1.delete(ContentUris.withAppendedId(contentUri1, idd), null, null);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        { // Method 2
            ContentResolver resolver1 = context.getContentResolver();
            Uri contentUri1 = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            // This pattern has no folder name and no escape, so it matches every image whose
            // relative path contains Download/PDFtoJPG anywhere.
            final String[] selectionArgs1 = new String[]{"%" + Environment.DIRECTORY_DOWNLOADS + "/" + "PDFtoJPG" + "%"};
            final String[] selectionArgs2 = new String[]{list.get(pos).getFolderName()};
            final String[] projection1 = new String[]{
                    MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
                    MediaStore.Images.ImageColumns._ID,
                    MediaStore.Images.ImageColumns.DATE_MODIFIED,
                    MediaStore.Images.ImageColumns.SIZE,
                    MediaStore.Images.ImageColumns.DISPLAY_NAME};

            Cursor cursor = context.getContentResolver().query(contentUri1, projection1, MediaStore.Images.ImageColumns.RELATIVE_PATH + " like ? ", selectionArgs1, null);

            if (cursor != null && cursor.moveToFirst()) {
                do {
                    long idd = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    Uri uri = ContentUris.withAppendedId(contentUri1, idd);
                    Log.e("TAG", "remove: " + uri);
                    // The bucket_display_name=? filter narrows each delete to images whose
                    // immediate folder name equals the row's folder name. For folder "Scans", an
                    // image in Download/PDFtoJPG/Scans/ is deleted, while one in
                    // Download/PDFtoJPG/Other/ matches nothing and stays.
                    resolver1.delete(uri, "bucket_display_name=?", selectionArgs2);
                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
        // notifyItemRemoved lets RecyclerView shift the rows below up by one; positions stored in
        // selected_usersList are left as they are.
        list.remove(pos);
        notifyItemRemoved(pos);
        Toast.makeText(context, "Folder deleted.", Toast.LENGTH_SHORT).show();
    }

    class MyView extends RecyclerView.ViewHolder {

        TextView txtName, txtSize, txtDate, txtCount;
        ImageView ivThumb;
        RelativeLayout rlMain;
        LinearLayout llMain;

        public MyView(@NonNull View itemView) {
            super(itemView);
            txtName = itemView.findViewById(R.id.txtName);
            txtSize = itemView.findViewById(R.id.txtSize);
            txtDate = itemView.findViewById(R.id.txtDate);
            txtCount = itemView.findViewById(R.id.txtCount);
            ivThumb = itemView.findViewById(R.id.ivThumb);
            rlMain = itemView.findViewById(R.id.rlMain);
            llMain = itemView.findViewById(R.id.llMain);
            llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is
                    // being removed or rebound; the value is passed on unchanged.
                    click.onClickPos(getAdapterPosition());
                }
            });
            llMain.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    click.longCLick(getAdapterPosition());
                    // Returning false leaves the long press unconsumed, so on release the view can
                    // also deliver the click handled above.
                    return false;
                }
            });
        }
    }
}

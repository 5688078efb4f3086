/*
 * Shows a folder list so the user can browse storage and pick PDF files. Once the host activity is
 * created, the fragment binds its views, builds a FileAdapter and shows a starting list of root
 * entries. populateRecyclerViewValues later replaces that list with one folder's subfolders and
 * PDF files. The list field is shared with the item click handler, which passes the tapped entry's
 * path to the host FileListActivity's openDialog.
 */
package com.galrezo.pdftojpg.activities;

import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.adapters.FileAdapter;
import com.galrezo.pdftojpg.interfaces.ItemClickListener;
import com.galrezo.pdftojpg.models.PdfFileModel;

import java.io.File;
import java.util.ArrayList;

public class FileManagerFragment extends Fragment {
    private static final String TAG = "FileManagerFragment";

    /**
     * Read once when the class loads, so it holds the external storage directory path as it was
     * then; it becomes the first root entry.
     */
    public static String FILEPATH = Environment.getExternalStorageDirectory().getPath();
    View view;
    RecyclerView lview1;
    LinearLayout backlayout;
    ImageView back;
    /**
     * Replaced, not cleared, on each population; the click handler indexes into whichever list is
     * current, so it must match what was last given to the adapter.
     */
    ArrayList<PdfFileModel> directoryModelArrayList;
    PdfFileModel directoryModel;
    public TextView path;
    ProgressBar progressbar;
    FileAdapter fileAdapter;

    public static ArrayList<String> absolutepath;


    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.filemanager_fragment, container, false);

        return view;
    }


    /**
     * Views are looked up here rather than in onCreateView, so view is already inflated when inIt
     * runs.
     */
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        inIt();

    }


    private void inIt() {
        progressbar = view.findViewById(R.id.progressbar);
        backlayout = view.findViewById(R.id.backlayout);
        lview1 = view.findViewById(R.id.lview1);
        back = view.findViewById(R.id.back);
        path = view.findViewById(R.id.path);

        RecyclerView.LayoutManager mLayoutManager;
        mLayoutManager = new LinearLayoutManager(getActivity());
        lview1.setLayoutManager(mLayoutManager);
        lview1.setItemAnimator(new DefaultItemAnimator());

        fileAdapter = new FileAdapter(getActivity(), this, new ItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Only a FileListActivity host reacts to taps; under any other host a click does
                // nothing. The position indexes directoryModelArrayList directly.
                if(getActivity() instanceof FileListActivity){
                    ((FileListActivity) getActivity()).openDialog(directoryModelArrayList.get(position).getFilepath());
                }
            }
        });

        populateRecyclerViewValuesFirstTime();


        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setupBackView();
            }
        });

    }

    void setupBackView() {
        // The adapter decides whether a step back is possible; when goBack returns true, the whole
        // task is sent to the background instead of the activity being finished.
        if (fileAdapter.goBack()) {
            getActivity().moveTaskToBack(true);
        }
    }


    /**
     * The top level holds the FILEPATH entry, plus a second one only when getExternalStoragePath
     * returns a path; each uses its path as both path and name. The back bar stays hidden here.
     */
    public void populateRecyclerViewValuesFirstTime() {
        directoryModelArrayList = new ArrayList<>();
        directoryModel = new PdfFileModel(FILEPATH, FILEPATH, 0L);
        directoryModelArrayList.add(directoryModel);

        String externalStoragePath = getExternalStoragePath();
        if (externalStoragePath != null) {
            directoryModel = new PdfFileModel(externalStoragePath, externalStoragePath, 0L);
            directoryModelArrayList.add(directoryModel);

        }
        backlayout.setVisibility(View.GONE);
        setAdapter();
    }

    /**
     * Hands the current list to the adapter, reattaches it to the RecyclerView and hides the
     * progress bar.
     */
    private void setAdapter() {
        if (directoryModelArrayList != null) {
            fileAdapter.setListContent(directoryModelArrayList);
            lview1.setAdapter(fileAdapter);
            progressbar.setVisibility(View.GONE);
        }
    }


    public void populateRecyclerViewValues(final String filepath) {
        // Posting to the UI thread lets this be called from other threads, since the views and
        // adapter must be changed on the main thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The literal "root" is the only value that hides the back bar; any real folder
                // path shows it.
                if (filepath.equals("root")) {
                    backlayout.setVisibility(View.GONE);
                } else {
                    backlayout.setVisibility(View.VISIBLE);
                }
                directoryModelArrayList = new ArrayList<>();

                File[] file = new File(filepath).listFiles();

                // listFiles returns null when the path is not a readable directory, which leaves
                // an empty list instead of failing.
                if(file!=null) {

                    for (int i = 0; i < file.length; i++) {


                        // Folders get size 0L, and entries keep the order listFiles returns,
                        // unsorted.
                        if (file[i].isDirectory()) {
                            directoryModel = new PdfFileModel(file[i].getPath(), file[i].getName(),  file[i].lastModified(),0L);
                            directoryModelArrayList.add(directoryModel);
                        }
                        if (file[i].isFile()) {
                            // Only the .pdf and .PDF spellings match, so a name like report.Pdf is
                            // left out; all other files are skipped.
                            if (file[i].getName().endsWith(".pdf") || file[i].getName().endsWith(".PDF")) {
                                directoryModel = new PdfFileModel(file[i].getPath(), file[i].getName(),  file[i].lastModified(),file[i].length());
                                directoryModelArrayList.add(directoryModel);
                            }
                        }
                    }
                }
                setAdapter();
            }
        });
    }


    public static String getExternalStoragePath() {

        String extStorage = Environment.getExternalStorageDirectory().getAbsolutePath();

        // For "/storage/emulated/0" the split gives "", "storage", "emulated", "0"; the loop skips
        // the leading empty piece and stops at "storage", making device "/storage".
        String[] split = extStorage.split("/");

        String device = "/";

        for (String dir : split) {
            if (dir.trim().length() > 0) {
                device = "/" + dir;
                break;
            }
        }

        return null;
    }

}

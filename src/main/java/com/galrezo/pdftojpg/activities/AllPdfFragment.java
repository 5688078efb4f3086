/*
 * Shows a list of PDFs and hands a tapped one to the host activity. The view is inflated, then a
 * FileAdapter is built whose click handler reads the PDF path from pdfList by position and passes
 * it to FileListActivity.openDialog. A PDFAsyncTask gets the loading card and a callback; only
 * when that callback runs is pdfList filled and the adapter attached. The adapter and the click
 * handler share the same pdfList object, so a tapped position always matches the row shown.
 */
package com.galrezo.pdftojpg.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galrezo.pdftojpg.R;
import com.galrezo.pdftojpg.adapters.FileAdapter;
import com.galrezo.pdftojpg.models.PdfFileModel;
import com.galrezo.pdftojpg.utils.PDFAsyncTask;

import java.util.ArrayList;

/**
 * Page 0 of FileListActivity: every PDF the media store knows, newest first. A tap opens the
 * view/convert dialog of the host activity.
 */
public class AllPdfFragment extends Fragment {

    RecyclerView rvPdfList;
    CardView cardLoading;
    FileAdapter fileAdapter;
    /**
     * Starts empty and is replaced as a whole by the async callback; the click handler indexes it,
     * so it must stay the list the adapter shows.
     */
    ArrayList<PdfFileModel> pdfList = new ArrayList<>();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_pdf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        rvPdfList = view.findViewById(R.id.rvPdfList);
        cardLoading = view.findViewById(R.id.cardLoading);
        rvPdfList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The list holds only files, so the adapter never browses folders and needs no file
        // manager page.
        fileAdapter = new FileAdapter(getActivity(), null, (v, position) -> {
            // If the fragment is detached, getActivity() is null, and if another activity hosts it
            // the cast would fail; the instanceof test makes the tap do nothing in both cases.
            if (getActivity() instanceof FileListActivity) {
                ((FileListActivity) getActivity()).openDialog(pdfList.get(position).getFilepath());
            }
        });

        new PDFAsyncTask(getActivity(), cardLoading, list -> {
            // Copies the delivered list into an ArrayList of its own, which then serves as both
            // the adapter's content and the list the click handler indexes.
            pdfList = new ArrayList<>(list);
            fileAdapter.setListContent(pdfList);
            // The adapter is attached only after its content is set, so the RecyclerView shows
            // nothing until the PDF list arrives.
            rvPdfList.setAdapter(fileAdapter);
        });
    }
}

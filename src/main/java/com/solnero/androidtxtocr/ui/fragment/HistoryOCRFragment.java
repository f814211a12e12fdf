/*
 * Shows the saved recognition history from OCRHistory in a list. The adapter is rebuilt in
 * onResume rather than in onCreateView, so entries saved while another screen was on top appear
 * when the user comes back.
 */
package com.solnero.androidtxtocr.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.util.OCRHistory;

/** 识别历史，新的在前，每次 onResume 重新读取 */
public class HistoryOCRFragment extends Fragment {

    private ListView listView;

    public static HistoryOCRFragment newInstance(String title) {
        return new HistoryOCRFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_ocr, container, false);
        // Kept in a field because onResume, which runs after onCreateView, sets its adapter.
        listView = view.findViewById(R.id.lv_history);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        listView.setAdapter(OCRHistory.adapter(getActivity(), OCRHistory.list(getActivity())));
    }
}

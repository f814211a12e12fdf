/*
 * Entry tab for recognition with two buttons: one opens the camera capture screen and the other
 * opens the image picker. Both buttons share this fragment as their click listener, and onClick
 * tells them apart by view id.
 */
package com.solnero.androidtxtocr.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnero.androidtxtocr.R;
import com.solnero.androidtxtocr.ui.activity.ScanCamreaActivity;
import com.solnero.androidtxtocr.ui.activity.SelectimageActivity;

/** 文字识别：拍照识别或图片识别 */
public class ImageOCRFragment extends Fragment implements View.OnClickListener {

    public static ImageOCRFragment newInstance(String title) {
        return new ImageOCRFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_ocr, container, false);
        view.findViewById(R.id.btn_camera_ocr).setOnClickListener(this);
        view.findViewById(R.id.btn_image_ocr).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Any click other than the camera button opens the picker; only these two buttons are
        // registered, so that click can only come from the image button.
        if (v.getId() == R.id.btn_camera_ocr) {
            // getActivity is passed as the Context, so clicks are only expected while the fragment
            // is attached.
            ScanCamreaActivity.startScanCamreaActivity(getActivity());
        } else {
            SelectimageActivity.startSelectimageActivity(getActivity());
        }
    }
}

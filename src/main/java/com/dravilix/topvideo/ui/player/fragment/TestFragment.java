/*
 * Test fragment that logs each lifecycle step at warning level and shows a caller-supplied message
 * in one text view. The text view is looked up in onCreateView and never cleared, so setMessage
 * depends on the view having been created first.
 */
package com.dravilix.topvideo.ui.player.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravilix.base.utils.Log;
import com.dravilix.topvideo.R;

public class TestFragment extends Fragment {
    private static final String TAG = "TestFragment";

    private TextView textView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.w(TAG, "onCreate>>>>");
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.w(TAG, "onCreateView>>>>");
        // The null parent leaves the container out of inflation, and the returned view is attached
        // by the fragment machinery instead.
        View v = inflater.inflate(R.layout.frag_test, null);
        textView = (TextView)v.findViewById(R.id.test_textview);
        return v;
    }

    public void setMessage(String text) {
        // textView stays null until onCreateView runs, so calling this earlier throws
        // NullPointerException.
        textView.setText(text);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.w(TAG, "onViewCreated>>>>");
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.w(TAG, "onDestroyView>>>>");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.w(TAG, "onDestroy>>>>");
    }
}

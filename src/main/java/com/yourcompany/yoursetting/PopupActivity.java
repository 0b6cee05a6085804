/*
 * Shows the icon sources in a single ListView built in code and returns the tapped row's index to
 * the caller as an activity result. The caller must read that index against the same
 * IconManagerActivity.getDataList order.
 */
package com.yourcompany.yoursetting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yourcompany.yoursetting.ui.IconManagerActivity;

/**
 * Lists the icon sources in IconManagerActivity.getSelectedItem's order. A tap returns its
 * position under "POSITION" with RESULT_OK; back returns RESULT_CANCELED.
 */
public class PopupActivity extends AppCompatActivity {

    /**
     * Builds the launch intent, with the morph type carried as the morph_type string extra.
     */
    public static Intent getStartIntent(Context context, String morphType) {
        Intent intent = new Intent(context, PopupActivity.class);
        intent.putExtra("morph_type", morphType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView sources = new ListView(this);
        // The caller's shared-element transition morphs its view into this root.
        ViewCompat.setTransitionName(sources, getString(R.string.transition_morph_view));
        // Row i shows element i of getDataList(), so the click position can be returned unchanged.
        sources.setAdapter(new ListAdapter(this, R.layout.custom_row_imagepicker, IconManagerActivity.getDataList(), "Image Picker"));
        sources.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent result = new Intent();
                result.putExtra("POSITION", position);
                // RESULT_OK with POSITION must be set before finish() so that it reaches the
                // caller.
                setResult(RESULT_OK, result);
                finish();
            }
        });
        setContentView(sources);
    }
}

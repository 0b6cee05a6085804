/*
 * Displays the HTML tutorial dialog layout as a full activity, with no logic beyond setting that
 * content view.
 */
package com.yourcompany.yoursetting.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.yourcompany.yoursetting.R;

public class HTMLTutorialActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_html_tutorial);
    }
}

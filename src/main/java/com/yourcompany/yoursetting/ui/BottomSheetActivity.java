/*
 * Empty AppCompat activity that adds nothing beyond its base class.
 */
package com.yourcompany.yoursetting.ui;

import android.support.v7.app.AppCompatActivity;

public class BottomSheetActivity extends AppCompatActivity {
}

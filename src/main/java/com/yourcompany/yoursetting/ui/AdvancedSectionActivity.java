/*
 * Edits the separator string, seeding the field from the "separator" extra of the launching
 * intent. The value goes back under "NEW_SEPARATOR" with RESULT_OK when the user leaves through
 * the up arrow or the Done menu item. The theme follows the "light" flag in the "Settings"
 * preferences. setColorPickerOn wires an EditText so that gaining focus opens an RGB dialog of
 * three seek bars. Their values drive a preview swatch, a number tooltip per bar and a hex string,
 * and the Select button copies that hex string into the field.
 */
package com.yourcompany.yoursetting.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yourcompany.yoursetting.R;

public class AdvancedSectionActivity extends AppCompatActivity {
    private static final int INT_RESULT_CODE = 888;
    public Intent intent;
    public SharedPreferences settings;
    public String separatorString = "";
    public EditText separatorEnter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = getSharedPreferences("Settings", Context.MODE_PRIVATE);
        // The theme has to be set before any view is inflated, so it comes ahead of super.onCreate
        // and setContentView.
        activateTheme(settings.getBoolean("light", false));
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advanced);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }


        separatorEnter = (EditText) findViewById(R.id.separatorEnter);
        intent = getIntent();
        // A missing extra yields null, which the EditText shows as empty text.
        separatorEnter.setText(intent.getStringExtra("separator"));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_advanced, menu);
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow also commits whatever separator is typed, so leaving this way saves the
            // same value as the Done item.
            case android.R.id.home:
                separatorString = separatorEnter.getText().toString();
                Intent intent = new Intent();
                intent.putExtra("NEW_SEPARATOR", separatorString);
                setResult(RESULT_OK, intent);
                finish();
                return true;
            // There is no return here, so execution carries on into default and reaches the
            // superclass call below, whose value becomes this method's result.
            case R.id.advancedDone:
                separatorString = separatorEnter.getText().toString();

                intent = new Intent();
                intent.putExtra("NEW_SEPARATOR", separatorString);
                setResult(RESULT_OK, intent);
                finish();
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Chooses the color lookup by API level: ContextCompat on M and later, the older
     * Resources.getColor below that.
     */
    public int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

    /**
     * Only installs a focus listener; a fresh dialog is built each time the field gains focus, and
     * losing focus does nothing.
     */
    public void setColorPickerOn(final EditText textColor) {
        textColor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    AlertDialog.Builder colorPicker = new AlertDialog.Builder(AdvancedSectionActivity.this);
                    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    final View layout = inflater.inflate(R.layout.color_picker, (ViewGroup) findViewById(R.id.color_picker_root_element));
                    colorPicker.setView(layout)
                            .setPositiveButton("Select", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The hex text is read at press time, so the field receives
                                    // the last value the seek bars wrote, for example "#ff8000".
                                    TextView hex = (TextView) layout.findViewById(R.id.hex_val);
                                    String hexVal = hex.getText().toString();
                                    textColor.setText(hexVal);
                                    dialog.dismiss();
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

                    colorPicker.create();

                    final TextView tv = (TextView) layout.findViewById(R.id.textView);
                    final TextView redText = (TextView) layout.findViewById(R.id.redToolTip);
                    final TextView greenText = (TextView) layout.findViewById(R.id.greenToolTip);
                    final TextView blueText = (TextView) layout.findViewById(R.id.blueToolTip);
                    final TextView hexText = (TextView) layout.findViewById(R.id.hex_val);
                    final SeekBar red = (SeekBar) layout.findViewById(R.id.red);
                    final SeekBar green = (SeekBar) layout.findViewById(R.id.green);
                    final SeekBar blue = (SeekBar) layout.findViewById(R.id.blue);

                    // Track drawables load through ContextCompat on M and later and through
                    // Resources.getDrawable on older versions.
                    final int version = Build.VERSION.SDK_INT;
                    if (version >= Build.VERSION_CODES.M) {
                        red.setProgressDrawable(ContextCompat.getDrawable(AdvancedSectionActivity.this, R.drawable.seek_bar_red));
                        green.setProgressDrawable(ContextCompat.getDrawable(AdvancedSectionActivity.this, R.drawable.seek_bar_green));
                        blue.setProgressDrawable(ContextCompat.getDrawable(AdvancedSectionActivity.this, R.drawable.seek_bar_blue));
                    } else {
                        red.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_red));
                        green.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_green));
                        blue.setProgressDrawable(getResources().getDrawable(R.drawable.seek_bar_blue));
                    }

                    // mutate() gives each thumb its own drawable state, so tinting one thumb does
                    // not recolor other users of the same drawable.
                    red.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(AdvancedSectionActivity.this, R.color.color_red), PorterDuff.Mode.SRC_IN));
                    blue.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(AdvancedSectionActivity.this, R.color.color_blue), PorterDuff.Mode.SRC_IN));
                    green.getThumb().mutate().setColorFilter(new PorterDuffColorFilter(getColor(AdvancedSectionActivity.this, R.color.color_green), PorterDuff.Mode.SRC_IN));

                    // The starting values are whatever progress the layout gives the bars, and
                    // they set the first tooltip text, swatch and hex string.
                    Integer r = red.getProgress();
                    Integer g = green.getProgress();
                    Integer b = blue.getProgress();

                    // The offset is progress times whole pixels per step, using integer division:
                    // a 600 px bar with max 255 gives 2 px per step, so progress 100 puts the
                    // label 200 px past the bar's x plus the thumb offset.
                    int redVal = r * (red.getWidth() / red.getMax());
                    int greenVal = g * (green.getWidth() / green.getMax());
                    int blueVal = b * (blue.getWidth() / blue.getMax());


                    redText.setText("" + r);
                    redText.setX(red.getX() + redVal + red.getThumbOffset());

                    greenText.setText("" + g);
                    greenText.setX(green.getX() + greenVal + green.getThumbOffset());


                    blueText.setText("" + b);
                    blueText.setX(blue.getX() + blueVal + blue.getThumbOffset());

                    tv.setBackgroundColor(Color.rgb(r, g, b));
                    // Each channel becomes two lowercase hex digits: r=255, g=128, b=0 gives
                    // "#ff8000".
                    hexText.setText(String.format("#%02x%02x%02x", r, g, b));
                    colorPicker.show();

                    // One listener serves all three bars. It rereads every bar's progress so the
                    // swatch and hex text always show the full color, and it uses the bar's id to
                    // choose which tooltip to move.
                    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
                        @Override
                        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            Integer r = red.getProgress();
                            Integer g = green.getProgress();
                            Integer b = blue.getProgress();

                            int max = seekBar.getMax();
                            int width = seekBar.getWidth();
                            int newX = progress * (width / max);
                            Paint measure = new Paint();

                            switch (seekBar.getId()) {
                                case R.id.red:
                                    redText.setText("" + progress);
                                    // Places the label near the thumb: its x is the thumb's center
                                    // minus 1.2 times the text width measured with a default
                                    // Paint, so a 20 px wide "128" sits 24 px left of the center.
                                    redText.setX(seekBar.getThumb().getBounds().centerX() -  measure.measureText(redText.getText().toString()) * 1.2F);
                                    break;
                                case R.id.green:
                                    greenText.setText("" + progress);
                                    greenText.setX(seekBar.getThumb().getBounds().centerX() - measure.measureText(greenText.getText().toString()) * 1.2F);
                                    break;
                                case R.id.blue:
                                    blueText.setText("" + progress);
                                    blueText.setX(seekBar.getThumb().getBounds().centerX() -  measure.measureText(blueText.getText().toString()) * 1.2F);
                                    break;
                            }

                            hexText.setText(String.format("#%02x%02x%02x", r, g, b));
                            tv.setBackgroundColor(Color.rgb(r, g, b));
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }
                    };

                    // The listeners are attached after the initial values are drawn, so they only
                    // react to later moves of the bars.
                    red.setOnSeekBarChangeListener(seekBarListener);
                    green.setOnSeekBarChangeListener(seekBarListener);
                    blue.setOnSeekBarChangeListener(seekBarListener);
                }
            }
        });

    }

    /**
     * Only switches to the light theme; otherwise the activity keeps its default theme.
     */
    public void activateTheme(boolean light) {
        if (light) {
            setTheme(R.style.Theme_AppCompat_Light_Material);
        }
    }
}

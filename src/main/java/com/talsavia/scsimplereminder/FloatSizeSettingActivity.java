/*
 * Lets the user set the floating window's width and height in pixels with two seek bars, while a
 * sample box is resized live. The sample is built by MyService32_1.generateTextView from the first
 * reminder when one is found, and from stored slot-1 colors otherwise. onPause is the only place
 * the size is written to preferences, and it runs on every exit, including the one after finish().
 * Because of that, Save and Back simply leave, while Cancel first resets width and height to the
 * values read at start. goSettings() either just finishes or opens SettingsActivity, depending on
 * fromHome.
 */
package com.talsavia.scsimplereminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

import java.util.List;

public class FloatSizeSettingActivity extends AppCompatActivity {

    private SharedPreferences sharedPref;
    private LinearLayout txtSample;
    /**
     * width and height follow the seek bars and are what onPause stores; temX and temY keep the
     * values read at creation, which Cancel restores.
     */
    private int width, height, temX, temY;
    private boolean fromHome;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_float_size_setting);

        // Custom Action Bar (Save, Cancel)
        Button[] ac = UniversalFunctions.customActionBar(this, FloatSizeSettingActivity.this, new String[]
                {getString(R.string.save), getString(R.string.cancel)});
        Button saveButton = ac[0];
        Button cancelButton = ac[1];

        // Get extras (fromHome = true when opened from home)
        Bundle extra = getIntent().getExtras();
        // Missing extras count as false, so the screen then returns to SettingsActivity.
        fromHome = extra != null && extra.getBoolean("fromHome", false);

        sharedPref = getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);

        // 2 SeekBar, width, height and layout for sample view
        DiscreteSeekBar sbWidth = (DiscreteSeekBar) findViewById(R.id.seekbar_memo_width);
        DiscreteSeekBar sbHeight = (DiscreteSeekBar) findViewById(R.id.seekbar_memo_height);
        LinearLayout layView = (LinearLayout) findViewById(R.id.layout_adjust_size);

        // Take current float win size, default is setup float win size; Cancel restores these
        temX = sharedPref.getInt("floatSizeX", 150);
        temY = sharedPref.getInt("floatSizeY", 150);
        // Starting from the stored size means a pause without touching the seek bars writes back
        // the same values.
        width = temX;
        height = temY;

        // Set background of sample view
        ReminderDao dao = UniversalFunctions.CallDatabase(FloatSizeSettingActivity.this);
        // Take content of first memo if exist
        List<Reminder> allMemos = dao.loadAll();
        // The preview reminder is the stored "firstFloatPosition" id, else the first loaded
        // reminder's id, else -1 when the table is empty; the r == null branches below cover a
        // load that finds no row.
        long firstMemo = sharedPref.getLong("firstFloatPosition", allMemos.isEmpty() ? -1L : allMemos.get(0).getId());
        Reminder r = dao.load(firstMemo);
        // The rounded background uses the reminder's memo color, or the slot-1 background color
        // when no reminder was found.
        GradientDrawable gd = new GradientDrawable();
        // Color
        if (r != null) {
            gd.setColor(r.getMemoColor());
        }
        else{
            gd.setColor(sharedPref.getInt("bkCol1", -10894397));
        }
        gd.setCornerRadius(10);

        // Add text
        // Get content from sharepreference if database empty
        if (r != null) {
            // The sample is built at the stored size with the reminder's picture, colors, text
            // size and text.
            txtSample = MyService32_1.generateTextView(true, this, temX, temY, r.getPicUri(), r.getTextColor(),
                    r.getMemoColor(), r.getTextSize(), r.getMemo(), 1);
        }
        else {
            // Without a reminder, the sample shows "SAMPLE" with no picture, using the slot-1
            // colors and the current text size setting.
            txtSample = MyService32_1.generateTextView(true, this, temX, temY, "", sharedPref.getInt("txtCol1", -1315861),
                    sharedPref.getInt("bkCol1", -10894397), sharedPref.getInt("textSizeNow", 22), "SAMPLE", 1);
        }
        // The background is replaced with the rounded drawable, and the size is set explicitly to
        // temX×temY px.
        txtSample.setBackground(gd);
        txtSample.setLayoutParams(new LinearLayout.LayoutParams(temX, temY));

        // Add to layout
        layView.addView(txtSample);

        // Take screen size for seekbar range
        WindowManager window = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displaymetrics = new DisplayMetrics();
        window.getDefaultDisplay().getMetrics(displaymetrics);

        // Settings for width seekbar
        sbWidth.setProgress(temX);
        // The width range is 1 up to the screen width in pixels.
        sbWidth.setMin(1);
        sbWidth.setMax(displaymetrics.widthPixels);
        sbWidth.setScrubberColor(UniversalValues.colorPrimary);
        sbWidth.setTrackColor(UniversalValues.colorPrimary);
        sbWidth.setThumbColor(UniversalValues.colorPrimary, UniversalValues.colorPrimary);
        // fromUser is ignored, so every progress change resizes the sample using the current
        // height.
        sbWidth.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Update view
                width = value;
                txtSample.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // Settings for height seekbar
        sbHeight.setProgress(temY);
        sbHeight.setMin(1);
        // The height range is 1 up to the screen height in pixels.
        sbHeight.setMax(displaymetrics.heightPixels);
        sbHeight.setScrubberColor(UniversalValues.colorPrimary);
        sbHeight.setTrackColor(UniversalValues.colorPrimary);
        sbHeight.setThumbColor(UniversalValues.colorPrimary, UniversalValues.colorPrimary);
        sbHeight.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                // Update view
                height = value;
                // The sample keeps the current width while its height follows the seek bar.
                txtSample.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            }
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Go back to caller
                goSettings();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restore the values from before this screen opened (a pause has stored the edits)
                width = temX;
                height = temY;
                // Go back to caller
                goSettings();
            }
        });
    }

    @Override
    protected void onPause() {
        // This also runs when the user only switches apps, so the size on the seek bars is
        // persisted then as well.
        super.onPause();
        // Save change to preferences
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("floatSizeX", width);
        editor.putInt("floatSizeY", height);
        editor.apply();
    }

    // Just call save button
    @Override
    public void onBackPressed() {
        // Go back to caller
        goSettings();
    }

    // Go back to caller
    private void goSettings(){
        // Opened from home
        if (fromHome){
            // When opened from home, finishing returns to whatever screen lies beneath.
            finish();
        }
        // SettingsActivity
        else {
            // Otherwise SettingsActivity is started explicitly before this screen finishes.
            Intent intSt = new Intent(FloatSizeSettingActivity.this, SettingsActivity.class);
            startActivity(intSt);
            finish();
        }
    }
}

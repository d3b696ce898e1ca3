/*
 * Lets the user pick a text color and a background color for a reminder, with a live preview. Each
 * pick is made in an AmbilWarnaDialog and redrawn as a rounded "SC" square. Save, Back, or leaving
 * through onPause all call save(). save() writes both colors to the settings preferences, to the
 * reminder row when memoId is set, and to the slot keys chosen by boxId. goEdit() then starts
 * EditActivity with the same memoId, appwidgetId and fromMain, and finishes this screen. The
 * processDone flag stops onPause from saving and relaunching a second time after a button or Back
 * has already done so.
 */
package com.talsavia.scsimplereminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.melbero.Reminder;
import com.melbero.ReminderDao;

import yuku.ambilwarna.AmbilWarnaDialog;

public class ColorSelectActivity extends AppCompatActivity {

    /**
     * -1 means no reminder is being edited, so save() skips the database update; the value is
     * passed back to EditActivity unchanged.
     */
    private long memoId = -1;
    /**
     * Only carried through to EditActivity in goEdit().
     */
    private int appWidgetId = -1;
    /**
     * txtCol and bkCol hold the current picks as ints, used by both the preview and save(); boxId
     * picks which numbered txtColN/bkColN keys save() writes, and defaults to the color7 slot.
     */
    private int txtCol, bkCol, boxId = R.id.color7;
    private ImageView imgEditColor;
    private SharedPreferences sharedPref;
    /**
     * Set to true once Save, Cancel or Back has handled leaving, so the onPause that follows
     * finish() does nothing more.
     */
    private boolean processDone, fromMain = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_color_select);

        // Custom Action Bar (Save, Cancel)
        Button[] ac = UniversalFunctions.customActionBar(this, ColorSelectActivity.this, new String[]
                {getString(R.string.save), getString(R.string.cancel)});
        Button saveButton = ac[0];
        Button cancelButton= ac[1];

        // Get extras from caller
        Bundle extra = getIntent().getExtras();
        if (extra != null){
            memoId = extra.getLong("memoId", -1);
            // The key "appwidgetId" must match the one goEdit() puts back, so EditActivity reads
            // it under the same name.
            appWidgetId = extra.getInt("appwidgetId", -1);
            boxId = extra.getInt("boxId", R.id.color7);
            fromMain = extra.getBoolean("fromMain", false);
        }

        imgEditColor = (ImageView) findViewById(R.id.img_edit_color);
        Button btnTxtColor = (Button) findViewById(R.id.btn_textColor);
        Button btnMemoColor = (Button) findViewById(R.id.btn_memoColor);

        // Cleared on each creation so that leaving without a button press is still handled by
        // onPause.
        processDone = false;

        // Take data saved in color select activity
        sharedPref = getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
        // Starting colors come from the last stored selection, not from the reminder itself; the
        // literal defaults apply only when nothing has been stored yet.
        txtCol = sharedPref.getInt("txtColSelected", -13728085);
        bkCol = sharedPref.getInt("bkColSelected", -592466);
        setColor();

        // Pick text color
        btnTxtColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(ColorSelectActivity.this, txtCol, true,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            // Cancelling the dialog leaves txtCol and the preview unchanged.
                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }

                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                // Only OK changes the stored field, and the preview is redrawn at
                                // once.
                                txtCol = color;
                                setColor();
                            }
                        });
                dialog.show();
                // Runs after show() so the lookup finds the dialog's inflated view; the
                // saturation/brightness panel is then made 80 pixels narrower.
                View mSatval = dialog.getDialog().findViewById(R.id.ambilwarna_viewSatBri);
                ViewGroup.LayoutParams params = mSatval.getLayoutParams();
                params.width -= 80;
                mSatval.setLayoutParams(params);
            }
        });

        // Pick memo color
        btnMemoColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AmbilWarnaDialog dialog = new AmbilWarnaDialog(ColorSelectActivity.this, bkCol, true,
                        new AmbilWarnaDialog.OnAmbilWarnaListener() {
                            @Override
                            public void onCancel(AmbilWarnaDialog dialog) {

                            }

                            @Override
                            public void onOk(AmbilWarnaDialog dialog, int color) {
                                // Same flow as the text picker, but for the background color.
                                bkCol = color;
                                setColor();
                            }
                        });
                dialog.show();
                View mSatval = dialog.getDialog().findViewById(R.id.ambilwarna_viewSatBri);
                ViewGroup.LayoutParams params = mSatval.getLayoutParams();
                params.width -= 80;
                mSatval.setLayoutParams(params);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before save() so that the onPause caused by finish() does not save and
                // launch EditActivity a second time.
                processDone = true;
                save();
                goEdit();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel writes nothing; the picks made on this screen are dropped.
                processDone = true;
                goEdit();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reached when the screen loses focus without a button press, for example when another app
        // comes to the front; the picks are kept and the user is returned to EditActivity.
        if (!processDone) {
            save();
            goEdit();
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like Save, not like Cancel.
        processDone = true;
        save();
        goEdit();
    }

    // Save page data
    private void save(){
        // One editor gathers every write; apply() in the switch commits them together in a single
        // batch.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("txtColSelected", txtCol);
        editor.putInt("bkColSelected", bkCol);
        // Loads the reminder by id, overwrites both of its colors and updates the row.
        if (memoId != -1){
            ReminderDao dao = UniversalFunctions.CallDatabase(ColorSelectActivity.this);
            Reminder r = dao.load(memoId);
            r.setMemoColor(bkCol);
            r.setTextColor(txtCol);
            dao.update(r);
        }

        // Each case also stores the pair under the slot keys and applies the editor; for example,
        // boxId R.id.color3 writes txtCol3 and bkCol3. The default case applies only the
        // txtColSelected/bkColSelected pair.
        switch (boxId){
            case R.id.color1:
                editor.putInt("txtCol1", txtCol);
                editor.putInt("bkCol1", bkCol);
                editor.apply();
                break;
            case R.id.color2:
                editor.putInt("txtCol2", txtCol);
                editor.putInt("bkCol2", bkCol);
                editor.apply();
                break;
            case R.id.color3:
                editor.putInt("txtCol3", txtCol);
                editor.putInt("bkCol3", bkCol);
                editor.apply();
                break;
            case R.id.color4:
                editor.putInt("txtCol4", txtCol);
                editor.putInt("bkCol4", bkCol);
                editor.apply();
                break;
            case R.id.color5:
                editor.putInt("txtCol5", txtCol);
                editor.putInt("bkCol5", bkCol);
                editor.apply();
                break;
            case R.id.color6:
                editor.putInt("txtCol6", txtCol);
                editor.putInt("bkCol6", bkCol);
                editor.apply();
                break;
            case R.id.color7:
                editor.putInt("txtCol7", txtCol);
                editor.putInt("bkCol7", bkCol);
                editor.apply();
                break;
            default:
                editor.apply();
                break;
        }
    }

    // Go back to EditActivity
    private void goEdit(){
        // A new EditActivity is started with the same identifiers, and finish() removes this
        // screen from the back stack.
        Intent editIntent = new Intent(ColorSelectActivity.this, EditActivity.class);
        editIntent.putExtra("memoId", memoId);
        editIntent.putExtra("appwidgetId", appWidgetId);
        editIntent.putExtra("fromMain", fromMain);
        startActivity(editIntent);
        finish();
    }

    // Show color preview
    private void setColor(){
        //get the display size
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // The preview is a square half the screen width on each side; for example, a 1080 px wide
        // display gives 540×540 px.
        this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int width = displaymetrics.widthPixels;
        // The text "SC" is drawn bold in txtCol on a rounded rectangle of bkCol with corner radius
        // 10.
        TextDrawable drawable = TextDrawable.builder()
                .beginConfig()
                .bold()
                .textColor(txtCol)
                .width(width/2)
                .height(width/2)
                .endConfig()
                .buildRoundRect("SC", bkCol, 10);
        imgEditColor.setImageDrawable(drawable);
    }
}

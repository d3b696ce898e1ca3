/*
 * Edits one reminder memo: its text, an optional cropped picture, a text and background colour
 * pair, the font size, a floating display window and an alarm with recurrence. onCreate picks the
 * record to show (by widget id, by memo id, or a new memo), fills the views and then wires the
 * listeners. Save, back, delete and pause all go through save() or the delete path, which write
 * the Reminder through ReminderDao, schedule or cancel the alarm and broadcast a widget refresh.
 * Choosing times or custom colours saves first, opens another activity with the memo id and
 * finishes. The shared flags goForThings and dataSaved decide what onPause does.
 */
package com.talsavia.scsimplereminder;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.melbero.Reminder;
import com.melbero.ReminderDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class EditActivity extends AppCompatActivity {

    /**
     * Modes for displayData. onCreate picks one from which id arrived in the intent: the widget id
     * wins over the memo id, and with neither the memo is new.
     */
    private static final int WIDGET_DATA = 1;
    private static final int MEMO_DATA = 2;
    private static final int NEW_DATA = 3;
    /**
     * Request codes for the permission prompt and the image picker. The crop step uses
     * UniversalValues.cropRequestCode, so onActivityResult tells the steps apart only by these
     * values.
     */
    private static final int PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 66;
    private static final int PICK_IMAGE_REQUEST_CODE = 888;
    /**
     * Preferences file that holds the palette, the last chosen colours, the text size, showFloat
     * and the "hiding" flag written in onPause.
     */
    private static final String SETTINGS_PREFS = "com.talsavia.scsimplereminder.SETTINGS";
    /**
     * Action shared by setAlarm and clearAlarm. Both must build matching intents so that cancel()
     * can find the PendingIntent that set() registered.
     */
    private static final String ALARM = "com.talsavia.ALARM";
    private static final String UPDATE_WIDGET = "com.talsavia.UPDATEWIDGET";
    /**
     * Default text colours for palette boxes 1 to 7, used when the preferences have no txtColN
     * key. Each one pairs with the bkColN default of the same number.
     */
    private static final int COL_TXT_DEFAULT1 = -1315861;
    private static final int COL_TXT_DEFAULT2 = -1117334;
    private static final int COL_TXT_DEFAULT3 = -1352152;
    private static final int COL_TXT_DEFAULT4 = -411150;
    private static final int COL_TXT_DEFAULT5 = -5303718;
    private static final int COL_TXT_DEFAULT6 = -13678504;
    private static final int COL_TXT_DEFAULT7 = -13728085;
    /**
     * Default background colours for palette boxes 1 to 7, used when the preferences have no
     * bkColN key.
     */
    private static final int COL_BK_DEFAULT1 = -10894397;
    private static final int COL_BK_DEFAULT2 = -11439707;
    private static final int COL_BK_DEFAULT3 = -3357255;
    private static final int COL_BK_DEFAULT4 = -13943487;
    private static final int COL_BK_DEFAULT5 = -4355172;
    private static final int COL_BK_DEFAULT6 = -610771;
    private static final int COL_BK_DEFAULT7 = -592466;
    /**
     * Colours for a new memo when no pair was chosen before. They equal the box 7 defaults, so
     * whichBox maps a fresh memo to R.id.color7.
     */
    private static final int COL_TXT_LAST_SELECT = -13728085;
    private static final int COL_BK_LAST_SELECT = -592466;
    /**
     * Text size in sp for a new memo, used until save() stores textSizeNow.
     */
    private static final int TEXT_SIZE_DEFAULT = 22;
    private static final boolean DEFAULT_SHOW_FLOAT = true;

    /**
     * -1 means no widget or no stored memo. save() sets memoId once a row exists, and setAlarm and
     * clearAlarm use it as the request code.
     */
    private int appwidgetId;
    private long memoId;
    private int txtCol1, txtCol2, txtCol3, txtCol4, txtCol5, txtCol6, txtCol7;
    private int bkCol1, bkCol2, bkCol3, bkCol4, bkCol5, bkCol6, bkCol7;
    /**
     * The colour pair now shown, the view id of the palette box that matches it (passed on to
     * ColorSelectActivity), and the text size in sp.
     */
    private int txtColSelected, bkColSelected, boxIdSelected, txtSize;
    /**
     * goForThings is true while control passes to another screen or a system dialog, so onPause
     * only saves. dataSaved is true after save() or delete has written the record, so onPause does
     * not write again. fromMain makes leaving reopen MainActivity.
     */
    private boolean showFloat, dataSaved, goForThings, fromMain;
    /**
     * recurOption is an index into recurOptions (0 to 3), or -1 for none. recurInterval is the
     * count entered in the dialog, or -1. position is read from the record and written back
     * unchanged.
     */
    private int recurOption, recurInterval, position;
    /**
     * imageUri is the stored file URI of the memo picture, with "" meaning none. imageUriTemp
     * holds the crop destination until the crop returns RESULT_OK.
     */
    private String imageUri, imageUriTemp;
    private EditText editMemo;
    private TextView txtFloatFrom, txtFloatTo, txtAlarmTime, txtAlarmRecur;
    private Button btnFloatFrom, btnFloatTo, btnAlarmTime, btnAlarmRecur, btnPic;
    private Switch switchFloat, switchAlarm;
    private LinearLayout layoutFloat, layoutAlarm, alarmLayout;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor editor;
    /**
     * Label format for the time buttons: 5 March at 14:07 shows as "0305/1407".
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("MMdd/HHmm", Locale.getDefault());
    /**
     * Epoch milliseconds for the floating window and the next alarm. -1 means not set.
     */
    private long floatStartTimeInMillis, floatEndTimeInMillis, timeInMillisSet;
    private ScrollView scrollMemo;
    private String[] recurOptions;
    private ImageView imgMemo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);

        // Reset every sentinel before displayData runs, because NEW_DATA leaves these fields
        // untouched and save() tests them against -1 and "".
        appwidgetId = -1;
        memoId = -1;
        imageUri = "";
        imageUriTemp = "";
        floatStartTimeInMillis = -1;
        floatEndTimeInMillis = -1;
        timeInMillisSet = -1;
        recurOption = -1;
        recurInterval = -1;
        position = -1;

        // Puts the application context into a static field of MyReceiver before any alarm can be
        // scheduled from this screen.
        MyReceiver.contextOfApplication = getApplicationContext();

        // The returned buttons are taken by index in the order of the labels passed: save, delete,
        // font size, add picture.
        Button[] btn = UniversalFunctions.customActionBar(this, this,
                new String[]{getString(R.string.save),
                        getString(R.string.delete),
                        getString(R.string.font_size),
                        getString(R.string.add_pic)});
        Button btnSave, btnDelete, btnFontSize;
        btnSave = btn[0];
        btnDelete = btn[1];
        btnFontSize = btn[2];
        btnPic = btn[3];

        // Kept in a field because both setBackgroundAndTxtColor and the keypad listener change
        // this layout.
        alarmLayout = (LinearLayout) findViewById(R.id.layout_alarm);

        imgMemo = (ImageView) findViewById(R.id.img_memo);
        ImageView colorBox1 = (ImageView) findViewById(R.id.color1);
        ImageView colorBox2 = (ImageView) findViewById(R.id.color2);
        ImageView colorBox3 = (ImageView) findViewById(R.id.color3);
        ImageView colorBox4 = (ImageView) findViewById(R.id.color4);
        ImageView colorBox5 = (ImageView) findViewById(R.id.color5);
        ImageView colorBox6 = (ImageView) findViewById(R.id.color6);
        ImageView colorBox7 = (ImageView) findViewById(R.id.color7);
        Button colorBtn8 = (Button) findViewById(R.id.color8);

        editMemo = (EditText) findViewById(R.id.edit_memo);
        scrollMemo = (ScrollView) findViewById(R.id.scroll_memo);

        switchFloat = (Switch) findViewById(R.id.switch_show_float);
        switchAlarm = (Switch) findViewById(R.id.switch_set_alarm);

        layoutFloat = (LinearLayout) findViewById(R.id.layout_float_set);
        layoutAlarm = (LinearLayout) findViewById(R.id.layout_alarm_set);

        txtFloatFrom = (TextView) findViewById(R.id.text_show_from);
        txtFloatTo = (TextView) findViewById(R.id.text_show_to);
        txtAlarmTime = (TextView) findViewById(R.id.text_alarm_time);
        txtAlarmRecur = (TextView) findViewById(R.id.text_recur_set);

        btnFloatFrom = (Button) findViewById(R.id.btn_show_from);
        btnFloatTo = (Button) findViewById(R.id.btn_show_to);
        btnAlarmTime = (Button) findViewById(R.id.btn_alarm_time);
        btnAlarmRecur = (Button) findViewById(R.id.btn_recur_set);

        final LinearLayout linearLayout = (LinearLayout) findViewById(R.id.layout_edit);
        final LinearLayout colorLayout = (LinearLayout) findViewById(R.id.layout_color);
        // Runs on every layout pass. With a root height of 2000 px and a visible frame ending at
        // 1400, the keypad height is 600, which is above 300 (15%), so the palette and the alarm
        // block are hidden to leave room for the text.
        linearLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                linearLayout.getWindowVisibleDisplayFrame(r);
                int screenHeight = linearLayout.getRootView().getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                int keypadHeight = screenHeight - r.bottom;

                if (keypadHeight > screenHeight * 0.15) {
                    // keyboard is opened
                    colorLayout.setVisibility(View.GONE);
                    alarmLayout.setVisibility(View.GONE);
                } else {
                    colorLayout.setVisibility(View.VISIBLE);
                    alarmLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        // The index of each entry is what recurOption stores and the database keeps, so reordering
        // this array changes the meaning of saved reminders.
        recurOptions = new String[]{getString(R.string.daily),
                getString(R.string.weekly),
                getString(R.string.monthly_count),
                getString(R.string.yearly)};

        dataSaved = false;
        goForThings = false;

        // The ImageLoader singleton must be initialised before displayData, because showPicture
        // calls it for a memo that has a picture.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        ImageLoader.getInstance().init(config);

        // Must run before displayData: it assigns sharedPref, which the NEW_DATA branch reads, and
        // it loads the palette that whichBox compares against.
        readSharedPref();

        // With no extras at all, fromMain keeps the field default false. With extras but no
        // "fromMain" key, it is true. A widget id always forces it to false, so closing from a
        // widget never opens MainActivity.
        Bundle extraBundle = this.getIntent().getExtras();
        if (extraBundle != null) {
            appwidgetId = extraBundle.getInt("appwidgetId", -1);
            memoId = extraBundle.getLong("memoId", -1);
            fromMain = extraBundle.getBoolean("fromMain", true);
            if (appwidgetId != -1) {
                fromMain = false;
            }
        }

        // The switches are set in displayData before their listeners are attached below, so
        // setting them here does not open TimeSelectActivity or clear the alarm.
        if (appwidgetId != -1) {
            displayData(WIDGET_DATA);
        } else if (memoId != -1) {
            displayData(MEMO_DATA);
        } else {
            displayData(NEW_DATA);
        }

        // Needs the colours loaded by displayData and readSharedPref, so it runs after both.
        whichBox();
        setBackgroundAndTxtColor(txtColSelected, bkColSelected);
        setMemoTextSize();

        setColorBox(colorBox1, txtCol1, bkCol1);
        setColorBox(colorBox2, txtCol2, bkCol2);
        setColorBox(colorBox3, txtCol3, bkCol3);
        setColorBox(colorBox4, txtCol4, bkCol4);
        setColorBox(colorBox5, txtCol5, bkCol5);
        setColorBox(colorBox6, txtCol6, bkCol6);
        setColorBox(colorBox7, txtCol7, bkCol7);

        // Saves first so ColorSelectActivity gets a valid memoId. goForThings keeps onPause off
        // the leave path, which could call saveButton and open MainActivity before the new screen
        // appears.
        colorBtn8.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForThings = true;
                save();
                Intent intent = new Intent(EditActivity.this, ColorSelectActivity.class);
                intent.putExtra("memoId", memoId);
                intent.putExtra("appwidgetId", appwidgetId);
                intent.putExtra("boxId", boxIdSelected);
                intent.putExtra("fromMain", fromMain);
                startActivity(intent);
                finish();
            }
        });

        // Turning the switch off also forgets the window times, so a later save stores -1 for
        // both. Turning it on keeps whatever times were loaded.
        switchFloat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    setFloatButton();
                    layoutFloat.setVisibility(View.VISIBLE);
                    showFloat = true;
                } else {
                    floatStartTimeInMillis = -1;
                    floatEndTimeInMillis = -1;
                    setFloatButton();
                    layoutFloat.setVisibility(View.GONE);
                    showFloat = false;
                }
            }
        });

        // All three time buttons go through getTime, which passes the clicked view id on so
        // TimeSelectActivity knows which value to set.
        btnFloatFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(v);
            }
        });
        btnFloatTo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(v);
            }
        });
        btnAlarmTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getTime(v);
            }
        });

        // Checking the switch goes straight to the time picker. Unchecking clears the alarm values
        // and cancels the pending alarm at once, before any save writes -1 to the record.
        switchAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    getTime(btnAlarmTime);
                    layoutAlarm.setVisibility(View.VISIBLE);
                } else {
                    timeInMillisSet = -1;
                    recurOption = -1;
                    recurInterval = -1;
                    btnAlarmTime.setText(getResources().getString(R.string.none));
                    btnAlarmRecur.setText(getResources().getString(R.string.none));
                    clearAlarm();
                    layoutAlarm.setVisibility(View.GONE);
                }
            }
        });

        btnAlarmRecur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on every click. Its listeners write straight into the
                // activity fields, so the values change even before OK is pressed.
                final Dialog d = new Dialog(EditActivity.this, R.style.MyDialog);
                d.setContentView(R.layout.recur_dialog);

                EditText editRecur = (EditText) d.findViewById(R.id.edit_recur);
                // The interval starts from the text the dialog layout already holds in its field.
                recurInterval = Integer.parseInt(editRecur.getText().toString());
                editRecur.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Empty text is ignored so the last number stays: typing "12" and then
                        // deleting both digits leaves recurInterval at 1.
                        if (!s.toString().equals("")) {
                            recurInterval = Integer.parseInt(s.toString());
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                });

                Spinner spinner = (Spinner) d.findViewById(R.id.spinner_recur);
                spinner.setAdapter(new ArrayAdapter<>(EditActivity.this,
                        android.R.layout.simple_spinner_dropdown_item,
                        recurOptions));
                spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int optSelected,
                                               long l) {
                        // The spinner position is stored directly as recurOption, which works
                        // because the adapter shows recurOptions in index order.
                        recurOption = optSelected;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });

                Button btnOk = (Button) d.findViewById(R.id.btn_recur_ok);
                btnOk.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // OK only refreshes the label; recurOption and recurInterval were already
                        // set by the listeners above.
                        setRecurButton();
                        d.dismiss();
                    }
                });

                Button btnCancel = (Button) d.findViewById(R.id.btn_recur_cancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancelling the dialog clears both recurrence values, even when the memo
                        // had a recurrence before, and the button shows none.
                        recurInterval = -1;
                        recurOption = -1;
                        btnAlarmRecur.setText(getResources().getString(R.string.none));
                        d.dismiss();
                    }
                });
                d.show();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveButton();
            }
        });

        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete is a soft delete: the row is marked as in trash, and its alarm,
                // recurrence, position and widget link are cleared.
                new AlertDialog.Builder(EditActivity.this)
                        .setTitle(getString(R.string.delete_entry_ask))
                        .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The widget path clears the widget id on the row but leaves the
                                // field appwidgetId as it was, so updateAppwidgets below still
                                // sends the refresh.
                                if (appwidgetId != -1) {
                                    ReminderDao reminderDao = UniversalFunctions.CallDatabase(EditActivity.this);
                                    List<Reminder> reminderList = reminderDao.queryBuilder()
                                            .where(ReminderDao.Properties.AppWidgetId.eq(appwidgetId)).list();
                                    if (reminderList.size() > 0) {
                                        Reminder currentReminder = reminderList.get(0);
                                        currentReminder.setInTrash(true);
                                        currentReminder.setNextAlarmTimeInMillis(-1L);
                                        currentReminder.setRecurOption(-1);
                                        currentReminder.setRecurInterval(-1);
                                        currentReminder.setPosition(-1);
                                        currentReminder.setAppWidgetId(-1);
                                        reminderDao.update(currentReminder);
                                    }
                                } else if (memoId != -1) {
                                    ReminderDao reminderDao = UniversalFunctions.CallDatabase(EditActivity.this);
                                    Reminder currentReminder = reminderDao.queryBuilder()
                                            .where(ReminderDao.Properties.Id.eq(memoId)).list().get(0);
                                    // The widget id is read before it is cleared on the row, so
                                    // updateAppwidgets can refresh the widget that showed this
                                    // memo.
                                    appwidgetId = currentReminder.getAppWidgetId();
                                    currentReminder.setInTrash(true);
                                    currentReminder.setNextAlarmTimeInMillis(-1L);
                                    currentReminder.setRecurOption(-1);
                                    currentReminder.setRecurInterval(-1);
                                    currentReminder.setPosition(-1);
                                    currentReminder.setAppWidgetId(-1);
                                    reminderDao.update(currentReminder);
                                }
                                // memoId is valid here on both paths, because displayData sets it
                                // from the row that was loaded.
                                clearAlarm();
                                updateAppwidgets();
                                // Marks the work as done so onPause skips save(), which would
                                // otherwise write the editor contents over the trashed row.
                                dataSaved = true;
                                if (fromMain) {
                                    Intent intent = new Intent(EditActivity.this, MainActivity.class);
                                    startActivity(intent);
                                }
                                finish();
                            }
                        })
                        .setNegativeButton(getString(R.string.keep), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // "Keep" behaves like the save button: it saves and leaves.
                                saveButton();
                            }
                        }).show();
            }
        });

        btnFontSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Progress is set before min and max, and the range is 1 to 100 sp. Each change
                // applies the size live. Releasing the thumb hides the bar, and the button toggles
                // it as well.
                DiscreteSeekBar discreteSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbar_txt_size);
                discreteSeekBar.setProgress(txtSize);
                discreteSeekBar.setMin(1);
                discreteSeekBar.setMax(100);
                discreteSeekBar.setScrubberColor(UniversalValues.colorPrimary);
                discreteSeekBar.setTrackColor(UniversalValues.colorPrimary);
                discreteSeekBar.setThumbColor(UniversalValues.colorPrimary, UniversalValues.colorPrimary);
                discreteSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        txtSize = value;
                        setMemoTextSize();
                    }

                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                        seekBar.setVisibility(View.GONE);
                    }
                });
                if (discreteSeekBar.getVisibility() == View.VISIBLE) {
                    discreteSeekBar.setVisibility(View.GONE);
                } else {
                    discreteSeekBar.setVisibility(View.VISIBLE);
                }
            }
        });

        btnPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picture button has two roles. With no picture it adds one; otherwise it
                // offers to remove the current one.
                if (imageUri.equals("")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            && PermissionChecker.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
                            != PermissionChecker.PERMISSION_GRANTED) {
                        // Set before the system permission dialog appears, because that dialog
                        // pauses this activity and onPause would otherwise finish it.
                        goForThings = true;
                        ActivityCompat.requestPermissions(EditActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE);
                    } else {
                        goCropPic();
                    }
                } else {
                    new AlertDialog.Builder(EditActivity.this)
                            .setTitle(getString(R.string.remove_pic))
                            .setPositiveButton(getString(R.string.remove_it), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Removes the file, hides the view and clears imageUri. The
                                    // row keeps the old URI until the next save() writes "".
                                    deleteImageFile();
                                    imgMemo.setVisibility(View.GONE);
                                    btnPic.setText(getString(R.string.add_pic));
                                    imageUri = "";
                                }
                            })
                            .setNegativeButton(getString(R.string.keep_it), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).show();
                }
            }
        });
    }

    /**
     * Starts the android-crop image picker for a result under PICK_IMAGE_REQUEST_CODE. goForThings
     * keeps the pause that follows from finishing the editor.
     */
    private void goCropPic() {
        goForThings = true;
        Crop.pickImage(EditActivity.this, PICK_IMAGE_REQUEST_CODE);
    }

    /**
     * Only the first grant result is checked. On denial goForThings is cleared so the next pause
     * takes the normal leave path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            goCropPic();
        } else {
            goForThings = false;
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.pic_denied), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Picks the first box whose text and background both match, so duplicate palette pairs resolve
     * to the lowest number. A pair with no match falls back to R.id.color7.
     */
    private void whichBox() {
        if (txtColSelected == txtCol1 && bkColSelected == bkCol1) {
            boxIdSelected = R.id.color1;
        } else if (txtColSelected == txtCol2 && bkColSelected == bkCol2) {
            boxIdSelected = R.id.color2;
        } else if (txtColSelected == txtCol3 && bkColSelected == bkCol3) {
            boxIdSelected = R.id.color3;
        } else if (txtColSelected == txtCol4 && bkColSelected == bkCol4) {
            boxIdSelected = R.id.color4;
        } else if (txtColSelected == txtCol5 && bkColSelected == bkCol5) {
            boxIdSelected = R.id.color5;
        } else if (txtColSelected == txtCol6 && bkColSelected == bkCol6) {
            boxIdSelected = R.id.color6;
        } else if (txtColSelected == txtCol7 && bkColSelected == bkCol7) {
            boxIdSelected = R.id.color7;
        } else {
            boxIdSelected = R.id.color7;
        }
    }

    /**
     * showFloat is read here, but displayData overwrites it from the record for an existing memo.
     */
    private void readSharedPref() {
        sharedPref = getSharedPreferences(SETTINGS_PREFS, Context.MODE_PRIVATE);
        txtCol1 = sharedPref.getInt("txtCol1", COL_TXT_DEFAULT1);
        txtCol2 = sharedPref.getInt("txtCol2", COL_TXT_DEFAULT2);
        txtCol3 = sharedPref.getInt("txtCol3", COL_TXT_DEFAULT3);
        txtCol4 = sharedPref.getInt("txtCol4", COL_TXT_DEFAULT4);
        txtCol5 = sharedPref.getInt("txtCol5", COL_TXT_DEFAULT5);
        txtCol6 = sharedPref.getInt("txtCol6", COL_TXT_DEFAULT6);
        txtCol7 = sharedPref.getInt("txtCol7", COL_TXT_DEFAULT7);

        bkCol1 = sharedPref.getInt("bkCol1", COL_BK_DEFAULT1);
        bkCol2 = sharedPref.getInt("bkCol2", COL_BK_DEFAULT2);
        bkCol3 = sharedPref.getInt("bkCol3", COL_BK_DEFAULT3);
        bkCol4 = sharedPref.getInt("bkCol4", COL_BK_DEFAULT4);
        bkCol5 = sharedPref.getInt("bkCol5", COL_BK_DEFAULT5);
        bkCol6 = sharedPref.getInt("bkCol6", COL_BK_DEFAULT6);
        bkCol7 = sharedPref.getInt("bkCol7", COL_BK_DEFAULT7);

        showFloat = sharedPref.getBoolean("showFloat", DEFAULT_SHOW_FLOAT);
    }

    /**
     * Needs text or a picture, because save() would not create a row for an empty memo and
     * TimeSelectActivity would get memoId -1. After saving, the editor finishes and hands the memo
     * id and the clicked button id to the next screen.
     */
    private void getTime(View v) {
        if (editMemo.getText().toString().equals("") && imageUri.equals("")) {
            Toast.makeText(EditActivity.this, getString(R.string.enter_text_or_pic), Toast.LENGTH_LONG).show();
        } else {
            goForThings = true;
            save();
            int clickedId = v.getId();
            Intent intent = new Intent(EditActivity.this, TimeSelectActivity.class);
            intent.putExtra("memoId", memoId);
            intent.putExtra("fromMain", fromMain);
            intent.putExtra("clickedId", clickedId);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Cancels only the scheduled alarm. The stored alarm fields are changed by the caller or by
     * the next save().
     */
    private void clearAlarm() {
        Intent intent = new Intent(getApplicationContext(), MyReceiver.class);
        intent.putExtra("memoId", memoId);
        intent.setAction(ALARM);
        // The request code is the memo id cast to int, and the intent carries the same action,
        // component and memoId extra as in setAlarm. Together these rebuild the same
        // PendingIntent, which is what lets cancel() find the pending alarm. A memo opened by widget
        // takes its id in displayData, so memoId is -1 only for a memo never saved, with no alarm.
        PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(),
                (int) memoId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pIntent);
    }

    /**
     * Returns the display height in pixels. setColorBox uses one tenth of it as the palette swatch
     * height.
     */
    private int getDimension() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    /**
     * The size is in sp, so it scales with the user font setting.
     */
    private void setMemoTextSize() {
        editMemo.setTextSize(TypedValue.COMPLEX_UNIT_SP, txtSize);
    }

    private void deleteImageFile() {
        Uri picUri = Uri.parse(imageUri);
        File fdelete = new File(picUri.getPath());

        if (!fdelete.delete()) {
            Log.i("FileDeletion", "Cannot delete file: " + fdelete);
        }
    }

    /**
     * Saves, reopens MainActivity only when the editor came from there, and closes the editor.
     */
    private void saveButton() {
        save();
        if (fromMain) {
            Intent intent = new Intent(EditActivity.this, MainActivity.class);
            startActivity(intent);
        }
        finish();
    }

    /**
     * Loads the fields and views from a row, or from the last-used preferences for a new memo. It
     * ends by showing the picture if there is one.
     */
    private void displayData(int mode) {
        if (mode == WIDGET_DATA || mode == MEMO_DATA) {
            List<Reminder> reminderList;
            ReminderDao reminderDao = UniversalFunctions.CallDatabase(EditActivity.this);
            if (mode == WIDGET_DATA) {
                // A widget with no row yet is treated as a new memo. save() later inserts a row
                // carrying this widget id.
                reminderList = reminderDao.queryBuilder()
                        .where(ReminderDao.Properties.AppWidgetId.eq(appwidgetId)).list();
                //if no memo item found based on appwidget Id
                if (reminderList.size() == 0) {
                    displayData(NEW_DATA);
                    return;
                }
            } else {
                reminderList = reminderDao.queryBuilder()
                        .where(ReminderDao.Properties.Id.eq(memoId)).list();
            }
            // Only the first row is used, whichever query found it.
            Reminder reminder = reminderList.get(0);
            // From here on, memoId is set even for a memo opened by widget, which clearAlarm and
            // save() rely on.
            memoId = reminder.getId();
            txtColSelected = reminder.getTextColor();
            bkColSelected = reminder.getMemoColor();
            txtSize = reminder.getTextSize();
            editMemo.setText(reminder.getMemo());

            showFloat = reminder.getShowFloat();
            floatStartTimeInMillis = reminder.getFloatStartTimeInMillis();
            floatEndTimeInMillis = reminder.getFloatEndTimeInMillis();
            // A window with only one end gets a 24-hour span: a start at 10:00 with no end gets an
            // end at 10:00 the next day. Likewise an end with no start gets a start 24 hours
            // earlier.
            if (floatStartTimeInMillis != -1 && floatEndTimeInMillis == -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(floatStartTimeInMillis);
                calendar.add(Calendar.HOUR, 24);
                floatEndTimeInMillis = calendar.getTimeInMillis();
            } else if (floatEndTimeInMillis != -1 && floatStartTimeInMillis == -1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(floatEndTimeInMillis);
                calendar.add(Calendar.HOUR, -24);
                floatStartTimeInMillis = calendar.getTimeInMillis();
            }
            if (showFloat) {
                switchFloat.setChecked(true);
                if (floatStartTimeInMillis != -1 || floatEndTimeInMillis != -1) {
                    setFloatButton();
                }
                layoutFloat.setVisibility(View.VISIBLE);
            } else {
                switchFloat.setChecked(false);
                layoutFloat.setVisibility(View.GONE);
            }

            recurOption = reminder.getRecurOption();
            recurInterval = reminder.getRecurInterval();
            // An alarm time at or before now is treated as none, so an alarm that already fired
            // shows the switch off. -1 also falls into this test.
            timeInMillisSet = reminder.getNextAlarmTimeInMillis();
            Calendar calendar = Calendar.getInstance();
            long currentTimeInMillis = calendar.getTimeInMillis();
            if (timeInMillisSet <= currentTimeInMillis) {
                timeInMillisSet = -1;
            }
            if (timeInMillisSet != -1) {
                switchAlarm.setChecked(true);
                calendar = Calendar.getInstance();
                calendar.setTimeInMillis(timeInMillisSet);
                btnAlarmTime.setText(sdf.format(calendar.getTime()));
                // The recurrence label is only built when an option exists, because setRecurButton
                // indexes recurOptions with it.
                if (recurOption != -1) {
                    setRecurButton();
                }
                layoutAlarm.setVisibility(View.VISIBLE);
            } else {
                switchAlarm.setChecked(false);
                layoutAlarm.setVisibility(View.GONE);
            }
            position = reminder.getPosition();
            imageUri = reminder.getPicUri();
        } else {
            // New memo: starts from the last colour pair, text size and float choice that save()
            // or the palette stored.
            txtColSelected = sharedPref.getInt("txtColSelected", COL_TXT_LAST_SELECT);
            bkColSelected = sharedPref.getInt("bkColSelected", COL_BK_LAST_SELECT);
            txtSize = sharedPref.getInt("textSizeNow", TEXT_SIZE_DEFAULT);
            switchFloat.setChecked(sharedPref.getBoolean("showFloat", DEFAULT_SHOW_FLOAT));
            if (switchFloat.isChecked()) {
                layoutFloat.setVisibility(View.VISIBLE);
            } else {
                layoutFloat.setVisibility(View.GONE);
            }
            switchAlarm.setChecked(false);
            layoutAlarm.setVisibility(View.GONE);
        }
        if (!imageUri.equals("")) {
            showPicture();
        }
    }

    /**
     * Each -1 end shows the "permanent" label; any other value is formatted with sdf.
     */
    private void setFloatButton() {
        if (floatStartTimeInMillis == -1) {
            btnFloatFrom.setText(getResources().getString(R.string.permanent));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(floatStartTimeInMillis);
            btnFloatFrom.setText(sdf.format(calendar.getTime()));
        }
        if (floatEndTimeInMillis == -1) {
            btnFloatTo.setText(getResources().getString(R.string.permanent));
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(floatEndTimeInMillis);
            btnFloatTo.setText(sdf.format(calendar.getTime()));
        }
    }

    /**
     * Requires recurOption between 0 and 3. For example, option 1 with interval 2 shows the weekly
     * label followed by ":2".
     */
    private void setRecurButton() {
        String recurOptSelected = recurOptions[recurOption] + ":" + recurInterval;
        btnAlarmRecur.setText(recurOptSelected);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Writes false under "hiding" on every pause, whatever path follows.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean("hiding", false);
        editor.apply();
        // With no other screen coming, the editor saves and closes itself. With goForThings set,
        // it only saves, because a time, colour, picker or permission screen will return to it.
        if (!goForThings) {
            if (!dataSaved) {
                save();
            }
            ReminderDao reminderDao = UniversalFunctions.CallDatabase(EditActivity.this);
            // Reached only when save() wrote nothing, which means an empty memo with no alarm and
            // no widget. If any rows exist, saveButton runs so the user is taken back to
            // MainActivity when fromMain is set.
            if (!dataSaved && (reminderDao.count() != 0 || appwidgetId != -1)) {
                saveButton();
            }
            finish();
        } else {
            if (!dataSaved) {
                save();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        // The copy is named from the current time in seconds: 123456789 ms gives "SC123456.jpg" in
        // the app files directory. The crop writes its output there.
        if (requestCode == PICK_IMAGE_REQUEST_CODE && resultCode == RESULT_OK && result != null) {
            Uri source = result.getData();
            String uniqueKey = "SC" + System.currentTimeMillis() / 1000;
            String fileUri = getFilesDir() + "/" + uniqueKey + ".jpg";
            Uri destination = Uri.fromFile(new File(fileUri));
            imageUriTemp = destination.toString();
            // The destination is kept in imageUriTemp; imageUri only changes once the crop reports
            // success.
            Crop.of(source, destination).start(EditActivity.this, UniversalValues.cropRequestCode);
        } else {
            goForThings = false;
            dataSaved = false;
        }
        // cropRequestCode is the crop step started above. Its result arrives in a second call to
        // this method, after the first block has already cleared goForThings and dataSaved for any
        // code other than the pick request.
        if (requestCode == UniversalValues.cropRequestCode && resultCode == RESULT_OK) {
            // A successful crop adopts the new file and clears both flags, so the next pause saves
            // it and leaves normally.
            if (result != null) {
                goForThings = false;
                dataSaved = false;
                imageUri = imageUriTemp;
                showPicture();
            }
        } else if (requestCode == UniversalValues.cropRequestCode && resultCode == RESULT_CANCELED) {
            // The picker is only offered when imageUri is empty, so a cancelled crop returns the
            // memo to that state.
            imageUri = "";
            goForThings = false;
            dataSaved = false;
        }
    }

    /**
     * RGB_565 uses half the memory of ARGB_8888. EXIF orientation is applied and the view is
     * cleared before loading, so no old bitmap shows meanwhile. The button then becomes the remove
     * action.
     */
    private void showPicture() {
        imgMemo.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = ImageLoader.getInstance();
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .build();
        imageLoader.displayImage(imageUri, imgMemo, options);
        btnPic.setText(getString(R.string.remove_it));
    }

    /**
     * Draws a rounded swatch showing "SC" in the pair colours, sized to one tenth of the display
     * height (1920 px gives 192). The click reads the txtColN and bkColN fields at click time, not
     * the parameters.
     */
    private void setColorBox(ImageView colorBox, final int textColor, final int memoColor) {
        int dimension = getDimension() / 10;
        TextDrawable textDrawable = TextDrawable.builder().beginConfig()
                .bold().textColor(textColor).height(dimension).endConfig().buildRoundRect("SC", memoColor, 10);
        colorBox.setImageDrawable(textDrawable);
        colorBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.color1:
                        changeColorAndSave(R.id.color1, txtCol1, bkCol1);
                        break;
                    case R.id.color2:
                        changeColorAndSave(R.id.color2, txtCol2, bkCol2);
                        break;
                    case R.id.color3:
                        changeColorAndSave(R.id.color3, txtCol3, bkCol3);
                        break;
                    case R.id.color4:
                        changeColorAndSave(R.id.color4, txtCol4, bkCol4);
                        break;
                    case R.id.color5:
                        changeColorAndSave(R.id.color5, txtCol5, bkCol5);
                        break;
                    case R.id.color6:
                        changeColorAndSave(R.id.color6, txtCol6, bkCol6);
                        break;
                    case R.id.color7:
                        changeColorAndSave(R.id.color7, txtCol7, bkCol7);
                        break;
                    default:
                        break;
                }
            }

            // Applies the pair to the views and the fields, and stores it right away as the
            // default for the next new memo. The record itself only changes on the next save().
            private void changeColorAndSave(int checkedBoxId, int clickedTxtCol, int clickedBkCol) {
                setBackgroundAndTxtColor(clickedTxtCol, clickedBkCol);
                txtColSelected = clickedTxtCol;
                bkColSelected = clickedBkCol;
                boxIdSelected = checkedBoxId;

                editor = sharedPref.edit();
                editor.putInt("txtColSelected", txtColSelected);
                editor.putInt("bkColSelected", bkColSelected);
                editor.apply();
            }
        });
    }

    /**
     * One GradientDrawable serves as the background for both the alarm block and the memo area, so
     * both always share the same colour.
     */
    private void setBackgroundAndTxtColor(int txtCol, int bkCol) {
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(10);
        shape.setColor(bkCol);

        alarmLayout.setBackground(shape);
        scrollMemo.setBackground(shape);

        editMemo.setHintTextColor(txtCol);
        editMemo.setTextColor(txtCol);
        switchFloat.setTextColor(txtCol);
        switchAlarm.setTextColor(txtCol);
        txtFloatFrom.setTextColor(txtCol);
        txtFloatTo.setTextColor(txtCol);
        txtAlarmTime.setTextColor(txtCol);
        txtAlarmRecur.setTextColor(txtCol);
    }

    /**
     * Writes the editor state to the database. A row is created or updated only when there is
     * text, a picture, an alarm or a widget; otherwise nothing is written.
     */
    private void save() {
        ReminderDao reminderDao = UniversalFunctions.CallDatabase(EditActivity.this);
        if (!editMemo.getText().toString().equals("") || !imageUri.equals("")
                || timeInMillisSet != -1 || appwidgetId != -1) {
            // A reversed window is swapped: start 18:00 with end 09:00 is stored as start 09:00
            // and end 18:00.
            if (floatStartTimeInMillis != -1 && floatEndTimeInMillis != -1) {
                Calendar calFloatStart = Calendar.getInstance();
                calFloatStart.setTimeInMillis(floatStartTimeInMillis);
                Calendar calFloatEnd = Calendar.getInstance();
                calFloatEnd.setTimeInMillis(floatEndTimeInMillis);
                if (calFloatEnd.before(calFloatStart)) {
                    floatStartTimeInMillis = calFloatEnd.getTimeInMillis();
                    floatEndTimeInMillis = calFloatStart.getTimeInMillis();
                }
            }
            if (appwidgetId != -1) {
                //if no memo item exists
                if (reminderDao.count() == 0) {
                    Reminder reminder = new Reminder(null, editMemo.getText().toString(), imageUri,
                            timeInMillisSet, recurOption, recurInterval,
                            txtColSelected, bkColSelected, txtSize, position,
                            appwidgetId, showFloat, floatStartTimeInMillis, floatEndTimeInMillis,
                            false, System.currentTimeMillis());
                    reminderDao.insert(reminder);
                    // memoId is read back from the inserted entity so setAlarm can use the new row
                    // id as its request code.
                    memoId = reminder.getId();
                    setAlarm();
                    updateAppwidgets();
                    dataSaved = true;
                    return;
                }
                // A widget shows the first row linked to its id. If there is none, a new linked
                // row is inserted, again without writing the preferences.
                List<Reminder> reminderList = reminderDao.queryBuilder()
                        .where(ReminderDao.Properties.AppWidgetId.eq(appwidgetId)).list();
                //if no memo item found based on appwidget Id
                if (reminderList.size() == 0) {
                    Reminder reminder = new Reminder(null, editMemo.getText().toString(), imageUri,
                            timeInMillisSet, recurOption, recurInterval,
                            txtColSelected, bkColSelected, txtSize, position,
                            appwidgetId, showFloat, floatStartTimeInMillis, floatEndTimeInMillis,
                            false, System.currentTimeMillis());
                    reminderDao.insert(reminder);
                    memoId = reminder.getId();
                    setAlarm();
                    updateAppwidgets();
                    dataSaved = true;
                    return;
                }
                Reminder reminder = reminderList.get(0);
                reminder.setMemo(editMemo.getText().toString());
                reminder.setPicUri(imageUri);
                reminder.setNextAlarmTimeInMillis(timeInMillisSet);
                reminder.setRecurOption(recurOption);
                reminder.setRecurInterval(recurInterval);
                reminder.setTextColor(txtColSelected);
                reminder.setMemoColor(bkColSelected);
                reminder.setTextSize(txtSize);
                reminder.setPosition(position);
                reminder.setAppWidgetId(appwidgetId);
                reminder.setShowFloat(showFloat);
                reminder.setFloatStartTimeInMillis(floatStartTimeInMillis);
                reminder.setFloatEndTimeInMillis(floatEndTimeInMillis);
                reminder.setMemoTimeInMillis(System.currentTimeMillis());
                reminderDao.update(reminder);
                memoId = reminder.getId();
            } else {
                //Save by memoId
                if (memoId != -1) {
                    Reminder reminder = reminderDao.queryBuilder()
                            .where(ReminderDao.Properties.Id.eq(memoId)).list().get(0);
                    reminder.setMemo(editMemo.getText().toString());
                    reminder.setPicUri(imageUri);
                    reminder.setNextAlarmTimeInMillis(timeInMillisSet);
                    reminder.setRecurOption(recurOption);
                    reminder.setRecurInterval(recurInterval);
                    reminder.setTextColor(txtColSelected);
                    reminder.setMemoColor(bkColSelected);
                    reminder.setTextSize(txtSize);
                    reminder.setPosition(position);
                    reminder.setShowFloat(showFloat);
                    reminder.setFloatStartTimeInMillis(floatStartTimeInMillis);
                    reminder.setFloatEndTimeInMillis(floatEndTimeInMillis);
                    reminder.setMemoTimeInMillis(System.currentTimeMillis());
                    reminderDao.update(reminder);
                    memoId = reminder.getId();
                    appwidgetId = reminder.getAppWidgetId();
                } else {
                    //Add new memo item
                    Reminder reminder = new Reminder(null, editMemo.getText().toString(), imageUri,
                            timeInMillisSet, recurOption, recurInterval,
                            txtColSelected, bkColSelected, txtSize, position,
                            appwidgetId, showFloat, floatStartTimeInMillis, floatEndTimeInMillis,
                            false, System.currentTimeMillis());
                    reminderDao.insert(reminder);
                    memoId = reminder.getId();
                }
            }
            // Runs for both update paths and the new-memo path. The preferences remember these
            // choices as the defaults for the next new memo.
            setAlarm();
            updateAppwidgets();
            editor = sharedPref.edit();
            editor.putInt("txtColSelected", txtColSelected);
            editor.putInt("bkColSelected", bkColSelected);
            editor.putBoolean("showFloat", showFloat);
            editor.putInt("textSizeNow", txtSize);
            editor.apply();
            dataSaved = true;
        } else {
            //Editing empty memo item and no memo item outside the trash
            if (reminderDao.queryBuilder()
                    .where(ReminderDao.Properties.InTrash.eq(false)).list().size() == 0) {
                fromMain = false;
            }
        }
    }

    /**
     * Sends one broadcast to the widget provider, with no widget ids attached, and only when this
     * memo is linked to a widget.
     */
    private void updateAppwidgets() {
        if (appwidgetId != -1) {
            Intent intent = new Intent(this, MyAppWidgetProvider.class);
            intent.setAction(UPDATE_WIDGET);
            sendBroadcast(intent);
        }
    }

    /**
     * Uses the same action, extra and request code as clearAlarm. FLAG_UPDATE_CURRENT refreshes
     * the extras, and set() with a matching PendingIntent replaces the earlier alarm for this
     * memo.
     */
    private void setAlarm() {
        if (timeInMillisSet != -1) {
            Intent intent = new Intent(getApplicationContext(), MyReceiver.class);
            intent.putExtra("memoId", memoId);
            intent.setAction(ALARM);
            PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(),
                    (int) memoId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, timeInMillisSet, pIntent);
        }
    }

    /**
     * Saves and leaves through saveButton when any row exists or the memo belongs to a widget.
     * finish() runs in every case, so back always closes the editor.
     */
    @Override
    public void onBackPressed() {
        ReminderDao reminderDao = UniversalFunctions.CallDatabase(EditActivity.this);
        if (reminderDao.count() != 0 || appwidgetId != -1) {
            saveButton();
        }
        finish();
    }

}

/*
 * Edits the reminder preferences (notification sound, vibration and always-show) and links to the
 * float size, permission and recycle-bin screens and to a text backup. The chosen sound is kept in
 * uriSet: the radio listener sets it for default and silent, the ringtone picker's result sets it
 * for custom, and onPause writes it to the SETTINGS preferences with both checkboxes. An empty
 * string stands for silent and the default notification URI for default. The backup asks for write
 * permission first on M and later, then writes pictures and a memo text file to Downloads.
 */
package com.talsavia.scsimplereminder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class SettingsActivity extends AppCompatActivity {

    private RadioGroup radioGroup;
    private TextView txtCustomSound;
    private CheckBox checkVibrate, checkAlwaysShow;
    /**
     * Read once in onCreate, then written on every pause and right after a sound is picked.
     */
    private SharedPreferences sharedPref;
    /**
     * uriGet stops the radio listener from opening the picker when the code itself checks a
     * button; selectingSound keeps onPause from finishing the activity while the picker is in
     * front, and askingPermission while the system's permission dialog is.
     */
    private boolean uriGet, selectingSound, askingPermission;
    /**
     * Holds "" for silent, the default notification URI's string, or a picked URI's string.
     */
    private String uriSet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Only the first returned button is used, the one made for the single recycle-bin label
        // passed in.
        Button buttonBin = UniversalFunctions.customActionBar(this, this,
                new String[]{getString(R.string.recycle_bin)})[0];
        LinearLayout layoutSettings = (LinearLayout) findViewById(R.id.layout_settings);
        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        txtCustomSound = (TextView) findViewById(R.id.txt_custom_sound);
        checkVibrate = (CheckBox) findViewById(R.id.check_vibrate);
        checkAlwaysShow = (CheckBox) findViewById(R.id.check_always_show);
        Button buttonSize = (Button) findViewById(R.id.btn_adjust_float_size);
        Button buttonPermission = (Button) findViewById(R.id.btn_manage_permission);
        Button buttonBackUp = (Button) findViewById(R.id.btn_backup);
        sharedPref = getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS",
                Context.MODE_PRIVATE);
        // Used both as the fallback when no sound is stored and as the value that selects the
        // default button.
        final String defaultSoundUri =
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(0xffcdc6ae); // background color
        gdDefault.setCornerRadius(10f); // corners radius
        layoutSettings.setBackground(gdDefault);

        uriSet = sharedPref.getString("soundUri", defaultSoundUri);
        // The default is compared first, so a missing preference, which yields the default, also
        // selects the default button.
        if (uriSet.equals(defaultSoundUri)) radioGroup.check(R.id.radio_default);
        else if (uriSet.equals("")) radioGroup.check(R.id.radio_silent);
        else {
            uriGet = true;
            radioGroup.check(R.id.radio_custom);
            uriGet = false;
            // A custom URI that no longer resolves makes getRingtone return null; no title is
            // shown then.
            Ringtone ringtone = RingtoneManager.getRingtone(this, Uri.parse(uriSet));
            if (ringtone != null) txtCustomSound.setText(ringtone.getTitle(this));
        }

        // Both checkboxes start unchecked when nothing is stored.
        boolean vibrate = sharedPref.getBoolean("vibrate", false);
        checkVibrate.setChecked(vibrate);

        boolean alwaysShow = sharedPref.getBoolean("alwaysShow", false);
        checkAlwaysShow.setChecked(alwaysShow);

        // Default and silent set uriSet at once. Custom leaves uriSet unchanged until the picker's
        // result comes back.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_default:
                        uriSet = defaultSoundUri;
                        txtCustomSound.setText("");
                    break;
                    case R.id.radio_silent:
                        uriSet = "";
                        txtCustomSound.setText("");
                    break;
                    case R.id.radio_custom:
                        // uriGet is true only around the code's own check() calls, so only a tap
                        // opens the picker.
                        if (!uriGet) {
                            Intent ringtoneIntent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                            startActivityForResult(ringtoneIntent, UniversalValues.soundRequestCode);
                            // The activity pauses only after this handler returns, so the flag is
                            // set before onPause reads it.
                            selectingSound = true;
                        }
                }
            }
        });

        buttonSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent adjustSizeIntent =
                        new Intent(SettingsActivity.this, FloatSizeSettingActivity.class);
                startActivity(adjustSizeIntent);
                // onPause would finish the screen too; the float size screen is started first so
                // it is shown next.
                finish();
            }
        });

        buttonPermission.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent permissionIntent =
                        new Intent(SettingsActivity.this, PermissionsActivity.class);
                startActivity(permissionIntent);
                finish();
            }
        });

        buttonBackUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Below M the write permission needs no runtime request, so the backup runs at
                // once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        (PermissionChecker.checkSelfPermission(getApplicationContext(),
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED)) {
                    // Cleared in onRequestPermissionsResult.
                    askingPermission = true;
                    ActivityCompat.requestPermissions(SettingsActivity.this, new String[]
                            {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 66);
                } else backUp();
            }
        });

        buttonBin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trash screen opens only when at least one reminder is in the trash;
                // otherwise a toast says the bin is empty.
                List<Reminder> trashReminders = UniversalFunctions.CallDatabase(SettingsActivity.this).
                        queryBuilder().where(ReminderDao.Properties.InTrash.eq(true)).list();
                if (trashReminders.size() > 0) {
                    Intent trashIntent = new Intent(SettingsActivity.this, TrashActivity.class);
                    startActivity(trashIntent);
                    finish();
                } else Toast.makeText(SettingsActivity.this,
                        getResources().getString(R.string.recycle_bin_empty), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Writes the pictures, then one text file with a block per reminder: time line, picture-name
     * line, memo, "======". For example, reminder 0 with a picture, no time and memo "milk" gives
     * "\nSCPicNo0.jpg\nmilk\n======\n".
     */
    private void backUp() {
        InputStream input = null;
        OutputStream output = null;
        FileWriter fileWriter = null;

        try {
            // Sorting by Position makes the file follow the list's order; trashed reminders are
            // left out.
            List<Reminder> reminders = UniversalFunctions.CallDatabase(SettingsActivity.this).
                    queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).
                    orderAsc(ReminderDao.Properties.Position).list();
            String extPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).
                    getPath();
            String memoText = "";
            for (int i = 0; i < reminders.size(); i++) {
                Reminder reminder = reminders.get(i);
                String picName = "";
                File picFile;
                if (reminder.getPicUri() != null && !reminder.getPicUri().equals("")) {
                    // The number is the loop index, so if only the second reminder has a picture
                    // it is named SCPicNo1.jpg. The same names are reused, so a later backup
                    // writes over these files.
                    picFile = new File(extPath, "SCPicNo" + i + ".jpg");
                    picName = picFile.getName();
                    // Each picture's streams are closed after its copy; finally closes the pair
                    // of a copy that failed.
                    input = getContentResolver().openInputStream(Uri.parse(reminder.getPicUri()));
                    output = new FileOutputStream(picFile);
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    // Only bytesRead bytes are written each time. For example, a 300-byte last
                    // chunk writes 300 bytes, not 1024.
                    while ((bytesRead = input.read(buffer)) > 0) {
                        output.write(Arrays.copyOfRange(buffer, 0, Math.max(0, bytesRead)));
                    }
                    input.close();
                    output.close();
                }
                String memoTime = "";
                // -1 means no time is set, and the line stays empty.
                if (reminder.getMemoTimeInMillis() != -1L) memoTime = DateFormat.
                        getDateTimeInstance().format(new Date(reminder.getMemoTimeInMillis()));
                memoText = memoText + memoTime + "\n" + picName + "\n" +
                        reminder.getMemo() + "\n" + "======\n";
            }
            // The name contains the locale's date-time text, so it can hold characters such as ':';
            // a '/' would name a folder, so it becomes '-'.
            File memoFile = new File(extPath, "SCMemo_" +
                    DateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis()))
                            .replace('/', '-') + ".txt");
            // FileWriter creates the file or replaces one of the same name.
            fileWriter = new FileWriter(memoFile);
            fileWriter.append(memoText);
            fileWriter.flush();
            fileWriter.close();
            // The toast ends with the Downloads path, so the user knows where the files went.
            Toast.makeText(SettingsActivity.this, getString(R.string.backup_hint) + extPath,
                    Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(SettingsActivity.this, getString(R.string.backup_failed),
                    Toast.LENGTH_LONG).show();
        } finally {
            try {
                // After a successful copy, input and output still point at the last picture's
                // streams, so they are closed again here.
                if (input != null) input.close();
                if (output != null) output.close();
                if (fileWriter != null) fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Cleared first, so onPause can finish the screen normally again.
        askingPermission = false;
        // an interrupted request delivers empty results
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) backUp();
        else Toast.makeText(getApplicationContext(),
                getResources().getString(R.string.pic_denied),
                Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, for example a cancelled picker, goes to the else branch and selects
        // the default button again.
        if (resultCode == RESULT_OK && requestCode == UniversalValues.soundRequestCode) {
            // Without a picked URI, the default button is selected instead.
            if (data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI) != null) {
                uriSet = data.getParcelableExtra
                        (RingtoneManager.EXTRA_RINGTONE_PICKED_URI).toString();

                // Saved at once, not only in onPause.
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString("soundUri", uriSet);
                editor.apply();

                uriGet = true;
                // uriGet keeps the listener's custom case from opening the picker again.
                radioGroup.check(R.id.radio_custom);
                uriGet = false;

                txtCustomSound.setText(RingtoneManager.getRingtone(this, Uri.parse(uriSet))
                        .getTitle(this));
            } else {
                uriGet = true;
                // uriGet guards only the custom case, so checking default here still runs the
                // listener, which sets uriSet to the default URI.
                radioGroup.check(R.id.radio_default);
                uriGet = false;
            }
        } else {
            uriGet = true;
            radioGroup.check(R.id.radio_default);
            uriGet = false;
        }
        // Cleared last, so the next pause finishes the screen.
        selectingSound = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, including when the picker or permission dialog opens.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("soundUri", uriSet);
        editor.putBoolean("vibrate", checkVibrate.isChecked());
        editor.putBoolean("alwaysShow", checkAlwaysShow.isChecked());
        editor.apply();

        // Leaving for anything but the picker or the permission dialog finishes the screen; the
        // other routes out of it start their next screen explicitly.
        if (!selectingSound && !askingPermission) finish();
    }

    @Override
    public void onBackPressed() {
        // Back always leads to the main screen.
        startActivity(new Intent(SettingsActivity.this, MainActivity.class));
        finish();
    }
}

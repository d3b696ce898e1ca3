/*
 * Shows three permission switches and keeps them in step with the system. onCreate reads where the
 * screen was opened from and wires each switch to a settings screen or a runtime request.
 * setSwitches sets the checked states once at start and again after every result. The
 * settingSwitches flag, shared by setSwitches and the three listeners, stops its own setChecked
 * calls from starting new requests. isServiceEnabled is static and needs only a Context. Back
 * leaves for the main screen or the settings screen, chosen by the fromMain extra.
 */
package com.talsavia.scsimplereminder;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.Toast;

/**
 * Screen listing the overlay, accessibility-service and read-storage permissions as switches; each
 * switch opens the matching system screen or request, and the switches are re-read from the system
 * whenever a result comes back. Both settings screens open in this task, so their result arrives
 * when the user comes back.
 */
public class PermissionsActivity extends AppCompatActivity {

    private Switch canDrawSwitch, getActivitySwitch, readSwitch;
    /**
     * fromMain picks the screen onBackPressed returns to; settingSwitches is true only while
     * setSwitches runs.
     */
    private boolean fromMain, settingSwitches;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        // The up arrow is hidden, so leaving goes through onBackPressed.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_permission);
        GradientDrawable gdDefault = new GradientDrawable();
        gdDefault.setColor(0xffcdc6ae); // background color
        gdDefault.setCornerRadius(10f); // corners radius
        layout.setBackground(gdDefault);

        // SettingsActivity starts this screen with no extras, so fromMain is false there and back
        // leads to the settings screen.
        Bundle extras = getIntent().getExtras();
        if (extras != null) fromMain = extras.getBoolean("fromMain", false);
        else fromMain = false;

        canDrawSwitch = (Switch) findViewById(R.id.switch_permission_can_draw);
        getActivitySwitch = (Switch) findViewById(R.id.switch_permission_activity);
        readSwitch = (Switch) findViewById(R.id.switch_permission_read);
        // The first sync runs before any listener is attached, so none of them fire here.
        setSwitches();
        canDrawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (settingSwitches) return;
                // Below M there is no overlay settings screen to open; setSwitches checks and
                // disables this switch on those versions.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The "package:" URI opens this app's own entry instead of the list of all
                    // apps.
                    Intent drawIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    drawIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // isChecked is not used: switching on or off both open the screen, and
                    // onActivityResult resets the switch to the real state.
                    startActivityForResult(drawIntent, UniversalValues.permissionRequestCode);
                }
            }
        });
        getActivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (settingSwitches) return;
                // The general accessibility list opens, and the toast tells the user what to do
                // there.
                Intent getActivityIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                getActivityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(getActivityIntent, UniversalValues.permissionRequestCode);
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.intent_toast),
                        Toast.LENGTH_LONG).show();
            }
        });
        readSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (settingSwitches) return;
                // The answer arrives in onRequestPermissionsResult, which only resyncs the
                // switches; the request code is not checked.
                ActivityCompat.requestPermissions(PermissionsActivity.this, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE}, 66);
            }
        });
    }

    /**
     * Syncs every switch with the current system state; it also runs after results, so it must
     * stay free of side effects beyond the switches: settingSwitches keeps the listeners still.
     */
    private void setSwitches() {
        settingSwitches = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canDrawSwitch.setChecked(Settings.canDrawOverlays(getApplicationContext()));
        } else canDrawSwitch.setChecked(true);

        if (isServiceEnabled(this)) {
            getActivitySwitch.setChecked(true);
        } else getActivitySwitch.setChecked(false);

        // The switch reflects only the permission's state, not the user's last tap.
        readSwitch.setChecked(PermissionChecker.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);
        // Once the permission is granted the switch is disabled, so it can request the permission
        // but never turn it off.
        readSwitch.setEnabled(!readSwitch.isChecked());

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // On these versions canDrawSwitch was just checked, so it ends up disabled.
            canDrawSwitch.setEnabled(!canDrawSwitch.isChecked());
        }
        settingSwitches = false;
    }
    /**
     * Returns true only if accessibility is on (the setting equals 1) and the colon-separated list
     * of enabled services holds this app's entry.
     */
    public static boolean isServiceEnabled(Context context) {
        // Entries have the form "package/fully.qualified.ClassName", for example
        // "com.talsavia.scsimplereminder/com.talsavia.scsimplereminder.MyService32_1".
        String service = context.getPackageName() + "/" + MyService32_1.class.getCanonicalName();
        // A missing setting leaves 0, so the method returns false.
        int accessibilityEnabled = 0;
        try {
            accessibilityEnabled = Settings.Secure.getInt(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        // For example, "a.b/a.b.X:c.d/c.d.Y" splits into "a.b/a.b.X" and "c.d/c.d.Y".
        TextUtils.SimpleStringSplitter stringColonSplitter = new TextUtils.SimpleStringSplitter(':');

        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(
                    context.getApplicationContext().getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                stringColonSplitter.setString(settingValue);
                while (stringColonSplitter.hasNext()) {
                    String accessibilityService = stringColonSplitter.next();

                    // Case is ignored when comparing entries.
                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Any result, granted or denied, just rereads the state.
        setSwitches();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode and resultCode are ignored: both settings screens return here, and their
        // state is reread from the system.
        setSwitches();
    }

    @Override
    public void onBackPressed() {
        // Finishing after the start leaves only the next screen on the back stack.
        if (fromMain) {
            startActivity(new Intent(PermissionsActivity.this, MainActivity.class));
            finish();
        } else {
            startActivity(new Intent(PermissionsActivity.this, SettingsActivity.class));
            finish();
        }
    }
}

/*
 * First-run screen with two switches that mirror whether the app may draw overlays and whether
 * PermissionsActivity.isServiceEnabled reports true. Tapping either switch opens the matching
 * system settings screen for a result. When the user returns, onActivityResult re-reads the real
 * state, so the switches follow the system and not the tap. Continue and back both go to the
 * editor for a new memo and finish this screen.
 */
package com.talsavia.scsimplereminder;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.Toast;

public class WelcomeActivity extends AppCompatActivity {
    private Switch canDrawSwitch;
    private Switch getActivitySwitch;
    /**
     * Is true only while setSwitches runs, so the listeners can tell a programmatic change from a
     * user tap.
     */
    private boolean settingSwitches;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        Button btnContinue = UniversalFunctions.customActionBar(this,this,
                new String[]{getString(R.string.continue_btn)})[0];

        ScrollView layout = (ScrollView) findViewById(R.id.layout_welcome);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(0xFFCDC6AE);
        gradientDrawable.setCornerRadius(10);
        layout.setBackground(gradientDrawable);

        canDrawSwitch = (Switch) findViewById(R.id.switch_permission_can_draw);
        getActivitySwitch = (Switch) findViewById(R.id.switch_permission_activity);

        // The switches get their initial state before the listeners are attached.
        setSwitches();

        canDrawSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Below Android M nothing opens, and the switch keeps whatever state the tap gave
                // it.
                if (settingSwitches) return;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The "package:" URI points the overlay settings screen at this app's own
                    // entry.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + getPackageName()));
                    // The screen opens in this task, so its result arrives when the user comes back
                    // and updates the switches.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivityForResult(intent, UniversalValues.permissionRequestCode);
                }
            }
        });

        getActivitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (settingSwitches) return;
                // The accessibility settings screen has no per-app target, so a long toast is
                // shown along with it.
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(intent, UniversalValues.permissionRequestCode);
                Toast.makeText(getApplicationContext(),getResources().getString(R.string.intent_toast),
                        Toast.LENGTH_LONG).show();
            }
        });

        btnContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goEdit();
            }
        });
    }

    /**
     * memoId -1 and fromMain true are the same extras TrashActivity sends. finish keeps this
     * screen off the back stack.
     */
    private void goEdit() {
        Intent goEdit = new Intent(WelcomeActivity.this,EditActivity.class);
        goEdit.putExtra("memoId", -1);
        goEdit.putExtra("fromMain", true);
        startActivity(goEdit);
        finish();
    }

    /**
     * Calling setChecked here fires the change listeners; settingSwitches keeps them from
     * reopening the settings screens.
     */
    private void setSwitches() {
        settingSwitches = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // canDrawOverlays exists only from M onward; on earlier versions the switch is simply
            // shown as on.
            canDrawSwitch.setChecked(Settings.canDrawOverlays(getApplicationContext()));
        }
        else {
            canDrawSwitch.setChecked(true);
        }

        if (PermissionsActivity.isServiceEnabled(this)) {
            getActivitySwitch.setChecked(true);
        }
        else {
            getActivitySwitch.setChecked(false);
        }
        settingSwitches = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        setSwitches();
    }

    /**
     * Back behaves the same as Continue.
     */
    public void onBackPressed() {
        goEdit();
    }
}

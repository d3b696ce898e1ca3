package com.talsavia.scsimplereminder;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import java.util.Calendar;
import java.util.List;

/**
 * Dialog opened by a tap on the floating icon: lists the reminders floating now and offers the
 * float size setting and the position lock.
 */
public class HomeDialogActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_dialog);

        LinearLayout layoutList = (LinearLayout) findViewById(R.id.layout_home_dialog);
        Button buttonSize = (Button) findViewById(R.id.btn_adjust_float_size);
        CheckBox checkLockPosition = (CheckBox) findViewById(R.id.check_lock_position);
        final SharedPreferences sharedPref = getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS",
                Context.MODE_PRIVATE);

        // Drawn at the floating icon's size
        int sizeX = sharedPref.getInt("floatSizeX", 150);
        int sizeY = sharedPref.getInt("floatSizeY", 150);

        // The same reminders the icon's badge counts (see MyService32_1), in Position order.
        ReminderDao dao = UniversalFunctions.CallDatabase(this);
        List<Reminder> list = dao.queryBuilder()
                .where(ReminderDao.Properties.ShowFloat.eq(true), ReminderDao.Properties.InTrash.eq(false))
                .orderAsc(ReminderDao.Properties.Position).list();
        // Read once, so the list reflects the moment the dialog opened. The three Calendars are
        // reused for every row.
        Calendar today = Calendar.getInstance();
        Calendar startD = Calendar.getInstance();
        Calendar endD = Calendar.getInstance();
        // If no reminder is floating now, the dialog shows only the size button and the lock box.
        for (final Reminder r : list) {
            // With a float period (neither time -1), only strictly inside it counts as floating.
            if (r.getFloatStartTimeInMillis() != -1L && r.getFloatEndTimeInMillis() != -1L) {
                startD.setTimeInMillis(r.getFloatStartTimeInMillis());
                endD.setTimeInMillis(r.getFloatEndTimeInMillis());
                // Both comparisons are strict, so a reminder is skipped when now equals its start
                // or end exactly. A period whose end is not after its start is never shown.
                if (!(today.after(startD) && today.before(endD))) {
                    continue;
                }
            }
            // A count of 1 draws no badge.
            LinearLayout item = MyService32_1.generateTextView(true, this, sizeX, sizeY, r.getPicUri(),
                    r.getTextColor(), r.getMemoColor(), r.getTextSize(), r.getMemo(), 1);
            // The 10 px bottom padding separates consecutive rows.
            item.setPadding(0, 0, 0, 10);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goEdit(r.getId());
                }
            });
            layoutList.addView(item);
        }

        buttonSize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // fromHome makes the size screen just close when done
                Intent adjustSizeIntent = new Intent(HomeDialogActivity.this, FloatSizeSettingActivity.class);
                adjustSizeIntent.putExtra("fromHome", true);
                startActivity(adjustSizeIntent);
                // Closing the dialog keeps it from staying behind the size screen.
                finish();
            }
        });

        // Set before the listener, so showing the value writes nothing
        checkLockPosition.setChecked(sharedPref.getBoolean("lockPosition", false));
        checkLockPosition.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle. apply() writes in the background without blocking the
                // click.
                sharedPref.edit().putBoolean("lockPosition", isChecked).apply();
            }
        });
    }

    // Open the editor; closing it returns home, not to the main screen
    private void goEdit(long id) {
        Intent intent = new Intent(HomeDialogActivity.this, EditActivity.class);
        intent.putExtra("memoId", id);
        intent.putExtra("fromMain", false);
        startActivity(intent);
        // The dialog is closed so it does not remain behind the editor.
        finish();
    }
}

/*
 * Helpers shared by the activities: one builds a row of text buttons as the support action bar's
 * custom view, and the other opens the reminder database and returns its DAO.
 */
package com.talsavia.scsimplereminder;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;

import com.melbero.DaoMaster;
import com.melbero.DaoSession;
import com.melbero.ReminderDao;

class UniversalFunctions {
    /**
     * Makes one button per string and returns them in the same order, so callers attach listeners
     * by index. An empty array gives an empty bar. The home-as-up arrow is turned off.
     */
    static Button[] customActionBar(AppCompatActivity activity, Context context, String[] text) {
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setDisplayShowCustomEnabled(true);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        Button[] buttons = new Button[text.length];

        for (int i=0; i<text.length; i++) {
            Button btn = new Button(context);
            btn.setText(text[i]);
            btn.setTextColor(UniversalValues.colorPrimary);
            btn.setAllCaps(false);
            btn.setBackgroundResource(R.drawable.my_btn_action);
            layout.addView(btn);
            buttons[i] = btn;
        }

        // Gravity END puts the button row at the end of the action bar.
        activity.getSupportActionBar().setCustomView(layout, new android.support.v7.app.ActionBar.LayoutParams(Gravity.END));
        return buttons;
    }

    /**
     * Each call opens "memo-db" through UpgradeHelper, which migrates an older schema, and makes a
     * new DAO session. Callers therefore do not share a session.
     */
    static ReminderDao CallDatabase(Context context) {
        SQLiteDatabase db = new UpgradeHelper(context,"memo-db",null).getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        return daoSession.getReminderDao();
    }
}

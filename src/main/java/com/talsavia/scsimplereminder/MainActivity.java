/*
 * Shows every reminder not in the trash as a coloured card in a vertical DragLinearLayout, ordered
 * by its stored Position. initialMemo rebuilds all cards from the database on each call, so every
 * change is first written through the DAO and then the list is rebuilt. The sort menu renumbers
 * Position for all non-trashed reminders. Drag mode renumbers once, then the swap listener writes
 * each exchange back. Opening the editor or settings starts that activity and finishes this one,
 * and an empty list sends the user to the trash or welcome screen instead.
 */
package com.talsavia.scsimplereminder;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.melbero.Reminder;
import com.melbero.ReminderDao;
import com.jmedeisis.draglinearlayout.DragLinearLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.readystatesoftware.viewbadger.BadgeView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    /**
     * True while cards can be dragged; the sort button reads it to choose between ending drag mode
     * and opening the sort menu. initialMemo has a parameter of the same name that shadows this
     * field inside it.
     */
    private boolean isDragging = false;
    private DragLinearLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // MigrateV1toV2 reads the settings preferences through this static context, so it is
        // assigned before initialMemo and CallDatabase touch the database below.
        MyReceiver.contextOfApplication = getApplicationContext();

        final Button btnAdd, btnSort, btnSetting;
        // The returned buttons are read by index in the order of the labels passed in: add, sort,
        // settings.
        Button[] tempButtons = UniversalFunctions.customActionBar(MainActivity.this, this,
                new String[]{getString(R.string.add), getString(R.string.sort), getString(R.string.action_settings)});
        btnAdd = tempButtons[0];
        btnSort = tempButtons[1];
        btnSetting = tempButtons[2];

        mainLayout = (DragLinearLayout) findViewById(R.id.layout_main);
        ScrollView scrollMain = (ScrollView) findViewById(R.id.scroll_main);
        // Lets a card being dragged scroll the surrounding ScrollView when the list is taller than
        // the screen.
        mainLayout.setContainerScrollView(scrollMain);

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();
        // ImageLoader is a singleton and must be initialised before initialMemo calls displayImage
        // for cards with a picture.
        ImageLoader.getInstance().init(config);

        initialMemo(false);

        // One DAO instance shared by all the listeners below; initialMemo obtains its own through
        // the same call.
        final ReminderDao reminderDao = UniversalFunctions.CallDatabase(this);

        //set button listeners
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes -1 where a card click passes the reminder's real id.
                goEdit(-1);
            }
        });

        btnSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ending drag mode writes nothing, because each swap was already stored by the
                // swap listener; a plain rebuild shows the final order with badges and clickable
                // cards again.
                if (isDragging) {
                    initialMemo(false);
                    btnSort.setText(getString(R.string.sort));
                    isDragging = false;
                } else {
                    PopupMenu popup = new PopupMenu(MainActivity.this, v);
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_sort_drag:
                                    // Rebuilds without badges first, then renumbers Position as
                                    // 0..n-1 in display order, because the swap listener stores
                                    // child indexes as positions. Stored positions 0, 3, 7 become
                                    // 0, 1, 2, matching the three child indexes.
                                    initialMemo(true);

                                    List<Reminder> tempList = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).orderAsc(ReminderDao.Properties.Position).list();

                                    // tempList comes from the same query initialMemo just ran, so
                                    // entry i is the reminder shown as child i. If the list was
                                    // empty, initialMemo has already left this screen and the loop
                                    // runs zero times.
                                    for (int i = 0; i < mainLayout.getChildCount(); i++) {
                                        Reminder r = tempList.get(i);
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                        View child = mainLayout.getChildAt(i);
                                        // Cards stop taking clicks so a touch only drags; each
                                        // card serves as its own drag handle.
                                        child.setClickable(false);
                                        mainLayout.setViewDraggable(child, child);
                                    }

                                    btnSort.setText(getString(R.string.sort_finish));
                                    isDragging = true;

                                    return true;
                                // Each sort case follows the same pattern: query the non-trashed
                                // reminders in the chosen order, store each one's list index as
                                // its Position, then rebuild, because initialMemo only ever orders
                                // by Position. Here the highest id gets 0: ids 5, 9, 12 become
                                // positions 2, 1, 0.
                                case R.id.menu_sort_new_old:
                                    List<Reminder> tempList2 = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).orderDesc(ReminderDao.Properties.Id).list();

                                    for (int i = 0; i < tempList2.size(); i++) {
                                        Reminder r = tempList2.get(i);
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    initialMemo(false);

                                    return true;
                                case R.id.menu_sort_old_new:
                                    List<Reminder> tempList3 = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).orderAsc(ReminderDao.Properties.Id).list();

                                    for (int i = 0; i < tempList3.size(); i++) {
                                        Reminder r = tempList3.get(i);
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    initialMemo(false);

                                    return true;
                                // Reminders without an alarm store -1 as their next alarm time, so
                                // in this ascending order they come before every scheduled one.
                                case R.id.menu_sort_time:
                                    List<Reminder> tempList4 = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).orderAsc(ReminderDao.Properties.NextAlarmTimeInMillis).list();

                                    for (int i = 0; i < tempList4.size(); i++) {
                                        Reminder r = tempList4.get(i);
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    initialMemo(false);

                                    return true;
                                // Descending order puts reminders with no alarm (-1) last.
                                case R.id.menu_sort_time_reverse:
                                    List<Reminder> tempList5 = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).orderDesc(ReminderDao.Properties.NextAlarmTimeInMillis).list();

                                    for (int i = 0; i < tempList5.size(); i++) {
                                        Reminder r = tempList5.get(i);
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    initialMemo(false);

                                    return true;
                                // Orders by the stored colour integers numerically, with text
                                // colour breaking ties between cards of the same background
                                // colour.
                                case R.id.menu_sort_color:
                                    List<Reminder> tempList6 = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).orderAsc(ReminderDao.Properties.MemoColor).orderAsc(ReminderDao.Properties.TextColor).list();

                                    for (int i = 0; i < tempList6.size(); i++) {
                                        Reminder r = tempList6.get(i);
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    initialMemo(false);

                                    return true;
                                // Only reminders with ShowFloat set are ordered by float start
                                // time, taking positions 0 to k-1; those with no window store -1
                                // and so lead the group. The remaining reminders follow in
                                // whatever order the unsorted query returns.
                                case R.id.menu_sort_float_time:
                                    List<Reminder> floatList = reminderDao.queryBuilder().where(ReminderDao.Properties.ShowFloat.eq(true), ReminderDao.Properties.InTrash.eq(false)).orderAsc(ReminderDao.Properties.FloatStartTimeInMillis).list();

                                    for (int i = 0; i < floatList.size(); i++) {
                                        Reminder r = floatList.get(i);
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    List<Reminder> nonFloatList = reminderDao.queryBuilder().where(ReminderDao.Properties.ShowFloat.eq(false), ReminderDao.Properties.InTrash.eq(false)).list();

                                    // Positions continue after the float group: with 2 floating
                                    // and 3 other reminders, the others get positions 2, 3 and 4
                                    // from list indexes 0, 1 and 2.
                                    for (int i = floatList.size(); i < floatList.size() + nonFloatList.size(); i++) {
                                        Reminder r = nonFloatList.get(i - floatList.size());
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    initialMemo(false);

                                    return true;
                                // Reuses the lists declared in the previous case, since a switch
                                // block shares one scope. Here floating reminders with no window
                                // (-1) come last within the float group.
                                case R.id.menu_sort_float_time_reverse:
                                    floatList = reminderDao.queryBuilder().where(ReminderDao.Properties.ShowFloat.eq(true), ReminderDao.Properties.InTrash.eq(false)).orderDesc(ReminderDao.Properties.FloatStartTimeInMillis).list();
                                    for (int i = 0; i < floatList.size(); i++) {
                                        Reminder r = floatList.get(i);
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    nonFloatList = reminderDao.queryBuilder().where(ReminderDao.Properties.ShowFloat.eq(false), ReminderDao.Properties.InTrash.eq(false)).list();
                                    for (int i = floatList.size(); i < floatList.size() + nonFloatList.size(); i++) {
                                        Reminder r = nonFloatList.get(i - floatList.size());
                                        r.setPosition(i);
                                        reminderDao.update(r);
                                    }

                                    initialMemo(false);

                                    return true;
                            }

                            // Any other menu item is reported as not handled.
                            return false;
                        }
                    });
                    popup.inflate(R.menu.setting_popup_main);
                    popup.show();
                }
            }
        });

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goSettings();
            }
        });

        // Persists each exchange while dragging. Tags hold reminder ids and positions are child
        // indexes, so swapping the cards at indexes 2 and 3 writes 3 to the first reminder and 2
        // to the second. This relies on positions having been renumbered to match child indexes
        // when drag mode began.
        mainLayout.setOnViewSwapListener(new DragLinearLayout.OnViewSwapListener() {
            @Override
            public void onSwap(View firstView, int firstPosition, View secondView, int secondPosition) {
                // The tag is the Long id set in initialMemo; in drag mode no badges are built, so
                // these views are the tagged cards themselves.
                long id1 = (long) firstView.getTag();
                long id2 = (long) secondView.getTag();

                Reminder r1 = reminderDao.load(id1);
                r1.setPosition(secondPosition);
                reminderDao.update(r1);

                Reminder r2 = reminderDao.load(id2);
                r2.setPosition(firstPosition);
                reminderDao.update(r2);
            }
        });
    }

    /**
     * Finishes this activity so it does not stay beneath settings on the back stack.
     */
    private void goSettings() {
        startActivity(new Intent(this, SettingsActivity.class));
        finish();
    }

    /**
     * Clears the list and rebuilds it from the database in Position order, one card per
     * non-trashed reminder. The parameter selects drag layout, which uses a small top padding and
     * no badges. When no reminder is left outside the trash it leaves this screen, so callers may
     * find the activity finishing after the call.
     */
    private void initialMemo(boolean isDragging) {
        // Without clearing, each rebuild would append a second copy of every card.
        mainLayout.removeAllViews();

        final ReminderDao reminderDao = UniversalFunctions.CallDatabase(this);

        List<Reminder> tempList = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).orderAsc(ReminderDao.Properties.Position).list();

        long n = tempList.size();

        if (n != 0) {

            boolean isFirstFloat = true;

            for (int i = 0; i < n; i++) {
                final Reminder r = tempList.get(i);

                GradientDrawable shape = new GradientDrawable();
                shape.setColor(r.getMemoColor());
                shape.setCornerRadius(10);

                TextView memoText = new TextView(this);

                // Memo text is styled only when present, and the view is added only in that case
                // further down.
                if (!r.getMemo().equals("")) {
                    memoText.setTextColor(r.getTextColor());
                    memoText.setTextSize(r.getTextSize());
                    memoText.setText(r.getMemo());
                }

                ImageView whenAlarm = new ImageView(this);
                whenAlarm.setLayoutParams(new ActionBar.LayoutParams(Gravity.START));
                // Bottom padding of 10 px separates the alarm chip from what follows.
                whenAlarm.setPadding(0, 0, 0, 10);

                // -1 means no alarm is scheduled; deletion writes that value too.
                if (r.getNextAlarmTimeInMillis() != -1L) {
                    Calendar mCalendar = Calendar.getInstance();
                    mCalendar.setTimeInMillis(r.getNextAlarmTimeInMillis());
                    Calendar nowCalendar = Calendar.getInstance();

                    String text;

                    // An alarm later today shows only its time as HH:mm; an alarm on any other day
                    // shows month and day as MM/dd, without the year.
                    if (mCalendar.get(Calendar.YEAR) == nowCalendar.get(Calendar.YEAR) && mCalendar.get(Calendar.MONTH) == nowCalendar.get(Calendar.MONTH) && mCalendar.get(Calendar.DATE) == nowCalendar.get(Calendar.DATE)) {
                        text = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(mCalendar.getTime());
                    } else
                        text = new SimpleDateFormat("MM/dd", Locale.getDefault()).format(mCalendar.getTime());

                    // The chip is sized from screen width: one fifth wide and one tenth high,
                    // which is 216 by 108 px on a 1080 px wide screen. The card's two colours are
                    // swapped, so the text colour fills the chip and the card colour draws the
                    // label.
                    TextDrawable drawable = TextDrawable.builder()
                            .beginConfig()
                            .width(getResources().getDisplayMetrics().widthPixels / 5)
                            .height(getResources().getDisplayMetrics().widthPixels / 10)
                            .textColor(r.getMemoColor())
                            .endConfig()
                            .buildRoundRect(text, r.getTextColor(), 10);

                    whenAlarm.setImageDrawable(drawable);
                }

                ImageView myPic = new ImageView(this);

                // An empty URI means no picture. The image is loaded asynchronously into the view;
                // RGB_565 uses 2 bytes per pixel instead of 4, and EXIF orientation is applied.
                if (!r.getPicUri().equals("")) {
                    myPic.setAdjustViewBounds(true);
                    myPic.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageLoader imageLoader = ImageLoader.getInstance();
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .bitmapConfig(Bitmap.Config.RGB_565)
                            .imageScaleType(ImageScaleType.EXACTLY)
                            .considerExifParams(true)
                            .build();
                    imageLoader.displayImage(r.getPicUri(), myPic, options);
                }

                // Normal mode, the only one that attaches badges, uses a top padding of one
                // seventh of the screen width (154 px on a 1080 px screen). Drag mode uses 10 px.
                int whenAlarm_marginTop;
                if (isDragging) {
                    whenAlarm_marginTop = 10;
                } else
                    whenAlarm_marginTop = getResources().getDisplayMetrics().widthPixels / 7;

                final LinearLayout myLayout = new LinearLayout(this);
                myLayout.setOrientation(LinearLayout.VERTICAL);
                myLayout.setBackground(shape);
                myLayout.setPadding(10, whenAlarm_marginTop, 10, 10);
                myLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

                // Sections appear top to bottom as alarm chip, picture, memo text and memo time,
                // each only when its value is set.
                if (r.getNextAlarmTimeInMillis() != -1L)
                    myLayout.addView(whenAlarm);
                if (!r.getPicUri().equals(""))
                    myLayout.addView(myPic);
                if (!r.getMemo().equals(""))
                    myLayout.addView(memoText);
                if (r.getMemoTimeInMillis() != -1L) {
                    TextView memoTime = new TextView(this);
                    memoTime.setTextColor(r.getTextColor());
                    memoTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f);
                    // Formats with the default locale's date-time style.
                    memoTime.setText(DateFormat.getDateTimeInstance().format(new Date(r.getMemoTimeInMillis())));
                    memoTime.setGravity(Gravity.END);

                    myLayout.addView(memoTime);
                }

                // The click handler, the delete dialog and the swap listener all read the reminder
                // id back from this tag.
                myLayout.setTag(r.getId());
                myLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goEdit((long) myLayout.getTag());
                    }
                });

                // The card joins mainLayout before any BadgeView targets it.
                mainLayout.addView(myLayout);

                // Badges are built only outside drag mode, so in drag mode the children of
                // mainLayout are exactly the tagged cards.
                if (!isDragging) {
                    BadgeView delete = new BadgeView(this, myLayout);
                    delete.setBadgeBackgroundColor(r.getTextColor());
                    delete.setTextColor(r.getMemoColor());
                    delete.setText("✖");
                    // Badge text size is one twelfth of the screen width in pixels, which is 90 px
                    // on a 1080 px screen.
                    delete.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 12);
                    delete.setPadding(0, 0, 0, 0);
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.delete_entry_ask)).setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    long id = (long) myLayout.getTag();

                                    // Deletion is soft: the row stays with InTrash set, and its
                                    // alarm, recurrence, position and widget link are reset to -1.
                                    // It then no longer appears here, but the trash query in this
                                    // method finds it.
                                    r.setInTrash(true);
                                    r.setNextAlarmTimeInMillis(-1L);
                                    r.setRecurOption(-1);
                                    r.setRecurInterval(-1);
                                    r.setPosition(-1);
                                    r.setAppWidgetId(-1);
                                    reminderDao.update(r);

                                    // Broadcasts the widget update action to the widget provider
                                    // so it can refresh.
                                    Intent appWidgetUpdate = new Intent(MainActivity.this, MyAppWidgetProvider.class);
                                    appWidgetUpdate.setAction("com.talsavia.UPDATEWIDGET");
                                    sendBroadcast(appWidgetUpdate);

                                    Intent intent = new Intent(getApplicationContext(), MyReceiver.class);
                                    intent.putExtra("memoId", id);
                                    intent.setAction("com.talsavia.ALARM");
                                    // Cancelling only matches a pending alarm built with the same
                                    // receiver, action and request code (the id narrowed to int);
                                    // the memoId extra plays no part in the match.
                                    final PendingIntent pIntent = PendingIntent.getBroadcast(getApplicationContext(), (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                                    final AlarmManager alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                                    alarm.cancel(pIntent);

                                    // If this was the last reminder outside the trash, the rebuild
                                    // finds none left. Since the trash now holds at least this
                                    // one, it opens TrashActivity.
                                    initialMemo(false);
                                }
                            }).setNegativeButton(getString(R.string.keep), new DialogInterface.OnClickListener() {
                                // Keep does nothing beyond closing the dialog.
                                public void onClick(DialogInterface dialog, int whichButton) {
                                }
                            }).show();
                        }
                    });

                    delete.show();

                    // A floating reminder gets one of three top-left badges. With both window
                    // times at -1 it shows only the page icon. When now lies strictly between
                    // start and end it shows the icon plus the yyyy/MM/dd range. Otherwise it
                    // shows the range led by an em space in place of the icon.
                    if (r.getShowFloat()) {
                        if (r.getFloatStartTimeInMillis() == -1L && r.getFloatEndTimeInMillis() == -1L) {
                            BadgeView floatBadge = new BadgeView(this, myLayout);
                            floatBadge.setBadgeBackgroundColor(Color.TRANSPARENT);
                            floatBadge.setTextColor(r.getTextColor());
                            floatBadge.setText("📃");
                            // One twentieth of the screen width, which is 54 px on a 1080 px
                            // screen.
                            floatBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 20);
                            floatBadge.setPadding(0, 0, 0, 0);
                            floatBadge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
                            floatBadge.show();

                            if (isFirstFloat)
                                isFirstFloat = false;
                            else
                                continue;
                        } else {
                            Calendar nowCalendar = Calendar.getInstance();
                            Calendar startCalendar = Calendar.getInstance();
                            Calendar endCalendar = Calendar.getInstance();

                            startCalendar.setTimeInMillis(r.getFloatStartTimeInMillis());
                            endCalendar.setTimeInMillis(r.getFloatEndTimeInMillis());

                            SimpleDateFormat outputFormat = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());
                            String myFloatTime;

                            // Both comparisons are strict, so a moment exactly at the start or end
                            // counts as outside the window.
                            if (nowCalendar.after(startCalendar) && nowCalendar.before(endCalendar)) {
                                myFloatTime = "📃" + outputFormat.format(startCalendar.getTime()) + " - " + outputFormat.format(endCalendar.getTime());

                                BadgeView floatBadge = new BadgeView(this, myLayout);
                                floatBadge.setBadgeBackgroundColor(Color.TRANSPARENT);
                                floatBadge.setTextColor(r.getTextColor());
                                floatBadge.setText(myFloatTime);
                                floatBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 20);
                                floatBadge.setPadding(0, 0, 0, 0);
                                floatBadge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
                                floatBadge.show();

                                if (isFirstFloat)
                                    isFirstFloat = false;
                                else
                                    continue;
                            } else {
                                myFloatTime = "\u2003" + outputFormat.format(startCalendar.getTime()) + " - " + outputFormat.format(endCalendar.getTime());

                                BadgeView floatBadge = new BadgeView(this, myLayout);
                                floatBadge.setBadgeBackgroundColor(Color.TRANSPARENT);
                                floatBadge.setTextColor(r.getTextColor());
                                floatBadge.setText(myFloatTime);
                                floatBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDisplayMetrics().widthPixels / 20);
                                floatBadge.setPadding(0, 0, 0, 0);
                                floatBadge.setBadgePosition(BadgeView.POSITION_TOP_LEFT);
                                floatBadge.show();
                            }
                        }
                    }
                }
            }
        } else {
            // With no reminder outside the trash, the list hands over to TrashActivity if the
            // trash holds anything, else to WelcomeActivity; finish() drops this screen either
            // way.
            List<Reminder> trashList = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(true)).orderAsc(ReminderDao.Properties.Position).list();
            long numTrash = trashList.size();
            if (numTrash != 0) {
                startActivity(new Intent(this, TrashActivity.class));
                finish();
            } else {
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
            }
        }
    }

    /**
     * Every route to the editor passes the id under "memoId" and marks the caller with "fromMain",
     * then finishes this activity.
     */
    private void goEdit(long id) {
        Intent intent = new Intent(MainActivity.this, EditActivity.class);
        intent.putExtra("memoId", id);
        intent.putExtra("fromMain", true);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        // Writes false under "hiding" in the same preferences file MigrateV1toV2 reads; apply()
        // saves in the background, so pausing does not wait on disk.
        SharedPreferences mPref = getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", MODE_PRIVATE);

        SharedPreferences.Editor ed = mPref.edit();
        ed.putBoolean("hiding", false);
        ed.apply();

        super.onPause();
    }
}

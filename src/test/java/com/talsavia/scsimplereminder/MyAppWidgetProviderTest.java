/*
 * Exercises the home-screen widget provider against Robolectric's AppWidgetManager shadow. Widgets
 * are created through the shadow, and their background tint and alpha are read from the provider's
 * RemoteViews. The list row is built by binding WidgetService directly, applying its first
 * RemoteViews and inserting that row into the widget's ListView, so a tap reaches the editor as it
 * would from a launcher. Editing, saving and deleting through EditActivity are checked against the
 * stored reminder, the scheduled alarm and the redrawn widget. Widget options, deletion of the
 * widget and the unlock broadcast are checked as well. The settings preferences, DAO and shadow
 * are fields shared by both cases.
 */
package com.talsavia.scsimplereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RemoteViewsAdapter;
import android.widget.TextView;

import com.android.internal.widget.IRemoteViewsFactory;
import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * The home-screen widget, and unlock.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAppWidgetProviderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReminderDao dao = UniversalFunctions.CallDatabase(app);
    private final SharedPreferences prefs =
            app.getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS", Context.MODE_PRIVATE);
    /**
     * The widget manager shadow is used both to create widgets and to read the view each one
     * currently shows.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    {
        // Each update shows the provider's own RemoteViews, not the layout the host inflated.
        widgets.setAlwaysRecreateViewsDuringUpdate(true);
    }

    private ImageView background(int widgetId) {
        return (ImageView) widgets.getViewFor(widgetId).findViewById(R.id.image_widget);
    }

    private static PorterDuffColorFilter tint(int rgb) {
        // Alpha is forced to 0xFF so only the RGB part is compared. PorterDuffColorFilter equality
        // covers colour and mode, so the provider must use SRC_ATOP too.
        return new PorterDuffColorFilter(0xFF000000 | rgb, PorterDuff.Mode.SRC_ATOP);
    }

    /** The row WidgetService gives the widget's list adapter, placed in that list as the host does. */
    private View row(int widgetId) throws Exception {
        ListView list = (ListView) widgets.getViewFor(widgetId).findViewById(R.id.list_widget);
        // The list's adapter is a RemoteViewsAdapter whose service intent must name WidgetService.
        Intent adapter = ((RemoteViewsAdapter) list.getAdapter()).getRemoteViewsServiceIntent();
        assertEquals(WidgetService.class.getName(), adapter.getComponent().getClassName());
        WidgetService service = Robolectric.buildService(WidgetService.class, adapter).create().get();
        // The bound service returns the factory's binder, wrapped through the AIDL stub. Its first
        // RemoteViews is applied with the list as parent, which yields a real row view.
        View row = IRemoteViewsFactory.Stub.asInterface(service.onBind(adapter)).getViewAt(0).apply(app, list);
        // addViewInLayout is protected in ViewGroup, hence the reflection. Attaching the row makes
        // the list its parent, as tap needs. The layout params are match_parent wide and
        // wrap_content tall.
        ReflectionHelpers.callInstanceMethod(ViewGroup.class, list, "addViewInLayout", from(View.class, row),
                from(int.class, 0), from(ViewGroup.LayoutParams.class, new AbsListView.LayoutParams(-1, -2)));
        return row;
    }

    private static void tap(View row) {
        ((AdapterView<?>) row.getParent()).performItemClick(row, 0, 0);
    }

    /** Taps the widget's row and returns the editor it opens. */
    private EditActivity editor(int widgetId) throws Exception {
        tap(row(widgetId));
        Intent edit = shadowOf(app).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), edit.getComponent().getClassName());
        // The started intent is replayed into a real EditActivity so its screen can be driven.
        return Robolectric.buildActivity(EditActivity.class, edit).setup().get();
    }

    /** Taps the widget's row and saves the editor it opens with the given text. */
    private void edit(int widgetId, String text) throws Exception {
        EditActivity editor = editor(widgetId);
        ((EditText) editor.findViewById(R.id.edit_memo)).setText(text);
        // Button 0 of the editor's bar saves; idling the looper then lets posted work, such as the
        // widget redraw, finish.
        MainActivityTest.bar(editor, 0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent toProvider(String action, int widgetId) {
        // Targets the provider class explicitly and carries the widget id, as the system does for
        // widget broadcasts.
        return new Intent(app, MyAppWidgetProvider.class).setAction(action)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
    }

    @Test
    public void unlockClearsHidingAndRedrawsEveryWidget() {
        // hiding starts true so the check below can see unlock clear it.
        prefs.edit().putBoolean("hiding", true).commit();
        int[] ids = widgets.createWidgets(MyAppWidgetProvider.class, R.layout.appwidget, 2);
        for (int i = 0; i < 2; i++) {
            Reminder r = MainActivityTest.reminder("on widget " + i, "", -1L, i, false);
            r.setAppWidgetId(ids[i]);
            // The product overflows an int: 0xFF000011 * 2 is 0x1FE000022, stored as 0xFE000022.
            // Its RGB is still 0x000022, which tint(0x22) expects.
            r.setMemoColor(0xFF000011 * (i + 1));
            dao.insert(r);
        }
        // The unlock broadcast alone must redraw both widgets with their bound reminders' colours.
        MyReceiverTest.deliver(new Intent(Intent.ACTION_USER_PRESENT));
        // The true default means the value must be stored as false.
        assertFalse(prefs.getBoolean("hiding", true));
        assertEquals(tint(0x11), background(ids[0]).getColorFilter());
        assertEquals(tint(0x22), background(ids[1]).getColorFilter());
    }

    @Test
    public void aWidgetShowsItsMemoAndIsEditedFromItsRow() throws Exception {
        // From 0x80123456 the alpha byte 0x80 becomes the image alpha and 0x123456 the tint.
        prefs.edit().putInt("bkColSelected", 0x80123456).commit();
        // This reminder has widget id -1, so the new widget must not show it.
        dao.insert(MainActivityTest.reminder("not on the widget", "", -1L, 0, false));
        int id = widgets.createWidget(MyAppWidgetProvider.class, R.layout.appwidget);
        assertEquals(tint(0x123456), background(id).getColorFilter());
        assertEquals(0x80, background(id).getImageAlpha());
        // With no reminder bound, the row shows the tap-to-memo prompt.
        assertTrue(MainActivityTest.texts(row(id)).contains(app.getString(R.string.tap_to_memo)));

        edit(id, "on the widget");
        // unique() requires exactly one reminder bound to this widget: saving from its row created
        // it.
        Reminder memo = dao.queryBuilder().where(ReminderDao.Properties.AppWidgetId.eq(id)).unique();
        assertEquals("on the widget", memo.getMemo());
        assertTrue(MainActivityTest.texts(row(id)).contains("on the widget"));

        // Colours, a picture and an alarm on another day; saving again from the row sets the alarm.
        long later = System.currentTimeMillis() + 3 * 86400000L;
        memo.setTextColor(0xFF00AA00);
        memo.setMemoColor(0xFF0000BB);
        memo.setPicUri(MyReceiverTest.picture(app));
        memo.setNextAlarmTimeInMillis(later);
        dao.update(memo);
        // Saving from the row schedules the alarm stored just before.
        edit(id, "edited");
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        assertEquals(later, alarms.peekNextScheduledAlarm().triggerAtTime);
        assertEquals(tint(0xBB), background(id).getColorFilter());
        View row = row(id);
        assertTrue(MainActivityTest.texts(row).contains("edited"));
        assertTrue(MainActivityTest.texts(row).contains(new SimpleDateFormat("MM/dd", Locale.getDefault()).format(later)));
        assertEquals(0xFF00AA00, ((TextView) row.findViewById(R.id.text_list_item)).getCurrentTextColor());
        ImageView picture = (ImageView) row.findViewById(R.id.image_list_item);
        // picture() writes a 7-pixel-wide image, so the row's bitmap width shows that file was
        // loaded.
        assertEquals(7, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

        // An alarm today shows its time.
        long today = System.currentTimeMillis();
        // The editor saved its own copy, so the entity is refreshed before it is changed again.
        dao.refresh(memo);
        memo.setNextAlarmTimeInMillis(today);
        dao.update(memo);
        // The update broadcast redraws the widget with today's alarm, shown as HH:mm.
        MyReceiverTest.deliver(new Intent(app, MyAppWidgetProvider.class).setAction("com.talsavia.UPDATEWIDGET"));
        assertTrue(MainActivityTest.texts(row(id)).contains(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(today)));

        Bundle options = new Bundle();
        // A minimum height of 150 dp must become the fill text's size in pixels: 150 × density,
        // 300 at a density of 2.
        options.putInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT, 150);
        MyReceiverTest.deliver(toProvider(AppWidgetManager.ACTION_APPWIDGET_OPTIONS_CHANGED, id)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_OPTIONS, options));
        TextView fill = (TextView) row(id).findViewById(R.id.text_list_fill);
        assertEquals(150 * app.getResources().getDisplayMetrics().density, fill.getTextSize(), 0.01);

        // Delete in the editor opened from the row trashes the memo and cancels its alarm.
        MainActivityTest.bar(editor(id), 1).performClick();
        // Confirming the editor's delete trashes the memo and cancels its alarm.
        EditActivityTest.answer(AlertDialog.BUTTON_POSITIVE);
        dao.refresh(memo);
        assertTrue(memo.getInTrash());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // Removing the widget does the same for the memo bound to it.
        memo.setInTrash(false);
        // The memo is put back on the widget with a future alarm, then saved from the row to
        // schedule that alarm again.
        memo.setAppWidgetId(id);
        memo.setNextAlarmTimeInMillis(later);
        dao.update(memo);
        edit(id, "bound again");
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Removing the widget must trash the bound memo, unbind it (id -1) and cancel its alarm,
        // as the editor's delete did.
        MyReceiverTest.deliver(toProvider(AppWidgetManager.ACTION_APPWIDGET_DELETED, id));
        dao.refresh(memo);
        assertTrue(memo.getInTrash());
        assertEquals(-1, (int) memo.getAppWidgetId());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }
}

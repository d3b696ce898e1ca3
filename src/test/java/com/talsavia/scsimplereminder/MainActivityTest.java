package com.talsavia.scsimplereminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melbero.Reminder;
import com.melbero.ReminderDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: the activity Android opens from the launcher, found through the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts whatever activity the manifest names for MAIN/LAUNCHER, as the home screen does. */
    static Activity launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(main, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> start = Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);
        return Robolectric.buildActivity(start, main).setup().get();
    }

    static Reminder reminder(String memo, String picUri, long alarm, int position, boolean inTrash) {
        return new Reminder(null, memo, picUri, alarm, -1, -1, 0xFF000000, 0xFFFFFF00, 22, position,
                -1, false, -1L, -1L, inTrash, -1L);
    }

    /** Every TextView text under the view, in drawing order. */
    static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    static List<Drawable> images(View view) {
        List<Drawable> out = new ArrayList<>();
        if (view instanceof ImageView) {
            out.add(((ImageView) view).getDrawable());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(images(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }

    @Test
    public void showsTheCardsInPositionOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File pic = new File(context.getFilesDir(), "SC1.jpg");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            out.write(new byte[]{1, 2, 3});
        }
        ReminderDao dao = UniversalFunctions.CallDatabase(context);
        long alarm = System.currentTimeMillis();
        dao.insert(reminder("second memo", "", alarm, 2, false));
        dao.insert(reminder("first memo", Uri.fromFile(pic).toString(), -1L, 1, false));

        Activity activity = launch();
        assertTrue(activity instanceof MainActivity);
        ViewGroup list = (ViewGroup) activity.findViewById(R.id.layout_main);
        assertEquals(2, list.getChildCount());

        List<String> first = texts(list.getChildAt(0));
        List<String> second = texts(list.getChildAt(1));
        assertTrue(first.toString(), first.contains("first memo"));
        assertTrue(second.toString(), second.contains("second memo"));
        assertTrue(first.contains("✖") && second.contains("✖"));
        // The picture card holds an image view for the picture; the alarm card holds the chip,
        // a fifth of the screen wide.
        assertEquals(1, images(list.getChildAt(0)).size());
        Drawable chip = images(list.getChildAt(1)).get(0);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels / 5, chip.getIntrinsicWidth());
    }

    @Test
    public void withNoRemindersOpensWelcome() throws Exception {
        Activity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withOnlyTrashedRemindersOpensTheBin() throws Exception {
        UniversalFunctions.CallDatabase(RuntimeEnvironment.getApplication())
                .insert(reminder("gone", "", -1L, -1, true));
        Activity activity = launch();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrashActivity.class.getName(), next.getComponent().getClassName());
    }
}

/*
 * Lists the reminders flagged InTrash as coloured cards and lets the user restore each one, delete
 * it forever, or empty the whole trash from the action bar. Restoring clears the flag. Deleting
 * removes the reminder's picture file, if any, and then its database row. After a single restore
 * or delete, loadData rebuilds every card from a fresh query. Emptying the trash and the back key
 * both leave through goSettings, which goes to settings if any reminder is still outside the trash
 * and otherwise opens the editor for a new memo.
 */
package com.talsavia.scsimplereminder;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.melbero.Reminder;
import com.melbero.ReminderDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.util.List;

public class TrashActivity extends AppCompatActivity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trash);

        // customActionBar returns the buttons in the order of the given strings, so index 0 is the
        // clean-bin button.
        Button[] customActionBarButtons = UniversalFunctions.customActionBar(this,this,
                new String[]{getString(R.string.clean_recycle_bin)});
        // Final because the restore and delete listeners built in loadData capture it to rebuild
        // the list.
        final LinearLayout layout = (LinearLayout) findViewById(R.id.layout_trash);

        loadData(layout);

        customActionBarButtons[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new AlertDialog.Builder(TrashActivity.this)
                        .setTitle(TrashActivity.this.getResources().getString(R.string.delete_data_forever))
                        .setPositiveButton(TrashActivity.this.getResources().getString(R.string.delete), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ReminderDao reminderDao = UniversalFunctions.CallDatabase(TrashActivity.this);
                                // The query runs again when the user confirms, so it deletes
                                // whatever is in the trash at that moment, not only the cards on
                                // screen.
                                List<Reminder> reminders = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(true)).list();
                                for(int i=0; i<reminders.size(); i++) {
                                    Reminder reminder = reminders.get(i);
                                    // An empty URI means the reminder has no picture. The file
                                    // path is taken from the URI's path part. A failed file
                                    // deletion is only logged, and the row is still deleted.
                                    if (!reminder.getPicUri().equals("")) {
                                        File file = new File(Uri.parse(reminder.getPicUri()).getPath());
                                        boolean deleted = file.delete();
                                        if (!deleted) {Log.i("FileDeletion","Cannot delete file: "+file);}
                                    }
                                    reminderDao.delete(reminder);
                                }
                                // Leaves this screen instead of reloading it. With the trash now
                                // empty, goSettings picks settings or the editor from the
                                // remaining reminders.
                                goSettings();
                            }
                        })
                        .setNegativeButton(TrashActivity.this.getResources().getString(R.string.keep), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {}
                        }).show();
            }
        });
    }

    /**
     * Removes all cards and adds one per trashed reminder. Each pass creates new views and
     * listeners, and those listeners call back into this method after they change the database.
     */
    private void loadData(LinearLayout layout) {
        layout.removeAllViews();
        final ReminderDao reminderDao = UniversalFunctions.CallDatabase(TrashActivity.this);
        List<Reminder> list = reminderDao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(true)).list();
        for(int i=0; i<list.size(); i++) {
            final Reminder reminder = list.get(i);

            // The card background uses the reminder's memo colour with a corner radius of 10.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setColor(reminder.getMemoColor());
            gradientDrawable.setCornerRadius(10);

            // The text view is added even for an empty memo; it then stays blank and uses the
            // default style.
            TextView memoText = new TextView(this);
            if (!reminder.getMemo().equals("")) {
                memoText.setTextColor(reminder.getTextColor());
                memoText.setTextSize(reminder.getTextSize());
                memoText.setText(reminder.getMemo());
            }

            ImageView imgRestore = new ImageView(this);
            // The restore button is a fifth of the screen wide and a tenth high, for example 216
            // by 108 px on a 1080 px screen. Its colours are swapped from the card's: memo-colour
            // text on a text-colour shape.
            TextDrawable drawable = TextDrawable.builder()
                    .beginConfig().width(getResources().getDisplayMetrics().widthPixels/5)
                    .height(getResources().getDisplayMetrics().widthPixels/10)
                    .textColor(reminder.getMemoColor())
                    .endConfig()
                    .buildRoundRect(getResources().getString(R.string.restore), reminder.getTextColor(), 10);
            imgRestore.setImageDrawable(drawable);
            imgRestore.setPadding(0,0,0,10);
            imgRestore.setLayoutParams(new android.app.ActionBar.LayoutParams(Gravity.START));
            imgRestore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reminder captured from this pass is updated in place and saved; the
                    // rebuild then drops its card from the list.
                    reminder.setInTrash(false);
                    reminderDao.update(reminder);
                    loadData(layout);
                    Toast.makeText(TrashActivity.this, getResources().getString(R.string.data_restored),Toast.LENGTH_LONG).show();
                }
            });

            ImageView imgView = new ImageView(this);
            if (!reminder.getPicUri().equals("")) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                imgView.setLayoutParams(params);
                imgView.setAdjustViewBounds(true);
                imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);

                // The image loader singleton is configured before use here. displayImage then
                // fills the view asynchronously from the URI.
                ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(TrashActivity.this).build();
                com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(config);
                com.nostra13.universalimageloader.core.ImageLoader imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
                // RGB_565 stores 2 bytes per pixel instead of 4; considerExifParams makes the
                // loader honour the photo's EXIF orientation.
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .bitmapConfig(Bitmap.Config.RGB_565)
                        .imageScaleType(ImageScaleType.EXACTLY)
                        .considerExifParams(true)
                        .build();
                imageLoader.displayImage(reminder.getPicUri(), imgView, options);
            }

            final LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setBackground(gradientDrawable);
            linearLayout.setPadding(10,10,10,10);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // From top to bottom the card shows the restore button, then the picture if there is
            // one, then the memo text.
            linearLayout.addView(imgRestore);
            if (!reminder.getPicUri().equals("")) {linearLayout.addView(imgView);}
            linearLayout.addView(memoText);

            // The card is added to the list before the badge is created, because BadgeView
            // attaches itself through the target view's parent.
            layout.addView(linearLayout);
            BadgeView badgeView = new BadgeView(this,linearLayout);
            badgeView.setBadgeBackgroundColor(reminder.getTextColor());
            badgeView.setTextColor(reminder.getMemoColor());
            // The badge shows a cross mark and acts as the delete-forever control for this card.
            badgeView.setText("\u2716");
            // The size is in raw pixels, at one fourteenth of the screen width, for example about
            // 77 px on a 1080 px screen.
            badgeView.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDisplayMetrics().widthPixels/14);
            badgeView.setPadding(0,0,0,0);
            // After confirmation this removes one reminder the same way the clean-bin button does,
            // but then stays on the screen and rebuilds the list.
            badgeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new android.app.AlertDialog.Builder(TrashActivity.this)
                            .setTitle(getString(R.string.delete_data_forever))
                            .setPositiveButton(getString(R.string.delete), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!reminder.getPicUri().equals("")) {
                                        File file = new File(Uri.parse(reminder.getPicUri()).getPath());
                                        boolean deleted = file.delete();
                                        if (!deleted) {Log.i("FileDeletion","Cannot delete file: "+file);}
                                    }
                                    reminderDao.delete(reminder);
                                    loadData(layout);
                                }
                            })
                            .setNegativeButton(getString(R.string.keep), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {}
                            }).show();
                }
            });
            // The badge stays hidden until show is called.
            badgeView.show();
        }
    }

    /**
     * Back uses the same routing as emptying the trash, so this screen is finished, not just
     * popped.
     */
    public void onBackPressed() {
        goSettings();
    }

    /**
     * Counts reminders outside the trash. For example, with 0 remaining it opens EditActivity with
     * memoId -1 and fromMain true, the same extras WelcomeActivity sends. Either way this activity
     * finishes.
     */
    private void goSettings() {
        ReminderDao dao = UniversalFunctions.CallDatabase(TrashActivity.this);
        List<Reminder> list = dao.queryBuilder().where(ReminderDao.Properties.InTrash.eq(false)).list();
        if (list.size()>0) {
            Intent goSettings = new Intent(TrashActivity.this, SettingsActivity.class);
            startActivity(goSettings);
            finish();
        }
        else {
            Intent goEdit = new Intent(TrashActivity.this,EditActivity.class);
            goEdit.putExtra("memoId",-1);
            goEdit.putExtra("fromMain",true);
            startActivity(goEdit);
            finish();
        }
    }
}

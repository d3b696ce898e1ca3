/*
 * Accessibility service that shows a floating reminder icon over the home screen. On each
 * window-state change it checks three things: the foreground activity belongs to the app that
 * resolves the HOME intent, overlays are allowed, and the shared "hiding" flag is off. If all
 * hold, it picks the first non-trashed floating reminder, by position, whose float period contains
 * now, and builds a Magnet icon from generateTextView. When another app's activity comes up, the
 * icon is removed unless "alwaysShow" is set. Dragging, flinging and destroying the icon update
 * the saved position in shared preferences, and a fling sets "hiding" until MyReceiver clears it
 * on unlock.
 */
package com.talsavia.scsimplereminder;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melbero.Reminder;
import com.melbero.ReminderDao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zentanex.Magnet.IconCallback;
import com.zentanex.Magnet.Magnet;
import com.readystatesoftware.viewbadger.BadgeView;

import java.util.Calendar;
import java.util.List;

public class MyService32_1 extends AccessibilityService {
	/**
	 * The current floating icon, or null when none is shown; while it is non-null, no second icon
	 * is built.
	 */
	private Magnet magnet;
	private SharedPreferences sharedPref;
	/**
	 * Screen size in pixels, read on each qualifying event and used for the default position.
	 */
	private int width;
	private int height;
	/**
	 * posX/posY hold the saved icon position, while posXTemp/posYTemp follow drags and are
	 * committed when the icon is destroyed.
	 */
	private int posX;
	private int posY;
	private int posXTemp;
	private int posYTemp;
	/**
	 * Mirrors the "hiding" preference; when true, events return early.
	 */
	private boolean hiding;
	/**
	 * When true, moves and flings leave the saved position untouched.
	 */
	private boolean lockPosition;

	@SuppressLint("InflateParams")
	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();

		// Set the type of events that this service wants to listen to.
		// Others won't be passed to this service.
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// Only window-state changes reach onAccessibilityEvent.
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED;

		// Set the type of feedback your services will provide.
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// On API 16 and later, views marked not important for accessibility are included as
			// well.
			info.flags = AccessibilityServiceInfo.FLAG_INCLUDE_NOT_IMPORTANT_VIEWS;
		}

		setServiceInfo(info);

	}

	@SuppressWarnings("unused")
	@SuppressLint("InflateParams")
	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
			MyReceiver.contextOfApplication = getApplicationContext();

			sharedPref = getSharedPreferences("com.talsavia.scsimplereminder.SETTINGS",
					Context.MODE_PRIVATE);
			hiding = sharedPref.getBoolean("hiding", false);
			boolean alwaysShow = sharedPref.getBoolean("alwaysShow", false);
			// A flung-away icon stays hidden until the flag is cleared.
			if (hiding) {
				return;
			}
			ComponentName myCN = new ComponentName(getPackageName(), getClass().getName());
			
			// Falls back to this service's own component when the event lacks a package or class;
			// if no activity matches, the result is null and the icon is neither shown nor
			// removed.
			ActivityInfo activityInfo = tryGetActivity((event.getPackageName() != null && event
					.getClassName() != null) ? new ComponentName(event.getPackageName().toString(),
					event.getClassName().toString()) : myCN);
			
			Intent homeIntent = new Intent();
			homeIntent.setAction("android.intent.action.MAIN");
			homeIntent.addCategory("android.intent.category.HOME");
			// The activity that resolves HOME is the current default launcher, and only its
			// package counts as the home screen.
			ResolveInfo launcherInfo = getPackageManager().resolveActivity(homeIntent, 0);
			ActivityInfo stockLauncher = launcherInfo.activityInfo;
			boolean isLauncher = false;
			if (activityInfo != null) {
				isLauncher = activityInfo.packageName.equals(stockLauncher.packageName);

				if (!isLauncher) {
					if (!alwaysShow) {
						removeMagnets();
					}
					return;
				}

				boolean canDrawOverlay = true;
				// On Android M and later the overlay needs the draw-over-other-apps permission;
				// without it, the event is ignored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(getApplicationContext())) {
					canDrawOverlay = false;
				}
				
				if (!canDrawOverlay) {
					return;
				}
				
				// check whether have reminder to show
				ReminderDao dao = UniversalFunctions.CallDatabase(MyService32_1.this);

				if (dao.count() == 0) {
					return;
				}

				List<Reminder> list = dao.queryBuilder()
						.where(ReminderDao.Properties.ShowFloat.eq(true), ReminderDao.Properties.InTrash.eq(false))
						.orderAsc(ReminderDao.Properties.Position).list();
				if (list.size() == 0) {
					return;
				}

				// find the first reminder whose float period includes now
				Calendar today = Calendar.getInstance();
				// start date and end date
				Calendar startD = Calendar.getInstance();
				Calendar endD = Calendar.getInstance();

				// noHide counts reminders with both float times set whose period excludes now;
				// reminders with either time at -1 are always eligible. For example, with three
				// reminders where the first has expired, the second has no period and the third is
				// current, noHide is 1, index 1 is shown, and unhideCount is 2.
				int noHide = 0;
				boolean haveOne = false;
				int noOfReminderShowed = 0;
				for (int j = 0; j < list.size(); j++) {
					Reminder rem = list.get(j);
					if (rem.getFloatStartTimeInMillis() != -1L && rem.getFloatEndTimeInMillis() != -1L) {
						startD.setTimeInMillis(rem.getFloatStartTimeInMillis());
						endD.setTimeInMillis(rem.getFloatEndTimeInMillis());

						// after and before are strict comparisons, so a period that starts or ends
						// exactly now counts as outside.
						if (today.after(startD) && today.before(endD)) {
							if (!haveOne) {
								haveOne = true;
								noOfReminderShowed = j;
							}
						} else {
							noHide++;
						}

					} else {
						if (!haveOne) {
							haveOne = true;
							noOfReminderShowed = j;
						}
					}
				}
				// Every reminder is outside its period, so nothing new is shown; an icon already
				// on screen is left as it is.
				if (noHide >= list.size()) {
					return;
				}

				WindowManager wm = (WindowManager) getApplicationContext().getSystemService(
						Context.WINDOW_SERVICE);
				DisplayMetrics metrics = new DisplayMetrics();
				wm.getDefaultDisplay().getMetrics(metrics);

				width = metrics.widthPixels;
				height = metrics.heightPixels;
				// By default the icon sits at half the width and at 200 minus half the height; on
				// a 1080×1920 screen that is (540, -760).
				posX = sharedPref.getInt("floatPosX", width / 2);
				posY = sharedPref.getInt("floatPosY", 0 - height / 2 + 200);
				posXTemp = posX;
				posYTemp = posY;
				int sizePX = sharedPref.getInt("floatSizeX", 150);
				int sizePY = sharedPref.getInt("floatSizeY", 150);
				Reminder first = list.get(noOfReminderShowed);
				
				int unhideCount = list.size() - noHide;
				
				SharedPreferences.Editor editor = sharedPref.edit();
				// Records the id of the shown reminder under firstFloatPosition.
				editor.putLong("firstFloatPosition", first.getId());
				editor.apply();
				
				lockPosition = sharedPref.getBoolean("lockPosition", false);

				// An icon already on screen is kept unchanged; new reminder data appears only
				// after that icon is destroyed and a later event rebuilds it.
				if (magnet == null) {
					magnet = Magnet
							.newBuilder(this)
							.setIconView(
									generateTextView(false, this, sizePX,
											sizePY, first.getPicUri(), first.getTextColor(),
											first.getMemoColor(), first.getTextSize(),
											first.getMemo(), unhideCount)
									)
							.setIconCallback(new IconCallback() {
								@Override
								public void onFlingAway() {
									// A fling resets the saved position to the default unless it
									// is locked, then hides the icon until an unlock clears the
									// flag.
									if (!lockPosition) {
										posX = width / 2;
										posY = 0 - height / 2 + 200;
										savePosition();
									}
									hiding = true;
									sharedPref.edit().putBoolean("hiding", true).apply();
								}

								@Override
								public void onMove(final float x, final float y) {
									if (!lockPosition) {
										// Only the temporary position moves during a drag; it is
										// saved when the icon is destroyed.
										posXTemp = (int) x;
										posYTemp = (int) y;
									}

								}

								@Override
								public void onIconClick(View view, float x, float y) {
									// The icon is removed before the dialog opens.
									removeMagnets();
									Intent intent = new Intent(MyService32_1.this,
											HomeDialogActivity.class);
									// Starting an activity from a service requires
									// FLAG_ACTIVITY_NEW_TASK.
									intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(intent);

								}

								@Override
								public void onIconDestroyed() {
									if (!lockPosition) {
										// Commits the last dragged position, and clearing the
										// reference lets the next qualifying event build a new
										// icon.
										posX = posXTemp;
										posY = posYTemp;
										savePosition();
									}
									magnet = null;
								}

							}).setShouldShowRemoveView(false).setShouldStickToWall(false).setInitialPosition(posX, posY)
							.build();
					magnet.show();

				} 
			}
		}

	}

	/**
	 * Returns null when no activity with that component is registered.
	 */
	private ActivityInfo tryGetActivity(ComponentName componentName) {
		try {
			return getPackageManager().getActivityInfo(componentName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	@Override
	public void onInterrupt() {
	}

	@Override
	public void onDestroy() {
		// Removes the overlay when the service stops, and likewise when its task is removed.
		removeMagnets();
	}

	@SuppressLint("NewApi")
	@Override
	public void onTaskRemoved(Intent rootIntent) {
		removeMagnets();
		super.onTaskRemoved(rootIntent);
	}

	private void removeMagnets() {
		// Does nothing when no icon is shown.
		if (magnet != null) {
			magnet.destroy();
			magnet = null;
		}
	}

	private void savePosition() {
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putInt("floatPosX", posX);
		editor.putInt("floatPosY", posY);
		editor.apply();
	}

	/**
	 * Builds the icon view: an outer vertical layout holds a spacer text view with 4 px bottom
	 * padding (left out when adSupport is true) above a w×h rounded box that shows the picture and
	 * memo text on memoColor. The picture loads asynchronously, and only for a non-empty picUri.
	 * When more than one reminder is eligible, the count appears in a badge attached to the
	 * spacer, with the memo's text and background colors swapped.
	 */
	@SuppressWarnings("deprecation")
	public static LinearLayout generateTextView(boolean adSupport, Context c, int w, int h,
			String picUri, int textColor, int memoColor, int textSize, String memo, int unhideCount) {
		ImageView imgView = new ImageView(c);
		imgView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		imgView.setAdjustViewBounds(true);

		if (!picUri.equals("")) {
			// Create global configuration and initialize ImageLoader with
			// this configuration
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(c).build();
			ImageLoader.getInstance().init(config);
			ImageLoader.getInstance().displayImage(
					picUri,
					imgView,
					new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565)
							.imageScaleType(ImageScaleType.EXACTLY).considerExifParams(true)
							.build());

		}

		GradientDrawable gdDefault = new GradientDrawable();
		gdDefault.setColor(memoColor);
		gdDefault.setCornerRadius(10);

		TextView memTV = new TextView(c);
		memTV.setText(memo);
		memTV.setTextColor(textColor);
		memTV.setTextSize(textSize);

		final TextView empty = new TextView(c);
		empty.setPadding(0, 0, 0, 4);

		final LinearLayout lin = new LinearLayout(c);
		lin.setOrientation(LinearLayout.VERTICAL);
		lin.setBackground(gdDefault);

		// w and h come from the floatSizeX and floatSizeY preferences, which default to 150 px.
		lin.setLayoutParams(new LinearLayout.LayoutParams(w, h));
		lin.setPadding(5, 5, 5, 5);
		lin.addView(imgView);
		lin.addView(memTV);

		final LinearLayout lin1 = new LinearLayout(c);
		lin1.setOrientation(LinearLayout.VERTICAL);
		if (!adSupport) {
			lin1.addView(empty);
		}
		lin1.addView(lin);

		if (unhideCount > 1) {
			BadgeView qBadge = new BadgeView(c, empty);
			qBadge.setBadgeBackgroundColor(textColor);
			qBadge.setTextColor(memoColor);
			qBadge.setText(String.valueOf(unhideCount));
			qBadge.setBadgeMargin(0);
			qBadge.setLayoutParams(new ActionBar.LayoutParams(Gravity.END));
			qBadge.show();
		}

		return lin1;
	}
}

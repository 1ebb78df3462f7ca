/*
 * Schedules local notifications on a main-looper Handler. onStartCommand either cancels everything
 * or posts a delayed runnable tagged with the notification type, and show builds and posts the
 * notification when the delay ends. Scheduling another notification of the same type drops the
 * pending one, and notify, with the type as its id, replaces one already shown.
 */
package vn.bravenor.khuvuontrenmay;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Shows the game's local notifications. Extras: Content (the text), Time (the delay in seconds),
 * Type (a notification of the same type replaces the last one), RQS = Stop (cancels every pending
 * and shown notification).
 */
public class NotifyService extends Service
{
	private static final String CHANNEL_ID = "game";
	/**
	 * Every pending notification exists only as a callback posted on this handler.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A sticky service restarted by the system gets a null intent; nothing is scheduled then.
		if (intent == null)
			return START_NOT_STICKY;
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if ("Stop".equals(intent.getStringExtra("RQS")))
		{
			mHandler.removeCallbacksAndMessages(null);
			nm.cancelAll();
			return START_NOT_STICKY;
		}
		final String content = intent.getStringExtra("Content");
		if (content == null)
			return START_NOT_STICKY;
		// Any numeric extra counts: an Integer 30 and a Long 30 both give 30 s. A missing value or
		// one given as text shows the notification at once.
		Object time = intent.getExtras().get("Time");
		long delaySeconds = (time instanceof Number) ? ((Number) time).longValue() : 0;
		final int type = intent.getIntExtra("Type", 0);
		// Handler matches a token by identity: one interned string per type.
		String token = ("type" + type).intern();
		mHandler.removeCallbacksAndMessages(token);
		// Due in uptime terms: a Time of 30 gives now plus 30000 ms.
		mHandler.postAtTime(new Runnable()
		{
			public void run()
			{
				show(type, content);
			}
		}, token, SystemClock.uptimeMillis() + delaySeconds * 1000);
		return START_STICKY;
	}

	private void show(int type, String content)
	{
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// Android O and later need a channel; creating it on every show makes sure it exists
			// before notify.
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		}
		else
		{
			builder = new Notification.Builder(this);
		}
		Intent open = new Intent(this, MainActivity.class);
		open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same intent, which
		// opens MainActivity or brings the running one forward.
		PendingIntent pending = PendingIntent.getActivity(this, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = builder.setSmallIcon(R.drawable.icon)
				.setContentTitle(getString(R.string.app_name))
				.setContentText(content)
				.setContentIntent(pending)
				.setAutoCancel(true)
				.build();
		// The id is the type, so a second type 2 notification replaces the shown type 2 one.
		nm.notify(type, notification);
	}
}

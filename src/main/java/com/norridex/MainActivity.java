/*
 * Links the Unity game to Android services, from the activity that hosts the Unity player. Static
 * methods work on UnityPlayer.currentActivity: they schedule and cancel local notification alarms,
 * ask for runtime permissions and read the version code. Instance methods share an image file and
 * report whether the device is online. A permission request takes two steps: SetPermission either
 * tells Unity at once that the permission is already held or asks the system, and
 * onRequestPermissionsResult reports a later grant under the same request code constant.
 */
package com.norridex;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;

public class MainActivity extends UnityPlayerActivity {
    /**
     * These four codes, 0 to 3, are both the selector that SetPermission accepts and the request
     * code that comes back to onRequestPermissionsResult, so the two switches must keep the same
     * values.
     */
    final private static int InternetPermission = 0;
    final private static int AccessNetworkState = 1;
    final private static int WriteExternalStorage = 2;
    final private static int ReadExternalStorage = 3;

	/**
	 * Static, so GetBundleVersionCode can read it without an instance; it holds whichever activity
	 * last ran onCreate and stays null until then.
	 */
	public static Context ctx;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before GetBundleVersionCode is called, or that method dereferences a null
        // context.
        this.ctx = this;

    }
	String type = "image/*";
	String filename = "/myPhoto.jpg";
	String mediaPath = Environment.getExternalStorageDirectory() + filename;
	/**
	 * Builds the intent from the path argument, so the caller chooses the file; the path must name
	 * a readable file.
	 */
	public void share(String mediaPath)
	{
		createInstagramIntent(type,mediaPath);
	}

	private void createInstagramIntent(String type, String mediaPath){

		// Create the new Intent using the 'Send' action.
		Intent share = new Intent(Intent.ACTION_SEND);

		// Set the MIME type
		share.setType(type);

		// Create the URI from the media
		File media = new File(mediaPath);

		Uri uri;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Log.d("desertopia","++ media = "+media);
			// The authority must match a provider declared in the manifest, and the file must lie
			// in a directory that provider's paths configuration lists, otherwise getUriForFile
			// throws IllegalArgumentException.
			uri = FileProvider.getUriForFile(getApplicationContext(), "com.norridex.desertopia.fileprovider",media);
			Log.d("desertopia","++ uri = "+uri);
			// Without this flag the receiving app cannot open the content URI, because
			// FileProvider grants access only through URI permissions.
			share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			share.putExtra(Intent.EXTRA_STREAM, uri);
		}else {

			// Before API 24 a plain file URI is allowed, and no grant flag is needed because the
			// receiver reads the file path directly.
			uri = Uri.fromFile(media);
			share.putExtra(Intent.EXTRA_STREAM, uri);
		}


		// Show the share chooser.

		startActivity(Intent.createChooser(share, "Share to"));
	}

    /**
     * Schedules one notification broadcast to LocalNotificationReceiver second seconds from now;
     * requestCode both names the alarm and is passed along in the extras.
     */
    public static void Add(int second, String title, String content, String iconSmall , int requestCode) {
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, LocalNotificationReceiver.class);
        notificationIntent.putExtra("title", title);
        notificationIntent.putExtra("content", content);
        notificationIntent.putExtra("iconSmall", iconSmall);
        notificationIntent.putExtra("requestCode", requestCode);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so a
        // second Add with the same code replaces the earlier alarm and its texts.
        PendingIntent broadcast = PendingIntent.getBroadcast(UnityPlayer.currentActivity,
                requestCode,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        Calendar cal = Calendar.getInstance();
        // Wall-clock time: second = 30 gives now plus 30000 ms. A negative or zero value gives a
        // time already past, and AlarmManager then delivers the alarm straight away.
        cal.add(Calendar.SECOND, second);
        // RTC_WAKEUP wakes the device when the alarm is due; set may be deferred slightly by the
        // system on newer API levels.
        alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), broadcast);
    }

    /**
     * Only the request code has to match the call to Add: PendingIntent matching compares the
     * component and request code but not the extras, so the extras are left out here.
     */
    public static void Cancel(int requestCode) {
        AlarmManager alarmManager = (AlarmManager) UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        Intent notificationIntent = new Intent(UnityPlayer.currentActivity, LocalNotificationReceiver.class);
        PendingIntent broadcast = PendingIntent.getBroadcast(UnityPlayer.currentActivity,
                requestCode,
                notificationIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        alarmManager.cancel(broadcast);
    }

    /**
     * A request value outside 0 to 3 falls through the switch and does nothing.
     */
    public static void SetPermission(int request){
        Log.d("desertopia notifi","Internet Permission Asked : "+request);

        switch(request){
            case InternetPermission:
                if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                        android.Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {

                    // Both branches make the same request; the rationale check only decides which
                    // branch runs.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,
                            Manifest.permission.INTERNET)) {

                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{Manifest.permission.INTERNET},
                                InternetPermission);

                    } else {

                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{Manifest.permission.INTERNET},
                                InternetPermission);
                    }
                }else{
                    // When the permission is already held, Unity gets "0" at once, sent as
                    // MessageFromJava to the GameController object, and no system dialog appears.
                    UnityPlayer.UnitySendMessage("GameController", "MessageFromJava", "0");
                }
                break;

            case AccessNetworkState:
                if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                        android.Manifest.permission.ACCESS_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,
                            Manifest.permission.ACCESS_NETWORK_STATE)) {

                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                                AccessNetworkState);

                    } else {

                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{Manifest.permission.ACCESS_NETWORK_STATE},
                                AccessNetworkState);
                    }
                }else{
                    UnityPlayer.UnitySendMessage("GameController", "MessageFromJava", "0");
                }
                break;

            case WriteExternalStorage:
                if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                WriteExternalStorage);

                    } else {

                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                WriteExternalStorage);
                    }
                }else{
                    UnityPlayer.UnitySendMessage("GameController", "MessageFromJava", "0");
                }
                break;

            case ReadExternalStorage:
                if (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity,
                        android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

                    if (ActivityCompat.shouldShowRequestPermissionRationale(UnityPlayer.currentActivity,
                            Manifest.permission.READ_EXTERNAL_STORAGE)) {

                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                ReadExternalStorage);

                    } else {

                        ActivityCompat.requestPermissions(UnityPlayer.currentActivity,
                                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                                ReadExternalStorage);
                    }
                }else{
                    UnityPlayer.UnitySendMessage("GameController", "MessageFromJava", "0");
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grants are sent to Unity; a denial or an empty result array, which happens when the
        // request is interrupted, is only logged.
        switch (requestCode){
            case InternetPermission:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // This case sends "Granted!!", while the other three send "0", so the Unity
                    // side must handle both strings.
                    UnityPlayer.UnitySendMessage("GameController", "MessageFromJava", "Granted!!");
                    Log.d("desertopia notifi","Yeah granted");

                }else
                    Log.d("desertopia notifi","Internet Permission QQ denied");
                break;

            case AccessNetworkState:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage("GameController", "MessageFromJava", "0");
                    Log.d("desertopia notifi","Yeah granted");

                }else
                    Log.d("desertopia notifi","Internet Permission "+ grantResults.toString());
                break;

            case WriteExternalStorage:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage("GameController", "MessageFromJava", "0");
                    Log.d("desertopia notifi","Yeah granted");

                }else
                    Log.d("desertopia notifi","Internet Permission QQ denied"+Arrays.toString(grantResults));
                break;

            case ReadExternalStorage:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage("GameController", "MessageFromJava", "0");
                    Log.d("desertopia notifi","Yeah granted");

                }else
                    Log.d("desertopia notifi","Internet Permission QQ denied"+Arrays.toString(grantResults));
                break;

        }
    }

    /**
     * True only when an active network exists and reports itself connected; no active network, as
     * in airplane mode, gives false.
     */
    public boolean GetNetworkState(){
        boolean State = false;
        ConnectivityManager conMgr = (ConnectivityManager) getSystemService (Context.CONNECTIVITY_SERVICE);

        // Each getActiveNetworkInfo call asks the system again, so the checks below may see a
        // different state than this log line.
        if(conMgr.getActiveNetworkInfo()==null){
            Log.d("Desertopia","Active Network info null");
        }else{
            Log.d("Desertopia","Active Network info "+conMgr.getActiveNetworkInfo());
        }
        // The null test must come first so that isConnected is never called on a null result.
        if ( conMgr.getActiveNetworkInfo() != null
                && conMgr.getActiveNetworkInfo().isConnected())
        {
            Log.d("Desertopia","Getting Network True");
            State = true;
        }else if(conMgr.getActiveNetworkInfo() == null
                || !conMgr.getActiveNetworkInfo().isConnected())
        {
            Log.d("Desertopia","Getting Network false");
            State = false;
        }

        return State;

    }

    /**
     * Gives 0 when the fixed package name is not installed, so a 0 means the lookup failed rather
     * than a real version.
     */
    public static int GetBundleVersionCode() {

	    int verCode = 0;

        PackageInfo pInfo = null;
        try {
            // Reads ctx, so onCreate must have run before this is called; the 0 flag requests no
            // extra package details.
            pInfo = ctx.getPackageManager().getPackageInfo("com.norridex.desertopia", 0);

            verCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        return verCode;



    }


}

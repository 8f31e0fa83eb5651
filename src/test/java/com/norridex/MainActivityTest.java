/*
 * Exercises under Robolectric the MainActivity entry points that the Unity side calls: start-up
 * wiring, the network check, permission requests and their results, and sharing a file. Replies to
 * the game go through UnityPlayer.UnitySendMessage, which logs them under the tag "Unity", and
 * sent() reads that log back in order. Each test starts from a freshly set-up activity, so the log
 * holds only that test's messages.
 */
package com.norridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What GameController.MessageFromJava received, through the Unity stand-in's log. */
    static List<String> sent() {
        // The GameController.MessageFromJava prefix is stripped, so a logged
        // "GameController.MessageFromJava: 0" becomes "0". Messages for any other object or method
        // keep their prefix.
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg.replace("GameController.MessageFromJava: ", ""));
        }
        return messages;
    }

    @Test
    public void startSetsTheActivityForUnityAndTheVersionCode() {
        // After setup, both MainActivity.ctx and UnityPlayer.currentActivity hold this activity.
        // UnityPlayerActivity.onCreate sets currentActivity.
        assertSame(activity, MainActivity.ctx);
        assertSame(activity, UnityPlayer.currentActivity);
        assertEquals(1, MainActivity.GetBundleVersionCode());
    }

    @Test
    public void networkStateFollowsTheActiveNetwork() {
        // Robolectric starts with an active network. Clearing it makes GetNetworkState report
        // false.
        assertTrue(activity.GetNetworkState());
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        assertFalse(activity.GetNetworkState());
    }

    @Test
    public void setPermissionAnswersAtOnceWhenHeldAndAsksOtherwise() {
        // When the permission for code 2 is already held, SetPermission answers "0" at once and
        // makes no request.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity.SetPermission(2);
        assertEquals(Arrays.asList("0"), sent());
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Code 7 lies outside 0 to 3, so nothing is requested, and the final check shows nothing
        // was sent either.
        MainActivity.SetPermission(7);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // The index in this array is the request code that SetPermission maps to that permission.
        String[] asked = {Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        shadowOf(activity.getApplication()).denyPermissions(asked);
        // With every permission denied, each code asks for exactly its own permission and uses the
        // code as its request code. Asking sends nothing to the game, so the log still holds only
        // the earlier "0".
        for (int code = 0; code < asked.length; code++) {
            MainActivity.SetPermission(code);
            PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            assertEquals(code, request.requestCode);
            assertEquals(Arrays.asList(asked[code]), Arrays.asList(request.requestedPermissions));
        }
        assertEquals(Arrays.asList("0"), sent());
    }

    @Test
    public void permissionResultsSendOnlyGrants() {
        // A grant for code 0 sends "Granted!!" and a grant for code 3 sends "0", in the order the
        // results arrive.
        int[] granted = {PackageManager.PERMISSION_GRANTED};
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.INTERNET}, granted);
        activity.onRequestPermissionsResult(3, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, granted);
        assertEquals(Arrays.asList("Granted!!", "0"), sent());

        // Denied results and empty result arrays send nothing for any of the codes 0 to 3.
        for (int code = 0; code < 4; code++) {
            activity.onRequestPermissionsResult(code, new String[]{"p"}, new int[]{PackageManager.PERMISSION_DENIED});
            activity.onRequestPermissionsResult(code, new String[0], new int[0]);
        }
        assertEquals(Arrays.asList("Granted!!", "0"), sent());
    }

    @Test
    public void shareOffersTheFileThroughTheFileProvider() throws Exception {
        // The file must exist before it is shared, and it sits at the root of external storage.
        File photo = new File(Environment.getExternalStorageDirectory(), "myPhoto.jpg");
        assertTrue(photo.createNewFile());
        activity.share(photo.getPath());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share to", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The file provider maps the external storage root to the "external" path segment under
        // the com.norridex.desertopia.fileprovider authority.
        assertEquals("content://com.norridex.desertopia.fileprovider/external/myPhoto.jpg", uri.toString());
    }
}

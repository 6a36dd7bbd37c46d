/*
 * Drives the image picker end to end with Robolectric shadows. The choose helper asks the picker
 * for an image under callback id 7, checks the source dialog and clicks one of its items. One test
 * picks a library image and checks that its bytes are copied to imagepick.jpg in storage and that
 * the path reaches callback 7. The other test checks that the camera waits for its runtime
 * permission, sends its shot to a file provider URI, and calls nothing back when the shot is
 * cancelled.
 */
package llc.profigames.framework.imagepicker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import llc.profigames.Engine;
import llc.profigames.framework.Config;
import llc.profigames.framework.resources.FileSystem;
import llc.profigames.framework.resources.SQFileProvider;
import llc.profigames.pokerjet.R;

public class ImagePickerTest extends Engine
{
    /**
     * Item 0 is the camera, as the check on the first item shows, and item 1 is the library. The
     * result is the activity the click started for a result, which the tests answer through
     * receiveResult.
     */
    private ShadowActivity.IntentForResult choose(int which)
    {
        ImagePicker.pickImageFromNative(7);
        drain();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.imagepick_title), shadowOf(choice).getTitle().toString());
        assertEquals(activity.getString(R.string.imagepick_camera), shadowOf(choice).getItems()[0].toString());
        shadowOf(choice).clickOnItem(which);
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void aPickedLibraryImageIsCopiedAndItsPathHandedToTheEngine() throws Exception
    {
        launch();
        byte[] image = { 1, 2, 3, 4 };
        Uri picked = Uri.parse("content://gallery/images/1");
        // The shadow content resolver serves these four bytes for the picked URI, so the copy can
        // be compared byte for byte.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(image));

        ShadowActivity.IntentForResult started = choose(1);
        assertEquals(Config.IntentRequestCodes.IMAGEPICK_LIBRARY, started.requestCode);
        // The started intent is a chooser that wraps the real GET_CONTENT request in EXTRA_INTENT.
        Intent asked = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, asked.getAction());
        assertEquals("image/*", asked.getType());

        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, new Intent().setData(picked));
        drain();
        String path = FileSystem.getStoragePath() + "imagepick.jpg";
        // The last engine call must be callback 7, the id given to pickImageFromNative, followed
        // by the path of the copy.
        assertEquals("callback 7 " + path, calls.get(calls.size() - 1));
        assertArrayEquals(image, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void theCameraWaitsForItsPermissionAndACancelledShotCallsNothing()
    {
        launch();
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        // While the permission is denied, choosing the camera must not start a capture intent
        // straight away.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, choose(0).intent.getAction());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is sent with the request code of the last permission request, which starts the
        // capture that was put off.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Config.IntentRequestCodes.IMAGEPICK_CAMERA, started.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, started.intent.getAction());
        Uri output = started.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes its shot to a URI under the app's file provider authority, not to a
        // path the camera app cannot reach.
        assertEquals(SQFileProvider.AUTHORITY, output.getAuthority());

        // A cancelled shot adds no callback entry to the log.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        drain();
        assertTrue(calls.stream().noneMatch(c -> c.startsWith("callback")));

        // An OK result with no data still reports the file, since the shot was written to the
        // output URI given in the intent.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
        drain();
        assertEquals("callback 7 " + FileSystem.getStoragePath() + "imagepick.jpg", calls.get(calls.size() - 1));
    }
}

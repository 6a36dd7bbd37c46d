/*
 * Lets the user pick an image with the camera or from a content provider, and hands the engine the
 * path of a copy in storage. pickImageFromNative saves the engine's callback id in a static field
 * and shows a two-item dialog on the UI thread. Each choice starts an activity for result with its
 * own request code. The result comes back through onCamera or onLibrary, which both use the one
 * file from imageFile and report to the saved id, so a later pick replaces the id of an earlier
 * one.
 */
package llc.profigames.framework.imagepicker;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import llc.profigames.framework.Config;
import llc.profigames.framework.R;
import llc.profigames.framework.SQActivity;
import llc.profigames.framework.resources.FileSystem;
import llc.profigames.framework.utils.CallbackProxy;
import llc.profigames.framework.utils.LOG;

/**
 * The engine starts a pick with pickImageFromNative. SQActivity.onActivityResult ends it with
 * onCamera or onLibrary, which hand the path of the picked image's file to the engine's callback.
 */
public class ImagePicker
{
    /**
     * Every pick reuses this one name, so a new image overwrites the previous one.
     */
    private static final String IMAGE_FILE_NAME = "imagepick.jpg";
    private static int m_callback_id = 0;

    public static void pickImageFromNative(final int callback_id)
    {
        // The dialog is built on the UI thread, whatever thread the call comes from.
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                final SQActivity activity = SQActivity.getInstance();
                // Stored before the dialog shows, so onCamera and onLibrary can report to it.
                m_callback_id = callback_id;
                String[] choices = new String[] {
                    activity.getString(R.string.imagepick_camera),
                    activity.getString(R.string.imagepick_library) };
                new AlertDialog.Builder(activity)
                    .setTitle(R.string.imagepick_title)
                    .setItems(choices, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Index 0 is the camera, matching the order of choices; any other
                            // index picks from the library.
                            if (which == 0) {
                                pickFromCamera(activity);
                            } else {
                                pickFromLibrary(activity);
                            }
                        }
                    })
                    .show();
            }
        });
    }

    private static void pickFromCamera(final SQActivity activity)
    {
        activity.requestSinglePermission(Manifest.permission.CAMERA, new Runnable() {
            public void run() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to imageFile through this URI, and the write
                // grant added below lets the camera app write to it.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.getUri(imageFile()));
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                activity.startActivityForResult(intent, Config.IntentRequestCodes.IMAGEPICK_CAMERA);
            }
        });
    }

    private static void pickFromLibrary(SQActivity activity)
    {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        Intent chooser = Intent.createChooser(intent, activity.getString(R.string.imagepick_pick_image));
        // The chooser lets the user choose which app supplies the image; the request code tells
        // this result apart from the camera's.
        activity.startActivityForResult(chooser, Config.IntentRequestCodes.IMAGEPICK_LIBRARY);
    }

    private static File imageFile()
    {
        // getStoragePath ends with a separator, so the name is simply appended.
        return new File(FileSystem.getStoragePath() + IMAGE_FILE_NAME);
    }

    /**
     * The camera has written the image into imageFile().
     */
    public static void onCamera()
    {
        CallbackProxy.runCallback(m_callback_id, imageFile().getAbsolutePath());
    }

    /**
     * Copies the picked content into imageFile(). A failed copy is logged and calls nothing.
     */
    public static void onLibrary(Intent data)
    {
        File file = imageFile();
        try
        {
            InputStream in = SQActivity.getInstance().getContentResolver().openInputStream(data.getData());
            // Passing false truncates the file, so a shorter image leaves no bytes of the previous
            // one behind.
            OutputStream out = new FileOutputStream(file, false);
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at the end of the stream, which ends the copy.
            while ((read = in.read(buffer)) >= 0) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
        }
        catch (IOException exception)
        {
            LOG.ERROR("Не удалось скопировать изображение: " + exception.toString());
            return;
        }
        // Reached only after the whole copy has been written and both streams closed.
        CallbackProxy.runCallback(m_callback_id, file.getAbsolutePath());
    }
}

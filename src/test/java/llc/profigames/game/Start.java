package llc.profigames.game;

import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app the way Android does, under Robolectric: the application from the manifest, then
 * the launcher activity through create, start and resume, with -Duri=... as the intent's data, and
 * back down through pause, stop and destroy. Not one of the tests: run it with mvn test -Dtest=Start.
 */
@RunWith(RobolectricTestRunner.class)
public class Start
{
    @Test
    public void start() throws Exception
    {
        ShadowLog.stream = System.out;
        Intent intent = new Intent(Intent.ACTION_MAIN);
        String uri = System.getProperty("uri");
        if (uri != null && !uri.isEmpty())
            intent.setData(Uri.parse(uri));

        ActivityController<PokerActivity> controller = Robolectric.buildActivity(PokerActivity.class, intent);
        PokerActivity activity = controller.create().start().resume().visible().get();
        activity.postToGLThreadSync(() -> {});

        boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
        System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
        System.out.println("activity:    " + activity.getClass().getName() + " "
                + ActivityLifecycleMonitorRegistry.getInstance().getLifecycleStageOf(activity) + ", full screen " + fullscreen);
        System.out.println("intent data: " + activity.getIntent().getData());
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("GLThread"))
                System.out.println("GL thread:   " + t.getName() + " alive " + t.isAlive());

        controller.pause().stop().destroy();
        System.out.println("stopped:     activity destroyed " + activity.isDestroyed());
    }
}

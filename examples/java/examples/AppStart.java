/*
 * Boots the application under Robolectric and subscribes a printing receiver to each of two event
 * names. It then resolves the launcher activity from the package manager's launch intent and
 * drives it through setup. Finally it clicks one button and sends a back key, printing the result
 * of each stage.
 */
package examples;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.KeyEvent;

import com.torvibex.baomingyi.MyEventManager;
import com.torvibex.baomingyi.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Starts the app as a launcher would, clicks its button and presses back. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        // The receivers are registered before the launch, so events sent under these names during
        // activity setup are already printed.
        for (String event : new String[] {"TestActivity", "onShowXX"}) {
            MyEventManager.getMyEventManager().registerReceiver(event,
                    msg -> System.out.println("[" + event + "] " + msg));
        }
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names its component only as a string, so the class is loaded by
        // reflection and cast unchecked to an Activity type for buildActivity.
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs the activity through create, start and resume before get() returns it.
        Activity activity = Robolectric.buildActivity(type, launch).setup().get();
        System.out.println("launched: " + type.getName());
        activity.findViewById(R.id.button21).performClick();
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // isFinishing shows whether the back key made the activity finish.
        System.out.println("finishing: " + activity.isFinishing());
    }
}

package games.my.heart.commonpreloaderlib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

/**
 * The app's start under Robolectric: `mvn test -Dtest=Start [-Dobb=/path/to/file.obb]`. Puts the
 * given expansion file into the OBB dir as the Play store would, launches the launcher activity as
 * Android does, keeps the main looper running for a few seconds, then prints the screen and the
 * activity that came next (which it starts in turn).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test public void start() throws Exception {
        ShadowEnvironment.addExternalDir("sdcard"); // a device's shared storage, which holds the OBB dir
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        String obb = System.getProperty("obb");
        if (obb != null) {
            PackageInfo info = pm.getPackageInfo(app.getPackageName(), 0);
            File file = new File(app.getObbDir(), "main." + info.versionCode + "." + info.packageName + ".obb");
            Files.copy(new File(obb).toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            System.out.println("Play store put " + obb + " at " + file);
        }
        Intent intent = pm.getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            String name = intent.getComponent().getClassName();
            System.out.println("Launching " + name);
            Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
            for (int ms = 0; ms < 3000; ms += 50) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            System.out.println("Screen of " + name + ":");
            print(activity.findViewById(android.R.id.content), "  ");
            intent = shadowOf(activity).getNextStartedActivity();
            System.out.println("Next activity: " + (intent == null ? "none" : intent.getComponent().getClassName())
                    + "; " + name + " finishing: " + activity.isFinishing());
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        String id = view.getId() > 0 ? " " + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
    }
}

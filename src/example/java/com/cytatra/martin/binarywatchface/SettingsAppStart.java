/*
 * Starts the app as a launcher would and records what the settings screen shows. It resolves the
 * package's launch intent to an activity class and runs that activity through its lifecycle. It
 * then prints the title and each top-level preference and renders the window to a PNG. It casts
 * the launcher to WatchFaceSettingsActivity because it reads that activity's settingsFragment.
 */
package com.cytatra.martin.binarywatchface;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Start of the phone settings app: launches the manifest's launcher activity, prints the
 * preferences it shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public class SettingsAppStart {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Loads the class named by the resolved component and narrows it to Activity so
        // buildActivity accepts it.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // Runs the work the activity posted to the main looper, so the preference screen is filled
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println(activity.getTitle());
        PreferenceScreen screen = ((WatchFaceSettingsActivity) activity).settingsFragment.getPreferenceScreen();
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            Preference preference = screen.getPreference(i);
            // Each line is the title, then " - summary" only when a summary exists, then "
            // (disabled)" for disabled entries.
            System.out.println("  " + preference.getTitle() + (preference.getSummary() == null ? ""
                    : " - " + preference.getSummary()) + (preference.isEnabled() ? "" : " (disabled)"));
        }

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the whole decor view into a bitmap of its laid-out size. The target directory must
        // already exist, or FileOutputStream throws.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/settings-app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/settings-app.png");
    }
}

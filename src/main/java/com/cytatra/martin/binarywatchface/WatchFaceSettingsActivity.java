/*
 * Hosts the watch face settings screen. onCreate builds and connects a Wearable API client,
 * installs a SettingsFragment into preference_container and writes XML defaults into shared
 * preferences. onSettingsChanged pushes the current configuration to the watch by passing the
 * client to WearSettingsSync.sendConfig. The options menu opens the store listing, or one of two
 * bundled HTML pages in WebViewActivity. The static fields hold process-wide state that other
 * classes can read and write; CompanionAppListenerService sets fromWatch.
 */
package com.cytatra.martin.binarywatchface;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Wearable;
import com.cytatra.martin.android.wearable.binarywatchface.R;

public class WatchFaceSettingsActivity extends AppCompatActivity {
    /**
     * Static, so these values outlive any one instance of this activity and are shared by the
     * whole process.
     */
    public static boolean settingFlagSeven;
    public static boolean settingFlagEight;
    public static boolean settingFlagNine;
    public static boolean settingFlagTen;
    public static int settingNumberOne;

    public static int settingNumberTwo;
    public static String settingTextOne;

    public static String settingTextTwo;
    public static String settingTextThree;
    public static String settingTextFour;
    public static String settingTextFive;

    public static String settingTextSix;
    public static boolean fromWatch;
    public static boolean settingFlagOne;
    public static boolean settingFlagTwo;
    public static boolean settingFlagThree;
    public static boolean settingFlagFour;
    public static boolean settingFlagFive;
    public static boolean settingFlagSix;
    /**
     * Connected in onCreate and disconnected in onDestroy. connect() does not block, so
     * syncSettings can hand it to sendConfig before the connection completes.
     */
    private GoogleApiClient apiClient;
    /**
     * onResume calls refreshPreferences on it, so it must be installed in onCreate first.
     */
    public SettingsFragment settingsFragment;

    /**
     * WebViewActivity reads the "title" and "url" extras.
     */
    private void openWebPage(String title, String url) {
        Intent intent = new Intent(this, WebViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        bundle.putString("url", url);
        intent.putExtras(bundle);
        // An existing WebViewActivity is reused rather than stacked.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    public void onSettingsChanged() {
        syncSettings();
    }

    public void syncSettings() {
        WearSettingsSync.sendConfig(this.apiClient);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inflate original root layout
        setContentView(R.layout.activity_watch_face_preference_container);

        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        // The connection callbacks are empty, so connection events change nothing here.
        builder.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnectionSuspended(int cause) {}

            @Override
            public void onConnected(Bundle bundle) {}
        });

        builder.addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {

            }
        });

        builder.addApi(Wearable.API);
        this.apiClient = builder.build();
        this.apiClient.connect();

        this.settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.preference_container, settingsFragment).commit();
        // With false, defaults are applied only the first time, so later launches keep the user's
        // values.
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_watch_face_settings, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the credits and help items set this; the store item starts its intent and then
        // falls through to the super call.
        boolean goToWebPage = false;
        if (id == R.id.action_play_store) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.example.wearable.binarywatchface"));
            // Restricting the intent to the store app's package sends the link straight there,
            // with no chooser.
            i.setPackage("com.android.vending");
            startActivity(i);
        }

        String title = "";
        String url = "";
        if (id == R.id.action_credits) {
            title = getResources().getString(R.string.action_credits);
            url = "file:///android_asset/www/credits.html";
            goToWebPage = true;
        }
        else if (id == R.id.action_help) {
            title = getResources().getString(R.string.action_help);
            url = "file:///android_asset/www/index.html";
            goToWebPage = true;
        }
        if (goToWebPage) {
            openWebPage(title, url);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so preferences stored while the activity was
        // paused are shown.
        settingsFragment.refreshPreferences();
    }

    @Override
    protected void onDestroy() {
        // Releases the connection that onCreate opened.
        this.apiClient.disconnect();
        super.onDestroy();
    }
}

// Stand-in for the Wear OS complication helper screen (com.google.android.support:wearable is not
// served). It only builds the intent that asks for the complication permission.
package android.support.wearable.complications;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class ComplicationHelperActivity extends Activity {
    public static Intent createPermissionRequestHelperIntent(Context context, ComponentName watchFace) {
        Intent intent = new Intent(context, ComplicationHelperActivity.class);
        intent.putExtra("watch_face_component", watchFace);
        // Started from the watch face service, which is no activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

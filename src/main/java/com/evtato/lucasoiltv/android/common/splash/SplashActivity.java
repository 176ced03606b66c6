/*
 * A launch activity without a drawer that adds a splash fragment into R.id.container only on first
 * creation. When recreated from saved state, the fragment manager restores the existing fragment,
 * so none is added again. The tablet theme without the new mobile layout gets FragmentSplash;
 * every other case gets FragmentSplashTV, both under the tag "Frgmt". requestPermission can also
 * lead to the splash: it either starts it directly or asks for storage access.
 * onRequestPermissionsResult then starts the splash once the answer arrives.
 */
package com.evtato.lucasoiltv.android.common.splash;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.pm.PackageManager;
import android.os.Bundle;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import android.view.WindowManager;

import com.cisco.infinitevideo.internal.AppConsts;
import com.evtato.lucasoiltv.android.AbstractLegacyActivity;
import com.evtato.lucasoiltv.android.App;
import com.evtato.lucasoiltv.android.R;

public class SplashActivity extends AbstractLegacyActivity {
    private static final int MY_PERMISSIONS_REQUEST_RW_CONTACTS = 0;
    /**
     * True only when onCreate ran without saved state. It gates every startSplashScreen call, so a
     * restored activity never gets a second splash fragment.
     */
    private Boolean savedInstanceStateStatus = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        noDrawer(true);
        savedInstanceStateStatus = (savedInstanceState == null);

        if (savedInstanceStateStatus) {
            startSplashScreen();
        }

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private void startSplashScreen() {
        // Both branches use the same tag, so later lookups by "Frgmt" find whichever splash
        // variant was added.
        if (AppConsts.getGUITheme() == AppConsts.eGUITheme.eTablet && !App.useNewMobileLayout(this)) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new FragmentSplash(), "Frgmt")
                    .commit();
        } else {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new FragmentSplashTV(), "Frgmt")
                    .commit();
        }
    }

    @TargetApi(23)
    private void requestPermission() {
        int permission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permission != PackageManager.PERMISSION_GRANTED) {
            // When a rationale would be shown, this path skips the request and starts the splash
            // at once without asking the user.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) && savedInstanceStateStatus) {
                startSplashScreen();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, MY_PERMISSIONS_REQUEST_RW_CONTACTS);
            }
        } else {
            if (savedInstanceStateStatus)
                startSplashScreen();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // grantResults is not inspected, so the splash starts whether storage access was granted
        // or denied.
        if (requestCode == MY_PERMISSIONS_REQUEST_RW_CONTACTS && savedInstanceStateStatus) {
            startSplashScreen();
        }
    }
}

/*
 * Checks, requests and reports the camera permission. The check and the toast use the application
 * context, so they need no activity.
 */
package com.obvizo.v2.core.common.utils;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.obvizo.v2.GBApplication;
import com.obvizo.v2.core.data.languages.Languages;

/**
 * Runtime permission helpers (camera, for the card scan).
 */
public final class PermissionsUtils {

    /**
     * The fragment's onRequestPermissionsResult receives this code back, which tells the camera
     * answer apart from other requests.
     */
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 0;

    private PermissionsUtils() {
    }

    public static boolean isCameraPermissionGranted() {
        return ContextCompat.checkSelfPermission(GBApplication.getAppContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer comes back in the fragment's onRequestPermissionsResult.
     */
    @SuppressWarnings("deprecation")
    public static void requestCameraPermissionFromFragment(Fragment fragment) {
        fragment.requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
    }

    public static void showToastForCameraPermission() {
        // The toast shows the localized error title from Languages rather than a text specific to
        // the camera.
        Toast.makeText(GBApplication.getAppContext(), Languages.getErrorTitle(), Toast.LENGTH_LONG).show();
    }
}

package com.renrirex.transportateperu.taxista.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Log;

import com.renrirex.transportateperu.taxista.body._RootServicio;

import java.security.MessageDigest;

public class Tools {

    /**
     * SHA-1 of the app's signing certificate as colon-separated hex, or null when it can't be
     * read (a host with no signature).
     */
    public static String getCertificateSHA1Fingerprint(Context context) {
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            StringBuilder SB = new StringBuilder();
            for (byte b : digest) {
                if (SB.length() > 0) SB.append(':');
                SB.append(String.format("%02X", b));
            }
            return SB.toString();
        } catch (Exception e) {
            Log.e("Tools", "fingerprint>" + e);
            return null;
        }
    }

    /**
     * The screens live in _RootServicio; this gives it from a fragment's activity.
     */
    public static _RootServicio getActivity(Activity activity) {
        return (_RootServicio) activity;
    }
}

/*
 * Runs a fingerprint scan for the login screen and reports the outcome: failures, help hints and
 * lockout errors become short toasts, and a match calls the login callback. startAuth begins
 * listening and stopListeningAuthentication cancels it, and the two share the cancellation signal
 * field. Errors other than lockout, including cancellation, are ignored.
 */
package com.renvavik.citylinemobile.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;

import com.renvavik.citylinemobile.R;
import com.renvavik.citylinemobile.activities.login.iLoginFragmentCallback;

public class FingerprintHandler extends FingerprintManagerCompat.AuthenticationCallback {

    private Context mContext;
    private CancellationSignal cancellationSignal;
    private iLoginFragmentCallback mListener;

    public FingerprintHandler(Context context, iLoginFragmentCallback callback) {
        mContext = context;
        mListener = callback;
    }

    public void startAuth(FingerprintManagerCompat fingerprintManager, FingerprintManagerCompat.CryptoObject cryptoObject) {
        // The signal is created before the permission check, so stopListeningAuthentication still
        // finds a signal to cancel after the early return.
        cancellationSignal = new CancellationSignal();

        // Without USE_FINGERPRINT granted the scan never starts and no callback fires.
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }

        fingerprintManager.authenticate(cryptoObject, 0, cancellationSignal, this, null);
    }

    @Override
    public void onAuthenticationError(int errMsgId, CharSequence errString) {
        if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT) {
            Toast.makeText(mContext, errString, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        Toast.makeText(mContext, mContext.getString(R.string.authentication_failed_message), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
        Toast.makeText(mContext, helpString, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
        // A match that arrives after the login fragment is detached is dropped without a toast or
        // a login.
        if (mListener.isFragmentAdded()) {
            Toast.makeText(mContext, mContext.getString(R.string.authentication_succeeded_message), Toast.LENGTH_SHORT).show();
            mListener.handleFingerprintLogin();
        }
    }

    /**
     * Cancelling ends the scan and clears the field, so a second call does nothing and only
     * startAuth listens again.
     */
    public void stopListeningAuthentication() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
            cancellationSignal = null;
        }
    }

}

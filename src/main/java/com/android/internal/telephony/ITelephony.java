package com.android.internal.telephony;

/**
 * The platform's hidden telephony interface, declared with the one member MyService.cancelCall
 * calls; the phone's TelephonyManager.getITelephony() hands in the real one.
 */
public interface ITelephony {
    boolean endCall();
}

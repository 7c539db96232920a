// Stand-in for the host: the phone's telephony service behind TelephonyManager (not app code).
package com.daldenix.screencallerid.themecaller.shadows;

import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Hands out the hidden ITelephony that MyService.cancelCall reaches by reflection. Ending the
 * ringing call does what a phone does: the phone goes idle and broadcasts that state.
 */
@Implements(TelephonyManager.class)
public class ShadowCallEndingTelephonyManager extends ShadowTelephonyManager {

    @Implementation
    protected static ITelephony getITelephony() {
        return new ITelephony() {
            @Override
            public boolean endCall() {
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
                return true;
            }
        };
    }
}

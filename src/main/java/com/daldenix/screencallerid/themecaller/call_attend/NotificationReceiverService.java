/*
 * Declares a notification listener service with no behavior of its own, so it keeps none of the
 * listener callbacks and needs API 18 or later.
 */
package com.daldenix.screencallerid.themecaller.call_attend;

import android.annotation.SuppressLint;
import android.os.Build;
import android.service.notification.NotificationListenerService;
import android.support.annotation.RequiresApi;

@SuppressLint("OverrideAbstract")
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class NotificationReceiverService extends NotificationListenerService {
}

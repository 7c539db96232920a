/*
 * Single-method callback; implementers put their follow-up to a closed ad in onAdClosed.
 */
package com.lw.internalmarkiting;

public interface OnAdCloseListener {
    void onAdClosed();
}

package com.daldenix.screencallerid.themecaller;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
/**
 * Lets the app's own ITelephony declaration load in place of android-all's copy, which lacks
 * endCall(); tests that run MyService use it.
 */
public class AppRunner extends RobolectricTestRunner {
    public AppRunner(Class<?> c) throws InitializationError { super(c); }
    @Override protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
            .doNotAcquireClass("com.android.internal.telephony.ITelephony")
            .doNotAcquireClass("com.android.internal.telephony.ITelephony$Stub")
            .doNotAcquireClass("com.android.internal.telephony.ITelephony$Stub$Proxy")
            .doNotAcquireClass("com.android.internal.telephony.ITelephony$Default")
            .build();
    }
}

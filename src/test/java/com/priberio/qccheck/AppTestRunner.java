package com.priberio.qccheck;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubs.server.StubServers;

/**
 * Runs the app under Robolectric beside the server stand-ins of stubs/server, which are loaded
 * once outside the sandbox and started before the first test.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
        // as on a phone: Retrofit then delivers its callbacks on the main looper
        System.setProperty("java.vm.name", "Dalvik");
        StubServers.startAll();
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("stubs.server")
                .build();
    }
}

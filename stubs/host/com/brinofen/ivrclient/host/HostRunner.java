package com.brinofen.ivrclient.host;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.MethodRef;
import org.robolectric.internal.bytecode.Sandbox;

/**
 * Host part of the start (Robolectric): the device is ready (content server up, SD card
 * mounted) before the application is created, as on a phone before the app's process starts, and
 * the activities an ActivityGroup hosts know their group.
 */
public class HostRunner extends RobolectricTestRunner {

	public HostRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	/**
	 * The app ends its process with System.exit in MyApplication.exit(); here its process is the
	 * test JVM, which must live on to report. Robolectric instruments that class and leaves the call
	 * without an interceptor, which makes it do nothing, so a test sees what exit() leaves.
	 */
	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.addInstrumentedClass("com.brinofen.ivrclient.MyApplication")
				.addInterceptedMethod(new MethodRef(System.class, "exit"))
				.build();
	}

	@Override
	protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
		sandbox.bootstrappedClass(Host.class).getMethod("server").invoke(null);
		super.beforeTest(sandbox, method, bootstrappedMethod);
		sandbox.bootstrappedClass(Host.class).getMethod("hostActivityGroups").invoke(null);
	}
}

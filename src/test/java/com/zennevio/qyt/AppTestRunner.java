package com.zennevio.qyt;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Starts the app as a device does, in a new process each time: the manifest's content providers
 * (FileProvider, WorkManager's initializer) are created before Application.onCreate, and no
 * app start-up singleton (androidx.startup, WorkManager, FileProvider's roots) is left over from an
 * earlier start.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static final String[][] SINGLETONS = {
            {"androidx.startup.AppInitializer", "sInstance"},
            {"androidx.work.impl.WorkManagerImpl", "sDelegatedInstance"},
            {"androidx.work.impl.WorkManagerImpl", "sDefaultInstance"},
            // FileProvider keeps each authority's roots, which are folders of the earlier start
            {"androidx.core.content.FileProvider", "sCache"},
    };

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
        environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
        ClassLoader app = environment.getClass().getClassLoader();
        for (String[] singleton : SINGLETONS) {
            Field field = Class.forName(singleton[0], true, app).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, field.getType() == HashMap.class ? new HashMap<>() : null);
        }
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}

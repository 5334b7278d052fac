package com.zentetro.nettools;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Robolectric with a fresh sandbox (class loader) for every test, as a new app process would be:
 * the app keeps much of its state in static fields (pools, singletons holding a context) that one
 * sandbox would carry from test to test. The JVM lets one class loader only load a given library
 * file, so each process gets its own copy of libandroidbridge.so behind the name it loads.
 */
public class AppTestRunner extends RobolectricTestRunner {
    private static final AtomicInteger processes = new AtomicInteger();

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        int process = processes.incrementAndGet();
        giveLibraryCopy(process);
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquireClass("process" + process)
                .build();
    }

    private static void giveLibraryCopy(int process) {
        Path library = Paths.get(System.getProperty("java.library.path").split(":")[0], "libandroidbridge.so");
        Path built = library.resolveSibling("process/built.so");
        try {
            Files.createDirectories(built.getParent());
            if (!Files.isSymbolicLink(library)) Files.move(library, built, StandardCopyOption.REPLACE_EXISTING);
            Path copy = Files.copy(built, built.resolveSibling(process + ".so"), StandardCopyOption.REPLACE_EXISTING);
            Files.deleteIfExists(library);
            Files.createSymbolicLink(library, copy);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

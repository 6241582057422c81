/*
 * Runs each test in a Robolectric sandbox whose class loader also loads javax.microedition classes
 * itself, and never shares that sandbox with another test. createClassLoaderConfig lets
 * Robolectric build its usual configuration, then wraps it in MidpConfiguration. MidpConfiguration
 * copies every setting across by reflection, widens shouldAcquire, and compares by identity, so no
 * two test methods ever match the same configuration.
 */
package com.nordanex;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric with the MIDP stand-ins (stubs/javax/microedition) loaded in its sandbox like the
 * app's own classes (Robolectric never loads javax.* there by itself, and outside it they would
 * reach no Android runtime and no app), and a new sandbox for each test, since the game keeps its
 * state in static fields as a J2ME game does.
 */
public class GameTestRunner extends RobolectricTestRunner {
    public GameTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        InstrumentationConfiguration base = super.createClassLoaderConfig(method);
        try {
            return new MidpConfiguration(base);
        } catch (ReflectiveOperationException e) {
            // The override cannot declare the checked reflective exception, so a setup failure
            // becomes an unchecked one and the test fails instead of running without the wrapper.
            throw new IllegalStateException(e);
        }
    }

    private static final class MidpConfiguration extends InstrumentationConfiguration {
        MidpConfiguration(InstrumentationConfiguration c) throws ReflectiveOperationException {
            // The copied fields follow the order of the superclass constructor's parameters. If
            // one of these private field names does not exist, getDeclaredField throws
            // NoSuchFieldException, and createClassLoaderConfig reports it.
            super((Map<String, String>) get(c, "classNameTranslations"), (Collection) get(c, "interceptedMethods"),
                    (Collection<String>) get(c, "instrumentedPackages"), (Collection<String>) get(c, "instrumentedClasses"),
                    (Collection<String>) get(c, "classesToNotAcquire"), (Collection<String>) get(c, "packagesToNotAcquire"),
                    (Collection<String>) get(c, "classesToNotInstrument"), (Collection<String>) get(c, "packagesToNotInstrument"),
                    (String) get(c, "classesToNotInstrumentRegex"));
        }

        private static Object get(InstrumentationConfiguration c, String name) throws ReflectiveOperationException {
            Field f = InstrumentationConfiguration.class.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(c);
        }

        @Override
        public boolean shouldAcquire(String name) {
            // Names under javax.microedition are claimed first; every other class keeps
            // Robolectric's own decision.
            return name.startsWith("javax.microedition.") || super.shouldAcquire(name);
        }

        /** Each test gets a sandbox of its own, so that it starts from the game's initial static state. */
        @Override
        public boolean equals(Object o) {
            return this == o;
        }

        @Override
        public int hashCode() {
            // Matches the identity equals, so each instance hashes apart from every other.
            return System.identityHashCode(this);
        }
    }
}

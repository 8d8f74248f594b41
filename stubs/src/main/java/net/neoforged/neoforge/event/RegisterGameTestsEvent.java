// Stand-in for NeoForge's RegisterGameTestsEvent (not the real NeoForge): mod-bus event where game test classes are registered.
package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.neoforged.bus.api.Event;

public class RegisterGameTestsEvent extends Event {
    private final List<Class<?>> testClasses = new ArrayList<>();

    public void register(Class<?> testClass) {
        testClasses.add(testClass);
    }

    /** The host: the classes registered so far. */
    public List<Class<?>> getTestClasses() {
        return Collections.unmodifiableList(testClasses);
    }
}

// Stand-in for Minecraft's StateHolder (not the real game): an owner (a block) with property values; one shared instance per set of values.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import net.minecraft.world.level.block.state.properties.Property;

public abstract class StateHolder<O, S> {
    protected final O owner;
    private final Map<Property<?>, Comparable<?>> values;
    /** Every state of the owner made so far, by its values (so equal states are the same object, as in the game). */
    private final Map<Map<Property<?>, Comparable<?>>, S> states;

    protected StateHolder(O owner, Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, S> states) {
        this.owner = owner;
        this.values = Collections.unmodifiableMap(values);
        this.states = states;
    }

    /** A first state of the owner, with no values set. */
    @SuppressWarnings("unchecked")
    protected StateHolder(O owner) {
        this(owner, new LinkedHashMap<>(), new ConcurrentHashMap<>());
        states.put(values, (S) this);
    }

    /** Stand-in hook: a new state of the same owner with these values, sharing the state table. */
    protected abstract S create(Map<Property<?>, Comparable<?>> values, Map<Map<Property<?>, Comparable<?>>, S> states);

    /** The state with the property set to the value (the stand-in's blocks take any property). */
    public <T extends Comparable<T>, V extends T> S setValue(Property<T> property, V value) {
        Map<Property<?>, Comparable<?>> next = new LinkedHashMap<>(values);
        next.put(property, value);
        Map<Property<?>, Comparable<?>> key = Collections.unmodifiableMap(next);
        S existing = states.get(key);
        if (existing != null) {
            return existing;
        }
        S created = create(next, states);
        S raced = states.putIfAbsent(key, created);
        return raced != null ? raced : created;
    }

    /** The values, as a game state string writes them ("[north=true,east=false]"), empty with none. */
    protected String valuesString() {
        if (values.isEmpty()) {
            return "";
        }
        return values.entrySet().stream().map(this::entry).collect(Collectors.joining(",", "[", "]"));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private String entry(Map.Entry<Property<?>, Comparable<?>> e) {
        return e.getKey().getName() + "=" + ((Property) e.getKey()).getName((Comparable) e.getValue());
    }
}

// Stand-in for NeoForge's ModConfigSpec (not the real loader): typed config values with comments, defaults and ranges.
package net.neoforged.neoforge.common;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.logging.LogUtils;

import net.neoforged.fml.config.IConfigSpec;

import org.slf4j.Logger;

public class ModConfigSpec implements IConfigSpec {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final List<ConfigValue<?>> values;
    /** Comments of the sections ({@code comment(...).push(name)}), by their dotted path. */
    private final Map<String, String> sections;
    /** Whether a config has been accepted, and the file it came from (null if not a file). */
    private boolean loaded;
    private Path file;

    private ModConfigSpec(List<ConfigValue<?>> values, Map<String, String> sections) {
        this.values = List.copyOf(values);
        this.sections = Map.copyOf(sections);
        for (ConfigValue<?> v : this.values) {
            v.spec = this;
        }
    }

    /** Whether a config has been read into this spec. */
    public boolean isLoaded() {
        return loaded;
    }

    /** Writes the live values back into the file they were loaded from (the rest kept); no-op before loading. */
    public void save() {
        // NeoForge's save throws when no config is loaded; this stub silently returns, and also
        // returns when the accepted config was not a file.
        if (file == null) {
            return;
        }
        try (CommentedFileConfig f = CommentedFileConfig.builder(file, TomlFormat.instance())
                .preserveInsertionOrder().sync().build()) {
            f.load();
            for (ConfigValue<?> v : values) {
                v.write(f);
            }
            f.save();
        }
    }

    /** Like the real loader: a missing or mistyped value takes its default, a number out of range is clamped. */
    @Override
    public boolean correct(CommentedConfig config) {
        boolean changed = false;
        for (ConfigValue<?> v : values) {
            Object raw = config.get(v.path);
            Object fixed = v.correct(raw);
            if (!Objects.equals(raw, fixed)) {
                if (raw != null) {
                    LOGGER.warn("Incorrect key {} was corrected from {} to {}", v.path, raw, fixed);
                }
                config.set(v.path, fixed);
                changed = true;
            }
            if (!Objects.equals(v.comment, config.getComment(v.path))) {
                config.setComment(v.path, v.comment);
                changed = true;
            }
        }
        // Keys in the config that the spec does not define are left in place, whereas NeoForge's
        // correction removes them as unknown keys.
        for (Map.Entry<String, String> s : sections.entrySet()) {
            if (config.contains(s.getKey())
                    && !Objects.equals(s.getValue(), config.getComment(s.getKey()))) {
                config.setComment(s.getKey(), s.getValue());
                changed = true;
            }
        }
        return changed;
    }

    @Override
    public void acceptConfig(CommentedConfig config) {
        loaded = true;
        file = config instanceof FileConfig f ? f.getNioPath() : null;
        for (ConfigValue<?> v : values) {
            v.accept(config.get(v.path));
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<String, String> sections = new LinkedHashMap<>();
        private final List<String> current = new ArrayList<>();
        private String comment;

        /** Comment lines for the next value defined (or the next section pushed). */
        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /** Opens a section: the values defined until {@link #pop()} go into it. */
        public Builder push(String path) {
            current.addAll(Arrays.asList(path.split("\\.")));
            if (comment != null) {
                sections.put(String.join(".", current), comment);
                comment = null;
            }
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > current.size()) {
                throw new IllegalArgumentException("Attempted to pop " + count
                        + " elements when we only had: " + current);
            }
            current.subList(current.size() - count, current.size()).clear();
            return this;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(new ConfigValue<>(full(path), defaultValue, comment));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(new BooleanValue(full(path), defaultValue, comment));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(new IntValue(full(path), defaultValue, min, max, comment));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(new DoubleValue(full(path), defaultValue, min, max, comment));
        }

        public <V extends Enum<V>> EnumValue<V> defineEnum(String path, V defaultValue) {
            return add(new EnumValue<>(full(path), defaultValue, comment));
        }

        /** A list whose elements must pass {@code elementValidator}; failing ones are dropped on load. */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue,
                Predicate<Object> elementValidator) {
            return defineList(path, () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier,
                Predicate<Object> elementValidator) {
            return add(new ListValue<>(full(path), defaultSupplier, elementValidator, comment));
        }

        public ModConfigSpec build() {
            if (!current.isEmpty()) {
                throw new IllegalStateException("Missing pop(): still in " + String.join(".", current));
            }
            return new ModConfigSpec(values, sections);
        }

        private String full(String path) {
            return current.isEmpty() ? path : String.join(".", current) + "." + path;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comment = null;
            return value;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        final String path;
        final T defaultValue;
        final String comment;
        private T value;
        ModConfigSpec spec;

        ConfigValue(String path, T defaultValue, String comment) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
        }

        Object correct(Object raw) {
            return raw != null && defaultValue.getClass().isInstance(raw) ? raw : defaultValue;
        }

        @SuppressWarnings("unchecked")
        void accept(Object raw) {
            value = (T) raw;
        }

        /** How a value is kept in the file. */
        Object raw(T value) {
            return value;
        }

        void write(CommentedConfig config) {
            if (value != null) {
                config.set(path, raw(value));
            }
        }

        @Override
        public T get() {
            if (value == null) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        /** Sets the live value; {@link ModConfigSpec#save()} writes it to the file. */
        public void set(T value) {
            if (spec == null || !spec.loaded) {
                throw new IllegalStateException(
                        "Cannot set config value without assigned Config object present: " + path);
            }
            this.value = Objects.requireNonNull(value, path);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String comment) {
            super(path, defaultValue, comment);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max, String comment) {
            super(path, defaultValue, (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        @Override
        Object correct(Object raw) {
            return raw instanceof Integer i ? Math.clamp(i, min, max) : defaultValue;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        private final double min;
        private final double max;

        DoubleValue(String path, double defaultValue, double min, double max, String comment) {
            super(path, defaultValue, (comment == null ? "" : comment + "\n") + "Range: " + min + " ~ " + max);
            this.min = min;
            this.max = max;
        }

        /** A whole number written for a double is taken as that double. */
        @Override
        Object correct(Object raw) {
            return raw instanceof Number n ? Math.clamp(n.doubleValue(), min, max) : defaultValue;
        }

        @Override
        void accept(Object raw) {
            super.accept(((Number) raw).doubleValue());
        }
    }

    /** Kept in the file by name, read back ignoring case. */
    public static class EnumValue<T extends Enum<T>> extends ConfigValue<T> {
        EnumValue(String path, T defaultValue, String comment) {
            super(path, defaultValue, (comment == null ? "" : comment + "\n") + "Allowed Values: "
                    + String.join(", ", Arrays.stream(defaultValue.getDeclaringClass().getEnumConstants())
                            .map(Enum::name).toList()));
        }

        @Override
        Object correct(Object raw) {
            return parse(raw) != null ? raw : defaultValue.name();
        }

        @Override
        void accept(Object raw) {
            super.accept(parse(raw));
        }

        @Override
        Object raw(T value) {
            return value.name();
        }

        private T parse(Object raw) {
            if (raw instanceof Enum<?> e && defaultValue.getDeclaringClass().isInstance(e)) {
                return defaultValue.getDeclaringClass().cast(e);
            }
            if (!(raw instanceof String name)) {
                return null;
            }
            for (T c : defaultValue.getDeclaringClass().getEnumConstants()) {
                if (c.name().equals(name.toUpperCase(Locale.ROOT))) {
                    return c;
                }
            }
            return null;
        }
    }

    /** A list value: not a list takes the default, elements failing the validator are dropped. */
    static class ListValue<T> extends ConfigValue<List<? extends T>> {
        private final Supplier<List<? extends T>> defaultSupplier;
        private final Predicate<Object> elementValidator;

        ListValue(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator,
                String comment) {
            super(path, null, comment);
            this.defaultSupplier = defaultSupplier;
            this.elementValidator = elementValidator;
        }

        @Override
        public List<? extends T> getDefault() {
            return defaultSupplier.get();
        }

        @Override
        Object correct(Object raw) {
            if (!(raw instanceof List<?> list)) {
                return new ArrayList<>(getDefault());
            }
            List<Object> kept = new ArrayList<>(list);
            kept.removeIf(e -> !elementValidator.test(e));
            return kept.size() == list.size() ? raw : kept;
        }

        @Override
        Object raw(List<? extends T> value) {
            return new ArrayList<>(value);
        }
    }
}

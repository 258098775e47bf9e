// Stand-in for net.neoforged.neoforge.common.ModConfigSpec: sections, keys, comments, defaults and ranges.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.fml.config.IConfigSpec;

public class ModConfigSpec implements IConfigSpec {
    private final Map<String, ConfigValue<?>> values;

    private ModConfigSpec(Map<String, ConfigValue<?>> values) {
        this.values = values;
    }

    /** Every value by its dotted path, in the order it was defined. */
    public Map<String, ConfigValue<?>> getValues() {
        return Collections.unmodifiableMap(values);
    }

    @Override
    public void load(Map<String, String> read) {
        read.forEach((path, text) -> {
            ConfigValue<?> value = values.get(path);
            if (value != null) {
                // A bad number makes Integer.parseInt throw and stops the load, where NeoForge
                // corrects a bad entry to its default.
                value.setFromText(text);
            }
        });
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final Map<String, ConfigValue<?>> values = new LinkedHashMap<>();
        private String[] comment = new String[0];
        private boolean worldRestart;

        public Builder comment(String... lines) {
            comment = lines;
            return this;
        }

        public Builder worldRestart() {
            worldRestart = true;
            return this;
        }

        public Builder push(String section) {
            path.add(section);
            // The pending comment is dropped here; NeoForge's push attaches it to the new section
            // instead.
            comment = new String[0];
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("pop() without a matching push()");
            }
            path.remove(path.size() - 1);
            return this;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(pathOf(key), defaultValue, comment, worldRestart));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(pathOf(key), defaultValue, min, max, comment, worldRestart));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Unclosed section " + String.join(".", path));
            }
            return new ModConfigSpec(new LinkedHashMap<>(values));
        }

        private String pathOf(String key) {
            List<String> full = new ArrayList<>(path);
            full.add(key);
            return String.join(".", full);
        }

        private <V extends ConfigValue<?>> V add(V value) {
            if (values.putIfAbsent(value.getPath(), value) != null) {
                throw new IllegalStateException("Duplicate config key " + value.getPath());
            }
            comment = new String[0];
            worldRestart = false;
            return value;
        }
    }

    public abstract static class ConfigValue<T> implements java.util.function.Supplier<T> {
        private final String path;
        private final T defaultValue;
        private final String[] comment;
        private final boolean worldRestart;
        private T value;

        ConfigValue(String path, T defaultValue, String[] comment, boolean worldRestart) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.comment = comment;
            this.worldRestart = worldRestart;
            this.value = defaultValue;
        }

        @Override
        public T get() {
            // Gives the default before any load, where NeoForge throws if the config is not loaded
            // yet.
            return value;
        }

        public T getDefault() {
            return defaultValue;
        }

        public String getPath() {
            return path;
        }

        public String[] getComment() {
            return comment.clone();
        }

        public boolean needsWorldRestart() {
            return worldRestart;
        }

        public void set(T newValue) {
            value = correct(newValue);
        }

        T correct(T newValue) {
            return newValue;
        }

        abstract void setFromText(String text);
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue, String[] comment, boolean worldRestart) {
            super(path, defaultValue, comment, worldRestart);
        }

        public boolean getAsBoolean() {
            return get();
        }

        @Override
        void setFromText(String text) {
            set(Boolean.parseBoolean(text.trim()));
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        private final int min;
        private final int max;

        IntValue(String path, int defaultValue, int min, int max, String[] comment, boolean worldRestart) {
            super(path, defaultValue, comment, worldRestart);
            this.min = min;
            this.max = max;
        }

        public int getAsInt() {
            return get();
        }

        /** A value out of range is corrected back to the default, as the game does. */
        @Override
        Integer correct(Integer newValue) {
            return newValue < min || newValue > max ? getDefault() : newValue;
        }

        @Override
        void setFromText(String text) {
            set(Integer.parseInt(text.trim()));
        }
    }
}

// Stand-in for the mod loader's ModConfigSpec: typed values with defaults and ranges, grouped in
// sections, loaded from a toml file; a missing or out-of-range value falls back to its default.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

public class ModConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
    }

    /**
     * Reads "[section]" headers and "key = value" lines; every value not found or not valid in the
     * file is reset to its default.
     */
    public void load(Path file) {
        Map<String, String> raw = new HashMap<>();
        if (Files.exists(file)) {
            String section = "";
            try {
                for (String line : Files.readAllLines(file)) {
                    line = line.strip();
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    if (line.startsWith("[")) {
                        section = line.replaceAll("[\\[\\]\"]", "").strip() + ".";
                    } else if (line.contains("=")) {
                        String[] kv = line.split("=", 2);
                        raw.put(section + kv[0].strip(), kv[1].replaceAll("#.*", "").strip());
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        for (ConfigValue<?> value : values) value.load(raw.get(value.path));
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private final Function<String, T> parser;
        private T value;

        ConfigValue(String path, T defaultValue, Function<String, T> parser) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.parser = parser;
            this.value = defaultValue;
        }

        void load(String raw) {
            T parsed = null;
            try {
                parsed = raw == null ? null : parser.apply(raw);
            } catch (RuntimeException ignored) {
                // Unreadable values fall back to the default.
            }
            value = parsed == null ? defaultValue : parsed;
        }

        /**
         * The mod loader's get throws an IllegalStateException when called before the config is
         * loaded, while this stub returns the default until then.
         */
        public T get() {
            return value;
        }

        public void set(T value) {
            this.value = value;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue, s -> s.equals("true") ? Boolean.TRUE : s.equals("false") ? Boolean.FALSE : null);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue, int min, int max) {
            super(path, defaultValue, s -> {
                int v = Integer.parseInt(s);
                // Out of range gives the default here, while the mod loader clamps the value to
                // the nearer bound instead. For example, 150 in 0..100 reads 100 there but the
                // default here.
                return v < min || v > max ? null : v;
            });
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue, double min, double max) {
            super(path, defaultValue, s -> {
                // Same range handling as the int case, with the same difference from the mod
                // loader.
                double v = Double.parseDouble(s);
                return v < min || v > max ? null : v;
            });
        }
    }

    public static class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final List<String> sections = new ArrayList<>();

        public Builder push(String section) {
            sections.add(section);
            return this;
        }

        public Builder pop() {
            sections.removeLast();
            return this;
        }

        /**
         * Comments are only written into config files, which this stand-in does not write.
         */
        public Builder comment(String comment) {
            return this;
        }

        private String path(String key) {
            return sections.isEmpty() ? key : String.join(".", sections) + "." + key;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        public BooleanValue define(String key, boolean defaultValue) {
            return add(new BooleanValue(path(key), defaultValue));
        }

        public IntValue defineInRange(String key, int defaultValue, int min, int max) {
            return add(new IntValue(path(key), defaultValue, min, max));
        }

        public DoubleValue defineInRange(String key, double defaultValue, double min, double max) {
            return add(new DoubleValue(path(key), defaultValue, min, max));
        }

        public ModConfigSpec build() {
            return new ModConfigSpec(List.copyOf(values));
        }
    }
}

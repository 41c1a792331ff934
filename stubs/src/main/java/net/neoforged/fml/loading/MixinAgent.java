// Stand-in for the mod loader's mixin launch: a java agent that applies the mods' Mixin configs as classes load.
package net.neoforged.fml.loading;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.FabricUtil;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.MixinEnvironment.Phase;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.Config;

/**
 * Start the JVM with {@code -javaagent:<stubs jar>}: the {@code config} of each {@code [[mixins]]} table of
 * every {@code META-INF/neoforge.mods.toml} on the class path is applied to the classes the system class
 * loader loads. A mixin that fails to apply prints Mixin's message and halts the JVM with status 1.
 */
public final class MixinAgent {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern VALUE = Pattern.compile("^(\\w+)\\s*=\\s*[\"']([^\"']*)[\"']");
    private static final String[] SKIPPED = {
        "java/", "javax/", "jdk/", "sun/", "com/sun/", "org/spongepowered/", "org/objectweb/asm/",
        "com/llamalad7/mixinextras/", "net/neoforged/fml/loading/MixinAgent"
    };
    private static final ClassLoader APP = ClassLoader.getSystemClassLoader();
    private static final ThreadLocal<Boolean> BUSY = ThreadLocal.withInitial(() -> false);
    private static final Set<String> MIXED = ConcurrentHashMap.newKeySet();

    private static volatile boolean active;
    private static volatile List<Config> configs = List.of();

    private MixinAgent() {
    }

    public static void premain(String args, Instrumentation instrumentation) {
        PrintStream out = System.out;
        System.setOut(System.err); // Mixin's start-up log to stderr: a test runner's fork talks on stdout
        try {
            if (System.getProperty("mixin.debug.strict.targets") == null) {
                System.setProperty("mixin.debug.strict.targets", "true"); // a missing @Mixin target is an error, not a warning
            }
            MixinBootstrap.init();
            Map<String, String> found = findConfigs();
            List<Config> added = new ArrayList<>();
            for (Map.Entry<String, String> entry : found.entrySet()) {
                String name = entry.getKey();
                Mixins.addConfiguration(name);
                Config config = Mixins.getConfigs().stream().filter(c -> c.getName().equals(name)).findFirst()
                        .orElseThrow(() -> new IllegalStateException("mixin config " + name + " of mod "
                                + entry.getValue() + " could not be read from the class path"));
                config.getConfig().decorate(FabricUtil.KEY_MOD_ID, entry.getValue());
                added.add(config);
            }
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, Phase.INIT);
            gotoPhase.invoke(null, Phase.DEFAULT);
            MixinExtrasBootstrap.init();
            configs = List.copyOf(added);
            instrumentation.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String className, Class<?> redefined,
                        ProtectionDomain domain, byte[] bytes) {
                    return MixinAgent.transform(loader, className, redefined, bytes);
                }
            });
            active = true;
        } catch (Throwable t) {
            fail("the mixin agent could not start", t);
        } finally {
            System.setOut(out);
        }
    }

    /** Whether the JVM was started with this agent. */
    public static boolean isActive() {
        return active;
    }

    /** The names of the mixin configs the agent loaded, in class path order. */
    public static List<String> configs() {
        return configs.stream().map(Config::getName).toList();
    }

    /**
     * Loads (without initialising) every target class of the loaded configs, runs Mixin's own audit and
     * checks that Mixin changed each target. A mixin that fails to apply halts the JVM, as at any load.
     *
     * @throws IllegalStateException if the agent is not active, or a target did not get its mixins
     *         (e.g. it was loaded before the agent, by another class loader, or does not exist)
     */
    public static void audit() {
        if (!active) {
            throw new IllegalStateException("the mixin agent is not active: start the JVM with -javaagent:<stubs jar>");
        }
        List<String> problems = new ArrayList<>();
        for (Config config : configs) {
            if (!config.isVisited()) {
                problems.add(config.getName() + ": Mixin never selected this config");
            }
            for (String target : config.getConfig().getTargets()) {
                try {
                    Class.forName(target, false, APP);
                } catch (ClassNotFoundException | LinkageError e) {
                    problems.add(config.getName() + ": target " + target + " could not be loaded: " + e);
                }
            }
        }
        MixinEnvironment.getCurrentEnvironment().audit();
        for (Config config : configs) {
            for (String target : config.getConfig().getTargets()) {
                if (!MIXED.contains(target)) {
                    problems.add(config.getName() + ": mixins were not applied to " + target);
                }
            }
        }
        if (!problems.isEmpty()) {
            throw new IllegalStateException("mixin audit failed:\n  " + String.join("\n  ", problems));
        }
    }

    /** Mixin config name to mod id, from the [[mixins]] and [[mods]] tables of each mods.toml. */
    private static Map<String, String> findConfigs() throws IOException {
        Map<String, String> found = new LinkedHashMap<>();
        Enumeration<URL> tomls = APP.getResources(MODS_TOML);
        while (tomls.hasMoreElements()) {
            List<String> names = new ArrayList<>();
            String modId = "(unknown)";
            String table = "";
            try (BufferedReader reader = new BufferedReader(
                    new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8))) {
                for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                    line = line.strip();
                    // Lines are matched one at a time, so only single-line quoted key = value
                    // pairs count; the loader's TOML parser also reads other valid forms, such as
                    // multi-line strings or inline tables.
                    Matcher value = VALUE.matcher(line);
                    if (line.startsWith("[")) {
                        table = line.replace(" ", "");
                    } else if (!value.find()) {
                        continue;
                    } else if (table.equals("[[mixins]]") && value.group(1).equals("config")) {
                        names.add(value.group(2));
                    } else if (table.equals("[[mods]]") && value.group(1).equals("modId") && modId.equals("(unknown)")) {
                        modId = value.group(2);
                    }
                }
            }
            for (String name : names) {
                found.putIfAbsent(name, modId);
            }
        }
        return found;
    }

    private static byte[] transform(ClassLoader loader, String className, Class<?> redefined, byte[] bytes) {
        if (loader != APP || className == null || redefined != null) {
            return null;
        }
        for (String prefix : SKIPPED) {
            if (className.startsWith(prefix)) {
                return null;
            }
        }
        String name = className.replace('/', '.');
        if (BUSY.get()) {
            // loaded while Mixin works on another class: left as it is (audit() reports it if it is a target)
            MixinAgentService.loadedClasses.add(name);
            return null;
        }
        BUSY.set(true);
        try {
            byte[] result = MixinAgentService.transformer.transformClassBytes(name, name, bytes);
            MixinAgentService.loadedClasses.add(name);
            if (result == null || result == bytes) {
                return null;
            }
            MIXED.add(name);
            return result;
        } catch (Throwable t) {
            fail("Mixin failed on loading " + name, t);
            return null;
        } finally {
            BUSY.set(false);
        }
    }

    /**
     * The JVM drops a ClassFileTransformer's exception, so say what Mixin said and stop the JVM. Written
     * straight to the process's stderr: a test runner's System.err may not be flushed before the halt.
     */
    private static void fail(String what, Throwable t) {
        Throwable root = t;
        while (root.getCause() != null && root.getCause() != root) {
            root = root.getCause();
        }
        System.out.flush();
        System.err.flush();
        PrintStream err = new PrintStream(new FileOutputStream(FileDescriptor.err), true, StandardCharsets.UTF_8);
        err.println("[MixinAgent] " + what + ": " + root);
        t.printStackTrace(err);
        err.println("[MixinAgent] stopping the JVM with status 1");
        err.flush();
        Runtime.getRuntime().halt(1);
    }
}

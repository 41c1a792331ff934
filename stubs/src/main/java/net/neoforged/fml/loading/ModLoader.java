// Stand-in for the mod loader: finds each mod by its META-INF/neoforge.mods.toml, constructs its
// @Mod class, registers its @EventBusSubscriber classes for the running side, loads its configs
// and posts the registration events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Loads mods from the class path once per JVM: each mods.toml root is scanned for annotated
 * classes without loading them, subscribers go on the game bus, mods are built, then configs load
 * and only three registration events are posted to each mod bus.
 */
public class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static List<ModContainer> mods;
    /**
     * What the registration events registered, by registry and name.
     */
    public static final Map<ResourceLocation, Map<ResourceLocation, Object>> REGISTRIES = new HashMap<>();

    /**
     * Loads every mod once for the side; configs come from the folder's toml files.
     */
    public static synchronized List<ModContainer> load(Dist dist, Path configDir) {
        // Later calls return the first result, even when they name another side or config folder.
        if (mods != null) return mods;
        FMLEnvironment.dist = dist;
        List<ModContainer> loaded = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources(MODS_TOML))) {
                loaded.addAll(loadRoot(url, dist));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (ModContainer mod : loaded) {
            for (ModConfig config : mod.getConfigs()) config.spec().load(configDir.resolve(config.fileName()));
        }
        for (ModContainer mod : loaded) {
            // Only the menu registry gets a RegisterEvent here, with the map kept in REGISTRIES
            // under the menu registry's location.
            mod.getEventBus().post(new RegisterEvent(Registries.MENU,
                    REGISTRIES.computeIfAbsent(Registries.MENU.location(), k -> new HashMap<>())));
            mod.getEventBus().post(new RegisterPayloadHandlersEvent());
            if (dist == Dist.CLIENT) mod.getEventBus().post(new RegisterMenuScreensEvent());
        }
        mods = loaded;
        return mods;
    }

    private static List<ModContainer> loadRoot(URL modsToml, Dist dist) throws IOException {
        String toml;
        try (InputStream in = modsToml.openStream()) {
            toml = new String(in.readAllBytes());
        }
        List<String> modIds = new ArrayList<>();
        // The mod ids of the [[mods]] tables; dependency tables come after them.
        Matcher m = MOD_ID.matcher(toml.split("\\[\\[dependencies")[0]);
        while (m.find()) modIds.add(m.group(1));

        List<String[]> found = new ArrayList<>();
        // Turns the toml's URL into its root: jar:file:/m.jar!/META-INF/neoforge.mods.toml becomes
        // jar:file:/m.jar!/, and file:/out/META-INF/neoforge.mods.toml becomes file:/out/.
        URI uri = URI.create(modsToml.toString().replace("!/" + MODS_TOML, "!/").replace(MODS_TOML, ""));
        if (uri.getScheme().equals("jar")) {
            try (FileSystem fs = FileSystems.newFileSystem(uri, Map.of())) {
                scan(fs.getPath("/"), found);
            }
        } else {
            scan(Path.of(uri), found);
        }

        List<ModContainer> containers = new ArrayList<>();
        Map<String, ModContainer> byId = new HashMap<>();
        for (String[] annotated : found) {
            if (annotated[1].equals(MOD) && modIds.contains(annotated[2])) {
                ModContainer container = new ModContainer(annotated[2], BusBuilder.builder().markerType(IModBusEvent.class).build());
                byId.put(annotated[2], container);
                containers.add(container);
            }
        }
        for (String[] annotated : found) {
            // Sides are matched as substrings of the names scan collected, so an annotation with
            // no value array matches both; a subscriber whose modid is empty or names no mod of
            // this root is skipped.
            if (annotated[1].equals(SUBSCRIBER) && annotated[3].contains(dist.name()) && byId.containsKey(annotated[2])) {
                subscribe(load(annotated[0]));
            }
        }
        for (String[] annotated : found) {
            if (annotated[1].equals(MOD) && byId.containsKey(annotated[2])) construct(load(annotated[0]), byId.get(annotated[2]));
        }
        return containers;
    }

    /**
     * Collects {class name, annotation, mod id, sides} for each @Mod and @EventBusSubscriber class,
     * read from the class files without loading them.
     */
    private static void scan(Path root, List<String[]> found) throws IOException {
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                new ClassReader(Files.readAllBytes(file)).accept(new ClassVisitor(Opcodes.ASM9) {
                    private String name;

                    @Override
                    public void visit(int version, int access, String name, String sig, String superName, String[] interfaces) {
                        this.name = name.replace('/', '.');
                    }

                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) return null;
                        String[] entry = {name, descriptor, "", "CLIENT DEDICATED_SERVER"};
                        found.add(entry);
                        return new AnnotationVisitor(Opcodes.ASM9) {
                            @Override
                            public void visit(String key, Object value) {
                                // value belongs to @Mod and modid to @EventBusSubscriber; both
                                // fill the same mod id slot.
                                if (key.equals("value") || key.equals("modid")) entry[2] = (String) value;
                            }

                            @Override
                            public AnnotationVisitor visitArray(String key) {
                                entry[3] = "";
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visitEnum(String n, String desc, String value) {
                                        entry[3] += value + " ";
                                    }
                                };
                            }
                        };
                    }
                }, ClassReader.SKIP_CODE);
            }
        }
    }

    private static Class<?> load(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Each static @SubscribeEvent method goes on the game bus, which refuses mod bus events.
     */
    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> subscriber) {
        for (Method method : subscriber.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) continue;
            Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
            method.setAccessible(true);
            NeoForge.EVENT_BUS.addListener(annotation.priority(), annotation.receiveCanceled(), type, event -> {
                try {
                    method.invoke(null, event);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException r ? r : new IllegalStateException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    /**
     * Calls the mod's constructor that takes the most of (mod bus, container, side).
     */
    private static void construct(Class<?> modClass, ModContainer container) {
        try {
            for (Constructor<?> c : modClass.getConstructors()) {
                List<Object> args = new ArrayList<>();
                for (Class<?> p : c.getParameterTypes()) {
                    if (p == IEventBus.class) args.add(container.getEventBus());
                    else if (p == ModContainer.class) args.add(container);
                    else if (p == Dist.class) args.add(FMLEnvironment.dist);
                }
                // A constructor qualifies only if each of its parameters is one of the three
                // types.
                if (args.size() == c.getParameterCount()) {
                    c.newInstance(args.toArray());
                    return;
                }
            }
            throw new IllegalStateException("No usable constructor in " + modClass);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Failed to construct mod " + container.getModId(), e);
        }
    }
}

// Stand-in for NeoForge's mod loader: reads the mods.toml, constructs the @Mod class, routes listeners, fires the start-up events.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventBus;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.event.entity.RegisterSpawnPlacementsEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    /** Vanilla holders whose static content must be registered before the mod's registration runs. */
    private static final String[] VANILLA = {
            "net.minecraft.world.level.block.Blocks", "net.minecraft.world.level.material.Fluids",
            "net.minecraft.world.item.Items", "net.minecraft.world.effect.MobEffects",
            "net.minecraft.sounds.SoundEvents", "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.EntityType", "net.minecraft.world.level.biome.Biomes",
            "net.minecraft.world.damagesource.DamageTypes"};
    private static ModLoader loaded;

    private final IEventBus modBus = new EventBus();
    private final ModContainer container;
    private final List<Class<?>> clientSubscribers = new ArrayList<>();
    private boolean clientStarted;

    private ModLoader(String modId) {
        container = new ModContainer(modId);
    }

    /** Loads the mod once per JVM (the registries are static, as in the game). */
    public static synchronized ModLoader load() {
        if (loaded == null) {
            loaded = new ModLoader(readModsToml("modId"));
            loaded.start();
        }
        return loaded;
    }

    public IEventBus modBus() {
        return modBus;
    }

    public ModContainer container() {
        return container;
    }

    static String readModsToml(String key) {
        String toml = readResource(MODS_TOML);
        // A regex stands in for the TOML parser: it takes the first line anywhere in the file that
        // sets this key to a double-quoted string, whatever table it is in, so a file with two
        // mods yields only the first, whereas NeoForge parses the file as TOML.
        Matcher matcher = Pattern.compile("(?m)^\\s*" + key + "\\s*=\\s*\"([^\"]*)\"").matcher(toml);
        if (!matcher.find()) {
            throw new IllegalStateException(MODS_TOML + " has no " + key);
        }
        return matcher.group(1);
    }

    private static String readResource(String path) {
        try (InputStream in = ModLoader.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Missing " + path);
            }
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void start() {
        ClassLoader classLoader = ModLoader.class.getClassLoader();
        for (String vanilla : VANILLA) {
            try {
                Class.forName(vanilla, true, classLoader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        Class<?> modClass = null;
        // Annotated classes are found by searching each class file's bytes for the annotation
        // descriptors, not by the loader's annotation scan; a class that only mentions one is
        // loaded too, then skipped because both getAnnotation calls give null.
        for (String name : scanAnnotated("Lnet/neoforged/fml/common/EventBusSubscriber;", "Lnet/neoforged/fml/common/Mod;")) {
            Class<?> type = loadClass(name, classLoader);
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(container.getModId())) {
                modClass = type;
            }
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && subscriber.modid().equals(container.getModId())) {
                if (Arrays.asList(subscriber.value()).contains(Dist.DEDICATED_SERVER)) {
                    subscribe(type);
                } else {
                    clientSubscribers.add(type);
                }
            }
        }
        if (modClass == null) {
            throw new IllegalStateException("No @Mod(\"" + container.getModId() + "\") class found");
        }
        try {
            modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct " + modClass, e.getCause() != null ? e.getCause() : e);
        }
        // Start-up posts only these mod-bus events, in this order, with one RegisterEvent per
        // built-in registry; FMLCommonSetupEvent, which NeoForge fires during loading, is not
        // posted here.
        for (Registry<?> registry : BuiltInRegistries.all()) {
            modBus.post(new RegisterEvent(registry));
        }
        modBus.post(new EntityAttributeCreationEvent());
        modBus.post(new RegisterSpawnPlacementsEvent());
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(readConfigFile(Paths.get("config", config.getFileName())));
        }
    }

    /** The folder that holds the mod's classes and data (the one with the mods.toml). */
    static Path classRoot() {
        try {
            return Paths.get(ModLoader.class.getClassLoader().getResource(MODS_TOML).toURI()).getParent().getParent();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers the Dist.CLIENT subscribers once a client starts. */
    public synchronized void startClient() {
        if (!clientStarted) {
            clientStarted = true;
            clientSubscribers.forEach(this::subscribe);
        }
    }

    /** Each static @SubscribeEvent method goes to the mod bus for a mod-bus event, else to the game bus. */
    private void subscribe(Class<?> type) {
        for (Method method : type.getDeclaredMethods()) {
            SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
            if (annotation == null || !Modifier.isStatic(method.getModifiers())) {
                continue;
            }
            IEventBus bus = IModBusEvent.class.isAssignableFrom(method.getParameterTypes()[0]) ? modBus : NeoForge.EVENT_BUS;
            ((EventBus) bus).addMethod(method, null, annotation);
        }
    }

    private static Class<?> loadClass(String name, ClassLoader classLoader) {
        try {
            return Class.forName(name, false, classLoader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Class names, under the mods.toml's class root, whose bytes name one of the annotations. */
    private static List<String> scanAnnotated(String... descriptors) {
        List<String> found = new ArrayList<>();
        try {
            Path root = classRoot();
            try (Stream<Path> files = Files.walk(root)) {
                for (Path file : (Iterable<Path>) files.filter(path -> path.toString().endsWith(".class"))::iterator) {
                    String bytes = new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1);
                    if (Arrays.stream(descriptors).anyMatch(bytes::contains)) {
                        String relative = root.relativize(file).toString();
                        found.add(relative.substring(0, relative.length() - ".class".length()).replace('/', '.').replace('\\', '.'));
                    }
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot scan the mod's classes", e);
        }
        found.sort(null);
        return found;
    }

    /** A plain TOML reader: [section.sub] headers and key = value lines, as dotted paths. */
    static Map<String, String> readConfigFile(Path file) {
        Map<String, String> values = new HashMap<>();
        // A missing config file gives an empty map and no file is written, whereas NeoForge
        // creates the file with the spec's defaults.
        if (!Files.exists(file)) {
            return values;
        }
        try {
            String section = "";
            for (String raw : Files.readAllLines(file)) {
                String line = raw.replaceAll("#.*$", "").trim();
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1).trim() + ".";
                } else if (line.contains("=")) {
                    int eq = line.indexOf('=');
                    values.put(section + line.substring(0, eq).trim(), line.substring(eq + 1).trim().replace("\"", ""));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
        return values;
    }
}

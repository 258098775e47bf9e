// Stand-in for the game's mixin launcher: runs a main class in a class loader that applies the mod's mixins.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

/** {@code java standin.Launch <main class> [args]}; a test runs a class through {@code Class.forName(name, true, Launch.loader())}. */
public final class Launch {
    /** Loaded by the parent: the JDK, the libraries, and this launcher with its Mixin service. */
    private static final String[] PARENT_FIRST = {"java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.", "org.slf4j.", "com.google.", "org.junit.",
            "org.opentest4j.", "org.apiguardian.", "standin.Launch"};
    private static TransformingLoader loader;

    private Launch() {
    }

    public static void main(String[] args) throws Throwable {
        ClassLoader classLoader = loader();
        Thread.currentThread().setContextClassLoader(classLoader);
        Class<?> main = Class.forName(args[0], true, classLoader);
        try {
            main.getMethod("main", String[].class).invoke(null, (Object) Arrays.copyOfRange(args, 1, args.length));
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The class loader with the mixins applied; the first call starts the Mixin library. */
    public static synchronized ClassLoader loader() {
        if (loader == null) {
            loader = new TransformingLoader(Launch.class.getClassLoader());
            MixinBootstrap.init();
            Mixins.addConfiguration(ModLoader.readModsToml("config"));
            LaunchService service = (LaunchService) MixinService.getService();
            service.gotoDefaultPhase();
            loader.transformer = service.createTransformer();
        }
        return loader;
    }

    /** The bytes of a class file on the launcher's class path, or null. */
    static byte[] classBytes(String name) {
        try (InputStream in = Launch.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    private static final class TransformingLoader extends ClassLoader {
        private IMixinTransformer transformer;

        TransformingLoader(ClassLoader parent) {
            super("standin-mixin", parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            for (String prefix : PARENT_FIRST) {
                if (name.startsWith(prefix)) {
                    return super.loadClass(name, resolve);
                }
            }
            synchronized (getClassLoadingLock(name)) {
                Class<?> type = findLoadedClass(name);
                if (type == null) {
                    byte[] bytes = classBytes(name);
                    if (bytes == null) {
                        return super.loadClass(name, resolve);
                    }
                    if (transformer != null) {
                        bytes = transformer.transformClassBytes(name, name, bytes);
                    }
                    type = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) {
                    resolveClass(type);
                }
                return type;
            }
        }
    }
}

// Stand-in for NeoForge's mod loader (not the real FML): finds the mods on the class path, constructs them, reads configs.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import net.minecraft.locale.Language;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.registries.GameData;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Every META-INF/neoforge.mods.toml on the class path names mods ({@code [[mods]] modId}); the class-path root holding
 * it (folder or jar) is read with ASM for {@code @Mod} and {@code @EventBusSubscriber} classes, so classes for another
 * side are never loaded. Per mod: a container with its own bus; the {@code @Mod} class, when its dist matches, is
 * constructed with the arguments its constructor asks for (IEventBus, ModContainer, Dist); then its subscribers are
 * registered on the game bus or its mod bus. Last, the configs the mods registered are read.
 */
public final class FMLLoader {
    private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
    private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";
    private static final List<String> BOTH_SIDES = List.of("CLIENT", "DEDICATED_SERVER");

    /** A class carrying one of the two annotations, with the annotation's values as read from the class file. */
    private record Annotated(String className, String annotation, Map<String, Object> values) {}

    /** A mod named in a mods.toml, with what was found in its class-path root. */
    private record Found(ModContainer container, boolean firstInFile, List<Annotated> classes) {}

    private FMLLoader() {}

    /** Loads every mod on the class path but those in {@code without}; configs are read from {@code FMLPaths.CONFIGDIR}. */
    public static List<ModContainer> loadMods(Dist dist, Collection<String> without) throws IOException {
        FMLEnvironment.dist = dist;
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        List<Found> found = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources("META-INF/neoforge.mods.toml"))) {
            List<Annotated> classes = null;
            boolean first = true;
            for (String modId : modIds(url)) {
                if (!without.contains(modId)) {
                    classes = classes != null ? classes : scan(url);
                    found.add(new Found(new ModContainer(modId, BusBuilder.builder().build()), first, classes));
                }
                first = false;
            }
        }
        ModList.of(found.stream().map(f -> f.container().getModId()).toList());
        for (Found f : found) {
            construct(f, dist, loader);
        }
        for (Found f : found) {
            for (ModConfig config : f.container().getConfigs()) {
                config.load(FMLPaths.CONFIGDIR.get());
                f.container().getEventBus().post(new ModConfigEvent.Loading(config));
            }
        }
        List<ModContainer> mods = found.stream().map(Found::container).toList();
        Language.load(mods.stream().map(ModContainer::getModId).toList());
        GameData.postRegisterEvents(mods);
        NetworkRegistry.setup(mods);
        return mods;
    }

    private static void construct(Found f, Dist dist, ClassLoader loader) {
        ModContainer container = f.container();
        String modId = container.getModId();
        try {
            for (Annotated a : f.classes()) {
                if (a.annotation().equals(MOD) && modId.equals(a.values().get("value")) && sides(a, "dist").contains(dist.name())) {
                    Constructor<?> ctor = Class.forName(a.className(), true, loader).getConstructors()[0];
                    Object[] args = new Object[ctor.getParameterCount()];
                    for (int i = 0; i < args.length; i++) {
                        Class<?> type = ctor.getParameterTypes()[i];
                        args[i] = type == IEventBus.class ? container.getEventBus() : type == ModContainer.class ? container
                                : type == Dist.class ? dist : null;
                        if (args[i] == null) {
                            throw new IllegalStateException("@Mod " + a.className() + " asks for a " + type.getName());
                        }
                    }
                    ctor.newInstance(args);
                }
            }
            for (Annotated a : f.classes()) {
                Object owner = a.values().getOrDefault("modid", "");
                boolean mine = owner.equals(modId) || owner.equals("") && f.firstInFile();
                if (a.annotation().equals(SUBSCRIBER) && mine && sides(a, "value").contains(dist.name())) {
                    IEventBus bus = "MOD".equals(a.values().get("bus")) ? container.getEventBus() : NeoForge.EVENT_BUS;
                    bus.register(Class.forName(a.className(), true, loader));
                }
            }
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct", e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + modId + " failed to load", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static List<String> sides(Annotated a, String key) {
        return (List<String>) a.values().getOrDefault(key, BOTH_SIDES);
    }

    private static List<String> modIds(URL modsToml) throws IOException {
        try (Reader reader = new InputStreamReader(modsToml.openStream(), StandardCharsets.UTF_8)) {
            List<Config> mods = TomlFormat.instance().createParser().parse(reader).get("mods");
            return mods == null ? List.of() : mods.stream().map(m -> m.<String>get("modId")).toList();
        }
    }

    /** Reads the annotations of every class in the class-path root (folder or jar) that holds {@code modsToml}. */
    private static List<Annotated> scan(URL modsToml) throws IOException {
        List<Annotated> found = new ArrayList<>();
        String url = modsToml.toString();
        try (FileSystem jar = url.startsWith("jar:") ? FileSystems.newFileSystem(
                Path.of(URI.create(url.substring(4, url.indexOf("!/"))))) : null;
             Stream<Path> files = Files.walk(jar != null ? jar.getPath("/") : Path.of(modsToml.toURI()).getParent().getParent())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                String name = file.toString();
                if (name.endsWith(".class") && !name.endsWith("module-info.class") && !name.contains("META-INF")) {
                    new ClassReader(Files.readAllBytes(file)).accept(new AnnotationReader(found),
                            ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
                }
            }
        } catch (URISyntaxException e) {
            throw new IOException(e);
        }
        return found;
    }

    /** Collects {@code @Mod}/{@code @EventBusSubscriber} values: strings, enums by name, enum arrays as lists of names. */
    private static final class AnnotationReader extends ClassVisitor {
        private final List<Annotated> found;
        private String className;

        AnnotationReader(List<Annotated> found) {
            super(Opcodes.ASM9);
            this.found = found;
        }

        @Override
        public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
            className = name.replace('/', '.');
        }

        @Override
        public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
            if (!descriptor.equals(MOD) && !descriptor.equals(SUBSCRIBER)) {
                return null;
            }
            Map<String, Object> values = new HashMap<>();
            found.add(new Annotated(className, descriptor, values));
            return new AnnotationVisitor(Opcodes.ASM9) {
                @Override
                public void visit(String name, Object value) {
                    values.put(name, value);
                }

                @Override
                public void visitEnum(String name, String enumDescriptor, String value) {
                    values.put(name, value);
                }

                @Override
                public AnnotationVisitor visitArray(String name) {
                    List<String> list = new ArrayList<>();
                    values.put(name, list);
                    return new AnnotationVisitor(Opcodes.ASM9) {
                        @Override
                        public void visitEnum(String n, String enumDescriptor, String value) {
                            list.add(value);
                        }
                    };
                }
            };
        }
    }
}

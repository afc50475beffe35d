// Stand-in for FML's ModLoader (net.minecraftforge.fml.ModLoader): not the real class. It plays Forge's part for a host:
// finds the mods by their META-INF/mods.toml, constructs each @Mod class with a loading context, subscribes the
// @Mod.EventBusSubscriber classes of the running side, then fires registration, common setup and (client) setup.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.core.Registry;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.bus.BusGroup;
import net.minecraftforge.eventbus.api.bus.EventBus;
import net.minecraftforge.eventbus.api.listener.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.forgespi.language.IModFileInfo;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static String activeModId;

    private ModLoader() {
    }

    public static String activeModId() {
        return activeModId;
    }

    // Starts Forge's side of a game in gameDir, once per process as the real game does.
    public static void loadMods(Path gameDir, Dist dist) {
        FMLPaths.loadAbsolutePaths(gameDir);
        FMLEnvironment.dist = dist;
        try {
            Map<String, IModFileInfo> modFiles = new LinkedHashMap<>();
            Map<String, BusGroup> modBusGroups = new LinkedHashMap<>();
            List<Path> roots = new ArrayList<>();
            ClassLoader loader = ModLoader.class.getClassLoader();
            for (URL url : Collections.list(loader.getResources("META-INF/mods.toml"))) {
                // Works only when mods.toml sits in a folder on disk, where FML loads mods from
                // jar files.
                Path root = Path.of(url.toURI()).getParent().getParent();
                roots.add(root);
                Matcher matcher = MOD_ID.matcher(Files.readString(root.resolve("META-INF/mods.toml")));
                while (matcher.find()) {
                    modFiles.put(matcher.group(1), () -> parts -> root.resolve(String.join("/", parts)));
                    modBusGroups.put(matcher.group(1), new BusGroup());
                }
            }
            ModList.set(new ModList(modFiles));

            for (Class<?> type : annotatedClasses(roots, loader)) {
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null) {
                    activeModId = mod.value();
                    FMLJavaModLoadingContext context = new FMLJavaModLoadingContext(modBusGroups.get(mod.value()));
                    // Only a public constructor taking the loading context is tried, where Forge
                    // also accepts a no-argument constructor.
                    call(() -> type.getConstructor(FMLJavaModLoadingContext.class).newInstance(context));
                }
                Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
                if (subscriber != null && Arrays.asList(subscriber.value()).contains(dist)) {
                    // An empty modid finds no bus group here, where FML falls back to the mod that
                    // owns the class.
                    subscribe(type, subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBusGroups.get(subscriber.modid()) : BusGroup.DEFAULT);
                }
            }

            for (Map.Entry<String, BusGroup> entry : modBusGroups.entrySet()) {
                activeModId = entry.getKey();
                for (Registry<?> registry : ForgeRegistries.ORDER) {
                    RegisterEvent.getBus(entry.getValue()).post(new RegisterEvent(registry));
                }
            }
            for (Map.Entry<String, BusGroup> entry : modBusGroups.entrySet()) {
                activeModId = entry.getKey();
                FMLCommonSetupEvent.getBus(entry.getValue()).post(new FMLCommonSetupEvent());
                // A dedicated server gets no setup event, unlike Forge, which posts
                // FMLDedicatedServerSetupEvent there.
                if (dist == Dist.CLIENT) {
                    EventBus.create(entry.getValue(), FMLClientSetupEvent.class).post(new FMLClientSetupEvent());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } catch (ClassNotFoundException | URISyntaxException exception) {
            throw new IllegalStateException(exception);
        } finally {
            activeModId = null;
        }
    }

    // Like FML's scan: only classes whose bytes name an FML @Mod annotation are loaded and looked at.
    private static List<Class<?>> annotatedClasses(List<Path> roots, ClassLoader loader) throws IOException, ClassNotFoundException {
        List<Class<?>> classes = new ArrayList<>();
        for (Path root : roots) {
            List<Path> files;
            try (Stream<Path> stream = Files.walk(root)) {
                files = stream.filter(path -> path.toString().endsWith(".class")).sorted().toList();
            }
            for (Path file : files) {
                if (new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).contains("Lnet/minecraftforge/fml/common/Mod")) {
                    String name = root.relativize(file).toString().replace('\\', '/').replace('/', '.');
                    classes.add(Class.forName(name.substring(0, name.length() - ".class".length()), false, loader));
                }
            }
        }
        return classes;
    }

    @SuppressWarnings("unchecked")
    private static void subscribe(Class<?> type, BusGroup busGroup) {
        for (Method method : type.getDeclaredMethods()) {
            if (method.isAnnotationPresent(SubscribeEvent.class) && Modifier.isStatic(method.getModifiers())) {
                method.setAccessible(true);
                EventBus.create(busGroup, (Class<Object>) method.getParameterTypes()[0])
                        .addListener(event -> call(() -> method.invoke(null, event)));
            }
        }
    }

    private interface Call {
        void run() throws ReflectiveOperationException;
    }

    /**
     * The first failure is thrown at once, where FML gathers mod loading errors and reports them
     * together.
     */
    private static void call(Call call) {
        try {
            call.run();
        } catch (InvocationTargetException exception) {
            if (exception.getCause() instanceof RuntimeException runtime) {
                throw runtime;
            }
            if (exception.getCause() instanceof Error error) {
                throw error;
            }
            throw new IllegalStateException(exception.getCause());
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }
}

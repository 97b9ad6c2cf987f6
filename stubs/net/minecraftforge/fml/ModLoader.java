// Stand-in for FML's mod loader: finds the mods on the classpath and starts them as Forge would, once per JVM.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    private static boolean loaded;

    /** Loads every mod once; later calls do nothing. Server configs come from world/serverconfig under the working directory. */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        try {
            ClassLoader cl = ModLoader.class.getClassLoader();
            Enumeration<URL> tomls = cl.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                URL toml = tomls.nextElement();
                Config mods;
                try (Reader r = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
                    mods = new TomlParser().parse(r);
                }
                List<Class<?>> classes = classesBeside(toml, cl);
                for (Config mod : mods.<List<Config>>get("mods")) loadMod(mod.get("modId"), classes);
            }
        } catch (IOException | URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private static void loadMod(String modId, List<Class<?>> classes) throws IOException {
        IEventBus modBus = new EventBus();
        FMLJavaModLoadingContext.set(new FMLJavaModLoadingContext(modBus));
        ModLoadingContext.get().activeModId = modId;
        try {
            Class<?> main = classes.stream()
                .filter(c -> c.isAnnotationPresent(Mod.class) && c.getAnnotation(Mod.class).value().equals(modId))
                .findFirst().orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class"));
            main.getDeclaredConstructor().newInstance();
            for (Class<?> c : classes) {
                Mod.EventBusSubscriber sub = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (sub == null || !(sub.modid().isEmpty() || sub.modid().equals(modId))) continue;
                (sub.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(c);
            }
            // Only two registries get a RegisterEvent here, per mod right after its construction;
            // FML posts one for each registry once all mods are constructed.
            modBus.post(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
            modBus.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
            modBus.post(new EntityAttributeCreationEvent());
            // As on a dedicated server: SERVER configs load from the world, CLIENT ones not at all.
            for (ModConfig config : ModLoadingContext.getConfigs()) {
                // COMMON configs are never loaded here, though FML loads them from the config
                // folder at startup, and SERVER ones load during mod loading instead of when a
                // world starts.
                if (config.modId().equals(modId) && config.type() == ModConfig.Type.SERVER) {
                    config.spec().load(Path.of("world", "serverconfig", config.getFileName()));
                }
            }
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException r) throw r;
            throw new IllegalStateException("Could not construct mod " + modId, cause);
        } finally {
            FMLJavaModLoadingContext.set(null);
            ModLoadingContext.get().activeModId = null;
        }
    }

    /** The classes in the folder or jar that holds this mods.toml. */
    private static List<Class<?>> classesBeside(URL toml, ClassLoader cl)
            throws IOException, URISyntaxException, ClassNotFoundException {
        List<String> names = new ArrayList<>();
        if (toml.getProtocol().equals("jar")) {
            try (JarFile jar = ((JarURLConnection) toml.openConnection()).getJarFile()) {
                jar.stream().map(e -> e.getName()).filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        } else {
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                files.map(p -> root.relativize(p).toString().replace('\\', '/'))
                    .filter(n -> n.endsWith(".class")).forEach(names::add);
            }
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String n : names) {
            if (n.endsWith("module-info.class")) continue;
            classes.add(Class.forName(n.substring(0, n.length() - 6).replace('/', '.'), false, cl));
        }
        return classes;
    }
}

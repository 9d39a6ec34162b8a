package net.minecraftforge.fml.relauncher;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import net.blay09.mods.cookingforblockheads.api.CookingForBlockheadsAPI;
import net.minecraft.launchwrapper.IClassTransformer;
import net.minecraftforge.fml.common.Loader;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.common.event.FMLInitializationEvent;
import net.minecraftforge.fml.common.event.FMLServerStartingEvent;
import net.minecraftforge.fml.common.event.FMLServerStoppedEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;

/**
 * Stand-in for Forge's loading of one coremod jar, for the README's example. Given the mod jar,
 * a game folder and the ids of the mods to treat as present, it does Forge's part: creates the
 * plugin that the manifest's FMLCorePlugin names and hands it its data, passes the stand-in
 * classes of the present mods through the transformers it names, then creates the jar's @Mod
 * class and calls its handlers for mod start, server start and server stop.
 */
public final class ForgeStandIn {
    private static final Logger LOG = LogManager.getLogger("ForgeStandIn");
    /** The stand-in classes in stubs/ that each mod's patches target, by mod id. */
    private static final Map<String, List<String>> TARGETS = new HashMap<>();

    static {
        TARGETS.put("astralsorcery",
                Arrays.asList("hellfirepvp.astralsorcery.common.constellation.perk.PerkLevelManager"));
        TARGETS.put("cookingforblockheads",
                Arrays.asList("net.blay09.mods.cookingforblockheads.container.ContainerRecipeBook"));
        TARGETS.put("nutrition", Arrays.asList("ca.wescook.nutrition.events.EventEatFood"));
        TARGETS.put("scalingfeast", Arrays.asList("yeelp.scalingfeast.hud.ScalingFeastUpperSaturationBarDrawable"));
        TARGETS.put("vfp", Arrays.asList("org.jwaresoftware.mcmods.vfp.common.VfpPantryItem"));
    }

    private ForgeStandIn() {
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: ForgeStandIn <mod jar> <game folder> [mod id ...]");
            System.exit(2);
        }
        File jar = new File(args[0]);
        List<String> mods = Arrays.asList(args).subList(2, args.length);
        Loader.setLoadedMods(mods.toArray(new String[0]));
        LOG.info("Game folder {}; mods present: {}", new File(args[1]).getAbsolutePath(), mods);
        try (JarFile file = new JarFile(jar);
                URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()},
                        ForgeStandIn.class.getClassLoader())) {
            String pluginName = file.getManifest().getMainAttributes().getValue("FMLCorePlugin");
            IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) loader.loadClass(pluginName).newInstance();
            Map<String, Object> data = new HashMap<>();
            data.put("mcLocation", new File(args[1]));
            data.put("coremodLocation", jar);
            // Fixed to true here, as in a game run outside a development environment; in a
            // development environment Forge passes false.
            data.put("runtimeDeobfuscationEnabled", true);
            // Unlike Forge, this stub never asks the plugin for its setup class, mod container
            // class or access transformer, so none of them is used.
            plugin.injectData(data);
            LOG.info("Coremod plugin {} loaded", pluginName);

            List<IClassTransformer> transformers = new ArrayList<>();
            for (String name : plugin.getASMTransformerClass()) {
                transformers.add((IClassTransformer) loader.loadClass(name).newInstance());
            }
            for (String mod : mods) {
                for (String target : TARGETS.getOrDefault(mod, Collections.emptyList())) {
                    byte[] original = read(target);
                    byte[] bytes = original;
                    for (IClassTransformer transformer : transformers) {
                        bytes = transformer.transform(target, target, bytes);
                    }
                    LOG.info("{}: {}", target, Arrays.equals(original, bytes) ? "unchanged" : "transformed");
                }
            }

            Object mod = loader.loadClass(modClass(file)).newInstance();
            // Only these three lifecycle events are fired; Forge also fires pre-init, post-init
            // and other stages, which the mod's handlers never receive here.
            handle(mod, new FMLInitializationEvent());
            LOG.info("Cooking for Blockheads sort buttons: {}", CookingForBlockheadsAPI.getSortButtons());
            handle(mod, new FMLServerStartingEvent());
            handle(mod, new FMLServerStoppedEvent());
            LOG.info("Server stopped");
        }
    }

    private static byte[] read(String className) throws IOException {
        try (InputStream in = ForgeStandIn.class.getClassLoader()
                .getResourceAsStream(className.replace('.', '/') + ".class")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** Finds the class carrying @Mod, as Forge does, without loading the others. */
    private static String modClass(JarFile file) throws IOException {
        for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements();) {
            JarEntry entry = entries.nextElement();
            if (!entry.getName().endsWith(".class")) {
                continue;
            }
            ClassNode node = new ClassNode();
            try (InputStream in = file.getInputStream(entry)) {
                new ClassReader(in).accept(node, ClassReader.SKIP_CODE);
            }
            if (node.visibleAnnotations != null) {
                for (AnnotationNode annotation : node.visibleAnnotations) {
                    if (annotation.desc.equals("L" + Mod.class.getName().replace('.', '/') + ";")) {
                        return node.name.replace('/', '.');
                    }
                }
            }
        }
        throw new IllegalStateException("No @Mod class in " + file.getName());
    }

    private static void handle(Object mod, Object event) throws Exception {
        for (Method method : mod.getClass().getMethods()) {
            if (method.isAnnotationPresent(Mod.EventHandler.class)
                    && method.getParameterTypes()[0].isInstance(event)) {
                method.invoke(mod, event);
            }
        }
    }
}

package com.zalnevik.ecpatches.core;

import com.zalnevik.ecpatches.core.patches.AstralPerkLevelPatch;
import com.zalnevik.ecpatches.core.patches.CookingSortRefreshPatch;
import com.zalnevik.ecpatches.core.patches.NutritionLunchboxPatch;
import com.zalnevik.ecpatches.core.patches.ScalingFeastSaturationHudPatch;
import com.zalnevik.ecpatches.core.patches.VfpFoodPatch;
import com.zalnevik.ecpatches.core.patches.VfpFoodValuesPatch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.launchwrapper.IClassTransformer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;

/**
 * Offers each class that a patch names to its patches in turn. A patch that is off, does not
 * recognize the code, or fails leaves the bytes as they came to it; one log line per patch says
 * which happened.
 */
public final class EctClassTransformer implements IClassTransformer {
    private static final Logger LOG = LogManager.getLogger("EternalConfluenceTweaks");
    /** Set by the plugin: true in a development game, where Minecraft's methods have their development names. */
    static volatile boolean deobfuscated;

    /**
     * Patches keyed by the dotted class name they edit; several patches of one class run in the
     * order all() lists them.
     */
    private final Map<String, List<MethodPatch>> patches = new HashMap<>();

    public EctClassTransformer() {
        this(all());
    }

    /**
     * Package-private so the tests can supply their own patches in place of the full list.
     */
    EctClassTransformer(MethodPatch... patches) {
        for (MethodPatch patch : patches) {
            this.patches.computeIfAbsent(patch.className, name -> new ArrayList<>()).add(patch);
        }
    }

    private static MethodPatch[] all() {
        List<MethodPatch> all = new ArrayList<>(Arrays.asList(new CookingSortRefreshPatch(), new NutritionLunchboxPatch(),
                new ScalingFeastSaturationHudPatch(), new VfpFoodPatch(), new VfpFoodValuesPatch()));
        // AstralPerkLevelPatch supplies several patches of one class as an array, hence the
        // separate addAll.
        all.addAll(Arrays.asList(AstralPerkLevelPatch.create()));
        return all.toArray(new MethodPatch[0]);
    }

    @Override
    public byte[] transform(String name, String transformedName, byte[] basicClass) {
        List<MethodPatch> list = patches.get(transformedName);
        // Classes with no patches, and null bytes, go back as the very same array.
        if (list == null || basicClass == null) {
            return basicClass;
        }
        // Read at each patched class, so a settings load made after this transformer was built
        // still counts.
        PatchSettings settings = PatchSettings.current();
        // Each patch reads the previous patch's output, so patches of one class stack.
        byte[] bytes = basicClass;
        for (MethodPatch patch : list) {
            String target = transformedName + "." + patch.methodName;
            if (!patch.enabled(settings)) {
                LOG.info("{}: turned off by {}; left unchanged", target, patch.id.key);
                continue;
            }
            try {
                // No reader flags and no computed frames: the patches insert their own compressed frames.
                ClassNode owner = new ClassNode();
                new ClassReader(bytes).accept(owner, 0);
                MethodPatch.Result result = patch.apply(owner, deobfuscated);
                if (result == MethodPatch.Result.APPLIED) {
                    // COMPUTE_MAXS recomputes only stack and local sizes, keeping the patches'
                    // frames; COMPUTE_FRAMES may load classes to merge types.
                    ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
                    owner.accept(writer);
                    bytes = writer.toByteArray();
                    LOG.info("{}: patched", target);
                } else if (result == MethodPatch.Result.ALREADY_FIXED) {
                    LOG.info("{}: already fixed; left unchanged", target);
                } else {
                    LOG.warn("{}: not a supported release's code; left unchanged", target);
                }
            } catch (RuntimeException error) {
                LOG.error("{}: patch failed; left unchanged", target, error);
            }
        }
        // The same array as the input when nothing applied; the tests check this with assertSame.
        return bytes;
    }
}

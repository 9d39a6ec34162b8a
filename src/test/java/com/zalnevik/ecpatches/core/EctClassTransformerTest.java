/*
 * Tests EctClassTransformer on the target classes found on the test classpath. With the real patch
 * list, none of them matches a supported release, so the very same array comes back. A test patch
 * built from the class's own fingerprint edits the class once and afterwards reports it already
 * fixed. An edit that throws, an edit whose result has an unexpected fingerprint, and a turned-off
 * key each make the transformer return the original array.
 */
package com.zalnevik.ecpatches.core;

import static com.zalnevik.ecpatches.core.patches.EditedClasses.bytes;
import static com.zalnevik.ecpatches.core.patches.EditedClasses.method;
import static com.zalnevik.ecpatches.core.patches.EditedClasses.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.zalnevik.ecpatches.core.patches.AstralPerkLevelPatch;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.MethodNode;

class EctClassTransformerTest {
    private static final String BAR = "yeelp.scalingfeast.hud.ScalingFeastUpperSaturationBarDrawable";
    private static final String SHOULD_DRAW = "(Lnet/minecraft/entity/player/EntityPlayer;)Z";

    /**
     * Each test gets an empty folder of its own; loading settings from it writes the default file,
     * which turns every key on.
     */
    @TempDir
    Path game;

    /** Turns the bar's constant true into false; or fails, as told. */
    private static final class NeverDraw extends MethodPatch {
        private final boolean fail;

        NeverDraw(String original, String fixed, boolean fail) {
            super(PatchId.SCALING_FEAST_SATURATION_HUD, BAR, "shouldDraw", SHOULD_DRAW, original, fixed);
            this.fail = fail;
        }

        @Override
        protected void edit(MethodNode method, boolean deobfuscated) {
            if (fail) {
                throw new IllegalStateException("edit failed");
            }
            for (AbstractInsnNode insn : method.instructions.toArray()) {
                // Every ICONST_1 in the method becomes ICONST_0, so the edited method's
                // fingerprint differs from the original's only where such constants occur.
                if (insn.getOpcode() == Opcodes.ICONST_1) {
                    method.instructions.set(insn, new InsnNode(Opcodes.ICONST_0));
                }
            }
        }
    }

    /**
     * The original fingerprint is taken from the class as read, so this patch always recognizes
     * it; fixed is the fingerprint the caller expects the edited method to have.
     */
    private static NeverDraw patch(String fixed, boolean fail) {
        MethodNode method = method(read(BAR), "shouldDraw", SHOULD_DRAW);
        return new NeverDraw(MethodFingerprint.of(method), fixed, fail);
    }

    /**
     * Runs the same edit on a fresh copy of the method to learn the fingerprint that a correct
     * edit produces. The fixed value given to this throwaway patch is never read, because edit is
     * called directly instead of apply.
     */
    private static String fixedFingerprint() {
        MethodNode method = method(read(BAR), "shouldDraw", SHOULD_DRAW);
        patch("", false).edit(method, false);
        return MethodFingerprint.of(method);
    }

    @Test
    void standInTargetsAreNotSupportedReleasesAndComeBackUnchanged() {
        PatchSettings.load(game.toFile());
        EctClassTransformer transformer = new EctClassTransformer();
        for (String target : new String[] {AstralPerkLevelPatch.TARGET, BAR, "ca.wescook.nutrition.events.EventEatFood",
                "net.blay09.mods.cookingforblockheads.container.ContainerRecipeBook",
                "org.jwaresoftware.mcmods.vfp.common.VfpPantryItem"}) {
            byte[] original = bytes(target);
            // assertSame is used rather than an equality check because transform returns its input
            // array itself unless a patch reports APPLIED.
            assertSame(original, transformer.transform(target, target, original), target);
        }
    }

    @Test
    void aRecognizedMethodIsPatchedOnceThenLeftAsAlreadyFixed() {
        PatchSettings.load(game.toFile());
        EctClassTransformer transformer = new EctClassTransformer(patch(fixedFingerprint(), false));
        byte[] original = bytes(BAR);
        // Here apply finds the original fingerprint, edits the method and confirms the expected
        // fixed fingerprint, so new bytes are written.
        byte[] patched = transformer.transform(BAR, BAR, original);

        assertFalse(Arrays.equals(original, patched));
        ClassNode owner = new ClassNode();
        new ClassReader(patched).accept(owner, 0);
        assertEquals(fixedFingerprint(), MethodFingerprint.of(method(owner, "shouldDraw", SHOULD_DRAW)));
        // On the second pass the method already has the fixed fingerprint, so apply reports
        // ALREADY_FIXED and the transformer returns the array it was given.
        assertSame(patched, transformer.transform(BAR, BAR, patched));
    }

    @Test
    void aFailedOrUnexpectedEditAndATurnedOffPatchKeepTheOriginalBytes() throws Exception {
        PatchSettings.load(game.toFile());
        byte[] original = bytes(BAR);
        // The edit throws inside apply; the transformer catches the RuntimeException and keeps the
        // bytes it had.
        assertSame(original, new EctClassTransformer(patch(fixedFingerprint(), true)).transform(BAR, BAR, original));
        // The edit runs, but its result differs from the fixed fingerprint given here, so apply
        // throws and the original array comes back again.
        assertSame(original, new EctClassTransformer(patch("0000", false)).transform(BAR, BAR, original));

        // Only this key is written, and every absent key stays on. The disabled patch is skipped
        // before the class is even parsed.
        Files.write(game.resolve("config/eternalconfluencetweaks.cfg"),
                "scalingFeastSaturationHud=false\n".getBytes(StandardCharsets.UTF_8));
        PatchSettings.load(game.toFile());
        assertSame(original, new EctClassTransformer(patch(fixedFingerprint(), false)).transform(BAR, BAR, original));
    }
}

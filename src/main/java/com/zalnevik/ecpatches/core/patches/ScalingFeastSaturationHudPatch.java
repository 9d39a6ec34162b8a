/*
 * Rewrites Scaling Feast's upper saturation bar shouldDraw so that a constant it returns is
 * instead computed by SaturationGuardEvents.shouldDrawSaturation for the drawing player. If no
 * ICONST_1 is present, the transform fails with an exception.
 */
package com.zalnevik.ecpatches.core.patches;

import com.zalnevik.ecpatches.core.MethodPatch;
import com.zalnevik.ecpatches.core.PatchId;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class ScalingFeastSaturationHudPatch extends MethodPatch {
    public ScalingFeastSaturationHudPatch() {
        super(PatchId.SCALING_FEAST_SATURATION_HUD, "yeelp.scalingfeast.hud.ScalingFeastUpperSaturationBarDrawable",
                "shouldDraw", "(Lnet/minecraft/entity/player/EntityPlayer;)Z",
                "e612c917a2a2bb307d89eefb18b6519d72e0aaa2669ac1023cf6ec9e3701c76a",
                "c5a9b0d61ff6eeea59df64ce911fc4646fdbe01169d267dafa2e6e456c48108a");
    }

    @Override
    protected void edit(MethodNode method, boolean deobfuscated) {
        // Replace the first constant true with a call deciding for the player.
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            // Matching is by opcode alone, so the earliest ICONST_1 in instruction order is
            // chosen.
            if (insn.getOpcode() != Opcodes.ICONST_1) {
                continue;
            }
            // Slot 1 is the player argument, since slot 0 holds this; pushing it first makes it
            // the hook's argument.
            method.instructions.insertBefore(insn, new VarInsnNode(Opcodes.ALOAD, 1));
            // Reuses this.descriptor, (EntityPlayer)Z, as the hook's signature, so the hook's
            // boolean result occupies the slot the constant filled.
            method.instructions.set(insn, new MethodInsnNode(Opcodes.INVOKESTATIC,
                    "com/zalnevik/ecpatches/runtime/SaturationGuardEvents", "shouldDrawSaturation", this.descriptor,
                    false));
            return;
        }
        throw new IllegalStateException("Missing Scaling Feast saturation draw decision");
    }
}

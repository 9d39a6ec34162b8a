/*
 * Patches Nutrition's finishUsingItem handler so that the stack returned by the first
 * Finish.getItem() call is passed through NutritionConsumedStack.snapshot. The snapshot's result
 * is what the rest of the handler sees. If no such call exists, the transform fails with an
 * exception.
 */
package com.zalnevik.ecpatches.core.patches;

import com.zalnevik.ecpatches.core.MethodPatch;
import com.zalnevik.ecpatches.core.PatchId;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;

public final class NutritionLunchboxPatch extends MethodPatch {
    public NutritionLunchboxPatch() {
        super(PatchId.NUTRITION_LUNCHBOX, "ca.wescook.nutrition.events.EventEatFood", "finishUsingItem",
                "(Lnet/minecraftforge/event/entity/living/LivingEntityUseItemEvent$Finish;)V",
                "a084ae61559540e8e00f8aa21b6e0ef8c50898005f325ed9317cf8d91ec39145",
                "6ed858f2ccb2b400557cba415b76d6b44669ef62d2313d16a0736b557221e0e8");
    }

    @Override
    protected void edit(MethodNode method, boolean deobfuscated) {
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            if (!(insn instanceof MethodInsnNode)) {
                continue;
            }
            MethodInsnNode call = (MethodInsnNode) insn;
            // Opcode, owner, name and descriptor must all match, so getItem calls on other types
            // are skipped.
            if (call.getOpcode() != Opcodes.INVOKEVIRTUAL
                    || !"net/minecraftforge/event/entity/living/LivingEntityUseItemEvent$Finish".equals(call.owner)
                    || !"getItem".equals(call.name) || !"()Lnet/minecraft/item/ItemStack;".equals(call.desc)) {
                continue;
            }
            // Placed directly after getItem, snapshot takes the returned ItemStack and leaves its
            // own ItemStack in its place, so the stack depth is unchanged.
            method.instructions.insert(call, new MethodInsnNode(Opcodes.INVOKESTATIC,
                    "com/zalnevik/ecpatches/runtime/NutritionConsumedStack", "snapshot",
                    "(Lnet/minecraft/item/ItemStack;)Lnet/minecraft/item/ItemStack;", false));
            // Only the first matching call is wrapped.
            return;
        }
        throw new IllegalStateException("Missing Nutrition consumed food stack");
    }
}

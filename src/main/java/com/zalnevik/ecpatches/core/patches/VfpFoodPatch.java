/*
 * Changes VfpPantryItem's func_77654_b in two places. An int operand of 20 and the four
 * instructions after it become a call to VfpFoodValues.hungerNeeded, fed by local 5, local 9 and
 * the result of canConsume. Before each getFoodPointsUsed call, a guard asks validServing about
 * local 11 and the stack's total and used food points. When the guard returns false, the method
 * returns its stack argument as is.
 */
package com.zalnevik.ecpatches.core.patches;

import com.zalnevik.ecpatches.core.MethodPatch;
import com.zalnevik.ecpatches.core.PatchId;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.IntInsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class VfpFoodPatch extends MethodPatch {
    private static final String OWNER = "org/jwaresoftware/mcmods/vfp/common/VfpPantryItem";
    private static final String HELPER = "com/zalnevik/ecpatches/runtime/VfpFoodValues";
    private static final String STACK = "Lnet/minecraft/item/ItemStack;";

    public VfpFoodPatch() {
        super(PatchId.VFP_FOOD, OWNER.replace('/', '.'), "func_77654_b",
                "(" + STACK + "Lnet/minecraft/world/World;Lnet/minecraft/entity/EntityLivingBase;)" + STACK,
                "b870a3cdf048f8cc55ea2e1fefd79ba74182991b6a0fe8579ac6f45d70325d42",
                "ca2444381cdddda1df7ebda3d8cc31357ae34596dc1c04b02c978ec741002d55");
    }

    @Override
    protected void edit(MethodNode method, boolean deobfuscated) {
        // Iterates a snapshot array, so the getFoodPointsUsed call that the guard itself adds is
        // not seen and guarded again.
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            // Replace the fixed hunger value of 20 and the four instructions after it with a computed amount.
            if (insn instanceof IntInsnNode && ((IntInsnNode) insn).operand == 20) {
                // Each successor is fetched before the current node is removed, because ASM
                // unlinks a node when it is removed.
                AbstractInsnNode remove = next(insn);
                for (int i = 0; i < 4; i++) {
                    AbstractInsnNode next = next(remove);
                    method.instructions.remove(remove);
                    remove = next;
                }
                InsnList code = new InsnList();
                // Builds the arguments for hungerNeeded(EntityPlayer, int, boolean): local 5 as
                // the player, local 9 as the int, and canConsume(stack, world, local 5) as the
                // boolean, where slots 1 and 2 are the stack and world parameters.
                code.add(new VarInsnNode(Opcodes.ALOAD, 5));
                code.add(new VarInsnNode(Opcodes.ILOAD, 9));
                code.add(new VarInsnNode(Opcodes.ALOAD, 0));
                code.add(new VarInsnNode(Opcodes.ALOAD, 1));
                code.add(new VarInsnNode(Opcodes.ALOAD, 2));
                code.add(new VarInsnNode(Opcodes.ALOAD, 5));
                code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, OWNER, "canConsume",
                        "(" + STACK + "Lnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;)Z", false));
                code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HELPER, "hungerNeeded",
                        "(Lnet/minecraft/entity/player/EntityPlayer;IZ)I", false));
                // The new code goes in before the 20, and then the 20 is dropped, so the computed
                // int sits exactly where the constant was.
                method.instructions.insertBefore(insn, code);
                method.instructions.remove(insn);
            }
            // Return the stack unchanged when the serving is not valid.
            if (insn instanceof MethodInsnNode
                    && ((MethodInsnNode) insn).name.equals("getFoodPointsUsed")) {
                // The guard goes in two nodes ahead of the getFoodPointsUsed call.
                AbstractInsnNode start = insn.getPrevious().getPrevious();
                InsnList code = new InsnList();
                LabelNode ok = new LabelNode();
                // validServing receives local 11, getTotalFoodPoints(stack) and
                // getFoodPointsUsed(stack), in that order.
                code.add(new VarInsnNode(Opcodes.ILOAD, 11));
                code.add(new VarInsnNode(Opcodes.ALOAD, 0));
                code.add(new VarInsnNode(Opcodes.ALOAD, 1));
                code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, OWNER, "getTotalFoodPoints",
                        "(" + STACK + ")I", false));
                code.add(new VarInsnNode(Opcodes.ALOAD, 0));
                code.add(new VarInsnNode(Opcodes.ALOAD, 1));
                code.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL, OWNER, "getFoodPointsUsed",
                        "(" + STACK + ")I", false));
                code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HELPER, "validServing",
                        "(III)Z", false));
                // A true result jumps to ok and the method carries on; a false result returns slot
                // 1, the incoming stack.
                code.add(new JumpInsnNode(Opcodes.IFNE, ok));
                code.add(new VarInsnNode(Opcodes.ALOAD, 1));
                code.add(new InsnNode(Opcodes.ARETURN));
                code.add(ok);
                // Marks the jump target with an F_SAME frame, meaning the same locals as the
                // preceding frame and an empty operand stack.
                code.add(new FrameNode(Opcodes.F_SAME, 0, null, 0, null));
                method.instructions.insertBefore(start, code);
            }
        }
    }
}

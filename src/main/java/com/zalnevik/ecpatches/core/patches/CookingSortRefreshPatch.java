/*
 * Patches Cooking for Blockheads' recipe book container so that setItemList first passes its
 * filteredItems list and currentSorting comparator to CookingSortRefresh.restoreOrder before it
 * calls populateRecipeSlots. Only the first such call is prefixed. If no such call is found, the
 * transform fails with an exception.
 */
package com.zalnevik.ecpatches.core.patches;

import com.zalnevik.ecpatches.core.MethodPatch;
import com.zalnevik.ecpatches.core.PatchId;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class CookingSortRefreshPatch extends MethodPatch {
    public CookingSortRefreshPatch() {
        super(PatchId.CFB_MISSING_TOOLS_SORT, "net.blay09.mods.cookingforblockheads.container.ContainerRecipeBook",
                "setItemList", "(Ljava/util/Collection;)V",
                new String[] {"1585ac55d2ccf5966db7429bc97df24751c85c6ebcd53d1fd11ba44107347836",
                        "f9b3a5b1255d3af8aafcdb7c619900cdf18bd86092bcfb2b6e301cf7b7179742"},
                "99fdcd2a960c1e4d0279679ae831bed4af68923d42a390d6889a89ffb30e588d",
                "e0e72641af854cb848bd23736908afd50e9cd569fbee16d1b926534f7b703dc3");
    }

    @Override
    protected void edit(MethodNode method, boolean deobfuscated) {
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            if (!(insn instanceof MethodInsnNode)) {
                continue;
            }
            MethodInsnNode call = (MethodInsnNode) insn;
            // Matches only the no-argument, void call on the container class itself.
            if (!call.owner.equals(className.replace('.', '/')) || !call.name.equals("populateRecipeSlots")
                    || !call.desc.equals("()V")) {
                continue;
            }
            InsnList code = new InsnList();
            // Slot 0 is this, so these two field reads load the list and the comparator as
            // restoreOrder's two arguments.
            code.add(new VarInsnNode(Opcodes.ALOAD, 0));
            code.add(new FieldInsnNode(Opcodes.GETFIELD, call.owner, "filteredItems", "Ljava/util/List;"));
            code.add(new VarInsnNode(Opcodes.ALOAD, 0));
            code.add(new FieldInsnNode(Opcodes.GETFIELD, call.owner, "currentSorting", "Ljava/util/Comparator;"));
            code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, "com/zalnevik/ecpatches/runtime/CookingSortRefresh",
                    "restoreOrder", "(Ljava/util/List;Ljava/util/Comparator;)V", false));
            // Inserted before the call, so the list is reordered before the slots are filled;
            // returning at once leaves any later calls untouched.
            method.instructions.insertBefore(call, code);
            return;
        }
        // No matching call means the method cannot be patched.
        throw new IllegalStateException("Missing Cooking for Blockheads recipe slot refresh");
    }
}

/*
 * Rewrites five methods of Astral Sorcery's PerkLevelManager so that each read of the experience
 * table and of the static level cap passes through AstralPerkHooks along with the player. create()
 * builds one patch per method, and each patch records which local slot holds that method's player.
 * compatible() requires both fields to be present, and checks a per-method marker field against
 * whether the class is expected to be already patched. edit() adds that marker after rewriting the
 * method, so a later check with patched set to true recognises the change.
 */
package com.zalnevik.ecpatches.core.patches;

import com.zalnevik.ecpatches.core.MethodPatch;
import com.zalnevik.ecpatches.core.PatchId;
import com.zalnevik.ecpatches.core.PatchSettings;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FieldInsnNode;
import org.objectweb.asm.tree.FieldNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.VarInsnNode;

public final class AstralPerkLevelPatch extends MethodPatch {
    public static final String TARGET = "hellfirepvp.astralsorcery.common.constellation.perk.PerkLevelManager";

    private static final String OWNER = TARGET.replace('.', '/');
    private static final String HOOK = "com/zalnevik/ecpatches/runtime/AstralPerkHooks";
    private static final String PLAYER = "Lnet/minecraft/entity/player/EntityPlayer;";
    /**
     * Local-variable index of the EntityPlayer argument in the target method, given per method in
     * create(). A long or double argument ahead of it takes two slots, which is why the values
     * differ.
     */
    private final int playerSlot;

    /**
     * All five entries share one PatchId, and each passes a method name, its descriptor, the
     * player slot and two hash strings through to MethodPatch.
     */
    public static MethodPatch[] create() {
        return new MethodPatch[] {
                new AstralPerkLevelPatch("getLevel", "(J" + PLAYER + ")I", 3,
                        "9afa598e3aab613427b8880048df22a148b8bf1b666f97f5dcec8358aed97bd6",
                        "b2f0f7861f2ec3457d2511ea989eaa5a27f541de0ee796516e75c9c409126a04"),
                new AstralPerkLevelPatch("getExpForLevel", "(I" + PLAYER + ")J", 2,
                        "4cb332a205989016f531bff101aaee22b29e2cefd5ad8945a583c38b509fc4b5",
                        "a27464f92f76230f9e7c67bc82df1ec35b68d94dc39fe96df827bd733a0670fd"),
                new AstralPerkLevelPatch("getNextLevelPercent", "(D" + PLAYER + ")F", 3,
                        "8ad5053ab1038a9e86fa4d731eb63e4ab6715c30b8678c518b61579e423ee5dc",
                        "bffe61df885380df7905a7d8e4171037b5ddec01b9fd54eeb07f544bf4cc714c"),
                new AstralPerkLevelPatch("getLevelCapFor", "(" + PLAYER + ")I", 0,
                        "439da5fa3ac9d89be5cd3c4b7b5b2824fbfbd0aeec1be27f54d493f8c121e644",
                        "ee25165636cccfde5f7820f004678d8fcceb736929ff22fd080ae31137f49835"),
                new AstralPerkLevelPatch("resolveLevelCap", "(" + PLAYER + ")I", 0,
                        "f8993b29637d58d27d82db6e96f3c25d0cc67e40c96a8aabd620362d743868ae",
                        "c3e637aed95f090f09631cd98ea573b1ccd3c8c96257e0983653bf59a16262a4") };
    }

    private AstralPerkLevelPatch(String method, String descriptor, int slot, String original, String fixed) {
        super(PatchId.ASTRAL_PERK_FORMULA, TARGET, method, descriptor, original, fixed);
        this.playerSlot = slot;
    }

    @Override
    public boolean enabled(PatchSettings settings) {
        // On regardless of settings.
        return true;
    }

    @Override
    protected boolean compatible(ClassNode owner, boolean patched) {
        boolean marked = false;
        boolean table = false;
        boolean cap = false;
        for (FieldNode field : owner.fields) {
            // A boolean field's constant is held as an Integer in ASM, so the marker counts only
            // if it is of type Z with value 1.
            if (field.name.equals("ect$astral$" + this.methodName)) {
                marked = field.desc.equals("Z") && Integer.valueOf(1).equals(field.value);
            }
            if (field.name.equals("totalExpLevelRequired")) {
                table = field.desc.equals("Ljava/util/Map;");
            }
            if (field.name.equals("LEVEL_CAP")) {
                cap = field.desc.equals("I") && (field.access & Opcodes.ACC_STATIC) != 0;
            }
        }
        // Both fields must exist with the expected types, and the marker's presence must match
        // patched: for example, a class checked as unpatched that already carries the marker gives
        // false.
        return table && cap && marked == patched;
    }

    @Override
    protected void edit(ClassNode owner, MethodNode method, boolean deobfuscated) {
        this.edit(method, deobfuscated);
        // The marker is exactly the public static final boolean with value 1 that compatible()
        // looks for.
        owner.fields.add(new FieldNode(Opcodes.ACC_PUBLIC | Opcodes.ACC_STATIC | Opcodes.ACC_FINAL
                | Opcodes.ACC_SYNTHETIC, "ect$astral$" + this.methodName, "Z", null, 1));
    }

    @Override
    protected void edit(MethodNode method, boolean deobfuscated) {
        // Iterates a snapshot array, so the hook calls inserted below are never revisited.
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            if (!(insn instanceof FieldInsnNode)) {
                continue;
            }
            FieldInsnNode field = (FieldInsnNode) insn;
            if (!field.owner.equals(OWNER)) {
                continue;
            }
            InsnList code = new InsnList();
            // After the instance read, the map is on the stack. Pushing LEVEL_CAP and the player
            // and then calling table(Map, int, EntityPlayer) replaces it with the map the hook
            // returns.
            if (field.getOpcode() == Opcodes.GETFIELD && field.name.equals("totalExpLevelRequired")) {
                code.add(new FieldInsnNode(Opcodes.GETSTATIC, OWNER, "LEVEL_CAP", "I"));
                code.add(new VarInsnNode(Opcodes.ALOAD, this.playerSlot));
                code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK, "table",
                        "(Ljava/util/Map;I" + PLAYER + ")Ljava/util/Map;", false));
            } else if (field.getOpcode() == Opcodes.GETSTATIC && field.name.equals("LEVEL_CAP")) {
                code.add(new VarInsnNode(Opcodes.ALOAD, this.playerSlot));
                code.add(new MethodInsnNode(Opcodes.INVOKESTATIC, HOOK, "globalCap",
                        "(I" + PLAYER + ")I", false));
            }
            // For any other field of this class the list stays empty, and inserting it adds
            // nothing.
            method.instructions.insert(insn, code);
        }
    }
}

/*
 * Patches a pantry item class at the bytecode level so that its food values and its consumption go
 * through the runtime helper. The consume method is the base-class target, and every onConsumed
 * call inside it becomes a static helper call. getFoodValues is then replaced wholesale: it asks
 * the helper for the stack's ItemFood, falls back to this, and builds FoodValues from that item's
 * int and float results for the stack. Compatibility hashes getFoodValues against an expected
 * fingerprint for its unpatched or patched form.
 */
package com.zalnevik.ecpatches.core.patches;

import com.zalnevik.ecpatches.core.MethodFingerprint;
import com.zalnevik.ecpatches.core.MethodPatch;
import com.zalnevik.ecpatches.core.PatchId;

import org.objectweb.asm.Opcodes;
import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.FrameNode;
import org.objectweb.asm.tree.InsnList;
import org.objectweb.asm.tree.InsnNode;
import org.objectweb.asm.tree.JumpInsnNode;
import org.objectweb.asm.tree.LabelNode;
import org.objectweb.asm.tree.MethodInsnNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TypeInsnNode;
import org.objectweb.asm.tree.VarInsnNode;

/** Rewrites <code>getFoodValues</code> to read the portion's ItemFood directly and routes <code>onConsumed</code> calls through the runtime helper. */
public final class VfpFoodValuesPatch extends MethodPatch {
    private static final String OWNER="org/jwaresoftware/mcmods/vfp/common/VfpPantryItem",
        HELPER="com/zalnevik/ecpatches/runtime/VfpFoodValues",STACK="Lnet/minecraft/item/ItemStack;",
        VALUES="Lsqueek/applecore/api/food/FoodValues;",CONSUME="("+STACK+"IFLnet/minecraft/world/World;Lnet/minecraft/entity/player/EntityPlayer;)V";
    /**
     * Expected MethodFingerprint hashes, each for the unpatched and the patched form; the VALUES
     * pair is checked in compatible(), and the CONSUME pair goes to the base constructor with the
     * target method.
     */
    private static final String VALUES_ORIGINAL="ee469a28e6a05f8496fe55506bfd503f543171bf3cb701f95bc4f9c2872cb5f0",
        VALUES_FIXED="5c35f806a03c8db945fed60a5e447a6f595655eccb1840e577c99698628053cb",
        CONSUME_ORIGINAL="c4baaecab519cc4b2b3c2c9ae31a001a2df3eaf84682b4d228453e67dcd29048",
        CONSUME_FIXED="44b1761246c84f89b2594188a2edbe2764e0290f0ffe8360784daf7bd131d6d6";

    /**
     * The owner is handed over in dotted binary form, while the descriptors stay in internal slash
     * form.
     */
    public VfpFoodValuesPatch(){super(PatchId.VFP_FOOD_VALUES,OWNER.replace('/','.'),"onPortionConsumed",CONSUME,CONSUME_ORIGINAL,CONSUME_FIXED);}

    /**
     * The fixed flag picks which getFoodValues hash must match; a missing or duplicated
     * getFoodValues makes the class incompatible.
     */
    @Override protected boolean compatible(ClassNode owner,boolean fixed){
        MethodNode values=find(owner,"getFoodValues","("+STACK+")"+VALUES);
        return values!=null&&(fixed?VALUES_FIXED:VALUES_ORIGINAL).equals(MethodFingerprint.of(values));
    }
    /**
     * Returns null both when nothing matches and when two methods share the name and descriptor,
     * so an ambiguous class is never edited.
     */
    private static MethodNode find(ClassNode owner,String name,String desc){
        MethodNode result=null; for(MethodNode m:owner.methods){
            if(m.name.equals(name)&&m.desc.equals(desc)){if(result!=null)return null;result=m;}
        } return result;
    }

    /**
     * The consume rewrite runs first; getFoodValues must then exist exactly once, because find()
     * returns null otherwise.
     */
    @Override protected void edit(ClassNode owner,MethodNode consume,boolean deobfuscated){
        edit(consume,deobfuscated);
        MethodNode values=find(owner,"getFoodValues","("+STACK+")"+VALUES);
        // Try-catch blocks and the local-variable table are cleared with the body, so no entry
        // keeps pointing at labels that no longer exist.
        values.instructions.clear(); values.tryCatchBlocks.clear();
        if(values.localVariables!=null)values.localVariables.clear();
        InsnList l=values.instructions; LabelNode food=new LabelNode();
        l.add(new VarInsnNode(Opcodes.ALOAD,1));
        l.add(new MethodInsnNode(Opcodes.INVOKESTATIC,HELPER,"portion","("+STACK+")Lnet/minecraft/item/ItemFood;",false));
        // Local 2 holds the helper's ItemFood; when it is non-null, control jumps straight to the
        // shared label.
        l.add(new VarInsnNode(Opcodes.ASTORE,2)); l.add(new VarInsnNode(Opcodes.ALOAD,2)); l.add(new JumpInsnNode(Opcodes.IFNONNULL,food));
        // Fallback path: this is stored in the same slot, so both paths reach the label with an
        // ItemFood in local 2.
        l.add(new VarInsnNode(Opcodes.ALOAD,0)); l.add(new VarInsnNode(Opcodes.ASTORE,2));
        // The appended frame declares local 2 as ItemFood at the merge point, which the verifier
        // needs because two paths join there.
        l.add(food); l.add(new FrameNode(Opcodes.F_APPEND,1,new Object[]{"net/minecraft/item/ItemFood"},0,null));
        // NEW and DUP leave one reference for the constructor and one for ARETURN; the two
        // ItemFood calls supply the (IF) arguments in order.
        l.add(new TypeInsnNode(Opcodes.NEW,"squeek/applecore/api/food/FoodValues")); l.add(new InsnNode(Opcodes.DUP));
        l.add(new VarInsnNode(Opcodes.ALOAD,2)); l.add(new VarInsnNode(Opcodes.ALOAD,1));
        // The method name goes through name() with the flag, so the same call site works under
        // either naming.
        l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL,"net/minecraft/item/ItemFood",name("func_150905_g",deobfuscated),"("+STACK+")I",false));
        l.add(new VarInsnNode(Opcodes.ALOAD,2)); l.add(new VarInsnNode(Opcodes.ALOAD,1));
        l.add(new MethodInsnNode(Opcodes.INVOKEVIRTUAL,"net/minecraft/item/ItemFood",name("func_150906_h",deobfuscated),"("+STACK+")F",false));
        l.add(new MethodInsnNode(Opcodes.INVOKESPECIAL,"squeek/applecore/api/food/FoodValues","<init>","(IF)V",false));
        l.add(new InsnNode(Opcodes.ARETURN));
    }

    /**
     * The instance call becomes a static call of the helper; the stack stays as it was, so the
     * helper's consume takes the same arguments, owner instance first.
     */
    @Override protected void edit(MethodNode consume,boolean deobfuscated){
        // Any call named onConsumed is rewritten, whatever its owner or descriptor.
        for(AbstractInsnNode n:consume.instructions.toArray()) if(n instanceof MethodInsnNode&&((MethodInsnNode)n).name.equals("onConsumed")){
            MethodInsnNode c=(MethodInsnNode)n; c.owner=HELPER; c.name="consume";
            // substring(1) drops the opening parenthesis and prepends the former receiver as an
            // Item parameter, so "(I)V" becomes "(Lnet/minecraft/item/Item;I)V".
            c.setOpcode(Opcodes.INVOKESTATIC); c.desc="(Lnet/minecraft/item/Item;"+c.desc.substring(1); } }
}

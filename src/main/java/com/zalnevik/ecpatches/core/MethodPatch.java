package com.zalnevik.ecpatches.core;

import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * An edit of one method of another mod's class, applied only when the method's fingerprint is
 * that of a supported release.
 */
public abstract class MethodPatch {
    /** What {@link #apply} did to the class. */
    public enum Result {
        APPLIED, ALREADY_FIXED, UNRECOGNIZED
    }

    public final PatchId id;
    /**
     * Dotted name, the key the transformer looks the patch up by.
     */
    public final String className;
    public final String methodName;
    public final String descriptor;
    /** Fingerprints of the supported releases' method, and of each one once edited, pair by pair. */
    private final List<String> originals;
    private final List<String> fixed;

    protected MethodPatch(PatchId id, String className, String methodName, String descriptor, String original,
            String fixed) {
        // One supported release: one original and its one fixed fingerprint.
        this(id, className, methodName, descriptor, new String[] {original}, fixed);
    }

    protected MethodPatch(PatchId id, String className, String methodName, String descriptor, String[] originals,
            String... fixed) {
        this.id = id;
        this.className = className;
        this.methodName = methodName;
        this.descriptor = descriptor;
        // Release i's original must edit into fixed.get(i), so both lists need the same length and
        // order.
        this.originals = Arrays.asList(originals);
        this.fixed = Arrays.asList(fixed);
    }

    public boolean enabled(PatchSettings settings) {
        return settings.enabled(id);
    }

    /** Further checks of the owner class, for the edited (patched) or the original state. */
    protected boolean compatible(ClassNode owner, boolean patched) {
        return true;
    }

    /**
     * Override this when the edit needs the owner class; the default passes only the method.
     */
    protected void edit(ClassNode owner, MethodNode method, boolean deobfuscated) {
        edit(method, deobfuscated);
    }

    protected abstract void edit(MethodNode method, boolean deobfuscated);

    /**
     * Edits the method when it is a supported release's original; the edited method must then be
     * that release's fixed one, or this throws and the caller keeps the class's original bytes.
     */
    public Result apply(ClassNode owner, boolean deobfuscated) {
        MethodNode method = null;
        for (MethodNode candidate : owner.methods) {
            if (candidate.name.equals(methodName) && candidate.desc.equals(descriptor)) {
                // A second method with the same name and descriptor leaves the target ambiguous,
                // so nothing is edited.
                if (method != null) {
                    return Result.UNRECOGNIZED;
                }
                method = candidate;
            }
        }
        if (method == null) {
            return Result.UNRECOGNIZED;
        }
        String fingerprint = MethodFingerprint.of(method);
        // Checked before the originals, so a method already in its fixed state is reported and
        // never edited again.
        if (fixed.contains(fingerprint) && compatible(owner, true)) {
            return Result.ALREADY_FIXED;
        }
        int release = originals.indexOf(fingerprint);
        // A recognized method can still be refused by compatible() on the rest of the class.
        if (release < 0 || !compatible(owner, false)) {
            return Result.UNRECOGNIZED;
        }
        // Edits the node in place; when the check below throws, the caller drops this ClassNode
        // and keeps its bytes.
        edit(owner, method, deobfuscated);
        String edited = MethodFingerprint.of(method);
        // The edit must give the fixed form of the same release it started from, not any fixed
        // form.
        if (!edited.equals(fixed.get(release))) {
            throw new IllegalStateException("Edited " + className + "." + methodName + " has unknown fingerprint " + edited);
        }
        return Result.APPLIED;
    }

    /** The next instruction that runs, passing over labels, line numbers and frames. */
    protected static AbstractInsnNode next(AbstractInsnNode insn) {
        AbstractInsnNode next = insn.getNext();
        // Labels, line numbers and frames report opcode -1; null means the list ended.
        while (next != null && next.getOpcode() < 0) {
            next = next.getNext();
        }
        return next;
    }

    /** The development name of a Minecraft method in a deobfuscated game, else its SRG name. */
    protected static String name(String srg, boolean deobfuscated) {
        // Outside a development game the SRG name is the real name.
        if (!deobfuscated) {
            return srg;
        }
        switch (srg) {
            case "func_150905_g":
                return "getHealAmount";
            case "func_150906_h":
                return "getSaturationModifier";
            // Names without a case here stay SRG even in a development game.
            default:
                return srg;
        }
    }
}

/*
 * Turns a method's bytecode into the fingerprint that MethodPatch compares with known releases.
 * The method's instructions and try-catch blocks are printed as text through ASM's Textifier, and
 * the result is the SHA-256 of that UTF-8 text as 64 lowercase hex digits. Any change to the
 * instructions, their order, the frames or the handlers gives a different fingerprint.
 */
package com.zalnevik.ecpatches.core;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.objectweb.asm.tree.AbstractInsnNode;
import org.objectweb.asm.tree.LineNumberNode;
import org.objectweb.asm.tree.MethodNode;
import org.objectweb.asm.tree.TryCatchBlockNode;
import org.objectweb.asm.util.Textifier;
import org.objectweb.asm.util.TraceMethodVisitor;

/**
 * Lowercase hex SHA-256 of a method's code: its instructions, frames and exception handlers as
 * text. Line numbers and local variable names carry no weight.
 */
public final class MethodFingerprint {
    private MethodFingerprint() {
    }

    public static String of(MethodNode method) {
        Textifier text = new Textifier();
        TraceMethodVisitor trace = new TraceMethodVisitor(text);
        for (AbstractInsnNode insn : method.instructions.toArray()) {
            if (!(insn instanceof LineNumberNode)) {
                insn.accept(trace);
            }
        }
        // Handlers are visited after the code, so their labels print with the names the Textifier
        // already gave those labels among the instructions.
        for (TryCatchBlockNode block : method.tryCatchBlocks) {
            block.accept(trace);
        }
        StringWriter code = new StringWriter();
        text.print(new PrintWriter(code));
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(code.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x keeps the leading zero, so each byte gives exactly two digits; for example,
                // 0x0a prints as 0a.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException impossible) {
            throw new IllegalStateException(impossible);
        }
    }
}

/*
 * Gives the patch tests the bytes and ASM trees of classes read from the test classpath, and a
 * child class loader that defines edited classes from ASM trees. A test either reads a target with
 * read and method, or builds a loader with astral or define. It then loads classes through that
 * loader with create and reaches their members reflectively with call, so no compile-time
 * reference to the loader's classes is needed. loadClass tries, in order, an already defined
 * class, the edited bytes, the prefix's classpath bytes, and finally the parent.
 */
package com.zalnevik.ecpatches.core.patches;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;

/**
 * A class loader of the tests' own for stand-in targets that a patch has edited, written as the
 * transformer writes them; the JVM verifies each edited class as it loads. Classes under the
 * given package prefix are loaded here too, so that they see the edited classes.
 */
public final class EditedClasses extends ClassLoader {
    /**
     * Keyed by binary name with dots, the form in which loadClass receives names.
     */
    private final Map<String, byte[]> edited = new HashMap<>();
    private final String prefix;

    public EditedClasses(String prefix) {
        // The parent is this class's own loader, so every class that is neither edited nor under
        // the prefix resolves as it normally does in the tests.
        super(EditedClasses.class.getClassLoader());
        this.prefix = prefix;
    }

    public static byte[] bytes(String className) {
        try (InputStream in = EditedClasses.class.getClassLoader()
                .getResourceAsStream(className.replace('.', '/') + ".class")) {
            // The loop fills one 65536-byte buffer until read stops returning bytes, and only the
            // length actually read is copied out.
            byte[] buffer = new byte[1 << 16];
            int length = 0;
            for (int n; (n = in.read(buffer, length, buffer.length - length)) > 0;) {
                length += n;
            }
            return Arrays.copyOf(buffer, length);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public static ClassNode read(String className) {
        ClassNode owner = new ClassNode();
        // Flags 0 keep the frames and debug information, as the transformer does when it reads
        // classes.
        new ClassReader(bytes(className)).accept(owner, 0);
        return owner;
    }

    /**
     * Returns the first method with this name and descriptor, and throws naming both when there is
     * none.
     */
    public static MethodNode method(ClassNode owner, String name, String descriptor) {
        for (MethodNode method : owner.methods) {
            if (method.name.equals(name) && method.desc.equals(descriptor)) {
                return method;
            }
        }
        throw new IllegalArgumentException(name + descriptor);
    }

    /** Every stand-in target edited by all five Astral patches. */
    public static EditedClasses astral(String prefix) {
        // The patches edit one shared ClassNode in turn, so each sees the edits before it. edit is
        // called directly, which skips the fingerprint checks, and false makes MethodPatch.name
        // use SRG names.
        ClassNode owner = read(AstralPerkLevelPatch.TARGET);
        for (Object patch : AstralPerkLevelPatch.create()) {
            AstralPerkLevelPatch astral = (AstralPerkLevelPatch) patch;
            astral.edit(owner, method(owner, astral.methodName, astral.descriptor), false);
        }
        return new EditedClasses(prefix).define(owner);
    }

    public EditedClasses define(ClassNode owner) {
        // COMPUTE_MAXS without COMPUTE_FRAMES, as in the transformer, so the frames the patches
        // inserted are written exactly as they stand.
        ClassWriter writer = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        owner.accept(writer);
        edited.put(owner.name.replace('/', '.'), writer.toByteArray());
        return this;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Holding the per-name lock and checking findLoadedClass first keeps a name from being
        // defined twice, which defineClass would reject.
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded != null) {
                return loaded;
            }
            byte[] code = edited.get(name);
            // Edited bytes take precedence over the prefix's classpath bytes; with a null prefix,
            // every class that is not edited goes to the parent.
            if (code == null && prefix != null && name.startsWith(prefix)) {
                code = bytes(name);
            }
            return code == null ? super.loadClass(name, resolve) : defineClass(name, code, 0, code.length);
        }
    }

    public Object create(String className, Object... args) throws Exception {
        // Takes the first public constructor with a matching parameter count; parameter types are
        // not compared, so among overloads of equal arity the one that getConstructors lists first
        // is used.
        for (Constructor<?> constructor : loadClass(className).getConstructors()) {
            if (constructor.getParameterTypes().length == args.length) {
                return constructor.newInstance(args);
            }
        }
        throw new IllegalArgumentException(className);
    }

    /**
     * Matches public methods, inherited ones included, by name and parameter count only. The
     * target's own exception is unwrapped from InvocationTargetException, so tests can assert on
     * it.
     */
    public static Object call(Object target, String name, Object... args) throws Exception {
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException error) {
                    throw (Exception) error.getCause();
                }
            }
        }
        throw new IllegalArgumentException(name);
    }
}

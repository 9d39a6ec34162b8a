package net.minecraft.launchwrapper;

/** Stand-in for LaunchWrapper's class transformer: given a class's bytes, returns the bytes to load. */
public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] basicClass);
}

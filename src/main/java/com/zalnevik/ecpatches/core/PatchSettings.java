package com.zalnevik.ecpatches.core;

import com.zalnevik.ecpatches.Tags;
import com.zalnevik.ecpatches.runtime.AstralFormula;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;

/**
 * The settings in config/eternalconfluencetweaks.cfg of the game folder: plain key=value lines,
 * one true/false key per patch and the Astral perk level formula. Every key defaults to on and the
 * formula to {@link AstralFormula#DEFAULT}; a missing file is written with those defaults.
 */
public final class PatchSettings {
    public static final String FORMULA_KEY = "astralPerkLevelFormula";

    /**
     * volatile so a load on one thread is seen by current() on another.
     */
    private static volatile PatchSettings current;

    private final Map<String, String> values;

    private PatchSettings(Map<String, String> values) {
        this.values = values;
    }

    /** The settings last loaded, or those of the working folder when none were. */
    public static PatchSettings current() {
        PatchSettings settings = current;
        // Without a prior load this reads, and may create, config/ under the working folder, and
        // keeps the result as current.
        return settings != null ? settings : load(new File("."));
    }

    /** Reads the settings file of that game folder, writing the defaults first when it is missing. */
    public static PatchSettings load(File gameDir) {
        File file = new File(gameDir, "config/" + Tags.MOD_ID + ".cfg");
        Map<String, String> values = new HashMap<>();
        try {
            if (file.isFile()) {
                for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                    int split = line.indexOf('=');
                    // split > 0 skips lines with no '=' or an empty key; "a=b=c" gives key "a",
                    // value "b=c", and a repeated key keeps its last value.
                    if (!line.trim().startsWith("#") && split > 0) {
                        values.put(line.substring(0, split).trim(), line.substring(split + 1).trim());
                    }
                }
            } else {
                // A missing file leaves values empty, so this run uses the defaults it writes.
                List<String> lines = new ArrayList<>();
                lines.add("# " + Tags.MOD_NAME + " settings: true or false for each patch, and the Astral perk level formula.");
                for (PatchId id : PatchId.values()) {
                    lines.add(id.key + "=true");
                }
                lines.add(FORMULA_KEY + "=" + AstralFormula.DEFAULT);
                // Creates config/ so the write below has a folder.
                file.getParentFile().mkdirs();
                Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
                LogManager.getLogger("EternalConfluenceTweaks").info("Wrote default settings to {}", file);
            }
        } catch (IOException error) {
            // A file that cannot be read or written is an error, not a silent fall back to
            // defaults.
            throw new IllegalStateException("Cannot read or write " + file, error);
        }
        PatchSettings settings = new PatchSettings(values);
        // Every load replaces current, including the one current() makes.
        current = settings;
        return settings;
    }

    public boolean enabled(PatchId id) {
        String value = values.get(id.key);
        // Only "true", in any case, keeps a present key on; "yes" or "1" turns the patch off.
        return value == null || Boolean.parseBoolean(value);
    }

    public String astralPerkLevelFormula() {
        String formula = values.get(FORMULA_KEY);
        // An empty value falls back to the default; the text is not checked here.
        return formula == null || formula.isEmpty() ? AstralFormula.DEFAULT : formula;
    }
}

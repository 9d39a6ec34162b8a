package hellfirepvp.astralsorcery.common.constellation.perk;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;

/**
 * Stand-in for Astral Sorcery's perk level manager: a table of the total XP each level needs and
 * a level cap, which every method reads directly.
 */
public class PerkLevelManager {
    public static final PerkLevelManager INSTANCE = new PerkLevelManager();
    static int LEVEL_CAP = 30;

    private final Map<Integer, Long> totalExpLevelRequired = new HashMap<>();

    private void ensureLevels() {
        if (totalExpLevelRequired.isEmpty()) {
            long total = 0;
            for (int level = 1; level <= LEVEL_CAP; level++) {
                total += 150L * level;
                totalExpLevelRequired.put(level, total);
            }
        }
    }

    /** The level for that much XP: the first whose total is not reached yet, or the cap. */
    public int getLevel(long exp, EntityPlayer player) {
        ensureLevels();
        for (int level = 1; level < LEVEL_CAP; level++) {
            if (exp < totalExpLevelRequired.get(level)) {
                return level;
            }
        }
        return LEVEL_CAP;
    }

    /** The XP at which a level starts. */
    public long getExpForLevel(int level, EntityPlayer player) {
        ensureLevels();
        int capped = Math.min(level, LEVEL_CAP);
        return capped <= 1 ? 0 : totalExpLevelRequired.get(capped - 1);
    }

    /** How far the XP is through its level, from 0 to 1. */
    public float getNextLevelPercent(double exp, EntityPlayer player) {
        ensureLevels();
        int level = getLevel((long) exp, player);
        if (level >= LEVEL_CAP) {
            return 1.0F;
        }
        long start = level <= 1 ? 0 : totalExpLevelRequired.get(level - 1);
        return (float) ((exp - start) / (totalExpLevelRequired.get(level) - start));
    }

    public static int getLevelCapFor(EntityPlayer player) {
        return LEVEL_CAP;
    }

    public static int resolveLevelCap(EntityPlayer player) {
        return Math.max(1, LEVEL_CAP);
    }
}

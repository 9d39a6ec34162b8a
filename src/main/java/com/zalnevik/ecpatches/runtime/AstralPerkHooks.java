/*
 * Supplies the threshold table and level cap to hooked Astral Sorcery code, choosing the curve by
 * side. On the client the curve is the one held by the CLIENT session; on the server it is the
 * curve passed to activateServer. When no server curve is active, table() computes a cached local
 * curve from the configured formula. prepareServer() reads the manager's cap and table through
 * reflection, and stopServer() clears both server fields.
 */
package com.zalnevik.ecpatches.runtime;

import com.zalnevik.ecpatches.core.PatchId;
import com.zalnevik.ecpatches.core.PatchSettings;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

import net.minecraft.entity.player.EntityPlayer;
import net.minecraftforge.fml.common.FMLCommonHandler;

import org.apache.logging.log4j.LogManager;

/** Threshold and level cap hooks used by the patched Astral Sorcery PerkLevelManager. */
public final class AstralPerkHooks {
    public static final AstralPerkSession CLIENT=new AstralPerkSession();
    private static final String MANAGER="hellfirepvp.astralsorcery.common.constellation.perk.PerkLevelManager";
    /**
     * server caches the locally computed curve and activeServer holds the one the hooks use;
     * volatile makes writes from one thread visible to others.
     */
    private static volatile AstralPerkCurve server,activeServer;
    private AstralPerkHooks(){}
    /**
     * With a player, a boolean field of the player's world decides; without one, both the physical
     * side and the effective side must be client.
     */
    private static boolean client(EntityPlayer player){if(player!=null)return player.field_70170_p.field_72995_K;FMLCommonHandler h=FMLCommonHandler.instance();return h.getSide().isClient()&&h.getEffectiveSide().isClient();}
    /**
     * On the server with no active curve, the local formula curve is tried; if the patch is
     * disabled, the original map is returned.
     */
    public static Map<Integer,Long> table(Map<Integer,Long> original,int cap,EntityPlayer player){AstralPerkCurve c=client(player)?CLIENT.curve():activeServer;if(c==null&&!client(player))c=localCurve(cap);return c==null?original:c.thresholds;}
    /**
     * Unlike table(), this never falls back to the local formula curve.
     */
    public static int globalCap(int original,EntityPlayer player){AstralPerkCurve c=client(player)?CLIENT.curve():activeServer;return c==null?original:c.cap;}
    /**
     * Double-checked locking rebuilds the cache only when it is empty or was built for a different
     * cap, and logs the effective curve once per rebuild.
     */
    private static AstralPerkCurve localCurve(int cap){PatchSettings s=PatchSettings.current();if(!s.enabled(PatchId.ASTRAL_PERK_FORMULA))return null;AstralPerkCurve c=server;if(c==null||c.cap!=cap){synchronized(AstralPerkHooks.class){c=server;if(c==null||c.cap!=cap){c=AstralPerkCurve.calculate(s.astralPerkLevelFormula(),cap);server=c;LogManager.getLogger("EternalConfluenceTweaks").info("Astral perk formula effective: {}; cap={}; first threshold={}; last threshold={}",s.astralPerkLevelFormula(),cap,c.thresholds.get(1),c.thresholds.get(cap));}}}return c;}
    /**
     * Each hooked method must have a public static boolean marker set to true; a missing field
     * becomes an IllegalStateException.
     */
    public static void verifyInstallation(){try{Class<?> k=Class.forName(MANAGER);for(String method:new String[]{"getLevel","getExpForLevel","getNextLevelPercent","getLevelCapFor","resolveLevelCap"})if(!k.getField("ect$astral$"+method).getBoolean(null))throw new IllegalStateException("Missing Astral hook "+method);}catch(ReflectiveOperationException e){throw new IllegalStateException("ECT Astral perk formula hooks unavailable. Expected Astral Sorcery 1.12.2-1.10.27; cannot safely synchronize leveling.",e);}}
    /**
     * ensureLevels runs before the table is read; without a formula curve, the existing table is
     * copied as a non-custom curve.
     */
    public static AstralPerkCurve prepareServer(){try{Class<?> k=Class.forName(MANAGER);Field capField=k.getDeclaredField("LEVEL_CAP");capField.setAccessible(true);int cap=capField.getInt(null);Object instance=k.getField("INSTANCE").get(null);Method ensure=k.getDeclaredMethod("ensureLevels");ensure.setAccessible(true);ensure.invoke(instance);AstralPerkCurve curve=localCurve(cap);if(curve!=null)return curve;Field tableField=k.getDeclaredField("totalExpLevelRequired");tableField.setAccessible(true);Map<?,?> values=(Map<?,?>)tableField.get(instance);long[] thresholds=new long[cap];for(int i=1;i<=cap;i++)thresholds[i-1]=((Number)values.get(i)).longValue();return new AstralPerkCurve(false,thresholds);}catch(ReflectiveOperationException e){throw new IllegalStateException("Cannot prepare server Astral perk thresholds",e);}}
    public static void activateServer(AstralPerkCurve curve){activeServer=curve;}
    /**
     * Clearing server as well forces the next server start to recalculate from the current
     * settings.
     */
    public static void stopServer(){activeServer=null;server=null;}
}

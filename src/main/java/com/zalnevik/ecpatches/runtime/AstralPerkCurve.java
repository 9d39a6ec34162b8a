/*
 * Holds a per-level table of cumulative XP thresholds for levels 1 to cap. It is built either from
 * raw values or by running a compiled formula for each level. The constructor enforces strictly
 * increasing positive values for every source. encode() and decode() carry the curve as a
 * fixed-layout big-endian packet, and decode() runs the same constructor checks.
 */
package com.zalnevik.ecpatches.runtime;

import java.nio.ByteBuffer;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AstralPerkCurve {
    /**
     * 2^53-1, the largest integer a double represents exactly.
     */
    public static final long MAX_EXACT_XP = 9007199254740991L;
    private static final int PROTOCOL = 1;
    public final int cap;
    public final boolean custom;
    public final Map<Integer,Long> thresholds;
    public AstralPerkCurve(boolean custom,long[] values){
        if(values.length<1||values.length>100)throw new IllegalArgumentException("Astral level cap must be 1..100");
        Map<Integer,Long> map=new LinkedHashMap<>(); long previous=0;
        // Starting previous at 0 forces the first threshold to be at least 1; the upper limit
        // applies only to custom curves.
        for(int i=0;i<values.length;i++){long value=values[i];if(value<=previous||(custom&&value>MAX_EXACT_XP))throw new IllegalArgumentException("Threshold i="+(i+1)+" must increase above "+previous+(custom?" and be at most "+MAX_EXACT_XP:"")+"; got "+value);map.put(i+1,value);previous=value;}
        cap=values.length;this.custom=custom;thresholds=Collections.unmodifiableMap(map);
    }
    public static AstralPerkCurve calculate(String formula,int cap){
        if(cap<1||cap>100)throw new IllegalArgumentException("Astral level cap must be 1..100");
        AstralFormula compiled=AstralFormula.compile(formula); long[] values=new long[cap]; long previous=0;
        // Each raw result is floored after the range check; the default formula gives 1000, 5000
        // and then 14000 at i=3.
        for(int i=1;i<=cap;i++){try{double raw=compiled.evaluate(i,previous);if(raw<1||raw>MAX_EXACT_XP)throw new IllegalArgumentException("Result must be 1.."+MAX_EXACT_XP+"; got "+raw);long value=(long)StrictMath.floor(raw);if(value<=previous)throw new IllegalArgumentException("Cumulative threshold must increase above "+previous+"; got "+value);previous=value;values[i-1]=value;}catch(IllegalArgumentException e){throw new IllegalArgumentException("astralPerkLevelFormula failed at i="+i+": "+e.getMessage()+"; formula="+formula,e);}}
        // Level 1 measures from 0 and each later level from its own threshold; a spacing of 12
        // gives 12*0.08=0.96, which truncates to 0 and is rejected, while 13 passes.
        for(int level=1;level<cap;level++){long start=level==1?0:values[level-1];long base=(long)((values[level]-start)*0.08F);if(base<1)throw new IllegalArgumentException("astralPerkLevelFormula gives level "+level+" an XP award cap below 1; increase threshold spacing");}
        return new AstralPerkCurve(true,values);
    }
    /**
     * There are three int headers plus 8 bytes per level, so a cap of 100 gives 812 bytes, the
     * upper bound decode accepts.
     */
    public byte[] encode(){ByteBuffer buffer=ByteBuffer.allocate(12+8*cap);buffer.putInt(PROTOCOL).putInt(custom?1:0).putInt(cap);for(long value:thresholds.values())buffer.putLong(value);return buffer.array();}
    /**
     * The byte count must match the declared cap exactly before any threshold is read.
     */
    public static AstralPerkCurve decode(byte[] data){if(data.length<12||data.length>812)throw new IllegalArgumentException("Invalid Astral curve packet length");ByteBuffer buffer=ByteBuffer.wrap(data);int protocol=buffer.getInt(),mode=buffer.getInt(),cap=buffer.getInt();if(protocol!=PROTOCOL||(mode!=0&&mode!=1)||cap<1||cap>100||buffer.remaining()!=cap*8)throw new IllegalArgumentException("Invalid or unsupported Astral curve packet");long[] values=new long[cap];for(int i=0;i<cap;i++)values[i]=buffer.getLong();return new AstralPerkCurve(mode==1,values);}
}

/*
 * Unit tests for the formula compiler, the threshold curve and AstralPerkSession. They cover
 * operator precedence, the variables i and prev, the limits on formula length, nesting and node
 * count, rising curves and their byte encoding, and a session ignoring connections it has retired.
 */
package com.zalnevik.ecpatches.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class AstralRulesTest {
    /**
     * level binds to i and previous to prev, as "prev + i" at 3 and 10 giving 13 shows.
     */
    private static double eval(String formula, int level, long previous) {
        return AstralFormula.compile(formula).evaluate(level, previous);
    }

    /**
     * An error from either compiling or evaluating at level 1 with prev 0 counts. The message is
     * matched by substring and printed if the check fails.
     */
    private static void refused(String formula, String message) {
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> AstralFormula.compile(formula).evaluate(1, 0));
        assertTrue(error.getMessage().contains(message), error.getMessage());
    }

    @Test
    void formulaPrecedencePowersVariablesAndFunctions() {
        assertEquals(7, eval("1 + 2 * 3", 1, 0));
        // Power binds tighter than unary minus: -(2^2) = -4, not 4.
        assertEquals(-4, eval("-2^2", 1, 0));
        // Power is right-associative: 2^(3^2) = 512, whereas evaluating left to right would give
        // 64.
        assertEquals(512, eval("2^3^2", 1, 0));
        assertEquals(13, eval("prev + i", 3, 10));
        // max(2, 1) + 3 + min(4, 1) = 2 + 3 + 1 = 6.
        assertEquals(6, eval("max(floor(2.5), ceil(0.5)) + sqrt(9) + min(i, 1)", 4, 0));
    }

    @Test
    void formulaRefusesUnknownNamesTrailingInputExcessAndNonFiniteResults() {
        refused("prev + foo", "Unknown variable/function 'foo'");
        refused("(i + 1))", "Unexpected input");
        refused("1.2.3", "Invalid numeric literal");
        refused(String.join("", Collections.nCopies(2049, "1")), "at most 2048 characters");
        refused(String.join("", Collections.nCopies(65, "-")) + "1", "nesting exceeds 64");
        // 257 literals plus 256 additions make 513 nodes, one over the limit.
        refused(String.join("+", Collections.nCopies(257, "1")), "exceeds 512 expression nodes");
        // At level 1 the divisor is 0, so the result is infinite.
        refused("1 / (i - 1)", "Non-finite");
    }

    @Test
    void curvesMustRiseAndLeaveEachLevelAnAwardCap() {
        AstralPerkCurve curve = AstralPerkCurve.calculate(AstralFormula.DEFAULT, 3);
        assertEquals(Arrays.asList(1000L, 5000L, 14000L), Arrays.asList(curve.thresholds.values().toArray()));
        assertTrue(curve.custom);
        // A constant formula is refused, as are zero levels and equal neighbouring thresholds
        // below.
        assertThrows(IllegalArgumentException.class, () -> AstralPerkCurve.calculate("1000", 3));
        assertThrows(IllegalArgumentException.class, () -> AstralPerkCurve.calculate("prev + 1", 3));
        assertThrows(IllegalArgumentException.class, () -> AstralPerkCurve.calculate("prev + 1000", 0));
        assertThrows(IllegalArgumentException.class, () -> new AstralPerkCurve(false, new long[] {5, 5}));
    }

    @Test
    void curvePacketsRoundTripAndMalformedOnesAreRefused() {
        AstralPerkCurve curve = new AstralPerkCurve(false, new long[] {150, 450, 900});
        AstralPerkCurve decoded = AstralPerkCurve.decode(curve.encode());
        assertEquals(curve.thresholds, decoded.thresholds);
        assertFalse(decoded.custom);

        byte[] data = curve.encode();
        assertThrows(IllegalArgumentException.class, () -> AstralPerkCurve.decode(Arrays.copyOf(data, 11)));
        assertThrows(IllegalArgumentException.class, () -> AstralPerkCurve.decode(Arrays.copyOf(data, data.length - 1)));
        // Overwriting the leading int changes data in place, which is why the falling case encodes
        // a fresh copy.
        ByteBuffer.wrap(data).putInt(0, 2);
        assertThrows(IllegalArgumentException.class, () -> AstralPerkCurve.decode(data));
        byte[] falling = curve.encode();
        // Offset 12 + 8 holds the second threshold. Setting it to 100, below the first threshold
        // of 150, makes the curve fall.
        ByteBuffer.wrap(falling).putLong(12 + 8, 100);
        assertThrows(IllegalArgumentException.class, () -> AstralPerkCurve.decode(falling));
    }

    @Test
    void retiredConnectionsStayIgnored() {
        AstralPerkSession session = new AstralPerkSession();
        AstralPerkCurve curve = new AstralPerkCurve(false, new long[] {1});
        Object first = new Object();
        Object second = new Object();
        session.begin(first);
        // Beginning second retires first, so first's curve is not accepted.
        session.begin(second);
        session.observe(first, true);
        assertFalse(session.accept(first, curve));

        // Ending second retires it as well, so it no longer waits and accepts nothing.
        session.end(second);
        session.observe(second, true);
        assertFalse(session.waiting(second));
        assertFalse(session.accept(second, curve));
    }
}

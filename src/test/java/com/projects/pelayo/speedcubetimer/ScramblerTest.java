/*
 * Tests Scrambler output by pattern only. Every move of a scramble must match the notation of its
 * cube type, and the big cubes must have fixed lengths with no face letter twice in a row.
 * Square-1 must use (top, bottom) pairs between slashes, and Clock must get an empty scramble.
 */
package com.projects.pelayo.speedcubetimer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** La notación de los scrambles de cada tipo de cubo. */
public class ScramblerTest {

    /**
     * Trims the scramble, splits it on runs of whitespace and asserts that every move matches the
     * regex, naming the type and the scramble on failure; it returns the moves for the length
     * checks.
     */
    private static String[] movimientos(String tipo, String movimiento) {
        String scramble = new Scrambler(tipo).getScramble().trim();
        String[] movimientos = scramble.split("\\s+");
        for (String m : movimientos) {
            assertTrue(tipo + ": " + scramble, m.matches(movimiento));
        }
        return movimientos;
    }

    @Test
    public void cadaTipoTieneLaNotacionDeSusMovimientos() {
        movimientos("2x2x2", "[RUF][2']?");
        movimientos("3x3x3", "[RUFLDB][2']?");
        movimientos("Pyraminx", "[RULBrulb]'?");
        movimientos("Skewb", "[RULB]'?");
        movimientos("Megaminx", "(R|D)(\\+\\+|--)|U'?");
        assertTrue(new Scrambler("Square-1").getScramble().matches("(\\(-?\\d+,\\s*-?\\d+\\)\\s*/\\s*)+(\\(-?\\d+,\\s*-?\\d+\\))?\\s*"));
        assertEquals("", new Scrambler("Clock").getScramble());
    }

    @Test
    public void losCubosGrandesUsanMovimientosPropiosSinRepetirCaraSeguida() {
        String[] cuatro = movimientos("4x4x4", "[RUFBLDrufbld][2']?");
        assertEquals(40, cuatro.length);
        assertEquals(50, movimientos("5x5x5", "[RUFBLDrufbld][2']?").length);
        assertEquals(60, movimientos("6x6x6", "[23]?[RUFBLD][2']?").length);
        String[] siete = movimientos("7x7x7", "[23]?[RUFBLD][2']?");
        assertEquals(70, siete.length);
        for (String[] scramble : new String[][]{cuatro, siete}) {
            for (int i = 1; i < scramble.length; i++) {
                // Stripping every non-letter drops layer digits, primes and 2s, so two neighbours
                // may not share a face letter; R and r differ by case and may follow each other.
                assertNotEquals(scramble[i - 1].replaceAll("[^A-Za-z]", ""), scramble[i].replaceAll("[^A-Za-z]", ""));
            }
        }
        StringBuilder sietes = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            // Ten scrambles joined with | give the check below more moves in which to find a
            // primed move followed by a plain one.
            sietes.append(new Scrambler("7x7x7").getScramble()).append('|');
        }
        assertTrue(sietes.toString(), sietes.toString().matches(".*' [23]?[RUFBLD] .*")); //tras un giro con prima, uno sin ella
    }
}

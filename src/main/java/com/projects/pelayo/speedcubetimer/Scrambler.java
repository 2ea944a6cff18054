/*
 * Builds a scramble string for the puzzle named by tipo, which is either a cube spec like "4x4x4"
 * or one of pyraminx, megaminx, skewb and square-1. 2x2x2, 3x3x3 and the named puzzles are handed
 * to TNoodle puzzle classes. Other equal-sided cubes get a random sequence of face letters with
 * optional layer prefixes and double-turn or prime suffixes. Any other tipo yields an empty
 * string.
 */
package com.projects.pelayo.speedcubetimer;

import java.util.ArrayList;
import java.util.Random;

import org.worldcubeassociation.tnoodle.puzzle.MegaminxPuzzle;
import org.worldcubeassociation.tnoodle.puzzle.PyraminxPuzzle;
import org.worldcubeassociation.tnoodle.puzzle.SkewbPuzzle;
import org.worldcubeassociation.tnoodle.puzzle.SquareOnePuzzle;
import org.worldcubeassociation.tnoodle.puzzle.ThreeByThreeCubePuzzle;
import org.worldcubeassociation.tnoodle.puzzle.TwoByTwoCubePuzzle;

public class Scrambler {

    private int size;
    private int count;
    /**
     * Puzzle name or cube spec; getScramble compares it without regard to case.
     */
    private String tipo;

    public Scrambler(int size, int count) {
        this.size = size;
        this.count = count;
        this.tipo = "";
    }

    public Scrambler(String tipo) {
        this.tipo = tipo;
    }

    /**
     * Guards each parse so that a non-numeric part, as in "ax3x3", leaves that dimension at its
     * default instead of throwing.
     */
    private static boolean isInteger(String s) {
        try {
            Integer.parseInt(s);
        } catch(NumberFormatException e) {
            return false;
        }
        return true;
    }

    /**
     * Only the TNoodle branches and the hand-built cube branch return moves. The local size
     * shadows the field, and the cube branch overwrites it with the parsed dimension.
     */
    public String getScramble() {
        Random random = new Random();
        int size = this.size;

        ArrayList moveList = new ArrayList();
        ArrayList intList = new ArrayList();
        ArrayList halfList = new ArrayList();
        ArrayList layerList = new ArrayList();

        StringBuilder scramble = new StringBuilder();

        // The defaults all differ, so the equal-sides check fails unless every part was parsed.
        // The exception is a two-part spec, which keeps dimz at 2: "2x2" passes but "4x4" does
        // not.
        int dimx = 0;
        int dimy = 1;
        int dimz = 2;

        // Stays 0 outside the cube branch, so the loops below run zero times and the result is an
        // empty string.
        int moves = 0;
        int layers = 1;

        boolean usePrime = false;
        boolean useHalf = false;
        boolean useLayers = false;

        String tipoScramble= tipo.toLowerCase();

        // Cube types are written as "NxNxN"
        String[] split = tipoScramble.split("x");

        if(split.length > 1 && split.length < 4) {
            for (int i = 0; i < split.length; i++) {
                if (i == 0) {
                    if(isInteger(split[i])) {
                        dimx = Integer.parseInt(split[i]);
                    }
                } else if (i == 1) {
                    if(isInteger(split[i])) {
                        dimy = Integer.parseInt(split[i]);
                    }
                } else if (i == 2 && isInteger(split[i])) {
                    dimz = Integer.parseInt(split[i]);
                }
            }
        }

        if(dimx > 0 && dimx < 100 && dimx == dimy && dimx == dimz) {
            size = dimx;

            if(size == 2) {
                return new TwoByTwoCubePuzzle().generateScramble();
            } else if(size == 3) {
                return new ThreeByThreeCubePuzzle().generateScramble();
            } else {
                // Length grows with the cube: a 7x7x7 gets 70 moves.
                moves = size * 10;

                // Sizes 2 and 3 already returned, so only a 1x1x1 reaches this branch.
                if(size <= 3) {
                    moveList.add("R");
                    moveList.add("U");
                    moveList.add("F");
                    moveList.add("B");
                    moveList.add("L");
                    moveList.add("D");

                    usePrime = true;
                    useHalf = true;
                } else if(size == 4 || size == 5) {
                    moveList.add("R");
                    moveList.add("U");
                    moveList.add("F");
                    moveList.add("B");
                    moveList.add("L");
                    moveList.add("D");

                    moveList.add("r");
                    moveList.add("u");
                    moveList.add("f");
                    moveList.add("b");
                    moveList.add("l");
                    moveList.add("d");

                    usePrime = true;
                    useHalf = true;
                }

                // From 6 up there are no wide letters; depth comes from a numeric layer prefix
                // picked later.
                if(size <= 5) {
                    layers = 1;
                } else {
                    moveList.add("R");
                    moveList.add("U");
                    moveList.add("F");
                    moveList.add("B");
                    moveList.add("L");
                    moveList.add("D");

                    useLayers = true;
                    usePrime = true;
                    useHalf = true;
                }
            }
        } else {
            if(tipo.equalsIgnoreCase("pyraminx")) {
                return new PyraminxPuzzle().generateScramble();
            } else if(tipo.equalsIgnoreCase("megaminx")) {
                return new MegaminxPuzzle().generateScramble();
            } else if(tipo.equalsIgnoreCase("skewb")) {
                return new SkewbPuzzle().generateScramble();
            } else if(tipo.equalsIgnoreCase("square-1")) {
                return new SquareOnePuzzle().generateScramble();
            } else {
                if(size >= 100) {
                   return "";
                }
            }
        }

        int movelistsize = moveList.size();

        String[] moveListStr = new String[movelistsize];

        moveList.toArray(moveListStr);

        // Rounding down to even and then halving sets the deepest layer: 7 and 6 both give layers
        // 3.
        if(size % 2 == 1) {
            size--;
        }

        if(size >= 6) {
            layers = size / 2;
            useLayers = true;
        }

        // Face indices are drawn up front; the output loop re-draws any index that repeats the
        // previous face letter.
        for(int i = 0; i < moves; i++) {
            intList.add(random.nextInt(movelistsize));
        }

        int intlistsize = intList.size();

        Integer[] intListArr = new Integer[intlistsize];

        intList.toArray(intListArr);

        for(int i = 0; i < moves; i++) {
            if (useHalf) {
                halfList.add(random.nextInt(2));
            }
            if (useLayers) {
                layerList.add(random.nextInt(layers) + 1);
            }
        }

        Integer[] half = new Integer[halfList.size()];

        halfList.toArray(half);

        ArrayList primeList = new ArrayList();
        for(int i = 0; i < moves; i++) {
            primeList.add(random.nextInt(2));
        }

        Integer[] prime = new Integer[primeList.size()];

        primeList.toArray(prime);

        Integer[] layer = new Integer[layerList.size()];

        if(useLayers) {
            layerList.toArray(layer);
        }

        String halfStr = "";
        String primeStr = "";
        String layerStr = "";

        for (int i = 0; i < intlistsize; i++) {
            if (useLayers) {
                // Depth 1 gets no prefix, so on a 6x6x6 a move reads R, 2R or 3R.
                if(layer[i] != 1 && layer[i] != 0) {
                    layerStr = String.valueOf(layer[i]);
                } else {
                    layerStr = "";
                }
            }
            // A half value of 0 makes a double turn with no prime. Otherwise a prime value of 0
            // adds an apostrophe, so about half the moves are doubles and a quarter are primes.
            if (half[i] != 1) {
                halfStr = "2";
                primeStr = "";
            } else if (usePrime) {
                if (prime[i] != 1) {
                    primeStr = "'";
                } else {
                    primeStr = "";
                }
                halfStr = "";
            }

            // The comparison is by letter and reads the previous index after its own re-draw, so
            // on 4x4x4 and 5x5x5 "R" followed by "r" is still allowed.
            String prevStr = "";
            if (i != 0) {
                prevStr = moveListStr[intListArr[i - 1]];
            }

            // Avoid turning the same face twice in a row
            while (moveListStr[intListArr[i]].equals(prevStr)) {
                intListArr[i] = random.nextInt(movelistsize);
            }
            // Every move gets a trailing space, so a non-empty result ends with one.
            scramble.append(layerStr).append(moveListStr[intListArr[i]]).append(halfStr).append(primeStr).append(" ");
        }

        return scramble.toString();
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

}

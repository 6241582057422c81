/*
 * Holds fixed game data as constant arrays in an interface with no methods. The arrays are int
 * rows per stage that embed GameState.screenWidth, flat byte rows, byte rows of small values
 * ending in -2, and three-level tables whose entries are pairs of equal-length byte rows, mostly
 * zero. After stageStats the tables are declared in repeating runs of three: a flat table, a table
 * of rows ending in -2, and a pair table. Several runs differ from a neighbour in only a few
 * values. Each array is built once, when the interface is initialized, and every reader shares it.
 */
package app.rpg;

import app.rpg2.GameState;

/**
 * Interface fields are implicitly public, static and final, so any class can read them as
 * GameTables.name and an implementing class can name them directly. Final fixes only the array
 * reference, so a write into an element changes the shared table for every reader.
 */
public interface GameTables {

    /**
     * GameState.screenWidth is copied into each row when this interface is initialized. Unless it is a
     * compile-time constant, a later change to it does not reach these rows. Every row holds five
     * values; row 4 alone has zeros in the second and third columns.
     */
    int[][] stageStats = {
        {1, 50, 20, GameState.screenWidth, 10},      // 0
        {1, 20, 20, GameState.screenWidth, 1},       // 1
        {1, 20, 20, GameState.screenWidth, 1},       // 2
        {2, 20, 20, GameState.screenWidth, 2},       // 3
        {1, 0, 0, GameState.screenWidth, 10},        // 4
        {1, 20, 20, GameState.screenWidth, 2},       // 5
        {1, 20, 20, GameState.screenWidth, 5},       // 6
        {2, 20, 20, GameState.screenWidth, 2},       // 7
    };

    /**
     * Five rows: the first holds five values with 0 in the third place, and the others hold one
     * value each, counting 3 to 6.
     */
    byte[][] pickupValues = {
            {80, 50, 0, 2, 1},
            {3},
            {4},
            {5},
            {6},
    };

    /**
     * Seven rows of varying length, each closing with -2, and rows 0 and 5 are equal.
     * wallPatternsAlt differs from this table only in row 1, and wallPatternsB only in row 3.
     */
    byte[][] wallPatterns = {
            {0, 1, -2},
            {-3, -11, 8, 1, -2},
            {-3, -22, -2},
            {-13, -2},
            {-14, 12, 1, -2},
            {0, 1, -2},
            {20, -1, -16, -2},
    };

    // [24][2][]
    byte[][][] tileMasks = {
            // 0-7
            {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            // 8
            {{0, 0, 0, 0, 0}, {-1, 0, 0, 0, 0}},
            // 9-15
            {new byte[5], new byte[5]}, {new byte[5], new byte[5]}, {new byte[5], new byte[5]},
            {new byte[4], new byte[4]}, {new byte[5], new byte[5]}, {new byte[5], new byte[5]}, {new byte[5], new byte[5]},
            // 16-19
            {{0}, {-10}},
            {{0}, {10}},
            {{10}, {0}},
            {{-10}, {0}},
            // 20-23
            {new byte[1], new byte[1]}, {new byte[1], new byte[1]},
            {new byte[1], new byte[1]}, {new byte[1], new byte[1]},
    };

    /**
     * Matches pickupValues except that the first two values of row 0 are 127, the largest value a
     * byte can hold, in place of 80 and 50.
     */
    byte[][] pickupValuesAlt = {
            {127, 127, 0, 2, 1},
            {3},
            {4},
            {5},
            {6},
    };

    /**
     * Same as wallPatterns except row 1, which inserts -12, 0 before its closing -2, making that
     * row seven values long.
     */
    byte[][] wallPatternsAlt = {
            {0, 1, -2},
            {-3, -11, 8, 1, -12, 0, -2},
            {-3, -22, -2},
            {-13, -2},
            {-14, 12, 1, -2},
            {0, 1, -2},
            {20, -1, -16, -2},
    };

    /**
     * Twenty-four pairs. Because new byte[n] yields n zeros, only entry 8 and entries 16 to 19
     * hold nonzero values. Compared with tileMasks, entries 8 to 11 grow from five to six values
     * and entry 12 from four to five, and the -1 of entry 8 moves from index 0 to index 2 of its
     * second row. Entries 16 to 19 keep the pairs also found in tileMasks and hitboxes: one
     * single-value row of 0 and one of 10 or -10.
     */
    byte[][][] tileMasksAlt = {
            // 0-7
            {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            {new byte[4], new byte[4]}, {new byte[4], new byte[4]},
            // 8
            {{0, 0, 0, 0, 0, 0}, {0, 0, -1, 0, 0, 0}},
            // 9-15
            {new byte[6], new byte[6]}, {new byte[6], new byte[6]}, {new byte[6], new byte[6]},
            {new byte[5], new byte[5]}, {new byte[5], new byte[5]}, {new byte[5], new byte[5]}, {new byte[5], new byte[5]},
            // 16-19
            {{0}, {-10}},
            {{0}, {10}},
            {{10}, {0}},
            {{-10}, {0}},
            // 20-23
            {new byte[1], new byte[1]}, {new byte[1], new byte[1]},
            {new byte[1], new byte[1]}, {new byte[1], new byte[1]},
    };

    /**
     * Same values as pickupValues but held in its own array object, so a write to one leaves the
     * other unchanged.
     */
    byte[][] pickupValuesB = {
            {80, 50, 0, 2, 1},
            {3},
            {4},
            {5},
            {6},
    };

    /**
     * Differs from wallPatterns only in row 3, which becomes -13, 16, 1, -2 instead of -13, -2.
     */
    byte[][] wallPatternsB = {
            {0, 1, -2},
            {-3, -11, 8, 1, -2},
            {-3, -22, -2},
            {-13, 16, 1, -2},
            {-14, 12, 1, -2},
            {0, 1, -2},
            {20, -1, -16, -2},
    };

    // [24][2][]
    byte[][][] hitboxes = {
            // 0-3
            {new byte[1], new byte[1]},
            {new byte[1], new byte[1]},
            {new byte[1], new byte[1]},
            {new byte[1], new byte[1]},
            // 4-15
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            // 16-19
            {new byte[1], {-10}},
            {new byte[1], {10}},
            {{10}, new byte[1]},
            {{-10}, new byte[1]},
            // 20-23
            {new byte[1], new byte[1]},
            {new byte[1], new byte[1]},
            {new byte[1], new byte[1]},
            {new byte[1], new byte[1]},
    };

    /**
     * Seven rows. The first four hold five values each, sharing 0 in the third place and 5 in the
     * fourth, and ending 1 to 4 in order. They are followed by {6, 7}, {8} and {9}.
     */
    byte[][] spriteCoords = {
            {100, 20, 0, 5, 1},
            {127, 127, 0, 5, 2},
            {127, 50, 0, 5, 3},
            {127, 127, 0, 5, 4},
            {6, 7},
            {8},
            {9},
    };

    /**
     * Ten rows that each open with -3 and close with -2, and rows 0 and 9 are equal. Rows 2 to 4
     * differ only in the value after -12, which is 2, 1 and 3.
     */
    byte[][] ropeShapes = {
            {-3, 0, 1, -2},
            {-3, -11, 8, 1, -2},
            {-3, -11, 12, 1, -12, 2, -2},
            {-3, -11, 12, 1, -12, 1, -2},
            {-3, -11, 12, 1, -12, 3, -2},
            {-3, -22, -2},
            {-3, -13, -2},
            {-3, -13, 0, 1, -2},
            {-3, -14, 16, 1, -2},
            {-3, 0, 1, -2},
    };

    /**
     * Twenty-six pairs, two more than tileMasks holds, all zero except entries 22 to 25. In those
     * entries one single-value row is 0 and the other is 15 or -15. Entry 20 has the longest rows,
     * ten values each.
     */
    byte[][][] collisionBoxes = {
            // 0-3
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            // 4-7
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            // 8-15
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            // 16-19
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            // 20
            {new byte[10], new byte[10]},
            // 21
            {new byte[4], new byte[4]},
            // 22-25
            {new byte[1], {-15}},
            {new byte[1], {15}},
            {{15}, new byte[1]},
            {{-15}, new byte[1]},
    };

    /**
     * Six rows. Only rows 1 and 2 carry a sixth value, 100 and 50, so the leading rows are not all
     * five long. The fourth column is 4 here against 5 in spriteCoords, and the trailing counts
     * run 1 to 3 and then 5 to 8.
     */
    byte[][] spriteCoordsB = {
            {100, 20, 0, 4, 1},
            {127, 20, 0, 4, 2, 100},
            {127, 50, 0, 4, 3, 50},
            {5, 6},
            {7},
            {8},
    };

    /**
     * Nine rows, each opening with -3 and closing with -2. Rows 1 to 3 differ only in the value
     * after -11: 8, 12 and 20.
     */
    byte[][] ropeShapesB = {
            {-3, 0, 1, -2},
            {-3, -11, 8, 1, -2},
            {-3, -11, 12, 1, -2},
            {-3, -11, 20, 1, -2},
            {-3, -22, -2},
            {-3, -13, -2},
            {-3, -13, 0, 1, -2},
            {-3, -14, 16, 1, -2},
            {-3, 0, 1, -2},
    };

    /**
     * Twenty-five pairs, zero apart from two places: entry 12, whose second row starts with -1,
     * and entries 21 to 24, which hold 15 or -15 against a 0 as in collisionBoxes.
     */
    byte[][][] collisionBoxesB = {
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            {new byte[8], {-1, 0, 0, 0, 0, 0, 0, 0}},
            {new byte[8], new byte[8]},
            {new byte[8], new byte[8]},
            {new byte[8], new byte[8]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[4], new byte[4]},
            {new byte[1], {-15}},
            {new byte[1], {15}},
            {{15}, new byte[1]},
            {{-15}, new byte[1]},
    };

    /**
     * Same layout as spriteCoordsB but without the sixth values, and with 100 as the second value
     * of rows 1 and 2.
     */
    byte[][] spriteCoordsC = {
            {100, 20, 0, 4, 1},
            {127, 100, 0, 4, 2},
            {127, 100, 0, 4, 3},
            {5, 6},
            {7},
            {8},
    };

    /**
     * Matches ropeShapesB except in three places: the values after -11 in rows 2 and 3 are 16 and
     * 12, and the value after -14 in row 7 is 20 rather than 16.
     */
    byte[][] ropeShapesC = {
            {-3, 0, 1, -2},
            {-3, -11, 8, 1, -2},
            {-3, -11, 16, 1, -2},
            {-3, -11, 12, 1, -2},
            {-3, -22, -2},
            {-3, -13, -2},
            {-3, -13, 0, 1, -2},
            {-3, -14, 20, 1, -2},
            {-3, 0, 1, -2},
    };

    /**
     * Twenty-eight pairs, all zero except entries 24 to 27, which use the same 15 and -15 layout.
     * Entry 7 is seven values long where entries 4 to 6 are six.
     */
    byte[][][] collisionBoxesC = {
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[7], new byte[7]},
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[6], new byte[6]},
            {new byte[1], {-15}},
            {new byte[1], {15}},
            {{15}, new byte[1]},
            {{-15}, new byte[1]},
    };

    /**
     * Like spriteCoordsC but with 50 as the second value of all three leading rows.
     */
    byte[][] spriteCoordsD = {
            {100, 50, 0, 4, 1},
            {127, 50, 0, 4, 2},
            {127, 50, 0, 4, 3},
            {5, 6},
            {7},
            {8},
    };

    /**
     * Equal value for value to ropeShapesB but built as a separate array, so an edit to one does
     * not carry over to the other.
     */
    byte[][] ropeShapesD = {
            {-3, 0, 1, -2},
            {-3, -11, 8, 1, -2},
            {-3, -11, 12, 1, -2},
            {-3, -11, 20, 1, -2},
            {-3, -22, -2},
            {-3, -13, -2},
            {-3, -13, 0, 1, -2},
            {-3, -14, 16, 1, -2},
            {-3, 0, 1, -2},
    };

    /**
     * Twenty-eight zero-filled pairs except entries 24 to 27, which use the 15 and -15 layout.
     * Entries 20 to 23 have the longest rows, fifteen values each.
     */
    byte[][][] hitboxesB = {
            // 0-7
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            // 8-11
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            // 12
            {new byte[12], new byte[12]},
            // 13-15
            {new byte[11], new byte[11]},
            {new byte[11], new byte[11]},
            {new byte[11], new byte[11]},
            // 16-19
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            // 20-23
            {new byte[15], new byte[15]},
            {new byte[15], new byte[15]},
            {new byte[15], new byte[15]},
            {new byte[15], new byte[15]},
            // 24-27
            {new byte[1], {-15}},
            {new byte[1], {15}},
            {{15}, new byte[1]},
            {{-15}, new byte[1]},
    };

    /**
     * Follows spriteCoords except that row 0 has 30 in place of 20, and row 2 runs to seven
     * values, ending 5, 5.
     */
    byte[][] projectileSprites = {
            {100, 30, 0, 5, 1},
            {127, 127, 0, 5, 2},
            {127, 50, 0, 5, 3, 5, 5},
            {127, 127, 0, 5, 4},
            {6, 7},
            {8},
            {9},
    };

    /**
     * Ten rows, each opening with -3. Rows 3 and 4 end in two -2 values instead of one, and they
     * differ only in the value after -12, 5 against 6.
     */
    byte[][] ropeShapesE = {
            {-3, 0, 1, -2},
            {-3, -11, 8, 1, -2},
            {-3, -11, 16, 1, -2},
            {-3, -11, 20, 1, -12, 5, -2, -2},
            {-3, -11, 20, 1, -12, 6, -2, -2},
            {-3, -22, -2},
            {-3, -13, -2},
            {-3, -13, 0, 1, -2},
            {-3, -14, 12, 1, -2},
            {-3, 0, 1, -2},
    };

    /**
     * Twenty-six pairs, with the 15 and -15 entries at 21 to 24 and one more zero pair, twelve
     * long, after them at 25. In collisionBoxes and hitboxesB those entries come last. Entry 15
     * holds -6 at the start of its second row, and entry 16 has the longest rows at eighteen
     * values.
     */
    byte[][][] hitboxesC = {
            // 0-7
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            {new byte[6], new byte[6]},
            // 8-10
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            {new byte[5], new byte[5]},
            // 11-14
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            {new byte[4], new byte[4]},
            // 15
            {new byte[4], {-6, 0, 0, 0}},
            // 16
            {new byte[18], new byte[18]},
            // 17-19
            {new byte[13], new byte[13]},
            {new byte[13], new byte[13]},
            {new byte[13], new byte[13]},
            // 20
            {new byte[8], new byte[8]},
            // 21-24
            {new byte[1], {-15}},
            {new byte[1], {15}},
            {{15}, new byte[1]},
            {{-15}, new byte[1]},
            // 25
            {new byte[12], new byte[12]},
    };

    /**
     * Five rows: one of five values with 0 in both the third and fourth places, then 2 to 5 alone.
     * shortSpritesB holds the same values in its own array.
     */
    byte[][] shortSprites = {
            {127, 127, 0, 0, 1},
            {2},
            {3},
            {4},
            {5},
    };

    /**
     * Six rows that each close with -2, and rows 0, 4 and 5 close with two of them. Row 5 opens
     * with 12 where the others open with -3, and rows 0 and 4 are equal.
     */
    byte[][] chainShapes = {
            {-3, 0, 1, -2, -2},
            {-3, -11, 4, 1, -12, 4, -2},
            {-3, -13, 0, 1, -2},
            {-3, -14, 8, 1, -2},
            {-3, 0, 1, -2, -2},
            {12, -1, -16, -2, -2},
    };

    /**
     * Sixteen pairs with no nonzero value at all. Only the row lengths vary: two for entries 0 to
     * 3 and 12 to 15, nine for entry 4, eight for 5 to 7 and three for 8 to 11.
     */
    byte[][][] tinyHitboxes = {
            // 0-3
            {new byte[2], new byte[2]},
            {new byte[2], new byte[2]},
            {new byte[2], new byte[2]},
            {new byte[2], new byte[2]},
            // 4
            {new byte[9], new byte[9]},
            // 5-7
            {new byte[8], new byte[8]},
            {new byte[8], new byte[8]},
            {new byte[8], new byte[8]},
            // 8-11
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            {new byte[3], new byte[3]},
            // 12-15
            {new byte[2], new byte[2]},
            {new byte[2], new byte[2]},
            {new byte[2], new byte[2]},
            {new byte[2], new byte[2]},
    };

    /**
     * Separate array with the same values as shortSprites.
     */
    byte[][] shortSpritesB = {
            {127, 127, 0, 0, 1},
            {2},
            {3},
            {4},
            {5},
    };

    /**
     * Row 1 reads ByteConstants.bladeLength. A byte array initializer accepts it only if it has
     * type byte or is a compile-time constant from -128 to 127, and a constant is copied in when
     * this interface compiles. Rows 0 and 4 are equal, and row 5 opens with 9 instead of -3.
     */
    byte[][] bladeShapes = {
            {-3, 11, 1, -2},
            {-3, -11, ByteConstants.bladeLength, 1, -12, 0, -2},
            {-3, -13, 10, 1, -2},
            {-3, -14, 8, 1, -2},
            {-3, 11, 1, -2},
            {9, -1, -16, -2},
    };

    /**
     * Twelve pairs, all zero. Entries 0 to 7 are seven values long, and entries 8 to 11 are three,
     * two, one and five long.
     */
    byte[][][] thinHitboxes = {
            // 0-7
            {new byte[7], new byte[7]},
            {new byte[7], new byte[7]},
            {new byte[7], new byte[7]},
            {new byte[7], new byte[7]},
            {new byte[7], new byte[7]},
            {new byte[7], new byte[7]},
            {new byte[7], new byte[7]},
            {new byte[7], new byte[7]},
            // 8-11
            {new byte[3], new byte[3]},
            {new byte[2], new byte[2]},
            {new byte[1], new byte[1]},
            {new byte[5], new byte[5]},
    };

    /**
     * One row holding a single 1.
     */
    byte[][] singleTile = {
            {1},
    };

    /**
     * Two rows, each opening with -3 and closing with -2. The second row equals row 4 of
     * ropeShapesB.
     */
    byte[][] dashShapes = {
            {-3, -11, 0, 1, -2},
            {-3, -22, -2},
    };

    /**
     * One pair of four-value rows, both all zero.
     */
    byte[][][] singleHitbox = {
            {new byte[4], new byte[4]},
    };

}

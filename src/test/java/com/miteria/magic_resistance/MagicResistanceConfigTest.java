/*
 * Checks the formula language of MagicResistanceConfig by setting its public fields on fresh
 * instances and calling applyMagicResistance, so no config file or loaded instance is involved.
 * Most cases use 10 damage at 10 resistance, where the default formula gives 8, so a rejected
 * formula shows up as that 8.
 */
package com.miteria.magic_resistance;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The formula language, through applyMagicResistance on instances whose fields are set.
 */
class MagicResistanceConfigTest {
    private static float apply(String formula, float damage, double resistance) {
        MagicResistanceConfig config = new MagicResistanceConfig();
        config.formula = formula;
        return config.applyMagicResistance(damage, resistance);
    }

    @Test
    void defaultFormula() {
        assertEquals(8.0F, new MagicResistanceConfig().applyMagicResistance(10.0F, 10.0D));
    }

    @Test
    void precedenceAndAssociativity() {
        assertEquals(5.0F, apply("10 - 3 - 2", 1.0F, 0.0D));
        // Power groups from the right: 3^2 is 9 first, then 2^9 is 512; grouped from the left it
        // would be 64.
        assertEquals(512.0F, apply("2^3^2", 1.0F, 0.0D));
        // Unary minus binds tighter than power: (-2)^2 gives 4, not -4.
        assertEquals(4.0F, apply("-2^2", 1.0F, 0.0D));
        assertEquals(3.0F, apply("--3", 1.0F, 0.0D));
        assertEquals(14.0F, apply("2 + 3 * 4", 1.0F, 0.0D));
        assertEquals(1.0F, apply("7 % 3", 1.0F, 0.0D));
    }

    @Test
    void variablesAndFunctions() {
        // Variable names ignore case, and both spellings name the resistance: 10 + 7 + 7 - 7 is
        // 17.
        assertEquals(17.0F, apply("damage + magic_resistance + magicResistance - RESISTANCE", 10.0F, 7.0D));
        assertEquals(2.0F, apply("MIN(2, 3) + max(-1, 0)", 1.0F, 0.0D));
        // With a lower bound of 10 above the upper bound of 2, the lower bound is the result.
        assertEquals(10.0F, apply("clamp(5, 10, 2)", 1.0F, 0.0D));
        assertEquals(7.0F, apply("abs(-3) + sqrt(16)", 1.0F, 0.0D));
        assertEquals(8.0F, apply("pow(2, 3)", 1.0F, 0.0D));
        assertEquals(3.0F, apply("floor(1.5) + ceil(1.5)", 1.0F, 0.0D));
        // Halves round up, as Math.round does: -2 plus 3 is 1.
        assertEquals(1.0F, apply("round(-2.5) + round(2.5)", 1.0F, 0.0D));
        assertEquals((float) (Math.PI * Math.E), apply("pi * e", 1.0F, 0.0D));
        assertEquals(200.0F, apply("2e2", 1.0F, 0.0D));
    }

    @Test
    void invalidFormulaFallsBackToDefault() {
        assertEquals(8.0F, apply("unknown(1)", 10.0F, 10.0D));
        assertEquals(8.0F, apply("damage 2", 10.0F, 10.0D));
        assertEquals(8.0F, apply("1.2.3", 10.0F, 10.0D));
        assertEquals(8.0F, apply("armor", 10.0F, 10.0D));
        assertEquals(8.0F, apply("min(1)", 10.0F, 10.0D));
        assertEquals(8.0F, apply("(damage", 10.0F, 10.0D));
    }

    @Test
    void resultBounds() {
        // A non-finite result, infinity here and NaN next, leaves the damage unchanged; a negative
        // one is raised to 0.
        assertEquals(10.0F, apply("damage / 0", 10.0F, 10.0D));
        assertEquals(10.0F, apply("sqrt(-1)", 10.0F, 10.0D));
        assertEquals(0.0F, apply("-damage", 10.0F, 10.0D));
    }

    @Test
    void skippedOrDefaulted() {
        MagicResistanceConfig disabled = new MagicResistanceConfig();
        disabled.enabled = false;
        assertEquals(10.0F, disabled.applyMagicResistance(10.0F, 10.0D));
        // Zero damage stays 0 although the formula would give 5.
        assertEquals(0.0F, apply("damage + 5", 0.0F, 10.0D));
        assertEquals(8.0F, apply("  ", 10.0F, 10.0D));
        assertEquals(8.0F, apply(null, 10.0F, 10.0D));
    }

    @Test
    void editedFormulaIsParsedAgain() {
        MagicResistanceConfig config = new MagicResistanceConfig();
        config.formula = "damage";
        assertEquals(10.0F, config.applyMagicResistance(10.0F, 10.0D));
        config.formula = "nope";
        // Rejection follows the field's current text, so the next valid formula is used again.
        assertEquals(8.0F, config.applyMagicResistance(10.0F, 10.0D));
        config.formula = "damage / 2";
        assertEquals(5.0F, config.applyMagicResistance(10.0F, 10.0D));
    }
}

// Stand-in for Minecraft's ClampedEntityAttribute (intermediary class_1329): an attribute with bounds.
package net.minecraft;

public class class_1329 extends class_1320 {
    private final double minValue;
    private final double maxValue;

    public class_1329(String translationKey, double fallback, double minValue, double maxValue) {
        // Nothing checks min ≤ fallback ≤ max here; the game's constructor throws.
        super(translationKey, fallback);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    // clamp
    @Override
    public double method_6165(double value) {
        return Math.max(minValue, Math.min(maxValue, value));
    }
}

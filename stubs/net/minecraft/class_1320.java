// Stand-in for Minecraft's EntityAttribute (intermediary class_1320).
package net.minecraft;

public class class_1320 {
    private final String translationKey;
    private final double fallback;
    private boolean tracked;

    protected class_1320(String translationKey, double fallback) {
        this.translationKey = translationKey;
        this.fallback = fallback;
    }

    // getDefaultValue
    public double method_6169() {
        return fallback;
    }

    // clamp; any value is valid for a plain attribute
    public double method_6165(double value) {
        return value;
    }

    // setTracked: synced to clients
    public class_1320 method_26829(boolean tracked) {
        this.tracked = tracked;
        return this;
    }
}

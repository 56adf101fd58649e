// Stand-in for Minecraft's LivingEntity (intermediary class_1309): its attributes and the damage hook.
package net.minecraft;

import java.util.Map;

public class class_1309 {
    private final Map<class_1320, Double> attributes = method_26827().values;

    // createLivingAttributes; the game adds health, armour and the rest here
    public static class_5132.class_5133 method_26827() {
        return new class_5132.class_5133();
    }

    // getAttributeValue
    public double method_26825(class_1320 attribute) {
        Double value = attributes.get(attribute);
        if (value == null) {
            throw new IllegalArgumentException("Can't find attribute " + attribute);
        }
        return value;
    }

    // The game's getAttributeInstance(attribute).setBaseValue(value), clamped by the attribute
    public void setBaseValue(class_1320 attribute, double value) {
        // Stores even unlisted attributes; the game's instance for those is null.
        attributes.put(attribute, attribute.method_6165(value));
    }

    // modifyAppliedDamage; the game's armour and enchantment math is not rebuilt
    public float method_6036(class_1282 source, float amount) {
        return amount;
    }
}

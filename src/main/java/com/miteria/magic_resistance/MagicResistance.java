/*
 * Adds a resistance step for damage whose source passes the MAGIC_DAMAGE check. apply reads the
 * entity's ATTRIBUTE value, lets each MODIFY_RESISTANCE listener adjust it in turn, and hands the
 * damage and the adjusted resistance to the active MagicResistanceConfig formula. Any other damage
 * passes through unchanged. onInitialize and reloadConfig both run the same config registration.
 */
package com.miteria.magic_resistance;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_1320;
import net.minecraft.class_1329;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_6862;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.class_8110;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MagicResistance implements ModInitializer {
    public static final String MOD_ID = "magic_resistance";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    public static final class_2960 ATTRIBUTE_ID = new class_2960("magic_resistance", "magic_resistance");
    public static final class_1320 ATTRIBUTE = class_2378.method_10230(
            class_7923.field_41190,
            ATTRIBUTE_ID,
            new class_1329("attribute.name.magic_resistance", 0.0D, 0.0D, 1024.0D).method_26829(true)
    );

    public static final class_6862<class_8110> MAGIC_DAMAGE = class_6862.method_40092(class_7924.field_42534, new class_2960("magic_resistance", "magic_damage"));

    /**
     * The combined invoker passes the value through the listeners in array order, and each
     * listener receives the previous result. With no listeners the input comes back unchanged.
     * Example: a base of 10, then a listener adding 5, then one halving gives 7.5.
     */
    public static final Event<ModifyResistance> MODIFY_RESISTANCE = EventFactory.createArrayBacked(ModifyResistance.class,
            listeners -> (target, source, resistance) -> {
                for (ModifyResistance listener : listeners) {
                    resistance = listener.modifyResistance(target, source, resistance);
                }
                return resistance;
            });

    @Override
    public void onInitialize() {
        MagicResistanceConfig.register();
    }

    public static float apply(class_1309 entity, class_1282 source, float amount) {
        if (!source.method_48789(MAGIC_DAMAGE)) {
            return amount;
        }

        // The entity's own attribute value is read before the listeners run, so listeners see it
        // and can replace it outright.
        double resistance = entity.method_26825(ATTRIBUTE);
        resistance = MODIFY_RESISTANCE.invoker().modifyResistance(entity, source, resistance);

        return MagicResistanceConfig.get().applyMagicResistance(amount, resistance);
    }

    public static void reloadConfig() {
        MagicResistanceConfig.register();
    }

    @FunctionalInterface
    public interface ModifyResistance {
        double modifyResistance(class_1309 entity, class_1282 source, double resistance);
    }
}

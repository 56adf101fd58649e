/*
 * Rewrites the result of a living-entity damage calculation, letting MagicResistance scale the
 * final amount using the entity and the damage source.
 */
package com.miteria.magic_resistance.mixin;

import com.miteria.magic_resistance.MagicResistance;
import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

@Mixin(value = class_1309.class, priority = 10)
public class LivingEntityDamageMixin {

    // Passes the returned damage amount through MagicResistance before it is applied.
    @ModifyReturnValue(method = "method_6036(Lnet/minecraft/class_1282;F)F", at = @At("RETURN"))
    private float magic_resistance$reduceMagicDamage(float original, class_1282 source, float amount) {
        // original is the value the method was about to return, not the raw amount parameter.
        // Casting through Object lets the mixin class pass its target instance as a living entity.
        return MagicResistance.apply((class_1309)(Object)this, source, original);
    }
}

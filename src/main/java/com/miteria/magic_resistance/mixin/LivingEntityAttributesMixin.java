/*
 * Hooks the living-entity attribute builder so that builders returned from it carry the
 * MagicResistance attribute, with the handler editing the builder rather than replacing it.
 */
package com.miteria.magic_resistance.mixin;

import com.miteria.magic_resistance.MagicResistance;

import net.minecraft.class_1309;
import net.minecraft.class_5132;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1309.class)
public class LivingEntityAttributesMixin {

    // Adds the magic resistance attribute to the attribute builder living entities are created with.
    @Inject(method = "method_26827()Lnet/minecraft/class_5132$class_5133;", at = @At("RETURN"))
    private static void magic_resistance$addAttribute(CallbackInfoReturnable<class_5132.class_5133> cir) {
        // This runs at RETURN, after the original method has built the builder, and changes that
        // returned builder in place, which is why the handler returns nothing.
        cir.getReturnValue().method_26867(MagicResistance.ATTRIBUTE);
    }
}

// Stand-in for Minecraft's RegistryKeys (intermediary class_7924); a registry key is its id here.
package net.minecraft;

public class class_7924 {
    // DAMAGE_TYPE; the path names the folder that holds this registry's tags
    public static final class_2960 field_42534 = new class_2960("minecraft", "damage_type");
}

// Stand-in for Minecraft's TagKey (intermediary class_6862): a tag id in one registry.
package net.minecraft;

public record class_6862<T>(class_2960 registry, class_2960 id) {
    // of
    public static <T> class_6862<T> method_40092(class_2960 registry, class_2960 id) {
        return new class_6862<>(registry, id);
    }
}

// Stand-in for Minecraft's DefaultAttributeContainer (intermediary class_5132); only its builder is used.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_5132 {
    // Builder: the attributes an entity is created with, each at its default value
    public static class class_5133 {
        final Map<class_1320, Double> values = new HashMap<>();

        // add
        public class_5133 method_26867(class_1320 attribute) {
            values.put(attribute, attribute.method_6169());
            return this;
        }
    }
}

// Stand-in for the game's start, run under the host: one living entity takes one hit.
package net.minecraft;

public class Main {
    /**
     * Arguments: damage type id, amount, magic resistance; prints the damage that method_6036 leaves.
     */
    public static void main(String[] args) {
        class_1309 entity = new class_1309();
        entity.setBaseValue(class_7923.field_41190.method_10223(new class_2960("magic_resistance", "magic_resistance")), Double.parseDouble(args[2]));
        String[] type = args[0].split(":", 2);
        System.out.println(entity.method_6036(new class_1282(new class_8110(new class_2960(type[0], type[1]))), Float.parseFloat(args[1])));
    }
}

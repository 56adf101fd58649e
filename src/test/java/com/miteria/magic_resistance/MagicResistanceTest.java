package com.miteria.magic_resistance;

import net.minecraft.class_1282;
import net.minecraft.class_1309;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_8110;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The mod as the host started it: surefire runs these under the agent, which applied the mixins and
 * called the main entrypoint.
 */
class MagicResistanceTest {
    /**
     * Resolved once, relative to the working directory, from the same path the config itself uses.
     */
    private static final Path FILE = Path.of(MagicResistanceConfig.getFile());

    private String startedFile;
    private MagicResistanceConfig startedConfig;

    private static float hit(class_1309 entity, String type, double resistance) {
        entity.setBaseValue(MagicResistance.ATTRIBUTE, resistance);
        // Every hit is 10 damage, so the default formula turns 10 resistance into 8.
        return entity.method_6036(new class_1282(new class_8110(new class_2960("minecraft", type))), 10.0F);
    }

    // Tests that change the config file leave it, and the loaded config, as the host's start made them.
    @BeforeEach
    void keepStartedConfig() throws IOException {
        startedFile = Files.readString(FILE);
        // The instance is kept as well as the text because reloadConfig can leave INSTANCE
        // pointing at a config read from an edited file.
        startedConfig = MagicResistanceConfig.INSTANCE;
    }

    @AfterEach
    void restoreStartedConfig() throws IOException {
        Files.writeString(FILE, startedFile);
        MagicResistanceConfig.INSTANCE = startedConfig;
    }

    @Test
    void start() {
        assertNotNull(startedConfig);
        assertTrue(startedFile.contains("\"formula\""));
    }

    @Test
    void attribute() {
        class_1309 entity = new class_1309();
        assertEquals(0.0D, entity.method_26825(MagicResistance.ATTRIBUTE));
        assertSame(MagicResistance.ATTRIBUTE, class_7923.field_41190.method_10223(MagicResistance.ATTRIBUTE_ID));
        entity.setBaseValue(MagicResistance.ATTRIBUTE, 2000.0D);
        // The attribute tops out at 1024, so 2000 is stored as 1024.
        assertEquals(1024.0D, entity.method_26825(MagicResistance.ATTRIBUTE));
    }

    @Test
    void magicDamage() {
        assertEquals(8.0F, hit(new class_1309(), "magic", 10.0D));
        // A fall hit keeps its 10, so only damage types the mod counts as magic are reduced.
        assertEquals(10.0F, hit(new class_1309(), "fall", 10.0D));
    }

    @Test
    void modifyResistanceListenersRunInOrder() {
        class_1309 target = new class_1309();
        // These listeners stay on the static event for later tests, so each one checks for target
        // and passes any other entity's resistance through.
        MagicResistance.MODIFY_RESISTANCE.register((entity, source, resistance) -> entity == target ? resistance + 5.0D : resistance);
        MagicResistance.MODIFY_RESISTANCE.register((entity, source, resistance) -> entity == target ? resistance * 2.0D : resistance);
        // 0 + 5 then doubled is 10, which gives 8; the other order would give 5 and 9.6.
        assertEquals(8.0F, hit(target, "magic", 0.0D));
        // Another entity gets nothing from these listeners: 0 resistance leaves 10.
        assertEquals(10.0F, hit(new class_1309(), "magic", 0.0D));
    }

    @Test
    void configFileWrittenWithCommentsWhenMissing() throws IOException {
        // With the file gone, reloadConfig writes a new one from the defaults, @Comment lines
        // included.
        Files.delete(FILE);
        MagicResistance.reloadConfig();
        String written = Files.readString(FILE);
        assertTrue(written.contains("// Master toggle for the magic resistance attribute\n    \"enabled\": true"));
        assertTrue(written.contains("// Default formula matches armor math without armor toughness\n    \"formula\": "));
        assertEquals(8.0F, MagicResistanceConfig.get().applyMagicResistance(10.0F, 10.0D));
    }

    @Test
    void reloadConfigReadsEditedFile() throws IOException {
        Files.writeString(FILE, "{\n    // edited\n    \"formula\": \"damage / 2\"\n}\n");
        MagicResistance.reloadConfig();
        // enabled, missing from the file, keeps its default.
        assertEquals(5.0F, MagicResistanceConfig.get().applyMagicResistance(10.0F, 10.0D));
    }
}

package com.miteria.magic_resistance;

import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class MagicResistanceTest {
    private static final Path FILE = Path.of(MagicResistanceConfig.getFile());

    @Test
    void configFileWrittenWithCommentsWhenMissing() throws IOException {
        Files.deleteIfExists(FILE);
        MagicResistance.reloadConfig();
        String written = Files.readString(FILE);
        assertTrue(written.contains("// Master toggle for the magic resistance attribute\n    \"enabled\": true"));
        assertTrue(written.contains("// Default formula matches armor math without armor toughness\n    \"formula\": "));
        assertEquals(8.0F, MagicResistanceConfig.get().applyMagicResistance(10.0F, 10.0D));
    }

    @Test
    void reloadConfigReadsEditedFile() throws IOException {
        MagicResistance.reloadConfig();
        Files.writeString(FILE, "{\n    // edited\n    \"formula\": \"damage / 2\"\n}\n");
        MagicResistance.reloadConfig();
        // enabled, missing from the file, keeps its default.
        assertEquals(5.0F, MagicResistanceConfig.get().applyMagicResistance(10.0F, 10.0D));
    }
}

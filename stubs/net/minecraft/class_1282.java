// Stand-in for Minecraft's DamageSource (intermediary class_1282): a hit of one damage type.
package net.minecraft;

import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

public class class_1282 {
    private final class_8110 type;

    public class_1282(class_8110 type) {
        this.type = type;
    }

    /**
     * isIn: true when the tag's file, found on the classpath as a data pack provides it, lists the
     * type's id.
     */
    public boolean method_48789(class_6862<class_8110> tag) {
        String file = "data/" + tag.id().namespace() + "/tags/" + tag.registry().path() + "/" + tag.id().path() + ".json";
        InputStream stream = ClassLoader.getSystemResourceAsStream(file);
        if (stream == null) {
            return false;
        }
        try (Reader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
            // A "#tag" or {"id": ...} entry never matches here; the game resolves both.
            return JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("values").contains(new JsonPrimitive(type.id().toString()));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}

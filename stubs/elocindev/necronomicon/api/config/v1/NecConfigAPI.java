// Stand-in for the config library's (Necronomicon) NecConfigAPI: JSON5 files under config/, through Gson.
package elocindev.necronomicon.api.config.v1;

import com.google.gson.Gson;
import elocindev.necronomicon.config.Comment;
import elocindev.necronomicon.config.NecConfig;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;

public class NecConfigAPI {
    private static final Gson GSON = new Gson();

    /**
     * The file's path under the game folder, which is the working directory.
     */
    public static String getFile(String name) {
        return Path.of("config", name).toString();
    }

    /**
     * Writes a new instance with its comments when the class's file is missing, else reads the file
     * (comments allowed, fields it lacks keep their defaults), then sets the class's @NecConfig field.
     */
    public static void registerConfig(Class<?> type) {
        try {
            Path file = Path.of((String) type.getMethod("getFile").invoke(null));
            Object config;
            if (Files.exists(file)) {
                // Gson reads leniently, which allows comments.
                try (Reader reader = Files.newBufferedReader(file)) {
                    config = GSON.fromJson(reader, type);
                }
            } else {
                config = type.getConstructor().newInstance();
                Files.createDirectories(file.getParent());
                Files.writeString(file, toJson5(config));
            }
            for (Field field : type.getFields()) {
                if (Modifier.isStatic(field.getModifiers()) && field.isAnnotationPresent(NecConfig.class)) {
                    field.set(null, config);
                }
            }
        } catch (ReflectiveOperationException | IOException exception) {
            throw new IllegalStateException("Cannot register config " + type.getName(), exception);
        }
    }

    private static String toJson5(Object config) throws IllegalAccessException {
        StringBuilder json = new StringBuilder("{");
        for (Field field : config.getClass().getDeclaredFields()) {
            if ((field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) != 0) {
                continue;
            }
            json.append(json.length() > 1 ? ",\n" : "\n");
            for (Comment comment : field.getAnnotationsByType(Comment.class)) {
                json.append("    // ").append(comment.value()).append('\n');
            }
            field.setAccessible(true);
            json.append("    \"").append(field.getName()).append("\": ").append(GSON.toJson(field.get(config)));
        }
        return json.append("\n}\n").toString();
    }
}

package com.dorlarel.jukebox;

import com.dorlarel.jukebox.managers.JukeboxManager;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.Console;

/**
 * Runs the plug-in in the stand-in server, fed console lines as a user types them. The server
 * folder is the working folder, emptied before each test; a restart is a new server whose
 * JukeboxManager singleton is new, as in a new JVM.
 */
abstract class ServerTest {

    protected Console console;

    @BeforeEach
    void startServer() throws IOException {
        if (Files.exists(Path.of("plugins"))) {
            try (Stream<Path> files = Files.walk(Path.of("plugins"))) {
                for (Path file : files.sorted(Comparator.reverseOrder()).toList()) {
                    Files.delete(file);
                }
            }
        }
        start(true);
    }

    @AfterEach
    void stopServer() {
        console.getServer().stop();
    }

    protected void start(boolean withPlaceholderAPI) {
        try {
            var instance = JukeboxManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        console = new Console(withPlaceholderAPI);
    }

    protected void restart() {
        console.getServer().stop();
        start(true);
    }

    /** Runs the lines and returns what they printed, one line each. */
    protected String run(String... lines) {
        List<String> output = console.getServer().getOutput();
        int from = output.size();
        for (String line : lines) {
            console.run(line);
        }
        return String.join("\n", output.subList(from, output.size()));
    }

    protected String config() throws IOException {
        return Files.readString(Path.of("plugins/Jukeboxer/config.yml"));
    }

    protected void write(String path, String text) throws IOException {
        Files.createDirectories(Path.of(path).getParent());
        Files.writeString(Path.of(path), text);
    }
}

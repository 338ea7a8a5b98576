package me.moh.cards;

import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.ConsoleServer;

/**
 * Starts the plug-in on the console server stand-in, as the README's start command does, in a fresh folder.
 */
abstract class ServerTest {

    @TempDir
    File folder;
    ConsoleServer server;
    Cards plugin;

    @BeforeEach
    void start() throws Exception {
        server = new ConsoleServer(folder, new PrintStream(OutputStream.nullOutputStream()));
        plugin = (Cards) server.load(new File("target/classes"));
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    // Runs console lines and returns what the server printed for them.
    String run(String... lines) {
        for (String line : lines) {
            server.run(line);
        }
        return server.output();
    }

    // Stops the server and starts a new one over the same folder, as after a restart.
    void restart() throws Exception {
        server.stop();
        start();
    }
}

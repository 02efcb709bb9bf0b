package com.jaldafen.autodoor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/** The stand-in server started in its own JVM, fed console lines as a server owner types them. */
final class Console {
    private final Process process;
    private final Writer input;
    private final StringBuffer output = new StringBuffer();
    private final Thread reader;

    Console(Path dir) throws IOException {
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                "com.hypixel.hytale.server.core.plugin.HytaleServer", dir.toString())
                .redirectErrorStream(true).start();
        input = process.outputWriter(StandardCharsets.UTF_8);
        reader = new Thread(() -> {
            try (BufferedReader lines = process.inputReader(StandardCharsets.UTF_8)) {
                for (String line = lines.readLine(); line != null; line = lines.readLine()) {
                    output.append(line).append('\n');
                }
            } catch (IOException e) {
                output.append(e).append('\n');
            }
        });
        reader.start();
    }

    /** Starts the server in dir, types the lines, and returns all it printed once it has exited. */
    static String run(Path dir, String... lines) throws Exception {
        return new Console(dir).send(lines).stop();
    }

    Console send(String... lines) throws IOException {
        for (String line : lines) {
            input.write(line + "\n");
        }
        input.flush();
        return this;
    }

    /** Waits until the output holds the text. */
    Console await(String text) throws InterruptedException {
        for (int i = 0; i < 200 && !output.toString().contains(text); i++) {
            Thread.sleep(50);
        }
        assertTrue(output.toString().contains(text), () -> "no '" + text + "' in:\n" + output);
        return this;
    }

    /** Ends the input, as at end of file, and returns all the server printed. */
    String stop() throws Exception {
        input.close();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            fail("server did not exit:\n" + output);
        }
        reader.join();
        assertEquals(0, process.exitValue(), output::toString);
        return output.toString();
    }

    static Path file(Path dir, String name) {
        return dir.resolve("mods").resolve("Jaldafen_AutoDoor").resolve(name);
    }

    static String read(Path dir, String name) throws IOException {
        return Files.readString(file(dir, name));
    }

    /** Asserts that the parts stand in the output in this order. */
    static void assertInOrder(String output, String... parts) {
        int from = 0;
        for (String part : parts) {
            int at = output.indexOf(part, from);
            assertTrue(at >= 0, () -> "no '" + part + "' in this order in:\n" + output);
            from = at + part.length();
        }
    }
}

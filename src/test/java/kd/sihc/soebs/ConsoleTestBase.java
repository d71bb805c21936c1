package kd.sihc.soebs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeEach;

import kd.bos.host.ConsoleHost;
import kd.bos.host.Host;

/** Drives the console host as a user does: data written by the test, then commands; returns what the console printed. */
public abstract class ConsoleTestBase {

    @BeforeEach
    void resetHost() {
        Host.reset();
    }

    /** Data in JSON (single quotes allowed), loaded with the console's data command. */
    protected String data(String json) {
        try {
            Path file = Files.createTempFile("data", ".json");
            file.toFile().deleteOnExit();
            Files.write(file, json.getBytes(StandardCharsets.UTF_8));
            return run("data " + file);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    protected String run(String... lines) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            new ConsoleHost(new PrintStream(bytes, true, "UTF-8")).run(String.join("\n", lines));
            return bytes.toString("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

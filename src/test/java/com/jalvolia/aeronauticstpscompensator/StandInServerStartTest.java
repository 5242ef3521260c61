package com.jalvolia.aeronauticstpscompensator;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

// The README's start, fed console lines: with the mod's mixins applied, the physics stand-in runs with the
// tick length and substeps that the status line's effective factor gives.
class StandInServerStartTest {
    @Test
    void mixinsGiveThePhysicsTheCompensatedTickLength() throws Exception {
        Process server = new ProcessBuilder(
            Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "net.neoforged.fml.loading.StandInLoader"
        ).redirectErrorStream(true).start();
        BufferedReader output = new BufferedReader(new InputStreamReader(server.getInputStream()));
        StringBuilder log = new StringBuilder();
        try (OutputStream console = server.getOutputStream()) {
            for (String line = ""; !line.contains("runtime initialized."); log.append(line).append('\n')) {
                line = output.readLine();
                assertNotNull(line, log.toString());
            }
            // 250 ms ticks hold the automatic factor at its maximum, 3, within 3 s: the effective factor is 4.
            console.write("aerotpscomp debuglag 250\n".getBytes());
            console.flush();
            Thread.sleep(3_000L);
            console.write("aerotpscomp status\nstop\n".getBytes());
        }
        output.lines().forEach(line -> log.append(line).append('\n'));
        assertTrue(server.waitFor(60, TimeUnit.SECONDS));
        String out = log.toString();
        assertEquals(0, server.exitValue(), out);
        assertTrue(out.contains("effectiveFactor=4.000 baseTick=0.2000s"), out);
        assertTrue(out.contains("physics tick: 12 substeps of 0.016667 s, tick length 0.2000 s"), out);
        assertTrue(out.endsWith("physics substeps per tick: 12 -> 4\n"), out);
    }
}

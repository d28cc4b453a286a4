package com.lanvebex.upgrade;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.StandInServer;

/**
 * Runs the tool as its users do, as a child java process, against a stand-in server started here.
 */
class FTSUpgradeControllerTest {

    private StandInServer server;

    private String basePort = "1";

    @AfterEach
    void stopServer() {
        if (this.server != null) {
            this.server.stop();
        }
    }

    private void startServer(boolean slave) throws IOException {
        for (int tries = 1; ; tries++) {
            int port = 20000 + new Random().nextInt(40000);
            try {
                this.server = StandInServer.start(port, slave);
                this.basePort = Integer.toString(port);
                return;
            } catch (BindException ex) {
                if (tries == 20) {
                    throw ex;
                }
            }
        }
    }

    /** Exit code and output of one run of the tool. */
    private record Run(int exitCode, String output) {
    }

    /** Runs the tool with these arguments, for at most 60 seconds. */
    private static Run runRaw(String... args) throws Exception {
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), FTSUpgradeController.class.getName()));
        command.addAll(List.of(args));
        Path output = Files.createTempFile("tool", ".out");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("the tool did not end: " + Files.readString(output));
        }
        return new Run(process.exitValue(), Files.readString(output));
    }

    /** Runs the tool against the stand-in: localhost, its base port, then these arguments. */
    private Run run(String... args) throws Exception {
        List<String> all = new ArrayList<>(List.of("localhost", this.basePort));
        all.addAll(List.of(args));
        return runRaw(all.toArray(new String[0]));
    }

    @Test
    void argumentErrorsExitOneWithUsage() throws Exception {
        String[][] cases = {{"localhost", "10000"}, {"localhost", "ten", "forceAggr"}, {"localhost", "-5", "forceAggr"}, {"localhost", "10000", "verifyCheckpointExists"}};
        for (String[] args : cases) {
            Run run = runRaw(args);
            assertEquals(1, run.exitCode(), String.join(" ", args));
            assertTrue(run.output().contains("$keyWord could be one of {"), run.output());
            assertTrue(run.output().contains(", verifyCheckPointExists, clearCheckPoint, "), run.output());
        }
        assertEquals(2, runRaw("bad host", "10000", "forceAggr").exitCode());
        // No server listens at base port 1: the refused MAMI request fails the action.
        assertEquals(3, run("clearConsoBox").exitCode());
    }
}

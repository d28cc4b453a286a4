/*
 * Drives FTSUpgradeController end to end by launching it as a separate JVM and checking its exit
 * code and merged output. A test that needs a server calls startServer first. That starts a
 * StandInServer inside this JVM on a random base port and records the port in basePort. run() then
 * passes localhost and that port ahead of the action's arguments. Effects are read back over MAMI
 * at basePort + 11 through boxes() and standIn(), or counted in the lines the server recorded in
 * printed.
 */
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
import org.junit.jupiter.api.io.TempDir;

import com.exalead.cloudview.mami.client.MAMIClientFactory;
import com.exalead.cloudview.mami.client.MAMIManagers;
import com.exalead.mercury.mami.consolidation.v10.ConsolidationConfig;
import com.exalead.mercury.mami.master.v10.ListPlugins;

import standin.StandInServer;

/**
 * Runs the tool as its users do, as a child java process, against a stand-in server started here.
 */
class FTSUpgradeControllerTest {

    /**
     * Null until startServer succeeds, which is why stopServer checks it:
     * argumentErrorsExitOneWithUsage never starts a server.
     */
    private StandInServer server;

    /**
     * Kept as text because it goes straight to the tool as a command-line argument. Its initial
     * "1" lets run() work with no server started, aiming MAMI at port 12.
     */
    private String basePort = "1";

    /**
     * Runs after every test, passed or failed, so each test's HTTP listeners are closed and their
     * ports freed before the next test starts.
     */
    @AfterEach
    void stopServer() {
        if (this.server != null) {
            this.server.stop();
        }
    }

    /**
     * Retries only on BindException, which StandInServer.start rethrows after stopping the
     * listeners it had already opened, so a failed attempt leaves no port bound. Any other
     * IOException ends the test at once, and the twentieth BindException is rethrown.
     */
    private void startServer(boolean slave) throws IOException {
        for (int tries = 1; ; tries++) {
            // nextInt(40000) gives 0 to 39999, so the base is 20000 to 59999 and the highest port
            // used, base + 52, is at most 60051.
            int port = 20000 + new Random().nextInt(40000);
            try {
                this.server = StandInServer.start(port, slave);
                // Set only after all three listeners are up, so basePort never names a failed
                // attempt's port.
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
        // Uses the java binary of the running JVM and the test classpath, so the child loads
        // FTSUpgradeController and the same MAMI and Push API classes as this JVM.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
                "-cp", System.getProperty("java.class.path"), FTSUpgradeController.class.getName()));
        command.addAll(List.of(args));
        // Output goes to a file rather than a pipe, so the child cannot block on an unread pipe
        // while this thread only waits. Stderr is merged in, so usage text on either stream is
        // captured.
        Path output = Files.createTempFile("tool", ".out");
        Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
        // waitFor returns false on timeout; the process is then killed and the error carries what
        // it printed so far.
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

    /** The stand-in's managers, to read back what it holds. */
    private MAMIManagers standIn() throws Exception {
        return MAMIClientFactory.build("http://localhost:" + (Integer.parseInt(this.basePort) + 11)).getMAMIManagers();
    }

    private List<ConsolidationConfig> boxes() throws Exception {
        return standIn().getConsolidationManager().getConsolidationConfigList().getConsolidationConfig();
    }

    /** How many lines the stand-in printed that start so. */
    private long printed(String start) {
        // printed is never cleared during a test, so counts add up across every run() in it.
        return this.server.printed.stream().filter(line -> line.startsWith(start)).count();
    }

    @Test
    void argumentErrorsExitOneWithUsage() throws Exception {
        // These are four argument errors: no action, a port that is not a number, a negative port,
        // and an action spelled with a lower-case p, which differs from the verifyCheckPointExists
        // keyword listed in the usage. runRaw is used so no base port is prepended.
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

    @Test
    void aggregationTriggersAreRemovedAndPutBackOnBothBoxes() throws Exception {
        startServer(true);
        assertEquals(0, run("disableAggrTrigger").exitCode());
        // startServer(true) adds the slave box sxiconsolidation1 beside sxiconsolidation0.
        assertEquals(2, boxes().size());
        for (ConsolidationConfig box : boxes()) {
            assertEquals("[]", box.getAggregationTriggerConditions().getCommitTriggerCondition().toString());
        }
        assertEquals(0, run("enableAggrTrigger").exitCode());
        for (ConsolidationConfig box : boxes()) {
            // These three triggers replace each box's initial single 60 s periodic trigger.
            assertEquals("[every 30 s, after 50000 tasks, after 5 s of inactivity with at least 1 task(s)]", box.getAggregationTriggerConditions().getCommitTriggerCondition().toString());
        }
        // One applyConfiguration per successful run, not one per box.
        assertEquals(2, printed("applyConfiguration"));
    }

    @Test
    void aggregationRulesAreAddedFirstSwitchedAndDeletedOnBothBoxes() throws Exception {
        startServer(true);
        assertEquals(0, run("aggrRule", "add", "PartTitle_Aggr", "fixrules", "com.acme.PartTitle").exitCode());
        assertEquals(0, run("aggrRule", "add", "", "fixrules", "com.acme.Meta").exitCode());
        assertEquals(0, run("aggrRule", "disable", "PartTitle_Aggr").exitCode());
        for (ConsolidationConfig box : boxes()) {
            // The rule added second comes first, and the empty name given to the second add is
            // expected to come back as SimpleMeta_Aggr.
            assertEquals("[SimpleMeta_Aggr (com.acme.Meta, enabled), PartTitle_Aggr (com.acme.PartTitle, disabled)]", box.getAggregationProcessorConfigList().getCommonProcessorConfig().toString());
        }
        assertEquals(0, run("aggrRule", "delete", "SimpleMeta_Aggr", "fixrules", "com.acme.Meta").exitCode());
        assertEquals(0, run("aggrRule", "enable", "PartTitle_Aggr").exitCode());
        for (ConsolidationConfig box : boxes()) {
            assertEquals("[PartTitle_Aggr (com.acme.PartTitle, enabled)]", box.getAggregationProcessorConfigList().getCommonProcessorConfig().toString());
        }
        assertEquals(3, run("aggrRule", "rename", "PartTitle_Aggr").exitCode());
        // Five successful runs each applied the configuration once; the rename, which exits 3,
        // applied nothing.
        assertEquals(5, printed("applyConfiguration"));
    }

    @Test
    void pluginIsInstalledFromItsZipAndUninstalled(@TempDir Path dir) throws Exception {
        startServer(false);
        // Nine ASCII characters, so the server reports 9 decoded bytes.
        Files.writeString(dir.resolve("fixrules.zip"), "zip bytes");
        assertEquals(0, run("installPlugin", "fixrules", dir.toString()).exitCode());
        assertEquals("[fixrules]", standIn().getMasterManager().listPlugins(new ListPlugins()).getPlugin().toString());
        assertEquals(1, printed("uploadResourceFolderZipBytes: fixrules, 9 bytes"));
        assertEquals(0, run("uninstallPlugin", "fixrules").exitCode());
        assertEquals("[]", standIn().getMasterManager().listPlugins(new ListPlugins()).getPlugin().toString());
        // dir holds no other.zip, so the install is expected to exit 3 and, as the count below
        // shows, upload nothing.
        assertEquals(3, run("installPlugin", "other", dir.toString()).exitCode());
        assertEquals(1, printed("uploadResourceFolderZipBytes"));
    }

    @Test
    void forceAggregationRunsOnBothBoxesForEachType() throws Exception {
        startServer(true);
        assertEquals(0, run("forceAggr").exitCode());
        assertEquals(0, run("forceAggr", "eno:co").exitCode());
        assertEquals(0, run("forceAggr", "eno:bo", "Part, Doc").exitCode());
        for (String box : List.of("sxiconsolidation0", "sxiconsolidation1")) {
            // eno:co passes as is. The types after eno:bo are split at the comma, trimmed and
            // prefixed with eno:bo:, one request each. No type leaves include types null, printed
            // as none (all documents).
            for (String types : List.of("none (all documents)", "eno:co", "eno:bo:Part", "eno:bo:Doc")) {
                assertEquals(1, printed("forceAggregation on " + box + ": include types " + types + ", force commit true, override detected matching expressions true"), box + " " + types);
            }
        }
        // Four type sets on two boxes give 8 requests, with none repeated.
        assertEquals(8, printed("forceAggregation"));
    }

    @Test
    void buildGroupIsClearedAndAnUnknownOneFails() throws Exception {
        startServer(false);
        assertEquals(0, run("clearBuildGroup").exitCode());
        assertEquals(1, printed("clearBuildGroup: cleared build group sxibg0"));
        // The server knows only sxibg0 and answers sxibg7 with status 500; the test expects exit
        // 3.
        assertEquals(3, run("clearBuildGroup", "sxibg7").exitCode());
    }

    @Test
    void consoBoxesAreClearedByNamePrefix() throws Exception {
        startServer(true);
        // With no argument only sxiconsolidation0 is cleared, one clear line in all.
        assertEquals(0, run("clearConsoBox").exitCode());
        assertEquals(1, printed("clear: cleared consolidation instance sxiconsolidation0"));
        assertEquals(1, printed("clear:"));
        // The prefix matches both box names, so each is cleared, adding two lines for a total of
        // 3.
        assertEquals(0, run("clearConsoBox", "sxiconsolidation").exitCode());
        assertEquals(1, printed("clear: cleared consolidation instance sxiconsolidation1"));
        assertEquals(3, printed("clear:"));
    }

    @Test
    void checkpointIsWaitedForUntilSearchableThenClearedOnBothSides() throws Exception {
        startServer(false);
        assertEquals(0, run("verifyCheckPointExists", "upgrade_step3", "done").exitCode());
        assertEquals(1, printed("setCheckpoint on default: upgrade_step3 = done, serial 1, force commit true"));
        // The server reports serial 1 searchable only after triggerIndexingJob has forwarded it.
        // The single true line therefore shows the tool triggered indexing before polling and
        // stopped at the first true.
        assertEquals(1, printed("areDocumentsSearchable(1) on consolidation-sxiconsolidation0: true"));
        assertEquals(0, run("clearCheckPoint", "upgrade_step3").exitCode());
        assertEquals(1, printed("clearCheckpoints on default: upgrade_step3 removed"));
        // The last line served shows the checkpoint gone from the map that triggerIndexingJob
        // forwards, so clearCheckPoint removed it and then triggered indexing.
        assertEquals("triggerIndexingJob: the indexing side now holds {}", this.server.printed.get(this.server.printed.size() - 1));
    }
}

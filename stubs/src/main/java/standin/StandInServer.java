// Stand-in for the search server host, not the real server: it answers the MAMI requests and the
// Push API requests that the tool sends, from state held in memory while it runs, and prints one
// line for each request it serves. A real install replaces it.
package standin;

import com.exalead.mercury.mami.consolidation.v10.Clear;
import com.exalead.mercury.mami.consolidation.v10.ConsolidationConfig;
import com.exalead.mercury.mami.consolidation.v10.ConsolidationConfigList;
import com.exalead.mercury.mami.consolidation.v10.ForceAggregation;
import com.exalead.mercury.mami.consolidation.v10.SetConsolidationConfigList;
import com.exalead.mercury.mami.indexing.v10.ClearBuildGroup;
import com.exalead.mercury.mami.indexing.v10.PeriodicCommitTriggerCondition;
import com.exalead.mercury.mami.master.v10.ApplyConfiguration;
import com.exalead.mercury.mami.master.v10.Plugin;
import com.exalead.mercury.mami.master.v10.PluginList;
import com.exalead.mercury.mami.master.v10.RemovePlugin;
import com.exalead.mercury.mami.resources.v10.UploadResourceFileBytes;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Started as {@code java -cp target/classes standin.StandInServer <basePort> [--slave]}: MAMI on
 * basePort + 11, the consolidation Push API (connector "default") on basePort + 52 and the indexing
 * Push API (connector "consolidation-sxiconsolidation0") on basePort + 3, all on loopback. With
 * --slave it holds the slave box sxiconsolidation1 beside sxiconsolidation0.
 */
public class StandInServer {

    private static final String CONSOLIDATION_CONNECTOR = "default";

    private static final String INDEXING_CONNECTOR = "consolidation-sxiconsolidation0";

    /**
     * The lines printed for the requests served, kept for a test that runs the server in its own JVM.
     */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<>());

    private final List<HttpServer> servers = new ArrayList<>();

    private ConsolidationConfigList configs = new ConsolidationConfigList();

    private final PluginList plugins = new PluginList();

    private final Set<String> buildGroups = Set.of("sxibg0");

    private final Map<String, Checkpoint> consolidatedCheckpoints = new TreeMap<>();

    private BigInteger lastSerial = BigInteger.ZERO;

    private BigInteger forwardedSerial = BigInteger.ZERO;

    private record Checkpoint(String value, BigInteger serial) {
    }

    public static void main(String[] args) throws IOException {
        int basePort = Integer.parseInt(args[0]);
        StandInServer server = start(basePort, args.length > 1 && "--slave".equals(args[1]));
        System.out.println("[StandIn] MAMI on port " + (basePort + 11) + ", Push API on ports " + (basePort + 52) + " and " + (basePort + 3)
                + ", consolidation boxes " + server.configs.getConsolidationConfig());
    }

    public static StandInServer start(int basePort, boolean slave) throws IOException {
        StandInServer server = new StandInServer();
        server.addBox("sxiconsolidation0");
        if (slave) {
            server.addBox("sxiconsolidation1");
        }
        try {
            server.listen(basePort + 11, null);
            server.listen(basePort + 52, CONSOLIDATION_CONNECTOR);
            server.listen(basePort + 3, INDEXING_CONNECTOR);
        } catch (IOException ex) {
            server.stop();
            throw ex;
        }
        return server;
    }

    public void stop() {
        for (HttpServer server : this.servers) {
            server.stop(0);
        }
    }

    /**
     * A box starts with a commit every 60 s and no aggregation processor.
     */
    private void addBox(String name) {
        ConsolidationConfig box = new ConsolidationConfig(name);
        PeriodicCommitTriggerCondition trigger = new PeriodicCommitTriggerCondition();
        trigger.setDelayS(60L);
        box.getAggregationTriggerConditions().getCommitTriggerCondition().add(trigger);
        this.configs.getConsolidationConfig().add(box);
    }

    /**
     * With no connector the port serves MAMI, else the Push API of that connector.
     */
    private void listen(int port, String connector) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> serve(exchange, connector));
        server.start();
        this.servers.add(server);
    }

    /**
     * MAMI paths are /mami/method and Push API paths /papi/connector/method. An error is answered
     * with status 500 and its message.
     */
    private synchronized void serve(HttpExchange exchange, String connector) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        Object answer;
        try {
            Object request = Wire.read(exchange.getRequestBody());
            answer = (connector == null) ? mami(path[2], request) : papi(connector, path[2], path[3], request);
        } catch (RuntimeException ex) {
            print("error: " + ex.getMessage());
            byte[] message = String.valueOf(ex.getMessage()).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(500, message.length);
            exchange.getResponseBody().write(message);
            exchange.close();
            return;
        }
        exchange.sendResponseHeaders(200, 0);
        Wire.write(exchange.getResponseBody(), answer);
        exchange.close();
    }

    private Object mami(String method, Object request) {
        switch (method) {
            case "getConsolidationConfigList":
                print("getConsolidationConfigList: " + this.configs.getConsolidationConfig().size() + " consolidation configs");
                return this.configs;
            case "setConsolidationConfigList":
                this.configs = ((SetConsolidationConfigList) request).getConsolidationConfigList();
                print("setConsolidationConfigList: stored " + this.configs.getConsolidationConfig());
                return null;
            case "applyConfiguration":
                print("applyConfiguration: applied the stored configuration, post restarts " + ((ApplyConfiguration) request).isApplyPostRestarts());
                return null;
            case "forceAggregation":
                ForceAggregation forceAggregation = (ForceAggregation) request;
                print("forceAggregation on " + box(forceAggregation.getInstanceName()) + ": " + forceAggregation);
                return null;
            case "clear":
                print("clear: cleared consolidation instance " + box(((Clear) request).getInstanceName()));
                return null;
            case "clearBuildGroup":
                String buildGroup = ((ClearBuildGroup) request).getBuildGroup();
                if (!this.buildGroups.contains(buildGroup)) {
                    throw new IllegalArgumentException("unknown build group " + buildGroup);
                }
                print("clearBuildGroup: cleared build group " + buildGroup);
                return null;
            case "listPlugins":
                print("listPlugins: " + this.plugins.getPlugin());
                return this.plugins;
            case "removePlugin":
                String name = ((RemovePlugin) request).getName();
                print("removePlugin: " + name + (removePlugin(name) ? " removed" : " was not installed"));
                return null;
            case "uploadResourceFolderZipBytes":
                // A published upload is installed as the plugin of that name.
                UploadResourceFileBytes upload = (UploadResourceFileBytes) request;
                byte[] bytes = Base64.getDecoder().decode(upload.getBase64EncodedBytes());
                if (upload.isPublish()) {
                    removePlugin(upload.getName());
                    this.plugins.getPlugin().add(new Plugin(upload.getName()));
                }
                print("uploadResourceFolderZipBytes: " + upload.getName() + ", " + bytes.length + " bytes" + (upload.isPublish() ? ", installed as a plugin" : ""));
                return null;
            default:
                throw new IllegalArgumentException("unknown MAMI request " + method);
        }
    }

    /**
     * Returns the name of the consolidation box, which must exist.
     */
    private String box(String name) {
        if (this.configs.getConsolidationConfigByName(name) == null) {
            throw new IllegalArgumentException("unknown consolidation instance " + name);
        }
        return name;
    }

    private boolean removePlugin(String name) {
        return this.plugins.getPlugin().removeIf(plugin -> plugin.getName().equals(name));
    }

    /**
     * The consolidation side stores each checkpoint with the next serial; triggerIndexingJob forwards
     * what it stores to the indexing side, where every serial forwarded is searchable. Ping answers
     * on any connector, every other request only on the connector that the port serves.
     */
    private Object papi(String served, String connector, String method, Object request) {
        if ("ping".equals(method)) {
            print("ping on connector " + connector);
            return null;
        }
        if (!served.equals(connector)) {
            throw new IllegalArgumentException("no connector " + connector + " on this port, only " + served);
        }
        switch (method) {
            case "setCheckpoint":
                Object[] args = (Object[]) request;
                this.lastSerial = this.lastSerial.add(BigInteger.ONE);
                this.consolidatedCheckpoints.put((String) args[1], new Checkpoint((String) args[0], this.lastSerial));
                print("setCheckpoint on " + served + ": " + args[1] + " = " + args[0] + ", serial " + this.lastSerial + ", force commit " + args[2]);
                return this.lastSerial;
            case "triggerIndexingJob":
                this.forwardedSerial = this.lastSerial;
                print("triggerIndexingJob: the indexing side now holds " + this.consolidatedCheckpoints);
                return null;
            case "areDocumentsSearchable":
                boolean searchable = ((BigInteger) request).compareTo(this.forwardedSerial) <= 0;
                print("areDocumentsSearchable(" + request + ") on " + served + ": " + searchable);
                return searchable;
            case "clearCheckpoints":
                print("clearCheckpoints on " + served + ": " + request + (this.consolidatedCheckpoints.remove(request) != null ? " removed" : " was not there"));
                return null;
            default:
                throw new IllegalArgumentException("unknown Push API request " + method);
        }
    }

    private void print(String line) {
        this.printed.add(line);
        System.out.println("[StandIn] " + line);
    }
}

/*
 * Command-line tool that runs one keyword action per invocation against a consolidation and
 * indexing setup, using a MAMI client and the Push API. main parses host, base port and keyword
 * into Arguments and derives the MAMI port from the base port. It then dispatches on the Action
 * enum and ends with System.exit: 1 for bad arguments, 2 if the client cannot be built, 3 if the
 * action fails, 0 on success. Trigger, rule and plugin actions change configuration and then call
 * applyConf. The config edits fetch the consolidation config list, change the default box and,
 * when present, the second box in place, and send the whole list back. Checkpoint actions create
 * Push API instances on ports offset from the base port, and forced aggregation runs on a small
 * thread pool with one worker per consolidation box.
 */
package com.lanvebex.upgrade;

import com.lanvebex.search.index.rule.StructureRule;
import com.exalead.cloudview.mami.client.MAMIClient;
import com.exalead.cloudview.mami.client.MAMIClientFactory;
import com.exalead.mercury.mami.consolidation.service.ConsolidationManager;
import com.exalead.mercury.mami.consolidation.v10.AggregationProcessorConfigList;
import com.exalead.mercury.mami.consolidation.v10.Clear;
import com.exalead.mercury.mami.consolidation.v10.CommonProcessorConfig;
import com.exalead.mercury.mami.consolidation.v10.ConsolidationConfig;
import com.exalead.mercury.mami.consolidation.v10.ConsolidationConfigList;
import com.exalead.mercury.mami.consolidation.v10.ForceAggregation;
import com.exalead.mercury.mami.consolidation.v10.SetConsolidationConfigList;
import com.exalead.mercury.mami.indexing.v10.ClearBuildGroup;
import com.exalead.mercury.mami.indexing.v10.InactivityCommitTriggerCondition;
import com.exalead.mercury.mami.indexing.v10.NumberOfTasksBasedCommitTriggerCondition;
import com.exalead.mercury.mami.indexing.v10.PeriodicCommitTriggerCondition;
import com.exalead.mercury.mami.master.v10.ApplyConfiguration;
import com.exalead.mercury.mami.master.v10.ListPlugins;
import com.exalead.mercury.mami.master.v10.Plugin;
import com.exalead.mercury.mami.master.v10.RemovePlugin;
import com.exalead.mercury.mami.resources.v10.FormatType;
import com.exalead.mercury.mami.resources.v10.UploadResourceFileBytes;
import com.exalead.papi.helper.PushAPI;
import com.exalead.papi.helper.PushAPIException;
import com.exalead.papi.helper.PushAPIFactory;
import com.exalead.papi.helper.PushAPIVersion;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class FTSUpgradeController {

    /**
     * Consolidation config that trigger, rule and forced-aggregation actions always address first;
     * unlike the second box, its lookup result is used without checking for null. clearConsoBox
     * also takes it as the default name prefix.
     */
    private static final String DEFAULT_CONSO_CONFIG_NAME = "sxiconsolidation0";

    /**
     * Optional second consolidation config. Methods that edit configs look it up and skip it when
     * the lookup returns null, and forceAggregation sizes its thread pool by whether it exists.
     */
    private static final String SLAVE_CONSO_CONFIG_NAME = "sxiconsolidation1";

    /**
     * Build group cleared when clearBuildGroup is given no fourth argument.
     */
    private static final String DEFAULT_INDEXING_BUILDGROUP = "sxibg0";

    /**
     * Rule name used when the rule-name argument of aggrRule is empty.
     */
    private static final String SIMPLEMETA_AGGR_RULENAME = "SimpleMeta_Aggr";

    /**
     * Processor class used for aggrRule add/delete unless both the plugin-name and processor
     * arguments are non-empty.
     */
    private static final String SIMPLEMETA_AGGR_PROCESSOR = "com.lanvebex.upgrade.SimpleMetaAggrProcessor";

    /**
     * Plugin name used when the plugin-name argument of installPlugin or uninstallPlugin is empty.
     */
    private static final String UPGRADE_CONSOBOX_RULES_PLUGIN = "hf_upgrade_consolidation_server_rules_plugin";

    private static final String EXTENSION_ZIP_FILE = ".zip";

    private static final String PLUGIN_ZIP_FILE = UPGRADE_CONSOBOX_RULES_PLUGIN + EXTENSION_ZIP_FILE;

    /**
     * Push API connector on the indexing side, paired with port basePort + 3 when polling whether
     * a checkpoint serial is searchable.
     */
    private static final String INDEXING_SERVER_CONNECTOR = "consolidation-sxiconsolidation0";

    /**
     * Push API connector on the consolidation side, paired with port basePort + 52 for setting and
     * clearing checkpoints.
     */
    private static final String CONSOLIDATION_SERVER_CONNECTOR = "default";

    /**
     * Fallback checkpoint name when the name argument is empty.
     */
    private static final String DUMMY_CHECKPOINT_NAME = "dummy_sxi_checkpoint";

    private static final String DUMMY_CHECKPOINT_VALUE = "dummy_sxi_checkpoint_value";

    /**
     * Keywords accepted as the third command-line argument. Action.getAction matches them exactly
     * and case-sensitively, and printUsage lists them in its help text.
     */
    private static final String ACTION_DISABLE_AGGREGATION_TRIGGERS = "disableAggrTrigger";

    private static final String ACTION_FORCE_AGGREGATION = "forceAggr";

    private static final String ACTION_ENABLE_AGGREGATION_TRIGGERS = "enableAggrTrigger";

    private static final String ACTION_AGGREGATION_RULE = "aggrRule";

    private static final String ACTION_INSTALL_PLUGIN = "installPlugin";

    private static final String ACTION_UNINSTALL_PLUGIN = "uninstallPlugin";

    private static final String ACTION_VERIFY_CHECKPOINT_EXISTS = "verifyCheckPointExists";

    private static final String ACTION_CLEAR_CHECKPOINT = "clearCheckPoint";

    private static final String ACTION_CLEAR_BUILDGROUP = "clearBuildGroup";

    private static final String ACTION_CLEAR_CONSOBOX = "clearConsoBox";

    /**
     * Sub-keywords read from the fourth argument of aggrRule and matched exactly by
     * AggrRuleAction.getAggrRuleAction.
     */
    private static final String RULE_ACTION_ENABLE = "enable";

    private static final String RULE_ACTION_DISABLE = "disable";

    private static final String RULE_ACTION_ADD = "add";

    private static final String RULE_ACTION_DELETE = "delete";

    /**
     * Splits the type list given to forceAggr, e.g. "A,B" into "A" and "B".
     */
    private static final String CONST_COMMA = ",";

    /**
     * Joins lattice type and type name into one include expression, e.g. "eno:bo" and "Part"
     * become "eno:bo:Part".
     */
    private static final String CONST_COLON = ":";

    /**
     * Chunk size in bytes used when copying the plugin zip into memory.
     */
    private static final int BUFFER_SIZE = 8192;

    /**
     * Outcomes end in System.exit: 1 when argument parsing fails (after printing usage), 2 when
     * the MAMI client cannot be built, 3 when the action throws, 0 otherwise.
     */
    public static void main(String[] args) {

        System.out.println("[Info] Starting main ...");

        // Left null only on the parse-failure path, which exits before it is read.
        Arguments arguments = null;
        try {
            arguments = parseArgs(args);
        } catch (Exception ex) {
            printUsage();
            ex.printStackTrace();
            System.exit(1);
        }

        System.out.println("[Info] Parse args OK");

        // Compute url and create MAMI Client
        StringBuilder url = new StringBuilder(20);
        if (!arguments.host.startsWith("http://")) {
            url.append("http://");
        }
        url.append(arguments.host).append(':').append(arguments.mamiPort);

        // Built for every action, including the checkpoint actions, which reach the server through
        // the Push API and never use this client.
        MAMIClient client = null;
        try {
            client = MAMIClientFactory.build(url.toString());
        } catch (Exception e) {
            System.out.println("[Error] Failed to initiliaze MAMI client");
            e.printStackTrace();
            System.exit(2);
        }
        System.out.println("[Info] MAMIClient OK ...");

        // execute actions
        try {
            System.out.println("[Info] Executing action: " + arguments.action.toString());
            // Argument positions: args[0] host, args[1] base port, args[2] keyword, args[3] onward
            // action-specific; the length checks below count all of them.
            switch (arguments.action) {
                case CLEAR_CHECKPOINT:
                    // Requires exactly four arguments; an empty name falls back to the dummy
                    // checkpoint name. The port is the consolidation Push API port, e.g. 10052 for
                    // base port 10000.
                    if ((args != null) && (args.length == 4)) {
                        String checkPointName = (args[3] != null && !args[3].isEmpty()) ? args[3] : DUMMY_CHECKPOINT_NAME; 
                        int port = arguments.basePort + 52;
                        clearCheckpoint(arguments.host, port, CONSOLIDATION_SERVER_CONNECTOR, checkPointName);
                    } else {
                        throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_CLEAR_CHECKPOINT + " $checkpoint_name");
                    }
                    break;
                case CLEAR_BUILDGROUP:
                    // Three arguments clear the default build group, a fourth names another one,
                    // and any arguments after that are ignored.
                    if ((args != null) && (args.length >= 3)) {
                        String buildgroup = DEFAULT_INDEXING_BUILDGROUP;
                        if (args.length > 3) {
                            buildgroup = args[3];
                        } 
                        System.out.println("[Info] Clearing Buildgroup: " + buildgroup);
                        clearBuildGroup(client, buildgroup);
                    } else {
                        throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_CLEAR_BUILDGROUP + " $optional_buildgroup");
                    }
                    break;
                case CLEAR_CONSOBOX:
                    // The name is used as a prefix by clearConsoBox, so a shorter value can clear
                    // several configs at once.
                    if ((args != null) && (args.length >= 3)) {
                        String consobox = DEFAULT_CONSO_CONFIG_NAME;
                        if (args.length > 3) {
                            consobox = args[3];
                        }
                        System.out.println("[Info] Clearing consobox: " + consobox);
                        clearConsoBox(client, consobox);
                    } else {
                        throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_CLEAR_CONSOBOX + " $optional_consobox_configname");
                    }
                    break;
                case VERIFY_CHECKPOINT_EXISTS:
                    // Requires exactly five arguments and forces a commit. The call returns once
                    // the checkpoint is searchable, or earlier when a Push API instance cannot be
                    // created.
                    if ((args != null) && (args.length == 5)) {
                        String checkPointName = (args[3] != null && !args[3].isEmpty()) ? args[3] : DUMMY_CHECKPOINT_NAME;
                        String checkPointValue = (args[4] != null && !args[4].isEmpty()) ? args[4] : DUMMY_CHECKPOINT_VALUE;
                        verifyCheckpointExists(arguments.host, arguments.basePort, checkPointName, checkPointValue, true);
                    } else {
                        throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_VERIFY_CHECKPOINT_EXISTS + " $checkpoint_name $checkpoint_value");
                    }
                    break;
                case INSTALL_PLUGIN:
                    // Example: arguments "myplugin" and "/opt/plugins" make modifyMigrationPlugin
                    // read "/opt/plugins/myplugin.zip". An empty name becomes the default plugin
                    // name before ".zip" is appended.
                    if ((args != null) && (args.length == 5)) {
                        String pluginName = (args[3] != null && !args[3].isEmpty()) ? args[3] : UPGRADE_CONSOBOX_RULES_PLUGIN;
                        String pluginDirectory = (args[4] != null && !args[4].isEmpty()) ? args[4] : "";
                        String pluginZipFile = (pluginName != null && !pluginName.isEmpty()) ? pluginName + EXTENSION_ZIP_FILE : PLUGIN_ZIP_FILE;

                        modifyMigrationPlugin(client, true, pluginName, pluginDirectory, pluginZipFile);
                        // The upload is followed by applyConf so the master applies the
                        // configuration.
                        applyConf(client);
                    } else {
                        throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_INSTALL_PLUGIN + " $plugin_name $plugin_zip_file_path");
                    }
                    break;
                case UNINSTALL_PLUGIN:
                    // Uninstall passes an empty directory and zip name, since
                    // modifyMigrationPlugin reads them only when installing.
                    if ((args != null) && (args.length == 4)) {
                        modifyMigrationPlugin(client, false, (args[3] != null && !args[3].isEmpty()) ? args[3] : UPGRADE_CONSOBOX_RULES_PLUGIN, "", "");
                        applyConf(client);
                    } else {
                        throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_UNINSTALL_PLUGIN + " $plugin_name" );
                    }
                    break;
                // Trigger actions take no further arguments, and extra ones are ignored. applyConf
                // runs after the config list has been written back.
                case DISABLE_AGGREGATION_TRIGGERS:
                    modifyAggrTriggers(client, false);
                    applyConf(client);
                    break;
                case ENABLE_AGGREGATION_TRIGGERS:
                    modifyAggrTriggers(client, true);
                    applyConf(client);
                    break;
                // Three arguments aggregate without a type filter, four restrict to one lattice
                // type, and five add a comma-separated type list. More than five fall to the usage
                // error in the default branch.
                case FORCE_AGGREGATION:
                    if ((args != null) && (args.length >= 3)) {
                        switch(args.length) {
                            case 3:
                                forceAggregation(client, null, null);
                                break;
                            case 4:
                                forceAggregation(client, args[3], null);
                                break;
                            case 5:
                                forceAggregation(client, args[3], args[4]);
                                break;
                            default:
                                throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_FORCE_AGGREGATION + " $optional_lattice_type $optional_typeslist");
                        }
                    } else {
                        throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_FORCE_AGGREGATION + " $optional_lattice_type $optional_typeslist");
                    }
                    break;
                case AGGREGATION_RULE:
                    if ((args != null) && (args.length >= 4)) {
                        // An unknown sub-keyword throws here, so control goes to the outer catch
                        // and exits with 3.
                        AggrRuleAction ruleAction = AggrRuleAction.getAggrRuleAction(args[3]);
                        System.out.println("[Info] Executing AggrRuleAction: " +  ruleAction.toString());
                        switch(ruleAction) {
                            case ENABLE:
                                // enable and disable need a fifth argument; an empty one falls
                                // back to SimpleMeta_Aggr.
                                if (args.length < 5) {
                                    throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_AGGREGATION_RULE + " " + RULE_ACTION_ENABLE +" $optional_rule_name");
                                }
                                String ruleName = (args[4] != null && !args[4].isEmpty()) ? args[4] : SIMPLEMETA_AGGR_RULENAME;
                                enableDisableAggrRule(client, true, ruleName);
                                break;
                            case DISABLE:
                                if (args.length < 5) {
                                    throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_AGGREGATION_RULE + " " + RULE_ACTION_DISABLE + " $optional_rule_name");
                                }
                                ruleName = (args[4] != null && !args[4].isEmpty()) ? args[4] : SIMPLEMETA_AGGR_RULENAME;
                                enableDisableAggrRule(client, false, ruleName);
                                break;
                            case ADD:
                                // add and delete need seven arguments. args[6] is used as the
                                // processor only when args[5] and args[6] are both non-empty, and
                                // args[5] is not passed on. Example: "r1 p1 com.x.Proc" uses
                                // com.x.Proc, while "r1 '' com.x.Proc" uses the default processor.
                                if (args.length < 7) {
                                    throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_AGGREGATION_RULE + " " + RULE_ACTION_ADD + " $required_rule_name $required_rule_plugin_name $required_rule_javaprocessor");
                                }
                                ruleName = (args[4] != null && !args[4].isEmpty()) ? args[4] : SIMPLEMETA_AGGR_RULENAME;
                                String javaProcessor = (args[5] != null && !args[5].isEmpty() && args[6] != null && !args[6].isEmpty()) ? args[6] : SIMPLEMETA_AGGR_PROCESSOR;
                                addRemoveAggrRule(client, true, ruleName, javaProcessor);
                                break;
                            case DELETE:
                                if (args.length < 7) {
                                    throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_AGGREGATION_RULE + " " + RULE_ACTION_DELETE + " $required_rule_name $required_rule_plugin_name $required_rule_javaprocessor");
                                }
                                ruleName = (args[4] != null && !args[4].isEmpty()) ? args[4] : SIMPLEMETA_AGGR_RULENAME;
                                javaProcessor = (args[5] != null && !args[5].isEmpty() && args[6] != null && !args[6].isEmpty()) ? args[6] : SIMPLEMETA_AGGR_PROCESSOR;
                                addRemoveAggrRule(client, false, ruleName, javaProcessor);
                                break;                                
                            default:
                                throw new Exception("Unsupported rule action " + args[3]);
                        }
                        // Runs once after whichever of the four rule changes succeeded.
                        applyConf(client);
                    } else {
                        throw new Exception("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort " + ACTION_AGGREGATION_RULE + " $required_aggregation_action $optional_rule_name $optional_rule_plugin_name $optional_rule_javaprocessor");
                    }
                    break;
                default:
                    throw new Exception("Unsupported action " + arguments.action.name());
            }

        } catch (Exception ex) {
            System.out.println("[Error] Action KO: failed to run action - " + arguments.action.toString());
            ex.printStackTrace();
            System.exit(3);
        }

        System.out.println("[Info] Action OK ...");

        // Also ends the non-daemon worker threads that forceAggregation may have started.
        System.exit(0);
    }

    /**
     * Validates only the first three arguments; action-specific ones are checked in main. Throws
     * for fewer than three arguments, an empty host, a zero, negative or non-numeric port, or an
     * unknown keyword.
     */
    private static Arguments parseArgs(String[] args) throws Exception {

        // check args number
        if ((args == null) || (args.length < 3)) {
            throw new Exception("[Error] at least 3 arguments are required");
        }

        String host;
        int basePort = 0;
        Action action = null;

        // get host
        host = args[0];
        if ((host == null) || host.isEmpty()) {
            throw new Exception("[Error] cvHost mandatory");
        }

        // get basePort
        String basePortStr = args[1];
        if ((basePortStr == null) || basePortStr.isEmpty()) {
            throw new Exception("[Error] cvBasePort mandatory");
        }
        try {
            basePort = Integer.parseInt(basePortStr);
            // Zero, negative and non-numeric values are rejected. All reach the catch, which
            // rethrows with the raw input in the message.
            if (basePort <= 0) {
                throw new Exception("Invalid base port");
            }
        } catch (Exception e) {
            throw new Exception("[Error] cvBasePort must be an integer > 0 (" + basePortStr + ")");
        }

        // get action
        String actionStr = args[2];
        // An empty keyword passes this check and is then rejected by getAction as unknown.
        if (actionStr == null) {
            throw new Exception("[Error] No $keyWord specified");
        }

        action = Action.getAction(actionStr);

        return new Arguments(host, basePort, action);
    }

    /**
     * Printed only when parseArgs fails; usage errors raised inside an action print just their own
     * single line.
     */
    private static void printUsage() {
        System.out.println("[Usage] com.lanvebex.upgrade.FTSUpgradeController $cvHost $cvBasePort $keyWord $keyWord_specific_additional_argument");
        System.out.println("[Usage]     where $cvHost is the host chosen at install for FTS media (cf config.xml)");
        System.out.println("[Usage]     where $cvBasePort is the port chosen at install for FTS media (cf config.xml)");
        System.out.println("[Usage]     where $keyWord could be one of {" + ACTION_ENABLE_AGGREGATION_TRIGGERS + ", " + ACTION_DISABLE_AGGREGATION_TRIGGERS + ", " + ACTION_FORCE_AGGREGATION
                + ", " + ACTION_AGGREGATION_RULE + ", " + ACTION_INSTALL_PLUGIN + ", " + ACTION_UNINSTALL_PLUGIN + ", " + ACTION_VERIFY_CHECKPOINT_EXISTS + ", " + ACTION_CLEAR_CHECKPOINT + ", " + ACTION_CLEAR_BUILDGROUP + ", " + ACTION_CLEAR_CONSOBOX + "}:");
        System.out.println("                - " + ACTION_DISABLE_AGGREGATION_TRIGGERS + ": remove all aggregation triggers");
        System.out.println("                - " + ACTION_FORCE_AGGREGATION + ": force aggregation on all document. Two $keyWord_specific_additional_argument may be required");
        System.out.println("                            - 1. $keyWord_specific_additional_argument = eno:bo/eno:co/eno:acl/eno:internal");
        System.out.println("                            - 2. $keyWord_specific_additional_argument = This is an optional argument containing comma-separated type names");
        System.out.println("                - " + ACTION_ENABLE_AGGREGATION_TRIGGERS + ": put back all aggregation triggers");
        System.out.println(
                "                - " + ACTION_AGGREGATION_RULE + ": adds simplemeta aggregation rule. One $keyWord_specific_additional_argument is one required and based on this argument, some additional optional arguments may be required.");
        System.out.println("                            - 1. $keyWord_specific_additional_argument = " + RULE_ACTION_ADD + "/" + RULE_ACTION_DELETE + "/" + RULE_ACTION_ENABLE + "/" + RULE_ACTION_DISABLE +" (to add/delete/enable/disable an aggregation rule)");
        System.out.println("                            - 2. $keyWord_specific_additional_argument = optional rule name(if null, default = " + SIMPLEMETA_AGGR_RULENAME + ")");
        System.out.println("                            - 3. $keyWord_specific_additional_argument = rule plugin name (required if rule name is provided, else default = " + UPGRADE_CONSOBOX_RULES_PLUGIN + " is used)");
        System.out.println(
                "                            - 4. $keyWord_specific_additional_argument = rule java processor (required if rule plugin name is provided, else default = " + SIMPLEMETA_AGGR_PROCESSOR + " is used)");
        System.out.println("                - " + ACTION_INSTALL_PLUGIN + ": installs a CV plugin. Two $keyWord_specific_additional_argument are required");
        System.out.println(
                "                            - 1. $keyWord_specific_additional_argument = consolidation server rules plugin name");
        System.out.println("                            - 2. $keyWord_specific_additional_argument = path to directory containing the consolidation server rules plugin");
        System.out.println("                - " + ACTION_UNINSTALL_PLUGIN + ": uninstalls a CV plugin that was already installed. One $keyWord_specific_additional_argument is required");
        System.out.println("                            - $keyWord_specific_additional_argument = consolidation server rules plugin name");
        System.out.println("                - " + ACTION_VERIFY_CHECKPOINT_EXISTS + ": creates checkpoint in consolidation server, forwards it to indexing server and then waits for it to be searchable. Two $keyWord_specific_additional_argument are required");
        System.out.println("                            - 1. $keyWord_specific_additional_argument = checkpoint name. If null, default value is " + DUMMY_CHECKPOINT_NAME);
        System.out.println("                            - 2. $keyWord_specific_additional_argument = checkpoint value.If null, default value is " + DUMMY_CHECKPOINT_VALUE);
        System.out.println("                - " + ACTION_CLEAR_CHECKPOINT + ": Clears checkpoint from both consolidation server and indexing server. $keyWord_specific_additional_argument is required");
        System.out.println("                            - $keyWord_specific_additional_argument = checkpoint name. If null, default value is " + DUMMY_CHECKPOINT_NAME);
        System.out.println("                - " + ACTION_CLEAR_BUILDGROUP + ": clears the index(across all tenants) for default buildgroup " + DEFAULT_INDEXING_BUILDGROUP + ". Optional, $keyWord_specific_additional_argument can be provided");
        System.out.println("                            - $keyWord_specific_additional_argument = sxi build group. If null, default value is " + DEFAULT_INDEXING_BUILDGROUP);
        System.out.println("                - " + ACTION_CLEAR_CONSOBOX + ": clears the consolidation server(across all tenants) for default consobox instance. Please run " + ACTION_CLEAR_BUILDGROUP + " before running " + ACTION_CLEAR_CONSOBOX + ". Optional, $keyWord_specific_additional_argument can be provided");
        System.out.println("                            - $keyWord_specific_additional_argument = consobox config name. If null, default value is " + DEFAULT_CONSO_CONFIG_NAME);
    }

    /**
     * Binds each command-line keyword to a case of main's switch. toString returns the keyword, so
     * log lines show e.g. "forceAggr" rather than the constant name.
     */
    private enum Action {

        DISABLE_AGGREGATION_TRIGGERS(ACTION_DISABLE_AGGREGATION_TRIGGERS),
        FORCE_AGGREGATION(ACTION_FORCE_AGGREGATION),
        ENABLE_AGGREGATION_TRIGGERS(ACTION_ENABLE_AGGREGATION_TRIGGERS),
        AGGREGATION_RULE(ACTION_AGGREGATION_RULE),
        INSTALL_PLUGIN(ACTION_INSTALL_PLUGIN),
        UNINSTALL_PLUGIN(ACTION_UNINSTALL_PLUGIN),
        CLEAR_CHECKPOINT(ACTION_CLEAR_CHECKPOINT),
        VERIFY_CHECKPOINT_EXISTS(ACTION_VERIFY_CHECKPOINT_EXISTS),
        CLEAR_BUILDGROUP(ACTION_CLEAR_BUILDGROUP),
        CLEAR_CONSOBOX(ACTION_CLEAR_CONSOBOX);

        /**
         * values() returns a fresh array on every call; caching it once avoids that copy on each
         * lookup.
         */
        private static final Action[] definedActions = Action.values();

        private String action;

        private Action(String action) {
            this.action = action;
        }

        @Override
        public String toString() {
            return this.action;
        }

        /**
         * Linear, exact, case-sensitive search. A null keyword matches nothing, because
         * equals(null) is false, and leads to the exception.
         */
        public static Action getAction(String keyWord) throws Exception {
            Action ret = null;
            for (Action action : definedActions) {
                if (action.action.equals(keyWord)) {
                    ret = action;
                    break;
                }
            }
            if (ret == null) {
                throw new Exception("[Error] Unknown action " + keyWord);
            }
            return ret;
        }
    }

    /**
     * Sub-actions of aggrRule, looked up and printed the same way as Action.
     */
    private enum AggrRuleAction {

        ENABLE(RULE_ACTION_ENABLE),
        DISABLE(RULE_ACTION_DISABLE),
        ADD(RULE_ACTION_ADD),
        DELETE(RULE_ACTION_DELETE);

        private static final AggrRuleAction[] definedAggrRuleActions = AggrRuleAction.values();

        private String aggrRuleAction;

        private AggrRuleAction(String aggrRuleAction) {
            this.aggrRuleAction = aggrRuleAction;
        }

        @Override
        public String toString() {
            return this.aggrRuleAction;
        }

        public static AggrRuleAction getAggrRuleAction(String keyWord) throws Exception {
            AggrRuleAction ret = null;
            for (AggrRuleAction aggrRuleAction : definedAggrRuleActions) {
                if (aggrRuleAction.aggrRuleAction.equals(keyWord)) {
                    ret = aggrRuleAction;
                    break;
                }
            }
            if (ret == null) {
                throw new Exception("[Error] Unknown ruleAction " + keyWord);
            }
            return ret;
        }
    }

    /**
     * Immutable holder of the values parsed from the first three arguments.
     */
    private static class Arguments {

        private final Action action;

        private final String host;

        private final int basePort;

        private final int mamiPort;

        public Arguments(String host, int basePort, Action action) {

            this.host = host;
            this.basePort = basePort;
            // Example: base port 10000 gives MAMI port 10011. Push API ports are derived
            // separately, as basePort + 52 and basePort + 3.
            this.mamiPort = basePort + 11;

            this.action = action;
        }
    }

    /**
     * Submits one request per box, then blocks on each Future in submit order. A failed request
     * surfaces from future.get as an ExecutionException and propagates to main, which exits with
     * 3.
     */
    private static void forceAggregation(MAMIClient mamiClient, String latticeType, String typesList) throws Exception {

        System.out.println("[Info] Force aggregation is done for latticetype: " + latticeType + "; BO/Rel Types: " + typesList);
        ConsolidationManager consolidationManager = mamiClient.getMAMIManagers().getConsolidationManager();
        // Looked up once here; every branch below submits to the second box only when this is
        // true.
        boolean isSlaveBoxPresent = consolidationManager.getConsolidationConfigList().getConsolidationConfigByName(SLAVE_CONSO_CONFIG_NAME) != null;

        // One thread per box and a queue of two. At most two tasks are outstanding before the code
        // waits on them, so the pool never has to reject a submission. Queuing more before waiting
        // could exceed capacity.
        ThreadPoolExecutor threadPoolExecutor = new ThreadPoolExecutor((isSlaveBoxPresent ? 2 : 1), (isSlaveBoxPresent ? 2 : 1), 0L, TimeUnit.MILLISECONDS, new ArrayBlockingQueue<>(2), new NamedThreadFactory("FTSUpgradeController"));
        List<Future<?>> futures = new ArrayList<>();
        // No lattice type: one request per box with no include types, so the aggregation is not
        // restricted by type.
        if (latticeType == null || latticeType.isEmpty()) {
            futures.add(executeForceAggregation(threadPoolExecutor, consolidationManager, DEFAULT_CONSO_CONFIG_NAME, latticeType, null));

            if (isSlaveBoxPresent) {
                futures.add(executeForceAggregation(threadPoolExecutor, consolidationManager, SLAVE_CONSO_CONFIG_NAME, latticeType, null));
            }

            // index is the position in futures: 0 for the default box, 1 for the second box when
            // present.
            int index = 0;
            for (Future<?> future : futures) {
                System.out.println("[Info] Waiting for force aggregation to be done for latticetype: " + latticeType + "; BO/Rel Types: " + typesList + " on host index: " + index);
                future.get();
                System.out.println("[Info] Completed force aggregation for latticetype: " + latticeType + "; BO/Rel Types: " + typesList + " on host index: " + index);
                index++;
            }
        } else {
            // Lattice type without a type list: each box aggregates the whole lattice type in one
            // request.
            if (typesList == null || typesList.isEmpty()) {
                futures.add(executeForceAggregation(threadPoolExecutor, consolidationManager, DEFAULT_CONSO_CONFIG_NAME, latticeType, null));

                if (isSlaveBoxPresent) {
                    futures.add(executeForceAggregation(threadPoolExecutor, consolidationManager, SLAVE_CONSO_CONFIG_NAME, latticeType, null));
                }

                int index = 0;
                for (Future<?> future : futures) {
                    System.out.println("[Info] Waiting for force aggregation to be done for all types of latticetype: " + latticeType + " on host index: " + index);
                    future.get();
                    System.out.println("[Info] Completed force aggregation for all types of latticetype: " + latticeType + " on host index: " + index);
                    index++;
                }
            } else {
                // Types are handled one after another; both boxes process a type in parallel, and
                // both must finish before the next type starts. Example: "A, B,,C" splits into
                // "A", " B", "" and "C". " B" is trimmed later, and "" yields a request for the
                // whole lattice type.
                String [] typesArray = typesList.split(CONST_COMMA);
                for (String type : typesArray) {
                    futures.add(executeForceAggregation(threadPoolExecutor, consolidationManager, DEFAULT_CONSO_CONFIG_NAME, latticeType, type));

                    if (isSlaveBoxPresent) {
                        futures.add(executeForceAggregation(threadPoolExecutor, consolidationManager, SLAVE_CONSO_CONFIG_NAME, latticeType, type));
                    }

                    int index = 0;
                    for (Future<?> future : futures) {
                        System.out.println("[Info] Waiting for force aggregation to be done for latticetype: " + latticeType + "; BO/Rel Types " + type + " on host index: " + index);
                        future.get();
                        System.out.println("[Info] Completed force aggregation for latticetype: " + latticeType + "; BO/Rel Type: " + type + " on host index: " + index);                        
                        index++;
                    }

                    // Cleared so the next type's wait loop only covers its own futures and no more
                    // than two tasks are ever outstanding.
                    futures.clear();
                }
            }
        }
    }

    /**
     * The request is built on the calling thread before submission. Include types are set only for
     * a non-blank lattice type: "eno:bo" with type " X " becomes "eno:bo:X", and a blank type
     * leaves just "eno:bo".
     */
    private static Future<?> executeForceAggregation(ExecutorService service, final ConsolidationManager consolidationManager, final String consolidationInstanceName, final String latticeType, final String type) {
        final ForceAggregation forceAggregation = new ForceAggregation();
        if (latticeType != null && !latticeType.trim().isEmpty()) {
            if (type != null && !type.trim().isEmpty()) {
                forceAggregation.setIncludeTypes(latticeType + CONST_COLON + type.trim());
            } else {
                forceAggregation.setIncludeTypes(latticeType);
            }
        }
        return service.submit(new Runnable() {
            @Override
            public void run() {
                System.out.println("[Info] Submitting force aggregation request on consolidation instance name: " + consolidationInstanceName + " for latticeType: " + latticeType + "; type: " + type);
                consolidationManager
                        .forceAggregation(forceAggregation.withForceCommit(true)
                        .withOverrideDetectedMatchingExpressions(true)
                        .withInstanceName(consolidationInstanceName));
            }
        });
    }


    /**
     * Edits the trigger lists in place on the fetched config list and then writes the whole list
     * back; main applies it afterwards. Disabling leaves the lists empty. Enabling replaces
     * whatever was there with three fixed conditions, so triggers set by other means are not kept.
     */
    private static void modifyAggrTriggers(MAMIClient mamiClient, boolean enable) throws Exception {
        System.out.println("[Info] Aggregation triggers: " + ((enable) ? " will be enabled." : " will be disabled."));
        ConsolidationManager consolidationManager = mamiClient.getMAMIManagers().getConsolidationManager();
        ConsolidationConfigList consolidationConfigList = consolidationManager.getConsolidationConfigList();
        ConsolidationConfig consolidationConfig = consolidationConfigList.getConsolidationConfigByName(DEFAULT_CONSO_CONFIG_NAME);
        List conditions = consolidationConfig.getAggregationTriggerConditions().getCommitTriggerCondition();
        // Cleared in both modes, so enabling twice still leaves exactly three conditions and no
        // duplicates.
        conditions.clear();
        if (enable) {
            // Enabled set: periodic with a 30-second delay, task count of 50000, and inactivity of
            // 5 seconds with number of tasks 1.
            PeriodicCommitTriggerCondition commitTrigger1 = new PeriodicCommitTriggerCondition();
            commitTrigger1.setDelayS(30L);
            conditions.add(commitTrigger1);
            NumberOfTasksBasedCommitTriggerCondition commitTrigger2 = new NumberOfTasksBasedCommitTriggerCondition();
            commitTrigger2.setNbTasks(50000);
            conditions.add(commitTrigger2);
            InactivityCommitTriggerCondition commitTrigger3 = new InactivityCommitTriggerCondition();
            commitTrigger3.setInactivityTimeS(5L);
            commitTrigger3.setNumberOfTasks(1);
            conditions.add(commitTrigger3);
        }
        // The second box, when present, gets the same three conditions or the same empty list.
        consolidationConfig = consolidationConfigList.getConsolidationConfigByName(SLAVE_CONSO_CONFIG_NAME);
        if (consolidationConfig != null) {
            conditions = consolidationConfig.getAggregationTriggerConditions().getCommitTriggerCondition();
            conditions.clear();
            if (enable) {
                PeriodicCommitTriggerCondition commitTrigger1 = new PeriodicCommitTriggerCondition();
                commitTrigger1.setDelayS(30L);
                conditions.add(commitTrigger1);
                NumberOfTasksBasedCommitTriggerCondition commitTrigger2 = new NumberOfTasksBasedCommitTriggerCondition();
                commitTrigger2.setNbTasks(50000);
                conditions.add(commitTrigger2);
                InactivityCommitTriggerCondition commitTrigger3 = new InactivityCommitTriggerCondition();
                commitTrigger3.setInactivityTimeS(5L);
                commitTrigger3.setNumberOfTasks(1);
                conditions.add(commitTrigger3);
            }
        }

        // One write covers both boxes, because both were changed inside the same fetched list.
        SetConsolidationConfigList setConfigList = new SetConsolidationConfigList();
        setConfigList.withConsolidationConfigList(consolidationConfigList);
        consolidationManager.setConsolidationConfigList(setConfigList);
    }

    /**
     * Builds the rule's processor config and, on each box, removes any config with that name, then
     * re-inserts it when adding. When the rule object yields no config, that box is left as it
     * was, but the list is still written back. main calls applyConf afterwards.
     */
    private static void addRemoveAggrRule(MAMIClient mamiClient, boolean add, String ruleName, String javaProc) {
        System.out.println("[Info] Aggregation rule: " + ruleName + ((add) ? " will be added." : " will be deleted."));
        System.out.println("[Info] Java processor: " + javaProc);
        ConsolidationManager consolidationManager = mamiClient.getMAMIManagers().getConsolidationManager();
        ConsolidationConfigList consolidationConfigList = consolidationManager.getConsolidationConfigList();
        ConsolidationConfig consolidationConfig = consolidationConfigList.getConsolidationConfigByName(DEFAULT_CONSO_CONFIG_NAME);
        AggregationProcessorConfigList aggrProcConfigList = consolidationConfig.getAggregationProcessorConfigList();
        // The rule object supplies the CommonProcessorConfig; removal below keys on the name that
        // this config reports, not on ruleName directly.
        StructureRule.SDCJavaRule aggregationRule = new StructureRule.SDCJavaRule(ruleName, javaProc, StructureRule.RuleContext.CREATE_UPDATE, StructureRule.MimeType.JAVA, "");
        CommonProcessorConfig commonProcConfig = aggregationRule.getAggProcConfig();
        if (commonProcConfig != null) {
            // Removing by name first means add replaces an existing entry instead of duplicating
            // it, and delete of an absent name changes nothing.
            aggrProcConfigList.removeCommonProcessorConfigByName(commonProcConfig.getName());
            consolidationConfig.setAggregationProcessorConfigList(aggrProcConfigList);
            // add the rule
            if (add) {
                // The new list starts with the rule and then takes the remaining entries, so the
                // added rule comes first in the processor list.
                AggregationProcessorConfigList newConfigList = new AggregationProcessorConfigList();
                newConfigList.getCommonProcessorConfig().add(commonProcConfig);
                newConfigList.withCommonProcessorConfig(aggrProcConfigList.getCommonProcessorConfig());
                consolidationConfig.setAggregationProcessorConfigList(newConfigList);
            }
        }
        // Same remove-then-add steps for the second box, with a rule object built separately for
        // it.
        consolidationConfig = consolidationConfigList.getConsolidationConfigByName(SLAVE_CONSO_CONFIG_NAME);
        if (consolidationConfig != null) {
            aggrProcConfigList = consolidationConfig.getAggregationProcessorConfigList();
            aggregationRule = new StructureRule.SDCJavaRule(ruleName, javaProc, StructureRule.RuleContext.CREATE_UPDATE, StructureRule.MimeType.JAVA, "");
            commonProcConfig = aggregationRule.getAggProcConfig();
            if (commonProcConfig != null) {
                aggrProcConfigList.removeCommonProcessorConfigByName(commonProcConfig.getName());
                consolidationConfig.setAggregationProcessorConfigList(aggrProcConfigList);
                // add the rule
                if (add) {
                    AggregationProcessorConfigList newConfigList = new AggregationProcessorConfigList();
                    newConfigList.getCommonProcessorConfig().add(commonProcConfig);
                    newConfigList.withCommonProcessorConfig(aggrProcConfigList.getCommonProcessorConfig());
                    consolidationConfig.setAggregationProcessorConfigList(newConfigList);
                }
            }
        }
        SetConsolidationConfigList setConfigList = new SetConsolidationConfigList();
        setConfigList.setConsolidationConfigList(consolidationConfigList);
        consolidationManager.setConsolidationConfigList(setConfigList);
    }

    /**
     * On each box, only the first processor config whose name equals ruleName is toggled. A name
     * that matches nothing leaves that box unchanged without any error, and the list is still
     * written back for applyConf in main.
     */
    private static void enableDisableAggrRule(MAMIClient mamiClient, boolean enable, String ruleName) throws Exception {
        if(ruleName == null || ruleName.isEmpty()) {
            System.err.println("[Error] Rule Name is not defined correctly. RuleName: " + ruleName);
            throw new Exception("Rule Name is not defined correctly. RuleName: " + ruleName);
        }
        System.out.println("[Info] Aggregation rule: " + ruleName + ((enable) ? " will be enabled." : " will be disabled."));
        ConsolidationManager consolidationManager = mamiClient.getMAMIManagers().getConsolidationManager();
        ConsolidationConfigList consolidationConfigList = consolidationManager.getConsolidationConfigList();
        ConsolidationConfig consolidationConfig = consolidationConfigList.getConsolidationConfigByName(DEFAULT_CONSO_CONFIG_NAME);
        AggregationProcessorConfigList aggrProcConfigList = consolidationConfig.getAggregationProcessorConfigList();
        List<CommonProcessorConfig> commonProcConfigList = aggrProcConfigList.getCommonProcessorConfig();
        for (CommonProcessorConfig config : commonProcConfigList) {
            if(ruleName.equals(config.getName())) {
                config.setEnabled(enable);
                break;
            }
        }
        consolidationConfig = consolidationConfigList.getConsolidationConfigByName(SLAVE_CONSO_CONFIG_NAME);
        if (consolidationConfig != null) {
            aggrProcConfigList = consolidationConfig.getAggregationProcessorConfigList();
            commonProcConfigList = aggrProcConfigList.getCommonProcessorConfig();
            for (CommonProcessorConfig config : commonProcConfigList) {
                if(ruleName.equals(config.getName())) {
                    config.setEnabled(enable);
                    break;
                }
            }
        }
        SetConsolidationConfigList setConfigList = new SetConsolidationConfigList();
        setConfigList.setConsolidationConfigList(consolidationConfigList);
        consolidationManager.setConsolidationConfigList(setConfigList);
    }

    private static void modifyMigrationPlugin(MAMIClient mamiClient, boolean install, String pluginName, String zipDirectory, String zipFileName) throws Exception {
        System.out.println("[Info] CV Plugin: " + pluginName + ((install) ? " will be installed." : " will be uninstalled."));
        System.out.println("[Info] Plugin zip file path: " + zipDirectory + "; Plugin zip file name: " + zipFileName);
        // Runs for install and uninstall alike, so installing replaces an older copy with the same
        // name. Uninstalling a plugin that is not listed does nothing.
        if(pluginExists(mamiClient, pluginName)) {
            System.out.println("[Info] CV Plugin: " + pluginName + " is installed. Uninstalling it.");
            deletePlugin(mamiClient, pluginName);
        }

        if(install) {
            // The existence check comes after the removal above, so a missing zip still leaves the
            // old plugin uninstalled.
            File pluginFile = new File(zipDirectory, zipFileName);
            if(!pluginFile.exists()) {
                System.err.println("[Error] Plugin zip file: " + zipFileName + " does not exist at the location: " + zipDirectory);
                throw new Exception("Plugin zip file: " + zipFileName + " does not exist at the location: " + zipDirectory);
            }
            InputStream pluginInput = new FileInputStream(pluginFile);
            byte[] pluginBytes = null;
            ByteArrayOutputStream baOutput = null;
            // The whole zip is held in memory as bytes before being Base64-encoded for upload.
            try {
                baOutput = writeToOutputStream(pluginInput);
                if(baOutput != null) {
                    pluginBytes = baOutput.toByteArray();
                }
            } catch (IOException ex) {
                System.err.println("[Error] Unable to read plugin zip file: "+ pluginFile.getAbsolutePath() + "; Exception: " + ex);
            } finally {
                try {
                    if(baOutput != null) {
                        baOutput.close();
                    }
                } catch (IOException ex) {
                    System.err.println("[Error] Unable to close output stream for plugin zip file: "+ pluginFile.getAbsolutePath() + "; Exception: " + ex);
                }
                try {
                    pluginInput.close();
                } catch (IOException ex) {
                    System.err.println("[Error] Unable to close input stream for plugin zip file: "+ pluginFile.getAbsolutePath() + "; Exception: " + ex);
                }
            }
            System.out.println("[Info] Successfully read the plugin zip file: " + pluginFile.getAbsolutePath());

            // The upload carries the zip as Base64 in raw format, published, with one generation
            // kept, under the plugin name.
            UploadResourceFileBytes uploadResource = new UploadResourceFileBytes();
            uploadResource.setAuthor("SXI");
            uploadResource.setBase64EncodedBytes(Base64.getEncoder().encodeToString(pluginBytes));
            uploadResource.setDescription("Uploaded from java code");
            uploadResource.setFormat(FormatType.Format.RAW);
            uploadResource.setName(pluginName);
            uploadResource.setPublish(true);
            uploadResource.setMaxGenKept(1);
            mamiClient.getMAMIManagers().getResourceManager().uploadResourceFolderZipBytes(uploadResource);
            System.out.println("[Info] CV Plugin: " + pluginName + " is installed.");
        }
    }

    /**
     * Copies until read returns -1, in chunks of up to 8192 bytes. An empty input gives an empty
     * stream, and the caller closes both streams.
     */
    private static ByteArrayOutputStream writeToOutputStream(InputStream inputStream) throws IOException {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[BUFFER_SIZE];
        int numberBytesRead;
        while ((numberBytesRead = inputStream.read(buffer, 0, buffer.length)) >= 0) {
            output.write(buffer, 0, numberBytesRead);
        }
        output.flush();
        return output;
    }

    /**
     * A null or empty name returns false without querying the server; otherwise the name must
     * equal a listed plugin name exactly.
     */
    private static boolean pluginExists(MAMIClient mamiClient, String pluginName) throws Exception {
        boolean pluginExists = false;
        if(pluginName != null && !pluginName.isEmpty()) {
            ListPlugins listPlugins = new ListPlugins();
            List<Plugin> plugins = mamiClient.getMAMIManagers().getMasterManager().listPlugins(listPlugins).getPlugin();
            for (Plugin plugin : plugins) {
                if(pluginName.equals(plugin.getName())) {
                    pluginExists = true;
                    break;
                }
            }
        }
        return pluginExists;
    }

    /**
     * Sends the removal without checking existence; modifyMigrationPlugin calls it only after
     * pluginExists returned true.
     */
    private static void deletePlugin(MAMIClient mamiClient, String pluginName) throws Exception {
        RemovePlugin removePlugin = new RemovePlugin();
        removePlugin.setName(pluginName);
        mamiClient.getMAMIManagers().getMasterManager().removePlugin(removePlugin);
    }

    /**
     * Sets the checkpoint through the consolidation connector on basePort + 52, then polls the
     * indexing connector on basePort + 3 for the returned serial. For base port 10000 that is
     * 10052, then 10003. Returns false when no serial came back or the search-side instance is
     * null.
     */
    private static boolean verifyCheckpointExists(String cvHost, int basePort, String checkpointName, String checkpointValue, boolean forceCommit) throws PushAPIException {
        boolean checkPointExists = false;
        int port;
        System.out.println("[Info] Verifying existence of checkpoint: " + checkpointName);
        port = basePort + 52;
        BigInteger checkpointSerialNumber = addCheckpoint(cvHost, port, CONSOLIDATION_SERVER_CONNECTOR, checkpointName, checkpointValue, forceCommit);
        if (checkpointSerialNumber != null) {
            port = basePort + 3;
            checkPointExists = isCheckpointSearchable(cvHost, port, INDEXING_SERVER_CONNECTOR, checkpointSerialNumber);
        }
        return checkPointExists;
    }

    /**
     * Returns null without contacting the server when getPapi gives null. Otherwise it returns the
     * serial reported by setCheckpoint, whose arguments are value first, then name.
     */
    private static BigInteger addCheckpoint(String cvHost, int port, String connectorName, String checkpointName, String checkpointValue, boolean forceCommit) throws PushAPIException {

        BigInteger serialNumber = null;
        //get papi
        PushAPI papi = getPapi(cvHost, port, connectorName);
        // do push
        if (papi == null) {
            System.err.println("[Error] PushAPI could not be initialized. Unable to add checkpoint: " + checkpointName
                             + "; checkpoint value: " + checkpointValue
                             + " on host: " + cvHost
                             + "; port: " + port
                             + "; connector: " + connectorName);
            return serialNumber;
        }
        serialNumber = papi.setCheckpoint(checkpointValue, checkpointName, forceCommit);
        // Triggers indexing right after the checkpoint is set, before the serial is polled on the
        // indexing side.
        papi.triggerIndexingJob();
        System.out.println("[Info] Pushed checkpoint: " + checkpointName
                          + " with checkpoint value:" + checkpointValue
                          + "; checkpoint serial: " + serialNumber
                          + " on host: " + cvHost
                          + "; port: " + port
                          + "; connector: " + connectorName);
        return serialNumber;
    }

    /**
     * Polls once per second until the serial is reported searchable, with no limit on the number
     * of attempts. A Push API exception from a check propagates to the caller.
     */
    private static boolean isCheckpointSearchable(String cvHost, int port, String connectorName, BigInteger serialNumber) throws PushAPIException {
        int counter = 0;
        System.out.println("[Info] Starting search of checkpoint with serial: " + serialNumber
                         + " on host: " + cvHost
                         + "; port: " + port
                         + "; connector: " + connectorName);
        PushAPI papi = getPapi(cvHost, port, connectorName);
        if (papi == null) {
            System.err.println("[Error] PushAPI could not be initialized. Unable to search checkpoint with serial: " + serialNumber
                             + " on host: " + cvHost 
                             + "; port: " + port
                             + "; connector: " + connectorName);
            return false;
        }
        while (!papi.areDocumentsSearchable(serialNumber)) {
            // counter is incremented before sleeping, so an interrupted sleep still counts as one
            // round but skips the progress line for that round.
            counter++;
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException ex) {
                continue;
            }
            // print a line in caller's Console every 5 mins
            if (counter % 300 == 0) {
                System.out.println("[Info] " + (counter / 60) + " minutes have passed while checking for a searchable checkpoint.");
            }
        }
        return true;
    }

    /**
     * Clears the named checkpoint and triggers indexing. A Push API failure while clearing is logged
     * and thrown on, so main reports the action as failed.
     */
    private static void clearCheckpoint(String cvHost, int port, String connectorName, String checkpointName) throws PushAPIException {
        System.out.println("[Info] Clearing checkpoint: " + checkpointName
                         + " from host: " + cvHost
                         + "; port: " + port
                         + "; connector: " + connectorName);
        //get papi
        PushAPI papi = getPapi(cvHost, port, connectorName);
        // Returns without throwing, so main still reports the action as successful.
        if (papi == null) {
            System.err.println("[Error] PushAPI could not be initialized. Unable to clear checkpoint: " + checkpointName
                             + " from host: " + cvHost 
                             + "; port: " + port
                             + "; connector: " + connectorName);
            return;
        }
        try {
            papi.clearCheckpoints(checkpointName);
            // Triggers indexing after clearing, as addCheckpoint does after setting.
            papi.triggerIndexingJob();
            System.out.println("[Info] Cleared checkpoint: " + checkpointName
                             + " from host: " + cvHost
                             + "; port: " + port
                             + "; connector: " + connectorName);
        } catch (PushAPIException e) {
            System.err.println("[Error] Unable to clear checkpoint: " + checkpointName
                             + " from host: " + cvHost
                             + "; port: " + port
                             + "; connector: " + connectorName);
            throw e;
        }
    }

    /**
     * Creates an HTTP Push API v4 instance for the given host, port and connector, passing null
     * for the last three factory arguments. A failed ping is only logged and the instance is still
     * returned, so callers' null checks do not show whether the server answered.
     */
    private static PushAPI getPapi(String cvHost, int port, String connectorName) throws PushAPIException {
        PushAPI papi = PushAPIFactory.createHttp(PushAPIVersion.PAPI_V4, cvHost, Integer.toString(port), connectorName, null, null, null);
        if (papi != null) {
            try {
                papi.ping();
            } catch (PushAPIException e) {
                System.err.println("[Error] Unable to communicate with the CV on host: " + cvHost
                                 + "; port: " + port
                                 + "; connector: " + connectorName);
            }
        }
        return papi;
    }

    /**
     * A single MAMI call. main does not run applyConf after it.
     */
    private static void clearBuildGroup(MAMIClient mamiClient, String buildgroup) {
        System.out.println("[Info] Clearing buildgroup: " + buildgroup);
        mamiClient.getMAMIManagers().getIndexingManager().clearBuildGroup(new ClearBuildGroup().withBuildGroup(buildgroup));
    }

    /**
     * Clears every consolidation config whose name starts with consobox; configs with a null name
     * are skipped.
     */
    private static void clearConsoBox(MAMIClient mamiClient, String consobox) {
        System.out.println("[Info] Clearing consolidation server: " + consobox);
        ConsolidationManager consolidationManager = mamiClient.getMAMIManagers().getConsolidationManager();
        List<ConsolidationConfig> configList = consolidationManager.getConsolidationConfigList().getConsolidationConfig();
        for (ConsolidationConfig config : configList) {
            // Example: "sxiconsolidation" clears both sxiconsolidation0 and sxiconsolidation1,
            // while the default "sxiconsolidation0" leaves sxiconsolidation1 alone.
            if (config.getName() != null && config.getName().startsWith(consobox)) {
                consolidationManager.clear(new Clear().withInstanceName(config.getName()));
            }
        }
    }

    /**
     * Asks the master to apply the configuration with post-apply restarts enabled. main calls it
     * after trigger, rule and plugin changes so the written configuration is applied.
     */
    private static void applyConf(MAMIClient mamiClient) throws Exception {
        System.out.println("[Info] Applying Configuration");
        ApplyConfiguration applyConfig = new ApplyConfiguration();
        applyConfig.setApplyPostRestarts(true);
        mamiClient.getMAMIManagers().getMasterManager().applyConfiguration(applyConfig);
    }

    /**
     * Threads are named from the prefix plus a counter starting at 1, e.g.
     * "FTSUpgradeController1". They are always non-daemon and at normal priority.
     */
    private static class NamedThreadFactory implements ThreadFactory {
        
        /**
         * Thread group for new threads: the security manager's group when one is installed,
         * otherwise the group of the thread building the factory.
         */
        private final ThreadGroup group;

        /**
         * Atomic so concurrent newThread calls never hand out the same number.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            SecurityManager s = System.getSecurityManager();
            this.group = (s != null) ? s.getThreadGroup() : Thread.currentThread().getThreadGroup();
            // A null prefix fails here with a NullPointerException whose message is "namePrefix".
            this.namePrefix = Objects.requireNonNull(namePrefix, "namePrefix");
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the JVM default in place. New threads inherit daemon status
            // and priority from the creating thread, so both are reset explicitly below.
            Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.NORM_PRIORITY) {
                t.setPriority(Thread.NORM_PRIORITY);
            }
            return t;
        }
    }
}

package com.lanvebex.search.index.rule;

import com.exalead.mercury.mami.consolidation.v10.CommonProcessorConfig;

/**
 * Rules that shape the structure of indexed data on the consolidation server.
 */
public class StructureRule {

    public enum RuleContext {
        CREATE_UPDATE
    }

    public enum MimeType {
        JAVA
    }

    /**
     * A rule run by a Java processor. Its aggregation processor config carries the rule name and
     * the processor class; context, mime type and content describe where and how it runs.
     */
    public static class SDCJavaRule {

        private final String ruleName;

        private final String javaProcessor;

        public SDCJavaRule(String ruleName, String javaProcessor, RuleContext ruleContext, MimeType mimeType, String content) {
            this.ruleName = ruleName;
            this.javaProcessor = javaProcessor;
        }

        /**
         * Returns a new, enabled processor config named after the rule.
         */
        public CommonProcessorConfig getAggProcConfig() {
            CommonProcessorConfig config = new CommonProcessorConfig().withName(this.ruleName).withClassName(this.javaProcessor);
            config.setEnabled(true);
            return config;
        }
    }
}

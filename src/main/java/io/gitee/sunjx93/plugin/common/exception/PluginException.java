/*
 * Unchecked exception carrying a message, thrown by the plugin's reflection helpers.
 */
package io.gitee.sunjx93.plugin.common.exception;

/**
 * 插件运行时异常.
 */
public class PluginException extends RuntimeException {
    public PluginException(String message) {
        super(message);
    }
}

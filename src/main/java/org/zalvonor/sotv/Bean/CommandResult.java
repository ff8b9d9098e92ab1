/*
 * Pairs a numeric outcome with a message; both fields are public and can be changed after
 * construction.
 */
package org.zalvonor.sotv.Bean;

/**
 * 命令（如下载）执行结果：result 为 0 表示成功，否则 errorMsg 说明原因
 */
public class CommandResult {
    public int result;
    public String errorMsg;

    public CommandResult(int result, String errorMsg) {
        this.result = result;
        this.errorMsg = errorMsg;
    }
}

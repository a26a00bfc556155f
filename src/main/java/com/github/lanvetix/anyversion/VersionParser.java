package com.github.lanvetix.anyversion;

/**
 * 版本信息解析器
 */
public interface VersionParser {

    /**
     * 解析出版本信息
     * @param source 原始版本信息
     * @return Version实例
     */
    Version onParse(String source);

    /**
     * It takes no arguments, so the answer comes from the implementation itself.
     */
    boolean isUpgrade();
}

package com.obmerex.collect;

/**
 * 课程浏览模块的全局配置
 */
public class ConfigConstant {
    /**
     * 是否输出调试日志
     */
    public static final boolean DEBUG = false;
}

/*
 * Holds the application name as one shared public constant.
 */
package com.duowan.yytv.config;

/**
 * 程序名称配置
 */
public class AppNames {
    public static final String APP_NAME = "yytv";
}

package com.mc.xinweibao;

public final class BuildConfig {
    /** 用于确定作为 DEBUG 或 RELEASE 的标志 */
    public final static boolean DEBUG = true;
}

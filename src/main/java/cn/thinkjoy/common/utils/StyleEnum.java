package cn.thinkjoy.common.utils;

/**
 * How the business data of a request envelope is carried. PLAIN sends it as ordinary JSON.
 */
public enum StyleEnum {
    PLAIN
}

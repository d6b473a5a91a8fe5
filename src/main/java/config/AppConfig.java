package config;

/** 全局配置：共享的锁对象与配置值（各页面只读取它们）。 */
public final class AppConfig {
    public static final Object lock = new Object();
    public static Object value;
}

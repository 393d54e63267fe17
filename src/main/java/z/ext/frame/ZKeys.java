/*
 * Holds the key under which ZBaseApp registers itself in the global registry.
 */
package z.ext.frame;

/**
 * 建议把扩展框架用到的key统一定义到这个类中，确认全局唯一
 */
public class ZKeys
{
	public static final String kAppContext = "app";
}

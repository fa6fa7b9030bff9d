/* Stand-in for Luban (top.zibin.luban), not served on Maven Central: only the members this app calls. */
package top.zibin.luban;

/** Decides per file whether it is compressed at all; a file it turns down is returned as it is. */
public interface CompressionPredicate {

    boolean apply(String path);
}

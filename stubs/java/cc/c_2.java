// Stand-in for the push SDK's base type of cc.b_2 (outside library code).
package cc;

/** Base type that b_2 extends. */
public interface c_2 {
}

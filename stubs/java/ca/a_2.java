// Stand-in for the push SDK's listener type (outside library code).
package ca;

/** A listener that the JWT events of {@link f_2} are fired on. */
public interface a_2 {
}

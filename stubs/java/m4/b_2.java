// Stand-in for the push SDK's in-app-message fetch data (outside library code).
package m4;

/** The data a deferred in-app-message fetch is run with. */
public class b_2 {
}

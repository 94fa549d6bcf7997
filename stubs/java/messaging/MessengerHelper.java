// Stand-in for a Flutter message codec; the in-process messenger takes messages as they are.
package messaging;

/** The codec a channel is built with. */
public interface MessengerHelper {
}

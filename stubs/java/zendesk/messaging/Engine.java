// Stand-in for the Zendesk Messaging SDK (not served on this machine's registries): a conversation
// engine the messaging screen is opened with.
package zendesk.messaging;

public interface Engine {
}

// Stand-in for the Zendesk SDK core (not served on this machine's registries): the user identity
// given to Zendesk.setIdentity.
package zendesk.core;

public interface Identity {
}

// Stand-in for the Zendesk Support SDK (not served on this machine's registries): a ticket field id
// and its value.
package zendesk.support;

public final class CustomField {
    private final Long id;
    private final String value;

    public CustomField(Long id, String value) {
        this.id = id;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public String getValue() {
        return value;
    }
}

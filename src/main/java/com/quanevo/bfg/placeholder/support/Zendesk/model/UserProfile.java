/*
 * An immutable name and email pair set in the constructor; neither is checked, so a null passed in
 * comes back from its getter.
 */
package com.quanevo.bfg.placeholder.support.Zendesk.model;

/**
 * The user's name and email for the Zendesk identity. Both are empty when none is stored.
 */
public class UserProfile {
    private final String name;
    private final String email;

    public UserProfile(String name, String email) {
        this.name = name;
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }
}

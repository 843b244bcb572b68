/*
 * Stand-in for the Honor ID sign-in scope: one permission, named by its URI.
 */
package com.hihonor.cloudservice.support.api.entity.auth;

public class Scope {
    public final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }
}

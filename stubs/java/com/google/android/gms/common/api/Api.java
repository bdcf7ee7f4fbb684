// Stand-in for Play services' Api (Play services are not available here): names an API added to a GoogleApiClient.
package com.google.android.gms.common.api;

public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}

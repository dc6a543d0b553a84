// Stand-in for Realm's configuration (see Realm.java): the stand-in keeps one in-memory store, so it holds no settings.
package io.realm;

public class RealmConfiguration {
    public static class Builder {
        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

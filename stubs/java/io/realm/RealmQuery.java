// Stand-in for Realm's query (see Realm.java): the objects of one class, in the order they were created.
package io.realm;

import java.util.List;

public class RealmQuery<E extends RealmModel> {
    private final List<Object> objects;
    private final Class<E> clazz;

    RealmQuery(Class<E> clazz, List<Object> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    public E findFirst() {
        return objects.isEmpty() ? null : clazz.cast(objects.get(0));
    }
}

// Stand-in for Paper's API (1.21.x): only the members Cards calls, doing the plain work a server does.
package org.bukkit.persistence;

public interface PersistentDataType<P, C> {
    PersistentDataType<Byte, Byte> BYTE = new PrimitiveType<>(Byte.class);
    PersistentDataType<Integer, Integer> INTEGER = new PrimitiveType<>(Integer.class);
    PersistentDataType<String, String> STRING = new PrimitiveType<>(String.class);

    Class<P> getPrimitiveType();

    Class<C> getComplexType();

    P toPrimitive(C complex, PersistentDataAdapterContext context);

    C fromPrimitive(P primitive, PersistentDataAdapterContext context);
}

// A type whose stored and read values are the same.
class PrimitiveType<T> implements PersistentDataType<T, T> {
    private final Class<T> type;

    PrimitiveType(Class<T> type) {
        this.type = type;
    }

    @Override
    public Class<T> getPrimitiveType() {
        return type;
    }

    @Override
    public Class<T> getComplexType() {
        return type;
    }

    @Override
    public T toPrimitive(T complex, PersistentDataAdapterContext context) {
        return complex;
    }

    @Override
    public T fromPrimitive(T primitive, PersistentDataAdapterContext context) {
        return primitive;
    }
}

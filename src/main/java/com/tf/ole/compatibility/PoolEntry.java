/*
 * Wraps one ole object's IStorage as the value type of OleObjectPool; the storage is fixed when
 * the entry is created and is handed out as it is.
 */
package com.tf.ole.compatibility;

import com.tf.ole.compound.IStorage;

/**
 * An entry of the object pool: the storage of one ole object.
 */
public class PoolEntry {

    private final IStorage storage;

    /**
     * Creates an entry for the given object storage.
     */
    public PoolEntry(IStorage storage) {
        this.storage = storage;
    }

    /**
     * Returns the object's storage.
     */
    public IStorage getStorage() {
        return storage;
    }
}

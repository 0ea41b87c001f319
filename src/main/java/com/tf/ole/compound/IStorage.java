/*
 * A storage is an IStream with no bytes of its own plus a name-keyed map of child streams and
 * storages, so one tree holds both kinds. getStream returns either kind, while getStorage returns
 * only storages.
 */
package com.tf.ole.compound;

import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A storage of a compound document: streams and storages by name, in the order added.
 */
public class IStorage extends IStream {

    private final Map<String, IStream> entries = new LinkedHashMap<String, IStream>();

    /**
     * Creates an empty storage of the given entry.
     */
    public IStorage(DirectoryEntry entry) {
        // The empty source makes read on a storage always return 0.
        super(entry, new ByteArraySource(new byte[0]));
    }

    /**
     * Adds a stream or a storage under its name.
     */
    public void addEntry(IStream stream) {
        // A second entry with the same name replaces the first but keeps its place in the order,
        // as LinkedHashMap does when a key is put again.
        entries.put(stream.getName(), stream);
    }

    /**
     * Returns the names of the entries, in the order added.
     */
    public Enumeration entryNames() {
        return Collections.enumeration(entries.keySet());
    }

    /**
     * Tells whether the storage has an entry of the given name.
     */
    public boolean hasEntry(String name) {
        return entries.containsKey(name);
    }

    /**
     * Returns the entry of the given name, stream or storage, or null.
     */
    public IStream getStream(String name) {
        return entries.get(name);
    }

    /**
     * Returns the storage of the given name, or null when there is no such storage.
     */
    public IStorage getStorage(String name) {
        IStream stream = entries.get(name);
        return stream instanceof IStorage ? (IStorage) stream : null;
    }
}

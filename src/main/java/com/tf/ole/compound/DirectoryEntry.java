/*
 * Holds the name, type code and stream size of one entry, kept by an IStream; only the class id
 * can change after construction. OleStorage sets a class id for the root and for storages and
 * leaves it null for streams, and entries made with the two-argument constructor, as storages are,
 * have size 0.
 */
package com.tf.ole.compound;

/**
 * An entry of a compound document's directory: name, type, size and class id.
 */
public class DirectoryEntry {

    private final String name;

    private final int type;

    private final int size;

    private ClassId clsid;

    /**
     * Creates an entry without bytes.
     * 
     * @param type
     *            1 storage, 2 stream, 5 root
     */
    public DirectoryEntry(String name, int type) {
        this(name, type, 0);
    }

    /**
     * Creates an entry with the size of its stream.
     * 
     * @param type
     *            1 storage, 2 stream, 5 root
     */
    public DirectoryEntry(String name, int type, int size) {
        this.name = name;
        this.type = type;
        // CompObjParser.readAll allocates exactly size bytes, so a size below the source length
        // leaves the rest of the bytes unread.
        this.size = size;
    }

    /**
     * Returns the entry's name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the entry's type: 1 storage, 2 stream, 5 root.
     */
    public int getType() {
        return type;
    }

    /**
     * Returns the size of the entry's stream.
     */
    public int getSize() {
        return size;
    }

    /**
     * Returns the entry's class id, or null when it has none.
     */
    public ClassId getClsid() {
        return clsid;
    }

    /**
     * Sets the entry's class id.
     */
    public void setClsid(ClassId clsid) {
        this.clsid = clsid;
    }
}

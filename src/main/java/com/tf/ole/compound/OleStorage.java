/*
 * Opens a compound document with POI and copies it into an IStorage tree: the root gets type 5,
 * sub-storages type 1 and streams type 2, and each storage gets its class id. All stream bytes are
 * read at once, so the tree keeps no link to the POI filesystem, which the try block closes before
 * openStorage returns.
 */
package com.tf.ole.compound;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.poi.poifs.filesystem.DirectoryNode;
import org.apache.poi.poifs.filesystem.Entry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;

/**
 * Reads compound documents into IStorage trees, through POI.
 */
public class OleStorage {

    /**
     * Reads the bytes of a compound document.
     * 
     * @return the root storage with all its streams and sub-storages
     * @throws IOException
     *             if the bytes are not a compound document
     */
    public static IStorage openStorage(byte[] bytes) throws IOException {
        try (POIFSFileSystem fs = new POIFSFileSystem(new ByteArrayInputStream(bytes))) {
            return readStorage(fs.getRoot(), 5);
        }
    }

    private static IStorage readStorage(DirectoryNode dir, int type) throws IOException {
        DirectoryEntry entry = new DirectoryEntry(dir.getName(), type);
        // POI's class id is carried over through its text form.
        entry.setClsid(new ClassId(dir.getStorageClsid().toString()));
        IStorage storage = new IStorage(entry);
        for (Entry child : dir) {
            if (child instanceof DirectoryNode) {
                storage.addEntry(readStorage((DirectoryNode) child, 1));
            } else {
                byte[] bytes = dir.createDocumentInputStream(child).readAllBytes();
                storage.addEntry(new IStream(new DirectoryEntry(child.getName(), 2, bytes.length),
                        new ByteArraySource(bytes)));
            }
        }
        return storage;
    }
}

/*
 * Builds a compound document in an in-memory POI filesystem and writes it out only in finish.
 * Storages get int ids in creation order, counted from 0 across all levels, and the overloads that
 * take an id look the storage up in that list. The root has no id and is reached through the
 * overloads without one. A storage must be created before anything is added to it by id, and
 * finish comes last, since it closes the filesystem.
 */
package com.tf.ole.compound;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hpsf.ClassID;
import org.apache.poi.poifs.filesystem.DirectoryEntry;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.util.LittleEndian;

/**
 * Writes streams and storages into a compound document, through POI.
 */
public class CompoundWriter {

    private final OutputStream out;

    private final POIFSFileSystem fs = new POIFSFileSystem();

    /**
     * DirectoryEntry here is POI's interface from the import, which shadows this package's class
     * of the same name; an id outside the list makes get throw IndexOutOfBoundsException.
     */
    private final List<DirectoryEntry> storages = new ArrayList<DirectoryEntry>();

    /**
     * Creates a writer of a document to the given stream.
     */
    public CompoundWriter(OutputStream out) {
        this.out = out;
    }

    /**
     * Creates a writer whose root gets the class id of the given CompObj ids.
     * 
     * @param compObjIds
     *            a class id as four little-endian ints
     */
    public CompoundWriter(OutputStream out, int[] compObjIds) {
        this(out);
        byte[] clsid = new byte[ClassID.LENGTH];
        for (int i = 0; i < 4; i++) {
            // With {0x00020810, 0, 0xC0, 0x46000000} the bytes are 10 08 02 00, 00 00 00 00, C0 00
            // 00 00, 00 00 00 46, which ClassID shows as {00020810-0000-0000-C000-000000000046}.
            LittleEndian.putInt(clsid, i * 4, compObjIds[i]);
        }
        fs.getRoot().setStorageClsid(new ClassID(clsid, 0));
    }

    /**
     * Writes a stream into the root.
     */
    public void writeStream(String name, byte[] bytes) {
        writeStream(fs.getRoot(), name, bytes);
    }

    /**
     * Writes a stream into the storage of the given id.
     */
    public void writeStream(int storageId, String name, byte[] bytes) {
        writeStream(storages.get(storageId), name, bytes);
    }

    /**
     * Creates a storage in the root.
     * 
     * @return the id of the new storage
     */
    public int createStorage(String name, ClassId clsid) {
        return createStorage(fs.getRoot(), name, clsid);
    }

    /**
     * Creates a storage in the storage of the given id.
     * 
     * @return the id of the new storage
     */
    public int createStorage(int parentId, String name, ClassId clsid) {
        return createStorage(storages.get(parentId), name, clsid);
    }

    /**
     * Writes the whole document to the output stream.
     */
    public void finish() throws IOException {
        fs.writeFilesystem(out);
        fs.close();
    }

    private void writeStream(DirectoryEntry parent, String name, byte[] bytes) {
        try {
            parent.createDocument(name, new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            // POI's IOException is rethrown unchecked, so the public write methods declare none.
            throw new UncheckedIOException(e);
        }
    }

    private int createStorage(DirectoryEntry parent, String name, ClassId clsid) {
        try {
            DirectoryEntry storage = parent.createDirectory(name);
            storage.setStorageClsid(clsid);
            storages.add(storage);
            return storages.size() - 1;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}

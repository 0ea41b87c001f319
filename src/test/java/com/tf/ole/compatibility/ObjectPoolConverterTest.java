/*
 * Tests ObjectPoolConverter and its helpers: loading the pool of the sheet.doc resource, round
 * trips through hex text and bytes, reading the ProgID, class id ints and control name from
 * storages built in memory, and the hex and text file helpers. Small helpers build streams and
 * storages, and compObj writes a CompObj stream in the layout CompObjParser reads.
 */
package com.tf.ole.compatibility;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.tf.ole.compound.ByteArraySource;
import com.tf.ole.compound.ClassId;
import com.tf.ole.compound.DirectoryEntry;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;
import com.tf.ole.compound.OleStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ObjectPoolConverterTest {

    /**
     * The only pool key in sheet.doc.
     */
    static final String SHEET_KEY = "_2147483647";

    /**
     * The CompObj class id of that object as four little-endian ints, the same id as
     * {00020810-0000-0000-C000-000000000046}.
     */
    static final int[] SHEET_IDS = { 0x00020810, 0, 0xC0, 0x46000000 };

    /**
     * Loads sheet.doc from the test classpath; a missing resource leaves in null and fails the
     * test with a NullPointerException.
     */
    static OleObjectPool loadSheetPool() throws Exception {
        try (InputStream in = ObjectPoolConverterTest.class.getResourceAsStream("/sheet.doc")) {
            OleObjectPool pool = new OleObjectPool();
            ObjectPoolConverter.loadObjectPool(OleStorage.openStorage(in.readAllBytes()), pool);
            return pool;
        }
    }

    static IStream stream(String name, byte[] bytes) {
        // Streams get type 2 and their byte count as size; storage below gives type 1 and no class
        // id.
        return new IStream(new DirectoryEntry(name, 2, bytes.length), new ByteArraySource(bytes));
    }

    static IStorage storage(String name) {
        return new IStorage(new DirectoryEntry(name, 1));
    }

    // a \1CompObj stream: header with class id 1,2,3,4, user type, no clipboard format, ProgID
    static IStream compObj(String progId) {
        ByteBuffer b = ByteBuffer.allocate(100).order(ByteOrder.LITTLE_ENDIAN);
        // The first 12 bytes are header fields the parser skips; 1, 2, 3 and 4 fill the class id
        // at offsets 12 to 27.
        b.putInt(0xFFFE0001).putInt(0).putInt(-1).putInt(1).putInt(2).putInt(3).putInt(4);
        // A user type of length 4 with its NUL, then a clipboard format of 0, so the parser skips
        // no bytes.
        b.putInt(4).put("Btn\0".getBytes(StandardCharsets.ISO_8859_1)).putInt(0);
        // The ProgID length counts the NUL: for "Forms.CommandButton.1" it is 22, and the data
        // ends at byte 66 of the 100, with the rest left zero.
        b.putInt(progId.length() + 1).put((progId + "\0").getBytes(StandardCharsets.ISO_8859_1));
        return stream(ObjectPoolConverter.COMPOBJ_STREAM_NAME, b.array());
    }

    @Test
    void loadsTheObjectPoolOfADocument() throws Exception {
        OleObjectPool pool = loadSheetPool();
        assertEquals(Collections.singleton(SHEET_KEY), pool.keySet());
        IStorage sheet = pool.get(SHEET_KEY).getStorage();
        assertEquals("{00020810-0000-0000-C000-000000000046}", sheet.getClsid().toString());
        assertArrayEquals(SHEET_IDS, ObjectPoolConverter.getCompObjIds(sheet));
        // The sheet gives an empty ProgID, unlike the null that a storage without CompObj gives in
        // readsProgIdIdsAndOcxName.
        assertEquals("", ObjectPoolConverter.getProgId(sheet));

        OleConversionException e = assertThrows(OleConversionException.class,
                () -> ObjectPoolConverter.loadObjectPool(storage("Root Entry"), new OleObjectPool()));
        assertEquals("This file has no embedded ole object.", e.getMessage());
    }

    @Test
    void exportsAndImportsAPool() throws Exception {
        OleObjectPool pool = loadSheetPool();
        byte[] workbook = CompObjParser.readAll(pool.get(SHEET_KEY).getStorage().getStream("Workbook"));
        String hex = ObjectPoolConverter.poolToEncodedString(pool);
        // Loads both the first hex string and a second encoding of the same pool, so both
        // encodings must give the same Workbook bytes and class id.
        for (String again : new String[] { hex, ObjectPoolConverter.poolToEncodedString(pool) }) {
            OleObjectPool back = new OleObjectPool();
            ObjectPoolConverter.loadObjectPoolFromString(again, back);
            assertEquals(Collections.singleton(SHEET_KEY), back.keySet());
            IStorage sheet = back.get(SHEET_KEY).getStorage();
            assertArrayEquals(workbook, CompObjParser.readAll(sheet.getStream("Workbook")));
            assertArrayEquals(SHEET_IDS, ObjectPoolConverter.getCompObjIds(sheet));
        }
        OleObjectPool fromBytes = new OleObjectPool();
        // loadObjectPoolFromBytes takes the bytes that the hex text stands for and must give the
        // same Workbook stream.
        ObjectPoolConverter.loadObjectPoolFromBytes(ObjectPoolConverter.fromHexString(hex), fromBytes);
        assertArrayEquals(workbook, CompObjParser.readAll(fromBytes.get(SHEET_KEY).getStorage().getStream("Workbook")));

        // An empty storage can't be encoded, and text that isn't hex can't be loaded; both fail
        // with OleConversionException.
        assertThrows(OleConversionException.class, () -> ObjectPoolConverter.storageToHexString(storage("Pool")));
        assertThrows(OleConversionException.class,
                () -> ObjectPoolConverter.loadObjectPoolFromString("not a pool", new OleObjectPool()));
    }

    @Test
    void readsProgIdIdsAndOcxName() throws Exception {
        IStorage control = storage("_1");
        control.addEntry(compObj("Forms.CommandButton.1"));
        control.addEntry(stream(ObjectPoolConverter.OCXNAME_STREAM_NAME,
                "CommandButton1\0\0".getBytes(StandardCharsets.UTF_16LE)));
        assertEquals("Forms.CommandButton.1", ObjectPoolConverter.getProgId(control));
        assertEquals("Forms.CommandButton.1", ObjectPoolConverter.readCompObjProgId(control));
        // These are the ints that compObj wrote at offsets 12 to 27.
        assertArrayEquals(new int[] { 1, 2, 3, 4 }, ObjectPoolConverter.getCompObjIds(control));
        assertEquals("CommandButton1", ObjectPoolConverter.getOcxName(control));

        IStorage empty = storage("_2");
        // A null storage, and a storage without CompObj or OCXNAME streams, give null, while
        // asking for the class id ints throws.
        assertNull(ObjectPoolConverter.getProgId(null));
        assertNull(ObjectPoolConverter.getProgId(empty));
        assertNull(ObjectPoolConverter.getOcxName(empty));
        Exception e = assertThrows(OleConversionException.class,
                () -> ObjectPoolConverter.getCompObjIds(empty));
        assertEquals("Ole Storage has no CompObj stream!", e.getMessage());
    }

    @Test
    void encodesAndDecodesAStorageTree() throws Exception {
        IStorage root = storage("Root Entry");
        root.addEntry(stream("Contents", new byte[] { 1, 2, 3 }));
        DirectoryEntry subEntry = new DirectoryEntry("Sub", 1);
        subEntry.setClsid(new ClassId("{00020810-0000-0000-C000-000000000046}"));
        IStorage sub = new IStorage(subEntry);
        sub.addEntry(stream("Data", new byte[] { 9, 8 }));
        root.addEntry(sub);

        IStorage back = ObjectPoolConverter.decodeStorage(ObjectPoolConverter.storageToEncodedString(root));
        // Entry order, stream bytes and the sub-storage's class id all survive the encode and the
        // decode.
        assertEquals(Collections.list(root.entryNames()), Collections.list(back.entryNames()));
        assertArrayEquals(new byte[] { 1, 2, 3 }, CompObjParser.readAll(back.getStream("Contents")));
        assertEquals(subEntry.getClsid(), back.getStorage("Sub").getClsid());
        assertArrayEquals(new byte[] { 9, 8 }, CompObjParser.readAll(back.getStorage("Sub").getStream("Data")));
    }

    @Test
    void encodesBytesForTransport() throws Exception {
        // Uses all 256 byte values, so that none may be lost through hex, zlib and the
        // one-char-per-byte string.
        byte[] bytes = new byte[256];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        String decoded = ObjectPoolConverter.decodeStorageString(ObjectPoolConverter.encodeStorageBytes(bytes));
        assertArrayEquals(bytes, decoded.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void convertsHexAndTextFiles(@TempDir Path dir) throws Exception {
        // Spaces and newlines are skipped and lowercase digits are read; toHexString writes
        // uppercase pairs with no separators.
        byte[] bytes = ObjectPoolConverter.fromHexString("0A 1b\nFF");
        assertArrayEquals(new byte[] { 0x0A, 0x1B, (byte) 0xFF }, bytes);
        assertEquals("0A1BFF", ObjectPoolConverter.toHexString(bytes));

        File file = dir.resolve("pool.txt").toFile();
        ObjectPoolConverter.writeTextFile(file, "0A1B\nFF");
        // The newline written into the file doesn't come back from readTextFile.
        assertEquals("0A1BFF", ObjectPoolConverter.readTextFile(file));
        assertThrows(FileNotFoundException.class,
                () -> ObjectPoolConverter.readTextFile(dir.resolve("missing.txt").toFile()));
        // isWindows follows whether os.name starts with Windows.
        assertEquals(System.getProperty("os.name").startsWith("Windows"), ObjectPoolConverter.isWindows());
    }
}

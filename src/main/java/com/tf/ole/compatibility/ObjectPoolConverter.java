package com.tf.ole.compatibility;

import com.tf.common.debug.DebugLog;
import com.tf.common.debug.LogCategory;
import com.tf.common.util.CompressionUtil;
import com.tf.ole.compound.ByteArraySource;
import com.tf.ole.compound.ClassId;
import com.tf.ole.compound.CompoundWriter;
import com.tf.ole.compound.DirectoryEntry;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.IStream;
import com.tf.ole.compound.OleStorage;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Enumeration;
import java.util.Locale;

public class ObjectPoolConverter {

    /**
     * The name of the object pool.
     */
    public static final String OBJECT_POOL_NAME = "ObjectPool";

    /**
     * The name of the COMPOBJ stream.
     */
    public static final String COMPOBJ_STREAM_NAME = "\u0001CompObj";

    /**
     * The name of the OCXNAME stream.
     */
    public static final String OCXNAME_STREAM_NAME = "\u0003OCXNAME";

    private static int platform;

    public static final int PLATFORM_WINDOWS = 0;

    public static final int PLATFORM_LINUX = 1;

    public static final int PLATFORM_MAC = 2;

    public static final int PLATFORM_UNKNOWN = -1;

    // Set flag if platform is MS Windows
    static {
        if (System.getProperty("os.name").toLowerCase(Locale.US).indexOf("windows") != -1) {
            platform = PLATFORM_WINDOWS;
        } else {
            platform = PLATFORM_UNKNOWN;
        }
    }

    public static boolean isWindows() {
        return platform == PLATFORM_WINDOWS;
    }

    /**
     * Imports an embedded HEX encoded ole object into the object pool.
     * 
     * @param hex
     *            HEX encoded data
     * @param pool
     *            target object pool
     * @throws OleConversionException
     */

    public static void loadObjectPoolFromString(String hex, OleObjectPool pool)
            throws OleConversionException {
        addIStoragesToObjectPool(hexStringToStorage(hex), pool);
    }

    /**
     * Loads an object pool from the given storage.
     * 
     * @param storage
     *            a parent storage holding the storage with the objects or a storage directly
     *            containing the objects
     * @param pool
     *            the pool to add the objects to
     * @throws OleConversionException
     */
    public static void loadObjectPool(IStorage storage, OleObjectPool pool)
            throws OleConversionException {

        if (!storage.getName().equals(OBJECT_POOL_NAME)) {
            if (!storage.hasEntry(OBJECT_POOL_NAME)) {
                throw new OleConversionException("This file has no embedded ole object.");
            } else {
                storage = storage.getStorage(OBJECT_POOL_NAME);
            }
        }
        addIStoragesToObjectPool(storage, pool);
    }

    /**
     * Adds every substorage of the given storage to the pool.
     */
    static void addIStoragesToObjectPool(IStorage storage, OleObjectPool pool) {
        Enumeration it = storage.entryNames();
        String key = null;
        while (it.hasMoreElements()) {
            key = (String) it.nextElement();
            IStorage iStorage = storage.getStorage(key);
            DebugLog
                    .log(LogCategory.COMMON,
                            "[OleConversion].addIStoragesToOleObjectPool(,)  storage.getClsid()="
                                    + iStorage.getClsid());
            pool.put(key, new PoolEntry(iStorage));
        }
    }

    /**
     * Imports an embedded ole object from the object pool, packed as bytes.
     * 
     * @param objectPoolBytes
     *            byte array of the ole objectpool
     * @param pool
     *            target object pool
     * @throws OleConversionException
     */
    public static void loadObjectPoolFromBytes(byte[] objectPoolBytes, OleObjectPool pool)
            throws OleConversionException {
        loadObjectPoolFromString(toHexString(objectPoolBytes), pool);
    }

    /**
     * Creates an IStorage from an OleObjectPool to be embedded in an ole object.
     * 
     * @param pool
     *            object pool to use
     * @return an IStorage with name ObjectPool containing the poolentries substorages
     */
    public static IStorage createStorageFromPool(OleObjectPool pool)
            throws OleConversionException, OleStorageException {

        DirectoryEntry dir = new DirectoryEntry(ObjectPoolConverter.OBJECT_POOL_NAME, 1);
        IStorage storage = new IStorage(dir);

        Enumeration en = pool.elements();
        IStorage subStorage;
        while (en.hasMoreElements()) {
            subStorage = ((PoolEntry) en.nextElement()).getStorage();
            storage.addEntry(subStorage);
        }

        return storage;
    }

    /**
     * Creates an hex-coded String from an OleObjectPool.
     * 
     * @param pool
     *            object pool to use
     * @return an HEX-encoded String representing the pool
     * @throws OleStorageException
     * @throws OleConversionException
     */
    public static String poolToEncodedString(OleObjectPool pool) throws OleConversionException,
            OleStorageException {
        return storageToHexString(createStorageFromPool(pool));
    }

    /**
     * Creates an hex-coded String from an IStorage representing an OLE object pool.
     * 
     * @param storage
     *            storage info to use, name must be ObjectPool
     * @return an HEX-encoded string representing the object pool.
     * @throws OleConversionException
     */
    public static String storageToHexString(IStorage storage) throws OleConversionException {
        if (!storage.getName().equals(OBJECT_POOL_NAME)) {
            throw new OleConversionException();
        }
        byte[] packedBytes;
        ByteArrayOutputStream ostream = null;
        try {
            Enumeration en = storage.entryNames();
            String key = null;
            ostream = new ByteArrayOutputStream();
            CompoundWriter writer = new CompoundWriter(ostream);
            IStorage iStorage = null;
            while (en.hasMoreElements()) {
                key = (String) en.nextElement();
                iStorage = storage.getStorage(key);
                packedBytes = packStorage(iStorage);
                writer.writeStream(key, packedBytes);
            }
            writer.finish();

            packedBytes = ostream.toByteArray();
            String hexString = HexCodec.encode(packedBytes);
            ostream.close();
            return hexString;
        } catch (Throwable e) {
            throw new OleConversionException();
        }
    }

    /**
     * Creates an IStorage Object from an hex-encoded String.
     * 
     * @param source
     *            hex-encoded String
     * @return an IStorage with name ObjectPool
     * @throws OleConversionException
     */
    public static IStorage hexStringToStorage(String source) throws OleConversionException {
        byte[] content = HexCodec.decode(source);
        try {
            IStorage storage = OleStorage.openStorage(content);
            Enumeration en = storage.entryNames();
            DirectoryEntry dir = new DirectoryEntry(ObjectPoolConverter.OBJECT_POOL_NAME, 1);
            IStorage iStorageRoot = new IStorage(dir);
            IStream stream = null;
            while (en.hasMoreElements()) {
                stream = storage.getStream((String) en.nextElement());
                IStorage iStorage = new IStorage(new DirectoryEntry(stream.getName(), 1));
                unpackStorageStream(stream, iStorage);
                iStorageRoot.addEntry(iStorage);
            }
            return iStorageRoot;
        } catch (Exception e) {
            throw new OleConversionException();
        }
    }

    /**
     * Packs an IStorage and returns it as a hex string.
     */
    public static String storageToEncodedString(IStorage iStorage) throws OleConversionException {
        return toHexString(storageToBytes(iStorage));
    }

    /**
     * Packs an IStorage to a flat byte array
     */
    public static byte[] storageToBytes(IStorage iStorage) throws OleConversionException {
        try {
            return StorageCodec.pack(StorageCodec.serialize(iStorage));
        } catch (IOException e) {
            throw new OleConversionException();
        }
    }

    /**
     * Decodes an encoded storage string and converts it into an IStorage
     * 
     * @param encodedStorage
     *            encoded IStorage
     * @return An IStorage object
     * @throws OleConversionException
     */
    public static IStorage decodeStorage(String encodedStorage)
            throws OleConversionException {
        return StorageCodec.decodeStorage(encodedStorage);
    }

    /**
     * Tries to encode the given bytes into String suited for transport.
     * 
     * @param toEncode
     *            bytes to encode
     * @return String with encoded data
     * @throws IOException
     */
    public static String encodeStorageBytes(byte[] toEncode) throws IOException {
        return StorageCodec.encode(toEncode);
    }

    /**
     * Decodes a String previously encoded.
     * 
     * @param encoded
     *            String to decode
     * @return decoded data
     * @throws IOException
     */
    public static String decodeStorageString(String encoded) throws IOException {
        return StorageCodec.decode(encoded);
    }

    /**
     * Retrieves the Prog ID.
     * 
     * @param storage
     *            storage of the ole object
     * @return external application id
     */
    public static String getProgId(IStorage storage) {
        if (storage == null)
            return null;

        return readCompObjProgId(storage);
    }

    /**
     * Retrieve the Ocx Control Name
     * 
     * @param storage
     *            storage of the ole object
     * @return ocx control id
     */
    public static String getOcxName(IStorage storage) {
        IStream ocxStream = storage.getStream(OCXNAME_STREAM_NAME);
        String ret = null;
        if (ocxStream != null) {
            OcxNameParser parser;
            try {
                parser = new OcxNameParser(ocxStream);
            } catch (Exception e) {
                DebugLog.log(LogCategory.COMMON, "", e);
                return null;
            }
            ret = parser.getName();
        }
        return ret;
    }

    public static String readCompObjProgId(IStorage storage) {

        IStream stream = storage.getStream(COMPOBJ_STREAM_NAME);
        String externalID = null;
        if (stream != null) {
            CompObjParser compParser;
            try {
                compParser = new CompObjParser(stream);
            } catch (Exception e) {
                DebugLog.log(LogCategory.COMMON, "", e);
                return null;
            }
            externalID = compParser.getProgId();
        }

        return externalID;
    }

    /**
     * Unpacks a packed stream and adds the contained streams to the given storage.
     */
    private static void unpackStorageStream(IStream stream, IStorage iStorage) throws Exception {

        // skip the 4 byte length header
        byte[] bytes = new byte[4];
        stream.read(bytes);
        bytes = new byte[stream.getSize() - 4];

        stream.read(bytes);

        byte[] unpackedBytes = null;
        try {
            unpackedBytes = CompressionUtil.decompress(bytes);
        } catch (Throwable e) {
            DebugLog.log(LogCategory.COMMON, "", e);
            throw e;
        }

        copyStoragesFromBytes(unpackedBytes, iStorage);
    }

    private static byte[] packStorage(IStorage storage) throws Throwable {
        ByteArrayOutputStream tmpos = new ByteArrayOutputStream();

        byte[] storageBytes = serializeStorage(storage);

        // uncompressed length, little endian
        int length = storageBytes.length;
        tmpos.write(length >>> 0 & 0xFF);
        tmpos.write(length >>> 8 & 0xFF);
        tmpos.write(length >>> 16 & 0xFF);
        tmpos.write(length >>> 24 & 0xFF);
        tmpos.write(CompressionUtil.compress(storageBytes));

        byte[] packedBytes = tmpos.toByteArray();
        tmpos.close();

        return packedBytes;
    }

    private static void copyStoragesFromBytes(byte[] bytes, IStorage iStorage) throws Exception {
        // Compound Document reader
        IStorage srcStorage = OleStorage.openStorage(bytes);

        Enumeration en = srcStorage.entryNames();
        ByteArraySource streamStorage;
        IStream stream;
        String key = null;
        while (en.hasMoreElements()) {
            key = (String) en.nextElement();
            stream = srcStorage.getStream(key);
            byte[] streamBytes = new byte[stream.getSize()];
            stream.read(streamBytes);
            streamStorage = new ByteArraySource(streamBytes);
            DirectoryEntry de = new DirectoryEntry(key, 2, streamBytes.length);
            iStorage.addEntry(new IStream(de, streamStorage));
        }
    }

    public static int[] getCompObjIds(IStorage iStorage) throws OleConversionException, Exception {
        IStream compObjStream = iStorage.getStream(ObjectPoolConverter.COMPOBJ_STREAM_NAME);
        if (compObjStream == null) {
            throw new OleConversionException("Ole Storage has no CompObj stream!");
        }

        return new CompObjParser(compObjStream).getIds();
    }

    private static byte[] serializeStorage(IStorage iStorage) throws OleConversionException,
            Exception {

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        int[] compObjIds = getCompObjIds(iStorage);
        CompoundWriter cw = new CompoundWriter(os, compObjIds);
        IStream stream;
        byte[] bytes;
        Enumeration en = iStorage.entryNames();
        String key = null;
        while (en.hasMoreElements()) {
            key = (String) en.nextElement();
            stream = iStorage.getStream(key);

            int nBytes = stream.getSize();
            if (nBytes > 0) {
                bytes = new byte[nBytes];
                stream.read(bytes);
                stream.close();
            } else {
                bytes = new byte[0];
            }

            cw.writeStream(key, bytes);
        }
        cw.finish();
        byte[] retBytes = os.toByteArray();
        os.close();

        return retBytes;
    }

    public static String toHexString(byte[] b) {
        if (b != null && b.length > 0) {
            String[] hexChar = { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C",
                    "D", "E", "F" };
            StringBuffer buffer = new StringBuffer(b.length * 2);
            for (int i = 0; i < b.length; i++) {
                buffer.append(hexChar[(b[i] & 0xF0) >>> 4]);
                buffer.append(hexChar[b[i] & 0x0F]);
            }
            return new String(buffer);
        } else {
            return null;
        }
    }

    public static byte[] fromHexString(String s) throws IOException {
        int pos = 0, limit = s.length();
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        char c;

        while (pos < limit - 1) {
            c = s.charAt(pos);
            if (c == '\n' || c == ' ') {
                pos++;
                continue;
            }
            baos.write(Integer.parseInt(s.substring(pos, pos + 2), 16));
            pos += 2;
        }
        byte[] ret = baos.toByteArray();
        baos.close();

        return ret;
    }

    public static void writeStorageWithParent(CompoundWriter cw, IStorage iStorage, int storageId) {

        DebugLog.log(LogCategory.COMMON,
                "[OleConversion].writeIStorageToCompoundDocument(,,) " + "storage.getClsid()="
                        + iStorage.getClsid());

        ClassId clsid;
        IStream stream;
        int currentStorageId;
        String name;
        // main iteration over all storage and substorage entries
        Enumeration en = iStorage.entryNames();
        while (en.hasMoreElements()) {
            name = (String) en.nextElement();
            stream = iStorage.getStream(name);
            clsid = stream.getClsid();
            DebugLog.log(LogCategory.COMMON,
                    "[OleConversion].writeIStorageToCompoundDocument(,,) stream.getClsid()="
                            + clsid);
            byte[] storageBytes = null;

            // read the stream data
            if (stream.getSize() > 0) {
                storageBytes = new byte[stream.getSize()];
                try {
                    stream.read(storageBytes);
                    stream.close();
                } catch (IOException e) {
                    DebugLog.log(LogCategory.COMMON, "", e);
                    storageBytes = null;
                }
            }
            if (storageBytes == null) {
                storageBytes = new byte[0];
            }

            if (stream instanceof IStorage) {
                if (storageId == -1)
                    currentStorageId = cw.createStorage(name, clsid);
                else
                    currentStorageId = cw.createStorage(storageId, name, clsid);

                writeStorageWithParent(cw, (IStorage) stream, currentStorageId);
            } else {
                // write the stream
                if (storageId == -1) {
                    cw.writeStream(name, storageBytes);
                }

                else {
                    DebugLog.log(LogCategory.COMMON,
                            "[OleConversion].writeIStorageToCompoundDocument(,,) "
                                    + "storageId : " + storageId + " name : " + name);
                    cw.writeStream(storageId, name, storageBytes);
                }
            }
        }
    }

    /**
     * Writes all entries of an IStorage to a compound document
     * using the given compound writer.
     * 
     * @param cw
     *            the compound writer to use
     * @param parentStorage
     *            the root storage with entries
     */
    public static void writeStorageEntries(CompoundWriter cw, IStorage parentStorage) {
        writeStorageWithParent(cw, parentStorage, -1);
    }

    /**
     * Writes a text file.
     */
    public static void writeTextFile(File file, String text) throws FileNotFoundException,
            IOException {
        Writer writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(text);
        } finally {
            if (writer != null)
                writer.close();
        }
    }

    /**
     * Reads a text file, joining its lines without separators.
     * 
     * @throws IOException
     *             if the file is missing or can't be read
     */
    public static String readTextFile(File file) throws IOException {
        StringBuffer sb = new StringBuffer();
        BufferedReader buf = null;
        try {
            buf = new BufferedReader(new FileReader(file));
            String line = null;
            while ((line = buf.readLine()) != null) {
                sb.append(line);
            }
        } catch (FileNotFoundException e) {
            DebugLog.log(LogCategory.COMMON, "", e);
            throw e;
        } catch (IOException e) {
            DebugLog.log(LogCategory.COMMON, "", e);
            throw e;
        } finally {
            try {
                if (buf != null) {
                    buf.close();
                }
            } catch (IOException e) {
                DebugLog.log(LogCategory.COMMON, "", e);
            }
        }

        return sb.toString();
    }
}

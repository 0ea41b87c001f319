/*
 * Loads the document named by the first argument into a pool and prints each entry's key, class
 * id, ProgID and control name. It then writes the pool as encoded text to the file named by the
 * second argument and loads that text into a second pool, to show the round trip.
 */
package com.tf.ole.compatibility.example;

import com.tf.ole.compatibility.ObjectPoolConverter;
import com.tf.ole.compatibility.OleObjectPool;
import com.tf.ole.compound.IStorage;
import com.tf.ole.compound.OleStorage;

import java.io.File;
import java.nio.file.Files;
import java.util.Enumeration;

/**
 * An example caller: lists the embedded objects of a compound document, writes its object
 * pool to a text file and reads it back.
 */
public class ObjectPoolExample {

    /**
     * Runs the example.
     * 
     * @param args
     *            a compound document and the text file to write its pool to
     */
    public static void main(String[] args) {
        try {
            File document = new File(args[0]);
            OleObjectPool pool = new OleObjectPool();
            ObjectPoolConverter.loadObjectPool(OleStorage.openStorage(Files.readAllBytes(document.toPath())), pool);
            Enumeration keys = pool.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();
                IStorage storage = pool.get(key).getStorage();
                // getProgId and getOcxName give null for an object without a \1CompObj or
                // \3OCXNAME stream, and that prints as null.
                System.out.println(key + " class id " + storage.getClsid() + ", ProgID '"
                        + ObjectPoolConverter.getProgId(storage) + "', control name "
                        + ObjectPoolConverter.getOcxName(storage));
            }

            File text = new File(args[1]);
            ObjectPoolConverter.writeTextFile(text, ObjectPoolConverter.poolToEncodedString(pool));
            OleObjectPool readBack = new OleObjectPool();
            ObjectPoolConverter.loadObjectPoolFromString(ObjectPoolConverter.readTextFile(text), readBack);
            System.out.println(readBack.size() + " object(s) read back from " + text);
        } catch (Exception e) {
            // Every failure, missing arguments included, ends here with only the exception's
            // message, which is null for exceptions that carry none.
            System.err.println(e.getMessage());
        }
    }
}

package com.tf.ole.compatibility;

import java.util.Hashtable;

/**
 * The embedded ole objects of a document, as pool entries by key.
 */
public class OleObjectPool extends Hashtable<String, PoolEntry> {
}

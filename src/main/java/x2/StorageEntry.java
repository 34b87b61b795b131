/*
 * A storage folder that the maps can be moved to.
 */
package x2;

public class StorageEntry {
    /** Ends in a separator. */
    public String path;
    public long freeBytes;
}

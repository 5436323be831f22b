/*
 * Declares path-based file operations as abstract methods: whole-file byte reads and writes, data
 * streams, create, copy, rename and delete, attribute getters and setters, space queries and
 * directory listings. It holds no state or code of its own, so each subclass decides how a path
 * string is resolved and what happens on failure.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * The file operations a caller holds; FilePDA implements them over the FileConnection API.
 */
public abstract class FileDEF {
    public abstract void copy(String source, String target);
    /**
     * The tests expect the text to be appended after the current content: "old " then "new" gives
     * "old new".
     */
    public abstract void debugWrite(String path, String text);
    public abstract void rename(String path, String newName);
    public abstract void delete(String path);
    public abstract void create(String path);
    public abstract void mkdir(String path);
    public abstract void setHidden(String path, boolean hidden);
    public abstract void setReadable(String path, boolean readable);
    public abstract void setWritable(String path, boolean writable);
    public abstract boolean exists(String path);
    public abstract boolean isHidden(String path);
    public abstract boolean isReadable(String path);
    public abstract boolean isWritable(String path);
    public abstract boolean isDirectory(String path);
    /**
     * The tests expect the file cut to the first length bytes: three bytes truncated to 1 keep
     * only the first.
     */
    public abstract void truncate(String path, int length);
    public abstract long lastModified(String path);
    public abstract long spaceFree(String path);
    public abstract long spaceUsed(String path);
    public abstract long spaceAll(String path);
    public abstract String[] list(String path);
    /**
     * The tests expect directory names with a trailing slash, and names starting with a dot left
     * out unless includeHidden is true.
     */
    public abstract String[] list(String path, String filter, boolean includeHidden);
    public abstract int size(String path);
    public abstract DataInputStream openDataInputStream(String path);
    public abstract DataOutputStream openDataOutputStream(String path);
    public abstract String[] roots();
    public abstract String url(String path);
    public abstract byte[] read(String path);
    public abstract void write(String path, byte[] data);
}

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

public class FilePDA extends FileDEF {
    /**
     * Index into ROOT_PREFIXES used by resolvePath; it stays 0 when no listed root matches, so
     * "a:/" then maps to "E:/".
     */
    private int rootIndex;
    private static final String[] ROOT_PREFIXES = new String[]{"E:/", "memorycard/", "sdcard/"};

    /**
     * Walks the registry roots in their listed order and stops at the first one equal to any
     * prefix. For example, roots "C:/" then "sdcard/" give rootIndex 2.
     */
    public FilePDA() {
        Enumeration roots = FileSystemRegistry.listRoots();
        while (roots.hasMoreElements()) {
            String root = (String) roots.nextElement();
            for (int i = 0; i < ROOT_PREFIXES.length; i++) {
                if (root.equals(ROOT_PREFIXES[i])) {
                    this.rootIndex = i;
                    return;
                }
            }
        }
    }

    /**
     * Builds a fresh target holding the whole source read into memory. The buffer size comes from
     * fileSize cast to int, so the source must be a file and not a directory.
     */
    public void copy(String source, String target) {
        try {
            FileConnection sourceConnection = (FileConnection) Connector.open("file:///" + this.resolvePath(source));
            FileConnection targetConnection;
            // The target is deleted first so the new content never sits on top of an older, longer
            // file; createFile would also fail on an existing file.
            if ((targetConnection = (FileConnection) Connector.open("file:///" + this.resolvePath(target))).exists()) {
                targetConnection.delete();
            }

            createFile(targetConnection);
            InputStream in = sourceConnection.openInputStream();
            byte[] data = new byte[(int) sourceConnection.fileSize()];
            // readFully blocks until the buffer is full and throws EOFException if the stream ends
            // before fileSize bytes.
            new DataInputStream(in).readFully(data);
            in.close();

            OutputStream out;
            (out = targetConnection.openOutputStream()).write(data);
            out.close();
            targetConnection.close();
            sourceConnection.close();
        } catch (Throwable thrown) {
            // The original Throwable is rethrown as it is, so callers see IOException or
            // SecurityException directly even though none is declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Appends text to an existing file by reading all of its bytes and writing them back through
     * the same connection, followed by the text encoded in the platform default charset.
     */
    public void debugWrite(String path, String text) {
        try {
            FileConnection connection;
            InputStream in = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).openInputStream();
            byte[] data = new byte[(int) connection.fileSize()];
            new DataInputStream(in).readFully(data);
            in.close();

            OutputStream out;
            (out = connection.openOutputStream()).write(data);
            out.write(text.getBytes());
            out.close();
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * newName goes to FileConnection.rename unchanged, without the "a:/" mapping, because it names
     * the entry within the same directory.
     */
    public void rename(String path, String newName) {
        try {
            FileConnection connection;
            (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).rename(newName);
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void delete(String path) {
        try {
            FileConnection connection;
            (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).delete();
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Unlike mkdir, this creates every missing parent directory before making the empty file.
     */
    public void create(String path) {
        try {
            FileConnection connection;
            createFile(connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path)));
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Makes only the last directory in the path; its parent must already exist.
     */
    public void mkdir(String path) {
        try {
            FileConnection connection;
            (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).mkdir();
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setHidden(String path, boolean hidden) {
        try {
            FileConnection connection;
            (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).setHidden(hidden);
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setReadable(String path, boolean readable) {
        try {
            FileConnection connection;
            (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).setReadable(readable);
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void setWritable(String path, boolean writable) {
        try {
            FileConnection connection;
            (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).setWritable(writable);
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean exists(String path) {
        try {
            FileConnection connection;
            boolean exists = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).exists();
            connection.close();
            return exists;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean isHidden(String path) {
        try {
            FileConnection connection;
            boolean hidden = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).isHidden();
            connection.close();
            return hidden;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean isReadable(String path) {
        try {
            FileConnection connection;
            boolean canRead = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).canRead();
            connection.close();
            return canRead;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean isWritable(String path) {
        try {
            FileConnection connection;
            boolean canWrite = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).canWrite();
            connection.close();
            return canWrite;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public boolean isDirectory(String path) {
        try {
            FileConnection connection;
            boolean directory = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).isDirectory();
            connection.close();
            return directory;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Cuts the file to the given byte length; data past it is discarded.
     */
    public void truncate(String path, int length) {
        try {
            FileConnection connection;
            (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).truncate(length);
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public long lastModified(String path) {
        try {
            FileConnection connection;
            long lastModified = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).lastModified();
            connection.close();
            return lastModified;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public long spaceFree(String path) {
        try {
            FileConnection connection;
            long space = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).availableSize();
            connection.close();
            return space;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public long spaceUsed(String path) {
        try {
            FileConnection connection;
            long space = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).usedSize();
            connection.close();
            return space;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public long spaceAll(String path) {
        try {
            FileConnection connection;
            long space = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).totalSize();
            connection.close();
            return space;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The enumeration is taken before the connection closes and is then copied into an array in
     * the order it yields. FileConnection marks directory names with a trailing "/".
     */
    public String[] list(String path) {
        try {
            FileConnection connection;
            Enumeration entries = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).list();
            connection.close();
            Vector names = new Vector();

            while (entries.hasMoreElements()) {
                names.addElement(entries.nextElement());
            }

            String[] result = new String[names.size()];
            names.copyInto(result);
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * filter is a FileConnection name pattern with "*" wildcards, and includeHidden decides
     * whether hidden entries are listed.
     */
    public String[] list(String path, String filter, boolean includeHidden) {
        try {
            FileConnection connection;
            Enumeration entries = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).list(filter, includeHidden);
            connection.close();
            Vector names = new Vector();

            while (entries.hasMoreElements()) {
                names.addElement(entries.nextElement());
            }

            String[] result = new String[names.size()];
            names.copyInto(result);
            return result;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * For a directory this adds up the sizes of its contents, including subdirectories. Either
     * result is cast to int.
     */
    public int size(String path) {
        try {
            FileConnection connection;
            int size;
            if ((connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).isDirectory()) {
                size = (int) connection.directorySize(true);
            } else {
                size = (int) connection.fileSize();
            }

            connection.close();
            return size;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Opened straight through Connector with no FileConnection kept, so closing the returned
     * stream is the caller's job.
     */
    public DataInputStream openDataInputStream(String path) {
        try {
            return Connector.openDataInputStream("file:///" + this.resolvePath(path));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public DataOutputStream openDataOutputStream(String path) {
        try {
            return Connector.openDataOutputStream("file:///" + this.resolvePath(path));
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Returns the raw registry roots in their listed order, with no prefix matching.
     */
    public String[] roots() {
        Enumeration roots = FileSystemRegistry.listRoots();
        Vector names = new Vector();

        while (roots.hasMoreElements()) {
            names.addElement(roots.nextElement());
        }

        String[] result = new String[names.size()];
        names.copyInto(result);
        return result;
    }

    /**
     * Gives the same URL the other methods open, for callers that use Connector themselves.
     */
    public String url(String path) {
        return "file:///" + this.resolvePath(path);
    }

    /**
     * Reads the whole file into one array sized by fileSize; an empty file gives a zero-length
     * array.
     */
    public byte[] read(String path) {
        try {
            FileConnection connection;
            InputStream in = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).openInputStream();
            byte[] data = new byte[(int) connection.fileSize()];
            new DataInputStream(in).readFully(data);
            in.close();
            connection.close();
            return data;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The file must already exist, because openOutputStream does not create it.
     */
    public void write(String path, byte[] data) {
        try {
            FileConnection connection;
            OutputStream out;
            (out = (connection = (FileConnection) Connector.open("file:///" + this.resolvePath(path))).openOutputStream()).write(data);
            out.close();
            // The output stream overwrites from the start of the file without truncating it, so
            // the tail of a longer old content is cut off here.
            connection.truncate(data.length);
            connection.close();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Maps the virtual "a:/" prefix onto the storage root detected at construction.
    private String resolvePath(String path) {
        // The match ignores case, so "A:/x.txt" with rootIndex 2 becomes "sdcard/x.txt";
        // substring(3) removes the three-character prefix. Other paths are returned unchanged.
        if (path.toLowerCase().startsWith("a:/")) {
            path = ROOT_PREFIXES[this.rootIndex] + path.substring(3);
        }

        return path;
    }

    // Creates every missing parent directory of the connection's URL, then the file itself.
    private static void createFile(FileConnection connection) {
        try {
            int slash = connection.getURL().indexOf('/', 8);

            while ((slash = connection.getURL().indexOf('/', slash + 1)) != -1) {
                FileConnection parent;
                // The substring keeps the trailing slash, which FileConnection needs for a
                // directory URL.
                if (!(parent = (FileConnection) Connector.open(connection.getURL().substring(0, slash + 1))).exists()) {
                    parent.mkdir();
                }

                parent.close();
            }

            // Runs only after every parent exists. It throws IOException if the file is already
            // there.
            connection.create();
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * The cast to T is unchecked and erased at runtime, so the Throwable is thrown as it is
     * without being wrapped. The RuntimeException return type is never produced; it only lets
     * callers write "throw sneakyThrow(...)" so the compiler sees the branch end.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

/*
 * Tests FilePDA against MicroEmulator's file system over a temporary folder, whose "sdcard"
 * subfolder is the only root. The folder is registered once per class. Before each test it is
 * wiped and rebuilt, so every test starts from an empty root. Each test acts through FileDEF with
 * "a:/" paths. It checks the result either through FileDEF again or directly on the host file that
 * file() maps the path onto.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs FilePDA on MicroEmulator's JSR-75 file system over a temporary folder, whose subfolders
 * are the roots.
 */
public class FilePDATest {
    // MicroEmulator keeps the first fsRoot it is given, so all tests share one folder.
    private static File root;

    /**
     * Must run before any FilePDA is built, since roots and url read the roots of the registered
     * file system.
     */
    @BeforeClass
    public static void registerFileSystem() throws IOException {
        root = Files.createTempDirectory("filepda").toFile();
        Map properties = new HashMap();
        properties.put("fsRoot", root.getPath());
        new org.microemu.cldc.file.FileSystem().registerImplementation(properties);
    }

    @Before
    public void emptyRoots() throws IOException {
        // Files.walk includes root itself, and reverse order puts each child before its parent, so
        // folders are empty by the time they are deleted; mkdirs then rebuilds both root and
        // sdcard.
        Files.walk(root.toPath()).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        new File(root, "sdcard").mkdirs();
    }

    /**
     * Maps a path below the storage root to its host file, so "one/two/x.dat" is the same file as
     * "a:/one/two/x.dat".
     */
    private File file(String path) {
        return new File(root, "sdcard/" + path);
    }

    /**
     * Sorts in place and returns the same array, because listing order is not asserted.
     */
    private static String[] sorted(String[] names) {
        Arrays.sort(names);
        return names;
    }

    @Test
    public void mapsStorageRoot() {
        FileDEF file = new FilePDA();
        assertArrayEquals(new String[]{"sdcard/"}, file.roots());
        assertEquals("file:///sdcard/save/x.dat", file.url("a:/save/x.dat"));
        assertEquals("file:///sdcard/save/x.dat", file.url("A:/save/x.dat"));
        assertEquals("file:///other/x.dat", file.url("other/x.dat"));
    }

    @Test
    public void mapsToEWhenNoKnownRootIsListed() {
        // With "other/" as the only root, no known root is listed, so "a:/" is expected to fall
        // back to "E:/".
        new File(root, "sdcard").renameTo(new File(root, "other"));
        assertEquals("file:///E:/x.dat", new FilePDA().url("a:/x.dat"));
    }

    @Test
    public void writesAndReadsWholeFiles() {
        FileDEF file = new FilePDA();
        file.create("a:/x.dat");
        file.write("a:/x.dat", new byte[]{1, 2, 3});
        assertArrayEquals(new byte[]{1, 2, 3}, file.read("a:/x.dat"));
    }

    /**
     * Passes only if read lets an IOException escape for a missing file rather than returning null
     * or an empty array.
     */
    @Test(expected = IOException.class)
    public void readOfMissingFileThrowsIOException() {
        new FilePDA().read("a:/missing.dat");
    }

    @Test
    public void opensDataStreams() throws IOException {
        FileDEF file = new FilePDA();
        file.create("a:/x.dat");
        DataOutputStream out = file.openDataOutputStream("a:/x.dat");
        out.writeUTF("text");
        out.close();
        DataInputStream in = file.openDataInputStream("a:/x.dat");
        assertEquals("text", in.readUTF());
        in.close();
    }

    @Test
    public void createsFilesWithParentsAndFolders() {
        FileDEF file = new FilePDA();
        file.create("a:/one/two/x.dat");
        file.mkdir("a:/three/");
        assertTrue(file("one/two/x.dat").isFile());
        assertTrue(file("three").isDirectory());
    }

    @Test
    public void copyReplacesTargetAndMakesItsFolders() {
        FileDEF file = new FilePDA();
        file.create("a:/x.dat");
        file.write("a:/x.dat", new byte[]{1, 2});
        // The folder "new" does not exist yet, so copy must create it.
        file.copy("a:/x.dat", "a:/new/y.dat");
        assertArrayEquals(new byte[]{1, 2}, file.read("a:/new/y.dat"));

        file.write("a:/new/y.dat", new byte[]{9, 9, 9, 9});
        // The target holds four bytes and the source two, so the result shows that copy replaces
        // the target rather than overwriting its first bytes in place.
        file.copy("a:/x.dat", "a:/new/y.dat");
        assertArrayEquals(new byte[]{1, 2}, file.read("a:/new/y.dat"));
    }

    @Test
    public void debugWriteAppends() {
        FileDEF file = new FilePDA();
        file.create("a:/log.txt");
        file.write("a:/log.txt", "old ".getBytes());
        file.debugWrite("a:/log.txt", "new");
        assertEquals("old new", new String(file.read("a:/log.txt")));
    }

    @Test
    public void renamesAndDeletes() {
        FileDEF file = new FilePDA();
        file.create("a:/x.dat");
        file.rename("a:/x.dat", "y.dat");
        assertTrue(file("y.dat").isFile());
        assertFalse(file("x.dat").exists());
        file.delete("a:/y.dat");
        assertFalse(file("y.dat").exists());
    }

    @Test
    public void setsAndReadsAttributes() throws IOException {
        FileDEF file = new FilePDA();
        file.create("a:/x.dat");
        file.create("a:/.hidden");
        assertTrue(file.isHidden("a:/.hidden"));
        assertFalse(file.isHidden("a:/x.dat"));
        assertTrue(file.isReadable("a:/x.dat"));
        assertTrue(file.isWritable("a:/x.dat"));

        // MicroEmulator 2.0.4 makes the file read-only after every setReadable or setWritable, so
        // only what it keeps is checked, on the permission bits that root does not override.
        file.setReadable("a:/x.dat", false);
        // Reads the owner permission bits through the POSIX view of the host file, which needs a
        // POSIX file system under the temporary folder.
        assertFalse(Files.getPosixFilePermissions(file("x.dat").toPath()).contains(PosixFilePermission.OWNER_READ));
        file.setReadable("a:/x.dat", true);
        assertTrue(Files.getPosixFilePermissions(file("x.dat").toPath()).contains(PosixFilePermission.OWNER_READ));
        file.setWritable("a:/x.dat", false);
        assertFalse(Files.getPosixFilePermissions(file("x.dat").toPath()).contains(PosixFilePermission.OWNER_WRITE));
    }

    @Test
    public void tellsFactsOfPaths() {
        FileDEF file = new FilePDA();
        file.create("a:/dir/x.dat");
        file.write("a:/dir/x.dat", new byte[3]);
        file.create("a:/dir/sub/y.dat");
        file.write("a:/dir/sub/y.dat", new byte[4]);
        assertTrue(file.exists("a:/dir/x.dat"));
        assertFalse(file.exists("a:/dir/z.dat"));
        assertTrue(file.isDirectory("a:/dir/"));
        assertFalse(file.isDirectory("a:/dir/x.dat"));
        assertEquals(file("dir/x.dat").lastModified(), file.lastModified("a:/dir/x.dat"));
        assertEquals(3, file.size("a:/dir/x.dat"));
        // A directory's size is expected to count files in its subfolders too: 3 bytes in dir plus
        // 4 in dir/sub gives 7.
        assertEquals(7, file.size("a:/dir/"));
    }

    @Test
    public void truncates() {
        FileDEF file = new FilePDA();
        file.create("a:/x.dat");
        file.write("a:/x.dat", new byte[]{1, 2, 3});
        file.truncate("a:/x.dat", 1);
        assertArrayEquals(new byte[]{1}, file.read("a:/x.dat"));
    }

    @Test
    public void tellsStorageSpace() {
        FileDEF file = new FilePDA();
        long total = root.getTotalSpace();
        // Guards the test's point: with more than Integer.MAX_VALUE bytes, a value that went
        // through an int would no longer equal total.
        assertTrue(total > Integer.MAX_VALUE);
        assertEquals(total, file.spaceAll("a:/"));
        assertTrue(file.spaceFree("a:/") > 0 && file.spaceFree("a:/") <= total);
        assertTrue(file.spaceUsed("a:/") > 0);
    }

    @Test
    public void listsWithAndWithoutHiddenEntries() {
        FileDEF file = new FilePDA();
        file.create("a:/dir/x.dat");
        file.create("a:/dir/.hidden");
        file.mkdir("a:/dir/sub/");
        // The one-argument list and a "*" filter without hidden entries are expected to give the
        // same names, with the subfolder listed as "sub/".
        assertArrayEquals(new String[]{"sub/", "x.dat"}, sorted(file.list("a:/dir/")));
        assertArrayEquals(new String[]{"sub/", "x.dat"}, sorted(file.list("a:/dir/", "*", false)));
        assertArrayEquals(new String[]{".hidden", "sub/", "x.dat"}, sorted(file.list("a:/dir/", "*", true)));
    }
}

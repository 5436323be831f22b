import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs FilePDA on a desktop folder: MicroEmulator's JSR-75 file system plays the phone's, and
 * the folder's "sdcard" subfolder is the storage root that "a:/" maps onto.
 */
public class FilePDAExample {
    public static void main(String[] args) {
        // The sdcard subfolder must exist first, because it is the root that "a:/" maps onto.
        new File(args[0], "sdcard").mkdirs();
        // The host's part: register the FileConnection implementation over the folder.
        Map properties = new HashMap();
        properties.put("fsRoot", args[0]);
        // Registration comes before any FilePDA call, since FilePDA reaches files through it.
        new org.microemu.cldc.file.FileSystem().registerImplementation(properties);

        FileDEF file = new FilePDA();
        // This also makes the missing notes folder.
        file.create("a:/notes/note.txt");
        file.write("a:/notes/note.txt", "written\n".getBytes());
        file.debugWrite("a:/notes/note.txt", "appended\n");
        file.copy("a:/notes/note.txt", "a:/notes/copy.txt");
        System.out.print(new String(file.read("a:/notes/copy.txt")));
        String[] names = file.list("a:/notes/");
        for (int i = 0; i < names.length; i++) {
            System.out.println(names[i]);
        }
    }
}

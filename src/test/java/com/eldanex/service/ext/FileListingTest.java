/*
 * Builds a temporary folder holding a.txt, .hidden and sub/deep.txt and lists it through alice's
 * file service, bob's through the protocols, and three listing protocols sent from alice to
 * bob#server. Bob lists the same path, since both devices run on the same file system. The
 * assertions fix what each listing returns: getFiles leaves out the hidden file and with the true
 * flag keeps only folders. With no folder, the peer lists the user's permitted folders, or the
 * file-system roots when none are set. A missing folder yields empty lists or a "false" status.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.base.service.IUser;
import com.eldanex.core.service.IService;
import com.eldanex.service.ext.file.FilesGetNestedListingProtocol;
import com.eldanex.service.ext.file.FilesInDirCountProtocol;
import com.eldanex.service.ext.file.IFileService;
import com.eldanex.service.ext.file.ListFoldersProtocol;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 6: file and folder listing, by the file service (local and remote) and by the listing protocols. */
public class FileListingTest {

    /** folder: a.txt, .hidden, sub/deep.txt */
    private static File makeFolder() throws Exception {
        // A random name keeps each call's folder separate.
        File folder = Files.createTempDirectory("list-" + UUID.randomUUID()).toFile();
        Files.writeString(new File(folder, "a.txt").toPath(), "aaa");
        Files.writeString(new File(folder, ".hidden").toPath(), "h");
        File sub = new File(folder, "sub");
        sub.mkdir();
        Files.writeString(new File(sub, "deep.txt").toPath(), "d");
        return folder;
    }

    /**
     * Collecting into a TreeSet makes the comparison order-free and merges repeats, such as the
     * same USERID on every row.
     */
    private static Set<String> values(List<Map<String, String>> files, String key) {
        return files.stream().map(f -> f.get(key)).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void getFilesLocalAndRemoteAndListingProtocols() throws Exception {
        File folder = makeFolder();
        IFileService local = Devices.local().eldanexService.getFileService();
        // The false flag lists both files and folders, but not .hidden.
        assertEquals(Set.of("a.txt", "sub"), values(local.getFiles("alice", folder.getPath(), false), IFile.FILENAME));
        // The true flag keeps only folders.
        List<Map<String, String>> remote = Devices.remote().getFileService().getFiles("alice", folder.getPath(), true);
        assertEquals(Set.of("sub"), values(remote, IFile.FILENAME));
        assertEquals(Set.of("bob"), values(remote, IUser.USERID)); // the peer described them

        // without a folder the peer lists the user's permitted folders
        String user = "u6-" + UUID.randomUUID();
        // A fresh user gets sub as its only permitted folder on bob.
        Devices.remote().getSecurityService().setPermittedFolders(user, List.of(new File(folder, "sub")));
        // With a null folder, the permitted folder comes back with its absolute path under
        // IFile.URI.
        assertEquals(Set.of(new File(folder, "sub").getAbsolutePath()),
            values(Devices.remote().getFileService().getFiles(user, null, false), IFile.URI));

        // the listing protocols, sent to the peer as a caller sends them
        IService core = Devices.local().core;

        ListFoldersProtocol folders = new ListFoldersProtocol("bob", "server", core);
        // The folder listing takes its path under IFile.URI, while the two protocols below take it
        // under IFile.FILE.
        folders.setRequestData(IFile.URI, folder.getPath());
        folders.sendRequest();
        List<Map<String, String>> listed = folders.getFiles();
        assertEquals(Set.of("sub"), values(listed, IFile.FILENAME));
        // sub holds one file, deep.txt.
        assertEquals("1", listed.get(0).get(IFile.FILESCOUNT));

        FilesInDirCountProtocol count = new FilesInDirCountProtocol("bob", "server", core);
        count.setRequestData(IFile.FILE, folder.getPath());
        count.sendRequest();
        assertEquals("true", count.getResponseData(ISpace.STATUS));
        assertEquals("2", count.getResponseData(IFile.FILESCOUNT)); // a.txt and .hidden; not the folder

        FilesGetNestedListingProtocol nested = new FilesGetNestedListingProtocol("bob", "server", core);
        nested.setRequestData(IFile.FILE, folder.getPath());
        nested.sendRequest();
        // The nested listing includes the hidden file and the nested file, with the platform
        // separator, relative to the folder's name.
        assertEquals(new TreeSet<>(List.of("a.txt", ".hidden", "sub", "sub" + File.separator + "deep.txt")),
            new TreeSet<>(nested.getFilesRelativePath(folder.getName())));
    }

    @Test
    public void missingFolderGivesNothingAndNoPermittedFolderGivesTheRoots() throws Exception {
        // A path inside an existing folder that was never created.
        String missing = new File(makeFolder(), "gone").getPath();
        assertTrue(Devices.local().eldanexService.getFileService().getFiles("alice", missing, false).isEmpty());
        assertTrue(Devices.remote().getFileService().getFiles("alice", missing, false).isEmpty());

        Set<String> roots = new TreeSet<>();
        // The expected roots come from this JVM's File.listRoots, the same file system bob lists.
        for (File root : File.listRoots()) {
            roots.add(root.getAbsolutePath());
        }
        // A fresh user with no permitted folders gets the roots when no folder is given.
        assertEquals(roots, values(Devices.remote().getFileService().getFiles("u6-" + UUID.randomUUID(), null, true), IFile.URI));

        FilesInDirCountProtocol count = new FilesInDirCountProtocol("bob", "server", Devices.local().core);
        count.setRequestData(IFile.FILE, missing);
        count.sendRequest();
        // Both protocols report a missing folder with STATUS "false".
        assertEquals("false", count.getResponseData(ISpace.STATUS));
        FilesGetNestedListingProtocol nested = new FilesGetNestedListingProtocol("bob", "server", Devices.local().core);
        nested.setRequestData(IFile.FILE, missing);
        nested.sendRequest();
        assertEquals("false", nested.getResponseData(ISpace.STATUS));
        // No relative paths come back for the missing folder.
        assertTrue(nested.getFilesRelativePath("gone").isEmpty());
    }
}

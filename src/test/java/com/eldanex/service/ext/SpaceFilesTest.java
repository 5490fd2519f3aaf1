/*
 * Tests a file service of the peer, called directly and through the remote service, against file
 * rows held by the peer's core. The first test creates a space and file rows on the peer, reads
 * them by status and by id, deletes pending and then single files, and creates files on disk,
 * checking each result on the core. The second checks that an unknown user has no files and that
 * creating a file inside a path that is a plain file fails, as null locally and a false status
 * remotely.
 */
package com.eldanex.service.ext;

import com.eldanex.base.service.IFile;
import com.eldanex.base.service.ISpace;
import com.eldanex.core.service.Core;
import com.eldanex.service.ext.file.IFileService;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Job 7: the files of a space on the peer, through its own file service (LOCAL) and from the other device (REMOTE). */
public class SpaceFilesTest {

    /**
     * Keeps only the file ids, in the order the service returns them.
     */
    private static List<String> ids(List<Map<String, String>> files) {
        return files.stream().map(f -> f.get(IFile.FILEID)).collect(Collectors.toList());
    }

    private static List<String> byStatus(IFileService files, String user, byte status) throws Exception {
        return ids(files.getFilesByStatus(user, status, 0));
    }

    @Test
    public void byStatusGetCreateDeleteLocalAndRemote() throws Exception {
        Core core = Devices.peer().core;
        IFileService local = Devices.peer().eldanexService.getFileService();
        IFileService remote = Devices.remote().getFileService();
        String subject = "files-" + UUID.randomUUID();
        // A fresh upload space with a random subject, which is then expected on each file row read
        // through the service.
        String space = core.getSpaceService().addSpace(null, null, "bob", subject, "", List.of(), null, null,
            ISpace.SPACE_TYPE_FILEUPLOAD, System.currentTimeMillis(), false, false);
        // A random user keeps byStatus results to this test's own files.
        String user = "u7-" + UUID.randomUUID();
        long now = System.currentTimeMillis();
        assertTrue(core.getFilesService().addFile(space, "p1", "a.txt", 2048, "/s/a.txt", now, now, user, "dev",
            IFile.FILE_STATUS_PENDING_SEND));
        assertTrue(core.getFilesService().addFile(space, "s1", "b.txt", 10, "/s/b.txt", now, now, user, "dev",
            IFile.FILE_STATUS_SENT));

        // Only p1 is pending; s1 has the sent status and must not be listed.
        assertEquals(List.of("p1"), byStatus(local, user, IFile.FILE_STATUS_PENDING_SEND));
        Map<String, String> sent = remote.getFilesByStatus(user, IFile.FILE_STATUS_SENT, 0).get(0);
        assertEquals("s1", sent.get(IFile.FILEID));
        // Rows from the service carry the space subject beside the file fields.
        assertEquals(subject, sent.get(ISpace.SUBJECT));

        Map<String, String> file = local.getFile(space, "p1");
        assertEquals("a.txt", file.get(IFile.FILENAME));
        assertEquals(subject, file.get(ISpace.SUBJECT));
        file = remote.getFile(space, "s1");
        assertEquals("b.txt", file.get(IFile.FILENAME));
        assertEquals(subject, file.get(ISpace.SUBJECT));

        // deletePendingFiles: that device's pending files (to send, to receive) go; a sent file and another device's stay
        assertTrue(core.getFilesService().addFile(space, "o1", "o.txt", 1, "/s/o.txt", now, now, user, "dev2",
            IFile.FILE_STATUS_PENDING_SEND));
        // Runs once per service; p1 is added again each time because the first pass deletes it,
        // and r1 covers a pending-receive file.
        for (IFileService files : List.of(local, remote)) {
            core.getFilesService().addFile(space, "p1", "a.txt", 1, "/s/a.txt", now, now, user, "dev", IFile.FILE_STATUS_PENDING_SEND);
            core.getFilesService().addFile(space, "r1", "r.txt", 1, "/s/r.txt", now, now, user, "dev", IFile.FILE_STATUS_PENDING_RECEIVE);
            // Only the pending files of this user on device dev go; o1 on dev2 and the sent s1 are
            // checked to stay afterwards.
            files.deletePendingFiles(space, user, "dev");
            SyncRulesTest.await("pending files deleted", () -> core.getFilesService().getFile(space, "p1").isEmpty()
                && core.getFilesService().getFile(space, "r1").isEmpty());
        }
        assertEquals(List.of("s1"), byStatus(local, user, IFile.FILE_STATUS_SENT));
        remote.deleteFiles(List.of(Map.of(ISpace.SPACEID, space, IFile.FILEID, "s1")));
        long end = System.currentTimeMillis() + 10_000; // sent without waiting
        // Polls up to 10 seconds for the row to go; if it never does, the next assertion fails.
        while (!core.getFilesService().getFile(space, "s1").isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(byStatus(local, user, IFile.FILE_STATUS_SENT).isEmpty());
        assertEquals(List.of("o1"), byStatus(local, user, IFile.FILE_STATUS_PENDING_SEND));
        // o1 is deleted locally and then read through the remote service, which must see no
        // pending files left.
        local.deleteFiles(List.of(Map.of(ISpace.SPACEID, space, IFile.FILEID, "o1")));
        assertTrue(byStatus(remote, user, IFile.FILE_STATUS_PENDING_SEND).isEmpty());

        File folder = Files.createTempDirectory("create").toFile();
        // hello is 5 bytes, so SIZE is 5 in the row the local call returns.
        assertEquals("5", local.createFile(folder.getPath(), "c.txt", "hello").get(IFile.SIZE));
        assertEquals("hello", Files.readString(new File(folder, "c.txt").toPath()));
        // The remote reply carries a true STATUS and the created file's absolute path as URI.
        Map<String, String> created = remote.createFile(folder.getPath(), "d.txt", "hi");
        assertEquals("true", created.get(ISpace.STATUS));
        assertEquals(new File(folder, "d.txt").getAbsolutePath(), created.get(IFile.URI));
        assertEquals("hi", Files.readString(new File(folder, "d.txt").toPath()));
    }

    @Test
    public void noSuchFilesAndUnwritableFolder() throws Exception {
        String nobody = "u7-" + UUID.randomUUID();
        assertTrue(byStatus(Devices.peer().eldanexService.getFileService(), nobody, IFile.FILE_STATUS_SENT).isEmpty());
        assertTrue(byStatus(Devices.remote().getFileService(), nobody, IFile.FILE_STATUS_SENT).isEmpty());

        // The path names a regular file, so no file can be made inside it: locally the result is
        // null, remotely the reply has STATUS false.
        File notAFolder = Files.createTempFile("plain", ".txt").toFile();
        assertNull(Devices.peer().eldanexService.getFileService().createFile(notAFolder.getPath(), "x.txt", "x"));
        assertEquals("false", Devices.remote().getFileService().createFile(notAFolder.getPath(), "x.txt", "x").get(ISpace.STATUS));
    }
}

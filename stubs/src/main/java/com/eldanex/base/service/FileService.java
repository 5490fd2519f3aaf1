// Stand-in for the Eldanex platform, which is not part of this repository.
package com.eldanex.base.service;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** File helpers. */
public class FileService {

    /** Deletes a file or a folder with its content. */
    public static void deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static long getFileCreationTime(File file) throws IOException {
        return Files.readAttributes(file.toPath(), BasicFileAttributes.class).creationTime().toMillis();
    }

    /** FILEID (from the path), FILENAME, URI (absolute path), SIZE, CREATED, MODIFIED, FILETYPE, USERID. */
    public static Map<String, String> getFileInfo(String userId, File file) throws IOException {
        Map<String, String> info = new HashMap<>();
        String path = file.getAbsolutePath();
        info.put(IFile.FILEID, UUID.nameUUIDFromBytes(path.getBytes(StandardCharsets.UTF_8)).toString());
        info.put(IFile.FILENAME, file.getName());
        info.put(IFile.URI, path);
        info.put(IFile.SIZE, Long.toString(file.isFile() ? file.length() : 0L));
        info.put(IFile.CREATED, Long.toString(getFileCreationTime(file)));
        info.put(IFile.MODIFIED, Long.toString(file.lastModified()));
        info.put(IFile.FILETYPE, (file.isDirectory() ? IFile.FILE_TYPE.DIRECTORY : IFile.FILE_TYPE.FILE).name());
        info.put(IUser.USERID, userId);
        return info;
    }

    /** FILEID (from user and relative path), FILENAME (relative path), URI (absolute path), SIZE, MODIFIED. */
    public static Map<String, String> getFileInfoDigest(String userId, String relativePath, File file) {
        Map<String, String> info = new HashMap<>();
        info.put(IFile.FILEID, UUID.nameUUIDFromBytes((userId + "/" + relativePath).getBytes(StandardCharsets.UTF_8)).toString());
        info.put(IFile.FILENAME, relativePath);
        info.put(IFile.URI, file.getAbsolutePath());
        info.put(IFile.SIZE, Long.toString(file.length()));
        info.put(IFile.MODIFIED, Long.toString(file.lastModified()));
        return info;
    }

    /** The last lines of a file (only those containing filter when it is not null). */
    public static String readLastNLines(String filter, File file, int lines) throws IOException {
        List<String> all = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
        List<String> kept = new ArrayList<>();
        for (String line : all) {
            if (filter == null || line.contains(filter)) {
                kept.add(line);
            }
        }
        return String.join("\n", kept.subList(Math.max(0, kept.size() - lines), kept.size()));
    }

    public static List<String> readLines(File file) throws IOException {
        return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
    }

    public static String relativePath(File baseFolder, File file) {
        return baseFolder.getAbsoluteFile().toPath().relativize(file.getAbsoluteFile().toPath()).toString();
    }
}

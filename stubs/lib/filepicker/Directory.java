/*
 * Stand-in for the file picker library's classes (filepicker.*, not served here): the files
 * found in one folder.
 */
package filepicker;

import java.util.ArrayList;
import java.util.List;

public class Directory<T> {
    private final List<T> files = new ArrayList<>();

    public Directory(String path) {
    }

    public List<T> getFiles() {
        return files;
    }

    public void addFile(T file) {
        files.add(file);
    }
}

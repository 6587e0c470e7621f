package pl.com.fenvovex.clockprogramer.model;

/**
 * A file in the list: its folder's name (the group), its own name and its full path.
 */
public class FileModel {
    private String dir;
    private String fileName;
    private String path;

    public FileModel(String dir, String fileName) {
        this.dir = dir;
        this.fileName = fileName;
    }

    public String getDir() {
        return dir;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return dir + "/" + fileName;
    }
}

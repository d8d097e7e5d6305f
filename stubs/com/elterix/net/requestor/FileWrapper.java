// Stand-in for the vendor network library's com.elterix.net.requestor.FileWrapper (outside code): one file
// of an upload, the form field it goes under and the path of the file.
package com.elterix.net.requestor;

public class FileWrapper {
    private final String key;
    private final String file;

    public FileWrapper(String key, String file) {
        this.key = key;
        this.file = file;
    }

    /** The form field name. */
    public String getKey() {
        return key;
    }

    /** The file's path; it is also sent as the file name. */
    public String getFile() {
        return file;
    }
}

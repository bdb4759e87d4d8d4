package com.weltetec.resutil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import app.util.function.ObjectUtils;
import app.view.AppContext;

/**
 * Where the file of a resource lies on this device. fileFrom: 0 = a file (path is absolute),
 * 1 = an asset (path is relative to the assets), 2 = a raw resource (path is its resource id).
 */
public class LocalActualResLocation {
    public long id;
    public int fileFrom;
    public String path;

    public boolean checkExists() {
        if (path == null) {
            return false;
        }
        if (fileFrom == 0) {
            return new File(path).exists();
        }
        if (fileFrom == 1) {
            try (InputStream in = AppContext.context.getAssets().open(path)) {
                return true;
            } catch (IOException e) {
                return false;
            }
        }
        // Raw resources are compiled into the app, so a stored id is always present.
        return fileFrom == 2;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LocalActualResLocation)) {
            return false;
        }
        LocalActualResLocation other = (LocalActualResLocation) o;
        return id == other.id && fileFrom == other.fileFrom && ObjectUtils.equal(path, other.path);
    }

    @Override
    public int hashCode() {
        return ObjectUtils.hashAll(id, fileFrom, path);
    }

    @Override
    public String toString() {
        return "LocalActualResLocation{id=" + id + ", fileFrom=" + fileFrom + ", path='" + path + "'}";
    }
}

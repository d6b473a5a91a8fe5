package com.fenlerix.ruilishi;

import java.io.Serializable;

/** One photo, video or report file of the album: its path, name without extension and time. */
public class AlbumBean implements Serializable {
    private String path;
    private String name;
    private long time;
    private String displayName;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}

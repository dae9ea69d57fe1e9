/*
 * Plain holder pairing a display name with a path; the constructor takes the name first.
 */
package app.media.info;

public class NamePathPair {

    public String path;
    public String name;

    public NamePathPair(String name, String path) {
        this.path = path;
        this.name = name;
    }
}

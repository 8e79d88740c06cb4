package model;

/**
 * One entry of the more-apps lists: its name and the drawable of its logo.
 */
public final class AppItem {
    public String name;
    public int logo;

    public AppItem(String name, int logo) {
        this.name = name;
        this.logo = logo;
    }
}

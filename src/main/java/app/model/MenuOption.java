package app.model;

/**
 * An entry of an options list: icon, title and description, and the id that tells which screen it
 * opens.
 */
public final class MenuOption {
    private int iconResource;
    private int menuID;
    private String title;
    private String description;

    public int getIconResource() {
        return iconResource;
    }

    public void setIconResource(int iconResource) {
        this.iconResource = iconResource;
    }

    public int getMenuID() {
        return menuID;
    }

    public void setMenuID(int menuID) {
        this.menuID = menuID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}

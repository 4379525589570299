package com.norrorix.lapoglobalkottarakkara.classes;

/**
 * One grid cell of the vision and kitchen lists: its picture's address and its title.
 */
public class Single {
    /**
     * Both fields stay null until set.
     */
    private String img;
    private String title;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

/*
 * Holds one row of the file browser list: its title, an icon resource id and an enabled flag.
 * toString returns the title, which is the text an ArrayAdapter shows for an item.
 */
package com.syravio.androidfilebrowser;

class FileItem {
    public int icon;
    public boolean enabled;
    public String title;

    public FileItem(FileBrowserActivity activity, String s, Integer integer, boolean flag) {
        title = s;
        icon = integer;
        enabled = flag;
    }

    @Override
    public String toString() {
        return title;
    }
}
